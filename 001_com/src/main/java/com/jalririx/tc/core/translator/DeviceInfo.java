/*
 * Mutable holder for the controller address, slot, port, controller and card types and a counter,
 * which copy overwrites all at once from another instance.
 */
package com.jalririx.tc.core.translator;

/**
 * This class contains the device on which the test is executing.
 */
class DeviceInfo {
    // current info: could depend on slot or port
    protected String controllerAddress;
    protected int slot;
    protected int port;
    protected String controllerType;
    protected String cardType;

    protected int counter;

    protected DeviceInfo() {}

    protected DeviceInfo( String controllerAddress, int slot, int port ) {
        this.controllerAddress = controllerAddress;
        this.slot = slot;
        this.port = port;
        // counter starts at 0; controllerType and cardType stay null until copied or assigned.
        counter = 0;
    }

    /**
     * All six fields are assigned from src, so src must be non-null; the strings are shared, not
     * duplicated.
     */
    public void copy( DeviceInfo src ) {
        controllerAddress = src.controllerAddress;
        slot = src.slot;
        port = src.port;
        controllerType = src.controllerType;
        cardType = src.cardType;
        counter = src.counter;
    }

    public String toString() {
        return "DeviceInfo: address: " + controllerAddress + "\n slot = " + slot + " port = " + port
            + "\n controllerType = " + controllerType + "\n cardType = " + cardType + "\n counter = " + counter;
    }
}
