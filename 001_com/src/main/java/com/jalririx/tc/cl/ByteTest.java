/*
 * Prints each value and that value plus one, cast back to its type: (byte)(-2+1) prints -1,
 * (short)(254+1) prints 255, and the int sum prints 255.
 */
package com.jalririx.tc.cl;

public class ByteTest {

    public static void main(String[] args) {
        int b = -2;
        byte[] ba = {(byte)0xef, (byte)0x00,(byte)0x00,(byte)0x01};
        System.out.println("b=" + b + " b'=" + ((byte)(b+1)));
        
        int s = 254;
        short[] sa = {(short)0xef,(short)0x00,(short)0x00,(short)0x01};
        System.out.println("s=" + s + " s'=" + ((short)(s+1)));
        
        int i = 254;
        int[] intArray = {(int)0xef,(int)0x00,(int)0x00,(int)0x01};
        System.out.println("i=" + i + " i'=" + (i+1));
        

    }

}
