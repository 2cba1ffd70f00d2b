/*
 * Ties a named state to the statediagram objects around it, to the part that hosts it and to the
 * parsed state tree.
 */
package elsano.sysmlv2model;

import statediagram.model.Region;
import statediagram.model.StateChart;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;

/**
 * A state attaches either to a parent ParsedState or to a Region, depending on the constructor; the
 * three-argument form sets neither.
 */
public class SysmlV2State extends SysmlV2Element  {
	public boolean isParallel = false;
	public ParsedState state = null;
	public SysmlV2Part part = null;
	public Region region = null;
	public StateChart model = null;
	public StateTree tree = null;
	/**
	 * isParentState starts true and no constructor changes it; model is likewise left null by
	 * every constructor.
	 */
	public boolean isParentState = true;
	
	public SysmlV2State(String stateName, ParsedState parent, SysmlV2Part hostingPart, boolean isParallel, StateTree parsedTree){
		this.name = stateName;
		this.state = parent;
		this.part = hostingPart;
		this.isParallel = isParallel;
		this.tree	  = parsedTree;		
	}

	public SysmlV2State(String stateName, Region parent, SysmlV2Part hostingPart, boolean isParallel, StateTree parsedTree){
		this.name = stateName;
		this.region = parent;
		this.part = hostingPart;
		this.isParallel = isParallel;
		this.tree	  = parsedTree;		
	}

	public SysmlV2State(String stateName, SysmlV2Part hostingPart, boolean isParallel, StateTree parsedTree){
		this.name = stateName;
		this.part = hostingPart;
		this.isParallel = isParallel;
		this.tree	  = parsedTree;		
	}

}
