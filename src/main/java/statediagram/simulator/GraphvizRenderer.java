/*
 * Renders Graphviz dot text to PNG by running the dot executable at the path given to the
 * constructor, in the JVM temp directory. The dot text is first written to a temp file. One dot
 * run then writes a PNG and a JSON layout side by side. renderImage returns the PNG as an image
 * and renderToFile returns its path. When GUI selection is enabled, the JSON is parsed into
 * GraphvizJsonParser and handed the caller's list of StateWithCoordinates. The resolution comes
 * from a fixed dpi table picked by an index; increaseDpi and decreaseDpi also copy that index into
 * CodegenConfig. A separate StringBuilder collects dot text through the append methods.
 */
package statediagram.simulator;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.imageio.ImageIO;

import codegen.CodegenConfig;
import statediagram.simulator.json.GraphvizJsonParser;
import statediagram.simulator.json.StateWithCoordinates;

public class GraphvizRenderer implements Serializable {

	private static final long serialVersionUID = 1L;
	/* Choose the dpi from 46 up to 249 */
	private int[] dpiValues = new int[]{46, 51, 57, 63, 70, 78, 86, 96,
			106, 116, 128, 141, 155, 170, 187, 206, 226, 249};
	/* Start at 96 dpi */
	private int dpiIndex = 7;
	/**
	 * Lowest allowed dpi index; decreaseDpi stops here, at 46 dpi.
	 */
	int minDpiIndex = 0;
	/**
	 * Exclusive upper bound: with 18 table entries the highest usable index is 17, which is 249
	 * dpi.
	 */
	int maxDpiIndex = dpiValues.length;

	/**
	 * Caller must pass 0 to 17, because runDot indexes dpiValues with this value. Unlike
	 * increaseDpi and decreaseDpi, this does not write the index back to CodegenConfig.
	 */
	public final void setDpiIndex(int index) {
		dpiIndex = index;
	}

	public final void increaseDpi() {
		// At index 17 nothing changes; from the default 7 (96 dpi) one step gives 8 (106 dpi).
		if (dpiIndex >= maxDpiIndex - 1)
			return;
		dpiIndex++;
		// The configuration receives the index, not the dpi value.
		CodegenConfig.getInstance().setDpiIndex(dpiIndex);
	}

	public final void decreaseDpi() {
		// At index 0 nothing changes; from 7 one step gives 6 (86 dpi).
		if (dpiIndex == minDpiIndex)
			return;
		dpiIndex--;
		CodegenConfig.getInstance().setDpiIndex(dpiIndex);
	}

	private String tempDir;
	private String dotPath = "";

	private StringBuilder source = new StringBuilder();

	/**
	 * path is the dot executable that runDot passes as the first command element.
	 */
	public GraphvizRenderer(String path) {
		this.dotPath = path;

		/* Store the temporary files in the java tmp dir. */
		this.tempDir = System.getProperty("java.io.tmpdir");
		if (CodegenConfig.getInstance().isDeveloperFlag()) {
			System.out.println("dot path = " + path);
			System.out.println("temp dir = " + tempDir);
		}

	}

	public String getSource() {
		return source.toString();
	}

	/**
	 * The buffer holds text until clear() replaces it; the render methods take their dot text as
	 * an argument instead.
	 */
	public void append(String str) {
		source.append(str);
	}

	public void appendLine(String str) {
		source.append(str + "\n");
	}

	public void appendNewline() {
		source.append('\n');
	}

	/**
	 * Returns the bundled error image if the dot source could not be written or dot gave no
	 * readable picture. The temporary .dot.tmp file is kept when the developer flag is set.
	 */
	public BufferedImage renderImage(String sourceInputString,
			List<StateWithCoordinates> list) throws IOException {
		BufferedImage img = null;
		// A null result means the dot text could not be written, so no dot run happens and the
		// error image is returned.
		File source = writeSourceFile(sourceInputString);
		if (source != null) {
			img = renderToImage(source, list);
			// With the developer flag the .dot.tmp file is left in place for inspection. The PNG
			// and JSON files are not deleted here.
			if (!CodegenConfig.getInstance().isDeveloperFlag()) {
				if (!source.delete())
					System.err.println("Warning: " + source.getAbsolutePath()
							+ " could not be deleted!");
			}
		}
		if (img == null) {
			img = ImageIO.read(getClass().getResourceAsStream("/statediagram/simulator"
					+ "/images/doterror.gif"));
		}
		return img;
	}

	/**
	 * Returns the absolute PNG path, or "" when the dot text could not be written. The source file
	 * is deleted whatever the developer flag.
	 */
	public String renderToFile(String sourceInputString,
			List<StateWithCoordinates> list) throws IOException {

		String fileName = "";
		File source = writeSourceFile(sourceInputString);
		if (source != null) {
			fileName = renderToPath(source, list);
			if (!source.delete())
				System.err.println(
						"Warning: " + source.getAbsolutePath() + " could not be deleted!");
		}
		return fileName;
	}

	public void clear() {
		source = new StringBuilder();
	}

	private String renderToPath(File source,
			List<StateWithCoordinates> list) throws IOException {
		// Unlike writeSourceFile, a failure to create this file throws IOException to the caller.
		File target = File.createTempFile("graph_", ".png", new File(this.tempDir));
		runDot(source, target, list);
		return target.getAbsolutePath();
	}

	private BufferedImage renderToImage(File source,
			List<StateWithCoordinates> list) throws IOException {
		File target = File.createTempFile("graph_", ".png", new File(this.tempDir));
		runDot(source, target, list);
		BufferedImage img = null;
		try {
			// ImageIO.read returns null rather than throwing for an empty or unreadable file.
			// Either way renderImage falls back to the bundled error image.
			img = ImageIO.read(target);
		} catch (Exception e) {
			System.err.println("Error: the execution of the dot exe has thrown an exception.");
		}

		return img;
	}

	private void runDot(File source, File target, List<StateWithCoordinates> list) {
		Runtime runtime = Runtime.getRuntime();
		Process p = null;

		// One run writes two outputs. For a target graph_5.png at dpi index 7 it runs "dot
		// -Gdpi=96 -Tpng -o graph_5.png -Tjson -o graph_5.png.json source".
		String[] cmd = { dotPath, "-Gdpi=" + dpiValues[dpiIndex], "-Tpng", "-o",
				target.getAbsolutePath(), "-Tjson", "-o", target.getAbsolutePath()
				+ ".json", source.getAbsolutePath() };

		if (CodegenConfig.getInstance().isDeveloperFlag()) {
			System.out.println(String.join(" ", cmd));
		}
		try {
			// An argument array runs dot directly, with no shell to split or expand the paths.
			p = runtime.exec(cmd);
		} catch (IOException e) {
			System.err.println("Error: It was not possible to create a thread"
					+ " calling dot");
			return;
		}

		/*
		 * If dot runs longer than 50 seconds, the process is destroyed.
		 */
		long limitTime = System.currentTimeMillis() + 50000;
		try {
			// Polls every 10 ms. Past 50 seconds the process is destroyed on each pass until
			// exitValue succeeds.
			while (isRunning(p)) {
				Thread.sleep(10);
				if (System.currentTimeMillis() > limitTime) {
					p.destroy();
				}
			}
		} catch (InterruptedException ex) {
			// Restores the interrupt flag so callers up the stack still see the interrupt.
			Thread.currentThread()
					.interrupt();
			System.err.println(
					"Error: the execution of the dot exe took too " +
							"long and was interrupted.");
			return;
		}

		// The JSON is read only when GUI selection is on and a list was passed.
		if (CodegenConfig.getInstance().isEnabledGUISelection() && list != null) {
			try {
				Gson gson = new Gson();
				try (JsonReader reader = new JsonReader(new FileReader(target.getAbsolutePath()
						+ ".json"))) {
					GraphvizJsonParser results = gson.fromJson(reader, GraphvizJsonParser.class);
					results.postProcessGraphviz(list);
				}
			} catch (Exception e) {
				// Read or parse failures are reported only under the events-bit-coded flag;
				// otherwise they pass silently.
				if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
					System.err.println("Error - can't read json file " + target
							.getAbsolutePath() + ".json");
					System.err.println(e.getMessage());
				}
			}
		}

		return;
	}

	/**
	 * Checks whether the given process is still running.
	 *
	 * @param p the process
	 * @return true while the process has not exited
	 */
	public static boolean isRunning(Process p) {
		// exitValue throws IllegalThreadStateException while the process runs, which this turns
		// into true.
		boolean result;
		try {
			p.exitValue();
			result = false;
		} catch (IllegalThreadStateException e) {
			result = true;
		}
		return result;
	}

	private File writeSourceFile(String dotText) throws IOException {
		// An IOException from creating the file reaches the caller; only a write failure inside
		// the try returns null.
		File f = File.createTempFile("graph_", ".dot.tmp", new File(this.tempDir));
		try (FileWriter fstream = new FileWriter(f)) {
			fstream.write(dotText);
			if (CodegenConfig.getInstance().isDeveloperFlag()) {
				System.out.println("File name: " + f);
				System.out.println(dotText);
			}
		} catch (Exception e) {
			System.err.println("Error: I/O error while writing the dot source to"
					+ " temp file!");
			return null;
		}
		return f;
	}

	/**
	 * Together with getGraphFooter this wraps a dot body as "digraph G { ... }".
	 */
	public String getGraphHeader() {
		return "digraph G {";
	}

	public String getGraphFooter() {
		return "}";
	}
}
