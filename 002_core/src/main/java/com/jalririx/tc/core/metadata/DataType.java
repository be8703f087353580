/*
 * Names the value types a property can have, maps each one to the Java class that stores it,
 * parses text into that class, checks whether a number fits a type's range, and converts the
 * number. A type name from the model goes through fromString. Text values go through parseValue.
 * Numbers to be set go through safeConvertValueSet, which runs isValidValueForDataTypeSet and then
 * convertNumericValue for the class that getStorageType picks. Unsigned types are stored in the
 * next wider signed class, so their range checks use the MIN_/MAX_UNSIGNED constants rather than
 * the storage class limits.
 */
package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.ChartPoint;
import com.jalririx.tc.core.datatypes.ChassisSlotPort;
import com.jalririx.tc.core.datatypes.EventMessage;
import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.Ipv4Address;
import com.jalririx.tc.core.datatypes.Ipv6Address;
import com.jalririx.tc.core.datatypes.MacAddress;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.RelationData;
import com.jalririx.tc.core.datatypes.WorldWideName;

import java.math.BigDecimal;
import java.math.BigInteger;

public enum DataType {
    BOOLEAN, 
    /**
     * The integer types S8 to U64 must stay contiguous and in this order, because canFitMaxNumber
     * compares their ordinal() values; moving one changes its answers.
     */
    S8, 
    U8, 
    S16,
    U16,
    S32,
    U32, 
    S64, 
    U64,
    DOUBLE, 
    STRING, 
    HANDLE, 
    CLASS_ID, 
    PROPERTY_ID, 
    RELATION_ID,
    RELATION_DATA,
    IPV4_ADDRESS, 
    IPV6_ADDRESS, 
    MAC_ADDRESS, 
    CHASSIS_SLOT_PORT, 
    WORLD_WIDE_NAME, 
    CHART_POINT, 
    EVENT_MESSAGE,
    INPUT_FILE_PATH,
    OUTPUT_FILE_PATH,;    
    
	/**
	 * Unsigned bounds are held in a type wider than the values they limit; for example, 255 does
	 * not fit a byte, whose maximum is 127.
	 */
	public static final short MIN_UNSIGNED_BYTE = 0x0000;
	public static final short MAX_UNSIGNED_BYTE = 0x00FF;
	public static final int MIN_UNSIGNED_SHORT = 0x0000;
	public static final int MAX_UNSIGNED_SHORT = 0xFFFF;
	public static final long MIN_UNSIGNED_INTEGER = 0x00000000;
	/**
	 * The L suffix matters: without it 0xFFFFFFFF is an int literal equal to -1, and the maximum
	 * would widen to -1 instead of 4294967295.
	 */
	public static final long MAX_UNSIGNED_INTEGER = 0xFFFFFFFFL;
	/**
	 * The unsigned 64-bit maximum exceeds Long.MAX_VALUE, so both bounds are BigInteger for the
	 * compareTo checks in isValidU64.
	 */
	public static final BigInteger MIN_UNSIGNED_LONG = new BigInteger("0");
	public static final BigInteger MAX_UNSIGNED_LONG = new BigInteger("18446744073709551615"); //(2**64) -1
    
    /**
     * Maps a model type name to a constant by exact, case-sensitive match, so "Bool" throws
     * IllegalArgumentException carrying the text, and null fails with NullPointerException on the
     * first equals. No string maps to RELATION_DATA.
     */
    public static DataType fromString(String propertyType){

        if (propertyType.equals("bool")) {
            return DataType.BOOLEAN;
        }
        else if (propertyType.equals("s8")){
            return S8;
        }
        else if (propertyType.equals("u8")) {
            return U8;
        }
        else if (propertyType.equals("s16")) {
            return S16;
        }
        else if (propertyType.equals("u16")) {
            return U16;
        }
        else if (propertyType.equals("s32")) {
            return S32;
        }
        else if (propertyType.equals("u32")) {
            return U32;
        }
        else if (propertyType.equals("s64")) {
            return S64;
        }
        else if (propertyType.equals("u64")) {
            return U64;
        }
        else if (propertyType.equals("double")) {
            return DOUBLE;
        }
        else if (propertyType.equals("string")) {
            return STRING;
        }
        else if (propertyType.equals("handle")) {
            return HANDLE;
        }
        else if (propertyType.equals("classId")) {
            return CLASS_ID;
        }
        else if (propertyType.equals("propertyId")) {
            return PROPERTY_ID;
        }
        else if (propertyType.equals("relationId")) {
            return RELATION_ID;
        }

        else if (propertyType.equals("ip")) {
            return IPV4_ADDRESS;
        }
        else if (propertyType.equals("ipv6")) {
            return IPV6_ADDRESS;
        }
        else if (propertyType.equals("mac")) {
            return MAC_ADDRESS;
        }
        else if (propertyType.equals("csp")) {
            return CHASSIS_SLOT_PORT;
        }
        else if (propertyType.equals("wwn")) {
            return WORLD_WIDE_NAME;
        }
        else if (propertyType.equals("chartPoint")) {
            return CHART_POINT;
        }
        else if (propertyType.equals("eventMessage")) {
            return EVENT_MESSAGE;
        }
        else if (propertyType.equals("outputFilePath")) {
            return OUTPUT_FILE_PATH;
        }
        else if (propertyType.equals("inputFilePath")) {
            return INPUT_FILE_PATH;
        }
        else {
            throw new IllegalArgumentException(propertyType);
        }
    }
    
    /**
     * Chooses the boxed class that holds values of a type, with each unsigned type in the next
     * wider signed class so its whole range fits. For example, U8 up to 255 is kept in a Short and
     * U32 up to 4294967295 in a Long. The three id types share MetaId, and both file path types
     * are plain strings.
     */
    public static Class<?> getStorageType(DataType dataType) {
    	Class<?> ret = null;
    	switch (dataType) {
	    	case BOOLEAN:
	    		ret = Boolean.class;
	    		break;
	    	case S8:
	    		ret = Byte.class;
	    		break;
	    	case U8:
	    	case S16:
	    		ret = Short.class;
	    		break;
	    	case U16:
	    	case S32:
	    		ret = Integer.class;
	    		break;
	    	case U32:
	    	case S64:
	    		ret = Long.class;
	    		break;
	    	case U64:
	    		ret = BigInteger.class;
	    		break;
	    	case DOUBLE:
	    		ret = Double.class;
	    		break;
	    	case STRING:
	        case INPUT_FILE_PATH:
	        case OUTPUT_FILE_PATH:
	    		ret = String.class;
	    		break;
	    	case HANDLE:
	    		ret = Handle.class;
	    		break;
	    	case CLASS_ID:
	    	case PROPERTY_ID:
	    	case RELATION_ID:
	    		ret = MetaId.class;
	    		break;
	    	case RELATION_DATA:
	    		ret = RelationData.class;
	    		break;
	    	case IPV4_ADDRESS:
	    		ret = Ipv4Address.class;
	    		break;
	    	case IPV6_ADDRESS:
	    		ret = Ipv6Address.class;
	    		break;
	    	case MAC_ADDRESS:
	    		ret = MacAddress.class;
	    		break;
	    	case CHASSIS_SLOT_PORT:
	    		ret = ChassisSlotPort.class;
	    		break;
	    	case WORLD_WIDE_NAME:
	    		ret = WorldWideName.class;
	    		break;
	    	case CHART_POINT:
	    		ret = ChartPoint.class;
	    		break;
	    	case EVENT_MESSAGE:
	    		ret = EventMessage.class;
	    		break;
	    	// Every current constant has a case, so this fires only for a constant without one; a
	    	// null argument fails earlier, in the switch itself.
	    	default:
	    		throw new IllegalArgumentException(dataType.toString());
    	}
    	
    	return ret;
    }
	
	/**
	 * Decides fit purely from declaration order: the result is true when inputType's ordinal is
	 * not after storageType's. For example, U8 into S16 gives true and S32 into U16 gives false.
	 * Either argument outside S8..U64, such as BOOLEAN or DOUBLE, throws IllegalArgumentException.
	 */
	public static boolean canFitMaxNumber(DataType inputType, DataType storageType) {

		if (inputType.ordinal() < DataType.S8.ordinal()
				|| inputType.ordinal() > DataType.U64.ordinal()) {
			throw new IllegalArgumentException(inputType.toString());
		}

		if (storageType.ordinal() < DataType.S8.ordinal()
				|| storageType.ordinal() > DataType.U64.ordinal()) {
			throw new IllegalArgumentException(storageType.toString());
		}

		if (inputType.ordinal() <= storageType.ordinal()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Parses text into the class that getStorageType names. The decode calls accept decimal, 0x or
	 * # hex, and leading-zero octal, while U64 takes decimal only, through new BigInteger. Only
	 * the storage class's own limits apply here, so "300" for U8 yields Short 300. Malformed
	 * numbers throw NumberFormatException.
	 */
	public static Object parseValue(DataType dataType, String S) {
        switch (dataType) {
            case BOOLEAN:
               // Any text other than "true", in any letter case, yields false rather than an
               // error.
               return Boolean.parseBoolean(S);
            case S8:
               return Byte.decode(S);
            case U8:
               return Short.decode(S);
            case S16:
               return Short.decode(S);
            case U16:
               return Integer.decode(S);
            case S32:
               return Integer.decode(S);
            case U32:
               return Long.decode(S);
            case S64:
               return Long.decode(S);
            case U64:
               return new BigInteger(S);
            case DOUBLE:
               return Double.parseDouble(S);
            case STRING:
            case INPUT_FILE_PATH:
            case OUTPUT_FILE_PATH:
                return S;
            case HANDLE:
                return new Handle(Integer.parseInt(S));
            case CLASS_ID:
            case PROPERTY_ID:
            case RELATION_ID:
                return new MetaId(Integer.parseInt(S));
            case IPV4_ADDRESS:
            	return Ipv4Address.parseIpv4Address(S);
            case IPV6_ADDRESS:
            	return Ipv6Address.parseIpv6Address(S);
            case MAC_ADDRESS:
            	return MacAddress.parseMacAddress(S);
            case CHASSIS_SLOT_PORT:
            	return ChassisSlotPort.parseChassisSlotPort(S);
            case WORLD_WIDE_NAME:
            	return WorldWideName.parseWorldWideName(S);
            case CHART_POINT:
               return ChartPoint.parseChartPoint(S);
            case EVENT_MESSAGE:
               return EventMessage.parseEventMessage(S);
            // RELATION_DATA has no parse case and lands here.
            default:
                throw new IllegalArgumentException(dataType.toString());
        }		
	}

	/**
	 * Converts the specified value to the corresponding storage type of the input data type.
	 * Only converts numeric types.
	 */
	public static Object safeConvertValueSet(Object fromValue, DataType returnType) {		

		// Looked up first because both the conversion and the error message need it.
		Class<?> returnClass = getStorageType(returnType);

		// Non-numeric values and out-of-range numbers fall through to the exception. For example,
		// Integer 200 for U8 passes isValidU8 and returns Short 200, while Integer 200 for S8
		// throws. A null fromValue fails with NullPointerException when the message is built.
		if (fromValue instanceof Number) {
			Number fromNumber = (Number) fromValue;
			if (isValidValueForDataTypeSet(fromNumber, returnType)){
				return convertNumericValue(fromNumber, returnClass);
			} 
		}

		throw new IllegalArgumentException("Unsupported conversion from " + fromValue.getClass() + " to " + returnClass);
	}
	
	/**
	 * Converts the specified numeric value to the specified class.
	 */
	static Number convertNumericValue(Number fromValue, Class<?> toClass) {			

		// Narrowing keeps only the low bits, so the value must already be range-checked, as
		// safeConvertValueSet does. A Double is truncated toward zero, e.g. -2.5 as Integer gives
		// -2.
		if (toClass.equals(Byte.class))
			return fromValue.byteValue(); 
		else if (toClass.equals(Short.class))
			return fromValue.shortValue(); 
		else if (toClass.equals(Integer.class))
			return fromValue.intValue(); 
		else if (toClass.equals(Long.class))
			return fromValue.longValue();
		else if (toClass.equals(BigInteger.class)) {
			if (fromValue instanceof BigInteger) {
				return fromValue; 
			} else if (fromValue instanceof Double) {
				// A Double loses its fraction, so 3.7 becomes 3.
				return new BigDecimal(fromValue.doubleValue()).toBigInteger();
			} else {
				return BigInteger.valueOf(fromValue.longValue());
			}
		} else if (toClass.equals(Double.class)) {
			// A Double target accepts only Double input; an Integer or Long value falls through to
			// the exception.
			if (fromValue instanceof Double) {
				return fromValue; } 
		}

		throw new IllegalArgumentException("Unsupported conversion from " + fromValue.getClass() + " to " + toClass);
	}
	
	/**
	 * Validates the value specified to be set to the specified data type.
	 * This applies to numeric types only.
	 */
	static boolean isValidValueForDataTypeSet(Number fromValue, DataType toDataType) {
		// Starts false, so any type without a case, such as STRING or BOOLEAN, reports invalid.
		boolean sResult = false;

		switch (toDataType) {
		case S8:
			sResult = isValidS8(fromValue);
			break;
		case U8:
			sResult = isValidU8(fromValue);
			break;
		case S16:
			sResult = isValidS16(fromValue);
			break;
		case U16:
			sResult = isValidU16(fromValue);
			break;
		case S32:
			sResult = isValidS32(fromValue);
			break;
		case U32:
			sResult = isValidU32(fromValue);
			break;
		case S64:
			sResult = isValidS64(fromValue);
			break;
		case U64:
			sResult = isValidU64(fromValue);
			break;
		case DOUBLE:
			// DOUBLE has no range check; it is valid only when the value is already a Double.
			sResult = fromValue instanceof Double;
			break;
		}
		return sResult;
	}
	
	public static final boolean isValidS8(Number value) {

		// The exact-class test sends a plain BigInteger to an exact comparison. Every other Number
		// is checked by longValue, which drops any fraction, so Double 127.9 passes as 127 while
		// Long 200 fails.
		if (value.getClass().equals(BigInteger.class)) {
			return inRange((BigInteger) value, Byte.MIN_VALUE, Byte.MAX_VALUE);
		} else if (value.longValue() >= Byte.MIN_VALUE
				&& value.longValue() <= Byte.MAX_VALUE) {
			return true;
		}
		return false;
	}

	public static final boolean isValidU8(Number value) {
		if (value.getClass().equals(BigInteger.class)) {
			// This is the same pattern against 0..255: Integer 255 passes, while Integer -1 and
			// Integer 256 fail.
			return inRange((BigInteger) value, MIN_UNSIGNED_BYTE,
					MAX_UNSIGNED_BYTE);
		} else if (value.longValue() >= MIN_UNSIGNED_BYTE
				&& value.longValue() <= MAX_UNSIGNED_BYTE) {
			return true;
		}
		return false;
	}

	public static final boolean isValidS16(Number value) {

		if (value.getClass().equals(BigInteger.class)) {
			return inRange((BigInteger) value, Short.MIN_VALUE, Short.MAX_VALUE);
		} else if (value.longValue() >= Short.MIN_VALUE
				&& value.longValue() <= Short.MAX_VALUE) {
			return true;
		}
		return false;
	}

	public static final boolean isValidU16(Number value) {
		if (value.getClass().equals(BigInteger.class)) {
			return inRange((BigInteger) value, MIN_UNSIGNED_SHORT, MAX_UNSIGNED_SHORT);
		} else if (value.longValue() >= MIN_UNSIGNED_SHORT
				&& value.longValue() <= MAX_UNSIGNED_SHORT) {
			return true;
		}
		return false;
	}
	
	public static final boolean isValidS32(Number value) {

		if (value.getClass().equals(BigInteger.class)) {
			return inRange((BigInteger) value, Integer.MIN_VALUE, Integer.MAX_VALUE);
		} else if (value.longValue() >= Integer.MIN_VALUE
				&& value.longValue() <= Integer.MAX_VALUE) {
			return true;
		}
		return false;
	}

	public static final boolean isValidU32(Number value) {
		if (value.getClass().equals(BigInteger.class)) {
			// Checks 0..4294967295; since longValue covers that range, Long 4294967296 fails and
			// an Integer passes only when it is not negative.
			return inRange((BigInteger) value, MIN_UNSIGNED_INTEGER, MAX_UNSIGNED_INTEGER);
		} else if (value.longValue() >= MIN_UNSIGNED_INTEGER
				&& value.longValue() <= MAX_UNSIGNED_INTEGER) {
			return true;
		}
		return false;
	}
	
	public static final boolean isValidS64(Number value) {		

		// Unlike the narrower checks, this one uses instanceof, so BigInteger subclasses also get
		// the exact comparison. A Double is compared in double arithmetic, where the long bounds
		// become -2^63 and 2^63.
		if (value instanceof BigInteger) {
			return inRange((BigInteger) value, Long.MIN_VALUE, Long.MAX_VALUE);
		} else if (value instanceof Double) {
			if (value.doubleValue() >= Long.MIN_VALUE && value.doubleValue() <= Long.MAX_VALUE) {
				return true;
			}
		} else if (value.longValue() >= Long.MIN_VALUE
				&& value.longValue() <= Long.MAX_VALUE) {
			return true;
		} 
		return false;
	}
	
	public static final boolean isValidU64(Number value) {

		// Checks 0..2^64-1. A BigInteger is compared exactly, so 2^64 fails; a Double is compared
		// against the bounds converted to double, where the maximum rounds to 2^64.
		if (value.getClass().equals(BigInteger.class)) {
			BigInteger inputValue = (BigInteger) value;
			if ((inputValue.compareTo(MIN_UNSIGNED_LONG) >= 0 && inputValue.compareTo(MAX_UNSIGNED_LONG) <= 0)) {
				return true;
			}	
		} else if (value instanceof Double) {
			
			if (value.doubleValue() >= MIN_UNSIGNED_LONG.doubleValue() && value.doubleValue() <= MAX_UNSIGNED_LONG.doubleValue()) {
				return true;
			}
		} else {
			// Other types are checked by sign only.
			return value.longValue() >= 0;
		}
		
		return false;

	}

	/**
	 * Both ends are inclusive and widened to BigInteger, so a value far beyond the long range
	 * compares without overflow.
	 */
	static boolean inRange(BigInteger inputValue, long min, long max) {
		if (inputValue.compareTo(BigInteger.valueOf(min)) >= 0 && inputValue.compareTo(BigInteger.valueOf(max)) <= 0) {
			return true;
		}
		return false;				
	}
}
