/*
 * Keeps one shared SmartBitsSystem of controllers and hands out one controller per connection. It
 * opens the connection and builds a controller through ControllerFactory only when none is
 * registered. sendMessage and getResponse turn a slot number into a location, look up the port and
 * send or collect a firmware message on it. sendMessage may connect, while getResponse only looks
 * up an existing controller. getCardType reads a port model for a slot.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * Utility class used for caching and sharing connections
 */
public class ControllerCache{

    private static SmartBitsSystem system = new SmartBitsSystem();

    private static Controller findMatchingController(SMBConnection conn) {
        return system.getControllerAt(conn);        
    }

    /**
     * If opening or identifying the controller throws, the error is logged, null is returned and
     * nothing is added to the system.
     */
    private static Controller connectToControllerAt(SMBConnection conn) {        
        Controller ctrl = system.getControllerAt(conn);
        // if not found then create one
        if(ctrl == null)
        try {
            Log.write("Connecting to new controller at " + conn, LogMetaInfo.LEVEL_DEBUG);
            conn.open();
            ctrl = ControllerFactory.getControllerOnConnection(conn);
            system.add(ctrl);
        } catch(TCException e) {
            Log.write("Couldn't connect to controller: "+e, LogMetaInfo.LEVEL_ERROR );
        }
        return ctrl;
    }
    
    
    // sends a message to the port at the given slot and port; returns its serial number or -1
    public static int sendMessage(SMBConnection smbc, int slotNumber, int portNumber, FirmwareMessage fMessage, PropertyContainer pContSource) {
        // Stays -1 when no controller or port is found or when sending throws.
        int SerialNumber = -1;
        Controller ctrl = connectToControllerAt(smbc);
        int intCard = 0;
        int intModule = 0;
        
        // The slot number is split by 20: slot 43 gives 2 and 3, passed as the first two location
        // arguments with portNumber third. Slot 0 keeps both at 0.
        if (slotNumber != 0) {
            intCard = slotNumber / 20;
            intModule = slotNumber % 20;
        }
        
        if(ctrl != null){
            Port port = null;
            port = ctrl.getPortAtHSP(intCard, intModule, portNumber);
            if (port != null) {
                try {
                    SerialNumber = port.transmitMessage(fMessage, pContSource);
                } catch (TCException e) {
                    SerialNumber = -1;
                    Log.write("Error sending message: "+e, LogMetaInfo.LEVEL_ERROR );
                }
            }
            else{
                Log.write("sendMessage couldn't find port at hub/slot/port " + intCard + intModule + " " + portNumber, LogMetaInfo.LEVEL_ERROR );
            }
        }
        else{
            Log.write("sendMessage couldn't find controller at "+smbc, LogMetaInfo.LEVEL_ERROR);
        }
        
        return SerialNumber;
    }
    
    public static boolean getResponse( SMBConnection smbc, int slotNumber, int portNumber, FirmwareMessage fMessage, int SerialNumber, IncomingMessage messResponse){
        Controller ctrl = findMatchingController(smbc);
        int intCard = 0;
        int intModule = 0;
        if (slotNumber != 0) {
            intCard = slotNumber / 20;
            intModule = slotNumber % 20;
        }
        // Marked as an error first, so every path that returns false leaves messResponse flagged;
        // on success the flag is replaced by the retrieved message's own.
        messResponse.setError(true);
        if(ctrl != null){
            Port port = ctrl.getPortAtHSP(intCard, intModule, portNumber);
            if (port != null) {
                try {
                    IncomingMessage inMess;
                    inMess = port.retrieveResponse(fMessage, (short)SerialNumber);
                    messResponse.setData(inMess.getData());
                    messResponse.setError(inMess.getError());
                    messResponse.setErrorCode(inMess.getErrorCode());
                    messResponse.setFirmwareMessage(fMessage);
                    return true;
                }
                catch (TCException e) {
                    Log.write("TCException while awaiting response: "+e, LogMetaInfo.LEVEL_ERROR);
                    return false;
                }
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }        
    }
    
    /**
     * Connects on demand in the same way as sendMessage, and returns null if that fails.
     */
    public static Controller getControllerAt(SMBConnection conn){
        return connectToControllerAt(conn);
    }

    public static Controller getControllerAt(String strIPAddress, int port){
        return connectToControllerAt(new IPConnection(strIPAddress, port));
    }
    
    public static SmartBitsSystem getSystem() {
        return system;
    }   
    
    public static String getCardType(SMBConnection smbConn, int slot){
        String strCardType = "not found";
        Controller control = getControllerAt (smbConn);
        if (control != null) {
            PortGroup ports = control.getPorts();
            if (ports.size()>0) {
                Port port = ((Port)ports.get(0));
                // Only the first port is tested directly. Otherwise the slot is looked up at the
                // first port's hub, with 0 as the third location value. The result stays "not
                // found" when there is no controller, no ports or no port at that location.
                if (port.getSlot() == slot) {
                    strCardType = port.getModel();
                } else {
                    port =  ports.portAtLocation (port.getHub(), slot, 0);
                    if (port != null)
                        strCardType = port.getModel();
                }
            }
        }
        return strCardType;
    }
}
