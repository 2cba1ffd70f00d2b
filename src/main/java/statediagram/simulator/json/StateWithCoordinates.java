/*
 * Serializable pair of a diagram node's name and its rectangle on the rendered image, used for
 * hit-testing clicks; the constructor is package-private.
 */
package statediagram.simulator.json;

import java.io.Serializable;

public class StateWithCoordinates implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public Rect rect;
	
	StateWithCoordinates(String name, Rect rect) {
		this.name = name;
		this.rect = rect;
	}
}
