package com.jalririx.tc.core.cmq;

import java.util.LinkedList;

/**
 * This class contains a list of protocol structures parsed
 * from the firmware. The structures are stored in two different
 * lists: those that are singular, and those that are plural.
 */
public class StructureList extends LinkedList
{

    /**
     * List of singular structures.
     */
    FirmwareStructureList listSingularStructures;

    /**
     * List of plural structures.
     */
    FirmwareStructureList listPluralStructures;

    /**
     * Constructor.
     */
    public StructureList(FirmwareStructureList listSingularStructures,
                         FirmwareStructureList listPluralStructures)
    {
        // The lists are stored as given, not copied, so later changes made through either list
        // show up in the getters and counts.
        this.listSingularStructures = listSingularStructures;
        this.listPluralStructures = listPluralStructures;
    }

    public FirmwareStructureList getSingularStructures()
    {
        return listSingularStructures;
    }

    public FirmwareStructureList getPluralStructures()
    {
        return listPluralStructures;
    }

    public int getSingularStructureCount()
    {
        return listSingularStructures.size();
    }

    public int getPluralStructureCount()
    {
        return listPluralStructures.size();
    }

    public int getTotalStructureCount()
    {
        // Counts only the two field lists; elements added to this LinkedList itself are not
        // included.
        return getSingularStructureCount() + getPluralStructureCount();
    }

}
