/*
 * A translation rule that copies bits from a byte-array property of the translated container into
 * a byte-array field of a structure found among the translation result entries. start records the
 * rule's attribute strings, which copy decodes later; execute does nothing and returns 0. copy
 * writes bits backwards from the last source bit, stores the changed bytes in the destination
 * property, marks the source as synchronized, and returns the number of bits copied.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.AttributeList;

public class ByteArrayRule extends XNodeBase implements Rule {

    String strFromField;
    String strToField;
    String strToStruct;
    String strToBitIndex;
    String strToBitLength;

    /**
     * The attribute values are kept as raw strings; an absent attribute leaves its field null.
     */
    public void start(String name, AttributeList attrs, XNode xNode) {
        super.start(name, attrs, xNode);
        strFromField = attrs.getValue(ATTR_FROMFIELD);
        strToField = attrs.getValue(ATTR_TOFIELD);
        strToStruct = attrs.getValue(ATTR_TOSTRUCT);
        strToBitIndex = attrs.getValue(ATTR_TOBITINDEX);
        strToBitLength = attrs.getValue(ATTR_TOBITLENGTH);
    }


    public int execute(PropertyContainer referenced,
                       PropertyContainer requested,
                       PropertyContainer translated,
                       List listTranslationResultEntries, HashMap mapFiledLink,
                       EventInfo info, int intFamily, int intType,
                       int intFirmware) throws TRANSException {
        return 0;
    }

    /**
     * Throws TRANSException when the source field, the target structure or the target field is
     * missing. intBaseOffset is the number of bits at the end of the destination that the copy
     * does not write.
     */
    public int copy(PropertyContainer requested,
                    PropertyContainer translated,
                    List listTranslationResultEntries,
                    int intBaseOffset) throws TRANSException {
        Property propDstField = null;
        Property propSrcField = translated.getProperty(strFromField);
        if (propSrcField == null) {
            // error
            throw new TRANSException("ByteArrayRule: not found: '" +
                                     strFromField + "' in the desired schema=" +
                                     translated.getType());
        }

        PropertyContainer propContainerTemp = Utility.findStructureByTypeOrFamily(
            listTranslationResultEntries, strToStruct, null);

        if (propContainerTemp == null) {
            //error
            throw new TRANSException("not found: '" +
                                     strToStruct +
                                     "' in the list of structures");
        }

        propDstField = propContainerTemp.getProperty(strToField);
        if (propDstField == null) {
            //error
            throw new TRANSException("ByteArrayRule: not found: '" +
                                     strToField + "' in the " +
                                     propContainerTemp.getType() + "toString=" +
                                     propContainerTemp);
        }
        Utility.debug("ByteArrayRule: translating property=" +
                      propSrcField.getPropertyInfo().getName());

        byte[] dstFieldInBytes = propDstField.getValueByteArray();
        byte[] srcFieldInBytes = propSrcField.getValueByteArray();

        Utility.debug("ByteArrayRule: dstlength = " +
                      dstFieldInBytes.length + ", src length=" +
                      srcFieldInBytes.length);
        int intFromBitIndex = 0;
        int numberOfCopiedBits = 0;
        // Both values go through Integer.decode, so 16, 0x10 and 020 are all accepted; a null or
        // malformed string throws NumberFormatException.
        int intToBitIndex =
            Integer.decode(strToBitIndex).
            intValue();
        int intToBitLength = Integer.decode(strToBitLength).intValue();
        /*
         * for Byte array rule if toBitLength is zero then the whole
         * srcArray should be copied
         */
        if (intToBitLength == 0) {
            intToBitLength = srcFieldInBytes.length * 8; //  length in bits
        }
        // These are the bits that fit below the base offset. The loop stops at this bound even
        // when the requested length is larger, and the shortfall is only reported through debug
        // output.
        int intAvailableBits = dstFieldInBytes.length * 8 - intBaseOffset;
        /*
         * for Byte array rule fromBitIndex should be fromBitIndex =
         * srcFieldInBytes.length * 8;
         */
        intToBitIndex = dstFieldInBytes.length * 8 - intBaseOffset;
        // Worked example: a 4-byte destination, base offset 8 and a 2-byte source with toBitLength
        // 0 give length 16, available 24, write end 24 and read end 16. Destination bits 23 down
        // to 8 then receive source bits 15 down to 0.
        intFromBitIndex = srcFieldInBytes.length * 8;
        if (intAvailableBits < intToBitLength) {
            Utility.
                debug("ByteArrayRule.copy: the available bits from coping is less the number of bits required.\n availabit bits=" +
                      intAvailableBits + ", required bits=" + intToBitLength);
        }
        // copy bits from the srcField to the dstField starting from the last to first bit
        for (int i = 1;
             i <= intToBitLength && i <= intAvailableBits; i++) {
            numberOfCopiedBits++;
            Utility.setBitAtIndex(dstFieldInBytes, intToBitIndex - i,
                                  Utility.getBitAtIndex(srcFieldInBytes,
                intFromBitIndex - i));
        }
        // get the modified array , set the values to created properties
        for (int j = 0; j < dstFieldInBytes.length; j++) {
            // Each byte is written back to the destination property by index as its signed decimal
            // text, for example -1 for 0xFF.
            propDstField.setValue(String.valueOf(dstFieldInBytes[j]), j);
        }
        // mark the src property as synchronized
        propSrcField.setSynchronized();
        return numberOfCopiedBits;
    }

    public String getField() {
        return strFromField;
    }

    /**
     * Decodes the configured toBitIndex attribute on each call, independently of the write
     * position that copy computes.
     */
    public int getOffset() {
        return Integer.decode(strToBitIndex).intValue();
    }

    private static final String ATTR_FROMFIELD = "fromField";
    private static final String ATTR_TOFIELD = "toField";
    private static final String ATTR_TOSTRUCT = "toStruct";
    private static final String ATTR_TOBITINDEX = "toBitIndex";
    private static final String ATTR_TOBITLENGTH = "toBitLength";
}
