package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 *  A port on a card (external representation for users).  This object tracks
 *  the characteristics of the port, including its location, supported
 *  commands, tags for data elements, etc.
 */
public class Port implements Serializable, Messagable
{
    protected Map mapMessages;
    protected Collection clxStructures;
    protected Commandable commandable = null;
    protected int intHub;
    protected int intSlot;
    protected int intPort;
    protected String strController;
    protected String strHexID;
    protected String strModel;

    private static String EMPTY_STRING = "";

    // -3: not reserved, -5: reserved by this client
    private int ownerId = -3;

    private int maxSendSize; //mimimum number of chars appropriate for all encapusulations.


    /**
     *  Creates a port instance based on the given controller characteristics,
     *  chassis/slot/port number, model number, and parent controller.
     *
     */
    public Port(int hub, int slot, int port, String model, String hexID, Commandable parent, int maxSendSize)
    {
        // Placeholder controller name, used where a location is printed.
        init("<unknown controller>", hub, slot, port, model, hexID, parent, maxSendSize);
    }

    public Port(String controller, int hub, int slot, int port, String model, String hexID, Commandable parent, int maxSendSize)
    {
        init(controller, hub, slot, port, model, hexID, parent, maxSendSize);
    }

    private void init(String controller, int hub, int slot, int port, String model, String hexID, Commandable parent, int maxSendSize)
    {
        strController = controller;
        intHub = hub;
        intSlot = slot;
        intPort = port;
        strModel = model;
        strHexID = hexID;
        commandable = parent;
        // Leaves room for encapsulation overhead. For example, 1024 becomes 950, which is passed
        // to encapsulate as maxsize.
        this.maxSendSize = maxSendSize - 74; //reserve room for the encapsulation overhead.
        initProperties();
    }

    /**
     * Errors are only logged, never thrown. If a lookup throws, mapMessages or clxStructures stays
     * null, and later use of that field throws NullPointerException. Empty results are logged, and
     * the field keeps the empty collection.
     */
    protected void initProperties()
    {
        try
        {
            Log.write("Initializing properties for " + getShortDescription(), Utility.LEVEL_DEBUG);
            PortPropertyFile file = PortPropertyFile.singleton();

            // Model names reported with a suffix are reduced to the known model name.
            String override = "LAN-6101A/3101A, ETHERNET ML, 6 PORTS, 13 CPUS";
            String altModel = "LAN-6101A/3101A, ETHERNET ML, 6 PORTS, 13 CPUS";
            if (strModel.startsWith(override))
                strModel = altModel;

            mapMessages = file.getFWMessageMap(strModel);
            if (mapMessages.size() == 0)
                throw new TCException("No messages found for the port at " + getLocation());

            clxStructures = file.getFWStructureCollection();
            if (clxStructures.size() == 0)
                throw new TCException("No structures found for the port at " + getLocation());
        }
        catch (TCException te)
        {
            Log.write("Error configuring capabilities of port at " + getLocation() + ":" + te, Utility.LEVEL_ERROR);
        }
    }


    /*
     * Returns the encoded form of the message to be sent to this port.
     */
    public String[] messageToString(com.jalririx.tc.core.cmq.FirmwareMessage message, PropertyContainer params) throws TCException
    {
        // The order is pack, then encode, then encapsulate. The dataSize passed is the packed
        // length before encoding.
        String[] str;
        CharList clean;
        CharList encoded;
        Encoding clsEncoding;

        clean = message.getPacker().pack(params);
        clsEncoding = message.getEncoding();
        encoded = clsEncoding.encode(message.getEngine(), message.getMessageID() , message.getStringMessageID(), clean);
        str = message.getEncapsulation().encapsulate(encoded.toCharArray(), clean.size(), intHub, intSlot, intPort, strHexID, message.getEngine(), message.getStringMessageID(), message.getMessageID(), clsEncoding, maxSendSize);
        return str;
    }

    /*
     * Sends the message without waiting for a response; returns the sequence
     * number that can be used to read the response later.
     */
    public short transmitMessage(com.jalririx.tc.core.cmq.FirmwareMessage message, PropertyContainer params) throws TCException
    {
        String msgName = "<no name>";
        if (message.getName() != null)
            msgName = message.getName();

        Log.write(new Object[] {"Firmware message '", msgName , "' to be sent to H/S/P ", new Integer(intHub), "/", new Integer(intSlot), "/", new Integer(intPort), " as: ", params}, Utility.LEVEL_PROPERTYCOMM);

        // The placeholder is only for logging; writeRawCommand gets message.getName() even if it
        // is null. The slot value passed is one more than intSlot.
        return commandable.writeRawCommand(messageToString(message, params), message.getName(), intSlot+1); //use message Name for matching return.
    }

    /* This method is called to get the Error (Not a error state) details 
     * if any from the return message string
     */
    private IncomingMessage decodeError(String stat, String msgName) throws TCException
    {
        String errorMessage;
        IncomingMessage objIncomingMessage = new IncomingMessage();
        Encapsulation objEncapsulation = getMessageWithName(msgName).getEncapsulation();

        if(!objEncapsulation.isMessageError(stat))
        {
            Log.write("Received message is not in error", Utility.LEVEL_ENCODING);
            objIncomingMessage.setError(false);
            objIncomingMessage.setErrorCode();
        } 
        else 
        {
            Log.write("Received message is in ERROR", Utility.LEVEL_ERROR);
            objIncomingMessage.setError(true);
            objIncomingMessage.setErrorCode(objEncapsulation.getErrorCode(stat));
            errorMessage = objIncomingMessage.getErrorDescription();
            Log.write(errorMessage, Utility.LEVEL_ERROR);
        }

        return objIncomingMessage;
    }

    /*
     * Decodes the response string 'stat' as the firmware message named
     * returnMessage. The caller must make sure that returnMessage names an
     * existing message.
     */
    public IncomingMessage stringToParams(String stat, String returnMessage) throws TCException
    {
        String clean;
        CharList real = null;
        Object val = null;
        IncomingMessage error = decodeError(stat, returnMessage);
        FirmwareMessage msg = getMessageWithName(returnMessage);

        //msg implicitly contains the decoder. (or packer or wathever terminoligy)
        Encapsulation objEncapsulation = msg.getEncapsulation();

        if (!error.getError())
        {
            Log.write("Received message is not in error", Utility.LEVEL_ENCODING);
            clean = objEncapsulation.extract(stat);
            real = msg.getEncoding().decode(clean, msg);
            if (real != null)
            {
                Log.write(new Object[] {"Decoded ", new Integer(real.size()), " bytes: '", real, "'"}, Utility.LEVEL_ENCODING);

                Log.write("Result message: " + msg, Utility.LEVEL_DEBUG);
                PropertyContainerImpl impl = new PropertyContainerImpl();

                msg.getPacker().unpack(real, msg.getStructureList(), impl);
                error.setData(impl);
                Log.write(new Object[] {"Data received from H/S/P ", new Integer(intHub), "/", new Integer(intSlot), "/", new Integer(intPort), " as: ", impl}, Utility.LEVEL_PROPERTYCOMM);
            }
            else
                error.setErrorCode(-1);
        }

        return error;
    }

    /* Reads the response with the given sequence number and decodes it.
     * */
    public IncomingMessage retrieveResponse(FirmwareMessage msgSent, short SN) throws TCException
    {
        IncomingMessage msgReceived = new IncomingMessage();
        String strReadResponsePlainText = commandable.readRawCommand(SN);

        String returnMessage = msgSent.getReturnedMessageName();
        if(returnMessage != null)
            returnMessage = returnMessage.intern();

        // With no reply message defined, only errors are checked, using the sent message's
        // encapsulation.
        if((returnMessage == null) || (returnMessage == EMPTY_STRING))
            msgReceived = decodeError(strReadResponsePlainText,  msgSent.getName());			//no reply message defined, only check for errors
        else
            msgReceived = stringToParams(strReadResponsePlainText, returnMessage);			//decode the reply as the returned message

        return 	msgReceived;
    }

    /*
     * This is normal "send and get reply" method for firmware message. Most of
     * the other send message are using this method in terms.
     * */

    public IncomingMessage sendMessage(FirmwareMessage msgSent, PropertyContainer params) throws TCException
    {
        // Sends first, then reads the response by the sequence number the send returned.
        return (retrieveResponse(msgSent, transmitMessage(msgSent, params)));
    }

    public IncomingMessage sendMessage(FirmwareMessage msg) throws TCException
    {
        return sendMessage(msg, new PropertyContainerImpl());
    }

    /**
     * Lists only messages with no structures and no reply message. The set is rebuilt on every
     * call, including each supportsCommand call.
     */
    public Collection getCommandNames()
    {
        StringSet ss = new StringSet();
        FirmwareMessage fm;
        Iterator iter = mapMessages.values().iterator();
        while (iter.hasNext())
        {
            fm = (FirmwareMessage) iter.next();
            if (fm.getTotalStructureCount() == 0)
            {
                String str = fm.getReturnedMessageName();
                if (str == null || str.equals(""))
                    ss.add(fm.getName());
            }
        }

        return ss;
    }

    public boolean supportsCommand(String name)
    {
        Collection names = getCommandNames();
        return names.contains(name);
    }

    public void sendCommand(String name) throws TCException
    {
        sendMessage(getMessageWithName(name), new PropertyContainerImpl());
    }

    /**
     *  Returns all of the known firmware commands for this port.
     *
     *@return  a collection of instances of FirmwareMessage
     */
    public Collection getMessages()
    {
        return mapMessages.values();
    }

    /**
     *  Retrieves the message with the given name.
     *
     *@param   messageName         the name of the message to retrieve
     *@return                      the FirmwareMessage with the given name
     *@exception  TCException       if the named message does not exist
     */
    public FirmwareMessage getMessageWithName(String messageName) throws TCException
    {
        FirmwareMessage result = (FirmwareMessage)mapMessages.get(messageName);
        if (result == null)
            throw new TCException("Invalid message name '" + messageName + "'");

        return result;
    }

    /**
     *  Sends the named message on the port with the data indicated in the
     *  given container.
     *
     *@param   cmdName             the name of the command to send (e.g.
     *      "StartTraffic")
     *@param   params              the list of values/parameters to be
     *      sent with the message
     *@return                      a response, instance of
     *      IncomingMessage
     *@exception  TCException      if the message is unknown or sending fails
     */
    public IncomingMessage sendMessage(String cmdName, PropertyContainer params)
    throws TCException
    {
        // An unknown name throws TCException before anything is sent.
        FirmwareMessage msg = getMessageWithName(cmdName);
        return (sendMessage(getMessageWithName(cmdName), params));
    }
    
    /**
     *  Retrieves the structure with the given name.
     *
     *@param   strName              the name of the structure to retrieve
     *@return the last structure with that name, or null if none
     */
    
    public FirmwareStructure getStructureWithName(String strName)
    {
        // Scans the whole collection, so the last structure with a matching name wins.
        FirmwareStructure fsFWStrcutureFound = null;
        Collection clxStructures = this.clxStructures;
        Iterator iter = clxStructures.iterator();
        while (iter.hasNext())
        {
            FirmwareStructure fsTemp = (FirmwareStructure) iter.next();
            if (fsTemp.getName().equals(strName))
                fsFWStrcutureFound = fsTemp;
        }
        return fsFWStrcutureFound;
    }

    /**
     *  Returns an instance of the named structure, with all values filled with
     *  default values or blanks.
     *
     *@param   structureName  the name of the structure to be instantiated
     *@return                 a structure instance with defaults for all items
     *@exception  TCException  if the structure requested isn't known
     */
    public PropertyContainer makeStructure(String structureName) throws TCException
    {
        FirmwareStructure structure = getStructureWithName(structureName);
        if (structure != null)
            return structure.makeEmptyParamList();
        else
            throw new TCNotPresentException("Structure '" + structureName + "' not present.");
    }

    /**
     *  Sends the message named by the category and returns the data of the
     *  response.
     *
     *@param   category                    name of the message to send
     *@return                      a PropertyContainer instance
     *@exception  TCException       if the message is unknown or sending fails
     */
    public PropertyContainer getStatistics(String category) throws TCException
    {
        return sendMessage(getMessageWithName(category), new PropertyContainerImpl()).getData();
    }
    
    /**
     *  Returns the model name of the port.
     *
     *@return  String containing the model name for the port
     */
    public String getModel()
    {
        return strModel;
    }    // end model getter


    /**
     *  Gets the controller attribute of the Port object
     *
     *@return  The controller attribute
     */
    public String getController()
    {
        return strController;
    }    // end controller getter

    /**
     *  Returns the hub number for the port.
     *
     *@return  the hub number for the port
     */
    public int getHub()
    {
        return intHub;
    }    // end hub getter


    /**
     *  Returns the slot number for the port.
     *
     *@return  the slot number for the port
     */
    public int getSlot()
    {
        return intSlot;
    }    // end slot getter


    /**
     *  Returns the port number for the port.
     *
     *@return  the port number for the port
     */
    public int getPort()
    {
        return intPort;
    }    // end port number getter


    /**
     *  Returns a location string from the port information (usually
     *  hub/slot/port in ControllerName).
     *
     *@return  the location of the port in a human-readable form
     */
    public String getLocation()
    {
        // For example, hub 1, slot 2, port 3 gives "1/2/3 in <unknown controller>".
        return (intHub + "/" + intSlot + "/" + intPort + " in " + getController());
    }    // end getLocation


    /**
     *  Returns the short description of the port.  This contains the model name
     *  and location of the port.
     *
     *@return    string version of the port
     */
    public String getShortDescription()
    {
        return (strModel + " at " + getLocation());
    }    // end getShortDescription


    /**
     *  Returns the type name of this object.
     *
     *@return    "port"
     */
    public String getType()
    {
        return "port";
    }

    public String toString()
    {
        String str = "Port in card with model " + strModel + " at " + getLocation() + "\n";

        FirmwareMessage msg;
        Iterator iter = mapMessages.values().iterator();
        while (iter.hasNext())
        {
            msg = (FirmwareMessage) iter.next();
            str += " Firmware message: " + msg + "\n";
        }

        return str;
    }


    //*************************************************************************
    /*
     * ******** METHODS USED BY CONTROLLERS TO RESERVE/RELEASE THE PORTS ***************
     *
     */
    //**************************************************************************

    protected void setOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    /**
     * Owned here (-5): asks the controller to release. Not reserved (-3): already released,
     * returns true. Any other owner: returns false. ownerId is not changed here, and commandable
     * must be a Controller.
     */
    public boolean release() throws TCException
    {
        boolean bReleased = false;
        if (ownerId == -5)
            bReleased = ((Controller) commandable).release(intHub, intSlot, intPort);
        else if (ownerId == -3)
            bReleased = true;

        return bReleased;
    }

    /**
     * Owned here (-5): returns true without asking. Not reserved (-3): asks the controller. Any
     * other owner: returns false. ownerId is not changed here.
     */
    public boolean reserve() throws TCException
    {
        boolean bReserved = false;

        if (ownerId == -5)
            bReserved = true;
        else if (ownerId == -3)
            bReserved = ((Controller) commandable).reserve(intHub, intSlot, intPort);

        return bReserved;
    }

    public boolean isReserved()
    {
        // Any value other than -3 counts as reserved, including a port owned by another client.
        return (ownerId != -3);
    }
}
