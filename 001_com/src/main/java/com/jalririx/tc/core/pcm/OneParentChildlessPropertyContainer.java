/*
 * Stores a structure's properties for a container that has no children and at most one parent.
 * Properties live in propArray, indexed by the template's property index, plus a separate pkProp
 * slot for the primary key, which the template places at the index just past the last array slot.
 * getProperty and getPropertyList fill empty slots with clones of the template's defaults, while
 * getNamedPropertyForReadOnly and the non-default iterators leave them untouched. A "name"
 * property is never stored; it is built on demand from the name field. Child-related methods do
 * nothing or return false, null or -1, and the parent is held in a single field.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class OneParentChildlessPropertyContainer extends AbstractPropertyContainer {

    /**
     * WARNING: If you add more member variables here you must update clone()
     * and shallowClone() to handle them
     */
    protected Property pkProp = null;
    /**
     * Reference count: addRef increments it and release decrements it with no bounds applied, and
     * getRef reports the current value.
     */
    protected int count = 0;

    /**
     * Indexed by the template's property index; a null entry is filled with a clone
     * of the template's default property on first access
     */
    protected Property[] propArray = null;

    /**
     * WARNING: If you add more member variables here you must update clone() and shallowClone() to handle them
     */
    private PropertyContainer parent = null;

    public OneParentChildlessPropertyContainer() {
    }

    public OneParentChildlessPropertyContainer(String propertyName,
                                               int secondaryId) {
        super(null, secondaryId); //The pcTemplate will not be used as this is a propertyArray class
    }

    public OneParentChildlessPropertyContainer(String propertyName,
                                               int secondaryId,
                                               boolean writable) {
        super(null, secondaryId, writable);//The pcTemplate will not be used as this is a propertyArray class
    }

    /**
     * Both containers are cast to Structure, so each must implement it or a ClassCastException is
     * thrown.
     */
    public void copyPropertyAttributes(PropertyContainer o) {
        PCMHelper.copyAttributes((Structure) this, (Structure) o);
    }

    public void copyChildren(PropertyContainer o) {
    }

    public PropertyContainer deepClone() {
        // With no children to copy, a deep clone is just clone().
        return (PropertyContainer) clone();
    }

    /**
     * The secondary id is assigned to the shallow copy, not to this container, and listeners are
     * then notified about the copy.
     */
    public Object shallowCloneAndSetInstanceId(int secondaryId) {
        Object result = null;

        result = ((OneParentChildlessPropertyContainer) shallowClone());
        ((PropertyContainer) result).setInstanceIdRecursively(secondaryId);
        notifyListeners((PropertyContainer) result);

        return result;
    }

    public int getCachedCount(String xmlClass) {
        return -2;
    }

    public void setLastAppendCount(String xmlClass, int count) {
    }

    public void cacheAppendedType(PropertyContainer parent) {
    }

    public void addRef() {
        count++;
    }

    public int getRef() {
        return count;
    }

    public void release() {
        count--;
    }

    public boolean isPropertyArraySet() {
        if (propArray == null) {
            return false;
        }
        return true;
    }

    public void setPropertyArray() {
        propArray = new Property[14];
    }

    /**
     * The slot is chosen from the template's index for the property's name. A known name goes to
     * its slot. An unknown name (-1) becomes the primary key if that slot is empty; otherwise an
     * error is logged and the property is dropped. The array is allocated lazily with
     * getNextPropertyIndex() slots, so a template with 3 properties gives an array of length 3.
     * Unlike addToPropertyArrayDirect, the property's parent is not set here.
     */
    public void addToPropertyArray(Property prop) {
        int index = getStructureTemplate().getPropertyIndex(prop.getPropertyInfo().getName());

        if (!isPropertyArraySet()) {
            setPropertyArraySize(getStructureTemplate().getNextPropertyIndex());
        }

        if (index != -1) {
            propArray[index] = prop;
        } else if (this.pkProp == null) {
            this.pkProp = prop;
        } else {
            Log.write("OneParentChildlessPropertyContainer::addToPropertyArray(), can not add Property", "level=error");
        }
    }

    public void removeProperty(Property prop) {
    }

    public boolean removeProperty(String name) {
        return false;
    }

    public void setPropertyArraySize(int size) {
        propArray = new Property[size];
    }

    /**
     * Returns every template slot and fills null ones with clones of the template's default
     * property, parented to this container, so calling it changes propArray. The primary key comes
     * last. The result is null when neither the array nor the key is set. A missing key is logged
     * as an error, but the list is still returned.
     */
    public List getPropertyList() {
        List propertyList = null;

        if (propArray != null) {
            propertyList = new ArrayList();

            for (int i = 0; i < propArray.length; i++) {
                if (propArray[i] == null) {
                    propArray[i] = (Property) getStructureTemplate().getPropertyAtIndex(i).clone();
                    propArray[i].setParentPC(this);
                }
                propertyList.add(propArray[i]);
            }
        }

        if (pkProp != null) {
            if (propertyList == null) {
                propertyList = new ArrayList();
            }
            propertyList.add(pkProp);
        } else {
            Log.write("Structure " + getName() + " has null PrimaryKey ", "level=error");
        }
        return propertyList;
    }

    /**
     * Returns null while the array is unallocated, even for the primary key or "name". Lookup
     * order is the template slot (filled lazily as in getPropertyList), then the primary key by
     * name, then a freshly built "name" property. That "name" property is not stored, so each call
     * yields a new object.
     */
    public Property getProperty(String propertyName) {
        if (!isPropertyArraySet() || propertyName == null) {
            return null;
        }

        Property property = null;
        int index = getStructureTemplate().getPropertyIndex(propertyName);
        if (index != -1) {
            property = propArray[index];
            if (property == null) {
                propArray[index] = (Property) getStructureTemplate().getPropertyAtIndex(index).clone();
                propArray[index].setParentPC(this);
                property = propArray[index];
            }
        }
        if (property == null && pkProp != null && pkProp.getPropertyInfo().getName().equals(propertyName)) {
            property = pkProp;
        }
        if (property == null && propertyName.equals("name")) {
            NameStringWithoutArray nameProp = new NameStringWithoutArray(nameStringPropInfo);
            nameProp.setParentPC(this);
            nameProp.set(getNamePrivate());
            property = nameProp;
        }
        return property;
    }

    /**
     * Indexes below getNextPropertyIndex() go straight into propArray, which must already be
     * allocated because this method does not allocate it. An index equal to it is the primary key,
     * accepted only if no key is set yet; larger indexes are logged and ignored. For example, with
     * nextPropertyIndex 4, index 2 fills a slot, 4 sets the key and 5 logs an error.
     */
    public void addToPropertyArrayAtIndex(int index, Property prop) {

        int nextIndex = getStructureTemplate().getNextPropertyIndex();
        if (index < nextIndex) {
            propArray[index] = prop;
            propArray[index].setParentPC(this);
        } else if (index == nextIndex) {//the primary key member
            if (this.pkProp == null)
                this.pkProp = prop;
        } else
            Log.write("Can not add Property " + prop.getPropertyInfo().getName() + " at index " + index, "level=error");
    }

    public int getPropertyIndex(String propName) {
        return getStructureTemplate().getPropertyIndex(propName);
    }

    public void setChildrenFromList(List l) {
    }

    public boolean isChildArraySet() {
        return false;
    }

    public void setChildArray() {
    }

    public void addToChildArray(PropertyContainer prop, String xmlTag) {
    }

    public void removeNamedChild(String xmlTag) {
    }

    public void setChildArraySize(int size) {
    }

    public boolean containsNamedChild(String xmlTag) {
        return false;
    }

    public List getChildList() {
        return null;
    }

    public PropertyContainer getNamedChild(String xmlTag) {
        return null;
    }

    public int getIndexOfChild(PropertyContainer pc) {
        return -1;
    }

    public void addToChildArrayAtIndex(int index, PropertyContainer pc) {
    }

    /**
     * The parent is a single field, so there is nothing to allocate.
     */
    public boolean isParentArraySet() {
        return true;
    }

    /**
     * Setting up the parent "array" only clears the one parent slot.
     */
    public void setParentArray() {
        this.parent = null;
    }

    /**
     * Replaces any existing parent; only one is kept.
     */
    public void addToParentArray(PropertyContainer parent) {

        this.parent = parent;
    }

    public PropertyContainer getFirstParent() {
        return this.parent;
    }

    /**
     * Returns null, not an empty list, when there is no parent.
     */
    public List getParentList() {
        List parentList = null;
        if (this.parent != null) {
            parentList = new ArrayList();
            parentList.add(this.parent);
        }
        return parentList;
    }

    /**
     * The parent is cleared only when the argument equals the current one; any other value leaves
     * it unchanged.
     */
    public void removeFromParentArray(PropertyContainer parent) {

        if (parent.equals(this.parent)) {
            this.parent = null;
        }
    }

    public int removeNamedChildReturnIndex(String xmlTag) {
        return -1;
    }

    public void replaceChildArrayAtIndex(int index, PropertyContainer otherChild) {
    }

    public void decrementNextChildIndex() {
    }

    public void resetCachedChildCount() {
    }

    /**
     * Index -1 selects the primary key slot and replaces any existing key, whereas
     * addToPropertyArrayAtIndex keeps the first key. Other indexes allocate the array lazily and
     * set the property's parent.
     */
    public void addToPropertyArrayDirect(Property prop, int index) {
        if (index == -1) {
            this.pkProp = prop;

        } else {
            if (!isPropertyArraySet()) {
                setPropertyArraySize(getStructureTemplate().getNextPropertyIndex());
            }
            propArray[index] = prop;
            propArray[index].setParentPC(this);
        }
    }

    public void decrementNextParentIndex() {
    }

    /**
     * With no explicit name, the name is the template name followed by the primary key's formatted
     * value; for example, template "Order" and key value "42" give "Order42".
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        String id = getPrimaryKey().getProperty().getFormattedValue();
        return getStructureTemplate().getName().concat(id);
    }

    /**
     * Returns the raw field, which may be null; OneParentChildlessStructure overrides this to
     * return the derived name.
     */
    protected String getNamePrivate() {
        return name;
    }

    /**
     * Builds on getPropertyList, so it also fills empty slots, and appends a "name" property only
     * when an explicit name is set. Returns the shared empty iterator when getPropertyList yields
     * null.
     */
    public Iterator getPropertyIterator() {
        List propertyList = this.getPropertyList();
        if (propertyList != null) {
            if (this.name != null) {
                NameStringWithoutArray nameProp = new NameStringWithoutArray(nameStringPropInfo);
                nameProp.set(this.name);
                nameProp.setParentPC(this);
                propertyList.add(nameProp);
            }
            return propertyList.iterator();

        }
        return EmptyIterator.getInstance();
    }

    /**
     * Looks up like getProperty but never fills propArray. An empty or unallocated slot is
     * answered with the template's own property object, not a clone. Unlike getProperty, it also
     * works before the array is allocated.
     */
    public Property getNamedPropertyForReadOnly(String propertyName) {
        int index = getStructureTemplate().getPropertyIndex(propertyName);
        Property property = null;
        if (index != -1) {
            property = (propArray != null) ? propArray[index] : null;
            if (property == null)
                property = this.getStructureTemplate().getProperty(propertyName);
        }
        if (property == null && pkProp != null && pkProp.getPropertyInfo().getName().equals(propertyName)) {
            property = pkProp;
        }
        if (property == null && propertyName.equals("name")) {
            NameStringWithoutArray nameProp = new NameStringWithoutArray(nameStringPropInfo);
            nameProp.setParentPC(this);
            nameProp.set(getNamePrivate());
            property = nameProp;
        }
        return property;
    }

    /**
     * Lists the raw slots, so untouched properties appear as null entries and the primary key is
     * left out. The name property is appended only when a name is set.
     */
    public Iterator getNonDefaultPropertyIterator() {
        //We can not return EmptyIterator even if it is empty,  as the receiver may add property to the list
        List propertyList = new ArrayList();
        if (propArray != null) {
            propertyList = new ArrayList();
            for (int i = 0; i < propArray.length; i++) {
                propertyList.add(propArray[i]);
            }
        }
        if (this.name != null) {
            NameStringWithoutArray nameProp = new NameStringWithoutArray(nameStringPropInfo);
            nameProp.setParentPC(this);
            nameProp.set(this.name);
            propertyList.add(nameProp);
        }
        return propertyList.iterator();
    }

    /**
     * After this, the next addToPropertyArray reallocates the array, and getProperty returns null
     * until then.
     */
    public void setPropArrayToNull() {
        propArray = null;
    }

    /**
     * Returns the same raw slot list as getNonDefaultPropertyIterator without the name property,
     * but falls back to the shared empty iterator when the array is unset.
     */
    public Iterator getNonDefaultPropertyIteratorWithoutNameProp() {
        List propertyList = null;
        if (propArray != null) {
            propertyList = new ArrayList();
            for (int i = 0; i < propArray.length; i++) {
                propertyList.add(propArray[i]);
            }
        }
        if (propertyList != null) {
            return propertyList.iterator();
        }
        return EmptyIterator.getInstance();
    }

}
