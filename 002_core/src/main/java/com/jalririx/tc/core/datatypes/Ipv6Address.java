/*
 * Holds a 16-byte IPv6 address plus a flag telling toString to print the last four bytes as dotted
 * IPv4. parseIpv6Address splits the text on colons with parseString, fills 16-bit words from the
 * front until a double colon, then from the back, and sets the flag when it meets a dotted field.
 * toString prints a shortened form with the longest zero run collapsed, while formatStandard
 * prints all eight words in full. Messages carry the bytes then the flag, and both count in
 * equals.
 */
package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Ipv6Address {
	
	private static final int DATA_SIZE = 16;

	private byte[] data = new byte[DATA_SIZE];
	private boolean formatLast4BytesAsIpv4 = false;

	/**
	 * Exactly 16 bytes are required; the array is stored as given, not copied, while getBytes
	 * hands out a copy.
	 */
	public Ipv6Address(byte[] address, boolean formatLast4BytesAsIpv4) {
        if (address.length != DATA_SIZE) {
        	throw new IllegalArgumentException("address");
        }
        
        this.data = address;
        this.formatLast4BytesAsIpv4 = formatLast4BytesAsIpv4;
    }
	
	 public boolean isFormatLast4BytesAsIpv4() {
	        return formatLast4BytesAsIpv4;
	    }

    public byte[] getBytes() {
    	return data.clone();
    }

    /**
     * Splits on the delimiters but puts a null wherever a field is empty: before a leading
     * delimiter, between two in a row, and after a trailing one. "1::2" gives ["1", null, "2"],
     * "::1" gives [null, null, "1"], "1::" gives ["1", null, null], and "a:b" gives ["a", "b"].
     * These nulls are how the parser finds the double colon.
     */
    private static String[] parseString(String theString, String theTokens) {
    	StringTokenizer st = new StringTokenizer(theString, theTokens, true);
    	int numTokens = st.countTokens();
    	boolean lastWasToken = false;
    	ArrayList<String> results = new ArrayList<String>();
    	
    	for(int i = 0; i < numTokens; ++i) {
    		String token = st.nextToken();
    		boolean isToken = token.length() == 1 && theTokens.contains(token);

    		if (isToken) {
    			if (lastWasToken || i == 0) {
    				results.add(null);
    			}

    			if (i == (numTokens - 1)) {
    				results.add(null);
    			}
    		} else {
    			results.add(token);
    		}

    		if (isToken) {
    			lastWasToken = true;
    		} else {
    			lastWasToken = false;
    		}
    	}

    	return results.toArray(new String[0]);
    }
    
    public static Ipv6Address parseIpv6Address(String addressString) {
        int idx = 0;
        boolean seenDblCol = false;
        String[] strs = parseString(addressString, ":");
        byte[] data = new byte[DATA_SIZE];
        boolean formatLast4BytesAsIpv4 = false;

        // One field or none means no colons, so the text is read as up to 32 hex digits,
        // right-aligned in the 16 bytes. An odd length gets a leading zero: "1ff" becomes "01ff"
        // and fills data[14] = 0x01, data[15] = 0xFF.
        if (strs.length <= 1) {
            if (addressString.length() > (DATA_SIZE * 2)) {
            	throw new IllegalArgumentException("addressString");
            }

            if ((addressString.length() % 2) == 1) {
            	addressString = "0" + addressString;
            }

            int numBytes = addressString.length() / 2;
            int offset = DATA_SIZE - numBytes;

            for (int i = 0; i < numBytes; ++i) {
                data[i + offset] = (byte) Integer.parseInt(addressString.substring(i * 2, i * 2 + 2), 16);
            }

            return new Ipv6Address(data, formatLast4BytesAsIpv4);
        }

        // Forward pass: each field fills the next word from the start, high byte first, until the
        // first empty field marks the double colon. A dotted field takes two words, so it needs
        // idx at most 6, and a hex field needs at most 7.
        for (String str : strs)
        {
            if (isNullOrEmpty(str)) {
                seenDblCol = true;
                break;
            }

            String[] last4Bytes = parseString(str, ".");
            if (last4Bytes.length > 1) {
                if (last4Bytes.length != 4) {
                	throw new IllegalArgumentException("addressString");
                }
                int word1 = parseUInt8(last4Bytes[0], 10);
                word1 = word1  << 8;
                word1 |= parseUInt8(last4Bytes[1], 10);

                int word2 = parseUInt8(last4Bytes[2], 10);
                word2 = word2 << 8;
                word2 |= parseUInt8(last4Bytes[3], 10);
                if (idx > 6) {
                	throw new IllegalArgumentException("addressString");
                }

                // swap the word for size, and stick it in
                data[idx * 2] = (byte)(word1 >> 8 & 0xFF);
                data[(idx * 2) + 1] = (byte)(word1 & 0xFF);
                idx++;

                data[idx * 2] = (byte)(word2 >> 8 & 0xFF);
                data[(idx * 2) + 1] = (byte)(word2 & 0xFF);
                idx++;

                formatLast4BytesAsIpv4 = true;
            } else {
                int word = parseUInt16(str, 16);
                if (idx > 7) {
                	throw new IllegalArgumentException("addressString");
                }

                // swap the word for size, and stick it in
                data[idx * 2] = (byte)(word >> 8 & 0xFF);
                data[(idx * 2) + 1] = (byte)(word & 0xFF);
                idx++;
            }
        }

        // Backward pass: fields after the double colon are written from word 7 downwards until the
        // empty field is reached. fwdIdx is the first word the forward pass left free, and every
        // write must stay above it so the two sides never overlap. For "1::2", word 0 gets 1,
        // fwdIdx is 1, word 7 gets 2, and words 1 to 6 stay zero.
        if (seenDblCol) {
            int fwdIdx = idx;
            idx = 7;

            for (int i = (strs.length - 1); i >= 0; --i) {
                String str = strs[i];
                if (isNullOrEmpty(str)) {
                    break;
                }

                String[] last4Bytes = parseString(str, ".");
                if (last4Bytes.length > 1) {
                    if (last4Bytes.length != 4) {
                    	throw new IllegalArgumentException("addressString");
                    }
                    int word1 = parseUInt8(last4Bytes[0], 10);
                    word1 = word1  << 8;
                    word1 |= parseUInt8(last4Bytes[1], 10);

                    int word2 = parseUInt8(last4Bytes[2], 10);
                    word2 = word2 << 8;
                    word2 |= parseUInt8(last4Bytes[3], 10);
                    if (idx - 1 <= fwdIdx) {
                    	throw new IllegalArgumentException("addressString");
                    }

                    // swap the word for size, and stick it in
                    data[idx * 2] = (byte)(word2 >> 8 & 0xFF);
                    data[(idx * 2) + 1] = (byte)(word2 & 0xFF);
                    idx--;

                    data[idx * 2] = (byte)(word1 >> 8 & 0xFF);
                    data[(idx * 2) + 1] = (byte)(word1 & 0xFF);
                    idx--;

                    formatLast4BytesAsIpv4 = true;
                } else {
                    int word = parseUInt16(str, 16);
                    if (idx <= fwdIdx) {
                    	throw new IllegalArgumentException("addressString");
                    }

                    // swap the word for size, and stick it in
                    data[idx * 2] = (byte)(word >> 8 & 0xFF);
                    data[(idx * 2) + 1] = (byte)(word & 0xFF);
                    idx--;
                }
            }

            if (idx < fwdIdx) {
            	throw new IllegalArgumentException("addressString");
            }

            // The empty fields left by a leading or trailing "::" are trimmed, and each must come
            // as a pair of nulls. After that, exactly one empty field may remain in between, so
            // ":1::2" and "1::2::3" are rejected.
            int start = 0;
            int end = (strs.length - 1);

            if (isNullOrEmpty(strs[0])) {
                if (strs.length <= 2) {
                	throw new IllegalArgumentException("addressString");
                }

                if (!isNullOrEmpty(strs[1])) {
                	throw new IllegalArgumentException("addressString");
                }

                start++;
            }

            if (isNullOrEmpty(strs[strs.length - 1])) {
                if (strs.length <= 2) {
                	throw new IllegalArgumentException("addressString");
                }

                if (!isNullOrEmpty(strs[strs.length - 2])) {
                	throw new IllegalArgumentException("addressString");
                }

                end--;
            }

            int doubleColonCount = 0;
            for (int j = start; j <= end; ++j) {
                if (isNullOrEmpty(strs[j])) {
                    if (doubleColonCount != 0) {
                    	throw new IllegalArgumentException("addressString");
                    }

                    doubleColonCount++;
                }
            }
        }

        // Without a double colon there must be exactly eight fields, with a dotted field counting
        // as one.
        if (!seenDblCol && strs.length != 8) {
        	throw new IllegalArgumentException("addressString");
        }

        return new Ipv6Address(data, formatLast4BytesAsIpv4);
    }

    
    
    /**
     * Prints every word as four uppercase hex digits, with no shortening and no dotted part:
     * "1::2" gives "0001:0000:0000:0000:0000:0000:0000:0002".
     */
    public String formatStandard() {
    	int size = 8;
        long [] addr = new long[size];
        for (int i = 0; i < size; ++i) {
            addr[i] = data[i * 2] & 0xFF;
            addr[i] = addr[i] << 8;
            addr[i] += data[(i * 2) + 1] & 0xFF;
        }

        return String.format("%04X:%04X:%04X:%04X:%04X:%04X:%04X:%04X", addr[0],addr[1],addr[2],addr[3],addr[4],addr[5],addr[6],addr[7]);
    }
    
    @Override
    public String toString() {
    	// With the flag set, only the first six words are printed in hex and the last four bytes
    	// follow as dotted decimal. On a tie the first longest zero run wins, since a later run
    	// must be strictly longer to replace it.
    	int size = 8;

        if (formatLast4BytesAsIpv4) {
            size -= 2;
        }

        int i=0;
        int cur0Cnt=0;
        int curMax0Cnt=0;
        int curMax0SeqStartIdx=0;
        int[] addr = new int[8];

        for (i = 0; i < size; ++i) {
            addr[i] = data[i * 2] & 0xFF;
            addr[i] = addr[i] << 8;
            addr[i] += data[(i * 2) + 1] & 0xFF;

            if (addr[i] == 0) {
                if (++cur0Cnt > curMax0Cnt) {
                    curMax0Cnt = cur0Cnt;
                    curMax0SeqStartIdx = i - (cur0Cnt - 1);
                }
            } else {
                cur0Cnt = 0;
            }
        }

        StringBuilder sb = new StringBuilder();

        for (i = 0; i < size; ++i) {
            // Entering the zero run appends "::" at the start, or a single ":" elsewhere because
            // the word before already ended in ":", and the words inside the run are skipped. For
            // words [1,0,0,0,0,0,0,2] the run starts at 1 with length 6, giving "1:" then ":" then
            // "2", which is "1::2".
            if (i == curMax0SeqStartIdx && curMax0Cnt > 0) {
                if (i == 0) {
                    sb.append("::");
                } else {
                    sb.append(":");
                }
            }

            if (i < curMax0SeqStartIdx || curMax0Cnt <= 0 || i > (curMax0SeqStartIdx + curMax0Cnt - 1)) {
                sb.append(Integer.toHexString(addr[i]));

                if (i != 7) {
                    sb.append(":");
                }
            }
        }

        if (formatLast4BytesAsIpv4) {
            sb.append(data[12] & 0xFF);
            sb.append(".");

            sb.append(data[13] & 0xFF);
            sb.append(".");

            sb.append(data[14] & 0xFF);
            sb.append(".");

            sb.append(data[15] & 0xFF);
        }

        return sb.toString();
    }
    
    @Override
    public boolean equals(Object other) {
    	if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}

		if (other.getClass() != getClass()) {
			return false;
		}

		Ipv6Address otherIpv6Address = (Ipv6Address) other;

		for (int i = 0; i < DATA_SIZE; ++i) {
			if (data[i] != otherIpv6Address.data[i]) {
				return false;
			}
		}

		if (formatLast4BytesAsIpv4 != otherIpv6Address.formatLast4BytesAsIpv4) {
			return false;
		}

		return true;
    }

    @Override
    public int hashCode() {
        // Only the bytes are mixed in, each sign-extended when XORed, so addresses that differ
        // only by the flag are unequal but share a hash.
        int hash = 352654597;

        for (int i = 0; i < DATA_SIZE; ++i) {
            hash = (((hash << 5) + hash + (hash >> 27)) ^ data[i]);
        }

        return hash;
    }
	
	/**
	 * Reads the 16 bytes then the flag, the order in which toMessage writes them.
	 */
	public static Ipv6Address fromMessage(MessageReader messageReader) {
		// read data
		byte [] data = new byte[DATA_SIZE];
		messageReader.readBytes(data);
		
		// read bool
		boolean formatLast4BytesAsIpv4 = messageReader.readBoolean();
		
		return new Ipv6Address(data, formatLast4BytesAsIpv4);
	}	
	
	public void toMessage(MessageWriter messageWriter) {
		messageWriter.write(data);
		messageWriter.write(formatLast4BytesAsIpv4);
	}	
	
	
	/**
	 * Negative text such as "-1" parses in Integer.parseInt but then fails the range check, as
	 * does anything above 255 here or 65535 in parseUInt16.
	 */
	private static int parseUInt8(String str, int radix) {
        int val = Integer.parseInt(str, radix);
        if (val >= 0 && val <= 255) {
            return val;
        } else {
            throw new IllegalArgumentException("str");
        }
    }

	private static int parseUInt16(String str, int radix) {
        int val = Integer.parseInt(str, radix);
        if (val >= 0 && val <= 65535) {
            return val;
        } else {
            throw new IllegalArgumentException("str");
        }
    }

    private static boolean isNullOrEmpty(String str) {
        if (str == null) { 
        	return true;
        }

        if (str.length() == 0) { 
        	return true;
        }
        
        return false;
    }    	
}
