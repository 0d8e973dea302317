/*
 * Runs the Swing window that drives one PMC device over OPC UA. It picks the server URL by
 * telescope number, shows the ICD node lists as a tree and a grid, and displays FITS images on
 * which the user marks reference crosses and an area whose centroid or maximum is tracked into
 * plots. UI handlers do no slow work themselves: they raise static flags, and background threads
 * started by the constructor poll those flags. Those threads then draw overlays, read node tables,
 * query the discovery server or fetch an image over a socket; one more thread polls the device
 * status every second. The constructor must load properties before startClient, and initialize
 * builds every component the handlers use.
 */
package pmc.client;

import static gui.AIV_GUI.infoText;
import static gui.AIV_GUI.inserIconOnInfoText;
import static gui.AIV_GUI.writeOnInfoText;
import static myproc.Utils.allSkyUrlString;
import static myproc.Utils.badImageIcon;
import static myproc.Utils.discoveryServerUrl;
import static myproc.Utils.endImageIcon;
import static myproc.Utils.getDiscoverTable;
import static myproc.Utils.pmcURLs;
import static myproc.Utils.tazImage;
import static myproc.Utils.telescopeNumber;
import static myproc.Utils.thinkImageIcon;

import client.OpcuaUtils;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.ServerListException;

import gui.AIV_GUI;
import gui.CombinedCooErrorPlots;
import gui.CombinedCooPlotsCentroidAndMaxValue;
import gui.CombinedLineColumnPlots;
import gui.DataInputForm;
import gui.HistoryPlot;
import gui.OpcuaNodesGrid;
import gui.ShowAllimages;
import gui.ShowFullImage;
import gui.XYPointDispersion;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import myproc.ErrorForm;
import myproc.GetFile;
import myproc.NomTamFits;
import myproc.Utils;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jfree.data.time.Millisecond;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Most state is static, so the static helpers, the anonymous threads and the handlers all share
 * one client, one ICD, one FITS holder and one image label, whichever instance reaches them.
 */
public class PMCGUI {

	
	/**
	 * Viewer opened by the ViewFullImage popup item on ./conf/image_<telescopeNumber>.fits, the
	 * same file the image transfer writes.
	 */
	public static ShowFullImage  showFullImage = new ShowFullImage("PMC show image for ASTRI-MiniArray project");
	public JFrame frmPmcGui;
	public static int infoTextLineNumbers;
	/**
	 * Updated on every mouse move over the image with the zoom-scaled x and y and the pixel value
	 * found there.
	 */
	public JLabel LabelCoordinate = new JLabel("---");
	public static JRadioButton  ds9RadioButton = new JRadioButton("DS9");
	/**
	 * Shared FITS holder; its xFactor and yFactor turn label pixels into image pixels, and the
	 * zoom combo box sets them.
	 */
	public static NomTamFits	nomTamFits = new NomTamFits(null);
	/**
	 * The text is built once when the class loads, from the factors at that moment; the zoom combo
	 * box later changes the factors but not this label.
	 */
	public static JLabel lblZfact = new JLabel("Zfact: "+nomTamFits.xFactor+" * "+nomTamFits.yFactor);
	public XYPointDispersion xyPointDispersion = new XYPointDispersion();
	public CombinedCooPlotsCentroidAndMaxValue combinedCooPlotsCentroidAndMaxValue = new CombinedCooPlotsCentroidAndMaxValue("");
	public static CombinedCooErrorPlots combinedCooErrorPlots = new CombinedCooErrorPlots("Errors Plot");	
	public static CombinedLineColumnPlots combinedLineColumnPlots = new CombinedLineColumnPlots("Plots Line & Column");	
	public static HistoryPlot historyPlot = new HistoryPlot();
	
	/**
	 * Lower and upper stretch limits, both ranging up to 32767; releasing either one reloads the
	 * per-telescope FITS file so the image is drawn again.
	 */
	public static Scrollbar minVal_scrollbar = new Scrollbar();
	public static Scrollbar maxVal_scrollbar = new Scrollbar();
	
	private  JScrollPane scrollPane = new JScrollPane();
	public static JTextField textImageName ;
	public static JFileChooser fileChooser = new JFileChooser();
	/**
	 * One form serves SET, CMD and MODE entries; its title and the "index)" prefix of acsNameLabel
	 * are what setValueToOpcuaServer parses to find the node again.
	 */
	public static DataInputForm pmcDataInputForm =  new DataInputForm("PMC");
	public static JLabel 	zStrechLabel = new JLabel("zStrech:");
	/**
	 * ReConnect and Load&Connect replace this reference; every thread reads it anew on each pass,
	 * so they all move to the new client.
	 */
	public static PMCOpcuaClient workOpcuaClient = new PMCOpcuaClient() ;
	 static OpcuaUtils opcuaUtils = new OpcuaUtils();
	
	 /**
	  * Parallel lists per category (get, set, cmd, mode): the same index in the NodeName, ACSName,
	  * Description and type lists refers to one node.
	  */
	 public static PMCICD pmcICD;
	 public ErrorForm errorForm;
	 
	 
	 private JTree tree;
	 private JMenuItem loadEConnExcelMenuItem = new JMenuItem("Load&Connect");
	 public  JMenuItem exitMenuItem = new JMenuItem("Exit");

	private JMenuItem loadFitsMenuItem = new JMenuItem("LoadFits");

	
	JLabel tazLabel = new JLabel("");
	public OpcuaNodesGrid opcuaNodesGrid;
	public OpcuaNodesGrid discoveryNodeGrid;
	
	public static ShowAllimages   showAllImages = new ShowAllimages() ; 
	
	private GetFile getFile;

	public static JCheckBox cross1CheckBox = new JCheckBox("Ref1"); 
	public static JCheckBox cross2CheckBox = new JCheckBox("Ref2"); 
	public static JButton   saveReferenceButton = new JButton("Save"); 

	/**
	 * Reference points in label pixels, {x, y}; -1 means unset and suppresses drawing. The overlay
	 * thread reads them, and the mouse handlers and the Clear button write them.
	 */
	public static int [] crossReference1 = { -1,-1 };
	public static int [] crossReference2 = { -1,-1 };
	/**
	 * Area corners {x0, y0, x1, y1}: the press fills the first pair and resets the second to -1,
	 * and the release fills the second pair.
	 */
	public static int [] areaReference   = { -1,-1,-1,-1 };

	/**
	 * Label point of the last release while line and column plots are on; the overlay thread draws
	 * a crosshair through it.
	 */
	public static int [] plotMouseCoo   = { -1,-1};
	
	/**
	 * Histories of area measurements, one int array per accepted point; a new area started by a
	 * mouse press clears both lists and their plot series.
	 */
	public ArrayList <int []> centroidArray = new ArrayList<int []>();
	public ArrayList <int []> maxValueArray = new ArrayList<int []> ();
	
	public JTextField  tExposureField= new JTextField();
	
	
	public JCheckBox  lineColumnPlotsCheckBox = new JCheckBox("PlotsLine&Column");
	public static JComboBox zoomFactorComboBox =  new JComboBox();
		
	public static JTextArea infoTextArea = new JTextArea();
	JLabel astriLabel = new JLabel("ASTRI_");
	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the event thread. The console is shown first so the connection
		// messages written during construction have somewhere to appear.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {

					AIV_GUI.consolle.setVisible(true);
					 PMCGUI window = new PMCGUI();
					 // Registers this window with AIV_GUI before it becomes visible.
					 AIV_GUI.pmcGUI = window;
					 window.frmPmcGui.setVisible(true);
				} catch (Exception e) {
					// A failure during construction only prints its message, and then no window
					// appears.
					System.out.println(e.getMessage());
				}
			}

		});
	}

	/**
	 * Started by the Exit menu after thatsAllFolks; it waits 3 s so the end icon and message stay
	 * visible, then ends the JVM. The loop repeats only if the sleep is interrupted.
	 */
	Thread threadEnd = new Thread() {
		@Override
		public void run() {
			while(true)
			{
				try {
					sleep(3000);
					System.exit(0);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			}
	};
		
		
	/**
	 * Redraw request: handlers set it after refreshing the image, and showCrossReferenceThread
	 * clears it when it starts drawing.
	 */
	public static boolean showCrossReferenceFlag = false;
	
	/**
	 * Polls every 200 ms and, on request, draws straight onto the image label's Graphics. It draws
	 * the yellow Ref1 cross, the green Ref2 cross, the magenta area with its centroid or maximum
	 * marker, and the line/column crosshair. Nothing is kept: any repaint of the label wipes the
	 * marks, so each handler that refreshes the image sets showCrossReferenceFlag again.
	 */
	private Thread showCrossReferenceThread = new Thread() {
		public synchronized void run() {
			 
			
			
			boolean errorState = false;
			Exception exc = null;
			
			while (true) {

				// An exception from the previous pass is reported once here and the loop goes on,
				// so one bad pass does not stop later redraws.
				if (errorState) {

					AIV_GUI.writeOnInfoText("Thread showCrossReferenceThread: " + exc.getMessage() + "\n");
					errorState = false;
				}

				try {
					
					if(showCrossReferenceFlag)
					{
						// Cleared before drawing, so a request raised while this pass runs causes
						// one more pass.
						showCrossReferenceFlag = false;
					Graphics2D g2;
					int Xc,Yc;
		
				  // ___________________________________________________________
				  // get Graphic area
				 
					 
						
						g2 = (Graphics2D) imageLabel.getGraphics();
						
						if(g2 == null) return;
		
	
						
						 Xc = crossReference1[0];
						 Yc = crossReference1[1];
						
						// Crosses and the area frame use a 2-pixel stroke; the line/column
						// crosshair below switches to 1 pixel.
						g2.setStroke(new BasicStroke(2f));
						// draw a cross on the cross coordinate
						if (Xc>=0 &Yc>=0) 
						{
							g2.setColor(Color.yellow);
							g2.draw(new Line2D.Double(Xc, (Yc-10),Xc ,   (Yc+10)));
							g2.draw(new Line2D.Double((Xc-10), Yc,(Xc+10), Yc));		
						}
						
						Xc = crossReference2[0];
						 Yc = crossReference2[1];
						 if (Xc>=0 &Yc>=0) 
							{
								g2.setColor(Color.green);
								g2.draw(new Line2D.Double(Xc, (Yc-10),Xc ,   (Yc+10)));
								g2.draw(new Line2D.Double((Xc-10), Yc,(Xc+10), Yc));		
							}
						 // area select
						 
						        Xc = areaReference[0];
							    Yc = areaReference[1];
							int xc1= areaReference[2];
							int yc1= areaReference[3];
							
							// The area is drawn only once both x corners are set, which happens
							// after the mouse release; during the drag x1 is still -1.
							if (Xc>=0 &xc1>=0 ) 
							{
								g2.setColor(Color.magenta);
								
								int change=0;
								// The swaps put the top-left corner in Xc, Yc whatever the drag
								// direction: press (300, 200) and release (100, 50) give Xc=100,
								// xc1=300, Yc=50, yc1=200, so width 200 and height 150.
								if(xc1 < Xc) {
																change=Xc;
																Xc=xc1;
																xc1=change;
											
															}
								if (yc1<Yc)			{
																change=Yc;
																Yc=yc1;
																yc1=change;
											}	
								// draw something around the selected area
								int width= xc1-Xc;
								int height = yc1-Yc;
								
								g2.draw(new RoundRectangle2D.Double (Xc,Yc,width, height,5,5));
								
								// get centroid coo
								
								int [] centroid = null;
										
								// The popup menu on the Area box picks the measure. getCentroid
								// and getMaxValue both take the x range and then the y range; for
								// the maximum, element 2 is the value that is logged.
								if(centroidCheckItem.getState())	
								centroid=  nomTamFits.getCentroid(Xc , xc1 , Yc , yc1);
								else {
									 centroid=  nomTamFits.getMaxValue(Xc , xc1 , Yc , yc1);
									 AIV_GUI.writeOnInfoText("MaxValue = "+centroid[2]+"\n");	
								}
									
								// A negative coordinate in the result means nothing was found, and
								// then no marker is drawn and nothing is recorded.
								if (centroid[0]>=0 & centroid[1]>=0) {
									AIV_GUI.writeOnInfoText("Centroid Coo Xcm= "+ centroid[0]+"Ycm= " +centroid[1]+"\n"  );		
									
									g2.draw(new Line2D.Double(centroid[0], (centroid[1]-10),centroid[0] ,  (centroid[1]+10)));
									g2.draw(new Line2D.Double((centroid[0]-10), centroid[1],(centroid[0]+10), centroid[1]));
									}
									
								g2.setColor(Color.white);
								
								
								if ((centroid[0]>=0 & centroid[1]>=0)) {
									
									// The first accepted point after an area reset stores both the
									// centroid and the maximum, whatever the mode, and seeds every
									// plot series at x = 0.
									if(centroidArray.size()==0)
									{	
										centroidArray.add(nomTamFits.getCentroid(Xc , xc1 , Yc , yc1)); 		
										XYPointDispersion.centroidSeries.add(centroidArray.get(0)[0],centroidArray.get(0)[1] );
										combinedCooPlotsCentroidAndMaxValue.xCentroidSeries.add(0,	 centroidArray.get(0)[0]);  
										combinedCooPlotsCentroidAndMaxValue.yCentroidSeries.add(0,	 centroidArray.get(0)[1]);
										maxValueArray.add(nomTamFits.getMaxValue(Xc , xc1 , Yc , yc1));
										
										XYPointDispersion.maxValueSeries.add(maxValueArray.get(0)[0],maxValueArray.get(0)[1] );
										
										
										combinedCooPlotsCentroidAndMaxValue.xMaxValueSeries.add(0, maxValueArray.get(0)[0]);  
										combinedCooPlotsCentroidAndMaxValue.yMaxValueSeries.add(0,  maxValueArray.get(0)[1]);
									}		
									
									else 
										{		
										
										// In centroid mode a new point is appended only when both
										// its x and its y differ from the last stored centroid;
										// last (120, 80) and new (121, 80) is not recorded. The
										// maximum for the same area is stored alongside it.
										if(centroidCheckItem.getState())
										
										if((centroidArray.get(centroidArray.size()-1)[0]) != centroid[0]
											&(centroidArray.get(centroidArray.size()-1)[1]) != centroid[1] )
												{
												centroidArray.add(centroid); 
												XYPointDispersion.centroidSeries.add(centroid[0],centroid[1]);			
												
												
												int i1[] = nomTamFits.getMaxValue(Xc, xc1, Yc, yc1);
												
												
												maxValueArray.add(i1);
												
												
												XYPointDispersion.maxValueSeries.add(i1[0],i1[1]);	
												
												for (int ix=0; ix<centroidArray.size()-1; ix++)
													{
														g2.draw(new Line2D.Double(centroid[0], (centroid[1]-5),centroid[0] ,  (centroid[1]+5)));
														g2.draw(new Line2D.Double((centroid[0]-5), centroid[1],(centroid[0]+5), centroid[1]));
													}
									
										
										// After the add the list holds n entries, so the point is
										// plotted at x = n + 1; the second stored centroid lands
										// at x = 3, after the seed at 0.
										combinedCooPlotsCentroidAndMaxValue.xCentroidSeries.add(centroidArray.size()+1,	 centroid[0]);
										combinedCooPlotsCentroidAndMaxValue.yCentroidSeries.add(centroidArray.size()+1,	 centroid[1]); 
										
										combinedCooPlotsCentroidAndMaxValue.xMaxValueSeries.add(maxValueArray.size()+1,	 i1[0]);
										combinedCooPlotsCentroidAndMaxValue.yMaxValueSeries.add(maxValueArray.size()+1,	 i1[1]); 
												}
											
												// The max-value branch follows the same rule against
												// the last stored maximum and records the matching
												// centroid. The two menu items are kept opposite by
												// their listeners, so only one branch acts in a
												// pass.
												if(maxValueCheckItem.getState())
												{
													if((maxValueArray.get(maxValueArray.size()-1)[0]) != centroid[0]
													&(maxValueArray.get(maxValueArray.size()-1)[1]) != centroid[1] )
														{
														maxValueArray.add(centroid); 
														
														XYPointDispersion.maxValueSeries.add(centroid[0],centroid[1]);			
														
														
														int i1[] = nomTamFits.getCentroid(Xc, xc1, Yc, yc1);
														centroidArray.add(i1);
														XYPointDispersion.centroidSeries.add(i1[0],i1[1]);
														
														for (int ix=0; ix<maxValueArray.size()-1; ix++)
														{
															g2.draw(new Line2D.Double(centroid[0], (centroid[1]-5),centroid[0] ,  (centroid[1]+5)));
															g2.draw(new Line2D.Double((centroid[0]-5), centroid[1],(centroid[0]+5), centroid[1]));
														}
										
												
														combinedCooPlotsCentroidAndMaxValue.xMaxValueSeries.add(maxValueArray.size()+1,	 centroid[0]);
														combinedCooPlotsCentroidAndMaxValue.yMaxValueSeries.add(maxValueArray.size()+1,	 centroid[1]); 
														
														combinedCooPlotsCentroidAndMaxValue.xCentroidSeries.add(centroidArray.size()+1,	i1[0]);
														combinedCooPlotsCentroidAndMaxValue.yCentroidSeries.add(centroidArray.size()+1,	i1[1]);
														}		
													}
												}
											}
							
							} // end right Coo selection
					
						// add some slice in image
						
						if(lineColumnPlotsCheckBox.isSelected()) {
							
								g2.setStroke(new BasicStroke(1f));
								 Xc = plotMouseCoo[0];
								 Yc = plotMouseCoo[1];
								if (Xc !=-1 & Yc !=-1) 
								{
									
									g2.setColor(Color.WHITE);
									g2.draw(new Line2D.Double(0, Yc,imageLabel.getWidth() ,Yc));
									g2.draw(new Line2D.Double(Xc,0, Xc,  imageLabel.getHeight() ));		
								}
								
						}
						
						
						
						
				  }
				  else 
					  sleep(200);
						
				}
				
						catch (Exception e) {
							exc=e;
							errorState = true;
						
					}
				}
			}

	};
	
	/**
	 * Read request for the node grid; opcuaShowNodeTypeOnGrid selects the list: 1 get, 2 set, 3
	 * cmd, 4 mode.
	 */
	public static boolean opcuaStartReadThread = false;
	public static int opcuaShowNodeTypeOnGrid=1;
	
	/**
	 * Lets code outside the class start a node read without touching the static flag directly.
	 */
	public void setOpcuaStartReadThread(boolean onOff)
	{
		opcuaStartReadThread=onOff;
	
	}
	
	/**
	 * Polls every 300 ms. On request it reads every node of the selected ICD list into an 8-column
	 * table, then creates the node grid or refreshes it.
	 */
	private Thread opcuaNodeThread = new Thread() {
		public synchronized void run() {
			
			// Remembers which list the grid shows, so a change of list replaces the whole table
			// and the same list only updates its changing columns.
			int showCmdValue = opcuaShowNodeTypeOnGrid;
			
			  while (true) {
				  
			  try { 
				  if(opcuaStartReadThread)
				  {	  
					  // Cleared before reading; a request made during a slow read is kept for the
					  // next pass.
					  opcuaStartReadThread = false; 
					 final  String colNames[] = {"opcua-NodeName","ACS name" ,"Value","nodeType","description","ServerTStamp","SourceTStamp" ,"StatusCode"};
					 Object dataTable[][]=null;
					 AIV_GUI.writeOnInfoText("\n reading nodes...  ");
					 DataValue  datValue = null;
					 int noOfNodes = 0;
					 
					// Each case sizes the table to its list and reads the nodes one by one. A null
					// data value writes "node error" in the value and type columns, leaves
					// timestamps and status null and logs the node in red. Any other selector
					// value leaves the table null and the node count at 0.
					switch (opcuaShowNodeTypeOnGrid) {
					case 2: dataTable = new Object [pmcICD.set_NodeName_List.size()][colNames.length];
							noOfNodes = pmcICD.set_NodeName_List.size();
										for (int ii=0; ii<noOfNodes; ii++) { 
														datValue = workOpcuaClient.getDataValue(pmcICD.set_NodeName_List.get(ii));
														if(datValue!=null)	{ 	
															 dataTable[ii][0] = pmcICD.set_NodeName_List.get(ii);
															 dataTable[ii][1] = pmcICD.set_ACSName_List.get(ii);
															 dataTable[ii][2] = datValue.getValue().getValue().toString();
															 dataTable[ii][3] = workOpcuaClient.getNodeType(pmcICD.set_NodeName_List.get(ii)).toString();
															 dataTable[ii][4] = pmcICD.set_Description_List.get(ii);
															 dataTable[ii][5] = datValue.getServerTimestamp().getValue();
															 dataTable[ii][6] = datValue.getServerTimestamp().getValue();
															 dataTable[ii][7] = datValue.getStatusCode().getValue().toString();
													}															 
														else  {
														 dataTable[ii][0] = pmcICD.set_NodeName_List.get(ii);
														 dataTable[ii][1] = pmcICD.set_ACSName_List.get(ii);
														 dataTable[ii][2] = "node error";
														 dataTable[ii][3] = "node error";
														 dataTable[ii][4] = pmcICD.set_Description_List.get(ii);
														 AIV_GUI.writeOnInfoText(" error detected on node "+pmcICD.set_NodeName_List.get(ii)+"\n",Color.RED,true,false,true,true,12);
												}

										 }
										break;
							case 3: dataTable = new Object [pmcICD.cmd_NodeName_List.size()][colNames.length];
							noOfNodes = pmcICD.cmd_NodeName_List.size();
								for (int ii=0; ii<noOfNodes; ii++) { 
															datValue = workOpcuaClient.getDataValue(pmcICD.cmd_NodeName_List.get(ii));
															if(datValue!=null)	{ 	
																 dataTable[ii][0] = pmcICD.cmd_NodeName_List.get(ii);
																 dataTable[ii][1] = pmcICD.cmd_ACSName_List.get(ii);
																 dataTable[ii][2] = datValue.getValue().getValue().toString();
																 dataTable[ii][3] = workOpcuaClient.getNodeType(pmcICD.cmd_NodeName_List.get(ii)).toString();
																 dataTable[ii][4] = pmcICD.cmd_Description_List.get(ii);
																 dataTable[ii][5] = datValue.getServerTimestamp().getValue();
																 dataTable[ii][6] = datValue.getServerTimestamp().getValue();
																 dataTable[ii][7] = datValue.getStatusCode().getValue().toString();																 
																 }
															else {
																	 dataTable[ii][0] = pmcICD.cmd_NodeName_List.get(ii);
																	 dataTable[ii][1] = pmcICD.cmd_ACSName_List.get(ii);
																	 dataTable[ii][2] = "node error";
																	 dataTable[ii][3] = "node error";
																	 dataTable[ii][4] = pmcICD.cmd_Description_List.get(ii);
																	 AIV_GUI.writeOnInfoText(" error detected on node "+pmcICD.cmd_NodeName_List.get(ii)+"\n",Color.RED,true,false,true,true,12);
																	}
													}											break;
							case 4: dataTable = new Object [pmcICD.mode_NodeName_List.size()][colNames.length];
							noOfNodes = pmcICD.mode_NodeName_List.size();
															for (int ii=0; ii<noOfNodes; ii++) { 
																		datValue = workOpcuaClient.getDataValue(pmcICD.mode_NodeName_List.get(ii));
																		if(datValue!=null)	{ 	
																			 dataTable[ii][0] = pmcICD.mode_NodeName_List.get(ii);
																			 dataTable[ii][1] = pmcICD.mode_ACSName_List.get(ii);
																			 dataTable[ii][2] = datValue.getValue().getValue().toString();
																			 dataTable[ii][3] = workOpcuaClient.getNodeType(pmcICD.mode_NodeName_List.get(ii)).toString();
																			 dataTable[ii][4] = pmcICD.mode_Description_List.get(ii);
																			 dataTable[ii][5] = datValue.getServerTimestamp().getValue();
																			 dataTable[ii][6] = datValue.getServerTimestamp().getValue();
																			 dataTable[ii][7] = datValue.getStatusCode().getValue().toString();																 
																			 }
																		else  {
																			 dataTable[ii][0] = pmcICD.mode_NodeName_List.get(ii);
																			 dataTable[ii][1] = pmcICD.mode_ACSName_List.get(ii);
																			 dataTable[ii][2] = "node error";
																			 dataTable[ii][3] = "node error";
																			 dataTable[ii][4] = pmcICD.mode_Description_List.get(ii);
																			 AIV_GUI.writeOnInfoText(" error detected on node "+pmcICD.mode_NodeName_List.get(ii)+"\n",Color.RED,true,false,true,true,12);
																}
													}								
															break;					
										
										case 1: dataTable = new Object [pmcICD.get_NodeName_List.size()][colNames.length];
													noOfNodes = pmcICD.get_NodeName_List.size();
													for (int ii=0; ii<noOfNodes; ii++) { 
														datValue = workOpcuaClient.getDataValue(pmcICD.get_NodeName_List.get(ii));
														if(datValue!=null)	{ 	
														 dataTable[ii][0] = pmcICD.get_NodeName_List.get(ii);
														 dataTable[ii][1] = pmcICD.get_ACSName_List.get(ii);
														 dataTable[ii][2] = datValue.getValue().getValue().toString();
														 dataTable[ii][3] = workOpcuaClient.getNodeType(pmcICD.get_NodeName_List.get(ii)).toString();
														 dataTable[ii][4] = pmcICD.get_Description_List.get(ii);
														 dataTable[ii][5] = datValue.getServerTimestamp().getValue();
														 dataTable[ii][6] = datValue.getServerTimestamp().getValue();
														 dataTable[ii][7] = datValue.getStatusCode().getValue().toString();		
														} 
														else  {
														 dataTable[ii][0] = pmcICD.get_NodeName_List.get(ii);
														 dataTable[ii][1] = pmcICD.get_ACSName_List.get(ii);
														 dataTable[ii][2] = "node error";
														 dataTable[ii][3] = "node error";
														 dataTable[ii][4] = pmcICD.get_Description_List.get(ii);
														 AIV_GUI.writeOnInfoText(" error detected on node "+pmcICD.get_NodeName_List.get(ii)+"\n",Color.RED,true,false,true,true,12);
												}
											}									
											 								
												
										 break;  
							
					}
				
									
													// The first grid is an anonymous subclass whose
													// startRead sets the list (only for a positive type)
													// and raises the read flag, so the grid's own
													// controls drive this thread.
													if(opcuaNodesGrid==null)
													{						// pass the data to the frame to open
																			opcuaNodesGrid = new	OpcuaNodesGrid(colNames,dataTable,"server",workOpcuaClient.client) {
																				@Override
																				protected void startRead(int nodeType) {
																					if (nodeType > 0) PMCGUI.opcuaShowNodeTypeOnGrid = nodeType;
																					PMCGUI.opcuaStartReadThread = true;
																				}
																			};
													}
													else 		// refresh data
															{
																// Only a change of list replaces the table model.
																// Otherwise the loop below rewrites columns 2, 5, 6
																// and 7 (value, timestamps, status) in place, and
																// names and descriptions stay.
																if (showCmdValue !=opcuaShowNodeTypeOnGrid)
																{
																	showCmdValue=opcuaShowNodeTypeOnGrid; // pass the data to the open frame
																	opcuaNodesGrid.setUpTableData(dataTable);
																}
															
															}
													
																	for (int idx=0; idx<noOfNodes;idx++) 
																	{
																				opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][2],	idx,2);
																				opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][5],	idx,5);
																				opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][6],	idx,6);
																				opcuaNodesGrid.nodeTable.setValueAt(dataTable[idx][7],	idx,7);
																	}
													
													// The grid frame is repainted and shown again after
													// every read, which reopens it if the user closed
													// it.
													opcuaNodesGrid.nodeTable.repaint();
													opcuaNodesGrid.frame.setVisible(true);									 		
				}										
				  else 
					  sleep(300);
						
			
			  }	 catch (Exception e)   
			  {
				  // The exception is logged and the loop continues; the flag was already cleared,
				  // so the failed request is not retried.
				  AIV_GUI.writeOnInfoText("Exception: error reading opcua node:"+e.getMessage());
			  }
		}
			}



			
	};	
	
	public  static boolean discoveryStartReadThread = false;
	/**
	 * Waits in 300 ms steps for discoveryStartReadThread, then fetches the server table from
	 * discoveryServerUrl. The first result builds a "discovery" grid with no client; later results
	 * overwrite columns 1 to 5 row by row and keep the row number in column 0.
	 */
	private Thread discoveryNodeThread = new Thread() {
		public synchronized void run() {
			
			final  String colNames[] = {" N.",  " Name "," Type "," Product ","ApplicationUri","    Url     " };
			Object dataTable[][]=null;
			
			  while (true) {
				  
			  try { 
				  while(!discoveryStartReadThread)
					  sleep(300);
				  
					  // Cleared before the query, so each raise of the flag yields one query.
					  discoveryStartReadThread = false; 
					  dataTable = getDiscoverTable(discoveryServerUrl);
		
					if(discoveryNodeGrid==null)
						{
							
							discoveryNodeGrid = new	OpcuaNodesGrid(colNames,dataTable,"discovery",null);
						}
					
					else 
						
						for (int idx=0; idx<dataTable.length; idx++) {
							discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][1],idx,1);
							discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][2],idx,2);
							discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][3],idx,3);
							discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][4],idx,4);
							discoveryNodeGrid.nodeTable.setValueAt(dataTable[idx][5],idx,5);
						}		
				  
			  	}        catch ( InterruptedException |  ServerListException   e)   
					  {
						  AIV_GUI.writeOnInfoText("Exception: error reading discovery server nodes:"+e.getMessage());
					  }
			
				// The grid is repainted and shown even after a failed query, as long as one
				// exists.
				if(discoveryNodeGrid!=null)
				{
					discoveryNodeGrid.nodeTable.repaint();
					discoveryNodeGrid.frame.setVisible(true);
				}

		}
			}
	};		 
								
	private final JMenu icdMenu = new JMenu("ICD");
	private final JMenuItem showNodesMenuItem = new JMenuItem("ShowAllNode");
	private final JMenuItem viewAllMenuItem = new JMenuItem("ViewAllDevices");
	private ButtonGroup pmcRadioGroup = new ButtonGroup();
	public final JCheckBox historyCheckBox = new JCheckBox("PlotNodeHistory");
	/**
	 * Static so the overlay thread and the image transfer thread can draw on it and set its icon.
	 */
	public static JLabel  imageLabel = new JLabel("");
	private static org.apache.log4j.Logger 	logger =	Logger.getLogger(PMCGUI.class);
	/**
	 * Create the application.
	 * @throws Exception 
	 */
	public PMCGUI() throws Exception  {
		/* configure log4j properties and set-up logger configuration.
		* log4j.properties file must be located inside the ./conf folder */
		
		try {
			// log4j is set up from ./conf; if that fails a message is printed and construction
			// goes on with the library's default setup.
			PropertyConfigurator.configure("./conf/log4j.properties");
		}
		catch (Exception e) {System.out.println("file log4j.properties not found..."+e.getMessage());}
		
		// startClient indexes pmcURLs by telescopeNumber, so the properties and work references
		// must be read first.
		Utils.getProperties(); // get application properties 
		Utils.getWorkReference();
		
		
		// Connects before the threads start, because the status and image threads dereference
		// workOpcuaClient.client on their passes.
		startClient();
		
		// The threads start before initialize; the status thread waits 4 s before its first poll,
		// and the others act only on flags that UI handlers set once the frame exists.
		opcuaNodeThread.start(); // start opcua node thread
		discoveryNodeThread.start(); // start discovery nod thread
		showCrossReferenceThread.start(); // show on image area selection window
		getWorkServerStatusThread.start(); // chek if opcuaServer PMC is alive
		getLastImageThread.start();
		
		
		// The error form binds to the client current at this moment; renewErrorForm builds it
		// again with the same arguments after the client is replaced.
		errorForm = new ErrorForm("PMC"+String.valueOf(telescopeNumber),
									"pmc_error_index",
									"pmc_error_info",
									"pmc_error_reset",
									2,
									workOpcuaClient.client,
									"pmc_error_information",
									"pmc_error_number");
		initialize();
		
	}
	
	
	/**
	 * Loads the default ICD, cuts the host out of the configured URL and starts the working client
	 * on it. An ICD failure is only printed, and pmcICD then keeps its previous value.
	 */
	public void startClient()
	{
		
		try {
			// Written to the static field, so the tree, the grid thread and setValueToOpcuaServer
			// all see the default ICD afterwards.
			pmcICD = new PMCICD(); // get default icd's
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// get telsecope number
		// and set clientAdress
		clientAddres = pmcURLs[telescopeNumber-1].substring(pmcURLs[telescopeNumber-1].indexOf("//")+2, pmcURLs[telescopeNumber-1].lastIndexOf(":"));
		// pmcURLs come from properties file...
		workOpcuaClient.startClient(pmcURLs[telescopeNumber-1], telescopeNumber); // start opcua client on PMC
		
		
		
		
		AIV_GUI.writeOnInfoText("\n");
		// The connection outcome is written to the console with a happy or bad icon; nothing is
		// retried here.
		if(workOpcuaClient.client.isConnected())
		{
			AIV_GUI.writeOnInfoText("OPCUA server is connected",Color.BLACK,true,false,false,false,12);
			AIV_GUI.inserIconOnInfoText(20, Utils.happyImageIcon);
			AIV_GUI.writeOnInfoText("\n");
		}else
		{
			AIV_GUI.writeOnInfoText("OPCUA server is NOT connected",Color.red,true,false,true,true,15);
			AIV_GUI.inserIconOnInfoText(20, Utils.badImageIcon);
			AIV_GUI.writeOnInfoText("\n");
		}
	}
	

	/**
	 * Initialize the contents of the frame.
	 * @throws Exception 
	 */
	private void  initialize() throws Exception {
		
		// The frame uses absolute positions, a fixed 982x694 size and no resizing, so every
		// setBounds below depends on that size.
		frmPmcGui = new JFrame();
		frmPmcGui.getContentPane().setFont(new Font("SansSerif", Font.BOLD, 10));
		frmPmcGui.setFont(new Font("Dialog", Font.BOLD, 11));
		frmPmcGui.getContentPane().setBounds(new Rectangle(0, 50, 0, 0));
		frmPmcGui.getContentPane().setBackground(new Color(245, 222, 179));
		frmPmcGui.setIconImage(Toolkit.getDefaultToolkit().getImage("./conf/Camera.jpg"));
		frmPmcGui.setResizable(false);
		frmPmcGui.setTitle("PMCGUI - v0.9 - PBr110122 for ASTRI-MiniArray Project ");
		frmPmcGui.setForeground(new Color(245, 222, 179));
		// Closing the window stops the client and hides the frame but does not end the JVM, unlike
		// the Exit menu. setVisible here calls this class's method, not one on the adapter.
		frmPmcGui.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thatsAllFolks();
				setVisible(false);

			}
		});
		frmPmcGui.setBounds(100, 100, 982, 694);
		// The default close is disabled so that the listener above decides what closing does.
		frmPmcGui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frmPmcGui.getContentPane().setLayout(null);

		ds9RadioButton.setToolTipText("show image on DS9");
		astriLabel.setText("ASTRI_"+telescopeNumber);
		xyPointDispersion.setVisible(false);
		ds9RadioButton.setBounds(126, 358, 63, 21);
		frmPmcGui.getContentPane().add(ds9RadioButton);
		
		scrollPane.setBounds(0, 5, 189, 293);
		frmPmcGui.getContentPane().add(scrollPane);
		
		// The tree shows root, then one node per ICD list, then one leaf per ACS name;
		// treeSetModel builds it from pmcICD.
		tree = new JTree();
		tree.setScrollsOnExpand(false);
		tree.setName("PMCtree");
		scrollPane.setViewportView(tree);
		tree.setBackground(new Color(255, 255, 204));
		tree.setFont(new Font("SansSerif", Font.PLAIN, 10));
		tree.setForeground(Color.lightGray);
		
		treeSetModel();
		
		
		
		tree.setToolTipText("this is my tree...");
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {

				// locate item on tree.......
				TreePath tp = tree.getPathForLocation(e.getX(), e.getY());

				if (tp == null)	return;

					if (tp != null & tp.getPath().length == 3) {
							jtreeToOpcua(tp.getPath()[1].toString(), tp.getPath()[2].toString());
					}
			}

	    });

		
		
        LabelCoordinate.setForeground(new Color(0, 0, 0));
        LabelCoordinate.setToolTipText("X,Y,Z value");
		LabelCoordinate.setHorizontalAlignment(SwingConstants.CENTER);
		LabelCoordinate.setBackground(new Color(204, 255, 204));
		LabelCoordinate.setFont(new Font("Tahoma", Font.BOLD, 10));
		LabelCoordinate.setBounds(788, 528, 170, 14);
		frmPmcGui.getContentPane().add(LabelCoordinate);

		// Hidden test button: its click draws sample shapes and text straight onto the image
		// label.
		JButton testButton = new JButton("....");   // test del cavolo
		testButton.setVisible(false);
		testButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Point w;
				Rectangle r;

				w = imageLabel.getMousePosition();
				r = new Rectangle(200, 200, 20, 20);
				Graphics g = imageLabel.getGraphics();
				g.setColor(Color.red);
				g.drawRect(10, 10, 20, 20);
				g.setColor(Color.blue);
				g.drawLine(0, 0, 200, 300);
				g.drawLine(10, 10, 400, 300);
				Font font = new Font("Serif", Font.PLAIN, 24);

				g.setFont(font);
				
				GradientPaint  gradientPaint = new GradientPaint(0, 0,
																	Color.RED, 
																	500, 0,
																	Color.WHITE);

				Graphics2D g2 = (Graphics2D) imageLabel.getGraphics();
				int Xc=100, Yc=100;
				
				g.drawString("TutorialsPoint "+Xc+"*"+Yc, 50, 150);
				g2.setColor(Color.white);
			
				g2.setStroke(new BasicStroke(2f));
				
				g2.draw(new Line2D.Double(Xc, (Yc-10),Xc ,   (Yc+10)));
				
				g2.setStroke(new BasicStroke(10f));
			
				g2.draw(new Line2D.Double((Xc-10), Yc,(Xc+10), Yc));

				
				
				
				
				
				}
		});
		
		imageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		imageLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, new Color(64, 64, 64), null, null, null));
		imageLabel.setBackground(Color.GRAY);
		imageLabel.setIconTextGap(0);
		imageLabel.setVerticalTextPosition(SwingConstants.TOP);
		imageLabel.setVerticalAlignment(SwingConstants.TOP);
		imageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Paint messages from the system are ignored for the label; the overlays are drawn through
		// getGraphics by the overlay thread instead.
		imageLabel.setIgnoreRepaint(true);
		
		
		imageLabel.setIcon(new ImageIcon("./conf/astriIcon.jpg"));
		imageLabel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point x;
				x = imageLabel.getMousePosition();
				
				try{
				LabelCoordinate.setText(
										"x=" + x.x * nomTamFits.xFactor + " - y=" + x.y * nomTamFits.yFactor
												+ " - z=" + nomTamFits.getPixelValue(
																					(int) (x.y * nomTamFits.yFactor),
																					(int) (x.x * nomTamFits.xFactor)));
				}
		
				catch(NullPointerException ex)
				{
					
				}
	}
	    });
		
		
		// mouse management on imageLabel
	imageLabel.addMouseListener(new MouseAdapter() {
		
			@Override
			public void mouseClicked(MouseEvent e) {
				Point x;

				x = imageLabel.getMousePosition();
				
				
				AIV_GUI.writeOnInfoText(
							"x=" + x.x * nomTamFits.xFactor + "  y=" + x.y * nomTamFits.yFactor + "  z=:"
												+ nomTamFits.getPixelValue((int) (x.y * nomTamFits.yFactor),
														(int) (x.x * nomTamFits.xFactor)) + "  " + "(" + e.getX() + "-" + e.getY() + ")" + "\n");

			}

			@Override
			public void mousePressed(MouseEvent e) {
				Point x;
				x = imageLabel.getMousePosition();
				
				
				if(cross1CheckBox.isSelected()) 
				{
				crossReference1[0] = x.x;
				crossReference1[1] = x.y;
				Utils.saveProperties("crossReference1_0", String.valueOf(crossReference1[0])+","+String.valueOf(crossReference1[1])	);
				cross1CheckBox.setBackground(Color.yellow);
				
				}
				
				if(areaCheckBox.isSelected())
				{
				areaReference[0] = x.x;
				areaReference[1] = x.y;
				areaReference[2] = -1;
				areaReference[3] = -1;
				
				
				centroidArray.clear();
				maxValueArray.clear();
				
				
				XYPointDispersion.centroidSeries.clear();
				XYPointDispersion.maxValueSeries.clear();
				
				
				combinedCooPlotsCentroidAndMaxValue.xCentroidSeries.clear();
				combinedCooPlotsCentroidAndMaxValue.yCentroidSeries.clear();
				
				combinedCooPlotsCentroidAndMaxValue.xMaxValueSeries.clear();
				combinedCooPlotsCentroidAndMaxValue.yMaxValueSeries.clear();
				
				}
				 

				nomTamFits.refreshImage();
				showCrossReferenceFlag= true;
				// Ref1 is unchecked on the press, while Ref2 and Area are unchecked on the
				// release, so one press-drag-release can set Ref1 and the area together.
				cross1CheckBox.setSelected(false);
						
					}
								

			@Override
			public void mouseReleased(MouseEvent e) {

				Point x;

				x = imageLabel.getMousePosition();
				
				
				if(cross2CheckBox.isSelected()) 
				{	
					crossReference2[0]= x.x;
					crossReference2[1]= x.y;
					Utils.saveProperties("crossReference2_0", String.valueOf(crossReference2[0])+","+String.valueOf(crossReference2[1])	);
					cross2CheckBox.setBackground(Color.green);
					cross2CheckBox.setSelected(false);
				}
				if(areaCheckBox.isSelected()) 
				{				
					areaReference[2] = x.x;
					areaReference[3] = x.y;
					Utils.saveProperties("areaReference_0", String.valueOf(areaReference[0])+","+String.valueOf(areaReference[1])+","+String.valueOf(areaReference[2])+","+String.valueOf(areaReference[3]));
					areaCheckBox.setBackground(Color.magenta);
					areaCheckBox.setSelected(false);

				}
				if(lineColumnPlotsCheckBox.isSelected())
				{
				plotMouseCoo[0] = x.x  ;
				plotMouseCoo[1] = x.y  ;	

				combinedLineColumnPlots.setVisible(true);
				// The row and the column through the zoom-scaled point are plotted against their
				// index. If either comes back null, both plots keep their previous data.
				int []line   = nomTamFits.getLineValue(   (int)(x.y*nomTamFits.yFactor),(int)(x.x*nomTamFits.xFactor));
				int []column = nomTamFits.getColumnValue( (int)(x.y*nomTamFits.yFactor),(int)(x.x*nomTamFits.xFactor));

				if (line!=null & column!=null)
				{
				combinedLineColumnPlots.lineSeries.clear();
				for (int ix=0; ix<line.length; ix++)
					combinedLineColumnPlots.lineSeries.add(ix, line[ix]);
				
				combinedLineColumnPlots.columnSeries.clear();
				for (int ix=0; ix<column.length; ix++)
					combinedLineColumnPlots.columnSeries.add(ix, column[ix]);
				
				}
				
				}
				
				

					nomTamFits.refreshImage();
					showCrossReferenceFlag= true;
				}
									

		});
		
		// The image area is 768x512 label pixels; the zoom factors map it onto the FITS image.
		imageLabel.setBounds(191, 5, 768, 512);
		frmPmcGui.getContentPane().add(imageLabel);
		
		/*_______popup image begin_____________________*/
		addPopup(imageLabel, popupImageMenu);
		
		JMenuItem mntmNewMenuItem_2 = new JMenuItem("XYPlotDispersion");
		mntmNewMenuItem_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) 
				{
					xyPointDispersion.setVisible(true);
				}
			}
		});
		popupImageMenu.add(mntmNewMenuItem_2);
		
		
		JMenuItem mntmNewMenuItem_3 = new JMenuItem("CombinedCooPlotsCentroidAndMaxValue");
		mntmNewMenuItem_3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) 
				{
					combinedCooPlotsCentroidAndMaxValue.setVisible(true);
				}
			}
		});
		popupImageMenu.add(mntmNewMenuItem_3);
		
		JMenuItem mntmNewMenuItem_4 = new JMenuItem("CombinedCooErrorPlots");
		mntmNewMenuItem_4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) 
				{
					combinedCooErrorPlots.setVisible(true);
				}
			}
		});
		popupImageMenu.add(mntmNewMenuItem_4);
		
		
		// Checking the option in the popup opens the line and column plot window at once; the
		// plots fill on the next mouse release over the image.
		lineColumnPlotsCheckBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				if (lineColumnPlotsCheckBox.isSelected()) {
					combinedLineColumnPlots.setVisible(true);
				}
			}
		});
	    
		
		JSeparator separator_2 = new JSeparator();
		popupImageMenu.add(separator_2);
		
		
		
		popupImageMenu.add(lineColumnPlotsCheckBox);
		
		
		JMenuItem mntmNewMenuItem_5 = new JMenuItem("ViewFullImage");
		mntmNewMenuItem_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Always shows the per-telescope file written by the last image transfer, not the
				// file loaded through the Fits menu.
				showFullImage.setImageP("./conf/image_"+telescopeNumber+".fits");
				showFullImage.setVisible(true);
				
			}
		});
		popupImageMenu.add(mntmNewMenuItem_5);
		
		
		/*___end_popup image_________________*/
		
		
		testButton.setToolTipText("JButton");
		testButton.setHorizontalAlignment(SwingConstants.LEFT);
		testButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		testButton.setBounds(0, 761, 52, 40);
		frmPmcGui.getContentPane().add(testButton);

		
		// Releasing the bar reloads the per-telescope FITS file so the image is drawn again with
		// the new limits, then asks for the overlays to be redrawn.
		maxVal_scrollbar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				nomTamFits.setNewFitsImage("./conf/image_"+telescopeNumber+".fits");
				showCrossReferenceFlag= true;
				
			}
		});
		maxVal_scrollbar.setBlockIncrement(16);
		maxVal_scrollbar.setFont(new Font("Dialog", Font.PLAIN, 10));
		maxVal_scrollbar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent arg0) {

				// Both bars write the same text; with the start values the label reads "zStretch:
				// 0*255" after the first move.
				zStrechLabel.setText("zStretch: " + minVal_scrollbar.getValue() + "*" + maxVal_scrollbar.getValue());
			}
		});

		// The maximum is set before the value: a new AWT Scrollbar has a maximum of 100, so
		// setting 255 first would be clamped. AWT also caps the value at the maximum minus the
		// visible amount.
		maxVal_scrollbar.setMaximum(32767);
		maxVal_scrollbar.setBackground(Color.BLACK);
		maxVal_scrollbar.setOrientation(Scrollbar.HORIZONTAL);
		maxVal_scrollbar.setBounds(434, 529, 130, 14);
		frmPmcGui.getContentPane().add(maxVal_scrollbar);
		maxVal_scrollbar.setValue(255);

		minVal_scrollbar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				nomTamFits.setNewFitsImage("./conf/image_"+telescopeNumber+".fits");
				showCrossReferenceFlag= true;
				
			}
		});
		minVal_scrollbar.setBlockIncrement(16);
		minVal_scrollbar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				zStrechLabel.setText("zStretch: " + minVal_scrollbar.getValue() + "*" + maxVal_scrollbar.getValue());
			}
		});

		minVal_scrollbar.setBackground(Color.WHITE);
		minVal_scrollbar.setMaximum(32767);
		minVal_scrollbar.setValue(0);
		minVal_scrollbar.setOrientation(Scrollbar.HORIZONTAL);
		minVal_scrollbar.setBounds(299, 529, 130, 14);
		frmPmcGui.getContentPane().add(minVal_scrollbar);

		JPanel GetImagePanel = new JPanel();
		GetImagePanel.setBackground(new Color(135, 206, 250));
		GetImagePanel.setBounds(539, 549, 419, 69);
		frmPmcGui.getContentPane().add(GetImagePanel);
		GetImagePanel.setLayout(null);

		JButton GetImageButton = new JButton("GetImage");
		
		
		// The button copies the typed name and raises getLastImageThreadFlag. While a transfer is
		// still pending the request is refused with a beep, so only one transfer runs at a time.
		GetImageButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				
				AIV_GUI.writeOnInfoText("\n GetImage button pressed");
				
				imageNameToGet = textImageName.getText();
				
				if(getLastImageThreadFlag){
					AIV_GUI.writeOnInfoText("\n PMC GetImage: warning, retry later...");
					Utils.beep(1);
				}else getLastImageThreadFlag = true;
			}
		
		});
		GetImageButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		GetImageButton.setForeground(new Color(199, 21, 133));
		GetImageButton.setBackground(new Color(176, 224, 230));
		GetImageButton.setBounds(3, 2, 87, 25);
		GetImagePanel.add(GetImageButton);

		textImageName = new JTextField();
		textImageName.setFont(new Font("Tahoma", Font.BOLD, 9));
		textImageName.setToolTipText("enter image fileName ");
		// Start text of the name field; the thread sends whatever the field holds when the button
		// is pressed.
		textImageName.setText("./conf/newImageTest1.fits");
		textImageName.setBounds(3, 35, 411, 23);
		GetImagePanel.add(textImageName);
		textImageName.setColumns(10);

		JButton lastImageButton = new JButton("GetLastImage");
		lastImageButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// GetLastImage sends an empty name through pmc_set_workimage instead of the
				// field's text, and otherwise goes through the same busy check.
				imageNameToGet = "";
				
				
				
				if(getLastImageThreadFlag){
					AIV_GUI.writeOnInfoText("\n PMC GetImage: warning, retry later...");
					Utils.beep(1);
				}else getLastImageThreadFlag = true;
				
			}
		});
		lastImageButton.setForeground(new Color(199, 21, 133));
		lastImageButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lastImageButton.setBackground(new Color(176, 224, 230));
		lastImageButton.setBounds(305, 2, 109, 25);
		GetImagePanel.add(lastImageButton);
	
		
		
		
		autoDetectCheckItem.setFont(new Font("Tahoma", Font.PLAIN, 10));
		autoDetectCheckItem.setSelected(true);
		autoDetectCheckItem.setToolTipText("auto download img ");
		autoDetectCheckItem.setBounds(143, 4, 97, 23);
		autoDetectCheckItem.setBackground(new Color(135, 206, 250));
		GetImagePanel.add(autoDetectCheckItem);
		
		
		
		
		zStrechLabel.setFont(new Font("SansSerif", Font.PLAIN, 9));
		zStrechLabel.setBounds(566, 529, 120, 14);
		frmPmcGui.getContentPane().add(zStrechLabel);
		// Builds the rest of the left column, the reference controls, the status labels, the
		// acquisition panel and the zoom box; it needs frmPmcGui to exist already.
		inplementPmcRadioButtonGroup();
	
		JMenuBar menuBar = new JMenuBar();
		frmPmcGui.setJMenuBar(menuBar);
		
		
		// The menu bar icon is scaled to 20x20 pixels with smooth scaling.
		Image newimg = tazImage.getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
		tazLabel.setIcon(new ImageIcon(newimg));
		menuBar.add(tazLabel);
		
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		
		
		exitMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) 
					{
						thatsAllFolks();
						// threadEnd gives the end icon 3 s on screen before the JVM exits.
						threadEnd.start();
					}
			}
		});

		JMenuItem connectMenuItem = new JMenuItem("ReConnect");
		fileMenu.add(connectMenuItem);
		connectMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
					// The old client is stopped before the properties are read again and a fresh
					// client is made. startClient then reloads the default ICD, and the grid and
					// error form are rebuilt on the new client. The tree keeps its current model.
					workOpcuaClient.stopClient();
					Utils.getProperties();
					Utils.getWorkReference();
					workOpcuaClient = new PMCOpcuaClient();
					startClient();
					dropNodeGrid();
					renewErrorForm();
				}

			}
		});
		
		JMenuItem errorFormMenuItem = new JMenuItem("ErrorForm");
		errorFormMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				errorForm.setVisible(true);
			}
		});

		fileMenu.add(errorFormMenuItem);

		JSeparator separator = new JSeparator();
		fileMenu.add(separator);
		
		
		JSeparator separator_1 = new JSeparator();
		fileMenu.add(separator_1);
		
		
		viewAllMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (arg0.getID() == ActionEvent.ACTION_PERFORMED) 
				{
					showAllImages.setVisible(true);
				}
					
			}
		});
		
		
		fileMenu.add(viewAllMenuItem);
		
		
		
		consolleMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (e.getID() == ActionEvent.ACTION_PERFORMED) 
				{
					AIV_GUI.consolle.setVisible(true);
				}
			}
		});
		fileMenu.add(consolleMenuItem);
		exitMenuItem.setActionCommand("Exit");
		fileMenu.add(exitMenuItem);
		
		
		JMenu mnNewMenu = new JMenu("Fits");
		menuBar.add(mnNewMenu);
		
		
		mnNewMenu.add(loadFitsMenuItem);
		
		JMenuItem showHeaderMenuItem = new JMenuItem("ShowHeader");
		showHeaderMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				if (arg0.getID() == ActionEvent.ACTION_PERFORMED) {
					nomTamFits.showHeader();
				}
			
			}
		});
		mnNewMenu.add(showHeaderMenuItem);
		
		menuBar.add(icdMenu);
		
		showNodesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				// Refused while the client is disconnected; otherwise the grid thread reads the
				// list last chosen in the grid (the get list at first).
				if(!workOpcuaClient.client.isConnected())
				{	
					AIV_GUI.writeOnInfoText("--->>Client_OPC-UA is not connected..\n",Color.blue,true,false,false,false,12);
					return;
				}
				opcuaStartReadThread = true;
				
			
			}
		});
		
		JMenuItem loadNewMenuItem = new JMenuItem("Load");
		loadNewMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
					try {
						// The chooser starts in ./conf; if that path cannot be resolved, the
						// IOException is ignored and the previous directory stays.
						fileChooser.setCurrentDirectory(new File(new File("./conf").getCanonicalPath()));
					} catch (IOException ioe) {
					}
					
					FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel file", "xlsx", "xls");
					fileChooser.setFileFilter(filter);
					fileChooser.setMultiSelectionEnabled(false);

					int result = fileChooser.showOpenDialog(GetImagePanel);
					if (result == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						AIV_GUI.writeOnInfoText("Selected file: " + selectedFile.getAbsolutePath() + "\n");
						try {
							// Only the ICD, the tree and the node grid change here; the current
							// client and server stay.
							PMCICD pmcICD = new PMCICD(selectedFile.getAbsolutePath());
							// The local variable hides the static field, so the assignment names
							// the class to publish the new ICD.
							PMCGUI.pmcICD = pmcICD;
							treeSetModel();
							dropNodeGrid();
							
							
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}

				}
			}
		});
		icdMenu.add(loadNewMenuItem);
		
		
		icdMenu.add(loadEConnExcelMenuItem);
		loadEConnExcelMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getID() == ActionEvent.ACTION_PERFORMED) {
					try {
						fileChooser.setCurrentDirectory(new File(new File("./conf").getCanonicalPath()));
					} catch (IOException ioe) {
					}
					FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel file", "xlsx", "xls");
					fileChooser.setFileFilter(filter);
					fileChooser.setMultiSelectionEnabled(false);

					int result = fileChooser.showOpenDialog(GetImagePanel);
					if (result == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						System.out.println("Selected file: " + selectedFile.getAbsolutePath());

						try {
							PMCICD cfg;
							cfg = new PMCICD(selectedFile.getAbsolutePath());
							// A missing or empty URL in the file leaves everything unchanged after
							// this message.
							AIV_GUI.writeOnInfoText(" url addres is: " + cfg.opcuaURL + "\n");
							// The new client replaces the working one, which is stopped, only if it
							// connects; otherwise the current client and ICD stay.
							if ((cfg.opcuaURL != null) && !cfg.opcuaURL.isEmpty()) {
								PMCOpcuaClient oClnt = new PMCOpcuaClient();
								oClnt.startClient(cfg.opcuaURL, telescopeNumber);

								if (oClnt.client.isConnected()) {
									workOpcuaClient.stopClient();
									workOpcuaClient = oClnt;
									pmcICD = cfg;
									treeSetModel();
									dropNodeGrid();
									renewErrorForm();
									// The host is cut the same way as in startClient: the text
									// between "//" and the last ":".
									clientAddres = cfg.opcuaURL.substring(cfg.opcuaURL.indexOf("//")+2, cfg.opcuaURL.lastIndexOf(":"));
								} else
									AIV_GUI.writeOnInfoText(">> server at " + cfg.opcuaURL + "is not connected sorry\n",
											Color.red, false, false, false, true, 15);
							} 	
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				}
			}
		});
		
		
		JMenuItem mntmNewMenuItem_1 = new JMenuItem("PmcDefaultICD");
		mntmNewMenuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (e.getID() == ActionEvent.ACTION_PERFORMED) {
						// This reloads the default ICD and reconnects to the configured URL, then
						// rebuilds the tree and drops the node grid.
						startClient();
						treeSetModel();	
						dropNodeGrid();
					}
						
				}

				catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		});
		mntmNewMenuItem_1.setActionCommand("");
		icdMenu.add(mntmNewMenuItem_1);
		icdMenu.add(showNodesMenuItem);

		JMenu allSkyMenu = new JMenu("AllSky");
		menuBar.add(allSkyMenu);
		
		JMenuItem getImageMenuItem = new JMenuItem("GetImage");
		// ImageIcon waits until the image has loaded, so the event thread blocks while
		// allSkyUrlString downloads. A malformed URL is only printed.
		getImageMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
					if (arg0.getID() == ActionEvent.ACTION_PERFORMED) 
							{
									try {
										URL  where  = new URL(allSkyUrlString);
										ImageIcon allSkyIcon = new ImageIcon(where);
										imageLabel.setIcon(allSkyIcon);
										
									} catch (MalformedURLException e) {
										e.printStackTrace();
									}
										
							}
				
			}
		});
		allSkyMenu.add(getImageMenuItem);
		
	// Fixed gaps in the menu bar place the telescope label and the heartbeat label.
	Component horizontalStrut = Box.createHorizontalStrut(36);
	menuBar.add(horizontalStrut);
	
	
	
	menuBar.add(astriLabel);
	astriLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
	astriLabel.setForeground(Color.BLUE);
	
	Component horizontalStrut_1 = Box.createHorizontalStrut(689);
	menuBar.add(horizontalStrut_1);
	
	
	heartbeatLabel.setHorizontalAlignment(SwingConstants.CENTER);
	heartbeatLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
	menuBar.add(heartbeatLabel);
	
	
		
		// This chooser has no starting directory set; the shared chooser opens wherever it was
		// last left. The chosen file is shown without a redraw request, so old overlays are not
		// drawn again.
		loadFitsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (e.getID() == ActionEvent.ACTION_PERFORMED) {

					
					
					FileNameExtensionFilter filter = new FileNameExtensionFilter("Fits file", "fits", "fts");
					fileChooser.setFileFilter(filter);
					fileChooser.setMultiSelectionEnabled(false);

					int result = fileChooser.showOpenDialog(GetImagePanel);
					if (result == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						System.out.println("Selected file: " + selectedFile.getAbsolutePath());
						nomTamFits.setNewFitsImage(selectedFile.getAbsolutePath());
					}

				}
			}
		});
	}		
	
	
	
	/** Closes the node grid: the next ShowAllNode builds one on the current client and ICD. */
	private void dropNodeGrid()
	{
		// With the grid gone, the next ShowAllNode builds a new one, with a fresh startRead hook,
		// from the current client and ICD.
		if (opcuaNodesGrid!=null) { opcuaNodesGrid.frame.dispose(); opcuaNodesGrid=null; }
	}

	/** Replaces the error form by one on the current client. */
	private void renewErrorForm()
	{
		// The old form is disposed first so two forms never watch the client at once.
		errorForm.dispose();
		errorForm = new ErrorForm("PMC"+String.valueOf(telescopeNumber), "pmc_error_index", "pmc_error_info", "pmc_error_reset", 2, workOpcuaClient.client, "pmc_error_information", "pmc_error_number");
	}

	/**
	 * Enables Save, copies the client's error series, reloads the per-telescope image and writes
	 * the client's information to the console.
	 */
	public void assignNewOpcuaClientToWorkArea(int indx)
	{
		
		saveReferenceButton.setEnabled(true);
		workOpcuaClient.copyErrorXYSeries();
		nomTamFits.setNewFitsImage("./conf/image_"+telescopeNumber+".fits");
		workOpcuaClient.writeOnTextInfo();
		
		
	}
	
	/**
	 * Lays out the controls left of and below the image, adds them to the frame, and wires their
	 * listeners.
	 */
	private void inplementPmcRadioButtonGroup()
	{
		historyCheckBox.setBorder(new LineBorder(new Color(0, 0, 0)));
		historyCheckBox.setAlignmentX(Component.CENTER_ALIGNMENT);
		historyCheckBox.setBackground(new Color(255, 255, 204));
		historyCheckBox.setFont(new Font("SansSerif", Font.BOLD, 12));
		historyCheckBox.setBounds(0, 298, 187, 20);
		frmPmcGui.getContentPane().add(historyCheckBox);

		
		lblZfact.setHorizontalAlignment(SwingConstants.CENTER);
		lblZfact.setToolTipText("zoom factor");
		lblZfact.setForeground(Color.DARK_GRAY);
		lblZfact.setFont(new Font("SansSerif", Font.BOLD, 9));
		lblZfact.setBounds(686, 529, 100, 14);
		frmPmcGui.getContentPane().add(lblZfact);
		
		// cross reference on image screen
		
		
		
		cross1CheckBox.setBackground(Color.LIGHT_GRAY);
		cross1CheckBox.setToolTipText("refery1_on_image");
		cross1CheckBox.setBounds(126, 416, 63, 18);
		frmPmcGui.getContentPane().add(cross1CheckBox);
		
		
		cross2CheckBox.setBackground(Color.LIGHT_GRAY);
		cross2CheckBox.setToolTipText("refery2_on_image");
		cross2CheckBox.setBounds(126, 433, 63, 18);
		frmPmcGui.getContentPane().add(cross2CheckBox);
		
		
		
		
		
		JLabel tazLabel = new JLabel("");
		
		tazLabel.setBounds(34, 511, 0, 0);
		frmPmcGui.getContentPane().add(tazLabel);
		
		
		
		JButton clearReferenceButton = new JButton("Clear");
		
		clearReferenceButton.setFont(new Font("SansSerif", Font.BOLD, 10));
		// Clear acts only on the checked kinds: each gets a new array of -1 values, saved under
		// the "_0" keys. Because new arrays replace the old ones, arrays already handed to the
		// client by Save keep their values. The refresh erases the marks, and no redraw is
		// requested.
		clearReferenceButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(cross1CheckBox.isSelected())
				{	
					crossReference1= new int[] {-1,-1};
					Utils.saveProperties("crossReference1_0","-1,-1");
					cross1CheckBox.setBackground(Color.LIGHT_GRAY);
					cross1CheckBox.setSelected(false);
				
				}
					
				if(cross2CheckBox.isSelected())
					{
					 crossReference2= new int[] {-1,-1};
					 Utils.saveProperties("crossReference2_0","-1,-1");
					 cross2CheckBox.setBackground(Color.LIGHT_GRAY);
					 cross2CheckBox.setSelected(false);
					}
				
				if(areaCheckBox.isSelected())
					{
						areaCheckBox.setBackground(Color.LIGHT_GRAY);
						areaReference= new int[] {-1,-1,-1,-1};
						Utils.saveProperties("areaReference_0","-1,-1,-1,-1");
						areaCheckBox.setSelected(false);
					}
				nomTamFits.refreshImage();
			
			}
		});
		
		clearReferenceButton.setToolTipText("clear selected ref");
		clearReferenceButton.setBackground(Color.RED);
		clearReferenceButton.setBounds(126, 398, 63, 18);
		frmPmcGui.getContentPane().add(clearReferenceButton);
		

		areaCheckBox.setToolTipText("areaOfInterest_on_image_2");
		areaCheckBox.setBackground(Color.LIGHT_GRAY);
		areaCheckBox.setBounds(126, 451, 63, 18);
		frmPmcGui.getContentPane().add(areaCheckBox);

		// Right-click on the Area box offers the choice between centroid and maximum.
		addPopup(areaCheckBox, popupMenu);
		centroidCheckItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (arg0.getID() == ActionEvent.ACTION_PERFORMED) 
					{
						// Each item sets the other to its opposite, so exactly one measure is
						// active, then the image is refreshed and redrawn with the new measure.
						maxValueCheckItem.setState(!centroidCheckItem.getState());
						nomTamFits.refreshImage();
						showCrossReferenceFlag= true;
					}
				
			}
		});
		// Centroid is the starting measure; MaxValue starts unchecked, which keeps the two
		// exclusive from the start.
		centroidCheckItem.setSelected(true);
		popupMenu.add(centroidCheckItem);
		maxValueCheckItem.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent arg0) {
				if (arg0.getID() == ActionEvent.ACTION_PERFORMED) 
					{
						centroidCheckItem.setState(!maxValueCheckItem.getState());
						nomTamFits.refreshImage();
						showCrossReferenceFlag= true;
					}
				
			}
		});
		
		popupMenu.add(maxValueCheckItem);
		
		
		
		// A large bullet glyph used as a status lamp; the status thread colours it.
		ledLabel0.setFont(new Font("Tahoma", Font.BOLD, 32));
		ledLabel0.setBounds(16, 549, 24, 34);
		frmPmcGui.getContentPane().add(ledLabel0);
		

		statusLabel0.setToolTipText("PMC status");
		statusLabel0.setFont(new Font("Tahoma", Font.BOLD, 11));
		statusLabel0.setBounds(43, 560, 100, 20);
		frmPmcGui.getContentPane().add(statusLabel0);
		
		scrollPane_1.setToolTipText("GET values");
		scrollPane_1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane_1.setBounds(6, 325, 115, 205);
		
				// Both scroll bars are made 10 pixels thick to fit the narrow pane.
				scrollPane_1.getVerticalScrollBar().setPreferredSize(new Dimension(10,Integer.MAX_VALUE));
				scrollPane_1.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE,10));
				frmPmcGui.getContentPane().add(scrollPane_1);
				
				
				infoTextArea.setToolTipText("GET values");
				infoTextArea.setText(">");
				infoTextArea.setAlignmentY(Component.TOP_ALIGNMENT);
				infoTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
				infoTextArea.setEditable(false);
				scrollPane_1.setViewportView(infoTextArea);
				infoTextArea.setForeground(new Color(0, 0, 128));
				infoTextArea.setBackground(new Color(230, 230, 250));
				infoTextArea.setFont(new Font("SansSerif", Font.ITALIC, 10));
				
				
				
				// Save writes the references under per-telescope keys as comma-joined numbers,
				// such as "crossReference1_2" = "120,80". It then hands the same array objects to
				// the client, so later in-place edits by the mouse handlers reach the client too,
				// until Clear replaces the arrays.
				saveReferenceButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) 
					{
							
						Utils.saveProperties("crossReference1_"+String.valueOf(telescopeNumber), String.valueOf(crossReference1[0])+","+String.valueOf(crossReference1[1])	);
						Utils.saveProperties("crossReference2_"+String.valueOf(telescopeNumber), String.valueOf(crossReference2[0])+","+String.valueOf(crossReference2[1])	);
						
						Utils.saveProperties("areaReference_"+String.valueOf(telescopeNumber), 
																						String.valueOf(areaReference[0])+","
																						+String.valueOf(areaReference[1])+","
																						+String.valueOf(areaReference[2])+","
																						+String.valueOf(areaReference[3])
																		      );
						
						workOpcuaClient.areaReference= areaReference;
						workOpcuaClient.crossReference1 = crossReference1;
						workOpcuaClient.crossReference2 = crossReference2;
						
					}
				
			   });
				
				saveReferenceButton.setToolTipText("Save referies");
				saveReferenceButton.setFont(new Font("SansSerif", Font.BOLD, 10));
				saveReferenceButton.setBackground(Color.YELLOW);
				saveReferenceButton.setBounds(126, 468, 63, 18);
				
				
				frmPmcGui.getContentPane().add(saveReferenceButton);
				
				JPanel acquirePanel = new JPanel();
				acquirePanel.setBackground(new Color(204, 204, 153));
				acquirePanel.setBounds(153, 549, 382, 72);
				frmPmcGui.getContentPane().add(acquirePanel);
				
				JButton btnStart = new JButton("Start");
				btnStart.setBounds(10, 5, 65, 23);
				// Start writes the option flags first, then continuous mode and the delay (parsed
				// as whole seconds), then the exposure parsed as a float. If a field does not
				// parse, the flags written before it stay on the server, no image is started, and
				// the error is shown in red.
				btnStart.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) 
					{
						try {
							// write on server all flag setting...

							// DoFits
							if (doFitsCheckBox.isSelected())
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_fitson"), true);
							else
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_fitson"), false);

							// DoPNG
							if (doPngCheckBox.isSelected())
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_pngon"), true);
							else
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_pngon"), false);

							// DoAstrometry
							if (doAstrometrychckbx.isSelected())
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_astrometry_on_off"), true);
							else
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_astrometry_on_off"), false);

							// Continous mode
							if (continousCheckBox.isSelected()) {
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_continous_mode"), true);
								String sDelay = delayTimeTextField.getText().trim();
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_delay_btwn_imgs"),
										Integer.parseInt(sDelay));
							} else
								workOpcuaClient.client.writeValue(new NodeId(2, "pmc_continous_mode"), false);
							// end write on server
							
							
							///set exposure
							float integrationTime =Float.parseFloat(tExposureField.getText());
							workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_exptm"), integrationTime);
							// launch image			
							workOpcuaClient.client.writeValue(new NodeId(2, "pmc_image"), 1);

							AIV_GUI.writeOnInfoText("\n Start Image pressed");

							try {
							        Thread.sleep(300);
								} catch (Exception exc) 
								{}
							
							workOpcuaClient.client.writeValue(new NodeId(2, "pmc_image"), 0);
						
						} catch (Exception e1) {
							AIV_GUI.writeOnInfoText("--> no image acquired.." + e1.getMessage() + "\n", Color.red, true,
									false, false, false, 12);
						}

					}
				});
				acquirePanel.setLayout(null);
				btnStart.setForeground(new Color(255, 255, 51));
				btnStart.setFont(new Font("Tahoma", Font.BOLD, 11));
				btnStart.setBackground(new Color(0, 102, 0));
				acquirePanel.add(btnStart);
				
				JLabel lblNewLabel = new JLabel("TExp (msec) ");
				lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
				lblNewLabel.setBounds(147, 9, 65, 14);
				acquirePanel.add(lblNewLabel);
				
				
				tExposureField.setBounds(85, 6, 54, 20);
				acquirePanel.add(tExposureField);
				tExposureField.setMinimumSize(new Dimension(5, 20));
				tExposureField.setBackground(new Color(255, 255, 240));
				tExposureField.setHorizontalAlignment(SwingConstants.CENTER);
				tExposureField.setText("30");
				tExposureField.setColumns(6);
				doAstrometrychckbx.setFont(new Font("Tahoma", Font.PLAIN, 10));
				doAstrometrychckbx.setSelected(true);
				doAstrometrychckbx.setBackground(new Color(204, 204, 160));
				doAstrometrychckbx.setBounds(6, 30, 93, 23);
				acquirePanel.add(doAstrometrychckbx);
				
				
				doFitsCheckBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
				doFitsCheckBox.setSelected(true);
				doFitsCheckBox.setBackground(new Color(204, 204, 160));
				doFitsCheckBox.setBounds(123, 50, 73, 23);
				acquirePanel.add(doFitsCheckBox);
				
				
				doPngCheckBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
				doPngCheckBox.setSelected(true);
				doPngCheckBox.setBackground(new Color(204, 204, 160));
				doPngCheckBox.setBounds(123, 27, 73, 28);
				acquirePanel.add(doPngCheckBox);
				
				JCheckBox deleteImagechckbx = new JCheckBox("DeleteImg");
				deleteImagechckbx.setFont(new Font("Tahoma", Font.PLAIN, 10));
				deleteImagechckbx.setForeground(Color.RED);
				deleteImagechckbx.setBackground(new Color(204, 204, 160));
				deleteImagechckbx.setBounds(6, 50, 93, 23);
				acquirePanel.add(deleteImagechckbx);
				contPanel.setBounds(274, 0, 108, 69);
				contPanel.setBackground(new Color(214, 214, 163));
				acquirePanel.add(contPanel);
				
				contPanel.setLayout(null);
						// Unchecking Continous writes false to the server at once if connected;
						// checking it only takes effect at the next Start.
						continousCheckBox.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseClicked(MouseEvent e) {
								if(!continousCheckBox.isSelected())			// stop reading server
									try {
										if (workOpcuaClient.client.isConnected())
											workOpcuaClient.client.writeValue(new NodeId(2,"pmc_continous_mode"),false);
									} catch (ServiceException | StatusException exc) {
										AIV_GUI.writeOnInfoText("ContinousMode Error: "+exc.getMessage());
									}
								
							}
						});
						continousCheckBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
						continousCheckBox.setBounds(17, 3, 73, 23);
						contPanel.add(continousCheckBox);
						continousCheckBox.addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent arg0) {
						
						}
							});
							continousCheckBox.setToolTipText("set countinous mode");
							continousCheckBox.setBackground(new Color(204, 204, 160));
							
							// The delay field is created here, because it is declared without an
							// initializer; Start reads it as seconds.
							delayTimeTextField = new JTextField();
							delayTimeTextField.setBounds(18, 29, 70, 17);
							contPanel.add(delayTimeTextField);
							delayTimeTextField.setText("30");
							delayTimeTextField.setMinimumSize(new Dimension(5, 20));
							delayTimeTextField.setHorizontalAlignment(SwingConstants.CENTER);
							delayTimeTextField.setColumns(6);
							delayTimeTextField.setBackground(new Color(255, 255, 240));
							JLabel lblDelaymsec  = new JLabel("Delay (sec) ");
							lblDelaymsec.setHorizontalAlignment(SwingConstants.CENTER);
							lblDelaymsec.setFont(new Font("Tahoma", Font.PLAIN, 10));
							lblDelaymsec.setBounds(22, 49, 63, 14);
							contPanel.add(lblDelaymsec);
							
							
								
				zoomFactorComboBox.setVisible(false);
				// The factor is image pixels per label pixel, so index 0 sets 4, which shows a
				// quarter of full size; the log prints 1/factor, such as "2.0 x 2.0" for index 3
				// (factor 0.5). No selection (-1) falls to the default of 4.
				zoomFactorComboBox.addActionListener(new ActionListener() {
						@Override
				public void actionPerformed(ActionEvent e)
				{
					AIV_GUI.writeOnInfoText("\n "+"GetId: "+e.getID()+"  -  index:"+zoomFactorComboBox.getSelectedIndex()+"    ");
					int indx = zoomFactorComboBox.getSelectedIndex();
							switch(indx)
							{
							case 0: nomTamFits.xFactor=4; nomTamFits.yFactor=4; break; //0.25 x 0.25
							case 1: nomTamFits.xFactor=2; nomTamFits.yFactor=2; break; //0.5 x 0.5
							case 2: nomTamFits.xFactor=1; nomTamFits.yFactor=1; break; // 1*1
							case 3: nomTamFits.xFactor=0.5f; nomTamFits.yFactor=0.5f; break; // 2x2
									
								default : nomTamFits.xFactor=4; nomTamFits.yFactor=4; break;
							}
							
				AIV_GUI.writeOnInfoText("\n New ZoomFactor: "+1/nomTamFits.xFactor+" x "+1/nomTamFits.yFactor+"  ");
				}
				});
							
						zoomFactorComboBox.addMouseListener(new MouseAdapter() {
										@Override
									public void mouseClicked(MouseEvent arg0) {
								
									
								
							}
												});
		// The combo box stays hidden, so the zoom factors keep whatever this model and listener
		// set at start.
		zoomFactorComboBox.setModel(new DefaultComboBoxModel(new String[] {"0.25 x 0.25", "0.5 x 0.5", "1 x 1", "2 x 2"}));
		zoomFactorComboBox.setSelectedIndex(0);
		zoomFactorComboBox.setBounds(99, 747, 120, 26);
			
		
		frmPmcGui.getContentPane().add(zoomFactorComboBox);
		
		errorNoLabel.setForeground(Color.RED);
		errorNoLabel .setBounds(16, 604, 82, 14);
		
		frmPmcGui.getContentPane().add(errorNoLabel);
		
	}		
				
	/**
	 * The tree handler passes the list name and the ACS name taken from the clicked node, which is
	 * compared by text with the pmcICD lists, so the tree keeps working when pmcICD is replaced.
	 * If no entry matches, nodeName stays "".
	 */
	private void 	 jtreeToOpcua(String nodeList,String acsName) //
	{
		String nodeName = "";
		
		// With no connection nothing is read; only the message and icon appear.
		if(!workOpcuaClient.client.isConnected())
		{	inserIconOnInfoText(12, badImageIcon);
			writeOnInfoText(" OPCUA-Server is not connected \n",Color.RED,true,false,true,true,12);
			return;
		}
		
		switch (nodeList)
		{
		// Every entry whose ACS name equals the leaf text is read and logged with its description.
		// The history plot uses the last matching node, or "" when none matched.
		case "GetList" : 
		   for (int ix=0; ix<pmcICD.get_ACSName_List.size(); ix++ ) 
						if(acsName.equals(pmcICD.get_ACSName_List.get(ix)))	
							{
							nodeName = pmcICD.get_NodeName_List.get(ix);	
							getOPCUAdata(nodeName);
							writeOnInfoText("Descruption: "+pmcICD.get_Description_List.get(ix)+" \n",Color.blue,true,false,false,true,10);		
							}	
					if(historyCheckBox.isSelected())
						showHistoryPlot(nodeName,acsName);
					break;
				
				// The form label takes the form "index) name [default]", and setValueToOpcuaServer
				// parses the number before ")"; for example "3) name [0]" gives index 3. A SET
				// entry is prefilled with the value read from the server.
				case "SetList" :
					  
					for (int ix=0; ix<pmcICD.set_ACSName_List.size(); ix++ ) 
					{
							if(acsName.equals(pmcICD.set_ACSName_List.get(ix)))	
							{
								nodeName = pmcICD.set_NodeName_List.get(ix);	
								DataInputForm.setDeviceCode("PMC");
								pmcDataInputForm.frmDatainputform.setVisible(true);
								   pmcDataInputForm.frmDatainputform.setTitle("DataInputForm... SET");
						  		   pmcDataInputForm.acsNameLabel.setText(ix+")"+" "+acsName +" ["+pmcICD.set_DefaultValue_List.get(ix)+"]");
						  		   pmcDataInputForm.opcuaNameLabel.setText(pmcICD.set_NodeName_List.get(ix)+" ["+pmcICD.set_DataType_List.get(ix)+"]");
						  		   pmcDataInputForm.enterDataValueField.setToolTipText(pmcICD.set_Description_List.get(ix));
						  		   pmcDataInputForm.enterDataValueField.setText(getOPCUAdata(nodeName));
							  writeOnInfoText("Descruption: "+pmcICD.set_Description_List.get(ix)+" \n",Color.blue,true,false,false,true,10);
						  		   pmcDataInputForm.enterDataValueField.setForeground(Color.BLACK);
							}	
					}
					break;
					
				// CMD and MODE entries are prefilled with the command or mode value from the ICD
				// rather than the server value, in red for CMD and dark gray for MODE.
				case "CmdList" : 
					   for (int ix=0; ix<pmcICD.cmd_ACSName_List.size(); ix++ ) 
								if(acsName.equals(pmcICD.cmd_ACSName_List.get(ix)))	
									{
									nodeName = pmcICD.cmd_NodeName_List.get(ix);	
									DataInputForm.setDeviceCode("PMC");
									pmcDataInputForm.frmDatainputform.setVisible(true);
									pmcDataInputForm.frmDatainputform.setTitle("DataInputForm... CMD");
							  		pmcDataInputForm.acsNameLabel.setText(ix +") "+acsName+" ["+pmcICD.cmd_DefaultValue_List.get(ix)+"]");
							  		pmcDataInputForm.opcuaNameLabel.setText(pmcICD.cmd_NodeName_List.get(ix)+" ["+pmcICD.cmd_DataType_List.get(ix)+"]");
							  		pmcDataInputForm.enterDataValueField.setToolTipText(pmcICD.cmd_Description_List.get(ix));
							  		pmcDataInputForm.enterDataValueField.setText(pmcICD.cmd_CmdOrModeValue_List.get(ix));
							  		pmcDataInputForm.enterDataValueField.setForeground(Color.RED);
							  		
									getOPCUAdata(nodeName);
									writeOnInfoText("Descruption: "+pmcICD.cmd_Description_List.get(ix)+" \n",Color.blue,true,false,false,true,10);		
									}	
						break;
				case "ModeList" :  
					
					for (int ix=0; ix<pmcICD.mode_ACSName_List.size(); ix++ ) 
						{
								if(acsName.equals(pmcICD.mode_ACSName_List.get(ix)))	
								{
								nodeName = pmcICD.mode_NodeName_List.get(ix);	
								
								DataInputForm.setDeviceCode("PMC");
								pmcDataInputForm.frmDatainputform.setVisible(true);
								pmcDataInputForm.frmDatainputform.setTitle("DataInputForm... MODE");
								pmcDataInputForm.acsNameLabel.setText(ix+")"+" "+acsName +" ["+pmcICD.mode_DefaultValue_List.get(ix)+"]");
								pmcDataInputForm.opcuaNameLabel.setText(pmcICD.mode_NodeName_List.get(ix)+" ["+pmcICD.mode_DataType_List.get(ix)+"]");
								pmcDataInputForm.enterDataValueField.setToolTipText(pmcICD.mode_Description_List.get(ix));
								pmcDataInputForm.enterDataValueField.setText(pmcICD.mode_CmdOrModeValue_List.get(ix));
								pmcDataInputForm.enterDataValueField.setForeground(Color.DARK_GRAY);
								
								getOPCUAdata(nodeName);
								writeOnInfoText("Descruption: "+pmcICD.mode_Description_List.get(ix)+" \n",Color.blue,true,false,false,true,10);		
								}	
						}
					break;
					// Any other list name, one not built by treeSetModel, is rejected with a red
					// message.
					default : 
				inserIconOnInfoText(12, badImageIcon);
				writeOnInfoText(" acsCommand not valid: "+acsName+"\n",Color.RED,true,false,true,true,12);
				return;
		}
	}

		
	/**
	 * Accepts only names that contain "ns=". It returns the value as text and also logs it; a
	 * failed read or an invalid name logs in red and returns "".
	 */
	public static String getOPCUAdata(String nodeName)
		{
				DataValue datValue = null;
				if(nodeName.contains("ns=")){
							
							datValue = workOpcuaClient.getDataValue(nodeName);
							
							if(datValue!=null){
								writeOnInfoText(nodeName +" Value= ");
								writeOnInfoText(datValue.getValue().getValue().toString()+" \n",Color.blue,true,false,false,true,12);
								return (datValue.getValue().getValue().toString());
							}
								else
								{
									writeOnInfoText(" error detected on node "+nodeName+"\n",Color.RED,true,false,true,true,15);
									return"";
								}
							}
				else {
								inserIconOnInfoText(12, badImageIcon);
								writeOnInfoText(" nodeName not valid: "+nodeName+"\n",Color.RED,true,false,true,true,12);
								return ("");
							}
				
		}
	
	/**
	 * Reads the node history through the client; a null result leaves the plot untouched.
	 * Otherwise the series is replaced by one point per sample, at the sample's source time in
	 * milliseconds with its value as a double. Any exception, such as JFreeChart rejecting a
	 * second sample in the same millisecond, stops filling and is printed.
	 */
	public static void showHistoryPlot(String nodeName, String acsName)  // show node history on Plot;
		{
				DataValue 	dValue[]	 = null;
				
				try {
						dValue = workOpcuaClient.readHistory(nodeName);
						if (dValue==null) return; 
							
						historyPlot.timeSeries.clear();
						historyPlot.timeSeries.setKey("opcuaNode: "+nodeName);
						historyPlot.chart.setTitle(acsName);
						
						for (int ix=0; ix<dValue.length; ix++)
							historyPlot.timeSeries.add(new Millisecond(dValue[ix].getSourceTimestamp().getUtcCalendar().getTime()),
																	   dValue[ix].getValue().doubleValue());
													
						historyPlot.setVisible(true);	
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				
			
		}
	
	
	private void jtreeGetEditedText(String nodeName) throws BadLocationException
		{
				DataValue datValue = null;
				
				writeOnInfoText(nodeName+" get new value and press Return:: ");
				
				infoText.getDocument().getText(0,infoText.getDocument().getLength());
				
				if(nodeName.contains("ns="))
					{
							datValue = workOpcuaClient.getDataValue(nodeName);	
							if(datValue!=null){
								writeOnInfoText(nodeName +" Value= ");
								writeOnInfoText(datValue.getValue().getValue().toString()+" \n",Color.blue,true,false,false,true,12);
								}
								else
								{
									writeOnInfoText(" error detected on node "+nodeName+"\n",Color.RED,true,false,true,true,15);
								}
					}
					else {
							inserIconOnInfoText(12, badImageIcon);
							writeOnInfoText("nodeName not vallid: "+nodeName+"\n",Color.RED,true,false,true,true,12);
					  }
			 	
		}
		
		

	/**
	 * Shared by window closing and Exit: it shows the end image and icon, repaints at once, and
	 * stops the client only if it is connected.
	 */
	private void thatsAllFolks()
	{
		imageLabel.setIcon(new ImageIcon("./conf/endImageIcon.png"));
		
		writeOnInfoText(".........      ",Color.GREEN,true,false,false,false,20);
		inserIconOnInfoText(100,endImageIcon);
		writeOnInfoText(".........      ",Color.GREEN,true,false,false,false,20);
		imageLabel.repaint();
		frmPmcGui.repaint();
		 
		
		if(workOpcuaClient.client.isConnected())
			workOpcuaClient.stopClient();
	
		
	}
	
	
	
	
	public static void setValueToOpcuaServer()
	{
		   // Takes the index from the part of acsNameLabel before ")"; the form title then picks
		   // the SET, CMD or MODE list that index belongs to.
		   String setVal = pmcDataInputForm.acsNameLabel.getText();
		   
		   setVal = setVal.substring(0, setVal.indexOf(")")).trim();
		   
		   int opcIndex = Integer.parseInt(setVal); // convert acs_index number into integer value
		   
		   String nodeName="", nodeType="";
		  
		   if(pmcDataInputForm.frmDatainputform.getTitle().contains("SET"))
		   {	
			   nodeName = pmcICD.set_NodeName_List.get(opcIndex);
			   nodeType= pmcICD.set_DataType_List.get(opcIndex);
			   
		   }
		   else 
		   if(pmcDataInputForm.frmDatainputform.getTitle().contains("CMD"))
				   {
					nodeName = pmcICD.cmd_NodeName_List.get(opcIndex);
					   nodeType= pmcICD.cmd_DataType_List.get(opcIndex);
				   }
		   else 
		   if(pmcDataInputForm.frmDatainputform.getTitle().contains("MODE"))
		   {
			   nodeName = pmcICD.mode_NodeName_List.get(opcIndex);
			   nodeType= pmcICD.mode_DataType_List.get(opcIndex);
		   }
		   else 
		   {
				   writeOnInfoText("WRONG data...",Color.RED,true,false,false,false,15);
				   inserIconOnInfoText(20, thinkImageIcon);
				   return;
		   }  
		
		  
		   // The browse name is the text after the last "=": "ns=2;s=pmc_set_exptm" gives
		   // "pmc_set_exptm". It is written in namespace 2, converted by setInitValue according to
		   // the ICD data type.
		   String browserName=nodeName.substring(nodeName.lastIndexOf("=")+1);
		   String val = pmcDataInputForm.enterDataValueField.getText().trim(); 
		   
		  
		   try {
			   workOpcuaClient.client.writeValue(new NodeId(2,browserName),opcuaUtils.setInitValue(nodeType,val));

		   } catch (NumberFormatException e1) 
		   	{
			   e1.printStackTrace();
		   	}
			catch (ServiceException e1) 
			{
			   e1.printStackTrace();
			} 
		   catch (StatusException e1) 
			{
			   e1.printStackTrace();
			}
		   // The value is read back and logged whether or not the write succeeded, then the form
		   // is hidden.
		   getOPCUAdata(nodeName);
		   pmcDataInputForm.frmDatainputform.setVisible(false);
		   
		  
	 } 
	
	
	 /**
	  * The root's instance initializer adds the four list nodes. Their texts, GetList, SetList,
	  * CmdList and ModeList, must match the cases in jtreeToOpcua, and their leaves must match the
	  * ICD ACS names.
	  */
	 public void treeSetModel() {
		 
		 tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("OPCUA_node_list") {
					{
						final DefaultMutableTreeNode node_get = new DefaultMutableTreeNode("GetList");
						for (int g = 0; g < pmcICD.get_ACSName_List.size(); g++) 
							{
							node_get.add(new DefaultMutableTreeNode(pmcICD.get_ACSName_List.get(g)));
							}
						add(node_get);

						final DefaultMutableTreeNode node_set = new DefaultMutableTreeNode("SetList");
						for (int g = 0; g < pmcICD.set_ACSName_List.size(); g++) 
							{
								node_set.add(new DefaultMutableTreeNode(pmcICD.set_ACSName_List.get(g)));
							}
								add(node_set);

						final DefaultMutableTreeNode node_cmd = new DefaultMutableTreeNode("CmdList");
						for (int g = 0; g < pmcICD.cmd_ACSName_List.size(); g++) 
						{
							node_cmd.add(new DefaultMutableTreeNode(pmcICD.cmd_ACSName_List.get(g)));
						}
								
							add(node_cmd);

						final DefaultMutableTreeNode node_mode = new DefaultMutableTreeNode("ModeList");
						for (int g = 0; g < pmcICD.mode_ACSName_List.size(); g++) 
						{
							node_mode.add(new DefaultMutableTreeNode(pmcICD.mode_ACSName_List.get(g)));
						}
						add(node_mode);

					}
				}));
	 }
		
	 /**
	  * Waits 4 s, then once a second reads pmc_status while connected and sets the lamp colour and
	  * status text. Values 0 and 2 both show OnLine in different greens, 1 StandBy, 3 Busy, 7
	  * Fault, and any other value NotConnectd. While disconnected the labels keep their last
	  * state.
	  */
	 public Thread getWorkServerStatusThread = new Thread() {

			@Override
			public synchronized void run() {

				try {
					sleep(4000);
				} catch (InterruptedException e1) {
				}
				while (true) {
					try {
						sleep(1000);
						
					} catch (InterruptedException e) {

					}

					if (workOpcuaClient.client.isConnected()) {
						// A failed read gives no value: the pass is skipped.
						DataValue status = workOpcuaClient.getDataValue("ns=2;s=pmc_status");
						if (status == null) continue;
						switch (status.getValue().intValue()) {

						case 0: {
							ledLabel0.setForeground(new Color(125, 255, 125));
							statusLabel0.setForeground(new Color(125, 255, 125));
							statusLabel0.setText("OnLine");
							

						} break;

						case 1: {
							ledLabel0.setForeground(Color.yellow);
							statusLabel0.setForeground(Color.yellow);
							statusLabel0.setText("StandBy");

						} break;

						case 2: {
							ledLabel0.setForeground(Color.green);
							statusLabel0.setForeground(Color.green);
							statusLabel0.setText("OnLine");
							
						}
						break;

						case 3: {
							ledLabel0.setForeground(Color.pink);
							statusLabel0.setForeground(Color.pink);
							statusLabel0.setText("Busy");

						}
						break;
						
						case 7: {
							ledLabel0.setForeground(Color.red);
							statusLabel0.setForeground(Color.red);
							statusLabel0.setText("Fault");

						}
						break;

						default: {
							ledLabel0.setForeground(Color.black);
							statusLabel0.setForeground(Color.black);
							statusLabel0.setText("NotConnectd");

						} break;

						}

					}
						

				}
			}

		};
		
		/**
		 * Busy flag for image transfers: the buttons raise it, and the thread clears it after
		 * every attempt, whether it succeeded or not.
		 */
		public boolean getLastImageThreadFlag = false;
		public String imageNameToGet = "";
		
		
		/**
		 * Polls every 500 ms. On request it writes the reply port, the image name and the send
		 * trigger to the server, then receives the file into ./conf/. On success it loads and
		 * shows the image, asks for overlays, and puts a thumbnail into this telescope's slot in
		 * the all-devices view.
		 */
		public Thread getLastImageThread = new Thread() {

			@Override
			public synchronized void run() {

				Exception ex = null;
				boolean errorState = false;

				while (true) {

					try {
						if (errorState) {

							// An error from the previous transfer is reported once at the top of
							// the next pass.
							AIV_GUI.writeOnInfoText("\n file transfer ERROR.." + ex.getMessage() + "\n", Color.red,
									true, false, false, true, 15);
							errorState = false;
						}

						if (!getLastImageThreadFlag) {
							try {
								sleep(500);
							} catch (Exception e1) {
							}
							continue;
						} 
						AIV_GUI.writeOnInfoText("\n GetLastImage button pressed");
						if (!workOpcuaClient.client.isConnected()) {

							AIV_GUI.writeOnInfoText(" OPCUA-Server is not connected \n", Color.RED, true, false, true,
									true, 12);
							AIV_GUI.inserIconOnInfoText(15, badImageIcon);

							// The request is dropped; the worker waits for the next one.
							getLastImageThreadFlag = false;
							continue;
						}
						// setting portNumber...
						workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_clientportnumber"), 9999);
						// asking last Image...
						workOpcuaClient.client.writeValue(new NodeId(2, "pmc_set_workimage"), imageNameToGet);
						// launch image transfer...
						workOpcuaClient.client.writeValue(new NodeId(2, "pmc_sendimage"), 1);

						getFile = new GetFile();
						String	addr = clientAddres;
						
								// clientAddres is empty or null when no host could be cut from the
								// server URL; the local host is used then.
								if((addr==null)||addr.isEmpty())
									addr = "127.0.0.1";
						
								// The port must equal the value written to
								// pmc_set_clientportnumber above; change both together. The
								// received file is saved as ./conf/image_<telescopeNumber>.fits,
								// the name loaded below.
								getFile.setfName("image_" + telescopeNumber + ".fits");
								boolean gf  = getFile.receiveFile(addr, 9999, "./conf/");
						
						if (gf) {
							AIV_GUI.writeOnInfoText("\n file transfer success..\n", Color.blue, true, false, false,
									false, 15);

							nomTamFits.setNewFitsImage("./conf/image_" + telescopeNumber + ".fits");
							showCrossReferenceFlag = true;
							// Slots are indexed from 0, so telescope 1 uses slot 0; the thumbnail
							// is scaled to the slot's current size.
							JLabel slot = showAllImages.arrayImageLabel[telescopeNumber - 1];
							slot.setIcon(new ImageIcon(((ImageIcon) imageLabel.getIcon()).getImage()
									.getScaledInstance(slot.getWidth(), slot.getHeight(), Image.SCALE_SMOOTH)));

						} else {
							AIV_GUI.writeOnInfoText("\n file transfer ERROR..\n", Color.red, true, false, false, true,
									15);
						}

					} catch (IOException | ServiceException | StatusException e) {
						// The error is kept for the report on the next pass; the flag is still
						// cleared below, so the request is not repeated.
						ex = e;
						errorState = true;
					}
					// reset flag
					getLastImageThreadFlag = false;
				}
			}
		};

		
		
		/**
		 * Menu on the Area box holding the centroid and max-value items.
		 */
		private final JPopupMenu popupMenu = new JPopupMenu();
		private final JCheckBoxMenuItem maxValueCheckItem = new JCheckBoxMenuItem("MaxValue");
		private final JCheckBoxMenuItem centroidCheckItem = new JCheckBoxMenuItem("Centroid");
		/**
		 * Menu on the image label holding the plot windows and the full-image viewer.
		 */
		private final JPopupMenu popupImageMenu = new JPopupMenu();
		private final JLabel ledLabel0 = new JLabel("\u2022");
		private final JLabel statusLabel0 = new JLabel("Not connected");
		private final JScrollPane scrollPane_1 = new JScrollPane();
		private final JCheckBox areaCheckBox = new JCheckBox("Area"); 
		private final JMenuItem consolleMenuItem = new JMenuItem("Consolle");
		/**
		 * This is set by startClient from the configured URL, or by Load&Connect from the ICD's URL,
		 * and used as the image transfer host.
		 */
		public static String clientAddres;
		
	// set popup
		 private static void addPopup(Component component, final JPopupMenu popup) {
			    // Both press and release are checked because platforms differ on which of the two
			    // is the popup trigger.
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
		  * The window listener's setVisible(false) calls this method and hides the frame.
		  */
		 public void setVisible(boolean b) {
			 frmPmcGui.setVisible(b);
		    }
		    
		 public void dispose()
		 {
			 frmPmcGui.dispose();
		 }
		 
		 
	
				/**
				 * Read by Start as a whole number of seconds; a non-number aborts the start.
				 */
				private JTextField delayTimeTextField;
//-----------------------------------------------------------------------------------------------------			
				private JCheckBox doAstrometrychckbx = new JCheckBox("DoAstrometry");
				private JCheckBox doFitsCheckBox = new JCheckBox("DoFits");
				private JCheckBox doPngCheckBox = new JCheckBox("DoPNG");
				private JCheckBox continousCheckBox = new JCheckBox("Continous");
				public  JCheckBox autoDetectCheckItem = new JCheckBox("AutoLoadImg");
				public JLabel errorNoLabel =  new JLabel("ErrorNo=");
//-----------------------------------------------------------------------------------------------------	

				private final JPanel contPanel = new JPanel();
				public JLabel heartbeatLabel = new JLabel(" 0 ");
		
		
}
