package ws.client;

import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class WS_OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.wsICDFileName, Utils.ws1URL);
		try {
			WS_ICD icd = new WS_ICD();
			ClientCheck.assertListsEveryNode(() -> WS_OpcuaClient.main(new String[0]), server, "ws_exttmp", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}
}
