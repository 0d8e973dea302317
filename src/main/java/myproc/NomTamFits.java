package myproc;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

import gui.AIV_GUI;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.ArrayFuncs;
import nom.tam.util.Cursor;
import pmc.client.PMCGUI;

/**
 * The FITS image shown in the PMC window. It keeps the pixels of the primary image and draws them
 * into PMCGUI.imageLabel.
 * <p>
 * Image coordinates are (row, col) as displayed: row 0 is the top line on the screen, which is
 * the last line of the file (FITS images start at the bottom left, as ImageJ shows them). A
 * screen point (x, y) is the image pixel (y*yFactor, x*xFactor). Pixel values are the physical
 * ones, BZERO + BSCALE * stored value.
 */
public class NomTamFits {

	/**
	 * Image pixels per screen pixel: 4 shows a quarter of the size, 0.5 doubles it.
	 */
	public float xFactor = 4, yFactor = 4;

	private double[][] pixels = null;
	private Header header = null;
	private String fileName = null;

	/**
	 * @param fitsPath the image to show, or null for none yet (then no widget is touched).
	 */
	public NomTamFits(String fitsPath) {
		if (fitsPath != null)
			setNewFitsImage(fitsPath);
	}

	/**
	 * Reads the primary image of the file and shows it, stretched linearly between the values of
	 * PMCGUI's min and max scrollbars. A missing or unreadable file is reported on the info text
	 * and the image shown so far stays.
	 */
	public void setNewFitsImage(String fitsPath) {
		Fits fits = null;
		try {
			if (!new File(fitsPath).isFile())
				throw new Exception("file not found");
			fits = new Fits(new File(fitsPath));
			BasicHDU<?> hdu = fits.readHDU();
			Object kernel = (hdu == null) ? null : hdu.getKernel();
			if (kernel == null || ArrayFuncs.getDimensions(kernel).length != 2)
				throw new Exception("no 2-D primary image");
			double[][] raw = (double[][]) ArrayFuncs.convertArray(kernel, double.class);
			int height = raw.length;
			double[][] image = new double[height][];
			for (int row = 0; row < height; row++) {
				image[row] = raw[height - 1 - row];
				for (int col = 0; col < image[row].length; col++)
					image[row][col] = hdu.getBZero() + hdu.getBScale() * image[row][col];
			}
			pixels = image;
			header = hdu.getHeader();
			fileName = fitsPath;
		} catch (Exception e) {
			AIV_GUI.writeOnInfoText("\n FITS image " + fitsPath + " not loaded: " + e.getMessage() + "\n", Color.red,
					true, false, false, true, 12);
			return;
		} finally {
			try {
				if (fits != null)
					fits.close();
			} catch (Exception e) {
			}
		}
		refreshImage();
	}

	/**
	 * Draws the current image again with the present zoom and stretch, which also wipes the
	 * marks painted over the label. Without an image only the label is repainted.
	 */
	public void refreshImage() {
		if (pixels != null) {
			int width = (int) (pixels[0].length / xFactor);
			int height = (int) (pixels.length / yFactor);
			double min = PMCGUI.minVal_scrollbar.getValue();
			double max = PMCGUI.maxVal_scrollbar.getValue();
			BufferedImage img = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_BYTE_GRAY);
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					double v = pixels[(int) (y * yFactor)][(int) (x * xFactor)];
					int grey = (max > min) ? (int) Math.round((v - min) * 255 / (max - min)) : (v < max ? 0 : 255);
					grey = Math.max(0, Math.min(255, grey));
					img.getRaster().setSample(x, y, 0, grey);
				}
			PMCGUI.imageLabel.setIcon(new ImageIcon(img));
		}
		PMCGUI.imageLabel.paintImmediately(0, 0, PMCGUI.imageLabel.getWidth(), PMCGUI.imageLabel.getHeight());
	}

	/**
	 * @return the value at image (row, col); NaN outside the image or without one.
	 */
	public double getPixelValue(int row, int col) {
		if (!inside(row, col))
			return Double.NaN;
		return pixels[row][col];
	}

	/**
	 * @return the whole image line through (row, col), or null outside the image.
	 */
	public int[] getLineValue(int row, int col) {
		if (!inside(row, col))
			return null;
		int[] line = new int[pixels[row].length];
		for (int ix = 0; ix < line.length; ix++)
			line[ix] = (int) Math.round(pixels[row][ix]);
		return line;
	}

	/**
	 * @return the whole image column through (row, col), top to bottom, or null outside the
	 *         image.
	 */
	public int[] getColumnValue(int row, int col) {
		if (!inside(row, col))
			return null;
		int[] column = new int[pixels.length];
		for (int ix = 0; ix < column.length; ix++)
			column[ix] = (int) Math.round(pixels[ix][col]);
		return column;
	}

	/**
	 * Centroid of the screen rectangle x0..x1, y0..y1 (corners included), each pixel weighted by
	 * its value above the lowest value in the rectangle.
	 * 
	 * @return {x, y} on the screen, or {-1, -1} when there is nothing to weigh.
	 */
	public int[] getCentroid(int x0, int x1, int y0, int y1) {
		int[] area = imageArea(x0, x1, y0, y1);
		if (area == null)
			return new int[] { -1, -1 };
		double min = Double.MAX_VALUE;
		for (int row = area[2]; row <= area[3]; row++)
			for (int col = area[0]; col <= area[1]; col++)
				min = Math.min(min, pixels[row][col]);
		double sum = 0, sumX = 0, sumY = 0;
		for (int row = area[2]; row <= area[3]; row++)
			for (int col = area[0]; col <= area[1]; col++) {
				double w = pixels[row][col] - min;
				sum += w;
				sumX += w * col;
				sumY += w * row;
			}
		if (sum <= 0)
			return new int[] { -1, -1 };
		return new int[] { (int) Math.round(sumX / sum / xFactor), (int) Math.round(sumY / sum / yFactor) };
	}

	/**
	 * Brightest pixel of the screen rectangle x0..x1, y0..y1 (corners included); the first one
	 * found, line by line, if several share the peak.
	 * 
	 * @return {x, y, peak value}, x and y on the screen; {-1, -1, -1} without an image or outside
	 *         it.
	 */
	public int[] getMaxValue(int x0, int x1, int y0, int y1) {
		int[] area = imageArea(x0, x1, y0, y1);
		if (area == null)
			return new int[] { -1, -1, -1 };
		int maxRow = area[2], maxCol = area[0];
		for (int row = area[2]; row <= area[3]; row++)
			for (int col = area[0]; col <= area[1]; col++)
				if (pixels[row][col] > pixels[maxRow][maxCol]) {
					maxRow = row;
					maxCol = col;
				}
		return new int[] { (int) (maxCol / xFactor), (int) (maxRow / yFactor), (int) Math.round(pixels[maxRow][maxCol]) };
	}

	/**
	 * Writes the header cards of the image shown on the info text.
	 */
	public void showHeader() {
		if (header == null) {
			AIV_GUI.writeOnInfoText("\n no FITS image loaded\n");
			return;
		}
		StringBuilder txt = new StringBuilder("\n Header of " + fileName + "\n");
		Cursor<String, HeaderCard> cards = header.iterator();
		while (cards.hasNext())
			txt.append(cards.next().toString().trim()).append("\n");
		AIV_GUI.writeOnInfoText(txt.toString());
	}

	private boolean inside(int row, int col) {
		return pixels != null && row >= 0 && row < pixels.length && col >= 0 && col < pixels[row].length;
	}

	/**
	 * @return the image columns and rows {col0, col1, row0, row1} under the screen rectangle,
	 *         clipped to the image, or null if none.
	 */
	private int[] imageArea(int x0, int x1, int y0, int y1) {
		if (pixels == null)
			return null;
		int col0 = Math.max(0, (int) (Math.min(x0, x1) * xFactor));
		int col1 = Math.min(pixels[0].length - 1, (int) (Math.max(x0, x1) * xFactor));
		int row0 = Math.max(0, (int) (Math.min(y0, y1) * yFactor));
		int row1 = Math.min(pixels.length - 1, (int) (Math.max(y0, y1) * yFactor));
		if (col0 > col1 || row0 > row1)
			return null;
		return new int[] { col0, col1, row0, row1 };
	}
}
