package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;

import org.junit.Test;

/** Api.areEqual: clones with their new ids are equal; a changed value or the same object is not. */
public class TestSchemaTest {

    @Test
    public void clonesAreEqualUntilAValueDiffers() {
        Api.initWithoutDatabase();
        PropertyContainer cfg = Api.buildDefaultConfigFromRoot("TestConfig", 1);
        PropertyContainer copy = (PropertyContainer) cfg.clone();
        assertTrue(Api.areEqual(cfg, copy));
        assertFalse(Api.areEqual(cfg, cfg));

        PropertyContainer eth = (PropertyContainer) Api.getAllDescendantsOfType(copy, "EthernetConfig").next();
        assertTrue(Api.setPropertyValueByNameWoId(eth, "address", "127.0.0.7"));
        assertFalse(Api.areEqual(cfg, copy));
    }
}
