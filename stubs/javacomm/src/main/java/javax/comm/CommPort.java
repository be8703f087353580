// Stand-in for javax.comm (Java Communications API), which no registry serves: the members the project calls only.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open communications port: its streams, and close() to give it back.
 */
public abstract class CommPort
{
    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close();
}
