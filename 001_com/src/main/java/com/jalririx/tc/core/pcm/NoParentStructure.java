/*
 * Binds a structure to its StructureTemplate and a PrimaryKey built from that template, and adds
 * the cloning behaviour on top of the inherited property and child storage. clone copies
 * attributes and children into a fresh instance, while shallowClone copies attributes only; both
 * notify this object's clone listeners with the new copy.
 */
package com.jalririx.tc.core.pcm;

public class NoParentStructure
	extends NoParentPropertyContainer
	implements Cloneable, Structure
{
	private StructureTemplate structureTemplate;
	protected PrimaryKey primaryKey;

	protected boolean windowed;

	public NoParentStructure(StructureTemplate structureTemplate, int instance)
	{
		super(null, instance);
		this.structureTemplate = structureTemplate;
		// setup runs on the template before the primary key is created from it.
		this.structureTemplate.setup();
		primaryKey = PCMHelper.createFromTemplate(structureTemplate, this); 
	}

	public NoParentStructure(StructureTemplate structureTemplate, int instance, boolean isWritable)
	{
		super(null, instance, isWritable);
		this.structureTemplate = structureTemplate;
		this.structureTemplate.setup();
		primaryKey = PCMHelper.createFromTemplate(structureTemplate, this); 
	}

	public Object clone()
	{
		Object obj = null;
		// Copies are created with instance -1 and keep this object's writability.
		NoParentStructure newStructure = new NoParentStructure(structureTemplate,
				-1, isWritable()); 
        copyAttributes(newStructure);
		copyChildren(newStructure);

		// Listeners registered on this original receive the finished copy.
		notifyListeners(newStructure) ;

		obj = newStructure;

		return obj;
	}

	public PropertyContainer deepClone()
	{
		PropertyContainer structure = (PropertyContainer) clone();
		return structure;
	}

    public void copyAttributes(Structure object)
	{
		((NoParentStructure)object).windowed = this.windowed;

		PCMHelper.copyAttributes(this, object);
	}

	public Object shallowClone()
	{
		Object obj = null;
		NoParentStructure newStructure = new NoParentStructure(structureTemplate,
				-1, isWritable());
        copyAttributes(newStructure);

		notifyListeners(newStructure) ;

		obj = newStructure;

		return obj;
	}

	public boolean setType(String name)
	{
		// Type and family cannot be changed here; both setters report false.
		return false;
	}

	public boolean setFamily(String family)
	{
		return false;
	}

	public StructureTemplate getStructureTemplate()
	{
		return structureTemplate;
	}

	public PrimaryKey getPrimaryKey()
	{
		return primaryKey;
	}

	public boolean isWindowed()
	{
		return windowed;
	}

	public void setWindowed(boolean windowed)
	{
		this.windowed = windowed;
	}
}
