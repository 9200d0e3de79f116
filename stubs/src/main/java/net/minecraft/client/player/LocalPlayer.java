// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    public static class Input {
        public float leftImpulse;
        public float forwardImpulse;
        public boolean jumping;
        public boolean shiftKeyDown;
    }
}
