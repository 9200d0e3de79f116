/*
 * Loads gameplay tuning from a JSON file under the config directory, validates each value, and
 * writes the normalized result back to the same file. load reads three win-chance scales, a house
 * edge percent and a wager item list, then saveNormalized rewrites the file. The static getters,
 * allowsWin and wagerItem are what game code reads afterwards. All state lives in static fields
 * shared by every caller, and until load runs they hold their initializer values.
 */
package com.obvarex.orecasino;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Server-side gameplay configuration.
 *
 * Win chances are stored as integer percents clamped to 0..100. Invalid or
 * missing values fall back to the current defaults, and the normalized file is
 * written back after loading.
 */
public final class CasinoBalanceConfig {
    /**
     * Pretty printing keeps the rewritten file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A relative path, so it resolves against the server's working directory.
     */
    private static final Path FILE = Path.of("config", "block-jackpot-casino-machines.json");
    /**
     * These initializers act as defaults until the file is read; readPercent falls back to
     * whatever these fields hold at that moment.
     */
    private static int slotWinChanceScalePercent = 65;
    private static int derbyWinChanceScalePercent = 75;
    private static int rouletteWinChanceScalePercent = 75;
    private static int oreHuntHouseEdgePercent = 3;
    private static final List<Item> DEFAULT_WAGER_ITEMS = List.of(
            Items.COAL, Items.COPPER_INGOT, Items.IRON_INGOT, Items.GOLD_INGOT,
            Items.REDSTONE, Items.LAPIS_LAZULI, Items.DIAMOND, Items.EMERALD,
            Items.NETHERITE_INGOT);
    private static List<Item> wagerItems = DEFAULT_WAGER_ITEMS;

    private CasinoBalanceConfig() {
    }

    public static synchronized void load() {
        try {
            // Wager items are reset before reading but the percent fields are not. On a repeated
            // load, a missing percent key keeps the previously loaded value, while a missing
            // wagerItems key returns to the defaults.
            wagerItems = DEFAULT_WAGER_ITEMS;
            Files.createDirectories(FILE.getParent());
            if (Files.isRegularFile(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    // getAsJsonObject throws when the top level is not an object. That lands in
                    // the catch below and leaves every field as it stood.
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    slotWinChanceScalePercent = readPercent(root, "slotWinChanceScalePercent",
                            slotWinChanceScalePercent);
                    derbyWinChanceScalePercent = readPercent(root, "derbyWinChanceScalePercent",
                            derbyWinChanceScalePercent);
                    rouletteWinChanceScalePercent = readPercent(root, "rouletteWinChanceScalePercent",
                            rouletteWinChanceScalePercent);
                    oreHuntHouseEdgePercent = readPercent(root, "oreHuntHouseEdgePercent", oreHuntHouseEdgePercent);
                    wagerItems = readWagerItems(root);
                }
            }
            // Runs even when no file existed, so the first start creates a file filled with the
            // defaults. Clamped values and full IDs replace what was typed, e.g. 150 is written
            // back as 100.
            saveNormalized();
            System.out.println("[Block Jackpot: Casino Machines] Balance config: slot=" + slotWinChanceScalePercent
                    + "%, derby=" + derbyWinChanceScalePercent + "%, roulette=" + rouletteWinChanceScalePercent
                    + "%, wager items=" + wagerItems.size() + ".");
        } catch (Exception exception) {
            // Any failure, including a failed write in saveNormalized, is only reported; fields
            // already assigned before the failure stay in effect.
            System.err.println("[Block Jackpot: Casino Machines] Could not load " + FILE
                    + "; using safe defaults. " + exception.getMessage());
        }
    }

    private static int readPercent(JsonObject root, String key, int fallback) {
        if (!root.has(key)) {
            return fallback;
        }
        try {
            // getAsInt throws for non-numeric strings, arrays, objects and null, and each of those
            // yields the fallback; an in-range number is clamped, so -5 becomes 0.
            return clamp(root.get(key).getAsInt());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static List<Item> readWagerItems(JsonObject root) {
        // A missing key or a non-array value, such as a single string, means the default list with
        // no error logged.
        if (!root.has("wagerItems") || !root.get("wagerItems").isJsonArray()) {
            return DEFAULT_WAGER_ITEMS;
        }

        // LinkedHashSet drops duplicate items while keeping the order of first appearance, and
        // that order fixes the index wagerItem uses.
        Set<Item> accepted = new LinkedHashSet<>();
        List<String> rejected = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray("wagerItems")) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                rejected.add(element.toString());
                continue;
            }
            String value = element.getAsString();
            // tryParse returns null for malformed IDs instead of throwing; an ID without a
            // namespace is read in the minecraft namespace.
            Identifier id = Identifier.tryParse(value);
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                rejected.add(value);
                continue;
            }
            Item item = BuiltInRegistries.ITEM.getValue(id);
            // minecraft:air passes the containsKey check above, so it has to be rejected
            // separately.
            if (item == Items.AIR) {
                rejected.add(value);
            } else {
                accepted.add(item);
            }
        }
        if (!rejected.isEmpty()) {
            System.err.println("[Block Jackpot: Casino Machines] Ignored invalid wager item IDs: "
                    + String.join(", ", rejected));
        }
        if (accepted.isEmpty()) {
            System.err.println("[Block Jackpot: Casino Machines] wagerItems contained no valid items; "
                    + "restoring the default wager list.");
            return DEFAULT_WAGER_ITEMS;
        }
        // Copied into an immutable list so callers cannot change the live selection.
        return List.copyOf(accepted);
    }

    private static void saveNormalized() throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("_description", "Win chance values use 0-100. wagerItems accepts namespaced vanilla or modded item IDs. Invalid entries are ignored; an empty valid list restores defaults. Restart after editing.");
        root.addProperty("slotWinChanceScalePercent", slotWinChanceScalePercent);
        root.addProperty("derbyWinChanceScalePercent", derbyWinChanceScalePercent);
        root.addProperty("rouletteWinChanceScalePercent", rouletteWinChanceScalePercent);
        root.addProperty("oreHuntHouseEdgePercent", oreHuntHouseEdgePercent);
        JsonArray configuredWagerItems = new JsonArray();
        for (Item item : wagerItems) {
            // Writes the registry key, so each entry is saved in full namespace:path form even if
            // it was typed without a namespace.
            configuredWagerItems.add(BuiltInRegistries.ITEM.getKey(item).toString());
        }
        root.add("wagerItems", configuredWagerItems);
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            GSON.toJson(root, writer);
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Returns true with no random draw at 100 or more and false at 0 or less. Otherwise
     * nextInt(100) yields 0..99, so a scale of 65 wins on 65 of the 100 outcomes; && binds tighter
     * than ||.
     */
    public static boolean allowsWin(RandomSource random, int scalePercent) {
        return scalePercent >= 100
                || scalePercent > 0 && random.nextInt(100) < scalePercent;
    }

    public static int slotWinChanceScalePercent() {
        return slotWinChanceScalePercent;
    }

    public static int derbyWinChanceScalePercent() {
        return derbyWinChanceScalePercent;
    }

    public static int rouletteWinChanceScalePercent() {
        return rouletteWinChanceScalePercent;
    }

    public static int oreHuntHouseEdgePercent() {
        return oreHuntHouseEdgePercent;
    }

    public static int wagerItemCount() {
        return wagerItems.size();
    }

    public static Item wagerItem(int index) {
        // floorMod wraps any index, negatives included, into range: with the nine default items,
        // index 10 gives 1 and index -1 gives 8. The list is never empty, because readWagerItems
        // falls back to the defaults when nothing valid is accepted.
        return wagerItems.get(Math.floorMod(index, wagerItems.size()));
    }
}
