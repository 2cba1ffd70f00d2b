package statediagram.machine;

import codegen.CodegenException;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.simulator.StateMachineInterpreter;

/**
 * A state chart run as a machine: build sets up a StateMachineInterpreter on the chart and starts
 * it, handleEvent fires an event and answers the action code that runs.
 */
public class StateMachine {
    /** The interpreter that runs the machine; null until build. */
    protected StateMachineInterpreter interpreter;
    /** The code run when the machine started (initial transitions and entry actions). */
    protected String initCode;

    public StateMachine() {
    }

    /**
     * Sets the machine up on the chart whose tree has the given root state (the chart itself
     * or one of its regions) and starts it.
     *
     * @param root  the root state of the tree to run
     * @param chart the state chart holding that tree
     * @throws CodegenException when the interpreter cannot start the machine
     */
    public void build(State root, StateChart chart) throws CodegenException {
        // The interpreter runs only the chart or region whose tree holds root, with that chart's
        // own transitions.
        StateChart machine = chart.getSubChart(root);
        interpreter = new StateMachineInterpreter(machine.getStateTree(), machine, true);
        // initCode is replaced on each build; it holds only the code of the latest start.
        initCode = interpreter.initialize(null);
    }

    /**
     * Fires the event.
     *
     * @return the action code the event runs (exit, transition and entry actions in order)
     */
    public String handleEvent(String event) throws CodegenException {
        // build must have run first; before that interpreter is null.
        return interpreter.processEvent(event);
    }

    /** The name of the innermost active state. */
    public String getInnermostActiveState() {
        return interpreter.getInnermostStateName();
    }
}
