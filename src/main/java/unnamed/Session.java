/*
 * Reads every setting once, at construction, from system properties with defaults, and loads the
 * tile map named by the map property.
 */
package unnamed;

import java.io.IOException;

// The session's settings, read from system properties (-Dname=value).
public final class Session {
    public float drainRate;
    public float reverseDrainRate;
    public float rechargeRate;
    public float reverseRechargeRate;
    public float originX;
    public float originY;
    public boolean textProtocol;
    public TileMap map;
    public long lastSendTime;

    public Session() throws IOException {
        // A value that is not a number makes parseFloat throw NumberFormatException.
        this.drainRate = Float.parseFloat(System.getProperty("drainRate", "1"));
        this.reverseDrainRate = Float.parseFloat(System.getProperty("reverseDrainRate", "1"));
        this.rechargeRate = Float.parseFloat(System.getProperty("rechargeRate", "10"));
        this.reverseRechargeRate = Float.parseFloat(System.getProperty("reverseRechargeRate", "10"));
        this.originX = Float.parseFloat(System.getProperty("originX", "0"));
        this.originY = Float.parseFloat(System.getProperty("originY", "0"));
        // True only when the property equals "true", ignoring case; an absent property means
        // false.
        this.textProtocol = Boolean.getBoolean("textProtocol");
        // With no map property the path is null and every tile stays 0; an unreadable file throws
        // IOException out of the constructor.
        this.map = new TileMap(System.getProperty("map"));
    }
}
