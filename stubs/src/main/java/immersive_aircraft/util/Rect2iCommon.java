// Stand-in for Immersive Aircraft's Rect2iCommon (host mod); written from this project's callers.
package immersive_aircraft.util;

/** A screen rectangle of an inventory layout. */
public class Rect2iCommon {
    private final int x, y, width, height;

    public Rect2iCommon(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
