/*
 * Holds a copy of a port group, filled once at construction, whose addPort always throws
 * TCException so that no port can be added through that method.
 */
package com.jalririx.tc.core.cmq;

public class ImmutablePortGroup
	extends PortGroup
{
	public ImmutablePortGroup( PortGroup group )
	{
		super();
		this.addAll(group);
	}

	public void addPort(Port port) throws TCException {
		throw new TCException("Changes to an immutable port group forbidden");
	}

}
