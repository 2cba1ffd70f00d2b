/*
 * One activity parameter with its type, its default value and a direction kept as two flags.
 */
package elsano.sysmlv2model;

public class SysmlV2Parameter extends SysmlV2Element {
	public String type = null;
	public boolean in = false;
	public boolean isPrimitiveType = false;
	public boolean isOutOrInOut = false; //set for "out" or "inout"
	public String defaultValue = null;
		
	/**
	 * Any parameter without in set reports INORINOUT, including one whose direction was never set.
	 */
	public String getDirection() {
		if(in) return "IN";
		else return "INORINOUT";
	}
		
	public void setDirection(String direction) {
			// Matching ignores case. out and inout set the same flags, so they cannot be told
			// apart afterwards, and any other text leaves both flags unchanged.
			if(direction.equalsIgnoreCase("in")) {
				this.in = true;
				this.isOutOrInOut = false;
			} else if (direction.equalsIgnoreCase("out")) {
				this.in = false;
				this.isOutOrInOut = true;
			} else if(direction.equalsIgnoreCase("inout")) {
				this.in = false;
				this.isOutOrInOut = true;
			}
	}

	@Override
	public String toString() {
		// A parameter x with in set, type Integer and default 0 prints as x IN:Integer=0.
		return name + " " + getDirection() + (type != null ? ":" + type:"") + (defaultValue != null ? "=" + defaultValue : "");
	}
}
