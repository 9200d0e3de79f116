// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = of(0.0F);

    static DeltaTracker of(float partialTick) {
        return new DeltaTracker() {
            @Override
            public float getGameTimeDeltaPartialTick(boolean runsNormally) {
                return partialTick;
            }
        };
    }

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
