/*
 * Provides the property container for a structure template, built on FullPropertyContainer. clone
 * and shallowClone each create a fresh empty instance, fill it through copy or copyAttributes,
 * then pass it to the registered clone listeners. shallowCloneAndSetInstanceId builds on
 * shallowClone and stamps the instance id down the copied tree. The two property iterators walk
 * the property list, using an empty list when it is null; one also appends a name property.
 */
package com.jalririx.tc.core.pcm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the PC realization for the PC definition i.e.StructureTemplate.
 */

public class FullPropertyContainerForStructureTemplate
        extends FullPropertyContainer {

    /**
     * Constructor
     */
    public FullPropertyContainerForStructureTemplate() {
        super();
    }

    /**
     * Constructor
     *
     * @param aName              Name of the pc
     * @param anObjectIdentifier id of the object
     */
    public FullPropertyContainerForStructureTemplate(final String aName,
                                                     final int anObjectIdentifier) {
        super(aName, anObjectIdentifier);
    }

    /**
     * Constructor
     *
     * @param aName                Name of the pc
     * @param anObjectIdentifier   id of the object
     * @param anIsWriteableBoolean flag to indicate whether it is writeable or not
     */
    public FullPropertyContainerForStructureTemplate(final String aName,
                                                     final int anObjectIdentifier,
                                                     final boolean anIsWriteableBoolean) {
        super(aName, anObjectIdentifier, anIsWriteableBoolean);
    }

    public Object clone() {
        FullPropertyContainerForStructureTemplate aClonedObject = new FullPropertyContainerForStructureTemplate();

        // The copy step runs before the listeners are told, so they receive the clone after it has
        // been filled.
        copy(aClonedObject);
        notifyListeners(aClonedObject);
        return aClonedObject;
    }

    public Object shallowClone() {
        FullPropertyContainerForStructureTemplate aClonedObject = new FullPropertyContainerForStructureTemplate();

        copyAttributes(aClonedObject);
        notifyListeners(aClonedObject);
        return aClonedObject;
    }

    public Object shallowCloneAndSetInstanceId(final int anInstanceId) {
        AbstractPropertyContainer anObject = null;
        anObject = (FullPropertyContainerForStructureTemplate) shallowClone();
        // The id goes to the clone recursively; this container keeps its own id.
        anObject.setInstanceIdRecursively(anInstanceId);
        notifyListeners(anObject);
        return anObject;
    }

    public Iterator getPropertyIterator() {
        List alist = getPropertyList();

        // getPropertyList can return null. An empty list keeps the returned iterator non-null and
        // still lets a name property be appended.
        if (alist == null) {
            alist = new ArrayList();
        }
        // A name property is built only when the name field is set, and it carries the stored
        // name.
        if (name != null) {
            NameStringWithoutArray nswp = new NameStringWithoutArray(AbstractPropertyContainer.nameStringPropInfo);
            nswp.set(name);
            nswp.setParentPC(this);
            alist.add(nswp);
        }

        return (alist.iterator());
    }

    public Iterator getPropertyIteratorWithoutNameProp() {
        List alist = getPropertyList();

        // Same null guard as getPropertyIterator, but no name property is appended.
        if (alist == null) {
            alist = new ArrayList();
        }
        return (alist.iterator());
    }

}
