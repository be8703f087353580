package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.FullPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.util.Iterator;

/**
 * Parameter lists are made up of a collection of name/value pairs
 */
public class PropertyContainerImpl extends FullPropertyContainer
{
    public PropertyContainerImpl()
    {
        // Default name "<no name>". Unlike the named constructors, no type is set.
        super("<no name>", 0);
    }

    public PropertyContainerImpl(String name, int count)
    {
        super(name, count);
        // The type is the same as the name.
        setType(name);
    }

    public PropertyContainerImpl(String name, String familyName, PropertyInfoList pil)
    throws TCException
    {
        super(name, 0);
        setType(name);
        setFamily(familyName);
        // Properties are appended in list order. A TCException from the factory is thrown out of
        // the constructor.
        addProperties(pil);
    }

    public PropertyContainerImpl(String name, int count, boolean instantiate)
    {
        super(name, count, instantiate);
    }


    public PropertyContainerImpl(String name, String  family, int count)
    {
        super(name, family, count);
    }

    /**
     *  Appends a property for each entry of the given list.
     *
     *@param   pil  The feature to be added to the Properties attribute
     *@exception  TCException    If a property cannot be created.
     */
    public void addProperties(PropertyInfoList pil)
    throws TCException
    {
        // Appends one new property per entry, in iterator order. Properties already present are
        // kept.
        Iterator i = pil.iterator();
        while (i.hasNext())
        {
            PropertyInfo info = (PropertyInfo) i.next();
            Property param = PropertyFactory.makePropertyFromInfo(info);
            appendProperty(param);
        }
    }
}    // end class PropertyContainerImpl
