/*
 * Loads an interface table from an Excel workbook into public parallel lists and can print them as
 * a text table. Either constructor opens the workbook through ReadExcelData and immediately runs
 * ReadExcelServerTable. That method takes the URL, port and server name from the first sheet, then
 * fills four list groups (get, set, cmd, mode) from the later sheets. Within a group, each
 * accepted row appends exactly one entry to every list, so one index across that group's lists
 * always refers to the same row. showData only reads those lists, so it shows whatever the
 * constructor loaded.
 */
package pmc.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

public class PMCICD {

	
	private final Logger logger = Logger.getLogger(PMCICD.class);
	
	/**
	 * Set only by the path-taking constructor; the no-arg constructor leaves it null.
	 */
	public String 	excelFileName;
	/**
	 * Stays 0 when the URL cell is null, because the parsing block is then skipped.
	 */
	public int		portNumber;
	public String 	serverName;
	public String 	opcuaURL;
	
	/**
	 * Must be created before ReadExcelServerTable runs, since every sheet read goes through it.
	 */
	private ReadExcelData readExcelData = null;	
	
	/**
	 * Reads the workbook at "./conf/" plus Utils.pmcICDFileName; any read or parse error from the
	 * table load propagates to the caller.
	 */
	public PMCICD() throws Exception {
		
		readExcelData = new ReadExcelData(("./conf/" + Utils.pmcICDFileName));
		ReadExcelServerTable();
	}
	
	public PMCICD(String excelFileName) throws Exception {
		
		this.excelFileName = excelFileName;
		readExcelData = new ReadExcelData(excelFileName);
		ReadExcelServerTable();
	}
	
	/******************************************************************************/
	/* Get_... */
	public ArrayList<String> 	get_ACSName_List 				= new ArrayList<String> ();
	public ArrayList<String> 	get_NodeName_List 				= new ArrayList<String> ();
	public ArrayList<String> 	get_DataType_List 				= new ArrayList<String> ();
	/**
	 * Holds the array length taken from the brackets of the data type, not a flag: "Float[4]"
	 * stores 4, and a scalar type stores 0.
	 */
	public ArrayList<Integer> 	get_IsArray_List 				= new ArrayList<Integer> ();
	public ArrayList<String> 	get_CmdOrModeValue_List 		= new ArrayList<String> ();
	public ArrayList<String> 	get_DefaultValue_List 			= new ArrayList<String> ();
	public ArrayList<String> 	get_Unit_List	 				= new ArrayList<String> ();
	public ArrayList<String> 	get_Description_List 			= new ArrayList<String> ();
	
	/* Set_... */
	public ArrayList<String> 	set_ACSName_List 				= new ArrayList<String> ();
	public ArrayList<String> 	set_NodeName_List 				= new ArrayList<String> ();
	public ArrayList<String> 	set_DataType_List 				= new ArrayList<String> ();
	public ArrayList<Integer> 	set_IsArray_List 				= new ArrayList<Integer> ();
	public ArrayList<String> 	set_CmdOrModeValue_List 		= new ArrayList<String> ();
	public ArrayList<String> 	set_DefaultValue_List 			= new ArrayList<String> ();
	public ArrayList<String> 	set_Unit_List	 				= new ArrayList<String> ();
	public ArrayList<String> 	set_Description_List 			= new ArrayList<String> ();
	
	/* Cmd_... */
	public ArrayList<String> 	cmd_ACSName_List 			= new ArrayList<String> ();
	/**
	 * The cmd and mode groups keep no unit list; the unit cell is read for their rows but dropped.
	 */
	public ArrayList<String> 	cmd_NodeName_List 			= new ArrayList<String> ();
	public ArrayList<String> 	cmd_DataType_List 			= new ArrayList<String> ();
	public ArrayList<Integer> 	cmd_IsArray_List 			= new ArrayList<Integer> ();
	public ArrayList<String> 	cmd_CmdOrModeValue_List 	= new ArrayList<String> ();
	public ArrayList<String> 	cmd_DefaultValue_List 		= new ArrayList<String> ();
	public ArrayList<String> 	cmd_Description_List 		= new ArrayList<String> ();
	
	/* Mode_... */
	public ArrayList<String> 	mode_ACSName_List 			= new ArrayList<String> ();
	public ArrayList<String> 	mode_NodeName_List 			= new ArrayList<String> ();
	public ArrayList<String> 	mode_DataType_List 			= new ArrayList<String> ();
	public ArrayList<Integer> 	mode_IsArray_List 			= new ArrayList<Integer> ();
	public ArrayList<String> 	mode_CmdOrModeValue_List 	= new ArrayList<String> ();
	public ArrayList<String> 	mode_DefaultValue_List 		= new ArrayList<String> ();
	public ArrayList<String> 	mode_Description_List 		= new ArrayList<String> ();
	
	/******************************************************************************/
	
	public static void main(String[] args) throws Exception {

		PMCICD pmcICD = new PMCICD();
		pmcICD.showData();
	}
	
	/**
	 * Prints get, set, cmd and mode rows in that order under one header; any exception is caught
	 * and printed, not rethrown.
	 */
	public void showData() {
		
		try {
			
			System.out.println("\n" + "----------------------------------------------------------------------------------------------------------------");
			System.out.printf("%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n", "  #", "","ACS Name", "Node Name", "DataType", "Description", "Is Array", "Array Length");
			System.out.println("----------------------------------------------------------------------------------------------------------------");
			
			for(int ix=0; ix < get_ACSName_List.size(); ix++) 
			{
				// Here the last column is the default value; the cmd and mode loops print the
				// cmd-or-mode value there instead, and ix restarts at 0 for each group.
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-13s%-50s\n", 
						ix, "", 
						get_ACSName_List.get(ix), 
						get_NodeName_List.get(ix), 
						get_DataType_List.get(ix),
						get_Description_List.get(ix),
						get_IsArray_List.get(ix), 
						get_DefaultValue_List.get(ix));			
			}
			
			for(int ix=0; ix < set_ACSName_List.size(); ix++) 
			{
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-13s%-50s\n", 
						ix, "", 
						set_ACSName_List.get(ix), 
						set_NodeName_List.get(ix), 
						set_DataType_List.get(ix),
						set_Description_List.get(ix),
						set_IsArray_List.get(ix), 
						set_DefaultValue_List.get(ix));			
			}
						
			for(int ix=0; ix < cmd_ACSName_List.size(); ix++) 
			{
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-13s%-50s\n", 
						ix, "", 
						cmd_ACSName_List.get(ix), 
						cmd_NodeName_List.get(ix), 
						cmd_DataType_List.get(ix),
						cmd_Description_List.get(ix),
						cmd_IsArray_List.get(ix), 
						cmd_CmdOrModeValue_List.get(ix));			
			}
						
			for(int ix=0; ix < mode_ACSName_List.size(); ix++) 
			{
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-13s%-50s\n", 
						ix, "", 
						mode_ACSName_List.get(ix), 
						mode_NodeName_List.get(ix), 
						mode_DataType_List.get(ix),
						mode_Description_List.get(ix),
						mode_IsArray_List.get(ix), 
						mode_CmdOrModeValue_List.get(ix));			
			}
			
		} catch (Exception e) {
			System.out.println(">>>>>>>>>>" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the URL fields from sheet 0, then each list group from its own sheet, always
	 * appending, so calling it twice would duplicate every row.
	 */
	private void ReadExcelServerTable() throws Exception {
		
		int sheet = 0;
		int row = 0;
		String[] cellsValue = null;
		
		cellsValue = readExcelData.getArrayString(sheet, row, new int [] {0, 1, 2, 3});
		
		// The URL row sits at row 2 in the old layout and at row 1 in the new one.
		if ( readExcelData.isNewICDFormat == false ) { 
			row = 2;
		} else {
			row = 1;
		}
		
		cellsValue = readExcelData.getArrayString(sheet, row, new int [] {0, 1, 2, 3});
		
		// An empty URL cell gives an empty opcuaURL and serverName and ceckNumericString's default port.
		if ( cellsValue[3] != null ) {
			
			opcuaURL =  cellsValue[3];
	
			String sVal = cellsValue[3].substring(cellsValue[3].lastIndexOf(":") + 1).trim();
			sVal = sVal.split("/")[0].trim();
			
			portNumber = Integer.parseInt(ceckNumericString(sVal));
			
			serverName = (cellsValue[3].substring(cellsValue[3].lastIndexOf("/") + 1)).trim();
		}
		
		sheet = 1;
		
		// The description column differs by layout: 21 in the new format, 19 in the old.
		int descriptionCol = 21;
		
		if ( readExcelData.isNewICDFormat != true ) {
			descriptionCol = 19;
		}

		// Result positions map as 0 ACS name, 1 node name, 2 data type, 3 cmd-or-mode value, 4
		// default value, 5 unit, 6 description.
		int[] columIntArray = new int[] {0, 4, 5, 6, 8, 13, descriptionCol};

		int noGetRow = readExcelData.getNoOfRow(sheet);

		String dataType = "";
		
		// Starts at 1, skipping the header row, and runs up to noGetRow inclusive.
		for ( int iGet = 1; iGet <= noGetRow; iGet++) {

			cellsValue = readExcelData.getArrayString(sheet, iGet, columIntArray);
			// Only this sheet also skips rows with an empty first cell; the set, cmd and mode
			// loops skip only "$$" rows.
			if ( !"$$".equals(cellsValue[0]) && !"".equals(cellsValue[0]) ) {
	
				get_ACSName_List.add(cellsValue[0]);
				get_NodeName_List.add(cellsValue[1]);
				
				dataType = cellsValue[2];
				
				// "Int32[10]" splits into type "Int32" and length 10; a type without "[" is stored
				// as is with length 0.
				if ( dataType.contains("[") ) {
					get_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					get_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
				} else {
					get_DataType_List.add(dataType);
					get_IsArray_List.add(0);
				}
				
				
				get_CmdOrModeValue_List.add(cellsValue[3]);
				get_DefaultValue_List.add(cellsValue[4]);
				
				get_Unit_List.add(cellsValue[5]);
				get_Description_List.add(cellsValue[6]);
			}
		}

		// The set sheet's description sits one column further right: 22 new, 20 old.
		descriptionCol = 22;
		
		if ( readExcelData.isNewICDFormat != true ) {
			descriptionCol = 20;
		}

		sheet = 2;
		columIntArray = new int[] {0, 4, 5, 6, 8, 13, descriptionCol};
		
		int noSetRow = readExcelData.getNoOfRow(sheet);

		for ( int iSet = 1; iSet <= noSetRow; iSet++) {

			cellsValue = readExcelData.getArrayString(sheet, iSet, columIntArray);
			
			if ( !"$$".equals(cellsValue[0]) ) {

				set_ACSName_List.add(cellsValue[0]);
				set_NodeName_List.add(cellsValue[1]);
				
				dataType = cellsValue[2];
				
				
				
				if ( dataType.contains("[") ) {
					set_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					set_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
				} else {
					set_DataType_List.add(dataType);
					set_IsArray_List.add(0);
				}
				
				set_CmdOrModeValue_List.add(cellsValue[3]);
				set_DefaultValue_List.add(cellsValue[4]);
				
				set_Unit_List.add(cellsValue[5]);
				set_Description_List.add(cellsValue[6]);
			}
		}
		
		sheet = 3;
		// Reuses the set sheet's description column, 22 new or 20 old.
		columIntArray = new int[] {0, 4, 5, 6, 8, 13, descriptionCol};
		
		// Cmd data normally lives on sheet 3, but if that sheet's name contains "MODE" the cmd
		// rows are read from sheet 4.
		if ( readExcelData.getSheetName(3).contains("MODE") ) {
			sheet = 4;
		}
		
		
		int noCmdRow = readExcelData.getNoOfRow(sheet);

		for ( int iCmd = 1; iCmd <= noCmdRow; iCmd++) {

			cellsValue = readExcelData.getArrayString(sheet, iCmd, columIntArray);

			if ( !"$$".equals(cellsValue[0]) ) {

				cmd_ACSName_List.add(cellsValue[0]);
				cmd_NodeName_List.add(cellsValue[1]);
				
				dataType = cellsValue[2];
				
				if ( dataType.contains("[") ) {
					cmd_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					cmd_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
				} else {
					cmd_DataType_List.add(dataType);
					cmd_IsArray_List.add(0);
				}
				
				cmd_CmdOrModeValue_List.add(cellsValue[3]);
				cmd_DefaultValue_List.add(cellsValue[4]);
				
				cmd_Description_List.add(cellsValue[6]);
			}
		}
		
		sheet = 4;
		columIntArray = new int[] {0, 4, 5, 6, 8, 13, descriptionCol};
		
		// Mirrors the cmd swap: mode data comes from sheet 4 unless that sheet's name contains
		// "CMD", in which case sheet 3 is used.
		if ( readExcelData.getSheetName(4).contains("CMD") ) {
			sheet = 3;
		}
		
		int noModeRow = readExcelData.getNoOfRow(sheet);

		for ( int iMode = 1; iMode <= noModeRow; iMode++) {

			cellsValue = readExcelData.getArrayString(sheet, iMode, columIntArray);
			
			if ( !"$$".equals(cellsValue[0]) ) {

				mode_ACSName_List.add(cellsValue[0]);
				mode_NodeName_List.add(cellsValue[1]);
				
				dataType = cellsValue[2];
				
				if ( dataType.contains("[") ) {
					mode_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					mode_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
				} else {
					mode_DataType_List.add(dataType);
					mode_IsArray_List.add(0);
				}
				
				mode_CmdOrModeValue_List.add(cellsValue[3]);
				mode_DefaultValue_List.add(cellsValue[4]);
				
				mode_Description_List.add(cellsValue[6]);
			}
		}
	}
	
	/**
	 * Returns str unchanged when it is non-empty and holds only digits, '+', '-', '.', 'E' or 'e';
	 * otherwise it returns "62650". For example "4840" comes back as is, while "4840a" gives
	 * "62650".
	 */
	public static String ceckNumericString(String str) {

		for (char c : str.toCharArray()) {
			if (!(c == '-' || c == '+' || c == '.' || c == 'E' || c == 'e'
					|| Character.isDigit(c))) {
				return "62650";
			}
		}
		// Runs after the loop because an empty string passes the loop with nothing to reject.
		if (str.length() == 0)
			return "62650";
		return str;
	}
}
