package app.parser;

import diagram.activity.ActionNode;
import diagram.activity.Activity;
import diagram.activity.DecisionNode;
import diagram.activity.Edge;
import diagram.activity.FinalNode;
import diagram.activity.InitialNode;
import diagram.activity.ListNode;
import diagram.activity.MergeNode;
import diagram.activity.Model;
import diagram.activity.Node;
import diagram.activity.ProcessNode;

import codegen.CodegenConfig;
import codegen.CodegenException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;

/**
 * Reads the activities of one class from a UML XMI file into a diagram.activity Model. The -t
 * path selects the class: segment 0 is the container found by storeModelPackage, the middle
 * segments are nested package names and the last segment is the class name. The subclasses
 * supply what differs between the tools (container, guard and action texts, value
 * specifications).
 */
public abstract class UmlParserBase extends ModelParserBase {

    /**
     * Taken from the prefixes declared on the root in parse; JDOM gives null for a prefix that is
     * not declared there.
     */
    protected Namespace umlNamespace;
    protected Namespace xmiNamespace;

    /**
     * The class named by the last -t segment; set by collectActivities.
     */
    protected Element classElement = null;

    /**
     * Stores the element where the -t path walk starts (the one named by segment 0).
     */
    abstract void storeModelPackage(Element root, ElementHolder container);

    /**
     * Finds the class named className among the children of container, collects the comments
     * found there and adds the class's activity elements to activities.
     */
    protected abstract void collectActivities(List<Element> activities, Element container,
            String className) throws CodegenException;

    public abstract void readGuards(Element edgeElement, Edge edge);

    /**
     * Reads the action code that the tool keeps inside the node element.
     */
    public abstract void readComments(Element nodeElement, ActionNode action);

    public abstract void unescapeComments(Model theModel);

    /**
     * Sets text as the code of the action.
     */
    public abstract void appendText(ActionNode action, String text);

    /**
     * Records a value specification element; returns true if the element was one.
     */
    protected abstract boolean handleValueSpecification(Model theModel, Element element);

    /**
     * Replaces the value specification ids held by the loop nodes with their texts.
     */
    abstract void resolveValueSpecs(Model theModel);

    /**
     * Replaces the value specification ids held by the list node entries with their texts.
     */
    abstract void resolveGuards(Model theModel);

    abstract void readConditionalNode(Element nodeElement, Map<String, String> valueSpecs,
            ListNode listNode);

    /**
     * Each clause becomes an entry whose name (the code) and value (the condition) are the body
     * texts of the nested nodes its body and test attributes refer to. A nested node without a
     * body gives "".
     */
    void readConditionalNodeDefault(Element nodeElement, Map<String, String> valueSpecs,
            ListNode listNode) {
        // The first loop must finish before the second, because entries hold ids until every
        // nested node's body is in valueSpecs.
        for (Element child : nodeElement.getChildren()) {
            if (child.getName().equals("clause")) {
                listNode.appendEntry(child.getAttributeValue("body"), child.getAttributeValue("test"),
                        child.getAttributeValue("id", xmiNamespace), "");
            } else if (child.getName().equals("node")) {
                String text = child.getChildText("body");
                valueSpecs.put(child.getAttributeValue("id", xmiNamespace), text == null ? "" : text);
            }
        }
        for (ListNode.ListEntry entry : listNode.getEntries()) {
            // An id with no nested node in valueSpecs turns the name or value into null.
            entry.setName(valueSpecs.get(entry.getName()));
            entry.setValue(valueSpecs.get(entry.getValue()));
        }
    }

    @Override
    public void parse(String fileName) throws CodegenException {
        Element root;
        try {
            root = parseXmlFile(fileName);
        } catch (JDOMException | IOException e) {
            throw new CodegenException("Error reading " + fileName + ": " + e.getMessage());
        }
        umlNamespace = root.getNamespace("uml");
        xmiNamespace = root.getNamespace("xmi");

        // Example: "Model:Pkg:Ctrl" gives "Model" for the container, walks into "Pkg" and looks
        // for the class "Ctrl". A one-segment path walks nothing and looks in the container for a
        // class named like segment 0.
        String[] pathSegments = CodegenConfig.getInstance().getClassPath().split(":");
        ElementHolder holder = new ElementHolder();
        storeModelPackage(root, holder);
        Element current = holder.container;
        if (current == null) {
            throw new CodegenException("Can't find path element " + pathSegments[0]);
        }
        // Only the middle segments are walked; the first is the container and the last is the
        // class.
        for (int i = 1; i < pathSegments.length - 1; i++) {
            current = findPackagedElement(current, pathSegments[i]);
            if (current == null) {
                throw new CodegenException("Can't find path element " + pathSegments[i]);
            }
        }

        List<Element> activityElements = new ArrayList<>();
        collectActivities(activityElements, current, pathSegments[pathSegments.length - 1]);

        Model theModel = new Model();
        unescapeComments(theModel);
        for (Element activityElement : activityElements) {
            theModel.addActivity(readActivity(theModel, activityElement));
        }
        // Runs after every activity is read, so all value specifications recorded by readNode are
        // in the model.
        resolveValueSpecs(theModel);
        resolveGuards(theModel);
        extractActivityHeader(theModel);
        addDiagram(theModel);
    }

    /**
     * The first child named packagedElement or ownedMember whose name matches exactly.
     */
    private Element findPackagedElement(Element parent, String name) {
        for (Element child : parent.getChildren()) {
            // Both element names are accepted. Names compare case-sensitively, unlike the astah*
            // path, and the first match in document order wins.
            if ((child.getName().equals("packagedElement") || child.getName().equals("ownedMember"))
                    && name.equals(child.getAttributeValue("name"))) {
                return child;
            }
        }
        return null;
    }

    /**
     * Reads the node and edge children of one activity. The nodes' edge lists are filled from the
     * edges' source and target; a comment annotating an action gives its code.
     */
    private Activity readActivity(Model theModel, Element activityElement) {
        Activity activity = new Activity();
        activity.setId(activityElement.getAttributeValue("id", xmiNamespace));
        activity.setName(activityElement.getAttributeValue("name"));

        // Keyed by node id so that edges and comments find their node. Nodes that readNode skipped
        // are absent, so their edges are added but not linked to them.
        Map<String, Node> nodes = new HashMap<>();
        for (Element nodeElement : activityElement.getChildren("node")) {
            Node node = readNode(theModel, nodeElement, activity);
            if (node != null) {
                node.setName(nodeElement.getAttributeValue("name"));
                activity.addNode(node);
                nodes.put(node.getNodeId(), node);
            }
        }

        for (Element edgeElement : activityElement.getChildren("edge")) {
            Edge edge = new Edge(edgeElement.getAttributeValue("id", xmiNamespace),
                    edgeElement.getAttributeValue("source"), edgeElement.getAttributeValue("target"));
            readGuards(edgeElement, edge);
            activity.addEdge(edge);
            if (nodes.containsKey(edge.getSource())) {
                nodes.get(edge.getSource()).addOutgoing(edge.getId());
            }
            if (nodes.containsKey(edge.getTarget())) {
                nodes.get(edge.getTarget()).addIncoming(edge.getId());
            }
        }

        // The comment list is shared by all activities; each activity takes only the comments that
        // annotate its own action nodes.
        for (CommentEntry comment : comments) {
            if (comment.body != null && nodes.get(comment.annotatedId) instanceof ActionNode) {
                appendText((ActionNode) nodes.get(comment.annotatedId), comment.body);
            }
        }
        return activity;
    }

    /**
     * Makes the node for one node element by its xmi:type, or returns null for value
     * specifications and unsupported kinds.
     */
    private Node readNode(Model theModel, Element nodeElement, Activity activity) {
        // Checked before the type, so a value specification never becomes a node, whatever its
        // xmi:type.
        if (handleValueSpecification(theModel, nodeElement)) {
            return null;
        }
        String id = nodeElement.getAttributeValue("id", xmiNamespace);
        String type = nodeElement.getAttributeValue("type", xmiNamespace);
        // A node without xmi:type matches no kind and ends up in the unsupported message.
        if (type == null) {
            type = "";
        }

        if (type.equals("uml:InitialNode")) {
            return new InitialNode(id, activity);
        } else if (type.equals("uml:ActivityFinalNode") || type.equals("uml:FlowFinalNode")) {
            return new FinalNode(id, activity);
        } else if (type.equals("uml:DecisionNode")) {
            return new DecisionNode(id, activity);
        } else if (type.equals("uml:MergeNode")) {
            return new MergeNode(id, activity);
        } else if (type.equals("uml:ConditionalNode")) {
            ListNode listNode = new ListNode(id, activity);
            readNestedValueSpecifications(theModel, nodeElement);
            // A fresh map for each conditional node, so ids resolve only against its own nested
            // nodes.
            readConditionalNode(nodeElement, new HashMap<String, String>(), listNode);
            return listNode;
        } else if (type.equals("uml:LoopNode")) {
            ProcessNode loop = new ProcessNode(id, activity);
            readNestedValueSpecifications(theModel, nodeElement);
            // Test and setup part hold ids until resolveValueSpecs replaces them
            loop.setDescription(nodeElement.getAttributeValue("test", ""));
            loop.setLabel(nodeElement.getAttributeValue("setupPart", ""));
            // Only the exact value "true" sets it; a missing or other value gives false.
            loop.setActive("true".equals(nodeElement.getAttributeValue("isTestedFirst")));
            // The loop body code is the body of the nested node named by bodyPart
            String bodyPart = nodeElement.getAttributeValue("bodyPart", "");
            for (Element part : nodeElement.getChildren("node")) {
                String body = part.getChildText("body");
                // A bodyPart that names no nested node with a body leaves the condition unset.
                if (body != null && bodyPart.equals(part.getAttributeValue("id", xmiNamespace))) {
                    loop.setCondition(body);
                }
            }
            return loop;
        } else if (type.endsWith("Action")) {
            ActionNode action = new ActionNode(id, activity);
            readComments(nodeElement, action);
            String body = nodeElement.getChildText("body");
            if (body != null) {
                appendText(action, body);
            }
            return action;
        }
        System.out.println("Unsupported node type (" + type + ") in activity " + activity.getName());
        return null;
    }

    private void readNestedValueSpecifications(Model theModel, Element nodeElement) {
        for (Element part : nodeElement.getChildren("node")) {
            // Only value specifications are recorded; other nested nodes are ignored here.
            handleValueSpecification(theModel, part);
        }
    }
}
