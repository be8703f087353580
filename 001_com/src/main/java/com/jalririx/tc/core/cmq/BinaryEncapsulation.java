package com.jalririx.tc.core.cmq;

/**
 * Binary encapsulation of the high-density chassis: a 34-char header (destination, length,
 * module, source mask, serial number, total length, fragment offset) before the data.
 */
public class BinaryEncapsulation extends AbstractEncapsulation {

    /** The default 34-char header; AbstractEncapsulation patches its fields. */
    protected static final char BINARY_COMMAND_TEMPLATE[] = new char[34];

    public BinaryEncapsulation(char source[], int serial_offset, char destination) {
        super(source, serial_offset, destination);
    }


    // implementation of singleton
    private static final char destination = 1;
    private static Encapsulation singleton = null;
    /**
     * Builds the shared instance on the first call, with serial number offset 4 and destination 1.
     * Later calls return the same object.
     */
    public static Encapsulation singleton() {
        if(singleton == null)
            singleton = new BinaryEncapsulation(BINARY_COMMAND_TEMPLATE, 4, destination);
        return singleton;
    }

}
