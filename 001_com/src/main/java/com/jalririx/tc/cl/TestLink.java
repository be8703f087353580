package com.jalririx.tc.cl;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.api.ChildIterator;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * This is a test client application designed to initialize the API, with a reservation Id's.
 * Loads two different configurations, applies the first one and then updates its port
 * from the second one.
 */
public class TestLink {

	/**
	 * Sets the owner property of every Port under testConfig to the reservation id. A rejected set
	 * is only logged and the loop goes on to the next port.
	 */
	public static void reservePorts(PropertyContainer testConfig, int reservationId) {
		ChildIterator i=Api.getAllDescendantsOfType(testConfig, "Port");
		while(i.hasNext()) {
			PropertyContainer port = (PropertyContainer)i.next();
			if (port.getProperty("owner").setValue(String.valueOf(reservationId))) {
				Log.write("Set owner of "+port.getParent().getName()+"/"+port.getName()+" to "+reservationId, "level=message");
			} else {
				Log.write("Failed to set Port ownership.", "level=message");
			}
		}		
	}
	/**
	 * Main method for testing...
	 */
	public static void main(String[] argv) {

		Log.write("TestLink starting.","level=message");

		// Fewer than three arguments exits with status 10; the fourth, the optimization flag, is
		// optional.
		if( argv.length < 3 ) {
			Log.write("Usage: TestLink <xml configuration1> <xml configuration 2> <filter> <optimization flag>","level=message");
			System.exit(10);
		}

		long startTime = System.currentTimeMillis();

		// Initialize without using an underlying database
		Log.write("Initializing...","level=message");
		Api.initWithoutDatabase();
		Log.write("Initialization complete.","level=message");

		// argv[2] becomes the log filter for everything written after this point.
		Log.setFilter(argv[2]);

		// Optimization flag
		if (argv.length>3) {
			// Only the exact value off disables optimization; any other value leaves it as it is.
			if( argv[3].equals("off") )
				Api.enableOptimization(false);
		}
		
		// Note the use of reservation IDs.  Reservation IDs are used so the system
		// knows who owns each port, setting up the owner properties.
		int reservationId = Api.getTestCenterUniqueID("TestLink");
		String xmlfile1 = argv[0];
		String xmlfile2 = argv[1];

		Log.write("Loading configurations....","level=message");

		// Both configurations are restored under the same reservation id.
		PropertyContainer cfg1 = Api.restoreFromXml(xmlfile1, reservationId);
		PropertyContainer cfg2 = Api.restoreFromXml(xmlfile2, reservationId);

		Log.write("Configurations loaded.","level=message");

		// Ownership is set on both configurations before anything is applied.
		reservePorts(cfg1, reservationId);
		reservePorts(cfg2, reservationId);

		Log.write("Applying configuration 1....","level=message");
		// Applies even when the configuration is locked, and waits for the apply to finish.
		Api.applyConfigurationEvenIfLockedAndWait(cfg1, reservationId);
		Log.write("Configuration 1 applied.","level=message");
		Api.viewPC(Api.getCurrentConfiguration());
		Api.printPC(Api.getCurrentConfiguration());

		// Only the first Port found in each configuration is used: the current configuration's
		// port is updated from the cfg2 port.
		PropertyContainer newport = Api.getDescendantOfType(cfg2, "Port");
		PropertyContainer oldport = Api.getDescendantOfType(Api.getCurrentConfiguration(), "Port");
		Api.updateConfigurationEvenIfLockedAndWait(oldport, newport, reservationId);

		try {
			// Waits 30 seconds before shutting down; an interruption just cuts the wait short.
			Thread.currentThread().sleep(30*1000);
		} catch (Exception e) {
		}

		Log.write("Shutting down....","level=message");

		Api.tcShutdown();

		Log.write("Shut down.","level=message");
		Log.write("TestLink complete.","level=message");

		// ms holds elapsed whole seconds, so 95 gives 1 minute 35 seconds.
		long ms = (System.currentTimeMillis() - startTime) / 1000;
		long min = ms / 60;
		long sec = ms % 60;
		String msg = "TestLink took  " + min +" minutes  " + sec + " seconds to apply both configs " ;

		System.out.println(msg);

		Log.write(msg, "level=message");

	}
}
