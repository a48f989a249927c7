package unnamed;

public final class Player {
    public float energy;
    public float lowEnergyThreshold;
    public float level;
    public int primaryState;
    public int secondaryState;
    public int tertiaryState;
    private boolean depletedShown;

    public Player() {
        this.energy = 224.0f;
        this.lowEnergyThreshold = 56.0f;
        this.level = 1.0f;
    }

    // Called on every tick that ends at 0, so it reports only the first time.
    public void onEnergyDepleted(final int slot) {
        if (!this.depletedShown) {
            this.depletedShown = true;
            System.out.println("energy depleted, slot " + slot);
        }
    }
}
