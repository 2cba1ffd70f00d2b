/*
 * Base model element: a name plus the Scope that defines it, which stays null until
 * setDefiningScope is called.
 */
package elsano.sysmlv2model;

import elsano.scope.Scope;

public class SysmlV2Element {
	public String name;
	private Scope definingScope;
	
	@Override
	public String toString() {
		return name;
	}
	
	public void setDefiningScope(Scope scope) {
		this.definingScope = scope;
	}
	
	public Scope getDefiningScope() {
		return this.definingScope;
	}

}
