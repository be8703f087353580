package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.cmq.TCIllegalOperationException;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.translator.EventInfo;
import com.jalririx.tc.core.translator.Message;
import com.jalririx.tc.core.translator.Rule;
import com.jalririx.tc.core.translator.Ruleset;
import com.jalririx.tc.core.translator.RulesetFile;
import com.jalririx.tc.core.translator.TRANSException;
import com.jalririx.tc.core.translator.TranslationResultEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * RequestIssuer
 * This class generates a new thread that directly fetch the list of CounterRequestList
 * and issue the overdue Counter Request structure to the Controller
 */
public class RequestIssuer extends Thread {
	private final String CONTAINER_TYPE = "Port";
	private final String CARD_TYPE = "Card";
	private final String PROP_PORT = "portNumber";
	private final String PROP_CARD = "slotNumber";
	private final String ETHERNET_ADDR = "address";
	/**
	 * Milliseconds slept between scans. A request is serviced up to about this much after it falls
	 * due, so interval 1000 can mean roughly 1500 between polls.
	 */
	private final int TIMEOUT = 500;

	private CounterRequestList listRequests;
	private PendingRequestQueue queue;
	
	private String structureName = null;
	private Structure port = null;
	private int serialNumber = 0;
	private String addr = null;
	private int slotId = 0;
	private int portId = 0;
	
	/**
	 * Parallel lists: the i-th message goes with the i-th container. They are refilled for each
	 * overdue request and reflect only the latest one.
	 */
	private LinkedList fwmsgCollection = new LinkedList();
	private LinkedList fwstructCollection = new LinkedList();
	
   	RequestIssuer(CounterRequestList listRequests, PendingRequestQueue queue) {
        super("Result Request Issuer");
        setDaemon(true);
		this.listRequests = listRequests;
		this.queue = queue;
	}
	
	public void run() {
            while(true) {
                // The list's monitor is held for the whole scan, so register and unregister wait
                // until it ends. If the pending queue is full, addRequest waits with this lock
                // still held.
                synchronized(this.listRequests) {
                    CounterRequest request = null;
                    Iterator itr = listRequests.iterator();
                
                    while(itr.hasNext()) {
				        request = (CounterRequest)itr.next();
                        if (request.isOverdue()) {
                            try {
                                Log.write("Counter overdue \n" + request, "level=message");
                                this.structureName = request.getStructureName();
                                this.port = request.getPort();
                                // Must run before the send loop, because it refills the two
                                // collections the loop walks.
                                readMessagesFromStructure(this.port, this.structureName);	//convert the defined data structure to FirmwareMessage

                                // Port and slot numbers must be decimal integers; a
                                // NumberFormatException is logged by the catch below.
                                this.portId = Integer.parseInt(port.getProperty(PROP_PORT).getValue());
    		        		    PropertyContainer pcCard = port.getParentByType(CARD_TYPE);
                                this.slotId = Integer.parseInt(pcCard.getProperty(PROP_CARD).getValue());
                                // The controller address is the first EthernetConfig under the card's
                                // parent; next() needs at least one to exist.
                                this.addr = ((PropertyContainer)pcCard.getParent().getContainerIteratorByType("EthernetConfig").next()).getProperty(ETHERNET_ADDR).getValue();
    				            IPConnection icVersionExperiment = new IPConnection(this.addr);
    				            ControllerCache.getControllerAt(icVersionExperiment);

                                Iterator itrFw = fwmsgCollection.iterator();
                                Iterator itrStruct = fwstructCollection.iterator();

                                while (itrFw.hasNext()) {
                                    FirmwareMessage fmsg = (FirmwareMessage)itrFw.next();
                                    // Advanced in step with itrFw, so both collections must have the
                                    // same length.
                                    PropertyContainer sampleL2Struct = (PropertyContainer)itrStruct.next();
                                    // The controller's serial ties the later reply to this request. It
                                    // is queued together with the message so ResponseHandler can ask
                                    // for the matching response.
                                    this.serialNumber = ControllerCache.sendMessage(icVersionExperiment, this.slotId, this.portId, fmsg, sampleL2Struct);
                                    queue.addRequest(this.serialNumber, fmsg,this.port);
                                    Log.write("Issued request, S/N="+this.serialNumber, "level=rh");
                                }
                            }
                            catch(Exception e) {
                                // A request that can't be served is logged and waits for its
                                // next interval; the others go on being polled.
                                Log.write("Error in RequestIssuer for " + request + ": " + e.toString(), "level=error");
                            }
                            finally {
                                // Marked serviced once all its messages are queued, or it failed.
                                request.serviced();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(this.TIMEOUT);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
	}


	/**
	 * For the port's card model and the named structure, collects the firmware messages of the
	 * ruleset's "apply" elements, each with an empty container for its reply, then runs the
	 * "apply" rules. Throws when the structure isn't a Port.
	 */
	private void readMessagesFromStructure(Structure theStructure, String subStructureType) throws TCIllegalOperationException {
		Collection entries = null;
		Collection collFWMsgs = null;

		Structure card = null;
		PropertyContainer subStruct = null;
		List translationResults = new ArrayList();
		
		Ruleset rules = null;
		Ruleset theSubRuleset = null;

		if(!theStructure.getType().equals(CONTAINER_TYPE)) {
			throw new TCIllegalOperationException("Illegal Input, the input Structure should be the object of 'Port' Structure");
		}

		//check whether there is an 'apply' message in the subStructure

		// Cleared here so that both collections hold only this call's messages.
		fwmsgCollection.clear();
		fwstructCollection.clear();
		String theModelType = this.getModelId(theStructure);
		if (theModelType != null) {
			try {
				rules = com.jalririx.tc.core.translator.RulesetFile.getRuleset(theModelType, subStructureType);
				if(rules == null) {
					// Caught just below: the stack trace is printed and the method returns without
					// running rules.
					throw new TCException("No RuleSet in smml.xml for theStructure: '" + subStructureType + "' of the card : " + theModelType + " " + theStructure.getType());
				}

				PortPropertyFile pPFile = PortPropertyFile.singleton();
				collFWMsgs = pPFile.getFWMessageCollection(theModelType);
		
				Iterator itr = rules.getMessageElements("apply").iterator();
				Message msgElem = null;
				FirmwareMessage M = null;
			
				/*
				 * Make an ArrayList of all FirmwareMessages that are described
				 * by the currently active 'apply' message elements. We need a
				 * collection of firmware messages in advance because each may
				 * deliver data for several XPs. We must be able to send all
				 * messages first, and after that interpret replies and create a
				 * full configuration record by combining all the data. Only
				 * then can we execute the Translator rules.
				 */
				while (itr.hasNext()) {
					msgElem = (Message) itr.next();
					Iterator itrFW = collFWMsgs.iterator();
					
					M = null;
					while(itrFW.hasNext()) {
						FirmwareMessage candidate = (FirmwareMessage) itrFW.next();
						// Picks the firmware message named by the apply element.
						if(candidate.getName().equals(msgElem.getMessageName() + "")) {
							M = candidate;
							break;
						}
					}
					if (M == null) {
						Log.write("Message " + msgElem.getMessageName() + " not supported by " + theModelType, "level=error");
						continue;
					}
					
					// Make a corresponding PropertyContainer to contain retrieved data for this message.
					PropertyContainer sampleL2Struct = ContainerFactory.makeContainerFromStructure(M);

					/*
					 * Build a TranslationResultEntry from this message data and
					 * its future L2 counter data structure. It will be waiting for
					 * data when Translator rules are executed (below).
					 */
					TranslationResultEntry tre = new TranslationResultEntry(M.getName(),sampleL2Struct.getType(),M,sampleL2Struct);

					// These three adds keep translationResults, fwmsgCollection and
					// fwstructCollection index-aligned.
					translationResults.add(tre);
                    fwmsgCollection.add(M);
                    fwstructCollection.add(sampleL2Struct);
				}
			}
			catch(Exception e) {
				throw new TCIllegalOperationException(e.toString());
			}
		}
		if (rules == null) {
			Log.write("No model for the card of port " + theStructure.getName(), "level=error");
			return;
		}
		Iterator itrRules = rules.getRuleElements("apply").iterator();
		Rule rule = null;
		EventInfo event = new EventInfo();

		try {
			while(itrRules.hasNext()) {
				rule = (Rule)itrRules.next();

				/*
				 * Execute rules one at a time. They will be retrieving data until
				 * all necessary TranslationResultEntries have received data, or they
				 * time out. Neither of these things are our responsibility.
				 */
				rule.execute(null, theStructure, theStructure.deepClone(), translationResults, null, event, 0, 0, 0);
			}
		}
		catch (TRANSException e) {
			Log.write("Error in Executing rules in Translator ", "level=error");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * The Card ancestor's "type" value is the model id. It selects both the ruleset and the
	 * firmware message set.
	 */
	private String getModelId(Structure theStructure) {
		PropertyContainer pCard = theStructure.getParentByType("Card");  // get parent as Card

		return pCard.getProperty("type").getValue();
	}
}
