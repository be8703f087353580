/*
 * Concrete childless, single-parent structure bound to a StructureTemplate, which is set up at
 * construction before the primary key is built from it. clone and shallowClone both create a fresh
 * instance from the same template with secondary id -1 and the same writable flag. They copy
 * attributes, including the windowed flag, and notify listeners. clone also calls copyChildren,
 * which does nothing for this childless type. getNamePrivate is overridden so the synthetic name
 * property reports the derived name.
 */
package com.jalririx.tc.core.pcm;

public class OneParentChildlessStructure extends OneParentChildlessPropertyContainer
        implements Cloneable, Structure {

    /**
     * WARNING: If you add more member variables here you must update clone()
     * and shallowClone() to handle them
     */
    protected PrimaryKey primaryKey;
    private StructureTemplate structureTemplate;
    private boolean windowed;

    public OneParentChildlessStructure(StructureTemplate pcTemplate, int secondaryId) {
        super(null, secondaryId);
        structureTemplate = pcTemplate;
        structureTemplate.setup();
        primaryKey = PCMHelper.createFromTemplate(pcTemplate, this);
    }

    public OneParentChildlessStructure(StructureTemplate pcTemplate, int secondaryId, boolean writable) {
        super(null, secondaryId, writable);
        structureTemplate = pcTemplate;
        structureTemplate.setup();
        primaryKey = PCMHelper.createFromTemplate(pcTemplate, this);
    }

    public Object clone() {
        Object result = new OneParentChildlessStructure(structureTemplate, -1, isWritable());
        copyAttributes((Structure) result);
        copyChildren((PropertyContainer) result);
        notifyListeners((PropertyContainer) result);
        return result;
    }

    public PropertyContainer deepClone() {
        return (PropertyContainer) clone();
    }

    /**
     * The cast requires s to be a OneParentChildlessStructure; any other Structure makes it throw
     * ClassCastException.
     */
    public void copyAttributes(Structure s) {
        ((OneParentChildlessStructure) s).windowed = this.windowed;
        PCMHelper.copyAttributes(this, s);
    }

    public Object shallowClone() {
        Object result = new OneParentChildlessStructure(structureTemplate, -1, isWritable());
        copyAttributes((Structure) result);
        notifyListeners((PropertyContainer) result);
        return result;
    }

    public boolean setType(String type) {
        return false;
    }

    public boolean setFamily(String family) {
        return false;
    }

    public StructureTemplate getStructureTemplate() {
        return structureTemplate;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Returns getName() instead of the raw field, so when no name is set, the "name" property
     * built by getProperty carries the template-plus-key name rather than null.
     */
    protected String getNamePrivate() {
        return getName();
    }

    public boolean isWindowed() {
        return windowed;
    }

    public void setWindowed(boolean windowed) {
        this.windowed = windowed;
    }


}
