/*
 * Shows a Swing window that monitors and operates one of three SQM OPC UA clients at a time. The
 * constructor starts all three clients and makes the first one the working client, held in the
 * static sqm_WorkClient. It then builds the menu bar, a tree of the client's ICD lists, the
 * readout fields and a side panel. A background thread copies the working client's string fields
 * into the readouts once per second and blinks a LED label from the client's heartbeat counter. A
 * tree click goes through jtreeToOpcua, which either reads a node (and can plot its history) or
 * fills the shared DataInputForm. sqmSetValueToOpcuaServer later parses that form back into a node
 * write. The device combo and the Reconnect button swap sqm_WorkClient and rebuild the ErrorForm,
 * so every static method and the thread act on whichever client is current.
 */
package sqm.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;

import gui.AIV_GUI;
import gui.DataInputForm;
import gui.HistoryPlot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import myproc.ErrorForm;
import myproc.Utils;

import org.jfree.data.time.Millisecond;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

public class SQMGUI extends JFrame {

	/**
	 * Its index picks the working client: 0 gives sqm1, 1 gives sqm2, and any other index gives
	 * sqm3. Its listener also stores the index in sqmIndex.
	 */
	public JComboBox deviceComboBox = new JComboBox();
	
    /**
     * Every readout, tree action, history read and write goes through this one reference. It is
     * static so the static methods and the heartbeat thread can reach it. The device combo and
     * Reconnect reassign it at any time, so each use reads whichever client is current at that
     * moment.
     */
    public static SQM_OpcuaClient sqm_WorkClient;
    /**
     * There is one client per configured URL, and all three are started in the constructor.
     * Reconnect replaces only the slot matching sqmIndex with a fresh instance.
     */
    public SQM_OpcuaClient sqm1_OpcuaClient = new SQM_OpcuaClient();
    public SQM_OpcuaClient sqm2_OpcuaClient = new SQM_OpcuaClient();
    public SQM_OpcuaClient sqm3_OpcuaClient = new SQM_OpcuaClient();
    /**
     * Mirrors the device combo's selected index. Reconnect reads it to choose which of the three
     * slots to rebuild and restart.
     */
    public int sqmIndex = 0;

    /**
     * It is built with the working client's client object, so it is disposed and recreated on
     * every device switch and every Reconnect, to stay bound to the current connection.
     */
    public ErrorForm errorForm; 

	/**
	 * Created with the code "WS". The methods below use DataInputForm's static members rather than
	 * this reference.
	 */
	public static DataInputForm sqmDataInputForm = new DataInputForm("WS");
	
	/**
	 * A single plot window shared by every history request. Each showHistoryPlot call clears and
	 * refills its series.
	 */
	public static HistoryPlot historyPlot = new HistoryPlot();
		
	/**
	 * When checked, a click on a GetList leaf also reads and plots that node's history.
	 */
	public JCheckBox historyCheckBox = new JCheckBox("PlotHistory");

	public JTree tree = new JTree();
	public JButton exitButton = new JButton("END");
	/**
	 * The bullet character acts as a LED, and its foreground colour carries the heartbeat state.
	 * It alternates gray and green while the heartbeat changes, and turns red when it did not
	 * change since the last check.
	 */
	public static JLabel ledLabel = new JLabel("\u2022");
	
	/**
	 * Holds 25 entries, "-0Hr" to "-24Hr". The selected index is copied into the working client's
	 * historyIndex.
	 */
	public JComboBox historyComboBox = new JComboBox();

	/**
	 * Static so that main can disable it after the frame is built. The window started from main
	 * therefore cannot be hidden through the menu.
	 */
	public static JMenuItem hideNewMenuItem = new JMenuItem("Hide");
    public JLabel errorNoLabel = new JLabel("ErrNo=");

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Runs on the event dispatch thread. Properties are read first because the constructor
        // starts the clients with the URLs held in Utils.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                	// 0)  read properties 
                	Utils.getProperties();
                	
                	// 1) show WS consolle
					AIV_GUI.consolle.setVisible(true);

					// 2) WorkStation Main GUI
				    SQMGUI window = new SQMGUI("SQM");
					// The END button is created hidden in the constructor and only shown here, so
					// only the window launched from main offers it.
					window.setVisible(true);
					window.exitButton.setVisible(true);
					hideNewMenuItem.setEnabled(false);
					
                } catch (Exception e) {
                    // Any startup failure is only printed, and no window may appear.
                    e.printStackTrace();
                }
            }
        });
    }
    
	/**
	 * Started from the constructor only after sqm_WorkClient has been assigned. The heartbeat read
	 * just below happens outside any try, so a null client there would end the thread at once.
	 */
	private Thread heartBeatThread = new Thread() {
		@Override
		public synchronized void run() {  
			int oldValue =sqm_WorkClient.heartbeat;
			while (true) {
				// The outer loop turns any exception from the inner loop into "--" on every
				// readout, then re-enters the inner loop. oldValue is kept and the LED colour is
				// left unchanged.
				try { // on an unexpected error show "--" and keep looping
					while (true) {
						try {
							// Interruptions are swallowed, so the loop cannot be stopped by
							// interrupting the thread. It ends with the JVM, for example through
							// System.exit from the END button.
							sleep(1000);  //1Hz work
						} catch (Exception e) {}
						
						// Trace with oldValue 5: the client moves heartbeat to 6, so the LED
						// toggles and oldValue becomes 6. If it is still 6 a second later, the LED
						// turns red. Red therefore means no change seen within the last sleep
						// period.
						if( oldValue != sqm_WorkClient.heartbeat) {
							// loop
							oldValue = sqm_WorkClient.heartbeat;
							// The toggle compares against the Color.gray constant by reference.
							// Starting from red, the next change gives gray, then green, then gray
							// again.
							if(ledLabel.getForeground() == Color.gray) ledLabel.setForeground(Color.green);
							else ledLabel.setForeground(Color.gray);
						} else { //old hearthBit
							ledLabel.setForeground(Color.red);
						}
						// The six small fields take, in order, value, raw value, frequency, period
						// count, period and temperature, which matches the label rows built in the
						// constructor.
						textField_0.setText(sqm_WorkClient.sqmValue);
						textField_1.setText(sqm_WorkClient.sqmRawValue);
						textField_2.setText(sqm_WorkClient.sqmFreq);
						textField_3.setText(sqm_WorkClient.sqmPeriodCount);
						textField_4.setText(sqm_WorkClient.sqmPeriod);
						textField_5.setText(sqm_WorkClient.sqmTemp);
						
						// The large fields repeat the value and the temperature, under the
						// SQM_Value and SQM_Temp. labels in addSidePanel.
						bigValueField.setText(sqm_WorkClient.sqmValue);
						bigTempField.setText(sqm_WorkClient.sqmTemp);
						
	   			        // errorNumber is an int on the client, shown after the "ErrNo= " prefix.
	   			        errorNoLabel.setText("ErrNo= " + Integer.toString(sqm_WorkClient.errorNumber));
						textFieldTime.setText("Last: "+  sqm_WorkClient.isoStamp );
					}
				} catch (Exception e) { 
					// On failure all nine text displays, including the time and error label, show
					// "--" until the next successful pass overwrites them.
					textField_0.setText("--");
					textField_1.setText("--");
					textField_2.setText("--");
					textField_3.setText("--");
					textField_4.setText("--");
					textField_5.setText("--");
					textFieldTime.setText("--");
					
					errorNoLabel.setText("ErrNo= --");
					bigValueField.setText("--");
					bigTempField.setText("--");
				}
			}
		}
	};		
    /**
     * Create the application.
     */
    public SQMGUI(String devCode) {
    	super();
		getContentPane().setBackground(UIManager.getColor("Button.shadow"));
        setTitle("SQMGUI - v1.0.0 - PBr161222 for ASTRI-MiniArray Project ");
        // The relative ./conf path is resolved against the process working directory.
        setIconImage(Toolkit.getDefaultToolkit().getImage("./conf/sqm.jpg"));
        
        // start the three SQM clients
        sqm1_OpcuaClient.startClient(Utils.sqm1URL); 
        sqm2_OpcuaClient.startClient(Utils.sqm2URL); 
        sqm3_OpcuaClient.startClient(Utils.sqm3URL); 
        
        // This must come before treeSetModel and the ErrorForm, which both read sqm_WorkClient.
        // The heartbeat thread started right after first sleeps one second before touching the
        // text fields, which are only assigned later in this constructor and in addSidePanel.
        sqm_WorkClient =  sqm1_OpcuaClient; //init to first work 
        
        // Binds the form to the first client's connection, with the title "SQM" and a fixed set of
        // node names.
        errorForm = new ErrorForm("SQM", "sqm_error_index", "sqm_error_info", "sqm_error_reset", 2, sqm_WorkClient.client,  "sqm_error_information", "sqm_error_number" );
              
        /* start pseudo  heartBeat */
        heartBeatThread.start();   

        
        // Every component below is placed with absolute bounds on a null layout, so the frame size
        // is fixed to keep them in view.
        setResizable(false);
        
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        
        JMenu wsNewMenu = new JMenu("File");
        wsNewMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
        menuBar.add(wsNewMenu);
        
        
        hideNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
        hideNewMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {   
        		// Only hides the frame. The clients and the heartbeat thread keep running.
        		setVisible(false);
        	}
		});
        wsNewMenu.add(hideNewMenuItem);
        
        JMenuItem mntmNewMenuItem = new JMenuItem("Consolle");
        mntmNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
        mntmNewMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) { 
        		if( e.getID() == ActionEvent.ACTION_PERFORMED) // pressed 
        		AIV_GUI.consolle.setVisible(true);
        	}
		});
     
        JMenuItem mntmNewMenuItem_1 = new JMenuItem("ErrorForm");
        mntmNewMenuItem_1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Opens whatever form errorForm holds now, which is the one rebuilt for the
        		// currently selected device.
        		errorForm.setVisible(true);
        	}
        });
        mntmNewMenuItem_1.setFont(new Font("Segoe UI", Font.BOLD, 12));
        wsNewMenu.add(mntmNewMenuItem_1);
        wsNewMenu.add(mntmNewMenuItem);
                
        JLabel deviceNameLabel_1 = new JLabel("  Set --> ");
        deviceNameLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
        deviceNameLabel_1.setForeground(Color.BLUE);
        deviceNameLabel_1.setFont(new Font("Tahoma", Font.BOLD, 14));
        // Menu bar items appear left to right in the order added: File, this label, the device
        // combo, a spacer, the time field and the LED.
        menuBar.add(deviceNameLabel_1);

        deviceComboBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Example: selecting "SQM2" gives indx 1, so sqm2 becomes the working client and
        		// the new ErrorForm is titled "SQM2".
        		int indx = deviceComboBox.getSelectedIndex();
        		sqmIndex=indx;
        		if(indx == 0) sqm_WorkClient = sqm1_OpcuaClient;
        		else if(indx == 1) sqm_WorkClient= sqm2_OpcuaClient;
        		else sqm_WorkClient= sqm3_OpcuaClient;
        		// The new client takes over the history span currently chosen, so history reads
        		// stay consistent across a switch.
        		sqm_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
        		// The old form is disposed before its replacement is bound to the new client's
        		// connection.
        		errorForm.dispose();    			
        		errorForm = new ErrorForm("SQM"+(indx+1), "sqm_error_index", "sqm_error_info", "sqm_error_reset", 2, sqm_WorkClient.client,  "sqm_error_information", "sqm_error_number" ); 

    			
        	}
        });
        // Entry order must match sqm1, sqm2 and sqm3 and the index tests in the listener and in
        // Reconnect.
        deviceComboBox.setModel(new DefaultComboBoxModel(new String[] {  "\u2022 SQM1 on ASTRI1",   "\u2022 SQM2 on ASTRIx..", "\u2022 SQM3 to ZENITH"}));
        deviceComboBox.setSelectedIndex(0);
        deviceComboBox.setInheritsPopupMenu(true);
        deviceComboBox.setFont(new Font("Tahoma", Font.BOLD, 14));
        deviceComboBox.setBackground(Color.YELLOW);
        menuBar.add(deviceComboBox);
        
        Component horizontalStrut_1 = Box.createHorizontalStrut(6);
        menuBar.add(horizontalStrut_1);
        
        // Sits in the menu bar. The heartbeat thread fills it with "Last: " plus the client's
        // isoStamp.
        textFieldTime = new JTextField();
        textFieldTime.setToolTipText("last update"); 
        textFieldTime.setAutoscrolls(false);
        textFieldTime.setText("---");
        textFieldTime.setHorizontalAlignment(SwingConstants.CENTER);
        textFieldTime.setFont(new Font("Tahoma", Font.BOLD, 12));
        textFieldTime.setColumns(10);
        textFieldTime.setBackground(new Color(255, 255, 230));
        menuBar.add(textFieldTime);

        ledLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        ledLabel.setToolTipText("heartBeat");
        ledLabel.setSize(new Dimension(15, 2));
        ledLabel.setPreferredSize(new Dimension(20, 4));
        ledLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        ledLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ledLabel.setForeground(Color.RED);
        ledLabel.setFont(new Font("Tahoma", Font.BOLD, 25));
        menuBar.add(ledLabel);
        
        // A null layout means every component added to the content pane needs explicit bounds, or
        // it is not shown.
        getContentPane().setLayout(null);
        
        // The tree is built once, from the ICD of the client current at this point, which is sqm1.
        treeSetModel();        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(10, 0, 187, 276);
        getContentPane().add(scrollPane);
                
        scrollPane.setViewportView(tree);
        // A leaf path has three elements: the root, a list node and the leaf. Element 1 is the
        // list name and element 2 is the ACS name, for example root, "GetList", leaf. Presses on
        // the root or on a list node give shorter paths and are ignored.
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
                if (tp != null && tp.getPath().length == 3) { // must select 3 levels jtree opcuaNode
                	jtreeToOpcua(tp.getPath()[1].toString(), tp.getPath()[2].toString());
                }
            }
        });        
        tree.setToolTipText("this is my tree...");
        tree.setScrollsOnExpand(false);
        tree.setName("WStree");
        tree.setForeground(Color.LIGHT_GRAY);
        tree.setFont(new Font("SansSerif", Font.PLAIN, 10));
        tree.setBackground(new Color(255, 255, 204));
        
        historyCheckBox.setFont(new Font("SansSerif", Font.BOLD, 12));
        historyCheckBox.setBorder(new LineBorder(new Color(0, 0, 0)));
        historyCheckBox.setBackground(new Color(255, 255, 204));
        historyCheckBox.setAlignmentX(Component.CENTER_ALIGNMENT);
        historyCheckBox.setBounds(10, 288, 89, 20);
        getContentPane().add(historyCheckBox);

        exitButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        exitButton.setToolTipText("End");
        exitButton.setBounds(447, 263, 74, 36);
        exitButton.setVisible(false);
        getContentPane().add(exitButton);
        // System.exit ends the whole JVM, including the heartbeat thread and the client
        // connections.
        exitButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	System.exit(0);
            } 
        });        
        exitButton.setForeground(Color.BLUE);
        exitButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        exitButton.setBackground(Color.LIGHT_GRAY);
        
          
        // Element index equals hours back. For example, index 1 is "-1Hr", and index 24 is
        // "-24Hr".
        String hStr[] = new String[25];
        for (int ix = 0; ix <= 24; ix++) { // 24h history plot  
            hStr[ix] = "-" + String.valueOf(ix) + "Hr";
        }
        
        historyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// historyIndex lives on the client object, so it is set on whichever client is
            	// current at that moment; a device switch or Reconnect copies it to the new one.
            	sqm_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
            }
        });
        historyComboBox.setModel(new DefaultComboBoxModel(hStr));
        // Selecting here fires the listener registered above. sqm_WorkClient is already assigned
        // at this point, so the first client starts with historyIndex 1.
        historyComboBox.setSelectedIndex(1);
        historyComboBox.setBackground(Color.ORANGE);
        historyComboBox.setBounds(109, 287, 88, 24);
        getContentPane().add(historyComboBox);
        
        // Each label and field pair shares a y coordinate, with rows about 25 pixels apart. Field
        // creation order here has no effect, but the field names must match the heartbeat
        // assignments.
        JLabel deviceNameLabel = new JLabel("Value [magn]:");
        deviceNameLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
        deviceNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLabel.setForeground(Color.BLUE);
        deviceNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        deviceNameLabel.setBounds(207, 11, 104, 25);
        getContentPane().add(deviceNameLabel);
        
        textField_0 = new JTextField();
        textField_0.setText("---");
        textField_0.setHorizontalAlignment(SwingConstants.CENTER);
        textField_0.setFont(new Font("Tahoma", Font.BOLD, 14));
        textField_0.setColumns(10);
       textField_0.setBackground(new Color(255, 255, 230));
        textField_0.setBounds(321, 11, 70, 25);
        getContentPane().add(textField_0);
        
        JLabel deviceNameLabel_2 = new JLabel("RawVal.[magn]:");
        deviceNameLabel_2.setBorder(new EmptyBorder(1, 1, 1, 1));
        deviceNameLabel_2.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLabel_2.setForeground(Color.BLUE);
        deviceNameLabel_2.setFont(new Font("Tahoma", Font.BOLD, 12));
        deviceNameLabel_2.setBounds(207, 35, 104, 25);
        getContentPane().add(deviceNameLabel_2);
        
        textField_1 = new JTextField();
        textField_1.setText("---");
        textField_1.setHorizontalAlignment(SwingConstants.CENTER);
        textField_1.setFont(new Font("Tahoma", Font.BOLD, 14));
        textField_1.setColumns(10);
        textField_1.setBackground(new Color(255, 255, 230));
        textField_1.setBounds(321, 35, 70, 25);
        getContentPane().add(textField_1);
        
        JLabel deviceNameLabel_3 = new JLabel("Freq. [Hz]:");
        deviceNameLabel_3.setBorder(new EmptyBorder(1, 1, 1, 1));
        deviceNameLabel_3.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLabel_3.setForeground(Color.BLUE);
        deviceNameLabel_3.setFont(new Font("Tahoma", Font.BOLD, 12));
        deviceNameLabel_3.setBounds(207, 60, 104, 25);
        getContentPane().add(deviceNameLabel_3);
        
        textField_2 = new JTextField();
        textField_2.setText("---");
        textField_2.setHorizontalAlignment(SwingConstants.CENTER);
        textField_2.setFont(new Font("Tahoma", Font.BOLD, 14));
        textField_2.setColumns(10);
        textField_2.setBackground(new Color(255, 255, 230));
        textField_2.setBounds(321, 60, 70, 25);
        getContentPane().add(textField_2);
        
        JLabel deviceNameLabel_4 = new JLabel("PeriodCounts:");
        deviceNameLabel_4.setBorder(new EmptyBorder(1, 1, 1, 1));
        deviceNameLabel_4.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLabel_4.setForeground(Color.BLUE);
        deviceNameLabel_4.setFont(new Font("Tahoma", Font.BOLD, 12));
        deviceNameLabel_4.setBounds(207, 84, 104, 25);
        getContentPane().add(deviceNameLabel_4);
        
        textField_3 = new JTextField();
        textField_3.setText("---");
        textField_3.setHorizontalAlignment(SwingConstants.CENTER);
        textField_3.setFont(new Font("Tahoma", Font.BOLD, 14));
        textField_3.setColumns(10);
        textField_3.setBackground(new Color(255, 255, 230));
        textField_3.setBounds(321, 84, 70, 25);
        getContentPane().add(textField_3);
        
        JLabel deviceNameLabel_5 = new JLabel("Period [sec]:");
        deviceNameLabel_5.setBorder(new EmptyBorder(1, 1, 1, 1));
        deviceNameLabel_5.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLabel_5.setForeground(Color.BLUE);
        deviceNameLabel_5.setFont(new Font("Tahoma", Font.BOLD, 12));
        deviceNameLabel_5.setBounds(207, 109, 104, 25);
        getContentPane().add(deviceNameLabel_5);
        
        textField_4 = new JTextField();
        textField_4.setText("---");
        textField_4.setHorizontalAlignment(SwingConstants.CENTER);
        textField_4.setFont(new Font("Tahoma", Font.BOLD, 14));
        textField_4.setColumns(10);
        textField_4.setBackground(new Color(255, 255, 230));
        textField_4.setBounds(321, 109, 70, 25);
        getContentPane().add(textField_4);
      
        JLabel deviceNameLabel_6 = new JLabel("Temp. [\u00B0C]:");
        deviceNameLabel_6.setBorder(new EmptyBorder(1, 1, 1, 1));
        deviceNameLabel_6.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLabel_6.setForeground(Color.BLUE);
        deviceNameLabel_6.setFont(new Font("Tahoma", Font.BOLD, 12));
        deviceNameLabel_6.setBounds(207, 134, 104, 25);
        getContentPane().add(deviceNameLabel_6);
        
        textField_5 = new JTextField();
        textField_5.setText("---");
        textField_5.setHorizontalAlignment(SwingConstants.CENTER);
        textField_5.setFont(new Font("Tahoma", Font.BOLD, 14));
        textField_5.setColumns(10);
        textField_5.setBackground(new Color(255, 255, 230));
        textField_5.setBounds(321, 134, 70, 25);
        getContentPane().add(textField_5);

        // Creates bigValueField and bigTempField, which the heartbeat thread also writes, plus the
        // Reconnect button.
        addSidePanel();
        
        // Runs last, so the final bounds of 560 by 382 override any size set earlier.
        initialize();
       
    }

    private void initialize() {
        setBounds(100, 100, 560, 382);
        // The window's close button does nothing, so the process ends only through END.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    }
    
    /**
     * Dispatches on the list node name: GetList reads a node, while SetList, CmdList and ModeList
     * prepare the shared DataInputForm. It needs a connected working client; otherwise it logs an
     * error and stops.
     */
    private void jtreeToOpcua(String nodeList, String acsName) { //using jtree action cmdName and nodeText to commTransf
       String nodeName = "";
       String unitString = "unit"; //default 
       if (!sqm_WorkClient.client.isConnected()) {
			 AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
			 AIV_GUI.writeOnInfoText(" WS OPCUA-Server is not connected \n", Color.RED, true, false, true, true, 12);   
			 return;
		 }
    	switch (nodeList) {
        case "GetList": 
           	// Scans the whole list, so each entry whose trimmed name matches is read and
           	// described. nodeName and unitString keep the last match. With no match they stay ""
           	// and "unit".
           	for (int ix = 0; ix < sqm_WorkClient.sqmICD.get_ACSName_List.size(); ix++) {
           		if (acsName.equals( sqm_WorkClient.sqmICD.get_ACSName_List.get(ix).trim() ) ) {
           			nodeName = sqm_WorkClient.sqmICD.get_NodeName_List.get(ix);
           			unitString = sqm_WorkClient.sqmICD.get_Unit_List.get(ix);
           			getOPCUAdata(nodeName);
           			AIV_GUI.writeOnInfoText("Description: "+sqm_WorkClient.sqmICD.get_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10);
           		}
           	}
           	// Runs once after the scan, using the last matched node and unit.
           	if (historyCheckBox.isSelected()) {
        		showHistoryPlot( nodeName,  acsName,  unitString);
        	}   
            break;
        // The label text starts with the list index and ")". For example, index 3 gives "3) name
        // [default]", and sqmSetValueToOpcuaServer parses that prefix back. The title word "SET"
        // later selects this list.
        case "SetList":
           	for (int ix = 0; ix < sqm_WorkClient.sqmICD.set_ACSName_List.size(); ix++) {
                if (acsName.equals(sqm_WorkClient.sqmICD.set_ACSName_List.get(ix))) {
                	nodeName = sqm_WorkClient.sqmICD.set_NodeName_List.get(ix);
                	
                	DataInputForm.setDeviceCode("SQM");
                	DataInputForm.frmDatainputform.setVisible(true);
            		DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... SET");
	             	DataInputForm.acsNameLabel.setText(ix+") "+acsName+" ["+ sqm_WorkClient.sqmICD.set_DefaultValue_List.get(ix)+"]");
	            	DataInputForm.opcuaNameLabel.setText(sqm_WorkClient.sqmICD.set_NodeName_List.get(ix)+" ["+ sqm_WorkClient.sqmICD.set_DataType_List.get(ix)+"]");
	            	DataInputForm.enterDataValueField.setToolTipText(sqm_WorkClient.sqmICD.set_Description_List.get(ix));
	            	// Pre-fills the entry field with the node's current server value. It is empty
	            	// if the read fails.
	            	DataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));
					AIV_GUI.writeOnInfoText("Description: "+sqm_WorkClient.sqmICD.set_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10);
					DataInputForm.enterDataValueField.setForeground(Color.BLACK);
                }
            }                  	 	
            break;
        // Unlike SetList, the field is pre-filled with the configured command value rather than
        // the server value. The server value is still read, but only to log it.
        case "CmdList": 
           	for (int ix = 0; ix < sqm_WorkClient.sqmICD.cmd_ACSName_List.size(); ix++) {
                if (acsName.equals(sqm_WorkClient.sqmICD.cmd_ACSName_List.get(ix))) {
                	nodeName = sqm_WorkClient.sqmICD.cmd_NodeName_List.get(ix);

	                DataInputForm.setDeviceCode("SQM");
	                DataInputForm.frmDatainputform.setVisible(true);
            		DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... CMD");
	                DataInputForm.acsNameLabel.setText(ix+") "+acsName+" ["+ sqm_WorkClient.sqmICD.cmd_DefaultValue_List.get(ix)+"]");
	                DataInputForm.opcuaNameLabel.setText(sqm_WorkClient.sqmICD.cmd_NodeName_List.get(ix)+" ["+ sqm_WorkClient.sqmICD.cmd_DataType_List.get(ix)+"]");
	                DataInputForm.enterDataValueField.setToolTipText(sqm_WorkClient.sqmICD.cmd_Description_List.get(ix));
	                DataInputForm.enterDataValueField.setText(sqm_WorkClient.sqmICD.cmd_CmdOrModeValue_List.get(ix));
	        		DataInputForm.enterDataValueField.setForeground(Color.RED);
	            	getOPCUAdata(nodeName);
					AIV_GUI.writeOnInfoText("Description: "+sqm_WorkClient.sqmICD.cmd_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10); 
                }
            }
            break;
       // Same as CmdList, but with the mode lists, the title word "MODE" and dark gray text.
       case "ModeList": 
          	for (int ix = 0; ix < sqm_WorkClient.sqmICD.mode_ACSName_List.size(); ix++) {
               if (acsName.equals(sqm_WorkClient.sqmICD.mode_ACSName_List.get(ix))) {
               	nodeName = sqm_WorkClient.sqmICD.mode_NodeName_List.get(ix);
	                DataInputForm.setDeviceCode("SQM");
	                DataInputForm.frmDatainputform.setVisible(true);           		
           		DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... MODE");
	                DataInputForm.acsNameLabel.setText(ix+") "+acsName+" ["+ sqm_WorkClient.sqmICD.mode_DefaultValue_List.get(ix)+"]");
	                DataInputForm.opcuaNameLabel.setText(sqm_WorkClient.sqmICD.mode_NodeName_List.get(ix)+" ["+ sqm_WorkClient.sqmICD.mode_DataType_List.get(ix)+"]");
	                DataInputForm.enterDataValueField.setToolTipText(sqm_WorkClient.sqmICD.mode_Description_List.get(ix));
	                DataInputForm.enterDataValueField.setText(sqm_WorkClient.sqmICD.mode_CmdOrModeValue_List.get(ix));
	        		DataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
               	getOPCUAdata(nodeName);
					AIV_GUI.writeOnInfoText("Description: "+sqm_WorkClient.sqmICD.mode_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10);
               }
           }
           break;
       // Reached for clicks under a list node not named here, and logs the ACS name as invalid.
       default: 
           AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
           AIV_GUI.writeOnInfoText(" acsCommand not valid: "+acsName+"\n", Color.RED, true, false, true, true, 12);         
       }
    }
    
    /**
     * Only node names containing "ns=" are read. It returns the value's string form and also logs
     * it. A null read or an invalid name is logged and returns "", which callers put straight into
     * fields.
     */
    public static String getOPCUAdata(String nodeName) {
    	 DataValue datValue= null;
    	 if (nodeName.contains("ns=")) {
             datValue = sqm_WorkClient.getDataValue(nodeName); // by SDKclient
             if (datValue != null  ) {
        	      	 AIV_GUI.writeOnInfoText(nodeName+" Value= "+datValue.getValue().getValue().toString()+" \n", Color.blue, true, false, false, true, 12);
            	 return datValue.getValue().getValue().toString(); 
             } else {
            	 AIV_GUI.writeOnInfoText(" error detected on node "+nodeName +"\n", Color.RED, true, false, true, true, 15);         
             }
         }  else {
      		 AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
      		 AIV_GUI.writeOnInfoText(" nodeName not valid: "+nodeName+"\n", Color.RED, true, false, true, true, 12);         
     	 }
         return ""; 
    } 
	
	/**
	 * Reads the node's history from the working client and redraws the shared plot. A null result
	 * leaves the plot untouched.
	 */
	public static void showHistoryPlot(String nodeName, String acsName, String unitString) {
		DataValue[] dValue = null;

		try {
			 dValue = sqm_WorkClient.readHistory(nodeName); // by SDKclient
		     if(dValue !=null) {
			  	historyPlot.unitString =  unitString;
	    		historyPlot.chart.getXYPlot().getDomainAxis().setLabel("time");
	    		historyPlot.chart.getXYPlot().getRangeAxis().setLabel(unitString);
				// The series is cleared before refilling, so the plot shows only the latest
				// request, keyed by node name and titled by ACS name.
				historyPlot.timeSeries.clear();
				historyPlot.timeSeries.setKey("opcuaNode: "+nodeName);
				historyPlot.chart.setTitle(acsName) ;
				for (int ix = 0; ix < dValue.length; ix++) {
					// Each sample uses its source timestamp at millisecond resolution.
					// JFreeChart's TimeSeries.add throws on a repeated period, and any exception
					// jumps to the catch. That leaves the series partly filled and skips showing
					// the window.
					historyPlot.timeSeries.add(new Millisecond(dValue[ix].getSourceTimestamp().getUtcCalendar().getTime()), dValue[ix].getValue().doubleValue());
				}
				historyPlot.setVisible(true);
		     } 
		} catch (Exception e) {
			// Only the exception message is printed, and nothing is logged to the info text.
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Writes a prompt to the info text, then reads and logs the node's current value in two parts.
	 * The "ns=" rule and error handling are the same as in getOPCUAdata.
	 */
	private void jtreeGetEditedText(String nodeName) throws BadLocationException {
		DataValue datValue= null;
		
		AIV_GUI.writeOnInfoText(nodeName + " get new value and press Return:: ") ;
		int len = AIV_GUI.infoText.getDocument().getLength(); // gets no. of length
		// The document text is fetched but not kept. This call is where the declared
		// BadLocationException can come from.
		AIV_GUI.infoText.getDocument().getText(0, len);
		if (nodeName.contains("ns=")) {
            datValue = sqm_WorkClient.getDataValue(nodeName); // by SDKclient
            if (datValue != null  ) {
				AIV_GUI.writeOnInfoText(nodeName + " Value= ") ;
       	        AIV_GUI.writeOnInfoText(datValue.getValue().getValue().toString()+" \n", Color.blue, true, false, false, true, 12);
        	} else {
   	       		 AIV_GUI.writeOnInfoText(" error detected on node "+nodeName +"\n", Color.RED, true, false, true, true, 15);         
        	}
    	}  else {
           	 AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
       		 AIV_GUI.writeOnInfoText("nodeName not vallid: "+nodeName+"\n", Color.RED, true, false, true, true, 12);         
      	 }
	}
	
	
	/**
	 * Adds the large value and temperature readouts with their labels, the Reconnect button and
	 * the error number label, all at fixed bounds right of the small fields.
	 */
	public  void addSidePanel() {
		JLabel deviceNameLabel_5 = new JLabel("SQM_Value");
		deviceNameLabel_5.setHorizontalAlignment(SwingConstants.CENTER);
		deviceNameLabel_5.setForeground(Color.BLUE);
		deviceNameLabel_5.setFont(new Font("Tahoma", Font.BOLD, 12));
		deviceNameLabel_5.setBounds(426, 53, 104, 25);
		getContentPane().add(deviceNameLabel_5);
		
		bigValueField = new JTextField();
		bigValueField.setForeground(Color.BLUE);
		bigValueField.setText("000,0");
		bigValueField.setHorizontalAlignment(SwingConstants.CENTER);
		bigValueField.setFont(new Font("Tahoma", Font.BOLD, 28));
		bigValueField.setColumns(10);
		bigValueField.setBackground(new Color(255, 255, 230));
		bigValueField.setBounds(426, 78, 104, 49);
		getContentPane().add(bigValueField);
		
		bigTempField = new JTextField();
		bigTempField.setForeground(new Color(178, 34, 34));
		bigTempField.setText("000.0");
		bigTempField.setHorizontalAlignment(SwingConstants.CENTER);
		bigTempField.setFont(new Font("Tahoma", Font.BOLD, 28));
		bigTempField.setColumns(10);
		bigTempField.setBackground(new Color(255, 255, 230));
		bigTempField.setBounds(426, 159, 104, 49);
		getContentPane().add(bigTempField);
		
		JLabel deviceNameLabel_5_1 = new JLabel("SQM_Temp.");
		deviceNameLabel_5_1.setHorizontalAlignment(SwingConstants.CENTER);
		deviceNameLabel_5_1.setForeground(new Color(178, 34, 34));
		deviceNameLabel_5_1.setFont(new Font("Tahoma", Font.BOLD, 12));
		deviceNameLabel_5_1.setBounds(426, 133, 104, 25);
		getContentPane().add(deviceNameLabel_5_1);
		
		JButton btnReconnect = new JButton("Reconnect");
		btnReconnect.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnReconnect.setBounds(228, 263, 115, 36);
		getContentPane().add(btnReconnect);
		// Stops only the working client and rereads the properties, so an edited URL takes effect.
		// It rebuilds the slot chosen by sqmIndex and repoints sqm_WorkClient. With sqmIndex
		// outside 0 to 2, the stopped client stays current. The other two clients and the tree are
		// left as they are.
		btnReconnect.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                sqm_WorkClient.stopClient();  // only the selected is reloadded
                Utils.getProperties();
                
        		if(sqmIndex == 0) { 
        			sqm1_OpcuaClient = new SQM_OpcuaClient();  	
        			sqm1_OpcuaClient.startClient(Utils.sqm1URL);  
        			sqm_WorkClient = sqm1_OpcuaClient;
        		} else if( sqmIndex == 1) {
                	sqm2_OpcuaClient = new SQM_OpcuaClient();  	
        		   	sqm2_OpcuaClient.startClient(Utils.sqm2URL);  
        		   	sqm_WorkClient= sqm2_OpcuaClient;
        		} else if( sqmIndex == 2) {
        		   	sqm3_OpcuaClient = new SQM_OpcuaClient();  	
        		   	sqm3_OpcuaClient.startClient(Utils.sqm3URL);  
        		   	sqm_WorkClient = sqm3_OpcuaClient;
        		}
        		// The same steps as a device switch: keep the history span, then bind a fresh
        		// ErrorForm to the new connection.
        		sqm_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
        		errorForm.dispose();
        		errorForm = new ErrorForm("SQM"+(sqmIndex+1), "sqm_error_index", "sqm_error_info", "sqm_error_reset", 2, sqm_WorkClient.client,  "sqm_error_information", "sqm_error_number" );
            	
            } 
        });
		btnReconnect.setToolTipText("Connect to OPCUA Server & reload properties");
		btnReconnect.setForeground(Color.LIGHT_GRAY);
		btnReconnect.setFont(new Font("Tahoma", Font.BOLD, 12));
		btnReconnect.setBackground(Color.BLUE);

		// The heartbeat thread rewrites this label every second with the working client's error
		// number.
		errorNoLabel.setForeground(new Color(220, 20, 60));
		errorNoLabel.setBorder(new LineBorder(new Color(255, 0, 0), 1, true));
		errorNoLabel.setBounds(436, 11, 85, 20);
		getContentPane().add(errorNoLabel);
	}

	/**
	 * Turns the shared DataInputForm back into an OPC UA write. It recovers the list index from
	 * the label prefix and picks the list from the title, checking "SET", then "CMD", then "MODE".
	 * It then converts the typed text with the node's data type and writes it. Example: "3) name
	 * [x]" gives "3", which gives index 3.
	 */
	public static void sqmSetValueToOpcuaServer() {

		String setVal = DataInputForm.acsNameLabel.getText();
		// The label must begin with the index and ")", as jtreeToOpcua writes it. Without ")",
		// indexOf returns -1 and substring throws before any write.
		setVal = setVal.substring(0, setVal.indexOf(")")).trim();
		int opcIndex = Integer.parseInt(setVal);
		String nodeName = "";
		String nodeType = ""; 
		if (DataInputForm.frmDatainputform.getTitle().contains("SET")) {
			nodeName = sqm_WorkClient.sqmICD.set_NodeName_List.get(opcIndex);
			nodeType = sqm_WorkClient.sqmICD.set_DataType_List.get(opcIndex);
			} else if (DataInputForm.frmDatainputform.getTitle().contains("CMD")) {
			nodeName = sqm_WorkClient.sqmICD.cmd_NodeName_List.get(opcIndex);
			nodeType = sqm_WorkClient.sqmICD.cmd_DataType_List.get(opcIndex);
		} else if (DataInputForm.frmDatainputform.getTitle().contains("MODE")) {
			nodeName = sqm_WorkClient.sqmICD.mode_NodeName_List.get(opcIndex);
			nodeType = sqm_WorkClient.sqmICD.mode_DataType_List.get(opcIndex);
		} else {
			// A title without any of the three words writes nothing and leaves the form open.
			System.out.println("WRONG data...");
			return;
		}
		// Keeps the text after the last "=". For example, "ns=2;s=Foo" gives "Foo". The write
		// below always uses namespace index 2 with that string identifier, whatever namespace
		// nodeName states.
		String browserName = nodeName.substring(nodeName.lastIndexOf("=") + 1);
		String val = DataInputForm.enterDataValueField.getText().trim();
		try {
			        sqm_WorkClient.client.writeValue(new NodeId(2, browserName),
					AIV_GUI.opcuaUtils.setInitValue(nodeType, val));

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		// Runs whether or not the write succeeded. It logs the node's current value and then hides
		// the form.
		getOPCUAdata(nodeName);
		DataInputForm.frmDatainputform.setVisible(false);
	}
	
	/**
	 * The root gets four children in fixed order: GetList, SetList, CmdList and ModeList. Their
	 * names must match the switch cases in jtreeToOpcua. Each child gets one leaf per ACS name
	 * from the working client's ICD.
	 */
	public void treeSetModel()  {
    	// The anonymous subclass's instance initializer fills the root as it is built, and
    	// super.add attaches each list node to that root.
    	tree.setModel(new DefaultTreeModel(
    			new DefaultMutableTreeNode("OPCUA_node_list") {
    				{
	    				DefaultMutableTreeNode node_get = new DefaultMutableTreeNode("GetList");
	                    for (int g=0; g < sqm_WorkClient.sqmICD.get_ACSName_List.size();  g++) { 
	                    	node_get.add(new DefaultMutableTreeNode(sqm_WorkClient.sqmICD.get_ACSName_List.get(g)));  
	                    }
	                    super.add(node_get);
	                    
	           			DefaultMutableTreeNode node_set = new DefaultMutableTreeNode("SetList");
	                    for (int g=0; g < sqm_WorkClient.sqmICD.set_ACSName_List.size();  g++) { 
	                    	node_set.add(new DefaultMutableTreeNode(sqm_WorkClient.sqmICD.set_ACSName_List.get(g)));  
	                    }
	                    super.add(node_set);
	                    
	                    DefaultMutableTreeNode node_cmd = new DefaultMutableTreeNode("CmdList");
	                    for (int g=0; g < sqm_WorkClient.sqmICD.cmd_ACSName_List.size();  g++) { 
	                    	node_cmd.add(new DefaultMutableTreeNode(sqm_WorkClient.sqmICD.cmd_ACSName_List.get(g)));  
	                    }
	                    super.add(node_cmd); 
	                    
	           			DefaultMutableTreeNode node_mode = new DefaultMutableTreeNode("ModeList");
	                    for (int g=0; g < sqm_WorkClient.sqmICD.mode_ACSName_List.size();  g++) { 
	                    	node_mode.add(new DefaultMutableTreeNode(sqm_WorkClient.sqmICD.mode_ACSName_List.get(g)));  
	                    }
	                    super.add(node_mode);
	                }
    			}
    		));
	}
	
	/**
	 * These are assigned in the constructor and in addSidePanel, and the heartbeat thread reads
	 * them every second.
	 */
	private JTextField textField_0;
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	private JTextField bigValueField;
	private JTextField bigTempField;
	private JTextField textFieldTime;
	
}
