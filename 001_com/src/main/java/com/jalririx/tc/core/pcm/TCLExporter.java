/*
 * Writes a Tcl script that rebuilds a Structure tree, or one that restores the tree from an
 * exported XML file and applies it. exportAsTCLScript opens the file, writes a setup header and
 * walks the tree depth-first to emit container creation and non-default property values. It ends
 * with a view command and a footer of commented-out apply and release lines. mapStructs maps each
 * written Structure to its Tcl variable, so a structure reached from a second parent is linked
 * rather than recreated; list keeps the variable names in creation order, with the root first.
 * Both public methods reset these fields, and printing needs psDest to have been set by initFile.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.api.Api;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TCLExporter {
    private static final int            OUTPUT_BUF_SIZE    = 1024;
    private static final String         INDENT_TEXT        = "  ";
    private static final String         LINE_SEPARATOR     = System.
        getProperty("line.separator");
    /**
     * Each written Structure to its Tcl variable name; within one export no two keys share a
     * value.
     */
    private Map                         mapStructs;
    private java.io.PrintStream         psDest;
    /**
     * Tcl variable names in the order their containers were created; index 0 is the root, which
     * show and close read.
     */
    private List                        list;
    private int                         applicationId = 0;

    public TCLExporter() {
    }

    /**
    * Write footer information and release the acquired handles
    */
    private void close(String varName) {
        // The apply command is written commented out, so running the script only builds and shows
        // the configuration.
        psDest.println("# Uncomment to apply the config");
        psDest.println(
            "#applyConfigurationEvenIfLockedAndWait $" + varName + " $appId");
        psDest.println("");

        eraseMemory();
    }

    /*
    * Display the configuration
    */
    private void show(String structname) {
        psDest.println("# Display the entire configuration");
        psDest.println("viewPC $" + structname);
        psDest.println("");
    }

    private void eliminateIndividual(String varName) {
        // Release lines are also written commented out.
        psDest.println("#freeHandle $" + varName);
    }

    /*
    * Deallocate the memory acquired to create the PC structure
    */
    private void eraseMemory() {
        String              varName;
        psDest.println("# Memory management: release all acquired handles");

        // Empties list front to back, giving one freeHandle line per created container in creation
        // order.
        while(!list.isEmpty()) {
            varName = (String)list.remove(0);
            eliminateIndividual(varName);
        }
    }

    /**
    * Write complete config in .tcl format.
    *
    * return false if an exception occured, otherwise true.
    */
    public boolean exportAsTCLScript(Structure struct, String path,
                               String fname, int appId) {
        try {
            mapStructs = new HashMap();
            list         = new LinkedList();

            // If the file cannot be opened, initFile leaves psDest null, and the first println in
            // init throws, which the catch turns into false.
            initFile(path, fname);
            init(struct, appId);

            // create a structure tree and set properties
            writeRecursively(struct, null);

            // display
            show((String)list.get(0));

            // clean up allocated memory
            close((String)list.get(0));

            // close has already emptied list; PrintStream hides write errors, so checkError after
            // closing is the only sign that a write failed.
            psDest.close();
            if(psDest.checkError()) {
                return false;
            }
            list         = null;
            mapStructs   = null;
        } catch(Exception e) {
            // psDest is null when the file never opened; otherwise it is closed here so a failure
            // mid-write does not leave the file open.
            if(psDest != null) {
                psDest.close();
            }
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Header commands only; the script obtains its own appId when run, through
     * getTestCenterUniqueID, and later commands pass it as $appId.
     */
    private void init(PropertyContainer struct, int appId) {
        psDest.println("# Initialize the SmartLib Enhancements");
        psDest.println("initWithoutDatabase");
        psDest.println("");

        psDest.println("# Obtain Id");
        psDest.println("set appId [getTestCenterUniqueID YourScriptNameHere]");
        psDest.println("");

        // set logging filters
        psDest.println("# Set log filter");
        psDest.println("setLogFilter \"level=*\"");
        psDest.println("");
    }

    /*
    * initFile
    */
    private void initFile(String path, String fname) {
        try {
            // Opens with the platform default encoding and no autoflush; on failure psDest becomes
            // null, and the caller's next println turns that into an exception.
            FileOutputStream    fos = new FileOutputStream(path + fname);
            psDest   = new java.io.PrintStream(new
                                               BufferedOutputStream(fos,
                                                   OUTPUT_BUF_SIZE),
                                               false);
        } catch(Exception e) {
            psDest = null;
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        Api.initWithoutDatabase();

        // Restores test.xml and writes both kinds of script into the current directory.
        Structure strut            = (Structure)Api.restoreFromXml("test.xml", 1);

        TCLExporter tclt             = new TCLExporter();

        String testxmlfile  = "";
        tclt.writeAsRestoreAndApply(strut, testxmlfile, "testxml.xml", "testxml.tcl",
                                    1);
        tclt.exportAsTCLScript(strut, "", "test.tcl", 1);
    }

    private String setName(String s) {
        // Only spaces become underscores: "Port A" gives Port_A, and all other characters pass
        // into the variable name unchanged.
        return s.replace(' ', '_');
    }

    /**
    * Writes a new propertycontainer.
    */
    private void writeAppendNewPC(String var_name, String parent, String schema,
                                  String type) {
            // Creates the container under the parent's variable and stores the new handle in
            // var_name.
            StringBuffer        sb     =
            new StringBuffer("set " + var_name + " [appendNewContainer $" +
                             parent +
                             " \"" + schema + "\" \"" + type + "\" $appId]");
            psDest.println(sb);
    }

    /*
    * Write Complete config
    *
    * Instead of writing the entire content of the config file in the .tcl,
    * export it to XML and restore it from there
    */
    public boolean writeAsRestoreAndApply(Structure struct, String path,
                               String xmlFName, String tclFName, int appId) {
        try {
            mapStructs = new HashMap();
            list         = new LinkedList();

            initFile(path, tclFName);
            init(struct, appId);

            // The structure goes to the XML file; the script only restores it by file name and
            // applies it, with no per-property commands.
            XMLExporter       xmlExporter = new XMLExporter();
                                xmlExporter.exportStructure(struct, path, xmlFName);

            String var_name = setName(struct.getName());
            list.add(var_name);
              psDest.println("set " + var_name + " [ restoreFromXml \"" +
                         xmlFName +
                         "\" $appId ]");

          // Unlike exportAsTCLScript, the apply line here is live, and there is no view or release
          // footer.
          psDest.println("applyConfigurationEvenIfLockedAndWait $" + var_name +
                         " $appId");

                    list      = null;
            mapStructs   = null;
            psDest.close();
            if(psDest.checkError()) {
                return false;
            }
        } catch(Exception e) {
            if(psDest != null) {
                psDest.close();
            }
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
    * Writes a new propertycontainer.
    */
    private void writeCreateNewPC(String var_name, String schema, String parent,
                                  String type) {
        // Used only for the root: a standalone container built from type and schema; parent is
        // accepted but not written.
        StringBuffer        sb     =
            new StringBuffer("set " + var_name +
                             " [createPropertyContainer \"" + type + "\"" +
                             " \"" +
                             schema + "\" $appId]");
        psDest.println(sb);
    }

    /**
    * Backslash-escapes the characters that Tcl substitutes inside double quotes.
    */
    static String quote(String s) {
        // a$b[1] becomes a\$b\[1\], so Tcl passes the value literally instead of substituting a
        // variable or a command.
        StringBuffer        sb     = new StringBuffer();
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c == '\\' || c == '"' || c == '$' || c == '[' || c == ']') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
    * Writes value of the Indexed Property into .tcl format.
    */
    private void writeIndexedProperty(String pcvar, Property prop, int i) {
        // The property name and index are written bare; only the value is quoted and escaped.
        StringBuffer        sb     =
            new StringBuffer("setIndexedPropertyValueByName $" + pcvar + " " +
                             prop.getPropertyInfo().getName() + " " +
                             i + " " +
                             "\"" + quote(prop.getValue(i)) + "\"" + " $appId");
        psDest.println(sb);
    }

    /**
    * Writes value of the Property except the Indexed Property into .tcl format.
    */
    private void writeOneProperty(String pcvar, Property prop) {
        StringBuffer        sb     =
            new StringBuffer("setPropertyValueByName $" + pcvar + " \"" +
                             prop.getPropertyInfo().getName() + "\" " +
                             "\"" + quote(prop.getValue()) + "\"" + " $appId");
        psDest.println(sb);
    }

// write properties { -----------------------------------------------------
    private void writeProperties(Structure struct, String var_name) {
        Property            prop;

        for(Iterator it = struct.getPropertyIterator(); it.hasNext(); ) {
            prop      = (Property)it.next();

            // Any count other than one, zero included, takes the indexed path; with zero values
            // nothing is written.
            if(prop.getNoOfValues() != 1) {
                //Property is an indexed Property
                for(int i = 0; i < prop.getNoOfValues(); i++) {
                    // Values equal to the property's default are skipped, so the script sets only
                    // what differs from the defaults.
                    if(!prop.getValue(i).equals(prop.getPropertyInfo().
                                                getDefaultValue())) {
                        writeIndexedProperty(var_name, prop, i);
                    }
                }
            } else if(!prop.getValue().equals(prop.getPropertyInfo().
                                              getDefaultValue())) {
                writeOneProperty(var_name, prop);
            }
        }

        //add LINE_SEPARATOR
         psDest.println("");
    }


    // } write properties

    /**
    * Write Complete config
    */
    private void writeRecursively(Structure struct, String parent)  {
        String              var_name = setName(struct.getName());
        String              schema   = struct.getStructureTemplate().getSchema()
            .getName();
        String              type     = struct.getType();
        String              ref_pcvar = null;

                           // The heading is printed once, by the root call.
                           if(parent ==
          null) {         psDest.println(
            "# Construct configuration tree and set properties");  }

        // A Structure already written under another parent gets only an appendChild to this
        // parent; its properties and children are not written again.
        if(mapStructs.containsKey(struct)) {
            writeReference(struct, (String) mapStructs.get(struct), parent);
        } else {
            // A structure of the same name under another parent gets a numbered variable.
            for(int n = 1; mapStructs.containsValue(var_name); n++) {
                // A second "Port A" becomes Port_A_1 and a third Port_A_2; the loop keeps counting
                // past any name that is already taken.
                var_name = setName(struct.getName()) + "_" + n;
            }
            mapStructs.put(struct, var_name);

            if(parent == null) {
                // Only the root is created standalone; every other container is appended to its
                // parent's variable, which this depth-first walk has already written.
                writeCreateNewPC(var_name, schema, parent, type);
            } else {
                writeAppendNewPC(var_name, parent, schema, type);
            }

            // Added right after the create line, so list keeps creation order for the release
            // footer.
            list.add(var_name);
            writeProperties(struct, var_name);

            // Children follow the parent's properties, depth-first, each appended to this
            // container's variable.
            for(Iterator itS = struct.getContainerIterator(); itS.hasNext(); ) {
                writeRecursively((Structure)itS.next(), var_name);
            }
        }
    }

    /**
     * Links the existing variable as a child of parent; no new handle is created, so nothing is
     * added to list.
     */
    private void writeReference(Structure struct, String var_name, String parent) {
        psDest.println(
        "# adding reference for PropertyContainer with multiple parents");

        StringBuffer        sb = new StringBuffer("appendChild $" + parent +
                                                  " $" + var_name);
        psDest.println(sb);
    }
}
