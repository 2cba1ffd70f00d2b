// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IPackage;

/**
 * A <package> element; it owns the <package> and <class> elements nested in it.
 */
class PackageNode extends Node implements IPackage {

    private final List<INamedElement> ownedElements = new ArrayList<>();

    PackageNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof PackageNode || child instanceof ClassNode) {
            ownedElements.add((INamedElement) child);
        } else {
            super.add(child);
        }
    }

    public INamedElement[] getOwnedElements() {
        return ownedElements.toArray(new INamedElement[0]);
    }
}
