/*
 * Registers the addon's items, entity types and sounds through three deferred registers, then
 * hooks setup, creative-tab and network listeners onto the mod event bus. The static holders are
 * created when the class loads, but they resolve only after the constructor has attached the
 * registers to the bus and the registry events have run. During common setup, each of the five pod
 * ids is mapped to a factory that builds a RocketPodWeapon with a fixed MissileProfile. The
 * helpers pod, ammo, utility and sound keep stack sizes and sound ranges in one place.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.WeaponRegistry;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.item.DescriptionItem;
import immersive_aircraft.item.WeaponItem;
import immersive_aircraft.neoforge.CommonNeoForge;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(AerialRocketsAddon.MOD_ID)
public final class AerialRocketsAddon {
    public static final String MOD_ID = "aerial_rockets";
    public static final String VERSION = "3.2.1";
    /**
     * Starts as a default instance, and the constructor replaces it with
     * AerialRocketsConfig.load(), so any read that happens before the mod is constructed sees the
     * defaults.
     */
    public static AerialRocketsConfig CONFIG = new AerialRocketsConfig();

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);

    /**
     * The hitbox is 0.35 by 0.35 and the client tracking range is 20. An update interval of 1
     * sends a position update every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RocketEntity>> ROCKET = ENTITY_TYPES.register("rocket",
        id -> EntityType.Builder.of(RocketEntity::new, MobCategory.MISC).sized(0.35f, 0.35f).clientTrackingRange(20).updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    /**
     * Smaller than the rocket, with a tracking range of 16 and the same per-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CountermeasureEntity>> COUNTERMEASURE = ENTITY_TYPES.register(
        "countermeasure",
        id -> EntityType.Builder.of(CountermeasureEntity::new, MobCategory.MISC).sized(0.2f, 0.2f).clientTrackingRange(16).updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));

    /**
     * Pods are front-mount WeaponItems that stack to 1. Their registry names match the ids passed
     * to WeaponRegistry.register in registerWeapons.
     */
    public static final DeferredItem<Item> ROCKET_PODS = pod("rocket_pods");
    public static final DeferredItem<Item> HOMING_ROCKET_PODS = pod("homing_rocket_pods");
    public static final DeferredItem<Item> AIR_TO_GROUND_MISSILE_PODS = pod("air_to_ground_missile_pods");
    public static final DeferredItem<Item> PLAYER_SEEKING_MISSILE_PODS = pod("player_seeking_missile_pods");
    public static final DeferredItem<Item> COORDINATE_MISSILE_PODS = pod("coordinate_missile_pods");
    /**
     * Ammo items are RocketAmmoItems that stack to 16.
     */
    public static final DeferredItem<Item> STANDARD_ROCKET = ammo("standard_rocket");
    public static final DeferredItem<Item> HOMING_ROCKET = ammo("homing_rocket");
    public static final DeferredItem<Item> AIR_TO_GROUND_MISSILE = ammo("air_to_ground_missile");
    public static final DeferredItem<Item> PLAYER_SEEKING_MISSILE = ammo("player_seeking_missile");
    public static final DeferredItem<Item> COORDINATE_MISSILE = ammo("coordinate_missile");
    /**
     * The dispenser stacks to 1 and each cartridge type stacks to 32.
     */
    public static final DeferredItem<Item> COUNTERMEASURE_DISPENSER = utility("countermeasure_dispenser", 1);
    public static final DeferredItem<Item> FLARE_CARTRIDGE = utility("flare_cartridge", 32);
    public static final DeferredItem<Item> CHAFF_CARTRIDGE = utility("chaff_cartridge", 32);

    /**
     * Passing a range picks the overload that calls createFixedRangeEvent, so these explosions are
     * heard out to 224 blocks.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> EXPLODE_1 = sound("explode1", 224f);
    public static final DeferredHolder<SoundEvent, SoundEvent> EXPLODE_2 = sound("explode2", 224f);
    public static final DeferredHolder<SoundEvent, SoundEvent> EXPLODE_3 = sound("explode3", 224f);
    public static final DeferredHolder<SoundEvent, SoundEvent> EXPLODE_4 = sound("explode4", 224f);
    /**
     * With no range argument, the overload that calls createVariableRangeEvent is used.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RELOAD = sound("reload");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAUNCH = sound("launch", 144f);
    public static final DeferredHolder<SoundEvent, SoundEvent> LOCK_BEEP = sound("lock_beep");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOCK_TONE = sound("lock_tone");
    public static final DeferredHolder<SoundEvent, SoundEvent> MISSILE_WARNING = sound("missile_warning");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRACKING_WARNING = sound("tracking_warning");
    public static final DeferredHolder<SoundEvent, SoundEvent> COUNTERMEASURE_DEPLOY = sound("countermeasure_deploy", 64f);

    /**
     * The tab receives items in this order. The list holds suppliers, so each item is resolved
     * only when the tab is built.
     */
    private static final List<Supplier<Item>> CREATIVE_ITEMS = List.of(ROCKET_PODS, HOMING_ROCKET_PODS, AIR_TO_GROUND_MISSILE_PODS,
        PLAYER_SEEKING_MISSILE_PODS, COORDINATE_MISSILE_PODS, STANDARD_ROCKET, HOMING_ROCKET, AIR_TO_GROUND_MISSILE, PLAYER_SEEKING_MISSILE,
        COORDINATE_MISSILE, COUNTERMEASURE_DISPENSER,
        FLARE_CARTRIDGE, CHAFF_CARTRIDGE);

    /**
     * NeoForge passes the mod event bus. Each register must be attached here, before the registry
     * events fire, or its holders never resolve.
     */
    public AerialRocketsAddon(IEventBus bus) {
        CONFIG = AerialRocketsConfig.load();
        ITEMS.register(bus);
        ENTITY_TYPES.register(bus);
        SOUNDS.register(bus);
        bus.addListener(this::commonSetup);
        bus.addListener(this::creativeTab);
        bus.addListener(this::registerPayloads);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs registerWeapons on the main thread instead of inside the parallel setup
        // dispatch.
        event.enqueueWork(AerialRocketsAddon::registerWeapons);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        AerialRocketsNetworking.register(event);
    }

    private static void registerWeapons() {
        // All five factories build the same RocketPodWeapon class and differ only in the
        // MissileProfile they pass. Each call receives the entity, stack, mount and slot and
        // builds a new weapon.
        WeaponRegistry.register(id("rocket_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.STANDARD));
        WeaponRegistry.register(id("homing_rocket_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.AIRCRAFT_ONLY));
        WeaponRegistry.register(id("air_to_ground_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.GENERAL_ENTITY));
        WeaponRegistry.register(id("player_seeking_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.PLAYER_ONLY));
        WeaponRegistry.register(id("coordinate_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.COORDINATE));
    }

    private void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Items go only into the tab held by CommonNeoForge.TAB. Every other tab's event is
        // ignored.
        if (event.getTab() == CommonNeoForge.TAB.get()) {
            CREATIVE_ITEMS.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * nextInt(4) returns 0 to 3 uniformly, and default covers 3, so each of the four sounds has a
     * one-in-four chance.
     */
    public static SoundEvent randomExplosionSound() {
        return switch (ThreadLocalRandom.current().nextInt(4)) {
            case 0 -> EXPLODE_1.get();
            case 1 -> EXPLODE_2.get();
            case 2 -> EXPLODE_3.get();
            default -> EXPLODE_4.get();
        };
    }

    private static DeferredItem<Item> pod(String name) {
        // The properties supplied by registerItem already carry the item's id, and only the stack
        // size of 1 is added.
        return ITEMS.registerItem(name, properties -> new WeaponItem(properties.stacksTo(1), WeaponMount.Type.FRONT));
    }

    private static DeferredItem<Item> ammo(String name) {
        return ITEMS.registerItem(name, properties -> new RocketAmmoItem(properties.stacksTo(16)));
    }

    private static DeferredItem<Item> utility(String name, int stackSize) {
        return ITEMS.registerItem(name, properties -> new UtilityItem(properties.stacksTo(stackSize)));
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id(name)));
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name, float range) {
        return SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(id(name), range));
    }

    /**
     * For example, id("launch") gives aerial_rockets:launch. Sounds, weapon ids and renderer ids
     * all build their identifiers this way.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Adds nothing beyond DescriptionItem. It exists so the dispenser and cartridges get their own
     * item class.
     */
    private static final class UtilityItem extends DescriptionItem {
        private UtilityItem(Properties properties) {
            super(properties);
        }

    }
}
