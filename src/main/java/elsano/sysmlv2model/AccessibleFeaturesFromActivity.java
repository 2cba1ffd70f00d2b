/*
 * Computes which features an activity can reach and the access prefix each one needs, filling
 * three lists that callers read through the getters after a compute call. getAccessibleFeaturesEx
 * resolves the activity in the ScopeStack and walks its scope chain upward, asking
 * getChainToActivity or getChainToPart for a prefix that depends on how far up each scope lies.
 * getAccessibleFeatures starts from the activity's owning part instead. Both clear all three lists
 * first, and both use extractAttributesOfPart, which follows basepart links through the same
 * ScopeStack.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elsano.scope.Scope;
import elsano.scope.ScopeStack;

public class AccessibleFeaturesFromActivity {
	ScopeStack symtab = null;
	public String parentElementName = null;
	/**
	 * One reachable feature: its type text, its name, the prefix path that reaches it, and an
	 * accessor marker that stays empty except for part uses, where it is "*".
	 */
	public class AccessibleFeature{
		public String type;
		public String path;
		public String name;
		public String accessor = "";
		
		public AccessibleFeature(String type, String name, String path){
			this.type = type;
			this.path = path;
			this.name = name;
		}
		
		public AccessibleFeature(String type, String name, String path, String accessor){
			this.type = type;
			this.path = path;
			this.name = name;
			this.accessor = accessor;
		}
		
		@Override
		public String toString() {
			// A feature speed of type Real reached via parent_. prints as speed:Real@parent_.; the
			// accessor is left out.
			return name + ":" + type + "@" + path;
		 }
		
	}
	
	/**
	 * The getters hand out these same list objects, so a list a caller still holds is emptied and
	 * refilled by the next compute call.
	 */
	List<AccessibleFeature> accessViaParent 	  = new ArrayList<>();
	List<AccessibleFeature> accessDirectly 		  = new ArrayList<>();
	List<AccessibleFeature> parameterOfActivity = new ArrayList<>();
	
	String stopName = null;
	Boolean stopNameReached  = false;
		
	public AccessibleFeaturesFromActivity(ScopeStack symtab) {
		this.symtab = symtab;
	}

	public List<AccessibleFeature> getAccessViaParent(){
		return this.accessViaParent;
	}
	
	public List<AccessibleFeature> getAccessDirectly() {
		return accessDirectly;
	}
	
	public List<AccessibleFeature> getParameterOfActivity(){
		return parameterOfActivity;
	}
	
	/**
	 * Expects activity.name to resolve in symtab, since the findElement result is dereferenced
	 * directly. parentElementName is set only when the parent scope is owned by an activity
	 * definition (its name plus "Def") or by a part; otherwise it keeps the value from an earlier
	 * call.
	 */
	public void getAccessibleFeaturesEx(SysmlV2Activity activity) {
		accessViaParent.clear();
		accessDirectly.clear();
		parameterOfActivity.clear();
		
		int depth = 0;
		Scope definingScope = symtab.findElement(activity.name).getDefiningScope();
		Scope parentScope = definingScope != null ? definingScope.getParent() : null;
		
		if(parentScope != null) {
			if(parentScope.getOwner() instanceof SysmlV2ActivityDef)  {
				parentElementName = parentScope.getOwner().name + "Def";
			} else if(parentScope.getOwner() instanceof SysmlV2Part) {
				parentElementName = parentScope.getOwner().name;
			}  
		} 
		
		// walk up the scope chain and collect features reachable from each enclosing owner
		for(;definingScope != null;) {
			SysmlV2Element element = null;
			// depth counts the scopes visited, so the defining scope itself is depth 1 and its
			// parent depth 2; both chain helpers map every depth up to 2 to plain parent_.
			depth++;
			element = definingScope.getOwner();
			if(element instanceof SysmlV2Variable it){
				accessViaParent.add(new AccessibleFeature(it.type, it.name, getChainToActivity(depth)));
			} else if(element instanceof SysmlV2ActivityUse it){
				accessViaParent.add(new AccessibleFeature(it.type, it.name, getChainToActivity(depth)));
			} else if(element instanceof SysmlV2Part it){
				// A part found at depth 4 is reached as parent_.getParentAction().getPart().
				extractAttributesOfPart(it, getChainToPart(depth));
			} else if(element instanceof SysmlV2ActivityDef it && it != activity){
				String chain = getChainToActivity(depth);
				
				for(SysmlV2Element el : it.activityContent) {
					if(activity == el) 
						continue;
					else if(el instanceof SysmlV2Variable v) {
						accessViaParent.add(new AccessibleFeature(v.type, v.name, chain));
					} else if(el instanceof SysmlV2ActivityUse v){
						accessDirectly.add(new AccessibleFeature(v.type, v.name, chain));
					}
				}
			}
					
			// The walk ends when getParent returns null at the top of the chain.
			definingScope	= definingScope.getParent();
		}
		
	}
	
	
	
	/**
	 * Fills only accessViaParent, taking the features of activity.belongsToPart and its base parts
	 * with the prefix parent_., so belongsToPart must be non-null. stopName records the activity
	 * name.
	 */
	public void getAccessibleFeatures(SysmlV2Activity activity) {
		accessViaParent.clear();
		accessDirectly.clear();
		parameterOfActivity.clear();
		stopName = activity.name;
		extractAttributesOfPart(activity.belongsToPart, "parent_.");
		
		for(SysmlV2Element element : activity.activityContent) {
			if(element instanceof SysmlV2Variable) {
				;
			} else if(element instanceof SysmlV2ActivityUse){
				;
			} else if(element instanceof SysmlV2ActivityDef){
				;
			} 
		}
		
		getAccessibleFeaturesOfActivity(activity, "");
	}
	
	/**
	 * Appends the part's variables, then its part uses, then its port uses. It then recurses into
	 * the base part when symtab resolves basepart to a SysmlV2Part, so inherited features use the
	 * same path and come after the part's own.
	 */
	private void extractAttributesOfPart(SysmlV2Part part, String path) {
		for(SysmlV2Variable v : part.variables) {
			accessViaParent.add(new AccessibleFeature(v.type, v.name, path));
		}
		
		for(SysmlV2Variable pu : part.partUse) {
			accessViaParent.add(new AccessibleFeature(pu.type, pu.name, path, "*"));
		}
		
		for(SysmlV2Variable pu : part.portUse) {
			// An input port use of type Speed becomes InputPort<Speed>; any other port use becomes
			// Port<Speed>.
			accessViaParent.add(new AccessibleFeature((pu.in ? "InputPort" : "Port") + "<" + pu.type + ">", pu.name, path));
		}
		
		if(part.basepart != null) {
			SysmlV2Element e = symtab.findElement(part.basepart);
			if(e instanceof SysmlV2Part) {
				extractAttributesOfPart((SysmlV2Part)e, path);
			}
		}
	}
	
	private void getAccessibleFeaturesOfActivity(SysmlV2Activity activity, String path) {
		for(SysmlV2Element el : activity.activityContent) {
			if(el instanceof SysmlV2Variable) {
				;
			} else if(el instanceof SysmlV2ActivityDef v){
				if(v.type != null) {
					
				} else {
					
				}
			}
		}
	}
	
	/**
	 * Depths 0 to 2 give parent_., and depth 3 gives parent_.getParentAction(). Depth 5 gives
	 * parent_. followed by three getParentAction(). calls, one for each level above 2.
	 */
	private String getChainToActivity(int depth) {
		if(depth <= 0)
			return "parent_.";
		else {
			if(depth <= 2)
			 	return "parent_." ;
			else
				return "parent_." + String.join("", Collections.nCopies(depth-2, "getParentAction().") );
		}
	}
	 
	/**
	 * Same scheme, but ending in getPart() from depth 3 on: depth 3 gives parent_.getPart(), and
	 * depth 5 gives parent_.getParentAction().getParentAction().getPart().
	 */
	private String getChainToPart(int depth) {
		if(depth <= 2)
		 	return "parent_." ;
		else 
			if(depth == 3)
				return "parent_.getPart()." ;
			else
				return "parent_." + String.join("", Collections.nCopies(depth-3, "getParentAction().")) + "getPart()." ;
	}

}
