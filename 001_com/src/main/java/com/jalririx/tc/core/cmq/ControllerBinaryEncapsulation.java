/*
 * Binary encapsulation for controller commands, with one lazily created shared instance.
 */
package com.jalririx.tc.core.cmq;

/**
 * Binary encapsulation for controller commands.
 */
public class ControllerBinaryEncapsulation extends BinaryEncapsulation {

    /**
     * Encapsulation for controller commands
     */
    public ControllerBinaryEncapsulation(char source[], int serial_offset, char destination) {
        super(source, serial_offset, destination);
    }


    // implementation of singleton
    private static final char destination = 2;
    private static Encapsulation singleton = null;
    public static Encapsulation singleton() {
        // Created on the first call with BINARY_COMMAND_TEMPLATE, serial offset 4 and destination
        // 2, then reused by every later call.
        if(singleton == null)
            singleton = new ControllerBinaryEncapsulation(BINARY_COMMAND_TEMPLATE, 4, destination);
        return singleton;
    }

}
