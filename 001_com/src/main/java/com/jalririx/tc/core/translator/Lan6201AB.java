/*
 * Supplies the functions that FunctionRule invokes by reflection while translating stream
 * configurations into result structures. Most of them find the result structure named by the
 * rule's toStruct among the translation result entries, return 0 with no effect if there is none,
 * and fail if it lacks the toField property. They then derive a value from the command type, the
 * requested and referenced configurations and the rule's arguments, and write it as a string into
 * that field. Every method is synchronized on the instance and returns 0, so the value travels
 * through the destination field, not the result.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Lan6201AB
{
    /**
     * Writes a stream's 1-based index into the destination field, choosing how to obtain it from
     * commandType; types 2 and 4 leave the field unchanged and any type not listed throws.
     */
    public synchronized int getStreamIndex(FunctionRule rule, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, Integer initiator, Integer commandType, Integer actionId) throws TRANSException
    {
        Property propDstField = null;
        int index = 0;
        // Separates commands that compute an index from those that keep the field's current value.
        boolean isNewIndex = false;

        // The structure is matched by the type or family name given in toStruct; a missing
        // structure is not an error and skips the whole function.
        PropertyContainer propContainerTemp = Utility.findStructureByTypeOrFamily(listTranslationResultEntries, rule.strToStruct, null);
        if (propContainerTemp == null)
        {
            return 0;
        }

        // The destination structure is locked only while its property is fetched; the later
        // setValue runs under the instance lock alone.
        synchronized(propContainerTemp)
        {
            propDstField = propContainerTemp.getProperty(rule.strToField);
            if (propDstField == null)
            {
                throw new TRANSException("Functions::getStreamIndex: not found: '" + rule.strToField + "' in the " + propContainerTemp.getType());
            }
        }

        // commandType arrives boxed from FunctionRule.execute and is unboxed for the switch.
        switch(commandType)
        {
            case 0 :
            case 1 :
            case 11 :
            {
                    // Commands 0, 1 and 11 work on the Stream that contains the requested
                    // configuration; an index already stored for that stream in
                    // ForwardTranslatorUtils.mapStreamIndex takes precedence over counting.
                    PropertyContainer thisStream = Utility.findParentByType(requestedConfig, "Stream");
                    Integer i = (Integer)ForwardTranslatorUtils.mapStreamIndex.get(thisStream);
                    if(i == null)
                    {
                        // the index is the stream's 1-based position among its sibling streams
                        PropertyContainer parent = thisStream.getParent();
                        Iterator iter = parent.getContainerIteratorByType("Stream");
                        index = 0;
                        PropertyContainer temp;

                        // For siblings A, B and C with thisStream B, the loop stops at index 2; if
                        // thisStream is not among them, index ends as the number of siblings.
                        while(iter.hasNext())
                        {
                            index++;
                            temp = (PropertyContainer)iter.next();
                            if(temp == thisStream)
                                break;
                        }
                    }
                    else
                    {
                        // use the index already recorded for this stream
                        index = i.intValue();
                    }

                    isNewIndex = true;
                    break;
            }

            case 2 :
            case 4 :
            {
                    // do nothing
                    isNewIndex = false;
                    break;
            }

            case 3 :
            {
                    // A new stream goes after those already in the referenced configuration: with
                    // 3 streams there the index is 4, and with no referenced configuration it is
                    // 1.
                    if(referencedConfig == null)
                        index = 1;
                    else
                        index = referencedConfig.getContainerCountByType("Stream") + 1;
                    isNewIndex = true;
                    break;
            }

            case 5 :
            {
                    // find parent:referencedConfig
                    PropertyContainer stream = Utility.findParentByType(referencedConfig, "Stream");
                    // Command 5 reuses the index already translated for the referenced stream: the
                    // stream's result in ForwardTranslatorThread.currentConfig is searched, and
                    // the first entry whose structure type is Stream supplies the translated
                    // structure.
                    TranslationResultContainer streamResult = ForwardTranslatorThread.currentConfig.getResult(stream);

                    PropertyContainer refStream = null;
                    Iterator iterEntries = streamResult.getEntries().iterator();
                    TranslationResultEntry entry;

                    while(iterEntries.hasNext())
                    {
                            entry = (TranslationResultEntry)iterEntries.next();

                            if(entry.getStructureType().equals("Stream"))
                            {
                                    refStream = entry.getFWStructure();
                                    break;
                            }
                    }

                    if (refStream == null)
                    {
                            throw new TRANSException("Couldn't find previous records of the referencedConfig =" + referencedConfig.getType());
                    }

                    // The Index property must hold a decimal integer; otherwise parseInt throws
                    // NumberFormatException, which is not a TRANSException.
                    index = Integer.parseInt(refStream.getProperty("Index").getValue());
                    isNewIndex = true;
                    break;
            }

            default :
            {
                    throw new TRANSException("Functions::getStreamIndex: unknow commandType=" + commandType);
            }
        }

       // Only newly computed indexes are written, as decimal strings, so 4 is stored as "4".
       if(isNewIndex)
        {
            Utility.debug("Lan6201AB::getStreamIndex = (new) " + index);
            propDstField.setValue(String.valueOf(index));
        }
        else
        {
            Utility.debug("Lan6201AB::getStreamIndex = (same) " + propDstField.getValue());
        }

        return 0;
    }


    /**
     * Works like getStreamIndex except in two ways. Commands 0, 1 and 11 always count the sibling
     * position without consulting mapStreamIndex, and command 5 fetches the result for
     * referencedConfig itself rather than for its enclosing Stream. The index is then filtered by
     * the rule's arguments before it is written.
     */
    public synchronized int getBackgroundPatternIndex(FunctionRule rule, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, Integer initiator, Integer commandType, Integer actionId) throws TRANSException
    {
        Property propDstField = null;
        int index = 0;
        boolean isNewIndex = false;

        PropertyContainer propContainerTemp = Utility.findStructureByTypeOrFamily(listTranslationResultEntries, rule.strToStruct, null);
        if (propContainerTemp == null)
        {
            return 0;
        }

        synchronized(propContainerTemp)
        {
            propDstField = propContainerTemp.getProperty(rule.strToField);
            if (propDstField == null)
            {
                throw new TRANSException("Functions::getStreamIndex: not found: '" + rule.strToField + "' in the " + propContainerTemp.getType());
            }
        }

        switch(commandType)
        {
            case 0 :
            case 1 :
            case 11 :
            {
                    PropertyContainer thisStream = Utility.findParentByType(requestedConfig, "Stream");
                    // the index is the stream's 1-based position among its sibling streams
                    PropertyContainer parent = thisStream.getParent();
                    Iterator iter = parent.getContainerIteratorByType("Stream");
                    index = 0;
                    PropertyContainer temp;

                    while(iter.hasNext())
                    {
                        index++;
                        temp = (PropertyContainer)iter.next();
                        if(temp == thisStream)
                            break;
                    }


                    isNewIndex = true;
                    break;
            }

            case 2 :
            case 4 :
            {
                    // do nothing
                    isNewIndex = false;
                    break;
            }

            case 3 :
            {
                    if(referencedConfig == null)
                        index = 1;
                    else
                        index = referencedConfig.getContainerCountByType("Stream") + 1;
                    isNewIndex = true;
                    break;
            }

            case 5 :
            {
                    TranslationResultContainer streamResult = ForwardTranslatorThread.currentConfig.getResult(referencedConfig);

                    PropertyContainer refStream = null;
                    Iterator iterEntries = streamResult.getEntries().iterator();
                    TranslationResultEntry entry;

                    while(iterEntries.hasNext())
                    {
                            entry = (TranslationResultEntry)iterEntries.next();

                            if(entry.getStructureType().equals("Stream"))
                            {
                                    refStream = entry.getFWStructure();
                                    break;
                            }
                    }

                    if (refStream == null)
                    {
                            throw new TRANSException("Couldn't find previous records of the referencedConfig =" + referencedConfig.getType());
                    }

                    // With the argument get, an Index of 18 read here is later written as 2.
                    index = Integer.parseInt(refStream.getProperty("Index").getValue());
                    isNewIndex = true;
                    break;
            }

            default :
            {
                    throw new TRANSException("Functions::getStreamIndex: unknow commandType=" + commandType);
            }
        }

       if(isNewIndex)
        {
            // "set" ignores indexes of 16 or more, "get" wraps them modulo 16
            if (rule.strFunctionArgs.equals("set")) {
                // For index 15, set writes "15"; for 17 it writes nothing and only logs the value.
                if (index < 16 ){
                    Utility.debug("Lan6201AB::getBackgroundPatternIndex(set) = (new) " + index);
                    propDstField.setValue(String.valueOf(index));
                } else {
                    Utility.debug("Lan6201AB::getBackgroundPatternIndex(set) = (ignore) " + index);
                }
            } else if (rule.strFunctionArgs.equals("get")) {
                // get wraps 17 to 1 and 16 to 0 before writing.
                index %= 16;
                Utility.debug("Lan6201AB::getBackgroundPatternIndex(get) = (new) " + index);
                propDstField.setValue(String.valueOf(index));
            } else {
                // Any other argument is only logged as an error, the field keeps its value and the
                // function still returns 0.
                Utility.error("getBackgroundPatternIndex: Invalid function argument=" + rule.strFunctionArgs);
            }
        }
        else
        {
            Utility.debug("Lan6201AB::getBackgroundPatternIndex = (same) " + propDstField.getValue());
        }

        return 0;
    }

    /**
     * Frame length is not calculated here; always returns 0.
     * @return	frameLength
     * @throws TRANSException
     */
    public synchronized int getFrameLength(FunctionRule rule, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, Integer initiator, Integer commandType, Integer actionId) throws TRANSException
    {
        // No field is read or written, so this rule leaves the translated structure as it is.
        int frameLength = 0;
        return frameLength;
    }

    /**
     * Derives the IP manipulation mode from the modifier's field, the increment value and the
     * previously stored mode, combining source/destination IP and MAC address increments or decrements.
     * @throws TRANSException
     */
    public synchronized int getIPManipulationMode(FunctionRule rule, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, Integer initiator, Integer commandType, Integer actionId) throws TRANSException
    {
        int previousMode = 0;
        String mode = "NONE";
        Property propDstField = null;
        Property propSrcField = null;

        PropertyContainer propContainerTemp = Utility.findStructureByTypeOrFamily(listTranslationResultEntries, rule.strToStruct, null);
        if (propContainerTemp == null)
        {
            return 0;
        }

        synchronized(propContainerTemp)
        {
            propDstField = propContainerTemp.getProperty(rule.strToField);
            if (propDstField == null)
            {
                throw new TRANSException("Functions::getIPManipulationMode: not found: '" + rule.strToField + "' in the " + propContainerTemp.getType());
            }
        }
        // The destination field's current value is read as an integer code before it is replaced;
        // a value that is not numeric makes parseInt throw NumberFormatException.
        previousMode = Integer.parseInt(propDstField.getValue());

        // fromField therefore names a property of the requested configuration.
        synchronized(requestedConfig)
        {
            propSrcField = requestedConfig.getProperty(rule.strFromField);
            if (propSrcField == null)
            {
                throw new TRANSException("Functions::getIPManipulationMode: not found: '" + rule.strFromField + "' in the "+requestedConfig.getType());
            }
        }

        String modifierName = null;
        PropertyContainer modifier = null;
        // The modifier is the parent of the configuration being changed: the requested one for
        // most commands and the referenced one for command 2; any other command leaves it null and
        // ends in TRANSException.
        switch (commandType)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 11:
            {
                modifier = requestedConfig.getParent();
                break;
            }
            case 2:
            {
                modifier = referencedConfig.getParent();
                break;
            }
            default: break;
        }

        if (modifier != null)
        {
            // The modifier's field property names the address being modified, matched against
            // sourceAddress and destinationAddress, while the rule's arguments name the address
            // kind.
            modifierName = modifier.getProperty("field").getValue();

            // Only an incrementValue source changes the mode; for any other fromField, NONE is
            // written.
            if (rule.strFromField.equals("incrementValue"))
            {
                // The sign picks the direction: a positive increment gives an INC mode, and zero
                // or a negative value gives a DEC mode for IP addresses.
                int value = Integer.parseInt(propSrcField.getValue());

                // for both IP and MAC address
                if (modifierName.equals("sourceAddress") && rule.strFunctionArgs.equals("IpV4Address")) {
                	if (value > 0)
                	{
                        if (previousMode == 19 || previousMode == 24) {
                            mode = "INC_SRC_IP_AND_SRC_MAC";
                        } else if (previousMode == 20 || previousMode == 27) {
                            mode = "INC_SRC_IP_AND_DST_MAC";
                        } else {
                            mode = "INC_SRC_IP";
                        }
                	}
                	else
                	{
                        if (previousMode == 26) {
                            mode = "DEC_SRC_IP_AND_SRC_MAC";
                        } else if (previousMode == 30) {
                            mode = "DEC_SRC_IP_AND_DST_MAC";
                        } else {
                            mode = "DEC_SRC_IP";
                        }


                	}
                }
                else if (modifierName.equals("destinationAddress") && rule.strFunctionArgs.equals("IpV4Address"))
                {
                	if (value > 0)
                	{
                        if (previousMode == 19 || previousMode == 28) {
                            mode = "INC_DST_IP_AND_SRC_MAC";
                        } else if (previousMode == 20 || previousMode == 29) {
                            mode = "INC_DST_IP_AND_DST_MAC";
                        } else {
                            mode = "INC_DST_IP";
                        }
                	}
                	else
                	{
                        if (previousMode == 25) {
                            mode = "DEC_DST_IP_AND_DST_MAC";
                        } else if (previousMode == 30) {
                            mode = "DEC_DST_IP_AND_SRC_MAC";
                        } else {
                            mode = "DEC_DST_IP";
                        }
                	}
                }
                else if (modifierName.equals("sourceAddress") && rule.strFunctionArgs.equals("EthernetMacAddress"))
                {
                	// The MAC branches have no decrement case: a zero or negative increment leaves
                	// the mode as NONE, and NONE is still written below.
                	if (value > 0)
                	{
                        if (previousMode == 17 || previousMode == 24) {
                            mode = "INC_SRC_IP_AND_SRC_MAC";
                        } else if (previousMode == 18 || previousMode == 28) {
                            mode = "INC_DST_IP_AND_SRC_MAC";
                        } else {
                            mode = "INC_SRC_MAC";
                        }
                	}
                }
                else if (modifierName.equals("destinationAddress") && rule.strFunctionArgs.equals("EthernetMacAddress"))
                {
                	if (value > 0)
                	{
                        if (previousMode == 17 || previousMode == 27) {
                            mode = "INC_SRC_IP_AND_DST_MAC";
                        } else if (previousMode == 18 || previousMode == 29) {
                            mode = "INC_DST_IP_AND_DST_MAC";
                        } else {
                            mode = "INC_DST_MAC";
                        }
                	}
                }
            }

            Utility.debug("PREVIOUS=" + previousMode + ", NEW=" + mode);
            // The new mode replaces the old value even when no branch matched, for example when
            // the arguments are neither IpV4Address nor EthernetMacAddress.
            propDstField.setValue(mode);
            return 0;
        }
        else
        {
            throw new TRANSException("Functions::getIPManipulationMode: not found: Modifier");
        }
    }

    /**
     * Copies the magnitude of a translated increment into the destination field and drops its
     * sign, so -5 is written as "5".
     */
    public synchronized int convertIPIncrementValue(FunctionRule rule, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, Integer initiator, Integer commandType, Integer actionId) throws TRANSException
    {
        Property propDstField = null;
        Property propSrcField = null;

        PropertyContainer propContainerTemp = Utility.findStructureByTypeOrFamily(listTranslationResultEntries, rule.strToStruct, null);
        if (propContainerTemp == null)
        {
            return 0;
        }

        synchronized(propContainerTemp)
        {
            propDstField = propContainerTemp.getProperty(rule.strToField);
            if (propDstField == null)
            {
                throw new TRANSException("Functions::convertIPIncrementValue: not found: '" + rule.strToField + "' in the " + propContainerTemp.getType());
            }
        }

        // Unlike getIPManipulationMode, the source is read from translatedConfig rather than
        // requestedConfig.
        synchronized(translatedConfig)
        {
            propSrcField = translatedConfig.getProperty(rule.strFromField);
            if (propSrcField == null)
            {
                throw new TRANSException("Functions::convertIPIncrementValue: not found: '" + rule.strFromField + "' in the "+translatedConfig.getType());
            }
        }
        int absValue = Math.abs(Integer.parseInt(propSrcField.getValue()));

        propDstField.setValue(String.valueOf(absValue));
        propSrcField.setSynchronized();    // reset modified flag
        return 0;
    }

    /**
     * Performs no conversion: it only logs an error line and returns 0, leaving every field
     * untouched.
     */
    public synchronized int convertIPIncrementLength(FunctionRule rule, PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, Integer initiator, Integer commandType, Integer actionId) throws TRANSException
    {
        Utility.error("invoke method: convertIPIncrementLength");
    	return 0;
    }
}
