/*
 * Count bounds that default to exactly one, with neither limit flagged as given.
 */
package elsano.sysmlv2model;

public class SysmlV2Multiplicity {
	public boolean hasLowerLimit = false;
	public boolean hasUpperLimit = false;
	public String lowerLimit = "1";
	public String upperLimit = "1";
	public String prefillPolicy = "PreFillPolicy::None";
	public boolean initializeLoop = true;
}
