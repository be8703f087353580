/*
 * Declares how a firmware message is wrapped into wire strings, how the payload is pulled back out
 * of a raw response, and how error responses are detected and their error codes read.
 */
package com.jalririx.tc.core.cmq;

public interface Encapsulation {

	public abstract String extract(String strMessage);
	public abstract boolean isMessageError(String rawResponse);
	public abstract int[] getErrorCode(String rawResponse);
	public abstract String[] encapsulate(char[] encodedMessage, int intDirection, int intEngine,
		int intMessageType, int intMessageID, String strMessageName, int intMessageClass,
		String strValues, int autoFlush, Encoding encoding, int intTransNum);
}
