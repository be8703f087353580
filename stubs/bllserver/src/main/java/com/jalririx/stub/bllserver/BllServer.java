// Stand-in for the remote configuration server (the BLL) that 002_core's RemoteConnection talks to, which is not to be had: the hello, login, Get, Set, Create, Delete and the actions Discover, GenerateHandles, ResetConfig and ExecuteInternal, served from its own object store.
package com.jalririx.stub.bllserver;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.datatypes.RelationData;
import com.jalririx.tc.core.messaging.CommandType;
import com.jalririx.tc.core.messaging.EventType;
import com.jalririx.tc.core.messaging.ExpandableByteBuffer;
import com.jalririx.tc.core.messaging.Message;
import com.jalririx.tc.core.messaging.MessageType;
import com.jalririx.tc.core.messaging.MessageWriter;
import com.jalririx.tc.core.messaging.ResultCode;
import com.jalririx.tc.core.metadata.ClassMetaData;
import com.jalririx.tc.core.metadata.DataType;
import com.jalririx.tc.core.metadata.FileModelLoader;
import com.jalririx.tc.core.metadata.MetaCache;
import com.jalririx.tc.core.metadata.OperationMetaData;
import com.jalririx.tc.core.metadata.ParameterMetaData;
import com.jalririx.tc.core.metadata.PropertyMetaData;
import com.jalririx.tc.core.metadata.PropertyTypeMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small BLL on a TCP port. Each client says hello with 4 bytes, which are echoed; then every
 * message is a 4-byte big-endian length and a body in the little-endian layout of 002_core's
 * Message. The model (classes, properties, operations) is read from the same model files the
 * client uses, found under BLL_HOME.
 *
 * Changes a client asks for are sent to the other clients as create, update and delete events.
 * Commands run after their ExecuteInternal is answered: State goes to RUNNING, the command's
 * work is done, then State goes to COMPLETED (FAILED when the work can't be done), each change
 * pushed to every client as an update event.
 */
public class BllServer
{
    private static final int START_HANDLE = 1000;

    private final MetaCache metaCache;
    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    /** Every object by handle, parents before their children. */
    private final Map<Integer, StoredObject> objects = new LinkedHashMap<Integer, StoredObject>();
    private int nextHandle = START_HANDLE;
    private short nextMessageId = 1;

    public static void main(String[] args) throws IOException
    {
        String installPath = System.getenv("BLL_HOME");
        if (installPath == null)
        {
            System.err.println("BLL_HOME must name the folder that holds Model/*.processed.xml");
            System.exit(1);
        }
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("bllserver.port", "40004"));
        String host = System.getProperty("bllserver.host", "127.0.0.1");

        BllServer server = new BllServer(installPath, host, port);
        System.out.println("BllServer listening on " + host + ":" + server.getPort());
        server.serve();
    }

    public BllServer(String installPath, String host, int port) throws IOException
    {
        metaCache = FileModelLoader.loadAll(installPath);
        createRootObjects();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients on a background thread and returns. */
    public void start()
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                serve();
            }
        }, "BllServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException
    {
        serverSocket.close();
        for (Client client : clients)
        {
            client.socket.close();
        }
    }

    /** Accepts clients until the server socket is closed, one thread each. */
    public void serve()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Client client = new Client(serverSocket.accept());
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        client.run();
                    }
                }, "BllServer-" + client.socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // object store

    private static class StoredObject
    {
        final int handle;
        final ClassMetaData classMetaData;
        final int parent;
        /** Property values by id; Handle and __Relations are not stored but worked out. */
        final Map<MetaId, Object> values = new LinkedHashMap<MetaId, Object>();

        StoredObject(int handle, ClassMetaData classMetaData, int parent)
        {
            this.handle = handle;
            this.classMetaData = classMetaData;
            this.parent = parent;
        }
    }

    private void createRootObjects()
    {
        objects.clear();
        addObject(Handle.SystemHandle.getValue(), metaCache.getClass(metaCache.SystemClassId), Handle.NullHandle.getValue());
        addObject(Handle.ProjectHandle.getValue(), metaCache.getClass(metaCache.ProjectClassId), Handle.SystemHandle.getValue());
    }

    private StoredObject addObject(int handle, ClassMetaData classMetaData, int parent)
    {
        StoredObject object = new StoredObject(handle, classMetaData, parent);
        for (PropertyMetaData pmd : classMetaData.getProperties())
        {
            if (!isWorkedOut(pmd))
            {
                object.values.put(pmd.getId(), pmd.getPropertyDefaultValue());
            }
        }
        objects.put(handle, object);
        return object;
    }

    private boolean isWorkedOut(PropertyMetaData pmd)
    {
        return pmd.getId().equals(metaCache.HandlePropertyId) || pmd.getId().equals(metaCache.RelationsPropertyId);
    }

    /** The object and all below it, children first. */
    private List<StoredObject> subtree(StoredObject root)
    {
        List<StoredObject> list = new ArrayList<StoredObject>();
        for (StoredObject object : new ArrayList<StoredObject>(objects.values()))
        {
            if (object.parent == root.handle)
            {
                list.addAll(subtree(object));
            }
        }
        list.add(root);
        return list;
    }

    private boolean isRoot(int handle)
    {
        return handle == Handle.SystemHandle.getValue() || handle == Handle.ProjectHandle.getValue();
    }

    // ---------------------------------------------------------------------------------------
    // message building

    /** The body of one command, written with 002_core's MessageWriter. */
    private static class Body
    {
        private final Message scratch = Message.createEmptyMessage(null);
        int attributeCount;

        MessageWriter writer()
        {
            return scratch.getWriter();
        }

        void attribute(PropertyMetaData pmd, Object value)
        {
            writer().writeVInt(pmd.getId().getData());
            writer().writeProperty(value, pmd.getPropertyType());
            attributeCount++;
        }

        byte[] toArray()
        {
            // The scratch message keeps its body after a reserved message and command header.
            byte[] all = scratch.toArray(MessageType.Message, 0);
            int start = Message.MessageHeaderLength + Message.CommandHeaderLength;
            return all.length <= start ? new byte[0] : Arrays.copyOfRange(all, start, all.length);
        }
    }

    /** A message of commands: an 11-byte header, then per command a 15-byte header and body. */
    private static class Frame
    {
        private final ExpandableByteBuffer buffer = new ExpandableByteBuffer();
        private int commandCount;

        Frame()
        {
            buffer.seek(Message.MessageHeaderLength);
        }

        void add(CommandType commandType, int subType, int target, Body body)
        {
            byte[] bytes = body.toArray();
            buffer.write((byte) commandType.ordinal());
            buffer.write(subType);
            buffer.write(target);
            buffer.write((short) body.attributeCount);
            buffer.write(bytes.length);
            buffer.write(bytes);
            commandCount++;
        }

        boolean isEmpty()
        {
            return commandCount == 0;
        }

        byte[] toArray(MessageType messageType, int sessionId, short id, short responseId)
        {
            buffer.seek(0);
            buffer.write((byte) 0);
            buffer.write((byte) sessionId);
            buffer.write(id);
            buffer.write(responseId);
            buffer.write((byte) messageType.ordinal());
            buffer.write(commandCount);
            return buffer.toArray();
        }
    }

    private static void log(String text)
    {
        System.out.println("BllServer: " + text);
    }

    private Body failure(String errorText)
    {
        log(errorText);
        Body body = new Body();
        body.writer().write(errorText);
        return body;
    }

    /** All properties of an object: Handle, the relation to its parent, then the stored values. */
    private Body allProperties(StoredObject object, Body body)
    {
        body.attribute(metaCache.getProperty(metaCache.HandlePropertyId), new Handle(object.handle));
        if (object.parent != Handle.NullHandle.getValue())
        {
            PropertyVector<RelationData> relations = new PropertyVector.Builder<RelationData>()
                    .dataType(DataType.RELATION_DATA)
                    .build();
            relations.add(new RelationData(object.parent, object.handle, metaCache.ParentChildId.getData(), false));
            body.attribute(metaCache.getProperty(metaCache.RelationsPropertyId), relations);
        }
        for (Map.Entry<MetaId, Object> entry : object.values.entrySet())
        {
            body.attribute(metaCache.getProperty(entry.getKey()), entry.getValue());
        }
        return body;
    }

    private void addCreateEvent(Frame events, StoredObject object)
    {
        Body body = new Body();
        body.writer().write(object.classMetaData.getId().getData());
        body.writer().write(object.handle);
        events.add(CommandType.Event, EventType.Create.ordinal(), object.handle, allProperties(object, body));
    }

    private void addUpdateEvent(Frame events, StoredObject object, List<MetaId> changed)
    {
        Body body = new Body();
        for (MetaId id : changed)
        {
            body.attribute(metaCache.getProperty(id), object.values.get(id));
        }
        events.add(CommandType.Event, EventType.Update.ordinal(), object.handle, body);
    }

    private void addDeleteEvent(Frame events, StoredObject object)
    {
        events.add(CommandType.Event, EventType.Delete.ordinal(), object.handle, new Body());
    }

    /** Sends the events to every client but one (null: to all). */
    private void broadcast(Frame events, Client except)
    {
        if (events.isEmpty())
        {
            return;
        }
        for (Client client : clients)
        {
            if (client != except)
            {
                client.send(events.toArray(MessageType.Event, 0, nextMessageId(), (short) 0));
            }
        }
    }

    private synchronized short nextMessageId()
    {
        return nextMessageId++;
    }

    // ---------------------------------------------------------------------------------------
    // requests

    private class Client
    {
        final Socket socket;
        private DataOutputStream out;

        Client(Socket socket)
        {
            this.socket = socket;
        }

        void run()
        {
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());

                // hello: echo the 4 bytes back
                byte[] hello = new byte[4];
                in.readFully(hello);
                synchronized (this)
                {
                    out.write(hello);
                    out.flush();
                }
                clients.add(this);

                while (true)
                {
                    int size = in.readInt();
                    byte[] bytes = new byte[size];
                    in.readFully(bytes);
                    handleMessage(this, bytes);
                }
            }
            catch (EOFException e)
            {
                // client went away
            }
            catch (IOException e)
            {
                // socket closed
            }
            finally
            {
                clients.remove(this);
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        synchronized void send(byte[] bytes)
        {
            try
            {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
            catch (IOException e)
            {
                // the reading side notices the closed socket
            }
        }
    }

    private void handleMessage(Client client, byte[] bytes)
    {
        Message request = Message.createFromArray(null, bytes);
        if (!request.parseMessageHeader())
        {
            return;
        }

        Frame response = new Frame();
        Frame events = new Frame();
        List<StoredObject> commandsToRun = new ArrayList<StoredObject>();

        synchronized (this)
        {
            for (int i = 0; i < request.getCommandCount(); i++)
            {
                request.parseCommandHeader();
                switch (request.getCommandType())
                {
                    case Login:
                        handleLogin(request, response);
                        break;
                    case Get:
                        handleGet(request, response);
                        break;
                    case Set:
                        handleSet(request, response, events);
                        break;
                    case Create:
                        handleCreate(request, response, events);
                        break;
                    case Delete:
                        handleDelete(request, response, events);
                        break;
                    case Action:
                        handleAction(request, response, events, commandsToRun);
                        break;
                    default:
                        request.skipCommand();
                        response.add(request.getCommandType(), ResultCode.Failure.ordinal(), request.getTarget().getValue(),
                                failure("Unsupported command " + request.getCommandType()));
                        break;
                }
            }
        }

        if (request.getMessageType() == MessageType.Request)
        {
            client.send(response.toArray(MessageType.Response, request.getSessionId(), nextMessageId(), request.getId()));
        }
        broadcast(events, client);

        for (StoredObject command : commandsToRun)
        {
            runCommand(command);
        }
    }

    private void handleLogin(Message request, Frame response)
    {
        String userName = request.getReader().readString();
        request.getReader().readString(); // password
        request.getReader().readString(); // language
        String version = request.getReader().readString();
        int role = request.getReader().readInt();
        request.getReader().readInt(); // control flags
        log("login " + userName + ", role " + role + ", client version " + version);
        response.add(CommandType.Login, ResultCode.Success.ordinal(), 0, new Body());
    }

    private void handleGet(Message request, Frame response)
    {
        int handle = request.getTarget().getValue();
        request.skipCommand();
        StoredObject object = objects.get(handle);
        if (object == null)
        {
            response.add(CommandType.Get, ResultCode.Failure.ordinal(), handle, failure("Get: no object " + handle));
        }
        else
        {
            response.add(CommandType.Get, ResultCode.Success.ordinal(), handle, allProperties(object, new Body()));
        }
    }

    private void handleSet(Message request, Frame response, Frame events)
    {
        int handle = request.getTarget().getValue();
        StoredObject object = objects.get(handle);
        List<MetaId> changed = new ArrayList<MetaId>();
        try
        {
            if (object == null)
            {
                throw new IllegalArgumentException("Set: no object " + handle);
            }
            for (int n = 0; n < request.getAttributeCount(); n++)
            {
                MetaId id = request.parseAttributeId();
                // throws for a property the class does not have
                PropertyMetaData pmd = object.classMetaData.getProperty(id);
                Object value = readValue(request, pmd.getPropertyType(), pmd);
                if (!isWorkedOut(pmd))
                {
                    object.values.put(pmd.getId(), value);
                    changed.add(pmd.getId());
                }
            }
        }
        catch (RuntimeException e)
        {
            request.skipCommand();
            response.add(CommandType.Set, ResultCode.Failure.ordinal(), handle, failure(e.getMessage()));
        }
        if (!changed.isEmpty())
        {
            addUpdateEvent(events, object, changed);
        }
    }

    private Object readValue(Message request, PropertyTypeMetaData ptmd, PropertyMetaData pmd)
    {
        if (ptmd.isArrayType())
        {
            PropertyVector<?> vector = pmd != null ? (PropertyVector<?>) pmd.getPropertyDefaultValue()
                    : new PropertyVector.Builder<Object>().dataType(ptmd.getDataType()).build();
            request.parseArray(ptmd, vector);
            return vector;
        }
        return request.parseProperty(ptmd);
    }

    private void handleCreate(Message request, Frame response, Frame events)
    {
        int handle = request.getTarget().getValue();
        int parent = request.getReader().readInt();
        // a null parent means the system object
        if (parent == Handle.NullHandle.getValue())
        {
            parent = Handle.SystemHandle.getValue();
        }
        Object classMetaData = metaCache.getMetaData(new MetaId(request.getCommandSubType()));
        String error = !(classMetaData instanceof ClassMetaData) ? String.format("Create: unknown class 0x%08X", request.getCommandSubType())
                : objects.containsKey(handle) ? "Create: handle " + handle + " is in use"
                : !objects.containsKey(parent) ? "Create: no parent " + parent
                : null;
        if (error != null)
        {
            response.add(CommandType.Create, ResultCode.Failure.ordinal(), handle, failure(error));
        }
        else
        {
            addCreateEvent(events, addObject(handle, (ClassMetaData) classMetaData, parent));
        }
    }

    private void handleDelete(Message request, Frame response, Frame events)
    {
        int handle = request.getTarget().getValue();
        StoredObject object = objects.get(handle);
        if (object == null || isRoot(handle))
        {
            response.add(CommandType.Delete, ResultCode.Failure.ordinal(), handle, failure("Delete: can't delete " + handle));
        }
        else
        {
            for (StoredObject gone : subtree(object))
            {
                objects.remove(gone.handle);
                addDeleteEvent(events, gone);
            }
        }
    }

    private void handleAction(Message request, Frame response, Frame events, List<StoredObject> commandsToRun)
    {
        int handle = request.getTarget().getValue();
        int actionId = request.getCommandSubType();
        OperationMetaData operation = metaCache.getOperation(new MetaId(actionId));
        StoredObject object = objects.get(handle);

        Body body = new Body();
        body.writer().write(actionId);
        if (operation == null || object == null)
        {
            // The client reads the result after the header, so a failed action answers false.
            request.skipCommand();
            log(String.format("Action 0x%08X on %d: no such %s", actionId, handle, operation == null ? "operation" : "object"));
            body.writer().write(false);
            response.add(CommandType.Action, ResultCode.Success.ordinal(), handle, body);
            return;
        }

        Object[] inputs = new Object[operation.getInputParameters().size()];
        for (int i = 0; i < inputs.length; i++)
        {
            inputs[i] = readValue(request, operation.getInputParameters().get(i).getPropertyType(), null);
        }

        String name = operation.getName();
        boolean result = true;
        Object[] outputs = new Object[0];
        if (name.equals("Discover"))
        {
            outputs = discover();
        }
        else if (name.equals("GenerateHandles"))
        {
            outputs = new Object[] {new Handle(nextHandle)};
            nextHandle += (Integer) inputs[0];
        }
        else if (name.equals("ResetConfig"))
        {
            for (StoredObject gone : new ArrayList<StoredObject>(objects.values()))
            {
                if (!isRoot(gone.handle))
                {
                    addDeleteEvent(events, gone);
                }
            }
            createRootObjects();
        }
        else if (name.equals("ExecuteInternal") && object.classMetaData.isCommand())
        {
            commandsToRun.add(object);
        }
        else
        {
            log("Action " + operation.getFullName() + " is not served on " + object.classMetaData.getFullName());
            result = false;
        }

        body.writer().write(result);
        for (int i = 0; result && i < outputs.length; i++)
        {
            ParameterMetaData parameter = operation.getOutputParameters().get(i);
            body.writer().writeProperty(outputs[i], parameter.getPropertyType());
        }
        response.add(CommandType.Action, ResultCode.Success.ordinal(), handle, body);
    }

    /** Handles, class ids and parent handles of every object, parents first. */
    private Object[] discover()
    {
        PropertyVector<Handle> handles = new PropertyVector.Builder<Handle>().dataType(DataType.HANDLE).build();
        PropertyVector<MetaId> classIds = new PropertyVector.Builder<MetaId>().dataType(DataType.CLASS_ID).build();
        PropertyVector<Handle> parents = new PropertyVector.Builder<Handle>().dataType(DataType.HANDLE).build();
        for (StoredObject object : objects.values())
        {
            handles.add(new Handle(object.handle));
            classIds.add(object.classMetaData.getId());
            parents.add(new Handle(object.parent));
        }
        return new Object[] {handles, classIds, parents};
    }

    // ---------------------------------------------------------------------------------------
    // commands

    /**
     * Runs a command after its ExecuteInternal was answered. PortEnableCommand enables every port
     * in its PortList and brings its link up; a command the server has no work for, or a list
     * naming something that is not a port, ends FAILED.
     */
    private void runCommand(StoredObject command)
    {
        setValues(command, "State", enumValue("RUNNING"));

        boolean done = false;
        if (command.classMetaData.getFullName().equals("base.core.PortEnableCommand"))
        {
            done = true;
            PropertyVector<?> portList = (PropertyVector<?>) getValue(command, "PortList");
            for (Object portHandle : portList)
            {
                StoredObject port = objects.get(((Handle) portHandle).getValue());
                if (port == null || !port.classMetaData.getFullName().equals("base.core.Port"))
                {
                    done = false;
                    continue;
                }
                setValues(port, "Enabled", Boolean.TRUE, "LinkStatus", "UP");
            }
        }

        setValues(command, "State", enumValue(done ? "COMPLETED" : "FAILED"));
    }

    private Object enumValue(String itemName)
    {
        return metaCache.getEnumeration("base.framework.Command.EnumState").valueOf(itemName);
    }

    private synchronized Object getValue(StoredObject object, String propertyName)
    {
        return object.values.get(object.classMetaData.getProperty(propertyName).getId());
    }

    /** Sets name/value pairs on an object and pushes one update event to every client. */
    private void setValues(StoredObject object, Object... namesAndValues)
    {
        Frame events = new Frame();
        synchronized (this)
        {
            if (objects.get(object.handle) != object)
            {
                return; // deleted meanwhile
            }
            List<MetaId> changed = new ArrayList<MetaId>();
            for (int i = 0; i < namesAndValues.length; i += 2)
            {
                MetaId id = object.classMetaData.getProperty((String) namesAndValues[i]).getId();
                object.values.put(id, namesAndValues[i + 1]);
                changed.add(id);
            }
            addUpdateEvent(events, object, changed);
        }
        broadcast(events, null);
    }
}
