package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Base for typed properties holding one or more values, up to the count in their PropertyInfo.
 * Setters go through setValueSpecific or the type-specific hooks and turn the integer return code
 * into success and change notification.
 */
public abstract class AbstractProperty implements Property, Cloneable {

	/* constants */
	private static final String TAG_ENUMVAL = "EnumeratedValue";

	private static final String TAG_MINVAL = "MinValue";

	private static final String TAG_MAXVAL = "MaxValue";

	private static final String TAG_FORCEDVAL = "ForcedValue";

	private static final String TAG_DEFAULTVAL = "DefaultValue";

	private static final String TAG_DESCRIPTION = "Description";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_TYPE = "type";

	private static final String ATTR_SORTABLE = "sortable";

	private static final String ATTR_COUNT = "count";

	private static final String ATTR_VISIBLE = "visible";

	private static final String DELIMITER_ENUMVALUES = "|";

	private static String PCM = "com.jalririx.tc.core.pcm.PropertyInfo";

	protected static NumberFormat nf = null;

	static Class paramList1[], paramList2[];

	static boolean initList1 = false, initList2 = false;

	static Map typeConstructor1 = new HashMap(17); // with
													// enumerated_values

	static Map typeConstructor2 = new HashMap(17); // rest without
													// enumerated_values

	/**************** End constants ******************************/

	protected PropertyContainer parentPC;

	protected boolean synched = false;

	protected PropertyInfo propertyInfo;

	public AbstractProperty(PropertyInfo info) {
		propertyInfo = info;
		// initFirstValue is called from the constructor, so it runs before subclass field
		// initializers. A subclass field with an initializer is assigned again after it returns.
		initFirstValue();
	}

	/**
	 * 
	 * Create a property, from a given info without populating it
	 * 
	 * @param info
	 *            The Property info to be used as the base for creating this
	 *            property
	 */
	public AbstractProperty(PropertyInfo info, boolean arrayHandling) {
		propertyInfo = info;
		initFirstValue();
	}

	/**
	 * 
	 * Create a property, from a given info and populate the base
	 * 
	 * @param info
	 *            The Property info to be used as the base for creating this
	 *            property
	 * @param initValue
	 *            true if you need to initialize the value with the default
	 *            value. False otherwise
	 */
	public AbstractProperty(PropertyInfo info, boolean arrayHandling,
			boolean initValue) {
		propertyInfo = info;
		// With initValue set, the property is populated with the default instead of only having
		// its first value initialized.
		if (initValue)
			populateWithDefault();
		else
			initFirstValue();
	}

	/**
	 * 
	 * Create a property, from a given XML element description. Sets whether
	 * this property is visible in UI. (test specific portion)
	 * 
	 * @param propEl
	 *            XML description of this property
	 */
	public AbstractProperty(Element propEl) {
		propertyInfo = infoFromElement(propEl);
		initFirstValue();
	}

	/**
	 * 
	 * Create a property, from a given XML element description. Sets whether
	 * this property is visible in UI. (test specific portion)
	 * 
	 * @param propEl
	 *            XML description of this property
	 */
	public AbstractProperty(Element propEl, boolean arrayHandling) {
		propertyInfo = infoFromElement(propEl);
		initFirstValue();
	}

	/**
	 * 
	 * Create a property, from a given XML element description. Sets whether
	 * this property is visible in UI. (test specific portion)
	 * 
	 * @param propEl
	 *            XML description of this property
	 * @param initValue
	 *            if true initializes with the default value
	 */
	public AbstractProperty(Element propEl, boolean arrayHandling,
			boolean initValue) {
		propertyInfo = infoFromElement(propEl);
		if (initValue)
			populateWithDefault();
		else
			initFirstValue();
	}

	public boolean isWritable() {
		return true;
	}

	public boolean isSynchronized() {
		return this.synched;
	}

	/**
	 * Returns true when the property is already synchronized or is writable. It returns false only
	 * when an override of isWritable refuses.
	 */
	public boolean setSynchronized() {
		boolean retValue = false;
		if (synched == true) {
			retValue = true; // already synced by a transaction
		} else {
			if (isWritable()) {
				synched = true;
				retValue = true; // succeeded for the first time
			} else {
				retValue = false;
			}
		}

		return retValue;
	}

	public void setWriteFlag(boolean wf) {

	}

	public PropertyInfo getPropertyInfo() {
		return propertyInfo;
	}

	public abstract String getValue(int index);

	public abstract String getValue(); // return formatted value

	/**
	 * Returns all values concatenated as one byte[], each taking
	 * getPropSizeInBytes() bytes.
	 */
	public byte[] getValueByteArray() {
		int propSize = getPropSizeInBytes();
		int noOfValues = getNoOfValues();
		byte[] retArray = new byte[propSize * noOfValues];
		for (int i = 0; i < noOfValues; i++) {
			byte[] val = getValueByteArray(i);
			// Each value lands at i * propSize. With 4-byte values and three values, the result is
			// 12 bytes and value 2 starts at byte 8. Every per-index array must hold at least
			// propSize bytes, or arraycopy throws.
			System.arraycopy(val, 0, retArray, ((i + 1) * propSize)
					- propSize, propSize);
		}

		return retArray;
	}

	public void getValueByteArray(byte[] dst, int offs) {
		int propSize = getPropSizeInBytes();
		int noOfValues = getNoOfValues();
		for (int i = 0; i < noOfValues; i++) {
			byte[] val = getValueByteArray(i);
			// dst must have room for offs + propSize * getNoOfValues() bytes. With offs 10, size 4
			// and two values, bytes 10 to 17 are written.
			System.arraycopy(val, 0, dst, offs + (((i + 1) * propSize)
					- propSize), propSize);
		}
	}

	public abstract byte[] getValueByteArray(int index);

	public boolean setValueCheckId(String value, int appID) {
		boolean retVal = false;

		// An appID of 0 matches any container, and a property without a parent accepts any id. A
		// mismatch returns false without calling setValue. Only this overload logs the mismatch.
		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0)) {

			retVal = setValue(value, 0);

		}
		else
		{
			Log.write("setValueCheckId Error: getParentPC is null or app id doesn't match parent's id", LogMetaInfo.LEVEL_ERROR);
			
		}


		return retVal;
	}

	public boolean setValueCheckId(int value, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0)) {

			retVal = setValue(value, 0);

		}

		return retVal;
	}

	public boolean setValueCheckId(long value, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, 0);

		}

		return retVal;
	}

	public boolean setValueCheckId(boolean value, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, 0);

		}

		return retVal;
	}

	public boolean setValueCheckId(String value, int index, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, index);

		}

		return retVal;
	}

	public boolean setValueCheckId(int value, int index, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, index);

		}

		return retVal;
	}

	public boolean setValueCheckId(long value, int index, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, index);

		}

		return retVal;
	}

	public boolean setValueCheckId(boolean value, int index, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, index);

		}

		return retVal;
	}

	public boolean setValueCheckId(byte[] value, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, 0);

		}

		return retVal;
	}

	public boolean setValueCheckId(byte[] value, int index, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setValue(value, index);

		}

		return retVal;
	}

	public boolean setArrayValueCheckId(String value, int appID) {
		boolean retVal = false;

		if ((getParentPC() == null) || (appID == getParentPC().getInstanceId())
				|| (appID == 0))

		{

			retVal = setArrayValue(value);

		}

		return retVal;
	}

	public Object clone() {
		Object clone = null;
		try {
			// The copy is shallow: the clone shares propertyInfo and parentPC with the original.
			// Because the class implements Cloneable, the catch below is not entered.
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			// Shouldn't ever happen!
		}
		return clone;
	}

	/**
	 * return the PropertyInfo for a given property element.
	 * 
	 * @param propertyElement
	 *            XML description
	 */
	public static PropertyInfo infoFromElement(Element propertyElement) {
		String type, name, elementContent;
		Attr attrNameNode, attrTypeNode;
		String nodeName;
		int count = 1;
		boolean isSortable = false, isForced = false, isVisible = true;

		/* children of propertyInfoEl (element nodes) */
		NodeList nodes;
		Node childNode;
		Map enumeratedValues = null;
		String naturalMin = null, naturalMax = null, defaultVal = null;
		String description = null;
		PropertyInfo info = null;

		// The name and type attributes are read outside the try. If either is missing, the
		// NullPointerException reaches the caller instead of being logged.
		attrNameNode = propertyElement.getAttributeNode(ATTR_NAME);
		name = attrNameNode.getValue();
		attrTypeNode = propertyElement.getAttributeNode(ATTR_TYPE);
		type = attrTypeNode.getValue().intern();

		nodes = propertyElement.getChildNodes();
		try {
			// A missing visible attribute means visible. Otherwise only "true", in any case, makes
			// the property visible.
			if (propertyElement.getAttributeNode(ATTR_VISIBLE) == null)
				isVisible = true;
			else
				isVisible = propertyElement.getAttributeNode(ATTR_VISIBLE)
						.getValue().toLowerCase().equals("true");

			// The count defaults to 1 and must be at least 1. A non-numeric count throws
			// NumberFormatException, which the generic handler logs.
			if (propertyElement.getAttributeNode(ATTR_COUNT) != null) {
				count = Integer.parseInt(propertyElement.getAttributeNode(
						ATTR_COUNT).getValue());
				if (count < 1)
					throw new IllegalArgumentException(
							"Invalid count in Property::parseElementInfo()");
			}

			if (propertyElement.getAttributeNode(ATTR_SORTABLE) == null)
				isSortable = false;
			else
				isSortable = propertyElement.getAttributeNode(ATTR_SORTABLE)
						.getValue().toLowerCase().equals("true");
			for (int i = 0; i < nodes.getLength(); i++) {
				childNode = nodes.item(i);
				if (childNode.getNodeType() != Node.ELEMENT_NODE)
					continue;

				// Interning lets the tag checks below compare with == against the string
				// constants, which are interned as literals.
				nodeName = childNode.getNodeName().intern();

				/*
				 * Apparently, all of these elements have textual content...
				 */
				elementContent = null;
				if (childNode.getFirstChild() == null)
					throw new IllegalArgumentException(
							"Invalid elementContent in Property::parseElementInfo()");
				// The first child must be a text node. Anything else fails the Text cast, and the
				// generic handler below turns that into a logged error and a null result.
				elementContent = ((Text) childNode.getFirstChild()).getData();

				if (nodeName == TAG_ENUMVAL) {
					if (enumeratedValues == null)
						enumeratedValues = new HashMap(7);
					// value = displayValue|realValue, or a single value used
					// as both
					if (elementContent.replace('|', 'X').equals(elementContent)) {
						// single value, used as display and real value
						enumeratedValues.put(elementContent, elementContent);

					} else {
						StringTokenizer enumValueTokenizer = new StringTokenizer(
								elementContent.trim(),
								DELIMITER_ENUMVALUES);

						// Exactly two tokens are required. "Low|1" maps display "Low" to real "1";
						// "|1" and "a|b|c" are rejected. The tokenizer skips empty tokens, so
						// "a||b" still counts as two.
						if (enumValueTokenizer.countTokens() != 2)
							throw new IllegalArgumentException(
									"Incorrect Enumerated values, Invalid elementContent in Property::parseElementInfo()");
						while (enumValueTokenizer.hasMoreTokens()) {
							String displayValue = enumValueTokenizer
									.nextToken();
							String realValue = enumValueTokenizer.nextToken();
							enumeratedValues.put(displayValue, realValue);
						}
					}
				} else if (nodeName == TAG_MINVAL) {
					if (elementContent != null)
						naturalMin = elementContent;
					else
						naturalMin = null;
				} else if (nodeName == TAG_MAXVAL) {
					if (elementContent != null)
						naturalMax = elementContent;
					else
						naturalMax = null;
				} else if (nodeName == TAG_FORCEDVAL) {
					if (elementContent != null) {
						// A forced value sets default, min and max to one value and blocks any
						// later DefaultValue. A MinValue or MaxValue that comes later still
						// overwrites its bound.
						defaultVal = naturalMin = naturalMax = elementContent;
						isForced = true;
					}
				} else if (nodeName == TAG_DEFAULTVAL) {
					if (!isForced)
						if (elementContent != null)
							defaultVal = elementContent;
						else
							defaultVal = null;
				} else if (nodeName == TAG_DESCRIPTION) {
					if (elementContent != null)
						description = elementContent;
				} else {
					Log
							.write(
									"Unknown element " + nodeName
											+ " seen in Property.parseElementInfo()",
									"level=warning");
				}
			}

			// When any EnumeratedValue was seen, min and max are not passed on and the enumerated
			// constructor form is used.
			if (enumeratedValues != null)
				info = createValidPropertyInfo(name, type, description, count,
						isVisible, defaultVal, enumeratedValues);
			else
				info = createValidPropertyInfo(name, type, description, count,
						isVisible, defaultVal, naturalMin, naturalMax);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();

			Log.write("Error in parsing propertyinfo element " + ex.getMessage(), "level=error");

		} catch (Exception e) {
			e.printStackTrace();
			Log.write("Error in parsing propertyinfo element " + e.getMessage(), "level=error");

		}

		return info;
	}

	/* This method is used to create property info from propertyinfo implementation's class name and properties passed in the param list */

	
	public static PropertyInfo createValidPropertyInfo(String name, String type,
			String description, int count, boolean visible,
			String defaultValue, String minValue, String maxValue) {

		PropertyInfo info = null;
		try {

			Object[] objectList = new Object[8];
			Class cls = null;
			Constructor constr = null;
			// The parameter order is name, type, description, int count, boolean visible, default,
			// min, max, matching objectList below.
			if (initList2 == false) {
				paramList2 = new Class[8];
				paramList2[0] = Class.forName("java.lang.String");
				paramList2[1] = Class.forName("java.lang.String");
				paramList2[2] = Class.forName("java.lang.String");
				paramList2[3] = java.lang.Integer.TYPE;
				paramList2[4] = java.lang.Boolean.TYPE;
				paramList2[5] = Class.forName("java.lang.String");
				paramList2[6] = Class.forName("java.lang.String");
				paramList2[7] = Class.forName("java.lang.String");
			}

			// Constructors are cached per type. This cache holds the min/max signature and
			// typeConstructor1 the enumerated one, so one type may appear in both.
			if (typeConstructor2.containsKey(type)) {
				constr = (Constructor) typeConstructor2.get(type);

			} else {
				// The type string is appended straight to the class-name prefix with no separator,
				// so it must match the class-name suffix exactly, case included.
				cls = Class.forName(PCM + type);

				constr = cls.getConstructor(paramList2);

				// add the key to the hashmap
				typeConstructor2.put(type, constr);
			}

			objectList[0] = name;
			objectList[1] = type;
			objectList[2] = description;
			objectList[3] = new Integer(count);
			if (visible)
				objectList[4] = Boolean.TRUE;
			else
				objectList[4] = Boolean.FALSE;
			objectList[5] = defaultValue;
			objectList[6] = minValue;
			objectList[7] = maxValue;
			info = (PropertyInfo) constr.newInstance(objectList);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Cannot create property info for type " + type, ex);
		}

		return info;
	}

	public static PropertyInfo createValidPropertyInfo(String name,
			String type, int count, boolean visible, String defaultValue,
			String minValue, String maxValue) {
		return createValidPropertyInfo(name, type, null, count, visible,
				defaultValue, minValue, maxValue);
	}

	public static PropertyInfo createValidPropertyInfo(String name,
			String type, String description, int count, boolean visible,
			String defaultValue, Map enumValues) {

		PropertyInfo info = null;
		try {

			Object[] objectList = new Object[7];
			Class cls = null;
			Constructor constr = null;
			if (initList1 == false) {
				paramList1 = new Class[7];
				paramList1[0] = Class.forName("java.lang.String");
				paramList1[1] = Class.forName("java.lang.String");
				paramList1[2] = Class.forName("java.lang.String");
				paramList1[3] = java.lang.Integer.TYPE;
				paramList1[4] = java.lang.Boolean.TYPE;
				paramList1[5] = Class.forName("java.lang.String");
				paramList1[6] = Class.forName("java.util.Map");
			}

			if (typeConstructor1.containsKey(type)) {
				constr = (Constructor) typeConstructor1.get(type);
			} else {
				cls = Class.forName(PCM + type);

				constr = cls.getConstructor(paramList1);

				// add the key to the hashmap
				typeConstructor1.put(type, constr);
			}

			objectList[0] = name;
			objectList[1] = type;
			objectList[2] = description;
			objectList[3] = new Integer(count);

			if (visible)
				objectList[4] = Boolean.TRUE;
			else
				objectList[4] = Boolean.FALSE;

			objectList[5] = defaultValue;
			objectList[6] = enumValues;

			info = (PropertyInfo) constr.newInstance(objectList);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Cannot create enumerated property info for type " + type, ex);
		}

		return info;
	}

	public static PropertyInfo createValidPropertyInfo(String name,
			String type, int count, boolean visible, String defaultValue,
			Map enumValues) {
		return createValidPropertyInfo(name, type, null, count, visible,
				defaultValue, enumValues);
	}

	/***************************************************************************
	 * Property Implementation
	 * 
	 * This is the propertyContainer which the property belongs to
	 */
	public void setParentPC(PropertyContainer parent) {
		parentPC = parent;
	}

	public PropertyContainer getParentPC() {
		return parentPC;
	}

	/**
	 * Notify property changed event to EventResultMulticaster to inform all
	 * listeners
	 * 
	 * @param parentPC
	 *            the container the property belongs to
	 * @param name
	 *            the property name
	 * @param appId
	 *            the container's instance id
	 */
	public void notifyERM(PropertyContainer parentPC, String name, int appId) {
		// parentPC here is the argument, not the field, and must not be null. Events go out only
		// when the container has event generation enabled.
		if (parentPC.isEventGenerationEnabled()) {
			EventResultMulticaster erm = EventResultMulticaster.getInstance();
			// fire property changed event to all listeners:
			erm.notifyPropertyChangedEvent(parentPC, name, appId, null);
		}
	} // notifyERM

	protected abstract int setValueSpecific(String value, int index,
			boolean enumerated);

	protected abstract int setValueSpecific(byte[] value, int index);

	public boolean isSetRequired(int index) {
		// The range is checked against the declared count from the property info, not against the
		// number of values currently held.
		return isWritable()
				&& (index >= 0 && index < getPropertyInfo().getCount());
	}

	/**
	 * Evaluate the return code we've got and do the appropriate things
	 * (1: success without notification, 2: success with notification,
	 * anything else: failure)
	 * 
	 * @param returnCode
	 * @return boolean success in the operation
	 */
	private boolean resposeToSuccess(int returnCode) {
		boolean retValue = false;

		// Return code 1 means the value was set without change notification. Code 2 means set with
		// notification, and it also marks the property unsynchronized. Any other value is a
		// failure, including the 0 that callers start from.
		if (returnCode == 1) {
			retValue = true;
		} else if (returnCode == 2) {

			synched = false;
			retValue = true;

			// Sanity check
			if (getParentPC() != null) {
				notifyERM(parentPC, getPropertyInfo().getName(), parentPC
						.getInstanceId());
			}
		}

		return retValue;
	}

	/**
	 * If enumerated values are defined, the given value is looked up as a
	 * display value and the mapped real value is set; values not in the
	 * enumeration are rejected. A null value is replaced by the natural
	 * default.
	 * 
	 * @return boolean returns true if property set success, false otherwize
	 */
	public final boolean setValue(String value, int index) {

		int returnCode = 0;

		// Check if we have the right value
		if (value == null) // get the defalt value:
			value = getNaturalDefault();

		if (isSetRequired(index)) {
			Map enumVals = getPropertyInfo().getEnumeratedValues();

			if (enumVals == null)
				returnCode = setValueSpecific(value, index, false);
			else if (enumVals.containsKey(value)) {
				// Change this "value" to the real value
				value = (String) enumVals.get(value);
				returnCode = setValueSpecific(value, index, true);
			}
		} else {
			Log.write("Property " + getPropertyInfo().getName()
					+ " is not writable or index out of range", "level=error");
		}

		return resposeToSuccess(returnCode);
	}

	protected boolean validateLength(byte[] value) {
		// Arrays shorter than one value slot are accepted. Only longer arrays are refused, and
		// that case logs the same message as an out-of-range index.
		return (value.length <= getPropSizeInBytes());
	}

	/*
	 * Set the value at the given index of the array
	 */
	public final boolean setValue(byte[] value, int index) {

		int returnCode = 0;
		if (value == null) {
			Log.write("Property " + getPropertyInfo().getName()
					+ " can not be set to null byte[]", "level=error");
			return false;
		}

		if (isSetRequired(index) && validateLength(value)) {
			returnCode = setValueSpecific(value, index);
		} else {
			Log.write("Property " + getPropertyInfo().getName()
					+ " is not writable or index out of range", "level=error");
		}

		return resposeToSuccess(returnCode);
	}

	/**
	 * Sets the value of the first value of the array
	 */
	public boolean setValue(String value) {
		return setValue(value, 0);
	}

	/**
	 * Sets the value of the first value of the array
	 */
	public boolean setValue(byte[] value) {
		return setValue(value, 0);
	}

	/**
	 * Get the array string representation
	 */
	public String getArrayValue() {
		// Values are joined by single spaces and the trailing space is trimmed, so values 1, 2 and
		// 3 give "1 2 3".
		StringBuffer val = new StringBuffer();

		for (int i = 0; i < getNoOfValues(); i++) {
			val = val.append(getValue(i) + " ");
		}

		return val.toString().trim();
	}

	/**
	 * Set value of array from a whitespace separated string; the array is
	 * shrunk if fewer values than currently held are given.
	 */
	public boolean setArrayValue(String value) {

		boolean success = true;
		int i = 0;
		StringTokenizer st = new StringTokenizer(value);
		final int currGetCount = getNoOfValues();

		// Now loop through the StringTokenizer, call the setValue()
		// for each value:
		while ((st.hasMoreTokens()) && i < getPropertyInfo().getCount()) {
			if (success) {
				success = setValue(st.nextToken(), i);
			} else {
				Log.write("Could not set value for " + getPropertyInfo().getType()+ " at index "+ i, "level=error");
				break;
			}
			i++;
		}

		// If fewer values were processed than are held, the array is shrunk to that number. Values
		// are split on whitespace, so a value containing spaces does not round-trip through
		// getArrayValue.
		int newCount = i++;
		if (currGetCount > newCount) {
			resizeCurrrentValueArray(newCount);
		}

		return success;
	}

	/*
	 * methods to implement by the specific implementation
	 */

	public abstract String getSqlType();

	public abstract String getNaturalMin();

	public abstract String getNaturalMax();

	public abstract String getNaturalDefault();

	public abstract boolean equals(Property p);

	public abstract int getPropSizeInBytes();

	public abstract int getNoOfValues();

	public String toString() {
		return getValue();
	}

	protected boolean comparePropertyInfos(Property p) {
		// Properties are compatible when type and declared count match. Names are not compared.
		if (getPropertyInfo().getType().equals(p.getPropertyInfo().getType())
				&& getPropertyInfo().getCount() == p.getPropertyInfo()
						.getCount())
			return true;
		else
			return false;
	}

	public final boolean setValue(Property newValue) {
		boolean retVal = false;
		if ((newValue != null) && comparePropertyInfos(newValue)) {
			retVal = setValueFromProperty(newValue);

			// Notify listeners
			if (retVal && !synched && parentPC != null) {
				notifyERM(parentPC, getPropertyInfo().getName(), parentPC
						.getInstanceId());

			}

		}

		return retVal;
	}

	public abstract boolean fillPreparedStatement(PreparedStatement preparedStm,
			int id);

	public abstract boolean fillPreparedStmtAtPropIndex(
			PreparedStatement preparedStm, int id, int propIndex);

	public abstract void initFirstValue();

	protected abstract boolean setValueFromProperty(Property newValue);

	public abstract String getType();

	public void resizeCurrrentValueArray(int size) {
	}

	public int getParentPCInstanceId() {

		// Requires a parent container; without one this throws NullPointerException.
		return getParentPC().getInstanceId();
	}

	public String getFormattedValue() {
		return this.getValue();

	}

	/*
	 * Type specific setters and getters; the base implementations only log
	 * an error, subclasses override the ones they support.
	 */
	public int setPropertyValueAsInt(int v, int index) {
		// Base setters return 0, which resposeToSuccess treats as failure, so setting an
		// unsupported type logs and then fails.
		Log.write("Can not set property:"
				+ getPropertyInfo().getName()
				+ " to int, returning 0", "level=error");
		return 0;
	};

	/**
	 * Unsupported getters return -1 after logging, which cannot be told apart from a stored -1.
	 */
	public int getPropertyValueAsInt(int index) {
		Log.write("Can not convert property:"
				+ getPropertyInfo().getName() + " to int, returning -1", "level=error");
		return -1;
	}

	public final boolean setValue(int v, int index) {
		int returnCode = 0;

		if (isSetRequired(index)) {

			// Enumerated properties cannot be set from an int. The code stays 0 and the call
			// returns false without logging.
			if (getPropertyInfo().getEnumeratedValues() == null) {
				returnCode = setPropertyValueAsInt(v, index);
			}
		} else {
			Log.write("Property " + getPropertyInfo().getName()
					+ " is not writable or index out of range", "level=error");
		}

		return resposeToSuccess(returnCode);
	}

	public boolean setValue(long v, int index) {
		int returnCode = 0;

		if (isSetRequired(index)) {

			// As with int, enumerated properties refuse a long value without logging.
			if (getPropertyInfo().getEnumeratedValues() == null) {
				returnCode = setPropertyValueAsLong(v, index);
			}
		} else {
			Log.write("Property " + getPropertyInfo().getName()
					+ " is not writable or index out of range", "level=error");
		}

		return resposeToSuccess(returnCode);
	}

	public int setPropertyValueAsLong(long v, int index) {
		Log.write("Can not set property:"
				+ getPropertyInfo().getName()
				+ " to long, returning 0", "level=error");
		return 0;
	};

	public long getPropertyValueAsLong(int index) {
		Log.write("Can not convert property:"
				+ getPropertyInfo().getName() + " to long, returning -1", "level=error");
		return -1;
	}

	public final boolean setValue(boolean b, int index) {
		int returnCode = 0;

		if (isSetRequired(index)) {
			// Unlike the int and long forms, the boolean form makes no enumeration check.
			returnCode = setPropertyValueAsBool(b, index);
		} else {
			Log.write("Property " + getPropertyInfo().getName()
					+ " is not writable or index out of range", "level=error");
		}

		return resposeToSuccess(returnCode);
	}

	public int setPropertyValueAsBool(boolean b, int index) {
		Log.write("Can not set property:"
				+ getPropertyInfo().getName()
				+ " to boolean, returning 0", "level=error");
		return 0;
	};

	public boolean getPropertyValueAsBool(int index) {
		Log.write("Can not convert property:"
				+ getPropertyInfo().getName()
				+ " to boolean, returning false", "level=error");
		return false;
	}

}// End AbstractProperty
