package com.jalririx.tc.core.rt;

import com.jalririx.tc.core.cmq.TCIOException;
import com.jalririx.tc.core.cmq.TCParseException;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***************************************************************************
 * Represents the parts of a reverseruleset tag in the ReverseSMML file.
 * <pre>
 * The following XML example represents the usage of the reverseruleset tag
 * in the ReverseSMML file:
 *
 * <ReverseSMML>
 *    <model name="IO-100GbE-NP">
 *       <reverseruleset name="DefaultRuleset">
 *          <structure name="PortAssociation"/>
 *          <structure name="LEDs"/>
 *          <reversecopyRule fromField="pfcconfiguration" toField="pfcconfiguration" 
 *              fromStruct="PfcConfigurationResponse" toStruct="LEDs"/>
 *       </reverseruleset>
 *    </model>
 * </ReverseSMML>
 * </pre>
 *
 ***************************************************************************
 */
public class ReverseRuleset
{
    //----------------------------------------------------------------------
    // ATTRIBUTES
    //----------------------------------------------------------------------

    /**
     * Abstraction of ruleset@name tag in file.
     */
    String strReverseRuleName=null;

    /**
     * Abstraction of ruleset TagName in file.
     */
    String strTagName=null;

    /**
     * Abstraction of all structure elements in file.
     */
    LinkedList listStructureElements=new LinkedList();

    /**
     * Abstraction of all reverserule tag elements in file.
     */
    LinkedList listReverseRuleElements=new LinkedList();

    /**
     * Constructs a ruleset from xml element.
     *
     * @param rulesetElement The xml element which contains the ruleset
     *                       information.
     * @throws TCParseException If the file cannot be read or is misformed.
     * @throws TCIOException If the file cannot be read or is misformed.
     **************************************************************************
     */
    public ReverseRuleset(Element rulesetElement)
        throws TCParseException,TCIOException
    {
        // Read XML file into internal Data structures
        strReverseRuleName = rulesetElement.getAttribute("name");
        // The tag name is kept only so that toString can echo it back.
        strTagName = rulesetElement.getTagName();

        //Read all structure and rule elements
        NodeList listElements = rulesetElement.getElementsByTagName("*");
        // getElementsByTagName("*") returns all descendants in document order, not only direct
        // children, so matching elements nested deeper are collected too. Rules keep file order
        // and later run in it, so a later rule writing the same field wins.
        for(int i=0; i< listElements.getLength(); i++)
        {
            Element elem = (Element)listElements.item(i);
            // Only the name is stored. One structure is created per entry, so a repeated name
            // yields two structures, and rules fill only the first.
            if (elem.getTagName().equals("structure"))//read all structure
                listStructureElements.add(elem.getAttribute("name"));

            if (elem.getTagName().equals("reversecopyRule")) //read all ReverseCopyRules
                listReverseRuleElements.add(new ReverseCopyRule(elem));
            // Elements with any other tag name are ignored without error.
            if (elem.getTagName().equals("reversebytearrayRule")) //read all copyrules to bytearray
                listReverseRuleElements.add(new ReverseByteArrayRule(elem));
                
        }
    }

    /**
     * Gets list of structure elements.
     * This method is used in {@link ReverseTranslator}.
     *
     * @return  All structure elements in file.
     **************************************************************************
     */
    public LinkedList getStructureElements()
    {
        // Returns the live list, not a copy, so changes made by callers alter the ruleset.
        return listStructureElements;
    }

    /**
     * Gets list of Reverse rule elements.
     * This method is used in {@link ReverseTranslator}.
     *
     * @return Reverse rule Elements in file.
     **************************************************************************
     */
    public LinkedList getReverseRuleElements()
    {
        return listReverseRuleElements;
    }

    /**
     * Gets the number of reverse rules in this ruleset.
     * 
     * @return Number of Reverse elements specified in this {@link ReverseRuleset}.
     **************************************************************************
     */
    int getRuleCount()
    {
        return listReverseRuleElements.size();
    }

    /**
     * The method returns the internal reverse rule name.
     *
     * @return The internal reverse rule name
     **************************************************************************
     */
    public String getName()
    {
        return strReverseRuleName;
    }

    /**
     * This turns the ruleset into a human-readable format by walking
     * through all elements.
     * Overrides Object.toString() for debug purposes.
     *
     * @return The string representation of this ruleset.
     **************************************************************************
     */
    public String toString()
    {
        String strXml = new StringBuffer()
        .append("\n<")
        .append(strTagName).append(" name=\"").append(strReverseRuleName).append("\">")
        .toString();

        //Append all structure elements
        Iterator iter = listStructureElements.iterator();
        // Structure names are appended bare, without tags or separators.
        while(iter.hasNext())
            strXml = new StringBuffer().append(strXml).append((String)iter.next()).toString();

        //Append all reverserule elements
        iter = listReverseRuleElements.iterator();
        while(iter.hasNext())
            strXml = new StringBuffer().append(strXml).append(iter.next()).toString();

        // Append closing tag
        strXml = new StringBuffer().append(strXml).append("\n</")
        .append(strTagName).append(">").toString();

        return strXml;
    }
}
