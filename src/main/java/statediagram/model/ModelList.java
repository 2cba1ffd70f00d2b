package statediagram.model;

import java.util.ArrayList;

/**
 * The list type of the model's element collections that StateChart hands out (its states and
 * its transitions).
 *
 * @param <T> element type
 */
public class ModelList<T> extends ArrayList<T> {

    /**
     * Explicit, since ArrayList is Serializable; it stays fixed while the class layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
}
