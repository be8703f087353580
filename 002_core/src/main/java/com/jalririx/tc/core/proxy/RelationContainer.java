/*
 * Holds one proxy object's relations, keyed by relation id and role, and tells listeners when they
 * change. addRelation and removeRelation take a snapshot of the old state only when a listener is
 * registered. They then change the RelationMap through the internal helpers and fire events only
 * if something actually changed. The query methods filter the stored relatives by class, and
 * removeAll hands each stored relation back to the model for removal.
 */
package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.metadata.MetaCache;
import com.jalririx.tc.core.metadata.PropertyMetaData;
import com.jalririx.tc.core.metadata.RelationTypeMetaData;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class RelationContainer {
  private final PropertyChangeSupport propertyChangeSupport;
  private final PropertyMetaData relationProperty;
  private ProxyObject proxyObject;
  /**
   * Maps each relation id and role to its relatives. A key's collection is an ArrayList when the
   * relation type allows duplicates and a LinkedHashSet otherwise, and the type is chosen when the
   * key is first added.
   */
  private RelationMap relationMap = new RelationMap();

  RelationContainer(ProxyObject proxyObject, PropertyChangeSupport propertyChangeSupport) {
    this.proxyObject = proxyObject;
    this.propertyChangeSupport = propertyChangeSupport;

    // This is resolved once here, so the proxy object must already have a model with a MetaCache
    // when the container is built.
    this.relationProperty = getMetaCache().getProperty(getMetaCache().RelationsPropertyId);
  }

  RelationMap getRelationMap() {
    return this.relationMap;
  }

  boolean addRelation(ProxyObject targetObject, MetaId relationId, RelationRole relationRole) {
    RelationMap oldRelationMap = null;
    List<ProxyObject> oldChildrenList = null;

    Relation relation = new Relation(relationId, relationRole);

    // The snapshot is taken only when a listener exists. It must be a deep copy because the live
    // map is passed as the new value, and PropertyChangeSupport fires nothing when the old and new
    // values are equal.
    if (this.propertyChangeSupport.hasListeners(this.relationProperty.getFullName())) {
      oldRelationMap = this.relationMap.deepCopy();
    }

    // Children change only through the parent-child relation. getChildren returns a fresh list, so
    // that list can serve as the old snapshot.
    if ((relationId.equals(getMetaCache().ParentChildId)) && (this.propertyChangeSupport.hasListeners("children"))) {
      oldChildrenList = this.getChildren();
    }

    boolean relationAdded = this.addRelationInternal(targetObject, relation);
    // A refused duplicate returns false and fires no event.
    if (relationAdded) {
      if (null != oldRelationMap) {
        fireRelationChanged(oldRelationMap, this.relationMap);
      }
      if (null != oldChildrenList){
        fireChildrenChanged(oldChildrenList, this.getChildren());
      }
    }
    return relationAdded;
  }

  boolean removeRelation(ProxyObject relatedObject, MetaId relationId, RelationRole relationRole) {
    RelationMap oldRelationMap = null;
    List<ProxyObject> oldChildrenList = null;

    Relation relation = new Relation(relationId, relationRole);
    boolean relationRemoved = false;

    if (this.propertyChangeSupport.hasListeners(this.relationProperty.getFullName())) {
      oldRelationMap = this.relationMap.deepCopy();
    }

    if ((relationId.equals(getMetaCache().ParentChildId)) && (this.propertyChangeSupport.hasListeners("children"))) {
      oldChildrenList = this.getChildren();
    }
    relationRemoved = this.removeRelationInternal(relatedObject, relation);
    if (relationRemoved) {
      if (null != oldRelationMap) {
        fireRelationChanged(oldRelationMap, this.relationMap);
      }
      if (null != oldChildrenList) {
        fireChildrenChanged(oldChildrenList, this.getChildren());
      }
    }
    // With assertions enabled, removing a relation that is not present fails here. Otherwise false
    // is returned and no event is fired.
    assert relationRemoved : "Relation not found";
    return relationRemoved;
  }

  void removeAll() {
    // The loop runs over a copy of the keys, so it is not disturbed if the model's removeRelation
    // changes this map.
    for (Relation relation : new HashSet<Relation>(this.relationMap.keySet())) {
      Collection<ProxyObject> list = this.relationMap.get(relation);
      if ((list != null) && (list.size() > 0)) {
        for (ProxyObject obj : list) {
          // In the Source role this object is the relation's source and is passed first to
          // removeRelation. In the Target role it is passed second.
          if (relation.getRelationRole() == RelationRole.Source) {
            proxyObject.getModel().removeRelation(this.proxyObject, obj, relation.getRelationId());
          } else {
            proxyObject.getModel().removeRelation(obj, this.proxyObject, relation.getRelationId());
          }
        }
      }
    }
  }

  private boolean addRelationInternal(ProxyObject targetObject, Relation relation) {
    boolean relationAdded = false;
    boolean allowDuplicates = getRelationAllowDuplicates(relation.getRelationId());

    // For example, with duplicates disallowed, adding B twice under the same key stores B once and
    // the second call returns false. With duplicates allowed, both adds succeed and B appears
    // twice.
    if (this.relationMap.containsKey(relation)) {
      Collection<ProxyObject> relatedList = this.relationMap.get(relation);

      boolean canAdd = true;
      if (!allowDuplicates) {
        // The cast relies on the collection having been created below as a LinkedHashSet for a
        // relation that disallows duplicates.
        @SuppressWarnings("unchecked") LinkedHashSet<ProxyObject> keyedList = (LinkedHashSet<ProxyObject>) relatedList;
        if (keyedList.contains(targetObject)) {
          canAdd = false;
        }
      }

      if (canAdd) {
        relatedList.add(targetObject);
        relationAdded = true;
      }
    } else {
      Collection<ProxyObject> relatedList;
      if (allowDuplicates) {
        relatedList = new ArrayList<ProxyObject>();
      } else {
        relatedList = new LinkedHashSet<ProxyObject>();
      }

      relatedList.add(targetObject);
      relationAdded = true;
      this.relationMap.put(relation, relatedList);
    }
    return relationAdded;
  }

  boolean removeRelationInternal(ProxyObject relatedObject, Relation relation) {
    boolean relationRemoved = false;

    if (this.relationMap.containsKey(relation)) {
      Collection<ProxyObject> relatedList = this.relationMap.get(relation);
      boolean contains = false;
      boolean allowDuplicates = getRelationAllowDuplicates(relation.getRelationId());

      if (!allowDuplicates) {
        @SuppressWarnings("unchecked") LinkedHashSet<ProxyObject> keyedList = (LinkedHashSet<ProxyObject>) relatedList;
        contains = keyedList.contains(relatedObject);
      } else {
        contains = relatedList.contains(relatedObject);
      }

      if (contains) {
        // On an ArrayList this removes only the first occurrence, so a relative added twice must
        // be removed twice.
        relatedList.remove(relatedObject);
        relationRemoved = true;
      }

      // Dropping the key once its collection is empty means a relation emptied by removal leaves
      // no key behind.
      if (relatedList.size() == 0) {
        this.relationMap.remove(relation);
      }
    }
    return relationRemoved;
  }

  ProxyObject getRelative(MetaId relationId, RelationRole relationRole) {
    final List<ProxyObject> relations = getRelatives(relationId, relationRole);
    // Returns null for zero matches and also for two or more, so an ambiguous relation never
    // yields a single relative.
    if (1 == relations.size()) {
      return relations.get(0);
    } else {
      return null;
    }
  }

  List<ProxyObject> getChildren() {
    return getRelatives(getMetaCache().ParentChildId, RelationRole.Source);
  }

  List<ProxyObject> getRelatives(MetaId relationId, RelationRole relationRole) {
    // Relatives are filtered by MetaCache.ScriptableClassId, so only those whose class is a
    // subclass of it are returned.
    return getRelatives(MetaCache.ScriptableClassId, relationId, relationRole);
  }

  List<ProxyObject> getRelatives(MetaId classId, MetaId relationId, RelationRole relationRole) {
    ArrayList<ProxyObject> relatives = new ArrayList<ProxyObject>();

    final Relation relation = new Relation(relationId, relationRole);
    final Collection<ProxyObject> relations = this.relationMap.get(relation);

    // A new list is returned in every case, empty when the key is absent, so callers can change it
    // without touching the map.
    if (null == relations) {
      return relatives;
    }

    for (ProxyObject relative : relations) {
      if (relative.getClassMetaData().isSubclassOf(classId)) {
        relatives.add(relative);
      }
    }

    return relatives;
  }

  List<ProxyObject> getDescendants(MetaId baseClassId) {
    ArrayList<ProxyObject> descendants = new ArrayList<ProxyObject>();
    getDescendants(this.proxyObject, baseClassId, descendants);
    return descendants;
  }

  /**
   * The walk is depth-first, visiting a parent before its children. A child that does not match is
   * skipped but its subtree is still searched, so for root→A→B with only B matching, the result is
   * [B].
   */
  private static void getDescendants(ProxyObject rootProxy, MetaId baseClassId, List<ProxyObject> descendants) {
    List<ProxyObject> children = rootProxy.getChildren();
    for (ProxyObject child : children) {
      if (child.getClassMetaData().isSubclassOf(baseClassId)) {
        descendants.add(child);
      }
      getDescendants(child, baseClassId, descendants);
    }
  }

  /**
   * After this the fire methods send nothing, because they check proxyObject for null.
   */
  void dispose() {
    this.proxyObject = null;
    this.relationMap.clear();
  }

  private boolean getRelationAllowDuplicates(MetaId relationId) {
    RelationTypeMetaData rtmd = this.proxyObject.getModel().getMetaCache().getRelationType(relationId);
    // A relation type the MetaCache does not know is treated as allowing duplicates, so its
    // relatives are kept in an ArrayList.
    return (null == rtmd) ? true : rtmd.getAllowDuplicate();
  }

  private MetaCache getMetaCache() {
    return this.proxyObject.getModel().getMetaCache();
  }

  private void fireRelationChanged(Object oldValue, Object newValue) {
    if (null != this.proxyObject) {
      this.propertyChangeSupport.firePropertyChange(this.relationProperty.getFullName(), oldValue, newValue);
    }
  }

  private void fireChildrenChanged(Object oldValue, Object newValue) {
    if (null != this.proxyObject) {
      this.propertyChangeSupport.firePropertyChange("children", oldValue, newValue);
    }
  }

}
