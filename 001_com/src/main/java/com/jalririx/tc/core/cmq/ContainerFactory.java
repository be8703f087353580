/*
 * Builds a PropertyContainer from the firmware structures of a message or structure list. The
 * properties of each singular structure go straight into the top-level container, which is
 * presized to their total count. Each plural structure instead adds one or more child containers
 * that hold its properties. The top-level container's family is set from the type of the last
 * singular structure.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

/** 
 * Utility class for making property containers from
 * structures and messages.
 */
public class ContainerFactory{

    /**
     * Uses the message's name both as the container's name and as its type.
     */
    public static PropertyContainer
    makeContainerFromStructure(FirmwareMessage fmsgSource) throws TCException{
        return makeContainerFromStructureList(fmsgSource.getName(), fmsgSource.getStructureList());
    }
    
    /**
     * Uses the fixed text "Property Container" as both name and type.
     */
    public static PropertyContainer
    makeContainerFromStructureList(StructureList slstSource) throws TCException{
        return makeContainerFromStructureList("Property Container", slstSource);
    }
            
    public static PropertyContainer
    makeContainerFromStructureList(String strName, StructureList slstSource) throws TCException{
        // Takes the type of each singular structure in turn; with no singular structures it stays
        // empty, and the empty string becomes the family.
        String strStructureType = "";
        PropertyContainerImpl pcontReturn = new PropertyContainerImpl(strName, 0);
        pcontReturn.setType(strName);
        FirmwareStructureList fslistSingulars = slstSource.getSingularStructures();
        
        FirmwareStructure fsContainer = null;
        int intTotal = 0;
        PropertyContainerImpl propCont = null;
        int intNumPlurals;
        int intMaxListSize = fslistSingulars.size();

        // get the total number of properties
        for (int i=0; i < intMaxListSize; i++){
            intTotal += ( (FirmwareStructure)fslistSingulars.get(i)).getPropertyCollection().size();
        }

        // The list is sized from the singular structures only; plural structures go into child
        // containers that are sized separately below.
        pcontReturn.createPropListOfSize(intTotal);
        Iterator fsIterator = fslistSingulars.iterator();
        while ( fsIterator.hasNext() ){
            fsContainer = (FirmwareStructure) fsIterator.next();
            strStructureType = fsContainer.getType();
            // for singular parameter structures, the parameter structure 
            // properties are added directly into the PropertyContainerImpl
            addPropertiesToContainer(fsContainer, pcontReturn);
        }
        
        // for plural parameter structures, we add the required number
        // of PropertyContainerImpls onto the PropertyContainerImpl
        fslistSingulars = slstSource.getPluralStructures();

        fsIterator = fslistSingulars.iterator();
        while ( fsIterator.hasNext() ){
            fsContainer = (FirmwareStructure) fsIterator.next();

            intNumPlurals = fsContainer.getDefaultCount();
            // A default count below 1, including 0 or a negative value, still yields one child
            // container, so every plural structure appears at least once.
            if (intNumPlurals < 1){
                intNumPlurals = 1;
            }
            for (int j=0; j < intNumPlurals; j++){
                // Children are numbered from 1: a structure named Port with default count 2 gives
                // Port1 and Port2.
                propCont = new PropertyContainerImpl(fsContainer.getName() + (j+1), 0);
                propCont.createPropListOfSize(fsContainer.getPropertyCollection().size());
                addPropertiesToContainer(fsContainer, propCont);
                pcontReturn.appendPropertyContainer(propCont);
            }
        }
        
        // the family is the type of the last singular structure
        pcontReturn.setFamily(strStructureType);

        return pcontReturn;
    }
    
    /** 
     * Helper method for makeContainerFromStructureList.
     */
    private static void addPropertiesToContainer(FirmwareStructure fsSource, 
        PropertyContainerImpl pcontTarget) throws TCException{
        // The property collection must actually be a PropertyInfoList; any other collection type
        // fails here with a ClassCastException.
        pcontTarget.addProperties( (PropertyInfoList)fsSource.getPropertyCollection());
    }

}
