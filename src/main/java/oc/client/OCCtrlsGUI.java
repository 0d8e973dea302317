/*
 * Control window for two motor axes, a cart and a wheel, and a CMOS camera, all driven by reading
 * and writing named OPC UA nodes through one static client. Button handlers run on the event
 * thread and write command nodes. They pick cart or wheel node names from devIndex, which the
 * device combo box sets. Five worker threads start in initialize and loop forever, polling boolean
 * flags that handlers raise: one refreshes readings, one waits for homing, one shows encoder
 * counts, one plots node history and one downloads and opens the last image. A node tree built
 * from the client's ocICD lists lets the user read any node, or fill the shared DataInputForm,
 * whose label and title ocSetValueToOpcuaServer later parses to write the typed value back.
 */
package oc.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;

import gui.AIV_GUI;
import gui.DataInputForm;
import gui.HistoryPlot;
import gui.ShowFullImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import myproc.ErrorForm;
import myproc.GetFile;
import myproc.Utils;

import org.jfree.data.time.Millisecond;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Most widgets and flags are instance fields, but the client, several labels and fields, the plot
 * and the image window are static, so they are shared by every instance and reachable from the
 * static helpers and from other classes.
 */
public class OCCtrlsGUI extends JFrame { 
/**
 * Image viewer shared by the class; getImageThread loads each downloaded file into it, and the Cir
 * and Cross buttons draw on it.
 */
public static ShowFullImage ocShowFullImage = new ShowFullImage("OptiCam show Image");

public StandaDev[] standaDev = new StandaDev[2];
/**
 * Static so that the static helpers getOPCUAdata, ocSetValueToOpcuaServer and showHistoryPlot can
 * reach the same client that the handlers use.
 */
static OCOpcuaClient ocOpcuaClient = new OCOpcuaClient(); 					// opcua client.
public ErrorForm errorForm;
/**
 * Selects the axis for every motor command and for the refresh pass: 0 picks the cart nodes and 1
 * the wheel nodes. With any other value the motor handlers write nothing, and the refresh shows
 * "--No device...".
 */
public int devIndex = 0;

public static JTextField enterAngleValueField;
public static JLabel deviceNameLabel = new JLabel("ocTemp:");
public static JLabel stepsLabel = new JLabel("Angle");
/**
 * Replaced by the constructor's argument before initialize runs.
 */
private String deviceCode="OC\t";
public JTextField ocTempLabel = new JTextField();
public JLabel lblOchumid = new JLabel("ocHumid:"); 	
/**
 * Status line written by outputInfo, and directly by the image thread, from both the event thread
 * and the worker threads.
 */
public static JLabel outputInfoLabel = new JLabel("--------");
/**
 * Cleared and refilled on every pass of ShowDataThread, so any text written here by other code
 * lasts only until the next refresh.
 */
public JTextArea infoTextArea = new JTextArea ();

/**
 * Groups the Jog and Rel buttons so only one can be selected; initialize preselects Rel, so the
 * move handlers always see one of the two chosen.
 */
public ButtonGroup moveRadioGroup= new ButtonGroup();	
public JRadioButton relativeRadioButton = new JRadioButton("Rel");
public JRadioButton jogRadioButton = new JRadioButton("Jog");

public boolean gotoLeftHome=true;
public JLabel temperatureLabel = new JLabel("Temp:"); 
public JLabel valueLikaEnc = new JLabel("LikaEnc:");
private JComboBox deviceComboBox = new JComboBox();
private JComboBox positionComboBox = new JComboBox();

private JPanel likaPanel = new JPanel(); 
	
public static JLabel ledLabel = new JLabel("\u2022"); 	// bullet
public JLabel lblStatusVal = new JLabel("--");
JLabel lblErrorVal = new JLabel("--");
public JLabel lblTempVal = new JLabel("--");
public JMenuItem endMenuItem = new JMenuItem("END"); 
/**
 * Shows the client's isoStamp, refreshed on each ShowDataThread pass.
 */
public JTextField textFieldTime = new JTextField("--");
public static JPanel ximeaPanel = new JPanel();
public static JLabel tempCtrlStatusLabel = new JLabel("--");

private GetFile getFile;
public JTree tree = new JTree();
/**
 * When checked, clicking a GetList leaf in the tree also asks HistoryThread to plot that node's
 * history.
 */
JCheckBox historyCheckBox = new JCheckBox("PlotHistory");
public static HistoryPlot historyPlot = new HistoryPlot();
public static DataInputForm ocDataInputForm = new DataInputForm("OC");
public static JCheckBox autoLoadCheckBox = new JCheckBox("AutoLoad");
public int standaDevice;
public int currentPos;
public int currentUPos;

    public String getDeviceCode() {
        return this.deviceCode;
    }
    /**
     * @param deviceCode the deviceCode to set
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }            
/**
 * Launch the application.
 */
public static void main(final String[] args) {
	// The window is built and shown on the Swing event thread, as Swing requires.
	EventQueue.invokeLater(new Runnable() {
		public void run() {
			try {
                AIV_GUI.consolle.setVisible(true); 
      		    // In a standalone launch END is enabled and HIDE is hidden. initialize leaves END
      		    // disabled and HIDE visible, so a window created by other code can only be hidden,
      		    // not used to exit.
      		    OCCtrlsGUI window = new OCCtrlsGUI("");
				window.setVisible(true);		
				window.endMenuItem.setEnabled(true);
                window.hideButton.setVisible(false);   
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
}

/**
 * Create the application.
 */
public OCCtrlsGUI(String deviceCode) {
	// The icon path is resolved against the working directory.
	setIconImage(Toolkit.getDefaultToolkit().getImage("./conf/StandaIcon.jpg"));
	// The device code is stored before initialize so it is already set while the window is being
	// built.
	setDeviceCode(deviceCode);
	initialize();
}

/**
 * Clears the refresh flag first so ShowDataThread stops rewriting infoTextArea. It then writes 2,
 * the close value, to the open/close node of the selected axis; Open writes 1 to the same node. A
 * failed write is only printed, and "device closed" is appended either way.
 */
public void closeDevice(){
	 infoTextArea.setText("\nClosing device.." ); 
	startShowDataThread=false;
	try {
        if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_open_close"), 2);	
            else if (devIndex == 1) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_open_close"), 2);	
	} catch (Exception e1) {
		System.out.println("Standa CloseError: "+e1.getMessage() );
	 }
	infoTextArea.append("\ndevice closed" ); 
}

/**
 * Properties must load before startClient, because the client connects to Utils.ocURL. The worker
 * threads are started before any component below is created, and each of them checks isConnected
 * before it reads a node.
 */
private void initialize() {
    ControllUtils.getProperties();
    Utils.getProperties();
    ocOpcuaClient.startClient(Utils.ocURL);

    // The client's own node thread is started here; Reconnect starts the matching thread of each
    // new client.
    ocOpcuaClient.opcuaNodeThread.start(); 		
	// The thread fields are initialized with the object, before the constructor body runs, so they
	// exist here. Each is started once, since initialize is called only from the constructor and a
	// second start of the same Thread throws IllegalThreadStateException.
	ShowDataThread.start();
	HomeThread.start(); 
	LikaThread.start();
	HistoryThread.start();
	getImageThread.start();    
	
	try {
		// Switches to Nimbus when it is installed and keeps the current look and feel otherwise.
		// Any failure is ignored. Components created in field initializers already exist at this
		// point and are not restyled, because setLookAndFeel alone does not update existing
		// components.
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
		    if ("Nimbus".equals(info.getName())) {
		        UIManager.setLookAndFeel(info.getClassName());
		        break;
		    }
		}
	} catch (Exception e) {
	}
	
	// The form receives the client at construction, so Reconnect disposes it and builds a new one
	// on the new client.
	errorForm = new ErrorForm("OC","oc_error_index","oc_error_info", "oc_error_reset", 2 , ocOpcuaClient.client,
                                    "oc_error_information","oc_error_number"); 
	
	setTitle("OCCtrlsGUI - OptiCam GUI for ASTRI-MiniArray project");
	setResizable(false); 
	setBackground(Color.LIGHT_GRAY);
	setBounds(100, 100, 1015, 390);
	// The window's close box does nothing; the window is left only through END, which exits, or
	// HIDE, which hides it.
	setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	
	// With no layout manager every component is placed by its setBounds call; a component added
	// without bounds has zero size and does not show.
	getContentPane().setLayout(null);

	// Angle val panel
	
	enterAngleValueField = new JTextField();
	enterAngleValueField.setText("0");
	enterAngleValueField.setHorizontalAlignment(JTextField.CENTER);
	enterAngleValueField.setFont(new Font("Tahoma", Font.BOLD, 12));
	enterAngleValueField.setBackground(new Color(255, 255, 230));
	enterAngleValueField.setBounds(72, 142, 70, 24);
	getContentPane().add(enterAngleValueField);
	enterAngleValueField.setColumns(10);
	
	// Writes 1, the open value, to the selected axis and turns the refresh back on, even when the
	// write failed.
	JButton openButton = new JButton("Open");
	openButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			try {
                if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_open_close"), 1);	
                 else if (devIndex == 1) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_open_close"), 1);	
			} catch (Exception e1) {
				System.out.println("Standa OpenError: "+e1.getMessage() );
			 }
			startShowDataThread=true;
		}
	});
	openButton.setForeground(Color.BLUE);
	openButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	openButton.setBackground(new Color(50, 205, 50));
	openButton.setBounds(502, 6, 83, 28);
	getContentPane().add(openButton);
	
	JButton leftVersusButton = new JButton("<");
	// The table index is written first so the server applies the move that follows to the selected
	// axis. In Jog mode 0 is written to the jog node and the angle field is not read. In Rel mode
	// the field is parsed and negated, so an entry of "2.5" writes -2.5 as the shift before the
	// move trigger.
	leftVersusButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
		try {
            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_table_index"), devIndex);
           // check jog or relative move 
           if(jogRadioButton.isSelected()) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_move_jog_0left_1right"), 0);
                else {
                        // Parsing happens before the mode check, so a non-numeric entry throws
                        // NumberFormatException, which the catch below prints as a moveLeft error,
                        // and nothing is moved.
                        float relativeShift=Float.parseFloat(enterAngleValueField.getText().trim()); 
                        if (relativeRadioButton.isSelected()) {
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_reletive_shift"), -relativeShift);
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_move_relative"), 1);
                        }
                } 
		    } catch (Exception e1) {
			System.out.println("moveLeft Error: "+e1.getMessage() );
		}

		}
	});
	leftVersusButton.setForeground(new Color(0, 0, 0));
	leftVersusButton.setFont(new Font("Tahoma", Font.BOLD, 14));
	leftVersusButton.setBackground(Color.LIGHT_GRAY);
	leftVersusButton.setBounds(23, 141, 50, 26);
	getContentPane().add(leftVersusButton);
	stepsLabel.setBackground(Color.YELLOW);
	stepsLabel.setHorizontalAlignment(SwingConstants.CENTER);
	stepsLabel.setForeground(Color.BLACK);
	stepsLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	stepsLabel.setBounds(72, 121, 62, 25);
	getContentPane().add(stepsLabel);
	
	JButton closeButton = new JButton("Close");
	closeButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			closeDevice();
		}
	});
	closeButton.setForeground(Color.BLUE);
	closeButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	closeButton.setBackground(Color.ORANGE);
	closeButton.setBounds(502, 33, 83, 28);
	getContentPane().add(closeButton);
	
	// Mirror of the "<" handler: Jog writes 1 instead of 0, and in Rel mode the shift keeps its
	// sign, so "2.5" writes 2.5.
	JButton rightVersusButton = new JButton(">");
	rightVersusButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
		try {
            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_table_index"), devIndex);
           // check jog or relative move 
           if(jogRadioButton.isSelected()) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_move_jog_0left_1right"), 1);
                else {
                        float relativeShift=Float.parseFloat(enterAngleValueField.getText().trim()); 
                        if (relativeRadioButton.isSelected()) {
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_reletive_shift"), relativeShift);
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_move_relative"), 1);
                        }
                } 
		    } catch (Exception e1) {
			System.out.println("moveRight Error: "+e1.getMessage() );
		  }    
		}
	});
	rightVersusButton.setForeground(Color.BLACK);
	rightVersusButton.setFont(new Font("Tahoma", Font.BOLD, 14));
	rightVersusButton.setBackground(Color.LIGHT_GRAY);
	rightVersusButton.setBounds(142, 141, 50, 26);
	getContentPane().add(rightVersusButton);
	
	
	JScrollPane infoScrollPane = new JScrollPane();
	infoScrollPane.setBounds(286, 7, 197, 278);
	getContentPane().add(infoScrollPane);
	infoTextArea.setFont(new Font("Arial", Font.BOLD, 13));
	infoTextArea.setText(">");
	infoTextArea.setForeground(Color.BLUE);
	infoTextArea.setBackground(SystemColor.control);
	infoScrollPane.setViewportView(infoTextArea);
	
	JLabel lblBrake = new JLabel("Brake");
	lblBrake.setHorizontalAlignment(SwingConstants.CENTER);
	lblBrake.setForeground(Color.BLACK);
	lblBrake.setFont(new Font("Tahoma", Font.BOLD, 12));
	lblBrake.setBackground(Color.YELLOW);
	lblBrake.setBounds(10, 191, 70, 26);
	getContentPane().add(lblBrake);
	
	// Both brake buttons act on the cart brake nodes, whichever axis devIndex selects.
	JButton brakeOutButton = new JButton("Out");
	brakeOutButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			setBrakeOUT();
		}
	});
	brakeOutButton.setForeground(Color.BLACK);
	brakeOutButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	brakeOutButton.setBackground(Color.LIGHT_GRAY);
	brakeOutButton.setBounds(78, 191, 62, 26);
	getContentPane().add(brakeOutButton);
	
	JButton brakeInButton = new JButton("In");
	brakeInButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			setBrakeIN();
		}
	});
	brakeInButton.setForeground(Color.BLACK);
	brakeInButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	brakeInButton.setBackground(Color.LIGHT_GRAY);
	brakeInButton.setBounds(140, 191, 62, 26);
	getContentPane().add(brakeInButton);
	
	// Listens for mousePressed instead of mouseClicked, so the stop value 1 is sent as soon as the
	// button goes down. A click would wait for the release and would be lost if the pointer moved
	// between press and release.
	JButton stopButton = new CreateRoundButton("STOP");
	stopButton.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
	stopButton.setAlignmentX(Component.CENTER_ALIGNMENT);
	stopButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			try {
                if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_stop"),1);
                    else if (devIndex == 1) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_stop"),1);
			} catch (Exception e1) {
				System.out.println("Standa StopError: "+e1.getMessage());
		  }
		}
	});
	stopButton.setForeground(Color.BLUE);
	stopButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	stopButton.setBackground(Color.RED);
	stopButton.setBounds(502, 218, 82, 41);
	
	getContentPane().add(stopButton);
	
	// Writes 1 to the zero node of the selected axis; errors are only printed.
	JButton setZeroButton = new JButton("SetZero");
	setZeroButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			try {
                if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_zero"), 1);
                    else if (devIndex == 1) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_zero"), 1);
			} catch (Exception e1) {
				System.out.println("Standa ZeroError: "+e1.getMessage());
		  }	
		}
	});
	setZeroButton.setForeground(Color.BLUE);
	setZeroButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	setZeroButton.setBackground(new Color(255, 0, 255));
	setZeroButton.setBounds(503, 130, 81, 23);
	getContentPane().add(setZeroButton);
	
    moveRadioGroup.add(jogRadioButton);
	moveRadioGroup.add(relativeRadioButton);
	jogRadioButton.setBorderPainted(true);
	jogRadioButton.setBackground(new Color(153, 204, 0));
	jogRadioButton.setBounds(202, 128, 62, 24);
	getContentPane().add(jogRadioButton);
	
	relativeRadioButton.setSelected(true);
	relativeRadioButton.setBorderPainted(true);
	relativeRadioButton.setBackground(new Color(153, 204, 0));
	relativeRadioButton.setBounds(202, 156, 62, 24);
	getContentPane().add(relativeRadioButton);
	
	// Turns the refresh on, writes the home command, then hands the waiting to HomeThread by
	// raising startHomeThread. If the flag is already up, the home command is still written, but
	// only a warning is shown and no second wait starts.
	JButton homeLeftButton = new JButton("InitOnSwitch");
	homeLeftButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
		startShowDataThread=true;
		try {
            if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_home"), 1);
               else if (devIndex == 1) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_home"), 1);
		} catch (Exception e1) {
			System.out.println("Standa HomeError: "+e1.getMessage() );
		  }
		if(startHomeThread) {
			 OCCtrlsGUI.outputInfo(" command Already actived.. wait.. or press STOP");
			 }
			  else {
				startHomeThread=true;
			 }
		}
	});
	homeLeftButton.setForeground(Color.BLUE);
	homeLeftButton.setFont(new Font("Tahoma", Font.BOLD, 10));
	homeLeftButton.setBackground(Color.PINK);
	homeLeftButton.setBounds(493, 158, 100, 23);
	getContentPane().add(homeLeftButton);
	
	temperatureLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
	temperatureLabel.setHorizontalAlignment(SwingConstants.CENTER);
	temperatureLabel.setForeground(Color.BLACK);
	temperatureLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
	temperatureLabel.setBackground(Color.YELLOW);
	temperatureLabel.setBounds(503, 109, 81, 18);
	getContentPane().add(temperatureLabel);
	
	likaPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
	likaPanel.setBackground(new Color(72, 209, 204));
	likaPanel.setBounds(6, 234, 276, 51);
	getContentPane().add(likaPanel);
	likaPanel.setLayout(null);
	
	JLabel lblLikaenc = new JLabel("LikaEnc:");
	lblLikaenc.setBounds(-1, 17, 66, 18);
	lblLikaenc.setHorizontalAlignment(SwingConstants.CENTER);
	lblLikaenc.setForeground(Color.BLUE);
	lblLikaenc.setFont(new Font("Tahoma", Font.BOLD, 12));
	likaPanel.add(lblLikaenc);
	
	valueLikaEnc.setOpaque(true);
	valueLikaEnc.setBackground(new Color(240, 248, 255));
	valueLikaEnc.setHorizontalAlignment(JTextField.CENTER);
	valueLikaEnc.setForeground(new Color(0, 0, 128));
	valueLikaEnc.setFont(new Font("Tahoma", Font.BOLD, 16));
	valueLikaEnc.setBounds(83, 13, 142, 24);
	likaPanel.add(valueLikaEnc);
	
	// Shared status line at the bottom of the window, filled by outputInfo.
	outputInfoLabel.setBounds(4, 290, 581, 25);
	getContentPane().add(outputInfoLabel);
	outputInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
	outputInfoLabel.setForeground(Color.BLACK);
	outputInfoLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
	outputInfoLabel.setBackground(Color.YELLOW);
	
	// Turns the refresh on and writes 1 to the default-position node of the selected axis.
	JButton defaultPosButton = new JButton("GoToDefPos");
	defaultPosButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			startShowDataThread=true;
			try {
                if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_to_default_pos"), 1);
                    else if (devIndex == 1)  ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_to_default_pos"), 1);
			} catch (Exception e1) {
				System.out.println("Standa GoToDefaltPosition Error: "+e1.getMessage() );
          }
		}
	});
	defaultPosButton.setForeground(Color.BLUE);
	defaultPosButton.setFont(new Font("Tahoma", Font.BOLD, 10));
	defaultPosButton.setBackground(Color.PINK);
	defaultPosButton.setBounds(493, 184, 100, 23);
	getContentPane().add(defaultPosButton);
	
	JLabel lblGotoposition = new JLabel("SetPosition:");
	lblGotoposition.setHorizontalAlignment(SwingConstants.CENTER);
	lblGotoposition.setForeground(Color.BLUE);
	lblGotoposition.setFont(new Font("Tahoma", Font.BOLD, 12));
	lblGotoposition.setBounds(10, 89, 102, 25);
	getContentPane().add(lblGotoposition);
	
	positionComboBox.setBounds(112, 89, 119, 24);
	getContentPane().add(positionComboBox);
	
	// The combo box index is zero-based and the value written is one more. For the cart, "Default"
	// at index 3 writes 4; for the wheel, "Def+90'" at index 2 writes 3. The goto trigger follows.
	// With nothing selected the index is -1 and 0 is written.
	JButton goButton = new JButton("Go");
	goButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			int pos=positionComboBox.getSelectedIndex();
			try {
			// Nothing is written while the client is disconnected. Only ServiceException and
			// StatusException are caught here.
			if(ocOpcuaClient.client.isConnected()) {
                if (devIndex==0) {      //cart
                        ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_cart_position"), (pos+1));
                        ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_goto_position"), 1); 
                }
				else if(devIndex==1) {  //wheel
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_wheel_position"), (pos+1));
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_goto_position"), 1);
                }
					
				} else 
					System.out.println("Error OC_Server is not connected.");					
     
			} catch (ServiceException | StatusException e1) {
				e1.printStackTrace();
			}
		}
	});
	goButton.setForeground(Color.BLUE);
	goButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	goButton.setBackground(new Color(50, 205, 50));
	goButton.setBounds(234, 87, 49, 26);
	getContentPane().add(goButton);
	
	// Writes 2 to the resync node of the selected axis.
	JButton resyncButton = new JButton("Resync");
	resyncButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
    		try {
                if (devIndex == 0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_resync"), 2);
                    else if(devIndex == 1) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_resync"), 2);
        		} catch (Exception e1) {
    			System.out.println("Standa ResyncError: "+e1.getMessage() );
		  }
		}
	});
	resyncButton.setToolTipText("resyncPort");
	resyncButton.setForeground(Color.ORANGE);
	resyncButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	resyncButton.setBackground(Color.DARK_GRAY);
	resyncButton.setBounds(502, 72, 83, 28);
		
	getContentPane().add(resyncButton);

	// Panel of four environment readings, which ShowDataThread rewrites on every pass.
	JPanel panel = new JPanel();
	panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
	panel.setBackground(new Color(102, 205, 170));
	panel.setBounds(6, 6, 276, 72);
	getContentPane().add(panel);
	panel.setLayout(null);
	
	deviceNameLabel.setBounds(6, 8, 56, 25);
	panel.add(deviceNameLabel);
	
	deviceNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
	deviceNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	deviceNameLabel.setForeground(Color.BLUE);
	deviceNameLabel.setLabelFor(openButton);
	
	ocTempLabel.setBounds(62, 8, 70, 25);
	panel.add(ocTempLabel);
	ocTempLabel.setText("---");
	ocTempLabel.setHorizontalAlignment(JTextField.CENTER);
	ocTempLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	ocTempLabel.setColumns(10);
	ocTempLabel.setBackground(new Color(255, 255, 230));
	
	lblOchumid.setBounds(137, 8, 63, 25);
	panel.add(lblOchumid);
	lblOchumid.setHorizontalAlignment(SwingConstants.CENTER);
	lblOchumid.setForeground(Color.BLUE);
	lblOchumid.setFont(new Font("Tahoma", Font.BOLD, 12));
	
	// The three environment fields below are created here, not at their declarations, so they are
	// null until initialize reaches these lines.
	ocHumidLabel = new JTextField();
	ocHumidLabel.setBounds(202, 8, 70, 25);
	panel.add(ocHumidLabel);
	ocHumidLabel.setText("---");
	ocHumidLabel.setHorizontalAlignment(JTextField.CENTER);
	ocHumidLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	ocHumidLabel.setColumns(10);
	ocHumidLabel.setBackground(new Color(255, 255, 230));
	
	JLabel lblOclight = new JLabel("ocLight:");
	lblOclight.setHorizontalAlignment(SwingConstants.CENTER);
	lblOclight.setForeground(Color.BLUE);
	lblOclight.setFont(new Font("Tahoma", Font.BOLD, 12));
	lblOclight.setBounds(6, 40, 56, 25);
	panel.add(lblOclight);
	
	JLabel lblOsnoise = new JLabel("ocNoise:");
	lblOsnoise.setHorizontalAlignment(SwingConstants.CENTER);
	lblOsnoise.setForeground(Color.BLUE);
	lblOsnoise.setFont(new Font("Tahoma", Font.BOLD, 12));
	lblOsnoise.setBounds(137, 40, 63, 25);
	panel.add(lblOsnoise);
	
	ocLightLabel = new JTextField();
	ocLightLabel.setText("---");
	ocLightLabel.setHorizontalAlignment(JTextField.CENTER);
	ocLightLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	ocLightLabel.setColumns(10);
	ocLightLabel.setBackground(new Color(255, 255, 230));
	ocLightLabel.setBounds(62, 40, 70, 25);
	panel.add(ocLightLabel);
	
	ocSoundNoiseLabel = new JTextField();
	ocSoundNoiseLabel.setText("---");
	ocSoundNoiseLabel.setHorizontalAlignment(JTextField.CENTER);
	ocSoundNoiseLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
	ocSoundNoiseLabel.setColumns(10);
	ocSoundNoiseLabel.setBackground(new Color(255, 255, 230));
	ocSoundNoiseLabel.setBounds(202, 40, 70, 25);
	panel.add(ocSoundNoiseLabel);

	// Camera panel; it is static, like the label and field fields it holds.
	ximeaPanel.setToolTipText("XimeaPanel");
	ximeaPanel.setBackground(new Color(250, 235, 215));
        ximeaPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, new Color(0, 0, 255), new Color(160, 160, 160)), "Ximea Panel", TitledBorder.CENTER, TitledBorder.TOP, null, new Color(0, 0, 255)));
	ximeaPanel.setBounds(595, 7, 210, 308);
	getContentPane().add(ximeaPanel);
	ximeaPanel.setLayout(null);
	
	JPanel acquirePanel = new JPanel();
	acquirePanel.setBackground(new Color(204, 204, 153));
	acquirePanel.setBounds(10, 55, 190, 114);
	ximeaPanel.add(acquirePanel);
	acquirePanel.setLayout(null);
	
	JLabel lblmsec = new JLabel(" (sec) ");
	lblmsec.setBounds(139, 16, 43, 14);
	acquirePanel.add(lblmsec);
	
	// A shot is refused, with a beep, while the client's oc_get_cmos_image_acquired flag is false,
	// or when the exposure is zero or negative. A non-numeric exposure throws; the outer catch
	// shows it on the status line.
	JButton btnStart = new JButton("Start");
	btnStart.setToolTipText("Shot an image");
	btnStart.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			try {
			  if(!ocOpcuaClient.oc_get_cmos_image_acquired) {
					Utils.beep(1);
				OCCtrlsGUI.outputInfo("--> StartImage not allowed.. try later");	
					return;
			}
				OCCtrlsGUI.outputInfo("--> Start image....");
				
					// The exposure is read in seconds, as the "(sec)" label beside the field
					// shows; the default is 1.0.
					float integrationTime=Float.parseFloat(tExposureField.getText().trim());
				if (integrationTime<=0){
					Utils.beep(1);
					OCCtrlsGUI.outputInfo("--> Check Integration Time Value...");
						return;
					}
					OCCtrlsGUI.outputInfo("--> Integration Time ="+integrationTime);
					// NodeId(2, name) addresses the same namespace index 2 that the "ns=2;s="
					// strings used elsewhere name.
					ocOpcuaClient.client.writeValue(new NodeId(2,"oc_set_exptm"), integrationTime);
				// The two 100 ms pauses run on the event thread, so the window does not respond
				// for about 200 ms on each Start.
				try {
				    Thread.sleep(100);
				  } catch (Exception e1) {}
				// The rename flag follows the file-name checkbox and the JPG flag follows its own
				// checkbox; both are written on every shot, so the server never keeps an older
				// setting.
				if(fileNameCheckBox.isSelected()) {
                    ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_rename_image"), true);
				  }
				else	{
                    ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_rename_image"), false);
				  }
				   if(jpgCheckBox.isSelected())	{
                    ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_jpg_onoff"), true);
				  }
				else	{
                    ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_jpg_onoff"), false);
				  }

				// The file name is written only when the checkbox is on, and the trigger comes
				// last, after the pause, so every setting is in place before the shot starts.
				if(fileNameCheckBox.isSelected()) ocOpcuaClient.client.writeValue(new NodeId(2,"oc_set_fname"), imageNameTextField.getText().trim());			// name
				try {
				    Thread.sleep(100);
				  } catch (Exception e1) {}
                ocOpcuaClient.client.writeValue(new NodeId(2,"oc_do_image"), 1);
			    } catch (Exception e1) {
				        OCCtrlsGUI.outputInfo("--> Error on start image.."+e1.getMessage());
				}
			}
		});
	
	btnStart.setBounds(10, 11, 65, 23);
	btnStart.setForeground(new Color(0, 0, 139));
	btnStart.setFont(new Font("Tahoma", Font.BOLD, 12));
	btnStart.setBackground(new Color(0, 102, 0));
	acquirePanel.add(btnStart);
	
	tExposureField = new JTextField();
	tExposureField.setFont(new Font("Tahoma", Font.BOLD, 12));
	tExposureField.setBounds(78, 11, 62, 22);
	tExposureField.setText("1.0");
	tExposureField.setHorizontalAlignment(JTextField.CENTER);
	tExposureField.setColumns(10);
	tExposureField.setBackground(new Color(255, 255, 240));
	acquirePanel.add(tExposureField);
	
	imageNameTextField = new JTextField();
	imageNameTextField.setText("ImageName");
	imageNameTextField.setHorizontalAlignment(JTextField.CENTER);
	imageNameTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
	imageNameTextField.setColumns(10);
	imageNameTextField.setBackground(new Color(255, 255, 240));
	imageNameTextField.setBounds(10, 58, 159, 24);
	acquirePanel.add(imageNameTextField);
	
	JLabel fileNameLabel = new JLabel("Set FileName");
	fileNameLabel.setBounds(10, 41, 70, 13);
	acquirePanel.add(fileNameLabel);
	
	fileNameCheckBox.setBounds(82, 37, 21, 18);
	acquirePanel.add(fileNameCheckBox);
	

	JLabel lblJpg = new JLabel("JPG:");
	lblJpg.setBounds(120, 40, 27, 13);
	acquirePanel.add(lblJpg);
	
	jpgCheckBox.setSelected(true);
	jpgCheckBox.setBounds(152, 37, 21, 18);
	acquirePanel.add(jpgCheckBox);
	
	// Hands the download to getImageThread by raising its flag. If a download is still running, it
	// warns on the console and the status line and beeps instead.
	JButton btnGetImg = new JButton("GetImg");
	btnGetImg.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if(getImageThreadFlag) {			
				AIV_GUI.writeOnInfoText("\n OptiCam GetImage: warning, retry later...");  
					OCCtrlsGUI.outputInfoLabel.setText("OptiCam GetImage: warning, retry later...");
				  Utils.beep(1);	
			  } 
				else getImageThreadFlag=true;					
			}
	});
	btnGetImg.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
	btnGetImg.setBounds(10, 87, 82, 23);
	acquirePanel.add(btnGetImg);
    btnGetImg.setToolTipText("cmd to get last image via ftp from the server");
    btnGetImg.setForeground(new Color(0, 0, 139));
	btnGetImg.setFont(new Font("Tahoma", Font.BOLD, 10));
	btnGetImg.setBackground(Color.ORANGE);
	
	autoLoadCheckBox.setBounds(98, 88, 84, 18);
	acquirePanel.add(autoLoadCheckBox);
	
	// Writes 1 to the camera info node; nothing is written while the client is disconnected.
	JButton btnGetInfo = new JButton("GetInfo");
	btnGetInfo.setBounds(118, 280, 82, 23);
	ximeaPanel.add(btnGetInfo);
	btnGetInfo.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			try {
				if(ocOpcuaClient.client.isConnected()) {
					ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cmos_info"), 1);
				} else System.out.println("Server is NOT connected");
			} catch (ServiceException | StatusException e2) {
				System.out.println("Error on getInfo command."+e2.getMessage());
			}                 
		}
	});
	btnGetInfo.setToolTipText("to get info");
	btnGetInfo.setForeground(new Color(0, 0, 139));
	btnGetInfo.setFont(new Font("Tahoma", Font.BOLD, 10));
	btnGetInfo.setBackground(Color.ORANGE);
	
	
	// Acts only on a double click. A double click delivers two clicked events, the first with a
	// count of 1, so the "use doubleClick.." hint is also shown then. StartXm writes 1 and StopXm
	// writes 0 to the same open/close node.
	JButton btnOpen = new JButton("StartXm");	
	btnOpen.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount()==2) {
				try {
					if(ocOpcuaClient.client.isConnected()) {
						ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cmos_ctrl_open_close"), 1);
					} else System.out.println("Server is NOT connected");
				} catch (ServiceException | StatusException e2) {
					System.out.println("Error on Open Ximea driver command."+e2.getMessage());
				  }                 
			} else OCCtrlsGUI.outputInfo("use doubleClick..");
		}
	});
	btnOpen.setToolTipText("start the Ximea control sw");
	btnOpen.setForeground(new Color(0, 0, 139));
	btnOpen.setFont(new Font("Tahoma", Font.BOLD, 10));
	btnOpen.setBackground(Color.GREEN);
	btnOpen.setBounds(10, 25, 82, 23);
	ximeaPanel.add(btnOpen);
	
	JButton btnClose = new JButton("StopXm");
  btnClose.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount()==2) {
				try {
					if(ocOpcuaClient.client.isConnected()) {
						ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cmos_ctrl_open_close"), 0);
					} else System.out.println("Server is NOT connected");
				} catch (ServiceException | StatusException e2) {
					System.out.println("Error on Close Ximea driver command."+e2.getMessage());
				  }                 
			} else OCCtrlsGUI.outputInfo("use doubleClick..");
		}
	});
	btnClose.setToolTipText("stop the Ximea control sw");
	btnClose.setForeground(new Color(0, 0, 139));
	btnClose.setFont(new Font("Tahoma", Font.BOLD, 10));
	btnClose.setBackground(Color.RED);
	btnClose.setBounds(118, 25, 82, 23);
	ximeaPanel.add(btnClose);
	
	
	// Writes the target temperature, pauses 300 ms on the event thread, then writes 1 to the set
	// node that enables the controller. A non-numeric entry throws NumberFormatException, which
	// the catch here does not cover.
	JButton btnSettmp = new JButton("SetTmp");
	btnSettmp.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			try {
				if(ocOpcuaClient.client.isConnected()) {
					float tmp = Float.parseFloat(setTmpField.getText());
					ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_cmos_temperature"), tmp);
				try {
					Thread.sleep(300);
				} catch (Exception e1) {}
					ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cmos_temperature_set"), 1);
				} else System.out.println("Server is NOT connected");
			} catch (ServiceException | StatusException e2) {
				System.out.println("Error on SETTemperature command."+e2.getMessage());
			}           
		}
	});
	btnSettmp.setToolTipText("set temperature and enable controller");
	btnSettmp.setForeground(new Color(0, 0, 139));
	btnSettmp.setFont(new Font("Tahoma", Font.PLAIN, 10));
	btnSettmp.setBackground(Color.GREEN);
	btnSettmp.setBounds(10, 175, 70, 23);
	ximeaPanel.add(btnSettmp);
	
	// Writes 1 to the controller-off node of the camera.
	JButton btnStop = new JButton("Stop");
	btnStop.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			try {
				if(ocOpcuaClient.client.isConnected()) {
					ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cmos_temperature_ctrl_off"), 1);
				} else System.out.println("Server is NOT connected");
			} catch (ServiceException | StatusException e2) {
				System.out.println("Error on STOP ctrl Temperature command."+e2.getMessage());
			}           
		}
	});
	btnStop.setToolTipText("turn off the cmos temperature controller");
	btnStop.setForeground(new Color(0, 0, 139));
	btnStop.setFont(new Font("Tahoma", Font.BOLD, 10));
	btnStop.setBackground(Color.RED);
	btnStop.setBounds(138, 175, 62, 23);
	ximeaPanel.add(btnStop);
	
	setTmpField = new JTextField();
	setTmpField.setText("0.0");
	setTmpField.setHorizontalAlignment(JTextField.CENTER);
	setTmpField.setFont(new Font("Tahoma", Font.BOLD, 10));
	setTmpField.setColumns(10);
	setTmpField.setBackground(new Color(255, 255, 240));
	setTmpField.setBounds(86, 175, 47, 23);
	ximeaPanel.add(setTmpField);
	
	
	Component horizontalStrut_1_1 = Box.createHorizontalStrut(20);
	horizontalStrut_1_1.setBackground(Color.BLUE);
	horizontalStrut_1_1.setBounds(10, 200, 190, 12);
	ximeaPanel.add(horizontalStrut_1_1);
	
	JLabel lblStatus = new JLabel("Status:");
	lblStatus.setBounds(10, 240, 38, 13);
	ximeaPanel.add(lblStatus);
	
	lblStatusVal.setBackground(Color.WHITE);
	lblStatusVal.setForeground(Color.BLUE);
	lblStatusVal.setBounds(50, 240, 150, 13);
	ximeaPanel.add(lblStatusVal);
	
	JLabel lblTemp = new JLabel("Temp:");
	lblTemp.setBounds(10, 216, 38, 13);
	ximeaPanel.add(lblTemp);
	
	lblTempVal.setHorizontalAlignment(SwingConstants.CENTER);
	lblTempVal.setForeground(Color.BLUE);
	lblTempVal.setBackground(Color.WHITE);
	lblTempVal.setBounds(50, 216, 38, 13);
	ximeaPanel.add(lblTempVal);
	
	JLabel lblError = new JLabel("Error:");
	lblError.setBounds(10, 256, 38, 13);
	ximeaPanel.add(lblError);
	
	lblErrorVal.setForeground(Color.BLUE);
	lblErrorVal.setBackground(Color.WHITE);
	lblErrorVal.setBounds(50, 256, 150, 13);
	ximeaPanel.add(lblErrorVal);
	
	tempCtrlStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
	tempCtrlStatusLabel.setForeground(new Color(85, 107, 47));
	tempCtrlStatusLabel.setBackground(new Color(255, 255, 224));
	tempCtrlStatusLabel.setBounds(118, 216, 82, 13);
	ximeaPanel.add(tempCtrlStatusLabel);
	
	// The Cir and Cross buttons draw fixed shapes at fixed coordinates on the image window,
	// whatever image it holds.
	JButton btnNewButton = new JButton("Cir");
	btnNewButton.setBounds(10, 280, 50, 23);
	ximeaPanel.add(btnNewButton);
	
	JButton btnCross = new JButton("Cross");
	btnCross.setBounds(57, 280, 50, 23);
	ximeaPanel.add(btnCross);
	btnCross.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			ocShowFullImage.drawCross(5,5,10);
			ocShowFullImage.drawCross(100,100,50);
		}
	});
	btnNewButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			ocShowFullImage.drawCircle(10,10,100);
			ocShowFullImage.drawCircle(400,400,300);
		}
	});
	
	// The tree is built once, here, from the lists the client holds at this moment.
	treeSetModel();
	JScrollPane treeScrollPane = new JScrollPane();
	treeScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(10, Integer.MAX_VALUE));
	treeScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 10));
	treeScrollPane.setBounds(812, 6, 187, 278);
	getContentPane().add(treeScrollPane);
	treeScrollPane.setViewportView(tree);
	
	// A path of length 3 is root, group, leaf, so only leaf clicks act. A click on
	// [OPCUA_node_list, GetList, X] calls jtreeToOpcua("GetList", "X"). Clicks on the root, a
	// group or empty space are ignored.
	tree.addMouseListener(new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			TreePath tp=tree.getPathForLocation(e.getX(), e.getY());
			if(tp!=null) if((tp.getPath().length)==3) jtreeToOpcua(tp.getPath()[1].toString(),tp.getPath()[2].toString());  
		}	
	});
	tree.setToolTipText("this is my tree...");
	tree.setScrollsOnExpand(false);
	tree.setName("OCtree");
	tree.setForeground(Color.LIGHT_GRAY);
	tree.setFont(new Font("SansSerif", Font.PLAIN, 10));
	tree.setBackground(new Color(255, 255, 204));
	treeScrollPane.setViewportView(tree);
	
			
	historyCheckBox.setFont(new Font("SansSerif", Font.BOLD, 12));
	historyCheckBox.setBorder(new LineBorder(new Color(0, 0, 0)));
	historyCheckBox.setBackground(new Color(255, 255, 204));
	historyCheckBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	historyCheckBox.setBounds(822, 291, 89, 20);
	getContentPane().add(historyCheckBox);
	
	JMenuBar menuBar = new JMenuBar();
 	menuBar.setFont(new Font("Segoe UI", Font.BOLD, 19));
 	setJMenuBar(menuBar);

 	JMenu fileNewMenu = new JMenu("File");
 	fileNewMenu.setFont(new Font("Tahoma", Font.BOLD, 14));
 	menuBar.add(fileNewMenu);
 	endMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
 	endMenuItem.setEnabled(false);
 	// Ends the whole JVM, so every worker thread stops with it; the item stays disabled unless
 	// main enables it.
 	endMenuItem.addActionListener(new ActionListener() {
 		@Override
 		public void actionPerformed(ActionEvent e) {
 				System.exit(0);
 		}
 	});
 	JMenuItem mntmNewMenuItem = new JMenuItem("Consolle");
 	mntmNewMenuItem.addActionListener(new ActionListener() {
 		public void actionPerformed(ActionEvent e) {
			   AIV_GUI.consolle.setVisible(true);
 		}
 	});
 	fileNewMenu.add(mntmNewMenuItem);
 			
 	JMenuItem showPropsNewMenuItem = new JMenuItem("ShowProps");
 	showPropsNewMenuItem.addActionListener(new ActionListener() {
 		@Override
 		public void actionPerformed(ActionEvent e) {
                    Utils.showProps();
 		}
 	});
 		
	JMenuItem mntmNewMenuItem_1 = new JMenuItem("ErrorForm");
	mntmNewMenuItem_1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			 errorForm.setVisible(true);
		}
	});
	fileNewMenu.add(mntmNewMenuItem_1);
	fileNewMenu.add(showPropsNewMenuItem);
	// Refuses while disconnected; otherwise it sets the node-grid title and raises
	// AIV_GUI.opcuaStartReadThread, the flag that starts the node-grid read.
	JMenuItem mntmNewMenuItem_2 = new JMenuItem("ShowAllNode");
	mntmNewMenuItem_2.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed( ActionEvent e ) {
				if(!ocOpcuaClient.client.isConnected()) {
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n",Color.blue,true,false,false,false, 12);
					return;
				}
				AIV_GUI.nodesGridFrameTitle="Optical Camera OPCUA node list - URL= "+Utils.ocURL;
				AIV_GUI.opcuaStartReadThread=true;
		}	
	});
	fileNewMenu.add(mntmNewMenuItem_2);
  
 	fileNewMenu.add(endMenuItem);
	
	Component horizontalStrut_2 = Box.createHorizontalStrut(46);
	menuBar.add(horizontalStrut_2);
	
	menuBar.add(hideButton);
	// Only hides the window; the worker threads keep polling and writing to its components.
	hideButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			setVisible(false);
		}
	});
	hideButton.setForeground(Color.BLUE);
	hideButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	hideButton.setBackground(Color.LIGHT_GRAY);

	deviceComboBox.setInheritsPopupMenu(true);
	deviceComboBox.setFont(new Font("Tahoma", Font.BOLD, 12));
	// Index 1 selects the wheel; every other index selects the cart. The table index is written,
	// the position list is replaced, and its "Default" entry is preselected: index 1 of 3 for the
	// wheel, index 3 of 7 for the cart.
	deviceComboBox.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			int indx=deviceComboBox.getSelectedIndex();
			try {
				if(ocOpcuaClient.client.isConnected()) {
					if (indx==1){					    //wheel
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_table_index"), 1); // 1= wheel
						    positionComboBox.setModel(new DefaultComboBoxModel(new String[] {"Def-90'", "Default", "Def+90'"}));
						    positionComboBox.setSelectedIndex(1);
					} else { 											//cart
                            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_set_table_index"), 0); // 0= cart
						    positionComboBox.setModel(new DefaultComboBoxModel(new String[] {"Def-4.5'", "Def-3.0'", "Def-1.5'", "Default", "Def+1.5'","Def+3.0'","Def+4.5'"}));
						    positionComboBox.setSelectedIndex(3);
						}
				  } else System.out.println("Error OC_Server is not connected.");
					
				// devIndex changes even when the client is disconnected, so later handlers already
				// use the new axis; only the write and the list change are skipped. An exception
				// from the write skips this step.
				devIndex=indx;
			} catch (ServiceException | StatusException e1) {
				System.out.println(e1.getMessage());
			}
			System.out.println();
		}
	});
		
	JLabel deviceNameLabel_1 = new JLabel("  Use --> ");
	deviceNameLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
	deviceNameLabel_1.setForeground(Color.BLUE);
	deviceNameLabel_1.setFont(new Font("Tahoma", Font.BOLD, 14));
	menuBar.add(deviceNameLabel_1);
	
	deviceComboBox.setBackground(Color.YELLOW);
	// The model is set after the listener is added, and the initial selection is the cart.
	deviceComboBox.setModel(new DefaultComboBoxModel(new String[] {"\u2022 CART ", "\u2022 WHEEL "}));
	deviceComboBox.setSelectedIndex(0);
	menuBar.add(deviceComboBox);
	
	JButton reconnectButton = new JButton("Reconnect");
	// Reconnect stops the old client and reloads the properties so an edited URL is used. It then
	// builds a new client in the static field. The threads and handlers read the field on every
	// use, so they switch to the new client. The node-grid reader belongs to its client, so the new
	// client's reader is started and the grid is built again on the new client.
	reconnectButton.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {			//reconnect 
			 ocOpcuaClient.stopClient();
             Utils.getProperties();
             ocOpcuaClient = new OCOpcuaClient();
			 ocOpcuaClient.startClient(Utils.ocURL);
			 ocOpcuaClient.opcuaNodeThread.start();
			 if (AIV_GUI.opcuaNodesGrid!=null) { AIV_GUI.opcuaNodesGrid.frame.dispose(); AIV_GUI.opcuaNodesGrid=null; }
			 errorForm.dispose();
            	   errorForm = new ErrorForm("OC","oc_error_index","oc_error_info", "oc_error_reset", 2 , ocOpcuaClient.client,
                                                "oc_error_information","oc_error_number");     //update errorform                                                 
			}  
	});
	reconnectButton.setForeground(Color.BLUE);
	reconnectButton.setFont(new Font("Tahoma", Font.BOLD, 12));
	reconnectButton.setBackground(Color.LIGHT_GRAY);
	menuBar.add(reconnectButton);
	
	Component horizontalStrut = Box.createHorizontalStrut(98);
	menuBar.add(horizontalStrut);
	
	textFieldTime.setToolTipText("Update at: ");
	textFieldTime.setText("---");
	textFieldTime.setHorizontalAlignment(JTextField.CENTER);
	textFieldTime.setFont(new Font("Tahoma", Font.BOLD, 12));
	textFieldTime.setColumns(10);
	textFieldTime.setBackground(new Color(255, 255, 230));
	textFieldTime.setAutoscrolls(false);
	menuBar.add(textFieldTime);
	
	ledLabel.setSize(new Dimension(6, 6));
	ledLabel.setForeground(Color.RED);
	ledLabel.setVerticalAlignment(SwingConstants.BOTTOM);
	ledLabel.setPreferredSize(new Dimension(20, 4));
	ledLabel.setToolTipText("heartBeat");
	ledLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	ledLabel.setHorizontalAlignment(SwingConstants.CENTER);
	ledLabel.setFont(new Font("Tahoma", Font.BOLD, 25));
	menuBar.add(ledLabel);
}

	/**
	 * Pauses 300 ms on the calling thread, the event thread when called from the button, then
	 * writes 1 to the cart brake-out node. Errors are only printed.
	 */
	public void setBrakeOUT() {
			try {
				Thread.sleep(300);
                ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_brake_out"), 1);
			} catch (Exception e) {
				System.out.println("Standa setBrakeOUT: "+e.getMessage());
			}
	}
	
	/**
	 * Same as setBrakeOUT but writes the brake-in node.
	 */
	public void setBrakeIN() {
		try {
			Thread.sleep(300);
            ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_brake_in"), 1);
		} catch (Exception e) {
			System.out.println("Standa setBrakeOUT: "+e.getMessage());
		}
	}
	
	/**
	 * Indexed by the camera error code that ShowDataThread reads. Its 9 entries cover codes 0 to
	 * 8; higher codes are shown as the bare number.
	 */
	public static String[] ximeaError= {" CMOC: no error", " CMOS: camera connection failed","" +
		" CMOS: chip temperature out of range (low)"," CMOS: chip temperature out of range (high)",
		" CMOS: acquisition timeout"," CMOS: unable to write file"," CMOS: unable to read file",
		" CMOS: command not valid"," CMOS: camera Fault"
	};
	/**
	 * Indexed by the camera status code. Its 8 entries cover codes 0 to 7, and the text is
	 * appended to the number, so code 1 shows "1 -Open".
	 */
	public String[] ximeaStatus= {"--"," -Open"," -Closed"," -Warning"," -Alarm"," -"," -"," -Fault"};
	

 /**
  * Writes to both the status label and standard output. It is called from the worker threads as
  * well as from the event thread.
  */
 public static void outputInfo(String msg) {
		outputInfoLabel.setText(msg);
		System.out.println(msg);
	 }
    
	/**
	 * Cleared by closeDevice and raised by Open, InitOnSwitch and GoToDefPos; while it is false
	 * the refresh thread only sleeps.
	 */
	public boolean startShowDataThread=true;
	/**
	 * Each pass runs only while the flag is set and the client is connected. It waits 300 ms and
	 * then rereads every node shown; otherwise it sleeps 300 ms. Any exception ends only the
	 * current pass: its message goes to the status line and the loop continues.
	 */
	private Thread ShowDataThread = new Thread() {					// refresh device data shown on the GUI
	public synchronized void run() {
		for (;;)  
		 try { 
		    if(startShowDataThread && ocOpcuaClient.client.isConnected()) {
                   try {
    						Thread.sleep(300);
       			    } catch (Exception e1) {}
					// The environment readings are refreshed for both axes; only the block below
					// depends on devIndex.
					textFieldTime.setText("Update at: "+ocOpcuaClient.isoStamp);
					ocTempLabel.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_inside_temp").getValue().toString());
					ocHumidLabel.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_inside_humidity").getValue().toString());
					ocLightLabel.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_inside_light").getValue().toString());
					ocSoundNoiseLabel.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_inside_sound_noise").getValue().toString());
                if (devIndex==0) {  // cart
				    // setText clears the previous pass before the appends rebuild the text.
				    infoTextArea.setText("- CART:"); 
					infoTextArea.append("\nPos (uSteps)= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_usteps_pos").getValue().toString()); 
					infoTextArea.append("\n\nisRunning= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_running_status").getValue().toString()+
							                              "  \nmvErr= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_move_error").getValue().toString()); 
					infoTextArea.append("\nALARM= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_alarm").getValue().toString());
					// Switch code 0 means neither switch is active, 1 the left switch only and 2
					// the right switch only; any other value, for example 3, shows dashes for
					// both.
					int swStatus=ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_switch_status").getValue().intValue();
					if(swStatus==0) 
						 { 
					    infoTextArea.append("\n\nswitchRightStatus= false"); 
						infoTextArea.append("\nswitchLeftStatus= false");
					 }
					 else if(swStatus==1) 
					     { 
					    infoTextArea.append("\n\nswitchRightStatus= false"); 
			 			infoTextArea.append("\nswitchLeftStatus= true");
				      }
					 else if(swStatus==2) 
					     { 
					    infoTextArea.append("\n\nswitchRightStatus= true"); 
				        infoTextArea.append("\nswitchLeftStatus= false");
					 }
					 else {
						 infoTextArea.append("\n\nswitchRightStatus= -----"); 
					     infoTextArea.append("\nswitchLeftStatus= -----");
					 }
					 infoTextArea.append("\n\nhomeStatus= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_homing_status").getValue().toString());
					 int brakeStatus=ocOpcuaClient.getDataValue("ns=2;s=ns=2;s=oc_get_cart_brake_status").getValue().intValue();
					 // Brake code 1 shows IN, 0 shows OUT, and any other value shows dashes.
					 if(brakeStatus==1) 
					    infoTextArea.append("\n\nBrakeStatus= IN");
				     else if(brakeStatus==0) 
					    infoTextArea.append("\n\nBrakeStatus= OUT");
				     else {
					     infoTextArea.append("\n\nBrakeStatus= -----");
					 }
					 infoTextArea.append("\nPosition= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_pos").getValue().toString());
					 temperatureLabel.setText("T="+ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_temp").getValue().toString()+"\u00b0");  	 
			   }
			   else if (devIndex==1) {  	// wheel
				    // The wheel view has no brake line, unlike the cart view above it.
				    infoTextArea.setText("- WHEEL:"); 
					infoTextArea.append("\nPos (uSteps)= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_usteps_pos").getValue().toString()); 
					infoTextArea.append("\n\nisRunning= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_running_status").getValue().toString()+
                                        "  \nmvErr= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_move_error").getValue().toString()); 
					infoTextArea.append("\nALARM= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_alarm").getValue().toString());
					int swStatus=ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_switch_status").getValue().intValue();
					if(swStatus==0) 
					 { 
				    infoTextArea.append("\n\nswitchRightStatus= false"); 
					infoTextArea.append("\nswitchLeftStatus= false");
				 }
				 else if(swStatus==1) 
				     { 
				    infoTextArea.append("\n\nswitchRightStatus= false"); 
		 			infoTextArea.append("\nswitchLeftStatus= true");
			      }
				 else if(swStatus==2) 
				     { 
				    infoTextArea.append("\n\nswitchRightStatus= true"); 
			        infoTextArea.append("\nswitchLeftStatus= false");
				 }
				 else {
					 infoTextArea.append("\n\nswitchRightStatus= -----"); 
				     infoTextArea.append("\nswitchLeftStatus= -----");
				 }
					 infoTextArea.append("\n\nhomingStatus= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_homing_status").getValue().toString()); 
					 infoTextArea.append("\nPosition= "+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_pos").getValue().toString());
					 temperatureLabel.setText("T="+ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_temp").getValue().toString()+"\u00b0");  	 
				}
			    else {
				    infoTextArea.setText("\n\n--No device...");  
				}
				// The camera readings are refreshed on every pass, whichever axis is selected.
				lblTempVal.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_temp").getValue().toString());
				int stsNo=ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_status").getValue().toNumber().intValue();
				// Code 7 is below the 8 entries, so the label shows "7 -Fault". Code 9 is out of
				// range, so it shows "9" with the tooltip "Status number".
				if(stsNo<ximeaStatus.length) {
					lblStatusVal.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_status").getValue().toString()+ximeaStatus[stsNo]);
					lblStatusVal.setToolTipText(ximeaStatus[stsNo]);
				} else {
					lblStatusVal.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_status").getValue().toString());
					lblStatusVal.setToolTipText("Status number");
				}
				int errNo=ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_error").getValue().toNumber().intValue();
				// The check here is on the upper bound: code 4 shows "4 CMOS: acquisition
				// timeout", while code 12 shows only "12" with the tooltip "Error number".
				if(errNo>=ximeaError.length) {
					lblErrorVal.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_error").getValue().toString());
					lblErrorVal.setToolTipText("Error number");
				} else {
					lblErrorVal.setText(ocOpcuaClient.getDataValue("ns=2;s=oc_get_cmos_error").getValue().toString()+ximeaError[errNo]);
					lblErrorVal.setToolTipText(ximeaError[errNo]);
				}
			} else {
	        	  Thread.sleep(300);  
				}
			}catch(Exception e2){
	    		outputInfo("ShowDataThread Exception: "+e2.getMessage());
	    	  }
	  }
	};
    /**
     * A field initializer, so the button exists before initialize adds it to the menu bar,
     * whatever its place in the source.
     */
    public final JButton hideButton = new JButton("HIDE"); 
	public boolean startSaveOnFile=false;
    /**
     * Raised by InitOnSwitch and cleared by HomeThread when its wait ends, so a new homing wait
     * can only start after the last one finished.
     */
    public boolean startHomeThread=false;
	/**
	 * Idles in 300 ms steps until the flag is raised. It then reads the homing status of the
	 * selected axis once a second until it is true. The counter check is true first when cnt is
	 * 121, on the 122nd poll, about two minutes in; then stop is written to the axis and the wait
	 * ends.
	 */
	private Thread HomeThread = new Thread() {						//	auto-home thread
	public synchronized void run() {
		boolean hSts=false;
		for (;;) {
		      try {
		    	  	while(!startHomeThread  ) Thread.sleep(300);
		    	  	hSts=false;
		    		int cnt=0;
		    		while(!hSts) {
		    			OCCtrlsGUI.outputInfo("WAIT");   
		    			// The cast requires the node to hold a Boolean; any other type throws
		    			// ClassCastException, which the catch below reports, ending the wait.
		    			if(devIndex==0) hSts=(boolean) ocOpcuaClient.getDataValue("ns=2;s=oc_get_cart_homing_status").getValue().getValue();
			    			else if(devIndex==1) hSts=(boolean) ocOpcuaClient.getDataValue("ns=2;s=oc_get_wheel_homing_status").getValue().getValue();
                        try {
						    Thread.sleep(1000);
                        } catch (Exception e) {}
			    			if (cnt++>120) {
			    				outputInfo("WARNING .. homing timeOut..");
			    				if (devIndex==0) ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_cart_stop"),1);
			    			    	else if (devIndex==1)  ocOpcuaClient.client.writeValue(ocOpcuaClient.getNodeId("ns=2;s=oc_wheel_stop"),1); 
                                outputInfo("homing..OK");
                                break;
			    			  } else outputInfo("WAIT .. homing..");
						}
		      }catch(Exception e2){
		    		outputInfo("HomeThread Exception: "+e2.getMessage());
		      }  
		      // Cleared after success, timeout or exception alike, and the status line is emptied.
		      startHomeThread=false;
		      outputInfo(""); 
		}
	  }
	};
	public boolean startLikaThread=true;
	public static int likaEncValue=-1;
	/**
	 * Reads the encoder counts in a loop while the flag is set and the client is connected.
	 * Otherwise it sleeps 500 ms and shows dashes.
	 */
	private Thread LikaThread = new Thread() {					// read lika encoder counts
	public synchronized void run() {
		int likaValue=0;
		// The label's starting color is kept so a valid reading can restore it after a red
		// "NullValue".
		Color colorDef = valueLikaEnc.getForeground();	
		for (;;)  
		 try { 
		    if(startLikaThread && ocOpcuaClient.client.isConnected()) {
    	          likaValue = ocOpcuaClient.getDataValue("ns=2;s=oc_get_lika_encoder_counts").getValue().intValue();
                  // Only positive counts are shown; 0 or a negative reading shows "NullValue" in
                  // red.
                  if(likaValue>0) {
   		             valueLikaEnc.setForeground(colorDef);
   			             valueLikaEnc.setText(String.valueOf(likaValue));
   		            } else { 
    			             valueLikaEnc.setForeground(Color.RED);
   			                 valueLikaEnc.setText("NullValue");
    		           } 
            }
		else { Thread.sleep(500);
			   valueLikaEnc.setText("----");
			}
			}catch(Exception e2){
	    		outputInfo("LikaThread Exception: "+e2.getMessage());
	       } 
	  }
	};
	
	private JTextField ocHumidLabel;
	private JTextField ocLightLabel;
	private JTextField ocSoundNoiseLabel;
	
	private JTextField tExposureField;
	/**
	 * Static and read by getImageThread, which sends its text as the file name to fetch.
	 */
	public static JTextField imageNameTextField;
    public JCheckBox fileNameCheckBox = new JCheckBox("");
    public JCheckBox jpgCheckBox = new JCheckBox("");
    public static JTextField setTmpField;
	/**
	 * nodeName, acsVar and unitString carry the last tree selection from jtreeToOpcua to
	 * HistoryThread. They are set before startHistoryThread is raised.
	 */
	private String nodeName;
	private String acsVar;
	private String unitString;
	
/**
 * An anonymous DefaultMutableTreeNode subclass fills itself in an instance initializer with four
 * groups, each holding one leaf per name in the matching list. The group labels must match the
 * case labels in jtreeToOpcua, and the depth of three must match the tree's mouse handler.
 */
public void treeSetModel(){
	tree.setModel(new DefaultTreeModel(
			new DefaultMutableTreeNode("OPCUA_node_list") {
				{
					DefaultMutableTreeNode node_get = new DefaultMutableTreeNode("GetList");
					for(int g=0;g<ocOpcuaClient.ocICD.get_ACSName_List.size();g++) node_get.add(new DefaultMutableTreeNode(ocOpcuaClient.ocICD.get_ACSName_List.get(g)));
					super.add(node_get);
					DefaultMutableTreeNode node_set = new DefaultMutableTreeNode("SetList");
					for(int g=0;g<ocOpcuaClient.ocICD.set_ACSName_List.size();g++) node_set.add(new DefaultMutableTreeNode(ocOpcuaClient.ocICD.set_ACSName_List.get(g)));
					super.add(node_set);
					DefaultMutableTreeNode node_cmd = new DefaultMutableTreeNode("CmdList");
					for(int g=0;g<ocOpcuaClient.ocICD.cmd_ACSName_List.size();g++) node_cmd.add(new DefaultMutableTreeNode(ocOpcuaClient.ocICD.cmd_ACSName_List.get(g)));
					super.add(node_cmd);
					DefaultMutableTreeNode node_mode = new DefaultMutableTreeNode("ModeList");
					for(int g=0;g<ocOpcuaClient.ocICD.mode_ACSName_List.size();g++) node_mode.add(new DefaultMutableTreeNode(ocOpcuaClient.ocICD.mode_ACSName_List.get(g)));					
					super.add(node_mode);
				}
			}
		));
}

/**
 * Does nothing but report while the client is disconnected. Otherwise it resets nodeName and
 * unitString and dispatches on the group label. Each loop scans the whole list without stopping,
 * so a name listed twice is handled for every match, and the last match sets nodeName.
 */
private void jtreeToOpcua(String nodeList, String acsName) {
    if(!ocOpcuaClient.client.isConnected()){
        AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
        AIV_GUI.writeOnInfoText(" OC OPCUA-Server is not connected \n",Color.RED,true,false,true,true, 12);
        return;
	 }
	nodeName="";
	unitString="unit";
	acsVar=acsName; 
    
	switch(nodeList) {
		case "CmdList": 
			for(int ix=0;ix<ocOpcuaClient.ocICD.cmd_ACSName_List.size();ix++) {
				if(acsName.equals(ocOpcuaClient.ocICD.cmd_ACSName_List.get(ix))){
					nodeName=ocOpcuaClient.ocICD.cmd_NodeName_List.get(ix);
					DataInputForm.setDeviceCode("OPTICAM");
					DataInputForm.frmDatainputform.setVisible(true);
					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... CMD");
					// The label must keep the form "ix) name [default]", because
					// ocSetValueToOpcuaServer parses the number before ")" to find the row again.
					// The title's CMD suffix tells it which list to use.
					DataInputForm.acsNameLabel.setText(ix+") "+acsName+ " ["+ocOpcuaClient.ocICD.cmd_DefaultValue_List.get(ix)+"]");
					DataInputForm.opcuaNameLabel.setText(ocOpcuaClient.ocICD.cmd_NodeName_List.get(ix)+" ["+ocOpcuaClient.ocICD.cmd_DataType_List.get(ix)+"]");
					DataInputForm.enterDataValueField.setToolTipText(ocOpcuaClient.ocICD.cmd_Description_List.get(ix));
					DataInputForm.enterDataValueField.setText(ocOpcuaClient.ocICD.cmd_CmdOrModeValue_List.get(ix));
					DataInputForm.enterDataValueField.setForeground(Color.RED);
					getOPCUAdata(nodeName);
					AIV_GUI.writeOnInfoText("Description: "+ocOpcuaClient.ocICD.cmd_Description_List.get(ix)+" \n",Color.blue,true,false,false,true, 10);
				}
			}		
			return;		
		case "GetList":																	
			for(int ix=0;ix<ocOpcuaClient.ocICD.get_ACSName_List.size();ix++) {
				// GetList entries are trimmed before the comparison; the other three lists are
				// compared as stored.
				if(acsName.equals(ocOpcuaClient.ocICD.get_ACSName_List.get(ix).trim())){
					nodeName = ocOpcuaClient.ocICD.get_NodeName_List.get(ix);
					unitString=ocOpcuaClient.ocICD.get_Unit_List.get(ix);
					// For a GetList leaf the value is only read and logged; no input form is
					// opened.
					getOPCUAdata(nodeName);
					AIV_GUI.writeOnInfoText("Description: "+ocOpcuaClient.ocICD.get_Description_List.get(ix)+" \n",Color.blue,true,false,false,true, 10);
				}
			}	
			// History is requested only when the box is checked. If the previous plot has not
			// finished, the request is refused; otherwise HistoryThread picks up the nodeName,
			// acsVar and unitString set above.
			if(historyCheckBox.isSelected()) {
				if(startHistoryThread) {
					outputInfo("History command not allowed.. try again after..");
					return;
					}
				  startHistoryThread=true;  
			}
			return;
		case "SetList":
			for(int ix=0;ix<ocOpcuaClient.ocICD.set_ACSName_List.size();ix++) {
				if(acsName.equals(ocOpcuaClient.ocICD.set_ACSName_List.get(ix))){
					nodeName=ocOpcuaClient.ocICD.set_NodeName_List.get(ix);
					DataInputForm.setDeviceCode("OPTICAM");
					DataInputForm.frmDatainputform.setVisible(true);
					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... SET");
					DataInputForm.acsNameLabel.setText(ix+") "+acsName+ " ["+ocOpcuaClient.ocICD.set_DefaultValue_List.get(ix)+"]");
					DataInputForm.opcuaNameLabel.setText(ocOpcuaClient.ocICD.set_NodeName_List.get(ix)+" ["+ocOpcuaClient.ocICD.set_DataType_List.get(ix)+"]");
					DataInputForm.enterDataValueField.setToolTipText(ocOpcuaClient.ocICD.set_Description_List.get(ix));
					// A SET row starts from the value read from the server now; getOPCUAdata
					// returns "" if that read fails. CMD and MODE rows start from their listed
					// command or mode value instead.
					DataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));
					AIV_GUI.writeOnInfoText("Description: "+ocOpcuaClient.ocICD.set_Description_List.get(ix)+" \n",Color.blue,true,false,false,true, 10);
					DataInputForm.enterDataValueField.setForeground(Color.BLACK);
				}
			}	
			return;
		case "ModeList":
			for(int ix=0;ix<ocOpcuaClient.ocICD.mode_ACSName_List.size();ix++) {
				if(acsName.equals(ocOpcuaClient.ocICD.mode_ACSName_List.get(ix))){
					nodeName=ocOpcuaClient.ocICD.mode_NodeName_List.get(ix);
					DataInputForm.setDeviceCode("OPTICAM");
					DataInputForm.frmDatainputform.setVisible(true);
					DataInputForm.frmDatainputform.setTitle("pmcDataInputForm... MODE");
					DataInputForm.acsNameLabel.setText(ix+") "+acsName+ " ["+ocOpcuaClient.ocICD.mode_DefaultValue_List.get(ix)+"]");
					DataInputForm.opcuaNameLabel.setText(ocOpcuaClient.ocICD.mode_NodeName_List.get(ix)+" ["+ocOpcuaClient.ocICD.mode_DataType_List.get(ix)+"]");
					DataInputForm.enterDataValueField.setToolTipText(ocOpcuaClient.ocICD.mode_Description_List.get(ix));
					DataInputForm.enterDataValueField.setText(ocOpcuaClient.ocICD.mode_CmdOrModeValue_List.get(ix));
					DataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
					getOPCUAdata(nodeName);
					AIV_GUI.writeOnInfoText("Description: "+ocOpcuaClient.ocICD.mode_Description_List.get(ix)+" \n",Color.blue,true,false,false,true, 10);
				}	
			}
			return;
    	// Reached only for a label that is not one of the four group names, which leaf clicks do
    	// not produce.
    	default:
			AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
			AIV_GUI.writeOnInfoText(" acsCommand not valid: "+acsName+"\n",Color.RED,true,false,true,true, 12);		 
    } 
}

/**
 * Writes the value typed in the shared input form to the node of the row jtreeToOpcua put there
 * ("ix) name [default]" label, "SET"/"CMD"/"MODE" title), reads it back and hides the form.
 */
public static void ocSetValueToOpcuaServer() {
	String setVal=DataInputForm.acsNameLabel.getText();
	// The row index is the text before the first ")". A label such as "12) someName [0]" gives
	// substring(0, 2), that is "12", so row 12.
	int opcIndex=Integer.parseInt(setVal.substring(0, setVal.indexOf(")")).trim());
	String nodeName, nodeType;
	// The title is checked for SET, then CMD, then MODE; a title holding none of them writes
	// nothing.
	if(DataInputForm.frmDatainputform.getTitle().contains("SET")) {
		nodeName=ocOpcuaClient.ocICD.set_NodeName_List.get(opcIndex);
		nodeType=ocOpcuaClient.ocICD.set_DataType_List.get(opcIndex);
	} else if(DataInputForm.frmDatainputform.getTitle().contains("CMD")) {
		nodeName=ocOpcuaClient.ocICD.cmd_NodeName_List.get(opcIndex);
		nodeType=ocOpcuaClient.ocICD.cmd_DataType_List.get(opcIndex);
	} else if(DataInputForm.frmDatainputform.getTitle().contains("MODE")) {
		nodeName=ocOpcuaClient.ocICD.mode_NodeName_List.get(opcIndex);
		nodeType=ocOpcuaClient.ocICD.mode_DataType_List.get(opcIndex);
	} else {
		System.out.println("WRONG data...");
		return;
	}
	// Keeps the text after the last "=", so "ns=2;s=oc_set_exptm" becomes "oc_set_exptm", which is
	// addressed in namespace 2.
	String browserName=nodeName.substring(nodeName.lastIndexOf("=")+1);
	try {
		// The typed text is converted by AIV_GUI.opcuaUtils.setInitValue according to the row's
		// data type before the write; each failure is only printed.
		ocOpcuaClient.client.writeValue(new NodeId(2, browserName), AIV_GUI.opcuaUtils.setInitValue(nodeType, DataInputForm.enterDataValueField.getText().trim()));
	} catch (NumberFormatException e) {
		e.printStackTrace();
	} catch (ServiceException e) {
		e.printStackTrace();
	} catch (StatusException e) {
		e.printStackTrace();
	}
	// The node is read back so the value the server now holds is logged. The form is hidden even
	// when the write failed.
	getOPCUAdata(nodeName);
	DataInputForm.frmDatainputform.setVisible(false);
}

/**
 * Only names containing "ns=" are read. The value's text is returned and logged; a null read or a
 * name without "ns=" logs an error and returns "", which callers treat as no value.
 */
public static String getOPCUAdata(String nodeName) {
	DataValue datValue=null;
	if(nodeName.contains("ns=")) {
		datValue=ocOpcuaClient.getDataValue(nodeName);
		if(datValue!=null) {
			AIV_GUI.writeOnInfoText(nodeName+" Value= "+datValue.getValue().getValue().toString()+" \n",Color.blue,true,false,false,true, 12);
			return datValue.getValue().getValue().toString();
		} else {
			AIV_GUI.writeOnInfoText(" error detected on node "+nodeName+"\n",Color.RED,true,false,true,true, 15);
			return "";	
		}
	} else  {
        AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
		AIV_GUI.writeOnInfoText(" nodeName not valid: "+nodeName+"\n",Color.RED,true,false,true,true, 12);	
		return "";
	 }						
}

private void jtreeGetEditedText(String nodeName) throws BadLocationException {
	DataValue datValue=null;
	AIV_GUI.writeOnInfoText(nodeName+" get new value and press Return:: ");
	String str =AIV_GUI.infoText.getDocument().getText(0, AIV_GUI.infoText.getDocument().getLength());
	if(nodeName.contains("ns=")) {
		datValue=ocOpcuaClient.getDataValue(nodeName);
		if(datValue!=null) {
			AIV_GUI.writeOnInfoText(nodeName+" Value= ");
			AIV_GUI.writeOnInfoText(datValue.getValue().getValue().toString()+" \n",Color.blue,true,false,false,true, 12);
		} else {
			AIV_GUI.writeOnInfoText(" error detected on node "+nodeName+"\n",Color.RED,true,false,true,true, 15);
		}
	} else  {
        AIV_GUI.inserIconOnInfoText(12,Utils.badImageIcon);
		AIV_GUI.writeOnInfoText("nodeName not vallid: "+nodeName+"\n",Color.RED,true,false,true,true, 12);
	}						
}

/**
 * When the history read returns null, the plot is left as it was. Otherwise the series is cleared
 * and relabelled, one point is added per value at its source timestamp, and the window is shown.
 * TimeSeries.add throws on a second value in the same millisecond; the catch prints that, and the
 * plot is not shown.
 */
public static void showHistoryPlot(String nodeName,String acsName, String unitString){
	DataValue[] dValue=null; 
	try {
		dValue=ocOpcuaClient.readHistory(nodeName);		
		if(dValue!=null) {
			historyPlot.unitString=unitString;
			historyPlot.chart.getXYPlot().getDomainAxis().setLabel("time");
			historyPlot.chart.getXYPlot().getRangeAxis().setLabel(unitString);
			historyPlot.timeSeries.clear();
			historyPlot.timeSeries.setKey("opcuaNode: "+nodeName);
			historyPlot.chart.setTitle(acsName);
				for(int ix=0;ix<dValue.length;ix++) {
				historyPlot.timeSeries.add(new Millisecond(dValue[ix].getSourceTimestamp().getUtcCalendar().getTime()),dValue[ix].getValue().doubleValue());
				}
			historyPlot.setVisible(true);
			return;
		}
	} catch (Exception e) {
		System.out.println(e.getMessage());
	}
}
					

    /**
     * Raised by jtreeToOpcua and cleared by HistoryThread after each plot attempt.
     */
    public boolean startHistoryThread=false;
	/**
	 * Polls every 500 ms. It draws one plot per raise, from the selection fields set by
	 * jtreeToOpcua, then clears the flag and the status line.
	 */
	private Thread HistoryThread = new Thread() {					// plot the history of the selected node on request
	public synchronized void run() {
		for ( ; ; ) {
		      try {
		    	  while(!startHistoryThread) Thread.sleep(500);
		    	  showHistoryPlot(nodeName,acsVar,unitString) ;
		        } catch (Exception e) {
		    	  outputInfo("HistoryThread Exception: "+e.getMessage());
		       }
		      startHistoryThread=false;
		      outputInfo("");
		}
	  }
	};
	
	
    /**
     * Static and raised by the GetImg button; the thread clears it when a download ends, on
     * success, failure or a lost connection.
     */
    public static boolean getImageThreadFlag=false;
	public String imageNameToGet="";
	/**
	 * Polls every 500 ms while idle. When raised, it asks the server to send the image named in
	 * the text field and receives it through GetFile. It then loads the file into the shared
	 * viewer and reports the result on the status line and in the info text.
	 */
	public Thread getImageThread = new Thread() {
	  public synchronized void run() 
	  { 
		for(;;) {
			if( getImageThreadFlag) {		 
				String fname=imageNameTextField.getText();
				   try { 
					   	if(!ocOpcuaClient.client.isConnected()) {
							AIV_GUI.writeOnInfoText(" OPCUA-Server is not connected \n",Color.RED,true,false,true,true, 12);
		                    AIV_GUI.inserIconOnInfoText(15,Utils.badImageIcon);
		                    getImageThreadFlag=false;
						    // The flag is already cleared, so the continue leads to the idle
						    // branch on the next loop instead of retrying.
						    continue;
						}
					       // The port is written first, then the name, then the send trigger, so
					       // the server has both before it sends; receiveFile then uses the same
					       // port.
					       ocOpcuaClient.client.writeValue(new NodeId(2,"oc_set_clientportnumber"), 9999);
						   ocOpcuaClient.client.writeValue(new NodeId(2,"oc_set_fname"), fname);
						   ocOpcuaClient.client.writeValue(new NodeId(2,"oc_sendimage"), 1);
					   	   String addr=Utils.ocURL;
						   if(addr==null || addr.isEmpty()) addr="127.0.0.1";
						      else addr=addr.substring(addr.indexOf("//")+2,addr.lastIndexOf(":"));
						   OCCtrlsGUI.outputInfoLabel.setText("downloading...");
						   getFile = new GetFile();
						   // The file is always stored as ./conf/ocImage.fits; the requested name
						   // is used only in the request and the messages.
						   getFile.setfName("ocImage.fits");
        			       boolean gf=getFile.receiveFile(addr,9999,"./conf/");
        			       if(gf) {
							   AIV_GUI.writeOnInfoText("\n file transfer success.."+fname+"\n",Color.blue,true,false,false,false, 15);
							   // Both scroll bar maxima are raised before the image's max and min
							   // are applied, so setValue is not clamped to a smaller earlier
							   // maximum.
							   ocShowFullImage.maxScrollBar.setMaximum(65535);
								ocShowFullImage.minScrollBar.setMaximum(65535);
				                ocShowFullImage.setImageP("./conf/ocImage.fits",0);
							   ocShowFullImage.maxScrollBar.setValue(ocShowFullImage.imageMaxVal);
							   ocShowFullImage.minScrollBar.setValue(ocShowFullImage.imageMinVal);
							   ocShowFullImage.setVisible(true);
							   OCCtrlsGUI.outputInfoLabel.setText("Image downloaded saved on ./conf/ocImage.fits");
							   AIV_GUI.writeOnInfoText("\n Image "+fname+".fits max ="+ocShowFullImage.imageMaxVal+" -- "+" min ="+ocShowFullImage.imageMinVal+"\n",Color.blue,true,false,false,false, 15);
		                   	  } else {
		        	               AIV_GUI.writeOnInfoText("\n file transfer ERROR..from:"+addr+" file:"+fname+"\n",Color.red,true,false,false,true, 15);
		        	               OCCtrlsGUI.outputInfoLabel.setText("file transfer ERROR..");
		        	          }
		}catch (Exception e) {
			AIV_GUI.writeOnInfoText("\n file transfer ERROR.."+e.getMessage()+"\n",Color.red,true,false,false,true, 15);
			OCCtrlsGUI.outputInfoLabel.setText("file transfer ERROR..");
		}
		   // Cleared after success or failure so the next GetImg click is accepted.
		   getImageThreadFlag=false;
		 } 
		else {
			  try {
				   Thread.sleep(500);
			   }
			   catch (Exception ex) { }
		 }			
	  }
	}
   };

}
