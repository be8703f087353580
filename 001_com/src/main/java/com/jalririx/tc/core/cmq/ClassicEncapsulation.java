package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * The ClassicEncapsulation class implements the <code>Encapsulation</code>
 * interface for the classic series of controllers.<br>
 *
 * A sample string that needs to be parsed is:<br>
 *	<code>AH EUL 00 00 00 %@[uuencoded data]12</code>
 */
public class ClassicEncapsulation implements Encapsulation {

	/**
	 * Constructs a new <code>ClassicEncapsulation</code>.
	 */
	public ClassicEncapsulation () {
		super();
	} 

	/**
	 * Parses the message passed into the appropriate fields based on the
	 * type of encapsulation specified in the message.
	 *
	 * @param  message	the string that needs to be parsed
	 * @return			if successful, the stripped part of the string,
	 *					"" otherwise
	 */
   public String extract (String message) {
		// Returns "" for an empty reply and for any encoding other than EUL.
		String result = "";

      Log.write("Extracting from '" + message + "'", "level=debug");

		// first, chomp off any white space around the message
		message = message.trim();

		StringBuffer sb = new StringBuffer(message);  // working variable

		int i = 0;
		// Removes every CR and LF, including those inside the message, not only at the ends.
		while (i < sb.length()){
			char c = sb.charAt(i);
			if (c == '\r' ||c == '\n')
				sb.deleteCharAt(i);
			else
				i++;
		}
		Log.write("after whitespace processing: '" + sb.toString()  + "'", "level=debug");
		// then, chomp off the ">>"
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		// after that, we've got the bare data we want

      Log.write("after >> processing: '" + sb.toString()  + "'", "level=debug");

		// We should prepare for the get fw version message
		if (sb.length() == 0) 
			return "";

		String encoding = sb.length() >= 6 ? sb.substring(3,6) : "";

      //-------------------------------------------------------------------
      if (encoding.equals("EUL")) {  // classic encoding
         Log.write("Encoding is EUL", "level=debug");

			StringTokenizer st = new StringTokenizer(sb.toString());
			st.nextToken();  // AH
			st.nextToken();  // EUL
			st.nextToken();  // logical addr
			st.nextToken();  // engine addr
			st.nextToken();  // port addr
			String token5 = st.nextToken();  // message #, uuencoded data
			// Drops the seven-character header that encapsulate builds ("A", one-digit engine,
			// "1", four-digit length) and the last two characters as the checksum.
			result = token5.substring(7, token5.length() - 2);
		}
      else{
         // there's something else - we don't know how to handle it
         Log.write("Unknown encoding in ClassicEncapsulation", "level=debug");
      }
		return result;
	}

	// checksum: low byte of the complemented sum of all characters
	protected String byteChecksum (String strText) {
      // Example: "AB" sums to 131. The low byte of its complement is 124, returned as "7c". The
      // result is lowercase hex without zero padding.
      long lCheckSum = 0;
      for (int i = 0; i < strText.length(); i++){
          lCheckSum += (long)strText.charAt(i);
      }// end for
     
      return "" + Long.toString(0x00000000000000ff & ~lCheckSum, 16);
	}//end byteChecksum()
	
	protected String hexLocation (int hub, int slot, int port) {
		return  Utility.hexString(hub) +
			" " + Utility.hexString(slot) + " " + Utility.hexString(port);
	} // hexLocation()

  /**
   * Constructs the encapsulation that needs to be sent to the controller.
   *
   * @param   message	the characters that need to be encapsulated
   * @param   length  number of characters in the message before encoding
   * @param   encoding type of encoding that needs to be used for encapsulation
   * @return  the encapsulated string
   */
	public String[] encapsulate(char message[], int length, int HN, int NN, int PP,
  String TTTT, int CE, String TT, int MM, Encoding encoding, int maxSegSize) {
    DecimalFormat dec2 = new DecimalFormat("00");
    NumberFormat dec4 = new DecimalFormat("0000");

		// Always a single-element array; maxSegSize is never used.
		String[] result = {""};

		if (encoding instanceof SRecordEncoding) {
      result[0] = "AH SRD " + hexLocation(HN, NN, PP)+ "\r\n";
    
    result[0] += "S0" + "00" + TTTT + Utility.padHexString(MM, 2) + "0001" + Utility.padHexString(177, 2) + "\r\n";

		result[0] +=   new String(message);
    
		result[0] += "S70500000000FA" + "\r\n";

		}
		else if (encoding instanceof UUEncoding) {
			  
				// The length field is the pre-encoding length plus 4, zero-padded to four digits.
				// Length 10 gives "0014".
				String internalMessage = "A" + CE + "1" +
				dec4.format(length + 4) + new String(message);
			 	
			result[0] = "AH EUL " + hexLocation(HN, NN, PP) +
				"\r\n" + internalMessage + byteChecksum(internalMessage) +
				"\r\n\r\n";  // classic controller appears to require two \r\n
		}
		else if (encoding instanceof DecimalEncoding) {
			// message was already encoded. Encode it with the command name
		   result[0] = "AH " + TT + " " + hexLocation(HN, NN, PP) + " " + new String(message) + "\r\n";
		}
		else if (encoding instanceof MDLEncoding) {
			result[0] = "AH MDL " + hexLocation(HN, NN, PP) + " " + Utility.hexString(CE) + " 0 " +Utility.hexString(MM) + " " + new String(message) + "\r\n";
		}
		else if (encoding instanceof IntelHexEncoding) {
			result[0] = new String(message);
		}
		else if (encoding instanceof NoEncoding) {
			result[0] = "AH " + TT + " " + hexLocation(HN, NN, PP) + " " + new String(message) + "\r\n";
		}
    else{
      Log.write("Unknown encoding in ClassicEncapsulation during encapsulate method", "level=debug");
   }
		return result;
	}
	
	/***************************************************
	 * The following code makes ClassicEncapsulation act as a singleton class
	 * *******************/
	
	protected static Encapsulation singleton = null;

	public static Encapsulation singleton() {
		// Created lazily on first call and shared afterwards.
		if ( singleton == null ){
			singleton = new ClassicEncapsulation();
		}
		return singleton;
	}
	
	/***************************************************
	 * Error replies are not supported by the classic controllers.
	 ****************************************************/
	public boolean isMessageError(String message) {
		// Always false, so decodeError never reports an error for these messages.
		return false;
	}

	public int[] getErrorCode(String message) {
		// Integer.MIN_VALUE marks the code as unsupported.
		int ret[] = {Integer.MIN_VALUE};
		Log.write("getErrorCode() is NOT supported by ClassicEncapsulation","");
		return ret;
	}
}
