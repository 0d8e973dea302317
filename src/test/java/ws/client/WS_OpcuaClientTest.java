package ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

import myproc.Utils;
import standin.DeviceServer;
import testutil.Wait;

/**
 * The weather station client on the OPC UA client replacement (stubs/, on Eclipse Milo), against the
 * device stand-in serving ws1URL with the WS workbook.
 */
public class WS_OpcuaClientTest {

	private static DeviceServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		Utils.getProperties();
		server = DeviceServer.start("./conf/" + Utils.wsICDFileName, Utils.ws1URL);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** startClient, then a read, a write read back, data changes in the client's fields, raw history and FindServers. */
	@Test
	public void readsWritesMonitorsAndReadsHistory() throws Exception {
		WS_OpcuaClient ws = new WS_OpcuaClient();
		try {
			assertTrue(ws.startClient(Utils.ws1URL));
			assertTrue(ws.isConnected());
			String first = server.getValue("ws_exttmp").toString();
			assertEquals(first, ws.readValue(2, "ws_exttmp").toString());
			assertTrue(Wait.until(() -> first.equals(ws.extTemp), 5000));

			ws.client.writeValue(new NodeId(2, "ws_exttmp"), 23.25);
			assertEquals("23.25", ws.readValue(2, "ws_exttmp").toString());
			assertTrue(Wait.until(() -> "23.25".equals(ws.extTemp), 5000));
			server.setValue("ws_exttmp", 7.5);
			assertTrue(Wait.until(() -> "7.5".equals(ws.extTemp), 5000));

			DataValue[] history = ws.readHistory("ns=2;s=ws_exttmp");
			assertTrue(history.length > 2);
			assertEquals("7.5", history[history.length - 1].getValue().toString());

			Object[][] servers = Utils.getDiscoverTable(Utils.ws1URL);
			assertEquals(1, servers.length);
			assertEquals("Server", servers[0][2]);
			assertTrue(servers[0][5].toString().startsWith(Utils.ws1URL.substring(0, Utils.ws1URL.lastIndexOf('/'))));
		} finally {
			ws.stopClient();
		}
		assertFalse(ws.isConnected());
	}

	/** A node the server lacks gives null; a server that is not there leaves the client unconnected and stoppable. */
	@Test
	public void unknownNodeAndMissingServer() throws Exception {
		WS_OpcuaClient ws = new WS_OpcuaClient();
		try {
			assertTrue(ws.startClient(Utils.ws1URL));
			assertNull(ws.getDataValue("ns=2;s=ws_no_such_node"));
			assertNull(ws.readValue(2, "ws_no_such_node"));
			assertEquals(server.getValue("ws_exttmp").getClass().getSimpleName(), ws.getNodeType("ns=2;s=ws_exttmp"));
		} finally {
			ws.stopClient();
		}

		WS_OpcuaClient none = new WS_OpcuaClient();
		try {
			String url = Utils.ws1URL.replaceFirst(":[0-9]+/", ":1/");
			assertFalse(none.startClient(url));
			assertFalse(none.isConnected());
		} finally {
			none.stopClient();
		}
	}
}
