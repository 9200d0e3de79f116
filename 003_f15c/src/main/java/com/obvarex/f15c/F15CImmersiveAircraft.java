/*
 * Common setup for the mod: it loads the config, initializes sounds, then registers a drop-tank
 * item and nine aircraft, each as an item plus entity-type pair. The suppliers it gets back go
 * into public static fields that renderers and item factories read later. Each aircraft item's
 * factory builds its entity from the matching entity-type field. That field is read only when the
 * lambda runs, so the item can be registered one statement before the field is assigned. Every
 * registration goes through ModernFightersPlatform, and items are also appended to Immersive
 * Aircraft's Items.items list. The supplier fields stay null until init has run.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.TyphoonEntity;
import com.obvarex.f15c.item.DropTankItem;

import immersive_aircraft.Items;
import immersive_aircraft.item.AircraftItem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class F15CImmersiveAircraft {
    public static final String MOD_ID = "f15c_immersive_aircraft";
    public static final boolean EAGLE_AVAILABLE = true;

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * These fields are written only by init, and each is null until then. Calling get() on one
     * earlier throws NullPointerException.
     */
    public static Supplier<Item> F15C_ITEM;
    public static Supplier<EntityType<F15CEntity>> F15C_ENTITY;

    public static Supplier<Item> F16_ITEM;
    public static Supplier<EntityType<F16Entity>> F16_ENTITY;

    public static Supplier<Item> GRIFFIN_ITEM;
    public static Supplier<EntityType<GripenEntity>> GRIFFIN_ENTITY;

    public static Supplier<Item> MIG29_ITEM;
    public static Supplier<Item> DROP_TANK_ITEM;
    public static Supplier<EntityType<Mig29Entity>> MIG29_ENTITY;

    public static Supplier<Item> FA18E_ITEM;
    public static Supplier<EntityType<FA18EEntity>> FA18E_ENTITY;

    public static Supplier<Item> F14_ITEM;
    public static Supplier<EntityType<F14Entity>> F14_ENTITY;

    public static Supplier<Item> F35_ITEM;
    public static Supplier<EntityType<F35Entity>> F35_ENTITY;

    public static Supplier<Item> TYPHOON_ITEM;
    public static Supplier<EntityType<TyphoonEntity>> TYPHOON_ENTITY;

    public static Supplier<Item> SU35_ITEM;
    public static Supplier<EntityType<Su35Entity>> SU35_ENTITY;

    private F15CImmersiveAircraft() {
    }

    public static void init() {
        // F15CConfig.load reads the JSON file if it exists, migrates and clamps the values, and
        // then writes the result back. A first launch therefore creates the file with the
        // defaults.
        F15CConfig.load();
        ModernFightersSounds.init();

        // The drop tank does not stack beyond one, the same as every aircraft item here.
        DROP_TANK_ITEM = registerItem(
            "drop_tank",
            () -> new DropTankItem(Items.baseProps().stacksTo(1))
        );

        // F15C_ENTITY is still null on this line, but the lambda dereferences it only when an item
        // spawns an aircraft, which is after registration finishes.
        F15C_ITEM = registerItem(
            "f15c",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new F15CEntity(F15C_ENTITY.get(), level))
        );
        // sized gives a 3.2-block-wide, 4.0-block-tall hitbox. clientTrackingRange(18) is in
        // chunks, updateInterval(1) sends position updates every tick, and fireImmune keeps the
        // entity from burning.
        F15C_ENTITY = registerEntity(
            "f15c",
            EntityType.Builder.<F15CEntity>of(F15CEntity::new, MobCategory.MISC)
                .sized(3.2F, 4.0F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        // The remaining aircraft follow the same item-then-entity pattern and differ only in
        // registry name and hitbox size.
        F16_ITEM = registerItem(
            "f16",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new F16Entity(F16_ENTITY.get(), level))
        );
        F16_ENTITY = registerEntity(
            "f16",
            EntityType.Builder.<F16Entity>of(F16Entity::new, MobCategory.MISC)
                .sized(2.4F, 3.6F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        // The registry path "jas39" is shared by the item, the entity type and the renderer lookup
        // in ModernFightersClient, so those strings must change together.
        GRIFFIN_ITEM = registerItem(
            "jas39",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new GripenEntity(GRIFFIN_ENTITY.get(), level))
        );
        GRIFFIN_ENTITY = registerEntity(
            "jas39",
            EntityType.Builder.<GripenEntity>of(GripenEntity::new, MobCategory.MISC)
                .sized(2.2F, 3.6F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        MIG29_ITEM = registerItem(
            "mig29",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new Mig29Entity(MIG29_ENTITY.get(), level))
        );
        MIG29_ENTITY = registerEntity(
            "mig29",
            EntityType.Builder.<Mig29Entity>of(Mig29Entity::new, MobCategory.MISC)
                .sized(2.8F, 3.6F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        FA18E_ITEM = registerItem(
            "fa18e",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new FA18EEntity(FA18E_ENTITY.get(), level))
        );
        FA18E_ENTITY = registerEntity(
            "fa18e",
            EntityType.Builder.<FA18EEntity>of(FA18EEntity::new, MobCategory.MISC)
                .sized(3.0F, 3.9F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        F14_ITEM = registerItem(
            "f14",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new F14Entity(F14_ENTITY.get(), level))
        );
        F14_ENTITY = registerEntity(
            "f14",
            EntityType.Builder.<F14Entity>of(F14Entity::new, MobCategory.MISC)
                .sized(3.6F, 4.4F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        F35_ITEM = registerItem(
            "f35",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new F35Entity(F35_ENTITY.get(), level))
        );
        F35_ENTITY = registerEntity(
            "f35",
            EntityType.Builder.<F35Entity>of(F35Entity::new, MobCategory.MISC)
                .sized(2.8F, 3.7F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        TYPHOON_ITEM = registerItem(
            "typhoon",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new TyphoonEntity(TYPHOON_ENTITY.get(), level))
        );
        TYPHOON_ENTITY = registerEntity(
            "typhoon",
            EntityType.Builder.<TyphoonEntity>of(TyphoonEntity::new, MobCategory.MISC)
                .sized(2.7F, 3.9F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        SU35_ITEM = registerItem(
            "su35",
            () -> new AircraftItem(Items.baseProps().stacksTo(1), level -> new Su35Entity(SU35_ENTITY.get(), level))
        );
        SU35_ENTITY = registerEntity(
            "su35",
            EntityType.Builder.<Su35Entity>of(Su35Entity::new, MobCategory.MISC)
                .sized(3.3F, 4.2F)
                .clientTrackingRange(18)
                .updateInterval(1)
                .fireImmune()
        );

        LOGGER.info("Immersive Aircraft: Modern Fighters initialized (Eagle, Falcon, Griffin, Fulcrum, Super Hornet, Tomcat, Lightning, Typhoon, Super Flanker)");
    }

    /**
     * The platform registers the item lazily from factory. The returned supplier is also added to
     * Items.items so the Immersive Aircraft Items class holds it as well.
     */
    private static Supplier<Item> registerItem(String name, Supplier<Item> factory) {
        Supplier<Item> registered = ModernFightersPlatform.registerItem(name, factory);
        Items.items.add(registered);
        return registered;
    }

    /**
     * The id is computed now, but build runs only when the platform invokes the supplier. For
     * example, "f15c" builds with the string "f15c_immersive_aircraft:f15c".
     */
    private static <T extends Entity> Supplier<EntityType<T>> registerEntity(
        String name,
        EntityType.Builder<T> builder
    ) {
        ResourceLocation id = id(name);
        return ModernFightersPlatform.registerEntity(name, () -> builder.build(id.toString()));
    }

    /**
     * For example, id("toggle_gear") yields f15c_immersive_aircraft:toggle_gear.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
