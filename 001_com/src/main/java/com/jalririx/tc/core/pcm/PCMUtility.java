package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * a utility class for the PCM
 * to search for XML files in different locations
 */
public class PCMUtility {

	/**
	 * The XML file search path is constant. User have the option of providing additional absolute path via 
	 * setXmlSearchPath() method. User path if provided will be used in addition to default path 
	 */
	public static String path = "/config/";
	public static String userDefinedPath = null;
	private static boolean pathSet = false;

	/**
	 * returns the first element child; if there is none, the last child (or null without children)
	 */
	public static Node getFirstElement(Node nd) {
		// e keeps the last child visited, so with no element child the last child is returned, and
		// null if there are no children at all.
		Node e = null;
		NodeList list;
		int i, nintKids;

		list = nd.getChildNodes();

		nintKids = list.getLength();

		for (i = 0; i < nintKids; i++) {
			e = list.item(i);

			if (e.getNodeType()==Node.ELEMENT_NODE)
				break;
		}

		return e;
	}

	/**
	 * Recursively removes comment nodes and text nodes that are exactly one space. Other
	 * whitespace, such as two spaces or a newline, is kept.
	 */
	public static void norm(Node nd) {
		NodeList list;
		Node n;
		int i, nintKids;

 		list = nd.getChildNodes();
		nintKids = list.getLength();

 		for (i = 0; i < nintKids; i++) {
			n = list.item(i);

 			if ((	n.getNodeType()==Node.TEXT_NODE&&
				n.getNodeValue().equals(" ")
				) || (n.getNodeType()==Node.COMMENT_NODE))
			{
				nd.removeChild(n);
				list = nd.getChildNodes();
				nintKids = list.getLength();
				// The child list is re-read and the index stepped back, so the sibling that moved
				// into this slot is not skipped.
				i--;
			}
			else norm(n);
		}
	}

	/**
	 * Base-11 polynomial over the characters, wrapping silently on overflow. Example: "ab" gives
	 * 97*11+98 = 1165. An empty string gives 0.
	 */
	public static long getHashCode(String s) {

		long code = 0;
		int i,len ;
		char val2[];

 		len = s.length();

		val2 =new char[len];
		s.getChars(0,len,val2,0);

 		for (i = 0; i < len; i++)
			code = 11*code+val2[i];

		return code;
	}

	/**
	 * Expects the first length entries sorted ascending. Returns the index if found, else
	 * -(insertion point + 1). Example: {10,20,30} with 25 gives -3.
	 */
	public static int binarySearch( long vector[], long value, int length){

		int  min, mid, max;
		long thisval;
		min = 0;

		if( vector[min] == value) return 0;
		max=length-1;

		while(min <= max) {
			mid = (min + max)/2;
			thisval = vector[mid];
			if( thisval < value)
				min = mid + 1;
			else if (thisval > value)
					max = mid - 1;
				 else
					return mid;
		}
		return -(min+1);
	}

	/**
	 * internal utility method to get URL given path
	 */
	private static String getURL(String path)
	{
		String urlStr = null;
		URL url = null;

		try
		{
			url = new URL("file:" + path);
			// Opening the stream serves only as an existence check. Any failure gives null.
			url.openStream().close();
			urlStr = url.toString();
			Log.write("File " + url + " found while searching in user home directory", "level=debug");
		}
		catch(Exception e)
		{
			Log.write("File " +  url + " not found while searching in user home directory", "level=debug");
		}
		return urlStr;
	}

	/**
	 * gets the urls of the pcm schema file(s) in <user.home>, <user.dir>
	 * and in $CLASSPATH if any
	 * @param xmlName name of the schema file
	 * @return List list of urls of the schema file
	 */
	public static List getURLStrings(String xmlName) {

		// Order is classpath, user.home, user.dir, the user-defined path, then an absolute xmlName
		// itself. getValidURLString takes the last entry, so later locations win.
		List list = new ArrayList();
		URL url = null;
		String urlString = null;

		// Look in classpath
		if (pcmUtilityClass==null)
			pcmUtilityClass = classForName("com.jalririx.tc.core.pcm.PCMUtility");
		// path begins with "/", so getResource resolves from the classpath root, not from this
		// package.
		url = pcmUtilityClass.getResource(path + xmlName)	;
		if( url != null )
		{
			list.add(url.toString());
			Log.write("File " + url + " found while searching jar files in $CLASSPATH" , "level=debug");

		}
		else
		{
			Log.write("File " + path + xmlName + " not found in $CLASSPATH", "level=debug");
		}

		// in user.home
		String userHomePath = System.getProperty("user.home") + System.getProperty("file.separator") +  xmlName;
		urlString = getURL(userHomePath);
		if(urlString != null)
			list.add(urlString);

		// in user.dir
		String userDirPath = System.getProperty("user.dir") +System.getProperty("file.separator") +   xmlName;
		urlString = getURL(userDirPath);
		if(urlString != null)
			list.add(urlString);

		// add User defined absolute path if available
		if(pathSet)
		{
			// Added only where the file is there. userDefinedPath is joined directly to xmlName,
			// so it needs its own trailing separator.
			urlString = getURL(userDefinedPath + xmlName);
			if(urlString != null)
			{
				list.add(urlString);
				Log.write("User defined absolute path " + userDefinedPath + " will be used", "level=message");
			}
		}

		// an absolute file name is taken as it stands
		if(new java.io.File(xmlName).isAbsolute())
		{
			urlString = getURL(xmlName);
			if(urlString != null)
				list.add(urlString);
		}

		return list ;
	}

	/**
	 * get one url string for the xml file name
	 * @param xmlName name of the schema file
	 * @return the last url found for the schema file, or null if none
	 */
	public static String getValidURLString(String xmlName)
	{
		List urlStrings = getURLStrings(xmlName);
		String urlStr = null;
		if(urlStrings.size() > 0)
		{
			// When the file is found under a set user path, that one is chosen.
			urlStr = (String)urlStrings.get(urlStrings.size() - 1);
		}

		return urlStr;
	}

	/**
	 * sets the absolute path of the xml file which will be used to search
	 * the schema file. If more than one path is set, only the last path will be used
	 * @param path string describing the absolute path
	 */
	public static void setXmlSearchPath(String path)
	{
		PCMUtility.userDefinedPath = path;
		pathSet = true;
	}
	// forName
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is turned into an Error, not a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Filled lazily on the first getURLStrings call.
	 */
	static Class pcmUtilityClass;

}
