/*
 * Opens one TCUGui against two device servers on the TCU workbook. The servers are given different
 * inside temperatures and a much higher heartbeat on the second, so each value read shows which
 * server answered. Tests run in name order on that shared window: a_ to c_ check telescope 1
 * through the connection flag, LED, tree GET leaf and the CheckNodes menu; d_ switches to
 * telescope 2; e_ opens M2 and traps the exit from File > Exit; f_ runs the client's command-line
 * check. close() disposes the windows, stops the client and servers and deletes the settings copy.
 */
package tcu.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.prosysopc.ua.client.UaClient;

import myproc.Utils;
import standin.DeviceServer;
import testutil.Console;
import testutil.Wait;

/**
 * The TCU window's jobs through its own tree, radio buttons and menus, with the device stand-in serving
 * the TCU workbook at tcuURL_1 and tcuURL_2 (told apart by their heartbeat and inside temperature).
 * One window serves all tests, in name order: Tel_2 comes after the tests on telescope 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TCUGuiTest {

	/**
	 * Starting telescope 2's heartbeat at one million separates the counters: the tests take a
	 * heartbeat below it as telescope 1 and one at or above it as telescope 2.
	 */
	private static final int TEL2_BEAT = 1000000;
	private static DeviceServer tcu1, tcu2;
	private static TCUGui gui;
	private static File settings;

	@BeforeClass
	public static void open() throws Exception {
		// The tests load a temporary copy of the settings, so anything written to them lands in
		// the copy that close() deletes.
		settings = File.createTempFile("GUIconfig", ".properties");
		Files.copy(Paths.get(Utils.propertiesFileName), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Utils.propertiesFileName = settings.getPath();
		Utils.getProperties();
		tcu1 = DeviceServer.start("./conf/" + Utils.tcuICDFileName, Utils.tcuURLs[0]);
		tcu2 = DeviceServer.start("./conf/" + Utils.tcuICDFileName, Utils.tcuURLs[1]);
		// 11.5 and 22.5 are the inside temperatures that b_ and d_ expect in the GET text, which
		// tells the two servers apart.
		tcu1.setValue("oc_get_inside_temp", 11.5f);
		tcu2.setValue("oc_get_inside_temp", 22.5f);
		tcu2.setValue("heartbeat", TEL2_BEAT);
		// the first connection of a fresh JVM loads the OPC UA stack, slower than the window's 1 s timeout
		UaClient warm = new UaClient(Utils.tcuURLs[1]);
		warm.connect();
		warm.disconnect();
		// The window is built on the event thread; a_ checks the connection right after this
		// without waiting, so the constructor must have connected to telescope 1.
		SwingUtilities.invokeAndWait(() -> {
			try {
				gui = new TCUGui();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			gui.setVisible(true);
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// m2Gui exists only once e_ has opened it, hence the null check.
			if (gui.m2Gui != null)
				gui.m2Gui.dispose();
			gui.dispose();
		});
		TCUGui.tcuOpcuaClient.stopClient();
		tcu1.stop();
		tcu2.stop();
		settings.delete();
	}

	/** Presses the mouse on the tree's GET leaf with this ACS name, as the user does. */
	private static void pressGetLeaf(String acsName) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Row 1 is expanded so the GET leaves get rows. A leaf matches at path depth 3 with
			// GetList as its parent, and the press lands mid-row after scrolling so that the
			// tree's mouse listener picks that row.
			gui.nodeTree.expandRow(1);
			for (int r = 0; r < gui.nodeTree.getRowCount(); r++) {
				TreePath p = gui.nodeTree.getPathForRow(r);
				if (p.getPathCount() == 3 && p.getPathComponent(1).toString().equals("GetList")
						&& p.getLastPathComponent().toString().equals(acsName)) {
					gui.nodeTree.scrollRowToVisible(r);
					Rectangle b = gui.nodeTree.getRowBounds(r);
					gui.nodeTree.dispatchEvent(new MouseEvent(gui.nodeTree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							0, b.x + b.width / 2, b.y + b.height / 2, 1, false, MouseEvent.BUTTON1));
					return;
				}
			}
			// Reached only when no row matched; thrown inside invokeAndWait, it comes back wrapped
			// in an InvocationTargetException and fails the test.
			throw new AssertionError("no GET leaf " + acsName);
		});
	}

	/**
	 * Menus and then their items are matched by text; JMenuBar.getMenu returns null for a bar
	 * component that is not a JMenu, hence the check.
	 */
	private static JMenuItem menuItem(String menu, String item) {
		for (int m = 0; m < gui.getJMenuBar().getMenuCount(); m++) {
			JMenu jm = gui.getJMenuBar().getMenu(m);
			if (jm != null && menu.equals(jm.getText()))
				for (Component c : jm.getMenuComponents())
					if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
		}
		throw new AssertionError("no " + menu + " > " + item);
	}

	/**
	 * Depth-first search for a button whose trimmed text matches; returns null when none does.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText().trim()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Pairs each node name with the data type at the same index across the four ICD sections,
	 * relying on each section's name and type lists sharing length and order.
	 */
	private static List<String[]> icdNodes(TCUICD icd) {
		List<String[]> nodes = new ArrayList<String[]>();
		for (int i = 0; i < icd.get_NodeName_List.size(); i++)
			nodes.add(new String[] { icd.get_NodeName_List.get(i), icd.get_DataType_List.get(i) });
		for (int i = 0; i < icd.set_NodeName_List.size(); i++)
			nodes.add(new String[] { icd.set_NodeName_List.get(i), icd.set_DataType_List.get(i) });
		for (int i = 0; i < icd.cmd_NodeName_List.size(); i++)
			nodes.add(new String[] { icd.cmd_NodeName_List.get(i), icd.cmd_DataType_List.get(i) });
		for (int i = 0; i < icd.mode_NodeName_List.size(); i++)
			nodes.add(new String[] { icd.mode_NodeName_List.get(i), icd.mode_DataType_List.get(i) });
		return nodes;
	}

	/** Each node's line shows the server's data type beside the ICD's, and they agree. */
	private static void assertEveryNodeChecked(String out) {
		List<String[]> nodes = icdNodes(TCUGui.tcuICD);
		// More than ten nodes guards against an almost empty ICD letting the loop pass with little
		// checked.
		assertTrue(nodes.size() > 10);
		for (String[] node : nodes) {
			// The name is right-aligned in 50 columns, so a 10-character name follows "NodeName: "
			// after 40 spaces.
			String line = String.format("NodeName: %1$50s", node[0]) + " type is:";
			int at = out.indexOf(line);
			assertTrue("checked " + node[0], at >= 0);
			// rest runs from after " type is:" to the line end; it must start with the ICD type,
			// two tabs, "read:" and the same type, compared ignoring case.
			String rest = out.substring(at + line.length(), out.indexOf('\n', at));
			assertTrue(rest, rest.toUpperCase().startsWith((node[1] + "\t\tread:" + node[1]).toUpperCase()));
			assertTrue(rest, rest.contains("Accesstype is:") && !rest.contains("null") && !rest.contains("*******"));
		}
		assertFalse(out.contains("Error on node"));
	}

	@Test
	public void a_connectsToTelescope1AndItsLedBlinks() throws Exception {
		assertTrue(TCUGui.tcuOpcuaClient.isConnected());
		int beat = TCUGui.tcuOpcuaClient.heartbeat;
		// The heartbeat must rise within 5 s and stay below TEL2_BEAT, and the LED must show green
		// and then gray, so the window is polling telescope 1 live.
		assertTrue(Wait.until(() -> TCUGui.tcuOpcuaClient.heartbeat > beat, 5000));
		assertTrue("telescope 1's counter", TCUGui.tcuOpcuaClient.heartbeat < TEL2_BEAT);
		assertTrue(Wait.until(() -> gui.ledLabel.getForeground() == Color.green, 5000));
		assertTrue(Wait.until(() -> gui.ledLabel.getForeground() == Color.gray, 5000));
	}

	@Test
	public void a_startClientReportsTheConnection() throws Exception {
		TCUOpcuaClient client = new TCUOpcuaClient();
		try {
			// A separate client is made and always stopped in finally, so the window's static
			// client is not involved.
			assertTrue(client.startClient(Utils.tcuURLs[0], 1));
		} finally {
			client.stopClient();
		}
	}

	@Test
	public void b_getLeafShowsTheGetRowsValueDefaultAndType() throws Exception {
		// ix is the leaf's ICD row, used to look up the default value and description that the
		// text must quote.
		int ix = TCUGui.tcuICD.get_ACSName_List.indexOf("get_inside_temp");
		pressGetLeaf("get_inside_temp");
		String shown = TCUGui.GETInfoTextArea.getText();
		// 11.5 is telescope 1's inside temperature, set in open().
		assertTrue(shown, shown.contains("> ns=2;s=oc_get_inside_temp: 11.5\n"));
		assertTrue(shown, shown.contains("> Default Value =" + TCUGui.tcuICD.get_DefaultValue_List.get(ix) + "\n"));
		assertTrue(shown, shown.contains("> DataType: Float\n"));
		assertTrue(shown, shown.contains("> Description: " + TCUGui.tcuICD.get_Description_List.get(ix)));
	}

	@Test
	public void c_checkNodesShowsEveryNodesServerAndIcdType() throws Exception {
		try (Console console = new Console()) {
			// doClick runs the item's action on the event thread; the end marker must be printed
			// before each node's line is checked.
			SwingUtilities.invokeAndWait(() -> menuItem("Opc-UA", "CheckNodes").doClick());
			assertTrue(console.text().contains(">>>>>  End ceckAllNodes proc"));
			assertEveryNodeChecked(console.text());
		}
	}

	@Test
	public void d_tel2MovesTheWindowToTheSecondTelescopesServer() throws Exception {
		AbstractButton tel2 = button(gui.getContentPane(), "Tel_2");
		// The radio button acts on a mouse click, so a synthetic click follows setSelected; the
		// asserts right after invokeAndWait need the switch done within the handler itself.
		tel2.setSelected(true);
		SwingUtilities.invokeAndWait(() -> tel2.dispatchEvent(new MouseEvent(tel2, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertEquals(2, Utils.telescopeNumber);
		assertTrue(TCUGui.tcuOpcuaClient.isConnected());
		// A heartbeat of at least TEL2_BEAT shows that the data now comes from the second server.
		assertTrue("telescope 2's counter", Wait.until(() -> TCUGui.tcuOpcuaClient.heartbeat >= TEL2_BEAT, 5000));
		pressGetLeaf("get_inside_temp");
		assertTrue(TCUGui.GETInfoTextArea.getText().contains("> ns=2;s=oc_get_inside_temp: 22.5\n"));
	}

	/**
	 * Set by checkExit below; it stays null if no exit was attempted, which fails the final
	 * assertEquals.
	 */
	private static Integer exitStatus;

	@Test
	public void e_fileM2OpensTheM2WindowAndFileExitEndsTheProgram() throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem("File", "M2").doClick());
		assertTrue(gui.m2Gui != null && gui.m2Gui.isShowing());

		// checkPermission allows everything, so setSecurityManager(null) can remove this manager
		// later; checkExit records the status and throws, so System.exit never ends the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					// checkExit's SecurityException surfaces from doClick and is swallowed here;
					// the finally removes the manager even if the click fails.
					menuItem("File", "Exit").doClick();
				} catch (SecurityException expected) {
				}
			});
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void f_commandLineCheckPrintsEveryNode() throws Exception {
		try (Console console = new Console()) {
			// main runs on the test thread, so its output is complete when the checks read it.
			TCUOpcuaClient.main(new String[0]);
			assertEveryNodeChecked(console.text());
			assertTrue(console.text().contains(">>>>>  End ceckAllNodes proc"));
		}
	}
}
