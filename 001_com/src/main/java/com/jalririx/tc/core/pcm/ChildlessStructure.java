package com.jalririx.tc.core.pcm;

/**
 * A childless container built from a StructureTemplate, with a primary key derived from that
 * template.
 */
public class ChildlessStructure
    extends ChildlessPropertyContainer
    implements Cloneable, Structure{
    protected PrimaryKey primaryKey;
    
    private StructureTemplate structureTemplate = null;
    
    private boolean windowed = false;
    
    /**
     * Creates a structure from the given template.
     *
     * @param structureTemplate - the template describing this structure.
     * @param instanceId - the instance ID of this PC.
     */
    public ChildlessStructure( StructureTemplate structureTemplate, int instanceId ) {				
        super(structureTemplate.getName(),instanceId);
        this.structureTemplate = structureTemplate;
        // The template's setup() runs before the primary key is built from it.
        this.structureTemplate.setup();
        this.primaryKey = 
            PCMHelper.createFromTemplate(structureTemplate, this);       
    }
    
    /**
     * Creates a structure from the given template.
     *
     * @param structureTemplate - the template describing this structure.
     * @param instanceId - the instance ID of this PC.
     * @param inCopyStatus - passed on to the super class constructor.
     */
    public ChildlessStructure( StructureTemplate structureTemplate, 
                        int instanceId, boolean inCopyStatus ) {				
        super(structureTemplate.getName(), instanceId, inCopyStatus );
        this.structureTemplate = structureTemplate;
        this.structureTemplate.setup();
        this.primaryKey = 
            PCMHelper.createFromTemplate(structureTemplate,this);
    }    
    
    

    /*
     * creates a full clone of a structure.
     * 
     * @return Object - the cloned structure
     */
    public Object clone() {
        // The copy gets instance ID -1 and takes this structure's writable state as its copy
        // status.
        ChildlessStructure newPC = new ChildlessStructure(structureTemplate, -1 , this.isWritable());         
        copyAttributes (newPC);
        copyChildren (newPC);
        notifyListeners( newPC );                    
        return newPC;
    }

    /*
     * same as .clone() in this case
     * @return PropertyContainer - copied object
     */
    public PropertyContainer deepClone() {
        return( (PropertyContainer) this.clone() );
    }
        
    public void copyAttributes(Structure newPC) {
        // The argument must be a ChildlessStructure, or this cast throws ClassCastException.
        ChildlessStructure newPc = (ChildlessStructure) newPC;
        // windowed is private to this class, so it is copied here before the helper copies the
        // rest.
        newPc.windowed = this.windowed;
        PCMHelper.copyAttributes (this, newPC);
    } 



    /**
     * @see com.jalririx.tc.core.pcm.PropertyContainer#shallowClone()
     */
    public Object shallowClone() {
        // Same as clone() except that copyChildren() is not called; it does nothing here anyway.
        ChildlessStructure newPC = new ChildlessStructure(structureTemplate, -1 , this.isWritable());                
        copyAttributes (newPC);
       
        // now notify our listeners
        this.notifyListeners( newPC );                                  
        return newPC;
    }
          

   /**
    * Not applicable for structure
    *
    * @param aTypeIn - the type to label this PC
    * @return always false
    */
   public boolean setType( String aTypeIn ) { return false; }
    
   
   /**
    * Not applicable for structure
    *
    * @param aFamilyIn - the family to label this PC
    * @return always false
    */    
   public boolean setFamily( String aFamilyIn ) { return false; }
          
   
    /**
     * get the template this structure was created from
     */    
    public StructureTemplate getStructureTemplate() { return structureTemplate; }            
    
   /**
    * get the primary key for this structure
    */
    public PrimaryKey getPrimaryKey(){
        return primaryKey;
    }    
}
