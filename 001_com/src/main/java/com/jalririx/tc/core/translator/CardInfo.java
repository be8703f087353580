/*
 * Builds firmware command entries for one card model. The constructor loads the model's firmware
 * message collection and derives message names from the stream type. Each create method then finds
 * a message by exact name, makes a property container from its structure list, sets any needed
 * property values as strings, looks up the model's firmware structure type and returns everything
 * as a TranslationResultEntry. getOptimizableFields lists the stream fields that can be varied,
 * and getFieldID maps such a field to the numeric ID that CreateReplaceStreamsArray writes into
 * its Field property.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CardInfo {

    /**
     * Built on the first getOptimizableFields call and reused afterwards.
     */
    LinkedList lFields = null;
    String sModel = null;
    /**
     * Stays null when the model is null or empty or when loading fails. Every create method
     * iterates this collection, so it must have loaded first.
     */
    private Collection clxMessages = null;

    /**
     * Message names matched against the collection. The constructor rewrites them, and the
     * type-dependent ones take the stream type given there.
     */
    public String addStream = "Add TCP Streams";
    public String replaceStream = "Replace TCP Stream";
    public String replaceStreamExtension = "Replace Stream Extension";
    public String setPayload = "Set Stream Payload";
    public String streamExtension = "Stream Extension";
    public String stream = "TCP Stream";
    public String replicateStreams = "Replicate Streams";
    public String modifyStreamArray = "Modify Stream Array";
    public String specifiedStream = "Specified Stream";
    public String appendStreamExtension = "Replicate Multiple Stream Extensions";

    /**
     * type is used verbatim in the names, so its spelling must match the firmware message names,
     * as TCP does for Add TCP Streams.
     */
    public CardInfo(String sModel, String type) {
        this.sModel = sModel;
        try {
            if (sModel != null && !sModel.equals(""))
                this.clxMessages = PortPropertyFile.singleton().
                    getFWMessageCollection(sModel);
        }
        catch (Exception e) {
            // A load failure is only printed, so construction succeeds with no messages.
            System.out.println(e);
        }
        replicateStreams = "Replicate Streams";
        modifyStreamArray = "Modify Stream Array";
        specifiedStream = "Specified Stream";
        appendStreamExtension = "Replicate Multiple Stream Extensions";
        replaceStreamExtension = "Replace Stream Extension";
        setPayload = "Set Stream Payload";
        streamExtension = "Stream Extension";
        // For type UDP this gives Add UDP Streams, Replace UDP Stream and UDP Stream.
        addStream = "Add " + type + " Streams";
        replaceStream = "Replace " + type + " Stream";
        stream = type + " Stream";
        // Only the one model compared here gets a type-specific replicate name, for example
        // Replicate Multiple UDP Streams.
        if (this.sModel != null && this.sModel.equals("ML-7710")) {
            replicateStreams = "Replicate Multiple " + type + " Streams";
        }
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes what later calls return.
     */
    public List getOptimizableFields() {
        if (lFields == null) {
            lFields = new LinkedList();
            // Every name listed here is one that getFieldID knows; a name it does not know would
            // get ID -1.
            lFields.add(new Field("Destination MAC Address"));
            lFields.add(new Field("Source MAC Address"));
            lFields.add(new Field("Time to Live"));
            lFields.add(new Field("Initial Sequence Number"));
            lFields.add(new Field("Source IP Address"));
            lFields.add(new Field("Destination IP Address"));
            // The two port fields are listed only when the stream type was TCP or UDP. The list
            // order differs from getFieldID numbering, which puts Destination IP Address before
            // Source IP Address.
            if (stream.equals("TCP Stream") || stream.equals("UDP Stream")) {
                lFields.add(new Field("Source Port"));
                lFields.add(new Field("Destination Port"));
            }
            lFields.add(new Field("Netmask"));
            lFields.add(new Field("Gateway IP Address"));
            lFields.add(new Field("Frame Length"));
        }
        return lFields;
    }

    /**
     * field is an ID from getFieldID. If the model has no "Modify Stream Array" message, or
     * container creation fails, IllegalStateException is thrown.
     */
    public TranslationResultEntry
        CreateReplaceStreamsArray(int index, int count, int field, String data) throws
        TRANSException {
        FirmwareMessage msg = null;
        // Linear search by exact name; the first match wins.
        for (Iterator iterator = clxMessages.iterator(); iterator.hasNext(); ) {
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals(modifyStreamArray)) {
                msg = messageCurrent;
                break;
            }
        }
        if (msg == null) {
            throw new IllegalStateException("No message: " + modifyStreamArray);
        }
        PropertyContainer st = null;
        try {
            st = ContainerFactory.makeContainerFromStructureList(msg.getName(),
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            // A factory failure is rethrown unchecked with the original exception as its cause, so
            // callers see IllegalStateException rather than TRANSException.
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        // The same count fills both Count and Count2, and the data string is passed to
        // setArrayValue in one piece.
        st.getProperty("Index").setValue("" + index);
        st.getProperty("Count").setValue("" + count);
        st.getProperty("Field").setValue("" + field);
        st.getProperty("Count2").setValue("" + count);
        st.getProperty("Data").setArrayValue(data);

        // The structure type is looked up from the model and the container's name.
        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    public TranslationResultEntry CreateReplicateMessage(int index,
        int count) throws TRANSException {
        new TranslationResultContainer();
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            // The current replicateStreams name is used, which for the one special model includes
            // the stream type, so the collection must hold a message under that name.
            String msgName = replicateStreams;
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals(msgName)) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            // The container is made under the specifiedStream name rather than the message name,
            // using the replicate message's structure list.
            st = ContainerFactory.makeContainerFromStructureList(
                specifiedStream, msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        st.getProperty("Index").setValue("" + index);
        st.getProperty("Count").setValue("" + count);

        //set 0 to Frame Length and Stream Type
        st.getProperty("Frame Length").setValue("0");
        st.getProperty("Stream Type").setValue("0");

        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    /**
     * Looks up the message under the appendStreamExtension name and fills only Index and Count.
     */
    public TranslationResultEntry
        CreateReplicateStreamExtensionMessage(int index, int count) throws TRANSException {
        new TranslationResultContainer();
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            String msgName = appendStreamExtension;
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals(msgName)) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            // As in CreateReplicateMessage, the container is named after streamExtension while its
            // structure list comes from the found message.
            st = ContainerFactory.makeContainerFromStructureList(streamExtension,
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        st.getProperty("Index").setValue("" + index);
        st.getProperty("Count").setValue("" + count);
        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    public TranslationResultEntry CreateSetPayloadMessage(int
        index, String sPattern) throws TRANSException {
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals(setPayload)) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            st = ContainerFactory.makeContainerFromStructureList(msg.getName(),
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        // The pattern string is handed to setArrayValue whole, as Data is in
        // CreateReplaceStreamsArray.
        st.getProperty("Payload Pattern Index").setValue("" + index);
        st.getProperty("Payload Pattern").setArrayValue(sPattern);

        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    /**
     * Returns a fixed ID for each known field name, from 0 for Destination MAC Address to 10 for
     * Frame Length; for example, Netmask gives 6, and an unknown name gives -1. Matching uses
     * case-sensitive equals, and field and its name must not be null.
     */
    public int getFieldID(Field field) {
        int index = -1;
        if (field.sName.equals("Destination MAC Address")) {
            index = 0;
        }
        else if (field.sName.equals("Source MAC Address")) {
            index = 1;
        }
        else if (field.sName.equals("Time to Live")) {
            index = 2;
        }
        else if (field.sName.equals("Initial Sequence Number")) {
            index = 3;
        }
        else if (field.sName.equals("Destination IP Address")) {
            index = 4;
        }
        else if (field.sName.equals("Source IP Address")) {
            index = 5;
        }
        else if (field.sName.equals("Netmask")) {
            index = 6;
        }
        else if (field.sName.equals("Gateway IP Address")) {
            index = 7;
        }
        else if (field.sName.equals("Source Port")) {
            index = 8;
        }
        else if (field.sName.equals("Destination Port")) {
            index = 9;
        }
        else if (field.sName.equals("Frame Length")) {
            index = 10;
        }
        return index;
    }

    /**
     * Looks up the fixed name Delete All Streams and sets no properties, so the container keeps
     * whatever values the factory gave it.
     */
    public TranslationResultEntry CreateEraseAllMessage() throws
        TRANSException {
        new TranslationResultContainer();
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            String msgName = "Delete All Streams";
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals(msgName)) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            st = ContainerFactory.makeContainerFromStructureList(msg.getName(),
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    public TranslationResultEntry
        CreateReplaceStreamExtensionMessage() throws TRANSException {
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            // Matched against the literal name, so changing the replaceStreamExtension field does
            // not affect this lookup.
            if (messageCurrent.getName().equals("Replace Stream Extension")) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            st = ContainerFactory.makeContainerFromStructureList(msg.getName(),
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        st.getProperty("Index").setValue("0");
        st.getProperty("Frame Rate").setValue("1");

        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    /**
     * Uses the fixed name Configure Alternate Frame Data and leaves every property as created.
     */
    public TranslationResultEntry createAlternateLengthMessage() throws
        TRANSException {
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals(
                "Configure Alternate Frame Data")) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            st = ContainerFactory.makeContainerFromStructureList(msg.getName(),
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

    /**
     * The gap value is written as decimal text into the Gap property of the Set Gap message.
     */
    public TranslationResultEntry CreateGapMessage(int gap) throws
        TRANSException {
        FirmwareMessage msg = null;
        for (Iterator iterator = clxMessages.iterator();
             iterator.hasNext(); ) {
            FirmwareMessage messageCurrent =
                (FirmwareMessage) iterator.next();
            if (messageCurrent.getName().equals("Set Gap")) {
                msg = messageCurrent;
                break;
            }
        }
        PropertyContainer st = null;
        try {
            st = ContainerFactory.makeContainerFromStructureList(msg.getName(),
                msg.getStructureList());
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException("Cannot create container: " + msg.getName(), e);
        }
        st.getProperty("Gap").setValue("" + gap);
        String sType = ForwardTranslatorThread.getFirmwareStructureType(this.
            sModel, st.getName());
        return new TranslationResultEntry(msg.getName(), sType, msg, st);
    }

}
