package statediagram.parser;

/**
 * An attribute of the state machine class: read from the model or from the INSTANCE_ATTRIBUTE_n
 * keys of the configuration.
 */
public class StateVariable {
    /**
     * These fields are assigned directly. ScxmlParser fills these four from the Attributes element
     * and calls none of the setters below.
     */
    public String name;
    public String type;
    public String visibility;
    public String defaultValue;
    private String aggregation;
    private String association;
    private String lowerBound;
    private String upperBound;

    public void setAggregation(String aggregation) {
        this.aggregation = aggregation;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public void setLowerBound(String lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setUpperBound(String upperBound) {
        this.upperBound = upperBound;
    }
}
