/*
 * Runs an interactive console loop that reads event names from standard input, passes each one to
 * the state machine and prints the machine's output. The loop continues until input ends.
 */
package codegen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jdom2.Element;

import statediagram.machine.StateMachine;
import statediagram.model.StateChart;
import statediagram.parser.StateDiagramParser;

public class Simulator {
	public License license;
	public Element diagramElement;
	public StateChart diagram;
	public StateDiagramParser machineBase;
	public StateMachine stateMachine;

	public Simulator(StateChart d, StateMachine s) {
		super();
		this.diagram = d;
		this.stateMachine = s;
	}


	void runSimulation(String helpText) {
		System.out.print(helpText);
		String msg;

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Enter event name and press return");
		try {
			msg = stdin.readLine();
			while (msg != null) {
				// DUMP, in any letter case, prints the innermost active state instead of sending
				// an event.
				if (msg.equalsIgnoreCase("DUMP")) //NON-NLS
					System.out.println("Innermost active state is: " + stateMachine.getInnermostActiveState());//NON-NLS
				else {
					System.out.println("msg: " + msg);
					String out = stateMachine.handleEvent(msg);
					System.out.println(out);
					System.out.println("----------------------"); //NON-NLS
				}
				// next input event;
				msg = stdin.readLine();

			}
		} catch (IOException e) {
			// A read error, or a CodegenException from handleEvent, ends the loop; the method only
			// prints a message and returns.
			System.err.println("Error in reading event from input stream");
		} catch (CodegenException e) {
			System.err.println("Error in simulation given event");
		}


	}
}
