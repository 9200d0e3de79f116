// Stand-in for Immersive Aircraft's PositionDescriptor (host mod); written from this project's callers.
package immersive_aircraft.entity.misc;

/** A point in the vehicle's own space, e.g. a seat. */
public record PositionDescriptor(float x, float y, float z) {
}
