/*
 * Runs 002_core sessions against an in-process BllServer that uses the model files under BLL_HOME;
 * the server is started before each test on a port the system chooses and closed after the test.
 * Each test opens its sessions through connect, which shares one AWT synchronization context for
 * the test and records each session so stopServer can disconnect it before disposing the context
 * and closing the server. Changes are checked by reading them from a second, freshly connected
 * session, and one test checks that a command run on the event thread still completes.
 */
package com.jalririx.example.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.stub.bllserver.BllServer;
import com.jalririx.tc.core.proxy.ProxyObject;
import com.jalririx.tc.core.proxy.ProxyObservables;
import com.jalririx.tc.core.session.AwtBllSynchronizationContext;
import com.jalririx.tc.core.session.BllService;
import com.jalririx.tc.core.session.BllSession;
import com.jalririx.tc.core.session.ClientEnvironment;
import com.jalririx.tc.core.session.ClientRole;
import com.jalririx.tc.core.session.Predicate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 002_core against the stand-in BLL, started in-process on a free 127.0.0.1 port; connectLocal
 * reaches it through the stand-in library stcbase (stubs/stcbase).
 */
public class RemoteSessionTest
{
    private BllServer server;
    private AwtBllSynchronizationContext syncContext;
    /**
     * Every session that connect opens, in opening order, so stopServer can disconnect each one.
     */
    private final List<BllSession> sessions = new ArrayList<BllSession>();

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port, which getPort reads back.
        server = new BllServer(System.getenv("BLL_HOME"), "127.0.0.1", 0);
        server.start();
    }

    @After
    public void stopServer() throws Exception
    {
        for (BllSession session : sessions)
        {
            session.disconnect();
        }
        // connect creates syncContext lazily, and every test here calls connect, so syncContext is
        // set by the time this runs.
        syncContext.dispose();
        server.close();
    }

    private BllSession connect()
    {
        // The default realm is kept per thread, and a test with a timeout runs on its own thread.
        if (syncContext == null)
        {
            syncContext = new AwtBllSynchronizationContext();
        }
        BllSession session = BllService.createSession(syncContext, new ClientEnvironment());
        StringBuffer errorText = new StringBuffer();
        // The error text filled in by a failed connect becomes the assertion message.
        assertTrue(errorText.toString(), session.connectRemote("127.0.0.1:" + server.getPort(), ClientRole.Controller, "test", errorText));
        sessions.add(session);
        return session;
    }

    @Test(timeout = 30000)
    public void setReachesServerAndCreateReachesOtherClient()
    {
        final BllSession first = connect();
        ProxyObject project = first.getProxyModel().projectInstance();
        project.setValue("Name", "Renamed");
        first.getMessageService().applySync(project);

        // The second session connects after the apply, so it reads the new name when it connects.
        final BllSession second = connect();
        assertEquals("Renamed", second.getProxyModel().projectInstance().getValue("Name"));

        final ProxyObject port = first.getProxyFactory().createInstance("base.core.Port", project);
        // The new port reaches the second session only by notification, so the test waits until
        // the second factory knows the port's handle; the 30 s timeout ends the wait if the port
        // never arrives.
        syncContext.waitFor(new Predicate()
        {
            public boolean evaluate(Object arena)
            {
                return second.getProxyFactory().lookupObject(port.getHandle()) != null;
            }
        }, null);
        // On the second session the port hangs under that session's own project instance.
        assertEquals(second.getProxyModel().projectInstance(), second.getProxyFactory().lookupObject(port.getHandle()).getParent());
    }

    @Test(timeout = 30000)
    public void commandRunsToCompletionOnEventThread() throws Exception
    {
        final BllSession session = connect();
        final ProxyObject port = session.getProxyFactory().createInstance("base.core.Port", session.getProxyModel().projectInstance());
        final ProxyObject command = session.getProxyFactory().createInstance("base.core.PortEnableCommand", session.getProxyModel().systemInstance());
        command.getList("PortList").add(port.getHandle());

        // On the event thread the wait must keep dispatching the events that complete the command.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // A failing assertion is thrown on the event thread and reaches the test wrapped
                // in the InvocationTargetException that invokeAndWait throws.
                assertTrue(session.getMessageService().executeSyncCommand(command));
            }
        });

        // Read without refreshSync, so the test requires the completed command's changes to be in
        // these proxies already.
        assertEquals("COMPLETED", command.getEnumValue("State").getItemName());
        assertEquals("UP", port.getValue("LinkStatus"));
        assertEquals(Boolean.TRUE, port.getValue("Enabled"));
    }

    @Test(timeout = 30000)
    public void listSetThroughDatabindingReachesServer()
    {
        BllSession session = connect();
        ProxyObject port = session.getProxyFactory().createInstance("base.core.Port", session.getProxyModel().projectInstance());
        IObservableList list = ProxyObservables.observeList(port, "VlanIds");
        list.add(10);
        list.add(20);
        // The first apply sends [10, 20]; the second sends the removal of 10 and the addition of
        // 30, which leaves [20, 30].
        session.getMessageService().applySync(port);
        list.remove(Integer.valueOf(10));
        list.add(30);
        session.getMessageService().applySync(port);
        list.dispose();

        // A fresh session reads the list from the server.
        BllSession reader = connect();
        // The list is read from a session connected after both applies, so it shows what the
        // server kept.
        assertEquals(Arrays.asList(20, 30), reader.getProxyFactory().lookupObject(port.getHandle()).getList("VlanIds"));
    }

    @Test(timeout = 30000)
    public void removeByIndexReachesServer()
    {
        BllSession session = connect();
        ProxyObject port = session.getProxyFactory().createInstance("base.core.Port", session.getProxyModel().projectInstance());
        port.getList("VlanIds").add(10);
        port.getList("VlanIds").add(20);
        session.getMessageService().applySync(port);
        // A removal by index, made without databinding, must also be sent by applySync, which
        // reports success; 10 is removed and 20 remains.
        port.getList("VlanIds").remove(0);
        assertTrue(session.getMessageService().applySync(port));

        assertEquals(Arrays.asList(20), connect().getProxyFactory().lookupObject(port.getHandle()).getList("VlanIds"));
    }

    @Test(timeout = 30000)
    public void connectLocalReachesServerThroughStandIn() throws Exception
    {
        File config = File.createTempFile("bll", ".conf");
        config.deleteOnExit();
        // The config file that connectLocal reads holds only the server's address line.
        Files.write(config.toPath(), ("address=127.0.0.1:" + server.getPort() + "\n").getBytes());
        BllSession remote = connect();
        remote.getProxyModel().projectInstance().setValue("Name", "Remote");
        remote.getMessageService().applySync(remote.getProxyModel().projectInstance());

        BllSession local = BllService.createSession(syncContext, new ClientEnvironment());
        // connectLocal must reach the same server and see the name applied through the remote
        // session.
        assertTrue(local.connectLocal(config.getPath()));
        sessions.add(local);
        ProxyObject project = local.getProxyModel().projectInstance();
        assertEquals("Remote", project.getValue("Name"));
        project.setValue("Name", "Local");
        local.getMessageService().applySync(project);
        // A new remote session sees the name applied through the local one, so both routes reach
        // the same server.
        assertEquals("Local", connect().getProxyModel().projectInstance().getValue("Name"));

        server.close();
        // Once the server is closed, a new local connect returns false instead of throwing.
        assertFalse(BllService.createSession(syncContext, new ClientEnvironment()).connectLocal(config.getPath()));
    }
}
