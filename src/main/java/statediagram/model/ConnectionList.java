package statediagram.model;

import java.util.ArrayList;

/**
 * The connection point references collected while parsing, relinked after parsing.
 */
public class ConnectionList extends ArrayList<Connection> {
}
