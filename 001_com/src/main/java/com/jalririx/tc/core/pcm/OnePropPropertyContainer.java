package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A PropertyContainer abstract class which holds a single property plus an
 * optional primary-key property.
 */
public abstract class OnePropPropertyContainer extends AbstractPropertyContainer {

    /**
     * Number of hash buckets for the child index. It is read from the structure template in
     * setChildArraySize, so no child lookup or insert may run before that call.
     */
    private int BUCKETS;

    /**
     * Per bucket, the name hashes of the children in insertion order. The slot at the same
     * position in orderMap holds that child's index in pcArray.
     */
    private long[][] keyMap = null;
    private int[][] orderMap = null;
    /**
     * Per bucket: [0] is the number of used slots. [1] is set to 1 once a key is appended that is
     * smaller than the key before it, and reset to 0 when the bucket empties.
     */
    private int[][] bucketInfo = null;
    private int childIndexInPCArray = 0;
    /**
     * Children in order. Only slots below childIndexInPCArray are in use, and a slot may be null
     * after removeNamedChildReturnIndex.
     */
    private PropertyContainer[] pcArray = null;
    private PropertyContainer[] parentArray = null;
    protected Property prop;
    protected Property propPK;
    protected int nextParentIndex = 0;
    protected int count = 0;
    protected String lastAppended = "";
    protected int typeCount = -1;

    /**
     * Default Constructor
     */
    public OnePropPropertyContainer() {
    }

    /**
     * A Constructor
     * @param name the name of the PropertyContainer
     * @param id the id of the PropertyContainer
     */
    public OnePropPropertyContainer(String name, int id, boolean isWritable) {
        super(null, id, isWritable);
    }

    public OnePropPropertyContainer(String name, int id) {
        super(null, id);
    }

    public void copyPropertyAttributes(PropertyContainer newPC) {
        Property newPrimProp;
        
        if (prop != null) {
            newPrimProp = (Property) prop.clone();
            newPC.appendProperty(newPrimProp);
        }
        
        if (propPK != null) {
            newPrimProp = (Property) propPK.clone();
            newPC.appendProperty(newPrimProp);
        }
        
    }
    
    @Override
    public PropertyContainer deepClone() {
        return (PropertyContainer) this.clone();
    }
    
    @Override
    public Object shallowCloneAndSetInstanceId(int id) {
        AbstractPropertyContainer newPC = null;

        newPC = (OnePropPropertyContainer) shallowClone();
        newPC.setInstanceIdRecursively(id);
        notifyListeners(newPC);
        return newPC;
    }
    
    /**
     * typeCount counts repeats of the same type once a count was set, and stays -1 (unknown)
     * otherwise. For example, setLastAppendCount(A, 1) then appending A, A gives 2, 3, and a new
     * type B resets it to -1.
     */
    public void cacheAppendedType(PropertyContainer pc) {
    	if(lastAppended.equals(pc.getType())) {
    		if(typeCount != -1)
    			typeCount++;
    	}
    	else {
    		lastAppended = pc.getType();    		
    		typeCount = -1;
    	}
    }
    
    /**
     * -2 means no usable cached count: either the type differs, or it was appended only once so
     * far.
     */
    public int getCachedCount(String type) {
    	if(typeCount == -1 || !lastAppended.equals(type)) {
    		return -2;
    	} 
    	else 
    		return typeCount;
    	
    }

    public void setLastAppendCount(String type, int count) {
        lastAppended = type;
        typeCount = count;
    }


    public void setPropertyListOfSize(int size) {

    }

    /**
     * Increments the reference count of this object.
     */
    public void addRef() {
        count++;
    }

    /**
     * Returns the reference count of this object.
     */
    public int getRef() {
        return count;
    }

    /**
     * Decrements the reference count of the object.
     */
    public void release() {
        count--;
    }

    //Property methods
    
    /**
     * Always returns true.
     */
    public boolean isPropertyArraySet() {
        return true;
    }

    /**
     * Does nothing; no property array is used.
     */
    public void setPropertyArray() {

    }

    /**
     * A property the template knows becomes the main property. The first unknown one becomes the
     * primary-key property. Any further unknown property is logged and dropped.
     */
    public void addToPropertyArray(Property p) {        
        if (this.getStructureTemplate().getPropertyIndex(p.getPropertyInfo().getName()) != -1) {
            prop = p;
        } else if (this.propPK == null) {
            propPK = p;            
        } else {
            Log.write("OnePropPropertyContainer::addToPropertyArray(), can not add Property " + p.getPropertyInfo().getName() + " to structure " + this.getName(), "level=error");
        }
    }

    public void removeProperty(Property p) {
    }

    public boolean removeProperty(String name) {
        return false;
    }

    /**
     * Does nothing; no property array is used.
     */
    public void setPropertyArraySize(int size) {

    }

    /**
     * The main property is cloned from template index 0 on first use. The primary-key slot is
     * always added, so the second element may be null.
     */
    public List getPropertyList() {

        List pList = new ArrayList(2);

        if (prop == null) {
            Property p = getStructureTemplate().getPropertyAtIndex(0);
            if (p != null) {
                prop = (Property) p.clone();
                prop.setParentPC(this);
            }
        }
        if (prop != null) {
            pList.add(prop);
        }
        pList.add(propPK);

        return pList;

    }

    /**
     * Returns the property object with the given name.
     */
    public Property getProperty(String name) {

        if (!isPropertyArraySet() || name == null) {
            return null;
        }

        // Only the first template hash is compared, so the main property is matched by hash code
        // rather than by string equality.
        int hashCode = name.hashCode();
        Property p = null;
        int[] hcArray = getStructureTemplate().getPropertyHashCodes();
        if (hcArray != null && hcArray[0] == hashCode) {
            if (prop == null) {
                prop = (Property) getStructureTemplate().getProperty(name).clone();
                prop.setParentPC(this);
                p = prop;
            } else {
                p = prop;
            }
        }


        // The primary-key property is matched by exact name.
        if (p == null && propPK != null && propPK.getPropertyInfo().getName().equals(name)) {
            p = propPK;
        }
        
        // "name" is served by a new property object on each call, filled from getNamePrivate().
        if (p == null && name.equals("name")) {
            p = new NameStringWithoutArray(AbstractPropertyContainer.nameStringPropInfo);
            p.setParentPC(this);
            ((NameStringWithoutArray) p).set(getNamePrivate());
        }
        return p;
    }

    /**
     * Indexes below the template's next property index map to the main property. The next index
     * fills the primary key only if it is still empty; later properties at that index are ignored
     * without a log.
     */
    public void addToPropertyArrayAtIndex(int index, Property aProperty) {
        int nextPropertyIndex = getStructureTemplate().getNextPropertyIndex();
        if (index < nextPropertyIndex) {
            prop = aProperty;
        } else if (index == nextPropertyIndex) {            
            if (propPK == null) {
                propPK = aProperty;
            }
        } else {
            Log.write("Can not add Property " + aProperty.getPropertyInfo().getName() + " at index " + index, "level=error");           
        }
    }

    public int getPropertyIndex(String propName) {
        return getStructureTemplate().getPropertyIndex(propName);
    }

    protected String getNamePrivate() {
        return name;
    }
    
    /**
     * Returns an iterator over the property list, plus a name property
     * when a name is set.
     */
    public Iterator getPropertyIterator() {
        // This method needs to call getPropertyList() only!!!
        List pList = getPropertyList();
        if (pList != null) {
            if (name != null) {
                NameStringWithoutArray ns = new NameStringWithoutArray(AbstractPropertyContainer.nameStringPropInfo);
                ns.set(name);
                ns.setParentPC(this);
                pList.add(ns);
            }
            return pList.iterator();
        } else {
            return EmptyIterator.getInstance();
        }
    }
    
    /**
     * When no main property has been set, this returns the template's own property object without
     * cloning it. Callers must only read it.
     */
    public Property getNamedPropertyForReadOnly(String aPropName) {
        Property p = null;
        
        if (this.getStructureTemplate().getPropertyIndex(aPropName) == 0) {
            if ((p = prop) == null) {
                p = getStructureTemplate().getProperty(aPropName);
            }
        }
        
        if (p == null && propPK != null && propPK.getPropertyInfo().getName().equals(aPropName)) {
            p = propPK;
        }
        
        if (p == null && aPropName.equals("name")) {
            p = new NameStringWithoutArray(AbstractPropertyContainer.nameStringPropInfo);
            p.setParentPC(this);
            ((NameStringWithoutArray) p).set(getNamePrivate());
        }
        
        return p;
    }

    /**
     ** This method must return Iterator over the properties
     *  that are non-default
     **/
    public Iterator getNonDefaultPropertyIterator() {
        List pList = new ArrayList();
        if (prop != null) {
        	pList.add(prop);          	
        } 
        if(name != null) {
        	NameStringWithoutArray ns = new NameStringWithoutArray(AbstractPropertyContainer.nameStringPropInfo);
            ns.setParentPC(this);
            ns.set(name);
            pList.add(ns);
        }
        return pList.iterator();
    }
    
    /**
     * Returns a shared empty iterator instead of an empty list when there is no main property.
     */
    public Iterator getNonDefaultPropertyIteratorWithoutNameProp() {        
        List pList = null;
        if (prop != null) {
            pList = new ArrayList();
            pList.add(prop);
        }
        if (pList != null) {
            return pList.iterator();
        } else {
            return EmptyIterator.getInstance();
        }
    }

    /**
     * Returns true if the child key map has been created.
     * @return boolean
     */
    public boolean isChildArraySet() {
        if (keyMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Starts every bucket, and the child array, with room for three entries.
     */
    public void setChildArray() {
        setChildArraySize(3);
    }

    public void addToChildArray(PropertyContainer pc, String name) {

        if (!isChildArraySet()) {
            setChildArray();
        }

        long keyVal = PCMUtility.getHashCode(name);
        int arrPos = 0;
        // A long hash can give a negative remainder, so it is folded into [0, BUCKETS). For
        // example, -7 % 3 is -1, which becomes bucket 1.
        int index = (int) (keyVal % BUCKETS);
        if(index < 0) {
            index = -index;
        }

        arrPos = bucketInfo[index][0];
        // Bucket arrays double when full. keyMap and orderMap must grow together because they
        // share positions.
        if (arrPos == keyMap[index].length) {

            // Double the size of the arrays when the bucket is full.

            // Create a temporary array and copy the original array into the temp array.
            // and then assign the initialized array to the global array.
            // Garbage collection can free up the original array memory later.

            // keyMap array
            long[] arr = new long[2 * arrPos + 1];
            System.arraycopy(keyMap[index], 0, arr, 0, arrPos);
            keyMap[index] = arr;
            arr = null;

            // orderMap array
            int[] orderArr = new int[2 * arrPos + 1];
            System.arraycopy(orderMap[index], 0, orderArr, 0, arrPos);
            orderMap[index] = orderArr;
            orderArr = null;
        }

        // Check for the index of next property in the PC array.
        // If the array reaches its max index value, double the capacity of the array.
        if (childIndexInPCArray == pcArray.length) {
            // Create a temporary array and copy the original array into the temp array.
            // and then assign the initialized array to the global array.
            // Garbage collection can free up the original array memory later.
            PropertyContainer pcArr[] = new PropertyContainer[2 * childIndexInPCArray + 1];
            System.arraycopy(pcArray, 0, pcArr, 0, childIndexInPCArray);
            pcArray = pcArr;
            pcArr = null;
        }

        // Insert the key into the key array.
        keyMap[index][arrPos] = keyVal;
        orderMap[index][arrPos] = childIndexInPCArray;
        pcArray[childIndexInPCArray] = pc;
        // The flag records that the bucket's keys are no longer in ascending order.
        if (bucketInfo[index][1] == 0 && arrPos > 0 && keyVal < keyMap[index][arrPos - 1]) {
            bucketInfo[index][1] = 1;
        }
        childIndexInPCArray++;
        bucketInfo[index][0]++;

    }

    /**
     * An unknown name removes nothing. The removal compacts pcArray, then lowers every order
     * entry at or above the removed position.
     */
    public void removeNamedChild(String name) {
        int bp[] = getBucketAndIndexOfNamedChild(name);
        if (bp == null) {
            return;
        }
        int last = bucketInfo[bp[0]][0];
        int actLoc = orderMap[bp[0]][bp[1]];
        for (int i = bp[1]; i < last - 1; i++) {
            keyMap[bp[0]][i] = keyMap[bp[0]][i + 1];
            orderMap[bp[0]][i] = orderMap[bp[0]][i + 1];
        }
        for (int i = actLoc; i < childIndexInPCArray - 1; i++) {
            pcArray[i] = pcArray[i + 1];
        }
        bucketInfo[bp[0]][0]--;
        if (bucketInfo[bp[0]][0] == 0) {
            bucketInfo[bp[0]][1] = 0;
        }
        childIndexInPCArray--;

        //Change the order map
        for (int i = 0; i < BUCKETS; i++) {
            for (int j = 0; j < bucketInfo[i][0]; j++) {
                if (orderMap[i][j] >= actLoc) {
                    orderMap[i][j]--;
                }
            }
        }
    }
    
    /**
     * Returns the removed child's pcArray index, or -1 when no child has that name.
     */
    public int removeNamedChildReturnIndex(String name) {

        int[] bp = getBucketAndIndexOfNamedChild(name);
        int actLoc = -1;

        if (bp!=null) {
            int last = bucketInfo[bp[0]][0];
            actLoc = orderMap[bp[0]][bp[1]];
            for (int i = bp[1]; i < last - 1; i++) {
                keyMap[bp[0]][i] = keyMap[bp[0]][i + 1];
                orderMap[bp[0]][i] = orderMap[bp[0]][i + 1];
            }

            // The slot is cleared rather than compacted.
            pcArray[actLoc] = null;
            bucketInfo[bp[0]][0]--;
            if (bucketInfo[bp[0]][0] == 0) {
                bucketInfo[bp[0]][1] = 0;
            }
        }
        return actLoc;
    }
    
    /**
     * Discards all existing children and buckets. Each bucket gets capacity s, and so does
     * pcArray.
     */
    public void setChildArraySize(int s) {

        BUCKETS = this.getStructureTemplate().getNoOfBuckets();

        keyMap = new long[BUCKETS][s];
        orderMap = new int[BUCKETS][s];
        bucketInfo = new int[BUCKETS][2];
        pcArray = new PropertyContainer[s];
    }

    public boolean containsNamedChild(String name) {
        int bp[] = getBucketAndIndexOfNamedChild(name);
        if (bp == null) {
            return false;
        }
        return true;
    }

    private int[] getBucketAndIndexOfNamedChild(String name) {
        if (name == null || !isChildArraySet()) {
            return null;
        }
        long keyVal = PCMUtility.getHashCode(name);
        int index = -1;
        // A negative remainder is folded to a non-negative bucket.
        int bucketIndex = (int) (keyVal % BUCKETS);
        if(bucketIndex < 0) {
            bucketIndex = -bucketIndex;
        }
        int[] retVal = null;

        // Buckets whose flag is not -1 are scanned linearly for the first matching hash.
        if (bucketInfo[bucketIndex][1] != -1) {
            int size = bucketInfo[bucketIndex][0];
            
            
            for(int i=0;i<size;i++ ) {
                if(keyVal == keyMap[bucketIndex][i]) {
                    index = i;
                    break;
                }
            }
        } else {
            System.out.println("Sorted");
            index = PCMUtility.binarySearch(keyMap[bucketIndex], keyVal, bucketInfo[bucketIndex][0]);
        }
        
        // Equal hashes from different names sit in the same bucket, so the walk compares the real
        // child names. It stops at the first key that differs or at the first match, and returns
        // {bucket, position in bucket}.
        if (index >= 0) {
            // Walk entries with the same hash until the name matches.
            do {
                if (retVal != null || keyVal != keyMap[bucketIndex][index]) {
                    break;
                }
                int actualIndex = orderMap[bucketIndex][index];
                if (pcArray[actualIndex] != null && (name.equals(pcArray[actualIndex].getName()))) {
                    retVal = new int[2];
                    retVal[0] = bucketIndex;
                    retVal[1] = index;
                }
                index++;
            } while (index < bucketInfo[bucketIndex][0]);
        }
        return retVal;
    }

    /**
     * Returns null until a child array exists. Null slots left by removals are skipped.
     */
    public List getChildList() {
        List pcList = null;
        if (pcArray != null) {
            pcList = new ArrayList();
            for (int i = 0; i < childIndexInPCArray; i++) {
                if (pcArray[i] != null) {
                    pcList.add(pcArray[i]);
                }
            }
            return pcList;
        }
        return pcList;
    }

    public PropertyContainer getNamedChild(String name) {
        int bp[] = getBucketAndIndexOfNamedChild(name);
        if (bp == null) {
            return null;
        }
        return pcArray[orderMap[bp[0]][bp[1]]];
    }

    public int getIndexOfChild(PropertyContainer pc) {

        int[] bp = getBucketAndIndexOfNamedChild(pc.getName());
        if (bp == null) {
            return -1;
        }
        return orderMap[bp[0]][bp[1]];
    }

    /**
     * Shifts later children up by one, then raises every order entry at or above index to match.
     * The +1 in the growth lets an empty array grow.
     */
    public void addToChildArrayAtIndex(int index, PropertyContainer aClusterList) {
        if (childIndexInPCArray == pcArray.length) {
            PropertyContainer newArr[] = new PropertyContainer[2 * childIndexInPCArray + 1];
            System.arraycopy(pcArray, 0, newArr, 0, childIndexInPCArray);
            pcArray = newArr;
            newArr = null;
        }

        for (int i = childIndexInPCArray - 1; i >= index; i--) {
            System.out.println("************** " + i + "," + index);
            pcArray[i + 1] = pcArray[i];
        }

        for (int i = 0; i < BUCKETS; i++) {
            for (int j = 0; j < bucketInfo[i][0]; j++) {
                if (orderMap[i][j] >= index) {
                    orderMap[i][j]++;
                }
            }
        }

        pcArray[index] = aClusterList;
        childIndexInPCArray++;

        long keyVal = PCMUtility.getHashCode(aClusterList.getName());
        int arrPos = 0;
        int i = (int) (keyVal % BUCKETS);
        if(i < 0) {
            i = -i;
        }        
        int j = bucketInfo[i][0];
        arrPos = j;        

        if (arrPos == keyMap[i].length) {

            // Double the size of the arrays when the bucket is full.

            // Create a temporary array and copy the original array into the temp array.
            // and then assign the initialized array to the global array.
            // Garbage collection can free up the original array memory later.

            // keyMap array
            long[] arr = new long[2 * arrPos + 1];
            System.arraycopy(keyMap[i], 0, arr, 0, arrPos);
            keyMap[i] = arr;
            arr = null;

            // orderMap array
            int[] orderArr = new int[2 * arrPos + 1];
            System.arraycopy(orderMap[i], 0, orderArr, 0, arrPos);
            orderMap[i] = orderArr;
            orderArr = null;
        }

        // Insert the key into the key array.
        keyMap[i][arrPos] = keyVal;
        orderMap[i][arrPos] = index;
        if (bucketInfo[i][1] == 0 && arrPos > 0 && keyVal < keyMap[i][arrPos - 1]) {
            bucketInfo[i][1] = 1;
        }
        bucketInfo[i][0]++;

    }

    /**
     * A negative index is ignored. An index past the end is logged but still written. Other
     * children are not shifted, and the child count is not changed.
     */
    public void replaceChildArrayAtIndex(int index, PropertyContainer aChildCluster) {

        if (index < 0) {
            return;
        }

        if (index > childIndexInPCArray) {
            Log.write("OnePropPropertyContainer::replaceChildArrayAtIndex, Can not add child at index " + index, "level=error");
        }        
        
        long keyVal = PCMUtility.getHashCode(aChildCluster.getName());
        int arrPos = 0;
        int i = (int) (keyVal % BUCKETS);
        if(i < 0) {
            i = -i;
        }
        int j = bucketInfo[i][0];
        arrPos = j;        
        if (arrPos == keyMap[i].length) {
            // Double the size of the arrays when the bucket is full.

            // Create a temporary array and copy the original array into the temp array.
            // Then assign the temporary array to the global array.            

            // keyMap array
            long[] arr = new long[2 * arrPos + 1];
            System.arraycopy(keyMap[i], 0, arr, 0, arrPos);
            keyMap[i] = arr;
            arr = null;

            // orderMap array
            int[] orderArr = new int[2 * arrPos + 1];
            System.arraycopy(orderMap[i], 0, orderArr, 0, arrPos);
            orderMap[i] = orderArr;
            orderArr = null;
        }

        // Check for the index of next property in the PC array.
        // If the array reaches its max index value, double the capacity of the array.
        if (childIndexInPCArray == pcArray.length) {
            // Create a temporary array and copy the original array into the temp array.
            // and then assign the initialized array to the global array.
            // Garbage collection can free up the original array memory later.
            PropertyContainer pcArr[] = new PropertyContainer[2 * childIndexInPCArray + 1];
            System.arraycopy(pcArray, 0, pcArr, 0, childIndexInPCArray);
            pcArray = pcArr;
            pcArr = null;
        }

        pcArray[index] = aChildCluster;

        keyMap[i][arrPos] = keyVal;
        orderMap[i][arrPos] = index;
        if (bucketInfo[i][1] == 0 && arrPos > 0 && keyVal < keyMap[i][arrPos - 1]) {
            bucketInfo[i][1] = 1;
        }
        bucketInfo[i][0]++;
    }

    /**
     * Sizes every array to the list length so that filling it needs no growth. Children keep the
     * list order.
     */
    public void setChildrenFromList(List pcList) {
        int listSize = pcList.size();
        setChildArraySize(listSize);

        for (Iterator it = pcList.iterator(); it.hasNext();) {
            PropertyContainer pc = (PropertyContainer) it.next();
            this.addToChildArray(pc, pc.getName());
        }
    }

    /**
     * Returns true if the parent array has been created.
     * @return boolean
     */
    public boolean isParentArraySet() {
        if (parentArray == null) {
            return false;
        }
        return true;
    }

    public void setParentArray() {
        parentArray = new PropertyContainer[1];
        parentArray[0] = null;
    }

    /**
     * The new parent goes into the first null slot. When there is none, the array doubles and the
     * parent goes at the old length. For example, a full array of size 1 grows to 2 and uses slot
     * 1.
     */
    public void addToParentArray(PropertyContainer upperPC) {

        if (!isParentArraySet()) {
            setParentArray();
        }

        int arrPos = -1;
        int size = parentArray.length;

        for (int i = 0; i < size; i++) {
            if (parentArray[i] == null) {
                arrPos = i;
                break;
            }
        }

        if (arrPos == -1) {

            // Double the size of the array when no free slot is left.

            // Create a temporary array and copy the original array into the temp array.
            // and then assign the initialized array to the global array.
            // Garbage collection can free up the original array memory later.

            // parent array
            PropertyContainer[] arr = new PropertyContainer[2 * size];
            System.arraycopy(parentArray, 0, arr, 0, size);
            parentArray = arr;
            arr = null;
            arrPos = size;
        }

        parentArray[arrPos] = upperPC;
    }

    public List getParentList() {
        List pcList = null;
        if (parentArray != null) {
            pcList = new ArrayList();
            for (int i = 0; i < parentArray.length; i++) {
                if (parentArray[i] != null) {
                    pcList.add(parentArray[i]);
                }
            }
            return pcList;
        }
        return pcList;
    }

    public PropertyContainer getFirstParent() {
        if (parentArray != null) {
            return parentArray[0];
        }
        return null;
    }

    /**
     * Later parents shift left, which keeps nulls at the end and keeps slot 0 as the first
     * remaining parent. Only the first equal entry is removed.
     */
    public void removeFromParentArray(PropertyContainer upperPC) {
        if (parentArray == null) {
            return;
        }
        for (int i = 0; i < parentArray.length; i++) {
            if (upperPC.equals(parentArray[i])) {
                int j;
                for (j = i; j < parentArray.length - 1; j++) {
                    parentArray[j] = parentArray[j + 1];
                }
                parentArray[j] = null;
                return;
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

    public void addToPropertyArrayDirect(Property property, int index) {        
        addToPropertyArray(property);
    }

    public void decrementNextParentIndex() {
        nextParentIndex--;
    }

    private void addToSortedArray(long key) {
    }

    /**
     * obj must be ascending between l and h. This is a binary search that narrows to an adjacent
     * pair and returns an insertion position. For example, with {10, 20, 30}, l=0 and h=2: 25
     * gives 2, 35 gives 3, and 5 gives -1. -2 is returned only when h is less than l.
     */
    public static int findSlot(int l, int h, long[] obj, long val) {
        System.out.println("Finding at Index L,H " + l + "," + h);
        System.out.println("Finding " + obj[l] + "," + obj[h] + "," + val);
        while ((h - l) > 1) {
            int m = (l + h) / 2;
            if (obj[m] < val) {
                l = m;
            } else {
                h = m;
            }
        }
        if (l == h) {
            if (obj[l] > val) {
                return l-1;
            } else {
                return l+1;
            }
        } else if (h == (l + 1)) {
            if (val < obj[l]) {
                return l-1;
            } else if (val > obj[h]) {
                return h+1;
            } else {
                return h;
            }
        }
        return -2;
    }

    private void removeFromSortedArray(long key) {
    }

    /**
     * Without a name, the template name is concatenated with the formatted primary-key value, so a
     * primary key must exist. For example, template "Port" with key value "3" gives "Port3".
     */
    public String getName() {
        if(name != null) 
            return name;        
        else
            return getStructureTemplate().getName().concat(getPrimaryKey().getProperty().getFormattedValue());
    }
}
