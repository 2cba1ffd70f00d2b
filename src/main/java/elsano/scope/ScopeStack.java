/*
 * Tracks which scope is open while a model is walked. It starts with a global scope owned by a
 * root element named "global", pushes a child scope for each scope-owning element and pops it when
 * that element is left. It also keeps a flat list of every element registered through pushScope or
 * addElement, in registration order, for searching by name across all scopes.
 */
package elsano.scope;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2Root;

public class ScopeStack {
    private final List<SysmlV2Element> allElements = new ArrayList<SysmlV2Element>();
    private final Scope globalScope;
    private final Deque<Scope> scopeStack = new ArrayDeque<>();
	
    public ScopeStack() {
        this.globalScope = new Scope(new SysmlV2Root("global"), null);
        scopeStack.push(globalScope);
    }
    
    private void registerElement(SysmlV2Element e) {
        allElements.add(e);
    }

    public Scope currentScope() {
        return scopeStack.peek();
    }

    /**
     * The owner's defining scope becomes the scope it opens. The owner is not put into the
     * parent's name map, so resolve from the parent does not find it, while findElement does.
     */
    public void pushScope(SysmlV2Element owner) {
        Scope child = new Scope(owner, currentScope());
        owner.setDefiningScope(child);
        scopeStack.push(child);
        registerElement(owner);
    }

    /**
     * The global scope always stays at the bottom; trying to pop it throws IllegalStateException.
     */
    public void popScope() {
        if (scopeStack.size() > 1) 
        	scopeStack.pop();
        else 
        	throw new IllegalStateException("Cannot pop global scope");
    }

    public void addElement(SysmlV2Element e) {
        currentScope().add(e);
        registerElement(e);
    }

    public SysmlV2Element resolve(String name) {
        return currentScope().lookup(name);
    }

    public Scope getGlobalScope() {
    	return globalScope;
    }
    
    /**
     * Linear search in registration order that returns the first element with the name, or null
     * when there is none.
     */
    public SysmlV2Element findElement(String name) {
        for (SysmlV2Element e : allElements) {
            if (e.name.equals(name)) return e;
        }
        return null;
    }

    public void printScopes() {
    	ScopePrinter.dump(globalScope);
    }
}
