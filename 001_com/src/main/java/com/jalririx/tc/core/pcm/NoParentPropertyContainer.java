package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * NoParentPropertyContainer does not implement ownership management.
 * It only manages property and children of a PropertyContainer.
 */
public abstract class NoParentPropertyContainer extends AbstractPropertyContainer
{
	// variables for managing children
	private long keyMap[][] = null ;
	/**
	 * For each bucket, orderMap[b][i] is the position in pcArray of the child whose hash code is
	 * keyMap[b][i]. The two rows are always shifted and resized together.
	 */
	private int orderMap[][] = null ;
	/**
	 * Per bucket, [0] counts valid entries. [1] is 0 while the bucket's hash codes are ascending
	 * and 1 once an entry was appended below its predecessor.
	 */
	private int bucketInfo[][] = null ;
	private int BUCKETS ;
	/**
	 * Number of used slots in pcArray and the position the next appended child gets. pcArray keeps
	 * children in insertion order.
	 */
	private int childIndexInPCArray = 0 ;
	private PropertyContainer pcArray[] = null ;

	// variables for managing property
	protected Property propArray[] = null ;

	// variables for reference counting
	protected int count = 0 ;

	// cache for primary key property of any type
	protected Property pkProp = null ;

	// variables for caching last appended count
	protected String lastAppended = "" ;
	/**
	 * -1 means no count is known for lastAppended.
	 */
	protected int typeCount = -1 ;

	// list of Clone Listeners
	protected List cloneListeners ;

	// Constructors
	public NoParentPropertyContainer()
	{
		super() ;
	}

	// the name argument is not passed on; the name is derived from the primary key
	public NoParentPropertyContainer( String name, int inst )
	{
		super( null, inst ) ;
	}

	public NoParentPropertyContainer( String name, int inst, boolean isWritable )
	{
		super( null, inst, isWritable ) ;
	}

	public void copyPropertyAttributes( PropertyContainer pc )
	{
		PCMHelper.copyAttributes( ( Structure ) this, ( Structure ) pc ) ;
	}

	/**
	 * The instance id is set before listeners are notified, so they see the copy with its new id.
	 */
	public Object shallowCloneAndSetInstanceId( int instanceId )
	{
		Object obj = null ;

		NoParentPropertyContainer np = ( NoParentPropertyContainer ) shallowClone() ;

		np.setInstanceIdRecursively( instanceId ) ;

		notifyListeners( np ) ;

		obj = np ;

		return obj ;
	}

	// Implementation of method for caching last appended count
	public void cacheAppendedType( PropertyContainer pc )
	{
		// A repeat of the last appended type bumps the cached count. Any other type restarts the
		// cache as unknown until setLastAppendCount supplies a value.
		if ( lastAppended.equals( pc.getType() ) )
		{
			if ( typeCount != -1 )
				typeCount ++ ;
		}
		else
		{
			lastAppended = pc.getType() ;
			typeCount = -1 ;
		}
	}

	public int getCachedCount( String type )
	{
		// -2 tells the caller no cached count exists for this type, distinct from any real count.
		if ( typeCount != -1 && lastAppended.equals( type ) )
			return typeCount ;
		else
			return -2 ;
	}

	public void setLastAppendCount( String type, int count )
	{
		lastAppended = type ;
		typeCount = count ;
	}

	// Implementation of methods for management of Reference Count
	public void addRef()
	{
		// There is no lower bound, so release can take the count below zero.
		count ++ ;
	}

	public int getRef()
	{
		return count ;
	}

	public void release()
	{
		count -- ;
	}

	// Method for checking if property array is created or not		
	public boolean isPropertyArraySet()
	{
		if ( propArray == null )
			return false ;
		else
			return true ;
	}

	public void setPropertyArray()
	{
		// Fixed capacity of 14, unlike addToPropertyArray, which sizes from the template's
		// property count.
		propArray = new Property[ 14 ] ;
	}

	/*
	 * pushes a given property in the property array.
	 * creates property array of default size if is not already created.
	 */
	public void addToPropertyArray( Property prop )
	{
		// Template index -1 marks a property outside the regular slots. Only the first such
		// property becomes pkProp, and later ones are logged and dropped.
		int index = 
			getStructureTemplate().getPropertyIndex( prop.getPropertyInfo().getName() ) ;
		if ( ! isPropertyArraySet() )
			setPropertyArraySize( getStructureTemplate().getNextPropertyIndex() ) ;

		// if it is a normal Property create it in the property array
		// otherwise don't create the array in default case
		if ( index != -1 )
		{
			propArray[ index ] = prop ;
		}
		else
		{
			if ( pkProp == null )
				pkProp = prop ;
			else
				Log.write( "NoParentPropertyContainer::addToPropertyArray(), " +
								"can not add Property", "level=error" ) ;
		}
	}

	public void removeProperty( Property prop )
	{
	}

	public boolean removeProperty( String propName )
	{
		return false ;
	}

	// sizes the property array to the specified size.
	public void setPropertyArraySize( int size )
	{
		propArray = new Property[ size ] ;
	}

	public List getPropertyList()
	{
		List list = null ;
		if ( propArray != null )
		{
			list = new ArrayList() ;
			for( int i = 0 ; i < propArray.length ; i++ )
			{
				// Empty slots are filled lazily with template prototype clones parented to this
				// container, so the list has no nulls. The primary-key property, if any, comes
				// last. Null is returned when neither exists.
				if ( propArray[i] == null )
				{
					Property prototype =
						getStructureTemplate().getPropertyAtIndex(i) ;
				
					propArray[i] = ( Property ) prototype.clone() ;
					propArray[i].setParentPC( this ) ;
				}
				list.add(propArray[i]) ;
			}
		}

		if ( pkProp != null )
		{
			if ( list == null )
				list = new ArrayList() ;
			list.add( pkProp ) ;
		}
		else
		{
			Log.write( "Structure " + getName() + " has null PrimaryKey ", "level=error" ) ;
		}

		return list ;
	}

	public Property getProperty( String propName )
	{
		if ( ! isPropertyArraySet()  || propName == null )
			return null ;

        // "name" is answered by the primary key's property rather than the array.
        if (propName.equals("name"))
            return getPrimaryKey().getProperty();

		Property property = null ;

		int index = getStructureTemplate().getPropertyIndex( propName ) ;
		if ( index != -1 )
		{
			property = propArray[ index ] ;
			if ( property == null )
			{
				Property prototype = getStructureTemplate().getPropertyAtIndex(index) ;
				propArray[ index ] = (Property) prototype.clone() ;
				propArray[ index ].setParentPC(this);
				property = propArray[ index ] ;
			}
		}

		if ( property == null )
		{
			if ( pkProp != null )
			{
				if ( pkProp.getPropertyInfo().getName().equals( propName ) )
					property = pkProp ;
			}
		}

		return property ;
	}

	/*
	 * adds a given property at the specified index in the property array.
	 */
	public void addToPropertyArrayAtIndex( int index, Property property )
	{
		// Regular properties occupy indices 0 to count-1, and an index equal to the count is the
		// primary-key slot. For example, with 5 regular properties index 5 sets pkProp, unless one
		// is already set.
		int totalNumberOfProperties = getStructureTemplate().getNextPropertyIndex() ;
		if ( index < totalNumberOfProperties )
		{
			propArray[ index ] = property ;
		}
		else if ( index == totalNumberOfProperties )
		{
			if ( pkProp == null )
				pkProp = property ;
		}
		else
		{
			Log.write( "Can not add Property " +
						property.getPropertyInfo().getName() +
							" at index " + index, "level=error" ) ;
		}
	}

	/*
	 * returns index of a property in property array
	 */
	public int getPropertyIndex( String name )
	{
		return getStructureTemplate().getPropertyIndex( name ) ;
	}

	/*
	 * check if array of children is set on this Structure
	 */
	public boolean isChildArraySet()
	{
		if ( keyMap == null )
			return false ;
		else
			return true ;		
	}

	/*
	 * creates array of children with default size
	 */
	public void setChildArray()
	{
		setChildArraySize( 3 ) ;
	}

	/* 
	 * pushes a PropertyContainer with the given name in the child array
	 */
	public void addToChildArray( PropertyContainer pc, String name )
	{
		if ( ! isChildArraySet() )		// create array of default size
			setChildArray() ;

		int noOfValidEntriesInBucket ;
		long hashCode = PCMUtility.getHashCode( name ) ;
		// Java's remainder keeps the sign of the dividend, so a negative hash gives a negative
		// bucket, which is then negated. For example a hash of -7 with 3 buckets gives -1, so
		// bucket 1.
		int bucket = ( int ) ( hashCode % BUCKETS ) ;

		/*
		 * Sometimes hashcode is +ve sometimes -ve
		 * Hence to make it always +ve
		 */
		if ( bucket < 0 )
			bucket = -bucket ;

		// When a bucket row is full, its key and order rows double together so they stay the same
		// length. For example a row holding 3 entries grows to 7.
		noOfValidEntriesInBucket = bucketInfo[ bucket ][ 0 ] ;
		// resize the bucket if required
		if ( noOfValidEntriesInBucket == keyMap[ bucket ].length ) 
		{
			long cmKeyList[] = new long [ 2*noOfValidEntriesInBucket+1 ] ;
			System.arraycopy( keyMap[ bucket ], 0, cmKeyList, 0, noOfValidEntriesInBucket ) ;
			keyMap[ bucket ] = cmKeyList ;
			cmKeyList = null ;

			int orderList[] = new int [ 2*noOfValidEntriesInBucket+1 ] ;
			System.arraycopy( orderMap[ bucket ], 0, orderList, 0, noOfValidEntriesInBucket ) ;
			orderMap[ bucket ] = orderList ;
			orderList = null ;
		}

		// create a new childIndex array	
		if ( childIndexInPCArray == pcArray.length )
		{
			PropertyContainer pcList[] = new PropertyContainer [ 2*childIndexInPCArray+1 ] ;
			System.arraycopy( pcArray, 0, pcList, 0, childIndexInPCArray ) ;
			pcArray = pcList ;
			pcList = null ;
		}

		// add hash code, order and childIndex in the respective arrays
		keyMap[ bucket ][ noOfValidEntriesInBucket ] = hashCode ;
		orderMap [ bucket ][ noOfValidEntriesInBucket ] = childIndexInPCArray ;
		pcArray[ childIndexInPCArray ] = pc ;

		// Once marked unsorted, a bucket stays so until it becomes empty, and lookups in it use
		// the linear scan.
		if ( bucketInfo[ bucket ][ 1 ] == 0 )
		{
			if ( noOfValidEntriesInBucket > 0 && hashCode < keyMap[ bucket ][ noOfValidEntriesInBucket - 1 ] )
				bucketInfo[ bucket ][ 1 ] = 1 ;
		}

		// increment index for next child PC and no. of valid entries in bucket
		childIndexInPCArray ++ ;
		bucketInfo[ bucket ][ 0 ] ++ ;
	}

	public void removeNamedChild( String name )
	{
		// Compacting removal: later children move down one slot in pcArray, so every stored order
		// at or above the removed position is decremented afterwards.
		int temp[] = getBucketAndIndexOfNamedChild( name ) ;
		if ( temp == null )
			return ;
		int noOfValidEntriesInBucket = bucketInfo[ temp[ 0 ] ][ 0 ] ;
		int index = orderMap[ temp[ 0 ] ][ temp[ 1 ] ] ;

		// shift all corresponding entries in both key and order array
		for ( int i = temp[ 1 ] ; i < noOfValidEntriesInBucket - 1 ; i++ )
		{
			keyMap[ temp[ 0 ] ][ i ] = keyMap[ temp[ 0 ] ][ i + 1 ] ;
			orderMap[ temp[ 0 ] ][ i ] = orderMap[ temp[ 0 ] ][ i + 1 ] ;
		}

		// shift PC in the array of PCs
		for ( int j = index ; j < childIndexInPCArray - 1 ; j++ )
		{
			pcArray[ j ] = pcArray[ j + 1 ] ; 
		}

		bucketInfo[ temp[ 0 ] ][ 0 ] -- ;
		if ( bucketInfo[ temp[ 0 ] ][ 0 ] == 0 )
			bucketInfo[ temp[ 0 ] ][ 1 ] = 0 ;
		childIndexInPCArray -- ;

		// update all the child indices greater than current index
		for ( int j = 0 ; j < BUCKETS ; j++ )
		{
			for ( int k = 0 ; k < bucketInfo[ j ][ 0 ] ; k++ )
			{
				if ( orderMap[ j ][ k ] >= index )
					orderMap[ j ][ k ] -- ;
			}
		}
	}

	/**
	 * Unlike removeNamedChild, this leaves an empty slot in pcArray and keeps childIndexInPCArray
	 * unchanged. Returns -1 when no child has this name.
	 */
	public int removeNamedChildReturnIndex( String name )
	{
		int index = -1 ;

		int temp[] = getBucketAndIndexOfNamedChild( name ) ;
		if ( temp != null )
		{
			int noOfValidEntriesInBucket = bucketInfo[ temp[ 0 ] ][ 0 ] ;
			index = orderMap[ temp[ 0 ] ][ temp[ 1 ] ] ;

			// shift all corresponding entries in both key and order array
			for ( int i = temp[ 1 ] ; i < noOfValidEntriesInBucket - 1 ; i++ )
			{
				keyMap[ temp[ 0 ] ][ i ] = keyMap[ temp[ 0 ] ][ i + 1 ] ;
				orderMap[ temp[ 0 ] ][ i ] = orderMap[ temp[ 0 ] ][ i + 1 ] ;
			}
	
			// clear the slot of the PC in the array of PCs
			pcArray[ index ] = null ;
	
			bucketInfo[ temp[ 0 ] ][ 0 ] -- ;
			if ( bucketInfo[ temp[ 0 ] ][ 0 ] == 0 )
				bucketInfo[ temp[ 0 ] ][ 1 ] = 0 ;
		
		}

		return index ;
	}

	/*
	 * sizes the child array according to the param
	 */
	public void setChildArraySize( int size )
	{
		// The bucket count comes from the template, and all tables and pcArray are reallocated, so
		// existing children are dropped. Each bucket row starts with size slots.
		BUCKETS = getStructureTemplate().getNoOfBuckets() ;

		keyMap = new long[ BUCKETS ][ size ] ;
		orderMap = new int[ BUCKETS ][ size ] ;
		bucketInfo = new int[ BUCKETS ][ 2 ] ;
		// bucketInfo[ x, 0] = no. of valid entries in bucket 'x'
		// bucketInfo[ x, 1] = stores whether 'x' bucket is sorted or not
		pcArray = new PropertyContainer[ size ] ;
	}

	/**
	 * Returns {bucket, position within that bucket} for the child with this name, or null for a
	 * null name or no match.
	 */
	private int[] getBucketAndIndexOfNamedChild( String name )
	{
		long hashCode ;
		int bucket ;
		int index = -1 ;
		int order ;
		int[] temp = null ;

		if ( name == null || ! isChildArraySet() )
			return null ;

		hashCode = PCMUtility.getHashCode( name ) ;

		bucket = ( int ) ( hashCode % BUCKETS ) ;
		/*
		 * Sometimes hashcode is +ve sometimes -ve
		 * Hence to make it always +ve
		 */
		if ( bucket < 0 )
			bucket = -bucket ;

		// Binary search is used only while the bucket's hash codes are still in ascending order.
		// Otherwise a linear scan finds the first entry with the same hash.
		if ( bucketInfo[ bucket ][ 1 ] == 0 )
		{
			index = PCMUtility.binarySearch( keyMap[bucket], hashCode, bucketInfo[bucket][0] ) ;
		}
		else
		{
			int size = bucketInfo[ bucket ][ 0 ] ;
			for ( int i = 0 ; i < size ; i++ )
			{
				if ( hashCode == keyMap[ bucket ][ i ] )
				{
					index = i ;
					break ;
				}
			}
		}

		// A negative index means the hash is not in this bucket.
		if ( index >= 0 )
		{
			do
			{
				// Different names can share a hash code, so entries with the same hash are walked
				// forward and each child's actual name is compared. The walk stops at the first
				// name match, at a different hash, or at the end of the bucket.
				if ( temp != null || hashCode != keyMap[ bucket ][ index ] )
					break ;
				order = orderMap[ bucket ][ index ] ;
				// Slots emptied by removeNamedChildReturnIndex are null and are skipped.
				if ( pcArray[ order ] != null )
				{
					String stringName = pcArray[ order ].getName() ;
					if ( name.equals( stringName ) )
					{
						temp = new int[ 2 ] ;
						temp[ 0 ] = bucket ;
						temp[ 1 ] = index ;
					}
				}
				index ++ ;
			} while( index < bucketInfo[ bucket ][ 0 ] ) ;
		}

		return temp ;
	}

	public boolean containsNamedChild( String name )
	{
		int temp[] = getBucketAndIndexOfNamedChild( name ) ;
		if ( temp == null )
			return false ;
		else
			return true ;
	}

	public List getChildList()
	{
		if ( pcArray == null )
			return null ;
		
		List list = new ArrayList() ;
		
		for ( int i = 0 ; i < childIndexInPCArray ; i++ )
		{
			if ( pcArray[ i ] != null )
				list.add( pcArray[ i ] ) ;
		}

		return list ;
	}

	public PropertyContainer getNamedChild( String name )
	{
		int temp[] = getBucketAndIndexOfNamedChild( name ) ;
		if ( temp == null )
			return null ;
		else
			return pcArray[ orderMap[ temp[ 0 ] ][ temp[ 1 ] ] ] ;
	}

	public int getIndexOfChild( PropertyContainer child )
	{
		String name = child.getName() ;

		int temp[] = getBucketAndIndexOfNamedChild( name ) ;
		if ( temp == null )
			return -1 ;
		else
			return orderMap[ temp[ 0 ] ][ temp[ 1 ] ] ;
	}

	/**
	 * Inserts pc at index: pcArray entries at or after it move up one slot, and every stored order
	 * at or after index is raised before the new hash is recorded.
	 */
	public void addToChildArrayAtIndex( int index, PropertyContainer pc )
	{		
		if ( childIndexInPCArray == pcArray.length )
		{
			// The +1 lets a zero-length array grow.
			PropertyContainer pcList[] = new PropertyContainer [ 2*childIndexInPCArray+1 ] ;
			System.arraycopy( pcArray, 0, pcList, 0, childIndexInPCArray ) ;
			pcArray = pcList ;
			pcList = null ;
		}

		if ( true )		// Now index array is as is, just add the name of Structure.
		{
			int i ;
			for ( i = childIndexInPCArray - 1 ; i >= index ; i-- )
			{
				pcArray[ i + 1 ] = pcArray[ i ]; 
			}

			// correct the indices for all other non zero valid entries
			for ( int j = 0 ; j < BUCKETS ; j++ )
			{
				for ( int k = 0 ; k < bucketInfo[ j ][ 0 ] ; k++ )
				{
					if ( orderMap[ j ][ k ] >= index )
						orderMap[ j ][ k ] ++ ;
				}
			}
		}

		pcArray[ index ] = pc ;

		// Add this child in the Array of hashcode values
		childIndexInPCArray ++ ;

		String name = pc.getName() ; 
		long hashCode = PCMUtility.getHashCode( name ) ;
		int bucket = ( int ) ( hashCode % BUCKETS ) ;

		/*
		 * Sometimes hashcode is +ve sometimes -ve
		 * Hence to make it always +ve
		 */
		if ( bucket < 0 )
			bucket = -bucket ;
		int noOfValidEntriesInBucket = bucketInfo[ bucket ][ 0 ] ;
		// resize the bucket if required
		if ( noOfValidEntriesInBucket == keyMap[ bucket ].length ) 
		{
			long cmKeyList[] = new long [ 2*noOfValidEntriesInBucket+1 ] ;
			System.arraycopy( keyMap[ bucket ], 0, cmKeyList, 0, noOfValidEntriesInBucket ) ;
			keyMap[ bucket ] = cmKeyList ;
			cmKeyList = null ;

			int orderList[] = new int [ 2*noOfValidEntriesInBucket+1 ] ;
			System.arraycopy( orderMap[ bucket ], 0, orderList, 0, noOfValidEntriesInBucket ) ;
			orderMap[ bucket ] = orderList ;
			orderList = null ;
		}

		// add hash code and index in the respective arrays
		keyMap[ bucket ][ noOfValidEntriesInBucket ] = hashCode ;
		orderMap[ bucket ][ noOfValidEntriesInBucket ] = index ;

		if ( bucketInfo[ bucket ][ 1 ] == 0 )
		{
			if ( noOfValidEntriesInBucket > 0 && hashCode < keyMap[ bucket ][ noOfValidEntriesInBucket - 1 ] )
				bucketInfo[ bucket ][ 1 ] = 1 ;
		}
		bucketInfo[ bucket ][ 0 ] ++ ;
	}

	public void replaceChildArrayAtIndex( int index, PropertyContainer pc )
	{
		
		// A negative index is ignored, while an index past the end is only logged.
		if ( index < 0 )
			return ;
		else if ( index > childIndexInPCArray )
			Log.write( "OnePropPropertyContainer::addToChildArrayAtIndex(), " +
		        "Can not add child at index " + index, "level=error" ) ;

		String name = pc.getName() ; 
		long hashCode = PCMUtility.getHashCode( name ) ;
		int bucket = ( int ) ( hashCode % BUCKETS ) ;

		/*
		 * Sometimes hashcode is +ve sometimes -ve
		 * Hence to make it always +ve
		 */
		if ( bucket < 0 )
			bucket = -bucket ;
		int noOfValidEntriesInBucket = bucketInfo[ bucket ][ 0 ] ;

		// resize the bucket if required
		if ( noOfValidEntriesInBucket == keyMap[ bucket ].length ) 
		{
			long cmKeyList[] = new long [ 2*noOfValidEntriesInBucket+1 ] ;
			System.arraycopy( keyMap[ bucket ], 0, cmKeyList, 0, noOfValidEntriesInBucket ) ;
			keyMap[ bucket ] = cmKeyList ;
			cmKeyList = null ;

			int orderList[] = new int [ 2*noOfValidEntriesInBucket+1 ] ;
			System.arraycopy( orderMap[ bucket ], 0, orderList, 0, noOfValidEntriesInBucket ) ;
			orderMap[ bucket ] = orderList ;
			orderList = null ;
		}

		// resize child index array if required
		if ( childIndexInPCArray == pcArray.length )
		{
			PropertyContainer pcList[] = new PropertyContainer [ 2*childIndexInPCArray+1 ] ;
			System.arraycopy( pcArray, 0, pcList, 0, childIndexInPCArray ) ;
			pcArray = pcList ;
			pcList = null ;
		}

		pcArray[ index ] = pc ;

		keyMap[ bucket ][ noOfValidEntriesInBucket ] = hashCode ;
		orderMap [ bucket ][ noOfValidEntriesInBucket ] = index ;

		if ( bucketInfo[ bucket ][ 1 ] == 0 )
		{
			if ( noOfValidEntriesInBucket > 0 && hashCode < keyMap[ bucket ][ noOfValidEntriesInBucket - 1 ] )
				bucketInfo[ bucket ][ 1 ] = 1 ;
		}
		bucketInfo[ bucket ][ 0 ] ++ ;
	}

	public void setChildrenFromList( List children )
	{
		// Sizing the arrays to the list means no growth happens while loading, and any earlier
		// children are discarded.
		setChildArraySize( children.size() ) ;

		Iterator it = children.iterator() ;
		while ( it.hasNext() )
		{
			PropertyContainer pc = ( PropertyContainer ) it.next() ;
			addToChildArray( pc, pc.getName() ) ;
		}
	}

    // Handling of PC's Parents
	public boolean isParentArraySet()
	{
		// This container keeps no parents, so the parent methods do nothing and report none.
		return false ;
	}

	public void setParentArray()
	{
	}

	public void addToParentArray( PropertyContainer parent )
	{
	}

	public List getParentList()
	{
		return null ;
	}

	public PropertyContainer getFirstParent()
	{
		return null ;
	}

	public void removeFromParentArray( PropertyContainer parent )
	{
	}

	/**
	 * Only moves the next append position back; the hash tables are untouched.
	 */
	public void decrementNextChildIndex()
	{
		childIndexInPCArray -- ;
	}

	public void resetCachedChildCount()
	{
		// After this, getCachedCount returns -2 for every type.
		lastAppended = "" ;
		typeCount = -1 ;
	}

	// method to notify all listeners
	public void notifyListeners( PropertyContainer clonePC )
	{
		// Listeners are called in the order they were added. With no listener list, nothing
		// happens.
		if ( cloneListeners != null )
		{
			Iterator it = cloneListeners.iterator() ;

			while ( it.hasNext() )
			{
				CloneListener cl = ( CloneListener ) it.next() ;
				cl.handleCloneEvent( this, clonePC ) ;
			}
		}
	}

	// method to add clone listeners to this PC
	public void addCloneListener( CloneListener cl )
	{
		// create a list of clone listeners only if required
		if ( cloneListeners == null )
			cloneListeners = new ArrayList( 1 ) ;

		cloneListeners.add( cl ) ;

		Log.write( "CloneListener added to " + getName(), "level=cloneDebug" ) ;
	}

	/*
	 * pushes a given property in the property array.
	 * This method does no checks about available capacity of the property array.
	 * To be used when property array is already created and also there is a 
	 * given index to push the property at.
	 */
	public void addToPropertyArrayDirect( Property prop, int index )
	{
		// Index -1 stands for the primary-key property and, unlike addToPropertyArray, replaces
		// any existing one.
		if ( index == -1 )
		{
			pkProp = prop ;
		}
		else
		{
			if ( ! isPropertyArraySet() )
				setPropertyArraySize( getStructureTemplate().getNextPropertyIndex() ) ;
			propArray[ index ] = prop ;
		}
	}

	public void decrementNextParentIndex()
	{
	}
	
	/**
	 * Returns the name of this property container. i.e. for an "EthernetII" pc
	 * this can be "EthernetII1".
	 * @return String
	 */
	public String getName()
	{
		// An explicitly set name wins. Otherwise the primary key's value is used, or the template
		// name when that value is empty.
		if ( name != null )
			return name ;

		if ( getPrimaryKey().getProperty().getValue().equals("") )
			return getStructureTemplate().getName() ;
		else
			return getPrimaryKey().getProperty().getValue() ;
	}

	protected String getNamePrivate()
	{
		return name ;
	}
	
	/**
	 * Returns an iterator which iterates over the properties. 
	 * @return Iterator whose elements are object of type Property. 
	 */
	public Iterator getPropertyIterator()
	{
		List propList = getPropertyList() ;
		if ( propList == null )
			propList = new ArrayList() ;
		return propList.iterator() ;
	}

	/**
	 * Returns the Property object for the given property name.
	 * @param propName The name of the property that is to be returned.
	 * @return Property object.
	 * @see Property
	 */
	public Property getNamedPropertyForReadOnly( String propName )
	{
		// Read-only lookup: empty slots are answered with the template's own property without
		// filling the array. "name" falls back to a temporary property holding the primary key
		// value.
		Property property = null ;

		int index = getStructureTemplate().getPropertyIndex(propName) ;
		if ( index != -1 )
		{
			property = ( propArray != null ) ? propArray[ index ] : null ;
			if ( property == null )
			{
				property = getStructureTemplate().getProperty(propName) ;
			}
		}
		
		if ( property == null )
		{
			if ( pkProp != null )
			{
				if ( pkProp.getPropertyInfo().getName().equals( propName ) )
					property = pkProp ;
			}
		}

		if ( property == null && propName .equals( "name" ) )
		{
			NameStringWithoutArray nameProp = 
				new NameStringWithoutArray( AbstractPropertyContainer.nameStringPropInfo) ;
			nameProp.setParentPC( this ) ;
			nameProp.set( this.getPrimaryKey().getKeyValue() ) ;
			property = nameProp ;
		}
			
		return property ;
	}

	/**
	 * Returns iterator on only non-default properties. 
	 * @return Iterator.
	 */
	public Iterator getNonDefaultPropertyIterator()
	{
		List propList = new ArrayList() ;
		
		if ( propArray != null )
		{
			// Every slot is included, null ones too.
			propList = new ArrayList() ;
			for( int i = 0 ; i < propArray.length ; i++ )
				propList.add(propArray[i]) ;
		}
		
		return propList.iterator() ;
	}

	/**
	 * Returns iterator on only non-default properties. 
	 * Name property is excluded from this iterator.
	 * @return Iterator.
	 */
	public Iterator getNonDefaultPropertyIteratorWithoutNameProp()
	{
		List propList = null ;
		
		if ( propArray != null )
		{
			propList = new ArrayList() ;

			for ( int i = 0; i < propArray.length ; i++ )
				propList.add( propArray[ i ] ) ;						
			
		}
		
		if ( propList != null )
			return propList.iterator() ;
		else
			return EmptyIterator.getInstance() ;
	}
}
