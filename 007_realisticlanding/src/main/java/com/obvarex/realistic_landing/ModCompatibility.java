/*
 * Asks NeoForge's mod list whether a mod id is loaded, turning hyphens into underscores first.
 */
package com.obvarex.realistic_landing;

import net.neoforged.fml.ModList;

final class ModCompatibility {
    private ModCompatibility() {
    }

    static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId.replace('-', '_'));
    }
}
