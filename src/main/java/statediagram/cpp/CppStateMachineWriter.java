package statediagram.cpp;

import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.parser.StateVariable;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.generator.ActionFactory;
import statediagram.generator.ActionCode;
import statediagram.generator.CodeStyle;
import statediagram.generator.StateMachineCodeGenerator;
import text.CodeWriter;

/**
 * Code generator which writes the C++ header and source code of the state-machine.
 *
 * The class uses configuration data to generate code fitting to the requirements
 * of the user.
 */

public class CppStateMachineWriter extends StateMachineCodeGenerator{

    public CppStateMachineWriter( StateChart chart, String machineName) {
        super(chart, machineName);
    }

    public void writeEventEnum( String machineName, FileWriter targetFile, String modelFileName, StateChart chart ){
        this.fileWriter = targetFile;
        int ind = 0;
        CodeStyle syntax = new CppSyntax();
        CodegenConfig cfg = CodegenConfig.getInstance();
        String versionHeader = cfg.getVersionHeader();

        CodeWriter out = new CodeWriter();
        out.setWriter(targetFile);
        NamespaceHelper nsHelper = new NamespaceHelper();

        writeCopyright(out, syntax);
        out.writeLine(syntax.commentOpen() + " This file is generated from " + modelFileName + " - do not edit manually " +
                syntax.commentClose());
        out.writeLine(syntax.commentOpen() + " Generated on: " + cfg.getDateHeader() + versionHeader + " */\n\n");

        // Write header guard
        nsHelper.writeHeaderGuardStart( out, machineName.toUpperCase() +
                nsHelper.namespaceMacroPrefix() + "_EXT" );

        out.writeLine("");

        if( cfg.isUseStdLibrary())
        {
            out.writeLine("#include <cstdint>");
            out.writeLine("");
        }

        out.writeLine("// Events which can be sent to the state-machine");

        Collection<String> unique_events = new TreeSet<>();
        for( Transition trans : chart.getTransitions() ){
            if( !trans.isStartTransition() && (trans.getEvent() != null) ) {
                if (trans.getEvent().compareTo("") == 0) {
                    continue;
                }
                unique_events.add(trans.getEvent());
            }
        }
        Iterator<String> evIT = unique_events.iterator();
        int noMsgFound = 0;
        int evstart = Integer.parseInt(cfg.getProperties().getProperty(
                "EventFirstValue"));
        boolean first = true;

        nsHelper.openNamespace(out, ind);
        if( cfg.isUseEnumBaseTypes() )
        {
            String baseType = cfg.getEnumBaseTypeForEvents();
            out.writeLine(out.indentString(ind+1)+"enum class " + machineName.toUpperCase() + "_EVENT_T : "
                    + baseType + " {");
        } else {
            out.writeLine(out.indentString(ind+1)+"enum " + machineName.toUpperCase() + "_EVENT_T {");
        }

        while (evIT.hasNext()) {
            String event = evIT.next();
            if( event.compareTo( machineName.toUpperCase() + "_NO_MSG" )==0 ) noMsgFound = 1;
            if( first ) {
                out.writeLine(out.indentString(ind+3)+event + "=" + evstart + "U,");
                first = false;
            }
            else {
                out.writeLine(out.indentString(ind+3)+event + ",");
            }
        }

        if( noMsgFound==0 )
            out.writeLine(out.indentString(ind+3)+machineName.toUpperCase() + "_NO_MSG");

        out.writeLine(out.indentString(ind+1)+"};\n");
        out.writeLine("");
        out.writeLine("");
        out.writeLine("");
        out.writeLine("");

        nsHelper.closeNamespace(out, ind);

        out.writeLine("\n#endif");
    }

    /**
     * Generate the header file of for a cpp machine.
     *
     * @throws CodegenException
     */
    @Override
    public void writeHeader( String machineName, FileWriter targetFile, String modelFileName, StateChart modelInFile )
            throws CodegenException {

        this.fileWriter = targetFile;
        int ind = 0;
        CodeStyle syntax = new CppSyntax();
        CodegenConfig cfg = CodegenConfig.getInstance();
        String versionHeader = cfg.getVersionHeader();

        CodeWriter out = new CodeWriter();
        out.setWriter(targetFile);
        NamespaceHelper nsHelper = new NamespaceHelper();

        writeCopyright(out, syntax);
        out.writeLine(syntax.commentOpen() + " This file is generated from " + modelFileName + " - do not edit manually " +
                        syntax.commentClose());
        out.writeLine(syntax.commentOpen() + " Generated on: " + cfg.getDateHeader() + versionHeader + " */\n\n");

        // Write header guard
        nsHelper.writeHeaderGuardStart( out, machineName.toUpperCase() +
                nsHelper.namespaceMacroPrefix());
        out.writeLine("");

        if( cfg.isGenerateDoxygenGraph()){
            try {
                out.writeLine(buildGraphComment(modelInFile));
            } catch ( Exception ex) {
                out.writeLine("/* Error - could not create dot representation of the machine */");
            }
        }

        /**
         * Check for additional code to be  added by the user.  These can be includes
         * or code fragments.
         */
        String userCode = cfg.getAdditionalMachineInclude();
        if( !userCode.isBlank() ){
            out.writeLine("// User defined includes");
            out.writeLine(userCode);
            out.writeLine("");
        }

        /**
         * Create class name inclusion
         */
        if( cfg.isSysml2Text()){
            out.writeLine("#include <" + cfg.getBaseClassName() + ".h>");
            if( cfg.hasPartialClassName() ){
                out.writeLine("using namespace " + cfg.getPartialClassName()+ ";");
            }
        }

        if( cfg.isUseStdLibrary())
        {
            out.writeLine("#include <cstdint>");
            out.writeLine("#include <string>");
            if( cfg.isUseForwardListForInnermostStates()) {
                out.writeLine("#include <forward_list>");
            } else {
                out.writeLine("#include <utility> // For std::pair");
                out.writeLine("#include <array>   // For std::array");
            }

            if( cfg.getStatePointerStyle()!= CodegenConfig.PointerStyle.RAW )
            {
                out.writeLine("#include <memory>");
            }
        }

        if( !cfg.isSysml2Text() ) {
            out.writeLine("#include \"" + machineName + "_ext.h\"");
        }

        if( cfg.isSeparateStateClasses()){
            String baseStates = cfg.getBaseClassStates();

            if( !baseStates.isEmpty() && !cfg.isSysml2Text()){
                out.writeLine("#include \"" + baseStates + ".h\"");
            }

            out.writeLine("#include \"" + machineName + "Factory" + ".h\"" );

            if( cfg.isCreateOneCppStateHeaderFileOnly() ) {
                out.writeLine("#include \"" + machineName + "State" + ".h\"" );
            } else {
                for (State state : modelInFile.getStates(true)) {
                    if (state.getName() == null ) continue;
                    out.writeLine("#include \"" + state.getName() + "State.h\"");
                }
            }
        }

        String baseMachine = cfg.getBaseClassMachine();
        if( !baseMachine.isEmpty() && !cfg.isSysml2Text()){
            out.writeLine("#include \""+baseMachine + ".h\"");
        }

        ind = nsHelper.openNamespace(out, ind);

        if( !cfg.getBaseClassMachine().isEmpty() ) {
            out.writeLine(out.indentString(ind)+"class " + machineName + ": public " + cfg.getBaseClassMachine());
        } else {
            out.writeLine(out.indentString(ind)+"class " + machineName);
        }
        out.writeLine(out.indentString(ind)+"{");
        out.writeLine(out.indentString(ind+1)+"public:");
        out.writeLine(out.indentString(ind+2)+"explicit " + machineName + "("+nsHelper.voidKeyword()+");");
        if( cfg.isSeparateStateClasses() ) {
            out.writeLine(out.indentString(ind+2)+"explicit " + machineName + "(" + machineName + "Factory* ptr);");
        }
        out.writeLine("");

        String dstruct = destructorDecl(true);
        if (dstruct.length() != 0) {
            out.writeLine("");
            out.writeLine(out.indentString(ind+2)+dstruct + "();");
        }

        out.writeLine("");

        /**
         * Declare the processEvent function
         */
        if( !cfg.isCppxTemplateUse() || !cfg.isCppHsmFunctionWithEventParameter() ) {
            if (!cfg.isCppxTemplateUse() ) {
                if (cfg.isCppHsmFunctionWithEventParameter() && !cfg.isEnableTrailingReturnType()) {
                    out.writeLine(out.indentString(ind + 2) + syntax.returnTypePrefix(machineName) + "processEvent(const " + machineName.toUpperCase() + "_EVENT_T msg);");
                } else if(  cfg.isCppHsmFunctionWithEventParameter() && cfg.isEnableTrailingReturnType() )
                {
                    out.writeLine(out.indentString(ind + 2) + "auto processEvent(const " + machineName.toUpperCase() + "_EVENT_T msg) -> " +
                            syntax.returnTypePrefix(machineName) + ";");
                }else {
                    out.writeLine(out.indentString(ind+2)+syntax.returnTypePrefix(machineName)+"processEvent("+nsHelper.voidKeyword()+");");
                }
            }
        }

        out.writeLine("");
        out.writeLine(out.indentString(ind+2)+"void initialize("+nsHelper.voidKeyword()+");");
        out.writeLine("");

        String reset_decls = resetHistoryDecls( out, ind+2, machineName,
                modelInFile.getStateTree().getRootState(), modelInFile);

        if( !reset_decls.isBlank() )
        {
            out.writeLine(out.indentString(ind+2)+"// Helper(s) to reset history");
            out.writeRaw(reset_decls);
        }

        out.writeLine("");
        out.writeLine("");
        /**
         * Write the state enumeration
         */
        if( cfg.isUseEnumBaseTypes() )
        {
            String baseType = cfg.getEnumBaseTypeForStates();
            out.writeLine(out.indentString(ind+2)+"enum class States : " + baseType + " {");
        } else {
            out.writeLine(out.indentString(ind+2)+"enum States{");
        }

        for( State state : modelInFile.getStates(true)) {
            if (state.getName() == null ) continue;
            out.writeLine(out.indentString(ind+3)+state.getName() + ",");
        }
        out.writeLine(out.indentString(ind+3)+"NUM_STATES  // number of states in the machine");
        out.writeLine(out.indentString(ind+2)+"};");
        out.writeLine("");

        /**
         * Write IsIn and isInRegion functions
         */
        ActiveStateWriter activeWriter = new ActiveStateWriter(modelInFile, machineName);

        activeWriter.writeStateChecks(out, ind + 1, modelInFile, false );
        activeWriter.writeStates(out, ind + 1 );

        if( cfg.isUseStdLibrary() )
        {
            activeWriter.writeInnermostActiveStates( out, ind + 1 );
        } else {
            out.writeLine("");
            out.writeLine(out.indentString(ind+2)+ "// Helper returning the innermost active state id.");
            if( cfg.isEnableTrailingReturnType() ) {
                out.writeLine(out.indentString(ind + 2) + "auto getInnermostActiveState(" +
                        nsHelper.voidKeyword() + ") const -> States;");
            } else {
                out.writeLine(out.indentString(ind + 2) + "States getInnermostActiveState(" +
                        nsHelper.voidKeyword() + ") const;");
            }
            out.writeLine("");
        }

        /**
         * Write the function to return state and event names as string
         */
        out.writeLine("");
        if( cfg.isUseStdLibrary())
        {
            if( cfg.isEnableTrailingReturnType()) {
                out.writeLine(out.indentString(ind + 2) + "// Returns the state name as string");
                out.writeLine(out.indentString(ind + 2) + "auto getNameByState(const States state) const -> std::string ;");
                out.writeLine("");
                out.writeLine(out.indentString(ind + 2) + "// Returns the event as string");
                out.writeLine(out.indentString(ind + 2) + "auto getNameByEvent(const " + machineName.toUpperCase() + "_EVENT_T evt) const -> std::string;");
            } else {
                out.writeLine(out.indentString(ind + 2) + "// Returns the state name as string");
                out.writeLine(out.indentString(ind + 2) + "const std::string getNameByState(const States state) const;");
                out.writeLine("");
                out.writeLine(out.indentString(ind + 2) + "// Returns the event as string");
                out.writeLine(out.indentString(ind + 2) + "const std::string getNameByEvent(const " + machineName.toUpperCase() + "_EVENT_T evt) const;");
            }
        } else {
            out.writeLine(out.indentString(ind + 2) + "// Returns the state name as string");
            out.writeLine(out.indentString(ind + 2) + "const char* getNameByState(const unsigned short state) const;");
            out.writeLine("");
            out.writeLine(out.indentString(ind + 2) + "// Returns the event as string");
            out.writeLine(out.indentString(ind + 2) + "const char* getNameByEvent(const " + machineName.toUpperCase() + "_EVENT_T evt) const;");
        }
        out.writeLine("");

        out.writeLine(out.indentString(ind+1)+ cfg.getVisibilityInitializedVar() );

        String type =  cfg.getInitializedFlagTypeOfStateMachine();

        out.writeLine("");

        /**
         * Write the validation handler prototype
         */
        if( cfg.isValidationCall()) {
            out.writeLine(out.indentString(ind+2)+"// Prototype of the validation handler.");
            out.writeLine(out.indentString(ind+2)+"// You have to implement this function yourself and define your own");
            out.writeLine(out.indentString(ind+2)+"// reaction if the validation fails.");
            out.writeLine(out.indentString(ind+2)+"virtual void validationHandler(const States from, const States to) const=0;");
        }

        out.writeLine("");
        out.writeLine(out.indentString(ind+2)+ type + " m_initialized;");
        out.writeLine("");

        /**
         * State instances, in case the config requires a factory
         */
        writeStateMembers(machineName, modelInFile, ind, out);

        out.writeLine("");
        out.writeLine("");

        out.writeLine(out.indentString(ind+1)+ cfg.getVisibilityStateVars());
        out.writeLine(out.indentString(ind+2)+"// State variables");
        out.writeLine(out.indentString(ind+2)+"struct stateVarsT{");
        writeStateVars(machineName, modelInFile, ind+2, out);
        out.writeLine(out.indentString(ind+2) + "};");
        out.writeLine("");
        out.writeLine(out.indentString(ind+2)+"stateVarsT stateVars;");
        out.writeLine(out.indentString(ind+2)+"stateVarsT stateVarsCopy;");
        out.writeLine("");

        if(cfg.instanceAttributes.size()>0){
            out.writeLine(out.indentString(ind+1)+"// Additional instance variables");
        }
        String sectionName ="";
        for( StateVariable attrib : cfg.instanceAttributes){
            if( !sectionName.equals(attrib.visibility)) {
                out.writeLine("");
                sectionName = attrib.visibility;
                out.writeLine(out.indentString(ind+1)+attrib.visibility + ":");
            }
            out.writeLine(out.indentString(ind+2)+attrib.type + " " + attrib.name + ";");
        }

        out.writeLine("");

        if( !cfg.isInlineChangeToStateCode() ){
            out.writeLine("");
            out.writeLine(out.indentString(ind+2)+"// Prototypes for the change state function");
            out.writeLine(out.indentString(ind+2)+"void " + machineName.toLowerCase() + "ChangeToState(States state);");
            out.writeRaw(out.indentText(this.changeToStateDecls( machineName, modelInFile.getStateTree().getRootState(), out,
                    modelInFile), ind+2,false));
            out.writeLine("");
        }

        out.writeLine("");
        out.writeLine("");
        out.writeLine("");



        if( !cfg.isCppxTemplateUse() ) {
            writeRegionPrototypes(machineName, modelInFile, cfg, out, syntax, ind + 2);
        }

        out.writeLine("");

        if( cfg.isCppxTemplateUse() ) {
            out.writeLine(out.indentString(ind + 1) + "public:");
            writeProcessEvent(machineName, modelFileName, modelInFile, ind + 2, syntax, out, false);
        }

        out.writeLine(out.indentString(ind)+"};");
        nsHelper.closeNamespace(out, ind);

        out.writeLine("");

        out.writeLine("#endif // __" + machineName.toUpperCase() +
                nsHelper.namespaceMacroPrefix() + "_H__");
        out.writeLine("");

    }

    private void writeStateMembers(String machineName, StateChart modelInFile, int ind, CodeWriter out) {
        CodegenConfig cfg = CodegenConfig.getInstance();

        if( cfg.isSeparateStateClasses() ) {
            out.writeLine("");
            out.writeLine(out.indentString(ind+1)+"//states");
            switch (cfg.getStatePointerStyle()) {
                case RAW -> {
                        for (State state : modelInFile.getStates(true)) {
                        if (state.getName() == null) continue;
                        out.writeLine(out.indentString(ind + 1) + state.getName() + "State * m_" + state.getName().toLowerCase() + ";");
                    }
                }
                case SHARED -> {
                    for (State state : modelInFile.getStates(true)) {
                        if (state.getName() == null) continue;
                        out.writeLine(out.indentString(ind + 1) + "std::shared_ptr<" + state.getName() + "State> m_" + state.getName().toLowerCase() + ";");
                    }
                }
                case UNIQUE -> {
                    for (State state : modelInFile.getStates(true)) {
                        if (state.getName() == null) continue;
                        out.writeLine(out.indentString(ind + 1) + "std::unique_ptr<" + state.getName() + "State> m_" + state.getName().toLowerCase() + ";");
                    }
                }
            }

            out.writeLine("");
            out.writeLine(out.indentString(ind+1) + "//factory to create states");
            out.writeLine(out.indentString(ind+1) + machineName + "Factory* m_factory;");
        }
    }

    protected void writeStateVars( String machineName, StateChart modelInFile, int ind, CodeWriter out){

        out.writeLine(out.indentString(ind+1) + "States "+languageSyntax.getStateVarName()+";");
        String str = getStateVariables( machineName, modelInFile.getStateTree().getRootState(), modelInFile,
                "States ", ";\n");
        if (str.length() != 0) {
            out.writeRaw(out.indentText(str, ind+1,false));
        }

    }


    private String changeToStateDecls( String machineName, State st, CodeWriter out, StateChart modelInFile) {
        String changestate = "";
        for (State substate : modelInFile.getStateTree().getChildStates( st, false )) {
            if (!substate.getSubstates().isEmpty()) {
                changestate = changestate + "void " +
                        machineName.toLowerCase() + "ChangeToState" + substate.getName() + "(States state);\n";
                changestate = changestate + changeToStateDecls( machineName, substate, out, modelInFile);
            } else if (substate.hasRegions()) {
                for (Region region : substate.getRegions()) {
                    changestate = changestate + "void " +
                            machineName.toLowerCase() + "ChangeToState" + region.getName() + "(States state);\n";
                    changestate = changestate + changeToStateDecls( machineName, region.getStateTree().getRootState(), out, region);
                }
            }
        }
        return changestate;
    }


    private String resetHistoryDecls( CodeWriter out, int ind, String machineName, State st, StateChart modelInFile ) {
        String reset_hist = "";

        NamespaceHelper nsHelper = new NamespaceHelper();
        for (State substate : modelInFile.getStateTree().getChildStates( st, false )) {
            if (!substate.getSubstates().isEmpty()) {
                reset_hist = reset_hist+ out.indentString(ind)+"void resetHistory"+substate.getName() +
                        "(" + nsHelper.voidKeyword() + ");\n";
                reset_hist = reset_hist + resetHistoryDecls(out, ind, machineName, substate, modelInFile );
            }
        }
        return reset_hist;
    }




    @Override
    public void writeSource(String machineName, FileWriter out, String modelFileName, StateChart stateChart)
            throws CodegenException {

        this.fileWriter = out;
        this.modelFileName = modelFileName;
        int ind = 0;
        CodeStyle syntax = new CppSyntax();
        CodegenConfig cfg = CodegenConfig.getInstance();
        String versionHeader = cfg.getVersionHeader();

        CodeWriter codeWriter = new CodeWriter();
        codeWriter.setWriter(out);
        CodeWriter.setLineEnding(machineName);
        NamespaceHelper nsHelper = new NamespaceHelper();

        writeCopyright( codeWriter, syntax );
        codeWriter.writeLine( syntax.commentOpen() +
                " This file is generated from " + modelFileName +
                " - do not edit manually " + syntax.commentClose());
        codeWriter.writeLine( syntax.commentOpen() + " Generated on: " +
                CodegenConfig.getInstance().getDateHeader() +
                versionHeader + " */\n\n");

        if( stateChart.hasHeaderComment() ){
            codeWriter.writeLine(stateChart.getHeaderComment());
        } else {
            codeWriter.writeLine("/* Include default headers (no header definition in UML state-chart provided) */");
            codeWriter.writeLine("/* Define a header comment in your statediagram.model to define own includes here. */");
            codeWriter.writeLine("#include <cstdint>");
            if (CodegenConfig.getInstance().isUseStdLibrary()) {
                codeWriter.writeLine("#include <array>");
                codeWriter.writeLine("#include <string>");
            }

            if(CodegenConfig.getInstance().getStatePointerStyle()!=CodegenConfig.PointerStyle.RAW)
            {
                codeWriter.writeLine("#include <memory>");
            }

            if( !CodegenConfig.getInstance().isSysml2Text() ) {
                codeWriter.writeLine("#include \"" + machineName + "_ext.h\"");
            }

            codeWriter.writeLine("#include \"" + machineName + ".h\"");
        }
        ind = nsHelper.openNamespace(codeWriter, ind );

        codeWriter.writeLine(codeWriter.indentString(ind)+ machineName + "::" + machineName +
                "("+nsHelper.voidKeyword()+")");

        codeWriter.writeLine(codeWriter.indentString(ind)+"{");
        codeWriter.writeLine(codeWriter.indentString(ind+1)+"m_initialized=static_cast<"+CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine()+">(0U);");

        if( CodegenConfig.getInstance().isSeparateStateClasses() ) {
            codeWriter.writeLine(codeWriter.indentString(ind+1)+ "m_factory=nullptr;");
        }
        if( CodegenConfig.getInstance().isCallInitializeInCtor() )
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"initialize();");
        codeWriter.writeLine(codeWriter.indentString(ind)+"}");

        codeWriter.writeLine( "" );

        if( CodegenConfig.getInstance().isSeparateStateClasses() ) {
            codeWriter.writeLine(codeWriter.indentString(ind)+ machineName + "::"+machineName+"(" + machineName + "Factory *ptr)");
            codeWriter.writeLine(codeWriter.indentString(ind)+"{");
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"m_initialized=static_cast<"
                    +CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine()+">(0U);");
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"if(ptr!=nullptr){");
            codeWriter.writeLine(codeWriter.indentString(ind+2)+"m_factory = ptr;");
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"}else{");
            codeWriter.writeLine(codeWriter.indentString(ind+2)+"m_factory=nullptr;");
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"}");
            if( CodegenConfig.getInstance().isCallInitializeInCtor() )
                codeWriter.writeLine(codeWriter.indentString(ind+1)+"initialize();");
            codeWriter.writeLine(codeWriter.indentString(ind)+"}");
            codeWriter.writeLine("");
        }

        codeWriter.writeLine("");

        if( CodegenConfig.getInstance().isUseStdLibrary()) {
            writeNameArrays(codeWriter, machineName, ind, stateChart);
        } else {
            writeNameTables(codeWriter, machineName, ind, stateChart);
        }

        codeWriter.writeLine("");

        String reset_impl = this.resetHistoryImpls(codeWriter, ind,
                machineName,
                stateChart.getStateTree().getRootState(),
                stateChart);

        if( !reset_impl.isBlank() )
        {
            codeWriter.writeLine(codeWriter.indentString(ind)+"// Helper(s) to reset history");
            codeWriter.writeRaw(reset_impl);
        }

        codeWriter.writeLine("");

        CppSourceGenerator sourceGenerator = new CppSourceGenerator( stateChart, machineName);
        sourceGenerator.writeIsInFunctionsForChart( codeWriter, ind, stateChart, false );
        sourceGenerator.writeIsInFunctions( codeWriter, ind );

        if( CodegenConfig.getInstance().isUseStdLibrary() )
        {
            sourceGenerator.writeInnermostActiveStates( codeWriter, ind );
        } else {
            List<State> states = stateChart.getStateTree().getAllStates();
            states.removeIf(State::isInitial);

            codeWriter.writeLine("");
            codeWriter.writeLine(codeWriter.indentString(ind)+"// Helper to get id of innermost active state");
            codeWriter.writeRaw(sourceGenerator.writeGetInnermostActiveState(codeWriter, ind,
                    machineName, stateChart, sortStates(states, stateChart)));
        }

        codeWriter.writeLine("");
        codeWriter.writeLine(codeWriter.indentString(ind)+"// Initialize method. Must be called once to init the machine");

        writeInitialize(codeWriter, ind, machineName, stateChart);

        if( !CodegenConfig.getInstance().isInlineChangeToStateCode() ) {
            codeWriter.writeLine("");
            codeWriter.writeLine(codeWriter.indentString(ind) + "void " + machineName + " :: " + machineName.toLowerCase() + "ChangeToState(States state){");
            codeWriter.writeLine(codeWriter.indentString(ind + 1) + "stateVarsCopy.stateVar=state;");
            codeWriter.writeLine(codeWriter.indentString(ind) + "}");
            codeWriter.writeLine("");

            codeWriter.writeRaw(codeWriter.indentText(
                    this.changeToStateImpls(machineName, stateChart.getStateTree().getRootState(),
                            codeWriter, stateChart), ind, false ));
            codeWriter.writeLine("");
        }

        codeWriter.writeLine("");
        String dstruct = this.destructorDecl(false);
        if( dstruct.length()!=0 ) {
            codeWriter.writeLine(codeWriter.indentString(ind)+ machineName + " :: "+dstruct+"(){");

            if( CodegenConfig.getInstance().isSeparateStateClasses() ){
                codeWriter.writeLine(codeWriter.indentString(ind+1)+ "if(m_initialized==static_cast<"+CodegenConfig.getInstance().
                        getInitializedFlagTypeOfStateMachine()+">(1U)){");

                for (State state : stateChart.getStates(true)) {
                    // shared and unique pointers free their state themselves
                    if (state.getName() == null || CodegenConfig.getInstance().getStatePointerStyle() != CodegenConfig.PointerStyle.RAW) continue;
                    codeWriter.writeLine(codeWriter.indentString(ind + 2) + "if(m_"+state.getName().toLowerCase() +
                            "!=0) delete m_"+ state.getName().toLowerCase() +";");
                }

                codeWriter.writeLine(codeWriter.indentString(ind+1)+"}");
            }

            codeWriter.writeLine(codeWriter.indentString(ind)+"}");
            codeWriter.writeLine( "" );
        }

        codeWriter.writeLine("");

        if( !CodegenConfig.getInstance().isCppxTemplateUse() ) {
            writeProcessEvent( machineName, modelFileName, stateChart, ind, syntax, codeWriter, false);
        }
        nsHelper.closeNamespace( codeWriter, ind );
    }

    /**
     * Write the code of the centralized processEvent function
     *
     * @param machineName       The name of the state-machine
     * @param modelFileName     The name of the model file
     * @param stateChart        The model with the state-chart to generate code for
     * @param ind               The indentation level
     * @param syntax            The syntax utility for the used language
     * @param codeWriter        The code-writer for output
     * @throws CodegenException
     */
    private void writeProcessEvent( String machineName,
                                    String modelFileName,
                                    StateChart stateChart, int ind, CodeStyle syntax,
                                    CodeWriter codeWriter, boolean addMachineQualifier) throws CodegenException {

        ActionCode consumedAction = new EventConsumedSyntax();
        NamespaceHelper nsHelper = new NamespaceHelper();


        codeWriter.writeLine( codeWriter.indentString(ind)+
                "// State machine event handler");

        String returnTypePrefix = syntax.returnTypePrefix(machineName);
        String prefix = "";
        if( addMachineQualifier )
        {
            prefix =  machineName + "::";
        }

        CodegenConfig cfg = CodegenConfig.getInstance();

        if( cfg.isEnableTrailingReturnType() ) {
            if (cfg.isCppxTemplateUse() && cfg.isCppHsmFunctionWithEventParameter() ) {
                codeWriter.writeLine(codeWriter.indentString(ind) + "template <typename T>");
                codeWriter.writeLine(codeWriter.indentString(ind) + "auto " + prefix + "processEvent(const " +
                        machineName.toUpperCase() + "_EVENT_T msg, " + cfg.getCppxTemplateParameter() + ") -> " +
                        returnTypePrefix + "{");
            }
            else if( cfg.isCppxTemplateUse() ) {
                codeWriter.writeLine(codeWriter.indentString(ind) + "template <typename T>");
                codeWriter.writeLine(codeWriter.indentString(ind) + "auto " + prefix + "processEvent(" +
                        cfg.getCppxTemplateParameter() + ") -> " +
                        returnTypePrefix + "{");
            }

            else if( cfg.isCppHsmFunctionWithEventParameter() ){
                codeWriter.writeLine(codeWriter.indentString(ind)+"auto "+
                        syntax.scopeQualifier(machineName) + prefix + "processEvent(const "
                        + machineName.toUpperCase() + "_EVENT_T msg) -> " +
                        returnTypePrefix + "{");
            } else {
                codeWriter.writeLine(codeWriter.indentString(ind)+"auto "+
                                syntax.scopeQualifier(machineName) + prefix + "processEvent(" + nsHelper.voidKeyword() + ") -> " +
                                returnTypePrefix + "{");

            }

            codeWriter.writeLine("");
            writeLocalEventMsg( machineName, ind, codeWriter );

            codeWriter.writeLine(codeWriter.indentString(ind + 1) + "auto evConsumed = static_cast<" +
                    cfg.getReturnAndProcessEventTypeOfStateMachine() + ">(" + consumedAction.consumedFalse() + ");");

            codeWriter.writeLine("");
        } else {
            if( cfg.isCppxTemplateUse() && cfg.isCppHsmFunctionWithEventParameter() ){
                codeWriter.writeLine(codeWriter.indentString(ind)+"template <typename T>");
                codeWriter.writeLine(codeWriter.indentString(ind)+syntax.returnTypePrefix(machineName)+
                        prefix + "processEvent(const "
                        + machineName.toUpperCase() + "_EVENT_T msg, " + cfg.getCppxTemplateParameter()+"){");
            }
            else if( cfg.isCppxTemplateUse() ) {
                codeWriter.writeLine(codeWriter.indentString(ind)+"template <typename T>");
                codeWriter.writeLine(codeWriter.indentString(ind)+syntax.returnTypePrefix(machineName)+
                        prefix + "processEvent(" + cfg.getCppxTemplateParameter()+"){");
            }
            else if( cfg.isCppHsmFunctionWithEventParameter() ){
                codeWriter.writeLine(codeWriter.indentString(ind)+returnTypePrefix+
                        syntax.scopeQualifier(machineName) + prefix + "processEvent(const "
                        + machineName.toUpperCase() + "_EVENT_T msg){");
            } else {
                codeWriter.writeLine(codeWriter.indentString(ind)+returnTypePrefix+
                        syntax.scopeQualifier(machineName) + prefix + "processEvent(" + nsHelper.voidKeyword() + "){");

            }

            codeWriter.writeLine("");
            writeLocalEventMsg( machineName, ind, codeWriter );

            String evConsumedType = syntax.returnTypePrefix(machineName);
            if( cfg.isUseStdLibrary() ) {
                codeWriter.writeLine(codeWriter.indentString(ind + 1) + evConsumedType + "evConsumed = static_cast<" +
                        cfg.getReturnAndProcessEventTypeOfStateMachine() + ">(" + consumedAction.consumedFalse() + ");");
            } else {
                codeWriter.writeLine(codeWriter.indentString(ind + 1) + evConsumedType + "evConsumed = " +
                                     consumedAction.consumedFalse() + ";" );
            }

            codeWriter.writeLine("");
        }

        codeWriter.writeLine(codeWriter.indentText(
                cfg.getProperties().getProperty(
                        "AdditionalLocalMachineVars" ), 1,false ));

        codeWriter.writeLine("");
        if( !cfg.isCallInitializeInCtor() ) {
            codeWriter.writeLine(codeWriter.indentString(ind + 1) + "if(m_initialized==static_cast<" +
                    cfg.getReturnAndProcessEventTypeOfStateMachine() + ">(0U)){");
            codeWriter.writeLine(codeWriter.indentString(ind + 2) +
                    "return static_cast<" + cfg.getReturnAndProcessEventTypeOfStateMachine() + ">(0);");
            codeWriter.writeLine(codeWriter.indentString(ind + 1) + "}");
            codeWriter.writeLine("");
        }

        codeWriter.writeLine(codeWriter.indentString(ind + 1) + "//Create copy of statevar");
        codeWriter.writeLine(codeWriter.indentString(ind + 1) + "stateVarsCopy = stateVars;");
        codeWriter.writeLine("");

        /**
         * Write out state chart action code here.
         */
        if( stateChart.hasActions() ){
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"/* action code */");
            codeWriter.writeLine(codeWriter.indentText( stateChart.getActionCode(), ind+1,false));
            codeWriter.writeLine("");
        }

        super.writeStateFunction(codeWriter, modelFileName, ind + 1, stateChart);

        codeWriter.writeLine("");
        codeWriter.writeLine( codeWriter.indentString(ind+1)+ "// Copy state variables back" );
        codeWriter.writeLine( codeWriter.indentString(ind+1)+ "stateVars = stateVarsCopy;" );
        codeWriter.writeLine("");

        if( stateChart.hasPostActionCode() )
        {
            String action = stateChart.getPostActionCode();

            codeWriter.writeLine("");
            codeWriter.writeLine(codeWriter.indentString(ind+1)+"/* Post Action Code */");
            codeWriter.writeRaw(codeWriter.indentText(action,ind+1,false));
            codeWriter.writeLine("");
            codeWriter.writeLine("");
        }

        codeWriter.writeLine( codeWriter.indentString(ind+1)+ "return (evConsumed);" );
        codeWriter.writeLine( codeWriter.indentString(ind)+ "} // end processEvent" );
        codeWriter.writeLine("");
        codeWriter.writeLine("");

        codeWriter.writeLine("");
        codeWriter.writeLine("");

        writeRegions(machineName, modelFileName, stateChart, syntax, consumedAction, codeWriter, ind);
    }

    private void writeLocalEventMsg(String machineName, int ind, CodeWriter codeWriter) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        if( cfg.isCppxTemplateUse() && !cfg.isCppHsmFunctionWithEventParameter() ) {
            String decl = machineName.toUpperCase() + "_EVENT_T msg = " + cfg.getCppxTemplateMsgAccessor();
            codeWriter.writeLine(codeWriter.indentString(ind+1) + decl);
            codeWriter.writeLine("");
        }
    }

    private String destructorDecl(boolean forHeader) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        String hasClassDstruct = cfg.getStateMachineClassHasDestructor();

        if (hasClassDstruct.equalsIgnoreCase("No")) {
            return "";
        } else if (hasClassDstruct.equalsIgnoreCase("yes")) {
            return "~" + machineName;
        } else if (hasClassDstruct.equalsIgnoreCase("Virtual")) {
            if( forHeader ) return "virtual ~" + machineName;
            else return "~" + machineName;
        } else {
            System.out.println("Unknown option for keyword StateMachineClassHasDestructor. Check your config file.");
            return "";
        }
    }

    private String stateVarInitCode( String machineName, State parent,
                                     StateChart modelInFile) throws CodegenException {
        String str = "";
        CodeStyle syntax = new CppSyntax();
        for (State substate : modelInFile.getStateTree().getChildStates( parent, false )) {
            if (!substate.getSubstates().isEmpty()) {
                State initialSubstate = modelInFile.getInitialState(substate);
                // an initial choice sets the state variable in the init code of its branches
                if (!(initialSubstate instanceof Choice)) {
                    str = str + "stateVarsCopy." + syntax.getStateVarName() + substate.getName() + " = " +
                            syntax.statesPrefix() + initialSubstate.getName() +
                            "; /* set init state of " + substate.getName() + " */\n";
                }
                str = str + this.stateVarInitCode(machineName, substate, modelInFile);
            } else if (substate.hasRegions()) {
                Iterator<Region> regionIterator = substate.getRegions().iterator();
                while (regionIterator.hasNext()) {
                    Region region = regionIterator.next();
                    if (substate.equals(region.getParentState())) {
                        str = str + "stateVarsCopy." + syntax.getStateVarName() + region.getName() + " = " +
                                syntax.statesPrefix() +
                                region.getInitialState(region.getStateTree().getRootState()).getName() +
                                "; /* set init state of " + region.getName() + " */\n";
                    } else {
                        System.out.println("Fatal Error getStateVarInitCode. Issue a bug report with a simple statediagram.model causing this problem.");
                        System.exit(1);
                    }
                    str = str + this.stateVarInitCode(machineName, region.getStateTree().getRootState(), region);
                }
            }
        }
        return str;
    }

    private String changeToStateImpls(String machineName, State st, CodeWriter out, StateChart modelInFile) {
        String changestate = "";
        for (State substate : modelInFile.getStateTree().getChildStates( st, false )) {
            if (!substate.getSubstates().isEmpty()) {
                changestate = changestate + "void " + machineName + " :: " +
                    machineName.toLowerCase() + "ChangeToState" + substate.getName() + "(States state){\n";
                changestate = changestate + out.indentString(1) + "stateVarsCopy.stateVar" + substate.getName() + " = state;\n";
                changestate = changestate + "}\n";
                changestate = changestate + this.changeToStateImpls(machineName, substate, out, modelInFile);
            } else if (substate.hasRegions()) {
                for (Region region : substate.getRegions()) {
                    changestate = changestate + "void " + machineName + " :: " +
                        machineName.toLowerCase() + "ChangeToState" + region.getName() + "(States state){\n";
                    changestate = changestate + out.indentString(1) + "stateVarsCopy.stateVar" + region.getName() + " = state;\n";
                    changestate = changestate + "}\n";
                    changestate = changestate + this.changeToStateImpls(machineName, region.getStateTree().getRootState(), out, region);
                }
            }
        }
        return changestate;
    }


    private void writeInitialize(CodeWriter out, int ind, String machineName, StateChart modelInFile)
            throws CodegenException {
        CodeStyle syntax = new CppSyntax();
        NamespaceHelper nsHelper = new NamespaceHelper();

        out.writeLine(out.indentString(ind)+"void "+machineName+"::initialize("+nsHelper.voidKeyword()+"){");

        if( CodegenConfig.getInstance().isTraceEnabled() ){
            out.writeLine(out.indentString(ind+1)+
                    syntax.getReceiverPrefix()+machineName+syntax.traceEventInt(this.getTraceEventCount()));
        }
        out.writeLine(out.indentString(ind+1)+"//call on entry code of default states");
        out.writeLine(out.indentString(ind+1)+"if(m_initialized==static_cast<"+
                CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine()+">(0U)){");
        out.writeLine(out.indentString(ind+2)+"m_initialized=static_cast<"+
                CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine()+">(1U);");
        out.writeLine("");

        out.writeLine(out.indentString(ind + 2) + "//Create copy of statevar");
        out.writeLine(out.indentString(ind + 2) + "stateVarsCopy = stateVars;");
        out.writeLine("");

        out.writeLine(out.indentString(ind+2)+"// Set state vars to default states\n");
        String str = "";
        State topState = modelInFile.getInitialState( modelInFile.getStateTree().getRootState() );
        // an initial choice sets the state variable in the init code of its branches
        if (!(topState instanceof Choice)) {
            str = "stateVarsCopy." + syntax.getStateVarName() + " = " + syntax.statesPrefix() + topState.getName() +
                    "; /* set init state of top state */\n";
        }
        str = str + this.stateVarInitCode(machineName, modelInFile.getStateTree().getRootState(),
                modelInFile);

        out.writeLine(out.indentText(str,ind + 2,false));

        if( CodegenConfig.getInstance().isSeparateStateClasses() ) {
            writeFactoryCreate(out, ind, modelInFile);

            if( CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
                    CodegenConfig.getInstance().isSeparateStateClasses()){

                out.writeLine(out.indentString(ind+2)+"// set state machine backref in state classes");

                for ( State state : modelInFile.getStates(true) ){
                    if( state.getName()==null ) continue;
                    out.writeLine(out.indentString(ind+2)+
                            "m_"+state.getName().toLowerCase()+"->setBackRef(this);");
                }
            }
        }

        /**
         * Write the initialization code of the additional instance variables
         */
        if( CodegenConfig.getInstance().instanceAttributes.size()>0){
            out.writeLine(out.indentString(ind+2)+"// Initialize additional instance variables");
        }
        for( StateVariable attrib : CodegenConfig.getInstance().instanceAttributes) {
            out.writeLine(out.indentString(ind+2)+attrib.name + " = " + attrib.defaultValue + ";");
        }
        out.writeLine("");

        String entryCode = buildInitCode(modelInFile.getStateTree().getRootState(),
                modelInFile, 0);
        out.writeLine("\n");
        if( entryCode.length()!=0 ) {
            out.writeLine(out.indentText(entryCode,3,false));
        }

        out.writeLine(out.indentString(ind+2)+ "// Copy state variables back" );
        out.writeLine(out.indentString(ind+2)+ "stateVars = stateVarsCopy;" );
        out.writeLine("");

        out.writeLine( out.indentString(ind+1)+ "}" );
        out.writeLine("");
        out.writeLine(out.indentString(ind)+"}");
    }

    private void writeFactoryCreate( CodeWriter out, int ind, StateChart modelInFile ) {

        out.writeLine(out.indentString(ind+2)+"if(m_factory!=nullptr){");
        out.writeLine(out.indentString(ind+3)+"// use factory");
        for (State state : modelInFile.getStates(true)) {
            if (state.getName() == null) continue;
            out.writeLine(out.indentString(ind + 3) + "m_" + state.getName().toLowerCase() + " = m_factory->create" + state.getName() + "State();");
        }
        out.writeLine(out.indentString(ind+2)+"}else{");


        for (State state : modelInFile.getStates(true)) {
            if (state.getName() == null) continue;
            switch (CodegenConfig.getInstance().getStatePointerStyle()) {
                case RAW -> out.writeLine(out.indentString(ind + 3) + "m_" + state.getName().toLowerCase() + " = new " + state.getName() + "State();");
                case SHARED ->out.writeLine(out.indentString(ind + 3) + "m_" + state.getName().toLowerCase() + " = std::shared_ptr<" + state.getName() + "State>(new " + state.getName() + "State());");
                case UNIQUE ->out.writeLine(out.indentString(ind + 3) + "m_" + state.getName().toLowerCase() + " = std::make_unique<" + state.getName() + "State>();");
            }
        }

        out.writeLine(out.indentString(ind+2)+"}");
    }

    private String resetHistoryImpls( CodeWriter out, int ind,
                                      String machineName, State st, StateChart modelInFile ) throws CodegenException {
        String reset_hist = "";
        CodeStyle syntax = new CppSyntax();
        NamespaceHelper nsHelper = new NamespaceHelper();

        for (State substate : modelInFile.getStateTree().getChildStates( st, false )) {
            if (!substate.getSubstates().isEmpty()) {
                State initialSubstate = modelInFile.getInitialState(substate);
                reset_hist = reset_hist + out.indentString(ind)+"void " +
                        machineName + "::resetHistory" + substate.getName() +
                        "(" + nsHelper.voidKeyword() + "){\n";
                reset_hist = reset_hist + out.indentString(ind+1)+"stateVars.stateVar" + substate.getName() + "=" +
                            syntax.statesPrefix() + initialSubstate.getName() +
                            ";\n";
                reset_hist = reset_hist + out.indentString(ind)+"}\n";
                reset_hist = reset_hist + "\n";

                reset_hist = reset_hist + this.resetHistoryImpls(out, ind, machineName, substate, modelInFile );
            }
        }
        return reset_hist;
    }

    /**
     * Write a name table for the states and events
     */
    private void writeNameTables( CodeWriter out, String machineName, int ind, StateChart modelInFile ) {
        /**
         * Write the state name table
         */
        out.writeLine("");
        out.writeLine(out.indentString(ind)+"/* State names */");
        out.writeLine(out.indentString(ind)+"const char states[]=");
        out.writeRaw(out.indentString(ind+1) + "\"");
        for (State state : modelInFile.getStates(true)) {
            if (state.getName() == null) continue;
            out.writeRaw(state.getName() + "\\0");
        }
        out.writeLine("\";");

        // List of indexed names of the states
        // Calculate offsets
        out.writeLine("");
        out.writeLine(out.indentString(ind)+"const unsigned short state_idx[]={");
        out.writeRaw(out.indentString(ind+1) + "0,");
        int offset = 0;
        Iterator<State> stateIterator = modelInFile.getStates(true).iterator();
        while ( stateIterator.hasNext() ) {
            State state = stateIterator.next();
            if (state.getName() == null) continue;
            offset += state.getName().length() + 1;
            if (stateIterator.hasNext()) {
                out.writeRaw(offset + ",");
            } else {
                out.writeRaw("" + offset);
            }
        }
        out.writeRaw("};");
        out.writeLine("");

        // List of indexed names of the events
        Collection<String> alluniqueEvents = modelInFile.getEventSet(true);
        Iterator<String> evIT = alluniqueEvents.iterator();
        out.writeLine("");
        out.writeLine(out.indentString(ind)+"/* Event names */");
        out.writeLine(out.indentString(ind)+"const char events[]=");
        out.writeRaw(out.indentString(ind+1)+ "\"");
        int noMsgFound = 0;
        while( evIT.hasNext()){
            String ev=evIT.next();
            if( ev.compareTo( "NO_MSG" )==0 ) noMsgFound = 1;
            out.writeRaw(ev + "\\0");
        }
        if( noMsgFound==0 ) out.writeRaw("NO_MSG\\0");
        out.writeRaw("\";");
        out.writeLine("");

        // Calculate offsets
        out.writeLine("");
        out.writeLine(out.indentString(ind)+"const unsigned short evt_idx[]={");
        out.writeRaw(out.indentString(ind+1)+"0,");
        offset = 0;
        evIT = alluniqueEvents.iterator();
        while( evIT.hasNext()){
            String ev=evIT.next();
            offset += ev.length() + 1;
            if (evIT.hasNext()) {
                out.writeRaw(offset + ",");
            } else {
                out.writeRaw("" + offset);
            }
        }
        out.writeRaw("};");
        out.writeLine("");

        out.writeLine("");
        out.writeLine(out.indentString(ind)+"const char* "+machineName+"::getNameByState(const unsigned short state) const {");
        out.writeLine(out.indentString(ind+1)+"return (states+state_idx[state]);");
        out.writeLine(out.indentString(ind)+"}");
        out.writeLine("");

        out.writeLine(out.indentString(ind)+"const char* "+machineName+"::getNameByEvent(const "+machineName.toUpperCase()+
                "_EVENT_T evt) const {");
        out.writeLine(out.indentString(ind+1)+"return (events+evt_idx[evt" + eventIndexOffset() + "]);");
        out.writeLine(out.indentString(ind)+"}");
        out.writeLine("");
    }


    private void writeNameArrays( CodeWriter out, String machineName, int ind, StateChart modelInFile ) {
        /**
         * Write the state name array
         */
        int number_of_states = 0;
        for (State state : modelInFile.getStates(true)) {
            if (state.getName() == null) continue;
            number_of_states = number_of_states + 1;
        }

        out.writeLine("");
        out.writeLine(out.indentString(ind)+"/* State names */");
        out.writeLine(out.indentString(ind)+"const std::array<std::string, "+
                number_of_states+"> stateNames = { \\");

        Iterator<State> stateIterator = modelInFile.getStates(true).iterator();
        out.writeRaw(out.indentString(ind+1));
        while ( stateIterator.hasNext() ) {
            State state = stateIterator.next();
            if (state.getName() == null) continue;
            out.writeRaw("\"" + state.getName() + "\"");
            if (stateIterator.hasNext()) {
                out.writeRaw(",");
            }
        }
        out.writeLine(out.indentString(ind)+"};");
        out.writeLine("");

        out.writeLine("");

        // Count the events
        Collection<String> alluniqueEvents = modelInFile.getEventSet(true);
        int number_of_events = 0;
        for( Object ev : alluniqueEvents){
            number_of_events++;
        }
        number_of_events++; // add the no_message event

        out.writeLine("");
        out.writeLine(out.indentString(ind)+"/* Event names */");
        out.writeLine(out.indentString(ind)+"const std::array<std::string, "+number_of_events+
                "> eventNames = { \\");
        int noMsgFound = 0;
        Iterator<String> evIT = alluniqueEvents.iterator();
        out.writeRaw(out.indentString(ind+1));
        while( evIT.hasNext()){
            String ev=evIT.next();
            if( ev.compareTo( "NO_MSG" )==0 ) noMsgFound = 1;
            out.writeRaw("\"" + ev + "\"");
            if (evIT.hasNext()) {
                out.writeRaw(",");
            }
        }
        if( alluniqueEvents.size() == 0 ){
            out.writeRaw("\"NO_MSG\"};");
        } else if( noMsgFound==0 ) {
            out.writeRaw(",\"NO_MSG\"};");
        } else {
            out.writeRaw("};");
        }

        out.writeLine("");
        out.writeLine("");

        if( CodegenConfig.getInstance().isUseStdLibrary() ) {
            if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
                out.writeLine(out.indentString(ind) + "auto " + machineName + "::getNameByState(const States state) const -> std::string {");
                out.writeLine(out.indentString(ind + 1) + "return (static_cast<const std::string>(stateNames[static_cast<" +
                        CodegenConfig.getInstance().getEnumBaseTypeForStates() + ">(state)]));");
                out.writeLine(out.indentString(ind) + "}");
                out.writeLine("");
                out.writeLine(out.indentString(ind) + "auto " + machineName + "::getNameByEvent(const " + machineName.toUpperCase() +
                        "_EVENT_T evt) const -> std::string {");
                out.writeLine(out.indentString(ind + 1) + "return (static_cast<const std::string>(eventNames[static_cast<" +
                        CodegenConfig.getInstance().getEnumBaseTypeForEvents() + ">(evt)" + eventIndexOffset() + "]));");
                out.writeLine(out.indentString(ind) + "}");
            } else {
                out.writeLine(out.indentString(ind) + "const std::string " + machineName + "::getNameByState(const States state) const {");
                out.writeLine(out.indentString(ind + 1) + "return (static_cast<const std::string>(stateNames[static_cast<" +
                        CodegenConfig.getInstance().getEnumBaseTypeForStates() + ">(state)]));");
                out.writeLine(out.indentString(ind) + "}");
                out.writeLine("");
                out.writeLine(out.indentString(ind) + "const std::string " + machineName + "::getNameByEvent(const " + machineName.toUpperCase() +
                        "_EVENT_T evt) const {");
                out.writeLine(out.indentString(ind + 1) + "return (static_cast<const std::string>(eventNames[static_cast<" +
                        CodegenConfig.getInstance().getEnumBaseTypeForEvents() + ">(evt)" + eventIndexOffset() + "]));");
                out.writeLine(out.indentString(ind) + "}");
            }
        }

        out.writeLine("");
    }

    /** The events are numbered from EventFirstValue on, their names from 0. */
    private String eventIndexOffset() {
        int evstart = Integer.parseInt(CodegenConfig.getInstance().getProperties().getProperty("EventFirstValue"));
        return evstart == 0 ? "" : "-" + evstart + "U";
    }

    public void writeRegions( String machineName,
                              String modelFileName,
                              StateChart stateChart,
                              CodeStyle syntax,
                              ActionCode consumedAction,
                              CodeWriter codeWriter,
                              int ind ) throws CodegenException {

        /*
         * Generate region code
         */
        ActionCode evCon = new ActionFactory().createActionCode();
        codeWriter.writeLine("");
        codeWriter.writeLine("");
        for (Region region : stateChart.getRegions()) {
            codeWriter.writeLine("");
            codeWriter.writeLine("");
            codeWriter.writeLine(codeWriter.indentString(ind)+
                    syntax.commentOpen() + " Region code for state " +
                    region.getName() + syntax.commentClose());
            codeWriter.writeLine("");

            String decl = buildRegionSignature(machineName, syntax, region, false);

            codeWriter.writeLine(codeWriter.indentString(ind)+decl + syntax.openBrace(machineName));

            codeWriter.writeLine("");
            codeWriter.writeLine(codeWriter.indentString(ind + 1) + syntax.evConsumedAssign(machineName, evCon));
            writeLocalEventMsg( machineName, ind, codeWriter );
            writeRegionFunction(codeWriter, modelFileName, ind + 1, region);
            codeWriter.writeLine("");

            codeWriter.writeLine(codeWriter.indentString(ind + 1) + "return evConsumed;");
            codeWriter.writeLine(codeWriter.indentString(ind) + syntax.closeBrace());
            codeWriter.writeLine("");
            codeWriter.writeLine("");
        }
    }
}
