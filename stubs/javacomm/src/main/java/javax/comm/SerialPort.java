// Stand-in for javax.comm (Java Communications API), which no registry serves: the members the project calls only.
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An open serial device file. Line settings are applied with stty; the streams read and write the
 * device file.
 */
public class SerialPort extends CommPort
{
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final CommPortIdentifier id;
    private InputStream in;
    private OutputStream out;
    private boolean closed;

    SerialPort(CommPortIdentifier id)
    {
        this.id = id;
        // Opening a tty waits for carrier unless CLOCAL is set; stty opens without waiting.
        try
        {
            stty(new String[] { "clocal", "raw", "-echo" });
        }
        catch (UnsupportedCommOperationException e)
        {
            // not a terminal line we can set; the streams will report any real fault
        }
    }

    /**
     * Sets baud rate, data bits (5 to 8), stop bits (1 or 2) and parity (0 none, 1 odd, 2 even).
     */
    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException
    {
        if (dataBits < 5 || dataBits > 8 || baudrate <= 0)
        {
            throw new UnsupportedCommOperationException("data bits " + dataBits + ", baud " + baudrate);
        }
        List args = new ArrayList();
        args.add(Integer.toString(baudrate));
        args.add("cs" + dataBits);
        if (stopBits == 1) args.add("-cstopb");
        else if (stopBits == 2) args.add("cstopb");
        else throw new UnsupportedCommOperationException("stop bits " + stopBits);
        if (parity == 0) args.add("-parenb");
        else if (parity == 1) { args.add("parenb"); args.add("parodd"); }
        else if (parity == 2) { args.add("parenb"); args.add("-parodd"); }
        else throw new UnsupportedCommOperationException("parity " + parity);
        stty((String[])args.toArray(new String[args.size()]));
    }

    private void stty(String[] settings) throws UnsupportedCommOperationException
    {
        List cmd = new ArrayList();
        cmd.add("stty");
        cmd.add("-F");
        cmd.add(id.getName());
        for (int i = 0; i < settings.length; i++)
        {
            cmd.add(settings[i]);
        }
        try
        {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String text = new String(p.getInputStream().readAllBytes()).trim();
            if (p.waitFor() != 0)
            {
                throw new UnsupportedCommOperationException(text);
            }
        }
        catch (IOException e)
        {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    public synchronized InputStream getInputStream() throws IOException
    {
        if (closed) throw new IOException(id.getName() + " is closed");
        if (in == null) in = new FileInputStream(id.getName());
        return in;
    }

    public synchronized OutputStream getOutputStream() throws IOException
    {
        if (closed) throw new IOException(id.getName() + " is closed");
        if (out == null) out = new FileOutputStream(id.getName());
        return out;
    }

    /**
     * Closes the device file and gives up ownership; a second close does nothing.
     */
    public synchronized void close()
    {
        if (closed) return;
        closed = true;
        try { if (in != null) in.close(); } catch (IOException e) { }
        try { if (out != null) out.close(); } catch (IOException e) { }
        id.release();
    }
}
