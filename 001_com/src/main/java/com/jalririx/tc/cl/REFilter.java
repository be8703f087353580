/*
 * Tests whether the regular expression in the first argument matches all of the second, then logs
 * each capturing group.
 */
package com.jalririx.tc.cl;

import com.jalririx.tc.core.log.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a string against a regular expression and logs each group.
 */
public class REFilter
{
	public static void main(final String[] args)
	{
		final Pattern pattern = Pattern.compile(args[0]);
		final Matcher m = pattern.matcher(args[1]);
		Log.write("match: "+m.matches(),"level=message");
		for(int i=1;;i++)
		{
			String s="";
			try {
				// Throws past the last group or after a failed match, which ends the loop.
				s = m.group(i);
			} catch (Exception ee) {	
				break;
			} 
			Log.write("Match for group "+i+" is: '"+s+"'","level=message");
		}
  }
}
