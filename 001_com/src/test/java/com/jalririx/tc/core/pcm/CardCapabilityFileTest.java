/*
 * Loads the shipped schemas without a database and checks three things through Api. It checks the
 * default TestConfig tree and the parent-child limits the schema enforces on appends. It also
 * checks the limits the card capability file gives for the GIGABIT card type, compared with the
 * generic Card relation.
 */
package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.api.PropertyIterator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped schemas and card capability file, through Api.
 */
public class CardCapabilityFileTest {

    private static final String GIGABIT = "LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS";

    @BeforeClass
    public static void init() {
        Api.initWithoutDatabase();
    }

    /**
     * Fails unless parent has exactly one child of that type, naming both in the message, and
     * returns that child.
     */
    private static PropertyContainer only(PropertyContainer parent, String type) {
        assertEquals(type + " under " + parent.getType(), 1, parent.getContainerCountByType(type));
        return (PropertyContainer) parent.getContainerIteratorByType(type).next();
    }

    @Test
    public void defaultTreeLimitsAndCurrentConfiguration() {
        assertEquals("SavedTestConfigInfo", Api.getCurrentConfiguration().getType());

        PropertyContainer root = Api.buildDefaultConfigFromRoot("TestConfig", 1);
        assertEquals("SavedTestConfigInfo", root.getType());
        PropertyContainer controller = only(only(root, "TestConfiguration"), "Controller");
        assertEquals("127.0.0.1", only(controller, "EthernetConfig").getProperty("address").getValue());
        assertEquals(0, controller.getContainerCountByType("SerialConfig"));
        PropertyContainer card = only(controller, "Card");
        // Each level of the chain Card, Port, Circuit, Stream, FrameSegment must hold exactly one
        // child.
        only(only(only(only(card, "Port"), "Circuit"), "Stream"), "FrameSegment");

        // Card/Port allows 6: a second Port goes in; Controller/EthernetConfig allows 1: refused
        assertNotNull(Api.appendNewContainer(card, "TestConfig", "Port", 1));
        assertEquals(2, card.getContainerCountByType("Port"));
        assertNull(Api.appendNewContainer(controller, "TestConfig", "EthernetConfig", 1));
        // The refusal leaves its reason as the last SMB error, and the count stays at 1.
        assertEquals("UNDEFINED_PARENT_CHILD_RELATIONSHIP", Api.getLastSmbError());
        assertEquals(1, controller.getContainerCountByType("EthernetConfig"));

        PropertyIterator limits = Api.getLimits(GIGABIT, "Port", "portNumber");
        Property limit = (Property) limits.next();
        assertEquals("portNumber", limit.getPropertyInfo().getName());
        // For this card type the maximum of portNumber is "0", and it is the only limit returned.
        assertEquals("0", limit.getPropertyInfo().getMaxValue());
        assertFalse(limits.hasNext());
    }

    @Test
    public void cardTypeOverridesAndMissingRelation() throws Exception {
        CardCapabilityFile ccf = CardCapabilityFile.singleton();
        // The card-specific Card-to-Port relation allows 1, while the generic relation, looked up
        // with a null card type, allows 6.
        Property ports = (Property) Api.getRelationInfo(GIGABIT, "Card", GIGABIT, "Port", "count").next();
        assertEquals("1", ports.getPropertyInfo().getMaxValue());
        assertEquals("6", ((Property) ccf.getRelationInfo("Card", "Port", null)
                           .getPropertyIterator().next()).getPropertyInfo().getMaxValue());
        // no relation: -1, and the schema refuses the append
        assertEquals(-1, ccf.getRelationInfoMaxLimit("Controller", "Port", "", "TestConfig", "TestConfig"));
        PropertyContainer controller = Api.createPropertyContainer("Controller", "TestConfig", 3);
        // With no Controller-to-Port relation, the append returns false.
        assertFalse(controller.appendPropertyContainer(Api.createPropertyContainer("Port", "TestConfig", 3)));
        // An unknown property name gives an empty iterator rather than an error.
        assertFalse(Api.getLimits(GIGABIT, "Port", "noSuchProperty").hasNext());
    }
}
