/*
 * Runs the sal calls end to end as a manual check. It loads the native library, initialises, logs
 * a message and prints help. It then creates a project, reads its attributes, renames it and reads
 * them again, and finally connects to and disconnects from a chassis address. Any exception is
 * printed, not rethrown.
 */
package com.jalririx.tc.ui.sJava.test;

import com.jalririx.tc.ui.sJava.StringVector;
import com.jalririx.tc.ui.sJava.sJava;

public class Test {

    static {
        // Must run before any sJavaJNI call; it looks for the sJava library on java.library.path.
        System.loadLibrary("sJava");
    }

    private static String stringVectorToString(StringVector vector) {
        String s = "";
        int cnt = 0;

        // size() is called again on each pass, one native call per check; for a 3-element vector
        // the output lines are numbered 1. to 3.
        while (cnt < vector.size()) {
            s += "" + (cnt + 1) + ". " + vector.get(cnt) + "\n";
            cnt++;
        }

        return s;
    }

    public static void main(String[] args) {

        try {
            System.out.println("Before salInit...");

            sJava.salInit();

            System.out.println("After salInit...");

            String logLevel = "ERROR";
            sJava.salLog(logLevel, "This is a test error message");

            String command = "commands";
            System.out.println("Help: " + sJava.salHelp(command));

            StringVector arguments = new StringVector();
            arguments.add("-name");
            arguments.add("myproject");
            String projectHandle = sJava.salCreate("project", arguments);
            System.out.println("Project created with handle " + projectHandle);

            // An empty StringVector is passed as the argument list, and Java owns the returned
            // vector.
            StringVector attributes = sJava.salGet(projectHandle, new StringVector());
            System.out.println("Project's attributes: " + stringVectorToString(attributes));

            String projectNewName = "New Project Name";
            System.out.println("Changing project's name to : " + projectNewName);
            StringVector newArguments = new StringVector();
            newArguments.add("-name");
            newArguments.add(projectNewName);
            sJava.salSet(projectHandle, newArguments);

            attributes = sJava.salGet(projectHandle, new StringVector());
            System.out.println("Project's attributes: " + stringVectorToString(attributes));

            // The chassis address comes from -Dchassis=... and defaults to 127.0.0.1.
            String chassis = System.getProperty("chassis", "127.0.0.1");
            StringVector ip = new StringVector();
            ip.add(chassis);
            System.out.println("Connecting to : " + chassis);
            sJava.salConnect(ip);
            System.out.println("Connected.");

            System.out.println("Disconnecting from : " + chassis);
            sJava.salDisconnect(ip);
            System.out.println("Disconnected.");

        } catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }
}
