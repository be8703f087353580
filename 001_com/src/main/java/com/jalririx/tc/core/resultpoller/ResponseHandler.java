/*
 * Runs a daemon loop that takes one PendingData at a time from the queue it shares with the
 * RequestIssuer built by the same Poller, then asks ControllerCache for the reply matching that
 * entry's serial number. The controller address, slot and port come from the port's structure
 * tree. The reply is reverse-translated into structures, which are wrapped in a new Result and
 * appended to a ResultSet. That ResultSet is attached under the port's first Circuit, which is
 * created if absent. The listener then receives the Result.
 */
package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.rt.ReverseTranslator;

import java.util.Collection;
import java.util.Iterator;

/**
 * ResponseHandler
 * This class takes the queued request PendingData object
 * from the PendingRequestQueue, and decode the FirmwareMessage response
 * to update the ResultSet under the port
 * As this class being instantiated, the new thread is immediately starts to wait for 
 * the response to the Controller
 */
public class ResponseHandler extends Thread {
	/**
	 * Pause in milliseconds after each pass, so at most one queue entry is handled per pass; the
	 * continue for an invalid message skips this pause.
	 */
	private final int TIMEOUT = 500;
	private PendingRequestQueue prq;
	private ReverseTranslator rt;
	private ResultListener listener;

	/**
	 * Hold the entry being handled; each pass overwrites them.
	 */
	private PendingData data = null;
    private int serialNumber;
    private FirmwareMessage outMessage = null;
	private Structure port = null;
	private final String model = new String("LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS");
	private Schema rSchema;
	private Structure result;
	private Structure resultSet;
	
    /**
     * Looks up the reverse translator and the "Results" schema. A failure is only logged and
     * leaves these fields null.
     */
    ResponseHandler(PendingRequestQueue prq, ResultListener listener) {
        super("Result Response Handler");
        setDaemon(true);
		this.prq = prq;
		this.listener = listener;
		try {
			
			this.rt = ReverseTranslator.getInstance();
			rSchema = Api.getSchemaTable().get("Results");
			
		}
        catch (Exception e) {
			Log.write("Error in creating a singleton of ReverseTranslator", "level=error");
			e.printStackTrace();
		}
	}
	
	public void run() {
		while(true) {
			String addr = null;
			try {
				// Checking for an entry first keeps getNextRequest from blocking, so the thread
				// goes on sleeping and re-checking instead of waiting inside the queue.
				if(this.prq.isEmpty() == false) {
					this.data = this.prq.getNextRequest();
					this.serialNumber = this.data.getSerialNumber();
					this.port = this.data.getStructure();
					this.outMessage = this.data.getMessage();
					Log.write("ResponseHandler looking for response to S/N= " + serialNumber + "port=" + port,"level=debug");

					// The address is found two levels above the port, as the "address" property of
					// the first EthernetConfig container there.
					addr = ((PropertyContainer)port.getParent().getParent().getContainerIteratorByType("EthernetConfig").next()).getProperty("address").getValue();
			 		IPConnection icVersionExperiment = new IPConnection(addr);
					ControllerCache.getControllerAt(icVersionExperiment);

					IncomingMessage responseMsg = null;
                    FirmwareMessage response = null;
					PropertyContainer dataOut = null;
					Collection outXPs = null;
	
					// parseInt throws NumberFormatException for non-decimal text; the outer catch
					// logs it, and the entry, already removed from the queue, is not retried.
					int portId = Integer.parseInt(port.getProperty("portNumber").getValue());
					Property p = port.getParentByType("Card").getProperty("slotNumber");
					String theModel = port.getParentByType("Card").getProperty("type").getValue();
					int slotId = Integer.parseInt(p.getValue());
					IncomingMessage fmg = new IncomingMessage();
					
					// getResponse fills fmg and reports whether a reply for this serial number was
					// available; if not, the entry is dropped after a log line.
					if (ControllerCache.getResponse(icVersionExperiment, slotId, portId, this.outMessage, this.serialNumber, fmg)) {
						if((response = fmg.getFirmwareMessage()) == null) {
	                    	Log.write(this.outMessage + " is not a valid message:"+" of the Model :" + theModel,"level=error");
	                    	continue;
	                    }
	                    dataOut = fmg.getData();
						// The reply data is renamed and retyped before it is handed to the reverse
						// translator.
						dataOut.setName("Layer2 Counter Info");
						dataOut.setType("Layer2 Counter Info");
						Log.write(dataOut.toString(), "level=debug");
                        Collection resultCollection = null;
		                try {
			                resultCollection = rt.translateToStructure(response, dataOut, theModel, slotId, portId);
		                }
		                catch(Exception e) {
			                Log.write("Error in translation", "level=error");
			                e.printStackTrace();
		                }
	
		                if( resultCollection.size() > 0){
		                			//iterate through all structures
			                Iterator allElementsIt = resultCollection.iterator();
            	    		// Each port's Results go to the ResultSet under its own first Circuit; a port
            	    		// without one gets a new ResultSet.
            	    		resultSet = rSchema.createStructure("ResultSet",0);
            	    		// Reuses the first ResultSet of the port's first Circuit; otherwise
            	    		// the ResultSet created just above is kept.
            	    		Iterator circuitIt = port.getContainerIteratorByType("Circuit");
            	    		if (circuitIt.hasNext()) {
            	    			Iterator setIt = ((PropertyContainer) circuitIt.next()).getContainerIteratorByType("ResultSet");
            	    			if (setIt.hasNext())
            	    				resultSet = (Structure) setIt.next();
            	    		}
            	    		// The Result takes the ResultSet's instance id, and each translated
            	    		// structure is given the Result's id recursively; for ResultSet
            	    		// instance 3, the Result and its children all get 3.
            	    		result = rSchema.createStructure("Result",resultSet.getInstanceId());
                		
							while(allElementsIt.hasNext()){	
				        		PropertyContainer phys = (Structure)allElementsIt.next();

					        	//set parent instances as result structure
						        phys.setInstanceIdRecursively(result.getInstanceId());

            	        		//append
			                	if(result.appendPropertyContainer(phys))
									continue;
						        else
            		        		Log.write("New struct not added to resultStruct", "level=error");
		        			}
		        				//append result structure with result set 
		        			if(resultSet.appendPropertyContainer(result))	
		        				Log.write("New Result added with ResultSet !!!", "level=debug");
				     	    else 
		        		    	Log.write("New Result not added to ResultSet: " + result + resultSet, "level=error");
                                
                            // If the port has no Circuit, one is created from the TestConfig
                            // schema with the port's instance id and appended to the port, so the
                            // next pass finds it when looking up the ResultSet.
                            Iterator resConfigIt = port.getContainerIteratorByType("Circuit");
                            PropertyContainer resultConfig;
                            if(resConfigIt.hasNext()){
                                resultConfig = (Structure)resConfigIt.next();
                            }else{
                                resultConfig = 
                                    Api.getSchemaTable().get("TestConfig").createStructure("Circuit", port.getInstanceId());
                                port.appendPropertyContainer(resultConfig);
                            }
                            // Relabels the whole ResultSet, its earlier Results and the new one
                            // included, with the Circuit's instance id.
                            resultSet.setInstanceIdRecursively(resultConfig.getInstanceId());
		        			//append resultset to the circuit
		        			if(resultConfig.appendPropertyContainer(resultSet))
                              Log.write("Results added with CurrentConfig successfully !!!", "level=debug");
                            else
                              Log.write("Results not added to CurrentConfig", "level=debug");
                            // The listener receives only the new Result, after it has been
                            // attached to the tree.
                            if (listener != null)
                              listener.handleTCEvent(result);
                            
		                    // Logs every Result now held by the ResultSet, not just the new one.
		                    for (Iterator it = resultSet.getContainerIterator(); it.hasNext();) {
		                        Log.write("Results Struct:" + it.next(),"level=debug");	                        
		                    }     
		                }
		                else 
			                Log.write("Reverse Translator returned no structures", "level=error");
                    } 
                    else {
                            Log.write("RH: Response not available","level=error");
                    }
                }
            }
            catch (Exception e) {
                // Any failure in a pass is logged and the loop keeps running.
                Log.write("Error Occured in ResponseHandler Thread !! ", "level=error");
                e.printStackTrace();
            }
            try {
                Thread.sleep(this.TIMEOUT);
            } catch (InterruptedException ie) {
                // An interrupt is only printed; the loop carries on.
                ie.printStackTrace();
            }
	    }
	}	
}
