package statediagram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An orthogonal region of a state: a chart of its own with its own state tree (whose root is
 * named "root") and its own transitions. History states and the top chart's settings are taken
 * from the top chart it belongs to. Regions are ordered by name.
 */
public class Region extends StateChart implements Comparable<Region> {

    private static int created = 0;

    private final State owner;
    /**
     * Creation order; it breaks ties between equal names, so compareTo gives 0 only for the same
     * region.
     */
    private final int sequence = created++;
    private String name;
    private String id;
    private String displayName;
    private String note;
    private boolean separateDiagram;
    private final List<String> stateIds = new ArrayList<>();

    /**
     * @param owner       the state the region belongs to; null for a region inside a region
     * @param parentChart the chart the region belongs to, or null when the StateMachineBuilder
     *                    links it later
     */
    public Region(State owner, StateChart parentChart) {
        this.owner = owner;
        if (parentChart != null) {
            // Always links to the top chart, never to an intermediate region: a region inside a
            // region takes over its parent's root chart.
            setRootChart(parentChart.getRootChart() != null ? parentChart.getRootChart() : parentChart);
        }
    }

    /** The state owning the region, or null. */
    public State getParentState() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** Whether the editor draws the region in a diagram of its own. */
    public void setSeparateDiagram(boolean separateDiagram) {
        this.separateDiagram = separateDiagram;
    }

    /** Records the id of a model element (vertex) that belongs to the region. */
    public void addStateId(String stateId) {
        stateIds.add(stateId);
    }

    /** Adds a region nested directly in this region (not owned by one of its states). */
    public void addSubRegion(Region region) {
        // Kept in attachedRegions, because no state of the tree owns it and getRegions would miss
        // it otherwise.
        attachRegion(region);
    }

    @Override
    public boolean isInRegion() {
        return true;
    }

    /** The history states of the top chart (all history states of the model are kept there). */
    @Override
    public HistoryStates getHistoryStates() {
        StateChart root = getRootChart();
        // A region with no root chart, or that is its own root chart, keeps its own map.
        if (root != null && root != this) {
            return root.getHistoryStates();
        }
        return super.getHistoryStates();
    }

    @Override
    public int compareTo(Region other) {
        // A null name sorts as "", before every named region.
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        int result = a.compareTo(b);
        return result != 0 ? result : Integer.compare(sequence, other.sequence);
    }

    /** The region name. */
    @Override
    public String toString() {
        // Null while no name is set.
        return name;
    }
}
