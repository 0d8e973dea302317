package testutil;

import javax.swing.JFrame;

import org.junit.Test;

import myproc.Utils;

/** The tests of the windows on the weather stations' data: two device stand-ins (ws1URL, ws2URL) serving the WS workbook. */
public abstract class WeatherGUITest<W extends JFrame> extends DeviceGUITest<W> {

	protected WeatherGUITest(Class<W> type) {
		super(type, "ws_winddir", 270, "ws_dewpoint");
	}

	@Override
	protected String icdFileName() {
		return Utils.wsICDFileName;
	}

	@Override
	protected String[] urls() {
		return new String[] { Utils.ws1URL, Utils.ws2URL };
	}

	@Test
	public void a_livePanelShowsTheStationsValuesAndHeartbeat() throws Exception {
		// the workbook's first values have one decimal, so the panel shows them whole; a new reading is cut to one decimal
		livePanel("Updated at:  ", 17.25, "17.2", "ws_error_number", 3);
	}

	@Test
	public void b_deviceComboSwitchesStation() throws Exception {
		deviceComboSwitches(11.5, 30.5);
	}

	@Test
	public void y_reconnectAfterStationWasDownAtStart() throws Exception {
		reconnectAfterFirstDeviceWasDownAtStart("--");
	}
}
