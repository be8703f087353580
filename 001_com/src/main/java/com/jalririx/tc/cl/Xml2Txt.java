package com.jalririx.tc.cl;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Convert a TC config XML into a formatted txt file.
 *
 */

public class Xml2Txt {
   /**
    * Print usage instructions
    */
   private static void printUsageInstructions() {
      Log.write("Usage: Xml2Txt <xml configuration> <text filename>","level=message");
      System.exit(10);
   }
	
   /**
    * Main method for testing...
    */
   public static void main(String[] args) {
		String inpath=null;
		String outpath=null;
		// A missing argument throws here, which prints usage and exits with status 10.
		try {
			inpath = args[0];
			outpath = args[1];
		} catch (Exception ex) {
			ex.printStackTrace();
			printUsageInstructions();
		}

		// Initialize without using an underlying database
		Api.initWithoutDatabase();

		Log.setFilter("level=message,level=error");
		
		// Note the use of reservation IDs.  Reservation IDs are used so the system
		// knows who owns each port, setting up the owner properties.
		int reservationId = Api.getTestCenterUniqueID("Xml2Txt");

		Log.write("Loading XML configuration....","level=message");

		PropertyContainer cfg = Api.restoreFromXml(inpath, reservationId);

		Log.write("XML configuration loaded.","level=message");

		// The whole configuration is rendered into one string before the output file is opened.
		String text=Api.pcToString(cfg);
		
		try {
			Log.write("Saving config as test...","level=message");
			// Creates or replaces the output file. An I/O failure is logged at error level and the
			// program ends without rethrowing.
			FileOutputStream fsout = new FileOutputStream(outpath);
			PrintStream pout = new PrintStream(fsout);
			pout.println(text);
			pout.close();
			Log.write("Saving config as text complete.","level=message");
		} catch (IOException ex) {
			Log.write("Error writing text."+ex,"level=error");
			ex.printStackTrace();
		}

	}
}
