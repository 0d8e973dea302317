package pmc.client;

import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class PMCOpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.pmcICDFileName, Utils.pmcURLs[Utils.telescopeNumber - 1]);
		try {
			PMCICD icd = new PMCICD();
			ClientCheck.assertListsEveryNode(() -> PMCOpcuaClient.main(new String[0]), server, "pmc_set_exptm", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}
}
