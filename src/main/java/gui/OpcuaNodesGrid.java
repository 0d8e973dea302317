/*
 * Builds a node table window from column names and rows, then shapes it for one of two uses by
 * hiding buttons after initialize has created them all. In server use, GET, SET, CMD, MODE and the
 * orange Refresh each check the OPC-UA client's connection, write a notice to the AIV_GUI info
 * text if it is down, and otherwise call startRead with a node type. In discovery use only the
 * second Refresh stays; it reloads the discovery server's nodes through Utils and raises AIV_GUI's
 * discovery flag. setUpTableData swaps in new rows after the window exists.
 */
package gui;

import com.prosysopc.ua.client.ServerListException;
import com.prosysopc.ua.client.UaClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import myproc.Utils;

/**
 * A table window for OPC-UA nodes, used either for a server ("server") or a discovery server
 * ("discovery"). The buttons do no reading themselves: after checking the connection they only ask
 * the reader of the grid's window, through startRead, and return.
 */
public class OpcuaNodesGrid {

	/**
	 * May be null, as main passes; every button that checks the connection calls isConnected on
	 * it, so it must be set before any of them is clicked.
	 */
	UaClient workOpcuaClient;
	public  JFrame frame;
	public JTable nodeTable;

	/**
	 * Sample table shown when the constructor receives null columns or rows, since both setters
	 * ignore null.
	 */
	private String[] columnNames = { "First Name", "Last Name", "Sport", "# of Years", "Vegetarian" };
	private Object[][] data = {
			{ "Kathy", "Smith", "Snowboarding", 5, false },
			{ "John", "Doe", "Rowing", 3, true },
			{ "Sue", "Black", "Knitting", 2, false },
			{ "Jane", "White", "Speed reading", 20, true },
			{ "Joe", "Brown", "Pool", 10, false }
	};

	private JMenuBar menuBar;
	private JMenuItem exitMenuItem;
	private JMenu mnNewMenu;
	private JSeparator separator;
	private JButton refreshButton;
	/**
	 * Static, so it holds the MODE button of the most recently initialized grid; the discovery
	 * branch runs right after this grid's initialize, so it hides this grid's own button.
	 */
	private static JButton modeButton;
	private JButton cmdButton;
	private JButton setButton;
	private JButton getButton;


	public void setData(Object[][] data) {
		if (data != null) {
			this.data = data;
		}
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// null columns and data show the sample table; no client is attached
				new OpcuaNodesGrid(null, null, "server", null).frame.setVisible(true);
			}
		});
	}

	/**
	 * Create the application.
	 */
	public OpcuaNodesGrid() {
		initialize();
		// initialize ends by showing the frame, so the no-argument form is hidden again at once.
		frame.setVisible(false);
	}
	
	public String tableType = "server";
	private JButton refreshButton_1;

	/**
	 * Order matters: the fields are set before initialize builds the table from them, and the
	 * switch comes after because it hides buttons that initialize creates.
	 */
	public OpcuaNodesGrid(String[] columnNames, Object[][] data, String typeOfTable, UaClient uaClient) {
		workOpcuaClient = uaClient;
		setColumnNames(columnNames);
		setData(data);
		initialize();
		
		// typeOfTable must not be null, as a switch on a null String throws NullPointerException;
		// any value other than the two cases leaves every button visible, both Refresh buttons
		// included, and tableType stays "server".
		switch(typeOfTable) {
		case "server":
			tableType = typeOfTable;
			refreshButton_1.setVisible(false);
			break;
			
		case "discovery":
			tableType = typeOfTable;
			modeButton.setVisible(false);
			getButton.setVisible(false);
			setButton.setVisible(false);
			cmdButton.setVisible(false);
			refreshButton.setVisible(false);
			// The URL is read once here; a later change to Utils.discoveryServerUrl does not
			// update the title.
			frame.setTitle("Local Discovery Server Table. - Url= " + Utils.discoveryServerUrl);
		}
	}

	/**
	 * Initialize the contents of the frame.
	 */
	public void initialize() {
		frame = new JFrame("OpcuaNodesGrid ...");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.setVisible(false);
			}
		});
		frame.getContentPane().setLocation(new Point(100, 100));
		frame.setBounds(200, 300, 514, 316);
		// The close box is handled by the window listener above, which hides rather than disposes
		// the frame.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		nodeTable = new JTable(data, columnNames);
		nodeTable.setBounds(3, 25, 497, 255);

		nodeTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		nodeTable.setFillsViewportHeight(true);
		frame.getContentPane().add(nodeTable, BorderLayout.CENTER);
		nodeTable.setFillsViewportHeight(true);
		// The scroll pane moves the table into its viewport, out of the content pane it was just
		// added to, and is then placed in the center itself.
		JScrollPane scrollPane = new JScrollPane(nodeTable);

		scrollPane.setBackground(Color.ORANGE);
		scrollPane.setBounds(0, 0, 506, 280);
		frame.getContentPane().add(scrollPane);
		menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		mnNewMenu = new JMenu("File");
		menuBar.add(mnNewMenu);

		separator = new JSeparator();
		mnNewMenu.add(separator);

		exitMenuItem = new JMenuItem("Close");
		mnNewMenu.add(exitMenuItem);

		refreshButton = new JButton("Refresh");
		refreshButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The same check guards all five server buttons: when disconnected, the click only
				// writes a notice and starts no read.
				if(!workOpcuaClient.isConnected()) {
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n", Color.blue, true,false,false,false,12);
					return;
				}
				// Type 0 keeps the node type chosen by the last GET, SET, CMD or MODE click.
				startRead(0);
				
			}
		});
		
		getButton = new JButton("GET");
		getButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(!workOpcuaClient.isConnected()) {
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n", Color.blue, true,false,false,false,12);
					return;
				}
				startRead(1);
			}
		});
		getButton.setFont(new Font("SansSerif", Font.BOLD, 11));
		getButton.setBackground(Color.YELLOW);
		menuBar.add(getButton);
		
		setButton = new JButton("SET");
		setButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(!workOpcuaClient.isConnected()) {
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n", Color.blue, true,false,false,false,12);
					return;
				}

				startRead(2);
			}
		});
		setButton.setFont(new Font("SansSerif", Font.BOLD, 11));
		setButton.setBackground(Color.YELLOW);
		menuBar.add(setButton);
		
		cmdButton = new JButton("CMD");
		cmdButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(!workOpcuaClient.isConnected()) {
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n", Color.blue, true,false,false,false,12);
					return;
				}
				startRead(3);
			}
		});
		cmdButton.setFont(new Font("SansSerif", Font.BOLD, 11));
		cmdButton.setBackground(Color.YELLOW);
		menuBar.add(cmdButton);
		
		modeButton = new JButton("MODE");
		modeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(!workOpcuaClient.isConnected()) {
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n", Color.blue, true,false,false,false,12);
					return;
				}
				startRead(4);
			}
		});
		modeButton.setFont(new Font("SansSerif", Font.BOLD, 11));
		modeButton.setBackground(Color.YELLOW);
		menuBar.add(modeButton);
		
		refreshButton.setFont(new Font("SansSerif", Font.BOLD, 11));
		refreshButton.setBackground(Color.ORANGE);
		menuBar.add(refreshButton);
		
		refreshButton_1 = new JButton("Refresh");
		refreshButton_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
								
				try {
					// Any of these three exceptions is dropped without a message, and the
					// discovery flag below is raised either way.
					Utils.showDiscoverServerNodes(Utils.discoveryServerUrl);
				} catch (ServerListException | IOException | InterruptedException e1) {
				}
				
				AIV_GUI.discoveryStartReadThread = true;
			}
		});
		refreshButton_1.setFont(new Font("SansSerif", Font.BOLD, 11));
		refreshButton_1.setBackground(Color.ORANGE);
		menuBar.add(refreshButton_1);
		
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
			}
		});

		// Every constructor reaches this, so the frame is shown as soon as it is built unless the
		// caller hides it.
		frame.setVisible(true);
	}

	public void setColumnNames(String[] columnNames) {
		if (columnNames != null) {
			this.columnNames = columnNames;
		}
	}

	// print contents of nodeTable to stdout
	
	private void printDebugData(JTable table) {
		int numRows = table.getRowCount();
		int numCols = table.getColumnCount();
		TableModel model = table.getModel();

		System.out.println("Value of data: ");
		for (int i = 0; i < numRows; i++) {
			System.out.print("    row " + i + ":");
			for (int j = 0; j < numCols; j++) {
				System.out.print("  " + model.getValueAt(i, j));
			}
			System.out.println();
		}
		System.out.println("--------------------------");
	}
	
	/**
	 * Replaces the table's model with a new one holding data under the current columnNames; for
	 * example, three rows of five values give a 3 by 5 table. data must not be null, since its
	 * length is read first, and the model copies the rows, so changing the array afterwards does
	 * not change the table.
	 */
	public void setUpTableData(Object[][] data) {
		
		DefaultTableModel tableModel = new  DefaultTableModel();
		
		tableModel.setRowCount(data.length);
	
		tableModel.setDataVector(data, columnNames);
		
		nodeTable.setModel(tableModel);
	}
	
	
    /**
     * These belong to this class. The buttons do not set them; they go through startRead.
     */
    public static boolean opcuaStartReadThread = false;
    /**
     * 1 matches GET in startRead's numbering.
     */
    public static int opcuaShowNodeTypeOnGrid = 1;
    
	/**
	 * An instance method that sets the static flag, so it affects every grid.
	 */
	public  void setOpcuaStartReadThread(boolean opcuaStartReadThread) {
		OpcuaNodesGrid.opcuaStartReadThread = opcuaStartReadThread;
	}

	/**
	 * Asks the window's reader to read the nodes of the given type (1 GET, 2 SET, 3 CMD, 4 MODE;
	 * 0 keeps the last one). This sets AIV_GUI's flags, which the OptiCam reader polls; a window
	 * with its own reader overrides it.
	 */
	protected void startRead(int nodeType) {
		// For example, the Refresh button passes 0 and keeps the current type, while CMD passes 3
		// and sets it to 3; either way the read flag is raised next.
		if (nodeType > 0)
			AIV_GUI.opcuaShowNodeTypeOnGrid = nodeType;
		AIV_GUI.opcuaStartReadThread = true;
	}
}
