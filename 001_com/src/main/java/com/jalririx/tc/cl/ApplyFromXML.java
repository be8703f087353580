/*
 * Loads a configuration from an XML file, assigns every Port in it to this run's test center id,
 * applies it and shuts down. main initializes the Api without a database, sets the log filter, and
 * optionally turns optimization off. It then obtains an id, restores the container tree from XML
 * with that id, passes the tree to reservePorts, applies it and reports the elapsed time. The same
 * id owns the restored tree and its ports, so it must be obtained before loading.
 */
package com.jalririx.tc.cl;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.api.ChildIterator;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * This command line test applies a PCM configuration read from an XML file.
 */
public class ApplyFromXML {

    /**
     * Writes the id into the owner property of each Port descendant; a false return from setValue
     * is only logged, and the apply still goes ahead.
     */
    public static void reservePorts(PropertyContainer container, int teststartId_) {
        //reserve all ports
        ChildIterator ci = Api.getAllDescendantsOfType(container, "Port");
        while(ci.hasNext()) {
            PropertyContainer pc = (PropertyContainer) ci.next();
            if(pc.getProperty("owner").setValue(String.valueOf(teststartId_))) {
                Log.write("Set owner of "+ pc.getParent().getName() + "/" + pc.getName() + " to " + teststartId_, "level=message");
            } else {
                Log.write("Failed to set Port ownership.", "level=message");
            }

        }
    }

    /**
     * args[0] - path to XML file
     * args[1] - log filter
     * args[2] - optimization flag
     */
    public static void main(String[] args) {
        Log.write("ApplyFromXML starting.", "level=message");

        // Fewer than two arguments ends the run with exit status 10; args[2] is optional.
        if(args.length < 2) {
            Log.write("Usage: ApplyFromXML <xml configuration> <filter> <optimization flag>", "level=message");
            System.exit(10);
        }
        
        long startTime = System.currentTimeMillis();

        Log.write("Initializing...", "level=message");
        Api.initWithoutDatabase();
        Log.write("Initialization complete.", "level=message");

        // The filter is set only after initialization, so the lines logged during init pass
        // through the filter that was in place before.
        Log.setFilter(args[1]);
        // Only the exact string "off" disables optimization; any other value keeps the default.
        if(args.length > 2 && args[2] != null) {
            if(args[2].equals("off")) {
                Api.enableOptimization(false);
            }
        }

        int testcenterId_ = Api.getTestCenterUniqueID("ApplyFromXML");

        String file1 = args[0];
        PropertyContainer tcCnfg = null;
        Log.write("Loading configuration....", "level=message");
        tcCnfg = Api.restoreFromXml(file1, testcenterId_);
        Log.write("Configuration loaded.", "level=message");

        reservePorts(tcCnfg, testcenterId_);

        Log.write("Applying configuration....", "level=message");
        Api.applyConfigurationEvenIfLockedAndWait(tcCnfg, testcenterId_);
        Log.write("Configuration applied.", "level=message");
        
        Log.write("Shutting down....", "level=message");
        Api.tcShutdown();
        Log.write("Shut down.", "level=message");

        Log.write("ApplyFromXML complete.", "level=message");

        long currentTime = System.currentTimeMillis();
        // Whole seconds, truncated: for example, 125,400 ms gives 125 s, reported as 2 minutes 5
        // seconds.
        long deltaSeconds = ((currentTime - startTime) / 1000);
        long minutes = deltaSeconds / 60;
        long seconds = deltaSeconds % 60;
        String msg = "ApplyFromXML took " + " " + minutes + " minutes " + " " + seconds + " seconds to apply " + file1;
        System.out.println( msg );
        Log.write( msg, "level=message" );
    }

}
