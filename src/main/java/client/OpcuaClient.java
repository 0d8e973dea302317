/*
 * Connects to one PMC OPC UA server and mirrors its state into the PMC window. startClient
 * configures a UaClient, registers a single subscription, connects, and then monitors five
 * namespace-2 nodes; their changes feed the four error series and the info text. Two background
 * threads, started only by the indexed startClient, poll the status and reachability nodes once a
 * second and recolour the status panel slot at index telescopeNumber-1. getNodeId turns ICD names
 * of the form "ns=N;s=name" into NodeIds, and several lookups leave their result in the shared
 * public nodeId field. Other methods read timestamps, data types, a file and an hour of history on
 * demand, and stopClient removes the subscription and disconnects.
 */
package client;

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

import pmc.client.PMCGUI;

public class OpcuaClient {
    /**
     * Local history of each error stream, where x is the arrival index of the sample, counted from
     * 0. The matching series in PMCGUI.combinedCooErrorPlots get the same points as they arrive,
     * and copyErrorXYSeries can rebuild them from these four.
     */
    public XYSeries raErrorSeries = new XYSeries("RA_error");
    public XYSeries decErrorSeries = new XYSeries("DEC_error");
    public XYSeries azErrorSeries = new XYSeries("AZ_error");
    public XYSeries elErrorSeries = new XYSeries("EL_error");

    /**
     * Assigned anew by every startClient(String) call and null before the first one, so the
     * getters and the status threads need a started client.
     */
    public UaClient client;
    /**
     * One subscription carries every monitored data point. createSubscription builds it on first
     * use, and later starts of the same instance reuse it.
     */
    private Subscription subscription;

    public void getReferenceFromProps() {
        // A telescope number below 1 keeps the -1 placeholder arrays set in the field
        // initialisers.
        if (Utils.telescopeNumber < 1)
            return;

        myproc.Utils.getProperties();

        // The key carries the telescope number as a suffix, so telescope 2 reads
        // "areaReference_2". A value of "10,20,30,40" becomes {10,20,30,40}. A missing key or a
        // non-integer entry throws out of this method.
        areaReference = Arrays.stream(Utils.prop.getProperty("areaReference_"+String.valueOf(Utils.telescopeNumber)).split(",")).mapToInt(Integer::parseInt).toArray();
        crossReference1 = Arrays.stream(Utils.prop.getProperty("crossReference1_"+String.valueOf(Utils.telescopeNumber)).split(",")).mapToInt(Integer::parseInt).toArray();
        crossReference2 = Arrays.stream(Utils.prop.getProperty("crossReference2_"+String.valueOf(Utils.telescopeNumber)).split(",")).mapToInt(Integer::parseInt).toArray();
    }

    /**
     * Prefix for the subscription log lines. It stays "PMC>" until setServerIndex replaces it.
     */
    private String devAcronym ="PMC>";
    /**
     * Grows by five entries on every successful connect, because CreateDataPoints only appends.
     */
    private List<DataPoint> dataPointList = new ArrayList<DataPoint>();

    /**
     * Holds the node of the most recent lookup by readValue, getServerTimestamp,
     * getSourceTimestamp, getNodeType or readHistory. test and main1 read it after such calls.
     */
    public NodeId nodeId;
    OpcuaUtils opcuaUtils = new OpcuaUtils();

    /**
     * The -1 values stand until getReferenceFromProps loads values for a telescope number of 1 or
     * more.
     */
    public int[] crossReference1 = new int[] {-1,-1};
    public int[] crossReference2 = new int[] {-1,-1};
    public int[] areaReference = new int[] {-1,-1,-1,-1};

    public void setServerIndex(int serverIndex) {
        // An index of 3 gives "PMC3>", which then prefixes every alive, timeout and error message
        // of the subscription.
        this.devAcronym = "PMC"+String.valueOf(serverIndex)+">";
    }

    /**
     * Sets the log prefix, loads the reference arrays and starts both polling threads before
     * connecting. A Java Thread can be started only once, so this overload can run only once per
     * instance. Each thread sleeps one second before its first use of client.
     */
    public boolean startClient(String clnt,int index){
        setServerIndex(index);
        getReferenceFromProps();
        // Only this overload starts the polling threads; the single-argument startClient connects
        // without them.
        getServerStatusThread.start();
        getDeviceLinkStatusThread.start();
        return startClient(clnt);
    }

    public boolean startClient(String clnt){
        try {
            // The argument is the endpoint URL; a malformed one raises URISyntaxException, and the
            // method then reports false.
            client = new UaClient(clnt);

            // These are static setters, so the one-megabyte socket buffers apply to every
            // TcpConnection in the process, not only to this client.
            TcpConnection.setReceiveBufferSize(1000000);
            TcpConnection.setSendBufferSize(1000000);
            // Large array, string and message limits let big values such as image data pass in
            // single responses. readFile derives its block size from the byte-string limit.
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
            // This second session-timeout call comes after the 5000 set above and replaces it with
            // 3000 ms.
            client.setSessionTimeout(3000L, TimeUnit.MILLISECONDS);
            client.getEndpointConfiguration().setOperationTimeout(3000);
            // Runs before connect. It builds the subscription and hands it to the client, so the
            // subscription exists by the time data points are added.
            createSubscription();
            client.connect();
            // Data points are created only after connect, because each DataPoint is built with the
            // client, which needs a live session to look up its node.
            CreateDataPoints();
            // Failures on single items are logged inside activateMonitoringAll. Errors from
            // enabling publishing reach the catch below, and the method then returns false.
            activateMonitoringAll();
            return true;
            } catch (URISyntaxException | ServiceException | StatusException | AddressSpaceException e) {
            // Only these four checked exception types are caught; runtime exceptions propagate to
            // the caller.
            System.out.println(" Opcua Client error: "+e.getMessage());
        }
        return false;
    }

    //###############################################################
    public Object readValue(int ns,String browserName){
        // Every lookup overwrites the shared public nodeId field, which main1 reads afterwards.
        // getDataValue, which the status threads call, keeps its node id to itself.
        nodeId = new NodeId(ns,browserName);
        // Stays null when the read fails; the exception is printed and null is returned.
        Object value = null;
        try {
            value= client.readValue(nodeId).getValue().getValue();
        } catch (ServiceException e) {
            e.printStackTrace();
        } catch (StatusException e) {
            e.printStackTrace();
        }
        return value;
    }
    //###############################################################
    public DataValue getDataValue(String nodeName){
        // getNodeId returns null for a name with namespace 0 or an empty identifier, and that null
        // goes straight into the read.
        NodeId nodeId = getNodeId(nodeName);	// local: the status threads call this at the same time
        DataValue dataValue = null;
        try {
            // On a failed read the error is printed and null is returned, which is why the polling
            // threads test the result for null.
            dataValue = client.readValue(nodeId);
        } catch (StatusException | ServiceException e) {
            System.out.println("Error on node "+ nodeName+" >>"+e.getMessage());
        }
        return dataValue;
    }

    //###############################################################
    private int CreateDataPoints() throws ServiceException, AddressSpaceException {
        // The first four nodes are the error streams handled by dataChangeListener. The fifth,
        // pmc_isotstamp, only triggers a refresh of the info text.
        dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_raerr")));
        dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_decerr")));
        dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_azerr")));
        dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_alterr")));
        dataPointList.add(new DataPoint(client, new NodeId(2, "pmc_isotstamp")));
        // Returns the size of the whole list, so it is 5 only on the first connect of an instance.
        return dataPointList.size();
    }

    //###############################################################
    private void activateMonitoringAll() throws ServiceException, StatusException {
        int nItem = -1;
        for (DataPoint item : dataPointList) {
            try {
                // Counts from 0 so the log shows the position in dataPointList of the item that
                // failed; later items are still tried.
                nItem++;
                addMonitoredDataPoint(item.getMonitorItem(dataChangeListener));
            } catch (ServiceException | StatusException e) {
                System.out.println("Error on activateMonitoringAll itemNo= " +nItem+ "   "+item.toString()+" >>"+e.getMessage());
            }
        }
        // Publishing is enabled even if some items failed to attach, so the items that did attach
        // start reporting.
        startMonitoring();
    }
    //###############################################################
    public void clearErrorSeries(){
        // Clears only the local series. The plot series keep their points until copyErrorXYSeries
        // or new data changes them.
        raErrorSeries.clear();
        decErrorSeries.clear();
        azErrorSeries.clear();
        elErrorSeries.clear();
    }
    //###############################################################
    public void copyErrorXYSeries(){
        // Each plot series is emptied and refilled with the data items of its local series in
        // order, so the plot matches the local history exactly.
        PMCGUI.combinedCooErrorPlots.raErrorSeries.clear();
        for (int ix=0;ix<raErrorSeries.getItemCount();ix++)
            PMCGUI.combinedCooErrorPlots.raErrorSeries.add(raErrorSeries.getDataItem(ix));
        PMCGUI.combinedCooErrorPlots.decErrorSeries.clear();
        for (int ix=0;ix<decErrorSeries.getItemCount();ix++)
            PMCGUI.combinedCooErrorPlots.decErrorSeries.add(decErrorSeries.getDataItem(ix));
        PMCGUI.combinedCooErrorPlots.azErrorSeries.clear();
        for (int ix=0;ix<azErrorSeries.getItemCount();ix++)
            PMCGUI.combinedCooErrorPlots.azErrorSeries.add(azErrorSeries.getDataItem(ix));
        PMCGUI.combinedCooErrorPlots.elErrorSeries.clear();
        for (int ix=0;ix<elErrorSeries.getItemCount();ix++)
            PMCGUI.combinedCooErrorPlots.elErrorSeries.add(elErrorSeries.getDataItem(ix));
    }

    //###############################################################
    private MonitoredDataItemListener dataChangeListener = new MonitoredDataItemListener() {
        @Override
        public void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue val) {
            // Uses the identifier part of the NodeId, such as "pmc_raerr", without its namespace.
            String name = sender.getNodeId().getValue().toString();
            // Values with a bad status are dropped and leave the series unchanged.
            if(val.getStatusCode().isNotBad()) {
                switch (name) {
                    case "pmc_raerr":
                        // A value of exactly -99.9 is never plotted.
                        if (val.getValue().doubleValue()!=-99.9) {
                            // The x value is the count before adding. With 3 points stored, a new
                            // value 0.5 goes in at x=3; the count is then 4, so the plot line
                            // below also uses 4-1=3, keeping the two series in step.
                            raErrorSeries.add(raErrorSeries.getItemCount(), val.getValue().doubleValue());
                            PMCGUI.combinedCooErrorPlots.raErrorSeries.add(raErrorSeries.getItemCount() - 1, val.getValue().doubleValue());
                        }
                        break;
                    case "pmc_decerr":
                        if (val.getValue().doubleValue()!=-99.9){
                            decErrorSeries.add(decErrorSeries.getItemCount(), val.getValue().doubleValue());
                            PMCGUI.combinedCooErrorPlots.decErrorSeries.add(decErrorSeries.getItemCount() - 1, val.getValue().doubleValue());
                        }
                        break;
                    case "pmc_azerr":
                        if (val.getValue().doubleValue()!=-99.9){
                            azErrorSeries.add(azErrorSeries.getItemCount(), val.getValue().doubleValue());
                            PMCGUI.combinedCooErrorPlots.azErrorSeries.add(azErrorSeries.getItemCount() - 1, val.getValue().doubleValue());
                        }
                        break;
                    case "pmc_alterr":
                        if (val.getValue().doubleValue()!=-99.9){
                            elErrorSeries.add(elErrorSeries.getItemCount(), val.getValue().doubleValue());
                            PMCGUI.combinedCooErrorPlots.elErrorSeries.add(elErrorSeries.getItemCount() - 1, val.getValue().doubleValue());
                        }
                        // falls through: an altitude update also refreshes the info text
                    case "pmc_isotstamp":
                        writeOnTextInfo();
                        break;
                }
            }
        }
    };

    //###############################################################
    // PMC PROC
    //###############################################################
    public String getServerTimestamp(String nodeName){
        // Stays null when the read fails, so callers must allow for null.
        String value = null;

        // Replaces the shared nodeId field, as readValue does.
        nodeId = getNodeId(nodeName);
        try {
            value = client.readValue(nodeId).getServerTimestamp().toString();
        } catch (ServiceException | StatusException e) {
            e.printStackTrace();
        }
        return value;
    }
    //###############################################################
    public void writeOnTextInfo(){
        // Rebuilt from scratch on every call: cleared, then the timestamp and astrometry lines,
        // then one line per ICD get node.
        String txt ="";
        try {
            // Removing the whole document first stops each refresh from appending below the
            // previous one.
            PMCGUI.infoTextArea.getDocument().remove(0, PMCGUI.infoTextArea.getDocument().getLength());
            PMCGUI.infoTextArea.append(">"+client.readValue(new NodeId(2, "pmc_isotstamp")).getValue().getValue().toString()+"\n");
            PMCGUI.infoTextArea.append("Astmetry:"+client.readValue(new NodeId(2, "pmc_astrometry_on_off")).getValue().getValue().toString()+"\n");

            // Each entry gets its own try, so a single failed read drops only that line and the
            // rest of the listing still appears.
            for (int ix=0;ix<PMCGUI.pmcICD.get_NodeName_List.size();ix++) {
                try {
                    txt = PMCGUI.pmcICD.get_NodeName_List.get(ix);
                    // For "ns=2;s=pmc_get_fname": the text after the last '=' is "pmc_get_fname",
                    // dropping up to "pmc_" leaves "get_fname", and dropping "get_" leaves
                    // "fname". The line then reads "fname=" plus the value.
                    txt = txt.substring(txt.lastIndexOf("=") + 1).trim();
                    if (txt.contains("pmc_"))
                        txt = txt.substring(txt.lastIndexOf("pmc_") + "pmc_".length()).trim();
                    if (txt.contains("get_"))
                        txt = txt.substring(txt.lastIndexOf("get_") + "get_".length()).trim();

                    // Labels longer than 10 characters are cut to their first 9. "is_reachable"
                    // (12 characters) becomes "is_reacha", while a 10-character label stays whole.
                    if (txt.length() > 10)
                        txt = txt.substring(0, 9);
                    txt = txt + "=";
                    // A failed read makes getDataValue return null, and the exception from
                    // dereferencing it is swallowed by the inner catch.
                    txt = txt + getDataValue(PMCGUI.pmcICD.get_NodeName_List.get(ix)).getValue().getValue().toString() + "\n";
                    PMCGUI.infoTextArea.append(txt);
                } catch (Exception e) {
                }
            }
            } catch (BadLocationException | ServiceException | StatusException e) {
            System.out.println("infoTextArea Error: "+e.getMessage());
            }

    }
    //###############################################################
    // PMC PROC
    //###############################################################
    public String getSourceTimestamp(String nodeName){
        // Returns "" for null and for the empty literal. The sourceTime field initialiser passes
        // the empty literal, and this return comes before client, still null during construction,
        // is touched.
        if (nodeName==null | nodeName=="")
            return "";

        nodeId = getNodeId(nodeName);

        String value = "";
        try{
            // A failed read leaves the result "", which is the same value as sourceTime's starting
            // value in autoDetectThread.
            value = client.readValue(nodeId).getSourceTimestamp().toString();
            } catch (ServiceException | StatusException e) {
            e.printStackTrace();
         }
        return value;
    }

    //###############################################################
    public String getNodeType(String nodeName){
        // Also replaces the shared nodeId field.
        nodeId = getNodeId(nodeName);
        UaType dataType=null;

        String value = null;

        try {
            UaVariable valiable;
            try {
                // The cast needs the node to be a variable; a ClassCastException is not among the
                // exceptions caught here.
                valiable = (UaVariable) client.getAddressSpace().getNode(nodeId);
                dataType = valiable.getDataType();
                NodeId dataTypeId = valiable.getDataTypeId();
                dataType = client.getAddressSpace().getType(dataTypeId);
                // Returns the display name of the variable's data type, looked up from its data
                // type id; on an address-space or service error the result stays null.
                value = dataType.getDisplayName().getText();
            } catch (AddressSpaceException e) {
                e.printStackTrace();
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        return value;
    }
    //###############################################################
    public void test() throws ServiceException,AddressSpaceException, Exception {
        // Connects to a fixed local endpoint through the single-argument startClient, so no
        // polling threads are started.
        this.startClient("opc.tcp://localhost:52620/OPCUA/AMA_WS1_Server");
        // Looks up whatever node the shared nodeId field holds at this point.
        UaNode node = client.getAddressSpace().getNode(nodeId);

        if(node!=null) {
            System.out.println(node.getNodeClass().toString());
            System.out.println(client.readValue(nodeId).getValue().getValue());
            System.out.println(client.readValue(nodeId).getValue().isArray());
        }
        else
            System.out.println("node is null");
    }
    //###############################################################
    public static void main(String[] args) throws Exception {
       // The PMC server and ICD of the settings, as the PMC window uses them; the data-change
       // listener reads the ICD from PMCGUI.pmcICD.
       Utils.getProperties();
       // Must be built before connecting, because writeOnTextInfo, which is run from the
       // data-change listener, iterates PMCGUI.pmcICD.
       PMCGUI.pmcICD = new pmc.client.PMCICD();
       OpcuaClient questo = new OpcuaClient();

        // The URL array is zero-based, so telescope 1 uses pmcURLs[0]. A telescope number below 1
        // gives a negative index.
        questo.startClient(Utils.pmcURLs[Utils.telescopeNumber-1]);
        // Lists every ICD node with the value the server holds.
        OpcuaUtils.printNodeValues(questo::getDataValue, PMCGUI.pmcICD.get_NodeName_List, PMCGUI.pmcICD.set_NodeName_List,
        		PMCGUI.pmcICD.cmd_NodeName_List, PMCGUI.pmcICD.mode_NodeName_List);
        // Disconnects only when the session is up, so a failed start ends without calling
        // stopClient.
        if(questo.client.isConnected())
            questo.stopClient();
    }


    //###############################################################
    public void main1(String[] args) throws Exception{

        UaVariable variable;

        // Connects first; every later call in this method needs the live client.
        this.test();

        // readValue sets the shared nodeId to (2,"Int32Array"), and the address-space lookup on
        // the next line then fetches that same node.
        System.out.println(">>>>>>"+this.readValue(2,"Int32Array"));

        variable = (UaVariable) client.getAddressSpace().getNode(nodeId);


        if(variable!=null) {
            NodeId  nId = variable.getDataTypeId();
            boolean isArray = variable.getValue().getValue().isArray();

            System.out.println(nId.getValue().toString() + "   " + opcuaUtils.getTypeIdString(nId)  + "  array? "+isArray);
            // Prints the first array dimension, so this line needs the value to carry array
            // dimensions.
            System.out.println(client.readValue(nodeId).getValue().getArrayDimensions()[0]);

            System.out.println(variable.getValue().getValue().toString());
            System.out.println("getSourceTimestamp: " +variable.getValue().getSourceTimestamp().toString());
            System.out.println("getSourcePicoseconds: " +variable.getValue().getSourcePicoseconds().toString());
            System.out.println("getServerTimestamp: " +variable.getValue().getServerTimestamp().toString());
            System.out.println("getServerPicoseconds: " +variable.getValue().getServerPicoseconds().toString());
        }
        else
            System.out.println("variable is null");

        // Writes go to the node just inspected and then to a series of namespace-2 test nodes.
        this.client.writeValue(nodeId, 255);
        // The Java type of each argument (short, long, byte, the unsigned wrappers, byte[],
        // String, double, float) decides which OPC UA built-in type the value is sent as.
        this.client.writeValue(new NodeId(2,"tstint16"), (short) 255);
        this.client.writeValue(new NodeId(2,"tstint32"), 65255);
        this.client.writeValue(new NodeId(2,"tstint64"), 255L);
        this.client.writeValue(new NodeId(2,"tstbyte"), new UnsignedByte(222));
        this.client.writeValue(new NodeId(2,"tstsbyte"), (byte) -123);
        byte[] pippo={-128, -100, 5, 127, 127};

        this.client.writeValue(new NodeId(2,"tstbytestring"),pippo);
        this.client.writeValue(new NodeId(2, "tstuint16"), UnsignedShort.valueOf(2346));
        this.client.writeValue(new NodeId(2,"tstuint32"), UnsignedInteger.valueOf(2346L));
        this.client.writeValue(new NodeId(2,"tstuint64"), UnsignedLong.valueOf(2346L));
        this.client.writeValue(new NodeId(2,"tststring"), "pippo");
        this.client.writeValue(new NodeId(2,"tstdouble"), 2346D);
        this.client.writeValue(new NodeId(2,"tstfloat"), 2346F);

        // Ends by reading the server state node from the standard namespace as a check that the
        // session still answers.
        DataValue value = this.client.readValue(Identifiers.Server_ServerStatus_State);
        System.out.println(value);
    }
    //###############################################################
    protected void initialize(UaClient client1) throws SecureIdentityException, IOException, UnknownHostException {
            // Builds a client identity from an application name, an application URI, a product URI
            // and the Client application type, then attaches it to the given UaClient.
            final ApplicationDescription appDescription = new ApplicationDescription();

            appDescription.setApplicationName(new LocalizedText("ASC_OpcuaClient", Locale.ENGLISH));
            appDescription.setApplicationUri("urn:localhost:UA:ASC_OpcuaClient");
            appDescription.setProductUri("urn:observatory.example:UA:ASC_OpcuaClient");
            appDescription.setApplicationType(ApplicationType.Client);
            final ApplicationIdentity identity = new ApplicationIdentity();
            identity.setApplicationDescription(appDescription);
            client1.setApplicationIdentity(identity);
    }

 //###############################################################

    public void stopClient() {
        try {
            // The subscription is removed from the client before publishing is turned off.
            client.removeSubscription(subscription);
            stopMonitoring();
        } catch (ServiceException | StatusException e) {
            System.out.println("ERROR stopClient: "+e.getMessage());
        }
        // Runs even when removing the subscription failed, so the session is always closed.
        client.disconnect();
    }

    //###############################################################

    public NodeId getNodeId(String nodeName){
        // The defaults stay in place when the name lacks '=' or ';' or has only one '='. In that
        // case the method returns a NodeId with namespace 0 and a null identifier.
        int ns =0;
        String displayedName = null;

            // The non-short-circuit & still needs both characters to be present.
            if (nodeName.contains("=") & nodeName.contains(";")) {
                final int idx = nodeName.indexOf("=",0);
                // A second '=' must follow the first, as in "ns=2;s=pmc_status".
                if (nodeName.indexOf("=", idx + 1) > 0) {
                    // For "ns=2;s=pmc_status", the text between the first '=' and ';' is "2", so
                    // ns=2. The text after the last '=' is "pmc_status". A non-numeric namespace
                    // throws NumberFormatException.
                    ns = Integer.parseInt(nodeName.substring(nodeName.indexOf("=")+1, nodeName.indexOf(";")).trim());
                    displayedName = nodeName.substring(nodeName.lastIndexOf("=")+1).trim();
                    // Namespace 0 or below yields null rather than a NodeId.
                    if (ns <= 0)
                        return null;
                    if (displayedName == null || displayedName.isEmpty())
                        return null;
                }
            }

        return new NodeId(ns, displayedName);
    }

    //###############################################################

    private SubscriptionAliveListener subscriptionAliveListener = new SubscriptionAliveListener() {
        @Override
        public void onAlive(Subscription s) {
            // Alive, timeout and creation events are only logged, each line prefixed with
            // devAcronym so several servers' logs can be told apart.
            System.out.println(devAcronym +
                    String.format("Subscription alive: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
        }

        @Override
        public void onTimeout(Subscription s) {
            System.out.println(devAcronym +
                    String.format("Subscription timeout: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
        }

        @Override
        public void onAfterCreate(Subscription s) {
            System.out.println(devAcronym +
                    String.format("Subscription created: ID=%d lastAlive=%tc", s.getSubscriptionId().getValue(), s.getLastAlive()));
        }
    };

    //###############################################################

    private SubscriptionNotificationListener subscriptionListener = new SubscriptionNotificationListener() {

        // Left empty: data changes are handled per item by dataChangeListener, not at the
        // subscription level.
        @Override
        public void onDataChange(Subscription subscription, MonitoredDataItem item, DataValue newValue) {
        }

        public void onBufferOverflow(Subscription arg0, UnsignedInteger arg1, ExtensionObject[] arg2) {
        }

        @Override
        public void onError(Subscription subscription, Object notification, Exception exception) {
            // Only the exception message is logged; the subscription keeps running.
            System.out.println(devAcronym +exception.getMessage());
        }

        @Override
        public void onEvent(Subscription subscription, MonitoredEventItem item, Variant[] eventFields) {
            System.out.println(devAcronym +String.format("Subscription value received: item = %tc, value = %tc", item.getNodeId(), eventFields));
        }

        @Override
        public void onNotificationData(Subscription subscription, NotificationData notification) {
        }

        @Override
        public void onStatusChange(Subscription subscription, StatusCode oldStatus, StatusCode newStatus, DiagnosticInfo diagnosticInfo) {
        }

        @Override
        public long onMissingData(UnsignedInteger subscriptionId, long firstSequence, long lastSequence, StatusCode status) {
            // Returns 0 and does nothing about the missing sequence range.
            return 0;
        }
    };

    //###############################################################

    private void createSubscription() throws ServiceException, StatusException {
        // The subscription is built only once per instance, so a later startClient reuses the same
        // object and its listeners.
        if (subscription == null) {
            subscription = new Subscription();
            // With a 1000 ms publishing interval, a lifetime count of 60 allows about 60 s without
            // publish requests. A keep-alive count of 20 sends an empty keep-alive after about 20
            // s without changes.
            subscription.setPublishingInterval(1000);
            subscription.addAliveListener(subscriptionAliveListener);
            subscription.addNotificationListener(subscriptionListener);
            subscription.setLifetimeCount(60L);
            subscription.setMaxKeepAliveCount(20L);
            // In OPC UA, a value of 0 puts no limit on notifications per publish.
            subscription.setMaxNotificationsPerPublish(0L);
            subscription.setPriority(0);
        }
        // Hands the subscription to a new client only when that client does not already know its
        // ID, so it is not added twice.
        if (!client.hasSubscription(subscription.getSubscriptionId()))
            client.addSubscription(subscription);
    }

    //###############################################################

    protected UnsignedInteger addMonitoredDataPoint(MonitoredDataItem item) throws ServiceException, StatusException {
        // An item is added only when the subscription is registered with the current client;
        // otherwise nothing is attached.
        if (client.hasSubscription(subscription.getSubscriptionId())) {
            subscription.addItem(item);
            // Returns the monitored item id that the item holds after being added.
            return item.getMonitoredItemId();
        }
        // null tells the caller that nothing was attached.
        return null;
    }

    //###############################################################

    protected void startMonitoring() throws ServiceException, StatusException {
        // Turns on notification delivery for every item in the subscription; stopMonitoring turns
        // it off.
        subscription.setPublishingEnabled(true);
    }

    //###############################################################

    protected void stopMonitoring() throws ServiceException, StatusException {
        subscription.setPublishingEnabled(false);
    }

    //###############################################################
    //###############################################################
    //###############################################################
    private GetFile getFile;

    /**
     * Starts as "" because getSourceTimestamp returns early for the empty literal. The first
     * changed-timestamp check in autoDetectThread therefore compares against "".
     */
    private String sourceTime = getSourceTimestamp("");

    /**
     * While the auto-detect box is ticked and the client is connected, this thread polls the
     * source timestamp of pmc_get_fname without pausing. Each new timestamp triggers one image
     * transfer. The first successful read differs from "", so it also starts a transfer.
     */
    public Thread autoDetectThread = new Thread() {
        @Override
        public synchronized void run() {
            String sT = sourceTime;
            while (true) {
                // Reads the checkbox from AIV_GUI.pmcGUI on every pass, so AIV_GUI.pmcGUI must
                // exist once this thread runs.
                if (AIV_GUI.pmcGUI.autoDetectCheckItem.isSelected()) {
                    if (client.isConnected()){
                        sT = getSourceTimestamp("ns=2;s=pmc_get_fname");
                        // Only a change of timestamp starts a transfer; an unchanged file name
                        // timestamp does nothing.
                        if(!sT.equals(sourceTime)) {
                            try {
                                // Stored before the transfer, so a failed transfer is not retried
                                // for the same timestamp.
                                sourceTime = sT;
                                // Writing 1 to pmc_sendimage comes before GetFile receives, so the
                                // server is asked to send before the local side starts receiving.
                                client.writeValue(new NodeId(2, "pmc_sendimage"), 1);
                                getFile = new GetFile();
                                if (getFile.receiveFile())
                                    AIV_GUI.writeOnInfoText("\n file transfer success.. "+sT+"\n", Color.blue, true, false, false, false, 15);
                                else
                                    AIV_GUI.writeOnInfoText("\n file transfer ERROR..\n", Color.red, true, false, false, true, 15);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ServiceException e) {
                                e.printStackTrace();
                            } catch (StatusException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                        try {
                            // Paces the loop at one pass per second while disconnected, and
                            // likewise below while auto-detect is off.
                            Thread.sleep(1000);
                        } catch (InterruptedException interruptedException) {
                        }
                }
                else
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interruptedException) {
                    }
            }
        }
    };
    //###############################################################
    public int serverStatus = -1;

    /**
     * The value is -1 while the client is disconnected, and it starts at -1 before the first poll.
     */
    public int getServerStatus() {
        return serverStatus;
    }
    public void setServerStatus(int serverStatus) {
        this.serverStatus=serverStatus;
    }

    /**
     * Once a second, this thread reads pmc_status into serverStatus and recolours the LED and
     * status label of slot telescopeNumber-1. Telescope 2, for example, uses index 1.
     */
    public Thread getServerStatusThread = new Thread() {
        @Override
        public synchronized void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Calls client without a null check, which is why startClient(String,int) must
                // assign client within the first one-second sleep.
                if (client.isConnected()) {
                    DataValue status = getDataValue("ns=2;s=pmc_status");
                    if (status == null) continue;	// the read failed: skip this pass
                    // The status is read as an int from the value of the DataValue.
                    setServerStatus(status.getValue().intValue());
                } else
                    setServerStatus(-1);

                // Updates happen only once the image panel exists and a telescope number of 1 or
                // more is set.
                if (PMCGUI.showAllImages!=null & Utils.telescopeNumber >=1) {
                    // 0 gives light grey "OnLine", 1 cyan "StandBy", 2 green "OnLine", 3 pink
                    // "Busy" and 7 red "Fault". Any other value, including -1 for a disconnected
                    // client, falls to black "NotConnectd".
                    switch (getServerStatus()) {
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
                        case 3: //Busy.
                            PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.pink);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.pink);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("Busy");
                            break;
                        case 2:
                            PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.green);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.green);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("OnLine");
                            break;
                        case 7: //Fault
                            PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.red);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.red);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("Fault");
                            break;
                        default:
                            PMCGUI.showAllImages.ledLabel[Utils.telescopeNumber-1].setForeground(Color.black);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setForeground(Color.black);
                            PMCGUI.showAllImages.statusLabel[Utils.telescopeNumber-1].setText("NotConnectd");
                            break;
                    }
                }
            }
        }
    };

    //###############################################################
    public boolean deviceLinkStatus = false;

    /**
     * false while the client is disconnected, and also before the first poll.
     */
    public boolean getDeviceLinkStatus() {
        return deviceLinkStatus;
    }
    public void setDeviceLinkStatus(boolean deviceLinkStatus) {
        this.deviceLinkStatus=deviceLinkStatus;
    }

    /**
     * Once a second, this thread reads pmc_get_is_reachable and shows the result on the checkbox
     * of slot telescopeNumber-1, using the same guards as the status thread.
     */
    public Thread getDeviceLinkStatusThread = new Thread() {
        @Override
        public synchronized void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (client.isConnected()) {
                    DataValue reachable = getDataValue("ns=2;s=pmc_get_is_reachable");
                    if (reachable == null) continue;	// the read failed: skip this pass
                    // The value is read as a boolean from the value of the DataValue.
                    setDeviceLinkStatus(reachable.getValue().booleanValue());
                } else
                    setDeviceLinkStatus(false);

                if (PMCGUI.showAllImages!=null & Utils.telescopeNumber >=1) {
                    // A reachable device gives green "Reachable" on white and ticks the box;
                    // otherwise the box shows red "UnRachable" and is unticked.
                    if (getDeviceLinkStatus() ) {
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setForeground(Color.green);
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setBackground(Color.white);
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setText("Reachable");
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setSelected(true);
                    }
                    else{
                        // The background is set only in the reachable case, so an unreachable
                        // device keeps the background last set there.
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setForeground(Color.red);
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setText("UnRachable");
                        PMCGUI.showAllImages.activateboxCk[Utils.telescopeNumber-1].setSelected(false);
                    }
                }
            }
        }
    };
    //###############################################################
    public void readFile(File localFile,FileTypeImpl fileType) throws ServiceException, StatusException, IOException, AddressSpaceException {
        // The source file is a fixed namespace-4 node, and the local target is fixed below.
        final NodeId fNode=new NodeId(4,".\\conf\\newImageTest2.fits");
        final UaNode f1 = client.getAddressSpace().getNode(fNode);
        System.out.println(">>"+f1.getNodeId().toString());
        // The FileTypeImpl opened, read and closed below is the one built here for fNode.
        fileType = new FileTypeImpl(client.getAddressSpace(),fNode,null,null);
        getDataValue("ns=4;s=.\\conf\\newImageTest2.fits");
        // The file size from the server decides how many read calls the loop makes.
        long size=fileType.getSize().longValue();

        localFile = new File("./conf/test.test");
        System.out.println("readFile: {"+fileType.getBrowseName()+"} local={"+localFile+"}");

        DateTime timestamp=fileType.getTimestamp();

        // The file is opened on the server for reading. The returned handle must be passed to
        // every read and to close.
        UnsignedInteger fileHandle=fileType.open(FileTypeOpenMode.Read);
        try (FileOutputStream fos = new FileOutputStream(localFile, false)) {
            // Half of the configured byte-string limit: 120000000/2 = 60000000 bytes per read
            // call.
            final int
                    actualBlockSize = client.getEndpointConfiguration().getMaxByteStringLength().intValue()/2;
            // A 150000000-byte file gives reads at p = 0, 60000000 and 120000000, which is three
            // calls.
            for (long p = 0; p < size; p += actualBlockSize) {
                fos.write(fileType.read(fileHandle, actualBlockSize));
            }
        }
        finally {
            // Runs even when a read or local write fails, so the server-side handle is always
            // closed.
            fileType.close(fileHandle);
        }
        // The local copy takes the modification time reported for the file on the server.
        localFile.setLastModified(timestamp.getTimeInMillis());
    }
    //###############################################################
    public DataValue[] readHistory(String nodeName) throws ServiceException, StatusException,AddressSpaceException {
        // Replaces the shared nodeId field, as the other lookups do.
        nodeId = getNodeId(nodeName);

        UaNode node = client.getAddressSpace().getNode(nodeId);
        DataValue[] values=null;

        if (node instanceof UaVariable){
            UaVariable variable = (UaVariable) node;
            // Variables that do not keep history get a message in the info text and a null result.
            if (!variable.getHistorizing()){
                AIV_GUI.writeOnInfoText("\n The variable "+variable.getBrowseName()+" does not have history");
                return null;
            }

            // History read
            int action=0;
            try {
                DateTime endTime = DateTime.currentTime();
                // The start time is one hour before the end: 3600000 ms back, multiplied by 10000
                // to give the 100-nanosecond ticks the constructor takes.
                DateTime startTime = new DateTime((endTime.getMilliSeconds()-3600000)*10000);
                // action is fixed at 0, so only the raw read below runs.
                switch (action) {
                    case 0:
                        // In OPC UA, a maximum of 0 returns every raw value in the window, with
                        // source timestamps.
                        values = client.historyReadRaw(nodeId, startTime, endTime, UnsignedInteger.valueOf(0), true, null, TimestampsToReturn.Source);
                        if (values != null) {
                            AIV_GUI.writeOnInfoText( "\n History of variable "+ node.getBrowseName() +	" between "+ startTime +	" and "+ endTime +		" found:"+ values.length +	" values");
                        } else {
                            AIV_GUI.writeOnInfoText( "\n History of variable "+ node.getBrowseName() +		" between "+ startTime +	" and "+ endTime +		" NO values found");
                        }
                        break;
                    case 1:
                        System.out.println("at "+startTime+" and "+endTime);
                        DateTime[] reqTimes = { startTime, endTime };
                        values = client.historyReadAtTimes(nodeId, reqTimes, null, TimestampsToReturn.Source);
                        break;
                    case 2:
                        System.out.println("at "+startTime+" and "+endTime);
                        values = client.historyReadProcessed(nodeId, startTime, endTime, 60000.0, Identifiers.AggregateFunction_Average, null, null, TimestampsToReturn.Source);
                        break;
                }

                double[] dbl=new double[values.length];
                for (int ix=0;ix<values.length;ix++)
                    dbl[ix]=values[ix].getValue().doubleValue();
                // Returns the raw history values, oldest to newest as the server delivers them.
                return values;

            } catch (Exception e) {
               // Any failure in the read is printed, and the method falls through to return
               // whatever values holds at that point.
               System.out.println(e.getMessage());
            }
        }
        else
            AIV_GUI.writeOnInfoText("\n History is only available for object and variable nodes. The current node is a "+node.getNodeClass()+".");

        // Reached for non-variable nodes, after a message, and after a caught failure.
        return values;
    }
    //###############################################################
}
