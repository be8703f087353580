/*
 * Builds Property objects by reflection, loading a class from the pcm package whose simple name
 * comes from data and calling its constructor. getPropertyFromElement reads the type attribute of
 * a Property XML element and passes the element itself to a one-argument constructor.
 * makePropertyFromInfo picks the class from a PropertyInfo, caches one constructor per class name
 * and one built instance per PropertyInfo, and hands callers clones of the cached instance. Both
 * methods log reflection failures at error level and return null instead of throwing.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Description: PropertyFactory is a factory.
 */
public class PropertyFactory {
  /**
   * Package prefix joined to a type name to form the class loaded by reflection, e.g. type "X"
   * loads com.jalririx.tc.core.pcm.X.
   */
  public static final String PCM = "com.jalririx.tc.core.pcm.";
  
  /**
   * Constructor cache keyed by the final class name, after any "WithoutArray" suffix, so
   * Class.forName and getConstructor run once per name.
   */
  private static Map mapConstructors = Collections.synchronizedMap(new HashMap());
  /**
   * Prototype cache keyed by PropertyInfo; a hit skips reflection entirely and returns a clone of
   * the stored instance.
   */
  private static Map mapProperties = Collections.synchronizedMap(new HashMap());

  /**
   * Filled lazily through classForName on first use and reused by later calls.
   */
  static Class elementClass;
  static Class propertyInfoClass;
  
  /**
   * Returns null when the tag is not "Property", when the type attribute names no loadable class
   * with a public (Element) constructor, or when that constructor throws. Example: a Property
   * element with type "X" calls new com.jalririx.tc.core.pcm.X(element).
   */
  public static Property getPropertyFromElement (org.w3c.dom.Element element) {
    Property property = null;
		if (!element.getTagName().equals("Property")) {
      return property;
      
		} else {
      Class[] paramTypes = new Class[1];
      paramTypes[0] = elementClass == null 	// fetch Class object if needed
          ? (elementClass = classForName("org.w3c.dom.Element"))
          : elementClass;
			Object[] args = new Object[1];
			args[0] = element;
      
      String namePropertyType="";
			try {
        namePropertyType = element.getAttribute("type");
        Log.write("propertyType = " + namePropertyType, "level=debug");
        
        Constructor constructor = null;
				constructor = 
            Class.forName(PCM + namePropertyType).getConstructor(paramTypes);
        
        property = 
            (Property)constructor.newInstance(args);
        
			} catch (ClassNotFoundException ex) {
        Log.write("Exception occured in class PropertyFactory, in getPropertyFromElement."  
            + "  Class not found:" + namePropertyType + " " + ex.getMessage(), "level=error");
				} catch (NoSuchMethodException e) {
					Log.write("Exception occured in class PropertyFactory, in getPropertyFromElement."  
						+ "  No such method:getConstructor(paramList) " + e.getMessage(), "level=error");
				} catch (InvocationTargetException e) {
					Log.write("Exception occured in class PropertyFactory, in getPropertyFromElement."  
						+ "  Invocation Target:newInstance(initArgs) " + e, "level=error");
				} catch (IllegalAccessException e) {
					Log.write("Exception occured in class PropertyFactory, in getPropertyFromElement."  
						+ "  Illegal access:newInstance(initArgs) " + e.getMessage(), "level=error");
				} catch (InstantiationException e) {
          Log.write("Exception occured in class PropertyFactory, in getPropertyFromElement."  
              + "  Instantiation exception:newInstance(initArgs) " + e.getMessage(), 
              "level=error");
				}
		}
		return property;
  }

  /** 
   * Create property instance based on the PropertyInfo data.
   * 
   */
  public static Property makePropertyFromInfo (PropertyInfo pi) {
    Property p = null;
    // gradually accelerate properties instantiation via caching:
    if(mapProperties.containsKey(pi)) {
      synchronized(mapProperties) {
        p = (Property)mapProperties.get(pi);
      }
      // Callers get a clone, so the cached prototype itself is not handed out.
      p = (Property)p.clone();
    } else {
      // The looked-up constructor has the signature (PropertyInfo, boolean, boolean), and the
      // first boolean is always passed as TRUE.
      Class [] paramTypes = new Class[3];
      paramTypes[0] = propertyInfoClass == null
              ? (propertyInfoClass = classForName("com.jalririx.tc.core.pcm.PropertyInfo"))
              : propertyInfoClass;
      paramTypes[1] = boolean.class;
      paramTypes[2] = boolean.class;
      Object [] initArgs = new Object[3];
      initArgs[0] = pi;
      initArgs[1] = Boolean.TRUE; // instanceMode
      // The third argument is false when count is above 1000 and true otherwise. For example, a
      // count of 1000 gives true and 1001 gives false.
      if(pi.getCount() > 1000)
        initArgs[2] = Boolean.FALSE;
      else
        initArgs[2] = Boolean.TRUE;

      String propertyType = pi.getType();
      // A count of exactly 1 selects the "WithoutArray" variant. Type "X" with count 1 loads
      // pcm.XWithoutArray, while count 2 loads pcm.X.
      if(pi.getCount() == 1) {
        propertyType = propertyType + "WithoutArray";
      }
      try {
        // look up property constructor in the cache:
        Constructor constructor = (Constructor) mapConstructors.get(propertyType);
        if(constructor == null) {
          constructor = Class.forName(PCM + propertyType).getConstructor(paramTypes);
          synchronized(mapProperties) {
            mapConstructors.put(propertyType, constructor);
          }
        }
        // init instance of property with cached constructor
        p = (Property)constructor.newInstance(initArgs);
        // Only an instance built without exception is cached. On any failure nothing is stored, p
        // stays null and null is returned.
        mapProperties.put(pi, p);
        p = (Property)p.clone();
      } catch (ClassNotFoundException ex) {
        Log.write("Exception occured in class PropertyFactory, in  makePropertyFromInfo()."
                + "  Class not found:" + propertyType + " " + ex.getMessage(), "level=error");
      } catch (NoSuchMethodException e) {
        Log.write("Exception occured in class PropertyFactory, in  makePropertyFromInfo()." +
                "  No such method:getConstructor(paramList) " + e.getMessage(), "level=error");
      } catch (InvocationTargetException e) {
        Log.write("Exception occured in class PropertyFactory, in makePropertyFromInfo()." +
                "  Invocation Target:newInstance(initArgs) " + e, "level=error");
      } catch (IllegalAccessException e) {
        Log.write("Exception occured in class PropertyFactory, in  makePropertyFromInfo()." +
                "  Illegal access:newInstance(initArgs) " + e.getMessage(), "level=error");
      } catch (InstantiationException e) {
        Log.write("Exception occured in class PropertyFactory, in  makePropertyFromInfo()." +
                "  Instantiation exception:newInstance(initArgs) " + e.getMessage(), "level=error");
      }
    }
    return p;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class here
   * surfaces as an Error instead of being logged like the failures in the factory methods.
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
      }
  }
}
