/*
 * Pairs a part with a StateTree; both start as null.
 */
package elsano.sysmlv2model;

import statediagram.model.StateTree;

public class SysmlV2Tree extends SysmlV2Element {
	public SysmlV2Part part = null;
	public StateTree tree = null;
}
