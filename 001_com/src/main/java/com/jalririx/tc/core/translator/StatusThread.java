package com.jalririx.tc.core.translator;

/** status thread class	*/
class StatusThread extends DaemonThread {
	private String name = "StatusThread";
	/**
	 * Shared across instances, so names run "StatusThread #1", "#2" and so on.
	 */
	private static int id = 0;
	StatusInfo statusInfo;
	
	/** constructor for status thread	
	@param StatusInfo statusInfo	status information	
	@param long intervalMilliSeconds	sleep duration	
	*/
	StatusThread(StatusInfo statusInfo, long intervalMilliSeconds) {
		super("");
		name += " #" + (++id);
		setName(name);
		setSleepDuration(intervalMilliSeconds);
		this.statusInfo = statusInfo;
	}
	
	/** method to run thread	*/
	public void run() {
		try {
			while (blnKeepRunning) {
				// Sleeps before reporting, so the first status appears one interval after start.
				sleep(longSleepDurationMillis);
				Utility.status(statusInfo.getStatus());
			}
		} 
		catch (Exception e) { Utility.error("StatusThread: " + e.getMessage()); }		
	}
}
