// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.network.s2c;

import org.joml.Vector3f;
import org.joml.Vector4f;

/** Tells clients a weapon fired here, moving this way, for their muzzle effects. */
public record FireResponse(Vector4f position, Vector3f direction) {
}
