package com.jalririx.tc.core.rt;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

/***************************************************************************
 * Represents a specification of how a bit range of a given byte array field
 * of a result message is copied into a field of a structure.
 *
 * The following example demonstrates the usage of a 
 * reversebytearrayRule in the ReverseSMML file:
 * 
 * <pre>
 * <code><ReverseSMML>
 * <model name="DN-RFC3511_TEST">
 * 	<reverseruleset name="DRIVERINFO.RSP">
 * 		<structure name="TestResult"/>
 * 		<reversebytearrayRule fromField="test_result_buffer" toField="runNumber" 
 * 			fromStruct="DRIVERINFO.RSP" toStruct="TestResult" toBitIndex="0" toBitLength="2" /> 
 * 	</reverseruleset>
 * </model>
 * </ReverseSMML></code>
 * </pre>
 * 
 * The attributes have the following semantics:
 * 
 * <dl>
 * <dt><code>fromField</code> field in the message from which to copy</dt>
 * <dt><code>toField</code> field to which value is copied</dt>
 * <dt><code>fromStruct</code> structure from which to copy</dt>
 * <dt><code>toStruct</code> structure to which to copy</dt>
 * <dt><code>toBitIndex</code> Bit index in the source array at which copying starts</dt>
 * <dt><code>toBitLength</code> Number of bits to copy</dt>
 * 
 * </dl>
 * 
 * 
 ***************************************************************************
 */
public class ReverseByteArrayRule implements ReverseRule
{
    /**
     * Abstraction of @fromField in the file.
     */
    String strFromField=null;

    /**
     * Abstraction of @toField in the file.
     */
    String strToField=null;

    /**
     * Abstraction of @fromStruct in the file.
     */
    String strFromStruct=null;

    /**
     * Abstraction of @toStruct in the file.
     */
    String strToStruct=null;
    
    /**
     * Kept as text and parsed with Integer.decode on every execute, so decimal, 0x hex and
     * leading-zero octal are accepted, and a malformed value fails only then, with
     * NumberFormatException. Bit 0 is the least significant bit of the last byte of the source
     * array.
     */
    String strToBitIndex;
    String strToBitLength;
    
    /**
     * Constructs a copyrule from an element in an SMML file.
     *
     * @param   elemCopyRule The xml element which contains the copyrule
     *                       information.
     **************************************************************************
     */
    public ReverseByteArrayRule(Element elemCopyRule)
    {
        strFromField = elemCopyRule.getAttribute("fromField");
        strToField   = elemCopyRule.getAttribute("toField");
        strFromStruct= elemCopyRule.getAttribute("fromStruct");
        strToStruct  = elemCopyRule.getAttribute("toStruct");
        strToBitIndex= elemCopyRule.getAttribute("toBitIndex");
        strToBitLength= elemCopyRule.getAttribute("toBitLength");
    }

    
	/**
	 * Constructs a copyrule from supplied strings
	 *  
	 * @param strFromField   The field of the FirmwareMessage from
	 */
	public ReverseByteArrayRule( 
			String strFromField, 
			String strToField,
			String strFromStruct,
			String strToStruct,
			String strToBitIndex,
			String strToBitLength)
	{	
		this.strFromField=strFromField;
		this.strToField = strToField;
		this.strFromStruct=strFromStruct;
		this.strToStruct=strToStruct;
		this.strToBitIndex=strToBitIndex;
		this.strToBitLength=strToBitLength;
	}
    
	/**
	 * Returns the class name of the rule.
     *
     * @return The class name
	 **************************************************************************
	 */
	public String getName()
	{
		return new String("ReverseByteArrayRule");
	}

    /**
     * Returns a formatted string with rule information.
     * 
     * This method is overridden here, in order to display the rule in
     * a convenient format in logfiles.
     * 
     * @return              A string containing the rules.
     **************************************************************************
     */
    public String toString()
    {
        return new StringBuffer()
		.append("\n   <ReverseByteArrayRule fromField=\"").append(strFromField).append("\"")
		.append("\n             toField=\"").append(strToField).append("\"")
		.append("\n             fromStruct=\"").append(strFromStruct).append("\"")
		.append("\n             toStructFamily=\"").append(strToStruct).append("\"")
		.append("\n\t\t\t   toBitIndex=\"").append(strToBitIndex).append("\"")
		.append("\n\t\t\t   toBitLength=\"").append(strToBitLength).append("\"")
		.append("\n   />").toString();
    }

    
	/**
	 * Copies a bit range of one byte array field into a structure field.
     *
     * @param message The result message containing the field
     *
     * @param result  The result from which to take the field.
     *
     * @param listStructures A list of structures, some of which may have
     *                       the field to be modified.
	 * 
	 * @return              Always false.
     *
	 * @throws TCException  In case of an error.
	 *************************************************************************
	 */
	public boolean execute(FirmwareMessage message,PropertyContainer result,
       Collection listStructures) throws TCException
	{
		Property p_Source=(Property)null;
		Property p_Destination=(Property)null;
		boolean bResult = false;

		// Find property in Result
		p_Source=result.getProperty(strFromField);
		// A missing source field is skipped silently and nothing is written. ReverseCopyRule
		// throws in the same case.
		if(p_Source != null)
		{
			// Find correct Structure Family
			Structure s_Result = (Structure)null;
			Iterator iter = listStructures.iterator();
			boolean success = false;
			while(iter.hasNext())
			{
				s_Result=(Structure)iter.next();
				// The first structure whose template name matches is used, so later structures
				// with the same name are never filled.
				if(s_Result.getStructureTemplate().getName().equals(strToStruct))
				{	
					success = true;
					break;
				}
			}
			// The flag is tested rather than s_Result, because after a fruitless search s_Result
			// still holds the last structure examined.
			if(!success)
				throw new TCException(
				"not found: '"+strToStruct+"' in the list of structures");

			// Find Property in Structure
            p_Destination = s_Result.getProperty(strToField);
			if(p_Destination == null)
				throw new TCException(
					"Property not found: '"+strToField+"' in the Schema Structure");

			byte[] tempArray = p_Source.getValueByteArray() ;
			int startBit=Integer.decode(strToBitIndex).intValue();
			// endBit is inclusive: toBitIndex=0 and toBitLength=2 give startBit 0 and endBit 1.
			int endBit=startBit+Integer.decode(strToBitLength).intValue()-1;
			
			byte[] value = getBytes(tempArray, startBit, endBit);
			
			// Set the value of the property
			p_Destination.setValue(value,0);			
		}

		// Always false, so callers cannot tell whether a value was written.
		return bResult;
	}
	
	/**
	 * Returns bits startBit..endBit, with startBit <= endBit, counted from the least significant
	 * bit of the last byte. endBit/8 must stay below inputData.length or indexing fails. Middle
	 * bytes are copied unchanged.
	 */
	private byte[] getBytes(byte[] inputData, int startBit, int endBit)
	{
		// Bit numbering runs from the end of the array, so startByte >= endByte. Example: for 4
		// bytes, bits 4..11 give startByte 3, endByte 2 and arrayLength 2.
		int startByte = inputData.length - 1 - startBit/8 ;
		int endByte = inputData.length - 1 - endBit/8 ;

		int arrayLength = Math.abs(endByte - startByte) + 1 ;

		byte[] tempArray = new byte[arrayLength];

		int incrementFactor = 0;

		if (startByte > endByte)
		{
			incrementFactor = -1;
		}
		else
		{
			incrementFactor = 1;
		}

		// Copies from startByte toward endByte, so tempArray[0] holds the byte with the lowest
		// bits.
		for (int index = startByte, arrayIndex = 0; arrayIndex < tempArray.length ; index = index + incrementFactor, arrayIndex++)
		{
			tempArray[arrayIndex] = inputData[index];
		}

		// Only one byte
		if (tempArray.length ==1 )
		{
			// For a single byte the selected bits are shifted down to bit 0. In the multi-byte
			// case below they keep their original positions within each byte.
			tempArray[0] = modifyStartAndEnd(tempArray[0],startBit,endBit);
			return tempArray ;
		}

		// The first byte keeps bits startBit%8..7 and the last byte keeps bits 0..endBit%8. For
		// bits 4..11 that is the upper half of input[3] and the lower half of input[2].
		int modulus = startBit%8 ;

		// Modify the data of the first byte
		tempArray[0] = modifyStart(tempArray[0],modulus);

		modulus = endBit%8 ;
		// Modify the data of the last byte
		tempArray[arrayLength - 1] = modifyEnd(tempArray[arrayLength - 1],modulus);

		// Return the reversed byte array
		byte[] reversedTempArray = new byte[arrayLength] ;

		// Undoes the reversed copy order, so the byte holding the highest bits comes first, as in
		// the source.
		for (int index = arrayLength - 1 , reversIndex = 0 ; index >= 0 ; index--,reversIndex++ )
			reversedTempArray[reversIndex] = tempArray[index] ;

		tempArray = reversedTempArray ;
		reversedTempArray = null ;

		return tempArray ;
	}

	/**
	 * Clears the bits below startIndex and leaves the rest in place: 0b10110110 with 4 gives
	 * 0b10110000. The mask never exceeds 128, so sign extension of inputData does not affect the
	 * result.
	 */
	private byte modifyStart(byte inputData,int startIndex)
	{
		int mask = 1 ;
		int returnValue = 0 ;
		boolean bitApplicable = false ;

		// Clears the bits below startIndex and keeps the others in place
		for (int index = 0 ; index < 8 ; index++)
		{
			if( index < startIndex )
			{
				mask = mask * 2 ;
			}
			else
			{
				bitApplicable = ((inputData) & mask) != 0 ;
				returnValue = returnValue + (mask) * ((bitApplicable)?1:0) ;
				mask = mask * 2 ;
			}
		}

		return (byte)(returnValue);
	}

	/**
	 * Keeps bits 0..endIndex in place and clears the rest. mask and returnMask advance together,
	 * so nothing is shifted: 0b10110110 with 3 gives 0b0110.
	 */
	private byte modifyEnd(byte inputData,int endIndex)
	{
		boolean bitApplicable = false ;
		int returnValue = 0 ;
		int mask = 1 ;
		int returnMask = 1 ;

		for (int index = 0 ; index <= endIndex ; index++)
		{
			bitApplicable = ((inputData) & mask) != 0 ;

			/*
			If Bit Applicable true the(Return Value + (Return mask * 1)) is executed,
			else (Return Value + (Return Mask * 0)) is executed.
			After that Mask is multiplied by 2 for next bit */

			returnValue = returnValue + (returnMask) * ((bitApplicable)?1:0) ;
			mask = mask * 2 ;
			//Shift the returnMask if the execution falls in required range.
			returnMask = returnMask * 2 ;
		}

		return (byte)(returnValue);
	}

	/**
	 * Extracts bits startIndex..endIndex of one byte and shifts them down to bit 0: 0b10110110
	 * with 2..5 gives 0b1101. Both indices are reduced mod 8 because callers pass absolute bit
	 * positions. Both lie in the same byte, so start%8 <= end%8.
	 */
	private byte modifyStartAndEnd(byte inputData,int startIndex,int endIndex)
	{
		startIndex = startIndex%8 ;
		endIndex = endIndex%8 ;

		boolean bitApplicable = false ;
		int returnValue = 0 ;
		int mask = 1 ;
		int returnMask = 1 ;

		for (int index = 0 ; index < startIndex ; index++)
		{
			mask = mask * 2 ;
		}

		for (int index = startIndex ; index <= endIndex ; index++)
		{
			bitApplicable = ((inputData) & mask) != 0 ;

			/*
			If Bit Applicable true the(Return Value + (Return mask * 1)) is executed,
			else (Return Value + (Return Mask * 0)) is executed.
			After that Mask is multiplied by 2 for next bit */

			returnValue = returnValue + (returnMask) * ((bitApplicable)?1:0) ;
			mask = mask * 2 ;
			returnMask = returnMask * 2 ;
		}

		return (byte)(returnValue);
	}
}
