/*
 * Each tick, advance turns the host's direction inputs into a direction, finds the map tile under
 * the entity, drains or recharges the host player's energy, and sends a movement update through
 * the host connection. An update goes out when the send timer has passed or the direction has
 * changed. It is sent as a 14-byte binary packet plus a text line, or as the text line alone when
 * the session uses the text protocol. Direction, timers and packed values stay on the object
 * between calls, so one tick's direction decides whether the next tick sends. packKey folds the
 * same state into one 64-bit value.
 */
package unnamed;

import java.nio.ByteBuffer;

import spark.Spark;

public final class EntityMover {
    private final Spark host;
    public String label;
    public int netId;
    public float posX;
    public float posY;
    /**
     * Holds -1, 0 or 1 on each axis and is reset to 0 at the start of every advance.
     */
    private int dirX;
    private int dirY;
    public int tileX;
    public int tileY;
    public int tileCode;
    public int holdX;
    public int holdY;
    public int flags;
    public int frame;
    /**
     * Direction from the previous advance; the send check compares against it, so a change of
     * direction sends at once.
     */
    private float lastDirX;
    private float lastDirY;
    public int mode;
    public boolean dead;
    public boolean stunned;
    public boolean warned;
    public boolean reversed;
    public boolean paused;
    public boolean remote;
    public long startTime;
    public long nextSendTime;
    /**
     * Milliseconds between timed sends; advance sets it to 200 or 300 from the connection load
     * factor.
     */
    public int sendInterval;
    public long lastKey;
    public int targetId;
    public boolean ready;
    public boolean locked;
    public boolean enabled;
    private short packedX;
    private short packedY;
    private short pointerTileX;
    private short pointerTileY;
    private byte dirCodeX;
    private byte dirCodeY;
    private byte dirCode;
    private byte energy;
    private byte level;
    public int targetSlot;

    /**
     * targetId and targetSlot start at -1, and sendInterval starts at 300 until the first advance.
     */
    public EntityMover(Spark spark) {
        this.sendInterval = 300;
        this.targetId = -1;
        this.ready = false;
        this.locked = false;
        this.enabled = true;
        this.targetSlot = -1;
        this.host = spark;
    }

    /**
     * elapsedMs scales the per-second drain and recharge rates.
     */
    public final void advance(final int elapsedMs) {
        // A dead entity with a non-negative mode only has its direction zeroed in the entity
        // registry; nothing is sent and the timers keep their values.
        if (this.dead && this.mode >= 0) {
            this.host.entities.setDirection(this.netId, 0, 0);
            return;
        }
        // Direction starts at zero, so a remote entity, or one whose input is blocked, stands
        // still unless mode is -1.
        this.dirX = 0;
        this.dirY = 0;
        if (this.mode == -1 || !this.remote && !this.host.inputBlocked) {
            // The tile is (pos + 16) / 16, truncated: posX 40 gives 56 / 16 = 3. It is then
            // clamped to 0..255 to stay inside the 256-wide grid.
            this.tileX = (int)((this.posX + 16.0f) / 16.0f);
            this.tileY = (int)((this.posY + 16.0f) / 16.0f);
            if (this.tileX < 0) {
                this.tileX = 0;
            }
            if (this.tileX > 255) {
                this.tileX = 255;
            }
            if (this.tileY < 0) {
                this.tileY = 0;
            }
            if (this.tileY > 255) {
                this.tileY = 255;
            }
            // Row-major lookup: tileY * 256 + tileX.
            this.tileCode = this.host.session.map.tiles[(this.tileY << 8) + this.tileX];
            if (this.mode >= 0) {
                // Drain is rate times elapsed seconds, so drainRate 10 over 250 ms removes 2.5;
                // stunned entities don't drain.
                if ((this.host.session.drainRate > 0 || this.host.session.reverseDrainRate > 0) && !this.dead && !this.stunned) {
                    if (this.reversed) {
                        this.host.player.energy -= this.host.session.reverseDrainRate * (elapsedMs / 1000.0f);
                    }
                    else {
                        this.host.player.energy -= this.host.session.drainRate * (elapsedMs / 1000.0f);
                    }
                }
                // Tile codes 32780 and 32781 recharge. Drain and recharge both apply in the same
                // tick before the result is clamped to 0..224.
                if (this.tileCode >= 32780 && this.tileCode <= 32781) {
                    if (this.reversed) {
                        this.host.player.energy += this.host.session.reverseRechargeRate * (elapsedMs / 1000.0f);
                    }
                    else {
                        this.host.player.energy += this.host.session.rechargeRate * (elapsedMs / 1000.0f);
                    }
                }
                if (this.host.player.energy < 0.0f) {
                    this.host.player.energy = 0.0f;
                }
                if (this.host.player.energy > 224.0f) {
                    this.host.player.energy = 224.0f;
                }
                if (this.host.player.energy < this.host.player.lowEnergyThreshold && !this.host.alerts.lowEnergyShown) {
                    this.host.alerts.lowEnergyShown = true;
                    this.host.sounds.play(18);
                }
                // Runs on every tick while energy stays at zero.
                if (this.host.player.energy == 0.0f) {
                    this.host.player.onEnergyDepleted(this.targetSlot);
                }
            }
            // Up is checked after down and left after right, so when both keys of a pair are held,
            // up and left win.
            if (this.host.input.down) {
                this.dirY = 1;
            }
            if (this.host.input.up) {
                this.dirY = -1;
            }
            if (this.host.input.right) {
                this.dirX = 1;
            }
            if (this.host.input.left) {
                this.dirX = -1;
            }
            // When holdDirection is on and no key is pressed, the stored holdX/holdY direction is
            // used.
            if (this.host.input.holdDirection && this.dirX == 0 && this.dirY == 0) {
                this.dirX = this.holdX;
                this.dirY = this.holdY;
            }
        }
        if (this.host.connection.loadFactor > 1.0) {
            this.sendInterval = 200;
        }
        else {
            this.sendInterval = 300;
        }
        // For mode -1 no packet is built, but the timer still moves 20 s ahead.
        if (this.host.now > this.nextSendTime || this.dirX != this.lastDirX || this.dirY != this.lastDirY) {
            if (this.mode >= 0) {
                // 14 bytes: four shorts for the position and pointer pairs (4+4) plus six single
                // bytes.
                final ByteBuffer packet = ByteBuffer.allocate(14);
                // Position is sent in eighths, so posX 100.5 becomes 804; larger values wrap when
                // cast to short.
                this.packedX = (short)(this.posX * 8.0f);
                this.packedY = (short)(this.posY * 8.0f);
                this.dirCodeX = (byte)(this.dirX + 1);
                this.dirCodeY = (byte)(this.dirY + 1);
                // Each axis maps -1/0/1 to 0/1/2, and dirCode = codeX * 4 + codeY; right and up
                // (1, -1) gives 2 * 4 + 0 = 8.
                this.dirCode = (byte)((this.dirCodeX << 2) + this.dirCodeY);
                this.energy = (byte)this.host.player.energy;
                this.level = (byte)this.host.player.level;
                this.pointerTileX = (short)this.host.coords.toPackedX(this.host.input.pointerX);
                this.pointerTileY = (short)this.host.coords.toPackedY(this.host.input.pointerY);
                final byte primary = (byte)this.host.player.primaryState;
                final byte secondary = (byte)this.host.player.secondaryState;
                final byte tertiary = (byte)this.host.player.tertiaryState;
                // Big-endian (ByteBuffer's default) in this order: x, y, dirCode, energy, level,
                // pointer x, pointer y, then the three state bytes.
                packet.putShort(this.packedX).putShort(this.packedY).put(this.dirCode).put(this.energy).put(this.level).putShort(this.pointerTileX).putShort(this.pointerTileY).put(primary).put(secondary).put(tertiary);
                final int scaledDirX = this.dirX * this.host.coords.unitX();
                final int scaledDirY = this.dirY * this.host.coords.unitY();
                // The text form carries the same fields, but with position formatted against the
                // session origin, direction scaled by the coords unit values, and energy as a full
                // float.
                final String line = new StringBuilder("m ").append(this.host.coords.formatX(this.posX, this.host.session.originX)).append(" ").append(this.host.coords.formatY(this.posY, this.host.session.originY)).append(" ").append(scaledDirX).append(" ").append(scaledDirY).append(" ").append(this.host.player.energy).append(" ").append(this.host.player.level).append(" ").append(this.pointerTileX).append(" ").append(this.pointerTileY).append(" ").append(primary).append(" ").append(secondary).append(" ").append(tertiary).toString();
                if (!this.host.session.textProtocol) {
                    this.host.connection.sendBinary(packet.array(), line);
                }
                else {
                    this.host.connection.sendText(line);
                }
            }
            if (this.mode == -1) {
                this.nextSendTime = this.host.now + 20000L;
            }
            else {
                this.nextSendTime = this.host.now + this.sendInterval;
            }
            // Every send resets the idle timer and records the send time on the session.
            this.host.idleTimer.reset();
            this.host.session.lastSendTime = this.host.now;
        }
        // Stored after the send check, so the next tick compares against this tick's direction.
        this.lastDirX = this.dirX;
        this.lastDirY = this.dirY;
        this.host.entities.setDirection(this.netId, this.dirX, this.dirY);
    }

    // Packs position, direction, energy, level and pointer into one 64-bit key.
    public final long packKey() {
        // Bit layout from the top: x (12 bits at 52), y (12 at 40), dirX+1 (2 at 38), dirY+1 (2 at
        // 36), energy (8 at 28), level (6 at 22), then pointer x and y (11 bits each, at 11 and
        // 0). Out-of-range values are masked, so a rounded posX of 4100 packs as 4.
        return (long)(Math.round(this.posX) & 4095) << 52 | (long)(Math.round(this.posY) & 4095) << 40 | (long)(this.dirX + 1 & 0x3) << 38 | (long)(this.dirY + 1 & 0x3) << 36 | (long)(Math.round(this.host.player.energy) & 0xFF) << 28 | (long)(Math.round(this.host.player.level) & 0x3F) << 22 | (long)(this.host.coords.toPackedX(this.host.input.pointerX) & 0x7FF) << 11 | (long)(this.host.coords.toPackedY(this.host.input.pointerY) & 0x7FF);
    }


}
