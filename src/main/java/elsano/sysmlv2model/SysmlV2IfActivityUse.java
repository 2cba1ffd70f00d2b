/*
 * An activity with a guard string, an else body that is created empty up front, and a list of
 * else-if bodies.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

public class SysmlV2IfActivityUse extends SysmlV2Activity {
	public String guard = null;
	public SysmlV2ActivityDef activityElseContent = new SysmlV2ActivityDef();
	public List<SysmlV2ActivityDef> activityElseIfContent = new ArrayList<>();
	
	/**
	 * Gives null for other element types and for null input.
	 */
	public static SysmlV2IfActivityUse asSysmlV2IfActivityUse(SysmlV2Element e) {
		if(e instanceof SysmlV2IfActivityUse)
			return (SysmlV2IfActivityUse)e;
		else
			return null;
	}
}
