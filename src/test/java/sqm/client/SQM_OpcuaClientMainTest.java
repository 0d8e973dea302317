package sqm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class SQM_OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.sqmICDFileName, Utils.sqm1URL);
		try {
			SQM_ICD icd = new SQM_ICD();
			ClientCheck.assertListsEveryNode(() -> SQM_OpcuaClient.main(new String[0]), server, "sqm_val", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}

	/** A server that is not there: startClient tells the failure. */
	@Test
	public void startClientFailsWithoutServer() {
		Utils.getProperties();
		SQM_OpcuaClient none = new SQM_OpcuaClient();
		try {
			assertFalse(none.startClient(Utils.sqm1URL.replaceFirst(":[0-9]+/", ":1/")));
		} finally {
			none.stopClient();
		}
	}

	/** A "$$" row on each sheet and a GET row with no name, added to the workbook, give no nodes. */
	@Test
	public void icdSkipsMarkerAndNamelessRows() throws Exception {
		Utils.getProperties();
		File copy = File.createTempFile("icd_sqm", ".xlsx");
		copy.deleteOnExit();
		try (Workbook book = new XSSFWorkbook(new FileInputStream("./conf/" + Utils.sqmICDFileName));
				FileOutputStream out = new FileOutputStream(copy)) {
			for (int sheet = 1; sheet <= 4; sheet++)
				addRow(book.getSheetAt(sheet), "$$");
			addRow(book.getSheetAt(1), "");
			book.write(out);
		}
		SQM_ICD shipped = new SQM_ICD(), icd = new SQM_ICD(copy.getPath());
		assertEquals(shipped.get_ACSName_List, icd.get_ACSName_List);
		assertEquals(shipped.set_ACSName_List, icd.set_ACSName_List);
		assertEquals(shipped.cmd_ACSName_List, icd.cmd_ACSName_List);
		assertEquals(shipped.mode_ACSName_List, icd.mode_ACSName_List);
	}

	/** A row after the last with this name, a node and a type, and every other cell up to the description empty. */
	private static void addRow(Sheet sheet, String name) {
		Row row = sheet.createRow(sheet.getLastRowNum() + 1);
		for (int c = 0; c <= 22; c++)
			row.createCell(c).setCellValue(c == 0 ? name : c == 4 ? "ns=2;s=sqm_val" : c == 5 ? "Float" : "");
	}
}
