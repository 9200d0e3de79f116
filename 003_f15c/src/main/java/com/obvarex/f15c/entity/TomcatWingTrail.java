/*
 * Builds trails for an F14Entity in which up to two wingtip emitters follow the swing wing, while
 * the other emitters stay plain trails. On each add, the sweep amount is taken from horizontal
 * speed and gear deployment. A zero sweep keeps the original points. A positive sweep shifts them
 * by the offset between the swept wing point and the descriptor's origin, turned into world space
 * by the vehicle transform.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.misc.Trail;
import immersive_aircraft.entity.misc.TrailDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class TomcatWingTrail extends Trail {
    private final F14Entity owner;
    private final TrailDescriptor descriptor;
    private final int side;

    private TomcatWingTrail(F14Entity owner, TrailDescriptor descriptor) {
        super(descriptor.length(), descriptor.gray());
        this.owner = owner;
        this.descriptor = descriptor;
        // A negative x selects side -1 and any other x selects +1; x equal to 0 is never wrapped,
        // because create excludes it.
        this.side = descriptor.x() < 0F ? -1 : 1;
    }

    static List<Trail> create(F14Entity owner, List<TrailDescriptor> descriptors) {
        List<Trail> result = new ArrayList<>(descriptors.size());
        int wingtips = 0;
        for (int i = 0; i < descriptors.size(); i++) {
            TrailDescriptor descriptor = descriptors.get(i);
            // The first two off-centre emitters are the wingtips; all other
            // emitters remain untouched by wing geometry.
            boolean wingtip = wingtips < 2 && descriptor.x() != 0F;
            if (wingtip) {
                wingtips++;
            }
            result.add(wingtip
                    ? new TomcatWingTrail(owner, descriptor)
                    : new Trail(descriptor.length(), descriptor.gray()));
        }
        return result;
    }

    @Override
    public void add(Vector4f first, Vector4f last, float width) {
        float sweep = TomcatWingSweep.amount(
                owner.getDeltaMovement().horizontalDistance(),
                owner.getLandingGearDeployment(1F));
        if (sweep <= 0F) {
            super.add(first, last, width);
            return;
        }
        Matrix4f transform = owner.getVehicleTransform();
        // An unrotated descriptor corrects its two points separately, at x minus and plus its
        // size; a rotated one moves both points by the single offset taken at x.
        if (descriptor.rotate() == 0F) {
            Vector4f front = correct(
                    first, descriptor.x() - descriptor.size(), transform, sweep);
            Vector4f rear = correct(
                    last, descriptor.x() + descriptor.size(), transform, sweep);
            super.add(front, rear, width);
            return;
        }
        Vector4f displacement = displacement(descriptor.x(), transform, sweep);
        super.add(new Vector4f(first).add(displacement),
                new Vector4f(last).add(displacement), width);
    }

    private Vector4f displacement(double sourceX, Matrix4f transform, float sweep) {
        double[] swept = TomcatWingSweep.point(sourceX, descriptor.y(),
                descriptor.z(), side, sweep);
        // A w of 0 makes the matrix apply rotation and scale but not translation, so the result is
        // a pure world-space offset.
        return transform.transform(new Vector4f(
                (float) (swept[0] - sourceX),
                (float) (swept[1] - descriptor.y()),
                (float) (swept[2] - descriptor.z()), 0F));
    }

    private Vector4f correct(Vector4f original, double sourceX,
                             Matrix4f transform, float sweep) {
        return new Vector4f(original).add(
                displacement(sourceX, transform, sweep));
    }
}
