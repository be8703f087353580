package com.jalririx.tc.cl;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.HTMLExporter;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;

/**
 * Convert a TC config XML into an HTML file(s).  Use -f- to create
 * one file with everything (a big file).  Use -f+ (the default) to create
 * a set of HTML frame files.
 *
 */

public class Xml2Html {
   /**
    * Print usage instructions
    */
   private static void printUsageInstructions() {
      // Always exits with status 10 after printing usage.
      Log.write("Usage: Xml2Html [-f[+|-]] <xml configuration> <html basename>","level=message");
      System.exit(10);
   }
	
	// Return the bool value for the flag passed in
	private static boolean boolValueOfFlag(String arg) throws Exception {
		// The state is the third character, so -f+ gives true and -f- false. A bare -f throws here
		// and ends in the usage message.
		char val=arg.charAt(2);
		if (val=='+')
			return true;
		if (val=='-')
			return false;
		throw new Exception("Invalid flag state");
	}
	
   /**
    * Main method for testing...
    */
   public static void main(String[] args) {
		// Frame output is the default.
		boolean split=true;
		String inpath=null;
		String outpath=null;
		try {
			// Options must come before the first argument not starting with a dash. That argument
			// is the input and the next the output basename; anything after them is ignored.
			for (int i=0;i<args.length;i++) {
				if (args[i].charAt(0)!='-') {
					inpath = args[i];
					// If the input path is the last argument this throws and usage is printed.
					outpath = args[i+1];
					break;
				}
				// Dash arguments other than -f are ignored. A lone dash throws here and leads to
				// the usage message.
				if (args[i].charAt(1) == 'f')
					split=boolValueOfFlag(args[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			printUsageInstructions();
		}
		if (inpath == null)
			printUsageInstructions();

		// Initialize without using an underlying database
		Api.initWithoutDatabase();

		Log.setFilter("level=message,level=error");
		
		// Note the use of reservation IDs.  Reservation IDs are used so the system
		// knows who owns each port, setting up the owner properties.
		int reservationId = Api.getTestCenterUniqueID("Xml2Html");

		Log.write("Loading XML configuration....","level=message");

		PropertyContainer cfg = Api.restoreFromXml(inpath, reservationId);

		Log.write("XML configuration loaded.","level=message");

		// Transform the Config to html
		String dir="./";
		// Files are written under the current directory, named from outpath.
		HTMLExporter htmlExporter = new HTMLExporter();
		if (split) {
			Log.write("Saving config as HTML frames...","level=message");
			htmlExporter.exportStructureWithFrames((Structure)cfg,dir,outpath);
			Log.write("Saving config as HTML frames","level=message");
		} else {
			Log.write("Saving config as single HTML page...","level=message");
			htmlExporter.exportStructure( (Structure)cfg, dir, outpath );
			Log.write("Saving config as single HTML page","level=message");
		}

	}
}
