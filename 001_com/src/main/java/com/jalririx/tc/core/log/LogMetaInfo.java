package com.jalririx.tc.core.log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/** LogMetaInfo defines the meta-data for log messages
 *  It is used both to indicate the meta-data for the
 * messages and the logging filter.
 *
 */
public class LogMetaInfo extends HashMap {

	/** Primarily used for code modification */
	static public final LogMetaInfo LEVEL_ERROR = new LogMetaInfo("level=error");
	
	/** Primarily used for development and debugging of new code */
	static public final LogMetaInfo LEVEL_DEBUG = new LogMetaInfo("level=debug");
	
	/** Essentially for state changes */
	static public final LogMetaInfo LEVEL_MESSAGE = new LogMetaInfo("level=message");

	/**
	 * Constructor from a string description.
	 * @param string comma-separated list of name=value pairs
	 */
	public LogMetaInfo(String string)
	{
		// Create a list of all of the name/value pairs and their respective values
		StringTokenizer listTokenizer =  new StringTokenizer(string,",");
		
		// Builds a map from each name to the set of its values. Repeated names accumulate, so
		// "level=debug,level=error" gives level -> {debug, error}.
		while(listTokenizer.hasMoreTokens()) {
			// Only the whole pair is trimmed. "level = debug" yields the name "level " and the
			// value " debug", which do not match "level" and "debug".
			String list = listTokenizer.nextToken().trim(); // Remove the extra blank spaces
			// StringTokenizer skips empty tokens, so "a==b" counts as a,b. "a=b=c" and "=b" are
			// dropped. The error line it logs is itself well-formed, so it cannot recurse into
			// this branch.
			StringTokenizer pairTokenizer = new StringTokenizer(list,"=");
				
			// Proper number of tokens?
			if(pairTokenizer.countTokens()==2) {
				// Retrieve the name
				String key = pairTokenizer.nextToken();
					
				// Retrieve a set for all of the values
				HashSet values = (HashSet)this.get(key);
					
				// If name has not been defined yet, add it in and associate with 
				// the new values set
				if(values==null) {
					values = new HashSet();
					this.put(key,values);
				}
					
				// Add the values to the set
				values.add(pairTokenizer.nextToken()); // Append all of the values for this name
			} else
				Log.write("Log (LogMetaInfo): a name/value pair was missing an equals sign and was ignored.","level=error");
		}		
	}
	
	/**
	 * Compare a name/value pair to determine if it matches exactly
	 * any pairs in the LogMetaInfo.
	 * @param name String indicating name to be compared
	 * @param restrictions LogMetaInfo set of other restrictions
	 * @return true if at least one value for the name matches, or the values contain the wildcard "*"
	 */

	private boolean hasMatchingPair(String name, LogMetaInfo restrictions)
	{
		// "this" is the filter and restrictions is the message. values is never null because name
		// comes from this map's keySet. If the message lacks the name, the result is false.
		boolean exists = false;
		
		Set values = (Set)this.get(name);

		Set restrictionsSet = (Set)restrictions.get(name);
		
		if(restrictionsSet!=null) {
			exists = true;
			
			// Check for wild cards...

			if(!values.contains("*")) {		
				for(Iterator iter=values.iterator();iter.hasNext();) {
					if(restrictionsSet.contains(iter.next()))
						return true;
				}
				exists = false;
			}
		}
		return exists;
	}


	/**
	 * Determines whether the list is a full match to the restrictions
	 * This function checks, for all of the name/value pairs, to see if there
	 * is at least one match for all that are specified.	
	 *
	 * @param restrictions criteria to match
	 */
	public boolean isFullMatch(LogMetaInfo restrictions)
	{
		// An empty map has no names to check, so it matches any restrictions.
		for(Iterator iter=keySet().iterator();iter.hasNext();) {
			if(!hasMatchingPair((String)iter.next(),restrictions))
				return false;
		}

		// We have hit the end and have not found a name without a match in 
		// the restrictions--return true!
		return true;	
	}
	
	/**
	 * Indicates whether the list has the given valueName
	 * @param valueName name to check for
	 * @return true iff at least one value exists associated with the provided name
	 */
	public boolean hasName(String valueName) {
		return this.containsKey(valueName);
	}
	
	/**
	 * Obtain a value associated with the provided name.
	 * @param valueName name of value
	 * @return one value associated with the provided name, or null if none exists.  A name should generally only have one name associated with it.
	 */
	public String getValue(String valueName) {
		// A name is only stored together with a value, so the set is never empty here.
		if(hasName(valueName))
			return (String)((Set)get(valueName)).iterator().next();
		else
			return null;
	}

}
