// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here.
package com.change_vision.jude.api.inf.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import com.change_vision.jude.api.inf.exception.LicenseNotFoundException;
import com.change_vision.jude.api.inf.exception.ProjectLockedException;
import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IModel;

/**
 * Opens a project file and gives its top package. Real astah* files are binary; this stand-in
 * reads a small XML file of its own instead (examples: models/sm_astah.xml,
 * models/activity_astah.xml):
 *
 * <pre>
 * &lt;astahStub name="Project"&gt;                   root = the IModel, owner null (left out of -t paths)
 *   &lt;package id name&gt;                        IPackage; holds packages, classes, comments, diagrams
 *     &lt;class id name&gt;                        IClass; holds operations, comments, diagrams
 *       &lt;operation id name&gt;                  IOperation; holds comments, diagrams
 *       &lt;comment id body [annotates]/&gt;       IComment of the enclosing element; annotates = ids
 *                                            separated by spaces, default = the enclosing element
 *       &lt;stateMachineDiagram id name&gt;        IStateMachineDiagram + its IStateMachine
 *         &lt;pseudostate id [name] kind/&gt;     kind = initial|choice|junction|shallowHistory|deepHistory
 *         &lt;state id name [entry exit do submachine]&gt;  IState; submachine = id of a stateMachineDiagram
 *           (vertices)                       substates: one region
 *           &lt;region&gt;(vertices)&lt;/region&gt;      or one region per &lt;region&gt;
 *           &lt;internal id [event guard action]/&gt;  internal transition (source = target = the state)
 *         &lt;/state&gt;
 *         &lt;final id name [entry exit do]/&gt;  IFinalState
 *         &lt;transition id source target [event guard action]/&gt;  ITransition
 *       &lt;activityDiagram id name&gt;            IActivityDiagram + its IActivity
 *         &lt;activity id name&gt;                 IActivity
 *           &lt;node id name kind/&gt;             kind = action (IAction) or initial|final|flowFinal|
 *                                            decisionMerge (IControlNode)
 *           &lt;flow id source target [guard]/&gt;  IFlow between two nodes of the activity
 * </pre>
 *
 * Vertices (pseudostate, state, final) may be nested in a diagram, state or region. A transition
 * may sit anywhere inside its diagram and belongs to that diagram's state machine. Comments may
 * sit in any element. Ids are unique in the file; a missing attribute reads as "".
 */
public class ProjectAccessor {

    private IModel project;

    /**
     * Reads the file. The three flags are accepted and ignored, since the stand-in only reads.
     * LicenseNotFoundException and ProjectLockedException are declared for the parser's catch
     * blocks and never thrown; unknown elements and ids throw IllegalArgumentException.
     */
    public void open(String fileName, boolean flag1, boolean flag2, boolean flag3)
            throws LicenseNotFoundException, ProjectNotFoundException, ProjectLockedException {
        Element root;
        try {
            root = new SAXBuilder().build(new File(fileName)).getRootElement();
        } catch (IOException | JDOMException e) {
            throw new ProjectNotFoundException("Cannot read " + fileName + ": " + e.getMessage(), e);
        }
        ModelNode model = new ModelNode(root);
        List<Node> nodes = new ArrayList<>();
        for (Element child : root.getChildren()) {
            read(child, model, nodes);
        }
        Map<String, Node> ids = new HashMap<>();
        for (Node node : nodes) {
            if (!node.getId().isEmpty()) {
                ids.put(node.getId(), node);
            }
        }
        for (Node node : nodes) {
            node.resolve(ids);
        }
        project = model;
    }

    /** Makes one object per element kind, hands it to its owner and reads its children. */
    private void read(Element xml, Node owner, List<Node> nodes) {
        Node node = switch (xml.getName()) {
            case "package" -> new PackageNode(xml, owner);
            case "class" -> new ClassNode(xml, owner);
            case "operation" -> new OperationNode(xml, owner);
            case "comment" -> new CommentNode(xml, owner);
            case "stateMachineDiagram" -> new DiagramNode(xml, owner);
            case "region" -> new RegionNode(xml, owner);
            case "pseudostate" -> new PseudostateNode(xml, owner);
            case "state" -> new StateNode(xml, owner);
            case "final" -> new FinalStateNode(xml, owner);
            case "transition", "internal" -> new TransitionNode(xml, owner);
            case "activityDiagram" -> new ActivityDiagramNode(xml, owner);
            case "activity" -> new ActivityNode(xml, owner);
            case "node" -> xml.getAttributeValue("kind", "").equals("action")
                    ? new ActionNode(xml, owner) : new ControlNode(xml, owner);
            case "flow" -> new FlowNode(xml, owner);
            default -> throw new IllegalArgumentException("Unknown element <" + xml.getName() + ">");
        };
        owner.add(node);
        nodes.add(node);
        for (Element child : xml.getChildren()) {
            read(child, node, nodes);
        }
    }

    /** The top package of the open project, or null when none is open. */
    public IModel getProject() {
        return project;
    }

    public void close() {
        project = null;
    }
}
