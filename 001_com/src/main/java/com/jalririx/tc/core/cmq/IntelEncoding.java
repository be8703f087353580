package com.jalririx.tc.core.cmq;

/**
 * Writes an image as Intel HEX text: a header line, data records of at most 32 bytes, then the
 * end-of-file record. decode does no conversion and returns the characters unchanged.
 */
public class IntelEncoding implements com.jalririx.tc.core.cmq.Encoding {

  // ASCII 0 starts at 48d

  private static int intASCIIZero = 48;

  public IntelEncoding() {
  }

  public CharList decode(String s, FirmwareMessage fwm) throws TCException {
    return new CharList(s.toCharArray());
  }

  public CharList encode(int numParams, int intImageType,
  		                   String strImageName, CharList clImage) {

  	int i=0, j=0;
  	int intChecksum = 0;
  	int currStartIndex = 0;
  	CharList clHex = new CharList();
  	String strChecksum="";
    int numLines = 0;
  	numLines = clImage.size()/32;	/* Get # of 32-Byte lines needed to represent image. */
  	int actualLen = clImage.size();
    int currentLineLen = 0;
    int lenLeft = 0;
  	int offset = 6;
    int checksum = 0;


  	/* Construct Header Line. */
  	for( i=0; i<5 && i<actualLen; i++)
  	  clHex.addChar(clImage.getChar(i));

    if( actualLen != 0 )
    {
      clHex.add("\r\n");

  	  /* One data record per 32-byte chunk of the image after the header. */
  	  for( i=-1; i<numLines && offset<actualLen; i++ )
  	  {
  	    lenLeft = actualLen-offset;

  	    /* Data marker is shown on left. */
  	    clHex.add(":");

  	    /* Length of line. */
  	    currentLineLen = Math.min( lenLeft, 32 );
  	    clHex.add(Utility.padHexString(currentLineLen,2));

  	    /* Address of data. */
  	    clHex.add(Utility.padHexString(offset,4));

  	    /* Record type ("00 = data..."). */
        clHex.add("00");

  	    int upperLimit = 0;
  	    checksum = 0;
        upperLimit = Math.min(lenLeft, 32);
  	    for( j=offset; j<upperLimit+offset; j++ )
        {
  		    clHex.addChar(clImage.getChar(j));
  		    checksum += clImage.getChar(j);
        }

  	    /* Append Checksum */
  	    checksum = currentLineLen + ((offset >> 8) & 0xFF) + (offset & 0xFF) + checksum;
  	    // Intel HEX checksum: two's complement of the low byte of the sum. Example: length 0x20,
  	    // address 6 and data sum 0x100 give 0x126; ~0x126 plus 1, masked with 0xFF, is 0xDA.
  	    checksum = ( ~checksum + 1 ) & 0xFF;


  	    clHex.add(Utility.padHexString(checksum,2));
  	    clHex.add("\r\n");
  	    offset += currentLineLen;
      }
    }

  	// Intel HEX end-of-file record: zero length, address 0000, type 01, checksum FF.
  	clHex.add(":00000001FF");
    clHex.add("\r\n");

    return clHex;
  }

  protected static Encoding singleton = null;
  public static Encoding singleton() {
    if( singleton == null )
      singleton = new IntelEncoding();

    return singleton;
  }
}
