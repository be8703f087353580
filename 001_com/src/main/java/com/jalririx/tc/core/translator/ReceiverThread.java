/*
 * Polls for command acknowledgements in a daemon loop: each TransactionInfo taken from
 * transactionInfoBWQueue is checked through ControllerCache.getResponse. A failed check sleeps and
 * puts the transaction back on the same queue until five attempts have been counted. On success,
 * or on the fifth failure, run removes the serial number from the transaction's updateInfo, marks
 * receiving complete and posts an EventInfo to ForwardTranslatorThread.eventGenerator. Other code
 * feeds the loop through addTransactionInfo, and shareAnAcknowledgement places AckInfo records on
 * the ackInfoQueue passed in at construction.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.log.Log;

import java.util.HashMap;

/**
 * This class and its descendents implement the child threads of the
 * Translator module.
 *
 * Each child thread performs a wait-and-block queue. It extends the
 * DaemonThread class in order to implement a run method.
 *
 *  
 *
 * @see DaemonThread
 */
public class ReceiverThread extends DaemonThread
{

	/*
	 * ================================================================
	 * Data Members
	 * ================================================================
	 */
	static private String name =  "ReceiverThread";
	
	/**
	 * retryCodeHash
	 * Hash map to maintain the retry code of individual serial numbers.
	 */
	protected HashMap retryCodeHash;
    
    /**
     * transactionInfoBWQueue
     * Thread safe. Synchronized.
     */
    protected BlockAndWaitQueue transactionInfoBWQueue = new BlockAndWaitQueue();
    
    /**
     * serialRetryQueue 
     * Thread safe. Synchronized.
     */
    protected Queue serialRetryQueue;
    
    /**
     * ackInfoQueue 
     * Thread safe. Synchronized.
     */
    protected Queue ackInfoQueue;

	/*
	 * ================================================================
	 * Constructor
	 * ================================================================
	 */
	public ReceiverThread(Queue serialRetryQueue, Queue ackInfoQueue)
	{
		// The queues passed in are held by reference, so the same Queue instances can be shared
		// with other threads.
		super(name);
		this.ackInfoQueue = ackInfoQueue;
		this.serialRetryQueue = serialRetryQueue;
		retryCodeHash = new HashMap();
	}

	/*
	 * ================================================================
	 * Public Methods
	 * ================================================================
	 */

	public void run() 
	{
		TransactionInfo transaction = null;
		// One IncomingMessage instance is reused for every acknowledgement read.
		IncomingMessage incomingMessage = new IncomingMessage();
		boolean result = false;
		EventInfo newEventInfo = null;
			while(blnKeepRunning)
			{
		// The try sits inside the loop, so an exception for one transaction is logged and the loop
		// goes on while blnKeepRunning is true.
		try
		{
				transaction = (TransactionInfo)transactionInfoBWQueue.dequeue();
				
				try
				{
					result = readAnAcknowledgement(transaction, incomingMessage);
				}
				catch (Exception e)
				{
					Log.write("Exception occured in class ReceiverThread, in readAnAcknowledgement(). " 
						+ " \nDescription:" + e.getMessage(), "level=error");
					// An exception counts as a failed read, and the retry count is set to
					// TransactionInfo.MAX_NUMBER_OF_RETRY; the failure branch below only reports
					// when the count equals 5.
					transaction.numberOfRetry = TransactionInfo.MAX_NUMBER_OF_RETRY;
					result = false;
				}
				
				if (result)
				{
					transaction.updateInfo.removeSerialNumber(transaction.priorityLevel, transaction.serialNumber);
					transaction.updateInfo.setReceiveCompleted(true);
					
					newEventInfo = new EventInfo();
					// Both outcome branches send the same event fields and percentage from
					// updateInfo; only the description text differs.
					newEventInfo.eventReason = 4;
					newEventInfo.referencedConfig = transaction.updateInfo.referencedConfig;
					newEventInfo.translatedConfig = transaction.updateInfo.translatedConfig;
					newEventInfo.requestedConfig = transaction.updateInfo.requestedConfig;
					newEventInfo.requestedProperty = null;
					newEventInfo.initiator = transaction.updateInfo.initiator;
					newEventInfo.status = ((int) transaction.updateInfo.getPercentageComplete());
					newEventInfo.commandType = transaction.updateInfo.commandType;
					newEventInfo.actionId = transaction.updateInfo.actionId;
					newEventInfo.description = "Command is in progress.";
					ForwardTranslatorThread.eventGenerator.addEvent(newEventInfo);
				}
				else
				{
					// Example: attempts one to four fail, and each time readAnAcknowledgement has
					// already re-queued the transaction, so nothing happens here. The fifth
					// failure leaves the count at 5, so the transaction is not re-queued and is
					// reported and closed here.
					if (transaction.numberOfRetry == 5)
					{
						Utility.error("Didn't receive the acknowledgement of the command: \n priorityLevel=" 
							+ transaction.priorityLevel + "\n serialNumber=" + transaction.serialNumber 
							+ "\n, number of retry="+ transaction.numberOfRetry);
						transaction.updateInfo.removeSerialNumber(transaction.priorityLevel, transaction.serialNumber);
						transaction.updateInfo.setReceiveCompleted(true);
						
						newEventInfo = new EventInfo();
						newEventInfo.eventReason = 4;
						newEventInfo.referencedConfig = transaction.updateInfo.referencedConfig;
						newEventInfo.translatedConfig = transaction.updateInfo.translatedConfig;
						newEventInfo.requestedConfig = transaction.updateInfo.requestedConfig;
						newEventInfo.requestedProperty = null;
						newEventInfo.initiator = transaction.updateInfo.initiator;
						newEventInfo.status = ((int) transaction.updateInfo.getPercentageComplete());
						newEventInfo.commandType = transaction.updateInfo.commandType;
						newEventInfo.actionId = transaction.updateInfo.actionId;
						newEventInfo.description = "Command is at updating stage.";
						ForwardTranslatorThread.eventGenerator.addEvent(newEventInfo);
					}
				}
				transaction = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.write("Exception occured in class ReceiverThread, in run(). " 
				+ " \nDescription:" + e.getMessage(), "level=error");
		}
			}
	}
	
	/**
	 * Fetches the response for the transaction's controller, slot, port, message and serial
	 * number, counts the attempt, and on failure before the fifth attempt waits
	 * retryIntervalMilliseconds and re-queues the transaction.
	 */
	protected boolean readAnAcknowledgement(TransactionInfo transactionInfo, 
		IncomingMessage incoming)
		throws TRANSException
	{
		boolean returnedValue = false;
		SMBConnection connection;
		
		connection = ForwardTranslatorThread.getConnection(transactionInfo.deviceInfo.controllerAddress);
		
		returnedValue = ControllerCache.getResponse(connection, 
			transactionInfo.deviceInfo.slot, transactionInfo.deviceInfo.port, 
			transactionInfo.message, transactionInfo.serialNumber, incoming);
		
		// The count rises on every attempt, successful or not, which is what the equality check in
		// run relies on.
		transactionInfo.numberOfRetry ++;
		
		if ((returnedValue == false) && (transactionInfo.numberOfRetry < 5))
		{
			try
			{
				// The sleep runs on this thread, so every other queued transaction waits as well.
				Thread.sleep(transactionInfo.retryIntervalMilliseconds);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			addTransactionInfo(transactionInfo);
		}
		
		return returnedValue;
	}
	
	protected void shareAnAcknowledgement(Integer serialNumber,
		Boolean flag, Integer data, Integer code)
	{
		// Wraps the four values into one AckInfo record before placing it on the shared queue.
		AckInfo ackInfo = new AckInfo(serialNumber, flag, data, code);
		synchronized(ackInfoQueue)
		{
			ackInfoQueue.enqueue(ackInfo);
		}
	}
	
	/**
	 * Used by readAnAcknowledgement for retries, and available to other threads for adding new
	 * transactions to the same queue.
	 */
	protected synchronized void addTransactionInfo(TransactionInfo transactionInfo)
	{
		transactionInfoBWQueue.enqueue(transactionInfo);
	}
}
