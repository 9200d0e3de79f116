package com.obvarex.aerial_rockets;

import immersive_aircraft.item.DescriptionItem;

/**
 * Rocket and missile rounds: a plain description item, paid from the vehicle or pilot inventory
 * by the pods.
 */
public final class RocketAmmoItem extends DescriptionItem {
    public RocketAmmoItem(Properties properties) {
        super(properties);
    }
}
