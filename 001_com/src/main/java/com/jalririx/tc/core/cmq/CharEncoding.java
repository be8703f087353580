package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

/**
	CharEncoding is an {@link Encoding} based on {@link DecimalEncoding}
	that decodes data into a list of characters.
*/
public class CharEncoding
    extends DecimalEncoding
{
	/** Overrides 
	    {@link DecimalEncoding#decode}
	    to turn
	    a String of ASCII characters into 
	    a list of characters
	 
	    @param  encodedData is a String of ASCII characters; surrounding whitespace is dropped
	    @param  outgoing is not used
	    @return the list of characters
	*/
	public  CharList decode(String encodedData, FirmwareMessage outgoing )
	 throws TCException
	{
	    CharList decodedData = new CharList();
	    // trim drops leading and trailing chars at or below space. " ab\r\n" decodes to 'a','b'.
	    String trimmedData = encodedData.trim();
	    
	
    	// One entry per char, so the size equals the trimmed length.
    	for (int i = 0; i < trimmedData.length(); i++)
    		decodedData.addChar(trimmedData.charAt(i));
	    Log.write("Robin: CharEncoding: decodedData="+decodedData+"length = "+ decodedData.size() +"encodedData.length="+encodedData.length(), "level=error");
	    return decodedData;
	}
	    
	
	/** The shared instance. */
	static protected Encoding singleton = null;
	/** Returns the shared instance, creating it on first use. */
	static public Encoding singleton()
	{
	    if (singleton == null)
	        singleton = new CharEncoding();
	    return singleton;
	}
  	
    
}
