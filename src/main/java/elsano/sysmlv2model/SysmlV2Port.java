/*
 * A port with its attribute uses and its variables.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

public class SysmlV2Port extends SysmlV2Element {
	public List<SysmlV2Attribute> attributeUse = new ArrayList<>();
	public List<SysmlV2Variable> variables = new ArrayList<>();
	
	public SysmlV2Port(String portName) {
		this.name = portName;
	}
	
	/**
	 * Gives null instead of throwing when the element is not a port, including for null input.
	 */
	public static SysmlV2Port asSysmlV2Port(SysmlV2Element e) {
		if(e instanceof SysmlV2Port)
			return (SysmlV2Port)e;
		else
			return null;

	}
}
