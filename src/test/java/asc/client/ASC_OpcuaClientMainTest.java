package asc.client;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class ASC_OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.wsICDFileName, Utils.ws1URL);
		try {
			ASC_ICD icd = new ASC_ICD();
			ClientCheck.assertListsEveryNode(() -> ASC_OpcuaClient.main(new String[0]), server, "ws_exttmp", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}

	/** A server that is not there: startClient tells the failure. */
	@Test
	public void startClientFailsWithoutServer() {
		Utils.getProperties();
		ASC_OpcuaClient none = new ASC_OpcuaClient();
		try {
			assertFalse(none.startClient(Utils.ws1URL.replaceFirst(":[0-9]+/", ":1/")));
		} finally {
			none.stopClient();
		}
	}
}
