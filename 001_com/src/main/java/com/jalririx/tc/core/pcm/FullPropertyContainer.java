package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* The FullPropertyContainer implements the PropertyContainer interface.
*/
public class FullPropertyContainer extends AbstractPropertyContainer {

	/**
	 * Parallel arrays. For every i below nextPropertyIndex, hashCodes[i] holds the name hash of
	 * propArray[i]. Lookups compare the hash first and then confirm with equals, so both arrays
	 * must always be grown and shifted together.
	 */
	protected int[] hashCodes = null;
	protected Property[] propArray = null;
	/**
	 * hashCodesChild mirrors childArray the same way up to nextChildIndex. A slot may hold hash 0
	 * and a null child after removeNamedChildReturnIndex, so readers of childArray skip nulls.
	 */
	protected int[] hashCodesChild = null;
	protected PropertyContainer[] childArray = null;
	protected PropertyContainer[] parentArray = null;
	/**
	 * count is a reference count kept by addRef and release. It is not the number of properties.
	 */
	protected int count = 0;
	/**
	 * Together with typeCount, this caches a run count for the last appended type.
	 */
	protected String lastAppended = "";
	protected int typeCount = -1;
	protected int nextPropertyIndex = 0;
	protected int nextChildIndex = 0;
	protected int nextParentIndex = 0;

	/**
	 * Default constructor.
	 */
	public FullPropertyContainer() {
	}

	/**
	 * Constructor takes the name of the PropertyContainer
	 * as arguments.
	 * @param name the name of this container <br>
	 * @param namespace the namespace used for the properties and containers
	 *                  of this container.
	 */
	public FullPropertyContainer(String name, int namespace) {
		super(name, namespace);
	}

	/**
	 * Constructor for FullProperty container, takes the name and
	 * flag indicating whether or not container supports child/parent
	 * containment relationships
	 */
	public FullPropertyContainer(String name, int nameSpace, boolean hasMoreStructure) {
		super(name, nameSpace, hasMoreStructure);
	}

	public FullPropertyContainer(String name, String type, int namespace) {
		super (name, type, namespace);

	}

	/**
	 * Clone interface
	 */
	public Object clone() {
		FullPropertyContainer clonedObj = new FullPropertyContainer();
		copy(clonedObj);
		notifyListeners(clonedObj);
		return clonedObj;
	}

	/**
	 * Clones just the properties in this container and adds them to
	 * the container sent in as parameter.
	 */
	public void copyPropertyAttributes(PropertyContainer containerParam) {
		if (isPropertyArraySet()) {
			// The target is sized to this container's capacity, hashCodes.length, not to the
			// number of stored properties, so it holds them all without growing.
			containerParam.createPropListOfSize(hashCodes.length);
			Iterator it = getPropertyIterator();
			Property p = null;
			while (it.hasNext()) {
				p = (Property) it.next();
				// Each property is cloned so the two containers share no Property objects.
				containerParam.appendProperty((Property) p.clone());
			}
		}
	}

	/**
	 * Clones it's own child containers and adds them to the object
	 * sent in as argument.
	 */
	public void copyChildren(PropertyContainer containerParam) {
		if (isChildArraySet()) {
			containerParam.createChildListOfSize(hashCodesChild.length);
			Iterator it = getContainerIterator();
			PropertyContainer containerParam2 = null;
			while (it.hasNext()) {
				containerParam2 = (PropertyContainer) it.next();
				containerParam.appendPropertyContainer(containerParam2.deepClone());
			}
		}
	}

	/**
	 * Returns a shallow copy carrying only the attributes of this container.
	 */
	public Object shallowClone() {
		FullPropertyContainer clonedObj = new FullPropertyContainer();
		copyAttributes(clonedObj);
		notifyListeners(clonedObj);
		return clonedObj;
	}

	/**
	 * Override from Ancestor class.
	 * Implementation specific to FullPropertyContainer.
	 */
	public Object shallowCloneAndSetInstanceId(int instanceid) {
		FullPropertyContainer clonedObj = (FullPropertyContainer) shallowClone();
		// The instance id is applied to the clone after its attributes are copied.
		clonedObj.setInstanceIdRecursively(instanceid);
		notifyListeners(clonedObj);
		return clonedObj;
	}

	/**
	 * Counts consecutive appends of the same type; a new type resets the count.
	 */
	public void cacheAppendedType(PropertyContainer containerParam) {
		// A repeated type increments typeCount once a count is cached, and a new type records it
		// and resets to -1. Appending A, A, A after setLastAppendCount(A, 0) leaves typeCount 3.
		if (lastAppended.equals(containerParam.getType())) {
			if (typeCount != -1) {
				typeCount++;
			}
		} else {
			lastAppended = containerParam.getType();
			typeCount = -1;
		}
	}

	/**
	 * Returns the cached count for the given type, or -2 if none is cached.
	 */
	public int getCachedCount(String type) {
		// typeCount -1 means nothing is cached, so -2 is returned. A real cached count is never
		// below 0.
		if ((typeCount != -1) && (lastAppended.equals(type))) {
			return typeCount;
		} else {
			return -2;
		}
	}
	
	/**
	 * The cache is overwritten directly. Passing -1 makes getCachedCount report nothing cached.
	 */
	public void setLastAppendCount(String type, int count) {
		this.lastAppended = type;
		this.typeCount = count;
	}

	public void addRef() {
		count++;
		return;
	}

	public int getRef() {
		return count;
	}
	
	public void release() {
		count--;
		return;
	}

	/**
	 * Check to see if the property array has been created
	 */
	public boolean isPropertyArraySet() {
		if (hashCodes == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * default size for property array
	 */
	public void setPropertyArray() {
		// Default capacity is 14, and addToPropertyArray doubles it: 14, 28, 56.
		hashCodes = new int[14];
		propArray = new Property[14];
	}


	/**
	 * Adds the property at the end.
	 */
	public void addToPropertyArray(Property prop) {
        if (!isPropertyArraySet()) {
            setPropertyArray();
        }
        // When full, both arrays are doubled and the old entries are copied before the new one is
        // written at nextPropertyIndex.
        if (nextPropertyIndex == (hashCodes.length)) {//reached capacity so realloacte the arrays.

            int[] tmpHash = new int[nextPropertyIndex * 2];
            Property[] tmpProp = new Property[nextPropertyIndex * 2];

            System.arraycopy(hashCodes, 0, tmpHash, 0, nextPropertyIndex);
            System.arraycopy(propArray, 0, tmpProp, 0, nextPropertyIndex);

            hashCodes = tmpHash;
            propArray = tmpProp;
        }
        hashCodes[nextPropertyIndex] = prop.getPropertyInfo().getName().hashCode();
        propArray[nextPropertyIndex] = prop;
        nextPropertyIndex++;
    }
	
	/**
	 * Removes the specified property from the array.
	 */
	public void removeProperty(Property prop) {
		// An absent name gives index -1, and nothing changes.
		int index = getPropertyIndex(prop.getPropertyInfo().getName());
		if (index > -1) {
			int j;
			// Entries after index move left by one. j ends at nextPropertyIndex-1, and that slot
			// is cleared so no reference stays past the count. Removing index 1 of 4 moves entries
			// 2 and 3 down and clears slot 3.
			for (j=index; j < (nextPropertyIndex-1); j++) {
				hashCodes[j] = hashCodes[j+1];
				propArray[j] = propArray[j+1];
			}
			hashCodes[j] = 0;
			propArray[j] = null;
			nextPropertyIndex--;
		}
	}

	/**
	 * Returns true only when a property with exactly this name was found. Only the first match is
	 * removed.
	 */
	public boolean removeProperty(String name) {
		int hash = name.hashCode();
		boolean removedStatus = false;
		if (hashCodes != null) {
			for (int i=0; i < nextPropertyIndex; i++) {
				if (hashCodes[i] == hash) {
					// Equal hashes do not prove equal names, so equals confirms the match.
					if ((propArray[i].getPropertyInfo().getName().equals(name))) {
						int j = i;
						for (j=i; j < (nextPropertyIndex-1); j++) {
							hashCodes[j] = hashCodes[j+1];
							propArray[j] = propArray[j+1];
						}
						hashCodes[j] = 0;
						propArray[j] = null;
						removedStatus = true;
						nextPropertyIndex--;
						break;
					}
				}
			}
		}
		return removedStatus;
	}

	/**
	 * Sets the Property Array size.
	 */
	public void setPropertyArraySize(int s) {
		// Both arrays are replaced with empty ones of size s. nextPropertyIndex is left as it is.
		hashCodes = new int[s];
		propArray = new Property[s];
	}

	/**
	 * Returns null, not an empty list, when no array has been created.
	 */
	public List getPropertyList() {
        List obj = null;
        if (propArray != null) {
            obj = new ArrayList();
            for (int i = 0; i < nextPropertyIndex; i++) {
                if (propArray[i] != null) {
                    obj.add(propArray[i]);
                }
            }
        }
        return obj;
    }

	/**
     * Returns the Property Object specified by name.
     * @param s the name of the property we want. <br>
     */
    public Property getProperty(String s) {
		// A null name or no array yields null.
		if (!isPropertyArraySet() || (s == null)) {
			return null;
		}
		Property obj = null;
		int hash = s.hashCode();
		for (int i = 0; i < nextPropertyIndex; i++) {
			if (hashCodes[i] == hash) {
				// Possible match, now try a strict string equality check:
				if ((propArray[i].getPropertyInfo().getName().equals(s))) {
					obj = propArray[i];
					break;
				}
			}
		}
        return obj;
    }

	/**
     * Add the Property Object specified at index position to the Property Container's internal array
	 * @param index index in the array where to copy the property at
	 * @param prop the property we want to add. <br>
     */
    public void addToPropertyArrayAtIndex(int index, Property prop) {
		
		// index may equal nextPropertyIndex to append at the end. A larger index is logged and
		// ignored.
		if (index > nextPropertyIndex) {
				Log.write("FullPropertyContainer::addToPropertyArrayAtIndex(), Can not add property at index " + index, 
						  "level=error");
			return;
		}
		if (!isPropertyArraySet()) {
			setPropertyArray();
		}
		// Grows by exactly one slot, for example 14 to 15.
		if (nextPropertyIndex == hashCodes.length) { // reached capacity - need to reallocate the arrays

			int[] tmpHash = new int[(nextPropertyIndex + 1)];
			Property[] tmpProp = new Property[nextPropertyIndex + 1];

			System.arraycopy(hashCodes, 0, tmpHash, 0, nextPropertyIndex);
			System.arraycopy(propArray, 0, tmpProp, 0, nextPropertyIndex);

			hashCodes = tmpHash;
			propArray = tmpProp;
		}

		// create space for insertion at position index

		for (int i = nextPropertyIndex; i > index; i--) {
			// Copying runs from the end down to index, so each entry moves right before its old
			// slot is overwritten.
			hashCodes[i] = hashCodes[i-1];
			propArray[i] = propArray[i-1];
	    }

		hashCodes[index] = prop.getPropertyInfo().getName().hashCode();
        propArray[index] = prop;

        nextPropertyIndex++;

	}
	
	/**
	 * Returns the position of the first property with this name, or -1 for a null name, no array,
	 * or no match.
	 */
	public int getPropertyIndex(String propName) {
        if (propName == null) {
            return -1;
        }
        int hash = propName.hashCode();
        int index = -1;

        if (hashCodes != null) {
            for (int i=0; i < nextPropertyIndex; i++) {
                if (hashCodes[i] == hash) {
                    // Possible match, now try a strict string equality check:
                    if ((propArray[i].getPropertyInfo().getName().equals(propName))) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;
    }

	/**
	 * Check to see if the child array has been created
	 */
	public boolean isChildArraySet() {
		if (hashCodesChild == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * default size for child array
	 */
	public void setChildArray() {
		// Default child capacity is 3, and addToChildArray doubles it: 3, 6, 12.
		setChildArraySize(3);
	}

	/**
	 * Adds the container to the array.
	 */
	public void addToChildArray(PropertyContainer container, String name) {
        if (!isChildArraySet() || hashCodesChild.length == 0) {
            setChildArray();
        }
        if (nextChildIndex == hashCodesChild.length) {//reached capacity
            int[] tmpHash      = new int[nextChildIndex * 2];
            PropertyContainer[] tmpChild = new PropertyContainer[nextChildIndex * 2];

            System.arraycopy(hashCodesChild, 0, tmpHash, 0, nextChildIndex);
            System.arraycopy(childArray, 0, tmpChild, 0, nextChildIndex);

            hashCodesChild = tmpHash;
            childArray = tmpChild;
        }
        // The hash key is the explicit name if given, then the ForeignKey structure name, then the
        // ForeignKeyTemplate relation type, and otherwise 0.
        if (name != null) {
            hashCodesChild[nextChildIndex] = name.hashCode();
        } else if (container instanceof ForeignKey) {
            String foreignKeyName = ((ForeignKey) container).getStructureName();
            hashCodesChild[nextChildIndex] =  foreignKeyName.hashCode();
        } else if (container instanceof ForeignKeyTemplate) {
            String foreignKeyName = ((ForeignKeyTemplate) container).getRelationType();
            hashCodesChild[nextChildIndex] =  foreignKeyName.hashCode();
        } else {
            hashCodesChild[nextChildIndex] =  0;
        }
        childArray[nextChildIndex] = container;
        nextChildIndex++;
    }
	
	/**
     * Removes the named child.
     * @param s the name of the child we want. <br>
     */
    public void removeNamedChild(String s) {
		// A null s throws NullPointerException here.
		int name_hash = s.hashCode();
		if (hashCodesChild == null) {
		    return;
		}
		for (int i=0; i < nextChildIndex; i++) {
		    if (hashCodesChild[i] == name_hash && childArray[i] != null) {
			// Possible match, now try a strict string equality check:
				if (childArray[i].getName().equals(s)) {
				// The removed child's parent count is decremented along with removing it here.
				childArray[i].decrementNextParentIndex();
				int j = i;
					for (j=i; j < (nextChildIndex-1); j++) {
						hashCodesChild[j] = hashCodesChild[j+1];
						childArray[j] = childArray[j+1];
					}
					hashCodesChild[j] = 0;
					childArray[j] = null;
					nextChildIndex--;
					break;
				}
		    }
		}
    }
	
	/**
	 * Clears the slot of the named child and returns its index.
	 */
	public int removeNamedChildReturnIndex(String name) {
		int name_hash = name.hashCode();
		int retVal = -1;
		if (hashCodesChild != null) {
			for (int i=0; i < nextChildIndex; i++) {
				if (hashCodesChild[i] == name_hash && childArray[i] != null) {
					// Possible match, now try a strict string equality check:
					if (childArray[i].getName().equals(name)) {
						// The slot is only cleared, not closed up, and nextChildIndex is
						// unchanged. Later children keep their positions, and the returned index
						// can be filled again with replaceChildArrayAtIndex.
						hashCodesChild[i] = 0;
						childArray[i] = null;
						retVal = i;
						break;
					}
				}
			}
		}
		return retVal;
	}
	
    /**
	 * Sets the Child Container Array size.
	 */
	public void setChildArraySize(int s) {
		hashCodesChild = new int[s];
		childArray = new PropertyContainer[s];
	}
	
	/**
     * Checks if the container is a parent of a named child.
	 * @param s name of the child we are checking
     */
    public boolean containsNamedChild(String s) {
        if ((s == null) || (hashCodesChild == null)) {
            return false;
        }

        int name_hash = s.hashCode();
        boolean result = false;

        for (int i=0; i < nextChildIndex; i++) {
            if (hashCodesChild[i] == name_hash && childArray[i] != null) {
                // Possible match, now try a strict string equality check:
                if ((childArray[i].getName().equals(s))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

	public List getChildList() {
        List obj = null;
        if (childArray != null) {
            obj = new ArrayList();
            for (int i = 0; i < nextChildIndex; i++) {
                if (childArray[i] != null) {
                    obj.add(childArray[i]);
                }
            }
        }
        return obj;
    }

	/**
     * Retrieves a specific named child.
     * @param s name of the child we want. <br>
     */
    public PropertyContainer getNamedChild(String s) {
		int name_hash = s.hashCode();
		PropertyContainer result = null;
		if (hashCodesChild != null) {
			for (int i=0; i < nextChildIndex; i++) {
				if (hashCodesChild[i] == name_hash && childArray[i] != null) {
					// Possible match, now try a strict string equality check:
					if (childArray[i].getName().equals(s)) {
						result = childArray[i];
						break;
					}
				}
			}
		}
		return result;
    }
	
	/**
	 * Return the index of child from array
	 */
	public int getIndexOfChild(PropertyContainer cont) {
		int name_hash = cont.getName().hashCode();
		int result = -1;
		if (hashCodesChild != null) {
			for (int i=0; i < nextChildIndex; i++) {
			if (hashCodesChild[i] == name_hash && childArray[i] != null) {
					// Possible match, now try a strict string equality check:
					if (childArray[i].getName().equals(cont.getName())) {
						result = i;
						break;
						}
					}
			}
		}
		return result;
	}
	
	/**
     * Add the PropertyContainer Object specified at index position to the PropertyContainer's internal array
     * @param index int specifying index position at which the container should be added
     * @param container the child container we want to add. <br>
     */
    public void addToChildArrayAtIndex(int index, PropertyContainer container) {

		if (index > nextChildIndex) {
				Log.write("FullPropertyContainer::addToChildArrayAtIndex(), Can not add Child at index " + index, 
						  "level=error");
			return;
		}
		// Grows by exactly one slot, for example 3 to 4.
		if (nextChildIndex == hashCodesChild.length) { // reached capacity - need to reallocate the arrays

			int[] tmpHash = new int[(nextChildIndex + 1)];
			PropertyContainer[] tmpChild = new PropertyContainer[nextChildIndex + 1];

			System.arraycopy(hashCodesChild, 0, tmpHash, 0, nextChildIndex);
			System.arraycopy(childArray, 0, tmpChild, 0, nextChildIndex);

			hashCodesChild = tmpHash;
			childArray = tmpChild;
		}

		// create space for insertion at position index

		for (int i = nextChildIndex; i > index; i--) {
			hashCodesChild[i] = hashCodesChild[i-1];
			childArray[i] = childArray[i-1];
	    }

		hashCodesChild[index] = container.getName().hashCode();
        childArray[index] = container;

        nextChildIndex++;

    }

	/**
     * Replace the PropertyContainer Object specified at index position of the PropertyContainer's internal array
	 * @param index index in the array to replace with container
     * @param container the child container we want to add. <br>
     */
    public void replaceChildArrayAtIndex(int index, PropertyContainer container) {

		// Only occupied slots 0 to nextChildIndex-1 can be replaced. Other indexes are logged.
		if ((index > -1) && (index < nextChildIndex)) {
			hashCodesChild[index] = container.getName().hashCode();
			childArray[index] = container;
		} else {
			Log.write("FullPropertyContainer::replaceChildArrayAtIndex(), Can not relace Child at index " + index,
					  "level=error");
		}

    }

	/**
     * Set the arrays hashCodesChild[] and childArray[] with the elements from the list
	 * @param list the list of containers
	 */
    public void setChildrenFromList(List list) {

		// Both arrays are sized exactly to the list, and the hash is always taken from getName.
		hashCodesChild = new int[list.size()];
		childArray = new PropertyContainer[list.size()];

		Iterator iter = list.iterator();
		nextChildIndex = 0;

		while (iter.hasNext()) {
			
			PropertyContainer cont = (PropertyContainer) iter.next();
			hashCodesChild[nextChildIndex] = cont.getName().hashCode();
			childArray[nextChildIndex] = cont;
			nextChildIndex++;

		}

	}

	/**
	 * Check to see if the parent array has been created
	 */
	public boolean isParentArraySet() {
		if (parentArray == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * default size for parent array
	 */
	public void setParentArray() {
		// Parent capacity starts at 1 and doubles: 1, 2, 4.
		parentArray = new PropertyContainer[1];
		parentArray[0] = null;
	}

	/**
	 * Adds the container to the array.
	 */
	public void addToParentArray(PropertyContainer container) {
		if (!isParentArraySet()) {
			setParentArray();
		}
		if (nextParentIndex == parentArray.length) {//reached capacity, reallocate and copy
			PropertyContainer[] tmpParent = new PropertyContainer[nextParentIndex * 2];

			System.arraycopy(parentArray, 0, tmpParent, 0, nextParentIndex);

			parentArray = tmpParent;
		}
		parentArray[nextParentIndex] = container;
		nextParentIndex++;
	}

	/**
	 * Retrieves the first parent.
	 */
	public PropertyContainer getFirstParent() {
		if (parentArray != null) {
			// May be null when no parent has been stored.
			return parentArray[0];
		}
		return null;

	}
	
	/**
	 * Removes the container from the array.
	 */
	public void removeFromParentArray(PropertyContainer  container) {
		if (parentArray == null) {
			return;
		}
		for (int i = 0; i < nextParentIndex; i++) {
			// Parents are matched with equals, and only the first match is removed. The shift runs
			// over the whole array length, the last slot is cleared, and the removed parent's
			// child count is decremented too.
			if (container.equals(parentArray[i])) {
				int j;
				for (j=i; j < (parentArray.length-1); j++) {
					parentArray[j] = parentArray[j+1];
				}
				parentArray[j] = null;
				container.decrementNextChildIndex(); 
				nextParentIndex--;
				break;
			}
		}
	}
		
	public List getParentList() {
        List obj = null;
        if (parentArray != null) {
            obj = new ArrayList();
            for (int i = 0; i < nextParentIndex; i++) {
                if (parentArray[i] != null) {
                    obj.add(parentArray[i]);
                }
            }
        }
        return obj;
    }

	/**
	 * Return the hashCodes array
	 */
	protected int[] getPropertyHashCodes() {
		return hashCodes;
	}
	
	/**
     * Decrements the nextChildIndex by 1.
     */
    public void decrementNextChildIndex() {
        // Only the counter changes. No array slot is cleared.
        nextChildIndex--;
    }
	
	/**
	 * Set lastAppended field to "" and typeCount field to -1
	 */
	public void resetCachedChildCount() {
		lastAppended="";
		typeCount = -1;
	}

	/**
	 * Not supported for FullPropertyContainer; only logs an error.
	 */
	public void addToPropertyArrayDirect(Property prop, int index) {
		Log.write("addToPropertyArrayDirect(Property prop, int index) is not allowed for FullPropertyContainer, Failure ", 
			       "level=error");
	}
	
	/**
	 * Decrements the nextParentIndex by 1.
	 */
	public void decrementNextParentIndex() {
		nextParentIndex--;
	}

	/**
	 * @param i int index of property array
	 * @return Property from property array at index, or null if no array exists
	 */
	protected Property getPropertyAtIndex(int i) {
		if (propArray != null) {
			// Within capacity, an index at or beyond nextPropertyIndex yields null.
			return propArray[i];
		}
		return null;
	}


}
