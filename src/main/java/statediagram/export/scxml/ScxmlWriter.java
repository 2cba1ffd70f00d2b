package statediagram.export.scxml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;

import codegen.CodegenConfig;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import statediagram.parser.StateVariable;

/**
 * Writes a state chart as an SSC document, the program's own XML model format that
 * statediagram.parser.ScxmlParser reads: State, InitState, FinalState, ChoiceState and Region
 * elements nested as in the state tree, each transition inside the element of its source state,
 * and the model texts (Header, Action, PostAction, StateHeader) and attributes at the top.
 */
public class ScxmlWriter {

    private Document document;
    /** The transitions of the chart and its regions by source state, in model order. */
    private final Map<State, List<Transition>> outgoing = new LinkedHashMap<>();
    private StateChart chart;

    /** Starts a new document; call it before build. */
    public void init() {
        document = new Document(new Element("StateChart"));
        // Cleared here because build only adds. Two builds without init would write transitions
        // twice.
        outgoing.clear();
    }

    /**
     * Fills the document with the chart.
     *
     * @param chart     the chart to write
     * @param name      the name of the chart, or null
     * @param initial   the id of the chart's default state, or null
     * @param datamodel the data model of the chart, or null
     * @return the document
     */
    public Document build(StateChart chart, String name, String initial, String datamodel) {
        this.chart = chart;
        for (Transition t : chart.getAllTransitions()) {
            // Transitions are found again by this state object, so addTransitions must receive the
            // same objects getState returns.
            outgoing.computeIfAbsent(chart.getState(t.getSource()), s -> new ArrayList<>()).add(t);
        }
        Element root = document.getRootElement();
        root.setAttribute("Version", "1.0");
        setAttribute(root, "Name", name);
        setAttribute(root, "Initial", initial);
        setAttribute(root, "Datamodel", datamodel);
        addText(root, "Header", chart.getHeaderComment());
        addText(root, "Action", chart.getActionCode());
        addText(root, "PostAction", chart.getPostActionCode());
        addText(root, "StateHeader", chart.getAdditionalIncludes());
        // Attributes come from the global configuration, not from the chart, so every chart
        // written gets the same list.
        List<StateVariable> variables = CodegenConfig.getInstance().instanceAttributes;
        if (!variables.isEmpty()) {
            Element attributes = new Element("Attributes");
            for (StateVariable v : variables) {
                Element attribute = new Element("Attribute");
                setAttribute(attribute, "DataType", v.type);
                setAttribute(attribute, "VariableName", v.name);
                setAttribute(attribute, "DefaultValue", v.defaultValue);
                setAttribute(attribute, "Visibility", v.visibility);
                attributes.addContent(attribute);
            }
            root.addContent(attributes);
        }
        addTree(root, chart.getStateTree());
        return document;
    }

    /** Adds the states below the tree's root and the tree's choices. */
    private void addTree(Element parent, StateTree tree) {
        addSubstates(parent, tree.getRootState());
        for (Choice choice : tree.getChoices()) {
            Element element = new Element("ChoiceState");
            element.setAttribute("Id", choice.getId());
            // A choice without a name gets its id as Name.
            element.setAttribute("Name", choice.getName() != null ? choice.getName() : choice.getId());
            addTransitions(element, choice, "Transition");
            parent.addContent(element);
        }
    }

    private void addSubstates(Element parent, State state) {
        for (State s : state.getSubstates()) {
            parent.addContent(stateElement(s));
        }
    }

    private Element stateElement(State s) {
        Element element;
        if (s.isInitial()) {
            element = new Element("InitState");
            element.setAttribute("Id", s.getId());
            setAttribute(element, "Name", s.getName());
            addTransitions(element, s, "InitTransition");
            return element;
        }
        if (s.isFinal()) {
            element = new Element("FinalState");
            element.setAttribute("Id", s.getId());
            setAttribute(element, "Name", s.getName());
            return element;
        }
        element = new Element("State");
        // A regular state gets no Id attribute; the parser takes its name as its id, and reference
        // writes it that way.
        element.setAttribute("Name", s.getName());
        if (s.isHistory()) {
            element.setAttribute("History", s.hasDeepHistory() ? "Deep" : "Flat");
        }
        addText(element, "EntryCode", s.getEntryAction());
        addText(element, "ExitCode", s.getExitAction());
        addText(element, "DoCode", s.getDoAction());
        // Substates come first, then the state's own transitions, then its regions; each
        // transition sits in its source state's element.
        addSubstates(element, s);
        addTransitions(element, s, "Transition");
        for (Region r : s.getRegions()) {
            Element region = new Element("Region");
            setAttribute(region, "Name", r.getName());
            addTree(region, r.getStateTree());
            element.addContent(region);
        }
        return element;
    }

    /** Adds the transitions leaving s; internal ones as InnerTransition. */
    private void addTransitions(Element parent, State s, String elementName) {
        // A state without outgoing transitions writes none; getOrDefault leaves the map unchanged.
        for (Transition t : outgoing.getOrDefault(s, new ArrayList<>())) {
            // InnerTransition overrides elementName, also for an initial state's transitions.
            Element element = new Element(t.isInnerTransition() ? "InnerTransition" : elementName);
            setAttribute(element, "Event", t.getEvent());
            element.setAttribute("FromState", reference(s));
            element.setAttribute("ToState", reference(chart.getState(t.getTarget())));
            setAttribute(element, "Guard", t.getGuard());
            setAttribute(element, "Action", t.getAction());
            if (t.isConditional()) {
                element.setAttribute("IsConditional", "yes");
            }
            parent.addContent(element);
        }
    }

    /**
     * The id the parser gives the state: a state's id is its name, a named final state's id is
     * its name, initial and choice pseudostates keep their id.
     */
    private static String reference(State s) {
        // A final state with a null or empty name falls back to its id.
        if (s.isInitial() || s instanceof Choice || (s.isFinal() && (s.getName() == null || s.getName().isEmpty()))) {
            return s.getId();
        }
        return s.getName();
    }

    private static void addText(Element parent, String name, String text) {
        // Null and empty texts are both left out, so an empty text reads back as absent.
        if (text != null && !text.isEmpty()) {
            parent.addContent(new Element(name).setText(text));
        }
    }

    private static void setAttribute(Element element, String name, String value) {
        // An empty value writes no attribute, the same as null.
        if (value != null && !value.isEmpty()) {
            element.setAttribute(name, value);
        }
    }
}
