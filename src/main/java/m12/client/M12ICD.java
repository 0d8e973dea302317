/*
 * Loads an ICD spreadsheet through ReadExcelData into public lists grouped by sheet (get, set,
 * command, mode), and takes the OPC UA URL, port and server name from the first sheet. Both
 * constructors open the workbook and run ReadExcelServerTable at once, printing any exception
 * instead of throwing it. A read that fails part way leaves the URL fields at their defaults or
 * the lists only partly filled. Within a group the lists run in parallel, and showData prints them
 * as one table per group.
 */
package m12.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

public class M12ICD
{

	private final Logger logger = Logger.getLogger(M12ICD.class); 
	/**
	 * Set only by the one-argument constructor; the no-argument one reads the fixed file under
	 * ./conf/ and leaves this null.
	 */
	public String excelFileName;
	/**
	 * These three stay 0 or null when the URL cell is null.
	 */
	public int portNumber;
	public String serverName;
	public String opcuaURL; 
	private ReadExcelData readExcelData = null;
	public M12ICD()
    {
    	try 
    	{
    		readExcelData = new ReadExcelData("./conf/"+Utils.amcICDFileName);
			ReadExcelServerTable();
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
   	}
	
	public M12ICD(String excelFileName)
    {
    	this.excelFileName = excelFileName;
    	try 
    	{
    		readExcelData = new ReadExcelData(excelFileName);
			ReadExcelServerTable();
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
   	}
 	  
	/**
	 * Each accepted row adds exactly one entry to every list in its group, so the same index
	 * across the get_ lists describes one sheet row. IsArray holds the bracketed array length, or
	 * 0 for a scalar type.
	 */
	public ArrayList<String> get_ACSName_List         = new ArrayList<String>();
	public ArrayList<String> get_NodeName_List        = new ArrayList<String>();
	public ArrayList<String> get_DataType_List        = new ArrayList<String>();
	public ArrayList<Integer> get_IsArray_List        = new ArrayList<Integer>();
	public ArrayList<String> get_CmdOrModeValue_List  = new ArrayList<String>();   
	public ArrayList<String> get_DefaultValue_List    = new ArrayList<String>();                                 
	public ArrayList<String> get_Unit_List            = new ArrayList<String>();     
	public ArrayList<String> get_Description_List     = new ArrayList<String>();
	
	public ArrayList<String> set_ACSName_List         = new ArrayList<String>();
	public ArrayList<String> set_NodeName_List        = new ArrayList<String>();
	public ArrayList<String> set_DataType_List        = new ArrayList<String>();
	public ArrayList<Integer> set_IsArray_List        = new ArrayList<Integer>();
	public ArrayList<String> set_CmdOrModeValue_List  = new ArrayList<String>();
	public ArrayList<String> set_DefaultValue_List    = new ArrayList<String>();
	public ArrayList<String> set_Unit_List            = new ArrayList<String>();
	public ArrayList<String> set_Description_List     = new ArrayList<String>();
	
	/**
	 * The command and mode groups have no Unit list; column 13 is read for them but not stored.
	 */
	public ArrayList<String> cmd_ACSName_List         = new ArrayList<String>();	
	public ArrayList<String> cmd_NodeName_List        = new ArrayList<String>();	
	public ArrayList<String> cmd_DataType_List        = new ArrayList<String>();	
	public ArrayList<Integer> cmd_IsArray_List        = new ArrayList<Integer>();	
	public ArrayList<String> cmd_CmdOrModeValue_List  = new ArrayList<String>();   	                                 
	public ArrayList<String> cmd_DefaultValue_List    = new ArrayList<String>();   
	public ArrayList<String> cmd_Description_List     = new ArrayList<String>();
                                                      
	public ArrayList<String> mode_ACSName_List        = new ArrayList<String>();	
	public ArrayList<String> mode_NodeName_List       = new ArrayList<String>();	
	public ArrayList<String> mode_DataType_List       = new ArrayList<String>();	
	public ArrayList<Integer> mode_IsArray_List       = new ArrayList<Integer>();	
	public ArrayList<String> mode_CmdOrModeValue_List = new ArrayList<String>();   	                                 
	public ArrayList<String> mode_DefaultValue_List   = new ArrayList<String>();   
	public ArrayList<String> mode_Description_List    = new ArrayList<String>();
	
  	public static void main(String[] args) throws Exception 
	{ 
		M12ICD icd = new M12ICD();
  		icd.showData();
	} 
    
  	public void showData()
	{
  		
		try 
		{
			System.out.println("\n----------------------------------------------------------------------------------------------------------------");
			// Column headers and widths match only roughly; the rows use their own widths.
			System.out.printf( "%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n","  #","","ACS Name","Node Name","DataType","Description","Is Array","Array Length");
			System.out.println("----------------------------------------------------------------------------------------------------------------");
			for (int ix=0; ix<get_ACSName_List.size(); ix++)
			{
				// Get and set rows show DefaultValue in the last column, while command and mode
				// rows show CmdOrModeValue; the index restarts at 0 for each group.
				System.out.printf("%3d%-3s%-45s%-50s%-12s%-50s%-3s%-13s%-50s\n",ix,"",get_ACSName_List.get(ix),get_NodeName_List.get(ix),get_DataType_List.get(ix),get_Description_List.get(ix),"  ",get_IsArray_List.get(ix),get_DefaultValue_List.get(ix));
			}
			for (int ix=0; ix<set_ACSName_List.size(); ix++)
			{
				System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",ix,"",set_ACSName_List.get(ix),set_NodeName_List.get(ix),set_DataType_List.get(ix),set_Description_List.get(ix),"  ",set_IsArray_List.get(ix),set_DefaultValue_List.get(ix));
			}
    		for (int ix=0; ix<cmd_ACSName_List.size(); ix++)
    		{
    			System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",ix,"",cmd_ACSName_List.get(ix),cmd_NodeName_List.get(ix),cmd_DataType_List.get(ix),cmd_Description_List.get(ix),"  ",cmd_IsArray_List.get(ix),cmd_CmdOrModeValue_List.get(ix));
    		}
    		for (int ix=0; ix<mode_ACSName_List.size(); ix++)
    		{
    			System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n",ix,"",mode_ACSName_List.get(ix),mode_NodeName_List.get(ix),mode_DataType_List.get(ix),mode_Description_List.get(ix),"  ",mode_IsArray_List.get(ix),mode_CmdOrModeValue_List.get(ix));
    		}
		} 
		catch (Exception e)
		{
			System.out.println(">>>>>>>>>>"+e.getMessage());e.printStackTrace();
		}
   	}
	
	/******************************************************************************************************/
	
	private void ReadExcelServerTable() throws Exception 
    {
    	int sheet=0; int row=0;
    	String[] cellsValue = readExcelData.getArrayString(sheet,row,new int[]{0,1,2,3});
    	// The server row is row 1 in the new ICD format and row 2 in the old one; column 3 holds
    	// the URL.
    	if(!readExcelData.isNewICDFormat) { row=2;} else {row=1;}
    	        cellsValue = readExcelData.getArrayString(sheet,row,new int[]{0,1,2,3});
    	if (cellsValue[3] != null)
		{
			opcuaURL=cellsValue[3];
			// The port is the text after the last colon, cut at the first slash: a URL ending in
			// ":4840/Srv" gives "4840", and the server name is the text after the last slash,
			// "Srv". With no colon, lastIndexOf returns -1 and the whole string is used.
			String sVal =  cellsValue[3].substring(cellsValue[3].lastIndexOf(":")+1).trim();
			        sVal =             sVal.split("/")[0].trim();
    		// Non-numeric text becomes the default port, but text that passes the character check
    		// yet is not an integer, such as "1.5", makes parseInt throw, and that stops the whole
    		// read.
    		portNumber = Integer.parseInt(ceckNumericString(sVal));
			serverName = cellsValue[3].substring(cellsValue[3].lastIndexOf("/")+1).trim();
		}
        // The description column moves with the format: 21 (new) or 19 (old) here, and 22 or 20
        // for the later sheets.
        int descriptionCol = 21; if(!readExcelData.isNewICDFormat) {descriptionCol = 19;}
        // Column order maps to cellValue indices: 0 ACS name, 4 node name, 5 data type, 6
        // command/mode value, 8 default, 13 unit, then description.
        sheet=1; int[] columIntArray = new int[]{0,4,5,6,8,13,descriptionCol};     
    	int noGetRow = readExcelData.getNoOfRow(sheet)  ;      String dataType="";    
    	// Starts at 1 to skip the header row, and includes row noGetRow itself.
    	for (int iGet=1; iGet<=noGetRow; iGet++)
        {
    		String[] cellValue = readExcelData.getArrayString(sheet,iGet,columIntArray);
    	    // Rows whose name is "$$" are skipped. Only this sheet also skips an empty name; the
    	    // other sheets keep such rows.
    	    if(!"$$".equals(cellValue[0]) && !"".equals(cellValue[0]))
            {    
    	    	get_ACSName_List.add(cellValue[0]);
    	    	get_NodeName_List.add(cellValue[1]);
    	    	dataType = cellValue[2];
    	    	// A type such as "Int32[16]" stores "Int32" and array length 16. A "[" without a
    	    	// later "]" makes substring throw and ends the read.
    	    	if(dataType.contains("["))
    	    	{
    	    		get_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
    	    		get_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
    	    	}
    	    	else  
    	    	{
        	    	get_DataType_List.add(dataType);
	    			get_IsArray_List.add(0);
	    		}
    	    	get_CmdOrModeValue_List.add(cellValue[3]);
    	    	get_DefaultValue_List.add(cellValue[4]);
    	    	get_Unit_List.add(cellValue[5]);
    	    	get_Description_List.add(cellValue[6]);
    	     }
         }
    	
        descriptionCol = 22; if(!readExcelData.isNewICDFormat) {descriptionCol = 20;}
    	sheet=2;columIntArray = new int[]{0,4,5,6,8,13,descriptionCol};
    	int noSetRow = readExcelData.getNoOfRow(sheet)  ;      
        for (int iSet=1; iSet<=noSetRow; iSet++)
        {
        	String[] cellValue = readExcelData.getArrayString(sheet,iSet,columIntArray);
			if(!"$$".equals(cellValue[0]))
            {
				set_ACSName_List.add(cellValue[0]);
			    set_NodeName_List.add(cellValue[1]);
	    	    dataType = cellValue[2];
            	if(dataType.contains("["))
            	{
		    		set_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
					set_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
				}
            	else  
		    	{
		    		set_DataType_List.add(dataType);
					set_IsArray_List.add(0);
				}
			    set_CmdOrModeValue_List.add(cellValue[3]);
		    	set_DefaultValue_List.add(cellValue[4]);
		    	set_Unit_List.add(cellValue[5]);
				set_Description_List.add(cellValue[6]);

			}
        }
         
    	// Commands are normally on sheet 3, but if that sheet's name contains "MODE" they are read
    	// from sheet 4. The mode block below mirrors this, so the two sheets may come in either
    	// order.
    	sheet=3; if (readExcelData.getSheetName(3).contains("MODE")) {sheet=4;}
    	 
        int noCmdRow = readExcelData.getNoOfRow(sheet)  ;            
        for (int iCmd=1; iCmd<=noCmdRow; iCmd++)
        {
        	// Reuses the set sheet's column array, so the description comes from column 22 (new)
        	// or 20 (old).
        	String[] cellValue = readExcelData.getArrayString(sheet,iCmd,columIntArray);
			if(!"$$".equals(cellValue[0]))
            {
				cmd_ACSName_List.add(cellValue[0]);
			    cmd_NodeName_List.add(cellValue[1]);
		    
	    	    dataType = cellValue[2];
            	if(dataType.contains("["))
            	{
            		cmd_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
            		cmd_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
            	}
            	else  
            	{
            		cmd_DataType_List.add(dataType);
            		cmd_IsArray_List.add(0);
            	}
			    cmd_CmdOrModeValue_List.add(cellValue[3]);
		    	cmd_DefaultValue_List.add(cellValue[4]);
				cmd_Description_List.add(cellValue[6]);
			}
        }

    	// Mirrors the command choice: sheet 3 is used when sheet 4's name contains "CMD".
    	sheet=4; if (readExcelData.getSheetName(4).contains("CMD")) {sheet=3;}
      	 
        int noModeRow = readExcelData.getNoOfRow(sheet)  ;            
        for (int iMode=1; iMode<=noModeRow; iMode++)
        {
        	String[] cellValue = readExcelData.getArrayString(sheet,iMode,columIntArray);
			if(!"$$".equals(cellValue[0]))
            {
				mode_ACSName_List.add(cellValue[0]);
			    mode_NodeName_List.add(cellValue[1]);
	    	    dataType = cellValue[2];
            	if(dataType.contains("["))
            	{
            		mode_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
            		mode_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[")+1, dataType.indexOf("]"))));
            	}
            	else  
            	{
            		mode_DataType_List.add(dataType);
            		mode_IsArray_List.add(0);
            	}
			    mode_CmdOrModeValue_List.add(cellValue[3]);
		    	mode_DefaultValue_List.add(cellValue[4]);
			    mode_Description_List.add(cellValue[6]);
			}
        }
        
     }
	
	/*
	 * Returns the text unchanged if it only holds numeric characters, otherwise the default port "62650".
	 */
	public static String ceckNumericString(String text)
    {
        // Accepted characters include a sign, a decimal point and exponent letters, so text like
        // "1e3" passes even though Integer.parseInt later rejects it.
        char[] ch = text.toCharArray();
        for (char c : ch)
        {
            if (!((c == '-') || (c == '+') || (c == '.') || (c == 'E') || (c == 'e') || Character.isDigit(c)))
            {
                return "62650"; 
            }
        }               
        // Empty text has no characters to fail the loop, so it is checked here and also gets the
        // default.
        if (text.length()==0)
        {
            return "62650";
        } 
        return text;
   }		 
}
