/*
 * Loads an interface-control workbook and turns its sheets into parallel lists of variable
 * definitions for four groups: subscription (get), request (set), command and mode. Each
 * constructor opens the workbook through ReadExcelData and then runs ReadExcelServerTable once,
 * which reads the server URL from the first sheet and then fills the lists sheet by sheet. Within
 * one group, index i of every list describes the same spreadsheet row, so any caller must read the
 * lists of a group together. showData only prints what has already been loaded.
 */
package sqm.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

public class SQM_ICD {
	/** get the LOGGER instance */
	private final Logger LOGGER = Logger.getLogger(SQM_ICD.class);
	
	
	/**
	 * Set only by the constructor that takes a file name; the default constructor leaves it null.
	 */
	public String excelFileName;
	/**
	 * Filled from the URL cell of the first sheet; stays 0 if that cell is null or reading fails
	 * first.
	 */
	public int portNumber;
	public String serverName;
	public String opcuaURL;
	private ReadExcelData readExcelData = null;
	
	/**
	 * Reads the workbook at "./conf/" plus Utils.sqmICDFileName; any exception is printed and
	 * swallowed, so the lists keep whatever rows were added before the failure.
	 */
	public SQM_ICD() {
		try {
			readExcelData = new ReadExcelData("./conf/" + Utils.sqmICDFileName);
			
			ReadExcelServerTable();
		} catch (Exception e) {
			System.out.println("Fail reading ICD " + e.getMessage());
		}
	}
	
	/**
	 * Same loading path as the default constructor, but for a caller-given path; failures print a
	 * stack trace and leave the object partly filled.
	 */
	public SQM_ICD(String excelFileName) {
		this.excelFileName = excelFileName;
		
		try {
			readExcelData = new ReadExcelData(excelFileName);
			
			ReadExcelServerTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//=================================================================
	// RESPONSE ========================================================
	public ArrayList<String> get_ACSName_List = new ArrayList<>();
	/**
	 * Parallel to get_ACSName_List: every list in this block gains one entry per kept row of sheet
	 * 1.
	 */
	public ArrayList<String> get_NodeName_List = new ArrayList<>();
	public ArrayList<String> get_DataType_List = new ArrayList<>();
	public ArrayList<Integer> get_IsArray_List = new ArrayList<>();
	public ArrayList<String> get_CmdOrModeValue_List = new ArrayList<>();
	public ArrayList<String> get_DefaultValue_List = new ArrayList<>();
	public ArrayList<String> get_Unit_List = new ArrayList<>();
	public ArrayList<String> get_Description_List = new ArrayList<>();
		
	//=================================================================
	// REQUEST =========================================================
	public ArrayList<String> set_ACSName_List = new ArrayList<>();
	/**
	 * Parallel set of lists filled from sheet 2; it has the same columns as the get group.
	 */
	public ArrayList<String> set_NodeName_List = new ArrayList<>();
	public ArrayList<String> set_DataType_List = new ArrayList<>();
	public ArrayList<Integer> set_IsArray_List = new ArrayList<>();
	public ArrayList<String> set_CmdOrModeValue_List = new ArrayList<>();
	public ArrayList<String> set_DefaultValue_List = new ArrayList<>();
	public ArrayList<String> set_Unit_List = new ArrayList<>();
	public ArrayList<String> set_Description_List = new ArrayList<>();
	
	//=================================================================
	// Command =========================================================
	public ArrayList<String> cmd_ACSName_List = new ArrayList<>();
	/**
	 * Command lists have no unit list; otherwise they are filled like the request lists.
	 */
	public ArrayList<String> cmd_NodeName_List = new ArrayList<>();
	public ArrayList<String> cmd_DataType_List = new ArrayList<>();
	public ArrayList<Integer> cmd_IsArray_List = new ArrayList<>();
	public ArrayList<String> cmd_CmdOrModeValue_List = new ArrayList<>();
	public ArrayList<String> cmd_DefaultValue_List = new ArrayList<>();
	public ArrayList<String> cmd_Description_List = new ArrayList<>();
	
	//=================================================================
	// Mode ============================================================
	public ArrayList<String> mode_ACSName_List = new ArrayList<>();
	public ArrayList<String> mode_NodeName_List = new ArrayList<>();
	public ArrayList<String> mode_DataType_List = new ArrayList<>();
	public ArrayList<Integer> mode_IsArray_List = new ArrayList<>();
	public ArrayList<String> mode_CmdOrModeValue_List = new ArrayList<>();
	public ArrayList<String> mode_DefaultValue_List = new ArrayList<>();
	public ArrayList<String> mode_Description_List = new ArrayList<>();
	
	
	/**
	 * Loads the workbook from the default configuration path and prints every group.
	 */
	public static void main(String[] args) throws Exception {
		SQM_ICD icd = new SQM_ICD();
		
		icd.showData();
	}
	
	/**
	 * Get rows print their default value in the last column, while command and mode rows print the
	 * command-or-mode value there; row numbers restart at 0 for each group.
	 */
	public void showData() {
		try {
			System.out.println("\n----------------------------------------------------------------------------------------------------------------");
			System.out.printf("%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n",
					"  #", "", "ACS Name", "Node Name", "DataType", "Description", "Is Array", "Array Length");
			System.out.println("----------------------------------------------------------------------------------------------------------------");
			
			for (int ix=0; ix< get_ACSName_List.size(); ix++) {
				System.out.printf("%3d%-3s%-45s%-50s%-12s%-50s%-3s%-13s%-50s\n"
						, ix, "", get_ACSName_List.get(ix) , get_NodeName_List.get(ix) , get_DataType_List.get(ix) , get_Description_List.get(ix) ,
					"  ", get_IsArray_List.get(ix), get_DefaultValue_List.get(ix));
			}
			
			for (int ix=0; ix< set_ACSName_List.size(); ix++) {
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",
						ix, "", set_ACSName_List.get(ix) , set_NodeName_List.get(ix) , set_DataType_List.get(ix) , set_Description_List.get(ix) ,
						"  ", set_IsArray_List.get(ix), set_DefaultValue_List.get(ix));
			}
			
			//---------------------------------------------------------------------------
			for (int ix=0; ix< cmd_ACSName_List.size(); ix++) {
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",
						ix, "", cmd_ACSName_List.get(ix) , cmd_NodeName_List.get(ix) , cmd_DataType_List.get(ix) , cmd_Description_List.get(ix) ,
						"  ", cmd_IsArray_List.get(ix), cmd_CmdOrModeValue_List.get(ix));
			}
			
			//---------------------------------------------------------------------------
			for (int ix=0; ix< mode_ACSName_List.size(); ix++) {
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",
						ix, "", mode_ACSName_List.get(ix) , mode_NodeName_List.get(ix) , mode_DataType_List.get(ix) , mode_Description_List.get(ix) ,
						"  ", mode_IsArray_List.get(ix), mode_CmdOrModeValue_List.get(ix));
			}

		} catch (Exception e) {
			System.out.println(">>>>>>>>>>" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads four or five sheets in a fixed order and appends to the shared lists without clearing
	 * them. A parse error on any row propagates to the constructor, which stops all later rows and
	 * sheets.
	 */
	private void ReadExcelServerTable() throws Exception {
		/* ---------------------- Read the URL and ServerName ---------------------- */
		/*Row 1 which is SQM source (Subscription variables) URL */
		int sheet = 0;
		int row = 0;
		// This read of row 0 is overwritten below before any value is used.
		String []cellsValue = readExcelData.getArrayString(sheet, row, new int[]{0, 1, 2, 3});
		if (readExcelData.isNewICDFormat == false) {
			// Older-format workbooks keep the URL one row lower than new-format ones.
			row = 2;
		} else {			
			row = 1;
		}
		
		cellsValue = readExcelData.getArrayString(sheet, row, new int[]{0, 1, 2, 3});
		// An empty URL cell gives an empty opcuaURL and serverName and ceckNumericString's default port.
		if (cellsValue[3] != null) {
			opcuaURL = cellsValue[3];
			String sVal = cellsValue[3].substring(cellsValue[3].lastIndexOf(":") + 1).trim();
			
			sVal = sVal.split("/")[0].trim();
			
			portNumber = Integer.parseInt(ceckNumericString(sVal));
			
			serverName = cellsValue[3].substring(cellsValue[3].lastIndexOf("/") + 1).trim();
		}		

		//Row 2 which is SQM source (Subscription variables) Information
		int descriptionCol = 21;	// 0 base for 'V' column (Description)
		if (readExcelData.isNewICDFormat == false) {
			descriptionCol = 19;	// 0 base for 'T' column (Description)
		}	
		sheet = 1;
		// The description column moves between formats, so it is the only entry that changes in
		// this index list.
		int[] columIntArray = {0, 4, 5, 6, 8, 13, descriptionCol}; // {<Columns>}, 0 base for A;E;F;G;I;N;<Description>

		int noGetRow = readExcelData.getNoOfRow(sheet);
		String dataType = "";
		// Row 0 is never read; the loop runs from 1 up to and including getNoOfRow.
		for (int iGet = 1; iGet <= noGetRow; iGet++) {
			String[] cellValue = readExcelData.getArrayString(sheet, iGet, columIntArray);
			// Rows whose first cell is "$$" or empty are skipped here, so they add nothing to any
			// get list.
			if (!"$$".equals(cellValue[0]) && !"".equals(cellValue[0])) {
				get_ACSName_List.add(cellValue[0]);
				get_NodeName_List.add(cellValue[1]);
				
				// data type may carry an array length, e.g. "Type[16]"
				dataType = cellValue[2];
				// "Float[16]" gives type "Float" and length 16; a type without '[' gets length 0.
				// If the text between the brackets is not an integer, parseInt throws.
				if (dataType.contains("[")) {
					get_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					get_IsArray_List.add(Integer.parseInt( dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else {
					get_DataType_List.add(dataType);
					get_IsArray_List.add(0);
				}
				get_CmdOrModeValue_List.add(cellValue[3]);
				get_DefaultValue_List.add(cellValue[4]);
				get_Unit_List.add(cellValue[5]);
				get_Description_List.add(cellValue[6]);
			}
		}
			
		//Row 3 which is SQM destination (Request and Command variables) URL
		descriptionCol = 22;	// 0 base for 'W' column (Description)
		if (readExcelData.isNewICDFormat == false) {
			descriptionCol = 20;	// 0 base for 'U' column (Description)
		}	
		sheet = 2;
		columIntArray = new int[]{0, 4,5, 6, 8, 13, descriptionCol}; // {<Columns>}, 0 base for A;E;F;G;I;N;<Description>
		int noSetRow = readExcelData.getNoOfRow(sheet);

		for (int iSet = 1; iSet <= noSetRow; iSet++) {
			String[] cellValue = readExcelData.getArrayString(sheet, iSet, columIntArray);

			// Unlike the get sheet, only "$$" is skipped here, so rows with an empty first cell
			// are kept.
			if (!"$$".equals(cellValue[0])) {
				set_ACSName_List.add(cellValue[0]);
				set_NodeName_List.add(cellValue[1]);
				
				// data type may carry an array length, e.g. "Type[16]"
				dataType = cellValue[2];
				if (dataType.contains("[")) {
					set_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					set_IsArray_List.add(Integer.parseInt( dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else {
					set_DataType_List.add(dataType);
					set_IsArray_List.add(0);
				}
						
				set_CmdOrModeValue_List.add(cellValue[3]);
				set_DefaultValue_List.add(cellValue[4]);
				set_Unit_List.add(cellValue[5]);
				set_Description_List.add(cellValue[6]);
			}
		}
		
		// Parsing the CMD
		sheet = 3;
		// Command and mode sheets can appear in either order. If sheet 3 is named with "MODE",
		// commands are read from sheet 4 instead.
		if (readExcelData.getSheetName(3).contains("MODE")) {
			sheet = 4;	
		} 

		int noCmdRow = readExcelData.getNoOfRow(sheet);

		for (int iCmd = 1; iCmd <= noCmdRow; iCmd++) {
			// This reuses the index list built for sheet 2, so the description column is the
			// request sheet's column (22, or 20 for the old format).
			String[] cellValue = readExcelData.getArrayString(sheet, iCmd, columIntArray);
			if (!"$$".equals(cellValue[0])) {
				cmd_ACSName_List.add(cellValue[0]);
				cmd_NodeName_List.add(cellValue[1]);
				
				// data type may carry an array length, e.g. "Type[16]"
				dataType = cellValue[2];
				if (dataType.contains("[")) {
					cmd_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					cmd_IsArray_List.add(Integer.parseInt( dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else {
					cmd_DataType_List.add(dataType);
					cmd_IsArray_List.add(0);
				}
				
				cmd_CmdOrModeValue_List.add(cellValue[3]);
				cmd_DefaultValue_List.add(cellValue[4]);
				// Index 5 (the unit column) is read but not stored for commands.
				cmd_Description_List.add(cellValue[6]);
			}
		}	
		
		sheet = 4;
		// This mirrors the command lookup: if sheet 4 holds the commands, modes are read from
		// sheet 3.
		if (readExcelData.getSheetName(4).contains("CMD")) {
			sheet = 3;
		} 
		
		int noModeRow = readExcelData.getNoOfRow(sheet);

		for (int iMode = 1; iMode <= noModeRow; iMode++) {
			String[] cellValue = readExcelData.getArrayString(sheet, iMode, columIntArray);
			if (!"$$".equals(cellValue[0])) {
				mode_ACSName_List.add(cellValue[0]);
				mode_NodeName_List.add(cellValue[1]);
				
				// data type may carry an array length, e.g. "Type[16]"
				dataType = cellValue[2];
				if (dataType.contains("[")) {
					mode_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					mode_IsArray_List.add(Integer.parseInt( dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else {
					mode_DataType_List.add(dataType);
					mode_IsArray_List.add(0);
				}
				
				mode_CmdOrModeValue_List.add(cellValue[3]);
				mode_DefaultValue_List.add(cellValue[4]);
				mode_Description_List.add(cellValue[6]);
			}
		}	
	}
	
	/**
	 * Returns str unchanged only if it is non-empty and every character is a digit, a sign, '.',
	 * 'E' or 'e'; otherwise it returns the default "62650". For example, "4840" is returned as is,
	 * while "" or "48a0" gives "62650".
	 */
	public static String ceckNumericString(String str) {
		for (char chr : str.toCharArray()) {
			if (!(chr == '-' | chr == '+' | chr == '.' | chr == 'E' | chr == 'e' | Character.isDigit(chr))) {
				return "62650";
			}
		}

		// The character loop does not run for an empty string, so this check supplies the default
		// in that case.
		if (str.length() == 0) {
			return "62650";
		} else {
			return str;
		}
	}
}
