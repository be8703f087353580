package com.jalririx.tc.core.messaging;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @brief Expandable byte buffer.
 */
public class ExpandableByteBuffer {

    /**
     * @brief Create a default expandable byte buffer.
     */
    public ExpandableByteBuffer() {
        this(INITIAL_CAPACITY);
    }

    /**
     * @brief Create an expandable byte buffer.
     * 
     * @param initialCapacity
     *            The initial size of the buffer.
     */
    public ExpandableByteBuffer(final int initialCapacity) {
        this(new byte[initialCapacity]);
    }

    /**
     * @brief Create a expandable byte buffer for a byte array.
     * 
     * @param bytes
     *            The array of bytes.
     */
    public ExpandableByteBuffer(final byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes);
        buffer.order(BYTE_ORDER);
    }

    /**
     * Gets the capacity of the underlying byte array.
     * 
     * @return The capacity
     */
    public int getCapacity() {
        return buffer.capacity();
    }

    /**
     * Gets the current position in the underlying byte array.
     * 
     * @return The current position
     */
    public int getPosition() {
        return buffer.position();
    }

    /**
     * Gets the current length of the buffer (i.e. number of bytes written to
     * the buffer).
     * 
     * @return The length of the buffer
     */
    public int getLength() {
        return length;
    }

    /**
     * Changes the current position in the underlying byte array. The capacity
     * will be increased if the new position is greater than the current
     * capacity.
     * 
     * @param newPosition
     *            The new position.
     */
    public void seek(final int newPosition) {
        ensureCapacity(newPosition);
        buffer.position(newPosition);
    }

    /**
     * @brief Return the next boolean value in the buffer.
     * @return The next boolean value in the buffer.
     */
    public boolean readBoolean() {
        return buffer.get() != 0;
    }

    /**
     * @brief Read an array of bytes from the buffer.
     * @param bytes
     *            The byte array to populate.
     */
    public void readBytes(final byte[] bytes) {
        buffer.get(bytes, 0, bytes.length);
    }

    /**
     * @brief Return the next byte value in the buffer.
     * @return The next byte value in the buffer.
     */
    public byte readByte() {
        return buffer.get();
    }

    /**
     * @brief Return the next unsigned byte value in the buffer.
     * @return The next unsigned byte value in the buffer.
     */
    public short readUnsignedByte() {
        byte bits = buffer.get();
        return (short) ((short) bits & 0xFF);
    }

    /**
     * @brief Return the next short integer value in the buffer.
     * @return The next short integer value in the buffer.
     */
    public short readShort() {
        return buffer.getShort();
    }

    /**
     * @brief Return the next unsigned short integer value in the buffer.
     * @return The next unsigned short integer value in the buffer.
     */
    public int readUnsignedShort() {
        short bits = buffer.getShort();
        return bits & 0xFFFF;
    }

    /**
     * @brief Return the next integer value in the buffer.
     * @return The next integer value in the buffer.
     */
    public int readInt() {
        return buffer.getInt();
    }

    /**
     * @brief Return the next unsigned integer value in the buffer.
     * @return The next unsigned integer value in the buffer.
     */
    public long readUnsignedInt() {
        int bits = buffer.getInt();
        return bits & 0xFFFFFFFFL;
    }

    /**
     * @brief Return the next long integer value in the buffer.
     * @return The next long integer value in the buffer.
     */
    public long readLong() {
        return buffer.getLong();
    }

    /**
     * @brief Return the next unsigned long integer value in the buffer.
     * 
     * This method relies on the fact that the JDK implementation of BigInteger
     * considers 1 and the entry byte array to be the positive sign and
     * magnitude, respectively.
     * 
     * @return The next unsigned long integer value in the buffer.
     */
    public BigInteger readUnsignedLong() {

        byte[] bytes = new byte[8];
        buffer.get(bytes);
        reverse(bytes);
        return new BigInteger(1, bytes);
    }

    // Helper to reverse the ordering of a byte array
    private void reverse(final byte[] bytes) {
        byte temp;

        for (int first = 0, last = bytes.length - 1; first < last; first++, last--) {
            temp = bytes[first];
            bytes[first] = bytes[last];
            bytes[last] = temp;
        }
    }

    /**
     * @brief Return the next double value in the buffer.
     * @return The next double value in the buffer.
     */
    public double readDouble() {
        return buffer.getDouble();
    }

    /**
     * @brief Return the next string value in the buffer.
     * @return The next string value in the buffer.
     */
    public String readString() {
        int stringLength = readVInt();
        byte[] stringBytes = new byte[stringLength];
        buffer.get(stringBytes);

        try {
            return new String(stringBytes, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @brief Return the next variable length integer value in the buffer.
     * @return The next variable length integer value in the buffer.
     */
    public int readVInt() {
        byte b;
        b = readByte();
        int i = b & 0x7F;
        for (int shift = 7; (b & 0x80) != 0; shift += 7) {
            b = readByte();
            i |= (b & 0x7F) << shift;
        }
        return i;
    }

    /**
     * @brief Write a boolean value to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final boolean value) {
        ensureCapacity(buffer.position() + 1);
        buffer.put((byte) (value ? 1 : 0));
        updateLength();
    }

    /**
     * @brief Write a byte value to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final byte value) {
        ensureCapacity(buffer.position() + 1);
        buffer.put(value);
        updateLength();
    }

    /**
     * @brief Write a short integer value to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final short value) {
        ensureCapacity(buffer.position() + 2);
        buffer.putShort(value);
        updateLength();
    }

    /**
     * @brief Write an integer value to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final int value) {
        ensureCapacity(buffer.position() + 4);
        buffer.putInt(value);
        updateLength();
    }

    /**
     * @brief Write a long integer value to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final long value) {
        ensureCapacity(buffer.position() + 8);
        buffer.putLong(value);
        updateLength();
    }

    /**
     * @brief Write a double value to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final double value) {
        ensureCapacity(buffer.position() + 8);
        buffer.putDouble(value);
        updateLength();
    }

    /**
     * @brief Write an array of bytes to the buffer.
     * @param bytes
     *            The bytes to be written.
     */
    public void write(final byte[] bytes) {
        ensureCapacity(buffer.position() + bytes.length);
        buffer.put(bytes);
        updateLength();
    }

    /**
     * @brief Write a string to the buffer.
     * @param value
     *            The value to be written.
     */
    public void write(final String value) {
        try {
            byte[] stringBytes = value.getBytes("UTF-8");
            writeVInt(stringBytes.length);
            write(stringBytes);
            updateLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief Write a variable length integer value to the buffer.
     * @param i
     *            The value to be written.
     */
    public void writeVInt(int i) {
        ensureCapacity(buffer.position() + 5);
        while ((i & ~0x7F) != 0) {
            write((byte) ((i & 0x7f) | 0x80));
            i >>>= 7;
        }

        write((byte) i);
        updateLength();
    }

    /**
     * @brief Get the contents of the buffer as an array of bytes.
     * @return Contents as an byte array.
     */
    public byte[] toArray() {
        byte[] bytes = new byte[length];
        buffer.position(0);
        buffer.get(bytes, 0, length);
        return bytes;
    }

    /** Ensures that the buffer capacity is at least the requested size. */
    private void ensureCapacity(final int requiredCapacity) {
        int currentPosition = buffer.position();

        if (requiredCapacity >= buffer.capacity()) {
            /*
             * Enlarge the buffer double to keep amortized behavior at O(1) time
             * for those adding elements to the end
             */
            int newCapacity = Math.max(1, 2 * buffer.capacity());
            while (requiredCapacity >= newCapacity) {
                newCapacity *= 2;
            }
            ByteBuffer newBuffer = createNewBuffer(newCapacity);
            byte[] currentBytes = buffer.array();
            newBuffer.put(currentBytes);
            newBuffer.position(currentPosition);
            buffer = newBuffer;
        }
    }

    /** Creates a new buffer with the specified capacity. */
    private ByteBuffer createNewBuffer(final int capacity) {
        ByteBuffer newBuffer = ByteBuffer.wrap(new byte[capacity]);
        newBuffer.order(BYTE_ORDER);
        return newBuffer;
    }

    /**
     * Update the field length. Keeps track of the length of the buffer
     * discounting whatever intermediate seeks took place.
     */
    private void updateLength() {
        if (buffer.position() > length) {
            length = buffer.position();
        }
    }

    // Initial capacity of the buffer.
    private static final int INITIAL_CAPACITY = 512;

    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    // The underlying buffer.
    private ByteBuffer buffer;

    // The current length of the buffer.
    private int length = 0;
}
