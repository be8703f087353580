/*
 * Generates a C header of #define lines from three sources: the text of StructureName elements and
 * the name attribute of Property elements in one or more XML files, and the int fields of the
 * Constants class loaded by name. main parses each file into the shared static document, and the
 * two scan methods add what they find to the static maps structDef and propDef.
 * getConstantsFromInterface then fills constantsDef, and makeHFile writes all three maps, in that
 * order, inside an include guard. The maps are never cleared, so a name repeated across input
 * files appears once.
 */
package com.jalririx.tc.core.tools;

import com.jalririx.tc.core.log.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class TCConstGen {
    static String CONSTANTS_FILE = "com.jalririx.tc.core.Constants";
    static String H_FILE = "TCconstant.h";
    static String STRUCTURENAME_TAG = "StructureName";
    static String PROPERTY_TAG = "Property";
    static String PROPERTY_ATTR = "name";

    /**
     * Prefixes put before the uppercased name in each #define, for structure names, property names
     * and Constants fields respectively.
     */
    static String STRUCTURENAME_PREFIX = "TCS_";
    static String PROPERTYNAME_PREFIX = "TCP_";
    static String CONSTANTS_PREFIX = "TC_";

    /**
     * Set by main before each scan; both scan methods read whichever document was parsed last.
     */
    static Document document;
    /**
     * propDef and structDef use each found name as both key and value, so their key sets act as
     * sets of unique names.
     */
    static HashMap propDef = new HashMap();
    static HashMap structDef = new HashMap();
    /**
     * Maps a Constants field name to its value already wrapped in double quotes, ready to paste
     * after the macro name.
     */
    static HashMap constantsDef = new HashMap();

    public static void getContentsOfNode(String name) {
        NodeList nodeList = document.getElementsByTagName(name);
        Node node = null;
        String strTemp;

        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            // The text of the element's first child node is the structure name, so
            // <StructureName>Port Config</StructureName> gives Port Config.
            strTemp = ((Text) node.getFirstChild()).getData();
            if (structDef.containsKey(strTemp) != true) {
                structDef.put(strTemp, strTemp);
            }
        }
    }

    public static void getAttrOfNode(String name, String attrName) {
        NodeList nodeList = document.getElementsByTagName(name);
        Node node = null;
        NamedNodeMap nodeMap = null;
        String strTemp;

        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            nodeMap = node.getAttributes();
            Node attrNode = nodeMap.getNamedItem(attrName);
            if (attrNode == null) {
                continue;
            }
            strTemp = attrNode.getNodeValue();
            if (propDef.containsValue(strTemp) != true) {
                propDef.put(strTemp, strTemp);
            }
        }
    }

    public static void getConstantsFromInterface() {
        Class cl;
        Field[] field;
        int i;
        int constantInt;
        String strValue;

        try {
            cl = Class.forName(CONSTANTS_FILE);
            field = cl.getDeclaredFields();

            for (i = 0; i < field.length; i++) {
                // The fields are read as static, so getInt ignores the object passed. A field that
                // cannot be read as an int throws, and because the catches sit outside the loop,
                // the fields after it are not added.
                constantInt = field[i].getInt(cl);
                StringBuffer sb = new StringBuffer();
                // For a field FOO with value 5 this stores the text "5" including the quotes, so
                // the header gets #define   TC_FOO   "5", a string literal rather than a number.
                sb.append('"');
                strValue = Integer.toString(constantInt);
                sb.append(strValue).append('"');
                constantsDef.put(field[i].getName(), sb.toString());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.write("com.jalririx.tc.core.Constants.java Not Found", "level=error");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.write("IllegalArgumentException " + e.getMessage(), "level=error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.write("IllegalAccessException " + e.getMessage(), "level=error");
        }
    }

    public static void makeHFile() {
        DataOutputStream dos = null;
        Set keySet;
        Iterator it;
        String strKey;

        try {
            // The header goes to the working directory, and FileOutputStream overwrites any
            // existing file of that name.
            dos = new DataOutputStream(new FileOutputStream(H_FILE));
            // writeBytes writes only the low eight bits of each char, so the output is single-byte
            // text.
            dos.writeBytes("#ifndef _TC_TCCONSTANT_H" + "\n");
            dos.writeBytes("#define _TC_TCCONSTANT_H" + "\n");
            keySet = structDef.keySet();
            it = keySet.iterator();
            strKey = null;

            while (it.hasNext()) {
                strKey = (String) it.next();
                // Only spaces become underscores before uppercasing, so Port Config yields #define
                // TCS_PORT_CONFIG   "Port Config". Lines come out in HashMap order, not input
                // order.
                dos.writeBytes("#define   " + STRUCTURENAME_PREFIX + strKey.replace(' ', '_').toUpperCase() + "   " +
                                "\"" + strKey + "\"" + "\n");
            }
            keySet = propDef.keySet();
            it = keySet.iterator();
            while (it.hasNext()) {
                strKey = (String) it.next();
                dos.writeBytes("#define   " + PROPERTYNAME_PREFIX + strKey.replace(' ', '_').toUpperCase() + "   " +
                                "\"" + strKey + "\"" + "\n");
            }
            keySet = constantsDef.keySet();
            it = keySet.iterator();
            while (it.hasNext()) {
                strKey = (String) it.next();
                dos.writeBytes("#define   " + CONSTANTS_PREFIX + strKey.replace(' ', '_').toUpperCase() + "   " +
                                (String) constantsDef.get(strKey) + "\n");
            }

            dos.writeBytes("#endif" + "\n");
        } catch (Exception e) {
            Log.write("Error in FILE IO " + e.getMessage(), "level=error");
        } finally {
            // The stream is closed even when a write fails; a failure on close is only logged.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.write("Error in FILE IO " + e.getMessage(), "level=error");
                }
            }
        }
    }

    public static void main(String[] args) {
        int i;

        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            // do not resolve external entities in the input files
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Step 2: create a DocumentBuilder
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Step 3: parse the input file
            if (args.length != 0) {
                // Each argument is a path without its extension, so cfg becomes cfg.xml. Every
                // file is parsed and scanned in turn, adding to the same maps.
                for (i = 0; i < args.length; i++) {
                    document = db.parse(new File(args[i] + ".xml"));
                    getContentsOfNode(STRUCTURENAME_TAG);
                    getAttrOfNode(PROPERTY_TAG, PROPERTY_ATTR);
                }
            } else {
                // With no arguments, the single default file is read from the working directory.
                document = db.parse(new File("TestConfig.xml"));
                getContentsOfNode(STRUCTURENAME_TAG);
                getAttrOfNode(PROPERTY_TAG, PROPERTY_ATTR);
            }
            // Reached only after every file has parsed; a parse or I/O exception jumps to the
            // handlers below, so no header is written.
            getConstantsFromInterface();
            makeHFile();
        } catch (SAXParseException spe) {
            // Error generated by the parser
            Log.write("\n** Parsing error" + ", line " +
                            spe.getLineNumber() + ", uri " + spe.getSystemId(), "level=error");

            // Use the contained exception, if any
            Exception x = spe;
            if (spe.getException() != null) {
                x = spe.getException();
            }
            x.printStackTrace();
        } catch (SAXException sxe) {
            // Error generated during parsing
            Exception x = sxe;
            if (sxe.getException() != null) {
                x = sxe.getException();
            }
            x.printStackTrace();
        } catch (ParserConfigurationException pce) {
            // Parser with specified options can't be built
            pce.printStackTrace();
        } catch (IOException ioe) {
            // I/O error
            ioe.printStackTrace();
        }
    }
}
