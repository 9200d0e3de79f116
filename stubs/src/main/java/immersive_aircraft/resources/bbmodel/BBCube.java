// Stand-in for Immersive Aircraft's BBCube (host mod); written from this project's callers.
package immersive_aircraft.resources.bbmodel;

import java.util.ArrayList;
import java.util.List;

/** A box with textured faces. */
public class BBCube extends BBObject {
    public final List<BBFace> faces = new ArrayList<>();

    public BBCube(String name) {
        super(name);
    }
}
