/*
 * Client-only mod-bus listener. It binds each of the nine aircraft entity types to a
 * ReferenceJetEntityRenderer keyed by that aircraft's registry path string, and it registers the
 * landing-gear key. The entity-type suppliers are resolved here with get(), so
 * F15CImmersiveAircraft.init must already have filled them when the renderer event fires.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.client.ReferenceJetEntityRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = F15CImmersiveAircraft.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModernFightersClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each string passed to the renderer equals the registry path used for that entity in
        // F15CImmersiveAircraft.init. A mismatch would give the renderer a name unrelated to the
        // entity it draws.
        event.registerEntityRenderer(
            F15CImmersiveAircraft.F15C_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "f15c")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.F16_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "f16")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.GRIFFIN_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "jas39")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.MIG29_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "mig29")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.FA18E_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "fa18e")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.F14_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "f14")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.F35_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "f35")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.TYPHOON_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "typhoon")
        );
        event.registerEntityRenderer(
            F15CImmersiveAircraft.SU35_ENTITY.get(),
            context -> new ReferenceJetEntityRenderer<>(context, "su35")
        );
    }

    /**
     * Registering the mapping through this event is what puts it in the controls screen and lets
     * its binding be saved with the game options.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ModernFightersControls.GEAR);
    }
}
