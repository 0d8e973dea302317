/*
 * Shows a utility window for reading a device's error list over OPC UA; the node names and
 * namespace index given to the constructor pick the device. Each entry is fetched the same way:
 * write its 1-based position to the index node, write 1 to the info node, wait, then read the
 * information node and append its text to the pane. showInfoThread keeps numberOfErrors in step
 * with the device's error count node, and the GetLastErr, Get and GetAll actions all depend on
 * that count. GetAll hands its work to getAllThread through the startGetAllThread flag, and both
 * threads loop without end once initialize starts them.
 */
package myproc;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.UaClient;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

public class ErrorForm extends JFrame 
{
	private final long serialVersionUID = 1L;
	 /**
	  * Every field must be set before initialize runs, because initialize starts both threads,
	  * which read the client and node names at once.
	  */
	 public ErrorForm(String deviceCode, String error_index, String error_info, String error_reset, int ns,  UaClient client,
			 String error_information, String error_number)
	  {
		  this.deviceCode = deviceCode;
		  this.error_index = error_index;
		  this.error_info = error_info;
		  this.error_reset = error_reset;
		  this.ns = ns;
		  this.client = client;
		  this.error_information = error_information;
		  this.error_number = error_number;
		  setResizable(false);
		  initialize();
	  }
	 /**
	  * The constructor overwrites each of these defaults, nulls included, so the defaults never
	  * reach the OPC UA calls.
	  */
	 public String deviceCode = "WS";
	 public String error_index = "ws_error_index";
	 public String error_info = "ws_error_info";
	 public String error_reset = "ws_error_reset"; 
	 public String error_number = "ws_error_number";
	 public int ns = 2;
	 public UaClient client; 
	 public String error_information = "ws_error_information";
	 public String getDeviceCode() {
		return deviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public static void main(String[] args) {
	   	try {
	   		ErrorForm window = new ErrorForm("Test",null, null,null, 2, null, null,null);
			window.setVisible(true);
		} 
	   	 catch (Exception e) 
		   {
			e.printStackTrace();
		   }
	   }
	private JTextField getErrTextField;
	JLabel errorNoLabel = new JLabel("-NoOfError= 0");
    JTextPane errTextPane = new JTextPane();
	private void initialize() 
    {
		showInfoThread.start();
 		getAllThread.start();
		// With DO_NOTHING_ON_CLOSE set below, closing the window only hides it; the frame and its
		// threads stay alive, so it can be shown again.
		addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent e) 
			{
				setVisible(false);
			}
		});
	    this.setTitle("ErrorForm__"+deviceCode);
		setType(Window.Type.UTILITY);
		getContentPane().setBackground(new Color(255, 228, 181));
		setBounds(100, 100, 587, 343);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		panel.setBackground(SystemColor.scrollbar);
		panel.setBounds(0, 0, 572, 306);
		getContentPane().add(panel);
		
		final JButton clearErrorButton = new JButton("ClearError");
		clearErrorButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) 
		{
			// Writes true to the reset node. Nothing is sent while disconnected, and a failed
			// write is appended to the pane.
			if (client.isConnected())
			try { client.writeValue(new NodeId(ns,error_reset), true); } 
			  catch (ServiceException | StatusException ex)
			  {
				  errTextPane.setText(errTextPane.getText()+"\n"+"Command Error: "+ex.getMessage());
			  }
			}});
		clearErrorButton.setToolTipText("reset the error list");
		clearErrorButton.setForeground(Color.LIGHT_GRAY);
		clearErrorButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		clearErrorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		clearErrorButton.setBackground(Color.RED);
		clearErrorButton.setBounds(173, 272, 97, 23);
		panel.add(clearErrorButton);
		
		final JButton getLastErrorButton = new JButton("GetLastErr");
		getLastErrorButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e)
		{
			DataValue datValue  = null;
			// Because positions start at 1, the count is also the position of the last entry; with
			// 4 errors it requests entry 4. With no errors or no connection nothing happens, and
			// service or status failures are ignored.
			if (client.isConnected() & numberOfErrors >0)
			try { 
				client.writeValue(new NodeId(ns,error_index), numberOfErrors);
				client.writeValue(new NodeId(ns,error_info), 1);
				// The 100 ms pause falls between the request writes and the read of the
				// information node.
				try { Thread.sleep(100);} catch (Exception ex){};
					datValue = client.readValue(new NodeId(ns, error_information)); 
					errTextPane.setText(errTextPane.getText() + "\n" +datValue.getValue().toString());
				}
				catch (ServiceException | StatusException ex) 
				{	
				}
		}});
		getLastErrorButton.setToolTipText("Show the last error");
		getLastErrorButton.setForeground(Color.BLACK);
		getLastErrorButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		getLastErrorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		getLastErrorButton.setBackground(Color.ORANGE);
		getLastErrorButton.setBounds(460, 11, 97, 23);
		panel.add(getLastErrorButton);
		errorNoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		errorNoLabel.setForeground(Color.BLACK);
		errorNoLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		errorNoLabel.setBounds(10, 272, 123, 23);
		panel.add(errorNoLabel);
		getErrTextField = new JTextField();
		getErrTextField.setToolTipText("enter the error number");
		getErrTextField.setText("0");
		getErrTextField.setHorizontalAlignment(SwingConstants.CENTER);
		getErrTextField.setColumns(10);
		getErrTextField.setBounds(90, 13, 43, 20);
		panel.add(getErrTextField);
		final JButton getErrorNoButton = new JButton("Get");
		getErrorNoButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e)
		{
			DataValue datValue  = null;
			// A non-numeric entry makes parseInt throw before any request is sent, and the
			// exception leaves the handler uncaught.
			int err = Integer.parseInt(getErrTextField.getText());
			// A value of 0 or less only adds a warning line. The loop below still runs, but no
			// position matches, since positions start at 1.
			if (err <= 0) 
				errTextPane.setText(errTextPane.getText() + "\n"+"Get..  ????");
			if (client.isConnected() & numberOfErrors >0)
			for(int index=1; index <= numberOfErrors; index++)
			{
				try { 
					// Only the position equal to the entered number is requested. Entering 2 with
					// 5 errors writes index 2, waits 50 ms, writes 1 to the info node, waits 100
					// ms and reads; a number above the count matches nothing.
					if (index == err) 
					{
					  client.writeValue(new NodeId(ns,error_index), index);
					  try { Thread.sleep(50);} catch (Exception ex){};
					  client.writeValue(new NodeId(ns,error_info), 1);
					  try { Thread.sleep(100);} catch (Exception ex){};
					      datValue = client.readValue(new NodeId(ns, error_information)); 
					      errTextPane.setText(errTextPane.getText() + "\n" +datValue.getValue().toString());
					}
				}
				catch (ServiceException | StatusException ex) 
				{	
					errTextPane.setText(errTextPane.getText() + "\n"+"Command Error: "+ex.getMessage());
				}
			}
		}});
		getErrorNoButton.setToolTipText("Show the last error");
		getErrorNoButton.setForeground(Color.BLACK);
		getErrorNoButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		getErrorNoButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		getErrorNoButton.setBackground(Color.ORANGE);
		getErrorNoButton.setBounds(10, 11, 73, 23);
		panel.add(getErrorNoButton);
		
		final JButton getAllErrorButton = new JButton("GetAll");
		getAllErrorButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e)
		{       startGetAllThread = true; }});
		getAllErrorButton.setToolTipText("Show  error list");
		getAllErrorButton.setForeground(Color.BLACK);
		getAllErrorButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		getAllErrorButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		getAllErrorButton.setBackground(Color.ORANGE);
		getAllErrorButton.setBounds(313, 11, 82, 23);
		panel.add(getAllErrorButton);
		
		final JButton clearTextButton = new JButton("ClearTxt");
		clearTextButton.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) 
		{       errTextPane.setText("...");   }});
		clearTextButton.setToolTipText("reset the error list");
		clearTextButton.setForeground(Color.BLUE);
		clearTextButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		clearTextButton.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		clearTextButton.setBackground(Color.ORANGE);
		clearTextButton.setBounds(474, 273, 83, 23);
		panel.add(clearTextButton);
		
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 45, 550, 216);
		panel.add(scrollPane);
		scrollPane.setViewportView(errTextPane);
		errTextPane.setBackground(new Color(255, 222, 173));
		errTextPane.setText("...");
		errTextPane.setFont(new Font("Tahoma", Font.BOLD, 11));
    }
	/**
	 * Written by showInfoThread and read by the button handlers and getAllThread. It stays 0 until
	 * the first successful read, which blocks every fetch.
	 */
	int numberOfErrors = 0;
	 /**
	  * While connected, this thread rereads the error count node back to back and shows the count
	  * in the label. When disconnected it waits 1 s; after any exception, including one from a
	  * null client, it shows "??" and waits 5 s.
	  */
	 private Thread showInfoThread = new Thread() 
	 {
	      @Override
	      public synchronized void run() 
	      {
			while(true)
			{	    	 
				try 
				{ 
					if (client.isConnected())
					{
					  numberOfErrors =  client.readValue(new NodeId(ns, error_number)).getValue().toNumber().intValue();
					  errorNoLabel.setText("-NoOfError= "+numberOfErrors);
					}
					else
						Thread.sleep(1000);
			     } 
				 catch (Exception ex) 
				  {
					 System.out.println("ErrorForm showInfoThread Exception: "+ex.getMessage());
					 errorNoLabel.setText("-NoOfError= ??");
					 try { Thread.sleep(5000); } catch (Exception exx) {}
				  }
			}
		  }

	 };
	 boolean startGetAllThread = false;
	 /**
	  * Checks the flag every 500 ms and clears it before working, so one click gives one pass, and
	  * a click during a pass starts one more pass afterward.
	  */
	 private Thread getAllThread = new Thread() {
	      @Override
	      public synchronized void run() 
	      {
	    	
	    	DataValue datValue  = null;
	      	while(true)
			{	    	 
				try 
				{
					if (startGetAllThread)
					{
						startGetAllThread= false;
						  if (client.isConnected() & numberOfErrors >0)
						  {
						      // The pane is emptied and refilled with one line per position from 1
						      // to numberOfErrors; 3 errors give positions 1, 2 and 3. A failing
						      // entry adds a fault line and the loop moves on to the next.
						      errTextPane.setText("");
							  for(int index=1; index <= numberOfErrors; index++)
							  {
								 try {
									  client.writeValue(new NodeId(ns,error_index),index);
									  client.writeValue(new NodeId(ns, error_info),1);
									  try { Thread.sleep(100);} catch (Exception ex){};
								      datValue = client.readValue(new NodeId(ns, error_information)); 
								      errTextPane.setText(errTextPane.getText() + "\n" +datValue.getValue().toString());
				 				  }
								 catch (ServiceException | StatusException ex) 
								  {	
									errTextPane.setText(errTextPane.getText() + "\n"+"Service Fault at "+"index: "+index);
								  }
								 catch (Exception ex)
								 {	
									errTextPane.setText(errTextPane.getText() + "\n"+"Command Error: "+ex.getMessage());
								 }  
							  }
						  }
					}					
					else
						Thread.sleep(500);
			     } 
				 catch (Exception ex) 
				  {
					 // Reached when the connection check itself throws, such as on a null client.
					 // The outer loop then goes straight to its next check.
					 System.out.println("showThread Exception: "+ex.getMessage());
					 errorNoLabel.setText("-NoOfError= ??");
				  }
			}
		  }};
	
}
