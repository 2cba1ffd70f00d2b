/*
 * Enumeration definition with a name, a type and its entries in insertion order;
 * enumRefToPartStateMachine stays null unless assigned.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

public class SysmlV2EnumDef extends SysmlV2Element{
	
	public String type;
	public String enumRefToPartStateMachine = null;
	public List<String> entries = new ArrayList<>();
	
	public SysmlV2EnumDef(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
