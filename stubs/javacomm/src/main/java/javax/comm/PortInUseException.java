// Stand-in for javax.comm (Java Communications API), which no registry serves: the members the project calls only.
package javax.comm;

/**
 * Thrown when a port is still owned by another application after the open timeout.
 */
public class PortInUseException extends Exception
{
    public PortInUseException(String message)
    {
        super(message);
    }
}
