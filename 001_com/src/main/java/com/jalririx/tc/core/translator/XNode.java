package com.jalririx.tc.core.translator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.AttributeList;

/**
 * XNode class is the interface of a XDOM node.<BR>
 * <BR>It declares the required methods to be implemented by every XNode.
 */
public interface XNode
{
    /**
     * A new child is added to this node
     * @param node the child XNode
     * @return true if adding the child is successful
     */
    boolean newChild( XNode node) throws TRANSException;
    /**
     * Fires the starting of parsing an XNode
     * @param tag the tag of this node
     * @param attributes the SAX way of attributes in form of key/values
     * @param parent the parent XNode of this XNode
     */
    void    start( String tag, AttributeList attributes, XNode parent);
    /**
     * Fires the ending of parsing an XNode
     * @param parent the parent XNode of this XNode
     */
    void    end( XNode parent);

    /**
     * Returns the tag of this XNode
     * @return the tag of this XNode
     */
    String  getTagName();
    /**
     * Returns the name of this XNode
     * @return the name of this XNode
     */
    String  getName();

    /**
     * Returns the parent XNode of this XNode
     * @return the parent <code>XNode</code> of this XNode
     */
    XNode  getParent();
    /**
     * Returns all the children of this XNode
     * @return all the children of this XNode
     */
    List getChildren();
    /**
     * Returns all the children whose tag match the given tag.
     * @param tag the tag to match
     * @return the list of children whose tagname match the given tagname
     */
    List getChildrenByTagName( String tag);
    /**
     * Returns all the children whose tag start with the given prefix.
     * @param tag the tag prefix to match
     * @return the list of children whose tagname start with the given prefix
     */
    List getChildrenByTagNamePrefix( String tag);
    /**
     * Returns all the children whose tag end with the given suffix.
     * @param tag the tag suffix to match
     * @return the list of children whose tagname end with the given suffix
     */
    List getChildrenByTagNameSuffix( String tag);
    /**
     * Returns an iterator over all the available children
     * @return an iterator over all the child XNodes
     */
    Iterator getChildIterator();
    /**
     * Returns an iterator of all the children that match the given tagname 
     * @return an iterator of all the child XNodes matching the tagname
     */
    Iterator getChildIteratorByTagName( String tag);
    /**
     * Returns the number of all the children
     * @return the number of all the children
     */
    int getChildCount();
    /**
     * Returns a child XNode whose tagname match the given tagname.
     * @return a child whose tagname match the given tagname
     */
    XNode getChildByTagName( String tag);

    /**
     * Returns all the attributes of this XNode
     * @return all the attributes of this XNode
     */
    Map getAttributes();
    /**
     * Returns an an attribute value of this XNode
     * @param name the attribute's name
     * @return the value of an attribute whose name match
     */
    String  getAttrValue( String name);
    /**
     * sets the data of this XNode
     * @param data the string representation of this data
     */
    void setData( String data);
    /**
     * returns the data of this XNode
     * @return the data of this XNode
     */
    String  getData();

    String  toString();
}
