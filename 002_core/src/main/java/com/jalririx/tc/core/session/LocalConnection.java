/*
 * Connects the session to a BLL running in-process through a native library bound with JNA. The
 * library is loaded and initialized once per process in a static field. Each instance then logs in
 * to get a connection id, which it uses to post outgoing messages and to disconnect. Incoming
 * messages arrive through invoke, which the library can call because this object is passed to
 * StcBllConnect. Each message is copied into a Java array before being handed to the base class.
 */
package com.jalririx.tc.core.session;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.ptr.PointerByReference;

import java.util.HashMap;
import java.util.Map;

public class LocalConnection extends BllConnection implements StcNativeLibrary.StcMessageCallback
{
    /**
     * This field is shared by every instance. Once the library is loaded, the config file and log
     * directory passed to later instances are not applied.
     */
    private static StcNativeLibrary stcNativeLibrary;
    
    public LocalConnection(BllSession bllSession, String bllConfigFile, String bllLogFileLocation)
    {
        super(bllSession);
        initLocalDll(bllConfigFile, bllLogFileLocation);
    }
      
    private void initLocalDll(String bllConfigFile, String bllLogFileLocation)
    {    
        //The native library is loaded and initialized once and shared by all instances.
        if(stcNativeLibrary == null)
        {        
            // The install path is added to JNA's search path for this library name, so the load
            // below can find the library there.
            NativeLibrary.addSearchPath("stcbase", getBllSession().getClientEnvironment().getApplicationInstallPath()); 
            
            Map<String, Object> options = new HashMap<String, Object>();
            // JNA reads this option when binding the functions, and Windows gets a different value
            // from other platforms.
            if(Platform.isWindows())
            {
                options.put("calling-convention", 1);
            }
            else
            {
                options.put("calling-convention", 0);
            }
 
            stcNativeLibrary = Native.loadLibrary(Platform.isWindows() ? "stcbase" : "stcbase", StcNativeLibrary.class, options);
 
            // The configuration file and log directory are set before StcInit runs.
            stcNativeLibrary.StcSetConfigurationFile(bllConfigFile);
            stcNativeLibrary.StcSetLogOutputDirectory(bllLogFileLocation);

            String productName = "TestCenter";
     
            final String applicationName = "--system.applicationName=" + productName;
            final String[] args = new String[]
            {
                applicationName
            };
 
            // StcInit must return 1. On failure the field is reset to null so that a later
            // LocalConnection retries the whole load, and the exception escapes the constructor
            // and therefore connectLocal.
            if (stcNativeLibrary.StcInit(args.length, args) != 1)
            {
                stcNativeLibrary = null;
                throw new IllegalStateException("Failed to initalize BLL");
            } 
        }  
    }

    /**
     * The address is ignored. Only the name and the pending state are set, and the real connection
     * is made in loginInternal.
     */
    @Override
    protected void connectInternal(String machineOrIpAddress)
    {
        // For a local connection the actual connection is made during login.

        // New connection starting
        setState(ConnectionState.ConnectPending);
        setConnectionName("Local");
        setState(ConnectionState.ConnectPending);
    }

    @Override
    protected LoginStatus loginInternal(ClientRole userRole, String userName, StringBuffer errorText)
    {
        LoginStatus loginStatus;
 
        // The role argument is ignored and the Controller ordinal is always sent. A returned id of
        // 0 means the BLL did not start.
        int connectionId = stcNativeLibrary.StcBllConnect(this, "", userName, "", ClientRole.Controller.ordinal());
        // Check that Bll instance starts successfully and returns its id;
        // otherwise set error message and state
        if (connectionId != 0)
        {
            setConnectionId(connectionId);
            setState(ConnectionState.Connected);
            loginStatus = LoginStatus.LoginSuccess;
            // The buffer is cleared on success, so the caller sees no leftover error text.
            errorText.setLength(0);
        }
        else
        {
            setState(ConnectionState.Disconnected);
            loginStatus = LoginStatus.ConnectionError;
            errorText.append("Connection Error");
        }

        return loginStatus;
    }

    @Override
    protected void disconnectInternal()
    {
        // The native call is skipped when the connection is already disconnected. The state
        // changes only if the native disconnect reports success.
        if (getState() != ConnectionState.Disconnected)
        {
            if(stcNativeLibrary.StcBllDisconnect(getConnectionId()))
            {
                setState(ConnectionState.Disconnected);
            }   
        }
    }

    @Override
    protected void onAbnormalDisconnect()
    {
        // The connection is marked Disconnected before the base-class handling runs.
        setState(ConnectionState.Disconnected);
        super.onAbnormalDisconnect();
    }
    
    @Override
    protected boolean sendMessage(int messageSize, byte[] messageBytes)
    {
        return stcNativeLibrary.StcBllPostMessage(getConnectionId(), messageSize, messageBytes);
    }
    
    /**
     * The sessionId argument is not used. messageSize bytes are copied from the start of the
     * native buffer into a Java array.
     */
    @Override
    public void invoke(int sessionId, int messageSize, PointerByReference messageBytesRef)
    {
        final byte[] messageBytes;
        messageBytes = messageBytesRef.getPointer().getByteArray(0, messageSize);
        onMessageFromBll(messageSize, messageBytes);      
    }
}
