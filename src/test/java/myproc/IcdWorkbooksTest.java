/*
 * Opens each shipped ICD workbook through the matching client ICD class and checks, by reflection
 * on its public fields, the OPC UA URL and the node id to type pairs the windows use. check merges
 * the get, set, cmd and mode name and type lists into one map. It then compares that map with a
 * space-separated spec of name:Type entries, building each id as ns=N;s=name. Other tests either
 * write a small .xls with POI or edit a temporary copy of a shipped workbook through copy, then
 * construct ReadExcelData or the ICD class on the result. Settings load once before all tests, so
 * the Utils URL and file-name fields are filled.
 */
package myproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import asc.client.ASC_ICD;
import m12.client.M12ICD;
import oc.client.OCICD;
import pmc.client.PMCICD;
import sqm.client.SQM_ICD;
import tcu.client.TCUICD;
import ws.client.WS_ICD;

/**
 * The shipped ICD workbooks, read through each window's own ICD class, hold the nodes the windows'
 * jobs rest on, in the right namespace and with the types the windows read and write, and name the
 * device's first URL of the settings.
 */
public class IcdWorkbooksTest {

	/**
	 * Shared by the weather-station and all-sky tests, because ASC_ICD is expected to read the
	 * same nodes; check splits each entry on its last colon.
	 */
	private static final String WS = "ws_exttmp:Float ws_instmp:Float ws_windspd:Float ws_baromtr:Float ws_uv:Float"
			+ " ws_cbattvolt:Float ws_dewpoint:Float ws_windgust10m:Float ws_win10avg:Float ws_extumdy:Int32"
			+ " ws_insumdy:Int32 ws_winddir:Int32 ws_solarrad:Int32 ws_tbattsts:Int32 ws_isotstamp:String"
			+ " ws_heartbeat:Int32 ws_error_number:Int32 ws_error_information:String ws_error_index:Int32"
			+ " ws_error_info:Int32 ws_error_reset:Boolean";

	/**
	 * A fresh folder for each test holds the generated and edited workbooks, and JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills the Utils URL arrays and workbook file names that every test below reads.
	 */
	@BeforeClass
	public static void settings() {
		Utils.getProperties();
	}

	@Test
	public void pmc() throws Exception {
		// With namespace 2, pmc_status becomes ns=2;s=pmc_status. Only the listed nodes are
		// checked, so extra rows in the workbook do not fail the test.
		check(new PMCICD(), Utils.pmcURLs[0], 2, "pmc_status:Int32 heartbeat:Int32 pmc_isotstamp:String pmc_raerr:Double"
				+ " pmc_decerr:Double pmc_azerr:Double pmc_alterr:Double pmc_get_fname:String pmc_get_dirpath:String"
				+ " pmc_error_number:Int32 pmc_error_information:String pmc_set_exptm:Float pmc_set_fitson:Boolean"
				+ " pmc_set_pngon:Boolean pmc_astrometry_on_off:Boolean pmc_delay_btwn_imgs:Int32"
				+ " pmc_set_clientportnumber:Int32 pmc_set_workimage:String pmc_error_index:Int32 pmc_image:Int32"
				+ " pmc_sendimage:Int32 pmc_error_info:Int32 pmc_error_reset:Boolean pmc_continous_mode:Boolean");
	}

	@Test
	public void mirrors() throws Exception {
		// The mirrors' workbook uses namespace 4 and dotted names; splitting on the last colon
		// keeps the dots inside the id.
		check(new M12ICD(), Utils.amcURLs[0], 4, "AMC_UTILITIES.HEARTBEAT:Int32 AMC_UTILITIES.UTC_TIME:String"
				+ " AMC_INFO.M1_STATE:Int16 AMC_INFO.M2_STATE:Int16 M1_MIRROR_INFO.CENTER_POS:Double"
				+ " M1_MIRROR_INFO.TILT_X:Double M1_MOTOR_INFO.POS:Double M2_MIRROR_INFO.TILT_Y:Double"
				+ " M2_MOTOR_INFO.POS:Double SET_M1_MIRROR.INDEX:Int16 SET_M1_MOTOR.INDEX:Int16 SET_M2_MOTOR.INDEX:Int16"
				+ " SET_M1_MIRROR.CENTER_OFFSET:Double SET_M2_MOTOR.POS:Double CMD_M1.MOVE_MIRROR:Boolean"
				+ " CMD_M2.START_HOMING:Boolean CMD_AMC.EMERGENCY_STOP:Boolean CMD_MODE.M1_GO_ONLINE:Boolean"
				+ " CMD_MODE.M2_GO_MAINTENANCE:Boolean AMC_INFO.M1_ERROR_NUMBER:Int32"
				+ " AMC_INFO.M1_ERROR_DESCRIPTION:String ws_error_index:Int32 ws_error_reset:Boolean");
	}

	@Test
	public void optiCam() throws Exception {
		// OptiCam has a single URL setting rather than an array.
		check(new OCICD(), Utils.ocURL, 2, "heartbeat:Int32 oc_get_isotimestamp:String oc_get_fname:String"
				+ " oc_get_cmos_image_acquired:Boolean oc_get_cmos_ctrl_temp_sts:Boolean oc_get_cmos_temp_setted:Float"
				+ " oc_get_cart_homing_status:Boolean oc_get_wheel_homing_status:Boolean oc_get_cart_switch_status:Int32"
				+ " oc_get_cart_brake_status:Int32 oc_get_cmos_status:Int32 oc_get_lika_encoder_counts:Int32"
				+ " oc_set_table_index:Int32 oc_set_reletive_shift:Float oc_set_cmos_temperature:Float oc_set_exptm:Float"
				+ " oc_set_rename_image:Boolean oc_set_fname:String oc_set_clientportnumber:Int32 oc_move_relative:Int32"
				+ " oc_cart_home:Int32 oc_do_image:Int32 oc_sendimage:Int32 oc_error_number:Int32"
				+ " oc_error_information:String oc_error_index:Int32 oc_error_info:Int32 oc_error_reset:Boolean");
	}

	@Test
	public void weatherStation() throws Exception {
		check(new WS_ICD(), Utils.ws1URL, 2, WS);
	}

	@Test
	public void allSkyReadsTheWeatherStationWorkbook() throws Exception {
		// ASC_ICD is checked against the weather station's URL and node list.
		check(new ASC_ICD(), Utils.ws1URL, 2, WS);
	}

	@Test
	public void skyQualityMeter() throws Exception {
		check(new SQM_ICD(), Utils.sqm1URL, 2, "sqm_val:Float sqm_raw_val:Float sqm_freq:Float sqm_period_counts:Int32"
				+ " sqm_period_sec:Float sqm_temp:Float sqm_isotstamp:String heartbeat:Int32 sqm_error_number:Int32"
				+ " sqm_error_information:String sqm_error_index:Int32 sqm_error_info:Int32 sqm_error_reset:Boolean");
	}

	@Test
	public void mountOpensTheXlsWorkbook() throws Exception {
		// Only six nodes are required here; the tst entries cover Int16, Int32, Float and String.
		check(new TCUICD(), Utils.tcuURLs[0], 2, "heartbeat:Int32 oc_get_isotimestamp:String tstint16:Int16 tstint32:Int32"
				+ " tstfloat:Float tststring:String");
	}

	/**
	 * An old-layout .xls sheet (row 0 holds the folder and two empty texts, row 1 the labels, row 2 the header
	 * values, with an address that has no path), an undefined row, a row with no cells, and a row with gaps and a
	 * formula: rows and columns are read by their numbers, a missing cell as "", a formula as its result.
	 */
	@Test
	public void readerTakesRowsAndColumnsByTheirNumbers() throws Exception {
		// HSSFWorkbook writes the binary .xls format, so ReadExcelData meets the old file type.
		File file = tmp.newFile("old.xls");
		try (Workbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet("Server");
			// The address has no path after the port, yet the reader must still yield port 4840.
			String[][] rows = { { "Folder", "", "" }, { "Folder", "Description", "Device", "Address" },
					{ "F", "Test folder", "DEV", "opc.tcp://127.0.0.1:4840" } };
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++)
					row.createCell(c).setCellValue(rows[r][c]);
			}
			// Row 3 is never created and row 4 exists with no cells, so both kinds of missing row
			// get read.
			sheet.createRow(4);
			Row row = sheet.createRow(5);
			row.createCell(0).setCellValue("a");
			// Columns 1 to 3 stay undefined. evaluateAll caches 6 as the formula's result, which
			// the reader is expected to return as 6.0.
			row.createCell(4).setCellFormula("2*3");
			wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
			wb.write(out);
		}
		ReadExcelData reader = new ReadExcelData(file.getPath());
		assertFalse(reader.isNewICDFormat);
		assertEquals("DEV", reader.deviceName);
		assertEquals(4840, reader.portNo);
		// The arguments are sheet 0, row 5, then column numbers; columns 0, 2, 4 and 7 give a
		// value, a gap, the formula result and a column past the end.
		assertArrayEquals(new String[] { "a", "", "6.0", "" }, reader.getArrayString(0, 5, 0, 2, 4, 7));
		// Rows 3 and 4 give empty strings rather than failing.
		assertArrayEquals(new String[] { "", "" }, reader.getArrayString(0, 3, 0, 1));
		assertArrayEquals(new String[] { "", "" }, reader.getArrayString(0, 4, 0, 1));
		// The row ends at its last defined cell, column 4, so five entries come back with the gaps
		// as empty strings.
		assertArrayEquals(new String[] { "a", "", "", "", "6.0" }, reader.getRowAsArrayOfString(0, 5));
	}

	/** Each ICD class reads a copy of its workbook whose address has no path after the port: the port is read and the tables load. */
	@Test
	public void anAddressWithNoPathGivesThePortAndTheTables() throws Exception {
		// Paired by index with books; the weather-station workbook appears twice because ASC_ICD
		// reads it too.
		Class<?>[] icds = { PMCICD.class, M12ICD.class, OCICD.class, WS_ICD.class, ASC_ICD.class, SQM_ICD.class, TCUICD.class };
		String[] books = { Utils.pmcICDFileName, Utils.amcICDFileName, Utils.ocICDFileName, Utils.wsICDFileName,
				Utils.wsICDFileName, Utils.sqmICDFileName, Utils.tcuICDFileName };
		for (int i = 0; i < icds.length; i++) {
			// A one-element array lets the lambda hand the unedited address back out.
			String[] url = new String[1];
			Object icd = copy(icds[i], books[i], wb -> {
				for (Row row : wb.getSheetAt(0)) {
					Cell cell = row.getCell(3);
					if (cell != null && cell.toString().startsWith("opc.tcp://")) {
						url[0] = cell.toString();
						cell.setCellValue(url[0].substring(0, url[0].lastIndexOf('/')));
					}
				}
			});
			String name = icds[i].getSimpleName();
			// The expected port comes from the unedited URL. The regex needs a slash after the
			// port; the ICD must parse the same number from the shortened address.
			assertEquals(name, Integer.parseInt(url[0].replaceAll(".*:([0-9]+)/.*", "$1")), icd.getClass().getField("portNumber").get(icd));
			// A non-empty get list shows the other sheets still load.
			assertTrue(name, !((List<?>) icd.getClass().getField("get_NodeName_List").get(icd)).isEmpty());
		}
	}

	/** A row marked "$$" on any sheet, and a GET row with no ACS name, is no node: the mirrors' and the sky-quality meters' ICDs read as without them. */
	@Test
	public void markedRowsAndGetRowsWithNoNameGiveNoNodes() throws Exception {
		Class<?>[] icds = { M12ICD.class, SQM_ICD.class };
		String[] books = { Utils.amcICDFileName, Utils.sqmICDFileName };
		for (int i = 0; i < icds.length; i++) {
			// Reference instance read from the unedited workbook.
			Object shipped = icds[i].getConstructor(String.class).newInstance("./conf/" + books[i]);
			Object icd = copy(icds[i], books[i], wb -> {
				// Sheets 1 to 4 each get a copy of their row 1 with column 0 set to $$. Sheet 1,
				// the GET sheet, also gets a copy with column 0 empty.
				for (int s = 1; s <= 4; s++)
					for (String name : s == 1 ? new String[] { "$$", "" } : new String[] { "$$" }) {
						Sheet sheet = wb.getSheetAt(s);
						Row row = sheet.createRow(sheet.getLastRowNum() + 1);
						// The cells are copied as text, so the new row keeps a real row's node and
						// type columns.
						for (Cell c : sheet.getRow(1))
							row.createCell(c.getColumnIndex()).setCellValue(c.toString());
						row.createCell(0).setCellValue(name);
					}
			});
			for (String list : new String[] { "get", "set", "cmd", "mode" }) {
				Field names = icds[i].getField(list + "_ACSName_List");
				// Equal ACS name lists mean none of the added rows became a node.
				assertEquals(icds[i].getSimpleName() + " " + list, names.get(shipped), names.get(icd));
			}
		}
	}

	/** The ICD class read from a copy of the workbook in ./conf that edit has changed. */
	private Object copy(Class<?> icd, String book, Consumer<Workbook> edit) throws Exception {
		// Keeps the workbook's extension, so the ICD class sees the same format as the original.
		File copy = File.createTempFile("ICD", book.substring(book.lastIndexOf('.')), tmp.getRoot());
		try (Workbook wb = WorkbookFactory.create(new FileInputStream("./conf/" + book));
				FileOutputStream out = new FileOutputStream(copy)) {
			// edit changes the in-memory workbook before it is written, so the constructor reads
			// the edited copy.
			edit.accept(wb);
			wb.write(out);
		}
		return icd.getConstructor(String.class).newInstance(copy.getPath());
	}

	/** Node name -> type over the GET, SET, CMD and MODE lists of the ICD object must hold every id:type of the spec. */
	private static void check(Object icd, String url, int ns, String spec) throws Exception {
		// opcuaURL must equal the URL from the settings.
		assertEquals("URL in sheet 0", url, icd.getClass().getField("opcuaURL").get(icd));
		// An id repeated across lists keeps the type from the later list.
		Map<String, String> types = new TreeMap<>();
		for (String list : new String[] { "get", "set", "cmd", "mode" }) {
			List<?> names = (List<?>) icd.getClass().getField(list + "_NodeName_List").get(icd);
			List<?> dataTypes = (List<?>) icd.getClass().getField(list + "_DataType_List").get(icd);
			// Names and types are paired by index, so the two lists must have the same length.
			for (int i = 0; i < names.size(); i++)
				types.put(String.valueOf(names.get(i)), String.valueOf(dataTypes.get(i)));
		}
		List<String> wrong = new ArrayList<>();
		for (String node : spec.split(" ")) {
			// E.g. ns 2 and pmc_status:Int32 give the id ns=2;s=pmc_status and the type Int32.
			String id = "ns=" + ns + ";s=" + node.substring(0, node.lastIndexOf(':'));
			String type = node.substring(node.lastIndexOf(':') + 1);
			// An absent id gives null and is reported as "is null, not Type".
			if (!type.equals(types.get(id)))
				wrong.add(id + " is " + types.get(id) + ", not " + type);
		}
		// Comparing the list's text against "[]" makes a failure print every wrong node at once.
		assertEquals(icd.getClass().getSimpleName() + " nodes", "[]", wrong.toString());
	}
}
