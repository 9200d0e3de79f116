// Stand-in for Immersive Aircraft's TrailDescriptor (host mod); written from this project's callers.
package immersive_aircraft.entity.misc;

/** A trail emitter in the vehicle's own space: position, roll of the ribbon, half width, segments kept, shade. */
public record TrailDescriptor(float x, float y, float z, float rotate, float size, int length, float gray) {
}
