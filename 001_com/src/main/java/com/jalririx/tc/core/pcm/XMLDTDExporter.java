package com.jalririx.tc.core.pcm;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class XMLDTDExporter.
 */
public class XMLDTDExporter {

	/**
	 * Instantiates a new xML dtd exporter.
	 */
	public XMLDTDExporter() {
	}
	private PrintStream psDest;

	private Map mapStructs;

	/**
	 * Export dtd.
	 * 
	 * @param sch the sch
	 * @param strPath the str path
	 * 
	 * @return true, if successful
	 */
	public boolean exportDTD(Schema sch, String strPath) {
		// Example: strPath "out/" and schema "Net" give "out/__Net.dtd". strPath is prefixed as
		// given, so it needs its own trailing separator; XMLExporter's DOCTYPE names the same
		// "__<schema>.dtd".
		String strFileName = strPath + "__" + sch.getName() + ".dtd";
		try {
			FileOutputStream fileOut = new FileOutputStream(strFileName);
			psDest = new PrintStream(new BufferedOutputStream(fileOut), false, "UTF-8");

			psDest.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			psDest.println("");

			mapStructs = new HashMap();

			StructureTemplate stRoot = sch.getRoot();
			writeRecursively(stRoot);

			mapStructs = null;
			psDest.close();
			if (psDest.checkError())
				return false;
		} catch (IOException ex) {

			return false;
		}

		return true;
	}

	/**
	 * Export as string.
	 * 
	 * @param sch the sch
	 * 
	 * @return the string
	 */
	public String exportAsString(Schema sch) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			psDest = new PrintStream(outStream, false, "UTF-8");

			// No XML declaration is written here, because the string is embedded inside a DOCTYPE
			// internal subset, where one is not allowed.
			mapStructs = new HashMap();

			StructureTemplate stRoot = sch.getRoot();
			writeRecursively(stRoot);

			mapStructs = null;

			// Read before close; the bytes are decoded as the UTF-8 they were written in.
			String str = outStream.toString("UTF-8");

			psDest.close();

			return str;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Write property attribute description.
	 * 
	 * @param prop the prop
	 */
	private void writePropertyAttributeDescription(Property prop) {
		psDest.print("  " + prop.getPropertyInfo().getName());

		psDest.println(" CDATA #IMPLIED");
	}

	/**
	 * Write property list attribute descriptions.
	 * 
	 * @param itPropList the it prop list
	 */
	private void writePropertyListAttributeDescriptions(Iterator itPropList) {
		while (itPropList.hasNext()) {
			Property prop = (Property)itPropList.next();
			writePropertyAttributeDescription(prop);
		}
	}

	/**
	 * Write recursively.
	 * 
	 * @param stTemplate the st template
	 */
	private void writeRecursively(StructureTemplate stTemplate) 
	{
		// Templates are keyed by name, so each element is declared once even when several
		// containers include it, and recursion stops on a template that contains itself directly
		// or indirectly.
		if (mapStructs.containsKey(stTemplate.getName()))
			return;

		mapStructs.put(stTemplate.getName(), stTemplate.getName());

		psDest.print("<!ELEMENT " + stTemplate.getName() + " ");

		Iterator itContainerTemplates = stTemplate.getContainerIterator();
		// Children become a repeated choice, e.g. containers A and B give "(A | B)*": any order,
		// any number. A template without containers is declared as text-only.
		if (itContainerTemplates.hasNext()) 
		{
			psDest.print("(");

			while (itContainerTemplates.hasNext()) 
			{
				StructureTemplate stTemplateContained = (StructureTemplate)itContainerTemplates
				.next();

				psDest.print(stTemplateContained.getName());

				if (itContainerTemplates.hasNext()) 
				{
					psDest.print(" | ");
				}
			}

			psDest.print(")*");
		} 
		else 
		{
			psDest.print("(#PCDATA)");
		}

		psDest.println(" >");

		// Every element gets a schema attribute defaulting to its schema name and an optional
		// reference attribute, matching what XMLExporter writes.
		psDest.println("<!ATTLIST " + stTemplate.getName());
		psDest.println("  schema CDATA \"" + stTemplate.getSchema().getName()
		+ "\"");
		psDest.println("  reference CDATA #IMPLIED");

		Iterator itPropList = stTemplate.getPropertyIterator();
		writePropertyListAttributeDescriptions(itPropList);

		itPropList = stTemplate.getPrimaryKey().getPropertyIterator();
		writePropertyListAttributeDescriptions(itPropList);

		psDest.println(">");
		psDest.println("");

		// Children are declared after the parent's ATTLIST, so the output is depth-first with
		// parents first.
		itContainerTemplates = stTemplate.getContainerIterator();
		while (itContainerTemplates.hasNext()) {
			StructureTemplate stTemplateContained = (StructureTemplate)itContainerTemplates
			.next();
			writeRecursively(stTemplateContained);
		}

	}

}
