// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IOperation;

/**
 * An <operation> element; like any element it may hold comments and diagrams.
 */
class OperationNode extends Node implements IOperation {

    OperationNode(Element xml, Node owner) {
        super(xml, owner);
    }
}
