// Stand-in for Immersive Aircraft's Items (host mod); written from this project's callers.
package immersive_aircraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** The host mod's item list (its creative tab shows these), to which add-ons append theirs. */
public final class Items {
    public static final List<Supplier<Item>> items = new ArrayList<>();

    private Items() {
    }

    public static Item.Properties baseProps() {
        return new Item.Properties();
    }
}
