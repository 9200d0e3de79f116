/*
 * Runs only on the client and wires up its rendering and input. It binds renderers for the rocket
 * and countermeasure entity types and hands key mapping registration to AerialRocketsControls.
 * During client setup it registers one pod renderer for each MissileProfile and adds a config
 * screen factory.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.WeaponRendererRegistry;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@EventBusSubscriber(modid = AerialRocketsAddon.MOD_ID, value = Dist.CLIENT)
public final class AerialRocketsClient {
    private AerialRocketsClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AerialRocketsAddon.ROCKET.get(), RocketEntityRenderer::new);
        event.registerEntityRenderer(AerialRocketsAddon.COUNTERMEASURE.get(), CountermeasureRenderer::new);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        AerialRocketsControls.register(event);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            for (MissileProfile profile : MissileProfile.values()) {
                // The model id comes from the profile name, lower-cased with Locale.ROOT so that
                // locales such as Turkish can't change the letters. For example, COORDINATE
                // becomes aerial_rockets:rocket_pod_coordinate.
                RocketPodRenderer podRenderer = new RocketPodRenderer(AerialRocketsAddon.id("rocket_pod_"
                    + profile.name().toLowerCase(Locale.ROOT)));
                // Each renderer is keyed by the registry id of the profile's pod item, which is
                // looked up after item registration has finished.
                WeaponRendererRegistry.register(BuiltInRegistries.ITEM.getKey(AircraftLoadout.podItem(profile)), podRenderer);
            }
        });
        // The help screen with its preferences opens from the mod list's Config button.
        ModList.get().getModContainerById(AerialRocketsAddon.MOD_ID).ifPresent(container -> container.registerExtensionPoint(
            IConfigScreenFactory.class, (IConfigScreenFactory) (mod, parent) -> new MissileHelpScreen(parent)));
    }
}
