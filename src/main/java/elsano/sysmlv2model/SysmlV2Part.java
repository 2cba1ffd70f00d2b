/*
 * Holds one part's declarations in separate typed lists, together with an optional base part name,
 * a namespace path and state-machine data. Activity lookup and parameter-type inheritance work
 * only over this part's own activities list.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

public class SysmlV2Part extends SysmlV2Element {
	public ArrayList<SysmlV2Port> ports = new ArrayList<>();
	public List<SysmlV2Attribute> attributeDefWithChildren = new ArrayList<>();
	public List<SysmlV2Attribute> attributeDefWithOutChildren = new ArrayList<>();
	public List<SysmlV2Variable> variables = new ArrayList<>(); 
	public List<SysmlV2Variable> portUse = new ArrayList<>();
	public List<SysmlV2Variable> partUse = new ArrayList<>();
	public String basepart = null;
	
	public List<SysmlV2Interface> interfaces = new ArrayList<>();
	public List<SysmlV2ActivityDef> activities = new ArrayList<>();
	public List<SysmlV2ActivityUse> activityUse = new ArrayList<>();
	
	public String namespacePath = "";
	public String smEventType = null;
	public List<SysmlV2Element> partElements = new ArrayList<>();
	public StateMachineParserBase stateMachineParserBase = null;
	
	public SysmlV2Part(String partName) {
		this.name = partName;
	}
	
	public SysmlV2Part(String partName, String basepart) {
		this.name = partName;
		this.basepart = basepart;
	}
	
	/**
	 * Linear scan that returns the first activity definition with exactly that name, or null;
	 * activityUse is not searched.
	 */
	public SysmlV2ActivityDef findActivity(String activityName) {
		for(SysmlV2ActivityDef a : this.activities) {
			if(a.name.equals(activityName))
				return a;
		}
		
		return null;
	}
	
	
	public static SysmlV2Part asSysmlV2Part(SysmlV2Element e) {
		if(e instanceof SysmlV2Part)
			return (SysmlV2Part)e;
		else
			return null;
	}
	
	/**
	 * For each activity whose type names another activity of this part, copies the base's
	 * parameter types by position into parameters whose type is null. For example, base
	 * (a:Integer, b:Real) and derived (x, y:String) give x the type Integer and leave y as String.
	 * Returns -1 at the first count mismatch, after earlier activities are already updated, and 0
	 * otherwise.
	 */
	public int updateParameterTypeOfActionsWithBaseType() {
		
		for(SysmlV2ActivityDef a : activities) {
			
			if(a.type != null) {
				SysmlV2ActivityDef parentActivity = this.findActivity(a.type);
				// A base activity that is not in this part's own activities has no types to give.
				if(parentActivity == null)
					continue;
				if(parentActivity.parameters.size() != a.parameters.size()) {
					System.err.println("Number of parameters are different between " + parentActivity.name + " and " + a.name);
					return -1;
				}
				
				for(int i = 0; i < a.parameters.size(); ++i) {
					if(a.parameters.get(i).type == null)
						a.parameters.get(i).type = parentActivity.parameters.get(i).type;
				}
			}
		}
		
		return 0;
	}
	
	boolean hasNamespace() {
		// True once namespacePath holds any non-whitespace text; the default empty string gives
		// false.
		return !namespacePath.isBlank();
	}
}
