package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.metadata.ClassMetaData;
import com.jalririx.tc.core.metadata.EnumItemMetaData;
import com.jalririx.tc.core.metadata.EnumMetaData;
import com.jalririx.tc.core.metadata.PropertyMetaData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Represents the layup of a class of type ClassMetaData.
 * It contains the properties defined in its meta class or its ancestor classes.
 * Property values can be accessed by PropertyMetaData and/or MetaId.
 */
public final class ProxyObject
{

    /**
     * Lifecycle of a proxy. delete() and dispose() move objects into DeletePending or Deleted, and
     * setClean() moves them back to Normal.
     */
    public enum ProxyState
    {
        CreatePending,
        Normal,
        DeletePending,
        Deleted,
        GuiOnly,
    }

    /**
     * Not final because dispose() replaces it with Handle.NullHandle. equals(), hashCode() and
     * toString() all read this field, so their results change once the object is disposed.
     */
    private Handle handle;
    private ProxyState state;
    private final ClassMetaData classMetaData;
    private final ProxyModel model;
    private final PropertyChangeSupport propertyChangeSupport;
    private final PropertyContainer propertyContainer;
    private final RelationContainer relationContainer;

    /**
     * @return this ProxyObject's Handle.
     */
    public Handle getHandle()
    {
        return handle;
    }

    /**
     * @return the ProxyModel this object belongs to.
     */
    public ProxyModel getModel()
    {
        return model;
    }

    /**
     * @return the ClassMetaData for this ProxyObject.
     */
    public ClassMetaData getClassMetaData()
    {
        return classMetaData;
    }

    /**
     * @return the MetaId for this ProxyObject's class meta data.
     */
    public MetaId getClassId()
    {
        return classMetaData.getId();
    }

    /**
     * Retrieve the debug name for this object.
     *
     * @return the debug name of this object.
     */
    public String getDebugName()
    {
        return toString();
    }

    /**
     * Proxy object states:
     * <p>CreatePending - The object is pending a create command to the server</p>
     * <p>Normal - The object was created successfully</p>
     * <p>DeletePending - This object is pending deletion at the server</p>
     * <p>Deleted - This object was disposed and its handle deallocated</p>
     * <p>GuiOnly - Means the object is visible in the GUI only (it is not even marked for creation by
     * the server)</p>
     */
    public ProxyState getState()
    {
        return state;
    }

    /**
     * Set the state of this ProxyObject to the given state.
     * This method fires a property change event named "state" with the
     * old and new value.
     */
    public void setState(final ProxyState state)
    {
        final PropertyChangeSupport propertyChangeSupport = this.propertyChangeSupport;
        final ProxyState oldState = this.state;
        this.state = state;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the current state again notifies no listener.
        propertyChangeSupport.firePropertyChange("state", oldState, state);
    }

    ProxyObject(ProxyModel model, ClassMetaData classMetaData, Handle handle, ProxyState state)
    {

        this.model = model;
        this.classMetaData = classMetaData;
        this.handle = handle;
        this.state = state;

        // The support is created first because both containers receive it. Events they fire have
        // this ProxyObject as their source, which is why listeners added on this object see
        // property and relation changes.
        this.propertyChangeSupport = new PropertyChangeSupport(this);
        this.propertyContainer = new PropertyContainer(propertyChangeSupport, classMetaData);
        this.relationContainer = new RelationContainer(this, propertyChangeSupport);
    }

    /**
     * Deletes this proxy object. If the proxy object was already deleted,
     * this method does nothing.
     *
     * <p>
     * If the proxy object was never created (state==CreatePending), the object
     * will simply be disposed. Any child proxy objects are deleted as well.
     * <br/>
     * If the proxy object was created normally (state==Normal), it will be put into the DeletePending state.
     * Any child proxy objects are deleted as well.
     * </p>
     * <p>
     * If this proxy object was already put in the DeletePending state (state==DeletePending),
     * its child proxy objects are deleted again and the state stays DeletePending.
     * </p>
     * <p>
     * If this proxy object has already been deleted and disposed, nothing will happen.
     * </p>
     * <p>
     * A GuiOnly object is simply disposed.
     * </p>
     */
    public void delete()
    {

        // Switching on a null state throws NullPointerException. The constructor stores whatever
        // state it is given.
        switch (state)
        {
            // Children are deleted before dispose() because dispose() removes all relations, and
            // getChildren() finds the children through those relations.
            case CreatePending:
            {
                // the object was never created; it's safe to dispose
                deleteChildren();
                dispose();
                break;
            }
            case Normal:
            // A repeated delete() on a DeletePending object deletes the children again. The state
            // does not change, so setState() fires no event.
            case DeletePending:
            {
                // the object was already created; it must be deleted by a model
                deleteChildren();
                setState(ProxyState.DeletePending);
                break;
            }
            // dispose() returns without doing anything when the state is already Deleted.
            case Deleted:
                // proxy was already deleted and disposed
                dispose();
                break;
            // Unlike CreatePending, children are not deleted here. Their relations to this object
            // are removed by dispose().
            case GuiOnly:
                dispose();
                break;
        }
    }

    /**
     * Sets the state to Deleted, removes all relations and deallocates the handle.
     * Does nothing if the object is already in the Deleted state.
     */
    public synchronized void dispose()
    {

        switch (state)
        {

            case Deleted:
                // don't dispose twice
                break;
            default:
                // The state is set to Deleted before relations are removed. A dispose() reached
                // again from a listener or from relation removal therefore returns at the Deleted
                // case, and listeners see Deleted while the handle is still allocated.
                setState(ProxyState.Deleted);
                relationContainer.removeAll();
                this.getModel().getProxyFactory().deallocateHandle(handle);
                // From here on equals() and hashCode() see Handle.NullHandle. An object put in a
                // hash set before disposal may not be found there afterwards.
                this.handle = Handle.NullHandle;
                break;
        }
    }

    /**
     * Recursive: each child's delete() deletes its own children first, according to that child's
     * state.
     */
    private void deleteChildren()
    {
        // delete any dependent child objects
        for (final ProxyObject child : getChildren())
        {
            child.delete();
        }
    }

    /**
     * Disposes the relation container and the property container of this object.
     */
    void nuke()
    {
        relationContainer.dispose();
        propertyContainer.dispose();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((handle == null) ? 0 : handle.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof ProxyObject)) return false;
        final ProxyObject other = (ProxyObject) obj;
        if (handle == null)
        {
            if (other.handle != null) return false;
        }
        else if (!handle.equals(other.handle)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        // The class name and the handle value are joined with a dot; a class named Port with
        // handle value 12 gives "Port.12". getDebugName() returns the same text.
        return new StringBuilder().append(classMetaData.getName())
                .append(".")
                .append(handle.getValue())
                .toString();
    }

    /**
     * Retrieves the property with the given name and tries to cast it to the given generic type T.
     *
     * @param <T>          the value type to cast to
     * @param propertyName the name of the property, must not be <code>null</code>
     * @param returnClass  class of T, must not be <code>null</code>
     * @return a casted presentation of the property value of the given property
     * @throws ClassCastException    when trying to cast to the wrong type
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public <T> T getValue(final String propertyName, final Class<T> returnClass)
    {
        return propertyContainer.getValue(propertyName, returnClass);
    }

    /**
     * Retrieves the property with the given ID and tries to cast it to the given generic type T.
     *
     * @param <T>         the value type to cast to
     * @param propertyId  the MetaId of the property, must not be <code>null</code>
     * @param returnClass class of T, must not be <code>null</code>
     * @return a casted presentation of the property value of the given property
     * @throws ClassCastException    when trying to cast to the wrong type
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public <T> T getValue(final MetaId propertyId, final Class<T> returnClass)
    {
        return propertyContainer.getValue(propertyId, returnClass);
    }

    /**
     * Retrieves the property with the given meta data and tries to cast it to the given generic type T.
     *
     * @param <T>              the value type to cast to
     * @param propertyMetaData the PropertyMetaData of the property, must not be <code>null</code>
     * @param returnClass      class of T, must not be <code>null</code>
     * @return a casted presentation of the property value of the given property
     * @throws ClassCastException    when trying to cast to the wrong type
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public <T> T getValue(final PropertyMetaData propertyMetaData, final Class<T> returnClass)
    {
        return propertyContainer.getValue(propertyMetaData, returnClass);
    }

    /**
     * Retrieves the property with the given name (without casting it to a
     * generic type).
     *
     * @param propertyName the name of the property, must not be <code>null</code>
     * @return the property value of the given property
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public Object getValue(final String propertyName)
    {
        return propertyContainer.getValue(propertyName);
    }

    /**
     * Retrieves the property with the given ID (without casting it to a
     * generic type).
     *
     * @param propertyId the MetaId of the property, must not be <code>null</code>
     * @return the property value of the given property
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public Object getValue(final MetaId propertyId)
    {
        return propertyContainer.getValue(propertyId);
    }

    /**
     * Retrieves the property with the given meta data (without casting it to a
     * generic type).
     *
     * @param propertyMetaData the PropertyMetaData of the property, must not be <code>null</code>
     * @return the property value of the given property
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public Object getValue(final PropertyMetaData propertyMetaData)
    {
        return propertyContainer.getValue(propertyMetaData);
    }

    /**
     * Retrieves the list property with the given name (without casting it to a
     * generic type).
     *
     * @param propertyName the name of the property, must not be <code>null</code>
     * @return the property value of the given property
     * @throws ClassCastException    when trying to cast to the wrong type
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public <T> PropertyVector<T> getList(final String propertyName)
    {
        // Only the cast to PropertyVector is checked at run time. A wrong element type T shows up
        // later as a ClassCastException when an element is read.
        return (PropertyVector<T>) propertyContainer.getValue(propertyName);
    }

    /**
     * Retrieves the list property with the given ID (without casting it to a
     * generic type).
     *
     * @param propertyId the MetaId of the property, must not be <code>null</code>
     * @return the property value of the given property
     * @throws ClassCastException    when trying to cast to the wrong type
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public <T> PropertyVector<T> getList(final MetaId propertyId)
    {
        return (PropertyVector<T>) propertyContainer.getValue(propertyId);
    }

    /**
     * Retrieves the list property with the given meta data (without casting it to a
     * generic type).
     *
     * @param propertyMetaData the PropertyMetaData of the property, must not be <code>null</code>
     * @return the property value of the given property
     * @throws ClassCastException    when trying to cast to the wrong type
     * @throws IllegalStateException when getting the value in the wrong state
     */
    public <T> PropertyVector<T> getList(final PropertyMetaData propertyMetaData)
    {
        return (PropertyVector<T>) propertyContainer.getValue(propertyMetaData);
    }

    /**
     * Sets the property with the given name. The value must be of the correct type,
     * depending on the given PropertyType of the PropertyMetaData for the given
     * property name.
     *
     * @param propertyName the name of the property, must not be <code>null</code>
     * @param value        the new property value
     */
    public <T> void setValue(final String propertyName, final T value)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyName);
        setValue(propertyMetaData, value);
    }

    /**
     * Sets the property with the given ID. The value must be of the correct type,
     * depending on the given PropertyType of the PropertyMetaData for the given
     * property ID.
     *
     * @param propertyId the MetaId of the property, must not be <code>null</code>
     * @param value      the new property value
     */
    public <T> void setValue(final MetaId propertyId, final T value)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyId);
        setValue(propertyMetaData, value);
    }

    /**
     * Sets the property with the given meta data. The value must be of the correct type,
     * depending on the given PropertyType of the PropertyMetaData for the given
     * property.
     *
     * @param propertyMetaData the PropertyMetaData of the property, must not be <code>null</code>
     * @param value            the new property value
     */
    public <T> void setValue(final PropertyMetaData propertyMetaData, final T value)
    {
        propertyContainer.setValue(propertyMetaData, value);
    }

    /**
     * Sets the enum property with the given name to the item with the given value name (string).
     */
    public void setEnumValue(final String propertyName, final String value)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyName);
        setEnumValue(propertyMetaData, value);
    }

    /**
     * Sets the enum property with the given ID to the item with the given value name (string).
     */
    public void setEnumValue(final MetaId propertyId, final String value)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyId);
        setEnumValue(propertyMetaData, value);
    }

    /**
     * Sets the enum property with the given meta data to the item with the given value name (string).
     *
     * @throws IllegalStateException when the property is not an enum property
     */
    public void setEnumValue(final PropertyMetaData propertyMetaData, final String valueName)
    {

        // Checked first because a non-enum property has no enum meta data to resolve the name
        // against.
        if (!propertyMetaData.isEnumType())
        {
            throw new IllegalStateException("Not an enum property: " + propertyMetaData.toString());
        }

        final EnumMetaData enumMetaData = propertyMetaData.getEnumMetaData();
        // The item name is converted through the enum meta data. The value is then stored through
        // the MetaId overload, which looks the property up again in this object's class.
        setValue(propertyMetaData.getId(), enumMetaData.valueOf(valueName));
    }

    /**
     * Returns the EnumItemMetaData of the enum property with the given name.
     */
    public EnumItemMetaData getEnumValue(final String propertyName)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyName);
        return getEnumValue(propertyMetaData);
    }

    /**
     * Returns the EnumItemMetaData of the enum property with the given ID.
     */
    public EnumItemMetaData getEnumValue(final MetaId propertyId)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyId);
        return getEnumValue(propertyMetaData);
    }

    /**
     * Returns the EnumItemMetaData of the enum property with the given meta data.
     */
    public EnumItemMetaData getEnumValue(final PropertyMetaData propertyMetaData)
    {
        // The stored value is matched to an item by its toString() text. A null stored value
        // throws NullPointerException here.
        final String valueName = getValue(propertyMetaData.getId()).toString();
        final EnumMetaData enumMetaData = propertyMetaData.getEnumMetaData();
        final EnumItemMetaData enumItemMetaData = enumMetaData.findItem(valueName);
        return enumItemMetaData;
    }

    /**
     * Syncs the property with the given ID to the given value via the property container.
     */
    public <T> void syncValue(final MetaId propertyId, final T value)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyId);
        propertyContainer.syncValue(propertyMetaData, value);
    }

    /**
     * Syncs the property with the given name to the given value via the property container.
     */
    public <T> void syncValue(final String propertyName, final T value)
    {
        final PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyName);
        propertyContainer.syncValue(propertyMetaData, value);
    }

    /**
     * Syncs the property with the given meta data to the given value via the property container.
     */
    public <T> void syncValue(final PropertyMetaData propertyMetaData, final T value)
    {
        propertyContainer.syncValue(propertyMetaData, value);
    }

    /**
     * Tells the property container to commit its modifications.
     */
    public void commit()
    {
        propertyContainer.commit();
    }

    /**
     * True if the property with the given ID is dirty (modified), false otherwise.
     */
    public boolean isModified(final MetaId propertyId)
    {
        return propertyContainer.isModified(propertyId);
    }

    /**
     * Set the state to normal and set all properties to clean
     */
    public void setClean()
    {
        // The field is assigned directly rather than through setState(), so no "state" change
        // event is fired.
        state = ProxyState.Normal;
        commit();
    }

    /**
     * Returns a list of property's IDs which contain uncommitted changes.
     */
    public List<MetaId> getModifiedProperties()
    {
        return propertyContainer.getModifiedProperties();
    }

    /**
     * Removes the relation with the given relation ID to the given target object
     * from this source object.
     */
    public boolean removeRelation(final ProxyObject targetObject, final MetaId relationId, final RelationRole source)
    {
        return relationContainer.removeRelation(targetObject, relationId, source);
    }

    /**
     * Adds the relation with the given relation ID to the given target object
     * from this source object.
     */
    public boolean addRelation(final ProxyObject targetObject, final MetaId relationId, final RelationRole source)
    {
        return relationContainer.addRelation(targetObject, relationId, source);
    }

    /**
     * Returns the parent of this proxy object, i.e. the relative of the
     * ParentChild relation in the target role.
     */
    public ProxyObject getParent()
    {
        // The parent is the object for which this object holds the Target role in the ParentChild
        // relation; children are found through the Source role.
        return relationContainer.getRelative(model.getMetaCache().ParentChildId, RelationRole.Target);
    }

    /**
     * Returns all children of this proxy object.
     */
    public List<ProxyObject> getChildren()
    {
        return relationContainer.getChildren();
    }

    /**
     * Returns the children of the given child class of this proxy object.
     */
    public List<ProxyObject> getChildren(final String fullName)
    {
        final MetaId classId = model.getMetaCache().getClass(fullName).getId();
        return getChildren(classId);
    }

    /**
     * Returns the children of the given child class of this proxy object.
     */
    public List<ProxyObject> getChildren(final MetaId classId)
    {
        return relationContainer.getRelatives(classId, model.getMetaCache().ParentChildId, RelationRole.Source);
    }

    /**
     * Returns all associated descendants (children + their descendants) of this
     * proxy object.
     */
    public List<ProxyObject> getDescendents(final String fullName)
    {
        final MetaId classId = model.getMetaCache().getClass(fullName).getId();
        return getDescendents(classId);
    }

    /**
     * Returns all associated descendants (children + their descendants) of this
     * proxy object.
     */
    public List<ProxyObject> getDescendents(final MetaId classId)
    {
        return relationContainer.getDescendants(classId);
    }

    /**
     * Returns all the relatives (maybe not real children) of this object,
     * filtered by class ID, relation ID and relation role.
     */
    public List<ProxyObject> getRelatives(final MetaId classId, final MetaId relationId, final RelationRole relationRole)
    {
        return relationContainer.getRelatives(classId, relationId, relationRole);
    }

    /**
     * Retrieves the single object of the given child class.
     * Returns <code>null</code> when there are 0, or more than 1 children of the given class.
     */
    public ProxyObject getChild(final MetaId classId)
    {
        final List<ProxyObject> children = relationContainer.getRelatives(classId, model.getMetaCache().ParentChildId, RelationRole.Source);
        // Callers cannot tell "no child" from "several children"; both give null.
        return children.size() == 1 ? children.get(0) : null;
    }

    /**
     * Retrieves the single object of the given child class.
     * Returns <code>null</code> when there are 0, or more than 1 children of the given class.
     */
    public ProxyObject getChild(final String fullName)
    {
        final MetaId classId = model.getMetaCache().getClass(fullName).getId();
        return getChild(classId);
    }

    /**
     * Adds a PropertyChangeListener on the object level. This listener will be notified on
     * changes of the given property.
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        // Covers the "state" event as well as the events fired by the property and relation
        // containers, since they all share one PropertyChangeSupport.
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Adds a PropertyChangeListener on the object level. This listener will be notified on
     * any property change.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the object level that was listening on
     * changes of the given property.
     */
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a PropertyChangeListener from the object level that was listening on
     * any property change.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns the container holding this ProxyObject's relations.
     */
    RelationContainer getRelationContainer()
    {
        // ProxyRelationProperty reads the relation map through this accessor.
        return relationContainer;
    }
}
