// Stand-in for Immersive Aircraft's BBBone (host mod); written from this project's callers.
package immersive_aircraft.resources.bbmodel;

import java.util.ArrayList;
import java.util.List;

/** A group of parts that moves together. */
public class BBBone extends BBObject {
    public final List<BBObject> children = new ArrayList<>();
    public boolean visibility = true;

    public BBBone(String name) {
        super(name);
    }
}
