package statediagram.model;

/**
 * The text of a note linked to a state; its compartment text is added to that state.
 */
public class CompartmentNote {

    private String text;
    /**
     * The id of the state that receives the text; it is not checked against the model here.
     */
    private String stateId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}
