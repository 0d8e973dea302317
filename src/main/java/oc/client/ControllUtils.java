/*
 * Holds mutable static state shared across the client: status flags, bit masks and codes for
 * motion commands and states, and device settings with built-in defaults. getProperties loads the
 * properties file into the shared prop table, prints every entry through showProps, then
 * overwrites each setting from its key in a fixed order. saveProperties writes one key back to the
 * same file through Commons Configuration, and writeStringOnfile appends a line of text to a
 * separate file.
 */
package oc.client;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Common Properties
 *
 */
public class ControllUtils {

	/**
	 * Plain static flags with no accessors; any class can read or set them, and nothing in this
	 * class changes them after their initial false.
	 */
	public static boolean switchRightStatus = false;
	public static boolean switchLeftStatus = false;
	public static boolean movingLeftStatus = false;

	/**
	 * Right edge is bit 0 (1) and left edge is bit 1 (2).
	 */
	public static final int STATE_RIGHT_EDGE = 0x01;
	public static final int STATE_LEFT_EDGE = 0x02;

	public static int motionStatus = 0;
	public static boolean runningStatus = false;

	/**
	 * Codes 1 to 5 and 8 fit in the low four bits, clear of the single-bit values MVCMD_ERROR
	 * (0x40) and MVCMD_RUNNING (0x80), so a code and those bits can share one byte, for example
	 * 0x80 | 4 = 0x84.
	 */
	public static final int MVCMD_MOVE = 1;

	public static final int MVCMD_MOVRR = 2;

	public static final int MVCMD_LEFT = 3;

	public static final int MVCMD_RIGHT = 4;

	public static final int MVCMD_STOP = 5;

	public static final int MVCMD_SSTP = 8;

	public static final int MVCMD_RUNNING = 0x80;

	public static boolean moveErrorStatus = false;

	public static boolean movingRightStatus = false;

	public static final int MOVE_STATE_MOVING = 0x01;

	public static final int MVCMD_ERROR = 0x40;

	public static final int EXTIO_SETUP_OUTPUT = 0x01;
	public static final int EXTIO_SETUP_INVERT = 0x02;

	/**
	 * Single-bit byte masks; BORDER_STOP_LEFT has the same value as STATE_LEFT_EDGE, while the
	 * right-hand masks differ (0x04 against 0x01).
	 */
	public static final byte BORDER_STOP_LEFT = 0x02;
	public static final byte BORDER_STOP_RIGHT = 0x04;
	public static final byte STATE_ALARM = 0x40;

	/**
	 * Properties.load adds to this table without clearing it, so a second load keeps keys the file
	 * no longer has and overwrites the rest.
	 */
	public static Properties prop = new Properties();
	/**
	 * Relative path, resolved against the process working directory; both loading and saving use
	 * it.
	 */
	public static String propertiesFileName = "./conf/OCControlsConfig.properties";
	/**
	 * Built-in defaults that stay in force until getProperties replaces each one with the value
	 * read from the file.
	 */
	public static int likaTrip = 66405;
	public static int likaLeftBorder = 642298;
	public static int likaRightBorder = 575893;
	public static String likaComPort = "COM22";
	public static float uStepPerLikaEncoderRes = 3.66632f;// micro Step per Encoder Resolution
	/**
	 * Defaults are written in hex, but getProperties parses the file values with Integer.parseInt,
	 * which takes decimal only, so the file must hold "12803,114" to match {0x3203, 0x0072}.
	 */
	public static int[] wheelTrip = { 0x3203, 0x0072 }, wheelHomePosition = { 0x1901, 0x00b9 };
	public static String wheelComPort = "xi-com:\\\\.\\COM21";
	public static float wheelStepPerDeg = 66.666664f;

	/*
	 * Concept: degree/1 angle * 1/resolution(deg/step)= step
	 */
	public static int wheelDefaultPosition = 2;
	public static int wheelErrorPositioning = 60;// degree
	public static int wheelControllerSN = 16738;

	public static int[] cartTrip = { 0x03B6, 0x0106 }, cartHomePosition = { 0x01DB, 0x0083 };
	public static int cartDefaultPosition = 3;
	public static String cartComPort = "";

	public static float likaCountsPerDegree = 3198.88f;
	public static float likaCountsPer15Degree = 4798.32f;
	public static int likaHomePosition = 982237;
	public static int likaErrorPositioning = 2;// degree
	public static int cartControllerSN = 16738;

	/**
	 * Loads, prints, then assigns each field in order; a missing key yields null, and the first
	 * split or parse of it throws, leaving the fields before it updated and the fields after it at
	 * their old values.
	 */
	public static void getProperties() {
		loadProperties(propertiesFileName);
		showProps();

		// Pieces are not trimmed, so "12803, 114" fails with a NumberFormatException on " 114".
		wheelTrip = Arrays.stream(prop.getProperty("wheelTrip").split(",")).mapToInt(Integer::parseInt).toArray();
		wheelHomePosition = Arrays.stream(prop.getProperty("wheelHomePosition").split(",")).mapToInt(Integer::parseInt)
				.toArray();
		// String settings are assigned as read, becoming null without an error when the key is
		// absent.
		wheelComPort = prop.getProperty("wheelComPort");
		wheelStepPerDeg = Float.parseFloat(prop.getProperty("wheelStepPerDeg"));
		wheelDefaultPosition = Integer.parseInt(prop.getProperty("wheelDefaultPosition"));
		wheelErrorPositioning = Integer.parseInt(prop.getProperty("wheelErrorPositioning"));
		wheelControllerSN = Integer.parseInt(prop.getProperty("wheelControllerSN"));

		cartTrip = Arrays.stream(prop.getProperty("cartTrip").split(",")).mapToInt(Integer::parseInt).toArray();
		cartHomePosition = Arrays.stream(prop.getProperty("cartHomePosition").split(",")).mapToInt(Integer::parseInt)
				.toArray();
		cartComPort = prop.getProperty("cartComPort");
		cartDefaultPosition = Integer.parseInt(prop.getProperty("cartDefaultPosition"));
		cartControllerSN = Integer.parseInt(prop.getProperty("cartControllerSN"));

		likaTrip = Integer.parseInt(prop.getProperty("likaTrip"));
		likaLeftBorder = Integer.parseInt(prop.getProperty("likaLeftBorder"));
		likaRightBorder = Integer.parseInt(prop.getProperty("likaRightBorder"));
		likaComPort = prop.getProperty("likaComPort");
		uStepPerLikaEncoderRes = Float.parseFloat(prop.getProperty("uStepPerLikaEncoderRes"));

		likaCountsPerDegree = Float.parseFloat(prop.getProperty("likaCountsPerDegree"));
		likaCountsPer15Degree = Float.parseFloat(prop.getProperty("likaCountsPer15Degree"));
		likaHomePosition = Integer.parseInt(prop.getProperty("likaHomePosition"));
		likaErrorPositioning = Integer.parseInt(prop.getProperty("likaErrorPositioning"));

	}

	/**
	 * Prints the entry count and each key=value pair in the table's enumeration order, which need
	 * not match the order in the file.
	 */
	public static void showProps() {
		int n = prop.size();
		System.out.println(">>>>>>>>>>>>>>>  " + propertiesFileName + "      size=" + n);
		for (Enumeration<?> e = prop.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			System.out.println("> " + key + "=" + prop.getProperty(key));

		}
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}

	/**
	 * An IOException, including a missing file, is caught and printed, and prop keeps whatever
	 * entries it already held.
	 */
	private static void loadProperties(String configFileName) {
		try {
			FileInputStream propsInputStream = new FileInputStream(configFileName);
			prop.load(propsInputStream);
			propsInputStream.close();
		} catch (IOException e) {
			System.out.println("States.loadProperties: " + e.getMessage());
		}
	}

	/**
	 * Rewrites one key in the file on disk only; neither the prop table nor the static fields
	 * change until getProperties runs again, and the parameter prop hides the static field of the
	 * same name.
	 */
	public void saveProperties(String prop, String value) {
		try {
			PropertiesConfiguration conf = new PropertiesConfiguration(propertiesFileName);
			conf.setProperty(prop, value);
			conf.save();

		} catch (ConfigurationException e) {
		    e.getMessage();
		}
	}

	/**
	 * Opens in append mode, creating LikaTest.txt in the working directory if absent, and writes
	 * one line per call; an IOException goes to the caller.
	 */
	static void writeStringOnfile(String text) throws IOException {
		// if file does not exists, then create it
		FileWriter fw = new FileWriter("LikaTest.txt", true);
		// For append the file.
		fw.write(text + "\n");
		fw.close();
	}

}
