/*
 * Shows a window with a background diagram of one mirror's operating modes. The Loaded, StandBy,
 * Online and Maintenance buttons each write true to an OPC UA command node, and a background
 * thread polls the mirror's state so that the matching button is lit. The constructor picks M1 or
 * M2 from the mirror number, places the buttons on an image label at fixed coordinates, starts the
 * polling thread and leaves the frame hidden. The thread copies the static m1_state or m2_state of
 * M12OpcuaClient every 300 ms, resets all buttons through setButtonDefault, then colours one of
 * them by the state code.
 */
package m12.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.border.LineBorder;

import myproc.Utils;

@SuppressWarnings("serial")                // M1, M2
public class M12StateMachine extends JFrame
{
	private JButton hideButton = new JButton("Hide");
	private M12OpcuaClient m12OpcuaClient;
	private int mirrorNo;
	JButton loadedButton = new JButton("Loaded");
	JButton standByButton = new JButton("StandBy");
	JButton onlineButton = new JButton("Online");
	JButton faultButton = new JButton("Fault");
	JButton maintenanceButton = new JButton("Maintenance");
	public String mirrorCode = "M1";
	// ----------- main & constructor ---------
   public M12StateMachine(String title, M12OpcuaClient m12OpcuaClient, int mirrorNo)
   {
  	   this.m12OpcuaClient = m12OpcuaClient;
	   this.mirrorNo = mirrorNo;
	   // Any mirror number other than 2 keeps M1, so 0, 1 and 3 all give M1. With 2 the title
	   // becomes "M2_State_Machine" and the node ids look like "ns=4;s=CMD_MODE.M2_GO_ONLINE".
	   mirrorCode = "M1";
	   if (mirrorNo == 2) mirrorCode = "M2";
	   
	   super.setIconImage(Utils.tazImage.getImage());
   	   super.setTitle(mirrorCode+"_State_Machine");
  	   super.setResizable(false);
  	   // The button fields already exist when the thread starts, because field initializers run
  	   // before the constructor body.
  	   ShowDataThread.start();
       setSize(702, 576);
       setDefaultCloseOperation(HIDE_ON_CLOSE);
       setLocationRelativeTo(null);
       JMenuBar menuBar = new JMenuBar();
       setJMenuBar(menuBar);
       
		hideButton.setBorderPainted(false);
		hideButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		hideButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) 
		{
			setVisible(false);
		}});
 		hideButton.setForeground(Color.BLUE);
 		hideButton.setFont(new Font("Tahoma", Font.BOLD, 10));
		hideButton.setBackground(Color.YELLOW);
    	menuBar.add(hideButton);
    
 		// Every component below is placed with setBounds, and the buttons sit on the image label
 		// itself, so their coordinates are pixels of the picture.
 		getContentPane().setLayout(null);   
       final JLabel label = new JLabel("");
       // Clicking the background prints the click point as "{x, y}, ", which gives the pixel
       // coordinates to use with setBounds when placing a control on the diagram.
       label.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) 
       {
			Point point = label.getMousePosition();
			System.out.print("{"+point.x+", "+point.y+"}, \n");
       }});    
		label.setIcon(new ImageIcon("./conf/M12StateMachine.jpg"));
		label.setBounds(0, 0, 687, 511);
		getContentPane().add(label);

		loadedButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) 
		{
			// Every command handler passes standByButton to sendCommand, so the enabled state of
			// StandBy gates all four commands.
			sendCommand(standByButton,  "ns=4;s=CMD_MODE."+mirrorCode+"_GO_LOADED", true); 
		}});
		loadedButton.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		loadedButton.setForeground(new Color(0, 0, 139));
		loadedButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		loadedButton.setBounds(132, 58, 146, 63);
		label.add(loadedButton);
		
		standByButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) 
		{
			sendCommand(standByButton,  "ns=4;s=CMD_MODE."+mirrorCode+"_GO_STANDBY", true); 
		}});
 		standByButton.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
 		standByButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		standByButton.setBounds(132, 179, 146, 63);
		label.add(standByButton);

		onlineButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e)
		{
			sendCommand(standByButton,  "ns=4;s=CMD_MODE."+mirrorCode+"_GO_ONLINE", true); 
		}});
 		onlineButton.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
 		onlineButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		onlineButton.setBounds(132, 361, 146, 63);
		label.add(onlineButton);
		
		// Fault gets no mouse listener, so clicking it sends nothing; the polling thread turns it
		// red for state 5.
		faultButton.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		faultButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		faultButton.setBounds(391, 177, 146, 63);
		label.add(faultButton);
		
		maintenanceButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e)
		{
			sendCommand(standByButton,  "ns=4;s=CMD_MODE."+mirrorCode+"_GO_MAINTENANCE", true); 
		}});
		maintenanceButton.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		maintenanceButton.setFont(new Font("Tahoma", Font.BOLD, 15));
		maintenanceButton.setBounds(391, 361, 146, 63);
		label.add(maintenanceButton);
		
		final JLabel mirrorLabel = new JLabel(mirrorCode);
		label.add(mirrorLabel);
		mirrorLabel.setFont(new Font("Tahoma", Font.BOLD, 30));
		mirrorLabel.setForeground(new Color(0, 0, 139));
		mirrorLabel.setBackground(new Color(255, 222, 173));
		mirrorLabel.setBounds(553, 29, 57, 49);
		
    // The frame starts hidden and is shown with setVisible(true), as main does. The Hide button or
    // closing the window hides it again without disposing it.
    setVisible(false);
   }


   public static void main(String[] args) 
   {
	    // With a null client, the polling thread's reads throw; the exception is caught and
	    // printed, and the thread retries every 5 s.
	    M12StateMachine  demo = new M12StateMachine("M12_StateMachine", null,2);
	    demo.setVisible(true);
   }

  //--------------------------------------
  public boolean startShowDataThread = true;
  /**
   * When the flag is set or a connection object exists, the thread waits 300 ms and copies the
   * state code; otherwise it only waits and skips the repaint. After an exception it prints the
   * message, waits 5 s and repaints with the last state it holds.
   */
  private Thread ShowDataThread = new Thread() 
  {
	  // This is the last state code read; it starts at 0, which lights no button.
	  short state = 0;
	  @Override
	  public synchronized void run() 
	  {
		  while(true)
		  {
			  try {
				  if (startShowDataThread | m12OpcuaClient.client != null)
				   {
					try {
						Thread.sleep(300);
					} catch (Exception ex) {}
					if (mirrorNo == 1) 
					  state = M12OpcuaClient.m1_state;
					else
					  state = M12OpcuaClient.m2_state;
				   }
				  else
				  {
					  Thread.sleep(300);
					  continue;
				  }
				 } 
			 catch (Exception ex) 
			  {
				 System.out.println(mirrorCode + " ShowDataThread Exception: "+ex.getMessage());
				 try { Thread.sleep(5000); } catch (Exception exx) {}
			  }
	  	  	    
	            setButtonDefault();
	  	  	    // Codes 1 to 3 light Loaded, StandBy and Online green, 4 lights Maintenance yellow
	  	  	    // and 5 lights Fault red. Any other code, such as 0 before the first read, leaves
	  	  	    // every button in its default colours.
	  	  	    switch (state) 
	  	  	    { 
	  	  	       case 1: 
	  	  	    	   loadedButton.setBackground(Color.green);
	  	  		       break; 
	  	  	       case 2: 
	  	  	    	  standByButton.setBackground(Color.green);
	  	  		        break; 
	  	  	       case 3: 
	  	  	    	  onlineButton.setBackground(Color.green);
	  	  		       break; 
	  	  	       case 4: 
			  	  	   maintenanceButton.setBackground(Color.yellow); 
	  	  		       break; 
	  	  	       case 5: 
	  	  	    	  faultButton.setBackground(Color.RED);
	  		          break; 
	  	  	    } 
		  }

	  }};
  /**
   * Returns all five buttons to dark blue text on light gray, so only the button chosen in the
   * same pass stays highlighted.
   */
  public void setButtonDefault()
  {
	loadedButton.setForeground(new Color(0, 0, 139));
	standByButton.setForeground(new Color(0, 0, 139));
	onlineButton.setForeground(new Color(0, 0, 139));
	faultButton.setForeground(new Color(0, 0, 139));
	maintenanceButton.setForeground(new Color(0, 0, 139));
	
	loadedButton.setBackground(new Color(240, 240, 240));
	standByButton.setBackground(new Color(240, 240, 240));
	onlineButton.setBackground(new Color(240, 240, 240));
	faultButton.setBackground(new Color(240, 240, 240));
	maintenanceButton.setBackground(new Color(240, 240, 240));
  }
  /**
   * Does nothing when btn is disabled. Otherwise it logs the node name, resolves it through the
   * client's getNodeId and writes value there; service or status failures are printed and not
   * rethrown.
   */
  public void sendCommand(JButton btn, String nodeName, boolean value)
  {
	try {
		if (!btn.isEnabled()) return;
		System.out.println("--> Command: "+nodeName);
		m12OpcuaClient.client.writeValue(m12OpcuaClient.getNodeId(nodeName), value);
	} 
	catch (ServiceException | StatusException ex)
 	{ 
	   System.out.println("Error on "+nodeName+ex.getMessage());
	}
  }
 
}
