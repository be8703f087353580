package com.jalririx.tc.core.cmq;

/**
 * Same output as IntelEncoding: a header line, data records of up to 32 bytes each, and an end
 * record. decode returns the received characters unchanged.
 */
public class IntelHexEncoding implements com.jalririx.tc.core.cmq.Encoding {

  // ASCII 0 starts at 48d

  private static int intASCIIZero = 48;

  public IntelHexEncoding() {
  }

  public CharList decode(String s, FirmwareMessage fwm) throws TCException {
    return new CharList(s.toCharArray());
  }

  public CharList encode(int numParams, int intImageType,
  		String strImageName, CharList clImage)
  {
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
  	{
  	  clHex.addChar(clImage.getChar(i));
  	}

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
  	    upperLimit = Math.min( lenLeft, 32);
  	    for( j=offset; j<upperLimit+offset; j++ )
  	    {
  		  clHex.addChar(clImage.getChar(j));
  		  checksum += clImage.getChar(j);
  	    }

  	    /* Append Checksum */
  	    checksum = currentLineLen + ( offset >> 8 ) + ( offset & 0xFF ) + checksum;
  	    // Low byte of length + address + data, negated in two's complement. Example: 0x20 + 6 +
  	    // 0x100 = 0x126, which gives (0xD9) + 1 = 0xDA.
  	    checksum = ( ~checksum + 1 ) & 0xFF;


  	    clHex.add(Utility.padHexString(checksum,2));
  	    clHex.add("\r\n");

  	    // The next record's address starts just past the bytes of this one.
  	    offset += currentLineLen;

      }
    }

  	// Intel HEX end-of-file record, type 01, always written, even after no data records.
  	clHex.add(":00000001FF");
    clHex.add("\r\n");

    return clHex;
  }

  protected static Encoding singleton = null;
  public static Encoding singleton() {
    if( singleton == null )
      singleton = new IntelHexEncoding();

    return singleton;
  }
}
