/*
 * Loads node definitions from an ICD Excel workbook into parallel lists, so index i of every list
 * describes the same node. readICDData must run before any getter. It opens the file as .xlsx or
 * legacy .xls and reads the device name and OPC-UA URL from the first sheet. It then walks sheets
 * 1 to 4, skipping each header row. For every data row it appends the short name, namespace index,
 * browse name, base data type and an array flag, while totRows counts the rows added across all
 * sheets. The getters return null for an id at or past the end of a list.
 */
package myproc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.naming.ConfigurationException;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class IcdReader {
    private final Logger logger = Logger.getLogger(IcdReader.class);
    private String excelFileName;
    private Workbook workbook;
    /**
     * Number of data rows read so far across all sheets; it also gives the list index where each
     * sheet's first row is stored.
     */
    private int totRows;

    /**
     * Kept aligned: each data row appends exactly one entry to every one of these lists.
     */
    private ArrayList<String> shortName_List = new ArrayList<>();
    private ArrayList<String> browseName_List = new ArrayList<>();
    private ArrayList<Integer> ns_List = new ArrayList<>();
    private ArrayList<String> dataType_List = new ArrayList<>();
    /**
     * 1 when the ICD data type carried a "[...]" suffix, 0 otherwise; the array length itself is
     * not kept.
     */
    private ArrayList<Byte> isArray_List = new ArrayList<>(); // [0,1] (bool is b=[0,1]: 1byte=8b)

    // 0: shortName (ICD)
    // 4: browseName (ICD)
    // 5: dataType (ICD)
    public static String ICD_cells = "0,4,5,6,8,19";

    public IcdReader(String excelFileName) throws FileNotFoundException {
        this.excelFileName = excelFileName;
    }

    public static void main(String[] args) {
        try {
            IcdReader r = new IcdReader(args.length > 0 ? args[0] : "C:\\Users\\Utente\\Desktop\\astri\\OPCUA\\OCGUI\\ICD_PMC_V17_2021_04_15.xlsx");
            r.readICDData("PMC", true);
        } catch (IOException | ConfigurationException e) {
            System.out.println(">>>>>>>>>>"+e.getMessage());
            e.printStackTrace();
        }
    }

    // read excel file containing ICDs contents and get
    // records corresponding to the cells chosen (in the order of the read)
    protected String[] readICDData(String devAcronym, boolean verbose) throws IOException, ConfigurationException {
        // Result layout: [0] device name, [1] OPC-UA URL, [2] total node count as a decimal
        // string.
        String[] varsGlobal = new String[3];
        // Sheet label inserted into verbose output lines only; it does not affect parsing.
        String sheetCode = "";

        // split generic input cells string into array
        int cells[] = Arrays.stream(ICD_cells.split(",")).mapToInt(Integer::parseInt).toArray();

        // get excel file
        FileInputStream excelInputStream = new FileInputStream(excelFileName);
        // The reader is chosen by whether "xlsx" occurs anywhere in the file name; any other name
        // is opened as a binary .xls workbook.
        if (excelFileName.contains("xlsx"))
            workbook = new XSSFWorkbook(excelInputStream);
        else
            workbook = new HSSFWorkbook(excelInputStream);

        Row row;
        if (workbook != null) {
            System.out.println();
            logger.info(devAcronym + "Reading ICD device params...");

            // read different Excel sheets corresponding to the different
            // interfaces sheets: read device name and device URL from first sheet
            Sheet sheet = workbook.getSheetAt(0);
            // Zero-based indexes: the device name is in the third row, third column of the first
            // sheet, and the URL is in the next column.
            String deviceName = sheet.getRow(2).getCell(2).getStringCellValue();
            varsGlobal[0] = deviceName;

            String opcuaUrl = sheet.getRow(2).getCell(3).getStringCellValue();
            varsGlobal[1] = opcuaUrl;
            logger.info(devAcronym + "Device name: " + deviceName);
            logger.info(devAcronym + "Device OPC-UA URL: " + opcuaUrl);

            System.out.println();
            logger.info(devAcronym + "Reading ICD nodes...");
            if (verbose) {
                System.out.println(devAcronym + "\n----------------------------------------------------------------------------------------------------------------");
                System.out.printf(devAcronym + "%-3s%-3s%-37s%-33s%-13s%-13s%-12s\n",
                        "  #",
                        "",
                        "Browse Name",
                        "Short Name",
                        "Namespace",
                        "Data Type",
                        "Is Array",
                        "Array Length");
                System.out.println(devAcronym + "----------------------------------------------------------------------------------------------------------------");
            }
            // consider only 5 excel sheets in this area of code
            for (int sh = 1; sh <= 4; sh++) {
                // Sheets 1 to 4 are labelled GET, SET, CMD and MODE in that order; sheet 0 holds
                // only the device header.
                if (sh == 1) sheetCode = "_GET_";
                else if (sh == 2) sheetCode = "_SET_";
                else if (sh == 3) sheetCode = "_CMD_";
                else if (sh == 4) sheetCode = "_MODE_";

                int sheetRows = 0;
                sheet = workbook.getSheetAt(sh);
                Iterator<Row> rowIterator = sheet.iterator();
                while (rowIterator.hasNext()) {
                    row = rowIterator.next();
                    // The row with sheetRows 0 is each sheet's header and is skipped, but it is
                    // still counted, hence the "- 1" in id and totRows.
                    if (sheetRows > 0) {
                        // Example: if sheet 1 has a header plus 10 rows, totRows becomes 10, so
                        // sheet 2's first data row (sheetRows 1) gets id 10 + 1 - 1 = 10 and
                        // follows ids 0 to 9.
                        int id = totRows + sheetRows - 1;
                        switch (sh) {
                            // With only a default branch, all four sheets are parsed with the same
                            // column layout.
                            default:
                                // cells[0], cells[1] and cells[2] are columns 0, 4 and 5; the
                                // remaining ICD_cells entries are parsed but not read here.
                                shortName_List.add(row.getCell(cells[0]).getStringCellValue());

                                // derive ns and browse name from browse name string
                                String browseName = row.getCell(cells[1]).getStringCellValue();
                                // For "ns=2;s=Motor.Speed" the text between the first "=" (index
                                // 2) and the first ";" (index 4) is "2", giving namespace 2; the
                                // browse name is everything after the last "=", here
                                // "Motor.Speed".
                                ns_List.add(Integer.parseInt(browseName.substring(
                                        browseName.indexOf("=") + 1,
                                        browseName.indexOf(";"))));
                                browseName_List.add(browseName.substring(browseName.lastIndexOf("=") + 1));

                                String dataType = row.getCell(cells[2]).getStringCellValue();
                                // "Float[10]" is stored as "Float" with flag 1, while "Float" is
                                // stored unchanged with flag 0.
                                if (dataType.contains("[")) {
                                    dataType_List.add(dataType.substring(0, dataType.indexOf("[")));
                                    isArray_List.add((byte) 1);
                                }
                                else {
                                    dataType_List.add(dataType);
                                    isArray_List.add((byte) 0);
                                }
                                // Reading back at id shows the row just appended, because id
                                // equals the index of each list's last entry.
                                if (verbose)
                                    System.out.printf(devAcronym + sheetCode + "%3d%-3s%-37s%-36s%-12s%-14s%-13s\n",
                                            id + 1, "",
                                            browseName_List.get(id),
                                            shortName_List.get(id),
                                            ns_List.get(id),
                                            dataType_List.get(id),
                                            isArray_List.get(id));

                                break;
                        }
                    }
                    sheetRows++;
                }
                // Adds only the data rows of this sheet, leaving out its header.
                totRows = totRows + sheetRows - 1;
            }
            if (verbose)
                System.out.println();
            varsGlobal[2] = String.valueOf(totRows);
            logger.info(devAcronym + "Found " + totRows + " nodes.");

            return varsGlobal;
        } else
            logger.error(devAcronym + "No ICD file opened.");

        return varsGlobal;
    }

    /**
     * Like the other getters, this returns null instead of throwing when id is at or beyond the
     * list size.
     */
    protected String getShortName(int id) {
        if (id >= shortName_List.size())
            return null;
        else
            return shortName_List.get(id);
    }

    protected String getBrowseName(int id) {
        if (id >= browseName_List.size())
            return null;
        else
            return browseName_List.get(id);
    }

    protected Integer getNs(int id) {
        if (id >= ns_List.size())
            return null;
        else
            return ns_List.get(id);
    }

    protected String getDataType(int id) {
        if (id >= dataType_List.size())
            return null;
        else
            return dataType_List.get(id);
    }

    protected Byte getIsArray(int id) {
        if (id >= isArray_List.size())
            return null;
        else
            return isArray_List.get(id);
    }

    /**
     * After one full read this equals the size of every node list.
     */
    protected int getListDims() {
        return totRows;
    }
}
