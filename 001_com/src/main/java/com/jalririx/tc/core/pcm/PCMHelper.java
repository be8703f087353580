package com.jalririx.tc.core.pcm;

import java.util.Iterator;

/**
 * retain structure Id while copying property values of one structure to another
 *
 */
public class PCMHelper {

	/**
	 * Property type that copyAttributes11 never copies.
	 */
	public final static String AUTONUMBER="AutoNumber";
	public final static String NAME = "name";

	/**
	 * Copies structure attributes, skipping AutoNumber and name properties
	 * @param s source structure inside schema root instance
	 * @param d destination structure inside schema root instance
	 */
	public static void copyAttributes11(Structure s, Structure d)
	{
		// Both flags are recomputed for each property. autoNumber is true when the source property
		// is not of type AutoNumber.
		boolean autoNumber, notNameProperty;

		d.setInstanceId(s.getInstanceId());

		// copy value of the primary key
		Iterator sourcePropIter 	= 	s.getPrimaryKey().getPropertyIterator();
		Iterator destinationPropIter= 	d.getPrimaryKey().getPropertyIterator();

		// Properties are paired by position. The loop stops at the shorter list, so extra
		// properties on either side are left untouched.
		while( sourcePropIter.hasNext() && destinationPropIter.hasNext() )
		{
			Property newProperty 	= (Property) sourcePropIter.next();
			Property modifiedProperty  = (Property) destinationPropIter.next();

			// intern() makes this reference comparison act as a value comparison, because
			// AUTONUMBER is a literal and literals are interned.
			autoNumber		=	( newProperty.getPropertyInfo().getType().intern() != AUTONUMBER? true :false);
			notNameProperty	=	(!newProperty.getPropertyInfo().getName().equals(NAME));

			// if property is neither AutoNumber nor Name, set using source property
			if( autoNumber && notNameProperty )
			{
				// The destination keeps its own Property object; only the value is taken from the
				// source.
				modifiedProperty.setValue(newProperty);
			}
		}

		Iterator sourcePropertiesIterator 	= 	s.getPropertyIterator();
		Iterator modifiedpropertiesIterator = 	d.getPropertyIterator();

		// copy value of the non primary key property
		while( sourcePropertiesIterator.hasNext() && modifiedpropertiesIterator.hasNext() )
		{
			Property newProperty 	= (Property) sourcePropertiesIterator.next();
			Property modifiedProperty  = (Property) modifiedpropertiesIterator.next();

			autoNumber		=	( newProperty.getPropertyInfo().getType().intern() != AUTONUMBER? true :false);
			notNameProperty	=	(!newProperty.getPropertyInfo().getName().equals(NAME));

			// if property is neither AutoNumber nor Name, set using source property
			if( autoNumber && notNameProperty )
			{

				modifiedProperty.setValue(newProperty);

				// The synchronized flag is only ever set here, never cleared, so an unsynchronized
				// source leaves the destination's flag as it was.
				if( newProperty.isSynchronized() )
					modifiedProperty.setSynchronized();
			}
		}
	}

	/**
	 * create property container from template
	 *
	 * @param st structure template
	 * @param pc property container
	 * @return the primary key
	 */
	public static PrimaryKey createFromTemplate(StructureTemplate st, PropertyContainer pc)
	{

		if( st == null )
		{
			// A null template leaves pc untouched.
			return null;
		}

		// pc must be an AbstractPropertyContainer, or this cast throws ClassCastException.
		AbstractPropertyContainer dest=(AbstractPropertyContainer)pc;
		
		dest.createPropListOfSize(st.getNextPropertyIndex());

		// set primaryKey from original primary key
		PrimaryKey primaryKey = st.createPrimaryKey(st.getName(),st.getSchema());
		Property destinationProp = st.getPrimaryKey().getProperty();
		// The template's key property is cloned, not shared with the new container.
		destinationProp = (Property)destinationProp.clone(); // cloning
		// The clone belongs to the new container, not to the template it was copied from.
		destinationProp.setParentPC(pc);
		// the primary key is stored at property index -1
		dest.addToPropertyArrayDirect(destinationProp,-1);
		// The same clone sits both at index -1 of the container and in the returned key.
		primaryKey.appendProperty(destinationProp);

		return primaryKey;

	}

	
	/**
	 * to copy structure attributes
	 *
	 * @param s the source structure
	 * @param d the destination structure
	 */
	public static void copyAttributes(Structure s, Structure d)
	{
		d.setInstanceId(s.getInstanceId());

		// The index advances for null entries too, so destination slots stay aligned with source
		// positions and a null leaves a gap.
		int CurrPropIndex = 0;
		Iterator iter = s.getNonDefaultPropertyIteratorWithoutNameProp() ;
		while (iter.hasNext()) {
			Property p = (Property) iter.next();
			if (p != null)
			{
				Property newp = (Property) p.clone();
 				if( p.isSynchronized() )
 					newp.setSynchronized();

				d.addToPropertyArrayDirect(newp,CurrPropIndex);
				// The clone reports to the destination container, not to the source.
				newp.setParentPC(d);
			}
			CurrPropIndex++;
		 }


           // Not copying Composites;

		AbstractPropertyContainer src = (AbstractPropertyContainer) s ;
		AbstractPropertyContainer dst = (AbstractPropertyContainer) d ;

		// copy the container members
		dst.type = src.type ;
		dst.family = src.family ;
 		dst.name = src.name ;
 		dst.instanceId = src.instanceId ;
 		dst.writable = src.writable ;
 	}


}
