package ws.client;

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
 * The weather-station window on two device stand-ins (ws1URL, ws2URL) serving the WS workbook. One
 * window serves the first tests; the Reconnect and END tests open their own, so they run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WSGUITest {

	private static String icd;
	private static DeviceServer ws1, ws2;
	private static WSGUI window;

	@BeforeClass
	public static void startWindow() throws Exception {
		Utils.getProperties();
		icd = "./conf/" + Utils.wsICDFileName;
		ws1 = DeviceServer.start(icd, Utils.ws1URL);
		ws2 = DeviceServer.start(icd, Utils.ws2URL);
		// loads the OPC UA client's classes, so the window's first connect does not pay for them
		UaClient warm = new UaClient(Utils.ws1URL);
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
		if (ws1 != null)
			ws1.stop();
		if (ws2 != null)
			ws2.stop();
	}

	// ---------------------------------------------------------------- helpers

	/** The window as the launcher's WSGui tile opens it. */
	private static WSGUI open() throws Exception {
		WSGUI[] w = new WSGUI[1];
		SwingUtilities.invokeAndWait(() -> {
			w[0] = new WSGUI("WS");
			w[0].setVisible(true);
		});
		return w[0];
	}

	private static String text(WSGUI w, String field) {
		try {
			Field f = WSGUI.class.getDeclaredField(field);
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

	/** Presses the mouse on the tree leaf of the GET node with this id. */
	private static void pressGetLeaf(WSGUI w, String id) throws Exception {
		String acs = w.ws1_OpcuaClient.wsICD.get_ACSName_List
				.get(w.ws1_OpcuaClient.wsICD.get_NodeName_List.indexOf("ns=2;s=" + id));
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

	private static String info() {
		return AIV_GUI.infoText.getText();
	}

	/** The last n values of the history plot. */
	private static String lastPlotted(int n) {
		List<Double> plotted = new ArrayList<>();
		for (int i = 0; i < WSGUI.historyPlot.timeSeries.getItemCount(); i++)
			plotted.add(WSGUI.historyPlot.timeSeries.getValue(i).doubleValue());
		return plotted.subList(Math.max(0, plotted.size() - n), plotted.size()).toString();
	}

	/** The hours between start and end of the last history read the info pane reports. */
	private static double lastHistoryHours() {
		Matcher m = Pattern.compile("between (\\S+) and (\\S+) found:").matcher(info());
		Duration d = null;
		while (m.find())
			d = Duration.between(Instant.parse(m.group(1)), Instant.parse(m.group(2)));
		return d.toMillis() / 3600000.0;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void a_livePanelShowsTheStationsValuesAndHeartbeat() throws Exception {
		String[][] fields = { { "textField_0", "ws_exttmp" }, { "textField_1", "ws_extumdy" }, { "textField_2", "ws_instmp" },
				{ "textField_3", "ws_insumdy" }, { "textField_4", "ws_windspd" }, { "textField_5", "ws_winddir" },
				{ "textField_6", "ws_baromtr" }, { "textField_7", "ws_solarrad" }, { "textField_8", "ws_uv" },
				{ "textField_9", "ws_cbattvolt" }, { "textField_10", "ws_tbattsts" }, { "textField_11", "ws_dewpoint" },
				{ "textField_12", "ws_windgust10m" }, { "textField_13", "ws_win10avg" }, { "extraWindField", "ws_windspd" },
				{ "extraGustField", "ws_windgust10m" } };
		// the workbook's first values have one decimal, so the panel shows them whole
		assertTrue(Wait.until(() -> {
			for (String[] f : fields)
				if (!text(window, f[0]).equals(String.valueOf(ws1.getValue(f[1]))))
					return false;
			return true;
		}, 10000));
		// the device stamps each reading with the current time
		assertTrue(Wait.until(() -> Math.abs(Instant.parse(text(window, "textFieldTime").substring("Updated at:  ".length()))
				.toEpochMilli() - System.currentTimeMillis()) < 5000, 5000));
		assertTrue(Wait.until(() -> window.errorNoLabel.getText().equals("ErrNo= 0"), 5000));

		// the heartbeat counts up on the device: the LED blinks gray and green
		Set<Color> seen = new HashSet<>();
		assertTrue(Wait.until(() -> {
			seen.add(WSGUI.ledLabel.getForeground());
			return seen.contains(Color.gray) && seen.contains(Color.green);
		}, 10000));

		// a new reading reaches the panel, cut to one decimal
		ws1.setValue("ws_exttmp", 17.25);
		ws1.setValue("ws_error_number", 3);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("17.2"), 5000));
		assertTrue(Wait.until(() -> window.errorNoLabel.getText().equals("ErrNo= 3"), 5000));
		ws1.setValue("ws_error_number", 0);
	}

	@Test
	public void b_deviceComboSwitchesStation() throws Exception {
		ws1.setValue("ws_exttmp", 11.5);
		ws2.setValue("ws_exttmp", 30.5);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("11.5"), 5000));

		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(1));
		assertSame(window.ws2_OpcuaClient, WSGUI.ws_WorkClient);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("30.5"), 5000));

		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(0));
		assertSame(window.ws1_OpcuaClient, WSGUI.ws_WorkClient);
		assertTrue(Wait.until(() -> text(window, "textField_0").equals("11.5"), 5000));
	}

	@Test
	public void c_getLeafShowsItsValue() throws Exception {
		ws1.setValue("ws_winddir", 270);
		SwingUtilities.invokeAndWait(() -> window.historyCheckBox.setSelected(false));
		pressGetLeaf(window, "ws_winddir");
		assertTrue(info().contains("ns=2;s=ws_winddir Value= 270"));
		int ix = window.ws1_OpcuaClient.wsICD.get_NodeName_List.indexOf("ns=2;s=ws_winddir");
		assertTrue(info().contains("Description: " + window.ws1_OpcuaClient.wsICD.get_Description_List.get(ix)));
	}

	@Test
	public void d_historyPlotShowsWrittenValuesOfTheChosenHours() throws Exception {
		for (double v : new double[] { 1.5, 2.5, 3.5 })
			ws1.setValue("ws_dewpoint", v);
		SwingUtilities.invokeAndWait(() -> {
			window.historyComboBox.setSelectedIndex(2);
			window.historyCheckBox.setSelected(true);
		});
		pressGetLeaf(window, "ws_dewpoint");

		assertTrue(WSGUI.historyPlot.isVisible());
		int ix = window.ws1_OpcuaClient.wsICD.get_NodeName_List.indexOf("ns=2;s=ws_dewpoint");
		assertEquals(window.ws1_OpcuaClient.wsICD.get_ACSName_List.get(ix), WSGUI.historyPlot.chart.getTitle().getText());
		assertEquals(window.ws1_OpcuaClient.wsICD.get_Unit_List.get(ix), WSGUI.historyPlot.chart.getXYPlot().getRangeAxis().getLabel());
		assertEquals("[1.5, 2.5, 3.5]", lastPlotted(3));
		assertEquals(2.0, lastHistoryHours(), 0.001);

		// the other station's history, over the hours still shown in the combo
		for (double v : new double[] { 7.5, 8.5, 9.5 })
			ws2.setValue("ws_dewpoint", v);
		SwingUtilities.invokeAndWait(() -> window.deviceComboBox.setSelectedIndex(1));
		pressGetLeaf(window, "ws_dewpoint");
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
		SwingUtilities.invokeAndWait(() -> WSGUI.hideNewMenuItem.doClick());
		assertFalse(window.isVisible());
	}

	@Test
	public void y_reconnectAfterStationWasDownAtStart() throws Exception {
		ws1.stop();
		ws1 = null;
		WSGUI late = open();
		assertFalse(late.ws1_OpcuaClient.isConnected());
		assertTrue(Wait.until(() -> text(late, "textField_0").equals("--"), 5000));

		ws1 = DeviceServer.start(icd, Utils.ws1URL);
		SwingUtilities.invokeAndWait(() -> late.historyComboBox.setSelectedIndex(3));
		click(find(late.getContentPane(), "Reconnect"));
		assertTrue(late.ws1_OpcuaClient.isConnected());
		assertSame(late.ws1_OpcuaClient, WSGUI.ws_WorkClient);
		assertTrue(Wait.until(() -> text(late, "textField_0").equals(String.valueOf(ws1.getValue("ws_exttmp"))), 5000));

		// the new connection plots the hours still shown in the combo
		SwingUtilities.invokeAndWait(() -> late.historyCheckBox.setSelected(true));
		pressGetLeaf(late, "ws_exttmp");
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
			WSGUI.main(new String[0]);
			WSGUI[] main = new WSGUI[1];
			assertTrue(Wait.until(() -> {
				for (Frame f : Frame.getFrames())
					if (f instanceof WSGUI && f.isVisible() && ((WSGUI) f).exitButton.isVisible())
						main[0] = (WSGUI) f;
				return main[0] != null;
			}, 15000));
			assertFalse(WSGUI.hideNewMenuItem.isEnabled());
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
