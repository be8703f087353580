package com.jalririx.tc.core.translator;

/**
 * Supplies the text that StatusThread reports on each interval.
 */
interface StatusInfo { 
	/** method to enable the option	*/
	abstract void enableStatusOption();
	
	/** method to disable the option	*/
	abstract void disableStatusOption();
	
	/** method to get the status information	@return String	status information	*/
	abstract String getStatus();
	
	/** method to set the status information	@param String status status information	*/
	abstract void setStatus(String status);
}
