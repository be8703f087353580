/*
 * Exports a configuration or schema into a fresh temporary folder and reads each output back: HTML
 * through the Swing HTML parser, Tcl scripts through a Jacl interpreter, and SVG through a
 * namespace-aware DOM parser. The static init runs once before any test so the Api calls that
 * follow can be made without a database. Each test builds its own configuration, writes its files
 * under its own temporary root, and asserts on what the reader returns.
 */
package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.api.ChildIterator;
import com.jalririx.tc.core.translator.ApplyTest;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tcl.lang.Interp;

/**
 * Writes the HTML, Tcl and SVG exports of the shipped TestConfig schema and checks that each
 * reads back.
 */
public class ExportScriptTest {

    /**
     * JUnit creates a new empty directory for each test and deletes it afterwards, so the fixed
     * file names used below never meet files left by another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void init() {
        // Runs once for the whole class, before the first test calls into Api.
        Api.initWithoutDatabase();
    }

    /** Fails on any error the HTML parser reports; the file must also close its html element. */
    private static void assertHtml(File file) throws Exception {
        // The anonymous callback can only capture a final local, so it appends to this buffer,
        // with each parser error message followed by a space.
        final StringBuffer errors = new StringBuffer();
        FileReader in = new FileReader(file);
        // The third argument tells the parser to ignore a charset declared in the page, so a meta
        // tag cannot make it restart or fail.
        new ParserDelegator().parse(in, new HTMLEditorKit.ParserCallback() {
            public void handleError(String msg, int pos) {
                errors.append(msg).append(' ');
            }
        }, true);
        in.close();
        // Comparing against the empty string makes a failure print every collected parser error,
        // with the file name as the message.
        assertEquals(file.getName(), "", errors.toString());
        // The trim drops a trailing newline so that only the closing tag is checked; the parser
        // callback alone would accept a page that stops early.
        assertTrue(file.getName(), new String(Files.readAllBytes(file.toPath())).trim().endsWith("</html>"));
    }

    @Test
    public void htmlPagesParse() throws Exception {
        PropertyContainer cfg = ExportRoundTripTest.config();
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsHtml(cfg, dir, "cfg.html"));
        // With the base name "cfg", the frame export is expected to write cfg_index.html,
        // cfg_tree.html and cfg_properties.html, the three pages checked below.
        assertTrue(Api.saveAsHtmlWithFrames(cfg, dir, "cfg"));
        assertHtml(new File(dir, "cfg.html"));
        assertHtml(new File(dir, "cfg_index.html"));
        assertHtml(new File(dir, "cfg_tree.html"));
        assertHtml(new File(dir, "cfg_properties.html"));
    }

    @Test
    public void htmlPagesEscapeTheName() throws Exception {
        PropertyContainer cfg = ExportRoundTripTest.config();
        // The value holds all four characters that HTML needs escaped, so the check below expects
        // each one as &lt;, &gt;, &amp; and &quot;.
        assertTrue(Api.setPropertyValueByNameWoId(cfg, "name", "Lab <1> & \"co\""));
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsHtml(cfg, dir, "cfg.html"));
        assertTrue(Api.saveAsHtmlWithFrames(cfg, dir, "cfg"));
        // The tree page is still parsed in htmlPagesParse, but it is not required to show the
        // name.
        for (String strFile : new String[] { "cfg.html", "cfg_index.html", "cfg_properties.html" }) {
            assertHtml(new File(dir, strFile));
            assertTrue(strFile, new String(Files.readAllBytes(new File(dir, strFile).toPath()))
                    .contains("Lab &lt;1&gt; &amp; &quot;co&quot;"));
        }
    }

    @Test
    public void tclScriptsRunAndCarryTheValue() throws Exception {
        PropertyContainer cfg = ExportRoundTripTest.config();
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsTcl(cfg, dir, "cfg.tcl"));
        assertTrue(Api.saveAsRestoreAndApplyTcl(cfg, dir, "apply"));
        Interp interp = new Interp();
        // Every command of the scripts lands in unknown, which keeps the value set for "type" and
        // the file restored.
        interp.eval("proc unknown args { if {[lindex $args 2] == \"type\"} { set ::type [lindex $args 3] };"
                + " if {[lindex $args 0] == \"restoreFromXml\"} { set ::xml [lindex $args 1] }; return h }");
        // The script is read as UTF-8, and each command it issues that the interpreter does not
        // know goes to the unknown proc defined above.
        interp.eval(new String(Files.readAllBytes(new File(dir, "cfg.tcl").toPath()), "UTF-8"));
        // Reading an unset variable raises a Tcl error, so the test also fails when no command
        // carried "type" as its third word.
        interp.eval("set ::type");
        assertEquals(ExportRoundTripTest.VALUE, interp.getResult().toString());
        interp.eval(new String(Files.readAllBytes(new File(dir, "apply").toPath()), "UTF-8"));
        interp.eval("set ::xml");
        // The apply script names its XML file relatively, which is why the restore below prepends
        // the directory.
        assertEquals("apply.xml", interp.getResult().toString());
        // The XML written beside the script must restore to a configuration equal to cfg; areEqual
        // is false for one object compared with itself, so two separate objects are needed here.
        assertTrue(Api.areEqual(cfg, Api.restoreFromXml(dir + "apply.xml", 1)));
        interp.dispose();
    }

    @Test
    public void svgIsNamespaceWellFormed() throws Exception {
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(new SvgSchemaExporter().exportSchema(SchemaTable.getInstance().get("TestConfig"),
                dir, "TestConfig.svg"));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getAttributeNS to find xlink:href by its namespace
        // URI rather than by its prefix.
        dbf.setNamespaceAware(true);
        // This Xerces feature keeps the parser from fetching the SVG DTD the file may declare, so
        // parsing needs no network access.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = dbf.newDocumentBuilder().parse(new File(dir, "TestConfig.svg"));
        Element use = (Element) doc.getElementsByTagName("use").item(0);
        // The href of the first use element must be a fragment reference to an element in the same
        // document.
        assertTrue(use.getAttributeNS("http://www.w3.org/1999/xlink", "href").startsWith("#"));
    }

    /** Ports of the same name on two cards get their own Tcl variables. */
    @Test
    public void sameNamesUnderTwoParentsGetTheirOwnVariables() throws Exception {
        // This configuration has two cards with one port each, so after the loop both ports carry
        // the name "port 0".
        PropertyContainer cfg = ApplyTest.configuration(1);
        for (ChildIterator it = Api.getAllDescendantsOfType(cfg, "Port"); it.hasNext();) {
            assertTrue(Api.setPropertyValueByName((PropertyContainer) it.next(), "name", "port 0", 1));
        }
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsTcl(cfg, dir, "cfg.tcl"));
        // The structure exporter writes its own script from the same configuration, so both export
        // paths are checked for distinct names.
        assertTrue(new SMBAPIExporter().exportAsTCLScript((Structure) cfg, dir, "smbapi.tcl", 1));
        for (String strFile : new String[] { "cfg.tcl", "smbapi.tcl" }) {
            List vars = new ArrayList();
            for (String line : Files.readAllLines(new File(dir, strFile).toPath())) {
                if (line.startsWith("set ")) {
                    // The second space-separated word of a "set " line is the variable name.
                    vars.add(line.split(" ")[1]);
                }
            }
            // The set is smaller than the list only when a variable name repeats.
            assertEquals(strFile, new HashSet(vars).size(), vars.size());
        }
    }
}
