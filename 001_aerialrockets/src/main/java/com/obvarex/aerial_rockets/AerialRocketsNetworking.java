/*
 * Registers the mod's custom packets and handles them on both sides. Four client-to-server
 * requests (cycle target, select seeker, set fire mode, deploy countermeasure) act on whatever
 * vehicle the sending player is riding. Three server-to-client packets (lock state, lock warning,
 * combat feedback) pass their decoded values to client-side state holders. syncLock sends a lock
 * snapshot to the vehicle's controlling player. When the lock is past SEARCHING on another piloted
 * vehicle, it also warns that vehicle's pilot. Three weak maps keyed by vehicle store the tick of
 * the last send or cycle, so each stream is throttled per vehicle without holding removed vehicles
 * in memory.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AerialRocketsNetworking {
    /**
     * For each vehicle and profile, the vehicle's tickCount when the last lock packet was sent.
     * Weak keys let an entry disappear once its vehicle is no longer referenced.
     */
    private static final Map<VehicleEntity, EnumMap<MissileProfile, Integer>> LAST_LOCK_SYNC =
            new WeakHashMap<>();
    /**
     * For each vehicle, the tickCount of the last target-cycle request that was accepted.
     */
    private static final Map<VehicleEntity, Integer> LAST_TARGET_CYCLE = new WeakHashMap<>();
    /**
     * Keyed by the targeted vehicle, not the seeker. It holds the seeking vehicle's tickCount from
     * the last warning sent to that target's pilot, so warnings are limited per target.
     */
    private static final Map<VehicleEntity, Integer> LAST_WARNING_SYNC =
            new WeakHashMap<>();

    private AerialRocketsNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must agree on this version string for the payloads registered on this
        // registrar.
        PayloadRegistrar registrar = event.registrar("3.0");
        registrar.playToServer(
                CycleTargetPayload.TYPE, CycleTargetPayload.CODEC,
                AerialRocketsNetworking::handleCycleTarget
        );
        registrar.playToServer(
                SelectSeekerPayload.TYPE, SelectSeekerPayload.CODEC,
                AerialRocketsNetworking::handleSelectSeeker
        );
        registrar.playToServer(
                SetFireModePayload.TYPE, SetFireModePayload.CODEC,
                AerialRocketsNetworking::handleSetFireMode
        );
        registrar.playToServer(
                DeployCountermeasurePayload.TYPE, DeployCountermeasurePayload.CODEC,
                AerialRocketsNetworking::handleCountermeasure
        );
        registrar.playToClient(
                LockStatePayload.TYPE, LockStatePayload.CODEC,
                AerialRocketsNetworking::handleLockState
        );
        registrar.playToClient(
                TargetLockWarningPayload.TYPE, TargetLockWarningPayload.CODEC,
                AerialRocketsNetworking::handleTargetLockWarning
        );
        registrar.playToClient(
                CombatFeedbackPayload.TYPE, CombatFeedbackPayload.CODEC,
                AerialRocketsNetworking::handleCombatFeedback
        );
        // The coordinate-missile packets share this registrar and therefore the same version
        // string.
        CoordinateNetworking.register(registrar);
    }

    /**
     * The player must ride this vehicle as its controlling passenger, the same test the client
     * screens make.
     */
    public static boolean canControl(ServerPlayer player, InventoryVehicleEntity vehicle) {
        // Both directions are checked. Riding the vehicle is not enough when another passenger is
        // the one steering.
        return player.getVehicle() == vehicle && vehicle.getControllingPassenger() == player;
    }

    private static void handleSelectSeeker(SelectSeekerPayload payload, IPayloadContext context) {
        // The vehicle comes from the sender's own mount, never from an id in the packet. Players
        // on foot, or on vehicles that are not InventoryVehicleEntity, are ignored without a
        // reply.
        Entity vehicle = context.player().getVehicle();
        if (vehicle instanceof InventoryVehicleEntity inventoryVehicle) {
            WeaponSelection.set(
                    inventoryVehicle, MissileProfile.byOrdinal(payload.profile())
            );
        }
    }

    private static void handleSetFireMode(SetFireModePayload payload, IPayloadContext context) {
        Entity vehicle = context.player().getVehicle();
        if (vehicle instanceof InventoryVehicleEntity inventoryVehicle) {
            FireModeSelection.set(
                    inventoryVehicle, FireModeSelection.FireMode.byOrdinal(payload.mode())
            );
        }
    }

    /**
     * Drops the request for unguided profiles, for vehicles missing that profile's pod, and for
     * repeats within 2 ticks. Otherwise it asks HomingTargeting for the neighbour of the currently
     * selected target and stores the result as the new selection.
     */
    private static void handleCycleTarget(CycleTargetPayload payload, IPayloadContext context) {
        Entity vehicle = context.player().getVehicle();
        if (!(vehicle instanceof InventoryVehicleEntity inventoryVehicle)) return;
        MissileProfile profile = MissileProfile.byOrdinal(payload.profile());
        // canCycleTarget is evaluated last, and || short-circuits. A request rejected for profile
        // or loadout therefore does not record a tick or use up the cooldown.
        if (!profile.guided()
                || !AircraftLoadout.contains(inventoryVehicle, AircraftLoadout.podItem(profile))
                || !canCycleTarget(inventoryVehicle)) {
            return;
        }
        Entity current = HomingLockManager.selectedTarget(inventoryVehicle, profile);
        Entity next = HomingTargeting.cycleTarget(
                inventoryVehicle, profile, current, payload.direction() < 0 ? -1 : 1
        );
        HomingLockManager.selectTarget(inventoryVehicle, next);
    }

    private static void handleCountermeasure(DeployCountermeasurePayload payload, IPayloadContext context) {
        Entity vehicle = context.player().getVehicle();
        if (!(vehicle instanceof InventoryVehicleEntity inventoryVehicle)) return;
        CountermeasureEntity.CountermeasureKind kind;
        // A kind of -1 means automatic. The countermeasure recommended for the highest-priority
        // incoming threat is used. With no threat, or no recommendation, the player gets an
        // action-bar message (the true flag) and nothing is deployed.
        if (payload.kind() == -1) {
            IncomingMissileTracker.Threat threat = IncomingMissileTracker.findPriority(inventoryVehicle);
            kind = threat == null ? null : threat.recommendedCountermeasure();
            if (kind == null) {
                context.player().displayClientMessage(
                        Component.translatable("message.aerial_rockets.no_active_threat"), true
                );
                return;
            }
        } else if (payload.kind() == 0 || payload.kind() == 1) {
            kind = CountermeasureEntity.CountermeasureKind.byOrdinal(payload.kind());
        } else {
            return;
        }
        CountermeasureSystem.deploy(inventoryVehicle, context.player(), kind);
    }

    private static void handleLockState(LockStatePayload payload, IPayloadContext context) {
        // Both ids are resolved in the receiving client's level. A negative target id means "no
        // target". An id that is not loaded also ends up as a null target.
        Entity vehicle = context.player().level().getEntity(payload.vehicleId());
        Entity target = payload.targetEntityId() < 0
                ? null
                : context.player().level().getEntity(payload.targetEntityId());
        // If the vehicle id does not resolve to a VehicleEntity, the whole snapshot is dropped.
        if (vehicle instanceof VehicleEntity vehicleEntity) {
            HomingLockManager.LockPhase[] phases = HomingLockManager.LockPhase.values();
            // A phase ordinal outside the LockPhase range falls back to SEARCHING instead of
            // throwing on the array index.
            HomingLockManager.LockPhase phase = payload.phase() >= 0 && payload.phase() < phases.length
                    ? phases[payload.phase()]
                    : HomingLockManager.LockPhase.SEARCHING;
            HomingLockManager.acceptServerSnapshot(
                    vehicleEntity, MissileProfile.byOrdinal(payload.profile()), target,
                    payload.quality(), payload.signal(), payload.progress(), phase
            );
        }
    }

    private static void handleTargetLockWarning(TargetLockWarningPayload payload, IPayloadContext context) {
        // The same bounds check as for lock state. The vehicle ids are passed on unresolved, for
        // TargetLockWarning to interpret.
        HomingLockManager.LockPhase[] phases = HomingLockManager.LockPhase.values();
        HomingLockManager.LockPhase phase = payload.phase() >= 0 && payload.phase() < phases.length
                ? phases[payload.phase()]
                : HomingLockManager.LockPhase.SEARCHING;
        TargetLockWarning.accept(
                payload.targetVehicleId(), payload.sourceVehicleId(),
                MissileProfile.byOrdinal(payload.profile()), phase, payload.signal()
        );
    }

    private static void handleCombatFeedback(CombatFeedbackPayload payload, IPayloadContext context) {
        // CombatFeedback.accept maps the code to a banner, and codes it does not know are shown as
        // a lost missile.
        CombatFeedback.accept(payload.code());
    }

    /**
     * Runs only on the server and only for a vehicle piloted by a ServerPlayer. It sends at most
     * one packet every 2 ticks per vehicle and profile. It is synchronized on the class, sharing
     * that monitor with the other synchronized statics here.
     */
    public static synchronized void syncLock(
            VehicleEntity vehicle, MissileProfile profile, HomingLockManager.LockSnapshot lock
    ) {
        // Client-side calls and unpiloted vehicles return before any tick is recorded, so they
        // never delay a later send.
        if (vehicle.level().isClientSide()) return;
        if (!(vehicle.getControllingPassenger() instanceof ServerPlayer player)) return;

        EnumMap<MissileProfile, Integer> profileTicks = LAST_LOCK_SYNC.computeIfAbsent(
                vehicle, ignored -> new EnumMap<>(MissileProfile.class)
        );
        // Integer.MIN_VALUE / 2 stands for "never sent". Halving keeps the subtraction below from
        // overflowing. With tickCount 0, 0 - (-1073741824) = 1073741824 passes, whereas 0 -
        // MIN_VALUE wraps negative and would block the first send.
        int previous = profileTicks.getOrDefault(profile, Integer.MIN_VALUE / 2);
        // Example: after a send at tick 100, tick 101 is skipped and tick 102 sends again.
        if (vehicle.tickCount - previous < 2) return;
        profileTicks.put(profile, vehicle.tickCount);

        PacketDistributor.sendToPlayer(player, new LockStatePayload(
                vehicle.getId(), profile.serializedId(),
                lock.target() == null ? -1 : lock.target().getId(),
                lock.quality(), lock.signal(), lock.progress(), lock.phase().ordinal()
        ));
        // The warning is attempted only after a lock packet has actually gone out, so the 2-tick
        // limit applies to it as well.
        syncTargetWarning(vehicle, profile, lock);
    }

    private static synchronized void syncTargetWarning(
            VehicleEntity source,
            MissileProfile profile,
            HomingLockManager.LockSnapshot lock
    ) {
        // A warning needs a lock on a vehicle in any phase other than SEARCHING, and that vehicle
        // must have a ServerPlayer as its controlling passenger.
        if (!(lock.target() instanceof VehicleEntity targetVehicle)
                || lock.phase() == HomingLockManager.LockPhase.SEARCHING) {
            return;
        }
        if (!(targetVehicle.getControllingPassenger() instanceof ServerPlayer targetPlayer)) return;
        int previous = LAST_WARNING_SYNC.getOrDefault(targetVehicle, Integer.MIN_VALUE / 2);
        // Warnings to one target are spaced at least 4 of the source's ticks apart, measured
        // against whichever source last warned it. The same half-MIN_VALUE sentinel keeps the
        // first warning from being blocked.
        if (source.tickCount - previous < 4) return;
        LAST_WARNING_SYNC.put(targetVehicle, source.tickCount);
        PacketDistributor.sendToPlayer(targetPlayer, new TargetLockWarningPayload(
                targetVehicle.getId(), source.getId(), profile.serializedId(),
                lock.phase().ordinal(), lock.signal()
        ));
    }

    /**
     * Goes to this one player only. The code should be one of the CombatFeedback constants.
     */
    public static void sendCombatFeedback(ServerPlayer player, int code) {
        PacketDistributor.sendToPlayer(player, new CombatFeedbackPayload(code));
    }

    /**
     * Returns true and records the tick only when at least 2 ticks have passed since the last
     * accepted cycle for this vehicle. A refused call leaves the stored tick unchanged.
     */
    private static synchronized boolean canCycleTarget(VehicleEntity vehicle) {
        int previous = LAST_TARGET_CYCLE.getOrDefault(vehicle, Integer.MIN_VALUE / 2);
        if (vehicle.tickCount - previous < 2) return false;
        LAST_TARGET_CYCLE.put(vehicle, vehicle.tickCount);
        return true;
    }

    public record CycleTargetPayload(int profile, int direction) implements CustomPacketPayload {
        public static final Type<CycleTargetPayload> TYPE = new Type<>(AerialRocketsAddon.id("cycle_target"));
        /**
         * VAR_INT.cast() adapts the plain-ByteBuf int codec to RegistryFriendlyByteBuf. Fields are
         * written as profile, then direction, and read back through the canonical constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CycleTargetPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT.cast(), CycleTargetPayload::profile,
                        ByteBufCodecs.VAR_INT.cast(), CycleTargetPayload::direction,
                        CycleTargetPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * kind follows the handler's convention: -1 for automatic, 0 for flare and 1 for chaff.
     */
    public record DeployCountermeasurePayload(int kind) implements CustomPacketPayload {
        public static final Type<DeployCountermeasurePayload> TYPE =
                new Type<>(AerialRocketsAddon.id("deploy_countermeasure"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DeployCountermeasurePayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT.cast(), DeployCountermeasurePayload::kind,
                        DeployCountermeasurePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SelectSeekerPayload(int profile) implements CustomPacketPayload {
        public static final Type<SelectSeekerPayload> TYPE = new Type<>(AerialRocketsAddon.id("select_seeker"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SelectSeekerPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT.cast(), SelectSeekerPayload::profile, SelectSeekerPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SetFireModePayload(int mode) implements CustomPacketPayload {
        public static final Type<SetFireModePayload> TYPE = new Type<>(AerialRocketsAddon.id("set_fire_mode"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetFireModePayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT.cast(), SetFireModePayload::mode, SetFireModePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * targetEntityId is -1 for no target, and phase is a LockPhase ordinal.
     */
    public record LockStatePayload(
            int vehicleId,
            int profile,
            int targetEntityId,
            float quality,
            float signal,
            float progress,
            int phase
    ) implements CustomPacketPayload {
        public static final Type<LockStatePayload> TYPE = new Type<>(AerialRocketsAddon.id("lock_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, LockStatePayload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public LockStatePayload decode(RegistryFriendlyByteBuf buffer) {
                        // Java evaluates constructor arguments left to right, so reads happen in
                        // exactly the order encode writes: three varints, three floats, then the
                        // phase varint. Reordering either side corrupts every field after the
                        // change.
                        return new LockStatePayload(
                                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readVarInt()
                        );
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buffer, LockStatePayload payload) {
                        buffer.writeVarInt(payload.vehicleId());
                        buffer.writeVarInt(payload.profile());
                        buffer.writeVarInt(payload.targetEntityId());
                        buffer.writeFloat(payload.quality());
                        buffer.writeFloat(payload.signal());
                        buffer.writeFloat(payload.progress());
                        buffer.writeVarInt(payload.phase());
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Warns the pilot of a vehicle that another vehicle's seeker is tracking it. */
    public record TargetLockWarningPayload(
            int targetVehicleId, int sourceVehicleId, int profile, int phase, float signal
    ) implements CustomPacketPayload {
        public static final Type<TargetLockWarningPayload> TYPE =
                new Type<>(AerialRocketsAddon.id("target_lock_warning"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TargetLockWarningPayload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public TargetLockWarningPayload decode(RegistryFriendlyByteBuf buffer) {
                        // Reads must mirror encode below: four varints, then the signal float.
                        return new TargetLockWarningPayload(
                                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                                buffer.readVarInt(), buffer.readFloat()
                        );
                    }

                    @Override
                    public void encode(
                            RegistryFriendlyByteBuf buffer, TargetLockWarningPayload payload
                    ) {
                        buffer.writeVarInt(payload.targetVehicleId());
                        buffer.writeVarInt(payload.sourceVehicleId());
                        buffer.writeVarInt(payload.profile());
                        buffer.writeVarInt(payload.phase());
                        buffer.writeFloat(payload.signal());
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Combat outcome feedback sent from the server to a single player. */
    public record CombatFeedbackPayload(int code) implements CustomPacketPayload {
        public static final Type<CombatFeedbackPayload> TYPE =
                new Type<>(AerialRocketsAddon.id("combat_feedback"));
        /**
         * A single varint holding one of the CombatFeedback codes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CombatFeedbackPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT.cast(), CombatFeedbackPayload::code,
                        CombatFeedbackPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
