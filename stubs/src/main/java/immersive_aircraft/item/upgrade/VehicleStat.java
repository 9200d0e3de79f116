// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.item.upgrade;

/** One stat of a vehicle, read through VehicleEntity.getProperties().get(stat); each has a default value. */
public final class VehicleStat {
    /** The largest visual roll, in degrees. */
    public static final VehicleStat ROLL_FACTOR = new VehicleStat("roll_factor", 15.0F);
    // The flight model's stats (per tick, blocks and degrees).
    /** Thrust at full engine power in flight. */
    public static final VehicleStat ENGINE_SPEED = new VehicleStat("engine_speed", 0.03F);
    /** Thrust on the ground below full throttle (taxiing). */
    public static final VehicleStat PUSH_SPEED = new VehicleStat("push_speed", 0.02F);
    /** How strongly the flight path follows the nose, per unit of speed. */
    public static final VehicleStat LIFT = new VehicleStat("lift", 0.15F);
    public static final VehicleStat MASS = new VehicleStat("mass", 1.0F);
    public static final VehicleStat ACCELERATION = new VehicleStat("acceleration", 1.0F);
    /** The share of motion lost each tick to the air. */
    public static final VehicleStat FRICTION = new VehicleStat("friction", 0.01F);
    /** The share of horizontal motion kept each tick. */
    public static final VehicleStat HORIZONTAL_DECAY = new VehicleStat("horizontal_decay", 0.97F);
    /** The share of vertical motion kept each tick. */
    public static final VehicleStat VERTICAL_DECAY = new VehicleStat("vertical_decay", 0.98F);
    /** The extra share of horizontal motion lost each tick while rolling on the ground. */
    public static final VehicleStat GROUND_FRICTION = new VehicleStat("ground_friction", 0.02F);
    /** Brake strength; the brakes keep 1 - 0.05 x this of the ground speed each tick. */
    public static final VehicleStat BRAKE_FACTOR = new VehicleStat("brake_factor", 1.0F);
    public static final VehicleStat YAW_SPEED = new VehicleStat("yaw_speed", 3.0F);
    public static final VehicleStat PITCH_SPEED = new VehicleStat("pitch_speed", 2.0F);

    /** Fuel burned per tick at full throttle. */
    public static final VehicleStat FUEL = new VehicleStat("fuel", 1.0F);

    private final String name;
    private final float defaultValue;

    public VehicleStat(String name, float defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The stat of this name among the constants here. */
    public static VehicleStat byName(String name) {
        for (java.lang.reflect.Field field : VehicleStat.class.getFields()) {
            try {
                if (field.get(null) instanceof VehicleStat stat && stat.name.equals(name)) {
                    return stat;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unknown vehicle stat " + name);
    }

    public float getDefaultValue() {
        return defaultValue;
    }
}
