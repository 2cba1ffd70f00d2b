/*
 * Describes an attribute: its type, direction, multiplicity, default and base type, and the
 * variables nested inside it.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

public class SysmlV2Attribute extends SysmlV2Element {
	
	public String visitor = null;
	
	public String type;
	public String direction;
	public SysmlV2Multiplicity multiplicity = new SysmlV2Multiplicity();
	public String defaultValue;
	public String basetype;
	public boolean isPrimitiveType = false;
	public List<SysmlV2Variable> variables = new ArrayList<>();
	
	public SysmlV2Attribute(){
		
	}
	
	@Override
	public String toString() {
		// A named attribute prints as Attr: name; an unnamed one falls back to its type, as in
		// Type: Real.
		if(name != null)
			return "Attr: " + name;
		else 
			return "Type: " + type;
	}
	
	/**
	 * Gives null for any other element type and for null input.
	 */
	public static SysmlV2Attribute asSysmlV2Attribute(SysmlV2Element e) {
		if(e instanceof SysmlV2Attribute)
			return (SysmlV2Attribute)e;
		else
			return null;
	}
	
}
