/*
 * Top model element that keeps root-level elements in an ordered list.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

public class SysmlV2Root extends SysmlV2Element {
	public List<SysmlV2Element> rootElements = new ArrayList<>();

	public SysmlV2Root(String rootName) {
		this.name = rootName;
	}
	
	/**
	 * Gives null for other element types and for null input.
	 */
	public static SysmlV2Root asSysmlV2Root(SysmlV2Element e) {
		if(e instanceof SysmlV2Root)
			return (SysmlV2Root)e;
		else
			return null;
	}

}
