package statediagram.generator;

/**
 * Settings a parser reads from the model for the generator: the user header text and the name
 * of the generator the model asks for.
 */
public class GeneratorFlags {
    /** The "header:" text; null until a parser sets or appends it. */
    public String header;
    /**
     * Null until a parser reads a generator name from the model.
     */
    public String generatorName;
}
