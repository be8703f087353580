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
 * Represents a specification of how a given field of a result message
 * needs to be copied from the Result into a structure.
 *
 * The following example demonstrates the usage of a
 * reversecopyRule in the ReverseSMML file:
 * <pre>
 * 
 * <code>
 * <ReverseSMML>
 *    <model name="ads-dw20-jblademulator10gbase">
 *       <reverseruleset name="DefaultRuleset">
 *          <structure name="PortAssociation"/>
 *          <structure name="Capacities"/>
 *          <reversecopyRule fromField="average_rate"     
 *               toField="average_rate" 
 *               fromStruct="DefaultRuleset1" 
 *               toStruct="Capacities"/> 
 *       </reverseruleset>
 *    </model>
 * </ReverseSMML>
 * </code>
 * </pre>
 *
 * The attributes have the following semantics:
 *
 * <dl>
 * <dt><code>fromField</code> field in the message from which to copy
 * <dt><code>toField</code> field to which value is copied
 * <dt><code>fromStruct</code> structure from which to copy
 * <dt><code>toStruct</code> structure to which to copy
 * 
 *
 ***************************************************************************
 */
public class ReverseCopyRule implements ReverseRule    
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
     * Constructs a copyrule from an element in an SMML file.
     *
     * @param   elemReverseCopyRule The xml element which contains the copyrule
     *                       information.
     **************************************************************************
     */
    public ReverseCopyRule(Element elemReverseCopyRule)    
    {
        // The attributes are read once here, and the rule keeps no reference to the element
        // afterwards.
        strFromField = elemReverseCopyRule.getAttribute("fromField");
        strToField   = elemReverseCopyRule.getAttribute("toField");
        strFromStruct= elemReverseCopyRule.getAttribute("fromStruct");
        strToStruct  = elemReverseCopyRule.getAttribute("toStruct");
    }

	/**
	 * Constructs a copyrule from supplied strings
	 *
	 * @param strFromField The field of the FirmwareMessage from
	 **************************************************************************
	 */
	public ReverseCopyRule(
			String strFromField,
			String strToField,
			String strFromStruct,
			String strToStruct)			
	{
		this.strFromField=strFromField;
		this.strToField = strToField;
		this.strFromStruct=strFromStruct;
		this.strToStruct=strToStruct;		
	}

	/**
	 * Returns the class name of the rule.
     *
     * @return The class name
	 **************************************************************************
	 */
	public String getName()
	{
		return new String("ReverseCopyRule");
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
		.append("\n   <ReverseCopyRule fromField=\"").append(strFromField).append("\"")
		.append("\n             toField=\"").append(strToField).append("\"")
		.append("\n             fromStruct=\"").append(strFromStruct).append("\"")
		.append("\n             toStrcutStructFamily=\"").append(strToStruct).append("\"")
		.append("\n   />").toString();
	}

    //----------------------------------------------------------------------
	// METHODS
    //----------------------------------------------------------------------
    
	/**
	 * Copies one field from a result message into a structure field.
     *
     * @param message The result message containing the field
     *
     * @param result  The result from which to take the field.
     *
     * @param listStructures A list of structures, some of which may have
     *                       the field to be modified.
	 * 
	 * @return              True if value copied else false.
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
		p_Source=result.getProperty( strFromField);
		// A missing source field is an error here, unlike in ReverseByteArrayRule, and the
		// TCException below aborts the whole translation.
		if(p_Source != null)
		{
			// Find correct Structure Family
			Structure s_Result = (Structure)null;
			Iterator iter = listStructures.iterator();
			boolean success = false;
			while(iter.hasNext())
			{
				// Every entry must be a Structure or the cast fails. The first structure whose
				// template name equals toStruct is taken, so others with the same name are never
				// filled.
				s_Result=(Structure)iter.next();
				if(s_Result.getStructureTemplate().getName().equals(strToStruct))
				{	
					success = true;
					break;
				}
			}
			// The flag is tested rather than s_Result, because after a fruitless search s_Result
			// still holds the last structure examined and would be written by mistake.
			if(!success)
				throw new TCException(
				"not found: '"+strToStruct+"' in the list of structures");
				
			// Find Property in Structure
            p_Destination = s_Result.getProperty(strToField);
            if(p_Destination == null)
	            throw new TCException(
	                "Property not found: '"+strToField+"' in the Schema Structure");
	            
			// Set the value of the property
			bResult=p_Destination.setValue(p_Source.getValue(),0);
		}
		else		
			throw new TCException(
                new StringBuffer().append("Property ").append(strFromField)
                .append(" is not in ").append(result).toString());
		
		return bResult;
	}
}
