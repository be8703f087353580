package com.jalririx.tc.core.translator;

/** Class for storing UpdateInfo object, DeviceInfo object, 
 * and a translation result container object to be used inside
 * asynchronous update calling	
 */
class TranslationInfo {
	/** update information */
	protected UpdateInfo updateInfo;				// update information
	
	/** device information */
	protected DeviceInfo deviceInfo;				// device information
	
	/** container of messages */
	protected TranslationResultContainer messages;	// container of messages
	
	/** default constructor */
	protected TranslationInfo() {}
		
	/** constructor */
	protected TranslationInfo(UpdateInfo updateInfo, DeviceInfo deviceInfo,
			TranslationResultContainer messages) {
		this.updateInfo = updateInfo;
		this.deviceInfo = deviceInfo;
		this.messages = messages;
		// Only a non-empty batch clears the send and receive flags. An empty batch leaves the
		// update's flags as they were, since nothing will be sent for it.
		if (messages.getEntryCount() > 0) {
			(this.updateInfo).setSendCompleted(false);
			(this.updateInfo).setReceiveCompleted(false);
		}
	}
	
	/** to make a copy of TranslationInfo object */
	protected TranslationInfo copy(TranslationInfo src) {
		// Shares the same update, device and container objects with src.
		updateInfo = src.updateInfo;
		deviceInfo = src.deviceInfo;
		messages = src.messages;
		return this;
	}

	/** overriding String function */
	public String toString() {
		return "TranslationInfo";
	}
}
