package com.jalririx.tc.core.cmq;

/**
 * Description: SMB600 is a HighDensityController which reports "SMB-600"
 * both from toString() and as its type.
 */
public class SMB600 extends HighDensityController
{
public SMB600(SMBConnection someConnection) throws TCException {
	super(someConnection);
 }

	public String toString() {
		return "SMB-600";
	}

	/**
	 * Returns the same string as toString, so the type and display name of this model always
	 * match.
	 */
	public String getType() {
		return "SMB-600";
	}
	
}
