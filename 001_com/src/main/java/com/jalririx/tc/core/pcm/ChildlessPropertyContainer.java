package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is an implementation of PropertyContainer interface. To be used 
 * specially when children are either known not to be present or not added
 */
public class ChildlessPropertyContainer extends AbstractPropertyContainer {
    
    /**
     * when a Property is added to this PropertyContainer, its
     * propertyInfo name hashCode is stored in this array.
     */
    private int [] hashCodes                  = null;
    
    /**
     * storage of the actual property.  An entry is stored in this array 
     * for each corresponding hashCodes entry.
     */
    private Property [] propArray             = null;
    
    /**
     * keep a list of the parents since PC can belong to multiple parents.
     * The array initially only has length 1.
     */
    private PropertyContainer[] parentArray   = null;
    
    /**
     * keep track of the current number of properties stored in propertyArray
     */
    private int nextPropertyIndex      = 0;
    
    /**
     * keep track of the current index pointing to location for next parent
     * to add in parentArray
     */
    private int nextParentIndex        = 0;
    
    /**
     * keep a reference count
     */
    private int count = 0;
    
    
    /**
     * public Default constructor only.
     */    
    public ChildlessPropertyContainer() {
        super();        
    }
   
   
    /** 
     * break out of inheritance and concretly instantiate this object
     *
     * @param aName - The name of this PC
     * @param instanceId - The ID the parent assigned for this PC
     */    
    public ChildlessPropertyContainer( String aName, int instanceId ) { 
        super( aName, instanceId ); 
    }
   
   
    /**
     * variety of single parameter constructor that takes in a boolean
     *
     * @param aName - The name of this PC
     * @param instanceId - The ID the parent assigned for this PC
     * @param trueForCopy - passed on to the super class constructor
     */    
    public ChildlessPropertyContainer( String aName, int instanceId, 
                                      boolean trueForCopy ) { 
        super( aName, instanceId, trueForCopy );
         
    }
   
    
    
    /**
     * create a copy of this object and notify the listeners about it.
     *
     * @return Object - the copied object
     */
    public Object clone() {
       // The copy starts from the default constructor and gets its content only from copy();
       // listeners are notified after it is filled, so they see the finished copy.
       ChildlessPropertyContainer newPC = new ChildlessPropertyContainer();             
       copy( newPC );
       
       // now notify our listeners
       this.notifyListeners( newPC );
       return newPC;
    }
    
    /** 
     * copy the properties of this object into newPC.  newPC cannot be null.
     * Each property is cloned before it is appended.
     *
     * @param newPC - PropertyContainer to copy properties into
     */
    public void copyPropertyAttributes( PropertyContainer newPC ) {

        // When the property array was never set, newPC is left untouched.
        if ( isPropertyArraySet() ) {
            // Sized to this container's capacity, not its count: three properties in the default
            // 14 slots still ask for 14.
            newPC.createPropListOfSize( hashCodes.length );
            for( Iterator propIter = getPropertyIterator(); 
                 propIter.hasNext(); ) {
                 
                Property prop = (Property) propIter.next();
                // Each property is appended as its clone(), not as the original object.
                newPC.appendProperty((Property) prop.clone());
            }                                      
        }
    }

    /**
     * similar to the methods of same signature, this creates a full clone
     * of a PC.
     *
     * @return PropertyContainer - copied object
     */
    public PropertyContainer deepClone() {
        // With no children, a full clone is the same as clone().
        return( (PropertyContainer) clone() );
    }
                
    
    /**
     * This container has no children, so there is nothing to copy.
     *
     * @param newPC - PC to copy children into
     */
    public void copyChildren( PropertyContainer newPC ) {
        
    }
    
    /** 
     * Create a shallow copy of the PropertyContainer by copying its
     * attributes into a new object, then notify the listeners.
     *
     * @return Object - copied object
     */
    public Object shallowClone() {
      
        ChildlessPropertyContainer newPC = new 
                                           ChildlessPropertyContainer();
       
        // new object, call copyAttributes() to do this
        copyAttributes( newPC );
       
        this.notifyListeners( newPC );
                                
        return newPC;
    }
    
    /**
     * in addition to copying a PC via shallowClone(), this method
     * also takes care of all necessary instance ID assignments.
     *
     * @param instanceId - the instance ID that parent should use 
     * @return Object - the shallow copy of a PC.
     */
    public Object shallowCloneAndSetInstanceId( int instanceId ) {
         Object newPC = null;
         // The cast holds because shallowClone() here and in ChildlessStructure returns a
         // ChildlessPropertyContainer.
         AbstractPropertyContainer rtn = 
           (ChildlessPropertyContainer) this.shallowClone();
        
        rtn.setInstanceIdRecursively( instanceId );
        // shallowClone() already notified listeners before the ID was set; this second
        // notification comes after setInstanceIdRecursively().
        notifyListeners( rtn );                        
         
        return rtn;
    }

    
    /**
     * Not applicable for a childless container.
     *
     * @param child - the PC to append
     */
    public void cacheAppendedType (PropertyContainer child) { }
    
    /**
     * Not applicable for a childless container.
     *
     * @param childType - the type of PropertyContainer
     * @return int - always -2
     */
    public int getCachedCount (String childType) { return -2; }


    /**
     * Not applicable for a childless container.
     *
     * @param childType - the type (type attribute) of PC
     * @param count - the number to retrieve in appending
     */
    public void setLastAppendCount( String childType, int count ) { }


    /**
     * increment the reference count
     *
     */
    public void addRef() {
        // release() does not stop at zero, so unmatched releases make the count negative.
        count++;
    }

    
    /**
     * get the reference count
     *
     * @return int - count of references to this BPC
     */
    public int getRef() {
        return( count );
    }

    
    /**
     * release the reference and decrement ref count
     *
     */
    public void release() {
        count--;
    }
    
    
    /**
     * check if the propertyArray has been instantiated
     *
     * @return boolean - true if the property array has been set on this PC 
     */
    public boolean isPropertyArraySet () {
      // hashCodes and propArray are always assigned together, so one null check covers both.
      if (hashCodes == null) {  
        return false;
      } else {
        return true;
      }
    }


    /** 
     * Creates the property arrays with a default capacity of 14.
     * They are expanded as needed when properties are added.
     */
    public void setPropertyArray () {      
      // The capacity starts at 14 and doubles when full: 14, 28, 56.
      hashCodes = new int[14];
      propArray = new Property[14];
    }
   

    /**
     * When we know the size of the list, we'd like to set that first,
     * and then access the array directly later if possible.
     *
     * @param size - the requested number of items to create for 
     * the property list.  
     */
    public void setPropertyArraySize (int size) {
      // Replaces both arrays outright but leaves nextPropertyIndex as it is, so this belongs
      // before the first property is added.
      hashCodes = new int[size];
      propArray = new Property[size];
    }


    /**
     * A generic way of adding items to the property array.  All adds are
     * appends and not inserts.
     * Will instantiate the propertyArray if not done so already.
     * 
     * @param prop - the property to add to the property list
     */ 
    public void addToPropertyArray ( Property prop ) {
      
      // Created lazily, so the first add works on a fresh container.
      if( !isPropertyArraySet() ) {
        setPropertyArray();      
      }
      
      //if there is needed to resize the list
      if ( nextPropertyIndex == hashCodes.length ) {
        
        // double the size
        int newSize = 2 * nextPropertyIndex;
        // The array is full here, so doubling the count doubles the capacity, e.g. 14 to 28.
        int [] dataH = new int[newSize];
        Property[]  dataP = new Property[newSize];
        
        System.arraycopy( hashCodes, 0, dataH, 0, nextPropertyIndex );
        System.arraycopy( propArray, 0, dataP, 0, nextPropertyIndex );

        hashCodes = dataH;
        propArray = dataP;
      }
      
      // The name's hash is stored so lookups compare ints before calling equals(). The name must
      // be non-null. Names are not checked for duplicates, and lookups return the first match.
      hashCodes[nextPropertyIndex] = prop.getPropertyInfo().getName().
                                          hashCode();
      propArray[nextPropertyIndex] = prop;
      propArray[nextPropertyIndex].setParentPC(this);
      nextPropertyIndex++;
    } 


    /**
     * not allowed for this class; only logs an error
     */
    public void addToPropertyArrayDirect(Property prop, int index) {
        
        // The property is dropped; only the log records the call.
        Log.write("addToPropertyArrayDirect(Property prop, int index) is not allowed for ChildlessPropertyContainer, Failure ","level=error");
        return;                
    }
    
    
    /**
     * removes the specified Property of matching name 
     * from the property list.
     *
     * @param propToDelete - the Property to delete from the list.
     */ 
    public void removeProperty( Property propToDelete ) {
      
      //  this won't work with nameless properties
     int index = getPropertyIndex( propToDelete.getPropertyInfo().getName() );
      // Removes the first property with the same name, which need not be propToDelete itself.
      // Nothing happens when no name matches.
      if ( index > -1 ) {
        
        int i;
        // Shifts the tail left by one. When index is the last slot, the loop does not run and i
        // stays at index.
        for ( i = index; i < nextPropertyIndex-1 ; i++ ) {              
          hashCodes[i] = hashCodes[i+1];
          propArray[i] = propArray[i+1];
        }
        // Clears the vacated last slot so it holds no stale reference.
        hashCodes[i] = 0;
        propArray[i] = null;
        nextPropertyIndex--;                
      }
    }


    /**
     * removes the specified Property of matching name from the propety list.
     *
     * @param name - the name of the Property to delete.
     * @return boolean - if success return true;
     */
    public boolean removeProperty( String name ) {
      int index;      
      boolean ret = false;
      // The name must be non-null.
      int hashCode = name.hashCode();
      
      if ( hashCodes != null) {        
          for( int i=0; i < nextPropertyIndex; i++) {
            // Equal hashes do not prove equal names, so equals() decides.
            if( hashCodes[i] == hashCode ) {              
              if( propArray[i].getPropertyInfo().getName().equals( name ) ) {                  
                index = i;
                
                // i is reused as the shift counter, so the break below is required to end the
                // scan.
                for ( i = index ; i < nextPropertyIndex-1 ; i++ ) {              
                  hashCodes[i] = hashCodes[i+1];
                  propArray[i] = propArray[i+1];
                }
                hashCodes[i] = 0;
                propArray[i] = null;
                ret = true;
                nextPropertyIndex--;               
                break;
              }
            }
          }
      }      
      return ret;
    }
    
    
    /**
     * returns a List copy of the property list
     *
     * @return a List of the Property objects in this PC, or null if the
     * property array is not set.
     */
    public List getPropertyList() {
      List list = null;
		
	  // Returns null when never set; otherwise a new list of the stored references in insertion
	  // order.
	  if ( propArray != null ) {
	    list = new ArrayList();

	    for( int i=0; i < nextPropertyIndex; i++ ) {

          if ( propArray[i]!= null ) {
            list.add( propArray[i] );  
          }
        }
      }                
      
      return list;
    }
    
    
    /**
     * This is the method used to return a Property object 
     * from the property list
     *
     * @param name - string name associated with the property
     * @return Property - the matching property or null
     */
    public Property getProperty( String name ) {      
	  Property prop = null;
      	  
      // A null name, or an unset array, gives null instead of an exception.
      if ( isPropertyArraySet() && name != null ) {
        
		int hashCode = name.hashCode();

	    if ( hashCodes != null) {                            
          for( int i=0; i < nextPropertyIndex; i++) {
            if( hashCodes[i] == hashCode ) {
              if( propArray[i].getPropertyInfo().getName().equals( name ) ) {
                prop = propArray[i];
                break;
              }    
            }    
          }
        }
      }
        
      return prop;
    }


    /**
     * provide a way to insert a property at a certain index as well as
     * being able to add it not only to the end of the list
     * Rules - if index > size, an error is logged.
     * If index == size, the prop will be appended to the end list.
     *
     * @param index - the index to add the property
     * @param prop - the Property being added.
     */
    public void addToPropertyArrayAtIndex( int index, Property prop ) {
        
        // index equal to the count appends. A larger index is logged and ignored.
        if( index > nextPropertyIndex ) {
            Log.write("ChildlessPropertyContainer::addToPropertyArrayAtIndex("
                       +"), Can not add property at index "+index, "level=error");
            return;
        }

        if( !isPropertyArraySet() ) {
            setPropertyArray();
        }

        //if there is needed to resize the list
        if ( nextPropertyIndex == hashCodes.length ) {
            // Grows by a single slot, e.g. 14 to 15, not by doubling.
            int [] dataH  = new int[ nextPropertyIndex + 1 ];
            Property[]  dataP = new Property[ nextPropertyIndex + 1 ];
            System.arraycopy( hashCodes, 0, dataH, 0, nextPropertyIndex );
            System.arraycopy( propArray, 0, dataP, 0, nextPropertyIndex );
            hashCodes = dataH;
            propArray = dataP;
        }
        
        // Moves entries right, from the end down to index, to open the slot without overwriting.
        for( int i = nextPropertyIndex; i > index; i -- ) {
            hashCodes[ i ] = hashCodes[ i - 1 ];
            propArray[ i ] = propArray[ i - 1 ];
        }
        hashCodes[ index ] = prop.getPropertyInfo().getName().hashCode();     
        propArray[index] = prop;
        prop.setParentPC(this);
        nextPropertyIndex++;      
    }
    
    
    
    /**
     * This is the method used to retrieve a Property objects 
     * index from the property list
     *
     * @param name - string name associated with the property
     * @return int - the index of the Property or -1 if not found.
     */
    public int getPropertyIndex ( String name ) {
      // Returns -1 for a null name, an unset array, or no match.
      int index = -1;
                   
      if( name == null) {
        return -1;  
      }
      
      int hashCode = name.hashCode();
      
      if ( hashCodes != null) {            
          for( int i=0; i < nextPropertyIndex; i++) {
            if( hashCodes[i] == hashCode ) {              
              if( propArray[i].getPropertyInfo().getName().equals( name ) ) {
                index = i;                 
                break;                  
              }
            }
          }         
      }
      
      return index;
    }

          
   /**
    * check if the parent array has been instantiated
    *
    * @return boolean - true if the parent array has been set on this PC 
    */
    public boolean isParentArraySet() {
        
        if ( parentArray == null ) {  
            return false;
        } else {
            return true;
        }        
    }
   
    
    /** 
     * Creates the parent array with a single empty slot.  Unlike the
     * {@link #setPropertyArray() property list}, it grows by one slot
     * at a time when needed.
     */
    public void setParentArray() {                 
      // Starts with one slot; addToParentArray grows it by one at a time: 1, 2, 3.
      parentArray = new PropertyContainer[1]; 
      parentArray[0] = null;
    }
        

    /**
     * add a parent to this ChildlessPropertyContainer.  Note that the parent is not
     * ensured to be unique.
     *
     * @param parent - the new parent of this ChildlessPropertyContainer.
     */
    public void addToParentArray ( PropertyContainer parent  ) {
        
      int i;
      int end;
      int parents = -1;
      
      // Created lazily on the first parent.
      if( !isParentArraySet() ) {
        setParentArray();                        
      }                  
      end = parentArray.length;
      
      // look for an empty spot in the array.  Use the first one.
      for( i = 0; i < end; i++)
        if ( parentArray[i] == null ) {
          parents = i;
          break;
        }

        // no empty spots
        // increase the length of the parent array by 1
        if ( parents == -1 ) {
        
            PropertyContainer [] temp = new PropertyContainer[end + 1];
            System.arraycopy ( parentArray, 0, temp, 0, end );
            parentArray = temp;
            parents = end;
        }
        // The same parent may be stored more than once.
        parentArray[parents] = parent; 
    }


    /**
     * returns the first parent assigned to this PC.  If you need to be
     * certain that the parent is what you expect it to be, compare its name.  
     * 
     * @return PropertyContainer - pc of the parent in element 0 of parentArray
     */
    public PropertyContainer getFirstParent() {
      // Null when no parent array exists or slot 0 is empty. Removals shift entries down, so slot
      // 0 holds the earliest remaining parent.
      return (parentArray != null) ? parentArray[0] : null;
    }


   /**
    * Sets the parent list index to the previous one. Hence it decrements
    * the index by 1.
    */
    public void decrementNextParentIndex () {
      
      nextParentIndex--;
    }
    
    /**
     * remove the first matching parent from the list, shift the
     * remaining parents down and decrement the parent's child index.
     *
     * @param parent - the parent to remove
     */
    public void removeFromParentArray ( PropertyContainer parent ) {
        
        if( parentArray == null ) {
            return;
        }
        
        // The parent must be non-null. Only the first equal entry is removed.
        for( int i = 0; i < parentArray.length; i++ ) {
           if( parent.equals( parentArray[ i ] ) ) {
              
               int j;
               // Shifts the rest down over the full length and clears the last slot, so the
               // non-null entries stay packed at the front.
               for( j = i; j < ( parentArray.length -1 ); j++ ) {
                   parentArray[ j ] = parentArray[ j + 1 ];
               }
               parentArray[ j ] = null;
                  
               // Runs only on a match, so the parent's child index is reduced once per actual
               // removal.
               parent.decrementNextChildIndex();
               break;
           }
        }
    }
    
        
    /**
     * returns a List copy of the parent list
     *
     * @return a List of the parents of this PC, or null if the parent
     * array is not set.
     */
    public List getParentList() {
      List list = null;
       
      if ( parentArray != null ) {
        list = new ArrayList();             
        // Empty slots are left out.
        for( int i = 0; i < parentArray.length; i++ ) {  
          if ( parentArray[i] != null ) {
            list.add( parentArray[i] );  
          }
        }
      }
        return list;
    }
     
     
    /**
     * This container has no children.
     *
     * @return always false
     */
    public boolean isChildArraySet() {
        return false;        
    }                    


    /**
     * No-op: this container has no children.
     */
    public void setChildArray() { }
    
    
    /**
     * No-op: this container has no children.
     *
     * @param child - the PC to add
     * @param aName - the name to label that child with
     */
    public void addToChildArray( PropertyContainer child, String aName ) { }

    
    /**
     * This container has no children.
     *
     * @param childPc - the child to look for
     * @return int - always -1
     */
    public int getIndexOfChild (PropertyContainer childPc) { return -1; }
     
    
    /**
     * No-op: this container has no children.
     *
     * @param childNameToRemove - the name of child to remove.
     */
    public void removeNamedChild( String childNameToRemove ) {}


    /**
     * This container has no children.
     *
     * @param childNameToRemove - the named child reference to remove
     * @return int - always -1
     */
    public int removeNamedChildReturnIndex( String childNameToRemove ) { return -1; }
    
        
    /**
     * No-op: this container has no children.
     *
     * @param size - the number of slots to allocate for children
     */
    public void setChildArraySize ( int size ) { }


    /**
     * This container has no children.
     *
     * @param aName - the name of the child for which to search
     * @return boolean - always false
     */
    public boolean containsNamedChild (String aName) { return false; }

    
    /**
     * This container has no children.
     *
     * @return always null
     */
    public List getChildList () { return null; }
       

    /**
     * This container has no children.
     *
     * @param aName - the name of the child to return.
     * @return PropertyContainer - always null
     */
    public PropertyContainer getNamedChild (String aName) { return null ; }

    /** 
     * No-op: this container has no children.
     * 
     * @param index - the index of where to add the PC
     * @param pc - the PropertyContainer to add.
     */
    public void addToChildArrayAtIndex( int index, PropertyContainer pc ) { }


    /**
     * No-op: this container has no children.
     *
     * @param childrenList - the list of children to install.
     */
    public void setChildrenFromList( List childrenList ) { }
    
    /**
     * No-op: this container has no children.
     *
     * @param index - place to add the child
     * @param thePC - PropertyContainer to add/replace
     */
    public void replaceChildArrayAtIndex ( int index, PropertyContainer thePC ) { 
    
    }

   
    /**
     * No-op: this container has no children.
     */
    public void decrementNextChildIndex () {  }

   
    /**
     * No-op: this container has no children.
     */
    public void resetCachedChildCount() { }

}
