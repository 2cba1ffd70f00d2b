package statediagram.simulator.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of Graphviz's JSON output (dot -Tjson) that locates the nodes and clusters in the
 * picture dot draws in the same run; Gson fills the fields. All values are strings in points
 * (1/72 inch, y upwards) except width and height of a node, which are in inches.
 */
public class GraphvizJsonParser {

    /** The margin dot leaves around the drawing on each side, in points (its default pad). */
    private static final double PAD = 4;

    /** The drawing, "0,0,width,height". */
    private String bb;
    /** The resolution of the picture, present because the renderer passes -Gdpi. */
    private String dpi;
    /** Clusters first (outer before inner), then the nodes; absent for a graph without any. */
    private List<GraphObject> objects = new ArrayList<>();

    /** A cluster, placed by its bb "x1,y1,x2,y2", or a node, placed by its centre pos "x,y". */
    private static class GraphObject {
        private String name;
        private String bb;
        private String pos;
        private String width;
        private String height;
    }

    /**
     * Appends each node and cluster with its rectangle in image pixels, in the reverse order of
     * dot's list: nodes come before the clusters around them and inner clusters before outer
     * ones, so the first rectangle that contains a point is the innermost one.
     */
    public void postProcessGraphviz(List<StateWithCoordinates> list) {
        // Pixels per point. Example: dpi "96" gives 96 / 72 ≈ 1.333. A missing dpi throws here.
        double scale = Double.parseDouble(dpi) / 72;
        // The drawing's height, used to turn dot's upward y into the picture's downward y.
        double top = numbers(bb)[3];
        // Walking backwards reverses dot's order, giving innermost first.
        for (int i = objects.size() - 1; i >= 0; i--) {
            GraphObject o = objects.get(i);
            double[] box;
            // Only clusters have a bb. Nodes get a box built from pos and size.
            if (o.bb != null) {
                box = numbers(o.bb);
            } else {
                double[] centre = numbers(o.pos);
                // The size in inches times 72 points, halved, is 36. Example: width "0.75" gives a
                // half width of 27 points.
                double halfWidth = Double.parseDouble(o.width) * 36;
                double halfHeight = Double.parseDouble(o.height) * 36;
                // Example: top 100, box upper y 80 and PAD 4 give y1 = 100 − 80 + 4 = 24 points.
                // At dpi 96 that is 32 pixels.
                box = new double[] {centre[0] - halfWidth, centre[1] - halfHeight, centre[0] + halfWidth,
                        centre[1] + halfHeight};
            }
            // The picture's y axis points down, so the upper edge of the box gives y1.
            list.add(new StateWithCoordinates(o.name, new Rect(pixel(box[0] + PAD, scale),
                    pixel(top - box[3] + PAD, scale), pixel(box[2] + PAD, scale), pixel(top - box[1] + PAD, scale))));
        }
    }

    private static double[] numbers(String commaSeparated) {
        String[] parts = commaSeparated.split(",");
        double[] result = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Double.parseDouble(parts[i]);
        }
        return result;
    }

    private static int pixel(double points, double scale) {
        // This rounds to the nearest pixel, with halves going up.
        return (int) Math.round(points * scale);
    }
}
