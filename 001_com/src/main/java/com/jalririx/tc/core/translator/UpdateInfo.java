package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * represent an abstract concept 'update in progress'
 */

class UpdateInfo implements StatusInfo
{
	/** <b>translationCompleted</b> is true if forward translation is completed.*/
	boolean translationCompleted=false;
	/** <b>updateCompleted</b> is true if the update is completed.*/
	boolean updateCompleted = false;
	/** <b>sendCompleted</b> is true if sending to testcenter is completed.*/
	boolean sendCompleted=true;
	/** <b>receiveCompleted</b> is true if receiving from testcenter is completed.*/
	boolean receiveCompleted=true;
	

	protected int initiator;
	protected int commandType;				//apply, update, add, delete, replace, loading, etc.
	protected int actionId;
	protected PropertyContainer referencedConfig;						//root object's instance reference
	protected PropertyContainer requestedConfig;
	protected PropertyContainer translatedConfig;
	protected TranslationResultContainer messages;

	/** <b>serialNumberArray</b> contains all serial number related to this particular update, indexed by priority level.*/
	protected ArrayList serialNumberArray[];
	/**
	 * Counts every serial number ever added and is never decremented by removeSerialNumber.
	 * getPercentageComplete uses it as the denominator.
	 */
	private int totalSerialNumbers;
	protected final int MAX_PRIORITY_LEVEL = 5;

	protected UpdateInfo()
	{
		// Holds MAX_PRIORITY_LEVEL + 1 = 6 slots, one per priority level 0 through 5. Each list is
		// created on first add, and a null slot means no serial numbers at that level.
		this.serialNumberArray = new ArrayList[MAX_PRIORITY_LEVEL + 1];
		totalSerialNumbers = 0;
	}

	protected UpdateInfo(int initiator, int commandType, int actionId, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, TranslationResultContainer messages)
	{
		this.serialNumberArray = new ArrayList[MAX_PRIORITY_LEVEL + 1];
		totalSerialNumbers = 0;

		this.initiator = initiator;
		this.commandType = commandType;
		this.actionId = actionId;
		this.referencedConfig = referencedConfig;
		this.requestedConfig = requestedConfig;
		this.translatedConfig = translatedConfig;
		this.messages = messages;
	}

	synchronized boolean isTranslationCompleted()
	{
		return(translationCompleted);
	}

	/**
	 * Each setter wakes waiters only when the update has just become ready. Setting a flag to
	 * false never notifies.
	 */
	synchronized void setTranslationCompleted(boolean flag)
	{
		translationCompleted=flag;
		if(isReady())
		{
			notifyAll();
		}
	}

	synchronized boolean isUpdateCompleted()
	{
		return(updateCompleted);
	}

	synchronized void setUpdateCompleted(boolean flag)
	{
		updateCompleted=flag;
		if(isReady())
		{
			notifyAll();
		}
	}

	synchronized boolean isSendCompleted()
	{
		return(sendCompleted);
	}

	synchronized void setSendCompleted(boolean flag)
	{
		sendCompleted=flag;
		if(isReady())
		{
			notifyAll();
		}
	}

	synchronized boolean isReceiveCompleted()
	{
		return(receiveCompleted);
	}

	synchronized void setReceiveCompleted(boolean flag)
	{
		receiveCompleted=flag;
		if(isReady())
		{
			notifyAll();
		}
	}

	/**
	*	Returns a constant value of 5 or simply returns the value of
	*	MAX_PRIORITY_LEVEL.
	*
	*	@return -- maximum priority level in the serialNumberArray
	**/
	int getMaxPriorityLevel()
	{
		return(MAX_PRIORITY_LEVEL);
	}

	
	synchronized boolean validatePriorityLevel(int priorityLevel)
	{
		return(priorityLevel >= 0 && priorityLevel <= MAX_PRIORITY_LEVEL);		
	}
	
	/**
	*	Adds a serial number to this update.
	*
	*	@param priorityLevel -- index of the serial number
	*	@param serialNumber  -- serial number to be added
	*	@return --true if the above serial number is added to "this" update;
	*			otherwise, returns false.
	**/
	synchronized boolean addSerialNumber(int priorityLevel, short serialNumber)
	{
		boolean addSerialNumberSuccess = false;

		// A priority level outside 0..5 is ignored and returns false. Duplicate serial numbers are
		// kept as separate entries.
		if(validatePriorityLevel(priorityLevel) == true)
		{
			if(serialNumberArray[priorityLevel] == null)
			{
				serialNumberArray[priorityLevel] = new ArrayList();
			}
			serialNumberArray[priorityLevel].add(new Short(serialNumber));
			totalSerialNumbers++;
			addSerialNumberSuccess = true;
		}
		
		return(addSerialNumberSuccess);
	}

	/**
	*	Removes a serial number from this update.
	*
	*	@param priorityLevel -- index of the serial number
	*	@param serialNumber  -- serial number to be removed
	*	@return --true if the above serial number is removed from "this" update;
	*			otherwise, returns false.
	**/
	synchronized boolean removeSerialNumber(int priorityLevel, short serialNumber)
	{
		boolean removeSerialNumberSuccess = false;

		if(validatePriorityLevel(priorityLevel) == true)
		{
			if(serialNumberArray[priorityLevel] != null)
			{
				// ArrayList.remove(Object) removes only the first equal entry, so a duplicated
				// serial number must be removed once per add. Removing the last pending number can
				// make the update ready and wake blockUntilReady.
				removeSerialNumberSuccess = serialNumberArray[priorityLevel].remove(new Short(serialNumber));
				if(isReady() == true)
				{
					notifyAll();
				}
			}
		}
		
		return(removeSerialNumberSuccess);
	}

	/**
	*	Returns the number of serial numbers currently stored under a priority level.
	*
	*	@param priorityLevel -- index of the serial number
	*	@return -- number of serial numbers stored under
	*			   the particular priority level.
	**/
	synchronized int getSerialNumberCount(int priorityLevel)
	{
		int currTotalSerialNumbers = 0;

		if(validatePriorityLevel(priorityLevel) == true)
		{
			if(serialNumberArray[priorityLevel] != null)
			{
				currTotalSerialNumbers = serialNumberArray[priorityLevel].size();
			}
		}

		return(currTotalSerialNumbers);
	}

	/**
	*	Returns the total number of serial numbers currently stored in this update.
	*
	*	@return -- total number of serial numbers stored for this update.
	**/
	synchronized int getSerialNumberCount()
	{
		int currTotalSerialNumbers = 0;

		for(int priorityLevel=0; priorityLevel<=MAX_PRIORITY_LEVEL; priorityLevel++)
		{
			currTotalSerialNumbers += getSerialNumberCount(priorityLevel);
		}

		return(currTotalSerialNumbers);
	}

	/**
	*	Copies an update from an actual update to something like a temporary instance
	*	of UpdateInfo.
	**/
	protected synchronized UpdateInfo copy(UpdateInfo src)
	{
		// The PropertyContainer and messages references are shared with src, not duplicated. The
		// serial lists are rebuilt, so later changes to src's lists do not affect this instance.
		this.translationCompleted = src.translationCompleted;
		this.updateCompleted = src.updateCompleted;
		this.sendCompleted = src.sendCompleted;
		this.receiveCompleted = src.receiveCompleted;

		this.initiator = src.initiator;
		this.commandType = src.commandType;
		this.actionId = src.actionId;
		this.referencedConfig = src.referencedConfig;
		this.requestedConfig = src.requestedConfig;
		this.translatedConfig = src.translatedConfig;
		this.messages = src.messages;

		for(int priorityLevel=0; priorityLevel<=MAX_PRIORITY_LEVEL; priorityLevel++)
		{
			this.serialNumberArray[priorityLevel] = null;

			if(src.serialNumberArray[priorityLevel] != null)
			{
				Iterator iterSerials = src.serialNumberArray[priorityLevel].iterator();
				while(iterSerials.hasNext())
				{
					// Going through addSerialNumber also adds each copied number to this
					// instance's totalSerialNumbers.
					addSerialNumber(priorityLevel, ((Short)(iterSerials.next())).shortValue());
				}
			}
		}

		return(this);
	}

	public String toString()
	{
		return("UpdateInfo");
	}

	/**
	 * Blocks if at least 1 condition is false. The conditions are translation, send, receive,
	 * and no pending serial numbers.
	 * Called strictly by the DaemonThread.
	 */
	protected synchronized void blockUntilReady()
	{
		try
		{
			// The cast throws ClassCastException unless the caller runs on a DaemonThread. An
			// interrupt is only logged, and the method returns without isReady being rechecked.
			if(isReady() == false)
			{
				DaemonThread currThread = (DaemonThread) Thread.currentThread();
				wait();
			}
		}
		catch(InterruptedException inx)
		{
			Utility.error(new StringBuffer().append("UpdateInfo: ").append(inx.getMessage()).toString());
		}
	}

	/**
	*	Returns true if all update conditions are met.
	**/
	private synchronized boolean isReady()
	{
		// sendCompleted and receiveCompleted start true and translationCompleted starts false. A
		// fresh update is therefore ready only after setTranslationCompleted(true), with no serial
		// numbers pending.
		return((translationCompleted == true) && (sendCompleted == true)
				&& (receiveCompleted == true) && (getSerialNumberCount() == 0));
	}

	/**
	 * Returns 0 if translation is incomplete; otherwise, it returns a number up to 95.
	 * When translation is complete, it'll take some time to complete the update.
	 * Therefore, 100% should be returned when update is completed only.
	 */
	protected double getPercentageComplete()
	{
		// The value is 0 until translation completes and is capped at 95, so this method never
		// returns 100. Example: 8 added and 2 still pending gives (8-2)/8*100 = 75.
		double percentage = 0;

		if(isTranslationCompleted() == true)
		{
			int remainedSerialNumbers = getSerialNumberCount();
			if(remainedSerialNumbers == 0)
			{
				percentage = 95;
			}
			else
			{
				double actualPercentage = ((double)(totalSerialNumbers - remainedSerialNumbers)/(double)totalSerialNumbers)*100;
				if(actualPercentage > 95)
				{
					percentage=95;
				}
				else
				{
					percentage = actualPercentage;
				}
			}
		}

		return(percentage);
	}

	protected boolean statusReportingFeature = false;
	public synchronized String getStatus()
	{
		// Unless enableStatusOption has been called, only a fixed placeholder string is returned.
		if(statusReportingFeature == false)
		{
			return("statusReportingFeature=false");
		}
		else
		{
			return(new StringBuffer().append("\n--------------STATUS INFO ------------------------------\n translationCompleted = ").append(translationCompleted).append("\n sendCompleted =").append(sendCompleted).append("\n receiveCompleted =").append(receiveCompleted).append("\n getSerialNumberCount() =").append(getSerialNumberCount()).append("\n--------------------------------------------------------").toString());
		}

	}

	public void setStatus(String newStatus) {
	}
    
    public void enableStatusOption()
    {
    	statusReportingFeature = true;
    }
    
    public void disableStatusOption()
    {
    	statusReportingFeature = false;
    }
    
}
