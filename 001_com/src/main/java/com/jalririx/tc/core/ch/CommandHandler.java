package com.jalririx.tc.core.ch;

import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.cmq.SerialConnection;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.cmq.TCIOException;
import com.jalririx.tc.core.cmq.TCParseException;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.rt.ReverseTranslator;
import com.jalririx.tc.core.translator.EventInfo;
import com.jalririx.tc.core.translator.Message;
import com.jalririx.tc.core.translator.Rule;
import com.jalririx.tc.core.translator.Ruleset;
import com.jalririx.tc.core.translator.RulesetFile;
import com.jalririx.tc.core.translator.TRANSException;
import com.jalririx.tc.core.translator.TranslationResultEntry;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The "CommandHandler" Provides a function , with which a known 
 * command (currently at <code>Structure</code> level) can be 
 * "send" to a port. The send is just a logical send, indicating
 * the commandHandler to send a message down the wire to the port.
 * The command handler does the following: 
 *    a) Checks for the ruleset to use.
 *    b) From the ruleset gets the Firmware Message to be sent.
 *    c) Builds a Firmware structure
 *    d) Fetches the connection details ie the connection details
 *    	 to reach the test card/port.
 *    e) Sends the Firmware structure to the test card/port.
 *
 * If a Structure of type "PortGroup" is given as the input the
 * command is sent to all the ports under that group, 
 * The method "sendCommand" returns a boolean value that
 * indicates if a response was processed for any port.
 *
 */

public class CommandHandler {

    private static final String PC_TYPE_PORT          = "Port";
	private static final String PC_TYPE_PORTGROUP     = "PortGroup";
	private static final String PROP_NAME_PORT_NUMBER = "portNumber";

	private static final String PC_TYPE_CARD          = "Card";
	private static final String PROP_NAME_SLOT_NUMBER = "slotNumber";

	private static final String PC_TYPE_CONTROLLER      = "Controller";
	private static final String PROP_NAME_TYPE          = "type";

    private static final String PC_TYPE_ETHERNETCONFIG  = "EthernetConfig";
    private static final String PROP_NAME_ETHER_ADDRESS = "address";

    private static final String PC_TYPE_SERIALCONFIG  = "SerialConfig";
    private static final String PROP_NAME_COMPORT     = "comPort";

    /**
     * Replaced in each sendMessageToPort with the firmware messages for that port's type;
     * getFWMessage searches only this collection.
     */
    private Collection fwmCollection;

    private static CommandHandler cmdHandler = null;

    Structure rsSingleton = null;

    private CommandHandler() {
    }


    /**
     * Created on the first call and shared afterwards.
     */
    public static CommandHandler getInstance(){
		if (cmdHandler == null) 
			cmdHandler = new CommandHandler();

		return cmdHandler;
    }




    /**
     * Sends command_ to one Port, or to every child of a PortGroup. Any other target type sends
     * nothing and returns false.
     */
    public boolean sendCommand(Structure target_, Structure command_, int clientId_){	


        boolean returnValue = false;
		if(target_.getType().equals(PC_TYPE_PORT)) {
			ConnectionDetails msgDetails = sendMessageToPort(target_, command_, clientId_);
			returnValue = getResponse(msgDetails, clientId_);
        } 
        else if (target_.getType().equals(PC_TYPE_PORTGROUP)){
			Iterator it = target_.getContainerIterator();
			int index = 0;
			// One slot per child. Children that are skipped still fill a slot, with nothing sent.
			ConnectionDetails[] msgCDArray = new ConnectionDetails[target_.getChildCount()];

			// Send the message to all the ports in the group
            while (it.hasNext()) {
                Structure tar = (Structure) it.next();
				// All ports are sent to before any response is read.
				msgCDArray[index] = sendMessageToPort(tar, command_, clientId_);
                ++index;
            }

			// collect the responses from all the port
			for (int i = 0; i < index; ++i) {
				// The non-short-circuit OR runs getResponse for every port. The result is true if
				// any port produced a response.
				returnValue = returnValue | getResponse(msgCDArray[i], clientId_);
			}

        }
        return returnValue;
    }




    /**
     * This method is called to attach SmartMetrics results to the
     * circuit. A SmartMetricsConfig container is created under the
     * circuit if none exists, and each result structure is placed
     * under a new SmartMetrics container.
     * @param circuitPC_ PropertyContainer against which the
     *        results are collected.
     * @param resultSet_ is the Array of Structures having the
     *        result from the Test equipments.
     */
    private void processSmartMetricsResults(PropertyContainer circuitPC_,
                                            Collection resultSet_) {

        Structure smartMetricsPC;
        Iterator it;
        SchemaTable statics = SchemaTable.getInstance();

        smartMetricsPC = null;
        // Only the first existing SmartMetricsConfig is reused; one is created only when none
        // exists.
        it = circuitPC_.getContainerIteratorByType("SmartMetricsConfig");
        if (it.hasNext()) {
            smartMetricsPC = (Structure) it.next();
        }

        if (smartMetricsPC == null) {
            Schema sc = statics.get("TestConfig");
            // Every container created in these result methods, and every attached result tree,
            // gets instance ID -2.
            smartMetricsPC = sc.createStructure("SmartMetricsConfig", -2);
            circuitPC_.appendPropertyContainer(smartMetricsPC);
        }

        it = resultSet_.iterator();
        while (it.hasNext()) {
            // Each result gets its own SmartMetrics wrapper, so three results give three
            // SmartMetrics children.
            Schema sc1 = statics.get("Results");
            Structure tempSMC1 = sc1.createStructure("SmartMetrics", -2);
            smartMetricsPC.appendPropertyContainer(tempSMC1);

            PropertyContainer templ = (Structure) it.next();
            // The whole result subtree is set to -2 before it is attached.
            templ.setInstanceIdRecursively(-2);
            tempSMC1.appendPropertyContainer(templ);
        }


    }


    /**
     * This method is called to create a 'local' property
     * container for the results of count and stat requests.
     * Once a property container has been created for the
     * results, the result structures from the test messages
     * are stored in it and it is appended to the circuit.
     * @param circuitPC_ PropertyContainer against which the
     *        results are collected.
     * @param resultSet_ is the Array of Structures having the
     *        result from the Test equipments.
     */
    private void processCountResults(PropertyContainer circuitPC_,
                                     Collection resultSet_) {

        Structure resultSetPC;
        Structure resultPC;
        Iterator it;
        PropertyContainer childPC = null;
        boolean resultSetINThere = false;
        SchemaTable statics = SchemaTable.getInstance();
        Schema sc = statics.get("Results");

        resultSetPC = null;
        // An existing ResultSet is reused, so each call adds one more Result under it.
        it = circuitPC_.getContainerIteratorByType("ResultSet");
        if (it.hasNext()) {
            resultSetINThere = true;
            resultSetPC = (Structure) it.next();
        }

        if (resultSetINThere == false)
            resultSetPC = sc.createStructure("ResultSet", -2);

        resultPC = sc.createStructure("Result", -2);
        resultSetPC.appendPropertyContainer(resultPC);

        it = resultSet_.iterator();
        while (it.hasNext()) {
            childPC = (Structure) it.next();
            childPC.setInstanceIdRecursively(-2);
			resultPC.appendPropertyContainer(childPC);
        }

        // Reapplies -2 across the whole ResultSet, covering a reused one as well as the new
        // Result.
        resultSetPC.setInstanceIdRecursively(-2);
        if (resultSetINThere == false)
            circuitPC_.appendPropertyContainer(resultSetPC);
    }


    /**
     * Carries per-port state from sendMessageToPort to getResponse. srNo holds the message ID
     * returned by sendMessage; it stays -1 when nothing was sent.
     */
    private class ConnectionDetails {
		SMBConnection smbConn; 
		int slotNumber;
		int portNumber;
		FirmwareMessage fwm;
		int srNo = -1;
		String portType;
		PropertyContainer target;
    }



    /**
     * This method is expected to get all the connection details to 
     * reach the specified testcard/port by given the target 
     * Structure and returns true on success
     * 
     * @param target_ Structure of type Port.
     * @param cd Object to hold the
     *        conenection details 
     */
    private boolean getFromTarget(Structure target_, ConnectionDetails cd)
    {     
        boolean isValid = true;

        // Every call sets the log destination to the console.
        Log.setDestinationToConsole();
        try {
	
		    // A missing or non-numeric property throws here. The catch below turns that into
		    // false.
		    cd.portNumber = Integer.parseInt(target_.getProperty(PROP_NAME_PORT_NUMBER).getValue());
		
		    PropertyContainer parentPc = target_.getParentByType(PC_TYPE_CARD);
		    cd.slotNumber = Integer.parseInt(parentPc.getProperty(PROP_NAME_SLOT_NUMBER).getValue());
		    cd.portType = parentPc.getProperty(PROP_NAME_TYPE).getValue();
		    
		    parentPc = parentPc.getParentByType(PC_TYPE_CONTROLLER);
		    // The card type selects the ruleset and firmware messages, so it must be present.
		    if(cd.portType == null) throw new Exception("Model name is null ");

            PropertyContainer ethPC = null;
            Iterator childPCIterator = 
			    parentPc.getContainerIteratorByType(PC_TYPE_ETHERNETCONFIG);
            while (childPCIterator.hasNext()) {
                ethPC = (PropertyContainer)childPCIterator.next();

                //It is assumed that there will be less than two connection
                //PCs under a controller. If there is more than one connection
                //PC under a controller, it is an error as the TC will not know 
                //which to use and an exception is thrown.
                if (childPCIterator.hasNext()) {
                    System.out.println("Can not have more that one PC of type "+PC_TYPE_ETHERNETCONFIG);
                    throw new Exception("Can not have more that one PC of type "+PC_TYPE_ETHERNETCONFIG);
                }
            }

            // Ethernet takes precedence, and serial is tried only when no EthernetConfig exists.
            if (ethPC != null) {
                String ipAddress = (ethPC.getProperty(PROP_NAME_ETHER_ADDRESS)).getValue();
                cd.smbConn = new IPConnection(ipAddress);
            } else {

                PropertyContainer serialPC = null;
                childPCIterator = parentPc.getContainerIteratorByType(PC_TYPE_SERIALCONFIG);

                while (childPCIterator.hasNext()){
                    serialPC = (PropertyContainer)childPCIterator.next();

                    //It is assumed that there will be less than two connection
                    //PCs under a controller.If there is more than one connection 
                    //PC under a controller, it is an error as the TC will not know 
                    //which to use and an exception is thrown.
                    if (childPCIterator.hasNext()) {
                        throw new Exception("Can not have more that one PC of type "+PC_TYPE_SERIALCONFIG);
                    }
                }

                if (serialPC != null) {
                    String strComport = (serialPC.getProperty(PROP_NAME_COMPORT)).getValue();
                    int portNo = Integer.parseInt(strComport);
                    cd.smbConn =  new SerialConnection(portNo);
                } else {
                    // A controller with neither config yields no connection, so the lookup fails.
                    throw new Exception("Unidentified controller type in Commandhandler");
                }
            }

        } catch (TCIOException e) {
            // Every failure is logged and reported as false; no exception leaves this method.
            isValid = false;
            System.out.println("Exception occured in CommandHandler :: sendCommand " + e.getMessage());            
            Log.write("Error in creating serial SMBConnection in CommandHandler " + e.getMessage(), "level=error");
        } catch (Exception e) {
			isValid = false;
            System.out.println("Exception occured in CommandHandler :: sendCommand " + e.getMessage());
            Log.write("Exception occured in CommandHandler :: sendCommand " + e.getMessage(), "level=error");
        }

		return isValid;
    }    

    private FirmwareMessage getFWMessage(Message msg_) {
        FirmwareMessage searchFwm = null;
        FirmwareMessage tempFwm = null;

        Iterator itr = fwmCollection.iterator();
        while (itr.hasNext()) {
            tempFwm = (FirmwareMessage) itr.next();
            // The first name match wins. The result is null when no message with that name exists.
            if (tempFwm.getName().equals(msg_.getMessageName())) {
                searchFwm = tempFwm;
                break;
            }
        }
        return searchFwm;
    }

    private ConnectionDetails sendMessageToPort(Structure target_, 
												Structure command_, 
												int clientId_){

		ConnectionDetails cd = new ConnectionDetails();
		cd.target = target_;
		int lastSentMessageId = 0;

		// An early return leaves smbConn null and srNo at -1.
		if(!(target_.getType().equals(PC_TYPE_PORT)))
			return cd;

		// Only the owning client may send to the port. A non-numeric owner throws
		// NumberFormatException out of sendCommand.
		if(Integer.parseInt(target_.getProperty("owner").getValue()) != clientId_)
			return cd;

		//Get the matching ruleset and execute each rule
		if(getFromTarget(target_, cd)) {
			FirmwareMessage firmwareMessage = null;
			List fwmElements = new LinkedList();
			FirmwareMessage fmesg = null;
			try {
				Ruleset ruleset = RulesetFile.getRuleset(cd.portType, command_.getType());

				if(ruleset == null) 
					throw new TCException("No matching ruleset for " + cd.portType + " " + command_.getType());

				PortPropertyFile ppf = PortPropertyFile.singleton();
				List messages = ruleset.getMessageElements("apply");
				// Limits getFWMessage to the messages known for this port's type.
				this.fwmCollection = ppf.getFWMessageCollection(cd.portType);

				for (int i = 0; i < messages.size(); i++) {
					Message msg = (Message) messages.get(i);
                    FirmwareMessage msg_ = getFWMessage(msg);
					cd.fwm = msg_;
					// Messages with no firmware counterpart are logged and skipped, so fwmElements
					// can be shorter than messages.
					if (msg_ == null) {
                        Log.write("Message " + msg.getMessageName() + " not supported", "level=error");
						continue;
					}

					PropertyContainer fwStruct = ContainerFactory.makeContainerFromStructure(msg_);
					fwmElements.add(new TranslationResultEntry(msg_.getName(), "none", msg_, fwStruct));
				}

				List rules = ruleset.getRuleElements("apply");
				EventInfo outEvent = new EventInfo();

				for(int i=0; i < rules.size(); i ++ ) {
					Rule rule = (Rule)rules.get(i);
					// Each rule gets the command, a deep copy of it and the fwmElements list built
					// above.
					rule.execute(null, command_, command_.deepClone(), fwmElements, null, outEvent, 
								 clientId_, 0, 0);

				}

			} catch (TCIOException e) {
                Log.write("Error in creating PortPropertyFile.singleton() in command handler " + e.getMessage(), "level=error");
				e.printStackTrace();

			} catch (TCParseException e) {
                Log.write("Error in creating PortPropertyFile.singleton() in command handler " + e.getMessage(), "level=error");
				e.printStackTrace();

			} catch (TRANSException te) {
                Log.write("Error in executing rule in command handler " + te.getMessage(), "level=error");
				te.printStackTrace();
				fwmElements.clear();

			} catch (TCException e) {
                Log.write("Error in creating PropertyContainer in command handler " + e.getMessage(), "level=error");
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

            // One send per entry. srNo keeps only the ID of the last message sent.
            for (int i = 0; i < fwmElements.size(); i++) {
                TranslationResultEntry entry =
                    (TranslationResultEntry) fwmElements.get(i);

				FirmwareMessage fwMsg = entry.getFWMessage();
                PropertyContainer detailPC = entry.getFWStructure();

                int queryId = 0; 
				lastSentMessageId = 
					ControllerCache.sendMessage(cd.smbConn, cd.slotNumber, cd.portNumber, fwMsg, detailPC);
				cd.srNo = lastSentMessageId;
				// the response is read for the message of the last serial number
				cd.fwm = fwMsg;
            }
		}
		return cd;
	}


	private boolean getResponse(ConnectionDetails cd_, int clientId_){

		boolean responsePcGenerated = false;
		IncomingMessage incmesg = new IncomingMessage();
		Collection resultSetCollection = null;

		//check if a command was sent
		if(cd_.srNo == -1) {
            Log.write("Message could not be sent", "level=error");
			return responsePcGenerated;
		}

		ControllerCache.getResponse(cd_.smbConn, cd_.slotNumber,
                cd_.portNumber, cd_.fwm, cd_.srNo, incmesg);

        //A message without data and without error generates no
        //response, so return gracefully without exception.
        Log.flush();
        Log.write("The Message has this data**********************", "level=message");
        Log.write("PC "+incmesg.getData(), "level=message");
        Log.write("ERROR "+incmesg.getError(), "level=message");   
        // No data and no error counts as success, so such a port still makes sendCommand return
        // true.
        if (incmesg.getData() == null && incmesg.getError() == false){
            Log.write(cd_.fwm.getName()+" doesnot generate any response ", "level=message");
            return true;
        }

        if (incmesg.getError() == false) {
            Log.write("The Incoming message is not in ERROR ", "level=message");
            try {
                ReverseTranslator rt = ReverseTranslator.getInstance();

                resultSetCollection = rt.translateToStructure(cd_.fwm,
                        incmesg.getData(), cd_.portType, cd_.slotNumber,
                        cd_.portNumber);
 

                //Extract information from the message structure 
                //and set these in the 'local' property container
                //under the circuit of the target
                SchemaTable statics = SchemaTable.getInstance();
                Schema sc = statics.get("Results");

                // A Circuit is created on the first response, so the it.next() below always has an
                // element.
                if (cd_.target.getContainerCountByType("Circuit") == 0) {
                    Schema sc1 = statics.get("TestConfig");
                    cd_.target.appendPropertyContainer(sc1.createStructure(
                                "Circuit", -2));
                }
                Iterator it = cd_.target.getContainerIteratorByType("Circuit");
                PropertyContainer circuitPC = (PropertyContainer) it.next();

                Iterator it2 = resultSetCollection.iterator();
                //Mapping between PC Type and ResultType and test type.

                if (it2.hasNext()) {
                    PropertyContainer resultPC = 
                        (PropertyContainer) it2.next();

                    String st1 = 
                        resultPC.getStructureTemplate().getParentRelationType();

                    if (st1.equals("resultType")) {
                        processCountResults(circuitPC, resultSetCollection);
                    } else if (st1.equals("testType")) {
                        processSmartMetricsResults(circuitPC, resultSetCollection);
                    } else {
                        Log.write("Can not process Results ", "level=error");
                    }
				}
                // Set even when the results could not be filed.
                responsePcGenerated = true;
            } catch (TCIOException e) {
                Log.write("Error in rt.translateToStructure in"
                           + " command handler " + e.getMessage(), "level=error");
                e.printStackTrace();
            } catch (TRANSException e) {
                Log.write("Error in rt.translateToStructure in"
                           + " command handler " + e.getMessage(), "level=error");
                e.printStackTrace();
            } catch (TCException e) {
                Log.write("Error in rt.translateToStructure in"
                           + " command handler " + e.getMessage(), "level=error");
                e.printStackTrace();
            }
        } else {
            // Response for the message was error
            Log.write("Response for message " + cd_.srNo + " has errors:\n" + incmesg.getErrorDescription(), "level=error");

        }
		return responsePcGenerated;
	}


}
