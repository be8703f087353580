package com.jalririx.tc.core.pcm.test;

import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;

import java.util.Iterator;

/**
 * Compares structures for Api.areEqual.
 */
public class TestSchema
{
    /**
     * True when the two trees are clones: distinct objects of the same types, names,
     * property values and children, in the same order. A name that comes from an
     * auto-numbered "id" key is not compared, nor that key, since every clone gets a new id.
     */
    public static boolean areClones(Structure str1, Structure str2)
    {
        return areClonedContainers(str1, str2);
    } // areClones

    private static boolean areClonedContainers(PropertyContainer pc1, PropertyContainer pc2)
    {
        if (pc1 == null || pc2 == null || pc1 == pc2)
            return false;
        if (!pc1.getType().equals(pc2.getType()))
            return false;
        boolean autoNamed = pc1 instanceof AbstractPropertyContainer
            && ((AbstractPropertyContainer) pc1).getPrimaryKey() != null
            && ((AbstractPropertyContainer) pc1).getPrimaryKey().getKeyName().equals("id");
        if (!autoNamed && !String.valueOf(pc1.getName()).equals(String.valueOf(pc2.getName())))
            return false;
        if (pc1.getPropertyCount() != pc2.getPropertyCount() || pc1.getChildCount() != pc2.getChildCount())
            return false;

        Iterator props1 = pc1.getPropertyIterator();
        Iterator props2 = pc2.getPropertyIterator();
        while (props1.hasNext() && props2.hasNext()) {
            Property p1 = (Property) props1.next();
            Property p2 = (Property) props2.next();
            if (p1 == p2 || !p1.getPropertyInfo().getName().equals(p2.getPropertyInfo().getName()))
                return false;
            if (autoNamed && p1.getPropertyInfo().getName().equals("id"))
                continue;
            if (p1.getNoOfValues() != p2.getNoOfValues())
                return false;
            for (int i = 0; i < p1.getNoOfValues(); i++)
                if (!String.valueOf(p1.getValue(i)).equals(String.valueOf(p2.getValue(i))))
                    return false;
        }

        Iterator children1 = pc1.getContainerIterator();
        Iterator children2 = pc2.getContainerIterator();
        while (children1.hasNext() && children2.hasNext())
            if (!areClonedContainers((PropertyContainer) children1.next(), (PropertyContainer) children2.next()))
                return false;
        return !props1.hasNext() && !props2.hasNext() && !children1.hasNext() && !children2.hasNext();
    } // areClonedContainers
}
