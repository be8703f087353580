/*
 * Holds a boolean property as an array of values, one per index, and converts them between the
 * strings "true"/"false", single bytes 1/0 and JDBC boolean parameters. Values start from
 * PropertyInfo defaults through initFirstValue or populateWithDefault. They change through
 * setValueSpecific or setPropertyValueAsBool, and both pass to setValuePrivate, whose 1/2 code
 * reports whether anything changed. Only setValueSpecific can grow the array. getValue(int),
 * getValueByteArray(int), getPropertyValueAsBool and setPropertyValueAsBool reject an index
 * outside it, logging an error and returning an empty string, null, false or 0.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import org.w3c.dom.Element;

public class Bool extends AbstractProperty
{   
   private static String TYPE = "Bool";   
   private static String TRUE = "true";
   private static String FALSE = "false";
	
   /**
    * One entry per value index, and its length is the count reported by getNoOfValues; it is
    * replaced, not resized in place, whenever it grows or is copied from another property.
    */
   private boolean[] currentValue;
	
   public Bool(PropertyInfo pInfo) 
   {
	   super(pInfo);
   }

   public Bool(PropertyInfo pInfo, boolean reset) 
   {
	   super(pInfo, reset);
   }
	
   public Bool(PropertyInfo pInfo, boolean trackChange, boolean notAcceptModification) 
   {
	   super(pInfo, trackChange, notAcceptModification);
   }
	
	public Bool(Element element) 
	{
		super(element);
	}
		
   public Bool(Element element, boolean trackChange) 
   {
		super(element, trackChange);
	}
	  
   public Bool(Element element, boolean trackChange, boolean notAcceptModification) 
   {
		super(element, trackChange, notAcceptModification);
	}

   /**
    * Replaces the array with a single element set to the PropertyInfo default, discarding any
    * values held before.
    */
   public void initFirstValue() 
   {
	   currentValue = new boolean[1];
	   this.propertyInfo.initCurrentValuesWithDefault(this.currentValue);
   }

   /**
    * Sizes the array to PropertyInfo's count and fills every entry with the default, so a count of
    * 4 gives four default values.
    */
   public void populateWithDefault()
   {
	   currentValue = new boolean[this.getPropertyInfo().getCount()];
	   this.propertyInfo.initCurrentValuesWithDefault(this.currentValue); 
   }

   public String getValue() 
   {
	   return getValue(0);
   }
   
   /**
    * An out-of-range index is logged and yields the empty string, which is neither "true" nor
    * "false", instead of throwing.
    */
   public String getValue(int index) 
   {
	   String val = "";
	   if(index<0 || index >= this.currentValue.length)
	   {
		   Log.write("ArrayOutofBounds in getValue(index) Bool class", "level=error");
	   }
	   else
	   {
		   if(this.currentValue[index])
			   val=TRUE;
		   else
			   val=FALSE;
	   }
	   return val;
   }
   
   public int getPropSizeInBytes(){
   	   return 1;
   }
   
   public int getNoOfValues(){
   	   return this.currentValue.length;
   }
   
   /**
    * Returns a fresh one-byte array holding 1 or 0, or null when the index is out of range.
    */
   public byte[] getValueByteArray(int index){
   	   byte[] value = new byte[1];
   	   if(index<0 || index >= this.currentValue.length)
   	   {
   		   value = null; 
		   Log.write("ArrayOutofBounds in getValueByteArray() Bool class", "level=error");
	   }
   	   else
   	   {
   	   	   if(this.currentValue[index])
			   value[0]=1;
		   else
			   value[0]=0;
	   }
	   return value;
   }

   /**
    * Packs every value into the caller's buffer, one byte each, starting at offset: with offset 10
    * and values {true,false,true}, bytes 10, 11 and 12 become 1, 0, 1. The buffer must have room
    * for offset plus the value count.
    */
   public void getValueByteArray(byte[] allPropValues, int offset){
	   int propSizeInBytes = getPropSizeInBytes();   
	   int noOfValues = this.currentValue.length;
	   
	   for(int i=0; i<noOfValues; i++){
   	  	  if(this.currentValue[i])
			  allPropValues[offset +   i*propSizeInBytes + (propSizeInBytes - propSizeInBytes) ] = 1;
   	  	  else
			  allPropValues[offset +   i*propSizeInBytes + (propSizeInBytes - propSizeInBytes) ] = 0;
	  }
   }

   /**
    * Matching is exact and case-sensitive: only "true" sets true, so "TRUE", "yes" or "" all store
    * false. The result is setValuePrivate's code, or 0 if an IllegalArgumentException is caught.
    */
   protected int setValueSpecific(String value, int index, boolean setYN)
   {
	   int returnValue = 0;

	   try{
		  boolean val;
		  if(value.equals(TRUE)){
			  val = true;
		  }
		  else{
			  val = false;
		  }
		  returnValue = setValuePrivate(val,index);
	   } 
	   catch(IllegalArgumentException e)
	   {
		   Log.write("IllegalArgumentException in class Bool, method setValue() "+e.getMessage(),"level=error");
	   }

	   return returnValue;
   }
   
   /**
    * A byte array counts as false only when it is exactly one byte of 0, so {0,0}, {1} or an empty
    * array all store true; the value then goes through the string setter.
    */
   protected int setValueSpecific(byte[] value, int index)
   {
   	  int returnValue;
   	  if(value.length == 1 && value[0] == 0){
   	  	  returnValue = this.setValueSpecific(FALSE, index, true);
   	  }
   	  else{
   	  	  returnValue = this.setValueSpecific(TRUE, index, true);
   	  }
   	  return returnValue;
   }

   /**
    * Stores the value at the given index, growing the array if needed.
    * Returns 1 if the value was unchanged, 2 otherwise.
    */
    private int setValuePrivate(boolean value, int index){
	   int returnValue = 2; 
	   
	   // An index inside the array is overwritten in place only when the value differs, so code 1
	   // means no write happened.
	   if(index<this.currentValue.length) 
	   {
		   if( value ==  (this.currentValue[index]))
		   {  
	   		   returnValue = 1;
	   	   }
	   	   else
	   	   {
	   	   	  this.currentValue[index] = value;
	   	   }

	   }
	   else{
	   	   // Writing exactly one past the end appends: length 2 and index 2 give a length-3 array
	   	   // with the new value last. Both growth branches return 2 even when the new value equals
	   	   // the default.
	   	   if(index==this.currentValue.length){
			   boolean[] temp = new boolean[index+1];
			   System.arraycopy(this.currentValue,0,temp,0,index);
			   temp[index] = value;
			   this.currentValue = temp;
			   temp = null;			   
	   	   }
	   	   else{
	   	   	   // fill the gap between the old end and the new index with defaults
	   	   	   boolean[] temp = new boolean[index+1];
	   	   	   System.arraycopy(this.currentValue,0,temp,0,this.currentValue.length);
	   	   	   // Passes the gap bounds as the old length and index-1: with length 2 and index 5
	   	   	   // that is 2 and 4, and entry 5 is set right after.
	   	   	   this.propertyInfo.initCurrentValuesWithDefault(temp, this.currentValue.length, index-1);
			   temp[index] = value;
			   this.currentValue = temp;
			   temp = null;			   
	   	   }
	   }
	   return returnValue;
   }
   
   public String getSqlType()
   {
      // Five characters is the length of "false", the longer of the two string forms.
      return "VARCHAR(5)";   
   }
   
   private boolean parseValue(String value) throws IllegalArgumentException
   {
      boolean val;

      value = value.toLowerCase();

      if(value.equals(TRUE))
      {
         val = true;    
      }
      else if(value.equals(FALSE))
      {
         val = false;
      }
      else
      {
         throw new IllegalArgumentException("Illegal Bool value");
      } 

	  return val;
   }
   
   public String getNaturalMin()
   {
      return FALSE;
   }
   
   public String getNaturalMax()
   {
      return TRUE;
   }
   
   public String getNaturalDefault()
   {
      return FALSE;
   }
   
   /**
    * The argument must be a Bool, since it is cast without a check. Equality needs the same
    * PropertyInfo instance compared with ==, and arrays equal element by element, so their lengths
    * must match too.
    */
   public boolean equals(Property otherProperty)
   {
      return this.getPropertyInfo() == ((Bool)otherProperty).getPropertyInfo() 
             && Arrays.equals(this.currentValue, ((Bool)otherProperty).currentValue);
   }
   
   public Object clone()
   {
	   Bool cloned = (Bool) super.clone();
	   // Gives the copy its own array, so setting a value on one does not change the other.
	   cloned.currentValue = currentValue.clone();
	   return cloned;
   }
	
   /**
    * Binds only the first value at paramIndex; any further values of an array property are not
    * written.
    */
   public boolean fillPreparedStatement(PreparedStatement ps, int paramIndex)
   {
      boolean returnValue;

      returnValue = true;
      try
      {
         ps.setBoolean(paramIndex, currentValue[0]);
      }
      catch(SQLException e)
      {
         Log.write("Error in fillPreparedStatement: unable to setBoolean", "level=error");
         returnValue = false;
      }

      return returnValue;
   }
   
   /**
    * Fills a three-parameter statement at fixed positions: component index, property index, then
    * the value at propIndex. propIndex must lie inside the array, because only SQLException is
    * caught here.
    */
   public boolean fillPreparedStmtAtPropIndex(PreparedStatement ps, int compIndex, int propIndex)
   {
      boolean returnValue;

      returnValue = true;
      try
      {
         ps.setInt(1, compIndex);
		 ps.setInt(2, propIndex);
		 ps.setBoolean(3, currentValue[propIndex]);
      }
      catch(SQLException e)
      {
         Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
         returnValue = false;
      }

      return returnValue;
   }

   /**
    * Copies the values of the given property, marking this one unsynched
    * if they differ. Always reports that setting is required.
    */
   protected boolean setValueFromProperty(Property propertyToSet)
   {
      boolean requiresSetting;
      
      if(!Arrays.equals(this.currentValue, ((Bool)propertyToSet).currentValue))
      {
         //must set the value
         requiresSetting = true;
         // A new array sized to the source replaces this one, so a 3-entry property copying a
         // 5-entry one ends with 5 entries and shares no storage with the source.
         this.currentValue = new boolean[((Bool)propertyToSet).currentValue.length]; 
         System.arraycopy(((Bool)propertyToSet).currentValue, 0, this.currentValue, 0, this.currentValue.length);
		 this.synched = false;
      }
      else
      {
         requiresSetting = true; 
      }

      return requiresSetting;
   }
   
   public String getType()
   {
      return TYPE;
   }
   
   /**
    * Unlike setValueSpecific this never grows the array: an index outside it is logged and 0 is
    * returned instead of 1 or 2.
    */
   public int setPropertyValueAsBool(boolean value, int index)
   {
   	  int returnValue = 0;

   	  try{
   	  	 //check index
   	  	 if(index >=0 && index < currentValue.length)
   	  	 {
   	  	 	returnValue = this.setValuePrivate(value,index);
   	  	 }
   	  	 else
   	  	 {
		 	throw new IllegalArgumentException("Index out of range for Bool Property");
   	  	 }
    	  
   	  }catch(IllegalArgumentException e){
   	  	  Log.write("IllegalArgumentException in class BoolWithoutArray, method setValue() "+e.getMessage(),"level=error");
   	  }
   	  
   	  return returnValue;
   }
   
   /**
    * An out-of-range index is logged and returns false, the same as a stored false.
    */
   public boolean getPropertyValueAsBool(int index)
   {
   	  boolean value = false;
   	  
   	  try{
   	  	if(index < 0 || index >= currentValue.length)
   	  	{
   	  		throw new IllegalArgumentException("Index out of range Bool Property");
   	  	}
   	  	else
   	  	{
   	  		value = this.currentValue[index]; 
   	  	} 
   	  }catch(IllegalArgumentException e){
   	  	Log.write("IllegalArgumentException in class BoolWithoutArray, method setValue() "+e.getMessage(),"level=error");
   	  }
   	  return value;
   }

}
