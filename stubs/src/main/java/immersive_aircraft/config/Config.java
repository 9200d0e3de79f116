// Stand-in for Immersive Aircraft's Config (host mod); written from this project's callers.
package immersive_aircraft.config;

/** The host mod's settings, held in memory. */
public class Config {
    private static final Config INSTANCE = new Config();

    /** Whether vehicles piloted in creative mode burn fuel. */
    public boolean burnFuelInCreative = false;

    public static Config getInstance() {
        return INSTANCE;
    }
}
