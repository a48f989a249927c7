/*
 * Records, in epoch milliseconds, when reset was last called.
 */
package unnamed;

public final class IdleTimer {
    public long lastReset;

    public void reset() {
        this.lastReset = System.currentTimeMillis();
    }
}
