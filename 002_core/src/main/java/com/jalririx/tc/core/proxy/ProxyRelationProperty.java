/*
 * Exposes a ProxyObject's relations as a read-only Eclipse databinding map keyed by Relation.
 * Reads go through the proxy's relation container, and a null map is turned into an empty one.
 * Changes arrive through a ProxyPropertyListener filtered on the given property's full name and
 * are turned into map diffs. Any write through binding throws.
 */
package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.metadata.PropertyMetaData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.IDiff;
import org.eclipse.core.databinding.observable.map.MapDiff;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.map.SimpleMapProperty;

/**
 * Property getter for ProxyObjects of the type SimpleMapProperty
 */
public class ProxyRelationProperty extends SimpleMapProperty
{

   /**
    * Used only to choose which change events reach the listener. doGetMap reads the relation
    * container directly.
    */
   final PropertyMetaData propertyMetaData;

   public ProxyRelationProperty(final PropertyMetaData propertyMetaData)
   {
      super();
      this.propertyMetaData = propertyMetaData;
   }

   @Override
   public Object getValueType()
   {
      return Collection.class;
   }

   /**
    * Lookups by key depend on Relation's equals and hashCode, which compare both ID and role.
    */
   @Override
   public Object getKeyType()
   {
      return Relation.class;
   }

   @Override
   public INativePropertyListener adaptListener(final ISimplePropertyListener listener)
   {
      return new ProxyPropertyListener(this, propertyMetaData, listener)
      {
         @Override
         protected IDiff computeDiff(final Object oldValue, final Object newValue)
         {
            return Diffs.computeMapDiff(asMap(oldValue), asMap(newValue));
         }
      };
   }

   @Override
   protected Map doGetMap(final Object source)
   {
      // The source must be a ProxyObject, or the cast throws ClassCastException.
      return asMap(((ProxyObject) source).getRelationContainer().getRelationMap());
   }

   @Override
   protected void doSetMap(final Object source, final Map map, final MapDiff diff)
   {
      // Relations are not modifiable
      throw new IllegalStateException("Can't set relations via binding");
   }

   /**
    * Null becomes a new empty HashMap on each call, so diffs against a missing map still work. Any
    * other value is returned as the same object and must be a Map.
    */
   private Map asMap(final Object propertyValue)
   {
      if (propertyValue == null)
      {
         return new HashMap();
      }
      return (Map) propertyValue;
   }
}
