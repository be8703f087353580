package com.jalririx.example.bll;

import com.jalririx.tc.core.proxy.ProxyObject;
import com.jalririx.tc.core.proxy.ProxyObservables;
import com.jalririx.tc.core.session.AwtBllSynchronizationContext;
import com.jalririx.tc.core.session.BllService;
import com.jalririx.tc.core.session.BllSession;
import com.jalririx.tc.core.session.BllSynchronizationContext;
import com.jalririx.tc.core.session.ClientEnvironment;
import com.jalririx.tc.core.session.ClientRole;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;

/**
 * Uses the 002_core client library against a BLL: connects, reads and sets a property, creates a
 * port, runs a command that enables it, watches the port's link status while the command runs,
 * reads the values back and disconnects. Then works offline, where objects get local handles.
 *
 * Usage: BllExample [host:port] (default: the setting bll.address, else 127.0.0.1:40004), or
 * BllExample -local <config-file> to do the same through the in-process library stcbase
 * (BllSession.connectLocal). The model files are found through BLL_HOME.
 */
public class BllExample
{
    public static void main(String[] args)
    {
        boolean local = args.length > 1 && args[0].equals("-local");
        String address = local ? args[1] : args.length > 0 ? args[0] : System.getProperty("bll.address", "127.0.0.1:40004");

        BllSynchronizationContext syncContext = new AwtBllSynchronizationContext();
        ClientEnvironment clientEnvironment = new ClientEnvironment();

        // --- online ---
        BllSession session = BllService.createSession(syncContext, clientEnvironment);
        StringBuffer errorText = new StringBuffer();
        if (!(local ? session.connectLocal(address) : session.connectRemote(address, ClientRole.Controller, "example", errorText)))
        {
            System.out.println("Could not connect to " + address + ": " + errorText);
            System.exit(1);
        }
        System.out.println("Connected to " + address + " as " + session.getState());

        // read and set a property
        ProxyObject project = session.getProxyModel().projectInstance();
        System.out.println("Project name: " + project.getValue("Name"));
        project.setValue("Name", "Example project");
        session.getMessageService().applySync(project);
        session.getMessageService().refreshSync(project);
        System.out.println("Project name read back: " + project.getValue("Name"));

        // create an object
        ProxyObject port = session.getProxyFactory().createInstance("base.core.Port", project);
        port.setValue("Name", "Port 1");
        session.getMessageService().applySync(port);
        System.out.println("Created " + port + " under " + port.getParent()
                + ": Enabled=" + port.getValue("Enabled") + ", LinkStatus=" + port.getValue("LinkStatus"));

        // watch a value
        IObservableValue linkStatus = ProxyObservables.observeValue(port, "LinkStatus");
        linkStatus.addValueChangeListener(new IValueChangeListener()
        {
            @Override
            public void handleValueChange(ValueChangeEvent event)
            {
                System.out.println("Watched LinkStatus: " + event.diff.getOldValue() + " -> " + event.diff.getNewValue());
            }
        });

        // run a command to completion
        ProxyObject command = session.getProxyFactory().createInstance("base.core.PortEnableCommand", session.getProxyModel().systemInstance());
        command.getList("PortList").add(port.getHandle());
        boolean executed = session.getMessageService().executeSyncCommand(command);
        System.out.println("Command " + command.getClassMetaData().getName() + " executed=" + executed
                + ", state " + command.getEnumValue("State").getItemName());

        // read back what the server changed
        session.getMessageService().refreshSync(port);
        System.out.println("Port read back: Name=" + port.getValue("Name") + ", Enabled=" + port.getValue("Enabled")
                + ", LinkStatus=" + port.getValue("LinkStatus"));

        linkStatus.dispose();
        session.disconnect();
        System.out.println("Disconnected: " + session.getState());

        // --- offline ---
        BllSession offline = BllService.createSession(syncContext, clientEnvironment);
        offline.connectOffline();
        ProxyObject offlinePort = offline.getProxyFactory().createInstance("base.core.Port", offline.getProxyModel().projectInstance());
        System.out.println("Offline: created " + offlinePort + " with handle " + offlinePort.getHandle());
        offline.disconnect();

        syncContext.dispose();
        System.exit(0);
    }
}
