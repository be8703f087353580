/*
 * Drives a controller device and its cards over a connection. It packs named firmware messages
 * into serial-numbered raw fragments, queues them for a writer thread, and reads each response
 * back by its serial number. init must run first: it loads the message map, links, and caches the
 * connection signature, flash, operational and multiuser data. setupPortGroup, the firmware
 * accessors and the ownership methods all read that cached data. setupPortGroup then fetches one
 * signature per card into listCardSignatures and creates a Port for every port on each card. Port
 * ownership is kept as owner ids on those Port objects, refreshed from the multiuser data and
 * changed through per-card reserve and release messages.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The queues, reader and writer threads, connection, keep-alive thread and portGroup used
 * throughout are inherited fields, not declared here.
 */
public class HighDensityController extends Controller
{

	///////////////////////////////////////////////////////////////
	// Static Data Members
	///////////////////////////////////////////////////////////////
	private static final int MAX_QUEUE_SIZE = 50;
	/**
	 * Both sizes are passed to the MessageFIFO built in setupQueueHandlers.
	 */
	private static final int MAX_CONTROLLER_QUEUE_SIZE = 50;
	/**
	 * Message name handed to the keep-alive thread; init requests the same message by name.
	 */
	private static String DUMMY_MESSAGE = "Get Connection Signature";
	/**
	 * Compared by identity in retrieveResponse after interning, which works because string
	 * literals are interned.
	 */
	private static String EMPTY_STRING = "";
	
	///////////////////////////////////////////////////////////////
	// Instance data members
	///////////////////////////////////////////////////////////////
	
	protected String strModel;
	
	/**
	 * Maps firmware message names to FirmwareMessage objects, filled by initProperties; every
	 * getMessageWithName lookup depends on it.
	 */
	protected Map mapMessages;
	protected Collection clxStructures;
	/**
	 * Created in setupQueueHandlers alongside the write FIFO.
	 */
	protected SerialNumberFIFO fifo;
	/**
	 * Replies cached by init; multiuserData is replaced by each call to updatePortOwnershipStatus.
	 */
	protected PropertyContainer flashData;
	protected PropertyContainer multiuserData;
	protected PropertyContainer operationalData;
	protected PropertyContainer connectionSignature;
	/**
	 * The firmware fields keep these defaults until initControllerInfo decodes the operational
	 * data.
	 */
	protected String   strFirmwareVersion         = "Unknown Firmware Version";	
	protected int      firmwareReleaseType        = 0;	
	protected int      firmwareMajorVersion       = 0;	
	protected int      firmwareMinorVersion       = 0;	
	protected int      firmwareBuildVersion       = 0;	
	protected int 	   firmwarePatchVersion       = 0;
	protected String   serialNumber               = "";
	protected String   flashVersion               = "";
	protected int numberOfCards; // number of cards attached to this controller
	/**
	 * Only stored and returned by its accessors; 30000 ms by default.
	 */
	protected long statusPollerIntervalMillis = 30000;
	/**
	 * Card signatures in the same order as the operational data's Card Unique ID Numbers list, so
	 * getCardSignature can index it by a position in that list.
	 */
	protected List listCardSignatures;
	/**
	 * Largest fragment size used by messageToString: 1024 until setupPortGroup replaces it with
	 * the controller's reported Maximum Send Segment Size.
	 */
	int maxSendSizeController = 1024;
	
	/**
	 * Indexed by the top two bits of a 32-bit firmware number, so exactly four entries are needed.
	 */
	final String[] releaseTypeString = { 	"Production release",
											"Patch release",
											"Engineering QA release",
											"Engineering test release"};

	/**
	 * Set when the L2 system property is "true"; the same property also stops setupQueueHandlers
	 * from starting the keep-alive thread.
	 */
	protected boolean bL2 = false;
	
	/**
	 * Two-byte command codes; getControllerCommand writes such a code as a high byte and a low
	 * byte.
	 */
	private static final int READ_FLASH_DATA                   = 0x8004;
	private static final int READ_OPERATIONAL_DATA             = 0x8005;
	private static final int READ_MULTI_USER_DATA              = 0x8006;
	private static final int READ_INDIVIDUAL_CARD_DATA         = 0x8007;
	private static final int WRITE_FLASH__DATA                 = 0x8204;
	private static final int WRITE_CHASSIS_CONTROLLER_ID       = 0x8205;
	private static final int CMD_SET_PORT_INTO_GROUP           = 0x8601;
	private static final int CMD_GET_PORT_GROUP_INFO           = 0X8602;
	private static final int CMD_RELINQUISH_PORT_FROM_GROUP    = 0X8603;
	private static final int CMD_GROUP_START                   = 0X8604;
	private static final int CMD_GROUP_STOP                    = 0X8605;
	private static final int CMD_GROUP_STEP                    = 0X8606;
	private static final int CMD_SYNC_START                    = 0X8607;
	private static final int CMD_SYNC_STOP                     = 0X8608;
	private static final int CMD_SYNC_STEP                     = 0X8609;
	private static final int CMD_GPS                           = 0X860a;
	private static final int CMD_REMOVE_ALL_PORTS_FROM_GROUP   = 0X860d;
	
	private static final int SYS_ENTER_SU_MODE            = 0x8801;
	private static final int SYS_EXIT_SU_MODE             = 0x8802;
	private static final int SYS_RESET                    = 0x8803;
	private static final int SYS_INITIALIZE               = 0x8804;
	private static final int SYS_IMAGE_DOWNLOAD           = 0x8805;
	private static final int SYS_VERIFY_FLASH_PROGRAMMING = 0x8806;
	private static final int SYS_SET_IP_ADDRESS           = 0x8807;
	private static final int SYS_SET_MAC_ADDRESS          = 0x8808;
	private static final int SYS_SET_SERIAL_NUMBER        = 0x8809;
	private static final int SYS_PAUSE_TRANSMISSION       = 0x880a;
	private static final int SYS_RESTART_TRANSMISSION     = 0x880b;
	private static final int SYS_CLOSE_CONNECTION         = 0x880c;
	private static final int SYS_SET_SINGLE_USER_MODE     = 0x8811;
	private static final int SYS_SET_MULTI_USER_MODE      = 0x8812;
	private static final int SYS_SET_CARD_OWNERSHIP       = 0x8813;
	private static final int SYS_GET_CARD_OWNERSHIP_DETAILS= 0x8814;
	private static final int SYS_RELINQUISH_CARD_OWNERSHIP = 0x8815;
	private static final int SYS_LOGIN                    = 0x8816;
	private static final int SYS_LOGOUT                   = 0x8817;
	private static final int SYS_ENABLE_CMD_RECORDING     = 0x8818;
	private static final int SYS_DISABLE_CMD_RECORDING    = 0x8819;
	private static final int SYS_PLAYBACK_CMD             = 0x881a;
	private static final int SYS_DISABLE_LOGIN            = 0x881b;
	private static final int SYS_ENABLE_LOGIN             = 0x881c;
	private static final int SYS_WHO_AM_I                 = 0x881d;
	
		
	private static final int DIAG_WRITE_TO_MEMORY_ADDRESS  = 0x8a01;
	private static final int DIAG_READ_FROM_MEMORY_ADDRESS = 0x8a02;
	private static final int DIAG_RUN_LOCAL_RAM_VERIFICATION    = 0x8a03;
	private static final int DIAG_RUN_SEEQ_LOOPBACK_TEST   = 0x8a04;
	private static final int DIAG_RUN_FLASH_CRC_TEST       = 0x8a05;
	private static final int DIAG_UPLOAD_ERROR_LOG_EVENT   = 0x8a06;

	
    ///////////////////////////////////////////////////////////////
	// Constructors & Destructors
    ///////////////////////////////////////////////////////////////
    public HighDensityController(SMBConnection conn) throws TCException
    {
		super(conn);

		// Only the exact value "true" selects L2 mode; a missing property or any other value takes
		// the else branch. In L2 mode the write FIFO is told there are 12 cards and the controller
		// info is not decoded.
		String val = System.getProperty("L2");
		if ((val != null) && (val.equals("true")))
		{
			this.fifoWrites.setActualCards(12);
			bL2 = true;
		}
		else
   		{
			this.initControllerInfo();
   		}	
    }
	
	
	///////////////////////////////////////////////////////////////
	// Methods that implement Controller interface functionality
	///////////////////////////////////////////////////////////////

	public void init() throws TCException
	{
		// The model string is the key initProperties uses to choose the message map, so it must be
		// set first.
		strModel = getType();
		// Loads mapMessages. An empty map is only logged, so that failure surfaces next as an
		// Invalid message name exception from getMessageWithName.
		initProperties();
		// Link is sent and its response read before any of the other requests.
		sendMessage(getMessageWithName("Link"));
		short  serialConnectionSignature, serialFlashData, serialOperationalData, serialMultiuserData;

		FirmwareMessage msgConnectionSignature = getMessageWithName("Get Connection Signature");
		FirmwareMessage msgFlashData = getMessageWithName("Get Flash Data");
		FirmwareMessage msgOperationalData = getMessageWithName("Get Operational Data");
		FirmwareMessage msgMultiuserData = getMessageWithName("Get MultiUser Data");

		// All four requests are transmitted before any reply is read, so they are in flight
		// together. Each returned serial number is kept so its own reply can be pulled below.
		serialConnectionSignature = transmitMessage(msgConnectionSignature);
		serialFlashData = transmitMessage(msgFlashData);
		serialOperationalData = transmitMessage(msgOperationalData);
		serialMultiuserData = transmitMessage(msgMultiuserData);
		
		// Replies are fetched by serial number, so each container comes from the reply to its own
		// request.
		this.connectionSignature = retrieveResponse(msgConnectionSignature, serialConnectionSignature).getData();
		this.flashData = retrieveResponse(msgFlashData, serialFlashData).getData();
		this.operationalData = retrieveResponse(msgOperationalData, serialOperationalData).getData();
		this.multiuserData = retrieveResponse(msgMultiuserData, serialMultiuserData).getData();


		// Any missing reply aborts init, so later methods can assume all four containers are set.
		if ( (connectionSignature == null) ||
	            (flashData == null) || 
	            (operationalData == null) || 
	            (multiuserData == null))
	    {
			throw new TCException("Couldn't read connection signature, flash, operational, and multiuser data");
	    }
	         
	}

	public void setupPortGroup() throws TCException 
	{
        // The card count comes from the operational data cached by init, so init must run first; a
        // non-numeric value throws NumberFormatException.
        numberOfCards = Integer.parseInt(operationalData.getProperty( "Number Of Cards Present").getValue());
        if (numberOfCards > 0)
        {
        	// The write FIFO's card count is set to the unique ID of the last listed card, not to
        	// the number of cards: with IDs 1, 2 and 5 it is 5. This step is skipped when no cards
        	// are present.
        	fifoWrites.setActualCards(Integer.parseInt(operationalData.getProperty("Card Unique ID Numbers").getValue(numberOfCards - 1)));
        }
        // Rebuilt from empty on each call so its indexes line up with the card ID list read in
        // this pass.
        this.listCardSignatures = new ArrayList();
        
        this.maxSendSizeController = Integer.parseInt(operationalData.getProperty("Maximum Send Segment Size").getValue());
        
        for (int currentCard = 0; currentCard < numberOfCards; currentCard++) 
        {
        	// A fresh message container is built for each card and filled only with that card's
        	// unique ID before sending.
        	FirmwareMessage msgGetCardSignatureData 
        		= getMessageWithName("Get Card Signature Data");
			PropertyContainer pcCardInfo 
				= ContainerFactory.makeContainerFromStructureList(msgGetCardSignatureData.getStructureList());			
			Property propCardUID = pcCardInfo.getProperty("Card Unique ID Number");
			propCardUID.setValue(operationalData.getProperty("Card Unique ID Numbers").getValue(currentCard));
			
			PropertyContainer pcCardSignature = sendMessage(msgGetCardSignatureData, pcCardInfo).getData();
			if (pcCardSignature == null)
			{
				throw new TCException("Couldn't get card signature of card: " + propCardUID);
			}
			// Appended in loop order, which keeps index currentCard aligned with the Card Unique
			// ID Numbers list that getCardSignature searches.
			listCardSignatures.add(pcCardSignature);
			int remoteCardMaxSendSize = Integer.parseInt(pcCardSignature.getProperty("Maximum Send Segment Size").getValue());
			// this value in this context should be the smallest allowed by all involved controllers and cards
			int maxSendSize = Math.min(this.maxSendSizeController, remoteCardMaxSendSize);
    		final int LLAPD = 0;
			// The card's unique ID serves as its slot number, both for Port placement and for
			// indexing the multiuser Owners Of A Card list.
			int slot = Integer.parseInt(propCardUID.getValue());
			
            int ports = Integer.parseInt(pcCardSignature.getProperty("Number Of Ports").getValue());
            String prodDescription = "";
            // Product Description holds 60 character codes; each is parsed and appended as a char.
            // trim then strips leading and trailing spaces and control characters.
            for (int y = 0; y < 60; y++) 
            {
            	prodDescription 
            		= prodDescription + (char)Integer.parseInt(pcCardSignature.getProperty("Product Description").getValue(y));
            }
            prodDescription = prodDescription.trim();
        
            // This is string concatenation of the two property values: a family of "7" and a
            // unique ID of "3" give "73".
            String cardIDUID 
            	=  pcCardSignature.getProperty("Product Family ID").getValue() 
            			+ pcCardSignature.getProperty("Card Unique ID").getValue();
        
            // Looks up this card's owners entry by slot, so the slot must be a valid index into
            // that list.
            int owner 
            	= Integer.parseInt(multiuserData.getProperty("Owners Of A Card").getValue(slot));

            for (int j = 0; j < ports; j++) 
            {
            	Port portNew = new Port(this.getName(),
                								LLAPD, // should always be 0
                								slot,
                								j,
                                                prodDescription,
                                                cardIDUID,
                                                this, 
                                                maxSendSize);
     
            	// Owner id -3 marks a card with no owners in the multiuser data and -4 a card with
            	// any owners. updatePortOwnershipStatus and the reserve and release methods test
            	// these same values.
            	if (owner == 0)
            	{
                   portNew.setOwnerId(-3);
           		}
            	else
            	{
                    portNew.setOwnerId(-4);
            	}
            	// Ports are added in card order, then in port order within each card.
            	portGroup.add(portNew);
            }            
        }
    }	
	
	
	public void unlink() throws TCException
	{                                     
		// A TCIOException from the UnLink exchange is rethrown as a TCException; other
		// TCExceptions pass through unchanged.
		try
		{
			sendMessage(getMessageWithName("UnLink"));
		}
		catch (TCIOException se)
		{
			throw new TCException("Error logging out from controller: " + se);
		}

	}
	

	 public void finalize() throws Throwable
	 {
	 	// Sends UnLink when the garbage collector finalizes the object; if unlink throws,
	 	// super.finalize is not reached.
	 	unlink();
	 	super.finalize();		
	 }

	public String readRawCommand(short serial) throws TCException
	{
		// A null raw message means no response is stored for this serial yet; the error text names
		// the current timeout.
		String rawResponse = queueReads.getRawMessage(serial);
		if (rawResponse == null)
		{
			String message 
				= "The response for command /w serialnumber=" + serial + " is not available at this time.  "
				+ "Please retry at later time.  " + "Timeout is currently " + getTimeout() + " milliseconds.";
			Log.write(message, Utility.LEVEL_ERROR);
			throw new TCException(message);
		}
			
		return rawResponse;
	}

	public short writeRawCommand(String[] message, String name, short serialNumber) throws TCException
	{
		// Queues the fragments under the caller's serial number, with slot 0.
		return writeRawCommand(message, name, serialNumber, 1, 0);
	}	

	public short writeRawCommand(String[] message, String name, int slotID) throws TCException
	{
		// Draws a new serial number. Here the third parameter is an int, while the other
		// three-argument overload takes a short, so passing a short variable selects that other
		// overload instead.
		return writeRawCommand(message, name, getSerialNumber(), 1, slotID);
	}
	
	public short writeRawCommand(String[] message, String name, short serialNumber, int fragmentCount, int slotID) throws TCException
	{

		// The fragment count is recorded against the serial before any fragment is queued, so all
		// the pieces sharing that serial are announced up front.
		fifoWrites.addFragmentCount(serialNumber, message.length);
		for (int i = 0; i < message.length; i++)
		{
			// Overwrites the caller's array entry with the serial-stamped copy, so the array is
			// changed in place.
			message[i] = SerializeCommand(message[i], serialNumber);
			// Every fragment is queued with the same serial and slot, and the name is logged once
			// per fragment when one is given.
			fifoWrites.addRawMessage(message[i], name, serialNumber, slotID);
			if (name != null)
			{
				Log.write(name, Utility.LEVEL_RAWCOMM_ACTION_C);
			}
		}
		return serialNumber;

	}
	

    /**
     *	Returns the name of this controller
     */
	public String toString()
	{
		return "High-Density Controller";
	}

    /**
     *   Returns short information about this controller
     * @return Description of this controller including its connection
     */
	public String getShortDescription()
	{
		// Appends the connection's own string form in parentheses.
		return toString() + " (" + conn.toString() + ")";
	}

	protected void setupQueueHandlers()
	{
    	// The write FIFO is shared by both threads: the writer receives it directly, and the
    	// reader receives it alongside queueReads, which readRawCommand later searches for
    	// responses.
    	fifoWrites = new MessageFIFO(MAX_QUEUE_SIZE, MAX_CONTROLLER_QUEUE_SIZE);
		fifo = new SerialNumberFIFO();
    	threadWrites = new HighDensityWriteHandlerThread(fifoWrites, conn);
    	// Daemon threads do not keep the JVM running once the other threads have ended.
    	threadWrites.setDaemon(true);
    	threadWrites.start();
    	threadReads  = new HighDensityReadHandlerThread (queueReads, fifoWrites, conn);
    	threadReads.setDaemon(true);
    	threadReads.start();
		// The keep-alive thread is always created but is started only outside L2 mode, using the
		// same property test as the constructor.
		keepAlive = new KeepAliveThread(this, TCP_TIMEOUT, DUMMY_MESSAGE);
		String val = System.getProperty("L2");
		if ((val == null) || (!val.equals("true")))
		{
			keepAlive.setDaemon(true);
			keepAlive.start();		
		}
	}
	
	private String getControllerCommand(int command)
	{
		char[] buff = new char[2];
		// Splits a 16-bit code into a high byte and a low byte: 0x8801 becomes chars 0x88 and
		// 0x01, which are written at positions 20 and 21.
		buff[0] = (char)((command & 65280) >> 8);
		buff[1] = (char)(command & 255);
		StringBuffer sb = getDefaultCommandTemplate();
		sb.replace(20, 22, new String(buff));	
		return sb.toString();
	}

	private String getControllerCommand(int command, String payload)
	{
		char[] buff = new char[2];
		buff[0] = (char)((command & 65280) >> 8);
		buff[1] = (char)(command & 255);
		StringBuffer sb = getDefaultCommandTemplate();
		sb.replace(20, 22, new String(buff));
		// The value at positions 6 to 9 is the payload length plus 14, written big-endian with one
		// byte per char; a 10-char payload gives 24, stored as 0, 0, 0, 24.
		int newLength = 14 + payload.length();
		buff = new char[4];
		buff[0] = (char)((newLength & -16777216) >> 24);
		buff[1] = (char)((newLength & 16711680) >> 16);
		buff[2] = (char)((newLength & 65280) >> 8);
		buff[3] = (char)(newLength & 255);
		sb.replace(6, 10, new String(buff));  // replace message length
		// The bare payload length goes big-endian into positions 26 to 29, and then the payload is
		// appended after the template.
		int messageLength = payload.length();
		buff = new char[4];
		buff[0] = (char)((messageLength & -16777216) >> 24);
		buff[1] = (char)((messageLength & 16711680) >> 16);
		buff[2] = (char)((messageLength & 65280) >> 8);
		buff[3] = (char)(messageLength & 255);
		sb.replace(26, 30, new String(buff));
		return sb.toString() + payload;
	}

	private String SerializeCommand(String command, short serialNumber)
	{
		StringBuffer sb = new StringBuffer(command);
		// Stamps the serial at positions 24 and 25, high byte first: serial 0x0102 gives chars 1
		// and 2. The masks keep 16 bits, so a negative short still yields two bytes. The command
		// must be at least 26 chars long or setCharAt throws.
		sb.setCharAt(24, (char)((serialNumber & 0xFF00) >> 8));
		sb.setCharAt(25, (char)(serialNumber & 255));
		return sb.toString();
	}
	
    ///////////////////////////////////////////////////////////////
	// LLAP Interface Methods that we override
	///////////////////////////////////////////////////////////////
	
	public String getType() 
	{
		// The value returned here becomes strModel and so selects the message map in
		// initProperties.
		return "";
	}
	
	  /**
	   * Get the Firmware Version data for this High Density Controller.
	
	   */	
	public String getFirmwareVersion() 
	{
		// Returns the string built by initControllerInfo, or the default when that method has not
		// run, as in L2 mode.
		return this.strFirmwareVersion;
	}
	
	  /**
	   * Convert Firmware number to a string interpretation.
	
	   */	
	
	public String convertFirmwareNumberToStringFormat(long firmwareNumber) 
	{
		StringBuffer sb = new StringBuffer();
		// Values outside 0 to 0xFFFFFFFF are reported as invalid rather than decoded.
		long detectTooBigOneMote = Long.decode("0xFFFFFFFF").longValue(); 
		String result = "";
		if ( (firmwareNumber < 0L) || (firmwareNumber > detectTooBigOneMote) )
		{
			sb.append("Invalid firmwareNumber=").append(firmwareNumber);
			result = sb.toString();
		}
		else
		{
			// The top two bits select the release type, and masking with 0x03 keeps the index
			// within 0 to 3 for releaseTypeString.
			int prodRelease=(int)( (firmwareNumber & 0xC0000000) >> 30);
		    prodRelease &=0x03;
		    sb.append(this.releaseTypeString[prodRelease]).append(": ");
		    int newNum = (int)(firmwareNumber & 0x3FFFFFFF);		    
		    int major = newNum / 10000000;
		    int minor = (newNum % 10000000) / 100000;
		    int build = (newNum % 100000) / 100;
		    int patch = newNum % 100;		    
		    sb.append(major).append(".").append(minor).append(".").append(build).append(".").append(patch); 
		    result = sb.toString();			
		}
		return result;
	}

	/**
	   * Get the Card Firmware Versions for cardNumber.

	   */	
	public String getCardFirmwareVersion(int cardNumber) 
	{
		// Negative or unknown card IDs keep this message as the result instead of throwing.
		String result = "Card #" + cardNumber + " doesn't exist.";
		if (cardNumber >= 0)
		{
			// cardNumber is looked up as a card unique ID, not as a position in the list.
			PropertyContainer cardSig = getCardSignature(cardNumber);
			if (cardSig != null)
			{
			    // A non-numeric version value throws NumberFormatException.
			    long firmwareNumber = Long.parseLong(cardSig.getProperty("Firmware Version Number").getValue());
			    result = convertFirmwareNumberToStringFormat(firmwareNumber);
			}
		}
		return result;			
	}
	
	private StringBuffer getDefaultCommandTemplate()
	{
		char[] buff = new char[] { };
		StringBuffer sb = new StringBuffer(new String(buff));
		return sb;
	}

	///////////////////////////////////////////////////////////////
	// Methods from Controller Interface
	///////////////////////////////////////////////////////////////
	public Collection getCommandNames()
	{		
		// Collects the names of messages that have no structures and no returned message, which
		// can therefore be sent with an empty container.
		StringSet ss = new StringSet();
		Collection items =  mapMessages.values();
		for (Iterator i = items.iterator(); i.hasNext();)
		{
			FirmwareMessage currentMessage = (FirmwareMessage)i.next();
			if (currentMessage.getTotalStructureCount() == 0)
			{
				String rtn = currentMessage.getReturnedMessageName();
				// A null returned name and an empty one are both treated as having no reply
				// message.
				if ( (rtn == null) || ( (rtn != null) && rtn.equals("") ) )
				{					
					ss.add(currentMessage.getName());
				}				
			}
		}
		return ss;
	}

	public boolean supportsCommand(String cmd)
	{
		// The name set is rebuilt from mapMessages on every call.
		Collection commands = getCommandNames();
		return commands.contains(cmd);
	}
	
	public void sendCommand(String cmd) throws TCException
	{
		// Sends with an empty container and reads the reply. The IncomingMessage is then dropped,
		// so an error reply raises no exception here.
		sendMessage(getMessageWithName(cmd), new PropertyContainerImpl());
	}	

	public IncomingMessage sendMessage(String messageName, PropertyContainer cntr) throws TCException
	{
		FirmwareMessage	rxMsg 
	    	= getMessageWithName(messageName);
		// The message is looked up by name, which throws for an unknown name.
		return sendMessage(getMessageWithName(messageName), cntr);
	}
		
	public IncomingMessage sendMessage(FirmwareMessage msg, PropertyContainer cntr) throws TCException
	{
		// Transmits the message, then reads the reply stored under the serial number that
		// transmission returned.
		return retrieveResponse(msg, transmitMessage(msg, cntr));		
	}

	public IncomingMessage sendMessage(FirmwareMessage msg) throws TCException
	{
		return sendMessage(msg, new PropertyContainerImpl());
	}
	
	public short transmitMessage(FirmwareMessage messageName) throws TCException
	{
		return transmitMessage(messageName, new PropertyContainerImpl());
	}
	
	public short transmitMessage(FirmwareMessage messageName, PropertyContainer cntr) throws TCException
	{
		String val = "<no name>";
		if (messageName.getName() != null)
		{
			val = messageName.getName();
		}
		// The fragments and the message name, which may be null, go to writeRawCommand; the serial
		// number it returns identifies the reply.
		return this.writeRawCommand(messageToString(messageName, cntr), messageName.getName());
	}
	
	public String[] messageToString(FirmwareMessage messageName, PropertyContainer cntr) throws TCException
	{		
		// Packs the container into a CharList, encodes it with the message's engine and IDs, then
		// splits it into fragments no larger than maxSendSizeController. The unencoded packed
		// length is passed alongside the encoded chars.
		Packer packer = messageName.getPacker();
	    CharList cl = packer.pack(cntr);
	    Encoding enc = messageName.getEncoding();
	    CharList encapMessage = enc.encode(messageName.getEngine(), messageName.getMessageID(), messageName.getStringMessageID(), cl);
	    Encapsulation encap = messageName.getEncapsulation();
	    return encap.encapsulate(encapMessage.toCharArray(), cl.size(), 0, 0, 0, null, messageName.getEngine(), messageName.getStringMessageID(),
	            messageName.getMessageID(), enc, this.maxSendSizeController);
	}
	
	
	public IncomingMessage retrieveResponse(FirmwareMessage messageName, short serialNumber) throws TCException
	{
		IncomingMessage imsg = new IncomingMessage();
		// The raw reply is read first, which throws if nothing is stored for the serial yet.
		String rawResponse = this.readRawCommand(serialNumber);
		String returnedMessageName = messageName.getReturnedMessageName();
		if (returnedMessageName != null)
		{
			// Interning lets the identity test below match an empty name just as equals would.
			returnedMessageName = returnedMessageName.intern();
		}
		// Messages with no returned message get only an error check; the rest are decoded using
		// the returned message's structures.
		if ((returnedMessageName == null) || (returnedMessageName == EMPTY_STRING))
		{
			imsg = decodeError(rawResponse, messageName.getName());
		}
		else
		{
			imsg = stringToParams(rawResponse, returnedMessageName);
		}
		return imsg;
	}
	
    private IncomingMessage decodeError(String message, String messageID) throws TCException
    {
        IncomingMessage imsg = new IncomingMessage();
        FirmwareMessage messageName 
        	= getMessageWithName(messageID);
        Encapsulation encap = messageName.getEncapsulation();
        // The error test uses the encapsulation of the named message; on success the no-argument
        // setErrorCode is used.
        if (!encap.isMessageError(message))
        {
            Log.write("Received message is not in error", Utility.LEVEL_ENCODING);
            imsg.setError(false);
            imsg.setErrorCode();
            return imsg;
        }
        Log.write("Received message is in ERROR", Utility.LEVEL_ENCODING);
        imsg.setError(true);
        imsg.setErrorCode(encap.getErrorCode(message));
        return imsg;
    }	
	
	public IncomingMessage stringToParams(String message, String messageID) throws TCException
	{
		CharList cl = null;	
		// messageID names the returned message. Its error check runs first, and decoding happens
		// only when no error is flagged.
		IncomingMessage imsg = decodeError(message, messageID);
	        FirmwareMessage messageName = this.getMessageWithName(messageID);
	        Encapsulation encap = messageName.getEncapsulation();
	        if (!imsg.getError())
	        {
	            Log.write("Received message is not in error", Utility.LEVEL_ENCODING);
	            String gpb = encap.extract(message);
	            Encoding enc = messageName.getEncoding();
	            // A null decode leaves the error flag false, sets error code -1 and attaches no
	            // data.
	            cl = enc.decode(gpb, messageName);
	            if (cl != null)
	            {
	            	Log.write(new Object[] { "Decoded as '", cl, "'" }, Utility.LEVEL_ENCODING);
	            	Log.write("Result message: " + messageName, Utility.LEVEL_DEBUG);
	    	        PropertyContainerImpl cntr = new PropertyContainerImpl();
	                Packer packer = messageName.getPacker();
	    	        // Fills a new container from the decoded chars, following the message's
	    	        // structure list.
	    	        packer.unpack(cl, messageName.getStructureList(), cntr);
	    	        imsg.setData(cntr);
	            }
	            else
	            {
	                imsg.setErrorCode(-1);
	            }            
	        }
	        
	    return imsg;
	}
	
	
	
	///////////////////////////////////////////////////////////////
	// LLAP Helper Functions - Set up the functions that work with the Java binding of the firmware xml definitions
	///////////////////////////////////////////////////////////////
	/**Loads messages from properties file*/
	protected void initProperties() 
	{
		try
		{
			// Both lookups go through the PortPropertyFile singleton; the structure collection is
			// not keyed by model.
			final PortPropertyFile ppf = PortPropertyFile.singleton();
			mapMessages = ppf.getFWMessageMap(strModel);			
			if (mapMessages.size() == 0) 
			{
				throw new TCException("No messages found for the Controller: " + strModel);
		    }
			clxStructures = ppf.getFWStructureCollection();
		    if (clxStructures.size() == 0) 
		    {
		    	throw new TCException("No structures found for the controller: " + strModel);
		    }	    	
		}
	    catch (TCException se)	
	    {
	        // Failures are logged and swallowed, so init continues and the later message lookups
	        // fail instead.
	        Log.write("Error configuring capabilities of controller:" + strModel + ", " + se, Utility.LEVEL_ERROR);
	    }

	}
	
	public Collection getMessages()
	{
		return mapMessages.values();
	}
	
	public FirmwareMessage getMessageWithName(String name) throws TCException
	{
		FirmwareMessage rtnValue = null;
		// Unknown names throw rather than return null, so callers need no null check.
		rtnValue = (FirmwareMessage)mapMessages.get(name);
		if (rtnValue == null)
		{
			throw new TCException("Invalid message name '" + name + "'");
		}
		return rtnValue;
	}
	
	
	public void setStatusPollerIntervalMillis(long intervalMillis)
	{
		this.statusPollerIntervalMillis = intervalMillis;
	}
	
	public long getStatusPollerIntervalMillis()
	{
		return this.statusPollerIntervalMillis;
	}

	public void updatePortOwnershipStatus() throws TCException
	{
		try
		{
			synchronized (this.multiuserData)
			{
				// Fetches fresh multiuser data and replaces the cached copy, which setupPortGroup
				// and isSlotReservedByTestCenter also read.
				PropertyContainer data = sendMessage(getMessageWithName("Get MultiUser Data")).getData();
				if (data == null)
				{
					throw new TCException("No multiuser data");
				}
				this.multiuserData = data;
				for (int j = 0; j < portGroup.size(); j++) 
				{
					Port activePort = portGroup.portAt(j);
					// Only ports with id -3 or -4 are recomputed; ports holding any other owner id
					// keep it.
					if ((activePort.getOwnerId() == -4) || (activePort.getOwnerId() == -3))
					{
						short cardOwners 
							= Short.parseShort(multiuserData.getProperty("Owners Of A Card").getValue(activePort.getSlot()));
						// This connection's bit in the owners mask: Connection Id 2 gives 4. An
						// owners value of 0 sets -3, a value of 6 sets -4, and a value of exactly
						// 4 leaves the id unchanged.
						short connectionSig
							= (short)(1 << Integer.parseInt(connectionSignature.getProperty("Connection Id").getValue()));
			            if (cardOwners == 0)
			            {
			            	activePort.setOwnerId(-3);
			            }
			            else if (cardOwners != connectionSig)
			            {
			            	activePort.setOwnerId(-4);
			            }
					}
				}			
			}
		}
		catch (Exception e)
		{
			// Every failure, including NumberFormatException and the missing-data case, is
			// rewrapped together with the original exception's text.
			throw new TCException("HighDensityController::updatePortOwnershipStatus: " + e);
		}
	}

	public int getCurrentOwnerOfPort(int slot, int port) throws TCException
	{	
		int controllerOwnerID = 0;
		// Ownership is refreshed first, so every call sends a Get MultiUser Data request.
		this.updatePortOwnershipStatus();
		// Ports are located with 0 as the first coordinate, as everywhere else in this class.
		Port activePort = portGroup.portAtLocation(0, slot, port);
		if (activePort == null)
		{
			throw new TCException("HighDensityController::getCurrentOwnerOfSlot: couldn't find Java Object representing port at slot=" + 
					slot + ", port=" + port);
		}
		else
		{
			controllerOwnerID = activePort.getOwnerId();
		}
		return controllerOwnerID;
	}
	
	private boolean isSlotReservedByTestCenter(int cardNum)
	{
		boolean rtnValue = false;
		// True only when the owners value equals this connection's bit exactly: with Connection Id
		// 1, giving bit 2, an owners value of 2 is true but 3 is false.
		String cardOwners = multiuserData.getProperty( "Owners Of A Card" ).getValue(cardNum);
		short intCardOwners 
			= Short.parseShort(cardOwners);
		short connectionSig
			= (short)(1 << Integer.parseInt(connectionSignature.getProperty("Connection Id").getValue()));
        if (intCardOwners == connectionSig)
        {
        	rtnValue = true;
        }		
		return rtnValue;
	}	

	private int getReservedPortCount(int slot) throws TCException
	{
		int rtnValue = 0;
		PropertyContainer pcCardSignature = getCardSignature(slot);
		if (pcCardSignature == null)
		{
			throw new TCException("HighDensityController::getReservedPortCount: couldn't find card  at slot=" + slot);
		}
		int totalPorts = Integer.parseInt(pcCardSignature.getProperty("Number Of Ports").getValue());
		// Counts the ports on the card whose owner id is neither -3 nor -4; any missing Port
		// throws.
		for (int j = 0; j < totalPorts; j++)
		{
			Port activePort = portGroup.portAtLocation(0, slot, j);
			if (activePort == null)
			{
				throw new TCException("HighDensityController::getReservedPortCount: couldn't find Java Object representing port at slot=" + 
						slot + ", port=" + j);
			}
			else
			{
				int currentOwner = activePort.getOwnerId();
				if ((currentOwner != -4) && (currentOwner != -3))
				{
					rtnValue++;
				}
			}
			
		}
		return rtnValue;
	}	
	
	public int reservePort(int slot, int port, int owner, int newOwner)  throws TCException
	{
		int controllerOwnerID = owner;		
		
		// Ownership is refreshed before deciding, so the decision rests on current multiuser data.
		this.updatePortOwnershipStatus();
		PropertyContainer pcCardSignature = getCardSignature(slot);
		if (pcCardSignature == null)
		{
			throw new TCException("HighDensityController::reservePort: couldn't find card  at slot=" + slot);
		}
		
		Port activePort = portGroup.portAtLocation(0, slot, port);
		if (activePort == null)
		{
			throw new TCException("HighDensityController::reservePort: couldn't find Java Object representing port at slot=" + 
					slot + ", port=" + port);
		}
		else
		{
			int controller = activePort.getOwnerId();
			// A newOwner of -4 only queries: the current id is returned and nothing is sent or
			// changed.
			if (newOwner == -4)
			{
				controllerOwnerID = controller;
			}
			else
			{
                // From id -3, a request for -3 does nothing. Any other owner claims the port,
                // sending Reserve A Card for the slot unless this connection alone already holds
                // the card.
                if (controller == -3)
                {
                	if (newOwner == -3)
                	{
                		controllerOwnerID = -3;
                	}
                	else
                	{
                		if (!this.isSlotReservedByTestCenter(slot))
                		{
            				FirmwareMessage msgReserveCard 
        						= getMessageWithName("Reserve A Card");
            				PropertyContainer pcCardInfo 
            					= ContainerFactory.makeContainerFromStructureList(msgReserveCard.getStructureList());			
            				Property propUnit = pcCardInfo.getProperty("unit");
            				propUnit.setValue("1");
            				Property propCard = pcCardInfo.getProperty("card"); 
            				propCard.setValue(String.valueOf(slot));
            				sendMessage(msgReserveCard, pcCardInfo);                			
                		}
                		activePort.setOwnerId(newOwner);
                		controllerOwnerID = newOwner;
                	}
                }
				else if (controller == owner)
				{
					if (newOwner == owner)
					{
						controllerOwnerID = owner;
					}
					else
					{
						activePort.setOwnerId(newOwner);
						controllerOwnerID = newOwner;
					}
				}
				else
				{
					// The port is held by a different id, so nothing changes and that id is
					// returned. Callers compare the result with newOwner to learn whether the
					// request took effect.
					controllerOwnerID = controller;
				}

			}
		}
			
		return controllerOwnerID;
	}

	public int releasePort(int slot, int port, int owner) throws TCException
	{
		int controllerOwnerID = -3;		
		this.updatePortOwnershipStatus();
		PropertyContainer pcCardSignature = getCardSignature(slot);
		if (pcCardSignature == null)
		{
			throw new TCException("HighDensityController::reservePort: couldn't find card  at slot=" + slot); 				
		}
		Port activePort = portGroup.portAtLocation(0, slot, port);
		if (activePort == null)
		{
			throw new TCException("HighDensityController::releasePort: couldn't find Java Object representing port at slot=" + 
					slot);
		}
		else 
		{
			int controller = activePort.getOwnerId();
			// Only the recorded owner may release a port, and ids -3 and -4 are never released.
			if ((controller == owner) && (controller != -3) && (controller != -4))
			{
				// The count is taken before this port is reset, so it includes this port. A count
				// of 1 means this is the card's last held port, so Release A Card is sent for the
				// slot.
				int reservedPorts = getReservedPortCount(slot); 
				if (reservedPorts == 1)
				{
					FirmwareMessage msgReleaseCard 
						= getMessageWithName("Release A Card");
                    PropertyContainer pcCardInfo 
                    	= ContainerFactory.makeContainerFromStructureList(msgReleaseCard.getStructureList());
    				Property propUnit = pcCardInfo.getProperty("unit");
    				propUnit.setValue("1");
    				Property propCard = pcCardInfo.getProperty("card");
    				propCard.setValue(String.valueOf(slot));
                    sendMessage(msgReleaseCard, pcCardInfo);
                    activePort.setOwnerId(-3);
                    controllerOwnerID = -3;
				}
				else
				{
					activePort.setOwnerId(-3);
                    controllerOwnerID = -3;
				}
			}
			else
			{
				// Otherwise nothing changes and the current id is returned.
				controllerOwnerID = controller;
			}
		}				
		return controllerOwnerID;		
	}
	
	public PropertyContainer getCardSignature(int cardUID)
	{
		PropertyContainer rtnValue = null;
		if (cardUID >= 0)
		{
			// Searches the card ID list in the cached operational data, and the matching index
			// picks the signature from listCardSignatures, so setupPortGroup must have run.
			// Negative or unknown IDs return null.
			int numCards = Integer.parseInt(operationalData.getProperty("Number Of Cards Present").getValue());
			for (int j = 0; j < numCards; j++)
			{
				int ui = Integer.parseInt(operationalData.getProperty("Card Unique ID Numbers").getValue(j));
				if (ui == cardUID)
				{
					rtnValue = (PropertyContainer)this.listCardSignatures.get(j);
					break;
				}
			}			
		}
		return rtnValue;
	}
	
	protected boolean reserve(int owner, int slot, int port)  throws TCException
	{
		int controllerOwnerID = 0;	
		PropertyContainer pcCardSignature = getCardSignature(slot);
		if (pcCardSignature == null)
		{
			throw new TCException("HighDensityController::reservePort: couldn't find card  at slot=" + slot);
		}
		// Reserves the whole card, then marks every port on it with owner id -5; it returns true
		// or throws.
		FirmwareMessage msgReserveCard 
			= getMessageWithName("Reserve A Card");
        PropertyContainer pcCardInfo 
        	= ContainerFactory.makeContainerFromStructureList(msgReserveCard.getStructureList());			
		Property propUnit = pcCardInfo.getProperty("unit");
		propUnit.setValue("1");
		Property propCard = pcCardInfo.getProperty("card"); 
		propCard.setValue(String.valueOf(slot));
		sendMessage(msgReserveCard, pcCardInfo);
		int totalPorts = Integer.parseInt(pcCardSignature.getProperty("Number Of Ports").getValue());
		for (int j = 0; j < totalPorts; j++)
		{
			Port activePort = portGroup.portAtLocation(0, slot, j);
			if (activePort == null)
			{
				throw new TCException("HighDensityController::reserve: couldn't find Java Object representing port at slot=" + 
						slot + ", port=" + j);
			}
			else
			{
				activePort.setOwnerId(-5);
			}			
		}		
		return true;
	}	

	protected boolean release(int owner, int slot, int port)  throws TCException
	{
		int controllerOwnerID = 0;	
		PropertyContainer pcCardSignature = getCardSignature(slot);
		if (pcCardSignature == null)
		{
			throw new TCException("HighDensityController::reservePort: couldn't find card  at slot=" + slot);
		}
		// Releases the whole card, then resets every port on it to -3 regardless of its previous
		// owner; it returns true or throws.
		FirmwareMessage msgReleaseCard 
			= getMessageWithName("Release A Card");
        PropertyContainer pcCardInfo 
        	= ContainerFactory.makeContainerFromStructureList(msgReleaseCard.getStructureList());			
		Property propUnit = pcCardInfo.getProperty("unit");
		propUnit.setValue("1");
		Property propCard = pcCardInfo.getProperty("card"); 
		propCard.setValue(String.valueOf(slot));
		sendMessage(msgReleaseCard, pcCardInfo);
		int totalPorts = Integer.parseInt(pcCardSignature.getProperty("Number Of Ports").getValue());
		for (int j = 0; j < totalPorts; j++)
		{
			Port activePort = portGroup.portAtLocation(0, slot, j);
			if (activePort == null)
			{
				throw new TCException("HighDensityController::reserve: couldn't find Java Object representing port at slot=" + 
						slot + ", port=" + j);
			}
			else
			{
				activePort.setOwnerId(-3);
			}			
		}		
		return true;
	}	
	

	/**
	 * These getters return the parts decoded by initControllerInfo, which stay 0 when it has not
	 * run or the number was invalid.
	 */
	public int getFirmwareReleaseType() 
	{
		return this.firmwareReleaseType;
	}
	
	public int getFirmwareMajorVersion() 
	{
		return this.firmwareMajorVersion;
	}
	
	public int getFirmwareMinorVersion() 
	{
		return this.firmwareMinorVersion;
	}
	
	public int getFirmwareBuildVersion() 
	{
		return this.firmwareBuildVersion;
	}
	
	public int getFirmwarePatchVersion() 
	{
		return this.firmwarePatchVersion;	
	}	


	/**
	 * The Product Serial Number from the flash data, empty until initControllerInfo runs.
	 */
	public String getHWSerialNumber() 
	{
		return this.serialNumber;
	}	
	
	public String getFlashVersion() 
	{
		return this.flashVersion;
	}		
	
	 /**
	   * Initialize the Firmware Version data for this High Density Controller.
	   */	
	void initControllerInfo() 
	{
		StringBuffer sb = new StringBuffer();
		// Uses the same decoding as convertFirmwareNumberToStringFormat, but also keeps each part
		// in the firmware fields.
		long detectTooBigOneMote = Long.decode("0xFFFFFFFF").longValue(); 
		long controllerFirmwareNumber = Long.parseLong(operationalData.getProperty("Controller Firmware Version Number").getValue());
		if ( (controllerFirmwareNumber < 0L) || (controllerFirmwareNumber > detectTooBigOneMote) )
		{
			this.strFirmwareVersion = "Invalid firmwareNumber=" + controllerFirmwareNumber;
		}
		else
		{
			this.firmwareReleaseType = (int)( (controllerFirmwareNumber & 0xC0000000) >> 30);
		    this.firmwareReleaseType &=0x03;
			sb.append(this.releaseTypeString[this.firmwareReleaseType]).append(": ");
			// After masking, the value is at most 0x3FFFFFFF and fits in an int, so the casts
			// below lose nothing; the major version can reach 107.
			controllerFirmwareNumber &= 0x3FFFFFFF;
    		this.firmwareMajorVersion = (int)controllerFirmwareNumber / 10000000;
    		this.firmwareMinorVersion = ((int)controllerFirmwareNumber % 10000000) / 100000;
    		this.firmwareBuildVersion = ((int)controllerFirmwareNumber % 100000) / 100;
    		this.firmwarePatchVersion = ((int)controllerFirmwareNumber) % 100;
    		sb.append(this.firmwareMajorVersion).append(".").append(this.firmwareMinorVersion).append(".")
    		  .append(this.firmwareBuildVersion).append(".").append(this.firmwarePatchVersion);					
			strFirmwareVersion = sb.toString();
		}
		
		// The serial number and flash version are read whether or not the firmware number was
		// valid.
		this.serialNumber = this.flashData.getProperty("Product Serial Number").getValue();
		this.flashVersion = this.flashData.getProperty("Data Format Version Number").getValue();
	}
	
	public Encapsulation getEncapsulation()
	{
		// Returns the process-wide BinaryEncapsulation singleton.
		return BinaryEncapsulation.singleton();
	}	
  }
