/*
 * Maps each relation to the relatives held for it, and can copy itself so that RelationContainer
 * can keep the old value for a change event.
 */
package com.jalririx.tc.core.proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

@SuppressWarnings({"CloneableClassWithoutClone", "ImplicitNumericConversion"})
class RelationMap extends HashMap<Relation, Collection<ProxyObject>> {

  RelationMap deepCopy() {
    RelationMap copy = new RelationMap();

    for (Map.Entry<Relation, Collection<ProxyObject>> entry : this.entrySet()) {
      // Each collection is cloned, so later adds and removes don't reach the copy, but the
      // ProxyObjects inside are shared. Only LinkedHashSet and ArrayList values are copied, and
      // each keeps its own collection type.
      if (entry.getValue() instanceof LinkedHashSet) {
        // noinspection unchecked
        copy.put(entry.getKey(), (LinkedHashSet<ProxyObject>) ((LinkedHashSet<ProxyObject>) entry.getValue()).clone());
      } else if (entry.getValue() instanceof ArrayList) {
        // noinspection unchecked
        copy.put(entry.getKey(), (ArrayList<ProxyObject>) ((ArrayList<ProxyObject>) entry.getValue()).clone());
      }
    }

    return copy;
  }
}
