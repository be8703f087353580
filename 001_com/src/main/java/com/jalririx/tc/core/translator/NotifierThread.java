package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.Iterator;

//---------------------------------------------------------------------------
//NotifierThread
//---------------------------------------------------------------------------
class NotifierThread extends DaemonThread
{
	/**
	 * This one static name is shared by every instance of the thread.
	 */
	private static String			name					= "NotifierThread";
	
	protected Queue								ackInfoQueue;
	protected CurrentConfiguration		currentConfig;
	protected HashMap							mapSchemaToResult;
	
	/**
	 * Owned by this thread. Producers feed it through addUpdateInfo(), and run() drains it.
	 */
	protected UpdateInfoCollection	updateInfoCollection = new UpdateInfoCollection();

	/**
	 * The update added last. ForwardTranslatorThread marks it translated when its job fails.
	 */
	UpdateInfo							lastUpdateInfo = null;

	//---------------------------------------------------------------------------
	//NotifierThread
	//---------------------------------------------------------------------------
	public NotifierThread( CurrentConfiguration currentConfig, Queue ackInfoQueue )
	{
		super( name );

		this.ackInfoQueue = ackInfoQueue;
		this.currentConfig = currentConfig;
	}

	//---------------------------------------------------------------------------
	//run
	//---------------------------------------------------------------------------
	public void run() 
	{		
		//variables initialization
		UpdateInfo 							newInfo							= null;
		PropertyContainer 			pcCurrentConfig			= null;
		EventInfo								newEventInfo					= null;

			// Runs until blnKeepRunning is cleared. An exception ends only the current update (see
			// catch).
			while( blnKeepRunning == true )
			{
		try 
		{
				//if the update information collection(list) is still in use
				//or no data wait for the new data; an interrupt ends the thread
				if (!updateInfoCollection.isAvailableForUpdating())
					break;
				
				//get update information
				newInfo = updateInfoCollection.get();

				// When get() yields null, nothing is applied and no completion event is sent.
				if ( newInfo != null ) 
				{		
					switch ( newInfo.commandType )
					{
						case 0:
						case 1:
						{
							// Order matters: the current root is fetched first, its test configs
							// are cleared, then the new ones are appended to that same root.
							if( newInfo.translatedConfig != null )
							{
								//1. get the old translated configuration from the current config
								pcCurrentConfig = currentConfig.get();
						
								//2. remove the test configurations from the current configuration
								currentConfig.removeTestConfigs();
							
								if( newInfo.translatedConfig != null )
								{
									//3. append the new translated configurations to the current configuration
									for( Iterator iterNewTestConfig = newInfo.translatedConfig.getContainerIterator(); iterNewTestConfig.hasNext(); )
									{
										// The children of the translated config are appended one
										// by one, not the translated container itself.
										pcCurrentConfig.appendPropertyContainer ( (PropertyContainer) iterNewTestConfig.next() );
									}
									
									//4. dispatch an event to notify others
									newEventInfo = new EventInfo();

									// Reason 6 marks a container added to the current
									// configuration. The completion event below uses 4.
									newEventInfo.eventReason 	= 6;
									newEventInfo.referencedConfig	= newInfo.referencedConfig;
									newEventInfo.translatedConfig	= newInfo.translatedConfig;
									newEventInfo.requestedConfig	= newInfo.requestedConfig;
									newEventInfo.requestedProperty	= null;
									newEventInfo.initiator 					= newInfo.initiator;
									newEventInfo.status	 						= 0;
									newEventInfo.commandType 				= newInfo.commandType;
									newEventInfo.actionId						= newInfo.actionId;
									newEventInfo.description				= "a new container is added to the current configuration.";
									ForwardTranslatorThread.eventGenerator.addEvent( newEventInfo );
								}
								
								if( newInfo.messages != null )
								{
									// Results are filed under the current root. Messages are
									// appended as-is, with no check for duplicates.
									TranslationResultContainer 	savedTestConfigResult 	= currentConfig.getResult( pcCurrentConfig );
									
									//5. add the messages to the result. just append all messages to the list
									for( Iterator iterResults = newInfo.messages.getContainers().iterator(); iterResults.hasNext(); )
									{
										TranslationResultContainer resultContainerTmp = (TranslationResultContainer) iterResults.next();
										savedTestConfigResult.addContainer( resultContainerTmp );
									}
								}
							}
						}
						break;
						
						case 2:
						{
							if( newInfo.translatedConfig != null )
							{
								// Values are matched by property name. Only properties the
								// translation marks synchronized are copied and flagged; the rest
								// keep their old value.
								for( Iterator iterRefs = newInfo.referencedConfig.getPropertyIterator(); iterRefs.hasNext(); )
								{
									Property refProperty = (Property) iterRefs.next();
									Property newProperty = newInfo.translatedConfig.getProperty( refProperty.getPropertyInfo().getName() );
									if( newProperty == null )
									{
										Utility.debug( "couldn't update the property:" + refProperty + "because no " +
																	 "value in the given config." );
									}
									else
									{
										if( newProperty.isSynchronized() ){
											refProperty.setArrayValue( newProperty.getArrayValue() );
											refProperty.setSynchronized();
										}
									}
								}
							}
						}
						break;
						
						case 3:
						case 11:
						{
							if (newInfo.translatedConfig != null )
							{
								// The translated container becomes a child of the referenced one,
								// and its messages go into that reference's result as one
								// container.
								newInfo.referencedConfig.appendPropertyContainer( newInfo.translatedConfig );
			
								// This only logs at error level; the add still proceeds.
								if( newInfo.referencedConfig.getType().equals( "FrameSegment" ) ) Utility.error( "ADD FrameSegment." );

								//Create/append result to result collection
								TranslationResultContainer result = currentConfig.getResult( newInfo.referencedConfig );
								result.addContainer( newInfo.messages );

								// Link tables are keyed by the boxed initiator. Without a table
								// for this initiator, no links are recorded.
								HashMap linkTable = ForwardTranslatorThread.currentConfig.getLinkTable( new Integer( newInfo.initiator ));
								if( linkTable != null )
								{
									updateLinkTable( linkTable, newInfo.requestedConfig, newInfo.translatedConfig );
								}

								//dispatch an event to notify others
								newEventInfo = new EventInfo();

								newEventInfo.eventReason 	= 6;
								newEventInfo.referencedConfig	= newInfo.referencedConfig;
								newEventInfo.translatedConfig	= newInfo.translatedConfig;
								newEventInfo.requestedConfig	= newInfo.requestedConfig;
								newEventInfo.requestedProperty	= null;
								newEventInfo.initiator 					= newInfo.initiator;
								newEventInfo.status	 						= 0;
								newEventInfo.commandType 				= newInfo.commandType;
								newEventInfo.actionId						= newInfo.actionId;
								newEventInfo.description				= "a new container is added to the current configuration.";
								ForwardTranslatorThread.eventGenerator.addEvent( newEventInfo );
							}
						}
						break;
						
						case 4:
						{
							// Modifiers are removed up their modifier chain only. Their results
							// are left in place.
							if ( Utility.isModifier( newInfo.referencedConfig ) )
							{
								//delete this node from the current configuration
								//and the modifier may have a parent modifier
								deleteModifier( newInfo.referencedConfig );
							}
							else
							{
								// The parent is taken before removal, because the node is detached
								// by name below.
								PropertyContainer parent = newInfo.referencedConfig.getParent();

								//1.delete this node from the current configuration
								parent.removePropertyContainer( newInfo.referencedConfig.getName() );

								TranslationResultContainer child = currentConfig.getResult( newInfo.referencedConfig );
								TranslationResultContainer parentResult = currentConfig.getResult( parent );
								
								// check if it is to delete a stream
								if( parentResult != null && child != null &&
										 child.getName().equals( "Stream" ) )
								{
									//renumber the "Index" of all the streams which come after it
									Iterator iterAllResults = parentResult.getContainers().iterator();
									Iterator iterEntries 		= child.getEntries().iterator();
									if( iterEntries.hasNext() )
									{
										Property prop;
										PropertyContainer temp;
										TranslationResultEntry entryTemp = (TranslationResultEntry) iterEntries.next();
										temp = entryTemp.getFWStructure();
										
										prop = temp.getProperty( "Index" );
										// A non-numeric Index throws NumberFormatException, which
										// ends run() through the catch below.
										int index = Integer.valueOf( prop.getValue() ).intValue();
										
										boolean start = false;
										for( ; iterAllResults.hasNext(); )
										{
											TranslationResultContainer container = (TranslationResultContainer) iterAllResults.next();	
											// This is a reference comparison. Renumbering starts
											// only after the deleted stream's own result.
											if( container == child )
											{
												start = true;
												continue;
											}
											
											if( start && container.getName().equals( "Stream" ) )
											{
												//if the container is stream, change its index
												for( Iterator iterEntries1 = container.getEntries().iterator(); iterEntries1.hasNext(); )
												{
													entryTemp = (TranslationResultEntry) iterEntries1.next();
													temp = entryTemp.getFWStructure();
													Property propIndex = temp.getProperty( "Index" );
													// Entries without an Index are skipped, but the
													// counter still advances once per stream.
													if (propIndex != null) propIndex.setValue( String.valueOf( index ));
												}
												
												index ++;
											}
										}
									}
								}
								
								// The result is removed only after renumbering, which needs it
								// still in the list to find the start point.
								if( parentResult != null && child != null )
									parentResult.removeContainer( child );
							}
						}
						break;
						
						case 5:
						{
							if( newInfo.translatedConfig != null )
							{
								// 1. find the insertion point
								if ( newInfo.referencedConfig != null )
								{
									// 2. insert the newly generated group before the found struct
									// 3. remove the old structure from its parent
									PropertyContainer refParent = newInfo.referencedConfig.getParent();
									
									// A reference with no parent is left unchanged, and no add
									// event is sent.
									if( refParent != null )
									{
										// Insert first, then remove. The old structure must still
										// be present to serve as the insertion anchor.
										refParent.insertContainerBefore( newInfo.translatedConfig, newInfo.referencedConfig );
										refParent.removePropertyContainer( newInfo.referencedConfig.getName() );
										
										//dispatch an event to notify others
										newEventInfo = new EventInfo();

										newEventInfo.eventReason 	= 6;
										newEventInfo.referencedConfig	= newInfo.referencedConfig;
										newEventInfo.translatedConfig	= newInfo.translatedConfig;
										newEventInfo.requestedConfig	= newInfo.requestedConfig;
										newEventInfo.requestedProperty	= null;
										newEventInfo.initiator 					= newInfo.initiator;
										newEventInfo.status	 						= 0;
										newEventInfo.commandType 				= newInfo.commandType;
										newEventInfo.actionId						= newInfo.actionId;
										newEventInfo.description				= "a new container is added to the current configuration.";
										ForwardTranslatorThread.eventGenerator.addEvent( newEventInfo );
									}
								}
							}
						}
						break;
						
						// These types change nothing, but still get a completion event.
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
							break;
						
						default:
							// Unknown types are logged, and completion is still reported.
							Log.write( "Unknow command type = " + newInfo.commandType, "level=error" );
							break;
					}

					//notify others that the command is completed
					// Every non-null update ends with a completion event (reason 4, status 100),
					// whether or not anything changed.
					notifyCompleted( newInfo, "Command is completed." );

					newInfo = null;
				}
		}
		catch( Exception e )
		{
			// Reaching here ends only the current update. Queued updates are still processed.
			Log.write( "Exception occured in class NotifierThread, in run().  \nDescription:" + e.getMessage(), "level=error" );
			e.printStackTrace();
			// The failed update still ends with its completion event, so a caller waiting on it returns.
			if( newInfo != null )
			{
				notifyCompleted( newInfo, "Command failed: " + e.getMessage() );
				newInfo = null;
			}
		}
			}
	}//end for run()

	//---------------------------------------------------------------------------
	//notifyCompleted
	//dispatches the completion event (reason 4, status 100) of an update
	//---------------------------------------------------------------------------
	private void notifyCompleted( UpdateInfo newInfo, String description )
	{
		EventInfo newEventInfo = new EventInfo();

		newEventInfo.eventReason	 					= 4;
		newEventInfo.referencedConfig					= newInfo.referencedConfig;
		newEventInfo.requestedConfig   				=	newInfo.requestedConfig;
		newEventInfo.translatedConfig	 				= newInfo.translatedConfig;
		newEventInfo.requestedProperty 				= null;
		newEventInfo.initiator	 							= newInfo.initiator;
		newEventInfo.status						 				= 100;
		newEventInfo.commandType	 	 					=	newInfo.commandType;
		newEventInfo.actionId	 								= newInfo.actionId;
		newEventInfo.description	 						= description;

		ForwardTranslatorThread.eventGenerator.addEvent( newEventInfo );
	}

	//---------------------------------------------------------------------------
	//readAnAcknowledgement
	//handle the empty queue situation
	//---------------------------------------------------------------------------
	protected boolean readAnAcknowledgement( AckInfo ackInfo ) throws TRANSException
	{
		boolean returnedValue = false;
		
		AckInfo temp = null;
		
		// Returns false at once on an empty queue instead of waiting.
		if( !ackInfoQueue.isEmpty() )
		{
			synchronized( ackInfoQueue )
			{
				temp = (AckInfo) ackInfoQueue.dequeue();
			}

			// The dequeued acknowledgement is copied into the caller's object, which the caller
			// keeps.
			ackInfo.copy( temp );
			returnedValue = true;
		}

		return( returnedValue );
	}

	//---------------------------------------------------------
	//add an update information for notification
	//---------------------------------------------------------
	protected synchronized void addUpdateInfo( UpdateInfo updateInfo )
	{
		// Synchronized on this thread object so producers add one at a time.
		updateInfoCollection.add( updateInfo );
		lastUpdateInfo = updateInfo;
	}

	//---------------------------------------------------------------------------
	//deleteModifier
	//removes a modifier from its parent and, recursively, a parent modifier
	//from its own parent
	//---------------------------------------------------------------------------
	private void deleteModifier( PropertyContainer referencedConfig )
	{
		// Climbs while each container is a modifier and stops at the first non-modifier or at the
		// root. For example, in A > M1 > M2, deleting M2 removes M2 from M1, then M1 from A. A
		// stays.
		if( referencedConfig != null )
		{
			if( Utility.isModifier( referencedConfig ) )
			{
				PropertyContainer parent = referencedConfig.getParent();

				if( parent != null )
				{
					parent.removePropertyContainer( referencedConfig.getName() );

					//recursive calling
					deleteModifier( parent );
				}
			}
		}
	}

	//---------------------------------------------------------------------------
	//updateLinkTable
	//maps the containers of the requested config to the matching containers
	//of the translated config
	//---------------------------------------------------------------------------
	private void updateLinkTable( HashMap linkTable, PropertyContainer requestedConfig, PropertyContainer translatedConfig )
	{
		// Keys are requested container objects and values are their translated counterparts. A
		// null table or config adds nothing.
		if( linkTable != null )
		{
			if( requestedConfig != null )
			{
				if( translatedConfig != null )
				{
					//add the first item
					linkTable.put( requestedConfig, translatedConfig );

					// A Stream is itself mapped, but its children are not.
					if( requestedConfig.getType().equals( "Stream" ))
					{
						//stop here
						//don't need to trace to the offspring of a stream
						return;
					}

					//if it is not a stream, continue find its offspring
					//recursively because the requestedConfig and its transaltedConfig tree have 
					//the same structure
					for( Iterator iterCopy= requestedConfig.getContainerIterator(),
												iterMaster = translatedConfig.getContainerIterator();
												iterCopy.hasNext() && iterMaster.hasNext(); )
					{
						// Children are paired by position, and pairing stops at the shorter child
						// list.
						updateLinkTable( linkTable, (PropertyContainer) iterCopy.next(),
																				(PropertyContainer) iterMaster.next() );
					}
				}
			}
		}
	}
}//end for class NotifierThread
