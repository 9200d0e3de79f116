// Stand-in for Immersive Aircraft's BBObject (host mod); written from this project's callers.
package immersive_aircraft.resources.bbmodel;

/** A named part of a Blockbench model: a bone (group) or a cube. */
public abstract class BBObject {
    public final String name;

    protected BBObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
