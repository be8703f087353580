/*
 * Writes a firmware image to a chassis controller or to a single card. The constructor opens an IP
 * connection through ControllerCache and accepts only a HighDensityController. It builds the list
 * of hub*20+slot card numbers and, for a card, finds its Port and sends a reservation. main then
 * calls downloadOnController (two arguments, slot -1) or download (three arguments). Each path
 * sends a download message carrying the file name, then a burn message, and logs whether each
 * reply has its error flag set; a failed download does not stop the burn request.
 */
package com.jalririx.tc.cl;

import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.HighDensityController;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.cmq.PortGroup;
import com.jalririx.tc.core.cmq.PropertyContainerImpl;
import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The implemented code has two uses.
 *
 * First use:
 *
 *     Install a .bft file on the Controller.
 *     E.g. $java FWDownloadManager <address> <file.bft>
 *     Results are written to log file.
 *
 * Second use:
 *
 *     Install a <card>.rpm or .bft file on a Card.
 *     E.g. $java FWDownloadManager <address> <card.rpm> 1
 *     Results are written to log file.
 *
 */

// For performing firmware download on Controller and Cards

public class FWDownloadManager {
    
    /**
     * Path of the image; download picks its message from the file extension.
     */
    String fileName;
    SMBConnection connection;
    /**
     * Card numbers as decimal strings, one per distinct hub*20+slot, filled in by setupConnection.
     */
    List slotList;
    Controller controller;
    /**
     * Set by getSlotList; download takes the card's message definitions from it.
     */
    Port desiredPort;
    /**
     * -1 selects the controller; any other value is a hub*20+slot card number.
     */
    int slotNo;
    
    /**
     * The slot must parse as an int, or parseInt throws NumberFormatException before any
     * connection is made.
     */
    FWDownloadManager(String address, String fileName ,String slot) {
        this.fileName = fileName;
        slotNo = Integer.parseInt(slot);
        setupConnection(address);
    }
    
    /**
     * Every failure here is caught and logged, so the constructor returns normally even when the
     * connection, the slot check or the reservation fails.
     */
    private void setupConnection(String address) {
        connection = new IPConnection(address);
        try {
            // ControllerCache opens the connection
            controller= ControllerCache.getControllerAt( connection );
            System.out.println(controller.toString());
            // getSlotList reads slotNo and sets desiredPort, so slotNo has to be assigned before
            // this call, as the constructor does.
            slotList=getSlotList(controller);
            if(controller instanceof HighDensityController) {
                if(slotNo == -1) {
                    //download on Controller
                    Log.write("Downloading " + fileName + " for Controller", "level=message");
                } else {
                    // The list holds strings, so the slot is matched in decimal string form; for
                    // example, slot 3 on hub 1 is "23".
                    if (slotList.contains(Integer.toString(slotNo))) {
                        FirmwareMessage reserveCard=controller.getMessageWithName("Reserve A Card");
                        PropertyContainer reserveCardContainer=ContainerFactory.makeContainerFromStructureList( reserveCard.getStructureList() );
                        // unit is fixed at 1, and card carries the combined hub*20+slot number.
                        reserveCardContainer.getProperty("unit").setValue("1");
                        reserveCardContainer.getProperty("card").setValue(Integer.toString(slotNo));
                        // The reservation's reply is not awaited here.
                        ControllerCache.sendMessage(connection,slotNo,0,reserveCard,reserveCardContainer);
                    } else {
                        throw new Exception("Invalid slot number "+slotNo);
                    }
                }
            } else {
                throw new Exception("Can support only HighDensityController");
            }
        } catch(Exception e1) {
            Log.write("Unable to reserve connections", "level=error");
            e1.printStackTrace();
        }
    }
    
    /**
     * Chooses the download message from the extension, ignoring case. It sends the message to the
     * card at port 0 and waits for the reply matching the request id, then sends the burn message
     * the same way.
     */
    private void download() {
        
        try {
            Log.write("Downloading " + fileName + " for Card at slot number="+slotNo, "level=message");
            FirmwareMessage downLoad = null;
            if(fileName.toLowerCase().endsWith(".bft")) {
                downLoad= desiredPort.getMessageWithName("Download bft File For SmartCard");
            } else if(fileName.toLowerCase().endsWith(".rpm")) {
                downLoad= desiredPort.getMessageWithName("Download rpm File For SmartCard");
            } else {
                throw new Exception("Download file must be .rpm or .bft");
            }
            PropertyContainer downLoadContainer = ContainerFactory.makeContainerFromStructureList( downLoad.getStructureList() );
            downLoadContainer.getProperty("file").setValue(fileName);
            // sendMessage returns the request id, and getResponse uses it to match the reply into
            // msg.
            int requestId=ControllerCache.sendMessage(connection,slotNo,0,downLoad,downLoadContainer);
            IncomingMessage msg = new IncomingMessage();
            ControllerCache.getResponse(connection,slotNo,0,downLoad,requestId,msg);
            if(!msg.getError()) {
                Log.write(" Download of" + fileName + " successful....", "level=message");
            } else {
                Log.write(" Error in downloading " + fileName, "level=error");
            }
            
            Log.write("Installing " + fileName + " to flash for Card at slot number="+slotNo, "level=message");  
            FirmwareMessage burnImage= desiredPort.getMessageWithName("Burn rpm Image On SmartCard");
            // The burn request carries no properties, so an empty container is sent.
            requestId=ControllerCache.sendMessage(connection,slotNo,0,burnImage,new PropertyContainerImpl());
            IncomingMessage burnmsg = new IncomingMessage();
            ControllerCache.getResponse(connection,slotNo,0,burnImage,requestId,burnmsg);
            if(!burnmsg.getError()) {
                Log.write(" Installation of " + fileName + " successful....", "level=message");
            } else {
                Log.write(" Error in installing " + fileName, "level=error" );
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.write("Error while downloading " + fileName + ", :"+e.getMessage(), "level=error");
        }
    }
    
    
    /**
     * Logs in as superuser, then downloads and burns through the controller's own sendMessage,
     * which returns the reply directly. A failed login is only logged, and the download is still
     * sent.
     */
    private void downloadOnController() {
        
        try {
            Log.write("Login as Superuser using default password SMB-6000", "level=message");
            FirmwareMessage superUserLogin= controller.getMessageWithName("Login As Superuser");
            PropertyContainer container = ContainerFactory.makeContainerFromStructureList( superUserLogin.getStructureList() );
            // 8 bytes: the ASCII codes of the default password SMB-6000
            container.getProperty("Superuser Password").setArrayValue("83 77 66 45 54 48 48 48");
            if (!controller.sendMessage(superUserLogin, container).getError()) {
                Log.write(" Login as Superuser successful....", "level=message");
            } else {
                Log.write(" Could not login as Superuser", "level=error");
            }
            
            Log.write("Downloading " + fileName + " for controller", "level=message");
            FirmwareMessage downLoad = null;
            downLoad= controller.getMessageWithName("Download bft File For Controller");
            PropertyContainer downLoadContainer = ContainerFactory.makeContainerFromStructureList( downLoad.getStructureList() );
            downLoadContainer.getProperty("file").setValue(fileName);
            if(!controller.sendMessage(downLoad, downLoadContainer).getError()) {
                Log.write(" Download of" + fileName + " successful....", "level=message");
            } else {
                Log.write(" Error in downloading " + fileName, "level=error");
            }
            
            Log.write("Installing " + fileName + " to flash for Controller", "level=message");
            FirmwareMessage burnImage= controller.getMessageWithName("Burn bft Image On Controller");
            if(!controller.sendMessage(burnImage).getError()) {
                Log.write(" Installation of " + fileName + " successful....", "level=message");
            } else {
                Log.write(" Error in installing " + fileName, "level=error");
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.write("Error in FWDownloadManager :"+e.getMessage(),"level=error");
        }
    }
    
    
    
    /**
     * Walks every port of the controller and records each distinct hub*20+slot number once, so a
     * card with four ports on hub 0 slot 5 adds "5" a single time. It also keeps the last port
     * whose number equals slotNo.
     */
    private List getSlotList(Controller controller) {
        Port p;
        int i     = -1;
        int index = -1;
        int size  = -1;
        List temp = new ArrayList();
        PortGroup portGroup = controller.getPorts();
        size = portGroup.size();
        for(i=0;i<size;i++) {
            p = portGroup.portAt(i);
            // the same hub*20+slot numbering that ControllerCache decodes
            index = p.getHub() * 20 + p.getSlot();
            
            if(index == slotNo) {
                desiredPort = p;
            }
            if(!temp.contains(Integer.toString(index))) {
                temp.add(Integer.toString(index));
            }
        }
        return temp;
    }
    
    
    public static void main(String[] args) {
        
        // Any argument count other than two or three logs the usage and exits with status 0.
        if(args.length < 2 || args.length > 3) {
            Log.write("Usage: Installing rpm or bft on Card \n\t" +
                    ">java FWDownloadManager IpAddress fileName slotNumber\n" +
                    "Installing Controller firmaware\n\t" +
                    ">java FWDownloadManager IpAddress fileName\n",
                    "level=error");
            System.exit(0);
        }
        
        //checking mode. If controller
        if(args.length == 2) {
            //download on controller
            FWDownloadManager tmp = new FWDownloadManager(args[0],args[1],"-1");
            tmp.downloadOnController();
        } else {
            //download on Card
            FWDownloadManager tmp = new FWDownloadManager(args[0],args[1],args[2]);
            tmp.download();
        }
    }
}
