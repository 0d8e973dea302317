/*
 * Connects to an OPC UA server over an unsecured TCP endpoint, subscribes to the nodes listed in
 * SQM_ICD and keeps their latest values in public fields, mostly as strings, for other code to
 * poll. startClient configures a fresh UaClient, registers the subscription, connects, builds one
 * DataPoint per node name and adds each as a monitored item whose listener routes each change to
 * the matching field. Node names use the "ns=N;s=Id" form and getNodeId turns them into NodeId
 * objects; most read helpers call it and overwrite the shared nodeId field. Further methods read
 * single values, timestamps, types, access levels, files or history, print node listings, and
 * stopClient removes the subscription and disconnects.
 */
package sqm.client;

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

/**************************************************/
public class SQM_OpcuaClient
{
	
	/**
	 * Replaced by a new UaClient built from the URL each time startClient(String) runs, so any
	 * method called before that works on this unconnected instance.
	 */
	public UaClient client = new UaClient();
	
	// all the "nodeNames" monitored and accessed  by this class
	SQM_ICD sqmICD = new SQM_ICD();
	/**
	 * The subscription to server events.
	 */
	private Subscription subscription;
	
	//used for display -> linked to the N° of the device
	private String devAcronym = "SQM>";
		
	// the monitored points
	private List<DataPoint> dataPointList = new ArrayList<DataPoint>();
	
	/**
	 * Holds the node most recently resolved by a helper; getDataValue, getNodeType, nodeCheck,
	 * readHistory and others overwrite it, so test and main1 act on whatever node the last call
	 * set.
	 */
	public NodeId nodeId ;
	//
	OpcuaUtils opcuaUtils = new OpcuaUtils();
	
	public DataInputForm dataInputForm = new DataInputForm("SQM");
	
	/****************************************************************************
	 ****************************************************************************/
	private int telescopeIndex = -1;
	/**
	 * Number of hours back from now that readHistory requests, e.g. 1 gives the last 3,600,000 ms.
	 */
	public int historyIndex=1;
	
	/**
	 * Returns -1 until setServerIndex has been called.
	 */
	public int getServerIndex() {
		return telescopeIndex;
	}
	/**
	 * Also rebuilds the log prefix used by the subscription listeners, e.g. index 2 gives "SQM2>".
	 */
	public void setServerIndex(int telescopeIndex) {
		devAcronym = "SQM"+String.valueOf(telescopeIndex) + ">";
		this.telescopeIndex = telescopeIndex;
	}
	
    /**
     * Sets the index before connecting so that log lines printed while the subscription is created
     * already carry the device number.
     */
    public boolean startClient(String clnt,int index){
		setServerIndex(index);
		return startClient(clnt);
    }
	 public boolean isConnected() {
		return (this.client.isConnected());
	}
	/**
	 * Returns false when the host cannot be resolved or answers no probe within the timeout, since
	 * UnknownHostException is an IOException.
	 */
	private boolean isReachable(String devUrls) {
		boolean reachable = false;
        
		String clntAddr =devUrls.substring(devUrls.indexOf("//")+2,devUrls.lastIndexOf(":")) ;
		try {
	            InetAddress address = InetAddress.getByName(clntAddr);
	            // Waits up to 4000 ms for the host to answer.
	            reachable=address.isReachable(4000);
	        } catch (IOException e) {
	        	return false;
	        }
		
		return reachable;
		
	}
	/**
	 * Returns false when the host is unreachable or any listed exception occurs, true otherwise;
	 * the steps run in order: configure, register subscription, connect, create data points, then
	 * add monitored items and enable publishing, since the items need the connected client and the
	 * existing subscription.
	 */
	public boolean startClient(String clnt) {
		try {
			// A malformed URL makes this constructor throw URISyntaxException, caught below; the
			// client field is replaced even when the reachability check then fails.
			client = new UaClient(clnt);
			if (isReachable(clnt) == false) {
				System.out.println("SQM server at URL" + clnt + " is NOT reachable!!");
				return false;
			}
			
			// Called on the TcpConnection class rather than on this client, so the buffer sizes
			// apply to connections made through that class.
			TcpConnection.setReceiveBufferSize(1000000);
			TcpConnection.setSendBufferSize(1000000);

			/* set the max values to allow larger amount of data to be transmitted */
			client.getEndpointConfiguration().setMaxArrayLength(120_000_000);
			// readFile derives its block size from this limit, reading half of it per call.
			client.getEndpointConfiguration().setMaxByteStringLength(120_000_000);
			client.getEndpointConfiguration().setMaxMessageSize(768_000_000);
			client.getEndpointConfiguration().setMaxStringLength(120_000_000);
			client.getEndpointConfiguration().setMaxBufferSize(120_000_000);
			client.setSecurityMode(SecurityMode.NONE);

			// The millisecond setSessionTimeout call below sets the same value again, so the
			// session timeout in effect is 3000 ms.
			client.setSessionTimeout(5000.0);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);
			
			
			// msec
			client.setTimeout(1000);
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
	        
	        client.getEndpointConfiguration().setOperationTimeout(3000);

			// createSubscription reuses an existing Subscription object and adds it only if the
			// new client lacks it, so a restart does not register it twice.
			createSubscription();
			
			client.connect();

			// Appends to dataPointList without clearing it, so each successful startClient adds
			// one more DataPoint per node name.
			CreateDataPoints();

			activateMonitoringAll();

			

		} catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException e) {
			System.out.println(" startClient error: " + e.getMessage());
			return false;
		} 
		return true;
	}
	
	/**
	 * Builds one DataPoint per entry of get_NodeName_List, in list order, and returns the total
	 * list size, which includes points left from earlier calls.
	 */
	private int CreateDataPoints() throws ServiceException, AddressSpaceException{
		for (int ix = 0; ix < sqmICD.get_NodeName_List.size(); ix++) {
			dataPointList.add(new DataPoint(client, getNodeId(sqmICD.get_NodeName_List.get(ix))));
			System.out.println(ix+") CreateDataPoints dataPointList = "+sqmICD.get_NodeName_List.get(ix));
		}
		System.out.println("CreateDataPoints size = "+dataPointList.size());
		return dataPointList.size();
	}
	
	/**
	 * These fields are written only by dataChangeListener; the strings stay null and the ints keep
	 * their initial values until the first notification for their node arrives.
	 */
	public int heartbeat = 0;
	public String isoStamp;
	public String sqmValue;
	public String sqmRawValue;
	public String sqmFreq;
	public String sqmPeriodCount;
	public String sqmPeriod;
	public String sqmTemp;
	public int errorNumber=0;
	
	/**
	 * Builds the NodeId directly from namespace and identifier instead of parsing a name, e.g.
	 * readValue(2, "Int32Array"); returns null after printing the stack trace when the read fails.
	 */
	public Object readValue(int ns,String s){
		nodeId = new NodeId(ns, s);
		Object value = null;
		try {
			// The first getValue yields the Variant of the DataValue and the second the plain Java
			// object inside it.
			value = client.readValue(nodeId).getValue().getValue();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * Returns null when the read fails, so callers must check; writeOnTextInfo relies on its
	 * per-node catch for that case.
	 */
	public DataValue getDataValue(String nodeName) {
											nodeId = getNodeId(nodeName);
		DataValue dataValue = null;
		
		try {
			 dataValue = client.readValue(nodeId);
		} catch (StatusException | ServiceException  e) {
			System.out.println("Error on node "+nodeName +" >>"+e.getMessage());
		}
		return dataValue;
	}
	
	
	/**
	 * Each DataPoint supplies a monitored item bound to the shared dataChangeListener; a failing
	 * item is logged with its index and skipped, so one bad node does not stop the others, and
	 * publishing is enabled after all items are added.
	 */
	private 	void activateMonitoringAll() throws ServiceException, StatusException{
		//ciclo tra tutti 
		int nItem=-1;
		for (DataPoint item : dataPointList) {
			try {
				nItem++;
			addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
				} catch (ServiceException | StatusException e) {
				System.out.println("Error on activateMonitoringAll itemNo= "+nItem+"   "+item.toString() +" >>"+e.getMessage());
			}
		}
		
		startMonitoring();
	}

	/**
	 * Dispatches on the string identifier of the sender's NodeId, ignoring its namespace, so
	 * identifiers must match these literals exactly, e.g. "sqm_val"; any other identifier falls to
	 * the empty default and is dropped.
	 */
	private  MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {
		@Override
		public void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue val) {

			String name=sender.getNodeId().getValue().toString();
			switch (name) {
			case "sqm_isotstamp": {
				isoStamp = val.getValue().getValue().toString();
				break;
			}
			case "sqm_val": {
				sqmValue = val.getValue().getValue().toString() ;
				break;
			}			case "sqm_raw_val": {
				sqmRawValue = val.getValue().getValue().toString() ;
				break;
			}			case "sqm_freq": {
				sqmFreq = val.getValue().getValue().toString() ;
				break;
			}			case "sqm_temp": {
				sqmTemp = val.getValue().getValue().toString() ;
				break;
			}			case "sqm_period_counts": {
				sqmPeriodCount = val.getValue().getValue().toString() ;
				break;
			}
			case "sqm_period_sec": {
				sqmPeriod = val.getValue().getValue().toString() ;
				break;
			}
			case "heartbeat": {
				// Parses the value's text, so a value whose text is not an integer throws
				// NumberFormatException inside the callback and heartbeat keeps its old value.
				heartbeat = Integer.parseInt(val.getValue().getValue().toString());
				break;
			}
		
			case  "sqm_error_number": {
				// Takes the numeric form of the Variant and truncates it to an int, so a value of
				// 3.0 gives 3.
				errorNumber= val.getValue().toNumber().intValue();
				break;
			}
			
			default:
			}
		}

	};	

	

	
	/**
	 * Returns null when the read fails.
	 */
	public String getServerTimestamp(String  nodeName) {
		nodeId = getNodeId(nodeName);
		
		String value = null;
		try {
			value = client.readValue(nodeId).getServerTimestamp().toString();
		} catch (ServiceException | StatusException  e) {
			e.printStackTrace();
		} 
		return value;
	}
	

	/**
	 * Returns an empty string both for a null or empty name and for a failed read.
	 */
	public String getSourceTimestamp(String  nodeName) {
		
		// Guards getNodeId, which calls contains on the name and would throw on null.
		if ( (nodeName == null) || nodeName.isEmpty() ){
			return "";
		}
		nodeId = getNodeId(nodeName);
		
		String value = "";
		try {
			value = client.readValue(nodeId).getSourceTimestamp().toString();
		} catch (ServiceException | StatusException  e) {
			e.printStackTrace();
		} 
		return value;
	}


	/**
	 * Fetches the node from the address space, resolves its data type id to a type node and
	 * returns that type's display name; a node that is not a variable throws ClassCastException
	 * here, which nodeCheck catches, and address-space or service errors give null.
	 */
	public String getNodeType(String nodeName) {
		nodeId = getNodeId(nodeName);
		UaType dataType = null;
		String nodeType = null;
		try {
		 try {
			UaVariable nn = (UaVariable) client.getAddressSpace().getNode(nodeId);
			dataType = nn.getDataType();
			NodeId dataTypeId = nn.getDataTypeId();
			dataType = client.getAddressSpace().getType(dataTypeId);
			nodeType = dataType.getDisplayName().getText();
		} catch (AddressSpaceException e) {
			e.printStackTrace();
		}
		} catch (ServiceException e) {
			e.printStackTrace();
		} 
		return nodeType;
	}

	/**
	 * Connects to a fixed local endpoint and prints the class, value and array flag of the node
	 * held in the shared nodeId field.
	 */
	public void test() throws ServiceException, AddressSpaceException, Exception {
		
		startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");
		UaNode node = client.getAddressSpace().getNode(nodeId);
		if (node != null){
			System.out.println(node.getNodeClass().toString());
			System.out.println(client.readValue(nodeId).getValue().getValue());
			System.out.println(client.readValue(nodeId).getValue().isArray());

		}else{
			System.out.println("node is null");				
		}	
	}
	
	
	/**
	 * Prints the name padded to 50 characters, the server's type, the expected type and the access
	 * level, and flags a mismatch with asterisks; returns the read DataValue, or null after
	 * logging when the read or a type lookup fails.
	 */
	public DataValue nodeCheck(String nodeName,String nodeType) {
		nodeId = getNodeId(nodeName);
		
		DataValue dataValue = null;
		
		try {
			 dataValue = client.readValue(nodeId);
				System.out.print(String.format("NodeName: %1$50s",nodeName));
					
					System.out.print(" type is:"+this.getNodeType(nodeName)+"\t\tread:"+nodeType);
					System.out.print(" \tAccesstype is:"+this.getAccessLevel(nodeName));
					
					// String.valueOf turns a null type into "null", so the comparison runs even
					// when the lookup failed; it ignores case and surrounding spaces, so "int32"
					// matches "Int32 ".
					if (!String.valueOf(this.getNodeType(nodeName)).toUpperCase().trim().equals(nodeType.toUpperCase().trim() ) ) {
						System.out.println(	"\t*******");
					}else {
						System.out.println(	);
					}
		} catch (StatusException | ServiceException | ClassCastException e) {
			System.out.println("Error on node "+nodeName +" >>"+e.getMessage());
		}
		return dataValue;
	}

	/**
	 * Returns the access level's text form, or null when the node lookup fails; non-variable nodes
	 * throw ClassCastException to the caller.
	 */
	public String getAccessLevel(String nodeName) {
		nodeId = getNodeId(nodeName);
		String value = null;

		try {
			try {
				UaVariable nn = (UaVariable) client.getAddressSpace().getNode(nodeId);
				value =nn.getAccessLevel().toString();
	
			} catch (AddressSpaceException e) {
				e.printStackTrace();
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Pairs each node name with the data type at the same index, so every DataType list must be in
	 * the same order as its NodeName list and at least as long.
	 */
	public void ceckAllNodes() {

		System.out.println(">>>>>  Start ceckAllNodes proc\n");
		

		System.out.println("==========    GET\n");
		for (int ix = 0; ix < sqmICD.get_NodeName_List.size(); ix++) {
			nodeCheck(sqmICD.get_NodeName_List.get(ix),sqmICD.get_DataType_List.get(ix));
		}
		System.out.println("==========    SET\n");
		for (int ix = 0; ix < sqmICD.set_NodeName_List.size(); ix++) {
			nodeCheck(sqmICD.set_NodeName_List.get(ix),sqmICD.set_DataType_List.get(ix));
		}
		System.out.println("==========    CMD\n");
		for (int ix = 0; ix < sqmICD.cmd_NodeName_List.size(); ix++) {
			nodeCheck(sqmICD.cmd_NodeName_List.get(ix),sqmICD.cmd_DataType_List.get(ix));
		}
		
		System.out.println("==========    MODE\n");
		for (int ix = 0; ix < sqmICD.mode_NodeName_List.size(); ix++) {
			nodeCheck(sqmICD.mode_NodeName_List.get(ix),sqmICD.mode_DataType_List.get(ix));
		}
		
		System.out.println("\n>>>>>  End ceckAllNodes proc");

		
		
	}
	
	/**
	 * Runs a console check against the URL loaded from the properties: connect, compare every ICD
	 * node's type, print every node's value, then stop.
	 */
	public static void main(String[] args) throws Exception {
		myproc.Utils.getProperties();
		SQM_OpcuaClient questo = new SQM_OpcuaClient();
		
		questo.startClient(myproc.Utils.sqm1URL);
		
		questo.ceckAllNodes();
		// Lists every ICD node with the value the server holds.
		OpcuaUtils.printNodeValues(questo::getDataValue, questo.sqmICD.get_NodeName_List, questo.sqmICD.set_NodeName_List,
				questo.sqmICD.cmd_NodeName_List, questo.sqmICD.mode_NodeName_List);
		
		try {// 10 sec
			// Keeps the process connected for 10,000 ms so the subscription callbacks can print
			// before the client stops.
			Thread.sleep(1000*10 );
		}catch(Exception e) { 
			
		}
		// serve solo a stoppare il thread
		if (questo.client.isConnected()) {
			// Only a connected client is stopped, so a failed startup skips removing the
			// subscription.
			questo.stopClient();
		}
	}
	
	/**
	 * Instance method despite its name; after test, writes one value of each built-in type to test
	 * nodes in namespace 2, where the wrapper or cast chosen for each value selects its OPC UA
	 * type, e.g. UnsignedByte for a Byte node and (byte) for SByte.
	 */
	public void main1(String[] args) throws Exception {

		test();
		
		System.out.println(">>>>>>"+ readValue(2, "Int32Array"));
		
		UaVariable variable = (UaVariable) client.getAddressSpace().getNode(nodeId);
		if (variable != null){
			NodeId nId = variable.getDataTypeId();
			boolean isArray = variable.getValue().getValue().isArray();
			System.out.println(nId.getValue().toString()+"   " +opcuaUtils.getTypeIdString(nId)+"  array? "+isArray );
			System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);
			System.out.println(variable.getValue().getValue().toString());
			System.out.println("getSourceTimestamp: "+variable.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: "+variable.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: "+variable.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: "+variable.getValue().getServerPicoseconds().toString());
			
		}else{
			System.out.println("variable is null");				
		}
		client.writeValue(nodeId, 255);
		client.writeValue(new NodeId(2, "tstint16"), (short)255);
		client.writeValue(new NodeId(2, "tstint32"), 65255);
		client.writeValue(new NodeId(2, "tstint64"), (long)255);
		client.writeValue(new NodeId(2, "tstbyte"), new UnsignedByte(222));
		client.writeValue(new NodeId(2, "tstsbyte"), (byte) -123);
		// A byte array is written as a single ByteString value, not as an array of bytes.
		byte[] pippo = {(byte)0x80,(byte)156,5,127,127};
		client.writeValue(new NodeId(2, "tstbytestring"), pippo);
		client.writeValue(new NodeId(2, "tstuint16"), UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2, "tstuint32"), UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2, "tstuint64"), UnsignedLong.valueOf(2346L));
		client.writeValue(new NodeId(2, "tststring"), "pippo");
		client.writeValue(new NodeId(2, "tstdouble"), (double)2346);
		client.writeValue(new NodeId(2, "tstfloat"), (float)2346);
		DataValue  value =client.readValue(Identifiers.Server_ServerStatus_State);
		System.out.println(value);

	}
	/**
	 * Builds an application description naming this program as a client, with its own application
	 * and product URIs, and attaches it to the given client as its identity.
	 */
	protected void initialize(UaClient client) throws SecureIdentityException, IOException, UnknownHostException {
			 
		// *** Application Description is sent to the server
			ApplicationDescription appDescription = new ApplicationDescription();
			appDescription
					.setApplicationName(new LocalizedText("SQM_OpcuaClient", Locale.ENGLISH));
			appDescription.setApplicationUri("urn:localhost:UA:SQM_OpcuaClient");
			appDescription.setProductUri("urn:telescope-array.example:UA:SQM_OpcuaClient");
			appDescription.setApplicationType(ApplicationType.Client);
	
			ApplicationIdentity identity = new ApplicationIdentity();
			identity.setApplicationDescription(appDescription);
			client.setApplicationIdentity(identity);
		}
	
	/**
	 * Removes the subscription from the client, then turns off publishing on the Subscription
	 * object, which is kept so createSubscription can reuse it; disconnect runs even when removal
	 * fails.
	 */
	public void stopClient() {

		try {
			client.removeSubscription(subscription);
			stopMonitoring();
			System.out.println("\nSQM_OpcuaClient STOPPED!!");
		} catch (ServiceException | StatusException e) {
			System.out.println("ERROR stopClient: " + e.getMessage());
		}
		client.disconnect();
	}

	/**
	 * Parses names of the form "ns=2;s=CNC_Plane": the namespace is the text between the first "="
	 * and the first ";" (2) and the identifier is the text after the last "=" ("CNC_Plane").
	 * Returns null when the namespace is 0 or less or the identifier is empty; a name lacking "=",
	 * ";" or a second "=" yields namespace 0 with a null identifier, and a non-numeric namespace
	 * throws NumberFormatException.
	 */
	public  NodeId getNodeId(String nodeName){
		int namespaceNo=0;

		String displayedName = null;
		
		if (nodeName.contains("=") & nodeName.contains(";")){
			// string nodeName= ns=2;s=CNC_Plane
			int idx = nodeName.indexOf("=",0);
			
			
			if (nodeName.indexOf("=",idx+1)>0 ){
				namespaceNo = Integer.parseInt(nodeName.substring(nodeName.indexOf("=")+1,nodeName.indexOf(";")).trim());
				displayedName = nodeName.substring(nodeName.lastIndexOf("=")+1).trim();
				if (namespaceNo <= 0){
					return null;
				}
				if ( displayedName == null || displayedName.isEmpty()){
					return null;
				}
			}
		}
		return new NodeId(namespaceNo, displayedName);

	}


	/**
	 * Only logs subscription life-cycle changes, prefixed with the device acronym; %tc prints the
	 * last-alive time as a full date and time.
	 */
	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {
		@Override
		public void onAlive(Subscription s) {
			System.out.println(	devAcronym +String.format("Subscription alive: ID=%d lastAlive=%tc",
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
	 * Listener for receiving notifications from the Subscription.
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {

		// Data changes are handled by the per-item dataChangeListener, so this shared listener
		// leaves them unhandled.
		@Override
		public void onDataChange(Subscription subscription, MonitoredDataItem item, DataValue newValue) {

		}

		@Override
		public void onError(Subscription subscription, Object item, Exception exception) {
			System.out.println(devAcronym +exception.getMessage());
		}

		public void onEvent(Subscription subscription, MonitoredEventItem item, Variant[] eventFields) {
			System.out.println(devAcronym +String.format("Subscription value received: item = %tc, value = %tc", item.getNodeId(),
					eventFields));
		}

		@Override
		public void onNotificationData(Subscription subscription, NotificationData value) {
		}

		@Override
		public void onStatusChange(Subscription subscription, StatusCode oldStatus, StatusCode newStatus,
				DiagnosticInfo diagnosticInfo) {
		}

		@Override
		public void onBufferOverflow(Subscription subscription, UnsignedInteger subscriptionId,
				ExtensionObject[] anyParameter) {
		}

		// Returns 0 for every missing-data report.
		@Override
		public long onMissingData(UnsignedInteger subscriptionId, long value, long distinctItemEventCount,
				StatusCode status) {
			return 0;
		}
	};

	/**
	 * Builds the Subscription only once per object: with a 1000 ms publishing interval, a lifetime
	 * count of 60 lets the server keep it about 60 s without client contact, and a keep-alive
	 * count of 20 sends an empty publish after 20 s without data; under OPC UA, 0 notifications
	 * per publish means no limit.
	 */
	private void createSubscription() throws ServiceException, StatusException {
		if (subscription == null) {
			subscription = new Subscription();

			subscription.setPublishingInterval(1000.0);
			subscription.addAliveListener(subscriptionAliveListener);
			subscription.addNotificationListener(subscriptionListener);
			// wait minute if server is not responding
			subscription.setLifetimeCount(60);
			subscription.setMaxKeepAliveCount(20);
			subscription.setMaxNotificationsPerPublish(0);
			subscription.setPriority(0);
		}
		// Registers it with the current client only if that client does not already hold it, which
		// matters after startClient has replaced the client.
		if (!client.hasSubscription(subscription.getSubscriptionId())) {
			client.addSubscription(subscription);
		}
	}

	/**
	 * Returns the monitored item id after adding the item, or null, leaving the item unmonitored,
	 * when the subscription is not registered with the client.
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item) throws ServiceException, StatusException {
		if (client.hasSubscription(subscription.getSubscriptionId())) {
			subscription.addItem(item);
			return item.getMonitoredItemId();
		}
		return null;
	}

	/**
	 * Starts monitoring on all defined monitored data items, by activating the
	 * reporting on the subscription.
	 * 
	 * @throws StatusException
	 *             if the method fails.
	 */
	protected void startMonitoring() throws ServiceException, StatusException {
		subscription.setPublishingEnabled(true);
	}

	/**
	 * Swallows every exception so that stopClient still reaches disconnect.
	 */
	protected void stopMonitoring() throws ServiceException, StatusException {
		try {
			subscription.setPublishingEnabled(false);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Stays -1 until setServerStatus is called; nothing in this class derives it from the server.
	 */
	public int serverStatus = -1;
	
	public int getServerStatus() {
		return this.serverStatus;
	}
	/**
	 * Clears the text area, writes the time read from a fixed namespace-4 node, then one
	 * "label=value" line per get node; the label is the text after the last "=", shortened to its
	 * last dotted part and prefixed "M1_" or "M2_" when it contains that text, e.g.
	 * "ns=4;s=AMC.M1.POS" gives "M1_POS".
	 */
	public void writeOnTextInfo() {
		String txt="";
		try {
			MirrorGui.GETInfoTextArea.getDocument().remove(0, MirrorGui.GETInfoTextArea.getDocument().getLength());
			MirrorGui.GETInfoTextArea.append(">"+client.readValue(new NodeId(4, "AMC_UTILITIES.UTC_TIME")).getValue().getValue().toString()+"\n" );
			for (int ix = 0; ix < sqmICD.get_NodeName_List.size(); ix++) {
				try {
					txt=sqmICD.get_NodeName_List.get(ix);
					txt = txt.substring(txt.lastIndexOf("=")+1).trim();
					if (txt.contains("M1")) {
						txt = "M1_"+txt.substring(txt.lastIndexOf(".")+1).trim();
					}else if (txt.contains("M2")) {
						txt = "M2_"+txt.substring(txt.lastIndexOf(".")+1).trim();
					}else {
						txt=txt.substring(txt.lastIndexOf(".")+1).trim();	
					}
					txt=txt+"=";
					txt=txt+getDataValue(sqmICD.get_NodeName_List.get(ix)).getValue().getValue().toString()+"\n";
					// The empty catch around each node skips nodes whose read fails or returns
					// null, so the rest of the list is still written.
					MirrorGui.GETInfoTextArea.append(txt);
				}catch (Exception e) {
				}
			}
		}catch (BadLocationException | ServiceException | StatusException e) {
			System.out.println("GETInfoTextArea Error: "+e.getMessage());
		}
	}
	
	public void setServerStatus(int status) {
		this.serverStatus = status;
	}
	public boolean deviceLinkStatus = false;
	
	public boolean getDeviceLinkStatus() {
		return this.deviceLinkStatus ;
	}
	
	public void setDeviceLinkStatus(boolean b) {
		this.deviceLinkStatus = b;
	}
	
	/**
	 * Opens a fixed file node in namespace 4 for reading, copies it block by block into a fixed
	 * local path, closes the stream and file handle in finally, and sets the local file's
	 * modification time to the server's timestamp.
	 */
	public void readFile(File localFile,FileTypeImpl fileType) throws ServiceException, StatusException, IOException, AddressSpaceException {
		NodeId fNode = new NodeId(4, ".\\conf\\newImageTest2.fits");
		UaNode f1 = client.getAddressSpace().getNode(fNode);
		System.out.println(">>"+f1.getNodeId().toString());
		fileType = new FileTypeImpl(client.getAddressSpace(),
				fNode, null, null);
		getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");
		long size = fileType.getSize().longValue();
		localFile = new File("./conf/test.test");
		
		
		System.out.println("readFile: {" + fileType.getBrowseName() + "} local={" + localFile +"}");
		long i = 0;
		
		DateTime timestamp = fileType.getTimestamp();
		UnsignedInteger fileHandle = fileType.open(FileTypeOpenMode.Read);

		FileOutputStream fos = new FileOutputStream(localFile, false);
		try {

			// With the limits set in startClient this is 60,000,000 bytes; a 150,000,000-byte file
			// is read at offsets 0, 60M and 120M, three calls in all.
			final int actualBlockSize = client.getEndpointConfiguration().getMaxByteStringLength().intValue() / 2;
			for (i = 0; i < size; i += actualBlockSize) {
				fos.write(fileType.read(fileHandle, actualBlockSize));
			}

		} finally {
			fos.close();
			fileType.close(fileHandle);
		}
		localFile.setLastModified(timestamp.getTimeInMillis());
	}

	/**
	 * Returns null after reporting to the GUI when the node is not a variable or is not
	 * historizing; otherwise returns the raw values of the last historyIndex hours, or null when
	 * the read fails.
	 */
	public DataValue[] readHistory(String nodeName) throws ServiceException, StatusException, AddressSpaceException {
		nodeId = getNodeId(nodeName);

		UaNode node = client.getAddressSpace().getNode(nodeId);
		UaVariable variable;
		DataValue[] values =null;
		if (node instanceof UaVariable) {
			variable = (UaVariable) node;
		} else {
			AIV_GUI.writeOnInfoText("\n History is only available for object and variable nodes. The current node is a " + node.getNodeClass() + ".");
			return null;
		}
		if (!variable.getHistorizing()) {
			AIV_GUI.writeOnInfoText("\n The variable " + variable.getBrowseName() + " does not have history");
			return null;
		}

		// Fixed at 0, so only the raw read runs; 1 would read at the two end times and 2 would
		// read one-minute averages.
		int action = 0 ; //defines what to read
		try {
			
			// With historyIndex 1 the window starts 3,600,000 ms before now; the int product
			// 3600_000 * historyIndex fits only while historyIndex is at most 596.
			final DateTime endTime = DateTime.currentTime();
			// historyIndex hours back, converted to 100 ns units
			DateTime startTime = new DateTime((endTime.getMilliSeconds() - 3600_000 * historyIndex) * 10_000L);
			
			switch (action) {
			case 0:
				// Under OPC UA, a limit of 0 values per node means no limit, and the true flag
				// asks for the bounding values at the window edges as well.
				values = client.historyReadRaw(nodeId, startTime, endTime, UnsignedInteger.valueOf(0), true, null,TimestampsToReturn.Source);
				if (values != null) {
					AIV_GUI.writeOnInfoText("\n History of variable " + variable.getBrowseName() + " between " + startTime + " and "+ endTime + " found:" + values.length + " values");
				}else
				{
					AIV_GUI.writeOnInfoText("\n History of variable " + variable.getBrowseName() + " between " + startTime + " and "+ endTime + " NO values found" );
				}
				break;
			case 1:
				System.out.println("at " + startTime + " and " + endTime);
				DateTime[] reqTimes = { startTime, endTime };

				values = client.historyReadAtTimes(nodeId, reqTimes, null, TimestampsToReturn.Source);
				break;
			case 2:
				System.out.println("at " + startTime + " and " + endTime);
				// The resampling time base is 60000.0 ms = 1min.
				values = client.historyReadProcessed(nodeId, startTime, endTime, 60000.0,
						Identifiers.AggregateFunction_Average
						, null, null, TimestampsToReturn.Source);
				break;
			
	
			}

			double[] dbl = new double[values.length];
			for(int ix=0;ix<values.length;ix++) {
				dbl[ix] = values[ix].getValue().doubleValue();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return values;
	}


}
