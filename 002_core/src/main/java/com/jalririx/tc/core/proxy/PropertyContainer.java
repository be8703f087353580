package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.metadata.ClassMetaData;
import com.jalririx.tc.core.metadata.DataType;
import com.jalririx.tc.core.metadata.PropertyMetaData;
import com.jalririx.tc.core.metadata.PropertyTypeMetaData;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class stores the property values for a CORE proxy object.
 * Holds a value for each property and also keeps track of the modified state of the property.
 */

public final class PropertyContainer {

	// Internal map of property Id -> property value pairs.
	private final HashMap<MetaId, PropertyValue> values;
	// Notification helper class
	private final PropertyChangeSupport propertyChangeSupport;
	// Class meta data for this property container. We use this to verify before changing a property value.
	private final ClassMetaData classMetaData;

	/**
	 * Create a PropertyContainer that sends event notifications to the given PropertyChangeSupport helper.
	 * @param propertyChangeSupport The helper class for notifications.
	 */
	PropertyContainer(PropertyChangeSupport propertyChangeSupport, ClassMetaData classMetaData) {
		values = new HashMap<MetaId, PropertyValue>();
		this.propertyChangeSupport = propertyChangeSupport;
		this.classMetaData = classMetaData;
	}

	/**
	 * Create a standalone PropertyContainer. Uses a new PropertyChangeSupport for notifications.
	 */
	PropertyContainer(ClassMetaData classMetaData) {
		this.values = new HashMap<MetaId, PropertyValue>();
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		this.classMetaData = classMetaData;
	}

	/**
	 * Get the value of the given property.
	 * @return The current value.
	 */
	public Object getValue(MetaId propertyId) {
		PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyId);
		return getValue(propertyMetaData);
	}

	/**
	 * Get the value of the given property.
	 * @return The current value.
	 */
	public Object getValue(String propertyName) {
		PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyName);
		return getValue(propertyMetaData);
	}

	/**
	 * Get the value of the given property.
	 * @return The current value.
	 */
	public Object getValue(PropertyMetaData propertyMetaData) {
		PropertyTypeMetaData ptmd = propertyMetaData.getPropertyType();
		// Array properties come back as PropertyVector and all others as their storage class, so
		// the typed overload's class check always passes for a stored value.
		Class<?> returnClass = ptmd.isArrayType() ? PropertyVector.class : DataType.getStorageType(ptmd.getDataType());
		return getValue(propertyMetaData, returnClass);
	}

	/**
	 * Get the value of the given property.
	 * @return The current value.
	 */
	public <T> T getValue(String propertyName, Class<T> returnClass) {
		PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyName);
		return getValue(propertyMetaData, returnClass);
	}

	/**
	 * Get the value of the given property. 
	 * @return The current value.
	 */
	public <T> T getValue(MetaId propertyId, Class<T> returnClass) {
		PropertyMetaData propertyMetaData = classMetaData.getProperty(propertyId);
		return getValue(propertyMetaData, returnClass);
	}

	/**
	 * Get the value of the given property. 
	 * @return The current value.
	 */
	public <T> T getValue(PropertyMetaData propertyMetaData, Class<T> returnClass) {
		return getValueInternal(propertyMetaData, returnClass);
	}

	@SuppressWarnings("unchecked")
	private <T> T getValueInternal(PropertyMetaData propertyMetaData, Class<T> returnClass) {

		PropertyValue pv = values.get(propertyMetaData.getId());
		Object currentValue;

		if (pv == null) {
			// Scalar defaults are not stored. Each read re-fetches the metadata default, and
			// isModified stays false until a set or sync.
			currentValue = getDefaultValue(propertyMetaData.getId());
			// A default vector is stored so that edits made through the returned instance persist
			// and are tracked. It is bound first so its change events carry this property's full
			// name.
			if (currentValue instanceof PropertyVector) {
				// Make sure we bind it before storing it
				String propertyName = propertyMetaData.getFullName();
				((PropertyVector) currentValue)
						.bind(propertyName, propertyChangeSupport);
				pv = new PropertyValue();
				// syncValue rather than setValue, so that merely reading a default never marks the
				// property modified.
				pv.syncValue(currentValue);
				values.put(propertyMetaData.getId(), pv);
			}
		} else {
			currentValue = pv.getValue();
		}

		// The match must be exact, so subclasses and boxed or primitive mismatches throw. A null
		// value passes for any requested class.
		if (currentValue != null && !currentValue.getClass().equals(returnClass)) {
			throw new IllegalArgumentException("Invalid return class " + returnClass + " for value "
					+ currentValue.getClass());
		}
		return (T) currentValue;
	}

	/**
	 * Perform some sanity checks on a property before changing its value.
	 */
	public <T> void setValue(PropertyMetaData propertyMetaData, T newValue) {

		// Both rejections happen before conversion, so no value is converted or stored for
		// read-only or array properties.
		if (propertyMetaData.isReadOnly()) {
			throw new IllegalStateException("Attempt to set a read only property: " + propertyMetaData.toString());
		}

		// Collection properties are changed only through their PropertyVector.
		if (propertyMetaData.getPropertyType().isArrayType()) {
			throw new IllegalStateException("Attempt to directly set a collection property: "
					+ propertyMetaData.toString());
		}

		Object convertedValue = convertValue(propertyMetaData, newValue);

		// If there are PropertyChange listeners
		String propertyName = propertyMetaData.getFullName();
		// The old value is read only when someone listens, and it must be read before the write,
		// because afterwards getValue returns the new value.
		if (this.propertyChangeSupport.hasListeners(propertyName)) {
			Object currentValue = getValue(propertyMetaData.getId());
			setValueInternal(propertyMetaData, convertedValue);
			// PropertyChangeSupport skips the event when old and new are equal and non-null.
			this.propertyChangeSupport.firePropertyChange(propertyName, currentValue, convertedValue);
		} else {
			setValueInternal(propertyMetaData, convertedValue);
		}
		return;
	}

	// Throw an exception if the data is invalid
	private Object convertValue(PropertyMetaData propertyMetaData, Object inputValue) {

		Object convertedValue = null;

		PropertyTypeMetaData ptmd = propertyMetaData.getPropertyType();
		// Null is passed through as null, and only for nullable types.
		if (inputValue == null) {
			if (!ptmd.isNullable()) {
				throw new IllegalArgumentException("Invalid conversion: null not supported for "
						+ propertyMetaData.toString());
			}
		} else if (inputValue instanceof Number) {
			// We have a number, convert it safely to the requested type
			// (throws on overflow)
			convertedValue = DataType.safeConvertValueSet(inputValue, ptmd.getDataType());
		} else {
			// We don't have a number. Verify that the storage type is
			// correct
			Class<?> returnClass = DataType.getStorageType(ptmd.getDataType());
			// Non-numeric values must have exactly the storage class. No conversion is attempted.
			if (!inputValue.getClass().equals(returnClass)) {
				throw new IllegalArgumentException("Type mismatch: Can't set " + propertyMetaData.toString()
						+ " with value " + inputValue);
			}
			convertedValue = inputValue;
		}
		return convertedValue;
	}

	/**
	 * Sync a property value. 
	 * Basically, just like setProperty except that there isn't any sanity checking and doesn't flag the property as modified.
	 * @param propertyMetaData Property to sync.
	 * @param newValue Value to set.
	 */
	public void syncValue(PropertyMetaData propertyMetaData, Object newValue) {

		// For vectors, newValue is not stored. Only the flag of the existing entry is cleared,
		// which throws if the property was never stored.
		if (newValue instanceof PropertyVector) {

			commitInternal(propertyMetaData.getId());
		} else {

			String propertyName = propertyMetaData.getFullName();
			if (this.propertyChangeSupport.hasListeners(propertyName)) {
				// The old value is read before the sync for the same reason as in setValue.
				Object currentValue = getValue(propertyMetaData.getId());
				syncValueInternal(propertyMetaData, newValue);
				this.propertyChangeSupport.firePropertyChange(propertyName, currentValue, newValue);
			} else {
				syncValueInternal(propertyMetaData, newValue);
			}
		}
	}

	/**
	 * Sets modified = false for all registered properties.
	 */
	public void commit() {
		// Only stored properties are committed. Unread scalar defaults have no entry and were
		// never modified.
		for (Map.Entry<MetaId, PropertyValue> pair : values.entrySet()) {
			commitInternal(pair.getKey());
		}
	}

	/** Release any resources held by this property container */
	public void dispose() {
		// After this, reads fall back to metadata defaults, and default vectors are created and
		// bound afresh.
		values.clear();
	}

	/**
	 * Get the modified state of a particular property.
	 */
	public boolean isModified(MetaId propertyId) {
		// A property with no entry was never set or stored, so it reports false.
		PropertyValue pv = values.get(propertyId);
		if (pv != null) {
			return pv.getModified();
		}
		return false;
	}

	/**
	 * Get a list of property ids that have been modified.
	 */
	public List<MetaId> getModifiedProperties() {
		ArrayList<MetaId> modifiedIds = new ArrayList<MetaId>();
		for (Map.Entry<MetaId, PropertyValue> entry : values.entrySet()) {
			if (entry.getValue().getModified()) {
				modifiedIds.add(entry.getKey());
			}
		}
		return modifiedIds;
	}

	// ---------------------------------------------------------------------
	// private methods.

	// Lowest level property value set operation.
	private void setValueInternal(PropertyMetaData propertyMetaData, Object newValue) {
		PropertyValue pv = values.get(propertyMetaData.getId());
		if (pv == null) {
			pv = new PropertyValue();
			values.put(propertyMetaData.getId(), pv);
		}
		pv.setValue(newValue);
	}

	// Lowest level property value sync operation
	private void syncValueInternal(PropertyMetaData propertyMetaData, Object newValue) {
		PropertyValue pv = values.get(propertyMetaData.getId());
		if (pv == null) {
			pv = new PropertyValue();
			values.put(propertyMetaData.getId(), pv);
		}
		pv.syncValue(newValue);
	}

	// Helper function to commit a property value.
	private void commitInternal(MetaId propertyId) {
		// Callers must only commit properties already stored in the map.
		PropertyValue pv = values.get(propertyId);
		if (pv == null) {
			throw new IllegalStateException("Missing property: " + propertyId.toString());
		}
		pv.commitValue();
	}

	// Get the default value from meta data for a property.
	private Object getDefaultValue(MetaId propertyId) {
		// The default comes from the meta cache by id, not from this container's classMetaData.
		return this.classMetaData.getMetaCache().getProperty(propertyId).getPropertyDefaultValue();
	}
}
