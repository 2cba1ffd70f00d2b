/*
 * Turns a parsed SysML v2 activity into C++ source text: a struct with a back-pointer to its
 * owning part or enclosing activity, its nested structs, its variables and parameters, and a
 * virtual operator() whose body runs the action flow. With a flow, that body holds an enum of node
 * ids plus __END__, an id variable, and a while/switch loop. In that loop each node's case does
 * its work and sets the next id from its outgoing edges. Nested activities, if-branches included,
 * recurse through generateActivityStruct on the same generator, so all of them share the enum type
 * named after the constructor's activity.
 */
package elsano.codegen;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

import codegen.CodegenConfig;
import elsano.scope.Scope;
import elsano.scope.ScopeStack;
import elsano.sysmlv2model.AccessibleFeaturesFromActivity;
import elsano.sysmlv2model.SysmlV2Activity;
import elsano.sysmlv2model.SysmlV2ActivityDef;
import elsano.sysmlv2model.SysmlV2Assignment;
import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2Part;
import elsano.sysmlv2model.SysmlV2Variable;
import elsano.sysmlv2model.flow.SysmlV2ActionFlowModel;
import elsano.sysmlv2model.flow.SysmlV2Edge;
import elsano.sysmlv2model.flow.SysmlV2Node;
import elsano.sysmlv2model.payloads.ActionPayload;
import elsano.sysmlv2model.payloads.AssignPayload;
import elsano.sysmlv2model.payloads.IfPayload;
import elsano.sysmlv2model.payloads.LoopUntilPayload;
import elsano.sysmlv2model.payloads.SendPayload;
import elsano.sysmlv2model.payloads.WhileUntilPayload;
import text.CodeWriter;
import text.StringCodeWriter;
import text.TextUtils;

public class ActivityCodeGenerator {

    /**
     * Activity given to the constructor; only enumTypeName reads it, while the generate methods
     * take the activity to work on as an argument.
     */
    SysmlV2Activity activity = null;
    String inputPath = null;
    /**
     * Template group loaded from cppx.stg; it supplies the actionContextStructCreation and vars
     * templates used below.
     */
    STGroup templateGroup;


    /**
     * Scope stack handed to AccessibleFeaturesFromActivity to find which features an activity can
     * reach.
     */
    ScopeStack modelRepository = null;

    public ActivityCodeGenerator(SysmlV2Activity activity, String inputPath, ScopeStack scopeStack) {
        this.inputPath = inputPath;
        this.activity = activity;
        this.modelRepository = scopeStack;

        // The resource is looked up through SysmlV2ModelBuilder's class with an absolute path, and
        // a missing file fails construction at once instead of at the first render.
        URL url = SysmlV2ModelBuilder.class.getResource("/elsano/cppgen/cppx.stg");
        if (url == null)
            throw new RuntimeException("Template file not found!");
        this.templateGroup = new STGroupFile(url);

    }


    /**
     * Returns the whole C++ struct for the activity, starting with a blank line and ending with
     * two line separators. indent is the level of the struct line: members go one level deeper and
     * the operator() body two. It is reached again through generateNestedContent and
     * appendNodeCode for nested activities and if-branches.
     */
    public String generateActivityStruct(SysmlV2Activity activity,
                                         int indent) {
        AccessibleFeaturesFromActivity features = new AccessibleFeaturesFromActivity(this.modelRepository);
        // Called for its effect on the features object, whose parent name and lists the template
        // arguments below read, so it has to run first.
        features.getAccessibleFeaturesEx(activity);


        ST template = this.templateGroup.getInstanceOf("actionContextStructCreation");
        template.add("actionName", activity.name);
        template.add("partName", activity.belongsToPart.name);
        template.add("parentElement", features.parentElementName);
        template.add("varViaParent", features.getAccessViaParent().isEmpty() ? null : features.getAccessViaParent());
        template.add("varDirect", features.getAccessDirectly().isEmpty() ? null : features.getAccessDirectly());
        template.add("varActionParameter", features.getParameterOfActivity().isEmpty() ? null : features.getParameterOfActivity());

        // Rendered here but written later, inside operator() after the flow section and two levels
        // below the struct line.
        String s = template.render();

        StringCodeWriter sct = new StringCodeWriter();
        sct.writeLine("");    // blank line


        // start of the struct
        sct.writeLineIndented("struct " + activity.name + "Def {", indent);

        // we expect now that the parent is the part or the activity

        SysmlV2Element parent = activity.getDefiningScope().getParent().getOwner(); // parent is either part or activity

        // if part
        if (parent != null && parent instanceof SysmlV2Part part) {
            // For a part owner, operator() stores its argument in part_ptr_, and getPart() asserts
            // that this happened before dereferencing.
            sct.writeLineIndented("// Top-level activity: parent is the part", indent + 1);
            sct.writeLineIndented(part.name + "* part_ptr_ = nullptr;", indent + 1);
            sct.writeLineIndented(part.name + "& getPart() { assert(part_ptr_); return *part_ptr_; }", indent + 1);
        } else {
            // operator() stores its argument in parent_action_ptr_, which getParentAction()
            // asserts before handing out the enclosing activity's struct.
            SysmlV2ActivityDef parentActivity = (SysmlV2ActivityDef) parent;
            sct.writeLineIndented("// Nested activity", indent + 1);
            sct.writeLineIndented(parentActivity.name + "Def* parent_action_ptr_ = nullptr;", indent + 1);

            //parent activity
            sct.writeLineIndented(parentActivity.name + "Def& getParentAction() { assert(parent_action_ptr_); return *parent_action_ptr_; }", indent + 1);
        }

        // generate the nested activities and variables of the struct
        sct.append(generateNestedContent(activity, indent + 1));

        // generate the parameters as member variables of the struct

        String parameters = activity.parameters.stream().map(p -> {
            // Each parameter becomes a plain member: an in parameter is marked in and every other
            // one out or inout, e.g. type Real named speed gives 'Real speed; // in'.
            if (p.in)
                return p.type + " " + p.name + "; // in";
            else
                return p.type + " " + p.name + "; // out or inout";
        }).collect(Collectors.joining("\n"));

        // The joined parameters carry no trailing newline, hence the explicit one after; with no
        // parameters only that newline is written.
        sct.append(TextUtils.indent(parameters, indent + 1));
        sct.append("\n"); // after parameters

        // add the operator() method

        sct.append(generateOperatorMethod(activity, indent + 1));

        // An abstract activity has no body: generateOperatorMethod declares operator() only.
        if (!activity.isAbstract) {
            // add the flow section
            sct.append(generateFlowSection(activity, indent + 2));

            sct.append(TextUtils.indent(s, indent + 2));

            // assignments in the body of operator()
            sct.append(generateAssignments(activity, indent + 1));

            // generate the state machine from the action flow
            sct.append(generateStateMachine(activity, indent + 2));

            // Closes the operator() opened by generateOperatorMethod.
            sct.writeIndented("} // end run method", indent + 1);
        }
        sct.append("\n"); // empty line

        // finish the struct
        sct.writeIndented("virtual ~" + activity.name + "Def() = default;\n", indent + 1);
        sct.append("\n");

        // With useAndDef the closing brace also declares a member named after the activity, e.g.
        // '}drive; // end activity driveDef', so the struct is defined and instantiated at once;
        // otherwise only the type is defined.
        if (activity.useAndDef) {
            sct.writeIndented("}" + activity.name + "; // end activity " + activity.name + "Def", indent);
        } else {
            sct.writeIndented("};//" + activity.name, indent);
        }

        sct.append(System.lineSeparator());

        // force a new line
        sct.append(System.lineSeparator());

        return sct.getText();
    }

    /**
     * For a concrete activity, opens operator() and leaves its body open; generateActivityStruct
     * appends the flow, assignments and state machine and writes the closing brace. The argument
     * type follows the owner: under part Car it is 'Car& parent_', under activity drive 'driveDef&
     * parent_'.
     */
    private String generateOperatorMethod(SysmlV2Activity activity, int indent) {
        StringCodeWriter cw = new StringCodeWriter();

        String code = "";
        // With the events-bit-coded option on, operator() begins with a line printing the activity
        // name to std::cout; otherwise only an indented blank line is written there.
        if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
            code = "std::cout << \"debug: "+activity.name+".operator() method executed\" << std::endl;";
        }

        // An abstract activity gets a pure virtual operator() without a parameter, so no body,
        // flow or state machine is emitted for it.
        if (activity.isAbstract) {
            cw.writeIndented("virtual void operator()(void)=0;\n", indent);
        } else {
            cw.writeIndented("virtual void operator()(", indent);
            SysmlV2Element parent = activity.getDefiningScope().getParent().getOwner(); // the parent
            String parentName = "";
            if (parent != null && parent instanceof SysmlV2Part part) {
                parentName = part.name;
            } else {
                SysmlV2ActivityDef parentActivity = (SysmlV2ActivityDef) parent;
                parentName = parentActivity.name + "Def";
            }

            cw.append(parentName + "& parent_"); // the class def struct type is not the same as the defining part/activity
            cw.writeLine("){");

            cw.writeLineIndented(code,indent+1);



            // The pointer set here is the one read by getPart() or getParentAction(); an owner
            // that is neither a part nor an activity definition sets no pointer.
            if (parent != null && parent instanceof SysmlV2Part) {
                cw.writeLineIndented("part_ptr_ = &parent_;", indent + 1);
            } else {
                if (parent != null && parent instanceof SysmlV2ActivityDef) {
                    cw.writeLineIndented("parent_action_ptr_ = &parent_;", indent + 1);
                }
            }
            cw.writeLine("");
        }

        return cw.getText();
    }

    /**
     * Emits only the assignment elements, in content order, as statements inside operator();
     * content without assignments still adds one line separator, and empty content adds nothing.
     */
    private String generateAssignments(SysmlV2Activity activity, int indent) {
        StringCodeWriter l_sct = new StringCodeWriter();

        if (!activity.activityContent.isEmpty()) {

            for (SysmlV2Element e : activity.activityContent) {
                if (e instanceof SysmlV2Assignment) {
                    appendAssignment(activity, indent, l_sct, e);
                }
            }
            l_sct.append(System.lineSeparator());
        }
        return l_sct.getText();
    }

    /**
     * Writes the struct members from the content in order: child activities as nested structs or
     * instances, and variables through the vars template. Assignments and other elements are
     * skipped here.
     */
    private String generateNestedContent(SysmlV2Activity activity, int indent) {

        StringCodeWriter l_sct = new StringCodeWriter();

        if (!activity.activityContent.isEmpty()) {

            for (SysmlV2Element e : activity.activityContent) {
                if (e instanceof SysmlV2Activity) {
                    appendNestedActivity(indent, l_sct, e);
                } else if (e instanceof SysmlV2Variable) {
                    appendVariable(indent, l_sct, e);
                }
            }
            l_sct.append(System.lineSeparator());
        }
        return l_sct.getText();
    }

    /**
     * Writes 'leftSide = rightSide;' at the given indent, taking both sides as C++ text unchanged.
     */
    private void appendAssignment(SysmlV2Activity activity, int indent, StringCodeWriter l_sct, SysmlV2Element e) {
        SysmlV2Assignment assignment = (SysmlV2Assignment) e;

        if (!activity.hasAttribute(assignment.leftSide) && !activity.hasParameter(assignment.leftSide))
            l_sct.writeLineIndented(assignment.leftSide + " = " + assignment.rightSide + ";", indent);
        else
            l_sct.writeLineIndented(assignment.leftSide + " = " + assignment.rightSide + ";", indent);
    }

    private void appendVariable(int indent, StringCodeWriter l_sct, SysmlV2Element e) {

        String defaultValue = "";

        // The vars template gets a one-element list, so each variable is rendered on its own,
        // preceded by a line separator.
        ST template = this.templateGroup.getInstanceOf("vars");
        ArrayList<SysmlV2Variable> variables = new ArrayList<>();
        variables.add((SysmlV2Variable) e);
        template.add("variables", variables);

        l_sct.append(System.lineSeparator());
        l_sct.append(TextUtils.indent(template.render(), indent));
    }

    /**
     * A child with useAndDef defines its own struct in place by recursing into
     * generateActivityStruct; otherwise it becomes an instance of an existing definition, e.g.
     * type Move and name m1 give 'MoveDef m1{};'.
     */
    private void appendNestedActivity(int indent, StringCodeWriter l_sct, SysmlV2Element e) {
        SysmlV2Activity childActivity = (SysmlV2Activity) e;
        l_sct.append("\n"); // after variables

        if (childActivity.useAndDef)
            l_sct.writeLine(generateActivityStruct(childActivity, indent));
        else {
            l_sct.writeLineIndented(childActivity.type + "Def " + childActivity.name + "{};\n", indent);
        }
    }

    /**
     * Edges must be attached to nodes before the sanity check and before sortedOutgoingEdges or
     * getTargetNodeFromFirstEdge read them. The id variable starts at the flow's start node, the
     * first node after the init node.
     */
    private String generateFlowSection(SysmlV2Activity activity, int indent) {
        StringCodeWriter l_sct = new StringCodeWriter();

        // Without an action flow nothing is emitted here, and generateStateMachine skips too, so
        // no id is declared or read.
        if (activity.hasActionFlow()) {
            activity.flowModel.setEdgesOnNodes();
            activity.flowModel.sanityCheck();

            l_sct.append("\n");  // make a line between struct and method
            l_sct.append("\n");
            // The enum and id become locals of the still open operator(), ahead of the state
            // machine that reads and assigns id.
            l_sct.append(generateEnumNodeIds(activity.flowModel, indent));
            l_sct.append("\n");
            l_sct.writeIndented(enumTypeName() + " id = " + enumPrefix() + activity.flowModel.getInitNode() + ";\n", indent);
            l_sct.append("\n");
        }
        return l_sct.getText();
    }

    /**
     * Emits the loop that drives the flow: while id is not __END__, switch on id with one case per
     * node. For nodes start, move and done linked start to move to done, case move calls move and
     * sets id to done, case done sets __END__, and the loop exits.
     */
    private String generateStateMachine(SysmlV2Activity activity, int indent) {

        StringCodeWriter l_sct = new StringCodeWriter();

        if (activity.hasActionFlow()) {

            l_sct.writeLineIndented("while(id !=" + enumPrefix() + "__END__ ){ ", indent);
            // Indent rises for the switch and for each case and drops again in reverse order, so
            // every closing brace lines up with its opener.
            indent++;
            l_sct.writeLineIndented("switch(id) {", indent);
            indent++;
            for (SysmlV2Node n : activity.flowModel.getNodes()) {
                // id starts at the first node after the init node, so the init node gets a case
                // only when the flow leads back to it.
                if (n.getKind() == SysmlV2Node.Kind.InitNode && n.getIncoming().isEmpty())
                    continue;

                String name = n.name;
                l_sct.writeLineIndented("case " + enumPrefix() + name + ":", indent);
                indent++;
                {
                    l_sct.writeLineIndented("// End of the action by default to prevent endless loops if user has not set end nodes", indent);
                    // Setting __END__ first means a node whose code assigns no successor ends the
                    // loop instead of repeating its case.
                    l_sct.writeLineIndented("id = " + enumPrefix() + "__END__;", indent);
                    // The node's code follows this default and may overwrite id with its
                    // successor.
                    if(appendNodeCode(n, activity, activity.flowModel, indent, l_sct)) continue;
                    l_sct.writeLineIndented("break;", indent);
                }
                indent--;
                l_sct.writeLine("");
            }


            l_sct.writeLineIndented("default:", indent);
            l_sct.writeLineIndented("break;", indent + 1);
            l_sct.writeLine("");
            indent--;
            l_sct.writeLineIndented("} //end switch", indent);
            indent--;
            l_sct.writeLineIndented("} //end while", indent);
        }

        return l_sct.getText();
    }

    /**
     * Resolve the correct parent expression to use for a nested call site.
     * - If the target activity is defined in the same parent activity (peer), use "*this".
     * - If the target activity is defined at the part level (top-level, parent is part),
     *   use "parent_" when this activity is directly under a part, or "parent_.getPart()" when
     *   this activity is itself nested under another activity.
     * - If unknown, default to "parent_".
     */
    private String resolveParentExpression(SysmlV2Activity callerActivity, SysmlV2Activity targetActivity) {
        if (callerActivity == null || callerActivity.getDefiningScope() == null) return "parent_";
        SysmlV2Element callerParent = null;
        if (callerActivity.getDefiningScope().getParent() != null) callerParent = callerActivity.getDefiningScope().getParent().getOwner();
        // Only used further down, to choose between parent_ and parent_.getPart() for targets
        // defined at part level.
        boolean callerIsTopLevel = callerParent instanceof SysmlV2Part;

        if (targetActivity == null) return "parent_";

        // Resolve activity definition if a reference was passed (type reference)
        SysmlV2Activity targetActivityDef = targetActivity;
        // A reference whose type names an activity of its part is replaced by that definition, so
        // the checks below look at where the definition lives rather than the usage.
        if (targetActivity != null && targetActivity.belongsToPart != null && targetActivity.type != null) {
            SysmlV2Activity resolved = targetActivity.belongsToPart.findActivity(targetActivity.type);
            if (resolved != null) targetActivityDef = resolved;
        }

        // If the definition is missing its defining scope, fall back
        if (targetActivityDef.getDefiningScope() == null) return "parent_";
        // Determine target defining parent
        Scope targetDefScope = targetActivityDef.getDefiningScope();
        Scope targetDefParent = targetDefScope != null ? targetDefScope.getParent() : null;
        if (targetDefParent != null) {
            SysmlV2Element owner = targetDefParent.getOwner();
            if (owner == callerActivity || (owner != null && owner.equals(callerActivity))) return "*this"; // sibling of caller
        }

        // If the caller contains the resolved definition in activityContent -> sibling
        if (callerActivity.activityContent != null && callerActivity.activityContent.contains(targetActivityDef)) return "*this";

        // If target has a part parent (top-level)
        if (targetDefParent != null && targetDefParent.getOwner() instanceof SysmlV2Part) {
            // For a nested caller parent_ is the enclosing activity's struct, so the part is
            // reached through its getPart().
            return callerIsTopLevel ? "parent_" : "parent_.getPart()";
        }
        // If target defined under a different activity
        return "*this";
    }

    /**
     * Resolve the correct parent expression to use for a nested call site from a specific node inside caller activity.
     * Inspects known payloads on the node (actions, loops, while loops) to find the target SysmlV2Activity and delegate.
     */
    private String resolveNodeParentExpression(SysmlV2Activity callerActivity, SysmlV2Node node) {
        SysmlV2Activity target = null;
        if (node.getKind() == SysmlV2Node.Kind.ActionNode) {
            ActionPayload ap = node.action();
            // Only the first listed activity counts; any other node kind, or an empty list, leaves
            // target null and yields parent_.
            if (ap != null && ap.activity != null && !ap.activity.isEmpty()) target = ap.activity.get(0);
        } else if (node.getKind() == SysmlV2Node.Kind.LoopNode) {
            LoopUntilPayload lp = node.loopUntil();
            if (lp.activity != null && !lp.activity.isEmpty()) target = lp.activity.get(0);
        } else if (node.getKind() == SysmlV2Node.Kind.WhileLoop) {
            WhileUntilPayload wp = node.whilePayload();
            if (wp.activity != null && !wp.activity.isEmpty()) target = wp.activity.get(0);
        }
        return resolveParentExpression(callerActivity, target);
    }

    /**
     * appends node code specific to the node type
     * @return true if the case must not be closed with a break
     */
    private boolean appendNodeCode(SysmlV2Node n, SysmlV2Activity activity, SysmlV2ActionFlowModel flowModel, int indent, CodeWriter l_sct) {
         // The done node repeats the __END__ assignment made before every case, so its case simply
         // ends the loop.
         if(n.getKind()==SysmlV2Node.Kind.DoneNode){
             l_sct.writeLineIndented("id = " + enumPrefix() + "__END__;", indent);
             return false;
         }else if(n.getKind() == SysmlV2Node.Kind.LoopNode){
             LoopUntilPayload lp = n.loopUntil();
             // Emit assignments for node parameters if provided on the node instance
             if (n.parameters != null && !n.parameters.isEmpty()) {
                 // Each in parameter of the called node is set before the call, from its default
                 // value or else from the expression of its own name: node step with speed
                 // defaulting to 10 gives 'step.speed = 10;', without a default 'step.speed =
                 // speed;'. Out and inout parameters are skipped.
                 String assigns = n.parameters.stream()
                         .filter(p -> !p.isOutOrInOut)
                         .map(p -> n.name + "." + p.name + " = " + (p.defaultValue != null ? p.defaultValue : p.name) + ";")
                         .collect(Collectors.joining("\n"));
                 l_sct.writeLineIndented(assigns, indent);
             }
             // The guard is tested after the call, so the node runs at least once.
             l_sct.writeLineIndented("do{\n", indent);
             l_sct.writeLineIndented(n.name+"("+resolveNodeParentExpression(activity, n)+");", indent+1);

             // The loop repeats until the until guard is true, like the WhileLoop until form.
             l_sct.writeLineIndented("} while(!("+lp.untilGuardText+"));",indent);

             // The first outgoing edge of this LoopNode gives the fall-through target
             SysmlV2Node targetAfterLoop = flowModel.getTargetNodeFromFirstEdge(n);
             // Without an outgoing edge id keeps __END__, so the flow stops after the loop.
             if(targetAfterLoop != null){
                 l_sct.writeLineIndented("id = "+  enumPrefix()+ targetAfterLoop.name+";", indent);
             }

         }else if(n.getKind() == SysmlV2Node.Kind.DecideNode){
             // Written raw because generateEdgeTransitions already indents each line itself.
             l_sct.writeRaw(generateEdgeTransitions(n, activity.flowModel, indent));
         }else if(n.getKind() == SysmlV2Node.Kind.ActionNode){
             // Emit assignments for node parameters if provided on the node instance
             if (n.parameters != null && !n.parameters.isEmpty()) {
                 String assigns = n.parameters.stream()
                         .filter(p -> !p.isOutOrInOut)
                         .map(p -> n.name + "." + p.name + " = " + (p.defaultValue != null ? p.defaultValue : p.name) + ";")
                         .collect(Collectors.joining("\n"));
                 l_sct.writeLineIndented(assigns, indent);
             }
             // Calls the node's member instance with the resolved parent, e.g. 'move(parent_);'
             // when move's activity is defined at part level and the caller sits directly under
             // the part.
             l_sct.writeLineIndented(n.name+"("+resolveNodeParentExpression(activity, n)+");", indent);
             SysmlV2Node targetNode = flowModel.getTargetNodeFromFirstEdge(n);
             if(targetNode != null)
                l_sct.writeLineIndented("id = "+  enumPrefix()+targetNode.name+";", indent);
         }else if(n.getKind() == SysmlV2Node.Kind.MergeNode){

             // A merge node should have only one outgoing edge
             SysmlV2Node targetNode = flowModel.getTargetNodeFromFirstEdge(n);
             // The missing edge is reported on stderr and as a comment in the generated code; id
             // keeps __END__ and the case still gets its break.
             if(targetNode == null) {
                 System.err.println("Error: No outgoing edges for node " + n);
                 l_sct.writeLineIndented("/* Error: No outgoing edges for " + n + "*/", indent);
                 return false;
             }
             l_sct.writeLineIndented("/* Target is the outgoing edge of the merge node */", indent);
             // This target is named through getUniqueName of its node id, while the enum entries
             // come from node names, so the two have to match for the generated code to compile.
             l_sct.writeLineIndented("id=" + enumPrefix() + flowModel.getUniqueName(targetNode.getNodeId()) + ";", indent);
         }else if(n.getKind() == SysmlV2Node.Kind.AssignNode){
             // The assignment text is emitted as given, then control moves to the first edge's
             // target.
             AssignPayload apl = n.assign();

                if (!activity.hasAttribute(apl.leftSide) && !activity.hasParameter(apl.leftSide))
                    l_sct.writeLineIndented(apl.leftSide + " = " + apl.rightSide + ";", indent);
                else
                    l_sct.writeLineIndented(apl.leftSide + " = " + apl.rightSide + ";", indent);


             // point to the target of the assign node which is the first edge
             SysmlV2Node targetNode = flowModel.getTargetNodeFromFirstEdge(n);

             if(targetNode != null){
                 l_sct.writeLineIndented("id = "+ enumPrefix()+targetNode.name+";",indent);
             }
         }else if(n.getKind()==SysmlV2Node.Kind.SendNode){
             // set the values of the output ports
             SendPayload sp= n.sendPayload();
             l_sct.writeLineIndented("// Send data via port",indent);
             // The send action text is copied into the case verbatim.
             l_sct.writeLineIndented(sp.sendActionText,indent);
             SysmlV2Node targetNode = flowModel.getTargetNodeFromFirstEdge(n);
             if(targetNode != null) {
                 l_sct.writeLineIndented("id = "+ enumPrefix()+targetNode.name+";",indent);
             }
         }else if(n.getKind()==SysmlV2Node.Kind.IfNode){

             // Each branch is defined as a local struct inside the case, then instantiated and
             // called with *this, so its parent is the struct being generated. Branches follow in
             // the order then, else-if, else; the else branch is written only when its activity
             // has content, otherwise the if is just closed.
             IfPayload ifPayload= n.ifPayload();
             l_sct.writeLineIndented("if("+ifPayload.guard+") {" ,indent);
             // if then block
             l_sct.writeRaw(generateActivityStruct(ifPayload.activityThenContent, indent+1));
             l_sct.writeLineIndented(ifPayload.activityThenContent.name+"Def "+ifPayload.activityThenContent.name+"{};",indent+1);
             l_sct.writeLineIndented(ifPayload.activityThenContent.name+"(*this);",indent+1);
             l_sct.newLine();

             // else if blocks

             for(SysmlV2ActivityDef eb : ifPayload.activityElseIfContent){
                 l_sct.writeLineIndented("} else if("+eb.guard+"){", indent);
                 l_sct.writeRaw(generateActivityStruct(eb, indent+1));
                 l_sct.writeLineIndented(eb.name+"Def "+eb.name+"{};",indent+1);
                 l_sct.writeLineIndented(eb.name+"(*this);",indent+1);
                 l_sct.newLine();
             }

             // else block

             if (!ifPayload.activityElseContent.activityContent.isEmpty()){
                 l_sct.writeLineIndented("} else {", indent);
                 l_sct.writeRaw(generateActivityStruct(ifPayload.activityElseContent, indent + 1));
                 l_sct.writeLineIndented(ifPayload.activityElseContent.name+"Def "+ifPayload.activityElseContent.name+"{};",indent+1);
                 l_sct.writeLineIndented(ifPayload.activityElseContent.name+"(*this);",indent+1);
                 l_sct.newLine();
                 l_sct.writeLineIndented("}", indent);
             }else {
                 l_sct.writeLineIndented("}", indent);
             }

             // Whichever branch ran, the flow continues at the first edge's target.
             SysmlV2Node targetNode = flowModel.getTargetNodeFromFirstEdge(n);
             if(targetNode != null)
                 l_sct.writeLineIndented("id = "+ enumPrefix()+targetNode.name+";",indent);
         }else if(n.getKind() == SysmlV2Node.Kind.WhileLoop){

             WhileUntilPayload wp = n.whilePayload();
             // Emit assignments for node parameters if provided on the node instance
             if (n.parameters != null && !n.parameters.isEmpty()) {
                 String assigns = n.parameters.stream()
                         .filter(p -> !p.isOutOrInOut)
                         .map(p -> n.name + "." + p.name + " = " + (p.defaultValue != null ? p.defaultValue : p.name) + ";")
                         .collect(Collectors.joining("\n"));
                 l_sct.writeLineIndented(assigns, indent);
             }
             // resolve correct parent expression depending on called activity
             String parentArg = resolveNodeParentExpression(activity, n);
             // support while/until combinations; if both are present prefer while guarded execution with until check
             if (wp.untilGuardText != null && wp.whileGuardText != null) {
                 // With both guards the loop runs while the while guard holds and leaves right
                 // after a call that makes the until guard true.
                 l_sct.writeLineIndented("while("+wp.whileGuardText+"){\n", indent);
                 l_sct.writeLineIndented(n.name+"("+parentArg+");", indent+1);
                 l_sct.writeLineIndented("if("+wp.untilGuardText+") break;", indent+1);
                 l_sct.writeLineIndented("}",indent);
             } else if (wp.untilGuardText == null && wp.whileGuardText != null) {
                 l_sct.writeLineIndented("while("+wp.whileGuardText+"){\n", indent);
                 l_sct.writeLineIndented(n.name+"("+parentArg+");", indent+1);
                 l_sct.writeLineIndented("}",indent);
             } else if (wp.untilGuardText != null && wp.whileGuardText == null) {
                 // An until guard alone gives a do-while, so the node runs at least once; with
                 // neither guard no loop and no call are written, only the parameter assignments
                 // and the successor.
                 l_sct.writeLineIndented("do{\n", indent);
                 l_sct.writeLineIndented(n.name+"("+parentArg+");", indent+1);
                 l_sct.writeLineIndented("} while(!("+wp.untilGuardText+"));", indent);
             }

             // The first outgoing edge of this WhileLoop gives the fall-through target
             SysmlV2Node targetAfterWhile = flowModel.getTargetNodeFromFirstEdge(n);
             if(targetAfterWhile != null){
                 l_sct.writeLineIndented("id = "+  enumPrefix()+ targetAfterWhile.name+";", indent);
             }
         }else if(n.getKind()== SysmlV2Node.Kind.InitNode){

             // The init node gets a case only when some edge leads back to it, and its code just
             // forwards to the first successor.
             SysmlV2Node targetNode = flowModel.getTargetNodeFromFirstEdge(n);

             if(targetNode != null){
                 l_sct.writeLineIndented("id = "+ enumPrefix()+targetNode.name+";",indent);
             }

         }else {
           // Any other kind is only reported on stderr; its case keeps id at __END__ and so ends
           // the flow.
           System.err.println("Unkown node type ("+n.name+") - no code generated");
         }
        return false;
    }

    /**
     * Has no caller. It writes at indent 0 and passes parameters to child activities
     * the same way node calls do.
     */
    private String generateInitialization(SysmlV2Activity activity) {

        StringCodeWriter l_sct = new StringCodeWriter();

        // Walks the content in order and writes everything at indent 0: assignments, variables
        // through the vars template, and for each child activity an instance, its in-parameter
        // settings and a call such as 'm1( parent_ );'.
        for (SysmlV2Element e : activity.activityContent) {
            if (e instanceof SysmlV2Assignment) {
                appendAssignment(activity,0,l_sct, e);
            } else if (e instanceof SysmlV2Variable) {
                appendVariable(0,l_sct, e);
            }else if (e instanceof SysmlV2Activity) {

                SysmlV2Activity child = (SysmlV2Activity) e;

                l_sct.writeLine(child.type+"Def "+child.name+"{};\n");

                // if the activity contains parameters, set them to the values
                if (child.parameters != null && !child.parameters.isEmpty()) {
                    String assigns = child.parameters.stream()
                            .filter(p -> !p.isOutOrInOut)
                            .map(p -> child.name + "." + p.name + " = " + (p.defaultValue != null ? p.defaultValue : p.name) + ";")
                            .collect(Collectors.joining("\n"));
                    l_sct.writeLine(assigns);
                }

                // resolve the correct parent expression depending on called activity
                String parentArg = resolveParentExpression(activity, child);
                l_sct.writeLine(child.name + "( " + parentArg + " );\n");
            }
        }
        return l_sct.getText();
    }

    /**
     * Builds the if/else-if/else chain of a decision node, each branch setting id to its edge's
     * target; edges guarded a>0, b>0 and else give if(a>0){...} else if(b>0){...} else{...}. With
     * two or more edges the last one is written as the plain else; a node with no outgoing edges
     * writes nothing, so id keeps __END__.
     */
    private String generateEdgeTransitions(SysmlV2Node n, SysmlV2ActionFlowModel flowModel, int indent) {

        StringCodeWriter sct = new StringCodeWriter();

        // one or more edges of the node
        List<SysmlV2Edge> edges = sortedOutgoingEdges(n);

        for (int k = 0; k < edges.size(); k++) {
            SysmlV2Edge nextEdge = edges.get(k);

            String targetId = nextEdge.getTargetId();

            if(k == 0) {
                sct.writeLineIndented("if(" + nextEdge.getGuard() + "){", indent);
                sct.writeLineIndented("id = " + enumPrefix() + flowModel.getNodeFromId(targetId).name + ";", indent + 1);

                // A single edge is closed right after its if, since no later edge will close it.
                if (edges.size() == 1) {
                    sct.writeLineIndented("}", indent);
                }
            }else if( k < edges.size() - 1) {
                sct.writeLineIndented("}else if(" + nextEdge.getGuard() + "){", indent);
                sct.writeLineIndented("id = " + enumPrefix() + flowModel.getNodeFromId(targetId).name + ";", indent + 1);
            }else { // reached last edge
                sct.writeLineIndented("}else{", indent);
                sct.writeLineIndented("id = " + enumPrefix() + flowModel.getNodeFromId(targetId).name + ";", indent + 1);
                sct.writeLineIndented("}", indent);
            }
        }

        sct.append("");
        return sct.getText();
    }


    /**
     * Edges without a guard get the guard else on the edge object itself, so the change stays in
     * the model. Guarded edges are inserted at the front and else edges appended, which reverses
     * the guarded ones: e1 (g1), e2 (g2), e3 (no guard) become e2, e1, e3.
     */
    private List<SysmlV2Edge> sortedOutgoingEdges(SysmlV2Node n) {
        List<SysmlV2Edge> list = new ArrayList<>();
        for(SysmlV2Edge e: n.getOutgoing()){
            String guard = e.getGuard();
            if(guard == null || guard.length() == 0) {
                // The warning is printed for each unguarded edge, even when the node has only one
                // outgoing edge.
                System.err.println("Node " + n.name+ " with multipe outgoing edges needs a guard!");
                System.err.println("Will add 'else' as guard");

                e.guard= "else";

                guard = e.guard;
            }

            if(!guard.equals("else")){
                list.add(0, e);
            }else {
                list.add(e);
            }
        }
        return list;
    }


    /**
     * Lists every node of the flow by name, the init node included, and appends __END__ as the
     * stop id; nodes start, move and done under activity drive give enum class driveID with start,
     * move, done, __END__, one per line.
     */
    public String generateEnumNodeIds(SysmlV2ActionFlowModel flowModel, int indent) {
        // enum for node ids
        StringCodeWriter scw = new StringCodeWriter();

        scw.writeLineIndented("enum class " + enumTypeName() + " {\n", indent);

        String elements = flowModel.getNodes().stream().map(x -> scw.indentString(indent + 1) + x.name).collect(Collectors.joining(", \n"));
        scw.writeLine(elements + ",\n" + scw.indentString(indent + 1) + "__END__");

        scw.writeLineIndented("};\n", indent);
        return scw.getText();
    }

    /**
     * Built from the constructor's activity: for activity drive it is driveID, and enumPrefix
     * gives driveID::.
     */
    public String enumTypeName() {
        return this.activity.name + "ID";
    }

    public String enumPrefix() {
        return enumTypeName() + "::";
    }
}
