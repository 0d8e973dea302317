package sqm.client;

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
}
