package statediagram.model;

/**
 * The state class the parsers create; it has all members of {@link State}.
 */
public class State2 extends State {

    public State2() {
    }

    public State2(String name, String id, boolean initial) {
        super(name, id, initial);
    }
}
