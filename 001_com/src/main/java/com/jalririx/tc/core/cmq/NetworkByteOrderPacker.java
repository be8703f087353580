package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

/*
 * Packs property values as the sequence of bytes they already hold, most
 * significant byte first ('network byte order'). No endianness conversion
 * is done.
 */
public class NetworkByteOrderPacker implements Packer 
{
    public NetworkByteOrderPacker() { }
        
    /**
     * Creates a CharList of the values of this param list.  Uses the data
     * type in the FirmwareProperty to convert the values.
     *
     *@param   list  PropertyContainer
     *@return  CharList
     */
    public CharList pack(PropertyContainer list)
    {
        // Output order is depth-first: a container's own properties, then each sub-container in
        // iterator order. unpackHelper reads in this same order.
        CharList packed = new CharList();
        packRecursively(list, packed);
        return packed;
    }

    /**
     *  Recursively packs all subcontainers.
     */
    public void packRecursively(PropertyContainer list, CharList packed)
    {
        Iterator i = list.getPropertyIterator();
        int total = list.getPropertyCount();
        // The loop bound is getPropertyCount, not hasNext, so the count must match the number of
        // properties the iterator returns.
        for (int x=0; x<total; x++)
        {
            Object val = null;
            /* Big Endian: The most significant byte 
             * of a word is stored at the lowest byte 
             * address (the byte address of the word), 
             * and the least significant byte is stored 
             * at the highest byte address. 
             **/
            byte[] valArray = ((Property) i.next()).getValueByteArray();
            for(int indx=0; indx<valArray.length; indx=indx+1)
                packed.addChar((char)(valArray[indx] & 0xFF));
        }

        Iterator it = list.getContainerIterator();
        while (it.hasNext())
        {
            PropertyContainer para = (PropertyContainer) it.next();
            packRecursively(para, packed);
        }
    }

    /* Most significant bit/byte in left most bit/byte in network byte order.
     *
     * byte M   byte M-1		byte M-2		byte M-3  ... 			byte 1			byte0
     * MSB															LSB
     */
    /**
     * Parses a CharList, copying the values into the passed-in FirmwareList.
     *
     *@param   data    CharList
     *@param   struct  FirmwareList
     *@param   list  PropertyContainer
     *@return  offset  amount of charcters read
     */
    synchronized public int unpack(CharList data, StructureList struct, PropertyContainer list) throws TCIOException
    {
        // Singular structures are decoded once each, in order. The plural list is then decoded
        // again and again until the data is used up. Returns the total number of chars read.
        int offset = 0;
        
        offset = unpackSingularStructureList(data, offset, struct.getSingularStructures(), list);

        FirmwareStructureList fwl = struct.getPluralStructures();
        if (fwl.size() > 0)
        {
            Log.write("Decoding plural structures.  offset=" + offset, "level=debug");
            // Each pass reads one instance of every plural structure. If the data ends inside one,
            // unpackHelper throws TCIOException.
            while(offset < data.size())
                offset = unpackPluralStructureList(data, offset, fwl, list);
        }

        return offset;
    }

    protected synchronized int unpackSingularStructureList(CharList data, int offset, FirmwareStructureList fwl,
            PropertyContainer list) throws TCIOException
    {
        // list must be a PropertyContainerImpl, otherwise a ClassCastException is thrown. Each
        // structure is decoded into a fresh template, and its properties and sub-containers are
        // then appended directly onto list.
        AbstractPropertyContainer impl = (PropertyContainerImpl) list;
        Object defaultVal = null;
        
        for (int x=0; x<fwl.size(); x++)
        {
            FirmwareStructure fs = (FirmwareStructure) fwl.get(x);
            try
            {
                PropertyContainer parent = fs.makeEmptyParamList();
                offset = unpackHelper(data, offset, parent);
                Iterator i = parent.getPropertyIterator();
                while (i.hasNext())
                {
                    Property tmp = (Property) i.next();
                    impl.appendProperty(tmp);
                }

                i = parent.getContainerIterator();
                while (i.hasNext())
                {
                    PropertyContainer tmp = (PropertyContainer) i.next();
                    impl.appendPropertyContainer(tmp);
                }

            }
            catch (TCException te)
            {
                throw new TCIOException(te.toString());
            }
        }
        
        return offset;
    }
    
    protected synchronized int unpackPluralStructureList(CharList data, int offset, FirmwareStructureList fwl,
            PropertyContainer list) throws TCIOException
    {
        AbstractPropertyContainer impl = (PropertyContainerImpl) list;
        Object defaultVal = null;
        for (int x=0; x<fwl.size(); x++)
        {
            FirmwareStructure fs = (FirmwareStructure) fwl.get(x);
            try
            {
                PropertyContainer parent = fs.makeEmptyParamList();
                offset = unpackHelper(data, offset, parent);
                // Each instance gets a 1-based suffix from list's current child count. For
                // example, "Entry" with 2 children already present becomes "Entry3".
                parent.setName(parent.getName() + (list.getChildCount() + 1));
                impl.appendPropertyContainer(parent);
            }
            catch (TCException te)
            {
                throw new TCIOException(te.toString());
            }
        }
        
        return offset;
    }

    /**
     * A property's width is the length of its current value's byte array, so the template from
     * makeEmptyParamList sets how many bytes each field takes. Properties are read before
     * sub-containers, matching pack.
     */
    private synchronized int unpackHelper(CharList data, int offset, PropertyContainer parent) throws TCIOException
    {
        Iterator i = parent.getPropertyIterator();
        while (i.hasNext())
        {
            Property tmp = (Property) i.next();
            int propertyByteLength = tmp.getValueByteArray().length;
            // Fails before reading if fewer bytes remain than the property needs. For example, 3
            // bytes left for a 4-byte field throws.
            if ((data.size() - offset) < propertyByteLength)
            {
                throw new TCIOException("Too few bytes available to " +
                        "decode property '" + tmp.getPropertyInfo().getName() + "'.");
            }
            else
            {
                 int charsRead = Utility.fromChars(tmp, data, offset);
                 offset += charsRead;
            }
        }

        Iterator it = parent.getContainerIterator();
        while (it.hasNext())
        {
            parent = (PropertyContainer) it.next();
            offset = unpackHelper(data, offset, parent);
        }

        return offset;
    }

    protected static Packer singleton = null;
    /**
     *  Returns the "singleton" instance of this packer.
     *
     *@return  The singleton instance of this packer
     *@see     Packer
     */
    static public Packer singleton()
    {
        // Created on the first call and then shared. The synchronized unpack methods therefore
        // serialize decoding across all users of this instance.
        if (singleton == null)
            singleton = new NetworkByteOrderPacker();

        return singleton;
    }
}
