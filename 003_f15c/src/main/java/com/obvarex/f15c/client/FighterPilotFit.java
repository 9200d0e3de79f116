/*
 * Fits rider models and eye height into fighter cockpits on the client. eyeCorrection gives the
 * vertical offset that moves a rider's eye to a per-type target height, and seatLift gives the
 * model lift for the first seat row. apply rotates the pose into the aircraft's frame, lifts and
 * shrinks the body, then rotates back. Each of the three returns zero or does nothing unless the
 * vehicle is an AirplaneEntity that FighterFleet contains. They share helpers for seat index, seat
 * height from the passenger layout, eye target and body scale.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.FighterSeatCoordinates;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.TyphoonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.misc.PositionDescriptor;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public final class FighterPilotFit {

    public static boolean isFighter(Entity entity) {
        return FighterFleet.contains(entity);
    }

    /**
     * Target eye heights are compared against seat y values from the passenger layout. Only
     * F14Entity distinguishes seats, and unlisted types get 2.3.
     */
    private static double eyeTarget(Entity vehicle, int seat) {
        if (vehicle instanceof F15CEntity) return 2.650d;
        if (vehicle instanceof FA18EEntity) return 2.535d;
        if (vehicle instanceof F14Entity) return seat == 1 ? 2.9744d : 2.900d;
        if (vehicle instanceof F35Entity) return 2.710d;
        if (vehicle instanceof TyphoonEntity) return 2.780d;
        if (vehicle instanceof Su35Entity) return 3.140d;
        if (vehicle instanceof GripenEntity) return 2.275d;
        if (vehicle instanceof Mig29Entity) return 2.450d;
        return 2.300d;
    }

    private static int seatIndex(Entity pilot, AirplaneEntity aircraft) {
        // A negative lookup result is clamped to seat 0.
        return Math.max(0, FighterSeatCoordinates.seatIndex(aircraft, pilot, aircraft.getPassengers().indexOf(pilot)));
    }

    /**
     * Uniform body scale per type, applied in apply and reused for the leg height in visualLift;
     * unlisted types keep full size.
     */
    private static float bodyFit(Entity aircraft) {
        if (aircraft instanceof F15CEntity) return 0.750f;
        if (aircraft instanceof F16Entity) return 0.630f;
        if (aircraft instanceof GripenEntity) return 0.590f;
        if (aircraft instanceof Mig29Entity) return 0.570f;
        if (aircraft instanceof FA18EEntity) return 0.900f;
        if (aircraft instanceof F14Entity) return 0.650f;
        if (aircraft instanceof F35Entity) return 0.670f;
        if (aircraft instanceof TyphoonEntity) return 0.720f;
        if (aircraft instanceof Su35Entity) return 0.680f;
        return 1.000f;
    }

    /**
     * For example, F15CEntity with seatY 1.0 gives eyeShift 2.65 - 1.0 + 0.6 = 2.25 and legs 1.62
     * * 0.66 * 0.75 = 0.8019, so the lift is 2.25 - 0.8019 - 0.0188 = 1.4293.
     */
    private static double visualLift(Entity aircraft, double seatY, int seat) {
        double eyeShift = eyeTarget(aircraft, seat) - seatY + 0.600d;
        double scaledLegHeight = 1.62d * (0.660d * bodyFit(aircraft));
        return eyeShift - scaledLegHeight - 0.0188d;
    }

    /**
     * Falls back from the pilot's own seat, to the first seat of the first row, to the eye target
     * itself; in the last case the first two terms of eyeCorrection cancel.
     */
    private static double seatHeight(Entity pilot, AirplaneEntity aircraft) {
        List<List<PositionDescriptor>> layout = aircraft.getVehicleData().getPassengerPositions();
        FighterSeatCoordinates.Position seat = FighterSeatCoordinates.position(aircraft, pilot, layout,
                aircraft.getPassengers().size() - 1, aircraft.getPassengers().indexOf(pilot));
        if (seat != null) return seat.y();
        FighterSeatCoordinates.Position first = FighterSeatCoordinates.fromRows(layout, 0, 0);
        return first == null ? eyeTarget(aircraft, seatIndex(pilot, aircraft)) : first.y();
    }

    public static double seatLift(Entity aircraft) {
        if (!(aircraft instanceof AirplaneEntity airplane) || !isFighter(aircraft)) return 0d;
        FighterSeatCoordinates.Position first = FighterSeatCoordinates.fromRows(
                airplane.getVehicleData().getPassengerPositions(), 0, 0);
        return first == null ? 0d : visualLift(aircraft, first.y(), 0);
    }

    public static double eyeCorrection(Entity pilot) {
        if (!(pilot.getVehicle() instanceof AirplaneEntity aircraft) || !isFighter(aircraft)) return 0d;
        int seat = seatIndex(pilot, aircraft);
        // Target eye height minus seat height, plus the rider's attachment y, minus the rider's
        // own eye height.
        return eyeTarget(aircraft, seat) - seatHeight(pilot, aircraft)
                + pilot.getVehicleAttachmentPoint(aircraft).y - pilot.getEyeHeight();
    }

    public static void apply(Entity pilot, PoseStack pose, float tick) {
        if (!(pilot instanceof LivingEntity living) || !(pilot.getVehicle() instanceof AirplaneEntity aircraft)
                || !isFighter(aircraft)) return;

        // The pose is rotated into the aircraft's yaw, pitch and roll so the lift and scale follow
        // the aircraft's axes.
        float bodyYaw = Mth.rotLerp(tick, living.yBodyRotO, living.yBodyRot);
        Quaternionf orientation = new Quaternionf()
                .rotationY((180f - bodyYaw) * ((float) Math.PI / 180f))
                .rotateX(-aircraft.getViewXRot(tick) * ((float) Math.PI / 180f))
                .rotateZ(-aircraft.getRoll(tick) * ((float) Math.PI / 180f));
        pose.mulPose(orientation);

        int seat = seatIndex(pilot, aircraft);
        double lift = visualLift(aircraft, seatHeight(pilot, aircraft), seat);
        pose.translate(0d, lift, 0d);

        float body = bodyFit(aircraft);
        // The y factor 0.66 matches the leg scaling used in visualLift, so the lift and the
        // shrunken legs agree.
        pose.scale(0.600f * body, 0.660f * body, 0.650f * body);

        // Undoing the rotation restores the incoming orientation while keeping the lift and scale.
        pose.mulPose(new Quaternionf(orientation).conjugate());
    }

    private FighterPilotFit() {
    }
}
