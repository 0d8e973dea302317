package m12.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import myproc.Utils;
import standin.DeviceServer;
import testutil.ClientCheck;

public class M12OpcuaClientMainTest {

	/** The check connects to the server of the settings and lists every node of its ICD with its value. */
	@Test
	public void mainListsEveryNodeWithItsValue() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.amcICDFileName, Utils.amcURLs[Utils.telescopeNumber - 1]);
		try {
			M12ICD icd = new M12ICD();
			ClientCheck.assertListsEveryNode(() -> M12OpcuaClient.main(new String[0]), server, "SET_M1_MIRROR.CENTER_OFFSET", "12.5", icd.get_NodeName_List,
					icd.set_NodeName_List, icd.cmd_NodeName_List, icd.mode_NodeName_List);
		} finally {
			server.stop();
		}
	}

	/** A start that connects and sets up the client says so. */
	@Test
	public void startClientReportsTheConnection() throws Exception {
		Utils.getProperties();
		DeviceServer server = DeviceServer.start("./conf/" + Utils.amcICDFileName, Utils.amcURLs[0]);
		M12OpcuaClient client = new M12OpcuaClient();
		try {
			assertTrue(client.startClient(Utils.amcURLs[0]));
		} finally {
			client.stopClient();
			server.stop();
		}
	}

	/** A row marked "$$" on any sheet, and a GET row with no ACS name, is no node: the ICD reads as without them. */
	@Test
	public void icdSkipsMarkedRowsAndGetRowsWithNoName() throws Exception {
		Utils.getProperties();
		File marked = File.createTempFile("ICD_AMC", ".xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream("./conf/" + Utils.amcICDFileName))) {
			for (int s = 1; s <= 4; s++)
				for (String name : s == 1 ? new String[] { "$$", "" } : new String[] { "$$" }) {
					Sheet sheet = wb.getSheetAt(s);
					Row row = sheet.createRow(sheet.getLastRowNum() + 1);
					for (Cell c : sheet.getRow(1))
						row.createCell(c.getColumnIndex()).setCellValue(c.toString());
					row.getCell(0).setCellValue(name);
				}
			try (FileOutputStream out = new FileOutputStream(marked)) {
				wb.write(out);
			}
		}
		try {
			M12ICD shipped = new M12ICD(), icd = new M12ICD(marked.getPath());
			assertEquals(shipped.get_ACSName_List, icd.get_ACSName_List);
			assertEquals(shipped.set_ACSName_List, icd.set_ACSName_List);
			assertEquals(shipped.cmd_ACSName_List, icd.cmd_ACSName_List);
			assertEquals(shipped.mode_ACSName_List, icd.mode_ACSName_List);
		} finally {
			marked.delete();
		}
	}
}
