/*
 * Binds one property of a ProxyObject as an Eclipse databinding value property. Reads and writes
 * go through the proxy's getValue and setValue with the fixed PropertyMetaData. Change events come
 * through a ProxyPropertyListener that builds value diffs. One instance holds no per-proxy state,
 * so it can observe any number of proxies.
 */
package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.metadata.PropertyMetaData;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.IDiff;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.value.SimpleValueProperty;

/**
 * IProperty which transforms a Property value into an IObservableValue. It is
 * used to simplify the binding between the data layer and the UI layer by
 * enabling the Eclipse Databinding framework on generated objects.
 */
public class ProxyValueProperty extends SimpleValueProperty
{

   private final PropertyMetaData propertyMetaData;

   public ProxyValueProperty(final PropertyMetaData propertyMetaData)
   {
      super();
      this.propertyMetaData = propertyMetaData;
   }

   @Override
   public Object getValueType()
   {
      // The binding's declared type comes from the property's type, not from the current value.
      return propertyMetaData.getPropertyType().getValueType();
   }

   @Override
   protected Object doGetValue(final Object source)
   {
      return ((ProxyObject) source).getValue(propertyMetaData);
   }

   /**
    * Writes use the same path as ProxyObject.setValue, so they go through the property container.
    */
   @Override
   protected void doSetValue(final Object source, final Object value)
   {
      ((ProxyObject) source).setValue(propertyMetaData, value);
   }

   @Override
   public INativePropertyListener adaptListener(final ISimplePropertyListener listener)
   {
      return new ProxyPropertyListener(this, propertyMetaData, listener)
      {
         @Override
         protected IDiff computeDiff(final Object oldValue, final Object newValue)
         {
            // Both values are non-null here, since the base listener skips diffing otherwise.
            return Diffs.createValueDiff(oldValue, newValue);
         }
      };
   }

   @Override
   public String toString()
   {
      // For a full name "Foo.bar" whose type prints as "Int", this returns "Foo.bar<Int>".
      String s = propertyMetaData.getFullName();
      s += "<" + propertyMetaData.getPropertyType() + ">";
      return s;
   }

}
