package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * This is the interface for converting PropertyContainers to and from CharLists.
 */
public interface Packer
{
    /**
     *  Create a CharList of the values of this parameter list.
     *
     *@param   list  PropertyContainer
     *@return  CharList
     */
    public CharList pack(PropertyContainer list);


    /**
     *  Parse a CharList, copying the values into the passed-in FirmwareList.
     *
     *@param   data    CharList
     *@param   struct  FirmwareList
     *@param   list  PropertyContainer
     *@return  offset  amount of charcters read
     */
    public int unpack(CharList data, StructureList struct, PropertyContainer list) throws TCIOException;
}
