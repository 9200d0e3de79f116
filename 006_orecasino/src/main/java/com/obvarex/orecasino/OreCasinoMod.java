/*
 * Registers the casino's five machine blocks with their block items, an invisible filler block,
 * two block entity types, seven menu types and a creative tab through NeoForge deferred registers.
 * Each holder is created when the class initializes but is filled only after the constructor
 * attaches its register to the mod bus. Suppliers call get() on other holders, so they rely on
 * blocks being registered before items and block entity types. The constructor also hooks the game
 * event bus, so each server start reloads CasinoBalanceConfig and each command rebuild registers
 * CasinoCommands.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoHistoryMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(OreCasinoMod.MOD_ID)
public final class OreCasinoMod {
    /**
     * This is the namespace of every ID registered here and the key under which the mod is loaded.
     */
    public static final String MOD_ID = "ore_casino";
    /**
     * Each machine builds a block key and an item key from one identifier, using the same path as
     * the register call below, so the id carried by the properties equals the registry name.
     * Renaming one without the other breaks that match.
     */
    private static final Identifier SLOT_MACHINE_ID = Identifier.fromNamespaceAndPath(MOD_ID, "slot_machine");
    private static final ResourceKey<Block> SLOT_MACHINE_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, SLOT_MACHINE_ID);
    private static final ResourceKey<Item> SLOT_MACHINE_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, SLOT_MACHINE_ID);
    private static final Identifier DERBY_MACHINE_ID = Identifier.fromNamespaceAndPath(MOD_ID, "derby_machine");
    private static final ResourceKey<Block> DERBY_MACHINE_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, DERBY_MACHINE_ID);
    private static final ResourceKey<Item> DERBY_MACHINE_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, DERBY_MACHINE_ID);
    private static final Identifier ROULETTE_MACHINE_ID = Identifier.fromNamespaceAndPath(MOD_ID, "roulette_machine");
    private static final ResourceKey<Block> ROULETTE_MACHINE_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, ROULETTE_MACHINE_ID);
    private static final ResourceKey<Item> ROULETTE_MACHINE_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, ROULETTE_MACHINE_ID);

    private static final Identifier BLACKJACK_MACHINE_ID = Identifier.fromNamespaceAndPath(MOD_ID, "blackjack_machine");
    private static final ResourceKey<Block> BLACKJACK_MACHINE_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, BLACKJACK_MACHINE_ID);
    private static final ResourceKey<Item> BLACKJACK_MACHINE_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, BLACKJACK_MACHINE_ID);
    private static final Identifier ORE_HUNT_MACHINE_ID = Identifier.fromNamespaceAndPath(MOD_ID, "ore_hunt_machine");
    private static final ResourceKey<Block> ORE_HUNT_MACHINE_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, ORE_HUNT_MACHINE_ID);
    private static final ResourceKey<Item> ORE_HUNT_MACHINE_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, ORE_HUNT_MACHINE_ID);
    /**
     * Only a block key exists here because the filler has no item.
     */
    private static final ResourceKey<Block> FURNITURE_PART_KEY =
            ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(MOD_ID, "furniture_part"));
    /**
     * Blocks and items use the built-in registries, while the other three registers use registry
     * keys; DeferredRegister.create accepts either form.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * The supplier runs during registration, not when the class loads. strength sets a destroy
     * time of 4.0 and an explosion resistance of 6.0. noOcclusion stops neighbouring faces from
     * being culled behind the model, and requiresCorrectToolForDrops means breaking it without the
     * correct tool yields no drop.
     */
    public static final DeferredHolder<Block, Block> SLOT_MACHINE = BLOCKS.register("slot_machine",
            () -> new SlotMachineBlock(BlockBehaviour.Properties.of()
                    .setId(SLOT_MACHINE_BLOCK_KEY)
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(4.0F, 6.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    /**
     * SLOT_MACHINE.get() resolves inside this supplier because blocks are registered before items.
     */
    public static final DeferredHolder<Item, Item> SLOT_MACHINE_ITEM = ITEMS.register("slot_machine",
            () -> new BlockItem(SLOT_MACHINE.get(), new Item.Properties().setId(SLOT_MACHINE_ITEM_KEY)));

    /**
     * Follows the slot machine pattern with its own map colour, a lower 3.5 destroy time and
     * copper sounds.
     */
    public static final DeferredHolder<Block, Block> DERBY_MACHINE = BLOCKS.register("derby_machine",
            () -> new DerbyMachineBlock(BlockBehaviour.Properties.of()
                    .setId(DERBY_MACHINE_BLOCK_KEY)
                    .mapColor(MapColor.WOOD)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final DeferredHolder<Item, Item> DERBY_MACHINE_ITEM = ITEMS.register("derby_machine",
            () -> new BlockItem(DERBY_MACHINE.get(), new Item.Properties().setId(DERBY_MACHINE_ITEM_KEY)));
    public static final DeferredHolder<Block, Block> ROULETTE_MACHINE = BLOCKS.register("roulette_machine",
            () -> new RouletteMachineBlock(BlockBehaviour.Properties.of()
                    .setId(ROULETTE_MACHINE_BLOCK_KEY)
                    .mapColor(MapColor.COLOR_RED)
                    .strength(4.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final DeferredHolder<Item, Item> ROULETTE_MACHINE_ITEM = ITEMS.register("roulette_machine",
            () -> new BlockItem(ROULETTE_MACHINE.get(), new Item.Properties().setId(ROULETTE_MACHINE_ITEM_KEY)));

    /**
     * Uses the same 3.5 destroy time as the derby machine but wooden sounds.
     */
    public static final DeferredHolder<Block, Block> BLACKJACK_MACHINE = BLOCKS.register("blackjack_machine",
            () -> new BlackjackMachineBlock(BlockBehaviour.Properties.of()
                    .setId(BLACKJACK_MACHINE_BLOCK_KEY)
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final DeferredHolder<Item, Item> BLACKJACK_MACHINE_ITEM = ITEMS.register("blackjack_machine",
            () -> new BlockItem(BLACKJACK_MACHINE.get(), new Item.Properties().setId(BLACKJACK_MACHINE_ITEM_KEY)));

    public static final DeferredHolder<Block, Block> ORE_HUNT_MACHINE = BLOCKS.register("ore_hunt_machine",
            () -> new OreHuntMachineBlock(BlockBehaviour.Properties.of()
                    .setId(ORE_HUNT_MACHINE_BLOCK_KEY)
                    .mapColor(MapColor.STONE)
                    .strength(4.0F, 6.0F)
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final DeferredHolder<Item, Item> ORE_HUNT_MACHINE_ITEM = ITEMS.register("ore_hunt_machine",
            () -> new BlockItem(ORE_HUNT_MACHINE.get(), new Item.Properties().setId(ORE_HUNT_MACHINE_ITEM_KEY)));

    /** Invisible filler of a full-size machine; it has no item and drops nothing itself. */
    public static final DeferredHolder<Block, Block> FURNITURE_PART = BLOCKS.register("furniture_part",
            () -> new FurniturePartBlock(BlockBehaviour.Properties.of()
                    .setId(FURNITURE_PART_KEY)
                    .strength(4.0F, 6.0F)
                    .noOcclusion()
                    .noLootTable()));

    /**
     * One block entity type serves all five machines. The listed blocks are the only ones it
     * accepts, so a new machine block must be added to this list too.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CasinoMachineBlockEntity>> MACHINE_ENTITY =
            BLOCK_ENTITIES.register("machine", () -> new BlockEntityType<>(CasinoMachineBlockEntity::new,
                    SLOT_MACHINE.get(), DERBY_MACHINE.get(), ROULETTE_MACHINE.get(), BLACKJACK_MACHINE.get(), ORE_HUNT_MACHINE.get()));
    /**
     * The filler gets its own entity type, bound only to FURNITURE_PART.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FurniturePartBlockEntity>> FURNITURE_PART_ENTITY =
            BLOCK_ENTITIES.register("furniture_part", () -> new BlockEntityType<>(FurniturePartBlockEntity::new, FURNITURE_PART.get()));

    /**
     * Each menu type wraps the menu's constructor, which is used to build the menu when its screen
     * opens. VANILLA_SET makes the type available in any world with vanilla features. Menu names
     * repeat block names without clashing, because each registry has its own namespace of IDs.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SlotMachineMenu>> SLOT_MACHINE_MENU =
            MENUS.register("slot_machine",
                    () -> new MenuType<>(SlotMachineMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<DerbyMachineMenu>> DERBY_MACHINE_MENU =
            MENUS.register("derby_machine",
                    () -> new MenuType<>(DerbyMachineMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<RouletteMachineMenu>> ROULETTE_MACHINE_MENU =
            MENUS.register("roulette_machine",
                    () -> new MenuType<>(RouletteMachineMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<BlackjackMachineMenu>> BLACKJACK_MACHINE_MENU =
            MENUS.register("blackjack_machine",
                    () -> new MenuType<>(BlackjackMachineMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<OreHuntMenu>> ORE_HUNT_MENU =
            MENUS.register("ore_hunt_machine", () -> new MenuType<>(OreHuntMenu::new, FeatureFlags.VANILLA_SET));
    /**
     * The owner and history menus are not tied to a single machine block.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CasinoOwnerMenu>> OWNER_MENU =
            MENUS.register("owner", () -> new MenuType<>(CasinoOwnerMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<CasinoHistoryMenu>> HISTORY_MENU =
            MENUS.register("history", () -> new MenuType<>(CasinoHistoryMenu::new, FeatureFlags.VANILLA_SET));
    /**
     * Row.TOP and column 7 set where the tab sits among the creative inventory tabs.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CASINO_MACHINES_TAB = CREATIVE_TABS.register(
            "casino_machines",
            () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 7)
                    .title(Component.translatable("itemGroup.ore_casino"))
                    .icon(() -> new ItemStack((ItemLike) SLOT_MACHINE_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in the order they are accepted here.
                        output.accept((ItemLike) SLOT_MACHINE_ITEM.get());
                        output.accept((ItemLike) DERBY_MACHINE_ITEM.get());
                        output.accept((ItemLike) ROULETTE_MACHINE_ITEM.get());
                        output.accept((ItemLike) BLACKJACK_MACHINE_ITEM.get());
                        output.accept((ItemLike) ORE_HUNT_MACHINE_ITEM.get());
                    })
                    .build());

    /**
     * All five deferred registers must be attached to the mod bus here. A register that is not
     * attached leaves its holders unfilled, and get() fails at runtime.
     */
    public OreCasinoMod(IEventBus modBus) {
        // The order of these calls does not set registry order; each register is filled during its
        // own registry's event.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        CREATIVE_TABS.register(modBus);
        // These listeners go on the game bus, not the mod bus, because server start and command
        // registration are game events.
        NeoForge.EVENT_BUS.addListener(OreCasinoMod::onServerStarting);
        // Command registration fires whenever the dispatcher is rebuilt, so
        // CasinoCommands.register may run more than once in a session.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> CasinoCommands.register(event.getDispatcher()));
        System.out.println("[Block Jackpot: Casino Machines] 0.4.0 loaded.");
    }

    /**
     * Each server start, including each singleplayer world being opened, rereads the config file,
     * so edits take effect only on the next start.
     */
    private static void onServerStarting(ServerStartingEvent event) {
        CasinoBalanceConfig.load();
    }
}
