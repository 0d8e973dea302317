/*
 * Opens two windows through their static main methods and polls the frame list until a showing
 * frame has the expected title, then checks that the no-argument grid constructors leave their
 * frames hidden and that an ImageGrid puts the given headers and rows into its table. Every frame
 * is disposed after each test, so a title found in one test cannot come from an earlier one.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testutil.Wait;

/** The windows' own mains: each opens its window. */
public class WindowMainsTest {

	/**
	 * True only if some frame is both showing and has exactly this title; a hidden or disposed
	 * frame with the same title does not count.
	 */
	private static boolean showing(String title) {
		return Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && title.equals(f.getTitle()));
	}

	@After
	public void disposeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void historyPlotMainOpensThePlot() {
		HistoryPlot.main(new String[0]);
		assertTrue(Wait.until(() -> showing("ASTRI miniArray - History Plot"), 5000));
	}

	@Test
	public void opcuaNodesGridMainOpensTheSampleGrid() {
		OpcuaNodesGrid.main(new String[0]);
		assertTrue(Wait.until(() -> showing("OpcuaNodesGrid ..."), 5000));
	}

	/** The grids' no-argument builds give hidden windows; an ImageGrid shows the column names and data it is given. */
	@Test
	public void gridsBuildHiddenOrWithTheirData() {
		assertFalse(new OpcuaNodesGrid().frame.isVisible());
		assertFalse(new ImageGrid().frame.isVisible());
		ImageGrid grid = new ImageGrid(new String[] { "A", "B", "C" }, new Object[][] { { "PMC1", "PMC2", "PMC3" } });
		assertEquals("B", grid.nodeTable.getColumnName(1));
		assertEquals("PMC3", grid.nodeTable.getValueAt(0, 2));
	}
}
