package statediagram.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import codegen.CodegenConfig;
import codegen.CodegenException;
import codegen.Generator;
import codegen.Settings;
import statediagram.export.scxml.ScxmlWriter;
import statediagram.graph.GraphRenderer;
import statediagram.graph.GraphRenderer.Decoration;
import statediagram.graph.GraphRenderer.GraphFormat;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.parser.ModelImporter;
import statediagram.simulator.DatagramReceiver;
import statediagram.simulator.DiagramView;
import statediagram.simulator.EventMap;
import statediagram.simulator.GraphvizRenderer;
import statediagram.simulator.MulticastPeer;
import statediagram.simulator.StateMachineInterpreter;
import statediagram.simulator.TransitionLabel;
import statediagram.util.StringEscaper;

/**
 * The window of the graphical simulation (-S) and of the model editor (-E): the chart as Graphviz
 * draws it, with zoom buttons and a text area below. In SIMULATION a StateMachineInterpreter runs
 * the chart: events are fired from a list or arrive over UDP, the code they run and the state
 * variables are shown, and the active states get a thick border. In EDITOR a File menu opens a
 * model, imports a sub-machine into the state last clicked, saves the chart as SSC and generates
 * code from the model file.
 */
public class LayoutController extends JFrame {

    private static final long serialVersionUID = 1L;

    /** What the window is for. */
    public enum Mode {
        SIMULATION, EDITOR
    }

    private final Mode mode;
    private final String outputFile;
    private final String configPath;
    private String inputFile;
    private StateChart chart;
    /** The state last clicked in the picture; null when the click hit no state. */
    private State selectedState;
    /** The DOT text of the picture shown. */
    private String dotText = "";
    /**
     * Holds the zoom: the buttons change its DPI, and every later render uses it.
     */
    private final GraphvizRenderer renderer = new GraphvizRenderer(CodegenConfig.getInstance().getDotPath());
    private final JScrollPane scrollPane = new JScrollPane();
    private final DiagramView diagramView = new DiagramView(scrollPane, this);
    private final JTextArea output = new JTextArea(8, 60);
    private final Settings settings = new Settings();
    private final JMenu recentMenu = new JMenu("Recent files");

    private StateMachineInterpreter interpreter;
    private EventMap eventMap;
    private final DefaultListModel<String> events = new DefaultListModel<>();
    private final JList<String> eventList = new JList<>(events);
    /** Why no UDP events are received, shown above the output of each reset; empty when listening. */
    private String notListening = "";
    /** False once the window is closed, which ends the UDP thread. */
    private volatile boolean listening;

    /**
     * @param mode       SIMULATION or EDITOR
     * @param outputFile the base name of generated files, or null
     * @param inputFile  the model file, or null
     * @param configPath the configuration file in use, shown in the title
     */
    public LayoutController(Mode mode, String outputFile, String inputFile, String configPath) {
        this.mode = mode;
        this.outputFile = outputFile;
        this.inputFile = inputFile;
        this.configPath = configPath;
        // Dispose makes windowClosed fire, which stops the UDP thread; merely hiding the window
        // would not.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 700);
        scrollPane.setViewportView(diagramView);
        output.setEditable(false);
        JToolBar tools = new JToolBar();
        tools.add(button("Zoom in", e -> {
            renderer.increaseDpi();
            render();
        }));
        tools.add(button("Zoom out", e -> {
            renderer.decreaseDpi();
            render();
        }));
        add(tools, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(new JScrollPane(output), BorderLayout.SOUTH);
        if (mode == Mode.SIMULATION) {
            tools.add(button("Fire", e -> {
                // The rows are filled from eventMap.getEvents() in reset, so a row index is an
                // eventMap index. Before the first reset the list is empty and nothing is fired.
                if (eventList.getSelectedIndex() >= 0) {
                    fire(eventMap.getEvent(eventList.getSelectedIndex()));
                }
            }));
            tools.add(button("Reset", e -> {
                reset();
                render();
            }));
            add(new JScrollPane(eventList), BorderLayout.WEST);
            // Runs before the first reset, so a failure stored in notListening shows in that
            // reset's output.
            listen();
        } else {
            // Loaded before fileMenu so that the recent files menu gets filled.
            settings.loadSettings();
            setJMenuBar(fileMenu());
        }
    }

    /** Shows the chart; in SIMULATION the machine starts anew. */
    public void setModel(StateChart chart) {
        this.chart = chart;
        // The old selection belongs to the previous chart.
        selectedState = null;
        setTitle(mode + ": " + inputFile + " (" + configPath + ")");
        if (mode == Mode.SIMULATION) {
            // Reset comes before render so that the marks show the states of the new machine.
            reset();
        }
        render();
    }

    public void topDownLayout(DiagramView component) {
        chart.setLayoutLRDirection(false);
        render();
    }

    public void leftRightLayout(DiagramView component) {
        chart.setLayoutLRDirection(true);
        render();
    }

    public String getDotText() {
        return dotText;
    }

    /**
     * Shows the transitions leaving the clicked state; it is also the state a sub-machine is
     * imported into. A name that is no state (a region, a pseudostate) clears the selection.
     */
    public void selectState(String name) {
        selectedState = chart.getState(name);
        // When nothing is selected, the output keeps its current text.
        if (selectedState == null) {
            return;
        }
        String text = name + ":\n";
        for (Transition t : chart.getOutgoingTransitions(selectedState, chart.getAllTransitions())) {
            text += new TransitionLabel(t, chart).getLabel() + "\n";
        }
        output.setText(text);
    }

    /** Draws the chart, the active states marked, into the picture. */
    private void render() {
        List<String> errors = new ArrayList<>();
        String body = new GraphRenderer(GraphFormat.DOT).render(null, chart.isLayoutLRDirection() ? "rankdir=LR;" : "",
                chart, null, Decoration.NOTHING, errors);
        // Null in EDITOR, which never resets, so no states are marked there.
        if (interpreter != null) {
            body += activeStateMarks(interpreter);
        }
        // Appended rather than set, so the messages follow the text of the reset or the fired
        // event.
        for (String error : errors) {
            output.append(error + "\n");
        }
        dotText = renderer.getGraphHeader() + "\n" + body + renderer.getGraphFooter() + "\n";
        // renderImage refills the clickable states from this DOT text.
        diagramView.clearStates();
        try {
            diagramView.setImage(renderer.renderImage(dotText, diagramView.getStates()));
        } catch (IOException e) {
            output.append(e.getMessage() + "\n");
        }
    }

    /**
     * DOT statements that give the active state of the machine a thick border; for a state with
     * regions, the active states of its regions instead.
     */
    private String activeStateMarks(StateMachineInterpreter machine) {
        State state = machine.getInnermostState();
        if (state == null) {
            return "";
        }
        if (state.hasRegions()) {
            String marks = "";
            for (Region r : state.getRegions()) {
                marks += activeStateMarks(machine.getRegionInterpreter(r));
            }
            return marks;
        }
        // The name must match GraphRenderer's node name for a simple state. A second statement for
        // an existing node only adds the attribute.
        return "\"" + StringEscaper.escape("struct" + state.getName()) + "\" [penwidth="
                + CodegenConfig.getInstance().getStateBorderThicknessActive() + "];\n";
    }

    /** Starts the machine and lists its events; shows the code run at the start. */
    private void reset() {
        // A new interpreter and a new event list each time, so the machine restarts from its
        // initial states.
        interpreter = new StateMachineInterpreter(chart.getStateTree(), chart, true);
        eventMap = new EventMap();
        eventMap.buildEventMap(interpreter.getTransitions());
        events.clear();
        eventMap.getEvents().forEach(events::addElement);
        try {
            output.setText(notListening + interpreter.initialize("") + "\n" + interpreter.describeStateVars());
        } catch (CodegenException e) {
            output.setText(notListening + e.getMessage());
        }
    }

    /** Fires the event and shows the code it runs and the state variables after it. */
    private void fire(String event) {
        try {
            output.setText("msg: " + event + "\n" + interpreter.processEvent(event) + "----------------------\n"
                    + interpreter.describeStateVars());
        } catch (CodegenException e) {
            output.setText(e.getMessage());
        }
        render();
    }

    /**
     * An event string from the target's trace: an event key of the chart, or "__INIT__" when the
     * target starts its machine.
     */
    private void receive(String message) {
        if (message.equals("__INIT__")) {
            reset();
            render();
        } else {
            // Events the chart does not know are ignored.
            int index = eventMap.indexOfEvent(message);
            if (index >= 0) {
                fire(eventMap.getEvent(index));
            }
        }
    }

    /**
     * Receives event strings on the configured UDP port, from the multicast group when
     * MulticastUdpConnection=yes, until the window is closed.
     */
    private void listen() {
        CodegenConfig config = CodegenConfig.getInstance();
        int port = config.getUdpPort();
        Supplier<String> receiver;
        Runnable close;
        try {
            if (config.isMulticastUdpConnection()) {
                MulticastPeer peer = new MulticastPeer(port, config.getMulticastAddress());
                receiver = peer::receive;
                close = peer::close;
            } else {
                DatagramReceiver socket = new DatagramReceiver(port);
                socket.createPacket();
                receiver = socket::receive;
                close = socket::close;
            }
        } catch (IOException e) {
            // No thread is started, but the simulation still runs from the event list, and this
            // text is shown by each reset.
            notListening = "Not listening on UDP port " + port + ": " + e.getMessage() + "\n";
            return;
        }
        // Set before the thread starts. The close handler clears it on the event thread, and the
        // UDP thread reads it on each loop.
        listening = true;
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Cleared before closing, so a message that arrives afterwards is dropped by the
                // check in the thread.
                listening = false;
                close.run();
            }
        });
        Thread thread = new Thread(() -> {
            while (listening) {
                String message = receiver.get();
                // Checked again because the window may have closed while receive was waiting.
                // Empty messages carry no event.
                if (listening && !message.isEmpty()) {
                    // Swing components and the interpreter are only touched on the event thread.
                    EventQueue.invokeLater(() -> receive(message));
                }
            }
        }, "UDP events");
        // As a daemon, a thread blocked in receive does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private JMenuBar fileMenu() {
        JMenu file = new JMenu("File");
        file.add(item("Open...", e -> {
            File f = chooseFile(true);
            if (f != null) {
                open(f.getPath());
            }
        }));
        fillRecentMenu();
        file.add(recentMenu);
        file.add(item("Import sub-machine into selected state...", e -> importSubmachine()));
        file.add(item("Save as SSC...", e -> saveAsSsc()));
        file.add(item("Generate code", e -> generate()));
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        return bar;
    }

    private void fillRecentMenu() {
        recentMenu.removeAll();
        for (String name : settings.getRecentFiles()) {
            recentMenu.add(item(name, e -> open(name)));
        }
    }

    /** Parses the model file as the generator does and shows it. */
    private void open(String path) {
        Generator generator = new Generator();
        try {
            // On failure, the shown chart, inputFile and the recent files stay as they were.
            generator.parseModel(path);
        } catch (Exception e) {
            output.setText(e.getMessage());
            return;
        }
        inputFile = path;
        settings.addRecentFile(path);
        settings.saveSettings();
        fillRecentMenu();
        setModel(generator.getStatechart());
    }

    private void importSubmachine() {
        // Also false when nothing is selected.
        if (!(selectedState instanceof ParsedState)) {
            output.setText("Click the state to import into first (needs EnabledGUISelection=yes).");
            return;
        }
        File f = chooseFile(true);
        if (f == null) {
            return;
        }
        try {
            new ModelImporter().importSubmachine(new SAXBuilder().build(f), chart, new StateChart(),
                    (ParsedState) selectedState);
        } catch (Exception e) {
            output.setText(e.getMessage());
            return;
        }
        render();
    }

    private void saveAsSsc() {
        File f = chooseFile(false);
        if (f == null) {
            return;
        }
        ScxmlWriter writer = new ScxmlWriter();
        writer.init();
        Document document = writer.build(chart, chart.getScxmlName(), chart.getScxmlInitial(), chart.getScxmlDatamodel());
        String encoding = CodegenConfig.getInstance().fileEncoding;
        // The stream and the XML declaration use the same configured encoding.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f), encoding)) {
            new XMLOutputter(Format.getPrettyFormat().setEncoding(encoding)).output(document, out);
            output.setText("Saved " + f);
        } catch (IOException e) {
            output.setText(e.getMessage());
        }
    }

    /** Generates code from the model file, as the command line does. */
    private void generate() {
        try {
            // Reads the file at inputFile, so changes made only in the window, such as an imported
            // sub-machine, are not in the generated code.
            new Generator().generate(outputFile, inputFile);
            output.setText("Code generated from " + inputFile);
        } catch (Exception e) {
            output.setText(e.getMessage());
        }
    }

    /** @return the chosen file, or null when the dialog was cancelled */
    private File chooseFile(boolean open) {
        JFileChooser chooser = new JFileChooser();
        int answer = open ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    private static JMenuItem item(String text, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        return item;
    }
}
