package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/** The ClassicController handles some communication details specific
 *  to the SMB-200(0) class of product.
 */
public class ClassicController extends Controller {

  /**
   * Capacity of the outgoing MessageFIFO created in setupQueueHandlers.
   */
  private static final int MAX_QUEUE_SIZE = 20;

  private static String DUMMY_MESSAGE = "Get Operational Mode";
  protected String strModel; // tells model type
  protected Map mapMessages;
  protected Collection clxStructures;
  protected String strFirmwareVersion = "Unknown Firmware Version";
  protected int firmwareReleaseType = 0;
  protected int firmwareMajorVersion = 0;
  protected int firmwareMinorVersion = 0;
  protected int firmwareBuildVersion = 0;
  protected int firmwarePatchVersion = 0;
  protected String serialNumber="";
  protected String flashVersion="", hardwareVersion;
  protected SerialNumberFIFO fifo;
  private static String STR_CARD_LIST_REQUEST_PREFIX = "AH WHO ";
  /**
   * Passed to encapsulate as the segment limit, but ClassicEncapsulation always returns each
   * command as one string, so nothing is split.
   */
  private static int MAX_SEG_SIZE = Integer.MAX_VALUE;

  public ClassicController(SMBConnection connection) throws TCException {
    super(connection);
	// The version is read with a raw "ver" command because no named messages are loaded until
	// init. The raw reply is stored first. If it has an FV field, decodeFirmwareVersionString
	// replaces it with a formatted string.
	strFirmwareVersion = readRawCommand(writeRawCommand(new String[]
	    { "ver\r\n" }, "Version Request"));
	// Parse it into its components.
	initControllerInfo(strFirmwareVersion);
  }

  public void init() throws TCException {
    try{
      // Must run before initProperties, which looks up the message map by this model string.
      strModel = getType();  // Set the model type string for the connected
        						 // controller.

      initProperties();
// Set the controller into Remote mode.
      sendCommand("Set Remote Operation Mode");

      // Needs mapMessages from initProperties. Mode "1" marks a multi-user controller. Any other
      // value makes setupPortGroup treat the controller as single-user.
      if(sendMessage(getMessageWithName("Get Operational Mode")).getData().
        getProperty("Mode").getValue().equals("1"))
        //getProperty("Mode")  returns a Java Property  object which represents the mode
        // that the controller is in
        blnMultiuserCapable = true;
      else
        blnMultiuserCapable = false;
    } catch ( TCIOException  e ) {
      throw new TCException("Error logging in to controller: " + e);
    }
  } // end init()
 /* This method sets up the representation of the currently selected
   ports for the class. If it's a multi-user controller, that's just the
   selected ports. If it's single-user, it is every card found on the
   first four hubs.*/



  public void setupPortGroup() throws TCException{
    String strResponse;

    try{
      if(blnMultiuserCapable){
        //Just the ones selected by the user
        Log.write("Reading port list for multi-user controller "
          + " at " + conn, "level=debug");

        // get the currently saved port selections, and their current lock
        // status, from the controller
        Property property = sendMessage( getMessageWithName(
          "Get Multiuser Data")).getData().getProperty("Data");

        for(int i = 0; i < property.getPropertyInfo().getCount(); i++){
          //The hub and slot numbers are taken as the row and column of
          //the index, with 20 slots per hub:
          //hubno = i/20
          //slotno = i mod 20
          int hub = i/20;
          // Example: index 45 is hub 2, slot 5. Port is always 0 here.
          int slot = i%20;
          int port = 0; // Good enough
          int rawOwnerId = Integer.parseInt(property.getValue(i));
          if(
            // Only things port control is interested in are included.
            rawOwnerId != 'y' && rawOwnerId != 'Y' &&
            (rawOwnerId == 'o' || rawOwnerId == 'O' ||
            rawOwnerId == 'u' || rawOwnerId == 'U')
          ){
			/*Issued a Hex formatted "get Card Data" for the present
			 *Hub, Slot, Port */
			strResponse = readRawCommand(writeRawCommand(new String[]{"CARD "+Utility.hexString(hub)+" "+Utility.hexString(slot)+" "+Utility.hexString(port)+" 0\r\n"},"get Card Data"));
      //All this extracting of data is very cludgy.
			StringTokenizer st2 = new StringTokenizer(strResponse," ");
              		// The reply is split on spaces. Seven tokens are skipped, the eighth is the
              		// port type, and a ninth must exist. A shorter reply throws
              		// NoSuchElementException.
              		st2.nextToken();st2.nextToken();st2.nextToken();st2.nextToken();st2.nextToken();st2.nextToken();st2.nextToken();
              		String strT = st2.nextToken();
              		st2.nextToken();
            	  Port instance = new Port(getName(),hub,slot,port,strT,"1E1E", this, MAX_SEG_SIZE);

            	  // Owner id -3 is also what release() sets, and -5 is what reserve() sets, so
            	  // these values must stay consistent.
            	  if( rawOwnerId == 'u' || rawOwnerId == 'U')
            	    instance.setOwnerId(-3);
            	  else if( rawOwnerId == 'o' || rawOwnerId == 'O')
            	    instance.setOwnerId(-4);

			  portGroup.add(instance);
          } // end if
        } // end for
      } else{
        //controller is single-user
        Log.write("Reading port list for single-user controller "
          + "at " + conn, "level=debug");
        //get the card list, grab some cards.
        for(int hub = 0; hub < 4; hub++){
          // Single-user mode queries only hubs 0 to 3. The reply holds one line per card.
          strResponse = readRawCommand(
            writeRawCommand(new String[]{STR_CARD_LIST_REQUEST_PREFIX +
              Integer.toString(hub) + " 0 0\r\n"},
              "Version Request"));
          StringTokenizer st1 = new StringTokenizer(strResponse, "\r\n");
          StringTokenizer st2;
          while(st1.hasMoreElements()){
            String strLine = (String)st1.nextElement();
            st2 = new StringTokenizer(strLine, " ");
            String strFirst = (String)st2.nextElement();
            // Lines not starting with "AH" are ignored. The slot field is hex. A fifth token of
            // "None" marks an empty slot; otherwise the seventh token is the port type.
            if(strFirst.equals("AH")){
              String strT;
              st2.nextElement();st2.nextElement();
              int slot = Integer.parseInt((String)st2.nextElement(),16);
              st2.nextElement();
              int port = 0; // there is only one used port per card in non-multiport mode
              strT = (String)st2.nextElement();
              if(! strT.equals("None")){
                strT = (String)st2.nextElement();
                strT = (String)st2.nextElement();
            	  Port instance = new Port(getName(),hub,slot,port,strT,"1E1E", this, MAX_SEG_SIZE);
            	  // Same owner id that reserve() sets after a successful reservation.
            	  instance.setOwnerId(-5);
                portGroup.add(instance);
              } // end if
            } // end if
          } // end while
        } // end for
      } // end if else
    } catch(TCIOException e){
      throw new TCException("Error reading card list: " + e);
    } // end try catch
  } // end setupPortGroup

  public void unlink() throws TCException {
    try{
      // Close it down nicely.
      readRawCommand(
      writeRawCommand(new String[]{"SM\r\n"}, "Disconnect")
      );
    } catch ( TCIOException e ) {
      throw new TCException("Error logging out from controller: " + e);
    } // end try catch
  } // end unlink

  /**
   * With counter above zero, the serial is pushed once per command string so the read thread can
   * pair replies with it. Otherwise the message is queued with serial -1 and nothing is registered
   * for its reply. The given serial is returned unchanged.
   */
  public short  writeRawCommand(String[] strRawCmd, String strCmdName,short serialno, int counter, int sendMsgId) throws TCException{
    for ( int i = 0; i < strRawCmd.length; i++){
      if(counter>0) fifo.addSerialNumber(serialno); //Adding the serialnos here for the classic controllers when counter >0
      Log.write("Controller is adding S/N: "+serialno+" : "+strRawCmd[i], "level=debug");
      fifoWrites.addRawMessage(strRawCmd[i], strCmdName, counter >0? serialno :(short) -1, 0);
      Log.write( strCmdName  , "level=raw_comm,action=c");
      Log.write( strRawCmd[i], "level=raw_comm,action=q");
    }
    return serialno;
  }

  public short  writeRawCommand(String[] strRawCmd, String strCmdName,short serialno) throws TCException{
    return writeRawCommand(strRawCmd,strCmdName,serialno,1);
  }

  public String readRawCommand(short serialno) throws TCException{
	  // A null result is treated as a timeout: it is logged and raised as TCException.
	  String strT = queueReads.getRawMessage(serialno);

	  if(strT == null){
		  // timed out
		  Log.write("The response for command /w serialnumber="+ serialno +" is not available at this time. please retry at later time.TimeOut (millisec) "+getTimeout(),"");
		  throw new TCException("The response for command /w serialnumber="+ serialno +" is not available at this time. please retry at later time.TimeOut (millisec) "+getTimeout());
	  }
	  Log.write("Removing SrNo "+serialno +" from fifoWrites", "level=message");
	  Log.write(strT, "level=raw_comm,action=d");
	  return strT;
  }

  public String toString(){
    return "Classic Controller";
  }

   protected void setupQueueHandlers() {
    // Both handler threads share fifoWrites and the serial-number FIFO. The reader pairs each
    // incoming reply with the next serial in registration order.
    fifoWrites = new MessageFIFO(MAX_QUEUE_SIZE);
    fifo = new SerialNumberFIFO(); 
    threadWrites = new ClassicWriteHandlerThread(fifoWrites, conn, fifo);
    threadWrites.setDaemon(true);
    threadWrites.start();
    threadReads = new ClassicReadHandlerThread(fifoWrites, queueReads, conn, fifo);


    threadReads.setDaemon(true);
    threadReads.start();
    // The keep-alive thread is always built but started only when system property L2 is not
    // "true". setDaemon must come before start, since Java rejects it on a running thread. Daemon
    // threads do not keep the JVM alive.
    keepAlive = new KeepAliveThread(this, TCP_TIMEOUT, DUMMY_MESSAGE);
    String strL2 = System.getProperty("L2");
    if(strL2==null || !strL2.equals("true")){
    	keepAlive.setDaemon(true);
    	keepAlive.start();
    }
  }

  /** Gets the type of this controller
   *
   */
  public String getType () {
    return "SMB-2000/SMB-200";
  }


  // initProperties() is meant to be called during initialization.
  // It loads the set of Firmware Messages that are defined in the
  // Port Property File as encodable messages, and the set of
  // entries in clxStructures, which represents the set of all
  // structures (parameters) used in any firmware message.
  protected void initProperties () {
    // Errors are logged, not rethrown, so init continues. A missing or empty map only shows up
    // later, when getMessageWithName is called.
    try {
      // May blow exception
      PortPropertyFile ppf = PortPropertyFile.singleton();
      // pull out the messages for this model
      mapMessages = ppf.getFWMessageMap(strModel);
      if(mapMessages.size() == 0){
        throw new TCException("No messages found for the Controller: " +
          strModel);
      } // end if
      // pull in the structures as well.
      clxStructures = ppf.getFWStructureCollection();
      if(clxStructures.size() == 0){
        throw new TCException("No structures found for the controller: " +
          strModel);
      } // end if
    } catch (TCException e) {
      Log.write("Error configuring capabilities of controller:"
        + strModel + ", " + e, "level=error");
     } // end try catch
  } // end initProperties


  // Called to get the set of defined port messages for those
  // who need it.
  public Collection getMessages () {
    return mapMessages.values();
  } // 


  /** Converts a PropertyContainer into an Classic compatible string, which could then be used
   *  to send across the wire using a port object.
   *
   *  @param msg The FirmwareMessage denoting the type of message
   *  @param pcTmp Contains the filled-in PropertyContainer describing the
   *  values for the parameters of this type of message
   *
   */

  public String[] messageToString(FirmwareMessage msg,PropertyContainer pcTmp)
    throws TCException{
    // pack
    CharList clData = msg.getPacker().pack(pcTmp);
    // encode
    Encoding enc = msg.getEncoding();
    // The packed size, not the encoded size, is passed as the length. Hub, slot and port are all
    // zero for controller-level messages.
    CharList clEnc  = enc.encode(msg.getEngine(), msg.getMessageID(),
      msg.getStringMessageID(), clData);
    // return result of encapsulation
    return msg.getEncapsulation().encapsulate(clEnc.toCharArray(),
      clData.size(), 0, 0, 0, "",msg.getEngine(),
      msg.getStringMessageID(), msg.getMessageID(), enc,MAX_SEG_SIZE);
  } // end messageToString

  /** Sends a simple message to a controller
   *  that does not take any parameters.
   */
  public short transmitMessage (FirmwareMessage fm) throws TCException {
    return transmitMessage(fm, new PropertyContainerImpl());
  }
  
  /** pcRet holds the parameter values of the message to send*/
  public short transmitMessage (FirmwareMessage fm,PropertyContainer pcRet) throws TCException {
    String strName = "<no name>";
    if(fm.getName() != null) strName = fm.getName();
    return writeRawCommand(
      // construct command from result From messageToString
      messageToString(fm, pcRet), fm.getName());
  }
  
  /** Looks up the message to be sent to a controller,
   *  given the message name.
   */
  public FirmwareMessage getMessageWithName ( String strMessageName )
    throws TCException {
    FirmwareMessage fm = null;

    fm = (FirmwareMessage)mapMessages.get(strMessageName);
    if(fm==null){
      throw new TCException("Invalid message name '" + strMessageName + "'");
    } // end if

    return fm;
  } // end getMessageWithName

  /** Looks up the named message and sends it to the controller
   *  with the values in pcSend.
   *
   *  Returns the IncomingMessage returned from sending
   *  the FirmwareMessage to the controller. 
   */
  public IncomingMessage sendMessage (String strMsg, PropertyContainer pcSend ) throws TCException {
    getMessageWithName(strMsg);    // If this throws an exception, we won't do the next
    return sendMessage(getMessageWithName(strMsg), pcSend); 
  }
 
  // Overloaded method for doing the real stuff
  public IncomingMessage sendMessage (FirmwareMessage msgOut, PropertyContainer pcSend) throws TCException{
    // Write the raw command to the FIFO and wait for the reply.
    return retrieveResponse(msgOut, transmitMessage(msgOut, pcSend));
  }
  
  /** Sends the passed message to the controller without parameters,
   *  and reads the response.
   */
  public IncomingMessage sendMessage(FirmwareMessage fm) throws TCException { 
    return sendMessage(fm, new PropertyContainerImpl()); 
  }   
  
  /**
   * readRawCommand throws on a missing reply, so this never returns an empty result for a lost
   * response.
   */
  public IncomingMessage retrieveResponse(FirmwareMessage fm, short serialNum) throws TCException {
    IncomingMessage messageRet = new IncomingMessage();
    String result;
    // Wait for the reply with the matching serial number
    result = readRawCommand(serialNum);
    // state check procedures have a specified reply message string
    String strReturn = fm.getReturnedMessageName();
    if(strReturn != null){
      // intern() so that the identity comparison with "" below works
      strReturn = strReturn.intern();
    }    
    
    // for waited-for messages with return message names specified,
    // we decode the message according to its format here.
    if(strReturn == null || strReturn == ""){
      // there was no expected response, so only check for an error.
      messageRet = decodeError(result, fm.getName());
    } else {
      // A non-empty return name must itself exist in mapMessages, or getMessageWithName throws.
      messageRet=stringToParams(result, strReturn);
    } // end if else
    
    return messageRet;    
  }

  /**  Given the string  strResult, determine whether it is an error reply
   *   and produce an error code   
   */  
  private IncomingMessage decodeError(String strResult, String strSoughtName) throws TCException{
    IncomingMessage messageRet = new IncomingMessage();

    // The sought message's encapsulation decides. ClassicEncapsulation never reports an error, so
    // with it only the default error code is set.
    Encapsulation enc = getMessageWithName(strSoughtName).getEncapsulation();
    
    if(! enc.isMessageError(strResult)){
      Log.write("Received message is not in error", "level=encoding");
      messageRet.setError(false);
      // return default error code
      messageRet.setErrorCode();
    } else{
      Log.write("Received message is in ERROR", "level=encoding");

      messageRet.setError(true);
      messageRet.setErrorCode(enc.getErrorCode(strResult));
    } // end if else 
    return messageRet;
  }

  /** Decodes a received string into an IncomingMessage for the named
   *  message.
   */
  public IncomingMessage stringToParams(String strReceived, String strMessageName) throws TCException {

    String strDecoded = null;
  
    IncomingMessage messageRet = decodeError(strReceived, strMessageName);
    FirmwareMessage fm = getMessageWithName(strMessageName);
    Encapsulation enc = fm.getEncapsulation();
    if(! messageRet.getError() ){
      Log.write("Received message is not in error", "level=encoding");
      String strReceivedPacket = enc.extract(strReceived);
    
        CharList clDecoded = fm.getEncoding().decode(strReceivedPacket,fm);

        // A null decode leaves the error flag false and only sets error code -1. Callers must
        // check the code as well as getError().
        if(clDecoded != null){
          
          Log.write("Decoded as '" + clDecoded + "'", "level=encoding");
          Log.write("Result message: "+fm, "level=debug");
          
          PropertyContainerImpl pc = new PropertyContainerImpl();
          
          // go to the packer that the property has, and extract
          // the values from the decoded data into the container.
          fm.getPacker().unpack(clDecoded,fm.getStructureList(), pc);
          messageRet.setData(pc);
            
        }
        else{
          // decoding of packet failed - set error code to -1
          messageRet.setErrorCode(-1);
        } // end if/else

    } // end if Not in error
    return messageRet;
  } // end stringToParams


     /** Gets the conn member to describe what it's connected to. */
    public String getShortDescription(){
      return toString() + " (" + conn.toString() + ")";
    }// end getShortDescription

    /** Sends a simple command without parameters to a controller.
    */
   public void sendCommand(String strCommandName) throws TCException {
	  sendMessage(getMessageWithName(strCommandName), new PropertyContainerImpl());

  }

  /** Collects the names of the messages in this controller that take
    *  no parameters and expect no reply message.
    */
   public Collection getCommandNames() {
    // A command is a message with no structures and no return message name. supportsCommand
    // rebuilds this set on every call.
    StringSet setStrings = new StringSet();
    Iterator iterMsg = mapMessages.values().iterator();
    FirmwareMessage fm;
    String strName;
    while(iterMsg.hasNext()){
      fm = (FirmwareMessage)iterMsg.next();
      if(fm.getTotalStructureCount() == 0){
        // candidate to be in the CMDS list
        strName = fm.getReturnedMessageName();
        if(strName == null || strName.equals("")){
          setStrings.add(fm.getName());
        } // end if
      } // end if
    } // end while
    return setStrings;
  } // end getCommandNames

   /**  Determine whether or not the controller supports a command with name
   *  strCommand.   
   *
   *  @param   strCommand  the name of the command
   */
  public boolean supportsCommand( String strCommand){
    return getCommandNames().contains(strCommand);
  } // end supportsCommand

  /** Reserve command owned by this controller for this daemon
   */
  protected boolean reserve(int hub, int slot, int port) throws TCException
  {
    Log.write("ClassicController.reserve", "level=error");
    int _rawOwnerIdBefore = 0;
    // The controller is asked first. The local owner id changes only when Success is "1". A
    // missing Success property or any other value returns false with no local change.
    FirmwareMessage fm= getMessageWithName("Reserve A Card");
    PropertyContainer pcReserve =
            ContainerFactory.makeContainerFromStructureList(fm.getStructureList());
    pcReserve.getProperty("Hub").setValue(String.valueOf(hub));
    pcReserve.getProperty("Slot").setValue(String.valueOf(slot));
    pcReserve.getProperty("Port").setValue(String.valueOf(port));
    Property property = sendMessage(fm, pcReserve).getData().getProperty("Success");
    if(property== null || !property.getValue().equals("1"))
    {
    	return false;
    }
    // Reached only after the controller accepted. Throwing here leaves the controller reserved
    // while the local port stays unchanged.
    Port instance = portGroup.portAtLocation( hub, slot, port );
    if(instance == null)
    {
      throw new TCException("ClassicController::reserve: couldn't find Java Object representing port at hub="+hub+",slot="+slot+", port="+port);
    }
        instance.setOwnerId(-5);
 
    return true;
  }

  /** Release command owned by this controller for this daemon
   */
  protected boolean release(int hub, int slot, int port) throws TCException
  {
    Log.write("ClassicController.release", "level=error");
    int _rawOwnerIdBefore = 0;
    FirmwareMessage fm= getMessageWithName("Release A Card");
    PropertyContainer pcReserve =
            ContainerFactory.makeContainerFromStructureList(fm.getStructureList());
    pcReserve.getProperty("Hub").setValue(String.valueOf(hub));
    pcReserve.getProperty("Slot").setValue(String.valueOf(slot));
    pcReserve.getProperty("Port").setValue(String.valueOf(port));
    
    Property property = sendMessage(fm, pcReserve).getData().getProperty("Success");
    if(property== null || !property.getValue().equals("1"))
    {
    	return false;
    }
    
    // Reached only after the controller accepted the release. Owner id -3 matches what
    // setupPortGroup gives 'u' entries.
    Port instance = portGroup.portAtLocation( hub, slot, port );
    if(instance == null)
    {
      throw new TCException("ClassicController::reserve: couldn't find Java Object representing port at hub="+hub+",slot="+slot+", port="+port);
    }

  	instance.setOwnerId(-3);
    return true;
  }
  
  /**
   *  Getter for Firmware Version
   */
  public String getFirmwareVersion(){
	  return strFirmwareVersion;
  }//end getFirmwareVersion()
  
  /**
   *  Getter for FW Release Type
   */
  public int getFirmwareReleaseType(){
	  return firmwareReleaseType;
  }//end getFirmwareReleaseType
  
  /**
   *  Getter for FW Major Version
   */
  public int getFirmwareMajorVersion(){
	  return firmwareMajorVersion;
  }
  
  /**
   *  Getter for FW MinorVersion
   */
  public int getFirmwareMinorVersion(){
	  return firmwareMinorVersion;
  }
  
  /**
   *  Getter for FW BuildVersion
   */
  public int getFirmwareBuildVersion(){
	  return firmwareBuildVersion;
  }
  
  /**
   *  Getter for FW PatchVersion
   */
  public int getFirmwarePatchVersion(){
	  return firmwarePatchVersion;
  }
  
  /**
   *  Getter for hw serialNumber
   */  
  public String getHWSerialNumber(){
	  return serialNumber;
  }
  
	/**
	 * @return Returns the flashVersion.
	 */
  
	public String getFlashVersion() {
		return flashVersion;
	}
	
  

  /**
   *  Extract fw reslease number, major number, minor number, build number, and patch number
   *  from FW version string, and store them as integer for future usage.
   */
  void initControllerInfo(String strFirmInfo){
	  // Extract component parts re. mode, build, etc.
	  int inx = strFirmInfo.lastIndexOf("FV");
	  // The input must contain "FV". Otherwise lastIndexOf returns -1 and substring throws.
	  strFirmInfo = strFirmInfo.substring(inx).trim();
	  // Strip a trailing ">>"
	  if(strFirmInfo.endsWith(">>")){
		  inx = strFirmInfo.length()-2;
		  strFirmInfo = strFirmInfo.substring(0,inx).trim();
	  }
	  StringTokenizer st1 = new StringTokenizer(strFirmInfo,";");
	  while(st1.hasMoreTokens()){
		  // Each ';' field must be key=value, or nextToken throws NoSuchElementException. Unknown
		  // keys are skipped.
		  StringTokenizer st2 = new StringTokenizer(st1.nextToken(),"=");
		  String strT = st2.nextToken().trim();
		  String strKey = st2.nextToken().trim();
		  if(strT.equals("FV")){
		    decodeFirmwareVersionString(strKey);
		  } else if(strT.equals("HV")) {
			  hardwareVersion=strKey;
		  } else if(strT.equals("EV")) {
			  flashVersion=strKey;
		  } else if(strT.equals("S/N")) {
		    serialNumber=strKey;
		  }
	  }

  } 

  /**
   *  Parses the pertinent fields out of a FV string, and assigns them
   *  to the respective member variables.
   */
  public void decodeFirmwareVersionString(String strFirmVersion){
	  // Release types: Production, Patch, QA, Test
	  String [] strarrReleases = {"Production release","Patch release","Engineering QA release","Engineering test release"};

	  // Extract last hex code
	  int inx = strFirmVersion.length();
	  // Needs at least four characters; the last four must be hex digits.
	  String strRelease = strFirmVersion.substring(inx-4,inx);
	  // Parse '1F03' style hex string
	  int release = Integer.parseInt(strRelease,16);
	  // Get TYPE from the top two bits
	  firmwareReleaseType = (release&0xC000)>>14;
	  release =  release&0x3FFF;
	  // Get version
	  firmwareMajorVersion = (release/100)%10;
	  firmwareMinorVersion = release%100;
	  firmwareBuildVersion = (release/1000);
	  firmwarePatchVersion = 0;
	  // substitute <Type> <VersionNumber>.<Patch>
	  strFirmwareVersion = strarrReleases[firmwareReleaseType] + ": " + firmwareMajorVersion + "."+ firmwareMinorVersion + "." + firmwareBuildVersion + "." + firmwarePatchVersion;

  }//end decodeFirmwareVersionString(String)

  /**
   * Always the same shared ClassicEncapsulation, whatever the message.
   */
  public Encapsulation getEncapsulation(){
	    return ClassicEncapsulation.singleton();
}

}   // end ClassicController class
