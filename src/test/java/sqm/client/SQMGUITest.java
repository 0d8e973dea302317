/*
 * Runs the shared window tests of DeviceGUITest on SQMGUI, with one device server per URL of the
 * three meters. The overrides supply the workbook, the URLs in combo order, the window and its
 * per-device clients, and which text field shows which GET node.
 */
package sqm.client;

import org.junit.BeforeClass;
import org.junit.Test;

import myproc.Utils;
import testutil.DeviceGUITest;

/** The sky-quality-meter window on three device stand-ins (sqm1URL..sqm3URL) serving the SQM workbook. */
public class SQMGUITest extends DeviceGUITest<SQMGUI> {

	public SQMGUITest() {
		// sqm_period_counts gets 4321 for the tree leaf test, and sqm_temp is the node whose
		// history is plotted.
		super(SQMGUI.class, "sqm_period_counts", 4321, "sqm_temp");
	}

	@BeforeClass
	public static void startWindow() throws Exception {
		// start() is an instance method, so a throwaway instance is built only to start the
		// servers and open the window that all tests share through static state.
		new SQMGUITest().start();
	}

	@Override
	protected String icdFileName() {
		return Utils.sqmICDFileName;
	}

	@Override
	protected String[] urls() {
		return new String[] { Utils.sqm1URL, Utils.sqm2URL, Utils.sqm3URL };
	}

	/** The window as the launcher's SQMGui tile opens it. */
	@Override
	protected SQMGUI newWindow() {
		return new SQMGUI("SQM");
	}

	@Override
	protected Object client(SQMGUI w, int i) {
		// The order must match urls() and the device combo, because deviceComboSwitches compares
		// combo entry i with client i.
		return new SQM_OpcuaClient[] { w.sqm1_OpcuaClient, w.sqm2_OpcuaClient, w.sqm3_OpcuaClient }[i];
	}

	@Override
	protected Object workClient() {
		return SQMGUI.sqm_WorkClient;
	}

	@Override
	protected Object icd(SQMGUI w) {
		return w.sqm1_OpcuaClient.sqmICD;
	}

	@Override
	protected String[][] fields() {
		// The first row, textField_0 with sqm_val, is the one the tests write and watch;
		// bigValueField also shows sqm_val, so a_ passes it as a further field to check.
		return new String[][] { { "textField_0", "sqm_val" }, { "textField_1", "sqm_raw_val" }, { "textField_2", "sqm_freq" },
				{ "textField_3", "sqm_period_counts" }, { "textField_4", "sqm_period_sec" }, { "textField_5", "sqm_temp" },
				{ "bigValueField", "sqm_val" }, { "bigTempField", "sqm_temp" } };
	}

	@Test
	public void a_livePanelShowsTheMetersValuesAndHeartbeat() throws Exception {
		// The reading time follows "Last: ", 19.75 written to sqm_val must read "19.75", and 2 in
		// sqm_error_number must show as ErrNo= 2.
		livePanel("Last: ", 19.75, "19.75", "sqm_error_number", 2, "bigValueField");
	}

	@Test
	public void b_deviceComboSwitchesMeter() throws Exception {
		deviceComboSwitches(17.5, 18.5, 19.5);
	}

	/**
	 * The y_ prefix makes this run after the shared-window tests, because it stops the first
	 * server and opens its own window.
	 */
	@Test
	public void y_reconnectAfterMeterWasDownAtStart() throws Exception {
		// nothing has arrived: the fields are empty
		reconnectAfterFirstDeviceWasDownAtStart("");
	}
}
