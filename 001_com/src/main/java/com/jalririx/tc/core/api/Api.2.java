package com.jalririx.tc.core.api;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.VersionInfo;
import com.jalririx.tc.core.ch.CommandHandler;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.TCIOException;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.CardCapabilityFile;
import com.jalririx.tc.core.pcm.DbAction;
import com.jalririx.tc.core.pcm.DbConnection;
import com.jalririx.tc.core.pcm.DbQuery;
import com.jalririx.tc.core.pcm.HTMLExporter;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.pcm.TCLExporter;
import com.jalririx.tc.core.pcm.XMLDTDExporter;
import com.jalririx.tc.core.pcm.XMLExporter;
import com.jalririx.tc.core.pcm.XMLSAXImporter;
import com.jalririx.tc.core.pcm.test.TestSchema;
import com.jalririx.tc.core.translator.CurrentConfiguration;
import com.jalririx.tc.core.translator.Translator;
import com.jalririx.tc.ui.core.PCViewerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class creates the API for our first database-aware(hopefully)
 * version.
 * This is the real "basement level" code.  Everything else
 * can be done with wrappers to get more specific, but this is
 * raw interfacing to the PCM.
 *
 */

public class Api {
    /**
     * Both are built together at the end of initializeStructures and stay null until it succeeds.
     */
    private static CurrentConfiguration currentConfig;
    private static Translator translator;

    ////////////////////////////////////////////////
    //
    // "init" s - Initialization functions
    //
    ////////////////////////////////////////////////


    /**
     * This does all of the necessary initializations:
     * Database, PC structures, etc.  Must be called first.
     */
    public static void init(String name,String user,String pass) {
        // The native library is loaded first; a load failure is only logged and the remaining
        // steps still run.
        loadLibrary();
        // Database setup runs before the structures, so initializeStructures finds sctSingleton
        // already holding a connection and initializes the array-property table.
        initializeDatabase(name,user,pass);
        initializeStructures();
    }

    /**
     *
     * Call this to init the test center when there's no database
     * present.
     */
    public static void initWithoutDatabase() {
        // Without a database, sctSingleton is still null here and initializeStructures creates it.
        loadLibrary();
        initializeStructures();
    }

    /**
     * For LayersTwoAndThree support, we need to tell the backend
     * that it is supporting LayersTwoAndThree.
     */
    public static void initL2() {
        loadLibrary();
        // The backend flag is published as the system property "L2" with value "true". No schema
        // or current configuration is set up here.
        System.setProperty("L2","true");
    }

    public static void tcShutdown() {
        try {
            // Any exception from the disconnect is logged and swallowed, so shutdown continues.
            ControllerCache.getSystem().disconnect();
        } catch(Exception e) {
            Log.write("Failed to disconnect from SmartBits",
                           "level=error");
            e.printStackTrace();
        }
    }

    /**
     * This is mainly used by the tests to disable
     * optimization on the result pull.
     * @param val True to have the Translator only pull
     * the results we've configured for.  False to pull
     * all results for a service.
     */
    public static void enableOptimization(boolean val) {
        // initializeStructures resets this to true, so a value set before init is overwritten.
        Translator.enableOptimization(val);
    }

    public static void connectToDatabase(String name,String user,String pass) {
        initializeDatabase(name,user,pass);

        // Schemas loaded before a connection existed do not hold one, so each loaded schema is
        // given the schema table's connection. The array-property table initialize step that
        // initializeStructures runs is not repeated here.
        Iterator iter = sctSingleton.getSchemaNameIterator();
        while(iter.hasNext()) {
             String schemaName = (String)iter.next();
             Schema s = sctSingleton.get(schemaName);
             s.setDbConnection(sctSingleton.getDbConnection());
        }
    }

    ////////////////////////////////////////////////
    //
    // "non-PC" functions:  Utility functions.
    //
    ////////////////////////////////////////////////

    /**
     * This function collects a unique TestCenter ID.
     * @return A TestCenter-unique ID.
     */
    public static int getTestCenterUniqueID(String user) {
        return TCIDGenSerialized.getInstance().getNewID(user);
    }

    /**
     * Resolve an ID back to a UserName.
     *
     */
    public static String getUserName(int id) {
        return TCIDGenSerialized.getInstance().getUserName(id);
    }

    /**
     * Get the SchemaTable in use.  When the database configuration
     * has to be changed, get the SchemaTable and do it with that.
     */
    public static SchemaTable getSchemaTable() {
        return sctSingleton;
    }

    ////////////////////////////////////////////////
    //
    // PropertyContainer and PropertyIterator functions
    //
    ////////////////////////////////////////////////

    /**
     * Load the native "tc" library.
     *
     */
    private static void loadLibrary() {
        try {
            // The platform maps "tc" to its library file name, such as tc.dll on Windows. A
            // failure is caught as Error and only logged, so init carries on and a later call to
            // getThisDone throws UnsatisfiedLinkError.
            System.loadLibrary("tc");
        } catch(java.lang.Error e){
            Log.write("Can't load tc.dll from Api: Set PATH env. variable pointing to the directory where tc.dll exists. "
                             + e.getMessage(), "level=error");
        }
    }

    private static void initializeDatabase(String m_serverDb,String m_userName,String m_password) {
        try {
              // Loading a driver class lets it register with the JDBC DriverManager. If either
              // class is missing, the exception skips every step after it, including the schema
              // table setup.
              Class.forName("postgresql.Driver");
              Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

              // sctSingleton is assigned here only after both driver classes have loaded.
              sctSingleton = SchemaTable.getInstance();

             sctSingleton.setDbLocation(m_serverDb,m_userName,m_password);

             DbConnection conn = sctSingleton.getDbConnection();

             /// make the Structure_Order table if it is missing.
             DbQuery  dbquery = new DbQuery(conn);
             DbAction dbaction = new DbAction(conn);
             if(!dbquery.perform("SELECT * FROM Structure_Order;").next()){
                 dbaction.perform("CREATE TABLE Structure_Order (ParentType VARCHAR(30), ChildType VARCHAR(30), ParentId VARCHAR, ChildId VARCHAR, ChildOrder NUMERIC); ");
                 Log.write("Table Structure_Order created", "");
             }

             // The array-property table is given the same connection as the schema table.
             sctSingleton.getPropArrayTable().setDbConnection(sctSingleton.getDbConnection());
        } catch(Exception e) {
            Log.write(e.toString(), "level=error");
            e.printStackTrace();
        }
    }

    private static void initializeStructures() {
        try {
             // Every structure init turns optimization back on, so enableOptimization(false) only
             // takes effect when called after init.
             Translator.enableOptimization(true);
             if(sctSingleton == null)
                   sctSingleton = SchemaTable.getInstance();

             // add returns the loaded schema's name or null; a null is only logged and setup
             // continues.
             String schemaName = sctSingleton.add("Schema.xml");

              // create a table in data base containing array properties
              if(sctSingleton.getDbConnection() != null)
                     SchemaTable.getInstance().getPropArrayTable().initialize();

             if(schemaName != null)
                 Log.write("Successfully loaded schema '" + schemaName + "'.", "level=debug");
             else
                 Log.write("Unable to load schema from Schema.xml.", "level=error");

             // create storage for the current configuration info ...
             PropertyContainer is = ((Schema)sctSingleton.get("TestConfig")).createStructure("SavedTestConfigInfo",-2);
             is.setName("Current Configuration");

             if(is == null) {
                 Log.write("Couldn't create the 'SavedTestConfigInfo' structure", "level=translator");
                 System.exit(1);
             }
             is.setEventGenerationEnabled(true, 1);
             // currentConfig and translator are assigned only after every earlier step succeeds.
             // Any exception is logged at the catch and leaves both null, so
             // getCurrentConfiguration then throws and the EvenIfLocked calls return 0.
             currentConfig = new CurrentConfiguration(is);
             // The translator works on the same schema table and current configuration that
             // getCurrentConfiguration exposes.
             translator = new Translator (currentConfig, sctSingleton);
        } catch(Exception e) {
            Log.write(e.toString(), "level=error");
            e.printStackTrace();
        }
    }
    /**
     * Returns the current configuration PropertyContainer.
     */
    static public PropertyContainer getCurrentConfiguration() {
        // Throws NullPointerException if structure init never completed, because currentConfig is
        // then null.
        return currentConfig.get();
    }
    /**
     * Declared after the methods that use it; its null initializer still runs at class
     * initialization, before any static method, so the placement has no effect.
     */
    private static SchemaTable sctSingleton = null;
    /**
     * Apply a configuration.
     *
     * Currently does nothing and always returns 0.
     *
     * @param newConfig The configuration
     * @return 0
     */
    static public int applyConfiguration(PropertyContainer newConfig,int refid) {
        return (0) ;
    }

    /**
     * Apply a configuration even if you are not the lock holder !!
     * @param newConfig The configuration
     * @return An ID of the configuration change, for use in "waitConfig"
     */
    static public int applyConfigurationEvenIfLocked (PropertyContainer newConfig, int refid) {
        int id = 0;
        try {
            // Any exception from the Translator, including a NullPointerException when structure
            // init never built it, is logged and leaves id at 0; the AndWait variants treat 0 as
            // nothing to wait for.
            id= translator.applyConfigurationEvenIfLocked (newConfig, refid);
         }
        catch (Exception e) {
            Log.write("Error in Api::applyConfigurationEvenIfLocked. Description: " + e.getMessage(), "level=error");
            e.printStackTrace();
        }
        return id;
    }


    /**
     * Blocking calls
     * Will return only when event received for specific config started.
     * Use this API if you want to wait on specific config 
     *  
     * @param : Same as above.
     */
    static public int applyConfigurationAndWait(PropertyContainer newConfig,int refid) {
        int id;
        id = applyConfiguration (newConfig,refid);
        // applyConfiguration always returns 0, so this test is false and the method returns 0 at
        // once without waiting. Only a positive id starts a wait.
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

    /**
     * Blocking calls
     * Will return only when event received for specific config started.
     * Use this API if you want to wait on specific config 
     *  
     * @param : Same as above.
     */
    static public int applyConfigurationEvenIfLockedAndWait (PropertyContainer newConfig, int refid) {
        int id;
        id = applyConfigurationEvenIfLocked (newConfig, refid);
        // waitConfig only runs for a positive id handed back by the Translator; a failed or
        // refused change returns 0 without blocking.
        if (id > 0)
            waitConfig(id, refid);
        return (id);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int applyConfigurationWoId (PropertyContainer newConfig) {
        int refid = 0;
        return applyConfiguration (newConfig, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int applyConfigurationEvenIfLockedWoId (PropertyContainer newConfig) {
        int refid = 0;
        return applyConfigurationEvenIfLocked(newConfig, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */

    static public int applyConfigurationWoIdAndWait (PropertyContainer newConfig) {
        int refid = 0;
        return applyConfigurationAndWait (newConfig, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int applyConfigurationEvenIfLockedWoIdAndWait (PropertyContainer newConfig) {
        int refid = 0;
        return applyConfigurationEvenIfLockedAndWait (newConfig, refid);
    }



    /**
     * Add to a configuration.
     *
     * Currently does nothing and always returns 0.
     *
     * @param target The target
     * @param newContainer The container, preloaded with whatever you want
     *
     * @see Api#applyConfiguration
     */
    static public int addToConfiguration(PropertyContainer target,PropertyContainer newContainer, int refid) {
        return (0) ;
    }

    /**
     * Add to a configuration even if you are not the lock holder !!
     * @param :Same as above 
     */
    static public int addToConfigurationEvenIfLocked(PropertyContainer target,PropertyContainer newContainer, int refid) {
        int id = 0;
        try {
            // Same contract as applyConfigurationEvenIfLocked: any exception is logged and id
            // stays 0.
            id = translator.addToConfigurationEvenIfLocked(target,newContainer, refid);
        }
        catch (Exception e) {
            Log.write("Error in Api::addToConfigurationEvenIfLocked. Description: " + e.getMessage(), "level=error");
            e.printStackTrace();
        }
        return id;
    }

   /**
     * Blocking calls
     * Will return only when event received for specific config started.
     * Use this API if you want to wait on specific config 
     *  
     * @param : Same as above.
     */
    static public int addToConfigurationAndWait (PropertyContainer target,PropertyContainer newContainer, int refid) {
        int id;
        id = addToConfiguration (target, newContainer, refid);
        // addToConfiguration always returns 0, so no wait happens and 0 is returned.
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

   /**
     * Blocking calls
     * Will return only when event received for specific config started.
     * Use this API if you want to wait on specific config 
     *  
     * @param : Same as above.
     */
    static public int addToConfigurationEvenIfLockedAndWait(PropertyContainer target,PropertyContainer newContainer, int refid) {
        int id;
        id = addToConfigurationEvenIfLocked(target, newContainer, refid);
        if(id > 0)
            waitConfig(id, refid);
        return (id);  
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int addToConfigurationWoId(PropertyContainer target,PropertyContainer newContainer) {
        int refid = 0;
        return addToConfiguration(target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int addToConfigurationEvenIfLockedWoId(PropertyContainer target,PropertyContainer newContainer) {
         int refid = 0;
         return addToConfigurationEvenIfLocked(target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int addToConfigurationWoIdAndWait(PropertyContainer target,PropertyContainer newContainer) {
        int refid = 0;
        return addToConfigurationAndWait (target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int addToConfigurationEvenIfLockedWoIdAndWait(PropertyContainer target,PropertyContainer newContainer) {
        int refid = 0;
        return addToConfigurationEvenIfLockedAndWait (target, newContainer, refid);
    }

    /**
     * Update a configuration.
     *
     * Currently does nothing and always returns 0.
     *
     * @return 0
     */
    static public int updateConfiguration(PropertyContainer target,PropertyContainer newContainer, int refid) {
        return (0) ;
    }

    /**
     * Update a configuration even if you are not the lock holder !!
     * @param :Same as above 
     */
    static public int updateConfigurationEvenIfLocked(PropertyContainer target,PropertyContainer newContainer, int refid) {
        int id = 0;
        try {
            // Same contract as applyConfigurationEvenIfLocked: any exception is logged and id
            // stays 0.
            id=translator.updateConfigurationEvenIfLocked(target,newContainer, refid);
        }
        catch (Exception e) {
            Log.write("Error in Api::updateConfigurationEvenIfLocked. Description: " + e.getMessage(), "level=error");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Blocking calls
     * Will return only when update event received 
     *  
     * @param : Same as above.
     */ 
    static public int updateConfigurationAndWait(PropertyContainer target,PropertyContainer newContainer, int refid) {
        int id;
        id = updateConfiguration (target, newContainer, refid);
        // updateConfiguration always returns 0, so no wait happens and 0 is returned.
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

    /**
     * Blocking calls
     * Will return only when update event received 
     *  
     * @param : Same as above.
     */ 
    static public int updateConfigurationEvenIfLockedAndWait(PropertyContainer target,PropertyContainer newContainer, int refid) {
         int id;
        id = updateConfigurationEvenIfLocked (target, newContainer, refid);
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int updateConfigurationWoId(PropertyContainer target,PropertyContainer newContainer) {
        int refid = 0;
        return updateConfiguration (target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int updateConfigurationEvenIfLockedWoId(PropertyContainer target,PropertyContainer newContainer) {
         int refid = 0;
         return updateConfigurationEvenIfLocked (target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int updateConfigurationWoIdAndWait(PropertyContainer target,PropertyContainer newContainer) {
        int refid = 0;
        return updateConfigurationAndWait (target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */
    static public int updateConfigurationEvenIfLockedWoIdAndWait(PropertyContainer target,PropertyContainer newContainer) {
         int refid = 0;
         return updateConfigurationEvenIfLockedAndWait (target, newContainer, refid);

    }

    /**
     * Remove from configuration.
     *
     * Currently does nothing and always returns 0.
     *
     * @return 0
     *
     */
    static public int deleteFromConfiguration(PropertyContainer target, int refid) {
        return (0) ;
    }

    /**
     * Delete from a configuration even if you are not the lock holder !!
     * @param :Same as above 
     */
    static public int deleteFromConfigurationEvenIfLocked(PropertyContainer target, int refid) {
        int id=0;
        try {
            // Same contract as applyConfigurationEvenIfLocked: any exception is logged and id
            // stays 0.
            id = translator.deleteFromConfigurationEvenIfLocked(target, refid);
        }
        catch (Exception e) {
            Log.write("Error in Api::deleteFromConfigurationEvenIfLocked. Description: " + e.getMessage(), "level=error");
            e.printStackTrace();
        }
        return id;
    }


    /**
     * Blocking calls
     * Will return only when event delete received 
     *  
     * @param : Same as above.
     */ 
    static public int deleteFromConfigurationAndWait(PropertyContainer target, int refid) {
        int id;
        id = deleteFromConfiguration (target, refid);
        // deleteFromConfiguration always returns 0, so no wait happens and 0 is returned.
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

    /**
     * Blocking calls
     * Will return only when event delete received 
     *  
     * @param : Same as above.
     */ 
    static public int deleteFromConfigurationEvenIfLockedAndWait (PropertyContainer target, int refid) {
        int id;
        id = deleteFromConfigurationEvenIfLocked(target, refid);
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

  /** 
      * Same as above but refid assumed to be 0
      */

    static public int deleteFromConfigurationWoId (PropertyContainer target) {
        int refid = 0;
        return deleteFromConfiguration(target, refid);
    }

  /** 
      * Same as above but refid assumed to be 0
      */

    static public int deleteFromConfigurationEvenIfLockedWoId (PropertyContainer target) {
        int refid = 0;
        return deleteFromConfigurationEvenIfLocked (target, refid);
    }


  /** 
      * Same as above but refid assumed to be 0
      */


    static public int deleteFromConfigurationWoIdAndWait (PropertyContainer target) {
        int refid = 0;
        return deleteFromConfigurationAndWait (target, refid);
    }

  /** 
      * Same as above but refid assumed to be 0
      */

    static public int deleteFromConfigurationEvenIfLockedWoIdAndWait (PropertyContainer target) {
         int refid = 0;
         return deleteFromConfigurationEvenIfLockedAndWait (target, refid);
    }



    /**
     * Replace in configuration.
     *
     * Currently does nothing and always returns 0.
     *
     * @return 0
     *
     */
    static public int replaceInConfiguration(PropertyContainer target,PropertyContainer newContainer, int refid) {
        return (0) ;
    }

    /**
     * Replace in a configuration even if you are not the lock holder !!
     */
    static public int replaceInConfigurationEvenIfLocked(PropertyContainer target,PropertyContainer newContainer, int refid) {
        int id=0;
         try {
            // Same contract as applyConfigurationEvenIfLocked: any exception is logged and id
            // stays 0.
            id = translator.replaceInConfigurationEvenIfLocked(target,newContainer, refid);
         }
         catch (Exception e) {
            Log.write("Error in Api::replaceInConfigurationEvenIfLocked. Description: " + e.getMessage(), "level=error");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Blocking calls
     * Will return only when event replace received 
     *  
     * @param : Same as above.
     */ 
    static public int replaceInConfigurationAndWait(PropertyContainer target, PropertyContainer newContainer, int refid) {
        int id;
        id = replaceInConfiguration (target, newContainer, refid);
        // replaceInConfiguration always returns 0, so no wait happens and 0 is returned.
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

    /**
     * Blocking calls
     * Will return only when event replace received 
     *  
     * @param : Same as above.
     */ 
    static public int replaceInConfigurationEvenIfLockedAndWait (PropertyContainer target, PropertyContainer newContainer, int refid) {
        int id;
        id = replaceInConfigurationEvenIfLocked(target, newContainer, refid);
        if(id > 0)
            waitConfig(id, refid);
        return (id);
    }

  /** 
      * Same as above but refid assumed to be 0
      */

    static public int replaceInConfigurationWoId (PropertyContainer target, PropertyContainer newContainer) {
        int refid = 0;
        return replaceInConfiguration(target,newContainer, refid);
    }

   /** 
      * Same as above but refid assumed to be 0
      */

    static public int replaceInConfigurationEvenIfLockedWoId (PropertyContainer target, PropertyContainer newContainer) {
        int refid = 0;
        return replaceInConfigurationEvenIfLocked(target, newContainer, refid);
    }


  /** 
      * Same as above but refid assumed to be 0
      */


    static public int replaceInConfigurationWoIdAndWait (PropertyContainer target, PropertyContainer newContainer) {
        int refid = 0;
        return replaceInConfigurationAndWait (target, newContainer, refid);
    }

    /** 
      * Same as above but refid assumed to be 0
      */

    static public int replaceInConfigurationEvenIfLockedWoIdAndWait (PropertyContainer target, PropertyContainer newContainer) {
         int refid = 0;
         return replaceInConfigurationEvenIfLockedAndWait (target, newContainer, refid);
    }

    /**
     * Set controller timeout.
     *
     * This function is used to set timeout value of a controller
     * when we know that the controller is going to return the
     * command result when it is done after sometime..
     *
     * @param controller The Controller PropertyContainer
     * @param timeout The timeout to set
     *
     */

    static public void setControllerTimeout(PropertyContainer controller,
                                                        long timeout)
    {
        Controller smc = getControllerFromContainer(controller);
        // A container that resolves to no controller is ignored without logging.
        if(smc != null)
            smc.setTimeout(timeout);
    }

    static private Controller getControllerFromContainer(PropertyContainer inputController)
    {
        Controller smc = null;

        // Only a container of type "Controller" qualifies. Its first "EthernetConfig" child
        // supplies the "address" property, and any later such children are ignored; the result is
        // null when any step is missing.
        if(inputController != null && inputController.getType().equals("Controller")) {
            //find the controller's EthernetConfig child.
            PropertyContainer coup = null;
            Iterator iter =
                 inputController.getContainerIteratorByType("EthernetConfig");
            if (iter.hasNext()) {
                coup = (PropertyContainer) iter.next();
            }

            if (coup != null) {
                Property con = coup.getProperty("address");
                if (con != null) {
                  String ipaddr = con.getValue();
                  // The controller is looked up in the shared cache by that address.
                  smc = ControllerCache.getControllerAt(
                          new IPConnection(ipaddr));
                }
            }
        }
        return smc;
    }

    /**
     * Sends bytes to a controller as one raw command and returns the number to read its reply
     * with. timeout goes straight to the controller call.
     */
    static public int writeRawCommand(Controller smc,byte[] message, int timeout)
    {
        // Integer.MIN_VALUE is the "nothing sent" marker; it is returned when message or
        // controller is null or the write throws, and readRawCommand rejects it.
        int sNo = Integer.MIN_VALUE;
        if(message != null)
        {
            if(smc != null)
            {
                char[] charArray = new char[message.length];
                for (int i = 0; i < charArray.length ; i++)
                {
                    charArray[i] = (char)(((int) message[i]) & 0xFF);
                }
                String[] msgStr = {new String(charArray)};

                try {
                    // The controller's own serial number is passed along with the single-element
                    // command array; the returned value is the number to hand to readRawCommand.
                    sNo = smc.writeRawCommand(msgStr, null,
                                          smc.getSerialNumber(), timeout);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.write("Api.writeRawCommand() :: Error "
                                                +e.getMessage(),"level=error");
                }
            }
            else
            {
                Log.write("Api:writeRawCommand , NULL controller","level=error") ;
            }
        }
        else
        {
            Log.write("Api:writeRawCommand , NULL message","level=error") ;
        }

        return sNo;
    }

    /**
     * Reads the reply for a number returned by writeRawCommand; returns null on bad input or any
     * failure.
     */
    static public byte[] readRawCommand(Controller smc, int sNo)
    {
        String message = null;
        byte[] messageBytes = null;
        // Integer.MIN_VALUE is the marker writeRawCommand returns when nothing was sent.
        if(sNo != Integer.MIN_VALUE)
        {
            if(smc!= null)
            {
                try {
                    // The number is narrowed to short, so only its low 16 bits reach the
                    // controller; 70000 becomes 4464 (70000 - 65536).
                    message = smc.readRawCommand((short)sNo);
                    // A null reply throws inside the try, so it is logged and null is returned
                    // like any other failure.
                    messageBytes = new byte[message.length()];
                    for(int i = 0 ; i < messageBytes.length ; i++)
                    {
                        messageBytes[i] = (byte)(((int) message.charAt(i)) & 0xFF);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.write("Api.readRawCommand() :: Error "
                                                +e.getMessage(),"level=error");
                }
            }
            else
            {
                Log.write("Api.readRawCommand :: NULL controller","level=error");
            }
        }
        else
        {
            Log.write("Api.readRawCommand :: Invalid srNo","level=error");
        }

        return messageBytes;
    }


    /**
     * Iterate the Properties in a PropertyContainer.
     * Use "getNextProperty" to get the properties.
     *
     * @param  pc PropertyContainer to be iterated through
     * @return PropertyIterator when successful, null when fail.
     */
    static public PropertyIterator createPropertyIterator(PropertyContainer pc) {
        if(pc == null) {
            Log.write("Api.createPropertyIterator :: refObj is null", "level=error");
            return null;
        }
        // null for a null pc; otherwise wraps the container's own property iterator.
        return new PropertyIterator(pc.getPropertyIterator());
    }

    /**
     * Get the next Property. When no more Property exists, null is returned.
     *
     * @param  iterator PropertyIterator to use
     * @return next Property in the PropertyContainer.
     */
    static public Property getNextProperty(PropertyIterator iterator) {
        if(iterator == null) {
            Log.write("Api.getNextProperty :: iterator is null", "level=error");
            return null;
        }
        if(iterator.hasNext()) {
            return (Property)iterator.next();
        } else return null;
    }


    /**
     * Get the name of the PropertyContainer
     *
     * @param  pc The PropertyContainer
     * @return name of the PropertyContainer
     */
    static public String getPropertyContainerName(PropertyContainer pc) {
        if(pc == null) {
            Log.write("Api.getPropertyContainerName :: refObj is null", "level=error");
            return null;
        }
        return pc.getName();
    }

    /**
     * Get the type of this PropertyContainer
     *
     * @param  pc The PropertyContainer to check
     * @return The type of the PropertyContainer, or "(generic)" if no information available.
     */
    public static String getPropertyContainerType(PropertyContainer pc) {
        // A null pc is not an instance of Structure, so it also yields "(generic)", without
        // logging.
        if (pc instanceof Structure) {
            return ((Structure) pc).getType();
        } else
            return "(generic)";
    }

    /**
     * Get the name of a Property.
     *
     * @param  prop Property
     * @return name of the Property
     */
    static public String getPropertyName(Property prop) {
        if(prop != null) {
            return prop.getPropertyInfo().getName();
        }
        Log.write("Api.getPropertyName :: propHandle is null", "level=error");
        return null;
    }


    /**
     * Get the type of a property.
     *
     * @param  prop The property
     * @return type of the property
     */
    static public String getPropertyType(Property prop) {
        if(prop != null) {
            return prop.getPropertyInfo().getType();
        }
        Log.write("Api.getPropertyType :: propHandle is null", "level=error");
        return null;
    }


    /**
     * Get the value of a Property.
     *
     * @param  prop Property
     * @return value of the Property
     */
    static public String getPropertyValue(Property prop) {
        if(prop != null) {
            return prop.getValue();
        }
        Log.write("Api.getPropertyValue :: propHandle is null", "level=error");
        return null;
    }


    /**
     * Find out if the Property is writable
     *
     * @param  prop Property
     * @return true if writable
     */
    static public boolean isWritable(Property prop) {
        boolean ret = false;
        if(prop != null) {
            ret = prop.isWritable();
        } else
            Log.write("Api.isWritable :: prop is null", "level=error");
        return ret;
    }


    /**
     * Find out if the Property is visible
     *
     * @param  prop Property
     * @return true if visible
     */
    static public boolean isVisible(Property prop) {
        boolean ret = false;
        if(prop != null) {
            ret = prop.getPropertyInfo().isVisible();
        } else
            Log.write("Api.isVisible :: prop is null", "level=error");
        return ret;
    }


    /**
     * Get the value of a Property.
     *
     * Uses the name of the Property instead of a PropertyHandle
     *
     * @param  pc PropertyContainer
     * @param  propName the name of the Property to search for
     * @return value of the Property
     */
    static public String getPropertyValueByName(PropertyContainer pc, String propName) {
        // pc must be non-null; only a missing property is checked and logged.
        Property prop = (Property)(pc.getProperty(propName));
        if(prop != null) {
            return prop.getValue();
        }
        Log.write("Api.getPropertyValueByName :: refObj is null", "level=error");
        return null;
    }


    /**
     * Set the value of a Property.
     *
     * @param  prop Property
     * @param  value Value to set
     * @param  refid The id for matching errors to settings
     * @return true if success
     */

    static public boolean setPropertyValue(Property prop, String value, int refid) {
        boolean ret = false;
        if(prop != null) {
            ret = prop.setValueCheckId(value, refid);
        } else
            Log.write("Api.getPropertyValue :: propHandle is null", "level=error");
        return ret;
    }

    /**
      * Same as above but refid assumed to be 0
      */

    static public boolean setPropertyValueWoId(Property prop, String value) {
        int refid = 0;
        return setPropertyValue(prop, value, refid);
    }


    /**
     * Set the value of a Property.
     *
     * Uses the name of the Property instead of a PropertyHandle
     *
     * @param  pc PropertyContainer
     * @param  propName the name of the Property to search for
     * @param  value value to set
     * @param  refid The id for matching errors to settings
     *
     * @return true if success
     */
    static public boolean setPropertyValueByName(PropertyContainer pc, String propName, String value, int refid) {
        if (pc == null) {
           Log.write("Api.setPropertyValueByName  :: refObj is null", "level=error");
           return false;
        }
        Property prop = (Property)(pc.getProperty(propName));
        if(prop !=  null) {
            return prop.setValueCheckId(value, refid);
        }

        return false;
    }

    /**
      * Same as above but refid assumed to be 0
      */

    static public boolean setPropertyValueByNameWoId(PropertyContainer pc, String propName, String value) {
        int refid = 0;
        return setPropertyValueByName(pc, propName, value, refid);

    }



    /**
     * Set the value of a PropertyArray.
     *
     * @param prop A (valid) PropertyArray Property
     * @param array A string representing the entire property array.
     *
     * @param  refid The id for matching errors to settings
     * @return false if not a PropertyArray.
     *
     */
    static public boolean setPropertyArrayValue(Property prop,
                                                String array,
                                                int refid ) {
        if (prop == null) {
            Log.write("Api.setPropertyArrayValue :: propHandle is null", "level=error");
            return false;
        }
        return prop.setArrayValueCheckId(array, refid);
    }

    /**
      * Same as above but refid assumed to be 0
      */

    static public boolean setPropertyArrayValueWoId(Property prop,
                                                String array ) {
        int refid = 0;
        return setPropertyArrayValue (prop, array, refid);
    }

    /**
     * Set the value of a PropertyArray.
     *
     * Uses the name of the Property instead of a PropertyHandle
     *
     * @param  pc PropertyContainer
     * @param  propName the name of the Property to search for
     * @param  array value to set
     * @param  refid The id for matching errors to settings
     *
     * @return true if the (valid) Property found, false otherwise.
     *
     * @see Api#setPropertyArrayValue
     */
    static public boolean setPropertyArrayValueByName(PropertyContainer pc,
                                                      String propName,
                                                      String array,
                                                      int refid) {
        if (pc == null) {
           Log.write("Api.setPropertyArrayValueByName :: refObj is null", "level=error");
           return false;
        }
        Property prop = (Property)(pc.getProperty(propName));
        if(prop !=  null) {
            return prop.setArrayValueCheckId(array, refid);
        }

        return false;
    }

    /**
      * Same as above but refid assumed to be 0
      */
    static public boolean setPropertyArrayValueByNameWoId(PropertyContainer pc,
                                                      String propName,
                                                      String array) {
        int refid = 0;
        return setPropertyArrayValueByName(pc, propName, array, refid);

    }

    /**
     * Get the descendant of a specific type at the given index out of all
     * descendants of a parent element.
     *
     * @param pc The parent PropertyContainer
     * @param descendantType a type String
     * @param index an int index.
     *
     * @return The descendant of the specified <b>descendantType</b>, null otherwise.
     */

    static public PropertyContainer getIndexedDescendantOfType(PropertyContainer pc,
                                                    String descendantType, int index) {
        if (pc == null)  {
           Log.write("Api.getIndexedDescendantOfType :: parentObj is null", "level=error");
           return null;
        }
        if (index < 0) {
           Log.write("Api.getIndexedDescendantOfType :: index number of " + 
                      index + "  is invalid number", "level=error");
           return null;
        }

        List descs=new LinkedList();

        // Every match is collected in depth-first pre-order before indexing, so nested matches
        // count before later siblings. With children B(T) holding C(T), followed by D(T), index 0
        // is B, 1 is C and 2 is D.
        getDescendantListOfType(pc, descendantType, Integer.MAX_VALUE, descs);

        PropertyContainer desc = null;

        int size = descs.size();
        if (size > index && size >= 1 && index >= 0)
            desc = (PropertyContainer)descs.get(index);

        if (desc == null) {
           Log.write("Api.getIndexedDescendantOfType :: unable to find PC of the type "+descendantType +
                      " at the index " + index, "level=error");
        }
        return desc;
    }


    /**
     * returns the child's index in the list of children of this parent element.
     */
    static public int getIndexOfChild(PropertyContainer parentObj,
                                      PropertyContainer childObj) {
        if (parentObj == null) {
           Log.write("Api.getIndexOfChild :: parentObj is null", "level=error");
           return -1;
        }
        if (childObj == null) {
           Log.write("Api.getIndexOfChild :: childObj is null", "level=error");
           return -1;
        }

        int retIndex = -1;
        Iterator iter = parentObj.getContainerIterator();
        int count = 0;

        while (iter.hasNext()) {
            // Identity comparison: an equal but distinct container is not found. The index counts
            // all children whatever their type, and -1 means not found.
            if (childObj == (PropertyContainer)iter.next()) {
               retIndex = count;
               break;
            }
            count++;
        }

        if (childObj == null) {
            Log.write("Api.getIndexOfChild :: childObj was not found correctly!","level=error");
            return -1;
        }
        return retIndex;
   }


   /**
     * Get the value of a Property.
     *
     * @param  prop Property instance to check
     * @param  index The index to check
     * @return value of the Property
     *
     */
    static public String getIndexedPropertyValue(Property prop, int index) {
        if (prop == null) {
            Log.write("Api.getIndexedPropertyValue :: refObj is null", "level=error");
            return null;
        }
        // The index is passed to the Property unchecked.
        String o = prop.getValue(index);
        return o;
    }


    /**
     * Set the value of an indexed Property (one which is a
     * member of an array).
     *
     * @param  prop The property to set
     * @param  index the index in the array
     * @param  value the value to set
     * @param  refid The id for matching errors to settings
     * @return boolean success or failure
     */
    static public boolean setIndexedPropertyValue(Property prop,
                                                  int index,
                                                  String value,
                                                  int refid) {
        if (prop == null) {
            Log.write("Api.setPropertyValue :: propHandle is null", "level=error");
            return false;
        }
        return prop.setValueCheckId(value,index, refid);
    }

    /**
      * Same as above but refid assumed to be 0
      */

    static public boolean setIndexedPropertyValueWoId(Property prop,
                                                  int index,
                                                  String value ) {
       int refid = 0;
       return setIndexedPropertyValue (prop, index, value, refid);

    }


    /**
     * Get the value of an indexed Property (one which is a member of an array)
     *
     * @param  pc PropertyContainer whose property value is to be returned.
     * @param  propName a String representing the name of the property.
     * @param  index An int representing the index.
     * @return value of the Property
     */
    static public String getIndexedPropertyValueByName(PropertyContainer pc, String propName, int index) {
        // pc must be non-null; a missing property returns null without logging.
        Property prop = (Property)(pc.getProperty(propName));
        if(prop != null) {
            String o =  prop.getValue(index);
            return o;
        }
        return null;
    }


    /**
     * Set the value of an indexed Property (array property value being set
     * for an index).
     *
     * @param  pc PropertyContainer with family structure relative to index.
     * @param  propName Name of the Array property to set the value in
     * @param  index The index of this value in the array property.
     * @param  value The value to set
     * @param  refid The id for matching errors to settings
     * @return boolean True if success and false otherwise.
     */
    static public boolean setIndexedPropertyValueByName(PropertyContainer pc,
                                                        String propName,
                                                        int index,
                                                        String value,
                                                        int refid) {
        if (pc == null) {
           Log.write("Api.setIndexedPropertyValueByName :: refObj is null", "level=error");
           return false;
        }
        Property prop = (Property)(pc.getProperty(propName));
        if(prop != null) {
            return prop.setValueCheckId(value,index, refid);
        }
        return false;

    }

    /**
      * Same as above but refid assumed to be 0
      */

    static public boolean setIndexedPropertyValueByNameWoId(PropertyContainer pc,
                                                        String propName,
                                                        int index,
                                                        String value) {
        int refid = 0;
        return setIndexedPropertyValueByName(pc, propName, index, value, refid);

    }


    /**
     * Set the value of a Property for a PC and all of its children.
     *
     * @param  pc PropertyContainer for which itself and all of its
     *         children this operation is to be performed.
     * @param  propName The name of the property to set.
     * @param  value The value to set
     * @param  refid The id for matching errors to settings
     * @return boolean success or failure
     */
    static public boolean setAllChildPropertyValue(PropertyContainer pc, String propName, String value, int refid) {
        if (pc == null) {
           Log.write("Api.setAllChildPropertyValue :: refObj is null", "level=error");
           return false;
        }

        boolean retval=true; //assume everything is successful.
        Property prop = (Property)(pc.getProperty(propName));

        if (prop != null) {
           if (!prop.setValueCheckId(value, refid))
              retval=false;
        }

        ChildIterator citer = new ChildIterator(pc.getContainerIterator());

        while (citer.hasNext()) {
            // Recurses into every descendant. Containers without propName are skipped and do not
            // affect the result; one rejected value makes the result false while the remaining
            // ones are still set.
            if (!setAllChildPropertyValue((PropertyContainer)citer.next(),propName,value,refid))
               retval=false;
        }
        return retval;
    }


    /**
      * Same as above but refid assumed to be 0
      */

    static public boolean setAllChildPropertyValueWoId(PropertyContainer pc, String propName, String value) {
        int refid = 0;

        // Both nulls are checked and logged before returning.
        if (pc == null || propName == null) {
            if (pc == null)
               Log.write("Api.setAllChildPropertyValueWoId :: refObj is null", "level=error");

            if (propName == null)
               Log.write("Api.setAllChildPropertyValueWoId :: propertyName is null", "level=error");
           
            return false;
        }

        // Only this variant rejects an empty name; setAllChildPropertyValue called with a refid
        // accepts it.
        if ( propName != null && propName.equals("") ) {
          Log.write("Api.setAllChildPropertyValueWoId :: nothing passed into propertyName", "level=error");
          return false;
        }

        return setAllChildPropertyValue (pc, propName, value, refid);

    }


    /**
     * Get the minimum value of a Property
     *
     * @param prop Property to query
     * @return minimum value of the Property, null if can't find it.
     */
    static public String getPropertyMinValue(Property prop) {
        String retval = null;
        if(prop == null) {
            Log.write("Api.getPropertyMinValue :: prop is null", "level=error");
            return null;
        }
        retval = prop.getPropertyInfo().getMinValue();
        return retval;
    }

    /**
     * Get the maximum value of a Property
     *
     * @param prop Property to query
     * @return maximum value of the Property, null if can't find it.
     */
    static public String getPropertyMaxValue(Property prop) {
        String retval = null;
        if(prop == null) {
            Log.write("Api.getPropertyMaxValue :: prop is null", "level=error");
            return null;
        }
        retval = prop.getPropertyInfo().getMaxValue();
        return retval;
    }



    /**
     * Get the default value of a Property
     *
     * @param prop Property to query
     * @return default value of the Property, null if can't find any.
     */
    static public String getPropertyDefaultValue(Property prop) {
        String retval = null;
        if(prop == null) {
            Log.write("Api.getPropertyDefaultValues :: prop is null", "level=error");
            return null;
        }
        retval = prop.getPropertyInfo().getDefaultValue();
        return retval;
    }


    /**
     * Get the array size of a Property
     *
     * @param prop Property to query
     * @return The Array size of the property. -1 if can't find any.
     */
    static public int getPropertyArraySize(Property prop) {
        int retval = -1;
        if(prop == null) {
            Log.write("Api.getPropertyArraySize :: prop is null", "level=error");
            return retval;
        }
        // The size comes from the property's info.
        retval = prop.getPropertyInfo().getCount();
        return retval;
    }


    /**
     * Get a handle to a property using the parent PropertyContainer
     *
     * @param pc PropertyContainer instance
     * @param propName a String representing the name of the property.
     * @return Property object, null when not found.
     */
    static public Property getPropertyByName(PropertyContainer pc, String propName) {
        if(pc == null || propName == null) {
            if(pc == null) Log.write("Api.getPropertyByName :: refObj is null", "level=error");
            if(propName == null) Log.write("Api.getPropertyByName :: propName is null", "level=error");
            return null;
        }
        Property ph = pc.getProperty(propName);
        if (ph == null)
            Log.write("Api.getPropertyByName :: unable to find property "+ propName+" inside PropertyContainer", "level=error");
        return ph;
    }



    /**
     * Get the legal values for this Property.
     *
     * @param prop Property instance to check
     *
     * @return StringIterator of the enumerated values (empty if not
     *         enumerated), null when prop is null.
     */
    static public StringIterator getPropertyEnumeratedValues(Property prop) {
        if(prop == null) {
            Log.write("Api.getPropertyEnumeratedValues :: prop is null", "level=error");
            return null;
        }
        Map m = prop.getPropertyInfo().getEnumeratedValues();
        // A property without enumerated values gets an empty iterator; null is returned only for a
        // null prop.
        if(m == null) {
            //create a dummy map iterator
            return new StringIterator((new HashMap(1)).values().iterator());
        }
        return new StringIterator(m.values().iterator());
    }


    /**
     * Get a set of the types of all direct children of this node.
     *
     * @param pc a container.
     *
     * @return StringIterator of the distinct type Strings.
     */
    static public StringIterator getChildTypes(PropertyContainer pc) {
        if(pc == null) {
            Log.write("Api.getChildTypes :: refObj is null", "level=error");
            return null;
        }

        Iterator i = pc.getContainerIterator();
        ArrayList types = new ArrayList();
        while(i.hasNext()) {
            String type = ((PropertyContainer)i.next()).getType();
            // Keeps first-seen order and drops repeats; contains is linear, so the cost grows with
            // the square of the child count.
            if (types.contains(type)) continue;
            types.add(type);
        }

        return new StringIterator(types.iterator());
    }

    /**
     * Get the next type in the iterator, or null if at then end.
     *
     * @param i StringIterator instance
     *
     * @return the next type in the iterator, or null if at then end.
     * @see    Api#getChildTypes
     */
    static public String getNextType(StringIterator i) {
        if(i == null) {
            Log.write("Api.getNextType :: iterator is null", "level=error");
            return null;
        }
        if (i.hasNext()) {
            return (String)i.next();
        }
        return null;
    }

    /**
     * Get a child node using an index
     *
     * @param pc parent PropertyContainer
     * @param index a 0-based integer index.
     *
     * @return PropertyContainer whose position relative the parent is 'index'.  Returns null if the
     *         index is out of bounds or other similar errors occur.
     */
    static public PropertyContainer getChildAtIndex(PropertyContainer pc, int index) {
        PropertyContainer retObj = null;
        if(pc == null) {
            Log.write("Api.getChildAtIndex :: parentObj is null", "level=error");
            return retObj;
        }
        // The index is checked against getChildCount before the iterator is walked; if the count
        // and the iterator disagree, retObj stays null.
        if(index < 0 || index > (int)(pc.getChildCount()- 1)) {
            Log.write("Api.getChildAtIndex :: index value of " +index +" is invalid", "level=error");
            return null;
        }

        Iterator i = pc.getContainerIterator();
        if(i != null) {
            int count = 0;
            while(i.hasNext()) {
                // Linear walk, so reaching index n takes n+1 iterator steps.
                if(count == index) {
                    retObj = (PropertyContainer)i.next();
                    break;
                } else i.next();
                count++;
            }
        }

        return retObj;
    }





    /**
     * Get the number of children of the given type
     *
     * @param refObj - the PropertyContainer instance
     * @param type - the type to check
     * @return the number of children that match the given type, -1 on failure.
     */
    static public int getChildCount(PropertyContainer refObj, String type)
    {
        int retval = -1;
        // -1 for null or for any container that is not a Structure.
        if(refObj instanceof Structure) retval = ((Structure)refObj).getContainerCountByType(type);
        else Log.write("Api.getChildCount :: refObj is invalid", "level=error");
        return retval;
    }

    /**
     * Create an iterator of all children.
     *
     * @param refObj the PropertyContainer to get the children from
     * @return a ChildIterator of all children.
     */
    static public ChildIterator createFullChildIterator(PropertyContainer refObj) {
        // refObj must be non-null; there is no check here.
        return new ChildIterator(refObj.getContainerIterator());
    }


    /**
     * Sort the children of this node and then create an iterator of all
     * children.
     *
     * @param refObj the PropertyContainer to get the children from
     * @param sortField String representing the sort key.
     *
     * @return a ChildIterator of all children.
     */
    static public ChildIterator createSortedFullChildIterator(PropertyContainer refObj, String sortField) {
        // refObj must be non-null; there is no check here.
        return new ChildIterator(refObj.getContainerIteratorSorted(sortField));
    }

    /**
     * Sort the children of this node and then create an iterator of specific
     * children.
     *
     * @param refObj the PropertyContainer to get the children from
     * @param type = Type to sort and iterate on
     * @param sortField String representing the sort key.
     *
     * @return a ChildIterator of all children of the given type, or null on failure.
     */
    static public ChildIterator createSortedChildIterator (PropertyContainer refObj,
                                                          String type,
                                                          String sortField) {
        // null for a container that is not a Structure, and for null.
        if(refObj instanceof Structure)
            return new ChildIterator(((Structure)refObj).getContainerIteratorByTypeSorted(type,
                                                                                          sortField));
        else return null;
    }


    /**
     * Create an iterator of children of a specific type.
     *
     * @param refObj the PropertyContainer to get the children from
     * @param type = Type to iterate on
     *
     * @return a ChildIterator of all children of the given type, or null on failure.
     */
    static public ChildIterator createChildIterator (PropertyContainer refObj, String type) {
        // null for a container that is not a Structure, and for null.
        if(refObj instanceof Structure) return new ChildIterator(((Structure)refObj).getContainerIteratorByType(type));
        else return null;
    }


    /**
     * Get the next child.
     *
     * @param iterator ChildIterator instance
     * @return next child, or null.
     */
    static public PropertyContainer getNextChild(ChildIterator iterator) {
        if(iterator == null) {
            Log.write("Api.getNextChild :: iterator is null", "level=error");
            return null;
        }
        if(iterator.hasNext()) return (PropertyContainer)iterator.next();
        return null;
    }

    /**
     * Private method to collect descendants of a type into
     * 'list'.  Will recurse accross the container until
     * list.size() == max.
     *
     * @param pc PC
     * @param desc String type
     * @param max int
     * @param list List
     */

    private static void getDescendantListOfType(PropertyContainer pc,
                                               String desc,
                                               int max,
                                               List list) {
        //First, see what's here.
        if (list.size() == max) return;

        // Walks depth-first in pre-order: a node is checked before its own children, and its whole
        // subtree is visited before the next sibling. The type match is exact and case-sensitive.
        Iterator iter = pc.getContainerIterator();
        while(iter.hasNext()) {
            PropertyContainer res = (PropertyContainer)iter.next();
            if(res.getType().equals(desc)) {
                list.add(res);
                // With max 1 the first element of the list is the first match in pre-order, which
                // is what getDescendantOfType reads.
                if (list.size() == max) return;
            }
            getDescendantListOfType(res,desc,max,list);        //going down.
        }
    }


    /**
     * Get a descendant node of a specific type.
     *
     * @param pc PropertyContainer parent instance
     * @param descendantType a String representing the descendant node type.
     * @return The first descendant of the given type, or null.
     */
    static public PropertyContainer getDescendantOfType(PropertyContainer pc, String descendantType) {
        if(pc == null) {
            Log.write("Api.getDescendantOfType :: parentObj is null", "level=error");
            return null;
        }

        List l = new LinkedList();
        getDescendantListOfType(pc, descendantType, 1, l);

        PropertyContainer ret = null;
        if (l.size() > 0)
           ret = (PropertyContainer)l.get(0);

        return ret;
    }


    /**
     * Get an iterator of all descendant nodes of a specific type.
     *
     * @param pc PropertyContainer parent instance
     * @param descendantType a String representing the descendant node type.
     * @return A ChildIterator over the descendants of the given type.
     */
    static public ChildIterator getAllDescendantsOfType(PropertyContainer pc, String descendantType) {
        if(pc == null) {
            Log.write("Api.getAllDescendantsOfType :: parentObj is null", "level=error");
            return null;
        }
        List l = new LinkedList();
        getDescendantListOfType(pc, descendantType, Integer.MAX_VALUE, l);
        return new ChildIterator(l.iterator());
    }



    /**
     * For every child element of a node call out to the actPic method
     * and then actPerParent.
     * @param pc a PropertyContainer
     * @param actPic an int indicating the work to be done with the child first.
     * @param actPerParent an int indicating the work to be done with the PC 
     *                     in addition to actPic
     */
    static native public void getThisDone(PropertyContainer pc, PropertyContainer pc2, int actPic, int actPerParent);


    /**
     * Runs the native action once per direct child. getThisDone is native, so if the "tc" library
     * failed to load this throws UnsatisfiedLinkError.
     */
    static public void forEachChild(PropertyContainer pc, int actPic, int actPerParent) {
        ChildIterator citer = createFullChildIterator(pc);
        PropertyContainer pc2 = null;
        while (citer.hasNext()) {
            pc2 = (PropertyContainer)citer.next();
            // Only direct children are visited; the child is passed first and pc second, matching
            // the argument order of getThisDone.
            getThisDone(pc2, pc, actPic, actPerParent);
        }
    }


    /*
     * Do work in the container, and all of its children.
     * I.E.  descend into the children.
     *
     * @param pc PC to descend from
     */
    static public void descendIntoChildren(PropertyContainer pc, int actPic, int actPerParent)
    {
        // The start node serves as both the container and the node to descend from, so the native
        // action runs on the descendants only, never on pc itself.
        recurse(pc, pc, actPic, actPerParent);
    }

    /**
     * Recurse all children from container, doing the task on each element.
     *
     * @param container  PC container
     * @param pic PC element to start recursing from.
     * @param actPic the work to be done with each element.
     * @param actPerParent the work to be done with the container.
     */
    static private void recurse(PropertyContainer container, PropertyContainer pic,
                                int actPic, int actPerParent)
    {
        ChildIterator citer = createFullChildIterator(pic);
        PropertyContainer pc = null;
        while(citer.hasNext())
        {
            pc = (PropertyContainer)citer.next();
            // Every descendant is paired with the top container given to descendIntoChildren, not
            // with its own parent; the action on a node runs before its subtree is visited.
            getThisDone(pc, container, actPic, actPerParent);
            recurse(container, pc, actPic, actPerParent); //going down.
        }
    }

    /**
     * Create a PropertyContainer instance for use.
     * This creates a container based on a type found in
     * one of the loaded schemas.
     *
     * This is not the same as a "named" PropertyContainer.  This is one
     * that gets modeled, then tossed into an "append" style command....
     *
     * @param pcType The type of PC to create
     * @param schemaName A String representing the name of a schema
     *
     * @return pc was created successfully, null otherwise to indicate unable
     *              to create PropertyContainer.
     *
     */
    static public PropertyContainer createPropertyContainer(String pcType, String schemaName,int refid) {
        Schema s = SchemaTable.getInstance().get(schemaName);
        // null when the schema is not loaded; otherwise whatever createStructure returns.
        if (s != null) {
            return s.createStructure(pcType,refid);
        }
        else {
            Log.write("Api.createPropertyContainer :: Requested schema "+ schemaName+
                       " was not found in the list of loaded schemas.", "level=error");
        }
        return null;
    }

    /**
      * Same as above but refid assumed to be 0
      */

    static public PropertyContainer createPropertyContainerWoId(String pcType, String schemaName) {
        int refid = 0;
        // Same lookup as createPropertyContainer, with refid fixed at 0.
        Schema s = SchemaTable.getInstance().get(schemaName);
        if (s != null) {
            return s.createStructure(pcType,refid);
        }
        else {
            Log.write("Api.createPropertyContainerWoId :: Requested schema "+ schemaName+
                       " was not found in the list of loaded schemas.", "level=error");
        }
        return null;
    }

    /**
     * Create a child node and append it to the given parent node.
     *
     * @param parent - the node to append the new node to
     * @param schemaName the name of the schema to reference
     * @param type of the node to create
     * @param refid The id for matching errors to settings
     * @return PropertyContainer instance when successful, null when fail.
     *
     */
    static public PropertyContainer appendNewContainer(PropertyContainer parent, String schemaName, String type,int refid) {
        if(parent == null) {
            Log.write("Api.appendNewContainer :: parent is null", "level=error");
            return null;
        }

        //need to create an instance.
        PropertyContainer container = createPropertyContainer(type, schemaName, refid);
        // A container that cannot be appended is dropped and null is returned, so the caller never
        // gets a detached container back.
        if(container != null) {
            if(!appendChild(parent,container)) {
               Log.write("Api.createNewPropertyContainer :: unable to append new Container", "level=error");
               container = null;
            }
        } else {
            Log.write("Api.createNewPropertyContainer :: uable to create new container of type "+ type,
                           "level=error");
        }
        return container;
    }


    /** 
      * Same as above but refid assumed to be 0
      */

    static public PropertyContainer appendNewContainerWoId(PropertyContainer parent, String schemaName, String type) {
        int refid = 0;
        return appendNewContainer(parent, schemaName, type, refid);

    }



    /**
     * Creates a named PropertyContainer instance for usage.
     *
     * @param type a String representing the type of container to be made
     * @param schemaName a String representing the name of the schema to reference
     * @param name a String representing the name of the new PC
     * @param refid The id for matching errors to settings
     * @return A newly created PropertyContainer.
     *
     */
    static public PropertyContainer createNamedPropertyContainer(String type, String schemaName,
                                                                 String name, int refid) {
        Schema s = SchemaTable.getInstance().get(schemaName);
        if (s == null) {
            Log.write("Api.createNamedPropertyContainer :: schemaName is not found", "level=error");
            return null;
        }

        PropertyContainer pc = s.createStructure(type,refid);

        if (pc == null) {
           Log.write("Api.createNamedPropertyContainer :: unable to create PropertyContainer of type "+type,
                          "level=error");
           return null;
        }
        // Returns null without logging here, unlike the WoId variant, which logs.
        if (!pc.setName(name)) {
           return null;
        }
        return pc;
    }

    /**
      * Same as above but refid assumed to be 0
      */


    static public PropertyContainer createNamedPropertyContainerWoId(String type, String schemaName,
                                                                 String name) {
        int refid = 0;
        Schema s = SchemaTable.getInstance().get(schemaName);
        if (s == null) {
            Log.write("Api.createNamedPropertyContainerWoId :: schema "+schemaName+" was not found",
                           "level=error");
            return null;
        }
        PropertyContainer pc = s.createStructure(type,refid);
        if (pc == null) {
           Log.write("Api.createNamedPropertyContainerWoId :: PropertyContainer was unable to be created",
                          "level=error");
           return null;
        }
        if (!pc.setName(name)) {
           Log.write("Api.createNamedPropertyContainerWoId :: Unable to set new PropertyContainer name",
                          "level=error");
           return null;
        }
        return pc;
    }


    /**
     * Destroys a PropertyContainer.
     *
     * @param pc the PropertyContainer to be destroyed
     * @return True if successful, false otherwise.
     *
     */
    static public boolean destroyPropertyContainer(PropertyContainer pc) {
        if (pc != null) {
            String name = pc.getName();
            PropertyContainer parent = pc.getParent();
            // Deletion goes through the parent by name, so pc must have a parent; a root container
            // makes this throw.
            return parent.deletePropertyContainer(name);
        } else {
            Log.write("Api.destroyPropertyContainer :: refObj is null", "level=error");
        }
        return false;
    }

    /**
     * Append a new node as a child of the parent node
     * @param parentObj - the container to which the child will be appended
     * @param childObj - the new container element to append
     * @return boolean success or failure
     *
     */
    static public boolean appendChild(PropertyContainer parentObj, PropertyContainer childObj) {
        if(parentObj == null || childObj == null) {
            if(parentObj == null) Log.write("API.appendChild :: parentObj is null", "level=error");
            if(childObj == null) Log.write("Api.appendChild :: childObj is null", "level=error");
            return false;
        }
        return parentObj.appendPropertyContainer(childObj);
    }

    /**
     * Insert a new node after preceedingSibling.
     * @param parent - the parent of both the precedingSibling and the newSibling
     * @param precedingSibling - the element preceeding the newSibling to insert
     * @param newSibling - the new container to insert.
     * @return boolean success or failure
     *
     */
    static public boolean insertAfter(PropertyContainer parent,
                                      PropertyContainer precedingSibling,
                                      PropertyContainer newSibling) {
        if(parent == null || precedingSibling == null || newSibling == null) {
            if(parent == null) Log.write("Api.insertAfter :: parent is null", "level=error");
            if(precedingSibling == null) Log.write("Api.insertAfter :: precedingSibling is null",
                                                         "level=error");
            if(newSibling == null) Log.write("Api.insertAfter :: newSibling is null", "level=error");
            return false;
        }

        return parent.insertContainerAfter(newSibling, precedingSibling);
    }

    /**
     * Insert a new node before the 'followingSibling'.
     * @param parent - the parent of both the followingSibling and the newSibling
     * @param followingSibling - the element following the newSibling to insert
     * @param newSibling - the new container to insert.
     * @return boolean success or failure
     *
     */
    static public boolean insertBefore (PropertyContainer parent,
                                      PropertyContainer followingSibling,
                                      PropertyContainer newSibling) {

        if(parent == null || followingSibling == null || newSibling == null) {
            if(parent == null) Log.write("Api.insertBefore :: parent is null", "level=error");
            if(followingSibling == null) Log.write("Api.insertBefore :: followingSibling is null",
                                                     "level=error");
            if(newSibling == null) Log.write("Api.insertBefore :: newSibling is null", "level=error");
            return false;
        }
        return parent.insertContainerBefore (newSibling, followingSibling);
    }

    /**
     * Remove a child node from a parent node
     *
     * @param parentObj - parent node to remove the child node from
     * @param childObj - child node to remove
     * @return boolean success or failure
     *
     */
    static public boolean removeChild(PropertyContainer parentObj, PropertyContainer childObj) {
        if(parentObj == null || childObj == null) {
            if(parentObj == null) Log.write("Api.removeChild :: parentObj is null", "level=error");
            if(childObj == null) Log.write("Api.removeChild :: childObj is null", "level=error");
            return false;
        }
        // The child is removed by its name, not by identity.
        return parentObj.removePropertyContainer(childObj.getName());
    }

    /**
     * Get the topmost parent node of this node
     * @param refObj - the container instance
     * @return The anscestor node of refObj with no parent
     *
     */
    static public PropertyContainer getRoot(PropertyContainer refObj) {
        if(refObj != null) {
            // Walks up until getParent returns null; a null input comes back as null.
            while(refObj.getParent() != null) {
                refObj = refObj.getParent();
            }
        } else Log.write("Api.getRoot :: refObj is null", "level=error");

        return refObj;
    }

    /**
     * Get the parent if its there.
     * @param refObj the PropertyContainer to query
     * @return PropertyContainer instance of the parent or null if there's no parent.
     *
     */
    static public PropertyContainer getParent(PropertyContainer refObj) {
        if(refObj != null) {
            return (PropertyContainer)refObj.getParent();
        } else Log.write("Api.getParent :: refObj is null", "level=error");

        return null;
    }

    /**
     * Create a ParentIterator for the PropertyContainer.
     *
     * @param  refObj PropertyContainer
     * @return ParentIterator instance
     */
    static public ParentIterator createParentIterator(PropertyContainer refObj) {
        // refObj must be non-null; there is no check here.
        return new ParentIterator(refObj.getParentIterator());
    }

    /**
     * Get the next parent in the iterator
     * @param iterator ParentIterator instance
     * @return the next parent PropertyContainer, or null if iterator is null
     *
     */
    static public PropertyContainer getNextParent(ParentIterator iterator) {
        if(iterator == null) {
            Log.write("Api.getNextParent :: iterator is null", "level=error");
            return null;
        }
        return (PropertyContainer)iterator.next();
    }

    /**
     * Clone the PropertyContainer instance.
     * @param refObj the PropertyContainer to query
     * @param deep Clone the information or just the structure
     * @return PropertyContainer instance of the clone or null
     *
     */
    static public PropertyContainer clonePropertyContainer(PropertyContainer refObj, boolean deep) {
        if(refObj != null) {
            // deep uses clone(), otherwise shallowClone(); what each one copies is decided by the
            // container.
            if(deep) return (PropertyContainer)refObj.clone();
            else return (PropertyContainer)refObj.shallowClone();
        } else Log.write("Api.clonePropertyContainer :: refObj is null", "level=error");

        return null;
    }


    /**
     * Clone a PropertyContainer and set the instanceId of all
     * descendants to a new instanceId.
     *
     * @param refObj  the PropertyContainer to query
     * @param refid The id for matching errors to settings
     * @param deep Clone the information or just the structure
     * @return A PropertyContainer clone with all instanceIds set to <b>refid</b>, null otherwise.
     *
     */
    static public PropertyContainer clonePropertyContainerAndSetInstanceId(PropertyContainer refObj, int refid, boolean deep)
    {
        if (refObj == null) {
           Log.write("Api.clonePropertyContainerAndSetInstanceId :: refObj is null", "level=error");
           return null;
        }

        if (deep)
           return (PropertyContainer)refObj.cloneAndSetInstanceId(refid);
        else
           return (PropertyContainer)refObj.shallowCloneAndSetInstanceId(refid);
    }


    /**
     * Get the greatest depth of this container, as reported by the
     * container itself.
     *
     * @param refObj ? extends PropertyContainer
     * @return int number of containers, or 0 if refObj is null.
     *
     */
    static public int getGreatestDepth(PropertyContainer refObj) {
        if(refObj != null) {
            return refObj.getGreatestDepth();
        }
        else {
            Log.write("Api.getGreatestDepth :: refObj is null", "level=error");
            return 0;
        }

    }

    /**
     * Validate adding  child to parent reffered by parentContainerRefHandle
     * @return boolean success or failure
     */

    static public boolean validateAddContainer(PropertyContainer parentContainer,
                                             String childType,
                                             String schemaName) {
        boolean returnValue = false;
        if(parentContainer != null && childType != null && schemaName != null) {
            // A throwaway child is built with the parent's instance id so the parent can check it.
            // The result is false when the child type cannot be created.
            PropertyContainer refObj = createPropertyContainer(childType, schemaName, parentContainer.getInstanceId());
            if (refObj != null)
                returnValue = parentContainer.validateAddContainer(refObj);
        }
        else {
            if(parentContainer == null) Log.write("Api.validateAddContainer :: parentObj is null", "level=error");
            if(childType == null) Log.write("Api.validateAddContainer :: childType is null", "level=error");
            if(schemaName == null) Log.write("Api.validateAddContainer :: schemaName is null", "level=error");
        }
        return returnValue;
    }

    /**
     * Validate remvoing  child to parent.
     *
     * @param parentContainer the PC to check
     * @param childType the name of the container to check
     * @return boolean success or failure
     */
    static public boolean validateRemoveContainer(PropertyContainer parentContainer,
                                                String childType) {
        boolean returnValue = false;
        if(parentContainer == null || childType == null) {
            if(parentContainer == null) Log.write("Api.validateRemoveContainer :: parentObj is null", "level=error");
            if(childType == null) Log.write("Api.validateRemoveContainer :: childName is invalid", "level=error");
            return returnValue;
        }
        return parentContainer.validateRemoveContainer(childType);
    }

    ////////////////////////////////////////////////////////
    //
    // Functions that manage Schema and Structure attributes.
    //
    ////////////////////////////////////////////////////////

    /**
     * Get a snapshot of all currently loaded schemas.
     *
     * @return StringIterator Names of the schemas.
     */
    static public StringIterator getSchemaList() {
        return new StringIterator(SchemaTable.getInstance().getSchemaNameIterator());
    }

    /**
     * get the schema name from the xml.
     *
     * @param xmlPath the absolute path to the Schema.xml file to load.
     * @return schmaName The name of the schema
     */
    static public String getSchemaName(String xmlPath) {
        String schemaName=null;
        try {
            if(xmlPath != null)
            {
                    // External entities are turned off because only the root element's "schema"
                    // attribute is needed. If the parser does not support one of these features,
                    // the ParserConfigurationException is logged and null is returned.
                    DocumentBuilderFactory factory =
                                         DocumentBuilderFactory.newInstance();
                    // external entities are not needed to read the schema attribute
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setExpandEntityReferences(false);
                    // The whole file is parsed, but only the document element's "schema" attribute
                    // is returned.
                    schemaName = factory.newDocumentBuilder().parse(new File(xmlPath))
                                         .getDocumentElement().getAttribute("schema");
            }
        }
        catch (SAXParseException err)  {
            // SAXParseException is a subclass of SAXException and must be caught first; the
            // reverse order does not compile.
            Log.write(
                    "Error in parsing the schema file" ,
                       "level=error");
        }
        catch (SAXException e)
        {
            Log.write(
                    "Error in parsing the schema file" ,
                       "level=error");

        } catch (IOException e)
        {
            Log.write(
                    "Error in reading the schema file" ,
                       "level=error");
        }
        catch (ParserConfigurationException e)
        {
                Log.write(
                    "Parsing error " + e.getMessage() ,
                       "level=error");
        }
        catch (Throwable t)
        {
            // any other failure leaves the schema name unresolved
        }

        // null when xmlPath is null or on any failure.
        return schemaName;
    }

    /**
     * Get a snapshot of all types in the schema.
     *
     * @param schemaName The schema name
     *
     * @return StringIterator Names of the types
     */

    static public StringIterator getTypeListForSchema(String schemaName) {
        if((schemaName == null) || (schemaName.equals(""))) {
            Log.write("Api.getTypeListForSchema :: schemaName is invalid", "level=error");
            return null;
        }
        // schemaName must name a loaded schema; the result of get is used without a check.
        Iterator iter = SchemaTable.getInstance().get(schemaName).getHashMap().keySet().iterator();
        return new StringIterator(iter);
    }

    /**
     * Get a snapshot of the names of child nodes for the specified
     * type.
     *
     * @param typeName Name of the type to query
     * @param schemaName the schema name to query
     *
     * @return StringIterator iterator of the child node names
     */
    static public StringIterator getChildListForType(String typeName, String schemaName) {
        if(typeName == null || schemaName == null || typeName.equals("") || schemaName.equals("")) {
            Log.write("Api.getChildListForType :: typeName or schemaName is invalid", "level=error");
            return null;
        }
        Schema s = SchemaTable.getInstance().get(schemaName);
        // typeName must exist in the schema; the template's child names are listed in its
        // iteration order.
        Iterator iter      = s.getStructureTemplate(typeName).getContainerIterator();
        LinkedList localLL = new LinkedList();
        while(iter.hasNext()) localLL.addLast(((PropertyContainer)iter.next()).getName());
        return new StringIterator(localLL.iterator());
    }


    /**
     * Get a PropertyIterator of one of the limits for this component.
     *
     * @param type A reserved word
     * @param component a reserved word
     * @param limitName a reserved word
     * @return PropertyIterator for the limit definition.
     *
     */
    static public PropertyIterator getLimits(String type, String component, String limitName) {
        PropertyContainer limit = null;
        try {
            limit = CardCapabilityFile.singleton().getLimits(type, component, limitName);
        }
        catch (Exception e) {
            Log.write("Error in Api.getLimits() " + e.getMessage(),
                       "level=error");
        }
        // Never returns null: a failed or empty lookup yields an iterator over a new empty
        // container.
        if(limit != null) return new PropertyIterator(limit.getPropertyIterator());
        else return new PropertyIterator((AbstractPropertyContainer.createPC("",0)).getPropertyIterator());

    }



    /**
     * Get a PropertyIterator for information on the
     * connection of two different components.
     *
     * @param typeOfConnection Either ALL or one of the connectionDetail
     *                                connectionType types.
     * @param componentOne One of the two components to fully test
     * @param componentTwo One of the two components to fully test
     * @param relation Denotes one of two ways to relate the components.
     * @param isAssociation a String to indicate either relation or componentOne/componentTwo
     *             relational.
     * @return PropertyIterator for the limit definition.
     *
     * @see Api#getLimits
     */
    static public PropertyIterator getRelationInfo(String typeOfConnection,
                                                   String componentOne,
                                                   String componentTwo,
                                                   String relation,
                                                   String isAssociation) {

        PropertyContainer defn = null;
        try {
            defn = CardCapabilityFile.singleton().getRelationInfo(typeOfConnection, componentOne,
                                                                  componentTwo, relation, isAssociation);
        }
        catch (Exception e) {
            Log.write("Error in Api.getRelationInfo() " + e.getMessage(),
                       "level=error");
        }
        // Same fallback as getLimits: an empty iterator rather than null.
        if(defn != null) return new PropertyIterator(defn.getPropertyIterator());
        else return new PropertyIterator((AbstractPropertyContainer.createPC("",0)).getPropertyIterator());
    }


    /**
     * Load the schema from the schema directory into the
     * running JVM.
     *
     * @param schemaPath the absolute path to the Schema.xml file to load.
     * @return schmaName The name of the schema
     */
    static public String addNewSchema(String schemaPath) {
        try {
            // Any exception from add is swallowed and reported as null.
            return SchemaTable.getInstance().add(schemaPath);
        } catch (Exception e) {
            new TCIOException("file not found error : while reading Schema");
            return null;
        }
    }


    /**
     * Remove a schema from the SchemaTable.
     *
     * Does not destroy the schema, but removes the reference.
     *
     * @return True on success, false on failure....
     */
    static public boolean removeSchema(String schmaName)  {
        return SchemaTable.getInstance().delete(schmaName);
    }


    /**
     * Get the PC Type that is the root node for the specified schema name
     *
     * @param schemaName String value of the schemaName.
     * @return type The name of the root node of the schema, null on failure.
     */
    static public String getRootOfSchema(String schemaName) {
        // Reads sctSingleton directly, so one of the init methods must have run first.
        Schema streamConfigInfo = (Schema)sctSingleton.get(schemaName);
        if(streamConfigInfo != null) return streamConfigInfo.getRoot().getName();
        return null;
    }

    ///////////////////////////////////////////////////////////////
    //
    // These are the database functions.  Save, Load, Iterate, etc.
    //
    ///////////////////////////////////////////////////////////////

    /**
     * Save a Structure to the Test Database
     *
     * @param pc The PropertyContainer
     */
    static public boolean saveEntry(PropertyContainer pc) {
        boolean success = false;
        // false without a database connection or for a container that is not a Structure. The
        // schema used is the structure's own, found through its template.
        if(sctSingleton.getDbConnection() != null && pc instanceof Structure) {
                String key = ((Structure)pc).getStructureTemplate().getSchema().getName();//get the name of the schema
                Schema store = (Schema)SchemaTable.getInstance().get(key);
                success = store.store((Structure)pc);
        }
        return success;
    }

    /**
     * Load a configuration from the Database
     *
     * @param key Configuration Name
     * @param schemaName the schema name
     * @param refid The id for matching errors to settings
     * @return The PropertyContainer
     */
    static public PropertyContainer restoreEntry(String key, String schemaName, int refid) {
        PropertyContainer s = null;

        if (schemaName == null) {
            Log.write("Api.restoreEntry :: schemaName passed in is null", "level=error");
            return null;
        }
        // null when there is no connection, the schema is unknown, or no entry matches key.
        if(sctSingleton.getDbConnection() != null) {
                Schema store = (Schema)SchemaTable.getInstance().get(schemaName);
                if(store != null) {
                    //realize the structure that's been stored.
                    s = store.load(key);
                    // Every container in the loaded tree gets refid as its instance id, so errors
                    // raised on it carry the caller's id.
                    if(s != null) {
                        //Ok.  Need to make sure that the instanceId is set
                        //throughout this whole memory image.
                        s.setInstanceIdRecursively(refid);
                        //Done!  s is good.
                    } else {
                        Log.write("Api.restoreEntry :: unable to restore PropertyContainer from Database",
                                    "level=error");
                    }
                }
        }
        return s;
    }

    /**
     * Delete a config from the Database
     *
     * @param configName Configuration Name
     * @param schemaName Name of the schema
     * @return true if the configuration was deleted
     */
    static public boolean deleteEntry(String configName, String schemaName) {
        boolean success = false;

        if(sctSingleton.getDbConnection() != null) {
            Schema store = (Schema)SchemaTable.getInstance().get(schemaName);
            Structure pc = null;
            if(store != null) {
                //realize the structure that's been stored.
                pc = (Structure)store.load(configName);
                // The entry is loaded first and the loaded structure is then deleted; a missing
                // entry returns false.
                if(pc != null) {
                    success = store.getDBInstance().deleteFromDatabase(pc);
                }
            }
        }

        return success;
    }

    /**
     * is configuration exists.
     *
     * @param configName Configuration Name
     * @param schemaName Name of the schema
     * @return true if the configuration exists else false
     */
    static public boolean ifExistsEntry(String configName, String schemaName) {
        boolean success = false;

        if(sctSingleton.getDbConnection() != null) {
            Schema store = (Schema)SchemaTable.getInstance().get(schemaName);
            if(store != null) {
                success = store.exists(configName);
            }
        }

        return success;
    }

    /**
     * Create an iterator for retrieving entries from the database.
     *
     * @param restructureType a String representing the schema of
     *        entries to iterate on, or null for all schemas.
     *
     * @return DatabaseEntryIterator instance, or null, if the
     *         database doesn't exist or the schema is not found.
     */
    static public DatabaseEntryIterator createDatabaseEntryIterator(String restructureType) {
        DatabaseEntryIterator dbItr = null;

        if(sctSingleton.getDbConnection() != null) {

             // A null type gathers the entries of every loaded schema into one list before
             // returning, so every stored entry is loaded up front.
             if(restructureType == null) {

                 SchemaTable sct = SchemaTable.getInstance();
                 Iterator schemaIter = sct.getSchemaNameIterator();
                 List liter = new ArrayList();

                 while (schemaIter.hasNext()) {
                 String entryType = null;
                 entryType = (String) schemaIter.next();

                 DatabaseEntryIterator dbIter = createDatabaseEntryIterator(entryType);
                 while (dbIter.hasNext()) {
                       PropertyContainer pc = null;
                       pc = (PropertyContainer) dbIter.next();
                       liter.add(pc);
                 }
             }
             return new DatabaseEntryIterator (liter.iterator());
        }

        else {

            Schema store = (Schema)SchemaTable.getInstance().get(restructureType);
            if(store != null) {
                dbItr = new DatabaseEntryIterator(store.getStoredEntryIterator(null));
            }
        }
      }
        return dbItr;
    }


    /**
     * Get the next PropertyContainer from the database
     *
     * @param dbItr DatabaseEntryIterator instance
     * @return The next PropertyContainer, or null, if no more
     */
    static public PropertyContainer getNextDatabaseEntry(DatabaseEntryIterator dbItr) {
        PropertyContainer retPC = null;
        if((dbItr != null) && (dbItr.hasNext())) retPC = (PropertyContainer)dbItr.next();
        return retPC;
    }


    ///////////////////////////////////////////////////////
    //
    // These are the Code Export functions.
    //
    ///////////////////////////////////////////////////////

    /**
     * Export the provided Structure to a TCL stream.
     *
     * @param pc The structure to save
     * @param directory The directory to push the file when saved.
     * @param name The name of the file (does NOT include .tcl)
     *
     * @return true if success, false otherwise.
     */
    static public boolean saveAsTcl(PropertyContainer pc, String directory, String name) {
        boolean success = false;

        if(pc instanceof Structure) {
            Structure struc = (Structure)pc;
            success = new TCLExporter().exportAsTCLScript(struc, directory, name, 0);
        }
        return success;
    }

    static public boolean saveAsHtml(PropertyContainer pc, String directory, String name) {
        boolean success = false;

        if(pc instanceof Structure) {
            Structure struc = (Structure)pc;
            success = new HTMLExporter().exportStructure(struc, directory, name);
        }
        return success;
    }

    static public boolean saveAsHtmlWithFrames(PropertyContainer pc, String directory, String name) {
        boolean success = false;

        if(pc instanceof Structure) {
            Structure struc = (Structure)pc;
            success = new HTMLExporter().exportStructureWithFrames(struc, directory, name);
        }
        return success;
    }


    /**
     * Export the provided Structure to an XML file and export the
     * schema's DTD into the same directory.
     *
     * @param pc The structure to save
     * @param directory The directory to push the file when saved.
     * @param fileName The name of the file
     *
     * @return true if success, false otherwise.
     */
    static public boolean saveAsXml(PropertyContainer pc,
                                    String directory, String fileName) {
        boolean success = false;
        if(pc instanceof Structure) {
            Structure struc = (Structure)pc;
            XMLExporter exp = new XMLExporter();
            success = exp.exportStructure(struc, directory, fileName);
            // The DTD is written only after the XML export succeeds, and the result is true only
            // when both succeed.
            if (success)
            {
                XMLDTDExporter xte = new XMLDTDExporter();
                success = xte.exportDTD(
                                     struc.getStructureTemplate().getSchema(),
                                     directory);
            }
        }
        return success;
    }


    /**
     * Import the provided Structure from an XML file with a dts.
     *
     * @param fileName The filename  of the thing to import
     * @param refid The id for matching errors to settings
     * @return PropertyContainer if success, null otherwise.
     */
    static public PropertyContainer restoreFromXml(String fileName, int refid) {
       // A null or empty name returns null before any parse.
       if(fileName == null || fileName.equals("")) return null;
       PropertyContainer pc = new XMLSAXImporter().SAXImport(fileName);
       // refid becomes the instance id of every container in the imported tree.
       pc.setInstanceIdRecursively(refid);
       return pc;
    }


    /////////////////////////////////////////////////////////////////
    //
    // This is the command functions.  Run test, poll, etc, etc, etc.
    //
    /////////////////////////////////////////////////////////////////

    /**
     * Send a command to the Test Center.
     *
     * @param command The command structure
     * @param sysStatus SysStatus
     * @param commandType type of command
     * @return true if success, false otherwise.
     */
    static public boolean sendCommand(PropertyContainer command,
                                      PropertyContainer sysStatus,
                                      int commandType) {

        // Both containers are cast to Structure; anything else throws ClassCastException.
        return CommandHandler.getInstance().sendCommand((Structure)command, (Structure)sysStatus, commandType);
    }


    ///////////////////////////////////////////////////////////////
    //
    // Event functions.  Register, Unregister, etc.
    //
    //////////////////////////////////////////////////////////////


    /**
     * Register interest into a property event.
     *
     * @param eventId The event code
     * @param property Property to register interest in
     * @param applicationId The applicationId for grouping event listeners together
     * @param refid The id for matching errors to settings
     * @return The TCEventListener proxy that calls back to the calling interface and an interface
     *          which can be used by the calling app to modify or remove the registration.
     */
    public static TCEventListener registerPropertyEvent(int eventId,
                                             Property property,
                                             int applicationId,
                                             int refid) {
         int eventCode = eventId;
         EventResultMulticaster ercInstance = EventResultMulticaster.getInstance();
         // The caller gets the proxy, not the multicaster's listener; the proxy keeps that
         // listener and the caller's refid. property must be non-null.
         EventListenerProxy elProxy = new EventListenerProxy(applicationId, refid);
         TCEventListener elProxyIntf = ercInstance.registerPropertyInterest(elProxy,
                                                                            eventCode,
                                                                            property.getParentPC(),
                                                                            property.getPropertyInfo().getName());
         elProxy.setEventListener(elProxyIntf);
         return elProxy;
    }

    /**
      * Same as above but eventId assumed to be 0
      */


    public static TCEventListener registerPropertyEventWoId(Property property,
                                             int applicationId,
                                             int refid) {
     
        // eventId is fixed at 0; refid is still the caller's.
        int eventCode = 0;
        EventResultMulticaster ercInstance = EventResultMulticaster.getInstance();
         EventListenerProxy elProxy = new EventListenerProxy(applicationId, refid);
         TCEventListener elProxyIntf = ercInstance.registerPropertyInterest(elProxy,
                                                                            eventCode,
                                                                            property.getParentPC(),
                                                                            property.getPropertyInfo().getName());
         elProxy.setEventListener(elProxyIntf);
         return elProxy;
    }

    /**
     * Register interest in a certain type of Property Container Event.
     *
     * @param eventId An event Id
     * @param target The container registered for
     * @param filterMode A mapping of the eventId to some meaningful info
     * @param applicationId The applicationId for grouping event listeners together
     * @param refid The id for matching errors to settings
     * @return The TCEventListener proxy that calls back to the calling interface and an interface
     *          which can be used by the calling app to modify or remove the registration.
     */
    public static TCEventListener registerPropertyContainerEvent(int eventId,
                                                      PropertyContainer target,
                                                      int filterMode,
                                                      int applicationId,
                                                      int refid)

    {
        EventResultMulticaster erm = EventResultMulticaster.getInstance();

        EventListenerProxy proxy = new EventListenerProxy(applicationId, refid);

        TCEventListener realListener =
             erm.registerPCInterest(proxy,
                                    eventId,
                                    target,
                                    filterMode);
        proxy.setEventListener(realListener);
        return proxy;
    }


    /**
      * Same as above but eventId assumed to be 0
      */

    public static TCEventListener registerPropertyContainerEventWoId(PropertyContainer target,
                                                      int filterMode,
                                                      int applicationId,
                                                      int refid)

    {
        // eventId is fixed at 0; applicationId, refid and filterMode are the caller's.
        int eventId = 0;
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        EventListenerProxy proxy = new EventListenerProxy(applicationId, refid);
        TCEventListener realListener =
             erm.registerPCInterest(proxy,
                                    eventId,
                                    target,
                                    filterMode);
        proxy.setEventListener(realListener);
        return proxy;
    }



    /**
     * Register interest in PropertyContainer Periodic Result Events.
     * The period is currently not used.
     *
     * @param eventId An event Id
     * @param rc The container registered for
     * @param period The requested period
     * @param applicationId The applicationId for grouping event listeners together
     * @param refid The id for matching errors to settings
     * @return The TCEventListener proxy that calls back to the calling interface and an interface
     *          which can be used by the calling app to modify or remove the registration.
     */

    public static TCEventListener registerPeriodicResultsCallback(int eventId,
                                                        PropertyContainer rc,
                                                        String period,
                                                        int applicationId,
			                                                  int refid)

    {

        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        EventListenerProxy proxy = new EventListenerProxy(applicationId, refid);
        TCEventListener realListener =
             erm.registerPCInterest(proxy,
                                    eventId,
                                    rc,
                                    Integer.MAX_VALUE);             // No change filtering for now.
        proxy.setEventListener(realListener);
        return proxy;
    }

    /**
      * Same as above but eventId assumed to be 0
      */


    public static TCEventListener registerPeriodicResultsCallbackWoId(PropertyContainer rc,
                                                        String period,
                                                        int applicationId,
			                                                  int refid)

    {
        int eventId = 0;
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        EventListenerProxy proxy = new EventListenerProxy(applicationId, refid);
        TCEventListener realListener =
             erm.registerPCInterest(proxy,
                                    eventId,
                                    rc,
                                    Integer.MAX_VALUE);             // No change filtering for now.
        // Same registration as registerPeriodicResultsCallback with eventId 0; period is again
        // unused.
        proxy.setEventListener(realListener);
        return proxy;
    }



    /**
     * Register interest in certain type of Progress change event.
     * @param eventId An event Id
     * @param target Any id identifying a particular progress execution
     * @param applicationId The applicationId for grouping event listeners together
     * @param refid The id for matching errors to settings
     * @return The TCEventListener proxy that calls back to the calling interface and an interface
     *          which can be used by the calling app to modify or remove the registration.
     */

    public static TCEventListener registerProgressCallback(int eventId,
                                                int target, int applicationId, int refid) {

        EventResultMulticaster erm = EventResultMulticaster.getInstance();

        EventListenerProxy proxy = new EventListenerProxy(applicationId, refid);

        TCEventListener realListener =
             erm.registerProgressInterest(proxy,
                                    eventId,
                                    target);

        proxy.setEventListener(realListener);
        return proxy;
    }


    /**
      * Same as above but eventId assumed to be 0
      */


    public static TCEventListener registerProgressCallbackWoId(int target, int applicationId, int refid) {
    

        // eventId is fixed at 0; target, applicationId and refid are the caller's.
        int eventId =0;
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        EventListenerProxy proxy = new EventListenerProxy(applicationId, refid);
        TCEventListener realListener =
             erm.registerProgressInterest(proxy,
                                    eventId,
                                    target);
        proxy.setEventListener(realListener);
        return proxy;
    }



    /**
     * Unregister interest in this event.
     * @param genericProxy the listener returned by one of the register calls
     */
    public static void unRegisterCallback(TCEventListener genericProxy) {
        // genericProxy must be a proxy returned by one of the register methods; any other listener
        // throws ClassCastException at the cast.
        Log.write("Api.unRegisterCallback :: eventId is null", "level=error");
        ((EventListenerProxy)genericProxy).unregisterInterest();
    }


    /**
     * Unregister all interest registered to an applicationId.
     * <b>Warning:</b> Only unregister with an application id if you
     *                  want ALL of the connections to be discarded.
     */
    public static void unRegisterApplication(int applicationId) {
        // Removes every registration made under this id, whichever caller made it.
        EventResultMulticaster.getInstance().unregisterApplication(applicationId);
    }

      public static void unRegisterApplicationWoId() {
        // Clears the registrations made under application id 0.
        int applicationId = 0;
        EventResultMulticaster.getInstance().unregisterApplication(applicationId);
    }


    ///////////////////////////////////////////////////////////////
    //
    // Other functions.  These could be anywhere...
    //
    //////////////////////////////////////////////////////////////

    /**
     * Set a log filter value.
     *
     * @param options A string representing the log filter
     *        to set.
     */
    static public void setLogFilter(String options) {
       Log.setFilter(options);
    }

    /**
     * Sets the log destination to be the file specified.
     *
     * @param name The file name to use (including directory to create in)
     */
    static public void setLogDestinationToFile(String name) {
        try {
            Log.setDestinationToFile(name);
        } catch (TCException e){
            e.printStackTrace();
        }
    }

    /**
     * Print the contents of the PropertyContainer pc to the Log.
     *
     * @param pc PropertyContainer to print
     */
    static public void printPC(PropertyContainer pc) {
        String content = null;
        if(pc == null) {
            Log.write("API.printPC :: pc is null", "level=error");
            return;
        }
        content = pc.toString();
        Log.write(content, "level=message");
    }


    /**
     * Get a String version of the PropertyContainer
     *
     * @param pc PropertyContainer to print
     * @return the String form of pc, or null if pc is null.
     */
    static public String pcToString(PropertyContainer  pc) {
        String content = null;
        if(pc == null) {
            Log.write("API.pcToString :: pc is null", "level=error");
            return null;
        }
        content = pc.toString();
        return content;
    }


    /**
     * Visual representation of PropertyContainer.
     *
     * @param pc container to display
     */
    static public void viewPC(PropertyContainer pc) {
         PCViewerDialog vPropWin = new PCViewerDialog(pc);
    }



    /**
     * Wait for the current configuration to be non-NULL
     */

    static public void showConfig() {
        // Polls once a second with no limit; interruptions are swallowed and the loop keeps going.
        while(getCurrentConfiguration() == null) {
            try {
                Thread.sleep(1000);
            } catch(Exception e) {;}
        }
        System.out.println("currentConfig = " + getCurrentConfiguration());
    }

    /**
     * Progress listener that wakes a thread blocked in waitConfig once a container reports Status
     * "100".
     */
    static class ProgressEventListener implements TCEventListener {
        public void handleTCEvent (PropertyContainer command) {
            Property status = command.getProperty("Status");
            // Completion is an exact string match on "100"; a value such as "100.0" or " 100" does
            // not wake the waiter.
            if (status != null && status.getValue().equals("100"))
                synchronized (this) {
                    notify();
                }
        }
    }

    /**
     * One listener instance is shared by every waitConfig caller, so all waiting threads wait on
     * the same monitor and each notify() wakes only one of them.
     */
    private static ProgressEventListener listener = new ProgressEventListener();
    /**
     * The multicaster is fetched while Api is class-initialized, so the first use of any Api
     * member already creates the EventResultMulticaster instance.
     */
    private static EventResultMulticaster erm = EventResultMulticaster.getInstance();

    /**
     * Blocks the calling thread with no timeout until the shared listener sees a progress event
     * whose Status is "100". refid goes into the event id slot of registerProgressInterest and id
     * into the target slot, the same order registerProgressCallback uses for eventId and target.
     * This method does not unregister the listener afterwards.
     */
    static public void waitConfig(int id, int refid) {
        erm.registerProgressInterest(listener, refid, id);
        try {
            synchronized(listener) {
                // wait() must run while holding the listener's monitor, which is why it sits
                // inside synchronized(listener); without that Object.wait throws
                // IllegalMonitorStateException. Waiting releases the monitor, so handleTCEvent can
                // enter and call notify.
                listener.wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 
    /**
     *
     * Enables the developer to measure the java memory footprint after
     * execution of a particular scenario in the API.  The test will
     * do something in the JVM, measure allocated, subtract free, return
     * the balance in kilobytes.
     *
     * @return The amount in kilobytes of memory the JVM currently has allocated.
     *
     */
    static public int getMemoryUsed() {

        // A collection is requested before each reading. Used memory is total minus free in KiB:
        // 67108864 total and 16777216 free give 49152.
        gc();
        long memTotal = Runtime.getRuntime().totalMemory();
        gc();
        long memFree  = Runtime.getRuntime().freeMemory();

        // Total and free are read after separate collections, so the difference is not taken from
        // one snapshot.
        return((int)((memTotal - memFree)/1024));
    }

    /**
     * Use timeouts to force garbage collection and finalizations.
     * It's best to call this way more than once to catch as many objects
     * as we can.
     */
    private static void gc() {

        try {
            System.gc();             // NOTE:   THERE ARE NO GUARANTEES THAT THIS WILL DO A GC.
            // sleep is static, so calling it through currentThread just sleeps the calling thread;
            // the whole routine takes at least 400 ms.
            Thread.currentThread().sleep(100);                        // SO WE SLEEP A LITTLE AND
            System.runFinalization();                                 // REQUEST THAT IT RUN
            Thread.currentThread().sleep(100);                        // SLEEP A LITTLE
            System.gc();                                              // AND DO IT AGAIN.
            Thread.currentThread().sleep(100);
            System.runFinalization();
            Thread.currentThread().sleep(100);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * versioning system (major/minor).
     * @return String of the major and minor version (major.minor)
     * 
     **/
    static public String getMajorMinorInfo() {
        return VersionInfo.getInstance().getMajorMinorInfo();
    }

    /**
     * versioning system (major/minor/build).
     * @return String of the major, minor, and build version (major.minor.build)
     * 
     **/
    static public String getMajorMinorBuildInfo() {
        return VersionInfo.getInstance().getMajorMinorBuildInfo();
    }
    
    /*
     * Compare two PCs for equality.
     * 
     * @param pc1 PropertyContainer to compare
     * @param pc2 PropertyContainer to compare
     * @return true if the two PCs are identical, otherwise false
     * 
     * 
    */   
    static public boolean areEqual(PropertyContainer pc1, PropertyContainer pc2) {
    	// Both arguments are cast to Structure; any other container throws ClassCastException.
    	return TestSchema.areClones((Structure)pc1, (Structure)pc2);
    }
  
    /**
     * Flush all the commands and controllers
     * @return String containing information about the reserved resources that are flushed.
     */
    static public String flush(Controller controller){
        Log.write("API: Flush all called", LogMetaInfo.LEVEL_DEBUG);
        // A null controller gives an empty string, not null.
        if(controller == null){
            Log.write("API: Controller not found" , LogMetaInfo.LEVEL_ERROR);
            return "";
        }
		return controller.flush();
	}
	
	static public Controller getController(String ipAddress, int port){
        return ControllerCache.getControllerAt(ipAddress, port);
	}	
	
	static public String getType(Controller controller){
		// controller must be non-null.
		return controller.getType();
	}
	
	static public String getVersion(Controller controller){
		// controller must be non-null.
		return controller.getVersion();
	}
}
