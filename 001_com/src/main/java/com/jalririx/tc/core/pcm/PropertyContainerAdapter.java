package com.jalririx.tc.core.pcm;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class implements the PropertyContainer interface providing stub
 * implementations for the operations.
 * 
 */
public class PropertyContainerAdapter implements PropertyContainer {
	/**
	 * The only state the adapter keeps. Every instance-id setter writes it and getInstanceId reads
	 * it back; all other getters return fixed values.
	 */
	protected int instanceId;

	/**
	 * Copies data into current instance from the source instance.
	 * 
	 * @param pc
	 *            the source container
	 */
	public void copy(PropertyContainer pc) {
	}

	/**
	 * Copies the attributes of current instance from the source instance.
	 * 
	 * @param pc
	 *            the source container
	 */
	public void copyAttributes(PropertyContainer pc) {
	}

	/**
	 * Copies the children of current instance from the source instance.
	 * 
	 * @param pc
	 *            the source container
	 */
	public void copyChildren(PropertyContainer pc) {
	}

	/**
	 * Exact copy including recursive child containers and names.
	 * 
	 * @return the copy
	 */
	public Object clone() {
		// Object.clone throws CloneNotSupportedException unless the runtime class implements
		// Cloneable. The exception is swallowed, so null is returned in that case and callers must
		// check for it.
		Object ret = null;
		try {
			ret = super.clone();
		} catch (CloneNotSupportedException ignored) {
		}
		return ret;
	}

	/**
	 * Exact copy including children and but excluding child containers.
	 * 
	 * @return the copy
	 */
	public Object shallowClone() {
		// Same body as clone. The adapter holds no child containers, so the shallow and full
		// copies are the same field-for-field copy.
		Object ret = null;
		try {
			ret = super.clone();
		} catch (CloneNotSupportedException ignored) {
		}
		return ret;
	}

	/**
	 * Exact copy except that the instance id (handle) is changed for the clone.
	 * 
	 * @param instanceId
	 *            instance ID
	 * @return the copy
	 */
	public Object cloneAndSetInstanceId(int instanceId) {
		Object ret = null;
		try {
			ret = super.clone();
		} catch (CloneNotSupportedException ignored) {
		}
		if (ret != null) {
			((PropertyContainerAdapter) ret).instanceId = instanceId;
		}
		return ret;
	}

	/**
	 * Shallow copy except that the instance id (handle) is changed for the
	 * clone.
	 * 
	 * @param instanceId
	 *            instance ID
	 * @return the copy
	 */
	public Object shallowCloneAndSetInstanceId(int instanceId) {
		// Delegates to the full variant, so the shallow and full id-setting clones behave
		// identically here.
		return cloneAndSetInstanceId(instanceId);
	}

	/**
	 * Sets the instance id (handle) for this property container.
	 * 
	 * @param instanceId
	 *            instance id
	 * @return true if set to requested value, false otherwise
	 */
	public boolean setInstanceId(int instanceId) {
		// Always reports success. No range check is made, so zero and negative ids are stored as
		// given.
		this.instanceId = instanceId;
		return true;
	}

	/**
	 * Sets the instance id (handle) for all recursive child property containers
	 * and this property container.
	 * 
	 * @param instanceId
	 *            instance id
	 * @return true if set to requested value, false otherwise
	 */
	public boolean setInstanceIdRecursively(int instanceId) {
		// The adapter has no children, so the recursive form reduces to setting this instance's
		// id.
		this.instanceId = instanceId;
		return true;
	}

	/**
	 * Adds a clone listener which will be notified of clone (i.e. copy)
	 * operation involving this container hierarchy. The copy attempt listeners
	 * get notified when <code>deepClone()</code> is called.
	 * 
	 * @param listener
	 *            clone listener
	 */
	public void addCloneListener(CloneListener listener) {
	}

	/**
	 * Notify property container clone listeners upon the deepClone of the
	 * property container.
	 * 
	 * @param original
	 *            the original property container which was cloned
	 */
	public void notifyListeners(PropertyContainer original) {
	}

	/**
	 * Gets the property container name.
	 * 
	 * @return name of property container
	 */
	public String getName() {
		// Returns an empty string rather than null, so callers can compare or concatenate without
		// a null check. setName stores nothing, so this never changes.
		return "";
	}

	/**
	 * Sets the property container name.
	 * 
	 * @param s
	 *            property container name
	 * @return true if name set, false otherwise
	 */
	public boolean setName(String s) {
		return false;
	}

	/**
	 * Gets the property container type.
	 * 
	 * @return property container type
	 */
	public String getType() {
		// As with getName, setType stores nothing, so the empty type never changes. getFamily
		// follows the same pattern.
		return "";
	}

	/**
	 * Sets the property container type.
	 * 
	 * @param s
	 *            property container type
	 * @return true if type set, false otherwise
	 */
	public boolean setType(String s) {
		return false;
	}

	/**
	 * Gets the property container family. In most implementations this is same
	 * as property container type.
	 * 
	 * @return property container family
	 */
	public String getFamily() {
		return "";
	}

	/**
	 * Sets the property container family.
	 * 
	 * @param s
	 *            property container family
	 * @return true if family set, false otherwise
	 */
	public boolean setFamily(String s) {
		return false;
	}

	/**
	 * Gets the property container with the given unique name. Unlike <code>getNamedChild(uniqueName)</code>
	 * with the respect to the current property container which searches for the
	 * <i>uniqueName</i> within its own container list, this method looks for the
	 * unique name within whole property container tree.
	 * 
	 * @param str Uniquliy identifying property container name in the property tree
	 *        ( e.g. project.protocol.host[DeviceUnderTest].device[RouterDutOne] )
	 * @return property container if found, null if not found
	 */
	public PropertyContainer getPropertyContainer(String str) {
		// The tree-wide lookup finds nothing in the adapter, whatever the name.
		return null;
	}

	/**
	 * Gets a list of all the properties this container holds.
	 * 
	 * @return an iterator of properties
	 */
	public Iterator getPropertyIterator() {
		// Returns EmptyIterator.getInstance() instead of null, so callers can loop directly. The
		// same holds for the container, parent and type iterators here.
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets a list of provided type properties this container holds.
	 * 
	 * @param propertyName
	 *            property name
	 * @return an iterator of properties that match the type
	 */
	public Iterator getPropertyIteratorByType(String propertyName) {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets an iterator to all children that are property containers (note:
	 * properties are not included)
	 * 
	 * @return iterator for child containers (none by default)
	 */
	public Iterator getContainerIterator() {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets an iterator to all children that are property containers (note:
	 * properties are not included). The iterator will be sorted based on the
	 * specified attribute.
	 * 
	 * @param attributeName
	 *            attribute name e.g. name
	 * @return iterator for children (none by default)
	 */
	public Iterator getContainerIteratorSorted(String attributeName) {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets the parent container.
	 * 
	 * @return the parent container, will be 'null' at top of tree
	 */
	public PropertyContainer getParent() {
		// Matches the rule that the top of the tree has no parent, so every adapter looks like a
		// root to getParent. getRoot, however, returns null rather than this.
		return null;
	}

	/**
	 * Gets an iterator to all the parent containers
	 * 
	 * @return iterator for parent containers (none by default)
	 */
	public Iterator getParentIterator() {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets number of parent containers
	 * 
	 * @return number of parent containers (0 by default)
	 */
	public int getParentCount() {
		// Kept consistent with the empty parent iterator. getChildCount likewise reports 0 to
		// match the empty child iterators.
		return 0;
	}

	/**
	 * Gets number of child containers
	 * 
	 * @return number of child containers (0 by default)
	 */
	public int getChildCount() {
		return 0;
	}

	/**
	 * Gets the total number properties
	 * 
	 * @return number of properties (0 by default)
	 */
	public int getPropertyCount() {
		return 0;
	}

	/**
	 * Enables the event generation.
	 * 
	 * @param flag
	 *            if true, events will be posted.
	 * @param clientId
	 *            client id
	 */
	public void setEventGenerationEnabled(boolean flag, int clientId) {
	}

	/**
	 * Add a reference.
	 */
	public void addRef() {
	}

	/**
	 * get a reference.
	 */
	public int getRef() {
		// Returns -1 while addRef and release do nothing, so the count never moves.
		return -1;
	}

	/**
	 * release a reference. This causes the embedded property container to be
	 * destroyed.
	 */
	public void release() {
	}

	/**
	 * gets the event generation status
	 */
	public boolean isEventGenerationEnabled() {
		// Event generation stays off, because setEventGenerationEnabled and its recursive form
		// ignore their arguments.
		return false;
	}

	/**
	 * enables (or disables) the events for embedded property containers
	 */
	public void setEventGenerationEnabledRecursively(boolean isEnabled) {
	}

	/**
	 * @return true if the property container can be modified by a client.
	 */
	public boolean isWritable() {
		// Reports writable even though every setter, append and insert here returns false without
		// storing anything.
		return true;
	}

	/**
	 * Get the snapshot id corresponding to this object.
	 */
	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * Checks whether the property container contains a property with the name
	 * given.
	 * 
	 * @param s
	 *            property name
	 * @return true if the property is found, false otherwise
	 */
	public boolean containsProperty(String s) {
		return false;
	}

	/**
	 * Checks whether the property container contains a container with the name
	 * given.
	 * 
	 * @param s
	 *            container name
	 * @return true if the child container is found, false otherwise
	 */
	public boolean containsContainer(String s) {
		return false;
	}

	/**
	 * Append the given property to the property container.
	 * 
	 * @param property
	 *            the property that should be added to the property container
	 * @return true if the property is added, false otherwise
	 */
	public boolean appendProperty(Property property) {
		// Rejects every property, while validateAppendProp accepts it.
		return false;
	}

	/**
	 * Create the property list of the given size. The propertyList size is set
	 * to the current index and not the maxIndex.
	 * 
	 * @param maxIndex
	 *            the maximum index value
	 */
	public void createPropListOfSize(int maxIndex) {
	}

	/**
	 * Create the child container list of the given size.
	 * 
	 * @param maxIndex
	 *            the maximum index value
	 */
	public void createChildListOfSize(int maxIndex) {
	}

	/**
	 * Inserts the given property before the specified property.
	 * 
	 * @param newProp
	 *            the property which will be inserted
	 * @param beforeThisProp
	 *            the property before which the new property will be inserted
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertBefore(Property newProp, Property beforeThisProp) {
		return false;
	}

	/**
	 * Inserts the given property after the specified property.
	 * 
	 * @param newProp
	 *            the property which will be inserted
	 * @param afterThisProp
	 *            the property after which the new property will be inserted
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertAfter(Property newProp, Property afterThisProp) {
		return false;
	}

	/**
	 * Append the given container to the property container's container list.
	 * The property container must be valid.
	 * 
	 * @param pc
	 *            Property container to add
	 * @return true if the property container is added, false otherwise
	 */
	public boolean appendPropertyContainer(PropertyContainer pc) {
		return false;
	}

	/**
	 * Append the given container to the property container's container list.
	 * The property container must be valid. The reference is not made for
	 * the parent.
	 * 
	 * @param pc
	 *            Property container to add
	 * @return true if the property container is added, false otherwise
	 */
	public boolean appendNoParentRef(PropertyContainer pc) {
		return false;
	}

	/**
	 * Validates the container with respect to its relationship with current
	 * property container. The up and down relationships are validated based on
	 * the parameter value.
	 * 
	 * @param pc
	 *            property container to add
	 * @param name
	 *            name of the relation using the add
	 * @param addUp
	 *            add up flag
	 * @return true if operation is valid, false otherwise
	 */
	public boolean validateAddContainer(PropertyContainer pc, String name,
			boolean addUp) {
		// Rejects every add whichever direction is asked. The two-argument overload does the same.
		return false;
	}

	/**
	 * Validates the container with respect to its up and down relationships
	 * with current property container.
	 * 
	 * @param pc
	 *            property container to add
	 * @param name
	 *            name of the relation using the add
	 * @return true if both the relations are valid.
	 */
	public boolean validateAddContainer(PropertyContainer pc, String name) {
		return false;
	}

	/**
	 * Inserts the given container before the specified container.
	 * 
	 * @param newChild
	 *            the container which will be inserted
	 * @param beforeThis
	 *            the container before which the new container will be inserted
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertContainerBefore(PropertyContainer newChild,
			PropertyContainer beforeThis) {
		// All insert-before and insert-after variants report failure and leave both containers
		// untouched. This holds with or without a parent reference or copy flag.
		return false;
	}

	/**
	 * Inserts the given container before the specified container without a
	 * reference to the parent.
	 * 
	 * @param newChild
	 *            the container which will be inserted
	 * @param beforeThis
	 *            the container before which the new container will be inserted
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertBeforeNoParentRef(PropertyContainer newChild,
			PropertyContainer beforeThis) {
		return false;
	}

	/**
	 * Inserts the given container before the specified container.
	 * 
	 * @param newChild
	 *            the container which will be inserted
	 * @param beforeThis
	 *            the container before which the new container will be inserted
	 * @param copy
	 *            flag to indicate if a copy is done
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertContainerBefore(PropertyContainer newChild,
			PropertyContainer beforeThis, boolean copy) {
		return false;
	}

	/**
	 * Inserts the given container after the specified container.
	 * 
	 * @param newChild
	 *            the container which will be inserted
	 * @param afterThis
	 *            the container after which the new container will be inserted
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertContainerAfter(PropertyContainer newChild,
			PropertyContainer afterThis) {
		return false;
	}

	/**
	 * Inserts the given container after the specified container without a
	 * reference to the parent.
	 * 
	 * @param newChild
	 *            the container which will be inserted
	 * @param afterThis
	 *            the container after which the new container will be inserted
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertAfterNoParentRef(PropertyContainer newChild,
			PropertyContainer afterThis) {
		return false;
	}

	/**
	 * Inserts the given container after the specified container.
	 * 
	 * @param newChild
	 *            the container which will be inserted
	 * @param afterThis
	 *            the container after which the new container will be inserted
	 * @param copy
	 *            flag to indicate if a copy is done
	 * @return true if the insertion was successful, false otherwise
	 */
	public boolean insertContainerAfter(PropertyContainer newChild,
			PropertyContainer afterThis, boolean copy) {
		return false;
	}

	/**
	 * Gets the property with the given name in the list.
	 * 
	 * @param propertyName
	 *            property name
	 * @return property if found, null if not found
	 */
	public Property getProperty(String propertyName) {
		return null;
	}

	/**
	 * Removes the property with the given name from the property list.
	 * 
	 * @param propertyName
	 *            property name
	 * @return true if successfully removed, otherwise false
	 */
	public boolean removeProperty(String propertyName) {
		// Nothing is ever stored, so there is never anything to remove.
		return false;
	}

	/**
	 * Removes the property container with the given name from the list and
	 * calls delete on that particular container.
	 * 
	 * @param containerName
	 *            property container name
	 * @return true if the container is deleted, false otherwise
	 */
	public boolean removePropertyContainer(String containerName) {
		return false;
	}

	/**
	 * Removes or deletes all child containers.
	 * 
	 * @param performRemove
	 *            true to remove, false to delete
	 * @return true indicates success
	 */
	public boolean removeOrDeleteAll(boolean performRemove) {
		// Here true means remove. deleteOrRemoveAllChildren uses the opposite polarity with
		// isDelete.
		return false;
	}

	/**
	 * Removes all the property container children.
	 * 
	 * @return true if all the children are removed, false otherwise
	 */
	public boolean removeAllChildren() {
		return false;
	}

	/**
	 * Deletes all the property container children.
	 * 
	 * @return true if all the children are deleted, false otherwise
	 */
	public boolean deleteAllChildren() {
		return false;
	}

	/**
	 * Validates if the container can be removed.
	 * 
	 * @param containerName
	 *            property container name
	 * @return true if it can be removed, else false
	 */
	public boolean validateRemoveContainer(String containerName) {
		return false;
	}

	/**
	 * Deletes and unlinks the property container from the list without
	 * validation and it is done as part implict delete of parent property
	 * container.
	 * 
	 * @param containerName
	 *            property container name
	 * @return true if delete is successful, false otherwise
	 */
	public boolean deletePropertyContainer(String containerName) {
		return false;
	}

	/**
	 * Parse the XML data into this property container.
	 * 
	 * @param elem
	 *            element (from XML) for pc
	 * @return true if element parsed, false otherwise
	 */
	public boolean parseElementInfo(Element elem) {
		// No XML is read; the element is ignored and false is reported.
		return false;
	}

	/**
	 * return the XML repr of the property container.
	 * 
	 * @return XML string
	 */
	public String toString() {
		// Returns an empty string rather than an XML form, since nothing is held.
		return "";
	}

	/**
	 * Gets the total number containers of given type.
	 * 
	 * @param childType
	 *            property container type e.g. host
	 * @return number of containers of the given type
	 */
	public int getContainerCountByType(String childType) {
		return 0;
	}

	/**
	 * Gets an iterator of containers of given type.
	 * 
	 * @param childType
	 *            property container type e.g. host
	 * @return iterator of containers of given type
	 */
	public Iterator getContainerIteratorByType(String childType) {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets an iterator of sorted containers of given type.
	 * 
	 * @param type
	 *            property container type e.g. host
	 * @param sortAttr
	 *            attribute to sort e.g. name
	 * @return iterator of containers of given type
	 */
	public Iterator getContainerIteratorByTypeSorted(String type, String sortAttr) {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets an iterator of the child container types.
	 * 
	 * @return iterator of container types
	 */
	public Iterator getContainerTypesIterator() {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets an iterator to parents of the given type.
	 * 
	 * @param type
	 *            parent type, can be null to get all types
	 * @return iterator of parent containers
	 */
	public Iterator getParentIteratorByType(String type) {
		return EmptyIterator.getInstance();
	}

	/**
	 * Gets a parent of the given type. This method is a shortcut where only the
	 * first parent is returned.
	 * 
	 * @param type
	 *            parent type, can be null to get all types
	 * @return parent container
	 */
	public PropertyContainer getParentByType(String type) {
		return null;
	}

	/**
	 * Gets the index of the child property container.
	 * 
	 * @param child
	 *            child property container object
	 * @return index
	 */
	public int getChildIndex(PropertyContainer child) {
		// -1 marks a child that is not found. With no children, every lookup ends here.
		return -1;
	}

	/**
	 * Gets the root property container for this container.
	 * 
	 * @return property container
	 */
	public PropertyContainer getRoot() {
		return null;
	}

	/**
	 * Gets the maximum depth between this and a root property container.
	 * 
	 * @return max depth
	 */
	public int getGreatestDepth() {
		return 0;
	}

	/**
	 * Determines if the parent reference array is initialized.
	 * 
	 * @return true if array is set, false otherwise
	 */
	public boolean isParentArraySet() {
		// Unlike isChildArraySet and isPropertyArraySet, which return false, this returns true.
		// Callers that check first therefore never call setParentArray on an adapter.
		return true;
	}

	/**
	 * Sets array of parents.
	 */
	public void setParentArray() {
	}

	/**
	 * Appends a parent to the parent list.
	 * 
	 * @param parent
	 *            parent container
	 */
	public void addToParentArray(PropertyContainer parent) {
	}

	/**
	 * Removes a parent from the parent list.
	 * 
	 * @param parent
	 *            parent container
	 */
	public void removeFromParentArray(PropertyContainer parent) {
	}

	/**
	 * Copies properties and attributes to current container from the specified
	 * container.
	 * 
	 * @param pc
	 *            source container
	 */
	public void copyPropertyAttributes(PropertyContainer pc) {
	}

	/**
	 * Cache the type of PC appended last.
	 * 
	 * @param pc
	 *            child container
	 */
	public void cacheAppendedType(PropertyContainer pc) {
	}

	/**
	 * Gets the cached count of containers for give type.
	 * 
	 * @param type
	 *            container type
	 * @return count of containers, -1 if unknown
	 */
	public int getCachedCount(String type) {
		// -1 means the count is unknown. setLastAppendCount records nothing, so this never
		// changes.
		return -1;
	}

	/**
	 * Sets the last appended count of containers for give type.
	 * 
	 * @param type
	 *            container type
	 * @param index
	 *            last count
	 */
	public void setLastAppendCount(String type, int index) {
	}

	/**
	 * Creates a property list of specified size.
	 * 
	 * @param list
	 *            the property list size
	 */
	public void setPropertyListOfSize(int list) {
	}

	/**
	 * Clones the whole container tree.
	 *
	 * @return new root of cloned tree
	 */
	public PropertyContainer deepClone() {
		// Returns null, so no copy is made. notifyListeners does nothing here either.
		return null;
	}

	/**
	 * Deletes and unlinks parents from this container.
	 */
	public void deLinkParents() {
	}

	/**
	 * Deletes containers from root to leaf in entire recursive hierarchy.
	 * 
	 */
	public void deleteRecursively() {
	}

	/**
	 * Gets the structure template.
	 * 
	 * @return structure template
	 */
	public StructureTemplate getStructureTemplate() {
		return null;
	}

	/**
	 * method to perform validation for add and remove operations using the
	 * 'relation'.
	 * 
	 * @param pc
	 * @param relation
	 * @return true if the operation is valid, false otherwise
	 */
	public boolean validateAddOrRemove(PropertyContainer pc, int relation) {
		return false;
	}

	/**
	 * Validation for Add Down relationship
	 * 
	 * @param relation
	 * @param parent
	 * @param child
	 * @param addUp
	 * @return true means can be added, otherwise false
	 */
	public boolean validateDownRelation(Relation relation,
			PropertyContainer parent, PropertyContainer child, int addUp) {
		// Not part of the interface. The direction flag is an int here, while the interface's
		// validateAddContainer takes a boolean.
		return false;
	}

	/**
	 * Validation for Add Up relationship
	 * 
	 * @param relation
	 * @param parent
	 * @param child
	 * @param addUp
	 * @return true means can be added, otherwise false
	 */
	public boolean validateUpRelation(Relation relation,
			PropertyContainer parent, PropertyContainer child, int addUp) {
		// Up-direction counterpart of validateDownRelation; it also rejects every relation.
		return false;
	}

	/**
	 * validate the property attributes using the information from its
	 * PropertyInfo to see if the value can be set for this property.
	 * 
	 * @param prop
	 * @return true if the property is valid, false otherwise
	 */
	public boolean validateAppendProp(Property prop) {
		// Accepts every property; overrides must return false to refuse one.
		return true;
	}

	/**
	 * Same permissive default as validateAppendProp.
	 */
	public boolean validateAppendPropUsingPK(Property prop) {
		return true;
	}

	/**
	 * Internal function to help insert setter functions.
	 * 
	 * @param newProp
	 *            property to be inserted
	 * @param refProp
	 *            reference property
	 * @param type
	 *            type of insert
	 * @return true if insert was successful; false otherwise
	 */
	public boolean insertHelper(Property newProp, Property refProp, int type) {
		// Reports failure for every insert type.
		return false;
	}

	/**
	 * Gets the total number relation of provided type.
	 * 
	 * @param relationName
	 *            relation name e.g. host_list
	 * @return number of relations of the given type
	 */
	public int getContainerCountByParentRelationType(String relationName) {
		return 0;
	}

	/**
	 * Deletes or removes all the property container children.
	 * 
	 * @param isDelete
	 *            true to delete, false to remove
	 * @return true if all the children are deleted, false otherwise
	 */
	public boolean deleteOrRemoveAllChildren(boolean isDelete) {
		// Here true means delete and false means remove, the reverse of removeOrDeleteAll.
		return false;
	}

	/**
	 * All the type-filtered delete and remove variants report false in the adapter.
	 */
	public boolean deleteOrRemoveAllChildrenOfType(String type, boolean isDelete) {
		return false;
	}

	public boolean deleteAllChildrenOfType(String type) {
		return false;
	}

	public boolean removeAllChildrenOfType(String type) {
		return false;
	}

	/**
	 * let the derived property container overload this method to return a
	 * customized Primary key.
	 * 
	 * @return the primary key
	 */
	public PrimaryKey getPrimaryKey() {
		return null;
	}

	/**
	 * let the derived property container overload this method to return a
	 * customized key value.
	 * 
	 * @return the key value
	 */
	public String getKeyValue() {
		return null;
	}

	/**
	 * validate the property container to see if it can be added without an
	 * instance id.
	 * 
	 * @param container
	 *            Property container to add
	 * @return true if the property container can be added, false otherwise
	 */
	public boolean validateAddContainerWithoutId(PropertyContainer container) {
		// The one add validation that defaults to true.
		return true;
	}

	/**
	 * Get the ref property container
	 * 
	 * @return the ref structure
	 *
	 */
	public Structure getRefPC() {
		// No reference Structure exists, and setRefIfNull does not create one here.
		return null;
	}

	/**
	 * create the Refstructure from thisPC if null.
	 */
	public void setRefIfNull() {

	}

	/**
	 * Reduces the next child index by one.
	 * 
	 */
	public void decrementNextChildIndex() {

	}

	public void resetCachedChildCount() {
	}

	public void decrementNextParentIndex() {
	}

	public Property getNamedPropertyForReadOnly(String name) {
		return null;
	}

	public String getPropertyValueByName(String name, int instanceid) {
		return null;
	}

	public int getIntPropertyValueByName(String name, int instanceid) {
		// -1 is also a legal int value, so it cannot by itself signal a missing property. The long
		// variant has the same limit, and the boolean variant returns false for any name.
		return -1;
	}

	public long getLongPropertyValueByName(String name, int instanceid) {
		return -1;
	}

	public boolean getBoolPropertyValueByName(String name, int instanceid) {
		return false;
	}

	public Iterator getNonDefaultPropertyIterator() {
		// Returns null rather than EmptyIterator, unlike most iterators in this class, so callers
		// must check before looping. getNonDefaultPropertyIteratorWithoutNameProp and
		// getCommandIterator behave the same.
		return null;
	}

	public Iterator getNonDefaultPropertyIteratorWithoutNameProp() {
		return null;
	}

	public boolean isPropertyArraySet() {
		return false;
	}

	public void setPropertyArray() {
	}

	/**
	 * Appends a property to the property list.
	 * 
	 * @param prop
	 *            property
	 */
	public void addToPropertyArray(Property prop) {
	}

	/**
	 * Gets the index of a property from the property array.
	 * 
	 * @param name
	 *            property name
	 * @return index of property or -1 if not found
	 */
	public int getPropertyIndex(String name) {
		// Returns -1 when not found, and nothing is ever found here.
		return -1;
	}

	/**
	 * Removes a property from the property list.
	 * 
	 * @param prop
	 *            property
	 */
	public void removeProperty(Property prop) {
	}

	/**
	 * Sets the size of the property array.
	 * 
	 * @param size
	 *            size of the property list
	 */
	public void setPropertyArraySize(int size) {
	}

	public void setChildrenFromList(List children) {
	}

	public void setChildArray() {
	}

	public void addToChildArray(PropertyContainer child, String index) {
	}

	public void removeNamedChild(String name) {
	}

	public void setChildArraySize(int size) {
	}

	public boolean containsNamedChild(String name) {
		return false;
	}

	public boolean isChildArraySet() {
		// Returns false, unlike isParentArraySet.
		return false;
	}

	public PropertyContainer getNamedChild(String name) {
		return null;
	}

	public Iterator getChildIterator() {
		// Returns an empty iterator rather than null, matching getContainerIterator.
		return EmptyIterator.getInstance();
	}

	public void addToPropertyArrayDirect(Property prop, int value) {
	}

	public Iterator getCommandIterator() {
		return null;
	}

	public void setPropArrayToNull() {

	}

	/**
	 * Gets the property windowed attribute.
	 */
	public boolean isWindowed() {
		return false;
	}

	public void setWindowed(boolean isWindowed) {
	}

}
