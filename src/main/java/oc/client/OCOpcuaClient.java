/*
 * Connects to the OPC UA server of one OC device, subscribes to the "get" nodes listed by OCICD,
 * and pushes changed values into fields and static GUI widgets. startClient builds a new UaClient,
 * checks that the host answers, raises message limits and sets timeouts, attaches the
 * subscription, connects, then creates one DataPoint per get-node and registers each monitored
 * item with dataChangeListener before enabling publishing. Other callers read single nodes on
 * demand through getNodeId, which parses strings such as "ns=4;s=NAME", and most of these readers
 * store the parsed id in the shared nodeId field. opcuaNodeThread polls a GUI flag and refreshes a
 * node grid until OCCtrlsGUI.ocOpcuaClient refers to another instance. stopClient removes the
 * subscription, disables publishing and disconnects.
 */
package oc.client;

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
import gui.OpcuaNodesGrid;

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

public class OCOpcuaClient {

	/**
	 * startClient replaces this with a client bound to the server URL; it is public, so GUI code
	 * and every reader here share the same session.
	 */
	public UaClient client = new UaClient();

	/**
	 * Holds parallel lists per category (get, set, cmd, mode); index ii of a NodeName list matches
	 * index ii of the ACSName and Description lists of the same category, as opcuaNodeThread
	 * relies on.
	 */
	OCICD ocICD = new OCICD();	

	/**
	 * Created once by createSubscription and kept across later startClient calls on the same
	 * object.
	 */
	private Subscription subscription;  

	/**
	 * Prefix of console messages; setServerIndex(2) turns the default "OC>" into "OC2>".
	 */
	private String devAcronym="OC>"; 

	/**
	 * CreateDataPoints appends one entry per get-node each time it runs; activateMonitoringAll
	 * walks it in the same order.
	 */
	private List<DataPoint> dataPointList = new ArrayList<DataPoint>();  
	
	/**
	 * Holds the id of the last node read by getDataValue, readValue, getServerTimestamp,
	 * getSourceTimestamp or getNodeType; test and main1 read whatever id it holds at that moment.
	 */
	public NodeId nodeId;

	OpcuaUtils opcuaUtils = new OpcuaUtils();

	public DataInputForm dataInputForm = new DataInputForm("OC");

	/**
	 * Starts at -1 until setServerIndex supplies an index.
	 */
	private int telescopeIndex=-1;
	public int	getServerIndex() {
		return telescopeIndex;
	}

	public void	setServerIndex(int telescopeIndex) {
		devAcronym="OC"+String.valueOf(telescopeIndex)+">";
		this.telescopeIndex=telescopeIndex;
	}
	/**
	 * Sets the index first so the console prefix already carries it when the subscription and
	 * connection messages print.
	 */
	public boolean startClient(String clnt,int index){
		setServerIndex(index);
		return startClient(clnt);
	}

	public boolean isConnected() {
		return client.isConnected();
	}
	
	private boolean isReachable(String devUrls) {
		// Any Java application can test if a device is reachable by sending an ICMP (Internet Control Message Protocol) packet using the isReachable() method of the InetAddress class.
		
		boolean reachable=false;
		String clntAddr=devUrls.substring(devUrls.indexOf("//")+2,devUrls.lastIndexOf(":"));
		try{
			InetAddress address = InetAddress.getByName(clntAddr); // throws UnknownHostException
			reachable=address.isReachable(4000);
			return reachable;
		}catch(IOException e) {
			return false;
		}
	}

	
	public boolean startClient(String clnt) {
		try {
			// The new client is stored before the reachability check, so on a false return the
			// field already holds this unconnected client.
			client= new UaClient(clnt);

			// Stopping here keeps connect() from blocking on a host that does not answer.
			if (!isReachable(clnt)){
				System.out.println("OC server at URL" + clnt + " is NOT reachable!!" );
				return false;
			}

			// These are static calls on TcpConnection, so the buffer sizes are not tied to this
			// client instance.
			TcpConnection.setReceiveBufferSize(1000000);
			TcpConnection.setSendBufferSize(1000000);

			// Limits of about 120 MB let large arrays and byte strings through; readFile derives
			// its block size from MaxByteStringLength, 120000000 / 2 = 60000000 bytes per read.
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(768000000);

			client.getEndpointConfiguration().setMaxStringLength(120000000);
			client.getEndpointConfiguration().setMaxBufferSize(120000000);
			
			client.setSecurityMode(SecurityMode.NONE);
			client.setSessionTimeout(5000);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);
			client.setTimeout(1000);
			// This later call runs after the 5000 ms setting above, so the 3000 ms session timeout
			// is the one left in effect.
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			client.getEndpointConfiguration().setOperationTimeout(3000);

			// The subscription is attached before connect(); addMonitoredDataPoint later adds
			// items only while the client reports it through hasSubscription.
			createSubscription();

            client.connect();

 			// Runs only after connect() has returned: data points are built from the get-node
 			// list, then activateMonitoringAll registers them and enables publishing.
 			CreateDataPoints();
 			activateMonitoringAll();
 			return true;
 			
		} catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException e) {
			System.out.println(" startClient error: "+e.getMessage());
			return false;
		}
	}

	/**
	 * Create DataPoints for NodeIDs enabled to be monitored 
	 * @return the size of dataPointList Vector
	 * @throws ServiceException
	 * @throws AddressSpaceException
	 */
	private int CreateDataPoints() throws ServiceException, AddressSpaceException  {  
		// One DataPoint per get-node name, in list order; a name that getNodeId rejects reaches
		// DataPoint as a null id.
		for (int ix=0;ix<ocICD.get_NodeName_List.size(); ix++){
			dataPointList.add(new DataPoint(client,getNodeId(ocICD.get_NodeName_List.get(ix))));
			System.out.println(ix + ") CreateDataPoints dataPointList = " + ocICD.get_NodeName_List.get(ix));
		}
		System.out.println("CreateDataPoints size = " + dataPointList.size());
		return dataPointList.size();
	}
	


	/**
	 * read a NodeID value
	 * @param ns
	 * @param browserName
	 * @return
	 */
	public Object readValue(int ns, String browserName) {
		// Builds the id straight from namespace and name without going through getNodeId, then
		// unwraps DataValue to Variant to the plain Java object; a read failure prints a stack
		// trace and returns null.
		nodeId = new NodeId(ns, browserName);
		Object value = null;
		try {
			value = client.readValue(nodeId).getValue().getValue();
		} catch (ServiceException e1) {
			e1.printStackTrace();
		} catch (StatusException e1) {
			e1.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns null when the read throws; opcuaNodeThread uses that null to mark a row as "node
	 * error".
	 */
	public DataValue getDataValue(String nodeName) {
		nodeId = getNodeId(nodeName);
		DataValue dataValue=null;
		try {
			dataValue= client.readValue(nodeId);
		} catch (StatusException | ServiceException e1) {
			System.out.println("Error on node " + nodeName +" >>" + e1.getMessage());
		} 
		return dataValue;
	}
	

	private void activateMonitoringAll() throws ServiceException, StatusException {
		// Starts at -1 so that the first increment numbers the first item 0 in error messages.
		int nItem=-1;
		for (DataPoint item : dataPointList) {
			try{
				nItem += 1;
			    // A failing item is logged and skipped, the remaining items are still added, and
			    // publishing is enabled afterwards in any case.
			    addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
			}catch(ServiceException | StatusException e){
				System.out.println("Error on activateMonitoringAll itemNo= "+nItem + "   "+ item.toString()+" >>" + e.getMessage());
			}
		}
		startMonitoring();
	}

	/**
	 * Dispatches on the identifier part of the node id, e.g. "oc_get_fname", and ignores any
	 * notification whose status code is bad; it writes fields and static widgets from the thread
	 * that delivers notifications.
	 */
	private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {

		@Override
		public void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue val) {
			String name= sender.getNodeId().getValue().toString();

			if (val.getStatusCode().isNotBad())	{			
				switch (name){
				case "oc_get_cmos_image_acquired":
					oc_get_cmos_image_acquired=val.getValue().booleanValue();
					break;
				case "oc_get_fname":				
					// The displayed name keeps only the text before the first '.', so
					// "img_001.fits" shows as "img_001" and "a.b.fits" as "a".
					fitsImage=val.getValue().getValue().toString();
					if (fitsImage == null){
						OCCtrlsGUI.outputInfo("Acquired : error...");
					} else {
						OCCtrlsGUI.outputInfo("Acquired :" + fitsImage);
						if ( fitsImage.contains("."))
							OCCtrlsGUI.imageNameTextField.setText(fitsImage.substring(0,fitsImage.indexOf(".")));
						else
							OCCtrlsGUI.imageNameTextField.setText(fitsImage);

						// With auto-load selected, the flag asks the thread that polls
						// getImageThreadFlag to fetch the new image.
						if (OCCtrlsGUI.autoLoadCheckBox.isSelected())
							OCCtrlsGUI.getImageThreadFlag=true;
					}
					break;
				case "oc_get_isotimestamp":				
					isoStamp=val.getValue().getValue().toString();
					break;
				case "heartbeat":				
					heartbeat=val.getValue().intValue();
					// Toggles the LED between gray and green on each heartbeat, so a steady blink
					// shows the server is still updating; any other current colour switches it to
					// gray.
					if (OCCtrlsGUI.ledLabel.getForeground()==Color.gray)
						OCCtrlsGUI.ledLabel.setForeground(Color.green); 
					else 
						OCCtrlsGUI.ledLabel.setForeground(Color.gray);

					break;
				case "oc_get_inside_temp":

					break;
				case "oc_get_cmos_temp_setted":				
					// Kept so the temperature-control "On" branch below can show the latest
					// setpoint.
					oc_get_cmos_temp_setted=val.getValue().floatValue();
					break;
				case "oc_get_cmos_ctrl_temp_sts":				

					// false shows red "Off"; true shows blue "On" and copies the stored setpoint,
					// which is still -99.9 if no setpoint notification has arrived yet.
					if (val.getValue().booleanValue()==false){
						OCCtrlsGUI.tempCtrlStatusLabel.setForeground(Color.RED); 
						OCCtrlsGUI.tempCtrlStatusLabel.setText("Ctrl_Is: Off");
					}else{
						OCCtrlsGUI.tempCtrlStatusLabel.setForeground(Color.BLUE);
						OCCtrlsGUI.tempCtrlStatusLabel.setText("Ctrl_Is: On");
						OCCtrlsGUI.setTmpField.setText(String.valueOf(oc_get_cmos_temp_setted));
					}							
					break;

				default:					
					break;
				}
			}
		}
	}; 

	/**
	 * Defaults hold until the first matching notification: image acquired true, setpoint -99.9,
	 * empty timestamp, heartbeat 0, placeholder image name.
	 */
	boolean oc_get_cmos_image_acquired=true;
	float oc_get_cmos_temp_setted=(float)-99.9;
	public String isoStamp="";
	int heartbeat=0;
	public String fitsImage="ImageName";

	/**
	 * Returns the server timestamp as text, or null if the read throws.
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

	public String getSourceTimestamp(String nodeName) {
		// A null or empty name returns "" without a server round trip and without touching the
		// nodeId field; a read failure also yields "".
		if ((nodeName==null) || nodeName.isEmpty()) return ""; 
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
	 * Fetches the node from the address space, casts it to UaVariable, resolves its data type id
	 * to the type node and returns that node's display name, e.g. "Double"; address-space and
	 * service failures return null, while a node that is not a variable raises ClassCastException
	 * to the caller.
	 */
	public String getNodeType(String nodeName) {
		nodeId = getNodeId(nodeName);
		UaType dataType = null;
		UaVariable valiable;
		String value = null;
		try {
			valiable = (UaVariable) client.getAddressSpace().getNode(nodeId);
			dataType=valiable.getDataType();
			NodeId dataTypeId = valiable.getDataTypeId();
			dataType = client.getAddressSpace().getType(dataTypeId);	
			value = dataType.getDisplayName().getText();
		} catch (AddressSpaceException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Connects to a fixed local endpoint and prints the node class, value and array flag of the
	 * node held in the nodeId field.
	 */
	public void test() throws ServiceException, AddressSpaceException, Exception {
		startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");
		UaNode node = client.getAddressSpace().getNode(nodeId);
		if (node != null) {
			System.out.println(node.getNodeClass().toString());
			System.out.println(client.readValue(nodeId).getValue().getValue());
			System.out.println(client.readValue(nodeId).getValue().isArray());
		} else {
			System.out.println("node is null");
		}
	}
	/**
	 * Reads each node of the four categories once; getDataValue prints the name of any node whose
	 * read fails, so the console lists the ICD names the server does not accept.
	 */
	public void ceckAllNodes(){
		for (int ix=0;ix<ocICD.get_NodeName_List.size(); ix++)
			getDataValue(ocICD.get_NodeName_List.get(ix));
		for (int ix=0;ix<ocICD.set_NodeName_List.size(); ix++)
			getDataValue(ocICD.set_NodeName_List.get(ix));
		for (int ix=0;ix<ocICD.cmd_NodeName_List.size(); ix++)
			getDataValue(ocICD.cmd_NodeName_List.get(ix));
		for (int ix=0;ix<ocICD.mode_NodeName_List.size(); ix++)
			getDataValue(ocICD.mode_NodeName_List.get(ix));
		
	}
	/**
	 * Loads properties to get ocURL, connects, checks and prints every node, then waits 10 s so
	 * subscription output can appear before disconnecting.
	 */
	public static void main(String[] args) throws Exception {
		myproc.Utils.getProperties();
		OCOpcuaClient questo = new OCOpcuaClient();
		questo.startClient(myproc.Utils.ocURL);
		questo.ceckAllNodes();
		// Lists every ICD node with the value the server holds.
		OpcuaUtils.printNodeValues(questo::getDataValue, questo.ocICD.get_NodeName_List, questo.ocICD.set_NodeName_List,
				questo.ocICD.cmd_NodeName_List, questo.ocICD.mode_NodeName_List);
		try{Thread.sleep(10000);}catch(Exception e){}
		
		if (questo.client.isConnected())
			questo.stopClient();
	}

	/**
	 * Exercises reads and then writes one value per Java type; the explicit casts and wrappers
	 * (short, byte, UnsignedByte, UnsignedShort and so on) select the OPC UA type that the server
	 * receives for each node.
	 */
	public void main1(String[] args) throws Exception {

		test();

		System.out.println(">>>>>>" + readValue(2, "Int32Array"));

		UaVariable variable = (UaVariable) client.getAddressSpace().getNode(nodeId);
		if (variable != null) {
			NodeId nId = variable.getDataTypeId();
			boolean isArray = variable.getValue().getValue().isArray();
			System.out.println(nId.getValue().toString() + "   " + opcuaUtils.getTypeIdString(nId) 
					+ "  array? " + isArray);
			// Prints the first array dimension of the node held in nodeId.
			System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);
			System.out.println(variable.getValue().getValue().toString());
			System.out.println("getSourceTimestamp: " + variable.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: " + variable.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: " + variable.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: " + variable.getValue().getServerPicoseconds().toString());
		} else {
			System.out.println("variable is null");
		}

		client.writeValue(nodeId, 255);

		client.writeValue(new NodeId(2, "tstint16"), (short) 255);
		client.writeValue(new NodeId(2, "tstint32"), 65255);
		client.writeValue(new NodeId(2, "tstint64"), (long) 255);

		client.writeValue(new NodeId(2, "tstbyte"), new UnsignedByte(222));
		client.writeValue(new NodeId(2, "tstsbyte"), (byte) -123);

		byte[] pippo = { -128, -100, 5, 127, 127 };
		client.writeValue(new NodeId(2, "tstbytestring"), pippo);

		client.writeValue(new NodeId(2, "tstuint16"), UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2, "tstuint32"), UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2, "tstuint64"), UnsignedLong.valueOf(2346L));

		client.writeValue(new NodeId(2, "tststring"), "pippo");

		client.writeValue(new NodeId(2, "tstdouble"), (double) 2346);
		client.writeValue(new NodeId(2, "tstfloat"), (float) 2346);

		// Reads the server's ServerStatus state as a final check that the session still answers.
		DataValue value = client.readValue(Identifiers.Server_ServerStatus_State);
		System.out.println(value);
	}

	/**
	 * Describes this program to servers as a client application with the given name and URIs.
	 */
	protected void initialize(UaClient client) throws SecureIdentityException, IOException, UnknownHostException {
		ApplicationDescription appDescription = new ApplicationDescription();
		appDescription.setApplicationName(new LocalizedText("OC_OpcuaClient", Locale.ENGLISH));
		appDescription.setApplicationUri("urn:localhost:UA:OC_OpcuaClient");
		appDescription.setProductUri("urn:opcua-client.example:UA:OC_OpcuaClient");
		appDescription.setApplicationType(ApplicationType.Client);

		ApplicationIdentity identity = new ApplicationIdentity();
		identity.setApplicationDescription(appDescription);
		client.setApplicationIdentity(identity);
	}
	
	public void stopClient() {
		try {
			// The subscription is removed before publishing is disabled; stopMonitoring swallows
			// its own exceptions.
			client.removeSubscription(subscription);
			stopMonitoring();
			try{Thread.sleep(300);}catch(Exception e){};
			System.out.println("\nOC_Opcua_Client STOPPED!!");
		} catch (ServiceException | StatusException e) {
			System.out.println("ERROR stopClient: " + e.getMessage());
		}
		// Outside the try, so the client disconnects even when removing the subscription fails.
		client.disconnect();
	}

	/**
	 * 
	 * @param nodeName
	 *            : the node id string
	 * @return the nodeId
	 */
	public NodeId getNodeId(String nodeName) {
		// Namespace 0 and a null name remain when the text lacks '=' and ';' or has only one '=';
		// such input yields NodeId(0, null) rather than null.
		int ns = 0;
		String displayedName = null;

		boolean condition;
		condition = nodeName.contains("=") & nodeName.contains(";");
		if (condition) {
			int idx = nodeName.indexOf("=", 0);
			condition = nodeName.indexOf("=", idx + 1) > 0;
			if (condition) {
				// Trace for "ns=4;s=AMC.X": the namespace is the text between the first '=' and
				// ';', i.e. 4, and the name is the text after the last '=', i.e. "AMC.X";
				// "ns=2;s=a=b" therefore gives "b", and non-numeric namespace text throws
				// NumberFormatException.
				ns = Integer.parseInt(nodeName.substring(nodeName.indexOf("=") + 1, nodeName.indexOf(";")).trim());
				displayedName = nodeName.substring(nodeName.lastIndexOf("=") + 1).trim();
				// Namespace 0 or below, or an empty name, returns null to the caller.
				if (ns <= 0)
					return null;
				if ((displayedName == null) || displayedName.isEmpty())
					return null;
			}
		}
		return new NodeId(ns, displayedName);
	}
	
	
	// Subscription side
	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {
		// Prints subscription life-cycle messages with the device prefix; %tc renders the
		// last-alive time as a full date and time.
		@Override
		public void onAlive(Subscription s) {
			System.out.println(devAcronym+
					String.format("Subscription alive: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

		@Override
		public void onTimeout(Subscription s) {
			System.out.println(devAcronym+
					String.format("Subscription timeout: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

		@Override
		public void onAfterCreate(Subscription s) {
			System.out.println(devAcronym+
					String.format("Subscription created: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
		}
	};

	/**
	 * Value changes are handled per item by dataChangeListener, so this listener only prints
	 * subscription errors.
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {
		@Override
		public void onDataChange(final Subscription subscription, final MonitoredDataItem item, final DataValue newValue) {
			
		}
		@Override
		public void onError(final Subscription subscription, final Object notification, final Exception exception) {
			System.out.println(devAcronym+exception.getMessage());
		}
		public void onEvent(final Subscription subscription, final MonitoredEventItem item, final Variant[] eventFields) {
			System.out.println(devAcronym+
					String.format("Subscription value received: item = %tc, value = %tc", item.getNodeId(), eventFields));
		}
		@Override
		public void onNotificationData(final Subscription subscription, final NotificationData notification) {
		}
		@Override
		public void onStatusChange(final Subscription subscription, final StatusCode oldStatus, final StatusCode newStatus,final DiagnosticInfo diagnosticInfo) {
		}
		@Override
		public void onBufferOverflow(final Subscription subscription, final UnsignedInteger sequenceNumber, final ExtensionObject[] events) {
		}
		@Override
		public long onMissingData(final UnsignedInteger subscriptionId, final long firstSequenceNumber, final long lastSequenceNumber,final StatusCode status) {
			// Returns 0 to the SDK for any gap in sequence numbers.
			return 0;
		}
	};

	private void createSubscription() throws ServiceException, StatusException {

		// Create the subscription
		if (subscription == null) {
			subscription = new Subscription();
			// With a 1000 ms publishing interval, a keep-alive count of 20 means a keep-alive
			// after 20 s without data, and a lifetime count of 60 lets the server drop the
			// subscription after 60 s without publish requests.
			subscription.setPublishingInterval(1000.0);
			subscription.addAliveListener(subscriptionAliveListener);
			subscription.addNotificationListener(subscriptionListener);
			
			subscription.setLifetimeCount(60);

			subscription.setMaxKeepAliveCount(20);
			// In OPC UA, 0 notifications per publish means no limit.
			subscription.setMaxNotificationsPerPublish(0);
			subscription.setPriority(0);
		}

		// Add subscription to the UaClient object to activate the subscription
		// check if the subscription was already created...
		if (!client.hasSubscription(subscription.getSubscriptionId())) {
			client.addSubscription(subscription);
		}
	}

	/**
	 * @param item
	 *            the data item to be monitored
	 * @return the monitor item id
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item) throws ServiceException, StatusException {
		// Returns null and adds nothing when the client does not hold the subscription.
		if (client.hasSubscription(subscription.getSubscriptionId())) {
			subscription.addItem(item);
			return item.getMonitoredItemId();
		}
		return null;
	}

	protected void startMonitoring() throws ServiceException, StatusException {
		// Publishing is turned on only after all items are added, so notifications start with the
		// full set of items.
		subscription.setPublishingEnabled(true);
	}

	protected void stopMonitoring() throws ServiceException, StatusException {
		try{
			subscription.setPublishingEnabled(false);
		}catch(Exception e){};
	}
	
	
	/**
	 * Stays at -1 until setServerStatus is called.
	 */
	public int serverStatus=-1;
/**
 * @return the serverStatus
 */
public int getServerStatus() {
		return serverStatus;
	}

	/**
	 * Clears the text area, writes the server UTC time read from namespace 4, then one
	 * "label=value" line per get-node.
	 */
	public void writeOnTextInfo(){
		String txt="";
		try{
				MirrorGui.GETInfoTextArea.getDocument().remove(0, MirrorGui.GETInfoTextArea.getDocument().getLength());
				MirrorGui.GETInfoTextArea.append(">"+client.readValue(new NodeId(4, "AMC_UTILITIES.UTC_TIME")).getValue().getValue().toString()+"\n");
				for (int ix=0;ix<ocICD.get_NodeName_List.size(); ix++){
					try{
						txt= ocICD.get_NodeName_List.get(ix);
						// Trace: "ns=4;s=AMC.M1.POS" becomes "AMC.M1.POS", then "M1_POS", and the
						// line reads "M1_POS=<value>"; names without M1 or M2 keep only the part
						// after the last '.'.
						txt = txt.substring(txt.lastIndexOf("=")+1).trim();
						if (txt.contains("M1"))
							txt = "M1_" + txt.substring(txt.lastIndexOf(".")+1).trim();
						else if (txt.contains("M2"))
							txt = "M2_" + txt.substring(txt.lastIndexOf(".")+1).trim();	
						else
							txt = txt.substring(txt.lastIndexOf(".")+1).trim();	
						txt += "=";
						txt += getDataValue(ocICD.get_NodeName_List.get(ix)).getValue().getValue().toString() + "\n"; 
						MirrorGui.GETInfoTextArea.append(txt);
					}catch(Exception e){};
				}
		}catch(BadLocationException | ServiceException | StatusException e){
			System.out.println("GETInfoTextArea Error: "+ e.getMessage());
			}
	}
	/**
	 * @param serverStatus the serverStatus to set
	 */
	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}

	
	/**
	 * Set and read only through the accessors below.
	 */
	public boolean deviceLinkStatus=false;
	/**
	 * @return the deviceLinkStatus
	 */
	public boolean getDeviceLinkStatus() {
		return deviceLinkStatus;
	}

	/**
	 * @param deviceLinkStatus the deviceLinkStatus to set
	 */
	public void setDeviceLinkStatus(boolean deviceLinkStatus) {
		this.deviceLinkStatus = deviceLinkStatus;
	}
	
	/**
	 * Both parameters are replaced inside: the file node in namespace 4 is opened for reading and
	 * copied to ./conf/test.test.
	 */
	public void readFile(File localFile,FileTypeImpl fileType) throws ServiceException, StatusException, IOException, AddressSpaceException{
		NodeId fNode=new NodeId(4, ".\\conf\\newImageTest2.fits");
		UaNode f1=client.getAddressSpace().getNode(fNode);
		System.out.println(">>"+f1.getNodeId().toString());
			
		fileType = new FileTypeImpl(client.getAddressSpace(), fNode, null,null);
		getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");

		// The server-reported size decides how many reads the loop makes.
		long size = fileType.getSize().longValue();
		
		localFile = new File("./conf/test.test");
		System.out.println("readFile: {"+fileType.getBrowseName()+"} local={"+localFile+"}");
		DateTime timestamp = fileType.getTimestamp();
		UnsignedInteger fileHandle = fileType.open(new FileTypeOpenMode[]{FileTypeOpenMode.Read});
				FileOutputStream fos = null;
				fos = new FileOutputStream(localFile, false);
				try {
					int actualBlockSize=client.getEndpointConfiguration().getMaxByteStringLength().intValue()/2;
					// Each read asks for 60000000 bytes, so a 130000000-byte file takes reads at p
					// = 0, 60000000 and 120000000, three in all.
					for (long p = 0; p < size; p += actualBlockSize) {
						fos.write(fileType.read(fileHandle, actualBlockSize));
					}
				}finally {
					fos.close();
					fileType.close(fileHandle);
				}
				// Copies the server's file timestamp to the local file's modification time.
				localFile.setLastModified(timestamp.getTimeInMillis());
			}
	
	public DataValue[] readHistory(String nodeName) throws ServiceException, StatusException, AddressSpaceException {
		NodeId nodeId = getNodeId(nodeName);	// local: the polling threads overwrite the nodeId field meanwhile
		UaNode node = client.getAddressSpace().getNode(nodeId);
		DataValue[] values = null;
        if (node instanceof UaVariable) {
        	UaVariable variable=((UaVariable) node);
        	// A node that does not historize reports it on the GUI and returns null.
        	boolean historyEnable = variable.getHistorizing();
        	if (historyEnable==false){
        		AIV_GUI.writeOnInfoText("\n The variable "+variable.getBrowseName()+" does not have history");
        		return null;
        	}
        	int action=0;
            try {
                	DateTime endTime = DateTime.currentTime();
                	// The window is the last hour: 1*3600*1000 ms is subtracted, and the product
                	// by 10000 turns milliseconds into the 100-nanosecond ticks that this DateTime
                	// constructor takes.
                	DateTime startTime = new DateTime((endTime.getMilliSeconds() - (1*3600*1000)) * 10000);
                	// action is 0, so the raw read runs; cases 1 and 2 read at the two window
                	// edges or a one-minute average instead.
                	switch (action){
                	case 0:
                        values = client.historyReadRaw(nodeId, startTime, endTime, UnsignedInteger.valueOf(0), true,null, TimestampsToReturn.Source);
                        if (values !=null){
                        	AIV_GUI.writeOnInfoText("\n History of variable " +variable.getBrowseName()+ " between " +  startTime + " and "+endTime+ " found:"+values.length+" values");
                        }else{                    
                        	AIV_GUI.writeOnInfoText("\n History of variable " +variable.getBrowseName()+ " between " +  startTime + " and "+endTime+ " NO values found");
                        }
                		break;
                	case 1:
                        System.out.println("at "+startTime+" and "+endTime);
                		DateTime[] reqTimes={startTime,endTime};
                		values = client.historyReadAtTimes(nodeId, reqTimes, null, TimestampsToReturn.Source);
                		break;
                	case 2:
                        System.out.println("at "+startTime+" and "+endTime);
                		values = client.historyReadProcessed(nodeId, startTime, endTime, 1*60*1000, Identifiers.AggregateFunction_Average,null, null, TimestampsToReturn.Source);
                		break;
                	}	
                	double[] dbl=new double[values.length];
                	for (int ix=0;ix<values.length;ix++)
                		dbl[ix]=values[ix].getValue().doubleValue();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }else {
        	AIV_GUI.writeOnInfoText("\n History is only available for object and variable nodes. "+ "The current node is a "+ node.getNodeClass() +".");
        }
        return values;
	}
	

	/**
	 * Polls every 100 ms for AIV_GUI.opcuaStartReadThread, clears it, reads the node category
	 * chosen by opcuaShowNodeTypeOnGrid, and writes the results into the shared node grid.
	 */
	public Thread opcuaNodeThread=new Thread(){
		public synchronized void run(){
			// Remembers the category last loaded into the grid, so the table is rebuilt only when
			// the user switches category.
			int showCmdValue=AIV_GUI.opcuaShowNodeTypeOnGrid;
			// The check compares identity, so any other instance stored in
			// OCCtrlsGUI.ocOpcuaClient ends this loop.
			while(OCCtrlsGUI.ocOpcuaClient==OCOpcuaClient.this){	// ends once Reconnect replaces this client
			try {
				if (AIV_GUI.opcuaStartReadThread==true){
						AIV_GUI.opcuaStartReadThread=false;
					
					String[] colNames = { "opcua-NodeName","ACS name","Value","nodeType","description","ServerTStamp","SourceTStamp","StatusCode"};
					AIV_GUI.writeOnInfoText("\n reading nodes...  ");
			        DataValue datValue = null;
			        Object[][]  dataTable=null;
			        int noOfNodes=0;
			        switch (AIV_GUI.opcuaShowNodeTypeOnGrid){
			        // Each row holds node name, ACS name, value, type, description, timestamps and
			        // status; a failed read fills the first five columns and leaves columns 5 to 7
			        // null.
			        case 1: // Get Node
						dataTable = new Object[ocICD.get_NodeName_List.size()][colNames.length];
						noOfNodes= ocICD.get_NodeName_List.size();
						for (int ii=0;ii<noOfNodes;ii++){
							datValue=getDataValue(ocICD.get_NodeName_List.get(ii));
							if (datValue != null){
								dataTable[ii][0]=ocICD.get_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.get_ACSName_List.get(ii);
								dataTable[ii][2]=datValue.getValue().getValue().toString();
								dataTable[ii][3]=getNodeType(ocICD.get_NodeName_List.get(ii)).toString();
								dataTable[ii][4]=ocICD.get_Description_List.get(ii);
								dataTable[ii][5]=datValue.getServerTimestamp().getValue();
								dataTable[ii][6]=datValue.getServerTimestamp().getValue();
								dataTable[ii][7]=datValue.getStatusCode().getValue().toString();
							}else{
								dataTable[ii][0]=ocICD.get_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.get_ACSName_List.get(ii);
								dataTable[ii][2]="node error";
								dataTable[ii][3]="node error";
								dataTable[ii][4]=ocICD.get_Description_List.get(ii);
								AIV_GUI.writeOnInfoText(" error detected on node " +ocICD.get_NodeName_List.get(ii) +"\n", Color.RED, true,false, true, true, 12);
							}
						}
						break;
						
			        // Same row layout as case 1, built from the set lists.
			        case 2: // Set Node
						dataTable = new Object[ocICD.set_NodeName_List.size()][colNames.length];
						noOfNodes= ocICD.set_NodeName_List.size();
						for (int ii=0;ii<noOfNodes;ii++){
							datValue=getDataValue(ocICD.set_NodeName_List.get(ii));
							if (datValue != null){
								dataTable[ii][0]=ocICD.set_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.set_ACSName_List.get(ii);
								dataTable[ii][2]=datValue.getValue().getValue().toString();
								dataTable[ii][3]=getNodeType(ocICD.set_NodeName_List.get(ii)).toString();
								dataTable[ii][4]=ocICD.set_Description_List.get(ii);
								dataTable[ii][5]=datValue.getServerTimestamp().getValue();
								dataTable[ii][6]=datValue.getServerTimestamp().getValue();
								dataTable[ii][7]=datValue.getStatusCode().getValue().toString();
							}else{
								dataTable[ii][0]=ocICD.set_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.set_ACSName_List.get(ii);
								dataTable[ii][2]="node error";
								dataTable[ii][3]="node error";
								dataTable[ii][4]=ocICD.set_Description_List.get(ii);
								AIV_GUI.writeOnInfoText(" error detected on node " +ocICD.set_NodeName_List.get(ii) +"\n", Color.RED, true,false, true, true, 12);
							}
						}
						break;
						
			        // Same row layout as case 1, built from the cmd lists.
			        case 3: // Cmd Node
						dataTable = new Object[ocICD.cmd_NodeName_List.size()][colNames.length];
						noOfNodes= ocICD.cmd_NodeName_List.size();
						for (int ii=0;ii<noOfNodes;ii++){
							datValue=getDataValue(ocICD.cmd_NodeName_List.get(ii));
							if (datValue != null){
								dataTable[ii][0]=ocICD.cmd_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.cmd_ACSName_List.get(ii);
								dataTable[ii][2]=datValue.getValue().getValue().toString();
								dataTable[ii][3]=getNodeType(ocICD.cmd_NodeName_List.get(ii)).toString();
								dataTable[ii][4]=ocICD.cmd_Description_List.get(ii);
								dataTable[ii][5]=datValue.getServerTimestamp().getValue();
								dataTable[ii][6]=datValue.getServerTimestamp().getValue();
								dataTable[ii][7]=datValue.getStatusCode().getValue().toString();
							}else{
								dataTable[ii][0]=ocICD.cmd_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.cmd_ACSName_List.get(ii);
								dataTable[ii][2]="node error";
								dataTable[ii][3]="node error";
								dataTable[ii][4]=ocICD.cmd_Description_List.get(ii);
								AIV_GUI.writeOnInfoText(" error detected on node " +ocICD.cmd_NodeName_List.get(ii) +"\n", Color.RED, true,false, true, true, 12);
							}
						}
						break;
						
			        // Same row layout as case 1, built from the mode lists.
			        case 4: // Mode Node
						dataTable = new Object[ocICD.mode_NodeName_List.size()][colNames.length];
						noOfNodes= ocICD.mode_NodeName_List.size();
						for (int ii=0;ii<noOfNodes;ii++){
							datValue=getDataValue(ocICD.mode_NodeName_List.get(ii));
							if (datValue != null){
								dataTable[ii][0]=ocICD.mode_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.mode_ACSName_List.get(ii);
								dataTable[ii][2]=datValue.getValue().getValue().toString();
								dataTable[ii][3]=getNodeType(ocICD.mode_NodeName_List.get(ii)).toString();
								dataTable[ii][4]=ocICD.mode_Description_List.get(ii);
								dataTable[ii][5]=datValue.getServerTimestamp().getValue();
								dataTable[ii][6]=datValue.getServerTimestamp().getValue();
								dataTable[ii][7]=datValue.getStatusCode().getValue().toString();
							}else{
								dataTable[ii][0]=ocICD.mode_NodeName_List.get(ii);
								dataTable[ii][1]=ocICD.mode_ACSName_List.get(ii);
								dataTable[ii][2]="node error";
								dataTable[ii][3]="node error";
								dataTable[ii][4]=ocICD.mode_Description_List.get(ii);
								AIV_GUI.writeOnInfoText(" error detected on node " +ocICD.mode_NodeName_List.get(ii) +"\n", Color.RED, true,false, true, true, 12);
							}
						}
						break;
					}
					// The first pass creates the grid with this client, later passes reuse it.
					if (AIV_GUI.opcuaNodesGrid==null){
						AIV_GUI.opcuaNodesGrid=new OpcuaNodesGrid(colNames,dataTable,"server",client);
						AIV_GUI.opcuaNodesGrid.frame.setTitle(AIV_GUI.nodesGridFrameTitle);
					}else{
						if (showCmdValue!=AIV_GUI.opcuaShowNodeTypeOnGrid){
							showCmdValue=AIV_GUI.opcuaShowNodeTypeOnGrid;
							AIV_GUI.opcuaNodesGrid.setUpTableData(dataTable);							
						}
					}
					// Value, timestamp and status cells are refreshed on every pass, even when the
					// table data was not rebuilt.
					for (int idx=0;idx<noOfNodes;idx++){
						AIV_GUI.opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][2],idx,2); // Value
						AIV_GUI.opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][5],idx,5); // ServerTStamp
						AIV_GUI.opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][6],idx,6); // ServerTStamp
						AIV_GUI.opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][7],idx,7); // statusCode
					}
					AIV_GUI.opcuaNodesGrid.nodeTable.repaint();
					AIV_GUI.opcuaNodesGrid.frame.setVisible(true);
				}else{
					Thread.sleep(100);
				}
			} catch (Exception e) {
				AIV_GUI.writeOnInfoText("Exception: error reading opcua node:"+e.getMessage());
			}
			
			}
		}

	};
}
