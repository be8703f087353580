/*
 * Runs Api against a live PostgreSQL database. setUp drops every table the code may have created
 * and forgets the cached TestConfig schema. The test then saves two small configurations, lists
 * them, restores one and deletes it. After a second Api.init on the same database it restores and
 * saves again, showing that stored entries outlive a restart.
 */
package com.jalririx.tc.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Saves, lists, restores and deletes configurations of schema TestConfig in PostgreSQL
 * (system properties tc.db.url, tc.db.user, tc.db.password).
 */
public class ApiDatabaseTest {

    /**
     * stringtype=unspecified makes the PostgreSQL driver send string parameters untyped, so the
     * server converts them to the column types.
     */
    static final String URL = System.getProperty("tc.db.url",
        "jdbc:postgresql://127.0.0.1:5432/tc?stringtype=unspecified");
    static final String USER = System.getProperty("tc.db.user", "tc");
    static final String PASSWORD = System.getProperty("tc.db.password", "tc");

    /** Drops the tables the code creates, so that every run starts from an empty database. */
    static void dropTables() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement st = c.createStatement()) {
            List names = new ArrayList();
            // The backslashes make LIKE treat each underscore as a literal character rather than
            // any single character; 'wd%' has no escape and matches every name starting with wd.
            ResultSet rs = st.executeQuery("SELECT tablename FROM pg_tables WHERE schemaname = current_schema()"
                + " AND (tablename = 'structure_order' OR tablename LIKE 'testconfig\\_%'"
                + " OR tablename LIKE 'prop\\_array\\_%' OR tablename LIKE 'wd%')");
            // All names are collected before any DROP, because running another statement on the
            // same Statement closes its open ResultSet.
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            for (int i = 0; i < names.size(); i++) {
                // Double quotes keep the name exactly as pg_tables reports it, case included.
                st.executeUpdate("DROP TABLE \"" + names.get(i) + "\"");
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        dropTables();
        // a fresh start: the schema is read again on the new connection
        Api.removeSchema("TestConfig");
    }

    private static PropertyContainer append(PropertyContainer parent, String type) {
        // Instance id 0 is used for every container built here.
        PropertyContainer pc = Api.createPropertyContainer(type, "TestConfig", 0);
        assertTrue(Api.appendChild(parent, pc));
        return pc;
    }

    private static PropertyContainer config(String name, String address) {
        PropertyContainer root = Api.createPropertyContainer("SavedTestConfigInfo", "TestConfig", 0);
        Api.setPropertyValueByName(root, "name", name, 0);
        PropertyContainer con = append(append(root, "TestConfiguration"), "Controller");
        Api.setPropertyValueByNameWoId(con, "serialNumber", "SN-" + name);
        Api.setPropertyValueByNameWoId(append(con, "EthernetConfig"), "address", address);
        return root;
    }

    @Test
    public void savesListsRestoresAndDeletes() {
        Api.init(URL, USER, PASSWORD);
        PropertyContainer a = config("cfgA", "127.0.0.2");
        PropertyContainer b = config("cfgB", "127.0.0.3");
        assertTrue(Api.saveEntry(a));
        assertTrue(Api.saveEntry(b));

        List names = new ArrayList();
        DatabaseEntryIterator it = Api.createDatabaseEntryIterator("TestConfig");
        while (it.hasNext()) {
            names.add(((PropertyContainer) it.next()).getProperty("name").getValue());
        }
        // The iterator must give the entries in the order they were saved.
        assertEquals("[cfgA, cfgB]", names.toString());

        // Api.areEqual compares the restored tree with the one that was saved.
        assertTrue(Api.areEqual(a, Api.restoreEntry("cfgA", "TestConfig", 0)));
        assertTrue(Api.deleteEntry("cfgA", "TestConfig"));
        assertFalse(Api.ifExistsEntry("cfgA", "TestConfig"));

        // a second start on the same database keeps the stored entries
        Api.removeSchema("TestConfig");
        Api.init(URL, USER, PASSWORD);
        assertTrue(Api.ifExistsEntry("cfgB", "TestConfig"));
        assertTrue(Api.areEqual(b, Api.restoreEntry("cfgB", "TestConfig", 0)));
        PropertyContainer c = config("cfgC", "127.0.0.4");
        assertTrue(Api.saveEntry(c));
        assertTrue(Api.areEqual(c, Api.restoreEntry("cfgC", "TestConfig", 0)));
    }
}
