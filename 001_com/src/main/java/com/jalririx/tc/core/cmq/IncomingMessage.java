package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;

/**
 * Reply from the controller. It holds the firmware message that defines its format, its data, an
 * error flag and a list of error codes. Descriptions for the codes come from one static table
 * shared by every instance.
 */
public class IncomingMessage {
  /** Constant defining the name of controller error for connection closed. */
  public static final int CNTRL_ERROR_CLOSE_CONNECTION = 0x8000;
  /** Constant defining the name of no controller error. */
  public static final int CNTRL_ERROR_NO_ERROR = 0;
  /** Constant defining the name of controller error for bad command. */
  public static final int CNTRL_ERROR_BAD_COMMAND = 1;
  /** Constant defining the name of controller error for bad password. */
  public static final int CNTRL_ERROR_BAD_PASSWORD = 2;
  /** Constant defining the name of controller error for not logged in. */
  public static final int CNTRL_ERROR_NOT_LOGGED_IN = 3;
  /** Constant defining the name of controller error for already logged in. */
  public static final int CNTRL_ERROR_ALREADY_LOGGED_IN = 4;
  /** Constant defining the name of controller error for max users exceeded. */
  public static final int CNTRL_ERROR_MAX_USERS_EXCEEDED = 5;
  /** Constant defining the name of controller error for a reservation conflict. */
  public static final int CNTRL_ERROR_RESERVATION_CONFLICT = 6;
  /** Constant defining the name of controller error for not a super user. */
  public static final int CNTRL_ERROR_NOT_SUPER_USER = 7;
  /** Constant defining the name of controller error for more users logged in. */
  public static final int CNTRL_ERROR_MORE_USERS_LOGGED_IN = 8;
  /** Constant defining the name of controller error for same user. */
  public static final int CNTRL_ERROR_SAME_USER = 9;
  /** Constant defining the name of controller error for out of range card. */
  public static final int CNTRL_ERROR_OUT_OF_RANGE_CARD = 10;
  /** Constant defining the name of controller doesn't exist card. */
  public static final int CNTRL_ERROR_NON_EXISTENT_CARD = 11;
  /** Constant defining the name of controller error for out of range data. */
  public static final int CNTRL_ERROR_OUT_OF_RANGE_DATA = 12;
  /** Constant defining the name of controller error for bad CRC. */
  public static final int CNTRL_ERROR_BAD_CRC = 13;
  /** Constant defining the name of controller error for no code. */
  public static final int CNTRL_ERROR_NO_CODE = 14;
  /** Constant defining the name of controller error for card not reserved. */
  public static final int CNTRL_ERROR_CARD_NOT_RESERVED = 15;
  /** Constant defining the name of controller error for zero port list. */
  public static final int CNTRL_ERROR_ZERO_PORT_LIST = 16;
  /** Constant defining the name of controller error for bad destination route. */
  public static final int CNTRL_ERROR_BAD_DEST_ROUTE = 17;
  /** Constant defining the name of controller error for bad image. */
  public static final int CNTRL_ERROR_BAD_IMAGE = 18;
   /** Constant defining the name of controller logins disabled error. */
  public static final int CNTRL_ERROR_LOGINS_DISABLED = 19;
  /** Constant defining the error where system queue is full. */
  public static final int CNTRL_ERROR_QUEUE_FULL = 20;
  /** Constant defining the unknown user error. */
  public static final int CNTRL_ERROR_UNKNOWN_USER = 21;
  /** Constant defining the error where controller is not yet to accept user logins. */
  public static final int CNTRL_ERROR_LOGIN_HUB_NOT_READY = 22;
  /** Constant defining the error where hub or a port is in an inoperable condition. */
  public static final int CNTRL_ERROR_HUB_INOPERABLE = 23;
  /** Constant defining the error where downloads are disabled from clients. */
  public static final int CNTRL_ERROR_DOWNLOADS_DISABLED  = 24;
  /** Constant defining the error where the user operation is disallowed now. */
  public static final int CNTRL_ERROR_SYNC_OP_DISALLOW_NOW  = 25;
  /** Constant defining the error condition while the controller reads GPS data. */
  public static final int CNTRL_ERROR_GPSPROC_ERROR  = 26;
  /** Constant defining the error condition while a command is not recognized. */
  public static final int CNTRL_ERROR_UNRECOGNIZED_CMD  = 27;
  /** Constant defining the error condition while a card is not yet to respond. */
  public static final int CNTRL_ERROR_CARD_NOT_RESPONDING  = 28;
  /** Constant defining the error where controller has not enough buffers. */
  public static final int CNTRL_ERROR_CONTROLLER_BUFS_LOW = 29;
  /** Constant defining the error where you(same control socket as in the current reservation) already own this port as requested. */
  public static final int CNTRL_ERROR_YOU_ALREADY_OWN_IT = 30;
  /** Constant defining the error where this port is already owned by anohter client. */
  public static final int CNTRL_ERROR_ANOTHER_USER_OWNS_IT = 31;
  /**
   * Constant defining the name of checksum error. It is a negative
   * integer so that it differs from the other error codes, which
   * are positive.
   * <BR>
   */
  public static final int CHKSUM_ERROR = -1;

  /**
   * A table of the error code, (key of the name) and it's description . It is made up of the all error codes defined above.
   */
  static HashMap errorDescriptionMap;

  /** The firmware message that defines the format of this message. */
  protected FirmwareMessage fwmReceived;

  /** The data associated with this message. */
  protected PropertyContainer pcData;


  /**
   * Fills the shared code-to-text table. Keys are boxed Integer values, so lookups must also use
   * Integer; a Short or Long with the same value does not match. The table has 34 entries: the run
   * 0 to 31, plus 0x8000 and -1. A capacity request of 37 holds them all without a rehash.
   */
  void init() {
    errorDescriptionMap = new HashMap(37);
    // 0x8000 (32768) lies well outside the 0 to 31 run of ordinary codes, so it stays distinct
    // from every code in that run.
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_CLOSE_CONNECTION), "Controller Error: Connection Closed");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_NO_ERROR), "No Error");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_BAD_COMMAND), "Controller Error: Bad Commabd");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_BAD_PASSWORD), "Controller Error: Invalid Password");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_NOT_LOGGED_IN), "Controller Error: User Not Logged in");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_ALREADY_LOGGED_IN), "Controller Error: User Already Logged in");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_MAX_USERS_EXCEEDED), "Controller Error: Max. Allowable Users Exceeed");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_RESERVATION_CONFLICT), "Controller Error: Controller Already Reserved By Another User");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_NOT_SUPER_USER), "Controller Error: Application Not a Super User");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_MORE_USERS_LOGGED_IN), "Controller Error: More Users Logged in");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_SAME_USER), "Controller Error: This User Already Logged in");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_OUT_OF_RANGE_CARD), "Controller Error: Card Out of Range");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_NON_EXISTENT_CARD), "Controller Error: Card doesnot Exist");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_OUT_OF_RANGE_DATA), "Controller Error: Data out of Range");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_BAD_CRC), "Controller Error: Invalid CRC");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_NO_CODE), "Controller Error: No Error Code");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_CARD_NOT_RESERVED), "Controller Error: Attempt to Use Unreserved Card");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_ZERO_PORT_LIST), "Controller Error: Portlist Empty");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_BAD_DEST_ROUTE), "Controller Error: No Route to Destination");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_BAD_IMAGE), "Controller Error: Bad Image");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_LOGINS_DISABLED), "Controller Error: Logins Disabled");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_QUEUE_FULL), "Controller Error: Controller Queue Full");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_UNKNOWN_USER), "Controller Error: Unknown User");

    errorDescriptionMap.put(new Integer(CNTRL_ERROR_LOGIN_HUB_NOT_READY), "Controller Error: Hub Not Ready");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_HUB_INOPERABLE), "Controller Error: Hub Not in operating condition");

    errorDescriptionMap.put(new Integer(CNTRL_ERROR_DOWNLOADS_DISABLED), "Controller Error: Downloads Disabled");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_SYNC_OP_DISALLOW_NOW), "Controller Error: Sync disallowed for now");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_GPSPROC_ERROR), "Controller Error: GPS Proc Error");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_UNRECOGNIZED_CMD), "Controller Error: Unrecogaized Command");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_CARD_NOT_RESPONDING), "Controller Error: Card Not Responding");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_CONTROLLER_BUFS_LOW), "Controller Error: Controller Buffers Full");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_YOU_ALREADY_OWN_IT), "Controller Error: You Already Own it");
    errorDescriptionMap.put(new Integer(CNTRL_ERROR_ANOTHER_USER_OWNS_IT), "Controller Error: Another User Owns It");
    // getErrorDescription prints this -1 key in hex as ffffffff, because Integer.toHexString shows
    // the two's complement bits.
    errorDescriptionMap.put(new Integer(CHKSUM_ERROR), "Encoded Message has InValid Checksum");

  }

  /**
   * An indicator for whether the <CODE>IncomingMessage</CODE>
   * represents an error message.  <CODE>true</CODE> indicates that it does and <CODE>false
   * </CODE>indicates that it does not.
   */
  protected boolean boolError;

  /**
   * Contains the error code(or an array of error codes in the case that more than one error has happened)
   * of the <CODE>IncomingMessage</CODE> . This member only has meaning if <CODE>
   * boolError<CODE> is <CODE>true</CODE>.
   */
  protected int[] intErrorCode;


  /**
   * Constructs an <CODE>IncomingMessage</CODE> object.
   *
   * @see #setFirmwareMessage Associate a firmware message with this
   * object.
   * @see #setData Associate command-specific data with this object
   * (if any).
   * @see #setError Set the error indicator for this message.
   */
  public IncomingMessage() {
    // A new message counts as an error until setError(false) is called, so a reply that is never
    // classified is treated as a failure.
    boolError = true;
    // The table is built only by the first instance constructed; later instances reuse it.
    synchronized (IncomingMessage.class) {
      if (errorDescriptionMap == null) init();
    }
  }

  /**
   * Associate a FirmwareMessage with this
   * <CODE>IncomingMessage</CODE> that contains the idea used to fill this
   * IncomingMessage with data.  That FirmwareMessage must define the
   * format of the names/values found in this
   * IncomingMessage.
   *
   * @param fwmReceived The Firmware Message that defines the format of
   * this <CODE>IncomingMessage</CODE>.
   */
  public void setFirmwareMessage(FirmwareMessage fwmReceived) {
    this.fwmReceived = fwmReceived;
  }

  /**
   * Obtain the FirmwareMessage associated with this
   * <CODE>IncomingMessage</CODE>.
   *
   * @return The Firmware Message that defines the format of this
   * <CODE>IncomingMessage</CODE> as set by a call to
   * <CODE>setFirmwareMessage.</CODE>.
   */
  public FirmwareMessage getFirmwareMessage() {
    return fwmReceived;
  }

  /**
   * Associate arbitrary data to this
   * <CODE>IncomingMessage</CODE>.  At a minimum a PropertyContainer
   * implementation is needed to convey the relationship between the
   * resultant data and its name.  If there is no ancillary data to
   * reply, associate a PropertyContainer containing an empty list.
   *
   * @param pcData The PropertyContainer containing the command-specific
   * data to be associated with this message.
   */
  public void setData(PropertyContainer pcData) {
    this.pcData = pcData;
  }

  /**
   * Obtain the data related to this <CODE>IncomingMessage</CODE> as
   * set by a call to <CODE>setData</CODE>.
   *
   * @return The PropertyContainer that contains the names and values
   * associated with this <CODE>IncomingMessage</CODE> .
   */
  public PropertyContainer getData() {
    return pcData;
  }

  /**
   * Set the Boolean error indicator.  Set to <CODE>true</CODE> to
   * indicate that the IncomingMessage represents an unsolicited error.
   *
   * @param boolError Set to <CODE>true</CODE> to indicate an error;
   * <CODE>false</CODE> otherwise.
   */
  public void setError(boolean boolError) {
    this.boolError = boolError;
  }

  /**
   * Obtain the Boolean error indicator.  If <CODE>true</CODE>, this
   * IncomingMessage represents an unsolicited error.
   * @return <CODE>true</CODE> if the IncomingMessage represents an error;
   * <CODE>false</CODE> otherwise.
   */
  public boolean getError() {
    return boolError;
  }

  /**
   * Set the error code.  This value will be returned in response to a <CODE>getErrorCode</CODE>
   * call.
   *
   * @param codes Array of integers defining the error code for this
   * more than one errors.
   */
  public void setErrorCode(int codes[]) {
    // A null argument leaves any existing codes as they were. Otherwise these codes replace any
    // earlier ones. The array is copied, so later changes to the caller's array do not reach this
    // message.
    if (codes != null) {
      intErrorCode = new int[codes.length];
      System.arraycopy(codes, 0, intErrorCode, 0, codes.length); // Copy the error codes to the new arrays
    }

  }

  /**
   * Set the error code to "no error".  This value will be returned in response to a <CODE>getErrorCode</CODE>
   * call.
   */
  public void setErrorCode() {
    // Replaces every earlier code with the single code 0, CNTRL_ERROR_NO_ERROR; nothing is
    // appended.
    intErrorCode = new int[1];
    intErrorCode[0] = CNTRL_ERROR_NO_ERROR;

  }

  /**
   * Sets the error code in the arrays. If the size of the array has
   * elements, it increases the the size of array by one and add the
   * error code at the end to the array, otherwise it allocates memory
   * to the array and set the error code to the index 0 of the array.
   *
   *@param errorCode error code to the added
   */
  public void setErrorCode(int errorCode) {
    // Appends rather than replaces. Each call copies the codes into an array one element longer,
    // so adding n codes one at a time costs on the order of n squared element copies. Example:
    // codes {1} followed by setErrorCode(13) give {1, 13}; with no codes set, the first call gives
    // {13}.
    if (this.intErrorCode != null) { // if some error code has already been set then increase the array size by one and copy everything to the new array
      int previousSize = this.intErrorCode.length;
      int nextSize = previousSize + 1; // new array size
      int[] newErrorCodes = new int[nextSize];
      System.arraycopy(this.intErrorCode, 0, newErrorCodes, 0, previousSize); // Copy the error codes to the new arrays
      newErrorCodes[previousSize] = errorCode; // set the last element in the new array to the new error code
      this.intErrorCode = newErrorCodes;
      newErrorCodes = null;
    } else { // no error code present (this is the first time we are writing).
      this.intErrorCode = new int[1];
      this.intErrorCode[0] = errorCode;
    }
  }


  /**
   * Gets the all errors  associated with this
   * <CODE>IncomingMessage</CODE>.
   * @return the Array of error codes associated with
   * this <CODE>IncomingMessage</CODE> if
   * it actually represents an error.
   */
  public int[] getErrorCode() {
    // Returns the internal array itself, not a copy, so changes made by the caller alter this
    // message's codes. Returns null if no setErrorCode variant has been called.
    return intErrorCode;
  }



  /**
   * Gets the all errors description associated with this
   * <CODE>IncomingMessage</CODE>.
   *
   *
   * @return a text listing the description and the hexadecimal code
   * of each error code of this <CODE>IncomingMessage</CODE>.
   *
   */

  public String getErrorDescription() {
    StringBuffer sBuf = new StringBuffer("Description of the Error and Error Code: \n");
    Integer errorCode;
    // At least one error code must be set first, because intErrorCode must not be null here. Lines
    // are numbered from 0.
    for (int i = 0; i < this.intErrorCode.length; i++) {
      errorCode = new Integer(this.intErrorCode[i]);
      // A code missing from the table prints "null" as its text, because StringBuffer appends a
      // null String that way. Example: codes {2, 0x8000} give "0. Controller Error: Invalid
      // Password, Error Code: 2" and "1. Controller Error: Connection Closed, Error Code: 8000".
      sBuf.append(i).append(". ").append((String) errorDescriptionMap.get(errorCode)).append(", Error Code: ").append(Integer.toHexString(intErrorCode[i]));
      sBuf.append("\n");

    }

    return sBuf.toString();
  }
}
