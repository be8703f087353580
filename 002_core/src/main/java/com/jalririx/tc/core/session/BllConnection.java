/*
 * Abstract client connection to the BLL: subclasses supply the transport (connect, login, raw
 * send, close) and pass every received byte array to onMessageFromBll. Outgoing messages are
 * serialized and counted in statistics before sendMessage is called. sendRequest records the
 * request in requestMap and waits on it until onResponse attaches the matching response and
 * signals it, or until a fatal error, abnormal disconnect or queue reset signals all pending
 * requests. Events and unmatched responses go into a queue with count and byte limits, which the
 * "Session" thread started by a successful login empties in batches for message listeners. Session
 * stop and start messages nest through a counter, and queueing is suppressed while stopped.
 */
package com.jalririx.tc.core.session;

import com.jalririx.tc.core.messaging.CommandType;
import com.jalririx.tc.core.messaging.Message;
import com.jalririx.tc.core.messaging.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public abstract class BllConnection implements Runnable {

	/**
	 * Implementations must set state to ConnectPending on success, because connect reports success
	 * only by reading that state afterwards.
	 */
	protected abstract void connectInternal(String machineOrIpAddress);
	/**
	 * Must leave state at Connected on success; any other resulting state makes login close the
	 * transport through disconnectInternal.
	 */
	protected abstract LoginStatus loginInternal(ClientRole cRole, String cName, StringBuffer errorText);
	/**
	 * The returned flag is what postMessage and postRequest return, and it decides whether
	 * sendRequest waits for a response.
	 */
	protected abstract boolean sendMessage(int nMessageSize, byte[] bytes);
	protected abstract void disconnectInternal();
	
	private int connectionId = 0;
	private String connectionName; 
	private ConnectionState state = ConnectionState.Disconnected;
	
    // Capacity of the message queue.
    private final int maxMessageQueue = 100000;
    
    // Maximum number of bytes that may be queued before the client blocks and waits for capacity.
    private final int maxMessageQueueBytes = 102400000;
	
    /**
     * Maps request id to the waiting request; it is read and written both by caller threads and by
     * the thread that delivers incoming messages, always under its own lock.
     */
    private final HashMap<Short,Message> requestMap = new HashMap<Short,Message>();	
    /**
     * Bounded by message count only; the byte limit is enforced separately in enqueue.
     */
    private final BlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>(maxMessageQueue);
    
    private Thread connectionThread;
    /**
     * Set by a FatalError session message and not cleared by this class; afterwards sendRequest
     * returns false without sending.
     */
    private boolean encounterBllFatalError;
    /**
     * True while the session is stopped; enqueue then discards events and unmatched responses.
     */
    private boolean ignoreEvents;
    /**
     * Depth of nested SessionStop messages not yet matched by SessionStart.
     */
    private int stopCount;
      
    private BllSession bllSession;
    
    private final BllSessionStatistics statistics = new BllSessionStatistics();
    
	protected static final Logger connectionLog = Logger.getLogger(BllConnection.class);
	protected static final Logger messageLog = Logger.getLogger(Message.class);
	
	public BllConnection(BllSession bllSession) {
		this.bllSession = bllSession;
	}
		
	public BllSession getBllSession() {
		return bllSession;
	}
	public boolean isConnected() {		
		// Relies on the declaration order of ConnectionState: ConnectPending and every constant
		// declared after it count as connected.
		if (state.ordinal()>=ConnectionState.ConnectPending.ordinal()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAuthenticated() {		
		// Connected and any constant declared after it count as authenticated, so ConnectPending
		// alone is connected but not authenticated.
		if (state.ordinal()>=ConnectionState.Connected.ordinal()) {
			return true;
		} else {
			return false;
		}
	}

	protected ConnectionState getState() {
		return state;
	}
	
	protected void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}
	protected void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	/**
	 * Only a real change is logged; no state listeners are fired from here.
	 */
	protected void setState(ConnectionState state) {
		if (this.state!=state) {
			this.state = state;
			connectionLog.info(String.format("S%s: %s",connectionId,state.toString()));
		}
	}

	public int getConnectionId() {
		return connectionId;
	}

	public String getConnectionName() {
		return connectionName;
	}

	EventListenerList messageEventListeners = new EventListenerList();
	public void addMessageEventListener(MessageEventListener l) {
		messageEventListeners.add(MessageEventListener.class, l);
	}
	public void removeMessageEventListener(MessageEventListener l) {
		messageEventListeners.remove(MessageEventListener.class, l);
	}

	protected void fireMessageEvent(List<Message> messages) {
        // Each listener receives its own MessageEvent, but all of them share the same message
        // list.
        Object[] listeners = messageEventListeners.getListeners(MessageEventListener.class);
        if (connectionLog.isDebugEnabled()) {
        	connectionLog.debug(String.format("S%s: Notifying %d messages",connectionId,messages.size()));
        }
        for (Object listener : listeners) {
        	((MessageEventListener)listener).onMessage(new MessageEvent(this, messages));
        }     
	}     
	
	EventListenerList connectionStateEventListeners = new EventListenerList();
	public void addConnectionStateEventListener(ConnectionStateEventListener l) {
		connectionStateEventListeners.add(ConnectionStateEventListener.class,l);
	}
	public void removeConnectionStateEventListener(ConnectionStateEventListener l) {
		connectionStateEventListeners.remove(ConnectionStateEventListener.class, l);
	}
	
	protected void fireConnectionStateEvent(ConnectionStateEvent.Reason reason) {
        Object[] listeners = connectionStateEventListeners.getListeners(ConnectionStateEventListener.class);
        for (Object listener : listeners) {
        	((ConnectionStateEventListener)listener).stateChanged(new ConnectionStateEvent(this, reason));
        }     
	}    

	public boolean connect(String machineOrIpAddress) {
		// An empty address is logged as the local BLL; it is still passed unchanged to
		// connectInternal.
		connectionLog.debug(String.format("Connect to %s",machineOrIpAddress.equals("")?"local BLL":machineOrIpAddress));
		connectInternal(machineOrIpAddress);
		if (state==ConnectionState.ConnectPending) {
			return true;
		} else {
			return false;
		}       
	}
	
	public LoginStatus login(ClientRole userRole, String userName, StringBuffer errorText) {
		LoginStatus loginStatus;
		// Login is only valid straight after a successful connect.
		if (state!=ConnectionState.ConnectPending) {
			throw new IllegalArgumentException("Invalid connection state for login");
		}
		
		loginStatus = loginInternal(userRole, userName, errorText);
		// Only a successful login starts the dispatch thread; on failure the transport is closed,
		// and the status plus errorText carry the reason.
		if (state==ConnectionState.Connected) {
			startConnectionThread();
		} else {
			disconnectInternal();
		}		
		return loginStatus;
	}

	/**
	 * The dispatch thread, if running, sets Disconnected itself once its blocking take is
	 * interrupted; the method returns true in every case.
	 */
	public boolean disconnect() {
		connectionLog.debug(String.format("S%s: Disconnect",connectionId));	
		disconnectInternal();
		stopConnectionThread();
		return true;
	}

	public boolean postMessage(Message message) {	
		return postMessageToBll(MessageType.Message,message);
	}
	
	public boolean postRequest(Message request) {	
		return postMessageToBll(MessageType.Request,request);
	}

	public boolean sendRequest(Message request) {
		if (encounterBllFatalError) {
			connectionLog.warn(String.format("S%s: BLL FatalError Event detected, skipping pending SendRequest", this.getConnectionId()));
			return false;
		}
		if (state==ConnectionState.Disconnected) {
			connectionLog.warn(String.format("S%s: Session disconnected, skipping pending SendRequest", this.getConnectionId()));
			return false;
		}
		boolean result;
		result = false;
		// Registered before posting, so a response that arrives before waitAll is reached is still
		// matched to this request.
		synchronized (requestMap) {
			requestMap.put(request.getId(), request);	
		}
		request.prepareToSend();
		if (postMessageToBll(MessageType.Request,request)) {
			// An interrupt is kept on the thread, and the result then depends only on whether a
			// response was set.
			try {
				request.waitAll();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (requestMap) {
				requestMap.remove(request.getId());
			}
			// False when the wait ended without a response, as happens when
			// signalAllPendingRequests wakes the caller, or when the connection went down
			// meanwhile.
			result = state == ConnectionState.Disconnected || request.getResponse()==null ? false : true;
		} else {
			synchronized (requestMap) {
				requestMap.remove(request.getId());
			}
			connectionLog.warn(String.format("S%s: PostMessageToBll failed", this.getConnectionId()));
		}
		return result;
	}

	private void startConnectionThread() {
		// Each connection may start its thread only once.
		assert connectionThread==null;

		connectionThread = new Thread(this, "Session");
		connectionThread.start();
		state = ConnectionState.Running;		
	}

	private void stopConnectionThread() {
		if (connectionThread!=null) {
			// An interrupt during listener notification stays pending, so the loop still ends at
			// its next take.
			connectionThread.interrupt();	
		}
	}

	/**
	 * Counters are reduced for each message removed. With signalPendingRequests false, blocked sendRequest
	 * callers keep waiting.
	 */
	private void resetMessageQueue(boolean signalPendingRequests) {
	
		// Clears pending messages; with signalPendingRequests false, blocked sendRequest callers
		// keep waiting.
		if (messageQueue.size()>0) {
			connectionLog.info(String.format("S%d: ResetMessageQueue clearing %d messages", connectionId, messageQueue.size()));
		}
		if (signalPendingRequests) {
			signalAllPendingRequests();
		}
		Message message;
		// Each removed message reverses the count and byte totals added in enqueue, keeping
		// statistics equal to the queue contents.
		while ((message = messageQueue.poll()) != null) {
			statistics.getQueuedMessageBytes().subtract(message.getReader().size());
			statistics.getQueuedMessageCount().decrement();
		}
	}
	void resetMessageQueue() {
		resetMessageQueue(true);
	}
	/**
	 * Reverses enqueue's accounting for one message and adds it to the batch being built.
	 */
	private void dequeue(ArrayList<Message> messageList, Message message) {
		statistics.getQueuedMessageBytes().subtract(message.getReader().size());
		statistics.getQueuedMessageCount().decrement();	

		if (connectionLog.isDebugEnabled()) {
			message.logMessageHeader(String.format("S%s: Q-.%d", connectionId, messageQueue.size()),connectionLog);
		}
		messageList.add(message);	
	}
	@Override
	public void run() {
		Message message;
		ArrayList<Message> messageList;		

		// Blocks for the first message, then drains whatever else is queued without blocking, so
		// three queued events reach listeners as one event holding a list of three.
		while (state.ordinal()>=ConnectionState.ConnectPending.ordinal()) {
			try {
				message = messageQueue.take();
				messageList = new ArrayList<Message>();		
				
				dequeue(messageList,message);
				while (messageQueue.size()>0) {
					message = messageQueue.poll();
					// resetMessageQueue on another thread can empty the queue between the size
					// check and poll, so null ends the batch.
					if (message==null) {
						break;
					} else {
						dequeue(messageList,message);
					}
				}
				fireMessageEvent(messageList);	
			} catch (InterruptedException e) {
				connectionLog.info(String.format("S%s: Connection thread interrupted", connectionId));
				setState(ConnectionState.Disconnected);
			}
		}
	}
	
	/**
	 * Wakes blocked sendRequest callers first, then tells listeners, then interrupts the dispatch
	 * thread.
	 */
	protected void onAbnormalDisconnect() {
		signalAllPendingRequests();
		fireConnectionStateEvent(ConnectionStateEvent.Reason.AbnormalDisconnect);
		stopConnectionThread();
	}
	private void signalAllPendingRequests() {
		synchronized (requestMap) {
			for (Message request : requestMap.values()) {
				request.signal();
			}			
		}
	}
	
	private void onResponse(Message response) {
		Message request;
		synchronized (requestMap) {
			request = requestMap.get(response.getResponseId());			
		}
		// A response with no waiting request, for example one whose caller already returned, is
		// delivered to listeners like an event.
		if (request==null) {
			enqueue(response);
		} else {
			synchronized (requestMap) {
				requestMap.remove(response.getResponseId());
			}
			// Setting the response before signalling lets the woken sendRequest see it and return
			// true.
			request.setResponse(response);
			request.signal();			
		}
	}
	
	private void onEvent(Message message) {
		enqueue(message);
	}
	
	private void enqueue(Message message) {
		if (ignoreEvents) {
			if (connectionLog.isDebugEnabled()) {
				message.logMessageHeader(String.format("S%d: Q!.%d", connectionId, messageQueue.size()+1),connectionLog);
			}
			return;
		}		
	
		if (connectionLog.isDebugEnabled()) {
			message.logMessageHeader(String.format("S%d: Q+.%d", connectionId, messageQueue.size()+1),connectionLog);
		}
		
		// The size used for the byte limit and for the statistics is the reader's size.
		long messageLength = message.getReader().size();
		// Byte cap: this waits in one-second steps while the queue is non-empty and this message
		// would push it past maxMessageQueueBytes. For example, with 102,000,000 bytes queued, a
		// 500,000-byte message waits. A message larger than the cap still goes in once the queue
		// is empty. An interrupt drops the message and keeps the interrupt status.
		while (messageQueue.size()>0
			&& messageLength + statistics.getQueuedMessageBytes().getCurrent() > maxMessageQueueBytes) {
			connectionLog.warn(String.format("S%s: Q wait at %d", connectionId, messageQueue.size()+1));
			try {
				Thread.sleep(1000);			
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			connectionLog.warn(String.format("S%s: Q start at %d", connectionId, messageQueue.size()+1));
		}	
		// Counters are raised before put so that they already include a message that is waiting
		// for queue space; an interrupted put undoes them.
		statistics.getQueuedMessageBytes().add(messageLength);
		statistics.getQueuedMessageCount().increment();	
		// put waits while maxMessageQueue messages are already queued.
		try {
			messageQueue.put(message);
		} catch (InterruptedException e) {
			statistics.getQueuedMessageBytes().subtract(messageLength);
			statistics.getQueuedMessageCount().decrement();
			Thread.currentThread().interrupt();
		}
	}	

	private boolean postMessageToBll(MessageType eType, Message message) {
		// Returns false without sending when the connection is below ConnectPending.
		if (state.ordinal()>=ConnectionState.ConnectPending.ordinal()) {
			
			boolean result = false;
			// A message with no commands is not serialized or sent, and the result stays false.
			if (message.getCommandCount()>0) {		
				byte [] theArray = message.toArray(eType, connectionId);
				if (connectionLog.isDebugEnabled()) {
					message.logMessage(String.format("S%d: Tx", connectionId),connectionLog);
				} else if (messageLog.isDebugEnabled()) {
					message.logMessage(String.format("S%d: Tx", connectionId), messageLog);
				}

				statistics.getTotalTxMessageCount().increment();
				statistics.getTotalTxMessageBytes().add(theArray.length);		
				result = sendMessage(theArray.length,theArray);	
			
			} else {
				connectionLog.debug(String.format("S%s: Empty message detected, skipping PostMessage()", this.getConnectionId()));
			}
			return result;			
		} else {
			return false;
		}
	}


	/**
	 * The statistics use byteArray.length; nBufferSize is not read here.
	 */
	protected void onMessageFromBll(int nBufferSize, byte[] byteArray) {	
		// Create message from byte array
		Message message = Message.createFromArray(bllSession, byteArray);	
		
		// Verify valid message
		if (message.parseMessageHeader()) {
			
			if (connectionLog.isDebugEnabled()) {
				message.logMessageHeader(String.format("S%s: Rx", connectionId), connectionLog);
			}
			statistics.getTotalRxMessageCount().increment();
			statistics.getTotalRxMessageBytes().add(byteArray.length);		
			
			// Process the Event or Response message.
			switch (message.getMessageType()) {
				case Response:
					onResponse(message);
					break;
				case Event:
					onEvent(message);
					break;
				case Session:
					onSessionMessage(message);
					break;
				default:
					break;
			}
		} else {
			// A message with an invalid header is thrown back to the transport code that delivered
			// it.
			throw new IllegalArgumentException("ParseMessageHeader failed");
		}
	}
	
	private void onSessionMessage(Message message) {
		// A session message is expected to carry exactly one command, whose header selects the
		// handler.
		assert message.getCommandCount()==1;
		message.parseCommandHeader();
		switch (message.getCommandType()) {
			case FatalError:
				onBllFatalException();
				break;
			case SessionStop:
				onSessionStop();
				break;
			case SessionStart:
				onSessionStart();
				break;
			default:
				throw new IllegalArgumentException("Unknown CommandType in Session message");
		}
	}

	private void onSessionStop() {
		// Only the first of nested stops acts: Stop, Stop, Start leaves the count at 1 and events
		// still ignored; the second Start brings it to 0.
		stopCount++;
		if (stopCount == 1) {
			connectionLog.info(String.format("S%s: SessionStop", getConnectionId()));
			ignoreEvents = true;
			fireConnectionStateEvent(ConnectionStateEvent.Reason.SessionStop);
		}
	}

	private void onSessionStart() {
		// A SessionStart with no pending stop is ignored, so the count never goes below zero.
		if (stopCount > 0) {
			stopCount--;
			if (stopCount == 0) {
				connectionLog.info(String.format("S%s: SessionStart", getConnectionId()));
				// Queued events from before the stop are dropped, but pending requests are not
				// signalled and stay waiting for their responses.
				resetMessageQueue(false);	
				ignoreEvents = false;
				fireConnectionStateEvent(ConnectionStateEvent.Reason.SessionStart);
			}
		}
	}	
	
	private void onBllFatalException() {
		encounterBllFatalError = true;
		connectionLog.warn(String.format("S%s: Detect BLL FatalError Event", this.getConnectionId()));
		// Waiting requests are woken with no response, so their sendRequest calls return false.
		signalAllPendingRequests();
		fireConnectionStateEvent(ConnectionStateEvent.Reason.BllFatalException);
	}
}
