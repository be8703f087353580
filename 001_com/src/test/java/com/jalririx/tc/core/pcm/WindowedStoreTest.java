package com.jalririx.tc.core.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * With windowing enabled, a structure of schema TestConfig is stored in its WD table, dropped from
 * memory and loaded back on demand (PostgreSQL from system properties tc.db.url, tc.db.user,
 * tc.db.password).
 */
public class WindowedStoreTest {

    static final String URL = System.getProperty("tc.db.url",
        "jdbc:postgresql://127.0.0.1:5432/tc?stringtype=unspecified");
    static final String USER = System.getProperty("tc.db.user", "tc");
    static final String PASSWORD = System.getProperty("tc.db.password", "tc");

    private static void dropTables() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement st = c.createStatement()) {
            List names = new ArrayList();
            ResultSet rs = st.executeQuery("SELECT tablename FROM pg_tables WHERE schemaname = current_schema()"
                + " AND (tablename LIKE 'testconfig\\_%' OR tablename LIKE 'wd%')");
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            for (int i = 0; i < names.size(); i++) {
                st.executeUpdate("DROP TABLE \"" + names.get(i) + "\"");
            }
        }
    }

    /** Waits until the manager thread has stored and unloaded everything queued. */
    private static void waitForStores(DBWindowManagerThread wmt) throws InterruptedException {
        for (int i = 0; i < 100 && wmt.getOutstandingStores() > 0; i++) {
            Thread.sleep(50);
        }
        synchronized (wmt) {
            // run() holds this monitor while it stores and unloads a structure
        }
    }

    @After
    public void tearDown() {
        SchemaTable.getInstance().windowed = false;
        SchemaTable.getInstance().delete("TestConfig");
        SchemaTable.getInstance().delete("Results");
    }

    @Test
    public void propertyReadAfterUnloadKeepsValue() throws Exception {
        dropTables();
        SchemaTable table = SchemaTable.getInstance();
        table.delete("TestConfig");
        table.delete("Results");
        assertTrue(table.setDbLocation(URL, USER, PASSWORD));
        table.getPropArrayTable().setDbConnection(table.getDbConnection());
        table.enableWindowing();
        Schema schema = table.get("TestConfig");
        DBWindowManagerThread wmt = schema.getDBWMT();

        // the first structure offered to the thread is never queued
        schema.createStructure("Controller", 0);
        Structure eth = schema.createStructure("EthernetConfig", 0);
        // stored and unloaded once, then loaded back by the read below and stored again
        waitForStores(wmt);
        eth.getProperty("address").setValue("127.0.0.9");

        wmt.addToMap(eth);
        waitForStores(wmt);
        assertTrue(eth.isWindowed());
        assertEquals("127.0.0.9", eth.getProperty("address").getValue());
        assertTrue(!eth.isWindowed());

        // an unsigned 64-bit counter above 2^31 as well
        Structure counters = table.get("Results").createStructure("PortCounters", 0);
        waitForStores(wmt);
        counters.getProperty("txFrames").setValue("3000000000");
        wmt.addToMap(counters);
        waitForStores(wmt);
        assertTrue(counters.isWindowed());
        assertEquals("3000000000", counters.getProperty("txFrames").getValue());
    }
}
