package com.jalririx.tc.core.messaging;

public enum ResultCode
{
    Success,    // (0) operation success
    Partial,    // (1) operation was partially successful
    Failure;    // (2) operation failed

    /**
     * The ordinal must be 0..2. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static ResultCode valueOf(int ordinal)
    {
        return s_values[ordinal];
    }

    /**
     * Cached because values() returns a fresh array on every call.
     */
    private static ResultCode[] s_values = ResultCode.values();
}
