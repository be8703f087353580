package com.jalririx.tc.core.cmq;

/**
 * Description: SMB6000 is a HighDensityController which reports "SMB-6000"
 * both from toString() and as its type.
 */
public class SMB6000 extends HighDensityController
{
public SMB6000(SMBConnection someConnection) throws TCException {
	super(someConnection);
 }

	public String toString() {
		return "SMB-6000";
	}

	/**
	 * Returns the same string as toString, so the type and display name of this model always
	 * match.
	 */
	public String getType() {
		return "SMB-6000";
	}
	
}
