package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

/**
 * Generates events from List of coming changes, fed by XNodes.
 *
 * Based on the translation results, calls for EventResultMulticaster.
 */
class EventGeneratorThread extends DaemonThread{
    static private String name = "EventGeneratorThread";

    private BlockAndWaitQueue eventInfoBWQueue = null;
    /**
     * Static and reassigned by every constructor; notifySingleContainerAdded needs at least one
     * instance built first.
     */
    static private EventResultMulticaster erm = null;

    protected EventGeneratorThread() {
        super( name );
        eventInfoBWQueue = new BlockAndWaitQueue();
        erm = EventResultMulticaster.getInstance();
    }

    /**
     * This method adds new event into the event queue.
     *
     * @param newEvent
     *            New event info.
     */
    protected void addEvent( EventInfo newEvent ) {
        eventInfoBWQueue.enqueue( newEvent );
    } // addEvent


    private void generateExternalEvents(EventInfo eventInfo) throws TRANSException {
         // A null event produces nothing.
         if( eventInfo != null ){
             // Only misapplied, unapplied, progress, ignored and added events reach the
             // multicaster; internal and applied events are dropped. Misapplied and unapplied
             // events need a non-null requestedProperty.
             switch(  eventInfo.eventReason  ){
                 case EventInfo.ER_INTERNAL: // not applicable - no event.
                     break;
                 case EventInfo.ER_APPLIED:
                     break;
                 case EventInfo.ER_MISAPPLIED:
                     erm.notifyMisappliedEvent( eventInfo.referencedConfig,
                             eventInfo.requestedConfig,
                             eventInfo.requestedProperty.getPropertyInfo().getName(),
                             eventInfo.initiator,
                             eventInfo.description );
                     break;
                 case EventInfo.ER_UNAPPLIED:
                     // Unapplied events without a referenced container are dropped without notice.
                     if( eventInfo.referencedConfig != null ){
                         erm.notifyUnappliedEvent( eventInfo.referencedConfig,
                                 eventInfo.requestedConfig,
                                 eventInfo.requestedProperty.getPropertyInfo().getName(),
                                 eventInfo.initiator,
                                 eventInfo.description );
                     }
                     break;
                 case EventInfo.ER_PROGRESS:
                     if( eventInfo.status == 100 ){
                         Translator.setActionCompleted( eventInfo.actionId );
                     }
                     erm.notifyProgressEvent( eventInfo.actionId,
                             eventInfo.status,
                             eventInfo.initiator,
                             eventInfo.timeStarted,
                             eventInfo.timeRemaining,
                             eventInfo.description );
                     break;
                 case EventInfo.ER_CONTAINER_IGNORE:
                     erm.notifyContainerIgnoredEvent( eventInfo.requestedConfig,
                             eventInfo.initiator,
                             eventInfo.description );
                     break;
                 case EventInfo.ER_CONTAINER_ADDED:
                     notifyContainersAdded(eventInfo);
                     break;
                 // An unknown reason throws, which ends run and stops delivery of all later
                 // events.
                 default:  throw new TRANSException( "Unknown eventReason=" + eventInfo.eventReason );
            }
         }
    }


	public void run(){
            EventInfo newEvent = null;
	        // signalStop takes effect only after the current dequeue returns and its event is
	        // handled.
	        while( blnKeepRunning ) {
        try {
                newEvent  = (EventInfo)eventInfoBWQueue.dequeue();
                generateExternalEvents( newEvent );
                // Drops the reference so the handled event is not held while waiting for the next
                // one.
                newEvent = null;
        } catch( Exception e ) {
            // An exception drops only the current event; queued events are still delivered.
            Utility.debug( "Exception in EventGeneratorThread: "  + e.getMessage() );
            e.printStackTrace();
        }
	        } // while loop
	}

     /**
     * Notify RM about container translation when container "added"
     * Will recursively notify RM for all of the sub-containers
     *
     * @param eventInfo
     */
     private void notifyContainersAdded( EventInfo eventInfo ) {
         notifyContainersAddedHelper( eventInfo.translatedConfig, eventInfo.requestedConfig,
                 eventInfo.initiator,
                 eventInfo.description );
     } // notifyContainersAdded


    /**
     * Helper function for notifyContainersAdded
     *
     * @param translatedConfig
     * @param requestedConfig
     * @param initiator
     * @param description
     */
    private void notifyContainersAddedHelper( PropertyContainer translatedConfig, PropertyContainer requestedConfig,
            int initiator, String description ) {

        // Pre-order walk: each container is reported before its children. Children are paired by
        // position, and the walk stops at the shorter list.
        if( translatedConfig != null  && requestedConfig != null ) {
            notifySingleContainerAdded( translatedConfig, requestedConfig, initiator, description );
            Iterator iterTranslated = translatedConfig.getContainerIterator();
            Iterator iterRequested = requestedConfig.getContainerIterator();
            while( iterTranslated.hasNext() == true && iterRequested.hasNext() == true ) {
                notifyContainersAddedHelper( (PropertyContainer)iterTranslated.next(),
                        (PropertyContainer)iterRequested.next(), initiator, description );
            }
        }

    } // notifyContainerAddedHelper


    /**
     * This method calls Erm and notifies every piece that a single container was added
     * @param translatedConfig
     * @param requestedConfig
     * @param initiator
     * @param description
     */
    static protected void notifySingleContainerAdded( PropertyContainer translatedConfig, PropertyContainer requestedConfig, int initiator,
            String description ) {
        erm.notifyContainerAddedToCurrentEvent( translatedConfig, requestedConfig, initiator, description );
    } // notifySingleContainerAdded

}
