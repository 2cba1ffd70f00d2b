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
import text.CodeWriter;

/**
 * Creates the language texts of the target language set in {@link CodegenConfig}: C# gets its
 * own; the C-like languages share the C++ ones.
 */
public class ActionFactory {

    private static boolean isCSharp() {
        return CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.CSHARP;
    }

    public CodeStyle createCodeStyle(String machineName) {
        if (isCSharp()) {
            return new CSharpSyntax();
        }
        return new CppSyntax();
    }

    public ActionCode createActionCode() {
        if (isCSharp()) {
            return new StateCodeHelper();
        }
        return new EventConsumedSyntax();
    }

    /** Tests on a state variable; both languages write them as if/else-if chains. */
    public ConditionalSpec createConditionalSpec(CodeWriter writer, CodeStyle style) {
        return new ConditionalBlockSyntax(writer, style);
    }

    public EventSelectionSpec createEventSelectionSpec(String machineName) {
        if (isCSharp()) {
            return new CSharpEventSelection(createCodeStyle(machineName));
        }
        // The SysML path qualifies each event with the enum the transition's event belongs to
        if (CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.Sysml2TextCppx) {
            return new EventBranchFormatter(createCodeStyle(machineName));
        }
        return new EventSelectionSyntax(createCodeStyle(machineName));
    }

    /**
     * Indent levels between a case label and the case labels of the nested switch: the nested
     * switch sits one level below its case label, its cases one more.
     */
    public int getIndentStep() {
        return 2;
    }
}
