package com.jalririx.tc.core.pcm;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base interface for containers in the property tree.
 * PropertyContainers can hold references to other
 * property containers as well as list of properties and
 * have a parent-child relation ships with each other.
 * Each of the methods that belong to this interface
 * indicates what are all the functions available
 * for each container.
 *
 */
public interface PropertyContainer {
    /**
     * Copies data into current instance from the source instance.
     *
     * @param pc the source container
     */
    public void copy(PropertyContainer pc);
    /**
     * Copies the attributes of current instance from the source instance.
     *
     * @param pc the source container
     */
    public void copyAttributes(PropertyContainer pc);

    /**
     * Copies the children of current instance from the source instance.
     *
     * @param pc the source container
     */
    public void copyChildren(PropertyContainer pc);

    /**
     * Exact copy including recursive child containers and names.
     * @return the copy
     */
    public Object clone();

    /**
     * Exact copy including children and properties but only
     * excluding child containers.
     * @return the copy
     */
    public Object shallowClone();

    /**
     * Exact copy except that the instance id (handle) is changed for the clone.
     * @param clientId instance ID
     * @return the copy
     */
    public Object cloneAndSetInstanceId(int clientId);

    /**
     * Shallow copy except that the instance id (handle) is changed for the clone.
     * @param client_id instance ID
     * @return the copy
     */
    public Object shallowCloneAndSetInstanceId(int client_id);
    /**
     * Sets the instance id (handle) for this property container.
     * @param instanceId instance id
     * @return true if set to requested value, false otherwise
     */
    public boolean setInstanceId(int instanceId);

    /**
     * Sets the instance id (handle) for all recursive child property containers and
     * this property container.
     * @param instanceId instance id
     * @return true if set to requested value, false otherwise
     */
    public boolean setInstanceIdRecursively(int instanceId);

    /**
     * Adds a clone listener which will be notified of clone (i.e. copy) operation
     * involving this container hierarchy. The copy attempt listeners
     * get notified when <code>deepClone()</code> is called.
     *
     * @param listener clone listener
     */
    public void addCloneListener(CloneListener listener);

    /**
     * Notify property container clone listeners upon the deepClone of the
     * property container.
     *
     * @param original the original property container which was cloned
     */
    public void notifyListeners(PropertyContainer original);

    /**
     * Gets the property container name.
     *
     * @return name of property container
     */
    public String getName();

    /**
     * Sets the property container name.
     *
     * @param name property container name
     * @return true if name set, false otherwise
     */
    public boolean setName(String name);

    /**
     * Gets the property container type.
     *
     * @return property container type
     */
    public String getType();

    /**
     * Sets the property container type.
     *
     * @param type property container type
     * @return true if type set, false otherwise
     */
    public boolean setType(String type);

    /**
     * Gets the property container family.
     * In most implementations this is same as
     * property container type.
     *
     * @return property container family
     */
    public String getFamily();

    /**
     * Sets the property container family.
     *
     * @param family property container family
     * @return true if family set, false otherwise
     */
    public boolean setFamily(String family);

    /**
     *  Gets the property container with the given unique name.
     *  Unlike <code>getNamedChild(name)</code> with the respect
     *  to the current property container which searches for the name
     *  within its own container list, this method looks for the
     *  unique name within whole property container tree.
     *
     * @param name unique container name (e.g. project.protocol.host[DeviceUnderTest].device[RouterDutOne])
     * @return property container if found, null if not found
     */
    public PropertyContainer getPropertyContainer(String name);

    /**
     * Gets a list of all the properties this container holds.
     *
     * @return an iterator of properties
     */
    public Iterator getPropertyIterator();

    /**
     * Gets a list of provided type properties this container holds.
     *
     * @param propertyName property name
     * @return an iterator of properties that match the type
     */
    public Iterator getPropertyIteratorByType(String propertyName);

    /**
     * Gets an iterator to all children that are property containers
     * (note: properties are not included)
     *
     * @return iterator for child containers (none by default)
     */
    public Iterator getContainerIterator();

    /**
     * Gets an iterator to all children that are property containers
     * (note: properties are not included). The iterator will
     * be sorted based on the specified attribute.
     *
     * @param attributeName attribute name e.g. name
     * @return iterator for children (none by default)
     */
    public Iterator getContainerIteratorSorted(String attributeName);

    /**
     * Gets the parent container.
     *
     * @return the parent container, will be 'null' at top of tree
     */
    public PropertyContainer getParent();

    /**
     * Gets an iterator to all the parent containers
     *
     * @return iterator for parent containers (none by default)
     */
    public Iterator getParentIterator();

    /**
     * Gets number of parent containers
     *
     * @return number of parent containers (0 or 1 by default)
     */
    public int getParentCount();

    /**
     * Gets number of child containers
     *
     * @return number of child containers (0 by default)
     */
    public int getChildCount();

    /**
     * Gets the total number properties
     *
     * @return number of properties (0 by default)
     */
    public int getPropertyCount();
    /**
     * Enables the event generation.
     *
     * @param isEnabled if true, events will be posted.
     * @param clientId client id
     */
    public void setEventGenerationEnabled(boolean isEnabled, int clientId);

    /**
     * Add a reference.
     */
    public void addRef();

    /**
     * get a reference.
     */
    public int getRef();

    /**
     * release a reference. This causes the embedded property
     *  container to be destroyed.
     */
    public void release();





    /**
     * checks if the property container generates the events
     */
    public boolean isEventGenerationEnabled();


    /**
     * enables (or disables) the events for embedded property containers
     */
    public void setEventGenerationEnabledRecursively(boolean isEnabled);


    /**
     * @return true if the property container
     * can be modified by a client.
     */
    public boolean isWritable();

    /**
     * Get the snapshot id corresponding to
     * this object.
     */
    public int getInstanceId();

    /**
     * Checks whether the property container contains a property
     * with the name given.
     *
     * @param propertyName property name
     * @return true if the property is found, false otherwise
     */
    public boolean containsProperty(String propertyName);
    /**
     * Checks whether the property container contains a container
     * with the name given.
     *
     * @param containerName container name
     * @return true if the container name is found, false otherwise
     */
    public boolean containsContainer(String containerName);
    /**
     * Append the given property to the property container.
     *
     * @param property the property that should be added to the property container
     * @return true if the property is added, false otherwise
     */
    public boolean appendProperty(Property property);

    /**
     * Create the property list of the given size. The propertyList size is set to the current index and not the max
     * size.
     *
     * @param maxIndex the maximum index value
     */
    public void createPropListOfSize(int maxIndex);
    /**
     * create the child container list of the given size.
     *
     * @param maxIndex the maximum index value
     */
    public void createChildListOfSize(int maxIndex);

    /**
     * Inserts the given property before the specified property.
     *
     * @param newProp the property which will be inserted
     * @param beforeThisProp the property before which the new property will be inserted
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertBefore(Property newProp, Property beforeThisProp);

    /**
     * Inserts the given property after the specified property.
     *
     * @param newProp the property which will be inserted
     * @param afterThisProp the property after which the new property will be inserted
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertAfter(Property newProp, Property afterThisProp);

    /**
     * Append the given container to the property container's container list.
     * The property container must be valid.
     *
     * @param pc the property container that should be added to the property container
     * @return true if the property container is added, false otherwise
     */
    public boolean appendPropertyContainer(PropertyContainer pc);

    /**
     * Append the given container to the property container's container list
     * without a reference to the parent.
     * The property container must be valid.
     *
     * @param pc the property container that should be added to the property container
     * @return true if the property container is added, false otherwise
     */
    public boolean appendNoParentRef(PropertyContainer pc);

    /**
     * Validates the container with respect to its relationship with current property
     * container. The up and down relationships are validated based on the parameter value.
     * @param pc property container to add
     * @param name name of the relation using the add
     * @param forward if true, add down relation will be validated else if false, up relationship will be
     * validated
     * @return true if operation is valid, false otherwise
     */
    public boolean validateAddContainer(PropertyContainer pc, String name,
                                        boolean forward);

    /**
     * Validates the container with respect to its up and down
     * relationships with current property container.
     *
     * @param pc property container to add
     * @param name name of the relation using the add
     * @return true if both the relations are valid.
     */
    public boolean validateAddContainer(PropertyContainer pc, String name);

    /**
     * Inserts the given container before the specified container.
     *
     * @param newChild the container which will be inserted
     * @param beforeThis the container before which the new container
     * will be inserted
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertContainerBefore(PropertyContainer newChild, PropertyContainer beforeThis);

    /**
     * Inserts the given container before the specified container without
     * a reference to the parent.
     *
     * @param newChild the container which will be inserted
     * @param beforeThis the container before which the new container
     * will be inserted
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertBeforeNoParentRef(PropertyContainer newChild, PropertyContainer beforeThis);


    /**
     * Inserts the given container before the specified container.
     *
     * @param newChild the container which will be inserted
     * @param beforeThis the container before which the new container
     * will be inserted
     * @param copy flag to indicate if a copy is done
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertContainerBefore(PropertyContainer newChild, PropertyContainer beforeThis, boolean copy);

    /**
     * Inserts the given container after the specified container.
     *
     * @param newChild the container which will be inserted
     * @param afterThis the container after which the new container
     * will be inserted
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertContainerAfter(PropertyContainer newChild, PropertyContainer afterThis);

    /**
     * Inserts the given container after the specified container without
     * a reference to the parent.
     *
     * @param newChild the container which will be inserted
     * @param afterThis the container after which the new container
     * will be inserted
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertAfterNoParentRef(PropertyContainer newChild, PropertyContainer afterThis);

    /**
     * Inserts the given container after the specified container.
     *
     * @param newChild the container which will be inserted
     * @param afterThis the container after which the new container
     * will be inserted
     * @param copy flag to indicate if a copy is done
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertContainerAfter(PropertyContainer newChild, PropertyContainer afterThis, boolean copy);

    /**
     * Gets the property with the given name in the list.
     *
     * @param propertyName property name
     * @return property if found, null if not found
     */
    public Property getProperty(String propertyName);

    /**
     * Removes the property container with the given name from
     * the list and calls delete on that particular container.
     *
     * @param containerName property container name
     * @return true if the container is deleted, false otherwise
     */
    public boolean removePropertyContainer(String containerName);

    /**
     * Removes or deletes all child containers.
     *
     * @param performRemove true to remove, false to delete
     * @return true indicates success
     */
    public boolean removeOrDeleteAll(boolean performRemove);

    /**
     * Removes all the property container children.
     *
     * @return true if all the children are removed, false otherwise
     */
    public boolean removeAllChildren();
     /**
     * Deletes all the property container children.
     *
     * @return true if all the children are deleted, false otherwise
     */
    public boolean deleteAllChildren();

    /**
     * Validates if the container can be removed.
     * @param name property container name
     * @return true if it can be removed, else false
     */
    public boolean validateRemoveContainer(String name);

    /**
     * Deletes and unlinks the property container from the list without
     * validation and it is done as part implict delete of parent property
     * container.
     *
     * @param name property container name
     * @return true if delete is successful, false otherwise
     */
    public boolean deletePropertyContainer(String name);

    /**
     * Parse the XML data into this property container.
     *
     * @param elem element (from XML) for pc
     * @return true if element parsed, false otherwise
     */
    public boolean parseElementInfo(Element elem);

    /**
     * return the XML repr of the property container.
     *
     * @return XML string
     */
    public String toString();

    /**
     * Gets the total number containers of given type.
     *
     * @param childType property container type e.g. host
     * @return number of containers of the given type
     */
    public int getContainerCountByType(String childType);

    /**
     * Gets an iterator of containers of given type.
     *
     * @param childType property container type e.g. host
     * @return iterator of containers of given type
     */
    public Iterator getContainerIteratorByType(String childType);

    /**
     * Gets an iterator of sorted containers of given type.
     *
     * @param type property container type e.g. host
     * @param sortAttr attribute to sort e.g. name
     * @return iterator of containers of given type
     */
    public Iterator getContainerIteratorByTypeSorted(String type,
            String sortAttr);

    /**
     * Gets an iterator of the child container types.
     *
     * @return iterator of container types
     */
    public Iterator getContainerTypesIterator();

    /**
     * Gets an iterator to parents of the given type.
     *
     * @param type parent type, can be null to get all types
     * @return iterator of parent containers
     */
    public Iterator getParentIteratorByType(String type);

    /**
     * Gets a parent of the given type. This method is a shortcut
     * where only the first parent is returned.
     *
     * @param type parent type, can be null to get all types
     * @return parent container
     */
    public PropertyContainer getParentByType(String type);

    /**
     * Gets the index of the child property container.
     *
     * @param pc child property container object
     * @return index
     */
    public int getChildIndex(PropertyContainer pc);

    /**
     * Gets the root property container for this container.
     *
     * @return property container
     */
    public PropertyContainer getRoot();
    /**
     * Gets the maximum depth between this and a root property
     * container.
     *
     * @return max depth
     */
    public int getGreatestDepth();
    /**
     * Determines if the parent reference array is initialized.
     *
     * @return true if array is set, false otherwise
     */
    public boolean isParentArraySet();

    /**
     * Sets array of parents.
     */
    public void setParentArray();

    /**
     * Appends a parent to the parent list.
     *
     * @param parent parent container
     */
    public void addToParentArray(PropertyContainer parent);

    /**
     * Removes a parent from the parent list.
     *
     * @param parent parent container
     */
    public void removeFromParentArray(PropertyContainer parent);

    /**
     * Copies properties and attributes to current container from
     * the specified container.
     *
     * @param pc source container
     */
    public void copyPropertyAttributes(PropertyContainer pc);

    /**
     * Cache the type of PC appended last.
     *
     * @param child child container
     */
    public void cacheAppendedType(PropertyContainer child);

    /**
     * Gets the cached count of containers for give type.
     *
     * @param type container type
     * @return count of containers, -1 if unknown
     */
    public int getCachedCount(String type);

/**
 * Sets the last appended count of containers for give type.
 *
 * @param type container type
 * @param count last count
 */
    public void setLastAppendCount(String type, int count);

    /**
     * Deletes or removes every child container. Here true means delete and false means remove, the
     * reverse of removeOrDeleteAll, where true means remove.
     */
    public boolean deleteOrRemoveAllChildren(boolean isDelete);

    /**
     * Like deleteOrRemoveAllChildren but limited to children of the given type. The flag keeps the
     * same polarity: true to delete, false to remove.
     */
    public boolean deleteOrRemoveAllChildrenOfType(String type, boolean isDelete);

    /**
     * Deletes only the children of the given type. It is paired with removeAllChildrenOfType,
     * which removes the same selection instead.
     */
    public boolean deleteAllChildrenOfType(String type);

    /**
     * Removes only the children of the given type. The adapter returns false from this and from
     * every related type-filtered call.
     */
    public boolean removeAllChildrenOfType(String type);

    /**
     * Reports whether the child array exists yet. The adapter answers false here but true from
     * isParentArraySet, so the two arrays cannot be assumed to be in the same state.
     */
    public boolean isChildArraySet();

    /**
     * Creates the child array. Callers can check isChildArraySet first to decide whether this is
     * still needed.
     */
    public void setChildArray();

    /**
     * The index is passed as a String, not as the int position that addToPropertyArrayDirect
     * takes.
     */
    public void addToChildArray(PropertyContainer child, String index);

    /**
     * Returns nothing, so callers cannot tell from this call whether a child with that name was
     * present.
     */
    public void removeNamedChild(String name);

    /**
     * Sets the size of the child array. createChildListOfSize, by contrast, is given a maximum
     * index.
     */
    public void setChildArraySize(int size);

    /**
     * Checks the child array for the given name. The adapter always answers false.
     */
    public boolean containsNamedChild(String name);

    /**
     * Iterates this container's direct children. The adapter returns an empty iterator, never
     * null, so callers can loop without a null check.
     */
    public Iterator getChildIterator();

    /**
     * Looks up a direct child by name within this container only. For a dotted unique name
     * spanning the tree, use getPropertyContainer. Returns null when nothing matches.
     */
    public PropertyContainer getNamedChild(String name);

    /**
     * The List is raw, so the element type of the children is not enforced by the signature.
     */
    public void setChildrenFromList(List children);

    /**
     * Reports whether the property array exists. The adapter answers false, matching
     * isChildArraySet.
     */
    public boolean isPropertyArraySet();

    /**
     * Creates the property array. setPropArrayToNull drops it again.
     */
    public void setPropertyArray();

    /**
     * Appends to the end of the property array, unlike addToPropertyArrayDirect, which takes an
     * explicit index.
     */
    public void addToPropertyArray(Property prop);

    /**
     * Returns the position of the named property in the property array, or -1 when it is not
     * present.
     */
    public int getPropertyIndex(String name);

    /**
     * Removes by object and returns nothing. The String overload below removes by name and reports
     * success as a boolean.
     */
    public void removeProperty(Property prop);

    /**
     * Sets the size of the property array. createPropListOfSize instead sets the list size to the
     * current index rather than the maximum.
     */
    public void setPropertyArraySize(int size);

    /**
     * Removes a property by name. Returns true only when something was removed.
     */
    public boolean removeProperty(String propertyName);

    /**
     * Clones the whole container tree.
     *
     * @return new root of cloned tree
     */
    public PropertyContainer deepClone();

    /**
     * Deletes and unlinks parents from this container.
     */
    public void deLinkParents();

    /**
     * Deletes containers from root to leaf in entire recursive hierarchy.
     *
     */
    public void deleteRecursively();

    /**
     * Gets the structure template.
     *
     * @return structure template
     */
    public StructureTemplate getStructureTemplate();

    /**
     * method to perform validation for add and remove operations using
     * the 'relation'.
     * @param pc
     * @param relation
     * @return true if the operation is valid, false otherwise
     */
    public boolean validateAddOrRemove(PropertyContainer pc, int relation);

    /**
     * validate the property attributes using the information from its PropertyInfo to see if the value
     * can be set for this property.
     * @param prop
     * @return true if the property is valid, false otherwise
     */
    public boolean validateAppendProp(Property prop);

    /**
     * Companion to validateAppendProp for the same property. The adapter accepts every property in
     * both, so an override must return false to reject one.
     */
    public boolean validateAppendPropUsingPK(Property prop);
    /**
     * Internal function to help insert setter functions.
     *
     * @param newProp property to be inserted
     * @param refProp reference property
     * @param type type of insert
     * @return true if insert was successful; false otherwise
     */
    public boolean insertHelper(Property newProp, Property refProp, int type);

    /**
     * Gets the total number relation of provided type.
     *
     * @param relationName relation name e.g. host_list
     * @return number of relations of the given type
     */
    public int getContainerCountByParentRelationType(String relationName);

    /**
     * let the derived property container overload this method
     * to return a customized Primary key.
     * @return the primary key
     */
    public PrimaryKey getPrimaryKey();

    /**
     * let the derived property container overload this method
     * to return a customized key value.
     * @return the key value
     */
    public String getKeyValue();

    /**
     * Validates a container added without an instance id. Unlike the other add validations, the
     * adapter default here is true.
     */
    public boolean validateAddContainerWithoutId(PropertyContainer pc);

    /**
     * Returns the reference Structure for this container, or null if none exists; see
     * setRefIfNull.
     */
    public Structure getRefPC();
    /**
     * Meant to create the reference Structure only when getRefPC would return null.
     */
    public void setRefIfNull();
    /**
     * Moves the next child index back by one. decrementNextParentIndex is the parent-side
     * counterpart.
     */
    public void decrementNextChildIndex();
    /**
     * Resets the cached child count. getCachedCount reports -1 while a count is unknown.
     */
    public void resetCachedChildCount();
    public void decrementNextParentIndex();
    public Property getNamedPropertyForReadOnly(String name);
    /**
     * Reads a value as a string for the given instance id. The adapter returns null.
     */
    public String getPropertyValueByName(String name,int instanceId);
    /**
     * Int variant. The adapter returns -1, which is also a legal int value, so -1 alone does not
     * show that the property was missing.
     */
    public int getIntPropertyValueByName(String name, int instanceId);
    /**
     * Long variant, with the same -1 caveat as the int variant.
     */
    public long getLongPropertyValueByName(String name,int instanceId);
    /**
     * Boolean variant. False is returned for a false value and, in the adapter, for any name.
     */
    public boolean getBoolPropertyValueByName(String name,int instanceId);
    /**
     * The adapter returns null here rather than an empty iterator, so callers must check for null
     * before looping.
     */
    public Iterator getNonDefaultPropertyIterator();
    /**
     * Stores a property at an explicit index instead of appending it.
     */
    public void addToPropertyArrayDirect(Property prop, int index);
    /**
     * The adapter returns null here, not an empty iterator, so check before use.
     */
    public Iterator getCommandIterator();
    /**
     * Drops the property array reference. This is the reverse of setPropertyArray.
     */
    public void setPropArrayToNull();
    /**
     * The adapter always answers false, and setWindowed ignores its argument, so this never
     * changes there.
     */
    public boolean isWindowed();
    public void setWindowed(boolean isWindowed);
	/**
	 * Same as getNonDefaultPropertyIterator but without the name property. The adapter also
	 * returns null here.
	 */
	public Iterator getNonDefaultPropertyIteratorWithoutNameProp();
}
