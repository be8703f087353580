/*
 * Carries one translation outcome toward event generation: eventReason selects which notification
 * is sent, and the other fields supply the configs, property, progress data and description for
 * it. Fields are package-visible and are filled directly, as CopyRule does before returning the
 * same reason code.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * This class contains translation result, that should be sent to Erm.
 */
public class EventInfo {
    // Event Reasons
    public static final int ER_INTERNAL = 0;            // No event: internal processing purposes
    /**
     * EventGeneratorThread sends nothing for ER_INTERNAL and ER_APPLIED, and throws for any reason
     * outside 0 to 6.
     */
    public static final int ER_APPLIED = 1;             // Successfully applied the property to the destination device
    public static final int ER_MISAPPLIED = 2;          // Couldn't apply the property to the destination device
    public static final int ER_UNAPPLIED = 3;           // Didn't apply because source = destination
    /**
     * Progress events use status, timeStarted, timeRemaining and actionId; a status of 100 marks
     * the action completed.
     */
    public static final int ER_PROGRESS = 4;
    public static final int ER_CONTAINER_IGNORE = 5;    // Container has been ignored
    public static final int ER_CONTAINER_ADDED = 6;     // Container has been added

    /**
     * Defaults to 0, which is ER_INTERNAL, so an event that is never filled in produces no
     * notification.
     */
    protected int eventReason;

    protected PropertyContainer referencedConfig;
    protected PropertyContainer requestedConfig;    // requested by the user

    protected PropertyContainer translatedConfig;   // made out of the requestedConfig
    /**
     * Must be non-null for misapplied and unapplied events, because its property info name is read
     * when they are sent.
     */
    protected Property requestedProperty;           // user-requested property

    protected int initiator;
    protected int status = 0;
    /**
     * Times are kept as strings and default to "0".
     */
    protected String timeStarted = "0";
    protected String timeRemaining = "0";
    protected int commandType;
    protected int actionId;
    protected String description = "";


    public EventInfo() {
    }

    protected EventInfo( int eventReason, PropertyContainer referencedConfig, PropertyContainer requestedConfig,
    PropertyContainer translatedConfig, Property requestedProperty,
    int initiator, int status, String timeStarted, String timeRemaining, int commandType, int actionId,
    String description ) {

        this.eventReason = eventReason;
        this.referencedConfig = referencedConfig;
        this.requestedConfig = requestedConfig;
        this.translatedConfig = translatedConfig;
        this.requestedProperty = requestedProperty;
        this.initiator = initiator;
        this.status = status;
        this.timeStarted = timeStarted;
        this.timeRemaining = timeRemaining;
        this.commandType = commandType;
        this.actionId = actionId;
        this.description = description;
    }

    /**
     * Create new Event based on an old one
     *
     * @param newEvent
     */
    protected EventInfo( EventInfo newEvent ) {
        // Shallow copy: the containers and property are shared with newEvent, not cloned.
        this.eventReason = newEvent.eventReason;
        this.referencedConfig = newEvent.referencedConfig;
        this.requestedConfig = newEvent.requestedConfig;
        this.translatedConfig = newEvent.translatedConfig;
        this.requestedProperty = newEvent.requestedProperty;
        this.initiator = newEvent.initiator;
        this.status = newEvent.status;
        this.timeStarted = newEvent.timeStarted;
        this.timeRemaining = newEvent.timeRemaining;
        this.commandType = newEvent.commandType;
        this.actionId = newEvent.actionId;
        this.description = newEvent.description;

    }

    /**
     * Same shallow assignment as the copy constructor, returning this so a call like new
     * EventInfo().copy(e) can be used inline.
     */
    public EventInfo copy( EventInfo src ) {
        this.eventReason = src.eventReason;
        this.referencedConfig = src.referencedConfig;
        this.requestedConfig = src.requestedConfig;
        this.translatedConfig = src.translatedConfig;
        this.requestedProperty = src.requestedProperty;
        this.initiator = src.initiator;
        this.status = src.status;
        this.timeStarted = src.timeStarted;
        this.timeRemaining = src.timeRemaining;
        this.commandType = src.commandType;
        this.actionId = src.actionId;
        this.description = src.description;

        return this;
    }

    /**
     * The container and property references are left out of the text.
     */
    public String toString() {
        return "EventInfo: \n eventReason = " + eventReason + "\n initiator = " + initiator
        + "\n status = " + status + "\n timeStarted = " + timeStarted
        + "\n timeRemaining = " + timeRemaining + "\n commandType = " + commandType
        + "\n actionId = " + actionId + "\n description = " + description;
    }
}
