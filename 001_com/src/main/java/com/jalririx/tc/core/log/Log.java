package com.jalririx.tc.core.log;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.cmq.Utility;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Log provides a simple way to print debugging information
 * and select which information is actually output. 
 *
 *
 */


public class Log {

	/**
	 * Buffer size used by the overloads that take no size argument.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024;
	
	/** Meta-data describing which lines will be output */
	private static LogMetaInfo metainfoFilters = new LogMetaInfo("");
		
	/** Place to which any message is sent */
	private static PrintWriter writerLog =
		(new PrintWriter(new BufferedOutputStream(System.out)));

	/** Indicates whether to display time message was sent */
	private static boolean boolDisplayTime = true;
	
	/** Indicates whether to display "sent" or "received" */
	private static boolean boolDisplayDirection = true;
	
	/** Indicates whether to flush each time write is called */
	private static boolean boolAutoflush = true;

	/** Indicates whether the current writer writes to a file */
	private static boolean boolFileDestination = false;

	/**
	 * Allows the insertion of binary data (such as a frame) into the Log.
	 * @param bin the binary data to output.
	 * @meta meta-data describing the output.  Supports the same format as {@link Log#write(String, String) write}.
	 */
	public static void writeBinary (String bin, String meta) {
		// The meta string is parsed on every call, even when the message is then filtered out.
		writeBinary(bin, new LogMetaInfo(meta));
	}

	/**
	 * Allows the insertion of binary data (such as a frame) into the Log.
	 * @param bin the binary data to output.
	 * Output will be written as a line of hex digits.
	 * @meta meta-data describing the output.  Supports the same format as {@link Log#write(String, String) write}.
	 */
	public static void writeBinary (String bin, LogMetaInfo meta) {
		// The filter decides. Every name in the filter must appear in the message with a shared
		// value, or the filter must hold "*" for it. Names only the message carries are ignored.
		// For example, filter "level=error,level=debug" passes "level=debug", but drops
		// "level=message" and any message without a level.
		if(metainfoFilters.isFullMatch(meta))
			writeWithoutValidation(Utility.toHexString(bin),meta);
	}
	
	/**
	 * Elements are joined with no separator and only after the filter passes. A null element
	 * throws NullPointerException.
	 */
	public static void write (Object[] text, LogMetaInfo meta) {
		if(metainfoFilters.isFullMatch(meta)) {
			StringBuffer buffer = new StringBuffer();

			for(int i = 0; i < text.length; i++)
				buffer.append(text[i].toString());

			writeWithoutValidation(buffer.toString(), meta);
		}
	}

	public static void write (Object[] text, String meta) {
		write(text,new LogMetaInfo(meta));		
	}
	
	/**
	 * Output to the designated log. If meta-data given matches the 
	 * filter specification, the message as well as the time of the message and
	 * perhaps direction as well is provided in the log.
	 * <br>
	 * meta-data should be in the format:
	 * "name=value".  Each name=value pair should be separated by a ",".
	 * As an example, to create a filter for different levels of messages,
	 * include the name-value pair "level=message" for minor
	 * debugging messages for use only during the writing or later review
	 * of code.  Such messages will not be displayed in normal usage.  The other
	 * supported level values are "error" and "debug".  Unless otherwise noted, 
	 * you should use a message level
	 * of "debug".  The "error" level should only be used when filtering
	 * out messages would prevent the user from identifying that an important
	 * problem has occurred.<br>
	 * @param text text to output to log.
	 * @param meta meta-data for message.
	 */
	public static void write(String text, String meta) {
		LogMetaInfo metaEntity = new LogMetaInfo(meta);
		
		if(metainfoFilters.isFullMatch(metaEntity))
			writeWithoutValidation(text, metaEntity);
	}

	public static void write(String text, Object object, String meta) {
		
		// Text and object are joined directly: ("count=", 5) logs "count=5".
		Object[] array = new Object[2];
		array[0] = text;
		array[1] = object;
		
		write(array,meta);
	}

	public static void write(String text, LogMetaInfo meta) {
		if(metainfoFilters.isFullMatch(meta))
			writeWithoutValidation(text, meta);
	}

	public static void error(String text) {
		write(text, "level=error");
	}
	
	/**
	 * Used after all the validation is complete
	 *
	 */
	protected static void writeWithoutValidation(String text, LogMetaInfo meta) {
		// A line reads "<date>: <action>: <text>". Each prefix is left out when its display flag
		// is off, or when the message carries no action.
		StringBuffer buffer = new StringBuffer();
		
		// Add timestamp if desired
		if (boolDisplayTime) {
			buffer.append(new Date().toString());
			buffer.append(": ");
		}
		
		// Add direction if desired
		if (boolDisplayDirection && meta.hasName("action")) {
			// If several actions were given, HashSet order decides which one is shown.
			buffer.append(meta.getValue("action"));
			buffer.append(": ");
		}
		
		// Add text
		buffer.append(text);
		
		// Output entire message			
		writerLog.println(buffer.toString());
		
		// Flush buffer to guarantee that we display when we need to 
		if(boolAutoflush)
			flush();
	}

	public static void flush() {

		// Flush buffer to guarantee that we display when we need to 
		writerLog.flush();
	}
	
	/**Enable or disable the display of the current time when a log 
	 * entry is posted
	 * 
	 * @param boolDisplayTime a boolean value that is true if the current time
	 * is to be displayed and false if not.
	 */
	public static void setTimeDisplay(boolean boolDisplayTime) {
		Log.boolDisplayTime = boolDisplayTime;
	}
	
	/**Enable or disable the display of the direction ("sent" vs. "received") when a log 
	 * entry is posted
	 * 
	 * @param boolDisplayDirection a boolean value that is true if the direction
	 * is to be displayed and false if not.
	 */
	public static void setDirectionDisplay(boolean boolDisplayDirection) {
		Log.boolDisplayDirection = boolDisplayDirection;
		}

	/**
	 * @param filter the filter for messages to be displayed.  "name=value"
	 * list (separated by commas).
	 */
	public static void setFilter(String filter) {
			// This takes effect from the next write. An empty filter has no names, so every
			// message passes, which is also the starting state.
			Log.metainfoFilters = new LogMetaInfo(filter);
	}
	
	/**
	 * Turns on and off the feature where the buffer is flushed after every call
	 */
	public static void setAutoflush(boolean boolAutoflush) {
		Log.boolAutoflush=boolAutoflush;
	}


	// Output location-related functions
	
	/**
	 * Sets the destination for log messages to a file using the 
	 * default buffer size.  The log is subject to buffering by its nature - i.e., 
	 * log entries might not be
	 * physically written immediately but only after a certain time period.
	 * 
	 * @param logFile file for logging messages
	 * @throws TCException error in opening the provided file for writing.
	 */
	public static void setDestinationToFile (File logFile)
		throws TCException {
			setDestinationToFile(logFile, DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Sets the destination for log messages to a file.  The log is subject to 
	 * buffering by its nature - i.e., log entries might not be
	 * physically written immediately but only after a certain time period.
	 * 
	 * @param logFile file for logging messages
	 * @param intBufferSize size of buffer for written files.
	 * @throws TCException error in opening the provided file for writing.
	 */
	public static void setDestinationToFile (File logFile, int intBufferSize)
		throws TCException {
			try {
				// FileWriter truncates an existing file. Opening failures are rethrown as
				// TCException.
				setDestinationToFile(new FileWriter(logFile), intBufferSize);
			} catch (IOException e) {
				throw (new TCException("Unable to open log file "+logFile+": "+e));
			}
	}
	
	
	public static void setDestinationToFile(String strLogFile)
		throws TCException{
			setDestinationToFile(strLogFile, DEFAULT_BUFFER_SIZE);
		}
	
	/**
	 * Sets the destination for log messages to a file name.  The log is subject to 
	 * buffering by its nature - i.e., log entries might not be
	 * physically written immediately but only after a certain time period.
	 * 
	 * @param strLogFile file for logging messages
	 * @param intBufferSize size of buffer for written files.
	 * @throws TCException error in opening the provided file for writing.
	 */
	public static void setDestinationToFile(String strLogFile, int intBufferSize)
		throws TCException{
		try {
			setDestinationToFile(new FileWriter(strLogFile), intBufferSize);
		} catch (IOException e) {
			throw (new TCException ("Unable to open log file "+strLogFile+": "+e));
		}
	}
	
	public static void setDestinationToFile(FileWriter file, int intBufferSize)
		throws TCException{
		// The current writer is flushed before it is replaced, so lines already buffered reach
		// their old destination. A previous file writer is also closed.
		flush();
		if (boolFileDestination)
			writerLog.close();
		// intBufferSize must be positive, or BufferedWriter throws IllegalArgumentException.
		writerLog = new PrintWriter(new BufferedWriter(file, intBufferSize));
		boolFileDestination = true;
	}

	/**
	 * Set the destination for all log messages to be the console.
	 *
	 */	
	public static void setDestinationToConsole(){
		setDestinationToConsole(DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Set the destination for all log messages to be the console,
	 * specifying a buffer size.
	 *
	 * @param intBufferSize Size of output buffer.
	 */	
	public static void setDestinationToConsole(int intBufferSize){
		flush();
		if (boolFileDestination)
			writerLog.close();
		// The size applies to the BufferedOutputStream around System.out and must be positive.
		writerLog = new PrintWriter(new BufferedOutputStream(System.out, intBufferSize));
		boolFileDestination = false;
	}
	
}
