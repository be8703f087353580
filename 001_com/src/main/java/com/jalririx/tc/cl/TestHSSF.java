package com.jalririx.tc.cl;

import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Test the HSSF classes from the POI package
 *
 */

public class TestHSSF {

   /**
    * Main method for testing...
    */
   public static void main(String[] argv) {
		try {
			// The workbook is built in memory; nothing reaches disk until write.
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet1 = wb.createSheet("Run 1");
			// The second sheet is created but stays empty.
			wb.createSheet("Run 2");

			// Create a row and put some cells in it. Rows are 0 based.
			HSSFRow row = sheet1.createRow((short)0);
			// Row 0 holds the headers Frame Size 64 through Frame Size 640.
			for( short i=0;i<10; i++ ) {
				HSSFCell cell = row.createCell( i );
				cell.setCellValue("Frame Size "+((i+1)*64));
			}

			// Rows 1 to 9 each get ten random values in [0,1).
			for( short i=1;i<10; i++ ) {
				HSSFRow r = sheet1.createRow( i );
				for( short k=0;k<10; k++ ) {
					HSSFCell cell = r.createCell( k );
					cell.setCellValue(Math.random());
				}
			}

			// Write the output to a file
			FileOutputStream fileOut = new FileOutputStream("results.xls");
			// Writes results.xls in the working directory, replacing any existing file.
			try {
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}

      } catch (Exception ex) {
			System.out.println("Exception: "+ex);
			ex.printStackTrace();
      }
   }

}
