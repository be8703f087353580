/*
 * Groups a serial number, a flag, a data value and a code as nullable wrapper objects; toString
 * prints each on its own line.
 */
package com.jalririx.tc.core.translator;

class AckInfo {
    protected Integer serialNumber;
    protected Boolean flag;
    protected Integer data;
    protected Integer code;

    protected AckInfo() {
    }

    protected AckInfo(Integer serialNumber, Boolean flag,
                      Integer data, Integer code) {
        this.serialNumber = serialNumber;
        this.flag = flag;
        this.data = data;
        this.code = code;
    }

    /**
     * Takes all four references from src, which must not be null, and returns this so the call can
     * be chained.
     */
    protected AckInfo copy(AckInfo src) {
        this.serialNumber = src.serialNumber;
        this.flag = src.flag;
        this.data = src.data;
        this.code = src.code;
        return this;
    }

    public String toString() {
        return "serialNumber = " + this.serialNumber + "\n" +
               " flag = " + this.flag + "\n" +
               " data = " + this.data + "\n" +
               " code = " + this.code;
    }
}
