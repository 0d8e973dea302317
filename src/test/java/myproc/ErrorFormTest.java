/*
 * Starts DeviceServers for the AMC, the PMC, two WS and three SQM ICDs once for the class, and
 * stops all of them at the end. One test builds an ErrorForm on a client of its own against the
 * AMC server, drives its buttons, and checks both the server's values and the printed write lines.
 * The other four tests open the PMC, WS, SQM and ASC windows, trigger their reconnect, and hand
 * each window's new form to checkRebuilt. find and click reach components without a Robot: find
 * walks containers and menus depth first, and click dispatches a synthetic mouse click.
 */
package myproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prosysopc.ua.client.UaClient;

import asc.client.ASCGUI;
import gui.AIV_GUI;
import pmc.client.PMCGUI;
import sqm.client.SQMGUI;
import standin.DeviceServer;
import testutil.Console;
import testutil.Wait;
import ws.client.WSGUI;

/**
 * The error list window: its buttons on the mirror control (nodes in ns=4), and its rebuild on the
 * new client when the PMC, WS, SQM and ASC windows reconnect.
 */
public class ErrorFormTest {

	/**
	 * Every server started through start is added here, so stopDevices also stops the ones not
	 * kept in a field.
	 */
	private static final List<DeviceServer> servers = new ArrayList<DeviceServer>();
	private static DeviceServer amc, pmc, ws1, ws2, sqm1;

	@BeforeClass
	public static void startDevices() throws Exception {
		Utils.getProperties();
		amc = start(Utils.amcICDFileName, Utils.amcURLs[0]);
		pmc = start(Utils.pmcICDFileName, Utils.pmcURLs[0]);
		ws1 = start(Utils.wsICDFileName, Utils.ws1URL);
		ws2 = start(Utils.wsICDFileName, Utils.ws2URL);
		sqm1 = start(Utils.sqmICDFileName, Utils.sqm1URL);
		start(Utils.sqmICDFileName, Utils.sqm2URL);
		start(Utils.sqmICDFileName, Utils.sqm3URL);
	}

	@AfterClass
	public static void stopDevices() {
		// Window.getWindows covers every window, not only frames.
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		for (DeviceServer s : servers)
			s.stop();
	}

	private static DeviceServer start(String icd, String url) throws Exception {
		DeviceServer s = DeviceServer.start("./conf/" + icd, url);
		servers.add(s);
		return s;
	}

	/** The mirror window's error nodes: every write must land in ns=4, as the reads do. */
	@Test
	public void buttonsWriteAndReadInTheFormsNamespace() throws Exception {
		// The form gets its own connected client, and the 4 passed to the constructor is the
		// namespace index the class comment names.
		UaClient client = new UaClient(Utils.amcURLs[0]);
		client.connect();
		ErrorForm form = new ErrorForm("M1", "ws_error_index", "AMC_INFO.M1_ERROR_DESCRIPTION", "ws_error_reset", 4, client,
				"AMC_INFO.M1_ERROR_DESCRIPTION", "AMC_INFO.M1_ERROR_NUMBER");
		// Console collects the printed lines inside the try block, where out.text() reads them.
		try (Console out = new Console()) {
			amc.setValue("AMC_INFO.M1_ERROR_NUMBER", 3);
			// Waits for the count label, so the form has read the error count before any button is
			// pressed.
			assertTrue(Wait.until(() -> form.errorNoLabel.getText().equals("-NoOfError= 3"), 5000));

			// Get #2: index 2, then the trigger, then the text as the device holds it
			SwingUtilities.invokeAndWait(() -> {
				find(form, JTextField.class, null).setText("2");
				click(find(form, AbstractButton.class, "Get"));
			});
			assertEquals(2, amc.getValue("ws_error_index"));
			assertTrue(out.text().contains("ws_error_index = 2 (Int32)"));
			// The trigger is the value 1 written to AMC_INFO.M1_ERROR_DESCRIPTION, the same node
			// that the constructor also receives as the one read for the text.
			assertTrue(out.text().contains("AMC_INFO.M1_ERROR_DESCRIPTION = 1 (Int32)"));
			assertTrue(form.errTextPane.getText().endsWith("\n" + amc.getValue("AMC_INFO.M1_ERROR_DESCRIPTION")));

			// The index is reset to 0, so the 3 read next can only come from GetLastErr.
			amc.setValue("ws_error_index", 0);
			SwingUtilities.invokeAndWait(() -> click(find(form, AbstractButton.class, "GetLastErr")));
			assertEquals(3, amc.getValue("ws_error_index")); // entries count from 1: the last is the third
			assertEquals(3, form.errTextPane.getText().split("\n").length);

			// GetAll: entries 1..3, one line each, in a pane it empties first
			SwingUtilities.invokeAndWait(() -> click(find(form, AbstractButton.class, "GetAll")));
			// Polled, because the writes from GetAll may still be arriving after the click
			// returns. The pane reaching four lines and index 3 appearing in the output together
			// mark the end.
			assertTrue(Wait.until(() -> form.errTextPane.getText().split("\n").length == 4
					&& out.text().contains("ws_error_index = 3 (Int32)"), 5000));
			assertTrue(out.text().contains("ws_error_index = 1 (Int32)"));

			SwingUtilities.invokeAndWait(() -> click(find(form, AbstractButton.class, "ClearError")));
			// The reset node is read back from the server as Boolean true.
			assertEquals(true, amc.getValue("ws_error_reset"));
			assertTrue(out.text().contains("ws_error_reset = true (Boolean)"));

			SwingUtilities.invokeAndWait(() -> click(find(form, AbstractButton.class, "ClearTxt")));
			assertEquals("...", form.errTextPane.getText());
		} finally {
			// Disposed and disconnected in finally, so a failed assertion does not leave the form
			// and its client running into the reconnect tests.
			form.dispose();
			client.disconnect();
		}
	}

	@Test
	public void pmcReConnectRebuildsTheForm() throws Exception {
		// main stores the window in AIV_GUI.pmcGUI, so the test waits up to 20000 ms for that
		// field to be set and its frame to be showing.
		PMCGUI.main(new String[0]);
		assertTrue(Wait.until(() -> AIV_GUI.pmcGUI != null && AIV_GUI.pmcGUI.frmPmcGui.isShowing(), 20000));
		PMCGUI window = AIV_GUI.pmcGUI;
		ErrorForm before = window.errorForm;
		// ReConnect is a JMenuItem inside a menu, which find reaches through getMenuComponents.
		SwingUtilities.invokeAndWait(() -> find(window.frmPmcGui.getJMenuBar(), JMenuItem.class, "ReConnect").doClick());
		checkRebuilt(before, () -> window.errorForm, PMCGUI.workOpcuaClient.client, pmc, "pmc");
	}

	@Test
	public void wsReconnectRebuildsTheForm() throws Exception {
		WSGUI[] window = new WSGUI[1];
		// The window is built on the event thread, and the one-element array lets the lambda hand
		// it back.
		SwingUtilities.invokeAndWait(() -> window[0] = new WSGUI("WS"));
		ErrorForm before = window[0].errorForm;
		SwingUtilities.invokeAndWait(() -> click(find(window[0], AbstractButton.class, "Reconnect")));
		checkRebuilt(before, () -> window[0].errorForm, WSGUI.ws_WorkClient.client, ws1, "ws");
	}

	@Test
	public void sqmReconnectRebuildsTheForm() throws Exception {
		SQMGUI[] window = new SQMGUI[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new SQMGUI("SQM"));
		ErrorForm before = window[0].errorForm;
		SwingUtilities.invokeAndWait(() -> click(find(window[0], AbstractButton.class, "Reconnect")));
		checkRebuilt(before, () -> window[0].errorForm, SQMGUI.sqm_WorkClient.client, sqm1, "sqm");
	}

	@Test
	public void ascReconnectRebuildsTheForm() throws Exception {
		ASCGUI[] window = new ASCGUI[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new ASCGUI("ASC");
			// Index 1 of the device combo selects the device whose server is ws2, the server
			// checkRebuilt is given for this window.
			window[0].deviceComboBox.setSelectedIndex(1);
		});
		ErrorForm before = window[0].errorForm;
		SwingUtilities.invokeAndWait(() -> click(find(window[0], AbstractButton.class, "Reconnect")));
		checkRebuilt(before, () -> window[0].errorForm, ASCGUI.ws_WorkClient.client, ws2, "ws");
	}

	/** The window's form is a new one on its new, connected client: it shows the count and clears. */
	private static void checkRebuilt(ErrorForm before, Supplier<ErrorForm> now, UaClient client, DeviceServer device,
			String prefix) throws Exception {
		// The supplier is read only now, after the reconnect, so it returns the form the window
		// holds at this point.
		ErrorForm form = now.get();
		assertNotSame(before, form);
		assertSame(client, form.client);
		// The new form must use the window's current client, and that client must differ from the
		// old form's client.
		assertNotSame(before.client, client);
		assertTrue(Wait.until(client::isConnected, 10000));
		// Node names are the prefix followed by _error_number or _error_reset; for example, "ws"
		// gives ws_error_number. The count 5 must reach the new form's label.
		device.setValue(prefix + "_error_number", 5);
		assertTrue(Wait.until(() -> form.errorNoLabel.getText().equals("-NoOfError= 5"), 10000));
		// The reset node is set to false first, so reading true afterwards can only come from the
		// ClearError click.
		device.setValue(prefix + "_error_reset", false);
		SwingUtilities.invokeAndWait(() -> click(find(form, AbstractButton.class, "ClearError")));
		assertEquals(true, device.getValue(prefix + "_error_reset"));
	}

	private static void click(JComponent c) {
		// This click runs on the caller's thread, so the tests wrap it in invokeAndWait. Unlike
		// MirrorGuiTest's click, it names BUTTON1.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
				MouseEvent.BUTTON1));
	}

	/** The first component of that type (and text, for buttons and menu items) in the container. */
	private static <T extends Component> T find(Container in, Class<T> type, String text) {
		// A JMenu keeps its items in its popup, which getMenuComponents returns and getComponents
		// does not.
		Component[] parts = in instanceof javax.swing.JMenu ? ((javax.swing.JMenu) in).getMenuComponents() : in.getComponents();
		for (Component c : parts) {
			// Whenever text is given, the callers pass AbstractButton or JMenuItem as the type, so
			// the cast to AbstractButton holds.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null)
					return t;
			}
		}
		// Null means nothing was found in this subtree, so the caller's loop goes on to the next
		// sibling.
		return null;
	}
}
