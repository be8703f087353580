package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.cmq.PortGroup;
import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.cmq.SerialConnection;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.ChildlessPropertyContainer;
import com.jalririx.tc.core.pcm.FullPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is a utility class that is used to update any device level information
 * and to translate requests from Circuit level to Device level.
 * This is a part of ForwardTranslator.
 */

public class ForwardTranslatorUtils{

	
	/**
	 * Holds the model whose rulesets this instance last asked for. Rulesets are re-read only when
	 * a different model comes in.
	 */
	protected String currentModel = "";
	boolean blnUseByteArray = false;
	private Optimizer optimizer = null;
	private boolean bOptimizing = false;
	private TranslationResultContainer trc = null;
	static Map mapStreamIndex = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Static cache from structure name to firmware structure type, shared by all instances.
	 */
	static Map mapStructures = Collections.synchronizedMap(new HashMap());
	
	 /**
    * This method clones the requested configuration, initializes the translation result
    * container and then loads the whole requested configuration.
    * @param updateInfo Contains attributes of this specified command.
    * @param linkTable Contains all the available link information.
    * @throws TRANSException Thrown if the any or all attempt of this
    * method to translate the command fails.
    */
   protected void translate(UpdateInfo updateInfo, HashMap linkTable) throws TRANSException{
		
		// The translated config is a fresh clone of requestedConfig, and the messages start as an
		// empty container, so nothing from earlier translations is carried over.
		if (updateInfo.requestedConfig == null){
            throw new TRANSException("Translator.apply: requestedConfig=null");
        }
		
		
		updateInfo.translatedConfig = (PropertyContainer) updateInfo.requestedConfig.cloneAndSetInstanceId(Translator.UNIQUE_ID);
		updateInfo.messages = new TranslationResultContainer();
		load(updateInfo.referencedConfig,
                                 updateInfo.requestedConfig,
                                 updateInfo.translatedConfig,
                                 updateInfo.messages,
                                 linkTable,
                                 updateInfo.initiator,
                                 updateInfo.commandType,
                                 updateInfo.actionId,
                                 updateInfo);
	}
	
   
    public void addToConfiguration(UpdateInfo updateInfo, HashMap linkTable) throws TRANSException{
		
    	
		DeviceInfo targetDevice = new DeviceInfo();
		
        // Rulesets are switched only when the device is found. Otherwise the current model's
        // rulesets stay in use.
        if (Utility.findDeviceInfo(true, targetDevice, updateInfo.referencedConfig) && !this.currentModel.equals(targetDevice.cardType)){
            ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.cardType);
            this.currentModel = targetDevice.cardType;
        }
        
		updateInfo.translatedConfig = (PropertyContainer) updateInfo.requestedConfig.cloneAndSetInstanceId(Translator.UNIQUE_ID);
		
		// Modifiers are translated against the previous result of the referenced container.
		// Everything else is loaded as a new subtree.
		if (updateInfo.requestedConfig.getType().equals("Modifier")){
			
			updateInfo.messages = getPreviousResult(updateInfo.referencedConfig);
			
			int numberOfApplied = 0;
			Ruleset currRuleset = ForwardTranslatorThread.getRulesetByName(this.currentModel, updateInfo.requestedConfig.getType());
			ConfigData newConfigData = new ConfigData(currRuleset, updateInfo.referencedConfig, updateInfo.requestedConfig, updateInfo.translatedConfig);
			List listModifiers = new LinkedList();
			listModifiers.add(newConfigData);
			
			updateInfo.messages = getPreviousResult(updateInfo.referencedConfig);
			
			List listTranslationResultEntries = updateInfo.messages.getEntries();

			//Add the base messages and structures into the 'listTranslationResultEntries'
			//or else it will get missed.
			numberOfApplied = translateModifiers(updateInfo.referencedConfig, listModifiers, listTranslationResultEntries, linkTable, 
					updateInfo.initiator, updateInfo.commandType, updateInfo.actionId);
			
			if (numberOfApplied > 0 && listTranslationResultEntries.size() > 0){
				
				updateInfo.messages.addMessagesAndStructures(listTranslationResultEntries);
				TranslationInfo translationInfo = new TranslationInfo(updateInfo,targetDevice, updateInfo.messages);
				if (updateInfo.messages.getEntryCount() > 0){
					ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
				}

			}
			
		}else{
			
		
			load(updateInfo.referencedConfig,
                                 updateInfo.requestedConfig,
                                 updateInfo.translatedConfig,
                                 updateInfo.messages,
                                 linkTable,
                                 updateInfo.initiator,
                                 updateInfo.commandType,
                                 updateInfo.actionId,
                                 updateInfo);
			
			
		}
    }

    /**
     * Requires a referenced container whose device can be found. Otherwise it throws before
     * anything is queued.
     */
    public void deleteFromConfiguration(UpdateInfo updateInfo, HashMap linkTable) throws TRANSException{

		DeviceInfo targetDevice = new DeviceInfo();
		
		if (updateInfo.referencedConfig == null){
           throw new TRANSException("refObj = null");
        }
        
        String refObjName = updateInfo.referencedConfig.getType();
		
        
        if (!Utility.findDeviceInfo(true, targetDevice, updateInfo.referencedConfig)){
            throw new TRANSException("Couldn't find any previous information about the referenced object's name: " + refObjName);
        }
        
		List listTranslationResultEntries = new LinkedList();
		int numberOfApplied = 0;
		Rule rule = null;
		
		updateInfo.messages = getPreviousResult(updateInfo.referencedConfig);
		
		try{
			
			//If model of device has changed since last reading, 
			//a new set of rulesets for the device is read in and parsed.
            if (!this.currentModel.equals(targetDevice.cardType)){
                
            	ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.cardType);
                this.currentModel = targetDevice.cardType;
            }
            Ruleset currRuleset = null;
            
            if (!Utility.isModifier(updateInfo.referencedConfig)){
                currRuleset = ForwardTranslatorThread.getRulesetByName(this.currentModel, refObjName);
			}else{
                
                PropertyContainer modifier = Utility.findParentByType(updateInfo.referencedConfig, "Modifier");
                PropertyContainer modificationType = null;
                if (modifier.getChildCount() == 1){
                    modificationType = (PropertyContainer)modifier.getContainerIterator().next();
                }
                if (modifier != null && modificationType != null){
                    currRuleset = getModifierRuleset(updateInfo.referencedConfig, modifier, modificationType, updateInfo.commandType);
                }
            }
			
			// The delete messages of the ruleset are added to the result before the type check, so
			// even Streams carry them. A null ruleset here ends in a TRANSException from the outer
			// catch.
			addRequiredMessages(currRuleset, "delete", listTranslationResultEntries, updateInfo.messages);
			
			// Added Required messages and structures to the result list entry
			updateInfo.messages.addMessagesAndStructures(listTranslationResultEntries);
			
			
			// Deleting a Stream sends the entries found at its address in the port's result. No
			// delete rules are run for it.
			if (refObjName.equals("Stream")){
				
				List listEntries;
				Iterator iterEntries;
				PropertyContainer parent = Utility.findParentByType(updateInfo.referencedConfig, "Port");
				TranslationResultContainer parentResult = ForwardTranslatorThread.currentConfig.getResult(parent);
				TranslationResultContainer refResult = ForwardTranslatorThread.currentConfig.getResult(updateInfo.referencedConfig);
				
				listEntries = new LinkedList();
                         
				parentResult.getResultEntriesByAddress(parentResult, refResult, listEntries);

				iterEntries = listEntries.iterator();
				while (iterEntries.hasNext()){
					updateInfo.messages.addEntry((TranslationResultEntry)iterEntries.next());
				}
				
				
				if (updateInfo.messages.getEntryCount() > 0){
					TranslationInfo translationInfo = new TranslationInfo(updateInfo,targetDevice, updateInfo.messages);
					ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
				}

				
				return;
				
			}else if (refObjName.equals("Port") || refObjName.equals("Card") || refObjName.equals("Controller")){
				
				// Ports, Cards and Controllers return without running delete rules or queuing
				// anything.
				return;
				
			}
			
			
			
			// Delete rules add their entries to the same list as the required messages. The result
			// is queued only when a rule reported 1.
			for (Iterator iter = currRuleset.getRuleElements("delete").iterator(); iter.hasNext(); ){

				rule = (Rule)iter.next();
				
				try{
                    EventInfo newEvent = new EventInfo();
					int eventReason = rule.execute(updateInfo.referencedConfig, updateInfo.requestedConfig, updateInfo.translatedConfig,
					listTranslationResultEntries, linkTable, newEvent, updateInfo.initiator, updateInfo.commandType, updateInfo.actionId);
                    if (eventReason == 1){
						numberOfApplied ++;
					}else if (eventReason != 0){
						ForwardTranslatorThread.eventGenerator.addEvent(newEvent);
					}
				}catch(TRANSException smx){
					smx.printStackTrace();
					Utility.error("ForwardTranslatorUtils::deleteFromConfiguration: Couldn't execute a rule: " + smx);
				}
				
			}
			
			if (numberOfApplied > 0 && listTranslationResultEntries.size() > 0){
				
				updateInfo.messages.addMessagesAndStructures(listTranslationResultEntries);
				
				TranslationInfo translationInfo = new TranslationInfo(updateInfo,targetDevice, updateInfo.messages);

				if (updateInfo.messages.getEntryCount() > 0){
					ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
				}
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
            throw new TRANSException(e.getMessage()); 
        }
	}
    
	/**
	 * Any failure inside is rethrown as a TRANSException carrying only the message.
	 */
	public void replaceInConfiguration(UpdateInfo updateInfo, HashMap linkTable) throws TRANSException{
	
		DeviceInfo targetDevice = new DeviceInfo();
		
		if (updateInfo.referencedConfig == null){
           throw new TRANSException("refObj = null");
        }
        
        String refObjName = updateInfo.referencedConfig.getType();
		
        
        if (!Utility.findDeviceInfo(true, targetDevice, updateInfo.referencedConfig)){
            throw new TRANSException("Couldn't find any previous information about the referenced object's name: " + refObjName);
        }
        
		updateInfo.messages.setName(refObjName);
		updateInfo.translatedConfig = (PropertyContainer) updateInfo.requestedConfig.cloneAndSetInstanceId(Translator.UNIQUE_ID);
		
		try{
			
			//If model of device has changed since last reading, 
			//a new set of rulesets for the device is read in and parsed.
            if (!this.currentModel.equals(targetDevice.cardType)){
                
            	ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.cardType);
                this.currentModel = targetDevice.cardType;
            }
            
            if (refObjName.equals("Stream")){
				
				// A replaced Stream is queued only when translateStream applied a rule and
				// produced entries.
				if (translateStream(updateInfo.referencedConfig,
                                    updateInfo.requestedConfig,
                                    updateInfo.translatedConfig,
                                    updateInfo.messages,
                                    linkTable,
                                    updateInfo.initiator,
                                    updateInfo.commandType,
                                    updateInfo.actionId)){
					
					if (updateInfo.messages.getEntryCount() > 0){	
						
						//update  and send out the update information.
						TranslationInfo translationInfo = new TranslationInfo(updateInfo,targetDevice, updateInfo.messages);
						ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
					}
					
				}
				
			}else if (refObjName.equals("Port") || refObjName.equals("Card") || refObjName.equals("Controller")){
				
				//device-level containers are not replaced here
				
			}else if (refObjName.equals("Modifier")){
				
				
				// The modifier here is the requested one. Its single child selects the ruleset,
				// and a null ruleset later makes the modifier unsupported in translateModifiers.
				Ruleset currRuleset = null;
				PropertyContainer modifier = updateInfo.requestedConfig;
                PropertyContainer modificationType = null;
                //Assumption: modifier has only one child
                if (modifier.getChildCount() == 1){
                    modificationType = (PropertyContainer)modifier.getContainerIterator().next();
                }
                if (modifier != null && modificationType != null){
                    currRuleset = getModifierRuleset(updateInfo.referencedConfig, modifier, modificationType, updateInfo.commandType);
                }
                
                ConfigData newConfigData = new ConfigData(currRuleset, updateInfo.referencedConfig, updateInfo.requestedConfig, updateInfo.translatedConfig);
				List listModifiers = new LinkedList();
				listModifiers.add(newConfigData);
				
				updateInfo.messages = getPreviousResult(updateInfo.referencedConfig);
				
				List listTranslationResultEntries = updateInfo.messages.getEntries();

				//Add the base messages and structures into the 'listTranslationResultEntries'
				//or else it will get missed.
				int numberOfApplied = translateModifiers(updateInfo.referencedConfig, listModifiers, listTranslationResultEntries, linkTable, 
						updateInfo.initiator, updateInfo.commandType, updateInfo.actionId);
				
				if (numberOfApplied > 0 && listTranslationResultEntries.size() > 0){
					
					updateInfo.messages.addMessagesAndStructures(listTranslationResultEntries);
					TranslationInfo translationInfo = new TranslationInfo(updateInfo,targetDevice, updateInfo.messages);
					if (updateInfo.messages.getEntryCount() > 0){
						ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
					}

				}
			}
		}catch(Exception e){
            throw new TRANSException(e.getMessage()); 
        }
	}

	/**
	 * Updates one container against its previous result. Containers that are already synchronized
	 * are skipped.
	 */
	public void updateConfiguration(UpdateInfo updateInfo, HashMap linkTable) throws TRANSException{
		

		//Skip containers that are already synchronized
		if (Utility.isContainerSynchronized(updateInfo.requestedConfig)){
			return;
		}
		
		boolean releasePort = false;
		
		DeviceInfo targetDevice = new DeviceInfo();
		
		if (Utility.findDeviceInfo(true, targetDevice, updateInfo.referencedConfig)){
			
            // A counter of 1 selects the controller's rulesets; any other value selects the card's
            // rulesets.
            if (targetDevice.counter == 1){
                //If this model of the controller connected to has changed since last reading, 
				//a new set of rulesets for the controller is read in and parsed.
				if (!this.currentModel.equals(targetDevice.controllerType)){
					ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.controllerType);
					this.currentModel = targetDevice.controllerType;
			   }
            }else{
            	//If model of device has changed since last reading, 
				//a new set of rulesets for the device is read in and parsed.
				if (!this.currentModel.equals(targetDevice.cardType)){	
					ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.cardType);
					this.currentModel = targetDevice.cardType;
				}
				
            }
			
			//build translated result containers based on requested config.
			updateInfo.translatedConfig = (PropertyContainer) updateInfo.requestedConfig.shallowCloneAndSetInstanceId(Translator.UNIQUE_ID);
			
			//get the previous translation result.
			updateInfo.messages = getPreviousResult(updateInfo.referencedConfig);
			
			//Update the port ownership, then do the general updates.
			if (updateInfo.requestedConfig.getType().equals("Port")){
                // Ownership is handled before the general translation. When the port is released,
                // no messages are produced for it.
                releasePort = setPortOwnership(updateInfo.initiator, updateInfo.commandType, 
                        updateInfo.actionId,
                        updateInfo.referencedConfig, updateInfo.requestedConfig, updateInfo.translatedConfig);
			}
			
			// A null previous result only logs an error. Nothing is translated or queued for it.
			if (!releasePort){
				if (updateInfo.messages != null){
					//Do the general updates.
					if (translateContainer(updateInfo.referencedConfig,
                                           updateInfo.requestedConfig,
                                           updateInfo.translatedConfig,
                                           updateInfo.messages,
                                           linkTable,
                                           updateInfo.initiator,
                                           updateInfo.commandType,
                                           updateInfo.actionId)){
						
						if (updateInfo.messages.getEntryCount() > 0){	
							TranslationInfo translationInfo = new TranslationInfo(updateInfo, targetDevice, updateInfo.messages);
							ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
						}
					}
					
				}else{
                    Utility.error("No previous record of this reference object been found.");
				}
			}
		}
	}

	/**
	 * Controllers go to a helper thread. Other containers are translated here, each level queuing
	 * its own entries before its children are loaded.
	 */
	protected boolean load(PropertyContainer refObj,
	PropertyContainer requestedConfig,
	PropertyContainer actualConfig,
	TranslationResultContainer result,
	HashMap linkTable,
	int testCenterUniqueID,
	int commandType,
	int actionId,
	UpdateInfo updateInfo) throws TRANSException{
		
		
		if (requestedConfig.getType().equals("Controller")){
		
			// Controllers are loaded on a separate helper thread, and true is returned at once,
			// before any translation has happened.
			new ForwardTranslatorHelperThread(ForwardTranslatorThread.listHelperThreads,
                                              refObj,
                                              requestedConfig,
                                              actualConfig,
                                              result,
                                              linkTable,
                                              testCenterUniqueID,
                                              commandType,
                                              actionId,
                                              updateInfo).start();
            
			return true;
			
		}else{
			
			TranslationInfo translationInfo = null;

			List ancestors = new ArrayList();
			
			if (requestedConfig == null){
				throw new TRANSException("Translator::translationHelper: requestedConfig=null");
			}
			
			if (result == null){
				throw new TRANSException("Translator::translationHelper: result=null");
			}

            
            Iterator iterConts = requestedConfig.getContainerIterator();
            Iterator iterConts2 = actualConfig.getContainerIterator();
            
            result.setName(requestedConfig.getType());
            if (requestedConfig.getType().equals("Controller")){
                
                String deviceModel = requestedConfig.getProperty("type").getValue();
                if (!this.currentModel.equals(deviceModel)){
                    ForwardTranslatorThread.readRulesetsOfDevice(deviceModel);
                    this.currentModel = deviceModel;
                }
                
            }else if (requestedConfig.getType().equals("Card")){
                
                DeviceInfo targetDevice = new DeviceInfo();
                if (refObj != null){
                    Utility.findDeviceInfo(true, targetDevice, refObj);
                }else{
                    Utility.findDeviceInfo(true, targetDevice, actualConfig);
                }
                
                if (!this.currentModel.equals(targetDevice.cardType)){
                    ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.cardType);
                    this.currentModel = targetDevice.cardType;
                }
                
            }
           
			// Streams are translated as one unit by translateStream, and their children are not
			// loaded one by one.
			if (!requestedConfig.getType().equals("Stream")){
				
				
				if (translateContainer(refObj,
                                       requestedConfig,
                                       actualConfig,
                                       result,
                                       linkTable,
                                       testCenterUniqueID,
                                       commandType,
                                       actionId)){
					
					if (result.getEntryCount() > 0){
						
						DeviceInfo targetDevice = new DeviceInfo();
						if (refObj != null){
							Utility.findDeviceInfo(true, targetDevice, refObj);
						}else{
							Utility.findDeviceInfo(true, targetDevice, actualConfig);
						}
						translationInfo = new TranslationInfo(updateInfo,targetDevice, result);
						ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
					}
					
				}
				
				
				// Children are paired by position with those of actualConfig. This relies on
				// actualConfig having the same children in the same order, as the clone made by
				// the callers does.
				while(iterConts.hasNext()){
					PropertyContainer theCont = (PropertyContainer)iterConts.next(); 
					PropertyContainer theCont2 = (PropertyContainer)iterConts2.next();
					TranslationResultContainer tempContainer = new TranslationResultContainer(theCont.getType());
					result.addContainer(tempContainer);
					load(refObj, theCont, theCont2, tempContainer, linkTable, testCenterUniqueID, commandType, actionId,updateInfo);
				}//while
				
			}else{
				
				if (translateStream(refObj,
                                    requestedConfig,
                                    actualConfig,
                                    result,
                                    linkTable,
                                    testCenterUniqueID,
                                    commandType,
                                    actionId)){
					
					if (result.getEntryCount() > 0){
						
						DeviceInfo targetDevice = new DeviceInfo();
						if (refObj != null){
							Utility.findDeviceInfo(true, targetDevice, refObj);
						}else{
							Utility.findDeviceInfo(true, targetDevice, actualConfig);
						}
						translationInfo = new TranslationInfo(updateInfo,targetDevice, result);
						ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
					}
				}
			}//Else
			
			return true;
		}
	}
	
	/**
	 * Same as the full form with optimization off.
	 */
	protected boolean loadController(PropertyContainer refObj,
	PropertyContainer requestedConfig,
	PropertyContainer actualConfig,
	TranslationResultContainer result,
	HashMap linkTable,
	int testCenterUniqueID,
	int commandType,
	int actionId,
	UpdateInfo updateInfo) throws TRANSException{
		
		return loadController(refObj, requestedConfig, actualConfig, result, 
                              linkTable, testCenterUniqueID, commandType, 
                              actionId, updateInfo, false);
	}
	
	/**
	 * Translates a configuration tree level by level. Circuits can be optimized as a whole, and
	 * released ports stop the descent.
	 */
	protected boolean loadController(PropertyContainer refObj,
	PropertyContainer requestedConfig,
	PropertyContainer actualConfig,
	TranslationResultContainer result,
	HashMap linkTable,
	int testCenterUniqueID,
	int commandType,
	int actionId,
	UpdateInfo updateInfo,
	boolean bOptimizing) throws TRANSException{
		
		TranslationInfo translationInfo = null;
		
		boolean releasePort = false;
		Date d1 = null;
		Date d2 = null;
		
		if (requestedConfig == null){
			throw new TRANSException("Translator::translationHelper: requestedConfig=null");
		}
		
		if (result == null){
			throw new TRANSException("Translator::translationHelper: result=null");
		}

		
        Iterator iterConts = requestedConfig.getContainerIterator();
		//collect the children of actualConfig
        List listActuals = new LinkedList();
		Iterator iterConts3 = actualConfig.getContainerIterator();
		while (iterConts3.hasNext()){
			listActuals.add(iterConts3.next());
		}
        Iterator iterConts2 = listActuals.iterator();
        
        result.setName(requestedConfig.getType());
        if (requestedConfig.getType().equals("Controller")){
            
            String deviceModel = requestedConfig.getProperty("type").getValue();
			
			if (!this.currentModel.equals(deviceModel)){

				ForwardTranslatorThread.readRulesetsOfDevice(deviceModel);
                this.currentModel = deviceModel;
            }
            
        }else if (requestedConfig.getType().equals("Card")){
            
            DeviceInfo targetDevice = new DeviceInfo();
            if (refObj != null){
                Utility.findDeviceInfo(true, targetDevice, refObj);
            }else{
                Utility.findDeviceInfo(true, targetDevice, actualConfig);
            }
            
            if (!this.currentModel.equals(targetDevice.cardType)){
                ForwardTranslatorThread.readRulesetsOfDevice(targetDevice.cardType);
                this.currentModel = targetDevice.cardType;
            }
            
        }

		
		if (!requestedConfig.getType().equals("Stream")){
			
			if (translateContainer(refObj,
                                   requestedConfig,
                                   actualConfig,
                                   result,
                                   linkTable,
                                   testCenterUniqueID,
                                   commandType,
                                   actionId)){
				
				if (result.getEntryCount() > 0){
					
					DeviceInfo targetDevice = new DeviceInfo();
					if (refObj != null){
						Utility.findDeviceInfo(true, targetDevice, refObj);
					}else{
						Utility.findDeviceInfo(true, targetDevice, actualConfig);
					}
					translationInfo = new TranslationInfo(updateInfo,targetDevice, result);
					ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
				}
				
			}
			
			// Ownership is applied after the Port itself has been translated. A released port
			// stops here, so none of its children are loaded.
			if (requestedConfig.getType().equals("Port")){
				
				releasePort = setPortOwnership(testCenterUniqueID, commandType, actionId, refObj, requestedConfig, actualConfig);

				if (releasePort){
					return true;
				}
				
			}
			
			while(iterConts.hasNext()){
				PropertyContainer theCont = (PropertyContainer)iterConts.next(); 
				PropertyContainer theCont2 = (PropertyContainer)iterConts2.next();
				TranslationResultContainer tempContainer = new TranslationResultContainer(theCont.getType());
				result.addContainer(tempContainer);
				
				// An Optimizer is created for each Circuit when optimization is enabled. Entries
				// are collected only when canOptimize accepts the circuit.
				if (theCont.getType().equals("Circuit") && Translator.isOptimizationEnabled())
				{
					
						d1 = new Date();
						//Find out what device is passed in
						DeviceInfo targetDevice = new DeviceInfo();
						Utility.findDeviceInfo(true, targetDevice, actualConfig);  
						optimizer= new Optimizer(targetDevice.cardType);
						if (optimizer.canOptimize(theCont, linkTable))
						{
							Log.write("Optimizing circuit: " + theCont.getName(), "level=optimizer");
							// This assigns the parameter, which shadows the field of the same
							// name. The optimizer and trc are fields, so the flag travels down
							// through the recursion while the collected messages are held on the
							// instance.
							bOptimizing = true;
							trc = new TranslationResultContainer();
						}
					
				}
				// Go thru all streams in circuit, create a table of structural object and its index (1-n)
				if (theCont.getType().equals("Circuit"))
				{
					Iterator iter = theCont.getContainerIteratorByType("Stream");
					int index = 0;
					PropertyContainer temp = null;
					while (iter.hasNext())
					{
						index++;
						temp = (PropertyContainer)iter.next();
						mapStreamIndex.put(temp, new Integer(index));
					}
				}//if
				
				
				
				
				// The bOptimizing passed down is this method's parameter, not the field. Once it
				// is set for a Circuit, every Stream below that Circuit adds its entries to trc
				// instead of queuing them with the sender.
				loadController(refObj, theCont, theCont2, tempContainer, linkTable, testCenterUniqueID, commandType, actionId,updateInfo, bOptimizing);
				
				// This runs only after the whole Circuit subtree has been loaded, so trc holds
				// every Stream entry of the Circuit when optimize is called. bOptimizing is reset
				// first so that later siblings are queued normally unless they start their own
				// optimization.
				if (theCont.getType().equals("Circuit") && bOptimizing)
				{
					
					d2 = new Date();
					Log.write("Time taken to translate circuit = " + (d2.getTime() - d1.getTime()), "level=optimizer");
					bOptimizing = false;

					Log.write("No of messages before optimization = " + trc.getEntries().size(), "level=optimizer");
					//Optimize messages before flooding it
					d1 = new Date();
					trc = optimizer.optimize(trc);

					d2 = new Date();
					Log.write("No of messages after optimization = " + trc.getEntries().size(), "level=optimizer");
					Log.write("Time taken to optimize messages = " + (d2.getTime() - d1.getTime()), "level=optimizer");

					DeviceInfo targetDevice = new DeviceInfo();
					Utility.findDeviceInfo(true, targetDevice, actualConfig);
					//flush the port memory
					TranslationResultContainer etrc = new TranslationResultContainer();
					etrc.addEntry(optimizer.cinfo.CreateEraseAllMessage());
					TranslationInfo etinfo = new TranslationInfo(updateInfo,targetDevice, etrc);
					ForwardTranslatorThread.sender.addTranslationInfo(etinfo);
					
					translationInfo = new TranslationInfo(updateInfo,targetDevice, trc);
					ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
					
				}
				
			}//while
			
		}else{
			
			if (translateStream(refObj,
                                requestedConfig,
                                actualConfig,
                                result,
                                linkTable,
                                testCenterUniqueID,
                                commandType,
                                actionId)){
				
				if (result.getEntryCount() > 0){
					
					DeviceInfo targetDevice = new DeviceInfo();
					if (refObj != null){
						Utility.findDeviceInfo(true, targetDevice, refObj);
					}else{
						Utility.findDeviceInfo(true, targetDevice, actualConfig);
					}
					translationInfo = new TranslationInfo(updateInfo,targetDevice, result);
					
					if (!bOptimizing){
						ForwardTranslatorThread.sender.addTranslationInfo(translationInfo);
					}else{
						trc.addMessagesAndStructuresAllowDuplicates(result.getEntries());
					}
				}
			}
		}//Else
		
		
		return true;
		
	}

    
	/**
	 * Translates a single container with the ruleset of its type (or of its modifier)
	 * and links the actual container to its translation result container.
	 */
	protected boolean translateContainer(	PropertyContainer refObj,
	PropertyContainer requestedConfig,
	PropertyContainer actualConfig,
	TranslationResultContainer result,
	HashMap linkTable,
	int testCenterUniqueID,
	int commandType,
	int actionId) throws TRANSException{
		
		boolean returnedValue;
		List listTranslationResultEntries;
		
		returnedValue = false;
		if (requestedConfig == null){
			throw new TRANSException("Translator::translateContainer: requestedConfig = null");
		}
		if (actualConfig == null){
			throw new TRANSException("Translator::translateContainer: actualConfig = null");
		}
		if (result == null){
			throw new TRANSException("Translator::translateContainer: result = null");
		}
        
		
        
        // The key of the result container identifies the device level. A Controller is keyed by
        // its connection, a Card by slotNumber, and a Port by portNumber.
        if (requestedConfig.getType().equals("Controller")){
            
            createControllerKey(result, requestedConfig, actualConfig, testCenterUniqueID, linkTable);
            
        }else if (requestedConfig.getType().equals("Card")){
               
               result.setKey(requestedConfig.getProperty("slotNumber").getValue());
            
        }else if (requestedConfig.getType().equals("Port")){
            result.setKey(requestedConfig.getProperty("portNumber").getValue());
            
        } else if (requestedConfig.getType().equals("EthernetConfig")){

            // The connection fields of the actual configs are marked synchronized before any rule
            // runs.
            actualConfig.getProperty("address").setSynchronized();
            
            actualConfig.getProperty("portNumber").setSynchronized();
            
        }else if (requestedConfig.getType().equals("SerialConfig")){
            
            actualConfig.getProperty("comPort").setSynchronized();
        }//else if
		
		Ruleset currRuleset = null;
		PropertyContainer modifier;
        PropertyContainer modificationType;
		
		listTranslationResultEntries = new ArrayList();
        //if the referenced schema being changed is not a modifier,
		//  * for example, requestedConfig =  Family > Main > FrameLength 
		//	* frame size has been changed from original 200 bytes to 300 bytes, 
		//	* but the referenced object is "Stream"  
        if (Utility.isModifier(requestedConfig) == false){
            
            currRuleset = ForwardTranslatorThread.getRulesetByName(this.currentModel, requestedConfig.getType());
        }else{
            
            //if the referenced schema being changed IS a modifier,
            //requestedConfig =  Family > Main > FrameLength, or the whole Ethernet II protocol modifier 
            switch (commandType){
                case 2:
                    modifier = Utility.findParentByType(refObj, "Modifier");
                    modificationType = null;
                    if (modifier.getChildCount() == 1){
                        modificationType = (PropertyContainer)modifier.getContainerIterator().next();
                    }
                    
                    if (modifier != null && modificationType != null){
                        currRuleset = getModifierRuleset(refObj, modifier, modificationType, commandType);
                    }
                    
                    break;
                case 5:
                    modifier = Utility.findParentByType(requestedConfig, "Modifier");
                    modificationType = null;
                    if (modifier.getChildCount() == 1){
                        modificationType = (PropertyContainer)modifier.getContainerIterator().next();
                    }
                    
                    if (modifier != null && modificationType != null){
                        currRuleset = getModifierRuleset(refObj, modifier, modificationType, commandType);
                    }
                    
                    break;
                default:
                    break;
                    
            }
            
        }

        if (currRuleset != null){
                
            
            addRequiredMessages(currRuleset, "apply", listTranslationResultEntries, result);
            
            int numberOfApplied = 0;
            
       
            for (Iterator iter = currRuleset.getRuleElements("apply").iterator(); iter.hasNext();){

                Rule rule = (Rule)iter.next();
                
                try{
                    EventInfo newEvent = new EventInfo();
                    int eventReason = rule.execute(refObj,
                                                   requestedConfig,
                                                   actualConfig,
                                                   listTranslationResultEntries,
                                                   linkTable,
                                                   newEvent,
                                                   testCenterUniqueID,
                                                   commandType,
                                                   actionId);
                    
                    // A rule result of 1 counts as applied and 0 is ignored. Any other value
                    // queues the rule's event.
                    if (eventReason == 1){
                        
                        numberOfApplied ++;
                    }else if (eventReason != 0){
                        ForwardTranslatorThread.eventGenerator.addEvent(newEvent);
                    }
                }catch(TRANSException smx){
                    smx.printStackTrace();
                    Utility.error("Couldn't execute a rule: " + smx );
                }
            }

            // true is returned only when at least one rule reported 1. Entries gathered for rules
            // that did not apply are dropped.
            if (numberOfApplied > 0){
                //Add the messages/structures collected for the applied rules
                result.addMessagesAndStructures(listTranslationResultEntries);

                returnedValue = true;
            }
		}else{
			returnedValue =false;
		}

     
        //Link the *actual property container* and its translation result container
        ForwardTranslatorThread.currentConfig.linkConfigAndResult(actualConfig, result);
        
		return returnedValue;
		
	}
	
	
    /**
     * Adds the message and structure entries that the ruleset's subset requires. Any failure is
     * reported as a TRANSException.
     */
    protected void addRequiredMessages(Ruleset ruleset, String subset, List listTranslationResultEntries,TranslationResultContainer result) throws TRANSException{

		Iterator iter = ruleset.getMessageElements(subset).iterator();

		FirmwareMessage fwmMessage = null;//firmware message
		PropertyContainer fwmStructure = null; //firmware structure
		String structureType = null;//structure type
		String targetMessageName = null;
		String targetStructureType = null;
		String targetStructureName = null;
		
		try{
			
			while (iter.hasNext()) {
				
				Message message = (com.jalririx.tc.core.translator.Message)iter.next();
				targetMessageName = message.getMessageName();
				targetStructureName = message.getStructureName();
				//get the firmware structure type.
				targetStructureType = ForwardTranslatorThread.getFirmwareStructureType(this.currentModel, targetStructureName);

				// Messages with an empty message name are skipped entirely.
				if (!targetMessageName.equals("")){
					
					Object [] array;
                    
					// The previous result is reused when it already holds the message by name or
					// the structure by type. The new entry then shares that message and structure,
					// so earlier field values are carried into the new set of entries.
					if (result != null && ((array = result.doesMessageExist(targetMessageName)) != null || (array = result.doesStructureTypeExist(targetStructureType)) != null)){
						
						fwmMessage = (FirmwareMessage)array[0];
						fwmStructure = (PropertyContainer)array[1];
						structureType = (String)array[2];
						if (fwmMessage != null && fwmStructure != null && structureType != null){
							listTranslationResultEntries.add(new TranslationResultEntry(fwmMessage.getName(), structureType, fwmMessage, fwmStructure));
						}
						
					}else{
						
						fwmMessage = ForwardTranslatorThread.getFirmwareMessageByName(this.currentModel, targetMessageName);
						
						if (fwmMessage != null){
							
							fwmStructure = ContainerFactory.makeContainerFromStructureList(targetStructureName, fwmMessage.getStructureList());
							structureType = ForwardTranslatorThread.getFirmwareStructureType(this.currentModel, targetStructureName);
							// A structure name without a known firmware type is stored with an
							// empty type string rather than null.
							if (structureType == null){
								structureType = "";
							}	
							listTranslationResultEntries.add(new TranslationResultEntry(fwmMessage.getName(), structureType, fwmMessage, fwmStructure));
							
						}
						
					}
				}//if
			}	//while
		}catch(Exception e){
			
			throw new TRANSException("Errors occured in ForwardTranslatorUtils::addRequiredMessge: Message = " + e.getMessage());
		}
		
	}

    List messages = new ArrayList();
	List structures = new ArrayList();
	List structureTypes = new ArrayList();
	List listTranslationResultEntries = new ArrayList();
	List ancestors = new ArrayList();
	List listRegularConfigs = new ArrayList();
	List listByteArrayConfigs = new ArrayList();
	List listUnsupportedSchemas = new ArrayList();
	List listModifiers = new ArrayList();
	/**
	 * This method translates Stream configuration information.
	 * @param refObj Contains the original information.
	 * @param requestedConfig Contains the modified <code>refObj</code> object.
	 * @param actualConfig Contains the device-level configuration object after it is translated from <code>requestedConfig</code> object.
	 * @param result Contains the TranslationResultContainer to populate from <code>refObj</code> and <code>requestedConfig</code>.
	 * @param linkTable Contains all the available link information.
	 * @param testCenterUniqueID Contains the client ID of the object requesting the translation process.
	 * @param commandType Contains the apply type of the object requesting the translation process.
	 * @param actionId Contains the ID of the action.
	 * @return A <code>boolean</code> value which is <code>true</code> if any rule has been applied, <code>false</code> otherwise.
	 * @throws TRANSException Thrown if the any or all attempt of this method to translate stream configuration information fails.
	 */
	protected boolean translateStream(	PropertyContainer refObj,
                                            PropertyContainer requestedConfig,
                                            PropertyContainer actualConfig,
                                            TranslationResultContainer result,
                                            HashMap linkTable,
                                            int testCenterUniqueID,
                                            int commandType,
                                            int actionId) throws TRANSException{
		
		
		
		int numberOfApplied;
		boolean returnedValue = false;
		
		if (requestedConfig != null && actualConfig != null){
			numberOfApplied = 0;
			
			// These lists are instance fields shared by every call. They are cleared here, so
			// their contents are valid only for the current stream.
			messages.clear();
			structures.clear();
			structureTypes.clear();
			listTranslationResultEntries.clear();
			ancestors.clear();
			
			listRegularConfigs.clear();
			listByteArrayConfigs.clear();
			listUnsupportedSchemas.clear();
			listModifiers.clear();
			blnUseByteArray = false;
			//1st pass
			firstPass(requestedConfig,
                      actualConfig,
                      ancestors,
                      listRegularConfigs,
                      listByteArrayConfigs,
                      listUnsupportedSchemas,
                      listModifiers,
                      testCenterUniqueID,
                      commandType,
                      actionId);
			
			//Remove the unsupported schemas
			if (listUnsupportedSchemas.size() > 0){
				// Containers without a ruleset are removed from the actual tree before any
				// translation, so no later pass sees them.
				removeUnsupportedSchemas(listUnsupportedSchemas);
			}
			
			if (listRegularConfigs.size() > 0){
				//general translating
				numberOfApplied += translateRegularConfigs(refObj, listRegularConfigs, listTranslationResultEntries, 
						linkTable,testCenterUniqueID, commandType, actionId);
			}

			if (listByteArrayConfigs.size() > 0){
				
				numberOfApplied += translateByteArrayConfigs(refObj, listByteArrayConfigs, listTranslationResultEntries, 
						linkTable, testCenterUniqueID, commandType, actionId);
			}
			
			
			
			if (listModifiers.size() > 0){

				numberOfApplied += translateModifiers(refObj, listModifiers, listTranslationResultEntries, linkTable, 
						testCenterUniqueID, commandType, actionId);
			}
			
			
			
			// Entries from all three passes share one list and are added to the result only when
			// at least one rule applied.
			if (numberOfApplied > 0){
				
				result.addMessagesAndStructures(listTranslationResultEntries);
				//Link the *actual property container* and its translation result container
				ForwardTranslatorThread.currentConfig.linkConfigAndResult(actualConfig, result);
				returnedValue = true;
				// Both the requested and the actual subtree are marked synchronized, so
				// updateConfiguration skips them on the next pass.
				setSynchronizeAll(actualConfig);
				setSynchronizeAll(requestedConfig);
			}
			
			
		}
		return returnedValue;
	}
	
	
	/**
	 * This method prepares required information to be used by the second pass.
	 * @param requestedConfig Contains the modified <code>refObj</code> object.
	 * @param actualConfig Contains the device-level configuration object after it is translated from <code>requestedConfig</code> object.
	 * @param ancestors Contains an empty list of <code>ProtocolContainer</code> objects.
	 * @param listRegularConfigs Contains an empty list of non-<code>ByteArray</code> objects.
	 * @param listByteArrayConfigs Contains an empty list of <code>ByteArray</code> objects.
	 * @param listUnsupportedSchemas Contains an empty list of unsupported objects.
	 * @param listModifiers Contains an empty list of <Modifier> objects.
	 * @param initiatorId Contains the client ID of the object requesting the translation process.
	 * @param commandType Contains the apply type of the object requesting the translation process.
	 * @param actionId Contains the ID of the action.
	 * @return A <code>boolean</code> value which is <code>true</code> if the method successfully completes, <code>false</code> otherwise.
	 * @throws TRANSException Thrown if the any or all attempt of this method to process the first pass fails.
	 */
	protected boolean firstPass(PropertyContainer requestedConfig,
                    PropertyContainer actualConfig,
                    List ancestors,
                    List listRegularConfigs,
                    List listByteArrayConfigs,
                    List listUnsupportedSchemas,
                    List listModifiers,
                    int initiatorId,
                    int commandType,
                    int actionId) throws TRANSException{
		
		if (requestedConfig != null && actualConfig != null){
			
            Ruleset currRuleset = ForwardTranslatorThread.getRulesetByName(this.currentModel, requestedConfig.getType());
            if (currRuleset == null){
                
                    
                Utility.debug("no conversion ruleset for schema: " + requestedConfig.getType());
                //Generate events on finding out that there is no translation rules defined for the messages or property.
                listUnsupportedSchemas.add(actualConfig);
                // One event is raised per property of the unsupported container. The container
                // itself is removed later by removeUnsupportedSchemas.
                generateEventsOnUnsupportedSchema(null, requestedConfig, actualConfig, initiatorId, commandType, actionId);
                
            }else{

			
                ConfigData newConfigData = new ConfigData(currRuleset, null, requestedConfig, actualConfig);

                //Once a protocol ruleset is not above the last protocol layer of the ancestors list,
                //the bytearray method is used for this and all following rulesets
                if (!blnUseByteArray){
                        // blnUseByteArray is the field, reset only by translateStream. Once one
                        // protocol ruleset is not above the last ancestor layer, every later
                        // container in the same walk goes to listByteArrayConfigs without
                        // recursing into its children. This includes Modifiers.
                        blnUseByteArray = useByteArray(currRuleset, ancestors);
                }

                if (!blnUseByteArray || currRuleset == null){

                    //put the modifier rulesets onto the listedModifiers list
                    if (currRuleset.getName().equals("Modifier")){
                            listModifiers.add(newConfigData);
                    }else{

                        // Children are visited in order, and every container is inserted at the
                        // head of listRegularConfigs after its children. For a Stream with leaf
                        // children A then B, the list becomes [B, A] and then [Stream, B, A], so
                        // the container's ruleset runs first in translateRegularConfigs.
                        Iterator iter = requestedConfig.getContainerIterator();
                        Iterator iter2 = actualConfig.getContainerIterator();
                        
                        while (iter.hasNext()){
                            firstPass((PropertyContainer)iter.next(),
				(PropertyContainer)iter2.next(),
				ancestors,
				listRegularConfigs,
				listByteArrayConfigs,
				listUnsupportedSchemas,
				listModifiers,
				initiatorId,
                                commandType,
				actionId);
		}
	
		//Put container rulesets at the head of listRegularConfigs, so that messages
		//generated by the parent containers end up at the end of the output list.
		listRegularConfigs.add(0, newConfigData);
 
	}
                    }else{//byteArray
                            listByteArrayConfigs.add(newConfigData);
                    }
                }
            }
		
		
		return true;
	}
	
	/**
	 * Uses only for the Stream object. Returns TRUE if bytearray rulesets should be used.
	 * <p>Algorithm: if the ancestors list is empty or the layer of the current protocol ruleset is above 
	 * the layer of the last ruleset of the ancestors list, the bytearray is not used and the current ruleset is added
	 * to the ancestors list; otherwise the bytearray is used.
	 * @param ruleset Contains the current ruleset.
	 * @param ancestors Contains the protocol rulesets found so far.
	 * @return A <code>boolean</code> value which is <code>true</code> if bytearray rulesets should be used, <code>false</code> otherwise.
	 */
	protected boolean useByteArray(Ruleset ruleset, List ancestors){
		
		boolean blnUseByteArray = false;
		
		// Only protocol rulesets take part in the layer check. Any other ruleset returns false and
		// is not added to ancestors. The local flag shadows the field, and the caller stores the
		// result.
		if (ruleset != null && ruleset.isProtocol()){
			
                    if (ancestors.isEmpty()){
			
			blnUseByteArray = false;
			ancestors.add(ruleset);
                    }else{//not empty
			
			Ruleset lastRuleset = (Ruleset)ancestors.get(ancestors.size() - 1);
			
			// The layers are parsed with Integer.decode, which also accepts hex such as "0x3". A
			// missing or non-numeric layer throws. For example, with ancestors ending at layer 2,
			// a layer 3 ruleset is appended and keeps the regular path, while a following layer 3
			// or lower switches to bytearray.
			int lastLayer = Integer.decode(lastRuleset.getProtocolValue("layer")).intValue();
			int currLayer = Integer.decode(ruleset.getProtocolValue("layer")).intValue();
			if (currLayer <= lastLayer){
				//the current layer is not above the layer of the last ruleset of the ancestors list
				blnUseByteArray = true;
			}else{
				blnUseByteArray = false;
				ancestors.add(ruleset);
			}
						
                    }
		}
		
		return blnUseByteArray;
	}
	
	
	/**
	 * This method verifies that only unique messages and structures are present in the list.
	 * @param name Contains the name of a ruleset "apply", "modify", "delete", etc.
	 * @param ruleset Contains the ruleset.
	 * @param listTranslationResultEntries Contains the entries of a list to translate.
	 * @throws TRANSException Thrown if the any or all attempt of this method to verify that only unique messages and structures are present fails.
	 */
	protected void addUnique(String name, Ruleset ruleset, List listTranslationResultEntries) throws TRANSException{
		
		Iterator iter = ruleset.getMessageElements(name).iterator();
		FirmwareMessage messageNew = null;
		PropertyContainer containerNew = null;
        
		String structureType = null;
		TranslationResultEntry newEntry = null;

		try{
			
			while (iter.hasNext()){
				
				Message message = (Message)iter.next();

				// An entry is added only when the list holds neither a structure of the same
				// firmware type nor a structure container of the same name. Nothing is checked
				// against an empty list.
				if (listTranslationResultEntries.size() != 0 && 
						//Check the existense of the structure type to be added
						(typeInStructureList(message.getStructureName(), listTranslationResultEntries)
				//Check the existense of the exact structure to be added
				|| structInStructureList(message.getStructureName(), listTranslationResultEntries))){
					//already present, nothing to add
				}else{
					messageNew = ForwardTranslatorThread.getFirmwareMessageByName(this.currentModel, message.getMessageName());
					
					if (messageNew != null){
						
						containerNew = ContainerFactory.makeContainerFromStructureList(message.getStructureName(), messageNew.getStructureList());
						
						if (containerNew != null){
							
							structureType = ForwardTranslatorThread.getFirmwareStructureType(this.currentModel, message.getStructureName());
							//Handle sub-structure types
							if (structureType == null){
								structureType = "";
							}
							newEntry = new TranslationResultEntry(messageNew.getName(),
			                                                            structureType, 
			                                                            messageNew, 
			                                                            containerNew);
							
							listTranslationResultEntries.add(newEntry);
							
						}else{
							throw new TRANSException("Couldn't find firmware structure: '" + message.getStructureName() + "' for device: '" + this.currentModel + "'");
						}
					}else{
						throw new TRANSException("Couldn't find firmware message: '" + message.getMessageName() + "' for device: '" + this.currentModel + "'");
					}
				}//else
			}//while
			
		}catch(Exception e){
			
			e.printStackTrace();
			// This catch also wraps the TRANSExceptions thrown above, so their messages reach the
			// caller with the addUnique prefix.
			throw new TRANSException("Errors occured in ForwardTranslatorUtils::addUnique: Message = " + e.getMessage());
		}
	}
	
	/**
	 * This method returns the value which is <code>true</code> if the type of structureName is in the list, <code>false</code> otherwise.
	 * @param structureName Contains the name of a structure to find.
	 * @param listTranslationResultEntries Contains a list of the entries of the TranslationResultContainer.
	 * @return The value which is <code>true</code> if the type of structureName is in the list, <code>false</code> otherwise.
	 */
	protected boolean typeInStructureList(String structureName, List listTranslationResultEntries){
		
            boolean blnInStructureList = false;
            String strStructType = null;
            
            try{
		
                if (!structureName.equals("") && listTranslationResultEntries != null){
                    
                    // mapStructures is static and shared by all instances. A name whose type
                    // lookup returns null is stored as null, so that lookup is repeated on every
                    // call.
                    strStructType = (String)mapStructures.get(structureName);
                    if (strStructType == null){
                        strStructType = ForwardTranslatorThread.getFirmwareStructureType(this.currentModel, structureName);
                        mapStructures.put(structureName, strStructType);
                    }
                    
                    if (strStructType == null){
                        return false;
                    }
                    
                    for (Iterator iterator = listTranslationResultEntries.iterator(); iterator.hasNext(); ){
                        
                        String tempType = ((TranslationResultEntry)iterator.next()).getStructureType();
                        // Entries whose structure type is null or "none" never count as a match.
                        if (tempType != null && !tempType.equals("none") && tempType.equals(strStructType)){
                            blnInStructureList = true;
                            break;
                        }
                        
                    }	
                }
            }catch(TRANSException e){
                // A failed type lookup is treated as "not present", which makes addUnique create a
                // new entry.
                return false;
            }
            return blnInStructureList;
	}
	
	/**
	 * This method returns the value which is <code>true</code> if structureName is in the list, <code>false</code> otherwise.
	 * @param structureName Contains the name of a structure to find.
	 * @param listTranslationResultEntries Contains a list of the entries of the TranslationResultContainer.
	 * @return The value which is <code>true</code> if structureName is in the list, <code>false</code> otherwise.
	 */
	private boolean structInStructureList(String structureName, List listTranslationResultEntries){
		
		boolean blnInStructureList = false;
		
		if (!structureName.equals("") && listTranslationResultEntries != null){
			
			for (Iterator iterator = listTranslationResultEntries.iterator(); iterator.hasNext(); ){
				
				PropertyContainer containerCurrent = ((TranslationResultEntry)iterator.next()).getFWStructure();
				// The match is made on the container type of the firmware structure, not on the
				// entry's structure type.
				if (containerCurrent.getType().equals(structureName)){
					blnInStructureList = true;
					break;  
				}
			}	
		}
		return blnInStructureList;
	}
	
	/**
	 * This method uses the connection information to prepare a key for a specified controller container's result entry.
	 * @param result Contains the TranslationResultContainer to populate from <code>refObj</code> and <code>requestedConfig</code>.
	 * @param requestedConfig Contains the modified <code>refObj</code> object.
	 * @param actualConfig Contains the device-level configuration object after it is translated from <code>requestedConfig</code> object.
	 * @param testCenterUniqueID Contains the client ID of the object requesting the translation process.
	 * @param linkTable Contains the HashTable of available links.
	 */
	public void createControllerKey(TranslationResultContainer result, PropertyContainer requestedConfig, 
	PropertyContainer actualConfig, int testCenterUniqueID, HashMap linkTable){
		
		Iterator iter = requestedConfig.getContainerIterator();
		SMBConnection connection;
		LinkInfo newLink;
        
		try{
			
			//foreach connection configuration (ethernet / serial / etc.)...
			String ipAddress;
			String serial;
			while (iter.hasNext()){
				
				PropertyContainer temp = (PropertyContainer)iter.next();
				
				if (temp.getType().equals("EthernetConfig")){
					
					//Key = ip address
					ipAddress = temp.getProperty("address").getValue();
					
					// An Ethernet connection is created, keyed and investigated only for an
					// address not seen before. For a known address the result key is left unset
					// here.
					if (!ForwardTranslatorThread.containsConnection(ipAddress)){
						
						result.setKey(ipAddress);
						connection = new IPConnection(ipAddress);
						ForwardTranslatorThread.setConnection(ipAddress, connection);
						
						newLink = new LinkInfo(testCenterUniqueID,
						temp,
						actualConfig,
						connection,
						"EthernetConfig",
                                                ipAddress);
						investigateLink(newLink, linkTable, result);
					}
					
				}else if (temp.getType().equals("SerialConfig")){
					
					//Key = com port number
					serial = temp.getProperty("comPort").getValue();
					// A serial connection is always recreated and replaces any stored one for the
					// same com port.
					result.setKey(serial);
					// A non-numeric comPort throws NumberFormatException. It is caught below,
					// logged, and the remaining connection configs are not processed. With several
					// configs, the key of the last one set wins.
					connection = new SerialConnection(Integer.parseInt(serial));
					ForwardTranslatorThread.setConnection(serial, connection);
					
					newLink = new LinkInfo(testCenterUniqueID,
					temp,
					actualConfig,
					connection,
					"SerialConfig",
                                        serial);
					investigateLink(newLink, linkTable, result);

				}
				
			}//while
			
			
		}catch(Exception e){
			
			Utility.error("Error occured in createControllerKey: " + e.getMessage());
            
			e.printStackTrace();
			return;
		}
		
	}

    /**
	 * This method is called to get the previous result record of the given object.
	 * If there is no record for the object, then its parent's previous result record will be used.
     * @param refObj Contains the PropertyContainer to find.
     * @return TranslationResultContainer If found, <code>null</code> otherwise.
	 */
	public TranslationResultContainer getPreviousResult(PropertyContainer refObj){
		
		// Returns null for a null container or when no ancestor has a result.
		TranslationResultContainer foundRecord = null;
		
		if (refObj != null){
			
			TranslationResultContainer temp = ForwardTranslatorThread.currentConfig.getResult(refObj);
			if (temp != null){

				return temp;
			}else{
				
				// This walks up the parents until some ancestor has a recorded result. It returns
				// null once the root is passed without a match.
				return this.getPreviousResult(refObj.getParent());
				
			}
			
		}
		return foundRecord;
	}
	  
	protected void investigateLink(	LinkInfo newLink,HashMap linkTable, TranslationResultContainer result) throws TRANSException{
		
	        //check the availablity and connectibity interfaces(Ethernet or Serial) of the Controller;
		//if it's connectible, get a unique Controller object; if not, there is no information of the Controller;
		//After the Controller object is got, model, firmware version, hardware version, cards/ports info
		//and userprofiles will retrieved as well.
		Controller controller = ControllerCache.getControllerAt(newLink.connection);
		
		// When no controller is reached, one failure event is raised per property of the
		// connection config and no cards or ports are built.
		if (controller != null){

			// One UserProfile is built per connection key, on first contact only. Later links to
			// the same key keep the existing profile.
			if (!ForwardTranslatorThread.containsUserProfile(newLink.connectionKey)){
			
				UserProfile newUserProfile = new UserProfile();
				newUserProfile.init(controller, controller.getPorts());
				ForwardTranslatorThread.setUserProfile(newLink.connectionKey, newUserProfile);
			}
        
			newLink.translatedConfig.getProperty("type").setValue( controller.getType() );
			newLink.translatedConfig.getProperty("firmwareVersion").setValue( controller.getFirmwareVersion() );
			newLink.translatedConfig.getProperty("firmwareReleaseType").setValue( String.valueOf(controller.getFirmwareReleaseType()) );
			newLink.translatedConfig.getProperty("firmwareMajorVersion").setValue( String.valueOf(controller.getFirmwareMajorVersion()));
			newLink.translatedConfig.getProperty("firmwareMinorVersion").setValue( String.valueOf(controller.getFirmwareMinorVersion()));		
			newLink.translatedConfig.getProperty("firmwareBuildVersion").setValue( String.valueOf(controller.getFirmwareBuildVersion()));		
			newLink.translatedConfig.getProperty("firmwarePatchVersion").setValue( String.valueOf(controller.getFirmwarePatchVersion()));		
			newLink.translatedConfig.getProperty("serialNumber").setValue( controller.getHWSerialNumber() );
			newLink.translatedConfig.getProperty("flashVersion").setValue( controller.getFlashVersion() );
					
			//set all the properties of Controller object to "Synchronized"
			for (Iterator iter = newLink.translatedConfig.getPropertyIterator(); iter.hasNext();){
				
				Property temp = (Property) iter.next();
				if (!temp.isSynchronized()){
					temp.setSynchronized();
				}
			}
			
			//add cards and ports information of the Controller to the ConfigurationContainer 
			//and to the root TranslationResultContainer.
			buildController(newLink.translatedConfig, result, controller, newLink.initiator);
		}else{		
			//generate events on failing to connect to the specified controller
			generateEventsOnLink(false, newLink);
		}
	}
	
	private PropertyContainer findCard(PropertyContainer controller, int physicalHub, int physicalSlot){
		
		PropertyContainer found = null;
		for (Iterator iter = controller.getContainerIteratorByType("Card"); iter.hasNext();){
			
			PropertyContainer temp = (PropertyContainer)iter.next();
			Property slotNumber = temp.getProperty("slotNumber");
			if (slotNumber == null){
				continue;
			}
			// Logical slot numbers are mapped back to hub and physical slot through UserProfile
			// for the comparison. Cards without a slotNumber are skipped. A non-numeric slotNumber
			// throws.
			int logicalSlot = Integer.parseInt(slotNumber.getValue());
			if (physicalHub == UserProfile.getPhysicalHub(logicalSlot) &&
			physicalSlot == UserProfile.getPhysicalSlot(logicalSlot)){
				
				found = temp;
				break;
			}
		}//for
		
		return found;
	}
	
	private PropertyContainer findPort(PropertyContainer card, int portNumber){
		
		PropertyContainer found = null;
		for (Iterator iter = card.getContainerIteratorByType("Port"); 
		iter.hasNext();){
			
			PropertyContainer temp = (PropertyContainer)iter.next();
			Property propPortNumber = temp.getProperty("portNumber");
			// Port numbers are compared as strings, so a stored value such as "01" does not match
			// port 1.
			if (propPortNumber != null && 
					propPortNumber.getValue().equals(String.valueOf(portNumber))){
				found = temp;
				break;
			}
		}
		return found;
	}
	
	private PropertyContainer findController(PropertyContainer root, String connectionType, String connectionKey){
		
		PropertyContainer found = null;
		//Look up all the Controllers the root has
		if (root == null) return null;

		
		for (Iterator iter = root.getContainerIteratorByType("Controller"); iter.hasNext();){
			PropertyContainer tempController = (PropertyContainer)iter.next();
			//Look up the connection configuration containers for each Controller
			for (Iterator iter2 = tempController.getContainerIterator(); iter2.hasNext();){
				PropertyContainer propConn = (PropertyContainer)iter2.next();
				//compare it with the connection type, if match,
				//find out the value that binds it to a connection handle, 
				//compare with our connectionKey, if matches, that's the container that we want.
				if (propConn.getType().equals(connectionType)){

					// There is no break, so when several Controllers match, the last one is
					// returned.
					if (connectionType.equals("EthernetConfig")){
						Property ipAddress = propConn.getProperty("ipAddress");
						if (ipAddress != null && ipAddress.getValue().equals(connectionKey)){
							found = tempController;
						}
					}else if (connectionType.equals("SerialConfig")){
						//serial connections are not matched
		
					}else{
						Log.write("unknown connectionType = " + connectionType, "level=error");
					}
				}
			}
		}
		return found;
	}

	/**
	 * Makes sure every port reported by the controller has a Card and a Port container, each with
	 * a linked result container. Missing ones are created synchronized and announced as added.
	 */
	private void buildController(PropertyContainer pcController, TranslationResultContainer resultController,
								 Controller controller, int initiator){
		int h = -1;
		
		PortGroup ports = controller.getPorts();
		UserProfile currUserProfile = ForwardTranslatorThread.getUserProfile(controller);
		for (Iterator iter = ports.iterator(); iter.hasNext(); ){
			
			Port port = (Port)iter.next();//next port
		
			//if this controller's holds >1 models of mods, 
			//might be 1 pc-card but >1 port-card in the pc container,
			//so we need always look up the existence of the card
			PropertyContainer pcCard = findCard(pcController, port.getHub(), port.getSlot());
			TranslationResultContainer resultCard = null;
			TranslationResultContainer resultPort = null;

			Iterator iterProps;
			Property temp;
			
			String cardKey = "";
				
			
			if (pcCard == null){
				
				pcCard = ForwardTranslatorThread.schema.createStructure("Card", Translator.UNIQUE_ID);
				int logicalSlot = UserProfile.getLogicalSlot(port.getHub(), port.getSlot());
				pcCard.getProperty("slotNumber").setValue(String.valueOf(logicalSlot));
				pcCard.getProperty("firmwareVersion").setValue( controller.getCardFirmwareVersion(port.getSlot()) );
				pcCard.getProperty("type").setValue( port.getModel());
				
				iterProps = pcCard.getPropertyIterator();
				while (iterProps.hasNext()){
					temp = (Property)iterProps.next();
					if (!temp.isSynchronized()){
						temp.setSynchronized();
					}
				}
				
				try{
					//read the associated rule sets for the card
					if (!this.currentModel.equals(port.getModel())){
	
						ForwardTranslatorThread.readRulesetsOfDevice(port.getModel());
						this.currentModel = port.getModel();
					}
				}catch(TRANSException e){
					Log.write("NotifierThread::buildController: error message = " + e.getMessage(), "level=error");
				}
				
					
				resultCard = new TranslationResultContainer(pcCard.getType());
				// The result key uses the physical slot, while the slotNumber property holds the
				// logical slot computed above. The two values can differ.
				resultCard.setKey(String.valueOf(port.getSlot()));
				//Link the *actual property container* and its translation result container
				ForwardTranslatorThread.currentConfig.linkConfigAndResult(pcCard, resultCard);

				//add the card to its parent container in the ConfigCache
				pcController.appendPropertyContainer(pcCard);

				//add the card to its parent(controller) translation result container
				resultController.addContainer(resultCard);
				EventGeneratorThread.notifySingleContainerAdded(pcCard, new FullPropertyContainer(), initiator, "");
				

			}else{

				
				pcCard.getProperty("firmwareVersion").setValue( controller.getCardFirmwareVersion(port.getSlot()) );
				pcCard.getProperty("type").setValue( port.getModel());
				// An existing card without a recorded result gets a fresh synchronized result
				// container. One with a recorded result reuses it unchanged.
				if (!ForwardTranslatorThread.currentConfig.containsResult(pcCard)){
					iterProps = pcCard.getPropertyIterator();
					while (iterProps.hasNext()){
						temp = (Property)iterProps.next();
						if (!temp.isSynchronized()){
							temp.setSynchronized();
						}
					}
					
					resultCard = new TranslationResultContainer(pcCard.getType());
					resultCard.setKey(String.valueOf(port.getSlot()));
					
					ForwardTranslatorThread.currentConfig.linkConfigAndResult(pcCard, resultCard);
					
					resultController.addContainer(resultCard);
				}else{
					
					resultCard = ForwardTranslatorThread.currentConfig.getResult(pcCard);

				}
			}
				
				
			//Get the port level - configuration and result container information	
			String portKey = String.valueOf(port.getPort());
			
			PropertyContainer pcPort = findPort(pcCard, port.getPort());
			if (pcPort == null){
				
				int logicalSlot = UserProfile.getLogicalSlot(port.getHub(), port.getSlot());
				int logicalPort = port.getPort();
				
				pcPort = ForwardTranslatorThread.schema.createStructure("Port", Translator.UNIQUE_ID);
				pcPort.getProperty("portNumber").setValue(String.valueOf(port.getPort()));
				try{
					// A failure to read the owner from the profile is printed and leaves the owner
					// property at its schema value.
					pcPort.getProperty("owner").setValue(String.valueOf(currUserProfile.getCurrentOwnerOfPort(logicalSlot, logicalPort)));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				iterProps = pcPort.getPropertyIterator();
				while (iterProps.hasNext()){
					temp = (Property)iterProps.next();
					if (!temp.isSynchronized()){
						
						temp.setSynchronized();
					}				}
				
				resultPort = new TranslationResultContainer(pcPort.getType());
				resultPort.setKey(portKey);
				
				ForwardTranslatorThread.currentConfig.linkConfigAndResult(pcPort, resultPort);
				
				//add the port to its parent container (card) in the ConfigCache/ConfigurationContainer
				pcCard.appendPropertyContainer(pcPort);

				
				//add the port to its parent(card) translation result container
				resultCard.addContainer(resultPort);
				
				EventGeneratorThread.notifySingleContainerAdded(pcPort, new FullPropertyContainer(), initiator, "");

			}else{
				if (!ForwardTranslatorThread.currentConfig.containsResult(pcPort)){

					resultPort = new TranslationResultContainer(pcPort.getType());
					resultPort.setKey(portKey);
					
					ForwardTranslatorThread.currentConfig.linkConfigAndResult(pcPort, resultPort);
                    
					//add the port to its parent(card) translation result container
					resultCard.addContainer(resultPort);
				}else{

					resultPort = ForwardTranslatorThread.currentConfig.getResult(pcPort);
					iterProps = pcPort.getPropertyIterator();
					while (iterProps.hasNext()){
						temp = (Property)iterProps.next();
						// For a known port with a result, every property except owner is marked
						// synchronized. The owner keeps its current state.
						if (!temp.getPropertyInfo().getName().equals("owner")){
							temp.setSynchronized();
						}
					}
				}
			}

								
		}//for each Port
	
	}

	private void generateEventsOnLink(boolean success,LinkInfo newLink) throws TRANSException{

		
		for (Iterator iterProps = newLink.requestedConfig.getPropertyIterator(); iterProps.hasNext();){
			

			EventInfo eventInfo = new EventInfo();
			eventInfo.initiator = newLink.initiator;
			eventInfo.requestedConfig = newLink.requestedConfig;
			eventInfo.referencedConfig = AbstractPropertyContainer.createPC("no reference config", Translator.UNIQUE_ID);
			eventInfo.translatedConfig = AbstractPropertyContainer.createPC("no translated config", Translator.UNIQUE_ID);
			eventInfo.requestedProperty = (Property)iterProps.next();
			// One event per property of the connection config, with fresh placeholder containers.
			// A failure gives reason 2 and a success gives reason 3.
			if (!success){
				eventInfo.eventReason = 2;
				eventInfo.description = "Couldn't connect to the specified controller.";
			}else{
				eventInfo.eventReason = 3;
				eventInfo.description = "The requested value is same as the current value.";
			}
			ForwardTranslatorThread.eventGenerator.addEvent(eventInfo);
		}
	}
	
	/**
	 * This method handles the port ownership fields, e.g. released, reserved, assigned, etc.
	 * The translator should make sure the translatedConfig property map has been built before calling this method,
	 * otherwise it will throw an TRANSException.
	 * If ownership is to be changed, the new ownership is first applied to the UserProfile, and the
	 * owner returned by the UserProfile is written back to the owner property.
	 * Returns <code>true</code> if the port has been (or still is) released.
	 */
	private boolean setPortOwnership( int initiator,
					  int commandType,
					  int actionId,
					  PropertyContainer referencedConfig,
					  PropertyContainer requestedConfig,
					  PropertyContainer translatedConfig) throws TRANSException{

		boolean releasePort = false;
		
		
		if (translatedConfig == null){
			throw new TRANSException("ForwardTranslatorUtils::setPortOwnership: translatedConfig = null");
		}
	
		DeviceInfo targetDevice = new DeviceInfo();
		if (commandType == 1 || 
				commandType == 0){
			Utility.findDeviceInfo(true, targetDevice, translatedConfig);
		}else{
			Utility.findDeviceInfo(true, targetDevice, referencedConfig);
		}

		UserProfile userProfile = ForwardTranslatorThread.getUserProfile(targetDevice.controllerAddress);
		try{
			
			// The new owner comes from the translated clone and the current owner from the
			// UserProfile. The owner value of requestedConfig is parsed but not compared. A
			// non-numeric owner ends in a TRANSException.
			int newOwnerId = Integer.parseInt(translatedConfig.getProperty("owner").getValue());
			int oldOwnerId = Integer.parseInt(requestedConfig.getProperty("owner").getValue());
			
			int returnedOwnerId;
			
			int currentOwnerId = userProfile.getCurrentOwnerOfPort(targetDevice.slot, targetDevice.port);
			if (newOwnerId != currentOwnerId){
				//owner has changed
				//check this is the case the port is being released
				if (newOwnerId == -3){
					returnedOwnerId = userProfile.releasePort(targetDevice.slot, targetDevice.port, initiator);
					if (returnedOwnerId == -3 && returnedOwnerId != currentOwnerId){
						//flip the port release flag - stop all further applications at the end of this operation
						releasePort = true;
					}

				}else{						
			
					// An owner of -4 leaves the profile untouched and writes the current owner
					// back. Any other value is passed to reservePort, and whatever it returns is
					// written back.
					if (newOwnerId == -4){
						returnedOwnerId = currentOwnerId;
					}else{
                        
						returnedOwnerId = userProfile.reservePort(targetDevice.slot, targetDevice.port, initiator, newOwnerId);
					}
					
				}
				// Command types 0 and 1 read and write the owner on the translated container. All
				// other command types use the referenced container, matching which one
				// findDeviceInfo was given above.
				if (commandType == 1 || 
						commandType == 0){
					translatedConfig.getProperty("owner").setValue(String.valueOf(returnedOwnerId));
				}else{
					referencedConfig.getProperty("owner").setValue(String.valueOf(returnedOwnerId));
				}
				
			}else{
				//owner has not been changed
				returnedOwnerId = currentOwnerId; 
				// Even without a change, a port whose current owner is -3 reports released. The
				// callers then skip translating its contents.
				if (currentOwnerId == -3){
					releasePort = true;
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
			throw new TRANSException(e.getMessage());
		}
		return releasePort;
	}
    
	/**
         * Removes all containers of the circuit under the given port.
         * @param initiator Contains the Initiator ID.
         * @param commandType Contains the Command Type ID.
         * @param actionId Contains the Action ID.
         * @param port Contains the PropertyContainer object.
         * @throws TRANSException Thrown if the port is null or not a port.
         */
        private void generateEventsOnReleasePort(int initiator,
                int commandType,
                int actionId,
                PropertyContainer port) throws TRANSException{

        // Throws for a null or non-Port container. Otherwise it empties the Circuit found under
        // the port.
        if (port != null && port.getType().equals("Port")){
            
                //Clean up the circuit
                PropertyContainer circuit = Utility.findContainerByType(port, "Circuit");

                Iterator iter = circuit.getContainerIterator();

                List names = new LinkedList();

                while (iter.hasNext()){
                    names.add(((PropertyContainer)iter.next()).getName());
                }

                // The names are collected first and removed afterwards, so the circuit's children
                // are not removed while their iterator is still in use.
                for (Iterator iterNames = names.iterator(); iterNames.hasNext(); ){
                    circuit.removePropertyContainer((String)iterNames.next());
                }
        }else{
            throw new TRANSException("ForwardTranslatorUtils:generateEventsOnReleasePort: port=null");
        }
	}
	
	private void generateEventsOnReleasePortHelper(int initiatorId, int commandType, int actionId, PropertyContainer requestedConfig){

		if (requestedConfig != null){
			EventInfo eventInfo;
			for (Iterator iterProps = requestedConfig.getPropertyIterator();iterProps.hasNext();){
				
				Property temp = (Property)iterProps.next();
				eventInfo = new EventInfo(	3,
				new ChildlessPropertyContainer("referencedConfig", initiatorId), 
				requestedConfig,
				new ChildlessPropertyContainer("translatedConfig", initiatorId),
				temp, initiatorId, 0,  "", "", commandType, actionId, "The calling application is no longer the owner of this port.");
				
			}
			
			for (Iterator iterContainers = requestedConfig.getContainerIterator();iterContainers.hasNext();){
				generateEventsOnReleasePortHelper(initiatorId, commandType, actionId, (PropertyContainer)iterContainers.next());
			}
		}
	}
	
	/*
	 * Generates one event for every property of requestedConfig, reporting that
	 * there is no translation rule defined for its schema.
	 */
	void generateEventsOnUnsupportedSchema(PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, int initiatorId,  int commandType, int actionId) throws TRANSException{

		EventInfo eventInfo;

        // One event with reason 3 is raised per property. A container without properties raises
        // none.
        for (Iterator iter = requestedConfig.getPropertyIterator(); iter.hasNext();){
            
            eventInfo = new EventInfo();
            eventInfo.initiator = initiatorId;
            eventInfo.requestedConfig = requestedConfig;
            eventInfo.referencedConfig = new ChildlessPropertyContainer("no reference config", Translator.UNIQUE_ID);
            eventInfo.translatedConfig = translatedConfig;
			
            eventInfo.requestedProperty = (Property)iter.next();
            eventInfo.eventReason = 3;
            eventInfo.description = "There is no defined rule for translating this property&schema";
			
            ForwardTranslatorThread.eventGenerator.addEvent(eventInfo);
			

        }
	}

    
	void removeUnsupportedSchemas(List listUnsupportedSchemas){
		
		if (listUnsupportedSchemas != null){
			
			Iterator iter = listUnsupportedSchemas.iterator();
			PropertyContainer parent;
			PropertyContainer targetContainer;
			while (iter.hasNext()){
				
				targetContainer = (PropertyContainer)iter.next();
				parent = targetContainer.getParent();
				if (parent != null){
					parent.removePropertyContainer(targetContainer.getName());	
					// Containers are removed by name from their parent. A container without a
					// parent stays in place.
					Utility.debug("\n\n REMOVED CONTAINER=" + targetContainer.getName());
				}
			}
		}
	}

	/**
	 * Runs the apply rules of each container in listRegularConfigs order and returns how many
	 * rules reported 1. A failing rule is logged and the loop goes on.
	 */
	private int translateRegularConfigs(PropertyContainer refObj,
										List listRegularConfigs,
										List listTranslationResultEntries,
										HashMap linkTable,
                                        int testCenterUniqueID,
                                        int commandType, 
                                        int actionId) throws TRANSException{
		
		int numberOfApplied = 0;
		Rule rule = null;
		boolean bApplied = false;//duplicating control
		String sName = null;
		ConfigData newConfigData = null;
		
	
		//general translating
		Iterator iterConfigData = listRegularConfigs.iterator();
		while (iterConfigData.hasNext()){
			
			newConfigData = (ConfigData)iterConfigData.next();
		    sName = newConfigData.ruleset.name;
			// After the first TcpHeader, IpV4Header or UdpHeader ruleset, any later one of those
			// three skips addUnique and reuses the entries already in the list. Its rules still
			// run. The first one gets its entries because the flag is set only below.
			if ((bApplied && (sName.equals("TcpHeader") ||
					sName.equals("IpV4Header") ||
					sName.equals("UdpHeader")))==false)//
			{
				// Get all the required entries for this ruleset
				addUnique("apply", newConfigData.ruleset, listTranslationResultEntries);
			}
			//isApplied is true if we've finished a TcpHeader, IpV4Header or UdpHeader
			if (newConfigData.ruleset.name.equals("TcpHeader") ||
					newConfigData.ruleset.name.equals("IpV4Header") ||
					newConfigData.ruleset.name.equals("UdpHeader"))// 
			{
				bApplied = true;
			}
			//Run the rules
			for (Iterator iter = newConfigData.ruleset.getRuleElements("apply").iterator(); iter.hasNext();){
				
				rule = (Rule)iter.next();
				
				try{
                    EventInfo newEvent = new EventInfo();
					int eventReason = rule.execute(refObj,
							newConfigData.requestedConfig,
							newConfigData.translatedConfig,
							listTranslationResultEntries,
							linkTable,
                            newEvent,
                            testCenterUniqueID,
							commandType, 
							actionId);

					if (eventReason == 1){
						
						numberOfApplied ++;
					}else if (eventReason != 0){
						ForwardTranslatorThread.eventGenerator.addEvent(newEvent);
					}
					
				}catch(TRANSException smx){
					
					Utility.error("Couldn't execute a rule: " + smx);
					smx.printStackTrace();
				}
			}
		}
		return numberOfApplied;
	}

	/**
	 * Translates the containers found below or at the first protocol layer that is not above its
	 * predecessor by copying fields into shared byte offsets. The configs run in list order.
	 */
	private int translateByteArrayConfigs(PropertyContainer refObj,
	List listByteArrayConfigs,
	List listTranslationResultEntries,
	HashMap linkTable,
	int testCenterUniqueID,
	int commandType,
	int actionId) throws TRANSException{
		
		int numberOfApplied = 0;
		int byteArrayCount;
		int baseoffset, newoffset;
		
		Rule rule = null;
		Property propSrcField = null;
		ConfigData newConfigData = null;
        
		//check if source field(s) for bytearray mapping are synchronized or not
		Iterator iterRule = null;
		Iterator iterConfigData = listByteArrayConfigs.iterator();
		boolean isSynchronized = true;
		//Check if property is synchronized
		iterConfigData = listByteArrayConfigs.iterator();
		while (iterConfigData.hasNext()){
			
			newConfigData = (ConfigData)iterConfigData.next();
			
			iterRule = newConfigData.ruleset.getRuleElements("byteArray").iterator();
			byteArrayCount = 0;
			while (iterRule.hasNext()){
				
				rule = (com.jalririx.tc.core.translator.Rule)iterRule.next();
				if (rule instanceof ByteArrayRule){
					byteArrayCount ++;
					//get required property
					propSrcField = newConfigData.translatedConfig.getProperty(((ByteArrayRule)rule).strFromField);
					if (propSrcField != null && !propSrcField.isSynchronized()){
						isSynchronized = false;
						break;
					}
				}
			}
			
			if (byteArrayCount == 0){
				Utility.debug("ForwardTranslatorUtils: Couldn't find any  ByteArrayRule for schema: '" + newConfigData.requestedConfig.getType() + "'");
			}
			
			if (isSynchronized == false){
				break;
			}
			
		}
		
		// Bytearray rules run only if at least one byteArrayRule source field in the translated
		// configs is not synchronized. When every source field is synchronized, nothing is copied
		// and 0 is returned.
		if (isSynchronized == false){
			iterConfigData = listByteArrayConfigs.iterator();
			//set the base offset
			baseoffset = 0;
			newoffset = 0;
			//Run the rules
			while (iterConfigData.hasNext()){
				
				newConfigData = (ConfigData)iterConfigData.next();
				addUnique("byteArray", newConfigData.ruleset, listTranslationResultEntries);
				newoffset = 0;
				
				for (Iterator iter = newConfigData.ruleset.getRuleElements("byteArray").iterator(); iter.hasNext();){
					rule = (Rule)iter.next();
					
					try{
						//copy the bit fields via bytearray
						if (rule instanceof ByteArrayRule){
							
							// Each copy returns an amount that is summed into newoffset. The next
							// config then starts at baseoffset plus that sum. For example, a first
							// config whose two rules return 2 and 4 makes the second config copy
							// from offset 6.
							newoffset += ((ByteArrayRule)rule).copy(newConfigData.requestedConfig, 
							newConfigData.translatedConfig, 
							listTranslationResultEntries, baseoffset);
							
						}else{//Execute special rules
                            EventInfo newEvent = new EventInfo();
                            // Only these non-bytearray rules can add to numberOfApplied. Results
                            // from copy never count toward the value returned.
                            int eventReason = rule.execute(refObj, newConfigData.requestedConfig, newConfigData.translatedConfig, 
									listTranslationResultEntries, linkTable, newEvent, testCenterUniqueID, commandType, actionId);
							if (eventReason == 1){
								numberOfApplied ++;
							}else if (eventReason != 0){
								ForwardTranslatorThread.eventGenerator.addEvent(newEvent);
							}
							
						}
					}catch(TRANSException smx){
						
						Utility.error("Couldn't execute the translating rule " + smx);
						smx.printStackTrace();
					}
				}
				
				baseoffset += newoffset;
				
			}
		}
		return numberOfApplied;
	}
	
	/**
	 * Resolves each modifier to the ruleset of its modification type, removes those without one
	 * from the translated tree, and runs the rest.
	 */
	private int translateModifiers(PropertyContainer refObj, List listModifiers, List listTranslationResultEntries,
	HashMap linkTable, int testCenterUniqueID, int commandType, int actionId) throws TRANSException{
		
		int numberOfApplied = 0;
		
		// An empty or null list applies nothing and changes no tree.
		if (listModifiers == null || listModifiers.size() == 0){
			return numberOfApplied;
		}
		
		Rule rule = null;
		ConfigData newConfigData = null;
		List listModifierConfigData = new LinkedList();//ConfigData of the modification types
		List listUnsupportedModifiers = new LinkedList();//ConfigData
		Iterator iterConfigData = listModifiers.iterator();
        
		while (iterConfigData.hasNext()){
			
			newConfigData = (ConfigData)iterConfigData.next();
			// Each modifier ends up either in listModifierConfigData or in
			// listUnsupportedModifiers.
			getModifierConfigData(newConfigData, listModifierConfigData, listUnsupportedModifiers, commandType);
		}
		
		if (listUnsupportedModifiers.size() > 0){
			List listUnsupportedSchemas = new LinkedList();
			for (int i = 0; i < listUnsupportedModifiers.size(); i++){
				listUnsupportedSchemas.add(((ConfigData)listUnsupportedModifiers.get(i)).translatedConfig);//add the modifier only because it makes no sense to find a rule set for single property like FieldOffset.
			
			}
			removeUnsupportedSchemas(listUnsupportedSchemas);
		}
		
		
		iterConfigData = listModifierConfigData.iterator();
		while (iterConfigData.hasNext()){
			
			newConfigData = (ConfigData)iterConfigData.next();
			
			// Get all the required entries for this ruleset
			addUnique("apply", newConfigData.ruleset, listTranslationResultEntries);
			
			//Run the rules
			for (Iterator iter = newConfigData.ruleset.getRuleElements("apply").iterator(); iter.hasNext();){
				
				rule = (Rule)iter.next();
				
				try{
                    EventInfo newEvent = new EventInfo();
					int eventReason = 
					rule.execute(refObj, newConfigData.requestedConfig, newConfigData.translatedConfig, listTranslationResultEntries,
					linkTable, newEvent,  testCenterUniqueID, commandType, actionId);
					
					if (eventReason == 1){
						
						numberOfApplied ++;
					}else if (eventReason != 0){
						ForwardTranslatorThread.eventGenerator.addEvent(newEvent);
					}
					
				}catch(TRANSException smx){
					
					Utility.error("Couldn't execute a rule: " + smx);
					smx.printStackTrace();
				}
			}
		}
		
		return numberOfApplied;
	}
	
	/**
	 * Returns the type name of the protocol the modifier applies to, or null.
	 */
	private String getModifiedProtocolName(PropertyContainer referencedConfig, 
										   PropertyContainer modifier,
										   PropertyContainer modificationType,
										   int commandType){
		
		String foundName = null;
		PropertyContainer temp;
		
		if (modifier  != null && modificationType != null){
		
			PropertyContainer frameSegment = null;
			
			// Command types 0 and 1 take the modifier's direct parent as the frame segment. Types
			// 2 to 5 and 11 search upward for a FrameSegment, starting from the referenced
			// container when there is one. Any other type yields null.
			switch (commandType){
				
				case 0:
				case 1:
						frameSegment = modifier.getParent();
						break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 11:
					if (referencedConfig != null){
						frameSegment = Utility.findParentByType(referencedConfig, "FrameSegment");
					}else{
						frameSegment = Utility.findParentByType(modifier, "FrameSegment");
					}
					break;
				default:
					break;
			}
			
			if (frameSegment != null){
				
               
				// The protocol is named by the first child of the frame segment that is neither a
				// Modifier nor the modification type itself. If none exists, null is returned and
				// no ruleset is found.
				for (Iterator iter = frameSegment.getContainerIterator(); iter.hasNext();){
					temp = (PropertyContainer)iter.next();
					
					if (temp.getType().equals("Modifier") == false &&
					temp != modificationType){
						foundName = temp.getType();
                     	break;
					}//if
				}//for
			}//if
		}
		return foundName;
	}
	
	/**
	 * Does nothing when newConfigData or the output list is null.
	 */
	private void getModifierConfigData(ConfigData newConfigData, List listModifierConfigData, 
                                                                List listUnsupportedModifiers, int commandType){
		
		if (newConfigData != null && listModifierConfigData != null){
			
			PropertyContainer requestedModifier = newConfigData.requestedConfig;
			PropertyContainer requestedModificationType = null;
            
			PropertyContainer translatedModifier = newConfigData.translatedConfig;
			PropertyContainer translatedModificationType = null;
			
			// A modifier is supported only when both the requested and the translated modifier
			// have exactly one child. The ConfigData built below holds those modification-type
			// children, not the modifiers.
			if (requestedModifier.getChildCount() == 1){
				requestedModificationType = (PropertyContainer)requestedModifier.getContainerIterator().next();
			}
			if (translatedModifier.getChildCount() == 1){
				translatedModificationType = (PropertyContainer)translatedModifier.getContainerIterator().next();
			}
			if (requestedModifier != null && requestedModificationType != null && 
                                                                translatedModifier != null && translatedModificationType != null){
				Ruleset ruleset = getModifierRuleset(newConfigData.referencedConfig, requestedModifier, requestedModificationType, commandType);
				if (ruleset != null){
					ConfigData temp = new ConfigData(ruleset, newConfigData.referencedConfig, requestedModificationType, translatedModificationType);
					listModifierConfigData.add(temp);
				}else{
					listUnsupportedModifiers.add(newConfigData);
				}
			}else{
				listUnsupportedModifiers.add(newConfigData);
			}
		}
		
	}

		
	/**
	 * Returns null unless both the modifier and the modification type are given and every step of
	 * the lookup succeeds.
	 */
	private Ruleset getModifierRuleset(PropertyContainer referencedConfig, PropertyContainer modifier, PropertyContainer modificationType, int commandType){
		Ruleset foundRuleset = null;
		
		if (modifier != null && modificationType != null){
			
			Ruleset protocolRuleset;
			Ruleset fieldRuleset;
			Ruleset modifyRuleset;
			
			String protocolRulesetName = getModifiedProtocolName(referencedConfig, modifier, modificationType, commandType);
			String fieldRulesetName = modifier.getProperty("field").getValue();
			
			// The lookup chain is protocol ruleset, then "modify", then the ruleset named by the
			// modifier's field value, then the one named by the modification type. A miss at any
			// step returns null.
			protocolRuleset = ForwardTranslatorThread.getRulesetByName(this.currentModel, protocolRulesetName);
			modifyRuleset = (protocolRuleset != null ? protocolRuleset.getRuleset("modify") : null);
			if (modifyRuleset != null){ 
				fieldRuleset = modifyRuleset.getRuleset(fieldRulesetName);
				if (fieldRuleset != null){
					foundRuleset = fieldRuleset.getRuleset(modificationType.getType());
				}//if
			}//if
		}//if
		return foundRuleset;
	}
	
	/**
	 * Marks every property in the whole subtree synchronized, depth first.
	 */
	void setSynchronizeAll(PropertyContainer translatedConfig){
		
		if (translatedConfig != null){
			//sync[s] all property & containers
			for (Iterator iterProps = translatedConfig.getPropertyIterator();iterProps.hasNext();){
				Property temp = (Property)iterProps.next();
				if (!temp.isSynchronized()){
					temp.setSynchronized();
				}
			}
			for (Iterator iterCons = translatedConfig.getContainerIterator();iterCons.hasNext();){
				setSynchronizeAll((PropertyContainer)iterCons.next());
			}
		}
	}
	
	/**
	 * Holds a ruleset together with the three containers it is applied to. referencedConfig is
	 * null for entries built in firstPass.
	 */
	class ConfigData
	{
		Ruleset ruleset = null;
		PropertyContainer referencedConfig;
		PropertyContainer requestedConfig;
		PropertyContainer translatedConfig;
		
		ConfigData(Ruleset ruleset, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig){

			this.ruleset = ruleset;
			this.referencedConfig = referencedConfig;
			this.requestedConfig = requestedConfig;
			this.translatedConfig = translatedConfig;
		}
	}

}
