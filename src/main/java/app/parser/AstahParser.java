/*
 * Opens an astah* project, finds the activity diagram whose path matches the -t class path, and
 * turns its activity into a diagram.activity Model that is handed to the base class. In parse,
 * collectDiagrams first gathers every reachable activity diagram, and getElementPath builds each
 * diagram's path for the comparison. The comments of the chosen diagram's owner then go into the
 * inherited comments list, and readActivity maps the nodes and flows. Every failure ends as a
 * CodegenException, and the project is closed in the finally block on every path.
 */
package app.parser;

import com.change_vision.jude.api.inf.AstahAPI;
import com.change_vision.jude.api.inf.exception.LicenseNotFoundException;
import com.change_vision.jude.api.inf.exception.ProjectLockedException;
import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IAction;
import com.change_vision.jude.api.inf.model.IActivity;
import com.change_vision.jude.api.inf.model.IActivityDiagram;
import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IControlNode;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IFlow;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.project.ProjectAccessor;

import diagram.activity.ActionNode;
import diagram.activity.Activity;
import diagram.activity.DecisionNode;
import diagram.activity.Edge;
import diagram.activity.FinalNode;
import diagram.activity.InitialNode;
import diagram.activity.MergeNode;
import diagram.activity.Model;
import diagram.activity.Node;

import codegen.CodegenConfig;
import codegen.CodegenException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an activity diagram from an astah* project. The -t path is the owner chain of the
 * diagram without the project root, followed by the diagram name (e.g. "Pkg:Ctrl:Run"), compared
 * ignoring case. Comments on an action are its code; comments on the diagram's owner may hold
 * the activity_header: text.
 */
public class AstahParser extends ModelParserBase {

    /**
     * Message of every CodegenException raised for astah* failures; the specific cause is printed
     * to standard output before the throw.
     */
    private static final String ERROR_PREFIX = "Error in astah* activity parser";

    @Override
    public void parse(String astahFileName) throws CodegenException {
        // Declared outside the try so the finally block can close it; it stays null if getting the
        // accessor throws, and then nothing is closed.
        ProjectAccessor projectAccessor = null;
        try {
            projectAccessor = AstahAPI.getAstahAPI().getProjectAccessor();
            if (CodegenConfig.getInstance().isDeveloperFlag()) {
                System.out.println("Open project: " + astahFileName);
            }
            projectAccessor.open(astahFileName, true, false, true);

            IActivityDiagram diagram = null;
            // The first diagram whose path matches wins, so later diagrams with the same path are
            // ignored. Example: -t "pkg:ctrl:run" matches a diagram whose path is "Pkg:Ctrl:Run",
            // because case is ignored.
            for (IActivityDiagram d : collectDiagrams(projectAccessor.getProject(), new ArrayList<IActivityDiagram>())) {
                if (getElementPath(d).equalsIgnoreCase(CodegenConfig.getInstance().getClassPath())) {
                    diagram = d;
                    break;
                }
            }
            if (diagram == null) {
                throw new CodegenException("\nCould not find activity diagram in the input file. "
                        + "Check the path provided by cmd line option -t ...");
            }

            // These owner comments are stored before extractActivityHeader runs, so they are in
            // place when the header text is looked for.
            for (IComment comment : diagram.getOwner().getComments()) {
                CommentEntry entry = new CommentEntry();
                entry.body = comment.getBody();
                comments.add(entry);
            }

            Model theModel = new Model();
            theModel.addActivity(readActivity(diagram.getActivity()));
            extractActivityHeader(theModel);
            addDiagram(theModel);
        } catch (CodegenException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            System.out.println("Error: astah* jar files not found. Please check your class path. "
                    + "See manual section 'astah*'");
            throw new CodegenException(ERROR_PREFIX);
        } catch (LicenseNotFoundException e) {
            System.out.println("Error: astah* licenseNotFoundException");
            throw new CodegenException(ERROR_PREFIX);
        } catch (ProjectNotFoundException e) {
            System.out.println("Error: astah* projectNotFoundException");
            throw new CodegenException(ERROR_PREFIX);
        } catch (ProjectLockedException e) {
            System.out.println("Error: astah* projectLockedException");
            throw new CodegenException(ERROR_PREFIX);
        } catch (Throwable e) {
            System.out.println("Error: astah* throws an exception." + e.getLocalizedMessage());
            throw new CodegenException(ERROR_PREFIX);
        } finally {
            // Runs after success and after any failure, so an opened project is always released.
            if (projectAccessor != null) {
                projectAccessor.close();
            }
        }
    }

    /**
     * astah* has one kind for decision and merge nodes: one with several outgoing flows is a
     * decision, any other a merge.
     */
    private Activity readActivity(IActivity iActivity) {
        Activity activity = new Activity();
        activity.setId(iActivity.getId());
        activity.setName(iActivity.getName());

        for (IActivityNode iNode : iActivity.getActivityNodes()) {
            Node node = null;
            if (iNode instanceof IAction) {
                ActionNode action = new ActionNode(iNode.getId(), activity);
                // Each comment body on the action is appended in model order, so an action with
                // several comments gets all of them as its code.
                for (IComment comment : iNode.getComments()) {
                    action.appendBody(comment.getBody());
                }
                node = action;
            } else if (iNode instanceof IControlNode) {
                IControlNode control = (IControlNode) iNode;
                if (control.isInitialNode()) {
                    node = new InitialNode(iNode.getId(), activity);
                } else if (control.isFinalNode() || control.isFlowFinalNode()) {
                    node = new FinalNode(iNode.getId(), activity);
                } else if (control.isDecisionMergeNode() && iNode.getOutgoings().length > 1) {
                    node = new DecisionNode(iNode.getId(), activity);
                } else if (control.isDecisionMergeNode()) {
                    node = new MergeNode(iNode.getId(), activity);
                }
            }
            // Nodes of other kinds are reported and skipped. The flows that touch them are still
            // added as edges in the loop below, because that loop reads every flow of the
            // activity.
            if (node == null) {
                System.out.println("There are unsupported elements in the diagram: " + iNode.getName());
                continue;
            }
            node.setName(iNode.getName());
            for (IFlow flow : iNode.getIncomings()) {
                node.addIncoming(flow.getId());
            }
            for (IFlow flow : iNode.getOutgoings()) {
                node.addOutgoing(flow.getId());
            }
            activity.addNode(node);
        }

        for (IFlow flow : iActivity.getFlows()) {
            // Edges refer to nodes by the astah* node ids, the same ids used to build the nodes
            // above.
            Edge edge = new Edge(flow.getId(), flow.getSource().getId(), flow.getTarget().getId());
            edge.setGuard(flow.getGuard());
            activity.addEdge(edge);
        }
        return activity;
    }

    /**
     * The owner chain without the topmost owner (the project), then the element's name, e.g.
     * "Pkg:Ctrl:Run".
     */
    private String getElementPath(INamedElement element) {
        StringBuilder builder = new StringBuilder();
        IElement owner = element.getOwner();
        // The walk stops at the owner that has no owner of its own (the project root), so the
        // root's name never enters the path. Example: Run owned by Ctrl, owned by Pkg, owned by
        // the project gives "Pkg:" then "Pkg:Ctrl:", and finally "Pkg:Ctrl:Run". The walk also
        // stops early at an owner that is not an INamedElement.
        while (owner instanceof INamedElement && owner.getOwner() != null) {
            builder.insert(0, ((INamedElement) owner).getName() + ":");
            owner = owner.getOwner();
        }
        builder.append(element.getName());
        return builder.toString();
    }

    /**
     * Walks packages and classes depth-first and collects their activity diagrams.
     */
    private List<IActivityDiagram> collectDiagrams(INamedElement element, List<IActivityDiagram> list) {
        // The element's own activity diagrams are added first, then packages and class operations
        // are searched recursively. All results go into the one list passed in, which is also the
        // return value.
        for (IDiagram diagram : element.getDiagrams()) {
            if (diagram instanceof IActivityDiagram) {
                list.add((IActivityDiagram) diagram);
            }
        }
        if (element instanceof IPackage) {
            for (INamedElement owned : ((IPackage) element).getOwnedElements()) {
                collectDiagrams(owned, list);
            }
        }
        if (element instanceof IClass) {
            for (INamedElement operation : ((IClass) element).getOperations()) {
                collectDiagrams(operation, list);
            }
        }
        return list;
    }
}
