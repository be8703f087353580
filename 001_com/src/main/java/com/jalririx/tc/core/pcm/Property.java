/*
 * Declares the contract for one typed value slot of a property container. Values can be read and
 * written as strings, byte arrays, ints, longs or booleans, some of them at an array index, and
 * setters report success as a boolean. Each property also has a parent container, write and
 * synchronized flags, natural limits, cloning, and filling of JDBC prepared statements.
 */
package com.jalririx.tc.core.pcm;

import java.sql.PreparedStatement;

/**
 * A property of a property container.
 */

public interface Property {

	public boolean isWritable();
	/**
	 * PCMHelper clones a property and then calls setParentPC on the copy, so the clone ends up
	 * attached to the destination container rather than to the source.
	 */
	public Object  clone();
	public boolean isSynchronized();
	/**
	 * PCMHelper calls this on a copied property whenever the source reports isSynchronized, so the
	 * flag carries across the copy.
	 */
	public boolean setSynchronized();
	public void    setWriteFlag(boolean wFlag);
	public PropertyInfo getPropertyInfo();
	public String getValue(int index);
	public String getValue();
	public byte[] getValueByteArray();
	public void getValueByteArray(byte [] newValue, int offset);
	public byte[] getValueByteArray(int index);
	public boolean setValueCheckId(String newValue,int id);
	public boolean setValueCheckId(int newValue,int id);
	public boolean setValueCheckId(long newValue,int id);
	public boolean setValueCheckId(boolean newValue,int id);
	public boolean setValueCheckId(String newValue, int id, int index);
	public boolean setValueCheckId(byte[] newValue,int id);
	public boolean setValueCheckId(byte[] newValue, int id, int index);
	public boolean setArrayValueCheckId(String newValue, int id);
	public void setParentPC(PropertyContainer parent);
	public PropertyContainer getParentPC();
	public void notifyERM(PropertyContainer parent, String evt,int modifierID);
	public boolean setValue(byte [] newValue, int offset);
	public boolean setValue(String newValue);
	public boolean setValue(String newValue, int index);
	public boolean setValue(byte [] newValue);
	public String getArrayValue();
	public boolean setArrayValue(String newValue);
	public String getSqlType();
	public String getNaturalMin();
	public String getNaturalMax();
        public String getNaturalDefault();
	/**
	 * PrimaryKey.equals and PrimaryKeyRoot.equals call this overload, because both operands are
	 * typed as Property, so it decides when two keys are equal.
	 */
	public boolean equals(Property property);
	public int getPropSizeInBytes ();
	public int getNoOfValues ();
	public String toString();
	/**
	 * PCMHelper.copyAttributes11 uses this to copy values between paired properties, skipping
	 * AutoNumber properties and properties named "name".
	 */
	public boolean setValue(Property property);
	public boolean fillPreparedStatement(PreparedStatement ps, int index);
	public boolean fillPreparedStmtAtPropIndex(PreparedStatement ps, int index, int propIndex);
	public void populateWithDefault();
	public void initFirstValue();

	public String getType();
	public int getParentPCInstanceId();
	
	// Method to get the formated value
	public String getFormattedValue();

        /* following methods are called with a property index as the last parameter
         * the primary key is passed a value of -1 as the property index
         */


public boolean setValue(int newValue, int index);
/**
 * The setPropertyValueAs methods return an int, while the setValue overloads return a boolean.
 */
public int setPropertyValueAsInt(int index, int value);
public int getPropertyValueAsInt(int index);

public boolean setValue(long newValue, int index);
public int setPropertyValueAsLong(long value, int index);
public long getPropertyValueAsLong(int index);

public boolean setValue(boolean newValue, int index);
public int setPropertyValueAsBool(boolean newValue, int index);
public boolean getPropertyValueAsBool(int index);

public boolean setValueCheckId(int newValue, int id, int index);
public boolean setValueCheckId(long  newValue, int id, int index);
public boolean setValueCheckId(boolean  newValue, int id, int index);


}
