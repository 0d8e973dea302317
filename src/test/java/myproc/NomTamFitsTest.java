/*
 * Reads the test FITS image once with nom-tam-fits and turns the stored numbers into physical
 * values with BZERO and BSCALE. Each test compares a result of NomTamFits against them: pixels,
 * lines, columns, centroid, peak, the drawn image and the header text. shown turns a displayed row
 * into the file line counted from the bottom. Several checks read shared static GUI state: the PMC
 * window's scrollbars and image label and the launcher's info text.
 */
package myproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

import gui.AIV_GUI;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.util.ArrayFuncs;
import pmc.client.PMCGUI;

/**
 * The FITS image of the PMC window, checked against the shipped test image as nom-tam-fits reads
 * it. Displayed row r is the file's line height-1-r.
 */
public class NomTamFitsTest {

	private static final String IMAGE = "./conf/imageTest.fits";
	/** Physical values in file order (line 0 is the bottom one). */
	private static double[][] file;

	@BeforeClass
	public static void readFile() throws Exception {
		// Only the first HDU is read, and the Fits object is closed afterwards.
		try (Fits fits = new Fits(new File(IMAGE))) {
			BasicHDU<?> hdu = fits.readHDU();
			// Converts the kernel to doubles so BZERO + BSCALE * value can hold fractional
			// results.
			file = (double[][]) ArrayFuncs.convertArray(hdu.getKernel(), double.class);
			for (double[] line : file)
				for (int col = 0; col < line.length; col++)
					line[col] = hdu.getBZero() + hdu.getBScale() * line[col];
		}
	}

	private static double shown(int row, int col) {
		return file[file.length - 1 - row][col];
	}

	@Test
	public void pixelLineAndColumnAreTheFileValues() {
		NomTamFits fits = new NomTamFits(IMAGE);
		int height = file.length, width = file[0].length;
		// Samples every 7th row and 5th column, and the values must match exactly.
		for (int row = 0; row < height; row += 7)
			for (int col = 0; col < width; col += 5)
				assertEquals(shown(row, col), fits.getPixelValue(row, col), 0);

		// The arguments are row 41 and column 40; each result covers the whole row or column,
		// rounded to int.
		int[] line = fits.getLineValue(41, 40);
		int[] column = fits.getColumnValue(41, 40);
		assertEquals(width, line.length);
		assertEquals(height, column.length);
		for (int col = 0; col < width; col++)
			assertEquals(Math.round(shown(41, col)), line[col]);
		for (int row = 0; row < height; row++)
			assertEquals(Math.round(shown(row, 40)), column[row]);

		// Out-of-range coordinates give NaN for a pixel and null for a line or column.
		assertTrue(Double.isNaN(fits.getPixelValue(-1, 0)));
		assertTrue(Double.isNaN(fits.getPixelValue(0, width)));
		assertNull(fits.getLineValue(height, 0));
		assertNull(fits.getColumnValue(0, -1));
	}

	@Test
	public void centroidAndPeakOfAScreenAreaInScreenCoordinates() {
		NomTamFits fits = new NomTamFits(IMAGE);
		// At factor 2 one screen pixel spans two image pixels, so screen coordinates double on the
		// way in and halve on the way out.
		fits.xFactor = 2;
		fits.yFactor = 2;
		// screen 15..25 x 14..24 is image columns 30..50, rows 28..48 at factor 2
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		int maxRow = -1, maxCol = -1;
		for (int row = 28; row <= 48; row++)
			for (int col = 30; col <= 50; col++) {
				min = Math.min(min, shown(row, col));
				if (shown(row, col) > max) {
					max = shown(row, col);
					maxRow = row;
					maxCol = col;
				}
			}
		double sum = 0, sumX = 0, sumY = 0;
		for (int row = 28; row <= 48; row++)
			for (int col = 30; col <= 50; col++) {
				// The area's minimum is subtracted as background, so the weights are value minus
				// min.
				sum += shown(row, col) - min;
				sumX += (shown(row, col) - min) * col;
				sumY += (shown(row, col) - min) * row;
			}
		int[] centroid = fits.getCentroid(15, 25, 14, 24);
		// Image column and row means, halved into screen units and then rounded.
		assertArrayEquals(new int[] { (int) Math.round(sumX / sum / 2), (int) Math.round(sumY / sum / 2) }, centroid);
		// The strict > keeps the first maximum in row order. The peak is the screen column, the
		// screen row by integer halving, and the rounded value.
		assertArrayEquals(new int[] { maxCol / 2, maxRow / 2, (int) Math.round(max) }, fits.getMaxValue(15, 25, 14, 24));
		// the same area given from the other corner
		assertArrayEquals(centroid, fits.getCentroid(25, 15, 24, 14));
	}

	@Test
	public void drawsTheImageScaledAndStretchedBetweenTheScrollbars() {
		// the range the PMC window gives the scrollbars
		PMCGUI.minVal_scrollbar.setMaximum(32767);
		PMCGUI.maxVal_scrollbar.setMaximum(32767);
		PMCGUI.minVal_scrollbar.setValue(1000);
		PMCGUI.maxVal_scrollbar.setValue(21000);
		// The constructor alone draws into PMCGUI.imageLabel.
		new NomTamFits(IMAGE);
		BufferedImage shownImage = (BufferedImage) ((ImageIcon) PMCGUI.imageLabel.getIcon()).getImage();
		// The drawn image is a quarter of the file's size in each direction.
		assertEquals(file[0].length / 4, shownImage.getWidth());
		assertEquals(file.length / 4, shownImage.getHeight());
		for (int y = 0; y < shownImage.getHeight(); y += 3)
			for (int x = 0; x < shownImage.getWidth(); x += 2) {
				// Linear stretch between 1000 and 21000: e.g. 11000 gives 10000*255/20000 = 127.5,
				// which rounds to 128; values outside the range clip to 0 or 255.
				long grey = Math.max(0, Math.min(255, Math.round((shown(4 * y, 4 * x) - 1000) * 255 / 20000)));
				assertEquals(grey, shownImage.getRaster().getSample(x, y, 0));
			}
	}

	@Test
	public void withoutAnImageNothingIsMeasuredAndABadFileIsReported() {
		// A null path leaves no image, so each measure returns its not-found value.
		NomTamFits fits = new NomTamFits(null);
		assertTrue(Double.isNaN(fits.getPixelValue(0, 0)));
		assertNull(fits.getLineValue(0, 0));
		assertNull(fits.getColumnValue(0, 0));
		assertArrayEquals(new int[] { -1, -1 }, fits.getCentroid(0, 10, 0, 10));
		assertArrayEquals(new int[] { -1, -1, -1 }, fits.getMaxValue(0, 10, 0, 10));
		fits.showHeader();
		assertTrue(AIV_GUI.infoText.getText().contains("no FITS image loaded"));

		// A good image goes in first, so the failed loads can be seen not to replace it.
		fits.setNewFitsImage(IMAGE);
		fits.setNewFitsImage("./conf/noSuchImage.fits");
		assertTrue(AIV_GUI.infoText.getText().contains("./conf/noSuchImage.fits not loaded"));
		// The properties file exists but is not FITS, so this covers a read failure rather than a
		// missing file.
		fits.setNewFitsImage("./conf/GUIconfig.properties");
		assertTrue(AIV_GUI.infoText.getText().contains("./conf/GUIconfig.properties not loaded"));
		// the image shown before stays
		assertEquals(shown(41, 40), fits.getPixelValue(41, 40), 0);
	}

	@Test
	public void showHeaderWritesTheCards() {
		NomTamFits fits = new NomTamFits(IMAGE);
		fits.showHeader();
		String info = AIV_GUI.infoText.getText();
		assertTrue(info.contains("Header of " + IMAGE));
		// Cards appear as header text, with the value right-aligned after the equals sign.
		assertTrue(info.contains("NAXIS1  =                   64"));
		assertTrue(info.contains("OBJECT  = 'test spots'"));
	}
}
