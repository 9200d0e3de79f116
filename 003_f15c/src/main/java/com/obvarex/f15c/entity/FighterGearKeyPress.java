package com.obvarex.f15c.entity;

/** Turns the gear key into one request per press: a click or a fresh hold, only while piloting. */
public final class FighterGearKeyPress {
    private boolean held;

    public boolean consume(boolean down, boolean clicked, boolean piloting) {
        boolean pressed = clicked || (down && !held);
        held = down;
        return piloting && pressed;
    }
}
