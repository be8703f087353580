/*
 * Holds the description of one named firmware message: its direction, engine, numeric and string
 * IDs, the name of the message it returns, its auto-flush mode and its structure list. It also
 * holds the packer, encoding and encapsulation that turn the message into wire data. Both
 * constructors fill every field through init. The shorter constructor leaves structure data empty,
 * so a structure list, a returns name and an ID can be set later with the setters. setMessageID
 * keeps the string ID and derives the numeric ID from it.
 */
package com.jalririx.tc.core.cmq;

/**
 *  A FirmwareMessage provides the metainformation for a named firmware message.
 *  It holds the message's structure list together with the packer, encoding and
 *  encapsulation used for it.
 */
public class FirmwareMessage
{
	/**
	 * Direction codes stored in intDirection and returned unchanged by getDirection; the field
	 * default is DIRECTION_OUT.
	 */
	public static final int DIRECTION_OUT = 1;
	public static final int DIRECTION_IN = 2;
	public static final int DIRECTION_INOUT = 3;

	/**
	 * Auto-flush modes stored in intAutoFlush and returned by getAutoFlush; the field default is
	 * AUTOFLUSH_NONE.
	 */
	public static final int AUTOFLUSH_NONE = 1;
	public static final int AUTOFLUSH_PORT = 2;
	public static final int AUTOFLUSH_CONTROLLER = 3;
	public static final int AUTOFLUSH_SYSTEM = 4;

	protected Encapsulation encap = ClassicEncapsulation.singleton();
	protected Encoding encoding = UUEncoding.singleton();

	protected int intDirection = DIRECTION_OUT;
	protected int intID = 0;
	protected int intEngine = 0;
	protected int intAutoFlush = AUTOFLUSH_NONE;

	protected Packer packer = NetworkByteOrderPacker.singleton();
	protected String strName = "unnamed firmware message";
	protected String strID = null;
	protected String strReturns = null;
	protected StructureList listStructures = null;

	public FirmwareMessage(String strName, int intDirection,
		String strReturns, String strID, int intEngine, int intID,
		int intAutoFlush, StructureList listStructures,
		Packer packer, Encoding encoding, Encapsulation encap)
	{
		init(strName, intDirection, strReturns, strID, intEngine, intID,
			intAutoFlush, listStructures, packer, encoding, encap);
	}

	/**
	 * Builds a message with empty returns name and string ID, engine and numeric ID 0, and a null
	 * structure list, which stays null until addStructureList is called.
	 */
	public FirmwareMessage(String strName, int intDirection,
		int intAutoFlush, Packer packer,
		Encoding encoding, Encapsulation encap)
	{
		// no structure related things
		init(strName, intDirection, "", "", 0, 0,
			intAutoFlush, null, packer, encoding, encap);
	}

	public void addStructureList( StructureList listStructures )
	{
		this.listStructures = listStructures;
	}

	public void setReturnsMessage( String strReturns ) {
		this.strReturns = strReturns;
	}

	// IDs that cannot be decoded as numbers fall back to 1999
	public void setMessageID( String strID ) {
		this.strID = strID;
		try {
			// Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x10" gives
			// 16 and "010" gives 8; a null ID throws NullPointerException instead of falling back.
			intID = Integer.decode( strID ).intValue();
		}
		catch( NumberFormatException e ) {
			intID = 1999;
		}
	}

	public void setEngine( int intEngine ) {
		this.intEngine = intEngine;
	}

	/**
	 * Assigns each argument exactly as given, so a null packer, encoding or encapsulation replaces
	 * the field's default singleton.
	 */
	private void init(String strName, int intDirection,
		String strReturns, String strID, int intEngine, int intID,
		int intAutoFlush, StructureList listStructures,
		Packer packer, Encoding encoding, Encapsulation encap)
	{
		this.strName = strName;
		this.intDirection = intDirection;
		this.strReturns = strReturns;
		this.strID = strID;
		this.intID = intID;
		this.intEngine = intEngine;
		this.intAutoFlush = intAutoFlush;
		this.listStructures = listStructures;

		this.packer = packer;
		this.encoding = encoding;
		this.encap = encap;
	}

	public int getDirection() {
		return intDirection;
	}

	public String getReturnedMessageName()
	{ return strReturns; }

   	public int getMessageID() {
   		return intID;
   	}
   	public String getStringMessageID() {
   		return strID;
   	}

   	public int getEngine() {
   		return intEngine;
   	}

 	public Packer getPacker() {return packer;}
 	public Encoding getEncoding() {return encoding;}
	public Encapsulation getEncapsulation() { return encap; }

	public String getName()	{ return strName; }

	public int getAutoFlush() { return intAutoFlush; }

	public StructureList getStructureList() { return listStructures; }

	/**
	 * Delegates to the structure list, so it needs a list from the long constructor or from
	 * addStructureList; with a null list it throws NullPointerException.
	 */
	public int getTotalStructureCount() {return listStructures.getTotalStructureCount();}

	/**
	 * Prints strID as stored, so the string ID shows as null when none was given, while the
	 * numeric ID shows its int value.
	 */
	public String toString() {
		return(new StringBuffer())
			.append("Firmware Message '" )
			.append(getName())
			.append("' (engine=" )
			.append(getEngine())
			.append(", string ID=" )
			.append(strID)
			.append(", message ID=" )
			.append(getMessageID())
			.append(", autoflush=" )
			.append(getAutoFlush())
			.append(")")
			.toString();
	}
}
