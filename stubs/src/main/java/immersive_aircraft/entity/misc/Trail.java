// Stand-in for Immersive Aircraft's Trail (host mod); written from this project's callers.
package immersive_aircraft.entity.misc;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Vector4f;

/** A ribbon behind an emitter: the newest segments (two world points and a width), at most length of them. */
public class Trail {
    public record Segment(Vector4f first, Vector4f last, float width) {
    }

    private final int length;
    public final float gray;
    private final Deque<Segment> segments = new ArrayDeque<>();

    public Trail(int length, float gray) {
        this.length = length;
        this.gray = gray;
    }

    public void add(Vector4f first, Vector4f last, float width) {
        segments.addFirst(new Segment(first, last, width));
        while (segments.size() > Math.max(1, length)) {
            segments.removeLast();
        }
    }
}
