/*
 * One node of a scope tree. It holds the elements declared directly in it, keyed by name, along
 * with its parent, its child scopes, and an ordered list that mixes elements and child scopes in
 * the order they were added. lookup searches outward from this scope through its parents.
 */
package elsano.scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elsano.sysmlv2model.SysmlV2Element;

public class Scope {
    private final SysmlV2Element owner;
    private final Scope parent;
    private final Map<String, SysmlV2Element> elements = new LinkedHashMap<>();
    private final List<Scope> children = new ArrayList<>();
    /**
     * Holds both SysmlV2Element and Scope objects, in the order they were added.
     */
    private final List<Object> entries = new ArrayList<>();

    public Scope(SysmlV2Element owner, Scope parent) {
        this.owner = owner;
        this.parent = parent;
        // A new scope attaches itself to its parent, so building a Scope is enough to place it in
        // the tree.
        if (parent != null) {
            parent.children.add(this);
            parent.entries.add(this);
        }
    }

    public void add(SysmlV2Element e) {
        // A repeated name replaces the earlier element in the map, which keeps its first insertion
        // position, while entries keeps both elements.
        elements.put(e.name, e);
        e.setDefiningScope(this);
        entries.add(e);
    }
    
    public SysmlV2Element getOwner() {
        return owner;
    }

    public SysmlV2Element getLocal(String name) {
        return elements.get(name);
    }

    /**
     * The nearest declaration wins, so an inner name shadows an outer one; returns null when no
     * scope up to the root has the name.
     */
    public SysmlV2Element lookup(String name) {
        SysmlV2Element e = elements.get(name);
        if (e != null) return e;

        return parent != null ? parent.lookup(name) : null;
    }
    
    public String getName() {
    	return owner.name;
    }
    public Scope getParent() {
    	return parent;
    }
    
    public List<Object> getEntries() {
    	return entries;
    }
    public Map<String, SysmlV2Element> getElements() {
    	return elements;
    }
    public List<Scope> getChildren() {
    	return children;
    }
    
    public String toString() {
    	return owner.name;
    }
}
