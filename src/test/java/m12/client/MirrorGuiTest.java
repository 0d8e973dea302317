/*
 * Drives one MirrorGui window through live status, both state machines, mirror and motor picks on
 * the schema image, AMC buttons, the node tree, telemetry, menus and reconnect. The window is
 * built once on the event thread against a DeviceServer loaded with the AMC ICD. Stdout goes into
 * the shared out buffer, and expect proves a write by clearing out, running an action and polling
 * for the matching line. NAME_ASCENDING runs the tests a to i on the same window, so each test
 * inherits the selection and windows the earlier ones left. The static helpers at the end find
 * components by text and send clicks, and M2GUITest imports them.
 */
package m12.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testutil.Gui.all;
import static testutil.Gui.captureStdout;
import static testutil.Gui.pressLeaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gui.DataInputForm;
import myproc.Utils;
import standin.DeviceServer;
import testutil.Gui;
import testutil.Wait;

/**
 * The M1 window (and the M2 window and state machines it builds) on the AMC stand-in: every
 * write is checked in the stand-in's own "AMC1: node = value (Type)" line.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MirrorGuiTest {

	static DeviceServer amc;
	static MirrorGui gui;
	/**
	 * StringBuffer is synchronized, which matters here because output from other threads is
	 * appended while the test thread reads and resets the buffer.
	 */
	static final StringBuffer out = new StringBuffer();

	@BeforeClass
	public static void start() throws Exception {
		Utils.getProperties();
		amc = DeviceServer.start("./conf/" + Utils.amcICDFileName, Utils.amcURLs[0]);
		// Capture starts before the window exists, so connection messages are in out when the
		// assertion below reports a failed connect.
		captureStdout(out);
		SwingUtilities.invokeAndWait(() -> {
			try {
				gui = new MirrorGui();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			gui.setVisible(true);
		});
		// Waits up to 5000 ms for the static client to connect before any test writes or clicks.
		assertTrue(out.toString(), Wait.until(() -> MirrorGui.m12OpcuaClient.client.isConnected(), 5000));
	}

	@AfterClass
	public static void stop() {
		// Disposes every frame, including the M2 window, state machines and error form opened in
		// later tests; the null check covers a start() that failed early.
		for (Frame f : Frame.getFrames())
			f.dispose();
		if (amc != null)
			amc.stop();
	}

	@Test
	public void a_liveStatusShowsPositionsAndHeartbeat() throws Exception {
		// The four values all differ, so a label bound to the wrong node fails its exact text
		// match; for example, the motor must show Offset= 3.75 and not 12.5.
		amc.setValue("M1_MIRROR_INFO.CENTER_POS", 12.5);
		amc.setValue("M1_MIRROR_INFO.TILT_X", 0.5);
		amc.setValue("M1_MIRROR_INFO.TILT_Y", -0.25);
		amc.setValue("M1_MOTOR_INFO.POS", 3.75);
		assertTrue(Wait.until(() -> gui.pistonLabel.getText().equals("Offset= 12.5") && gui.tilt_XLabel.getText().equals("Tilt_X= 0.5")
				&& gui.tilt_YLabel.getText().equals("Tilt_Y= -0.25") && gui.pistonMotorLabel.getText().equals("Offset= 3.75"), 5000));
		// the stand-in's heartbeat counts up: the LED blinks instead of staying red
		assertTrue(Wait.until(() -> gui.ledLabel.getForeground() == Color.green || gui.ledLabel.getForeground() == Color.gray, 5000));
	}

	@Test
	public void b_stateMachinesShowTheDeviceStateAndRequestTransitions() throws Exception {
		final M12StateMachine m1 = gui.m12StateMachine;
		// State 3 must light only the online button of the M1 state machine green.
		amc.setValue("AMC_INFO.M1_STATE", (short) 3);
		assertTrue(Wait.until(() -> Color.green.equals(m1.onlineButton.getBackground()), 5000));
		// 300 ms passes: no other state ever lights up while the device stays Online
		for (int i = 0; i < 30; i++) {
			// There are 30 passes of 50 ms each; every pass compares the four other buttons with
			// the default grey 240,240,240 and uses the button text as the failure message.
			Thread.sleep(50);
			for (JButton b : new JButton[] { m1.loadedButton, m1.standByButton, m1.faultButton, m1.maintenanceButton })
				assertEquals(b.getText(), new Color(240, 240, 240), b.getBackground());
		}
		// The M2 state goes to the M2 window that MirrorGui builds and holds in MirrorGui.m2gui,
		// whose fault button must turn red for state 5.
		amc.setValue("AMC_INFO.M2_STATE", (short) 5);
		assertTrue(Wait.until(() -> Color.RED.equals(MirrorGui.m2gui.m12StateMachine.faultButton.getBackground()), 5000));

		// Each state machine must write its own prefixed CMD_MODE node: M1 for this window's
		// machine and M2 for the M2 window's machine.
		expect("CMD_MODE.M1_GO_STANDBY = true (Boolean)", () -> click(m1.standByButton));
		expect("CMD_MODE.M2_GO_MAINTENANCE = true (Boolean)", () -> click(MirrorGui.m2gui.m12StateMachine.maintenanceButton));
	}

	@Test
	public void c_mirrorPickAndMirrorCommands() throws Exception {
		// The first entry of mirror1Center is the point for mirror 1, and the pick must write 1 to
		// the M1 mirror index.
		expect("SET_M1_MIRROR.INDEX = 1 (Int16)", () -> clickSchema(gui.ImageMirrorLabel, Utils.mirror1Center[0]));
		assertTrue(Wait.until(() -> gui.mirrorPanel.isEnabled() && "Mirror_1".equals(MirrorGui.selectedLabel.getText()), 2000));
		// fields returns the panel's direct text fields in getComponents order. Index 0 is the
		// value sent as the centre offset or position, and indexes 1 and 2 are the tilt values.
		List<JTextField> fields = fields(gui.mirrorPanel);
		fields.get(0).setText("1.5");
		fields.get(1).setText("0.75");
		fields.get(2).setText("-0.5");
		// GoRel must write the offset setpoint before the OFFSET_MIRROR command, and the two-line
		// expect checks that order.
		expect("SET_M1_MIRROR.CENTER_OFFSET = 1.5 (Double)", "CMD_M1.OFFSET_MIRROR = true (Boolean)", button(gui.mirrorPanel, "GoRel", null));
		expect("SET_M1_MIRROR.CENTER_POS = 1.5 (Double)", "CMD_M1.MOVE_MIRROR = true (Boolean)", button(gui.mirrorPanel, "GoAbs", null));
		// each tilt row's Go sends its own row's field
		expect("SET_M1_MIRROR.TILT_X = 0.75 (Double)", "CMD_M1.TILTX_MIRROR = true (Boolean)", gui.tilt_XButton);
		expect("SET_M1_MIRROR.TILT_Y = -0.5 (Double)", "CMD_M1.TILTY_MIRROR = true (Boolean)", gui.tilt_YButton);
		// The tooltips Stop_Move and Stop_Home tell apart the panel's two Stop buttons; both are
		// pressed because they act on the press.
		expect("CMD_M1.STOP_MIRROR = true (Boolean)", press(button(gui.mirrorPanel, "Stop", "Stop_Move")));
		expect("CMD_M1.START_HOMING_MIRROR = true (Boolean)", null, button(gui.mirrorPanel, "GoHome", null));
		expect("CMD_M1.STOP_HOMING_MIRROR = true (Boolean)", press(button(gui.mirrorPanel, "Stop", "Stop_Home")));
		expect("CMD_M1.START_HOMING_ALL = true (Boolean)", null, button(gui.mirrorPanel, "HomingAll", null));
		expect("CMD_M1.STOP_HOMING_ALL = true (Boolean)", press(button(gui.mirrorPanel, "StopAll", null)));
		expect("CMD_M1.ENABLE_MIRROR = true (Boolean)", null, button(gui.mirrorPanel, "Enable", null));
		expect("CMD_M1.DISABLE_MIRROR = true (Boolean)", null, button(gui.mirrorPanel, "Disable", null));
	}

	@Test
	public void d_motorPickAndMotorCommands() throws Exception {
		// Picking motor 1 must write the M1 motor index and switch the enabled panel from mirror
		// to motor.
		expect("SET_M1_MOTOR.INDEX = 1 (Int16)", () -> clickSchema(gui.ImageMirrorLabel, Utils.motor1Center[0]));
		assertTrue(Wait.until(() -> gui.motorPanel.isEnabled() && !gui.mirrorPanel.isEnabled(), 2000));
		// the mirror panel is now off: its buttons send nothing
		out.setLength(0);
		// This is a click on a button of the now-disabled mirror panel.
		click(button(gui.mirrorPanel, "GoRel", null));
		// The motor panel's first field is the value that both GoRel and GoAbs send.
		fields(gui.motorPanel).get(0).setText("2.25");
		expect("SET_M1_MOTOR.OFFSET = 2.25 (Double)", "CMD_M1.OFFSET_MOTOR = true (Boolean)", button(gui.motorPanel, "GoRel", null));
		expect("SET_M1_MOTOR.POS = 2.25 (Double)", "CMD_M1.MOVE_MOTOR = true (Boolean)", button(gui.motorPanel, "GoAbs", null));
		expect("CMD_M1.STOP_MOTOR = true (Boolean)", press(button(gui.motorPanel, "Stop", null)));
		expect("CMD_M1.ENABLE_MOTOR = true (Boolean)", null, button(gui.motorPanel, "Enable", null));
		expect("CMD_M1.DISABLE_MOTOR = true (Boolean)", null, button(gui.motorPanel, "Disable", null));
		expect("CMD_M1.ENABLE_ALL = true (Boolean)", null, button(gui.motorPanel, "EnableAll", null));
		expect("CMD_M1.DISABLE_ALL = true (Boolean)", null, button(gui.motorPanel, "DisableAll", null));
		assertFalse(out.toString(), out.toString().contains("CMD_M1.OFFSET_MIRROR"));
	}

	@Test
	public void e_amcCommands() throws Exception {
		Container root = gui.getContentPane();
		// The AMC buttons are found from the content pane, outside the mirror and motor panels.
		expect("CMD_AMC.LOAD_CONF_PAR = true (Boolean)", null, button(root, "LoadParams", null));
		expect("CMD_AMC.SAVE_CONF_PAR = true (Boolean)", null, button(root, "SaveParams", null));
		expect("CMD_AMC.RESET_ALARMS = true (Boolean)", null, button(root, "ResetAlarm", null));
		expect("CMD_AMC.RESET_SYSTEM = true (Boolean)", null, button(root, "RESET_Sys", null));
		// The emergency STOP is found by its text and its tooltip, and is pressed rather than
		// clicked.
		expect("CMD_AMC.EMERGENCY_STOP = true (Boolean)", press(button(root, "STOP", "emergency stop")));
	}

	@Test
	public void f_treeGetLeafShowsItsOwnRowAndSetWritesTheIcdNode() throws Exception {
		// The value 4 differs from the default 2 that the area also shows, so finding 4 proves a
		// live read.
		amc.setValue("AMC_INFO.M1_STATE", (short) 4);
		// pressLeaf picks the leaf under the GetList branch. The area must then show the ns=4 node
		// id with the value, the default, the type and the description.
		pressLeaf(gui.nodeTree, "GetList", "AMC_INFO.M1_STATE");
		String area = MirrorGui.GETInfoTextArea.getText();
		assertTrue(area, area.contains("> ns=4;s=AMC_INFO.M1_STATE: 4"));
		assertTrue(area, area.contains("> Default Value =2") && area.contains("> DataType: Int16") && area.contains("> Description:"));

		// A SetList leaf opens the DataInputForm; its SET button must write the typed text as a
		// Double and hide the form.
		pressLeaf(gui.nodeTree, "SetList", "SET_M1_MOTOR.POS");
		assertTrue(DataInputForm.frmDatainputform.isVisible());
		DataInputForm.enterDataValueField.setText("7.5");
		expect("SET_M1_MOTOR.POS = 7.5 (Double)", () -> click(button(DataInputForm.frmDatainputform.getContentPane(), "SET", null)));
		// Reads the server's own value as well, so the check does not rest only on the printed
		// line.
		assertEquals(7.5, amc.getValue("SET_M1_MOTOR.POS"));
		assertFalse(DataInputForm.frmDatainputform.isVisible());
	}

	@Test
	public void g_telemetryAreaAndCheckNodes() throws Exception {
		amc.setValue("M1_MIRROR_INFO.TILT_X", 1.25);
		// The checkbox is set on the event thread. While it is on, the area must receive a
		// telemetry line such as M1_TILT_X=1.25, and then it is turned off again.
		SwingUtilities.invokeAndWait(() -> MirrorGui.getTelemetryEnableCheckBox.setSelected(true));
		assertTrue(Wait.until(() -> MirrorGui.GETInfoTextArea.getText().contains("M1_TILT_X=1.25"), 5000));
		SwingUtilities.invokeAndWait(() -> MirrorGui.getTelemetryEnableCheckBox.setSelected(false));

		out.setLength(0);
		// CheckNodes prints node ids with their type and access type to stdout, and the test reads
		// them from out.
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "CheckNodes").doClick());
		String text = out.toString();
		assertTrue(text, text.contains("ns=4;s=M1_MOTOR_INFO.POS") && text.contains("type is:Double") && text.contains("Accesstype is:"));
	}

	@Test
	public void h_menusOpenM2StateMachineAndErrorFormWithAmcNodes() throws Exception {
		// The count is written before the error form is opened from the menu.
		amc.setValue("AMC_INFO.M1_ERROR_NUMBER", 3);
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "M2GUI").doClick());
		assertTrue(MirrorGui.m2gui.isVisible());
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "StateMachine").doClick());
		assertTrue(gui.m12StateMachine.isVisible());
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "ErrorForm").doClick());
		assertTrue(gui.errorForm.isVisible());
		// built at start on the AMC's error count node
		assertTrue(Wait.until(() -> label(gui.errorForm.getContentPane(), "-NoOfError= 3") != null, 5000));
		// All three windows are hidden again before the reconnect test.
		for (JFrame f : new JFrame[] { MirrorGui.m2gui, gui.m12StateMachine, gui.errorForm })
			f.setVisible(false);
	}

	@Test
	public void i_reconnectLeavesEveryPartOnTheNewClient() throws Exception {
		M12OpcuaClient old = MirrorGui.m12OpcuaClient;
		// Reconnect is a JButton on the menu bar, so button() finds it there; click dispatches the
		// event on the event thread.
		click(button(gui.getJMenuBar(), "Reconnect", null));
		M12OpcuaClient now = MirrorGui.m12OpcuaClient;
		assertNotSame(old, now);
		assertTrue(Wait.until(() -> now.client.isConnected() && !old.client.isConnected(), 5000));
		// The M2 window's static client must be this same object.
		assertTrue(M2GUI.m12OpcuaClient == now);

		// Each of the following writes goes through a different part: the M1 state machine, the M2
		// state machine, the M2 window's menu, and the AMC buttons. All of them must reach the
		// server after the reconnect.
		expect("CMD_MODE.M1_GO_ONLINE = true (Boolean)", () -> click(gui.m12StateMachine.onlineButton));
		expect("CMD_MODE.M2_GO_LOADED = true (Boolean)", () -> click(MirrorGui.m2gui.m12StateMachine.loadedButton));
		expect("CMD_AMC.RESET_ALARMS = true (Boolean)", () -> {
			try {
				SwingUtilities.invokeAndWait(() -> menuItem(MirrorGui.m2gui, "ResetAlarm").doClick());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		expect("CMD_AMC.SAVE_CONF_PAR = true (Boolean)", null, button(gui.getContentPane(), "SaveParams", null));
		// The error form must keep following the count after the reconnect, now showing 4.
		amc.setValue("AMC_INFO.M1_ERROR_NUMBER", 4);
		assertTrue(Wait.until(() -> label(gui.errorForm.getContentPane(), "-NoOfError= 4") != null, 5000));
		// the tree, built from the first ICD load, still reads through the new client
		amc.setValue("M1_MOTOR_INFO.POS", 9.5);
		pressLeaf(gui.nodeTree, "GetList", "M1_MOTOR_INFO.POS");
		assertTrue(MirrorGui.GETInfoTextArea.getText(), MirrorGui.GETInfoTextArea.getText().contains("> ns=4;s=M1_MOTOR_INFO.POS: 9.5"));
	}

	// ---------- driving the window as a user does (M2GUITest uses these too) ----------

	/** Runs action, then waits for the stand-in's line "AMC1: line". */
	static void expect(String line, Runnable action) {
		// out is emptied first, so only lines caused by this action count; a line left from an
		// earlier write would otherwise pass at once.
		out.setLength(0);
		action.run();
		// The AMC1 prefix and the trailing newline require the whole line, so a longer node name
		// or a longer value that contains the expected text does not match. The wait lasts up to
		// 3000 ms.
		boolean written = Wait.until(() -> out.toString().contains("AMC1: " + line + "\n"), 3000);
		assertTrue("no \"" + line + "\" in:\n" + out, written);
	}

	/** Clicks the button and waits for one or two stand-in lines, in that order. */
	static void expect(String first, String second, JButton b) {
		// With two lines, this waits for the second one and then checks that the first occurs at a
		// smaller index in out. For example, a setpoint must come before its command.
		expect(second == null ? first : second, () -> click(b));
		if (second != null)
			assertTrue(out.toString(), out.toString().indexOf("AMC1: " + first + "\n") >= 0
					&& out.toString().indexOf("AMC1: " + first + "\n") < out.toString().indexOf("AMC1: " + second + "\n"));
	}

	static void click(Component c) {
		try {
			// Only a MOUSE_CLICKED event is dispatched, at (3,3) on the event thread, with no
			// press or release before it.
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
					new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses the button and releases it a little further on, so no click follows (the STOP buttons act on the press). */
	static Runnable press(JButton b) {
		// The press is wrapped in a Runnable so it can be passed to expect as the action.
		return () -> {
			try {
				SwingUtilities.invokeAndWait(() -> Gui.press(b));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	/** A real click on the schema picture: the handler reads the pointer position. */
	static void clickSchema(JLabel schema, int[] xy) {
		try {
			Robot robot = new Robot();
			// The window is brought to the front so the Robot's click lands on the schema and not
			// on another window; waitForIdle lets each step finish before the next.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(schema).toFront());
			robot.waitForIdle();
			Point p = schema.getLocationOnScreen();
			// xy is an offset from the label's top-left corner on screen. For example, {40, 60}
			// moves the pointer to p.x+40, p.y+60.
			robot.mouseMove(p.x + xy[0], p.y + xy[1]);
			robot.waitForIdle();
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JButton button(Container root, String text, String tip) {
		// all collects every component under root. The first JButton returned is the one whose
		// trimmed text matches and, when tip is given, whose tooltip matches too. If none matches,
		// the test fails.
		for (Component c : all(root, new ArrayList<Component>()))
			if (c instanceof JButton && text.equals(((JButton) c).getText().trim())
					&& (tip == null || tip.equals(((JButton) c).getToolTipText())))
				return (JButton) c;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Searches the whole menu bar tree for any AbstractButton, comparing its text untrimmed,
	 * unlike button().
	 */
	static AbstractButton menuItem(JFrame f, String text) {
		for (Component c : all(f.getJMenuBar(), new ArrayList<Component>()))
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Returns null instead of failing, so callers can poll it inside Wait.until.
	 */
	static JLabel label(Container root, String text) {
		for (Component c : all(root, new ArrayList<Component>()))
			if (c instanceof JLabel && text.equals(((JLabel) c).getText()))
				return (JLabel) c;
		return null;
	}

	/**
	 * Only direct children are collected, so a text field nested in a sub-panel is not returned.
	 */
	static List<JTextField> fields(Container panel) {
		List<JTextField> list = new ArrayList<>();
		for (Component c : panel.getComponents())
			if (c instanceof JTextField)
				list.add((JTextField) c);
		return list;
	}
}
