/*
 * Shows live readings from one of two weather-station OPC UA clients and lets the user browse,
 * read, plot and write the nodes listed in that client's ICD. The constructor starts both clients,
 * makes the first one the working client in static ws_WorkClient, builds the node tree from its
 * lists and starts a thread that refreshes the fields each second. A tree click goes through
 * jtreeToOpcua to getOPCUAdata, showHistoryPlot or the shared DataInputForm, whose label and title
 * wsSetValueToOpcuaServer later parses to write the value. The station selector and Reconnect swap
 * ws_WorkClient, so every reader follows the switch.
 */
package asc.client;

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

public class ASCGUI extends JFrame 
{
	/**
	 * Has two entries: index 0 selects ws1_OpcuaClient and any other index selects
	 * ws2_OpcuaClient. Its listener also records the index in wsIndex.
	 */
	public JComboBox deviceComboBox = new JComboBox();
	
	/**
	 * The client that every method, the refresh thread and the ErrorForm act on. It is static so
	 * the static helpers getOPCUAdata, showHistoryPlot and wsSetValueToOpcuaServer can reach it
	 * without an instance. In this class it is only ever set to ws1_OpcuaClient or
	 * ws2_OpcuaClient, by the constructor, the station selector and Reconnect.
	 */
	public static ASC_OpcuaClient 	ws_WorkClient;
	/**
	 * Both clients are created with the frame and connected in the constructor. Reconnect replaces
	 * the selected one with a fresh instance, so a reference to either taken earlier can point at
	 * a stopped client.
	 */
	public ASC_OpcuaClient 			ws1_OpcuaClient = new ASC_OpcuaClient();
	public ASC_OpcuaClient 			ws2_OpcuaClient = new ASC_OpcuaClient();

	/**
	 * Holds 0 for WS1 and 1 for WS2 and is kept in step with deviceComboBox. Reconnect reads it to
	 * pick which client to rebuild and to name the new ErrorForm "WS"+(wsIndex+1).
	 */
	public int 		wsIndex = 0;
	/**
	 * Recreated whenever the working client changes, because it is constructed around one client's
	 * connection object.
	 */
	public ErrorForm 				errorForm;
	/**
	 * Created when the class loads. The form's title, labels and entry field are reached below
	 * through DataInputForm's static members.
	 */
	public static DataInputForm 	wsDataInputForm = new DataInputForm("WS");
	/**
	 * One shared plot window. showHistoryPlot clears and refills its time series on each request,
	 * so it only shows the node asked for last.
	 */
	public static HistoryPlot 		historyPlot 	= new HistoryPlot();
	/**
	 * When ticked, a click on a GetList leaf also plots that node's history after reading it.
	 */
	public JCheckBox 				historyCheckBox = new JCheckBox("PlotHistory");
	public JTree 					tree = new JTree();  
	
	public JButton exitButton = new JButton("END");
	/**
	 * A bullet whose colour the refresh thread sets once a second to show whether the client's
	 * heartbeat counter moved.
	 */
	public static JLabel ledLabel = new JLabel("\u2022");
	/**
	 * Its entries run from "-0Hr" to "-24Hr". The selected index is copied into the working
	 * client's historyIndex.
	 */
	public JComboBox historyComboBox = new JComboBox();
	/**
	 * Static so that main can disable it on the instance it creates. Elsewhere it stays enabled
	 * and only hides the frame.
	 */
	public static JMenuItem hideNewMenuItem = new JMenuItem("Hide");
	/**
	 * Rewritten each second by the refresh thread with the value of node ns=2;s=ws_error_number.
	 */
	public JLabel errorNoLabel = new JLabel("ErrNo=");
	/**
	* Launch the application.
	*/
	public static void main(String[] args) 
	{
		// Start-up runs on the Swing event thread, including the OPC UA connections opened by the
		// constructor.
		EventQueue.invokeLater(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					// This must run before the constructor, which reads Utils.ws1URL and
					// Utils.ws2URL to start the clients.
					Utils.getProperties(); // read ini file

					AIV_GUI.consolle.setVisible(true); //start..
						
					ASCGUI perScreen = new ASCGUI("");
					perScreen.setVisible(true);
					// The constructor hides the END button, and it is shown only for this
					// standalone launch. Closing from the title bar does nothing, so END with its
					// System.exit is the way to quit.
					perScreen.exitButton.setVisible(true);
					
					hideNewMenuItem.setEnabled(false);
				} 
				catch (Exception e) 
				{
					// A failure anywhere in start-up is only printed, and the frame may then never
					// appear.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	* Create the application.
	*/
	public ASCGUI(String devCode) 
	{
		setTitle("SQMGUI - v1.1.0 - PBr041122 for ASTRI-MiniArray Project ");
		setIconImage(Toolkit.getDefaultToolkit().getImage("./conf/davis.png"));

		// Both stations are connected up front, so switching station later only changes which
		// client is used.
		ws1_OpcuaClient.startClient(Utils.ws1URL);
		ws2_OpcuaClient.startClient(Utils.ws2URL);

		// Set before heartBeatThread starts and before treeSetModel runs, since both read
		// ws_WorkClient straight away.
		ws_WorkClient = ws1_OpcuaClient;

    	
		// The same names and the argument 2 are repeated verbatim wherever the form is rebuilt for
		// another client.
		errorForm = new ErrorForm("WS1","ws_error_index","ws_error_info","ws_error_reset", 
				   	2,ws_WorkClient.client,"ws_error_information","ws_error_number");    	
		
		// The thread object was created by its field initializer before this constructor body ran.
		// Its loop sleeps one second before it first writes the text fields, which are created
		// further down this constructor.
		heartBeatThread.start();
		
	    setResizable(false);
		
	    JMenuBar menuBar = new JMenuBar();
	    setJMenuBar(menuBar);
	    
	    JMenu wsNewMenu = new JMenu("File");
	    wsNewMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
	    menuBar.add(wsNewMenu);
	
	    hideNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));	    
	    hideNewMenuItem.addActionListener(new ActionListener() 
	    {
        	public void actionPerformed(ActionEvent e) 
        	{
        		// Only hides the frame. The clients and the refresh thread keep running.
        		setVisible(false);
        	}
        });
	    	
	    
	    wsNewMenu.add(hideNewMenuItem);
	        
	    JMenuItem mntmNewMenuItem = new JMenuItem("Consolle");
	    mntmNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
	    mntmNewMenuItem.addActionListener(new ActionListener() 
		    {
		        public void actionPerformed(ActionEvent e) 
		        {
		        	if(e.getID() == ActionEvent.ACTION_PERFORMED) 
		        		AIV_GUI.consolle.setVisible(true);
		        }
		    });	    
	    
	    JMenuItem mntmNewMenuItem_1 = new JMenuItem("ErrorForm");
	    mntmNewMenuItem_1.addActionListener(new ActionListener() 
	    {
	        public void actionPerformed(ActionEvent e) 
	        {
	        	// Shows whichever ErrorForm is current, which is the one built for the working
	        	// client.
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
		menuBar.add(deviceNameLabel_1);
	     
		// On a station switch this sets wsIndex and ws_WorkClient, carries the chosen history
		// range over and replaces the ErrorForm with one bound to the new client's connection. The
		// tree is not rebuilt, so it keeps the lists it was first built from.
		deviceComboBox.addActionListener(new ActionListener()
		 {
			public void actionPerformed(ActionEvent e)
			{
				int indx = deviceComboBox.getSelectedIndex();
				wsIndex  = indx;
				if(indx == 0)
				{
					ws_WorkClient = ws1_OpcuaClient; // WS1
				}
				else
				{
					ws_WorkClient = ws2_OpcuaClient;   // WS2
				}
				ws_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
				// The old form is disposed before the new one is created. The new one is named
				// "WS"+(indx+1), so index 1 gives "WS2".
				errorForm.dispose();
				errorForm = new ErrorForm("WS"+(indx+1),"ws_error_index","ws_error_info","ws_error_reset",
					    2,ws_WorkClient.client,"ws_error_information","ws_error_number");    	
			}
		}); 		
		
		deviceComboBox.setModel(new DefaultComboBoxModel(new String[] {"\u2022 WS1 near ASTRI6", "\u2022 __WS2 near.."}));
	    // JComboBox fires its action listeners on setSelectedIndex even when the selection does
	    // not change, so this runs the listener above once. The first ErrorForm is replaced at
	    // once, and ws1's historyIndex takes -1 from the still-empty history box until that box is
	    // filled below.
	    deviceComboBox.setSelectedIndex(0);
	    deviceComboBox.setInheritsPopupMenu(true);
	    deviceComboBox.setFont(new Font("Tahoma", Font.BOLD, 14));
	    deviceComboBox.setBackground(Color.YELLOW);
		menuBar.add(deviceComboBox);

		Component horizontalStrut_1 = Box.createHorizontalStrut(6);
		menuBar.add(horizontalStrut_1);
			
		// Shows "Updated at:" followed by the working client's isoStamp, refreshed each second.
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
		ledLabel.setPreferredSize(new Dimension(20,4));
		ledLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		ledLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ledLabel.setForeground(Color.RED);
		ledLabel.setFont(new Font("Tahoma", Font.BOLD, 25));
		menuBar.add(ledLabel);
		
		// With a null layout, every component below is placed by its own setBounds coordinates
		// inside the fixed frame size set in initialize.
		getContentPane().setLayout(null);
		
		
	    // Reads ws_WorkClient's ICD lists, so it must come after the client assignment above. Here
	    // the tree is built from WS1's lists only.
	    treeSetModel();
	    
	    JScrollPane scrollPane = new JScrollPane();
	    scrollPane.setBounds(10, 0, 187, 309);
	    getContentPane().add(scrollPane);
	    
	    scrollPane.setViewportView(tree);
	    
	    tree.addMouseListener(new MouseAdapter() 
	    {
	        public void mousePressed(MouseEvent e) 
	        {
	            // The path is null when the press falls outside any row.
	            TreePath tp = tree.getPathForLocation(e.getX(), e.getY());

	            if (tp == null) 
	            	return;
	            else
	            if(tp.getPath().length == 3)
	            	jtreeToOpcua(tp.getPath()[1].toString(),tp.getPath()[2].toString());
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
	    historyCheckBox.setBounds(10, 320, 89, 20);
	    getContentPane().add(historyCheckBox);
	    
	    exitButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
	    exitButton.setToolTipText("End");
	    exitButton.setBounds(441, 320, 74, 36);
	    // Hidden by default. main makes it visible for a standalone run.
	    exitButton.setVisible(false);
	    getContentPane().add(exitButton);
	    
	    exitButton.addMouseListener(new MouseAdapter() 
	    {
	    	public void mouseClicked(MouseEvent arg0) 
	    	{
	    		System.exit(0);
	    	}
	    });
	    
	    exitButton.setForeground(Color.BLUE);
	    exitButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	    exitButton.setBackground(Color.LIGHT_GRAY);
	    // Builds "-0Hr" to "-24Hr", so the selected index matches the number in the label; for
	    // example, index 3 is "-3Hr".
	    String hStr[]= new String[25];
	    for(int ix=0; ix<=24;ix++)
	    	hStr[ix] = "-"+String.valueOf(ix)+"Hr";
	     
	    // The listener is added before the model is set, so the setSelectedIndex(1) below already
	    // reaches it and sets the working client's historyIndex to 1.
	    historyComboBox.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				
				// The index goes to whichever client is current when the selection is made; a
				// station switch or Reconnect copies it to the new one.
				ws_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
			}
		});
	    historyComboBox.setModel(new DefaultComboBoxModel(hStr));
	    historyComboBox.setSelectedIndex(1); //1Hr...
	    historyComboBox.setBackground(Color.ORANGE);
	    historyComboBox.setBounds(109, 319, 88, 24);
	    getContentPane().add(historyComboBox);
	    
	    // Each row below pairs a label with a text field. The field variables are declared at the
	    // end of the class and filled by the refresh thread.
	    JLabel deviceNameLabel = new JLabel("External Temp:");
	    deviceNameLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel.setForeground(Color.BLUE);
	    deviceNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel.setBounds(207, 11, 104, 25);
	    getContentPane().add(deviceNameLabel);
	    
	    extTempField = new JTextField();

	    extTempField.setText("---");
	    extTempField.setHorizontalAlignment(SwingConstants.CENTER);
	    extTempField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    extTempField.setColumns(10);
	    extTempField.setBackground(new Color(255, 255, 230));
	    extTempField.setBounds(321, 11, 70, 25);
	    getContentPane().add(extTempField);
	    
	    JLabel deviceNameLabel_2 = new JLabel("External Umid:");
	    deviceNameLabel_2.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel_2.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel_2.setForeground(Color.BLUE);
	    deviceNameLabel_2.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel_2.setBounds(207, 35, 104, 25);
	    getContentPane().add(deviceNameLabel_2);
	    

	    extUmidField = new JTextField();

	    extUmidField.setText("---");
	    extUmidField.setHorizontalAlignment(SwingConstants.CENTER);
	    extUmidField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    extUmidField.setColumns(10);
	    extUmidField.setBackground(new Color(255, 255, 230));
	    extUmidField.setBounds(321, 35, 70, 25);
	    getContentPane().add(extUmidField);
	    
	    JLabel deviceNameLabel_3 = new JLabel("Inside Temp:");
	    deviceNameLabel_3.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel_3.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel_3.setForeground(Color.BLUE);
	    deviceNameLabel_3.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel_3.setBounds(207, 60, 104, 25);
	    getContentPane().add(deviceNameLabel_3);
	    
	    insideTempField = new JTextField();

	    insideTempField.setText("---");
	    insideTempField.setHorizontalAlignment(SwingConstants.CENTER);
	    insideTempField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    insideTempField.setColumns(10);
	    insideTempField.setBackground(new Color(255, 255, 230));
	    insideTempField.setBounds(321, 60, 70, 25);
	    getContentPane().add(insideTempField);
	    
	    JLabel deviceNameLabel_4 = new JLabel("Inside Umid:");
	    deviceNameLabel_4.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel_4.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel_4.setForeground(Color.BLUE);
	    deviceNameLabel_4.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel_4.setBounds(207, 84, 104, 25);
	    getContentPane().add(deviceNameLabel_4);
	    
	    insideUmidField = new JTextField();

	    insideUmidField.setText("---");
	    insideUmidField.setHorizontalAlignment(SwingConstants.CENTER);
	    insideUmidField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    insideUmidField.setColumns(10);
	    insideUmidField.setBackground(new Color(255, 255, 230));
	    insideUmidField.setBounds(321, 84, 70, 25);
	    getContentPane().add(insideUmidField);
	    
	    JLabel deviceNameLabel_5 = new JLabel("Wind Speed:");
	    deviceNameLabel_5.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel_5.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel_5.setForeground(Color.BLUE);
	    deviceNameLabel_5.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel_5.setBounds(207, 109, 104, 25);
	    getContentPane().add(deviceNameLabel_5);
	    
	    windSpeedField = new JTextField();

	    windSpeedField.setText("---");
	    windSpeedField.setHorizontalAlignment(SwingConstants.CENTER);
	    windSpeedField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    windSpeedField.setColumns(10);
	    windSpeedField.setBackground(new Color(255, 255, 230));
	    windSpeedField.setBounds(321, 109, 70, 25);
	    getContentPane().add(windSpeedField);
	    
	    JLabel deviceNameLabel_6 = new JLabel("Wind Direction:");
	    deviceNameLabel_6.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel_6.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel_6.setForeground(Color.BLUE);
	    deviceNameLabel_6.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel_6.setBounds(207, 134, 104, 25);
	    getContentPane().add(deviceNameLabel_6);
	    
	    windDirField = new JTextField();

	    windDirField.setText("---");
	    windDirField.setHorizontalAlignment(SwingConstants.CENTER);
	    windDirField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    windDirField.setColumns(10);
	    windDirField.setBackground(new Color(255, 255, 230));
	    windDirField.setBounds(321, 134, 70, 25);
	    getContentPane().add(windDirField);
	    
	    JLabel deviceNameLabel_7 = new JLabel("Atm. Pressure:");
	    deviceNameLabel_7.setBorder(new EmptyBorder(1, 1, 1, 1));
	    deviceNameLabel_7.setHorizontalAlignment(SwingConstants.LEFT);
	    deviceNameLabel_7.setForeground(Color.BLUE);
	    deviceNameLabel_7.setFont(new Font("Tahoma", Font.BOLD, 12));
	    deviceNameLabel_7.setBounds(207, 158, 104, 25);
	    getContentPane().add(deviceNameLabel_7);
	    
	    pressureField = new JTextField();

	    pressureField.setText("---");
	    pressureField.setHorizontalAlignment(SwingConstants.CENTER);
	    pressureField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    pressureField.setColumns(10);
	    pressureField.setBackground(new Color(255, 255, 230));
	    pressureField.setBounds(321, 158, 70, 25);
	    getContentPane().add(pressureField);
	    
	    JLabel lblSolarRadiation = new JLabel("Solar Radiation:");
	    lblSolarRadiation.setBorder(new EmptyBorder(1, 1, 1, 1));
	    lblSolarRadiation.setHorizontalAlignment(SwingConstants.LEFT);
	    lblSolarRadiation.setForeground(Color.BLUE);
	    lblSolarRadiation.setFont(new Font("Tahoma", Font.BOLD, 12));
	    lblSolarRadiation.setBounds(207, 183, 104, 25);
	    getContentPane().add(lblSolarRadiation);
	    
	    solarRadField = new JTextField();

	    solarRadField.setText("---");
	    solarRadField.setHorizontalAlignment(SwingConstants.CENTER);
	    solarRadField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    solarRadField.setColumns(10);
	    solarRadField.setBackground(new Color(255, 255, 230));
	    solarRadField.setBounds(321, 183, 70, 25);
	    getContentPane().add(solarRadField);
	    
	    JLabel lblUv = new JLabel("UV Index:");
	    lblUv.setBorder(new EmptyBorder(1, 1, 1, 1));
	    lblUv.setHorizontalAlignment(SwingConstants.LEFT);
	    lblUv.setForeground(Color.BLUE);
	    lblUv.setFont(new Font("Tahoma", Font.BOLD, 12));
	    lblUv.setBounds(207, 208, 104, 25);
	    getContentPane().add(lblUv);
	    
	    uvIndexField = new JTextField();

	    uvIndexField.setText("---");
	    uvIndexField.setHorizontalAlignment(SwingConstants.CENTER);
	    uvIndexField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    uvIndexField.setColumns(10);
	    uvIndexField.setBackground(new Color(255, 255, 230));
	    uvIndexField.setBounds(321, 208, 70, 25);
	    getContentPane().add(uvIndexField);
	    
	    JLabel lblRain = new JLabel("Console Batt.:");
	    lblRain.setBorder(new EmptyBorder(1, 1, 1, 1));
	    lblRain.setHorizontalAlignment(SwingConstants.LEFT);
	    lblRain.setForeground(Color.BLUE);
	    lblRain.setFont(new Font("Tahoma", Font.BOLD, 12));
	    lblRain.setBounds(207, 233, 104, 25);
	    getContentPane().add(lblRain);
	    
	    consoleBattField = new JTextField();

	    consoleBattField.setText("---");
	    consoleBattField.setHorizontalAlignment(SwingConstants.CENTER);
	    consoleBattField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    consoleBattField.setColumns(10);
	    consoleBattField.setBackground(new Color(255, 255, 230));
	    consoleBattField.setBounds(321, 233, 70, 25);
	    getContentPane().add(consoleBattField);
	    
	    JLabel lblIssBattstatus = new JLabel("ISS Batt.Status:");
	    lblIssBattstatus.setBorder(new EmptyBorder(1, 1, 1, 1));
	    lblIssBattstatus.setHorizontalAlignment(SwingConstants.LEFT);
	    lblIssBattstatus.setForeground(Color.BLUE);
	    lblIssBattstatus.setFont(new Font("Tahoma", Font.BOLD, 12));
	    lblIssBattstatus.setBounds(207, 258, 104, 25);
	    getContentPane().add(lblIssBattstatus);
	    
	    issBattStatusField = new JTextField();

	    issBattStatusField.setText("---");
	    issBattStatusField.setHorizontalAlignment(SwingConstants.CENTER);
	    issBattStatusField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    issBattStatusField.setColumns(10);
	    issBattStatusField.setBackground(new Color(255, 255, 230));
	    issBattStatusField.setBounds(321, 258, 70, 25);
	    getContentPane().add(issBattStatusField);
	    
	    JLabel lblDewpointTemp = new JLabel("Dewpoint Temp:");
	    lblDewpointTemp.setBorder(new EmptyBorder(1, 1, 1, 1));
	    lblDewpointTemp.setHorizontalAlignment(SwingConstants.LEFT);
	    lblDewpointTemp.setForeground(Color.BLUE);
	    lblDewpointTemp.setFont(new Font("Tahoma", Font.BOLD, 12));
	    lblDewpointTemp.setBounds(207, 282, 104, 25);
	    getContentPane().add(lblDewpointTemp);
	    
	    dewpointField = new JTextField();

	    dewpointField.setText("---");
	    dewpointField.setHorizontalAlignment(SwingConstants.CENTER);
	    dewpointField.setFont(new Font("Tahoma", Font.BOLD, 14));
	    dewpointField.setColumns(10);
	    dewpointField.setBackground(new Color(255, 255, 230));
	    dewpointField.setBounds(321, 282, 70, 25);
	    getContentPane().add(dewpointField);
	    
	    // Adds more components that the refresh thread also writes. It runs before initialize sets
	    // the frame bounds.
	    addSidePanel();
	    
	    
	    initialize();
	}
	
	/**
	* Initialize the contents of the frame.
	*/
	private void initialize() 
	{
		// The frame is 564 by 428 pixels. Closing from the title bar is ignored, so the window
		// goes away only through Hide or END.
		setBounds(100, 100, 564, 428);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	     
	/**
	 * Handles a click on a leaf, where nodeList is the list name and acsName the leaf label.
	 * Nothing is read or shown unless the working client reports a connection. A matching GetList
	 * entry is read and described, while matching SetList, CmdList and ModeList entries open
	 * DataInputForm prefilled for writing. Duplicate names are each handled in turn, and the last
	 * match sets nodeName. Each case returns, so only a list name outside the four cases reaches
	 * the error at the end.
	 */
	private void jtreeToOpcua(String nodeList,String acsName) 
	    {
	    	String nodeName = "";

	    	// "unit" remains the axis label when no GetList entry matches.
	    	String unitString="unit";
        	int ix;

        	if (!ws_WorkClient.client.isConnected()) 
        		{
        			AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
        			AIV_GUI.writeOnInfoText(" WS OPCUA-Server is not connected \n",Color.RED, true, false, true,true, 12);
        			return;
        		}
       
        	switch(nodeList)
        		{
        			case "GetList":
        				// GetList names are trimmed before the comparison, while the other lists
        				// compare names exactly as stored.
        				for(ix=0;ix<ws_WorkClient.wsICD.get_ACSName_List.size(); ix++)
        		    			{
        		    				if(acsName.equals(ws_WorkClient.wsICD.get_ACSName_List.get(ix).trim()))
        		    					{
        		    						nodeName = ws_WorkClient.wsICD.get_NodeName_List.get(ix);
        		    						unitString = ws_WorkClient.wsICD.get_Unit_List.get(ix);
        		    						getOPCUAdata(nodeName);
        		    						AIV_GUI.writeOnInfoText("Description: " +
        		    								ws_WorkClient.wsICD.get_Description_List.get(ix)+" \n", Color.BLUE,true, false, false,true,10);
        		    								
        		    					} 		    					
        		    			}
        				// The plot is drawn once, after the loop, for the nodeName and unit of the
        				// last matching entry.
        				if(historyCheckBox.isSelected())
        					showHistoryPlot(nodeName,acsName,unitString);
        				return;
        			case "SetList":
        				for(ix=0;ix<ws_WorkClient.wsICD.set_ACSName_List.size(); ix++)
        		    			{
        		    				if(acsName.equals(ws_WorkClient.wsICD.set_ACSName_List.get(ix)))
        		    					{
        		    						nodeName = ws_WorkClient.wsICD.set_NodeName_List.get(ix);

        		    					// The label starts with the list index and ")" and the
        		    					// title names SET, CMD or MODE; for example, index 4 gives
        		    					// "4) name [default]". wsSetValueToOpcuaServer parses both
        		    					// to find the node to write, so these formats must stay as
        		    					// they are.
        		    					DataInputForm.setDeviceCode("ASC");
        		    					DataInputForm.frmDatainputform.setVisible(true);
        		    					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... SET");
           		    					DataInputForm.acsNameLabel.setText(String.valueOf(ix)+") "+acsName+
           		    							" ["+ws_WorkClient.wsICD.set_DefaultValue_List.get(ix)+"]");
        		    					DataInputForm.opcuaNameLabel.setText(ws_WorkClient.wsICD.set_NodeName_List.get(ix)+
        		    							" ["+ws_WorkClient.wsICD.set_DataType_List.get(ix)+"]");
        		    					DataInputForm.enterDataValueField.setToolTipText(ws_WorkClient.wsICD.set_Description_List.get(ix));
        		    					// SET entries are prefilled, in black, with the value read
        		    					// from the server now. The field is empty if that read
        		    					// fails.
        		    					DataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));
        		    					AIV_GUI.writeOnInfoText("Description: "+
        		    							ws_WorkClient.wsICD.set_Description_List.get(ix)+" \n", Color.blue,true, false, false,true,10);
        		    					DataInputForm.enterDataValueField.setForeground(Color.BLACK);
        		    					}
        		    			}
				      return;
        			case "CmdList":
        				for(ix=0;ix<ws_WorkClient.wsICD.cmd_ACSName_List.size(); ix++)
        		    			{
        		    				if(acsName.equals(ws_WorkClient.wsICD.cmd_ACSName_List.get(ix)))
        		    					{
        		    						nodeName = ws_WorkClient.wsICD.cmd_NodeName_List.get(ix);

        		    					DataInputForm.setDeviceCode("ASC");
        		    					DataInputForm.frmDatainputform.setVisible(true);
        		    					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... CMD");
           		    					DataInputForm.acsNameLabel.setText(String.valueOf(ix)+") " +acsName+
           		    							" ["+ws_WorkClient.wsICD.cmd_DefaultValue_List.get(ix)+"]");
        		    					DataInputForm.opcuaNameLabel.setText(ws_WorkClient.wsICD.cmd_NodeName_List.get(ix)+
        		    							" ["+ws_WorkClient.wsICD.cmd_DataType_List.get(ix)+"]");
        		    					DataInputForm.enterDataValueField.setToolTipText(ws_WorkClient.wsICD.cmd_Description_List.get(ix));
        		    					// CMD and MODE entries are prefilled with the value
        		    					// configured in the ICD list, shown red for commands and
        		    					// dark gray for modes. The node is still read so that its
        		    					// current value is printed.
        		    					DataInputForm.enterDataValueField.setText(ws_WorkClient.wsICD.cmd_CmdOrModeValue_List.get(ix));
        		    					DataInputForm.enterDataValueField.setForeground(Color.RED);
        		    					getOPCUAdata(nodeName);
        		    					AIV_GUI.writeOnInfoText("Description: "+
        		    					ws_WorkClient.wsICD.cmd_Description_List.get(ix)+" \n", Color.blue,true, false, false,true,10);

        		    					}
        		    			}
				      return;
        			case "ModeList":
        				for(ix=0;ix<ws_WorkClient.wsICD.mode_ACSName_List.size(); ix++)
        		    			{
        		    				if(acsName.equals(ws_WorkClient.wsICD.mode_ACSName_List.get(ix)))
        		    					{
        		    						nodeName = ws_WorkClient.wsICD.mode_NodeName_List.get(ix);
        		    						
        		    					DataInputForm.setDeviceCode("ASC");
        		    					DataInputForm.frmDatainputform.setVisible(true);
        		    					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... MODE");
           		    					DataInputForm.acsNameLabel.setText(String.valueOf(ix)+") " +acsName+
           		    							" ["+ws_WorkClient.wsICD.mode_DefaultValue_List.get(ix)+"]");
        		    					DataInputForm.opcuaNameLabel.setText(ws_WorkClient.wsICD.mode_NodeName_List.get(ix)+
        		    							" ["+ws_WorkClient.wsICD.mode_DataType_List.get(ix)+"]");
        		    					DataInputForm.enterDataValueField.setToolTipText(ws_WorkClient.wsICD.mode_Description_List.get(ix));
        		    					DataInputForm.enterDataValueField.setText(ws_WorkClient.wsICD.mode_CmdOrModeValue_List.get(ix));
        		    					DataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
        		    					getOPCUAdata(nodeName);
        		    					AIV_GUI.writeOnInfoText("Description: "+
        		    							ws_WorkClient.wsICD.mode_Description_List.get(ix)+" \n", Color.blue,true, false, false,true,10);
        		    					}
        		    			}
				      return;

        		}
        		// Reached only when nodeList is none of the four list names.
        		AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
        		AIV_GUI.writeOnInfoText(" acsCommand not valid: "+acsName+"\n",Color.RED, true, false, true,true, 12);

		        } 
		    
	/**
	 * Reads one node through the working client and prints its value. It returns the value as
	 * text, or "" when the name lacks "ns=" or the read yields null. It is static so
	 * wsSetValueToOpcuaServer can read a node back after writing it.
	 */
	public static String getOPCUAdata(String nodeName) // single!!
		      {
		    		DataValue datValue = null;
		    		// A name without "ns=" is rejected before any read is tried; for example,
		    		// "ws_error_number" is rejected where "ns=2;s=ws_error_number" is read.
		    		if(nodeName.contains("ns="))
		    			{
		    				datValue = ws_WorkClient.getDataValue(nodeName);
		    				if (datValue != null) 
		    				{
		    					AIV_GUI.writeOnInfoText(nodeName+" Value= "+
		    							datValue.getValue().getValue().toString()+
		    							" \n",Color.blue, true, false, false, true, 12);
		    					return datValue.getValue().getValue().toString();
		    				} 
		    				else 
		    				{
		    					AIV_GUI.writeOnInfoText(" error detected on node "+nodeName+"\n",Color.RED, true, false, true,true, 15);
		    				    return "";
		    				}
		    			}
		    		AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
		    		AIV_GUI.writeOnInfoText(" nodeName not valid: "+nodeName+"\n",Color.RED, true, false, true,true, 12);
		    		return "";
		    	}	    		
		    	        
	   
	/**
	 * Reads one node's history through the working client and loads it into the shared plot. The
	 * axis labels, series key and title are reset and the series is cleared, then each DataValue
	 * is added at its source timestamp as a double. A null result leaves the plot as it was, and
	 * any exception is printed without making the plot visible.
	 */
	public static void showHistoryPlot(String nodeName,String acsName,String unitString) 
	{
			DataValue[] dValue = null;
			try
			{	
					dValue = ws_WorkClient.readHistory(nodeName);
					if (dValue != null) 
						{
										
							historyPlot.unitString = unitString;
							historyPlot.chart.getXYPlot().getDomainAxis().setLabel("time");
							historyPlot.chart.getXYPlot().getRangeAxis().setLabel(unitString);
							// Cleared first so that points from the previous node do not mix with
							// these.
							historyPlot.timeSeries.clear();
							historyPlot.timeSeries.setKey("opcuaNode: "+nodeName);
							historyPlot.chart.setTitle(acsName);
							// Points are keyed at millisecond resolution. JFreeChart's
							// TimeSeries.add throws when two values share the same millisecond,
							// and that exception lands in the catch before setVisible is reached.
							for (int ix = 0; ix < dValue.length; ix++)
							        historyPlot.timeSeries.add(new Millisecond(dValue[ix].getSourceTimestamp().getUtcCalendar().getTime()),
							        							dValue[ix].getValue().doubleValue());
							historyPlot.setVisible(true); 							
						}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());	
    		}
	}
		
		/**
		 * Writes a prompt to the info text, then reads and prints the current value of nodeName
		 * the same way getOPCUAdata does, without returning it. A name without "ns=" gets the
		 * invalid-name message. BadLocationException is declared for the getText call on the info
		 * document.
		 */
		private void jtreeGetEditedText(String nodeName) throws BadLocationException 
		{
				DataValue 	datValue = null;
				AIV_GUI.writeOnInfoText(nodeName+" get new value and press Return:: ");
				AIV_GUI.infoText.getDocument().getText(0,AIV_GUI.infoText.getDocument().getLength());
				if (nodeName.contains("ns=")) 
					{
					datValue = ws_WorkClient.getDataValue(nodeName);
					if (datValue != null) 
					{	
						AIV_GUI.writeOnInfoText(nodeName+" Value= ");
						AIV_GUI.writeOnInfoText(datValue.getValue().getValue().toString()+" \n",Color.blue, true, false, false,true,12);
					} 
					else 
					{
						AIV_GUI.writeOnInfoText(" error detected on node "+nodeName+"\n",Color.RED, true, false, true,true, 15);
									
					}
					}
				else
					{
	    	   			AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
	        			AIV_GUI.writeOnInfoText("nodeName not vallid: "+nodeName+"\n",Color.RED, true, false, true,true, 12);
					}
		}
		
		// sub panel....
		
			public void addSidePanel()
	{
		
		// Places large wind and gust readouts at the right, the WindGust10m and Wind10Avg rows
		// under the main column, the Reconnect button and the error-number label.
		JLabel deviceNameLabel_5 = new JLabel("Wind (km/h)");
		deviceNameLabel_5.setHorizontalAlignment(SwingConstants.LEFT);
		deviceNameLabel_5.setForeground(Color.BLUE);
		deviceNameLabel_5.setFont(new Font("Tahoma", Font.BOLD, 12));
		deviceNameLabel_5.setBounds(426, 53, 104, 25);
		getContentPane().add(deviceNameLabel_5);
		
		extraWindField = new JTextField();
		extraWindField.setForeground(Color.BLUE);
		extraWindField.setText("000,0");
		extraWindField.setHorizontalAlignment(SwingConstants.CENTER);
		extraWindField.setFont(new Font("Tahoma", Font.BOLD, 28));
		extraWindField.setColumns(10);
		extraWindField.setBackground(new Color(255, 255, 230));
		extraWindField.setBounds(426, 78, 104, 49);
		getContentPane().add(extraWindField);
		
		JLabel lblWindGustTemp = new JLabel("WindGust10m:");
		lblWindGustTemp.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblWindGustTemp.setHorizontalAlignment(SwingConstants.LEFT);
		lblWindGustTemp.setForeground(Color.BLUE);
		lblWindGustTemp.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblWindGustTemp.setBounds(207, 307, 104, 25);
		getContentPane().add(lblWindGustTemp);
		
		windGust10mField = new JTextField();
		windGust10mField.setForeground(new Color(0, 0, 0));

		windGust10mField.setText("---");
		windGust10mField.setHorizontalAlignment(SwingConstants.CENTER);
		windGust10mField.setFont(new Font("Tahoma", Font.BOLD, 14));
		windGust10mField.setColumns(10);
		windGust10mField.setBackground(new Color(255, 255, 230));
		windGust10mField.setBounds(321, 307, 70, 25);
		getContentPane().add(windGust10mField);
		
		extraGustField = new JTextField();
		extraGustField.setForeground(new Color(178, 34, 34));

		extraGustField.setText("000.0");
		extraGustField.setHorizontalAlignment(SwingConstants.CENTER);
		extraGustField.setFont(new Font("Tahoma", Font.BOLD, 28));
		extraGustField.setColumns(10);
		extraGustField.setBackground(new Color(255, 255, 230));
		extraGustField.setBounds(426, 159, 104, 49);
		getContentPane().add(extraGustField);
		
		JLabel lblWin10avg = new JLabel("Wind10Avg:");
		lblWin10avg.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblWin10avg.setHorizontalAlignment(SwingConstants.LEFT);
		lblWin10avg.setForeground(Color.BLUE);
		lblWin10avg.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblWin10avg.setBounds(207, 332, 104, 25);
		getContentPane().add(lblWin10avg);
		
		wind10avgField = new JTextField();
		wind10avgField.setText("---");
		wind10avgField.setHorizontalAlignment(SwingConstants.CENTER);
		wind10avgField.setForeground(Color.BLACK);
		wind10avgField.setFont(new Font("Tahoma", Font.BOLD, 14));
		wind10avgField.setColumns(10);
		wind10avgField.setBackground(new Color(255, 255, 230));
		wind10avgField.setBounds(321, 332, 70, 25);
		getContentPane().add(wind10avgField);
		
		JLabel deviceNameLabel_5_1 = new JLabel("Gust (km/h)");
		deviceNameLabel_5_1.setHorizontalAlignment(SwingConstants.LEFT);
		deviceNameLabel_5_1.setForeground(new Color(178, 34, 34));
		deviceNameLabel_5_1.setFont(new Font("Tahoma", Font.BOLD, 12));
		deviceNameLabel_5_1.setBounds(426, 133, 104, 25);
		getContentPane().add(deviceNameLabel_5_1);
		
		JButton btnReconnect = new JButton("Reconnect");
	
		btnReconnect.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnReconnect.setBounds(421, 246, 115, 36);
		getContentPane().add(btnReconnect);
		
		// Only the selected station's client is stopped and replaced, while the other keeps
		// running. Properties are re-read first so that a changed URL takes effect. The new client
		// then inherits the history range and gets a fresh ErrorForm, as in the station selector.
		btnReconnect.addMouseListener(new MouseAdapter() 
	    {
	    	public void mouseClicked(MouseEvent arg0) 
	    	{
	    		// The old client is stopped before its field is overwritten, after which this
	    		// frame can no longer reach it.
	    		ws_WorkClient.stopClient(); // stop WS
    			Utils.getProperties(); // read again!!!

	    		if(wsIndex == 0)
	    			{
	    			ws1_OpcuaClient = new ASC_OpcuaClient();
	    			ws1_OpcuaClient.startClient(Utils.ws1URL); // start again
	    			ws_WorkClient = ws1_OpcuaClient;
	    			}
	    		else
	    			{
	    			ws2_OpcuaClient = new ASC_OpcuaClient();
	    			ws2_OpcuaClient.startClient(Utils.ws2URL);
	    			ws_WorkClient = ws2_OpcuaClient;
	    			}
	    		ws_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
	    		errorForm.dispose();
	    		errorForm = new ErrorForm("WS"+(wsIndex+1),"ws_error_index","ws_error_info","ws_error_reset",
	    			2,ws_WorkClient.client,"ws_error_information","ws_error_number");
	    	}
	    });
	    
	    btnReconnect.setToolTipText("Connect to OPCUA Server & reload properties");
		btnReconnect.setForeground(Color.LIGHT_GRAY);
		btnReconnect.setFont(new Font("Tahoma", Font.BOLD, 12));
		btnReconnect.setBackground(Color.BLUE);
	    
	    errorNoLabel.setForeground(new Color(220, 20, 60));
	    errorNoLabel.setBorder(new LineBorder(new Color(255, 0, 0), 1, true));
	    errorNoLabel.setBounds(436, 11, 85, 20);
	    getContentPane().add(errorNoLabel);
}
		
		/**
		 * Writes the value typed in DataInputForm to the node the form was opened for. The index
		 * before ")" in the form's label selects the entry, the title picks the SET, CMD or MODE
		 * list, and the node is addressed in namespace 2 by the text after the last "=" in its
		 * node name. Write errors are only printed; in every case the node is then read back and
		 * the form hidden.
		 */
		public static void wsSetValueToOpcuaServer() 
		{
			String setVal;
			int opcIndex;
		   	String nodeName="";
	    	String nodeType="";
			String browserName; // NODE name only...
			String val;
			
			setVal = DataInputForm.acsNameLabel.getText();
			// For example, the label "7) wind_limit [40]" gives "7", so opcIndex is 7. A label
			// without ")" throws here, before anything is written.
			setVal = setVal.substring(0,setVal.indexOf(")")).trim();
			opcIndex = Integer.parseInt(setVal);
			
	    	 // The title checks run in the order SET, CMD, MODE. Any other title prints a message
	    	 // and returns without writing or hiding the form.
	    	 if(DataInputForm.frmDatainputform.getTitle().contains("SET"))
	    	 		{
	    		 	nodeName = ws_WorkClient.wsICD.set_NodeName_List.get(opcIndex);
	    			nodeType = ws_WorkClient.wsICD.set_DataType_List.get(opcIndex); 
	    	 		}
	    	 	else
	    	 		if(DataInputForm.frmDatainputform.getTitle().contains("CMD"))
	    	 			{
	    	 			nodeName = ws_WorkClient.wsICD.cmd_NodeName_List.get(opcIndex);
		    			nodeType = ws_WorkClient.wsICD.cmd_DataType_List.get(opcIndex); 
		    			}
	    	 			else
	    	 				if(DataInputForm.frmDatainputform.getTitle().contains("MODE"))
	    	 					{
	    	 					nodeName = ws_WorkClient.wsICD.mode_NodeName_List.get(opcIndex);
			    	 			nodeType = ws_WorkClient.wsICD.mode_DataType_List.get(opcIndex); 
			    	 			}
			    	 			else
			    	 				{
			    	 				System.out.println("WRONG data...");
			    	 				return;
			    	 				}
			    	 		
				// For example, "ns=2;s=ws_wind_limit" gives "ws_wind_limit". The namespace inside
				// the node name is not used, because NodeId always gets 2.
				browserName = nodeName.substring(nodeName.lastIndexOf("=")+1);
				
				val = DataInputForm.enterDataValueField.getText().trim();

				try 
				{
					// The conversion of the trimmed text to nodeType and the write share these
					// catches, and each catch only prints the stack trace.
					ws_WorkClient.client.writeValue(new NodeId(2,browserName),AIV_GUI.opcuaUtils.setInitValue(nodeType, val));
				} 
				catch (NumberFormatException e) 
				{
					e.printStackTrace();
				} 
				catch (ServiceException e) 
				{
					e.printStackTrace();
				} 
				catch (StatusException e) 
				{
					e.printStackTrace();
				}
				
				// Reads the node back through getOPCUAdata, which prints the value the server now
				// holds.
				getOPCUAdata(nodeName);
				DataInputForm.frmDatainputform.setVisible(false);
		}
			/**
			 * Side-panel and time fields, created in addSidePanel and the constructor and written
			 * by the refresh thread.
			 */
			private JTextField extraWindField;
			private JTextField windGust10mField;
			private JTextField extraGustField;
			private JTextField textFieldTime;
			private JTextField wind10avgField;
	
			
		/**
		 * Builds a tree with four branches under "OPCUA_node_list": GetList, SetList, CmdList and
		 * ModeList. Each branch has one leaf per ACS name in the working client's ICD list, in
		 * list order. The branch names are exactly the cases jtreeToOpcua switches on, so renaming
		 * one makes clicks on its leaves fall through to the error. The branches are added by the
		 * instance initializer of an anonymous root subclass.
		 */
		public void treeSetModel()
		    {
		    	tree.setModel(new DefaultTreeModel(
		    	new DefaultMutableTreeNode("OPCUA_node_list") {
		    	
		    		{
		    		DefaultMutableTreeNode node_get = new DefaultMutableTreeNode("GetList");
		    		for (int g=0; g<ws_WorkClient.wsICD.get_ACSName_List.size(); g++)  
		    			node_get.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.get_ACSName_List.get(g)));
		    		super.add(node_get);
		    		
		    		DefaultMutableTreeNode node_set = new DefaultMutableTreeNode("SetList");
		    		for (int g=0; g<ws_WorkClient.wsICD.set_ACSName_List.size(); g++)  
		    			node_set.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.set_ACSName_List.get(g)));
		    		super.add(node_set);
		    		
		    		DefaultMutableTreeNode node_cmd = new DefaultMutableTreeNode("CmdList");
		    		for (int g=0; g<ws_WorkClient.wsICD.cmd_ACSName_List.size(); g++)  
		    			node_cmd.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.cmd_ACSName_List.get(g)));
		    		super.add(node_cmd);
		    		
		    		DefaultMutableTreeNode node_mode = new DefaultMutableTreeNode("ModeList");
		    		for (int g=0; g<ws_WorkClient.wsICD.mode_ACSName_List.size(); g++)  
		    			node_mode.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.mode_ACSName_List.get(g)));
		    		super.add(node_mode);
		    			
		    		}
		    	}
		    	));
		    }
		 /**
		  * Refresh loop that runs once a second. It updates the heartbeat LED, copies the working
		  * client's latest readings into the text fields, reads ws_error_number directly and
		  * stamps the update time. It reads ws_WorkClient on every pass, so a station switch or
		  * Reconnect shows up on the next tick, and the loop never ends.
		  */
		 private Thread heartBeatThread = new Thread() 
		 {

			    @Override public synchronized void run() 
			    {
			      // The reference value for detecting a heartbeat change, taken from the client
			      // that is current at start. After a station switch, the first tick compares it
			      // against the other client's counter.
			      int oldValue = ws_WorkClient.heartbeat;
			      // after a failed refresh the fields show "--" and polling goes on
			      while (true)
			      {
			      try 
			      {
			    	  while (true) 
			    	  	{
					        try 
					        	{
					        	// An interruption is ignored and the loop carries on.
					        	Thread.sleep(1000);
					        	} 
					        catch (Exception e) {}
					        

							// A changed heartbeat flips the LED between gray and green; an
							// unchanged one turns it red. From the initial red, the first change
							// gives gray, since red is not gray.
							if(oldValue != ws_WorkClient.heartbeat)
							{
								oldValue = ws_WorkClient.heartbeat;
							    if(ledLabel.getForeground() == Color.gray)
							    	ledLabel.setForeground(Color.green);
							    else
							     	ledLabel.setForeground(Color.gray);
		
							}
							else
							{
								ledLabel.setForeground(Color.red);
							}

							// Keeps one digit after the point: in "12.345" the "." is at index 2,
							// so subSequence(0,4) gives "12.3". The same cut is applied to the
							// other numeric readings, while humidities, wind direction, solar
							// radiation and ISS battery are shown as received.
							extTempField.setText(ws_WorkClient.extTemp.subSequence(0,ws_WorkClient.extTemp.indexOf(".")+2).toString());
							extUmidField.setText(ws_WorkClient.extUmid);
							insideTempField.setText(ws_WorkClient.insideTemp.subSequence(0,ws_WorkClient.insideTemp.indexOf(".")+2).toString());
							insideUmidField.setText(ws_WorkClient.insideUmid);
							windSpeedField.setText(ws_WorkClient.windSpeed.subSequence(0,ws_WorkClient.windSpeed.indexOf(".")+2).toString());
							// The large side readout repeats windSpeed, and extraGustField repeats
							// windGust10m.
							extraWindField.setText(ws_WorkClient.windSpeed.subSequence(0,ws_WorkClient.windSpeed.indexOf(".")+2).toString());
							extraGustField.setText(ws_WorkClient.windGust10m.subSequence(0,ws_WorkClient.windGust10m.indexOf(".")+2).toString());
							windDirField.setText(ws_WorkClient.windDir);
							pressureField.setText(ws_WorkClient.barometer.subSequence(0,ws_WorkClient.barometer.indexOf(".")+2).toString());
							solarRadField.setText(ws_WorkClient.solarRad);
							uvIndexField.setText(ws_WorkClient.uvRad.subSequence(0,ws_WorkClient.uvRad.indexOf(".")+2).toString());
							consoleBattField.setText(ws_WorkClient.consoleBatt.subSequence(0,ws_WorkClient.consoleBatt.indexOf(".")+2).toString());
							issBattStatusField.setText(ws_WorkClient.issBatt);
							dewpointField.setText(ws_WorkClient.dewpoint.subSequence(0,ws_WorkClient.dewpoint.indexOf(".")+2).toString());
							windGust10mField.setText(ws_WorkClient.windGust10m.subSequence(0,ws_WorkClient.windGust10m.indexOf(".")+2).toString());
							wind10avgField.setText(ws_WorkClient.win10avg.subSequence(0,ws_WorkClient.win10avg.indexOf(".")+2).toString());
							
							// A direct server read on every tick. A null DataValue throws here and
							// sends the pass to the catch.
							ws_WorkClient.errorNumber = ws_WorkClient.getDataValue("ns=2;s=ws_error_number").getValue().toNumber().intValue();

							errorNoLabel.setText("ErrNo= "+Integer.toString(ws_WorkClient.errorNumber));

							textFieldTime.setText("Updated at:  "+ws_WorkClient.isoStamp);
			    	  	}
			        }
			        catch (Exception e) 
			        {
			        	// The LED is not reset here. It is set at the start of each pass, before
			        	// any field is read, so it keeps reporting the heartbeat while the fields
			        	// fail.
			        	extTempField.setText("--");
						extUmidField.setText("--");
						insideTempField.setText("--");
						insideUmidField.setText("--");
						windSpeedField.setText("--");
						windDirField.setText("--");
						pressureField.setText("--");
						solarRadField.setText("--");
						uvIndexField.setText("--");
						consoleBattField.setText("--");
						issBattStatusField.setText("--");
						dewpointField.setText("--");
						windGust10mField.setText("--");
						wind10avgField.setText("--");
			        	textFieldTime.setText("--");
					    errorNoLabel.setText("ErrNo= --");
					    extraWindField.setText("--");
					    extraGustField.setText("--");

			        }
			      }
			    }
			  };

	/**
	 * Main-column reading fields, created in the constructor with "---" and written afterwards
	 * only by heartBeatThread.
	 */
	private JTextField extTempField;
	private JTextField extUmidField;
	private JTextField insideTempField;
	private JTextField insideUmidField;
	private JTextField windSpeedField;
	private JTextField windDirField;
	private JTextField pressureField;
	private JTextField solarRadField;
	private JTextField uvIndexField;
	private JTextField consoleBattField;
	private JTextField issBattStatusField;
	private JTextField dewpointField;
}
