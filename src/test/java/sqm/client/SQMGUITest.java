package sqm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.prosysopc.ua.client.UaClient;

import gui.AIV_GUI;
import myproc.Utils;
import standin.DeviceServer;
import testutil.Wait;

/**
 * The sky-quality-meter window on three device stand-ins (sqm1URL..sqm3URL) serving the SQM workbook.
 * One window serves the first tests; the Reconnect and END tests open their own, so they run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SQMGUITest {

	private static String icd;
	private static DeviceServer sqm1, sqm2, sqm3;
	private static SQMGUI window;

	@BeforeClass
	public static void startWindow() throws Exception {
		Utils.getProperties();
		icd = "./conf/" + Utils.sqmICDFileName;
		sqm1 = DeviceServer.start(icd, Utils.sqm1URL);
		sqm2 = DeviceServer.start(icd, Utils.sqm2URL);
		sqm3 = DeviceServer.start(icd, Utils.sqm3URL);
		// loads the OPC UA client's classes, so the window's first connect does not pay for them
		UaClient warm = new UaClient(Utils.sqm1URL);
		warm.connect();
		warm.disconnect();
		window = open();
	}

	@AfterClass
	public static void stopAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
		for (DeviceServer d : new DeviceServer[] { sqm1, sqm2, sqm3 })
			if (d != null)
				d.stop();
	}

	// ---------------------------------------------------------------- helpers

	/** The window as the launcher's SQMGui tile opens it. */
	private static SQMGUI open() throws Exception {
		SQMGUI[] w = new SQMGUI[1];
		SwingUtilities.invokeAndWait(() -> {
			w[0] = new SQMGUI("SQM");
			w[0].setVisible(true);
		});
		return w[0];
	}

	private static String text(SQMGUI w, String field) {
		try {
			Field f = SQMGUI.class.getDeclaredField(field);
			f.setAccessible(true);
			return ((JTextField) f.get(w)).getText();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static AbstractButton find(Container root, String text) {
		Component[] children = (root instanceof JMenu) ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton found = find((Container) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** A mouse click as the buttons' own mouse listeners take it. */
	private static void click(Component c) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	private static int getRow(SQMGUI w, String id) {
		return w.sqm1_OpcuaClient.sqmICD.get_NodeName_List.indexOf("ns=2;s=" + id);
	}

	/** Presses the mouse on the tree leaf of the GET node with this id. */
	private static void pressGetLeaf(SQMGUI w, String id) throws Exception {
		String acs = w.sqm1_OpcuaClient.sqmICD.get_ACSName_List.get(getRow(w, id));
		JTree tree = w.tree;
		SwingUtilities.invokeAndWait(() -> {
			TreeModel m = tree.getModel();
			Object root = m.getRoot(), list = m.getChild(root, 0);
			assertEquals("GetList", list.toString());
			for (int i = 0; i < m.getChildCount(list); i++)
				if (m.getChild(list, i).toString().equals(acs)) {
					TreePath path = new TreePath(new Object[] { root, list, m.getChild(list, i) });
					tree.expandPath(path.getParentPath());
					Rectangle r = tree.getPathBounds(path);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
							r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
					return;
				}
			fail("no leaf " + acs);
		});
	}

	/** The last n values of the history plot. */
	private static String lastPlotted(int n) {
		List<Double> plotted = new ArrayList<>();
		for (int i = 0; i < SQMGUI.historyPlot.timeSeries.getItemCount(); i++)
			plotted.add(SQMGUI.historyPlot.timeSeries.getValue(i).doubleValue());
		return plotted.subList(Math.max(0, plotted.size() - n), plotted.size()).toString();
	}

	/** The hours between start and end of the last history read the info pane reports. */
	private static double lastHistoryHours() {
		Matcher m = Pattern.compile("between (\\S+) and (\\S+) found:").matcher(AIV_GUI.infoText.getText());
		Duration d = null;
		while (m.find())
			d = Duration.between(Instant.parse(m.group(1)), Instant.parse(m.group(2)));
		return d.toMillis() / 3600000.0;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void a_livePanelShowsTheMetersValuesAndHeartbeat() throws Exception {
		String[][] fields = { { "textField_0", "sqm_val" }, { "textField_1", "sqm_raw_val" }, { "textField_2", "sqm_freq" },
				{ "textField_3", "sqm_period_counts" }, { "textField_4", "sqm_period_sec" }, { "textField_5", "sqm_temp" },
				{ "extraWindField", "sqm_val" }, { "extraGustField", "sqm_temp" } };
		assertTrue(Wait.until(() -> {
			for (String[] f : fields)
				if (!text(window, f[0]).equals(String.valueOf(sqm1.getValue(f[1]))))
					return false;
			return true;
		}, 10000));
		// the device stamps each reading with the current time
		assertTrue(Wait.until(() -> Math.abs(Instant.parse(text(window, "textFieldTime").substring("Last: ".length()))
				.toEpochMilli() - System.currentTimeMillis()) < 5000, 5000));
		assertTrue(Wait.until(() -> window.errorNoLabel.getText().equals("ErrNo= 0"), 5000));

		// the heartbeat counts up on the device: the LED blinks gray and green
		Set<Color> seen = new HashSet<>();
		assertTrue(Wait.until(() -> {
			seen.add(SQMGUI.ledLabel.getForeground());
			return seen.contains(Color.gray) && seen.contains(Color.green);
		}, 10000));

		// a new reading reaches the panel
		sqm1.setValue("sqm_val", 19.75);
		sqm1.setValue("sqm_error_number", 2);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("19.75") && text(window, "extraWindField").equals("19.75"), 5000));
		assertTrue(Wait.until(() -> window.errorNoLabel.getText().equals("ErrNo= 2"), 5000));
		sqm1.setValue("sqm_error_number", 0);
	}

	@Test
	public void b_deviceComboSwitchesMeter() throws Exception {
		sqm1.setValue("sqm_val", 17.5);
		sqm2.setValue("sqm_val", 18.5);
		sqm3.setValue("sqm_val", 19.5);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("17.5"), 5000));

		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(1));
		assertSame(window.sqm2_OpcuaClient, SQMGUI.sqm_WorkClient);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("18.5"), 5000));

		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(2));
		assertSame(window.sqm3_OpcuaClient, SQMGUI.sqm_WorkClient);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("19.5"), 5000));

		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(0));
		assertSame(window.sqm1_OpcuaClient, SQMGUI.sqm_WorkClient);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("17.5"), 5000));
	}

	@Test
	public void c_getLeafShowsItsValue() throws Exception {
		sqm1.setValue("sqm_period_counts", 4321);
		SwingUtilities.invokeAndWait(() -> window.historyCheckBox.setSelected(false));
		pressGetLeaf(window, "sqm_period_counts");
		String info = AIV_GUI.infoText.getText();
		assertTrue(info.contains("ns=2;s=sqm_period_counts Value= 4321"));
		assertTrue(info.contains("Description: "
				+ window.sqm1_OpcuaClient.sqmICD.get_Description_List.get(getRow(window, "sqm_period_counts"))));
	}

	@Test
	public void d_historyPlotShowsWrittenValuesOfTheChosenHours() throws Exception {
		for (double v : new double[] { 1.5, 2.5, 3.5 })
			sqm1.setValue("sqm_temp", v);
		SwingUtilities.invokeAndWait(() -> {
			window.historyComboBox.setSelectedIndex(2);
			window.historyCheckBox.setSelected(true);
		});
		pressGetLeaf(window, "sqm_temp");

		assertTrue(SQMGUI.historyPlot.isVisible());
		int ix = getRow(window, "sqm_temp");
		assertEquals(window.sqm1_OpcuaClient.sqmICD.get_ACSName_List.get(ix), SQMGUI.historyPlot.chart.getTitle().getText());
		assertEquals(window.sqm1_OpcuaClient.sqmICD.get_Unit_List.get(ix), SQMGUI.historyPlot.chart.getXYPlot().getRangeAxis().getLabel());
		assertEquals("[1.5, 2.5, 3.5]", lastPlotted(3));
		assertEquals(2.0, lastHistoryHours(), 0.001);

		// the other meter's history, over the hours still shown in the combo
		for (double v : new double[] { 7.5, 8.5, 9.5 })
			sqm2.setValue("sqm_temp", v);
		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(1));
		pressGetLeaf(window, "sqm_temp");
		assertEquals("[7.5, 8.5, 9.5]", lastPlotted(3));
		assertEquals(2.0, lastHistoryHours(), 0.001);
		SwingUtilities.invokeAndWait(() -> {
			window.deviceComboBox.setSelectedIndex(0);
			window.historyCheckBox.setSelected(false);
		});
	}

	@Test
	public void e_consolleShowsAndHideHides() throws Exception {
		SwingUtilities.invokeAndWait(() -> AIV_GUI.consolle.setVisible(false));
		AbstractButton consolle = find(window.getJMenuBar(), "Consolle");
		SwingUtilities.invokeAndWait(() -> consolle.doClick());
		assertTrue(AIV_GUI.consolle.isVisible());

		assertTrue(window.isVisible());
		SwingUtilities.invokeAndWait(() -> SQMGUI.hideNewMenuItem.doClick());
		assertFalse(window.isVisible());
	}

	@Test
	public void y_reconnectAfterMeterWasDownAtStart() throws Exception {
		sqm1.stop();
		sqm1 = null;
		SQMGUI late = open();
		assertFalse(late.sqm1_OpcuaClient.isConnected());
		// nothing has arrived: the fields are empty
		assertTrue(Wait.until(() -> text(late, "textField_0").isEmpty(), 5000));

		sqm1 = DeviceServer.start(icd, Utils.sqm1URL);
		SwingUtilities.invokeAndWait(() -> late.historyComboBox.setSelectedIndex(3));
		click(find(late.getContentPane(), "Reconnect"));
		assertTrue(late.sqm1_OpcuaClient.isConnected());
		assertSame(late.sqm1_OpcuaClient, SQMGUI.sqm_WorkClient);
		assertTrue(Wait.until(() -> text(late, "textField_0").equals(String.valueOf(sqm1.getValue("sqm_val"))), 5000));

		// the new connection plots the hours still shown in the combo
		SwingUtilities.invokeAndWait(() -> late.historyCheckBox.setSelected(true));
		pressGetLeaf(late, "sqm_val");
		assertEquals(3.0, lastHistoryHours(), 0.001);
	}

	@Test
	public void z_endFromMainExits() throws Exception {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			SQMGUI.main(new String[0]);
			SQMGUI[] main = new SQMGUI[1];
			assertTrue(Wait.until(() -> {
				for (Frame f : Frame.getFrames())
					if (f instanceof SQMGUI && f.isVisible() && ((SQMGUI) f).exitButton.isVisible())
						main[0] = (SQMGUI) f;
				return main[0] != null;
			}, 15000));
			assertFalse(SQMGUI.hideNewMenuItem.isEnabled());
			try {
				click(main[0].exitButton);
				fail("END did not exit");
			} catch (InvocationTargetException e) {
				assertEquals("exit 0", e.getCause().getMessage());
			}
		} finally {
			System.setSecurityManager(null);
		}
	}
}
