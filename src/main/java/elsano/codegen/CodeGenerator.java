/*
 * Base visitor for the state-diagram grammar that collects model elements while walking a parse
 * tree and maps type names to C++ type names. Each entered element goes on an element stack, and
 * the shared ScopeStack gains a new scope or a new entry. exitElement pops it again, so
 * enterElement and exitElement must be called in matching pairs. depth counts open elements for
 * indentation, and generated text goes to an IndentWriter.
 */
package elsano.codegen;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.stringtemplate.v4.STGroup;

import statediagram.grammar.StateDiagramBaseVisitor;
import elsano.scope.ScopeStack;
import elsano.sysmlv2model.SysmlV2ActivityDef;
import elsano.sysmlv2model.SysmlV2Attribute;
import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2EnumDef;
import elsano.sysmlv2model.SysmlV2NamespaceBegin;
import elsano.sysmlv2model.SysmlV2NamespaceEnd;
import elsano.sysmlv2model.SysmlV2Part;
import elsano.sysmlv2model.SysmlV2Port;

public class CodeGenerator extends StateDiagramBaseVisitor<String> {
    
    /**
     * Collections that visitors fill as they go; parts and enumDefs are also handed out to callers
     * through their getters.
     */
    protected List<SysmlV2Port> ports = new ArrayList<>();
    protected List<SysmlV2Attribute> attributes = new ArrayList<>();
    protected List<SysmlV2Part> parts = new ArrayList<>();
    protected List<SysmlV2EnumDef> enumDefs = new ArrayList<>();
    protected List<String> includes = new ArrayList<>();
    
    protected ScopeStack scopes = new ScopeStack();
    
    protected List<String> namespaces = new ArrayList<>();
    /**
     * Holds every entered element, not only the ones that open a scope, so exitElement can tell
     * from the popped element whether a scope must be popped too; its bottom is the global root.
     */
    private Stack<SysmlV2Element> elementStack = new Stack<>();

    /**
     * The element stack starts with the global scope's root element, so top-level items find it
     * as their current element.
     */
    public CodeGenerator() {
        elementStack.push(scopes.getGlobalScope().getOwner());
    }
    
    protected int lineCount = 0;

    public ScopeStack getScopes() {
    	return scopes;
    }
    
    
    protected STGroup templates;
    protected IndentWriter writer = new IndentWriter();
    /**
     * Raised once per enterElement and lowered once per exitElement, whatever the element type.
     */
    int depth = 0;

	public List<SysmlV2Part> getParts() {
    	return parts;
    }
    	
	public List<SysmlV2EnumDef> getEnumDefs() {
    	return enumDefs;
    }
    
    /**
     * One space per open element, for example depth 3 gives three spaces.
     */
    private String indentation() {
    	String s = "";
    	for(int i=0;i<depth;i++) {
    		s += " ";
    	}
    	return s;
    }

    // Scope-owning elements open a new scope; all others are added to the current one
    protected void enterElement(SysmlV2Element element) {
        if (element instanceof SysmlV2Part) {
        	scopes.pushScope(element);
        } else if (element instanceof SysmlV2ActivityDef) {
        	scopes.pushScope(element);
        } else if (element instanceof SysmlV2NamespaceBegin) {
        	scopes.pushScope(element);
        } else if (element instanceof SysmlV2NamespaceEnd) {
        	scopes.pushScope(element);
        } else if (element instanceof SysmlV2Attribute) {
        	scopes.pushScope(element);
        } else {
			scopes.addElement(element);
        }
        // Pushed for every element so that exitElement always pops the element entered last, scope
        // owner or not.
        elementStack.push(element);
        depth++;
    }

    /**
     * The type checks here must list the same types that enterElement turns into scopes; if one
     * list gains a type the other lacks, the scope stack and element stack fall out of step.
     * Popping past the global scope makes ScopeStack.popScope throw IllegalStateException.
     */
    protected SysmlV2Element exitElement() {
        SysmlV2Element element = elementStack.pop();
        if (element instanceof SysmlV2Part) {
            scopes.popScope();
        } else if (element instanceof SysmlV2ActivityDef) {
            scopes.popScope();
        } else if (element instanceof SysmlV2NamespaceBegin) {
        	scopes.popScope();        
        } else if (element instanceof SysmlV2Attribute) {
        	scopes.popScope();        
        } else if (element instanceof SysmlV2NamespaceEnd) {
        	scopes.popScope();        
        }
        depth--;
        return element;
    }

    /**
     * The innermost open element, or the global root element when nothing is open.
     */
    protected SysmlV2Element currentElement() {
        return elementStack.peek();
    }

    /**
     * Case-insensitive match against whole names only, so "Int" is primitive but "unsigned int" is
     * not, because the full string is compared.
     */
    protected boolean isPrimitive(String typeName) {
    	String[] primitives = { "int", "float", "double", "real", "bool", "char", 
    			"short", "long", "unsigned", "signed", "void", "size_t", "uint8_t", 
    			"uint16_t", "uint32_t", "uint64_t", "int8_t", "int16_t", "int32_t", "int64_t" };
    	for(String primitive : primitives) {
            if (typeName.toLowerCase().equals(primitive)) {
                return true;
            }    		
    	}
    	return false;
    }
    
    /**
     * null gives "void"; otherwise the name is trimmed and matched in lower case, so " Boolean "
     * becomes "bool". Collection names map to bare templates such as "std::vector" with no element
     * type. Any unmatched name comes back trimmed in its original case, so "Sensor" stays
     * "Sensor".
     */
    protected String mapType(String sysmlType) {
        if (sysmlType == null) return "void";
        
        sysmlType = sysmlType.trim();
        
        switch (sysmlType.toLowerCase()) {
            case "Integer":
            case "integer":
            case "int": return "int";
            case "positive":
            case "positiveinteger": return "unsigned int";
            case "natural":
            case "naturalnumber": return "unsigned int";
            case "real": 
            case "float": 
            case "double": return "double";
            case "decimal": return "double";
            case "boolean": 
            case "bool": return "bool";
            case "string": 
            case "text": return "std::string";
            case "identifier": return "std::string";
            case "duration": return "std::chrono::duration<double>";
            case "date": return "std::chrono::system_clock::time_point";
            case "sequence": 
            case "list": return "std::vector";
            case "set": return "std::set";
            case "map": 
            case "dictionary": return "std::map";
            case "any": 
            case "object": return "std::any";
            case "void":
            case "none": return "void";
            default: 
                return sysmlType;
        }
    }
}
