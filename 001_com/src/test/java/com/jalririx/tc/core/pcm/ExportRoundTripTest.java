/*
 * Builds the default TestConfig configuration and puts VALUE into the Controller's type. It saves
 * the result as XML, gzipped XML or a string, restores it and checks it with Api.areEqual. Further
 * checks cover the XML search path, a reference attribute, array and Int16s values, netmask
 * defaults and windowed properties. Each test gets a fresh TemporaryFolder, so saved files do not
 * carry over.
 */
package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves a configuration built from the shipped TestConfig schema as XML, zipped XML and string,
 * restores it and compares.
 */
public class ExportRoundTripTest {

    /** A value holding the characters each format must escape. */
    static final String VALUE = "a&b<c>\"d (x), y";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void init() {
        Api.initWithoutDatabase();
    }

    /** The default configuration with VALUE in the Controller's type. */
    static PropertyContainer config() {
        PropertyContainer cfg = Api.buildDefaultConfigFromRoot("TestConfig", 1);
        find(cfg, "Controller").getProperty("type").setValue(VALUE);
        return cfg;
    }

    /**
     * Searches depth-first, checking pc before its children, and returns the first match or null.
     */
    static PropertyContainer find(PropertyContainer pc, String type) {
        if (pc.getType().equals(type)) {
            return pc;
        }
        for (Iterator it = pc.getContainerIterator(); it.hasNext();) {
            PropertyContainer found = find((PropertyContainer) it.next(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void xmlRestoresEqualFromAbsolutePath() throws Exception {
        PropertyContainer cfg = config();
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsXml(cfg, dir, "cfg.xml"));
        // saveAsXml also writes the schema's DTD, named __TestConfig.dtd, beside the saved file.
        assertTrue(new File(dir + "__TestConfig.dtd").isFile());
        assertTrue(Api.areEqual(cfg, Api.restoreFromXml(dir + "cfg.xml", 1)));
        // Both restore methods must accept the full path.
        assertTrue(Api.areEqual(cfg, Api.restoreFromXmlFileWithPath(dir + "cfg.xml", 1)));
    }

    @Test
    public void referenceFalseIsAnOrdinaryElement() throws Exception {
        PropertyContainer cfg = config();
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsXml(cfg, dir, "cfg.xml"));
        File file = new File(dir + "cfg.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Adds reference="false" to the Controller element as saveAsXml wrote it, and the restore
        // must treat it like an element without the attribute.
        Files.write(file.toPath(), xml.replace("<Controller schema=\"TestConfig\"",
                "<Controller schema=\"TestConfig\" reference=\"false\"").getBytes("UTF-8"));
        assertTrue(Api.areEqual(cfg, Api.restoreFromXml(dir + "cfg.xml", 1)));
    }

    @Test
    public void zippedXmlRestoresEqual() throws Exception {
        PropertyContainer cfg = config();
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsZippedXml(cfg, dir, "cfg.xml.gz"));
        assertTrue(Api.areEqual(cfg, Api.restoreFromZippedXml(dir + "cfg.xml.gz", 1)));
    }

    @Test
    public void searchPathFindsOnlyFilesThatAreThere() throws Exception {
        PropertyContainer cfg = config();
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(Api.saveAsXml(cfg, dir, "searchPathCfg.xml"));
        // With the folder on the search path, a bare file name resolves; a name with no file there
        // gives null.
        Api.setXmlSearchPath(dir);
        assertTrue(Api.areEqual(cfg, Api.restoreFromXml("searchPathCfg.xml", 1)));
        assertNull(PCMUtility.getValidURLString("searchPathAbsent.xml"));
    }

    @Test
    public void stringRestoresTheSameConfiguration() {
        PropertyContainer cfg = config();
        String str = Api.saveAsString(cfg);
        PropertyContainer restored = Api.restoreFromString(str, 1);
        assertEquals(VALUE, find(restored, "Controller").getProperty("type").getValue());
        assertTrue(Api.areEqual(cfg, restored));
        // The string begins with the schema name and a space, "TestConfig ". With that prefix
        // removed, the schema is passed explicitly, and the result saved again must equal the
        // original string.
        String withoutSchema = str.substring("TestConfig ".length());
        assertEquals(str, Api.saveAsString(
                Api.restoreFromStringForGivenSchemaName(withoutSchema, "TestConfig", 1)));
        // pcToString shows the value with its special characters as they are.
        assertTrue(Api.pcToString(restored).indexOf(VALUE) >= 0);
    }

    @Test
    public void fewerArrayValuesKeepTheLastOne() {
        Property p = new Int32u(AbstractProperty.createValidPropertyInfo("v", "Int32u", 3, true, null, null, null));
        // For a three-element Int32u, setting two values after three leaves getArrayValue with
        // only "5 6".
        assertTrue(p.setArrayValue("1 2 3"));
        assertTrue(p.setArrayValue("5 6"));
        assertEquals("5 6", p.getArrayValue());
    }

    @Test
    public void negativeInt16sSurvivesItsBytes() {
        Property from = new Int16s(AbstractProperty.createValidPropertyInfo("v", "Int16s", 1, true, "-2", null, null));
        Property to = new Int16s(AbstractProperty.createValidPropertyInfo("v", "Int16s", 1, true, null, null, null));
        // The value -2 passes through its byte form for element 0 and must come back signed.
        assertTrue(to.setValue(from.getValueByteArray(0), 0));
        assertEquals("-2", to.getValue());
    }

    /** A netmask whose ones are not contiguous is refused as a default. */
    @Test(expected = IllegalArgumentException.class)
    public void netmaskDefaultWithGapsIsRefused() {
        new PropertyInfoIpV4NetMask("m", "IpV4NetMask", 1, true, "255.0.255.0", null, null);
    }

    /** A property wrapped on its own gives its own structure's instance id. */
    @Test
    public void wrappedPropertyGivesItsParentsInstanceId() {
        PropertyContainer controller = find(config(), "Controller");
        // The wrapper reports the instance id of the Controller that owns the wrapped property.
        Property p = WindowedProperty.createWindowedProperty(controller.getProperty("type"));
        assertEquals(controller.getInstanceId(), p.getParentPCInstanceId());
    }
}
