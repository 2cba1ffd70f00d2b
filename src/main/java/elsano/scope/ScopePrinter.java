/*
 * Prints a scope tree to standard output, but only when the developer flag in the code generation
 * config is set. Each scope appears as a named block listing its elements; a part is followed by
 * its base part and an activity definition by its type, after " :> ". Child scopes are then
 * printed nested two spaces deeper.
 */
package elsano.scope;

import codegen.CodegenConfig;
import elsano.sysmlv2model.SysmlV2ActivityDef;
import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2Part;

public class ScopePrinter {
    private ScopeStack scopes = null;

    public ScopePrinter(ScopeStack scopes) {
        this.scopes = scopes;
    }

	public static void dump(Scope globalScope) {
		if (CodegenConfig.getInstance().isDeveloperFlag() == false) {
			return;
		}
		dumpScope(globalScope, 0);
	}

	private static void dumpScope(Scope s, int indent) {
		writeIndent(indent);
		System.out.println("Scope: " + s.getName() + " {");
		
		for (SysmlV2Element e : s.getElements().values()) {
			writeIndent(indent + 1);			
			System.out.print("-  " + e.name);
			if (e instanceof SysmlV2Part) {
				SysmlV2Part part = (SysmlV2Part) e;
				if (part.basepart != null) {
					System.out.print(" :> " + part.basepart);
				}
			} else if (e instanceof SysmlV2ActivityDef) {
				SysmlV2ActivityDef actDef = (SysmlV2ActivityDef) e;
				if (actDef.type != null) {
					System.out.print(" :> " + actDef.type);
				}
			}
			System.out.println();
		}

		// Child scopes are printed after all elements of the scope, so the listing does not follow
		// the mixed order kept in the scope's entries.
		for (Scope child : s.getChildren()) {
			dumpScope(child, indent + 1);
		}
		writeIndent(indent);
		System.out.println("} // close scope "  + s.getName());
	}

	private static void writeIndent(int indent) {
		for (int i = 0; i < indent; i++) {
			System.out.print("  ");
		}
	}

}
