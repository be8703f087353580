/*
 * Linked list of PropertyInfo entries, with a lookup by name and a toString that shows names only.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyInfo;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Description: PropertyInfoList is a LinkedList of com.jalririx.tc.core.pcm.PropertyInfo
 */
public class PropertyInfoList extends LinkedList {
  
  public PropertyInfoList() {
    super();
  }
  
  /**
   * Stops at the first entry whose getName() equals the argument; an empty list gives false.
   */
  public boolean containsProperty(String propertyName) {
    boolean matchNotFound = true;
    Iterator propertyIterator = this.iterator();
    while (propertyIterator.hasNext() && matchNotFound) {
      PropertyInfo property = (PropertyInfo)propertyIterator.next();
      if (property.getName().equals(propertyName))
        matchNotFound = false;
    }
    return !matchNotFound;
  }
    
  /**
   * Every name is followed by ", ", so two entries give "PropertyInfoList: a, b, ".
   */
  public String toString() {
    StringBuffer result = new StringBuffer("PropertyInfoList: ");
    Iterator iter = this.iterator();
    while (iter.hasNext()) {
      result.append(((PropertyInfo)iter.next()).getName() + ", ");
    }
    
    return result.toString();
  }
  
}
