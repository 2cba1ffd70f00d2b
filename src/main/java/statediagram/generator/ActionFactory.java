package statediagram.generator;

import codegen.CodegenConfig;
import statediagram.cpp.ConditionalBlockSyntax;
import statediagram.cpp.CppSyntax;
import statediagram.cpp.EventConsumedSyntax;
import statediagram.cpp.EventSelectionSyntax;
import statediagram.cppgen.EventBranchFormatter;
import statediagram.csharp.CSharpEventSelection;
import statediagram.csharp.CSharpSyntax;
import statediagram.csharp.StateCodeHelper;
import statediagram.generator.clanguage.DefaultCodeStyle;
import statediagram.generator.go.GoEventSelection;
import statediagram.generator.go.GoSyntax;
import statediagram.generator.java.JavaSyntax;
import statediagram.generator.javascript.JavaScriptSyntax;
import statediagram.generator.lua.LuaActionCode;
import statediagram.generator.lua.LuaConditional;
import statediagram.generator.lua.LuaEventSelection;
import statediagram.generator.lua.LuaSyntax;
import statediagram.generator.python.PythonActionCode;
import statediagram.generator.python.PythonConditional;
import statediagram.generator.python.PythonEventSelection;
import statediagram.generator.python.PythonSyntax;
import statediagram.generator.rust.RustEventSelection;
import statediagram.generator.rust.RustSyntax;
import statediagram.generator.swift.SwiftSyntax;
import text.CodeWriter;

/**
 * Creates the language texts of the target language set in {@link CodegenConfig}; languages
 * without texts of their own use the C++ ones.
 */
public class ActionFactory {

    /**
     * Every target not listed here writes C++ texts; only CX passes the machine name on.
     */
    public CodeStyle createCodeStyle(String machineName) {
        switch (CodegenConfig.getInstance().getTargetLanguage()) {
            case CSHARP:
                return new CSharpSyntax();
            case GOLang:
                return new GoSyntax();
            case SWIFT:
                return new SwiftSyntax();
            case RUST:
                return new RustSyntax();
            case CX:
                return new DefaultCodeStyle(machineName);
            case JAVA:
                return new JavaSyntax();
            case JS:
            case MJS:
                return new JavaScriptSyntax();
            case PYTHON:
                return new PythonSyntax();
            case LUA:
                return new LuaSyntax();
            default:
                break;
        }
        return new CppSyntax();
    }

    /**
     * Seven targets share the C# helper, Python and Lua have their own flag texts, and all others
     * use the C++ ones.
     */
    public ActionCode createActionCode() {
        switch (CodegenConfig.getInstance().getTargetLanguage()) {
            case CSHARP:
            case GOLang:
            case SWIFT:
            case RUST:
            case JAVA:
            case JS:
            case MJS:
                return new StateCodeHelper(); // the consumed flag is an int as in C#
            case PYTHON:
                return new PythonActionCode();
            case LUA:
                return new LuaActionCode();
            default:
                break;
        }
        // Used for C++, CX, the SysML target and any other target not listed above.
        return new EventConsumedSyntax();
    }

    /** Tests on a state variable: C-like if/else-if chains; Python and Lua have their own. */
    public ConditionalSpec createConditionalSpec(CodeWriter writer, CodeStyle style) {
        // Only Python and Lua leave the C-like if/else-if chain; every other target gets it with
        // the given writer and style.
        switch (CodegenConfig.getInstance().getTargetLanguage()) {
            case PYTHON:
                return new PythonConditional();
            case LUA:
                return new LuaConditional();
            default:
                break;
        }
        return new ConditionalBlockSyntax(writer, style);
    }

    /**
     * Each call builds a fresh code style through createCodeStyle, so the selection writes with
     * the style of the same target. Swift, Java and the JS targets reuse the C# selection.
     */
    public EventSelectionSpec createEventSelectionSpec(String machineName) {
        switch (CodegenConfig.getInstance().getTargetLanguage()) {
            case GOLang:
                return new GoEventSelection(createCodeStyle(machineName));
            case CSHARP:
            case SWIFT:
            case JAVA:
            case JS:
            case MJS:
                return new CSharpEventSelection(createCodeStyle(machineName));
            case PYTHON:
                return new PythonEventSelection();
            case LUA:
                return new LuaEventSelection();
            case RUST:
                return new RustEventSelection(createCodeStyle(machineName));
            case Sysml2TextCppx:
                // the SysML path qualifies each event with the enum its event belongs to
                return new EventBranchFormatter(createCodeStyle(machineName));
            default:
                break;
        }
        // Used for C++, CX and every other target not listed above.
        return new EventSelectionSyntax(createCodeStyle(machineName));
    }

    /**
     * Indent levels between a case label and the case labels of the nested switch: the nested
     * switch sits one level below its case label, its cases one more.
     */
    public int getIndentStep() {
        // The same for every target: one level for the nested switch, one more for its cases.
        return 2;
    }
}
