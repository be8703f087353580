/*
 * Forwards java.beans change events for a single property of a ProxyObject to an Eclipse
 * databinding simple-property listener. doAddTo and doRemoveFrom register and unregister on the
 * proxy under the property's full name. propertyChange filters events by that name and builds a
 * diff through the subclass's computeDiff when both values are present, then passes it on through
 * fireChange.
 */
package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.metadata.PropertyMetaData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.observable.IDiff;
import org.eclipse.core.databinding.property.IProperty;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.NativePropertyListener;

/**
 * A native property listener that listens for property changes
 * of a single property on a ProxyObject.
 */
public abstract class ProxyPropertyListener extends NativePropertyListener implements
      PropertyChangeListener
{
    private final PropertyMetaData propertyMetaData;

    protected ProxyPropertyListener(final IProperty property, final PropertyMetaData propertyMetaData, final ISimplePropertyListener listener)
    {
        super(property, listener);
        this.propertyMetaData = propertyMetaData;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        final String property = evt.getPropertyName();
        // A null event name is accepted as a match. Otherwise the name must equal the full name
        // used in doAddTo.
        if ((property == null) || propertyMetaData.getFullName().equals(property))
        {
            final Object oldValue = evt.getOldValue();
            final Object newValue = evt.getNewValue();
            final IDiff diff;
            // A missing old or new value gives a null diff, so computeDiff never receives a null
            // argument.
            if ((oldValue != null) && (newValue != null))
            {
                diff = computeDiff(oldValue, newValue);
            }
            else
            {
                diff = null;
            }
            fireChange(evt.getSource(), diff);
        }
    }

    /**
     * Subclasses choose the diff kind, such as a value diff or a map diff. Both arguments are
     * non-null here.
     */
    protected abstract IDiff computeDiff(Object oldValue, Object newValue);

    /**
     * The registration key must match the one in doRemoveFrom, or the listener stays attached to
     * the proxy.
     */
    @Override
    protected void doAddTo(final Object source)
    {
        ((ProxyObject) source).addPropertyChangeListener(propertyMetaData.getFullName(), this);
    }

    @Override
    protected void doRemoveFrom(final Object source)
    {
        ((ProxyObject) source).removePropertyChangeListener(propertyMetaData.getFullName(), this);
    }

}
