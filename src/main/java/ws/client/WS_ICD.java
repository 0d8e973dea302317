/*
 * Loads a multi-sheet spreadsheet into an OPC UA URL, a port and a server name, plus four groups
 * of parallel lists (GET, SET, CMD, MODE), one entry per accepted spreadsheet row. Both
 * constructors open the workbook through ReadExcelData and then call ReadExcelServerTable, so
 * every public field is filled by the time construction returns. Any exception is caught and
 * printed, which leaves the lists holding whatever rows were added before the failure. Index i in
 * every list of one group describes the same row. showData prints the four groups, and main builds
 * from the default config path and prints.
 */
package ws.client;

import java.util.ArrayList;

import myproc.ReadExcelData;
import myproc.Utils;

import org.apache.log4j.Logger;

public class WS_ICD {

    private final Logger logger = Logger.getLogger(WS_ICD.class);
    /**
     * Set only by the path-taking constructor, so it stays null when the default constructor is
     * used.
     */
    public String excelFileName;
    /**
     * Stays 0, and serverName and opcuaURL stay null, when the URL cell on the first sheet is
     * null.
     */
    public int portNumber;
    public String serverName;
    public String opcuaURL;
    private ReadExcelData readExcelData = null;

    /**
     * The path is relative to the working directory: "./conf/" joined with the file name held in
     * Utils.
     */
    public WS_ICD() {
        try {
            readExcelData = new ReadExcelData("./conf/" + Utils.wsICDFileName);
            ReadExcelServerTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WS_ICD(String excelFileName) {
        this.excelFileName = excelFileName;
        try {
            readExcelData = new ReadExcelData(excelFileName);
            ReadExcelServerTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * GET group: the lists grow together in ReadExcelServerTable and must stay the same length,
     * because showData indexes all of them by the ACS name list's size.
     */
    public ArrayList<String> get_ACSName_List = new ArrayList<String>();
    public ArrayList<String> get_NodeName_List = new ArrayList<String>();
    public ArrayList<String> get_DataType_List = new ArrayList<String>();
    /**
     * Holds the number written inside the brackets of the data type, or 0 when the type has no
     * brackets.
     */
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
     * The CMD and MODE groups have no unit list, so column 13 is read for their rows but not
     * stored.
     */
    public ArrayList<String> cmd_ACSName_List = new ArrayList<String>();
    public ArrayList<String> cmd_NodeName_List = new ArrayList<String>();
    public ArrayList<String> cmd_DataType_List = new ArrayList<String>();
    public ArrayList<Integer> cmd_IsArray_List = new ArrayList<Integer>();
    public ArrayList<String> cmd_CmdOrModeValue_List = new ArrayList<String>();
    public ArrayList<String> cmd_DefaultValue_List = new ArrayList<String>();
    public ArrayList<String> cmd_Description_List = new ArrayList<String>();

    public ArrayList<String> mode_ACSName_List = new ArrayList<String>();
    public ArrayList<String> mode_NodeName_List = new ArrayList<String>();
    public ArrayList<String> mode_DataType_List = new ArrayList<String>();
    public ArrayList<Integer> mode_IsArray_List = new ArrayList<Integer>();
    public ArrayList<String> mode_CmdOrModeValue_List = new ArrayList<String>();
    public ArrayList<String> mode_DefaultValue_List = new ArrayList<String>();
    public ArrayList<String> mode_Description_List = new ArrayList<String>();

    public static void main(String[] args) throws Exception {
        WS_ICD icd = new WS_ICD();
        icd.showData();
    }

    public void showData() {
        try {
            System.out.println("\n----------------------------------------------------------------------------------------------------------------");
            System.out.printf("%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n", "  #", "", "ACS Name", "Node Name", "DataType", "Description", "Is Array", "Array Length");
            System.out.println("----------------------------------------------------------------------------------------------------------------");

            // Each group's loop starts again at 0, so the printed row numbers restart per group.
            // The GET rows print the default value in the last column, while the CMD and MODE rows
            // print the command or mode value there instead.
            for (int ix = 0; ix < get_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-45s%-50s%-12s%-50s%-3s%-13s%-50s\n", ix, "", get_ACSName_List.get(ix), get_NodeName_List.get(ix), get_DataType_List.get(ix), get_Description_List.get(ix), "  ", get_IsArray_List.get(ix),
                        get_DefaultValue_List.get(ix));
            }
            for (int ix = 0; ix < set_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", set_ACSName_List.get(ix), set_NodeName_List.get(ix),
                        set_DataType_List.get(ix), set_Description_List.get(ix), "  ", set_IsArray_List.get(ix), set_DefaultValue_List.get(ix));
            }
            for (int ix = 0; ix < cmd_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", cmd_ACSName_List.get(ix), cmd_NodeName_List.get(ix),
                        cmd_DataType_List.get(ix), cmd_Description_List.get(ix), "  ", cmd_IsArray_List.get(ix), cmd_CmdOrModeValue_List.get(ix));
            }
            for (int ix = 0; ix < mode_ACSName_List.size(); ix++) {
                System.out.printf("%3d%-3s%-37s%-36s%-12s%-14s%-3s%-13s%-50s\n", ix, "", mode_ACSName_List.get(ix), mode_NodeName_List.get(ix),
                        mode_DataType_List.get(ix), mode_Description_List.get(ix), "  ", mode_IsArray_List.get(ix), mode_CmdOrModeValue_List.get(ix));
            }
        } catch (Exception e) {
            // Any exception ends printing at that point, so later rows and groups are not shown.
            System.out.println(">>>>>>>>>>" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void ReadExcelServerTable() throws Exception {
        int iSheet = 0;
        int iGet = 0;
        int iSet = 0;

        String[] cellsValue = readExcelData.getArrayString(iSheet, iGet, new int[]{0, 1, 2, 3});
        // The server row position depends on the ICD format
        iGet = (readExcelData.isNewICDFormat == true) ? 1 : 2;
        // Which row holds the server entry depends on the format flag ReadExcelData reports: row 1
        // in the new format, row 2 otherwise.
        cellsValue = readExcelData.getArrayString(iSheet, iGet, new int[]{0, 1, 2, 3});
        if (cellsValue[3] != null) {
            opcuaURL = cellsValue[3];
            // Port is taken from between the last ':' and the following '/', server name after the last '/'
            String sVal = cellsValue[3].substring(cellsValue[3].lastIndexOf(":") + 1).trim();
            sVal = sVal.split("/")[0].trim();
            // A string that passes the character check but is not an integer, such as "1e3" or
            // "-", makes parseInt throw. That ends the whole load before any table sheet is read.
            portNumber = Integer.parseInt(ceckNumericString(sVal));
            serverName = cellsValue[3].substring(cellsValue[3].lastIndexOf("/") + 1).trim();
        }
        int iDesColumn = (readExcelData.isNewICDFormat == true) ? 21 : 19;
        iSheet = 1;
        // Positions 0 to 6 of each returned row map to spreadsheet columns 0, 4, 5, 6, 8, 13 and
        // the description column: ACS name, node name, data type, command or mode value, default
        // value, unit and description.
        int[] columIntArray = new int[]{0, 4, 5, 6, 8, 13, iDesColumn};

        int noGetRow = readExcelData.getNoOfRow(iSheet);
        String dataType = "";

        // Row 0 is treated as a header. The loop runs through noGetRow inclusive.
        for (iGet = 1; iGet <= noGetRow; iGet++) {
            String[] cellValue = readExcelData.getArrayString(iSheet, iGet, columIntArray);
            // GET drops rows whose name is "$$" or empty. SET, CMD and MODE drop only "$$", so
            // empty-name rows are kept in those groups.
            if (!"$$".equals(cellValue[0]) && !"".equals(cellValue[0])) {

                get_ACSName_List.add(cellValue[0]);
                get_NodeName_List.add(cellValue[1]);
                dataType = cellValue[2];
                // Example: "Float[4]" stores type "Float" and length 4, while "Int32" stores
                // "Int32" and 0. A '[' with no later ']' makes substring throw and ends the load.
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
//***Read SET table Start***//

        iDesColumn = (readExcelData.isNewICDFormat == true) ? 22 : 20;
        // The SET table comes from the third sheet (index 2), and its description column is one to
        // the right of the GET one.
        iSheet = 2;
        columIntArray = new int[]{0, 4, 5, 6, 8, 13, iDesColumn};
        int noSetRow = readExcelData.getNoOfRow(iSheet);

        for (iSet = 1; iSet <= noSetRow; iSet++) {

            String[] cellValue = readExcelData.getArrayString(iSheet, iSet, columIntArray);
            if (!"$$".equals(cellValue[0])) {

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
//***Read SET table End***//

//***Read CMD Start***//
        // CMD is read from sheet 4 when sheet 3's name contains "MODE", otherwise from sheet 3.
        iSheet = (readExcelData.getSheetName(3).contains("MODE") == true) ? 4 : 3;
        int noCmdRow = readExcelData.getNoOfRow(iSheet);

        // CMD reuses the SET column array, so its description also comes from column 22 or 20.
        for (int iCmd = 1; iCmd <= noCmdRow; iCmd++) {

            String[] cellValue = readExcelData.getArrayString(iSheet, iCmd, columIntArray);
            if (!"$$".equals(cellValue[0])) {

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
                cmd_Description_List.add(cellValue[6]);
            }
        }
//***Read CMD End***//

//***Read MODE Start***//
        // MODE is read from sheet 3 when sheet 4's name contains "CMD", otherwise from sheet 4.
        iSheet = (readExcelData.getSheetName(4).contains("CMD") == true) ? 3 : 4;
        // When neither sheet name matches, CMD reads sheet 3 and MODE reads sheet 4, and when both
        // match they swap. If sheet 3's name contains "MODE" but sheet 4's does not contain "CMD",
        // both groups read sheet 4.
        int noModeRow = readExcelData.getNoOfRow(iSheet);

        for (int iMode = 1; iMode <= noModeRow; iMode++) {

            String[] cellValue = readExcelData.getArrayString(iSheet, iMode, columIntArray);
            if (!"$$".equals(cellValue[0])) {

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

//***Read MODE End***//
    }

    /**
     * Allows only digits, '+', '-', '.', 'E' and 'e', but does not check that they form a valid
     * number. For example, "4840" is returned unchanged, while "48a0" or an empty string returns
     * "62650".
     */
    public static String ceckNumericString(String str) {
        for (char c : str.toCharArray()) {
            if (!(c == '-' || c == '+' || c == '.' || c == 'E' || c == 'e' || Character.isDigit(c))) {
                return "62650";
            }
        }
        if (str.length() == 0) {
            return "62650";
        } else {
            return str;
        }
    }
}
