package com.jalririx.tc.core.pcm;

/**
 * OnePropStructure is a Structure built on OnePropPropertyContainer, holding
 * a single property plus an optional primary-key property.
 */ 
public class OnePropStructure extends OnePropPropertyContainer implements Cloneable, Structure {

    /** Stores the PrimaryKey */
    protected PrimaryKey primaryKey;
    /** Stores the StructureTemplate */
    private StructureTemplate structureTemplate;
    private boolean windowed;

    /**
     * A Constructor
     * @param s the StructureTemplate of the structure
     * @param id the id of the structure 
     */
    public OnePropStructure(StructureTemplate s, int id) {
        // The template is stored before PCMHelper receives this, so getStructureTemplate() is
        // already set during key creation.
        super(null, id);
        this.structureTemplate = s;
        this.structureTemplate.setup();
        primaryKey = PCMHelper.createFromTemplate(s, this);
    }

    public OnePropStructure(StructureTemplate s, int id, boolean isWritable) {
        super(null, id, isWritable);
        this.structureTemplate = s;
        this.structureTemplate.setup();
        primaryKey = PCMHelper.createFromTemplate(s, this);
    }

    public Object clone() {
        // The copy gets instance id -1 and a fresh primary key from the same template. Attributes
        // and children are copied before listeners are notified.
        OnePropStructure newS = new OnePropStructure(this.structureTemplate, -1, isWritable());
        copyAttributes(newS);
        copyChildren(newS);
        notifyListeners(newS);
        return newS;
    }

    public PropertyContainer deepClone() {
        return (PropertyContainer) clone();
    }
    
    public void copyAttributes(Structure structInst) {
        ((OnePropStructure) structInst).windowed = this.windowed;
        PCMHelper.copyAttributes(this, structInst);
    }

    /**
     * Returns a clone of this PropertyContainer without any child or parent
     * Property Containers.
     */
    public Object shallowClone() {
        // Same as clone but without copyChildren, so the copy has no children.
        OnePropStructure newS = new OnePropStructure(this.structureTemplate, -1, isWritable());
        copyAttributes(newS);
        notifyListeners(newS);
        return newS;
    }
    
    /**
     * The type is fixed; the value is ignored and false is returned.
     */
    public boolean setType(String value){
    	return false;	
    }
    
    public boolean setFamily(String value){
    	return false;
    }
    
    public StructureTemplate getStructureTemplate(){    	
    	return structureTemplate;
    }

    /**
     * Returns the Primary Key of the structure.
     * @return primaryKey the Primary Key
     */
    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Returns the name as given by getName().
     */
    protected String getNamePrivate() {
        // Goes through getName, so an unnamed structure reports the template-plus-key name for its
        // "name" property.
        return this.getName();
    }

    public boolean isWindowed() {
        return windowed;
    }

    public void setWindowed(boolean windowed) {
        this.windowed = windowed;
    }
}
