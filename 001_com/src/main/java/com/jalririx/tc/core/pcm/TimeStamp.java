package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Representation of properties of type TimeStamp
 */
public class TimeStamp extends AbstractProperty{
	
	private static String TYPE  = "TimeStamp";
	private static final int PROPERTY_SIZE_IN_BITS = 64;
	private static final int PROPERTY_SIZE_IN_BYTES = 8;
	private static final int BYTE_SIZE_IN_BITS = 8;
	private static final int TWOS_COMPLEMENT = 256;

    private static final long MAX_TIMESTAMP = Long.MAX_VALUE;
    private static final long MIN_TIMESTAMP = 0; //00:00:00 UTC, Thursday, 1 January 1970 

    private static final String NATURAL_DEFAULT = "2001 01 01 00:00:00";		
    private static final String NATURAL_MIN = "1970 01 01 00:00:00";
    private static final String NATURAL_MAX = "292278990 08 17 03:12:55"; 

    private static Map monthMap = null;
        
    private long[] currentValue;
    
    /**
     * Constructor for the class
     * @param property Info specific to the Property type
     */
	public TimeStamp(PropertyInfo propertyInfo) {
		
		super(propertyInfo);
		
	}
	
	//Constructor initiated by inserting values from XML to DB
	public TimeStamp(PropertyInfo propertyInfo, boolean setDefaultValue) {
		
		super(propertyInfo, setDefaultValue);
		
	}
	
	//Constructor initiated by retrieving values from DB to Instance
	public TimeStamp(PropertyInfo propertyInfo, boolean setDefaultValue, boolean sync) {
		
		super(propertyInfo, setDefaultValue, sync);
        
	}
	
	//Constructor initiated by inserting/updating values from XML to instance
	public TimeStamp(Element p) {
		
		super(p);
		
	}
	
	public TimeStamp(Element p,  boolean extractValuesFromElement) {

		super(p, extractValuesFromElement);
		
	}
	
	//Constructor initiated by retrieving values from DB to Instance
	public TimeStamp(Element p,  boolean extractValuesFromElement, boolean sync) {

		super(p, extractValuesFromElement, sync);
		
	}

	/**
	 * Initialize the first value
	 * Use constructor values if valid,
	 * otherwise use the property default value as defined in the schema
	*/
	public void initFirstValue() {		
	    currentValue = new long[1];
        initMonthMap();
        long value = System.currentTimeMillis();
		
		// The current time is used when the schema accepts it; otherwise the schema default fills
		// the value.
		if (propertyInfo.validateValue(value)) {
			currentValue[0] = value;
		} else {
			propertyInfo.initCurrentValuesWithDefault(currentValue);
		}

	}
	
	/**
	 * Initialize the first value with the default value defined in the schema.
	 *
	 */
	public void populateWithDefault() {		
        this.currentValue = new long[this.getPropertyInfo().getCount()];
        initMonthMap();  
        long value = System.currentTimeMillis();
		
		if (propertyInfo.validateValue(value)) {
			for (int i=0; i<currentValue.length; i++) {
				currentValue[i]= value;
			}
		} else {
			propertyInfo.initCurrentValuesWithDefault(currentValue);
		}
		
	}
	
    private void initMonthMap(){
		if (monthMap == null) {
			monthMap = new HashMap(12);
			monthMap.put("Jan", "01");
			monthMap.put("Feb", "02");
			monthMap.put("Mar", "03");
			monthMap.put("Apr", "04");
			monthMap.put("May", "05");
			monthMap.put("Jun", "06");
			monthMap.put("Jul", "07");
			monthMap.put("Aug", "08");
			monthMap.put("Sep", "09");
			monthMap.put("Oct", "10");
			monthMap.put("Nov", "11");
			monthMap.put("Dec", "12");
		}
    }
	/** 
	 * returns value at index 0
	 * @return String Value
	 */
	public String getValue(){
		return getValue(0);
	}
		
		/** 
		 * returns Value at index idx
		 * @return String value
		 */
	public String getValue(int idx){		
		String value = "";
		
		// An out-of-range index is logged and yields an empty string.
		if(idx >= 0 && idx < currentValue.length){
		   value = longToString(currentValue[idx]);
		}
		else{
		   Log.write("ArrayOutOfBounds, Method: getValue(index), Class TimeStamp","level=error");
		}
		
	   
		return value;
	}
	
	/**
	 * Returns Property Size in Bytes
	 */
	public int getPropSizeInBytes(){
		return (PROPERTY_SIZE_IN_BYTES);
	}
	
	/**
	 *  returns Size of Value
	 * @return int
	 */
	public int getNoOfValues() {
		return currentValue.length;
	}
	
	/**
	 * returns Value at index as an Byte Array
	 * @return byte[]
	 */
	public byte[] getValueByteArray(int index) {
		// Big-endian, most significant byte first: the value 511 gives {0,0,0,0,0,0,0x01,0xFF}.
		byte[] b = new byte[PROPERTY_SIZE_IN_BYTES];	
		
		if(index >= 0 && index < currentValue.length){		
			for(int i=0; i<PROPERTY_SIZE_IN_BYTES;i++){
				b[i] = (byte)((currentValue[index] >> (PROPERTY_SIZE_IN_BITS - ((i+1)* BYTE_SIZE_IN_BITS )))& 0xff );		
			}
		}
		else{
			b=null;
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class TimeStamp","level=error");
		}
		return b;
	}
	
	/**
	 * sets the value at the specified index
	 * @param String Value
	 * @return int
	 */
	protected int setValueSpecific(String value, int idx, boolean forceSetting){
		
		int set = 0; // value not set
		try {
			long longval = strToLong(value);
			if(longval < 0){
				return set;
			}
			if(forceSetting){
				set = setValuePrivate(longval, idx);
			}else{
				if(propertyInfo.validateValue(longval)){
					set = setValuePrivate(longval, idx);
				}
			}			
		}
		catch (IllegalArgumentException e) { 
			Log.write("IllegalArgumentException in class TimeStamp, method setValue() "+e.getMessage(), "level=error");
		} 
		return set;
	}
	
	
	/**
	 * sets the value at the specified index
	 * @param byte[] value
	 * @param idx
	 * @return int
	 */
	protected int setValueSpecific(byte[] val, int idx){

		int set = 0; // value not set
		try {
			long longval = 0;
			long tempval = 0;

			// Reads bytes big-endian, adding 256 to negative bytes to treat them as unsigned:
			// {0x01, 0xFF} gives 1*256 + 255 = 511.
			for (int i=0; i< val.length; i++){
				tempval = val[i];
				if (val [i] < 0) {
					tempval = (long)(TWOS_COMPLEMENT+val[i]); 		
				}
				longval += (tempval * (long)(Math.pow(TWOS_COMPLEMENT, (val.length-i-1))));
			}	

			// With enumerated values, the decoded time must match one of them in its string form;
			// otherwise it only has to pass validateValue.
			Map valMap = getPropertyInfo().getEnumeratedValues();
			if(valMap == null) {
				if(propertyInfo.validateValue(longval)){				
					set = setValuePrivate(longval, idx);
				}
				return set;
			}
			if (valMap.containsValue(longToString(longval))){				
				set = setValuePrivate(longval, idx);
			}			      
		}
		catch (IllegalArgumentException e) { 
			Log.write("IllegalArgumentException in class TimeStamp, method setValue() "+e.getMessage(), "level=error");
		} 
		return set;

	}
	
	/**
	 * Returns 2 when changed, 1 when identical. An index equal to the length appends one slot. A
	 * larger index grows the array and fills the gap from the old length to idx-1 with schema
	 * defaults.
	 */
	private int setValuePrivate(long val, int idx ){
		int set = 2; // value changed
		if (idx < currentValue.length) {
			if (val == currentValue[idx]) {
				set = 1; // value identical
			} else {
				currentValue[idx] = val;
			}

		} else if (idx == currentValue.length){

			long[] newVal = new long[idx+1];
			System.arraycopy(currentValue, 0, newVal, 0, idx);
			newVal[idx] = val;
			currentValue = newVal;
			newVal = null;	
			
		} else {

			long[] newVal = new long[idx+1];
			System.arraycopy(currentValue, 0, newVal, 0, currentValue.length);
			propertyInfo.initCurrentValuesWithDefault(newVal, currentValue.length, idx-1);
			newVal[idx] = val;
			currentValue = newVal;
			newVal = null;

		}
		return set;
	}
	
	
	

	/**
	 * Returns the sql column type to be defined in the db schema
	 * for this PropertyType
	 */
	public String getSqlType() {
		return "VARCHAR(19)";
	}

	/**
	 * Returns the minimum value for this Property Type constrained by the
	 * property size
	 * Returns the String Equivalent of the value
	 */
	public String getNaturalMin() {
		return NATURAL_MIN;
	}

	/**
	 * Returns the maximum value for this Property Type constrained by the
	 * property size
	 * Returns the String Equivalent of the value
	 */
	public String getNaturalMax() {
		return NATURAL_MAX;
	}
	
	/**
	 * Returns the natural default value for this property
	 *Return the String Equivalent of the value
	 */
	public String getNaturalDefault() {
		return NATURAL_DEFAULT;
	}

	/**
	 * Equals
	 * @param p
	 * @return boolean
	 */
	public  boolean equals(Property p) {
		// PropertyInfo is compared by identity. A Property that is not a TimeStamp throws
		// ClassCastException.
		return
			this.getPropertyInfo() == ((TimeStamp)p).getPropertyInfo()
			&& Arrays.equals(currentValue,((TimeStamp)p).currentValue);
	}
	
	/**
	 * clone
	 * @return Object
	 */
	public Object clone(){
		try {
			TimeStamp tp = (TimeStamp) super.clone();	
			// The array is cloned so the copy and the original do not share values.
			tp.currentValue = this.currentValue.clone();
			return tp;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * A string without ':' is read as a plain millisecond count; any other string must be "yyyy MM
	 * dd HH:mm:ss", giving six tokens once ':' becomes a space. Failures are logged and return -1
	 * instead of throwing.
	 */
	private long strToLong(String strval){
		long longval = 0;
		/*
		 * First Try to convert value to a long number. If this attempt fails, it means that
		 * the string doesn't represent a valid TimeStamp value in number format, so an
		 * attempt will be made in order to save it as a date form. If this attempt also fails,
		 * negative value will be returned.
		 */
		if  (strval.equals(strval.replace(':', ' '))){
			try{
				longval =Long.parseLong(strval);
				if  (longval < 0){
					throw new NumberFormatException("String "+ strval + " is NOT a valid TimeStamp");
				}
			}
			catch(Exception e){
				Log.write("Bad number format in TimeStamp::strToLong " + e.getMessage(), "level=error");
				longval = -1;
			}
		}
		else{
			String spaced = strval.replace(':', ' ');				
			StringTokenizer sTok = new StringTokenizer(spaced);
			String[] token = new String[sTok.countTokens()];
			try{
				if (token.length == 6){
					Calendar cal = Calendar.getInstance();
					// Clearing the calendar zeroes the milliseconds, so "2001 01 01 00:00:00" maps
					// to a whole second in the default time zone.
					cal.clear();
					int i = 0;
					
					while (sTok.hasMoreTokens()){
						token[i] = sTok.nextToken();
						i++;
					}			
					int year = Integer.parseInt(token[0]);
					int month = Integer.parseInt(token[1]);
					int day = Integer.parseInt(token[2]);
					int hour = Integer.parseInt(token[3]);
					int minute = Integer.parseInt(token[4]);
					int second = Integer.parseInt(token[5]);
					
					// Calendar months are 0-based. Month 1 becomes month 12 of the previous year,
					// which the lenient Calendar rolls over to January of the given year, the same
					// instant as month 0.
					if (month == 1) {
						year--;
						month = 12;
					} else {
						month--;
					}
					cal.set(year, month, day, hour, minute, second); 
					
					longval = cal.getTime().getTime();
					
					if (longval < 0) {
						throw new NumberFormatException("Given TimeStamp \'"+ strval+"\' must be at least January 1, 1970, 00:00:00 GMT ");
					} 
	
					return longval;
				}else{
					throw new NumberFormatException("String "+ strval + " is NOT a valid TimeStamp");
				}
			}
			catch (NumberFormatException e){
				Log.write("Bad number format in TimeStamp::strToLong " + e.getMessage(), "level=error");
				longval = -1;
			}	
		}
		return longval;
	}
	
	/**
	 * Date.toString() gives six tokens such as "Mon Jan 01 00:00:00 UTC 2001", rearranged here to
	 * "2001 01 01 00:00:00". That is 19 characters for a four-digit year, matching VARCHAR(19) and
	 * the 19-character chunks in setArrayValue. The default time zone is used, as in strToLong.
	 */
	private String longToString(long longval){
		String date = (new Date(longval)).toString();
		String val = "";
		StringTokenizer sTok = new StringTokenizer(date);
		String[] token = new String[sTok.countTokens()];
		int i = 0;
		if (sTok.countTokens() == 6) {
			while (sTok.hasMoreTokens()){
				token[i] = sTok.nextToken();
				i++;
			}
			// monthMap is static and is filled only by initFirstValue or populateWithDefault, so
			// one of them must have run before this lookup.
			token[1] = (String)monthMap.get(token[1]);
			val = token[5].concat(" ").concat(token[1]).concat(" ").concat(token[2]).concat(" ").concat(token[3]) ;
		} else {
			Log.write("Invalid Date format in TimeStamp class", "level=error");			
		}
		return val;
	}
	
	
	/**
	 * Overridden method for setting a prepared statement for the property
	 */
	public boolean fillPreparedStatement(PreparedStatement stmt,int idx){
		boolean status = true;
		try{
			// Only the first value is written here.
			String value = longToString(currentValue[0]);
			stmt.setString(idx,value);	
		} catch (Exception e) {
			Log.write("Error in fillPreparedStatement: unable to setString","level=error");
			status = false;
		}
		return status;
	}
    
    /**
     * Binds the raw millisecond count at parameter 3, not the string form written by
     * fillPreparedStatement.
     */
    public boolean fillPreparedStmtAtPropIndex(PreparedStatement stmt, int idx, int index ) {
        boolean status = true;
        try{
            stmt.setInt(1, idx);
            stmt.setInt(2, index);
            stmt.setLong(3, currentValue[index]);
            
        } catch (SQLException e) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal","level=error");
            status = false;
        }
        return status;
    }

	/**
	 * Returns all values concatenated into one string
	 */
	public String getArrayValue() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < getNoOfValues(); i++) {
			buffer = buffer.append(getValue(i));
		}
		return buffer.toString();
	}

	/**
	 * Sets the values from a string of concatenated 19 character timestamps
	 */
	public boolean setArrayValue(String arrayValue) {
		boolean status = true;
		// The input must be a whole number of 19-character timestamps. Values past getNoOfValues()
		// are ignored, and the first failed setValue stops the loop.
		if (arrayValue.length() % 19 == 0) {
			int count = arrayValue.length() / 19;
			int pos = 0;
			if (count != getNoOfValues()) {
				Log.write("No. of Values specified: " + count + " No. of array elements " + getNoOfValues()
						+ " for property type " + getPropertyInfo().getType(), "level=message");
			}
			for (int i = 0; i < count && i < getNoOfValues(); i++) {
				if (!status) {
					Log.write("Could not set value for " + getPropertyInfo().getType() + " at index " + i, "level=error");
					return status;
				}
				status = setValue(arrayValue.substring(pos, pos + 19), i);
				pos = pos + 19;
			}
			return status;
		}
		Log.write("Could not set value for " + getPropertyInfo().getType(), "level=error");
		status = false;
		return status;
	}

	protected boolean setValueFromProperty(Property p){

		// Copies and clears synched only when the values differ, so an identical source leaves the
		// sync state alone.
		if(!Arrays.equals(currentValue,(  (TimeStamp)p).currentValue)){				
			currentValue = new long[((TimeStamp)p).currentValue.length];
			System.arraycopy(( (TimeStamp)p).currentValue, 0, currentValue, 0, currentValue.length); 
			
			if(synched) 
				synched = false;
		}
		return true;
	}
	
	public String getType() {
		return TYPE;
	}

	/**
	 * Unlike setValueSpecific, this never grows the array; an out-of-range index is logged and 0
	 * is returned.
	 */
	public int setPropertyValueAsLong(long propertyValue, int index){
		int set = 0; // value not set
		
		try{
			if(index >= 0 && index < currentValue.length){
				if(propertyInfo.validateValue(propertyValue)){				
					set = setValuePrivate(propertyValue, index);
				}
			}	
			else {
				throw new IllegalArgumentException("Invalid index in class TimeStamp");
			}
		}
		catch (IllegalArgumentException e) { 
			Log.write("IllegalArgumentException in class TimeStamp, method setValue() "+e.getMessage(), "level=error");
		}
		
		return set;
	}
	
	public long getPropertyValueAsLong(int index){
		// -1 is returned for an out-of-range index, since stored values are never negative through
		// strToLong.
		long value = -1;
		if(index >= 0 && index < currentValue.length){			
			value = currentValue[index];
		}
		else{
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class TimeStamp","level=error");
		}
		return value;
	}

    public void resizeCurrrentValueArray(int arrayLen){
        if((arrayLen) <= this.getPropertyInfo().getCount()){
            long[] val2 = new long[arrayLen];
            System.arraycopy (currentValue,0,val2,0,Math.min(currentValue.length, arrayLen));	
            currentValue = val2;
        }
    }

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
