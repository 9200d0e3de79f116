/*
 * Checks whether a mod is loaded, after changing hyphens in the given id to underscores.
 */
package com.obvarex.realistic_takeoff;

import net.neoforged.fml.ModList;

final class ModCompatibility {
    private ModCompatibility() {
    }

    static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId.replace('-', '_'));
    }
}
