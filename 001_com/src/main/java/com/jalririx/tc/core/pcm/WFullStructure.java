package com.jalririx.tc.core.pcm;

import java.util.List;

/**
 * An extension to FullStructure to support windowed elements.
 */
public class WFullStructure extends FullStructure {

    protected boolean windowed = false;

    /**
     * Create a new Structure Object
     * 
     * @param structureTemplate The StructureTemplate object on which this object will be based
     * @param id Container id of this object
     */
    public WFullStructure(StructureTemplate structureTemplate, int id) {
        super(structureTemplate, id);
    }

    /**
     * Create a new Structure Object
     * 
     * @param structureTemplate The StructureTemplate object on which this object will be based
     * @param id Container id of this object
     */
    public WFullStructure(StructureTemplate structureTemplate, int id, boolean writeFlag) {
        super(structureTemplate, id, writeFlag);
    }

    /**
     * Clone a structure object from the current object.
     * 
     * @return A clone of the current structure object
     */
    @Override
    public Object clone() {

        // Clones get container id -1 and keep the writable flag. copyAttributes() must run before
        // listeners are notified so they see a populated clone.
        WFullStructure cs = new WFullStructure(structureTemplate, -1, isWritable());

        copyAttributes(cs);
        copyChildren(cs);
        notifyListeners(cs);
        return cs;
    }

    public PropertyContainer deepClone() {
        return (PropertyContainer) clone();
    }

    /**
     * Copies the windowed flag and the common attributes.
     * 
     * @param targetPC
     */
    @Override
    public void copyAttributes(PropertyContainer targetPC) {
        ((WFullStructure) targetPC).windowed = windowed;

        PCMHelper.copyAttributes(this, (WFullStructure) targetPC);

    }

    /**
     * Like clone() but without copying children.
     */
    public Object shallowClone() {
        WFullStructure cs = new WFullStructure(structureTemplate, -1, isWritable());

        copyAttributes(cs); // copy attributes
        notifyListeners(cs); // notify ERM's of clones

        return cs;
    }

    @Override
    public boolean isWindowed() {
        return this.windowed;
    }

    @Override
    public void setWindowed(boolean windowed) {
        this.windowed = windowed;
    }

    /**
     * The getPropertyList() method is an intercept, and must pull in referenced attributes.
     */
    @Override
    public List getPropertyList() {

        // A windowed structure restores its properties through the schema manager thread on every
        // call, before the list is returned.
        if (windowed) { // only reinit if windowed
            // reinit attribs for container
            SchemaTable.getInstance().managerThread.restoreProps(this);
        } // END if

        return super.getPropertyList();
    }

    /**
     * Intercept for SuperClass getProperty() method.
     * 
     * @param propName
     * @return
     */
    @Override
    public Property getProperty(String propName) {
        // Runs the restore in getPropertyList() first, so the lookup below sees restored
        // properties.
        if (windowed) {
            getPropertyList();
        }

        return super.getProperty(propName);
    }

}
