/*
 * Holds one operation's name, return type, parameter list and default value. The constructor turns
 * the visibility text into the nested Visibility enum once, so same-package code reads the enum
 * field and the getters instead of reparsing the text.
 */
package statediagram.parser;

import java.util.List;

import codegen.CodegenConfig;

/**
 * 
 * Describes an operation with its name, visibility, type, parameters and default value.
 *
 */
public class OperationDescriptor {

	String name = null;
	List<StateVariable> parameters = null;
	String type = null;
	Visibility visibility = null;
	String defaultValue = null;
	
	OperationDescriptor(String name, String visibility, String type, List<StateVariable> parameters, String defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		
		// Matching is exact and case-sensitive, so only "protected", "private" and "public" map to
		// an enum value; a null visibility falls through to PUBLIC.
		if(visibility!= null) {
			if(visibility.equals("protected")) {
				this.visibility = Visibility.PROTECTED;
			}
			if(visibility.equals("private")) {
				this.visibility = Visibility.PRIVATE;
			}
			if(visibility.equals("public")) {				
				this.visibility = Visibility.PUBLIC;
			}
		} else {
			// no visibility provided -> use public by default
			if(CodegenConfig.getInstance().isEventsBitCodedFlag()) {
				System.out.println("Visibility of method " + name+ " not set. Set to default=public");
			}
			this.visibility = Visibility.PUBLIC;
		}
		// The caller's list is stored by reference, not copied, so later changes to it show
		// through getParameters.
		this.parameters = parameters;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public List<StateVariable> getParameters() {
		return parameters;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}	
	
	/**
	 * Any non-null default counts as present; check this before calling getDefaultValue, which
	 * otherwise returns null.
	 */
	public boolean hasDefaultValue() {
		if (defaultValue == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Visibility of an operation.
	 *
	 */
	public enum Visibility {
		PUBLIC,
		PROTECTED,
		PRIVATE
	}
}
