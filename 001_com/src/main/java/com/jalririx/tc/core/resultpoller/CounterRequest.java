package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.pcm.Structure;

/**
 * CounterRequest
 * This class is a high level class since for exposing to the high level software
 * developer. With this class, you can specify the structure name to retrieve
 * from Port, and the interval to poll the counter from Port
 * Two methods are exposed to check whether the structure become overdue and
 * update the next update time to check overdue
 */
public class CounterRequest {
	private String structureName;
	private Structure port;
	/**
	 * Milliseconds, since serviced() adds it to System.currentTimeMillis().
	 */
	private int interval = 0;
	private long nextUpdateTime;	/** next update time in ms since the epoch */

	/** 
	 * For normal call of CounterRequest constructor
	 * @param	structName	Name of the structure which user wants to register for counter increase
	 * @param	port		the property container under where registered structure is associated with
	 * @param	interval	The interval time to update the Counter
	 */
	CounterRequest(String structName, Structure port, int interval) {
		this.structureName = structName;
		this.port = port;
		this.interval = interval;
        // Starting at the creation time makes a new request overdue at once, so its first poll
        // goes out on the issuer's next scan.
        this.nextUpdateTime = System.currentTimeMillis();
	}
	
	/** getStructureName();
	 * returns the name of the structure retrieve the Counter
	 */
	String getStructureName() {
		return this.structureName;
	}

	/** getPort()
	 *	returns the reference of the Property Container where the structure
     *  is associated with
	 */
	Structure getPort() {
		return this.port;
	}
	
	/** setInterval()
	 * sets the next interval time 
	 */
	void setInterval(int time) {
		this.interval = time;
	}
	
	/** getInterval()
	 * returns the value of the current setting interval 
	 */
	int getInterval() {
		return this.interval;
	}

	/** isOverdue()
	 * returns true if the counter is overdue else false
	 */
	boolean isOverdue() {		
		// A due time equal to the current time already counts as overdue.
		if (this.nextUpdateTime <= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	/** serviced
	 * Update next update time by adding the current time and interval time
 	 */
	void serviced() {
		// The next due time counts from when servicing finished, not from the old due time, so
		// late scans shift the schedule instead of catching up. Example: interval 1000 serviced at
		// 5300 gives next due 6300.
		this.nextUpdateTime = System.currentTimeMillis() + this.interval;
	}
	/** 
	 * String representation of a CounterRequest.
	 * @return String representation of this CounterRequest.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("CounterRequest has : ").append("\n");
		buf.append("Structure Name : ").append(this.structureName).append("\n");
		buf.append("Port : ").append(this.port);
		buf.append("Interval Time : ").append(this.interval).append("\n");
		buf.append("Next Update Time : ").append(this.nextUpdateTime).append("\n");
		return buf.toString();
	}
	

	/**
	 * Matches on structure name, port and interval; nextUpdateTime is ignored. The list's
	 * duplicate check in addRequest leaves interval out.
	 */
	public boolean equals(Object obj) {
		CounterRequest cr = (CounterRequest)obj;

		if (this.structureName.equals(cr.structureName))
			if (this.port.equals(cr.port))
				if (this.interval == cr.interval)
					return true;
		return false;
	}
	

}
