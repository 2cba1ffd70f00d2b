package statediagram.layout;

import java.awt.Dimension;

/**
 * The layout sizes a SSC model stores in its Dimensions element.
 */
public class DiagramDimensions {
    private Dimension size;
    private int labelXY;
    private int labelNO;
    private int labelTV;
    private int labelWidth;

    /**
     * The Dimension is stored as passed, not copied, so later changes to it show here.
     */
    public void setDimensions(Dimension size, int labelXY, int labelNO, int labelTV, int labelWidth) {
        this.size = size;
        this.labelXY = labelXY;
        this.labelNO = labelNO;
        this.labelTV = labelTV;
        this.labelWidth = labelWidth;
    }
}
