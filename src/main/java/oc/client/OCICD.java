/*
 * Reads an interface workbook through ReadExcelData into parallel lists for four groups of items,
 * named get, set, cmd and mode, plus the server URL, port and name. Both constructors open the
 * workbook and run ReadExcelServerTable at once, printing any exception, so a failed read leaves
 * the object with lists filled only up to the failing row and with unset server fields.
 * ReadExcelServerTable takes the URL from the first sheet, the get and set groups from sheets 1
 * and 2, and the cmd and mode groups from sheets 3 and 4 in whichever order their names show. In
 * each group, index i of every list describes the same spreadsheet row; showData prints the four
 * groups and main builds the default instance and prints it.
 */
package oc.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

/**
 * The Class will read the Excel Sheet.
 *
 */

public class OCICD {
	
	private final Logger logger = Logger.getLogger(OCICD.class);
	
	public String excelFileName;
	public int portNumber;
	public String serverName;
	public String opcuaURL;
	
	/**
	 * Stays null if ReadExcelData's constructor throws; the table read is then skipped and every
	 * list stays empty.
	 */
	private ReadExcelData readExcelData = null;

	//    Default Constructor
	public OCICD(){
	    // The path is "./conf/" joined with Utils.ocICDFileName; any exception is printed and the
	    // object is still returned.
	    try{
	        readExcelData = new ReadExcelData(("./conf/") + Utils.ocICDFileName);
	        ReadExcelServerTable();
	    }catch(Exception E){
	        E.printStackTrace();
	    }
	}
	
	//  For user provided file name
	public OCICD(String excelFileName) {
		// Only this constructor records the file name; the default constructor leaves
		// excelFileName null.
		this.excelFileName = excelFileName;
		try {
			readExcelData = new ReadExcelData(excelFileName);
			ReadExcelServerTable();
		} catch (Exception E) {
			E.printStackTrace();
		}
	}
	 
	//  Objects of Get Routine
	public ArrayList<String> get_ACSName_List = new ArrayList<String>();
	public ArrayList<String> get_NodeName_List = new ArrayList<String>();
	public ArrayList<String> get_DataType_List = new ArrayList<String>();
	/**
	 * Holds the array length taken from the data type, or 0 for a scalar.
	 */
	public ArrayList<Integer> get_IsArray_List = new ArrayList<Integer>();
	public ArrayList<String> get_CmdOrModeValue_List = new ArrayList<String>();
	public ArrayList<String> get_DefaultValue_List = new ArrayList<String>();
	public ArrayList<String> get_Unit_List= new ArrayList<String>();
	public ArrayList<String> get_Description_List = new ArrayList<String>();

	// Objects of Set Routine
	public ArrayList<String> set_ACSName_List = new ArrayList<String>();
	public ArrayList<String> set_NodeName_List = new ArrayList<String>();
	public ArrayList<String> set_DataType_List = new ArrayList<String>();
	public ArrayList<Integer> set_IsArray_List = new ArrayList<Integer>();
	public ArrayList<String> set_CmdOrModeValue_List = new ArrayList<String>();
	public ArrayList<String> set_DefaultValue_List = new ArrayList<String>();
	public ArrayList<String> set_Unit_List= new ArrayList<String>();
	public ArrayList<String> set_Description_List = new ArrayList<String>();
	
	// Objects of Cmd Routine 
	public ArrayList<String> cmd_ACSName_List = new ArrayList<String>();
	public ArrayList<String> cmd_NodeName_List = new ArrayList<String>();
	public ArrayList<String> cmd_DataType_List = new ArrayList<String>();
	public ArrayList<Integer> cmd_IsArray_List = new ArrayList<Integer>();
	public ArrayList<String> cmd_CmdOrModeValue_List = new ArrayList<String>();
	public ArrayList<String> cmd_DefaultValue_List = new ArrayList<String>();
	public ArrayList<String> cmd_Description_List = new ArrayList<String>();
	
	// Objects of Mode Routine 
	public ArrayList<String> mode_ACSName_List = new ArrayList<String>();
	public ArrayList<String> mode_NodeName_List = new ArrayList<String>();
	public ArrayList<String> mode_DataType_List = new ArrayList<String>();
	public ArrayList<Integer> mode_IsArray_List = new ArrayList<Integer>();
	public ArrayList<String> mode_CmdOrModeValue_List = new ArrayList<String>();
	public ArrayList<String> mode_DefaultValue_List = new ArrayList<String>();
	public ArrayList<String> mode_Description_List = new ArrayList<String>();
	

	/* Main Routine */
	public static void main(String[] args) throws Exception {
	    // Constructing reads the default workbook, so showData only prints what is already loaded.
	    OCICD  ocICD = new OCICD();
	    ocICD.showData();
	}

	/**
	 * Prints the groups one after another with the index restarting at 0 for each; get and set
	 * rows end with the default value, cmd and mode rows with the command or mode value, and any
	 * exception is caught and printed.
	 */
	public void showData() {

		try {

			System.out.println("\n----------------------------------------------------------------------------------------------------------------" );
			System.out.printf("%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n", "  #", "", "ACS Name", "Node Name", "DataType", "Description", "Is Array", "Array Length");

			System.out.println("----------------------------------------------------------------------------------------------------------------" );

			for(int ix=0;ix<get_ACSName_List.size();ix++){

				System.out.printf("%3d%-3s%-45s%-50s%-12s%-50s%-3s%-13s%-50s\n",ix,"", get_ACSName_List.get(ix), get_NodeName_List.get(ix), get_DataType_List.get(ix), get_Description_List.get(ix),"  ",get_IsArray_List.get(ix), get_DefaultValue_List.get(ix));
			}
			for(int ix=0;ix<set_ACSName_List.size();ix++){

				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",ix,"", set_ACSName_List.get(ix), set_NodeName_List.get(ix), set_DataType_List.get(ix), set_Description_List.get(ix),"  ",set_IsArray_List.get(ix), set_DefaultValue_List.get(ix));
			}
			for(int ix=0;ix<cmd_ACSName_List.size();ix++){

				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",ix,"", cmd_ACSName_List.get(ix), cmd_NodeName_List.get(ix), cmd_DataType_List.get(ix), cmd_Description_List.get(ix),"  ",cmd_IsArray_List.get(ix), cmd_CmdOrModeValue_List.get(ix));
			}
			for(int ix=0;ix<mode_ACSName_List.size();ix++){

				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",ix,"", mode_ACSName_List.get(ix), mode_NodeName_List.get(ix), mode_DataType_List.get(ix), mode_Description_List.get(ix),"  ",mode_IsArray_List.get(ix), mode_CmdOrModeValue_List.get(ix));
			}

		} catch (Exception e) {
			System.out.println(">>>>>>>>>>"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	 /* Read the Excel Sheet.*/
    private void ReadExcelServerTable() throws Exception{
		// Fills all four groups in one pass; rows run from 1 to getNoOfRow inclusive, so row 0 of
		// each sheet is never stored.
		int sheet=0, row=0, descriptionCol;
        String cellsValue[];
		// Its result is overwritten below; isNewICDFormat is read only after this first call.
		cellsValue = readExcelData.getArrayString(sheet,row,0,1,2,3);
        if(!readExcelData.isNewICDFormat)
            row=2;
        else
            row=1;
        //------------Get the server url
        cellsValue = readExcelData.getArrayString(sheet,row,0,1,2,3);
		if(cellsValue[3]!=null)
		{
			opcuaURL=cellsValue[3];
			String sVal = cellsValue[3].substring(cellsValue[3].lastIndexOf(":")+1).trim();
			sVal = sVal.split("/")[0].trim();
			portNumber=Integer.parseInt(ceckNumericString(sVal));
			serverName=cellsValue[3].substring(cellsValue[3].lastIndexOf("/")+1).trim();
		}
        //-------------Get the Limit, Value and Cmd Table
		descriptionCol=21;
        if(!readExcelData.isNewICDFormat)
            descriptionCol=19;
        sheet=1;
		// Columns read per row: name, node name, data type, command or mode value, default value,
		// unit, description, stored by position 0 to 6.
		int columIntArray[]= {0,4,5,6,8,13,descriptionCol};
		int noGetRow=readExcelData.getNoOfRow(sheet);
		String dataType;
		// rows whose first cell is "$$" are skipped
		for(int iGet=1;iGet<=noGetRow;iGet++){
			String cellValue[]=readExcelData.getArrayString(sheet,iGet,columIntArray);
			// This sheet also skips rows with an empty first cell; the set, cmd and mode sheets
			// skip only "$$".
			if(!"$$".equals(cellValue[0]) && !"".equals(cellValue[0])){   
				get_ACSName_List.add(cellValue[0]);
				get_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                // A type such as "Double[3]" is stored as "Double" with array length 3; a type
                // without "[" keeps its text and length 0.
                if (dataType.contains("[")) {
                    get_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    get_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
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
		// The set sheet takes its description from column 22, or 20 in the old format.
		descriptionCol=22;
        if(!readExcelData.isNewICDFormat)
            descriptionCol=20;
        sheet=2;
		// The cmd and mode sheets reuse this column array, so they take their description from the
		// same column as the set sheet.
		columIntArray=new int[] {0,4,5,6,8,13,descriptionCol};
		int noSetRow=readExcelData.getNoOfRow(sheet);
		for(int iSet=1;iSet<=noSetRow;iSet++){
			String cellValue[]=readExcelData.getArrayString(sheet,iSet,columIntArray);
			if(!"$$".equals(cellValue[0])){     	
				set_ACSName_List.add(cellValue[0]);
				set_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                if (dataType.contains("[")) {
                    set_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    set_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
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

		//-------------Get the GetMode and CmdMode tables
		sheet=3;
		// If sheet 3's name contains "MODE", the commands are read from sheet 4; workbooks ordered
		// CMD, MODE give cmd=3 and mode=4, and ordered MODE, CMD give cmd=4 and mode=3.
		if(readExcelData.getSheetName(3).contains("MODE"))
			sheet=4;
		int noCmdRow=readExcelData.getNoOfRow(sheet);
		for(int iCmd=1;iCmd<=noCmdRow;iCmd++){
			String cellValue[]=readExcelData.getArrayString(sheet,iCmd,columIntArray);
			if(!"$$".equals(cellValue[0])){
				cmd_ACSName_List.add(cellValue[0]);
				cmd_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                if (dataType.contains("[")) {
                    cmd_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    cmd_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
                } else {
                    cmd_DataType_List.add(dataType);
                    cmd_IsArray_List.add(0);
                }
				cmd_CmdOrModeValue_List.add(cellValue[3]);
				cmd_DefaultValue_List.add(cellValue[4]);
				// The cmd and mode groups keep no unit list, so column 13 is read but dropped.
				cmd_Description_List.add(cellValue[6]);
			}
		}

		sheet=4;
		// Chooses the sheet the cmd block did not take when sheet 4 is named for commands.
		if(readExcelData.getSheetName(4).contains("CMD"))
			sheet=3;
		int noModeRow=readExcelData.getNoOfRow(sheet);
		for(int iMode=1;iMode<=noModeRow;iMode++){
			String cellValue[]=readExcelData.getArrayString(sheet,iMode,columIntArray);
			if(!"$$".equals(cellValue[0])){
				mode_ACSName_List.add(cellValue[0]);
				mode_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                if (dataType.contains("[")) {
                    mode_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    mode_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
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
	
	/*Check whether a String is valid number */
	public static String ceckNumericString(String string){
		
		for(char c:string.toCharArray()) {
			if ( 
					!(c == '-' 
					|| c=='+' 
					|| c=='.' 
					|| c=='E' 
					|| c=='e'
					|| Character.isDigit(c)) 
					)
				return ("62650");		
		}
		// The loop never runs for an empty string, so this check supplies the fallback for "".
		if(string.length()==0) {
			return ("62650");		
		}
		return string;	
	}
}
