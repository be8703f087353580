package com.jalririx.tc.core.pcm;

import java.util.Iterator;

import org.w3c.dom.Element;

// These methods will ensure that specific implementation for the RootPC
// is being provided.
public class StructureTemplateRoot extends StructureTemplate {

   /**
	 * Constructor for StructureTemplateRoot
	 */
	StructureTemplateRoot(Schema classSchema, Element elem, int instanceId) {
		super(classSchema, elem, instanceId);
	}

	/**
	 * Constructor for StructureTemplateRoot, passing the flag on to the parent constructor
	 */
	StructureTemplateRoot(Schema classSchema, Element elem, int instanceId, boolean isLeftSideRoot) {
		super(classSchema, elem, instanceId, isLeftSideRoot);
	}

   /**
    * The root template's properties are listed without the name property.
    */
   public Iterator getPropertyIterator() {
		return getPropertyIteratorWithoutNameProp();
	}

	 /**
	  * Root templates use PrimaryKeyRoot in both factory methods, which parseElementInfo calls
	  * when the name is read.
	  */
	 protected PrimaryKey createPrimaryKey() {
        return new PrimaryKeyRoot();
    }

   protected PrimaryKey createPrimaryKey(String name,Schema internalSchema) {
	        return new PrimaryKeyRoot(name, internalSchema);
	 }
}
