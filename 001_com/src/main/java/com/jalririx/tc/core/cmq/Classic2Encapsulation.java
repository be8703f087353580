package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.util.StringTokenizer;

/** A class responsible for turning {@link FirmwareMessage}s into firmware-compatible Strings
	and vice versa.
	
	Outgoing commands start with 'AH', followed by the routing information and the data.
	
*/
public class Classic2Encapsulation implements Encapsulation
{
	
	/** Create a String with the three arguments printed as hex and separated with spaces.
	
	@param modulereg	is the module register.
	@param grm	is the group.
	@param ft	is the flags.
	@return The three inputs printed as hex and separated by spaces.
	*/
	protected String hexLocation(int modulereg, int grm, int ft)
	{
		return (Utility.hexString(modulereg)+" "+Utility.hexString(grm)+" "+Utility.hexString(ft));
	}
	
	/** Take the important data part out of a firmware message.
	 
	@param wireData is the entire message with all of the packaging stuff and such.
	@return the important message data with all of the packaging removed from around it so it can be passed to a {@link ComFilter} and {@link Encoding}*/
	public String extract(String wireData)
	{
		Log.write("Extracting from '" + wireData + "'", "level=debug");
	    String cleanedData = wireData.trim(); // clean the data

		//remove the \r and \n characters
		StringBuffer buf = new StringBuffer(cleanedData);
		// The index advances only when nothing is deleted, so runs of CR and LF are all removed.
		for(int i=0; i < buf.length();)
		{
		    char c = buf.charAt(i);
		    if(c == 10 || c == 13)
		        buf.deleteCharAt(i);
		    else
		        i++;
	    }
	    cleanedData = buf.toString();
	    Log.write("after whitespace processing: '" + cleanedData + "'", "level=debug");

	    //remove the ">>" characters from the end
	    buf = new StringBuffer(cleanedData);
	    // Drops the last two chars whether or not they are '>'. Fewer than two chars throws.
	    buf.deleteCharAt(buf.length()-1);	//delete character ">"
	    buf.deleteCharAt(buf.length()-1);	//delete character ">"
	    cleanedData = buf.toString();

	    Log.write("after >> processing: '" + cleanedData + "'" , "level=debug");
	    
	    if (buf.length() == 0)
	    	return("");

	    // Needs at least four whitespace-separated tokens, or nextToken throws
	    // NoSuchElementException.
	    StringTokenizer st=new StringTokenizer(cleanedData);
	    st.nextToken();//get rid of indicator character(AH).
	    st.nextToken();//get rid of byte length (8).
	    st.nextToken();//get rid of source module byte (1B).
	    st.nextToken();//get rid of destination module byte (1B).
	    String dataString;
	    if (st.hasMoreTokens())
	    {
	      //get data
	      dataString = st.nextToken(">>");
	    }
	    else  //return empty data
	      dataString ="";
	  
		return(dataString);
	}

	/** Encapsulates the message for transmission to the card.
	 
	 Only the data, the file path, the module register, the group and the flags are used.
	 The rest are ignored.
	
	@param data is what goes inside the message that will go to the module to process.
	@param reqTraffic is ignored.
	@param modulereg is the destination register associated with this message.
	@param grm is the group associated with it.
	@param ft is the flags associated with this message
	@param sFilePath is written right after the 'AH' indicator.
	@param outgoingEncoding is ignored.
	@return The entire message to be sent to the card, as an array of length 1.
	*/
	public String[] encapsulate( char[] data, int reqTraffic, int modulereg, int grm, int ft, String interfaceID, int uid, String sFilePath, int iLine, Encoding outgoingEncoding, int iOffset )
	{
	    // The layout is: AH, path, module, group and flags in hex, then the data, all
	    // space-separated and ending in CR LF.
	    return( new String[] {
	    	"AH "
	    	+ sFilePath+ " " + hexLocation(modulereg, grm, ft)+ " " +
	    	new String(data) + "\r\n"
	    }
		);
	}

	/** A singleton of Classic2Encapsulation so new instances don't have to be created. */
	static protected Encapsulation singleton = null;
	/** 
		Return a reference to the one and only Classic2Encapsulation.
	*/
	static public Encapsulation singleton( )
	{
		if( singleton == null )
			singleton = new Classic2Encapsulation();
		return( singleton );
	}

	public boolean isMessageError(String str)
	{
		// This format never reports an error frame.
		return(false);
	}
	public int[] getErrorCode(String s)
	{
		// Uses the same sentinel AbstractEncapsulation returns for a short error response.
		int[] acCodes ={Integer.MIN_VALUE};
		Log.write("getErrorCode() is NOT supported by ClassicEncapsulation","");
		return(acCodes);
	}
	
	
	  
}
