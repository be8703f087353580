/*
 * Runs TCConstGen on the TestConfig schema from the classpath and checks the C header it writes
 * for its include guard and for sample structure and property defines.
 */
package com.jalririx.tc.core.tools;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** TCConstGen writes the structure and property names of the shipped schema as C defines. */
public class ConstHeaderTest {

    @Test
    public void writesDefinesForShippedSchema() throws Exception {
        // The schema resource is turned into a file path, because TCConstGen takes a path on disk.
        String schema = new File(getClass().getResource("/config/TestConfig.xml").toURI()).getPath();
        File header = new File("TCconstant.h");
        // Deleting first makes sure a header left by an earlier run cannot pass the checks.
        header.delete();
        // The schema path is passed without its ".xml" suffix, and the header is written as
        // TCconstant.h in the working directory.
        TCConstGen.main(new String[] { schema.substring(0, schema.length() - ".xml".length()) });
        try {
            String text = new String(Files.readAllBytes(header.toPath()), "US-ASCII");
            assertTrue(text, text.startsWith("#ifndef _TC_TCCONSTANT_H\n#define _TC_TCCONSTANT_H\n"));
            assertTrue(text, text.contains("#define   TCS_CONTROLLER   \"Controller\"\n"));
            assertTrue(text, text.contains("#define   TCP_PORTNUMBER   \"portNumber\"\n"));
            assertTrue(text, text.endsWith("#endif\n"));
        } finally {
            header.delete();
        }
    }
}
