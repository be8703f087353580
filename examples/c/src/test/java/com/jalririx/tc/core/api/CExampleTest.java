/*
 * Runs the C example program named by the tc.example system property, with the temporary folder as
 * its output directory. It checks what the program prints and that it exits with 0 within a
 * minute. It then builds the same tree through the Java Api and compares it with the example.xml
 * the program left in that folder.
 */
package com.jalririx.tc.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the C example (target/tc-example) against libtc.so and restores the XML it saved.
 */
public class CExampleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cExampleDrivesApiAndItsXmlRestoresEqual() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("tc.example"), folder.getRoot() + "/");
        // The child gets this JVM's class path as CLASSPATH and its library search path from
        // tc.example.libraryPath; otherwise it would only have what it inherits from the parent
        // environment.
        pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        pb.environment().put("LD_LIBRARY_PATH", System.getProperty("tc.example.libraryPath"));
        // Merging stderr into stdout lets one read collect all output, so every failed assertion
        // below can show the whole text.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        // readAllBytes blocks until the child closes its output, normally when it exits. Reading
        // before waiting also keeps a chatty child from stalling on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor returns false on timeout, so exitValue is only asked of a finished process.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("address: 127.0.0.2\n"));
        assertTrue(out, out.contains("child 1: EthernetConfig\n") && out.contains("child 2: Card\n"));
        assertTrue(out, out.contains("property callbacks: 1\n"));

        // the same tree built in Java
        Api.initWithoutDatabase();
        PropertyContainer root = Api.createPropertyContainerWoId("SavedTestConfigInfo", "TestConfig");
        PropertyContainer controller = Api.appendNewContainerWoId(
                Api.appendNewContainerWoId(root, "TestConfig", "TestConfiguration"), "TestConfig", "Controller");
        Api.setPropertyValueByNameWoId(Api.appendNewContainerWoId(controller, "TestConfig", "EthernetConfig"),
                "address", "127.0.0.2");
        Api.appendNewContainerWoId(controller, "TestConfig", "Card");

        PropertyContainer restored = Api.restoreFromXml(new File(folder.getRoot(), "example.xml").getPath(), 0);
        assertTrue(Api.areEqual(root, restored));
    }
}
