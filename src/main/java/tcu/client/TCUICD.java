/*
 * Reads an interface table from a spreadsheet through ReadExcelData into public, index-aligned
 * lists for four row groups (get, set, cmd and mode), and reads the server URL, port and server
 * name from the first sheet. Both constructors open the workbook and then call
 * ReadExcelServerTable, which fills every field in one pass. Any exception during that pass is
 * printed, and lists filled before the failure keep their entries. showData prints the four groups
 * to standard output, and main runs this on the workbook at the default conf path.
 */
package tcu.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

public class TCUICD {
	private final Logger logger = Logger.getLogger( TCUICD.class );
    
	public String excelFileName;
    /**
     * Parsed from the port part of opcuaURL, or 62650 when that part is empty or not numeric;
     * stays 0 when the URL cell is null.
     */
    public int    portNumber;
    public String serverName;
    public String opcuaURL;

	private ReadExcelData readExcelData = null;

	/**
	 * Opens "./conf/" plus Utils.tcuICDFileName; excelFileName stays null on this path.
	 */
	public TCUICD () {
		try {
			this.readExcelData = new ReadExcelData("./conf/"+Utils.tcuICDFileName);
			this.ReadExcelServerTable();
		} catch (Exception fie) {
			fie.printStackTrace();
		}
	}

	/**
	 * The path is used exactly as given, relative to the working directory unless it is absolute.
	 */
	public TCUICD (String excelFileName) {

		this.excelFileName = excelFileName;
		try {
			this.readExcelData = new ReadExcelData(this.excelFileName);
			this.ReadExcelServerTable();
		} catch (Exception fie) {
			fie.printStackTrace();
		}

	}

	/**
	 * Entry ix of every list in a group comes from the same spreadsheet row; IsArray holds the
	 * length written in brackets after the data type, or 0 for a scalar.
	 */
	public ArrayList<String>  get_ACSName_List = new ArrayList<String> ();
	public ArrayList<String>  get_NodeName_List = new ArrayList<String> ();
	public ArrayList<String>  get_DataType_List = new ArrayList<String> ();
	public ArrayList<Integer> get_IsArray_List = new ArrayList<Integer> ();
	public ArrayList<String>  get_CmdOrModeValue_List = new ArrayList<String> ();
	public ArrayList<String>  get_DefaultValue_List = new ArrayList<String> ();
	public ArrayList<String>  get_Unit_List = new ArrayList<String> ();
	public ArrayList<String>  get_Description_List = new ArrayList<String> ();
	
	public ArrayList<String>  set_ACSName_List = new ArrayList<String> ();
	public ArrayList<String>  set_NodeName_List = new ArrayList<String> ();
	public ArrayList<String>  set_DataType_List = new ArrayList<String> ();
	public ArrayList<Integer> set_IsArray_List = new ArrayList<Integer> ();
	public ArrayList<String>  set_CmdOrModeValue_List = new ArrayList<String> ();
	public ArrayList<String>  set_DefaultValue_List = new ArrayList<String> ();
	public ArrayList<String>  set_Unit_List = new ArrayList<String> ();
	public ArrayList<String>  set_Description_List = new ArrayList<String> ();

	/**
	 * The cmd and mode groups keep no Unit list, although the unit cell is read for their rows
	 * too.
	 */
	public ArrayList<String>  cmd_ACSName_List = new ArrayList<String> ();
	public ArrayList<String>  cmd_NodeName_List = new ArrayList<String> ();
	public ArrayList<String>  cmd_DataType_List = new ArrayList<String> ();
	public ArrayList<Integer> cmd_IsArray_List = new ArrayList<Integer> ();
	public ArrayList<String>  cmd_CmdOrModeValue_List = new ArrayList<String> ();
	public ArrayList<String>  cmd_DefaultValue_List = new ArrayList<String> ();
	public ArrayList<String>  cmd_Description_List = new ArrayList<String> ();	

	public ArrayList<String>  mode_ACSName_List = new ArrayList<String> ();
	public ArrayList<String>  mode_NodeName_List = new ArrayList<String> ();
	public ArrayList<String>  mode_DataType_List = new ArrayList<String> ();
	public ArrayList<Integer> mode_IsArray_List = new ArrayList<Integer> ();
	public ArrayList<String>  mode_CmdOrModeValue_List = new ArrayList<String> ();
	public ArrayList<String>  mode_DefaultValue_List = new ArrayList<String> ();
	public ArrayList<String>  mode_Description_List = new ArrayList<String> ();	
	
	public static void main(String[] args) throws Exception {
		
		TCUICD icd = new TCUICD();
		icd.showData();
	}	
	
	public void showData() {
		try {

        	System.out.println("\n----------------------------------------------------------------------------------------------------------------");
    		System.out.printf("%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n", "  #","","ACS Name","Node Name","DataType","Description","Is Array","Array Length");
    		System.out.println("----------------------------------------------------------------------------------------------------------------");

    		// Get rows use wider name and description columns than the other groups; get and set
    		// rows end with the default value, while cmd and mode rows end with the cmd or mode
    		// value.
    		for (int ix = 0; ix < this.get_ACSName_List.size(); ix++) {
        		System.out.printf("%3d%-3s%-45s%-50s%-12s%-50s%-3s%-13s%-50s\n", ix, "", this.get_ACSName_List.get(ix), this.get_NodeName_List.get(ix), this.get_DataType_List.get(ix), this.get_Description_List.get(ix), "  ", this.get_IsArray_List.get(ix), this.get_DefaultValue_List.get(ix));
			}  
    		for (int ix = 0; ix < this.set_ACSName_List.size(); ix++) {
        		System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", this.set_ACSName_List.get(ix), this.set_NodeName_List.get(ix), this.set_DataType_List.get(ix), this.set_Description_List.get(ix), "  ", this.set_IsArray_List.get(ix), this.set_DefaultValue_List.get(ix));
			}    
    		for (int ix = 0; ix < this.cmd_ACSName_List.size(); ix++) {
        		System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", this.cmd_ACSName_List.get(ix), this.cmd_NodeName_List.get(ix), this.cmd_DataType_List.get(ix), this.cmd_Description_List.get(ix), "  ", this.cmd_IsArray_List.get(ix), this.cmd_CmdOrModeValue_List.get(ix));
			}     
    		for (int ix = 0; ix < this.mode_ACSName_List.size(); ix++) {
        		System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", this.mode_ACSName_List.get(ix), this.mode_NodeName_List.get(ix), this.mode_DataType_List.get(ix), this.mode_Description_List.get(ix), "  ", this.mode_IsArray_List.get(ix), this.mode_CmdOrModeValue_List.get(ix));
			}    	
    		
    		
        } catch (Exception ex) {
            System.out.println(">>>>>>>>>>"+ex.getMessage());
            ex.printStackTrace();
        }
	}

	// Reads the server settings and the GET, SET, CMD and MODE sheets into the lists
	private void ReadExcelServerTable()
	    		throws Exception {
		
		int sheetNo = 0;
		int rowNo = 0;
		int bRead = 0;
		int iSet = 0;

		String[] cellvalue = this.readExcelData.getArrayString(sheetNo, rowNo, new int[] {0, 1, 2, 3});
		
		// Server row depends on the ICD format
		rowNo = 2;
		// The server settings sit on row 1 in the new ICD format and on row 2 otherwise, and
		// column 3 of that row holds the URL.
		if (this.readExcelData.isNewICDFormat) {
			rowNo = 1;
		}
		
		cellvalue = this.readExcelData.getArrayString(sheetNo, rowNo, new int[] {0, 1, 2, 3});
		
		if ( cellvalue[3] != null ) {
			this.opcuaURL = cellvalue[3];;
			String sVal = cellvalue[3].substring(cellvalue[3].lastIndexOf(":") + 1).trim();
			sVal = sVal.split("/")[0].trim();
			this.portNumber = Integer.parseInt(ceckNumericString(sVal));
			this.serverName = cellvalue[3].substring(cellvalue[3].lastIndexOf("/") + 1).trim();
		}
	
		bRead = 1;
		int iGet = 0;
		sheetNo = 1;
		// Read from 2nd row which contains actual get data
		
		int unitCol = 13;
		// The description column moves with the format: 21 in the new ICD format, 19 in the old
		// one.
		int descriptionCol = 21;
		if (this.readExcelData.isNewICDFormat == false) {
			descriptionCol = 19;
		}
			
		// Positions 0 to 6 of each returned row are, in order: ACS name, node name, data type, cmd
		// or mode value, default value, unit, description.
		int[] columIntArray = { 0, 4, 5, 6, 8, unitCol, descriptionCol };

		int noGetRow = this.readExcelData.getNoOfRow(sheetNo);
		String dataType = "";
		// Row 0 is the header, so reading starts at row 1 and runs up to and including the value
		// getNoOfRow returns.
		for (iGet = bRead; iGet <= noGetRow; iGet++) {

			cellvalue = this.readExcelData.getArrayString(sheetNo, iGet, columIntArray);

			// Get rows are skipped when the first cell is "$$" or empty; the set, cmd and mode
			// loops skip only "$$".
			if (!"$$".equals(cellvalue[0]) && !"".equals(cellvalue[0])) {
				
				this.get_ACSName_List.add(cellvalue[0]);
				this.get_NodeName_List.add(cellvalue[1]);
				dataType = cellvalue[2]; 
				
				// "Int32[4]" becomes type "Int32" and array length 4; text between the brackets
				// that is not an integer throws and ends the whole read.
				if (dataType.contains("[")) {
					this.get_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					this.get_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else { 
					this.get_DataType_List.add(dataType);
					this.get_IsArray_List.add(0);
				}

				this.get_CmdOrModeValue_List.add( cellvalue[3]);
				this.get_DefaultValue_List.add( cellvalue[4]);
				this.get_Unit_List.add(cellvalue[5]);
				this.get_Description_List.add(cellvalue[6]);
			}
		}
			
		bRead = 1;
		sheetNo = 2;
		// Read from 2nd row which contains actual set data
		unitCol = 13;
		// The set sheet's description column is 22 in the new format and 20 in the old one.
		descriptionCol = 22;
		if (this.readExcelData.isNewICDFormat == false) {
			descriptionCol = 20;
		}
			
		columIntArray = new int[] { 0, 4, 5, 6, 8, unitCol, descriptionCol };

		int noSetRow = this.readExcelData.getNoOfRow(sheetNo);
		for (iSet = bRead; iSet <= noSetRow; iSet++) {

			cellvalue = this.readExcelData.getArrayString(sheetNo, iSet, columIntArray);

			if (!"$$".equals(cellvalue[0])) {
				
				this.set_ACSName_List.add( cellvalue[0]);
				this.set_NodeName_List.add( cellvalue[1]);
				dataType = cellvalue[2]; 
				if (dataType.contains("[")) {
					this.set_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					this.set_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else { 
					this.set_DataType_List.add(dataType);
					this.set_IsArray_List.add(0);
				}
				
				this.set_CmdOrModeValue_List.add( cellvalue[3]);
				this.set_DefaultValue_List.add( cellvalue[4]);
				this.set_Unit_List.add(cellvalue[5]);
				this.set_Description_List.add(cellvalue[6]);
			}

		}
		//  CMD and Mode
		bRead = 1;
		sheetNo = 3;
		// The CMD rows come from sheet 3 unless that sheet's name contains "MODE", in which case
		// they come from sheet 4.
		if (this.readExcelData.getSheetName(3).contains("MODE")) {
			sheetNo = 4;
		} 
			
		int noCmdRow = this.readExcelData.getNoOfRow(sheetNo);
		for (iSet = bRead; iSet <= noCmdRow; iSet++) {

			// The column array built for the set sheet is reused here, so the cmd and mode
			// description comes from column 22, or 20 in the old format.
			cellvalue = this.readExcelData.getArrayString(sheetNo, iSet, columIntArray);

			if (!"$$".equals(cellvalue[0])) {
				
				this.cmd_ACSName_List.add( cellvalue[0]);
				this.cmd_NodeName_List.add( cellvalue[1]);
				dataType = cellvalue[2]; 
				
				if (dataType.contains("[")) {
					this.cmd_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					this.cmd_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else { 
					this.cmd_DataType_List.add(dataType);
					this.cmd_IsArray_List.add(0);
				}
				
				this.cmd_CmdOrModeValue_List.add(cellvalue[3]);
				this.cmd_DefaultValue_List.add(cellvalue[4]);
				this.cmd_Description_List.add(cellvalue[6]);
			}
		}		
		bRead = 1;
		sheetNo = 4;		
		// The MODE rows come from sheet 4 unless that sheet's name contains "CMD", so cmd and mode
		// swap sheets together when their order is reversed.
		if (this.readExcelData.getSheetName(4).contains("CMD")) {
			sheetNo = 3;
		} 
			
		int noModeRow = this.readExcelData.getNoOfRow(sheetNo);
		for (iSet = bRead; iSet <= noModeRow; iSet++) {

			cellvalue = this.readExcelData.getArrayString(sheetNo, iSet, columIntArray);

			if (!"$$".equals(cellvalue[0])) {
				
				this.mode_ACSName_List.add(cellvalue[0]);
				this.mode_NodeName_List.add(cellvalue[1]);
				dataType = cellvalue[2]; 
				if (dataType.contains("[")) {
					this.mode_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					this.mode_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				} else { 
					this.mode_DataType_List.add(dataType);
					this.mode_IsArray_List.add(0);
				}
				
				this.mode_CmdOrModeValue_List.add(cellvalue[3]);
				this.mode_DefaultValue_List.add(cellvalue[4]);
				this.mode_Description_List.add(cellvalue[6]);
				
			}
		}	
	}

	// Returns the default port when the value is empty or not numeric
	public static String ceckNumericString(String value) {
		
		// Each character must be a sign, a decimal point, E or e, or a digit; the first other
		// character makes the method return the default port.
		for ( char val : value.toCharArray() ) {
		
			if ( ! (val == '-'  || val == '+'  ||
					val == '.'  || val == 'E'  ||
					val == 'e'  || Character.isDigit( val ) ) ) {
			
				return "62650";				
			}
		}
		
		// An empty string passes the loop without any checks, so it is caught here and also mapped
		// to 62650.
		if ( value.length() == 0 ) {
			return "62650";
		} else {
			return value;
		}
	}
 
	
}
