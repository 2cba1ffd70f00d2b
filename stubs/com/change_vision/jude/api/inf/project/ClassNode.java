// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IOperation;

/**
 * A <class> element; it owns the <operation> elements nested in it.
 */
class ClassNode extends Node implements IClass {

    private final List<IOperation> operations = new ArrayList<>();

    ClassNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof OperationNode) {
            operations.add((OperationNode) child);
        } else {
            super.add(child);
        }
    }

    public IOperation[] getOperations() {
        return operations.toArray(new IOperation[0]);
    }
}
