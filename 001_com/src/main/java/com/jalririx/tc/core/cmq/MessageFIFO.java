package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * <CODE>MessageFIFO</CODE> is used to house the incoming firmware
 * messages. It takes a Firmware message in raw form, holds it till it is
 * called. See getRawMessage() and
 * addRawMessage() for more details on its functions.
 **/
public class MessageFIFO {
  /**
   * Per-card transmit/receive queues; index 0 is the controller.
   */
  CardTxRxInfo cardInfo[];
  /**
   * Highest valid index into <code>cardInfo</code>.
   */
  private int lastCardIndex = 0;
  /**
   * Index of the card whose queue is checked next.
   */
  private int cardToServe = 0;
  /**
   * Queue length for each card slot from 1 up.
   */
  private int maxLengthCard;
  /**
   * Queue length for slot 0, the controller. The one-argument constructor uses the card length for
   * both.
   */
  private int maxLengthController;
  /**
   * Time in milliseconds to wait between checks for new messages.
   */
  private long messsageArrivalCheckPeriod = 10L;

  /**
   * Fragment count stored against each serial number.
   */
  private Map srNoFragmentCountMap;

  /**
   * Constructs a <CODE>MessageFIFO</CODE> with a single Tx/Rx queue
   * of the specified maximum length.
   *
   * @param maxLengthCard The size of the MessageFIFO.
   */
  protected MessageFIFO(int maxLengthCard) {
    this.maxLengthCard = maxLengthCard;
    this.maxLengthController = maxLengthCard;
    cardInfo = new CardTxRxInfo[1]; //Create one card as ports are not defined so far
    for(int i=0;i<cardInfo.length;i++) {
      cardInfo[i] = new CardTxRxInfo(this, this.maxLengthCard);
    }
    srNoFragmentCountMap = new HashMap();
  }

  /**
   * Constructs a <CODE>MessageFIFO</CODE> with specified length of the list
   * seperated for specific card, and sepcified length of the list for
   * the controller.
   *
   * @param maxLengthCard The size of the Card.
   * @param maxLengthController The size of the Controller.
   */
  protected MessageFIFO(int maxLengthCard, int maxLengthController) {
    this.maxLengthCard = maxLengthCard;
    this.maxLengthController = maxLengthController;
    cardInfo = new CardTxRxInfo[1]; //Create one card as ports are not defined so far
    for(int i=0;i<cardInfo.length;i++) {
      cardInfo[i] = new CardTxRxInfo(this, this.maxLengthController);
    }
    srNoFragmentCountMap = new HashMap(17);
  }

  /**
   * Set the actual number of cards in the Controller.
   *
   * @param maxCardIndex an <code>int</code> value
   */
  protected synchronized void setActualCards(int maxCardIndex) {
    Log.write("Max. Card Index found in the Controller "+ maxCardIndex, LogMetaInfo.LEVEL_DEBUG);
    // Slots run from 0 to lastCardIndex, with slot 0 the controller. Example: maxCardIndex 3 gives
    // lastCardIndex 4 and an array of 5 queues, slots 0 to 4.
    lastCardIndex = maxCardIndex+1;

    //Recreate card array
    CardTxRxInfo[] oldArray = cardInfo;
    cardInfo = new CardTxRxInfo[lastCardIndex+1];
    Log.write("Resizing MessageFIFO Array to size "+ (lastCardIndex+1), LogMetaInfo.LEVEL_DEBUG);
    // Only the controller queue survives a resize. Card queues are rebuilt empty, so anything
    // queued for cards is dropped.
    cardInfo[0] = oldArray[0];    //Copy the message fifo for controller
    for(int i=1; i<=lastCardIndex; i++) {
      cardInfo[i] = new CardTxRxInfo(this,maxLengthCard); //Create queues for each slot in controller
    }
    cardToServe = 0; //The card 0 is the first one to serve
  }

  /**
   * <CODE>removeSerialNumber</CODE> removes the serial number from the
   * list, which is no longer in use.
   *
   * @param intSNo <code>short</code> representing the serial number to
   * be removed.
   */
  protected void removeSerialNumber(short intSNo) {
	// The serial number is removed from every slot, since the caller does not say which slot holds
	// it.
	for(int i =0; i <=lastCardIndex; i++) {
      cardInfo[i].removeSerialNo(intSNo);
	}
  }

  /**
   * <CODE>addRawMessage</CODE> adds a message to the message queue of
   * the given slot and wakes up waiting readers.
   *
   * @param strMessage String representation of a message.
   * @param comment Comment for the message.
   * @param destNo short representing serial number.
   * @param index Specifying the destination port; this is usually the
   * slot number, but it could also be the slot number for the Controller.
   */
  public synchronized void addRawMessage(String strMessage,
                                         String comment,
                                         short destNo, int index)  {
    // Readers find the fields by these exact keys: "comment", "command", "serial number" (a Short)
    // and "slotNumber" (an Integer).
    HashMap mapMessage = new HashMap(4);
    mapMessage.put("comment", comment);
    mapMessage.put("command", strMessage);
    mapMessage.put("serial number", new Short(destNo));
    mapMessage.put("slotNumber", new Integer(index));

    synchronized(this) {
	  // index must lie between 0 and lastCardIndex, or an ArrayIndexOutOfBoundsException is
	  // thrown.
	  cardInfo[index].addMessageToList(mapMessage);
    }

    // Wakes threads blocked in getRawMessage so they recheck the queues without waiting out their
    // timeout.
    notifyAll();
  }

  /**
   * <CODE>getRawMessage</CODE> method gets messages from the
   * Controller, which are to be processed in the Port layer. The cards
   * are served in turn; the call blocks until a message is available.
   *
   * @return A Map object. <BR>
   */
  public synchronized AbstractMap getRawMessage() {
	  AbstractMap map = null;

	  while( map == null ) {
          // Round robin: cardToServe moves past each slot checked, whether or not it yielded a
          // message. The next call therefore starts at the following slot, and a busy slot cannot
          // starve the others. Example: with slots 0 to 4 and a message found at slot 2, the next
          // search starts at slot 3.
          for(int i = 0; i<=lastCardIndex; i++) { //Check entire list once
              map = cardInfo[cardToServe].getRawMessage(); //Get the raw message from the card
              // With only the controller queue, the index stays 0.
              if( lastCardIndex>0 )
                  cardToServe = (cardToServe + 1) % (lastCardIndex+1); //Move to next card, cycle from 0 to lastCardIndex

              if( map!=null ) break;   //Break out of search loop if message found
          }

          if( map != null )   //Return message if found
              break;

          //No messages to read so wait for a message to arrive
          try {
              synchronized(this) {
                  // wait releases the monitor so addRawMessage can enter. The 10 ms timeout makes
                  // the loop poll again even without a notify. An interrupt is swallowed, and the
                  // wait goes on.
                  wait(messsageArrivalCheckPeriod);
              }
          } catch (InterruptedException ie) {}
      }

    notifyAll();
    return map;
  }


  /**
   * <CODE>addSrNo</CODE> adds a serial number to the given card.
   *
   * @param srNo a <code>short</code>
   * @param index an <code>int</code> specifying the card number.  The Controller is card zero.
   */
  public synchronized void addSrNo(int index, short srNo) {
    cardInfo[index].addSerialNo(srNo);
  }

  /**
   * Stores the fragment count for a serial number.
   *
   * @param srNo a <code>short</code> value
   * @param fragmentCount an <code>int</code> value
   */
  public void addFragmentCount(short srNo, int fragmentCount) {
    // Guarded by the map's own lock, so fragment counts do not contend with the queue lock on this
    // object.
    synchronized(srNoFragmentCountMap) {
	  srNoFragmentCountMap.put(new Short(srNo), new Integer(fragmentCount));
    }
  }

  /**
   * Returns the fragment count stored for a serial number.
   *
   * @param srNo a <code>short</code> value
   * @return an <code>int</code> value
   */
  public int getFragmentCount(short srNo) {
    synchronized(srNoFragmentCountMap) {
	  // A serial number with no stored count makes this throw NullPointerException, so
	  // addFragmentCount must come first.
	  return ((Integer)srNoFragmentCountMap.get(new Short(srNo))).intValue();
    }
  }

  /**
   * Removes the fragment count stored for a serial number.
   *
   * @param srNo a <code>short</code> value
   */
  public void removeFragmentCount(short srNo) {
    synchronized(srNoFragmentCountMap) {
	  srNoFragmentCountMap.remove(new Short(srNo));
    }
  }

  /**
   * <CODE>isWriteQueueEmpty</CODE> returns whether or not the
   * MessageFIFO is empty. If it is empty, then it returns true,
   * otherwise it returns false
   *
   * @return a <code>boolean</code>
   */
  public boolean isWriteQueueEmpty() {
	synchronized( this ) {
      // True only if every slot's write queue, the controller's included, is empty.
      for(int i =0; i <= lastCardIndex; i++)
        if( !cardInfo[i].isWriteQueueEmpty() ) return false;
	}

	return true;
  }

  /**
   * Returns whether the outstanding queues of all cards are empty.
   *
   * @return a <code>boolean</code> value
   */
  public boolean isOutstandingQueueEmpty() {
    for(int i =0; i <= lastCardIndex; i++)
        if( !cardInfo[i].isOutstandingQueueEmpty() ) return false;

    return true;
  }

}
