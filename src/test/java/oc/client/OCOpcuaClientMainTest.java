package oc.client;

import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class OCOpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.ocICDFileName, Utils.ocURL);
		try {
			OCICD icd = new OCICD();
			ClientCheck.assertListsEveryNode(() -> OCOpcuaClient.main(new String[0]), server, "oc_set_reletive_shift", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}
}
