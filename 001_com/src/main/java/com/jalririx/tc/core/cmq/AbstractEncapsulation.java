/*
 * Frames payload chars behind a fixed header template and reads replies back. encapsulate splits a
 * command into frames that fit a maximum size and passes each to encapsulateOne, which copies the
 * template and stamps length, routing and offset fields at positions counted from
 * iSecondFieldOffset. For replies, extract drops the header, isMessageError tests one flag char
 * and getErrorCode parses the codes in the body. The template and offsets are set once in the
 * constructor and shared by every call.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

public abstract class AbstractEncapsulation implements Encapsulation
{
	/**
	 * Header template copied to the front of every frame; its length is also the number of chars
	 * extract strips from a reply.
	 */
	private char acDefaultHeader[];
	/**
	 * Header position of the destination char; every other header field sits at a fixed distance
	 * past it.
	 */
	private int iSecondFieldOffset;
	private char destination;
	private int iHeaderLength;
	
	public String extract(String s)
	{
		return s.substring(iHeaderLength);
	}

	public AbstractEncapsulation(char[] acDefaultHeader, int iSecondFieldOffset, char destination) {
		super();
		this.acDefaultHeader = acDefaultHeader;
		this.iSecondFieldOffset = iSecondFieldOffset;
		this.destination = destination;
		this.iHeaderLength = acDefaultHeader.length;
	}

	public String encapsulateOne(char[] data, int iCommandLength, int rePort, int reModule, int reGroup, String interfaceID, int uid, String sFilePath, int iLine, Encoding outgoingEncoding, int iOffset)
	{
		// The header must be at least iSecondFieldOffset + 30 chars long so that all field writes
		// below land inside it rather than in the copied data.
		char[] acBuffer = new char[data.length + acDefaultHeader.length];
       	System.arraycopy(acDefaultHeader, 0, acBuffer, 0, acDefaultHeader.length);
       	System.arraycopy(data, 0, acBuffer, acDefaultHeader.length, data.length);
       	acBuffer[iSecondFieldOffset] = destination;
       	
       	int dataLength = 14 + data.length;
       	// Multi-char fields are big-endian, one byte value per char, least significant byte at the
       	// highest position: a dataLength of 300 puts 1 at +4 and 44 at +5.
       	acBuffer[iSecondFieldOffset + 5] = (char) (dataLength & 0xFF);
		acBuffer[iSecondFieldOffset + 4] = (char) ((dataLength >> 8) & 0xFF);
		acBuffer[iSecondFieldOffset + 3] = (char) ((dataLength >> 16) & 0xFF);
		acBuffer[iSecondFieldOffset + 2] = (char) ((dataLength >> 24) & 0xFF);
		   
       	acBuffer[iSecondFieldOffset + 9] = (char) (reModule & 0xFF);
       	acBuffer[iSecondFieldOffset + 8] = (char) ((reModule >> 8) & 0xFF);
       	
        // The group becomes a one-hot bit: a group of 3 gives mask 8, written as 0 at +10 and 8 at
        // +11.
        int iSourceMask = 1 << (reGroup & 0xFFFF);
        
       	acBuffer[iSecondFieldOffset + 11] = (char) (iSourceMask & 0xFF);
        acBuffer[iSecondFieldOffset + 10] = (char) ((iSourceMask >> 8) & 0xFF);
        
        acBuffer[iSecondFieldOffset + 17] = (char) (iLine & 0xFF);
        acBuffer[iSecondFieldOffset + 16] = (char) ((iLine >> 8) & 0xFF);
        
        acBuffer[iSecondFieldOffset + 25] = (char) (iCommandLength & 0xFF);
        acBuffer[iSecondFieldOffset + 24] = (char) ((iCommandLength >> 8) & 0xFF);
        acBuffer[iSecondFieldOffset + 23] = (char) ((iCommandLength >> 16) & 0xFF);
        acBuffer[iSecondFieldOffset + 22] = (char) ((iCommandLength >> 24) & 0xFF);
        
        acBuffer[iSecondFieldOffset + 29] = (char) (iOffset & 0xFF);
        acBuffer[iSecondFieldOffset + 28] = (char) ((iOffset >> 8) & 0xFF);
        acBuffer[iSecondFieldOffset + 27] = (char) ((iOffset >> 16) & 0xFF);
        acBuffer[iSecondFieldOffset + 26] = (char) ((iOffset >> 24) & 0xFF);
       	return(new String(acBuffer));
	}

	public boolean isMessageError(String str)
	{
		short sFlag;
		boolean bResult = true;
		sFlag = (short)str.charAt(iSecondFieldOffset + 18 + 1);
		try
		{
			// Shifting left by 7 and keeping the low byte leaves only bit 0 of the flag: 0x01
			// becomes 0x80, an error, while 0x02 becomes 0x100, masked to 0, not an error.
			if(((short)((sFlag << 7) & 0x00FF)) == 0)
				bResult = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bResult;	
	}

	public int[] getErrorCode(String s)
	{
		
		int[] acCodes = null;
		int counter = 0;
		s = extract(s);
		if(s.length() > 1)
		{
			// The first two chars hold the code count, big-endian; the body must then be exactly
			// two chars plus four per code, otherwise null is returned.
			int iNumOfCodes = (((short)s.charAt(0)) << 8) + ((short)s.charAt(1));
			if(s.length() == (iNumOfCodes * 4) + 2)
			{
				acCodes = new int[iNumOfCodes];
				for(int i = 0; i < iNumOfCodes; i++)
				{
					
					// Each code is the last two chars of its four-char entry: entry 0 spans
					// indexes 2 to 5 and its code comes from 4 and 5.
					acCodes[i] = (((short)s.charAt(1+counter*4 + 3)) << 8) + ((short)s.charAt(1+counter*4 + 4));
					counter++;
				}
			}
		}
		else
		{
			// A body of zero or one char yields a single Integer.MIN_VALUE code as a marker.
			acCodes = new int[1];
			acCodes[0] = Integer.MIN_VALUE;
			Log.write("In correct error response length in Encapsulation:: getErrorCode()",LogMetaInfo.LEVEL_ERROR);
		}

		return acCodes;	
	}

	   
	   
	   /****************************************************************************
	    * Public: Decompose a stream of data into a set of packages, ready to send
	    *
	    * iCommandLength  - the number of data elements
	    * iMaxFrameSize   - the maximum size of one package, header included
	    * outgoingEncoding          - encoding scheme in place
	    *
	    * Returns:        Array of Strings
	    *
	    * Every package but the last carries a full frame of data; the last one
	    * carries the remainder.
	    *********************************************************************************/
	   public String[] encapsulate(char[] data, int iCommandLength, int reModule, int reGroup, int reFrameSize, String interfaceID, int uid, String sFilePath, int iLine, Encoding outgoingEncoding, int iMaxFrameSize)
	   {
		   
		   // An empty command still produces one frame holding the whole data array at offset 0.
		   if (iCommandLength == 0) 
		   {
	          String[] retStr = new String[1];

	          retStr[0] = encapsulateOne(data, iCommandLength, reModule, reGroup, reFrameSize, interfaceID, uid, sFilePath, iLine, outgoingEncoding, 0);
	          return retStr;
	       }

	       // Calculate the most even message distribution
	       int iFrameSize = iMaxFrameSize - iHeaderLength;
	       int iTransmitSize;
	       int iMessages = 0;

	       // iMaxFrameSize must exceed the header length or the division throws. Example: header
	       // 10, maximum 110, command 250 gives frame size 100 and remainder 50, so three frames
	       // at offsets 0, 100 and 200; a command of 200 gives two full frames.
	       iTransmitSize = iCommandLength % iFrameSize;
	       if (iTransmitSize > 0)
	       {
	           // If we have a remainder, there is an irregular amount left after
	           // the bulk is distributed evenly
	           iMessages = (iCommandLength / iFrameSize) + 1;
	       }
	       else
	       {
	           // Otherwise, we only have to distribute evenly
	           iTransmitSize = iFrameSize;
	           iMessages = iCommandLength / iFrameSize;
	       }


	      int iOffset = 0;  // This is strictly used to fill in the Data Offset Field
	      // Split the message and enclosing any message, if needed
	      char[] oldstrArray;
	      String[] retStr = new String[iMessages];
	      int j;
	
	      for (j = 0; j < iMessages-1; j++)
	      {
	    	
	          oldstrArray = new char[iFrameSize];
	          // data must hold at least iCommandLength chars for these copies to succeed.
	          System.arraycopy(data, iOffset, oldstrArray, 0, iFrameSize); // substring
	          retStr[j] = encapsulateOne(oldstrArray, iCommandLength, reModule, reGroup, reFrameSize, interfaceID, uid, sFilePath, iLine, outgoingEncoding, iOffset);
	          iOffset = iOffset + iFrameSize;
	      }
	      
	      oldstrArray  = new char[iTransmitSize];
	      System.arraycopy(data, iOffset, oldstrArray, 0, iTransmitSize); // substring
	      // The loop leaves j at iMessages - 1, so the last slot gets the remainder frame.
	      retStr[j] = encapsulateOne(oldstrArray, iCommandLength, reModule, reGroup, reFrameSize, interfaceID, uid, sFilePath, iLine, outgoingEncoding, iOffset);
	      return retStr;
	   }
   

}
