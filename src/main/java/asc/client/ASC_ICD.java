/*
 * Loads an interface table from a spreadsheet workbook into parallel column lists and can print
 * them as a text table. Each constructor opens the workbook through ReadExcelData and at once
 * calls ReadExcelServerTable. That method reads the server URL from sheet 0 to set opcuaURL,
 * portNumber and serverName. It then fills four groups of lists (get, set, cmd, mode) from sheets
 * 1 to 4, adding one entry to each list of a group per kept row, so the same index across a
 * group's lists describes one spreadsheet row. Any exception while loading is printed and
 * swallowed, so the object may hold only partly filled lists.
 */
package asc.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

public class ASC_ICD {

    private final Logger logger = Logger.getLogger(ASC_ICD.class);
    /**
     * Set only by the constructor that takes a file name; it stays null when the default
     * constructor is used.
     */
    public String excelFileName;
    /**
     * Port taken from the URL cell; it stays 0 if that cell is null, and becomes 62650 when the
     * port text is empty or has characters other than digits, signs, '.', 'E' or 'e'.
     */
    public int portNumber;
    public String serverName;
    public String opcuaURL;

    /**
     * Workbook reader, assigned in the constructor before ReadExcelServerTable reads from it.
     */
    private ReadExcelData readExcelData = null;

    /**
     * Reads the workbook under ./conf whose name is Utils.wsICDFileName; a failure is only
     * printed, leaving the fields as far as loading got.
     */
    public ASC_ICD() {
        try {
            readExcelData = new ReadExcelData("./conf/"+Utils.wsICDFileName);
            ReadExcelServerTable();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading as the default constructor, but from the given path, which is also kept in
     * excelFileName.
     */
    public ASC_ICD(String excelFileName) {
        this.excelFileName = excelFileName;
        try {
            readExcelData = new ReadExcelData(excelFileName);
            ReadExcelServerTable();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get-sheet lists, filled in step by ReadExcelServerTable. IsArray holds the length written in
     * brackets after the data type, or 0 for a scalar type.
     */
    public ArrayList<String> get_ACSName_List = new ArrayList<String>();
    public ArrayList<String> get_NodeName_List = new ArrayList<String>();
    public ArrayList<String> get_DataType_List = new ArrayList<String>();
    public ArrayList<Integer> get_IsArray_List = new ArrayList<Integer>();
    public ArrayList<String> get_CmdOrModeValue_List = new ArrayList<String>();
    public ArrayList<String> get_DefaultValue_List = new ArrayList<String>();
    public ArrayList<String> get_Unit_List = new ArrayList<String>();
    public ArrayList<String> get_Description_List = new ArrayList<String>();

    public ArrayList<String> set_ACSName_List = new ArrayList<String>();
    public ArrayList<String> set_NodeName_List = new ArrayList<String>();
    public ArrayList<String> set_DataType_List = new ArrayList<String>();
    public ArrayList<Integer> set_IsArray_List = new ArrayList<Integer>();
    public ArrayList<String> set_CmdOrModeValue_List = new ArrayList<String>();
    public ArrayList<String> set_DefaultValue_List = new ArrayList<String>();
    public ArrayList<String> set_Unit_List = new ArrayList<String>();
    public ArrayList<String> set_Description_List = new ArrayList<String>();

    /**
     * Cmd lists have no unit list, because the cmd loop does not store the unit column.
     */
    public ArrayList<String> cmd_ACSName_List = new ArrayList<String>();
    public ArrayList<String> cmd_NodeName_List = new ArrayList<String>();
    public ArrayList<String> cmd_DataType_List = new ArrayList<String>();
    public ArrayList<Integer> cmd_IsArray_List = new ArrayList<Integer>();
    public ArrayList<String> cmd_CmdOrModeValue_List = new ArrayList<String>();
    public ArrayList<String> cmd_DefaultValue_List = new ArrayList<String>();
    public ArrayList<String> cmd_Description_List = new ArrayList<String>();

    /**
     * Mode lists mirror the cmd lists and also have no unit list.
     */
    public ArrayList<String> mode_ACSName_List = new ArrayList<String>();
    public ArrayList<String> mode_NodeName_List = new ArrayList<String>();
    public ArrayList<String> mode_DataType_List = new ArrayList<String>();
    public ArrayList<Integer> mode_IsArray_List = new ArrayList<Integer>();
    public ArrayList<String> mode_CmdOrModeValue_List = new ArrayList<String>();
    public ArrayList<String> mode_DefaultValue_List = new ArrayList<String>();
    public ArrayList<String> mode_Description_List = new ArrayList<String>();

    /**
     * Loads the workbook named by Utils.wsICDFileName and prints every group to standard output.
     */
    public static void main(String[] args) throws Exception {

        ASC_ICD icd = new ASC_ICD();
        icd.showData();
    }

    /**
     * Prints the four groups one after another, each numbered from 0. Get and set rows show the
     * default value in the last column, while cmd and mode rows show the command-or-mode value
     * there. An exception, such as an index error when a group's lists differ in length, is caught
     * and printed.
     */
    public void showData() {
        try {
            System.out.println("\n----------------------------------------------------------------------------------------------------------------");
            System.out.printf("%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n", "  #", "", "ACS Name", "Node Name", "DataType", "Description", "Is Array", "Array Length");
            System.out.println("----------------------------------------------------------------------------------------------------------------");
            for (int ix = 0; ix < get_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-45s%-50s%-12s%-50s%-3s%-13s%-50s\n", ix, "", get_ACSName_List.get(ix), get_NodeName_List.get(ix), get_DataType_List.get(ix), get_Description_List.get(ix), "  ", get_IsArray_List.get(ix), get_DefaultValue_List.get(ix));
            }
            for (int ix = 0; ix < set_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", set_ACSName_List.get(ix), set_NodeName_List.get(ix), set_DataType_List.get(ix), set_Description_List.get(ix), "  ", set_IsArray_List.get(ix), set_DefaultValue_List.get(ix));
            }
            for (int ix = 0; ix < cmd_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", cmd_ACSName_List.get(ix), cmd_NodeName_List.get(ix), cmd_DataType_List.get(ix), cmd_Description_List.get(ix), "  ", cmd_IsArray_List.get(ix), cmd_CmdOrModeValue_List.get(ix));
            }
            for (int ix = 0; ix < mode_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", mode_ACSName_List.get(ix), mode_NodeName_List.get(ix), mode_DataType_List.get(ix), mode_Description_List.get(ix), "  ", mode_IsArray_List.get(ix), mode_CmdOrModeValue_List.get(ix));
            }

        }
        catch (Exception e) {
            System.out.println(">>>>>>>>>>" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void ReadExcelServerTable() throws Exception {

        String sVal, dataType;
        int noGetRow, noSetRow, noCmdRow, noModeRow;
        int sheet, row;
        sheet = 0;
        row = 0;
        String[] cellsValue = readExcelData.getArrayString(sheet, row, new int[]{0, 1, 2, 3});

        // The URL row is 2 in the old format and 1 in the new one; columns 0 to 3 of that row are
        // read, and only column 3 is used below.
        if (!readExcelData.isNewICDFormat) {
            row  = 2;
        }
        else {
            row  = 1;
        }
        cellsValue = readExcelData.getArrayString(sheet, row, new int[]{0, 1, 2, 3});

        if (cellsValue[3] != null) { //OPC UA server URL
            this.opcuaURL =  cellsValue[3];
            sVal =  cellsValue[3].substring(cellsValue[3].lastIndexOf(":") + 1).trim();
            sVal = sVal.split("/")[0].trim();
            this.portNumber = Integer.parseInt(ceckNumericString(sVal));
            this.serverName = cellsValue[3].substring(cellsValue[3].lastIndexOf("/") + 1).trim();
        }

        // The picked columns 0, 4, 5, 6, 8, 13 and the description column map to cellValue indices
        // 0 to 6: name, node, data type, command/mode value, default value, unit and description.
        int descriptionCol = 21; //default new ICD format Get
        if (!readExcelData.isNewICDFormat)
            descriptionCol = 19; //old ICD format Get

        sheet = 1;
        int[] columIntArray =  new int[]{0, 4, 5, 6, 8, 13, descriptionCol};
        noGetRow    = readExcelData.getNoOfRow(sheet);
        // Data rows start at 1 and run up to and including the value getNoOfRow returns, so row 0
        // is never read here.
        for (int iGet=1; iGet <= noGetRow; iGet++) {
            String[] cellValue = readExcelData.getArrayString(sheet, iGet,columIntArray);
            // Only the get sheet also skips rows whose name cell is empty; the set, cmd and mode
            // loops skip only "$$" rows.
            if (!"$$".equals(cellValue[0]) && !"".equals(cellValue[0])) { //$$ is ignore character. Skip that row
                this.get_ACSName_List.add(cellValue[0]);
                this.get_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                // A type such as "Float[3]" is split into the type "Float" and an IsArray entry of
                // 3. A type without '[' is stored whole, with 0 added, so both lists stay the same
                // length as the name list.
                if (dataType.contains("[")) {
                    this.get_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    this.get_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
                }
                else {
                    this.get_DataType_List.add(dataType);
                    this.get_IsArray_List.add(0);
                }
                this.get_CmdOrModeValue_List.add(cellValue[3]);
                this.get_DefaultValue_List.add(cellValue[4]);
                this.get_Unit_List.add(cellValue[5]);
                this.get_Description_List.add(cellValue[6]);
            }
        }

        // The set sheet keeps its description one column to the right of the get sheet's: 22 in
        // the new format and 20 in the old one.
        descriptionCol = 22; //default new ICD format Set
        if (!readExcelData.isNewICDFormat)
            descriptionCol = 20; //old ICD format Set

        sheet = 2;
        columIntArray =  new int[]{0, 4, 5, 6, 8, 13, descriptionCol};
        noSetRow    = readExcelData.getNoOfRow(sheet);
        for (int iSet=1; iSet <= noSetRow; iSet++) {
            String[] cellValue = readExcelData.getArrayString(sheet, iSet,columIntArray);
            if (!"$$".equals(cellValue[0])) {
                this.set_ACSName_List.add(cellValue[0]);
                this.set_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                if (dataType.contains("[")) {
                    this.set_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    this.set_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
                }
                else {
                    this.set_DataType_List.add(dataType);
                    this.set_IsArray_List.add(0);
                }
                this.set_CmdOrModeValue_List.add(cellValue[3]);
                this.set_DefaultValue_List.add(cellValue[4]);
                this.set_Unit_List.add(cellValue[5]);
                this.set_Description_List.add(cellValue[6]);
            }
        }

        // The cmd sheet is normally index 3, but if sheet 3's name contains "MODE" the cmd rows
        // are read from sheet 4, so workbooks with the two sheets in either order are handled.
        sheet = 3;
        if (readExcelData.getSheetName(3).contains("MODE")) {
            sheet = 4;
        }
        noCmdRow    = readExcelData.getNoOfRow(sheet);
        for (int iCmd=1; iCmd <= noCmdRow; iCmd++) {
            // columIntArray is still the set sheet's array here, so cmd rows take their
            // description from column 22, or 20 in the old format.
            String[] cellValue = readExcelData.getArrayString(sheet, iCmd,columIntArray);
            if (!"$$".equals(cellValue[0])) {
                this.cmd_ACSName_List.add(cellValue[0]);
                this.cmd_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                if (dataType.contains("[")) {
                    this.cmd_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    this.cmd_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
                }
                else {
                    this.cmd_DataType_List.add(dataType);
                    this.cmd_IsArray_List.add(0);
                }
                this.cmd_CmdOrModeValue_List.add(cellValue[3]);
                this.cmd_DefaultValue_List.add(cellValue[4]);
                // cellValue[5] (the unit column) is read but not stored for cmd rows; the
                // description comes from index 6.
                this.cmd_Description_List.add(cellValue[6]);
            }
        }

        // The mode sheet is normally index 4, but if sheet 4's name contains "CMD" the mode rows
        // are read from sheet 3, the reverse of the cmd choice above.
        sheet = 4;
        if (readExcelData.getSheetName(4).contains("CMD")) {
            sheet = 3;
        }
        noModeRow    = readExcelData.getNoOfRow(sheet);
        for (int iMode=1; iMode <= noModeRow; iMode++) {
            String[] cellValue = readExcelData.getArrayString(sheet, iMode,columIntArray);
            if (!"$$".equals(cellValue[0])) {
                this.mode_ACSName_List.add(cellValue[0]);
                this.mode_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                if (dataType.contains("[")) {
                    this.mode_DataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                    this.mode_IsArray_List.add(Integer.parseInt(dataType.substring(dataType.indexOf("[") + 1, dataType.indexOf("]"))));
                }
                else {
                    this.mode_DataType_List.add(dataType);
                    this.mode_IsArray_List.add(0);
                }
                this.mode_CmdOrModeValue_List.add(cellValue[3]);
                this.mode_DefaultValue_List.add(cellValue[4]);
                this.mode_Description_List.add(cellValue[6]);
            }
        }
    }

    /**
     * Returns str unchanged only when it is non-empty and every character is a digit, '+', '-',
     * '.', 'E' or 'e'; otherwise it returns "62650". For example, "4840" gives "4840", while
     * "48a0" gives "62650" at the first 'a'.
     */
    public static String ceckNumericString(String str) {
        for (char c : str.toCharArray()) {
            if (!(c == '-'
                    || c == '+'
                    || c == '.'
                    || c == 'E'
                    || c == 'e'
                    || Character.isDigit(c))) {
                return "62650"; //default port
            }
        }
        // An empty string skips the loop entirely, so it is caught here and also returns the
        // default port.
        if (str.length() == 0) {
            return "62650"; //default port
        }
        return str;
    }
}
