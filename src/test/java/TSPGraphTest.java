/*
 * Tests TSPGraph by starting the JavaFX toolkit once, then running its code on the FX thread
 * through onFx and inspecting the windows it leaves open. One test checks the chooser window built
 * by start. Another calls the private drawGraph on a temporary file and reads back the canvas
 * pixels. A third feeds drawGraph a malformed file and checks that no descriptor for it stays
 * open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.image.PixelReader;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//runs TSPGraph's own code on the JavaFX thread; needs a display (xvfb-run -a)
class TSPGraphTest{

	static Method drawGraph;	//TSPGraph's private drawGraph(File), reached by reflection

	@BeforeAll
	static void startToolkit() throws Exception{
		// keeps the toolkit running after windows close, so later tests can still post work to the
		// FX thread.
		Platform.setImplicitExit(false);
		// startup may only be called once per JVM, which is why it sits in a BeforeAll method.
		Platform.startup(() -> {});
		drawGraph = TSPGraph.class.getDeclaredMethod("drawGraph", File.class);
		drawGraph.setAccessible(true);
	}

	//runs the given code on the JavaFX thread and waits for its result
	static <T> T onFx(Callable<T> code) throws Exception{
		FutureTask<T> task = new FutureTask<T>(code);
		Platform.runLater(task);
		// get blocks until the task has run on the FX thread, and it rethrows the code's exception
		// wrapped in an ExecutionException.
		return task.get();
	}

	@Test
	void startShowsGraphChooserWithBothButtons() throws Exception{
		Stage stage = onFx(() -> { Stage s = new Stage(); new TSPGraph().start(s); return s; });
		assertEquals("Graph Chooser", stage.getTitle());
		assertTrue(stage.isShowing());
		// each child of the grid is cast to Button, so any other kind of child fails the test with
		// a ClassCastException.
		Pane grid = (Pane) ((Pane) stage.getScene().getRoot()).getChildren().get(0);
		List<String> labels = grid.getChildren().stream().map(n -> ((Button) n).getText()).collect(Collectors.toList());
		assertEquals(List.of("Open a Graph...", "Open Graphs..."), labels);
	}

	@Test
	void drawGraphJoinsNodesInPathOrderAndClosesTheLoop(@TempDir Path dir) throws Exception{
		//a square whose path differs from file order: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
		File file = dir.resolve("square.txt").toFile();
		// the second line gives the visit order 0 1 3 2, and each later line gives one node's x
		// and y.
		Files.writeString(file.toPath(), "ignored\n0 1 3 2\n50 50\n400 50\n50 400\n400 400\n");
		PixelReader pixels = onFx(() -> {
			drawGraph.invoke(new TSPGraph(), file);
			// get throws if no window titled "TSP Graph" is open.
			Stage graph = (Stage) Window.getWindows().stream()
					.filter(w -> "TSP Graph".equals(((Stage) w).getTitle())).findFirst().get();
			Canvas canvas = (Canvas) ((Group) graph.getScene().getRoot()).getChildren().get(0);
			assertEquals(500, canvas.getWidth());
			assertEquals(500, canvas.getHeight());
			return canvas.snapshot(null, null).getPixelReader();
		});
		for(int[] node : new int[][]{{50, 50}, {400, 50}, {50, 400}, {400, 400}}){
			// the marker is sampled 5 right and 6 down from the node's coordinate, for example at
			// 55,56 for the node at 50,50.
			assertEquals(Color.RED, pixels.getColor(node[0] + 5, node[1] + 6), "node at " + node[0] + "," + node[1]);
		}
		// each probe lies near the middle of an edge and 4 pixels off it, for example 229,54 for
		// the edge from 50,50 to 400,50.
		assertTrue(dark(pixels, 229, 54), "line 0-1 along the path");
		assertTrue(dark(pixels, 404, 229), "line 1-3 along the path");
		assertTrue(dark(pixels, 229, 404), "line 3-2 along the path");
		assertTrue(dark(pixels, 54, 229), "closing line 2-0");
		// 229,229 lies near where both diagonals cross, so drawing in file order 0-1-2-3 would
		// darken it.
		assertFalse(dark(pixels, 229, 229), "no line across, between 0-3 or 1-2");
	}

	@Test
	void drawGraphClosesAMalformedFile(@TempDir Path dir) throws Exception{
		File file = dir.resolve("bad.txt").toFile();
		Files.writeString(file.toPath(), "ignored\n0 1\n50 50\nfifty 400\n");
		// reflection wraps drawGraph's own exception in InvocationTargetException.
		onFx(() -> assertThrows(InvocationTargetException.class, () -> drawGraph.invoke(new TSPGraph(), file)));
		String name = file.getCanonicalPath();
		// on Linux each entry here links to a file this process holds open, and its canonical path
		// resolves to that file.
		try(DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))){
			for(Path fd : fds){
				assertFalse(name.equals(fd.toFile().getCanonicalPath()), "file left open");
			}
		}
	}

	//a line on a whole coordinate is drawn across the pixel rows on both sides of it
	static boolean dark(PixelReader pixels, int x, int y){
		// a probe counts as drawn if either it or the pixel diagonally above-left has brightness
		// below 0.9.
		return pixels.getColor(x, y).getBrightness() < 0.9 || pixels.getColor(x - 1, y - 1).getBrightness() < 0.9;
	}
}
