package unnamed;

import java.util.HashMap;
import java.util.Map;

// Each entity's current direction {x, y} by netId.
public final class Entities {
    public Map<Integer, int[]> directions = new HashMap<>();

    public void setDirection(final int netId, final int x, final int y) {
        this.directions.put(netId, new int[] {x, y});
    }
}
