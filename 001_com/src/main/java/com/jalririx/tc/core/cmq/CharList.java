package com.jalririx.tc.core.cmq;

import java.util.ArrayList;

/** A list of characters.

This class facilitates all of the work with manipulating 
a list of characters and bits of characters.
It's provided for convenience.
*/
public class CharList extends ArrayList
{
	/** Create an empty Character list. */
	public CharList()
	{
		super();
	}
	
	/** Create  a list of the characters in c. */
	public			CharList(char c[])		{	
		this();	
		for (int i= 0; i < c.length; i++)
			addChar(c[i]);	}

	/** Append a Character to the list. 
@param c is the new character*/
	public void		addChar(char c)		{	add(new Character(c));	}
	/**
	 * Narrows to the low 16 bits. 65601 becomes 'A'.
	 */
	public void		addChar(int t)		{	add(new Character((char)(t)));	}
	
	public void		add(String s)
	{	
		for (int i = 0; i < s.length(); i++)
			addChar(s.charAt(i));	
	}
	
	public void		add(CharList cl)
	{	
		for (int i = 0; i < cl.size(); i++)
			addChar(cl.getChar(i));	
	}
	
	/** Returns the character at index i. 
	 @param i is the index to the wanted character
	   @return the character at index i.
	*/
	public char		getChar(int i)			
	{	
		Character c = (Character)get(i);
		
		return c.charValue();	
	}
	

	
	/** Create a human-readable String from the CharList.  
	 Each character is printed as its decimal value, separated by commas.
	@return String
	*/
	public String toString()
	{
		StringBuffer sb  = new StringBuffer("");
		int i;
		
		for(i = 0; i < size(); i++)
		{
		    // Prints decimal codes: 'A','B' gives "65,66".
		    sb.append( new String("") + (int)getChar(i) );
		    if(i < size()-1)
		        sb.append( "," );
		}
		
		return sb.toString();
	}

	/** Compare two CharLists for equality.  
	
	@return true iff they contain the same characters.*/
	public boolean equals( CharList compList )
	{
	    // This overloads rather than overrides equals, so equals(Object) and collections still use
	    // ArrayList equality. A null argument throws.
	    if( compList.size() == this.size() )
		{
		    for( int i=0; i < this.size(); i++ )
			{
			    if( compList.getChar(i) != this.getChar(i) )
				    return false;
			}
		    return true;
		}
	    else
		{
		    return false;
		}
	}
	
	/** Return an array of the characters inside me.
	 @return char array of my values. 
	 */
	public char[] toCharArray()
	{   
	    char c[] = new char[this.size()];
	    
	    for(int i=0; i < this.size(); i++)
	        c[i] = this.getChar(i);
	        
		return c;
	}

	/** Clip a CharList.
		@param i the index to the first character that should be included in your CharList.
		@param j one past the last index that should be included in your CharList.
		@return the CharList from index i to just before j.
	
	*/
	public CharList subCharList(int i, int j)
	{
	    CharList c = new CharList( );
	
		// A copy: later changes to either list do not affect the other. A bad range throws.
		c.addAll( subList( i, j ) );
		
		return( c );
	}
	
		
	/** Return the state of a bit somewhere in the list.
	 
	 Bits are counted from the end of the list: bit index 0 is the least significant
	 bit of the last character, bit index 8 the least significant bit of the
	 character before it, and so on.
	 The index must be between 0 and (this.size()*8) -1.
								
	 @param intBitIndex = 0 is the LSB (value = 1), 7 (value = 128)
	 @return 1 if the bit is set, 0 otherwise

	*/
	public int getBitAtIndex( int intBitIndex )
	   throws IndexOutOfBoundsException
	{
		boolean blnBitIsHigh = true;  //temp
		
		//make sure the intBitIndex is reasonable
		if( (intBitIndex >= 0) && (intBitIndex < this.size() * 8) )
		{
			// Size 3, bit 9 gives element 3-1-1 = 1, bit 1. Only the low 8 bits of each char are
			// reachable.
			char c = ((Character)this.get(this.size()-1- (intBitIndex /8))).charValue();	// Get the char

			// See if it's on!?!
			blnBitIsHigh = ( (c & (1<<(intBitIndex %8))  ) != 0 ? true: false);
		}
		else
		{
			throw  new IndexOutOfBoundsException( "CharList::getBitAtIndex: index is out of bounds. intBitIndex= '"+ intBitIndex  +"'" );
		}
		
		//return a 1 if the bit is set, 0 if it's available
	   int i;
	   if (blnBitIsHigh)
		 i = 1;
	   else
		 i = 0;
	   return(i);
	}

	/** Set the state of a bit somewhere in the list.
	
	 Bits are counted the same way as in {@link #getBitAtIndex(int)}:
	 bit index 0 is the least significant bit of the last character.
	 The index must be between 0 and (this.size()*8) -1.
												
	 @param intBitIndex = 0 is the LSB (value = 1), 7 (value = 128)
	 @param intNewValue is the new bit value, 0 or 1

	*/
 			
    public void setBitAtIndex( int intBitIndex, int intNewValue )
        throws IndexOutOfBoundsException
	{
		// Make sure the intBitIndex is reasonable
		if ((intBitIndex >= 0) && (intBitIndex < this.size() * 8))
		{
		   if(intNewValue >= 0 && intNewValue <= 1)
           {
		     // After removal the size is one less, so size-(index/8) reinserts at the original
		     // position. With size 3 and bit 9, the char is removed at 1 and inserted at 2-1 = 1.
		     char c = ((Character)this.remove((this.size()-1)-(intBitIndex/8))).charValue();  // get the correct char in the LSB.
			 
			 //set the correct bit value inside this char.
			 if (intNewValue == 1)
			   		c |= (1 << (intBitIndex%8));	// new value on so or it up
			   else
			   		c &= ~(1 << (intBitIndex%8));	// now just and it off.
			   
			  // insert the new byte into the array.  Put it back where it belongs.
		      if (this.size() == 0)
		      		this.add(new Character(c));
			  else
			  		this.add(this.size()-(intBitIndex/8), new Character(c));
			   
		    }
         else
         {
           throw  new IndexOutOfBoundsException( "CharList::setBitAtIndex: invalid given value: intNewValue = '"+ intNewValue  +"'." );
         }
		}
		else
		{
			throw  new IndexOutOfBoundsException( "CharList::setBitAtIndex: index is out of bounds. intBitIndex= '"+ intBitIndex  +"'" );
		}
	}
	
    
    /** Convert a char list to a byte array.
	
	Each character is narrowed to its low 8 bits.
	*/
	public byte[] toByteArray()
	{
		byte b[] = new byte[size()];
		
		for (int i= 0; i < size(); i++)
			b[i]= (byte)((Character)get(i)).charValue();
		
		return(b);
	}


}
