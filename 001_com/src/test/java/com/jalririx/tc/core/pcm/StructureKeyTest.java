package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;

import org.junit.Test;

/** A root's key property belongs to its own structure, so the structure's application id may rename it. */
public class StructureKeyTest {

    @Test
    public void rootIsRenamedUnderItsOwnApplicationIdOnly() {
        Api.initWithoutDatabase();
        PropertyContainer root = Api.createPropertyContainer("SavedTestConfigInfo", "TestConfig", 3);
        assertFalse(Api.setPropertyValueByName(root, "name", "other", 4));
        assertTrue(Api.setPropertyValueByName(root, "name", "saved as", 3));
        assertEquals("saved as", root.getName());
    }
}
