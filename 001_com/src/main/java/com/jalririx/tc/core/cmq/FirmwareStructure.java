/*
 * Describes a named, typed firmware structure as a collection of property descriptions. The
 * descriptions can be added one at a time or in bulk, counted, and looked up by name, and the
 * structure can produce an empty parameter container for filling in.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.util.Collection;

public interface FirmwareStructure {
	public void addPropertyInfo( PropertyInfo propInfo );
	public void addPropertyInfo( Collection collProps );
	public String getName();
	public String getType();
	public int getDefaultCount();
	public int getPropertyCount();
	public Collection getPropertyCollection();
	public boolean containsProperty(String strPropertyName);
	public PropertyContainer makeEmptyParamList() throws TCException;
}
