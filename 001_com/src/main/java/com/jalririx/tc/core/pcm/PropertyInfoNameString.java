package com.jalririx.tc.core.pcm;

import java.util.Map;

/**
 * A NameString property. Validation and storage come from PropertyInfoTextString. This class
 * supplies its own type name through getType().
 */
public class PropertyInfoNameString extends PropertyInfoTextString {

	/**
	 * This field is static and shared by all instances. Inside the constructors, the parameter
	 * named type hides it.
	 */
	private static String type = "NameString";

	/** Name of property */
	private String name;

	/** Number of properties */
	private int count = 0;

	/** Visible */
	private boolean visible = true;

	/** Default value */
	private String defaultValue;

	/** Min Value */
	protected String minValue;

	/** Max Value */
	protected String maxValue;

	/** Description */
	private String description = null;

	/** Enumerated Values */
	private Map enumeratedValues = null;

	/**
	 * Constructor for direct properties.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param description description is a descriptive text for the property.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param enumeratedValues gives the set of enumerated values.
	 */

	public PropertyInfoNameString(String name, String type, String description, int count,
			boolean visible, String defaultValue, Map enumeratedValues) {

		// Here type is the constructor argument, not the static field above.
		super(name, type, description, count, visible, defaultValue, enumeratedValues);
	}

	/**
	 * Constructor for direct properties with no explicitly mentioned description. This constructor
	 * calls the other constructor for direct properties.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param enumeratedValues gives the set of enumerated values.
	 */
	public PropertyInfoNameString(String name, String type, int count, boolean visible,
			String defaultValue, Map enumeratedValues) {

		// Passes a null description.
		this(name, type, null, count, visible, defaultValue, enumeratedValues);
	}

	/**
	 * Constructor for value defined by range of values.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param description description is a descriptive text for the property.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param minValue minValue is the minimum value of property.
	 * @param maxValue maxValue is the maximum value of property.
	 */
	public PropertyInfoNameString(String name, String type, String description, int count,
			boolean visible, String defaultValue, String minValue, String maxValue) {

		super(name, type, description, count, visible, defaultValue, minValue, maxValue);
	}

	/**
	 * Constructor for value defined by range of values.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param minValue minValue is the minimum value of property.
	 * @param maxValue maxValue is the maximum value of property.
	 */

	public PropertyInfoNameString(String name, String type, int count, boolean visible,
			String defaultValue, String minValue, String maxValue) {

		// Passes a null description.
		this(name, type, null, count, visible, defaultValue, minValue, maxValue);
	}

	/**
	 * This overrides the parent's type name, so any check in the parent that calls getType()
	 * compares against "NameString".
	 */
	public String getType() {
		return type;
	}

}
