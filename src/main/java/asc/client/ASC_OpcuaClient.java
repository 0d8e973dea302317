/*
 * Connects one OPC UA client to a weather-station server, keeps the latest station readings in
 * public fields, and offers one-shot reads, history reads and a file download. startClient must
 * run first. It replaces the client, checks that the host answers, sets limits and timeouts, and
 * registers the subscription. It then connects, builds a DataPoint for each name in
 * wsICD.get_NodeName_List and adds their monitored items. Each item reports through
 * dataChangeListener, which copies values into the public fields. The read helpers all overwrite
 * the shared nodeId field, and stopClient removes the subscription before disconnecting.
 */
package asc.client;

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

	// the OPC UA client code that connects to the Server on TCP.
	
public class ASC_OpcuaClient {
	
		/**
		 * The OPC UA client
		 */
		public UaClient client = new UaClient();


		
// Load the Connectivity of data point variables
		ASC_ICD wsICD = new ASC_ICD();
	
		private Subscription subscription;
		/**
		 * Prefix for every log line from the subscription listeners; setServerIndex rewrites it,
		 * so index 2 gives "WS2>".
		 */
		private String devAcronym = "WS>";
		/**
		 * Entries are appended on every CreateDataPoints call, and nothing in this class removes
		 * them.
		 */
		private List<DataPoint> dataPointList = new ArrayList<DataPoint>();

		/**
		 * Holds the node id of the most recent lookup by readValue, getDataValue, the timestamp
		 * helpers, getNodeType or readHistory; test and main1 read it afterwards, so its value
		 * depends on which call ran last.
		 */
		public NodeId nodeId;
		OpcuaUtils opcuaUtils = new OpcuaUtils();
		
// DataInputForm dialog to collect user responces
		public DataInputForm dataInputForm = new DataInputForm("WS");
		/**
		 * Stays -1 until setServerIndex is called.
		 */
		private int telescopeIndex = -1;

	/**
	 * Number of hours readHistory reaches back from now; 1 gives a one-hour window.
	 */
	public int historyIndex = 1;

	public int getServerIndex() {
		return this.telescopeIndex;
	}

	public void setServerIndex(int telescopeIndex) {
		// Builds the log prefix from the index, e.g. 1 becomes "WS1>".
		this.devAcronym = "WS" + String.valueOf(telescopeIndex) + ">";
		this.telescopeIndex = telescopeIndex;
	}

	/**
	 * user gives the ip of plc at runtime
	 *
	 * @param clnt,//opc.tcp://203.0.113.10:4840/
	 */
	public boolean startClient(String clnt, int index) {
			
			// The index is applied before connecting, so the subscription messages logged during
			// startup already carry the numbered prefix.
			setServerIndex(index);
			return startClient(clnt);
	}


	// Test if the connection is established
	public  boolean isConnected() {
		return client.isConnected();
	}

	// Test if the Server is reachable !!
	private  boolean isReachable(String devUrls) {
			
		boolean reachable = false;
		
		String clntAddr = devUrls.substring(devUrls.indexOf("//") + 2, devUrls.lastIndexOf(":"));

		try {
			InetAddress address = InetAddress.getByName(clntAddr);
			// Blocks for at most 4000 ms waiting for the host to answer.
			reachable = address.isReachable(4000);
		} catch (IOException e) {
			// An unresolvable name arrives here as UnknownHostException, a subclass of
			// IOException, and also counts as unreachable.
			return false;
		}

		return reachable;
	}

	// Connect to the Server and start monitoring its Data-Points
	public  boolean startClient(String clnt) {
			
		try {
				
			// The client built in the field initializer is discarded; each call starts a fresh
			// UaClient, and a malformed URL fails here with URISyntaxException, which the catch
			// below turns into false.
			client = new UaClient(clnt);
			
			// An unreachable host ends the call before any configuration, subscription or
			// connection attempt.
			if (!isReachable(clnt)) {
				System.out.println("WS server at URL" + clnt + " is NOT reachable!!");
				return false;
				}  
							
			// These buffer sizes are set through static TcpConnection methods, not on this client
			// instance.
			TcpConnection.setReceiveBufferSize(1000000); 
			TcpConnection.setSendBufferSize(1000000); 
			
			// define client configuration parameters (buffer sizes, timeouts, ...)
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(768000000);
			client.getEndpointConfiguration().setMaxStringLength(120000000);	
			client.getEndpointConfiguration().setMaxBufferSize(120000000);	
			
			// Security is off, and the session timeout is set twice; the later 3000 ms call is the
			// last one applied.
			client.setSecurityMode(SecurityMode.NONE);
		    client.setSessionTimeout(5000);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);	
			client.setTimeout(1000);
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			
			client.getEndpointConfiguration().setOperationTimeout(3000);

			// Runs after the new client exists because createSubscription checks and registers the
			// subscription on the current client.
			createSubscription();
			
			client.connect();
			
		    // Data points are built and their items added only after connect;
		    // addMonitoredDataPoint adds an item only when the subscription is registered with the
		    // client.
		    CreateDataPoints();
		    activateMonitoringAll();	
		
			} catch (URISyntaxException |ServiceException |StatusException | AddressSpaceException e) {
			System.out.println(" startClient error: "+e.getMessage());
			return false;
			} return true;
	}


	// Arrange all Data-Points of WS in a List
	private int CreateDataPoints() throws ServiceException, AddressSpaceException {

		// only the get_NodeName_List Data-Points are put in the monitored list

		for (int ix = 0; ix < wsICD.get_NodeName_List.size(); ix++) {
				// Each ICD name such as "ns=4;s=..." is parsed by getNodeId, so a malformed name
				// gives DataPoint a null or namespace-0 id.
				dataPointList.add(new DataPoint(client, getNodeId(wsICD.get_NodeName_List.get(ix))));
				System.out.println(  ix + ")"  + " CreateDataPoints dataPointList = " + wsICD.get_NodeName_List.get(ix)  );
				}

		System.out.println("CreateDataPoints size = " + dataPointList.size());
		// Returns the list size including entries from earlier calls; startClient ignores the
		// result.
		return dataPointList.size();
	}

	public  Object readValue(int ns, String browserName) {
		// Builds the id directly from a namespace index and string identifier, e.g. readValue(2,
		// "Int32Array") reads ns=2;s=Int32Array.
		nodeId = new NodeId(ns, browserName);

		Object value = null;
		try {
			// Unwraps DataValue, then Variant, to the plain Java object; on either exception the
			// method returns null.
			value = client.readValue(nodeId).getValue().getValue();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return value;
	}

	public DataValue getDataValue(String nodeName) {

		// getNodeId may return null for a malformed name, and the read error is then only logged.
		nodeId = getNodeId(nodeName);
		DataValue dataValue = null;
		try {
			dataValue = client.readValue(nodeId);
		} catch (StatusException | ServiceException e) {
			    System.out.println("Error on node " + nodeName + " >>" + e.getMessage());
		}
		// Null whenever the read failed, so callers must check before unwrapping.
		return dataValue;
	}

	private void activateMonitoringAll() throws ServiceException, StatusException {
		int nItem=-1;
		for (DataPoint item : dataPointList) {
			try {
				// Counts from 0 so the log names the position of a failing item in dataPointList.
				nItem++;
				// Every item shares dataChangeListener, so all notifications land in this object's
				// fields; a failing item is logged and the loop continues with the next.
				addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
			} catch (ServiceException | StatusException e) {
			System.out.println("Error on activateMonitoringAll itemNo= " + nItem +"   " + item.toString() +" >>" + e.getMessage());
			
			}
		}
		// Publishing is enabled once, after all items are added, whatever their individual
		// outcomes.
		startMonitoring();
	}

	private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {			
		@Override
		public void onDataChange(MonitoredDataItem sender, DataValue prevValue,
				DataValue val) {
	
			// Matches on the string identifier alone, so only exact identifiers like "ws_exttmp"
			// update a field; any other name falls to the default and is ignored.
			String name = sender.getNodeId().getValue().toString();
			switch (name) {
		    case "ws_tbattsts":    issBatt = val.getValue().getValue().toString();             	break;
		    case "ws_cbattvolt":   consoleBatt = val.getValue().getValue().toString();          break;
		    case "ws_exttmp":      extTemp = val.getValue().getValue().toString();              break;
		    case "ws_extumdy":     extUmid = val.getValue().getValue().toString(); 				break;
		    case "ws_windspd":    	windSpeed = val.getValue().getValue().toString();     		break;
		    case "ws_winddir":     windDir = val.getValue().getValue().toString();       	  	break;
		    case "ws_win10avg":    win10avg = val.getValue().getValue().toString();      	  	break;       	
		    case "ws_windgust10m": windGust10m = val.getValue().getValue().toString();   	  	break;
		    case "ws_solarrad":    solarRad = val.getValue().getValue().toString(); 	      	break;
		    case "ws_uv":    	   uvRad = val.getValue().getValue().toString(); 	  		  	break;
		    case "ws_dewpoint":  dewpoint = val.getValue().getValue().toString(); 	      	 	break;
		    case "ws_instmp":    insideTemp = val.getValue().getValue().toString();           	break;
		    case "ws_insumdy":   insideUmid = val.getValue().getValue().toString();           	break;
		    case "ws_baromtr":   barometer = val.getValue().getValue().toString();           	break;
		    case "ws_isotstamp": isoStamp = val.getValue().getValue().toString();           	break;
		    // Heartbeat text must parse as an integer, otherwise Integer.parseInt throws inside
		    // the callback and the field keeps its last value.
		    case "ws_heartbeat": heartbeat = Integer.parseInt(val.getValue().getValue().toString());      	break;
		    // The error number is taken through toNumber, so a non-numeric variant does not reach
		    // this int.
		    case "ws_error_number": errorNumber = val.getValue().toNumber().intValue();         	break;
		    default: break;
			    }
			}
	};

	/**
	 * All these fields stay null until the first notification for their node arrives, and then
	 * hold the value's text form.
	 */
	public String extTemp, insideTemp, extUmid, insideUmid, windSpeed, windDir,
					solarRad,uvRad,dewpoint, windGust10m, consoleBatt, issBatt, barometer, isoStamp ,win10avg ;
	public int    errorNumber = 0;
	public int    heartbeat = 0;

	public  String getServerTimestamp(String nodeName) {

		nodeId = getNodeId(nodeName);
		String value = null;
		
		try {
				// Returns the server timestamp as text, or null if the read fails.
				value = client.readValue(nodeId).getServerTimestamp().toString();
			} catch (ServiceException | StatusException e) {
				e.printStackTrace();
			}
		return value;
	}

	public  String getSourceTimestamp(String nodeName) {

		// A null or empty name returns "" without touching the server, the same value returned
		// when the read fails.
		if (nodeName == null || nodeName.isEmpty()) return "";
						
		nodeId = getNodeId(nodeName);
		String value = "";
		try {
				value = client.readValue(nodeId).getSourceTimestamp().toString();
				
			} catch (ServiceException | StatusException e) {
				e.printStackTrace();
			}
		return value;
	}

	public String getNodeType(String nodeName) {

		nodeId = getNodeId(nodeName);

		UaType dataType = null;
		String value = null;
		try {
			try {
				// The node must be a variable; any other node class makes this cast throw
				// ClassCastException, which neither catch handles.
				UaVariable valiable = (UaVariable) client.getAddressSpace().getNode(nodeId);
				dataType = valiable.getDataType();
				NodeId dataTypeId = valiable.getDataTypeId();
				// The data type id is resolved to its type node so that its display name text can
				// be returned.
				dataType = client.getAddressSpace().getType(dataTypeId);
				value = dataType.getDisplayName().getText();
			} catch (AddressSpaceException e) {
				e.printStackTrace();
			}
		} catch (ServiceException e1) {
			e1.printStackTrace();
		}
		return value;
	}

	public void test() throws ServiceException, AddressSpaceException, Exception {
		// Connects to a fixed local test URL, then inspects whatever id the nodeId field holds at
		// that moment.
		startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");
		UaNode node = client.getAddressSpace().getNode(nodeId);
		if (node != null) {
			System.out.println(node.getNodeClass().toString());
			System.out.println(client.readValue(nodeId).getValue().getValue());
			System.out.println(client.readValue(nodeId).getValue().isArray());

		}
		else {
			System.out.println("node is null");
		}
	}
	
	/**
	 * Reads every node of all four ICD lists and discards the results, so the only output is the
	 * error line getDataValue prints for each failing node.
	 */
	public void ceckAllNodes(){
		
		for (int ix = 0; ix < wsICD.get_NodeName_List.size(); ix++) 
			getDataValue(wsICD.get_NodeName_List.get(ix));
		
		for ( int ix = 0; ix < wsICD.set_NodeName_List.size(); ix++) 
			getDataValue(wsICD.set_NodeName_List.get(ix));
		
		for (int ix = 0; ix < wsICD.cmd_NodeName_List.size(); ix++) 
			getDataValue(wsICD.cmd_NodeName_List.get(ix));
		
		for (int ix = 0; ix < wsICD.mode_NodeName_List.size(); ix++) 
			getDataValue(wsICD.mode_NodeName_List.get(ix));
		
	}
	
	public static void main(String[] args) throws Exception {

		// Loads the properties that supply ws1URL before the client is built.
		myproc.Utils.getProperties();
		ASC_OpcuaClient questo = new ASC_OpcuaClient();
		
		questo.startClient(myproc.Utils.ws1URL);
		questo.ceckAllNodes();
		// Lists every ICD node with the value the server holds.
		OpcuaUtils.printNodeValues(questo::getDataValue, questo.wsICD.get_NodeName_List, questo.wsICD.set_NodeName_List,
				questo.wsICD.cmd_NodeName_List, questo.wsICD.mode_NodeName_List);
		
		try {
			// Keeps the process alive for 10 s so subscription notifications can update the
			// fields; an interruption is ignored.
			Thread.sleep(10000);
		} catch (Exception e) {
		}
		
		// Only a connected client is stopped, so a failed startClient ends without a disconnect.
		if (questo.client.isConnected()) {
			questo.stopClient();
		}
	}

	public  void main1(String[] args) throws Exception {
		
		// Connects through test, which also leaves the client connected for the writes below.
		test();

		System.out.println(">>>>>>" + readValue(2, "Int32Array"));

		UaVariable variable = (UaVariable) client.getAddressSpace().getNode(nodeId);
		if (variable != null) {
			NodeId nId = variable.getDataTypeId();

			boolean  isArray = variable.getValue().getValue().isArray();

			System.out.println(nId.getValue().toString() + "   "
							   + opcuaUtils.getTypeIdString(nId) + "  array? " + isArray);

			System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);
			System.out.println(variable.getValue().getValue().toString());
			System.out.println("getSourceTimestamp: " + variable.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: " + variable.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: " + variable.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: " + variable.getValue().getServerPicoseconds().toString());
		} else {
			System.out.println("variable is null");
		}

		// Each write uses the Java type matching the node's name, e.g. short for tstint16,
		// UnsignedByte for tstbyte, byte[] for tstbytestring, so the value carries that OPC UA
		// type.
		client.writeValue(nodeId, 255);
		client.writeValue(new NodeId(2, "tstint16"), (short) 255);
		client.writeValue(new NodeId(2, "tstint32"), 65255);
		client.writeValue(new NodeId(2, "tstint64"), (long) 255);

		client.writeValue(new NodeId(2, "tstbyte"), new UnsignedByte(222));
		client.writeValue(new NodeId(2, "tstsbyte"), (byte) -123);

		byte[] pippo = { (byte) 128, (byte) 156, 5, 127, 127 };
		client.writeValue(new NodeId(2, "tstbytestring"), pippo);

		client.writeValue(new NodeId(2, "tstuint16"), UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2, "tstuint32"), UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2, "tstuint64"), UnsignedLong.valueOf(2346L));
		client.writeValue(new NodeId(2, "tststring"), "pippo");
		client.writeValue(new NodeId(2, "tstdouble"), (double) 2346);
		client.writeValue(new NodeId(2, "tstfloat"), (float) 2346);

		// Reads the server's standard ServerStatus State node as a final connectivity check.
		DataValue value = client.readValue(Identifiers.Server_ServerStatus_State);

		System.out.println(value);

	}

	protected void initialize(UaClient client) throws SecureIdentityException, IOException, UnknownHostException {
		// *** Application Description is sent to the server
		ApplicationDescription appDescription = new ApplicationDescription();
		appDescription.setApplicationName(new LocalizedText("ASC_OpcuaClient", Locale.ENGLISH));
		// 'localhost' (all lower case) in the URI is converted to the actual
		// host name of the computer in which the application is run
		appDescription.setApplicationUri("urn:localhost:UA:ASC_OpcuaClient");
		appDescription.setProductUri("urn:observatory.example:UA:ASC_OpcuaClient");
		appDescription.setApplicationType(ApplicationType.Client);

		ApplicationIdentity identity = new ApplicationIdentity();
		identity.setApplicationDescription(appDescription);
		// The identity goes to the client passed in, which need not be the client field.
		client.setApplicationIdentity(identity);
	}

	public void stopClient() {
		try {
			// The subscription is removed before publishing is disabled; an exception from removal
			// skips stopMonitoring, but disconnect below runs in every case.
			client.removeSubscription(subscription);
			stopMonitoring();
			System.out.println("\nWS_OpcuaClient STOPPED!!");
		} catch (ServiceException | StatusException e) {
			System.out.println("ERROR stopClient: " + e.getMessage());
		}
		client.disconnect();
	}

	// getNodeId("ns=4;s=.HOST_WEATHERSTATION.ISS_Error_Message")
	public  NodeId getNodeId(String nodeName) {

		int ns = 0;
		String displayedName = null;
		// Both "=" and ";" must be present, e.g. "ns=4;s=.HOST_WEATHERSTATION.ISS_Error_Message".
		if (nodeName.contains("=") & nodeName.contains(";")) {
			int idx = nodeName.indexOf("=", 0);
			// A second "=" is required; with only one, parsing is skipped and the method returns
			// an id with namespace 0 and a null identifier.
			if (nodeName.indexOf("=", idx + 1) > 0) {
				// Namespace is the text between the first "=" and the first ";", here "4";
				// non-numeric text throws NumberFormatException.
				ns = Integer.parseInt(nodeName.substring(nodeName.indexOf("=") + 1, nodeName.indexOf(";")).trim());
				// The identifier is everything after the last "=", here
				// ".HOST_WEATHERSTATION.ISS_Error_Message"; the "s" type letter is not checked, so
				// every result is a string id.
				displayedName = nodeName.substring(nodeName.lastIndexOf("=") + 1).trim();
				
				// A namespace of 0 or less, or an empty identifier, returns null.
				if (ns > 0) {
					if (displayedName == null || displayedName.isEmpty()) {
						return null;
					}
				} else
					return null;
			}
		}
		return new NodeId(ns, displayedName);
	}

	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {

		@Override
		public void onAlive(Subscription s) {
			// %tc prints the last-alive Calendar as a full date and time.
			System.out.println(devAcronym + String.format("Subscription alive: ID=%d lastAlive=%tc",
					s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

		@Override
		public void onTimeout(Subscription s) {
			System.out.println(devAcronym + String.format("Subscription timeout: ID=%d lastAlive=%tc",
					s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

		@Override
		public void onAfterCreate(Subscription s) {
			System.out.println(devAcronym + String.format("Subscription created: ID=%d lastAlive=%tc",
					s.getSubscriptionId().getValue(), s.getLastAlive()));
		}
	};

	/**
	 * The listener used for receiving notifications from the subscription
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {
		
		// Left empty because each monitored item reports through dataChangeListener instead.
		@Override
		public void onDataChange(Subscription subscription, MonitoredDataItem item, DataValue value) {
		}
		@Override
		public void onError(Subscription subscription, Object item, Exception e) {
			System.out.println(devAcronym + e.getMessage());
		}
		@Override
		public void onEvent(Subscription subscription, MonitoredEventItem item, Variant[] eventFields) {
			System.out.println(devAcronym + String.format("Subscription value received: item = %tc, value = %tc",
					item.getNodeId(), eventFields));
		}

		@Override
		public void onNotificationData(Subscription subscription, NotificationData notification) {} 
		@Override
		public void onStatusChange(Subscription subscription, 
				 StatusCode oldStatus, StatusCode newStatus, 
				 DiagnosticInfo statusDiagnosticInfo)
				 {}
		@Override
		public void onBufferOverflow(Subscription subscription, 
									 UnsignedInteger sourceMonitoredItemId, 
									 ExtensionObject[] events) {}
		@Override
		public long onMissingData(UnsignedInteger monitoredItemHandle, long firstSequenceNumber,
				long lastSequenceNumber, StatusCode statusCode) {
					// Returns 0 for every gap in the notification sequence numbers.
					return 0;
				}
	}; 

	/**
	 * creates a subscription to the PLC to which any number of items can be
	 * added to be monitored
	 *
	 * @throws ServiceException
	 * @throws StatusException
	 */
	private void createSubscription() throws ServiceException, StatusException {
		// The subscription object is built only once and kept across reconnects.
		if (subscription == null) {
			subscription = new Subscription();
			// The server publishes at most once per 1000 ms; with keep-alive count 20 it sends a
			// keep-alive after 20 intervals without data, and with lifetime count 60 it drops the
			// subscription after 60 intervals without client contact.
			subscription.setPublishingInterval(1000.0);
			subscription.addAliveListener(subscriptionAliveListener);
			subscription.addNotificationListener(subscriptionListener);
			subscription.setLifetimeCount(60);
			subscription.setMaxKeepAliveCount(20);
			// Zero is the OPC UA value for no limit on notifications per publish.
			subscription.setMaxNotificationsPerPublish(0);
			 subscription.setPriority(0);
		}
		// startClient creates a new UaClient each time, so the reused subscription must be added
		// again to any client that does not yet hold it.
		if (!client.hasSubscription(subscription.getSubscriptionId())) {
			client.addSubscription(subscription);
		
		}
	}

	/**
	 * adds the specified monitored data item to the subscription data structure
	 *
	 * @param item
	 *            The item to be monitored
	 * @return The UnsignedInteger ID of the monitored item created in the
	 *         server
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item)
			throws ServiceException, StatusException {
		// Returns the server-side item id, or null when the subscription is not registered with
		// the current client, in which case the item is not added.
		if (client.hasSubscription(subscription.getSubscriptionId())) {
				subscription.addItem(item);
				return item.getMonitoredItemId();
		}
		return null;
	}

	/**
	 * This will cause the client to begin monitoring variable values - it only
	 * needs to be called once. Data processing is done by dataChangeListener
	 *
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected void startMonitoring() throws ServiceException, StatusException {
		
		// Enables publishing on the subscription.
		subscription.setPublishingEnabled(true);
	}

	/**
	 * Call this method to prevent the client from monitoring data points - it
	 * does not destroy the client's data point map
	 *
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected void stopMonitoring() throws ServiceException, StatusException {
		try
		{
			// Any exception here is swallowed, so stopClient's disconnect is not blocked by it.
			subscription.setPublishingEnabled(false);
			
		} catch (Exception e) {}
			
	}

	/**
	 * Stays -1 unless a caller uses setServerStatus; nothing in this class reads the server to
	 * update it.
	 */
	public int serverStatus = -1;

	public int getServerStatus() {
		return serverStatus;
	}

	public void writeOnTextInfo() { // prints all the get_NodeName_List values in the info area
			
		    String txt="";
	try
		{
			
			// Clears the text area before writing, so each call shows a fresh snapshot.
			MirrorGui.GETInfoTextArea.getDocument().remove(0, MirrorGui.GETInfoTextArea.getDocument().getLength());
			// The first line is the UTC time read from the ns=4 AMC_UTILITIES.UTC_TIME node; a
			// failure on this read ends the method after the clear.
			MirrorGui.GETInfoTextArea.append(">" + client.readValue( new NodeId(4, "AMC_UTILITIES.UTC_TIME")).getValue().getValue().toString()+"\n");
// Labelled for Simulation or M1 or M2
			
			for (int ix = 0; ix < wsICD.get_NodeName_List.size(); ix++) {
				
				try {
					txt = wsICD.get_NodeName_List.get(ix);
					// The label keeps only the text after the last "=", then the last dotted
					// segment, prefixed "M1_" or "M2_" when the text contains those letters;
					// ".HOST_WEATHERSTATION.ISS_Error_Message" becomes "ISS_Error_Message".
					txt = txt.substring(txt.lastIndexOf("=") + 1).trim();
					if (txt.contains("M1")) txt = "M1_" + txt.substring(txt.lastIndexOf(".") + 1).trim();
					else if (txt.contains("M2")) txt = "M2_" + txt.substring(txt.lastIndexOf(".") + 1).trim();
					else txt = txt.substring(txt.lastIndexOf(".") + 1).trim();
					
					txt = txt + "=" ;
					// A failed read makes getDataValue return null; the resulting exception is
					// swallowed below, so that node's line is simply left out.
					txt = txt + getDataValue(wsICD.get_NodeName_List.get(ix)).getValue().getValue().toString() + "\n";
					
					MirrorGui.GETInfoTextArea.append(txt);
										
					
				} catch (  Exception  e) {}
			}
		} catch (BadLocationException | ServiceException | StatusException e) {
			System.out.println( "GETInfoTextArea Error: " + e.getMessage() );
		}
	}


	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}

	/**
	 * Changed only through setDeviceLinkStatus; nothing in this class updates it from the
	 * connection.
	 */
	public boolean deviceLinkStatus = false;

	public boolean getDeviceLinkStatus() {
		return deviceLinkStatus;
	}

	public void setDeviceLinkStatus(boolean deviceLinkStatus) {
		this.deviceLinkStatus = deviceLinkStatus;
	}


	public void readFile(File localFile, FileTypeImpl fileType) throws ServiceException, StatusException, IOException, AddressSpaceException
	    {
		// Both parameters are replaced, so the method reads this fixed server file node into
		// ./conf/test.test regardless of the arguments.
		NodeId fNode = new NodeId(4, ".\\conf\\newImageTest2.fits");

		UaNode f = null;
		
		f = client.getAddressSpace().getNode(fNode);
		
		System.out.println( ">>" +  f.getNodeId().toString());
		
		fileType = new FileTypeImpl(client.getAddressSpace(), fNode, null, null);
		

	    getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");
			    
	    // The server-reported file size bounds the read loop below.
	    long size = fileType.getSize().longValue();
	    
        localFile = new File("./conf/test.test");
		        
        System.out.println("readFile: {" + fileType.getBrowseName() + "} local={" + localFile + "}");
        
        // Read the file
        DateTime timestamp = fileType.getTimestamp();
                
        // The handle must be closed on the server; the finally block closes it even when a read
        // fails.
        UnsignedInteger fileHandle = fileType.open(FileTypeOpenMode.Read);        
        
        FileOutputStream fos = new FileOutputStream(localFile, false);
        try
        {
            // Each request asks for half the configured maximum byte-string length, 120000000 / 2
            // = 60000000 bytes.
            int actualBlockSize = client.getEndpointConfiguration().getMaxByteStringLength().intValue() / 2;

            // Reads repeat until p reaches the size, so a 150000000-byte file takes reads at 0,
            // 60000000 and 120000000, three in total.
            for (long p = 0; p < size; p += actualBlockSize)
            {
            	fos.write(fileType.read(fileHandle, actualBlockSize));
            }
        }
        finally
        {
            fos.close();
            fileType.close(fileHandle);
        }
        // Copies the server file timestamp onto the local file after both streams are closed.
        localFile.setLastModified(timestamp.getTimeInMillis());
        return;
	}

	
	public DataValue[]  readHistory(String nodeName) throws ServiceException, StatusException, AddressSpaceException
    {
		
		nodeId = getNodeId(nodeName);
		
		final UaNode node = client.getAddressSpace().getNode(nodeId);
        
		DataValue[] values = null;
		
		 if (node instanceof UaVariable)
         {
                // For variable nodes, retrieve the history of the last historyIndex hours
                final UaVariable variable = (UaVariable) node;
                // A variable the server does not historize is reported in the GUI and yields null.
                if (!variable.getHistorizing()) 
                {
                	AIV_GUI.writeOnInfoText("\n The variable "
                                + variable.getBrowseName()
                                + " does not have history");
                    return null;
                }
 			
                // Fixed at 0, so only the raw-value branch of the switch runs.
                int action = 0;
                     	
                try 
                	{
                    
                	DateTime endTime = DateTime.currentTime();
                	// Goes back 3600000 ms per hour of historyIndex and multiplies by 10000 to
                	// convert milliseconds to the 100-nanosecond ticks the DateTime constructor
                	// takes; the hour product is int arithmetic, so it stays correct only up to
                	// historyIndex 596.
                	DateTime startTime = new DateTime(
                            (endTime.getMilliSeconds() - 3600000 * historyIndex) * 10000);

                	switch (action) 
                    {
                    		case 0: // RAW values
                                    
                    		// Maximum count 0 asks for all values in the window, and true asks the
                    		// server to include bounding values.
                    		values = client.historyReadRaw(nodeId, 
                                startTime, endTime, 
                                UnsignedInteger.valueOf(0), true, null,
                                TimestampsToReturn.Source);
                        	// Only the count of values is reported to the GUI; the values
                        	// themselves are returned.
                        	if (values!=null)
                        		AIV_GUI.writeOnInfoText("\n History of variable "
                                    + variable.getBrowseName() + " between "
                                    + startTime + " and " + endTime +" found:" +values.length+" values");
                        	else
                        	AIV_GUI.writeOnInfoText("\n History of variable "
                                        + variable.getBrowseName() + " between "
                                        + startTime + " and " + endTime +" NO values found");

                        	break;

                    		case 1:// at Time values (startTime, endTime)
                        	System.out.println("at " + startTime +" and " + endTime);
                        	DateTime[] reqTimes = {startTime, endTime};
                        	values = client.historyReadAtTimes(nodeId, reqTimes, null,
                                TimestampsToReturn.Source);
                        	break;

                    		case 2:// Processed values: averages over the requested interval
                        	System.out.println("at " + startTime +" and " + endTime);
                        	values = client.historyReadProcessed(nodeId, startTime,
                                endTime, 60000, //process 1 sample per minute
                                Identifiers.AggregateFunction_Average,
                                null, null,
                                TimestampsToReturn.Source);
                        	break;
                    }
                    
                // A null result makes values.length throw, which the catch below prints before
                // returning null.
                double[] d = new double[values.length];
                                       
                for (int ix=0; ix < values.length; ix++ ){
                	d[ix]= values[ix].getValue().doubleValue();
                }
                    
                } catch (Exception e) {
                	System.out.println(e.getMessage());
                }

         }
        else
        {
        		// A node that is not a variable returns null after this message.
        		AIV_GUI.writeOnInfoText("\n History is only available for object and variable nodes. The current node is a "
                            + node.getNodeClass() + ".");
        }
		 // Returns the raw history values, or null when nothing was read.
		 return values;	
    }
	
	
}
