/*
 * A window with a three-column table whose rows alternate between name cells, PMC1 to PMC9, and
 * cells taken from the nine-slot imgLabelArray. The rows and column names live in static fields,
 * so the setters of one instance change what every later instance builds. initialize builds the
 * table from those fields when called, so they must be set first; the table then keeps its own
 * copy of the cells. File > Close hides the frame.
 */
package gui;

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

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ImageGrid {

	public JFrame frame;
	public JTable nodeTable;

	private static String[] columnNames = { "                    ", "                    ",
			"                    " };

	/**
	 * Its slots are still null when data below is initialized, so data copies those nulls; filling
	 * the array later does not change data.
	 */
	public static JLabel imgLabelArray[] = new JLabel[9];

	private static Object[][] data = {
			{ "PMC1", "PMC2","PMC3" },
			{ imgLabelArray[0], imgLabelArray[1],imgLabelArray[2] },
			{ "PMC4", "PMC5", "PMC6" },
			{ imgLabelArray[3], imgLabelArray[4],imgLabelArray[5] },
			{ "PMC7", "PMC8", "PMC9" },
			{ imgLabelArray[6], imgLabelArray[7],imgLabelArray[8] }
	 };

	private JMenuBar menuBar;
	private JMenuItem exitMenuItem;
	private JMenuItem refreshMenuItem;
	private JMenu mnNewMenu;
	private JSeparator separator;



	public void setData(Object[][] data) {
		if (data != null) {
			// Although written as this.data, the field is static, so the new rows replace the
			// shared array for every instance.
			this.data = data;
		}
	}


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					JLabel testLabel = new JLabel("ShowAllimages");
					testLabel.setHorizontalAlignment(SwingConstants.CENTER);
					testLabel.setBackground(new Color(204, 255, 204));
					testLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
					// All nine slots get the same label object.
					for(int ii = 0; ii < 9; ii++)
						imgLabelArray[ii] = testLabel;
					
					imgLabelArray[0].setVisible(true);
					
					// Needed because data took the null slot values at class load; only this cell
					// gets the label, and the other label cells stay empty.
					data[1][0] = testLabel;
					
					ImageGrid window = new ImageGrid(columnNames, data);
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ImageGrid() {
		// initialize ends by showing the frame, so this hides it again right away.
		initialize();
		frame.setVisible(false);
	}

	public ImageGrid(String[] columnNames, Object[][] data) {
		// Set before initialize, which reads these static fields to build the table.
		setColumnNames(columnNames);
		setData(data);
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	public void initialize() {
		frame = new JFrame("OpcuaNodesGrid ...");
		frame.getContentPane().setLocation(new Point(100, 100));
		frame.setBounds(200, 300, 660, 460);
		// With no window listener, the close box has no effect; the Close menu item is what hides
		// the frame.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		nodeTable = new JTable(data, columnNames);
		// The DefaultTableModel copies the cells into its own vectors, so later changes to the
		// data array do not reach the table.
		nodeTable.setModel(new DefaultTableModel(data, columnNames));
		nodeTable.setBounds(3, 25, 497, 255);

		nodeTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		nodeTable.setFillsViewportHeight(true);
		frame.getContentPane().add(nodeTable, BorderLayout.CENTER);
		nodeTable.setFillsViewportHeight(true);
		// The scroll pane takes the table into its viewport, removing it from the content pane
		// where it was just put; the scroll pane itself is then added with no constraint, which
		// BorderLayout treats as center.
		JScrollPane scrollPane = new JScrollPane(nodeTable);

		scrollPane.setBackground(Color.ORANGE);
		scrollPane.setBounds(0, 0, 506, 280);
		frame.getContentPane().add(scrollPane);
		menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		mnNewMenu = new JMenu("File");
		menuBar.add(mnNewMenu);
		
		refreshMenuItem = new JMenuItem("Refresh");
		refreshMenuItem.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		mnNewMenu.add(refreshMenuItem);
		refreshMenuItem.setPreferredSize(new Dimension(70, 19));

		separator = new JSeparator();
		mnNewMenu.add(separator);
		
		exitMenuItem = new JMenuItem("Close");
		mnNewMenu.add(exitMenuItem);

		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
			}
		});
		frame.setVisible(true);
	}

	public void setColumnNames(String[] columnNames) {
		if (columnNames != null) {
			this.columnNames = columnNames;
		}
	}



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
}
