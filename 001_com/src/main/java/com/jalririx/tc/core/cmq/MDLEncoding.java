package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;
import java.util.StringTokenizer;

public class MDLEncoding implements Encoding {
  /**
   * Each space-separated hex token sets the next property of the structure built from fwm, and
   * that property's bytes are appended. Decoding stops when either tokens or properties run out,
   * and any extras are ignored. A non-hex token throws NumberFormatException.
   */
  public CharList decode(String sData, FirmwareMessage fwm)
  throws TCException {

    CharList ret = new CharList();
    PropertyContainer pcIn =
      ContainerFactory.makeContainerFromStructure(fwm);

    StringTokenizer st = new StringTokenizer(sData.trim(), " ");

    Iterator iter = pcIn.getPropertyIterator();
    while( st.hasMoreTokens() && iter.hasNext() )
    {
      Property prop = (Property)iter.next();
      Long i = Long.valueOf( st.nextToken(), 16 );

      prop.setValue( String.valueOf(i.longValue()) );

      byte[] valueBytes = prop.getValueByteArray(0);
      for(int b=0; b<valueBytes.length; b++)
        ret.addChar((char)valueBytes[b]);
    }
    return ret;
  }


  /*
    This function takes a CharList and starting index and grabs 4 bytes and packs it
    to be entered into a resulting long.
  */
  protected long longFromCharList(CharList cl, int position)
  {
    long currentVal = 0;

    // Big-endian: chars 0x01, 0x02, 0x03, 0x04 at position give 0x01020304. Four chars must exist
    // from position on.
    for(int i=0; i<4; i++)
      currentVal = (currentVal<<8) + (cl.getChar(position+i) & 0xFF);

    return currentVal;
  }

  /*
    This function adds a hexadecimal representation of a long to a CharList.
  */
  protected void addLongToCharList( long thisLong, CharList cl)
  {

    // No leading zeros are written: 0x00000A0B becomes "a0b".
    String s = Long.toString(thisLong, 16);

    for(int i=0; i<s.length(); i++)
    {
      cl.addChar(s.charAt(i));
    }

    return;
  }


  public CharList encode(int port, int portType, String s, CharList cl)
  {
    CharList ret = new CharList();
    int len = cl.size();

    /* Makes a list of 32-bit longs. */
    for (int i=0; i<len; i+=4)
    {
      addLongToCharList( longFromCharList(cl, i), ret );
      ret.addChar(' ');
    }

    return ret;
  }

  protected static Encoding singleton = null;
  public static Encoding singleton() {
    if( singleton == null )
      singleton = new MDLEncoding();

    return singleton;
  }
}
