/*
 * Holds every code generator setting in one shared instance. The settings come from two sources: a
 * Properties object layered over defaults read from the bundled /codegen/default.cfg resource, and
 * plain fields that are written through setters. getInstance creates the instance and loads only
 * the defaults. loadConfiguration must run before any property-backed getter, because those
 * getters read the properties field, which stays null until then. Most getters look up one key and
 * compare it to "yes". The enable and set methods write into the same layered object, so they
 * override file values for the rest of the run. checkConsistency cross-checks combinations after
 * loading, and the get...ConfigText methods render default values as commented key=value text.
 */
package codegen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import statediagram.util.AppContext;
import statediagram.layout.DiagramDimensions;
import statediagram.parser.StateVariable;
import statediagram.parser.OperationDescriptor;

/**
 * Singleton Class to hold the codegen configuration.
 */
public class CodegenConfig {
    /**
     * Created lazily by getInstance and null until the first call; from then on every caller of
     * getInstance receives this same object, so a value set anywhere is seen everywhere.
     */
    private static CodegenConfig instance = null;
    /**
     * Merged settings from the project file, codegen.cf and the home-folder codegen.cfg, with
     * defaultProperties behind them as fallback. The field is null until loadConfiguration runs,
     * so property-backed getters called earlier throw NullPointerException.
     */
    private Properties properties;
    /**
     * Values read from the bundled default.cfg resource by loadDefaultProperties. getProperty on
     * properties falls back to these whenever no loaded file or runtime setter supplied the key,
     * and the get...ConfigText methods and saveConfiguration read only this object.
     */
    private Properties defaultProperties;

    /**
     * Only generateHeaders starts as true; the remaining boolean switches below start false and
     * change only through their setters.
     */
    private boolean generateHeaders = true;
    private boolean generateTestCases = false;
    private boolean traceEnabled = false;
    private boolean listStates = false;
    private boolean listEvents = false;
    private boolean generateDoxygenGraph = false;
    private String headerPrefix = "";
    /**
     * Starting value only. loadConfiguration replaces it through applyMaxModelDepth with the
     * per-language MAX_MODEL_DEPTH_* key, and setTargetLanguage overwrites it with 4 on every
     * call.
     */
    private int maxModelDepth = 3;
    public String fileEncoding = "ISO-8859-1";
    /**
     * Starts at 0 and is only stored and returned here; nothing in this class reads it to make a
     * decision.
     */
    private int loopDetectionLimit = 0;
    /**
     * Holds a GuiMode value despite its name. It is written by setGuiMode and returned by
     * getPointerStyle, and it is unrelated to the PointerStyle enum that getStatePointerStyle
     * derives from the StatePointerStyle property.
     */
    private GuiMode pointerStyle = GuiMode.NONE;
    /**
     * Selects which MAX_MODEL_DEPTH_* key applyMaxModelDepth reads, and limits several
     * checkConsistency messages to the CX target; CX is the starting value.
     */
    private TargetLanguage targetLanguage = TargetLanguage.CX;
    private ModelTool modelTool = ModelTool.CADIFRA;
    private IdentifierStyle identifierStyle = IdentifierStyle.C_LIKE;
    private MachineType machineType = MachineType.STATEDIAGRAM;
    public CppStandard cppStandard = CppStandard.NO_STD;
    /**
     * Relative name, so loadConfiguration opens it relative to the process working directory and
     * saveConfiguration writes back to the same relative location.
     */
    private String configFileName = "codegen.cfg";
    /**
     * Absolute path of a configuration file that was actually read, set during loadConfiguration.
     * It is "" when the project file was missing and no later file replaced it, and null before
     * loadConfiguration.
     */
    private String configPath = null;
    /** Path of the class (state machine, diagram) inside the model file, set with -t. */
    private String classPath = null;
    /**
     * Kept in step with prefixOverride by setPrefixOverride, which sets it to true only when it
     * receives a non-null value; nothing in this class sets it back to false.
     */
    public boolean hasPrefixOverride = false;
    public String prefixOverride = "";
    public String partialClassName;
    public String baseClassName = null;
    private String visibilityFlag;
    private String simulationInstance = null;
    private TraversalOrder traversalOrder = TraversalOrder.DepthFirst;
    /**
     * When set before addSpecialFeatures runs, that method prints the collected feature list;
     * otherwise the flag is only stored and returned.
     */
    private boolean developerFlag = false;
    private boolean eventsBitCodedFlag = false;

    private boolean generateStateTable = false;

    public DiagramDimensions diagramDimensions = null;

    private String additionalTraceInclude = "";
    /**
     * Backing field for setUnknownStateHandlerCode, separate from the UnknownStateHandler property
     * that getUnknownStateHandler reads.
     */
    protected String unknownStateHandlerCode;

    private int dpiIndex = 7;

    // List of special features for customer specific extensions.
    private ArrayList<String> specialFeatures = new ArrayList<>();

    /**
     * Filled once by getInstanceAttributes from the numbered INSTANCE_ATTRIBUTE_* keys. Because
     * the list is public, entries that callers add directly are also returned by later calls.
     */
    public List<StateVariable> instanceAttributes = new ArrayList<>();
    public List<OperationDescriptor> umlOperations = new ArrayList<>();
    /**
     * Guard that makes getInstanceAttributes scan the properties only once. Edits to
     * INSTANCE_ATTRIBUTE_* keys made after the first call are never picked up.
     */
    boolean instanceAttributesLoaded = false;

    /**
     * Checks the DeveloperMode property.
     *
     * @return 'true' if the DeveloperMode property is set to 'yes'
     */
    public boolean isDeveloperMode() {
        // equalsIgnoreCase accepts "YES" or "Yes" as well as "yes", and treats any other text as
        // false. If the key is missing from both the loaded files and the defaults, getProperty
        // returns null and this line throws NullPointerException. The other yes/no getters in this
        // class share both behaviours.
        return getProperties().getProperty("DeveloperMode").equalsIgnoreCase("yes");
    }

    /**
     * Writes the C++11 choices straight into properties. They replace whatever the loaded files
     * said for NotUseRedundantVoidArgument, EnableTrailingReturnType, UseEnumBaseTypes,
     * UseStdLibrary and the three type keys below, so properties must already be loaded.
     */
    public void applyCpp11Settings() {
        enableNotUseRedundantVoidArgument();
        enableTrailingReturnType();
        enableEnumBaseTypes();
        enableStdLibrary();

        // The message accessor, the initialized flag type and the return type all become
        // std::uint16_t. That is a standard library type, in line with UseStdLibrary being
        // switched on just above.
        setCppxTemplateMsgAccessor("std::uint16_t");

        setInitializedFlagTypeOfStateMachine("std::uint16_t");
        setReturnAndProcessEventTypeOfStateMachine("std::uint16_t");
    }

    // Adjust some settings to work with C++ 14
    public void applyCpp14Settings() {
        // Runs the C++11 settings first, so C++14 inherits every one of them and only adds the
        // pointer style check below.
        applyCpp11Settings();

        // getStatePointerStyle maps any value other than SHARED or UNIQUE to RAW, so an empty or
        // misspelled StatePointerStyle also triggers this warning. Processing continues after the
        // message in every case.
        if (getStatePointerStyle() == PointerStyle.RAW) {
            System.err.println(
                    "You have set -std c++14. Don't use raw pointer style but use either SHARED or UNIQUE for parameter 'StatePointerStyle'.");
        }
    }

    public boolean isTransitionsCanEndInHistoryStates() {
        return getProperties().getProperty("TransitionsCanEndInHistoryStates")
                .equalsIgnoreCase("yes");
    }

    public String getOtherClassInstanceAttributePostfix() {
        return getProperties().getProperty("OtherClassInstanceAttributePostfix");
    }

    /**
     * Lazily parses numbered attribute triples: name, type and default value under
     * INSTANCE_ATTRIBUTE_i, INSTANCE_ATTRIBUTE_TYPE_i and INSTANCE_ATTRIBUTE_DEFAULT_VALUE_i,
     * starting at i = 0.
     */
    public List<StateVariable> getInstanceAttributes() {
        if (!instanceAttributesLoaded) {
            // The flag is set before scanning, so an empty result is cached too and later calls
            // return the same list without reading the keys again.
            instanceAttributesLoaded = true;

            boolean continueProcessing;
            int i = 0;
            // A do-while, so index 0 is always examined. The loop ends at the first index whose
            // triple is incomplete, so entries after a gap are never read. Example: keys for 0 and
            // 2 but none for 1 yield one attribute.
            do {
                String val = getProperties().getProperty("INSTANCE_ATTRIBUTE_" + i);
                String t = getProperties().getProperty("INSTANCE_ATTRIBUTE_TYPE_" + i);
                String dv = getProperties().getProperty("INSTANCE_ATTRIBUTE_DEFAULT_VALUE_" + i);
                continueProcessing = false;
                // All three strings must be non-null and non-empty for the attribute to be added
                // and for the scan to move on to i + 1.
                if (val != null && !val.isEmpty() && dv != null && !dv.isEmpty() && t != null
                        && !t.isEmpty()) {
                    continueProcessing = true;
                    StateVariable m = new StateVariable();
                    m.type = t;
                    m.name = val;
                    m.defaultValue = dv;
                    instanceAttributes.add(m);
                } else if ((val != null && !val.isEmpty()) || (t != null && !t.isEmpty())
                        || (dv != null && !dv.isEmpty())) {
                    // Reached when at least one of the three is set but not all, for example
                    // INSTANCE_ATTRIBUTE_1 and its type without a default value. A warning is
                    // printed, nothing is added, and the loop stops after this index.
                    if (val == null || val.isEmpty() || t == null || t.isEmpty() || dv == null
                            || dv.isEmpty()) {
                        System.err.println(
                                "The config file contains additional instance attributes without default values or vice versa. Make the sepcification consistent.");
                    }
                }
                i++;
            } while (continueProcessing);
        }
        // Returns the live field rather than a copy, so changes made by the caller are visible to
        // every later caller.
        return instanceAttributes;
    }

    /**
     * Falls back to 1 when properties is still null or the value is not an integer. A missing key
     * makes parseInt(null) throw NumberFormatException, which is caught by the same handler.
     */
    public int getTimerRatioDefault() {
        int ret = 1;
        try {
            // Checks the field directly instead of going through getProperties, which lets this
            // getter, unlike most others, be called before loadConfiguration without throwing.
            if (properties == null) {
                return ret;
            }
            ret = Integer.parseInt(getProperties().getProperty("TimerRatioDefault"));
        } catch (NumberFormatException e) {
            System.err.println("TimerRatioDefault has wrong format");
        }
        return ret;
    }

    public String getTimerFunctionsMagicSequence() {
        return getProperties().getProperty("TimerFunctionsMagicSequence");
    }

    public String getEventFunctionsMagicSequence() {
        return getProperties().getProperty("EventFunctionsMagicSequence");
    }

    public boolean isEnabledSCXMLObfuscation() {
        return getProperties().getProperty("EnabledSCXMLObfuscation").equalsIgnoreCase("yes");
    }

    public boolean isUseHiddenNodesForTransitions() {
        return getProperties().getProperty("UseHiddenNodesForTransitions").equalsIgnoreCase("yes");
    }

    /**
     * Package-private lookup used by checkReverseStateProcessingOrder. It is an exact,
     * case-sensitive match against the names collected by addSpecialFeatures.
     */
    boolean hasSpecialFeature(String featureName) {
        return specialFeatures.contains(featureName);
    }

    public boolean isEnabledGUISelection() {
        return getProperties().getProperty("EnabledGUISelection").equalsIgnoreCase("yes");
    }

    /**
     * Splits on commas and removes the whitespace around each comma, so "A , B,C" adds A, B and C.
     * Spaces before the first name or after the last one remain. Repeated calls append, and
     * duplicates are kept.
     */
    public void addSpecialFeatures(String specialFeatureNames) {
        // null or empty input adds nothing and prints nothing, even when developerFlag is set.
        if (specialFeatureNames == null || specialFeatureNames.isEmpty()) {
            return;
        }
        List<String> arrayList =
                new ArrayList<>(Arrays.asList(specialFeatureNames.split("\\s*,\\s*")));
        specialFeatures.addAll(arrayList);

        if (developerFlag) {
            System.out.println("Enabled special features: " + specialFeatures + "\n");
        }
    }

    public boolean isSupportRegionsInEditor() {
        return getProperties().getProperty("SupportRegionsInEditor").equalsIgnoreCase("yes");
    }

    public boolean isIncludeTransitionsIntoStatesTheyStartFrom() {
        return getProperties().getProperty("IncludeTransitionsIntoStatesTheyStartFrom")
                .equalsIgnoreCase("yes");
    }

    /**
     * Writes into properties, so the value overrides any file setting for the rest of the run but
     * is not saved by saveConfiguration.
     */
    public void enableIncludeTransitionsIntoStatesTheyStartFrom() {
        getProperties().setProperty("IncludeTransitionsIntoStatesTheyStartFrom", "yes");
    }

    public boolean isSplitEventGuardActionInSeparateLines() {
        return getProperties().getProperty("SplitEventGuardActionInSeparateLines")
                .equalsIgnoreCase("yes");
    }

    /**
     * Stores the flag as "yes" or "no" text, so isSplitEventGuardActionInSeparateLines reads it
     * back through the same equalsIgnoreCase comparison.
     */
    public void setSplitEventGuardActionInSeparateLines(boolean flag) {
        getProperties().setProperty("SplitEventGuardActionInSeparateLines",
                flag ? "yes" : "no");
    }

    public int getDpiIndex() {
        return dpiIndex;
    }

    public void setDpiIndex(int dpiIndex) {
        this.dpiIndex = dpiIndex;
    }

    public String getActivityFileNamePostfix() {
        return getProperties().getProperty("ActivityFileNamePostfix");
    }

    public String getActivitySubfunctionParameterDefinition() {
        // Looks up the key spelled exactly "ActivitySubfunctionParameterDefintion"; a
        // configuration file must use that spelling for its value to be found.
        return getProperties().getProperty("ActivitySubfunctionParameterDefintion");
    }

    public String getActivitySubfunctionCallingParameter() {
        return getProperties().getProperty("ActivitySubfunctionCallingParameter");
    }

    public String getActivityFunctionParameterDefinition() {
        return getProperties().getProperty("ActivityFunctionParameterDefinition");
    }

    public String getActivityFunctionPrefixHeader() {
        return getProperties().getProperty("ActivityFunctionPrefixHeader");
    }

    public String getActivityFunctionPrefixCFile() {
        return getProperties().getProperty("ActivityFunctionPrefixCFile");
    }

    public String getActivityFunctionReturnCode() {
        return getProperties().getProperty("ActivityFunctionReturnCode");
    }

    /**
     * Backs the additionalTraceInclude field. The AdditionalTraceInclude property is read separately
     * by getAdditionalTraceIncludeValue.
     */
    public void setAdditionalTraceInclude(String add) {
        additionalTraceInclude = add;
    }

    /**
     * Returns only what setAdditionalTraceInclude stored, which is "" until a setter call.
     */
    public String getAdditionalTraceInclude() {
        return additionalTraceInclude;
    }

    public boolean isPrefixStateNamesWithMachineName() {
        return getProperties().getProperty("PrefixStateNamesWithMachineName")
                .equalsIgnoreCase("yes");
    }

    public boolean isOptimizeExitCode() {
        return getProperties().getProperty("OptimizeExitCode").equalsIgnoreCase("yes");
    }

    public boolean isUseTypedefForInstanceData() {
        return getProperties().getProperty("UseTypedefForInstanceData").equalsIgnoreCase("yes");
    }

    public boolean isPrefixInstanceVarWithMachineName() {
        return getProperties().getProperty("PrefixInstanceVarWithMachineName")
                .equalsIgnoreCase("yes");
    }

    public boolean isPrefixStateNamesWithParentName() {
        return getProperties().getProperty("PrefixStateNamesWithParentName").equalsIgnoreCase("yes");
    }

    public void setUnknownStateHandlerCode(String value) {
        this.unknownStateHandlerCode = value;
    }

    public String getUnknownStateHandlerCode() {
        return unknownStateHandlerCode;
    }

    /**
     * An empty property value means that no handler is generated, which is signalled to callers by
     * null. Any other text, including whitespace only, is returned unchanged.
     */
    public String getUnknownEventHandler() {
        // Goes through getInstance rather than this; since there is only one instance, both reach
        // the same properties object.
        final String property = getInstance().getProperties().getProperty("UnknownEventHandler");
        if (property.isEmpty()) {
            return null; // do not generate any handler
        }
        return property;
    }

    /**
     * Same rule as getUnknownEventHandler: an empty value becomes null, and any other text is
     * returned as read.
     */
    public String getUnknownStateHandler() {
        final String property = getInstance().getProperties().getProperty("UnknownStateHandler");
        if (property.isEmpty()) {
            return null; /* do not generate any handler */
        }
        return property;
    }

    public int getMaxModelDepth() {
        return maxModelDepth;
    }

    public String getHeaderPrefix() {
        return headerPrefix;
    }

    public void setHeaderPrefix(String headerPrefix) {
        this.headerPrefix = headerPrefix;
    }

    public boolean isGenerateDoxygenGraph() {
        return generateDoxygenGraph;
    }

    public void setGenerateDoxygenGraph(boolean generateDoxygenGraph) {
        this.generateDoxygenGraph = generateDoxygenGraph;
    }

    public String getPrefixOverride() {
        return prefixOverride;
    }

    public boolean hasPrefixOverride() {
        return hasPrefixOverride;
    }

    /**
     * null is ignored, so an absent option leaves both prefixOverride and hasPrefixOverride
     * untouched. Any non-null value, even "", switches the override on.
     */
    public void setPrefixOverride(String value) {
        if (value == null) {
            return;
        }
        prefixOverride = value;
        hasPrefixOverride = true;
    }

    /**
     * Returns the name of the config file.
     *
     * @return the name of the config file.
     */
    public String getConfigFileName() {
        return configFileName;
    }

    /**
     * Set the configFileName. This name is used to load/store the configuration.
     *
     * @param cFileName the configFileName to set
     */
    public void setConfigFileName(String cFileName) {
        // A null argument keeps the previous name, which is "codegen.cfg" unless it was changed
        // earlier.
        if (cFileName != null) {
            configFileName = cFileName;
        }
    }

    /**
     * Check if we list the states (option -Lstates).
     *
     * @return 'true' if we list the states, 'false' otherwise
     */
    public boolean isListStates() {
        return listStates;
    }

    public void setListStates(boolean listStates) {
        this.listStates = listStates;
    }

    /**
     * Check if we list the events (option -Levents).
     *
     * @return 'true' if we list the events, 'false' otherwise
     */
    public boolean isListEvents() {
        return listEvents;
    }

    public void setListEvents(boolean listEvents) {
        this.listEvents = listEvents;
    }

    /**
     * Returns the IdentifierStyle.
     *
     * @return the IdentifierStyle
     */
    public IdentifierStyle getIdentifierStyle() {
        return identifierStyle;
    }

    /**
     * Sets the IdentifierStyle.
     *
     * @param style is the new IdentifierStyle
     */
    public void setIdentifierStyle(IdentifierStyle style) {
        this.identifierStyle = style;
    }

    public void setCppStandard(CppStandard standard) {
        cppStandard = standard;
    }

    /**
     * Exposes the defaults object itself. Changes made through it act as fallback values for
     * properties and are written out by saveConfiguration.
     */
    public Properties getDefaultProperties() {
        return defaultProperties;
    }

    public boolean isGenerateStateTable() {
        return generateStateTable;
    }

    /**
     * Set if the state table is written in xls format (option -xls).
     *
     * @param generateStateTable true to write the state table
     */
    public void setGenerateStateTable(boolean generateStateTable) {
        this.generateStateTable = generateStateTable;
    }

    public String getVisibilityFlag() {
        return visibilityFlag;
    }

    public void setVisibilityFlag(String visibilityFlag) {
        this.visibilityFlag = visibilityFlag;
    }

    /**
     * Returns the version string which is the first part of the release header.
     *
     * @return the version string which is the first part of the release header.
     */
    public final String getVersionHeader() {

        // "yes" gives the real version number. Any other value gives a single space rather than an
        // empty string.
        if (getInstance().getProperties().getProperty("IncludeVersionFileHeaders")
                .equalsIgnoreCase("yes")) {
            return Version.VERSION_NUMBER; // The real version string
        } else {
            return " ";
        }
    }

    /**
     * Returns the version text.
     *
     * @return the Version text
     */
    public final String getVersion() {
        return Version.VERSION_NUMBER;
    }

    /**
     * Returns the revision text.
     *
     * @return the revision text
     */
    public final String getRevision() {
        return Version.GIT_DESCRIPTION;
    }

    /**
     * Returns the second part of the release header or '-' if it should not be included.
     *
     * @return the current date followed by " / ", or '-'.
     */
    public final String getDateHeader() {
        // Date.toString renders the current time in the JVM's default time zone and appends " / ",
        // so the header text differs on every run. Any value other than "yes" gives "-".
        if (getInstance().getProperties().getProperty("IncludeDateFileHeaders")
                .equalsIgnoreCase("yes")) {
            return new Date().toString() + " / ";
        } else {
            return "-";
        }
    }

    /**
     * Returns the release date.
     *
     * @return the release date
     */
    public final String getReleaseDate() {
        return "07/03/2024";
    }

    /**
     * Checks if transitions with the same event names are allowed in different hierarchies.
     *
     * @return true if transitions with the same event names are allowed in different hierarchies
     */
    public final boolean isAllowTransitionsWithSameEventOnMultipleHierarchies() {
        // Reads the key on each call, so a change made through setProperty during the run takes
        // effect immediately.
        return getInstance().getProperties()
                .getProperty("AllowTransitionsWithSameEventOnMultipleHierarchies")
                .equalsIgnoreCase("yes");
    }

    /**
     * Checks if multiple incoming transitions to a choice state are allowed.
     *
     * @return true if multiple incoming transitions to a choice state are allowed
     */
    public final boolean isAllowMultipleIncomingTransitionsForChoice() {
        return getInstance().getProperties()
                .getProperty("AllowMultipleIncomingTransitionsForChoice").equalsIgnoreCase("yes");
    }

    /**
     * Checks if choice states do not nead an else-transition.
     *
     * @return true if choice states do not need an else-transition
     */
    public final boolean isChoiceIgnoreElse() {
        return getInstance().getProperties().getProperty("ChoiceIgnoreElse").equalsIgnoreCase("yes");
    }

    /**
     * Switches on the choice ignore else feature.
     */
    public final void enableChoiceIgnoreElse() {
        // Writes into properties, so it wins over any file value for the rest of the run.
        getInstance().getProperties().setProperty("ChoiceIgnoreElse", "yes");
    }

    /**
     * True if we generate interface headers.
     *
     * @return true if we generate interface headers
     */
    public final boolean isGenerateHeaders() {
        return generateHeaders;
    }

    /**
     * True if we write the test cases (options -c, -c1 and -cL).
     *
     * @return true if we write the test cases
     */
    public boolean isGenerateTestCases() {
        return generateTestCases;
    }

    /**
     * Set if we write the test cases.
     *
     * @param generateTestCases true if we write the test cases
     */
    public void setGenerateTestCases(boolean generateTestCases) {
        this.generateTestCases = generateTestCases;
    }

    /**
     * Set if we generate interface headers.
     *
     * @param generateHeader true if we generate interface headers
     */
    public void setGenerateHeaders(boolean generateHeader) {
        this.generateHeaders = generateHeader;
    }

    public String getTypeOfDbgString() {
        return getInstance().getProperties().getProperty("TypeOfDbgString");
    }

    /**
     * Static getter for the singleton.
     *
     * @return the CodegenConfig instance
     */
    public static CodegenConfig getInstance() {
        // The first call builds the object and loads only the bundled defaults. loadConfiguration
        // must still run before the property getters work, and every later call returns the same
        // object.
        if (instance == null) {
            instance = new CodegenConfig();
            instance.loadDefaultProperties();
        }

        return instance;
    }

    public void setLoopDetectionLimit(int loopDetectionLimit) {
        this.loopDetectionLimit = loopDetectionLimit;
    }

    public int getLoopDetectionLimit() {
        return loopDetectionLimit;
    }

    /**
     * Load the default properties.
     */
    void loadDefaultProperties() {
        // Creates a fresh object on each call, so calling this again discards any values that
        // setDotPath added to the defaults.
        defaultProperties = new Properties();
        try {
            // Read from the classpath, so the defaults ship with the application and do not depend
            // on the working directory.
            final InputStream inputStream = getClass().getResourceAsStream("/codegen/default.cfg");
            defaultProperties.load(inputStream);
            inputStream.close();
        } catch (IOException ex) {
            System.out.print("Internal error: Default configuration file not found.\n");
            System.out.print("Please submit a bug report\n");
            // An IOException ends the whole process with status 1 while getInstance is still
            // running, so callers never receive an instance without defaults.
            System.exit(1);
        }
    }

    public String getConfigPath() {
        return configPath;
    }

    /**
     * Load the properties. First load the default properties, then the properties from the local
     * file.
     */
    public void loadConfiguration() {
        // Every lookup falls back to defaultProperties. Each load below merges into this one
        // object, so a key in a later file replaces the same key from an earlier one. The order is
        // the project file, then codegen.cf, then codegen.cfg in the home folder, which therefore
        // wins.
        properties = new Properties(defaultProperties);
        File configFile = new File(getConfigFileName());

        try (FileInputStream fis = new FileInputStream(configFile);) {
            properties.load(fis);
            // Records where the project file was found, as an absolute path for the message that
            // follows.
            configPath = configFile.getAbsolutePath();
            System.out.println("Config path: " + configPath);
        } catch (IOException ex) {
            // "" marks that no project file was read. The home-folder step below treats "" like
            // null when it decides whether to fill in configPath.
            configPath = "";
            System.out.print("Configuration file <" + getConfigFileName() + "> not found.\n");
            System.out.print(
                    "The configuration file must be located in the project directory.\n");
        }

        // Load additional configuration from codegen.cf
        File globalConfigFile = new File("codegen.cf");
        // Only logs. The load below is attempted whether or not the file exists, and a failure
        // there is silently ignored.
        if (globalConfigFile.exists()) {
            System.out.print("Configuration file codegen.cf found.\n");
        }

        try (FileInputStream fis = new FileInputStream(globalConfigFile);) {
            properties.load(fis);
            // A codegen.cf that loads replaces configPath, even when the project file was read
            // successfully.
            configPath = globalConfigFile.getAbsolutePath();
            System.out.println("Config path: " + configPath);
        } catch (IOException ex) {
            // Nothing to be done
        }

        // Load additional configuration from the user home folder
        String path = AppContext.resolvePath(System.getProperty("user.home"), "codegen.cfg");
        // The path is built by AppContext.resolvePath from the user.home system property and the
        // fixed name codegen.cfg.
        globalConfigFile = new File(path);

        try (FileInputStream fis = new FileInputStream(globalConfigFile);) {
            // configPath is set here, before loading, and only when no earlier file set it. The
            // home file therefore never replaces a project or codegen.cf path, even though its
            // keys override theirs.
            if (configPath == null || configPath.isEmpty()) {
                configPath = globalConfigFile.getAbsolutePath();
            }
            properties.load(fis);
        } catch (IOException ex) {
            System.out
                    .print("No default configuration in user folder (codegen.cfg).\n");
            System.out.print("Only project specific ones used.\n");
        }

        // Runs after all loads so MAX_MODEL_DEPTH_* values from any file count. It uses the
        // targetLanguage known at this moment; a later setTargetLanguage call resets the depth to
        // 4 instead.
        applyMaxModelDepth();
    }

    /**
     * Loads an additional configuration
     *
     * @return 1 if it failed
     */
    public int loadConfigurationFile(String path, String name) {
        // Merges one more file into properties, overriding earlier keys, so it needs
        // loadConfiguration to have created properties first. It returns 0 on success and 1 when
        // the file cannot be opened or read, and it leaves configPath unchanged.
        File file = new File(AppContext.resolvePath(path, name));
        try (FileInputStream fis = new FileInputStream(file);) {
            properties.load(fis);
        } catch (IOException ex) {
            return 1;
        }
        return 0;
    }

    /**
     * Picks the key by targetLanguage: CX, CPPX, JAVA and CSHARP each have their own key, and
     * every other language uses MAX_MODEL_DEPTH_OTHER. Example: JAVA with MAX_MODEL_DEPTH_JAVA=5
     * sets maxModelDepth to 5.
     */
    private void applyMaxModelDepth() {
        try {
            if (targetLanguage == TargetLanguage.CX) {
                maxModelDepth =
                        Integer.parseInt(getProperties().getProperty("MAX_MODEL_DEPTH_CX"));
            } else if (targetLanguage == TargetLanguage.CPPX) {
                maxModelDepth =
                        Integer.parseInt(getProperties().getProperty("MAX_MODEL_DEPTH_CPPX"));
            } else if (targetLanguage == TargetLanguage.JAVA) {
                maxModelDepth =
                        Integer.parseInt(getProperties().getProperty("MAX_MODEL_DEPTH_JAVA"));
            } else if (targetLanguage == TargetLanguage.CSHARP) {
                maxModelDepth =
                        Integer.parseInt(getProperties().getProperty("MAX_MODEL_DEPTH_CSHARP"));
            } else {
                maxModelDepth =
                        Integer.parseInt(getProperties().getProperty("MAX_MODEL_DEPTH_OTHER"));
            }
        } catch (NumberFormatException e) {
            // On a missing or non-integer value, maxModelDepth keeps the value it already had (3
            // initially, or 4 after setTargetLanguage). Only this message is printed.
            System.out.println(
                    "Max depth setting of state machine is not a number. Using 4 as default.");
        }
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public void setAdditionalLocalMachineVars(String additional) {
        // Writes into properties, so getStateMachineConfigText and the other text builders, which
        // read defaultProperties, still show the default value.
        getInstance().getProperties().setProperty("AdditionalLocalMachineVars", additional);
    }

    /**
     * Save the properties file.
     */
    void saveConfiguration() {
        // Writes defaultProperties, not properties. Values from loaded files and runtime setters
        // are therefore not saved, except values also placed into the defaults, as setDotPath
        // does. Any exception is printed and swallowed.
        try (FileOutputStream file = new FileOutputStream(getConfigFileName())) {
            // Save the default properties.
            defaultProperties.store(file, "Codegen Configuration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the properties of codegen.
     *
     * @return the properties of codegen
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * @return the modelTool
     */
    public ModelTool getModelTool() {
        return modelTool;
    }

    /**
     * @param modelTool the modelTool to set
     */
    public void setModelTool(ModelTool modelTool) {
        this.modelTool = modelTool;
    }

    /**
     * Indicates if the developer flag is set. If set codegen uses additional debugging info.
     *
     * @return true if the developer flag is set. In that case codegen additional debugging info.
     */
    public boolean isDeveloperFlag() {
        return developerFlag;
    }

    /**
     * Used to enable a developer feature in codegen.
     *
     * @param developerFlag to enable the developer features
     */
    public void setDeveloperFlag(boolean developerFlag) {
        this.developerFlag = developerFlag;
    }

    /**
     * @return the events bit coded flag
     */
    public boolean isEventsBitCodedFlag() {
        return eventsBitCodedFlag;
    }

    /**
     * @param eventsBitCodedFlag the events bit coded flag to set
     */
    public void setEventsBitCodedFlag(boolean eventsBitCodedFlag) {
        this.eventsBitCodedFlag = eventsBitCodedFlag;
    }

    public GuiMode getPointerStyle() {
        // Returns the GuiMode stored by setGuiMode, which is NONE unless that setter was called.
        return pointerStyle;
    }

    public void setGuiMode(GuiMode guiMode) {
        this.pointerStyle = guiMode;
    }

    public boolean isSaveCheckedOnly() {
        // Read on each call, so the value in effect at save time decides whether only checked
        // models can be saved.
        return getInstance().getProperties().getProperty("SaveCheckedOnly").equalsIgnoreCase("yes");
    }

    public boolean isReturnEventProcessed() {
        return getProperties().getProperty("ReturnEventProcessed").equalsIgnoreCase("yes");
    }

    /**
     * Stores "yes" or "no" so isReturnEventProcessed and checkConsistency read the same text back.
     */
    public void setReturnEventProcessed(boolean flag) {
        if (flag) {
            getProperties().setProperty("ReturnEventProcessed", "yes");
        } else {
            getProperties().setProperty("ReturnEventProcessed", "no");
        }
    }

    public boolean isUseJavaEnums() {
        return getInstance().getProperties().getProperty("UseJavaEnums").equalsIgnoreCase("yes");
    }

    public boolean isEnableTrailingReturnType() {
        return getInstance().getProperties()
                .getProperty("EnableTrailingReturnType").equalsIgnoreCase("yes");
    }

    public void enableTrailingReturnType() {
        getInstance().getProperties().setProperty("EnableTrailingReturnType", "yes");
    }

    public boolean isUseForwardListForInnermostStates() {
        return getInstance().getProperties()
                .getProperty("UseForwardListForInnermostStates").equalsIgnoreCase("yes");
    }

    public boolean isNotUseRedundantVoidArgument() {
        return getInstance().getProperties()
                .getProperty("NotUseRedundantVoidArgument").equalsIgnoreCase("yes");
    }

    public void enableNotUseRedundantVoidArgument() {
        getInstance().getProperties().setProperty("NotUseRedundantVoidArgument", "yes");
    }

    /**
     * The comparison ignores case: "shared" gives SHARED and "Unique" gives UNIQUE. Anything else,
     * including "RAW", "" or a typo, gives RAW, and a missing key throws NullPointerException.
     */
    public PointerStyle getStatePointerStyle() {
        final String string =
                getInstance().getProperties().getProperty("StatePointerStyle");
        if (string.equalsIgnoreCase("SHARED")) {
            return PointerStyle.SHARED;
        } else if (string.equalsIgnoreCase("UNIQUE")) {
            return PointerStyle.UNIQUE;
        } else {
            return PointerStyle.RAW;
        }
    }

    public void setStatePointerStyle(String value) {
        getProperties().setProperty("StatePointerStyle", value);
    }

    public boolean isUseEnumBaseTypes() {
        return getInstance().getProperties().getProperty("UseEnumBaseTypes").equalsIgnoreCase("yes");
    }

    public boolean isUseStdLibrary() {
        return getInstance().getProperties().getProperty("UseStdLibrary").equalsIgnoreCase("yes");
    }

    public void enableStdLibrary() {
        getInstance().getProperties().setProperty("UseStdLibrary", "yes");
    }

    public void enableEnumBaseTypes() {
        getInstance().getProperties().setProperty("UseEnumBaseTypes", "yes");
    }

    public boolean isUseUnderlineForIncludeProtection() {
        return getInstance().getProperties()
                .getProperty("UseUnderlineForIncludeProtection").equalsIgnoreCase("yes");
    }

    public String getProtectHeaderPrefixString() {
        return getInstance().getProperties().getProperty("ProtectHeaderPrefixString");
    }

    public boolean isIncludeNamespaceInHeaderProtection() {
        return getInstance().getProperties()
                .getProperty("IncludeNamespaceInHeaderProtection").equalsIgnoreCase("yes");
    }

    public boolean isReverseStateProcessingOrder() {
        return getInstance().getProperties().getProperty("ReverseStateProcessingOrder").equalsIgnoreCase("yes");
    }

    /**
     * Returns true if this feature is enabled and available aka licensened.
     *
     * @return true if the feature is enabled and available
     */
    public boolean checkReverseStateProcessingOrder() {
        final boolean reverseStateProcessingOrder =
                getInstance().getProperties().getProperty("ReverseStateProcessingOrder").equalsIgnoreCase("yes");
        if (reverseStateProcessingOrder) {
            if (hasSpecialFeature("ReverseStateProcessingOrder")) {
                return true;
            } else {
                System.err.println(
                        "ReverseStateProcessingOrder is a customer specific features that requires a special license.");
                System.err.println("Please request a quote from info@vendor.example");
                System.exit(1);
            }
        }
        return false;
    }

    public String getVisibilityInitializedVar() {
        return getInstance().getProperties().getProperty("VisibilityInitializedVar");
    }

    public String getVisibilityStateVars() {
        return getInstance().getProperties().getProperty("VisibilityStateVars");
    }

    public String getEnumBaseTypeForEvents() {
        return getInstance().getProperties().getProperty("EnumBaseTypeForEvents");
    }

    public void setEnumBaseTypeForEvents(String value) {
        getInstance().getProperties().setProperty("EnumBaseTypeForEvents", value);
    }

    public String getEnumBaseTypeForStates() {
        return getInstance().getProperties().getProperty("EnumBaseTypeForStates");
    }

    public String getReturnAndProcessEventTypeOfStateMachine() {
        return getInstance().getProperties().getProperty("ReturnAndProcessEventTypeOfStateMachine");
    }

    public boolean isReturnAndProcessEventTypeOfStateMachineIsBool() {
        // Separate from getReturnAndProcessEventTypeOfStateMachine; this key is only compared to
        // "yes" and is not derived from the type string.
        return getInstance().getProperties().getProperty("ReturnAndProcessEventTypeOfStateMachineIsBool").equalsIgnoreCase("yes");
    }

    public boolean isCppxTemplateUse() {
        return getInstance().getProperties().getProperty("CppxTemplateUse").equalsIgnoreCase("yes");
    }

    public String getCppxTemplateParameter() {
        return getInstance().getProperties().getProperty("CppxTemplateParameter");
    }

    public String getCppxTemplateMsgAccessor() {
        return getInstance().getProperties().getProperty("CppxTemplateMsgAccessor");
    }

    public String getInitializedFlagTypeOfStateMachine() {
        return getInstance().getProperties().getProperty("InitializedFlagTypeOfStateMachine");
    }

    public void setInitializedFlagTypeOfStateMachine(String value) {
        getProperties().setProperty("InitializedFlagTypeOfStateMachine", value);
    }

    public void setReturnAndProcessEventTypeOfStateMachine(String value) {
        getProperties().setProperty("ReturnAndProcessEventTypeOfStateMachine", value);
    }

    public boolean isCallInitializeInCtor() {
        return getInstance().getProperties().getProperty("CallInitializeInCtor").equalsIgnoreCase("yes");
    }

    /**
     * Writes into properties; applyCpp11Settings uses it to set std::uint16_t.
     */
    public void setCppxTemplateMsgAccessor(String value) {
        getProperties().setProperty("CppxTemplateMsgAccessor", value);
    }

    public boolean isCreateFactoryMethodsVirtual() {
        return getProperties().getProperty("CreateFactoryMethodsVirtual").equalsIgnoreCase("yes");
    }

    public String getStateMachineClassHasDestructor() {
        return getProperties().getProperty("StateMachineClassHasDestructor");
    }

    /**
     * A null or whitespace-only value counts as no parameter, so "   " gives false.
     */
    public boolean hasHsmFunctionUserDefinedParameter() {
        final String hsmFunctionUserDefinedParameter = getHsmFunctionUserDefinedParameter();
        return hsmFunctionUserDefinedParameter != null && !hsmFunctionUserDefinedParameter.isBlank();
    }

    public String getHsmFunctionUserDefinedParameter() {
        return getProperties().getProperty("HsmFunctionUserDefinedParameter");
    }

    public void setHsmFunctionUserDefinedParameter(String value) {
        getProperties().setProperty("HsmFunctionUserDefinedParameter", value);
    }

    /**
     * Surrounding whitespace is trimmed, so "  ev  " gives "ev" and an all-space value gives "". A
     * missing key throws NullPointerException at trim.
     */
    public String getHsmFunctionUserDefinedEventParameter() {
        String hsmFunctionUserDefinedParameter =
                getProperties().getProperty("HsmFunctionUserDefinedEventParameter");
        hsmFunctionUserDefinedParameter = hsmFunctionUserDefinedParameter.trim();
        if (hsmFunctionUserDefinedParameter.length() != 0) {
            return hsmFunctionUserDefinedParameter;
        }
        return "";
    }

    public void setHsmFunctionUserDefinedEventParameter(String value) {
        getProperties().setProperty("HsmFunctionUserDefinedEventParameter", value);
    }

    public String getStateMachineFunctionPrefixCFile() {
        return getProperties().getProperty("StateMachineFunctionPrefixCFile");
    }

    public String getStateMachineFunctionPrefixHeader() {
        return getProperties().getProperty("StateMachineFunctionPrefixHeader");
    }

    public void setStateMachineFunctionPrefixHeader(String value) {
        getProperties().setProperty("StateMachineFunctionPrefixHeader", value);
    }

    public void setStateMachineFunctionPrefixCFile(String value) {
        getProperties().setProperty("StateMachineFunctionPrefixCFile", value);
    }

    public void setHsmFunctionWithInstanceParameters(boolean value) {
        // Both HsmFunctionWith... setters store "yes" or "no" text that the matching is... getters
        // read back with equalsIgnoreCase.
        getProperties().setProperty("HsmFunctionWithInstanceParameters",
                value ? "yes" : "no");
    }

    public boolean isHsmFunctionWithInstanceParameters() {
        return getProperties().getProperty("HsmFunctionWithInstanceParameters")
                .equalsIgnoreCase("yes");
    }

    public boolean isHsmFunctionWithEventParameter() {
        return getProperties().getProperty("HsmFunctionWithEventParameter")
                .equalsIgnoreCase("yes");
    }

    public void setHsmFunctionWithEventParameter(boolean value) {
        getProperties().setProperty("HsmFunctionWithEventParameter",
                value ? "yes" : "no");
    }

    public boolean isCppHsmFunctionWithEventParameter() {
        // A key separate from HsmFunctionWithEventParameter, so C++ and the other targets can be
        // configured independently.
        return getInstance().getProperties().getProperty("CppHsmFunctionWithEventParameter")
                .equalsIgnoreCase("yes");
    }

    /**
     * Independent of the eventsBitCodedFlag field behind isEventsBitCodedFlag; checkConsistency
     * reads only this property.
     */
    public boolean isEventsAreBitCoded() {
        return getInstance().getProperties().getProperty("EventsAreBitCoded")
                .equalsIgnoreCase("yes");
    }

    public final boolean isUseHammingCodesForEvents() {
        return getInstance().getProperties().getProperty("UseHammingCodesForEvents")
                .equalsIgnoreCase("yes");
    }

    public final boolean isUseHammingCodesForStates() {
        return getInstance().getProperties().getProperty("UseHammingCodesForStates")
                .equalsIgnoreCase("yes");
    }

    /**
     * Any failure, including a missing key, falls back to 2 and prints a notice. There is no range
     * check, so 0 or negative values are returned unchanged.
     */
    public int getHammingDistance() {
        final String hammingDistance =
                getInstance().getProperties().getProperty("HammingDistance");

        Integer distance;
        try {
            distance = Integer.parseInt(hammingDistance);
        } catch (Exception e) {
            distance = 2;
            System.out.println(
                    "M: Problem with the specified HammingDistance. Using default " + distance);
        }
        return distance;
    }

    public final boolean isValidationCall() {
        return getInstance().getProperties().getProperty("ValidationCall").equalsIgnoreCase("yes");
    }

    public final String getAdditionalValidateIncludes() {
        return getInstance().getProperties().getProperty("AdditionalValidateIncludes");
    }

    public final String getAdditionalMachineInclude() {
        return getInstance().getProperties().getProperty("AdditionalMachineInclude");
    }

    /**
     * A missing key yields "" instead of null, so the result can be concatenated directly into
     * generated text.
     */
    public final String getAdditionalMachineImplementationInclude() {
        final String tmp =
                getInstance().getProperties().getProperty("AdditionalMachineImplementationInclude");
        if (tmp == null) {
            return "";
        }

        return tmp;
    }

    /**
     * The type getters return the raw configured spellings, or null if a key is missing at both
     * levels.
     */
    public final String getUint8Type() {
        return getInstance().getProperties().getProperty("UINT8");
    }

    public final String getUint16Type() {
        return getInstance().getProperties().getProperty("UINT16");
    }

    public final String getBoolType() {
        return getInstance().getProperties().getProperty("BOOL");
    }

    public final String getBoolTrue() {
        return getInstance().getProperties().getProperty("BOOL_TRUE");
    }

    public final String getBoolFalse() {
        return getInstance().getProperties().getProperty("BOOL_FALSE");
    }

    public final String getAdditionalTraceIncludeValue() {
        return getInstance().getProperties().getProperty("AdditionalTraceInclude");
    }

    public final String getAdditionalIncludesStates() {
        return getInstance().getProperties().getProperty("AdditionalIncludesStates");
    }

    /**
     * null is ignored. The value goes straight to the properties field rather than through
     * getProperties, so properties must already exist.
     */
    public final void setAdditionalIncludesStates(String str) {
        if (str != null) {
            properties.setProperty("AdditionalIncludesStates", str);
        }
    }

    public String getBaseClassFactory() {
        return getInstance().getProperties().getProperty("BaseClassFactory");
    }

    public String getAdditionalIncludesFactory() {
        return getInstance().getProperties().getProperty("AdditionalIncludesFactory");
    }

    public String getBaseClassStates() {
        return getInstance().getProperties().getProperty("BaseClassStates");
    }

    public String getBaseClassMachine() {
        return getInstance().getProperties().getProperty("BaseClassMachine");
    }

    /**
     * isBlank treats "" and all-space values as no base class; a missing key throws
     * NullPointerException.
     */
    public boolean hasBaseClassMachine() {
        return !getBaseClassMachine().isBlank();
    }

    public void setBaseClassMachine(String value) {
        // Writes into properties only, so the text builders, which read defaultProperties, do not
        // show this value.
        properties.setProperty("BaseClassMachine", value);
    }

    public boolean isPartialClass() {
        return getInstance().getProperties().getProperty("PartialClass").equalsIgnoreCase("yes");
    }

    public void setPartialClassName(String value) {
        partialClassName = value;
    }

    public String getPartialClassName() {
        return partialClassName;
    }

    /**
     * partialClassName starts as null, so setPartialClassName must first be called with a non-null
     * value or this throws NullPointerException.
     */
    public boolean hasPartialClassName() {
        return !partialClassName.isBlank();
    }

    public boolean isSysml2Text() {
        // An enum equality check against the stored modelTool, which is CADIFRA unless
        // setModelTool changed it.
        return modelTool.equals(ModelTool.Sysml2Text);
    }

    public void setBaseClassName(String value) {
        this.baseClassName = value;
    }

    public String getBaseClassName() {
        return baseClassName;
    }

    public boolean isBackrefToMachineInStateClasses() {
        return getInstance().getProperties()
                .getProperty("BackrefToMachineInStateClasses").equalsIgnoreCase("yes");
    }

    public boolean isCreateOneCppStateHeaderFileOnly() {
        return getInstance().getProperties()
                .getProperty("CreateOneCppStateHeaderFileOnly").equalsIgnoreCase("yes");
    }

    public boolean isSeparateStateClasses() {
        return getInstance().getProperties().getProperty("SeparateStateClasses")
                .equalsIgnoreCase("yes");
    }

    /**
     * Do we consider the line end while processing?
     *
     * @return true if the ProcessLineEnd property is set to 'yes'
     */
    public boolean isProcessLineEnd() {
        return getInstance().getProperties().getProperty("ProcessLineEnd").equalsIgnoreCase("yes");
    }

    /**
     * Show the state notes?
     *
     * @return true if the ShowStateNotes property is set to 'yes'
     */
    public boolean isShowStateNotes() {
        return getInstance().getProperties().getProperty("ShowStateNotes").equalsIgnoreCase("yes");
    }

    /**
     * Fill color for state nodes, without a leading '#'.
     *
     * @return the state fill color
     */
    public String getStateFillColor() {
        // Removes one leading '#', so "#fff8e6" and "fff8e6" give the same result. A missing key
        // throws NullPointerException.
        String statefillcolor = getInstance().getProperties().getProperty("StateFillColor");
        if (statefillcolor.startsWith("#")) {
            statefillcolor = statefillcolor.substring(1);
        }
        return statefillcolor;
    }

    /**
     * Returns 5 when the value is missing or not an integer, with a notice; negative values are
     * not rejected.
     */
    public int getStateBorderThicknessActive() {
        final String stateBorderThicknessActive = getInstance().getProperties().getProperty("StateBorderThicknessActive");
        Integer result;
        try {
            result = Integer.parseInt(stateBorderThicknessActive);
        } catch (Exception e) {
            result = 5;
            System.out.println("M1: incorrect specification of property 'StateBorderThicknessActive'. Value must be an integer.");
        }
        return result;
    }

    /**
     * Font size for states nodes.
     *
     * @return the font size
     */
    public String getFontsize() {
        return getInstance().getProperties().getProperty("Fontsize");
    }

    /**
     * Fontname for states and superstates nodes.
     *
     * @return the font name
     */
    public String getFontname() {
        return getInstance().getProperties().getProperty("Fontname");
    }

    /**
     * Font for states notes.
     *
     * @return the state notes font
     */
    public String getStateNotesFont() {
        return getInstance().getProperties().getProperty("StateNotesFont");
    }

    /**
     * Fill color for states notes.
     *
     * @return the state notes fill color
     */
    public String getStateNotesFillColor() {
        return getInstance().getProperties().getProperty("StateNotesFillColor");
    }

    /**
     * Fontname for state notes nodes.
     *
     * @return the state notes font name
     */
    public String getStateNotesFontname() {
        return getInstance().getProperties().getProperty("StateNotesFontname");
    }

    /**
     * Font color for state notes.
     *
     * @return the state notes font color
     */
    public String getStateNotesFontColor() {
        return getInstance().getProperties().getProperty("StateNotesFontColor");
    }

    /**
     * Frame color for state notes.
     *
     * @return the state notes frame color
     */
    public String getStateNotesFrameColor() {
        return getInstance().getProperties().getProperty("StateNotesFrameColor");
    }

    /**
     * Font Size for state notes.
     *
     * @return the state notes font size
     */
    public String getStateNotesFontSize() {
        return getInstance().getProperties().getProperty("StateNotesFontSize");
    }

    /**
     * The config parameter for the path of the dot executable depends on the operating system we
     * run on. This method decides which target operating system is used.
     *
     * @return the path to dot.exe, considers the operating system we are running on
     */
    public String getDotPath() {
        // OperatingSystem.isWindows selects DotPathWin or DotPath, so both paths can live in one
        // shared configuration file.
        if (OperatingSystem.isWindows()) {
            return getInstance().getProperties().getProperty("DotPathWin");
        } else {
            return getInstance().getProperties().getProperty("DotPath");
        }
    }

    /**
     * Writes both levels so the value survives saveConfiguration, which stores only
     * defaultProperties. properties must already exist.
     */
    public void setDotPath(String value) {
        properties.setProperty("DotPath", value);
        defaultProperties.setProperty("DotPath", value);
    }

    public boolean isInteractiveWithTransitions() {
        return getInstance().getProperties().getProperty("InteractiveWithTransitions")
                .equalsIgnoreCase("yes");
    }

    public boolean isShowOnlyHotTransitions() {
        return getInstance().getProperties().getProperty("ShowOnlyHotTransitions")
                .equalsIgnoreCase("yes");
    }

    public void setShowOnlyHotTransitions(boolean value) {
        getProperties().setProperty("ShowOnlyHotTransitions", value ? "yes" : "no");
    }

    public boolean isMulticastUdpConnection() {
        // strip() removes surrounding whitespace before the comparison, so "yes " counts as yes. A
        // missing key throws NullPointerException before strip runs.
        return getInstance().getProperties().getProperty("MulticastUdpConnection").strip()
                .equalsIgnoreCase("yes");
    }

    public String getNetworkInterfaceName() {
        return getInstance().getProperties().getProperty("NetworkInterfaceName");
    }

    public String getMulticastAddress() {
        return getInstance().getProperties().getProperty("MulticastAddress");
    }

    public void setUdpPort(int udpPort) {
        // Stored as decimal text in properties so getUdpPort parses it back. It does not reach the
        // defaults, so it is not saved.
        properties.setProperty("UdpPort", Integer.toString(udpPort));
    }

    /**
     * Uses 4445 when the value is missing or not an integer. There is no check that the number
     * lies in the 0 to 65535 port range.
     */
    public int getUdpPort() {
        final String udpPortStr = getInstance().getProperties().getProperty("UdpPort");
        Integer udpPort;
        try {
            udpPort = Integer.parseInt(udpPortStr);
        } catch (Exception e) {
            udpPort = 4445;
            System.out.println("M1: Problem with the specified UDP port. Using default " + udpPort);
        }
        return udpPort;
    }

    /**
     * Returns 9 when the value is missing or not an integer; setNumberOfTransitionChars writes the
     * text this parses.
     */
    public int getNumberOfTransitionChars() {
        final String numberOfTransitionChars =
                getInstance().getProperties().getProperty("NumberOfTransitionChars");
        Integer n;
        try {
            n = Integer.parseInt(numberOfTransitionChars);
        } catch (Exception e) {
            n = 9;
            System.out.println("M1: Problem with the specified NumberOfTransitionChars. Using default " + n);
        }
        return n;
    }

    public void setNumberOfTransitionChars(int value) {
        properties.setProperty("NumberOfTransitionChars", Integer.toString(value));
    }

    public void setNumberOfEntryExitDoCodeChars(int value) {
        properties.setProperty("NumberOfEntryExitDoCodeChars", Integer.toString(value));
    }

    public boolean isDisplayEntryExitDoCode() {
        return getInstance().getProperties().getProperty("DisplayEntryExitDoCode")
                .equalsIgnoreCase("yes");
    }

    /**
     * Returns 10 when the value is missing or not an integer; setNumberOfEntryExitDoCodeChars
     * writes the text this parses.
     */
    public int getNumberOfEntryExitDoCodeChars() {
        final String numberOfEntryExitDoCodeChars =
                getInstance().getProperties().getProperty("NumberOfEntryExitDoCodeChars");
        Integer n;
        try {
            n = Integer.parseInt(numberOfEntryExitDoCodeChars);
        } catch (Exception e) {
            n = 10;
            System.out.println(
                    "M1: Problem with the specified NumberOfEntryExitDoCodeChars. Using default "
                            + n);
        }
        return n;
    }

    public boolean isUseInstancePointer() {
        return getInstance().getProperties().getProperty("UseInstancePointer").equalsIgnoreCase("yes");
    }

    /**
     * contains("yes") is case-sensitive and matches substrings, unlike the equalsIgnoreCase
     * getters: "Yes" gives false, while "yes " gives true.
     */
    public boolean isEnableOpaqueStateMachinePattern() {
        return getInstance().getProperties().getProperty("EnableOpaqueStateMachinePattern")
                .contains("yes");
    }

    public boolean isInlineChangeToStateCode() {
        return getInstance().getProperties().getProperty("InlineChangeToStateCode")
                .equalsIgnoreCase("yes");
    }

    /**
     * The naming prefixes below are returned as read, without trimming, so surrounding spaces in
     * the file stay in the result.
     */
    public String getPrefixEvents() {
        return getInstance().getProperties().getProperty("PrefixEvents");
    }

    public String getPrefixSimpleStates() {
        return getInstance().getProperties().getProperty("PrefixSimpleStates");
    }

    public String getPrefixCompositeStates() {
        return getInstance().getProperties().getProperty("PrefixCompositeStates");
    }

    public String getPrefixChoice() {
        return getInstance().getProperties().getProperty("PrefixChoice");
    }

    public String getPrefixInitial() {
        return getInstance().getProperties().getProperty("PrefixInitial");
    }

    public String getPrefixFinal() {
        return getInstance().getProperties().getProperty("PrefixFinal");
    }

    /**
     * Reads the namespace from the configuration. Used in the C# or Java like languages
     *
     * @return the namespace
     */
    public String getNamespace() {
        return getInstance().getProperties().getProperty("Namespace");
    }

    /**
     * Check if an Event or IEvent object is used in the event handler function.
     *
     * @return true if an object is used for state identification
     */
    public boolean isUseEventObject() {
        return getInstance().getProperties().getProperty("UseEventObject").equalsIgnoreCase("yes");
    }

    /**
     * Get the name of the event object.
     *
     * @return the name of the event object
     */
    public String getEventObjectType() {
        return getInstance().getProperties().getProperty("EventObjectType");
    }

    /**
     * Returns the prefix of the separate exit/entry functions in the C file. Falls back to 'void '
     * if the property is missing.
     *
     * @return the SeparateExitEntryFunction prefix for the CFile
     */
    public String getSeparateExitEntryFunctionsPrefixCFile() {
        // Only a missing key triggers the fallback "void ", whose trailing space separates it from
        // a following name. An empty value is returned as "" without the fallback.
        String value =
                getInstance().getProperties().getProperty("SeparateExitEntryFunctionsPrefixCFile");
        if (value == null) {
            value = "void ";
            System.out.println("SeparateEntryExitFunctionsPrefixCFile property missing. Set to 'void'");
        }
        return value;
    }

    public String getUmlInt() {
        return getInstance().getProperties().getProperty("UMLInt");
    }

    public String getUmlFloat() {
        return getInstance().getProperties().getProperty("UMLFloat");
    }

    public String getUmlShort() {
        return getInstance().getProperties().getProperty("UMLShort");
    }

    public String getUmlLong() {
        return getInstance().getProperties().getProperty("UMLLong");
    }

    public String getUmlString() {
        return getInstance().getProperties().getProperty("UMLString");
    }

    public String getUmlDouble() {
        return getInstance().getProperties().getProperty("UMLDouble");
    }

    /**
     * Returns the prefix of the separate exit/entry functions in the H file. Falls back to 'void '
     * if the property is missing.
     *
     * @return the SeparateExitEntryFunction prefix for the HFile
     */
    public String getSeparateExitEntryFunctionsPrefixHFile() {
        // Same fallback rule as the C-file variant: only a missing key gives "void ".
        String value =
                getInstance().getProperties().getProperty("SeparateExitEntryFunctionsPrefixHFile");
        if (value == null) {
            value = "void ";
            System.out.println("SeparateEntryExitFunctionsPrefixHFile property missing. Set to 'void'");
        }
        return value;
    }

    public String getSwiftEventHandlerParameters() {
        return getInstance().getProperties().getProperty("SwiftEventHandlerParameters");
    }

    public String getSwiftRegionEventHandlerParameters() {
        return getInstance().getProperties().getProperty("SwiftRegionEventHandlerParameters");
    }

    public String getSwiftRegionEventHandlerCallingParameters() {
        return getInstance().getProperties()
                .getProperty("SwiftRegionEventHandlerCallingParameters");
    }

    /**
     * The six Indication... and Prefix... getters below turn a missing key into "", so the result
     * is never null.
     */
    public String getIndicationActivitiesAreMethodsTypeA() {
        final String tmp = getInstance().getProperties()
                .getProperty("IndicationActivitiesAreMethodsTypeA");
        if (tmp == null) {
            return "";
        }
        return tmp;
    }

    public String getIndicationActivitiesAreMethodsTypeB() {
        final String tmp = getInstance().getProperties()
                .getProperty("IndicationActivitiesAreMethodsTypeB");
        if (tmp == null) {
            return "";
        }
        return tmp;
    }

    public String getIndicationActivitiesAreMethodsTypeC() {
        final String tmp = getInstance().getProperties()
                .getProperty("IndicationActivitiesAreMethodsTypeC");
        if (tmp == null) {
            return "";
        }
        return tmp;
    }

    public String getPrefixActivityMethodsTypeA() {
        final String tmp =
                getInstance().getProperties().getProperty("PrefixActivityMethodsTypeA");
        if (tmp == null) {
            return "";
        }
        return tmp;
    }

    public String getPrefixActivityMethodsTypeB() {
        final String tmp =
                getInstance().getProperties().getProperty("PrefixActivityMethodsTypeB");
        if (tmp == null) {
            return "";
        }
        return tmp;
    }

    public String getPrefixActivityMethodsTypeC() {
        final String tmp =
                getInstance().getProperties().getProperty("PrefixActivityMethodsTypeC");
        if (tmp == null) {
            return "";
        }
        return tmp;
    }

    public TargetLanguage getTargetLanguage() {
        return targetLanguage;
    }

    /**
     * Resets maxModelDepth to 4 on every call, replacing any value applyMaxModelDepth loaded.
     * loadConfiguration recomputes the depth for the new language only if it runs afterwards.
     */
    public void setTargetLanguage(TargetLanguage targetLanguage) {
        this.maxModelDepth = 4;
        this.targetLanguage = targetLanguage;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    // Python specials
    public boolean isPythonUseEnums() {
        // contains("yes") is case-sensitive and matches substrings, so "Yes" is false;
        // isPythonUseFunctionAnnotation behaves the same way.
        return getInstance().getProperties().getProperty("PythonUseEnums").contains("yes");
    }

    public boolean isPythonUseFunctionAnnotation() {
        return getInstance().getProperties().getProperty("PythonUseFunctionAnnotation")
                .contains("yes");
    }

    /**
     * Cross-checks loaded settings and must run after loadConfiguration. Most findings only print
     * a message, UseStdLibrary may be forced on, and two combinations end the process with status
     * 1.
     */
    void checkConsistency() {
        // Read directly rather than through the getters; a missing key throws NullPointerException
        // at the length() calls below.
        final String cFilePrefix =
                getInstance().getProperties().getProperty("StateMachineFunctionPrefixCFile");
        final String headerPrefix =
                getInstance().getProperties().getProperty("StateMachineFunctionPrefixHeader");

        if (isReturnEventProcessed()) {
            // Only warns for the C target (CX). Here a non-empty header or C-file prefix suggests a
            // custom return type that clashes with returning the processed flag.
            if (headerPrefix.length() != 0 || cFilePrefix.length() != 0) {
                if (getTargetLanguage().equals(TargetLanguage.CX)) {
                    System.out.println(
                            "M1039: You have set the return type of the state machine function and also want to return if events were processed.");
                    System.out.println(
                            "This might be ok but usually it is not. Check your " + getConfigFileName() +
                                    " settings.\n");
                }
            }
        }

        // Event-name lookup messages such as this one and M2004 are printed only for the CX
        // target.
        if (isEventsAreBitCoded() && getInstance().getTargetLanguage() == TargetLanguage.CX) {
            System.out.println(
                    "M2002: The flag 'EventsAreBitCoded' is set to 'yes'. You can't use the getNameByEvent function (e.g. for debugging) in this case.\n");
        }

        // parseInt is not guarded here, so a missing or non-integer EventFirstValue throws
        // NumberFormatException out of checkConsistency.
        final int firstEventValue = Integer.parseInt(
                getInstance().getProperties().getProperty("EventFirstValue"));

        if (firstEventValue != 0 && getInstance().getTargetLanguage() == TargetLanguage.CX) {
            System.out.println("M2004: Flags 'EventFirstValue' is != 0. In this case the getNameByEvent function can't be used as it assumes\n");
            System.out.println("       that events start from zero.\n");
        }

        // Printed for any target language, unlike the CX-only message above.
        if (firstEventValue != 0 && isEventsAreBitCoded()) {
            System.out.println(
                    "M2003: Flags 'EventFirstValue' is != 0 and 'EventsAreBitCoded' ist set to 'yes' at the same time.\n");
            System.out.println("       Flag 'EventFirstValue' is ignored in this case.\n");
        }

        // Fatal: ends the process with status 1, since validation code requires events to start at
        // zero.
        if (firstEventValue != 0 && getInstance().isValidationCall()) {
            System.out.println("M2009:  Both EventFirstValue and ValidationCall is set.");
            System.out.println("        The validation code requires that events start from zero.");
            System.exit(1);
        }

        // Repairs rather than fails: UseStdLibrary is written as "yes" into properties and a
        // notice is printed.
        if (getInstance().isEnableTrailingReturnType() && !getInstance().isUseStdLibrary()) {
            getInstance().enableStdLibrary();
            System.out.println(
                    "Parameter 'EnableTrailingReturnType' set to 'yes' but 'UseStdLibrary' set to 'no'. 'UseStdLibrary' set to 'yes' forced.");
        }

        // Fatal combination: ends the process with status 1.
        if (getInstance().isEnableOpaqueStateMachinePattern() && getInstance().isUseTypedefForInstanceData()) {
            System.out.println("Both 'EnableOpaqueStateMachinePattern' and 'UseTypedefForInstanceData'.");
            System.out.println(
                    "Set 'UseTypedefForInstanceData' to false in order to generate code that can be compiled.");
            System.exit(1);
        }
    }

    String getGeneralConfigText() {
        String text = "";
        text += "#Defines the text each generated file starts with.\n";
        text += "Copyright" + "=" + "/* (C) Your company*/\n";
        text += "#\n";
        text += "#Defines if real tabs or spaces are used for indentation.\n";
        text += "Realtab" + "=" + defaultProperties.getProperty("Realtab") + "\n";
        text += "#\n";
        text += "#If realtab is 'no' this key defines how many spaces to use per tab\n";
        text += "Tabsize" + "=" + defaultProperties.getProperty("Tabsize") + "\n";
        text += "#\n";
        text += "#Some systems can use special compiler keywords to place the debug strings in program memory or a specifc segment\n";
        text += "TypeOfDbgString" + "=" + defaultProperties.getProperty("TypeOfDbgString") + "\n";
        text += "#\n";
        text += "#If set to 'no' the data and time info is supressed in each file header\n";
        text += "IncludeDateFileHeaders" + "=" + defaultProperties.getProperty("IncludeDateFileHeaders") + "\n";
        text += "#\n";
        text += "#Extended history state handling enabled. I.e. Transition can end at a history state\n";
        text += "TransitionsCanEndInHistoryStates=" + defaultProperties.getProperty("TransitionsCanEndInHistoryStates") + "\n";
        text += "#\n";

        return text;
    }

    /**
     * Same pattern for state machine keys. TypeOfDbgString appears here as well as in the general
     * text, so joining both sections repeats the key with the same default value.
     */
    String getStateMachineConfigText() {
        String text = "";
        text += "#\n";
        text += "#Prefix of the state machine function in the H file.\n";
        text += "StateMachineFunctionPrefixHeader" + "=" + defaultProperties.getProperty("StateMachineFunctionPrefixHeader") + "\n";
        text += "#\n";
        text += "#Prefix of the state machine function in the C file.\n";
        text += "StateMachineFunctionPrefixCFile" + "=" + defaultProperties.getProperty("StateMachineFunctionPrefixCFile") + "\n";
        text += "#\n";
        text += "#Defines if event definitions start from zero or another value.\n";
        text += "EventFirstValue" + "=" + defaultProperties.getProperty("EventFirstValue") + "\n";
        text += "#\n";
        text += "#Defines the C mechanism used for event definition. Options are 'define' or 'enum'.\n";
        text += "EventDeclarationType" + "=" + defaultProperties.getProperty("EventDeclarationType") + "\n";
        text += "#\n";
        text += "#In case events are declared as 'define' the event type can be specified here.\n";
        text += "EventTypeInCaseOfDefine" + "=" + defaultProperties.getProperty("EventTypeInCaseOfDefine") + "\n";
        text += "#\n";
        text += "#\n";
        text += "TypeOfDbgString" + "=" + defaultProperties.getProperty("TypeOfDbgString") + "\n";
        text += "#\n";
        text += "#This flag can be used to instruct the code generator to generate bit-coded events.\n";
        text += "EventsAreBitCoded" + "=" + defaultProperties.getProperty("EventsAreBitCoded") + "\n";
        text += "#\n";
        text += "#Defines if the state machine function has a pointer to the instance data as parameter.\n";
        text += "HsmFunctionWithInstanceParameters" + "=" + defaultProperties.getProperty("HsmFunctionWithInstanceParameters") + "\n";
        text += "#\n";
        text += "#If set to 'yes' an event is generated as parameter for the state handler function. HsmFunctionWithInstanceParameter must be set to 'yes' also.\n";
        text += "HsmFunctionWithEventParameter" + "=" + defaultProperties.getProperty("HsmFunctionWithEventParameter") + "\n";
        text += "#\n";
        text += "#A user provided type that is used as parameter for the state handler function. HsmFunctionWithInstanceParameter must be set to 'yes' also.\n";
        text += "HsmFunctionUserDefinedParameter" + "=" + defaultProperties.getProperty("HsmFunctionUserDefinedParameter") + "\n";
        text += "#\n";
        text += "#Prefix the message variable (msg) within the state machine with the machine name.\n";
        text += "PrefixMsgWithMachineName" + "=" + defaultProperties.getProperty("PrefixMsgWithMachineName") + "\n";
        text += "#\n";
        text += "#If set to 'no' instance data is accessed by value. If set to 'yes' instance data is accessed by reference. \n";
        text += "UseInstancePointer" + "=" + defaultProperties.getProperty("UseInstancePointer") + "\n";
        text += "#\n";
        text += "#If set to 'yes' the code to change the state variables is inlined.\n";
        text += "InlineChangeToStateCode" + "=" + defaultProperties.getProperty("InlineChangeToStateCode") + "\n";
        text += "#\n";
        text += "#Allows to define local variables etc. within the state machine.\n";
        text += "AdditionalLocalMachineVars" + "=" + defaultProperties.getProperty("AdditionalLocalMachineVars") + "\n";
        text += "#\n";
        text += "#Allows to define code that is executed if a state variable holds an invalid state.\n";
        text += "UnknownStateHandler" + "=" + defaultProperties.getProperty("UnknownStateHandler") + "\n";
        text += "#\n";
        text += "#Return a value that indicates if an event was processed.\n";
        text += "ReturnEventProcessed" + "=" + defaultProperties.getProperty("ReturnEventProcessed") + "\n";
        text += "#\n";
        text += "# Set to yes to creates validation code in the state machine and the validation c/h files\n";
        text += "# You have to provide the validation handler that actually calls the validate function.\n";
        text += "# If validation fails it is up to you to define the reaction.\n";
        text += "ValidationCall" + "=" + defaultProperties.getProperty("ValidationCall") + "\n";
        text += "#\n";
        text += "#\n";
        text += "# Provide your own inlcude file here which defines the required data types\n";
        text += "AdditionalValidateIncludes" + "=" + defaultProperties.getProperty("AdditionalValidateIncludes") + "\n";
        text += "#\n";
        text += "#\n";
        text += "#Provide your own include file for the definition of simple data types used in the state machine header file.\n";
        text += "AdditionalMachineInclude" + "=" + defaultProperties.getProperty("AdditionalMachineInclude") + "\n";
        text += "#\n";
        text += "#Provide an own definition for this data type\n";
        text += "UINT8" + "=" + defaultProperties.getProperty("UINT8") + "\n";
        text += "#\n";
        text += "#Provide an own definition for this data type\n";
        text += "UINT16" + "=" + defaultProperties.getProperty("UINT16") + "\n";
        text += "#\n";
        text += "#Provide an own definition for this data type\n";
        text += "BOOL" + "=" + defaultProperties.getProperty("BOOL") + "\n";
        text += "#\n";
        text += "#Switch on generation of events with a given hamming distance between each event value.\n";
        text += "UseHammingCodesForEvents" + "=" + defaultProperties.getProperty("UseHammingCodesForEvents") + "\n";
        text += "#\n";
        text += "#Switch on generation of states with a given hamming distance between each state value.\n";
        text += "UseHammingCodesForStates" + "=" + defaultProperties.getProperty("UseHammingCodesForStates") + "\n";
        text += "#\n";
        text += "#Hamming distance used for states and events if switched on.\n";
        text += "HammingDistance" + "=" + defaultProperties.getProperty("HammingDistance") + "\n";
        text += "#\n";
        text += "#\n";
        text += "#Prefix state definitions with machine name (yes/no)\n";
        text += "PrefixStateNamesWithMachineName" + "=" + defaultProperties.getProperty("PrefixStateNamesWithMachineName") + "\n";
        text += "#\n";
        text += "#Prefix state definitions with parent name (yes/no)\n";
        text += "PrefixStateNamesWithParentName" + "=" + defaultProperties.getProperty("PrefixStateNamesWithParentName") + "\n";
        text += "#\n";
        text += "#Prefix instanceVar string with machine name (yes/no)\n";
        text += "PrefixInstanceVarWithMachineName" + "=" + defaultProperties.getProperty("PrefixInstanceVarWithMachineName") +
                "\n";
        text += "#\n";
        text += "#By default the _ext.h file contains only the event declarations.\n";
        text += "#For an opaque instance of the state machine the complete public interface is\n";
        text += "#generated into the _ex.h header and the .h header can be seen as private header.\n";
        text += "EnableOpaqueStateMachinePattern" + "=" +
                defaultProperties.getProperty("EnableOpaqueStateMachinePattern") + "\n";
        return text;
    }

    /**
     * Writes four of the six Prefix... keys; PrefixInitial and PrefixFinal are absent from this
     * text.
     */
    String getNamingConfigText() {
        String text = "";
        text += "#\n";
        text += "#Allows to define naming conventions for events\n";
        text += "PrefixEvents" + "=" + defaultProperties.getProperty("PrefixEvents") + "\n";
        text += "#\n";
        text += "#Allows to define naming conventions for simple states\n";
        text += "PrefixSimpleStates" + "=" + defaultProperties.getProperty("PrefixSimpleStates") + "\n";
        text += "#\n";
        text += "#Allows to define naming conventions for composite states\n";
        text += "PrefixCompositeStates" + "=" + defaultProperties.getProperty("PrefixCompositeStates") + "\n";
        text += "#\n";
        text += "#Allows to define naming conventions for choice states\n";
        text += "PrefixChoice" + "=" + defaultProperties.getProperty("PrefixChoice") + "\n";
        return text;
    }

    /**
     * Starts with the namespace section from getNamespaceConfigText and then appends the
     * ValidationCall block.
     */
    String getValidationConfigText() {
        final StringBuilder text = new StringBuilder();
        text.append(getNamespaceConfigText());
        text.append(
                "# Set to yes to creates validation code in the state machine and depending on the backend validation code files.\n");
        text.append(
                "# For some languages have to provide the validation handler that actually calls the validate function.\n");
        text.append("# If validation fails it is up to you to define the reaction.\n");
        text.append("# The validation callback can also be simply used for tracing purposes.\n");
        text.append("ValidationCall=" + defaultProperties.getProperty("ValidationCall") +
                "\n");
        text.append("#\n");
        return text.toString();
    }

    /**
     * Display and simulator keys for dot output and the editor. The values come from the defaults,
     * so they ignore setDotPath only if it was never called, because setDotPath also updates the
     * defaults.
     */
    String getDotConfigText() {
        String text = "";
        text += "#\n";
        text += "#Path to 'dot.exe'.\n";
        // A commented-out example. Each Java "\\\\" produces two backslashes in the output, the
        // escaping a properties file needs to represent one backslash.
        text += "#DotPath=\"C:\\\\Program Files\\\\Graphviz2.22\\\\bin\\\\dot.exe\"\n";
        text += "DotPath" + "=" + defaultProperties.getProperty("DotPath") + "\n";
        text += "DotPathWin" + "=" + defaultProperties.getProperty("DotPathWin") + "\n";
        text += "#\n";
        text += "#Port the graphical statediagram.simulator listens for event strings. \n";
        text += "UdpPort" + "=" + defaultProperties.getProperty("UdpPort") + "\n";
        text += "#\n";
        text += "#Options 'yes' and 'no' are possible. If set to 'yes' only hot transitions are shown\n";
        text += "ShowOnlyHotTransitions" + "=" + defaultProperties.getProperty("ShowOnlyHotTransitions") + "\n";
        text += "#\n";
        text += "#It is possible to limit the length of the event text. This keeps the image compact.\n";
        text += "NumberOfTransitionChars" + "=" + defaultProperties.getProperty("NumberOfTransitionChars") + "\n";
        text += "#\n";
        text += "#If set to 'yes' only correct models can be saved.\n";
        text += "SaveCheckedOnly" + "=" + defaultProperties.getProperty("SaveCheckedOnly") + "\n";
        text += "#\n";
        text += "#If set to 'yes' action code is displayed in the state diagram of the integrated statediagram.editor.\n";
        text += "DisplayEntryExitDoCode" + "=" + defaultProperties.getProperty("DisplayEntryExitDoCode") + "\n";
        text += "#\n";
        text += "#Limit action code in the integrated statediagram.editor to the given number of chars.\n";
        text += "NumberOfEntryExitDoCodeChars" + "=" + defaultProperties.getProperty("NumberOfEntryExitDoCodeChars") +
                "\n";
        text += "#\n";
        text += "#Fontname used in dot output. Only use available fontnames in your system.\n";
        text += "Fontname" + "=" + defaultProperties.getProperty("Fontname") + "\n";
        text += "#\n";
        text += "ShowStateNotes" + "=" + defaultProperties.getProperty("ShowStateNotes") + "\n";
        text += "#\n";
        text += "StateNotesFont" + "=" + defaultProperties.getProperty("StateNotesFont") + "\n";
        text += "#\n";
        text += "StateNotesFillColor" + "=" + defaultProperties.getProperty("StateNotesFillColor") + "\n";
        text += "#\n";
        text += "StateNotesFontname" + "=" + defaultProperties.getProperty("StateNotesFontname") + "\n";
        text += "#\n";
        text += "StateNotesFontColor" + "=" + defaultProperties.getProperty("StateNotesFontColor") + "\n";
        text += "#\n";
        text += "StateNotesFrameColor" + "=" + defaultProperties.getProperty("StateNotesFrameColor") + "\n";
        text += "#\n";
        text += "StateNotesFontSize" + "=" + defaultProperties.getProperty("StateNotesFontSize") + "\n";
        text += "#\n";
        text += "#Example: #fff8e6\n";
        text += "StateFillColor" + "=" + defaultProperties.getProperty("StateFillColor") + "\n";
        text += "#\n";
        text += "#\n";
        return text;
    }

    /**
     * Namespace and BaseClassMachine keys. This text is also the first part of
     * getValidationConfigText.
     */
    String getNamespaceConfigText() {
        String text = "";
        text += "#\n";
        text += "#Optional namespace used in the generated C#, Java and C++ file. For GO used to to define the package.\n";
        text += "Namespace" + "=" + defaultProperties.getProperty("Namespace") + "\n";
        text += "#\n";
        text +=
                "#Define a base classes for the generated machine class. For GO used it to define the type of an embedding struct.\n";
        text += "BaseClassMachine=" + defaultProperties.getProperty("BaseClassMachine") + "\n";
        return text;
    }

    /**
     * Only the UseJavaEnums key, framed by "#" separator lines.
     */
    String getJavaEnumConfigText() {
        String text = "";
        text += "#\n";
        text +=
                "#Use enums or static ints to define states and events. Useful for Java 1.4 compatibility.\n";
        text += "UseJavaEnums" + "=" + defaultProperties.getProperty("UseJavaEnums") + "\n";
        text += "#\n";
        return text;
    }

    /**
     * The largest section: C++ state class, pointer, enum, visibility, header protection, template
     * and include keys. It overlaps getStateClassConfigText on BaseClassStates,
     * SeparateStateClasses and InlineChangeToStateCode.
     */
    String getCppConfigText() {
        String text = "";
        text += "#\n";
        text += "#Define an optional base classes for the generated state classes.\n";
        text += "BaseClassStates" + "=" + defaultProperties.getProperty("BaseClassStates") +
                "\n";
        text += "#\n";
        text += "#Define the kind of state pointers. Either RAW or UNIQUE or SHARED.\n";
        text += "StatePointerStyle" + "=" + defaultProperties.getProperty("StatePointerStyle") + "\n";
        text += "#\n";
        text += "#If set to yes virtual create methods are gen- erated in the factory class.\n";
        text += "CreateFactoryMethodsVirtual" + "=" + defaultProperties.getProperty("CreateFactoryMethodsVirtual") +
                "\n";
        text += "#\n";
        text += "#If set to yes all state classes are generated into a single cpp/h file.\n";
        text += "CreateOneCppStateHeaderFileOnly" + "=" +
                defaultProperties.getProperty("CreateOneCppStateHeaderFileOnly") + "\n";
        text += "#\n";
        text +=
                "#If set to 'yes' a destructor for the state machine class is generated. If set to 'virtual' a virtual destructor is generated. If set to 'no' no destructor is generated.\n";
        text += "StateMachineClassHasDestructor" + "=" +
                defaultProperties.getProperty("StateMachineClassHasDestructor") + "\n";
        text += "#\n";
        text +=
                "#If set to 'yes' separte state classes are used. Otherwise action code is completely inlined into the state machine code\n";
        text += "SeparateStateClasses" + "=" + defaultProperties.getProperty("SeparateStateClasses") + "\n";
        text += "#\n";
        text += "#If set to 'yes' the code to change the state variables is inlined.\n";
        text += "InlineChangeToStateCode" + "=" + defaultProperties.getProperty("InlineChangeToStateCode") + "\n";

        text += "#\n";
        text +=
                "#Activates the scoped and typed definition of the state and event enumerations.\n";
        text += "UseEnumBaseTypes" + "=" + defaultProperties.getProperty("UseEnumBaseTypes") +
                "\n";
        text += "#\n";
        text +=
                "#Activates the use of several C++ feature introduced in more modern releases of the standard.\n";
        text += "UseStdLibrary" + "=" + defaultProperties.getProperty("UseStdLibrary") + "\n";
        text += "#\n";
        text += "#Do not use redundant void argument (c++11).\n";
        text += "NotUseRedundantVoidArgument" + "=" + defaultProperties.getProperty("NotUseRedundantVoidArgument") +
                "\n";
        text += "#\n";
        text += "#Enable trailing return type (c++11).\n";
        text += "EnableTrailingReturnType" + "=" + defaultProperties.getProperty("EnableTrailingReturnType") + "\n";
        text += "#\n";
        text += "#Type of event enumeration e.g. std::uint16_t. See also UseEnumBaseTypes.\n";
        text += "EnumBaseTypeForEvents" + "=" + defaultProperties.getProperty("EnumBaseTypeForEvents") + "\n";
        text += "#\n";
        text += "#Type of state enumeration e.g. std::uint16_t. See also UseEnumBaseTypes.\n";
        text += "EnumBaseTypeForStates" + "=" + defaultProperties.getProperty("EnumBaseTypeForStates") + "\n";
        text += "#\n";
        text += "#Defines the type of the evConsumed variable and thereof the return type of the processEvent() method.\n";
        text += "ReturnAndProcessEventTypeOfStateMachine" + "=" +
                defaultProperties.getProperty("ReturnAndProcessEventTypeOfStateMachine") + "\n";
        text += "#\n";
        text += "#Defines the type of the m_initialized variable.\n";
        text += "InitializedFlagTypeOfStateMachine" + "=" +
                defaultProperties.getProperty("InitializedFlagTypeOfStateMachine") + "\n";
        text += "#\n";
        text += "#Defines the visibility of the m_initialized.\n";
        text += "VisibilityInitializedVar" + "=" + defaultProperties.getProperty("VisibilityInitializedVar") +
                "\n";
        text += "#\n";
        text += "#Defines the visibility of the state variables.\n";
        text += "VisibilityStateVars" + "=" + defaultProperties.getProperty("VisibilityStateVars") + "\n";
        text += "#\n";
        text += "#Defines whether the processEvent() method has an event C++ parameter.\n";
        text += "CppHsmFunctionWithEventParameter" + "=" + defaultProperties.getProperty("CppHsmFunctionWithEventParameter") + "\n";
        text += "#\n";
        text +=
                "#Defines whether the state machine initialize method is called within the CTOR or must be called by the user separately.\n";
        text += "CallInitializeInCtor" + "=" + defaultProperties.getProperty("CallInitializeInCtor") + "\n";
        text += "#\n";
        text += "#Avoid using __ to protect the state machine include headers\n";
        text += "UseUnderlineForIncludeProtection" + "=" +
                defaultProperties.getProperty("UseUnderlineForIncludeProtection") + "\n";
        text += "#\n";
        text += "#Provide own prefix for include header protection.\n";
        text += "ProtectHeaderPrefixString" + "=" + defaultProperties.getProperty("ProtectHeaderPrefixString") + "\n";
        text += "#\n";
        text += "#Includes the namespace in the header protection string.\n";
        text += "IncludeNamespaceInHeaderProtection" + "=" +
                defaultProperties.getProperty("IncludeNamespaceInHeaderProtection") + "\n";
        text += "#\n";
        text += "#If set a tempate parameter will be added to the event handler method.\n";
        text += "CppxTemplateUse" + "=" + defaultProperties.getProperty("CppxTemplateUse") + "\n";
        text += "#\n";
        text += "#Defines the tempate parameter.\n";
        text += "CppxTemplateParameter" + "=" + defaultProperties.getProperty("CppxTemplateParameter") + "\n";
        text += "#\n";
        text += "#Defines how to access the event variable if embedded in the template parameter.\n";
        text += "CppxTemplateMsgAccessor" + "=" + defaultProperties.getProperty("CppxTemplateMsgAccessor") + "\n";
        text += "#\n";
        text += "#Allows to specify additional include files for the state machine header file.\n";
        text += "AdditionalMachineInclude" + "=" + defaultProperties.getProperty("AdditionalMachineInclude") + "\n";
        text += "#\n";
        text += "#Allows to define additional include code for the generated state classes.\n";
        text += "AdditionalIncludesStates" + "=" + defaultProperties.getProperty("AdditionalIncludesStates") + "\n";
        return text;
    }

    /**
     * A smaller subset overlapping getCppConfigText, plus AdditionalLocalMachineVars.
     */
    String getStateClassConfigText() {
        String text = "";
        text += "#\n";
        text += "#Define an optional base classes for the generated state classes.\n";
        text += "BaseClassStates" + "=" + defaultProperties.getProperty("BaseClassStates") +
                "\n";
        text += "#\n";
        text += "#Allows to define local variables etc. within the state machine.\n";
        text += "AdditionalLocalMachineVars" + "=" + defaultProperties.getProperty("AdditionalLocalMachineVars") + "\n";
        text += "#\n";
        text += "#If set to 'yes' the code to change the state variables is inlined.\n";
        text += "InlineChangeToStateCode" + "=" + defaultProperties.getProperty("InlineChangeToStateCode") + "\n";
        text += "#\n";
        text +=
                "#If set to 'yes' separte state classes are used. Otherwise action code is completely inlined into the state machine code\n";
        text += "SeparateStateClasses" + "=" + defaultProperties.getProperty("SeparateStateClasses") + "\n";
        return text;
    }

    /**
     * BaseClassMachine and the two Python switches that isPythonUseEnums and
     * isPythonUseFunctionAnnotation read.
     */
    String getPythonConfigText() {
        String text = "";
        text += "#\n";
        text += "#Allows to define the base class of the state machine.\n";
        text += "BaseClassMachine" + "=" + defaultProperties.getProperty("BaseClassMachine") + "\n";
        text += "#\n";
        text += "#Use Enums for Event and State definitions as supported by Python 3.4 onwards.\n";
        text += "PythonUseEnums" + "=" + defaultProperties.getProperty("PythonUseEnums") + "\n";
        text += "#\n";
        text +=
                "#Add annotations to functions to specifiy parameter and return type which is available since Python 3.0.\n";
        text += "PythonUseFunctionAnnotation" + "=" + defaultProperties.getProperty("PythonUseFunctionAnnotation") + "\n";
        text += "#\n";
        return text;
    }

    /**
     * Swift keys and BaseClassMachine. The first line is a description rather than a "#"
     * separator, unlike the other sections.
     */
    String getSwiftConfigText() {
        String text = "";
        text += "#Allows to define local variables etc. within the state machine.\n";
        text += "AdditionalLocalMachineVars" + "=" + defaultProperties.getProperty("AdditionalLocalMachineVars") + "\n";
        text += "#\n";
        text += "#Allows to define the base class of the state machine.\n";
        text += "BaseClassMachine" + "=" + defaultProperties.getProperty("BaseClassMachine") + "\n";
        text += "#\n";
        text +=
                "#Allows to define the signature of the region functions (if different from Events).\n";
        text += "SwiftRegionEventHandlerParameters" + "=" +
                defaultProperties.getProperty("SwiftRegionEventHandlerParameters") + "\n";
        text += "#\n";
        text +=
                "#Allows to define the parameters when calling the region handlers (if different from msg).\n";
        text += "SwiftRegionEventHandlerCallingParameters" + "=" +
                defaultProperties.getProperty("SwiftRegionEventHandlerCallingParameters") + "\n";
        text += "#\n";
        text +=
                "#By default the event handler has only one parameter of type Events. This parameter allows to define an own event handler signature.\n";
        text += "SwiftEventHandlerParameters" + "=" + defaultProperties.getProperty("SwiftEventHandlerParameters") +
                "\n";
        text += "#\n";
        return text;
    }

    String getEmptyConfigText() {
        // An empty section, matching the other get...ConfigText methods in shape.
        return "";
    }

    /**
     * Factory keys; AdditionalIncludesStates is repeated from getCppConfigText.
     */
    String getFactoryConfigText() {
        String text = "";
        text += "#\n";
        text +=
                "#Define an optional base classes for the gen- erated factory class. \n";
        text += "BaseClassFactory" + "=" + defaultProperties.getProperty("BaseClassFactory") + "\n";

        text += "#\n";
        text += "#Allows to define additional include code for the generated state classes.\n";
        text += "AdditionalIncludesStates" + "=" + defaultProperties.getProperty("AdditionalIncludesStates") + "\n";

        text += "#\n";
        text += "#Allows to define additional include code for the generated factory class.\n";
        text += "AdditionalIncludesFactory" + "=" + defaultProperties.getProperty("AdditionalIncludesFactory") + "\n";

        text += "#\n";
        return text;
    }


    /**
     * Returns the type of traversal back to root.
     *
     * @return the type of traversal back to root.
     */
    public TraversalOrder getTraversalOrder() {
        return traversalOrder;
    }

    /**
     * Specifies the traversal type back to root.
     *
     * @param traversalOrder is the traversal type back to root.
     */
    public void setTraversalOrder(TraversalOrder traversalOrder) {
        this.traversalOrder = traversalOrder;
    }

    public String getTransitionGuardFunctionIndication() {
        // The three Transition... getters return raw text, null only when the key is missing at
        // both levels.
        return getInstance().getProperties().getProperty("TransitionGuardFunctionIndication");
    }

    public String getTransitionActionFunctionIndication() {
        return getInstance().getProperties().getProperty("TransitionActionFunctionIndication");
    }

    public String getTransitionGuardActionFunctionSeparator() {
        return getInstance().getProperties().getProperty("TransitionGuardActionFunctionSeparator");
    }

    /**
     * @return the machineType
     */
    public MachineType getMachineType() {
        return machineType;
    }

    /**
     * @param machineType the machineType to set
     */
    public void setMachineType(MachineType machineType) {
        this.machineType = machineType;
    }

    public void setSimulationInstance(String simulationInstance) {
        this.simulationInstance = simulationInstance;
    }

    public String getSimulationInstance() {
        return simulationInstance;
    }


    /**
     * A blank instance counts as absent, so setting "" or spaces has the same effect as null.
     */
    public boolean hasSimulationInstance() {
        return simulationInstance != null && !simulationInstance.isBlank();
    }

    // Definition of enums used e.g. to control the behavior of the code generator or the GUI
    public enum PointerStyle {
        /**
         * Values produced by getStatePointerStyle; RAW is the fallback for any unmatched text.
         */
        RAW, UNIQUE, SHARED
    }

    public enum MachineType {
        STATEDIAGRAM, ACTIVITYDIAGRAM
    }

    public enum TraversalOrder {
        /**
         * The default is DepthFirst, stored in traversalOrder and changed only through
         * setTraversalOrder.
         */
        DepthFirst, BreadthFirst, LoopDetection
    }

    public enum ModelTool {
        /**
         * The default is CADIFRA, and isSysml2Text compares against Sysml2Text.
         */
        EA,
        CADIFRA,
        MAGIC_DRAW,
        UMODEL,
        ARGOUML,
        SCXML,
        ASTAH,
        VP,
        Modelio,
        MM,
        StarUML,
        Papyrus,
        PlantUML,
        DrawIO,
        Sysml2Text
    }

    public enum CppStandard {
        /**
         * The default of the public cppStandard field is NO_STD, changed only by setCppStandard or
         * direct assignment.
         */
        NO_STD, CPP11, CPP14
    }

    public enum TargetLanguage {
        /**
         * applyMaxModelDepth has dedicated keys only for CX, CPPX, JAVA and CSHARP; all other
         * constants use MAX_MODEL_DEPTH_OTHER.
         */
        C, CPP, CPPX, OBJC, NESC, ADA, CSHARP, SCXML, CX, JAVA, SWIFT, PYTHON, LUA, RUST, GOLang, JS, MJS, PlantUML, Sysml2TextCppx;
    }

    public enum IdentifierStyle {
        /**
         * The default is C_LIKE, stored in identifierStyle.
         */
        C_LIKE, CPP_LIKE, ADA_LIKE, LUA_LIKE;
    }

    public enum GuiMode {
        /**
         * The default is NONE, stored in the pointerStyle field and read through getPointerStyle.
         */
        GUI_INTERACTIVE, GUI_EDITOR, CMD_LINE_INTERACTIVE, NONE
    }

}
