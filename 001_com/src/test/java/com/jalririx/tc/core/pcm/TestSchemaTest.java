/*
 * Checks the TestConfig schema through Api: equality of a configuration and its clone, how a
 * Port's command templates stay apart from its child templates, and lookup of children by name
 * after a rename. Each test calls Api.initWithoutDatabase itself, so the tests do not depend on
 * the order in which they run.
 */
package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Api.areEqual: clones with their new ids are equal; a changed value or the same object is not.
 * The Port commands of TestConfig are commands of Port, not its children.
 */
public class TestSchemaTest {

    @Test
    public void clonesAreEqualUntilAValueDiffers() {
        Api.initWithoutDatabase();
        // Builds the default TestConfig tree under application id 1.
        PropertyContainer cfg = Api.buildDefaultConfigFromRoot("TestConfig", 1);
        PropertyContainer copy = (PropertyContainer) cfg.clone();
        assertTrue(Api.areEqual(cfg, copy));
        // areEqual compares two distinct trees, so passing the same object twice yields false.
        assertFalse(Api.areEqual(cfg, cfg));

        PropertyContainer eth = (PropertyContainer) Api.getAllDescendantsOfType(copy, "EthernetConfig").next();
        // Only the clone changes, so the two trees differ in this one value.
        assertTrue(Api.setPropertyValueByNameWoId(eth, "address", "127.0.0.7"));
        assertFalse(Api.areEqual(cfg, copy));
    }

    @Test
    public void portCommandsAreNoChildren() {
        Api.initWithoutDatabase();
        StructureTemplate port = SchemaTable.getInstance().get("TestConfig").getStructureTemplate("Port");
        List commands = new ArrayList();
        for (Iterator it = port.getCommandIterator(); it.hasNext();) {
            commands.add(((StructureTemplate) it.next()).getName());
        }
        // The list comparison also fixes the order in which the command iterator returns the
        // commands.
        assertEquals(Arrays.asList("GetCounters", "GetLinkStatus", "StartTransmit", "ClearCounters"), commands);
        // None of Port's container templates may share a name with one of its commands.
        for (Iterator it = port.getContainerIterator(); it.hasNext();) {
            assertFalse(commands.contains(((StructureTemplate) it.next()).getName()));
        }
    }

    @Test
    public void renamedChildAndItsSiblingStayFindable() {
        Api.initWithoutDatabase();
        PropertyContainer cfg = Api.buildDefaultConfigFromRoot("TestConfig", 1);
        PropertyContainer controller = (PropertyContainer) Api.getAllDescendantsOfType(cfg, "Controller").next();
        PropertyContainer eth = (PropertyContainer) Api.getAllDescendantsOfType(cfg, "EthernetConfig").next();
        PropertyContainer card = (PropertyContainer) Api.getAllDescendantsOfType(cfg, "Card").next();
        // Under application id 1, matching the tree, the rename must move the lookup to the new
        // name without losing the sibling card's entry.
        assertTrue(Api.setPropertyValueByName(eth, "name", "eth-renamed", 1));
        assertTrue(controller.getPropertyContainer("eth-renamed") == eth);
        assertTrue(controller.getPropertyContainer(card.getName()) == card);
    }
}
