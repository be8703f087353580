/*
 * Reads the version string once, on the first getInstance call, from version.properties beside
 * this class, and splits it on dots or hyphens into major, minor and build parts; any failure
 * while loading keeps "0.0.0".
 */
package com.jalririx.tc.core;

import java.io.InputStream;
import java.util.Properties;

/**
 * Version of the TestCenter core, as the build stamps it into version.properties.
 */
public class VersionInfo
{
    private static VersionInfo instance;

    private String strVersion = "0.0.0";

    private VersionInfo()
    {
        try {
            InputStream in = VersionInfo.class.getResourceAsStream("version.properties");
            Properties props = new Properties();
            props.load(in);
            in.close();
            strVersion = props.getProperty("version", strVersion);
        } catch (Exception e) {
        }
    }

    public static synchronized VersionInfo getInstance()
    {
        // Synchronized, so concurrent first calls build only one instance.
        if (instance == null)
            instance = new VersionInfo();
        return instance;
    }

    /** Major.Minor */
    public String getMajorMinorInfo()
    {
        // Example: "2.5-17" splits into 2, 5 and 17, giving "2.5".
        String[] parts = strVersion.split("[.-]");
        return parts[0] + "." + (parts.length > 1 ? parts[1] : "0");
    }

    /** Major.Minor.Build */
    public String getMajorMinorBuildInfo()
    {
        String[] parts = strVersion.split("[.-]");
        // Missing parts default to "0", so "3" gives "3.0.0".
        return getMajorMinorInfo() + "." + (parts.length > 2 ? parts[2] : "0");
    }
}
