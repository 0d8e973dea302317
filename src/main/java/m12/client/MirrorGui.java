/*
 * Swing control window for the M1 mirror and motor nodes of an OPC UA server. The constructor
 * loads properties, builds the ICD lists and the shared static client, and starts the client on
 * the current telescope's URL. It then creates the companion M2 window, a state machine and an
 * error form before initialize() lays out the frame. Clicks on the mirror image pick a mirror or
 * motor by hit-testing configured centre points and write the chosen index to the server; the
 * panel buttons then write a setpoint followed by a boolean command node. A node tree built from
 * the ICD lists reads GET nodes or opens the shared DataInputForm for SET, CMD and MODE nodes, and
 * four background threads poll shared state to draw selection rings, blink the heartbeat LED and
 * refresh the position labels.
 */
package m12.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;

import gui.AIV_GUI;
import gui.DataInputForm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import myproc.ErrorForm;
import myproc.Utils;

import oc.client.CreateRoundButton;

import org.apache.log4j.Logger;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

public class MirrorGui extends JFrame {
	private static Logger logger = Logger.getLogger(MirrorGui.class); // log4j

	
	public String frameTitle ="MirrorGUI - PBr-0.7-0922  -  on ASTRI" + Utils.telescopeNumber;
		
	/**
	 * Heartbeat LED drawn as a large bullet character; heartBeatThread only ever changes its
	 * foreground colour.
	 */
	JLabel ledLabel = new JLabel("\u2022"); // heartbeat led
	public ErrorForm errorForm;
	
	public JLabel ImageMirrorLabel = new JLabel("");
	/**
	 * Static, so every MirrorGui instance shares this one label; the image click handler rewrites
	 * it to Mirror_n or Motor_n with a 1-based n.
	 */
	public static JLabel selectedLabel = new JLabel("---");
	private JScrollPane scrollPane = new JScrollPane();// scrollPane
	/**
	 * Both are static and the Reconnect button replaces them; the threads, getOPCUAdata and
	 * m12SetValueToOpcuaServer read these fields at each use, so they pick up the newest instance.
	 */
	public static M12ICD m12ICD;
    public static M12OpcuaClient  m12OpcuaClient;
    
    /**
     * Created in the constructor with the same client as this window and given a back reference to
     * it; the File > M2GUI item only makes it visible.
     */
    public static M2GUI m2gui;
    public M12StateMachine m12StateMachine;
    public JTree nodeTree = new JTree(); // create tree
	/**
	 * Static; jtreeToOpcua clears and refills it each time a GetList leaf is pressed.
	 */
	public static JTextArea GETInfoTextArea = new JTextArea();
	
	/**
	 * 1-based index of the last motor (and, below, mirror) picked on the image, -1 until the first
	 * pick; the ring-drawing threads subtract 1 before indexing Utils.motor1Center and
	 * Utils.mirror1Center.
	 */
	public int motorIndex = -1;
	public int mirrorIndex= -1;
	public DataInputForm ocDataInputForm = new DataInputForm("OC");
	
	public static JCheckBox getTelemetryEnableCheckBox = new JCheckBox("EnableGetTelemetry");
	/**
	 * Passed to Utils.setEnablePanel: a mirror pick passes true for mirrorPanel and false for
	 * motorPanel, and a motor pick does the reverse.
	 */
	JPanel motorPanel = new JPanel();
	JPanel mirrorPanel = new JPanel();
	
	/**
	 * The constructor disables Exit and leaves HIDE visible; main() enables Exit and hides HIDE.
	 * When the window is built any other way, it can only be hidden, not used to end the process.
	 */
	JButton hideButton      = new JButton("  HIDE  ");
	public JMenuItem exitMenuItem     = new JMenuItem("Exit");

	/**
	 * Status line at the bottom of the frame; both outputInfo overloads rewrite it, so every
	 * command button reports here.
	 */
	JLabel outputInfoLabel = new JLabel("--------");


	/**
	 * Position labels that ShowDataThread refreshes once a second from static fields of
	 * M12OpcuaClient; the text given here is shown only until the first refresh.
	 */
	JLabel pistonLabel= new JLabel("Offset=");                // Piston reference
	JLabel tilt_YLabel= new JLabel("Tilt_Y=");

	JLabel tilt_XLabel= new JLabel("Tilt_X=");
	
	JButton tilt_YButton = new JButton("Go");
	JButton tilt_XButton = new JButton("Go");

	
	JLabel pistonMotorLabel= new JLabel("Offset=");                // Motor reference
	
 
	
	/**
	 * Shows the message on the status line and echoes it to standard output but does not log it;
	 * the two-argument overload also sends it to log4j.
	 */
	public void outputInfo(String msg) {
		outputInfoLabel.setText(msg);
		System.out.println(msg);		
	}
	/**
	 * A null level skips log4j entirely. The switch matches exact lowercase text, so any other
	 * string, such as "info" or "ERR", falls to the default branch and is logged at INFO.
	 */
	public void outputInfo(String msg, String level) {
		outputInfoLabel.setText(msg);
		System.out.println(msg);
		if(level != null) {
			switch (level) {
			case "err"  :   { logger.error(msg);break;}
			case "warn" :   { logger.warn(msg); break;}
			case "fatal":   { logger.fatal(msg);break;}
			case "debug":   { logger.debug(msg);break;}
			default     :   { logger.info(msg); break;}	
			}
		}		
	}

	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) { // main
		// Builds the window on the event dispatch thread, as Swing requires. Any exception,
		// including one from starting the client in the constructor, is only printed and no window
		// appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Utils.getProperties();
					AIV_GUI.consolle.setVisible(true);
					MirrorGui window = new MirrorGui();
					window.setVisible(true);
					window.exitMenuItem.setEnabled(true);
					window.hideButton.setVisible(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Create the application.
	 * @throws Exception 
	 */
	public MirrorGui() throws Exception { // MirrorGui()
    	// Order matters: properties must be loaded before the ICD lists and the client are
    	// created. The client is started further down with a URL picked from those properties.
    	Utils.getProperties();
		m12ICD = new M12ICD();
		m12OpcuaClient = new M12OpcuaClient();
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu fileMenu = new JMenu("File");
		fileMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
		menuBar.add(fileMenu);
		
		// These listeners use m2gui, m12StateMachine and errorForm, which are assigned only
		// further down; they work because clicks can only arrive after the constructor has
		// returned.
		JMenuItem mntmNewMenuItem_1 = new JMenuItem("M2GUI");
		mntmNewMenuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m2gui.setVisible(true);
			}
		});
		
		mntmNewMenuItem_1.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(mntmNewMenuItem_1);
		
		
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					 	System.exit(0);
			}
		});		
		
		
		JMenuItem mntmNewMenuItem = new JMenuItem("StateMachine");
		mntmNewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m12StateMachine.setVisible(true);
			}
		});
		
		
		
		JMenuItem mntmNewMenuItem_3 = new JMenuItem("ErrorForm");
		mntmNewMenuItem_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				errorForm.setVisible(true);
			}
		});
		mntmNewMenuItem_3.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(mntmNewMenuItem_3);
		mntmNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(mntmNewMenuItem);
		
		
		exitMenuItem.setEnabled(false);
		exitMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(exitMenuItem);
		
		
    	
		JMenu opcuaMenu = new JMenu("Opc-UA");
		opcuaMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
		menuBar.add(opcuaMenu);
		
		
		JMenuItem mntmNewMenuItem_2 = new JMenuItem("CheckNodes");
		mntmNewMenuItem_2.setFont(new Font("Segoe UI", Font.BOLD, 12));
		mntmNewMenuItem_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				m12OpcuaClient.ceckAllNodes();
			}
		});
		opcuaMenu.add(mntmNewMenuItem_2);
    	
    	
		
		hideButton.setActionCommand("  HIDE  ");
		hideButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		// Only hides the frame; the client connection and the four background threads keep
		// running.
		hideButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
					setVisible(false);
			}
		});
		hideButton.setForeground(Color.BLUE);
		hideButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		hideButton.setBackground(new Color(255, 255, 0));
		menuBar.add(hideButton);
		
		JButton reconnectButton = new JButton("Reconnect");
		// Rebuilds everything that holds the client: it stops the old client, reloads properties
		// and rebuilds the ICD lists, then starts a new client on the current telescope's URL.
		// Finally it hands that client to new state machines, the static M2GUI field and a new
		// error form.
		reconnectButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				m12OpcuaClient.stopClient();
				Utils.getProperties();
		    	m12ICD = new M12ICD();
				m12OpcuaClient = new M12OpcuaClient();
		    	m12OpcuaClient.startClient(Utils.amcURLs[Utils.telescopeNumber-1]);
		    	m12StateMachine = new M12StateMachine("",m12OpcuaClient, 1);
		    	// M2GUI keeps its own static client reference, so it is repointed here alongside
		    	// the new state machine created with index 2.
		    	M2GUI.m12OpcuaClient = m12OpcuaClient;
		    	m2gui.m12StateMachine = new M12StateMachine("",m12OpcuaClient, 2);
		    	 
				// A new ErrorForm replaces the old one in the field; File > ErrorForm shows
				// whichever form the field holds at the moment it is clicked.
				errorForm = new ErrorForm("M1","ws_error_index","AMC_INFO.M1_ERROR_DESCRIPTION","ws_error_reset",4, m12OpcuaClient.client,
				"AMC_INFO.M1_ERROR_DESCRIPTION","AMC_INFO.M1_ERROR_NUMBER");

			}
		});
		reconnectButton.setForeground(Color.BLUE);
		reconnectButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		reconnectButton.setBackground(Color.LIGHT_GRAY);
		menuBar.add(reconnectButton);
		
		Component horizontalStrut = Box.createHorizontalStrut(129);
		menuBar.add(horizontalStrut);
		// ShowDataThread rewrites this every cycle with the client's isoStamp.
		textFieldTime = new JTextField("---");
		textFieldTime.setToolTipText("Update at: ");
		textFieldTime.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldTime.setFont(new Font("Tahoma", Font.BOLD, 12));
		textFieldTime.setColumns(10);
		textFieldTime.setBackground(new Color(255, 255, 230));
		textFieldTime.setAutoscrolls(false);
		menuBar.add(textFieldTime);
		

		ledLabel.setAlignmentX(1.0f);
		ledLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ledLabel.setToolTipText("heartBeat");
		ledLabel.setSize(new Dimension(15, 6));
		ledLabel.setPreferredSize(new Dimension(20, 8));
		ledLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		ledLabel.setForeground(Color.RED);
		ledLabel.setFont(new Font("Tahoma", Font.BOLD, 27));
		menuBar.add(ledLabel);
		

		 // Utils.telescopeNumber is 1-based and amcURLs is 0-based, so telescope 3 connects to
		 // Utils.amcURLs[2]. The client is started before M2GUI, the state machine and the error
		 // form, all of which are handed this client.
		 m12OpcuaClient.startClient(Utils.amcURLs[Utils.telescopeNumber-1]);
 		 m2gui = new M2GUI(m12OpcuaClient);
		 m2gui.m1gui = this;
 		 m12StateMachine = new M12StateMachine("",m12OpcuaClient, 1);
		 
		errorForm = new ErrorForm("M1","ws_error_index","AMC_INFO.M1_ERROR_DESCRIPTION","ws_error_reset",4,
				m12OpcuaClient.client,"AMC_INFO.M1_ERROR_DESCRIPTION","AMC_INFO.M1_ERROR_NUMBER");

		// Runs last because it builds the tree from m12ICD and starts heartBeatThread, which reads
		// m12OpcuaClient.heartbeat outside any try block as its first step; both objects must
		// already exist.
		initialize();
	}// MirrorGui()
 
	private void initialize() throws Exception { // initialize()
		// Fixed size because the content pane uses absolute bounds (null layout), and the hit-test
		// coordinates in Utils.mirror1Center and motor1Center are pixel positions inside the image
		// label.
		setResizable(false);
		// Both panels are still empty here; the same two calls are repeated at the end of
		// initialize(), after their buttons and fields have been added.
		Utils.setEnablePanel(mirrorPanel, false, "Mirror_??");
		Utils.setEnablePanel(motorPanel, false, "Motor_??");
		
		// The threads start before the layout is built. ShowDataThread and heartBeatThread first
		// sleep a second, and the ring threads wait for a flag that only a click sets, so none of
		// them touches the frame right away.
		showMotorReferenceThread.start();
		showMirrorReferenceThread.start();
		heartBeatThread.start();
		ShowDataThread.start();
		
		// ****************Main Form *************************************************
		setBounds(100, 100, 846, 825);
		getContentPane().setLayout(null);
		setTitle("M1GUI - PBr-0.5-0222");
 
		// This scroll pane later receives the node tree in treeSetModel().
		scrollPane.setBounds(8, 5, 170, 217);
		getContentPane().add(scrollPane);
 		
		ImageMirrorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		ImageMirrorLabel.setBorder(new LineBorder(Color.BLUE, 2));
		ImageMirrorLabel.setToolTipText("M1 schema");
		// Tests the click against every mirror centre, then every motor centre, using an open
		// 20x20 box. With a centre at (100, 200), a click at (109, 195) hits but one at (110, 200)
		// misses, because the comparisons are strict. Each loop stops at its first hit, but the
		// motor loop runs even after a mirror hit, so a click inside both boxes leaves the motor
		// selected.
		ImageMirrorLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// getMousePosition returns null once the pointer has left the label; the
				// NullPointerException that follows is caught below and only prints a message.
				Point x = ImageMirrorLabel.getMousePosition();
		        try {
		        for (int ix=0; ix < Utils.mirror1Center.length; ix++) { // mirror1Center points
		        	if ((x.x > Utils.mirror1Center[ix][0]-10) & (x.x < Utils.mirror1Center[ix][0]+10) & 
		        	(x.y > Utils.mirror1Center[ix][1]-10) & (x.y < Utils.mirror1Center[ix][1]+10)) { 
		        		// Resetting the icon repaints the label, which wipes the ring drawn on its
		        		// Graphics for the previous selection before the thread draws the new one.
		        		ImageMirrorLabel.setIcon(new ImageIcon("./conf/m1ab.jpg")); // repaint mirror image
						selectedLabel.setBackground(Color.blue);
						selectedLabel.setForeground(Color.yellow);
		        		selectedLabel.setText("Mirror_"+(ix+1));
		        		mirrorIndex = ix+1;
		        		// Hands the drawing to showMirrorReferenceThread, which notices the flag
		        		// within about 200 ms and clears it.
		        		showMirrorCircleFlag=true;
		        		Utils.setEnablePanel(mirrorPanel, true, "Mirror_"+mirrorIndex);
		        		Utils.setEnablePanel(motorPanel, false, null);
		        		// Sends the same 1-based index to the server as a Java short; the fourth
		        		// centre (ix 3) sends 4. The mirror panel's commands carry no index of
		        		// their own.
		        		m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=SET_M1_MIRROR.INDEX"), (short)mirrorIndex);
		        		break; 
		        	}
		        	} // for ix
		        for (int ix=0; ix < Utils.motor1Center.length; ix++) { // motor1Center points
		        	if ((x.x > Utils.motor1Center[ix][0]-10) & (x.x < Utils.motor1Center[ix][0]+10) & 
		        		(x.y > Utils.motor1Center[ix][1]-10) & (x.y < Utils.motor1Center[ix][1]+10)) { 
		        		ImageMirrorLabel.setIcon(new ImageIcon("./conf/m1ab.jpg")); // repaint mirror image
 						selectedLabel.setBackground(Color.blue);
						selectedLabel.setForeground(Color.white);
		        		selectedLabel.setText("Motor_"+(ix+1));
		        		motorIndex = ix+1;
		        		showMotorCircleFlag=true;
		        		Utils.setEnablePanel(motorPanel, true, "Motor_"+motorIndex);
		        		Utils.setEnablePanel(mirrorPanel, false, null);
		        		// Motor counterpart of the mirror write: the fifth motor centre (ix 4)
		        		// sends 5 to SET_M1_MOTOR.INDEX.
		        		m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=SET_M1_MOTOR.INDEX"), (short)motorIndex);
		        		break; 
		        	}
		        } // for ix
				
		        } catch (NullPointerException | ServiceException | StatusException e1) {
					System.out.println("errore loop ");
				}
			}
		});
		ImageMirrorLabel.setForeground(Color.YELLOW);
		ImageMirrorLabel.setBackground(Color.GRAY);
		ImageMirrorLabel.setBounds(186, 5, 475, 482);
		ImageMirrorLabel.setIcon(new ImageIcon("./conf/m1ab.jpg"));
		ImageMirrorLabel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				ImageMirrorLabel.getMousePosition();
			}
		});
 
		
		getContentPane().add(ImageMirrorLabel);
		
		implementsTelescopeButtons();
		treeSetModel();
		Utils.setEnablePanel(mirrorPanel, false, "Mirror_??");
		Utils.setEnablePanel(motorPanel, false, "Motor_??");
		 
	}// initialize()
	
	/**
	 * Despite its name, builds nearly all of the remaining layout: the hidden telescope selector,
	 * the GET text area, the selection label, the mirror and motor panels, the AMC command panel,
	 * and finally the telescope button listeners.
	 */
	private void implementsTelescopeButtons() { 
		JPanel panel = new JPanel();
		panel.setVisible(false);
		panel.setBackground(Color.ORANGE);
		panel.setBounds(677, 5, 75, 212);
		getContentPane().add(panel);
		JRadioButton rdbtnTel_0 = new JRadioButton("Tel_1");
		rdbtnTel_0.setSelected(true);
		rdbtnTel_0.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_0.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_0.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_0);
		JRadioButton rdbtnTel_1 = new JRadioButton("Tel_2 ");
		rdbtnTel_1.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_1.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_1.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_1);
		JRadioButton rdbtnTel_2 = new JRadioButton("Tel_3");
		rdbtnTel_2.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_2.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_2.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_2);
		JRadioButton rdbtnTel_3 = new JRadioButton("Tel_4 ");
		rdbtnTel_3.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_3.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_3.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_3);
		JRadioButton rdbtnTel_4 = new JRadioButton("Tel_5 ");
		rdbtnTel_4.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_4.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_4.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_4);
		JRadioButton rdbtnTel_5 = new JRadioButton("Tel_6 ");
		rdbtnTel_5.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_5.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_5.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_5);
		JRadioButton rdbtnTel_6 = new JRadioButton("Tel_7 ");
		rdbtnTel_6.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_6.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_6.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_6);
		JRadioButton rdbtnTel_7 = new JRadioButton("Tel_8 ");
		rdbtnTel_7.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_7.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_7.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_7);
		JRadioButton rdbtnTel_8 = new JRadioButton("Tel_9 ");
		rdbtnTel_8.setPreferredSize(new Dimension(63, 17));
		rdbtnTel_8.setHorizontalAlignment(SwingConstants.LEFT);
		rdbtnTel_8.setBackground(Color.ORANGE);
		panel.add(rdbtnTel_8);
		
		// Makes the nine radio buttons mutually exclusive; the listeners added at the end of this
		// method map rdbtnTel_k to telescope k+1.
		ButtonGroup Telescopegroup= new ButtonGroup();
		Telescopegroup.add(rdbtnTel_0);
		Telescopegroup.add(rdbtnTel_1);
		Telescopegroup.add(rdbtnTel_2);
		Telescopegroup.add(rdbtnTel_3);
		Telescopegroup.add(rdbtnTel_4);
		Telescopegroup.add(rdbtnTel_5);
		Telescopegroup.add(rdbtnTel_6);
		Telescopegroup.add(rdbtnTel_7);
		Telescopegroup.add(rdbtnTel_8);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		//Set the preferred width of the vertical scrollbar
	    scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(8, Integer.MAX_VALUE));
	    //Set the preferred height of the horizontal scrollbar
	    scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 8));
	    // ****************Scrolling text panel**************************************
		scrollPane_1.setBounds(8, 247, 170, 240);
		scrollPane_1.setToolTipText("GET values");
		scrollPane_1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		  //Set the preferred width of the vertical scrollbar
	    scrollPane_1.getVerticalScrollBar().setPreferredSize(new Dimension(8, Integer.MAX_VALUE));
	    //Set the preferred height of the horizontal scrollbar
	    scrollPane_1.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 8));;
		
		getContentPane().add(scrollPane_1);
		
		scrollPane_1.setViewportView(GETInfoTextArea);
		GETInfoTextArea.setToolTipText("GET values");
		GETInfoTextArea.setText(">");
	 
		GETInfoTextArea.setForeground(new Color(0, 0, 128));
		GETInfoTextArea.setFont(new Font("SansSerif", Font.BOLD, 8));
		GETInfoTextArea.setEditable(false);
		GETInfoTextArea.setBackground(new Color(230, 230, 250));
		GETInfoTextArea.setAlignmentY(Component.TOP_ALIGNMENT);
		GETInfoTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
 
		// ****end scrolling text panel**************************************
		

		
 
		selectedLabel.setOpaque(true);
		selectedLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		selectedLabel.setBounds(new Rectangle(0, 0, 1, 1));
		selectedLabel.setForeground(Color.YELLOW);
		selectedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		selectedLabel.setBackground(Color.BLUE);
		selectedLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
		selectedLabel.setBounds(701, 247, 81, 27);
		getContentPane().add(selectedLabel);
		
 
		getTelemetryEnableCheckBox.setBounds(8, 226, 158, 18);
		getContentPane().add(getTelemetryEnableCheckBox);
 
		// Absolute layout inside the panel, so every child below is placed with explicit bounds
		// relative to the panel.
		mirrorPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "Mirror_", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mirrorPanel.setBackground(new Color(255, 204, 153));
		mirrorPanel.setBounds(8, 498, 321, 210);
		getContentPane().add(mirrorPanel); 
		mirrorPanel.setLayout(null);
		   
		pistonLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		pistonLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		pistonLabel.setBounds(10, 20, 127, 23);
		mirrorPanel.add(pistonLabel);

		pistonTextField = new JTextField();
		pistonTextField.setHorizontalAlignment(SwingConstants.CENTER);
		pistonTextField.setText("0.0");
		pistonTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		pistonTextField.setBackground(new Color(255, 255, 204));
		pistonTextField.setBounds(147, 20, 89, 22);
		mirrorPanel.add(pistonTextField);
		pistonTextField.setColumns(10);

		// Relative move. The CENTER_OFFSET setpoint is written before the OFFSET_MIRROR flag, so
		// the value is already on the server when the command flag goes true; every move button
		// here uses this order.
		final JButton pistonButton = new JButton("GoRel");
		pistonButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			try {	
				// Swing still calls MouseListener methods on a disabled button, so this check is
				// what keeps a disabled panel from sending commands.
				if (!pistonButton.isEnabled()) return;
				outputInfo("--> Start OffSet relative....ns=4;s=CMD_M1.OFFSET_MIRROR");
					// Parsed as float and widened to double, so the value sent carries float
					// precision: "0.1" is written as 0.10000000149011612. Non-numeric text raises
					// NumberFormatException, which is not among the exceptions caught below.
					double offsetRel = Float.parseFloat(pistonTextField.getText());
					m12OpcuaClient.client.writeValue(new NodeId(4,"SET_M1_MIRROR.CENTER_OFFSET"), offsetRel);
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=CMD_M1.OFFSET_MIRROR"), true);
				} catch (ServiceException | StatusException e1) {
					outputInfo("GoRel" + "error:"+e1.getMessage());
				}	
			}
		});
		pistonButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		pistonButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		pistonButton.setBounds(242, 12, 53, 20);
		mirrorPanel.add(pistonButton);

		tilt_XLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_XLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		tilt_XLabel.setBounds(10, 54, 127, 23);
		mirrorPanel.add(tilt_XLabel);

		tilt_XTextField = new JTextField();
		tilt_XTextField.setText("0.0");
		tilt_XTextField.setHorizontalAlignment(SwingConstants.CENTER);
		tilt_XTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_XTextField.setColumns(10);
		tilt_XTextField.setBackground(new Color(255, 255, 204));
		tilt_XTextField.setBounds(147, 54, 89, 22);
		mirrorPanel.add(tilt_XTextField);

		// Same two-step pattern: the TILT_X setpoint is read from tilt_XTextField at click time
		// and written first, then the TILTX_MIRROR flag.
		tilt_XButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					if (!tilt_XButton.isEnabled()) return;
					outputInfo("--> Command: ns=4;s=CMD_M1.TILTX_MIRROR");
					double tiltX =  Float.parseFloat(tilt_XTextField.getText());
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=SET_M1_MIRROR.TILT_X"), tiltX); 
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=CMD_M1.TILTX_MIRROR"), true); 
				} catch (ServiceException | StatusException e1) { 
					outputInfo( "Tilt_X" + " error:"+e1.getMessage()); 
				}
			}
		});
		tilt_XButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		tilt_XButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		tilt_XButton.setBounds(242, 55, 53, 22);
		mirrorPanel.add(tilt_XButton);

		tilt_YLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_YLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		tilt_YLabel.setBounds(10, 80, 127, 23);
		mirrorPanel.add(tilt_YLabel);

		tilt_YTextField = new JTextField();
		tilt_YTextField.setText("0.0");
		tilt_YTextField.setHorizontalAlignment(SwingConstants.CENTER);
		tilt_YTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_YTextField.setColumns(10);
		tilt_YTextField.setBackground(new Color(255, 255, 204));
		tilt_YTextField.setBounds(147, 80, 89, 22);
		mirrorPanel.add(tilt_YTextField);

		tilt_YButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					if (!tilt_YButton.isEnabled()) return;
					outputInfo("--> Command: ns=4;s=CMD_M1.TILTY_MIRROR");
					double tiltY = Float.parseFloat(tilt_YTextField.getText());
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=SET_M1_MIRROR.TILT_Y"), tiltY); 
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=CMD_M1.TILTY_MIRROR"), true); 
				} catch (ServiceException | StatusException e1) { 
					outputInfo( "Tilt_Y" + " error:"+e1.getMessage());  
				}
			}
		});
		tilt_YButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		tilt_YButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		tilt_YButton.setBounds(242, 81, 53, 22);
		mirrorPanel.add(tilt_YButton);

		final JButton btnHomingMirror = new JButton("GoHome");
		btnHomingMirror.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnHomingMirror.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnHomingMirror, "ns=4;s=CMD_M1.START_HOMING_MIRROR", true);
			}
		});
		btnHomingMirror.setToolTipText("M1_Homing_All");
		btnHomingMirror.setForeground(Color.BLUE);
		btnHomingMirror.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnHomingMirror.setBackground(new Color(255, 255, 153));
		btnHomingMirror.setBounds(10, 114, 75, 23);
		mirrorPanel.add(btnHomingMirror);

		// Absolute move reads the same pistonTextField as GoRel, so the number typed there is an
		// offset for GoRel and a target centre position for GoAbs. It goes to CENTER_POS before
		// MOVE_MIRROR is set.
		final JButton btnGoAbs = new JButton("GoAbs");
		btnGoAbs.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					if (!btnGoAbs.isEnabled()) return;
					outputInfo("--> Start OffSet absolute....ns=4;s=CMD_M1.MOVE_MIRROR");
						double offsetAbs = Float.parseFloat(pistonTextField.getText());
						m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=SET_M1_MIRROR.CENTER_POS"), offsetAbs);
						m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=CMD_M1.MOVE_MIRROR"), true);
					} catch (ServiceException | StatusException e1) {
						outputInfo("GoRel" + "error:"+e1.getMessage());
					}
			}
		});
		btnGoAbs.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnGoAbs.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnGoAbs.setBounds(242, 31, 53, 20);
		mirrorPanel.add(btnGoAbs);

		final JButton btnM1HomeAll = new JButton("HomingAll");
		btnM1HomeAll.setBounds(10, 176, 81, 23);
		mirrorPanel.add(btnM1HomeAll);
		btnM1HomeAll.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnM1HomeAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnM1HomeAll, "ns=4;s=CMD_M1.START_HOMING_ALL", true);
			}
		});
		btnM1HomeAll.setToolTipText("Homing_All_Mirror");
		btnM1HomeAll.setForeground(Color.BLUE);
		btnM1HomeAll.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnM1HomeAll.setBackground(new Color(255, 255, 153));

		final JButton btnStopall = new JButton("StopAll");
		btnStopall.setBounds(94, 176, 69, 23);
		mirrorPanel.add(btnStopall);
		// Stop buttons use mousePressed rather than mouseClicked, so the command goes out at the
		// press and is still sent if the pointer moves before release.
		btnStopall.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				sendCommand(btnStopall, "ns=4;s=CMD_M1.STOP_HOMING_ALL", true);
			}
		});
		btnStopall.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnStopall.setToolTipText("Stop_Homing_All_Mirror");
		btnStopall.setForeground(new Color(255, 0, 0));
		btnStopall.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnStopall.setBackground(new Color(255, 255, 153));

		final JButton stopMirrorButton = new JButton("Stop");
		stopMirrorButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				sendCommand(stopMirrorButton, "ns=4;s=CMD_M1.STOP_MIRROR", true);
			}
		});
		
		stopMirrorButton.setForeground(new Color(255, 0, 0));
		stopMirrorButton.setToolTipText("Stop_Move");
		stopMirrorButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		stopMirrorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		stopMirrorButton.setBounds(242, 106, 53, 22);
		mirrorPanel.add(stopMirrorButton);

		final JButton stopHomingButton = new JButton("Stop");
		stopHomingButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				sendCommand(stopHomingButton, "ns=4;s=CMD_M1.STOP_HOMING_MIRROR", true);
			}
		});
		stopHomingButton.setToolTipText("Stop_Home");
		stopHomingButton.setForeground(Color.RED);
		stopHomingButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		stopHomingButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		stopHomingButton.setBounds(92, 114, 53, 23);
		mirrorPanel.add(stopHomingButton);
		
		final JButton btnEnableMirror = new JButton("Enable");
		btnEnableMirror.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnEnableMirror, "ns=4;s=CMD_M1.ENABLE_MIRROR", true);
			}
		});
		btnEnableMirror.setToolTipText("Enable_Mirror");
		btnEnableMirror.setForeground(Color.BLUE);
		btnEnableMirror.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnEnableMirror.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnEnableMirror.setBackground(new Color(255, 255, 153));
		btnEnableMirror.setBounds(214, 150, 81, 23);
		mirrorPanel.add(btnEnableMirror);
		
		final JButton btnDisableMirror = new JButton("Disable");
		btnDisableMirror.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnDisableMirror, "ns=4;s=CMD_M1.DISABLE_MIRROR", true);
			}
		});
		btnDisableMirror.setToolTipText("Disable_Mirror");
		btnDisableMirror.setForeground(Color.RED);
		btnDisableMirror.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnDisableMirror.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnDisableMirror.setBackground(new Color(255, 255, 153));
		btnDisableMirror.setBounds(214, 176, 81, 23);
		mirrorPanel.add(btnDisableMirror);
		
		// Same absolute layout as mirrorPanel; its buttons act after a motor has been picked on
		// the image.
		motorPanel.setBackground(new Color(153, 204, 204));
		motorPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "Motor_", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		motorPanel.setBounds(339, 498, 322, 210);
		getContentPane().add(motorPanel);
		motorPanel.setLayout(null);
		
		pistonMotorLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		pistonMotorLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		pistonMotorLabel.setBounds(10, 19, 127, 23);
		motorPanel.add(pistonMotorLabel);
		
		motorTextField = new JTextField();
		motorTextField.setText("0.0");
		motorTextField.setHorizontalAlignment(SwingConstants.CENTER); // CENTER
		motorTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		motorTextField.setColumns(10);
		motorTextField.setBackground(new Color(255, 255, 204));
		motorTextField.setBounds(147, 19, 89, 22);
		motorPanel.add(motorTextField);
		
		// Relative motor move: SET_M1_MOTOR.OFFSET is written before the OFFSET_MOTOR flag, just
		// as the mirror GoRel writes its offset before its flag.
		final JButton motorRelButton = new JButton("GoRel");
		motorRelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			try {	
				if (!motorRelButton.isEnabled()) return;
				outputInfo("--> Start OffSet relative....ns=4;s=CMD_M1.OFFSET_MOTOR");
					double offsetRel = Float.parseFloat(motorTextField.getText());
					m12OpcuaClient.client.writeValue(new NodeId(4,"SET_M1_MOTOR.OFFSET"), offsetRel);
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=CMD_M1.OFFSET_MOTOR"), true);
				} catch (ServiceException | StatusException e1) {
					outputInfo("Error on ns=4;s=CMD_M1.OFFSET_MOTOR: "+e1.getMessage());
				}	
			}
		});
		motorRelButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		motorRelButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		motorRelButton.setBounds(242, 11, 53, 20);
		motorPanel.add(motorRelButton);
		
		// Shares motorTextField with GoRel; the value goes to SET_M1_MOTOR.POS before MOVE_MOTOR
		// is set.
		final JButton motorAbsButton = new JButton("GoAbs");
		motorAbsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
		try {
				if (!motorAbsButton.isEnabled()) return;
				outputInfo("--> Start OffSet relative....ns=4;s=CMD_M1.MOVE_MOTOR");
					double offsetAbs = Float.parseFloat(motorTextField.getText());
					m12OpcuaClient.client.writeValue(new NodeId(4,"SET_M1_MOTOR.POS"), offsetAbs);
					m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId("ns=4;s=CMD_M1.MOVE_MOTOR"), true);
				} catch (ServiceException | StatusException e1) {
					outputInfo("Error on ns=4;s=ns=4;s=CMD_M1.MOVE_MOTOR: "+e1.getMessage());
				}	
			}
		});
		motorAbsButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		motorAbsButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		motorAbsButton.setBounds(242, 30, 53, 20);
		motorPanel.add(motorAbsButton);

		final JButton stopMotorButton = new JButton("Stop");
		stopMotorButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				sendCommand(stopMotorButton, "ns=4;s=CMD_M1.STOP_MOTOR", true);
			}
		});
		stopMotorButton.setToolTipText("Stop_Move");
		stopMotorButton.setForeground(Color.RED);
		stopMotorButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		stopMotorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		stopMotorButton.setBounds(242, 52, 53, 22);
		motorPanel.add(stopMotorButton);
		
		final JButton btnEnableAllMotors = new JButton("EnableAll");
		btnEnableAllMotors.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnEnableAllMotors, "ns=4;s=CMD_M1.ENABLE_ALL", true);
			}
		});
		btnEnableAllMotors.setToolTipText("Enable_Motors");
		btnEnableAllMotors.setForeground(Color.BLUE);
		btnEnableAllMotors.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnEnableAllMotors.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnEnableAllMotors.setBackground(new Color(255, 255, 153));
		btnEnableAllMotors.setBounds(214, 150, 81, 23);
		motorPanel.add(btnEnableAllMotors);
		
		final JButton btnDisableAllMotors = new JButton("DisableAll");
		btnDisableAllMotors.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnDisableAllMotors, "ns=4;s=CMD_M1.DISABLE_ALL", true);
			}
		});
		btnDisableAllMotors.setToolTipText("Disable_Motors");
		btnDisableAllMotors.setForeground(Color.RED);
		btnDisableAllMotors.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnDisableAllMotors.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnDisableAllMotors.setBackground(new Color(255, 255, 153));
		btnDisableAllMotors.setBounds(214, 176, 81, 23);
		motorPanel.add(btnDisableAllMotors);
		
		// Every command button passes true to sendCommand; enabling and disabling use separate
		// nodes rather than one node written true or false.
		final JButton btnEnableMotor = new JButton("Enable");
		btnEnableMotor.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnEnableMotor, "ns=4;s=CMD_M1.ENABLE_MOTOR", true);
			}
		});
		btnEnableMotor.setToolTipText("Enable_Motor");
		btnEnableMotor.setForeground(Color.BLUE);
		btnEnableMotor.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnEnableMotor.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnEnableMotor.setBackground(new Color(255, 255, 153));
		btnEnableMotor.setBounds(10, 64, 73, 23);
		motorPanel.add(btnEnableMotor);
		
		final JButton btnDisableMotors = new JButton("Disable");
		btnDisableMotors.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnDisableMotors, "ns=4;s=CMD_M1.DISABLE_MOTOR", true);
			}
		});
		btnDisableMotors.setToolTipText("Disable_Motor");
		btnDisableMotors.setForeground(Color.RED);
		btnDisableMotors.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnDisableMotors.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnDisableMotors.setBackground(new Color(255, 255, 153));
		btnDisableMotors.setBounds(88, 64, 81, 23);
		motorPanel.add(btnDisableMotors);
		
		
		outputInfoLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
		outputInfoLabel.setToolTipText("infoLabel");
		outputInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		outputInfoLabel.setForeground(Color.BLACK);
		outputInfoLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		outputInfoLabel.setBackground(new Color(255, 250, 205));
		outputInfoLabel.setBounds(10, 719, 808, 27);
		getContentPane().add(outputInfoLabel);
		
		// Holds the buttons that write CMD_AMC nodes rather than CMD_M1 nodes, and it is never
		// passed to Utils.setEnablePanel.
		panel_M1Cmd = new JPanel();
		panel_M1Cmd.setBackground(new Color(153, 204, 255));
		panel_M1Cmd.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "AMC_Cmds", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_M1Cmd.setBounds(677, 427, 141, 281);
		getContentPane().add(panel_M1Cmd);
		panel_M1Cmd.setLayout(null);
		
		final JButton btnLoadConfPar = new JButton("LoadParams");
		btnLoadConfPar.setBounds(25, 23, 92, 30);
		panel_M1Cmd.add(btnLoadConfPar);
		btnLoadConfPar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnLoadConfPar, "ns=4;s=CMD_AMC.LOAD_CONF_PAR", true);
			}
		});
		btnLoadConfPar.setForeground(Color.BLUE);
		btnLoadConfPar.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnLoadConfPar.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnLoadConfPar.setBackground(Color.LIGHT_GRAY);
		
		final JButton btnSaveConfPar = new JButton("SaveParams");
		btnSaveConfPar.setBounds(25, 56, 92, 30);
		panel_M1Cmd.add(btnSaveConfPar);
		btnSaveConfPar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnSaveConfPar, "ns=4;s=CMD_AMC.SAVE_CONF_PAR", true);
			}
		});
		btnSaveConfPar.setForeground(Color.BLUE);
		btnSaveConfPar.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnSaveConfPar.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnSaveConfPar.setBackground(Color.LIGHT_GRAY);
		
		final JButton btnAlarmReset = new JButton("ResetAlarm");
		btnAlarmReset.setBounds(25, 112, 92, 27);
		panel_M1Cmd.add(btnAlarmReset);
		btnAlarmReset.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnAlarmReset.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnAlarmReset, "ns=4;s=CMD_AMC.RESET_ALARMS", true);
			}
		});
		btnAlarmReset.setToolTipText("ResetAlarm");
		btnAlarmReset.setForeground(new Color(255, 204, 0));
		btnAlarmReset.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnAlarmReset.setBackground(new Color(0, 0, 0));
		
		final JButton btnResetSystem = new JButton("RESET_Sys");
		btnResetSystem.setBounds(25, 150, 92, 30);
		panel_M1Cmd.add(btnResetSystem);
		btnResetSystem.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnResetSystem.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sendCommand(btnResetSystem, "ns=4;s=CMD_AMC.RESET_SYSTEM", true);
	  
			}
		});
		btnResetSystem.setForeground(Color.BLUE);
		btnResetSystem.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnResetSystem.setBackground(new Color(255, 102, 0));
		
		// CreateRoundButton is passed to sendCommand, so it must be a JButton. The emergency stop
		// is sent on mousePressed, like the other stop buttons.
		final CreateRoundButton stopButton = new CreateRoundButton("STOP");
		stopButton.setBounds(36, 191, 71, 67);
		panel_M1Cmd.add(stopButton);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
							}
		});
		stopButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				sendCommand(stopButton, "ns=4;s=CMD_AMC.EMERGENCY_STOP", true);
			}
		});
		stopButton.setToolTipText("emergency stop");
		stopButton.setForeground(new Color(255, 255, 0));
		stopButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		stopButton.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		stopButton.setBackground(Color.RED);
		stopButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		//***********************************
		rdbtnTel_0.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_0.isSelected()) {
					Utils.setTelescope(1);
				}
			}
		});
		rdbtnTel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_1.isSelected()) {
					Utils.setTelescope(2);
				}
			}
		});
		rdbtnTel_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_2.isSelected()) {
					Utils.setTelescope(3);
				}
			}
		});
		rdbtnTel_3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_3.isSelected()) {
					Utils.setTelescope(4);
				}
			}
		});
		rdbtnTel_4.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_4.isSelected()) {
					Utils.setTelescope(5);
				}
			}
		});
		rdbtnTel_5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_5.isSelected()) {
					Utils.setTelescope(6);
				}
			}
		});
		rdbtnTel_6.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_6.isSelected()) {
					Utils.setTelescope(7);
				}
			}
		});
		rdbtnTel_7.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_7.isSelected()) {
					Utils.setTelescope(8);
				}
			}
		});
		rdbtnTel_8.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (rdbtnTel_8.isSelected()) {
					Utils.setTelescope(9);
				}
			}
		});
	
	}	
	
	
	/**
	 * Builds a three-level tree: the root, four list nodes named GetList, SetList, CmdList and
	 * ModeList, and one leaf per ACS name from the matching m12ICD list, in list order.
	 */
	private void treeSetModel() {  // tree
		
		nodeTree.setForeground(Color.WHITE);
		nodeTree.setBackground(Color.LIGHT_GRAY);
		scrollPane.setViewportView(nodeTree); 
		nodeTree.setFont(new Font("Tahoma", Font.PLAIN, 10));
		nodeTree.setToolTipText("This is my NodeTree  ;)");
		nodeTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only presses on a leaf (path length 3: root, list, leaf) act; the root, list
				// nodes and empty space are ignored. The list node's text selects the switch case
				// in jtreeToOpcua, so renaming those nodes requires changing the cases too.
				TreePath tp = nodeTree.getPathForLocation(e.getX(), e.getY());
				 if (tp != null) { // evento sul treeNode
					 if(tp.getPath().length == 3) {
						 jtreeToOpcua( tp.getPath()[1].toString(),tp.getPath()[2].toString() );
					 	} // if(tp.getPath
				 }// if tp != null
			}
		});

		// The anonymous subclass fills itself in an instance initializer that runs when the root
		// is constructed, so m12ICD is read only once, during this call; an empty ICD list still
		// yields its list node, with no leaves.
		nodeTree.setModel(new DefaultTreeModel(
			new DefaultMutableTreeNode("OPCUA_node_list") {
				{
					DefaultMutableTreeNode node_get = new javax.swing.tree.DefaultMutableTreeNode("GetList");
					for (int g=0; g < m12ICD.get_ACSName_List.size();g++ ) {
						node_get.add(new javax.swing.tree.DefaultMutableTreeNode(m12ICD.get_ACSName_List.get(g)));
					}
					super.add(node_get);

					DefaultMutableTreeNode node_set = new javax.swing.tree.DefaultMutableTreeNode("SetList");
					for (int g=0; g < m12ICD.set_ACSName_List.size();g++ ) {
						node_set.add(new javax.swing.tree.DefaultMutableTreeNode(m12ICD.set_ACSName_List.get(g)));
					}					
					super.add(node_set);

					
					DefaultMutableTreeNode node_cmd = new javax.swing.tree.DefaultMutableTreeNode("CmdList");
					for (int g=0; g < m12ICD.cmd_ACSName_List.size();g++ ) {
						node_cmd.add(new javax.swing.tree.DefaultMutableTreeNode(m12ICD.cmd_ACSName_List.get(g)));
					}
					super.add(node_cmd);

					DefaultMutableTreeNode node_mode = new javax.swing.tree.DefaultMutableTreeNode("ModeList");
					for (int g=0; g < m12ICD.mode_ACSName_List.size();g++ ) {
						node_mode.add(new javax.swing.tree.DefaultMutableTreeNode(m12ICD.mode_ACSName_List.get(g)));
					 }
					super.add(node_mode);
					
				}
			}
		));		
	} // end jtree
	
	/**
	 * Maps a pressed leaf back to its ICD row by scanning the named list for an equal ACS name,
	 * then uses that index in the parallel lists for node name, default, data type and
	 * description. GET rows are read and shown; the other three kinds fill the shared
	 * DataInputForm. The loops never break, so if a name appears twice, the later row is the one
	 * left on screen.
	 */
	private void jtreeToOpcua(String nodeList, String acsName ) {  // jtreeToOpcua
		// Returns before any read when the session is not connected, putting a warning icon and
		// red message in the AIV_GUI info text instead.
		if (! m12OpcuaClient.client.isConnected()) {
			AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
			AIV_GUI.writeOnInfoText( " OPCUA-Server is not connected \n", Color.RED, true,false,true,true,12);
			return;
		}
		String nodeName = "";
		try {

			switch ( nodeList ) {
				case "GetList" :
		 			 for (int ix=0; ix < m12ICD.get_ACSName_List.size();ix++ ) { // get acsname that equal to Node
		 				 // Compares contents, so the tree built from the first ICD load still
		 				 // matches the lists Reconnect reloads.
		 				 if (acsName.equals(m12ICD.get_ACSName_List.get(ix))) { 
		 					 nodeName = m12ICD.get_NodeName_List.get(ix);
		 					 // Document.remove declares BadLocationException, which the general
		 					 // catch at the end of this method handles.
		 					 GETInfoTextArea.getDocument().remove(0, GETInfoTextArea.getDocument().getLength());
		 					 GETInfoTextArea.append("> "+nodeName+": "+ (getOPCUAdata(nodeName)) + "\n" ); // write on textArea
		 					GETInfoTextArea.append("> ACSName: "+ acsName + "\n" ); // write on textArea
		 					 GETInfoTextArea.append("> Default Value =" + m12ICD.get_DefaultValue_List.get(ix) + "\n" );
		                     GETInfoTextArea.append("> DataType: " + m12ICD.get_DataType_List.get(ix) +"\n" ); // write on textArea
		                     GETInfoTextArea.append("> Description: " + m12ICD.get_Description_List.get(ix)+ " \n" ); // write on textArea
		                 }
		            } // for get	 				
					break;

				case "SetList" :
 		 			 for (int ix=0; ix < m12ICD.set_ACSName_List.size();ix++ ) { // get acsname that equal to Node
		 				 if (acsName.equals(m12ICD.set_ACSName_List.get(ix))) { 
			   				 nodeName = m12ICD.set_NodeName_List.get(ix);
	                   		 // DataInputForm is used through static members, so one form serves
	                   		 // every row: the device code, title, labels and field are all
	                   		 // overwritten on each open.
	                   		 DataInputForm.setDeviceCode("OC");
	                   		 DataInputForm.frmDatainputform.setVisible(true);
	                         // The title's "SET", "CMD" or "MODE" tells m12SetValueToOpcuaServer
	                         // which ICD lists to use when the value is sent.
	                         DataInputForm.frmDatainputform.setTitle("Mirror 1&2... SET");
	                         // The leading "ix) " is parsed back by m12SetValueToOpcuaServer as the
	                         // list index; keep this format. For example, "7) NAME [0]" gives
	                         // index 7.
	                         DataInputForm.acsNameLabel.setText(ix+") "+ acsName + " [" + m12ICD.set_DefaultValue_List.get(ix)+"]" );
	                         DataInputForm.opcuaNameLabel.setText(m12ICD.set_NodeName_List.get(ix)+ " ["+ m12ICD.set_DataType_List.get(ix)+"]");
	                         DataInputForm.enterDataValueField.setToolTipText(m12ICD.set_Description_List.get(ix));
	                         // SET rows are prefilled with the value read from the server now, so
	                         // confirming without editing writes back the current value; CMD and
	                         // MODE rows get the configured command or mode value from the ICD
	                         // instead.
	                         DataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));
	                         
	                         AIV_GUI.writeOnInfoText( "Description: "+m12ICD.set_Description_List.get(ix)+ " \n", Color.blue, true,false,false,true,10);

	                         DataInputForm.enterDataValueField.setForeground(Color.BLACK);
		 				 }
 		 			 } // for set
					break;

				case "CmdList" :
 		 			 for (int ix=0; ix < m12ICD.cmd_ACSName_List.size();ix++ ) { // get acsname that equal to Node
		 				 if (acsName.equals(m12ICD.cmd_ACSName_List.get(ix))) { 
			   				 nodeName = m12ICD.cmd_NodeName_List.get(ix);
	                   		 DataInputForm.setDeviceCode("OC");
	                   		 DataInputForm.frmDatainputform.setVisible(true);
	                         // The title begins with a quote character; m12SetValueToOpcuaServer
	                         // tests only contains("CMD"), which still matches.
	                         DataInputForm.frmDatainputform.setTitle("\"Mirror 1&2... CMD");
	                         DataInputForm.acsNameLabel.setText(ix+") "+ acsName + " [" + m12ICD.cmd_DefaultValue_List.get(ix)+"]" );
	                         DataInputForm.opcuaNameLabel.setText(m12ICD.cmd_NodeName_List.get(ix)+ " ["+ m12ICD.cmd_DataType_List.get(ix)+"]");
	                         DataInputForm.enterDataValueField.setToolTipText(m12ICD.cmd_Description_List.get(ix));
	                         DataInputForm.enterDataValueField.setText(m12ICD.cmd_CmdOrModeValue_List.get(ix));
	                         DataInputForm.enterDataValueField.setForeground(Color.RED);
	                         // Called only for its side effect of logging the node's current value
	                         // to the info text; the returned string is discarded.
	                         getOPCUAdata(nodeName);
	                         AIV_GUI.writeOnInfoText( "Description: "+m12ICD.cmd_Description_List.get(ix)+ " \n", Color.blue, true,false,false,true,10);
		 				 }
 		 			 } // for cmd 		
					break;

				case "ModeList" :
					for (int ix=0; ix < m12ICD.mode_ACSName_List.size();ix++ ) { // get acsname that equal to Node
		 				 if (acsName.equals(m12ICD.mode_ACSName_List.get(ix))) { 
			   				 nodeName = m12ICD.mode_NodeName_List.get(ix);
	                   		 DataInputForm.setDeviceCode("OC");
	                   		 DataInputForm.frmDatainputform.setVisible(true);
	                         DataInputForm.frmDatainputform.setTitle("\"Mirror 1&2... MODE");
	                         DataInputForm.acsNameLabel.setText(ix+") "+ acsName + " [" + m12ICD.mode_DefaultValue_List.get(ix)+"]" );
	                         DataInputForm.opcuaNameLabel.setText(m12ICD.mode_NodeName_List.get(ix)+ " ["+ m12ICD.mode_DataType_List.get(ix)+"]");
	                         DataInputForm.enterDataValueField.setToolTipText(m12ICD.mode_Description_List.get(ix));
	                         DataInputForm.enterDataValueField.setText(m12ICD.mode_CmdOrModeValue_List.get(ix));
	                         DataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
	                         getOPCUAdata(nodeName);
	                         AIV_GUI.writeOnInfoText( "Description: "+m12ICD.mode_Description_List.get(ix)+ " \n", Color.blue, true,false,false,true,10);
		 				 }
 		 			 } // for mode						
					break;

				// Reached for any list name other than the four built by treeSetModel.
				default :
					AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
				AIV_GUI.writeOnInfoText( " acsCommand not valid: "+acsName+"\n", Color.RED, true,false,true,true,12);
			} // switch		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// fine jtreeToOpcua
	
	
	/**
	 * Completes an edit opened by jtreeToOpcua using only state left on the shared DataInputForm:
	 * the list index from the ACS label, the list kind from the title and the typed value.
	 * AIV_GUI.opcuaUtils.setInitValue converts the text using the row's ICD data type; the value
	 * is then written, read back to log it, and the form is hidden.
	 */
	public static void m12SetValueToOpcuaServer() {
        String setVal = DataInputForm.acsNameLabel.getText();
        // A label with no ')' makes indexOf return -1 and substring throw here, before any try
        // block.
        setVal = setVal.substring(0, setVal.indexOf(")")).trim();
        int opcIndex =  Integer.parseInt(setVal);
		String nodeName = "";
		String nodeType = "";		
		try {
			// SET is tested first, then CMD, then MODE; each title jtreeToOpcua sets contains
			// exactly one of these words.
			if (DataInputForm.frmDatainputform.getTitle().contains("SET")) {
				nodeName = m12ICD.set_NodeName_List.get(opcIndex);
				nodeType = m12ICD.set_DataType_List.get(opcIndex);
			} else if (DataInputForm.frmDatainputform.getTitle().contains("CMD")) {
	 			nodeName = m12ICD.cmd_NodeName_List.get(opcIndex);
	 			nodeType = m12ICD.cmd_DataType_List.get(opcIndex);		
			} else if (DataInputForm.frmDatainputform.getTitle().contains("MODE")) {
				nodeName = m12ICD.mode_NodeName_List.get(opcIndex);
	 			nodeType = m12ICD.mode_DataType_List.get(opcIndex);			
			}  else {
				// A title with none of the three keywords stops here, before anything is written.
				AIV_GUI.writeOnInfoText( "WRONG data...", Color.RED, true,false,false,false,15);
				AIV_GUI.inserIconOnInfoText(20,Utils.thinkImageIcon);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		String val = DataInputForm.enterDataValueField.getText().trim();
		
		try {
			m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId(nodeName), 
					AIV_GUI.opcuaUtils.setInitValue(nodeType,val));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
		// Read back after the write so the info text shows what the server now holds; a failed
		// write was only printed above, so this still runs.
		getOPCUAdata(nodeName); // get and show value of this node
		DataInputForm.frmDatainputform.setVisible(false);
	}// setValueToOpcuaServer



	/**
	 * Reads one node by its string id, logs the value to the AIV_GUI info text and returns its
	 * text form. It returns "" when the name has no "ns=" part, such as "SET_M1_MIRROR.TILT_X", or
	 * when no DataValue comes back; callers treat "" as no value, so DataInputForm shows an empty
	 * field.
	 */
	public static String getOPCUAdata(String nodeName) { // getOPCUAdata
		DataValue datValue = null;
		if ( nodeName.contains("ns=")) {
			datValue = m12OpcuaClient.getDataValue(nodeName);
			if (datValue != null ) {
				AIV_GUI.writeOnInfoText( nodeName + " Value= ");
				AIV_GUI.writeOnInfoText( datValue.getValue().getValue().toString() + " \n", Color.blue, true,false,false,true,12);
				return datValue.getValue().getValue().toString();
			} else {
				AIV_GUI.writeOnInfoText( " error detected on node "+nodeName+"\n", Color.RED, true,false,true,true,15);
				return "";
			} 		
		} else {
			AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
		AIV_GUI.writeOnInfoText( " nodeName not valid: "+nodeName+"\n", Color.RED, true,false,true,true,12);
		return "";
	}	
	} // getOPCua

 
	
	/**
	 * Takes a 0-based index, unlike the 1-based motorIndex, and draws a 24 px white ring centred
	 * on the motor: a centre at (120, 80) gives the box (108, 68, 24, 24). Negative coordinates
	 * skip drawing, and the next repaint of the label erases the ring.
	 */
	public void  drawMotorCircleOnImage(int mtrIndex) {
		Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
		int Xc = Utils.motor1Center[mtrIndex][0];
		int Yc = Utils.motor1Center[mtrIndex][1];
		
		g2.setStroke(new BasicStroke(2));
		if ((Xc >= 0) & (Yc >= 0) ) {
			g2.setColor(Color.white);
			g2.draw(new Ellipse2D.Double(Xc - 12, Yc - 12, 24, 24)); 
		}
	}
	/**
	 * Mirror version with a 0-based index and a 90 px yellow ring: a centre at (200, 150) gives
	 * the box (155, 105, 90, 90).
	 */
	public void  drawMirrorCircleOnImage(int mrrIndex) {
		GradientPaint gp = new GradientPaint(
				0, 0, Color.RED, 500, 0, Color.WHITE);
		Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
		int Xc = Utils.mirror1Center[mrrIndex][0];
		int Yc = Utils.mirror1Center[mrrIndex][1];
		
		g2.setStroke(new BasicStroke(2));
		if ((Xc >= 0) & (Yc >= 0) ) {
			g2.setColor(Color.yellow);
			g2.draw(new Ellipse2D.Double(Xc - 45, Yc - 45, 90, 90)); 
		}
	}
	 
	
 
	/**
	 * Static one-shot request set by the image click; the thread below clears it before drawing,
	 * so each request draws one ring.
	 */
	public static boolean showMirrorCircleFlag = false;
	/**
	 * Polls every 200 ms and, when the flag is set, draws a 94 px yellow ring around mirror
	 * mirrorIndex, indexing with mirrorIndex - 1 because that index is 1-based.
	 */
	private Thread showMirrorReferenceThread = new Thread() { // draws the circle around the selected mirror
		@Override
		public synchronized void run() {
			boolean error=false;
			while (true) { // Thread's forever loop
				try {	
					// An exception, such as an out-of-range index while mirrorIndex is still -1,
					// only sets error; this pass clears it without drawing or sleeping, and the
					// loop continues forever.
					if (error) {
						error = false;
					} else if (showMirrorCircleFlag) {
						showMirrorCircleFlag = false;
						Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
						int Xc = Utils.mirror1Center[mirrorIndex-1][0];
						int Yc = Utils.mirror1Center[mirrorIndex-1][1];
						
						g2.setStroke(new BasicStroke(2));
						if ((Xc >= 0) & (Yc >= 0) ) {
							g2.setColor(Color.yellow);
							g2.draw(new Ellipse2D.Double(Xc - 47, Yc - 47, 94, 94)); 
						}
					} else {
						Thread.sleep(200);
					}
				} catch (Exception e) { error = true;	}
			} // infinite loop
		} // run()
	};
	
	public static boolean showMotorCircleFlag = false;
	/**
	 * Motor counterpart: polls every 200 ms and draws a 28 px white ring at motorIndex - 1, with
	 * the same one-pass error reset.
	 */
	private Thread showMotorReferenceThread = new Thread() { // draws the circle around the selected motor
		@Override
		public synchronized void run() {
			boolean error=false;
			while (true) { // Thread's forever loop
				try {	
					if (error) {
						error = false;
					} else if (showMotorCircleFlag) {
						showMotorCircleFlag = false;
						GradientPaint gp = new GradientPaint(
								0, 0, Color.RED, 500, 0, Color.WHITE);
						Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
						int Xc = Utils.motor1Center[motorIndex-1][0];
						int Yc = Utils.motor1Center[motorIndex-1][1];
						
						g2.setStroke(new BasicStroke(2));
						if ((Xc >= 0) & (Yc >= 0) ) {
							g2.setColor(Color.white);
							g2.draw(new Ellipse2D.Double(Xc - 14, Yc - 14, 28, 28)); 
						}
					} else {
						Thread.sleep(200);
					}
				} catch (Exception e) { error = true;	}
			} // infinite loop
		} // run()
	};
 
	/**
	 * Once a second compares the client's heartbeat counter with the last value seen. A change
	 * flips the LED between gray and green, so a live server makes it blink; a whole second
	 * without change turns it red. From red, the first change gives gray, because only gray is
	 * tested, and the next gives green.
	 */
	private Thread heartBeatThread = new Thread() { /* heartBeat */
		@Override
		public synchronized void run() {
			// This read is outside the try block; the constructor starts the client before
			// initialize() starts this thread.
			int oldValue = m12OpcuaClient.heartbeat;
			while (true) {
				try {
					try { Thread.sleep(1000); } catch (Exception e) {} 
					// m12OpcuaClient is read again on each pass, so after Reconnect the new
					// client's counter is compared with the last value taken from the old one.
					if (oldValue != m12OpcuaClient.heartbeat) {
						oldValue = m12OpcuaClient.heartbeat;
						if (ledLabel.getForeground() == Color.gray ) ledLabel.setForeground(Color.green);
						else ledLabel.setForeground(Color.gray );
					} else {
						ledLabel.setForeground(Color.red );
					}
				} catch (Exception e) { } 
			}
		} //
	};
    /**
     * Created in initialize(); the mirror button listeners read these fields when clicked.
     */
    private JTextField pistonTextField;
    private JTextField tilt_XTextField;
    private JTextField tilt_YTextField;


    
	/**
	 * The refresh idles in 300 ms steps only when this flag is false AND m12OpcuaClient.client is
	 * null; either condition alone keeps the labels updating.
	 */
	public boolean startShowDataThread = true;
	/**
	 * Every second copies the mirror centre position, both tilts and the motor position from
	 * static fields of M12OpcuaClient, plus the instance's isoStamp, into the labels; it makes no
	 * OPC UA call itself.
	 */
	private Thread ShowDataThread = new Thread() { // refreshes the position labels
 		@Override
		public synchronized void run() {
 			boolean error = false; 
			Exception ex = null;
			while (true) { // Thread's forever loop
				try {	
					// After an exception it prints the message once and waits 5 s before polling
					// again.
					if (error) {
						System.out.println("M1 ShowDataThread Exception: "+ex.getMessage());
						Thread.sleep(5000);
						error = false;
						continue;
					}	
					if ( !startShowDataThread & m12OpcuaClient.client == null) {
						Thread.sleep(300);
					} else {
						
						try {  Thread.sleep(1000); } catch (Exception e) {}
							pistonLabel.setText("Offset= "+M12OpcuaClient.m1_mirror_center_pos);// Piston pos
							tilt_XLabel.setText("Tilt_X= "+M12OpcuaClient.m1_mirror_tilt_x);    	// tilt_X pos
							tilt_YLabel.setText("Tilt_Y= "+M12OpcuaClient.m1_mirror_tilt_y);    	// tilt_Y pos
							pistonMotorLabel.setText("Offset= "+M12OpcuaClient.m1_motor_pos);        // Motor pos 
							textFieldTime.setText("Last Update:"+m12OpcuaClient.isoStamp);
					}  // else
				} catch (Exception e) { 				error = true;	ex=e;	} // catch
			} // infinite loop
		} // run()
	};

	  
	
	 /*
	  * puo' essere chiamato da piu' pulsanti per inviare un CMD al PLC
	  */
	public void sendCommand(JButton btn, String nodeName, boolean value) {
 		try {
			// Returns silently for a disabled button, because its MouseListener still fires.
			// Otherwise it writes the value to the node named by the string id and reports a
			// failed write only on the status line.
			if (!btn.isEnabled()) return;
			outputInfo("--> Command: "+ nodeName );
			m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId(nodeName), value);
		} catch (ServiceException | StatusException e1) {
			outputInfo("Error on "+nodeName+ e1.getMessage()); 
		}	
	}
	private JPanel panel_M1Cmd;
	private JTextField motorTextField;
	/**
	 * Assigned in the constructor, before initialize() starts ShowDataThread, which writes to it
	 * every cycle.
	 */
	private JTextField textFieldTime;
}
