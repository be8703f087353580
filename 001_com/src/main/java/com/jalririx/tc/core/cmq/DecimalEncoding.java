/*
 * Handles only "DFILL" itself, passes every other encoding name to MDLEncoding, and offers a
 * shared instance.
 */
package com.jalririx.tc.core.cmq;

// Decimal text encoding; "DFILL" data is written as Intel-HEX-style records.
public class DecimalEncoding extends MDLEncoding{


    public CharList encode(int index, int ofs, String encoding, CharList bytes){
        CharList out = new CharList();

        if (!encoding.equals("DFILL")){
            out = super.encode(index, ofs, encoding, bytes);
        }else{
            int datasize = 32;

        // calculate & write the serial number or index
            addLongToCharList(longFromCharList(bytes, 0), out);
            out.add("\r\n");


            // Data begins at offset 4, after the leading value read at offset 0. 70 bytes give 66
            // data bytes in 3 records of 32, 32 and 2 bytes at addresses 0, 32 and 64; 4 or fewer
            // bytes give no records.
            int size = bytes.size() - 4;
            int lines = (size + datasize - 1)/datasize;
            for(int l = 0; l < lines; l++){
                int linedata = Math.min(datasize, (size - (l*datasize)));
                int checksum = 0;
                int address = l * datasize;

                out.add(":");
                out.add(Utility.padHexString(linedata, 2));
                checksum += linedata;
                out.add(Utility.padHexString(address, 4));
                checksum += Utility.byteChecksumFromInt(address);
                int type = 0;
                out.add(Utility.padHexString(type, 2));
                checksum += type;

                for(int x = 0; x < linedata; x++){
                    out.add(Utility.padHexString((int)(bytes.getChar(4+address+x)), 2));
                    checksum += bytes.getChar(4+address+x);
                }

                // Two's complement of the low byte of the running sum: a sum of 0x1A3 yields 0x5D.
                out.add(Utility.padHexString(((~checksum + 1) & 0xFF), 2));
                out.add("\r\n");
            }
            // write the final line
            out.add(":00000001FF\r\n");
        }
        return out;
    }

    // implementation of singleton
    protected static Encoding singleton = null;
    public static Encoding singleton() {
        // Created on the first call and reused after that.
        if(singleton == null)
            singleton = new DecimalEncoding();
        return singleton;
    }
}
