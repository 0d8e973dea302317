/*
 * Drives the launcher window end to end. A copied settings file is loaded, a device server starts
 * at the first PMC URL, and the launcher is built on the Swing thread. Clicks on the first
 * telescope radio button and on the private PMC icon label then open the PMC window. The test
 * writes node values on the server and waits for the window's labels, plot series and heartbeat to
 * follow, reselects telescope 1 to check that the window is rebuilt, then selects telescope 2 with
 * a second server to check where a fetched image lands. stop() releases windows, servers and files
 * in one class teardown.
 */
package pmc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import gui.AIV_GUI;
import myproc.Utils;
import standin.DeviceServer;
import testutil.Wait;

/**
 * The PMC window opened from the launcher's PMC icon, on the device stand-in serving pmcURL_1.
 */
public class PMCLauncherTest {

	private static DeviceServer server, second;
	private static AIV_GUI launcher;
	private static File settings;

	@AfterClass
	public static void stop() throws Exception {
		// A WINDOW_CLOSING event runs the frame's window listeners and close operation as a user
		// close would, and invokeAndWait makes teardown wait for them.
		if (AIV_GUI.pmcGUI != null)
			SwingUtilities.invokeAndWait(() -> AIV_GUI.pmcGUI.frmPmcGui
					.dispatchEvent(new WindowEvent(AIV_GUI.pmcGUI.frmPmcGui, WindowEvent.WINDOW_CLOSING)));
		if (launcher != null)
			SwingUtilities.invokeAndWait(() -> launcher.aivJFrame.dispose());
		if (server != null)
			server.stop();
		if (second != null)
			second.stop();
		// File.delete returns false rather than throwing when the file is absent, so no existence
		// check is needed.
		new File("./conf/image_2.fits").delete();
		if (settings != null)
			settings.delete();
	}

	private static void click(Component c) throws Exception {
		// Dispatches one synthetic left click at (1,1) straight to the component on the event
		// thread, so mouse listeners on labels and radio buttons fire; a JLabel has no doClick to
		// use instead.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	/** Waits until no sample has been plotted for a second, then gives the count. */
	private static int settledRaErrorCount() throws InterruptedException {
		int count;
		// Samples the count, sleeps a second and compares: 5 then 5 returns 5, while 5 then 6
		// loops again with 6 as the new sample.
		do {
			count = PMCGUI.combinedCooErrorPlots.raErrorSeries.getItemCount();
			Thread.sleep(1000);
		} while (count != PMCGUI.combinedCooErrorPlots.raErrorSeries.getItemCount());
		return count;
	}

	@Test
	public void pmcWindowFromTheLauncherFollowsTheDeviceAlsoAfterTheTelescopeChoice() throws Exception {
		// Anything written to the settings during the test goes to this temporary copy, which
		// stop() deletes.
		settings = File.createTempFile("GUIconfig", ".properties");
		Files.copy(Paths.get(Utils.propertiesFileName), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Utils.propertiesFileName = settings.getPath();
		Utils.getProperties();
		server = DeviceServer.start("./conf/" + Utils.pmcICDFileName, Utils.pmcURLs[0]);
		PMCGUITest.warmUp(Utils.pmcURLs[0]);

		// The launcher is built and shown on the event thread; its constructor's checked exception
		// is wrapped because a Runnable cannot throw it.
		SwingUtilities.invokeAndWait(() -> {
			try {
				launcher = new AIV_GUI();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			launcher.aivJFrame.setVisible(true);
		});
		// setSelected fires no mouse listener, so a click follows; selecting first means the
		// handler sees telescope 1 chosen.
		AIV_GUI.rdBtnTelesc[0].setSelected(true);
		click(AIV_GUI.rdBtnTelesc[0]);
		// pmcGuiLabel is private in AIV_GUI, so it is read by reflection.
		Field pmcIcon = AIV_GUI.class.getDeclaredField("pmcGuiLabel");
		pmcIcon.setAccessible(true);
		click((Component) pmcIcon.get(launcher));
		// The window lands in the static AIV_GUI.pmcGUI; up to 20 s is allowed for it to connect
		// and show.
		assertTrue(Wait.until(() -> AIV_GUI.pmcGUI != null && AIV_GUI.pmcGUI.frmPmcGui.isShowing(), 20000));
		PMCGUI first = AIV_GUI.pmcGUI;
		assertFalse(first.exitMenuItem.isEnabled());
		server.setValue("pmc_error_number", 2);
		assertTrue(Wait.until(() -> first.errorNoLabel.getText().equals("ErrorNo=2"), 5000));

		// choosing the telescope again rebuilds the window on the same client: one sample, one point
		click(AIV_GUI.rdBtnTelesc[0]);
		// A different pmcGUI instance plus a connected work client shows that the click rebuilt
		// the window rather than reusing it.
		assertTrue(Wait.until(() -> AIV_GUI.pmcGUI != first && PMCGUI.workOpcuaClient.client.isConnected(), 20000));
		assertNotSame(first, AIV_GUI.pmcGUI);
		int plotted = settledRaErrorCount();
		server.setValue("pmc_raerr", 0.4321);
		// One written value must add exactly one point: the count must rise within 5 s but not by
		// two within the next 2 s, e.g. from 7 to 8 and never 9.
		assertTrue(Wait.until(() -> PMCGUI.combinedCooErrorPlots.raErrorSeries.getItemCount() > plotted, 5000));
		assertFalse(Wait.until(() -> PMCGUI.combinedCooErrorPlots.raErrorSeries.getItemCount() > plotted + 1, 2000));
		String beat = AIV_GUI.pmcGUI.heartbeatLabel.getText();
		// A changing heartbeat label shows that the rebuilt window still reads the live counter.
		assertTrue(Wait.until(() -> !AIV_GUI.pmcGUI.heartbeatLabel.getText().equals(beat), 5000));
		// ASTRI.2's window puts the image it fetches in ViewAllDevices' second slot
		second = DeviceServer.start("./conf/" + Utils.pmcICDFileName, Utils.pmcURLs[1]);
		PMCGUITest.warmUp(Utils.pmcURLs[1]);
		PMCGUI before = AIV_GUI.pmcGUI;
		AIV_GUI.rdBtnTelesc[1].setSelected(true);
		click(AIV_GUI.rdBtnTelesc[1]);
		assertTrue(Wait.until(() -> AIV_GUI.pmcGUI != before && PMCGUI.workOpcuaClient.client.isConnected(), 20000));
		// Slot 1 must be empty before the fetch, and slot 0 must still be empty after it, so the
		// image goes only to slot 1.
		JLabel slot = PMCGUI.showAllImages.arrayImageLabel[1];
		assertEquals(null, slot.getIcon());
		click(PMCGUITest.find(AIV_GUI.pmcGUI.frmPmcGui.getContentPane(), AbstractButton.class, "GetLastImage"));
		assertTrue(Wait.until(() -> slot.getIcon() != null, 15000));
		// An icon as wide as its label shows that the image was scaled to the slot.
		assertEquals(slot.getWidth(), slot.getIcon().getIconWidth());
		assertEquals(null, PMCGUI.showAllImages.arrayImageLabel[0].getIcon());
	}
}
