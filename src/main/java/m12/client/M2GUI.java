/*
 * Provides a fixed-size Swing window for commanding the M2 mirror and its motors through an OPC UA
 * client. The constructor builds the menus, then either adopts a caller's client or starts its own
 * from the configured URL list, creates a state machine, and calls initialize. That method starts
 * four background threads and builds a clickable mirror image plus two control panels. Clicking
 * the image enables either the mirror panel or the motor panel, and for a motor writes its 1-based
 * index to the server. Buttons write a setpoint node and then a boolean command node. The threads
 * poll the client once per second to refresh labels and the heartbeat colour, and draw rings on
 * the image when their static flags are raised.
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import myproc.ErrorForm;
import myproc.Utils;

import oc.client.CreateRoundButton;

import org.apache.log4j.Logger;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * The OPC UA client is held in a static field, so every instance and the Reconnect action share
 * and replace the same client.
 */
public class M2GUI extends JFrame {
	
	private static Logger logger = Logger.getLogger(M2GUI.class);
	
	/**
	 * Built from the configured telescope number; initialize applies its own literal title to the
	 * frame instead.
	 */
	public String frameTitle = "M2GUI-PBr0.7 on ASTRI" + Utils.telescopeNumber;

	/**
	 * Shows ./conf/m2a.jpg, takes the selection clicks, and is the surface the drawing threads
	 * paint rings on.
	 */
	public JLabel ImageMirrorLabel = new JLabel("");
	/**
	 * Static, showing the current selection as "M2" or "Motor_n"; it is placed at a fixed position
	 * by implementsM2Controls.
	 */
	public static JLabel selectedLabel = new JLabel("---");

	
	/**
	 * Handlers and threads read this field each time they run, not a captured copy, so after
	 * Reconnect they all use the new client.
	 */
	public static M12OpcuaClient m12OpcuaClient;
	/**
	 * Created with mode 2 for this window; the StateMachine menu shows it and Reconnect replaces
	 * it.
	 */
	public M12StateMachine m12StateMachine;
	/**
	 * Stays null until the M1GUI menu builds one, unless another window assigns it; Reconnect only
	 * updates it when it is non-null.
	 */
	public MirrorGui m1gui;
	/**
	 * Stays -1 until a motor is clicked, then holds the 1-based motor number; e.g. a click on the
	 * third motor (loop i = 2) sets 3, and the motor thread reads row 3 - 1 = 2 of
	 * Utils.motor2Center.
	 */
	public int motorIndex = -1;
	public int mirrorIndex = -1;
	
	public DataInputForm ocDataInputForm = new DataInputForm( "OC");
	
	/**
	 * Enabled only while a motor is selected; it holds the controls that act on the motor index
	 * last written to the server.
	 */
	JPanel motorPanel = new JPanel();
	
	/**
	 * Enabled only while the whole mirror is selected; the click handler enables it and disables
	 * the motor panel in the same step.
	 */
	JPanel mirrorPanel = new JPanel();
	/**
	 * Public so main can enable it; the constructor disables it, so a window built by another
	 * window can only be hidden, not exit the process.
	 */
	public JMenuItem exitMenuItem = new JMenuItem("Exit");
	JMenuItem hideMenuItem = new JMenuItem("Hide");

	/**
	 * Status line written by both outputInfo overloads; it shows only the latest message.
	 */
	JLabel outputInfoLabel = new JLabel("--------");
	
	/**
	 * The mirror and motor value labels are rewritten once per second by ShowDataThread with the
	 * latest values from the client.
	 */
	JLabel pistonLabel = new JLabel("Offset=");
	JLabel tilt_YLabel = new JLabel("Tilt_Y=");
	JLabel tilt_XLabel = new JLabel("Tilt_X=");
	JButton tilt_YButton = new JButton("Go");
	JButton tilt_XButton = new JButton("Go");
	JLabel pistonMotorLabel= new JLabel("Offset=");
	/**
	 * Its text is the raw heartbeat counter (set by ShowDataThread) and its colour is the liveness
	 * state (set by heartBeatThread).
	 */
	JLabel heartbeatLabel = new JLabel("0");
	
	/**
	 * Standalone entry point: loads properties, shows the console, and builds the window with a
	 * null client so the constructor starts its own. It then reverses the constructor's menu
	 * defaults by enabling Exit and disabling Hide. Any startup exception is only printed.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				
				try {
					//Let's load some parameters
					Utils.getProperties();
					
					AIV_GUI.consolle.setVisible( true);
					
					M2GUI window = new M2GUI(null);
					window.setVisible(true);
					window.exitMenuItem.setEnabled(true);
					window.hideMenuItem.setEnabled(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Writes to the status label and stdout only; nothing goes to the logger.
	 */
	public void outputInfo( String msg) {
		outputInfoLabel.setText(msg);
		System.out.println( msg);	
	}
	/**
	 * Maps "debug", "err", "fatal" and "warn" to the matching log4j level; any other non-null text
	 * logs at info, so "error" is logged at info. A null level skips logging but still updates the
	 * label and stdout.
	 */
	public void outputInfo( String msg, String level) {
		outputInfoLabel.setText(msg);
		System.out.println( msg);
		if ( level != null) {
			switch (level) {
			case "debug":
				logger.debug( msg);
				break;
			case "err":
				logger.error( msg);
				break;
			case "fatal":
				logger.fatal( msg);
				break;
			case "warn":
				logger.warn( msg);
				break;
			default:
				logger.info( msg);
				break;
			}
		}
	}

	/**
	 * Order matters here: the menus come first, then the properties are loaded and the client is
	 * chosen. The state machine and initialize come last, because the threads started in
	 * initialize read m12OpcuaClient immediately.
	 */
	public M2GUI( M12OpcuaClient opcuaClient) throws Exception {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
		menuBar.add(fileMenu);
		
		JMenuItem mntmNewMenuItem_1 = new JMenuItem("M1GUI");
		mntmNewMenuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The M1 window that built this one, else one built here on first use.
					if ( m1gui == null) m1gui = new MirrorGui();
					m1gui.setVisible(true);
				} catch( Exception e1) {
					// Failures building or showing the M1 window are reported only on the status
					// line.
					outputInfo( "M1GUI error: " + e1.getMessage());
				}
			}
		});
		mntmNewMenuItem_1.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(mntmNewMenuItem_1);
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends the whole JVM, including any other windows running in the same process.
				System.exit(0);
			}
		});
		hideMenuItem.setFont(new Font("Dialog", Font.BOLD, 12));
		hideMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the frame; the background threads keep polling and drawing.
				M2GUI.this.setVisible(false);
			}
		});
		JMenuItem mntmReconnect = new JMenuItem( "Reconnect");
		// Stops the current client and reloads the properties, so a changed telescope number or
		// URL takes effect. It then starts a new client and a new mode-2 state machine. If the M1
		// window exists, it is pointed at the same client and gets its own new mode-1 state
		// machine and error form.
		mntmReconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m12OpcuaClient.stopClient();
				Utils.getProperties();
				m12OpcuaClient = new M12OpcuaClient();
				// The telescope number is 1-based, so telescope 2 connects to Utils.amcURLs[1].
				m12OpcuaClient.startClient( Utils.amcURLs[ Utils.telescopeNumber - 1]);
				m12StateMachine = new M12StateMachine( "", m12OpcuaClient, 2);
				if ( m1gui != null) {	// the M1 window shares the client
					MirrorGui.m12OpcuaClient = m12OpcuaClient;
					m1gui.m12StateMachine = new M12StateMachine( "", m12OpcuaClient, 1);
					m1gui.errorForm = new ErrorForm("M1","ws_error_index","AMC_INFO.M1_ERROR_DESCRIPTION","ws_error_reset",4, m12OpcuaClient.client,
							"AMC_INFO.M1_ERROR_DESCRIPTION","AMC_INFO.M1_ERROR_NUMBER");
				}
			}
		});
		JMenuItem mntmNewMenuItem = new JMenuItem("StateMachine");
		mntmNewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows whichever state machine is current, which is the one created by the last
				// Reconnect if there was one.
				m12StateMachine.setVisible(true);
			}
		});
		mntmNewMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(mntmNewMenuItem);
		mntmReconnect.setFont(new Font("Segoe UI", Font.BOLD, 12));
		fileMenu.add(mntmReconnect);
		fileMenu.add(hideMenuItem);
		exitMenuItem.setEnabled( false);
		exitMenuItem.setFont(new Font("Dialog", Font.BOLD, 12));
		fileMenu.add(exitMenuItem);

		JMenu amcMenu = new JMenu("AMC.Cmds");
		amcMenu.setFont(new Font("Segoe UI", Font.BOLD, 12));
		menuBar.add(amcMenu);
		
		JMenuItem resetSystemMenuItem = new JMenuItem("ResetSystem");
		resetSystemMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		resetSystemMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The AMC menu commands pass a null button, so sendCommand skips its enabled check
				// and always writes true to the node.
				sendCommand( null, "ns=4;s=CMD_AMC.RESET_SYSTEM", true);
			}
		});
		amcMenu.add(resetSystemMenuItem);
	
		JMenuItem resetAlarmMenuItem = new JMenuItem("ResetAlarm");
		resetAlarmMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		resetAlarmMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendCommand( null, "ns=4;s=CMD_AMC.RESET_ALARMS", true);
			}
		});
		amcMenu.add(resetAlarmMenuItem);
	
		JMenuItem loadParamsMenuItem = new JMenuItem("LoadParams");
		loadParamsMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		loadParamsMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendCommand( null, "ns=4;s=CMD_AMC.LOAD_CONF_PAR", true);
			}
		});
		amcMenu.add(loadParamsMenuItem);
		
		JMenuItem saveParamaMenuItem = new JMenuItem("SaveParamts");
		saveParamaMenuItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		saveParamaMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendCommand( null, "ns=4;s=CMD_AMC.SAVE_CONF_PAR", true);
			}
		});
		amcMenu.add( saveParamaMenuItem);
		
		// Shows the client's last update stamp; ShowDataThread rewrites it with the prefix
		// "Last:".
		textFieldTime = new JTextField("---");
		textFieldTime.setToolTipText("Update at: ");
		textFieldTime.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldTime.setFont(new Font("Tahoma", Font.BOLD, 10));
		textFieldTime.setColumns(10);
		textFieldTime.setBackground( new Color(255, 255, 230));
		textFieldTime.setAutoscrolls( false);
		menuBar.add(textFieldTime);	
		
		heartbeatLabel.setToolTipText("heartBeat");
		heartbeatLabel.setSize(new Dimension(15, 6));
		heartbeatLabel.setPreferredSize(new Dimension(48, 8));
		heartbeatLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		heartbeatLabel.setHorizontalAlignment(SwingConstants.CENTER);
		heartbeatLabel.setForeground(new Color(0, 0, 205));
		heartbeatLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		heartbeatLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		menuBar.add(heartbeatLabel);

		// Loaded again here because the constructor may be called without main; the telescope
		// number must be set before amcURLs is indexed below.
		Utils.getProperties();
		
		// A client object is always built first; when the caller passes one, it takes that one's
		// place and is not started here.
		m12OpcuaClient = new M12OpcuaClient();

		
		if ( opcuaClient != null) {
			m12OpcuaClient = opcuaClient;
		} else {
			m12OpcuaClient.startClient( Utils.amcURLs[ Utils.telescopeNumber - 1]);
		}
		// start FSM
		m12StateMachine = new M12StateMachine( "", m12OpcuaClient, 2);
		
		initialize();
	}

	/**
	 * The threads are started before any controls are built. This works because everything they
	 * touch is either a field initialiser or textFieldTime, which the constructor created earlier.
	 * The draw threads stay idle until a flag is raised, and ShowDataThread waits until the client
	 * reports a connection.
	 */
	private void initialize() throws Exception {
		
		setResizable(false);
		setResizable(false);
		
		showMotorReferenceThread.start();
		showMirrorReferenceThread.start();
		ShowDataThread.start();
		heartBeatThread.start();
		
		setBounds(100, 100, 379, 730);
		// Null layout: every child below is placed by absolute pixel bounds inside the
		// non-resizable 379x730 frame.
		getContentPane().setLayout(null);

		setTitle( "M2GUI - PBr-0.5-0222");

		ImageMirrorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		ImageMirrorLabel.setBorder(new LineBorder(Color.BLUE, 2));
		ImageMirrorLabel.setToolTipText("M2 schema");

		ImageMirrorLabel.addMouseListener( new MouseAdapter() {

			// getMousePosition returns null when the pointer is no longer over the label, which
			// the NullPointerException catch absorbs. Both the mirror test and the motor loop run
			// on every click. A point inside the ±200 mirror box and also inside a ±50 motor box
			// therefore ends with the motor selected, because the loop runs second.
			public void mouseClicked(MouseEvent e) {
				Point x = ImageMirrorLabel.getMousePosition();

				try {

					// Strict bounds on both axes: with a mirror centre of (175,166), x must lie in
					// (-25,375) and y in (-34,366).
					boolean insideMirror =
							( x.x > ( Utils.mirror2Center[0] - 200) & x.x < ( Utils.mirror2Center[0] + 200)) &
							( x.y > ( Utils.mirror2Center[1] - 200) & x.y < ( Utils.mirror2Center[1] + 200));

					if ( insideMirror) {
						ImageMirrorLabel.setIcon(new ImageIcon("./conf/m2a.jpg"));
						selectedLabel.setBackground(Color.blue);
						selectedLabel.setForeground( Color.yellow);
						selectedLabel.setText( "M2");
						Utils.setEnablePanel( motorPanel, false, null);
						Utils.setEnablePanel( mirrorPanel, true, null);

					}

					// Each motor has a 100x100 box around its centre; the first matching motor
					// wins and the loop stops at break.
					for ( int i = 0; i < Utils.motor2Center.length; i++) {
						boolean inside =
								( x.x > ( Utils.motor2Center[ i][0] - 50) & x.x < ( Utils.motor2Center[ i][0] + 50)) &
								( x.y > ( Utils.motor2Center[ i][1] - 50) & x.y < ( Utils.motor2Center[ i][1] + 50));
						if (inside) {
							ImageMirrorLabel.setIcon(new ImageIcon("./conf/m2a.jpg"));
							selectedLabel.setBackground(Color.blue);
							selectedLabel.setForeground( Color.white);
							selectedLabel.setText( "Motor_" + (i+1));
							// Stored 1-based; the value written to SET_M2_MOTOR.INDEX below is
							// this same 1-based number, sent as a short.
							motorIndex = i + 1;

							// Raising the flag makes showMotorReferenceThread draw one orange ring
							// around this motor within about 200 ms.
							showMotorCircleFlag = true;
							Utils.setEnablePanel( motorPanel, true, "Motor_" + motorIndex);
							Utils.setEnablePanel( mirrorPanel, false, null);
		
							m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=SET_M2_MOTOR.INDEX"), (short)motorIndex);
							break;
						} 

					}


				} catch( NullPointerException | ServiceException | StatusException e1) {
					System.out.println( "errore loop ");
				}
			}
		});

		ImageMirrorLabel.setForeground(Color.YELLOW);
		ImageMirrorLabel.setBackground(Color.GRAY);
		ImageMirrorLabel.setBounds(8,5, 350, 332);
		ImageMirrorLabel.setIcon(new ImageIcon("./conf/m2a.jpg"));

		ImageMirrorLabel.addMouseMotionListener( new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {

				@SuppressWarnings("unused")
				Point p = ImageMirrorLabel.getMousePosition();
			}
		});

		getContentPane().add(ImageMirrorLabel);

		implementsM2Controls();
		
		// Both panels start disabled so that no move command can be sent before a click selects
		// the mirror or a motor.
		Utils.setEnablePanel( mirrorPanel, false, null);
		Utils.setEnablePanel( motorPanel, false, "Motor_??");
	}

	/**
	 * Builds the selection label, the mirror panel, the motor panel, the status line and the
	 * emergency stop. Each move button writes its setpoint node first and the command flag second.
	 * If the setpoint write throws, the command flag is never raised.
	 */
	private void implementsM2Controls(){

		selectedLabel.setOpaque(true);
		selectedLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		selectedLabel.setBounds(new Rectangle(0, 0, 1, 1));
		selectedLabel.setForeground(Color.YELLOW);
		selectedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		selectedLabel.setBackground(Color.BLUE);
		selectedLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
		selectedLabel.setBounds(292,502, 61, 27);
		getContentPane().add(selectedLabel);

		// FOLLOWING FRAME MIRROR CONTROLS
		mirrorPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "M2", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mirrorPanel.setBackground(new Color(255, 204, 153));
		mirrorPanel.setBounds(10, 340, 272, 167);
		getContentPane().add(mirrorPanel);
		mirrorPanel.setLayout(null);
		
		pistonLabel.setBounds(10, 22, 115, 17);
		pistonLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		pistonLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		mirrorPanel.add(pistonLabel);

		pistonTextField = new JTextField();
		pistonTextField.setBounds(133, 20, 75, 21);
		pistonTextField.setHorizontalAlignment(SwingConstants.CENTER);
		pistonTextField.setText("0.0");
		pistonTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		pistonTextField.setBackground(new Color(255, 255, 204));
		mirrorPanel.add(pistonTextField);
		pistonTextField.setColumns(10);
		
		final JButton pistonButton = new JButton( "GoRel");
		pistonButton.setBounds(212, 11, 44, 19);
		// This is a mouse listener rather than an action listener, so the handler checks isEnabled
		// itself before acting.
		pistonButton.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					if ( !pistonButton.isEnabled()) return;
					outputInfo( "--> Start OffSet relative....ns=4;s=CMD_M2.OFFSET_MIRROR");
					// The text is parsed as a float and then widened, so "0.1" is sent as
					// 0.10000000149011612.
					double offsetRel = Float.parseFloat( pistonTextField.getText());
					// Relative mirror move: the offset goes to CENTER_OFFSET; GoAbs reads the same
					// text field but writes CENTER_POS instead.
					m12OpcuaClient.client.writeValue( new NodeId( 4, "SET_M2_MIRROR.CENTER_OFFSET"), offsetRel);
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=CMD_M2.OFFSET_MIRROR"), true);
				} catch( ServiceException | StatusException e1) {
					outputInfo( "GoRelerror:" + e1.getMessage());
				}
			}
		});
		pistonButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		pistonButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		mirrorPanel.add(pistonButton);

		tilt_XLabel.setBounds(10, 53, 115, 22);
		tilt_XLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_XLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		mirrorPanel.add(tilt_XLabel);

		tilt_XTextField = new JTextField();
		tilt_XTextField.setBounds(133, 53, 75, 21);
		tilt_XTextField.setText("0.0");
		tilt_XTextField.setHorizontalAlignment(SwingConstants.CENTER);
		tilt_XTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_XTextField.setColumns(10);
		tilt_XTextField.setBackground(new Color(255, 255, 204));
		mirrorPanel.add(tilt_XTextField);

		tilt_XButton.setBounds(212, 53, 44, 22);
		tilt_XButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					if ( !tilt_XButton.isEnabled()) return;
					outputInfo( "--> Command: ns=4;s=CMD_M2.TILTX_MIRROR");
					double tiltX = Float.parseFloat( tilt_XTextField.getText());
					// Tilt X and tilt Y each have their own setpoint and command nodes; only the
					// axis whose button is clicked is changed.
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=SET_M2_MIRROR.TILT_X"), tiltX);
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=CMD_M2.TILTX_MIRROR"), true);
				} catch( ServiceException | StatusException e1) {
					outputInfo( "Tilt_X error:" + e1.getMessage());
				}
			}
		});
		tilt_XButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		tilt_XButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		mirrorPanel.add(tilt_XButton);

		tilt_YLabel.setBounds(10, 79, 115, 21);
		tilt_YLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_YLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		mirrorPanel.add(tilt_YLabel);

		tilt_YTextField = new JTextField();
		tilt_YTextField.setBounds(133, 79, 75, 21);
		tilt_YTextField.setText("0.0");
		tilt_YTextField.setHorizontalAlignment(SwingConstants.CENTER);
		tilt_YTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		tilt_YTextField.setColumns(10);
		tilt_YTextField.setBackground(new Color(255, 255, 204));
		mirrorPanel.add(tilt_YTextField);

		tilt_YButton.setBounds(212, 79, 44, 21);
		tilt_YButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try { 
					if ( !tilt_YButton.isEnabled()) return;
					outputInfo( "--> Command: ns=4;s=CMD_M2.TILTY_MIRROR");
					double tiltY = Float.parseFloat( tilt_YTextField.getText());
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=SET_M2_MIRROR.TILT_Y"), tiltY);
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=CMD_M2.TILTY_MIRROR"), true);
				} catch( ServiceException | StatusException e1) {
					outputInfo( "Tilt_Y error:" + e1.getMessage());
				}
			}
		});
		tilt_YButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		tilt_YButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		mirrorPanel.add(tilt_YButton);

		final JButton btnHomingMirror = new JButton("GoHome");
		btnHomingMirror.setBounds(10, 136, 67, 22);
		btnHomingMirror.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnHomingMirror.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Passing the button lets sendCommand ignore clicks while the mirror panel is
				// disabled.
				sendCommand( btnHomingMirror, "ns=4;s=CMD_M2.START_HOMING", true);
			}
		});

		btnHomingMirror.setToolTipText("M2_Homing");
		btnHomingMirror.setForeground(Color.BLUE);
		btnHomingMirror.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnHomingMirror.setBackground(new Color(255, 255, 153));
		mirrorPanel.add(btnHomingMirror);

		// Shares pistonTextField with GoRel, so one typed value serves as either a relative offset
		// or an absolute position, depending on the button.
		JButton btnGoAbs = new JButton("GoAbs");
		btnGoAbs.setBounds(212, 31, 44, 19);
		btnGoAbs.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					if ( !btnGoAbs.isEnabled()) return;
					outputInfo( "--> Start OffSet absolute....ns=4;s=CMD_M2.MOVE_MIRROR");
					double offsetAbs = Float.parseFloat( pistonTextField.getText());
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=SET_M2_MIRROR.CENTER_POS"), offsetAbs);
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=CMD_M2.MOVE_MIRROR"), true);
				} catch( ServiceException | StatusException e1) {
					outputInfo( "GoAbs error:" + e1.getMessage());
				}
			}
		});
		btnGoAbs.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnGoAbs.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		mirrorPanel.add(btnGoAbs);

		final JButton stopMirrorButton = new JButton("Stop");
		stopMirrorButton.setBounds(212, 104, 44, 19);
		stopMirrorButton.addMouseListener( new MouseAdapter() {
			// The stop buttons react on mousePressed rather than mouseClicked, so the command is
			// sent on press without waiting for release.
			public void mousePressed(MouseEvent e) {
				sendCommand( stopMirrorButton, "ns=4;s=CMD_M2.STOP_MIRROR", true);
			}
		});
		stopMirrorButton.setForeground(new Color( 255, 0, 0));
		stopMirrorButton.setToolTipText("Stop_Move");
		stopMirrorButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		stopMirrorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		mirrorPanel.add(stopMirrorButton);

		final JButton stopHomingButton = new JButton("Stop");
		stopHomingButton.setBounds(80, 134, 40, 22);
		stopHomingButton.addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				sendCommand( stopHomingButton, "ns=4;s=CMD_M2.STOP_HOMING", true);
			}
		});

		stopHomingButton.setToolTipText("Stop_Homing");
		stopHomingButton.setForeground(Color.RED);
		stopHomingButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		stopHomingButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		mirrorPanel.add(stopHomingButton);

		final JButton btnEnableMirror = new JButton("Enable");
		btnEnableMirror.setBounds(143, 134, 67, 22);
		btnEnableMirror.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sendCommand( btnEnableMirror, "ns=4;s=CMD_M2.ENABLE_MIRROR", true);
			}
		});
		btnEnableMirror.setToolTipText("Enable_Mirror");
		btnEnableMirror.setForeground(Color.BLUE);
		btnEnableMirror.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnEnableMirror.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnEnableMirror.setBackground(new Color(255, 255, 153));
		mirrorPanel.add(btnEnableMirror);

		final JButton btnDisableMirror = new JButton("Disable");
		btnDisableMirror.setBounds(215, 134, 41, 22);
		btnDisableMirror.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sendCommand( btnDisableMirror, "ns=4;s=CMD_M2.DISABLE_MIRROR", true);
			}
		});
		btnDisableMirror.setToolTipText("Disable_Mirror");
		btnDisableMirror.setForeground(Color.RED);
		btnDisableMirror.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnDisableMirror.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnDisableMirror.setBackground(new Color(255, 255, 153));
		mirrorPanel.add(btnDisableMirror);

		// FOLLOWING FRAME MOTOR CONTROLS
		motorPanel.setBackground(new Color(153, 204, 204));
		motorPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "Motor_", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		motorPanel.setBounds(8, 522, 274, 102);
		getContentPane().add(motorPanel);
		motorPanel.setLayout(null);
		
		pistonMotorLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		pistonMotorLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		pistonMotorLabel.setBounds(10, 19, 115, 23);
		motorPanel.add(pistonMotorLabel);

		motorTextField = new JTextField();
		motorTextField.setText("0.0");
		motorTextField.setHorizontalAlignment(SwingConstants.CENTER);
		motorTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		motorTextField.setColumns(10);
		motorTextField.setBackground(new Color(255, 255, 204));
		motorTextField.setBounds(135, 20, 75, 22);
		motorPanel.add(motorTextField);

		JButton motorRelButton = new JButton("GoRel");
		motorRelButton.addMouseListener( new MouseAdapter() {
			// Acts on the motor whose index was last written by the image click handler; no index
			// is sent with this command.
			public void mouseClicked(MouseEvent e) {
				try {
					if ( !motorRelButton.isEnabled()) return;
					outputInfo( "--> Start OffSet relative....ns=4;s=CMD_M2.OFFSET_MOTOR");
					double offsetRel = Float.parseFloat( motorTextField.getText());
					m12OpcuaClient.client.writeValue( new NodeId( 4, "SET_M2_MOTOR.OFFSET"), offsetRel);
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=CMD_M2.OFFSET_MOTOR"), true);

				} catch( ServiceException | StatusException  e1) {
					outputInfo( "Error on ns=4;s=CMD_M2.OFFSET_MIRROR: " + e1.getMessage());
				}
			}
		});
		motorRelButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		motorRelButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		motorRelButton.setBounds(214, 11, 53, 20);
		motorPanel.add(motorRelButton);

		JButton motorAbsButton = new JButton("GoAbs");
		motorAbsButton.addMouseListener( new MouseAdapter() {
			// Absolute motor move: the same text field as GoRel, but the value goes to
			// SET_M2_MOTOR.POS and triggers MOVE_MOTOR.
			public void mouseClicked(MouseEvent e) {
				try {
					if ( !motorAbsButton.isEnabled()) return;
					outputInfo( "--> Start Absolute...ns=4;s=CMD_M2.MOVE_MOTOR");
					double offsetAbs = Float.parseFloat( motorTextField.getText());
					m12OpcuaClient.client.writeValue( new NodeId( 4, "SET_M2_MOTOR.POS"), offsetAbs);
					m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId("ns=4;s=CMD_M2.MOVE_MOTOR"), true);

				} catch( ServiceException | StatusException  e1) {
					outputInfo( "Error on ns=4;s=CMD_M2.MOVE_MOTOR: " + e1.getMessage());
				}
			}
		});

		motorAbsButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		motorAbsButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		motorAbsButton.setBounds(214, 30, 53, 20);
		motorPanel.add(motorAbsButton);

		final JButton stopMotorButton = new JButton("Stop");
		stopMotorButton.addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				sendCommand( stopMotorButton, "ns=4;s=CMD_M2.STOP_MOTOR", true);
			}
		});
		stopMotorButton.setToolTipText("Stop_Move");
		stopMotorButton.setForeground(Color.RED);
		stopMotorButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		stopMotorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		stopMotorButton.setBounds(214, 52, 53, 22);
		motorPanel.add(stopMotorButton);

		final JButton btnEnableMotor = new JButton("Enable");
		btnEnableMotor.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sendCommand( btnEnableMotor, "ns=4;s=CMD_M2.ENABLE_MOTOR", true);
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
		btnDisableMotors.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sendCommand( btnDisableMotors, "ns=4;s=CMD_M2.DISABLE_MOTOR", true);
			}
		});
		btnDisableMotors.setToolTipText("Disable_Motor");
		btnDisableMotors.setForeground(Color.RED);
		btnDisableMotors.setFont(new Font("Tahoma", Font.BOLD, 10));
		btnDisableMotors.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnDisableMotors.setBackground(new Color(255, 255, 153));
		btnDisableMotors.setBounds(88, 64, 81, 23);
		motorPanel.add(btnDisableMotors);

		// main GUI information display
		outputInfoLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
		outputInfoLabel.setToolTipText("infoLabel");
		outputInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		outputInfoLabel.setForeground(Color.BLACK);
		outputInfoLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		outputInfoLabel.setBackground(new Color(255, 248, 220));
		outputInfoLabel.setBounds(8,635, 350, 27);
		getContentPane().add( outputInfoLabel);

		// EMERGENCY STOP
		final CreateRoundButton stopButton = new CreateRoundButton("STOP");
		stopButton.setBounds(292, 548, 66, 59);
		getContentPane().add(stopButton);
		stopButton.addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Passed to sendCommand as a JButton, so the write is skipped only if this button
				// itself is disabled.
				sendCommand( stopButton, "ns=4;s=CMD_AMC.EMERGENCY_STOP", true);
			}
		});
		stopButton.setToolTipText("emergency stop");

		stopButton.setForeground(new Color(255, 255, 0));
		stopButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		stopButton.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		stopButton.setBackground(Color.RED);
		stopButton.setAlignmentX(Component.CENTER_ALIGNMENT);
	}

	// window functions
	
	public void drawMotorCircleOnImage( int mtrIndex) {
		Graphics2D g2 = (Graphics2D)ImageMirrorLabel.getGraphics();
		int Xc = Utils.motor2Center[ mtrIndex][0];
		int Yc = Utils.motor2Center[ mtrIndex][1];
		g2.setStroke(new BasicStroke( 2.0f));
		if ( Xc >= 0 & Yc >= 0) {
			g2.setColor( Color.white);
			Ellipse2D circle = new Ellipse2D.Double( Xc - 12, Yc - 12, 24, 24);
			g2.draw( circle);
		}

	}

	/**
	 * Draws a one-off yellow ring of radius 45 around the mirror centre; like the motor version,
	 * it disappears on the next repaint.
	 */
	public void drawMirrorCircleOnImage( ) {
		@SuppressWarnings("unused")
		GradientPaint rosso_bianco = new GradientPaint(0, 0, Color.RED, 500, 0, Color.WHITE);

		Graphics2D g2 = (Graphics2D)ImageMirrorLabel.getGraphics();
		int Xc = Utils.mirror2Center[ 0];
		int Yc = Utils.mirror2Center[ 1];
		g2.setStroke(new BasicStroke( 2.0f));
		if ( Xc >= 0 & Yc >= 0) {
			g2.setColor( Color.yellow);
			Ellipse2D circle = new Ellipse2D.Double( Xc - 45, Yc - 45, 90, 90);
			g2.draw( circle);
		}

	}

	/**
	 * Polled by showMirrorReferenceThread; each time it is raised, one ring is drawn and the flag
	 * is cleared again.
	 */
	public static boolean showMirrorCircleFlag = false;
	/**
	 * Checks the flag every 200 ms. When it is set, the thread clears it and draws a 3-pixel
	 * yellow ring of radius 140 around the mirror centre. Any exception, including a null Graphics
	 * before the label is shown, is swallowed and polling continues.
	 */
	private Thread showMirrorReferenceThread = new Thread() {
		public synchronized void run() {
			while (true) {
				try {
					if ( !showMirrorCircleFlag ) {
						sleep( 200);
						continue;
					}
					showMirrorCircleFlag = false;
					
					Graphics2D g2 = (Graphics2D)ImageMirrorLabel.getGraphics();
					int Xc = Utils.mirror2Center[ 0];
					int Yc = Utils.mirror2Center[ 1];
					g2.setStroke(new BasicStroke( 3.0f));
					if ( Xc >= 0 & Yc >= 0) {
						g2.setColor( Color.yellow);
						Ellipse2D circle = new Ellipse2D.Double( Xc - 140, Yc - 140, 280, 280);
						g2.draw( circle);
					}
				} catch( Exception ex) {
					// keep polling after a failed draw
				}
			}
		}
	};
	public static boolean showMotorCircleFlag = false;
	/**
	 * Works like the mirror thread, but draws an orange ring of radius 50 around the motor at row
	 * motorIndex - 1. The flag is raised only after the click handler has set motorIndex, so the
	 * row is never -2.
	 */
	private Thread showMotorReferenceThread = new Thread() {
		public synchronized void run() {
			while (true) {
				try {
					if ( !showMotorCircleFlag) {
						sleep( 200);
						continue;
					}
					showMotorCircleFlag = false;

					@SuppressWarnings("unused")
					GradientPaint rosso_bianco = new GradientPaint(0, 0, Color.RED, 500, 0, Color.WHITE);

					Graphics2D g2 = (Graphics2D)ImageMirrorLabel.getGraphics();
					int Xc = Utils.motor2Center[ motorIndex - 1][0];
					int Yc = Utils.motor2Center[ motorIndex - 1][1];
					g2.setStroke(new BasicStroke( 2.0f));
					if ( Xc >= 0 & Yc >= 0) {
						g2.setColor( Color.ORANGE);
						Ellipse2D circle = new Ellipse2D.Double( Xc - 50, Yc - 50, 100, 100);
						g2.draw( circle);
					}
				} catch( Exception ex) {
					// keep polling after a failed draw
				}
			}
		}
	};
	/**
	 * Every second it compares the client's heartbeat counter with the last seen value. On a
	 * change the label toggles between gray and green; with no change it turns red. For example,
	 * 41→42 turns the initial blue to gray, 42→43 gives green, 43→43 gives red, and the next
	 * change goes from red to gray.
	 */
	private Thread heartBeatThread = new Thread() {
		public synchronized void run() {
			// The starting value is captured once when the thread starts; after Reconnect the
			// first comparison is against the old client's last counter.
			int oldValue = m12OpcuaClient.heartbeat;
			while (true) {
				try {
					while (true) {
						try {
							sleep( 1000);
						} catch( Exception ex) { }

						if (oldValue != m12OpcuaClient.heartbeat) {
							oldValue = m12OpcuaClient.heartbeat;
							// Identity comparison works because the colours set here are always
							// the Color.gray, green and red constants.
							if ( heartbeatLabel.getForeground() == Color.gray) {
								heartbeatLabel.setForeground(Color.green);
							} else {
								heartbeatLabel.setForeground(Color.gray);
							}
						} else {
							heartbeatLabel.setForeground(Color.red);
						}
					}
				} catch( Exception ex) {
				}
			}
		}
	};
	
	private JTextField pistonTextField;
	private JTextField tilt_XTextField;
	private JTextField tilt_YTextField;
	/**
	 * Public pause switch: while it is false, ShowDataThread does not refresh the labels.
	 */
	public boolean startShowDataThread = true;
	/**
	 * Waits in 300 ms steps until refresh is enabled and the client reports a connection, then
	 * copies values once per second. Mirror and motor values come from static fields of
	 * M12OpcuaClient; the heartbeat and time stamp come from the current instance. After an
	 * exception it prints the message and backs off 5 s.
	 */
	private Thread ShowDataThread = new Thread() {
		public synchronized void run() {
			while (true) {
				try {
					if ( !(startShowDataThread && m12OpcuaClient.client.isConnected())) {
						sleep( 300);
						continue;
					}
					
					try {
						sleep( 1000);
					} catch( Exception ex) {}

					pistonLabel.setText( "Offset= " + M12OpcuaClient.m2_mirror_center_pos);
					tilt_XLabel.setText( "Tilt_X= " + M12OpcuaClient.m2_mirror_tilt_x);
					tilt_YLabel.setText( "Tilt_Y= " + M12OpcuaClient.m2_mirror_tilt_y);
					
					pistonMotorLabel.setText( "Offset= " + M12OpcuaClient.m2_motor_pos);
					
					heartbeatLabel.setText( String.valueOf( m12OpcuaClient.heartbeat));
					textFieldTime.setText("Last:" + m12OpcuaClient.isoStamp);

				} catch( Exception ex) {
					System.out.println( "M2 ShowDataThread Exception: " + ex.getMessage());
					try {
						sleep( 5000);
					} catch( Exception e) {}
				}
			}
		}
	};
	private JTextField motorTextField;
	private JTextField textFieldTime;
	/**
	 * Writes a single boolean to the named node. A null button skips the enabled check, as the
	 * menu items do, while a disabled button makes the call do nothing. Service and status errors
	 * are shown on the status line instead of being thrown.
	 */
	public void sendCommand( JButton btn, String nodeName, boolean value) {
		try {
			if ( btn != null && !btn.isEnabled()) return;
			outputInfo( "--> Command: " + nodeName);
			m12OpcuaClient.client.writeValue( m12OpcuaClient.getNodeId( nodeName), value);
		} catch( ServiceException | StatusException e1) {
			outputInfo( "Error on " + nodeName + e1.getMessage());
		}
	}
}
