package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.metadata.PropertyMetaData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.IDiff;
import org.eclipse.core.databinding.observable.list.ListDiff;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.list.SimpleListProperty;

/**
 * Databinding list property for list-valued properties of proxy objects.
 */

public class ProxyListProperty extends SimpleListProperty {

	private final PropertyMetaData propertyMetaData;

	/**
	 * Construct a ProxyListProperty
	 * @param propertyMetaData
	 */
	public ProxyListProperty(PropertyMetaData propertyMetaData) {
		this.propertyMetaData = propertyMetaData;
	}

	/**
	 * Get the element type for the list.
	 * This is the value type of the property.
	 */
	public Object getElementType() {
		// The databinding element type is the property's value type.
		return propertyMetaData.getPropertyType().getValueType();
	}

	/**
	 * Adapt the databinding listener to work with this property.
	 * This just overrides the computeDiff function - we still use the base class listener otherwise.
	 */
	public INativePropertyListener adaptListener(final ISimplePropertyListener listener) {
		return new ProxyPropertyListener(this, propertyMetaData, listener) {

			@Override
			protected IDiff computeDiff(Object oldValue, Object newValue) {
				// Null old or new values become empty lists, so a change from or to unset diffs as
				// a full add or remove.
				return Diffs.computeListDiff(asList(oldValue), asList(newValue));
			}

		};
	}

	/**
	 * Get the list value for the given source object.
	 * Call 'asList' to convert to a Java list.
	 */
	@Override
	protected List<Object> doGetList(Object source) {
		// An unset property reads as an empty list.
		return asList(((ProxyObject) source).getValue(this.propertyMetaData));
	}

	/**
	 * Set the list value for the given source object.
	 * The property's vector is refilled with the given list, so added and removed items both
	 * mark it modified.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doSetList(Object source, List list, ListDiff diff) {
		List<Object> vector = ((ProxyObject) source).getList(this.propertyMetaData);
		vector.clear();
		for (Object element : list)
			vector.add(element);
	}

	/**
	 * Convert a propertyValue to a java list.
	 * A null value becomes an empty list, otherwise the value is passed through.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> asList(Object propertyValue) {
		// Both branches cast the same way. A value that is not a List throws ClassCastException.
		if (propertyValue == null) {
			return new ArrayList<Object>();
		} else if (this.propertyMetaData.getPropertyType().isArrayType()) {
			return (List<Object>) propertyValue;
		} else {
			return (List<Object>) propertyValue;
		}
	}

}
