package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

/**
 *  Packer that writes property values as text.  Unpacking is not supported.
 */
public class NoPacker implements Packer
{
    /**
     *  Creates a CharList of the values of this param list.  Multi-valued
     *  properties other than text strings are written as hex bytes.
     *
     *@param   list  PropertyContainer
     *@return  CharList
     */
    public CharList pack(PropertyContainer list)
    {
        CharList packed = new CharList();
        Iterator i = list.getPropertyIterator();
        while (i.hasNext())
        {
            Property tmp = (Property) i.next();
            // Multi-valued non-text properties are written as two lowercase hex digits per byte,
            // with nothing between bytes. For example, bytes 0x0A, 0xFF give "0aff".
            if (tmp.getPropertyInfo().getCount() > 1 &&
                    !tmp.getPropertyInfo().getType().equals("TextString"))
            {
                byte[] valArray = tmp.getValueByteArray();
                for(int indx=0; indx<valArray.length; indx++)
                {
                    // Masking before the shift stops sign extension. For example, byte 0xFF gives
                    // left = 15, not -1.
                    int left = (0xF0 & valArray[indx]) >> 4;
                    int right = (0x0F & valArray[indx]);
                    packed.add(Integer.toHexString(left) + Integer.toHexString(right));
                }

            }
            else
            {

            packed.add(tmp.getValue());
            }
            // Every property, hex or plain, is followed by exactly one space.
            packed.add(" ");
        }

        i = list.getContainerIterator();
        while (i.hasNext())
        {
            PropertyContainer para = (PropertyContainer) i.next();
            // Sub-containers are packed after all of this container's properties, recursively.
            packed.addAll(pack(para));
        }

        return packed;
    }


    /**
     *  Does nothing.
     *
     *@param   data    CharList
     *@param   struct  FirmwareList
     *@param   list  PropertyContainer
     *@return  always 0
     */
    synchronized public int unpack(CharList data, StructureList struct, PropertyContainer list) throws TCIOException
    {
       // Leaves list unchanged and reports zero chars read.
       return 0;
    }

    protected static Packer singleton = null;
    /**
     *  Returns the "singleton" instance of this packer.
     *
     *@return  The singleton instance of this packer.
     *@see     Packer
     */
    static public Packer singleton()
    {
        if (singleton == null)
            singleton = new NoPacker();

        return singleton;
    }
}
