/*
 * Records one diagram vertex as a State: its id, its box from the mxGeometry child, and a label
 * chosen by kind. Final states are named FinalN, start states take their id, choices use their
 * value or ChoiceN, and all others take their value.
 */
package statediagram.drawio;

import org.jdom2.Element;

import codegen.CodegenException;

public class State {
	/**
	 * Static and never reset, so numbering runs on across every State built in the process: the
	 * first final state is Final0, the next Final1.
	 */
	private static int finalCounter=0, choiceCounter=0;

	public State parent = null;
	
	public String label;
	public String id;

	public double left;
	public double top;
	public double width;
	public double height;
	
	boolean isInitial = false;
	boolean isFinal = false;
	boolean isChoice = false;
	
	public State(Element n, boolean isFinal, boolean isInitial, boolean isChoice) throws CodegenException {
		this.id = n.getAttributeValue("id").toString();
		
		// Find Geometry child for position
		Element geometry = n.getChild("mxGeometry");
		if (geometry==null) {
			throw new CodegenException("E : unexpected export format of DrawIO. Missing state geometry element mxGeometry.");
		}
		// The editor leaves out a position of zero and writes fractions such as "12.5" after a resize.
		this.left = Double.parseDouble(geometry.getAttributeValue("x", "0"));
		this.top = Double.parseDouble(geometry.getAttributeValue("y", "0"));
		// Unlike x and y, width and height have no default.
		this.width =  Double.parseDouble(geometry.getAttributeValue("width"));
		this.height =  Double.parseDouble(geometry.getAttributeValue("height"));
		
		if (isFinal) {
			this.label = "Final"+ finalCounter++;
			this.isFinal = true;
		} else
		if (isInitial) {
			this.label = id; // Initial state has id as name
			this.isInitial = true;
		} else
		if (isChoice) {
			
			this.label = n.getAttributeValue("value");
			if (this.label==null || this.label.isBlank()) {
				this.label ="Choice"+ choiceCounter++;
			}
			this.isChoice = true;
		} else
		{
			this.label = n.getAttributeValue("value").toString();
		}
	}
}
