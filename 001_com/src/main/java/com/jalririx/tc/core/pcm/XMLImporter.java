package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Class XMLImporter.
 */
public class XMLImporter implements Constants {
	
	/** The Constant AUTONUMBER. */
	public static String AUTONUMBER = "AutoNumber";
	
	/** The Constant REFERENCE. */
	public static String REFERENCE = "reference";
	
	/** The Constant TRUE. */
	public static String TRUE = "true";
	
	/** The Constant SCHEMA_ATTR. */
	public static String SCHEMA_ATTR = "schema";
	
	/** The map loaded structs. */
	public Map mapLoadedStructs;

	/**
	 * Instantiates a new xML importer.
	 */
	public XMLImporter() {
	}

	/**
	 * Import structure.
	 * 
	 * @param strFileName the str file name
	 * 
	 * @return the structure
	 */
	public Structure importStructure(String strFileName) {
		Structure st = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			// external entities are never resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			File file = new File(strFileName);
			DocumentBuilder db = null;

			db = dbf.newDocumentBuilder();

			Document doc = db.parse(file);
			Element elem = doc.getDocumentElement();

			PCMUtility.norm(elem);
			// Loaded structures keyed by GlobalKey; the map exists only during importStructure and
			// is cleared afterwards, so reference lookups work only within one import.
			mapLoadedStructs = new HashMap();
			st = structureFromStructureNode(elem, true);

		} catch (SAXException sxe) {

			sxe.printStackTrace();
			Log.write("Exception parsing document " + strFileName + ": " + sxe,
					"level=error");

		} catch (IOException ioe) {

			ioe.printStackTrace();
			Log.write("I/O exception while importing document " + strFileName
					+ ": " + ioe, "level=error");

		} catch (ParserConfigurationException pce) {

			pce.printStackTrace();
			Log.write("Parser configuration error while importing document "
					+ strFileName + ": " + pce, "level=error");

		}
		// Runs after both success and failure; a failed import returns null.
		mapLoadedStructs = null;

		return st;
	}

	/**
	 * Structure from reference node.
	 * 
	 * @param elmNode the elm node
	 * 
	 * @return the structure
	 */
	private Structure structureFromReferenceNode(Element elmNode) {
		// The reference element is built into a throwaway structure only to derive its GlobalKey
		// from the key attributes; the result is null when no structure with that key is
		// registered yet.
		Structure stTmp = structureFromStructureNode(elmNode, false);
		Structure stOrig = null;

		GlobalKey gk = new GlobalKey(stTmp);
		stOrig = (Structure) mapLoadedStructs.get(gk);
		return stOrig;
	}

	/**
	 * Structure from structure node.
	 * 
	 * @param elmNode the elm node
	 * @param boolInsertIntoLoadedList the bool insert into loaded list
	 * 
	 * @return the structure
	 */
	private Structure structureFromStructureNode(Element elmNode,
			boolean boolInsertIntoLoadedList) {
		String strSchemaName = elmNode.getAttribute(SCHEMA_ATTR);

		String strStructName = elmNode.getTagName();

		Schema sch = SchemaTable.getInstance().get(strSchemaName);

		Structure st = sch.createStructure(strStructName, 0);

		init(st, elmNode);

		// Registered before its children are built, so a reference inside its own subtree finds it.
		if (boolInsertIntoLoadedList) {// reference lookups are not registered
			GlobalKey gk = new GlobalKey(st);
			mapLoadedStructs.put(gk, st);
		}

		NodeList nlChildNodes = elmNode.getChildNodes();

		Node nNodeOfInterest = null;
		int numChildren = nlChildNodes.getLength();

		for (int i = 0; i < numChildren; i++) {
			nNodeOfInterest = nlChildNodes.item(i);

			if (nNodeOfInterest.getNodeType() == Node.ELEMENT_NODE) {
				Element elmChild = (Element) nNodeOfInterest;

				// getAttribute returns "" for a missing attribute, so elements without one are
				// built as new structures.
				if (elmChild.getAttribute(REFERENCE).equals(TRUE)) {
					Structure stContainedRef = structureFromReferenceNode(elmChild);

					boolean boolSucc = st
							.appendPropertyContainer(stContainedRef);

					// A failed append is logged at message level and the child is dropped.
					if (boolSucc == false) {
						Log
								.write("Unable to append referenced child: "
										+ stContainedRef, "level=message");
					}
				} else {
					Structure stContained = structureFromStructureNode(
							elmChild, true);
					st.appendPropertyContainer(stContained);
				}
			}
		}
		return st;
	}

	/**
	 * Inits the.
	 * 
	 * @param st the st
	 * @param elmNode the elm node
	 */
	private void init(Structure st, Element elmNode) {

		// Values come from the attributes named after each property; a missing attribute yields
		// "".
		Iterator itProps = st.getPropertyIterator();

		while (itProps.hasNext()) {
			Property prop = (Property) itProps.next();
			PropertyInfo pi = prop.getPropertyInfo();

			String strName = pi.getName();
			String strType = pi.getType().intern();
			int iCount = pi.getCount();

			String strValue = elmNode.getAttribute(strName);
			String strVals;

			// check the array if availble
			if (iCount > 1) {
				// Multi-valued properties are whitespace-separated, e.g. "1 2 3" with count 3
				// loads indices 0, 1, 2. A count mismatch is only logged; the tokens present are
				// still loaded in order.
				StringTokenizer strTokens = new StringTokenizer(strValue);
				if (strTokens.countTokens() != iCount)
					Log.write("Prop Values for " + strName
							+ " do not match with count", "");

				int iValCount = 0;
				// AutoNumber values go through loadValue instead of setValue; the cast requires
				// such properties to be AutoNumber instances.
				if (strType.equals(AUTONUMBER)) {
					while (strTokens.hasMoreTokens()) {
						((AutoNumber) prop).loadValue(strTokens.nextToken(),
								iValCount);
						iValCount++;
					} //end while
				} else {
					while (strTokens.hasMoreTokens()) {
						strVals = strTokens.nextToken();
						prop.setValue(strVals, iValCount);
						iValCount++;
					} //end while		
				}
			} else { //no array
				if (strType.equals(AUTONUMBER)) {
					((AutoNumber) prop).loadValue(strValue);
				} else {
					prop.setValue(strValue);
				}
			}

		} //end while


	}
}
