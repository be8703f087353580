/*
 * Generic XNode that stores a tag, a parent, an ordered child list, an attribute map and text
 * data. XDOMParser creates one node object per element by reflection, calls start, appends text
 * through getData and setData, then calls end and the parent's newChild. Subclasses inherit the
 * tag-based child lookups, which scan the child list in insertion order. Every lookup except
 * getChildren returns a new list, while getChildren hands back the internal list itself. toString
 * renders the whole subtree as nested tags.
 */
package com.jalririx.tc.core.translator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.AttributeList;

/**
 * XNodeBase class is the base implementation of an XNode interface.
 */
public class XNodeBase implements XNode
{
    /**
     * Holds the element's tag once start() has run; until then it keeps the placeholder set in the
     * constructor.
     */
    private String tagName = null;
    /**
     * Only setName changes this, so a node built by the parser keeps the constructor's placeholder
     * name unless a subclass calls setName.
     */
    private String nodeName = null;
    
    private List listChildren = null;
    /**
     * This capacity-1 map is kept when an element has zero or one attribute; start() replaces it
     * only when there are more.
     */
    private Map mapAttributes = new HashMap(1);
    /**
     * Starts as an empty string so the parser can append text chunks by concatenating onto
     * getData() without a null check.
     */
    private String data = "";
    private XNode parent;

    public XNodeBase()
    {
        this.listChildren = new LinkedList();
        this.nodeName = "XNodeBase";
		this.tagName = "tagName";
    }

    public boolean newChild( XNode aNode) throws TRANSException
    {
        boolean success = false;
        // Appending keeps siblings in the order the parser finishes them, which matches their
        // order in the document.
        listChildren.add( aNode);
        return success;
    }

    public void start( String tag, AttributeList attrs, XNode parent)
    {
        this.tagName = tag;
        this.parent  = parent;

        // With two or more attributes a map sized to the count replaces the default, so three
        // attributes give a HashMap of capacity 3.
        if( attrs.getLength() > 1)
            mapAttributes = new HashMap(attrs.getLength());
        
        // Each attribute name maps to its value, and a repeated name keeps the last value put.
        for(int i = 0; i < attrs.getLength(); i++)
            mapAttributes.put( attrs.getName(i), attrs.getValue(i));
    }

    /**
     * Does nothing here; the parser calls it after all children and text are in place and before
     * the parent's newChild, so subclasses can override it to finish the node.
     */
    public void end( XNode parent)
    {
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setName( String name)
    {
        this.nodeName = name;
    }

    public String getName()
    {
        return nodeName;
    }

    public XNode getParent()
    {
        return parent;
    }

    public List getChildren()
    {
        return listChildren;
    }

    /**
     * Scans every child and keeps the last match, so with two children tagged "item" the second is
     * returned; returns null when none match.
     */
    public XNode getChildByTagName( String tagName)
    {
        XNode temp = null;
        Iterator iter = listChildren.iterator();
        
        while( iter.hasNext())
        {
            XNode node = (XNode) iter.next();
            if( node.getTagName().equals( tagName))
                temp = node;
        }

        return temp;
    }

    public List getChildrenByTagName( String tagName)
    {
        // A fresh list is built on each call, so callers can change it without touching this
        // node's children.
        List c = new LinkedList();
        Iterator iter = listChildren.iterator();
        
        while( iter.hasNext())
        {
            XNode node = (XNode) iter.next();
            if( node.getTagName().equals( tagName))
                c.add( node);
        }

        return c;
    }

    public List getChildrenByTagNamePrefix( String tagNamePrefix)
    {
        List c = new LinkedList();
        Iterator iter = listChildren.iterator();
        
        while( iter.hasNext())
        {
            XNode node = (XNode) iter.next();
            // Plain string prefix test: the prefix "col" matches both "column" and "color".
            if( node.getTagName().startsWith( tagNamePrefix))
                c.add( node);
        }

        return c;
    }

    public List getChildrenByTagNameSuffix( String tagNameSuffix)
    {
        List c = new LinkedList();
        Iterator iter = listChildren.iterator();
        
        while( iter.hasNext())
        {
            XNode node = (XNode) iter.next();
            if( node.getTagName().endsWith( tagNameSuffix))
                c.add( node);
        }

        return c;
    }

    public Iterator getChildIterator()
    {
        // Iterates the live child list, so a child added during iteration would disturb the
        // iterator.
        return listChildren.iterator();
    }

    public Iterator getChildIteratorByTagName( String tagname)
    {
        // Iterates a snapshot list built by getChildrenByTagName rather than the live children.
        return getChildrenByTagName( tagname).iterator();
    }

    public int getChildCount()
    {
        return listChildren.size();
    }

    public Map getAttributes()
    {
        return mapAttributes;
    }

    public String getAttrValue( String name)
    {
        return (String) mapAttributes.get( name);
    }

    public void setData( String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
    
    /**
     * Builds the markup by repeated StringBuffer concatenation: opening tag, each attribute as
     * name="value" in HashMap order, each child's own toString recursively, then the closing tag.
     * Text data is not included in the output.
     */
    public String toString()
    {
        String display = new StringBuffer().append("\n<").append( tagName).toString();

        if( mapAttributes.size() > 0)
        {
            Object key = null;
            Iterator keys = mapAttributes.keySet().iterator();

            while( keys.hasNext())
            {
                key = keys.next();

                display = new StringBuffer().append(display).append(" ").append((String)key)
                        .append("=\"").append((String)mapAttributes.get( key)).append("\"").toString();
            }
        }

        display = new StringBuffer().append(display).append(">").toString();



        Iterator iter = listChildren.iterator();
        while( iter.hasNext())
            display = new StringBuffer().append( display).append( (XNode) iter.next()).toString();

        display = new StringBuffer().append(display).append("\n</").append(tagName).append(">").toString();

        return display;
    }
}
