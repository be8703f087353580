/*
 * Implements a firmware structure backed by a property info list. Properties are added one by one
 * or in bulk, counted, and looked up by name. The list then serves as the template for a new empty
 * property container.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.util.Collection;

 public  class FirmwareStructureImpl implements FirmwareStructure
{
	protected PropertyInfoList listPropertyInfo = new PropertyInfoList();
	protected String strName = "unnamed firmware structure";
	protected String strType = null;

	public FirmwareStructureImpl( String strName, String strType )
	{
		init( strName, strType, null );
	}
	public void addPropertyInfo( PropertyInfo propInfo )
	{
		listPropertyInfo.add(propInfo);
	}
	public void addPropertyInfo( Collection collProps )
	{
		listPropertyInfo.addAll(collProps);
	}
	public FirmwareStructureImpl( String strName, String strType,
			PropertyInfoList listPropertyInfo )
	{
		// The given list is stored, not copied, so later changes made through either reference are
		// shared.
		init( strName, strType, listPropertyInfo );
	}
	private void init( String strName, String strType,
			PropertyInfoList listPropertyInfo )
	{
		this.strName = strName;
		this.strType = strType;
		// A null list is replaced by a fresh empty one, so the adders and getters do not meet null
		// after construction.
		if (listPropertyInfo != null)
			this.listPropertyInfo = listPropertyInfo;
		else
			this.listPropertyInfo = new PropertyInfoList();
	}
	public String getName()	{ return strName; }
	public String getType()	{ return strType; }

	/**
	 * Returns 0 regardless of how many properties are held.
	 */
	public int getDefaultCount() {
		return 0;
	}

	public int getPropertyCount()	{
			return listPropertyInfo.size();
	}

	/**
	 * Returns the internal list itself, so changes made through the returned collection change
	 * this structure.
	 */
	public Collection getPropertyCollection() {
			return listPropertyInfo;
	}

	public boolean containsProperty( String strPropertyName ) {
		return listPropertyInfo.containsProperty( strPropertyName );
	}

	public PropertyContainer makeEmptyParamList() throws TCException  {
		return new PropertyContainerImpl( strName, strType, listPropertyInfo );
	}

	public String toString() {
		return new StringBuffer().append("Firmware Structure '" ).append(getName())
				.append(") contains:\n").append(listPropertyInfo)
				.toString();
	}
}
