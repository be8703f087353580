/*
 * Turns an address string into an open connection and identifies the controller on it. Card
 * connections are taken as card controllers without any query. Every other connection is sent a
 * version request, and two four-character fields parsed from the reply choose among the SMB
 * controller classes. The full reply is stored as the controller's version.
 */
package com.jalririx.tc.core.cmq;

import java.util.StringTokenizer;

/**
 * Factory class for creating controllers from an SMB connection.
 * <p>
 * This reads what sort of controller is available on the other end,
 * and creates the appropriate controller for that type.
 * <p>
 */
public class ControllerFactory{
    public static final String STR_VERSION_REQUEST = "VER\r\n";
    public static final String CARD = "card";

    /**
     * Creates the controller on the incoming connection.
     * @param  strIPAddress - this can be an IP address or:
     * s:#, where # is the option serial port number, or
     * c:ip:port - for card connections
     * @return controller 
     */
    public static Controller getControllerAt(String strIPAddress) throws TCException{
        String strTrimmed = strIPAddress.trim();
        SMBConnection conn;
        // Prefixes match in any case: "s:3" opens serial port 3, "c:host:5000" opens a card TCP
        // connection on port 5000, and "c:host" uses IPConnection.DEFAULT_TCP_PORT. Any other
        // string goes to IPConnection untrimmed.
        if ( strTrimmed.toLowerCase().startsWith("s:")){
            int serialPortNumber = Integer.parseInt(strTrimmed.substring(2));
            conn = new SerialConnection(serialPortNumber);
        } else if ( strTrimmed.toLowerCase().startsWith("c:")){
            StringTokenizer st = new StringTokenizer(strTrimmed.substring(2), ":");
            String strIp = st.nextToken();
            int intPort = com.jalririx.tc.core.cmq.IPConnection.DEFAULT_TCP_PORT;
            if ( st.hasMoreTokens() ){
                intPort = Integer.parseInt(st.nextToken());
            }
            conn = new CardTcpConnection(strIp, intPort);
        }
        else{
            conn = new IPConnection(strIPAddress);
        }
        // The connection is opened here, before identification writes to it.
        conn.open();
        return getControllerOnConnection(conn);
    }


    public static Controller getControllerOnConnection(SMBConnection conn) throws TCException{
        Controller ctrlToReturn = null;
        String strVersionResponse = null;
        String strControllerId = null;
        String strControllerEV = null;
        if(conn instanceof CardTcpConnection){
            strControllerId = CARD;
        } 
        else {
            try{
                conn.write(STR_VERSION_REQUEST);
                strVersionResponse = Utility.getIncomingMessage(conn);
                String strStartToken = "HV = SMB-";
                // The id is the four characters right after "HV = SMB-". The EV field skips four
                // characters after " EV = " and takes the next four.
                int startIndex = strVersionResponse.indexOf(strStartToken) + strStartToken.length();
                strControllerId = strVersionResponse.substring(startIndex, startIndex + 4);
                strStartToken = " EV = ";
                startIndex = strVersionResponse.indexOf(strStartToken) + strStartToken.length() + 4;
                strControllerEV = strVersionResponse.substring(startIndex, startIndex + 4);
               
            } catch (TCIOException e) {
                // A read failure stays a TCIOException. Any other error, such as a reply too short
                // for the substrings, becomes a TCException that carries the reply text.
                throw new TCIOException("Error reading controller version information from '" + strVersionResponse + "': " + e);
            } catch (Exception e) {
                throw new TCException("Error parsing controller version information: '" + strVersionResponse + "':  " + e);
            }
        }
        // For card connections strControllerEV is null, but each "2000"/"6000" test fails on the
        // id first, so && never reaches the null.
        if (strControllerId.equals("2000") && strControllerEV.equals("S200")) { //SMB 200
            ctrlToReturn = new SMB200(conn);
        } else if (strControllerId.equals("2000") && strControllerEV.equals("SB2K")) { //SMB 2000
            ctrlToReturn = new SMB2000(conn);
        } else if (strControllerId.equals("2000") && strControllerEV.equals("SM2K")) { //SMB2000Mainframe
            ctrlToReturn = new SMB2000(conn);
        } else if (strControllerId.equals("6000") && strControllerEV.equals("S600")) { //SMB 600
            ctrlToReturn = new SMB600(conn);
        } else if (strControllerId.equals("6000") && strControllerEV.equals("SB6K")) { //SMB 6000
            ctrlToReturn = new SMB6000(conn);
        } else if (strControllerId.equals("6000") && strControllerEV.equals("SM6K")) { //SMB6000Mainframe
            ctrlToReturn = new SMB6000(conn);
        } else if (strControllerId.equals(CARD)) { 
            ctrlToReturn = new CardController(conn);
        }
        else {
            throw new TCException("Unknown controller type: " + strControllerId + "/" + strControllerEV);
        }
        if(ctrlToReturn != null){
            // For card controllers the stored version is null, since no version request was sent.
            ctrlToReturn.setVersion(strVersionResponse);
        }
        return ctrlToReturn;
    }
}
