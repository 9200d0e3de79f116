// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.neoforge;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Immersive Aircraft's NeoForge side: its creative tab, which add-ons fill. */
public final class CommonNeoForge {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "immersive_aircraft");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("group",
            () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0).title(Component.translatable("itemGroup.immersive_aircraft.group"))
                    .displayItems((parameters, output) -> immersive_aircraft.Items.items.forEach(item -> output.accept(item.get()))).build()); // the host's item list

    private CommonNeoForge() {
    }
}
