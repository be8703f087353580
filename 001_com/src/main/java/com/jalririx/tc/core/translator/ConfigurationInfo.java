/*
 * Holds a method name, an argument array and a matching array of parameter types. The copy
 * constructor copies the three references, so both objects share the same arrays.
 */
package com.jalririx.tc.core.translator;

class ConfigurationInfo {
    protected String methodName;
    protected Object[] data;
    protected Class[] parameterTypes;

    protected ConfigurationInfo(String name, Object[] data, Class[]
                                parameterTypes) {
        this.methodName = name;
        this.data = data;
        this.parameterTypes = parameterTypes;
    }

    protected ConfigurationInfo(ConfigurationInfo newConfig) {
        this.methodName = newConfig.methodName;
        this.data = newConfig.data;
        this.parameterTypes = newConfig.parameterTypes;
    }

}
