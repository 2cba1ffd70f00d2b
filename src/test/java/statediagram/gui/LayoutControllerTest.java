/*
 * Drives the LayoutController window, in simulation and editor mode, through Swing. Each test
 * parses a model in parse, opens the window with show and finds components by walking the
 * component tree with find. It acts through onEdt so that Swing components are touched only on the
 * event dispatch thread. Results that arrive later, such as a UDP event or a saved file, are
 * polled with waitFor. Tests configure the window through CodegenConfig properties before show,
 * and close disposes the window and removes those keys.
 */
package statediagram.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenConfig;
import statediagram.gui.LayoutController.Mode;
import statediagram.model.ChartSignature;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;
import statediagram.simulator.DiagramView;
import statediagram.simulator.json.Rect;
import statediagram.simulator.json.StateWithCoordinates;

/**
 * The window of -S and -E, created as codegen.Main.runModel creates it, on a display (Xvfb in CI)
 * with Graphviz's dot, for a model with a composite state holding a region.
 */
class LayoutControllerTest {

    /**
     * show always passes the path of this model to the window, even when a test has replaced chart
     * with another model.
     */
    private static final String MODEL = "sim_region.xml";
    /**
     * The line written to the output between the actions and the state report.
     */
    private static final String SEP = "----------------------\n";

    /**
     * Set by parse before each test; a test may replace it before calling show.
     */
    private StateChart chart;
    /**
     * Assigned inside show on the event thread and disposed in close.
     */
    private LayoutController window;

    /**
     * Loads the mouse event class before a window exists: loaded first by the click while the
     * toolkit thread handles a mouse event, the two threads can deadlock in class initialisation.
     */
    @BeforeAll
    static void loadMouseEvent() throws ClassNotFoundException {
        // Class.forName with one argument initialises the class, not only loads it, so
        // initialisation is finished before any window exists.
        Class.forName(MouseEvent.class.getName());
    }

    @BeforeEach
    void parse() throws Exception {
        chart = ParsedModels.load(new ScxmlParser(), MODEL, false);
    }

    @AfterEach
    void close() throws Exception {
        EventQueue.invokeAndWait(() -> window.dispose());
        // The keys the tests set are removed so that the next test's window sees none of them.
        for (String key : new String[] {"UdpPort", "EnabledGUISelection", "DotPath"}) {
            CodegenConfig.getInstance().getProperties().remove(key);
        }
    }

    @Test
    void simulationFiresAnEventFromTheListAndOneReceivedOverUdp() throws Exception {
        // The port goes into UdpPort before show, so the window listens on it.
        int port = freeUdpPort();
        show(Mode.SIMULATION);
        // The first text area in depth-first order serves as the output.
        JTextArea output = find(window, JTextArea.class, c -> true);

        // Selecting, clicking and reading happen in one event-thread task; doClick runs the
        // listeners at once, so the text already reflects the fired event.
        String fired = onEdt(() -> {
            find(window, JList.class, c -> true).setSelectedValue("evOn", false);
            find(window, AbstractButton.class, b -> b.getText().equals("Fire")).doClick();
            return output.getText();
        });
        // The expected report is the message, the actions run (on, on_in, the region init), the
        // separator and the state of the root.
        assertEquals("msg: evOn\non();\non_in();\nr1_init();\n" + SEP + "root is On\n", fired);
        // The dot text marks an active state with penwidth=5; after evOn, A is the active one.
        assertTrue(window.getDotText().contains("\"structA\" [penwidth=5];"), window.getDotText());

        // The datagram is handled by the window on its own schedule, so the output is polled
        // rather than read once.
        send("evB", port);
        // The output holds only the latest event's report, so the poll checks how it starts.
        String received = waitFor(() -> output.getText(), text -> text.startsWith("msg: evB"));
        assertEquals("msg: evB\na_out();\nab();\nb_in();\n" + SEP + "root is On\n", received);
        assertTrue(window.getDotText().contains("\"structB\" [penwidth=5];"), window.getDotText());
    }

    /** A guarded alternative chosen in the list, or received over UDP, takes its own transition. */
    @Test
    void chosenGuardedEventTakesItsOwnTransition() throws Exception {
        int port = freeUdpPort();
        // Another model replaces the one parse loaded; the window still receives MODEL's path.
        chart = ParsedModels.load(new ScxmlParser(), "sim_guards.xml", false);
        show(Mode.SIMULATION);
        JTextArea output = find(window, JTextArea.class, c -> true);

        String fired = onEdt(() -> {
            // The list entry is the full guarded event text, trailing colon and newline included,
            // and must match exactly.
            find(window, JList.class, c -> true).setSelectedValue("evCmd[p > 5]:\n", false);
            find(window, AbstractButton.class, b -> b.getText().equals("Fire")).doClick();
            return output.getText();
        });
        assertTrue(fired.endsWith("root is High\n"), fired);

        // Reset brings the machine back to its start, so the UDP event is taken from the same
        // state as the click was.
        onEdt(() -> {
            find(window, AbstractButton.class, b -> b.getText().equals("Reset")).doClick();
            return null;
        });
        // The UDP payload is the same string as the list entry.
        send("evCmd[p > 5]:\n", port);
        // Any new report counts; its end shows which transition was taken.
        String received = waitFor(() -> output.getText(), text -> text.startsWith("msg: "));
        assertTrue(received.endsWith("root is High\n"), received);
    }

    /** A UDP port in use is reported, and the report stays when the machine has started. */
    @Test
    void busyUdpPortIsReported() throws Exception {
        // Binding to port 0 takes an ephemeral port and holds it for the whole block, so the
        // window's own bind on it fails.
        try (DatagramSocket busy = new DatagramSocket(0)) {
            set("UdpPort", Integer.toString(busy.getLocalPort()));
            show(Mode.SIMULATION);
            // The error message is read on the event thread.
            String text = onEdt(() -> find(window, JTextArea.class, c -> true).getText());
            assertTrue(text.startsWith("Not listening on UDP port " + busy.getLocalPort() + ": "), text);
        }
    }

    /**
     * The nodes and clusters dot reports are the chart's states and region, each placed where dot
     * drew it, and a click selects the innermost one.
     */
    @Test
    void clickOnTheDrawnStateSelectsIt() throws Exception {
        set("EnabledGUISelection", "yes");
        show(Mode.EDITOR);
        DiagramView image = find(window, DiagramView.class, c -> true);
        List<String> names = new ArrayList<>();
        for (StateWithCoordinates s : image.getStates()) {
            // Only the struct and cluster entries are kept; any other entries the view reports are
            // ignored.
            if (s.name.startsWith("struct") || s.name.startsWith("cluster")) {
                names.add(s.name);
            }
        }
        // A null comparator sorts by natural String order.
        names.sort(null);
        assertEquals(List.of("clusterOn", "clusterR1", "structA", "structB", "structIdle"), names);

        Rect a = rect(image, "structA");
        // The view is painted into an offscreen image on the event thread to inspect pixels.
        BufferedImage picture = onEdt(() -> {
            BufferedImage shot = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            image.paint(shot.getGraphics());
            return shot;
        });
        // The vertical middle of A; its left and right edges are checked for a drawn border there.
        int middle = (a.y1 + a.y2) / 2;
        assertTrue(darkNear(picture, a.x1, middle) && darkNear(picture, a.x2, middle), "border of A not at its rectangle");

        Rect on = rect(image, "clusterOn");
        JTextArea output = find(window, JTextArea.class, c -> true);
        // A click at the centre of A shows A with its outgoing transition.
        assertEquals("A:\nevB / ab();\n", onEdt(() -> click(image, output, (a.x1 + a.x2) / 2, middle)));
        // A point three pixels inside the bottom-left corner of cluster On, where the expected
        // innermost hit is On itself.
        assertEquals("On:\nevOff\n", onEdt(() -> click(image, output, on.x1 + 3, on.y2 - 3)));
    }

    @Test
    void editorSavesTheChartAsSscThatParsesBack() throws Exception {
        show(Mode.EDITOR);
        String saved = "saved_" + MODEL;
        File file = new File(new File(ParsedModels.path(MODEL)).getParentFile(), saved);
        // Removing an earlier copy keeps a file left by a previous run from passing the check.
        file.delete();
        // The search covers the popup of the first menu, which holds the save item.
        AbstractButton save = find(window.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class,
                b -> b.getText().equals("Save as SSC..."));

        // invokeLater is used because the click opens a file chooser that stays open until
        // approved; invokeAndWait would block the test thread that has to approve it.
        EventQueue.invokeLater(save::doClick);
        // Any other showing window is taken as the chooser dialog; null keeps the poll going.
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w != window) {
                    return find(w, JFileChooser.class, c -> true);
                }
            }
            return null;
        }, c -> c != null);
        // Approving on the event thread closes the dialog and lets the save proceed.
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        JTextArea output = find(window, JTextArea.class, c -> true);
        // Parsing waits until the window reports "Saved", so the file is complete.
        waitFor(() -> output.getText(), text -> text.startsWith("Saved"));

        assertEquals(ChartSignature.of(chart), ChartSignature.of(ParsedModels.load(new ScxmlParser(), saved, false)));
    }

    /** Without dot the window still opens, showing the bundled error image. */
    @Test
    void withoutDotTheWindowShowsTheErrorImage() throws Exception {
        set("DotPath", "/nonexistent/dot");
        show(Mode.EDITOR);
        DiagramView image = find(window, DiagramView.class, c -> true);
        // The view takes the error image's size, 160 by 40.
        assertEquals(List.of(160, 40), onEdt(() -> List.of(image.getWidth(), image.getHeight())));
    }

    /** A dot whose path holds a space draws the chart. */
    @Test
    void dotInAFolderWithASpaceDrawsTheChart(@TempDir Path dir) throws Exception {
        // Takes the first executable dot on PATH; orElseThrow fails the test if there is none.
        Path dot = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(p -> Path.of(p, "dot"))
                .filter(Files::isExecutable).findFirst().orElseThrow();
        set("DotPath", Files.createSymbolicLink(Files.createDirectories(dir.resolve("graph viz")).resolve("dot"), dot)
                .toString());
        show(Mode.EDITOR);
        DiagramView image = find(window, DiagramView.class, c -> true);
        // A drawn chart gives a size other than the error image's.
        assertNotEquals(List.of(160, 40), onEdt(() -> List.of(image.getWidth(), image.getHeight())));
    }

    private static void set(String key, String value) {
        CodegenConfig.getInstance().getProperties().setProperty(key, value);
    }

    /** Sets UdpPort to a port no one uses and returns it. */
    private static int freeUdpPort() throws Exception {
        // The socket closes when the method returns, releasing the port for the window to bind.
        try (DatagramSocket free = new DatagramSocket(0)) {
            set("UdpPort", Integer.toString(free.getLocalPort()));
            return free.getLocalPort();
        }
    }

    /** Sends the event string to the port as the target's trace does. */
    private static void send(String event, int port) throws Exception {
        byte[] bytes = event.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sent to loopback, where the window listens.
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), port));
        }
    }

    /** As codegen.Main.runModel does. */
    private void show(Mode mode) throws Exception {
        // invokeAndWait makes sure window is assigned and shown before the test goes on.
        EventQueue.invokeAndWait(() -> {
            window = new LayoutController(mode, null, ParsedModels.path(MODEL),
                    CodegenConfig.getInstance().getConfigPath());
            window.setModel(chart);
            window.setVisible(true);
        });
    }

    private static Rect rect(DiagramView image, String name) {
        for (StateWithCoordinates s : image.getStates()) {
            if (s.name.equals(name)) {
                return s.rect;
            }
        }
        // Fails the test with the missing name.
        throw new AssertionError("no " + name);
    }

    /** True when a pixel within two pixels of (x, y) is drawn in a dark colour. */
    private static boolean darkNear(BufferedImage picture, int x, int y) {
        for (int dx = -2; dx <= 2; dx++) {
            // Masking with 0xff keeps the blue channel; a black border pixel gives 0, below 128,
            // so it counts as dark.
            if ((picture.getRGB(x + dx, y) & 0xff) < 128) {
                return true;
            }
        }
        return false;
    }

    private static String click(DiagramView image, JTextArea output, int x, int y) {
        // A synthetic left-button click with count 1 and no modifiers, sent straight to the view;
        // callers run this on the event thread so the output read afterwards includes its effect.
        image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1,
                false, MouseEvent.BUTTON1));
        return output.getText();
    }

    /**
     * Searches depth-first: a match is returned before its own children are searched, and null
     * means no match anywhere.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Exceptions from the task are carried back and rethrown on the calling thread; errors such as
     * failed assertions are not caught here and reach invokeAndWait.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Polls the value on the event thread for up to ten seconds until it passes the test. */
    private static <T> T waitFor(Callable<T> value, Predicate<T> test) throws Exception {
        // The ten-second deadline.
        long end = System.currentTimeMillis() + 10000;
        T current = onEdt(value);
        // The value is tested before the first sleep, so a value that is already ready returns at
        // once; otherwise it is polled every 50 ms.
        while (!test.test(current) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            current = onEdt(value);
        }
        // On timeout this fails with the last value seen.
        assertTrue(test.test(current), "timed out at " + current);
        return current;
    }
}
