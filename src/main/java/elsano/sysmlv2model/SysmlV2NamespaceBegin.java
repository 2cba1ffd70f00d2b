/*
 * Element whose only data is the block name passed in, marking where that block begins.
 */
package elsano.sysmlv2model;

public class SysmlV2NamespaceBegin extends SysmlV2Element {
	public SysmlV2NamespaceBegin(String blockName) {
		this.name = blockName;
	}

}
