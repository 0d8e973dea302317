/*
 * Swing control window for the telescope TCU over OPC-UA: it connects a client to the selected
 * telescope's server, lists the ICD's get, set, command and mode names in a tree, and reads or
 * writes the matching nodes when a leaf is clicked. Reads go straight to the GET text area and the
 * console. Set, command and mode leaves fill the shared DataInputForm, whose title and label text
 * tcuSetValueToOpcuaServer later parses to write the value. The ICD table, the client and the
 * circle flags are static and shared between the frame, its static helpers and three endless
 * background threads. Those threads draw selection circles on the mirror image and drive the
 * heartbeat LED. The client is started in the constructor before initialize starts the threads,
 * and setTelescope replaces it.
 */
package tcu.client;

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
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import m12.client.M2GUI;

import myproc.Utils;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

public class TCUGui extends JFrame {

	public String frameTitle= "TCUGUI - PBr-0.5-1022  -  on ASTRI" + Utils.telescopeNumber;
	/**
	 * Heartbeat LED in the menu bar, recoloured once a second by heartBeatThread: it alternates
	 * gray and green while the client's heartbeat counter changes, and turns red when the counter
	 * stays the same.
	 */
	JLabel ledLabel = new JLabel("\u2022");
	public JLabel ImageMirrorLabel= new JLabel("");
	/**
	 * Shows the last mirror or motor picked on the image, as "Mirror_n" or "Motor_n" with n
	 * counted from 1.
	 */
	public static JLabel selectedLabel = new JLabel("---");
	private JScrollPane treeScrollPane= new JScrollPane();
	/**
	 * These are static so the static helpers tcuSetValueToOpcuaServer and getOPCUAdata share one
	 * ICD table and one client with the frame.
	 */
	public static TCUICD tcuICD= new TCUICD();
	/**
	 * Replaced by setTelescope; because the field is static, the heartbeat thread and the static
	 * read and write helpers always use whichever client is current.
	 */
	public static TCUOpcuaClient tcuOpcuaClient = new TCUOpcuaClient();
	public JTree nodeTree = new JTree();
	public static JTextArea GETInfoTextArea= new JTextArea();
	/**
	 * Both indexes stay -1 until a click selects an item; the drawing threads read them only after
	 * the matching flag has been raised.
	 */
	public int motorIndex=-1;
	public int mirrorIndex=-1;
	public  DataInputForm ocDataInputForm = new DataInputForm("OC");
	public static JCheckBox getTelemetryEnableCheckBox = new JCheckBox("EnableGetTelemetry");
	public JMenuItem exitMenuItem = new JMenuItem("Exit");
	/**
	 * Created lazily by the File > M2 menu item and reused afterwards.
	 */
	public M2GUI m2Gui;

	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Properties must be loaded before the frame is built, because the constructor
					// picks the server URL from Utils.telescopeNumber and Utils.tcuURLs.
					Utils.getProperties();
					AIV_GUI.consolle.setVisible(true);
					TCUGui window = new TCUGui();
					window.setVisible(true);
				} catch (Exception e) {
					// Any startup failure is only printed, so the window may simply not appear.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 * @throws java.lang.Exception 
	 */
	public TCUGui() throws Exception {

		/*******************************
		 *  MAIN MENU
		 ******************************/ 
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		JMenuItem mntmNewMenuItem_1 = new JMenuItem("M2");
		mntmNewMenuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Built once and shown, as the launcher's M2 icon does.
				try {
					// Only the first click constructs the window; later clicks show the same
					// instance again.
					if (m2Gui == null) m2Gui = new M2GUI(null);
					m2Gui.setVisible(true);
				} catch (Exception e1) {
					AIV_GUI.writeOnInfoText("Error opening M2Gui..."+e1.getMessage()+"\n");
				}
			}
		});
		fileMenu.add(mntmNewMenuItem_1);
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				System.exit(0);
			}
		});
		fileMenu.add(exitMenuItem);

		JMenu opcuaMenu = new JMenu("Opc-UA");
		menuBar.add(opcuaMenu);
		JMenuItem mntmNewMenuItem_2 = new JMenuItem("CheckNodes");
		mntmNewMenuItem_2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				tcuOpcuaClient.ceckAllNodes();
			}
		});
		opcuaMenu.add(mntmNewMenuItem_2);
		// The wide strut pushes the heartbeat LED to the right end of the menu bar.
		Component horizontalStrut = Box.createHorizontalStrut(624);
		menuBar.add(horizontalStrut);

		ledLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		ledLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ledLabel.setToolTipText("heartBeat");
		ledLabel.setSize(new Dimension(15, 6));
		ledLabel.setPreferredSize(new Dimension(20, 8));
		ledLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		ledLabel.setForeground(Color.RED);
		ledLabel.setFont(new Font("Tahoma", Font.BOLD, 27));
		menuBar.add(ledLabel);

		// telescopeNumber counts from 1 while tcuURLs is indexed from 0, so telescope 1 uses
		// tcuURLs[0]. The client is started before initialize so that the heartbeat thread takes
		// its first counter value from a running client.
		tcuOpcuaClient.startClient(Utils.tcuURLs[Utils.telescopeNumber-1], Utils.telescopeNumber);
		initialize();

	}
	/**
	 * Initialize the contents of the frame.
	 * @throws Exception 
	 */
	private void initialize() throws Exception {
		// The threads start before any component is placed; they idle until a click raises a flag.
		showMotorReferenceThread.start();
		showMirrorReferenceThread.start();
		heartBeatThread.start();
		setBounds(100, 100, 944, 679);		
		// With no layout manager, every component below is positioned by its own setBounds call.
		setLayout(null);
		setTitle("OpticalCamera MirrorGUI - PBr-0.5-0222");
		// *******************************************************************************
		//  TREE   -----------------TREE------------------------TREE-------------   TREE
		// *******************************************************************************
		treeScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(10, Integer.MAX_VALUE)) ;
		treeScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 10)); 
		treeScrollPane.setBounds(8, 5, 168, 217);
		add(treeScrollPane);

		ImageMirrorLabel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR));
		ImageMirrorLabel.setBorder(new LineBorder(Color.BLUE, 2));
		ImageMirrorLabel.setToolTipText("TCU schema");
		ImageMirrorLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// getMousePosition is relative to the label and returns null once the pointer has
				// left it; the NullPointerException that follows is caught below and only printed.
				Point x=	ImageMirrorLabel.getMousePosition();
				try {
					//VERIFICA SE il mouse è sul telescopio 
					int ix=0;
					// Hit test: a click counts when it lies strictly within 10 pixels of a centre
					// on both axes. For a centre (100,200) that means x 91..109 and y 191..209.
					// The first match wins. Both loops always run, so a click inside both a mirror
					// box and a motor box selects both.
					for(ix=0; ix<Utils.mirror1Center.length; ix++) {
						boolean b1= (x.x>Utils.mirror1Center[ix][0]-10);
						boolean b2= (x.x<Utils.mirror1Center[ix][0]+10);
						boolean b3= (x.y>Utils.mirror1Center[ix][1]-10);
						boolean b4= (x.y<Utils.mirror1Center[ix][1]+10);
						boolean b5= (b1 & b2 & b3 & b4);
						if (b5){
							// A new icon object makes the label repaint, which wipes the circles
							// drawn earlier straight onto its graphics.
							ImageMirrorLabel.setIcon(new ImageIcon("./conf/m1ab.jpg"));
							selectedLabel.setBackground(Color.blue);
							selectedLabel.setForeground(Color.yellow);
							selectedLabel.setText("Mirror_"+(ix+1));
							// The index is assigned before the flag is raised, because
							// showMirrorReferenceThread reads the index as soon as it sees the
							// flag, within about 200 ms.
							mirrorIndex= ix;
							showMirrorCircleFlag= true;
							break;
						}
					}
					//ricerca del motore!
					for(int ix1=0; ix1<Utils.motor1Center.length; ix1++) {
						boolean b1= (x.x>Utils.motor1Center[ix1][0]-10);
						boolean b2= (x.x<Utils.motor1Center[ix1][0]+10);
						boolean b3= (x.y>Utils.motor1Center[ix1][1]-10);
						boolean b4= (x.y<Utils.motor1Center[ix1][1]+10);
						boolean b5= (b1 & b2 & b3 & b4);
						if (b5){
							ImageMirrorLabel.setIcon(new ImageIcon("./conf/m1ab.jpg"));
							selectedLabel.setBackground(Color.blue);
							selectedLabel.setForeground(Color.white);
							selectedLabel.setText("Motor_"+(ix1+1));
							motorIndex= ix1;
							showMotorCircleFlag= true;
							break;
						}
					}

				} catch (NullPointerException e1) {
					System.out.println("errore loop ");
				}
			}
		});


		ImageMirrorLabel.setForeground(Color.YELLOW);
		ImageMirrorLabel.setBackground(Color.GRAY);
		ImageMirrorLabel.setBounds(337, 5, 475, 482);
		ImageMirrorLabel.setIcon(new ImageIcon("./conf/m1ab.jpg"));
		ImageMirrorLabel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point x=	ImageMirrorLabel.getMousePosition();
			}
		});
		add(ImageMirrorLabel);
		// The telescope buttons and GET area go in first, then the tree model is filled from the
		// ICD lists.
		implementsTelescopeButtons();
		treeSetModel();

	}
	/********************************
	 *  RADIO BUTTON TELESCOPE SELECTOR
	 ********************************/  
	private void implementsTelescopeButtons() {

		JPanel panel = new JPanel();
		panel.setBackground(Color.ORANGE);
		panel.setBounds(843, 5, 75, 212);

		add(panel);

		// Nine buttons map to telescopes 1 to 9, in a single ButtonGroup so only one can be
		// selected at a time.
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

		final ButtonGroup Telescopegroup = new ButtonGroup();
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
		scrollPane_1.setBounds(8, 247, 244, 240);
		scrollPane_1.setToolTipText("GET values");
		scrollPane_1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane_1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane_1.getVerticalScrollBar().setPreferredSize(new Dimension(8, Integer.MAX_VALUE)) ;
		scrollPane_1.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 8)); 
		add(scrollPane_1);
		// These sizes override the 8-pixel ones set just above, so the bars end up 10 pixels
		// thick.
		scrollPane_1.getVerticalScrollBar().setPreferredSize(new Dimension(10, Integer.MAX_VALUE)) ;
		scrollPane_1.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 10)); 

		scrollPane_1.setViewportView(GETInfoTextArea);
		GETInfoTextArea.setToolTipText("values");
		GETInfoTextArea.setText(">");
		GETInfoTextArea.setForeground(new Color(0, 0, 128));
		GETInfoTextArea.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GETInfoTextArea.setEditable(false);
		GETInfoTextArea.setBackground(new Color(230, 230, 250));
		GETInfoTextArea.setAlignmentY(Component.TOP_ALIGNMENT);
		GETInfoTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);

		selectedLabel.setOpaque(true);
		selectedLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		selectedLabel.setBounds(new Rectangle(0, 0, 1, 1));
		selectedLabel.setForeground(Color.YELLOW);
		selectedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		selectedLabel.setBackground(Color.BLUE);
		selectedLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
		// This second setBounds replaces the 1x1 bounds set earlier.
		selectedLabel.setBounds(590, 499, 71, 21);
		add(selectedLabel);

		getTelemetryEnableCheckBox.setBounds(8, 226, 158, 18);
		add(getTelemetryEnableCheckBox);

		rdbtnTel_0.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The listener reacts to mouse clicks only and checks isSelected. Clicking the
				// button that is already selected still calls setTelescope and restarts the
				// client.
				if(rdbtnTel_0.isSelected()) {
					setTelescope(1);
				}
			}
		});
		rdbtnTel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_1.isSelected()) {
					setTelescope(2);
				}
			}
		});
		rdbtnTel_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_2.isSelected()) {
					setTelescope(3);
				}
			}
		});
		rdbtnTel_3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_3.isSelected()) {
					setTelescope(4);
				}
			}
		});
		rdbtnTel_4.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_4.isSelected()) {
					setTelescope(5);
				}
			}
		});
		rdbtnTel_5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_5.isSelected()) {
					setTelescope(6);
				}
			}
		});
		rdbtnTel_6.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_6.isSelected()) {
					setTelescope(7);
				}
			}
		});
		rdbtnTel_7.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_7.isSelected()) {
					setTelescope(8);
				}
			}
		});
		rdbtnTel_8.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(rdbtnTel_8.isSelected()) {
					setTelescope(9);
				}
			}
		});
	}
	/**
	 * Switches the whole window to another telescope's TCU. Utils is updated first, then the old
	 * client is stopped, and a new one is stored in the static field and started on
	 * tcuURLs[index-1]. For example, index 3 uses tcuURLs[2].
	 */
	public void setTelescope(final int index) {
		System.out.println("Hai selezionato il telescopio "+index);
		// The window moves to that telescope's TCU; a fresh client starts on its URL.
		Utils.setTelescope(index);
		tcuOpcuaClient.stopClient();
		tcuOpcuaClient = new TCUOpcuaClient();
		tcuOpcuaClient.startClient(Utils.tcuURLs[index-1], index);

	}
	/*****************************************************************************8
	 * 
	 * MOUSE CLICK ON Jtree list
	 *******************************************************************************/
	private void treeSetModel() {
		nodeTree.setForeground(Color.WHITE);
		nodeTree.setBackground(Color.LIGHT_GRAY);
		treeScrollPane.setViewportView(nodeTree);
		nodeTree.setFont(new Font("Tahoma", Font.PLAIN, 10));
		nodeTree.setToolTipText("This is my NodeTree  ;)");
		nodeTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				TreePath tp= nodeTree.getPathForLocation(e.getX(), e.getY());
				// Only paths of length 3 (root, category, leaf) are acted on. Element 1 is the
				// category name that jtreeToOpcua switches on, and element 2 is the ACS name.
				if(tp!=null && tp.getPath().length==3) {

					jtreeToOpcua(tp.getPath()[1].toString(), tp.getPath()[2].toString());
				}
			}
		});		
		// The tree is built once from the ICD lists, inside an instance initializer of an
		// anonymous root node. The four category names must match the case labels in jtreeToOpcua.
		nodeTree.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode("OPCUA_node_list") {
					{
						DefaultMutableTreeNode node_get;
						node_get = new DefaultMutableTreeNode("GetList");
						for(int g=0; g< tcuICD.get_ACSName_List.size(); g++) {
							node_get.add(new DefaultMutableTreeNode(tcuICD.get_ACSName_List.get(g)));}
						add(node_get);
						DefaultMutableTreeNode node_set;
						node_set = new DefaultMutableTreeNode("SetList");
						for(int g=0; g< tcuICD.set_ACSName_List.size(); g++) {
							node_set.add(new DefaultMutableTreeNode(tcuICD.set_ACSName_List.get(g)));}
						add(node_set);
						DefaultMutableTreeNode node_cmd;
						node_cmd = new DefaultMutableTreeNode("CmdList");
						for(int g=0; g< tcuICD.cmd_ACSName_List.size(); g++) {
							node_cmd.add(new DefaultMutableTreeNode(tcuICD.cmd_ACSName_List.get(g)));}
						add(node_cmd);
						DefaultMutableTreeNode node_mode;
						node_mode = new DefaultMutableTreeNode("ModeList");
						for(int g=0; g< tcuICD.mode_ACSName_List.size(); g++) {
							node_mode.add(new DefaultMutableTreeNode(tcuICD.mode_ACSName_List.get(g)));}
						add(node_mode);
					}
				}
				));

	}
	private void jtreeToOpcua(final String nodeList,final String acsName) {
		// Nothing is read or opened while the client is disconnected; only a red warning is
		// written to the console.
		if(!tcuOpcuaClient.client.isConnected()){
			AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
			AIV_GUI.writeOnInfoText(" OPCUA-Server is not connected \n", Color.RED, true, false, true, true, 12);
			return;
		}

		String nodeName="";
		try {
			switch(nodeList) {

			case "GetList":
				// The leaf text is the very String object taken from the list when the tree was
				// built, so the reference comparison with == finds it. Every index that matches is
				// handled, because the loop has no break.
				for(int ix=0; ix<tcuICD.get_ACSName_List.size(); ix++){
					if(acsName==tcuICD.get_ACSName_List.get(ix)){
						nodeName=tcuICD.get_NodeName_List.get(ix);
						// The area is cleared first so it shows only the entry just read;
						// getOPCUAdata also echoes the value to the console.
						GETInfoTextArea.getDocument().remove(0,GETInfoTextArea.getDocument().getLength()); 
						GETInfoTextArea.append("> "+nodeName+": "+getOPCUAdata(nodeName)+"\n");
						GETInfoTextArea.append("> ACSName: "+acsName+"\n> Default Value ="+tcuICD.get_DefaultValue_List.get(ix)+"\n");
						GETInfoTextArea.append ("> DataType: "+tcuICD.get_DataType_List.get(ix)+"\n");
						GETInfoTextArea.append ("> Description: "+tcuICD.get_Description_List.get(ix)+" \n"); 
					}}break;   

			case "SetList":
				for(int ix=0; ix<tcuICD.set_ACSName_List.size(); ix++){
					if(acsName==tcuICD.set_ACSName_List.get(ix)){
						nodeName=tcuICD.set_NodeName_List.get(ix);
						// The form's title must contain SET, CMD or MODE, because
						// tcuSetValueToOpcuaServer picks which ICD lists to write from by looking
						// for these words.
						DataInputForm.setDeviceCode("TCU");
						DataInputForm.frmDatainputform.setVisible(true);
						DataInputForm.frmDatainputform.setTitle("Mirror 1&2... SET");  
						// The label must start with the list index followed by ")".
						// tcuSetValueToOpcuaServer parses it back; e.g. "3) name [0]" gives index
						// 3.
						DataInputForm.acsNameLabel.setText(ix+") "+acsName+" ["+tcuICD.set_DefaultValue_List.get(ix)+"]");
						DataInputForm.opcuaNameLabel.setText(tcuICD.set_NodeName_List.get(ix)+" "+"["+tcuICD.set_DataType_List.get(ix)+"]");
						DataInputForm.enterDataValueField.setToolTipText(tcuICD.set_Description_List.get(ix));
						// Pre-filled with the node's current value, or with an empty string if the
						// read fails.
						DataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));
						AIV_GUI.writeOnInfoText("Description: "+tcuICD.set_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10);
						DataInputForm.enterDataValueField.setForeground(Color.BLACK);
					}
				}break;

			case "CmdList":
				for(int ix=0; ix<tcuICD.cmd_ACSName_List.size(); ix++){
					if(acsName==tcuICD.cmd_ACSName_List.get(ix)){
						nodeName=tcuICD.cmd_NodeName_List.get(ix);
						DataInputForm.setDeviceCode("TCU");
						DataInputForm.frmDatainputform.setVisible(true);
						// The leading quote in the title does no harm, since the title is only
						// searched for "CMD".
						DataInputForm.frmDatainputform.setTitle("\"Mirror 1&2... CMD");
						DataInputForm.acsNameLabel.setText(ix+") "+acsName+" ["+tcuICD.cmd_DefaultValue_List.get(ix)+"]");
						DataInputForm.opcuaNameLabel.setText(tcuICD.cmd_NodeName_List.get(ix)+" "+"["+tcuICD.cmd_DataType_List.get(ix)+"]");
						DataInputForm.enterDataValueField.setToolTipText(tcuICD.cmd_Description_List.get(ix));
						// Commands are pre-filled with the ICD's command value rather than the
						// server value; the read just after only logs the node's current value.
						DataInputForm.enterDataValueField.setText(tcuICD.cmd_CmdOrModeValue_List.get(ix));
						DataInputForm.enterDataValueField.setForeground(Color.RED);
						getOPCUAdata(nodeName);
						AIV_GUI.writeOnInfoText("Description: "+tcuICD.cmd_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10);
					}
				}break;


			case "ModeList":
				for(int ix=0; ix<tcuICD.mode_ACSName_List.size(); ix++){
					if(acsName==tcuICD.mode_ACSName_List.get(ix)){
						nodeName=tcuICD.mode_NodeName_List.get(ix);
						DataInputForm.setDeviceCode("TCU");
						DataInputForm.frmDatainputform.setVisible(true);
						DataInputForm.frmDatainputform.setTitle("\"Mirror 1&2... MODE");
						DataInputForm.acsNameLabel.setText(ix+") "+acsName+" ["+tcuICD.mode_DefaultValue_List.get(ix)+"]");
						DataInputForm.opcuaNameLabel.setText(tcuICD.mode_NodeName_List.get(ix)+" "+"["+tcuICD.mode_DataType_List.get(ix)+"]");
						DataInputForm.enterDataValueField.setToolTipText(tcuICD.mode_Description_List.get(ix));
						DataInputForm.enterDataValueField.setText(tcuICD.mode_CmdOrModeValue_List.get(ix));
						DataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
						getOPCUAdata(nodeName);
						AIV_GUI.writeOnInfoText("Description: "+tcuICD.mode_Description_List.get(ix)+" \n", Color.blue, true, false, false, true, 10);
					}
				}break;  

			// Reached for any category name other than the four built in treeSetModel.
			default:    
				AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
				AIV_GUI.writeOnInfoText(" acsCommand not valid: "+acsName+"\n", Color.RED, true, false, true, true, 12);
				break;
			}
		} catch (Exception e1) {
			// Failures such as a bad document offset or a list index out of range are only
			// printed.
			e1.printStackTrace();
		}
	}

	/**
	 * Writes the value typed in the shared DataInputForm to the node chosen by jtreeToOpcua. The
	 * list index is parsed from the label prefix: "3) name [0]" gives "3", which gives 3. A label
	 * without ")" makes substring throw before any try block.
	 */
	public static void tcuSetValueToOpcuaServer() {
		String setVal= DataInputForm.acsNameLabel.getText();
		setVal= setVal.substring(0, setVal.indexOf(")")).trim();
		int opcIndex= Integer.parseInt(setVal);
		String nodeName="";
		String nodeType="";
		try {
			// The title is tested for SET, then CMD, then MODE; the first word found decides which
			// pair of lists is used.
			if(DataInputForm.frmDatainputform.getTitle().contains("SET")) {
				nodeName= tcuICD.set_NodeName_List.get(opcIndex);
				nodeType= tcuICD.set_DataType_List.get(opcIndex);}
			else if(DataInputForm.frmDatainputform.getTitle().contains("CMD")) {
				nodeName= tcuICD.cmd_NodeName_List.get(opcIndex);
				nodeType= tcuICD.cmd_DataType_List.get(opcIndex);}
			else if(DataInputForm.frmDatainputform.getTitle().contains("MODE")) {
				nodeName= tcuICD.mode_NodeName_List.get(opcIndex);
				nodeType= tcuICD.mode_DataType_List.get(opcIndex);}
			else {
				AIV_GUI.writeOnInfoText("WRONG data...", Color.RED, true, false, false, false, 15);
				AIV_GUI.inserIconOnInfoText(20, Utils.thinkImageIcon);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The identifier is the text after the last "="; for example "ns=2;s=Motor.Speed" gives
		// "Motor.Speed". That text is then addressed as a string NodeId in namespace 2.
		String browserName = nodeName.substring(nodeName.lastIndexOf("=")+1);	
		final String val = DataInputForm.enterDataValueField.getText().trim();
		try {
			// setInitValue converts the trimmed text according to the ICD data type; conversion
			// and service failures are only printed.
			tcuOpcuaClient.client.writeValue(
					new NodeId(2, browserName),
					AIV_GUI.opcuaUtils.setInitValue(nodeType, val));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}

		// The node is read back so the console shows the value after the write, and then the form
		// is hidden.
		getOPCUAdata(nodeName);
		DataInputForm.frmDatainputform.setVisible(false);
	}
	/**
	 * Reads a node through the current client and returns its value as text. Names without "ns="
	 * are rejected, and a null DataValue is reported in red; both cases return an empty string.
	 */
	public static String getOPCUAdata(final String nodeName){
		DataValue datValue=null;
		if(nodeName.contains("ns=")){

			datValue = tcuOpcuaClient.getDataValue(nodeName);
			if(datValue!=null){
				AIV_GUI.writeOnInfoText(nodeName+" Value= ");
				AIV_GUI.writeOnInfoText(datValue.getValue().getValue().toString()+" \n", Color.blue, true, false, false, true, 12);
				return datValue.getValue().getValue().toString();
			}
			else{
				AIV_GUI.writeOnInfoText(" error detected on node "+nodeName+"\n", Color.RED, true, false, true, true, 15);
				return "";}
		}
		else{
			AIV_GUI.inserIconOnInfoText(12, Utils.badImageIcon);
			AIV_GUI.writeOnInfoText(" nodeName not valid: "+nodeName+"\n", Color.RED, true, false, true, true, 12);
			return "";}
	}
	/**
	 * Draws a 24-pixel white circle around the motor centre straight onto the label's graphics, so
	 * the next repaint erases it. Centres with a negative coordinate are not drawn.
	 */
	public void drawMotorCircleOnImage(final int mtrIndex) {
		// we create a 2D graphics context
		final Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
		final int Xc= Utils.motor1Center[mtrIndex][0];
		final int Yc= Utils.motor1Center[mtrIndex][1];
		g2.setStroke(new BasicStroke(2));
		if (Xc>=0 & Yc>= 0){
			g2.setColor(Color.white);
			g2.draw(new Ellipse2D.Double (Xc-12, Yc-12, 24, 24));
		}
	}
	/**
	 * Same approach for a mirror: a 90-pixel yellow circle, again erased by the next repaint.
	 */
	public void drawMirrorCircleOnImage(final int mrrIndex) {
		// we create a 2D graphics context
		final GradientPaint redToWhite= new GradientPaint(0f,0f,Color.RED, 500f,0f, Color.WHITE);
		final Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
		final int Xc= Utils.mirror1Center[mrrIndex][0];
		final int Yc= Utils.mirror1Center[mrrIndex][1];
		g2.setStroke(new BasicStroke(2));
		if (Xc>=0 & Yc>= 0){
			g2.setColor(Color.yellow);
			g2.draw(new Ellipse2D.Double (Xc-45, Yc-45, 90, 90));
		}
	}
	/*****************THREAD***************************************8
	 * 
	 * *************************************************************/
	public static boolean showMirrorCircleFlag= false;
	/**
	 * Polls every 200 ms. When it sees the flag it clears it and draws a 94-pixel circle around
	 * mirrorIndex. The continue skips the sleep, so the flag is checked again at once. Every
	 * exception is swallowed and the loop goes on.
	 */
	private Thread showMirrorReferenceThread = new Thread(){
		@Override
		public synchronized void run() {

			while(true){
				try {
					if(showMirrorCircleFlag){
						showMirrorCircleFlag=false;
						// we create a 2D graphics context
						final Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
						final int Xc= Utils.mirror1Center[mirrorIndex][0];
						final int Yc= Utils.mirror1Center[mirrorIndex][1];
						g2.setStroke(new BasicStroke(2));
						if (Xc>=0 & Yc>= 0){
							g2.setColor(Color.yellow);
							g2.draw(new Ellipse2D.Double (Xc-47, Yc-47, 94, 94));
						}		
						continue;
					}
					Thread.sleep(200);
				} catch (Exception error) {
				}}}};

				public static boolean showMotorCircleFlag= false;

				/**
				 * Works like the mirror thread, but draws a 28-pixel white circle around
				 * motorIndex.
				 */
				private Thread showMotorReferenceThread = new Thread(){
					@Override
					public synchronized void run() {
						while(true){
							try {
								if(showMotorCircleFlag){
									showMotorCircleFlag=false;
									final GradientPaint redToWhite= new GradientPaint(0f,0f,Color.RED, 500f,0f, Color.WHITE);
									final Graphics2D g2 = (Graphics2D) ImageMirrorLabel.getGraphics();
									final int Xc= Utils.motor1Center[motorIndex][0];
									final int Yc= Utils.motor1Center[motorIndex][1];
									g2.setStroke(new BasicStroke(2));
									if (Xc>=0 & Yc>= 0){
										g2.setColor(Color.white);
										g2.draw(new Ellipse2D.Double (Xc-14, Yc-14, 28, 28));
									}
									continue;
								}
								Thread.sleep(200);
							} catch (Exception error) {
							}
						}
					}
				};
				/**
				 * Once a second it compares the current client's heartbeat counter with the last
				 * value seen. If the counter changed, the LED toggles: gray becomes green, and any
				 * other colour becomes gray, so after red the sequence is gray, green, gray. If
				 * the counter did not change, the LED is set to red.
				 */
				private Thread heartBeatThread = new Thread(){
					@Override
					public synchronized void run() {
						int oldValue=tcuOpcuaClient.heartbeat;
						while(true){
							try{
								try {
									Thread.sleep(1000);
								} catch (Exception error) {};
								if(oldValue!=tcuOpcuaClient.heartbeat){
									oldValue=tcuOpcuaClient.heartbeat;
									// The == test works because the LED is only ever given the
									// shared Color constants.
									if(ledLabel.getForeground()==Color.gray){ ledLabel.setForeground(Color.green);}
									else  ledLabel.setForeground(Color.gray);
								}
								else ledLabel.setForeground(Color.red);
							}catch (Exception error ){}
						}}};
			}
