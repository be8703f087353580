/*
 * Holds one client's session with the BLL. Each connect method needs the Disconnected state. It
 * loads the metadata cache from the install path and builds the proxy model, proxy factory and
 * message service around it. The local and remote variants then attach one BllConnection, log in
 * through connectInternal, and either resync the proxy model or detach the connection. Events come
 * back through two inner listeners: abnormal disconnects detach the connection, and message
 * batches are passed through the synchronization context to the message service. disconnect drops
 * the session objects and returns the state to Disconnected.
 */
package com.jalririx.tc.core.session;

import com.jalririx.tc.core.messaging.Message;
import com.jalririx.tc.core.messaging.MessageService;
import com.jalririx.tc.core.metadata.FileModelLoader;
import com.jalririx.tc.core.metadata.MetaCache;
import com.jalririx.tc.core.proxy.ProxyFactory;
import com.jalririx.tc.core.proxy.ProxyModel;

import org.apache.log4j.Logger;

public class BllSession
{   
    public ProxyModel getProxyModel()
    {
        return proxyModel;
    }
    
    public ProxyFactory getProxyFactory()
    {
        return proxyFactory;
    }
    public MetaCache getMetaCache()
    {
        return metaCache;
    }
    
    public MessageService getMessageService()
    {
        return messageService;
    }    
    
    public BllConnection getActiveConnection()
    {
        return activeConnection;
    }
    
    public BllSynchronizationContext getSyncContext()
    {
        return syncContext;
    }
   
    public ClientEnvironment getClientEnvironment()
    {
        return clientEnvironment;
    }
    
    public BllSessionState getState()
    {
        return state;
    }
    private void setState(BllSessionState state)
    {
        this.state = state;
        
        log.info("state is " + state.toString());    
    }
    
    /**
     * This relies on the declaration order of BllSessionState. LocalConnection, RemoteController
     * and RemoteObserver count as online; Disconnected and Offline do not. Reordering the enum
     * changes this result.
     */
    public boolean isOnline()
    {
        if(state.ordinal() > BllSessionState.Offline.ordinal())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean isLocal()
    {
        if(state == BllSessionState.LocalConnection)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * The session starts Disconnected, with no metadata, model or connection. Those are created
     * only by one of the connect methods.
     */
    BllSession(BllSynchronizationContext syncContext, ClientEnvironment clientEnvironment)
    {
        this.clientEnvironment = clientEnvironment;
        this.syncContext = syncContext;
    }

    /**
     * Only the metadata and session objects are built and no connection is attached, so isOnline
     * stays false. The state check means any second connect, of any kind, needs disconnect first.
     */
    public boolean connectOffline()
    {
        log.info("connectOffline");

        if (state != BllSessionState.Disconnected)
        {
            throw new IllegalStateException(); // already connected
        }

        // Initialize the session using the local BLL.
        initialize(loadLocalMetaCache());
        setState(BllSessionState.Offline);

        return true;
    }
    
    public boolean connectLocal(String bllConfigFile)
    {   
        log.info("connectLocal");

        if(state != BllSessionState.Disconnected)
        {
            throw new IllegalStateException(); // already connected
        }

        // Initialize the session using the local BLL.
        initialize(loadLocalMetaCache());

        // Create a local connection and attach to the session
        attachSession(new LocalConnection(this, bllConfigFile, clientEnvironment.getApplicationLogPath()));

        // Attempt to connect.
        StringBuffer errorText = new StringBuffer();
        // A local connection takes no address. The role is fixed to Controller and the user name
        // is fixed.
        ConnectionStatus connectionStatus = connectInternal("", ClientRole.Controller, "UnknownUser", errorText);
        if (connectionStatus == ConnectionStatus.NoFailure)
        {
            // Load initial proxy model.
            proxyModel.resync();
        }
        else
        {
            // The local connection failed; detach it.
            detachSession(activeConnection);
        }
        
        // The result is read back from the state. connectInternal sets LocalConnection on success,
        // and detachSession sets Offline on failure, so false still leaves a usable offline
        // session with its metadata loaded.
        return isLocal();
    }
       
    /**
     * errorText is filled by the connection's login. On failure, detachSession leaves the session
     * Offline with its metadata and model kept, so disconnect is still needed before trying to
     * connect again.
     */
    public boolean connectRemote(String machineOrIpAddress, ClientRole userRole, String userName, StringBuffer errorText)
    {
        log.info("connectRemote");

        if(state != BllSessionState.Disconnected)
        {
            throw new IllegalStateException(); // already connected
        }

        // Initialize the session using the local BLL.
        initialize(loadLocalMetaCache());

        // Create a remote connection and attach to session.
        attachSession(new RemoteConnection(this));

        // Attempt to connect
        ConnectionStatus connectionStatus = connectInternal(machineOrIpAddress, userRole, userName, errorText);
        if (connectionStatus == ConnectionStatus.NoFailure)
        {
            // Load initial proxy model.
            proxyModel.resync();
        }
        else
        {
            // Detach the failed connection.
            detachSession(activeConnection);
        }

        if (connectionStatus == ConnectionStatus.NoFailure)
            return true;
        else
            return false;
    }
    
    /**
     * Metadata always comes from the install directory that ClientEnvironment located, whatever
     * kind of connection follows.
     */
    private MetaCache loadLocalMetaCache()
    {
    	return FileModelLoader.loadAll(clientEnvironment.getApplicationInstallPath());
    }
    
    /**
     * metaCache is assigned before the other objects are built, since each is constructed with
     * this session. initializeRoot runs only after the model, factory and message service all
     * exist.
     */
    private void initialize(MetaCache metaCache) 
    {
        this.metaCache = metaCache;
        proxyModel = new ProxyModel(this);
        proxyFactory = new ProxyFactory(this);
        messageService = new MessageService(this);
        proxyModel.initializeRoot();
    }

    public void resync()
    {
        getProxyModel().resync();
    }
    
    public void reset()
    {
        getProxyModel().reset();
    }
    
    public void disconnect()
    {
        log.info("disconnect");

        disconnectInternal();
        setState(BllSessionState.Disconnected);
    }
    
    public enum ConnectionStatus
    {
        NoFailure,
        VersionError,
        MaxControllersError,
        ConnectionError,
        ConnectionLostError,
        AuthenticationError
    }
    
    /**
     * A connection must already be attached. The status starts as ConnectionError, so any path
     * that skips login returns that: the connect attempt fails, or the connection is already
     * authenticated. For example, a login result of ControlError becomes MaxControllersError and
     * the state is left unchanged. On a remote connection with role AutonomousController or
     * Manager, NoFailure is returned but the state is not changed.
     */
    private ConnectionStatus connectInternal(String machineOrIpAddress, ClientRole userRole, String userName, StringBuffer errorText)
    {
        assert (activeConnection != null);
        ConnectionStatus connectionStatus = ConnectionStatus.ConnectionError;

        if (!activeConnection.isConnected())
        {
            activeConnection.connect(machineOrIpAddress);
        }

        if (activeConnection.isConnected())
        {
            if (!activeConnection.isAuthenticated())
            {
                LoginStatus loginStatus = activeConnection.login(userRole, userName, errorText);

                // Convert the login status code to a connection status.
                connectionStatus = translateLoginStatus(loginStatus);
            }
        }

        if (connectionStatus == ConnectionStatus.NoFailure)
        {
            if (activeConnection instanceof LocalConnection)
            {
                setState(BllSessionState.LocalConnection);
            }
            else if (userRole == ClientRole.Controller)
            {
                setState(BllSessionState.RemoteController);
            }
            else if (userRole == ClientRole.Observer)
            {
                setState(BllSessionState.RemoteObserver);
            }
        }

        return connectionStatus;
    }
    
    /**
     * The session objects are dropped first, so MessageProcessor finds no message service and
     * ignores any later messages. The connection is then disconnected and detached, which leaves
     * the state Offline until disconnect sets Disconnected.
     */
    private void disconnectInternal()
    {
        proxyModel = null;
        proxyFactory = null;
        metaCache = null;
        messageService = null;

        if (activeConnection != null)
        {
            activeConnection.disconnect();
            detachSession(activeConnection);
        }
    }
    
    /**
     * Each login code maps to the ConnectionStatus of the same meaning, except that ControlError
     * becomes MaxControllersError. Any unlisted value stays ConnectionError. A null argument makes
     * the enum switch throw NullPointerException.
     */
    private static ConnectionStatus translateLoginStatus(LoginStatus loginStatus)
    {
        ConnectionStatus status = ConnectionStatus.ConnectionError;
        switch (loginStatus)
        {
            case LoginSuccess:
                status = ConnectionStatus.NoFailure;
                break;

            case VersionError:
                status = ConnectionStatus.VersionError;
                break;

            case AuthenticationError:
                status = ConnectionStatus.AuthenticationError;
                break;

            case ControlError:
                status = ConnectionStatus.MaxControllersError;
                break;

            case ConnectionError:
                status = ConnectionStatus.ConnectionError;
                break;

            default:
                break;
        }

        return status;
    } 
    
    /**
     * There is one instance per session. attachSession registers it and detachSession removes it,
     * so only events from the active connection reach it. Each reason is routed to its own
     * handler.
     */
    private class ConnectionStateEventListenerImpl implements ConnectionStateEventListener
    { 
        @Override
        public void stateChanged(ConnectionStateEvent e)
        {
            switch (e.getReason())
            {
                case AbnormalDisconnect:
                    // BLL has disconnected unexpectedly.
                    activeConnection_AbnormalDisconnect();
                    break;

                case SessionStop:
                    // The session has stopped.
                    activeConnection_SessionStop();
                    break;

                case SessionStart:
                    // The session has started.
                    activeConnection_SessionStart();
                    break;

                case BllFatalException:
                    // BLL has signalled a fatal exception.
                    activeConnection_BllFatalException();
                    break;
                default:
                    break;
            }
        }     
    }
    
    /**
     * The precondition that no connection is attached is checked only when assertions are enabled.
     * Both listeners are registered on the new connection.
     */
    private void attachSession(BllConnection session) 
    {
        assert (activeConnection == null);
        
        activeConnection = session;
        
        activeConnection.addConnectionStateEventListener(stateChangeListener);
        activeConnection.addMessageEventListener(messageListener);
        
    }
    
    /**
     * The same listener instances added by attachSession are removed here. Setting Offline keeps a
     * session usable on its metadata after a failed or lost connection.
     */
    private void detachSession(BllConnection session)
    {
        assert (activeConnection == session);

        activeConnection.removeConnectionStateEventListener(stateChangeListener);
        activeConnection.removeMessageEventListener(messageListener);
   
        activeConnection = null;
        setState(BllSessionState.Offline);
    }
    
    /**
     * The null check skips detachSession when nothing is attached, since detachSession would
     * otherwise dereference a null activeConnection.
     */
    private void activeConnection_AbnormalDisconnect()
    {
        if(activeConnection != null)
        {
            detachSession(activeConnection);
        }

        processAbnormalDisconnect();
    }
    
    private void processAbnormalDisconnect()
    {
    }
    
    void activeConnection_SessionStop()
    {
    }
    
    void activeConnection_SessionStart()
    {
    }
    
    void activeConnection_BllFatalException()
    {
    }
    
    /**
     * Each incoming batch is wrapped in a MessageProcessor and passed to the session's
     * synchronization context through invokeSync.
     */
    private class MessageEventListenerImpl implements MessageEventListener
    { 
        @Override
        public void onMessage(MessageEvent messageEvent)
        {
            syncContext.invokeSync(new MessageProcessor(messageEvent));
        }      
    } 
    
    private class MessageProcessor implements Runnable
    {
        public MessageProcessor(MessageEvent messageEvent)
        {
            this.messageEvent = messageEvent;
        }  
        
        @Override
        public void run()
        {
            // The message service is read again for each message. If disconnect clears it partway
            // through a batch, the remaining messages are skipped rather than causing a
            // NullPointerException.
            for (Message message : messageEvent.getMessages())
            {
                MessageService messageService = getMessageService();
                if (messageService != null)
                {
                    messageService.onMessage(message);
                }    
            }   
        }       
        
        private MessageEvent messageEvent;
        
    }
    
    private ClientEnvironment clientEnvironment;
    private ProxyModel proxyModel;
    private ProxyFactory proxyFactory;
    private MetaCache metaCache;
    private BllConnection activeConnection;
    private BllSynchronizationContext syncContext;
    private MessageService messageService;
    /**
     * Every connect method requires this starting value, and disconnect restores it.
     */
    private BllSessionState state = BllSessionState.Disconnected;
    /**
     * These are created once per session so the same instances can be removed on detach.
     */
    private ConnectionStateEventListenerImpl stateChangeListener = new ConnectionStateEventListenerImpl();
    private MessageEventListenerImpl messageListener = new  MessageEventListenerImpl();
    private static final Logger log = Logger.getLogger(BllSession.class);
    
}
