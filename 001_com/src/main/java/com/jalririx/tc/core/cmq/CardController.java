package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class CardController extends Controller {
    private static final int MAX_QUEUE_SIZE = 1,
            MAX_CONTROLLER_QUEUE_SIZE = 10;

    protected String strModel;
    protected Map mapMessages;
    protected Collection clxStructures;
    protected SerialNumberFIFO fifo;

    protected String strFirmwareVersion = "Unknown Firmware Version";
    protected int     firmwareReleaseType = 0;
    protected int     firmwareMajorVersion = 0;
    protected int     firmwareMinorVersion = 0;
    protected int     firmwareBuildVersion = 0;
    protected int     firmwarePatchVersion = 0;

    protected String serialNumber    = "";
    protected String flashVersion    = "";

    /* Number of cards present in the Controller */
    protected int numberOfCards;

    /**
     * The interval to poll the port status from the card.
     * Units are milliseconds.
     */
    protected long statusPollerIntervalMillis = 30 * 1000;   /* 30s */

    /* Containers storing Card Signatures */
    protected LinkedList listCardSignatures;

    final String[] releaseTypeString = {"Production release", "Patch release",
                                        "Engineering QA release","Engineering test release"};

    /**********************************************************************
     * Controller for Chassis.
     *
     * Constructor
     *
     * @param   conn        SMBConnection object
     *
     *********************************************************************/
    public CardController(SMBConnection conn) throws TCException
    {
	super (conn);
	this.initControllerInfo ();
    }

    private static String DUMMY_MESSAGE = "Get Connection Signature";
    private static String EMPTY_STRING = "";

    /**
     *  Controller independent housekeeping.
     */
    public void init () throws TCException
    {
	strModel = getType ();
	initProperties ();
    } // init()

    /**
     * Setup ports located on cards installed on the controller.
     * This function will:
     *
     * 1. Get cards installed on the controller
     * 2. Get the ports existing on the cards
     * 3. Add the ports to the container ('slot based' structure)
     */
    public void setupPortGroup () throws TCException {
	numberOfCards = 1;             /* for now, assume one card */
	fifoWrites.setActualCards(numberOfCards + 1);

	listCardSignatures = new LinkedList();

	for (int i = 0; i < numberOfCards; i++) {
	    final int recvBufferSize = 1024;
	    final int slotIndex = 0;  /* for now, only card box */
	    final int unitIndex = 0;
	    final int portCount = 2;  /* should get from controller */
	    final String model = "LAN-3301A, TeraMetrics 10/100/1000M Ethernet";
	    final String serialNumber = "0";

	    for (int j= 0; j < portCount; j++) {
		Port p = new Port(getName (), slotIndex, unitIndex, j,
				  model, serialNumber,
				  this, recvBufferSize);
		p.setOwnerId(-5);
		portGroup.add(p);
	    }

	    // ask the card for its signature
	    FirmwareMessage sigMsg = getMessageWithName("Get Card Signature Data");
	    PropertyContainer sigData =
		ContainerFactory.makeContainerFromStructureList(sigMsg.getStructureList());
	    sigData.getProperty("Card Unique ID Number").setValue(String.valueOf(slotIndex));
	    listCardSignatures.add(sendMessage(sigMsg, sigData).getData());
	}
    } // setupPortGroup()
    /**********************************************************************
     * Logout from card.
     *
     ******************************************************************************/
    public void unlink () throws TCException
    {
	try {
	    sendMessage (getMessageWithName ("UnLink"));
	} catch (TCIOException ioe) {
	    throw new TCException
		("Error logging out from controller: " + ioe);
	}
    } // unlink()

    /**********************************************************************
     * logout on finalize
     *
     *********************************************************************/
    public void finalize() 	throws Throwable
    {
	unlink ();
	super.finalize ();
    } // finalize()

    /**
     * Read the raw response for the given serial number.
     */
    public String readRawCommand(short serialNumber) throws TCException {
	/* Get the raw bytes of the response. */
        String response = queueReads.getRawMessage(serialNumber);

	/* Throw exception on failure */
        if (response == null) {
            String error = "The response for command /w serialnumber=" + serialNumber
		+ " is not available at this time.  "
		+ "Please retry at later time.  "
		+ "Timeout is currently " + this.getTimeout() + " milliseconds.";
            Log.write(error,Utility.LEVEL_ERROR);
            throw new TCException(error);
        }

	/* Dump the response if LEVEL_RAWCOMM_ACTION_D is enabled. */
	Utility.writeBinary(response, Utility.LEVEL_RAWCOMM_ACTION_D);
	return response;
    } // readRawCommand()

    public short writeRawCommand(String[] command, String msgName, short serialNumber)
	throws TCException {
	return writeRawCommand(command, msgName, serialNumber, 0);
    } // writeRawCommand()

    public short writeRawCommand(String[] command,
				 String msgName, short serialNumber, int timeout)
	throws TCException {
	int fragmentCount = command.length;
	fifoWrites.addFragmentCount(serialNumber, fragmentCount);

	for (int m = 0; m < command.length; m++) {
            command[m] = SerializeCommand(command[m],serialNumber);
            fifoWrites.addRawMessage(command[m], msgName,
					serialNumber, timeout);

	    /* dump the message ? */
            if (msgName != null) {
		Log.write(msgName, Utility.LEVEL_RAWCOMM_ACTION_C);
	    }
	    Utility.writeBinary(command[m],Utility.LEVEL_RAWCOMM_ACTION_Q);
        }
	return serialNumber;
    } // writeRawCommand()

    /**********************************************************************
     * Generate a string representation of this chassis controller
     *
     * @return  string representation of this chassis controller
     *
     ******************************************************************************/
    public String toString()
    {
        return "High-Density Controller";
    } // toString()
    /**********************************************************************
     * Generate a string representation of this chassis controller suitable
     * for human consumption, including the connection.
     ******************************************************************************/
    public String getShortDescription()
    {
	return toString() + " (" + conn.toString() + ")";
    } // getShortDescription()
    /**********************************************************************
     * Set up the queue handlers
     *
     * Creates write queue
     * Creates write thread
     * Creates read thread
     * Creates keep alive thread
     *
     *********************************************************************/
    protected void setupQueueHandlers( )
    {
        fifoWrites = new MessageFIFO(MAX_QUEUE_SIZE, MAX_CONTROLLER_QUEUE_SIZE);
        fifo = new SerialNumberFIFO();
        threadWrites = new HighDensityWriteHandlerThread(fifoWrites,conn);
        threadWrites.setDaemon(true);
        threadWrites.start();
        threadReads = new HighDensityReadHandlerThread(queueReads, fifoWrites, conn);
	threadReads.setDaemon(true);
	threadReads.start();

	keepAlive = new KeepAliveThread(this, TCP_TIMEOUT, DUMMY_MESSAGE);
	keepAlive.setDaemon(true);
	keepAlive.start();
    } // setupQueueHandlers()

    private static final int READ_FLASH_DATA            = 0x8004;
    private static final int READ_OPERATIONAL_DATA      = 0x8005;
    private static final int READ_MULTI_USER_DATA       = 0x8006;
    private static final int READ_INDIVIDUAL_CARD_DATA  = 0x8007;

    private static final int WRITE_FLASH__DATA            = 0x8204;
    private static final int WRITE_CHASSIS_CONTROLLER_ID  = 0x8205;

    private static final int CMD_SET_PORT_INTO_GROUP      = 0x8601;
    private static final int CMD_GET_PORT_GROUP_INFO      = 0x8602;
    private static final int CMD_RELINQUISH_PORT_FROM_GROUP  = 0x8603;
    private static final int CMD_GROUP_START     = 0x8604;
    private static final int CMD_GROUP_STOP      = 0x8605;
    private static final int CMD_GROUP_STEP      = 0x8606;
    private static final int CMD_SYNC_START      = 0x8607;
    private static final int CMD_SYNC_STOP       = 0x8608;
    private static final int CMD_SYNC_STEP       = 0x8609;
    private static final int CMD_GPS             = 0x860A;
    private static final int CMD_REMOVE_ALL_PORTS_FROM_GROUP = 0x860D;

    private static final int SYS_ENTER_SU_MODE        = 0x8801;
    private static final int SYS_EXIT_SU_MODE         = 0x8802;
    private static final int SYS_RESET                = 0x8803;
    private static final int SYS_INITIALIZE           = 0x8804;
    private static final int SYS_IMAGE_DOWNLOAD       = 0x8805;
    private static final int SYS_VERIFY_FLASH_PROGRAMMING = 0x8806;
    private static final int SYS_SET_IP_ADDRESS       = 0x8807;
    private static final int SYS_SET_MAC_ADDRESS      = 0x8808;
    private static final int SYS_SET_SERIAL_NUMBER    = 0x8809;
    private static final int SYS_PAUSE_TRANSMISSION   = 0x880A;
    private static final int SYS_RESTART_TRANSMISSION = 0x880B;
    private static final int SYS_CLOSE_CONNECTION     = 0x880C;
    private static final int SYS_SET_SINGLE_USER_MODE            = 0x8811;
    private static final int SYS_SET_MULTI_USER_MODE             = 0x8812;
    private static final int SYS_SET_CARD_OWNERSHIP              = 0x8813;
    private static final int SYS_GET_CARD_OWNERSHIP_DETAILS      = 0x8814;
    private static final int SYS_RELINQUISH_CARD_OWNERSHIP       = 0x8815;
    private static final int SYS_LOGIN                           = 0x8816;
    private static final int SYS_LOGOUT                          = 0x8817;
    private static final int SYS_ENABLE_CMD_RECORDING      = 0x8818;
    private static final int SYS_DISABLE_CMD_RECORDING     = 0x8819;
    private static final int SYS_PLAYBACK_CMD              = 0x881A;
    private static final int SYS_DISABLE_LOGIN             = 0x881B;
    private static final int SYS_ENABLE_LOGIN              = 0x881C;
    private static final int SYS_WHO_AM_I                  = 0x881D;

    private static final int DIAG_WRITE_TO_MEMORY_ADDRESS = 0x8A01;
    private static final int DIAG_READ_FROM_MEMORY_ADDRESS = 0x8A02;
    private static final int DIAG_RUN_LOCAL_RAM_VERIFICATION = 0x8A03;
    private static final int DIAG_RUN_SEEQ_LOOPBACK_TEST   = 0x8A04;
    private static final int DIAG_RUN_FLASH_CRC_TEST       = 0x8A05;
    private static final int DIAG_UPLOAD_ERROR_LOG_EVENT   = 0x8A06;

    /* Build a command from the template with the given command id. */
    private String getControllerCommand(int cmd) { 
        char [] cmdValue = new char[2];
        cmdValue[0] = (char)((cmd & 0xFF00) >> 8);
        cmdValue[1] = (char)(cmd & 0x00FF);
        StringBuffer commandString = getDefaultCommandTemplate();
        commandString.replace(0x12,0x14,new String(cmdValue));
        return commandString.toString();
    }  // getControllerCommand()

    /* Build a command with a sub command appended; lengths are patched into the template. */
    private String getControllerCommand(int cmd,String subCommand) {
        char [] cmdValue = new char[2];
	cmdValue[0] = (char)((cmd & 0xFF00) >> 8);
	cmdValue[1] = (char)(cmd & 0x00FF);
        StringBuffer commandString = getDefaultCommandTemplate();
        commandString.replace(0x12,0x14,new String(cmdValue));
        int totalLength = subCommand.length()+14;
        char [] totalLengthValue = new char[4];
	totalLengthValue[0] = (char)((totalLength & 0xFF000000) >> 24);
	totalLengthValue[1] = (char)((totalLength & 0x00FF0000) >> 16);
	totalLengthValue[2] = (char)((totalLength & 0x0000FF00) >> 8);
	totalLengthValue[3] = (char)((totalLength & 0x000000FF) >> 0);

        commandString.replace(0x04,0x08,new String(totalLengthValue));
        int subLengthValue = subCommand.length();
        char [] sublengthValue = new char[4];
	sublengthValue[0] = (char)((subLengthValue & 0xFF000000) >> 24);
	sublengthValue[1] = (char)((subLengthValue & 0x00FF0000) >> 16);
	sublengthValue[2] = (char)((subLengthValue & 0x0000FF00) >> 8);
	sublengthValue[3] = (char)((subLengthValue & 0x000000FF) >> 0);
        commandString.replace(0x18,0x1C,new String(sublengthValue));

        commandString.append(subCommand);
        return commandString.toString();
    } // getControllerCommand()

    /* Write the serial number into bytes 24-25 of the command, where the reader takes it. */
    private String SerializeCommand(String command, short serialNumber) {
        StringBuffer sb = new StringBuffer(command.length());
        sb.append(command.substring(0,0x18));
	char c1 = (char)((serialNumber & 0xFF00) >> 8);
	char c2 = (char)((serialNumber & 0x00FF) >> 0);
        sb.append(c1);
        sb.append(c2);
        sb.append(command.substring(0x1A));
        return sb.toString();
    }
    public String getType() {
        
        return "LAN-3301A, TeraMetrics 10/100/1000M Ethernet";
    } // getType()

    public String getFirmwareVersion() {
	return strFirmwareVersion;
    } // getFirmwareVersion()

    public String convertFirmwareNumberToStringFormat(long firmwareVersion) {
	String strFirmwareVersion = "";
	long maxFirmwareVersion = Long.decode("0xFFFFFFFF");
	if (firmwareVersion < 0 || firmwareVersion > maxFirmwareVersion) {
	    return "Invalid firmwareNumber=" + firmwareVersion;
	}

	strFirmwareVersion += releaseTypeString[(int)((firmwareVersion & 0xc0000000) >> 30 & 3)] + ": ";
	int release = (int)(firmwareVersion & 0x3FFFffff);
        int a = release/10000000;
	int b = (release % 10000000) / 100000;
	int c = (release % 100000) / 100;
	int d = release % 100;
	strFirmwareVersion += a + "." + b + "." + c + "." + d;     
	return strFirmwareVersion;
    } // convertFirmwareNumberToStringFormat()

    public String getCardFirmwareVersion(int card) {

	String strFirmwareVersion = "Card #" + card + " doesn't exist.";
	if (card < 0) return strFirmwareVersion; 

        PropertyContainer cardSignature = getCardSignature(card);
        if (cardSignature != null) {
	    long cardFirmwareVersionNumber =
                Long.parseLong(cardSignature.getProperty("Firmware Version Number").getValue());
            strFirmwareVersion = convertFirmwareNumberToStringFormat(cardFirmwareVersionNumber);
        }

	return strFirmwareVersion;
    } // getCardFirmwareVersion()

    private StringBuffer getDefaultCommandTemplate() {
	char [] commandValueArray = {};

	return new StringBuffer().append(commandValueArray);
    } // getDefaultCommandTemplate()

    public Collection getCommandNames() {
	StringSet names = new StringSet();

	for (Iterator i = mapMessages.values().iterator (); i.hasNext();) {
	    FirmwareMessage msg = (FirmwareMessage)i.next();
	    /*
	     * Only messages without data (structures) whose 
	     * return message is null or empty are shown.
	     */
	    if (msg.getTotalStructureCount() == 0) {
		String retname = msg.getReturnedMessageName ();
		if (retname == null || retname.equals(EMPTY_STRING)) {
		    names.add(msg.getName ());
		}
	    }
	} // For: iterate over messages

	return names;
    } // getCommandNames()

    public boolean supportsCommand(String name) {
	return getCommandNames ().contains(name);
    } // supportsCommand(String)


    /**
     * Send the named command.
     */
    public void sendCommand(String name) throws TCException {
	PropertyContainer dummy = new PropertyContainerImpl ();
	sendMessage(getMessageWithName (name), dummy);
    } // sendCommand()

    /**
     * Send the named message with the given data.
     */
    public IncomingMessage sendMessage(String name, PropertyContainer data) throws TCException {
	FirmwareMessage relatedMsg = getMessageWithName(name); /* can throw exception */
	return sendMessage(getMessageWithName(name), data);
    } // sendMessage(String)

    /**
     * Send command message 
     */ 
    public IncomingMessage sendMessage(FirmwareMessage msg, PropertyContainer data)
	throws TCException {
	return retrieveResponse(msg, transmitMessage(msg, data));
    }  // sendMessage(FirmwareMessage)

    /**
     * Send command message without data.
     */
    public IncomingMessage sendMessage(FirmwareMessage msg) throws TCException {
	return sendMessage(msg, new PropertyContainerImpl ());
    }

    /**
     * Transmit the message without data; does not wait for the response.
     */
    public short transmitMessage(FirmwareMessage msg) throws TCException {
	return transmitMessage(msg, new PropertyContainerImpl ());
    }

    /**
     * Transmit the message; does not wait for the response.
     */
    public short transmitMessage(FirmwareMessage msg, PropertyContainer data)
	throws TCException {
	String dummy = "<no name>";
	if (msg.getName () != null) dummy = msg.getName ();
	return writeRawCommand(messageToString (msg, data), msg.getName ());
    } // transmitMessage(FirmwareMessage, PropertyContainer)

    /**
     * Stream of characters to transmit.
     */
    public String[] messageToString(FirmwareMessage msg,
		  PropertyContainer data) throws TCException {
	/* Pack parameters into a string. */
	CharList body = msg.getPacker ().pack(data);

	/* Encode the message text */
	Encoding enc = msg.getEncoding();
	    
	/* Encode the name and body. */
	CharList encodedEncoding =
	    enc.encode(msg.getEngine (),msg.getMessageID (),
		       msg.getStringMessageID(),body);
		
	/* Add encapsulation. */
	return msg.getEncapsulation ().encapsulate(
                 encodedEncoding.toCharArray (),
		 body.size (),
		 0, 0, 0,
		 "",
		 msg.getEngine (),
		 msg.getStringMessageID (),
		 msg.getMessageID (), enc,
		 1024);

    } /* public String[]  messageToString( ... ) */

  
    /*
     * Get the response for the given serial number and decode it.
     */
    public IncomingMessage retrieveResponse(FirmwareMessage msg, short serial)
	throws TCException {
	IncomingMessage response = new IncomingMessage ();
	String message = readRawCommand (serial); // Could throw!
	/* See if this the message has a known return message. If so, try to decode it. */
	String strReturnedMsgName = msg.getReturnedMessageName ();
	/* ... intern only if not null */
	if (strReturnedMsgName != null) {
	    strReturnedMsgName = strReturnedMsgName.intern ();
	}

	/*
	 * If there is a return msg, use that. Otherwise only check the
	 * response for an error.
	 */	
	if ((strReturnedMsgName == null) ||(strReturnedMsgName == EMPTY_STRING)) {
	    response = decodeError(message, msg.getName ());
	} else {
	    response = stringToParams(message, strReturnedMsgName);
	}
	return response;
    } // retrieveResponse()


    /*
     * Check whether the message is in error and record the error code.
     */
    private IncomingMessage decodeError(String message,
					String relatedMsgName) throws TCException {
	IncomingMessage response = new IncomingMessage ();

	/*
	 * Use the encapsulation of the related message to check
	 * the stream for an error.
	 */
	FirmwareMessage relatedMsg = getMessageWithName (relatedMsgName); // Can throw!
	Encapsulation encapsulation = relatedMsg.getEncapsulation ();
	if (!encapsulation.isMessageError (message)) {
	    Log.write("Received message is not in error", Utility.LEVEL_ENCODING);
	    response.setError (false);
	    response.setErrorCode ();
	} else {
	    Log.write("Received message is in ERROR", Utility.LEVEL_ENCODING);
	    response.setError (true);
	    response.setErrorCode (encapsulation.getErrorCode (message));
	}

	return response;
    } // decodeError()

    /**
     * Separated from the sendMessage method, because message could be
     * read from a playback file.
     */
    public IncomingMessage stringToParams(String message,
					String returnedMsgName) throws TCException {
	IncomingMessage response = decodeError(message, returnedMsgName);
	FirmwareMessage msg = getMessageWithName(returnedMsgName);  // Can throw!
	Encapsulation encapsulation = msg.getEncapsulation ();
	/*
	 * Response not in error, so continue to 
	 * 1.  strip the encapuslation
	 * 2.  remove special characters
	 * 3.  Process responses with structures
	 */
	if (!response.getError ()) {
	    Log.write("Received message is not in error", Utility.LEVEL_ENCODING);
	    message = encapsulation.extract (message);
	    /*
	     * Decode the message; a null result means an error.
	     */
	    Encoding responseEncoding = msg.getEncoding ();
	    
	    CharList response_charList = responseEncoding.decode(message, msg);
	    
	    if(response_charList != null) {
		Log.write(new Object[]{"Decoded as '",response_charList,"'"},Utility.LEVEL_ENCODING);
		Log.write("Result message: " + msg, Utility.LEVEL_DEBUG);
		PropertyContainer data = new PropertyContainerImpl();
		msg.getPacker().unpack(response_charList, msg.getStructureList(),data);
		response.setData(data);
	    } else {
		response.setErrorCode(-1);
	    }
	}
	
	return response;
    }  // stringToParams(String, String)


    /**
     * Intialize the properties associated with this controller.
     */
    protected void initProperties()
    {
        try
        {
            PortPropertyFile file = PortPropertyFile.singleton();
            mapMessages = file.getFWMessageMap(strModel);
            if(mapMessages.size() == 0)
                    throw new TCException("No messages found for the Controller: "+strModel);

            clxStructures = file.getFWStructureCollection();

            if(clxStructures.size() == 0)
                    throw new TCException("No structures found for the controller: "+strModel);

        }
        catch(TCException eTC)
        {
            Log.write("Error configuring capabilities of controller:" + strModel + ", " + eTC,
	              Utility.LEVEL_ERROR);
        }
    } // initProperties()
    /**
     * Access the messages managed by this controller.
     *
     * @return Collection containing messages
     */
    public Collection getMessages()
    {
        return mapMessages.values();
    } // getMessages()


    /**
     * Get the message with the name specified in the arg.
     */
    public FirmwareMessage getMessageWithName(String messageName) throws TCException
    {
        FirmwareMessage msg = (FirmwareMessage) mapMessages.get(messageName);
        if (msg == null) {
	    throw new TCException("Invalid message name '" + messageName +"'");
	}
        return msg;
    } // getMessageWithName()

    public void setStatusPollerIntervalMillis(long statusPollerIntervalMillis) {
	this.statusPollerIntervalMillis = statusPollerIntervalMillis;
    }
    public long getStatusPollerIntervalMillis() {
	return this.statusPollerIntervalMillis;
    }

    /**
     * Do nothing.
     */
    public void updatePortOwnershipStatus() {
	return;
    } // updatePortOwnershipStatus()

    public int getCurrentOwnerOfPort(int slot,int port) throws TCException {
	// Poll the card to set up owners.
	updatePortOwnershipStatus();

	Port p = portGroup.portAtLocation(0, slot, port);
	if (p == null) {
	    throw new TCException("CardController::getCurrentOwnerOfSlot: "
				  + "couldn't find Java Object representing port at "
				  + "slot=" + slot
				  + ", port=" + port);
	}
	return p.getOwnerId();
    } // getCurrentOwnerOfPort()

    /**
     * @return true.
     */
    private boolean isSlotReservedByTestCenter(int slot) {
	return true;
    } // isSlotReservedByTestCenter(int)

    private int getReservedPortCount(int slot) throws TCException {
	int reservedPortCount = 0;

        PropertyContainer cardSignature = getCardSignature(slot);
        if (cardSignature == null) {
	    throw new TCException("CardController::getReservedPortCount: "
				  + "couldn't find card "
				  + " at slot=" + slot);
	}
	int numberOfPorts = Integer.parseInt(cardSignature.getProperty("Number Of Ports").getValue());
	for (int port = 0; port < numberOfPorts; port++) {
	    Port p = portGroup.portAtLocation(0, slot, port);
	    if (p == null) {
		throw new TCException("CardController::getReservedPortCount: "
				      + "couldn't find Java Object representing port at "
				      + "slot=" + slot
				      + ", port=" + port);
	    }
	    /*
	     * Count the ports whose owner is neither -4 nor -3.
	     */
	    int ownerId = p.getOwnerId();
	    if ((ownerId != -4)&&(ownerId != -3)) {
		reservedPortCount++;
	    }
	}

	return reservedPortCount;
    } // getReservedPortCount(int)
    /**
     * @return owner id
     */
    public int reservePort(int slot,int port,
			   int expectedOwner,
			   int newOwner) throws TCException {
	int ownerId = expectedOwner;
	// Poll the card to update Ownership Info
	updatePortOwnershipStatus();

        PropertyContainer cardSignature = getCardSignature(slot);
        if (cardSignature == null) {
	    throw new TCException("CardController::reservePort: "
				  + "couldn't find card "
				  + " at slot=" + slot);
	}
	Port p = portGroup.portAtLocation(0, slot, port);
	if (p == null) {
	    throw new TCException("CardController::reservePort: "
				  + "couldn't find Java Object representing port at "
				  + "slot=" + slot
				  + ", port=" + port);
	}

	int currentOwner = p.getOwnerId();
	if (newOwner == -4) {
	    // Ownership is left unchanged.
	    ownerId = currentOwner;
	} else if (currentOwner == -3) {
	    // If the new owner is -3 too, no change is required.
	    // Otherwise, the card may have to be reserved in order to
	    // set the port ownership.
	    if (newOwner == -3) {
		ownerId = -3;
	    } else {
		if (!isSlotReservedByTestCenter(slot)) {
		    // reserve card for the test center
		    FirmwareMessage reserveMsg = getMessageWithName("Reserve A Card");
		    PropertyContainer reserveData =
			ContainerFactory.makeContainerFromStructureList(reserveMsg.getStructureList());
		    reserveData.getProperty("unit").setValue("1");
		    reserveData.getProperty("card").setValue(String.valueOf(slot));

		    // execute the request
		    IncomingMessage response = sendMessage(reserveMsg, reserveData);
		    // set ownership for the port
		    p.setOwnerId(newOwner);
		    ownerId = newOwner;
		} else {
		    p.setOwnerId(newOwner);
		    ownerId = newOwner;
		}
	    }
	} else if (currentOwner != expectedOwner) {
	    ownerId = currentOwner;
	} else if (newOwner != currentOwner) {
	    p.setOwnerId(newOwner);
	    ownerId = newOwner;
	} else {
	    ownerId = currentOwner;
	}

	return ownerId;
    } // reservePort(int, int, int, int)
    /**
     * @return -3 upon successful release.
     */
    public int releasePort(int slot,int port, int pcrcOwner) throws TCException {
	int ownerId = -3;
	// Poll the card to update Ownership Info
	updatePortOwnershipStatus();

        PropertyContainer cardSignature = getCardSignature(slot);
        if (cardSignature == null) {
	    throw new TCException("CardController::reservePort: "
				  + "couldn't find card "
				  + " at slot=" + slot);
	}
	Port p = portGroup.portAtLocation(0, slot, port);
	if (p == null) {
	    throw new TCException("CardController::releasePort: "
				  + "couldn't find Java Object representing port at "
				  + "slot=" + slot);
	}

	int currentOwner = p.getOwnerId();
	if (currentOwner != pcrcOwner ||
	    currentOwner == -3 ||
	    currentOwner == -4) {
	    // the port doesn't belong to the caller. Do nothing.
	    ownerId = currentOwner;
	} else {
	    int reservedPorts = getReservedPortCount(slot);
	    if (reservedPorts == 1) {
	        // last port. release the card
	        FirmwareMessage cardMsg = getMessageWithName("Release A Card");
	        PropertyContainer cardData =
		    ContainerFactory.makeContainerFromStructureList(cardMsg.getStructureList());
	        cardData.getProperty("unit").setValue("1");
	        cardData.getProperty("card").setValue(String.valueOf(slot));

	        // execute the request
		IncomingMessage response = sendMessage(cardMsg, cardData);
		p.setOwnerId(-3);
		ownerId = -3;
	    } else {
		p.setOwnerId(-3);
		ownerId = -3;
	    }
	}
	
	return ownerId;
    } // releasePort(int, int, int)

    public PropertyContainer getCardSignature(int cardId) {
        PropertyContainer cardSignature = null;
        if (cardId >= 0 && cardId < listCardSignatures.size()) {
            cardSignature = (PropertyContainer)listCardSignatures.get(cardId);
        }
	return cardSignature;
    } // getCardSignature(int)

    protected boolean reserve(int chassis, int slot, int card)
	throws TCException {
        PropertyContainer cardSignature = getCardSignature(slot);
        if (cardSignature == null) {
	    throw new TCException("CardController::reservePort: "
				  + "couldn't find card "
				  + " at slot=" + slot);
	}
	// reserve the card for data player
	FirmwareMessage reserveMsg = getMessageWithName("Reserve A Card");
	PropertyContainer reserveData =
	    ContainerFactory.makeContainerFromStructureList(reserveMsg.getStructureList());
	reserveData.getProperty("unit").setValue("1");
	reserveData.getProperty("card").setValue(String.valueOf(slot));
	// execute the request
	IncomingMessage response = sendMessage(reserveMsg, reserveData);

	int ports =
	    Integer.parseInt(cardSignature.getProperty("Number Of Ports").getValue());
	for (int m = 0; m < ports; m++) {
	    Port p = portGroup.portAtLocation(0, slot, m);
	    if (p == null) {
		throw new TCException("CardController::reserve: "
				      + "couldn't find Java Object representing port at "
				      + "slot=" + slot
				      + ", port=" + m);
	    }	
	    /*
	     * set card related port as reserved for the data player
	     */
	    p.setOwnerId(-5);
	}

	return true;
    } // reserve(int,int,int)

    protected boolean release(int chassis, int slot, int card)
	throws TCException {
        PropertyContainer cardSignature = getCardSignature(slot);
        if (cardSignature == null) {
	    throw new TCException("CardController::reservePort: "
				  + "couldn't find card "
				  + " at slot=" + slot);
	}
	/*
	 * release the card
	 */
	FirmwareMessage relMessage = getMessageWithName("Release A Card");

	// Populate the data
	PropertyContainer relData = ContainerFactory.makeContainerFromStructureList(relMessage.getStructureList());
	relData.getProperty("unit").setValue("1");
	relData.getProperty("card").setValue(String.valueOf(slot));

	// execute the command!
	IncomingMessage relResponse = sendMessage(relMessage, relData);

	int ports = Integer.parseInt(cardSignature.getProperty("Number Of Ports").getValue());
	for (int m = 0; m < ports; m++) {
	    /*
	     * Restore card related port ownership
	     */
	    Port p = portGroup.portAtLocation(0, slot, m);
	    if (p == null) {
		throw new TCException("CardController::reserve: "
				      + "couldn't find Java Object representing port at "
				      + "slot=" + slot
				      + ", port=" + m);
	    }	
	    p.setOwnerId(-3);
	}
	return true;
    } // release(int, int, int)

    public int getFirmwareReleaseType() {
	return this.firmwareReleaseType;
    } // getFirmwareReleaseType()
    public int getFirmwareMajorVersion() {
	return this.firmwareMajorVersion;
    } // getFirmwareMajorVersion()
    public int getFirmwareMinorVersion() {
	return this.firmwareMinorVersion;
    } // getFirmwareMinorVersion()
    public int getFirmwareBuildVersion() {
	return this.firmwareBuildVersion;
    } // getFirmwareBuildVersion()
    public int getFirmwarePatchVersion() {
	return this.firmwarePatchVersion;
    } // getFirmwarePatchVersion()

    public String getHWSerialNumber() {
	return this.serialNumber;
    } // getHWSerialNumber()

    public String getFlashVersion() {
	return this.flashVersion;
    } // getFlashVersion()

    void initControllerInfo() {
	// Hard code for now. Need to get from controller.
	long firmwareVersion = -1;
	long maxFirmwareVersion = Long.decode("0xFFFFFFFF");
	String strFirmwareVersion = "";

        if (firmwareVersion < 0 || firmwareVersion > maxFirmwareVersion) {
	    this.strFirmwareVersion = "Invalid firmwareNumber=" + firmwareVersion;
	} else {
	    this.firmwareReleaseType = (int)((firmwareVersion & 0xc0000000) >> 30 & 3L);
	    this.strFirmwareVersion =
		releaseTypeString[this.firmwareReleaseType] + ": ";

	    int release = (int)(firmwareVersion & 0x3FFFffff);
	    this.firmwareMajorVersion = release/10000000;
	    this.firmwareMinorVersion = (release % 10000000) / 100000;
	    this.firmwareBuildVersion = (release % 100000) / 100;
	    this.firmwarePatchVersion = release % 100;
	    this.strFirmwareVersion +=
		this.firmwareMajorVersion + "." +
		this.firmwareMinorVersion+ "." +
		this.firmwareBuildVersion+ "." +
		this.firmwarePatchVersion; 
	}
	
	this.serialNumber = "not available";
	this.flashVersion = "not available";
	return;
    } // initControllerInfo()

    public Encapsulation getEncapsulation() {
	return BinaryEncapsulation.singleton();
    } // getEncapsulation()
} // end class CardController
