/*
 * Builds the client's shared state and runs it. The constructor creates one of each part the
 * entities read. main connects to the server, opens the window, copies key and pointer events into
 * Input, and ticks one EntityMover from a Swing timer. The listeners and the timer all run on the
 * Swing event thread, so Input, holdX/holdY and now change only between ticks, never during one.
 */
package spark;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.Timer;

import unnamed.Alerts;
import unnamed.Connection;
import unnamed.Coords;
import unnamed.Entities;
import unnamed.EntityMover;
import unnamed.IdleTimer;
import unnamed.Input;
import unnamed.Player;
import unnamed.Session;
import unnamed.Sounds;

// The game host: holds the parts that the entities use.
public final class Spark {
    public Entities entities;
    public Session session;
    public Player player;
    public Alerts alerts;
    public Sounds sounds;
    public Input input;
    public Coords coords;
    public IdleTimer idleTimer;
    public Connection connection;
    public boolean inputBlocked;
    public long now;

    /**
     * Session reads system properties and may load a map file, which is where the IOException can
     * come from; the Connection passed in is already open.
     */
    public Spark(final Connection connection) throws IOException {
        this.entities = new Entities();
        this.session = new Session();
        this.player = new Player();
        this.alerts = new Alerts();
        this.sounds = new Sounds();
        this.input = new Input();
        this.coords = new Coords();
        this.idleTimer = new IdleTimer();
        this.connection = connection;
    }

    // Connects to the game server (host, port), opens the window and ticks the local entity.
    // The window draws nothing: the renderer is not part of this code.
    public static void main(final String[] args) throws IOException {
        // Host defaults to localhost and port to 7000. A non-numeric port throws
        // NumberFormatException, and a refused connection throws before any window opens.
        final Spark spark = new Spark(new Connection(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 7000));
        final EntityMover mover = new EntityMover(spark);
        final Input input = spark.input;
        final JFrame frame = new JFrame("Spark");
        frame.setSize(512, 512);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent event) {
                // Space also goes through hold, where it matches no case and changes nothing.
                this.hold(event.getKeyCode(), true);
                // Space turns the held direction on or off; on, it keeps the arrow keys' direction.
                if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    input.holdDirection = !input.holdDirection;
                    if (input.holdDirection) {
                        // Left wins over right and up over down when both are held, and an axis
                        // with no arrow held is 0; for example, right alone gives holdX 1 and
                        // holdY 0.
                        mover.holdX = input.left ? -1 : input.right ? 1 : 0;
                        mover.holdY = input.up ? -1 : input.down ? 1 : 0;
                    }
                }
            }

            @Override
            public void keyReleased(final KeyEvent event) {
                this.hold(event.getKeyCode(), false);
            }

            private void hold(final int code, final boolean held) {
                switch (code) {
                    case KeyEvent.VK_UP -> input.up = held;
                    case KeyEvent.VK_DOWN -> input.down = held;
                    case KeyEvent.VK_LEFT -> input.left = held;
                    case KeyEvent.VK_RIGHT -> input.right = held;
                    default -> { }
                }
            }
        });
        frame.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(final MouseEvent event) {
                input.pointerX = event.getX();
                input.pointerY = event.getY();
            }
        });
        frame.setVisible(true);
        // Set before the timer starts, so the first tick measures its elapsed time from here
        // rather than from 0.
        spark.now = System.currentTimeMillis();
        new Timer(50, event -> {
            final long now = System.currentTimeMillis();
            // The gap since the previous tick, about 50 ms, is what advance receives; now then
            // becomes this tick's time.
            final int elapsedMs = (int)(now - spark.now);
            spark.now = now;
            mover.advance(elapsedMs);
        }).start();
    }
}
