// Stand-in for javax.comm (Java Communications API), which no registry serves: the members the project calls only.
package javax.comm;

/**
 * Thrown when a port setting cannot be applied.
 */
public class UnsupportedCommOperationException extends Exception
{
    public UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}
