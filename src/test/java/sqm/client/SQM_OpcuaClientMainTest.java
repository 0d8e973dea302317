package sqm.client;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class SQM_OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.sqmICDFileName, Utils.sqm1URL);
		try {
			SQM_ICD icd = new SQM_ICD();
			ClientCheck.assertListsEveryNode(() -> SQM_OpcuaClient.main(new String[0]), server, "sqm_val", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}

	/** A server that is not there: startClient tells the failure. */
	@Test
	public void startClientFailsWithoutServer() {
		Utils.getProperties();
		SQM_OpcuaClient none = new SQM_OpcuaClient();
		try {
			assertFalse(none.startClient(Utils.sqm1URL.replaceFirst(":[0-9]+/", ":1/")));
		} finally {
			none.stopClient();
		}
	}
}
