/*
 * Wraps a Property and forwards every Property call to a target chosen at call time by
 * getPropertyObject. Built from a property alone, the wrapper holds that property and forwards to
 * it directly. Built with a container too, it keeps only the property's name and the container
 * cast to WindowedStructure. Each call then asks that structure for its reference container and
 * looks the name up there. setParentPC switches an existing wrapper to this lookup mode and drops
 * any held property, while getParentPC and getParentPCInstanceId read the wrapper's own fields
 * before the target.
 */
package com.jalririx.tc.core.pcm;

import java.sql.PreparedStatement;

/**
 * Windowed Property. Delegates to a reference property, which is either held
 * directly or looked up on demand in the parent structure.
 */
public class WindowedProperty implements Property {

    /**
     * When non-null this selects lookup mode; both assignments cast, so a container that is not a
     * WindowedStructure throws ClassCastException there.
     */
    WindowedStructure parentStruct;
    /**
     * Consulted only while parentStruct is null; the two-argument constructor and setParentPC
     * clear it so lookups go through the parent instead.
     */
    Property refProp;
    /**
     * Captured once from the given property's info; in lookup mode it is the key passed to
     * getProperty on the reference container, so the target must be registered under this same
     * name.
     */
    String propName;

    /**
     * Builds a wrapper in direct mode, with no parent structure attached.
     */
    public static Property createWindowedProperty(Property ref) {
        return new WindowedProperty(ref);
    }

    // wraps the given property directly
    public WindowedProperty(Property prop) {
        this.refProp = prop;
        // The name is read eagerly, so a null prop fails here with NullPointerException rather
        // than on first use.
        propName = prop.getPropertyInfo().getName();
    }

    public WindowedProperty(Property prop, PropertyContainer p) {
        // The property argument is used only for its name; the object itself is not kept.
        parentStruct = (WindowedStructure) p;
        propName = prop.getPropertyInfo().getName();
        refProp = null;

    }

    /**
     * Get reference property for operation
     * 
     * @return
     */
    protected Property getPropertyObject() {
        // without a parent, use the directly held reference
        if (parentStruct == null) {
            return refProp;

        } else {
            // handles dynamic life cycle of parentPC
            parentStruct.setRefIfNull();

            // setRefIfNull runs before getRefPC on every lookup so the structure can set up its
            // reference container first, and the name is looked up afresh each time, so a replaced
            // reference container is picked up on the next call.
            return parentStruct.getRefPC().getProperty(propName);
        }
    }

    // enables re-assignment of the parent
    public void setParentPC(PropertyContainer pc) {
        // pc must be non-null: with both fields null, getPropertyObject returns null and every
        // forwarded call throws NullPointerException.
        parentStruct = (WindowedStructure) pc;
        refProp = null;
    }

    public boolean isWritable() {
        return getPropertyObject().isWritable();
    }

    public Object clone() {
        // Returns a clone of the resolved target, not a new wrapper around it.
        return getPropertyObject().clone();
    }

    public boolean isSynchronized() {
        return getPropertyObject().isSynchronized();
    }

    public boolean setSynchronized() {
        return getPropertyObject().setSynchronized();
    }

    public void setWriteFlag(boolean flag) {
        getPropertyObject().setWriteFlag(flag);
    }

    public PropertyInfo getPropertyInfo() {
        return getPropertyObject().getPropertyInfo();
    }

    public String getValue(int index) {
        return getPropertyObject().getValue(index);
    }

    public String getValue() {
        return getPropertyObject().getValue();
    }

    public byte[] getValueByteArray() {
        return getPropertyObject().getValueByteArray();
    }

    public void getValueByteArray(byte[] node, int index) {
        getPropertyObject().getValueByteArray(node, index);
    }

    public byte[] getValueByteArray(int index) {
        return getPropertyObject().getValueByteArray(index);
    }

    public boolean setValueCheckId(String value, int index) {
        return getPropertyObject().setValueCheckId(value, index);
    }

    public boolean setValueCheckId(String value, int index, int insert) {
        return getPropertyObject().setValueCheckId(value, index, insert);
    }

    public boolean setValueCheckId(byte[] value, int index) {
        return getPropertyObject().setValueCheckId(value, index);
    }

    public boolean setValueCheckId(byte[] value, int index, int insert) {
        return getPropertyObject().setValueCheckId(value, index, insert);
    }

    public boolean setArrayValueCheckId(String value, int index) {
        return getPropertyObject().setArrayValueCheckId(value, index);
    }

    public PropertyContainer getParentPC() {
        // Returns the wrapper's own parent, which is null in direct mode, rather than the target's
        // parent.
        return parentStruct;
    }

    public void notifyERM(PropertyContainer pc, String propName, int index) {
        // The pc argument is ignored and the target's own parent is passed instead; propName here
        // is the parameter, which hides the field, and in lookup mode the target is resolved
        // twice.
        getPropertyObject().notifyERM(getPropertyObject().getParentPC(), propName, index);
    }

    public boolean setValue(byte[] value, int index) {
        return getPropertyObject().setValue(value, index);
    }

    public boolean setValue(String value) {
        return getPropertyObject().setValue(value);
    }

    public boolean setValue(String value, int index) {
        return getPropertyObject().setValue(value, index);
    }

    public boolean setValue(byte[] value) {
        return getPropertyObject().setValue(value);
    }

    public String getArrayValue() {
        return getPropertyObject().getArrayValue();
    }

    public boolean setArrayValue(String value) {
        return getPropertyObject().setArrayValue(value);
    }

    public String getSqlType() {
        return getPropertyObject().getSqlType();
    }

    public String getNaturalMin() {
        return getPropertyObject().getNaturalMin();
    }

    public String getNaturalMax() {
        return getPropertyObject().getNaturalMax();
    }

    public String getNaturalDefault() {
        return getPropertyObject().getNaturalDefault();
    }

    public boolean equals(Property prop) {
        // prop is forwarded unchanged, so when it is itself a WindowedProperty the target's equals
        // receives the wrapper, not its target.
        return getPropertyObject().equals(prop);
    }

    public int getPropSizeInBytes() {
        return getPropertyObject().getPropSizeInBytes();
    }

    public int getNoOfValues() {
        return getPropertyObject().getNoOfValues();
    }

    public String toString() {
        // Printing the wrapper shows the resolved target's text.
        return getPropertyObject().toString();
    }

    public boolean setValue(Property value) {
        return getPropertyObject().setValue(value);
    }

    public boolean fillPreparedStatement(PreparedStatement pStmt, int pIndex) {
        return getPropertyObject().fillPreparedStatement(pStmt, pIndex);
    }

    public boolean fillPreparedStmtAtPropIndex(PreparedStatement pStmt, int propID, int instanceId) {
        return getPropertyObject().fillPreparedStmtAtPropIndex(pStmt, propID, instanceId);
    }

    public void populateWithDefault() {
        getPropertyObject().populateWithDefault();
    }

    public void initFirstValue() {
        getPropertyObject().initFirstValue();
    }

    public String getType() {
        return getPropertyObject().getType();
    }

    public int getParentPCInstanceId() {
        // Without a parent structure, the wrapped property's parent gives the id.
        if (parentStruct == null) {
            return refProp.getParentPCInstanceId();
        }
        // In lookup mode the id comes from the parent structure itself, not from the reference
        // container that supplies the target.
        return parentStruct.getInstanceId();
    }

    /**
     * Get formatted value for the Property
     * 
     * @return A readable value for an Input property.
     */
    public String getFormattedValue() {
        return getPropertyObject().getFormattedValue();
    }

    /**
     * Delegated through getPropertyObject().
     */
    public boolean setValueCheckId(int value, int index) {
        return getPropertyObject().setValueCheckId(value, index);
    }

    public boolean setValueCheckId(long value, int index) {
        return getPropertyObject().setValueCheckId(value, index);
    }

    public boolean setValueCheckId(boolean value, int index) {
        return getPropertyObject().setValueCheckId(value, index);
    }

    public boolean setValue(int value, int index) {
        return getPropertyObject().setValue(value, index);
    }

    public int setPropertyValueAsInt(int value, int index) {
        return getPropertyObject().setPropertyValueAsInt(value, index);
    }

    public int getPropertyValueAsInt(int index) {
        return getPropertyObject().getPropertyValueAsInt(index);
    }

    public boolean setValue(long value, int index) {
        return getPropertyObject().setValue(value, index);
    }

    public int setPropertyValueAsLong(long value, int index) {
        return getPropertyObject().setPropertyValueAsLong(value, index);
    }

    public long getPropertyValueAsLong(int index) {
        return getPropertyObject().getPropertyValueAsLong(index);
    }

    public boolean setValue(boolean value, int index) {
        return getPropertyObject().setValue(value, index);
    }

    public int setPropertyValueAsBool(boolean value, int index) {
        return getPropertyObject().setPropertyValueAsBool(value, index);
    }

    /**
     * @param index
     * @return
     */
    public boolean getPropertyValueAsBool(int index) {
        return getPropertyObject().getPropertyValueAsBool(index);

    }

    // delegated
    public boolean setValueCheckId(int value, int index, int subIndex) {
        // As with every forwarding method here, the target is re-resolved per call, so in lookup
        // mode two consecutive calls can reach different objects if the reference container
        // changes between them.
        return getPropertyObject().setValueCheckId(value, index, subIndex);
    }

    public boolean setValueCheckId(long value, int index, int subIndex) {
        return getPropertyObject().setValueCheckId(value, index, subIndex);
    }

    public boolean setValueCheckId(boolean value, int index, int subIndex) {
        return getPropertyObject().setValueCheckId(value, index, subIndex);
    }

}
