package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;
import com.jalririx.tc.core.pcm.AbstractProperty;
import com.jalririx.tc.core.pcm.Int16u;
import com.jalririx.tc.core.pcm.Int32u;
import com.jalririx.tc.core.pcm.Int8u;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.StringTokenizer;

/** 
 * Provides various static methods for many Comm-Classes.
 * Also provides the log levels for logging all communication.
 */
public class Utility
{
    /**
     * Log level for logging errors
     */
    public final static LogMetaInfo LEVEL_ERROR       = LogMetaInfo.LEVEL_ERROR;
    
    /**
     * Log level for logging debug information
     */
    public final static LogMetaInfo LEVEL_DEBUG         = LogMetaInfo.LEVEL_DEBUG;
    
    /**
     * Log level for logging processed packets
     */
    public final static LogMetaInfo LEVEL_ENCODING     = new LogMetaInfo("level=encoding");
   
    /**
     * Log level for logging data in PropertyTree from and to GUI 
     */      
    public final static LogMetaInfo LEVEL_PROPERTYCOMM = new LogMetaInfo("level=property_comm");
    
    /**
     * Log level for raw_comm action C 
     */             
    public final static LogMetaInfo LEVEL_RAWCOMM_ACTION_C  = new LogMetaInfo("level=raw_comm,action=c"); // C = command send to card        
    /**
     * Log level for raw_comm action D 
     */                 
    public final static LogMetaInfo LEVEL_RAWCOMM_ACTION_D  = new LogMetaInfo("level=raw_comm,action=d"); // D = database report from card    
    /**
     * Log level for raw_comm action I 
     */                     
    public final static LogMetaInfo LEVEL_RAWCOMM_ACTION_I  = new LogMetaInfo("level=raw_comm,action=i"); // I = informative report from card 
    
    /**
     * Log level for raw_comm action O 
     */                     
    public final static LogMetaInfo LEVEL_RAWCOMM_ACTION_O  = new LogMetaInfo("level=raw_comm,action=o"); // O = output to debug console       
    
    /**
     * Log level for raw_comm action Q 
     */                     
    public final static LogMetaInfo LEVEL_RAWCOMM_ACTION_Q  = new LogMetaInfo("level=raw_comm,action=q"); // Q = query sent to the card        
           
    /**
     * Used in the constructors after the response of the card is received.
     * This reads until the message ends with "\r\n>>" or "\r\nSM>>", or until
     * a "CARD" header line reports a free value of 0 (then ">>" is appended).
     *
     * @param  theStream Input stream from the card.
     * @return The response message as a String.
     * @throws TCException An I/O exception has occurred..
     */
    public static String getIncomingMessage(SMBConnection theStream) throws TCException
    {
        String str = "";
        // Reads a single byte per call, so the loop can stop right at the terminator without
        // taking further bytes from the stream.
        byte[] chars = new byte[1];

        while (true)
        {
            // A read returning 0 or less just loops again. The method returns only on one of the
            // endings checked below.
            if (theStream.read(chars, 0, 1) > 0)
            {
                // !!! DO NOT ADD LOGGING HERE !!!
                str = str.concat(new String(chars));

                // Checked before the CARD test, so a prompt ending stops reading even in a CARD
                // reply.
                if (str.endsWith("\r\n>>") || str.endsWith("\r\nSM>>"))
                {
                    break;
                }

                // multi byte header
                if (str.startsWith("CARD") && str.endsWith("\r\n"))
                {
                    // example
                    // CARD mem 62208 free 15
                    // CARD [class_name] [primary_level_name] free [secondary_level_value]
                    //      1       2             3           4       5        6

                    StringTokenizer st = new StringTokenizer(str, " ");

                    // The whole accumulated text is split on spaces only, so the fifth token comes
                    // from the start of the message. Fewer than five tokens makes nextToken throw
                    // NoSuchElementException, which is unchecked.
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                    String strFree = st.nextToken();

                    // Check "free" value, if 0, then no more lines and return
                    if (strFree.trim().equals("0"))
                    {
                        // Appending ">>" gives this reply the same ending as a prompt-terminated
                        // one.
                        str += ">>";
                        break;
                    }
                }
            }
        }

        return str;
    }

    /**
     * Encode the bytes with the 4-3 encoder: every 3 bytes become 4 characters.
     *
     * @param byInput  Input stream to be encoded
     * @return The encoded input stream
     */
    public static CharList encode43(CharList byInput)
    {
        // Same 3-to-4 packing as UUEncoding.encode, but with no header. Output length is n +
        // ceil(n/3): 4 bytes give 6 chars, and empty input gives an empty list.
        CharList byOutput       = new CharList();
        int      iadjustedChar = 0;
        int      inputLength    = byInput.size();

        for (int i = 0; i < inputLength; i += 3)
        {
            // 1) retrieve next three bytes
            int[] ta = new int[3];
            int count2 = Math.min(inputLength - i, 3);
            for (int j = 0; j < count2; j++)
                ta[j] = byInput.getChar(i + j);

            // 2) now convert 3 to 4 bytes
            int[] ti = new int[4];
            // Example: 'A' (0x41) gives 16 and 16, so the output is "@@".
            ti[0] =  (ta[0] & 0xfc) >> 2;
            ti[1] =  ((ta[0] & 0x03) << 4) + ((ta[1] & 0xf0) >> 4);

            // 3) special cases
            if(count2 > 1)
            {
                ti[2] =  ((ta[1] & 0x0f) << 2) + ((ta[2] & 0xc0) >> 6);
                if(count2 > 2)
                {
                    ti[3] =  ta[2] & 0x3f;
                }
            }

            for (int j = 0; j < count2 + 1; j++)
            {
                iadjustedChar = ti[j] + 0x30;
                byOutput.addChar(iadjustedChar);
            }
        }

        return byOutput;
    }

    /**
     * Change the given integer to its upper case hex string representation.
     *
     * @param  value : The integer which should be converted to a hex string.
     * @return The hex string representation of the integer.
     */
    public static String hexString(int value)
    {
    	// Signed conversion: 255 gives "FF", while -1 gives "-1", not "FFFFFFFF".
    	return Integer.toString(value, 16).toUpperCase();
    }

    /**
     * Change the given String to a string containing hexa decimal
     * characters, two per character.
     *
     * @param  strValue : The String which should be converted to hex
     *                        characters.
     * @return The hex string representation of the string.
     */
    public static String toHexString(String strValue)
    {
        StringBuffer buffer = new StringBuffer();
        String       strHex;

        for (int i=0; i < strValue.length(); i++)
        {
	        // only the low byte of each char is used
			strHex = Integer.toHexString(0x00ff & strValue.charAt(i)).toUpperCase();

			// Pads single digits so that every char yields exactly two digits, e.g. '\n' gives
			// "0A".
			if (strHex.length() == 1)
			{
			    buffer.append("0");
			}
			buffer.append(strHex);
	    }

        return buffer.toString();
    }

    /**
     * Change the given integer to its hex string representation, padded
     * with leading zeros to at least 'size' characters.
     * Examples with size 4:
     * hex(16) --> "0010"        hex(15) --> "000F"
     * hex(0) --> "0000"         hex(65535) --> "FFFF"
     *
     * @param  value: The integer which should be converted to a hex string.
     * @param  size: The minimum length of the result.
     * @return The padded hex string representation of the integer.
     */
    public static String padHexString(int value, int size)
    {
        String temp = hexString(value);
        // Longer results are not truncated: padHexString(0x12345, 4) gives "12345".
        if (temp.length()<size)
        {
            int diff = size-temp.length();
            for (int i=0; i<diff; i++)
            {
                temp = "0"+temp;
            }
            return temp;
        }
        else
        {
            return temp;
        }
    }

    /**
     * Convert an integer into its byte-wise checksum.
     * The integer is seen as a stream of 4 bytes, each used as unsigned byte,
     * and the sum of these 4 bytes is returned.
     *
     * example: zero itself: [00 00 00 00] = 0
     * [FF FF FF FF] = 255*4
     * [00 00 01 00] = 1
     *
     * @param value: The value of which the byte-wise checksum should be calculated.
     * @return The byte-wise checksum.
     */
    public static int byteChecksumFromInt(int value)
    {
        // The unsigned shift plus mask stops the sign bit from spreading. Example: 0x01020304
        // gives 1+2+3+4 = 10, and the maximum is 1020.
        int sum = (value >>> 24) & 0xFF;
        sum = sum + ((value >>> 16) & 0xFF) + ((value >>> 8) & 0xFF) + (value & 0xFF);

        return sum;
    }

    /**
     * Is for logging the transmitted strings.
     *
     * @param  info: The information that serves as comment for the logging.
     * @param  dataToPrint: The data in this message will be printed as a String.
     */
    public static void writeBinary(String info, String dataToPrint)
    {
        Log.writeBinary(info, dataToPrint);
    }

    /** Write binary log
     * @param infoPre pre information
     * @param infoPost post information
     */
    public static void writeBinary(String infoPre, LogMetaInfo infoPost)
    {
        Log.writeBinary(infoPre, infoPost);
    }

    /**
     * Creates a Int8u-PropertyObject with the given value printed as String in the ValueString.
     * @return       The Int8u-Object created with 'value'.
     */
    public static Int8u newInt8u(int value)
    {
        // The property info has count 1. The value is passed on as its decimal string.
        Int8u int8u= new Int8u(AbstractProperty.createValidPropertyInfo("", "Int8u", 1, true, null, null, null));
        int8u.setValue(""+value);
        return int8u;
    }

    /**
     * Creates a Int16u-PropertyObject with the given value printed as String in the ValueString.
     * @return       The Int16u-Object created with 'value'.
     */
    public static Int16u newInt16u(int value)
    {
        Int16u int16u   = new Int16u(AbstractProperty.createValidPropertyInfo("", "Int16u", 1, true, null, null, null));
        int16u.setValue(""+value);
        return int16u;
    }

    /**
     * Creates a Int32u-PropertyObject with the given value printed as String in the ValueString.
     * @return       The Int32u-Object created with 'value'.
     */
    public static Int32u newInt32u(long value)
    {
        Int32u int32u   = new Int32u(AbstractProperty.createValidPropertyInfo("", "Int32u", 1, true, null, null, null));
        int32u.setValue(""+value);
        return int32u;
    }

    /**
     * Creates a Int16u-PropertyObject from the given String and offset.
     * This uses Utility.newInt16u(): the result of this function call
     * will be returned.
     *
     * @param value : The String from which the property should be
     *                created. The new property must have 2
     *                bytes of space from offset.
     * @param offset: The reference start position in the String.
     * @return      : The Int16u-Object filled with 1 element.
     */
    public static Int16u getInt16u(String value, int offset) throws IndexOutOfBoundsException, NullPointerException
    {
        char temp = value.charAt(offset);
         int a = (temp & 0xFF) << 8;
        temp = value.charAt(offset+1);
         int b = (temp & 0xFF);

        return Utility.newInt16u(a|b);
    }

    /**
     * Creates a String from the given Int16u-property and offset.
     * Example of using this:
     * CharList helper = new CharList(byValueContainer_PARSING);
     * Utility.putInt16u(cplfile.getProperty("BufferSize"),helper.toString(),2);
     *
     * @param prop  : The Int16u-Object filled with 1 element, which value is
     *                written into the String. The String must have at
     *                least 2 bytes of space from the offset.
     * @param value : The String from which the property should be
     *                modified.
     * @param offset: The reference start position in the String.
     * @return      : The modified String.
     */
    public static String putInt16u(Int16u prop, String value, int offset) throws IndexOutOfBoundsException, NullPointerException
    {
        char[] temp = new char[2];
        Utility.getChars(prop,temp,0);
        // Replaces exactly 2 chars at offset and keeps the string length. Requires offset+2 <=
        // length, otherwise substring throws.
        return new String(value.substring(0,offset)+new String(temp)+value.substring(offset+2));
    }

    /**
     * Creates a Int32u-PropertyObject from the given String and offset.
     * This uses Utility.newInt32u(): the result of this function call
     * will be returned.
     *
     * @param value : The String from which the property should be
     *                created. The new property must have 4
     *                bytes of space from offset.
     * @param offset: The reference start position in the String.
     * @return      : The Int32u-Object filled with 1 element.
     */
    public static Int32u getInt32u(String value, int offset) throws IndexOutOfBoundsException, NullPointerException
    {
        char temp1 = value.charAt(offset);
         // The cast to long before shifting keeps a high byte of 0x80 or more positive. Example:
         // 0xFF gives 0xFF000000 = 4278190080.
         long a = (long)(temp1 & 0xFF) << 24;
        temp1 = value.charAt(offset+1);
         long b = (long)(temp1 & 0xFF) << 16;

        char temp2 = value.charAt(offset+2);
         long c = (long)(temp2 & 0xFF) << 8;
        temp2 = value.charAt(offset+3);
         long d = (temp2 & 0xFF);

        return Utility.newInt32u(a|b|c|d);
    }

    /**
     * Creates a String from the given Int32u-property and offset.
     * Example of using this:
     * CharList helper = new CharList(byValueContainer_PARSING);
     * Utility.putInt32u(cplfile.getProperty("BufferSize"),helper.toString(),2);
     *
     * @param prop  : The Int32u-Object filled with 1 element, which value is
     *                written into the String. The String must have at
     *                least 4 bytes of space from the offset.
     * @param value : The String from which the property should be
     *                modified.
     * @param offset: The reference start position in the String.
     * @return      : The modified String.
     */
    public static String putInt32u(Int32u prop, String value, int offset) throws IndexOutOfBoundsException, NullPointerException
    {
        char[] temp = new char[4];
        Utility.getChars(prop,temp,0);
        // Replaces exactly 4 chars at offset; requires offset+4 <= length.
        return new String(value.substring(0,offset)+new String(temp)+value.substring(offset+4));
    }

    /**
     * Creates a Int8u-PropertyObject from the given String and offset.
     * This uses Utility.newInt8u(): the result of this function call
     * will be returned.
     *
     * @param value : The String from which the property should be
     *                created. The new property must have 1
     *                bytes of space from offset.
     * @param offset: The reference start position in the String.
     * @return      : The Int8u-Object filled with 1 element.
     */
    public static Int8u getInt8u(String value, int offset) throws IndexOutOfBoundsException, NullPointerException
    {
        char temp = value.charAt(offset);
        // The mask keeps the value in 0..255.
        temp = (char)(temp & 0xFF);

        return Utility.newInt8u(temp);
    }

    /**
     * Creates a String from the given Int8u-PropertyObject and offset.
     * Example of using this:
     * CharList helper = new CharList(byValueContainer_PARSING);
     * Utility.putInt8u(cplfile.getProperty("BufferSize"),helper.toString(),2);
     *
     * @param prop  : The Int8u-Object filled with 1 element, which value is
     *                written into the String. The String must have at
     *                least 1 byte of space from the offset.
     * @param value : The String from which the property should be
     *                modified.
     * @param offset: The reference start position in the String.
     * @return      : The modified String.
     */
    public static String putInt8u(Int8u prop, String value, int offset) throws IndexOutOfBoundsException, NullPointerException
    {
        char[] temp = new char[1];
        Utility.getChars(prop,temp,0);
        // Replaces exactly 1 char at offset; requires offset < length.
        return new String(value.substring(0,offset)+new String(temp)+value.substring(offset+1));
    }

    /**
     * Takes the first byte of each of the first 'length' Int8u-Properties
     * and returns them as one String.
     * 
     * @param values : The Int8u-properties
     * @param length : The number of properties to use.
     * @return: The String built from the property values.
     */
    public static String Int8usToString(Int8u[] values, int length)
    {
        char chars[] = new char[length];
        for (int i=0; i<length; i++)
        {
            // Uses only the first byte of each property. length must not exceed values.length.
            chars[i] = (char)values[i].getValueByteArray()[0];
        }

        return new String(chars);
    }

    /**
     * This calculates the gap.  
     * <p>
     * To calculate the gap we need the following informations : 
	 *
	 * 1) :	<Port>.lineSpeed
	 * 2) :	<Port>.crcSize
	 * 3) :	<PhysicalTransmission>.frameLength
	 * 4) :	<PhysicalTransmission>.transmitRate
	 * 5) : The 64 bits overhead
	 *
	 * gap = lineSpeed / transmitRate - frameLength * 8 - 64 - crcSize
     * </p>
     * @param propCircuitTransmission :   The container from which the 4 parameters can be accessed.
     * @param propDstField :   The destination property to be filled with the results.
     * @return                :  the gap value in the form of a long (as a String). 
     * @throws TCException : If one or more of the following values are not correct or could not been found in the cpl-files.  
     * 						  port.lineSpeed, port.crcSize
	 *						  circuitTransmission.transmitRate, circuitTransmission.frameLength.
     */
    public static String convertingRateToGap(PropertyContainerImpl propCircuitTransmission, Property propDstField) throws TCException
 
    {  
    	// test the inputs
    	if ( null == propDstField )
    		throw new TCException("Utility::convertRateToGap: propDstField = null"); 
    	// test the container name
    	if (null == propCircuitTransmission)
    		throw new TCException("Utility::convertRateToGap: given a proptery container=null");
    	// The name must match exactly; a container with any other name is rejected before any
    	// value is read.
    	if (!propCircuitTransmission.getName().equals("PhysicalTransmission"))
    		throw new TCException("Utility::convertRateToGap: the required arguments must be the circuit transmission container. "+
    							  "the given container is :'"+propCircuitTransmission.getName()+"'.");
		
    	
    	final long BITS_PER_BYTE              = 8;       // get the number of bits pro bytes 
    	// 8 preamble bytes give 64 bits, which is the whole of OTHER_ADDS_IN_SPEED_IN_BITS.
    	final long PREAMBLE_OVERHEAD_IN_BITS  = 8*BITS_PER_BYTE;
    	final long OTHER_ADDS_IN_SPEED_IN_BITS= PREAMBLE_OVERHEAD_IN_BITS;  		
		      long gapInBits                  = 0;
		
		// retrieve the Port container, get the line speed and the CRC size
    	
		PropertyContainerImpl propPort = (PropertyContainerImpl) propCircuitTransmission.getParent();
    	// Walks up through the ancestors until one is named "Port". Reaching the root without a
    	// match leaves null.
    	while (propPort != null && !propPort.getName().equals("Port")) // retrieve the Port properties
    		propPort            = (PropertyContainerImpl) propPort.getParent();
		if ( propPort == null )
			throw new TCException("Utility::convertRateToGap: could not find the 'Port' container.");
			
		Property propLineSpeedField = propPort.getProperty("lineSpeed");
		Property propCRCSizeField   = propPort.getProperty("crcSize");
		long sizeCRCInBits;
		// Only "crc32" and "crc16" are accepted; any other text throws.
		if ( propCRCSizeField.getValue().equals("crc32"))
			sizeCRCInBits = 32;
		else if ( propCRCSizeField.getValue().equals("crc16"))
			sizeCRCInBits = 16;
		else
			throw new TCException("Utility::convertRateToGap: unknow crcSize: '"+propCRCSizeField.getValue()+"'");
			
		// Retrieve frame length and transmit rate
		Property propFrameLengthField = propCircuitTransmission.getProperty("frameLength");
		Property propTransmitRateField = propCircuitTransmission.getProperty("transmitRate");
			
		// Integer division truncates before the subtractions. Example: 1000000000/1000000 = 1000,
		// minus 64*8 = 512, minus 64+32 gives 392. A zero transmitRate throws ArithmeticException,
		// and values above Integer.MAX_VALUE throw NumberFormatException, neither wrapped in
		// TCException. A negative result is stored as it is.
		gapInBits  = Integer.parseInt(propLineSpeedField.getValue())/Integer.parseInt(propTransmitRateField.getValue());
		gapInBits -= Integer.parseInt(propFrameLengthField.getValue())*BITS_PER_BYTE;
		gapInBits -= OTHER_ADDS_IN_SPEED_IN_BITS+sizeCRCInBits;
		
		// set the calculated gapInBit in the property field.				
		propDstField.setValue(Long.toString(gapInBits));
		
		return Long.toString(gapInBits);
    }

    /**
     * This method executes additional function from this utility class.  
     * @param strFunction : The name of the function, e.g. "ConvertingRateToGap".
     * @param propSource : This container contains the source parameters of the given function.
     * @param propDstField : This is the destination property of the given function.
     * @return : The result of the function after the execution or an exception if an error occur during the execution of the operation
     * @throws TCException : If the function is unknown or something had been wrong during the execution of the required operation.
     */
    public static String execute(String strFunction,PropertyContainer propSource,Property propDstField) throws TCException
    {
    	// Matching is exact and case-sensitive. A source that is not a PropertyContainerImpl
    	// throws ClassCastException during the call.
    	if ( strFunction.equals("ConvertingRateToGap"))
    		return convertingRateToGap((PropertyContainerImpl)propSource,propDstField);
    	
    	throw new TCException("Could not find the function: '"+strFunction + "'.");
    }

    /**
     * Creates chars from a Property like e.g. Int32u.
     * @param propValue: This is the Property from which the chars should be taken.
     * @param byDestination: The taken chars are inserted into this char array.
     * @param offset: The index in the array at which the chars should be written.
     */
    public static void getChars(Property propValue, char[] byDestination, int offset)
    {
        // Writes count × element-length chars starting at offset, element j at offset + j*length.
        // The array must hold them all or the write throws ArrayIndexOutOfBoundsException.
        int c = propValue.getPropertyInfo().getCount();
        for (int j=0; j<c; j++) // Val Loop
        {
            byte[] bytes = propValue.getValueByteArray(j);
            for (int i=0; i<bytes.length; i++) // Con Loop
            {
                byDestination[i+offset+j*bytes.length] = (char)(bytes[i]);
            }
        }
    }

    /**
     * Returns the Property value bytes as CharList.
     * @param propValue: The property which should be transformed.
     * @return The property as CharList.
     */
    public static CharList toChars(Property propValue)
    {
        byte[] bytes = propValue.getValueByteArray();

        CharList   byDestination = new CharList();

        for (int i=0; i<bytes.length; i++) // Con Loop
        {
            // The same sign extension applies here before each byte is added.
            byDestination.addChar((char)bytes[i]);
        }
        return byDestination;
    }

    /**
     * Applies the CharList to the internal property.
     * Properties larger than 8 bytes take the whole CharList.
     *
     * @param byInput: The CharList from which the value should be taken.
     * @param offset: The index at which the CharList should be read.
     * @param propDestination: The property which corresponds to the internal property structure.
     * @return The number of chars consumed.
     */
    public static int fromChars(Property propDestination, CharList byInput, int offset)
    {
        int j =0;
        int c = propDestination.getPropertyInfo().getCount();
        int size = 0;

        for (j=0; j<c; j++) // Val Loop
        {
            // Elements of up to 8 bytes are read from offset + j*size. Example: count 3, size 2,
            // offset 5 reads chars 5..10 and returns 6.
            size = propDestination.getPropSizeInBytes();

            if(size <= 8)
            {
                byte[] bytes = new byte[size];

                for (int i=0; i<size; i++) // Con Loop
                {
                    bytes[i] = (byte)byInput.getChar(i+offset+j*size);
                }
                propDestination.setValue(bytes, j);
            }
            else
            {
                // Larger properties take the whole list, ignoring offset, and report its full size
                // as consumed.
                propDestination.setValue(byInput.toByteArray());
                return byInput.size();
            }
        }

        // With count 0 nothing is read and 0 is returned.
        int offsetAdd = c*size;

        return offsetAdd;
    }

    /**
     * The Int32u-value will be substracted by 'minus'.
     * @param counter   The Int32u-object which value should be decreased
     * @param minus     The value which should be subtracted from 'counter'
     * @return The value ('counter'.toInt() - minus)
     */
    public static int minus(Int32u counter, int minus)
    {
        // parseLong covers the full Int32u range, as in compareTo; the result is cast back to int.
        return (int)(Long.parseLong(counter.getValue()) - minus);
    }

    /**
     * The Int32u-value will be added by 'plus'.
     * @param counter   The Int32u-object which value should be added
     * @param plus      The value which should be added to 'counter'
     * @return ('counter'.toInt() + plus)
     */
    public static Int32u plus(Int32u counter, int plus)
    {
        return Utility.newInt32u(Long.parseLong(counter.getValue()) + plus);
    }

    /**
     * The function compares two values, the Int32u variable  'counter' and 'compare'.
     *
     * @param   counter      The Int32u-value which should be compared to 'compare'.
     * @param   compare     The integer which should be compared to 'counter'.
     * @return              The return and output values of compareTo are:  0,-1,+1.
     */
    public static int compareTo(Int32u counter, int compare)
    {
        long ic = Long.parseLong(counter.getValue());
        long ip = (long)compare;
        if (ic < ip)
        {
            return -1;
        }
        else if (ic > ip)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Return the name for an instrument card file.
     * the result is pattern e.g. "F4692CT.cel";
     * at most 8 chars, so we remove the white spaces from the ethernetModel and add ".cel"
     *
     * @param ethernetModel : The name of the ethernet model e.g. "F4692C T"
     */
    public static String getFileNameForCardModel(String ethernetModel)
    {
        if (null == ethernetModel)
        {
            return null;
        }
        else
        {
            int count = 0;
            StringBuffer buffer = new StringBuffer();

            for (int i=0; i<ethernetModel.length(); i++)
            {
                // Spaces are skipped and do not count toward the limit of 8 kept characters.
                // "F4692C T" gives "F4692CT.cel", an empty string gives ".cel", and null gives
                // null.
                if (count==8)
                {
                    break;
                }

                if (ethernetModel.charAt(i)==' ')
                {
                    continue;
                }
                else
                {
                    buffer.append(ethernetModel.charAt(i));
                    count++;
                }
            }

            buffer.append(".cel");

            return buffer.toString();
        }
    }

}
