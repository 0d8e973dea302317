/*
 * Connects to a TCU OPC UA server, keeps its get-list nodes under a single subscription, and
 * offers one-off reads, type checks, history reads and a file download for the same server.
 * startClient and startClient1 each build a new UaClient and run the same sequence: attach the
 * subscription, connect, turn every get-list name from tcuICD into a DataPoint, add each point's
 * monitored item, and enable publishing. dataChangeListener then keeps isoStamp and heartbeat
 * current from server notifications. Most read helpers resolve a node name through getNodeId and
 * store the result in the shared nodeId field, so the last node touched by any call is what test
 * and main1 later read. stopClient removes the subscription and disconnects, but keeps the
 * Subscription object so a later start can attach it again.
 */
package tcu.client;

import client.DataPoint;
import client.MyCertificateValidationListener;
import client.OpcuaUtils;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.CertificateValidationListener;
import com.prosysopc.ua.FileTypeOpenMode;
import com.prosysopc.ua.PkiFileBasedCertificateValidator;
import com.prosysopc.ua.SecureIdentityException;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.UaApplication;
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

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.text.BadLocationException;

import m12.client.MirrorGui;

import myproc.Utils;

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
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.tcp.io.TcpConnection;

public class TCUOpcuaClient {

	/**
	 * Last heartbeat value, set by dataChangeListener whenever the heartbeat node reports a
	 * non-bad status.
	 */
	int heartbeat = 0;

	/**
	 * Both start methods replace this instance with a client built for the given URL, so this one
	 * is only used before a start.
	 */
	public UaClient client = new UaClient(); // new a client to connect to Server

	/**
	 * Holds the get, set, cmd and mode name lists with matching data-type lists; the get list
	 * drives the data points, the node check and the text panel.
	 */
	TCUICD tcuICD = new TCUICD();


	/**
	 * Created on the first createSubscription call and kept after that, including across
	 * stopClient and later starts.
	 */
	private Subscription subscription;
	/**
	 * Prefix for log lines; setServerIndex rewrites it, so index 2 gives "TCU2>".
	 */
	private String devAcronym = "TCU>";

	/**
	 * CreateDataPoints only appends to this list, so each successful start adds another full set
	 * of points.
	 */
	private List<DataPoint> dataPointList = new ArrayList<DataPoint>();
	/**
	 * Shared scratch value that most read methods overwrite with the node they just resolved.
	 */
	public NodeId nodeId;
	OpcuaUtils opcuaUtils = new OpcuaUtils();
	public DataInputForm dataInputForm;
	/**
	 * Stays -1 until setServerIndex is called.
	 */
	private int telescopeIndex = -1;
	/**
	 * Latest oc_get_isotimestamp value as text, written from the subscription callback.
	 */
	public String isoStamp = "";

	public TCUOpcuaClient() {
		// The form is created with the "OC" argument as soon as the client object exists.
		dataInputForm = new DataInputForm("OC");

	}

	public int getServerIndex() {
		return telescopeIndex;
	}

	/**
	 * Updates the log prefix together with the index, so messages from one client can be told
	 * apart from another's.
	 */
	public void setServerIndex(int telescopeIndex) {
		this.devAcronym = "TCU" + String.valueOf(telescopeIndex) + ">";

		this.telescopeIndex = telescopeIndex;
	}

	/**
	 * The index is set first so that log lines written while connecting already carry the right
	 * prefix.
	 */
	public boolean startClient(String clnt, int index) {
		setServerIndex(index);
		return startClient(clnt);
	}

	public boolean isConnected() {
		return (client.isConnected());
	}

	private boolean isReachable(String devUrls) {

		boolean reachable = false;
		String addr = devUrls.substring(devUrls.indexOf("//") + 2, devUrls.lastIndexOf(":"));
		try {
			InetAddress address = InetAddress.getByName(addr);
			reachable = address.isReachable(4000);
		} catch (IOException e) {
			return false;
		}
		return reachable;
	}

	protected CertificateValidationListener validationListener = new MyCertificateValidationListener();


	/**
	 * Connects without message security. The whole sequence must finish for the method to return
	 * true; a URI, service, status or address-space error prints its message and returns false.
	 * Because createSubscription runs before connect, a subscription left from an earlier client
	 * is attached to the new one rather than recreated.
	 */
	public boolean startClient(String clnt) {
		try {
			client = new UaClient(clnt);
			// These buffer sizes are static on TcpConnection, so they affect every TCP connection
			// made afterwards, not only this client's.
			TcpConnection.setReceiveBufferSize(1000000);
			TcpConnection.setSendBufferSize(1000000);
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(768000000);
			client.getEndpointConfiguration().setMaxStringLength(120000000);
			client.getEndpointConfiguration().setMaxBufferSize(120000000);

			client.setSecurityMode(SecurityMode.NONE); // no message security
			// The later setSessionTimeout(3000, MILLISECONDS) call in this block replaces this
			// 5000 value.
			client.setSessionTimeout(5000);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);
			client.setTimeout(1000);
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			client.getEndpointConfiguration().setOperationTimeout(3000);

			// The subscription is registered on the client before connecting. Data points and
			// monitored items are created only after the connection is up.
			createSubscription();
			client.connect();
			CreateDataPoints();
			activateMonitoringAll();
			return true;
		} catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException e) {
			System.out.println(" Opcua Client error: " + e.getMessage());
		}
		return false;
	}	
	
	
	/**
	 * Secure start: it first checks that the host answers. It then uses Basic256Sha256 with
	 * signing and encryption and a file-based PKI validator that reports to validationListener. It
	 * loads the application certificate, or creates one if it is missing, and sends the A and
	 * Enter keys before connecting. Any of the listed exceptions, including certificate and I/O
	 * errors, is printed and gives false.
	 */
	public boolean startClient1(String clnt) {
		
		try {
			client = new UaClient(clnt); // new a client to connect to 
			// The UaClient is built before the reachability check, so a malformed URL fails with
			// URISyntaxException before any network probe.
			if (!isReachable(clnt)) {
				System.out.println(devAcronym + " server at URL" + clnt + " is NOT reachable!!");
				return false;
			}
			
			// Aggressively resize the TCP connection buffer sizes (cater for large
			// responses when browsing etc).
			TcpConnection.setReceiveBufferSize(1000000);
			TcpConnection.setSendBufferSize(1000000);

			// The byte-string and array limits set here are raised again to Integer.MAX_VALUE
			// further down; only the message, string and buffer limits keep these values.
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(768000000);
			client.getEndpointConfiguration().setMaxStringLength(120000000);
			client.getEndpointConfiguration().setMaxBufferSize(120000000);

			// Security mode to be used
			client.setSecurityMode(SecurityMode.BASIC256SHA256_SIGN_ENCRYPT);

			// Certificate validation settings
			PkiFileBasedCertificateValidator validator = new PkiFileBasedCertificateValidator();
			// The validator keeps its certificate store under its own base directory, which the
			// identity path below reuses.
			client.setCertificateValidator(validator);

			// Report validation results to validationListener
			validator.setValidationListener(validationListener);

			// Define the client application description
			ApplicationDescription appDescription = new ApplicationDescription();
			appDescription.setApplicationName(new LocalizedText("TCU", Locale.ENGLISH));
			appDescription.setApplicationUri("urn:localhost:UA:SampleConsoleClient");
			appDescription.setProductUri("urn:prosysopc.com:UA:SampleConsoleClient");
			appDescription.setApplicationType(ApplicationType.Client);

			// *** Create an ApplicationIdentity from the information in the
			// ApplicationDescription.
			File privatePath = new File(validator.getBaseDir(), "private");
			// Create and load the certificate from a file or create it if it is not found.
			KeyPair issuerCertificate = null;
			// With createMissing true, loadOrCreateCertificate generates and stores a certificate
			// when none is found in privatePath, instead of failing.
			int[] keySizes = null;
			ApplicationIdentity identity = ApplicationIdentity.loadOrCreateCertificate(appDescription,
					"TcOpcUaServer@workstation.example", "<private-key-password>", privatePath, issuerCertificate, keySizes,
					true /* createMissing */, new String[0]);
			client.setApplicationIdentity(identity);
			// *********

			// Locale setting
			client.setLocale(Locale.ENGLISH);
			// Various related settings
			client.getEndpointConfiguration().setMaxByteStringLength(Integer.MAX_VALUE);
			client.getEndpointConfiguration().setMaxArrayLength(Integer.MAX_VALUE);

			// Create a subscription to listen changes in variable values
			// (by default there are no subscriptions)
			createSubscription();



			// Only logs the policy in use. Before an endpoint has been chosen, the policy is taken
			// from the configured security mode instead.
			if (client.getProtocol() == UaApplication.Protocol.Https) {
				System.out.println("Using HttpsSecurityPolicies "
						+ Arrays.toString(client.getHttpsSettings().getHttpsSecurityPolicies()));
			} else {
				String securityPolicy = null;
				if (client.getEndpoint() == null)
					securityPolicy = client.getSecurityMode().getSecurityPolicy().getPolicyUri();
				else
					securityPolicy = client.getEndpoint().getSecurityPolicyUri();
				System.out.println("Using SecurityPolicy " + securityPolicy);
			}


			// session and timeout settings
			client.setSessionTimeout(5000);
			client.setAutoReconnect(true);
			// The status-check and request timeouts are 10 s and 30 s here, against 1 s each in
			// startClient.
			client.setStatusCheckTimeout(10000);
			client.setTimeout(30000);
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			client.getEndpointConfiguration().setOperationTimeout(3000);
			// simulate the A and Enter key presses before connecting

			simulateTasteA();
			
			client.connect();
			
			CreateDataPoints();
			activateMonitoringAll();
			return true;
		} catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException | SecureIdentityException | IOException e) {

			System.out.println(" startClient error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Resolves each get-list name with getNodeId and wraps it in a DataPoint on the current
	 * client. The count returned includes points left from earlier starts. Service and
	 * address-space errors propagate to the start method, so one failing node aborts the start.
	 */
	private int CreateDataPoints() throws ServiceException, AddressSpaceException {

		for (int ix = 0; ix < tcuICD.get_NodeName_List.size(); ix++) {
			// A name that getNodeId cannot parse yields null, which is handed to DataPoint
			// unchanged.
			dataPointList.add(new DataPoint(this.client, this.getNodeId(tcuICD.get_NodeName_List.get(ix))));
			System.out.println(ix + ") CreateDataPoints dataPointList = " + tcuICD.get_NodeName_List.get(ix));
		}

		System.out.println("CreateDataPoints size = " + dataPointList.size());
		return dataPointList.size();
	}

	/**
	 * Builds the node from the namespace index and string id, keeps it in nodeId, and returns the
	 * bare value. On a read error it prints the stack trace and returns null.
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
	 * Presses and releases A, then Enter. If a Robot cannot be created, the stack trace is printed
	 * and no key is sent.
	 */
	public  void simulateTasteA(){
		Robot robot;
		try {
			robot = new Robot();
			robot.keyPress(KeyEvent.VK_A);
			robot.keyRelease(KeyEvent.VK_A);
			robot.keyPress(KeyEvent.VK_ENTER);
			robot.keyRelease(KeyEvent.VK_ENTER);
		} catch (AWTException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Diagnostic check for one ICD entry. The read confirms that the node exists. The name is
	 * printed right-aligned in 50 columns, followed by the server type, the expected type and the
	 * access level, and a type mismatch is flagged with asterisks. Returns the read value, or null
	 * after logging a read error.
	 */
	public DataValue nodeCheck(String nodeName, String nodeType) {
		nodeId = (this.getNodeId(nodeName));
		DataValue dataValue = null;
		try {
			dataValue = client.readValue(nodeId);
			System.out.print(String.format("NodeName: %1$50s", nodeName));
			System.out.print(" type is:" + this.getNodeType(nodeName));
			System.out.print("\t\tread:" + nodeType);
			System.out.print(" \tAccesstype is:" + this.getAccessLevel(nodeName));

			// The comparison ignores case and surrounding spaces, so a server type "Int32" matches
			// an ICD entry "int32 ". String.valueOf turns a null type into "null", so a failed
			// type lookup counts as a mismatch.
			if (!String.valueOf(this.getNodeType(nodeName)).toUpperCase().trim().equals(nodeType.toUpperCase().trim())) {
				System.out.println("\t*******");
			} else
				System.out.println();

		} catch (StatusException | ServiceException e) {

			System.out.println("Error on node " + nodeName + " >>" + e.getMessage());

		}

		return dataValue;
	}
	/**
	 * Looks the node up in the client's address space and returns the text form of its access
	 * level. It returns null after printing the trace if the lookup fails. A node that is not a
	 * variable raises ClassCastException, which is not caught here.
	 */
	public String getAccessLevel(String nodeName) {

		nodeId = this.getNodeId(nodeName);

		String value = null;
		AccessLevel accessType = null;
		try {
			try {
				UaVariable valiable = ((UaVariable) client.getAddressSpace().getNode(nodeId));
				value= valiable.getAccessLevel().toString();
			} catch (AddressSpaceException e) {
				e.printStackTrace();
			}
		} catch (ServiceException e) {

			e.printStackTrace();
		}

		return value;

	}

	/**
	 * Returns the full DataValue, with value, status and timestamps, or null after printing the
	 * error. Callers that chain getValue() on the result must handle that null.
	 */
	public DataValue getDataValue(String nodeName) {

		nodeId = this.getNodeId(nodeName);

		DataValue dataValue = null;
		try {
			dataValue = client.readValue(nodeId);
		} catch (StatusException | ServiceException e) {

			System.out.println("Error on node " + nodeName + " >>" + e.getMessage());

		}

		return dataValue;

	}
	/**
	 * Asks each DataPoint for a monitored item bound to dataChangeListener and adds it to the
	 * subscription. A failing item is logged with its list position and skipped, so the remaining
	 * items are still added. Publishing is enabled only after all items have been tried.
	 */
	private void activateMonitoringAll() throws ServiceException, StatusException {
		int nItem = -1;
		for (DataPoint item : dataPointList) {
			try {
				nItem++;
				this.addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
			} catch (ServiceException | StatusException e) {
				System.out.println(
						"Error on activateMonitoringAll itemNo= " + nItem + "   " + item.toString() + " >>" + e.getMessage());
			}

		}
		startMonitoring();

	}
	/**
	 * Receives value changes for the monitored items and keys on the string part of the node id.
	 * For a node "ns=2;s=heartbeat", name is "heartbeat". Values with a bad status are ignored.
	 */
	private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {

		@Override
		public void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue val) {

			String name = sender.getNodeId().getValue().toString();

			if (val.getStatusCode().isNotBad()) {
				switch (name) {
				case "oc_get_isotimestamp":
					isoStamp = val.getValue().getValue().toString();
					break;
				case "heartbeat":
					// The Variant is converted to int, so a fractional value would be truncated.
					heartbeat = val.getValue().intValue();
					break;
				// These three names are matched but no action is taken for them.
				case "oc_get_cmos_ctrl_temp_sts":
				case "oc_get_inside_temp":
				case "pmc_alterr":
				}
			}

		}

	};

	/**
	 * Returns the server timestamp of a fresh read as text, or null after printing the trace on
	 * failure.
	 */
	public String getServerTimestamp(String nodeName) {

		nodeId = this.getNodeId(nodeName);

		String value = null;

		try {

			value = client.readValue(nodeId).getServerTimestamp().toString();
		} catch (ServiceException | StatusException e) {

			e.printStackTrace();
		}

		return value;
	}

	/**
	 * A null or empty name returns "" without touching the server. A failed read also returns "".
	 */
	public String getSourceTimestamp(String nodeName) {

		if (nodeName == null || nodeName.isEmpty())
			return "";
		nodeId = this.getNodeId(nodeName);

		String value = "";
		try {
			value = client.readValue(nodeId).getSourceTimestamp().toString();
		} catch (ServiceException | StatusException e) {

			e.printStackTrace();
		}

		return value;

	}

	/**
	 * Finds the variable's data-type id, looks that type node up in the address space, and returns
	 * its display name text, such as "Double". It returns null when the address-space lookup
	 * fails.
	 */
	public String getNodeType(String nodeName) {

		nodeId = this.getNodeId(nodeName);
		UaType dataType = null;
		String value = null;
		try {
			try {
				UaVariable valiable = ((UaVariable) client.getAddressSpace().getNode(nodeId));
				dataType = valiable.getDataType();
				NodeId dataTypeId = valiable.getDataTypeId();
				// The type found by id replaces the one read two lines above, so the returned name
				// comes from this lookup.
				dataType = client.getAddressSpace().getType(dataTypeId);
				value= dataType.getDisplayName().getText();
			} catch (AddressSpaceException e) {
				e.printStackTrace();
			}
		} catch (ServiceException e) {

			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Connects to a fixed local server and then inspects whatever node nodeId holds. Right after
	 * startClient, that is the last node resolved by CreateDataPoints.
	 */
	public void test() throws ServiceException, AddressSpaceException, Exception {
		this.startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");
		UaNode node = this.client.getAddressSpace().getNode(nodeId);

		if (node != null) {
			System.out.println(node.getNodeClass().toString());
			System.out.println(this.client.readValue(nodeId).getValue().getValue());
			System.out.println(this.client.readValue(nodeId).getValue().isArray());
		} else
			System.out.println("node is null");
	}

	/**
	 * Checks four groups of ICD nodes in turn. Each name list is walked by index against its own
	 * type list, so every type list must be at least as long as its name list.
	 */
	public void ceckAllNodes() {
		System.out.println(">>>>>  Start ceckAllNodes proc\n");
		System.out.println("==========    GET\n");
		for (int ix = 0; ix < tcuICD.get_NodeName_List.size(); ix++) {
			nodeCheck(tcuICD.get_NodeName_List.get(ix), tcuICD.get_DataType_List.get(ix));
		}
		System.out.println("==========    SET\n");
		for (int ix = 0; ix < tcuICD.set_NodeName_List.size(); ix++) {
			nodeCheck(tcuICD.set_NodeName_List.get(ix), tcuICD.set_DataType_List.get(ix));
		}
		System.out.println("==========    CMD\n");
		for (int ix = 0; ix < tcuICD.cmd_NodeName_List.size(); ix++) {
			nodeCheck(tcuICD.cmd_NodeName_List.get(ix), tcuICD.cmd_DataType_List.get(ix));
		}
		System.out.println("==========    MODE\n");
		for (int ix = 0; ix < tcuICD.mode_NodeName_List.size(); ix++) {
			nodeCheck(tcuICD.mode_NodeName_List.get(ix), tcuICD.mode_DataType_List.get(ix));
		}
		System.out.println("\n>>>>>  End ceckAllNodes proc");

	}

	/**
	 * Command-line entry point. telescopeNumber is one-based, so telescope 1 uses tcuURLs[0]. The
	 * one-second pauses before and after the node check leave time for subscription traffic; the
	 * client is stopped only if it is still connected.
	 */
	public static void main(String[] args) throws Exception {

		Utils.getProperties();
		TCUOpcuaClient questo = new TCUOpcuaClient();
		questo.startClient(Utils.tcuURLs[Utils.telescopeNumber-1], Utils.telescopeNumber);
		if (!questo.client.isConnected()) {
			System.out.println("\n>>>>>  ERROR - Server not connected!!");
			return;		}
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		
		questo.ceckAllNodes(); // check server tags
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		if (questo.client.isConnected())
			questo.stopClient();
		
	} // end Main

	/**
	 * Manual test against namespace-2 test nodes. Each write uses a Java value whose type maps to
	 * the node's OPC UA type: short to Int16, long to Int64, UnsignedByte to Byte, byte to SByte,
	 * and byte[] to ByteString.
	 */
	public void main1(String[] args) throws Exception {

		test();
		System.out.println(">>>>>>" + readValue(2, "Int32Array"));
		// Here nodeId is ns=2 "Int32Array", left there by the readValue call on the line above.
		UaVariable variable = ((UaVariable) client.getAddressSpace().getNode(nodeId));
		if (variable != null) {
			NodeId nId = variable.getDataTypeId();
			boolean isArray = variable.getValue().getValue().isArray();
			System.out.println(nId.getValue().toString() + "   " + opcuaUtils.getTypeIdString(nId) + "  array? " + isArray);
			// Prints only the first array dimension of the value.
			System.out.println(this.client.readValue(nodeId).getValue().getArrayDimensions()[0]);
			System.out.println(variable.getValue().getValue().toString());
			System.out.println("getSourceTimestamp: " + variable.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: " + variable.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: " + variable.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: " + variable.getValue().getServerPicoseconds().toString());
		} else
			System.out.println("variable is null");

		// 2. write node value

		client.writeValue(nodeId, 255);
		client.writeValue(new NodeId(2, "tstint16"), (short) 255);
		client.writeValue(new NodeId(2, "tstint32"), 65255);
		client.writeValue(new NodeId(2, "tstint64"), (long) 255);
		client.writeValue(new NodeId(2, "tstbyte"), new UnsignedByte(222));
		client.writeValue(new NodeId(2, "tstsbyte"), (byte) -123);
		byte[] pippo = new byte[] { -128, -100, 5, 127, 127 };

		client.writeValue(new NodeId(2, "tstbytestring"), pippo);

		client.writeValue(new NodeId(2, "tstuint16"), UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2, "tstuint32"), UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2, "tstuint64"), UnsignedLong.valueOf(2346L));
		client.writeValue(new NodeId(2, "tststring"), "pippo");

		client.writeValue(new NodeId(2, "tstdouble"), 2346.0);
		client.writeValue(new NodeId(2, "tstfloat"), 2346.0f);
// Uses standard 'ServerState' node id directly.
		DataValue value = client.readValue(Identifiers.Server_ServerStatus_State);


		System.out.println(value);
	}

	/**
	 * Builds an application description and a certificate-less ApplicationIdentity and sets it on
	 * the client passed in, not on the client field.
	 */
	protected void initialize(UaClient client) throws SecureIdentityException, IOException, UnknownHostException {
		// *** Create an ApplicationIdentity from the information in the
		// ApplicationDescription ***
		ApplicationDescription appDescription = new ApplicationDescription();
		appDescription.setApplicationName(new LocalizedText("OC_OpcuaClient", Locale.ENGLISH));
		appDescription.setApplicationUri("urn:localhost:UA:OC_OpcuaClient");
		appDescription.setProductUri("urn:observatory.example:UA:OC_OpcuaClient");
		appDescription.setApplicationType(ApplicationType.Client);

		final ApplicationIdentity identity = new ApplicationIdentity();
		identity.setApplicationDescription(appDescription);
		client.setApplicationIdentity(identity);

	}

	/**
	 * Removes the subscription from the client, disables publishing, and waits 300 ms. The client
	 * is disconnected even when those steps throw. The subscription field keeps its object, so the
	 * next createSubscription re-adds it to a client instead of building a new one.
	 */
	public void stopClient() {

		try {

			client.removeSubscription(subscription);
			stopMonitoring();
			try {Thread.sleep(300);} catch (Exception e) {};
			System.out.println("\nOC_Opcua_Client STOPPED!!");
		} catch (ServiceException | StatusException e) {

			System.out.println("ERROR stopClient: " + e.getMessage());
		}
		client.disconnect();
	}

	/**
	 * Parses names of the form "ns=<n>;s=<id>". "ns=4;s=AMC.UTC_TIME" gives namespace 4 and id
	 * "AMC.UTC_TIME". It returns null when the namespace is not positive or the id is empty. A
	 * name without ";" or without a second "=" gives a NodeId with namespace 0 and a null id. A
	 * non-numeric namespace throws NumberFormatException.
	 */
	public NodeId getNodeId(String nodeName) {
		int ns = 0;
		String displayedName = null;
		if (nodeName.contains("=") & nodeName.contains(";")) {
			int idx = nodeName.indexOf("=", 0);
			if (nodeName.indexOf("=", idx + 1) > 0) {
				ns = Integer.parseInt(nodeName.substring(nodeName.indexOf("=") + 1, nodeName.indexOf(";")).trim());
				// The id is taken after the last "=", so an id that itself contains "=" keeps only
				// its final part.
				displayedName = nodeName.substring(nodeName.lastIndexOf("=") + 1).trim();
				if (ns <= 0)
					return null;
				if (displayedName == null || displayedName.isEmpty())
					return null;
			}

		}
		return new NodeId(ns, displayedName);
	}

	/**
	 * Logs the alive, timeout and creation notifications of the subscription.
	 */
	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {
		// %tc prints the last-alive time in full date-and-time form, after the device prefix.
		@Override
		public void onAlive(Subscription s) {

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
	 * Receives the notifications of the subscription; errors and events are logged.
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {
		// Left empty; value changes are acted on in dataChangeListener.
		@Override
		public void onDataChange(Subscription subscription, MonitoredDataItem item, DataValue newValue) {

		}

		@Override
		public void onStatusChange(Subscription subscription, StatusCode oldStatus, StatusCode newStatus,
				DiagnosticInfo diagnosticInfo) {

		}

		@Override
		public void onNotificationData(Subscription subscription, NotificationData notification) {

		}

		// Only the exception message is logged, with the device prefix.
		@Override
		public void onError(Subscription s, Object source, Exception e) {
			System.out.println(devAcronym + e.getMessage());
		}

		@Override
		public void onEvent(Subscription subscription, MonitoredEventItem item, Variant[] eventFields) {
			System.out.println(devAcronym + String.format("Subscription value received: item = %s, value = %s", item.getNodeId(), Arrays.toString(eventFields)));
		}

		@Override
		public void onBufferOverflow(Subscription arg0, UnsignedInteger arg1, ExtensionObject[] arg2) {
		}

		@Override
		public long onMissingData(UnsignedInteger arg0, long arg1, long arg2, StatusCode arg3) {
			return 0;
		}

	};



	/**
	 * Creates a new subscription if one has not yet been created. This becomes
	 * "subscription" within this class. If this subscription is not one associated
	 * with a UA client, adds the subscription to the UA client.
	 *
	 * @throws ServiceException
	 * @throws StatusException
	 */


	private void createSubscription() throws ServiceException, StatusException {

		// Publishes every 1000 ms. A lifetime count of 60 lets the server keep the subscription
		// through 60 intervals (60 s) without publish requests. A keep-alive count of 20 sends a
		// keep-alive after 20 empty intervals (20 s). A maximum of 0 notifications per publish
		// means no limit.
		if (this.subscription == null) {

			this.subscription = new Subscription();
			this.subscription.setPublishingInterval(1000);

			this.subscription.addAliveListener(subscriptionAliveListener);
			this.subscription.addNotificationListener(subscriptionListener);

			this.subscription.setLifetimeCount(60);
			this.subscription.setMaxKeepAliveCount(20);
			this.subscription.setMaxNotificationsPerPublish(0);
			this.subscription.setPriority(0);
		}

		// Runs on every call, so a subscription created for an earlier client is added to the
		// current client when that client does not have it yet.
		if (!this.client.hasSubscription(this.subscription.getSubscriptionId())) {
			this.client.addSubscription(this.subscription);
		}
	}



	/**
	 * Adds a monitored item to the subscription, if the client has it.
	 *
	 * @param item the monitored data item to add
	 * @return id of the monitored item, or null if the subscription is not on the client
	 * @throws StatusException thrown if adding the monitored item fails
	 * @throws ServiceException thrown if there is a communication error establishing the item for
	 *             monitoring
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item) throws ServiceException, StatusException {
		// Returns the server-assigned item id. It returns null without adding anything when the
		// current client does not hold the subscription; activateMonitoringAll ignores the
		// returned value.
		if (this.client.hasSubscription(this.subscription.getSubscriptionId())) {
			this.subscription.addItem(item);
			return item.getMonitoredItemId();
		}
		return null;
	}

	/**
	 * Enables publishing on the subscription.
	 *
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected void startMonitoring() throws ServiceException, StatusException {
		this.subscription.setPublishingEnabled(true);
	}

	/**
	 * Disables publishing on the subscription, ignoring any error.
	 *
	 * @throws StatusException
	 * @throws ServiceException
	 */
	protected void stopMonitoring() throws ServiceException, StatusException {
		try {
			// Any exception here is swallowed, so stopClient continues to its pause and
			// disconnect.
			this.subscription.setPublishingEnabled(false);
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

	/**
	 * Clears the mirror GUI's info area and writes the ns=4 UTC time line. It then writes one
	 * "label=value" line per get-list node. A node whose read or conversion fails is skipped
	 * without a message; an error on the first steps aborts the whole refresh and is printed.
	 */
	public void writeOnTextInfo() {
		String txt = "";
		try {
			MirrorGui.GETInfoTextArea.getDocument().remove(0, MirrorGui.GETInfoTextArea.getDocument().getLength());
			MirrorGui.GETInfoTextArea.append(">" + client
					.readValue(new NodeId(4, ("AMC_UTILITIES.UTC_TIME"))).getValue().getValue().toString() + "\n");
			for (int ix = 0; ix < tcuICD.get_NodeName_List.size(); ix++) {
				try {
					txt = tcuICD.get_NodeName_List.get(ix);
					// The label is the id after the last "=". "ns=4;s=AX.M1.TEMP" becomes
					// "M1_TEMP", an id with "M2" gets "M2_", and any other id keeps only its last
					// dotted segment.
					txt = txt.substring(txt.lastIndexOf("=") + 1).trim();
					if (txt.contains("M1"))
						txt = "M1_" + txt.substring(txt.lastIndexOf(".") + 1).trim();
					else if (txt.contains("M2"))
						txt = "M2_" + txt.substring(txt.lastIndexOf(".") + 1).trim();
					else
						txt = txt.substring(txt.lastIndexOf(".") + 1).trim();
					txt = txt + "=";
					txt = txt + getDataValue(tcuICD.get_NodeName_List.get(ix)).getValue().getValue().toString() + "\n";
					MirrorGui.GETInfoTextArea.append(txt);
				} catch (Exception ex) {
					continue;
				}
			}
		} catch (BadLocationException | ServiceException | StatusException e) {
			System.out.println("GETInfoTextArea Error: " + e.getMessage());
		}




	}

	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;

	}


	public boolean deviceLinkStatus = false;

	public boolean getDeviceLinkStatus() {
		return deviceLinkStatus;
	}

	public void setDeviceLinkStatus(boolean b) {
		deviceLinkStatus = b;
	}

	/**
	 * Downloads the fixed ns=4 file node into ./conf/test.test, replacing the passed localFile and
	 * fileType with these fixed values. It opens the remote file for reading, copies it block by
	 * block, and closes both files in the finally block. The local modification time is then set
	 * to the remote file's timestamp.
	 */
	public void readFile(File localFile, FileTypeImpl fileType) throws ServiceException, StatusException, IOException, AddressSpaceException {
		NodeId fNode=new NodeId(4,".\\conf\\newImageTest2.fits");
		UaNode f1 = this.client.getAddressSpace().getNode(fNode);
		System.out.println(">>"+f1.getNodeId().toString());
		fileType = new FileTypeImpl(this.client.getAddressSpace(), fNode, null, null);

		getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");

		fileType.getSize().longValue();

		localFile = new File("./conf/test.test");
		System.out.println("readFile: {" + fileType.getBrowseName() + "} local={" + localFile + "}");


		long size = fileType.getSize().longValue();
		DateTime timestamp = fileType.getTimestamp();


		// Open file for reading. The reference is only valid within
		// this session with the server.
		UnsignedInteger fileHandle = fileType.open(FileTypeOpenMode.Read);
		FileOutputStream fos = new FileOutputStream(localFile, false);
		// Use half of the maximum byte string length as the block size.
		try {
			// With the 120000000 limit from startClient, each block is 60000000 bytes, so a file
			// of 150000000 bytes takes reads at offsets 0, 60000000 and 120000000.
			final int actualBlockSize = client.getEndpointConfiguration().getMaxByteStringLength().intValue() / 2;
			for (long p = 0; p < size; p += actualBlockSize) {
				fos.write(fileType.read(fileHandle, actualBlockSize));
			}

		} finally {
			fos.close();
			fileType.close(fileHandle);
		}

		// Use the remote file timestamp as the local last-modified time
		localFile.setLastModified(timestamp.getTimeInMillis());

	}





	/**
	 * Returns raw history for the last hour of a historizing variable, after reporting the count
	 * to the GUI info text. A variable without history gives null. A node that is not a variable
	 * only reports its node class. Because action is fixed at 0, only the raw-read branch runs.
	 */
	public DataValue[] readHistory(String nodeName) throws ServiceException, StatusException, AddressSpaceException {


		nodeId  = this.getNodeId(nodeName);
		// get the referenced ua variable /s a ua node
		UaNode node = client.getAddressSpace().getNode(nodeId);
		DataValue values[] = null;
		// if it's a ua variable
		if (node instanceof UaVariable) {
			// get the referenced ua type as a ua variable
			UaVariable variable = (UaVariable) node;
			// check if the variable has history
			if (variable.getHistorizing() != true) {
				AIV_GUI.writeOnInfoText("\n The variable " + variable.getBrowseName() + " does not have history");
				return null;
			}
			// only the raw read is used
			int action = 0;

			try {
				DateTime endTime = DateTime.currentTime();
				// one hour before endTime
				DateTime startTime = new DateTime((endTime.getMilliSeconds() - 60 * 60 * 1000) * 10000);

				switch (action) {
				case 0: // read raw
					// read the raw history for the variable in the last hour
					values = client.historyReadRaw(nodeId, startTime, endTime, UnsignedInteger.valueOf(0),true, null,TimestampsToReturn.Source);

					if (values != null) {

						AIV_GUI.writeOnInfoText("\n History of variable " + variable.getBrowseName() + " between " + startTime
								+ " and " + endTime + " found:" + values.length + " values");

					} else {

						AIV_GUI.writeOnInfoText("\n History of variable " + variable.getBrowseName() + " between " + startTime + " and "
								+ endTime + " NO values found");
					}
					break;

				case 1: // read at times
					System.out.println("at " + startTime + " and " + endTime);

					DateTime datetimes[] = { startTime, endTime };
					values = client.historyReadAtTimes(nodeId, datetimes, null, TimestampsToReturn.Source);
					break;
				case 2: // read processed values
					System.out.println("at " + startTime + " and " + endTime);
					values = client.historyReadProcessed(nodeId, startTime, endTime, 60 * 1000, Identifiers.AggregateFunction_Average, null, null, TimestampsToReturn.Source);
					break;
				}

				// Any exception from this block onward is printed and swallowed, and the method
				// then returns whatever values holds.
				double dbl[] = new double[values.length];
				for(int ix=0;ix< values.length; ix++) {
					dbl[ix]=values[ix].getValue().doubleValue();

				}
				return values;

			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

		} else {

			AIV_GUI.writeOnInfoText("\n History is only available for object and variable nodes." + " The current node is a "
					+ node.getNodeClass() + ".");
		}

		return values;
	}

} // end class
