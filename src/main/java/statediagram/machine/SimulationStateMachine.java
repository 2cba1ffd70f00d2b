package statediagram.machine;

import java.util.List;

import codegen.CodegenException;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.TransitionLabel;

/**
 * The state machine the command-line simulation runs: it also gives the help text, which lists
 * the transitions that can be fired and the code run when the machine starts.
 */
public class SimulationStateMachine extends StateMachine {

    /**
     * Builds and starts the machine of the chart and returns its help text: one line per
     * transition of the machine that leaves one of the given states and has an event (event,
     * guard and action, as TransitionLabel writes them), then the code run at the start.
     */
    public String getTransitionText(List<State> states, StateChart chart) throws CodegenException {
        // Builds and starts the machine again on every call, so the list and initCode always
        // describe a fresh start.
        build(chart.getStateTree().getRootState(), chart);
        String text = "";
        for (Transition t : interpreter.getTransitions()) {
            // A transition with a null or empty event cannot be fired by name and is skipped; its
            // source is looked up in the whole chart.
            if (t.getEvent() != null && !t.getEvent().isEmpty() && states.contains(chart.getState(t.getSource()))) {
                text += new TransitionLabel(t, chart).getLabel() + "\n";
            }
        }
        // The start code follows the last transition line directly, with no separator added.
        return text + initCode;
    }
}
