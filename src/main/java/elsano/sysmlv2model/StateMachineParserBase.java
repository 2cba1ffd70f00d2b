/*
 * Subclass of AbstractStateDiagramParser that refuses parsing from an XML Element by always
 * throwing CodegenException. init installs a new empty StateTree, and the getters expose that tree
 * and the inherited transitions list.
 */
package elsano.sysmlv2model;

import codegen.CodegenException;

import java.util.List;

import org.jdom2.Element;

import statediagram.parser.AbstractStateDiagramParser;
import statediagram.model.Transition;
import statediagram.model.StateTree;

public class StateMachineParserBase extends AbstractStateDiagramParser {

	@Override
	public void parse(Element element) throws CodegenException {
		throw new CodegenException("Sysml2 helper class does not support this method.");
	}
	
	/**
	 * Replaces rootTree and discards any tree built before.
	 */
	public void init() {
		rootTree = new StateTree();
	}
	
	@Override
	public StateTree getTree() {
		return rootTree;
	}
	
	public List<Transition> transitions(){
		return transitions;
	}
}
