package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.api.Api;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Writes a Tcl script that rebuilds a structure tree. Export state is kept in instance fields, so
 * an instance handles one export at a time.
 */
public class SMBAPIExporter {

    private static final String INDENT_TEXT = "  ";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final int OUTPUT_BUF_SIZE = 1024;     // Size of output buffer for PrintStream

    private Map mapStructs;

    private PrintStream psDest;
    private List list;
    private int applicationId=0;

    /**
     * Writes the (commented out) apply command for the given handle and
     * releases all acquired handles.
     *
     * @param returnVar
     */
    private void close(String returnVar){
           // The apply command is written commented out, so running the script only builds the
           // configuration.
           psDest.println("# Uncomment to apply the config");
           psDest.println("#smbPerform \"OperationName\" $" + returnVar);
        psDest.println("");
        eraseMemory();
    }
    
     private void show(String returnVar){
         psDest.println("# Display the entire configuration");
         psDest.println("viewPC $" + returnVar);
         psDest.println("");
    }
    private void eliminateIndividual(String variable){
        // The freeHandle line is written commented out as well.
        psDest.println("#freeHandle $" + variable);
    }

    private void eraseMemory(){
        psDest.println("# Memory management: release all acquired handles");
        // Handles are freed from the front, in the order they were created, which leaves the list
        // empty.
        while (!list.isEmpty()){
           eliminateIndividual((String)list.remove(0));
        }
    }
    
     /**
     * This method is used to export the entire configuration as TCL script. This
     * exported text file contains all of the commands used to build the
     * structure in the API. The basic process is as follows:
     * The name of the export is appended to the export directory. This represents the
     * complete name of the exported script, and will be set to the psDest object.
     * the maps/list data structures listed below are initialized, then the method
     * writeRecursively is invoked. At the end of the export, the Memory and the data structures
     * are cleaned up. The map structs and list are used to store what has already been written.
     *
     * @param members is the root structure
     * @param exportDir is the export directory
     * @param exportFile is the base file name
     * @return whether export succeeded
     */

    public boolean exportAsTCLScript(Structure members, String exportDir, String exportFile, int appId) {
        try {
            mapStructs = new HashMap();
            list = new LinkedList();
            // initFile only prints a failure to open the file. If psDest is then null, the first
            // write throws and the export returns false.
            initFile(exportDir, exportFile);
            init(members, appId);


            writeRecursively(members, null);
            // The first handle in the list is the root, because writeRecursively adds each
            // structure right after creating it.
            String sharedHandle = (String)list.get(0);
            show(sharedHandle);
            close(sharedHandle);
            // Closing flushes the 1024-byte buffer. The stream has no autoflush, so output not yet
            // flushed is lost without this call.
            psDest.close();
            if (psDest.checkError()) return false;

            list=null;
            mapStructs=null;
            return true;
        } catch (Exception e) {
            if (psDest != null) psDest.close();
            e.printStackTrace();
        }
        return false;
    }

    private void init(PropertyContainer str, int applicationId) {
    }

    private void initFile(String exportDir, String exportFile){
        try {
        	// The directory and file name are joined directly, so exportDir must end with a
        	// separator or be "" for the working directory.
        	FileOutputStream fos = new FileOutputStream(exportDir + exportFile);
            psDest = new PrintStream(new BufferedOutputStream(fos, OUTPUT_BUF_SIZE), false);
        } catch (Exception e) {
        	psDest = null;
        	e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        Api.initWithoutDatabase();
        Structure s = (Structure)Api.buildDefaultConfigFromRoot("TestConfig", 1);
        SMBAPIExporter e = new SMBAPIExporter();
         e.writeAsRestoreAndApply(s, "", "testxml.xml", "testxml.tcl", 1);
        e.exportAsTCLScript(s, "" ,"test.tcl", 1);
    }

    private String setName(String str) {
        // Tcl variable names come only from structure names with spaces turned into underscores,
        // for example "Port 1" becomes Port_1.
        return str.replace(' ', '_');
    }

    private void writeAppendNewPC(String var, String parentVar, String schemaName, String type) {
        StringBuffer sb = new StringBuffer("set " + var + " [smbAdd $" + parentVar + " " + "\"" + type + "\"]");
        psDest.println(sb);
    }

       /**
     * Exports the entire configuration to a serialized XMLFile and then uses
     * a TCL method to restore to the from XML and apply the configuration to
     * the appliance.
     *
     * @param members structure to be exported
     * @param exportDir directory of export
     * @param xmlExportFile location of Xml export files
     * @param tCLExportFile location of tcl export files
     * @param applicationId application id
     * @return true if successfully writen
     */
    public boolean writeAsRestoreAndApply(Structure members, String exportDir,
                                          String xmlExportFile, String tCLExportFile, int applicationId) {
        try {
            mapStructs = new HashMap();
            list = new LinkedList();
            
            initFile(exportDir, tCLExportFile);
            init(members, applicationId);
            XMLExporter xe = new XMLExporter();
           xe.exportStructure(members, exportDir, xmlExportFile);
            // The script uses $appId, which must be defined in Tcl before it runs; applicationId
            // is not written out. The XML file name is written without exportDir.
            String sharedHandle=setName(members.getName());
            list.add(sharedHandle);
            psDest.println("set " + sharedHandle + " [ restoreFromXml " + "\"" +
                                       xmlExportFile + "\"" + " $appId ]");
            // Unlike close, this apply command is not commented out.
            psDest.println("smbPerform \"OperationName\" " + "$" + sharedHandle + " $appId");
            list=null;
            mapStructs=null;
            psDest.close();
            if (psDest.checkError()) return false;

            return true;
        } catch (Exception e) {
            if (psDest != null) psDest.close();
            e.printStackTrace();
        }
        return false;
    }


   

    private void writeCreateNewPC(String var, String schemaName, String parentVar, String type) {
        StringBuffer sb = new StringBuffer("set " + var + " [smbCreate " + "\"" + type + "\"]");
        psDest.println(sb);
    }

    private void writeIndexedProperty(String var, Property prop, int index) {
        StringBuffer sb = new StringBuffer("smbSet $" + var + " " + prop.getPropertyInfo().getName()
                                                                      + " " + index + " " + "\"" + TCLExporter.quote(prop.getValue(index)) + "\"");
        psDest.println(sb);
    }

    private void writeOneProperty(String var, Property prop) {
        StringBuffer sb = new StringBuffer("smbSet $" + var + " " + "\"" + prop.getPropertyInfo().getName()
                                                                      + "\" " + "\"" + TCLExporter.quote(prop.getValue()) + "\"");
        psDest.println(sb);
    }
     /**
     * Writes all properties that differ from their default value to the
     * PrintStream.
     *
     * @param str
     * @param var
     */
    private void writeProperties(Structure str, String var) {
        for (Iterator it = str.getPropertyIterator(); it.hasNext(); ) {
            Property prop = (Property)(it.next());
            // Any count other than 1, including 0, takes the indexed path. Every element is
            // compared with the single default value.
            if (prop.getNoOfValues() != 1) {
                for (int i = 0; i < prop.getNoOfValues(); i++) {
                    String propValue = prop.getValue(i);
                    String defaultValue = prop.getPropertyInfo().getDefaultValue();
                    
                    // The comparison is textual, so a numerically equal value in a different form,
                    // such as "0.0" against "0", is still written.
                    if (!propValue.equals(defaultValue)) {
                        writeIndexedProperty(var, prop, i);
                    }
                }
            } else {
                String propValue = prop.getValue();
                String defaultValue = prop.getPropertyInfo().getDefaultValue();
                if (!propValue.equals(defaultValue)) {
                    writeOneProperty(var, prop);
                }
            }
        }
        psDest.println("");
    }

       /**
     * Writes the given Structure to the PrintStream. Recursively calls on each
     * contained Structure.
     * Writing is as follows
     * - write this structure name
     *     - write each of its non-default properties
     * - for each contained Structure
     *     - write contained structure, recursively
     * A structure that was already written is added as a reference instead.
     *
     * @param str
     * @param shareVar handle of the parent, null for the root
     */
    private void writeRecursively(Structure str, String shareVar) {
        String strName = setName(str.getName());
        String schemaName = str.getStructureTemplate().getSchema().getName();
        String strType = str.getType();
        String custVar=null;

        if (shareVar == null) {
                psDest.println("# Construct configuration tree and set properties");
        }

        // The structure is recorded before its children are visited. A structure reached again
        // through another parent, or through a cycle, is emitted as a reference, which also stops
        // the recursion.
        if (!mapStructs.containsKey(str)) {
            // A structure of the same name under another parent gets a numbered variable.
            for (int n = 1; mapStructs.containsValue(strName); n++) {
                strName = setName(str.getName()) + "_" + n;
            }
            mapStructs.put(str, strName);
            
            if(shareVar == null){
                writeCreateNewPC(strName, schemaName, shareVar, strType);
            }else{
                writeAppendNewPC(strName, shareVar, schemaName, strType);
            }
            list.add(strName);
            writeProperties(str, strName);
            for (Iterator it = str.getContainerIterator(); it.hasNext(); ) {
                Structure child = (Structure)(it.next());
                writeRecursively(child, strName);
            }
        } else {
            // shareVar is never null here, because the root is always new on its first visit.
            writeReference(str, (String) mapStructs.get(str), shareVar);
        }
    }

    private void writeReference(Structure str, String strName, String shareVar) {
        psDest.println("# adding reference for PropertyContainer with multiple parents");
        StringBuffer sb = new StringBuffer("smbAppend $" + shareVar + " $" + strName);
        psDest.println(sb);
    }
    
}
