/*
 * Converts between the client's tree of proxy objects and BLL messages, in both directions. apply,
 * refresh and execute walk a proxy and its descendants to build one Message. post sends that
 * message without waiting, while send waits and parses the response before returning. Incoming
 * responses and events go through onMessage, and Message.parse calls handleCommand for each
 * sub-message to update proxies, relations and object lifetimes. Commands run through the
 * ExecuteInternal operation, and a command is complete when its State reaches the COMPLETED enum
 * value, checked either by blocking on the sync context or by running stored callbacks after each
 * incoming message.
 */
package com.jalririx.tc.core.messaging;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.datatypes.RelationData;
import com.jalririx.tc.core.metadata.ClassMetaData;
import com.jalririx.tc.core.metadata.DataType;
import com.jalririx.tc.core.metadata.EnumMetaData;
import com.jalririx.tc.core.metadata.MetaCache;
import com.jalririx.tc.core.metadata.OperationMetaData;
import com.jalririx.tc.core.metadata.ParameterMetaData;
import com.jalririx.tc.core.metadata.PropertyMetaData;
import com.jalririx.tc.core.metadata.PropertyTypeMetaData;
import com.jalririx.tc.core.proxy.ProxyFactory;
import com.jalririx.tc.core.proxy.ProxyModel;
import com.jalririx.tc.core.proxy.ProxyObject;
import com.jalririx.tc.core.session.BllConnection;
import com.jalririx.tc.core.session.BllSession;
import com.jalririx.tc.core.session.BllSynchronizationContext;
import com.jalririx.tc.core.session.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import static java.lang.String.format;

public class MessageService implements IMessageService
{
    protected final static Logger log = Logger.getLogger(MessageService.class);
    /**
     * Uses the Message class's logger, so per-attribute parse traces can be switched on separately
     * from the service's own logging.
     */
    protected final static Logger messageLog = Logger.getLogger(Message.class);

    private BllSession bllSession;
    /**
     * Callbacks keyed by command proxy; an entry is added before the command executes and removed
     * when execute fails or when a later incoming message shows the command complete.
     */
    private HashMap<ProxyObject, Runnable> asyncCallbackCommands = new HashMap<>();
    /**
     * Numeric value of the COMPLETED state; any State at or above it counts as complete in
     * isCommandStateComplete.
     */
    public short completedStateValue;
    /**
     * Id of the ExecuteInternal operation, shared by the three command-execution methods.
     */
    private MetaId executeInternalId;
    // currently, only one sync command can be active at a time
    private ProxyObject activeCommand = null;

    public MessageService(BllSession bllSession)
    {
        this.bllSession = bllSession;
        // Both the operation and the enumeration must exist in the metadata cache when the service
        // is built; they are resolved once here rather than on each command.
        executeInternalId = getMetaCache().getOperation("base.framework.Command.ExecuteInternal").getId();
        EnumMetaData commandStateMetaData = getMetaCache().getEnumeration("base.framework.Command.EnumState");
        completedStateValue = commandStateMetaData.valueOf("COMPLETED").shortValue();
    }

    public ProxyModel getProxyModel()
    {
        return bllSession.getProxyModel();
    }

    public ProxyFactory getProxyFactory()
    {
        return bllSession.getProxyFactory();
    }

    public MetaCache getMetaCache()
    {
        return bllSession.getMetaCache();
    }

    public BllConnection getActiveSession()
    {
        return bllSession.getActiveConnection();
    }

    public BllSynchronizationContext getSyncContext()
    {
        return bllSession.getSyncContext();
    }

    /**
     * Asynchronously writes all locally pending changes to the BLL and returns immediately
     *
     * @param    root writes all objects under <b>root</b>
     */
    @Override
    public boolean apply(ProxyObject root)
    {
        if (log.isDebugEnabled())
        {
            log.debug(format("%s: apply()", root.getDebugName()));
        }

        Message message = Message.createEmptyMessage(bllSession);

        writeAll(message, root);

        // post returns once the connection has taken the request, so the BLL's reply is handled
        // later through onMessage.
        return post(message);
    }

    /**
     * Applies changes like Apply, but waits for the BLL to process them before returning
     *
     * @param    root writes all objects under <b>root</b>
     */
    @Override
    public boolean applySync(ProxyObject root)
    {
        if (log.isDebugEnabled())
        {
            log.debug(format("%s: applySync()", root.getDebugName()));
        }

        Message message = Message.createEmptyMessage(bllSession);

        writeAll(message, root);

        // send parses the response before returning, so proxies already reflect the BLL's reply
        // when this returns.
        return send(message);
    }

    @Override
    public boolean refresh(ProxyObject root)
    {
        if (log.isDebugEnabled())
        {
            log.debug(format("%s: refresh()", root.getDebugName()));
        }

        Message message = Message.createEmptyMessage(bllSession);

        // Queues a get-all request for root and each descendant; the replies come back as Get
        // sub-messages handled by handleGetResult.
        writeGet(message, root);

        return post(message);
    }

    @Override
    public boolean refreshSync(ProxyObject root)
    {
        if (log.isDebugEnabled())
        {
            log.debug(format("%s: refreshSync()", root.getDebugName()));
        }

        Message message = Message.createEmptyMessage(bllSession);

        writeGet(message, root);

        return send(message);
    }

    @Override
    public boolean execute(ProxyObject proxy, MetaId operationId, Object[] inputParameters, Object[] outputParameters)
    {
        OperationMetaData operationMetaData = getMetaCache().getOperation(operationId);

        // Argument arrays must match the operation's declared parameter counts exactly; otherwise
        // it throws before anything is written to the message.
        if (inputParameters.length != operationMetaData.getInputParameters().size())
        {
            throw new IllegalStateException("inputParameters");
        }

        if (outputParameters.length != operationMetaData.getOutputParameters().size())
        {
            throw new IllegalStateException("outputParameters");
        }

        log.debug("execute " + operationMetaData.getFullName() + "()");

		/*
         *    NOTE: Some requirements of the "execute" mechanism:
		 *        Apply needs to complete before Execute
		 *        Input parameters need to be some type of pointer or copy
		 *        Output parameters need to be copied back into the original object
		 */

        boolean actionResult = false;

        Message message = Message.createEmptyMessage(bllSession);

        // Pending changes from the system instance downward go into the same message ahead of the
        // parameters and the action, so the BLL processes them before running the operation.
        if (operationMetaData.isNeedsApply())
        {
            writeAll(message, getProxyModel().systemInstance());
        }

        for (int inputIndex = 0; inputIndex < inputParameters.length; inputIndex++)
        {
            // Parameters are written in declaration order, each encoded by its own metadata type.
            PropertyTypeMetaData ptmd = operationMetaData.getInputParameters().get(inputIndex).getPropertyType();
            message.writeParameter(inputParameters[inputIndex], ptmd);
        }

        // The action record follows the parameters and names the operation and the target proxy.
        message.getWriter().formatAction(operationId.getData(), proxy);

        if (send(message))
        {
            Message response = message.getResponse();

            // The response begins with the boolean action result, followed by the output values in
            // declaration order.
            actionResult = response.getReader().readBoolean();

            for (int outputIndex = 0; outputIndex < outputParameters.length; outputIndex++)
            {
                PropertyTypeMetaData ptmd = operationMetaData.getOutputParameters().get(outputIndex).getPropertyType();

                // Array outputs are filled into the PropertyVector the caller already placed in
                // that slot, while scalar outputs replace the slot's contents.
                if (ptmd.isArrayType())
                {
                    response.parseArray(ptmd, (PropertyVector) outputParameters[outputIndex]);
                }
                else
                {
                    outputParameters[outputIndex] = response.parseProperty(ptmd);
                }
            }

            return actionResult;
        }

        return actionResult;
    }

    /**
     * Post a request and return without waiting for the response
     */
    boolean post(Message message)
    {
        // Throws IllegalArgumentException when no connection is active; otherwise returns whatever
        // postRequest reports.
        if (getActiveSession() == null)
        {
            throw new IllegalArgumentException("Can't Post() when BLL is not connected");
        }

        return getActiveSession().postRequest(message);
    }

    /**
     * Sends a request and waits for response.  Processes response before returning
     */
    boolean send(Message message)
    {
        if (getActiveSession() == null)
        {
            throw new IllegalArgumentException("Can't Send() when BLL is not connected");
        }

        // On success the response is parsed before returning true, and on failure it throws, so
        // callers get either true or an exception.
        if (getActiveSession().sendRequest(message))
        {
            onMessage(message.getResponse());

            return true; // success;
        }
        else
        {
            throw new IllegalArgumentException("BLL disconnected on pending Send()");
        }
    }

    /**
     * Called when a response or event is received from the BLL
     */
    public void onMessage(Message message)
    {
        // Parsing holds a lock on ProxyObject.class, so proxy updates from two incoming messages
        // cannot interleave.
        synchronized (ProxyObject.class)
        {
            message.parse(this);
        }

        // Runs outside the lock, after every parsed message, so any response or event can finish
        // pending callback commands.
        notifyAsyncCommands();
    }

    /**
     * Handle a sub-message from a response.
     */
    @Override
    public boolean handleCommand(Message message)
    {
        // result marks whether the sub-message was processed; when it stays false a warning is
        // logged below.
        boolean result = false;
        ProxyObject theObject = null;

        switch (message.getCommandType())
        {
            case Get:
                // An unknown handle leaves result false, which logs "No object at handle".
                theObject = getProxyFactory().lookupObject(message.getTarget());

                if (theObject != null)
                {
                    result = handleGetResult(theObject, message);
                }
                break;

            case Set:
                // Successful Set replies are not expected here; a failure is only logged, and
                // counts as processed only when the target proxy exists.
                assert (message.getResultCode() != ResultCode.Success) : "Processing set success message?";

                if (message.getResultCode() != ResultCode.Success)
                {
                    theObject = getProxyFactory().lookupObject(message.getTarget());

                    if (theObject != null)
                    {
                        log.warn(format("%s: Failed to set BLL object", theObject.getDebugName()));
                        // TODO: Hook an event?
                        result = true; // processed
                    }
                }
                break;

            case Create:
            {
                ResultCode resultCode = message.getResultCode();
                assert (resultCode != ResultCode.Success) : "Processing create success message?";

                // make sure BLL successfully created this object
                if (resultCode != ResultCode.Success)
                {
                    theObject = getProxyFactory().lookupObject(message.getTarget());

                    if (theObject != null)
                    {
                        log.warn(format("%s: Failed to create BLL object", theObject.getDebugName()));
                        // TODO: Hook an event?
                        // Unless the BLL returned an exception, then the object is probably valid
                        theObject.setState(ProxyObject.ProxyState.CreatePending);
                        result = true; // processed
                    }
                }
            }
            break;

            case Delete:
                assert (message.getResultCode() != ResultCode.Success) : "Processing delete success message?";

                // A failed delete counts as processed whether or not the target proxy is still
                // known.
                if (message.getResultCode() != ResultCode.Success)
                {
                    theObject = getProxyFactory().lookupObject(message.getTarget());

                    if (theObject != null)
                    {
                        log.warn(format("Couldn't delete %s", theObject.getDebugName()));
                    }

                    // Assume success
                    result = true;
                }
                break;

            case Action:
                theObject = getProxyFactory().lookupObject(message.getTarget());

                if (theObject != null)
                {
                    // The result depends only on the reply's result code; the proxy lookup only
                    // decides whether that code is consulted.
                    result = handleActionResult(message);
                }
                break;

            case Event:
                switch (message.getEventType())
                {
                    case Create:
                        // Create events are not looked up by target, because handleCreateEvent
                        // reads the class id and handle from the message body.
                        result = handleCreateEvent(message);
                        break;

                    case Delete:
                        theObject = getProxyFactory().lookupObject(message.getTarget());

                        if (theObject != null)
                        {
                            result = handleDeleteEvent(theObject, message);
                        }
                        break;

                    case Update:
                        theObject = getProxyFactory().lookupObject(message.getTarget());

                        if (theObject != null)
                        {
                            result = handleUpdateEvent(theObject, message);
                        }
                        break;

                    default:
                        log.warn(format("Unsupported event =  %s", message.getCommandSubType()));
                        break;
                }
                break;

            default:
                break;
        }

        if (!result)
        {
            if (theObject == null)
            {
                log.warn(format("No object at handle %s", message.getTarget().getValue()));
            }
            else
            {
                // The target is looked up again here only to include it in the warning text.
                log.warn(format("%s: Command error for %s: %s", theObject.getDebugName(),
                        getProxyFactory().lookupObject(message.getTarget()), message.getErrorText()));
            }
        }

        return result;
    }

    boolean handleGetResult(ProxyObject proxy, Message message)
    {
        // Properties are parsed even when the result code is a failure, but true is returned only
        // when parsing succeeds and the code is Success.
        if (parseProperties(proxy, message) && message.getResultCode() == ResultCode.Success)
        {
            return true;
        }

        return false;
    }

    private boolean handleActionResult(Message message)
    {
        if (message.getResultCode() == ResultCode.Success)
        {
            //
            // In "strict" BLL parsing, we read the parameters given by the action response message
            //
            message.parseActionHeader();

            //
            // in "loose" BLL parsing, we simply return and allow caller to assume
            //    parameters are already saved in the messageBuffer.
            //

            return true;
        }
        else
        {
            // TODO: throw an exception here?
            return false;
        }
    }

    private boolean handleCreateEvent(Message message)
    {
        // The body starts with the class id and then the handle, so the two reads must stay in
        // this order.
        MetaId bllClassId = new MetaId(message.messageBuffer.readInt());
        Handle bllHandle = new Handle(message.messageBuffer.readInt());

        ProxyObject theObject = getProxyFactory().lookupObject(bllHandle);

        if (theObject != null)
        {
            ClassMetaData classMetaData = theObject.getClassMetaData();
            // Make sure we got what we expected
            MetaId theObjectClassId = classMetaData.getId();

            // An existing proxy is kept if its class matches the event's class or is the
            // scriptable class.
            if (theObjectClassId.equals(bllClassId) || theObjectClassId.equals(MetaCache.ScriptableClassId))
            {
                // type is valid
            }
            else
            {
                // type doesn't match - zap it
                log.warn(format("Object cache type mismatch, cache = %s, event is %s", theObject.getDebugName(), classMetaData.getName()));

                // Remove existing object and recreate it
                theObject.delete();
                theObject = null;
            }
        }

        boolean isNewObject = theObject == null;

        // Create the object if necessary
        if (isNewObject)
        {
            // Builds a new proxy of the event's class at the BLL handle; if this yields null, a
            // warning is logged and false is returned.
            theObject = getProxyFactory()
                    .createInstanceInternal(bllClassId, null, bllHandle, false, true);
        }

        if (theObject != null)
        {
            // Populate the new object
            parseProperties(theObject, message);
            // Only a newly built proxy is marked clean after being filled; an existing proxy keeps
            // its modification state.
            if (isNewObject)
            {
                theObject.setClean();
            }

            return true;
        }
        else
        {
            log.warn(format("Can't create object with ClassId = %s", bllClassId));
        }

        return false;
    }

    private boolean handleDeleteEvent(ProxyObject proxy, Message message)
    {
        // The proxy is deleted and disposed, and the event always counts as processed.
        proxy.delete();
        proxy.dispose();

        return true;
    }

    private boolean handleUpdateEvent(ProxyObject proxy, Message message)
    {
        return parseProperties(proxy, message);
    }

    private boolean parseProperties(ProxyObject proxy, Message message)
    {
        // Each attribute is read as a property id, resolved to metadata, and routed to the
        // relation, array or scalar parser.
        for (int n = 0; n < message.getAttributeCount(); n++)
        {
            MetaId propertyId = message.parseAttributeId();
            PropertyMetaData pmd = getMetaCache().getProperty(propertyId);

            // An unknown property id skips the rest of the command and still returns true, so the
            // attributes after it are dropped.
            if (pmd == null)
            {
                // We got a bad property - move on to next command

                message.skipCommand();
                return true;
            }

            if (messageLog.isDebugEnabled())
            {
                //TODO: make the toString method list an objects properties including their Ids
                messageLog.debug(format("\t\tATTR[%d] = %s", n, pmd.toString()));
            }

            try
            {
                // The relations property updates the proxy model's relation set instead of a value
                // on the proxy.
                if (pmd.getId() == getMetaCache().RelationsPropertyId)
                {
                    // Parse relations

                    parseRelations(proxy, message, pmd);
                }
                else if (pmd.getPropertyType().isArrayType())
                {
                    parseArray(proxy, message, pmd);
                }
                else
                {
                    parseProperty(proxy, message, pmd);
                }
            }
            catch (RuntimeException ex)
            {
                // The failing property is logged and the exception rethrown, which stops parsing
                // of the whole message.
                messageLog.error(format("Error parsing %s: %s", pmd.toString(), ex.toString()));
                throw ex;
            }
        }

        return true;
    }

    private void parseProperty(ProxyObject proxy, Message message, PropertyMetaData pmd)
    {
        // The value is decoded by the property's metadata type and stored through syncValue.
        Object value = message.parseProperty(pmd.getPropertyType());
        proxy.syncValue(pmd.getId(), value);
    }

    @SuppressWarnings("unchecked")
    private void parseArray(ProxyObject proxy, Message message, PropertyMetaData pmd)
    {
        // The proxy's existing vector is filled in place and then synced back under the same id.
        PropertyVector<?> currentValue = (PropertyVector<?>) proxy.getValue(pmd.getId());

        message.parseArray(pmd.getPropertyType(), currentValue);

        proxy.syncValue(pmd.getId(), currentValue);
    }

    private void parseRelations(ProxyObject proxy, Message message, PropertyMetaData pmd)
    {
        // Get all relation data
        PropertyVector<RelationData> incomingRelationList = new PropertyVector.Builder<RelationData>()
                .dataType(DataType.RELATION_DATA)
                .build();
        message.parseArray(pmd.getPropertyType(), incomingRelationList);


        for (RelationData relationData : incomingRelationList)
        {
            if (log.isDebugEnabled())
            {
                log.debug(format("%s: ParseRelation %d from handle %d to handle %d", proxy.getDebugName(),
                        relationData.getRelationId().getData(),
                        relationData.getSourceHandle().getValue(),
                        relationData.getTargetHandle().getValue()));
            }

            // Update model
            if (relationData.isDelete())
            {
                // Each entry is either removed from or added to the proxy model, according to its
                // delete flag.
                getProxyModel().removeRelation(relationData);
            }
            else
            {
                getProxyModel().addRelation(relationData);
            }
        }
    }

    /**
     * Writes any changes to object data to the message
     */
    void writeAll(Message message, ProxyObject root)
    {
        // Delete from child to parent
        writeDelete(message, root);

        // Create from parent to child
        writeCreate(message, root);

        // Set from parent to child
        writeSet(message, root);
    }

    private void writeGet(Message message, ProxyObject root)
    {
        // Pre-order walk: a get-all record for the node, then each child's subtree.
        message.getWriter().formatGetAll(root);
        List<ProxyObject> children = root.getChildren();
        for (ProxyObject child : children)
        {
            writeGet(message, child);
        }
    }

    void writeDelete(Message message, ProxyObject proxy)
    {
        // Children go first, so a subtree's deletes are written before its parent's.
        List<ProxyObject> children = proxy.getChildren();
        for (ProxyObject child : children)
        {
            writeDelete(message, child);
        }

        if (proxy.getState() == ProxyObject.ProxyState.DeletePending)
        {
            message.getWriter().formatDelete(proxy);
            // The proxy is disposed as soon as its delete is written, without waiting for the
            // BLL's reply.
            proxy.dispose();
        }
    }

    void writeCreate(Message message, ProxyObject proxy)
    {
        if (proxy.getState() == ProxyObject.ProxyState.CreatePending)
        {
            ProxyObject parent = proxy.getParent();

            // The parent's handle is written into the buffer before the create record, and a null
            // parent writes NullHandle.
            if (parent == null)
            {
                // All objects whose parents are the system object have a null parent
                message.messageBuffer.write(Handle.NullHandle.getValue());
            }
            else
            {
                message.messageBuffer.write(parent.getHandle().getValue());
            }

            message.getWriter().formatCreate(proxy);
            // Moving to Normal after writing keeps later applies from creating the object again; a
            // failed create reply sets it back to CreatePending.
            proxy.setState(ProxyObject.ProxyState.Normal);
        }

        // Write all children
        List<ProxyObject> children = proxy.getChildren();
        for (ProxyObject child : children)
        {
            writeCreate(message, child);
        }
    }

    void writeSet(Message message, ProxyObject proxy)
    {
        // Depends on the order of the enum: only states declared before DeletePending get their
        // modified properties written.
        if (proxy.getState().ordinal() < ProxyObject.ProxyState.DeletePending.ordinal())
        {
            writeProperties(message, proxy);

            // formatSet is written only when the message holds attributes, so an unmodified proxy
            // adds no Set record.
            if (message.getAttributeCount() > 0)
            {
                message.getWriter().formatSet(proxy);
            }
        }

        // Write all children
        List<ProxyObject> children = proxy.getChildren();
        for (ProxyObject child : children)
        {
            writeSet(message, child);
        }
    }

    boolean writeProperties(Message message, ProxyObject proxy)
    {
        // Each modified property's current value is written using its metadata.
        for (MetaId propertyId : proxy.getModifiedProperties())
        {
            PropertyMetaData pmd = getMetaCache().getProperty(propertyId);
            message.writeProperty(proxy.getValue(propertyId), pmd);
        }

        // commit runs after all values are written, and the method always returns true.
        proxy.commit();

        return true;
    }


    /**
     * Execute a command asynchronously and invoke a callback when the command is complete on success or failure
     * @param command - the command to execute
     * @param runnable - code to run on callback
     * @return true if the command was successfully started, false if there was an immediate error
     */
    public boolean executeCallbackCommand(final ProxyObject command, Runnable runnable)
    {
        boolean executed = false;

        try
        {
            // The callback is registered before execute, so a completion parsed during send's
            // onMessage already finds it.
            asyncCallbackCommands.put(command, runnable);

            log.debug(format("executeSyncCommand starting: %s", command.getDebugName()));

            executed = execute(command, executeInternalId, new Object[0], new Object[0]);
        }
        finally
        {
            // If execute returns false or throws, the callback is removed so it never runs.
            if (!executed)
            {
                asyncCallbackCommands.remove(command);
            }
        }

        return executed;
    }

    /**
     * Execute a command asynchronously and return immediately after launching
     * @param command - the command to execute
     * @return true if the command was successfully launched, false if an error
     */
    public boolean executeAsyncCommand(ProxyObject command)
    {
        log.debug(format("executeSyncCommand starting: %s", command.getDebugName()));

        // No callback is registered and nothing waits; completion only shows up in the command's
        // State.
        boolean executed = execute(command, executeInternalId, new Object[0], new Object[0]);

        return executed;
    }

    /**
     * Execute a command and wait for it to complete before returning
     * @param command
     * @return true if the command was successfully executed
     */
    public boolean executeSyncCommand(ProxyObject command)
    {
        boolean executed;

        try
        {
            // activeCommand is a single field, which is why only one synchronous command can be
            // active at a time.
            activeCommand = command;
            log.debug(format("executeSyncCommand starting: %s", command.getDebugName()));

            executed = execute(command, executeInternalId, new Object[0], new Object[0]);

            if (executed)
            {
                // The wait happens only if execute reported success.
                waitForCommand();
            }
        }
        finally
        {
            // Cleanup
            activeCommand.delete();
            apply(activeCommand);
            activeCommand = null;
            log.debug(format("executeSyncCommand finished: %s", command.getDebugName()));
        }

        return executed;
    }

    /**
     * Waits for the current command to complete
     */
    private void waitForCommand()
    {
        assert(activeCommand != null);

        // The sync context re-evaluates the predicate until the active command is complete; no
        // parameter is passed.
        getSyncContext().waitFor(new Predicate()
        {
            @Override
            public boolean evaluate(Object param)
            {
                return isCommandComplete(activeCommand);
            }
        }, null);
    }

    private void notifyAsyncCommands()
    {
        // iterate over a copy so completed commands can be removed from the map
        for (ProxyObject asyncCommand : new ArrayList<>(asyncCallbackCommands.keySet()))
        {
            if (isCommandComplete(asyncCommand))
            {
                // The entry is removed before its callback runs, so each callback runs at most
                // once.
                Runnable callback = asyncCallbackCommands.remove(asyncCommand);
                if (callback != null)
                {
                    callback.run();
                }
            }
        }
    }

    private boolean isCommandComplete(ProxyObject commandProxy)
    {
        // When the session is offline, the command's State is set to FAILED before the check, so
        // waits and callbacks end there if FAILED's value is at least COMPLETED's.
        if (!bllSession.isOnline())
        {
            commandProxy.setEnumValue("Command.State", "FAILED");
        }

        return isCommandStateComplete(commandProxy);
    }

    public boolean isCommandStateComplete(ProxyObject commandProxy)
    {
        Short currentState = commandProxy.getValue("State", Short.class);

        // Example: if COMPLETED were 2, a State of 1 would be pending and 2 or 3 would be
        // complete.
        if (currentState >= completedStateValue) {
            return true;
        }

        return false;
    }
}
