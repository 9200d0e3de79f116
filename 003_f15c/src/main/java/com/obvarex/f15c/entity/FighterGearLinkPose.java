package com.obvarex.f15c.entity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pose of a gear link bone (a brace between the airframe and a swinging gear leg), as a
 * translation and turn about the bone's pivot, plus an optional stretch along the link.
 * All points are in model space; the leg swings by an angle about the gear's pivot and axis.
 */
public record FighterGearLinkPose(Vector3f offset, Quaternionf turn, float axialScale, Quaternionf axialBasis) {
    private static final float EPSILON = 1.0e-6F;

    /**
     * A single link from the body joint to the leg joint (plus fit). The anchor ("body" or "leg")
     * names the end the link hinges at; fraction moves the hinge point along the link from that
     * end. With axial set, the link stretches so it keeps reaching the moved joint.
     */
    public static FighterGearLinkPose resolve(Vector3f body, Vector3f leg, Vector3f fit, Vector3f gearPivot,
            Vector3f gearAxis, float radians, Vector3f pivot, String anchor, float fraction, boolean axial) {
        Vector3f movedLeg = swing(leg, fit, gearPivot, gearAxis, radians);
        Vector3f rest = new Vector3f(leg).sub(body);
        Vector3f moved = new Vector3f(movedLeg).sub(body);
        Quaternionf turn = between(rest, moved);
        boolean fromLeg = "leg".equals(anchor);
        Vector3f hinge = fromLeg ? new Vector3f(leg).lerp(body, fraction) : new Vector3f(body).lerp(leg, fraction);
        Vector3f movedHinge = fromLeg ? new Vector3f(movedLeg).lerp(body, fraction)
                : new Vector3f(body).lerp(movedLeg, fraction);
        float scale = 1.0F;
        Quaternionf basis = new Quaternionf();
        if (axial && rest.length() > EPSILON) {
            scale = moved.length() / rest.length();
            basis = between(new Vector3f(0.0F, 1.0F, 0.0F), rest);
        }
        // The hinge, stretched along the rest direction and turned, must land on its moved place.
        Vector3f local = new Vector3f(hinge).sub(pivot);
        if (scale != 1.0F) {
            Vector3f direction = new Vector3f(rest).normalize();
            local.fma((scale - 1.0F) * local.dot(direction), direction);
        }
        Vector3f offset = new Vector3f(movedHinge).sub(pivot).sub(turn.transform(local));
        return new FighterGearLinkPose(offset, turn, scale, basis);
    }

    /**
     * One bar ("upper": body joint to elbow, otherwise elbow to leg joint) of a two-bar brace.
     * The elbow is solved from the bar lengths (0 = authored length) so both bars keep reaching
     * the moved leg joint, bending to the authored side, turned about the chain by swivel.
     */
    public static FighterGearLinkPose resolveChain(Vector3f body, Vector3f elbow, Vector3f leg, Vector3f fit,
            Vector3f gearPivot, Vector3f gearAxis, float radians, Vector3f pivot, String role, float upper,
            float lower, float swivel) {
        Vector3f movedLeg = swing(leg, fit, gearPivot, gearAxis, radians);
        float a = upper > 0.0F ? upper : elbow.distance(body);
        float b = lower > 0.0F ? lower : leg.distance(elbow);
        Vector3f toLeg = new Vector3f(movedLeg).sub(body);
        float distance = toLeg.length();
        if (distance < EPSILON || a < EPSILON || b < EPSILON) {
            return new FighterGearLinkPose(new Vector3f(), new Quaternionf(), 1.0F, new Quaternionf());
        }
        Vector3f along = toLeg.div(distance);
        float reach = Math.max(Math.abs(a - b) + EPSILON, Math.min(a + b, distance));
        float x = (a * a - b * b + reach * reach) / (2.0F * reach);
        float h = (float) Math.sqrt(Math.max(0.0F, a * a - x * x));
        Vector3f restAlong = new Vector3f(leg).sub(body);
        if (restAlong.length() > EPSILON) {
            restAlong.normalize();
        }
        Vector3f bend = new Vector3f(elbow).sub(body);
        bend.fma(-bend.dot(restAlong), restAlong);
        bend.fma(-bend.dot(along), along);
        if (bend.length() < EPSILON) {
            bend = new Vector3f(along).cross(Math.abs(along.y) < 0.9F ? 0.0F : 1.0F, Math.abs(along.y) < 0.9F ? 1.0F : 0.0F, 0.0F);
        }
        bend.normalize();
        new Quaternionf().rotationAxis(swivel, along.x, along.y, along.z).transform(bend);
        Vector3f movedElbow = new Vector3f(body).fma(x, along).fma(h, bend);

        boolean upperBar = "upper".equals(role);
        Vector3f from = upperBar ? body : elbow;
        Vector3f movedFrom = upperBar ? body : movedElbow;
        Vector3f rest = new Vector3f(upperBar ? elbow : leg).sub(from);
        Vector3f moved = new Vector3f(upperBar ? movedElbow : movedLeg).sub(movedFrom);
        Quaternionf turn = between(rest, moved);
        Vector3f offset = new Vector3f(movedFrom).sub(pivot)
                .sub(turn.transform(new Vector3f(from).sub(pivot)));
        return new FighterGearLinkPose(offset, turn, 1.0F, new Quaternionf());
    }

    /** The leg joint plus fit, swung about the gear pivot and axis. */
    private static Vector3f swing(Vector3f leg, Vector3f fit, Vector3f gearPivot, Vector3f gearAxis, float radians) {
        Vector3f point = new Vector3f(leg).add(fit).sub(gearPivot);
        if (gearAxis.length() > EPSILON && Float.isFinite(radians)) {
            new Quaternionf().rotationAxis(radians, new Vector3f(gearAxis).normalize()).transform(point);
        }
        return point.add(gearPivot);
    }

    private static Quaternionf between(Vector3f from, Vector3f to) {
        if (from.length() < EPSILON || to.length() < EPSILON) {
            return new Quaternionf();
        }
        return new Quaternionf().rotationTo(new Vector3f(from).normalize(), new Vector3f(to).normalize());
    }
}
