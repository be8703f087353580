package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.pcm.PropertyContainer;

class TransactionInfo {
	protected static final int MAX_NUMBER_OF_RETRY = 5;			// maximum number of retry allowed for a transaction
	protected static final int DEFAULT_RETRY_INTERVAL_MILLISECONDS = 10;	// default interval in milliseconds for retry

	protected UpdateInfo updateInfo;				// update info
	protected DeviceInfo deviceInfo;				// device information
	protected short serialNumber;						// serial number of operation
	protected int priorityLevel;							// priority level of operation
	protected FirmwareMessage message;						// type (name) of the message
	protected PropertyContainer params;									// container of parameters
	protected int numberOfRetry = 0;						// number of retry on this transaction
	protected int retryIntervalMilliseconds = 
	          DEFAULT_RETRY_INTERVAL_MILLISECONDS;	// retry interval in milliseconds
	
	protected TransactionInfo() {}
		
	protected TransactionInfo(
			UpdateInfo updateInfo,
			DeviceInfo deviceInfo,
			short serialNumber,
			int priorityLevel,
			FirmwareMessage message,
			PropertyContainer params) {
		this.updateInfo = updateInfo;
		this.deviceInfo = deviceInfo;
		this.serialNumber = serialNumber;
		this.priorityLevel = priorityLevel;
		this.message = message;
		this.params = params;
	}
	
	/**
	 * Shallow copy of the identity fields. This object's retry count and interval are kept.
	 * Returns this.
	 */
	protected TransactionInfo copy(TransactionInfo src) {
		updateInfo = src.updateInfo;
		deviceInfo = src.deviceInfo;
		serialNumber = src.serialNumber;
		priorityLevel = src.priorityLevel;
		message = src.message;
		params = src.params;
		return this;
	}

	/**
	 * Only 0 to 10 is accepted; other values leave the count unchanged.
	 */
	protected void setNumberOfRetry(int numberOfRetry) {
		if (numberOfRetry < 0)
			return;
		else if (numberOfRetry > 10)
			return;
		this.numberOfRetry = numberOfRetry;
	}

	protected void setRetryInterval(int retryIntervalMilliseconds) {
		// Zero or negative values are ignored, which keeps the 10 ms default.
		if (retryIntervalMilliseconds <= 0)
			return;
		this.retryIntervalMilliseconds = retryIntervalMilliseconds;
	}
	
	/** class description in string format
	@return String
	@see java.lang.Object#toString()	*/
	public String toString() {
		return "TransactionInfo";
	}
}
