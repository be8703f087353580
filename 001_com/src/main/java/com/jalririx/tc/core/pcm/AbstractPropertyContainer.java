/*
 * Keeps a tree of containers, each holding named properties and named child containers, where a
 * child may have several parents. Subclasses store the property, child and parent arrays through
 * the abstract hooks. This class builds the operations on top of them: appending, inserting,
 * renaming, removing and deleting children while keeping the parent and child links in step on
 * both sides. When event generation is enabled it reports adds and removals to the
 * EventResultMulticaster. When a subclass supplies a StructureTemplate, changes are checked
 * against its cardinality limits; here getStructureTemplate returns null, so those checks pass.
 * Arrays are created lazily before the first add, each change is validated before anything is
 * mutated, and destroy events are sent before a child is detached.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Declared Cloneable so that clone() can use Object.clone; copying and per-instance-id cloning are
 * built on that call.
 */
public abstract class AbstractPropertyContainer implements Cloneable, PropertyContainer {

    protected static final String GENERIC_TYPE = "<generic>";

    protected static final String GENERIC_FAMILY = "<generic>";

    protected static final int PROP_ARRAY_DEFAULT_SIZE = 14;

    protected static final int CHILD_ARRAY_DEFAULT_SIZE = 3;

    protected static final int PARENT_ARRAY_DEFAULT_SIZE = 1;

    /**
     * Static, so it is shared by every container. Keys are instance ids written as decimal
     * strings, with "0" for errors not tied to a container, and each new error for a key replaces
     * the previous one; appIdErrorCodeMap below uses the same keys for the matching error codes.
     */
    public static Map appIdErrorMap = new HashMap();

    public static Map appIdErrorCodeMap = new HashMap();

    protected String name;
    protected String type;
    protected String family;
    protected boolean writable;

    /**
     * Defaults to -1 in the no-argument constructor. A top-level append is refused unless parent
     * and child have the same id, so containers meant to share a tree must be given the same id.
     */
    protected int instanceId;
    /**
     * Starts false; a child appended with a parent link is switched to its new parent's setting.
     */
    protected boolean enabled;

    /**
     * One PropertyInfo built when the class loads and shared by all instances, so identity checks
     * against it compare the same object.
     */
    protected static PropertyInfo nameStringPropInfo = AbstractProperty
	    .createValidPropertyInfo("name", "NameString", 1, true, null,
		    null, null);

    /**
     * A container built this way has a null name, the generic type and family, and instance id -1
     * until it is set.
     */
    public AbstractPropertyContainer() {
	writable = true;
	enabled = false;
	type = GENERIC_TYPE; // <generic>
	family = GENERIC_FAMILY; // <generic>
	instanceId = -1;
    }

    public AbstractPropertyContainer(String name, String type, int instanceId) {
	writable = true;
	enabled = false;
	this.type = type;
	family = GENERIC_FAMILY; // <generic>
	this.name = name;
	this.instanceId = instanceId;
	writable = writable;
    }

    public AbstractPropertyContainer(String name, int instanceId) {
	writable = true;
	enabled = false;
	type = GENERIC_TYPE; // <generic>
	family = GENERIC_FAMILY; // <generic>
	this.writable = true;
	this.name = name;
	this.instanceId = instanceId;
    }

    /**
     * writable is set to true first and then overwritten by the parameter, so the argument
     * decides.
     */
    public AbstractPropertyContainer(String name, int instanceId,
	    boolean writable) {
	this.writable = true;
	enabled = false;
	type = GENERIC_TYPE; // <generic>
	family = GENERIC_FAMILY; // <generic>
	this.name = name;
	this.instanceId = instanceId;
	this.writable = writable;
    }

    /**
     * Unlike notifyDestroyERMIfEnabled, this variant passes the info argument on to the
     * multicaster; nothing is sent while events are disabled.
     */
    public void notifyDestroyedERMIfEnabled(PropertyContainer child, PropertyContainer parent, int instanceId, String info) {
	if (enabled) {
	    EventResultMulticaster erm = EventResultMulticaster.getInstance();
	    erm.notifyContainerDestroyedEvent(child, parent, instanceId, info);
	}
    }

    /**
     * Attributes are copied before children, so the target already has this container's instance
     * id when the child clones are appended to it and the id check in validateAddContainer passes.
     */
    public void copy(PropertyContainer clone) {
	copyAttributes(clone);
	copyChildren(clone);
    }

    /**
     * The target must be an AbstractPropertyContainer, or the casts below throw
     * ClassCastException. Fields are assigned directly, bypassing setName and its re-keying in
     * parents.
     */
    public void copyAttributes(PropertyContainer clone) {
	((AbstractPropertyContainer) clone).type = type;
	((AbstractPropertyContainer) clone).family = family;
	((AbstractPropertyContainer) clone).name = name;
	((AbstractPropertyContainer) clone).instanceId = instanceId;
	((AbstractPropertyContainer) clone).writable = writable;
	copyPropertyAttributes(clone);
    }

    public abstract void cacheAppendedType(PropertyContainer pc);

    public abstract int getCachedCount(String s);

    public abstract void resetCachedChildCount();

    public abstract void setLastAppendCount(String s, int i);

    public abstract boolean isPropertyArraySet();

    public abstract void setPropertyArray();

    public abstract void addToPropertyArray(Property property);

    public abstract int getPropertyIndex(String s);

    public abstract void removeProperty(Property property);

    public abstract void setPropertyArraySize(int i);

    public abstract boolean removeProperty(String s);

    public abstract List getPropertyList();

    public abstract Property getProperty(String s);

    public abstract void addToPropertyArrayAtIndex(int i, Property property);

    /**
     * Does nothing when this container has no child array. Otherwise it sizes the target's child
     * list, then appends a deepClone of each child through appendPropertyContainer, so every copy
     * goes through validation, gets a parent link to the target and fires an add event when the
     * target has events enabled.
     */
    public void copyChildren(PropertyContainer clone) {
	if (isChildArraySet()) {
	    List children = getChildList();
	    if (children != null) {
		clone.createChildListOfSize(children.size());
		PropertyContainer child;
		// The loop body only fetches the next child; the update clause then appends that child's
		// clone, so each child is appended exactly once.
		for (Iterator iter = children.iterator(); iter.hasNext(); clone
			.appendPropertyContainer(child.deepClone()))
		    child = (PropertyContainer) iter.next();

	    }
	}
    }

    public abstract void addRef();

    public abstract int getRef();

    public abstract void release();

    public abstract void copyPropertyAttributes(PropertyContainer pc);

    public abstract Object shallowClone();

    public abstract boolean isChildArraySet();

    public abstract void setChildArray();

    public abstract void addToChildArray(PropertyContainer pc, String s);

    public abstract void removeNamedChild(String s);

    public abstract void setChildArraySize(int i);

    public abstract boolean containsNamedChild(String s);

    public abstract List getChildList();

    public abstract PropertyContainer getNamedChild(String s);

    public abstract int getIndexOfChild(PropertyContainer pc);

    public abstract void addToChildArrayAtIndex(int i, PropertyContainer pc);

    public abstract void setChildrenFromList(List list);

    /**
     * The instance id is set on the copy and on every container below it, not on this container.
     */
    public Object cloneAndSetInstanceId(int appInstanceId) {
	Object dupe = null;
	dupe = deepClone();
	((PropertyContainer) dupe).setInstanceIdRecursively(appInstanceId);
	return dupe;
    }

    public abstract Object shallowCloneAndSetInstanceId(int i);

    public boolean setInstanceId(int id) {
	instanceId = id;
	return true;
    }

    /**
     * Sets the id before visiting the children. A child shared under two parents reached in the
     * walk is visited once for each path, which is harmless because it gets the same id each time.
     * Always returns true.
     */
    public boolean setInstanceIdRecursively(int id) {
	instanceId = id;
	if (isChildArraySet()) {
	    PropertyContainer container;
	    for (Iterator it = getChildIterator(); it.hasNext(); container
		    .setInstanceIdRecursively(id))
		container = (PropertyContainer) it.next();

	}
	return true;
    }

    public void addCloneListener(CloneListener listener) {
    }

    public void notifyListeners(PropertyContainer clone) {
    }

    public String getName() {
	return name;
    }

    protected String getNamePrivate() {
	return getName();
    }

    /**
     * Renaming has to re-key this container in each parent, because parents find children by name.
     * Returns true if the name is unchanged, even when not writable. Returns false if not writable
     * or if any parent already has a child named s, and in that case no parent is touched.
     */
    public boolean setName(String s) {
	boolean retVal = false;
	// A null argument throws NullPointerException here.
	if (s.equals(getName())) {
	    retVal = true;
	} else if (writable) {
	    boolean found = false;
	    for (Iterator iter = getParentIterator(); iter.hasNext();) {
		AbstractPropertyContainer pc = (AbstractPropertyContainer) iter
			.next();

		if (pc.isChildArraySet() && pc.containsNamedChild(s)) {
		    found = true;
		    break;
		}
	    }

	    if (!found) {
		// Move this instance over to new key in all top level parents
		//
		Iterator it = getParentIterator();
		// ind[i] holds the slot of this container in the i-th parent. Both passes walk the same
		// parent list in the same order; only the parents' child arrays change, not this list, so
		// the indices stay aligned.
		int[] ind = new int[getParentCount()];

		int i = 0;
		while (it.hasNext()) {
		    AbstractPropertyContainer pc = (AbstractPropertyContainer) it
			    .next();
		    // Must run before the name changes, because the lookup uses the old name.
		    ind[i] = pc.removeNamedChildReturnIndex(getName());
		    i++;
		}
		name = s;
		retVal = true;
		// Now, reinject into array at old index
		i = 0;
		it = getParentIterator();
		while (it.hasNext()) {
		    AbstractPropertyContainer pc = (AbstractPropertyContainer) it
			    .next();
		    // Example: a parent has children [a, b, c] and b is renamed to x. The first pass
		    // records 1, and this call puts the renamed container back at slot 1, so the parent
		    // keeps the order [a, x, c].
		    pc.replaceChildArrayAtIndex(ind[i], this);
		    i++;
		}
	    }
	}
	return retVal;
    }

    /**
     * Same re-keying as setName, but it ignores writable and has no shortcut for an unchanged
     * name. If s equals the current name, the parent check finds this container itself, so the
     * call logs an error and returns false.
     */
    protected boolean setNameProperty(String s) {
	int ind = 0;
	boolean found = false;
	for (Iterator iter = getParentIterator(); iter.hasNext();) {
	    AbstractPropertyContainer pc = (AbstractPropertyContainer) iter
		    .next();
	    if (pc.isChildArraySet() && pc.containsNamedChild(s)) {
		found = true;
		break;
	    }
	}

	if (!found) {
	    Iterator it = getParentIterator();
	    int[] i = new int[getParentCount()];

	    int cnt = 0;
	    while (it.hasNext()) {
		AbstractPropertyContainer pc = (AbstractPropertyContainer) it
			.next();
		i[cnt] = pc.removeNamedChildReturnIndex(getName());
		cnt++;
	    }
	    name = s;
	    ind = 0;
	    it = getParentIterator();
	    while (it.hasNext()) {
		AbstractPropertyContainer pc = (AbstractPropertyContainer) it
			.next();
		pc.replaceChildArrayAtIndex(i[ind], this);
		ind++;
	    }
	} else {
	    Log.write((new StringBuffer()).append("Child with name ").append(s)
		    .append(" already exists, Name can not be set").toString(),
		    "level=error");
	    return false;
	}
	return true;
    }

    /**
     * A template's name takes precedence over the stored type field; setType only affects
     * containers without a template.
     */
    public String getType() {
	if (getStructureTemplate() == null) {
	    return type;
	} else {
	    return getStructureTemplate().getName();
	}
    }

    public boolean setType(String s) {
	boolean retVal = true;
	type = s;
	return retVal;
    }

    /**
     * The template's parent relation type is used unless it is the string "NULL", in which case
     * the stored family field is returned.
     */
    public String getFamily() {
	if (getStructureTemplate() == null) {
	    return family;
	} else {
	    String fam = getStructureTemplate().getParentRelationType();

	    if (fam.equals("NULL"))
		fam = family;
	    return fam;
	}
    }

    public boolean setFamily(String s) {
	boolean retVal = true;
	family = s;
	return retVal;
    }

    public PropertyContainer getPropertyContainer(String name) {
	return getNamedChild(name);
    }

    public Iterator getPropertyIterator() {
	List props = getPropertyList();
	if (props != null)
	    return props.iterator();
	else
	    return EmptyIterator.getInstance();
    }

    /**
     * Builds a new list on each call, so changes to the container afterwards do not affect the
     * returned iterator. A container with no property array yields an empty iterator.
     */
    public Iterator getPropertyIteratorByType(String specPropType) {
	List sublist = new ArrayList(3);
	List props = getPropertyList();
	if (props != null) {
	    for (Iterator iter = props.iterator(); iter.hasNext();) {
		Property p = (Property) iter.next();
		if (p.getPropertyInfo().getType().equals(specPropType))
		    sublist.add(p);
	    }

	}
	return sublist.iterator();
    }

    public Iterator getContainerIterator() {
	return getChildIterator();
    }

    /**
     * Children are keyed by the string value of the named property, so the order is lexical: "10"
     * comes before "9". Children without the property are left out, and of two children with equal
     * values only the one seen later is kept.
     */
    public Iterator getContainerIteratorSorted(String specPropName) {
	TreeMap map = new TreeMap();
	for (Iterator ii = getChildIterator(); ii.hasNext();) {
	    PropertyContainer child = (PropertyContainer) ii.next();
	    if (child.containsProperty(specPropName))
		map.put(child.getProperty(specPropName).getValue(), child);
	}

	return map.values().iterator();
    }

    public PropertyContainer getParent() {
	return getFirstParent();
    }

    /**
     * Subclasses may leave the parent list null until first use, so null is mapped to an empty
     * iterator here and to 0 in the counters below.
     */
    public Iterator getParentIterator() {
	List parents = getParentList();
	if (parents == null)
	    return EmptyIterator.getInstance();
	else
	    return parents.iterator();
    }

    public int getParentCount() {
	List parents = getParentList();
	if (parents == null)
	    return 0;
	else
	    return parents.size();
    }

    public int getChildCount() {
	List children = getChildList();
	if (children == null)
	    return 0;
	else
	    return children.size();
    }

    public int getPropertyCount() {
	List props = getPropertyList();
	if (props == null)
	    return 0;
	else
	    return props.size();
    }

    /**
     * depth counts levels below this one: 0 changes only this container, 1 also its direct
     * children. A negative depth never reaches 0 on the way down, so it covers the whole subtree.
     */
    public void setEventGenerationEnabled(boolean b, int depth) {
	setEnabled(b);
	for (Iterator iter = getContainerIterator(); depth != 0
		&& iter.hasNext();) {
	    PropertyContainer pc = (PropertyContainer) iter.next();
	    pc.setEventGenerationEnabled(b, depth - 1);
	}

    }

    public void setEnabled(boolean b) {
	enabled = b;
    }

    public boolean isEventGenerationEnabled() {
	return enabled;
    }

    /**
     * Each child is given the value just stored in enabled, which equals b, so the whole subtree
     * ends up with the same setting.
     */
    public void setEventGenerationEnabledRecursively(boolean b) {
	setEnabled(b);
	PropertyContainer pc;
	for (Iterator iter = getContainerIterator(); iter.hasNext(); pc
		.setEventGenerationEnabledRecursively(enabled))
	    pc = (PropertyContainer) iter.next();

    }

    public boolean isWritable() {
	return writable;
    }

    public int getInstanceId() {
	return instanceId;
    }

    public boolean containsProperty(String name) {
	if (getProperty(name) != null)
	    return true;
	else
	    return false;
    }

    public boolean containsContainer(String name) {
	return containsNamedChild(name);
    }

    /**
     * The property is accepted if the template lists it either as a regular property or as a
     * primary-key property. It is then refused if this container is not writable or already holds
     * a property of the same name. Only on success does the property get this container as its
     * parent.
     */
    public boolean appendProperty(Property p) {
	boolean retVal = false;
	if (validateAppendProp(p) || validateAppendPropUsingPK(p)) {
	    // The property array is created even if the append is then refused for writability or a
	    // duplicate name.
	    if (!isPropertyArraySet())
		setPropertyArray();
	    if (isWritable()) {
		String pName = p.getPropertyInfo().getName();
		if (getProperty(pName) == null) {
		    addToPropertyArray(p);
		    retVal = true;
		    p.setParentPC(this);
		} else {
		    Log.write((new StringBuffer())
			    .append("Property with name=").append(pName)
			    .append(" already defined in structure ")
			    .append(getName()).toString(), "level=error");
		}
	    } else {
		Log.write((new StringBuffer()).append("Property with name=")
			.append(p.getPropertyInfo().getName())
			.append(" is not writable ").toString(), "level=error");
	    }
	}
	return retVal;
    }

    public void setPropArrayToNull() {
    }

    public void createPropListOfSize(int size) {
	setPropertyArraySize(size);
    }

    public void createChildListOfSize(int size) {
	setChildArraySize(size);
    }

    /**
     * With a template, a property that validates as a regular template property is appended at the
     * end, and p_ref is not used. Only a primary-key property, or any property when there is no
     * template, is placed in front of p_ref.
     */
    public boolean insertBefore(Property p_new, Property p_ref) {
	if (getStructureTemplate() != null) {
	    if (validateAppendProp(p_new))
		return appendProperty(p_new);
	    else if (validateAppendPropUsingPK(p_new))
		return insertHelper(p_new, p_ref, 0);
	    else
		return false;
	} else {
	    return insertHelper(p_new, p_ref, 0);
	}
    }

    /**
     * offset 0 inserts before the reference and 1 after it; any other value returns false.
     * Example: with p_ref at index 2, offset 0 places p_new at 2 and offset 1 places it at 3. The
     * new property does not get a parent set here.
     */
    public boolean insertHelper(Property p_new, Property p_ref, int offset) {
	if (offset != 0 && offset != 1)
	    return false;
	boolean retVal = false;
	if (isWritable()) {

	    String pname = p_new.getPropertyInfo().getName();
	    // Unlike appendProperty, this does not create the property array, so inserting into a
	    // container with no properties yet returns false.
	    if (isPropertyArraySet() && getProperty(pname) == null) {
		List props = getPropertyList();
		if (props != null && props.contains(p_ref)) {
		    addToPropertyArrayAtIndex(
			    getPropertyIndex(p_ref.getPropertyInfo().getName())
				    + offset, p_new);
		    retVal = true;
		}
	    }
	}
	return retVal;
    }

    public boolean insertAfter(Property p_new, Property p_ref) {
	if (getStructureTemplate() != null)
	    if (validateAppendProp(p_new))
		return appendProperty(p_new);
	    else if (validateAppendPropUsingPK(p_new))
		return insertHelper(p_new, p_ref, 1);
	    else
		return false;
	else
	    return insertHelper(p_new, p_ref, 1);
    }

    public boolean appendPropertyContainer(PropertyContainer pc) {
	return appendPropertyContainer(pc, true);
    }

    public boolean appendNoParentRef(PropertyContainer pc) {
	return appendPropertyContainer(pc, false);
    }

    /**
     * Checks run in order: writable, matching instance id (only when topLevelCall is true), a free
     * child name, then the cardinality limits through validateAddOrRemove with flag 1. The first
     * two failures are logged, and a refusal for writability is not logged.
     */
    public boolean validateAddContainer(PropertyContainer pc,
	    String childName, boolean topLevelCall) {
	boolean retVal = false;
	if (writable) {
	    if (((AbstractPropertyContainer) pc).instanceId != instanceId
		    && topLevelCall)
		Log
			.write(
				(new StringBuffer())
					.append("Property container ")
					.append(getName())
					.append(" has different instance id than ")
					.append(childName)
					.append(", Append failed").toString(),
				"level=error");
	    else if (isChildArraySet() && containsNamedChild(childName))
		Log
			.write(
				(new StringBuffer())
					.append("Property container ")
					.append(getName())
					.append(" contains child ")
					.append(childName).append(" Append failed")
					.toString(), "level=error");
	    else
		retVal = validateAddOrRemove(pc, 1);
	}
	return retVal;
    }

    /**
     * Same checks without the instance-id test and without logging. A null container returns
     * false.
     */
    public boolean validateAddContainerWithoutId(PropertyContainer pc) {
	boolean retVal = false;
	if (writable && pc != null) {
	    String childName = pc.getName();
	    if (!isChildArraySet() || !containsNamedChild(childName))
		retVal = validateAddOrRemove(pc, 1);
	}
	return retVal;
    }

    public boolean validateAddContainer(PropertyContainer pc, String childName) {
	return validateAddContainer(pc, childName, true);
    }

    /**
     * The info parameter is not passed on; the add event carries null.
     */
    public void notifyAddERMIfEnabled(PropertyContainer child, int instanceId, String info) {
	if (enabled) {
	    EventResultMulticaster erm = EventResultMulticaster.getInstance();
	    erm.notifyContainerAddedEvent(child, instanceId, null);
	}
    }

    public void notifyDestroyERMIfEnabled(PropertyContainer child, PropertyContainer parent, int instanceId, String info) {
	if (enabled) {
	    EventResultMulticaster erm = EventResultMulticaster.getInstance();
	    erm.notifyContainerDestroyedEvent(child, parent, instanceId, null);
	}
    }

    public boolean isEnabled() {
	return enabled;
    }

    /**
     * setParentRef also acts as topLevelCall, so appendNoParentRef skips the instance-id check as
     * well as the parent link. A null container is logged and refused before the child array is
     * created.
     */
    protected boolean appendPropertyContainer(PropertyContainer pc,
	    boolean setParentRef) {
	boolean retVal = false;
	if (pc == null) {
	    Log.write((new StringBuffer())
		    .append("Can not append null child to ").append(getName())
		    .toString(), "level=error");
	    return retVal;
	}
	if (!isChildArraySet())
	    setChildArray();
	String childName = pc.getName();

	if (validateAddContainer(pc, childName, setParentRef)) {
	    // The appended type is cached before the child enters the array, so that cached per-type
	    // counts reflect the new child.
	    cacheAppendedType(pc);
	    addToChildArray(pc, childName);
	    if (setParentRef) {
		// The child takes this container's event setting before it is linked, so its subtree
		// starts generating events together with its new parent.
		pc.setEventGenerationEnabledRecursively(enabled);
		if (!pc.isParentArraySet())
		    pc.setParentArray();
		pc.addToParentArray(this);
	    }
	    // Fired only after the child and parent links exist, so listeners see the child already
	    // attached.
	    notifyAddERMIfEnabled(pc, instanceId, null);
	    retVal = true;
	} else {
	    Log.write((new StringBuffer()).append("Can not append child ")
		    .append(pc.getName()).append(" to ").append(getName())
		    .toString(), "level=error");
	    // Recorded under the shared key "0", not under this container's instance id, so
	    // getLastSmbError() with no argument reads it back.
	    setSmbError("UNDEFINED_PARENT_CHILD_RELATIONSHIP", "-0x0007");
	}
	return retVal;
    }

    public boolean insertContainerBefore(PropertyContainer new_child, PropertyContainer ref_child) {
	return insertContainerBefore(new_child, ref_child, true);
    }

    public boolean insertBeforeNoParentRef(PropertyContainer child, PropertyContainer ref) {
	return insertContainerBefore(child, ref, false);
    }

    /**
     * The child is placed at the reference child's current index, which shifts the reference one
     * place later. If the reference is not a child, the call returns false without logging, and
     * nothing has changed.
     */
    public boolean insertContainerBefore(PropertyContainer new_child, PropertyContainer ref_child, boolean setParentRef) {
	boolean retVal = false;
	if (new_child == null || ref_child == null) {
	    Log.write((new StringBuffer()).append("Can not aappend null container to ").append(getName()).toString(), "level=error");
	    return retVal;
	}
	// The two-argument check always tests the instance id, so insertBeforeNoParentRef still needs
	// matching ids, unlike appendNoParentRef.
	if (validateAddContainer(new_child, new_child.getName())) {
	    // This does not create the child array, so a container with no children cannot accept an
	    // insert; use an append first.
	    if (isChildArraySet() && containsNamedChild(ref_child.getName())) {
		addToChildArrayAtIndex(getIndexOfChild(ref_child), new_child);
		if (setParentRef) {
		    new_child.setEventGenerationEnabledRecursively(enabled);
		    if (!new_child.isParentArraySet())
			new_child.setParentArray();
		    new_child.addToParentArray(this);
		}
		notifyAddERMIfEnabled(new_child, instanceId, null);
		retVal = true;
	    }
	} else {
	    Log.write((new StringBuffer()).append("Can not append child ").append(new_child.getName()).append(" to ").append(getName()).toString(), "level=error");
	}
	return retVal;
    }

    public boolean insertContainerAfter(PropertyContainer new_child,
            PropertyContainer ref_child) {
        return insertContainerAfter(new_child, ref_child, true);
    }

    public boolean insertAfterNoParentRef(PropertyContainer child,
            PropertyContainer ref) {
        return insertContainerAfter(child, ref, false);
    }

    /**
     * Same flow as insertContainerBefore, but a validation failure returns false without logging.
     */
    public boolean insertContainerAfter(PropertyContainer new_child,
            PropertyContainer ref_child, boolean setParentRef) {
        boolean retVal = false;
        if (new_child == null || ref_child == null) {
            Log.write((new StringBuffer())
                    .append("Can not aappend null container to ")
                    .append(getName()).toString(), "level=error");
            return retVal;
        }

        if (validateAddContainer(new_child, new_child.getName())) {
                if (isChildArraySet()
                        && containsNamedChild(ref_child.getName())) {
                    // Example: with the reference at index 1 among [a, r, c], the new child goes
                    // to index 2, giving [a, r, new, c].
                    addToChildArrayAtIndex(getIndexOfChild(ref_child) + 1,
                            new_child);
                    if (setParentRef) {
                        new_child.setEventGenerationEnabledRecursively(enabled);
                        if (!new_child.isParentArraySet())
                            new_child.setParentArray();
                        new_child.addToParentArray(this);
                    }
                    notifyAddERMIfEnabled(new_child, instanceId, null);
                    retVal = true;
                }
            }
        return retVal;
    }

    /**
     * Detaches one child from this parent only: the child keeps its own children and any other
     * parents. Refused when the cardinality minimum would be broken, when the container is not
     * writable, or when the child does not exist.
     */
    public boolean removePropertyContainer(String childName) {
	boolean retVal = false;
	if (validateRemoveContainer(childName)) {
	    if (writable && isChildArraySet()) {
		if (containsNamedChild(childName)) {
		    PropertyContainer child = getPropertyContainer(childName);

		    // The destroy event goes out while the child is still linked, so listeners can still
		    // walk from it to this parent.
		    notifyDestroyedERMIfEnabled(child, this, instanceId, null);
		    removeNamedChild(childName);
		    child.removeFromParentArray(this);
		    // Both containers drop their cached child counts, because the removal changes this
		    // container's per-type counts.
		    resetCachedChildCount();
		    child.resetCachedChildCount();
		    retVal = true;
		} else {
		    Log
			    .write(
				    "** removePropertyContainer() :: PropertyContainer "
					    + getName()
					    + " does not contain child PropertyContainer with name "
					    + childName, "");
		}
	    } else {
		Log
			.write("** removePropertyContainer() :: PropertyContainer "
				+ getName()
				+ " not writable or no children", "");
	    }
	}
	return retVal;

    }

    /**
     * Removes this container by name from each parent's child array. setParentArray runs only
     * after the loop, so the parent list is not changed while it is being iterated.
     */
    public void deLinkParents() {
	PropertyContainer pc = this;
	PropertyContainer tmpParent;
	for (Iterator iter = pc.getParentIterator(); iter.hasNext();) {
	    tmpParent = (PropertyContainer) iter.next();
	    if (tmpParent.isChildArraySet()) {
		tmpParent.removeNamedChild(pc.getName());
		tmpParent.resetCachedChildCount();
	    }
	}

	pc.setParentArray();
	resetCachedChildCount();
    }

    public boolean isWriable() {
	return writable;
    }

    /**
     * Returns null if this container or any child is not writable, so the caller fails before
     * removing anything. The names are collected first so that the later removal loop does not
     * iterate a child list it is changing.
     */
    public List checkAllChildRemoveable() {
	if (!writable)
	    return null;
	Iterator it = getContainerIterator();
	List childList = new ArrayList(getChildCount());
	while (it.hasNext()) {
	    PropertyContainer child = (PropertyContainer) it.next();
	    if (child.isWritable()) {
		childList.add(child.getName());
		continue;
	    } else {
		return null;
	    }
	}

	return childList;
    }

    /**
     * Stops at the first child that fails and returns false. Children handled before that one stay
     * removed or deleted.
     */
    public boolean removeOrDeleteAll(boolean del) {
	List childList = checkAllChildRemoveable();
	if (childList == null)
	    return false;
	int cnt = 0;
	for (int i = 0; i < childList.size(); i++) {
	    String childName = (String) childList.get(i);
	    if (del) {
		if (!deletePropertyContainer(childName)) {
		    Log.write((new StringBuffer()).append(getName()).append(
			    " unable to delete :").append(childName).toString(),
			    "level=error");
		    return false;
		}
	    } else if (!removePropertyContainer(childName)) {
		Log.write((new StringBuffer()).append(name).append(
			" unable to remove :").append(childName).toString(),
			"level=error");
		return false;
	    }
	    cnt++;

	}

	return true;
    }

    public boolean removeAllChildren() {
	return removeOrDeleteAll(false);
    }

    public boolean deleteAllChildren() {
	return removeOrDeleteAll(true);
    }

    /**
     * A removal is allowed only for a writable container that holds the named child, and then only
     * within the cardinality minimum checked by validateAddOrRemove with flag -1.
     */
    public boolean validateRemoveContainer(String childName) {
	boolean retVal = false;
	if (isWritable() && isChildArraySet() && containsNamedChild(childName)) {
	    PropertyContainer child = getPropertyContainer(childName);
	    retVal = validateAddOrRemove(child, -1);
	} else {
	    Log
		    .write(
			    (new StringBuffer())
				    .append("PropertyContainer ")
				    .append(getName())
				    .append(" does not contain child ")
				    .append(childName)
				    .append(" Remove failed").toString(),
			    "level=error");
	}
	return retVal;
    }

    /**
     * Unlike removePropertyContainer, the child is taken out of every parent it has, not just this
     * one, and then its own subtree is deleted.
     */
    public boolean deletePropertyContainer(String childName) {
	boolean retVal = false;
	if (validateRemoveContainer(childName)) {
	    PropertyContainer child = getPropertyContainer(childName);
	    if (child != null) {
			PropertyContainer pc;
			notifyDestroyedERMIfEnabled(child, this, instanceId, null);
			// The loop body removes the child from a parent, and the update clause then resets
			// that parent's cached counts, so each parent is cleaned up in that order.
			for (Iterator iter = child.getParentIterator(); iter.hasNext(); pc
				.resetCachedChildCount()) {
				pc = (PropertyContainer) iter.next();
			    pc.removeNamedChild(child.getName());
			}
	
			// The child's parent array is reset only after the loop, so the iterator over it was
			// not disturbed while in use.
			child.setParentArray();
			child.deleteRecursively();
			retVal = true;
	    } else {
			Log.write((new StringBuffer())
				.append("** deletePropertyContainer() :: PropertyContainer ")
				.append(getName()).append(" Invalid ").append(childName)
				.toString(), "");
	    }
	} else {
	    Log
		    .write(
			    (new StringBuffer())
				    .append("** Can not remove Child=")
				    .append(childName)
				    .append(" from Parent=")
				    .append(getName())
				    .append(
					    " due to cardinality violation")
				    .toString(), "level=error");
	}
	return retVal;
    }

    /**
     * For each child, the body unlinks this container from the child's parents, and the update
     * clause then recurses into that child. A child that still has other parents keeps them, but
     * its own children are still detached. The child array is reset after the loop.
     */
    public void deleteRecursively() {
	PropertyContainer pc = this;
	if (pc.isChildArraySet()) {
	    PropertyContainer child;
	    for (Iterator iter = pc.getChildIterator(); iter.hasNext(); child
		    .deleteRecursively())
	    {
			child = (PropertyContainer) iter.next();
			child.removeFromParentArray(pc);
	    }

	    pc.setChildArray();
	    pc.resetCachedChildCount();
	}
    }

    public abstract boolean isParentArraySet();

    public abstract void setParentArray();

    public abstract void addToParentArray(PropertyContainer pc);

    public abstract void removeFromParentArray(PropertyContainer pc);

    public abstract PropertyContainer getFirstParent();

    public abstract List getParentList();

    public boolean parseElementInfo(Element elem) {
	return false;
    }

    /**
     * Gives a readable dump: a header line with class, type, family, id and event state, the
     * parent names or "root of hierarchy", numbered properties, and then the toString of every
     * child, so the whole subtree is printed.
     */
    public String toString() {
	StringBuffer sb;
	if (getName() != null)
	    sb = new StringBuffer(getName());
	else
	    sb = new StringBuffer();
	sb.append(" (class=");
	sb.append(getClass().getName());
	sb.append(", type=");
	sb.append(getType());
	sb.append(", family=");
	sb.append(getFamily());
	sb.append(", instanceId=");
	sb.append(getInstanceId());
	sb.append(") ");
	if (isEnabled())
	    sb.append("is generating events");
	else
	    sb.append("is not generating events");
	sb.append("\n ");

	List parents = new ArrayList(1);
	PropertyContainer parent;
	// The parent names are copied into a local list first; the update clause adds each parent
	// after the body fetches it.
	for (Iterator iter = getParentIterator(); iter.hasNext(); parents
		.add(parent))
	    parent = (PropertyContainer) iter.next();

	boolean first = true;
	if (parents.iterator().hasNext()) {
	    PropertyContainer tmpParent;
	    sb.append("(child of ");
	    // first starts true, so the body runs at least once. That is safe only because this branch
	    // is reached when the list is non-empty. The body writes ", " before every name but the
	    // first, and the update clause then appends the quoted name.
	    for (Iterator iter = parents.iterator(); first
		    || iter.hasNext(); sb.append("'").append(
		    tmpParent.getName()).append("'"))
	    {
		if (!first)
		    sb.append(", ");
		else
		    first = false;
		tmpParent = (PropertyContainer) iter.next();
	    }

	} else {
	    sb.append("(root of hierarchy");
	}
	sb.append(") has ");
	if (isPropertyArraySet())
	    sb.append("these properties:\n");
	else
	    sb.append("no properties.\n");
	int pnum = 0;
	String pname;
	String pval;
	// pnum is incremented before each line is written, so properties are numbered from 1.
	for (Iterator iter = getPropertyIterator(); iter.hasNext(); sb
		.append("  ").append(pnum).append(". ").append(pname).append(
		"='").append(pval).append("'\n")) {
	    pnum++;
	    Property prop = (Property) iter.next();
	    pname = "";
	    pval = "";
	    int vcount = prop.getNoOfValues();
	    // A property with several values prints each value followed by a line break and
	    // indentation, so the values line up under the first one.
	    if (vcount > 1) {
		pname += (new StringBuffer()).append(
			prop.getPropertyInfo().getName()).append(" ")
			.toString();
		for (int i = 0; i < vcount; i++)
		    pval += (new StringBuffer())
			    .append(prop.getValue(i))
			    .append("\n               ")
			    .toString();

	    } else {
		pname += prop.getPropertyInfo().getName();
		pval = prop.getValue();
	    }
	}

	sb.append("\n");
	int childNum = 0;
	for (Iterator iter = getContainerIterator(); iter.hasNext(); sb
		.append(((PropertyContainer) iter.next()).toString()))
	    childNum++;

	return sb.toString();
    }

    /**
     * The subclass cache returns -2 for "no cached value". A cache miss counts the matching
     * children and stores the result, so later calls skip the scan until the cache is reset.
     */
    public int getContainerCountByType(String childType) {
	int retVal = getCachedCount(childType);
	if (retVal != -2)
	    return retVal;
	retVal = 0;
	PropertyContainer child;
	for (Iterator iter = getContainerIterator(); iter.hasNext();) {
	    child = (PropertyContainer) iter.next();
	    if (child.getType().equals(childType))
		retVal++;
	}

	setLastAppendCount(childType, retVal);
	return retVal;
    }

    public Iterator getContainerIteratorByType(String childType) {
	List sublist = new ArrayList(3);
	PropertyContainer child;
	for (Iterator iter = getContainerIterator(); iter.hasNext();) {
	    child = (PropertyContainer) iter.next();
	    if (child.getType().equals(childType))
		sublist.add(child);
	}

	return sublist.iterator();
    }

    /**
     * A null property name falls back to the unsorted type filter. Otherwise the same
     * lexical-order and duplicate-value rules as getContainerIteratorSorted apply.
     */
    public Iterator getContainerIteratorByTypeSorted(String childType,
	    String specPropName) {
	TreeMap map = new TreeMap();
	if (specPropName != null) {
	    PropertyContainer child;
	    for (Iterator ii = getContainerIterator(); ii.hasNext();) {
		child = (PropertyContainer) ii.next();
		if (child.getType().equals(childType)
			&& child.containsProperty(specPropName))
		    map.put(child.getProperty(specPropName).getValue(), child);
	    }

	    return map.values().iterator();
	} else {
	    return getContainerIteratorByType(childType);
	}
    }

    /**
     * Each type appears once, in the order of its first child.
     */
    public Iterator getContainerTypesIterator() {
	List types = new ArrayList();
	PropertyContainer child;
	for (Iterator iter = getContainerIterator(); iter.hasNext();) {
	    child = (PropertyContainer) iter.next();
	    if (!types.contains(child.getType()))
		types.add(child.getType());
	}

	return types.iterator();
    }

    public Iterator getParentIteratorByType(String parentType) {
	List sublist = new ArrayList();
	PropertyContainer parent;
	for (Iterator iter = getParentIterator(); iter.hasNext();) {
	    parent = (PropertyContainer) iter.next();
	    if (parent.getType().equals(parentType))
		sublist.add(parent);
	}

	return sublist.iterator();
    }

    /**
     * Returns the first matching parent in parent-list order, or null if none matches.
     */
    public PropertyContainer getParentByType(String parentType) {
	PropertyContainer retVal = null;
	Iterator it = getParentIterator();
	for (PropertyContainer parent = null; it.hasNext(); parent = null) {
	    parent = (PropertyContainer) it.next();
	    if (parent.getType().equals(parentType)) {
		retVal = parent;
		break;
	    }
	}

	return retVal;
    }

    /**
     * Always returns -1 at this level; getIndexOfChild is the lookup the insert methods use.
     */
    public int getChildIndex(PropertyContainer spp) {
	return -1;
    }

    /**
     * Follows only the first parent at each step, so for a child with several parents the root
     * found depends on which parent was linked first.
     */
    public PropertyContainer getRoot() {
	PropertyContainer pc;
	PropertyContainer parent;
	for (pc = this; (parent = pc.getParent()) != null; pc = parent)
	    continue;
	return pc;
    }

    public int getGreatestDepth() {
	return getGreatestDepth(0);
    }

    /**
     * cnt is the depth of this container. Example: a root whose child has one child, and that
     * grandchild has no child array, returns 2. A container with no child array returns cnt.
     */
    public int getGreatestDepth(int cnt) {
	if (!isChildArraySet())
	    return cnt;
	Iterator it = getContainerIterator();
	// Starts at cnt, so an empty child array gives the current depth.
	int maxCount = cnt;
	for (int tmp = 0; it.hasNext();) {
	    AbstractPropertyContainer child = (AbstractPropertyContainer) it
		    .next();
	    tmp = child.getGreatestDepth(cnt + 1);
	    if (tmp > maxCount)
		maxCount = tmp;
	}

	return maxCount;
    }

    /**
     * Object.clone copies fields by reference, so the copy shares the property, child and parent
     * lists with this container unless a subclass replaces them. Since the class is Cloneable, the
     * catch is not expected to run; if it did, null would be returned.
     */
    public Object clone() {
	Object result = null;
	try {
	    result = super.clone();
	} catch (CloneNotSupportedException e) {
	}
	return result;
    }

    /**
     * At this level this is only clone(); cloneAndSetInstanceId and copyChildren depend on
     * whatever a subclass makes of it.
     */
    public PropertyContainer deepClone() {
	PropertyContainer container = (PropertyContainer) clone();
	return container;
    }

    public static PropertyContainer createPC(String name, int instanceId,
	    int numP, int initialPsize, int initialCsize) {
	return new FullPropertyContainer(name, instanceId);
    }

    public static PropertyContainer createPC(String name, int instanceId) {
	return new FullPropertyContainer(name, instanceId);
    }

    public static PropertyContainer createPC(String name, int instanceId,
	    boolean writable) {
	return new FullPropertyContainer(name, instanceId, writable);
    }

    public static PropertyContainer createPC() {
	return new FullPropertyContainer();
    }

    /**
     * Returns null here, which makes every validation below pass and getType/getFamily fall back
     * to the stored fields; a subclass overrides it to turn on template rules.
     */
    public StructureTemplate getStructureTemplate() {
	return null;
    }

    /**
     * flag 1 checks an add against the schema maximum, and -1 checks a removal against the
     * minimum. Any other flag is refused with a log.
     */
    public boolean validateAddOrRemove(PropertyContainer child, int flag) {
	boolean retVal = true;
	if (getStructureTemplate() == null) {
	    return retVal;
	} else {
	    if (flag != 1 && flag != -1) {
		Log
			.write(
				"Invalid Flag in AbstractPropertyContainer:: validateAddOrRemove, should be 1 or -1",
				"level=error");
		retVal = false;
	    } else {

		// The schema returns the limit for this parent and child pair, or -1 when it defines no
		// relation between them. In that case the change is refused as an invalid relation.
		int cardi = getStructureTemplate().getSchema()
			.getMaxOrMinLimit(this, child, flag);
		if (cardi != -1) {

		    int actual = 0;
		    String parentRelationType = child.getStructureTemplate()
			    .getParentRelationType();
		    // A child whose relation type is "NULL" is counted by type. Otherwise all children
		    // sharing its parent relation type are counted, so different types can draw on one
		    // limit. This assumes the child has a template.
		    if (parentRelationType.equals("NULL"))
			actual = getContainerCountByType(child.getType());
		    else
			actual = getContainerCountByParentRelationType(parentRelationType);

		    // Example for an add: with a maximum of 2 and 2 matching children, 2 >= 2, so the add
		    // is refused; with 1 child it is allowed.
		    if (flag == 1) {
			if (actual >= cardi) {
			    retVal = false;
			    Log.write((new StringBuffer()).append("Count =")
				    .append(actual).append(" Limit=")
				    .append(cardi).append(" Can not add ")
				    .toString(), "level=error");
			}
		    } else if (flag == -1 && actual <= cardi) {
			// Example for a removal: with a minimum of 1 and 1 matching child, 1 <= 1, so it is
			// refused; with 2 children it is allowed and leaves 1.
			retVal = false;
			Log.write((new StringBuffer()).append("Count =")
				.append(actual).append(" Limit=").append(cardi)
				.append(" Can not Remove ").toString(),
				"level=error");
		    }
		} else {
		    Log
			    .write((new StringBuffer()).append(
				    "*****Invalid Relation :: parent ").append(
				    getName()).append(" child :: ").append(
				    child.getName()).toString(), "level=error");
		    retVal = false;
		}
	    }
	}
	return retVal;
    }

    /**
     * Tries the "down" relations of this container's template first, then the "up" relations of
     * the child's template, and accepts on the first relation that allows the change. The child
     * must be a Structure.
     */
    public boolean validateAddOrRemove_OLD(PropertyContainer child, int flag) {
	if (getStructureTemplate() == null)
	    return true;
	boolean status = false;
	for (Iterator iter = getStructureTemplate().getRelations().values()
		.iterator(); iter.hasNext();) {
	    Relation relation = (Relation) iter.next();
	    if (relation.getDirection().equals("down")) {
		status = validateDownRelation(relation, this, child, flag);
		if (status)
		    break;
	    }
	}

	if (!status) {
	    for (Iterator iter = ((Structure) child).getStructureTemplate()
		    .getRelations().values().iterator(); iter.hasNext();) {
		Relation relation = (Relation) iter.next();
		if (relation.getDirection().equals("up")) {
		    status = validateUpRelation(relation, this, child, flag);
		    if (status)
			break;
		}
	    }
	}
	return status;
    }

    /**
     * Walks the relation's keys. A ForeignKeyTemplate matches by the child's parent relation type
     * and counts children by relation type. A ForeignKey matches by the child's type name and
     * counts children by type. A limit failure moves on to the next key, and the first passing key
     * ends the search with true.
     */
    public boolean validateDownRelation(Relation relation,
	    PropertyContainer parent, PropertyContainer child, int flag) {
	if (getStructureTemplate() == null)
	    return true;
	boolean status = false;
	String child_type = child.getType();
	String childRelationType = ((Structure) child).getStructureTemplate()
		.getParentRelationType();
	for (Iterator fkIter = relation.getContainerIterator(); fkIter
		.hasNext();) {
	    PropertyContainer fk = (PropertyContainer) fkIter.next();
	    // A ForeignKeyTemplate with a different relation type is skipped without being tried as a
	    // ForeignKey.
	    if (fk instanceof ForeignKeyTemplate) {
		if (!((ForeignKeyTemplate) fk).getRelationType().equals(
			childRelationType))
		    continue;
		// Adding is allowed only while the current count is below the maximum; removing, below,
		// only while it is above the minimum. A flag other than 1 or -1 moves on without
		// accepting.
		if (flag == 1) {
		    if (relation.getMaxCardinality() <= ((Structure) parent)
			    .getContainerCountByParentRelationType(childRelationType))
		    {
			Log.write((new StringBuffer())
				.append("Can not add ")
				.append(child.getType()).append(" to ").append(
					parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else if (flag == -1) {
		    if (relation.getMinCardinality() >= ((Structure) parent)
			    .getContainerCountByParentRelationType(childRelationType))
		    {
			Log.write((new StringBuffer())
				.append("Can not remove ").append(
					child.getType()).append(" from ")
				.append(parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else {
		    continue;
		}
		break;
	    }
	    // Matches when the key names the child's type; the same add and remove tests are applied
	    // to the count of children of that type.
	    if ((fk instanceof ForeignKey)
		    && ((ForeignKey) fk).getStructureName().equals(child_type)) {
		if (flag == 1) {
		    if (relation.getMaxCardinality() <= ((Structure) parent)
			    .getContainerCountByType(child_type)) {
			Log.write((new StringBuffer()).append("Can not add ")
				.append(child.getType()).append(" to ").append(
					parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else if (flag == -1) {
		    if (relation.getMinCardinality() >= parent
			    .getContainerCountByType(child_type)) {
			Log.write((new StringBuffer())
				.append("Can not remove ").append(
					child.getType()).append(" from ")
				.append(parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else {
		    continue;
		}
		break;
	    }
	}

	return status;
    }

    /**
     * Mirror of validateDownRelation seen from the child's template: keys are matched against the
     * parent's relation type or the parent's type name, while the counts are still taken on the
     * parent's children.
     */
    public boolean validateUpRelation(Relation relation,
	    PropertyContainer parent, PropertyContainer child, int flag) {
	if (getStructureTemplate() == null)
	    return true;
	boolean status = false;
	String parent_type = parent.getType();
	String parentRelationType = ((Structure) parent).getStructureTemplate()
		.getParentRelationType();
	ForeignKey matchingFK = null;
	for (Iterator fkIter = relation.getContainerIterator(); fkIter.hasNext();) {
	    PropertyContainer fk = (PropertyContainer) fkIter.next();
	    if (fk instanceof ForeignKeyTemplate) {
		if (!((ForeignKeyTemplate) fk).getRelationType().equals(
			parentRelationType))
		    continue;
		if (flag == 1) {
		    if (relation.getMaxCardinality() <= ((Structure) parent)
			    .getContainerCountByParentRelationType(parentRelationType))
		    {
			Log.write((new StringBuffer())
				.append("Can not add ")
				.append(child.getType()).append(" to ").append(
					parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else if (flag == -1) {
		    if (relation.getMinCardinality() >= ((Structure) parent)
			    .getContainerCountByParentRelationType(parentRelationType))
		    {
			Log.write((new StringBuffer())
				.append("Can not remove ").append(
					child.getType()).append(" from ")
				.append(parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else {
		    continue;
		}
		break;
	    }
	    // A ForeignKey naming the parent's type limits how many children of this child's type the
	    // parent may hold; on failure the maximum and the actual count are both logged.
	    if ((fk instanceof ForeignKey)
		    && ((ForeignKey) fk).getStructureName().equals(parent_type)) {
		if (flag == 1) {
		    if (relation.getMaxCardinality() <= ((Structure) parent)
			    .getContainerCountByType(child.getType())) {
			Log.write((new StringBuffer()).append("Can not add ")
				.append(child.getType()).append(" to ").append(
					parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			Log.write((new StringBuffer()).append(
				"Relation max cardi ").append(
				relation.getMaxCardinality()).append(" actual=")
				.append(
					((Structure) parent)
						.getContainerCountByType(child
							.getType())).toString(),
				"level=message");
			continue;
		    } else {
			status = true;
		    }
		} else if (flag == -1) {
		    if (relation.getMinCardinality() >= ((Structure) parent)
			    .getContainerCountByType(child.getType())) {
			Log.write((new StringBuffer())
				.append("Can not remove ").append(
					child.getType()).append(" from ")
				.append(parent.getType()).append(
					" :: cardinality-violated")
				.toString(), "level=message");
			continue;
		    } else {
			status = true;
		    }
		} else {
		    continue;
		}
		break;
	    }
	}

	return status;
    }

    /**
     * Without a template, anything passes, null included. With one, the template must hold a
     * property of the same name whose PropertyInfo is the very same object, not just an equal one.
     */
    public boolean validateAppendProp(Property prop) {
	StructureTemplate st = getStructureTemplate();
	if (st == null) {
	    return true;
	} else {
	    boolean retVal = false;

	    if (prop == null) {
		Log.write((new StringBuffer()).append(
			"Can not append null property to ").append(getName())
			.toString(), "level=error");
		return false;
	    }

	    // Unique property
	    Property tProp = st.getProperty(prop.getPropertyInfo().getName());
	    if (tProp != null) {
		// Compared with ==, so a PropertyInfo rebuilt with identical settings is still refused.
		if (tProp.getPropertyInfo() == prop.getPropertyInfo())
		    retVal = true;
		else
		    Log.write((new StringBuffer()).append(
			    "Template PropertyInfo and PropertyInfo given for ")
			    .append(tProp.getPropertyInfo().getName()).append(
				    " mismatch, Can not append to ").append(
				    getName()).toString(), "level=error");

	    }
	    return retVal;
	}
    }

    /**
     * Same rule as validateAppendProp, but the property is looked up in the template's primary
     * key.
     */
    public boolean validateAppendPropUsingPK(Property prop) {
	StructureTemplate st = getStructureTemplate();
	if (st == null) {
	    return true;
	} else {
	    boolean retVal = false;
	    if (prop == null) {
		Log.write((new StringBuffer()).append(
			"Can not append null property to ").append(getName())
			.toString(), "level=error");
		return false;
	    }

	    // Primary key property
	    Property tProp = st.getPrimaryKey().getProperty(
		    prop.getPropertyInfo().getName());
	    if (tProp != null) {
		if (tProp.getPropertyInfo() == prop.getPropertyInfo())
		    retVal = true;
		else
		    Log.write((new StringBuffer()).append(
			    "Template PropertyInfo and PropertyInfo given for ")
			    .append(tProp.getPropertyInfo().getName()).append(
				    " mismatch, Can not append to ").append(
				    getName()).toString(), "level=error");

	    }
	    return retVal;
	}
    }

    /**
     * Returns 0 without a template. Every child is cast to Structure and must have a template of
     * its own.
     */
    public int getContainerCountByParentRelationType(String prt) {
	if (getStructureTemplate() == null)
	    return 0;
	int retVal = 0;
	Structure child;
	for (Iterator iter = getContainerIterator(); iter.hasNext();)
	{
	    child = (Structure) iter.next();
	    if (child.getStructureTemplate().getParentRelationType().equals(prt))
		retVal++;
	}

	return retVal;
    }

    /**
     * Nothing to do when there is no child array. Every child must pass validateRemoveAll before
     * any is touched; the work is then handed to deleteAllChildren or removeAllChildren.
     */
    public boolean deleteOrRemoveAllChildren(boolean deleteFlag) {
	if (!isChildArraySet())
	    return true;
	boolean delete = true;
	// The update clause validates the child just fetched, and the body checks that result on the
	// next pass. The check at the end therefore sees the last child's result, and the loop stops
	// at the first failure.
	for (Iterator iter = getContainerIterator(); iter.hasNext(); delete = validateRemoveAll((PropertyContainer) iter
		.next()))
	    if (!delete)
		break;

	if (!delete) {
	    return false;
	} else {
	    if (deleteFlag)
		return deleteAllChildren();
	    else
		return removeAllChildren();
	}
    }

    /**
     * Beyond the normal removal check, the schema minimum for this pair must be below 1, because
     * removing every child leaves a count of 0.
     */
    private boolean validateRemoveAll(PropertyContainer child) {
	if (!validateRemoveContainer(child.getName()))
	    return false;
	if (getStructureTemplate() == null)
	    return true;
	return getStructureTemplate().getSchema().getMaxOrMinLimit(this,
		child, -1) < 1;
    }

    /**
     * Returns false at once when there is no template. Otherwise each child of the type must
     * validate for removal and be writable before any is removed, and then they are removed or
     * deleted by name.
     */
    public boolean deleteOrRemoveAllChildrenOfType(String childType,
	    boolean deleteAll) {
	if (getStructureTemplate() == null) {
	    return false;
	} else {
	    List childrenNames = new ArrayList(3);
	    boolean delete = true;
	    PropertyContainer pc;
	    for (Iterator iter = getContainerIteratorByType(childType); iter
		    .hasNext(); childrenNames.add(pc.getName()))
	    {
		pc = (PropertyContainer) iter.next();
		// Each child is checked against the current count, before any removal. Example: with a
		// minimum of 1 and 3 children, each check passes, since 3 > 1.
		delete = validateRemoveContainer(pc.getName());
		if (!delete || !pc.isWritable())
		    return false;
	    }

	    int cnt = 0;
	    for (int i = 0; i < childrenNames.size(); i++) {
		String childName = (String) childrenNames.get(i);
		if (deleteAll) {
		    if (!deletePropertyContainer(childName)) {
			Log
				.write((new StringBuffer())
					.append("unable to delete :").append(
						childName).toString(),
					"level=error");
			return false;
		    }
		} else if (!removePropertyContainer(childName)) {
		    Log.write((new StringBuffer()).append(
			    "unable to remove :").append(childName).toString(),
			    "level=error");
		    return false;
		}
		cnt++;

	    }

	    return true;
	}
    }

    public boolean deleteAllChildrenOfType(String childType) {
	return deleteOrRemoveAllChildrenOfType(childType, true);
    }

    public boolean removeAllChildrenOfType(String childType) {
	return deleteOrRemoveAllChildrenOfType(childType, false);
    }

    public PrimaryKey getPrimaryKey() {
	return null;
    }

    /**
     * Scans the primary-key properties from the start while they are named "id", keeping the value
     * of the last one seen. If the first property has another name, the result is "". Without a
     * primary key it also returns "".
     */
    public String getKeyValue() {
	if (getPrimaryKey() == null) {
	    return "";
	} else {
	    String key = "";
	    PrimaryKey pk = null;
	    Property prop = null;
	    Iterator iter = getPrimaryKey().getPropertyIterator();
	    while (iter.hasNext()) {
		prop = (Property) iter.next();
		if (!prop.getPropertyInfo().getName().equals("id"))
		    break;
		key = prop.getValue();
	    }

	    return key;
	}
    }

    public Structure getRefPC() {
	return null;
    }

    public void setRefIfNull() {
    }

    public Iterator getChildIterator() {
	List children = getChildList();
	if (children != null)
	    return children.iterator();
	else
	    return EmptyIterator.getInstance();
    }
    
    /**
     * Skips template validation, the writable check and the duplicate-name check. The subclass
     * decides what targetLoc means, and the property is still given this container as its parent.
     */
    protected void appendPropertyWithoutValidation(Property prop, int targetLoc) {
	if (!isPropertyArraySet())
	    setPropertyArray();
	addToPropertyArrayDirect(prop, targetLoc);
	prop.setParentPC(this);
    }

    public abstract void addToPropertyArrayDirect(Property prop, int targetLoc);

    public Property getNamedPropertyForReadOnly(String propName) {
	return getProperty(propName);
    }

    /**
     * A missing property is logged and null is returned. The typed variants below return -1, -1L
     * or false, which callers cannot tell apart from real values.
     */
    public String getPropertyValueByName(String propName, int instId) {
	Property p = getNamedPropertyForReadOnly(propName);
	if (p != null)
	    return p.getValue(instId);
	Log.write((new StringBuffer()).append("Property container ").append(
		getName()).append(" does not contain String Property ").append(
		propName).toString(), "level=error");
	return null;
    }

    public int getIntPropertyValueByName(String propName, int instId) {
	Property p = getNamedPropertyForReadOnly(propName);
	if (p != null)
	    return p.getPropertyValueAsInt(instId);
	Log.write((new StringBuffer()).append("Property container ").append(
		getName()).append(" does not contain Int Property ").append(
		propName).toString(), "level=error");
	return -1;
    }

    public long getLongPropertyValueByName(String propName, int instId) {
	Property p = getNamedPropertyForReadOnly(propName);
	if (p != null)
	    return p.getPropertyValueAsLong(instId);
	Log.write((new StringBuffer()).append("Property container ").append(
		getName()).append(" does not contain Long Property ").append(
		propName).toString(), "level=error");
	return -1L;
    }

    public boolean getBoolPropertyValueByName(String propName, int instId) {
	Property p = getNamedPropertyForReadOnly(propName);
	if (p != null)
	    return p.getPropertyValueAsBool(instId);
	Log.write((new StringBuffer()).append("Property container ").append(
		getName()).append(" does not contain Bool Property ").append(
		propName).toString(), "level=error");
	return false;
    }

    public abstract int removeNamedChildReturnIndex(String s);

    public abstract void replaceChildArrayAtIndex(int ind, PropertyContainer pc);

    public abstract void decrementNextChildIndex();

    public abstract void decrementNextParentIndex();

    public Iterator getNonDefaultPropertyIterator() {
	return getPropertyIterator();
    }

    /**
     * A container without a template has no commands and yields an empty iterator.
     */
    public Iterator getCommandIterator() {
	return getStructureTemplate() != null ? getStructureTemplate()
		.getCommandIterator() : EmptyIterator.getInstance();
    }

    public boolean isWindowed() {
	return false;
    }

    public void setWindowed(boolean b) {
    }

    public Iterator getNonDefaultPropertyIteratorWithoutNameProp() {
	return getPropertyIterator();
    }

    /**
     * Keys the error by the container's instance id, or by "0" when pc is null. A container whose
     * id is 0 shares that key with errors that have no container.
     */
    public static void setSmbError(String errStr, String errCode,
	    PropertyContainer pc) {
	String id = "0";
	if (pc != null)
	    id = (new StringBuffer()).append("").append(pc.getInstanceId())
		    .toString();
	appIdErrorMap.put(id, errStr);
	appIdErrorCodeMap.put(id, errCode);
    }

    /**
     * Always writes to the shared "0" key; appendPropertyContainer records its failures here.
     */
    public static void setSmbError(String errStr, String errCode) {
	appIdErrorMap.put("0", errStr);
	appIdErrorCodeMap.put("0", errCode);
    }

    /**
     * Reads only the "0" entry, so errors stored under another instance id need the int overload.
     */
    public static String getLastSmbError() {
	String s = (String) appIdErrorMap.get("0");
	return s;
    }

    public static String getLastSmbErrorCode() {
	return (String) appIdErrorCodeMap.get("0");
    }

    public static String getLastSmbError(int appInstanceId) {
	String s = (String) appIdErrorMap.get((new StringBuffer()).append("")
		.append(appInstanceId).toString());
	return s;
    }

    public static String getLastSmbErrorCode(int appInstanceId) {
	return (String) appIdErrorCodeMap.get((new StringBuffer()).append("")
		.append(appInstanceId).toString());
    }

}
