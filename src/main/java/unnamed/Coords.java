package unnamed;

// The view shows the map from its corner, one pixel to a unit and 16 units to a tile.
public final class Coords {
    public int toPackedX(final int x) {
        return x / 16;
    }

    public int toPackedY(final int y) {
        return y / 16;
    }

    public int unitX() {
        return 16;
    }

    public int unitY() {
        return 16;
    }

    public String formatX(final float x, final float originX) {
        return String.valueOf(x - originX);
    }

    public String formatY(final float y, final float originY) {
        return String.valueOf(y - originY);
    }
}
