package com.jalririx.tc.core.messaging;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.metadata.OperationMetaData;
import com.jalririx.tc.core.metadata.PropertyMetaData;
import com.jalririx.tc.core.metadata.PropertyTypeMetaData;
import com.jalririx.tc.core.proxy.ProxyObject;
import com.jalririx.tc.core.session.BllSession;

import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * A message transmitted to or from the Sth2 BLL.
 * 
 */
public class Message {

	private static final int INITIAL_CAPACITY = 512;
	
	// Message header values
	private int version = 0;
	/**
	 * Header layout as written and read: version byte, session byte, id short, response id short,
	 * type byte, command count int, so 1+1+2+2+1+4 = 11 bytes.
	 */
	private int sessionId;
	private short id;
	private short responseId;
	private MessageType messageType;
	private int commandCount;
	
	// Length of a message header
	public final static int MessageHeaderLength = 11;

	// Command header values
	private CommandType commandType;
	/**
	 * Command layout: type byte, subtype int, target int, attribute count short, body length int,
	 * so 1+4+4+2+4 = 15 bytes. The subtype may also hold a result code or an event type.
	 */
	private int commandSubType; // it's different for requests and responses
	private int target;
	private int attributeCount;
	/**
	 * Counts only the body bytes that follow the 15-byte command header.
	 */
	private int commandLength; // DWORD
	
	// Length of command header
	public final static int CommandHeaderLength = 15;

	private String errorText = "";

	// The actual data buffer
	ExpandableByteBuffer messageBuffer;
	
	// Used when building a message
	private MessageWriter messageWriter;
	
	// Used when reading a message
	private MessageReader messageReader;

	// used to signal the last command in a message has been sent
	private final Semaphore signal = new Semaphore(1);

	// used for server message
	private Message responseMessage;

	/**
	 * Offset of the current command header. While writing, this is reserved space that
	 * formatCommand fills in later.
	 */
	private int commandHeaderPosition;
	private BllSession bllSession;
	/**
	 * Shared by every message. It starts at 100 and, being a short, wraps to negative after 32767.
	 */
	private static short nextMessageId = 100;

	private static final Logger messageLog = Logger.getLogger(Message.class);

	public int getSessionId() {
		return sessionId;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public CommandType getCommandType() {
		return commandType;
	}

	public int getCommandSubType() {
		return commandSubType;
	}

	public EventType getEventType() {
		// Reads the same subtype field as an event type; it only means something for event
		// commands.
		return EventType.valueOf(commandSubType);
	}

	public ResultCode getResultCode() {
		return ResultCode.valueOf(commandSubType);
	}

	public Handle getTarget() {
		return new Handle(target);
	}

	public int getAttributeCount() {
		return attributeCount;
	}

	public int getCommandCount() {
		return commandCount;
	}

	public short getId() {
		return id;
	}

	public short getResponseId() {
		return responseId;
	}

	public Message getResponse() {
		return responseMessage;
	}

	public void setResponse(final Message message) {
		responseMessage = message;
	}

	public String getErrorText() {
		return errorText;
	}

	public MessageWriter getWriter() {
		return messageWriter;
	}

	public MessageReader getReader() {
		return messageReader;
	}

	public static Message createEmptyMessage(final BllSession bllSession) {
		return new Message(bllSession);
	}

	public static Message createFromArray(final BllSession bllSession,
			final byte[] bytes) {
		return new Message(bllSession, bytes);
	}

	/**
	 * A message built here has a writer but no reader; one made from bytes has a reader but no
	 * writer.
	 */
	private Message(final BllSession bllSession) {
		messageBuffer = new ExpandableByteBuffer(INITIAL_CAPACITY);
		messageWriter = new MessageWriter(this);
		this.bllSession = bllSession;

		initWrite();
	}

	private Message(final BllSession bllSession, final byte[] bytes) {
		messageBuffer = new ExpandableByteBuffer(bytes);
		messageReader = new MessageReader(this);
		this.bllSession = bllSession;
	}

	/**
	 * This method is used by the client code to force the message to wait for
	 * the message to be flushed by the controller.
	 */
	public void prepareToSend() {
		// The semaphore starts with one permit. Taking it here makes a later waitAll block until
		// signal returns it; without this call, waitAll returns at once.
		signal.acquireUninterruptibly();
	}

	/**
	 * Allow the caller thread to return from
	 * {@link com.jalririx.tc.core.messaging.Message#waitAll}.
	 */
	public void signal() {
		signal.release();
	}

	/**
	 * Used by controller to wait for the client code thread to call the
	 * {@link com.jalririx.tc.core.messaging.Message#prepareToSend} method.
	 */
	public void waitAll() throws InterruptedException {
		signal.acquire();
	}

	private void initWrite() {
		commandCount = 0;
		id = nextMessageId++;
		messageBuffer.seek(0);
		// The first command header is reserved right after the message header, and body writing
		// starts at offset 11 + 15 = 26.
		commandHeaderPosition = MessageHeaderLength;
		messageBuffer.seek(MessageHeaderLength + CommandHeaderLength);
	}

	/**
	 * Take a command and format it to be put into the message stream
	 * 
	 * @param commandType
	 *            the CommandType
	 * @param commandSubType
	 *            the CommandSubType
	 * @param handle
	 *            ID of the item in the command
	 */
	void formatCommand(final CommandType commandType,
			final int commandSubType, final int handle) {
		int currentPosition = messageBuffer.getPosition();
		// The body length is everything written since the reserved header. For example, with the
		// header at 11 and the position now 46, the length is 46 - 11 - 15 = 20.
		commandLength = currentPosition - commandHeaderPosition
				- CommandHeaderLength;

		// Go back to fill the reserved header, then reserve the next one at the old end. In the
		// example, the next header is at 46 and writing resumes at 61.
		messageBuffer.seek(commandHeaderPosition);

		messageBuffer.write((byte) commandType.ordinal());
		messageBuffer.write(commandSubType);
		messageBuffer.write(handle);
		messageBuffer.write((short) attributeCount);
		messageBuffer.write(commandLength);
		
		commandCount++;
		attributeCount = 0;
		commandHeaderPosition = currentPosition;
		messageBuffer.seek(currentPosition + CommandHeaderLength);
	}

	public void writeProperty(final Object value, final PropertyMetaData pmd) {
		// Each attribute is its id as a variable-length int followed by its value. writeParameter
		// writes only the value and is not counted as an attribute.
		messageBuffer.writeVInt(pmd.getId().getData());
		attributeCount++;
		messageWriter.writeProperty(value, pmd.getPropertyType());
	}

	public void writeParameter(final Object value,
			final PropertyTypeMetaData ptmd) {
		messageWriter.writeProperty(value, ptmd);
	}

	/**
	 * Prepare the message header for transmission to the controller.
	 */
	public void writeHeader() {
		// The header is written last, once the command count is known. This leaves the position at
		// 11.
		messageBuffer.seek(0);
		messageBuffer.write((byte) version);
		// Only the low byte of the session id is sent.
		messageBuffer.write((byte) sessionId);
		messageBuffer.write(id);
		messageBuffer.write(responseId);

		messageBuffer.write((byte) messageType.ordinal());
		
		messageBuffer.write(commandCount);
	}

	/**
	 * Return a byte array of the message, formatted for transmission to the
	 * controller.
	 */
	public byte[] toArray(final MessageType messageType, final int sessionId) {
		this.messageType = messageType;
		this.sessionId = sessionId;
		writeHeader();
		return messageBuffer.toArray();
	}

	/**
	 * Return a reference to the underlying buffer. This is used to transmit the
	 * message already formatted.
	 */
	public ExpandableByteBuffer toBuffer(final MessageType messageType,
			final int sessionId) {
		this.messageType = messageType;
		this.sessionId = sessionId;
		writeHeader();
		return messageBuffer;
	}

	public boolean parse(final MessageService messageService) {
		boolean bResult = true;

		if (parseMessageHeader()) {
			if( messageLog.isDebugEnabled() )
				logMessageHeader("Px", messageLog);

			// Commands are read back to back from the current position. When a handler succeeds
			// nothing skips ahead, so the handler must consume the whole body.
			for (int i = 0; i < commandCount; ++i) {
				if (parseCommandHeader()) {

					if( messageLog.isDebugEnabled() )
						logCommandHeader("\t", i, messageLog);

					if (!messageService.handleCommand(this)) {
						bResult = false;
						skipCommand(); // Unhandled command: mark the parse as failed and move on to the next one
					}
				} else {
					bResult = false; // If we can't read the command header, return
									// parse error
					skipCommand();
				}
			}

		} else {
			bResult = false;
		}

		return bResult;
	}

	public boolean parseMessageHeader() {
		boolean isValidHeader = false;

		// This checks capacity, while the warning below reports length.
		if (messageBuffer.getCapacity() >= MessageHeaderLength) {
			messageBuffer.seek(0);
			// Same order as write
			version = messageBuffer.readByte();
			sessionId = messageBuffer.readByte();
			id = messageBuffer.readShort();
			responseId = messageBuffer.readShort();
			messageType = MessageType.valueOf(messageBuffer.readByte());
			commandCount = messageBuffer.readInt();

			if (version == 0) // only version 0 is accepted
			{
				if (messageType != MessageType.Invalid) {
					isValidHeader = true;
				} else {
					messageLog.warn("Message header has invalid type: "
							+ messageType);
				}
			} else {
				messageLog.warn("Message header has invalid version: "
						+ version);
			}
		} else {
			messageLog.warn(String.format(
					"Can't parse incomplete message of %d bytes",
					messageBuffer.getLength()));
		}

		return isValidHeader;
	}

	public void skipCommand() {
		// Uses the header offset and body length set by the last parseCommandHeader, so that call
		// must come first.
		int amount = commandHeaderPosition + CommandHeaderLength
				+ commandLength;
		messageBuffer.seek(amount);
	}

	public boolean parseCommandHeader() {
		commandHeaderPosition = messageBuffer.getPosition();

		// Same order as write
		commandType = CommandType.valueOf(messageBuffer.readByte());
		commandSubType = messageBuffer.readInt();

		target = messageBuffer.readInt();
		attributeCount = messageBuffer.readShort();
		commandLength = messageBuffer.readInt();
		// Get the error text from the message
		if (MessageType.Response == messageType
				&& ResultCode.Success != ResultCode.valueOf(commandSubType)) {
			// Only responses with a non-success result carry error text after the header; every
			// other command clears it.
			errorText = messageBuffer.readString();
		} else {
			errorText = "";
		}

		// Validity depends on enum order, so every valid command type must be declared before
		// InvalidCommand. The header bytes are consumed even when this returns false.
		if (commandType.ordinal() < CommandType.InvalidCommand.ordinal()) {
			return true;
		} else {
			return false;
		}
	}

	// returns actionId
	public int parseActionHeader() {
		return messageBuffer.readInt();
	}

	public MetaId parseAttributeId() {
		return new MetaId(messageBuffer.readVInt());
	}

	public Object parseProperty(final PropertyTypeMetaData propertyType) {
		return messageReader.readProperty(propertyType);
	}

	public void parseArray(final PropertyTypeMetaData propertyType,
			final PropertyVector<?> currentValue) {
		messageReader.readArray(propertyType, currentValue);
	}

	@Override
	public String toString() {
		return String.format("%s.%d.%d", messageType.toString(), id,
				responseId);
	}

	public void logMessageHeader(final String sContext, final Logger logger) {
		assert logger.isDebugEnabled();

		// Event messages report buffer capacity; all others report length.
		logger.debug(String.format("%s: %s.%d.%d, %d cmds, %d bytes", sContext,
				messageType, id, responseId, commandCount,
				messageType == MessageType.Event ? messageBuffer.getCapacity()
						: messageBuffer.getLength()));
	}

	/**
	 * Write basic info about the command header
	 *
	 * @param sContext
	 *            Any extra information for the log
	 */
	void logCommandHeader(final String sContext, final int index,
			final Logger logger) {

		assert logger.isDebugEnabled();

		ProxyObject po = bllSession.getProxyFactory().lookupObject(
				new Handle(target));
		if (po == null) {
			po = bllSession.getProxyFactory()
					.lookupObject(new Handle(target));
		}

		// Falls back to the raw target number when no proxy is found.
		logger.debug(String.format(
				"%sCMD[%d] = %s->%s.%s, %s attributes, %s bytes", sContext,
				index, po == null ? target : po.getDebugName(),
				commandType, getSubtypeForCommand(), attributeCount,
				commandLength));
	}

	public void logMessage(final String context, final Logger logger) {
		assert logger.isDebugEnabled();

		// Re-parsing for the log overwrites this message's header and command fields. The buffer
		// is rewound to 0 before and after.
		messageBuffer.seek(0);

		try {
			if (parseMessageHeader()) {
				logMessageHeader(context, logger);

				if (messageLog.isDebugEnabled()) {
					for (int i = 0; i < commandCount; i++) {
						if (parseCommandHeader()) {
							logCommandHeader("\t", i, messageLog);
						}

						skipCommand();
					}
				}
			}
		} catch (Exception ex) {
			// Errors are only logged, so logging never makes the caller fail.
			messageLog.debug(String.format("Exception in LogMessage: %s", ex));
		}

		messageBuffer.seek(0);
	}

	// Get the appropriate subtype ToString for request or response
	private Object getSubtypeForCommand() {
		switch (commandType) {
		case Get:
		case Set:
		case Delete:
			if (messageType == MessageType.Request) {
				return (Integer) commandSubType;
			} else {
				return ResultCode.valueOf(commandSubType);
			}

		case Create:
			// Create requests show the subtype in hex; responses show it as a result code.
			return messageType == MessageType.Request ? String.format(
					"0x%08X", commandSubType) : ResultCode
					.valueOf(commandSubType);

		case Action:
			Object operation;
			if (messageType == MessageType.Request) {
				// Action requests look the subtype up as an operation id in the meta cache, and
				// fall back to the number when it is not found.
				OperationMetaData metaData = bllSession.getMetaCache()
						.getOperation(new MetaId(commandSubType));

				if (metaData != null) {
					operation = metaData.getFullName();
				} else {
					operation = commandSubType;
				}

				return operation;
			} else {
				return ResultCode.valueOf(commandSubType);
			}

		case Event:
			// Events decode as an event type in either direction.
			return EventType.valueOf(commandSubType);

		default:
			break;
		}

		return commandSubType;
	}
}
