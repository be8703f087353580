package com.jalririx.tc.core.pcm;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * The netmask variant of the IPv4 address property. Its constructors delegate to the parent, whose
 * type check calls getType() and so reaches the override below. The type argument must therefore
 * be "IpV4NetMask", not "IpV4Address".
 */
public class PropertyInfoIpV4NetMask extends PropertyInfoIpV4Address {

	/**
	 * 0xFFFFFFFF, the low 32 bits. It is held in a long so that masking drops any bits shifted
	 * above bit 31.
	 */
	private static final long MAX = Long.parseLong("ffffffff", 16);

	private static String TYPE = "IpV4NetMask";

	/**
	 * Creates IPV4 Net mask type address PropertyInfoIpV4Address object. This cconstructor is used
	 * when enumerated values are provided in the definition of the property. In such cases a valid
	 * default value must be specified. The number of properties is specified by count parameter.
	 * For direct properties, the value of count is passed as 0. The default value and enumerated
	 * values should be non-null. The value of default and enumerated values parameters must be one
	 * of the enumerated values.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param description description is a descriptive text for the property.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param enumeratedValues gives the set of enumerated values.
	 */
	public PropertyInfoIpV4NetMask(String name, String type, String description, int count,
			boolean visible, String defaultValue, Map enumeratedValues) {

		super(name, type, description, count, visible, defaultValue, enumeratedValues);

	}

	/**
	 * Creates IPV4 Net mask type address PropertyInfoIpV4Address object with enumerated values and
	 * no explicitly mentioned description.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param enumeratedValues gives the set of enumerated values.
	 */
	public PropertyInfoIpV4NetMask(String name, String type, int count, boolean visible,
			String defaultValue, Map enumeratedValues) {

		this(name, type, null, count, visible, defaultValue, enumeratedValues);

	}

	/**
	 * Creates a new PropertyInfoIpV4Address object. This form of the constructor is must be used
	 * when no enumerated values and the patetrn attribute definitions are provided for the
	 * property.The default value is optional.
	 * 
	 * @param name name is the name of the property
	 * @param type type is the type of the property.
	 * @param description description is a descriptive text for the property.
	 * @param count count is the number of dimensions of the property.
	 * @param visible visible is the property visible in Test Center.
	 * @param defaultValue defaultValue default value of the property.
	 * @param minValue minValue minimum value of property.
	 * @param maxValue maxValue maximum value of property.
	 */
	public PropertyInfoIpV4NetMask(String name, String type, String description, int count,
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

	public PropertyInfoIpV4NetMask(String name, String type, int count, boolean visible,
			String defaultValue, String minValue, String maxValue) {

		this(name, type, null, count, visible, defaultValue, minValue, maxValue);

	}

	/**
	 * Returns IpV4NetMask
	 * 
	 */
	public String getType() {
		return TYPE;
	}

	/**
	 * parses input value into byte array and ensure that it's a valid net mask.
	 * 
	 * @param value Input string in 'xxx.xxx.xxx.xxx' form
	 * @param result Byte array to return the result.
	 * 
	 * @throws IllegalArgumentException If string is invalid net mask address (not contiguous
	 *           ones)
	 */
	protected void parseValue(String value, byte[] result) throws IllegalArgumentException {

		StringTokenizer tokens = new StringTokenizer(value, DELIMITER_IPV4ADDRESS, false);

		int t;
		long netmask = 0;

		// must be exactly 4 tokens
		if (tokens.countTokens() != ADDRESS_LENGTH)
			throw new IllegalArgumentException("IPV4 Address must be " + ADDRESS_LENGTH
					+ "octets");

		for (int i = 0; i < 4; i++) {

			t = Integer.parseInt(tokens.nextToken());

			if (t < 0 || t > 255)
				throw new IllegalArgumentException("Invalid IPV4 Address");
			else {
				result[i] = (byte) t;
				netmask = (netmask << 8) | t;
			}
		}

		if (isValid(netmask) == false)
			throw new IllegalArgumentException("Invalid NetMask");

	}

	/**
	 * Check if the mask is valid mask . Valid mask has contiguous ones followed by zeroes. Seive
	 * out the ones (part of mask). and check for zeroes.
	 * 
	 * @param netmask value to be checked
	 * 
	 * @return true If valid mask. False otherwise
	 */

	private boolean isValid(long netmask) {

		boolean result = false;
		long data_mask = 1;
		int count = 0;
		int NO_OF_BITS_IN_LONG = 32;

		// data_mask starts at bit 31, the top bit of the 32-bit mask.
		data_mask <<= (NO_OF_BITS_IN_LONG - 1);

		while ((netmask & data_mask) != 0) {
			data_mask >>= 1;
			count++;
		}

		// After shifting out the leading ones, the remaining bits must all be zeroes

		if (((MAX & (netmask << count)) != 0)) {
			result = false;
		} else
			result = true;

		return result;

	}

}
