package com.obvarex.f15c.entity;

import net.minecraft.world.entity.player.Player;

/** An aircraft whose landing gear the pilot raises and lowers by hand. */
public interface ManualGearAircraft {
    void toggleLandingGear(Player player);

    boolean isGearRetracted();
}
