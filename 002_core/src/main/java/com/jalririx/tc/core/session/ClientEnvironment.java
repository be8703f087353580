/*
 * Works out the paths the client uses. On construction it locates the BLL install directory. It
 * then derives a user data directory under the user's default documents directory, sets a common
 * data path equal to it, and builds a per-run log directory named by the local time. BllSession
 * reads the install path to load metadata, and LocalConnection uses the install path to find the
 * native library and the log path as its log directory.
 */
package com.jalririx.tc.core.session;

import com.sun.jna.Platform;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.filechooser.FileSystemView;

public class ClientEnvironment
{
    public String getCompanyName()
    {
        return companyName;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public String getApplicationVersion()
    {
        return applicationVersion;
    }

    public String getApplicationUserDataPath()
    {
        return applicationUserDataPath;
    }

    public String getApplicationCommonDataPath()
    {
        return applicationCommonDataPath;
    }

    public String getApplicationLogPath()
    {
        return applicationLogPath;
    }

    public String getApplicationInstallPath()
    {
        return applicationInstallPath;
    }

    /**
     * setApplicationInstallPath runs first and throws if nothing is found, so no instance exists
     * without an install path. The log path has the form documents/company/application
     * version/Logs/yyyy-MM-dd_HH-mm-ss. Paths are only computed here; no directories are created.
     */
    public ClientEnvironment()
    {
        setApplicationInstallPath();
  
        File userDocDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();
  
        File companyDirectory = new File(userDocDirectory, companyName);

        File appDirectory = new File(companyDirectory, applicationName + " " + applicationVersion);

        applicationUserDataPath = appDirectory.getAbsolutePath();
        applicationCommonDataPath = applicationUserDataPath; 
        Date now = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        dateFormat.setTimeZone(TimeZone.getDefault());

        File logRoot = new File(appDirectory, "Logs");
        File logDirectory = new File(logRoot, dateFormat.format(now));
        applicationLogPath = logDirectory.getAbsolutePath();           
    }
    
    /**
     * The search starts at the working directory and moves up one level at a time. At each level
     * it checks that directory, then bin/Debug below it, and the first match wins. Example:
     * working directory /a/b with the library in /a/bin/Debug checks /a/b, then /a/b/bin/Debug,
     * then /a, then matches /a/bin/Debug. If the search fails, the BLL_HOME environment variable
     * is used; if that is unset, the method throws.
     */
    private void setApplicationInstallPath()
    {       
        // Only the Windows file name carries the .dll extension.
        String bllFileName = Platform.isWindows() ? "stcbase.dll" : "stcbase";   
        
        File currentPath = new File(System.getProperty("user.dir"));
        
        //Walk up from the working directory, also checking the bin/Debug directory below each level.
        File currentDevPath = new File(currentPath, "bin/Debug");
        
        while(currentPath != null && applicationInstallPath == null)
        {
            if(new File(currentPath, bllFileName).exists())
            {
                applicationInstallPath = currentPath.getAbsolutePath();
            }
            else if(new File(currentDevPath, bllFileName).exists())
            {
                applicationInstallPath = currentDevPath.getAbsolutePath();
            }
            else
            {
                currentPath = currentPath.getParentFile();
                // At the filesystem root currentPath becomes null. File accepts a null parent
                // here, and the loop then ends on its null check.
                currentDevPath = new File(currentPath, "bin/Debug"); 
            }
        }
        
        if(applicationInstallPath == null)
        {
            applicationInstallPath = System.getenv("BLL_HOME");
        }
        
        if(applicationInstallPath == null)
        {
            throw new IllegalStateException("Couldn't local BLL installation");
        }
    }
    
    private String companyName = "Jalririx";
    private String applicationName = "TestCenterShell";
    private String applicationVersion = "1.0.0.1";
    private String applicationUserDataPath;
    private String applicationCommonDataPath;
    private String applicationLogPath;
    private String applicationInstallPath;
}
