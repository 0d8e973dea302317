/*
 * Builds the main Swing window that opens separate control windows for the mirrors, camera, mount,
 * weather station and sky quality meter, lets the user pick one of nine telescopes, and keeps a
 * timestamped, styled message log in a shared text pane. main schedules construction on the event
 * thread. The constructor configures logging, loads properties through Utils, starts the discovery
 * polling thread and disables four launch icons until a telescope is chosen; initialize then
 * builds the labels, menus and radio buttons. The static pane and the writeOnInfoText methods let
 * other classes write into the same log. Closing the window, the Exit menu item and the CloseAll
 * icon all go through thatsAllFolks, which starts a thread that exits the JVM after three seconds.
 */
package gui;

import client.OpcuaUtils;

import com.prosysopc.ua.client.ServerListException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import m12.client.M12ICD;
import m12.client.M2GUI;
import m12.client.MirrorGui;

import myproc.Utils;

import oc.client.OCCtrlsGUI;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import pmc.client.PMCGUI;
import pmc.client.PMCICD;

import sqm.client.SQMGUI;

import tcu.client.TCUGui;

import ws.client.WSGUI;

public class AIV_GUI {
	
	/**
	 * Separate log window, shown by the Consolle menu item. It is static, so it exists before any
	 * AIV_GUI instance is built.
	 */
	public static TextAreaLogProgram consolle = new TextAreaLogProgram();	
	public MirrorGui mirrorGui;
	public M2GUI m2Gui;
	public OCCtrlsGUI ocCtrlsGUI;	
	public WSGUI wsGUI;
	public SQMGUI sqmGUI;
	public TCUGui tcuGui;
	/**
	 * Stays null until the PMC label is clicked. assignNewTelescopeNumber rebuilds this window
	 * only when it is already non-null.
	 */
	public static PMCGUI pmcGUI = null;	
	public JFrame aivJFrame;
	/**
	 * Shared message pane. Both writeOnInfoText overloads, inserIconOnInfoText and the popup menu
	 * items act on it. It is static so code outside this class can log into it.
	 */
	public static JTextPane infoText = new JTextPane();
	/**
	 * Number of newline characters in infoText, recomputed by countOccurence after each write.
	 */
	public static int infoTextLineNumbers;
	public XYPointDispersion xyPointDispersion = new XYPointDispersion();
	public CombinedCooPlotsCentroidAndMaxValue combinedCooPlotsCentroidAndMaxValue = new CombinedCooPlotsCentroidAndMaxValue("");
	public static CombinedCooErrorPlots combinedCooErrorPlots = new CombinedCooErrorPlots("Errors Plot");
	public static CombinedLineColumnPlots combinedLineColumnPlots = new CombinedLineColumnPlots("Plots Line & Column");
	public static HistoryPlot historyPlot = new HistoryPlot();
	private final JScrollPane scrollPane_2 = new JScrollPane();
	public static JFileChooser fileChooser = new JFileChooser();
	public static DataInputForm pmcDataInputForm = new DataInputForm("PMC");
	public static OpcuaUtils opcuaUtils = new OpcuaUtils();
	public static PMCICD pmcICD;
	public static M12ICD m12ICD;
	private final JMenuItem exitMenuItem = new JMenuItem("Exit");
	JLabel tazLabel = new JLabel("");
	public static OpcuaNodesGrid opcuaNodesGrid;
	public OpcuaNodesGrid discoveryNodeGrid; 
	public static ShowAllimages showAllImages = new ShowAllimages();
	public static int[] crossReference1 = { -1, -1 };
	public static int[] crossReference2 = { -1, -1 };
	public static int[] areaReference = { -1, -1, -1, -1 };
	public static int[] plotMouseCoo = { -1, -1 };
    public ArrayList<int[]> centroidArray = new ArrayList<int[]>();
    public  ArrayList<int[]> maxValueArray = new ArrayList<int[]>();
       
	/**
	 * Any exception thrown while building the window is printed, and the frame is then never
	 * shown.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					AIV_GUI window = new AIV_GUI();
					window.aivJFrame.setVisible(true);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		});
	}
	/*
	 * Terminates the application after a short delay.
	 */
	Thread threadEnd = new Thread(() -> {
		// The JVM exits after the first 3000 ms sleep. The loop runs again only if that sleep is
		// interrupted, which restarts the wait.
		while(true){
			try {
				Thread.sleep(3000L);
				System.exit(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	});
	public static String nodesGridFrameTitle = "OPCUA node list";
	/**
	 * Set through setOpcuaStartReadThread. It is static, so every instance shares one value.
	 */
	public static boolean opcuaStartReadThread = false;
	public static int opcuaShowNodeTypeOnGrid = 1;
	public void setOpcuaStartReadThread(boolean bstartRead) { opcuaStartReadThread = bstartRead; }
	/**
	 * Handshake flag between the LDServer menu item, which sets it, and discoveryNodeThread, which
	 * clears it and then reads the discovery server.
	 */
	public static boolean discoveryStartReadThread = false;	
	/**
	 * Runs for the whole life of the program once the constructor starts it. Each cycle waits for
	 * the flag, fetches the server table from Utils.discoveryServerUrl, fills the grid and shows
	 * the grid's frame.
	 */
	private Thread discoveryNodeThread = new Thread() {
		public synchronized void run() {
			// Six headers. The copy loop below fills columns 1 to 5, and column 0 keeps whatever
			// the grid itself put there.
			String [] colNames = new String []{" N.", " Name ", " Type ", " Product ","ApplicationUri", "    Url     "};
			Object [][] dataTable  = null; 
			while (true) {
		        try {
					while (!discoveryStartReadThread) sleep(300);
			        // The flag is cleared before the fetch, so a menu click that arrives during a
			        // slow read queues one more read.
			        discoveryStartReadThread = false;
					dataTable = Utils.getDiscoverTable(Utils.discoveryServerUrl);
					// This continue jumps to the top of the outer loop and skips the repaint and
					// show steps below.
					if (dataTable == null) continue;	// no server found: already reported
					// The first successful read creates the grid from the data. Later reads reuse
					// the same grid and swap in the new rows with setUpTableData.
					if (discoveryNodeGrid == null) {
						discoveryNodeGrid = new OpcuaNodesGrid(colNames,dataTable,"discovery", null);
					} else {	
						discoveryNodeGrid.setUpTableData(dataTable);
					}
					// Copies columns 1 to 5 of each row into the visible table. For example, a
					// table with three servers produces 15 setValueAt calls.
					for( int idx = 0 ; idx < dataTable.length ;idx++) {
				    	discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][1],idx,1); 
				    	discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][2],idx,2); 
				    	discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][3],idx,3);
				    	discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][4],idx,4);
				    	discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][5],idx,5); 
					}
				} catch (InterruptedException | ServerListException e1) {
			        // The error goes to the info area, and the loop goes back to waiting for the
			        // next request.
			        writeOnInfoText("Exception: error reading discovery server nodes:"+e1.getMessage());
				}
				if (discoveryNodeGrid == null) continue;	// the error is reported, the grid comes later
				// Once a grid exists, it is repainted and shown again after every cycle that
				// reaches here, including cycles that ended with an exception.
				discoveryNodeGrid.nodeTable.repaint();
				discoveryNodeGrid.frame.setVisible(true);
			}
		}
	 };
	
	/**
	 * Holds the nine telescope radio buttons. It gets its border, bounds and children in
	 * inplementPmcRadioButtonGroup.
	 */
	private JPanel panel = new JPanel();
    private static JRadioButton rdBtnTelesc_0 = new JRadioButton("ASTRI.1");
    private static JRadioButton rdBtnTelesc_1 = new JRadioButton("ASTRI.2");
    private static JRadioButton rdBtnTelesc_2 = new JRadioButton("ASTRI.3");
    private static JRadioButton rdBtnTelesc_3 = new JRadioButton("ASTRI.4");
    private static JRadioButton rdBtnTelesc_4 = new JRadioButton("ASTRI.5");
    private static JRadioButton rdBtnTelesc_5 = new JRadioButton("ASTRI.6");
    private static JRadioButton rdBtnTelesc_6 = new JRadioButton("ASTRI.7");
    private static JRadioButton rdBtnTelesc_7 = new JRadioButton("ASTRI.8");
    private static JRadioButton rdBtnTelesc_8 = new JRadioButton("ASTRI.9");
    /**
     * Each button's position in this array equals the index it passes to assignNewTelescopeNumber,
     * which is the telescope number minus one.
     */
    public static JRadioButton[] rdBtnTelesc  = {AIV_GUI.rdBtnTelesc_0,AIV_GUI.rdBtnTelesc_1,AIV_GUI.rdBtnTelesc_2,AIV_GUI.rdBtnTelesc_3,AIV_GUI.rdBtnTelesc_4,
    		                                    AIV_GUI.rdBtnTelesc_5,AIV_GUI.rdBtnTelesc_6,AIV_GUI.rdBtnTelesc_7,AIV_GUI.rdBtnTelesc_8};
    /**
     * Membership in this group makes the nine buttons mutually exclusive.
     */
    private ButtonGroup telescRadioGroup = new ButtonGroup();
    private final JMenuItem propsMenuItem = new JMenuItem("ShowProps");
	
	private static Logger logger = Logger.getLogger(AIV_GUI.class);

	/**
	 * Logging is configured first, and properties are loaded before the discovery thread or
	 * initialize reads any Utils setting such as the discovery server URL.
	 */
	public AIV_GUI() throws Exception {
		try {
			// A missing or broken log4j configuration only prints a message, and construction goes
			// on.
			PropertyConfigurator.configure("./conf/log4j.properties");
		} catch (Exception e) {
			System.out.println("file log4j.properties not found..." + e.getMessage());
		}
		Utils.getProperties();
		discoveryNodeThread.start();					// discovery node  server grid
		// The labels are field-initialized, so they already exist before initialize runs. Only the
		// four labels listed in setEnableIcons start disabled; assignNewTelescopeNumber enables
		// them again.
		setEnableIcons(false);
		initialize();									// make aiv gui 
	}
	
	/**
	 * Launcher tiles. setLabelsIcon gives each one its icon and click handler, and
	 * inplementPmcRadioButtonGroup gives it a border and position.
	 */
	JLabel pmcGuiLabel = new JLabel("");
	JLabel mountGuiLabel = new JLabel("");
	JLabel closeAllLabel = new JLabel("");
	JLabel mirror1GuiLabel = new JLabel("");
	JLabel mirror2GuiLabel = new JLabel("");
	JLabel optiCamGuiLabel = new JLabel("");
	JLabel wsGuiLabel = new JLabel("");
	JLabel ascGuiLabel = new JLabel("");
	JLabel sqmGuiLabel = new JLabel("");
	// set labels and icons on main form
	private void setLabelsIcon() {
		// end exit label
		closeAllLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		closeAllLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// getResizedImage scales the icon to an 80 by 80 square, ignoring its original aspect
		// ratio.
		closeAllLabel.setIcon(getResizedImage(80,Utils.endImageIcon));
		// pmc gui start
		pmcGuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				// If the PMC window cannot be built, the error is shown in red and the handler
 				// returns before pmcGUI, which is still null, is used.
 				if (pmcGUI == null) {
					try {
	 					writeOnInfoText("Wait opening PMCGui...",Color.green,true,false,false,true,15);
	 					if (pmcGUI == null) {
	 						writeOnInfoText("\nWait.. opening PMCGui...");
	 						pmcGUI = new PMCGUI();
	 					} else 
	 					    	pmcGUI.setVisible(true);
					} catch (Exception e1) {
 	 					writeOnInfoText("Error opening PMCGui..."+e1.getMessage(),Color.red,true,false,false,true,15);
						return;
					}
				}
			    // The PMC window's own Exit item is disabled every time it is shown from this
			    // tile.
			    pmcGUI.exitMenuItem.setEnabled(false); 	
			    pmcGUI.setVisible(true);
			}
		});
		pmcGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		pmcGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pmcGuiLabel.setIcon(getResizedImage(80,Utils.cameraIcon));
		mountGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		mountGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		mountGuiLabel.setIcon(getResizedImage(80,Utils.astri1Icon));
		// mount (TCU) gui start
		mountGuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				// Same pattern as the PMC tile: build once, report a failure and return, otherwise
 				// show the window and disable its Exit item.
 				if (tcuGui == null) {
					writeOnInfoText("Wait.. opening TCUGui...",Color.green,true,false,false,true,15);
					try {
						tcuGui = new TCUGui();
					} catch (Exception e1) {
	 					writeOnInfoText("Error opening TCUGui..."+e1.getMessage(),Color.red,true,false,false,true,15);
						return;
					}
				}
	 		    tcuGui.setVisible(true);
	 	 		tcuGui.exitMenuItem.setEnabled(false); 	
			}
		});
		// mirror1 gui start
		mirror1GuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				if (mirrorGui == null) {
					writeOnInfoText("Wait.. opening MirrorGui...",Color.green,true,false,false,true,15);
					try {
						mirrorGui = new MirrorGui();
					} catch (Exception e1) {
	 					writeOnInfoText("Error opening MirrorGui..."+e1.getMessage(),Color.red,true,false,false,true,15);
						return;
					}
				}
	 		    mirrorGui.setVisible(true);
	 	 		mirrorGui.exitMenuItem.setEnabled(false); 	
			}
		});
		mirror1GuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		mirror1GuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		mirror1GuiLabel.setIcon(getResizedImage(80,Utils.mirror1Icon));
		// mirror2 gui start
		mirror2GuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				if (m2Gui == null) {
					writeOnInfoText("Wait.. opening M2Gui...",Color.green,true,false,false,true,15);
					try {
						// The mirror-2 window is built with a null argument.
						m2Gui = new M2GUI(null);
					} catch (Exception e1) {
	 					writeOnInfoText("Error opening M2Gui..."+e1.getMessage(),Color.red,true,false,false,true,15);
						return;
					}
				}
 		 		m2Gui.setVisible(true);
	 	 		m2Gui.exitMenuItem.setEnabled(false); 	
			}
		});
		mirror2GuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		mirror2GuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		mirror2GuiLabel.setIcon(getResizedImage(80,Utils.mirror2Icon));
		// opticam gui start
		optiCamGuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				if (ocCtrlsGUI == null) {
					writeOnInfoText("Wait.. opening ocCtrlsGUI...",Color.green,true,false,false,true,15);
					try {
						ocCtrlsGUI = new OCCtrlsGUI("OC");
					} catch (Exception e1) {
	 					writeOnInfoText("Error opening ocCtrlsGUI..."+e1.getMessage(),Color.red,true,false,false,true,15);
						return;
					}
				}
	 		    ocCtrlsGUI.setVisible(true);
	 	 		// The OptiCam window's end item is disabled and its hide button is made visible.
	 	 		ocCtrlsGUI.endMenuItem.setEnabled(false); 	
 		 		ocCtrlsGUI.hideButton.setVisible(true);
			}
		});
		optiCamGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		optiCamGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		optiCamGuiLabel.setIcon(getResizedImage(80,Utils.optiCamIcon));
		//	weather station gui start
		wsGuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				// This construction is not inside a try. If it throws, the exception leaves the
 				// handler and wsGUI stays null, so the next click tries again.
 				if (wsGUI == null) { 					
					writeOnInfoText("Wait.. opening WS-GUI...",Color.green,true,false,false,true,15);
					wsGUI = new WSGUI("WS");				
				}
 				wsGUI.setVisible(true);
 				wsGUI.exitButton.setVisible(false);
			}
		});
	   	wsGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		wsGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		wsGuiLabel.setIcon(getResizedImage(80,Utils.davisIcon));
		//SQM Camera gui start
		sqmGuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
 				// Same lazy build as the weather station tile, with no try. The SQM window's exit
 				// button is hidden each time it is shown.
 				if (sqmGUI == null) { 					
					writeOnInfoText("Wait.. opening SQM-GUI...",Color.green,true,false,false,true,15);
					sqmGUI = new SQMGUI("SQM");				
				}
 				sqmGUI.setVisible(true);
 				sqmGUI.exitButton.setVisible(false);
			}
		});
		sqmGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		sqmGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		sqmGuiLabel.setIcon(getResizedImage(80,Utils.sqmIcon));
		//ALL SKY Camera gui start
		ascGuiLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Each click downloads the image again from Utils.allSkyUrlString and inserts a
				// 500-pixel square copy into the info pane. ImageIcon loads the image before
				// returning, so the event thread waits during the download.
				try {
					URL where = new URL(Utils.allSkyUrlString);
					ImageIcon allSkyIcon = new ImageIcon(where);
					inserIconOnInfoText(500,allSkyIcon);
				} catch (MalformedURLException e1) {
					writeOnInfoText("All Sky Image error.."+e1.getMessage());
				}
			}
		});
		ascGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		ascGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ascGuiLabel.setIcon(getResizedImage(80,Utils.ascIcon));
		// end of setLabelsIcon
	}
	
	/**
	 * setLabelsIcon runs first so the tiles have icons and handlers before they are placed.
	 * inplementPmcRadioButtonGroup adds components to aivJFrame's content pane, so it must run
	 * after the frame is created.
	 */
	private void initialize() throws Exception {
		setLabelsIcon();
		aivJFrame = new JFrame();
		aivJFrame.getContentPane().setFont(new Font("SansSerif", Font.BOLD, 10));
		aivJFrame.setFont(new Font("Dialog", Font.BOLD, 11));
		aivJFrame.getContentPane().setBounds(new Rectangle(0, 50, 0, 0));
		aivJFrame.getContentPane().setBackground(new Color(245, 222, 179));
		aivJFrame.setIconImage(Utils.astri1Icon.getImage());
		aivJFrame.setResizable(false);
		aivJFrame.setTitle("AIV_GUI - v0.8 - PBr141122 for ASTRI-MiniArray Project ");
		aivJFrame.setForeground(new Color(245, 222, 179));
		// windowClosing routes the close button to the same shutdown path as the Exit item and the
		// CloseAll tile.
		aivJFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// thatsAllFolks() already starts the end thread
				thatsAllFolks();
			}
		});
		aivJFrame.setBounds(100, 100, 938, 562);
		// DO_NOTHING_ON_CLOSE leaves shutdown to the listener above, where the end thread calls
		// System.exit.
		aivJFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		xyPointDispersion.setVisible(false);
		// With a null layout, every component is placed only by its setBounds call.
		aivJFrame.getContentPane().setLayout(null);
		scrollPane_2.setBounds(117, 240, 801, 256);
		aivJFrame.getContentPane().add(scrollPane_2);
		infoText.setText("Please, select a telescope..");
		infoText.setLocation(296, 0);
		infoText.setToolTipText("InfoArea ");
		infoText.setBackground(new Color(255, 255, 240));
		scrollPane_2.setViewportView(infoText);
		// popupMenu is declared further down, but field initializers run before the constructor
		// body, so it is not null here.
		addPopup(infoText, popupMenu);
		JMenuItem clearLineMenuItem_1 = new JMenuItem("ClearLine");
		clearLineMenuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
					try {
						// The first line starts at offset 0, so its end offset equals its length.
						// When the pane holds a single line, that end offset lies one past the
						// document end, and the resulting BadLocationException is printed.
						Element root = infoText.getDocument().getDefaultRootElement();
						Element firstLine = root.getElement(0);
						infoText.getDocument().remove(firstLine.getStartOffset(), firstLine.getEndOffset());
					} catch (BadLocationException e1) {System.out.println("AIV_GUI warning: "+e1.getMessage());}
				}
			}
		});
		popupMenu.add(clearLineMenuItem_1);
		JMenuItem clearAllMenuItem = new JMenuItem("ClearAll");
		clearAllMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
					infoText.setText("");
				}
			}
		});
		popupMenu.add(clearAllMenuItem);
		inplementPmcRadioButtonGroup();
		JMenuBar menuBar = new JMenuBar();
		aivJFrame.setJMenuBar(menuBar);
		// The menu bar icon is scaled to 20 by 20 pixels.
		Image newimg = Utils.tazImage.getImage().getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH);
		tazLabel.setIcon(new ImageIcon(newimg));
		menuBar.add(tazLabel);
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
					// thatsAllFolks() already starts the end thread
					thatsAllFolks();
				}
			}
		});
		JSeparator separator = new JSeparator();
		fileMenu.add(separator);
		JSeparator separator_1 = new JSeparator();
		fileMenu.add(separator_1);
		propsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
				    Utils.showPropOnGuis();
				}
			}
		});
		fileMenu.add(propsMenuItem);
		JMenuItem ldsMenuItem = new JMenuItem("LDServer");
		ldsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
				    try {
						// This method's checked exceptions are reported in the info area with a
						// trailing newline, which makes writeOnInfoText add a timestamp.
						Utils.showDiscoverServerNodes(Utils.discoveryServerUrl);
						// The discovery thread is woken only when showDiscoverServerNodes returns
						// normally. Its exceptions are reported in the info area.
						discoveryStartReadThread = true;
					} catch (ServerListException | IOException | InterruptedException e1) {
						writeOnInfoText("LDServer error: "+e1.getMessage()+"\n");
					}
				}
			}
		});
		fileMenu.add(ldsMenuItem);
		JMenuItem mntmNewMenuItem = new JMenuItem("showIcons");
		fileMenu.add(mntmNewMenuItem);
		// Writes a demonstration row of six 20-pixel icons separated by green dots. The final
		// newline makes writeOnInfoText append a timestamp that starts the next line.
		mntmNewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
				    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
				    inserIconOnInfoText(20,Utils.badImageIcon);
				    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
				    inserIconOnInfoText(20,Utils.endImageIcon);
				    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
				    inserIconOnInfoText(20,Utils.goodImageIcon);
				    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
				    inserIconOnInfoText(20,Utils.joyImageIcon);
				    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
				    inserIconOnInfoText(20,Utils.thinkImageIcon);
				    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
				    inserIconOnInfoText(20,Utils.happyImageIcon);
				    writeOnInfoText("\n");
				}
			}
		});	
		// consolleMenuItem is also a field declared below and initialized before this method runs.
		consolleMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
				    consolle.setVisible(true);
				}
			}
		});
		fileMenu.add(consolleMenuItem);
		exitMenuItem.setActionCommand("Exit");
		fileMenu.add(exitMenuItem);
	}
	/**
	 * Enables the four launch tiles, announces the choice, stores the number in Utils and in the
	 * saved properties, and rebuilds the PMC window if one is open. For example, index 2 logs
	 * telescope 3 and saves "3". Icons are enabled before the try, so they stay enabled even if
	 * saving or rebuilding fails. Any exception only writes its message.
	 */
	public void assignNewTelescopeNumber(int indx) {
		setEnableIcons(true);
		try {
			writeOnInfoText("Selected Telescope ASTRI_" + (indx + 1)+"\n");
	    	// Index 0..8 maps to telescope 1..9, which is stored under the "telescopeNumber"
	    	// property. It is set before the PMC window is rebuilt, which connects to it.
	    	Utils.telescopeNumber = indx+1;
		    Utils.saveProperties("telescopeNumber",String.valueOf(Utils.telescopeNumber));
			if (pmcGUI != null) {
 				// The old OPC UA client is stopped through the static PMCGUI.workOpcuaClient
 				// before the old window is disposed and replaced.
 				PMCGUI.workOpcuaClient.stopClient();					// stop old OPCUA CONNECTION
			    pmcGUI.setVisible(false);
			    pmcGUI.dispose();
			    pmcGUI = new PMCGUI();
			    pmcGUI.setVisible(true);
			    pmcGUI.exitMenuItem.setEnabled(false);
			    // Only the rebuilt window receives the new index. Without an open PMC window, the
			    // choice is just stored.
			    pmcGUI.assignNewOpcuaClientToWorkArea(indx);
			}
		}catch (Exception e) {
			writeOnInfoText(e.getMessage()+"\n");
		}
	};
	/**
	 * Radio button group connection
	 * 
	 */
	private void inplementPmcRadioButtonGroup() {
		// JPanel's default FlowLayout arranges the buttons inside the 97 by 250 panel. The sizes
		// set on each button only give that layout its hints.
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "SelectTelescope", TitledBorder.CENTER,TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setBounds(10, 240, 97, 250);
		panel.setBackground(Color.ORANGE);
		aivJFrame.getContentPane().add(panel);
		rdBtnTelesc_0.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_0.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_0.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_0.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_0.setPreferredSize(new Dimension(72, 20));
		// The selection is handled in mouseClicked. Choosing a button with the keyboard therefore
		// does not call assignNewTelescopeNumber, and clicking the button that is already selected
		// calls it again.
		rdBtnTelesc_0.addMouseListener(new MouseAdapter() {
			 
			public void mouseClicked(MouseEvent e) {
				if (rdBtnTelesc_0.isSelected()) {
					assignNewTelescopeNumber(0);
				}
			}
		});
		rdBtnTelesc_0.setBackground(Color.ORANGE);
		rdBtnTelesc_0.setHorizontalAlignment(SwingConstants.LEFT);		
		panel.add(rdBtnTelesc_0);
		rdBtnTelesc_1.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_1.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_1.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_1.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_1.setPreferredSize(new Dimension(72, 20));
		rdBtnTelesc_1.addMouseListener(new MouseAdapter() {
			 
			public void mouseClicked(MouseEvent e) {
				if (rdBtnTelesc_1.isSelected()) 
					assignNewTelescopeNumber(1);
			}
		});
		rdBtnTelesc_1.setBackground(Color.ORANGE);
		rdBtnTelesc_1.setHorizontalAlignment(SwingConstants.LEFT);
  		panel.add(rdBtnTelesc_1);
		rdBtnTelesc_2.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_2.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_2.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_2.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_2.setPreferredSize(new Dimension(72, 20));
  		rdBtnTelesc_2.addMouseListener(new MouseAdapter() {
  			 
  			public void mouseClicked(MouseEvent e) {
  				if (rdBtnTelesc_2.isSelected()) 
  					assignNewTelescopeNumber(2);
  			}
  		});
		rdBtnTelesc_2.setBackground(Color.ORANGE);
		rdBtnTelesc_2.setHorizontalAlignment(SwingConstants.LEFT);
  		panel.add(rdBtnTelesc_2);
		rdBtnTelesc_3.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_3.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_3.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_3.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_3.setPreferredSize(new Dimension(72, 20));
		rdBtnTelesc_3.addMouseListener(new MouseAdapter() {
			 
			public void mouseClicked(MouseEvent e) {
				if (rdBtnTelesc_3.isSelected()) 
					assignNewTelescopeNumber(3);
			}
		});
		rdBtnTelesc_3.setBackground(Color.ORANGE);
		rdBtnTelesc_3.setHorizontalAlignment(SwingConstants.LEFT);
  		panel.add(rdBtnTelesc_3);
		rdBtnTelesc_4.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_4.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_4.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_4.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_4.setPreferredSize(new Dimension(72, 20));
  		rdBtnTelesc_4.addMouseListener(new MouseAdapter() {
  			 
  			public void mouseClicked(MouseEvent e) {
  				if (rdBtnTelesc_4.isSelected()) 
  					assignNewTelescopeNumber(4);
  			}
  		});
		rdBtnTelesc_4.setBackground(Color.ORANGE);
		rdBtnTelesc_4.setHorizontalAlignment(SwingConstants.LEFT);
  		panel.add(rdBtnTelesc_4);
		rdBtnTelesc_5.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_5.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_5.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_5.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_5.setPreferredSize(new Dimension(72, 20));
  		rdBtnTelesc_5.addMouseListener(new MouseAdapter() {
  			 
  			public void mouseClicked(MouseEvent e) {
  				if (rdBtnTelesc_5.isSelected()) 
  					assignNewTelescopeNumber(5);
  			}
  		});		
		rdBtnTelesc_5.setBackground(Color.ORANGE);
		rdBtnTelesc_5.setHorizontalAlignment(SwingConstants.LEFT);
  		panel.add(rdBtnTelesc_5);
		rdBtnTelesc_6.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_6.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_6.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_6.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_6.setPreferredSize(new Dimension(72, 20));
  		rdBtnTelesc_6.addMouseListener(new MouseAdapter() {
  			 
  			public void mouseClicked(MouseEvent e) {
  				if (rdBtnTelesc_6.isSelected()) 
  					assignNewTelescopeNumber(6);
  			}
  		});
		rdBtnTelesc_6.setBackground(Color.ORANGE);
		rdBtnTelesc_6.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(rdBtnTelesc_6);
		rdBtnTelesc_7.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_7.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_7.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_7.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_7.setPreferredSize(new Dimension(72, 20));
  		rdBtnTelesc_7.addMouseListener(new MouseAdapter() {
  			 
  			public void mouseClicked(MouseEvent e) {
  				if (rdBtnTelesc_7.isSelected()) 
  					assignNewTelescopeNumber(7);
  			}
  		});
		rdBtnTelesc_7.setBackground(Color.ORANGE);
		rdBtnTelesc_7.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(rdBtnTelesc_7);
		rdBtnTelesc_8.setFont(new Font("Dialog", Font.BOLD, 11));
		rdBtnTelesc_8.setMinimumSize(new Dimension(75, 28));
		rdBtnTelesc_8.setMaximumSize(new Dimension(75, 28));
		rdBtnTelesc_8.setAlignmentX(Component.CENTER_ALIGNMENT);
		rdBtnTelesc_8.setPreferredSize(new Dimension(72, 20));
		rdBtnTelesc_8.addMouseListener(new MouseAdapter() {
			 
			public void mouseClicked(MouseEvent e) {
				if (rdBtnTelesc_8.isSelected()) 
					assignNewTelescopeNumber(8);
			}
		});
		rdBtnTelesc_8.setBackground(Color.ORANGE);
		rdBtnTelesc_8.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(rdBtnTelesc_8);
		// Adding all nine buttons here is what makes selecting one clear the others.
		telescRadioGroup.add(rdBtnTelesc_0);
		telescRadioGroup.add(rdBtnTelesc_1);
		telescRadioGroup.add(rdBtnTelesc_2);
		telescRadioGroup.add(rdBtnTelesc_3);
		telescRadioGroup.add(rdBtnTelesc_4);
		telescRadioGroup.add(rdBtnTelesc_5);
		telescRadioGroup.add(rdBtnTelesc_6);
		telescRadioGroup.add(rdBtnTelesc_7);
		telescRadioGroup.add(rdBtnTelesc_8);
		// Tiles are 110 pixels square. The top row sits at y = 11 and the second row (ASC,
		// CloseAll) at y = 118.
		mirror1GuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "M1_Gui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		mirror1GuiLabel.setToolTipText("MirrorGUI");
		mirror1GuiLabel.setBounds(19, 11, 110, 110);
		aivJFrame.getContentPane().add(mirror1GuiLabel);
		optiCamGuiLabel.setToolTipText("MountGUI");
		optiCamGuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "OptiCamGui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		optiCamGuiLabel.setBounds(277, 11, 110, 110);
		aivJFrame.getContentPane().add(optiCamGuiLabel);
		wsGuiLabel.setToolTipText("MountGUI");
		wsGuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "WSGui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		wsGuiLabel.setBounds(664, 11, 110, 110);
		aivJFrame.getContentPane().add(wsGuiLabel);
		pmcGuiLabel.setToolTipText("MountGUI");
		pmcGuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "PMCGui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		pmcGuiLabel.setBounds(406, 11, 110, 110);
		aivJFrame.getContentPane().add(pmcGuiLabel);
		mountGuiLabel.setToolTipText("MountGUI");
		mountGuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "MountGui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		mountGuiLabel.setBounds(535, 11, 110, 110);
		aivJFrame.getContentPane().add(mountGuiLabel);
		// The CloseAll tile starts the same delayed shutdown as the window close button.
		closeAllLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				thatsAllFolks();
			}
		});
		closeAllLabel.setToolTipText("END");
		closeAllLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "CloseAll", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		closeAllLabel.setBounds(793, 118, 110, 110);
		aivJFrame.getContentPane().add(closeAllLabel);
		mirror2GuiLabel.setToolTipText("MirrorGUI");
		mirror2GuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "M2_Gui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		mirror2GuiLabel.setBounds(148, 11, 110, 110);
		aivJFrame.getContentPane().add(mirror2GuiLabel);
		sqmGuiLabel.setToolTipText("SQMGUI");
		sqmGuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "SQMGui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		sqmGuiLabel.setBounds(793, 11, 110, 110);
		aivJFrame.getContentPane().add(sqmGuiLabel);
		ascGuiLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		ascGuiLabel.setToolTipText("All Sky Camare GUI");
		ascGuiLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ascGuiLabel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)), "ASCGui", TitledBorder.CENTER,
				TitledBorder.ABOVE_TOP, null, new Color(0, 0, 255)));
		ascGuiLabel.setBounds(19, 118, 110, 110);
		aivJFrame.getContentPane().add(ascGuiLabel);
	}
	/**
	 * Writes the given string, then two fixed lines. The second of those is red, bold, underlined
	 * and highlighted, and its charDim of 0 keeps the pane's font size.
	 */
	public void writeOnInfoArea1(String  string) {
		writeOnInfoText(string);
		writeOnInfoText("testo di prova \n");
		writeOnInfoText("testo di prova \n", Color.red,true,false,true,true,0);
		}
	/*
	 * insert text in Aiv_gui info area
	 * @param txtMsg string message .
	 */
	public static void writeOnInfoText(String txtMsg) {
		if (txtMsg == null) return;
		SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");
		Date time = new Date();
		infoText.getDocument().getLength();
		System.out.println(txtMsg);
		try {
			if (!txtMsg.contains("\n")) {
				infoText.getStyledDocument().insertString(infoText.getStyledDocument().getLength(),txtMsg+" ", null);
			} else {
				infoText.getStyledDocument().insertString(infoText.getStyledDocument().getLength(),txtMsg+sdfDate.format(time)+">", null);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		infoTextLineNumbers = countOccurence(infoText.getText(), "\n");
		// Moving the caret to the end makes the scroll pane follow the newest text.
		infoText.setCaretPosition(infoText.getDocument().getLength());
	}
	/*
	 * insert styled text in Aiv_gui info area, followed by a time stamp when the text holds a new line
	 */
	public static void writeOnInfoText(String txtMsg, Color color, boolean bold, boolean italic, boolean undeline, boolean hiLight, int charDim) {
		if (txtMsg == null) return;
		SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");
		Date time = new Date();
		System.out.println(txtMsg);
		Color frgCol = infoText.getForeground();
		Color bckCol = infoText.getBackground();
		int chdim = infoText.getFont().getSize();
		StyledDocument doc = infoText.getStyledDocument();
 		// addStyle with this same name is called on every write, so each call reuses one named
 		// style slot and sets its attributes again from scratch.
 		Style style = infoText.addStyle("I'm a Style", null);
		if (color != null)
		    StyleConstants.setForeground(style, color);
		// A charDim of zero or less keeps the size the style already has, and a null color keeps
		// the default foreground.
		if (charDim > 0)	
	        StyleConstants.setFontSize(style, charDim);
		StyleConstants.setBold(style, bold);
		StyleConstants.setUnderline(style, undeline);
		StyleConstants.setItalic(style, italic);
		if (hiLight) 
		    StyleConstants.setBackground(style, Color.yellow);
		try {
			doc.insertString(doc.getLength(), txtMsg, style);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// The style is reset to the values captured above before the suffix is written, so the
		// timestamp does not inherit the message formatting.
		StyleConstants.setBackground(style, bckCol);
		StyleConstants.setForeground(style, frgCol);
		StyleConstants.setBold(style, false);
		StyleConstants.setUnderline(style, false);
		StyleConstants.setItalic(style, false);
        StyleConstants.setFontSize(style, chdim);
		try {
			if (!txtMsg.contains("\n")) 
				doc.insertString(doc.getLength(), " ", style);
			else
				doc.insertString(doc.getLength(), sdfDate.format(time)+">", style);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		infoTextLineNumbers = countOccurence(infoText.getText(), "\n");
		infoText.setCaretPosition(infoText.getDocument().getLength());
	}
	/**
	 * Scales the icon to a dim-by-dim square, ignoring its aspect ratio, and inserts it at the
	 * caret. The write methods leave the caret at the end, so icons normally land after the last
	 * text.
	 */
	public static void inserIconOnInfoText(int dim, ImageIcon imageIcon) {	
		Image image = imageIcon.getImage(); 
		Image newimg = image.getScaledInstance(dim, dim,  java.awt.Image.SCALE_SMOOTH); 
		imageIcon = new ImageIcon(newimg);  
		infoText.insertIcon(imageIcon);
	}
	/**
	 * Returns a new scaled copy. The ImageIcon passed in is not changed, because only the local
	 * parameter is reassigned.
	 */
	public static ImageIcon getResizedImage(int dim, ImageIcon imageIcon) {	
		Image image = imageIcon.getImage(); 
		Image newimg = image.getScaledInstance(dim, dim,  java.awt.Image.SCALE_SMOOTH); 
		imageIcon = new ImageIcon(newimg);  
		return imageIcon;
	}
	/*
	 * count occurance of substring in to the string  
	 */
	public static int countOccurence(String str, String find){
	    int index = 0, count = 0;
	    if (str == null) return 0;
	    while(true){
	        index = str.indexOf(find, index);
	        if(index != -1){
	            index += find.length();
	            count++;
	        }else{
	            return count;
	        }
	    }
	}
	/**
	 * Shows a 200-pixel end icon between green dots, repaints, and starts threadEnd, so the icon
	 * stays visible for about three seconds before the JVM exits.
	 */
	private void thatsAllFolks() {
		writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
	    inserIconOnInfoText(200,Utils.endImageIcon);
	    writeOnInfoText(".........      ", Color.GREEN,true,false,false,false,20);
		aivJFrame.repaint();
		threadEnd.start();

	}
	private final JMenuItem consolleMenuItem = new JMenuItem("Consolle");
	/**
	 * Shared by the info pane's ClearLine and ClearAll items, which initialize adds after addPopup
	 * has attached it.
	 */
	private final JPopupMenu popupMenu = new JPopupMenu();

	/**
	 * isPopupTrigger is checked on both press and release because platforms differ in which of the
	 * two events opens a context menu.
	 */
	private static void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	/**
	 * Only the M1, M2, PMC and mount tiles are toggled. The OptiCam, WS, SQM, ASC and CloseAll
	 * tiles keep their state.
	 */
	private void setEnableIcons(boolean bEn) {
		mirror1GuiLabel.setEnabled(bEn);
		mirror2GuiLabel.setEnabled(bEn);
		pmcGuiLabel.setEnabled(bEn);
		mountGuiLabel.setEnabled(bEn);
	}
}
