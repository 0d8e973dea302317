/*
 * Drives the OptiCam control window against a DeviceServer built from the OC workbook. Standard
 * output goes into one buffer, where the server prints each write as "OC: node = value (Type)".
 * Tests run in name order and share one window, client and server, so each inherits the state
 * earlier ones leave, such as the chosen axis or the image name last8. expect clears the buffer,
 * runs an action on the event thread and waits for the given lines in order. Device values are set
 * with setValue, and the window's reaction is polled with Wait.until.
 */
package oc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testutil.Gui.all;
import static testutil.Gui.captureStdout;
import static testutil.Gui.pressLeaf;
import static testutil.Gui.trapExit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jfree.data.time.TimeSeries;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gui.AIV_GUI;
import gui.DataInputForm;
import gui.OpcuaNodesGrid;
import myproc.Utils;
import standin.DeviceServer;
import testutil.Gui;
import testutil.Wait;

/**
 * The OptiCam window as the launcher opens it, on the OC stand-in: every write is checked in the
 * stand-in's own "OC: node = value (Type)" line.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OCCtrlsGUITest {

	static DeviceServer oc;
	static OCCtrlsGUI gui;
	static final StringBuffer out = new StringBuffer();
	static final File image = new File("./conf/ocImage.fits");
	/**
	 * Read when the class loads, so the image is deleted at the end only if these tests created
	 * it.
	 */
	static boolean imageWasThere = image.exists();

	@BeforeClass
	public static void start() throws Exception {
		Utils.getProperties();
		// The server starts before the window, so the client can connect while the window is
		// built.
		oc = DeviceServer.start("./conf/" + Utils.ocICDFileName, Utils.ocURL);
		// Capture starts before the window opens, so the first test can find the start-up writes.
		captureStdout(out);
		SwingUtilities.invokeAndWait(() -> {
			gui = new OCCtrlsGUI("OC");
			gui.setVisible(true);
		});
		// Every test below assumes a live connection.
		assertTrue(out.toString(), Wait.until(() -> OCCtrlsGUI.ocOpcuaClient.isConnected(), 5000));
	}

	@AfterClass
	public static void stop() {
		// Also closes the image, plot and grid windows that tests opened.
		for (Frame f : Frame.getFrames())
			f.dispose();
		if (oc != null)
			oc.stop();
		if (!imageWasThere)
			image.delete();
	}

	@Test
	public void a_axisChoiceSetsTheTableAndThePositionList() throws Exception {
		// at start the window picks the cart
		assertTrue(out.toString(), out.toString().contains("OC: oc_set_table_index = 0 (Int32)\n"));
		// The first combo box in the menu bar picks the device, and the first in the content pane
		// picks the position.
		JComboBox<?> device = combo(gui.getJMenuBar()), position = combo(gui.getContentPane());
		assertEquals(7, position.getItemCount());
		assertEquals("Default", position.getSelectedItem());

		// Index 1 switches to the wheel; the position list shrinks to three entries and goes back
		// to Default.
		expect(() -> device.setSelectedIndex(1), "oc_set_table_index = 1 (Int32)");
		assertEquals(3, position.getItemCount());
		assertEquals("Default", position.getSelectedItem());
		// Go writes the position before the goto command, and expect checks that order.
		expect(click("Go"), "oc_set_wheel_position = 2 (Int32)", "oc_wheel_goto_position = 1 (Int32)");
		// STOP is driven by a press and a release rather than a click.
		expect(press("STOP"), "oc_wheel_stop = 1 (Int32)");
		expect(click("Open"), "oc_wheel_open_close = 1 (Int32)");

		expect(() -> device.setSelectedIndex(0), "oc_set_table_index = 0 (Int32)");
		assertEquals(0, gui.devIndex);
		// The seventh cart position is sent as 7.
		SwingUtilities.invokeAndWait(() -> position.setSelectedIndex(6));
		expect(click("Go"), "oc_set_cart_position = 7 (Int32)", "oc_cart_goto_position = 1 (Int32)");
	}

	@Test
	public void b_cartCommands() throws Exception {
		expect(click("Open"), "oc_cart_open_close = 1 (Int32)");
		expect(click("Close"), "oc_cart_open_close = 2 (Int32)");
		assertTrue(gui.infoTextArea.getText().endsWith("device closed"));
		expect(click("Open"), "oc_cart_open_close = 1 (Int32)");

		OCCtrlsGUI.enterAngleValueField.setText("2.5");
		// A relative move sends the table index, then the shift with the sign set by the button,
		// then the move command.
		expect(click("<"), "oc_set_table_index = 0 (Int32)", "oc_set_reletive_shift = -2.5 (Float)", "oc_move_relative = 1 (Int32)");
		expect(click(">"), "oc_set_table_index = 0 (Int32)", "oc_set_reletive_shift = 2.5 (Float)", "oc_move_relative = 1 (Int32)");
		gui.jogRadioButton.setSelected(true);
		// In jog mode the same buttons send only the direction.
		expect(click("<"), "oc_set_table_index = 0 (Int32)", "oc_move_jog_0left_1right = 0 (Int32)");
		expect(click(">"), "oc_set_table_index = 0 (Int32)", "oc_move_jog_0left_1right = 1 (Int32)");
		// Relative mode is restored for the tests that follow.
		gui.relativeRadioButton.setSelected(true);

		expect(press("STOP"), "oc_cart_stop = 1 (Int32)");
		expect(click("SetZero"), "oc_cart_zero = 1 (Int32)");
		expect(click("GoToDefPos"), "oc_cart_to_default_pos = 1 (Int32)");
		expect(click("Resync"), "oc_cart_resync = 2 (Int32)");
		expect(click("Out"), "oc_cart_brake_out = 1 (Int32)");
		expect(click("In"), "oc_cart_brake_in = 1 (Int32)");
	}

	@Test
	public void c_eachHomingWaitsForTheHomingStatus() throws Exception {
		// Runs twice to show that a second homing is also watched.
		for (int homing = 1; homing <= 2; homing++) {
			// The status starts false so the window has something to wait for.
			oc.setValue("oc_get_cart_homing_status", false);
			int from = out.length();
			expect(click("InitOnSwitch"), "oc_cart_home = 1 (Int32)");
			// from marks the end of the buffer, so only output after this click counts.
			assertTrue("homing " + homing + " is watched", Wait.until(() -> out.substring(from).contains("WAIT .. homing..\n"), 5000));
			oc.setValue("oc_get_cart_homing_status", true);
			// A true status must end the homing thread and clear the label.
			assertTrue(Wait.until(() -> !gui.startHomeThread && "".equals(OCCtrlsGUI.outputInfoLabel.getText()), 5000));
		}
	}

	@Test
	public void d_liveStatusLikaAndHeartbeat() throws Exception {
		// Float literals match the Float nodes.
		oc.setValue("oc_get_inside_temp", 21.5f);
		oc.setValue("oc_get_cart_pos", 12.5f);
		oc.setValue("oc_get_cart_switch_status", 2);
		oc.setValue("oc_get_cart_brake_status", 0);
		oc.setValue("oc_get_cart_temp", 26.5f);
		oc.setValue("oc_get_cmos_status", 1);
		oc.setValue("oc_get_cmos_error", 4);
		oc.setValue("oc_get_lika_encoder_counts", 12345);
		// Waits until every field shows its value; switch status 2 is expected to read as the
		// right switch on, and brake status 0 as OUT.
		assertTrue(Wait.until(() -> gui.ocTempLabel.getText().equals("21.5") && gui.infoTextArea.getText().contains("Position= 12.5")
				&& gui.infoTextArea.getText().contains("switchRightStatus= true") && gui.infoTextArea.getText().contains("BrakeStatus= OUT")
				&& gui.temperatureLabel.getText().equals("T=26.5\u00b0") && gui.lblStatusVal.getText().equals("1 -Open")
				&& gui.lblErrorVal.getText().equals("4 CMOS: acquisition timeout") && gui.valueLikaEnc.getText().equals("12345")
				&& gui.textFieldTime.getText().matches("Update at: \\d{4}-.*"), 5000));
		oc.setValue("oc_get_lika_encoder_counts", 0);
		// A count of zero is shown as NullValue in red.
		assertTrue(Wait.until(() -> gui.valueLikaEnc.getText().equals("NullValue") && gui.valueLikaEnc.getForeground() == Color.RED, 3000));
		// the stand-in's heartbeat counts up: the LED blinks
		assertTrue(Wait.until(() -> OCCtrlsGUI.ledLabel.getForeground() == Color.green, 4000));
		assertTrue(Wait.until(() -> OCCtrlsGUI.ledLabel.getForeground() == Color.gray, 4000));
	}

	@Test
	public void e_cameraControl() throws Exception {
		out.setLength(0);
		// A single click only shows a hint and writes nothing.
		mouse(button("StartXm"), 1);
		assertEquals("use doubleClick..", OCCtrlsGUI.outputInfoLabel.getText());
		// The double click arrives as one MOUSE_CLICKED event with a click count of 2.
		expect(() -> mouse(button("StartXm"), 2), "oc_cmos_ctrl_open_close = 1 (Int32)");
		expect(() -> mouse(button("StopXm"), 2), "oc_cmos_ctrl_open_close = 0 (Int32)");
		expect(click("GetInfo"), "oc_cmos_info = 1 (Int32)");
		OCCtrlsGUI.setTmpField.setText("-10.5");
		// The temperature is written before the set command.
		expect(click("SetTmp"), "oc_set_cmos_temperature = -10.5 (Float)", "oc_cmos_temperature_set = 1 (Int32)");
		oc.setValue("oc_get_cmos_temp_setted", -12.5f);
		oc.setValue("oc_get_cmos_ctrl_temp_sts", true);
		// The field follows the temperature the device reports, not what was typed.
		assertTrue(Wait.until(() -> "Ctrl_Is: On".equals(OCCtrlsGUI.tempCtrlStatusLabel.getText()) && "-12.5".equals(OCCtrlsGUI.setTmpField.getText()), 5000));
		expect(click("Stop"), "oc_cmos_temperature_ctrl_off = 1 (Int32)");
		oc.setValue("oc_get_cmos_ctrl_temp_sts", false);
		assertTrue(Wait.until(() -> "Ctrl_Is: Off".equals(OCCtrlsGUI.tempCtrlStatusLabel.getText()), 5000));
	}

	@Test
	public void f_startAcquiresAnImage() throws Exception {
		// With the name box unchecked, exposure, rename false and jpg on go out before the image
		// command.
		expect(click("Start"), "oc_set_exptm = 1.0 (Float)", "oc_set_rename_image = false (Boolean)", "oc_set_jpg_onoff = true (Boolean)",
				"oc_do_image = 1 (Int32)");
		gui.fileNameCheckBox.setSelected(true);
		OCCtrlsGUI.imageNameTextField.setText("img7");
		// With the box checked, rename true and the typed name are sent.
		expect(click("Start"), "oc_set_rename_image = true (Boolean)", "oc_set_fname = img7 (String)", "oc_do_image = 1 (Int32)");
		gui.fileNameCheckBox.setSelected(false);
		// refused while the camera reports no image ready
		oc.setValue("oc_get_cmos_image_acquired", false);
		// Waits until the client holds false, so the refusal comes from that value.
		assertTrue(Wait.until(() -> !OCCtrlsGUI.ocOpcuaClient.oc_get_cmos_image_acquired, 5000));
		out.setLength(0);
		// Called on the test thread; mouse switches to the event thread itself.
		click("Start").run();
		assertEquals("--> StartImage not allowed.. try later", OCCtrlsGUI.outputInfoLabel.getText());
		assertFalse(out.toString(), out.toString().contains("oc_do_image"));
		oc.setValue("oc_get_cmos_image_acquired", true);
		// the device names the acquired image: the name field follows it
		oc.setValue("oc_get_fname", "last8.fits");
		// The field shows the name without .fits.
		assertTrue(Wait.until(() -> "last8".equals(OCCtrlsGUI.imageNameTextField.getText()), 5000));
	}

	@Test
	public void g_getImgDownloadsAndShowsTheImageWithOverlays() throws Exception {
		// Deleted first, so its length afterwards proves a new copy arrived.
		image.delete();
		// GetImg sends port 9999 and the name from the field, then asks for the image.
		expect(click("GetImg"), "oc_set_clientportnumber = 9999 (Int32)", "oc_set_fname = last8 (String)", "oc_sendimage = 1 (Int32)");
		boolean shown = Wait.until(() -> AIV_GUI.infoText.getText().contains("Image last8.fits max ="), 15000);
		assertTrue(out.toString(), shown);
		// The received copy is expected to match imageTest.fits in length.
		assertEquals(new File("./conf/imageTest.fits").length(), image.length());
		assertTrue(OCCtrlsGUI.ocShowFullImage.isVisible());

		// Cross draws on the shown image: a yellow mark where the picture had none
		SwingUtilities.invokeAndWait(() -> OCCtrlsGUI.ocShowFullImage.toFront());
		// Robot reads real screen pixels, so the window must be in front and painted; the sleep
		// adds time after waitForIdle.
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(300);
		Point p = OCCtrlsGUI.ocShowFullImage.imageLabel.getLocationOnScreen();
		// A point 100 by 109 pixels from the label's corner, compared before and after Cross.
		Color before = robot.getPixelColor(p.x + 100, p.y + 109);
		click("Cross").run();
		robot.waitForIdle();
		Color after = robot.getPixelColor(p.x + 100, p.y + 109);
		assertNotEquals(before, after);
		assertEquals(Color.yellow, after);
		click("Cir").run();

		// AutoLoad: a newly acquired image is fetched without GetImg
		image.delete();
		// With AutoLoad on, a new file name from the device is enough to fetch the image.
		OCCtrlsGUI.autoLoadCheckBox.setSelected(true);
		oc.setValue("oc_get_fname", "auto9.fits");
		boolean loaded = Wait.until(() -> image.length() == new File("./conf/imageTest.fits").length(), 15000);
		assertTrue(out.toString(), loaded);
		// The name written back drops .fits, as with GetImg.
		assertTrue(out.toString(), out.toString().contains("OC: oc_set_fname = auto9 (String)\n"));
		OCCtrlsGUI.autoLoadCheckBox.setSelected(false);
	}

	@Test
	public void h_treeReadsPlotsHistoryAndOpensTheInputForm() throws Exception {
		oc.setValue("oc_get_cart_temp", 27.5f);
		// Presses the leaf under the GetList branch, and the value read is printed to the info
		// text.
		pressLeaf(gui.tree, "GetList", "get_cart_temp");
		assertTrue(AIV_GUI.infoText.getText().contains("ns=2;s=oc_get_cart_temp Value= 27.5"));

		gui.historyCheckBox.setSelected(true);
		pressLeaf(gui.tree, "GetList", "get_cart_temp");
		// With history checked, the same press opens a plot titled with the leaf name.
		assertTrue(Wait.until(() -> OCCtrlsGUI.historyPlot.isVisible() && "get_cart_temp".equals(OCCtrlsGUI.historyPlot.chart.getTitle().getText()), 5000));
		// the node's history: from the workbook's first value to the one just set
		TimeSeries history = OCCtrlsGUI.historyPlot.timeSeries;
		assertEquals(25.0, history.getDataItem(0).getValue().doubleValue(), 0);
		assertEquals(27.5, history.getDataItem(history.getItemCount() - 1).getValue().doubleValue(), 0);
		gui.historyCheckBox.setSelected(false);
		OCCtrlsGUI.historyPlot.setVisible(false);

		pressLeaf(gui.tree, "SetList", "set_exptm");
		// A SET leaf opens the input form with the node id, its type and its current value.
		assertTrue(DataInputForm.frmDatainputform.isVisible());
		assertTrue(DataInputForm.frmDatainputform.getTitle().endsWith("SET"));
		assertEquals("ns=2;s=oc_set_exptm [Float]", DataInputForm.opcuaNameLabel.getText());
		assertEquals(String.valueOf(oc.getValue("oc_set_exptm")), DataInputForm.enterDataValueField.getText());
		pressLeaf(gui.tree, "CmdList", "do_image");
		assertTrue(DataInputForm.frmDatainputform.getTitle().endsWith("CMD"));
		// A CMD leaf fills in 1.
		assertEquals("1", DataInputForm.enterDataValueField.getText());
		DataInputForm.frmDatainputform.setVisible(false);
	}

	@Test
	public void i_fileMenuAndHide() throws Exception {
		menuItem("Consolle").run();
		assertTrue(AIV_GUI.consolle.isVisible());
		AIV_GUI.consolle.setVisible(false);
		out.setLength(0);
		menuItem("ShowProps").run();
		// ShowProps prints the properties, so the URL line lands in the captured output.
		assertTrue(out.toString(), out.toString().contains("ocURL=" + Utils.ocURL));
		// HIDE is a button in the menu bar, so click searches from the menu bar.
		click("HIDE", gui.getJMenuBar()).run();
		assertFalse(gui.isVisible());
		// Shown again for the later tests.
		SwingUtilities.invokeAndWait(() -> gui.setVisible(true));
	}

	@Test
	public void j_showAllNodeAndReconnectLeaveAWorkingGrid() throws Exception {
		oc.setValue("oc_get_cart_temp", 23.5f);
		menuItem("ShowAllNode").run();
		// The grid appears asynchronously, so the test waits up to ten seconds for it to exist and
		// be visible.
		assertTrue(Wait.until(() -> AIV_GUI.opcuaNodesGrid != null && AIV_GUI.opcuaNodesGrid.frame.isVisible(), 10000));
		assertTrue(Wait.until(() -> "23.5".equals(gridValue("ns=2;s=oc_get_cart_temp")), 5000));
		// the reader fills the rows one after the other
		assertTrue(Wait.until(() -> "Float".equals(gridCell("ns=2;s=oc_get_cart_temp", 3))
				&& "Boolean".equals(gridCell("ns=2;s=oc_get_cart_alarm", 3))
				&& "String".equals(gridCell("ns=2;s=oc_get_fname", 3)), 5000));
		// Kept so the grid opened after reconnecting can be told apart from this one.
		OpcuaNodesGrid first = AIV_GUI.opcuaNodesGrid;

		OCOpcuaClient old = OCCtrlsGUI.ocOpcuaClient;
		// Reconnect must replace the client object and leave the old one disconnected.
		click("Reconnect", gui.getJMenuBar()).run();
		assertNotSame(old, OCCtrlsGUI.ocOpcuaClient);
		assertTrue(Wait.until(() -> OCCtrlsGUI.ocOpcuaClient.isConnected() && !old.isConnected(), 5000));

		oc.setValue("oc_get_cart_temp", 24.5f);
		menuItem("ShowAllNode").run();
		assertTrue(Wait.until(() -> AIV_GUI.opcuaNodesGrid != null && AIV_GUI.opcuaNodesGrid != first
				&& AIV_GUI.opcuaNodesGrid.frame.isVisible() && "24.5".equals(gridValue("ns=2;s=oc_get_cart_temp")), 10000));
		// the grid's own buttons work on the new client: SET lists the set nodes
		oc.setValue("oc_set_exptm", 3.5f);
		out.setLength(0);
		// SET sits in the grid frame's own menu bar; a "not connected" line would mean the grid
		// still uses the old client.
		click("SET", AIV_GUI.opcuaNodesGrid.frame.getJMenuBar()).run();
		assertTrue(Wait.until(() -> "3.5".equals(gridValue("ns=2;s=oc_set_exptm")), 10000));
		assertFalse(out.toString(), out.toString().contains("not connected"));
		// and the window's commands go through the new client
		expect(click("SetZero"), "oc_cart_zero = 1 (Int32)");
	}

	@Test
	public void z_endExits() throws Exception {
		gui.endMenuItem.setEnabled(true); // as main enables it
		// The exit arrives as a RuntimeException from menuItem. Its cause is the
		// InvocationTargetException from invokeAndWait, whose cause carries "exit 0".
		trapExit();
		try {
			menuItem("END").run();
			fail("END did not exit");
		} catch (RuntimeException e) {
			assertEquals("exit 0", e.getCause().getCause().getMessage());
		} finally {
			// Clears the security manager so the exit trap does not outlive this test.
			System.setSecurityManager(null);
		}
	}

	// ---------- driving the window as a user does ----------

	/** Runs action, then waits for the stand-in's lines "OC: line", in this order. */
	static void expect(Runnable action, String... lines) {
		// Clearing first means only lines caused by the action get matched.
		out.setLength(0);
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		boolean written = Wait.until(() -> {
			int at = 0;
			for (String line : lines) {
				// Each search starts where the last line was found, so the order matters. The
				// trailing \n stops prefix matches, e.g. "= 1" against "= 12".
				at = out.indexOf("OC: " + line + "\n", at);
				if (at < 0)
					return false;
			}
			return true;
		}, 3000);
		assertTrue("no " + String.join(", ", lines) + " in:\n" + out, written);
	}

	static Runnable click(String text) {
		return click(text, gui.getContentPane());
	}

	static Runnable click(String text, Container root) {
		// A synthetic MOUSE_CLICKED at 3,3 reaches mouseClicked listeners, unlike doClick, which
		// fires action events.
		return () -> mouse(find(root, text), 1);
	}

	/** Presses the button and releases it a little further on, so no click follows. */
	static Runnable press(String text) {
		return () -> Gui.press(find(gui.getContentPane(), text));
	}

	static JButton button(String text) {
		return (JButton) find(gui.getContentPane(), text);
	}

	static void mouse(Component c, int clicks) {
		Runnable r = () -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, clicks, false));
		// Runs directly on the event thread, because invokeAndWait throws an Error when called
		// from that thread.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
	}

	static Runnable menuItem(String text) {
		return () -> {
			try {
				// Menu items are fired with doClick, so their action listeners run.
				SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(gui.getJMenuBar(), text)).doClick());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	static Component find(Container root, String text) {
		// Returns the first button, in the order all collects them, whose text matches exactly.
		for (Component c : all(root, new ArrayList<Component>()))
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return c;
		throw new AssertionError("no button " + text);
	}

	static JComboBox<?> combo(Container root) {
		for (Component c : all(root, new ArrayList<Component>()))
			if (c instanceof JComboBox)
				return (JComboBox<?>) c;
		throw new AssertionError("no combo box");
	}

	static String gridValue(String node) {
		// Column 0 holds the node id, column 2 the value and column 3 the type.
		return gridCell(node, 2);
	}

	static String gridCell(String node, int column) {
		OpcuaNodesGrid grid = AIV_GUI.opcuaNodesGrid;
		for (int r = 0; r < grid.nodeTable.getRowCount(); r++)
			if (node.equals(grid.nodeTable.getValueAt(r, 0)))
				return String.valueOf(grid.nodeTable.getValueAt(r, column));
		// null while the row is not listed yet, which the polling conditions treat as not ready.
		return null;
	}
}
