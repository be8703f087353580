/*
 * Holds a boolean property as one value and offers the same string, byte and JDBC conversions as
 * the array-backed Bool, with 0 as the only valid index. Defaults come from PropertyInfo through
 * initFirstValue, which populateWithDefault reuses. Both setters pass to setValuePrivate for its
 * 1/2 change code. A nonzero index is logged; getValue(int) still returns the value, while
 * getValueByteArray(int), getPropertyValueAsBool and the setters return null, false or 0.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class BoolWithoutArray extends AbstractProperty
{   
   private static String TYPE = "Bool";   
   private static String TRUE = "true";
   private static String FALSE = "false";
	
   /**
    * The only stored value; there is no array, so getNoOfValues is fixed at 1.
    */
   private boolean currentValue;
	
   public BoolWithoutArray(PropertyInfo pInfo)
   {
	super(pInfo); 
   }

   public BoolWithoutArray(PropertyInfo pInfo, boolean reset)
   {
       super(pInfo, reset);
   }
	
   public BoolWithoutArray(PropertyInfo pInfo, boolean trackChange, boolean notAcceptModification)
   {
       super(pInfo, trackChange, notAcceptModification);
   }

   public BoolWithoutArray(Element element)
   {
	
	    super(element);
       
   }
	   
   public BoolWithoutArray(Element element, boolean trackChange)
   {
   		super(element, trackChange);
   }

   public BoolWithoutArray(Element element, boolean trackChange, boolean notAcceptModification)
   {
	   super(element, trackChange, notAcceptModification);
   }
      
   public void initFirstValue()
   {
      // PropertyInfo fills defaults into an array, so a one-element scratch array is used and its
      // single entry copied out.
      boolean[] temp = new boolean[1]; //just has one
      this.propertyInfo.initCurrentValuesWithDefault(temp);
	  currentValue = temp[0];
	  temp = null;
   }

   public void populateWithDefault()
   {
      // The PropertyInfo count is not consulted, so the property keeps exactly one value.
      this.initFirstValue();
   }

   
   public String getValue()
   {
	  String value = "";
	  if(currentValue){
	  	  value=TRUE;
	  }
	  else {
	  	  value=FALSE;
	  }
	  
      return value;
   }
   
   public String getValue(int index)
   {
	  // A nonzero index is logged but the single value is still returned, unlike Bool, which
	  // returns an empty string.
	  if(index != 0) {
		  Log.write("ArrayOutofBounds in getValue(index) BoolWithoutArray class", "level=error");
	  }
	  
      return getValue();
   }
   
   public int getPropSizeInBytes(){
   	   return 1;
   }
   
   public int getNoOfValues(){
   		return 1;
   }
   
   public byte[] getValueByteArray(int index){
   	   byte[] value = new byte[1];
   	   
   	   // Only index 0 yields a byte array; any other index logs an error and returns null.
   	   if(index != 0){
   	   	   	value = null;
		   	Log.write("ArrayOutofBounds in getValueByteArray() BoolWithoutArray class", "level=error");
   	   }
   	   else {
	   	   if(currentValue){
			  value[0]=1;
		   }
		   else {
			  value[0]=0;
		   }
       }
       return value;
   }

   /**
    * Writes one byte, 1 or 0, at offset; the loop runs once because noOfValues is 1.
    */
   public void getValueByteArray(byte[] allPropValues, int offset){
	   int propSizeInBytes = getPropSizeInBytes();   
	   int noOfValues = 1;

	  for(int i=0; i<noOfValues; i++){
   	  	  if(currentValue)
			  allPropValues[offset +   i*propSizeInBytes + (propSizeInBytes - propSizeInBytes) ] = 1;
   	  	  else
			  allPropValues[offset +   i*propSizeInBytes + (propSizeInBytes - propSizeInBytes) ] = 0;
	  }
   }

   protected int setValueSpecific(String value, int index, boolean setYN)
   {
	  int returnValue = 0;

	  try{
		  // Only index 0 is accepted, and any other index is logged and 0 returned. As in Bool,
		  // only the exact string "true" stores true.
		  if(index == 0){
			  boolean val;
			  if(value.equals(TRUE)){
			  	  val = true;
			  }
			  else{
			  	  val = false;
			  }
			  returnValue = setValuePrivate(val,index);
		  }
		  else {
			  throw new IllegalArgumentException("Index can not be greate than 0 for non-aray Bool Property");
		  }
	   } catch(IllegalArgumentException e){
	   	   Log.write("IllegalArgumentException in class BoolWithoutArray, method setValue() "+e.getMessage(),"level=error");
	   }

	   return returnValue;
   }
   
   protected int setValueSpecific(byte[] value, int index)
   {
   	  int returnValue;
   	  
   	  // Exactly one zero byte means false, so {0,0}, {1} or an empty array all give true; the
   	  // index check happens in the string setter.
   	  if(value.length == 1 && value[0] == 0){
   	  	  returnValue = this.setValueSpecific(FALSE, index, true);
   	  }
   	  else{
   	  	  returnValue = this.setValueSpecific(TRUE, index, true);
   	  }
   	  
   	  return returnValue;
   }

   // returns 1 if the value was unchanged, 2 otherwise
   private int setValuePrivate(boolean value, int index){
	   int returnValue = 2;
	   
	   // Returns 1 without writing when the value is already held, such as true over true; index
	   // is not used here because both callers check it first.
	   if(this.currentValue == value) 
	   { 
		   returnValue = 1;
	   }
	   else 
	   {
	   	   this.currentValue = value;
	   }

	   return returnValue;
   }
   
   public String getSqlType()
   {
      // Five characters fit "false", the longer string form.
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
         throw new IllegalArgumentException("Illegal BoolWithoutArray value");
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
   
   public boolean equals(Property otherProperty)
   {
      // The argument must be a BoolWithoutArray, since it is cast without a check; PropertyInfo is
      // compared by reference.
      return this.getPropertyInfo() == ((BoolWithoutArray)otherProperty).getPropertyInfo() 
             && this.currentValue == ((BoolWithoutArray)otherProperty).currentValue;
   }
   
   public Object clone()
   {
	   BoolWithoutArray cloned = (BoolWithoutArray) super.clone();
	   // The value is a primitive, so copying it gives the clone its own value.
	   cloned.currentValue = currentValue;
	   return cloned;
   }
	
   public boolean fillPreparedStatement(PreparedStatement ps, int paramIndex)
   {
      boolean returnValue;

      returnValue = true;
      try
      {
         // Binds the single value at paramIndex, returning false only if the driver raises
         // SQLException.
         ps.setBoolean(paramIndex, currentValue);
      }
      catch(SQLException e)
      {
         Log.write("Error in fillPreparedStatement: unable to setBoolean", "level=error");
         returnValue = false;
      }

      return returnValue;
   }
   
   public boolean fillPreparedStmtAtPropIndex(PreparedStatement ps, int compIndex, int propIndex)
   {
      boolean returnValue;

      returnValue = true;
      try
      {
         ps.setInt(1, compIndex);
		 ps.setInt(2, propIndex);
		 // propIndex is bound at position 2 but does not pick the value: the single value is
		 // written whatever the index.
		 ps.setBoolean(3, currentValue);
      }
      catch(SQLException e)
      {
         Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
         returnValue = false;
      }

      return returnValue;
   }

   
   protected boolean setValueFromProperty(Property propertyToSet)
   {
      boolean requiresSetting;
      
      if(this.currentValue != ((BoolWithoutArray)propertyToSet).currentValue)
      {
         //must set the value
         requiresSetting = true;
         // Only a differing value is copied and marks the property unsynched; an equal one leaves
         // synched as it was.
         this.currentValue = ((BoolWithoutArray)propertyToSet).currentValue;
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
    * Only index 0 is written; any other index is logged and 0 is returned instead of
    * setValuePrivate's 1 or 2.
    */
   public int setPropertyValueAsBool(boolean value, int index)
   {
   	  int returnValue = 0;

   	  try{
   	  	 //check index
   	  	 if(index == 0)
   	  	 {
   	  	 	returnValue = this.setValuePrivate(value,index);
   	  	 }
   	  	 else
   	  	 {
		 	throw new IllegalArgumentException("Index can not be greate than 0 for non-aray Bool Property");
   	  	 }

   	  }catch(IllegalArgumentException e){
   	  	  Log.write("IllegalArgumentException in class BoolWithoutArray, method setValue() "+e.getMessage(),"level=error");
   	  }

   	  return returnValue;
   }

   /**
    * A nonzero index is logged and returns false, the same as a stored false.
    */
   public boolean getPropertyValueAsBool(int index)
   {
   	  boolean value = false;

   	  try{
   	  	if(index == 0)
   	  	{
		 	value = currentValue;
		 }
		 else{
   	  		throw new IllegalArgumentException("Index can not be greate than 0 for BoolWithoutArray Property");
		 }
   	  }catch(IllegalArgumentException e){
   	  	Log.write("IllegalArgumentException in class BoolWithoutArray, method setValue() "+e.getMessage(),"level=error");
   	  }
   	  return value;
   }

}
