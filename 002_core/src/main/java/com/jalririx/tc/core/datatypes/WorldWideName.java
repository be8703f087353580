package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

import java.util.StringTokenizer;

/**
 * Represents a World Wide Name data type supported by the framework.
 *
 */
public class WorldWideName {

  public WorldWideName(byte[] address) {
    if ( address.length != DATA_SIZE ) {
      throw new IllegalArgumentException( "address" );
    }
    data = address;
  }

  /**
   * @brief Parse value representing a World Wide Name.
   * @param worldWideNameString A string containing a World Wide Name address.
   * @return The parsed World Wide Name.
   */
  public static WorldWideName parseWorldWideName(String worldWideNameString) {

    byte[] data = new byte[DATA_SIZE];

    if ( worldWideNameString == null || worldWideNameString.equals("")) {
      throw new IllegalArgumentException( "address" );
    }

    StringTokenizer st = new StringTokenizer(worldWideNameString, " .:-");
    int numTokens = st.countTokens();

    if ( numTokens == 1 ) {
      if ( worldWideNameString.length() > 16 ) {
        worldWideNameString = worldWideNameString.substring(0, 16);
      }
      else if ( worldWideNameString.length() % 2 == 1 ) {
        worldWideNameString = "0" + worldWideNameString;
      }
      int numBytes = worldWideNameString.length()/2;

      int offset = DATA_SIZE - numBytes;
      for (int i=0; i<numBytes; i++) {
        data[i+offset] = (byte)Short.parseShort(worldWideNameString.substring(i*2, i*2 + 2), 16);
      }
    }
	else {
		int idx = 0;
      int offset = DATA_SIZE - numTokens;
      for ( int i = 0; i < numTokens; i++ ) {
        String byteString = st.nextToken();
        short shortValue = Short.parseShort(byteString, 16);
        data[offset+idx++] = (byte)shortValue;
      }
    }

    return new WorldWideName(data);
  }

  public String toString() {

    return String.format(
      "%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X",
      data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
  }

   public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (other.getClass() != this.getClass()) {
      return false;
    }

    WorldWideName otherWorldWideName = (WorldWideName) other;
	for ( int i = 0; i < DATA_SIZE; i++ ) {
      if ( data[i] != otherWorldWideName.data[i] ) {
        return false;
      }
    }
    return true;
  }

  public int hashCode() {
    int hash = 352654597;
    for (int i=0; i < DATA_SIZE; i++) {
      int byteValue = data[i];
      hash = ((hash << 5) + hash + (hash >> 27)) ^ byteValue;
    }

    return hash;
  }

  /**
   * @brief Read a World Wide Name from a message.
   * @param messageReader The message reader.
   * @return A world wide name.
   */
  public static WorldWideName fromMessage(MessageReader messageReader) {
    byte[] data = new byte[DATA_SIZE];
    messageReader.readBytes(data);
    return new WorldWideName(data);
  }

  /**
   * @brief Write this object to a message
   * @param messageWriter The message writer.
   */
  public void toMessage(MessageWriter messageWriter) {
    messageWriter.write(data);
  }

  private byte[] data;
  private static final int DATA_SIZE = 8;
  
  public static WorldWideName Empty = new WorldWideName(new byte[DATA_SIZE]);
}
