// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.item.upgrade;

/** One stat of a vehicle, read through VehicleEntity.getProperties().get(stat); each has a default value. */
public final class VehicleStat {
    /** The largest visual roll, in degrees. */
    public static final VehicleStat ROLL_FACTOR = new VehicleStat("roll_factor", 15.0F);

    private final String name;
    private final float defaultValue;

    public VehicleStat(String name, float defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public float getDefaultValue() {
        return defaultValue;
    }
}
