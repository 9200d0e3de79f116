/*
 * Holds the persistent state of one casino machine: its owner, currency, bet limits, bank,
 * lifetime totals, the winnings each player is owed, the current round and a short per-player
 * round history. A round runs begin, then optionally doubleWager and checkpoint or checkpointOre,
 * then finish. Finish books the payout as a claim, and the coins only leave the bank when the
 * player calls collect. Money held back for the running round and for unpaid claims is excluded
 * from available(), so bets, withdrawals and payouts are measured against it. If the player leaves
 * the menu or the area, tick settles the round from the last checkpoint. Clients receive only the
 * owner and a lock flag.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoWagers;
import com.obvarex.orecasino.menu.OreHuntMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class CasinoMachineBlockEntity extends BlockEntity {
    /**
     * Upper bound for the bank; begin, doubleWager and deposit all refuse or trim to stay at or
     * under it.
     */
    public static final int CAPACITY = 1_000_000;

    private UUID owner;
    private String ownerName = "Unclaimed";
    /**
     * Kept as a registry key so it can be written to NBT; currency() looks it up each time.
     */
    private ResourceLocation currency = BuiltInRegistries.ITEM.getKey(Items.EMERALD);
    private boolean open;
    /**
     * minimumBet and maximumBet are indices into CasinoWagers.AMOUNTS, turned into coin amounts
     * through CasinoWagers.amount.
     */
    private int minimumBet;
    private int maximumBet = CasinoWagers.AMOUNTS.length - 1;
    private int bank;
    private long wagers;
    private long payouts;
    /**
     * Game time in ticks before which status reports busy, set by begin from its cooldownTicks.
     */
    private long cooldown;
    /**
     * Coins owed to each player from finished rounds; status stops new rounds once 256 players are
     * owed.
     */
    private final Map<UUID, Integer> claims = new LinkedHashMap<>();

    private UUID activeRound;
    private UUID activePlayer;
    private int activeWager;
    /**
     * The largest payout the running round may make, held back from available() until finish.
     */
    private int activeReserve;
    private int[] savedDeck = new int[0];
    private int deckIndex;
    private int[] savedPlayer = new int[0];
    private int[] savedDealer = new int[0];
    /**
     * Only read on the client, where canBreak cannot see the bank or claims.
     */
    private boolean clientLocked;
    /** Ore hunt checkpoint of the active round; oreMines is 0 when the round is not an ore hunt. */
    private int oreMines, oreBoard, oreRevealed, oreEdge;
    /** The last rounds of each player, newest first, at most HISTORY_SIZE each. */
    public record RoundResult(int wager, int payout) {}
    private static final int HISTORY_SIZE = 8;
    private final Map<UUID, List<RoundResult>> history = new LinkedHashMap<>();

    public CasinoMachineBlockEntity(BlockPos pos, BlockState state) {
        super(OreCasinoMod.MACHINE_ENTITY.get(), pos, state);
    }

    public void assignPlacer(Player player) {
        // Sets the owner only once, and only on the server, so a later call never replaces an
        // existing owner.
        if (owner == null && level != null && !level.isClientSide) {
            owner = player.getUUID();
            ownerName = player.getGameProfile().getName();
            changed();
        }
    }

    public boolean canManage(Player player) {
        return player.getUUID().equals(owner) || player.hasPermissions(2);
    }

    public boolean usable(Player player) {
        // The squared distance to the block centre is compared with 64, a reach of 8 blocks; the
        // check that the level still holds this exact entity rejects a stale reference after the
        // block was replaced.
        return level != null && !level.isClientSide && !isRemoved() && player.isAlive() && !player.isSpectator()
                && level.getBlockEntity(worldPosition) == this && player.level() == level
                && player.distanceToSqr(worldPosition.getCenter()) <= 8.0 * 8.0;
    }

    public boolean canBreak(Player player) {
        // The client uses the synced lock flag and the server uses the real state; either way, a
        // machine holding coins, claims or a round cannot be broken.
        boolean empty = level != null && level.isClientSide ? !clientLocked
                : bank == 0 && claims.isEmpty() && activeRound == null;
        return empty && (canManage(player) || owner == null && player.hasPermissions(2));
    }

    public Item currency() {
        return BuiltInRegistries.ITEM.get(currency);
    }

    public String ownerName() {
        return ownerName;
    }

    public UUID owner() {
        return owner;
    }

    public int bank() {
        return bank;
    }

    public long wagers() {
        return wagers;
    }

    public long payouts() {
        return payouts;
    }

    public long profit() {
        return wagers - payouts;
    }

    public boolean isOpen() {
        // An unknown currency key resolves to air in the defaulted item registry, which keeps the
        // machine closed.
        return open && owner != null && currency() != Items.AIR;
    }

    public int minimumBet() {
        return minimumBet;
    }

    public int maximumBet() {
        return maximumBet;
    }

    public UUID activeRound() {
        return activeRound;
    }

    public int owed(Player player) {
        return claims.getOrDefault(player.getUUID(), 0);
    }

    public int reserved() {
        // Example: a running round reserving 40 plus claims of 25 and 35 gives 100 reserved, so a
        // bank of 500 has 400 available.
        return activeReserve + claims.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int available() {
        return bank - reserved();
    }

    public boolean betAllowed(int wager) {
        return Arrays.stream(CasinoWagers.AMOUNTS).anyMatch(amount -> amount == wager)
                && wager >= CasinoWagers.amount(minimumBet) && wager <= CasinoWagers.amount(maximumBet);
    }

    public boolean ready(int wager, int maximumPayout) {
        return status(wager, maximumPayout) == 0;
    }

    // 0 ready, 1 closed, 2 busy or cooling down, 3 bet not allowed, 4 bank too small, 5 capacity or claim limit reached
    public int status(int wager, int maximumPayout) {
        if (!isOpen()) return 1;
        if (activeRound != null || level == null || level.getGameTime() < cooldown) return 2;
        if (!betAllowed(wager)) return 3;
        // The incoming wager is added because begin puts it into the bank before any payout; with
        // 15 available, a wager of 10 can back a maximum payout of 25 but not 26.
        if (available() + wager < maximumPayout) return 4;
        return bank + wager <= CAPACITY && claims.size() < 256 ? 0 : 5;
    }

    public UUID begin(Player player, int wager, int maximumPayout, int cooldownTicks) {
        // The machine takes the wager only after every check passes, and if taking it fails,
        // nothing changes and no round id is returned.
        if (maximumPayout < wager || !usable(player) || !ready(wager, maximumPayout)) {
            player.displayClientMessage(Component.translatable("business.ore_casino.unavailable"), true);
            return null;
        }
        if (!CasinoWagers.take(player.getInventory(), currency(), wager)) return null;
        bank += wager;
        wagers += wager;
        activeRound = UUID.randomUUID();
        activePlayer = player.getUUID();
        activeWager = wager;
        activeReserve = maximumPayout;
        // The cooldown starts when the round begins, so a new round is blocked by both activeRound
        // and this time.
        cooldown = level.getGameTime() + cooldownTicks;
        changed();
        return activeRound;
    }

    public boolean doubleWager(Player player, UUID round) {
        if (!usable(player) || !ownsRound(player, round)) return false;
        int extra = activeWager;
        // The reserve becomes twice the doubled wager; available() excludes the current reserve,
        // so it is added back. Example: bank 100, wager 10, reserve 20 gives 80 available, and 80
        // + 20 + 10 is at least 40, so the bank becomes 110, the wager 20 and the reserve 40.
        int newReserve = extra * 4;
        if (bank + extra > CAPACITY || available() + activeReserve + extra < newReserve
                || !CasinoWagers.take(player.getInventory(), currency(), extra)) return false;
        bank += extra;
        wagers += extra;
        activeWager *= 2;
        activeReserve = newReserve;
        changed();
        return true;
    }

    private boolean ownsRound(Player player, UUID round) {
        return round != null && round.equals(activeRound) && player.getUUID().equals(activePlayer);
    }

    public boolean finish(UUID round, int payout) {
        // The payout must lie between 0 and the reserve, so a round can never owe more than the
        // bank held back for it.
        if (round == null || !round.equals(activeRound) || payout < 0 || payout > activeReserve) return false;
        // The payout becomes a claim; the bank keeps the coins until collect, and reserved() keeps
        // counting them.
        if (payout > 0) claims.merge(activePlayer, payout, Integer::sum);
        payouts += payout;
        List<RoundResult> rounds = history.computeIfAbsent(activePlayer, player -> new ArrayList<>());
        // Newest first; with more than HISTORY_SIZE entries the oldest is dropped.
        rounds.addFirst(new RoundResult(activeWager, payout));
        if (rounds.size() > HISTORY_SIZE) rounds.removeLast();
        activeRound = null;
        activePlayer = null;
        activeWager = 0;
        activeReserve = 0;
        // Clears the checkpoint so that a later recovery cannot replay this round's cards or ore
        // board.
        savedDeck = savedPlayer = savedDealer = new int[0];
        oreMines = oreBoard = oreRevealed = oreEdge = 0;
        changed();
        return true;
    }

    public List<RoundResult> history(UUID player) {
        return List.copyOf(history.getOrDefault(player, List.of()));
    }

    public int collect(Player player) {
        if (!usable(player) || currency() == Items.AIR) return 0;
        int owed = owed(player);
        // The player may receive less than owed, for example when the inventory is full. Example:
        // owed 30, given 20 leaves a claim of 10 and lowers the bank by 20.
        int given = CasinoWagers.giveToInventory(player, currency(), owed);
        if (given == 0) return 0;
        bank -= given;
        if (given == owed) claims.remove(player.getUUID()); else claims.put(player.getUUID(), owed - given);
        changed();
        return given;
    }

    public int deposit(Player player, int amount) {
        if (!usable(player) || !canManage(player) || owner == null || currency() == Items.AIR) return 0;
        // Trimmed to the amount asked for, the room left under CAPACITY and the currency the
        // player carries. Example: bank 999,990, asking 50 with 64 held deposits 10.
        int actual = Math.min(Math.min(amount, CAPACITY - bank), CasinoWagers.count(player.getInventory(), currency()));
        if (actual <= 0 || !CasinoWagers.take(player.getInventory(), currency(), actual)) return 0;
        bank += actual;
        changed();
        return actual;
    }

    public int withdraw(Player player, int amount) {
        if (!usable(player) || !canManage(player) || currency() == Items.AIR) return 0;
        // Limited to available(), so the running reserve and all claims stay covered by the bank.
        int actual = CasinoWagers.giveToInventory(player, currency(), Math.min(amount, available()));
        bank -= actual;
        if (actual > 0) changed();
        return actual;
    }

    public boolean toggle(Player player) {
        if (!usable(player) || !canManage(player) || owner == null) return false;
        open = !open;
        changed();
        return true;
    }

    public boolean changeCurrency(Player player, int direction) {
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false;
        int index = 0;
        // Finds the current currency's index in the CasinoWagers list, keeping the last match and
        // falling back to 0, then steps by direction.
        for (int i = 0; i < CasinoWagers.itemCount(); i++) if (CasinoWagers.item(i) == currency()) index = i;
        currency = BuiltInRegistries.ITEM.getKey(CasinoWagers.item(index + direction));
        // The totals are reset together with the currency, so wagers and payouts only count the
        // new currency.
        payouts = wagers = 0;
        changed();
        return true;
    }

    public boolean changeLimit(Player player, boolean minimum, int direction) {
        if (!usable(player) || !canManage(player) || open || activeRound != null) return false;
        // The minimum stays within 0 and the maximum, and the maximum within the minimum and the
        // last AMOUNTS index, so the minimum never exceeds the maximum.
        if (minimum) minimumBet = Math.max(0, Math.min(maximumBet, minimumBet + direction));
        else maximumBet = Math.max(minimumBet, Math.min(CasinoWagers.AMOUNTS.length - 1, maximumBet + direction));
        changed();
        return true;
    }

    public boolean transfer(Player actor, Player nextOwner) {
        if (!usable(actor) || !canManage(actor) || open || activeRound != null) return false;
        // The bank and claims stay with the machine and pass to the new owner.
        owner = nextOwner.getUUID();
        ownerName = nextOwner.getGameProfile().getName();
        changed();
        return true;
    }

    public boolean claimLegacy(Player player) {
        // assignPlacer cannot skip here, since owner is null and the usable check guarantees a
        // server level.
        if (!usable(player) || owner != null || !player.hasPermissions(2)) return false;
        assignPlacer(player);
        return true;
    }

    public boolean unclaim(Player player) {
        // An empty bank is required, so an unowned machine never holds coins that nobody can
        // withdraw.
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false;
        owner = null;
        ownerName = "Unclaimed";
        changed();
        return true;
    }

    public void checkpoint(UUID round, List<Integer> deck, int index, List<Integer> hand, List<Integer> dealer) {
        if (round == null || !round.equals(activeRound)) return;
        // Stored as int arrays so saveAdditional can write them straight into NBT; only setChanged
        // is called because none of this goes to the client.
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        savedDealer = dealer.stream().mapToInt(Integer::intValue).toArray();
        setChanged();
    }

    public void checkpointOre(UUID round, int mines, int board, int revealed, int edge) {
        if (round == null || !round.equals(activeRound)) return;
        oreMines = mines;
        oreBoard = board;
        oreRevealed = revealed;
        oreEdge = edge;
        setChanged();
    }

    public void recoverRound() {
        if (activeRound == null) return;
        // An ore hunt round is cashed out at the return of the safe tiles already revealed.
        if (oreMines > 0) {
            // The ore payout is capped at the reserve, so finish, which rejects anything above it,
            // still accepts it.
            finish(activeRound, Math.min(activeReserve, OreHuntRules.payout(activeWager, oreMines, Integer.bitCount(oreRevealed), oreEdge)));
            return;
        }
        // A blackjack snapshot needs two cards per hand and a full 52-card deck; without one, the
        // wager is returned as the payout.
        if (savedPlayer.length < 2 || savedDealer.length < 2 || savedDeck.length != 52) {
            finish(activeRound, activeWager);
            return;
        }
        List<Integer> dealer = new ArrayList<>();
        for (int card : savedDealer) dealer.add(card);
        // The dealer draws from the saved deck until reaching 17, the hand limit or the end of the
        // deck.
        while (BlackjackMachineMenu.handTotal(dealer) < 17 && dealer.size() < BlackjackMachineMenu.MAX_CARDS && deckIndex < savedDeck.length) {
            dealer.add(savedDeck[deckIndex++]);
        }
        int player = BlackjackMachineMenu.handTotal(Arrays.stream(savedPlayer).boxed().toList());
        int house = BlackjackMachineMenu.handTotal(dealer);
        // A player bust loses first, even if the dealer also busts. Otherwise a dealer bust or a
        // higher total pays double, a tie returns the wager and a lower total pays 0. Example:
        // player 20 against a dealer's 18 pays twice the wager.
        int payout = player > 21 ? 0 : house > 21 || player > house ? activeWager * 2
                : player == house ? activeWager : 0;
        finish(activeRound, payout);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CasinoMachineBlockEntity machine) {
        if (machine.activePlayer == null) return;
        Player player = level.getPlayerByUUID(machine.activePlayer);
        // The round is settled as soon as the player is gone, dead or out of range, or no longer
        // has this machine's menu open for this round.
        if (player == null || !player.isAlive() || !machine.usable(player)
                || !(player.containerMenu instanceof BlackjackMachineMenu menu && menu.machine() == machine
                && machine.activeRound.equals(menu.roundId())
                || player.containerMenu instanceof OreHuntMenu ore && ore.machine() == machine
                && machine.activeRound.equals(ore.roundId()))) {
            machine.recoverRound();
        }
    }

    private void changed() {
        setChanged();
        // Unlike setChanged alone, this also sends a block update so clients see the new owner and
        // lock flag.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("OwnerName", ownerName);
        tag.putString("Currency", currency.toString());
        tag.putBoolean("Open", open);
        tag.putInt("MinimumBet", minimumBet);
        tag.putInt("MaximumBet", maximumBet);
        tag.putInt("Bank", bank);
        tag.putLong("Wagers", wagers);
        tag.putLong("Payouts", payouts);
        tag.putLong("Cooldown", cooldown);
        ListTag storedClaims = new ListTag();
        claims.forEach((player, amount) -> {
            CompoundTag claim = new CompoundTag();
            claim.putUUID("Player", player);
            claim.putInt("Amount", amount);
            storedClaims.add(claim);
        });
        tag.put("Claims", storedClaims);
        // The round fields are written only while a round runs, so loading a tag without them
        // clears the round.
        if (activeRound != null) {
            tag.putUUID("Round", activeRound);
            tag.putUUID("Player", activePlayer);
            tag.putInt("Wager", activeWager);
            tag.putInt("Reserve", activeReserve);
            tag.putIntArray("Deck", savedDeck);
            tag.putInt("DeckIndex", deckIndex);
            tag.putIntArray("Hand", savedPlayer);
            tag.putIntArray("Dealer", savedDealer);
            tag.putIntArray("Ore", new int[]{oreMines, oreBoard, oreRevealed, oreEdge});
        }
        CompoundTag rounds = new CompoundTag();
        // Each player's history is written as a flat list of pairs keyed by the UUID string.
        // Example: (10, 20) then (5, 0) becomes [10, 20, 5, 0].
        history.forEach((player, list) -> rounds.putIntArray(player.toString(),
                list.stream().flatMapToInt(round -> java.util.stream.IntStream.of(round.wager(), round.payout())).toArray()));
        tag.put("History", rounds);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.contains("OwnerName") ? tag.getString("OwnerName") : "Unclaimed";
        clientLocked = tag.getBoolean("Locked");
        // Client update tags carry Public and only the owner, name and lock, so loading one stops
        // here and keeps the rest of the state.
        if (tag.getBoolean("Public")) return;
        var currentCurrency = ResourceLocation.tryParse(tag.getString("Currency"));
        if (currentCurrency != null) currency = currentCurrency;
        open = tag.getBoolean("Open");
        minimumBet = Math.max(0, Math.min(3, tag.getInt("MinimumBet")));
        maximumBet = Math.max(minimumBet, Math.min(3, tag.contains("MaximumBet") ? tag.getInt("MaximumBet") : 3));
        bank = Math.max(0, tag.getInt("Bank"));
        wagers = tag.getLong("Wagers");
        payouts = tag.getLong("Payouts");
        cooldown = tag.getLong("Cooldown");
        claims.clear();
        ListTag storedClaims = tag.getList("Claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < storedClaims.size(); i++) {
            CompoundTag claim = storedClaims.getCompound(i);
            // Non-positive amounts are dropped and repeated players are summed.
            if (claim.hasUUID("Player") && claim.getInt("Amount") > 0) claims.merge(claim.getUUID("Player"), claim.getInt("Amount"), Integer::sum);
        }
        activeRound = tag.hasUUID("Round") ? tag.getUUID("Round") : null;
        activePlayer = tag.hasUUID("Player") ? tag.getUUID("Player") : null;
        activeWager = tag.getInt("Wager");
        activeReserve = tag.getInt("Reserve");
        savedDeck = tag.getIntArray("Deck");
        deckIndex = tag.getInt("DeckIndex");
        savedPlayer = tag.getIntArray("Hand");
        savedDealer = tag.getIntArray("Dealer");
        int[] ore = tag.getIntArray("Ore");
        // A missing or malformed ore array becomes zeros, so oreMines is 0 and recovery treats the
        // round as blackjack.
        if (ore.length != 4) ore = new int[4];
        oreMines = ore[0]; oreBoard = ore[1]; oreRevealed = ore[2]; oreEdge = ore[3];
        history.clear();
        CompoundTag rounds = tag.getCompound("History");
        for (String player : rounds.getAllKeys()) {
            int[] values = rounds.getIntArray(player);
            List<RoundResult> list = new ArrayList<>();
            // Reads pairs until the values run out or HISTORY_SIZE is reached; an odd trailing
            // value is ignored.
            for (int i = 0; i + 1 < values.length && list.size() < HISTORY_SIZE; i += 2) list.add(new RoundResult(values[i], values[i + 1]));
            history.put(UUID.fromString(player), list);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Public", true);
        // Locked is set when the bank holds coins, a round runs or claims exist, so the client
        // refuses to break the machine in the same cases the server does.
        tag.putBoolean("Locked", bank > 0 || activeRound != null || !claims.isEmpty());
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("OwnerName", ownerName);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
