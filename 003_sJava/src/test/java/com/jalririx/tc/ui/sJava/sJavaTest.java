/*
 * Exercises the native sJava bindings in one pass: it creates a project, sets and reads back its
 * name, creates a second project with no options, connects, lists the connections and shuts down.
 * Options are passed as a StringVector of flag and value pairs, which vector builds.
 */
package com.jalririx.tc.ui.sJava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class sJavaTest {

    @BeforeClass
    public static void loadLibrary() {
        // Loads the native library from java.library.path once before any test; without it every
        // sJava call fails.
        System.loadLibrary("sJava");
    }

    private static StringVector vector(String... items) {
        StringVector v = new StringVector();
        for (String item : items) {
            v.add(item);
        }
        return v;
    }

    @Test
    public void createsSetsGetsAndConnects() {
        sJava.salInit();
        String project = sJava.salCreate("project", vector("-name", "myproject"));
        sJava.salSet(project, vector("-name", "New Project Name"));
        StringVector name = sJava.salGet(project, vector("-name"));
        // salGet returns the flag followed by its value, so the name is at index 1.
        assertEquals(2, name.size());
        assertEquals("New Project Name", name.get(1));
        name.delete();

        // A null option vector is accepted and gives a handle different from the first project's.
        assertNotEquals(project, sJava.salCreate("project", null));

        sJava.salConnect(vector("127.0.0.1"));
        StringVector connections = sJava.salPerform("ListConnections", null);
        assertEquals(1, connections.size());
        assertEquals("127.0.0.1", connections.get(0));
        sJava.salShutdown();
    }
}
