/*
 * A typed variable, also used for part and port uses, carrying a multiplicity, a default value, a
 * unit and direction flags.
 */
package elsano.sysmlv2model;

import java.util.List;

public class SysmlV2Variable extends SysmlV2Element {
	public String type;
	public String defaultValue;
	public SysmlV2Multiplicity multiplicity = new SysmlV2Multiplicity();
	public String unit;
	public boolean isPrimitiveType = false;
	public boolean in = false;
	public boolean isOutOrInOut = false; 
	public boolean isPort = false;
	public boolean conjugate = false;
	/**
	 * Stays null unless assigned, so it is not an empty list by default.
	 */
	public List<String> initcode = null;
	
	public SysmlV2Variable(String variableName, String typeName){
		this.name = variableName;
		this.type = typeName;
	}
	
	/**
	 * These getters read through the current multiplicity object, so editing or replacing it
	 * changes what they return. The defaults are 1 to 1, with both limit flags false.
	 */
	public boolean getHasLowerLimit() {
		return this.multiplicity.hasLowerLimit;
	}

	public boolean getHasUpperLimit() {
		return this.multiplicity.hasUpperLimit;
	}

	public String getLowerLimit() {
		return this.multiplicity.lowerLimit;
	}

	public String getUpperLimit() {
		return this.multiplicity.upperLimit;
	}

	public String getPrefillPolicy() {
		return this.multiplicity.prefillPolicy;
	}

	public boolean getInitializeLoop() {
		return this.multiplicity.initializeLoop;
	}

}
