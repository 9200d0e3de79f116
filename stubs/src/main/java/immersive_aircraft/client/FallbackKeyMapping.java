// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.client;

import net.minecraft.client.KeyMapping;

import java.util.function.Supplier;

/** A mapping that, while left at its default key, reads another mapping (its fallback key) instead. */
public class FallbackKeyMapping extends KeyMapping {
    public final Supplier<KeyMapping> fallbackKey;

    public FallbackKeyMapping(String name, int keyCode, String category, Supplier<KeyMapping> fallbackKey) {
        super(name, keyCode, category);
        this.fallbackKey = fallbackKey;
    }

    @Override
    public boolean isDown() {
        return isDefault() ? fallbackKey.get().isDown() : super.isDown();
    }

    @Override
    public boolean consumeClick() {
        return isDefault() ? fallbackKey.get().consumeClick() : super.consumeClick();
    }
}
