package testutil;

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
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.OrderWith;
import org.junit.runner.manipulation.Alphanumeric;

import com.prosysopc.ua.client.UaClient;

import gui.AIV_GUI;
import gui.HistoryPlot;
import myproc.Utils;
import standin.DeviceServer;

/**
 * The tests the weather-station, all-sky (ASC) and sky-quality-meter windows share, on device stand-ins
 * serving the window's workbook. The windows have no common type but name their members alike (tree,
 * deviceComboBox, historyPlot, ...), so these are read by name; a subclass gives what differs and calls
 * start() in its @BeforeClass. One window serves the first tests; the Reconnect (y_) and END (z_) tests
 * open their own, so they run last: the tests run by name, those of the subclasses too (@OrderWith: @FixMethodOrder
 * sorts only each class's own).
 */
@OrderWith(Alphanumeric.class)
public abstract class DeviceGUITest<W extends JFrame> {

	private static String icdPath;
	private static DeviceServer[] devices;
	private static JFrame shared;

	private final Class<W> type;
	private final String getNode, plotNode;
	private final int getValue;

	/** getNode holds getValue for the tree's GET leaf test, plotNode is the node whose history is plotted. */
	protected DeviceGUITest(Class<W> type, String getNode, int getValue, String plotNode) {
		this.type = type;
		this.getNode = getNode;
		this.getValue = getValue;
		this.plotNode = plotNode;
	}

	// ---------------------------------------------------------------- what differs

	/** The workbook's file name in conf/, known after Utils.getProperties(). */
	protected abstract String icdFileName();

	/** The devices' URLs in the order of the window's device combo. */
	protected abstract String[] urls();

	/** A new window, as the launcher's tile or the window's own main builds it. */
	protected abstract W newWindow();

	/** The OPC UA client of the window's i-th device, from 0. */
	protected abstract Object client(W w, int i);

	/** The window class's work client. */
	protected abstract Object workClient();

	/** The ICD the window's first client read. */
	protected abstract Object icd(W w);

	/** Text field -> GET node rows of the live panel; the tests watch the first row. */
	protected abstract String[][] fields();

	// ---------------------------------------------------------------- start and stop

	/** Starts the stand-ins and opens the window the first tests share: the subclass's @BeforeClass calls it. */
	protected void start() throws Exception {
		Utils.getProperties();
		icdPath = "./conf/" + icdFileName();
		String[] urls = urls();
		devices = new DeviceServer[urls.length];
		for (int i = 0; i < urls.length; i++)
			devices[i] = DeviceServer.start(icdPath, urls[i]);
		// loads the OPC UA client's classes, so the window's first connect does not pay for them
		UaClient warm = new UaClient(urls[0]);
		warm.connect();
		warm.disconnect();
		shared = open();
	}

	@AfterClass
	public static void stopAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
		if (devices != null)
			for (DeviceServer d : devices)
				if (d != null)
					d.stop();
	}

	// ---------------------------------------------------------------- helpers

	private W window() {
		return type.cast(shared);
	}

	private W open() throws Exception {
		JFrame[] w = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			w[0] = newWindow();
			w[0].setVisible(true);
		});
		return type.cast(w[0]);
	}

	/** The window's member of this name; w null: a static one. */
	@SuppressWarnings("unchecked")
	private <T> T get(Object w, String name) {
		return (T) read(type, w, name);
	}

	private static Object read(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The list of this name in the ICD of the window's first client. */
	@SuppressWarnings("unchecked")
	private List<String> icdList(W w, String name) {
		Object icd = icd(w);
		return (List<String>) read(icd.getClass(), icd, name);
	}

	private String text(W w, String field) {
		return this.<JTextField>get(w, field).getText();
	}

	private static boolean isConnected(Object client) throws Exception {
		return (Boolean) client.getClass().getMethod("isConnected").invoke(client);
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

	private int row(W w, String id) {
		return icdList(w, "get_NodeName_List").indexOf("ns=2;s=" + id);
	}

	/** Presses the mouse on the tree leaf of the GET node with this id. */
	private void pressGetLeaf(W w, String id) throws Exception {
		String acs = icdList(w, "get_ACSName_List").get(row(w, id));
		JTree tree = get(w, "tree");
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

	private HistoryPlot historyPlot() {
		return get(null, "historyPlot");
	}

	/** The last n values of the history plot. */
	private String lastPlotted(int n) {
		List<Double> plotted = new ArrayList<>();
		for (int i = 0; i < historyPlot().timeSeries.getItemCount(); i++)
			plotted.add(historyPlot().timeSeries.getValue(i).doubleValue());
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

	private String errorNo(W w) {
		return this.<JLabel>get(w, "errorNoLabel").getText();
	}

	// ---------------------------------------------------------------- the jobs' tests a subclass names

	/**
	 * The live panel shows the first device's values, stamped with the current time (after timePrefix), ErrNo= 0
	 * and the heartbeat; then the value written to the first row's node shows as shown in its field and in
	 * alsoIn, and errNo written to errorNode shows as ErrNo.
	 */
	protected void livePanel(String timePrefix, double value, String shown, String errorNode, int errNo, String... alsoIn)
			throws Exception {
		W window = window();
		DeviceServer device = devices[0];
		String[][] fields = fields();
		assertTrue(Wait.until(() -> {
			for (String[] f : fields)
				if (!text(window, f[0]).equals(String.valueOf(device.getValue(f[1]))))
					return false;
			return true;
		}, 10000));
		// the device stamps each reading with the current time
		assertTrue(Wait.until(() -> Math.abs(Instant.parse(text(window, "textFieldTime").substring(timePrefix.length()))
				.toEpochMilli() - System.currentTimeMillis()) < 5000, 5000));
		assertTrue(Wait.until(() -> errorNo(window).equals("ErrNo= 0"), 5000));

		// the heartbeat counts up on the device: the LED blinks gray and green
		Set<Color> seen = new HashSet<>();
		assertTrue(Wait.until(() -> {
			seen.add(this.<JLabel>get(null, "ledLabel").getForeground());
			return seen.contains(Color.gray) && seen.contains(Color.green);
		}, 10000));

		// a new reading reaches the panel
		device.setValue(fields[0][1], value);
		device.setValue(errorNode, errNo);
		assertTrue(Wait.until(() -> {
			if (!text(window, fields[0][0]).equals(shown))
				return false;
			for (String field : alsoIn)
				if (!text(window, field).equals(shown))
					return false;
			return true;
		}, 5000));
		assertTrue(Wait.until(() -> errorNo(window).equals("ErrNo= " + errNo), 5000));
		device.setValue(errorNode, 0);
	}

	/** The device combo's i-th entry makes the i-th client the work client: the panel shows values[i]. */
	protected void deviceComboSwitches(double... values) throws Exception {
		W window = window();
		String field = fields()[0][0];
		for (int i = 0; i < values.length; i++)
			devices[i].setValue(fields()[0][1], values[i]);
		assertTrue(Wait.until(() -> text(window, field).equals(String.valueOf(values[0])), 5000));

		JComboBox<?> combo = get(window, "deviceComboBox");
		for (int n = 1; n <= values.length; n++) {
			int i = n % values.length;
			SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(i));
			assertSame(client(window, i), workClient());
			assertTrue(Wait.until(() -> text(window, field).equals(String.valueOf(values[i])), 5000));
		}
	}

	/**
	 * A window opened while the first device is down shows noValue; once the device is up, Reconnect connects
	 * it, shows its value and plots the hours still shown in the combo.
	 */
	protected void reconnectAfterFirstDeviceWasDownAtStart(String noValue) throws Exception {
		String field = fields()[0][0], node = fields()[0][1];
		devices[0].stop();
		devices[0] = null;
		W late = open();
		assertFalse(isConnected(client(late, 0)));
		assertTrue(Wait.until(() -> text(late, field).equals(noValue), 5000));

		devices[0] = DeviceServer.start(icdPath, urls()[0]);
		SwingUtilities.invokeAndWait(() -> this.<JComboBox<?>>get(late, "historyComboBox").setSelectedIndex(3));
		click(find(late.getContentPane(), "Reconnect"));
		assertTrue(isConnected(client(late, 0)));
		assertSame(client(late, 0), workClient());
		assertTrue(Wait.until(() -> text(late, field).equals(String.valueOf(devices[0].getValue(node))), 5000));

		// the new connection plots the hours still shown in the combo
		SwingUtilities.invokeAndWait(() -> this.<JCheckBox>get(late, "historyCheckBox").setSelected(true));
		pressGetLeaf(late, node);
		assertEquals(3.0, lastHistoryHours(), 0.001);
	}

	// ---------------------------------------------------------------- the jobs' tests all share

	@Test
	public void c_getLeafShowsItsValue() throws Exception {
		W window = window();
		devices[0].setValue(getNode, getValue);
		SwingUtilities.invokeAndWait(() -> this.<JCheckBox>get(window, "historyCheckBox").setSelected(false));
		pressGetLeaf(window, getNode);
		assertTrue(info().contains("ns=2;s=" + getNode + " Value= " + getValue));
		assertTrue(info().contains("Description: " + icdList(window, "get_Description_List").get(row(window, getNode))));
	}

	@Test
	public void d_historyPlotShowsWrittenValuesOfTheChosenHours() throws Exception {
		W window = window();
		JComboBox<?> device = get(window, "deviceComboBox"), hours = get(window, "historyComboBox");
		JCheckBox history = get(window, "historyCheckBox");
		for (double v : new double[] { 1.5, 2.5, 3.5 })
			devices[0].setValue(plotNode, v);
		SwingUtilities.invokeAndWait(() -> {
			hours.setSelectedIndex(2);
			history.setSelected(true);
		});
		pressGetLeaf(window, plotNode);

		assertTrue(historyPlot().isVisible());
		int ix = row(window, plotNode);
		assertEquals(icdList(window, "get_ACSName_List").get(ix), historyPlot().chart.getTitle().getText());
		assertEquals(icdList(window, "get_Unit_List").get(ix), historyPlot().chart.getXYPlot().getRangeAxis().getLabel());
		assertEquals("[1.5, 2.5, 3.5]", lastPlotted(3));
		assertEquals(2.0, lastHistoryHours(), 0.001);

		// the other device's history, over the hours still shown in the combo
		for (double v : new double[] { 7.5, 8.5, 9.5 })
			devices[1].setValue(plotNode, v);
		SwingUtilities.invokeAndWait(() -> device.setSelectedIndex(1));
		pressGetLeaf(window, plotNode);
		assertEquals("[7.5, 8.5, 9.5]", lastPlotted(3));
		assertEquals(2.0, lastHistoryHours(), 0.001);
		SwingUtilities.invokeAndWait(() -> {
			device.setSelectedIndex(0);
			history.setSelected(false);
		});
	}

	@Test
	public void e_consolleShowsAndHideHides() throws Exception {
		SwingUtilities.invokeAndWait(() -> AIV_GUI.consolle.setVisible(false));
		AbstractButton consolle = find(window().getJMenuBar(), "Consolle");
		SwingUtilities.invokeAndWait(() -> consolle.doClick());
		assertTrue(AIV_GUI.consolle.isVisible());

		assertTrue(window().isVisible());
		SwingUtilities.invokeAndWait(() -> this.<JMenuItem>get(null, "hideNewMenuItem").doClick());
		assertFalse(window().isVisible());
	}

	@Test
	public void z_endFromMainExits() throws Exception {
		Gui.trapExit();
		try {
			type.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			JFrame[] main = new JFrame[1];
			assertTrue(Wait.until(() -> {
				for (Frame f : Frame.getFrames())
					if (type.isInstance(f) && f.isVisible() && this.<JButton>get(f, "exitButton").isVisible())
						main[0] = (JFrame) f;
				return main[0] != null;
			}, 15000));
			SwingUtilities.invokeAndWait(() -> { }); // main's runnable has finished
			assertFalse(this.<JMenuItem>get(null, "hideNewMenuItem").isEnabled());
			try {
				click(this.<JButton>get(main[0], "exitButton"));
				fail("END did not exit");
			} catch (InvocationTargetException e) {
				assertEquals("exit 0", e.getCause().getMessage());
			}
		} finally {
			System.setSecurityManager(null);
		}
	}
}
