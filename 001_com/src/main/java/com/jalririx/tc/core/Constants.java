package com.jalririx.tc.core;

/**
 * Constants shared by the core classes; tools.TCConstGen writes its int fields to TCconstant.h.
 */
public interface Constants
{
}
