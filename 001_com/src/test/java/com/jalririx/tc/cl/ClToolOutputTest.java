/*
 * Runs the main methods of three command-line tools inside the test JVM and checks what each one
 * leaves behind. XSLTer's transform goes to standard output, which is captured by swapping
 * System.out. Messages2C writes messages.h and TestHSSF writes results.xls, both into the working
 * directory. Each file check deletes the output file before and after the run, so a stale copy can
 * neither pass the check nor carry into another run.
 */
package com.jalririx.tc.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** The command-line tools write what their code says. */
public class ClToolOutputTest {

    @Test
    public void xslterTransformsSampleToStandardOutput() throws Exception {
        // The stylesheet and input sit next to the ports.xml resource, so the tool gets absolute
        // paths wherever the classes are loaded from.
        String dir = new File(getClass().getResource("ports.xml").toURI()).getParent();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            XSLTer.main(new String[] { dir + "/ports.xsl", dir + "/ports.xml" });
        } finally {
            // Restoring in finally keeps later tests printing to the console even when main
            // throws.
            System.setOut(out);
        }
        // The comparison is exact, including the trailing newline after the last port line.
        assertEquals("Controller chassis-1\nPort 1/1 speed 100\nPort 1/2 speed 1000\n", buffer.toString());
    }

    @Test
    public void messages2CWritesHeaderFromShippedMessageFiles() throws Exception {
        File header = new File("messages.h");
        header.delete();
        Messages2C.main(new String[0]);
        try {
            String text = new String(Files.readAllBytes(header.toPath()), "UTF-8");
            assertTrue(text, text.startsWith("/** "));
            // The header must declare a struct with an empty body, written exactly as " {\n}\n".
            assertTrue(text, text.contains("\nstruct ") && text.contains(" {\n}\n"));
        } finally {
            header.delete();
        }
    }

    @Test
    public void testHssfWritesResultsWorkbook() throws Exception {
        File results = new File("results.xls");
        results.delete();
        TestHSSF.main(new String[0]);
        try {
            HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(results));
            assertEquals(2, wb.getNumberOfSheets());
            HSSFSheet sheet = wb.getSheet("Run 1");
            // Row 0, column 9 of the first sheet holds a header cell, and row 9 of the same column
            // must hold a fraction in [0, 1).
            assertEquals("Frame Size 640", sheet.getRow(0).getCell(9).getStringCellValue());
            double v = sheet.getRow(9).getCell(9).getNumericCellValue();
            assertTrue(v >= 0 && v < 1);
            assertEquals(0, wb.getSheet("Run 2").getPhysicalNumberOfRows());
        } finally {
            results.delete();
        }
    }
}
