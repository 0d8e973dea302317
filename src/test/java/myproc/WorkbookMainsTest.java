/*
 * Runs the ReadExcelData and IcdReader command-line mains on the PMC workbook and captures
 * standard output in a Console. The captured text is then matched against expected fragments. It
 * is taken before the console closes and asserted afterwards, so each failure message shows the
 * whole output.
 */
package myproc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testutil.Console;

/** ReadExcelData's and IcdReader's mains on a shipped ICD workbook given on the command line. */
public class WorkbookMainsTest {

	private static final String WORKBOOK = "conf/ICD_PMC_V20_2022_09_01.xlsx";

	@Test
	public void readExcelDataMainDumpsTheWorkbook() {
		String text;
		try (Console console = new Console()) {
			ReadExcelData.main(new String[] { WORKBOOK });
			text = console.text();
		}
		assertTrue(text, text.contains("Number of sheet =5"));
		assertTrue(text, text.contains("Sheet found = : GET  1 of 5"));
		assertTrue(text, text.matches("(?s).*Row: \\d+\\tstatus\\t+ns=2;s=pmc_status\\tInt32.*"));
		assertTrue(text, text.contains("2) Node: ns=2;s=pmc_"));
	}

	@Test
	public void icdReaderMainListsTheNodes() {
		String text;
		try (Console console = new Console()) {
			IcdReader.main(new String[] { WORKBOOK });
			text = console.text();
		}
		assertTrue(text, text.matches("(?s).*PMC_GET_ +1 +pmc_status +status +2 +Int32 +0.*"));
		assertTrue(text, text.contains("PMC_SET_"));
		assertTrue(text, text.contains("PMC_CMD_"));
	}
}
