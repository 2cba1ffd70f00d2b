// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IModel;

/**
 * The root <astahStub> element: the project's top package, which has no owner.
 */
class ModelNode extends PackageNode implements IModel {

    ModelNode(Element xml) {
        super(xml, null);
    }
}
