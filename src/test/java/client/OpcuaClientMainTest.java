package client;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import myproc.Utils;
import pmc.client.PMCICD;
import standin.DeviceServer;
import testutil.ClientCheck;

public class OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.pmcICDFileName, Utils.pmcURLs[Utils.telescopeNumber - 1]);
		try {
			PMCICD icd = new PMCICD();
			ClientCheck.assertListsEveryNode(() -> OpcuaClient.main(new String[0]), server, "pmc_set_exptm", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}

	/** A status read that fails (this device has no PMC nodes) skips that pass: both status threads live on. */
	@Test
	public void statusThreadsOutliveAFailedRead() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.wsICDFileName, Utils.ws1URL);
		OpcuaClient questo = new OpcuaClient();
		try {
			questo.startClient(Utils.ws1URL, 1);
			Thread.sleep(2500);
			assertTrue(questo.getServerStatusThread.isAlive());
			assertTrue(questo.getDeviceLinkStatusThread.isAlive());
		} finally {
			questo.stopClient();
			server.stop();
		}
	}
}
