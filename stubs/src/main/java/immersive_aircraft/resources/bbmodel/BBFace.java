// Stand-in for Immersive Aircraft's BBFace (host mod); written from this project's callers.
package immersive_aircraft.resources.bbmodel;

public class BBFace {
    public final BBTexture texture;

    public BBFace(BBTexture texture) {
        this.texture = texture;
    }
}
