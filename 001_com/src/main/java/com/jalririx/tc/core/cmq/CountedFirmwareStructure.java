/*
 * Wraps a FirmwareStructure and forwards every call to it except getDefaultCount, which returns
 * the count given at construction; ContainerFactory uses that count to decide how many child
 * containers a plural structure gets.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.util.Collection;

/** Convenience class for wrapping a FirmwareStructure with a default count value. */
public class CountedFirmwareStructure implements FirmwareStructure{

    FirmwareStructure fwsBase;
    int intDefaultCount;

    public CountedFirmwareStructure(FirmwareStructure fwsBase, int intDefaultCount){
        this.fwsBase = fwsBase;
        this.intDefaultCount = intDefaultCount;
    }

    /**
     * Additions go to the wrapped structure, so they show through it and through any other wrapper
     * of the same base.
     */
    public void addPropertyInfo(PropertyInfo pi){
        fwsBase.addPropertyInfo(pi);
    }

    public void addPropertyInfo(Collection col){
        fwsBase.addPropertyInfo(col);
    }

    public String getName(){
        return fwsBase.getName();
    }

    public String getType(){
        return fwsBase.getType();
    }

    public int getDefaultCount(){
        return intDefaultCount;
    }

    public int getPropertyCount(){
        return fwsBase.getPropertyCount();
    }

    public Collection getPropertyCollection(){
        return fwsBase.getPropertyCollection();
    }

    public boolean containsProperty(String strKey){
        return fwsBase.containsProperty(strKey);
    }

    public PropertyContainer makeEmptyParamList() throws TCException{
        return fwsBase.makeEmptyParamList();
    }
}
