package com.jalririx.tc.core.cmq;

/** A TCP/IP connection to a tester card.
    All of the handling is done by {@link IPConnection}.
    
    @see IPConnection
*/
public class CardTcpConnection extends IPConnection
{
	/** Creates a connection to the tester card.

		@param strIP is the tester card's IP Address
	*/							
	public CardTcpConnection(String strIP )
	{
	    // Port selection is left to IPConnection.
	    super(strIP);   
    }
    
    /** The only difference between this constructor and {@link #CardTcpConnection(String)} 
        is that here the caller can specify the TCP/IP port
       
        @param strIP is the tester card's IP Address
        @param iPort is the TCP/IP port of the tester card.
    */
    public CardTcpConnection(String strIP, int iPort)
    {
        // Passes the caller's port through unchanged.
        super(strIP,iPort); 
    }
}
