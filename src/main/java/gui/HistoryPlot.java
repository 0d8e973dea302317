/*
 * A window holding one JFreeChart time-series chart. Its plotted series is the public timeSeries
 * field, wrapped in dataset; since the chart listens to the collection, items added to timeSeries
 * from outside appear on the chart without rebuilding it. The Hide button and the close box both
 * hide the frame and keep it.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import myproc.Utils;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class HistoryPlot extends JFrame {
	
	public TimeSeries timeSeries = new TimeSeries("");
	public TimeSeriesCollection dataset = new TimeSeriesCollection(timeSeries);
	
	public JFreeChart chart; 
	/**
	 * Read only by createChart, which the constructor calls, so the axis label is fixed when the
	 * frame is built; changing this field afterwards does not relabel the axis.
	 */
	public String unitString = "unit";
		
		public HistoryPlot () {
			super("ASTRI miniArray - History Plot");
			
			// load icon image
			super.setIconImage(Utils.tazImage.getImage());
			// createChart also stores the chart in the field of the same name, so this local and
			// the field refer to one object.
			JFreeChart chart = createChart(dataset);
			
			ChartPanel chartPanel = new ChartPanel(chart);
			chartPanel.setPreferredSize( new Dimension( 500, 270 ) );
			this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			setLocationRelativeTo(null);
			
			JMenuBar menuBar = new JMenuBar();
			setJMenuBar(menuBar);
			
			
			JButton hideButton = new JButton("Hide");
			hideButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					setVisible(false);
				}
			});
			hideButton.setForeground(Color.BLUE);
			hideButton.setFont(new Font("Tahoma", Font.BOLD, 10));
			hideButton.setBackground(Color.YELLOW);
			menuBar.add(hideButton);
			
			
			
			JButton buttonReload = new JButton("Reload");
			buttonReload.setVisible(false);
			buttonReload.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
				}
			});
			
			buttonReload.setFont(new Font("Tahoma", Font.BOLD, 10));
			menuBar.add(buttonReload);
			
			setContentPane(chartPanel);
			
			pack();
		    
		}
    
    private JFreeChart createChart(final TimeSeriesCollection dataset) {
    	
    	chart = ChartFactory.createTimeSeriesChart(
                "", 
                "Time",
                unitString, 
                dataset,
                true, 
                true, 
                false
            );
    	
    	final XYPlot plot = chart.getXYPlot();
        // Zero margins make the time axis run exactly from the first to the last item of the
        // series.
        plot.getDomainAxis().setLowerMargin(0.0);
        plot.getDomainAxis().setUpperMargin(0.0);
        // customize the range axis...
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Lets the range fit the data alone, so values from 20 to 25 fill the plot height instead
        // of being squeezed near the top of a 0 to 25 axis.
        rangeAxis.setAutoRangeIncludesZero(false);
        plot.mapDatasetToRangeAxis(1, 1);
        
        return chart;
    }

    public static void main(String[] args) {
        new HistoryPlot().setVisible(true);
    }
 
}
