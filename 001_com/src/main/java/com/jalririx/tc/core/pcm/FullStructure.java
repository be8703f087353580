package com.jalririx.tc.core.pcm;

/**
 * This class is an internal Structure class for full structure.
 *
 */
public class FullStructure
        extends FullPropertyContainerForFullStructure
        implements Cloneable, Structure {

    protected StructureTemplate structureTemplate;
    protected PrimaryKey primaryKey;

    /**
     * Constructor
     *
     * @param aStructureTemplate Structure Template
     * @param anObjectIdentifier id of the object
     */
    public FullStructure(final StructureTemplate aStructureTemplate,
                         final int anObjectIdentifier) {
        // No name is passed on. The name is generated from the template and the primary key.
        super(null, anObjectIdentifier);

        structureTemplate = aStructureTemplate;
        //two phase initialization
        structureTemplate.setup();

        primaryKey = PCMHelper.createFromTemplate(structureTemplate, this);
    }

    /**
     * Constructor
     *
     * @param aStructureTemplate   Structure Template
     * @param anObjectIdentifier   id of the object
     * @param anIsWriteableBoolean flag to indicate whether it is writeable or not
     */
    public FullStructure(final StructureTemplate aStructureTemplate,
                         final int anObjectIdentifier,
                         final boolean anIsWriteableBoolean) {

        super(null, anObjectIdentifier, anIsWriteableBoolean);

        structureTemplate = aStructureTemplate;
        //two phase initialization
        structureTemplate.setup();

        primaryKey = PCMHelper.createFromTemplate(structureTemplate, this);
    }

    public Object clone() {

        // The clone gets id -1 and the same template and writability. Attributes are copied before
        // children.
        FullStructure aObject = new FullStructure(structureTemplate,
                -1, isWritable());
        copyAttributes(aObject);
        copyChildren(aObject);

        notifyListeners(aObject);

        return aObject;
    }

    public PropertyContainer deepClone() {
        return (PropertyContainer) clone();
    }

    public void copyAttributes(PropertyContainer aStruct) {
        PCMHelper.copyAttributes(this, (FullStructure) aStruct);
    }

    public Object shallowClone() {
        // The shallow clone copies attributes only and holds no children.
        FullStructure aObject = new FullStructure(structureTemplate,
                -1, isWritable());
        copyAttributes(aObject);
        notifyListeners(aObject);
        return aObject;
    }

    /**
     * Setting the type of a Structure is disabled since the
     * structureTemplate of a structure can't be changed.
     */
    public boolean setType(String aName) {
        // Always refuses, because the type comes from the fixed template.
        return false;
    }

    /**
     * Setting the family of a Structure is disabled since the
     * structureTemplate of a structure can't be changed.
     */
    public boolean setFamily(String aName) {
        return false;
    }

    public StructureTemplate getStructureTemplate() {
        return (this.structureTemplate);
    }

    /**
     * Returns Primary Key
     *
     * @return Primary Key
     */
    public PrimaryKey getPrimaryKey() {
        return (primaryKey);
    }

    protected String getNamePrivate() {
        // Returns the generated name, so the synthesized "name" Property always has a value.
        return getName();
    }

}
