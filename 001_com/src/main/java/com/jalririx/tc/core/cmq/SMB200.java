package com.jalririx.tc.core.cmq;

/**
 * Description: SMB200 is a ClassicController which describes itself
 * as "SMB-200" in toString().
 */
public class SMB200 extends ClassicController
{
  /**
   * All connection handling is inherited; only the display name differs.
   */
  public SMB200(SMBConnection someConnection) throws TCException {
    super(someConnection);
  }
  
  public String toString() {
    return "SMB-200";
  }
  
}
