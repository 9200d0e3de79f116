// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.misc;

import org.joml.Matrix4f;

/** Where a weapon sits on its vehicle: a transform relative to the vehicle, and whether it blocks the pilot's use. */
public record WeaponMount(Matrix4f transform, boolean blocking, Type type) {
    public static final WeaponMount EMPTY = new WeaponMount(new Matrix4f(), false, Type.FRONT);

    public enum Type {
        ROTATING, FRONT, DROP
    }
}
