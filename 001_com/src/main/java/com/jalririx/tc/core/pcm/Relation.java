package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents the Relation element of a schema.
 *
 */
public class Relation extends FullPropertyContainer
{
    // PropertyContainer-specific attributes
    private final static String TAG_FOREIGN_KEY_TEMPLATE = "ForeignKeyTemplate";
    private final static String TAG_FOREIGN_KEY = "ForeignKey";

    private final static String ATTR_NAME = "name";
    private final static String ATTR_CARDINALITY = "cardinality";
    private final static String ATTR_DIRECTION = "direction";
    private final static String ATTR_MAXIMUM = "maximum";

    // Default max cardinality
    protected final static int MAX_INT = 2147483647; // constant for no maximum cardinality - zero-many-to-one.

    protected String cardinality;
    protected String direction;
    protected int max = MAX_INT; // Max cardinality - used for arbitrary times x-to-n

    /*
    * @see com.jalririx.tc.core.pcm.PropertyContainer#getMinCardinality()
    */
    public int getMinCardinality()
    {
        // For DOM, getAttribute returns "" when the attribute is absent, so a missing cardinality
        // gives 1. The result is 0 only for the two zero-prefixed cardinalities. cardinality is
        // null until parseElementInfo runs.
        return (cardinality.equals("zero-one-to-one") | cardinality.equals("zero-many-to-one")) ? 0 : 1;
    }

    /*
    * @see com.jalririx.tc.core.pcm.PropertyContainer#getMaxCardinality()
    */
    public int getMaxCardinality()
    {
        // An explicit maximum overrides the cardinality. A maximum of exactly 2147483647 is
        // treated as not set.
        if (max == MAX_INT)
        {
            // Only the many-to-one cardinalities are unbounded; all others give 1.
            return (cardinality.equals("many-to-one") | cardinality.equals("zero-many-to-one")) ? MAX_INT : 1;
        }
        else
        {
            return max;
        }
    }

    /*
    * @see com.jalririx.tc.core.pcm.PropertyContainer#getDirection()
    */
    public String getDirection()
    {
        return direction;
    }

    /*
    * Parses the attributes and the foreign key (template) of a Relation element.
    */
    public boolean parseElementInfo(Element rel, Schema refSchema)
    {
        setName(rel.getAttribute(ATTR_NAME));
        cardinality = rel.getAttribute(ATTR_CARDINALITY);
        direction = rel.getAttribute(ATTR_DIRECTION);

        // if the schema author has specified a maximum value, set it now (int limit is max this can do).
        String value = rel.getAttribute(ATTR_MAXIMUM);
        // An empty string means no maximum was given. A value that does not parse, including one
        // beyond int range, fails the whole parse before any foreign key is read.
        if (!value.equals(""))
        {
            try
            {
                max = Integer.parseInt(value);
                Log.write("Setting max attribute to " + max + " in Relation " + getName() + " for "
                          + direction + " relation", "level=message");
            }
            catch (Exception e)
            {
                Log.write("Invalid maximum attribute " + value + " in Relation ", "level=error");
                return false;
            }
        }

        boolean ret = true;
        // getElementsByTagName searches all descendants, not only direct children. Exactly one
        // ForeignKeyTemplate is required, and ForeignKey is tried only when there is none.
        NodeList nl = rel.getElementsByTagName(TAG_FOREIGN_KEY_TEMPLATE);
        int num = nl.getLength();
        if (num == 1)
        {
            // Instantiate ForeignKeyTemplate object
            ForeignKeyTemplate fkt = new ForeignKeyTemplate();
            if (fkt.parseElementInfo((Element) nl.item(0)))
            {
                ret = this.appendPropertyContainer(fkt);
            }
            else
            {
                ret = false;
            }
        }
        else if (num == 0)
        // No template, so maybe schema is using old-style foreign key
        {
            nl = rel.getElementsByTagName(TAG_FOREIGN_KEY);
            if (nl.getLength() == 1)
            {
                // Found a ForeignKey - instantiate.
                ForeignKey fk = new ForeignKey();
                if (fk.parseElementInfo((Element) nl.item(0), refSchema))
                {
                    ret = this.appendPropertyContainer(fk);
                }
                else
                {
                    ret = false;
                }
            }
            else
            {
                // Got neither ForeignKeyTemplate nor ForeignKey
                ret = false;
            }
        }
        else
        {
            ret = false;
        }

        return ret;
    }
}
