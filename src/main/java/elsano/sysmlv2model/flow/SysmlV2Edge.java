/*
 * A directed edge between two flow nodes, named by their id strings, with an optional guard and a
 * debug label that serves as its string form.
 */
package elsano.sysmlv2model.flow;

public class SysmlV2Edge {

    public String from = null;
    public String to = null;
    public String actionCode = null;
    public String dbg = "no debug info";
    /**
     * A null guard means the edge has no condition; hasGuard tests exactly that.
     */
    public String guard = null;

    boolean hasGuard() {
        return guard != null;
    }

    public String getGuard() {
        return guard;
    }
    public String getTargetId() {
        return to;
    }

    public SysmlV2Edge(String from, String to, String guard) {
        this.from = from;
        this.to = to;
            this.guard=guard;

    }

    public boolean sanityCheckOK() {
        boolean ret = true;
        // Because of the else-if, only the first missing end is reported; false means at least one
        // end is null.
        if (from == null) {
            System.err.println("There is an edge that has no incoming node");
            ret = false;
        }
        else if (to == null) {
            System.err.println("There is an edge that has no outgoing node");
            ret = false;
        }
        return ret;
    }


    @Override
    public String toString() {
        return dbg;
    }

}
