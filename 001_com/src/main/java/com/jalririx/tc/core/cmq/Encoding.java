/*
 * Converts packed message bytes to their wire form, and decodes a wire string against a given
 * firmware message.
 */
package com.jalririx.tc.core.cmq;

public interface Encoding {
	public CharList encode(int intMessageClass, int intEngine, String strMessageName, CharList listPacked);
	public CharList decode(String strEncoded, FirmwareMessage message) throws TCException;
}
