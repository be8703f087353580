package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base property container for FullStructure.
 */
public abstract class FullPropertyContainerForFullStructure extends AbstractPropertyContainer {

    // these are the arrays used to hold the properties, children and
    // parents of this PC
    protected Property[] propArray = null;

    // Primary key property, kept apart from propArray.
    protected Property pkProp = null;

    /**
     * Next free slot in pcArray. It grows on every add and shrinks only on a compacting removal or
     * decrementNextChildIndex.
     */
    private int childIndexInPCArray;

    /**
     * bucketInfo[b][0] is the number of used entries in bucket b. bucketInfo[b][1] is 1 once a key
     * was appended below its predecessor, which switches lookups in that bucket from binary to
     * linear search.
     */
    private int[][] bucketInfo;
    //  keyMap[bucket][n] holds the hashcode of the child name
    private long[][] keyMap;
    //  orderMap[bucket][n] holds the index of the child in pcArray
    private int[][] orderMap;
    /**
     * Children in insertion order. A slot may be null after removeNamedChildReturnIndex, so
     * readers must skip nulls.
     */
    private PropertyContainer[] pcArray;
    /**
     * Read from the structure template in setChildArraySize. All bucket arrays are sized by it, so
     * it must not change while children are held.
     */
    private int BUCKETS;

    /**
     * Only the first nextParentIndex slots are meaningful.
     */
    private PropertyContainer[] parentArray;
    protected int nextParentIndex = 0;  // point to next available index

    //  a simple cache to avoid quadratic complexity for appending
    //  the child elements of the same type
    protected String lastAppended;
    //  the number of children of the same type that
    //  have been added via an append.
    protected int typeCount;

    /**
     * Reference count, changed only by addRef and release. It is not checked against zero here.
     */
    protected int count = 0;
    protected List cloneListeners;

    public FullPropertyContainerForFullStructure() {
        keyMap = null;
        bucketInfo = null;
        parentArray = null;
        childIndexInPCArray = 0;
        propArray = null;
        pkProp = null;
        count = 0;
        lastAppended = "";
        typeCount = -1;
        nextParentIndex = 0;
    }

    public FullPropertyContainerForFullStructure(final String aName,
                                                 final int anObjectIdentifier) {
        super(null, anObjectIdentifier);
        keyMap = null;
        bucketInfo = null;
        parentArray = null;
        childIndexInPCArray = 0;
        propArray = null;
        pkProp = null;
        count = 0;
        lastAppended = "";
        typeCount = -1;
        nextParentIndex = 0;
    }

    /**
     * Constructor
     *
     * @param aName                Name of the pc (not passed on)
     * @param anObjectIdentifier   id of the Object
     * @param anIsWriteableBoolean flag to indicate whether it is writeable or not
     */
    public FullPropertyContainerForFullStructure(final String aName,
                                                 final int anObjectIdentifier,
                                                 final boolean anIsWriteableBoolean) {

        super(null, anObjectIdentifier, anIsWriteableBoolean);
        keyMap = null;
        bucketInfo = null;
        parentArray = null;
        childIndexInPCArray = 0;
        propArray = null;
        pkProp = null;
        count = 0;

        lastAppended = "";
        typeCount = -1;
        nextParentIndex = 0;

    }

    public void copyPropertyAttributes(final PropertyContainer colCopyFrom) {
        PCMHelper.copyAttributes((Structure) this, (Structure) colCopyFrom);
    }

    public Object shallowCloneAndSetInstanceId(final int anInstanceId) {
        FullPropertyContainerForFullStructure anObject = null;
        anObject = (FullPropertyContainerForFullStructure) shallowClone();
        anObject.setInstanceIdRecursively(anInstanceId);
        notifyListeners(anObject);
        return anObject;
    }


    /**
     * Cache approach to avoid quadratic set up when adding a
     * set of children of the same type to a PropertyContainer.
     *
     * @param child to cache
     */
    public void cacheAppendedType(final PropertyContainer child) {
        // typeCount stays -1 after the first child of a new type and, once a count was set,
        // counts up on each further append of the same type.
        if (lastAppended.equals(child.getType())) {
            if (typeCount != -1) {
                typeCount++;
            }
        } else {
            lastAppended = child.getType();
            typeCount = -1;
        }
    }

    /**
     * @see PropertyContainerInterface.getCachedCount
     */
    public int getCachedCount(final String aName) {

        // -1 means nothing is cached yet. The -2 result tells callers there is no cached count for
        // aName.
        if ((typeCount != -1) && (lastAppended.equals(aName))) {
            return typeCount;
        } else {
            return -2;
        }
    }

    /**
     * @see PropertyContainerInterface.setLastAppendCount
     */
    public void setLastAppendCount(final String aName, final int aNumber) {

        lastAppended = aName;
        typeCount = aNumber;
    }

    /**
     * Increments the object ref count
     */
    public void addRef() {

        count++;
    }

    /**
     * Gets the ref count
     *
     * @return the ref count
     */
    public int getRef() {

        return count;
    }

    /**
     * Decrements the object ref count
     */
    public void release() {

        count--;
    }

    public boolean isPropertyArraySet() {

        if (propArray == null) {
            return (false);
        } else {
            return (true);
        }
    }

    public void setPropertyArray() {

        propArray = new Property[14];
    }

    public void addToPropertyArray(final Property aProperty) {

        // The index is looked up first. -1 means the template has no entry for this name.
        int i = getStructureTemplate()
                .getPropertyIndex(aProperty.getPropertyInfo().getName());

        // The array is sized to the template's property count, so every template index fits.
        if (!isPropertyArraySet()) {
            setPropertyArraySize(getStructureTemplate()
                    .getNextPropertyIndex());
        }

        if (i != -1) {

            //There was an entry in the PropertyTemplate for this
            //Property so put in the correct index in the parray
            propArray[i] = aProperty;

        } else {

            //There was no entry in the PropertyTemplate for this
            //Property so we assume it is the Primary Key
            //log an error if there is already a Primary Key
            if (pkProp == null) {
                // Only the first unlisted Property becomes the primary key. Later ones are logged
                // and dropped.
                pkProp = aProperty;
            } else {
                Log.write("FullPropertyContainer::addToPropertyArray(), can not add Property",
                        "level=error");
            }
        }
    }

    // Removing a Property is not supported here; does nothing.
    public void removeProperty(final Property aProperty) {
    }

    // @see PropertyContainer#removeProperty(String)
    public boolean removeProperty(String name) {

        return (false);
    }

    public void setPropertyArraySize(final int aSize) {
        propArray = new Property[aSize];
    }

    public List getPropertyList() {
        List aList = null;
        if (propArray != null) {
            aList = new ArrayList();
            for (int i = 0; i < propArray.length; i++) {
                // Reading fills empty slots with a clone of the template default, so after this
                // loop propArray holds no nulls.
                if (propArray[i] == null) {

                    //if a null is found sets a clone of the default prop
                    propArray[i] = (Property) getStructureTemplate()
                            .getPropertyAtIndex(i).clone();
                    propArray[i].setParentPC(this);
                }
                aList.add(propArray[i]);
            }
        }
        // The primary key always goes last. A missing key is logged, but the list is still
        // returned. The result is null only when neither the array nor a key exists.
        if (pkProp != null) {
            if (aList == null) {
                aList = new ArrayList();
            }
            aList.add(pkProp);
        } else {
            Log.write("Structure " +
                            getName() +
                            " has null PrimaryKey ",
                    "level=error");
        }
        return (aList);
    }

    /**
     * Get a Property from the Property array given the name of the Property.
     * It first finds the index corresponding to the propertyName from the list
     * of Property Templates and then if the corresponding index in the propArray
     * is non-null it returns the Property there. If not, it stores and returns a
     * clone of the Property in the Property template list.
     */

    public Property getProperty(final String aPropertyName) {
        // Returns null before any template lookup, so an unset array never materializes defaults.
        if ((isPropertyArraySet() == false) || (aPropertyName == null)) {
            return (null);
        }

        Property aProperty = null;

        int arrayIndex = getStructureTemplate().getPropertyIndex(aPropertyName);
        if (arrayIndex != -1) {
            aProperty = propArray[arrayIndex];
            if (aProperty == null) {

                //if a null is found sets a clone of the default prop
                propArray[arrayIndex] = (Property) getStructureTemplate()
                        .getPropertyAtIndex(arrayIndex)
                        .clone();
                propArray[arrayIndex].setParentPC(this);
                aProperty = propArray[arrayIndex];
            }
        }

        // check for primaryKey Property

        //in case there was no corresponding property found, returns the
        //primary key if its name matches.

        if ((aProperty == null) && (pkProp != null)
                && (pkProp.getPropertyInfo().getName()).equals(aPropertyName)) {
            aProperty = pkProp;
        }

        // The "name" fallback builds a new Property on each call and does not store it.
        if ((aProperty == null) && (aPropertyName.equals("name"))) {
            NameStringWithoutArray nswp = new NameStringWithoutArray(nameStringPropInfo);
            nswp.setParentPC(this);
            nswp.set(getNamePrivate());
            aProperty = nswp;
        }

        return (aProperty);
    }

    //inserts a property into propArray at a given index. If the index is equal
    //to the no of elements in the array from the propertyTemplate, inserts the
    //property as primaryKey.
    public void addToPropertyArrayAtIndex(final int anIndex,
                                          final Property aProperty) {
        // Indexes below the template count go into propArray. An index equal to the count is the
        // primary key slot.
        int noOfTemplates = getStructureTemplate().getNextPropertyIndex();
        if (anIndex < noOfTemplates) {
            propArray[anIndex] = aProperty;
        } else if (anIndex == noOfTemplates) {
            //There was no entry in the PropertyTemplate for this
            //Property so we assume it is the Primary Key
            //an existing Primary Key is kept
            if (pkProp == null) {
                pkProp = aProperty;
            }
        } else {
            Log.write("Can not add Property " +
                            aProperty.getPropertyInfo().getName() +
                            " at index " +
                            anIndex,
                    "level=error");
        }
    }

    public int getPropertyIndex(final String aPropertyName) {

        return (getStructureTemplate().getPropertyIndex(aPropertyName));
    }

    // //////////////////////////////////////////////////////////////////////////
    // This part of the code deals with the child array and its manipulation
    // //////////////////////////////////////////////////////////////////////////
    public boolean isChildArraySet() {

        if (keyMap == null) {
            return (false);
        } else {
            return (true);
        }
    }

    public void setChildArray() {

        setChildArraySize(3);
    }

    public void addToChildArray(final PropertyContainer aPC,
                                final String childName) {

        int i;
        long hashKey;
        int bucketIndex;

        if (isChildArraySet() == false) {
            setChildArray();
        }

        //  bucketIndex determines which Hash bucket to use
        hashKey = PCMUtility.getHashCode(childName);
        // hashKey is a long, so % can be negative and is then negated, e.g. hashKey -7 with 3
        // buckets gives -1, then bucket 1.
        bucketIndex = (int) (hashKey % BUCKETS);

        //             If there is a negative hashCode, our algorithm might cause
        //          math problems so we just invert them to be positive.

        if (bucketIndex < 0) {
            bucketIndex = -bucketIndex;
        }
        int noOfChildInBucket = bucketInfo[bucketIndex][0];

        // A full bucket grows its key and order arrays together, so both always share one
        // length.
        if (noOfChildInBucket == keyMap[bucketIndex].length) {
            long[] tempB = new long[noOfChildInBucket * 2 + 1];
            System.arraycopy(keyMap[bucketIndex],
                    0,
                    tempB,
                    0,
                    noOfChildInBucket);
            keyMap[bucketIndex] = tempB;
            tempB = null;
            int[] tempIB = new int[noOfChildInBucket * 2 + 1];
            System.arraycopy(orderMap[bucketIndex],
                    0,
                    tempIB,
                    0,
                    noOfChildInBucket);
            orderMap[bucketIndex] = tempIB;
            tempIB = null;
        }

        if (childIndexInPCArray == pcArray.length) {
            PropertyContainer[] tempPCValues = new PropertyContainer[2 * childIndexInPCArray + 1];

            System.arraycopy(pcArray,
                    0,
                    tempPCValues,
                    0,
                    childIndexInPCArray);

            pcArray = tempPCValues;
            tempPCValues = null;
        }
        // Keys are appended, not inserted in order. The check below records when the bucket stops
        // being ascending.
        keyMap[bucketIndex][noOfChildInBucket] = hashKey;
        orderMap[bucketIndex][noOfChildInBucket] = childIndexInPCArray;
        pcArray[childIndexInPCArray] = aPC;

        //This tells us whether we need to
        //sort keyMap[bucketIndex].  We only
        //have to sort any time we unsorted the array
        //to begin with.
        if ((bucketInfo[bucketIndex][1] == 0) &&
                (noOfChildInBucket > 0)) {
            // Once set, the unsorted flag is cleared only when the bucket empties.
            if (hashKey < keyMap[bucketIndex][noOfChildInBucket - 1]) {
                bucketInfo[bucketIndex][1] = 1;
            }
        }

        childIndexInPCArray++;
        bucketInfo[bucketIndex][0]++;
    }

    public void removeNamedChild(final String aChildName) {

        int primaryArrayIndex;

        // The lookup returns null for an unknown or null name, and nothing is removed.
        int[] indexes = getBucketAndIndexOfNamedChild(aChildName);
        if (indexes == null) {
            return;
        }
        int noOfChildInBucket = bucketInfo[indexes[0]][0];

        primaryArrayIndex = orderMap[indexes[0]][indexes[1]];

        // Shifting left keeps the remaining keys in their order, so the sorted flag stays valid.
        for (int i = indexes[1]; i < (noOfChildInBucket - 1); i++) {
            keyMap[indexes[0]][i] = keyMap[indexes[0]][i + 1];
            orderMap[indexes[0]][i] = orderMap[indexes[0]][i + 1];
        }

        // pcArray is compacted, so every child after the removed one moves down one slot. The loop
        // below lowers the matching orderMap entries.
        for (int i = primaryArrayIndex; i < (childIndexInPCArray - 1); i++) {
            pcArray[i] = pcArray[i + 1];
        }

        bucketInfo[indexes[0]][0]--;
        if (bucketInfo[indexes[0]][0] == 0) {
            bucketInfo[indexes[0]][1] = 0;
        }
        childIndexInPCArray--;

        for (int i = 0; i < BUCKETS; i++) {
            for (int j = 0; j < bucketInfo[i][0]; j++) {
                if (orderMap[i][j] >= primaryArrayIndex) {
                    orderMap[i][j]--;
                }
            }
        }
    }


    /**
     * Returns the pcArray index of the removed child, or -1 when no child has that name.
     */
    public int removeNamedChildReturnIndex(final String aChildName) {

        int primaryArrayIndex = -1;

        int[] indexes = getBucketAndIndexOfNamedChild(aChildName);
        if (indexes != null) {
            int noOfChildInBucket = bucketInfo[indexes[0]][0];

            primaryArrayIndex = orderMap[indexes[0]][indexes[1]];

            for (int i = indexes[1]; i < (noOfChildInBucket - 1); i++) {
                keyMap[indexes[0]][i] = keyMap[indexes[0]][i + 1];
                orderMap[indexes[0]][i] = orderMap[indexes[0]][i + 1];
            }

            // the slot is cleared, not compacted
            pcArray[primaryArrayIndex] = null;

            bucketInfo[indexes[0]][0]--;
            if (bucketInfo[indexes[0]][0] == 0) {
                bucketInfo[indexes[0]][1] = 0;
            }

        }
        return primaryArrayIndex;
    }


    /**
     * Replaces all child arrays and drops any children already held.
     */
    public void setChildArraySize(final int aSize) {

        BUCKETS = getStructureTemplate()
                .getNoOfBuckets();

        keyMap = new long[BUCKETS][aSize];
        orderMap = new int[BUCKETS][aSize];
        bucketInfo = new int[BUCKETS][2];
        pcArray = new PropertyContainer[aSize];
    }

    //If the element is found this method returns bucket index and the element index and
    //if not returns null
    private int[] getBucketAndIndexOfNamedChild(final String aChildName) {

        int[] result = null;
        int bucketIndex;
        long hashKey;
        int i;

        if (aChildName == null || !isChildArraySet()) {
            return null;
        }
        hashKey = PCMUtility.getHashCode(aChildName);
        int index = -1;
        bucketIndex = ((int) (hashKey % BUCKETS));
        //             If there is a negative hashCode, our algorithm might cause
        //          math problems so we just invert them to be positive.
        if (bucketIndex < 0) {
            bucketIndex = -bucketIndex;
        }

        // An unsorted bucket is scanned linearly. A sorted one uses binary search over its used
        // entries only.
        if (bucketInfo[bucketIndex][1] != 0) {
            //The array is "unsorted" from the purposes of binary search
            //So we are going to do a linear search the whole bucket
            int arrayEnd = bucketInfo[bucketIndex][0];
            for (i = 0; i < arrayEnd; i++) {
                if (hashKey == keyMap[bucketIndex][i]) {
                    index = i;
                    break;
                }
            }
        } else {  //If the Array is sorted
            // A negative result is treated as not found.
            index = PCMUtility.binarySearch(keyMap[bucketIndex],
                    hashKey,
                    bucketInfo[bucketIndex][0]);
        }

        //Now that we know where the key should be.
        //Find the child to do actual name comparisions.
        if (index >= 0) {
            // Different names can share a hash key. This loop checks the real names over the
            // following equal keys and stops at the first other key or after a match.
            i = index;
            do {
                if ((result == null) && (hashKey == keyMap[bucketIndex][i])) {
                    int pointerPCIndex = orderMap[bucketIndex][i];
                    // A null slot is a removed child and never matches.
                    if (pcArray[pointerPCIndex] != null) {

                        //Because we are using hashing we doubled down on
                        //checking to make absolutely sure the PropertyContainer is correct

                        // getName() is called so that the name is generated from the Primary key
                        if (aChildName.equals(pcArray[pointerPCIndex].getName())) {
                            result = new int[2];
                            result[0] = bucketIndex;  //If we made it here.  This is the
                            result[1] = i;  //match.  return the indices
                        }
                    }
                    //else this child was removed
                } else {
                    break;
                }
                i++;
            } while (i < bucketInfo[bucketIndex][0]);
        }
        return result;
    }

    //Returns true if this PC has a child of a particular name
    public boolean containsNamedChild(final String aChildName) {

        if (getBucketAndIndexOfNamedChild(aChildName) == null) {
            return false;
        } else {
            return true;
        }
    }

    public List getChildList() {
        List aList = null;
        if (pcArray != null) {
            aList = new ArrayList();
            // Both bounds are checked, because childIndexInPCArray can be decremented from
            // outside.
            for (int i = 0; (i < childIndexInPCArray &&
                    (i < pcArray.length)); i++) {
                if (pcArray[i] != null)  //this object may have been removed
                {
                    aList.add(pcArray[i]);
                }
            }
        }
        return (aList);
    }

    public PropertyContainer getNamedChild(final String aChildName) {

        int[] indexes = getBucketAndIndexOfNamedChild(aChildName);
        if (indexes == null) {
            return null;
        }
        return (pcArray[orderMap[indexes[0]][indexes[1]]]);
    }

    public int getIndexOfChild(final PropertyContainer aChild) {

        // The lookup is by the child's name, so a child stored under another name gives -1.
        int[] indexes = getBucketAndIndexOfNamedChild(aChild.getName());
        if (indexes == null) {
            return -1;
        }
        return (orderMap[indexes[0]][indexes[1]]);
    }

    public void addToChildArrayAtIndex(final int anIndex,
                                       final PropertyContainer aChild) {

        if (childIndexInPCArray == pcArray.length) {
            // 2n+1 also grows an empty array, e.g. 0 becomes 1 and 3 becomes 7.
            PropertyContainer[] tempPCValues = new PropertyContainer[2 * childIndexInPCArray + 1];
            System.arraycopy(pcArray,
                    0,
                    tempPCValues,
                    0,
                    childIndexInPCArray);

            pcArray = tempPCValues;
            tempPCValues = null;
        }

        // Shifts children up from anIndex. Existing orderMap entries are raised before the new
        // entry is added, so the new entry keeps anIndex.
        for (int i = childIndexInPCArray - 1; i >= anIndex; i--) {
            pcArray[i + 1] = pcArray[i];
        }

        //The Ordering Map When a new PCAdded at an index in the child array
        //This method takes care of updating the order map.

        for (int i = 0; i < BUCKETS; i++) {
            for (int j = 0; j < bucketInfo[i][0]; j++) {
                if (orderMap[i][j] >= anIndex) {
                    orderMap[i][j]++;
                }
            }
        }
        pcArray[anIndex] = aChild;
        childIndexInPCArray++;
        long hashKey = PCMUtility.getHashCode(aChild.getName());
        int bucketIndex = (int) (hashKey % BUCKETS);

        if (bucketIndex < 0) {
            bucketIndex = -bucketIndex;
        }

        int noOfChildInBucket = bucketInfo[bucketIndex][0];
        if (noOfChildInBucket == keyMap[bucketIndex].length) {
            long[] tempB = new long[noOfChildInBucket * 2 + 1];
            System.arraycopy(keyMap[bucketIndex],
                    0,
                    tempB,
                    0,
                    noOfChildInBucket);
            keyMap[bucketIndex] = tempB;
            tempB = null;
            int[] tempIB = new int[noOfChildInBucket * 2 + 1];
            System.arraycopy(orderMap[bucketIndex],
                    0,
                    tempIB,
                    0,
                    noOfChildInBucket);
            orderMap[bucketIndex] = tempIB;
            tempIB = null;
        }

        keyMap[bucketIndex][noOfChildInBucket] = hashKey;
        orderMap[bucketIndex][noOfChildInBucket] = anIndex;
        if (bucketInfo[bucketIndex][1] == 0 &&
                noOfChildInBucket > 0) {
            if (hashKey < keyMap[bucketIndex][noOfChildInBucket - 1]) {
                bucketInfo[bucketIndex][1] = 1;
            }
        }
        bucketInfo[bucketIndex][0]++;
    }

    /**
     * Replaces a PropertyContainer in the child array at the specified index position.
     * The specified PropertyContainer replaces the element at the specified index, and
     * this index is now associated with the new PropertyContainer.
     *
     * @param anIndex element to be replaced
     * @param aChild  PropertyContainer to replace the element at this index
     */
    public void replaceChildArrayAtIndex(final int anIndex,
                                         final PropertyContainer aChild) {

        // A negative index is ignored. An index past the end is only logged and the call goes on.
        if (anIndex < 0) {
            return;
        }

        // Assertion
        if (anIndex > childIndexInPCArray) {
            Log.write("OnePropPropertyContainer::addToChildArrayAtIndex(), Can not add child at index " +
                    anIndex,
                    "level=error");
        }
        // find the bucketIndex for the new PC
        long hashKey = PCMUtility.getHashCode(aChild.getName());
        int bucketIndex = (int) (hashKey % BUCKETS);

        if (bucketIndex < 0) {
            bucketIndex = -bucketIndex;
        }

        int noOfChildInBucket = bucketInfo[bucketIndex][0];
        if (noOfChildInBucket == keyMap[bucketIndex].length) {
            long[] tempB = new long[noOfChildInBucket * 2 + 1];
            System.arraycopy(keyMap[bucketIndex],
                    0,
                    tempB,
                    0,
                    noOfChildInBucket);
            keyMap[bucketIndex] = tempB;
            tempB = null;
            int[] tempIB = new int[noOfChildInBucket * 2 + 1];
            System.arraycopy(orderMap[bucketIndex],
                    0,
                    tempIB,
                    0,
                    noOfChildInBucket);
            orderMap[bucketIndex] = tempIB;
            tempIB = null;
        }

        if (childIndexInPCArray == pcArray.length) {
            // 2n+1 also grows an empty array, e.g. 0 becomes 1 and 3 becomes 7.
            PropertyContainer[] tempPCValues = new PropertyContainer[2 * childIndexInPCArray + 1];
            System.arraycopy(pcArray,
                    0,
                    tempPCValues,
                    0,
                    childIndexInPCArray);

            pcArray = tempPCValues;
            tempPCValues = null;
        }

        // finally replace the element at the specified index in the pcArray to the new PC

        pcArray[anIndex] = aChild;

        // update the info for the allocated bucket from the hashKey to source the PC

        keyMap[bucketIndex][noOfChildInBucket] = hashKey;
        orderMap[bucketIndex][noOfChildInBucket] = anIndex;
        if (bucketInfo[bucketIndex][1] == 0 &&
                noOfChildInBucket > 0) {
            if (hashKey < keyMap[bucketIndex][noOfChildInBucket - 1]) {

                bucketInfo[bucketIndex][1] = 1;
            }
        }

        bucketInfo[bucketIndex][0]++;
    }

    public void setChildrenFromList(final List aList) {
        // The arrays are rebuilt to the list size and filled in list order, so pcArray order
        // matches the list.
        setChildArraySize(aList.size());
        Iterator iter = aList.iterator();
        while (iter.hasNext()) {
            PropertyContainer curPC = (PropertyContainer) iter.next();
            addToChildArray(curPC, curPC.getName());
        }
    }

    /*
     *  /////////////////////////////////////////////////////////
     *  //              Operation on Parents                   //
     *  /////////////////////////////////////////////////////////
     */

    public boolean isParentArraySet() {

        if (parentArray == null) {
            return (false);
        } else {
            return (true);
        }
    }

    public void setParentArray() {

        // Starts with one slot and doubles when full, e.g. 1, 2, 4.
        parentArray = new PropertyContainer[1];
        parentArray[0] = null;
    }

    public void addToParentArray(final PropertyContainer aParentPC) {

        if (isParentArraySet() == false) {
            setParentArray();
        }

        if (nextParentIndex == parentArray.length) {
            PropertyContainer[] tempPC = new PropertyContainer[2 * nextParentIndex];
            System.arraycopy(parentArray, 0, tempPC, 0, nextParentIndex);
            parentArray = tempPC;
            tempPC = null;
        }

        parentArray[nextParentIndex] = aParentPC;
        nextParentIndex++;
    }


    public List getParentList() {

        List aList = null;
        if (parentArray != null) {
            aList = new ArrayList();
            for (int i = 0; i < nextParentIndex; i++) {
                if (parentArray[i] != null) {
                    aList.add(parentArray[i]);
                }
            }
        }
        return (aList);
    }

    public PropertyContainer getFirstParent() {

        if (parentArray != null) {
            // Returns null when no parent was ever added or the first slot was cleared.
            return (parentArray[0]);
        } else {
            return (null);
        }
    }

    public void removeFromParentArray(final PropertyContainer aPC) {

        if (parentArray == null) {
            return;
        }

        // Only the first matching parent is removed. Later ones shift down and the last slot is
        // cleared.
        for (int i = 0; i < nextParentIndex; i++) {
            if (aPC.equals(parentArray[i])) {
                int j;
                for (j = i; j < (parentArray.length - 1); j++) {
                    parentArray[j] = parentArray[j + 1];
                }
                parentArray[j] = null;
                nextParentIndex--;
                break;
            }
        }
    }

    public void decrementNextChildIndex() {

        childIndexInPCArray--;
    }

    public void resetCachedChildCount() {
        lastAppended = "";
        typeCount = -1;
    }

    /**
     * Each listener gets this container as source and the new clone.
     */
    public void notifyListeners(final PropertyContainer aClone) {
        if (cloneListeners != null) {

            Iterator listeners = cloneListeners.iterator();
            while (listeners.hasNext()) {
                CloneListener curListener = (CloneListener) listeners.next();
                curListener.handleCloneEvent(this, aClone);
            }
        }
    }

    public void addCloneListener(final CloneListener aListener) {
        if (cloneListeners == null) {
            cloneListeners = new ArrayList(1);
        }
        cloneListeners.add(aListener);
        Log.write("CloneListener added to " + getName(), "level=cloneDebug");
    }

    public void addToPropertyArrayDirect(final Property aProperty,
                                         final int anIndex) {

        // Index -1 sets the primary key and replaces any existing one, unlike addToPropertyArray.
        if (anIndex == -1) {
            pkProp = aProperty;
            return;
        } else {
            if (!isPropertyArraySet()) {
                setPropertyArraySize(getStructureTemplate()
                        .getNextPropertyIndex());
            }

            propArray[anIndex] = aProperty;
        }

    }

    public void decrementNextParentIndex() {
        nextParentIndex--;
    }

    /**
     * An explicitly set name wins. Otherwise the name is the template name joined with the
     * formatted key value, e.g. "Port" and "3" give "Port3".
     */
    public String getName() {
        if (name != null) {
            return name;
        } else {
            // value of Primary key can be changed, so the name
            // is created on the fly
            String name = getStructureTemplate().getName()
                    .concat(getPrimaryKey().getProperty().getFormattedValue());
            return name;
        }
    }

    // returns the name field as set, without generating it
    protected String getNamePrivate() {
        // May return null here. Subclasses can return a generated name instead.
        return name;
    }

    public Iterator getPropertyIterator() {
        List alist = getPropertyList();

        if (alist != null) {
            // The name Property is added only when a name was set explicitly.
            if (name != null) {
                NameStringWithoutArray nswp = new NameStringWithoutArray(nameStringPropInfo);
                nswp.set(name);
                nswp.setParentPC(this);
                alist.add(nswp);
            }
            return (alist.iterator());
        } else {
            return (EmptyIterator.getInstance());
        }
    }

    /*
     * get the property without cloning the default from the property template
     * into this container.
     */
    public Property getNamedPropertyForReadOnly(final String aPropertyName) {
        Property prop = null;

        // Unlike getProperty, an empty slot yields the template's own Property and nothing is
        // stored.
        int arrayIndex = getStructureTemplate().getPropertyIndex(aPropertyName);
        if (arrayIndex != -1) {
            prop = (propArray != null) ? propArray[arrayIndex] : null;
            if (prop == null) {
                prop = getStructureTemplate().getProperty(aPropertyName);
            }
        }

        // check for primaryKey Property
        if ((prop == null) && (pkProp != null) &&
                ((pkProp.getPropertyInfo().getName())
                        .equals(aPropertyName))) {
            prop = pkProp;
        }

        if ((prop == null) && aPropertyName.equals("name")) {
            NameStringWithoutArray nswp = new NameStringWithoutArray(nameStringPropInfo);
            nswp.setParentPC(this);
            nswp.set(getNamePrivate());
            prop = nswp;
        }

        return (prop);
    }

    public Iterator getNonDefaultPropertyIterator() {
        // Empty slots are passed on as null, and the primary key is not included.
        List alist = new ArrayList();
        if (propArray != null) {
            alist = new ArrayList();
            for (int i = 0; i < propArray.length; i++) {
                alist.add(propArray[i]);
            }
        }

        if (name != null) {
            NameStringWithoutArray nswp = new NameStringWithoutArray(nameStringPropInfo);
            nswp.setParentPC(this);
            nswp.set(name);
            alist.add(nswp);
        }

        return (alist.iterator());
    }

    public void setPropArrayToNull() {
        propArray = null;
    }

    public Iterator getNonDefaultPropertyIteratorWithoutNameProp() {

        List alist = null;

        // The primary key is not included, and empty slots stay null.
        if (propArray != null) {
            alist = new ArrayList();
            for (int i = 0; i < propArray.length; i++) {
                alist.add(propArray[i]);
            }
        }

        if (alist != null)
            return alist.iterator();
        else
            return EmptyIterator.getInstance();
    }

}
