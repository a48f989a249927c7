/*
 * Holds one flag: whether the low-energy alert has been shown.
 */
package unnamed;

public final class Alerts {
    public boolean lowEnergyShown;
}
