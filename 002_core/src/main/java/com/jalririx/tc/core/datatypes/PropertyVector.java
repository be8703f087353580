package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;
import com.jalririx.tc.core.metadata.DataType;
import com.jalririx.tc.core.metadata.PropertyMetaData;
import com.jalririx.tc.core.metadata.PropertyTypeMetaData;
import com.jalririx.tc.core.proxy.IModified;

import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * @brief Dynamic array for Framework property types (ints, handles, etc.). A
 *        PropertyVector is a specialized version of a Vector. It is intended as
 *        a backing data store for PropertyTypeMetaData instances that have a
 *        maxOccurs > 1.
 * 
 */
public class PropertyVector<T> extends Vector<T> implements IModified {
    
	public boolean getIsModified() {
        return modified;
    }
	
	public boolean isUnbounded() {
	    if (maxSize == -1) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public boolean isBound() {
	    if (propertyChangeSupport != null && propertyChangeSupport.hasListeners(propertyName)) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public void bind(final String propertyName, final PropertyChangeSupport propertyChangeSupport) {
	    this.propertyName = propertyName;
	    this.propertyChangeSupport = propertyChangeSupport;
	}

    public void setIsModified(final boolean isModified) {
        modified = isModified;
    }

    /**
     * Builder class for creation of PropertyVector instances.
     * 
     * @param <T>
     *            Data type for PropertyVector vector storage
     */
    public static class Builder<T> {
        private T defaultValue = null;
        private DataType dataType;
        private boolean isNullable = false;
        private int minSize = 0;
        private int maxSize = -1;

        public Builder() {
        }

        /**
         * Constructor with the required fields.
         * 
         * @param dataType
         *            Data type for vector array
         * @param defaultValue
         *            Default value to use if position array value not filled in
         *            during increase of current vector array size.
         */
        public Builder(final DataType dataType, final T defaultValue) {
            this.dataType = dataType;
            this.defaultValue = defaultValue;
        }

        public Builder(final PropertyMetaData pmd) {
            PropertyTypeMetaData ptmd = pmd.getPropertyType();
            this.dataType = ptmd.getDataType();
            this.isNullable = ptmd.isNullable();
            this.defaultValue = (T) pmd.getTypeDefaultValue();
            this.minSize = ptmd.getMinOccurs();
            this.maxSize = ptmd.getMaxOccurs();
        }

        /**
         * Set the optional default value.
         * 
         * @param defaultValue
         * @return Reference to Builder
         */
        public Builder<T> defaultValue(final T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        /**
         * Set the optional data type. Provide for polymorphic builder
         * precondition of a required data type.
         * 
         * @param dataType
         * @return Reference to Builder
         */
        public Builder<T> dataType(final DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * Set the optional minimum size of the vector.
         * 
         * @param minSize
         * @return Reference to Builder
         */
        public Builder<T> minSize(final int minSize) {
            this.minSize = minSize;
            return this;
        }

        /**
         * Set the optional maximum size of the vector.
         * 
         * @param maxSize
         * @return Reference to Builder
         */
        public Builder<T> maxSize(final int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * Call to build consumer instance.
         * 
         * @return PropertyVector instance built by the builder
         */
        public PropertyVector<T> build() {
            return new PropertyVector<T>(this);
        }
    }

    private final T defaultValue;
    private final DataType dataType;
    private final boolean isNullable;
    private final int minSize;
    private final int maxSize;
    private boolean modified;
    private String propertyName;
    private PropertyChangeSupport propertyChangeSupport;

    private PropertyVector(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.minSize = builder.minSize;
        this.maxSize = builder.maxSize;
        this.dataType = builder.dataType;
        this.isNullable = builder.isNullable;
        // For the initial size for the superclass vector.
        setSizeInternal(this.minSize);
        setIsModified(false);
    }

    /**
     * Sets the vector array size. If the size is less than the current size,
     * then the slots above that index up to the current size are removed. If
     * the size is greater than the current size, then vector array slot up to
     * the desired new size are filled in with default values.
     * 
     * Setting the size to the current size has no side effect (null op).
     * 
     * @param newSize
     *            The desired array size
     */
    public void setSize(final int newSize) {
        if (isBound()) {
            @SuppressWarnings("unchecked")
    		PropertyVector<T> oldValue = (PropertyVector<T>)this.clone();

    		setSizeInternal(newSize);

    		firePropertyChange(oldValue);
        } else {
            setSizeInternal(newSize);
        }
    }

    /**
     * Replaces the element at the specified position in this array with the
     * specified element. This method makes the array bigger if the index is
     * greater than the current size.
     * 
     * @param index
     *            The index of the element in the vector to be replaced
     * @param element
     *            The element to set
     * @return the element previously at the position, or null if none.
     */
    public synchronized T set(int index, T element) {

    	// determine if a change will be caused
    	boolean changes = false;
    	T previous = null;
    	if (index < size()) {
    	    T original = elementAt(index);
    	    previous = original;
    		if (original == null)
    			changes = (element != null);
    		else
    			changes = !original.equals(element);
    	} else
    		changes = true;

    	if (changes) {
    		if (isBound()) {
    			@SuppressWarnings("unchecked")
    			PropertyVector<T> oldValue = (PropertyVector<T>) this.clone();

    			setInternal(index, element);

    			firePropertyChange(oldValue);
    		} else {
    			setInternal(index, element);
    		}
    	}
    	
        return previous;
    }

    /**
     * Appends the specified element to the end of this vector.
     * 
     * @param element
     *            the element to be appended to this vector
     * @return true (as specified by Collection.add(Object))
     */
    public synchronized boolean add(T element) {
    	
        if (isBound()) {
            @SuppressWarnings("unchecked")
    		PropertyVector<T> oldValue = (PropertyVector<T>) this.clone();

    		addInternal(element);

    		firePropertyChange(oldValue);
        } else {
        	addInternal(element);
        }
        
        return true;
    }

    /**
     * Adds the element to the end of the vector. This is the same as the add()
     * method.
     * 
     * @param element
     */
    public void addElement(T element) {
        add(element);
    }

    /**
     * Inserts the element into this vector array at the specified index.
     * Overwrites the current value (if any) at the array position.
     * 
     * @param element
     *            the element to be inserted
     * @param index
     *            the position in this vector
     */
    public synchronized void setElementAt(T element, int index) {
        set(index, element);
    }

    /**
     * Deletes the element at the specified index.
     * 
     * @param index
     *            the position in this vector
     */
    public synchronized void removeElementAt(int index) {
        
    	if (isBound()) {
        	@SuppressWarnings("unchecked")
            PropertyVector<T> oldValue = (PropertyVector<T>) this.clone();

            super.removeElementAt(index);
            setIsModified(true);

            firePropertyChange(oldValue);
        } else {
            super.removeElementAt(index);
            setIsModified(true);
        }
    }

    /**
     * Deletes the element at the specified index through removeElementAt, which
     * marks the vector modified.
     */
    public synchronized T remove(int index) {
        T element = elementAt(index);
        removeElementAt(index);
        return element;
    }

    /**
     * Deletes each element the filter accepts through removeElementAt, which
     * marks the vector modified. removeAll and retainAll come here too.
     */
    public synchronized boolean removeIf(Predicate<? super T> filter) {
        boolean removed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (filter.test(elementAt(i))) {
                removeElementAt(i);
                removed = true;
            }
        }
        return removed;
    }

    public synchronized boolean removeAll(Collection<?> c) {
        return removeIf(c::contains);
    }

    public synchronized boolean retainAll(Collection<?> c) {
        return removeIf(element -> !c.contains(element));
    }

    /**
     * Deletes all elements from the vector, resetting the vector to 0.
     */
    public synchronized void removeAllElements() {
        if (isBound()) {    	
            @SuppressWarnings("unchecked")
    		PropertyVector<T> oldValue = (PropertyVector<T>)this.clone();

    		super.removeAllElements();
    		setIsModified(true);

    		firePropertyChange(oldValue);
        } else {
            super.removeAllElements();
            setIsModified(true);
        }
    }

    private void addInternal(final T element) {
        setInternal(size(), element);
    }

    /**
     * 
     * Replaces the element at the specified position in this array with the
     * specified element. This method makes the array bigger if the index is
     * greater than the current size.
     * 
     * @param index
     *            The index of the element in the vector to be replaced
     * @param element
     *            The element to set
     */
    private void setInternal(int index, final T element) {

    	if (index >= size()) {
            setSizeInternal(index + 1);
        }

        super.set(index, element);
        
        setIsModified(true);

    }
    
    private void setSizeInternal(int newSize) {
        int originalSize = size();

        if (newSize != originalSize) {
            // resize the underlying array
            super.setSize(newSize);

            // fill in new default values up to specified new size
            while (originalSize < newSize) {
                setInternal(originalSize++, defaultValue);
            }

            setIsModified(true);
        }
    }
    
    private void firePropertyChange(Object oldValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, this);
    }

    /**
     * @brief Populate vector elements from a data message.
     * 
     * @param messageReader
     *            The message reader.
     * 
     */
    public void fromMessage(final MessageReader messageReader) {

        int count = messageReader.readVInt();
        if (count < 0 || (!isUnbounded() && count > maxSize)) {
            throw new IllegalArgumentException("count");
        }
        super.removeAllElements();
        this.setSizeInternal(count);

        for (int i = 0; i < count; i++) {
            T value = isNullable ? (T) messageReader.readNullableObject(dataType) : (T) messageReader
                    .readObject(dataType);
            this.set(i, value);
        }

    }

    /**
     * @brief Write the contents of the vector to a message.
     * 
     * @param messageWriter
     *            The message writer.
     * 
     */
    public void toMessage(final MessageWriter messageWriter) {
        // Write the length of the vector array.
        int currentSize = size();

        if (currentSize == 1) {
            currentSize++;
        }

        messageWriter.writeVInt(this.size());

        // Write the array.
        for (T item : this) {
            if (isNullable) {
                messageWriter.writeNullableObject(item, dataType);
            } else {
                messageWriter.writeObject(item, dataType);
            }
        }
    }

    private static final long serialVersionUID = -1497991519121765144L;
}
