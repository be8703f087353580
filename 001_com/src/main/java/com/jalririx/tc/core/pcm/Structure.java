package com.jalririx.tc.core.pcm;

/**
 * <p>Interface implemented by all property container types</p>
 * <p>A Structure acts as a container for Property objects (ie fields) and is defined by a
 * Structure Template</p>
 */
public interface Structure extends Cloneable , PropertyContainer{

    
    /**
     * The SQL fragments WHERE, EQUAL_SIGN and AND carry their own surrounding blanks, so they can
     * be concatenated directly into a query string.
     */
    public static final String AUTONUMBER = "AutoNumber";
    public static final String NAME = "name";
    public static final String WHERE = " WHERE ";
    public static final String EQUAL_SIGN = " = ";
    public static final String TEXTSTRING = "TextString";
    public static final String SINGLE_QUOTE = "'";
    public static final String AND = " AND ";

    public static final String ID = "id";
    public static final String CHILD_TYPE = "childType";
    public static final String CHILD_ID = "childId";
}
