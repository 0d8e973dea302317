/*
 * Shows live weather-station readings in a Swing window and sends values to the stations over OPC
 * UA. Two station clients are started at once, and the static ws_WorkClient points at whichever
 * one the device selector or Reconnect last chose. The tree, the heartbeat thread, the static
 * read, write and plot methods and the error form all go through that shared reference, so it must
 * be assigned before any of them runs, as the constructor does. A tree click goes through
 * jtreeToOpcua, which either fills the shared DataInputForm or reads a value and can plot its
 * history. wsSetValueToOpcuaServer later reads the form's label index and title back to pick the
 * node it writes.
 */
package ws.client;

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

/**
 * Most of the state that matters is static: ws_WorkClient, the plot, the LED and the Hide item.
 * Every instance of this frame therefore shares one working client, and the static methods act on
 * whichever client was selected last.
 */
public class WSGUI extends JFrame  {
	
	/**
	 * Selector for the active station. Index 0 selects ws1_OpcuaClient, and any other index
	 * selects ws2_OpcuaClient.
	 */
	public JComboBox			deviceComboBox 		= new JComboBox();
	
	/**
	 * Reference to the client that every read, write, tree lookup and heartbeat pass uses. It is
	 * reassigned by the device selector and by Reconnect, and it must point at a client before
	 * treeSetModel or heartBeatThread runs.
	 */
	public static WS_OpcuaClient		ws_WorkClient;
	/**
	 * One client per station. Reconnect replaces the object for the selected station with a new
	 * one instead of restarting the old one.
	 */
	public WS_OpcuaClient 	ws1_OpcuaClient 	= new WS_OpcuaClient();		
	public WS_OpcuaClient 	ws2_OpcuaClient 	= new WS_OpcuaClient();	
	/**
	 * Index of the selected station. Reconnect uses it to choose which client to rebuild and to
	 * title the error form "WS" plus (wsIndex + 1), for example "WS2" for index 1.
	 */
	public  int		wsIndex				= 0;	
	
	/**
	 * Bound to the connection of the current working client. For that reason it is disposed and
	 * rebuilt each time ws_WorkClient changes.
	 */
	public ErrorForm errorForm;
	
    public static DataInputForm wsDataInputForm 	    = new DataInputForm("WS");
	/**
	 * One plot window shared by every history request. showHistoryPlot clears and refills it on
	 * each call.
	 */
	public static HistoryPlot historyPlot				= new HistoryPlot(); 
	/**
	 * When ticked, a click on a GetList leaf also draws that node's history, in addition to the
	 * single current read.
	 */
	public JCheckBox historyCheckBox 					= new JCheckBox("PlotHistory");		
	public JTree tree 					                = new JTree();
	public JButton exitButton 	                        = new JButton("END");
	/**
	 * Heartbeat indicator. The heartbeat thread turns it red when the client's heartbeat has not
	 * changed since the last pass, and alternates it between gray and green while the heartbeat
	 * keeps changing.
	 */
	public static JLabel ledLabel             	        = new JLabel("\u2022");
	/**
	 * Holds 25 history ranges. The selected index is copied onto the working client's
	 * historyIndex.
	 */
	public JComboBox 	historyComboBox                 = new JComboBox();
	public static JMenuItem hideNewMenuItem 	        = new JMenuItem("Hide");
	/**
	 * Rewritten by the heartbeat thread on every pass with the value read from the server's
	 * error-number node, or with "--" when the pass fails.
	 */
	public JLabel errorNoLabel 	                        = new JLabel("ErrNo=");

	/**
	 * Standalone entry point. The whole window is built on the Swing event thread. END is shown
	 * only here, because the constructor hides it, and Hide is disabled so this window cannot be
	 * hidden. The frame ignores the close box, so END is the only way out that the frame itself
	 * offers.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Properties must be loaded first, because the constructor immediately starts
					// the clients with Utils.ws1URL and Utils.ws2URL.
					Utils.getProperties();
	                AIV_GUI.consolle.setVisible(true);					
					WSGUI window = new WSGUI("");
					window.setVisible(true);
					window.exitButton.setVisible(true);
					hideNewMenuItem.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

	/**
	 * Both station clients are started and ws1 is made the working client before anything that
	 * dereferences ws_WorkClient: the error form, the heartbeat thread and treeSetModel. After
	 * that, every component is placed at fixed pixel positions. The side panel is added and the
	 * frame is sized last.
	 */
	public WSGUI(String devCode) {
		setTitle("SQMGUI - v1.1.0 - PBr041122 for ASTRI-MiniArray Project ");
		setIconImage(Toolkit.getDefaultToolkit().getImage("./conf/davis.png"));

                // Both clients connect up front. Switching station in the selector only swaps
                // references and does not reconnect.
                ws1_OpcuaClient.startClient(Utils.ws1URL);
                ws2_OpcuaClient.startClient(Utils.ws2URL);
                // This assignment must come before the three lines that follow it and before
                // treeSetModel, because all of them read ws_WorkClient.
                ws_WorkClient = ws1_OpcuaClient;
                errorForm = new ErrorForm("WS1","ws_error_index",  "ws_error_info","ws_error_reset",2,ws_WorkClient.client,"ws_error_information","ws_error_number");
                // The thread reads ws_WorkClient.heartbeat as soon as it starts. It first touches
                // the text fields only after a one-second sleep, by which point the rest of the
                // constructor has built them.
                heartBeatThread.start();
		setResizable(false);
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
	
		JMenu wsNewMenu = new JMenu("File");
		wsNewMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
		menuBar.add(wsNewMenu);
		
		hideNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));


		// Only hides the frame and keeps it and its heartbeat thread alive, so it can be shown
		// again with setVisible(true).
		hideNewMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
			    	
		wsNewMenu.add(hideNewMenuItem);
				
		JMenuItem mntmNewMenuItem = new JMenuItem("Consolle");
		mntmNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		mntmNewMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		                  if (e.getID() == ActionEvent.ACTION_PERFORMED)
		                  {
		                	  	AIV_GUI.consolle.setVisible(true);	
		                  }

		    }
		});
        
        JMenuItem mntmNewMenuItem_1 = new JMenuItem("ErrorForm");
        mntmNewMenuItem_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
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

		// Swaps the working client to the chosen station, carries the selected history range over
		// to it, and rebuilds the error form against the new connection. The tree is built once in
		// treeSetModel and is not rebuilt here. Its leaves stay the names taken from the first
		// client's ICD, while jtreeToOpcua looks them up in the new client's lists.
		deviceComboBox.addActionListener (new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				int indx              =  deviceComboBox.getSelectedIndex();	  
		        wsIndex=indx;
                if(indx==0)
                {
                    ws_WorkClient = ws1_OpcuaClient;
                }    
                else
                {
                    ws_WorkClient = ws2_OpcuaClient; 
                    
                }    
                // historyIndex lives on each client object. Without this copy, the newly selected
                // client would keep whatever range it had before.
                ws_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
                // The old form is disposed before the field is replaced, so no window is left
                // behind that is still tied to the previous connection.
                errorForm.dispose();
                errorForm = new ErrorForm("WS"+(indx+1),"ws_error_index",  "ws_error_info","ws_error_reset",2,ws_WorkClient.client,"ws_error_information","ws_error_number");
		    }
		});

		// Only two entries, so indx in the listener above can only be 0 or 1.
		deviceComboBox.setModel(new DefaultComboBoxModel(new String[] {"\u2022 WS1 near ASTRI6", "\u2022 WS2 near ASTRI2"}));
		deviceComboBox.setSelectedIndex(0);
		deviceComboBox.setInheritsPopupMenu(true);
		deviceComboBox.setFont( new Font("Tahoma", Font.BOLD, 14) );
		deviceComboBox.setBackground(Color.YELLOW);
		menuBar.add(deviceComboBox);
		
		Component horizontalStrut_1 = Box.createHorizontalStrut(6);
		menuBar.add(horizontalStrut_1);

		// Filled by the heartbeat thread with "Updated at:" followed by the client's isoStamp, or
		// with "--" on a failed pass.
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
		// With no layout manager, every component below is placed by setBounds in pixels. The
		// frame size set in initialize (564 by 428) must therefore still contain all of them.
		getContentPane().setLayout(null);
		
		// Reads the working client's ICD lists, so this call depends on ws_WorkClient having been
		// assigned above.
		treeSetModel();
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 0, 187, 309);
		getContentPane().add(scrollPane);
		
		scrollPane.setViewportView(tree);
		tree.addMouseListener(new MouseAdapter() {

			// Only paths of length 3, meaning root, list node and leaf, are acted on. Clicking a
			// leaf under GetList gives the path [OPCUA_node_list, GetList, name] and calls
			// jtreeToOpcua("GetList", name). Clicks on the root or on a list node are ignored.
			public void mousePressed(MouseEvent e) {
				TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
				if (tp != null) {
					if (tp.getPath().length == 3) { // particular branch level

						jtreeToOpcua(tp.getPath()[1].toString(), tp.getPath()[2].toString());

					}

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
		historyCheckBox.setBounds(10, 320, 89, 20);
		getContentPane().add(historyCheckBox);
		
		
		exitButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		exitButton.setToolTipText("End");
		exitButton.setBounds(441, 320, 74, 36);
		exitButton.setVisible(false);
		getContentPane().add(exitButton);

		// Handled as a mouse click, not an action, so activating the button from the keyboard does
		// not end the program. System.exit stops the whole JVM, including the heartbeat thread.
		exitButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {			    
				System.exit(0);
			}
		});
		
		
		exitButton.setForeground(Color.BLUE);
		exitButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		exitButton.setBackground(Color.LIGHT_GRAY);

		// Builds 25 labels, "-0Hr" through "-24Hr". The inclusive bound 24 matches the array
		// length of 25, so each index equals its hour count.
		String[] hStr = new String[25];
		for (int ix = 0; ix <= 24; ix++) {
			hStr[ix] = "-" + String.valueOf(ix) + "Hr";

		}
		
		historyComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected index equals the hour count: index 5 is "-5Hr". It is stored on the
				// current client; a device switch or Reconnect copies it to the new one.
				ws_WorkClient.historyIndex = historyComboBox.getSelectedIndex();				
			}
		});

		historyComboBox.setModel(new DefaultComboBoxModel( hStr ));
		// Starts at index 1, which is "-1Hr".
		historyComboBox.setSelectedIndex(1);
		historyComboBox.setBackground(Color.ORANGE);
		historyComboBox.setBounds(109, 319, 88, 24);
		getContentPane().add(historyComboBox);
		
		// Each reading gets a blue label at x 207 and a 70-pixel field at x 321, with rows about
		// 25 pixels apart from y 11 to y 282. The heartbeat thread fills textField_0 to
		// textField_11 in this same top-to-bottom order.
		JLabel deviceNameLabel = new JLabel("External Temp:");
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
		
		JLabel deviceNameLabel_2 = new JLabel("External Umid:");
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
		
		JLabel deviceNameLabel_3 = new JLabel("Inside Temp:");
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
		
		JLabel deviceNameLabel_4 = new JLabel("Inside Umid:");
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
		
		JLabel deviceNameLabel_5 = new JLabel("Wind Speed:");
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
		
		JLabel deviceNameLabel_6 = new JLabel("Wind Direction:");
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
		
		JLabel deviceNameLabel_7 = new JLabel("Atm. Pressure:");
		deviceNameLabel_7.setBorder(new EmptyBorder(1, 1, 1, 1));
		deviceNameLabel_7.setHorizontalAlignment(SwingConstants.LEFT);
		deviceNameLabel_7.setForeground(Color.BLUE);
		deviceNameLabel_7.setFont(new Font("Tahoma", Font.BOLD, 12));
		deviceNameLabel_7.setBounds(207, 158, 104, 25);
		getContentPane().add(deviceNameLabel_7);
		
		textField_6 = new JTextField();
		textField_6.setText("---");
		textField_6.setHorizontalAlignment(SwingConstants.CENTER);
		textField_6.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_6.setColumns(10);
		textField_6.setBackground(new Color(255, 255, 230));
		textField_6.setBounds(321, 158, 70, 25);
		getContentPane().add(textField_6);
		
		JLabel lblSolarRadiation = new JLabel("Solar Radiation:");
		lblSolarRadiation.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblSolarRadiation.setHorizontalAlignment(SwingConstants.LEFT);
		lblSolarRadiation.setForeground(Color.BLUE);
		lblSolarRadiation.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblSolarRadiation.setBounds(207, 183, 104, 25);
		getContentPane().add(lblSolarRadiation);
		
		textField_7 = new JTextField();
		textField_7.setText("---");
		textField_7.setHorizontalAlignment(SwingConstants.CENTER);
		textField_7.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_7.setColumns(10);
		textField_7.setBackground(new Color(255, 255, 230));
		textField_7.setBounds(321, 183, 70, 25);
		getContentPane().add(textField_7);
		
		JLabel lblUv = new JLabel("UV Index:");
		lblUv.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblUv.setHorizontalAlignment(SwingConstants.LEFT);
		lblUv.setForeground(Color.BLUE);
		lblUv.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblUv.setBounds(207, 208, 104, 25);
		getContentPane().add(lblUv);
		
		textField_8 = new JTextField();
		textField_8.setText("---");
		textField_8.setHorizontalAlignment(SwingConstants.CENTER);
		textField_8.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_8.setColumns(10);
		textField_8.setBackground(new Color(255, 255, 230));
		textField_8.setBounds(321, 208, 70, 25);
		getContentPane().add(textField_8);
		
		JLabel lblRain = new JLabel("Console Batt.:");
		lblRain.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblRain.setHorizontalAlignment(SwingConstants.LEFT);
		lblRain.setForeground(Color.BLUE);
		lblRain.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblRain.setBounds(207, 233, 104, 25);
		getContentPane().add(lblRain);
		
		textField_9 = new JTextField();
		textField_9.setText("---");
		textField_9.setHorizontalAlignment(SwingConstants.CENTER);
		textField_9.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_9.setColumns(10);
		textField_9.setBackground(new Color(255, 255, 230));
		textField_9.setBounds(321, 233, 70, 25);
		getContentPane().add(textField_9);
		
		JLabel lblIssBattstatus = new JLabel("ISS Batt.Status:");
		lblIssBattstatus.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblIssBattstatus.setHorizontalAlignment(SwingConstants.LEFT);
		lblIssBattstatus.setForeground(Color.BLUE);
		lblIssBattstatus.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblIssBattstatus.setBounds(207, 258, 104, 25);
		getContentPane().add(lblIssBattstatus);
		
		textField_10 = new JTextField();
		textField_10.setText("---");
		textField_10.setHorizontalAlignment(SwingConstants.CENTER);
		textField_10.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_10.setColumns(10);
		textField_10.setBackground(new Color(255, 255, 230));
		textField_10.setBounds(321, 258, 70, 25);
		getContentPane().add(textField_10);
		
		JLabel lblDewpointTemp = new JLabel("Dewpoint Temp:");
		lblDewpointTemp.setBorder(new EmptyBorder(1, 1, 1, 1));
		lblDewpointTemp.setHorizontalAlignment(SwingConstants.LEFT);
		lblDewpointTemp.setForeground(Color.BLUE);
		lblDewpointTemp.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblDewpointTemp.setBounds(207, 282, 104, 25);
		getContentPane().add(lblDewpointTemp);
		
		textField_11 = new JTextField();
		textField_11.setText("---");
		textField_11.setHorizontalAlignment(SwingConstants.CENTER);
		textField_11.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_11.setColumns(10);
		textField_11.setBackground(new Color(255, 255, 230));
		textField_11.setBounds(321, 282, 70, 25);
		getContentPane().add(textField_11);
		
		// The side panel creates extraWindField, extraGustField, textField_12, textField_13 and
		// the Reconnect button. The heartbeat thread writes to the first four on every pass.
		addSidePanel();
		initialize();
		
		
	}
	
	/**
	 * Sizes and places the frame. Because the close box does nothing, closing the window neither
	 * hides it nor ends the program.
	 */
	private void initialize() {

		setBounds(100, 100, 564, 428);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

	}
	
	/**
	 * Does nothing but report an error when the working client is disconnected. Otherwise it
	 * branches on the list name and scans that list's ACS names for acsName. SET, CMD and MODE
	 * leaves open the shared DataInputForm with a title containing that word and a label starting
	 * "ix) ". wsSetValueToOpcuaServer parses both back later. The scan does not stop at a match,
	 * so with duplicate names the last match is what the form shows. When nothing matches in those
	 * three lists, it returns silently.
	 */
	private void jtreeToOpcua(String nodeList, String acsName) {
		if (!ws_WorkClient.client.isConnected()) {
			AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
			AIV_GUI.writeOnInfoText(" WS OPCUA-Server is not connected \n", Color.RED, true, false, true, true, 12);
			return;
		}
		String nodeName = "";
		String unitString = "unit";
		switch (nodeList) {
		// For commands, the input field is prefilled with the configured command value. The node's
		// current value is only read and logged, not placed in the field.
		case "CmdList":
			for (int ix = 0; ix < ws_WorkClient.wsICD.cmd_ACSName_List.size(); ix++) {
				if (acsName.equals(ws_WorkClient.wsICD.cmd_ACSName_List.get(ix))) {
					nodeName = ws_WorkClient.wsICD.cmd_NodeName_List.get(ix);
					DataInputForm.setDeviceCode("WS");
					DataInputForm.frmDatainputform.setVisible(true);
					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... CMD");
					// Example: a match at index 3 gives a label like "3) name [default]". The
					// number before ")" is the index that wsSetValueToOpcuaServer uses to find the
					// node again.
					DataInputForm.acsNameLabel.setText(ix + ") " + acsName + " [" + ws_WorkClient.wsICD.cmd_DefaultValue_List.get(ix) + "]");
					DataInputForm.opcuaNameLabel.setText(ws_WorkClient.wsICD.cmd_NodeName_List.get(ix) + " [" + ws_WorkClient.wsICD.cmd_DataType_List.get(ix) + "]");
					DataInputForm.enterDataValueField.setToolTipText(ws_WorkClient.wsICD.cmd_Description_List.get(ix));
					DataInputForm.enterDataValueField.setText(ws_WorkClient.wsICD.cmd_CmdOrModeValue_List.get(ix));
					DataInputForm.enterDataValueField.setForeground(Color.RED);					 					
					getOPCUAdata(nodeName);							
					AIV_GUI.writeOnInfoText("Description: " + ws_WorkClient.wsICD.cmd_Description_List.get(ix) + " \n", Color.blue, true, false, false, true, 10);	
				}
			}
			return;
		// For SET entries, the input field is prefilled with the node's current value read from
		// the server. That value is "" when the read fails or the node name has no "ns=".
		case "SetList":
			for (int ix = 0; ix < ws_WorkClient.wsICD.set_ACSName_List.size(); ix++) {
				if (acsName.equals(ws_WorkClient.wsICD.set_ACSName_List.get(ix))) {
					nodeName = ws_WorkClient.wsICD.set_NodeName_List.get(ix);
					DataInputForm.setDeviceCode("WS");
					DataInputForm.frmDatainputform.setVisible(true);
					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... SET");
					DataInputForm.acsNameLabel.setText(ix + ") " + acsName + " [" + ws_WorkClient.wsICD.set_DefaultValue_List.get(ix) + "]");
					DataInputForm.opcuaNameLabel.setText(ws_WorkClient.wsICD.set_NodeName_List.get(ix) + " [" + ws_WorkClient.wsICD.set_DataType_List.get(ix) + "]");
					DataInputForm.enterDataValueField.setToolTipText(ws_WorkClient.wsICD.set_Description_List.get(ix));
					DataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));	
					AIV_GUI.writeOnInfoText("Description: " + ws_WorkClient.wsICD.set_Description_List.get(ix) + " \n", Color.blue, true, false, false, true, 10);
					DataInputForm.enterDataValueField.setForeground(Color.BLACK);
				}
			}

			return;

		// MODE follows the same pattern as CmdList: the field gets the configured mode value, and
		// the current value is read only for the log.
		case "ModeList":
			for (int ix = 0; ix < ws_WorkClient.wsICD.mode_ACSName_List.size(); ix++) {
				if (acsName.equals(ws_WorkClient.wsICD.mode_ACSName_List.get(ix))) {
					nodeName = ws_WorkClient.wsICD.mode_NodeName_List.get(ix);
					DataInputForm.setDeviceCode("WS");
					DataInputForm.frmDatainputform.setVisible(true);
					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... MODE");
					DataInputForm.acsNameLabel.setText(ix + ") " + acsName + " [" + ws_WorkClient.wsICD.mode_DefaultValue_List.get(ix) + "]");
					DataInputForm.opcuaNameLabel.setText(ws_WorkClient.wsICD.mode_NodeName_List.get(ix) + " [" + ws_WorkClient.wsICD.mode_DataType_List.get(ix) + "]");
					DataInputForm.enterDataValueField.setToolTipText(ws_WorkClient.wsICD.mode_Description_List.get(ix));
					DataInputForm.enterDataValueField.setText(ws_WorkClient.wsICD.mode_CmdOrModeValue_List.get(ix));
					DataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
					getOPCUAdata(nodeName);					
					AIV_GUI.writeOnInfoText("Description: " + ws_WorkClient.wsICD.mode_Description_List.get(ix) + " \n", Color.blue, true, false, false, true, 10);
				}
			}
			return;

		// GetList opens no form. It reads and logs the node, and when the history box is ticked it
		// plots the node and unit of the last match. If nothing matched, the plot call receives
		// nodeName "" and unitString "unit".
		case "GetList":
			for (int ix = 0; ix < ws_WorkClient.wsICD.get_ACSName_List.size(); ix++) {
				if (acsName.equals(ws_WorkClient.wsICD.get_ACSName_List.get(ix).trim())) {
					nodeName = ws_WorkClient.wsICD.get_NodeName_List.get(ix);
					unitString = ws_WorkClient.wsICD.get_Unit_List.get(ix);
					getOPCUAdata(nodeName);
					AIV_GUI.writeOnInfoText("Description: " + ws_WorkClient.wsICD.get_Description_List.get(ix) + " \n",Color.blue, true, false, false, true, 10);
				}
			}
			if (historyCheckBox.isSelected()) {
				showHistoryPlot(nodeName, acsName, unitString);
			}

			return;
		// Any other list name falls out of the switch to the error lines below.
		default:
		}
		AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
		AIV_GUI.writeOnInfoText(" acsCommand not valid: " + acsName + "\n", Color.RED, true, false, true, true, 12);

	}
	
	
	/**
	 * Reads one node from the working client and returns its value as text. Only names containing
	 * "ns=" are queried. For example, "ns=2;s=x" is read, while a bare "x" is rejected with an
	 * error line. Both a rejected name and a null DataValue return "", and every outcome is also
	 * written to the info text.
	 */
	public static String getOPCUAdata(String nodeName)
	{
		DataValue	datValue=null; 				
		if (nodeName.contains("ns=")) {
			datValue = ws_WorkClient.getDataValue(nodeName); 
			if (datValue != null) {					
				AIV_GUI.writeOnInfoText(nodeName + " Value= " + datValue.getValue().getValue().toString()+ " \n", Color.blue, true, false, false, true, 12);
	        return datValue.getValue().getValue().toString();
		} else {								 										
			AIV_GUI.writeOnInfoText(" error detected on node " + nodeName + "\n", Color.RED, true, false, true, true, 15);
			return "";
		}	
	} else {
		AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
		AIV_GUI.writeOnInfoText(" nodeName not valid: " + nodeName + "\n", Color.RED, true, false, true, true, 12);
		return "";
		}
	}
	
	/**
	 * Fetches the node's history from the working client. If the result is non-null, it relabels
	 * the axes with "time" and the unit, clears the series, renames it after the node, titles the
	 * chart with the ACS name, and adds one point per value before showing the window. A null
	 * result leaves the plot untouched and hidden.
	 */
	public static void showHistoryPlot(String nodeName,String acsName,String unitString) {
		DataValue[] dValue = null; 
		try {  		
		dValue = ws_WorkClient.readHistory(nodeName); 		
		if (dValue != null) {				 
			historyPlot.unitString=unitString;				
			historyPlot.chart.getXYPlot().getDomainAxis().setLabel("time");		
		    historyPlot.chart.getXYPlot().getRangeAxis().setLabel(unitString);	
		    historyPlot.timeSeries.clear();
		    historyPlot.timeSeries.setKey("opcuaNode: " + nodeName);
		    historyPlot.chart.setTitle(acsName);	
		    for (int ix=0; ix < dValue.length; ix++) {
		    	// Each point is stamped with the value's source timestamp, converted from its UTC
		    	// calendar to a Date and then to millisecond resolution. The value itself is taken
		    	// as a double.
		    	historyPlot.timeSeries.add(new Millisecond(dValue[ix].getSourceTimestamp().getUtcCalendar().getTime()), dValue[ix].getValue().doubleValue());
		    }		
			historyPlot.setVisible(true);				
		} 	
		
		}  catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Same node-name rule as getOPCUAdata. It first writes a prompt line, then logs the value in
	 * two writes, and returns nothing.
	 */
	private void jtreeGetEditedText(String nodeName)
			throws BadLocationException {/* nodeName =node-string (is node_name) */
		DataValue datValue = null;
		AIV_GUI.writeOnInfoText(nodeName + " get new value and press Return" + ":: ");
		AIV_GUI.infoText.getDocument().getText(0, AIV_GUI.infoText.getDocument().getLength());
		if (nodeName.contains("ns=")) {
			datValue = ws_WorkClient.getDataValue(nodeName);
			if (datValue != null) {					
				AIV_GUI.writeOnInfoText(nodeName + " Value= ");
				AIV_GUI.writeOnInfoText(datValue.getValue().getValue().toString() + " \n",Color.blue, true, false, false, true, 12);
			} else {								
				AIV_GUI.writeOnInfoText(" error detected on node " + nodeName + "\n", Color.RED, true, false, true, true, 15);
			}
		} else {
			AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
			AIV_GUI.writeOnInfoText("nodeName not vallid: " + nodeName + "\n", Color.RED, true, false, true, true, 12);
		}
	}		
	/**
	 * Fields textField_0 to textField_11 hold the twelve readings in label order. They are
	 * assigned in the constructor and written by the heartbeat thread.
	 */
	private JTextField textField_0;
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	private JTextField textField_6;
	private JTextField textField_7;
	private JTextField textField_8;
	private JTextField textField_9;
	private JTextField textField_10;
	private JTextField textField_11;
	
	/**
	 * Side-panel fields, assigned in addSidePanel. textField_12 and textField_13 continue the
	 * reading column with gust and ten-minute average wind.
	 */
	private JTextField extraWindField;
	private JTextField textField_12;
	private JTextField extraGustField;
	private JTextField textFieldTime;
	private JTextField textField_13;

	/**
	 * Adds the large wind and gust displays at x 426, extends the reading column with the
	 * WindGust10m row at y 307 and the Wind10Avg row at y 332, and places the Reconnect button and
	 * the error-number label. The starting texts in the large fields are only placeholders until
	 * the first heartbeat pass overwrites them.
	 */
	public  void addSidePanel(){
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
		
		textField_12 = new JTextField();
		textField_12.setForeground(new Color(0, 0, 0));
		textField_12.setText("---");
		textField_12.setHorizontalAlignment(SwingConstants.CENTER);
		textField_12.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_12.setColumns(10);
		textField_12.setBackground(new Color(255, 255, 230));
		textField_12.setBounds(321, 307, 70, 25);
		getContentPane().add(textField_12);
		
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
		
		textField_13 = new JTextField();
		textField_13.setText("---");
		textField_13.setHorizontalAlignment(SwingConstants.CENTER);
		textField_13.setForeground(Color.BLACK);
		textField_13.setFont(new Font("Tahoma", Font.BOLD, 14));
		textField_13.setColumns(10);
		textField_13.setBackground(new Color(255, 255, 230));
		textField_13.setBounds(321, 332, 70, 25);
		getContentPane().add(textField_13);
		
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
		// Stops the working client, reloads the properties so changed URLs take effect, and
		// creates and starts a new client for the selected station only. The other station's
		// client is left as it was. The heartbeat thread reads ws_WorkClient on every pass, so it
		// follows the new client from its next tick without being restarted.
		btnReconnect.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {					
		        ws_WorkClient.stopClient();					
				Utils.getProperties();			
			    if(wsIndex==0)
		        {
		            ws1_OpcuaClient= new WS_OpcuaClient();
		            ws1_OpcuaClient.startClient(Utils.ws1URL);
			    	ws_WorkClient= ws1_OpcuaClient;
		        }
		        else
		        {
		            ws2_OpcuaClient= new WS_OpcuaClient();
		            ws2_OpcuaClient.startClient(Utils.ws2URL);
		        	ws_WorkClient= ws2_OpcuaClient;
		        }				
		        // Same hand-over as in the device selector: copy the history range, then rebuild
		        // the error form on the new connection.
		        ws_WorkClient.historyIndex = historyComboBox.getSelectedIndex();
		        errorForm.dispose();
		        errorForm = new ErrorForm("WS"+(wsIndex+1),"ws_error_index",  "ws_error_info","ws_error_reset",2,ws_WorkClient.client,"ws_error_information","ws_error_number");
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
	 * Runs after the user edits the DataInputForm. The form's title selects the list, checking SET
	 * first, then CMD, then MODE, and the label prefix gives the index. Example: label "3) name
	 * [0]" is cut to "3" and parsed to 3. The index is looked up in whichever client is the
	 * working client at that moment. A label without ")" or with a non-numeric prefix throws from
	 * this method before any write happens.
	 */
	public static void wsSetValueToOpcuaServer() {
		String setVal = DataInputForm.acsNameLabel.getText();
		setVal = setVal.substring(0, (setVal.indexOf(")"))).trim();
		int opcIndex = Integer.parseInt(setVal);
		String nodeName = "";
		String nodeType = "";
		if (DataInputForm.frmDatainputform.getTitle().contains("SET")) {
			nodeName = ws_WorkClient.wsICD.set_NodeName_List.get(opcIndex);
			nodeType = ws_WorkClient.wsICD.set_DataType_List.get(opcIndex);
		} else if (DataInputForm.frmDatainputform.getTitle().contains("CMD")) {
			nodeName = ws_WorkClient.wsICD.cmd_NodeName_List.get(opcIndex);
			nodeType = ws_WorkClient.wsICD.cmd_DataType_List.get(opcIndex);
		} else if (DataInputForm.frmDatainputform.getTitle().contains("MODE")) {
			nodeName = ws_WorkClient.wsICD.mode_NodeName_List.get(opcIndex);
			nodeType = ws_WorkClient.wsICD.mode_DataType_List.get(opcIndex);
		} else {
			System.out.println("WRONG data...");
			return;
		}
		// Keeps only the text after the last "=". Example: "ns=2;s=ws_x" becomes "ws_x", which is
		// then sent as a string identifier in namespace 2, whatever namespace the stored node name
		// gives.
		String browserName = nodeName.substring(nodeName.lastIndexOf("=") + 1);
		String val = DataInputForm.enterDataValueField.getText().trim();
		try {
			// setInitValue converts the typed text to the ICD data type of the node. Conversion
			// and service failures are printed, and execution continues.
			ws_WorkClient.client.writeValue(new NodeId(2, browserName), AIV_GUI.opcuaUtils.setInitValue(nodeType, val));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		// The node is read back and logged even when the write failed, and then the form is
		// hidden.
		getOPCUAdata(nodeName);
		DataInputForm.frmDatainputform.setVisible(false);
	}

	/**
	 * Builds a root with four children in the order GetList, SetList, CmdList and ModeList. Each
	 * child has one leaf per ACS name in the working client's ICD list. The children are added in
	 * the instance initializer of an anonymous node subclass. Their names must match the switch
	 * cases in jtreeToOpcua, because the click handler passes the child's text as nodeList.
	 */
	public void treeSetModel()
	{
		tree.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode("OPCUA_node_list") {
					
					{
						DefaultMutableTreeNode node_get = new DefaultMutableTreeNode("GetList");						
						for(int g=0;g< ws_WorkClient.wsICD.get_ACSName_List.size() ;g++)
						{                    
							node_get.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.get_ACSName_List.get(g)));  					
						}                         
						add(node_get);	
										
						DefaultMutableTreeNode node_set= new DefaultMutableTreeNode("SetList");                					
					    for(int g=0;g< ws_WorkClient.wsICD.set_ACSName_List.size() ;g++)
						{                    
                    	node_set.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.set_ACSName_List.get(g))); 
						}                         
						add(node_set); 
					           
						DefaultMutableTreeNode node_cmd= new DefaultMutableTreeNode("CmdList");  
						for(int g=0;g< ws_WorkClient.wsICD.cmd_ACSName_List.size() ;g++)
						{   
						node_cmd.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.cmd_ACSName_List.get(g)));     
						} 
					                                        
						add(node_cmd);
						
                    DefaultMutableTreeNode node_mode= new DefaultMutableTreeNode("ModeList");  
         			for(int g=0;g< ws_WorkClient.wsICD.mode_ACSName_List.size() ;g++)
         			{                    
                    node_mode.add(new DefaultMutableTreeNode(ws_WorkClient.wsICD.mode_ACSName_List.get(g)));     
         			} 
                             
                    add(node_mode);

			}
		}));
	}
	
	// Once per second: blinks the LED while the heartbeat changes and refreshes the readings
	private Thread heartBeatThread = new Thread() {
		// Loops with no exit, so it stops only with the JVM, for example through END. Each pass
		// sleeps one second, updates the LED from the heartbeat, then copies the working client's
		// readings into the fields. Interrupts during the sleep are swallowed.
		public synchronized void run()  {
			// The baseline is taken from whichever client is the working client when the thread
			// starts.
			int oldValue           = ws_WorkClient.heartbeat;
			while (true)
			{
			   try  {			   
				   try {
					 Thread.sleep(1000);
				   } catch (Exception ex) { }
				     // On a change, the LED is toggled by reference against Color.gray. From the
				     // starting red it goes to gray, then green, then gray, and so on. A pass with
				     // no change turns it red.
				     if(oldValue != ws_WorkClient.heartbeat) {
				    	 oldValue = ws_WorkClient.heartbeat;
				    	 if( ledLabel.getForeground() == Color.gray) ledLabel.setForeground(Color.green);
			    		 else ledLabel.setForeground(Color.gray);
				 		}
				     else ledLabel.setForeground(Color.red);
				     // Decimal strings are cut to one digit after the point. For example, "12.345"
				     // has its "." at index 2, so subSequence(0, 4) gives "12.3". The wind speed
				     // and the ten-minute gust are each shown in two places.
				     textField_0.setText(ws_WorkClient.extTemp.subSequence(0,   ws_WorkClient.extTemp.indexOf(".")+2).toString());		
				     textField_1.setText(ws_WorkClient.extUmid);		
				     textField_2.setText(ws_WorkClient.insideTemp.subSequence(0,ws_WorkClient.insideTemp.indexOf(".")+2).toString());		
				     textField_3.setText(ws_WorkClient.insideUmid);		
				     textField_4.setText(ws_WorkClient.windSpeed.subSequence(0, ws_WorkClient.windSpeed.indexOf(".")+2).toString());
				     extraWindField.setText(ws_WorkClient.windSpeed.subSequence(0, ws_WorkClient.windSpeed.indexOf(".")+2).toString());
				     extraGustField.setText(ws_WorkClient.windGust10m.subSequence(0, ws_WorkClient.windGust10m.indexOf(".")+2).toString());
				     textField_5.setText(ws_WorkClient.windDir);		
				     textField_6.setText(ws_WorkClient.barometer.subSequence(0, ws_WorkClient.barometer.indexOf(".")+2).toString());		
				     textField_7.setText(ws_WorkClient.solarRad);		
				     textField_8.setText(ws_WorkClient.uvRad.subSequence(0, ws_WorkClient.uvRad.indexOf(".")+2).toString());		
				     textField_9.setText(ws_WorkClient.consoleBatt.subSequence(0, ws_WorkClient.consoleBatt.indexOf(".")+2).toString());		
				     textField_10.setText(ws_WorkClient.issBatt);		
				     textField_11.setText(ws_WorkClient.dewpoint.subSequence(0, ws_WorkClient.dewpoint.indexOf(".")+2).toString());		
				     textField_12.setText(ws_WorkClient.windGust10m.subSequence(0, ws_WorkClient.windGust10m.indexOf(".")+2).toString());
				     textField_13.setText(ws_WorkClient.win10avg.subSequence(0, ws_WorkClient.win10avg.indexOf(".")+2).toString());
   
				     // The error number is read straight from the server on every pass. A null
				     // DataValue or a non-numeric value throws, which sends the whole pass to the
				     // catch below.
				     ws_WorkClient.errorNumber=ws_WorkClient.getDataValue("ns=2;s=ws_error_number").getValue().toNumber().intValue();				     
				     errorNoLabel.setText("ErrNo= "+Integer.toString(ws_WorkClient.errorNumber));
				     textFieldTime.setText("Updated at:  "+ws_WorkClient.isoStamp);

			    } catch (Exception e) {
				 textField_0.setText("--");		
				 textField_1.setText("--");		
				 textField_2.setText("--");		
				 textField_3.setText("--");		
				 textField_4.setText("--");		
				 textField_5.setText("--");		
				 textField_6.setText("--");		
				 textField_7.setText("--");		
				 textField_8.setText("--");		
				 textField_9.setText("--");		
				 textField_10.setText("--");		
				 textField_11.setText("--");				
				 textField_12.setText("--");
				 textField_13.setText("--");	
				 textFieldTime.setText("--");
				 errorNoLabel.setText("ErrNo= "+"--");	
				 extraWindField.setText("--");
				 extraGustField.setText("--");		
						       
			   }
			}
		}
	};
}
