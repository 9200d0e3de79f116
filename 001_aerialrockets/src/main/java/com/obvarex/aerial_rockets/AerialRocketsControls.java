/*
 * Defines the addon's seven key bindings and polls them once per client tick while the player
 * rides an InventoryVehicleEntity with no screen open. Fire is read from the held state, while
 * every other key is read one queued press at a time through consumeClick. A target, seeker or
 * fire mode change is applied locally first and then sent to the server through
 * AerialRocketsClientNetworking. keyLabel turns a binding into a short text label.
 */
package com.obvarex.aerial_rockets;

import com.mojang.blaze3d.platform.InputConstants;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = AerialRocketsAddon.MOD_ID, value = Dist.CLIENT)
public final class AerialRocketsControls {
    /**
     * All seven mappings are listed under this single category on the controls screen.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(AerialRocketsAddon.id("controls"));
    private static KeyMapping fireMissiles;
    private static KeyMapping cycleTarget;
    private static KeyMapping cycleSeeker;
    private static KeyMapping cycleFireMode;
    private static KeyMapping deploySmartCountermeasure;
    private static KeyMapping deployFlares;
    private static KeyMapping deployChaff;

    private AerialRocketsControls() {
    }

    /**
     * The fields stay null until this runs. clientTick and keyLabel both cope with that.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        fireMissiles = new KeyMapping("key.aerial_rockets.fire_missiles", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);
        cycleTarget = new KeyMapping("key.aerial_rockets.cycle_target", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
        cycleSeeker = new KeyMapping("key.aerial_rockets.cycle_seeker", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);
        cycleFireMode = new KeyMapping("key.aerial_rockets.cycle_fire_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);
        deploySmartCountermeasure = new KeyMapping("key.aerial_rockets.deploy_smart_countermeasure", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
        deployFlares = new KeyMapping("key.aerial_rockets.deploy_flares", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
        deployChaff = new KeyMapping("key.aerial_rockets.deploy_chaff", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);
        event.register(fireMissiles);
        event.register(cycleTarget);
        event.register(cycleSeeker);
        event.register(cycleFireMode);
        event.register(deploySmartCountermeasure);
        event.register(deployFlares);
        event.register(deployChaff);
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // register assigns every mapping before any is used, so checking cycleTarget alone is
        // enough to know the fields are set.
        if (client.player == null || cycleTarget == null) {
            return;
        }
        Entity mounted = client.player.getVehicle();
        // When the player isn't riding a vehicle or a screen is open, queued presses are thrown
        // away instead of being acted on.
        if (!(mounted instanceof InventoryVehicleEntity vehicle) || client.screen != null) {
            drainKeys();
            return;
        }
        // Firing reads the held state rather than queued clicks, so holding the key calls
        // clientFireSelected every tick.
        // With the coordinate pod selected, Fire opens the launch confirmation instead.
        if (client.screen == null && fireMissiles.isDown()) {
            // The selected profile is compared by identity with the COORDINATE constant.
            if (WeaponSelection.current(vehicle) == MissileProfile.COORDINATE) {
                CoordinateLaunchScreen.open(vehicle);
            } else {
                RocketPodWeapon.clientFireSelected(vehicle, client.player);
            }
        }
        // Each pass handles one queued press, so two quick presses advance two targets.
        while (cycleTarget.consumeClick()) {
            MissileProfile profile = WeaponSelection.current(vehicle);
            // With no selection or an unguided profile, the press is still used up but does
            // nothing.
            if (profile != null && profile.guided()) {
                Entity current = HomingLockManager.selectedTarget(vehicle, profile);
                // The next target is chosen on the client with step 1 from the current one. The
                // local lock is updated, and then the server is asked to cycle in the same
                // direction.
                Entity selected = HomingTargeting.cycleTarget(vehicle, profile, current, 1);
                HomingLockManager.selectTarget(vehicle, selected);
                AerialRocketsClientNetworking.cycleTarget(profile, 1);
            }
        }
        while (cycleSeeker.consumeClick()) {
            // A null result sends no packet and shows no message.
            MissileProfile selected = WeaponSelection.cycle(vehicle, 1);
            if (selected != null) {
                AerialRocketsClientNetworking.selectWeapon(selected);
                // The second argument, true, shows the text on the action bar rather than in chat.
                client.player.displayClientMessage(Component.translatable("message.aerial_rockets.seeker_selected", selected.hudName()), true);
            }
        }
        while (cycleFireMode.consumeClick()) {
            // The mode returned is used directly for both the packet and the message.
            FireModeSelection.FireMode mode = FireModeSelection.cycle(vehicle);
            AerialRocketsClientNetworking.setFireMode(mode);
            client.player.displayClientMessage(Component.translatable("message.aerial_rockets.fire_mode_selected", mode.hudLabel()), true);
        }
        // The smart key sends no kind, and every press sends one request.
        while (deploySmartCountermeasure.consumeClick()) {
            AerialRocketsClientNetworking.deployRecommendedCountermeasure();
        }
        while (deployFlares.consumeClick()) {
            AerialRocketsClientNetworking.deployCountermeasure(CountermeasureEntity.CountermeasureKind.FLARE);
        }
        while (deployChaff.consumeClick()) {
            AerialRocketsClientNetworking.deployCountermeasure(CountermeasureEntity.CountermeasureKind.CHAFF);
        }
    }

    // Discards queued presses so they don't fire once the player is back in a vehicle.
    private static void drainKeys() {
        while (cycleTarget.consumeClick()) {
        }
        while (cycleSeeker.consumeClick()) {
        }
        while (cycleFireMode.consumeClick()) {
        }
        while (deploySmartCountermeasure.consumeClick()) {
        }
        while (deployFlares.consumeClick()) {
        }
        while (deployChaff.consumeClick()) {
        }
    }

    /**
     * Maps the action names fire, target, select, mode, smart, flare and chaff to their bindings.
     * An unknown name, or a binding that isn't registered yet, gives "--".
     */
    public static String keyLabel(String action) {
        KeyMapping key = switch (action) {
            case "fire" -> fireMissiles;
            case "target" -> cycleTarget;
            case "select" -> cycleSeeker;
            case "mode" -> cycleFireMode;
            case "smart" -> deploySmartCountermeasure;
            case "flare" -> deployFlares;
            case "chaff" -> deployChaff;
            default -> null;
        };
        // Shortens modifier key names in the translated text, for example "Left Control" to
        // "LCTRL". Only these exact English strings are replaced, and any other text passes
        // through unchanged.
        return key == null ? "--" : key.getTranslatedKeyMessage().getString()
            .replace("Left Control", "LCTRL").replace("Right Control", "RCTRL")
            .replace("Left Shift", "LSHIFT").replace("Right Shift", "RSHIFT")
            .replace("Left Alt", "LALT").replace("Right Alt", "RALT");
    }
}
