package com.jalririx.tc.core.pcm;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The Class XMLExporter.
 */
public class XMLExporter {

	/** The Constant INDENT_TEXT. */
	private static final String INDENT_TEXT = "  ";
	
	/** The Constant LINE_SEPARATOR. */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/** The Constant OUTPUT_BUF_SIZE. */
	private static final int OUTPUT_BUF_SIZE = 1024;

	/**
	 * Instantiates a new xML exporter.
	 */
	public XMLExporter() {
	}

	/** The ps dest. */
	private PrintStream psDest;

	/** The map seen structs. */
	private Map mapSeenStructs;

	/**
	 * Export structure.
	 *  
	 * @param st the st
	 * @param strPath the str path
	 * @param strName the str name
	 * @param isbinary the isbinary
	 * 
	 * @return true, if successful
	 */
	public boolean exportStructure(Structure st, String strPath,
			String strName, boolean isbinary) {
		// Keyed by the Structure itself; a structure reached a second time is written as a
		// reference element carrying only its primary key, which also stops cycles.
		mapSeenStructs = new HashMap();

		OutputStream out = null;
		try {
			// Binary output is gzip-compressed and carries the DTD inline, since no separate DTD
			// file is written; plain output points at a DTD file written beside it.
			if (isbinary == false) {
				out = new FileOutputStream(strPath + strName);
			} else {
				FileOutputStream fileOut = new FileOutputStream(strPath
						+ strName);
				// Set first, so the catch closes the file if the gzip header cannot be written.
				out = fileOut;
				out = new GZIPOutputStream(fileOut);
			}

			// Autoflush is off; close at the end flushes the buffer and, for gzip, writes the
			// compressed trailer.
			psDest = new PrintStream(new BufferedOutputStream(out, OUTPUT_BUF_SIZE),
					false, "UTF-8");

			psDest.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			Schema sch = st.getStructureTemplate().getSchema();
			XMLDTDExporter xmlDTDExporter = new XMLDTDExporter();

			if (isbinary == false) {
				// The system id is relative and matches the file name exportDTD writes under
				// strPath.
				psDest.println("<!DOCTYPE " + st.getType() + " SYSTEM \""
						+ "__" + sch.getName() + ".dtd" + "\">");
				xmlDTDExporter.exportDTD(sch, strPath);

			} else {
				psDest.println("<!DOCTYPE DOC [ "
						+ xmlDTDExporter.exportAsString(sch) + " ]>");
			}

			writeRecursively(st, "");
			psDest.close();
			if (psDest.checkError()) {
				return false;
			}

		} catch (IOException ex) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}

			return false;
		}

		mapSeenStructs = null;

		return true;
	}

	/**
	 * Export structure.
	 * 
	 * @param st the st
	 * @param strPath the str path
	 * @param strName the str name
	 * 
	 * @return true, if successful
	 */
	public boolean exportStructure(Structure st, String strPath, String strName) {
		return exportStructure(st, strPath, strName, false);
	}

	/**
	 * Write reference.
	 * 
	 * @param st the st
	 * @param strIndent the str indent
	 */
	private void writeReference(Structure st, String strIndent) {
		String strSchName = st.getStructureTemplate().getSchema().getName();
		psDest.print(strIndent);

		psDest.print("<");
		psDest.print(st.getType());
		psDest.print(" schema=\"");
		psDest.print(strSchName);
		// Importers treat reference="true" as a lookup of an already loaded structure by its key,
		// not as a new structure.
		psDest.println("\" reference=\"true\"");

		Iterator itPropList = st.getPrimaryKey().getPropertyIterator();

		while (itPropList.hasNext()) {
			Property prop = (Property) itPropList.next();
			psDest.print(strIndent);
			int iCount = prop.getPropertyInfo().getCount();

			
			String strVals = "";
			// Values are joined with single spaces, e.g. 1 and 2 give "1 2"; the importers split
			// on whitespace.
			for (int iValCount = 0; iValCount < iCount; iValCount++) {
				strVals = strVals.concat(prop.getValue(iValCount)).concat(" ");
			}
			strVals = escape(strVals.trim());

			psDest.print(" ");
			psDest.print(prop.getPropertyInfo().getName());
			psDest.print("=\"");
			psDest.print(strVals);
			psDest.println(itPropList.hasNext() ? "\"" : "\">");
		}

		psDest.print(strIndent);
		
		psDest.print("</");
		psDest.print(st.getType());
		psDest.println(">");
	}

	/**
	 * Write recursively.
	 * 
	 * @param st the st
	 * @param strIndent the str indent
	 */
	private void writeRecursively(Structure st, String strIndent) {
		String strSchName = st.getStructureTemplate().getSchema().getName();
		if (mapSeenStructs.containsKey(st)) {
			writeReference(st, strIndent);

			return;
		}
		mapSeenStructs.put(st, st);

		StringBuffer strBuffer = new StringBuffer(strIndent);
		strBuffer.append('<') ;
		strBuffer.append(st.getType());
		strBuffer.append(" schema=\"");
		strBuffer.append(strSchName);
		strBuffer.append('\"');
		strBuffer.append(LINE_SEPARATOR);

		String strChildIndent = strIndent + INDENT_TEXT;

		// This iterator always ends with a key property, so its last-element branch always closes
		// the start tag with '>'.
		Iterator itPropList = getPropIterator(st);
		while (itPropList.hasNext()) {
			

			// Attribute lines use the element's own indent plus one space; children use two more
			// spaces.
			strBuffer.append(strIndent);
			Property prop = (Property) itPropList.next();
			int iCount = prop.getNoOfValues();

			String strVals = "";
			
			for (int iValCount = 0; iValCount < iCount; iValCount++) {
				strVals = strVals.concat(prop.getValue(iValCount)).concat(" ");
			}
			strVals = escape(strVals.trim());

			if (itPropList.hasNext()) {
				
				strBuffer.append(' ');
				strBuffer.append(prop.getPropertyInfo().getName());
				strBuffer.append('=');
				strBuffer.append('\"');
				strBuffer.append(strVals);
				strBuffer.append('\"');
				strBuffer.append(LINE_SEPARATOR);
				
			} else {
				
				strBuffer.append(' ');
				strBuffer.append(prop.getPropertyInfo().getName());
				strBuffer.append('=');
				strBuffer.append('\"');
				strBuffer.append(strVals);
				strBuffer.append('\"');
				strBuffer.append('>');
				strBuffer.append(LINE_SEPARATOR);
				
			}
		}

		// The start tag is built whole and printed before any child is written.
		psDest.print(strBuffer);
		
		Iterator itContainer = st.getContainerIterator();
		while (itContainer.hasNext()) {
			Structure stContained = (Structure) itContainer.next();
			writeRecursively(stContained, strChildIndent);
			
		}
		
		strBuffer = new StringBuffer (strIndent);
		strBuffer.append('<') ;
		strBuffer.append('/');
		strBuffer.append(st.getType());
		strBuffer.append('>');
		strBuffer.append(LINE_SEPARATOR);
		
		psDest.print(strBuffer);
	}

	/**
	 * Escapes a value for use inside a double-quoted attribute (or as text, by HTMLExporter).
	 * 
	 * @param strValue the value
	 * 
	 * @return the escaped value
	 */
	static String escape(String strValue) {
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < strValue.length(); i++) {
			char c = strValue.charAt(i);
			if (c == '&') {
				strBuffer.append("&amp;");
			} else if (c == '<') {
				strBuffer.append("&lt;");
			} else if (c == '>') {
				strBuffer.append("&gt;");
			} else if (c == '"') {
				strBuffer.append("&quot;");
			} else if (c == '\n' || c == '\r' || c == '\t') {
				strBuffer.append("&#").append((int) c).append(';');
			} else {
				strBuffer.append(c);
			}
		}
		return strBuffer.toString();
	}

	/**
	 * Gets the prop iterator: the non-default properties followed by the
	 * first primary key property.
	 * 
	 * @param pc the pc
	 * 
	 * @return the prop iterator
	 */
	private Iterator getPropIterator(PropertyContainer pc) {

		Iterator itPropList = pc.getNonDefaultPropertyIterator();
		List prop = new ArrayList();

		while (itPropList.hasNext()) {
			Property prop1 = (Property) itPropList.next();
			// Null entries from the iterator are dropped.
			if (prop1 != null) {
				prop.add(prop1);
			}
		}

		// Only the first primary key property is appended; a key with no properties throws
		// NoSuchElementException here.
		prop.add((Property) pc.getPrimaryKey().getPropertyIterator().next());
		return prop.iterator();
	}

}
