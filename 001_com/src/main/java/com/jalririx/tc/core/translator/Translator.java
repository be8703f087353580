/*
 * Validates requested changes to a tree of PropertyContainer objects and, for the calls that go
 * ahead, hands each change as a ConfigurationInfo (method name, argument array, parameter types)
 * to a ForwardTranslatorThread that the constructor creates and starts. Each public request method
 * checks its arguments first and returns -1 after logging through Utility.error when a check
 * fails. When a request is queued, it returns a fresh action id at once, before the thread has
 * processed it. Action ids come from a static synchronized counter shared by every Translator
 * instance. Completion is tracked in a static set, which setActionCompleted fills and
 * isActionCompleted drains.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;

import java.util.Iterator;

public class Translator implements Constants
{
	/**
	 * Root type name that applyConfiguration, applyFromScratch and applyConfigurationEvenIfLocked
	 * compare, with equals, against newObj.getType(); a root of any other type is rejected with
	 * -1.
	 */
	protected static String ROOT_CONFIG_NAME="SavedTestConfigInfo";
    /**
     * Static, so one flag is shared by every Translator instance; only enableOptimization writes
     * it and isOptimizationEnabled reads it.
     */
    protected static boolean bOptimization = false;
	protected static int UNIQUE_ID = -2;
	
	//command types used to create ConfigurationInfo objects
	protected static final int CMD_LOAD = 0;					//load
	protected static final int CMD_APPLY = 1;					//applyConfiguration
	protected static final int CMD_UPDATE = 2;					//updateConfiguration
	protected static final int CMD_ADD = 3;						//addToConfiguration
	protected static final int CMD_DELETE = 4;					//deleteFromConfiguration
	protected static final int CMD_REPLACE = 5;					//replaceInConfiguration
	protected static final int CMD_APPLY_EVENIF_LOCKED = 6;		//applyConfigurationEvenIfLocked
	protected static final int CMD_UPDATE_EVENIF_LOCKED = 7;	//updateConfigurationEvenIfLocked
	protected static final int CMD_ADD_EVENIF_LOCKED = 8;		//addToConfigurationEvenIfLocked
	protected static final int CMD_DELETE_EVENIF_LOCKED = 9;	//deleteFromConfigurationEvenIfLocked
	protected static final int CMD_REPLACE_EVENIF_LOCKED = 10;	//replaceInConfigurationEvenIfLocked
	protected static final int CMD_APPLY_ADD = 11;				//applyFromScratch
	
	/**
	 * Worker thread that receives every queued ConfigurationInfo through addConfigurationInfo; it
	 * is set once, in the constructor.
	 */
	private ForwardTranslatorThread ftt=null;
    /**
     * Last action id handed out; it starts at 0, so the first id returned by getActionId is 1.
     */
    private static int currentActionId = 0;
	
	public Translator(CurrentConfiguration currentConfig, SchemaTable schemaTable)throws TRANSException 
	{
		// Runs before the worker thread is created, so Utility is initialized before any request
		// can be queued.
		Utility.init();
		ftt = new ForwardTranslatorThread(currentConfig, schemaTable);
		// The thread is started here, so it is already running when the first request method
		// enqueues work.
		ftt.start();
	}

	/**
	*	Hook for additional initialization. An empty method; subclasses
	*	may implement the body if they need to do additional initialization.
	**/
	protected void PostConstructorInitializer()
	{
		
	}

	/**
	 * Rejects with -1 a null newObj, a root whose type is not ROOT_CONFIG_NAME, or one that is not
	 * a Structure; the null test comes first so getType is never called on null.
	 */
	public int applyConfiguration(PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if ( newObj == null || !newObj.getType().equals(ROOT_CONFIG_NAME))
		{
			Utility.error("ERROR! Translator::applyConfiguration: newObj is not a root object\n expected obj type=" +ROOT_CONFIG_NAME);
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::applyConfiguration: newObj is not an instance of a structure.");
			return -1;
		}	
		throw new TRANSException("not yet implemented!");
	}
	
	/**
	 * Checks that newObj is a non-null Structure of the root type, takes a new action id and
	 * queues the request. For example, the third id issued gives data {newObj, testCenterUniqueID,
	 * 3} and the return value 3.
	 */
	public int applyFromScratch(PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if ( newObj == null || !newObj.getType().equals(ROOT_CONFIG_NAME))
		{
			Utility.error("ERROR! Translator::applyFromScratch: newObj is not a root object or newObj is null");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::applyFromScratch: newObj is not an instance of a structure.");
			return -1;
		}
		//Generate Action Id
		int actionId = Translator.getActionId();

		//create configuration info object and add to the forward translator thread queue
		Object[] data = new Object[3];
		Class[] parameterTypes = new Class[3];
		data[0] = newObj;
		// The int arguments are boxed because data is an Object[]; parameterTypes records them as
		// int.class, and its order matches data entry for entry.
		data[1] = new Integer(testCenterUniqueID);
		data[2] = new Integer(actionId);
		// The PropertyContainer Class is loaded on first use and cached in the static
		// propertyContainerClass, so later requests reuse it instead of calling classForName
		// again.
		parameterTypes[0] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[1] = int.class;
		parameterTypes[2] = int.class;
		ConfigurationInfo newConfig = new ConfigurationInfo("applyFromScratch", data, parameterTypes);
		ftt.addConfigurationInfo(newConfig);
		

	 	// The id is returned as soon as the request is queued; the caller can later pass it to
	 	// isActionCompleted to learn whether the work has finished.
	 	return actionId;
	}
	
	public int applyConfigurationEvenIfLocked(PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if ( newObj == null || !newObj.getType().equals(ROOT_CONFIG_NAME))
		{
			Utility.error("ERROR! Translator::applyConfigurationEvenIfLocked: newObj is not a root object or newObj is null");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::applyConfigurationEvenIfLocked: newObj is not an instance of a structure.");
			return -1;
		}
		//Generate Action Id
		int actionId = Translator.getActionId();

		//create configuration info object and add to the forward translator thread queue
		Object[] data = new Object[3];
		Class[] parameterTypes = new Class[3];
		data[0] = newObj;
		data[1] = new Integer(testCenterUniqueID);
		data[2] = new Integer(actionId);
		parameterTypes[0] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[1] = int.class;
		parameterTypes[2] = int.class;
		ConfigurationInfo newConfig = new ConfigurationInfo("applyConfigurationEvenIfLocked", data, parameterTypes);
		ftt.addConfigurationInfo(newConfig);
		

	 	return actionId;
		
	}

	/**
	 * Accepts newObj only as a flat copy of refObj. Both must be non-null Structures of the same
	 * type, newObj must have no child containers, the property counts must be equal, and every
	 * property name in refObj must appear in newObj.
	 */
	public int updateConfiguration(PropertyContainer refObj, PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if ( refObj==null || newObj == null)
		{
			Utility.error("ERROR! Translator::updateConfiguration: newObj = null || newObj = null");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::updateConfiguration: refObj is not an instance of a structure.");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::updateConfiguration: newObj is not an instance of a structure.");
			return -1;
		}
		if (!refObj.getType().equals(newObj.getType()))	//check if the 2 objects are the same type
		{
			Utility.error("ERROR! Translator::updateConfiguration: newObj is not the same type of refObj.");
			return -1;
		}
		// Only property values are compared here; a newObj with even one child container is
		// rejected.
		if(newObj.getChildCount()>0)
		{
			Utility.error("ERROR! Translator::updateConfiguration: newObj contains at least one child container.");
			return -1;
		}
		// Together with the name loop below, this rejects renamed properties. For example, refObj
		// {a,b} and newObj {a,c} pass this count check (2 == 2), but the loop fails on "b" and
		// returns -1.
		if (newObj.getPropertyCount() != refObj.getPropertyCount() )
		{
			Utility.error("ERROR! Translator::updateConfiguration: newObj doesn't contain the same number of properties of refObj");
			return -1;
		}
		
		Iterator iterProps = refObj.getPropertyIterator();
		while(iterProps.hasNext())
		{
			// Matching is by property name only; this loop never compares property values.
			String name = ((Property)iterProps.next()).getPropertyInfo().getName();
			
			if (!newObj.containsProperty(name))
			{
				Utility.error("ERROR! Translator::updateConfiguration: newObj doesn't have same properties as the refObj.");
				return -1;
			}
		}
		throw new TRANSException("not yet implemented!");
	}
	
	/**
	 * Runs the same checks as updateConfiguration, then queues four arguments: refObj, newObj, the
	 * test center id and the new action id.
	 */
	public int updateConfigurationEvenIfLocked(PropertyContainer refObj, PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if ( refObj==null || newObj == null)
		{
			Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: refObj = null || newObj = null");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: refObj is not an instance of a structure.");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: newObj is not an instance of a structure.");
			return -1;
		}
		if (!refObj.getType().equals(newObj.getType())) 	//check if the 2 objects are the same type
		{
			Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: refObj is not the same type as the newObj.");
			return -1;
		}
		if(newObj.getChildCount()>0)
		{
			Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: newObj contains at least one child container.");
			return -1;
		}
		if (newObj.getPropertyCount()!= refObj.getPropertyCount() )
		{
			Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: newObj doesn't have the same number of properties as the refObj.");
			return -1;
		}
		
		Iterator iterProps = refObj.getPropertyIterator();
		while(iterProps.hasNext())
		{
			String name = ((Property)iterProps.next()).getPropertyInfo().getName();
			
			if (!newObj.containsProperty(name))
			{
				Utility.error("ERROR! Translator::updateConfigurationEvenIfLocked: newObj doesn't contain the same properties as the refObj.");
				return -1;
			}
		}
		
		//Generate Action Id
		int actionId = Translator.getActionId();

		//create configuration info object and add to the forward translator thread queue
		Object[] data = new Object[4];
		Class[] parameterTypes = new Class[4];
		data[0] = refObj;
		data[1] = newObj;
		data[2] = new Integer(testCenterUniqueID);
		data[3] = new Integer(actionId);
		parameterTypes[0] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		// By this point the line above has filled propertyContainerClass, so this one always
		// reuses the cached Class.
		parameterTypes[1] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[2] = int.class;
		parameterTypes[3] = int.class;
		ConfigurationInfo newConfig = new ConfigurationInfo("updateConfigurationEvenIfLocked", data, parameterTypes);
		ftt.addConfigurationInfo(newConfig);
		

	 	return actionId;
	}
	
	/**
	 * Besides the null and Structure checks, this leaves the structural test to refObj's
	 * validateAddOrRemove, called with newObj and 1; a false result returns -1.
	 */
	public int addToConfiguration(PropertyContainer refObj, PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if (refObj== null || newObj == null)
		{
			Utility.error("ERROR! Translator::addToConfiguration: refObj = null || newObj = null");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::addToConfiguration: refObj is not an instance of a structure.");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::addToConfiguration: newObj is not an instance of a structure.");
			return -1;
		}
		
		// The cast is valid only because the instanceof check above has already confirmed that
		// refObj is a Structure.
		if (!((Structure)refObj).validateAddOrRemove( newObj, 1))
		{
			Utility.error("ERROR! Translator::addToConfiguration: validateAddContainer failed."
						    +"refObj's name: "+refObj.getType()+ "newObj's name: "+ newObj.getType());
			return -1;
		}
				
		throw new TRANSException("not yet implemented!");
	}
	
	/**
	 * Applies the same checks as addToConfiguration; when validateAddOrRemove accepts newObj, it
	 * queues refObj, newObj, the test center id and a new action id.
	 */
	public int addToConfigurationEvenIfLocked(PropertyContainer refObj, PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if (refObj== null || newObj == null)
		{
			Utility.error("ERROR! Translator::addConfigurationEvenIfLocked: refObj = null || newObj = null");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::addConfigurationEvenIfLocked: refObj is not an instance of a structure.");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::addConfigurationEvenIfLocked: newObj is not an instance of a structure.");
			return -1;
		}
		
		if (!((Structure)refObj).validateAddOrRemove( newObj, 1))
		{
			Utility.error("ERROR! Translator::addConfigurationEvenIfLocked: validateAddContainer failed."
						    +" please check relation and cardinality of the refObj and newObj."
						    +"refObj's name: "+refObj.getType()+ "newObj's name: "+ newObj.getType());
			return -1;
		}	
		
		//Generate Action Id
		int actionId = Translator.getActionId();
		
		//create configuration info object and add to the forward translator thread queue
		Object[] data = new Object[4];
		Class[] parameterTypes = new Class[4];
		data[0] = refObj;
		data[1] = newObj;
		data[2] = new Integer(testCenterUniqueID);
		data[3] = new Integer(actionId);
		parameterTypes[0] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[1] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[2] = int.class;
		parameterTypes[3] = int.class;
		ConfigurationInfo newConfig = new ConfigurationInfo("addToConfigurationEvenIfLocked", data, parameterTypes);
		ftt.addConfigurationInfo(newConfig);
		

	 	return actionId;
	}

	/**
	 * Needs only the container to remove; it rejects null or a non-Structure with -1.
	 */
	public int deleteFromConfiguration(PropertyContainer refObj, int testCenterUniqueID)throws TRANSException
	{
		if (refObj == null)
		{
			Utility.error("ERROR! Translator::deleteFromConfiguration: refObj = null.");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::deleteFromConfiguration: refObj is not an instance of a structure.");
			return -1;
		}
		
		throw new TRANSException("not yet implemented!");
	}
	
	/**
	 * Unlike the add methods, this does not call validateAddOrRemove; a non-null Structure is
	 * enough for the request to be queued with three arguments.
	 */
	public int deleteFromConfigurationEvenIfLocked(PropertyContainer refObj, int testCenterUniqueID)throws TRANSException
	{
		if (refObj == null)
		{
			Utility.error("ERROR! Translator::deleteFromConfigurationEvenIfLocked: refObj = null.");
			return -1;
		}

		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::deleteFromConfigurationEvenIfLocked: refObj is not an instance of a structure.");
			return -1;
		}
		
		
		//Generate Action Id
		int actionId = Translator.getActionId();

		//create configuration info object and add to the forward translator thread queue
		Object[] data = new Object[3];
		Class[] parameterTypes = new Class[3];
		data[0] = refObj;
		data[1] = new Integer(testCenterUniqueID);
		data[2] = new Integer(actionId);
		parameterTypes[0] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[1] = int.class;
		parameterTypes[2] = int.class;
		ConfigurationInfo newConfig = new ConfigurationInfo("deleteFromConfigurationEvenIfLocked", data, parameterTypes);
		ftt.addConfigurationInfo(newConfig);
		

	 	return actionId;
	}
		
	/**
	 * Checks only that refObj and newObj are non-null Structures; their types are not compared.
	 */
	public int replaceInConfiguration(PropertyContainer refObj, PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if (refObj== null || newObj == null)
		{
			Utility.error("ERROR! Translator::replaceInConfiguration: refObj = null || newObj = null");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::replaceInConfiguration: refObj is not an instance of a structure.");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::replaceInConfiguration: newObj is not an instance of a structure.");
			return -1;
		}
		
		throw new TRANSException("not yet implemented!");
		
	}
	
	/**
	 * Unlike updateConfigurationEvenIfLocked, this queues without comparing types, child counts or
	 * properties; two non-null Structures are enough.
	 */
	public int replaceInConfigurationEvenIfLocked(PropertyContainer refObj, PropertyContainer newObj, int testCenterUniqueID)throws TRANSException
	{
		if (refObj== null || newObj == null)
		{
			Utility.error("ERROR! Translator::replaceInConfigurationEvenIfLocked: refObj = null || newObj = null");
			return -1;
		}
		if(!(refObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::replaceInConfigurationEvenIfLocked: refObj is not an instance of a structure.");
			return -1;
		}
		if(!(newObj instanceof Structure))
		{
			Utility.error("ERROR! Translator::replaceInConfigurationEvenIfLocked: newObj is not an instance of a structure.");
			return -1;
		}
		
		//Generate Action Id
		int actionId = Translator.getActionId();
		
		//create configuration info object and add to the forward translator thread queue
		Object[] data = new Object[4];
		Class[] parameterTypes = new Class[4];
		data[0] = refObj;
		data[1] = newObj;
		data[2] = new Integer(testCenterUniqueID);
		data[3] = new Integer(actionId);
		parameterTypes[0] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[1] = propertyContainerClass == null ? (propertyContainerClass = classForName("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
		parameterTypes[2] = int.class;
		parameterTypes[3] = int.class;
		ConfigurationInfo newConfig = new ConfigurationInfo("replaceInConfigurationEvenIfLocked", data, parameterTypes);
		ftt.addConfigurationInfo(newConfig);
		

	 	return actionId;
	}
	
	
	/**
	 * Static synchronized, so concurrent callers on any Translator instance get distinct,
	 * increasing ids (1, 2, 3 ...). The pre-increment wraps to negative values once 2147483647 ids
	 * have been issued.
	 */
	protected synchronized static int getActionId()
	{
		return ++currentActionId;
	}
	
	/**
	 * Action ids whose completion (progress 100) was sent, kept until isActionCompleted reports
	 * them, so a waiter that starts after the completion event still sees it.
	 */
	private static java.util.Set completedActionIds = new java.util.HashSet();

	/**
	 * Adds the id to a set, so recording the same id twice leaves a single entry.
	 */
	static void setActionCompleted(int actionId)
	{
		// The set is a plain HashSet reached from static methods on several threads, so each
		// access locks on the set itself.
		synchronized (completedActionIds) {
			completedActionIds.add(new Integer(actionId));
		}
	}

	/**
	 * A read that consumes the entry: remove returns true only for the first call after
	 * setActionCompleted. For example, after setActionCompleted(7), isActionCompleted(7) returns
	 * true, and a second call returns false unless 7 is recorded again.
	 */
	public static boolean isActionCompleted(int actionId)
	{
		synchronized (completedActionIds) {
			return completedActionIds.remove(new Integer(actionId));
		}
	}

    /**
     * Changes a static flag, so the setting applies to every Translator instance at once.
     */
    public static void enableOptimization(boolean flag)
    {
        bOptimization = flag;
    }
    
    public static boolean isOptimizationEnabled()
    {
    	return bOptimization;
    }
    
	/**
	 * Null until a queuing method first needs it, then holds the loaded PropertyContainer Class
	 * for all later calls.
	 */
	static Class propertyContainerClass;
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
     * throws clause; the new error keeps only the original message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}// end of class Translator
