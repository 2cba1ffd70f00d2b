// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;

/**
 * Base of the stand-in's model objects: one element of the file, read through its attributes
 * (a missing attribute reads as ""), with the comments and diagrams nested in it.
 */
class Node implements IElement {

    final Element xml;
    final Node owner;
    private final List<IComment> comments = new ArrayList<>();
    private final List<IDiagram> diagrams = new ArrayList<>();

    Node(Element xml, Node owner) {
        this.xml = xml;
        this.owner = owner;
    }

    String attr(String name) {
        return xml.getAttributeValue(name, "");
    }

    /**
     * Takes a child element of the file. Comments and diagrams may sit in any element; subclasses
     * take their own kinds of children first.
     */
    void add(Node child) {
        if (child instanceof CommentNode) {
            comments.add((CommentNode) child);
        } else if (child instanceof IDiagram) {
            diagrams.add((IDiagram) child);
        } else {
            throw new IllegalArgumentException("<" + child.xml.getName() + "> is not allowed in <" + xml.getName() + ">");
        }
    }

    /** Links the id references of this element once the whole file is read. */
    void resolve(Map<String, Node> ids) {
    }

    static Node lookup(Map<String, Node> ids, String id) {
        Node node = ids.get(id);
        if (node == null) {
            throw new IllegalArgumentException("Unknown id '" + id + "'");
        }
        return node;
    }

    public String getId() {
        return attr("id");
    }

    public IElement getOwner() {
        return owner;
    }

    public IComment[] getComments() {
        return comments.toArray(new IComment[0]);
    }

    public String getName() {
        return attr("name");
    }

    public IDiagram[] getDiagrams() {
        return diagrams.toArray(new IDiagram[0]);
    }
}
