/*
 * Connects to one PMC OPC UA server, subscribes to the nodes listed in the shared ICD, and pushes
 * their changes into the PMC window: four error values go into plotting series, file names and
 * error numbers go into labels, and a text summary goes into the info area. startClient configures
 * a fresh UaClient, creates the subscription, connects, and then builds one DataPoint per ICD node
 * and adds its monitored item, so the data-change listener receives values only after that whole
 * sequence. Three background threads are defined: two poll once a second and paint the server
 * status and device reachability into the all-images panel slot for Utils.telescopeNumber, and one
 * fetches a new image whenever the source timestamp of the file-name node changes. The read
 * helpers resolve names of the form "ns=2;s=name" through getNodeId, and most of them leave the
 * resolved node in the shared nodeId field.
 */
package pmc.client;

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

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.text.BadLocationException;

import myproc.GetFile;
import myproc.Utils;

import org.jfree.data.xy.XYSeries;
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

/**
 * Holds one session and its subscription; the status threads check PMCGUI.workOpcuaClient so that,
 * among several instances, only the window's current one writes to the status panel.
 */
public class PMCOpcuaClient {

	// Not connected until startClient, so the window's threads can ask isConnected at any time.
	public UaClient client = new UaClient();
		
	/**
	 * Last value of pmc_error_number, written by the data-change listener; it stays 0 until the
	 * server reports a value.
	 */
	public int errorNumber=0;	
	/**
	 * Last file name and directory reported by the server; the listener joins them as
	 * get_dirpath+get_fname, so one may be shown next to the other's older value until both have
	 * arrived.
	 */
	public String get_fname = "";
	public String get_dirpath = "";

	/**
	 * Created by createSubscription during each start and set to null by startClient first, so
	 * every session gets its own; addMonitoredDataPoint and startMonitoring dereference it.
	 */
	private Subscription subscription;
	/**
	 * Prefix for subscription log lines; setServerIndex turns index 3 into "PMC3>".
	 */
	private String devAcronym = "PMC>";

	/**
	 * One entry per monitored ICD node, cleared on every start so the items of an earlier session
	 * are not added again.
	 */
	private List<DataPoint> dataPointList = new ArrayList<DataPoint>();

	/**
	 * Shared by readValue, getServerTimestamp, getSourceTimestamp, getNodeType and readHistory,
	 * each of which overwrites it; test and main1 read whatever was resolved last.
	 */
	public NodeId nodeId;
	
	OpcuaUtils opcuaUtils = new OpcuaUtils();

	/**
	 * Per-telescope reference coordinates; -1 marks values not loaded, which stays so when
	 * telescopeNumber is below 1 because getReferenceFromProps returns early.
	 */
	public int[] crossReference1 = {-1, -1};
	public int[] crossReference2 = {-1, -1};
	public int[] areaReference = {-1, -1, -1, -1};

	/**
	 * Loads comma lists from properties whose keys end in the telescope number, e.g.
	 * areaReference_2 for telescope 2, and parses them to int arrays; a missing key fails on split
	 * and a non-integer entry fails in parseInt, both as unchecked exceptions.
	 */
	public void getReferenceFromProps() {
		if (Utils.telescopeNumber<1) {
			return;
		}
		Utils.getProperties();
		// Example: areaReference_2=10,20,30,40 gives {10, 20, 30, 40}; no length check is made, so
		// the array takes whatever count the property holds.
		areaReference = Arrays.stream(Utils.prop.getProperty("areaReference_"+(String.valueOf(Utils.telescopeNumber))).split(",")).mapToInt(Integer::parseInt).toArray();
		crossReference1 = Arrays.stream(Utils.prop.getProperty("crossReference1_"+(String.valueOf(Utils.telescopeNumber))).split(",")).mapToInt(Integer::parseInt).toArray();
		crossReference2 = Arrays.stream(Utils.prop.getProperty("crossReference2_"+(String.valueOf(Utils.telescopeNumber))).split(",")).mapToInt(Integer::parseInt).toArray();
	}

	public void setServerIndex(int index) {
		this.devAcronym = "PMC"+String.valueOf(index)+">";		
	}

	/**
	 * Start path used with a server index: sets the log prefix, loads the reference points, starts
	 * the two status threads on the first call, then runs the common start.
	 */
	public boolean startClient( String clnt,int index) {
		setServerIndex(index);
		getReferenceFromProps();

		// The status threads run once per client, whatever the number of starts.
		if (getServerStatusThread.getState() == Thread.State.NEW) {
			this.getServerStatusThread.start();
			this.getDeviceLinkStatusThread.start();
		}
		return startClient(clnt);
	}
	
	/**
	 * Returns true only when connect, data point creation and monitoring all succeed; a malformed
	 * URL or any service, status or address space error is printed and gives false, and the new
	 * client stays in the field.
	 */
	public boolean startClient(String clnt) {				

		try {
			// A new start replaces the session, its subscription and its monitored items.
			if (client != null && client.isConnected())
				stopClient();
			subscription = null;
			dataPointList.clear();
			// The URL string is parsed by the UaClient constructor, which is where a
			// URISyntaxException can arise.
			client = new UaClient(clnt);

			// Limits are raised far above the usual defaults so large arrays and byte strings fit
			// in one message; the TcpConnection buffer sizes are set through static calls and so
			// apply process-wide.
			TcpConnection.setReceiveBufferSize(1000000);
			TcpConnection.setSendBufferSize(1000000);
			client.getEndpointConfiguration().setMaxArrayLength(120000000);
			client.getEndpointConfiguration().setMaxByteStringLength(120000000);
			client.getEndpointConfiguration().setMaxMessageSize(768000000);
			client.getEndpointConfiguration().setMaxStringLength(120000000);
			client.getEndpointConfiguration().setMaxBufferSize(120000000);

			// No transport security, and short timeouts of about 1 s per call and 3 s per
			// operation, so the once-a-second polling fails fast when the server is gone; auto
			// reconnect leaves reconnection to the library.
			client.setSecurityMode(SecurityMode.NONE);
			client.setSessionTimeout(5000);
			client.setAutoReconnect(true);
			client.setStatusCheckTimeout(1000);
			client.setTimeout(1000);
			client.setSessionTimeout(3000, TimeUnit.MILLISECONDS);
			client.getEndpointConfiguration().setOperationTimeout(3000);
			
			// createSubscription must run first because addMonitoredDataPoint and startMonitoring
			// dereference subscription; CreateDataPoints comes after connect because each
			// DataPoint is handed the live client.
			this.createSubscription();
			client.connect();			
			this.CreateDataPoints();
			this.activateMonitoringAll();
			return true;

		} catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException e) {
			System.out.println(" Opcua Client error: "+e.getMessage());
		}
		return false;
	}

	/**
	 * Reads by namespace and string id without going through getNodeId, and returns the unwrapped
	 * Java value; it gives null when the read fails and also overwrites the shared nodeId.
	 */
	public Object readValue(int ns, String browserName) {

		nodeId = new NodeId(ns,browserName);
		Object value=null;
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
	 * Returns null on a failed read, so callers must check before unwrapping; the two status
	 * threads treat null as "skip this pass".
	 */
	public DataValue getDataValue(String nodeName) {

		NodeId nodeId = this.getNodeId(nodeName);	// local: the status and link threads call this at the same time
		DataValue dataValue=null;
		try {
			dataValue = client.readValue(nodeId);

		} catch (StatusException | ServiceException e) {

			System.out.println("Error on node "+nodeName+" >>"+e.getMessage());
		} 		

		return dataValue;
	}

	/**
	 * Builds a fixed set of five data points in namespace 2, the four error nodes and the ISO
	 * timestamp, and returns the resulting list size.
	 */
	private int CreateDataPoints1() throws ServiceException, AddressSpaceException {

		dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_raerr")));
		dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_decerr")));
		dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_azerr")));
		dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_alterr")));
		dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_isotstamp")));

		return dataPointList.size();

	}

	/**
	 * Adds one DataPoint per entry of the ICD get list, in list order, resolving each entry
	 * through getNodeId; the first ServiceException or AddressSpaceException stops the loop and
	 * reaches startClient, which then returns false.
	 */
	private int CreateDataPoints() throws ServiceException, AddressSpaceException {

		for (int ix=0; ix < PMCGUI.pmcICD.get_NodeName_List.size();ix++) {			

				dataPointList.add(new DataPoint(client, this.getNodeId(PMCGUI.pmcICD.get_NodeName_List.get(ix))));
				System.out.println(ix+") CreateDataPoints dataPointList = "+PMCGUI.pmcICD.get_NodeName_List.get(ix));
		}

		System.out.println("CreateDataPoints size = "+dataPointList.size());
		return dataPointList.size();

	}

	/**
	 * A failing item is logged and skipped, so one bad node does not stop monitoring of the rest;
	 * publishing is turned on only after every item has been tried.
	 */
	private void activateMonitoringAll() throws ServiceException, StatusException {

		int nItem=-1;
		for (DataPoint item: dataPointList) {
			try {
				// Incremented before the add, so the log shows the zero-based position of the
				// failing item in dataPointList.
				nItem++;
				addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
			} catch (ServiceException | StatusException e) {
				System.out.println("Error on activateMonitoringAll itemNo= "+nItem+"   "+item.toString()+" >>"+e.getMessage());
			}
		}

		this.startMonitoring();

	}

	/**
	 * Empties only this client's four series; the plot's copies in combinedCooErrorPlots are
	 * untouched.
	 */
	public void clearErrorSeries() {
		raErrorSeries.clear();
		decErrorSeries.clear();
		azErrorSeries.clear();
		elErrorSeries.clear();
	}

	/**
	 * Each sample's x is the series item count at arrival, so the first value sits at x=0, the
	 * second at x=1, and so on.
	 */
	public XYSeries raErrorSeries = new XYSeries("RA_error");
	public XYSeries decErrorSeries = new XYSeries("DEC_error");
	public XYSeries azErrorSeries = new XYSeries("AZ_error");
	public XYSeries elErrorSeries = new XYSeries("EL_error");


	/**
	 * Replaces each of the plot's four series with a copy of this client's items, clearing it
	 * first so points are not doubled when called again.
	 */
	public void copyErrorXYSeries() {
		PMCGUI.combinedCooErrorPlots.raErrorSeries.clear();
		for (int ix=0;ix<raErrorSeries.getItemCount();ix++) {
			PMCGUI.combinedCooErrorPlots.raErrorSeries.add(raErrorSeries.getDataItem(ix));
		}
		PMCGUI.combinedCooErrorPlots.decErrorSeries.clear();
		for (int ix=0;ix<decErrorSeries.getItemCount();ix++) {
			PMCGUI.combinedCooErrorPlots.decErrorSeries.add(decErrorSeries.getDataItem(ix));
		}
		PMCGUI.combinedCooErrorPlots.azErrorSeries.clear();
		for (int ix=0;ix<azErrorSeries.getItemCount();ix++) {
			PMCGUI.combinedCooErrorPlots.azErrorSeries.add(azErrorSeries.getDataItem(ix));
		}
		PMCGUI.combinedCooErrorPlots.elErrorSeries.clear();
		for (int ix=0;ix<elErrorSeries.getItemCount();ix++) {
			PMCGUI.combinedCooErrorPlots.elErrorSeries.add(elErrorSeries.getDataItem(ix));
		}
	}

	/**
	 * Dispatches on the string id of the changed node; values with a bad status are dropped, and
	 * ids not listed in the switch are ignored.
	 */
	private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {
		@Override
		public void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue val) {

			// For a string NodeId, getValue is the id text, e.g. "pmc_raerr" for ns=2;s=pmc_raerr,
			// which is what the cases compare against.
			String name = sender.getNodeId().getValue().toString();

			if (val.getStatusCode().isNotBad()) {

				switch (name) {
				case "heartbeat":
					AIV_GUI.pmcGUI.heartbeatLabel.setText(val.getValue().getValue().toString());
					return;
				case "pmc_raerr": 
					// -99.9 marks a missing value and is not plotted. The local add uses the count
					// before adding and the plot add uses the count minus one after it, so both
					// get the same x: 0 for the first sample, 1 for the second.
					if (val.getValue().doubleValue()!=-99.9) {
						raErrorSeries.add(raErrorSeries.getItemCount(), val.getValue().doubleValue());
						PMCGUI.combinedCooErrorPlots.raErrorSeries.add(raErrorSeries.getItemCount()-1, val.getValue().doubleValue());
					}
					return ;

				case "pmc_decerr": 
					if (val.getValue().doubleValue()!=-99.9) {				
						decErrorSeries.add(decErrorSeries.getItemCount(), val.getValue().doubleValue());
						PMCGUI.combinedCooErrorPlots.decErrorSeries.add(decErrorSeries.getItemCount()-1, val.getValue().doubleValue());
					}
					return ;

				case "pmc_azerr": 
					if (val.getValue().doubleValue()!=-99.9) {
						azErrorSeries.add(azErrorSeries.getItemCount(), val.getValue().doubleValue());
						PMCGUI.combinedCooErrorPlots.azErrorSeries.add(azErrorSeries.getItemCount()-1, val.getValue().doubleValue());
					}
					return ;

				case "pmc_alterr": 
					// The elevation error lands in elErrorSeries; unlike the other three error
					// cases it has no return, so every update also rebuilds the info text.
					if (val.getValue().doubleValue()!=-99.9) {
						elErrorSeries.add(elErrorSeries.getItemCount(), val.getValue().doubleValue());
						PMCGUI.combinedCooErrorPlots.elErrorSeries.add(elErrorSeries.getItemCount()-1, val.getValue().doubleValue());
					}
					// falls through to refresh the info text

				case "pmc_isotstamp": 
					// writeOnTextInfo issues a synchronous read per fixed line and per ICD node,
					// so each timestamp change costs that many round trips.
					writeOnTextInfo();
					return;

				case "pmc_get_fname":
					// When auto-detect is on and the name does not contain NULL, clearing
					// imageNameToGet and raising getLastImageThreadFlag hands the fetch of the
					// latest image to the window.
					get_fname = val.getValue().getValue().toString();
					PMCGUI.textImageName.setText(get_dirpath+get_fname);
					AIV_GUI.writeOnInfoText("\n"+get_dirpath+get_fname);


					// & on booleans evaluates both sides, with the same result here as &&.
					if ((AIV_GUI.pmcGUI.autoDetectCheckItem.isSelected()) & (!get_fname.contains("NULL"))){
						AIV_GUI.pmcGUI.imageNameToGet = "";
						AIV_GUI.pmcGUI.getLastImageThreadFlag = true;
					}

					return ;

				case "pmc_get_dirpath": 
					// Only the directory changes; the image name label keeps its old path until
					// the next file name arrives.
					get_dirpath = val.getValue().getValue().toString();
					AIV_GUI.writeOnInfoText("\n"+get_dirpath+get_fname);

					return;

				case "pmc_error_number": 
					// toNumber gives a Number whatever integer width the server uses, so intValue
					// works for any of them.
					errorNumber = val.getValue().toNumber().intValue();
					AIV_GUI.pmcGUI.errorNoLabel.setText("ErrorNo="+val.getValue().getValue().toString());
					return;


				}

			}

		}

	};


	/**
	 * Returns the server timestamp of the node's current value as text, or null when the read
	 * fails.
	 */
	public String getServerTimestamp(String nodeName) {
		nodeId = this.getNodeId(nodeName);
		String value=null;
		try {
			value = client.readValue(nodeId).getServerTimestamp().toString();
		} catch (ServiceException | StatusException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Rebuilds the info area from scratch: it clears it, appends four fixed lines read from
	 * namespace 2, then one short name=value line per ICD get node. Example:
	 * "ns=2;s=pmc_get_fname" is cut after the last '=' to "pmc_get_fname", after "pmc_" to
	 * "get_fname", and after "get_" to "fname", giving "fname=<value>".
	 */
	public void writeOnTextInfo() {
		String txt = "";
		try {
			PMCGUI.infoTextArea.getDocument().remove(0, PMCGUI.infoTextArea.getDocument().getLength());

			PMCGUI.infoTextArea.append(">"+client.readValue(new NodeId(2, "pmc_isotstamp")).getValue().getValue().toString()+"\n");

			PMCGUI.infoTextArea.append("Astmetry:"+client.readValue(new NodeId(2, "pmc_astrometry_on_off")).getValue().getValue().toString()+"\n");	

			PMCGUI.infoTextArea.append("ImgName:"+client.readValue(new NodeId(2, "pmc_get_fname")).getValue().getValue().toString()+"\n");		

			PMCGUI.infoTextArea.append("ImgPath:"+client.readValue(new NodeId(2, "pmc_get_dirpath")).getValue().getValue().toString()+"\n");		


			for (int ix = 0; ix < PMCGUI.pmcICD.get_NodeName_List.size(); ix++) {
				// Each node is read on its own and any failure, including a null DataValue from
				// getDataValue, skips only that line.
				try {					
					txt = PMCGUI.pmcICD.get_NodeName_List.get(ix);
					txt = txt.substring(txt.lastIndexOf("=")+1).trim();
					if (txt.contains("pmc_")) {
						txt = txt.substring(txt.lastIndexOf("pmc_")+4).trim();						
					}
					if (txt.contains("get_")) {
						txt = txt.substring(txt.lastIndexOf("get_")+4).trim();						
					}
					// Names over 10 characters keep only their first 9: "is_reachable" (12)
					// becomes "is_reacha".
					if (txt.length()>10) {
						txt = txt.substring(0,9);
					}

					txt+="=";  
					txt+=getDataValue(PMCGUI.pmcICD.get_NodeName_List.get(ix)).getValue().getValue().toString()+"\n";

					PMCGUI.infoTextArea.append(txt);
				}
				catch(Exception e)
				{
				}
			} 

		} catch (BadLocationException | ServiceException | StatusException e) {
			// A failure while clearing or during the four fixed reads replaces the whole text with
			// an error marker.
			System.out.println("infoTextArea Error: "+e.getMessage());
			PMCGUI.infoTextArea.setText("Error..");
		}

	}

	/**
	 * Returns an empty string for a null name, for a name matching the literal guard, or when the
	 * read fails, so callers can always compare the result with equals; otherwise the node's
	 * source timestamp as text.
	 */
	public String getSourceTimestamp(String nodeName) {
		if (nodeName == null | nodeName == "") {
			return "";
		}

		nodeId = this.getNodeId(nodeName);
		String value="";
		try {				
			value = client.readValue(nodeId).getSourceTimestamp().toString();
		} catch (ServiceException | StatusException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Looks up the variable node, then the type node named by its data type id, and returns the
	 * type's display name, e.g. "Double"; a failed lookup gives null, and a node that is not a
	 * variable raises an uncaught ClassCastException.
	 */
	public String getNodeType(String nodeName) {

		nodeId = this.getNodeId(nodeName);
		UaType dataType = null;
		String value= null;
		try {
			UaVariable valiable = (UaVariable) client.getAddressSpace().getNode(nodeId);
			dataType = valiable.getDataType();
			// resolve datatype to NodeId
			NodeId dataTypeId = valiable.getDataTypeId();
			// resolve datatype name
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
	 * Connects to a local test server, then prints the class, value and array flag of the node in
	 * the shared nodeId field, so what it shows depends on which read last set that field.
	 */
	public void test() throws ServiceException, AddressSpaceException, Exception {
			
		this.startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");

		UaNode node = client.getAddressSpace().getNode(nodeId);

		if (node!=null) {

			System.out.println(node.getNodeClass().toString());
			
			System.out.println(client.readValue(nodeId).getValue().getValue());
			System.out.println(client.readValue(nodeId).getValue().isArray());

		} else {
			System.out.println("node is null");
		}


	}
	
	/**
	 * Standalone run: loads the settings, builds the ICD that CreateDataPoints reads, connects to
	 * the server configured for the telescope, and prints every ICD node.
	 */
	public static void main(String[] args) throws Exception {

      // The server and ICD of the settings, as the PMC window uses them; CreateDataPoints reads
      // the ICD from PMCGUI.pmcICD.
      Utils.getProperties();
      PMCGUI.pmcICD = new PMCICD();
      PMCOpcuaClient questo = new PMCOpcuaClient();  
      // pmcURLs is zero-based and telescopes are counted from 1, so telescope 1 uses pmcURLs[0].
      questo.startClient(Utils.pmcURLs[Utils.telescopeNumber-1]);
      // Lists every ICD node with the value the server holds.
      OpcuaUtils.printNodeValues(questo::getDataValue, PMCGUI.pmcICD.get_NodeName_List, PMCGUI.pmcICD.set_NodeName_List,
      		PMCGUI.pmcICD.cmd_NodeName_List, PMCGUI.pmcICD.mode_NodeName_List);
 
	}

	/**
	 * Exercises reads and typed writes against a test server; the casts and unsigned wrappers
	 * choose the OPC UA type each value is encoded as, e.g. (short)255 goes out as Int16 and new
	 * UnsignedByte(222) as Byte.
	 */
	public void main1(String[] args) throws Exception {

		test();
		
		System.out.println(">>>>>>"+readValue(2, "Int32Array"));

		UaVariable variable = (UaVariable) client.getAddressSpace().getNode(nodeId);
		if (variable!=null) {

			NodeId nId = variable.getDataTypeId();
			
			boolean isArray = variable.getValue().getValue().isArray();
			
		    System.out.println(nId.getValue().toString()+"   "+opcuaUtils.getTypeIdString(nId)+"  array? "+isArray);
		    
		    System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);

			System.out.println(variable.getValue().getValue().toString());

			System.out.println("getSourceTimestamp: "+variable.getValue().getSourceTimestamp().toString());
			System.out.println("getSourcePicoseconds: "+variable.getValue().getSourcePicoseconds().toString());
			System.out.println("getServerTimestamp: "+variable.getValue().getServerTimestamp().toString());
			System.out.println("getServerPicoseconds: "+variable.getValue().getServerPicoseconds().toString());
			
		} else {
			System.out.println("variable is null");
		}

		client.writeValue(nodeId,255);

		client.writeValue(new NodeId(2, "tstint16"),(short)255);
		client.writeValue(new NodeId(2, "tstint32"),65255);
		client.writeValue(new NodeId(2, "tstint64"),(long)255);

		client.writeValue(new NodeId(2, "tstbyte"),new UnsignedByte (222));
		client.writeValue(new NodeId(2, "tstsbyte"),(byte)-123);
		byte[] pippo = new byte[]{(byte) 0x80,(byte) 0x9C,(byte) 0x05,(byte) 0x7F,(byte) 0x7F};		
		client.writeValue(new NodeId(2, "tstbytestring"),pippo);

		client.writeValue(new NodeId(2, "tstuint16"),UnsignedShort.valueOf(2346));
		client.writeValue(new NodeId(2, "tstuint32"),UnsignedInteger.valueOf(2346L));
		client.writeValue(new NodeId(2, "tstuint64"),UnsignedLong.valueOf(2346L));

		client.writeValue(new NodeId(2, "tststring"),"pippo");

		client.writeValue(new NodeId(2, "tstdouble"),(double)2346);
		client.writeValue(new NodeId(2, "tstfloat"),(float)2346);

		DataValue value = client.readValue(Identifiers.Server_ServerStatus_State);

		System.out.println(value);

	}

	/**
	 * Builds the application description and identity that the client presents to the server;
	 * startClient does not call it, so it applies only when called on a client before that client
	 * connects.
	 */
	protected void initialize(UaClient client) throws SecureIdentityException, IOException, UnknownHostException {

		// *** Application Description is sent to the server
		ApplicationDescription appDescription = new ApplicationDescription();
		appDescription.setApplicationName(new LocalizedText("PMC_OpcuaClient", Locale.ENGLISH));
		appDescription.setApplicationUri("urn:localhost:UA:PMC_OpcuaClient");
		appDescription.setProductUri("urn:ASTRI-MiniArray.com:UA:PMC_OpcuaClient");
		appDescription.setApplicationType(ApplicationType.Client);

		final ApplicationIdentity identity = new ApplicationIdentity();
		identity.setApplicationDescription(appDescription);

		client.setApplicationIdentity(identity);
	}

	/**
	 * Removes the subscription, disables publishing and disconnects; a failure while removing is
	 * logged and the disconnect still runs, and stopMonitoring swallows its own errors.
	 */
	public void stopClient() {
		try {
			client.removeSubscription(subscription);
			stopMonitoring();
			System.out.println("\nWS_OpcuaClient STOPPED!!");
		} catch (ServiceException | StatusException e) {
			System.out.println("ERROR stopClient: "+e.getMessage());
		}
		client.disconnect();
	}

	/**
	 * Parses names like "ns=2;s=pmc_status": ns is the text between the first '=' and the first
	 * ';' (2), and the id is everything after the last '=' (pmc_status). A name of that form with
	 * ns of 0 or less, or an empty id, returns null; a name without a second '=' or a ';' leaves
	 * ns at 0 and the id null.
	 */
	public NodeId getNodeId(String nodeName) {	
		
		int ns = 0;
		String displayedName = null;
		
	    if (nodeName.contains("=") & (nodeName.contains(";"))){
	    	int idx = nodeName.indexOf("=",0);
	    	// Requires a second '=' after the first, as in the ns=...;s=... form.
	    	if (nodeName.indexOf("=",idx+1)>0) {

		    	ns = Integer.parseInt(nodeName.substring(nodeName.indexOf("=")+1,nodeName.indexOf(";")).trim());
	            displayedName = nodeName.substring(nodeName.lastIndexOf("=")+1).trim();
	        	
	            if (ns <=0) {
	            	return null;
	            }
	            if (displayedName == null || displayedName.isEmpty()) {
	            	return null;
	            }
	        }   			
	     }

		    return new NodeId(ns, displayedName);
	    	
	}

	/*
	 * SubscriptionAliveListener
	 */
	private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {

		// Each alive callback prints the device prefix, the subscription id and the last-alive
		// time formatted by %tc.
		public void onAlive(final Subscription s) {
			System.out.println(devAcronym+String.format("Subscription alive: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

		public void onTimeout(final Subscription s) {
			System.out.println(devAcronym+String.format("Subscription timeout: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

		public void onAfterCreate(final Subscription s) {
			System.out.println(devAcronym+String.format("Subscription created: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
		}

	};

	/*
	 * SubscriptionListener
	 */
	private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {


		// Values are handled by dataChangeListener, which each DataPoint receives for its
		// monitored item; this subscription-level callback does nothing.
		public void onDataChange(final Subscription subscription, final MonitoredDataItem item, final DataValue newValue) {
		}

		public void onError(final Subscription subscription, final Object notification, final Exception exception) {
			System.out.println(devAcronym+exception.getMessage());
		}

		public void onEvent(final Subscription subscription, final MonitoredEventItem item, final Variant[] eventFields) {
			System.out.println(devAcronym+String.format("Subscription value received: item = %tc, value = %tc", item.getNodeId(), eventFields));
		}

		@Override
		public void onBufferOverflow(Subscription subscription, UnsignedInteger sequenceNumber,
				ExtensionObject[] notificationData) {

		}

		@Override
		public long onMissingData(UnsignedInteger subscriptionId, long firstSequenceNumber, long lastSequenceNumber,
				StatusCode status) {
			return 0;
		}

		@Override
		public void onNotificationData(Subscription subscription, NotificationData notification) {

		}

		@Override
		public void onStatusChange(Subscription subscription, StatusCode oldStatus, StatusCode newStatus,
				DiagnosticInfo diagnosticInfo) {

		}

	};

	/**
	 * Publishes every 1000 ms; a keep-alive count of 20 means the server sends a keep-alive after
	 * 20 empty intervals (about 20 s), and a lifetime count of 60 lets the server drop the
	 * subscription after 60 intervals (about 60 s) without client contact. A value of 0
	 * notifications per publish means no limit.
	 */
	private void createSubscription() throws ServiceException, StatusException {

		if (subscription == null) {
			subscription = new Subscription();
			subscription.setPublishingInterval(1000);
			subscription.addAliveListener(subscriptionAliveListener);
			subscription.addNotificationListener(subscriptionListener);
			subscription.setLifetimeCount(60);
			subscription.setMaxKeepAliveCount(20);
			subscription.setMaxNotificationsPerPublish(0);
			subscription.setPriority(0);
		}

		// Adds the subscription only if the client does not already hold it, so repeated calls do
		// not register it twice.
		if (!client.hasSubscription(subscription.getSubscriptionId()))
			client.addSubscription(subscription);
	}

	/*
	 * addMonitoredDataPoint
	 */
	protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item) throws ServiceException, StatusException {
		// Returns null and adds nothing when the subscription is not registered with the client;
		// otherwise it returns the server-assigned item id.
		if (client.hasSubscription(subscription.getSubscriptionId())) {
			subscription.addItem(item);
			return item.getMonitoredItemId();
		}
		return null;
	}

	/**
	 * createSubscription must have run, since subscription is dereferenced here.
	 */
	protected void startMonitoring() throws ServiceException, StatusException {
		subscription.setPublishingEnabled(true);
	}

	/**
	 * Every error, including a null subscription, is swallowed so that stopClient goes on to
	 * disconnect.
	 */
	protected void stopMonitoring() throws ServiceException, StatusException {
		try {
			subscription.setPublishingEnabled(false);
		} catch (Exception e) {
		}
	}

	/*---- DEVICE AUTODETECTION THREAD-----------------------------------------*/


	private String sourceTime = getSourceTimestamp("");
	/**
	 * Replaced with a new GetFile for each transfer.
	 */
	private GetFile getFile;
	/**
	 * Polls the source timestamp of the file-name node; a changed timestamp is taken as a new
	 * image, so the thread writes 1 to pmc_sendimage and receives the file through GetFile,
	 * reporting success or error in the info text. When auto-detect is off or the client is
	 * disconnected, it sleeps one second per pass.
	 */
	public Thread autoDetectThread = new Thread() {
		@Override
		public synchronized void run() {
			String sT = sourceTime;
			while (true) {
				if (AIV_GUI.pmcGUI.autoDetectCheckItem.isSelected()) {
					if (client.isConnected()) {
						sT = getSourceTimestamp("ns=2;s=pmc_get_fname");
						// Timestamps are compared as text, so any new source timestamp, even one
						// for the same file name, starts a transfer.
						if (!sT.equals(sourceTime)) {
							try {
								// Recorded before the transfer, so a failed transfer is not
								// retried for the same timestamp.
								sourceTime = sT;
								client.writeValue(new NodeId(2, "pmc_sendimage"), 1);

								getFile = new GetFile();
								if (getFile.receiveFile()) {
									AIV_GUI.writeOnInfoText("\n file transfer success.. "+sT+"\n", Color.blue, true, false, false, false, 15);
								} else {
									AIV_GUI.writeOnInfoText("\n file transfer ERROR..\n", Color.red, true, false, false, true, 15);
								}
							} catch (IOException | ServiceException | StatusException e1) {
								e1.printStackTrace();

							}
						}
					} else {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
						}						
					}
				} else {
					try{
						sleep(1000);
					}catch(InterruptedException e){
					}
				}
			}
		}	
	};

	/*---- DEVICE SERVER STATUS THREAD -------------------------------------------*/

	public int serverStatus = -1;
	/**
	 * Last pmc_status value, or -1 when disconnected; written by the status thread.
	 */
	public int getServerStatus() {
		return this.serverStatus;
	}

	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}

	/**
	 * Once a second, reads pmc_status and colours the LED and label of this telescope in the
	 * all-images panel; both arrays are indexed by telescopeNumber-1, so telescope 1 uses slot 0.
	 */
	public Thread getServerStatusThread = new Thread() {
		@Override
		public synchronized void run() {
			while (true) {
				try{
					sleep(1000);
				} catch (InterruptedException e){
				}
				// Only the window's client reports: one it has replaced (ReConnect), or one that
				// Load&Connect is still connecting, stays silent.
				if (PMCGUI.workOpcuaClient != PMCOpcuaClient.this) continue;

				if (client.isConnected()) {
					// A failed read gives no value: the pass is skipped.
					DataValue status = getDataValue("ns=2;s=pmc_status");
					if (status == null) continue;
					setServerStatus(status.getValue().intValue());
				} else {
					setServerStatus(-1);
				}
				// server status management
				if ((PMCGUI.showAllImages !=null ) & (Utils.telescopeNumber>=1)) {
					// default is written first, but the listed cases still match before it; -1 and
					// any unlisted code show "NotConnectd" in black.
					switch(getServerStatus()) {
					// 0. Server-ON-Line
					// 1. Server-StandBy
					// 2. Server-OnLine
					// 3. Server-Busy
					// 7. Server-Fault
					// any other value: Server-Not-Connected
					default:
						PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.black);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.black);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("NotConnectd");
						break;
					case 2:
						PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.green);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.green);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("OnLine");
						break;

					// 0 shows the same "OnLine" text as 2, but in light grey instead of green.
					case 0:
						PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.lightGray);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.lightGray);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("OnLine");
						break;

					case 1:
						PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.cyan);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.cyan);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("StandBy");
						break;

					case 3:
						PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.pink);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.pink);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("Busy");
						break;

					case 7:
						PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.red);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.red);
						PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("Fault");
						break;
					} //.. end case
				} // end if

			}
		} //run
	};

	/**
	 * Last pmc_get_is_reachable value, or false when disconnected; written by the link thread.
	 */
	public boolean deviceLinkStatus = false;
	public boolean getDeviceLinkStatus() {
		return this.deviceLinkStatus;
	}

	public void setDeviceLinkStatus(boolean deviceLinkStatus) {
		this.deviceLinkStatus = deviceLinkStatus;
	}

	/**
	 * Same cadence and guards as the status thread, but for pmc_get_is_reachable: true ticks the
	 * telescope's box and shows green "Reachable" on white, while false unticks it and shows red
	 * text, leaving the background as it was.
	 */
	public Thread getDeviceLinkStatusThread = new Thread() {
		@Override
		public synchronized void run() {
			while (true) {
				try{
					sleep(1000);
				} catch (InterruptedException e){
				}
				// Only the window's current client writes to the panel.
				if (PMCGUI.workOpcuaClient != PMCOpcuaClient.this) continue;

				if (client.isConnected()) {
					DataValue reachable = getDataValue("ns=2;s=pmc_get_is_reachable");
					if (reachable == null) continue;
					setDeviceLinkStatus(reachable.getValue().booleanValue());
				} else {
					setDeviceLinkStatus(false);
				}
				if ((PMCGUI.showAllImages !=null ) & (Utils.telescopeNumber>=1)) {
					if (getDeviceLinkStatus()) {
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setForeground(Color.green);
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setBackground(Color.white);
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setText("Reachable");
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setSelected(true);
					} else {
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setForeground(Color.red);
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setText("UnRachable");
						PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setSelected(false);
					}
				}

			}
		} //run
	};	

	/**
	 * Downloads a file node through the OPC UA FileType methods: it opens the node for reading,
	 * reads blocks until the node's reported size is covered, closes both ends, and copies the
	 * server timestamp to the local file's modified time. The node id and local path are fixed in
	 * the code, and both arguments are reassigned before use.
	 */
	public void readFile(File localFile, FileTypeImpl fileType) throws ServiceException, StatusException, IOException, AddressSpaceException
	{
		NodeId fNode = new NodeId(4, ".\\conf\\newImageTest2.fits");
		UaNode f1 = client.getAddressSpace().getNode(fNode);
		System.out.println(">>"+f1.getNodeId().toString());

		  fileType = new FileTypeImpl(client.getAddressSpace(), fNode,null,null);
		this.getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");

		long size = fileType.getSize().longValue();
		localFile = new File("./conf/test.test");
		System.out.println("readFile: {" + fileType.getBrowseName() + "} local={" + localFile + "}");
		
		DateTime timestamp = fileType.getTimestamp();
		UnsignedInteger fileHandle = fileType.open(FileTypeOpenMode.Read);
		FileOutputStream fos = new FileOutputStream(localFile, false);
		try {
			// Half of the 120,000,000 maximum byte string length set in startClient, i.e.
			// 60,000,000 bytes per request.
			int actualBlockSize = client.getEndpointConfiguration().getMaxByteStringLength().intValue()/2;

			// Example: a 150,000,000-byte file takes three reads, at offsets 0, 60,000,000 and
			// 120,000,000.
			for (long p = 0; p < size; p+= actualBlockSize) {
				fos.write(fileType.read(fileHandle, actualBlockSize));
			}
		} finally {
			// Closes the local stream and the server file handle even if a read throws.
			fos.close();
			fileType.close(fileHandle);
		}

		localFile.setLastModified(timestamp.getTimeInMillis());
	}

	/**
	 * Reads the last hour of history for a variable node; it returns null when the variable is not
	 * historizing, and after a failed read it logs the error and returns what values held at that
	 * point.
	 */
	public DataValue[] readHistory(String nodeName) throws ServiceException, StatusException, AddressSpaceException {

		        nodeId = getNodeId(nodeName);
		        UaNode node = client.getAddressSpace().getNode(nodeId);

        DataValue[] values = null;
        if (node instanceof UaVariable) {
            final UaVariable variable = (UaVariable) node;
            if (!variable.getHistorizing()) {
            	AIV_GUI.writeOnInfoText("\n The variable " + variable.getBrowseName() + " does not have history");
                return null;
            }
           
            // action is fixed at 0, so only the raw read in case 0 runs.
            final int action = 0;
                    
			try {
					// Time stamps of the last hour
					DateTime endTime = DateTime.currentTime();
					// OPC UA DateTime counts 100-nanosecond ticks, hence the factor of 10,000 per
					// millisecond; 3,600,000 ms is one hour.
					DateTime startTime = new DateTime((endTime.getMilliSeconds() - 3600_000L) * 10000L);
	            switch (action) {
	            case 0:
					// Read raw data
					values = client.historyReadRaw(nodeId, startTime, endTime, UnsignedInteger.valueOf(0), true, null,
							TimestampsToReturn.Source);
					if (values != null) {
						AIV_GUI.writeOnInfoText("\n History of variable " + variable.getBrowseName() + " between " + startTime
								+ " and " + endTime + " found:" + values.length + " values");
					} else {
						AIV_GUI.writeOnInfoText("\n History of variable " + variable.getBrowseName() + " between " + startTime
								+ " and " + endTime + " NO values found");
					}
					break;
	            case 1: {
	
	                // Read raw data at the given time stamps
	                System.out.println("at " + startTime + " and " + endTime);
	                final DateTime[] reqTimes = {startTime, endTime};
	                values = client.historyReadAtTimes(nodeId, reqTimes, null,
	                        TimestampsToReturn.Source);
	
	                break;
	            }
	            case 2:
	                // Read processed data
	                System.out.println("at " + startTime + " and " + endTime);
	                values = client.historyReadProcessed(nodeId,
	                        startTime,
	                        endTime,
	                        60000.0,
	                        Identifiers.AggregateFunction_Average,
	                        null,
	                        null,
	                        TimestampsToReturn.Source);
	                break;
					default: {}

				}
				
				// A value that cannot be turned into a double throws here and is logged by the
				// catch, while values keeps what was read.
				double[] dbl = new double[values.length];
				for (int ix=0;ix<values.length;ix++) {
					dbl[ix] =values[ix].getValue().doubleValue();
				}

			} catch (Exception e) {
				System.out.println("readHistory error: " + e.getMessage());
			}
        } else {
        	// Reached when the node is not a variable, which includes an object node despite the
        	// message text.
        	AIV_GUI.writeOnInfoText("\n History is only available for object and variable nodes. The current node is a " + node.getNodeClass() + ".");
        }

		return values;

	} 

}
