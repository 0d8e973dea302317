package gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import asc.client.ASCGUI;
import myproc.Utils;
import standin.DeviceServer;
import testutil.Wait;

/**
 * SET in the shared value form, from the tree of each device window, with the launcher and all the
 * windows open at once: the value reaches the device of the window whose tree opened the form, and
 * that window shows the value read back.
 */
public class DataInputFormTest {

	private static final List<DeviceServer> servers = new ArrayList<DeviceServer>();
	private static DeviceServer amc, ws1, ws2, sqm1;
	private static AIV_GUI aiv;
	private static ASCGUI asc;
	private static int count;

	@BeforeClass
	public static void openWindows() throws Exception {
		Utils.getProperties();
		amc = start(Utils.amcICDFileName, Utils.amcURLs[0]);
		ws1 = start(Utils.wsICDFileName, Utils.ws1URL);
		ws2 = start(Utils.wsICDFileName, Utils.ws2URL);
		sqm1 = start(Utils.sqmICDFileName, Utils.sqm1URL);
		start(Utils.sqmICDFileName, Utils.sqm2URL);
		start(Utils.sqmICDFileName, Utils.sqm3URL);
		SwingUtilities.invokeAndWait(() -> {
			aiv = launcher();
			// opened from the launcher in this order, so the last form built is not the M1 one
			open(aiv.mirror1GuiLabel, aiv.wsGuiLabel, aiv.sqmGuiLabel);
			asc = new ASCGUI("ASC");
			asc.setVisible(true);
			asc.deviceComboBox.setSelectedIndex(1); // the ASC window works on WS2, the WS window on WS1
		});
		assertNotNull(aiv.mirrorGui);
		assertNotNull(aiv.wsGUI);
		assertNotNull(aiv.sqmGUI);
	}

	@AfterClass
	public static void closeAll() {
		closeAll(servers);
	}

	static void closeAll(List<DeviceServer> servers) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		for (DeviceServer s : servers)
			s.stop();
	}

	@Test
	public void setFromM1TreeWithWsAndSqmOpenGoesToAmc() throws Exception {
		setThroughTree(aiv.mirrorGui.nodeTree, amc);
	}

	@Test
	public void setFromWsTree() throws Exception {
		setThroughTree(aiv.wsGUI.tree, ws1);
	}

	@Test
	public void setFromSqmTree() throws Exception {
		setThroughTree(aiv.sqmGUI.tree, sqm1);
	}

	@Test
	public void setFromAscTreeGoesToItsOwnStation() throws Exception {
		setThroughTree(asc.tree, ws2);
	}

	// ---------------------------------------------------------------- helpers

	private static DeviceServer start(String icd, String url) throws Exception {
		return start(servers, icd, url);
	}

	static DeviceServer start(List<DeviceServer> servers, String icd, String url) throws Exception {
		DeviceServer s = DeviceServer.start("./conf/" + icd, url);
		servers.add(s);
		return s;
	}

	/** The launcher, as its main builds it (call on the event thread). */
	static AIV_GUI launcher() {
		try {
			return new AIV_GUI();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks the launcher's icons (call on the event thread). */
	static void open(JLabel... icons) {
		for (JLabel icon : icons) {
			icon.setEnabled(true);
			mouse(icon, MouseEvent.MOUSE_CLICKED, 1, 1);
		}
	}

	/**
	 * Clicks the SetList leaves until one of a scalar type fills the form, types a new value, presses
	 * SET and checks the device and the window's read-back.
	 */
	public static void setThroughTree(JTree tree, DeviceServer device) throws Exception {
		TreeModel model = tree.getModel();
		Object root = model.getRoot(), setList = null;
		for (int i = 0; i < model.getChildCount(root); i++)
			if ("SetList".equals(model.getChild(root, i).toString()))
				setList = model.getChild(root, i);
		assertNotNull("no SetList in the tree", setList);
		String node = null, value = null;
		for (int i = 0; i < model.getChildCount(setList) && value == null; i++) {
			TreePath leaf = new TreePath(new Object[] { root, setList, model.getChild(setList, i) });
			// pressed again while the window reports its server not connected (a busy machine)
			assertTrue(leaf.toString(), Wait.until(() -> {
				onEdt(() -> {
					tree.expandPath(leaf.getParentPath());
					Rectangle r = tree.getPathBounds(leaf);
					mouse(tree, MouseEvent.MOUSE_PRESSED, r.x + r.width / 2, r.y + r.height / 2);
				});
				return DataInputForm.frmDatainputform.isVisible();
			}, 10000));
			String label = DataInputForm.opcuaNameLabel.getText();
			node = label.substring(0, label.indexOf(" [")).trim();
			value = newValue(label.substring(label.indexOf(" [") + 2, label.length() - 1).trim(),
					DataInputForm.enterDataValueField.getText().trim());
		}
		assertNotNull("no scalar SET node", value);
		String id = node.substring(node.lastIndexOf('=') + 1), expected = value;
		int shown = AIV_GUI.infoText.getText().length();
		SwingUtilities.invokeAndWait(() -> {
			DataInputForm.enterDataValueField.setText(expected);
			mouse(find(DataInputForm.frmDatainputform.getContentPane(), JButton.class, "SET"), MouseEvent.MOUSE_CLICKED, 5, 5);
		});
		assertTrue(id + " = " + device.getValue(id), Wait.until(() -> expected.equals(String.valueOf(device.getValue(id))), 5000));
		String readBack = node + " Value= " + expected;
		assertTrue(readBack, Wait.until(() -> AIV_GUI.infoText.getText().substring(shown).replaceAll("\\s+", " ").contains(readBack), 5000));
		assertFalse(DataInputForm.frmDatainputform.isVisible());
	}

	/** A value of the ICD type other than the current one, or null for types this test skips. */
	private static String newValue(String type, String current) {
		count++;
		switch (type.toUpperCase()) {
		case "BOOLEAN":
		case "BOOL":
			return String.valueOf(!Boolean.parseBoolean(current));
		case "BYTE":
		case "SBYTE":
		case "INT16":
		case "INT32":
		case "INT64":
		case "UINT16":
		case "UINT32":
		case "UINT64":
			return String.valueOf(current.equals(String.valueOf(40 + count)) ? 80 + count : 40 + count);
		case "FLOAT":
		case "DOUBLE":
			return (current.equals((40 + count) + ".5") ? 80 + count : 40 + count) + ".5";
		case "STRING":
			return "set " + count;
		default:
			return null;
		}
	}

	private static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void mouse(JComponent c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static <T extends Component> T find(Container in, Class<T> type) {
		return find(in, type, null);
	}

	/** The first component of that type (and text, for buttons) under the container. */
	static <T extends Component> T find(Container in, Class<T> type, String text) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
