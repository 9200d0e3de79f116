// Stand-in for Immersive Aircraft's BBModel (host mod); written from this project's callers.
package immersive_aircraft.resources.bbmodel;

import java.util.ArrayList;
import java.util.List;

/** A Blockbench model: its top-level parts. */
public class BBModel {
    public final List<BBObject> root = new ArrayList<>();
}
