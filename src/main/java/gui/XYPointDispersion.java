/*
 * Builds a hidden Swing window holding a JFreeChart scatter plot of two point series,
 * centroidSeries and maxValueSeries. The constructor stores a dataset wrapping those two static
 * series in xyDataSet, then createChartPanel builds the chart from that static field and colours
 * each series. Because the series, dataset and chart are static, all frames share them. Any frame
 * starts hidden and must be shown explicitly, as main does on the Swing event thread.
 */
package gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import myproc.Utils;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

@SuppressWarnings("serial")
public class XYPointDispersion extends JFrame
{
	/**
	 * Static, so each call to createChartPanel replaces the chart shared by every instance.
	 */
	private static        JFreeChart   chart;
	/**
	 * Read by createChartPanel when it builds the chart, so it must be assigned before that method
	 * runs.
	 */
	private static        XYDataset    xyDataSet;
	static                JPanel       chartPanel;			
	/**
	 * Public static so other code can add (x, y) points; each series name becomes its entry in the
	 * plot legend.
	 */
	public static XYSeries centroidSeries    = new XYSeries("Centroid1");             
	public static XYSeries maxValueSeries    = new XYSeries("MaxValue");              	
	private static final Random rand = new Random();                                
	
	/***************************************************************************************************************************************************/
	
	public XYPointDispersion()
	{
		super("PMC - AstriMiniArray");
		super.setIconImage(Utils.tazImage.getImage());
		// Assigned before createChartPanel, because that method takes the chart data from this
		// field, not from a parameter.
		xyDataSet  = createDataset();
		chartPanel = createChartPanel();
		chartPanel.setToolTipText("XYchart"); 							                      
		getContentPane().add(chartPanel); 					                      
		this.setSize(634,525); 	  				                         
		// Closing only hides the frame, so it and its series stay alive and setVisible(true) shows
		// it again.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE); 
		this.setLocationRelativeTo(null); 							 
	    
		final JMenuBar menuBar =  new JMenuBar();
		setJMenuBar(menuBar);
        super.setVisible(false);                                              
	}
	
/***************************************************************************************************************************************************/
	
	private static JPanel createChartPanel() 
	{ 
		String chartTitle = "PMC centroid & maxValue XY_dispersion plot " ;	    
		String xAxisLabel = "X";
		String yAxisLabel = "Y";
		createDataset();
		XYDotRenderer render = new XYDotRenderer();
		// Paint indices follow the order the series were added in createDataset: 0 is
		// centroidSeries (red), 1 is maxValueSeries (green); index 2 takes effect only if a third
		// series is added.
		render.setSeriesPaint(0, Color.red);
		render.setSeriesPaint(1, Color.GREEN);
		render.setSeriesPaint(2, Color.white);
	    // Each point is drawn as an 8 by 8 pixel dot.
	    render.setDotWidth(8);
		render.setDotHeight(8);
	    chart = ChartFactory.createScatterPlot(chartTitle, xAxisLabel, yAxisLabel, xyDataSet);  
    	chart.getTitle().setHeight(5);
		XYPlot plot = chart.getXYPlot();	    
		plot.setRenderer(render);	
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		plot.setBackgroundPaint(Color.blue);
		return new ChartPanel(chart); 
	}
	
/***************************************************************************************************************************************************/
	
     static XYDataset createDataset()	    
     {
    	 // Each call makes a new collection, but it holds the same static series objects, so
    	 // points added to them belong to every collection built here.
    	 XYSeriesCollection dataset = new XYSeriesCollection();
 	     dataset.addSeries(centroidSeries);
 	     dataset.addSeries(maxValueSeries);
    	 return dataset;
     }
     
/***************************************************************************************************************************************************/ 
    
    private XYDataset newDataser(ArrayList<int[]> cntr , ArrayList<int[]> mxVal)	    
    {
    	 // Replaces both static series with new ones filled from the lists; each int[] gives x at
    	 // index 0 and y at index 1, so {120, 45} adds the point (120, 45).
    	 XYSeriesCollection dataset = new XYSeriesCollection();
    	 centroidSeries              = new XYSeries("Centroid");
    	 maxValueSeries              = new XYSeries("MaxValue");	
    	 for (int ix=0; ix<cntr.size(); ix++){ centroidSeries.add(cntr.get(ix)[0],cntr.get(ix)[1]);}
    	 for (int ix=0; ix<mxVal.size(); ix++){ maxValueSeries.add(mxVal.get(ix)[0],mxVal.get(ix)[1]);} 
    	 dataset.addSeries(centroidSeries);
    	 dataset.addSeries(maxValueSeries);
    	 return dataset;
    }
    
/***************************************************************************************************************************************************/
    
    public static void main(String[] args) 
    {
		javax.swing.SwingUtilities.invokeLater(new Runnable() 
        {
            @Override 
			public void run() 
            {
              	// The constructor leaves the frame hidden, so it is shown here.
              	XYPointDispersion  pippo = new XYPointDispersion();
           	    pippo.setVisible(true);
           	    xyDataSet  = createDataset();
    			chartPanel = createChartPanel();              
        	}
        });
	}
}
