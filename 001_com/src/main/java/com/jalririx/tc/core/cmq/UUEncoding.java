package com.jalririx.tc.core.cmq;

/**
 * This class implements an encoding similar to UU-encoding.
 * However, please note this is not a true UU-encoding: the character
 * for value zero is 0x30 ('0'). Note that decoding is currently not available.
 *
 * Every 3 source bytes are encoded into 4 characters of 6 bits each; a trailing
 * group of 1 or 2 bytes yields 2 or 3 characters.
 */

public class UUEncoding implements Encoding
{
    /** The ascii character for the value zero. */
    static private int intASCIIZero = 0x30;

    /**
     * Decode function is not currently supported. 
     * @param  strEncoded   : The string which should be decoded (UU-decoded).
     * @param  fwMsg : The FW message that corresponds the UU-encoded string
     * @return CharList     : A CharList which is always empty!
     */
    public CharList decode(String strEncoded, FirmwareMessage fwMsg) throws TCException
    {
        // Both arguments are ignored; each call returns a new empty list.
        CharList byContainer = new CharList();
        return byContainer;
    }

    /**
     * Encode function. Not all parameters are used by this encoder.
     * @param  byHead      : The head of the CMQ message (not used).
     * @param  byCommmand  : The command byte of the CMQ message, e.g. 0x40 for a generic CIU command.
     * @param  propertyTree: A cpl-file in serialized form (not used).
     * @param  byData      : This bytecontainer contains serialized data appended after the header.
     * @return CharList    : A valid CMQ uuEncoded message. It has to be checked by the caller whether
     * this CharList is fit for transmission.
     */
    public CharList encode(int byHead, int byCommmand, String propertyTree, CharList byData)
    {
        // Create a 4 byte header followed by byData
        CharList byEncodingSource = new CharList();
        // The three zero head bytes form a full first group and always encode to "0000". The
        // command then starts the second group.
        byEncodingSource.addChar('\0');                // Head byte 1
        byEncodingSource.addChar('\0');                // Head byte 2
        byEncodingSource.addChar('\0');                // Head byte 3
        byEncodingSource.addChar((char) byCommmand);   // Add command byte
        byEncodingSource.addAll(byData);

        int   intIndex      = 0;
        int   intSize       = byEncodingSource.size();
        CharList byDestination    = new CharList();

        //apply uuEncoding to all data.
        int intCount = 0;
        while (intIndex < intSize)
        {
            // 1) retrieve next 3 source bytes
            int[] intSourceData = new int[3];
            // The last group may hold 1 or 2 bytes. Unfilled slots stay 0, so the shifts below
            // read zeros there.
            intCount = Math.min(intSize - intIndex, 3);
            for (int i=0; i<intCount; i++)
            {
                intSourceData[i] = byEncodingSource.getChar(intIndex + i);
            }

            // 2) now convert 3 to 4 according UU encoding
            int[] intTarget = new int[4];
            // Example: command 0x40 with empty data gives the group {0x40}. That yields values 16
            // and 0, so the whole message is "0000@0".
            intTarget[0] =  (intSourceData[0] & 0xfc) >> 2;
            intTarget[1] =  ((intSourceData[0] & 0x03) << 4) + ((intSourceData[1] & 0xf0) >> 4);

            // 3) special cases
            if(intCount > 1)
            {
                intTarget[2] =  ((intSourceData[1] & 0x0f) << 2) + ((intSourceData[2] & 0xc0) >> 6);
                if(intCount > 2)
                {
                    intTarget[3] =  intSourceData[2] & 0x3f;
                }
            }

            // 4) write the encoded characters
            for (int i=0; i<intCount+1; i++)
            {
                // Writes intCount+1 characters: 1 byte gives 2, 2 give 3, 3 give 4. Values 0..63
                // plus 0x30 fall in 0x30..0x6F.
                byDestination.addChar(intTarget[i] + intASCIIZero);
            }

            // 5) set next iteration correct...
            intIndex += 3;
        }

        return byDestination;
    }

    /**
     * Static singleton of the UU-Packer class.
     */
    protected static Encoding singleton = null;

    /**
     * Get the singleton object for this class
     * @return The singleton object, which may be immediately instantiated.
     */
    public static Encoding singleton()
    {
        // Created on the first call; later calls return the same instance.
        if (singleton == null)
        {
            singleton = new UUEncoding();
        }
        return singleton;
    }
}
