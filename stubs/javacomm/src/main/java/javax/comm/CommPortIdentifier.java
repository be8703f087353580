// Stand-in for javax.comm (Java Communications API), which no registry serves: the members the project calls only.
package javax.comm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names one serial device file of this machine (/dev/ttyS*, /dev/ttyUSB*, /dev/ttyACM*) and hands
 * out its ownership: within this JVM a port has one owner at a time.
 */
public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    /** device name -> owning application, for the ports open now */
    private static final Map owners = new HashMap();

    private final String name;

    private CommPortIdentifier(String name)
    {
        this.name = name;
    }

    /**
     * The serial device files present now, sorted by name.
     */
    public static Enumeration getPortIdentifiers()
    {
        List names = new ArrayList();
        File[] files = new File("/dev").listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                String n = files[i].getName();
                if (n.startsWith("ttyS") || n.startsWith("ttyUSB") || n.startsWith("ttyACM"))
                {
                    names.add(files[i].getPath());
                }
            }
        }
        Collections.sort(names);
        List ids = new ArrayList();
        for (int i = 0; i < names.size(); i++)
        {
            ids.add(new CommPortIdentifier((String)names.get(i)));
        }
        return Collections.enumeration(ids);
    }

    public String getName()
    {
        return name;
    }

    public int getPortType()
    {
        return PORT_SERIAL;
    }

    /**
     * Takes ownership for appName, waiting up to timeout milliseconds for a current owner to close
     * the port. The device file itself is opened by the port's streams.
     */
    public CommPort open(String appName, int timeout) throws PortInUseException
    {
        long until = System.currentTimeMillis() + timeout;
        synchronized (owners)
        {
            while (owners.containsKey(name))
            {
                long left = until - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new PortInUseException(name + " is owned by " + owners.get(name));
                }
                try
                {
                    owners.wait(left);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new PortInUseException(name + " is owned by " + owners.get(name));
                }
            }
            owners.put(name, appName);
        }
        return new SerialPort(this);
    }

    void release()
    {
        synchronized (owners)
        {
            owners.remove(name);
            owners.notifyAll();
        }
    }
}
