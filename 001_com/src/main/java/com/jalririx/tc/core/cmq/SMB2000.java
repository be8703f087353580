package com.jalririx.tc.core.cmq;

/**
 * Description: SMB2000 is a ClassicController which describes itself
 * as "SMB-2000" in toString().
 */
public class SMB2000 extends ClassicController
{
  /**
   * All connection handling is inherited; only the display name differs.
   */
  public SMB2000(SMBConnection someConnection) throws TCException {
    super(someConnection);
  }
  
  public String toString() {
    return "SMB-2000";
  }
  
}
