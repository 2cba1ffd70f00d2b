package statediagram.model;

/**
 * The state class the parsers create; it has all members of {@link State}.
 */
public class ParsedState extends State {

    /**
     * All fields stay unset; they are filled through the setters.
     */
    public ParsedState() {
    }

    public ParsedState(String name, String id, boolean initial) {
        super(name, id, initial);
    }
}
