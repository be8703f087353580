package com.jalririx.tc.core.cmq;

/**
 * Turns bytes into S3 text records and turns a received string back into a CharList of its
 * characters. singleton() creates one shared instance on its first call.
 */
public class SRecordEncoding implements Encoding {
protected static Encoding singleton = null;

public static Encoding singleton(){
	if (null == singleton){
		singleton = new SRecordEncoding();
	}
	return singleton;
}

	public CharList decode(String s, FirmwareMessage w) throws TCException {
 		char [] source = s.toCharArray();
		return new CharList(source);
		
	}

	/**
	 * Encodes the data as S3 records of at most 32 data bytes each.
	 */
	public CharList encode(int model, int firmware, String logical, CharList clearFlash) {
		int dataSize = 32;
		CharList output = new CharList();
		int offset = 0;
		int BYTE_MAX = 0xff;
		int S0LINE_SIZE = 14;
		int S3LINE_SIZE = 2 * dataSize + S0LINE_SIZE;
		// Each record carries at most 32 bytes and uses its offset as the 32-bit address. For
		// example, 70 bytes give records at offsets 0, 32 and 64 with byte counts 37, 37 and 11;
		// the extra 5 is four address bytes plus the checksum.
		while((offset < clearFlash.size())){
			output.add("S3");
			int actualDataSize = Math.min(clearFlash.size() - offset, dataSize);
			int byteCount = 5 + actualDataSize;
			output.add(Utility.padHexString(byteCount, 2));
			output.add(Utility.padHexString(offset, 8));
			int dataSum = 0;
			for (int i = 0; i < actualDataSize; ++i){
				char current = clearFlash.getChar(offset + i);
				output.add(Utility.padHexString(current & BYTE_MAX, 2));
				dataSum += current;
			}
			// The checksum is the low byte of the ones' complement of byteCount plus the address
			// checksum plus the data sum.
			output.add(Utility.padHexString(
				~(byteCount + Utility.byteChecksumFromInt(offset) + dataSum) & BYTE_MAX, 2));
			output.add("\r\n");
			offset += actualDataSize;
		}
		return output;
	}

}
