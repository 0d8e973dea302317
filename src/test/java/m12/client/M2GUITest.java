/*
 * Drives one M2GUI window through its status labels, state machine, mirror and motor panels, menus
 * and reconnect. The window is built once on the event thread against a DeviceServer loaded with
 * the AMC ICD at the first AMC URL. The tests share that window, server and client, and
 * NAME_ASCENDING makes them run from a to h, so later tests rely on earlier ones: h checks the M1
 * window that g opens. Writes are checked with the helpers of MirrorGuiTest, which read the
 * server's printed lines from its shared out buffer.
 */
package m12.client;

import static m12.client.MirrorGuiTest.button;
import static m12.client.MirrorGuiTest.click;
import static m12.client.MirrorGuiTest.clickSchema;
import static m12.client.MirrorGuiTest.expect;
import static m12.client.MirrorGuiTest.fields;
import static m12.client.MirrorGuiTest.menuItem;
import static m12.client.MirrorGuiTest.out;
import static m12.client.MirrorGuiTest.press;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import myproc.Utils;
import standin.DeviceServer;
import testutil.Gui;
import testutil.Wait;

/** The M2 window as its own main and the launcher's M2 icon open it (own client), on the AMC stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class M2GUITest {

	/**
	 * Kept for the whole class and stopped in stop(); the tests write device values into it and
	 * read written values back.
	 */
	static DeviceServer amc;
	static M2GUI gui;

	@BeforeClass
	public static void start() throws Exception {
		Utils.getProperties();
		amc = DeviceServer.start("./conf/" + Utils.amcICDFileName, Utils.amcURLs[0]);
		// Capture starts before the window is built, so the connection output also lands in out,
		// which the connection assertion below prints when it fails.
		Gui.captureStdout(out);
		// Swing components are built and shown on the event dispatch thread, and invokeAndWait
		// makes sure gui is set before the wait below reads it. The constructor's checked
		// exception is wrapped because the Runnable cannot throw it.
		SwingUtilities.invokeAndWait(() -> {
			try {
				gui = new M2GUI(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			gui.setVisible(true);
		});
		// Waits up to 5000 ms for the window's static client to connect, so the first test does
		// not write before the client is connected.
		assertTrue(out.toString(), Wait.until(() -> M2GUI.m12OpcuaClient.client.isConnected(), 5000));
	}

	@AfterClass
	public static void stop() {
		// Disposes every frame, including the M1 window and state machines that later tests open;
		// the null check covers a start() that failed before the server existed.
		for (Frame f : Frame.getFrames())
			f.dispose();
		if (amc != null)
			amc.stop();
	}

	@Test
	public void a_liveStatusAndHeartbeat() throws Exception {
		// The four values all differ, so a label bound to the wrong node fails the exact text
		// match: for example, the mirror centre must show Offset= 4.5 and the motor must show
		// Offset= 6.75.
		amc.setValue("M2_MIRROR_INFO.CENTER_POS", 4.5);
		amc.setValue("M2_MIRROR_INFO.TILT_X", 0.25);
		amc.setValue("M2_MIRROR_INFO.TILT_Y", -1.5);
		amc.setValue("M2_MOTOR_INFO.POS", 6.75);
		assertTrue(Wait.until(() -> gui.pistonLabel.getText().equals("Offset= 4.5") && gui.tilt_XLabel.getText().equals("Tilt_X= 0.25")
				&& gui.tilt_YLabel.getText().equals("Tilt_Y= -1.5") && gui.pistonMotorLabel.getText().equals("Offset= 6.75"), 5000));
		// the stand-in's heartbeat counts up: the counter blinks gray/green instead of keeping its first colour
		assertTrue(Wait.until(() -> gui.heartbeatLabel.getForeground() == Color.green || gui.heartbeatLabel.getForeground() == Color.gray, 5000));
	}

	@Test
	public void b_stateMachineShowsTheDeviceState() throws Exception {
		// A state value of 1 must turn the loaded button of the window's state machine green.
		amc.setValue("AMC_INFO.M2_STATE", (short) 1);
		assertTrue(Wait.until(() -> Color.green.equals(gui.m12StateMachine.loadedButton.getBackground()), 5000));
		// The menu click runs on the event thread; the state machine is hidden again after the
		// check.
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "StateMachine").doClick());
		assertTrue(gui.m12StateMachine.isVisible());
		gui.m12StateMachine.setVisible(false);
	}

	@Test
	public void c_mirrorPickAndMirrorCommands() throws Exception {
		// clickSchema makes a real Robot click at the M2 mirror point, so this test needs a
		// display. The pick must enable the mirror panel and set the selected label to M2.
		clickSchema(gui.ImageMirrorLabel, Utils.mirror2Center);
		assertTrue(Wait.until(() -> gui.mirrorPanel.isEnabled() && "M2".equals(M2GUI.selectedLabel.getText()), 2000));
		fields(gui.mirrorPanel).get(0).setText("1.5");
		fields(gui.mirrorPanel).get(1).setText("0.75");
		fields(gui.mirrorPanel).get(2).setText("-0.5");
		// The fields were filled with the centre offset, then tilt X, then tilt Y. GoRel and GoAbs
		// both send the first field, with the setpoint line expected before the command line.
		expect("SET_M2_MIRROR.CENTER_OFFSET = 1.5 (Double)", "CMD_M2.OFFSET_MIRROR = true (Boolean)", button(gui.mirrorPanel, "GoRel", null));
		expect("SET_M2_MIRROR.CENTER_POS = 1.5 (Double)", "CMD_M2.MOVE_MIRROR = true (Boolean)", button(gui.mirrorPanel, "GoAbs", null));
		expect("SET_M2_MIRROR.TILT_X = 0.75 (Double)", "CMD_M2.TILTX_MIRROR = true (Boolean)", gui.tilt_XButton);
		expect("SET_M2_MIRROR.TILT_Y = -0.5 (Double)", "CMD_M2.TILTY_MIRROR = true (Boolean)", gui.tilt_YButton);
		// Stop buttons are pressed, not clicked, because they act on the press; the tooltip tells
		// the panel's two Stop buttons apart.
		expect("CMD_M2.STOP_MIRROR = true (Boolean)", press(button(gui.mirrorPanel, "Stop", "Stop_Move")));
		// A null second line makes expect wait only for the command itself.
		expect("CMD_M2.START_HOMING = true (Boolean)", null, button(gui.mirrorPanel, "GoHome", null));
		expect("CMD_M2.STOP_HOMING = true (Boolean)", press(button(gui.mirrorPanel, "Stop", "Stop_Homing")));
		expect("CMD_M2.ENABLE_MIRROR = true (Boolean)", null, button(gui.mirrorPanel, "Enable", null));
		expect("CMD_M2.DISABLE_MIRROR = true (Boolean)", null, button(gui.mirrorPanel, "Disable", null));
	}

	@Test
	public void d_motorPickWritesTheMotorIndexAndMotorCommands() throws Exception {
		// The second entry of motor2Center is the point for motor 2, and picking it must write 2
		// to the M2 motor index.
		expect("SET_M2_MOTOR.INDEX = 2 (Int16)", () -> clickSchema(gui.ImageMirrorLabel, Utils.motor2Center[1]));
		assertTrue(Wait.until(() -> gui.motorPanel.isEnabled() && "Motor_2".equals(M2GUI.selectedLabel.getText()), 2000));
		fields(gui.motorPanel).get(0).setText("2.25");
		expect("SET_M2_MOTOR.OFFSET = 2.25 (Double)", "CMD_M2.OFFSET_MOTOR = true (Boolean)", button(gui.motorPanel, "GoRel", null));
		expect("SET_M2_MOTOR.POS = 2.25 (Double)", "CMD_M2.MOVE_MOTOR = true (Boolean)", button(gui.motorPanel, "GoAbs", null));
		expect("CMD_M2.STOP_MOTOR = true (Boolean)", press(button(gui.motorPanel, "Stop", null)));
		expect("CMD_M2.ENABLE_MOTOR = true (Boolean)", null, button(gui.motorPanel, "Enable", null));
		expect("CMD_M2.DISABLE_MOTOR = true (Boolean)", null, button(gui.motorPanel, "Disable", null));
	}

	@Test
	public void e_emergencyStopAndAmcMenu() throws Exception {
		expect("CMD_AMC.EMERGENCY_STOP = true (Boolean)", press(button(gui.getContentPane(), "STOP", "emergency stop")));
		// Each pair is a menu item's text and the AMC command it must write. expect clears out
		// before each click, so one item's line cannot satisfy the next.
		String[][] items = { { "ResetSystem", "CMD_AMC.RESET_SYSTEM" }, { "ResetAlarm", "CMD_AMC.RESET_ALARMS" },
				{ "LoadParams", "CMD_AMC.LOAD_CONF_PAR" }, { "SaveParamts", "CMD_AMC.SAVE_CONF_PAR" } };
		for (String[] item : items)
			expect(item[1] + " = true (Boolean)", () -> {
				try {
					// The menu click runs on the event thread, and invokeAndWait's checked
					// exceptions are rethrown unchecked because expect takes a Runnable.
					SwingUtilities.invokeAndWait(() -> menuItem(gui, item[0]).doClick());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
	}

	@Test
	public void f_reconnectHandsTheNewClientToTheStateMachine() throws Exception {
		// Reconnect replaces the static client; the old one is kept to check that it ends up
		// disconnected while the new one connects.
		M12OpcuaClient old = M2GUI.m12OpcuaClient;
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "Reconnect").doClick());
		M12OpcuaClient now = M2GUI.m12OpcuaClient;
		assertNotSame(old, now);
		assertTrue(Wait.until(() -> now.client.isConnected() && !old.client.isConnected(), 5000));
		// Clicking online must reach the server through the new client; the motor Stop press
		// checks the same for the panels.
		expect("CMD_MODE.M2_GO_ONLINE = true (Boolean)", () -> click(gui.m12StateMachine.onlineButton));
		expect("CMD_M2.STOP_MOTOR = true (Boolean)", press(button(gui.motorPanel, "Stop", null)));
	}

	@Test
	public void g_fileM1GuiOpensTheM1Window() throws Exception {
		// Opens an M1 window from the menu and waits for MirrorGui's static client to connect; h
		// depends on this window staying open.
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "M1GUI").doClick());
		assertTrue(gui.m1gui != null && gui.m1gui.isVisible());
		assertTrue(Wait.until(() -> MirrorGui.m12OpcuaClient.client.isConnected(), 5000));
	}

	@Test
	public void h_reconnectHandsTheNewClientToTheM1Window() throws Exception {
		// Depends on g: after the M2 window reconnects, MirrorGui's static client must be the very
		// same object as M2GUI's, and the M1 window's error form must use the new client too.
		M12OpcuaClient old = MirrorGui.m12OpcuaClient;
		SwingUtilities.invokeAndWait(() -> menuItem(gui, "Reconnect").doClick());
		M12OpcuaClient now = M2GUI.m12OpcuaClient;
		assertTrue(MirrorGui.m12OpcuaClient == now);
		assertTrue(Wait.until(() -> now.client.isConnected() && !old.client.isConnected(), 5000));
		expect("CMD_MODE.M1_GO_ONLINE = true (Boolean)", () -> click(gui.m1gui.m12StateMachine.onlineButton));
		assertTrue(gui.m1gui.errorForm.client == now.client);
	}
}
