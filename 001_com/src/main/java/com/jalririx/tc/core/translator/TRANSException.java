package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.TCException;

/** class for exception handling of Translator package*/
public class TRANSException extends TCException {
	/**
	 * @param strMessage exception message.
	 */
	public TRANSException(String strMessage) {
		// Translator failures carry only a message.
		super(strMessage);
	}
}
