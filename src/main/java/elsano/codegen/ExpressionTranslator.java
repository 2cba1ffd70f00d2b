/*
 * Turns a parsed guard or action expression into C++ expression text. Each grammar level, from
 * or-expressions down to literals, returns a string that the level above joins with its C++
 * operator. translate is the entry point and turns any failure into a constant false condition.
 * guardFunction and transitionBlock wrap such conditions into C++ source snippets, and runExample
 * prints a demonstration to standard output.
 */
package elsano.codegen;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

import statediagram.grammar.ExpressionParser;
import statediagram.grammar.StateDiagramBaseVisitor;

public class ExpressionTranslator extends StateDiagramBaseVisitor<String> {

    public String translate(ParseTree tree) {
        try {
            return visit(tree);
        } catch (Exception e) {
            System.err.println("Error processing expression: " + e.getMessage());
            return "false /* Error in expression */";
        }
    }
 
    @Override
    public String visitNode(ExpressionParser.ExpressionContext x) {
        return visit(x.orExpression());
    }
    
    /**
     * A single operand passes through unchanged with no parentheses added; several are joined in
     * order, so operands a, b and c give "a || b || c".
     */
    @Override
    public String visitNode(ExpressionParser.OrContext a) {
        if( a.andExpression().size() == 1) {
            return visit(a.andExpression(0));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(visit(a.andExpression(0)));
            for(int i=1;i<a.andExpression().size();i++) {
                sb.append(" || ");
                sb.append(visit(a.andExpression(i)));
            }
            return sb.toString();
        }
    }
    
    /**
     * Same joining as the or-level but with " && "; because and-expressions sit inside
     * or-expressions in the tree, the C++ text keeps the same precedence.
     */
    @Override
    public String visitNode(ExpressionParser.AndContext a) {
        if( a.equalityExpression().size() == 1) {
            return visit(a.equalityExpression(0));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(visit(a.equalityExpression(0)));
            for(int i=1;i<a.equalityExpression().size();i++) {
                sb.append(" && ");
                sb.append(visit(a.equalityExpression(i)));
            }
            return sb.toString();
        }
    }

    /**
     * Only the first two operands are read; the operator is "==" when the parse holds an
     * equalityOperator token and "!=" otherwise.
     */
    @Override
    public String visitNode(ExpressionParser.EqualityContext a) {        
        if( a.relationalExpression().size() == 1) {
            return visit(a.relationalExpression(0));
        } else {
            String left = visit(a.relationalExpression(0));
            String right = visit(a.relationalExpression(1));
            boolean isEqual = (a.equalityOperator() != null);
            return left + " " + ( isEqual ? "==" : "!=") + " " + right;
        }
    }
    
    @Override
    public String visitNode(ExpressionParser.RelationalContext a) {
        // The comparison levels take two operands at most (see the grammar).
        if( a.additiveExpression().size() == 1) {
            return visit(a.additiveExpression(0));
        } else {
            String left = visit(a.additiveExpression(0));
            String right = visit(a.additiveExpression(1));
            // Child 1 is the operator token between the two operands, copied as written, so "count
            // >= 10" stays "count >= 10".
            String op = a.getChild(1).getText();
            return left + " " + op + " " + right;
        }
    }
    
    @Override
    public String visitNode(ExpressionParser.AdditiveContext a) {
        return chain(a, a.multiplicativeExpression());
    }

    @Override
    public String visitNode(ExpressionParser.MultiplicativeContext a) {
        return chain(a, a.unaryExpression());
    }

    /**
     * Every operand with its own operator, left to right, as written: the operator ("+", "-",
     * "*", "/" or "%") is the child before each operand after the first.
     */
    private String chain(ParserRuleContext a, List<? extends ParserRuleContext> operands) {
        StringBuilder sb = new StringBuilder(visit(operands.get(0)));
        for (int i = 1; i < operands.size(); i++) {
            // Operators and operands alternate as direct children: for "a - b + c" the children
            // are a, -, b, +, c, so i=1 reads child 1 ("-") and i=2 reads child 3 ("+"), giving "a
            // - b + c".
            sb.append(" ").append(a.getChild(2 * i - 1).getText()).append(" ").append(visit(operands.get(i)));
        }
        return sb.toString();
    }

    /**
     * With no postfix expression there is a prefix operator followed by a nested unary expression.
     * "not" becomes "!" with no space, so "not ready" gives "!ready"; plus gives "+", and any
     * other operator gives "-".
     */
    @Override
    public String visitNode(ExpressionParser.UnaryContext a) {
        if( a.postfixExpression() != null) {
            return visit(a.postfixExpression());
        } else {
            String unaryExpr = visit(a.unaryExpression());
            String op;
            if (a.notToken() != null) {
                op = "!";
            } else if (a.plusToken() != null) {
                op = "+";
            } else {
                op = "-";
            }
            return op + unaryExpr;
        }
    }

    /**
     * The index is always appended before the member names, so atom s with index 2 and member
     * value gives "s[2].value"; each further identifier adds another ".name".
     */
    @Override
    public String visitNode(ExpressionParser.PostfixContext a) {
        String primary = visit(a.atom());
        
        if (a.indexExpression() != null) {
            String index = visit(a.indexExpression());
            primary = primary + "[" + index + "]";
        }
        
        if (a.identifier() != null && a.identifier().size() > 0) {
            for (int i = 0; i < a.identifier().size(); i++) {
                primary = primary + "." + a.identifier(i).getText();
            }
        }
        
        return primary;
    }    
    
    /**
     * Alternatives are tried in the order literal, identifier, string literal, parenthesized
     * expression. A parenthesized sub-expression is wrapped again so its grouping survives in C++.
     */
    @Override
    public String visitNode(ExpressionParser.AtomContext a) {
        if (a.literal() != null) {
            return visit(a.literal());
        } else if (a.identifier() != null) {
            return a.identifier().getText();
        } else if (a.stringLiteral() != null) {
            return a.stringLiteral().getText();
        } else if (a.expression() != null) {
            return "(" + visit(a.expression()) + ")";
        }
        
        return "/* Unknown atom */";
    }
      
    /**
     * A boolean token becomes "true" only when its text is exactly "true"; any other spelling,
     * such as "TRUE", becomes "false". Numbers, strings and names are copied verbatim.
     */
    @Override
    public String visitNode(ExpressionParser.LiteralContext a) {
        if (a.booleanToken() != null) {
            String text = a.booleanToken().getText();
            return text.equals("true") ? "true" : "false";
        } else if (a.numberToken() != null) {
            return a.numberToken().getText();
        } else if (a.stringToken() != null) {
            return a.stringToken().getText();
        } else if (a.nameToken() != null) {
            return a.nameToken().getText();
        }
        
        return "/* Unknown literal */";
    }
    

    
    /**
     * Builds a function named from both states, so ("Idle", "Active", c) gives "bool
     * guard_Idle_to_Active() {" returning c. transitionBlock calls the same name, so both must be
     * given the same state names.
     */
    public String guardFunction(String fromState, String toState, String condition) {
        StringBuilder result = new StringBuilder();
        result.append("bool guard_").append(fromState).append("_to_").append(toState).append("() {\n");
        result.append("    return ").append(condition).append(";\n");
        result.append("}\n");
        return result.toString();
    }
    
    /**
     * The current state is compared as a quoted string. The guard call is added only for a
     * non-null, non-empty guard condition, and the action only for a non-empty action, emitted
     * with a trailing semicolon. The return ends the surrounding generated function, so at most
     * one matching block runs per call.
     */
    public String transitionBlock(String fromState, String toState, String guardCondition, String actionExpression) {
        StringBuilder result = new StringBuilder();
                
        result.append("if (currentState == \"").append(fromState).append("\"");
        if (guardCondition != null && !guardCondition.isEmpty()) {
            result.append(" && guard_").append(fromState).append("_to_").append(toState).append("()");
        }
        result.append(") {\n");
        
        if (actionExpression != null && !actionExpression.isEmpty()) {
            result.append("    ").append(actionExpression).append(";\n");
        }
        
        result.append("    currentState = \"").append(toState).append("\";\n");
        result.append("    return;\n");
        result.append("}\n");
        
        return result.toString();
    }
        
    /**
     * The printed C++ lines come from plain text replacement, not from the visitor. " not " needs
     * a leading space, so "not (systemActive or emergencyMode)" keeps its leading "not" and only
     * its "or" is replaced.
     */
    public static void runExample() {
        System.out.println("=== ExpressionHandler Usage Example ===");
        System.out.println();
        
        ExpressionTranslator handler = new ExpressionTranslator();
        
        String[] sampleExpressions = {
            "sensorReady == true",
            "temperature > 25.5 and pressure < 100",
            "not (systemActive or emergencyMode)",
            "count >= 10 and (status == \"ready\" or status == \"active\")",
            "sensor1.value + sensor2.value > threshold"
        };
        
        for (String expr : sampleExpressions) {
            System.out.println("SysML: " + expr);
            String processed = expr
                .replace(" and ", " && ")
                .replace(" or ", " || ")
                .replace(" not ", " !");
            System.out.println("C++:   " + processed);
            System.out.println();
        }
        
        String guardFuncCode = handler.guardFunction("Idle", "Active", "temperature > 25.0 && pressure < 100.0");
        System.out.println("Generated Guard Function:");
        System.out.println(guardFuncCode);
        
        String transitionCode = handler.transitionBlock("Idle", "Active", 
            "temperature > 25.0 && pressure < 100.0",
            "startSystem()");
        System.out.println("Generated Transition Logic:");
        System.out.println(transitionCode);
    }
}
