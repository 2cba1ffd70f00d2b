/*
 * Holds an activity's parameters, its ordered content elements and its action-flow model, with
 * queries over them. hasActionFlow inspects the flow model's nodes, while hasAttribute and
 * getChildActivities scan activityContent by element type.
 */
package elsano.sysmlv2model;

import java.util.ArrayList;
import java.util.List;

import elsano.sysmlv2model.flow.SysmlV2ActionFlowModel;
import elsano.sysmlv2model.flow.SysmlV2Node;

public class SysmlV2Activity extends SysmlV2Element {
	public boolean useAndDef = false;
	public SysmlV2Part belongsToPart;
	public boolean isAbstract = false;
	
	public List<SysmlV2Parameter> parameters = new ArrayList<>();
	public List<SysmlV2Element> activityContent = new ArrayList<>();
	public String type = null;
	public SysmlV2ActionFlowModel flowModel = new SysmlV2ActionFlowModel();
	public StateMachineParserBase stateMachineParserBase = null;
	
	/**
	 * A flow holding only its initial node counts as no flow. One InitNode gives false, an
	 * InitNode plus an action gives true, and no nodes at all gives false.
	 */
	public boolean hasActionFlow() {
		if(flowModel.getNodes().size() == 1 && flowModel.getNodes().get(0).getKind() == SysmlV2Node.Kind.InitNode)
			return false;
		
		return !flowModel.getNodes().isEmpty();
	}
	
	public boolean hasParameter(String parameterName) {
		
		// A null name gives false before the scan; after that, names must match exactly, including
		// case.
		if(parameterName == null)
			return false;
		
		for(SysmlV2Parameter p: parameters) {
			if(p.name.equals(parameterName))
				return true;
		}
		
		return false;
	}
	
	public boolean hasAttribute(String attributeName) {
		
		if(attributeName == null)
			return false;
		
		// Only variables in activityContent count here; parameters are checked by hasParameter.
		for(SysmlV2Element sve : activityContent) {
			if(sve instanceof SysmlV2Variable variable && variable.name.equals(attributeName))
				return true;
		}
		
		return false;
	}
	
	public List<SysmlV2Activity> getChildActivities(){
		// Builds a new list on each call, holding the activity definitions of activityContent in
		// content order.
		List<SysmlV2Activity> children = new ArrayList<>();
		for(SysmlV2Element el : activityContent) {
			if(el instanceof SysmlV2ActivityDef) {
				children.add((SysmlV2ActivityDef)el);
			}
		}
		
		return children;
	}
	
}
