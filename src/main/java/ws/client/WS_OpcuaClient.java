/*
 * Connects to an OPC UA weather-station server, subscribes to its readable nodes and keeps the
 * latest value of each in public string and int fields that other code reads directly. startClient
 * checks that the host answers, tunes the UaClient limits and timeouts, registers one
 * Subscription, connects, builds a DataPoint per node in the WS_ICD get list, and attaches each to
 * the subscription with dataChangeListener. That listener matches each change by node identifier
 * and writes the value into its field. Many read helpers overwrite the shared nodeId field, which
 * test and main1 then reuse. stopClient detaches the subscription and disconnects.
 */
package ws.client;

import client.DataPoint;
import client.OpcuaUtils;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.FileTypeOpenMode;
import com.prosysopc.ua.SecureIdentityException;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.AddressSpaceException;
import com.prosysopc.ua.client.MonitoredDataItem;
import com.prosysopc.ua.client.MonitoredDataItemListener;
import com.prosysopc.ua.client.MonitoredEventItem;
import com.prosysopc.ua.client.Subscription;
import com.prosysopc.ua.client.SubscriptionAliveListener;
import com.prosysopc.ua.client.SubscriptionNotificationListener;
import com.prosysopc.ua.client.UaClient;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.nodes.UaType;
import com.prosysopc.ua.nodes.UaVariable;
import com.prosysopc.ua.types.opcua.client.FileTypeImpl;

import gui.AIV_GUI;
import gui.DataInputForm;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.text.BadLocationException;

import m12.client.MirrorGui;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NotificationData;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.tcp.io.TcpConnection;

public class WS_OpcuaClient {

	/**
	 * Replaced with a new UaClient on every startClient(String) call, so a reference held from
	 * before that call points at the old client.
	 */
	public UaClient client = new UaClient();

	WS_ICD wsICD = new WS_ICD();// Weather Station Interface Control Document
	private Subscription subscription;
	/**
	 * Prefix for every subscription log line; setServerIndex rewrites it, so index 2 gives "WS2>".
	 */
	private String devAcronym = "WS>";
	/**
	 * One entry per node in wsICD.get_NodeName_List, added in list order by CreateDataPoints;
	 * activateMonitoringAll uses the same order when it reports failures by item number.
	 */
	private List<DataPoint> dataPointList = new ArrayList<DataPoint>();

	/**
	 * Last node id resolved by any read helper; test and main1 read whichever node the previous
	 * call left here.
	 */
	public NodeId nodeId;

	OpcuaUtils opcuaUtils = new OpcuaUtils();

	public DataInputForm dataInputForm = new DataInputForm("WS"); // Weather Station Server

	/**
	 * Stays -1 until setServerIndex is called, which also fixes the log prefix.
	 */
	private int telescopeIndex = -1;
	/**
	 * Number of hours readHistory looks back from the current time.
	 */
	public int historyIndex = 1;

	/**
	 * Written only by dataChangeListener, each holding the text form of the last value pushed for
	 * its node, and null until the first change arrives.
	 */
	public String extTemp, insideTemp, extUmid, insideUmid, windSpeed, windDir, solarRad;
	public String uvRad, dewpoint, windGust10m, consoleBatt, issBatt, barometer;
	public String isoStamp;
	public String win10avg;

	/**
	 * Holds the numeric value of the ws_error_number node, taken as an int from the pushed
	 * DataValue.
	 */
	public int errorNumber = 0;

	public int getServerIndex() {
		return telescopeIndex;
	}

	public void setServerIndex(int telescopeIndex) {
		this.devAcronym = "WS" + String.valueOf(telescopeIndex) + ">";
		this.telescopeIndex = telescopeIndex;
	}

	/**
	 * Sets the index and log prefix first, so the messages from the connection attempt already
	 * carry the numbered prefix.
	 */
	public boolean startClient(String clnt, int index) {
		this.setServerIndex(index);
		return startClient(clnt);
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	private boolean isReachable(String devUrls) {
		boolean reachable = false;
		String clntAddr = devUrls.substring(devUrls.indexOf("//") + 2, devUrls.lastIndexOf(":"));
		try {
			InetAddress address = InetAddress.getByName(clntAddr);
			// Waits up to 4000 ms for an answer; a lookup or network IOException is treated as
			// unreachable.
			reachable = address.isReachable(4000);
		} catch (IOException e) {
			return false;
		}
		return reachable;
	}

	public boolean startClient(String clnt) {
		try {
			client = new UaClient(clnt);
			// The host check runs before any configuration, so an unreachable server returns false
			// without a connect attempt or subscription.
			if (!isReachable(clnt)) {
				System.out.println("WS server at URL" + clnt + " is NOT reachable!!");
				return false;
			}

			// Socket buffers and endpoint limits are raised well above the defaults so large
			// arrays and byte strings fit in one message; the message limit is 6 × 128000000 =
			// 768000000 bytes.
			TcpConnection.setReceiveBufferSize(1000000);
			TcpConnection.setSendBufferSize(1000000);
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(6 * 128000000);
			client.getEndpointConfiguration().setMaxStringLength(120000000);
			client.getEndpointConfiguration().setMaxBufferSize(120000000);
			client.setSecurityMode(SecurityMode.NONE);
			client.setSessionTimeout(5000);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);
			client.setTimeout(1000);
			// This later call sets the session timeout that stands, 3000 ms, over the 5000 set
			// above.
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			client.getEndpointConfiguration().setOperationTimeout(3000);

			// The subscription is registered with the client before connect; data points and
			// monitored items are built only after connect returns, and any listed exception
			// returns false before they are created.
			createSubscription();
			client.connect();

			CreateDataPoints();
			activateMonitoringAll();
		} catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException e) {
			System.out.println(" startClient error: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Resolves each get-list name with getNodeId and wraps it in a DataPoint bound to the current
	 * client, returning the new list size.
	 */
	private int CreateDataPoints() throws ServiceException, AddressSpaceException {

		for (int ix = 0; ix < wsICD.get_NodeName_List.size(); ix++) {
			dataPointList.add(new DataPoint(client, getNodeId(wsICD.get_NodeName_List.get(ix))));
			System.out.println(ix + ") CreateDataPoints dataPointList = " + wsICD.get_NodeName_List.get(ix));
		}

		System.out.println("CreateDataPoints size = " + dataPointList.size());

		return dataPointList.size();
	}

	/**
	 * Builds the id straight from namespace and string identifier without parsing, stores it in
	 * nodeId, and returns the plain Java value or null after printing the stack trace.
	 */
	public Object readValue(int ns, String browserName) {
		nodeId = new NodeId(ns, browserName);
		Object value = null;
		try {
			value = client.readValue(nodeId).getValue().getValue();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Parses a name such as "ns=4;s=X" via getNodeId and returns the whole DataValue, or null when
	 * the read fails, so callers that chain getValue on it must expect null.
	 */
	public DataValue getDataValue(String nodeName) {
		nodeId = getNodeId(nodeName);

		DataValue dataValue = null;
		try {
			dataValue = client.readValue(nodeId);
		} catch (StatusException | ServiceException e) {
			System.out.println("Error on node " + nodeName + " >>" + e.getMessage());
		}
		return dataValue;
	}

	/**
	 * A failing item is logged with its position and skipped, so the remaining items are still
	 * added before publishing is enabled.
	 */
	private void activateMonitoringAll() throws ServiceException, StatusException {
		int nItem = -1;
		for (DataPoint item : dataPointList) {
			try {
				nItem++;
				addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
			} catch (ServiceException | StatusException e) {
				System.out.println("Error on activateMonitoringAll itemNo= " + nItem + "   " + item.toString() + " >>"
						+ e.getMessage());
			}

		}
		// Publishing is switched on only after every item was offered, so notifications start once
		// for the whole set.
		startMonitoring();
	}

	private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {

		@Override
		public void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue val) {
			// The switch key is the string identifier of the node id, e.g. node "ns=2;s=ws_exttmp"
			// selects the ws_exttmp case.
			String name = sender.getNodeId().getValue().toString();
			switch (name) {

			case "ws_isotstamp":
				isoStamp = val.getValue().getValue().toString();
				break;
			case "ws_extumdy":
				extUmid = val.getValue().getValue().toString();
				break;
			case "ws_exttmp":
				extTemp = val.getValue().getValue().toString();
				break;
			case "ws_windspd":
				windSpeed = val.getValue().getValue().toString();
				break;
			case "ws_winddir":
				windDir = val.getValue().getValue().toString();
				break;
			case "ws_solarrad":
				solarRad = val.getValue().getValue().toString();
				break;
			case "ws_uv":
				uvRad = val.getValue().getValue().toString();
				break;
			case "ws_dewpoint":
				dewpoint = val.getValue().getValue().toString();
				break;
			case "ws_windgust10m":
				windGust10m = val.getValue().getValue().toString();
				break;
			case "ws_win10avg":
				win10avg = val.getValue().getValue().toString();
				break;
			case "ws_cbattvolt":
				consoleBatt = val.getValue().getValue().toString();
				break;
			case "ws_tbattsts":
				issBatt = val.getValue().getValue().toString();
				break;
			case "ws_instmp":
				insideTemp = val.getValue().getValue().toString();
				break;
			case "ws_insumdy":
				insideUmid = val.getValue().getValue().toString();
				break;
			case "ws_baromtr":
				barometer = val.getValue().getValue().toString();
				break;
			case "ws_heartbeat":
				// Parsed from the value text, so a value that is not an integer string raises
				// NumberFormatException inside the callback.
				heartbeat = Integer.parseInt(val.getValue().getValue().toString());
				break;
			case "ws_error_number":
				errorNumber = val.getValue().toNumber().intValue();
				break;

			// Identifiers with no case here are dropped without any record.
			default:
				break;
			}
		}

	};

	public int heartbeat = 0;

	/**
	 * Returns the server timestamp of a fresh read as text, or null when the read fails.
	 */
	public String getServerTimestamp(String nodeName) {
		nodeId = getNodeId(nodeName);

		String value = null;
		try {
			value = client.readValue(nodeId).getServerTimestamp().toString();
		} catch (ServiceException | StatusException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns "" for a null or empty name and for a failed read, so callers can print the result
	 * without a null check.
	 */
	public String getSourceTimestamp(String nodeName) {
		if (nodeName == null || nodeName.isEmpty())
			return "";
		nodeId = getNodeId(nodeName);

		String value = "";
		try {
			value = client.readValue(nodeId).getSourceTimestamp().toString();
		} catch (ServiceException | StatusException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Looks up the variable node, then resolves its data type id to the type node and returns that
	 * type's display name; address-space and service errors give null.
	 */
	public String getNodeType(String nodeName) {
		nodeId = getNodeId(nodeName);

		UaType dataType = null;
		String value = null;
		try {
			try {
				// A node that is not a variable makes this cast throw ClassCastException, which
				// neither catch block handles.
				UaVariable valiable = (UaVariable) client.getAddressSpace().getNode(nodeId);
				dataType = valiable.getDataType();
				NodeId dataTypeId = valiable.getDataTypeId();
				dataType = client.getAddressSpace().getType(dataTypeId);
				value = dataType.getDisplayName().getText();

			} catch (AddressSpaceException e) {
				e.printStackTrace();
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Connects to a fixed local server URL, then inspects whatever node id the field already
	 * holds.
	 */
	public void test() throws ServiceException, AddressSpaceException, Exception {
		startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");

		UaNode node = client.getAddressSpace().getNode(nodeId);

		if (node != null) {

			System.out.println(node.getNodeClass().toString());

			Object value = client.readValue(nodeId).getValue().getValue();

			System.out.println(value);
			System.out.println(client.readValue(nodeId).getValue().isArray());
		} else
			System.out.println("node is null");
	}

	/**
	 * Reads every node in all four ICD lists and discards the values; getDataValue prints a line
	 * for each node that cannot be read.
	 */
	public void ceckAllNodes() {
		for (int ix = 0; ix < wsICD.get_NodeName_List.size(); ix++) {
			getDataValue(wsICD.get_NodeName_List.get(ix));
		}
		for (int ix = 0; ix < wsICD.set_NodeName_List.size(); ix++) {
			getDataValue(wsICD.set_NodeName_List.get(ix));
		}
		for (int ix = 0; ix < wsICD.cmd_NodeName_List.size(); ix++) {
			getDataValue(wsICD.cmd_NodeName_List.get(ix));
		}
		for (int ix = 0; ix < wsICD.mode_NodeName_List.size(); ix++) {
			getDataValue(wsICD.mode_NodeName_List.get(ix));
		}

	}

	/**
	 * Loads the properties, connects to the configured first station, checks and prints all nodes,
	 * then keeps the connection for 10 seconds before stopping.
	 */
	public static void main(String[] args) throws Exception {

		myproc.Utils.getProperties();
		WS_OpcuaClient questo = new WS_OpcuaClient();
		questo.startClient(myproc.Utils.ws1URL);
		questo.ceckAllNodes();
		// Lists every ICD node with the value the server holds.
		OpcuaUtils.printNodeValues(questo::getDataValue, questo.wsICD.get_NodeName_List, questo.wsICD.set_NodeName_List,
				questo.wsICD.cmd_NodeName_List, questo.wsICD.mode_NodeName_List);

		try {Thread.sleep(10000);} catch (Exception e) {}
		
		if (questo.client.isConnected())
			questo.stopClient();
	}

	/**
	 * Runs test, then prints type, array and timestamp details of the current node and writes
	 * sample values to test nodes in namespace 2.
	 */
	public void main1(String[] args) throws Exception {
		test();

		System.out.println(">>>>>>" + readValue(2, "Int32Array"));

		UaVariable variable = (UaVariable) client.getAddressSpace().getNode(nodeId);
		if (variable != null) {
			NodeId nId = variable.getDataTypeId();
			boolean isArray = variable.getValue().getValue().isArray();

			System.out.println(nId.getValue().toString() + "   " + opcuaUtils.getTypeIdString(nId) + "  array? "
					+ isArray);
			System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);

			System.out.println(variable.getValue().getValue().toString());

			System.out.println("getSourceTimestamp: " + variable.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: " + variable.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: " + variable.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: " + variable.getValue().getServerPicoseconds().toString());

		} else {
			System.out.println("variable is null");
		}
		// The Java type of each argument decides the variant type sent, hence the casts and the
		// unsigned wrappers for the unsigned nodes.
		client.writeValue(nodeId, 255);
		client.writeValue(new NodeId(2, "tstint16"), (short) 255);
		client.writeValue(new NodeId(2, "tstint32"), 65255);
		client.writeValue(new NodeId(2, "tstint64"), (long) 255);
		client.writeValue(new NodeId(2, "tstbyte"), new UnsignedByte(222));
		client.writeValue(new NodeId(2, "tstsbyte"), (byte) (-123));
		byte[] pippo = { (byte) 0x80, (byte) 0x9c, (byte) 0x05, (byte) 0x7f, (byte) 0x7f };
		client.writeValue(new NodeId(2, "tstbytestring"), pippo);
		client.writeValue(new NodeId(2, "tstuint16"), UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2, "tstuint32"), UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2, "tstuint64"), UnsignedLong.valueOf(2346L));
		client.writeValue(new NodeId(2, "tststring"), "pippo");
		client.writeValue(new NodeId(2, "tstdouble"), 2346.0);
		client.writeValue(new NodeId(2, "tstfloat"), (float) 2346.0);

		// Reads the standard server state node as a final check that the session still answers.
		DataValue value = client.readValue(Identifiers.Server_ServerStatus_State);
		System.out.println(value);
	}

	/**
	 * Builds a client-type application description and applies it as the identity of the UaClient
	 * passed in, not of the client field.
	 */
	protected void initialize(UaClient client) throws SecureIdentityException, IOException, UnknownHostException {
		ApplicationDescription appDescription;
		// Create more complete ApplicationDescription for the client
		appDescription = new ApplicationDescription();
		appDescription.setApplicationName(new LocalizedText("ASC_OpcuaClient", Locale.ENGLISH));

		appDescription.setApplicationUri("urn:localhost:UA:ASC_OpcuaClient");
		appDescription.setProductUri("urn:observatory.example:UA:ASC_OpcuaClient");
		appDescription.setApplicationType(ApplicationType.Client);

		final ApplicationIdentity identity = new ApplicationIdentity();
		identity.setApplicationDescription(appDescription);

		// Set the identity
		client.setApplicationIdentity(identity);

	}

	/**
	 * Removes the subscription from the client, then turns publishing off on it; the disconnect
	 * sits outside the try, so it runs even when removal fails.
	 */
	public void stopClient() {
		try {
			client.removeSubscription(subscription);
			stopMonitoring();
			System.out.println("\nWS_OpcuaClient STOPPED!!");
		} catch (ServiceException | StatusException e) {
			System.out.println("ERROR stopClient: " + e.getMessage());
		}
		client.disconnect();
	}

	/**
	 * Parses names of the form "ns=<n>;s=<id>": the namespace is the text between the first '='
	 * and the ';', the identifier everything after the last '='. For "ns=4;s=AMC.TEMP" that gives
	 * namespace 4 and "AMC.TEMP".
	 */
	public NodeId getNodeId(String nodeName) {
		int ns = 0;
		String displayedName = null;
		// Both conditions are evaluated; without an '=' and a ';' the namespace stays 0 and the
		// identifier null, and those go into the NodeId as they are.
		if ((nodeName.contains("=") & nodeName.contains(";"))) {
			int idx = nodeName.indexOf("=", 0);

			// Requires a second '=' after the first, so a single "ns=4;" form skips parsing.
			if (nodeName.indexOf("=", idx + 1) > 0) {
				ns = Integer
						.parseInt(nodeName.substring(nodeName.indexOf("=") + 1, nodeName.indexOf(";")).trim());
				displayedName = nodeName.substring(nodeName.lastIndexOf("=") + 1).trim();
				// A namespace of 0 or below, or an empty identifier, returns null instead of a
				// NodeId.
				if (ns <= 0)
					return null;
				else if (displayedName == null || displayedName.isEmpty())
					return null;
			}
		}
		return new NodeId(ns, displayedName);
	}

	/**
	 * Only logs subscription life-cycle events with the subscription id and last alive time; it
	 * does not reconnect or rebuild anything.
	 */
	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {
		@Override
		public void onAlive(Subscription s) {
			System.out.println(
					devAcronym + String.format("Subscription alive: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(),
							s.getLastAlive()));
		}

		@Override
		public void onTimeout(Subscription s) {
			System.out.println(
					devAcronym + String.format("Subscription timeout: ID=%d lastAlive=%tc",
							s.getSubscriptionId().getValue(), s.getLastAlive()));

		}

		@Override
		public void onAfterCreate(Subscription s) {
			System.out.println(
					devAcronym + String.format("Subscription created: ID=%d lastAlive=%tc",
							s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

	};

	/**
	 * Values reach the fields through the per-item dataChangeListener, so the subscription-level
	 * data callbacks here are left empty and only errors and events are printed.
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {

		@Override
		public void onDataChange(Subscription subscription, MonitoredDataItem item, DataValue newValue) {
		}

		@Override
		public void onError(Subscription subscription, Object monitoredItem, Exception error) {
			System.out.println(devAcronym + error.getMessage());
		}

		@Override
		public void onEvent(Subscription subscription, MonitoredEventItem item, Variant[] eventFields) {
			System.out.println(devAcronym + String.format("Subscription value received: item = %tc, value = %tc",
					item.getNodeId(), eventFields));
		}

		@Override
		public void onNotificationData(Subscription subscription, NotificationData value) {
		}

		@Override
		public void onStatusChange(Subscription subscription, StatusCode oldStatus, StatusCode newStatus,
				DiagnosticInfo diagnosticInfo) {
		}

		@Override
		public void onBufferOverflow(Subscription subscription, UnsignedInteger monitoredItemId, ExtensionObject[] object) {
		}

		@Override
		public long onMissingData(UnsignedInteger sequenceNumber, long currentQueueSize, long maxQueueSize,
				StatusCode code) {
			return 0;
		}

	};

	/**
	 * Builds and configures the Subscription only once, so a second start reuses the same object;
	 * at a 1000 ms interval the server sends keep-alives after 20 idle cycles (20 s) and ends the
	 * subscription after 60 cycles (60 s) without publish requests.
	 */
	private void createSubscription() throws ServiceException, StatusException {
		if (subscription == null) {
			subscription = new Subscription();
			subscription.setPublishingInterval(1000);
			subscription.addAliveListener(subscriptionAliveListener);
			subscription.addNotificationListener(subscriptionListener);
			subscription.setLifetimeCount(60L);
			subscription.setMaxKeepAliveCount(20L);
			subscription.setMaxNotificationsPerPublish(0);
			subscription.setPriority(0);
		}
		// Adds the subscription to the client only when the client does not already hold its id,
		// so a repeated call does not register it twice.
		if (!client.hasSubscription(subscription.getSubscriptionId()))
			client.addSubscription(subscription);
	}

	/**
	 * Add item to subscription
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item) throws ServiceException, StatusException {
		// Returns null without adding the item when the client does not hold the subscription;
		// activateMonitoringAll ignores the return, so such an item stays unmonitored.
		if (client.hasSubscription(subscription.getSubscriptionId())) {
			subscription.addItem(item);
			return item.getMonitoredItemId();
		}
		return null;
	}

	/**
	 * Turns on publishing for the whole subscription, which starts delivery to every added item.
	 */
	protected void startMonitoring() throws ServiceException, StatusException {
		subscription.setPublishingEnabled(true);
	}

	/**
	 * Errors are swallowed because stopClient calls this after the subscription has already been
	 * removed.
	 */
	protected void stopMonitoring() throws ServiceException, StatusException {
		try {
			subscription.setPublishingEnabled(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts at -1 and changes only through setServerStatus.
	 */
	public int serverStatus = -1;

	public int getServerStatus() {
		return serverStatus;
	}

	// m12.client.MirrorGui.GETInfoTextArea
	public void writeOnTextInfo() {

		// Clears the shared text area, writes the server UTC time from namespace 4, then appends
		// one "name=value" line per get node.
		String txt = "";
		try {
			MirrorGui.GETInfoTextArea.getDocument().remove(0, MirrorGui.GETInfoTextArea.getDocument().getLength());
			MirrorGui.GETInfoTextArea
					.append(">" + client.readValue(new NodeId(4, "AMC_UTILITIES.UTC_TIME")).getValue().getValue().toString()
							+ "\n");
			for (int ix = 0; ix < wsICD.get_NodeName_List.size(); ix++) {
				try {
					txt = wsICD.get_NodeName_List.get(ix);
					// Keeps the identifier after the last '='; e.g. "ns=4;s=AMC.M1.TEMP" becomes
					// "AMC.M1.TEMP" and then "M1_TEMP" in the branch below.
					txt = txt.substring(txt.lastIndexOf("=") + 1).trim();

					if (txt.contains("M1"))
						txt = "M1_" + txt.substring(txt.lastIndexOf(".") + 1).trim();
					else if (txt.contains("M2"))
						txt = "M2_" + txt.substring(txt.lastIndexOf(".") + 1).trim();
					else
						txt = txt.substring(txt.lastIndexOf(".") + 1).trim();

					txt = txt + "=";

					// A failed read returns null here and the resulting exception skips only this
					// line, because the inner catch is empty.
					txt = txt + getDataValue(wsICD.get_NodeName_List.get(ix)).getValue().getValue().toString()
							+ "\n";
					MirrorGui.GETInfoTextArea.append(txt);
				} catch (Exception e) {
				}
			}
		} catch (BadLocationException | ServiceException | StatusException e) {
			System.out.println("GETInfoTextArea Error: " + e.getMessage());
		}
	}

	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}

	/**
	 * Starts false and changes only through setDeviceLinkStatus.
	 */
	public boolean deviceLinkStatus = false;

	public boolean getDeviceLinkStatus() {
		return deviceLinkStatus;
	}

	public void setDeviceLinkStatus(boolean deviceLinkStatus) {
		this.deviceLinkStatus = deviceLinkStatus;
	}

	/**
	 * Copies a fixed server file node to ./conf/test.test; both parameters are reassigned before
	 * use, so the values passed in are not read.
	 */
	public void readFile(File localFile, FileTypeImpl fileType) throws ServiceException, StatusException, IOException,
			AddressSpaceException {

		NodeId fNode = new NodeId(4, ".\\conf\\newImageTest2.fits");
		UaNode f1 = client.getAddressSpace().getNode(fNode);
		System.out.println(">>" + f1.getNodeId().toString());
		fileType = new FileTypeImpl(client.getAddressSpace(), fNode, null, null);
		getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");

		UnsignedLong fileSize = fileType.getSize();

		localFile = new File("./conf/test.test");
		System.out.println("readFile: {" + fileType.getBrowseName() + "} local={" + localFile + "}");

		// Get the file size and time stamp

		long size = fileSize.longValue();
		DateTime timestamp = fileType.getTimestamp();

		// Open the UA-file
		UnsignedInteger fileHandle = fileType.open(FileTypeOpenMode.Read);

		// Create a local file stream for writing
		FileOutputStream fos = new FileOutputStream(localFile, false);
		try {
			// Block size: half the byte string size limit
			int actualBlockSize = client.getEndpointConfiguration().getMaxByteStringLength().intValue() / 2;
			// Write the contents into the local file
			for (long p = 0; p < size; p += actualBlockSize) {
				fos.write(fileType.read(fileHandle, actualBlockSize));
			}

		} finally {
			// Close the stream and the handle
			fos.close();

			// Runs after the local stream is closed, even when a read or write throws, so the
			// server-side handle is released.
			fileType.close(fileHandle);
		}
		// Set the time stamp to match the original
		localFile.setLastModified(timestamp.getTimeInMillis());
		return;

	}

	/**
	 * Returns the raw history of a variable over the last historyIndex hours, or null when the
	 * node does not keep history or the read fails; messages go to the GUI info area.
	 */
	public DataValue[] readHistory(String nodeName) throws ServiceException, StatusException, AddressSpaceException {

		nodeId = getNodeId(nodeName);
		DataValue[] values = null;
		UaNode node = client.getAddressSpace().getNode(nodeId);
		// When selected node is a variable, read its history
		if (node instanceof UaVariable) {

			UaVariable variable = (UaVariable) node;
			// A variable that is not historizing is reported and null returned before any history
			// call.
			if (!variable.getHistorizing()) {
				AIV_GUI.writeOnInfoText(
						"\n" + " The variable " + variable.getBrowseName() + " does not have history");
				return null;
			}
			int action = 0;
			try {
				// Read history of the last historyIndex hours from the server
				DateTime endTime = DateTime.currentTime();
				// Subtracts historyIndex hours in milliseconds from the current time (historyIndex
				// 1 gives 3600000) and scales by 10000 for the DateTime constructor.
				DateTime startTime = new DateTime(
						(endTime.getMilliSeconds() - 3600000 * historyIndex) * 10000);
				switch (action) {
				case 0: // RAW
					// action is fixed at 0, so this raw read is the branch taken; the count 0 and
					// the true flag ask for all values in the range plus bounding values.
					values = client.historyReadRaw(nodeId, startTime, endTime, UnsignedInteger.valueOf(0), true,
							null, TimestampsToReturn.Source);
					if (values != null) {

						AIV_GUI.writeOnInfoText("\n" + " History of variable "
								+ variable.getBrowseName() + " between " + startTime + " and " + endTime
								+ " found:" + values.length + " values");

					} else
						AIV_GUI.writeOnInfoText("\n" + " History of variable "
								+ variable.getBrowseName() + " between " + startTime + " and " + endTime
								+ " NO values found");
					break;
				case 1: // AT TIME
					System.out.println("at " + startTime + " and " + endTime);

					DateTime[] reqTimes = new DateTime[] { startTime, endTime };
					values = client.historyReadAtTimes(nodeId, reqTimes, null, TimestampsToReturn.Source);

					break;
				case 2: // PROCESSED
					System.out.println("at " + startTime + " and " + endTime);
					values = client.historyReadProcessed(nodeId, startTime, endTime, 60000,
							Identifiers.AggregateFunction_Average, null, null, TimestampsToReturn.Source);
					break;
				}

				// Convert the history values to doubles
				double[] dbl = new double[values.length];
				for (int ix = 0; ix < values.length; ix++) {
					dbl[ix] = values[ix].getValue().doubleValue();
				}
				return values;

			} catch (Exception e) {
				// Any exception in the history read is shown in red in the GUI, and the method
				// then returns whatever values held at that point.
				AIV_GUI.writeOnInfoText("readHistory error: " + e.getMessage() + "\n", Color.RED, true,
						false, true, true, 15);
			}

		} else
			AIV_GUI.writeOnInfoText("\n"
					+ " History is only available for object and variable nodes. The current node is a "
					+ node.getNodeClass() + ".");

		// Reached after an error or a non-variable node; values is still null unless the history
		// read itself returned data.
		return values;
	}

}
