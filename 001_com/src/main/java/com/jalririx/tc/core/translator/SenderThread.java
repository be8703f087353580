package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.SMBConnection;

import java.util.Iterator;
import java.util.List;

/**
 * Class description: class for sending translated messages to ports
 */
public class SenderThread extends DaemonThread {
	private static String name = "SenderThread";
	
	/** Queue for serial numbers with the first retry	 */
	protected Queue serialRetryQueue;
	
	/** Queue to store TransactionInfo objects	*/
	protected Queue transactionInfoQueue;
	
	/** BlockAndWaitQueue to hold translation info (instances of TranslationInfo class)	*/
	protected BlockAndWaitQueue translationInfoBWQueue = new BlockAndWaitQueue();
	
	CurrentConfiguration currentConfig;
	
	/** constructor for SenderThread class	
	@param serialRetryQueue	Queue	queue for serial numbers with the first retry
	@param transactionInfoQueue	Queue	queue to store TransactionInfo objects
	*/
	public SenderThread(Queue serialRetryQueue, Queue transactionInfoQueue, CurrentConfiguration currentConfig) {
		super(name);
		this.currentConfig = currentConfig;
		this.serialRetryQueue = serialRetryQueue;
		this.transactionInfoQueue = transactionInfoQueue;
	}
	
	/** method to add a translationInfo object to translationInfoBWQueue	
	@param TranslationInfo newTranslationInfo	TranslationInfo object to be added to  translationInfoBWQueue	
	*/
	protected synchronized void addTranslationInfo(TranslationInfo newTranslationInfo) {
		// Producers hand work in here; run() takes it off the same queue.
		translationInfoBWQueue.enqueue(newTranslationInfo);
	}	
	
	/** thread's run method	*/
	public void run() {		
			TranslationInfo translatorData;
			// Loops until blnKeepRunning is cleared. An exception ends only the current batch.
			while (blnKeepRunning) {
		try {
				translatorData = (TranslationInfo)translationInfoBWQueue.dequeue();
				sendMessagesToPort(translatorData);
				// Drops the reference before waiting on the next dequeue.
				translatorData = null;
		}
		catch (Exception e) {
			Utility.debug("Exception occured in class SenderThread, in run().  \nDescription:" + e.getMessage());
			e.printStackTrace();
		}
			}
	}
		
	/** method to send a TranslationInfo object to the port	
	@param TranslationInfo translationInfo	TranslationInfo object to send	
	*/
	protected void sendMessagesToPort(TranslationInfo translationInfo) {
		// One connection per controller address, used for every entry in this batch.
		SMBConnection connection = ForwardTranslatorThread.getConnection(translationInfo.deviceInfo.controllerAddress);
		short serialNumber = 0;
		List listEntries = translationInfo.messages.getEntries();
		// Every message of a batch is sent with priority level 1.
		int priorityLevel = 1;

		// If the container has no entry list, the send-completed flag is left untouched.
		if (listEntries != null) {
			TranslationResultEntry entry;
			TransactionInfo transactionInfo;
			Iterator iter = listEntries.iterator();
			while (iter.hasNext()) {
				entry = (TranslationResultEntry)iter.next();				
				
				// The int result is narrowed to short.
				serialNumber = (short)ControllerCache.sendMessage(connection, translationInfo.deviceInfo.slot, translationInfo.deviceInfo.port, entry.getFWMessage(), entry.getFWStructure());
				// A negative serial is only logged. It is still recorded and queued for the
				// receiver like any other.
				if (serialNumber < 0)
					Utility.debug("Invalid serialNumber = " + serialNumber);
				
				// update UpdateInfo object to increase "number of operations"
				(translationInfo.updateInfo).addSerialNumber(priorityLevel, serialNumber);

				// generate transactionInfo
				transactionInfo = 
					new TransactionInfo(
						translationInfo.updateInfo,
						translationInfo.deviceInfo,
						serialNumber,
						priorityLevel,
						entry.getFWMessage(),
						entry.getFWStructure());
						
				(ForwardTranslatorThread.receiver).addTransactionInfo(transactionInfo);
			}
			(translationInfo.updateInfo).setSendCompleted(true);
		}
	}
}
