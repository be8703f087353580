package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Rule built from an XML element that copies one property, or a bit range of it, from the
 * translated container into a field of a structure found in the translation results.
 */
public class CopyRule extends XNodeBase implements Rule {
    private static final String ATTR_FROMFIELD = "fromField";
    private static final String ATTR_TOFIELD = "toField";
    private static final String ATTR_TOSTRUCT = "toStruct";
    private static final String ATTR_TOSTRUCTFAMILY = "toStructFamily";
    private static final String ATTR_FROMBITINDEX = "fromBitIndex";
    private static final String ATTR_TOBITINDEX = "toBitIndex";
    private static final String ATTR_TOBITLENGTH = "toBitLength";

    private String strFromField = null;
    private String strToField = null;
    private String strToStruct = null;
    private String strToStructFamily = null;
    private String strFromBitIndex = null;
    private String strToBitIndex = null;
    private String strToBitLength = null;

	/**
	 * Start attrs
	 * @param tag
	 * @param attrs
	 * @param parent
	 */
	public void start(String tag, AttributeList attrs, XNode parent) {
		super.start(tag, attrs, parent);

        strFromField = attrs.getValue( ATTR_FROMFIELD );
        strToField = attrs.getValue( ATTR_TOFIELD );
        strToStruct = attrs.getValue( ATTR_TOSTRUCT );
        strToStructFamily = attrs.getValue( ATTR_TOSTRUCTFAMILY );

        // The three bit attributes default to an empty string rather than null, so execute can
        // test them with equals(""). The field and struct attributes stay null when absent.
        String value = attrs.getValue( ATTR_FROMBITINDEX );
        if( value != null ) {
            strFromBitIndex = value;
        } else {
            strFromBitIndex = "";
        }

        value = attrs.getValue( ATTR_TOBITINDEX );
        if( value != null ) {
            strToBitIndex = value;
        } else {
            strToBitIndex = "";
        }

        value = attrs.getValue( ATTR_TOBITLENGTH );
        if( value != null ) {
            strToBitLength = value;
        } else  {
            strToBitLength = "";
        }
	}

	/***
	 * Execute CopyRule class. The CopyRule finds 2 properties by their names, and copies the value of the
	 * source property into the destination property.
	 * The strToField must be the name of the final property in the nS structure, for example:
	 * <ParentRule ...>
	 *     <Switch ...>
	 *         <Param .../>
	 *         <CopyRule fromField="time" toStruct="stAAA" toField="seconds" />
	 *     </Switch>
	 * </ParentRule>
	 *
	 * @param referencedConfig - Parent container in protocol tree of requestedConfig.
	 * @param requestedConfig - The property or container, requested by the user
     * @param translatedConfig - Container, that can accept the requestedProperty after translation
     * @param listTranslationResultEntries - The translation results for the current rule
     * @param linkTable - Hash-table of matching elements:

	 * @param eventInfo
	 * @param initiator
	 * @param commandType
	 * @param actionId
     * @return EventInfo.ER_APPLIED | EventInfo.ER_UNAPPLIED
     * @exception TRANSException
     */
	public synchronized int execute(PropertyContainer referencedConfig,PropertyContainer requestedConfig,
            PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable,
            EventInfo eventInfo, int initiator, int commandType, int actionId)
            throws TRANSException {
        Property propSrcField;
        Property propDstField = null;

        if( requestedConfig == null ) {
            throw new TRANSException( "CopyRule::execute: requestedConfig = null." );
        }

        if( translatedConfig == null ) {
            throw new TRANSException( "CopyRule::execute: translatedConfig = null." );
        }

        // Only the lookup runs under the container's lock. Values are read and written after it is
        // released, guarded only by this rule's own lock from the synchronized method.
        synchronized( translatedConfig ) {
            // First we need to find the Property, associated with this node
            propSrcField = translatedConfig.getProperty( strFromField );
            if( propSrcField == null ) {
                throw new TRANSException( "CopyRule::execute: not found: '"
                    + strFromField + "' in the requestedConfig schema: name="
                    + translatedConfig.getName() + ", type="
                    + translatedConfig.getType() );
            }
        } // synchronized

        // A source already marked synchronized is reported as unapplied, and the destination is
        // left untouched. The mark is set only after a successful copy below, so a failed copy
        // leaves the source unsynchronized for the next attempt.
        if( propSrcField.isSynchronized() == true ) {
            // we are done - this container has all the right values
            eventInfo.initiator = initiator;
            eventInfo.eventReason = EventInfo.ER_UNAPPLIED;
            eventInfo.referencedConfig = referencedConfig;
            eventInfo.requestedConfig = requestedConfig;
            eventInfo.translatedConfig = translatedConfig;
            eventInfo.requestedProperty = propSrcField;
            eventInfo.commandType = commandType;
            eventInfo.actionId = actionId;
            eventInfo.description = "The requested value is same as the current value.";
            return EventInfo.ER_UNAPPLIED;
        }

        // The destination structure is picked from the results list by type or family. If it is
        // absent, that is an error rather than a skip.
        PropertyContainer propContainerTemp = Utility.findStructureByTypeOrFamily( listTranslationResultEntries, strToStruct, strToStructFamily );
        if( propContainerTemp == null ) {
            throw new TRANSException( "not found: '" + strToStruct + "' in the list of structures" + ", destinate field = " + strToField );
        }
        synchronized( propContainerTemp ) {
            propDstField = propContainerTemp.getProperty( strToField );
            if( propDstField == null ) {
                throw new TRANSException( "not found: '" + strToField + "' in the " + propContainerTemp.getType() );
            }
        } // synchronized

        // Bit mode is chosen when either toBitIndex or toBitLength is given. All three bit
        // attributes must then hold numbers Integer.decode accepts (decimal, 0x hex or
        // leading-zero octal); one left empty makes decode throw NumberFormatException.
        if( !strToBitIndex.equals( "" ) || !strToBitLength.equals( "" ) ) {
            // bits from 'from field' copy into 'to field'
            byte[] dstFieldInBytes = propDstField.getValueByteArray();
            byte[] srcFieldInBytes = propSrcField.getValueByteArray();

            int intFromBitIndex = Integer.decode( strFromBitIndex ).intValue();
            int intToBitIndex   = Integer.decode( strToBitIndex ).intValue();
            int intToBitLength  = Integer.decode( strToBitLength ).intValue();

            // Bits are copied one at a time, offset from each start index. For example,
            // fromBitIndex=4, toBitIndex=0, toBitLength=3 copies source bits 4, 5, 6 into
            // destination bits 0, 1, 2, and other destination bits keep their values. A length of
            // 0 or less copies nothing but still writes the destination back.
            for( int i = 0; i < intToBitLength; i++ ) {
                Utility.setBitAtIndex( dstFieldInBytes, intToBitIndex+i,
                        Utility.getBitAtIndex( srcFieldInBytes, intFromBitIndex+i ));
            }

            propDstField.setValue( dstFieldInBytes );

        } else {
            // full-length copying

            // check consistency of source and destination
            String srcType = propSrcField.getPropertyInfo().getType();
            String dstType = propDstField.getPropertyInfo().getType();
            // A whole-value copy needs identical property types; no conversion is attempted.
            if( srcType.equals( dstType ) == false ) {
                throw new TRANSException( "CopyRule: couldn't do full-length copying of 2 different properties\n fromField="
                    + strFromField + ", Type=" + srcType
                    + "\n toField=" + strToField
                    + ", Type=" + dstType );
            }

            propDstField.setValue( propSrcField );
        }

        // Now the schemes are synchronized
        propSrcField.setSynchronized();

        // generate an event for RM:
        eventInfo.initiator = initiator;
        // status, timeStarted and timeRemaining are not set here, so they keep whatever the passed
        // event already holds.
        eventInfo.eventReason = EventInfo.ER_APPLIED;
        eventInfo.referencedConfig = referencedConfig;
        eventInfo.requestedConfig = requestedConfig;
        eventInfo.translatedConfig = translatedConfig;
        eventInfo.requestedProperty = propSrcField;
        eventInfo.commandType = commandType;
        eventInfo.actionId = actionId;
        eventInfo.description = "Applied.";
        return EventInfo.ER_APPLIED;
    }
}
