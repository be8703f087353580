/*
 * Writes small SMML ruleset files to temporary locations and loads them. The first test uses
 * XDOMParser, which maps each tag to a class in the package it is given; the second uses
 * RulesetFile, which finds a model's file through the XML search path. The first test also runs
 * the parsed functionRule on a Circuit with two Streams and checks the index the rule writes into
 * a Port.
 */
package com.jalririx.tc.core.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.jalririx.tc.core.pcm.PCMUtility;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A ruleset file with a tag that has no class still yields its rulesets, and a functionRule finds
 * the Utility functions by the rule function signature.
 */
public class RulesetTest
{
    @Test
    public void unknownTagAndUtilityFunction() throws Exception
    {
        File f = File.createTempFile("rules", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<SMML><model name=\"m\"><ruleset name=\"Stream\"><subset name=\"apply\">"
            + "<unknownThing a=\"1\"/>"
            + "<functionRule className=\"Utility\" functionName=\"getContainerIndexByType\" toStruct=\"Port\" toField=\"portNumber\" arguments=\"Stream\"/>"
            + "</subset></ruleset><ruleset name=\"Port\"/></model></SMML>");
        w.close();
        XDOMParser parser = new XDOMParser();
        // Tags are resolved to classes of this package; unknownThing has no class there.
        parser.setPackage("com.jalririx.tc.core.translator");
        parser.parse(f.toURI().toString());
        XNode model = (XNode) parser.getRoot().getChildrenByTagName("model").get(0);
        // Both rulesets come through, including the Port ruleset that follows the subset with the
        // unknown tag.
        assertEquals(2, model.getChildrenByTagName("ruleset").size());
        Ruleset stream = (Ruleset) model.getChildrenByTagName("ruleset").get(0);
        List rules = stream.getRuleElements("apply");
        // Only the functionRule counts as a rule of the apply subset, and the unknown element adds
        // none.
        assertEquals(1, rules.size());

        // the second of two streams gets index 2 in the structure the rule names
        Schema s = SchemaTable.getInstance().get("TestConfig");
        // A Circuit with two Streams; the rule is run on the second one.
        PropertyContainer circuit = s.createStructure("Circuit", 0);
        circuit.appendPropertyContainer(s.createStructure("Stream", 0));
        PropertyContainer second = s.createStructure("Stream", 0);
        circuit.appendPropertyContainer(second);
        PropertyContainer target = s.createStructure("Port", 0);
        List entries = new ArrayList();
        // The entry gives the rule the Port structure that its toStruct and toField attributes
        // name, and the rule writes its result into that Port.
        entries.add(new TranslationResultEntry("Set", "Port", null, target));
        ((Rule) rules.get(0)).execute(null, second, second, entries, null, new EventInfo(), 0, 1, 0);
        assertNotNull(target.getProperty("portNumber"));
        // The second stream's position among the Stream children is 2, counted from 1.
        assertEquals("2", target.getProperty("portNumber").getValue());
    }

    /** A model that imports a model defined later in the same ruleset file gets its rulesets. */
    @Test
    public void importOfLaterModelInSameFile() throws Exception
    {
        File dir = Files.createTempDirectory("rulesets").toFile();
        dir.deleteOnExit();
        File f = new File(dir, "ImpLater.xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<SMML><model name=\"ImpLater\"><import model=\"ImpLaterB\"/></model>"
            + "<model name=\"ImpLaterB\"><ruleset name=\"Port\"/></model></SMML>");
        w.close();
        // The trailing separator is needed because a model's file name is appended to the search
        // path.
        PCMUtility.setXmlSearchPath(dir.getPath() + File.separator);
        // Looking up ImpLater loads ImpLater.xml, and its import then has to find ImpLaterB, which
        // is defined further down in the same file.
        Ruleset port = RulesetFile.getRuleset("ImpLater", "Port");
        assertNotNull(port);
        // Both lookups must return the same Ruleset object, so the import shares ImpLaterB's
        // ruleset and does not build a second one.
        assertSame(port, RulesetFile.getRuleset("ImpLaterB", "Port"));
    }
}
