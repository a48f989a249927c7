/*
 * Tests EntityMover against a Spark whose Connection talks to a local ServerSocket, so the bytes
 * or text each tick sends can be read back. Time is driven by hand: tick sets spark.now and calls
 * advance(0), which moves the clock without draining energy, while assertEnergy passes a real
 * elapsed time. The entity's direction is read back from Entities under netId 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import spark.Spark;

public final class EntityMoverTest {
    private ServerSocket server;
    private DataInputStream in;
    private Spark spark;
    private EntityMover mover;

    @Before
    public void setUp() throws Exception {
        this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        this.spark = new Spark(new Connection("localhost", this.server.getLocalPort()));
        // The Connection has already connected; the backlog holds it until accept returns it.
        this.in = new DataInputStream(this.server.accept().getInputStream());
        this.mover = new EntityMover(this.spark);
    }

    @After
    public void tearDown() throws Exception {
        this.in.close();
        this.server.close();
    }

    private void tick(final long now) {
        this.spark.now = now;
        this.mover.advance(0);
    }

    private void assertDirection(final int x, final int y) {
        // Ticks at time 0 so the direction is recomputed from the current input.
        this.tick(0);
        assertArrayEquals(new int[] {x, y}, this.spark.entities.directions.get(0));
    }

    private void assertEnergy(final float energy, final int elapsedMs) {
        this.mover.advance(elapsedMs);
        assertEquals(energy, this.spark.player.energy, 0.001f);
    }

    @Test
    public void steersByKeysAndHeldDirectionOnlyForLocalInput() {
        final Input input = this.spark.input;
        input.up = input.down = input.left = input.right = true;
        // With all four keys held, up and left win, giving (-1, -1).
        this.assertDirection(-1, -1);
        input.up = input.left = false;
        this.assertDirection(1, 1);
        input.down = input.right = false;
        input.holdDirection = true;
        this.mover.holdX = 1;
        this.assertDirection(1, 0);
        input.down = true;
        // Once a key is held it decides both axes, so the held x of 1 gives way to (0, 1).
        this.assertDirection(0, 1);
        // A remote entity or blocked input reads no keys; mode -1 always reads them.
        this.mover.remote = true;
        this.assertDirection(0, 0);
        this.mover.remote = false;
        this.spark.inputBlocked = true;
        this.assertDirection(0, 0);
        this.mover.mode = -1;
        // Mode -1 reads the keys even while inputBlocked is set.
        this.assertDirection(0, 1);
    }

    @Test
    public void sendsFourteenBytePacket() throws Exception {
        this.mover.posX = 100.5f;
        this.spark.input.right = this.spark.input.up = true;
        this.spark.input.pointerX = 40;
        this.spark.player.energy = 200.0f;
        this.tick(1000);
        final byte[] packet = new byte[14];
        this.in.readFully(packet);
        assertArrayEquals(new byte[] {3, 36, 0, 0, 8, -56, 1, 0, 2, 0, 0, 0, 0, 0}, packet);
        // lastSendTime takes the spark.now of the tick that sent.
        assertEquals(1000, this.spark.session.lastSendTime);
    }

    @Test
    public void sendsTextLineButNothingInModeMinusOne() throws Exception {
        this.spark.session.textProtocol = true;
        this.mover.mode = -1;
        this.tick(1000);
        // Nothing is sent in mode -1, but the next send is pushed 20000 ms ahead: 1000 + 20000 =
        // 21000.
        assertEquals(21000, this.mover.nextSendTime);
        this.mover.mode = 0;
        this.mover.posX = 100.5f;
        this.spark.input.right = this.spark.input.up = true;
        this.tick(1000);
        // 224.0 and 1.0 are the Player's starting energy and level, unchanged because ticks pass 0
        // ms.
        assertEquals("m 100.5 0.0 16 -16 224.0 1.0 0 0 0 0 0", new BufferedReader(new InputStreamReader(this.in)).readLine());
    }

    @Test
    public void sendsEvery300Or200MsUnderLoadAndAtOnceOnDirectionChange() {
        this.tick(1000);
        // Sends at 1000 and schedules the next one 300 ms later.
        assertEquals(1300, this.mover.nextSendTime);
        this.tick(1300);
        // A tick at exactly 1300 does not send, so time must pass nextSendTime.
        assertEquals(1000, this.spark.session.lastSendTime);
        this.spark.connection.loadFactor = 2.0;
        this.tick(1301);
        // At 1301 it sends, and with loadFactor 2.0 the gap shrinks to 200 ms: 1301 + 200 = 1501.
        assertEquals(1501, this.mover.nextSendTime);
        this.spark.input.right = true;
        this.tick(1400);
        // A direction change at 1400 sends before 1501 comes.
        assertEquals(1400, this.spark.session.lastSendTime);
    }

    @Test
    public void deadEntityStopsAndSendsNothing() {
        this.mover.dead = true;
        this.spark.input.right = true;
        this.assertDirection(0, 0);
        this.tick(1000);
        // lastSendTime stays at its initial 0.
        assertEquals(0, this.spark.session.lastSendTime);
    }

    @Test
    public void drainsByRateOrReverseRateUnlessStunnedAndRechargesOnMapTileUpTo224() throws Exception {
        this.spark.session.drainRate = 2.0f;
        this.spark.session.reverseDrainRate = 4.0f;
        // 224 drained at 2 per second for 1 s gives 222; reversed, the rate is 4, giving 218.
        this.assertEnergy(222.0f, 1000);
        this.mover.reversed = true;
        this.assertEnergy(218.0f, 1000);
        this.mover.stunned = true;
        this.assertEnergy(218.0f, 1000);
        final Path file = Files.createTempFile("map", null);
        // 131072 bytes hold 65536 16-bit tiles; byte offset 2 * 257 is tile index 257, row 1
        // column 1.
        final ByteBuffer tiles = ByteBuffer.allocate(131072);
        // Tile (1,1), where the entity at 0,0 stands.
        tiles.putChar(2 * 257, (char)32780);
        this.spark.session.map = new TileMap(Files.write(file, tiles.array()).toString());
        Files.delete(file);
        // The default recharge of 10 per second would give 228, but energy stops at 224.
        this.assertEnergy(224.0f, 1000);
    }

    @Test
    public void warnsOnceBelowThresholdAndReportsDepletionOnceAtZero() {
        final PrintStream out = System.out;
        final ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Captures standard output to see the sound and depletion lines.
        System.setOut(new PrintStream(shown, true));
        try {
            this.spark.player.energy = 57.0f;
            // 57 - 2 = 55 drops below the threshold of 56 and plays the warning sound.
            this.assertEnergy(55.0f, 2000);
            // Another 2 s (down to 53) plays no second sound.
            this.mover.advance(2000);
            // 100 s of drain ends at 0, not below it.
            this.assertEnergy(0.0f, 100000);
            // A further tick at 0 prints no second depletion line.
            this.mover.advance(1000);
        }
        finally {
            System.setOut(out);
        }
        // Exactly one sound line and one depletion line; %n matches the line separator println
        // writes.
        assertEquals(String.format("sound 18%nenergy depleted, slot -1%n"), shown.toString());
    }

    @Test
    public void packKeyPacksFieldsAndWrapsWideValues() {
        this.mover.posX = 4196.4f;
        this.mover.posY = 50.0f;
        this.spark.input.right = this.spark.input.up = true;
        this.spark.input.pointerX = 32;
        this.spark.input.pointerY = 48;
        this.spark.player.energy = 200.0f;
        this.tick(0);
        // 4196 does not fit the 12 bits above bit 52, so the expected field is 4196 modulo 4096 =
        // 100.
        assertEquals(100L << 52 | 50L << 40 | 2L << 38 | 200L << 28 | 1L << 22 | 2L << 11 | 3L, this.mover.packKey());
    }
}
