/*
 * Checks end to end that main opens the window titled Spark, connects, and sends the direction
 * captured by space after its arrow key is released.
 */
package spark;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public final class SparkTest {
    // Needs a display, as under xvfb-run; skipped without one.
    @Test(timeout = 10000)
    public void startOpensTheWindowAndSendsTheHeldDirection() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Port 0 picks a free port, and a backlog of 1 on loopback takes the single connection
        // main makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // main returns once the timer is started; ticks then keep sending from the Swing
            // thread.
            Spark.main(new String[] {"localhost", String.valueOf(server.getLocalPort())});
            final DataInputStream in = new DataInputStream(server.accept().getInputStream());
            // Assumes the Spark window is the first frame the JVM knows of.
            final Frame frame = Frame.getFrames()[0];
            assertEquals("Spark", frame.getTitle());
            final KeyListener keys = frame.getKeyListeners()[0];
            // Delivered on the Swing thread, where ticks also run, so no tick sees the three
            // events half applied.
            SwingUtilities.invokeAndWait(() -> {
                keys.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, 'r'));
                keys.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
                keys.keyReleased(new KeyEvent(frame, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_RIGHT, 'r'));
            });
            // Right, kept after its key is let go, goes out as direction code (2<<2)+1.
            final byte[] packet = new byte[14];
            // Packets sent before the events carry other direction codes and are skipped; the test
            // timeout ends the loop if the expected one never arrives.
            do {
                in.readFully(packet);
            } while (packet[4] != 9);
        }
    }
}
