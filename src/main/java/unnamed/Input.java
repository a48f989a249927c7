package unnamed;

// The keys held and the pointer in the window, in pixels.
public final class Input {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean holdDirection;
    public int pointerX;
    public int pointerY;
}
