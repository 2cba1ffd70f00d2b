package statediagram.simulator.json;

import java.io.Serializable;

/**
 * A rectangle in image pixels, from the upper left corner (x1, y1) to the lower right corner
 * (x2, y2), both included.
 */
public class Rect implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Hit-testing reads the fields directly and includes all four edges, so x1 ≤ x ≤ x2 and y1 ≤ y
     * ≤ y2 is a hit.
     */
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    public Rect(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
