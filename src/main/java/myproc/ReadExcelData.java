package myproc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
  This class reads the OCS data input from the Excel ICD Interface control document
  */
public class ReadExcelData {

	private String excelFileName=null;
	private Workbook workbook = null;
	
	public int portNo=52555;
	public int  webPortNo=42555 ;
	public String serverName= "ASTRI_ICMP_Server" ;
	public String deviceName= "myDevice" ;
	public String deviceDescr= "default device" ;
	public String foldeName= "myFolder" ;
	public String folderDescr= "default folder" ;

	public boolean isNewICDFormat=true;
	
	 /** Constructor
	  * @param excelFName the xls(x) file containing the datalist
	  */
	public ReadExcelData(String excelFName) throws IOException {
		excelFileName=excelFName;
		if (excelFileName==null)return;
		FileInputStream file = new FileInputStream(new File(excelFileName));
		// Any name containing "xlsx" is opened as an OOXML workbook (XSSF); every other name is
		// opened as a binary .xls workbook (HSSF).
		if (excelFileName.contains("xlsx")) workbook = new XSSFWorkbook   (file);
		else			workbook = new HSSFWorkbook(file);
		if (workbook!=null) {
			// Sheet 0 holds the folder, device and address header, so it is unhidden before it is
			// read.
			workbook.setSheetHidden(0, false);
			// check for isNewICDFormat
			int sheet=0,row=0;
			int[] indexes= new int[]{0,1,2,3};
			// getArrayString gives "" for a missing cell. An empty column 1 or 2 in row 0
			// therefore selects the old layout, whose header values sit in row 2; otherwise they sit
			// in row 1.
			String cellsValue[]= getArrayString( sheet, row,indexes );
			if ("".equals(cellsValue[1])||"".equals(cellsValue[2]))
					{isNewICDFormat=false; row=2;}
			else
			      {row=1; isNewICDFormat=true;}
			
			indexes= new int[]{0,1,2,3};
			cellsValue =getArrayString( sheet, row,indexes );
			if  (cellsValue[0]!=null) foldeName =  cellsValue[0];
			if  (cellsValue[1]!=null)   folderDescr =  cellsValue[1];
			if  (cellsValue[2]!=null)   deviceName =   cellsValue[2];
			// Column 1 fills both folderDescr and deviceDescr.
			if  (cellsValue[1]!=null)   deviceDescr =  cellsValue[1] ;
			if  (cellsValue[3]!=null)   {
				// the address cell holds "...:port/serverName"
				String sVal= cellsValue[3].substring(cellsValue[3].lastIndexOf(":")+1).trim();
				sVal=sVal.split("/")[0].trim();
				// Text that is not numeric becomes "52555", the same value as the portNo default.
				portNo=Integer.parseInt(ceckNumericString(sVal));
				serverName= cellsValue[3].substring(cellsValue[3].lastIndexOf("/")+1).trim() ;
			}
		}
	}
	/** format check for the Excel ICD document (no check is done yet)
	 * @param excelFName - the Excel ICD file name
	 * @return Boolean - always true
	 */
	public static Boolean ceckExcelFormat(String excelFName)  {
		return true;
	}
	/** The text of a formula cell's last result: its number when numeric, else its text. */
	private static String formulaText(Cell cell) {
		return cell.getCachedFormulaResultType()==Cell.CELL_TYPE_NUMERIC ? String.valueOf(cell.getNumericCellValue()) : cell.getStringCellValue();
	}
	/** check a String containing a numeric value
	 * is used to avoid numbers written as xx,yyy
	 * @param str - the input string
	 * @return String - a numeric string (the input if it is a number or "52555" -if not a number)
	 */  
	public static String ceckNumericString(String str) {
		  for (char c : str.toCharArray()) {
		    if (!(c=='-'	 || c=='+'  || 
		    	  c=='.'     || c=='E'  || c=='e' ||	 
		    	  Character.isDigit(c))) return "52555"; // return default
		  }
		  // The loop never runs for "", so empty input is caught here.
		  if (str.length()==0) return "52555";  // return default
		  return str;
		}
	/**
	  * Main (a small test)
	  */

	public static void main(String[] args){
		String[] cellHeader=null, cellValue=null;
		int sheet=3,row=1;
		int[] indexes;
		ReadExcelData pippo=null;
		try {
			pippo= new ReadExcelData(args.length > 0 ? args[0] : "C:\\Users\\Utente\\Desktop\\astri\\OPCUA\\OCGUI\\ICD_PMC_V17_2021_04_15.xlsx");}
		catch (IOException e) {e.printStackTrace(); return;}
		System.out.println("Number of sheet ="+pippo.getNoOfSheet() );

		// Sheet names and contents are listed only for workbooks with more than 5 sheets.
		if (pippo.getNoOfSheet()>5)
			for(int i=0;i<pippo.getNoOfSheet();i++){
				System.out.println("sheet name is >>>" +pippo.getSheetName(i));
				pippo.readExcelSheet(i);//excel sheet 
			}
		// A sheet index past the end only prints "not found" and returns false.
		pippo.readExcelSheet(0);//excel sheet 
		pippo.readExcelSheet(1);//excel sheet 
		pippo.readExcelSheet(2);//excel sheet 
		pippo.readExcelSheet(3);//excel sheet
		pippo.readExcelSheet(4);//excel sheet 
		pippo.readExcelSheet(5);//excel sheet 
		pippo.readExcelSheet(6);//excel sheet 
		// Header row 0 and data row 1 are read with the same column list, so cellHeader[i] labels
		// cellValue[i].
		indexes= new int[]{0,1, 4,5, 6, 7, 8,9,10, 13,17,18, 20,21,22, 23,24};
		cellHeader= pippo.getArrayString(sheet, 0,indexes );
		cellValue=  pippo.getArrayString(sheet, row,indexes );
		for(int i=0;i<cellValue.length;i++)
			System.out.println(i+") "+ cellHeader[i]+": "+cellValue[i]);			
	}
	/**
	  * print the content of a tab in the Excel Workbook
	  * one row at a time
     * @param	noSheet	the tab number starting from 0
     * @return	boolean false if no workbook is opened or the sheet is not found, true otherwise
*/
	public boolean readExcelSheet(int noSheet) {
		try {
			if (workbook==null){
				System.out.println("No workbook opened..");
				return false;
			}
			if (noSheet>=workbook.getNumberOfSheets()){
				System.out.println("Sheet "+noSheet+" not found..");
				return false;
			}
			System.out.println("Sheet found = : " +workbook.getSheetName(noSheet)+"  "+noSheet+" of "+workbook.getNumberOfSheets() );
			System.out.println("LastRowNumber = : " +workbook.getSheetAt(noSheet).getLastRowNum());
			workbook.setSheetHidden(noSheet, false);
				Sheet sheet= workbook.getSheetAt(noSheet);
			workbook.getSheetName(noSheet);

			Iterator<Row> rowIterator = sheet.iterator();
			while (rowIterator.hasNext()) {
				Cell cell;
				Row row = rowIterator.next();
				Iterator<Cell> cellIterator = row.cellIterator();
				System.out.print("Row: "+ row.getRowNum()+"\t");
				int nCell=0;
				while (cellIterator.hasNext()) {
					// get the next cell from row
					cell = cellIterator.next();
					// nCell counts the cells returned by the iterator, not their columns. When
					// column nCell has no cell, "#####" is printed in addition to the current
					// cell's value.
					Cell cellAtIndex    = row.getCell(nCell); nCell++;
					if (cellAtIndex==null) System.out.print("#####"+ "\t");
					cell.getCellTypeEnum();
					switch (cell.getCellType()) {
					case Cell.CELL_TYPE_NUMERIC    :
						System.out.print(cell.getNumericCellValue()+ "\t");
						break;
					case Cell.CELL_TYPE_STRING     :
						System.out.print(cell.getStringCellValue() +"\t");
						break;					
					case Cell.CELL_TYPE_FORMULA    :
						System.out.print(formulaText(cell) +"\t");
						break;
					case Cell.CELL_TYPE_BLANK: 
						System.out.print("****"+ "\t");
						break;
					case Cell.CELL_TYPE_BOOLEAN    :
						System.out.print(cell.getBooleanCellValue()   + "\t");
						break;
					case Cell.CELL_TYPE_ERROR   :
						System.out.print(cell.getErrorCellValue()    + "\t");
						break;
					default:
						System.out.print("????"+ "\t");
					}
				}//while(cellIterator
					System.out.println("");
			} //while (rowIterator.hasNext()) {
			return true;
		}catch (Exception e) {	e.printStackTrace();}
		// An exception still returns true, so true only means that a workbook was open and the
		// index was in range.
		return true;

	}//readExcelSheet(int noSheet)
	
	/**
	  * @return	int the length of the sheet list = workbook.getNumberOfSheets() or -1 if no workbook opened
	  */
	public int getNoOfSheet(){
		if (workbook==null){System.out.println("No workbook opened..");	return -1;}
		return workbook.getNumberOfSheets();
	}
	
	 /**
		  * @param	idx int the  sheet number (from 0)
		  * @return String  workbook.getSheetName(idx) value
		  */
		public String getSheetName(int idx){
			if (workbook==null){System.out.println("No workbook opened..");	
			// With no workbook, a placeholder such as "sheet3" is returned for idx 3.
			return "sheet"+Integer.toString(idx);}
			return workbook.getSheetName(idx);
		}


	 /**
	 * @param	sheetNo int the  sheet number (from 0)
	 * @return	int  the Number of row ini the sheet or -1 if no workbook opened 
	 */
	public int getNoOfRow(int sheetNo){
		if (workbook==null){
			System.out.println("No workbook opened..");
			return -1;
		}
		// getLastRowNum is the zero-based index of the last row, so a sheet with rows 0..9 returns
		// 9, not 10.
		if (sheetNo<getNoOfSheet()) return workbook.getSheetAt(sheetNo).getLastRowNum();
		else return -1;	
	}

	 /**
		  * @param noSheet	int the  sheet number (from 0)
		  * @param noRow	int the  row number (from 0) in the present sheet 
		  * @param indexes	int[] the array containing the  index of the cell to be read
		  * @return String[] the String values of the cells at the given indexes,
		  *									or null in case of error in reading the input data
		  *	Valid values are thouse between 0 and (indexes.length-1) 
		  */
		 public String[] getArrayString(int noSheet, int noRow, int... indexes){
				String[] outArray=null ;
				if (workbook==null){
					System.out.println("No workbook opened..");
					return outArray;
				}
				if (noSheet>=workbook.getNumberOfSheets()){
					System.out.println("Sheet "+noSheet+" not found..");
					return outArray;
				}
				// noRow is compared with the zero-based last row index, so it may equal that
				// index.
				if (noRow>workbook.getSheetAt(noSheet).getLastRowNum()){
					System.out.println("Row "+noRow+" not found..");
					return outArray;
				}
				outArray=new String[indexes.length];
				// A cell the row does not define, or a row the sheet does not define, reads as "".
				Arrays.fill(outArray, "");
				
				Sheet sheet= workbook.getSheetAt(noSheet);
				Iterator<Row> rowIterator = sheet.iterator();
				int cntCell=0, indx=0;	
				while (rowIterator.hasNext()) {
					
					Row row = rowIterator.next();
					// noRow is the sheet's row number; the iterator skips undefined rows.
					if (row.getRowNum()==noRow){// read this row
					    Iterator<Cell> cellIterator = row.cellIterator();
						// The iterator is never advanced: for a row with cells, cntCell walks the
						// columns from 0 until every requested index (in ascending order) is read.
						while (cellIterator.hasNext()) {	
							Cell cellAtIndex    = row.getCell(cntCell); 
							if (indexes[indx]==cntCell){
								if (cellAtIndex==null) outArray[indx]="";
								else {
									 if (cellAtIndex.getCellType()==Cell.CELL_TYPE_FORMULA)
										outArray[indx]=formulaText(cellAtIndex);
									else       outArray[indx]=   cellAtIndex   .toString();
								}
								indx++;
								// The 11th collected value is logged as the address, whatever
								// column it came from.
								if (indx==11)System.out.println("Address >>> "+outArray[indx-1]+" found..");
								if (indx>=indexes.length) return outArray;
							}
							cntCell++;							
						}
				 	}
				}
			return outArray;
		}
		 


		/**
		 * read the whole row as String values
		 * @param	noSheet	the tab number starting from 0
		 * @param	noRow	the row number starting from 0
		 * @return	String[] a String array containing the row values
		*/
		 public String[] getRowAsArrayOfString(int noSheet, int noRow){
			String[] outArray=null ;
			if (workbook==null){
				System.out.println("No workbook opened..");
				return outArray;
			}
			if (noSheet>=workbook.getNumberOfSheets()){
				System.out.println("Sheet "+noSheet+" not found..");
				return outArray;
			}
			if (noRow>workbook.getSheetAt(noSheet).getLastRowNum()){
				System.out.println("Row "+noRow+" not found..");
				return outArray;
			}
			
			Sheet sheet= workbook.getSheetAt(noSheet);
			Iterator<Row> rowIterator = sheet.iterator();
			int cntCell=0 ;	
			while (rowIterator.hasNext()) {
				
				Row row = rowIterator.next();
				if (row.getRowNum()==noRow){// read this row
					System.out.println("getPhysicalNumberOfCells >>> " +row.getPhysicalNumberOfCells()+" found..");
					// Columns 0 up to the last defined cell are read. A row with cells in columns 0
					// and 5 gives {value, "", "", "", "", value}.
					outArray= new String[Math.max(row.getLastCellNum(), 0)];
				    row.cellIterator();
					while (cntCell<outArray.length) {	
						Cell cellAtIndex    = row.getCell(cntCell); 
								if (cellAtIndex==null) outArray[cntCell]="";
								else {
									 if (cellAtIndex.getCellType()==Cell.CELL_TYPE_FORMULA)
										outArray[cntCell]=formulaText(cellAtIndex);
									else       outArray[cntCell]=   cellAtIndex   .toString();
								}
						cntCell++;							
					}
					return outArray;
			 	}
			}
			// Reached when the sheet does not define row noRow, even though noRow passed the last
			// row check.
			return null;
		}	
}
