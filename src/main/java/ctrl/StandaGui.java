/*
 * Swing control panel for one motor controller driven through the JXimc native binding. The
 * constructor builds instance components and calls initialize, which loads the native libraries,
 * starts two background threads and wires buttons that send move, zero, brake, border-stop, speed
 * and stop commands to the device handle standaDevice. ReadThread polls device status every 200 ms
 * while startReadThread is true, writing decoded flags into StandaUtils statics and into the
 * labels. HomeThread runs a homing sequence each time startHomeThread is set. The handle, both
 * flags and gotoLeftHome are plain fields shared by the listeners and both threads; Open must
 * succeed before polling starts, and closeDevice stops polling before releasing the handle.
 */
package ctrl;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import myproc.Utils;
import oc.client.CreateRoundButton;

import ru.ximc.libximc.JXimc;

/**
 * The static labels, checkboxes and step field are shared by every instance, while the device
 * handle, the flags and the two threads belong to each instance.
 */
public class StandaGui extends JFrame
{
	/**
	 * Returns the code the constructor stored through setDeviceCode, which replaces the field's
	 * initial value.
	 */
	public String getDeviceCode()
	{
		return deviceCode;
	}
	public void setDeviceCode(String deviceCode)
	{
		this.deviceCode = deviceCode;
	}
	/**
	 * Reassigned by initialize on each construction, so it refers to the step field of the most
	 * recently built frame; the left and right buttons read the step count from it.
	 */
	public static JTextField enterStepValueField;
	public static JLabel deviceNameLabel;
	public static JLabel opcuaNameLabel;

	/**
	 * Overwritten by every ReadThread poll with the device's external I/O settings.
	 */
	public static JXimc.extio_settings_t externalIO;
	/**
	 * Shared buffer: the brake buttons use it for read-modify-write, and ReadThread overwrites it
	 * with the latest brake settings on every poll.
	 */
	public static JXimc.brake_settings_t brakeSetting;
	public static JCheckBox stoptLeftCheckBox;
	public static JCheckBox stopRightCheckBox;

	/**
	 * Runs once when the class loads, so every frame shares these labels and checkboxes;
	 * initialize adds them to the frame being built and attaches new mouse listeners to the
	 * checkboxes each time.
	 */
	static
	{
		deviceNameLabel = new JLabel("DeviceName:");
		opcuaNameLabel = new JLabel("Steps");
		stoptLeftCheckBox = new JCheckBox("Left");
		stopRightCheckBox = new JCheckBox("Right");
	}

	/**
	 * Replaced in the constructor by the value passed in.
	 */
	private String deviceCode = "OC\t";

	/**
	 * Holds the device address that Open trims and passes to open_device.
	 */
	public JTextField inputdeviceLabel;
	public JLabel outputInfoLabel;
	/**
	 * Rewritten by ReadThread on each poll; Open also writes its failure message here.
	 */
	public JTextArea infoTextArea;

	public ButtonGroup moveRadioGroup;
	public JRadioButton absoluteRadioButton;
	public JRadioButton relativeRadioButton;
	public JRadioButton jogRadioButton;

	/**
	 * Chosen by the Home buttons and read once at the start of each homing run to pick the
	 * direction.
	 */
	public boolean gotoLeftHome;

	/**
	 * Updated by ReadThread on each poll from the status temperature.
	 */
	public JLabel temperatureLabel;

	// -1 means no device is open
	public int standaDevice = -1;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Builds the frame on the Swing event thread with an empty device code; exceptions thrown
		// during construction are printed, not rethrown.
		EventQueue.invokeLater(new Runnable()
                               {
                                   public void run()
                                   {
                                       try
                                       {
                                           StandaGui window = new StandaGui("");
                                           window.setVisible(true);
                                       }
                                       catch (Exception e)
                                       {
                                           e.printStackTrace();
                                       }
                                   }
                               });
	}

	/**
	 * Create the application.
	 */
	public StandaGui(String deviceCode)
	{
		// Instance components are created here, before initialize, because initialize lays them
		// out and the listeners it registers refer to them.
		setIconImage(Utils.standaIcon.getImage());

		this.inputdeviceLabel = new JTextField();
		this.outputInfoLabel = new JLabel("--------");
		this.infoTextArea = new JTextArea();

		this.moveRadioGroup = new ButtonGroup();
		this.absoluteRadioButton = new JRadioButton("Abs");
		this.relativeRadioButton = new JRadioButton("Rel");
		this.jogRadioButton = new JRadioButton("Jog");

		this.gotoLeftHome = true;
		this.temperatureLabel = new JLabel("Temp:");

		setDeviceCode(deviceCode);

		initialize();
	}

	public void closeDevice()
	{
		System.out.println("Closing device");
		// Cleared first, so ReadThread's next pass sleeps instead of querying the handle being
		// closed.
		startReadThread = false;

		try
		{
			// The guard keeps close_device from being called with the -1 marker; any exception
			// from the close is discarded, so the handle is still reset below.
			if (standaDevice != -1)
				JXimc.close_device(standaDevice);
		}
		catch (Exception e)
		{
		}
		// Reset even if the close failed, so the buttons' -1 checks treat the device as closed
		// afterwards.
		standaDevice = -1;
	}

	public void initLibrary()
	{
		String jniName = "";
		// A value of os.name starting with windows, in any case, selects libjximc; anything else
		// selects jximc. System.loadLibrary adds the platform's prefix and extension to the name.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
		{
			jniName = "libjximc";
		}
		else
		{
			jniName = "jximc";
		}
		System.out.println(System.getProperty("java.library.path"));
		// The three native libraries are loaded before the JNI wrapper, and set_bindy_key runs
		// only after all four load; a missing library makes loadLibrary throw UnsatisfiedLinkError
		// and no later step runs.
		System.loadLibrary("bindy");
		System.loadLibrary("xiwrapper");
		System.loadLibrary("libximc");
		System.loadLibrary(jniName);
		JXimc.set_bindy_key("keyfile.sqlite");
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize()
	{
		// Native libraries must be loaded before any JXimc call; the threads started next call the
		// library only once their flags are set.
		initLibrary();

		// Both threads loop for the life of the process and idle on sleeps until Open sets
		// startReadThread or a Home button sets startHomeThread.
		ReadThread.start();

		HomeThread.start();

		// With DO_NOTHING_ON_CLOSE set below, the close box only hides the frame: the device stays
		// open and both threads keep running. Only EXIT closes the device and ends the process.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				deviceNameLabel.setText("Ciao....");
				setVisible(false);
			}
		});

		/* Use the Nimbus look and feel if it is installed. */
		try
		{
			// Switches to Nimbus when it is installed; if the lookup or the switch throws, the
			// default look and feel stays.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
				if ("Nimbus".equals(info.getName()))
				{
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		}
		catch (Exception e)
		{
			/* Nimbus not available: keep the default look and feel. */
		}

		setTitle("StandaGui");
		setResizable(false);

		getContentPane().setBackground(Color.LIGHT_GRAY);
		setBounds(100, 100, 615, 364);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// With a null layout every component is placed by its own setBounds call, and the frame is
		// not resizable, so it stays at the size those positions assume.
		getContentPane().setLayout(null);

		deviceNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		deviceNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));

		deviceNameLabel.setBounds(6, 6, 102, 25);
		deviceNameLabel.setForeground(Color.BLUE);
		getContentPane().add(deviceNameLabel);

		// Step count for relative and absolute moves; it starts at 0, so a click without editing
		// sends a zero-step move.
		enterStepValueField = new JTextField();
		enterStepValueField.setText("0");
		enterStepValueField.setHorizontalAlignment(SwingConstants.CENTER);
		enterStepValueField.setFont(new Font("Tahoma", Font.BOLD, 12));
		enterStepValueField.setBackground(new Color(255, 255, 230));
		enterStepValueField.setBounds(65, 61, 50, 26);
		getContentPane().add(enterStepValueField);
		enterStepValueField.setColumns(10);

		final JButton openButton = new JButton("Open");
		openButton.addMouseListener(new MouseAdapter()
								{
									@Override
									public void mouseClicked(MouseEvent e) {
										// The address text is trimmed before opening, so stray
										// spaces around it do not change the device opened.
										standaDevice = JXimc.open_device(inputdeviceLabel.getText().trim());
										System.out.println("deviceName=" + inputdeviceLabel.getText().trim() + "  " + standaDevice);
										// A -1 result means the open failed; the handle stays -1
										// and polling is not enabled.
										if (standaDevice == -1)
										{
											infoTextArea.setText("Cannot open a device");
											return;
										}

										// Order: sync the border checkboxes from the device, then
										// enable polling, then print the move settings to standard
										// output.
										viewStopBorder();

										startReadThread = true;
										getMotorCalibration();
									}
								});
		openButton.setForeground(Color.BLUE);
		openButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		deviceNameLabel.setLabelFor(openButton);
		openButton.setBackground(new Color(50, 205, 50));
		openButton.setBounds(512, 5, 83, 28);
		getContentPane().add(openButton);

		JButton leftVersusButton = new JButton("<");
		leftVersusButton.addMouseListener(new MouseAdapter()
									  {
										  @Override
										  public void mouseClicked(MouseEvent e) {
											  // Every move button refuses to act while the handle
											  // is -1 and reports that in the status label.
											  if (standaDevice == -1)
											  {
												  outputInfoLabel.setText(" sorry NO device is OPEN ");
												  return;
											  }
											  // Jog mode starts a continuous leftward move that
											  // runs until STOP; the step fields are ignored.
											  if (jogRadioButton.isSelected())
											  {
												  JXimc.command_left(standaDevice);
											  }
											  else
											  {
												  // Both fields are parsed on each click; non-numeric
												  // text makes parseInt throw NumberFormatException
												  // before any command is sent.
												  int nSteps = Integer.parseInt(enterStepValueField.getText().trim());
												  int nUSteps = Integer.parseInt(enterMicroStepValueField.getText().trim());

												  // Relative mode negates both parts, so Steps 100 and
												  // uSteps 5 send movr(-100, -5). Absolute mode sends
												  // the same target as the right button does.
												  if (relativeRadioButton.isSelected())
												  {
													  // The cast to short keeps only the low 16 bits, so a
													  // uSteps entry of 70000 becomes -4464 after
													  // negation.
													  JXimc.command_movr(standaDevice, -nSteps, (short)( - nUSteps));
												  }
												  else
													  if (absoluteRadioButton.isSelected())
													  {
														  JXimc.command_move(standaDevice, nSteps, (short)nUSteps);
													  }
											  }
										  }
									  });
		leftVersusButton.setForeground(new Color(0, 0, 0));
		leftVersusButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		leftVersusButton.setBackground(Color.LIGHT_GRAY);
		leftVersusButton.setBounds(16, 61, 50, 26);
		getContentPane().add(leftVersusButton);

		opcuaNameLabel.setBackground(Color.YELLOW);
		opcuaNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		opcuaNameLabel.setForeground(Color.BLACK);
		opcuaNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));

		opcuaNameLabel.setBounds(65, 41, 50, 25);
		getContentPane().add(opcuaNameLabel);

		JButton closeButton = new JButton("Close");
		closeButton.addMouseListener(new MouseAdapter()
								 {
									 @Override
									 public void mouseClicked(MouseEvent e) {
										 // Closing only releases the handle and stops polling; the
										 // frame stays open and Open can be used again.
										 closeDevice();
									 }
								 });
		closeButton.setForeground(Color.BLUE);
		closeButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		closeButton.setBackground(Color.ORANGE);
		closeButton.setBounds(512, 32, 83, 28);
		getContentPane().add(closeButton);

		// Initial text of the address field that Open passes, trimmed, to open_device.
		inputdeviceLabel.setText("xi-com:\\\\.\\COM14");
		inputdeviceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		inputdeviceLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		inputdeviceLabel.setColumns(10);
		inputdeviceLabel.setBackground(new Color(255, 255, 230));
		inputdeviceLabel.setBounds(101, 4, 173, 24);
		getContentPane().add(inputdeviceLabel);

		outputInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		outputInfoLabel.setForeground(Color.BLACK);
		outputInfoLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		outputInfoLabel.setBackground(Color.YELLOW);
		outputInfoLabel.setBounds(6, 265, 589, 25);
		getContentPane().add(outputInfoLabel);

		JButton rightVersusButton = new JButton(">");
		rightVersusButton.addMouseListener(new MouseAdapter()
									   {
										   @Override
										   public void mouseClicked(MouseEvent e) {
										                   if (standaDevice == -1)
										                   {
										                       outputInfoLabel.setText(" sorry NO device is OPEN ");
										                       return;
										                   }
										                   if (jogRadioButton.isSelected())
										                   {
										                       JXimc.command_right(standaDevice);
										                   }
										                   else
										                   {
										                       int nSteps = Integer.parseInt(enterStepValueField.getText().trim());
										                       int nUSteps = Integer.parseInt(enterMicroStepValueField.getText().trim());
										                       if (relativeRadioButton.isSelected())
										                       {
										                           // The right button sends the values unchanged: Steps
										                           // 100 and uSteps 5 give movr(100, 5).
										                           JXimc.command_movr(standaDevice, nSteps, (short)nUSteps);
										                       }
										                       else
										                           if (absoluteRadioButton.isSelected())
										                           {
										                               JXimc.command_move(standaDevice, nSteps, (short)nUSteps);
										                           }
										                   }
										               }
									   });
		rightVersusButton.setForeground(Color.BLACK);
		rightVersusButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		rightVersusButton.setBackground(Color.LIGHT_GRAY);
		rightVersusButton.setBounds(163, 61, 50, 26);
		getContentPane().add(rightVersusButton);

		// Assigned here, after the left and right listeners that read it are registered; those
		// listeners run only on a click, by which time the field exists.
		enterMicroStepValueField = new JTextField();
		enterMicroStepValueField.setText("0");
		enterMicroStepValueField.setHorizontalAlignment(SwingConstants.CENTER);
		enterMicroStepValueField.setFont(new Font("Tahoma", Font.BOLD, 12));
		enterMicroStepValueField.setColumns(10);
		enterMicroStepValueField.setBackground(new Color(255, 255, 230));
		enterMicroStepValueField.setBounds(115, 61, 50, 26);
		getContentPane().add(enterMicroStepValueField);

		JLabel lblUsteps = new JLabel("uSteps");
		lblUsteps.setHorizontalAlignment(SwingConstants.CENTER);
		lblUsteps.setForeground(Color.BLACK);
		lblUsteps.setFont(new Font("Tahoma", Font.BOLD, 10));
		lblUsteps.setBackground(Color.YELLOW);
		lblUsteps.setBounds(111, 42, 50, 25);
		getContentPane().add(lblUsteps);

		// The scroll pane holds infoTextArea, which ReadThread refills with status text on every
		// poll.
		JScrollPane infoScrollPane = new JScrollPane();
		infoScrollPane.setBounds(286, 7, 197, 250);
		getContentPane().add(infoScrollPane);

		infoTextArea.setText(">");
		infoTextArea.setForeground(Color.BLUE);
		infoTextArea.setBackground(SystemColor.control);
		infoScrollPane.setViewportView(infoTextArea);

		JLabel lblExtio = new JLabel("Stop@Border::");
		lblExtio.addMouseListener(new MouseAdapter()
							  {
								  @Override public void mouseClicked(MouseEvent e) {
								  }
							  });
		lblExtio.setHorizontalAlignment(SwingConstants.LEFT);
		lblExtio.setForeground(Color.BLACK);
		lblExtio.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblExtio.setBackground(Color.YELLOW);
		lblExtio.setBounds(8, 112, 93, 26);
		getContentPane().add(lblExtio);

		JLabel lblBrake = new JLabel("Brake");
		lblBrake.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrake.setForeground(Color.BLACK);
		lblBrake.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblBrake.setBackground(Color.YELLOW);
		lblBrake.setBounds(88, 138, 102, 26);
		getContentPane().add(lblBrake);

		JButton brakeOutButton = new JButton("Out");
		brakeOutButton.addMouseListener(new MouseAdapter()
									{
										@Override
										public void mouseClicked(MouseEvent e) {
											// This handler does not test standaDevice. It fetches
											// the current brake settings, changes only BrakeFlags
											// to 0 and writes the whole structure back; ReadThread
											// reports 1 as IN and any other value as OUT.
											brakeSetting = JXimc.get_brake_settings(standaDevice);
											brakeSetting.BrakeFlags = 0;
											JXimc.set_brake_settings(standaDevice, brakeSetting);
										}
									});
		brakeOutButton.setForeground(Color.BLACK);
		brakeOutButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		brakeOutButton.setBackground(Color.LIGHT_GRAY);
		brakeOutButton.setBounds(76, 160, 62, 26);
		getContentPane().add(brakeOutButton);

		JButton brakeInButton = new JButton("In");
		brakeInButton.addMouseListener(new MouseAdapter()
								   {
									   @Override
									   public void mouseClicked(MouseEvent e) {
										   // Same read-modify-write as Out, with BrakeFlags set to
										   // 1, which ReadThread shows as IN.
										   brakeSetting = JXimc.get_brake_settings(standaDevice);
										   brakeSetting.BrakeFlags = 1;
										   JXimc.set_brake_settings(standaDevice, brakeSetting);
									   }
								   });
		brakeInButton.setForeground(Color.BLACK);
		brakeInButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		brakeInButton.setBackground(Color.LIGHT_GRAY);
		brakeInButton.setBounds(138, 160, 62, 26);
		getContentPane().add(brakeInButton);

		final JButton stopButton = new CreateRoundButton("STOP");
		stopButton.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		stopButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Listens to mousePressed, so the stop is sent as soon as the button goes down instead of
		// waiting for a press and release as mouseClicked would.
		stopButton.addMouseListener(new MouseAdapter()
								 {
									 @Override
									 public void mousePressed(MouseEvent e) {
										 // command_sstp is a soft stop. It ends jog moves and
										 // homing moves alike, and clearing startHomeThread ends
										 // the homing sequence after the move under way.
										 startHomeThread = false;
										 JXimc.command_sstp(standaDevice);
									 }
								 });
		stopButton.setForeground(Color.BLUE);
		stopButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		stopButton.setBackground(Color.RED);
		stopButton.setBounds(512, 212, 83, 30);
		getContentPane().add(stopButton);

		final JButton setZeroButton = new JButton("SetZero");
		setZeroButton.addMouseListener(new MouseAdapter()
									   {
										   @Override
										   public void mouseClicked(MouseEvent e) {
										                   if (standaDevice == -1)
										                   {
										                       outputInfoLabel.setText(" sorry NO device is OPEN ");
										                       return;
										                   }
										                   // Sets the device's current position as its new
										                   // zero; ReadThread shows the new position on its
										                   // next poll.
										                   JXimc.command_zero(standaDevice);
										               }
									   });
		setZeroButton.setForeground(Color.BLUE);
		setZeroButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		setZeroButton.setBackground(Color.ORANGE);
		setZeroButton.setBounds(512, 87, 81, 23);
		getContentPane().add(setZeroButton);

		// viewStopBorder changes these boxes through setSelected, which fires no mouse event, so
		// syncing from the device does not write settings back.
		stoptLeftCheckBox.addMouseListener(new MouseAdapter()
									    {
										    @Override
										    public void mouseClicked(MouseEvent e) {
											    // Read-modify-write of the edge settings: only
											    // BORDER_STOP_LEFT is set or cleared, and all other
											    // BorderFlags bits are written back as read.
											    JXimc.edges_settings_t edgeStructure = JXimc.get_edges_settings(standaDevice);
											    if (stoptLeftCheckBox.isSelected())
											    {
												    edgeStructure.BorderFlags |= JXimc.BORDER_STOP_LEFT;
											    }
											    else
											    {
												    edgeStructure.BorderFlags &= ~JXimc.BORDER_STOP_LEFT;
											    }

											    JXimc.set_edges_settings(standaDevice, edgeStructure);
										    }
									    });
		stoptLeftCheckBox.setBounds(98, 116, 50, 18);
		getContentPane().add(stoptLeftCheckBox);

		stopRightCheckBox.addMouseListener(new MouseAdapter()
									   {
										   @Override
										   public void mouseClicked(MouseEvent e) {
											   // Same read-modify-write as the left box, touching
											   // only BORDER_STOP_RIGHT.
											   JXimc.edges_settings_t edgeStructure = JXimc.get_edges_settings(standaDevice);
											   if (stopRightCheckBox.isSelected())
											   {
												   edgeStructure.BorderFlags |= JXimc.BORDER_STOP_RIGHT;
											   }
											   else
											   {
												   edgeStructure.BorderFlags &= ~JXimc.BORDER_STOP_RIGHT;
											   }

											   JXimc.set_edges_settings(standaDevice, edgeStructure);
										   }
									   });
		stopRightCheckBox.setBounds(153, 116, 60, 18);
		getContentPane().add(stopRightCheckBox);

		// Grouping makes the three modes exclusive; the move buttons test them in the order jog,
		// relative, absolute.
		moveRadioGroup.add(jogRadioButton);
		moveRadioGroup.add(relativeRadioButton);
		moveRadioGroup.add(absoluteRadioButton);

		jogRadioButton.setBorderPainted(true);
		jogRadioButton.setBackground(new Color(153, 204, 0));
		jogRadioButton.setBounds(220, 45, 62, 21);
		getContentPane().add(jogRadioButton);

		// Relative is the default mode; from here on a click on another mode moves the selection,
		// so one mode is always selected.
		relativeRadioButton.setSelected(true);

		relativeRadioButton.setBorderPainted(true);
		relativeRadioButton.setBackground(new Color(153, 204, 0));
		relativeRadioButton.setBounds(220, 66, 62, 21);
		getContentPane().add(relativeRadioButton);

		absoluteRadioButton.setBorderPainted(true);
		absoluteRadioButton.setBackground(new Color(153, 204, 0));
		absoluteRadioButton.setBounds(220, 88, 62, 21);
		getContentPane().add(absoluteRadioButton);

		JLabel speedNameLabel = new JLabel("Speed-uSpd:");
		speedNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		speedNameLabel.setForeground(Color.BLACK);
		speedNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		speedNameLabel.setBackground(Color.YELLOW);
		speedNameLabel.setBounds(16, 199, 93, 25);
		getContentPane().add(speedNameLabel);

		enterSpeedTextField = new JTextField();
		enterSpeedTextField.setText("0");
		enterSpeedTextField.setHorizontalAlignment(SwingConstants.CENTER);
		enterSpeedTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		enterSpeedTextField.setColumns(10);
		enterSpeedTextField.setBackground(new Color(255, 255, 230));
		enterSpeedTextField.setBounds(105, 198, 50, 26);
		getContentPane().add(enterSpeedTextField);

		enterUSpeedTextField = new JTextField();
		enterUSpeedTextField.setText("0");
		enterUSpeedTextField.setHorizontalAlignment(SwingConstants.CENTER);
		enterUSpeedTextField.setFont(new Font("Tahoma", Font.BOLD, 12));
		enterUSpeedTextField.setColumns(10);
		enterUSpeedTextField.setBackground(new Color(255, 255, 230));
		enterUSpeedTextField.setBounds(155, 198, 50, 26);
		getContentPane().add(enterUSpeedTextField);

		JButton speedSetButton = new JButton("Set");
		speedSetButton.addMouseListener(new MouseAdapter()
									{
										@Override
										public void mouseClicked(MouseEvent e) {
										    try
										    {
										        // Fetches the engine settings, replaces only
										        // NomSpeed and uNomSpeed and writes the structure
										        // back; engineStructure keeps the last structure
										        // sent.
										        engineStructure = JXimc.get_engine_settings(standaDevice);

										        engineStructure.NomSpeed = Integer.parseInt(enterSpeedTextField.getText());
										        // The cast to byte keeps only the low 8 bits, so an
										        // entry of 300 becomes 44.
										        engineStructure.uNomSpeed = (byte)Integer.parseInt(enterUSpeedTextField.getText());

										        JXimc.set_engine_settings(standaDevice, engineStructure);
										    }
										    catch (Exception ex)
										    {
										        // Parse errors and library exceptions land here; the
										        // settings are written only if both fields parse.
										        System.out.println("error engineStructure setValues... ");
										    }

										}
									});
		speedSetButton.setForeground(Color.BLACK);
		speedSetButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		speedSetButton.setBackground(Color.LIGHT_GRAY);
		speedSetButton.setBounds(212, 198, 62, 25);
		getContentPane().add(speedSetButton);

		JButton homeLeftButton = new JButton("HomeLeft");
		homeLeftButton.addMouseListener(new MouseAdapter()
									{
										@Override
										public void mouseClicked(MouseEvent e) {
										                                                       if (standaDevice == -1)
										                                                       {
										                                                           outputInfoLabel.setText(" sorry NO device is OPEN ");
										                                                           return;
										                                                       }
										                                                       // Direction is stored before the busy check, so it
										                                                       // is overwritten even while a run is under way;
										                                                       // HomeThread reads it only at the start of a run, so
										                                                       // the change applies to the next run.
										                                                       gotoLeftHome = true;

										                                                       // startHomeThread doubles as a busy flag. It stays
										                                                       // true until HomeThread ends the sequence, STOP
										                                                       // cancels it or it fails.
										                                                       if (startHomeThread)
										                                                       {
										                                                           outputInfoLabel.setText(" command Already actived.. wait.. or press STOP");
										                                                       }
										                                                       else
										                                                       {
										                                                           startHomeThread = true;
										                                                       }
										                                                   }
									});
		homeLeftButton.setForeground(Color.BLUE);
		homeLeftButton.setFont(new Font("Tahoma", Font.BOLD, 10));
		homeLeftButton.setBackground(Color.PINK);
		homeLeftButton.setBounds(512, 115, 83, 23);
		getContentPane().add(homeLeftButton);

		JButton homeRightButton = new JButton("HomeRight");
		homeRightButton.addMouseListener(new MouseAdapter()
									 {
										 @Override
										 public void mouseClicked(MouseEvent e) {
											 if (standaDevice == -1)
											 {
												 outputInfoLabel.setText(" sorry NO device is OPEN ");
												 return;
											 }
											 // Same as HomeLeft, with the direction set for a
											 // right-side run.
											 gotoLeftHome = false;
											 if (startHomeThread)
											 {
												 outputInfoLabel.setText(" command Already actived.. wait.. or press STOP");
											 }
											 else
											 {
												 startHomeThread = true;
											 }
										 }
									 });
		homeRightButton.setForeground(Color.BLUE);
		homeRightButton.setFont(new Font("Tahoma", Font.BOLD, 10));
		homeRightButton.setBackground(Color.PINK);
		homeRightButton.setBounds(512, 141, 83, 23);
		getContentPane().add(homeRightButton);

		temperatureLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		temperatureLabel.setHorizontalAlignment(SwingConstants.CENTER);
		temperatureLabel.setForeground(Color.BLACK);
		temperatureLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		temperatureLabel.setBackground(Color.YELLOW);
		temperatureLabel.setBounds(512, 182, 81, 18);
		getContentPane().add(temperatureLabel);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		// The EXIT button sits in the menu bar rather than in the content pane.
		menuBar.add(exitButton);
		exitButton.addMouseListener(new MouseAdapter()
								{
									@Override
									public void mouseClicked(MouseEvent e) {
										// closeDevice runs first, so the handle is released and
										// polling stopped before the process ends.
										closeDevice();
										System.exit(0);
									}

								});
		exitButton.setForeground(Color.BLUE);
		exitButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		exitButton.setBackground(Color.LIGHT_GRAY);

	}

	/**
	 * Set by a successful Open and cleared by closeDevice; ReadThread polls the device only while
	 * it is true.
	 */
	public boolean startReadThread = false;

	/**
	 * Position and microstep position from the latest status poll; they keep their last value
	 * while polling is off.
	 */
	public int currentPos;

	public int currentUPos;

	/**
	 * Written by ReadThread on each poll and by viewStopBorder; each write replaces the whole
	 * structure.
	 */
	public JXimc.edges_settings_t edgeStructure = null;

	public JXimc.status_t stateStructure = null;

	public JXimc.engine_settings_t engineStructure = null;

	/**
	 * Fetches the move settings fresh on each call and returns their Speed; HomeThread derives the
	 * fast homing speed from it.
	 */
	public int getSpeed(int axNo)
	{
		JXimc.move_settings_t moveSettings = JXimc.get_move_settings(axNo);
		System.out.println("<<< speed " + moveSettings.Speed);

		return moveSettings.Speed;
	}

	/**
	 * Like getSpeed, but returns the microstep part uSpeed, which HomeThread also divides by 10.
	 */
	public byte getUSpeed(int axNo)
	{
		JXimc.move_settings_t moveSettings = JXimc.get_move_settings(axNo);
		System.out.println("<<< speed " + moveSettings.uSpeed);

		return moveSettings.uSpeed;
	}

	/**
	 * Each of these getters makes its own get_move_settings call, so two getters called in a row
	 * may see different settings if they change in between.
	 */
	public short getAccel(int axNo)
	{
		JXimc.move_settings_t moveSettings = JXimc.get_move_settings(axNo);
		System.out.println("<<< speed " + moveSettings.Accel);

		return moveSettings.Accel;
	}

	public short getDecel(int axNo)
	{
		JXimc.move_settings_t moveSettings = JXimc.get_move_settings(axNo);
		System.out.println("<<< speed " + moveSettings.Speed);

		return moveSettings.Decel;
	}

	/**
	 * Prints the move settings to standard output after Open; nothing is stored.
	 */
	public void getMotorCalibration()
	{
		JXimc.move_settings_t moveSettings = JXimc.get_move_settings(standaDevice);
		System.out.println("<<< speed " + moveSettings.Speed);
		System.out.println("<<< uspeed " + moveSettings.uSpeed);
		System.out.println("<<< Acc " + moveSettings.Accel);
		System.out.println("<<< decel " + moveSettings.Decel);
		System.out.println("<<< MoveFlags " + moveSettings.MoveFlags);
	}

	// Polls the device status while reading is enabled and shows it in the GUI
	private Thread ReadThread = new Thread()
	{
		// Field initializers run before the constructor body, so this thread exists when
		// initialize starts it. Each pass either reports a pending exception or, while
		// startReadThread is true, sleeps 200 ms and polls; otherwise it sleeps 300 ms.
		synchronized public void run()
		{
			boolean result = false;
			Exception e = null;

			while (true)
			{
				// An exception from the previous pass is shown in the status label in place of one
				// poll, and the loop then resumes polling.
				if (result)
				{
					outputInfoLabel.setText("Exception: " + e.getMessage());
					result = false;
				}
				else
					try
					{
						if (startReadThread)
						{
							// Sleep
							try
							{
								Thread.sleep(200);
							}
							catch (Exception ex2)
							{
							};

							// Three reads per pass, status, edge settings and external I/O; each
							// overwrites its shared field, so other code sees the latest poll.
							stateStructure = JXimc.get_status(standaDevice);
							edgeStructure = JXimc.get_edges_settings(standaDevice);
							externalIO = JXimc.get_extio_settings(standaDevice);

							outputInfoLabel.setText("CurPos=" + stateStructure.CurPosition + " uCurPos=" + stateStructure.uCurPosition + "  MvCmdSts=" + stateStructure.MvCmdSts + "  MoveSts=" + stateStructure.MoveSts + "  Flags=" + stateStructure.Flags + "  CurT=" + stateStructure.CurT + "  GPIO="+stateStructure.GPIOFlags );

							// Cached for other code; updated only while polling is enabled.
							currentPos = stateStructure.CurPosition;
							currentUPos = stateStructure.uCurPosition;

							// GPIOFlags
							if ((stateStructure.GPIOFlags & StandaUtils.STATE_RIGHT_EDGE) == StandaUtils.STATE_RIGHT_EDGE)
							{
								StandaUtils.switchRightStatus = true;
							}
							else
							{
								StandaUtils.switchRightStatus = false;
							}
							// Each test requires every bit of the mask to be set; the StandaUtils
							// statics are rewritten to true or false on every poll, so they always
							// reflect the latest status.
							if ((stateStructure.GPIOFlags & StandaUtils.STATE_LEFT_EDGE) == StandaUtils.STATE_LEFT_EDGE)
							{
								StandaUtils.switchLeftStatus = true;
							}
							else
							{
								StandaUtils.switchLeftStatus = false;
							}

							// MvCmdSts
							if ((stateStructure.MvCmdSts & StandaUtils.MVCMD_RUNNING) == StandaUtils.MVCMD_RUNNING)
							{
								StandaUtils.runningStatus = true;
							}
							else
							{
								StandaUtils.runningStatus = false;
							}
							if ((stateStructure.MvCmdSts & StandaUtils.MVCMD_ERROR) == StandaUtils.MVCMD_ERROR)
							{
								StandaUtils.moveErrorStatus = true;
							}
							else
							{
								StandaUtils.moveErrorStatus = false;
							}

							if ((stateStructure.Flags & StandaUtils.STATE_ALARM) == StandaUtils.STATE_ALARM)
							{
								StandaUtils.alarmStatus = true;
							}
							else
							{
								StandaUtils.alarmStatus = false;
							}

							// setText clears the area on each poll, and the lines below append to
							// it.
							infoTextArea.setText("Pos= " + stateStructure.CurPosition + "  uPos= " + stateStructure.uCurPosition);
							infoTextArea.append("\nSpeed= " + stateStructure.CurSpeed + "  uSpd= " + stateStructure.uCurSpeed);
							infoTextArea.append("\nRunning=" + StandaUtils.runningStatus + "  mvErr= " + StandaUtils.moveErrorStatus);
							infoTextArea.append("\nALARM= " + StandaUtils.alarmStatus);

							infoTextArea.append("\n\nmovingRightStatus=" + StandaUtils.movingRightStatus);
							infoTextArea.append("\nswitchRightStatus=" + StandaUtils.switchRightStatus);
							if ((stateStructure.MvCmdSts & StandaUtils.MVCMD_LEFT) == StandaUtils.MVCMD_LEFT)
							{
								StandaUtils.movingLeftStatus = true;
							}
							else
							{
								StandaUtils.movingLeftStatus = false;
							}

							if ((stateStructure.MvCmdSts & StandaUtils.MVCMD_RIGHT) == StandaUtils.MVCMD_RIGHT)
							{
								StandaUtils.movingRightStatus = true;
							}
							else
							{
								StandaUtils.movingRightStatus = false;
							}
							infoTextArea.append("\n\nmovingLeftStatus=" + StandaUtils.movingLeftStatus);
							infoTextArea.append("\nswitchLeftStatus=" + StandaUtils.switchLeftStatus);

							// The border-stop flags come from the edge settings read in this pass,
							// so changes made through the checkboxes show up on the next poll.
							if ((edgeStructure.BorderFlags & JXimc.BORDER_STOP_LEFT) == JXimc.BORDER_STOP_LEFT)
							{
								StandaUtils.stopBorderLeft = true;
							}
							else
							{
								StandaUtils.stopBorderLeft = false;
							}
							if ((edgeStructure.BorderFlags & JXimc.BORDER_STOP_RIGHT) == JXimc.BORDER_STOP_RIGHT)
							{
								StandaUtils.stopBorderRight = true;
							}
							else
							{
								StandaUtils.stopBorderRight = false;
							}

							infoTextArea.append("\n\nStopBorderLeft=" + StandaUtils.stopBorderLeft);
							infoTextArea.append("\nStopBorderRight=" + StandaUtils.stopBorderRight);

							// A fourth device read per pass; BrakeFlags exactly 0x01 shows IN, any
							// other value OUT.
							brakeSetting = JXimc.get_brake_settings(standaDevice);
							if (brakeSetting.BrakeFlags == 0x01)
							{
								infoTextArea.append("\n\nBrakeStatus= IN");
							}
							else
							{
								infoTextArea.append("\n\nBrakeStatus= OUT");
							}

							// CurT is widened to float before dividing, so a CurT of 253 shows as
							// Temp: 25.3 rather than an integer-truncated 25.
							float fTmp = stateStructure.CurT;
							temperatureLabel.setText("Temp: " + fTmp / 10);
						}
						else
						{
							// Idle wait while no device is polled; an interrupt here is caught
							// below and reported like any other exception.
							Thread.sleep(300);
						}
					}
					catch (Exception ex)
					{
						// The exception is kept and shown on the next pass; the loop itself never
						// ends.
						result = true;
						e = ex;
					}
			}
		}
	};


	/**
	 * Reads the edge settings once and mirrors the two border-stop bits into StandaUtils and into
	 * the checkboxes, so the checkboxes match the device after Open.
	 */
	public void viewStopBorder()
	{

		edgeStructure = JXimc.get_edges_settings(standaDevice);

		if ((edgeStructure.BorderFlags & JXimc.BORDER_STOP_LEFT) == JXimc.BORDER_STOP_LEFT)
		{
			StandaUtils.stopBorderLeft = true;
			stoptLeftCheckBox.setSelected(true);
		}
		else
		{
			StandaUtils.stopBorderLeft = false;
			stoptLeftCheckBox.setSelected(false);
		}

		if ((edgeStructure.BorderFlags & JXimc.BORDER_STOP_RIGHT) == JXimc.BORDER_STOP_RIGHT)
		{
			StandaUtils.stopBorderRight = true;
			stopRightCheckBox.setSelected(true);
		}
		else
		{
			StandaUtils.stopBorderRight = false;
			stopRightCheckBox.setSelected(false);
		}
	}

	/**
	 * The field initializer runs before the constructor body, so initialize can add this button to
	 * the menu bar.
	 */
	private final JButton exitButton = new JButton("EXIT");
	/**
	 * Assigned in initialize; the left, right and speed Set listeners read these fields.
	 */
	private JTextField enterMicroStepValueField;
	private JTextField enterSpeedTextField;
	private JTextField enterUSpeedTextField;

	/**
	 * Set by the Home buttons, cleared by STOP and by HomeThread when a sequence ends or fails.
	 */
	public boolean startHomeThread = false;

	// Runs the homing sequence whenever startHomeThread is set
	private Thread HomeThread = new Thread()
	{
		// One full pass of the loop is one homing run: idle until the flag is set, configure the
		// homing settings, run to the end, back off, home, then clear the flag.
		synchronized public void run()
		{
			boolean result = false;
			Exception e = null;

			while (true)
			{
				if (result)
				{
					outputInfoLabel.setText("Exception: " + e.getMessage());
					result = false;
				}
				else
					try
					{
						// Idle wait; the sequence below starts on the first pass after a Home
						// button sets the flag.
						if (!startHomeThread)
						{
							// Sleep
							Thread.sleep(300);
							continue;
						}

						// The first write sets the fast homing speed to a tenth of the move speed,
						// using integer division: Speed 500 and uSpeed 60 give FastHome 50 and
						// uFastHome 6.
						JXimc.home_settings_t homeStructure = JXimc.get_home_settings(standaDevice);
						int spd = getSpeed(standaDevice) / 10;
						byte uSpd = (byte)(getUSpeed(standaDevice) / 10);
						homeStructure.FastHome = spd;
						homeStructure.uFastHome = uSpd;

						JXimc.set_home_settings(standaDevice, homeStructure);

						// Bit 0x0001 of HomeFlags is cleared for a left run and set for a right
						// run, and HomeDelta is zeroed before the second settings write.
						short HOME_DIR_FIRST = 0x0001;
						homeStructure.HomeFlags &= ~HOME_DIR_FIRST;
						homeStructure.HomeDelta = 0;

						// signDir turns the chosen direction into the sign of the two relative
						// moves below.
						int signDir = 1;
						if (gotoLeftHome)
						{
							homeStructure.HomeFlags &= ~HOME_DIR_FIRST;
						}
						else
						{
							homeStructure.HomeFlags |= HOME_DIR_FIRST;
							signDir = -1;
						}
						JXimc.set_home_settings(standaDevice, homeStructure);

						// Run to the end, back off a little, then do the homing command
						JXimc.command_movr(standaDevice, -1000000 * signDir, (short)0);
						// With signDir 1 the run is -1,000,000 steps, and with -1 it is
						// +1,000,000. The wait blocks until the motor stops, wherever that
						// happens. After each wait a STOP (flag cleared) ends the sequence.
						JXimc.command_wait_for_stop(standaDevice, 300);
						// A STOP during the wait clears the flag; continue then skips the rest,
						// and since the flag is already false, skipping the reset at the bottom
						// changes nothing.
						if (!startHomeThread) continue;

						// Zeroing at the end reached makes the back-off distance count from that
						// point.
						JXimc.command_zero(standaDevice);
						// The back-off goes 200 steps opposite to the run: +200 after a left run,
						// -200 after a right run.
						JXimc.command_movr(standaDevice, 200 * signDir, (short)0);
						JXimc.command_wait_for_stop(standaDevice, 300);
						if (!startHomeThread) continue;

						JXimc.command_zero(standaDevice);

						// The library homing command runs with the settings written above, and the
						// position is zeroed again once it stops.
						JXimc.command_home(standaDevice);
						JXimc.command_wait_for_stop(standaDevice, 300);
						if (!startHomeThread) continue;

						JXimc.command_zero(standaDevice);                  }
					catch (Exception ex)
					{
						result = true;
						e = ex;
						// Skips the reset below. The next pass reports the exception and then
						// clears startHomeThread, so the sequence is not started again.
						continue;
					}

				// Reached after a full sequence and after the pass that reports an exception.
				// Clearing the flag lets the Home buttons start a new run.
				startHomeThread = false;
			}
		}
	};
}
