package com.jalririx.tc.cl;

/**
 * Test Byte bit manipulation.
 *
 */

public class TestByte {
   /**
    * Main method for testing...
    */
   public static void main(String[] argv) {
   	// 07<<5 is 224, which as a byte is -32.
   	byte val = (byte)(07<<5);
		
		// The shift keeps the sign: -32>>7 is -1.
		int v2=val>>7;
   	// -32&0x7f is 96 and 96>>5 is 3, so this prints byte=-1,3.
   	int val2 = (val&0x7f) >> 5;
		System.out.println("byte="+v2+","+val2);
   }

}
