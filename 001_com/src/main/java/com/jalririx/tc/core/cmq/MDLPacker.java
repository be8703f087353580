/*
 * Converts between property containers and the flat character list of the MDL format. pack writes
 * each property's characters in order, each left-padded with zero characters to a multiple of 4.
 * unpack walks a list with a running index, reading singular structures once and then plural
 * structures repeatedly until the input is used up, filling empty parameter lists that the
 * firmware structures build. Each unpack helper returns the index after what it read, and the next
 * call starts there.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.ArrayList;
import java.util.Iterator;

public class MDLPacker implements Packer {
  public CharList pack(PropertyContainer pc) {
    CharList ret = new CharList();

    for(Iterator iterProps = pc.getPropertyIterator();
        iterProps.hasNext();
       )
    {
      Property p = (Property)iterProps.next();
      ArrayList alChars = Utility.toChars(p);
      // Padding goes before the property's characters: 6 characters leave extra 2, so 2 zero
      // characters are added and 8 are written in all. A size already divisible by 4 gets no
      // padding.
      int extra = alChars.size() % 4;

      if( extra != 0 )
      {
        for( int i=0; i<(4-extra); i++ )
          ret.addChar(0);
      }

      ret.addAll(alChars);
    }

    return ret;
  }

  public synchronized int unpack(CharList cl, StructureList sl, PropertyContainer pcIn)
    throws TCIOException {

    int currentIndex = 0;

    currentIndex = unpackSingularStructureList(cl, currentIndex, sl.getSingularStructures(), pcIn);

    FirmwareStructureList pluralFSL = sl.getPluralStructures();

    if( pluralFSL.size() > 0 )
    {
      // Each pass reads one record per plural structure, and a new pass starts whenever any
      // characters remain.
      while(currentIndex < cl.size())
      {
        currentIndex = unpackPluralStructureList(cl, currentIndex, sl.getPluralStructures(), pcIn);
      }
    }

    return currentIndex;

  }

  protected synchronized int unpackSingularStructureList(CharList cl, int startIndex, FirmwareStructureList fsl, PropertyContainer pcIn)
    throws TCIOException {
    int currentIndex = startIndex;
    // pcIn must be a PropertyContainerImpl, or this cast throws ClassCastException.
    AbstractPropertyContainer pcAppendHere = (PropertyContainerImpl)pcIn;

    for(int i=0; i<fsl.size(); i++)
    {

      try {
        FirmwareStructure fs = (FirmwareStructure)fsl.get(i);
        PropertyContainer pcTempIn = fs.makeEmptyParamList();
        currentIndex = unpackHelper(cl, currentIndex, pcTempIn);

        // Singular structures are flattened: their properties and child containers are appended
        // straight into pcIn, not nested under a container of their own.
        Iterator iter = pcTempIn.getPropertyIterator();
        while( iter.hasNext() )
          pcAppendHere.appendProperty( (Property)iter.next() );

        iter = pcTempIn.getContainerIterator();
        while( iter.hasNext() )
          pcAppendHere.appendPropertyContainer( (PropertyContainer)iter.next() );
      }
      catch( TCException e )
      {
        // A TCException from building the parameter list is rethrown as a TCIOException carrying
        // its text.
        throw new TCIOException(e.toString());
      }
    }

    return currentIndex;
  }

  protected synchronized int unpackPluralStructureList(CharList cl, int startIndex, FirmwareStructureList fsl, PropertyContainer pcIn)
    throws TCIOException {
    int currentIndex = startIndex;
    AbstractPropertyContainer pcAppendHere = (PropertyContainerImpl)pcIn;

    for(int i=0; i<fsl.size(); i++)
    {
      try {
        FirmwareStructure fs = (FirmwareStructure)fsl.get(i);
        PropertyContainer pcTempIn = fs.makeEmptyParamList();
        currentIndex = unpackHelper(cl, currentIndex, pcTempIn);

        // Plural structures stay nested: each record becomes one child container of pcIn, in the
        // order read.
        pcAppendHere.appendPropertyContainer(pcTempIn);
      }
      catch( TCException e )
      {
        throw new TCIOException(e.toString());
      }
    }

    return currentIndex;
  }


  private synchronized int unpackHelper(CharList cl, int startIndex, PropertyContainer pcTempIn)
    throws TCIOException
  {
    int currentIndex = startIndex;

    for( Iterator iter = pcTempIn.getPropertyIterator();
         iter.hasNext();
       )
    {
      Property curr = (Property)iter.next();

      // Compares the characters left with the property's byte length before reading, so short
      // input fails with the property's name.
      if( cl.size()-currentIndex < curr.getValueByteArray().length)
      {
        throw new TCIOException("Too few bytes available to decode property '"+curr.getPropertyInfo().getName()+"'.");
      }

      // The index advances by the count that fromChars returns.
      currentIndex += Utility.fromChars( curr, cl, currentIndex );
    }

    // Child containers are read after the container's own properties, depth first, each starting
    // where the previous one ended.
    for( Iterator iter = pcTempIn.getContainerIterator();
         iter.hasNext();
       )
    {
      currentIndex = unpackHelper(cl, currentIndex, (PropertyContainer)iter.next());
    }

    return currentIndex;
  }



  // Singleton
  protected static Packer singleton = null;
  public static Packer singleton() {
    // Created on the first call and shared by every later call.
    if( singleton == null )
      singleton = new MDLPacker();

    return singleton;
  }
}
