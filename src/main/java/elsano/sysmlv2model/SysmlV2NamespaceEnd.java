/*
 * Element whose only data is the block name passed in, marking where that block ends.
 */
package elsano.sysmlv2model;

public class SysmlV2NamespaceEnd extends SysmlV2Element {
	public SysmlV2NamespaceEnd(String blockName) {
		this.name = blockName;
	}

}
