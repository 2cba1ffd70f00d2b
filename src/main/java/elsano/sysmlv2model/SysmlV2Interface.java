/*
 * Records, by name, the part and port at each end, plus a type.
 */
package elsano.sysmlv2model;

public class SysmlV2Interface extends SysmlV2Element {
	public String fromPart;
	public String fromPort;
	public String toPart;
	public String toPort;
	public String type;
}
