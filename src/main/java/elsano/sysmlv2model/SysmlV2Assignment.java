/*
 * Holds an assignment's full text and its two sides, both sides defaulting to empty strings.
 */
package elsano.sysmlv2model;

public class SysmlV2Assignment extends SysmlV2Element  {
	public String assignment = null;
	public String leftSide   = "";
	public String rightSide  = "";
}
