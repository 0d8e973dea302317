package m12.client;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class M12OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.amcICDFileName, Utils.amcURLs[Utils.telescopeNumber - 1]);
		try {
			M12ICD icd = new M12ICD();
			ClientCheck.assertListsEveryNode(() -> M12OpcuaClient.main(new String[0]), server, "SET_M1_MIRROR.CENTER_OFFSET", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}

	/** A start that connects and sets up the client says so. */
	@Test
	public void startClientReportsTheConnection() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.amcICDFileName, Utils.amcURLs[0]);
		M12OpcuaClient client = new M12OpcuaClient();
		try {
			assertTrue(client.startClient(Utils.amcURLs[0]));
		} finally {
			client.stopClient();
			server.stop();
		}
	}
}
