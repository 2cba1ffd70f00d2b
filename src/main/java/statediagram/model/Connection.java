package statediagram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection point reference of a submachine state: transitions that end or start at its id
 * are relinked to the entry or exit point it references.
 */
public class Connection {

    private String id;
    private final List<String> references = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Adds the id of a referenced entry or exit point. */
    public void addReference(String reference) {
        references.add(reference);
    }

    /** The id that replaces this connection in transitions: the first reference. */
    public String getReplacement() {
        // Only the first reference is used; with no reference added this throws
        // IndexOutOfBoundsException.
        return references.get(0);
    }
}
