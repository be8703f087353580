/*
 * Utility holds static helpers and function-rule handlers for the translator. `init` reads two
 * flags from translator.ini, and these flags decide whether `debug` and `status` output reaches
 * the log. `findDeviceInfo` walks a config container tree upward to collect port, slot and
 * controller address, and caches results per Port container in `mapDeviceCache`. The bit helpers
 * address byte masks whose last byte holds bits 0 to 7. The synchronized instance methods share
 * one parameter list and return 0; each reads or rewrites the firmware structures held in a list
 * of TranslationResultEntry objects.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utility {
    /**
     * Set by `showDebugMessage`, either directly or through `init`. While false, `debug` writes
     * nothing.
     */
    static boolean blnShowDebugMsg = false;
    /**
     * Set by `setShowStatus`, either directly or through `init`. While false, `status` writes
     * nothing.
     */
    static boolean blnShowStatus = false;
    /**
     * Maps a Port-type PropertyContainer to the DeviceInfo found for it, so that later lookups for
     * the same port skip the upward walk.
     */
    static Map mapDeviceCache = new HashMap(100);

    public static void clearAllCaches()
    {
        // Assigns a fresh map instead of clearing the old one. Code still holding the old map
        // keeps its entries.
        mapDeviceCache = new HashMap(100);
    }

    /**
     * Reads translator.ini from the working directory. A missing or unreadable file, or any
     * exception while reading, is silently ignored and the flags keep their current values. Only
     * the whole line is trimmed, so "debug = true" splits into "debug " and " true". That key
     * matches nothing, so a line must read "debug=true".
     */
    public static void init() {
        BufferedReader rdr = null;
        try {
            FileReader file = new FileReader("translator.ini");
            rdr = new BufferedReader(file);
            String s = null;
            while ((s = rdr.readLine()) != null)
            {
                s = s.trim();
                // Lines starting with '#' are comments. A blank line gives zero tokens and is
                // skipped by the count check below.
                if (s.startsWith("#")){
                    continue;
                }
                StringTokenizer st = new StringTokenizer(s, "=");
                //We are only going to check for the debug and status flags
                if (st.countTokens() == 2){
                    String strProperty = st.nextToken();
                    String strValue = st.nextToken();
                    if (strProperty.equals("debug")){
                        // The value parses as true only for "true" in any letter case. Any other
                        // text sets the flag to false.
                        Boolean blnValue = new Boolean(strValue);
                        if (blnValue != null){
                            showDebugMessage(blnValue.booleanValue());
                        }
                    }else if (strProperty.equals("status")){
                        Boolean blnValue = new Boolean(strValue);
                        if (blnValue != null){
                            setShowStatus(blnValue.booleanValue());
                        }
                    }
                }
            }
        }
        catch (FileNotFoundException e){}
        catch (Exception e) {}
        finally {
            // The reader is closed in finally, so the file is released even after an exception;
            // errors on close are swallowed.
            if (rdr != null) {
                try { rdr.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * When b is false or configContainer is null, no walk happens, counter stays 0 and the result
     * is false. Otherwise the walk climbs from configContainer, and each recognised level adds to
     * `devInfo.counter`: a Port gives the port number, a Card gives the slot and card type, and a
     * Controller gives its address. It stops at the root or when the counter is exactly 3. A
     * Controller with both Ethernet and serial configs can push the counter past 3, and then the
     * walk runs on to the root.
     */
    public static boolean findDeviceInfo(boolean b, DeviceInfo devInfo, PropertyContainer configContainer)
    {
        // walk up from the config container collecting port, slot and controller address
        PropertyContainer pc = configContainer;

        boolean blnFound = false;
        // The counter is reset before the walk, so counts left from an earlier call on the same
        // DeviceInfo are not carried over.
        devInfo.counter = 0;
        if ( pc != null )
        {
            if ( b )
            {
                do
                {
                    if ( pc.getType().equals( "Port" ))
                    {
                        // look for port and slot numbers
                        DeviceInfo devInfoTmp = (DeviceInfo) mapDeviceCache.get(pc);

                        if ( devInfoTmp != null )//cache hit
                        {
                            // On a cache hit the fields are copied from the cached object and the
                            // walk ends at once with `blnFound` true.
                            devInfo.copy( devInfoTmp );
                            blnFound = true;
                            break;
                        }
                        else //cache miss - look at attributes (properties) of this container
                        {
                            // The caller's own devInfo is stored before any of its fields are
                            // filled. The cached object is therefore the one that receives the
                            // slot and address found later in this walk.
                            mapDeviceCache.put(pc, devInfo);

                            //find the property which has the port number
                            Property prop = pc.getProperty("portNumber");
                            if (prop != null )
                            {
                                // `Integer.decode` accepts decimal, "0x"/"#" hex and leading-zero
                                // octal, so "010" gives port 8. Text that does not parse throws
                                // NumberFormatException out of this method.
                                devInfo.port = (Integer.decode(prop.getValue())).intValue();
                                ++devInfo.counter;
                            }
                            // Jumps straight to the nearest Card ancestor and skips any containers
                            // in between. If there is none, pc becomes null and the loop ends.
                            pc = pc.getParentByType("Card");
                        }//cache miss
                    }
                    else if ( pc.getType().equals( "Card" ))
                    {
                        //find the property which has the card number
                        Property prop = pc.getProperty("slotNumber");
                        if (prop != null )
                        {
                            devInfo.slot = (Integer.decode(prop.getValue())).intValue();
                            // Reads the card's "type" property without a null check, so a Card
                            // that has slotNumber must also have type.
                            devInfo.cardType = (pc.getProperty("type")).getValue();
                            ++devInfo.counter;
                        }
                        pc = pc.getParent();
                    }
                    else if ( pc.getType().equals( "Controller" ))
                    {
                        // Every child config is examined. Each Ethernet or serial child that has
                        // an address adds 1 to the counter, and the last one seen sets
                        // `controllerAddress` and `controllerType`.
                        Iterator iter = pc.getContainerIterator();
                        while( iter.hasNext() )
                        {
                            PropertyContainer tmp = (PropertyContainer) iter.next();

                            if ( tmp.getType().equals( "EthernetConfig" ))
                            {
                                Property prop = tmp.getProperty("address");
                                if (prop != null )
                                {
                                    devInfo.controllerAddress = prop.getValue();
                                    devInfo.controllerType = (pc.getProperty("type")).getValue();
                                    ++devInfo.counter;
                                }
                            }
                            else if ( tmp.getType().equals( "SerialConfig" ))
                            {
                                Property prop = tmp.getProperty("comPort");
                                if (prop != null )
                                {
                                    devInfo.controllerAddress = prop.getValue();
                                    devInfo.controllerType = (pc.getProperty("type")).getValue();
                                    ++devInfo.counter;
                                }
                            }
                        }
                        pc = pc.getParent();
                    }
                    else
                    {
                        // Containers of any other type are passed through on the way up.
                        pc = pc.getParent();
                    }

                } while( pc!= null && devInfo.counter != 3 ); //needs slot and port and conroller address
            }
        }


        if (blnFound)
        {
            //cache hit
        }
        else if ( devInfo.counter >= 1 )//minimum
        {
            // get card type
            // we could have a slot number when a controller exists (not new)
            SMBConnection conn = ForwardTranslatorThread.getConnection( devInfo.controllerAddress );
            // With a live connection for the address, the card type is taken from ControllerCache
            // for the slot and replaces the value read from the Card. Without a connection, the
            // Card's value stays.
            if ( conn != null )
                devInfo.cardType = ControllerCache.getCardType(conn, devInfo.slot);

            blnFound = true;
        }

        return blnFound;
    }
    /**
     * Depth-first, pre-order search that tests the container itself first and returns the first
     * match. Siblings are not visited once a match is found. A null container or type gives null.
     */
    public static PropertyContainer findContainerByType(PropertyContainer container, String strType)
    {
        PropertyContainer outputContainer = null;
        Iterator iter;
        if (container == null || strType == null){
            return null;
        }
        if (container.getType().equals(strType)){
            outputContainer = container;
        }else{
            for (iter = container.getContainerIterator(); iter.hasNext() && outputContainer == null;){
                PropertyContainer newContainer = (PropertyContainer) iter.next();
                outputContainer = findContainerByType(newContainer, strType);
            }
        }
        return (outputContainer);
    }
    /**
     * Returns the container itself if its type matches, or else the nearest matching ancestor.
     * Returns null when no container up to the root matches.
     */
    public static PropertyContainer findParentByType(PropertyContainer container, String strType)
    {
        PropertyContainer outputContainer = null;
        if (container == null){
            return null;
        }
        if (container.getType().equals(strType)){
            return container;
        }
        container = container.getParent();//we already checked the current container.
        while (outputContainer == null && container != null){
            if (container.getType().equals(strType)){
                outputContainer = container;
            }
            container = container.getParent();
        }
        return (outputContainer);
    }

    /**
     * Bit 0 is the lowest bit of the last byte, and the index counts toward the front of the
     * array. For example, with 2 bytes, index 9 reads byte 2-1-1=0 with mask 1<<1=0x02. Valid
     * indexes run from 0 to length*8-1.
     */
    public static int getBitAtIndex(byte[] maskList, int index) throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index >= maskList.length * 8)) {
            throw (new IndexOutOfBoundsException("Utility::getBitAtIndex: index is out of bounds. intBitIndex= '" + index + "'"));
        }
        byte b = (byte) (1 << (index % 8));
        byte r = (byte) (maskList[maskList.length - 1 - index / 8] & b);

        // Tests for non-zero rather than comparing to the mask. For index%8 == 7 the mask byte is
        // negative, and the result is still correctly non-zero.
        if (r == 0) {
            return (0);
        } else {
            return (1);
        }
    }	/* getBitAtIndex */

    /**
     * Uses the same layout as `getBitAtIndex`. For example, with index 3 and value 0 on a last
     * byte of 0xFF, the mask is 0x08 and the byte becomes 0xFF & ~0x08 = 0xF7.
     */
    public static void setBitAtIndex(byte[] maskList, int index, int intNewValue) throws java.lang.IndexOutOfBoundsException
    {
        byte b, r;

        if ((index < 0) || (index >= maskList.length * 8)) {
            throw (new IndexOutOfBoundsException("Utility::setBitAtIndex: index is out of bounds. intBitIndex= '" + index + "'"));
        }
        // A value other than 0 or 1 is rejected with the same exception type as a bad index.
        if ((intNewValue < 0) || (intNewValue > 1)) {
            throw (new IndexOutOfBoundsException("Utility::setBitAtIndex: invalid given value: intNewValue = '" + intNewValue + "'."));
        }
        r = maskList[ maskList.length - 1 - (index / 8)];
        if (intNewValue == 1) {
            b = (byte) (1 << (index % 8));
            r = (byte) (r | b);
        } else {

            b = (byte) (1 << (index % 8));			    // setting zero where needed
            r = (byte) (r & (~b));					        // reset bit (inverting b)
        }
        // The byte is written back only after the change has been computed, so a rejected call
        // leaves the array untouched.
        maskList[ maskList.length - 1 - (index / 8)] = r;
    }	/* setBitAtIndex */

    public static void showDebugMessage(boolean bValue)
    {
        blnShowDebugMsg = bValue;
    }

    public static void setShowStatus(boolean bValue)
    {
        blnShowStatus = bValue;
    }

    public static boolean getShowStatusFlag()
    {
        return (blnShowStatus);
    }
    public static void status(String strMessage)
    {
        if (blnShowStatus){
            Log.write(strMessage, "level=translator_status");
        }
    }
    public static void debug(String strMessage)
    {
        if (blnShowDebugMsg){
            Log.write(strMessage, "level=translator");
        }
    }

    /**
     * Unlike `debug` and `status`, errors are always logged whatever the flags are.
     */
    public static void error(String strMessage)
    {
        Log.write(strMessage, "level=error");
    }

    /**
     * Always throws, so any code after a call to this method in the same path is never reached.
     */
    public static void exception(String strMessage) throws TRANSException
    {
        throw new TRANSException(strMessage);
    }

    /**
     * Picks the first result entry whose firmware structure type equals `strToStruct`, and returns
     * 0 with no change if there is none. The value written to that structure's `strToField`
     * property depends on `intLastEvent`. The lock on `foundContainer` covers only the property
     * lookup; `setValue` runs after the lock is released.
     */
    public synchronized int getContainerIndexByType(FunctionRule functionRule,
                                                            PropertyContainer oldE,
                                                            PropertyContainer newE,
                                                            PropertyContainer configContainer,
                                                            List lstResultEntries,
                                                            HashMap mapTCParameterValueTable,
                                                            EventInfo ne,
                                                            Integer intCardType,
                                                            Integer intLastEvent,
                                                            Integer intEventInfoSize) throws TRANSException
    {
        Property propIndex = null;
        PropertyContainer foundContainer = null;
        boolean hit = false;
        boolean blnNewIndex = false;
        int intIndex = 0;

	// Check/find proper FWParmeterList element (foundContainer) in the FWParameterList
	
	Iterator it = lstResultEntries.iterator();
	while (it.hasNext())
	{
		foundContainer = ((TranslationResultEntry) it.next()).getFWStructure();
		if (foundContainer.getType().equals(functionRule.strToStruct))
		{
			hit = true;
			break;
		}
	}

	if (!hit)
		return 0;
		
	// lock the foundContainer object to avoid mangling data between two event threads
	
        synchronized(	foundContainer )
        {
            propIndex = foundContainer.getProperty( functionRule.strToField );

            if ( propIndex == null )
            {
                throw new TRANSException( "Functions::getContainerIndexByType: not found: '" +
                        functionRule.strToField + "' in the " +
                        foundContainer.getType() );
            }	
	}
	    

        switch( intLastEvent.intValue() )
        {
            case 0:
            case 1:
            case 11:
            {
                // 1-based position of newE among its siblings of the same type
                Iterator iterIP = newE.getParent().getContainerIteratorByType( functionRule.strFunctionArgs );
                intIndex = 0;
                while( iterIP.hasNext() )
                {
                    ++intIndex;
                    PropertyContainer r10 = (PropertyContainer) iterIP.next();
                    if (r10 == newE)
                        break;
                }
                blnNewIndex = true;
                break;
            }
            case 2:
            case 4:
                // keep the current index value
                blnNewIndex = false;
                break;
            case 3:
                // Appends after the existing items. With oldE null the index is 1. When oldE
                // already holds 3 children of the type, the new index is 3+1 = 4.
                if ( oldE == null )  //APND, APNDI Command
                {
                    intIndex = 1;
                }
                else
                {
                    intIndex = oldE.getContainerCountByType( functionRule.strFunctionArgs ) + 1;
                }
                blnNewIndex = true;
                break;
            case 5:
            {
                // to get Index value we need same config container to give TranslationResultContainer;
                TranslationResultContainer trc = ForwardTranslatorThread.currentConfig.getResult(oldE);
                PropertyContainer prevStructure = null;
                Iterator tmpIter = trc.getEntries().iterator();

                while (tmpIter.hasNext())
                {
                    TranslationResultEntry tmpTRE = (TranslationResultEntry) tmpIter.next();
                    if (tmpTRE.getStructureType().equals(functionRule.strFunctionArgs))
                    {
                        prevStructure = tmpTRE.getFWStructure();
                        break;
                    }
                }

                // If no earlier structure of type `strFunctionArgs` exists, the method throws
                // rather than writing an index. Otherwise the earlier structure's "Index" value is
                // reused as is.
                if (prevStructure == null)
                    throw new TRANSException("Couldn't find previous records of the referencedConfig =" + oldE.getType());

                //Do not default your index value to zero if you do not find that record. Throw an exception.
                intIndex  = Integer.parseInt((prevStructure.getProperty("Index")).getValue());
                blnNewIndex = true;
                break;
            }
            default:
                throw new TRANSException( "Utility::getContainerIndexByType: unknow commandType=" +
                        intLastEvent);
        } //switch

        if (blnNewIndex)
        {
            debug( "Utility::getContainerIndexByType = (new) " + intIndex);
            // The index is stored as decimal text on the target property; the method itself
            // returns 0.
            propIndex.setValue( String.valueOf( intIndex ));
        }
        else
        {
            debug( "Utility::getContainerIndexByType = (same) " + propIndex.getValue());
        }

        return 0;//always returns zero
    }	/* getContainerIndexByType */

    /**
     * Copies each property value from the first container of type `strFunctionArgs` in
     * configContainer's subtree, including configContainer itself. The values go into the
     * same-named properties of the first result structure whose type equals `strToStruct`. If
     * either container is missing the method throws. A source property with no match in the target
     * is logged and skipped.
     */
    public synchronized int getPropsFromChildContainer(FunctionRule functionRule,
                                                            PropertyContainer oldE,
                                                            PropertyContainer newE,
                                                            PropertyContainer configContainer,
                                                            List lstResultEntries,
                                                            HashMap mapTCParameterValueTable,
                                                            EventInfo ne,
                                                            Integer intCardType,
                                                            Integer intLastEvent,
                                                            Integer intEventInfoSize) throws TRANSException
    {
        PropertyContainer triggerContainer = Utility.findContainerByType(configContainer, functionRule.strFunctionArgs);
        if (triggerContainer == null) {
            throw new TRANSException ("Parent " + configContainer.getType() + " does not have child of type " + functionRule.strFunctionArgs);
        }
        PropertyContainer fwStructure = null;
        Iterator iterFWTmp = lstResultEntries.iterator();
        while (iterFWTmp.hasNext()) {
            PropertyContainer container = ((TranslationResultEntry) iterFWTmp.next()).getFWStructure();
            if (container.getType().equals(functionRule.strToStruct)) {
                fwStructure = container;
                break;
            }
        }
        if (fwStructure == null) {//assert
            throw new TRANSException ("FirmwareStructure with name: " + functionRule.strToStruct +" not found ");
        }
        Iterator iterProp = triggerContainer.getPropertyIterator();
        while (iterProp.hasNext()) {
            Property triggerProp = (Property) iterProp.next();
            Property fwProp = fwStructure.getProperty(triggerProp.getPropertyInfo().getName());
            if (fwProp == null) {
                Log.write("Can not find " + triggerProp.getPropertyInfo().getName() + " in firmware message Structure", "level=message");
            } else {
                fwProp.setValue(triggerProp.getValue());
            }
        }
        return 0;
    }

    /**
     * An entry whose structure name equals structureName wins at once and stops the scan.
     * Otherwise the result is the first entry whose structure type equals structureFamily. For
     * example, with [X of family F, Y named structureName] the result is Y, but with [X of family
     * F, Z of family F] it is X. A null list gives null.
     */
    public static PropertyContainer findStructureByTypeOrFamily(List FWParameterList, String structureName, String structureFamily) {
        PropertyContainer outputContainer = null;
        PropertyContainer anotherContainer = null;

        if (FWParameterList != null) {
            Iterator iterFWTmp = FWParameterList.iterator();
            while (iterFWTmp.hasNext()) {
                TranslationResultEntry tmpTRE = (TranslationResultEntry) iterFWTmp.next();
                if (tmpTRE.getFWStructure().getName().equals(structureName)) {
                    anotherContainer = tmpTRE.getFWStructure();
                    break;
                }
                if ((anotherContainer == null) && (structureFamily != null) && (tmpTRE.getStructureType().equals(structureFamily))) {
                    anotherContainer = tmpTRE.getFWStructure(); // may be multiple structures of this family in the list,
                                                            // break only if structures with exact name is found
                }
            }
        }
        outputContainer = (anotherContainer != null) ? anotherContainer : outputContainer;
        return outputContainer;
    }

    /**
     * True only for the seven container types listed below; a null container gives false.
     */
    public static boolean isModifier(PropertyContainer pc)
    {
        boolean result = false;
        if (pc != null){
            if ((pc.getType().equals("Modifier")) ||
                    (pc.getType().equals("IncrDecr")) ||
                    (pc.getType().equals("SubnetAwareIncrDecr")) ||
                    (pc.getType().equals("Random")) ||
                    (pc.getType().equals("SubnetAwareRandom")) ||
                    (pc.getType().equals("Correctness")) ||
                    (pc.getType().equals("Array"))){
                result = true;
            }
        }
        return (result);
    }


    /**
     * True when every property is synchronized. The id, name, description, created and createdBy
     * properties are not checked. A container with no properties counts as synchronized, and a
     * null container throws.
     */
    public static boolean isContainerSynchronized(PropertyContainer container)
    {
        boolean result = true;
        Property property;
        if (container.getPropertyCount() > 0){
            for (Iterator iterator = container.getPropertyIterator(); iterator.hasNext();){
                property = (Property) iterator.next();
                if (property.getPropertyInfo().getName().equals("id")
                        || property.getPropertyInfo().getName().equals("name")
                        || property.getPropertyInfo().getName().equals("description")
                        || property.getPropertyInfo().getName().equals("created")
                        || property.getPropertyInfo().getName().equals("createdBy")
                        || property.isSynchronized()){
                    continue;
                }else{
                    result = false;
                    break;
                }
            }
        }
        return (result);
    }

    /**
     * Works on the last entry's "Gap" value. If it is negative, only that last entry is removed.
     * If it is zero, the last two entries are removed. If it is positive, the second-to-last entry
     * is removed and the entry before it gets Value "N". For example, [R, S, G] with Gap 5 becomes
     * [R, G] and R's Value is set to "N".
     */
    public synchronized int gap(
            FunctionRule functionRule,
            PropertyContainer oldE, PropertyContainer newE, PropertyContainer configContainer, List lstResultEntries,
            HashMap mapTCParameterValueTable, EventInfo ne, Integer intCardType, Integer intLastEvent, Integer intEventInfoSize) throws TRANSException
    {
        int entriesCount = lstResultEntries.size();
        TranslationResultEntry tmpTRE = (TranslationResultEntry) lstResultEntries.get(entriesCount - 1);//Set GAP Entry
        // Gap must parse as a decimal int, or NumberFormatException is thrown. A positive gap
        // needs at least 3 entries and a zero gap at least 2.
        int gap = (new Integer( tmpTRE.getFWStructure().getProperty("Gap").getValue())).intValue();
        if (gap < 0){//bigger no operation needed
            lstResultEntries.remove(entriesCount - 1);
        }else if (gap == 0){//equal Rate Message needed but no SetGap Necessary
            lstResultEntries.remove(entriesCount - 1);
            lstResultEntries.remove(entriesCount - 2);
        }else{//smaller Set Gap Necessary
            lstResultEntries.remove(entriesCount - 2);
            // Index entriesCount-3 is unchanged by the removal, because the removed entry lay at a
            // higher index.
            TranslationResultEntry smallTRE = (TranslationResultEntry) lstResultEntries.get(entriesCount - 3);
            smallTRE.getFWStructure().getProperty("Value").setValue("N");//No Rate change
        }
        return 0;
    }


    /**
     * Adds at most one gap message. If any entry's firmware message is named "Set Gap" the list is
     * left as it is; otherwise a message built by a CardInfo with fixed strings and argument 5 is
     * appended.
     */
    public synchronized int rate(
            FunctionRule functionRule,
            PropertyContainer oldE, PropertyContainer newE, PropertyContainer configContainer, List lstResultEntries,
            HashMap mapTCParameterValueTable, EventInfo ne, Integer intCardType, Integer intLastEvent, Integer intEventInfoSize) throws TRANSException
    {
        int entriesCount = lstResultEntries.size();
        float prevTransmissionRate = 0;
        for (Iterator iTRE = lstResultEntries.iterator(); iTRE.hasNext();){
            TranslationResultEntry tmpTRE = (TranslationResultEntry) iTRE.next();
            if (tmpTRE.getFWMessage().getName().equals("Set Gap")){
                // a Set Gap message already exists - nothing to add
                return 0;
            }
        }
        CardInfo card = new CardInfo("ML-7710", "IP");
        lstResultEntries.add(card.CreateGapMessage(5));

        return 0;
    }

    public synchronized int count(
            FunctionRule functionRule,
            PropertyContainer oldE, PropertyContainer newE, PropertyContainer configContainer, List lstResultEntries,
            HashMap mapTCParameterValueTable, EventInfo ne, Integer intCardType, Integer intLastEvent, Integer intEventInfoSize) throws TRANSException
    {
        int entriesCount = lstResultEntries.size();
        for (Iterator iTRE = lstResultEntries.iterator(); iTRE.hasNext();){
            TranslationResultEntry tmpTRE = (TranslationResultEntry) iTRE.next();
            if (tmpTRE.getFWMessage().getName().equals("Configure Alternate Frame Length")){
            }
        }
        return 0;
    }

    /**
     * Drops spaces and keeps at most 8 of the remaining characters, then appends ".xml". For
     * example, "AB 12 345 6789" gives "AB123456.xml". An empty model gives ".xml" and null gives
     * null.
     */
    public static String getFileNameForCardModel(String strCardModel)
    {
        if (strCardModel == null) {
            return (null);
        }

        int cardModelLength = 0;
        StringBuffer sModel = new StringBuffer();

        //Skip spaces and keep at most 8 chars.
        for (int i = 0; i < strCardModel.length() && cardModelLength != 8; i++) {
            if (strCardModel.charAt(i) != ' ') {
                sModel.append(strCardModel.charAt(i));
                cardModelLength++;
            }
        }
        sModel.append(".xml");
        return (sModel.toString());
    }
}
