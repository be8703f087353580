/*
 * Implements a translation rule whose work is done by a public method found through reflection.
 * start reads the rule's attributes from a SAX tag. execute builds a fixed ten-argument call,
 * resolves the class named by className inside this package, creates one instance of it and looks
 * up functionName with that exact signature, caching both for this rule. It then invokes the
 * method and returns its Integer result, rethrowing any reflection or invocation failure as
 * TRANSException.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.AttributeList;

public class FunctionRule extends XNodeBase implements Rule
{
    private static final String ATTR_FROMFIELD = "fromField";
    private static final String ATTR_TOFIELD = "toField";
    private static final String ATTR_TOSTRUCT = "toStruct";
    private static final String ATTR_TOSTRUCTFAMILY = "toStructFamily";
    private static final String ATTR_CLASSNAME = "className";
    private static final String ATTR_FUNCTIONNAME = "functionName";
    private static final String ATTR_ARGUMENTS = "arguments";

	protected String strFromField = null;
	protected String strToField = null;
	protected String strToStruct = null;
	protected String strToStructFamily = null;
	protected String strClassName = null;
	protected String strFunctionName = null;
    protected String strFunctionArgs = null;
    /**
     * Keyed by the simple class name; each rule object keeps its own instance, so two rules naming
     * the same class call different instances.
     */
    HashMap classCaches = new HashMap(10); // [classNameWithoutPackageName,object]
    /**
     * Keys join class and method names with a colon, for example Lan6201AB:getStreamIndex.
     */
    HashMap methodCaches = new HashMap(10); // [classNameWithoutPackageName + functionName,method]

    /**
     * Class objects for the reflective signature, loaded on first use and shared by every rule
     * through these static fields.
     */
    static Class functionRuleClass;
    static Class propertyContainerClass;
    static Class listClass;
    static Class hashMapClass;
    static Class eventInfoClass;
    static Class integerClass;

	public void start(String tag, AttributeList attrs, XNode parent)
	{
		super.start(tag, attrs, parent);

		// Attributes missing from the tag are stored as null.
		strFromField = attrs.getValue(ATTR_FROMFIELD);
		strToField = attrs.getValue(ATTR_TOFIELD);
		strToStruct = attrs.getValue(ATTR_TOSTRUCT);
		strToStructFamily = attrs.getValue(ATTR_TOSTRUCTFAMILY);
		strClassName = attrs.getValue(ATTR_CLASSNAME);
		strFunctionName = attrs.getValue(ATTR_FUNCTIONNAME);
        strFunctionArgs = attrs.getValue(ATTR_ARGUMENTS);
	}

	public int execute(PropertyContainer referencedConfig, PropertyContainer requestedConfig, PropertyContainer translatedConfig, List listTranslationResultEntries, HashMap linkTable, EventInfo eventInfo, int initiator, int commandType, int actionId) throws TRANSException
	{
        // Target methods must declare exactly these ten parameter types in this order:
        // FunctionRule, three PropertyContainer, List, HashMap, EventInfo and three Integer,
        // because getMethod matches them exactly.
        Object[] data = new Object[10];
        Class[] parameterTypes = new Class[10];

        parameterTypes[0] = (functionRuleClass == null) ? (functionRuleClass = loadClass("com.jalririx.tc.core.translator.FunctionRule")) : functionRuleClass;
        parameterTypes[1] = (propertyContainerClass == null) ? (propertyContainerClass = loadClass("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
        parameterTypes[2] = (propertyContainerClass == null) ? (propertyContainerClass = loadClass("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
        parameterTypes[3] = (propertyContainerClass == null) ? (propertyContainerClass = loadClass("com.jalririx.tc.core.pcm.PropertyContainer")) : propertyContainerClass;
        parameterTypes[4] = (listClass == null) ? (listClass = loadClass("java.util.List")) : listClass;
        parameterTypes[5] = (hashMapClass == null) ? (hashMapClass = loadClass("java.util.HashMap")) : hashMapClass;
        parameterTypes[6] = (eventInfoClass == null) ? (eventInfoClass = loadClass("com.jalririx.tc.core.translator.EventInfo")) : eventInfoClass;
        parameterTypes[7] = (integerClass == null) ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
        parameterTypes[8] = (integerClass == null) ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
        parameterTypes[9] = (integerClass == null) ? (integerClass = loadClass("java.lang.Integer")) : integerClass;

        data[0] = this;
        data[1] = referencedConfig;
        data[2] = requestedConfig;
        data[3] = translatedConfig;
        data[4] = listTranslationResultEntries;
        data[5] = linkTable;
        data[6] = eventInfo;
        // The int arguments are boxed because the target methods declare Integer parameters, not
        // int.
        data[7] = new Integer(initiator);
        data[8] = new Integer(commandType);
        data[9] = new Integer(actionId);

        // try to find the class
        Object returnedObj = null;

        try
        {
            // className is a simple name that is resolved only inside this package. For example,
            // "Lan6201AB" becomes com.jalririx.tc.core.translator.Lan6201AB.
            String fullClassName = "com.jalririx.tc.core.translator." + strClassName;
            Object theObject = null;
            if (classCaches.containsKey(strClassName)){
                theObject = classCaches.get(strClassName);
            } else {
                // The class needs a public no-argument constructor; the instance is created once
                // and reused by every later execute of this rule.
                theObject = Class.forName(fullClassName).newInstance();
                classCaches.put(strClassName, theObject);
            }

            Method method = null;
            String key = strClassName + ":" + strFunctionName;
            if (methodCaches.containsKey(key)) {
                method = (Method)methodCaches.get(key);
            } else {
                // Only public methods are found; a missing method makes getMethod throw, and the
                // catch below turns that into TRANSException.
                method = Class.forName(fullClassName).getMethod(strFunctionName, parameterTypes);
                methodCaches.put(key, method);
            }

            if (theObject != null && method != null) {
                // Method.invoke boxes an int return value into Integer, which is what the check
                // after the try expects.
                returnedObj = method.invoke(theObject, data);
            } else {
                Utility.error("WARNING: Couldn't find class=\"" + strClassName + "\" or method=\"" + strFunctionName + "\"");
            }
        }
        catch (Exception e)
        {
            // An exception thrown inside the target method arrives wrapped in
            // InvocationTargetException, so the message passed on is the wrapper's.
            e.printStackTrace();
            throw new TRANSException(e.getMessage());
        }

		// The returned int becomes execute's result; a void method yields null and, like any
		// non-Integer value, makes the rule fail.
		if (returnedObj instanceof Integer)
		{
			return ((Integer)returnedObj).intValue();
		}
		else
		{
			// something is wrong; throw an exception
			throw new TRANSException("Invalid returned object of the method: " + strFunctionName);
		}
	}


    /**
     * The calls to this helper in execute sit outside its try, so a missing class leaves execute
     * as NoClassDefFoundError, an Error, rather than as TRANSException.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
