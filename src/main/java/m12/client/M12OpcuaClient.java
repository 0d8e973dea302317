/*
 * Connects to one OPC UA server through the Prosys UaClient, subscribes to every "get" node listed
 * by M12ICD, and copies each changed value into fields that the GUI and other code read.
 * startClient must run in this order: configure the endpoint, register the subscription, connect,
 * build one DataPoint per get node, add their monitored items, then enable publishing. stopClient
 * undoes this. Beside the subscription there are synchronous helpers for values, timestamps, data
 * types and access levels, an ICD consistency check, a telemetry text dump and a file download.
 * Most lookups overwrite the shared public nodeId field.
 */
package m12.client;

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

import gui.DataInputForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.text.BadLocationException;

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
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NotificationData;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.tcp.io.TcpConnection;

/**
 * One instance serves one server. Its index, set through setServerIndex, only changes the log
 * prefix and the value getServerIndex returns.
 */
public class M12OpcuaClient {
	// TODO: create properties for Application Name, URI, Name

	public UaClient client;
	/**
	 * Holds parallel lists per group (get, set, cmd, mode). Entry ix of a NodeName list belongs
	 * with entry ix of the matching DataType list, as ceckAllNodes relies on.
	 */
	M12ICD m12ICD = new M12ICD();
	/**
	 * Created once by createSubscription and then shared by addMonitoredDataPoint,
	 * startMonitoring, stopMonitoring and stopClient.
	 */
	private Subscription subscription;
	/**
	 * Prefix of every subscription log line. setServerIndex(3) turns it into "M123>".
	 */
	private String devAcronym = "M12>";
	/**
	 * Filled by CreateDataPoints in get-list order, so the nItem printed by activateMonitoringAll
	 * is also the index here.
	 */
	private List<DataPoint> dataPointList = new ArrayList<DataPoint>();
	/**
	 * Overwritten by readValue, nodeCheck, getDataValue and the other lookups; test and main1 then
	 * read whatever it last held.
	 */
	public NodeId nodeId;
	OpcuaUtils opcuaUtils = new OpcuaUtils();
	public DataInputForm dataInputForm = new DataInputForm("OC");

	/**
	 * Stays -1 until setServerIndex runs.
	 */
	private int telescopeIndex = -1; // integer value that is assigned to each telescope

	public int getServerIndex() {
		return telescopeIndex;
	}

	public void setServerIndex(int serverIndex) {
		// Rebuilds the prefix so that log lines from several server instances can be told apart.
		this.devAcronym = "M12" + String.valueOf(serverIndex) + ">";
		this.telescopeIndex = serverIndex;
	}

	/**
	 * Convenience overload: it sets the index first so the log prefix is right before any
	 * subscription callback fires.
	 */
	public boolean startClient(String opcuaClientApplication, int serverIndex) {
		setServerIndex(serverIndex);
		return startClient(opcuaClientApplication);
	}

	/**
	 * The string is used as the server address, which is why URISyntaxException is caught. Returns
	 * true only if every step through activateMonitoringAll succeeds; a caught exception is
	 * printed and gives false, with the client possibly left half set up.
	 */
	public boolean startClient(String opcuaClientApplication) {

		try {
			client = new UaClient(opcuaClientApplication);
			// These are static calls, so they set the buffers for every TCP connection the JVM
			// opens, not just this client.
			TcpConnection.setReceiveBufferSize(1000000); // TODO: set in conf/ini file
			TcpConnection.setSendBufferSize(1000000); // TODO: set in conf/ini file
			// The large limits allow big arrays and byte strings. readFile takes its block size
			// from the byte-string limit: 120000000 / 2 = 60000000 bytes per read.
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(768000000);
			client.getEndpointConfiguration().setMaxStringLength(120000000);
			client.getEndpointConfiguration().setMaxBufferSize(120000000);
			client.setSecurityMode(SecurityMode.NONE);
			client.setSessionTimeout(5000.0);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);
			client.setTimeout(1000);
			// This second session-timeout call runs after the 5000.0 one, so the session timeout
			// ends up at 3000 ms.
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			client.getEndpointConfiguration().setOperationTimeout(3000);
			// addMonitoredDataPoint adds items only when client.hasSubscription reports this
			// subscription, so it has to be registered here before monitoring is activated.
			createSubscription();
			client.connect();
			CreateDataPoints();
			activateMonitoringAll();
			return true;

		} catch (URISyntaxException | ServiceException | StatusException
				| AddressSpaceException e) {
			System.out.println(" Opcua Client error: "+ e.getMessage());
		}
		return false;
	}

	/**
	 * Parses every get node name with getNodeId and wraps it with the client in a DataPoint.
	 * Returns the list size, which startClient ignores.
	 */
	private int CreateDataPoints() throws ServiceException,
	AddressSpaceException {
		for (int ix = 0; ix < m12ICD.get_NodeName_List.size(); ix++) {
			dataPointList.add(new DataPoint(client, getNodeId( m12ICD.get_NodeName_List.get(ix))));
			System.out.println(ix + ") CreateDataPoints dataPointList = "+  m12ICD.get_NodeName_List.get(ix));
		}
		System.out.println("CreateDataPoints size = " + dataPointList.size());
		return dataPointList.size();
	}

	/**
	 * Builds the NodeId straight from a namespace index and a string identifier, with no "ns=;s="
	 * parsing. Returns the Variant's plain Java value, or null when the read throws; main1 uses it
	 * as readValue(2, "Int32Array").
	 */
	public Object readValue(int nsindex, String b_name) {

		nodeId = new NodeId(nsindex, b_name);
		DataValue dv = null;
		Object o = null;
		try {
			dv = client.readValue(nodeId);
			o = dv.getValue().getValue();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return o;
	}


	/**
	 * Reads the node only to prove it is readable, then prints the name right-aligned in 50
	 * columns, the server's data type name, the expected type and the access level. The type
	 * comparison ignores case and outer spaces, so server "Int16" against ICD "int16 " passes. A
	 * null type becomes "null" through String.valueOf and is flagged "*******". Returns null when
	 * the read failed.
	 */
	public DataValue nodeCheck(String nodeName, String typeRead) {

		nodeId = getNodeId(nodeName);
		DataValue dv = null;
		try {
			dv = client.readValue(nodeId);
			System.out.print(	String.format("NodeName: %1$50s", nodeName ));
			System.out.print(	" type is:" +	getNodeType(nodeName)+
					"\t\tread:"+typeRead);
			System.out.print(	" \tAccesstype is:"+
					getAccessLevel(nodeName));
			if (!String.valueOf(getNodeType(nodeName)).toUpperCase().trim().equals(typeRead.toUpperCase().trim()))
				System.out.println("\t*******");
			else
				System.out.println();
		} catch (StatusException| ServiceException e) {
			System.out.println("Error on node " + nodeName + " >>"+ e.getMessage());

		}
		return dv;
	}
	
	
	/**
	 * Quiet variant of nodeCheck: it returns null on failure, and callers such as writeOnTextInfo
	 * and main's printNodeValues must allow for that.
	 */
	public DataValue getDataValue(String nodeName) {

		nodeId = getNodeId(nodeName);
		DataValue dv = null;
		try {
			dv = client.readValue(nodeId);
		} catch (StatusException| ServiceException e) {
			System.out.println("Error on node " + nodeName + " >>"+ e.getMessage());
		}
		return dv;
	}

	/**
	 * An exception on one item is caught, so later items are still added. Publishing is enabled
	 * once at the end, even if some items failed.
	 */
	private void activateMonitoringAll() throws ServiceException,StatusException {
		int nItem = -1;
		for (DataPoint item : dataPointList) {
			try{
				nItem++;
				// When the subscription is not registered, addMonitoredDataPoint adds nothing and
				// returns null, and no error is printed here.
				addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
			} catch(ServiceException| StatusException e){
				System.out.println("Error on activateMonitoringAll itemNo= " +nItem+ "   "+item.toString()  +" >>" + e.getMessage());
			}
		}
		startMonitoring();
	}

	/**
	 * Holds the last AMC_UTILITIES.UTC_TIME value as text.
	 */
	String isoStamp="";
	public int heartbeat = 0;

	/**
	 * These fields are static, so every instance's listener writes the same fields and the last
	 * notification from any server wins. The state fields start at -1 until the first update.
	 */
	public static short m1_status;
	public static short m2_status;
	public static short m1_state = -1;
	public static short m2_state = -1;
	public static short m1_state_phase;
	public static short m2_state_phase;
	public static boolean m1_home_status;
	public static boolean m2_home_status;  
	public static double m1_mirror_center_pos;
	public static double m1_mirror_tilt_x;
	public static double m1_mirror_tilt_y;	
	public static double m2_mirror_center_pos;
	public static double m2_mirror_tilt_x;
	public static double m2_mirror_tilt_y;
	public static double m1_mirror_axis1_pos;
	public static double m1_mirror_axis2_pos;
	public static double m1_mirror_axis3_pos;
	public static double m2_mirror_axis1_pos;
	public static double m2_mirror_axis2_pos;
	public static double m2_mirror_axis3_pos;
	public static double m1_mirror_axis1_maxpos;
	public static double m1_mirror_axis2_maxpos;
	public static double m1_mirror_axis3_maxpos;
	public static double m1_mirror_axis1_minpos;
	public static double m1_mirror_axis2_minpos;
	public static double m1_mirror_axis3_minpos;
	public static double m2_mirror_axis1_maxpos;
	public static double m2_mirror_axis2_maxpos;
	public static double m2_mirror_axis3_maxpos;
	public static double m2_mirror_axis1_minpos;
	public static double m2_mirror_axis2_minpos;
	public static double m2_mirror_axis3_minpos;
	public static double m1_motor_pos;
	public static double m2_motor_pos;
	public static double m1_motor_vel;
	public static double m1_motor_current;
	public static double m2_motor_vel;
	public static double m2_motor_current;
	public static short m1_motor_status;
	public static short m1_motor_upper_switch_status;
	public static short m1_motor_lower_switch_status;
	public static short m2_motor_status;
	short m1_error_number;
	short m2_error_number;
	String m1_error_description;
	String m2_error_description;
	short m1_error_recovered_number;
	short m2_error_recovered_number;
	String m1_error_recovered_description;
	String m2_error_recovered_description;
	short m1_mirror_status;
	
	
	// listens monitored data values and notifies if data is changed
	private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {

		// Switches on the identifier part of the NodeId only: "ns=4;s=AMC_INFO.M1_STATUS" arrives
		// as "AMC_INFO.M1_STATUS", so the namespace plays no part. Values with a bad status are
		// skipped, so a field keeps its previous value. Names not listed fall through to default.
		public void onDataChange(MonitoredDataItem sender,
				DataValue prevValue, DataValue val) {


			String name = sender.getNodeId().getValue().toString();
			if (val.getStatusCode().isNotBad()) {
				switch (name) {
				case "AMC_INFO.M1_STATUS":
					// The Variant converts its numeric content to the field's primitive type; the
					// same holds for every case below.
					m1_status = val.getValue().shortValue();
					break;
				case "AMC_INFO.M2_STATUS":
					m2_status = val.getValue().shortValue();;
					break;
				case "AMC_INFO.M1_STATE":
					m1_state = val.getValue().shortValue();
					break;
				case "AMC_INFO.M2_STATE":
					m2_state = val.getValue().shortValue();;
					break;
				case "AMC_INFO.M1_HOME_STATUS":
					m1_home_status = val.getValue().booleanValue();
					break;
				case "AMC_INFO.M2_HOME_STATUS":
					m2_home_status = val.getValue().booleanValue();;
					break;
				case "M1_MIRROR_INFO.STATUS":
					m1_motor_status = val.getValue().shortValue();
					break;
				case "M2_MIRROR_INFO.STATUS":
					m2_motor_status = val.getValue().shortValue();
					break;
				case "M1_MIRROR_INFO.CENTER_POS":
					m1_mirror_center_pos = val.getValue().doubleValue();
					break;	
				case "M1_MIRROR_INFO.TILT_X":
					m1_mirror_tilt_x = val.getValue().doubleValue();
					break;	
				case "M1_MIRROR_INFO.TILT_Y":
					m1_mirror_tilt_y = val.getValue().doubleValue();
					break;	
				case "M1_MIRROR_INFO.AXIS1_POS":
					m1_mirror_axis1_pos = val.getValue().doubleValue();
					break;						
				case "M1_MIRROR_INFO.AXIS2_POS":
					m1_mirror_axis2_pos = val.getValue().doubleValue();
					break;		
				case "M1_MIRROR_INFO.AXIS3_POS":
					m1_mirror_axis3_pos = val.getValue().doubleValue();
					break;	
				case "M2_MIRROR_INFO.CENTER_POS":
					m2_mirror_center_pos = val.getValue().doubleValue();
					break;	
				case "M2_MIRROR_INFO.TILT_X":
					m2_mirror_tilt_x = val.getValue().doubleValue();
					break;	
				case "M2_MIRROR_INFO.TILT_Y":
					m2_mirror_tilt_y = val.getValue().doubleValue();
					break;	
				case "M2_MIRROR_INFO.AXIS1_POS":
					m2_mirror_axis1_pos = val.getValue().doubleValue();
					break;						
				case "M2_MIRROR_INFO.AXIS2_POS":
					m2_mirror_axis2_pos = val.getValue().doubleValue();
					break;		
				case "M2_MIRROR_INFO.AXIS3_POS":
					m2_mirror_axis3_pos = val.getValue().doubleValue();
					break;
				case "M1_MIRROR_INFO.AXIS1_MAXPOS":
					m1_mirror_axis1_maxpos = val.getValue().doubleValue();
					break;						
				case "M1_MIRROR_INFO.AXIS2_MAXPOS":
					m1_mirror_axis2_maxpos = val.getValue().doubleValue();
					break;		
				case "M1_MIRROR_INFO.AXIS3_MAXPOS":
					m1_mirror_axis3_maxpos = val.getValue().doubleValue();
					break;	
				case "M1_MIRROR_INFO.AXIS1_MINPOS":
					m1_mirror_axis1_minpos = val.getValue().doubleValue();
					break;						
				case "M1_MIRROR_INFO.AXIS2_MINPOS":
					m1_mirror_axis2_minpos = val.getValue().doubleValue();
					break;		
				case "M1_MIRROR_INFO.AXIS3_MINPOS":
					m1_mirror_axis3_minpos = val.getValue().doubleValue();
					break;					
				case "M2_MIRROR_INFO.AXIS1_MAXPOS":
					m2_mirror_axis1_maxpos = val.getValue().doubleValue();
					break;						
				case "M2_MIRROR_INFO.AXIS2_MAXPOS":
					m2_mirror_axis2_maxpos = val.getValue().doubleValue();
					break;		
				case "M2_MIRROR_INFO.AXIS3_MAXPOS":
					m2_mirror_axis3_maxpos = val.getValue().doubleValue();
					break;	
				case "M2_MIRROR_INFO.AXIS1_MINPOS":
					m2_mirror_axis1_minpos = val.getValue().doubleValue();
					break;						
				case "M2_MIRROR_INFO.AXIS2_MINPOS":
					m2_mirror_axis2_minpos = val.getValue().doubleValue();
					break;		
				case "M2_MIRROR_INFO.AXIS3_MINPOS":
					m2_mirror_axis3_minpos = val.getValue().doubleValue();
					break;																																							

				case "M2_MOTOR_INFO.CURRENT":
					m2_motor_current = val.getValue().doubleValue();
					break;
				case "M1_MOTOR_INFO.CURRENT":
					m1_motor_current = val.getValue().doubleValue();
					break;
				case "M1_MOTOR_INFO.POS":
					m1_motor_pos = val.getValue().doubleValue();
					break;
				case "M2_MOTOR_INFO.POS":
					m2_motor_pos = val.getValue().doubleValue();
					break;
				case "M2_MOTOR_INFO.VEL":
					m2_motor_vel = val.getValue().doubleValue();
					break;
				case "M1_MOTOR_INFO.VEL":
					m1_motor_vel = val.getValue().doubleValue();
					break;
				case "M1_MOTOR_INFO.UPPER_SWITCH_STATUS":
					m1_motor_upper_switch_status = val.getValue().shortValue();
					break;
				case "M1_MOTOR_INFO.LOWER_SWITCH_STATUS":
					m1_motor_lower_switch_status = val.getValue().shortValue();
					break;

				case "AMC_UTILITIES.HEARTBEAT":
					// Goes through toNumber() so any numeric type the server sends ends up as an
					// int.
					heartbeat = val.getValue().toNumber().intValue();
					break;
				case "AMC_UTILITIES.UTC_TIME":
					// Each UTC_TIME change also refreshes the telemetry panel when its checkbox is
					// ticked. writeOnTextInfo then does one synchronous read per get node inside
					// this callback.
					isoStamp=val.getValue().getValue().toString();
					if (MirrorGui.getTelemetryEnableCheckBox.isSelected()) {
						writeOnTextInfo();
					}
					break;
					
				case "AMC_INFO.M1_ERROR_NUMBER":
					m1_error_number= val.getValue().toNumber().shortValue();
					break;
				// Takes the same refresh path as UTC_TIME, for a node published under this other
				// name.
				case "amc_isotstamp":
					if (MirrorGui.getTelemetryEnableCheckBox.isSelected()) {
						writeOnTextInfo();
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Returns the server timestamp of a fresh read as text, or null when the read throws.
	 */
	public String getServerTimestamp(String nodeName) {

		nodeId = getNodeId(nodeName);
		String ts = null;
		try {
			ts = client.readValue(nodeId).getServerTimestamp().toString();
		} catch (ServiceException| StatusException e) {
			e.printStackTrace();
		}

		return ts;
	}

	/**
	 * Unlike getServerTimestamp, this returns "" instead of null, both for a null or empty name
	 * and for a failed read.
	 */
	public String getSourceTimestamp(String nodeName) {
		if (nodeName == null || nodeName.isEmpty())
			return "";
		nodeId = getNodeId(nodeName);
		String ts = "";
		try {
			ts = client.readValue(nodeId).getSourceTimestamp().toString();
		} catch (ServiceException| StatusException e) {
			e.printStackTrace();
		}

		return ts;
	}



	/**
	 * Fetches the node from the address space and casts it to UaVariable. It then resolves the
	 * data type id to a type node and returns that node's display name, for example "Double".
	 * Returns null when the address space lookup fails. The first getDataType result is
	 * overwritten by the type resolved from the id.
	 */
	public String getNodeType(String nodeName) {

		nodeId = getNodeId(nodeName);
		UaType ut = null;
		String s = null;

		try {
			UaVariable uv = (UaVariable) client.getAddressSpace().getNode(
					nodeId);
			ut = uv.getDataType();

			NodeId dataTypeId = uv.getDataTypeId();
			ut = client.getAddressSpace().getType(dataTypeId);
			s = ut.getDisplayName().getText();
		} catch (AddressSpaceException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return s;

	}


	/**
	 * Returns the string form of the variable's AccessLevel, or null when the lookup fails.
	 */
	public String getAccessLevel(String nodeName) {

		nodeId = getNodeId(nodeName);
		String s = null;
		AccessLevel al = null;

		try {
			UaVariable uv = (UaVariable) client.getAddressSpace().getNode(
					nodeId);
			s = uv.getAccessLevel().toString();
		} catch (AddressSpaceException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return s;

	}



	/**
	 * Debug routine: connects, then prints the node class and value of whatever node the shared
	 * nodeId field holds at that moment.
	 */
	public void test() throws ServiceException, AddressSpaceException,
	Exception {


		startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");

		UaNode uan = client.getAddressSpace().getNode(nodeId);
		if (uan != null) {
			System.out.println(uan.getNodeClass().toString());
			System.out.println(client.readValue(nodeId).getValue().getValue());
			System.out.println(client.readValue(nodeId).getValue().isArray());
		} else
			System.out.println("node is null");
	}
	
	/**
	 * Checks the four ICD groups in order GET, SET, CMD, MODE. Each DataType list needs at least
	 * as many entries as its NodeName list, because it is indexed with the same ix. Needs a
	 * connected client.
	 */
	public void ceckAllNodes(){
		System.out.println(">>>>>  Start ceckAllNodes proc\n");
		System.out.println("==========    GET\n");
		for (int ix = 0; ix < m12ICD.get_NodeName_List.size(); ix++)
			nodeCheck(m12ICD.get_NodeName_List.get(ix),m12ICD.get_DataType_List.get(ix));
		System.out.println("==========    SET\n");
		for (int ix = 0; ix < m12ICD.set_NodeName_List.size(); ix++)
			nodeCheck(m12ICD.set_NodeName_List.get(ix),m12ICD.set_DataType_List.get(ix));
		System.out.println("==========    CMD\n");
		for (int ix = 0; ix < m12ICD.cmd_NodeName_List.size(); ix++)
			nodeCheck(m12ICD.cmd_NodeName_List.get(ix),m12ICD.cmd_DataType_List.get(ix));
		System.out.println("==========    MODE\n");
		for (int ix = 0; ix < m12ICD.mode_NodeName_List.size(); ix++)
			nodeCheck(m12ICD.mode_NodeName_List.get(ix),m12ICD.mode_DataType_List.get(ix));
		System.out.println("\n>>>>>  End ceckAllNodes proc");
	}

	/**
	 * telescopeNumber is 1-based, so telescope 1 selects amcURLs[0].
	 */
	public static void main(String[] args) throws Exception {
		myproc.Utils.getProperties();
		M12OpcuaClient questo = new M12OpcuaClient();
		// For test and debug

		questo.startClient(myproc.Utils.amcURLs[myproc.Utils.telescopeNumber - 1]); 
		// startClient can return false while a client object exists, so the connection is tested
		// directly.
		if (!questo.client.isConnected())  {
			System.out.println("\n>>>>>  ERROR - Server not connected!!");
			return;
		}
		try {
			// One-second pause between connecting and the checks. An interruption is ignored.
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		questo.ceckAllNodes();
		// Lists every ICD node with the value the server holds.
		OpcuaUtils.printNodeValues(questo::getDataValue, questo.m12ICD.get_NodeName_List, questo.m12ICD.set_NodeName_List,
				questo.m12ICD.cmd_NodeName_List, questo.m12ICD.mode_NodeName_List);
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		
		
		// Only disconnects when still connected, so stopClient does not act on a dropped session.
		if (questo.client.isConnected()) questo.stopClient();
			

	}

	/**
	 * Debug routine for a test server in namespace 2. Each write uses the Java type matching the
	 * OPC UA type: short for Int16, long for Int64, UnsignedByte for Byte, byte for SByte, and so
	 * on.
	 */
	public void main1(String[] args) throws Exception {

		// For test and debug
		test();
		// This readValue also sets nodeId to (2, "Int32Array"), so the address-space lookup and
		// writeValue(nodeId, 255) below target that node.
		System.out.println(">>>>>>"+readValue(2,"Int32Array"));

		UaVariable uv = (UaVariable) client.getAddressSpace().getNode(
				nodeId);

		if (uv != null) {
			NodeId nId = uv.getDataTypeId();
			boolean isArray = uv.getValue().getValue().isArray();
			System.out.println(nId.getValue().toString() + "   " + opcuaUtils.getTypeIdString(nId) + "  array? " +isArray);
			// Prints the length of the value's first array dimension.
			System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);
			System.out.println(	uv.getValue().getValue().toString());

			System.out.println("getSourceTimestamp: "+uv.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: "+uv.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: "+uv.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: "+uv.getValue().getServerPicoseconds().toString());
		}
		else
			System.out.println("variable is null");

		client.writeValue(nodeId, 255);
		client.writeValue(new NodeId(2,"tstint16"), (short) 255);
		client.writeValue(new NodeId(2,"tstint32"), 65255);
		client.writeValue(new NodeId(2,"tstint64"), (long) 255);
		client.writeValue(new NodeId(2,"tstbyte"),  new UnsignedByte(222));
		client.writeValue(new NodeId(2,"tstsbyte"), (byte) -123);
		{		byte[] pippo = {-128, -100, 5, 127, 127};
		client.writeValue(new NodeId(2,"tstbytestring"), pippo);}
		client.writeValue(new NodeId(2,"tstuint16"), 	UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2,"tstuint32"), 	UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2,"tstuint64"), 	UnsignedLong.valueOf(2346L));
		client.writeValue(new NodeId(2,"tststring"), "pippo");
		client.writeValue(new NodeId(2,"tstdouble"), 	2346.);
		client.writeValue(new NodeId(2,"tstfloat"), 	2346.f);

		// Reads the standard server state node as a last check that the session still works.
		DataValue v = client.readValue(Identifiers.Server_ServerStatus_State);
		System.out.println(v);

	}

	/**
	 * Wraps an ApplicationDescription (name, application URI, product URI, type Client) in an
	 * ApplicationIdentity and sets it on the client passed in.
	 */
	protected void initialize(UaClient client) throws SecureIdentityException,
	IOException, UnknownHostException {
		// *** Application Description is sent to the server
		ApplicationDescription appDescription = new ApplicationDescription();
		appDescription.setApplicationName(new LocalizedText(
				"AMC_OpcuaClient", Locale.ENGLISH));

		// [Optional] For organization purposes you can define the applicationUri
		// (urn namespace format),
		// otherwise SDK adds by default “urn:localhost:UA:” to it
		appDescription.setApplicationUri("urn:localhost:UA:AMC_OpcuaClient");

		// [Optional] Product Uri is the global identifier of your application
		// (http or urn namespaces).
		appDescription
		.setProductUri("urn:mirror-control.example:UA:AMC_OpcuaClient");

		appDescription.setApplicationType(ApplicationType.Client);

		// *** The ApplicationIdentity is created and passed to the client
		ApplicationIdentity identity = new ApplicationIdentity();
		identity.setApplicationDescription(appDescription);
		client.setApplicationIdentity(identity);
	}

	/**
	 * Removes the subscription first and then disables its publishing. disconnect sits outside the
	 * try, so it runs even when those steps throw.
	 */
	public void stopClient() {
		try {
			client.removeSubscription(subscription);
			stopMonitoring();
			System.out.println("\nM12_Opcua_Client STOPPED!!");
		} catch (ServiceException| StatusException e) {
			System.out.println("ERROR stopClient: "+e.getMessage());
		}
		client.disconnect();
	}

	/**
	 * Parses "ns=<n>;s=<id>". For "ns=4;s=AMC_INFO.M1_STATUS" the first '=' is at 2 and a second
	 * one exists, so ns = "4" gives 4 and the id is "AMC_INFO.M1_STATUS". The id is what follows
	 * the last '=', so "ns=4;s=a=b" yields "b". Returns null for ns <= 0 or an empty id. Strings
	 * without both '=' and ';' give NodeId(0, null). A non-numeric ns throws
	 * NumberFormatException.
	 */
	public NodeId getNodeId(String nodeName) {
		/*
		 * the nodeId parameter has the form : ns=4;s=name of the item <-- ns=4
		 * is the namespace of the item and s is the browse name
		 */

		int ns = 0;
		String displayedName = null;
		if (nodeName.contains("=") & nodeName.contains(";")) {
			int idx = nodeName.indexOf("=", 0);
			if (nodeName.indexOf("=", idx + 1) > 0) {

				ns = Integer.parseInt(nodeName.substring(nodeName.indexOf("=") + 1, nodeName.indexOf(";")).trim());
				displayedName = nodeName.substring(nodeName.lastIndexOf("=") + 1).trim();

				if (ns<=0) return null;
				if (displayedName == null || displayedName.isEmpty()) return null;

			}
		}
		return new NodeId(ns, displayedName);
	}

	/**
	 * Only logs: the subscription ID and its last alive time, formatted with %tc, for alive,
	 * timeout and creation events.
	 */
	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {

		public void onAlive(Subscription s) {
			System.out.println(devAcronym +
					String.format("Subscription alive: ID=%d lastAlive=%tc",
							s.getSubscriptionId().getValue(),
							s.getLastAlive()));

		}

		public void onTimeout(Subscription s) {
			System.out.println(
					devAcronym +String.format("Subscription timeout: ID=%d lastAlive=%tc",
							s.getSubscriptionId().getValue(),
							s.getLastAlive()));
		}

		public void onAfterCreate(Subscription s) {
			System.out.println(
					devAcronym + String.format("Subscription created: ID=%d lastAlive=%tc",
							s.getSubscriptionId().getValue(),
							s.getLastAlive()));

		}
	};

	/**
	 * Values are handled by dataChangeListener on each item, so only onError and onEvent print
	 * here. onMissingData returns 0.
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {

		public void onDataChange(Subscription subscription,
				MonitoredDataItem item, DataValue newValue) {
		}

		// Prefixed with devAcronym, so errors from several server instances can be told apart.
		public void onError(Subscription subscription, Object item, Exception e) {
			System.out.println(
					devAcronym + e.getMessage());
		}

		public void onEvent(Subscription subscription,
				MonitoredEventItem item, Variant[] eventFields) {
			System.out.println(
					devAcronym + String.format(
							"Subscription value received: item = %tc, value = %tc",
							item.getNodeId(), eventFields));
		}

		public void onNotificationData(Subscription subscription,
				NotificationData value) {
		}

		public void onStatusChange(Subscription subscription,
				StatusCode oldStatus, StatusCode newStatus,
				DiagnosticInfo diagnosticInfo) {
		}

		@Override
		public void onBufferOverflow(Subscription arg0,
				UnsignedInteger arg1, ExtensionObject[] arg2) {

		}

		@Override
		public long onMissingData(UnsignedInteger arg0, long arg1, long arg2,
				StatusCode arg3) {
			return 0;
		}
	};

	/**
	 * The null check builds the subscription only once, so repeated calls reuse it and are added
	 * to the client only when not already registered. Publishing interval 1000 ms, lifetime count
	 * 60 and keep-alive count 20 mean a keep-alive at least every 20 intervals and a lifetime of
	 * 60 intervals. In OPC UA, 0 notifications per publish means no limit.
	 */
	private void createSubscription() throws ServiceException,
	StatusException {
		if (subscription == null) {
			subscription = new Subscription();
			// Ask to publish new data every 1000 milliseconds. Of course server
			// tunes this setting according
			// to its capabilities.
			subscription.setPublishingInterval(1000.0);
			// Add the Listener that will inspect the subscription activity.
			subscription.addAliveListener(subscriptionAliveListener);
			/*
			 * Add NotificationListener that will inspect notifications published
			 * by the server for this subscription. This is not absolutely
			 * necessary for a subscription to work.
			 */
			subscription.addNotificationListener(subscriptionListener);

			subscription.setLifetimeCount(60L);
			subscription.setMaxKeepAliveCount(20L);
			subscription.setMaxNotificationsPerPublish(0L);
			subscription.setPriority(0);

		}
		/*
		 * Now we can add the subscription (and the items assigned to it) to the
		 * client.
		 */
		if (client.hasSubscription(subscription.getSubscriptionId()) == false)
			client.addSubscription(subscription);

	}

	/**
	 * Add new item to monitor
	 *
	 * @throws StatusException
	 * @throws ServiceException
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item)
			throws ServiceException, StatusException {
		// Returns the server-assigned monitored item id, or null when the subscription is not
		// registered and the item was not added.
		UnsignedInteger monId = null;

		if (client.hasSubscription(subscription.getSubscriptionId())) {
			subscription.addItem(item); // create a monitored Event
			monId = item.getMonitoredItemId();
		}
		return monId;
	}

	/**
	 * Turns publishing on for the whole subscription. Items are added beforehand by
	 * activateMonitoringAll.
	 */
	protected void startMonitoring() throws ServiceException, StatusException {
		subscription.setPublishingEnabled(true);

	}

	/**
	 * Pauses notifications but keeps the items. stopClient calls it after removing the
	 * subscription.
	 */
	protected void stopMonitoring() throws ServiceException, StatusException {
		subscription.setPublishingEnabled(false);

	}

	/**
	 * Starts at -1 and changes only through setServerStatus.
	 */
	public int serverStatus = -1;
	public int getServerStatus() {
		return serverStatus;
	}

	/**
	 * Clears the panel, writes ">" plus a fresh UTC_TIME read from namespace 4, then writes one
	 * "alias=value" line per get node.
	 */
	public void writeOnTextInfo() {
		String txt ="";
		
		try {
			MirrorGui.GETInfoTextArea.getDocument().remove(0, MirrorGui.GETInfoTextArea.getDocument().getLength());
			MirrorGui.GETInfoTextArea.append(">"+client.readValue(new NodeId(4,"AMC_UTILITIES.UTC_TIME")).getValue().getValue().toString()+"\n");
			
			// Each node is in its own try, so a failure on one node, including a null DataValue
			// from getDataValue, skips that line without stopping the loop.
			for (int ix = 0; ix < m12ICD.get_NodeName_List.size(); ix++)	try{
				txt = m12ICD.get_NodeName_List.get(ix); 
				// Alias example: "ns=4;s=M1_MIRROR_INFO.AXIS1_POS" becomes "M1_AXIS1_POS", and
				// "ns=4;s=AMC_UTILITIES.HEARTBEAT" becomes "HEARTBEAT". A name containing both M1
				// and M2 takes the M1 prefix, because M1 is checked first.
				txt = txt.substring(txt.lastIndexOf("=") + 1).trim();
				// short alias: mirror prefix plus the last part of the browse name
				if (txt.contains("M1"))
					txt = "M1_"+ txt.substring(txt.lastIndexOf(".") + 1).trim();
				else if (txt.contains("M2"))
					txt = "M2_"+ txt.substring(txt.lastIndexOf(".") + 1).trim();
				else	
					txt = txt.substring(txt.lastIndexOf(".") + 1).trim();
					
				txt = txt +"=";
				txt = txt + getDataValue(m12ICD.get_NodeName_List.get(ix)).getValue().getValue().toString()+"\n";
				MirrorGui.GETInfoTextArea.append(txt);
				
			} catch (Exception ee){
			}
		} catch (BadLocationException | ServiceException | StatusException e) {
			System.out.println("GETInfoTextArea Error: " + e.getMessage());
		}

	}

	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}

	/**
	 * Plain flag with a getter and setter; nothing in this class sets it except the setter.
	 */
	public boolean deviceLinkStatus = false;
	public boolean getDeviceLinkStatus() {
		return deviceLinkStatus;
	}
	public void setDeviceLinkStatus(boolean deviceLinkStatus) {
		this.deviceLinkStatus = deviceLinkStatus;
	}

	
	
	/**
	 * Downloads a fixed file node in namespace 4 to ./conf/test.test and then copies its server
	 * timestamp onto the local file. Both parameters are reassigned inside the method, so the
	 * values passed in are not used.
	 */
	public void readFile(File localFile,FileTypeImpl fileNode)
			throws ServiceException, StatusException, IOException,
			AddressSpaceException {

		// This path string is the node's string identifier, not a local file.
		final String fn = ".\\conf\\newImageTest2.fits";
		final NodeId fNode = new NodeId(4, fn);
		UaNode f1 = client.getAddressSpace().getNode(fNode);

		System.out.println(">>"+f1.getNodeId().toString());
			
		fileNode = new FileTypeImpl(client.getAddressSpace(),fNode,null,null);

		getDataValue("ns=4;s=" + fn);
		fileNode.getSize().longValue();

		{
			localFile = new File("./conf/test.test");
			System.out.println("readFile: {" + fileNode.getBrowseName()
					+ "} local={" + localFile + "}");

			// The size is read once before opening and bounds the read loop.
			final long size = fileNode.getSize().longValue();

			final DateTime timestamp = fileNode.getTimestamp();
			final UnsignedInteger fileHandle = fileNode
					.open(FileTypeOpenMode.Read);
			final FileOutputStream fos = new FileOutputStream(localFile,
					false);
			try {
				// Half of the byte-string limit set in startClient, which is 60000000 bytes.
				final int actualBlockSize =
						(client.getEndpointConfiguration()
								.getMaxByteStringLength()).intValue() / 2;
				// p advances by the whole block size after each read. For a size of 150000000,
				// reads start at 0, 60000000 and 120000000, then the loop stops.
				long p = 0L;
				while (p < size) {
					fos.write(fileNode.read(fileHandle, actualBlockSize));
					p += actualBlockSize;
				}
			} finally {
				// The local stream is closed and then the server-side handle, on success or on an
				// exception during reading.
				fos.close();
				fileNode.close(fileHandle);
			}

			// Set the timestamp of the file to match with the OPC UA file
			localFile.setLastModified(timestamp.getTimeInMillis());

		}
	}

}
