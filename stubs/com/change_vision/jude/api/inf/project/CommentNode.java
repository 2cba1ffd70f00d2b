// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.Map;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IElement;

/**
 * A <comment body [annotates]> element. It belongs to the element it is nested in and is attached
 * to the elements whose ids annotates lists (separated by spaces), or else to that element.
 */
class CommentNode extends Node implements IComment {

    private IElement[] annotatedElements;

    CommentNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void resolve(Map<String, Node> ids) {
        String annotates = attr("annotates").trim();
        if (annotates.isEmpty()) {
            annotatedElements = new IElement[] {owner};
            return;
        }
        String[] refs = annotates.split("\\s+");
        annotatedElements = new IElement[refs.length];
        for (int i = 0; i < refs.length; i++) {
            annotatedElements[i] = lookup(ids, refs[i]);
        }
    }

    public String getBody() {
        return attr("body");
    }

    public IElement[] getAnnotatedElements() {
        return annotatedElements;
    }
}
