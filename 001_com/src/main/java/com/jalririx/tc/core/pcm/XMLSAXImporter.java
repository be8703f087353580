package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The Class XMLSAXImporter.
 */
public class XMLSAXImporter extends HandlerBase implements Constants {

	/**
	 * Instantiates a new XMLSAXImporter.
	 */
	public XMLSAXImporter() {
	}
	
	/** The map pc. */
	Map mapPC = new HashMap();
	
	/** The list pc. */
	LinkedList listPC = new LinkedList();
	
	/** The Constant AUTONUMBER. */
	public static final String AUTONUMBER = "AutoNumber";
	
	/** The Constant REFERENCE. */
	public static String REFERENCE = "reference";
	
	/** The Constant TRUE. */
	public static String TRUE = "true";
	
	/** The Constant SCHEMA_ATTR. */
	public static String SCHEMA_ATTR = "schema";

	/**
	 * Sax import.
	 * 
	 * @param strPathName the str path name
	 * @param isBinary whether the file is gzip-compressed
	 * @param isFilePath Check if the strPathName is a file or a URL
	 * 
	 * @return the structure
	 */
	public Structure SAXImport(String strPathName, boolean isBinary, boolean isFilePath) {
		Structure st = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// external entities are never resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			// strURI is used only for URL parsing and the gzip branch.
			String strURI = isFilePath ? strPathName : PCMUtility.getValidURLString(strPathName); 
			if (isBinary == false) {
				if(isFilePath)
					saxParser.parse(new File(strPathName), new XMLSAXImporter());
				else
					saxParser.parse(strURI, new XMLSAXImporter());
			} else{
				// In binary mode the location is read as a URL and its path opened as a local gzip
				// file, so even with isFilePath set, strPathName must parse as a URL.
				String filePath = new URL(strURI).getPath();
				InputStream in = new GZIPInputStream(new FileInputStream(filePath));
				saxParser.parse(in, new XMLSAXImporter());
			}
			// Each parse runs on a fresh handler; structImported is static, so the root that
			// handler recorded is visible here.
			st = structImported;
			return st;
			
		} catch (SAXParseException err) {
			Log.write(new StringBuffer().append("\n** Parsing error, line ").append( err.getLineNumber()).append(", uri ").append(err.getSystemId()).toString(), "level=error");
			Log.write(new StringBuffer().append("   ").append(err.getMessage()).toString(), "level=error");
			Exception exc =null;
			// The wrapped exception is printed when present, else the parse error itself.
			if( err.getException()!=null)
				exc=err.getException();
			else
				exc=err;
			
			exc.printStackTrace();
		} catch (SAXException err) {
			Exception exc =null;
			if( err.getException()!=null)
				exc=err.getException();
			else
				exc=err;
			exc.printStackTrace();
		} catch (ParserConfigurationException perr) {
			perr.printStackTrace();
		} catch (IOException ierr) {
			ierr.printStackTrace();
		}
		return null;
	}
	/**
	 * Sax import.
	 * 
	 * @param strPathName the str path name
	 * 
	 * @return the structure
	 */
	public Structure SAXImport(String strPathName) {
		// Defaults: not compressed, and strPathName treated as a URL.
		return SAXImport(strPathName, false, false);
	}
	
	/**
	 * Sax import.
	 * 
	 * @param strPathName the str path name
	 * @param isBinary the is binary
	 * 
	 * @return the structure
	 */
	public Structure SAXImport(String strPathName, boolean isBinary) {
		return SAXImport(strPathName, isBinary, false);
	}
		
		

	/**
	 * The main method.
	 * 
	 * @param argv the arguments
	 */
	public static void main(String argv[]) {
		Api.initWithoutDatabase();
		Structure st = null;
		XMLSAXImporter importer = new XMLSAXImporter();
		st = importer.SAXImport("testing.xml", false);
		System.out.println(st);
	}

	/** Receive notification of the beginning of the document.
	 * 
	 * @throws SAXException 
	 */
	public void startDocument() throws SAXException {
		// Resets the shared result and this handler's map and stack at the start of every parse.
		structImported = null;
		mapPC.clear();
		listPC.clear();
	}

	/** Receive notification of the end of the document.
	 * 
	 * @throws SAXException 
	 */
	public void endDocument() throws SAXException {
	}

	/** The struct imported. */
	static Structure structImported = null;
	
	/** The schemas. */
	SchemaTable schemas = SchemaTable.getInstance();

	/** Receive notification of the start of an element.
	 * 
	 * @param name the name
	 * @param attributes the attributes
	 * 
	 * @throws SAXException 
	 */
	public void startElement(String name, AttributeList attributes)
			throws SAXException {
					
			Structure st = null;
			String strSchemaName;
			Schema schema;
			try {	
				
					
					// SAX1 AttributeList returns null for an absent attribute, which marks an
					// ordinary element.
					String isReferenced = attributes.getValue(XMLSAXImporter.REFERENCE);
					strSchemaName = attributes.getValue(XMLSAXImporter.SCHEMA_ATTR);
					schema = schemas.get(strSchemaName);
					
					if (XMLSAXImporter.TRUE.equals(isReferenced)){
						if(isReferenced.equals(XMLSAXImporter.TRUE)){
							// The temporary structure only supplies the GlobalKey; the structure
							// registered earlier under that key is the one appended and pushed, so
							// nested elements attach to it.
							st = schema.createStructure(name, 0);
							init(st, attributes);
							
							GlobalKey gk = new GlobalKey(st);
							Structure stTmpOrig = null;
							stTmpOrig = (Structure)mapPC.get(gk);			
						
							if(listPC.size()!=0){
								PropertyContainer stTmpPrev = (PropertyContainer)listPC.getLast();
								boolean boolSucc = stTmpPrev.appendPropertyContainer(stTmpOrig);
																	
								if(boolSucc == false){
									Log.write(stTmpPrev.getName()+" did not append "+st.getName(),"level=error");
								}
							}
							// Pushed even for references so that endElement's single pop stays
							// matched.
							listPC.addLast(stTmpOrig);
						}
					}else{
						st = schema.createStructure(name, 0);
						init(st, attributes);	
						
						if(listPC.size()!=0){
							PropertyContainer stTmpPrev = (PropertyContainer)listPC.getLast();
							boolean boolSucc = stTmpPrev.appendPropertyContainer(st);
							
							if(boolSucc == false){
								Log.write(stTmpPrev.getName()+" did not append "+st.getName(),"level=error");
							}
						}
										
						//put st in the MAP.
						GlobalKey gk = new GlobalKey(st);
						// Registered at its start tag, before its children, so a reference inside
						// its own subtree can resolve.
						mapPC.put(gk,st);
					
						//push st into stack
						listPC.addLast(st);
					}
				
				// The first element handled becomes the imported root.
				if (structImported == null)
					structImported = st;
			}catch (Exception e) {
				// Errors are printed and end the parse.
				e.printStackTrace();
				throw new SAXException(e);
			}
		}

	/** Receive notification of the end of an element.
	 * 
	 * @param name the name
	 * 
	 * @throws SAXException 
	 */
	public void endElement(String name) throws SAXException {
		// Every end tag pops exactly one entry, pairing with the one push per start tag.
		try {
		//remove st from the stack.
			listPC.removeLast();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Receive notification of character data inside an element.
	 * 
	 * @param ch the ch
	 * @param start the start
	 * @param length the length
	 * 
	 * @throws SAXException 
	 */
	public void characters(char ch[], int start, int length)
			throws SAXException {
	}

	/**
	 * Inits the.
	 * 
	 * @param st the st
	 * @param attributes the attributes
	 */
	private void init(Structure st, AttributeList attributes) {
		// Only attributes naming a property are applied; schema and reference are skipped unless
		// the structure defines them.
		for (int iVal = 0; iVal < attributes.getLength(); iVal++) {
			String attName = attributes.getName(iVal);
			Property prop = st.getProperty(attName);
			if (prop != null) {
				PropertyInfo pi = prop.getPropertyInfo();
				String strType = pi.getType().intern();
				int iCount = pi.getCount();
				int i = 0;

				String strValue = attributes.getValue(attName);
				
				if (iCount > 1) {
					// The whole string goes to setArrayValue, which does the splitting.
					prop.setArrayValue(strValue);
				}
				else {
					// Identity comparison works because intern returns the pooled string and
					// AUTONUMBER is a literal constant.
					if (strType == AUTONUMBER) {
						((AutoNumber) prop).loadValue(strValue);
					} else {
						prop.setValue(strValue);					
					}
				}
			}
		}
	}
}
