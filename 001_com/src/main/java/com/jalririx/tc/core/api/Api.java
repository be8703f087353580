package com.jalririx.tc.core.api;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.VersionInfo;
import com.jalririx.tc.core.ch.CommandHandler;
import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.FirmwareStructure;
import com.jalririx.tc.core.cmq.IPConnection;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.cmq.PropertyContainerImpl;
import com.jalririx.tc.core.cmq.PropertyInfoList;
import com.jalririx.tc.core.cmq.StructureList;
import com.jalririx.tc.core.cmq.TCIOException;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;
import com.jalririx.tc.core.pcm.AbstractProperty;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.CardCapabilityFile;
import com.jalririx.tc.core.pcm.DbAction;
import com.jalririx.tc.core.pcm.DbConnection;
import com.jalririx.tc.core.pcm.DbQuery;
import com.jalririx.tc.core.pcm.FullPropertyContainer;
import com.jalririx.tc.core.pcm.HTMLExporter;
import com.jalririx.tc.core.pcm.Int32sWithoutArray;
import com.jalririx.tc.core.pcm.PCMUtility;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.StringExporter;
import com.jalririx.tc.core.pcm.StringImporter;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.pcm.TCLExporter;
import com.jalririx.tc.core.pcm.TextStringWithoutArray;
import com.jalririx.tc.core.pcm.XMLExporter;
import com.jalririx.tc.core.pcm.XMLSAXImporter;
import com.jalririx.tc.core.pcm.test.TestSchema;
import com.jalririx.tc.core.translator.CurrentConfiguration;
import com.jalririx.tc.core.translator.Translator;
import com.jalririx.tc.ui.core.PCInternalFrame;
import com.jalririx.tc.ui.core.PCViewerDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JDesktopPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static facade over the test center core. All state sits in static fields, so every caller in the
 * JVM shares one SchemaTable, one current configuration and one translator. Most methods report
 * bad input by logging, setting an SMB error and returning null, false, 0 or -1 rather than
 * throwing.
 */
public class Api {
   
	/**
	 * Numeric constant → property name. It is filled from SmartBitsApi.h on the first
	 * setPropertyValueByNameInt call while empty.
	 */
	static Map constantsMap =new HashMap();
	/**
	 * Set only by initializeStructures, and null until that has completed.
	 */
	private static CurrentConfiguration currentConfig;

	/**
	 * While null, viewPC opens a separate dialog per container instead of an internal frame.
	 */
	private static JDesktopPane frameForPCs;
	/**
	 * Assigned last in initializeStructures. Every EvenIfLocked method calls through it.
	 */
	private static Translator translator;
        
    // The schema table used by the test center core.
	private static SchemaTable sctSingleton = null;
	
	/**
	 * Initializes the test center core with a database connection and
	 * creates the current configuration structures.
	 * 
	 * @param   dbLocation  The name of the database.
	 * @param   dbUser      The username of the database user.
	 * @param   dbPassword  The password of the database user.
	 *
	 * @see     #initWithoutDatabase
	 */
	public static void init(String dbLocation, String dbUser, String dbPassword) {
		// The database comes first so that initializeStructures reuses the SchemaTable which
		// initializeDatabase stored in sctSingleton.
		Log.write("API: init() called", LogMetaInfo.LEVEL_DEBUG);
		// The native library is loaded first; a load failure is only logged.
		loadLibrary();
            
                initializeDatabase(dbLocation, dbUser, dbPassword);
		
		initializeStructures();
	}

	/**
	 * Initializes the test center core without a database connection and
	 * creates the current configuration structures.
	 */
	public static void initWithoutDatabase() {
		Log.write("API: initWithoutDatabase() called", LogMetaInfo.LEVEL_DEBUG);
		loadLibrary();

		// Only need to initialize the structures; no persistence necessary
		initializeStructures();
	}

	/**
	 * Initializes only the database connection, for PCM users.
	 */
	public static void initWithDatabase(String dbLocation, String dbUser, String dbPassword) {
		Log.write("API: initWithDatabase() called for PCM user", LogMetaInfo.LEVEL_DEBUG);
		loadLibrary();

		initializeDatabase(dbLocation, dbUser, dbPassword);
		// Covers the case where initializeDatabase threw before assigning sctSingleton. Structures
		// are not built here, so currentConfig and translator stay null. Until another init or
		// getCurrentConfiguration builds them, the EvenIfLocked methods log and return 0.
		if (sctSingleton == null) {
			sctSingleton = SchemaTable.getInstance();
		}
	}

	/**
	 * Loads the native "tc" library, which provides getThisDone. A failure is only logged, so
	 * init carries on and a later call to getThisDone throws UnsatisfiedLinkError.
	 */
	private static void loadLibrary() {
		try {
			System.loadLibrary("tc");
		} catch (java.lang.Error e) {
			Log.write("Can't load the tc library from Api: set java.library.path to the directory holding it. "
					+ e.getMessage(), "level=error");
		}
	}

	/** No operation function */
	public static void initL2() {
		Log.write("API: initL2() Should NOT be used. It is no-op function", LogMetaInfo.LEVEL_ERROR);
	}
    /**
     * Shutdown function for test center core. Disconnects the system controller.
     */
	public static void tcShutdown()
    {
    	try{
    	// Only the system controller from ControllerCache is disconnected. Controllers obtained
    	// through getController stay connected until unLink. Any failure is logged and swallowed.
    	ControllerCache.getSystem().disconnect();
    	}catch(Exception e){
    		Log.write("Failed to disconnect from SmartBits", "level=error");
    		e.printStackTrace();
    	}
    }
  
	/**
	 * This function will enable and disable optimizations offered in TC's API
	 * layer.
	 * 
	 * @param opt
	 */
	public static void enableOptimization(boolean opt){
		// Sets a flag shared by every caller. Each run of initializeStructures sets it back to
		// true.
		Translator.enableOptimization(opt);
		
	}
	  
    /*
     * This method is to get the PropertyContainers represent the message structure
     *
     */
    public static PropertyContainer getMessageStructure(Controller cManager,int hub, int slot, 
			  int port, String messageName) {
    	// Every failure is caught, so a missing port, message or structure list all end in a
    	// logged null.
    	PropertyContainer root = null;
    	try{
    		root = ContainerFactory.makeContainerFromStructureList(messageName,
				  cManager.getPortAtHSP(hub, slot, port)
                .getMessageWithName(messageName).getStructureList());
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		Log.write("Api.java getMessageStructure fails","level=error");
    	}
    	return root;
    }  
   
   
    /*
     * This methods creates a new child type which has to embedded with in the parent structure.
     *
     */  
    public static PropertyContainer createChildStructure( Controller cManager, int hub, 
	                                        int slot, int port, PropertyContainer parent,
	                                        String structName) {
    	
    	try {
			if (parent == null) {
				Log
						.write("Api.createChildStructure :: refObj is null",
								"level=error");
				setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
				return null;
			}			 
			// The child definitions come from the firmware message named by the parent's type. The
			// parent must therefore be a container built for such a message, for example by
			// getMessageStructure.
			StructureList strList = cManager.getPortAtHSP(hub, slot, port).
				getMessageWithName(parent.getType()).getStructureList();
						
			// The new child's name is structName followed by one more than the parent's current
			// child count: a parent with 2 children and structName "Entry" gives "Entry3". The
			// child is only created here, not attached to the parent.
			int childCount = parent.getChildCount()+1;
			// Only plural structures are searched. A name with no match returns null, and so does
			// any exception.
			Iterator iter = strList.getPluralStructures().iterator();
			while (iter.hasNext()) {
				FirmwareStructure str = (FirmwareStructure) iter.next();
				if (str.getName().equals(structName)) {
					PropertyContainerImpl propImpl = new PropertyContainerImpl(str
							.getName()+childCount, structName, parent
							.getInstanceId());
					// Property storage is sized to the structure's property count before the
					// properties are added.
					propImpl.createPropListOfSize(str.getPropertyCollection()
							.size());
					propImpl.addProperties((PropertyInfoList) str
							.getPropertyCollection());
					return propImpl;

				}
			}
    	
    	} catch (Exception e) {
			e.printStackTrace();
			Log.write("Api.java createChildStructure fails","level=error");
		} 
		return null;
	}
      
    
    /*
     * Creates and appends given type of child with in the parent structure 
     *
     */  
    public static PropertyContainer createAndAppendChildStructure(Controller cManager, int hub, 
	                                        int slot, int port, PropertyContainer parent,
	                                        String structureName, int num) {
    
    	try {
			
			// Each pass calls createChildStructure again, which reads the parent's child count at
			// that moment, and then appends the result. num <= 0 appends nothing and returns the
			// parent unchanged. Any exception returns null and leaves the children appended before
			// it in place; a null parent is one such case.
			for(int i = 0 ; i < num ; i++)
			{
				parent.appendPropertyContainer(createChildStructure(cManager,hub,slot,port,parent,structureName));
			}
			return parent;
		   	    	
    	} catch (Exception e) {
			e.printStackTrace();
			Log.write("Api.java createAndAppendChildStructure fails","level=error");	
			return null;
	    }
    }
    
    
    /*
     * This method sends the message with given data in propertycontainer to the firmware.
     *
     */  
    public static PropertyContainer sendFirmwareMessage(Controller cManager, int hub, 
	                                        int slot, int port, String messageName,
	                                        PropertyContainer data) {
    	PropertyContainer pcInc = null;
    	try{
    		// Every send is preceded by a flush of the whole controller, not just of this port.
    		cManager.flush();  
    		
            IncomingMessage incMsg = cManager.getPortAtHSP(hub, slot, port).
            	sendMessage(messageName,data);
            pcInc = incMsg.getData();
            
            // On a firmware error the reply data is extended with two properties: a Description
            // text and a 64-entry Int32s ErrorCode. When the reply had no data, a new "Error Code"
            // container receives them instead.
            if(incMsg.getError()){
            	if(pcInc==null){
            		pcInc = new PropertyContainerImpl("Error Code",0);
            	}
            	
            	PropertyInfo infoD = AbstractProperty.createValidPropertyInfo("Description",
            		"TextString", 1, true, "", null, null);
            	Property desc = new TextStringWithoutArray(infoD);
            	desc.setValue(incMsg.getErrorDescription());          	
            	pcInc.appendProperty(desc);
            	
            	PropertyInfo infoC = AbstractProperty.createValidPropertyInfo("ErrorCode",
            			"Int32s", 64, true, null,null, null);
           		Property code = new Int32sWithoutArray(infoC);
           		int errCode[] = incMsg.getErrorCode();
           		// Codes are copied only when the code array holds fewer than 64 entries. An array
           		// of 64 or more leaves ErrorCode without values. Three codes fill indexes 0..2.
           		for(int i = 0, size = errCode.length ; size < 64 && i < size ; i++){
           			code.setValue(Integer.toString(errCode[i]), i);
           		} 
           		pcInc.appendProperty(code);
            }
    	}
        catch(Exception e){
        	e.printStackTrace();
        	Log.write("Api.java sendFirmwareMessage fails","level=error");
        	
        }
        // null comes back when the send throws before any data was read. It also comes back on
        // success when the reply carries no data and no error.
        return pcInc;
    }  
    
    
    /*
     * This method posts the message with given data in propertycontainer to the firmware.
     *
     */  
    public static int postFirmwareMessage(Controller cManager, int hub, 
	                                        int slot, int port, String messageName,
	                                        PropertyContainer data) {
    	// The short status is widened to int. A caught exception also leaves 0, so a 0 result does
    	// not on its own show success.
    	short status = 0;
    	
    	try {
			Port port1 = cManager.getPortAtHSP(hub, slot, port);
			
			status = port1.transmitMessage(port1.getMessageWithName(messageName),data);
    	} 
        catch (Exception e) {
			e.printStackTrace();
			Log.write("Api.java postFirmwareMessage fails","level=error");
		} 
		return status;			
    }
    
   		
    /**
     * Changes the database location or connect to a database location for the first time
     * <p>
     * After connecting, the schema list is examined and all schemas update their database
     * connections.
     * @param dbLocation  The name of the database.
     * @param dbUser      The username of the database user.
     * @param dbPassword  The password of the database user.
     */
    public static void connectToDatabase(String dbLocation, 
    								     String dbUser, 
    								     String dbPassword){
    	// initializeDatabase replaces the login details in the shared table. The loop then hands
    	// the table's connection to every schema already loaded, so none keeps the previous one.
    	initializeDatabase(dbLocation, dbUser, dbPassword);
    	
    	// Update each of the Schemas
        Iterator schemas = sctSingleton.getSchemaNameIterator();
        while (schemas.hasNext()) {
            String schemaName = (String) schemas.next();
            Schema schema = sctSingleton.get(schemaName);
            schema.setDbConnection(sctSingleton.getDbConnection());
        }
    }
    
    /**
     * Private method for database initialization
     */
    private static void initializeDatabase(String dbLocation, 
    									   String dbUser, 
    									   String dbPassword) {
		// Both JDBC driver classes are loaded first. If either is missing, everything below is
		// skipped with only a log line, and sctSingleton keeps whatever value it had.
		try {
			// Loading classes for dbMethods
            Class.forName("org.postgresql.Driver");
            
            // set the database login information
            sctSingleton = SchemaTable.getInstance();
            // The login details are set on the shared SchemaTable before its connection is read on
            // the next line.
            sctSingleton.setDbLocation(dbLocation, dbUser, dbPassword);
            DbConnection dbConnection = sctSingleton.getDbConnection();
            DbQuery query = new DbQuery(dbConnection);
            DbAction action = new DbAction(dbConnection);
            
            // Create the Structure_Order table if the query returns no rows
            String tableName = "Structure_Order";
            
            String sql = "SELECT * FROM " + tableName + ";";
                 
            // CREATE TABLE runs whenever the SELECT yields no first row. That includes an existing
            // table that holds no rows.
            if (!query.perform(sql).next()) {
                String instructions = "CREATE TABLE "
                    + tableName
                    + " (ParentType VARCHAR, ChildType VARCHAR"
                    + ", ParentId VARCHAR, ChildId VARCHAR, ChildOrder NUMERIC); ";

                action.perform(instructions);
                Log.write("Table " + tableName + " created", "");
            } 

			// The property array table is given the same connection as the schema table.
			SchemaTable.getInstance().getPropArrayTable().setDbConnection(sctSingleton.getDbConnection()); 
		} catch (Exception e) {
			Log.write(e.toString(), "level=error");
			e.printStackTrace();
		}
    }
    
    /**
     * Private method for the currentConfiguration
     */
    private static void initializeStructures() {
        // Builds the "Current Configuration" structure from the TestConfig schema, then the
        // Translator around it. Any exception is logged and leaves currentConfig as it was, so
        // getCurrentConfiguration tries again on its next call.
        try {
        	// Optimization is enabled by default
        	Translator.enableOptimization(true);
        	
            // Reuses the table stored by initializeDatabase when there is one.
            if (sctSingleton == null) {
                sctSingleton = SchemaTable.getInstance();
            }
            Schema testConfigSchema = sctSingleton.get("TestConfig");

            // The TestConfig schema must already be loaded. A missing one leaves testConfigSchema
            // null, and the resulting exception is caught by the handler at the end.
            Structure currentConfigNoName = testConfigSchema.createStructure("SavedTestConfigInfo", -2);
            currentConfigNoName.setName("Current Configuration");
            if (currentConfigNoName == null) {
                Log.write("Couldn't create the 'SavedTestConfigInfo' structure", 
                		"level=translator");
                System.exit(1);
            }
            // Events are enabled on the structure before CurrentConfiguration and the Translator
            // take hold of it.
            currentConfigNoName.setEventGenerationEnabled(true, 1);
            currentConfig = new CurrentConfiguration(currentConfigNoName);
            // The translator is created last, so every EvenIfLocked method returns 0 until this
            // line has run.
            translator = new Translator(currentConfig, sctSingleton);
			} catch (Exception e) {
				Log.write(e.toString(), "level=error");
				e.printStackTrace();
			}        
    }

    /**
     * Used to generate a test center unique ID for a specific user.
     * @param clientIdentifier The identifier of the user.
     * @return A user-specific unique ID for use in the test center.
     */
    public static int getTestCenterUniqueID(String clientIdentifier) {
        return TCIDGenSerialized.getInstance().getNewID(clientIdentifier);
    }
    
    /**
     * Returns the user name that corresponds to a given identifier.
     * @param id  the unique test center ID
     */
    public static String getUserName(int id) {
    	return TCIDGenSerialized.getInstance().getUserName(id);
    }

    /**
     * Returns the SchemaTable used by the core.
     */
    public static SchemaTable getSchemaTable() {
        return sctSingleton;
    }

    /**
     * Returns the current configuration of the test center core, initializing
     * the structures first if needed.
     *
     * @return  The current configuration of the test center.
     */
    public static PropertyContainer getCurrentConfiguration() 
    {
    	// Builds the structures on first use. If that attempt fails, currentConfig stays null and
    	// get() on the next line throws NullPointerException.
    	if (currentConfig == null)
    	{
    		initializeStructures();
    	}
    	return currentConfig.get();
    }

    /**
     * Applies the configuration to the test center. Currently performs no
     * operation and returns 0.
     * 
     * @param testConfig  The Property Container with the new configuration details.
     * @param applicationId
     * @return 0
     * 
     * @see #applyConfigurationEvenIfLocked(PropertyContainer, int)
     */
    public static int applyConfiguration(PropertyContainer testConfig, int applicationId) {
        return 0;
    }

    /**
     * Applies the configuration to the test center through the translator even
     * if any resource involved in this operation is locked.
     * 
     * @param testConfig  The Property Container with the new configuration details.
     * @param applicationId 
     * @return An integer token that the user can use to monitor the application status,
     * or 0 on error.
     * 
     * @see #registerProgressCallback(int, int, int, int)
     * @see #registerProgressCallbackWoId(int, int, int)
     * @see #waitConfig(int, int)
     * @see #applyConfigurationEvenIfLockedAndWait(PropertyContainer, int)
     * @see #applyConfigurationEvenIfLockedWoIdAndWait(PropertyContainer)
     */
    public static int applyConfigurationEvenIfLocked(PropertyContainer testConfig, int applicationId) {
        int id = 0;
        try {
            // While translator is still null the call throws NullPointerException. That is caught
            // like any other failure, so the method returns 0.
            id = translator.applyConfigurationEvenIfLocked(testConfig, applicationId);
        }
        catch (Exception ex) {
            Log.write("Error in Api::applyConfigurationEvenIfLocked. Description: "
                      + ex.getMessage(), 
                      "level=error");
			ex.printStackTrace();
        }
        return id;
    }
    
    /**
     * Calls <code>applyConfiguration</code> and, if a positive token is
     * returned, blocks until the operation has completed.
     * 
     * @param testConfig The new configuration
     * @param applicationId
     * 
     * @see #applyConfiguration(PropertyContainer, int)
     * @see #applyConfigurationEvenIfLockedAndWait(PropertyContainer, int)
     */
    public static int applyConfigurationAndWait(PropertyContainer testConfig, int applicationId) {
    	// applyConfiguration always returns 0, so this never waits and always returns 0.
    	int id = applyConfiguration(testConfig, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
    
    /**
     * Calls <code>applyConfigurationEvenIfLocked</code> and, if a positive
     * token is returned, blocks until the operation has completed.
     * 
     * @param testConfig The new configuration
     * @param applicationId The ID of the application
     * 
     * @see #applyConfigurationEvenIfLocked(PropertyContainer, int)
     * @see #applyConfigurationEvenIfLockedWoIdAndWait(PropertyContainer)
     */
    public static int applyConfigurationEvenIfLockedAndWait(PropertyContainer testConfig, int applicationId) {
    	// Waits only for a positive token. A 0 from a caught failure, or any negative token,
    	// returns at once.
    	int id = applyConfigurationEvenIfLocked(testConfig, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
    
    /**
     * The WoId forms pass application id 0 in place of a caller's id. The same holds for every
     * WoId method in this class.
     */
    public static int applyConfigurationWoId(PropertyContainer testConfig) {
        return applyConfiguration(testConfig, 0);
    }
    
    public static int applyConfigurationEvenIfLockedWoId(PropertyContainer testConfig) {
        return applyConfigurationEvenIfLocked(testConfig, 0);
    }
    
    public static int applyConfigurationWoIdAndWait(PropertyContainer testConfig) {
        return applyConfigurationAndWait(testConfig, 0);
    }
    
    public static int applyConfigurationEvenIfLockedWoIdAndWait(PropertyContainer testConfig) {
        return applyConfigurationEvenIfLockedAndWait(testConfig, 0);
    }
    
    /** 
	 * Adds a configuration to the test center. Currently performs no
	 * operation and returns 0.
	 * 
	 * @param cont  The parent configuration.
	 * @param newCont  The configuration to add.
	 * @param appId The Application ID
	 * @return 0
     * 
     * @see #addToConfigurationAndWait(PropertyContainer, PropertyContainer, int)
     * @see #addToConfigurationWoIdAndWait(PropertyContainer, PropertyContainer)
	 */
    public static int addToConfiguration(PropertyContainer cont, PropertyContainer newCont, int appId) {
        return 0;
    }
    
    /** 
	 * Adds a configuration through the translator even if any element of this
	 * configuration is locked by other applications.
	 * 
	 * @param cont  The parent configuration.
	 * @param newCont  The configuration to add.
	 * @param appId  The ID of the application.
	 * @return An integer token that the user can use to monitor the application status,
	 * or 0 on error.
     * 
     * @see #addToConfigurationEvenIfLockedAndWait(PropertyContainer, PropertyContainer, int)
     * @see #addToConfigurationEvenIfLockedWoIdAndWait(PropertyContainer, PropertyContainer)
	 */
    public static int addToConfigurationEvenIfLocked(PropertyContainer cont, PropertyContainer newCont,
			 int appId) {
    	int id = 0;
        try {
            id = translator.addToConfigurationEvenIfLocked(cont, newCont, appId);
        } catch (Exception ex) {
            Log.write("Error in Api::addToConfigurationEvenIfLocked. Description: "
                + ex.getMessage(),
                "level=error");
            ex.printStackTrace();
        }
        return id;
    }
    
    /**
     * Calls <code>addToConfiguration</code> and, if a positive token is
     * returned, blocks until the operation has completed.
     * 
     * @param cont the parent of which the cont is going to be added
     * @param newCont The new configuration
     * @param applicationId  The application ID
     * 
     * @see #addToConfiguration(PropertyContainer, PropertyContainer, int)
     */
    public static int addToConfigurationAndWait(PropertyContainer cont, PropertyContainer newCont,
			int applicationId) {
    	// addToConfiguration always returns 0, so this never waits.
    	int id = addToConfiguration(cont, newCont, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
    
    /**
     * Calls <code>addToConfigurationEvenIfLocked</code> and, if a positive
     * token is returned, blocks until the operation has completed.
     * 
     * @param cont the parent of which the cont is going to be added
     * @param newCont The new configuration
     * @param applicationId  The application ID
     * 
     * @see #addToConfigurationEvenIfLocked(PropertyContainer, PropertyContainer, int)
     */
    public static int addToConfigurationEvenIfLockedAndWait(PropertyContainer cont, 
    		PropertyContainer newCont, int applicationId) {
    	// Same rule as applyConfigurationEvenIfLockedAndWait: only a positive token is waited on.
    	int id = addToConfigurationEvenIfLocked(cont, newCont, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
      
    public static int addToConfigurationWoId(PropertyContainer cont, PropertyContainer newCont) {
        return addToConfiguration(cont, newCont, 0);
    }
    
    public static int addToConfigurationEvenIfLockedWoId(PropertyContainer cont, 
    							PropertyContainer newCont) {
        return addToConfigurationEvenIfLocked(cont, newCont, 0);
    }
    
    public static int addToConfigurationWoIdAndWait(PropertyContainer cont, 
    							PropertyContainer newCont) {
        return addToConfigurationAndWait(cont, newCont, 0);
    }
    
    public static int addToConfigurationEvenIfLockedWoIdAndWait(PropertyContainer cont, 
    							PropertyContainer newCont) {
        return addToConfigurationEvenIfLockedAndWait(cont, newCont, 0);
    }
    
    /** 
	 * Updates a configuration. Currently performs no operation and returns 0.
	 * 
	 * @param config  The Property Container with the configuration details.
	 * @param newConfig  The new configuration.
	 * @param appId The Application ID
	 * @return 0
     * 
     * @see #updateConfigurationAndWait(PropertyContainer, PropertyContainer, int)
     * @see #updateConfigurationWoIdAndWait(PropertyContainer, PropertyContainer)
	 */
    public static int updateConfiguration(PropertyContainer config, PropertyContainer newConfig,
			int appId) {
        return 0;
    }
    
    /** 
	 * Updates a configuration through the translator even if any element of
	 * this configuration is locked by other applications.
	 * 
	 * @param config  The Property Container with the configuration details.
	 * @param newConfig  The new configuration.
	 * @param appId  The ID of the application.
	 * @return An integer token that the user can use to monitor the application status,
	 * or 0 on error.
     * 
     * @see #updateConfigurationEvenIfLockedAndWait(PropertyContainer, PropertyContainer, int)
     * @see #updateConfigurationEvenIfLockedWoIdAndWait(PropertyContainer, PropertyContainer)
	 */
    public static int updateConfigurationEvenIfLocked(PropertyContainer config, PropertyContainer newConfig,
			 int appId) {

    	int id = 0;
        try {
            id = translator.updateConfigurationEvenIfLocked(config, newConfig, appId);
        }
        catch (Exception ex) {
            Log.write("Error in Api::updateConfigurationEvenIfLocked. Description: "
                      + ex.getMessage(), 
                      "level=error");
			ex.printStackTrace();
        }
        return id;
    }
    
    /**
     * Calls <code>updateConfiguration</code> and, if a positive token is
     * returned, blocks until the operation has completed.
     * @param cont The parent of whom the sub configuration is going to be update
     * @param newConfig The new configuration
     * @param applicationId  The application ID
     * 
     * @see #updateConfiguration(PropertyContainer, PropertyContainer, int)
     */
    public static int updateConfigurationAndWait(PropertyContainer cont, PropertyContainer newConfig,
			int applicationId) {
    	// updateConfiguration always returns 0, so this never waits.
    	int id = updateConfiguration(cont, newConfig, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
    
    /**
     * Calls <code>updateConfigurationEvenIfLocked</code> and, if a positive
     * token is returned, blocks until the operation has completed.
     * @param cont The parent of whom the sub configuration is going to be update
     * @param newConfig The new configuration
     * @param applicationId  The application ID
     * 
     * @see #updateConfigurationEvenIfLocked(PropertyContainer, PropertyContainer, int)
     */
    public static int updateConfigurationEvenIfLockedAndWait(PropertyContainer cont, 
    		PropertyContainer newConfig, int applicationId) {
    	// Only a positive token from the translator is waited on.
    	int id = updateConfigurationEvenIfLocked(cont, newConfig, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
      
    public static int updateConfigurationWoId(PropertyContainer config, PropertyContainer newConfig) {
        return updateConfiguration(config, newConfig, 0);
    }
    
    public static int updateConfigurationEvenIfLockedWoId(PropertyContainer config, 
    							PropertyContainer newConfig) {
        return updateConfigurationEvenIfLocked(config, newConfig, 0);
    }
    
    public static int updateConfigurationWoIdAndWait(PropertyContainer config, 
    							PropertyContainer newConfig) {
        return updateConfigurationAndWait(config, newConfig, 0);
    }
    
    public static int updateConfigurationEvenIfLockedWoIdAndWait(PropertyContainer config, 
    							PropertyContainer newConfig) {
        return updateConfigurationEvenIfLockedAndWait(config, newConfig, 0);
    }
    
    /** 
	 * Deletes a configuration. Currently performs no operation and returns 0.
	 * 
	 * @param cont  The configuration to delete.
	 * @param appId The Application ID
	 * @return 0
     * 
     * @see #deleteFromConfigurationAndWait(PropertyContainer, int)
     * @see #deleteFromConfigurationWoIdAndWait(PropertyContainer)
	 */
    public static int deleteFromConfiguration(PropertyContainer cont, int appId) {
        return 0;
    }
    
    /** 
	 * Deletes a configuration through the translator even if any element of
	 * this configuration is locked by other applications.
	 * 
	 * @param cont  The configuration to delete.
	 * @param appId  The ID of the application.
	 * @return An integer token that the user can use to monitor the application status,
	 * or 0 on error.
     * 
     * @see #deleteFromConfigurationEvenIfLockedAndWait(PropertyContainer, int)
     * @see #deleteFromConfigurationEvenIfLockedWoIdAndWait(PropertyContainer)
	 */
    public static int deleteFromConfigurationEvenIfLocked(PropertyContainer cont,
			int appId) {
    	int id = 0;
        try {
            id = translator.deleteFromConfigurationEvenIfLocked(cont, appId);
        }
        catch (Exception ex) {
            Log.write("Error in Api::deleteFromConfigurationEvenIfLocked. Description: "
                      + ex.getMessage(), 
                      "level=error");
			ex.printStackTrace();
        }
        return id;
    }
    
    /**
     * Calls <code>deleteFromConfiguration</code> and, if a positive token is
     * returned, blocks until the operation has completed.
     * @param cont The configuration to delete
     * @param applicationId  The application ID
     * 
     * @see #deleteFromConfiguration(PropertyContainer, int)
     * 
     */
    public static int deleteFromConfigurationAndWait(PropertyContainer cont, 
    											 int applicationId) {
    	// deleteFromConfiguration always returns 0, so this never waits.
    	int id = deleteFromConfiguration(cont, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
    
    /**
     * Calls <code>deleteFromConfigurationEvenIfLocked</code> and, if a
     * positive token is returned, blocks until the operation has completed.
     * @param config The configuration to delete
     * @param applicationId  The application ID
     * 
     * @see #deleteFromConfigurationEvenIfLocked(PropertyContainer, int)
     * 
     */
    public static int deleteFromConfigurationEvenIfLockedAndWait(
    		PropertyContainer config, int applicationId) {
    	// Only a positive token from the translator is waited on.
    	int id = deleteFromConfigurationEvenIfLocked(config, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
      
    public static int deleteFromConfigurationWoId(PropertyContainer cont) {
        return deleteFromConfiguration(cont, 0);
    }
    
    public static int deleteFromConfigurationEvenIfLockedWoId(PropertyContainer cont) {
        return deleteFromConfigurationEvenIfLocked(cont, 0);
    }
    
    public static int deleteFromConfigurationWoIdAndWait(PropertyContainer cont) {
        return deleteFromConfigurationAndWait(cont, 0);
    }
    
    public static int deleteFromConfigurationEvenIfLockedWoIdAndWait(PropertyContainer cont) {
        return deleteFromConfigurationEvenIfLockedAndWait(cont, 0);
    }
    
    /** 
	 * Replaces a configuration. Currently performs no operation and returns 0.
	 * 
	 * @param config  The Property Container with the configuration details.
	 * @param newConfig  it will be put in the corresponding place as config
	 * @param appId The Application ID
	 * @return 0
     * 
     * @see #replaceInConfigurationAndWait(PropertyContainer, PropertyContainer, int)
     * @see #replaceInConfigurationWoIdAndWait(PropertyContainer, PropertyContainer)
	 */
    public static int replaceInConfiguration(PropertyContainer config, 
    		PropertyContainer newConfig, int appId) {
        return 0;
    }
    
    /** 
	 * Replaces a configuration through the translator even if any element of
	 * this configuration is locked by other applications.
	 * 
	 * @param config  The Property Container with the configuration details.
	 * @param newConfig  it will be put in the corresponding place as config
	 * @param appId  The ID of the application.
	 * @return An integer token that the user can use to monitor the application status,
	 * or 0 on error.
     * 
     * @see #replaceInConfigurationEvenIfLockedAndWait(PropertyContainer, PropertyContainer, int)
     * @see #replaceInConfigurationEvenIfLockedWoIdAndWait(PropertyContainer, PropertyContainer)
	 */
    public static int replaceInConfigurationEvenIfLocked(PropertyContainer config, 
    		PropertyContainer newConfig, int appId) {
    	int id = 0;
        try {
            id = translator.replaceInConfigurationEvenIfLocked(config, newConfig, appId);
        }
        catch (Exception ex) {
            Log.write("Error in Api::replaceInConfigurationEvenIfLocked. Description: "
                      + ex.getMessage(), 
                      "level=error");
			ex.printStackTrace();
        }
        return id;
    }
    
    /**
     * Calls <code>replaceInConfiguration</code> and, if a positive token is
     * returned, blocks until the operation has completed.
     * @param config The configuration to replace
     * @param newConfig The new configuration
     * @param applicationId  The application ID
     * 
     * @see #replaceInConfiguration(PropertyContainer, PropertyContainer, int)
     * 
     */
    public static int replaceInConfigurationAndWait(PropertyContainer config, 
    								PropertyContainer newConfig, int applicationId) {
    	// replaceInConfiguration always returns 0, so this never waits.
    	int id = replaceInConfiguration(config, newConfig, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
    
    /**
     * Calls <code>replaceInConfigurationEvenIfLocked</code> and, if a
     * positive token is returned, blocks until the operation has completed.
     * @param config The configuration to replace
     * @param newConfig The new configuration
     * @param applicationId  The application ID
     * 
     * @see #replaceInConfigurationEvenIfLocked(PropertyContainer, PropertyContainer, int)
     * 
     */
    public static int replaceInConfigurationEvenIfLockedAndWait(
    		PropertyContainer config, PropertyContainer newConfig, int applicationId) {
    	// Only a positive token from the translator is waited on.
    	int id = replaceInConfigurationEvenIfLocked(config, newConfig, applicationId);
    	if(id > 0){
    		waitConfig(id, applicationId);
    	}
		return id;
	}
      
    public static int replaceInConfigurationWoId(PropertyContainer config, PropertyContainer newConfig) {
        return replaceInConfiguration(config, newConfig, 0);
    }
    
    public static int replaceInConfigurationEvenIfLockedWoId(PropertyContainer config, 
    										PropertyContainer newConfig) {
        return replaceInConfigurationEvenIfLocked(config, newConfig, 0);
    }
    
    public static int replaceInConfigurationWoIdAndWait(PropertyContainer config, 
    										PropertyContainer newConfig) {
        return replaceInConfigurationAndWait(config, newConfig, 0);
    }
    
    public static int replaceInConfigurationEvenIfLockedWoIdAndWait(
    		PropertyContainer config, PropertyContainer newConfig) {
        return replaceInConfigurationEvenIfLockedAndWait(config, newConfig, 0);
    }    
    
    /**
     * Sets the timeout on the Controller described by the given
     * "Controller" PropertyContainer.
     * 
     * @param timeout Connection time-out in milliseconds
     */
    public static void setControllerTimeout(PropertyContainer controller, long timeout) {
        // The timeout goes to the Controller found through the container's EthernetConfig address,
        // not to the container itself.
        if (controller != null) {
            Controller cManager = getControllerFromContainer(controller);
            if (cManager != null) {
                cManager.setTimeout(timeout);
            } else {
            	Log.write("Null Controller; Api:setControllerTimeout", LogMetaInfo.LEVEL_ERROR);
            }
        } else {
        	Log.write("Null PropertyContainer; Api:setControllerTimeout", LogMetaInfo.LEVEL_ERROR);            
        }
    }
    
    /**
     * Sets the timeout on this Controller handle.
     * 
     * @param timeout Connection time-out in milliseconds
     */
    public static void setTimeoutOnControllerHandle(Controller cManager, long timeout) {
        if (cManager != null) {
            cManager.setTimeout(timeout);
        } else {
            Log.write("Null Controller; Api:setTimeoutOnControllerHandle", LogMetaInfo.LEVEL_ERROR);
        }
    }
    
    // Looks up the Controller by the address of the first EthernetConfig child.
    private static Controller getControllerFromContainer(PropertyContainer controller) {
        // Only a container whose type is exactly "Controller" qualifies, and only its first
        // EthernetConfig child is read. A missing child or a missing address property gives null.
        Controller cManager = null;
        if (controller != null) {
            if (controller.getType().equals("Controller")) {
                PropertyContainer ethernetConfig = null;
                Iterator pcIt = controller.getContainerIteratorByType("EthernetConfig");
                if (pcIt.hasNext()) {
                    ethernetConfig = (PropertyContainer) pcIt.next();
                }
                if (ethernetConfig != null) {
                    Property p = ethernetConfig.getProperty("address");
                    if (p != null) {
                        String ip = p.getValue();
                          cManager = ControllerCache.getControllerAt(
                                                            new IPConnection(ip));
                    }    
                }
            }
        }
        return cManager;
    }
    
    /**
     * Writes raw commands directly to the firmware.
     * 
     * @param cManager  The Controller to write to.
     * @param message  The raw command bytes.
     * @param length  The number of bytes of <code>message</code> to send.
     * @return The id to pass to readRawCommand(), or Integer.MIN_VALUE on error.
     * 
     * @see #readRawCommand(Controller, int)
     */
    public static int writeRawCommand(Controller cManager, byte[] message, 
			int length, int end, int flush) {
        // Integer.MIN_VALUE marks failure because readRawCommand rejects exactly that id.
        int id = Integer.MIN_VALUE;
        if (message != null) {
            if (cManager != null) {
                // length must lie between 0 and message.length. A negative or larger value throws
                // here, before the try below, so it reaches the caller instead of being logged.
                char msg[] = new char[length];
                for (int i = 0; i < msg.length; i++) {
                    // Masking with 0xFF turns byte -1 into char 255 rather than a negative value.
                    // Each char then holds exactly one byte, 0..255.
                    msg[i] = (char) (message[i] & 0xFF);
                }
                String cmds[] = { new String(msg) };
            
                try {
                    // The command goes out as a one-element array together with the controller's
                    // own serial number. end and flush are passed through unchanged.
                    id = cManager.writeRawCommand(cmds, null, 
                                        cManager.getSerialNumber(),
                                        end, flush);
                } catch (Exception ex) {
                	ex.printStackTrace();
                	Log.write("Api.writeRawCommand() :: Error " + 
                                ex.getMessage(), 
                                "level=error");
                }
            } else {
            	Log.write("Api:writeRawCommand , NULL controller", "level=error");
            }
        } else {
        	Log.write("Api:writeRawCommand , NULL message", "level=error");
        }
        return id;
    }
    
    /**
     * Sends bytes to a controller as one raw command and returns the number to read its reply
     * with. timeout goes straight to the controller call.
     *
     * @see #readRawCommand(Controller, int)
     */
    public static int writeRawCommand(Controller cManager, byte[] message, int timeout) {
        // Integer.MIN_VALUE is the "nothing sent" marker, which readRawCommand rejects.
        int id = Integer.MIN_VALUE;
        if (message != null) {
            if (cManager != null) {
                char msg[] = new char[message.length];
                for (int i = 0; i < msg.length; i++) {
                    msg[i] = (char) (message[i] & 0xFF);
                }
                String cmds[] = { new String(msg) };

                try {
                    id = cManager.writeRawCommand(cmds, null,
                                        cManager.getSerialNumber(), timeout);
                } catch (Exception ex) {
                	ex.printStackTrace();
                	Log.write("Api.writeRawCommand() :: Error " +
                                ex.getMessage(),
                                "level=error");
                }
            } else {
            	Log.write("Api:writeRawCommand , NULL controller", "level=error");
            }
        } else {
        	Log.write("Api:writeRawCommand , NULL message", "level=error");
        }
        return id;
    }

    /**
     * Reads raw commands directly from the firmware.
     * 
     * @param cManager Controller connected with the Controller
     * @param id Id from the last writeRawCommand() call.
     * 
     * @see #writeRawCommand(Controller, byte[], int, int, int)
     */
    public static byte[] readRawCommand(Controller cManager, int id) {
        String response = null;
        byte[] resp = null;
        if (id != Integer.MIN_VALUE) {
            if (cManager != null) {
                try {
                    // The id is narrowed to short, so only ids within -32768..32767 survive
                    // intact: 70000 would arrive as 4464.
                    response = cManager.readRawCommand((short) id);
                    resp = new byte[response.length()];
                    // Each char keeps only its low eight bits, the reverse of the widening in
                    // writeRawCommand.
                    for (int i = 0; i < resp.length; i++) {
                        resp[i] = (byte) (response.charAt(i) & 0xFF);
                    }
                } catch (Exception ex) {
                	System.out.println("Caught exception " + ex.getMessage() + " RETURNING FROM API");
                	Log.write("Api.readRawCommand() :: Error " + 
                                ex.getMessage(), 
                                "level=error");
                    // A failed read returns an empty array, while a null controller or the
                    // MIN_VALUE id returns null. Callers can therefore tell the two cases apart.
                    return new byte[0];
                }
            } else {
            	Log.write("Api.readRawCommand :: NULL controller", "level=error");
            }
        } else {
        	Log.write("Api.readRawCommand :: Invalid srNo", "level=error");
        }
        return resp;
    }
    
    
    /**
     * This method is used to create a property iterator using the PropertyContainer reference passed in.
     * @param refObj
     *    This is the reference to the object for which a property iterator can be created
     * @return Iterator
     *    This returns a iterator for the parent object passed in.
     */
    public static PropertyIterator createPropertyIterator(PropertyContainer refObj)
    {
    	if (refObj == null) {
    		Log.write("Api.createPropertyIterator :: refObj is null",
					"level=error");
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		return null;
    	}
		return new PropertyIterator(refObj.getPropertyIterator());
    }
    
    /**
     * This method returns the next object from the PropertyIterator object passed in.
     * @param iter 
     * This parameter tells for which iterator to returns the next object.
     * @return Property
     * This returns the next propety from the iterator.
     */
    public static Property getNextProperty(PropertyIterator iter)
    {
    	Property obj = null;
    	if(iter == null)
    	{
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		Log.write("Api.getNextProperty :: iterator is null","level=error");
    		return null;
    	}
    	if (iter.hasNext())
    	{
    		obj = (Property) iter.next();
    	}
    	return obj;
    }
    

    /**
     * This returns the name of the PopertyContainer object
     *
     * @param refObj
     * This parameter tells us the property container object against which the call is being issued
     *
     * @return String
     * This returns the name of the property container.
     */
    public static String getPropertyContainerName(PropertyContainer refObj)
    {
    	if (refObj == null) {
    		Log.write("Api.getPropertyContainerName :: refObj is null",
					"level=error");
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		return null;
    	}
		return refObj.getName();
    }
    
    /**
     * This returns the type of the PopertyContainer object
     *
     * @param refObj
     * This parameter tells us the property container object against which the call is being issued
     *
     * @return String
     * This returns the type of the property container.
     */
    public static String getPropertyContainerType(PropertyContainer refObj)
    {
    	if (refObj == null) {
    		Log.write("Api.getPropertyContainerType :: refObj is null",
					"level=error");
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		return null;
    	}
        
		return refObj.getType();
    }
    

    /**
     * This returns the name of the Property
     *
     * @param propHandle
     * This parameter tells us the property object against which the call is being issued
     *
     * @return String
     * This returns the name of the property
     */
    public static String getPropertyName(Property propHandle)
    {
    	if (propHandle != null) {
            return propHandle.getPropertyInfo().getName();
        }
        Log.write("Api.getPropertyName :: propHandle is null",
				"level=error");
        setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        return null;
    }

    /**
     * This returns the type of the Property
     *
     * @param propHandle
     * This parameter tells us the Property object against which the call is being issued
     *
     * @return String
     * This returns the type of the property
     */
    public static String getPropertyType(Property propHandle)
    {
    	if (propHandle != null) {
			return propHandle.getPropertyInfo().getType();
		}
		Log.write("Api.getPropertyType :: propHandle is null",
				"level=error");
		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		return null;
    }

    /**
     * This returns the value of the property
     *
     * @param propHandle
     * This parameter tells us the property object against which the call is being issued
     *
     * @return String
     * This returns the value of the property
     */
    public static String getPropertyValue(Property propHandle)
    {
    	if (propHandle != null) {
		    return propHandle.getValue();
		}
		else
		{
			Log.write("Api.getPropertyValue :: propHandle is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
    }

    /**
     * This tells if a Property is writable or not
     *
     * @param prop
     * This parameter tells us the Property object against which the call is being issued
     *
     * @return boolean
     * This tells if a Property is writable or not
     */    
    public static boolean isWritable(Property prop)
    {
		boolean writable = false;
		if (prop != null) {
            writable = prop.isWritable();
        } else {
          Log.write("Api.isWritable :: prop is null",
                  "level=error");
          setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        }
				
		return writable;
    }
    

    /**
     * This gives the visibility information of the property.
     *
     * @param prop
     * This parameter is the reference to the property object against which the call is being issued
     *
     * @return boolean
     * This returns true if the property is visible
     */
    public static boolean isVisible(Property prop) {
        boolean vis = false;
        if (prop != null) {
            vis = prop.getPropertyInfo().isVisible();
        } else {
        	Log.write("Api.isVisible :: prop is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		}
		return vis;
    }
   
    /**
     * This method allows one to get a property value by specifying the property name 
     *
     * @param refObj
     * This is the reference object against which the call is being issued.
     * @param propName
     * This is the name of the property for which the user wants to get the value
     *
     * @return String
     * This returns the value for the assoociated property
     */
    public static String getPropertyValueByName(PropertyContainer refObj, String propName) {
    	// refObj must not be null. The value is read through getArrayValue, not getValue. A
    	// missing property sets INVALID_OBJECT_HANDLE and returns null.
    	Property p = refObj.getProperty(propName);
        if (p != null)
            return p.getArrayValue();
        else
        {
        	Log.write("Api.getPropertyValueByName :: refObj is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
        }
    }
    
    
	/**
	 * This function sets the value of the specified Property.
     * 
     * @param propHandle 
     * This is the refenrece to the Property object for which we want to set the new value
     * @param  newPropValue
     *    This is the new value that should be used to set the property.
     * @param applicationId
     *    This is the ID of the application that sets the val.
     * 
     * @return boolean
     * This retuns true if the new value was set successfully otherwise false 
     */
    public static boolean setPropertyValue( Property propHandle, String newPropValue, int applicationId) {
    	if (propHandle != null) {
			return propHandle.setValueCheckId(newPropValue, applicationId);
		} else {
			Log.write("Api.getPropertyValue :: propHandle is null",
					"level=error");
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		} 
    }
    public static boolean setPropertyValueWoId( Property propHandle, String newPropValue) {    	
		return setPropertyValue(propHandle, newPropValue, 0);
	}
    
	 /**
	  * This sets the value of the specified propery. If the property contains an array of values, this function will change all 
	  * the values of the array to the new value.
	  * 
	  * @param refObj
	  * This is the reference to the object, for which this call is being issued
	  * @param propName
	  * This shows the name of the property for which the value should be set
	  * @param newVal
	  * This is the new value to be set
	  * @param applicationId
	  * This is the id of app as passed by the user
	  * 
	  * @return boolean
	  * This returns true if the property set successfully, else returns a false
	  */

	public static boolean setPropertyValueByName(PropertyContainer refObj, 
    				String propName, String newVal, int applicationId) {
		if (refObj == null) {
			Log.write("Api.setPropertyValueByName  :: refObj is null",
					"level=error");
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		// Uses the array setter, so this behaves the same as setPropertyArrayValueByName.
		Property p = refObj.getProperty(propName);
		if (p != null) {
			return p.setArrayValueCheckId(newVal, applicationId);
		}
		// A missing property sets the error without writing a log line.
		setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
		return false;
	}
	
	public static boolean setPropertyValueByNameWoId(PropertyContainer refObj, 
			String propName, String newVal) {
			return setPropertyValueByName(refObj, propName, newVal, 0);		
	}
    
    /**
     * This sets the value of the specified propery. If the property contains an array of values, this function will change all 
     * the values of the array to the new value.
     * 
     * @param propHandle
     * This is the reference to the Property object for which the value is to be set
     * @param newPropValue
     * This is the new value which has to be set for the property.
     * @param applicationId
     * This is the value passed by the user as the application id 
     * 
     * @return boolean
     * This returns true if the property set successfully, else returns a false
     */
    public static boolean setPropertyArrayValue(Property propHandle, 
    					              String newPropValue, int applicationId) {
		if (propHandle == null) {
			Log.write("Api.setPropertyArrayValue :: propHandle is null",
					"level=error");
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		return propHandle.setArrayValueCheckId(newPropValue, applicationId);
	}
    public static boolean setPropertyArrayValueWoId(Property propHandle, 
		              String newPropValue) {
		    return setPropertyArrayValue(propHandle, newPropValue, 0);
	}
    
    /**
    * This sets the value of the specified propery. If the property contains an array of values, this function will change all 
    * the values of the array to the new value.
    * 
    * @param refObj
    * This is the reference to the object, for which this call is being issued
    * @param propName
    * This shows the name of the property for which the value should be set
    * @param newVal
    * This is the new value to be set
    * 
    * @param applicationId
    * This is the id of the app.
    * 
    * @return boolean
    * This returns true if the property set successfully, else returns a false
    */

    public static boolean setPropertyArrayValueByName(PropertyContainer refObj, 
    		String propName, String newVal,int applicationId) {
			if (refObj == null) {
			Log.write("Api.setPropertyArrayValueByName :: refObj is null",
					"level=error");
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		Property p = refObj.getProperty(propName);
		if (p != null) {
			return p.setArrayValueCheckId(newVal, applicationId);
		}

		setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
		return false;
	}       

    public static boolean setPropertyArrayValueByNameWoId(PropertyContainer refObj, 
    		String propName, String newVal) {
			return setPropertyArrayValueByName(refObj, propName, newVal, 0);
    }

	/**
	 * This function allows one to access the n-th descendant of the same type.
	 *  
	 * @param parentObj
	 * This parameter represents the parent object of the child object
	 * @param typeName
	 * This represents the type of the child
	 * @param indexValue
	 * This shows that which particular child of the given type to be picked
	 * 
	 * @return PropertyContainer
	 * This gives the specified descendant(as indicated by indexValue parameter) of parent object for specified
	 * type
	 */
	public static PropertyContainer getIndexedDescendantOfType(
			PropertyContainer parentObj, String typeName, int indexValue) {

		if (parentObj == null) {
			Log.write("Api.getIndexedDescendantOfType :: parentObj is null",
					"level=error");
			return null;
		}
		if (indexValue < 0) {
			Log.write("Api.getIndexedDescendantOfType :: index number of "
					+ indexValue + "  is invalid number", "level=error");
			return null;
		}
		// Collects every matching descendant in depth-first pre-order and then picks one by
		// position. With matches found in the order A, B, C, index 1 gives B and index 3 gives
		// null. The whole subtree is walked, even for index 0.
		List collection = new LinkedList();
		getDescendantListOfType(parentObj, typeName, Integer.MAX_VALUE,
				collection);
		int sizeOfList = 0;
		PropertyContainer pc = null;

		sizeOfList = collection.size();
		if ((sizeOfList > indexValue) && sizeOfList >= 1 && indexValue >= 0) {
			pc = (PropertyContainer) collection.get(indexValue);
		}
		if (pc == null) {
			Log
					.write(
							"Api.getIndexedDescendantOfType :: unable to find PC of the type "
									+ typeName + " at the index " + indexValue,
							"level=error");
		}
		return pc;

	}
	
	public static int getIndexOfChild(PropertyContainer parentRef,
			PropertyContainer childRef) {
		if (parentRef == null) {
			Log.write("Api.getIndexOfChild :: parentObj is null",
					"level=error");
			return -1;
		}
		if (childRef == null) {
			Log.write("Api.getIndexOfChild :: childObj is null",
					"level=error");
			return -1;
		}
		int index = -1;
		int count = 0;
		Iterator iter = parentRef.getContainerIterator();
		while (iter.hasNext()) {
			// Compares references, so an equal copy is not found. Only direct children are
			// searched; a deeper descendant gives -1.
			if (childRef == (PropertyContainer) iter.next()) {
				index = count;
				break;
			}
			count++;
		}
		if (childRef == null) {
			Log.write(
					"Api.getIndexOfChild :: childObj was not found correctly!",
					"level=error");
			return -1;
		}
		return index;
	}
    
    /**
     * This is the method used to get a desired indexed value for the valid input arguments passed.
     * @param propObj - This can be called on a simple or an array property. The property object has to be valid.
     * @param indexVal - The index needs to be valid.
     * @return String
     * The value at the index, or null if the property is null
     */
    public static String getIndexedPropertyValue(Property propObj, int indexVal)
    {
		
    	if (propObj == null) {
			Log.write("Api.getIndexedPropertyValue :: refObj is null",
					"level=error");
			return null;
		}
		// The index is not range-checked here. getPropertyValueAtIndex rejects indexes at or
		// beyond the value count.
		return propObj.getValue(indexVal);
    }
 
	/**
	 * This function allows on to set the value of a property at a specified index.
	 * 
	 * 
	 * @param propRef
	 * This is the refenence to the property object for which the value has to set
	 * @param index
	 * This shows the index at which the new entry has to be made.
	 * @param newValue
	 * This is the new value to be inserted at the particular index
	 * @param applicationId
	 * This is the ID of the application that sets the val.
	 * 
	 * @return boolean
	 * This return value sets the value and returns true or fals otherwise
	 */
	public static boolean setIndexedPropertyValue(
			Property propRef, int index, String newValue, int applicationId) {
		if (propRef == null) {
			Log.write("Api.setPropertyValue :: propHandle is null",
					"level=error");
			return false;
		}
		return propRef.setValueCheckId(newValue, index, applicationId);
	}

	public static boolean setIndexedPropertyValueWoId(
			Property propRef, int index, String newValue) {
		return setIndexedPropertyValue(propRef, index, newValue, 0);
	}

	/**
	 * This is the method used to get a desired indexed value for the valid input arguments passed.
	 * 
	 * @param refObj  The Property Container holding the property.
	 * @param propName Name of the property
	 * @param indexVal   The index needs to be valid.
	 * 
	 * @return String
	 * The value at the index, or null if the property is not found
	 */
    public static String getIndexedPropertyValueByName(PropertyContainer refObj, String propName, int indexVal)
    {
    	// refObj must not be null. A missing property returns null without setting an error.
    	Property p = refObj.getProperty(propName);
        if (p != null)
        {
            return p.getValue(indexVal);
        }
        else
        {
        	return null;
        }
    }
       
    /**
     * This function sets the value at index of a given property name.
     * 
     * @param refObj
     * This is the Property Container object handle for which this property is being set
     * @param propName
     * This holds the name by which this property has to be set
     * @param index
     * This holds the index at which this property has to be set.
     * @param newVal
     * This holds the new value for the property
     * 
     * @return boolean
     * This returns true if the set was successful or a failure otherwise.
     */
	public static boolean setIndexedPropertyValueByName(
			PropertyContainer refObj, String propName, int index, String newVal,
			int applicationId) {
		if  (refObj == null)
		{
			Log.write("Api.setIndexedPropertyValueByName :: refObj is null",
	    			"level=error");		
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
        
        Property p = refObj.getProperty(propName);
        
        if (p != null)
        {
            return p.setValueCheckId(newVal, index, applicationId);
        }
        setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
		return false;
	}
	
	public static boolean setIndexedPropertyValueByNameWoId(
			PropertyContainer refObj, String propName, int index, String newVal) {
			return setIndexedPropertyValueByName(refObj, propName, index, newVal, 0);
	}
	
	/**
	 * This method takes all the Propeties down the depth (if any children are present)
	 * of the parent PC object passed in and updates the value for the particular property
	 *
	 * @param refObj
	 * This is the reference object against which the call is being issued.
	 * @param propertyName
	 * This is the name of the property to be searched for
	 * @param propertyValue
	 * This is the value of the property
	 * @param applicationId
	 * This is the Application Id for the resource request.
	 *
	 * @return boolean
	 * return true on success, otherwise false is returned
	 */
	public static boolean setAllChildPropertyValue(
			PropertyContainer refObj,
			String propertyName,
			String propertyValue,
			int applicationId)
	{
		// Sets the property on refObj and on every descendant that has it. Containers without it
		// are skipped and do not count as failures. Every node is visited even after a failure,
		// and the result is false if any single set failed.
		if (refObj == null) {
			Log.write("Api.setAllChildPropertyValue :: refObj is null",
					"level=error");
			return false;
		}
		boolean flag = true;
		Property child = refObj.getProperty(propertyName);
		if (child != null) {
			if (!child.setValueCheckId(propertyValue, applicationId))
				flag = false;
		}	
		ChildIterator allChildren = new ChildIterator(
				refObj.getContainerIterator());
		while (allChildren.hasNext()) {
			if (!setAllChildPropertyValue(
					(PropertyContainer) allChildren.next(),
					propertyName, propertyValue, applicationId)) {
				flag = false;
			}
		}

		return flag;
	}
    
	public static boolean setAllChildPropertyValueWoId(
			PropertyContainer refObj,
			String propertyName,
			String propertyValue)
	{
	        if(refObj != null && propertyName != null)
	        {
	            if(propertyName != null)
	            {
	                // An empty name is rejected here, while a null value is passed on.
	                if(propertyName.equals(""))
	                {
	                    Log.write("Api.setAllChildPropertyValueWoId :: nothing passed into propertyName", 
	                    			"level=error");
	                    return false;
	                }
	            }
	            return setAllChildPropertyValue(refObj, propertyName, propertyValue, 0);
	        }
	        else
	        {
	            if(refObj == null)
	            {
	            	Log.write("Api.setAllChildPropertyValueWoId :: refObj is null",
	            			"level=error");
	            }
	            if(propertyName == null)
	            {
	            	Log.write("Api.setAllChildPropertyValueWoId :: propertyName is null",
	        			"level=error");
	            }
	        }
	        return false;
	}

    
    /**
     * Gets the minimum value for a property
     *
     * @param prop
     * This parameter allows one to get the object handle for the property whose 
     * minimum value is needed
     * @return String
     * This returns the minimum value for the property
     */
    public static String getPropertyMinValue(Property prop)
    {
    	if (prop == null) {
			Log.write("Api.getPropertyMinValue :: prop is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
        return prop.getPropertyInfo().getMinValue();
    }
    /**
     * This function returns the maximum value that the given property can be set to.
     * 
     * @param prop
     * This parameter allows one to get the object handle for the property whose 
     * maximum value is needed
     * @return String
     * This returns the maximum value for the property
     */
    public static String getPropertyMaxValue(Property prop)
    {
        if (prop == null) {
        	Log.write("Api.getPropertyMaxValue :: prop is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
        return prop.getPropertyInfo().getMaxValue();
    }
    /**
     * This function returns the default value for the given property.
     * @param prop
     * @return String
     * This returns the default value of the property held by this handle.
     */
    public static String getPropertyDefaultValue(Property prop)
    {
        if (prop == null) {
        	Log.write("Api.getPropertyDefaultValues :: prop is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}		
		return prop.getPropertyInfo().getDefaultValue();
    }
    /**
     * This function returns the size of the array of values associated with the given property
     * 
     * @param prop
     * @return int
     * This is the size of the array of values associated with property, or -1 for a null property
     */
    public static int getPropertyArraySize(Property prop)
    {
        if (prop == null) {
        	Log.write("Api.getPropertyArraySize :: prop is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return -1;
		}
		// Reads the count from the PropertyInfo, whereas getNoOfValuesSet reads getNoOfValues from
		// the property itself.
		return prop.getPropertyInfo().getCount();
    }
	/**
	 * This returns the available Property defined under a given container.
	 * @param refObj
	 * This is the Property container reference on which this call is being made.
	 * @param propertyName
	 * This is the name of the Property which user passes it.
	 * @return Property
	 * This returns the Property referenced defined by the property name passed in.
	 */
    public static Property getPropertyByName(PropertyContainer refObj, String propertyName)
    {
        // A null container and a null name are each logged, and both set the same error.
        if (refObj != null && propertyName != null) {
            Property foundProp = refObj.getProperty(propertyName);
            if (foundProp == null) {
            	Log.write("Api.getPropertyByName :: unable to find property "
						+ propertyName
						+ " inside PropertyContainer",
					"level=error");
				setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			}
			return foundProp;
        }
        if (refObj == null) {
        	Log.write("Api.getPropertyByName :: refObj is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		}
		if (propertyName == null) {
			Log.write("Api.getPropertyByName :: propName is null",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		}
		return null;
     }
   
	/**
	 * This is the function to get the string iterator for the enumerated values
	 * defined for the given property.
	 * 
	 * @param prop
	 * This parameter represents the Property handle for which the enumerated values are needed.
	 * @return Iterator
	 * This returns a iterator of the enumerated values of the property
	 */
	public static StringIterator getPropertyEnumeratedValues(
			Property prop) {
		if (prop == null) {
			Log.write("Api.getPropertyEnumeratedValues :: prop is null",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
		// No enumerated values gives an empty iterator, not null. null comes back only for a null
		// property.
		Map eValues = prop.getPropertyInfo().getEnumeratedValues();
		if (eValues == null) {
			Map al = new HashMap(1);
			return new StringIterator(al.values().iterator());
		}
		return new StringIterator(eValues.values().iterator());
	}

   /**
    * Provides an iterator filled with the types of containers that are children of the specified container.
    * 
    * @param refObj The container for which we want an iterator of type names.
    * @return The set of types of child containers.
    */
   public static StringIterator getChildTypes(PropertyContainer refObj) {
	   if (refObj == null) {
			Log.write("Api.getChildTypes :: refObj is null", "level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
	   }
       // Each type appears once, in the order of its first appearance among the direct children.
       Iterator iter = refObj.getContainerIterator();
       String temp = null;
       ArrayList al = new ArrayList();
       while (iter.hasNext()) {
       	PropertyContainer pc = (PropertyContainer) iter.next();
       	temp = pc.getType();
       	if(!al.contains(temp))
       		al.add(temp);
       }
       return new StringIterator(al.iterator());
    }
   
   /**
    * Returns the next element of the StringIterator
    * @param iter The iterator to return one element
    * @return The next Element of the given Iterator, or null if the Iterator is null or exhausted
    */
   public static String getNextType(StringIterator iter) {
	   if (iter == null) {
		   	Log.write("Api.getNextType :: iterator is null", "level=error");
		   	setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		   	return null;
	   }
   	   if (iter.hasNext()) {
   	   	return (String) iter.next();
   	   }
   	   return null;
   }

	/**
	 * This function allows one to get the child object of the given parent which is present at the
	 * give index(0 based indexing).
	 * 
	 * @param  parentObj
	 * This parament represents the object whose chid has to be wtrieved
	 * @param index
	 * This shows the offset of the child that has to be retrieved
	 * 
	 * @return PropertyContainer
	 * This returns the child of the parent object and has an offset specified by the
	 * indexValue or returns null for an invalid index.
	 */
	public static PropertyContainer getChildAtIndex(PropertyContainer parentObj,
			int index) {
		if (parentObj == null) {
			Log.write("Api.getChildAtIndex :: parentObj is null","level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
		// Valid indexes run from 0 to getChildCount()-1. With 3 children, index 3 is rejected.
		if (index < 0 || index > parentObj.getChildCount() - 1) {
			Log.write("Api.getChildAtIndex :: index value of " + index
					+ " is invalid", "level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
		PropertyContainer childObj = null;
		Iterator iter = parentObj.getContainerIterator();
		if (iter == null) {
			return childObj;
		}
		int offSetValue = 0;
		// Walks the iterator from the start, so the cost grows with the index.
		while (iter.hasNext()) {
			if (offSetValue == index) {
				childObj = (PropertyContainer) iter.next();
				break;
			}
			iter.next();
			offSetValue++;
		}
		return childObj;

	}
	
    /**
     * This method returns the occurences of a particular type under a parent/
     *
     * @param refObj
     * This points to the reference object against which this particular call id being issued.
     * @param typeName
     * This shows the type of the child which has be searched under the parent track object
     *
     * @return int
     * This returns the count of children under the parent object
     */
    public static int getChildCount(PropertyContainer refObj, String typeName)
    {
        if (refObj == null) {
        	Log.write("Api.getChildCount :: refObj is invalid",
					"level=error");
			return -1;
		}
    	return refObj.getContainerCountByType(typeName);    	
    }

    /**
     * This is the method used to create an iterator over all children of the given object.
     *
     * @param refObj
     * This has to be set to the reference object of which the iterator has to be for the child objects.
     *
     * @return ChildIterator
     * This returns a iterator for the child objects.
     */    
    public static ChildIterator createFullChildIterator(PropertyContainer refObj)
    {
    	// refObj must not be null; the same holds for createSortedFullChildIterator and
    	// createParentIterator.
    	return new ChildIterator(refObj.getContainerIterator());    	    	
    }

    /**
     * This is the method used to create an iterator over all children, sorted by
     * the given property.
     *
     * @param refObj
     * This has to be set to the reference object of which the iterator has to be for the child objects.
     * @param propertyName 
     * The property by which the children are sorted.
     *
     * @return ChildIterator
     * This returns a iterator for the child objects.
     */    
    public static ChildIterator createSortedFullChildIterator(PropertyContainer refObj, String propertyName)
	{
		return new ChildIterator(refObj.getContainerIteratorSorted(propertyName));
	}

    /**
     * This is the method used to create iterator for a given track object and a track
     * type. This iterator returns child of type name passed into the create method, sorted
     * by the given property.
     *
     * @param refObj
     * This has to be set to the reference object of which the iterator has to be for the child objects.
     * @param typeName 
     * This shows the phylum name for which a iterator has to be created. to limit the set of child objects.
     * @param propertyName
     * The property by which the children are sorted.
     *
     * @return ChildIterator
     * This returns a iterator for the child objects, or null if refObj is not a Structure.
     */    
    public static ChildIterator createSortedChildIterator(PropertyContainer refObj, String typeName, String propertyName)
	{
    	// Only Structures can filter children by type here. Any other container sets
    	// INVALID_OBJECT_HANDLE and returns null.
    	if (refObj instanceof Structure) {
    		return new ChildIterator(((Structure)refObj).getContainerIteratorByTypeSorted(typeName, propertyName));    		
    	}
    	else {
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		return null;
    	}
	}
    
    /**
     * This is the method used to create iterator for a given track object and a track
     * type. This iterator returns child of type name passed into the create method
     *
     * @param refObj
     * This has to be set to the reference object of which the iterator has to be for the child objects.
     * @param typeName 
     * This shows the phylum name for which a iterator has to be created. to limit the set of child objects.
     *
     * @return ChildIterator
     * This returns a iterator for the child objects, or null if refObj is not a Structure.
     */    
    public static ChildIterator createChildIterator(PropertyContainer refObj, String typeName)
	{
    	if (refObj instanceof Structure) {
    		return new ChildIterator(((Structure)refObj).getContainerIteratorByType(typeName));    		
    	}
    	else {
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		return null;
    	}
	}    

    /**
     * This method returns the available object in the iterator passed in
     *
     * @param childIterator
     * This parameter is the refernece object that returns the next child object
     *
     * @return PropertyContainer
     * This returns the next child object
     */
    public static PropertyContainer getNextChild(ChildIterator childIterator)
    {
    	PropertyContainer pc = null;
    	if (childIterator == null)
    	{
    		Log.write("Api.getNextChild :: iterator is null", "level=error");
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
    		return null;
    	}
    	if (childIterator.hasNext())
    	{
    		pc = (PropertyContainer) childIterator.next();
    	}
    	return pc;
    }

    /**
	 * Collects descendants with a particular type name, depth first, until
	 * <code>count</code> of them have been found.
	 * 
	 * @param parentObj
	 * This specifies the parent object under which descendants of given type are searched
	 * @param typeName
	 *  This specifies the type that is to be retrieved
	 * @param count
	 *  The maximum number of descendants to collect
	 *  @param collection
	 *  This passes the set into which the descendants with the given type name have to appended
     */
	private static void getDescendantListOfType(PropertyContainer parentObj,
			String typeName, int count, List collection) {
		// Depth-first pre-order. A matching node is added before its own children are searched,
		// and matches nested inside a match are collected too: for A containing B, B containing
		// B', and A also containing B'', a search for B gives [B, B', B'']. parentObj itself is
		// never tested. The walk stops as soon as count entries are held, and Integer.MAX_VALUE
		// means all.
		if (collection.size() == count)
			return;
		Iterator iterFullChild = parentObj.getContainerIterator();
		while (iterFullChild.hasNext()) {
			PropertyContainer childRef = (PropertyContainer) iterFullChild
					.next();
			if (childRef.getType().equals(typeName)) {
				// A node already in the list is not added twice. contains is a linear scan of the
				// LinkedList, so collecting n matches costs on the order of n² comparisons.
				if (!collection.contains(childRef))
					collection.add(childRef);
				
				if (collection.size() == count) {
					return;
				}
			}
			getDescendantListOfType(childRef, typeName, count, collection);
		}

	}
	
    /**
     * This returns a referenece to the first descendant with the type name given as the second parameter
     *
     * @param parentObj
     * This shows the parent node under which a particular type of object has to be searched for.
     * @param typeName
     * This shows the type of the child which has to be searched for.
     *
     * @return PropertyContainer
     * This returns a reference to the pc object of the given type else a null
     */
    public static PropertyContainer getDescendantOfType(PropertyContainer parentObj,  String typeName)
    {
        if (parentObj == null) {
        	Log.write("Api.getDescendantOfType :: parentObj is null",
				"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
		List collection = new LinkedList();
		// A count of 1 stops at the first match in pre-order. That may sit deeper than a later
		// direct child of the same type.
		getDescendantListOfType(parentObj, typeName, 1, collection);
		PropertyContainer descendant = null;
		if (collection.size() > 0) {
			descendant = (PropertyContainer) collection.get(0);
		}
		return descendant;
    }

    /**
     * This is the method used to get all the descendants of the parent with the given type
     *
     * @param parentObj
     * This is the object under which a particular type has to be searched for.
     * @param typeName
     * This shows the type which is to be searched for.
     *
     * @return ChildIterator
     * This creates the iterator for the descendants found
     */
    public static ChildIterator getAllDescendantsOfType(
		PropertyContainer parentObj,
		String typeName)
	{
    	if (parentObj != null) {
    	    List collection = new LinkedList();
    	    // The list is complete before the iterator is returned, so later changes to the tree
    	    // do not appear in it.
    	    getDescendantListOfType(parentObj, typeName, Integer.MAX_VALUE,
    				collection);
    	    return new ChildIterator(collection.iterator());
        }
        Log.write("Api.getAllDescendantsOfType :: parentObj is null",
	    	    "level=error");
        setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        return null;            

	}
    
    /* Read by tools.CApiGen: the Api methods whose last two int arguments are a C callback and
       its context pointer, each entry "methodName callbackName callbackType", comma separated.
       <MethodName CallbackFunction Mapping>
       forEachChild function doFunction,
       descendIntoChildren function doFunction,
       registerPropertyEvent callback doCallback,
       registerPropertyEventWoId callback doCallback,
       registerPropertyContainerEvent callback doCallback,
       registerPropertyContainerEventWoId callback doCallback,
       registerPeriodicResultsCallback callback doCallback,
       registerPeriodicResultsCallbackWoId callback doCallback,
       registerProgressCallback callback doCallback,
       registerProgressCallbackWoId callback doCallback
       </MethodName CallbackFunction Mapping> */

    /**
     * Native callback.<p>
     * 
     * This function is called for each child handled by <code>forEachChild</code>
     * and <code>descendIntoChildren</code>.
     * 
     * @param follower The child being visited.
     * @param child The parent or root passed to the calling method.
     * @param varc An integer that can be used to pass in a switch value. 
     * @param varv An integer that can be used to pass in a switch value.
     * 
     * @see	#forEachChild
     */    
    public static native void getThisDone(PropertyContainer follower, PropertyContainer child, int varc, int varv);
    
    /**
     * Applies a callback function to every child of the parent (direct descendants only).
     * 
     * @param parent  The parent whose children will be the target of the callback function.
     * @param varc  A switch value that can be used in the callback function.
     * @param varv  A switch value that can be used in the callback function.
     * 
     * @see #descendIntoChildren(PropertyContainer, int, int)
     * @see #getThisDone(PropertyContainer, PropertyContainer, int, int) 
     */
    public static void forEachChild(PropertyContainer parent, int varc, int varv) {
        ChildIterator iter =  createFullChildIterator(parent);
        PropertyContainer pc = null;
        while (iter.hasNext()) {
            pc = (PropertyContainer) iter.next();
            // The second argument of getThisDone is the parent here. In recurse it is always the
            // original root, not the node's own parent.
            getThisDone(pc, parent, varc, varv);
        }
    }
    
    /**
     * Going deep is a recursive application of the much simpler <code>forEachChild()</code> method.
     * 
     * @param root  The root whose descendents will be the target of the callback function.
     * @param varc  A switch value that can be used in the callback function.
     * @param varv  A switch value that can be used in the callback function.
     * 
     * @see #forEachChild(PropertyContainer, int, int)
     * @see #getThisDone(PropertyContainer, PropertyContainer, int, int)
     */
    public static void descendIntoChildren(PropertyContainer root, int varc, int varv)
    {
        // The root itself is never passed as the first argument of getThisDone.
        recurse(root, root, varc, varv);
    }

    /**
     * Depth-first: each child is handed to getThisDone before its own children are visited. The
     * recursion is as deep as the tree.
     */
    private static void recurse(PropertyContainer root, PropertyContainer node, int varc, int varv) {
        ChildIterator iter =  createFullChildIterator(node);
        while (iter.hasNext()) {
            PropertyContainer pc = (PropertyContainer) iter.next();
            getThisDone(pc, root, varc, varv);
            recurse(root, pc, varc, varv);
        }
    }
 
    /**
     * Factory method used to create PropertyContainers.
     * <p>
     * If no schema name is given, a FullPropertyContainer is created. Otherwise
     * the named schema creates the structure.
     * 
     * @param   name  The name of the PropertyContainer.
     * @param   structureName  The schema this PropertyContainer belongs to.
     * @param   instanceId  The instance ID of the PropertyContainer.
     * @return  The newly created PropertyContainer, or null if the schema is not loaded.
     */
    public static PropertyContainer createPropertyContainer(
            String name, 
            String structureName,
            int instanceId) {
        
        // A null schema name gives a FullPropertyContainer, which is not created through any
        // schema.
        if (structureName == null) {
            // make a full property container
            return new FullPropertyContainer(name, instanceId);
        }
        
        Schema compSchema = SchemaTable.getInstance().get(structureName);
       
        if (compSchema != null) {
			return compSchema.createStructure(name, instanceId);
		}
        Log
				.write(
						"Api.createPropertyContainer :: Requested schema "
								+ structureName
								+ " was not found in the list of loaded schemas.",
						"level=error");

        if (name != null) {
            // The error name is the requested name in upper case: "Port" gives
            // "CANNOT_CREATE_PORT".
            setSmbError("CANNOT_CREATE_" + name.toUpperCase(), "-0x001A");
        } else {
            setSmbError("INVALID_VALUE", "-0x001A");
        }
        
        return null;
	}
    
    /**
     * createPropertyContainer wrapper.
     */
    public static PropertyContainer createPropertyContainerWoId(
            String name, 
            String structureName) {
        
        // Unlike createPropertyContainer, a null schema name gets no special case here and goes to
        // SchemaTable.get as it stands.
        Schema compSchema = SchemaTable.getInstance().get(structureName);
       
        if (compSchema != null) {
			return compSchema.createStructure(name, 0);
		}

        Log
				.write(
						"Api.createPropertyContainerWoId :: Requested schema "
								+ structureName
								+ " was not found in the list of loaded schemas.",
						"level=error");
        if (name != null) {
            setSmbError("CANNOT_CREATE_" + name.toUpperCase(), "-0x001A");
        } else {
            setSmbError("INVALID_VALUE", "-0x001A");
        }
        
        return null;
	}
    
    /**
	 * This function allows one to create a new child to an existing parent.
	 * 
	 * @param parent
	 *            This parameter represents the parent node under which a new type has to be
	 *            created a child.
	 * @param structureName
	 *            This represents the Structure Name the PC to be added belongs to.
	 * @param containerType
	 *            The type of the new child to be added.
	 * @param instanceId
	 *            InstanceId of the newly created PC
	 * @return PropertyContainer This returns a reference to the new child
	 *         created under the given node
	 * 
	 */
	public static PropertyContainer appendNewContainer(PropertyContainer parent,
			String structureName, String containerType, int instanceId) {
		if (parent == null) {
			Log.write("Api.appendNewContainer :: parent is null",
					"level=error");
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return null;
		}
		
		// containerType also serves as the new container's name.
		PropertyContainer newChild = Api.createPropertyContainer(containerType,
				structureName, instanceId);
		if (newChild != null) {
			boolean isAppended = appendChild(parent, newChild);

			if (!isAppended) {
				Log
						.write(
								"Api.createNewPropertyContainer :: unable to append new Container",
								"level=error");
				Log.write(
						"Can not append child:" + newChild.getName()
								+ " to parent:" + parent.getName(),
						"level=error");
				// A child that cannot be attached is dropped and null is returned; it was never
				// added to the parent.
				newChild = null;
				setSmbError("UNDEFINED_PARENT_CHILD_RELATIONSHIP", "-0x0007");
			}

		} else {
			Log
					.write(
							"Api.createNewPropertyContainer :: unable to create new container of type "
									+ containerType, "level=error");
		}
		return newChild;
	}
	
	public static PropertyContainer appendNewContainerWoId(PropertyContainer parent,
			String structureName, String containerType) {
		return appendNewContainer(parent, structureName, containerType, 0);
	}

	/**
	 * This function allows one to create a new child of the given type and also
	 * give a name to the child.
	 * 
	 * @param typeName
	 *            This parameter represents the type of the given PropertyContainer
	 * @param structureName
	 *            This represents the Structure Name the PC to be added belongs to.
	 * @param pcLabel
	 *            This is the label of the PropertyContainer
	 * @param instanceId
	 * 			  This is the instance Id of the new PropertyContainer.
	 * @return PropertyContainer This returns a reference to the new child
	 *         created under the given node
	 */
	public static PropertyContainer createNamedPropertyContainer(
			String typeName,  String structureName, String pcLabel, 
			int instanceId
	) {
        Schema compStr = 
            SchemaTable.getInstance().get(
                    structureName);
        if (compStr == null) {
        	Log.write("Api.createNamedPropertyContainer :: schemaName is not found",
				"level=error");
			if (typeName != null) {
			setSmbError("CANNOT_CREATE_" + typeName.toUpperCase(), "-0x001A");
			} else {
			setSmbError("INVALID_VALUE", "-0x001A");
			}
			return null;
		}
		Structure foundTemplate = compStr.createStructure(typeName, 
                instanceId);

		if (foundTemplate == null) {
			Log.write(
					"Api.createNamedPropertyContainer :: unable to create PropertyContainer of type "
							+ typeName,
					"level=error");
		}
		if (foundTemplate != null) {
			// A false from setName means the label was refused. The new structure is discarded,
			// NAME_ALREADY_USED is set and null is returned.
			if (foundTemplate.setName(pcLabel))
				return foundTemplate;
            setSmbError("NAME_ALREADY_USED","-0x0209");
		}
		return null;
	}
	
	public static PropertyContainer createNamedPropertyContainerWoId(
			String typeName, String structureName, String pcLabel
	) {
		return createNamedPropertyContainer(typeName, structureName, pcLabel, 0);
	}
	
    /**
     * Destroys a PropertyContainer.
     * <p>
     * A container with a parent is deleted from its parent. For a root
     * container, each of its children is deleted.
     * 
     * @param   refObj  The PropertyContainer that is to be destroyed.
     * @return  true if the destroy was successful, false otherwise.
     */
    public static boolean destroyPropertyContainer( PropertyContainer refObj) {
        if (refObj != null) {
            String pName = refObj.getName();
            PropertyContainer pcParent = refObj.getParent();
            // A root is emptied rather than destroyed. The root object remains, and callers still
            // holding it see it without children. Each child is deleted by name; failures are
            // logged and the loop carries on. The result is false if any deletion failed.
            if (pcParent == null) {
                // A root has no parent to delete it from, so its children are deleted one by one.
                boolean allGood = true;
                Iterator iter = refObj.getContainerIterator();
                while (iter.hasNext()) {
                    PropertyContainer pc = (PropertyContainer) iter.next();
                    if (!refObj.deletePropertyContainer(pc.getName())) {
                        allGood = false;
                        Log.write("Can not delete '" + 
                                  pc.getName() + "' from '" + 
                                  pName + "'", "level=message");
                    }
                }
                if (!allGood) {
                    Log.write("Can not delete " + 
                              refObj.getName() +" completely", "level=message");
                } 
                return allGood;
            }
            // A container with a parent is deleted from that parent by name.
            return pcParent.deletePropertyContainer(pName);
        }
        Log.write("Api.destroyPropertyContainer :: refObj is null",
			"level=error");
        setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		return false;
    }

    /**
     * This function allows one to insert a new child to an existing parent at a
     * given index
     * 
     * @param parent
     *            This PropertyContainer object to which we want to add the child.
     * @param newSibling
     *            This is the new child sibiling to be added at the given offsite
     * @param index
     *            This is the offset at which to add
     * 
     * @return boolean This returns true if the PropertyContainer could be added at the
     *         index else a false is returned
     */
	public static boolean insertChildAtIndex(PropertyContainer parent,
			PropertyContainer newSibling, int index) {
		if (parent == null) {
			Log.write("Api.insertChildAtIndex :: parent is null",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return false;
		}
		if (newSibling == null) {
			Log.write("Api.insertChildAtIndex :: newSibling is null",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return false;
		}
		// index must name an existing child, so this cannot place a child at the end (index equal
		// to the child count). appendChild covers that case.
		if (index < 0 || index >= parent.getChildCount()) {
			Log.write("Api.insertChildAtIndex :: index value of " + index
					+ " is invalid", "level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return false;
		}
		PropertyContainer theChild = null;
		theChild = getChildAtIndex(parent, index);

		// The new child goes before the one at index and so takes that index itself: inserting at
		// 0 into [A, B] gives [new, A, B].
		if (!parent.insertContainerBefore(newSibling, theChild)) {
			return false;
		}
		return true;

	}

	/**
	 * This is the method used to append the child object to a given parent.
	 * 
	 * @param parentObj  This is the parent object to which the child has to be added
	 * @param childObj  This is the child object which needs to be added. 
	 * 
	 * @return boolean This returns true if the PropertyContainer could be appended
     *         else a false is returned
	 */
	public static boolean appendChild(PropertyContainer parentObj,
			PropertyContainer childObj) {
		if (parentObj == null || childObj == null) {
			if (parentObj == null) {
				Log.write("API.appendChild :: parentObj is null",
						"level=error");
			}
			if (childObj == null) {
				Log.write("Api.appendChild :: childObj is null",
						"level=error");
			}
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		
		return parentObj.appendPropertyContainer(childObj);
	}

	/**
     * This method allows one to add a new child exactly after the sibling of another PC.
     * 
     * @param parent  This holds the parent container handle on which this call should act.
     * @param preceedingSibling  This is the pc which should act like the anchor deciding the positioning of the 
     * <code>newSibling</code> object.
     * @param newSibling  This is the new sibling which should be added after the anchor
     *  
     * @return boolean This returns a boolean value to success and failure. Any problems result a failure.
     */
	public static boolean insertAfter(PropertyContainer parent,
			PropertyContainer preceedingSibling, PropertyContainer newSibling) {
		if (parent == null || preceedingSibling == null
				|| newSibling == null) {
			if (parent == null) {
				Log.write("Api.insertAfter :: parent is null",
						"level=error");
			}
			if (preceedingSibling == null) {
				Log.write("Api.insertAfter :: precedingSibling is null",
						"level=error");
			}
			if (newSibling == null) {
				Log.write("Api.insertAfter :: newSibling is null",
						"level=error");
			}
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		
		return parent.insertContainerAfter(newSibling, preceedingSibling);
	}
    
    /**
     * This method allows one to add a new child exactly before another child of the parent.
     * 
     * @param parent  This holds the parent container handle on which this call should act.
     * @param followingSibling  This is the pc which should act like the anchor deciding the positioning of the 
     * <code>newSibling</code> object with respect to the followingSibling.
     * @param newSibling  This is the new sibling which should be added before the <code>followingSibling</code>
     *
     * @return boolean This returns a boolean value to success and failure. Any problems result a failure.
     */
	public static boolean insertBefore(PropertyContainer parent,
			PropertyContainer followingSibling, PropertyContainer newSibling) {
		if (parent == null || followingSibling == null
				|| newSibling == null) {
			if (parent == null) {
				Log.write("Api.insertBefore :: parent is null",
						"level=error");
				setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			}
			if (followingSibling == null) {
				Log.write("Api.insertBefore :: followingSibling is null",
						"level=error");
			}
			if (newSibling == null) {
				Log.write("Api.insertBefore :: newSibling is null",
						"level=error");
			}
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		
		return parent.insertContainerBefore(newSibling, followingSibling);
	}
   
    /**
     * This method allows one to remove the specified PC under a parent.
     * 
     * @param parent  This holds the parent container handle on which this call should act.
     * @param child  This is the child which should removed from this parent.
     * 
     * @return boolean This returns true if child was removed or false otherwise.
     */
    public static boolean removeChild(PropertyContainer parent, PropertyContainer child) {
		if (parent == null || child == null) {
			if (parent == null) {
				Log.write("Api.removeChild :: parentObj is null",
						"level=error");
			}
			if (child == null) {
				Log.write("Api.removeChild :: childObj is null",
						"level=error");
			}
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}
		
		// The child is handed to the parent by name only, not by reference.
		return parent.removePropertyContainer(child.getName());
	}

    /**
     * This is the method used to remove a child from a particular index/offset.
	 * 
     * @param parentObj  This is the parent object where the child has to be removed
     * @param index  This is the offset into the child array from which the object hass to be removed
     * 
     * @return boolean This returns true if the PropertyContainer was removed.
     */
	public static boolean removeChildAtIndex(
			PropertyContainer parentObj, int index) {
		if (parentObj == null) {
			Log.write("Api.removeChildAtIndex :: parentObj is null",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return false;
		}
		// Same range rule as getChildAtIndex. The child found there is then removed by its name.
		if (index < 0 || index > parentObj.getChildCount() - 1) {
			Log.write("Api.removeChildAtIndex :: index value of " + index
					+ " is invalid", "level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return false;
		}
		PropertyContainer childObj = null;

		childObj = getChildAtIndex(parentObj, index);

		return parentObj.removePropertyContainer(childObj.getName());
	}
	
    /**
     * This method goes up the PropertyContainer tree towards root till it reaches the true root. The 
     * PropertyContainer returned will have the parent being null.
     * 
     * @param refObj  This is the sub node at which a call to find the root has to be made.
     *  
     * @return PropertyContainer This returns the root parent for this node, or null if refObj is null
     */
    public static PropertyContainer getRoot(PropertyContainer refObj) {
        if (refObj != null) {
            PropertyContainer root = refObj;
            // Follows getParent until it reaches null. A container without a parent is its own
            // root.
            while (root.getParent() != null) {
                root = root.getParent();
            }
            return root;
        }
        Log.write("Api.getRoot :: refObj is null",
					"level=error");
        setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
        return null;
}

    /**
     * This is the method used to retrerive the immediate parent of the given object.
     * 
     * @param propertyContainerHandle  This is the reference to the node for which the parent 
     * has to be found out.
     * 
     * @return PropertyContainer This returns null on failure or a valid parent object on success
     */
    public static PropertyContainer getParent(PropertyContainer propertyContainerHandle)
	{
    	if (propertyContainerHandle != null) {
		return propertyContainerHandle.getParent();
			}
        Log.write("Api.getParent :: refObj is null",
					"level=error");
        setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
        return null;
	}

    /**
     * This method returns the parent iterator for the reference object passed in as parameter.
     *
     * @param pcRefObj  This is the reference object handle for whom the parent iterator should be found out.
     *
     * @return ParentIterator This returns the iterator for the parents 
     */
	public static ParentIterator createParentIterator(
			PropertyContainer pcRefObj) {
		return new ParentIterator(pcRefObj.getParentIterator());
	}
    
    /**
     * This returns the next object reference of the parents
     *
     * @param parentIterator  This is the reference to the parent iterator whose next object has to be found out
     *
     * @return PropertyContainer This returns the next parent object
     */
	public static PropertyContainer getNextParent(
			ParentIterator parentIterator) {
		PropertyContainer pcObj = null;
		if (parentIterator == null) {
			Log.write("Api.getNextParent :: iterator is null",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
		}
		if (parentIterator.hasNext()) {
			pcObj = (PropertyContainer) parentIterator.next();
		}
		return pcObj;
	}
     
    /**
     * Returns a copy of this PropertyContainer: a full clone if the flag is
     * true, a shallow clone otherwise.
     * 
     * @param refObj     The object to be cloned.
     * @param parentToo  true uses clone(), false uses shallowClone().
     * @return   The cloned PropertyContainer.
     */     
    public static PropertyContainer clonePropertyContainer(PropertyContainer refObj, 
                                                      boolean parentToo) {
    	if (refObj != null) {
    		// parentToo chooses clone() over shallowClone().
    		if (parentToo) {
    			return (PropertyContainer) refObj.clone();
    		}
        	return (PropertyContainer) refObj.shallowClone();
    	} 
	    setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        Log.write("Api.clonePropertyContainer :: refObj is null",
        		"level=error");
        return null;
    }
    
    /**
     * Returns a copy of the PropertyContainer with the new Instance ID given:
     * a full clone if the flag is true, a shallow clone otherwise.
     * 
     * @param refObj       The object to be cloned.
     * @param newInstanceID The new instance identifier.    
     * @param parentToo     true uses cloneAndSetInstanceId(), false uses shallowCloneAndSetInstanceId().
     */     
    public static PropertyContainer clonePropertyContainerAndSetInstanceId(PropertyContainer refObj, int newInstanceID,             
                                           				boolean parentToo) {
    	if (refObj == null) {
        	Log.write("Api.clonePropertyContainerAndSetInstanceId :: refObj is null",
                        "level=error");
    		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
            return null;
    	}
    	if (parentToo) {
    		return (PropertyContainer) refObj.cloneAndSetInstanceId(newInstanceID);
    	}
        return (PropertyContainer) refObj.shallowCloneAndSetInstanceId(newInstanceID);   
    }
     
    /** 
     * This is the method used to find out the greatest depth for any given object.
     *
     * @param refObj  This is the reference object against which this call is being made.
     *
     * @return int This returns an integer depth which shows how deep the hierarchy goes, or 0 for null.
     */
	public static int getGreatestDepth(PropertyContainer refObj) {
		if (refObj == null) {
			Log.write("Api.getGreatestDepth :: refObj is null",
					"level=error");
			return 0;
		}
		return refObj.getGreatestDepth();
	}

    /**
     * Checks whether a new child of the given type could be added to the parent.
     * 
     * @param parentObj  the parent to which the child would be added
     * @param childTypeName  the type of the child to add
     * @param compSchemaName  the schema name of the child
     * @return boolean  true if the child can be added
     */
    public static boolean validateAddContainer(PropertyContainer parentObj,
			String childTypeName, String compSchemaName) {
		boolean flag = false;
		if (parentObj != null && childTypeName != null
				&& compSchemaName != null) {

			// A scratch child with the parent's instance id is built only to run the check and is
			// never attached. A missing schema gives false and leaves the error set by
			// createPropertyContainer.
			PropertyContainer child = Api.createPropertyContainer(
					childTypeName, compSchemaName, parentObj.getInstanceId());
			if (child != null) {
				flag = parentObj.validateAddContainer(child, child.getName());
			}
		} else {
			if (parentObj == null) {
				Log.write("Api.validateAddContainer :: parentObj is null",
						"level=error");
			}
			if (childTypeName == null) {
				Log.write("Api.validateAddContainer :: childType is null",
						"level=error");
			}
			if (compSchemaName == null) {
				Log.write("Api.validateAddContainer :: schemaName is null",
						"level=error");
			}
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		}
		return flag;
	}

    /**
     * Checks whether the named child could be removed from the parent.
     * 
     * @param parentObj  The parent of the child
     * @param childName  The name of the child which would be deleted
     * @return boolean  tells if the deleting can be done 
     */
	public static boolean validateRemoveContainer(PropertyContainer parentObj,
			String childName) {
		if (parentObj != null && childName != null) {
			return parentObj.validateRemoveContainer(childName);
		}
		if (parentObj == null) {
			Log.write("Api.validateRemoveContainer :: parentObj is null",
					"level=error");
		}
		if (childName == null) {
			Log
					.write(
							"Api.validateRemoveContainer :: childName is invalid",
							"level=error");
		}
		setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		return false;
	}

    /**
     * Gets the iterator for the schemas inside the table
     */
    public static StringIterator getSchemaList() {
        return new StringIterator(SchemaTable.getInstance().getSchemaNameIterator());
    }

    /**
     * Get the name of the schema defined in the given schema file.
     */
    public static String getSchemaName(String schemaXMLFilePath) {
        String name = null;
        try {
            if ((schemaXMLFilePath != null)) {
                DocumentBuilderFactory docBuilderFactory = 
                        DocumentBuilderFactory.newInstance();
                // External entities are not resolved
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setExpandEntityReferences(false);
                
                // The entity features are set on the factory before newDocumentBuilder. A builder
                // takes its configuration from the factory when it is created, so settings made
                // afterwards would not reach this builder.
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                org.w3c.dom.Document doc = docBuilder.parse(new File(schemaXMLFilePath));
            
                org.w3c.dom.Element root = doc.getDocumentElement();
                //get the name of the schema defined in the xml
                name = root.getAttribute("name");
                
            } 
        }
        catch (SAXParseException te) {
            Log.write("Error in parsing the schema file", "level=error");
        }
        catch (SAXException se) {
            Log.write("Error in parsing the schema file", "level=error");
        }
        catch (IOException ioe) {
            Log.write("Error in reading the schema file", "level=error");
        }
        catch (ParserConfigurationException pce) {
            Log.write("Parsing error " + pce.getMessage(), "level=error");
        }
        finally {
            // Returning from finally yields name after any exception, unchecked ones included;
            // name is null unless the root attribute was read. A root without a "name" attribute
            // gives an empty string from getAttribute, not null.
            return name;
        }
    }
    
    /**
     * Gets the iterator for the PCs of a particular schema inside the table
     */
    public static StringIterator getTypeListForSchema(String schemaName) {
        if(schemaName == null || schemaName.equals("")) {
            Log.write("Api.getTypeListForSchema :: schemaName is invalid",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
        }
        SchemaTable sct = SchemaTable.getInstance();
        Schema cs = sct.get(schemaName);
        return new StringIterator(cs.getHashMap().keySet().iterator());
    }
    
    /**
     * Gets the iterator for the names of the children of a type of a particular schema
     */
    public static StringIterator getChildListForType(String typeName, String schemaName) {
        
        if(typeName == null || schemaName == null || typeName.equals("") || schemaName.equals("")) {
            Log.write("Api.getChildListForType :: typeName or schemaName is invalid",
					"level=error");
			setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
			return null;
        }
        SchemaTable sct = SchemaTable.getInstance();
        Schema cs = sct.get(schemaName);
        PropertyContainer str = cs.getStructureTemplate(typeName);
        Iterator iter = str.getContainerIterator();
        LinkedList newList = new LinkedList();
        while(iter.hasNext()) {
            PropertyContainer pc = (PropertyContainer) iter.next();
            newList.addLast(pc.getName());
        }
        return new StringIterator(newList.iterator());
        
    }
    
	/**
	 * Retrieves soft limits for the given cardType, tabName and propName from
	 * the card capability file.
	 * 
	 * @param cardType
	 *            This parameter represents the type of the given card
	 * @param tabName
	 *            This represents the name of the tab corresponding to card
	 * @param propName
	 *            This is the name of the property
	 * 
	 * @return Iterator This returns the iterator over the limits, empty on failure
	 */

    public static PropertyIterator getLimits(String cardType, String tabName, String propName) {
        PropertyContainer limits = null;
        try {
            limits = CardCapabilityFile.singleton().getLimits(cardType, tabName, propName);
        } 
        catch (Exception e) {
            Log.write("Error in Api.getLimits() " + e.getMessage(), "level=error");
        }
        // A failure or an absent result gives an iterator over a new empty container, so callers
        // never receive null.
        if (limits != null) {
            return new PropertyIterator(limits.getPropertyIterator());
        } else {
            return new PropertyIterator(AbstractPropertyContainer.createPC("", 0).getPropertyIterator());
        }
    }

    /**
     * Retrieves relation info between a parent and a child card from the
     * card capability file.
     * 
     * @param parentCardType the card type of the parent
     * @param parentTabName the tab name of the parent 
     * @param childCardType the card type of the child
     * @param childTabName the tab name of the child
     * @param propName the name of the property
     * @return PropertyIterator the iterator containing the relation info, empty on failure
     */
    public static PropertyIterator getRelationInfo(String parentCardType, String parentTabName,
                        String childCardType, String childTabName, String propName) {
        PropertyContainer retVal = null;
        try {
            retVal = CardCapabilityFile.singleton().getRelationInfo(parentCardType, parentTabName, 
                                                    childCardType, childTabName, propName);
        } 
        catch (Exception e) {
            Log.write("Error in Api.getRelationInfo() " + e.getMessage(), "level=error");
        }
        if (retVal != null) {
            return new PropertyIterator(retVal.getPropertyIterator());
        } else {
            return new PropertyIterator(AbstractPropertyContainer.createPC("", 0).getPropertyIterator());
        }
    }

	 
                                             
    /**
     * This function adds a new schema to the SCT
     * @param schemaPath
     * This parameter is the path to the new Schema file (in xml format)
     * 
     * @return String
     * Return the name of the new schema(String) that was added to the table. The method returns null on failure
     */
    public static String addNewSchema(String schemaPath) {
        try {
            // Returns the schema name reported by SchemaTable.add. Any exception gives null with
            // INVALID_OBJECT_HANDLE set.
            return SchemaTable.getInstance().add(schemaPath);
        }
        catch (Exception e) {
            new TCIOException("file not found error : while reading " +
                                               "Schema");
            setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
            return null;
        }
    }
    
    /** 
     * This function removes a schema
     * @param schemaName
     * This parameter is the schemaName which should be removed
     * 
     * @return boolean
     * The result of removing the schema from the SchemaTable.
     */
    public static boolean removeSchema(String schemaName) {
        return SchemaTable.getInstance().delete(schemaName);
    }
	
    /**
     * Returns the name of the root PC of the given schema.
     */
    public static String getRootOfSchema(String schemaName) {
        Schema comp = sctSingleton.get(schemaName);
        if (comp != null) {
            return comp.getRoot().getName();
        }
        setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        return null;
    }
	/**
	 * Stores the PropertyContainer into the database
	 * 
	 * @param pcObj the Property Container object
	 * @return a boolean value for success or failure
	 */
	public static boolean saveEntry(PropertyContainer pcObj) {
            boolean retVal = false;
            // Needs sctSingleton set by one of the init methods. Only Structures are stored, each
            // through the schema of its own template.
            if ((sctSingleton.getDbConnection() != null) && (pcObj instanceof Structure)) {
                Structure newStr = (Structure) pcObj;
                String structType = newStr.getStructureTemplate().getSchema().getName();
                Schema singleSchema = 
                    SchemaTable.getInstance().get(structType);
                retVal = singleSchema.store(newStr);
            }
            return retVal;
	}

	/**
	 * Restores a PropertyContainer from the database
	 * 
	 * @param lookupName thie is the name by which the structure is stored in the database
	 * @param structName this is the name of the schema from which the structure has to be fetched
	 * @param applicationId the instance id set on the restored structure
	 * @return PropertyContainer restored, or null
	 */
	public static PropertyContainer restoreEntry(String lookupName, String structName, int applicationId) {
            PropertyContainer retVal = null;
            if (structName == null) {
                Log.write("Api.restoreEntry :: schemaName passed in is null", "level=error");
                setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
                return null;
            }

            // Only restore when a database connection exists
            if (sctSingleton.getDbConnection() != null) {
                
                Schema singleSchema = SchemaTable.getInstance().get(structName);

                if (singleSchema != null) {
                    retVal = singleSchema.load(lookupName);

                    if (retVal != null) {
                        // The application id becomes the instance id of the whole restored tree. A
                        // missing schema or an absent connection returns null without setting an
                        // error.
                        retVal.setInstanceIdRecursively(applicationId);
                    } else {
                        setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
                        Log.write("Api.restoreEntry :: unable to restore PropertyContainer from Database", 
                            "level=error");
                    }
                }
            }

            return retVal;
	}
		
	/**
	 * Removes a stored PropertyContainer from the Database
	 * @param lookupName This is the name by which the structure is stored in the database
	 * @param schemaName This is the name of the schema of the structure which has to be removed
	 * 
	 * @return boolean   The value as true if the entry is removed from the database false otherwise.
	 */
	public static boolean deleteEntry(String lookupName, String schemaName) {
            boolean retVal = false;
            if (sctSingleton.getDbConnection() != null) {
                Schema singleSchema = 
                    SchemaTable.getInstance().get(schemaName);
    
                Structure refObj = null;
                if (singleSchema != null) {
                    // The entry is loaded first because the deletion works on the Structure, not
                    // on the lookup name.
                    refObj = singleSchema.load(lookupName);
                    if (refObj != null) {
                        retVal = singleSchema.getDBInstance().deleteFromDatabase(refObj);
                    }
                }
            }
            return retVal;
	}
	
	/**
	 * Checks if an entry exists in the Database
	 * @param lookupName : This is the name by which the structure is stored in the database
	 * 
	 * @return boolean : The value is returned as true is the entry exists else false
	 */
	public static boolean ifExistsEntry(String lookupName, String schemaName) {
            boolean retVal = false;
            if (sctSingleton.getDbConnection() != null) {
                Schema singleSchema = 
                    SchemaTable.getInstance().get(schemaName);
                if (singleSchema != null) {
                    retVal = singleSchema.exists(lookupName);
                }
            }
            return retVal;
	}
	
	/**
	 * Creates an iterator over the stored database entries of the given schema,
	 * or over the entries of all schemas if the name is null.
	 * 
	 * @param schemaName the schema name, or null for all schemas
	 * 
	 * @return DatabaseEntryIterator the iterator over the entries, or null without a database connection
	 */
	public static DatabaseEntryIterator createDatabaseEntryIterator(String schemaName) {
            DatabaseEntryIterator retVal = null;
            if (sctSingleton.getDbConnection() != null) {
                if (schemaName != null) {
                    Schema s = 
                        SchemaTable.getInstance().get(schemaName);
                    if (s != null) {
                        Iterator iter = s.getStoredEntryIterator(null);
                        retVal = new DatabaseEntryIterator(iter);
                    }
                } else {
                    // For a null name, each schema's entries are read through the single-schema
                    // branch and gathered into one list. Everything is read in full before the
                    // iterator is returned.
                    Iterator iter = 
                        SchemaTable.getInstance().getSchemaNameIterator();
                    List l = new ArrayList();

                    DatabaseEntryIterator dbIter;
                    while (iter.hasNext()) {
                        // Each name comes from the table itself, and the connection was already
                        // checked above.
                        dbIter = createDatabaseEntryIterator((String) iter.next());
                        while (dbIter.hasNext()) {
                            l.add((PropertyContainer) dbIter.next());
                        }
                    }

                    retVal = new DatabaseEntryIterator(l.iterator());
                }
            }
            return retVal;
	}
	
	public static PropertyContainer getNextDatabaseEntry(DatabaseEntryIterator dbEntryIterator) {
            PropertyContainer retVal = null;
            if (dbEntryIterator != null) {
                if (dbEntryIterator.hasNext()) {
                    retVal = (PropertyContainer) dbEntryIterator.next();
                }
            }
            return retVal;	
	}
	
	/**
	 * This method allows one to save the data from this tree into a TCL compatible file format.
	 * 
	 * @param pcObj  The PropertyContainer which is to be exported
	 * @param exportFilePath  the path of the file to which the Structure <code>pcObj</code> is to be exported
	 * @param fileExtension  String with the extension of the file
	 * @return boolean  the true for successful completion of export the false for a failure.
	 */
	public static boolean saveAsTcl(PropertyContainer pcObj,
			String exportFilePath, String fileExtension) {
         boolean retVal = false;
            TCLExporter exporter1 = null;
            // Only Structures are exported; any other container returns false.
            if (pcObj instanceof Structure) {
		Structure newStr = (Structure) pcObj;
                exporter1 = new TCLExporter();
                retVal = 
                        exporter1.exportAsTCLScript(newStr, 
							 exportFilePath,
							 fileExtension, 0);
            }
            return retVal;
	}	
    /**
     * saves PropertyContainer along with the restore and apply
     *
     * @param pcObj        This is the PropertyContainer to be exported   
     * @param pathName     This is the path of the file to which the pc is exported 
     * @param fileName     This is the name of the file to which the pc is exported 
     *
     * @return boolean     true if the PropertyContainer is exported 
     */
    public static boolean saveAsRestoreAndApplyTcl(PropertyContainer pcObj, 
                                                    String pathName,
                                                    String fileName) {
        boolean retVal = false;
        TCLExporter exporter = null;
        if (pcObj instanceof Structure) {
            Structure newStr = (Structure) pcObj;
            exporter = new TCLExporter();
            // The XML goes to fileName plus ".xml", and fileName is also passed on separately. The
            // trailing 0 is passed through unchanged.
            retVal = exporter.writeAsRestoreAndApply(newStr, pathName, 
                                                     fileName + ".xml", fileName, 0);
        }
        return retVal;
	}
   /**
    * saves PropertyContainer as a HTML file
    *
    * @param pcObj          This is the PropertyContainer to be exported.
    * @param exportFilePath This is the path of the file to which the pc is exported.
    * @param fileName       This is the name of the file to which the pc is exported.
    * @return boolean       true if the PropertyContainer is exported.
    */
    public static boolean saveAsHtml(PropertyContainer pcObj, 
                                      String exportFilePath, 
                                      String fileName) {
        boolean retVal = false;
        HTMLExporter exporter = null;
        if (pcObj instanceof Structure) {
            Structure newStr = (Structure) pcObj;
            exporter = new HTMLExporter();
            retVal = exporter.exportStructure(newStr, exportFilePath, fileName);
        }
        return retVal;
    }
    /**
     * saves PropertyContainer as a HTML file with framesets.
     *
     * @param pcObj           This is the PropertyContainer to be exported.
     * @param exportFilePath   This is the path of the file to which the pc is exported.
     * @param fileName        This is the name of the file to which the pc is exported.
     * @return boolean        true if the PropertyContainer is exported.
     */
    public static boolean saveAsHtmlWithFrames(PropertyContainer pcObj, 
                                                String exportFilePath, 
                                                String fileName) {
        boolean retVal = false;
        HTMLExporter exporter1 = null;
        if (pcObj instanceof Structure) {
            Structure newStr = (Structure) pcObj;
            exporter1 = new HTMLExporter();
            retVal = 
                    exporter1.exportStructureWithFrames(newStr, exportFilePath, 
							 fileName);
        }
        return retVal;
    }

    /**
     * saves the given PropertyContainer as an xml
     *
     * @param pcObj          This is the PropertyContainer to be exported.
     * @param exportFilePath This is the path of the file to which the pc is exported.
     * @param fileName       This is the name of the file to which the pc is exported.
     * @return boolean       true if the PropertyContainer is exported.
     */
    public static boolean saveAsXml(PropertyContainer pcObj, 
                                     String exportFilePath, 
                                     String fileName) {
        boolean retVal = false;
            
        XMLExporter exporter = null;
            
        if (pcObj instanceof Structure) {
                 
            Structure newStr = (Structure) pcObj;
            exporter = new XMLExporter();
            retVal = exporter.exportStructure(newStr, exportFilePath, fileName);
        }
        return retVal;
	}
	    /**
     * saves the given PropertyContainer as a zipped xml
     *
     * @param pcObj          This is the PropertyContainer to be exported.
     * @param exportFilePath This is the path of the file to which the pc is exported.
     * @param fileName       This is the name of the file to which the pc is exported.
     * @return boolean       true if the PropertyContainer is exported.
     */
    public static boolean saveAsZippedXml(PropertyContainer pcObj, 
                                     String exportFilePath, 
                                     String fileName) {
        boolean retVal = false;
            
        XMLExporter exporter = null;
            
        if (pcObj instanceof Structure) {
                 
            Structure newStr = (Structure) pcObj;
            exporter = new XMLExporter();
            retVal = exporter.exportStructure(newStr, exportFilePath, fileName, true);
        }
        return retVal;
	}
    /**
     * creates and returns the structure from an XML File location passed in as the parameter
     *
     * @param xmlFileLocation the location of the xml file  
     * @param applicationId The Id of the application  
     * @return PropertyContainer returns the new structure
     */
	public static PropertyContainer restoreFromXml(String xmlFileLocation,
			int applicationId) {
		Structure pcHandle = null;
		if ((xmlFileLocation != null) && (!xmlFileLocation.equals(""))) {
			XMLSAXImporter importer = new XMLSAXImporter();
			pcHandle = importer
					.SAXImport(xmlFileLocation);
			// After import, the application id is applied recursively as the instance id. A null
			// or empty path returns null without importing.
			if (pcHandle != null)
				pcHandle.setInstanceIdRecursively(applicationId);
		}
		return pcHandle;
	}
     
    /**
     * creates and returns the structure from an XML File location passed in as the parameter
     *
     * @param xmlFileLocation the location of the xml file  
     * @param applicationId The Id of the application  
     * @return PropertyContainer return the new structure
     */
	public static PropertyContainer restoreFromXmlFileWithPath(
			String xmlFileLocation, int applicationId) {
		Structure pcHandle = null;
		if ((xmlFileLocation != null) && (!xmlFileLocation.equals(""))) {
			XMLSAXImporter importer = new XMLSAXImporter();
			pcHandle = importer.SAXImport(
					xmlFileLocation, false, true);
			// Same as restoreFromXml apart from the importer arguments.
			if (pcHandle != null)
				pcHandle.setInstanceIdRecursively(applicationId);
		}
		return pcHandle;
	}
    /**
     * creates and returns the structure from a zipped XML File location passed in as the parameter
     *
     * @param xmlFileLocation the location of the xml file  
     * @param applicationId The Id of the application  
     * @return PropertyContainer return the new structure
     */
	public static PropertyContainer restoreFromZippedXml(
			String xmlFileLocation, int applicationId) {
		Structure pcHandle = null;
		if ((xmlFileLocation != null) && (!xmlFileLocation.equals(""))) {
			XMLSAXImporter importer = new XMLSAXImporter();
			pcHandle = importer
					.SAXImport(xmlFileLocation, true);

			// Same as restoreFromXml, importing with the zipped flag set.
			if (pcHandle != null)
				pcHandle.setInstanceIdRecursively(applicationId);
		}
		return pcHandle;
	}
	
	/**
	 * Sends the given command through the CommandHandler.
	 * 
	 * @param unusedParameter  A Property Container passed on to the CommandHandler; 
	 * @param commandPC    The Property Container representing the command.
	 * @param applicationId The ID of the application.
	 * @return boolean True if the command succeeded, false otherwise. 
	 */
	public static boolean sendCommand(
		PropertyContainer unusedParameter,
		PropertyContainer commandPC,
		int applicationId) 
	{
		// Both containers are cast to Structure, so each must be a Structure or null. The first is
		// passed on to the CommandHandler despite its name.
		return CommandHandler.getInstance().sendCommand((Structure)unusedParameter, (Structure) commandPC, applicationId);
	}
	
	/**
	 * This method registers the event to be received when the property passed in as the parameter is being modified
	 *
	 * @param applicationId the Id of the application 
	 * @param propertyHandle type Property the object handle against which this call is being issued.
	 * @param listenerId the listener ID
	 * @param tag  Callback identifier to be used by the application to map tc event to applications callback.
	 *
	 * @return TCEventListener  the object to be used for the interest being issued.
	 */
    public static TCEventListener registerPropertyEvent(
            int applicationId,
            Property propertyHandle,
            int listenerId,
            int tag)
    {
	    EventResultMulticaster eventManager = EventResultMulticaster.getInstance();

        EventListenerProxy listener = new EventListenerProxy(listenerId, tag);
        // Interest is registered on the property's parent container and the property's name, not
        // on the Property object. propertyHandle must not be null.
        PropertyContainer parent  = propertyHandle.getParentPC();
    	String propertyName = propertyHandle.getPropertyInfo().getName();

        // The proxy keeps the listener returned by the multicaster; unRegisterCallback works
        // through this proxy.
        listener.setEventListener(eventManager.registerPropertyInterest(
                                    listener,
                                    applicationId,
                                    parent,
                                    propertyName));
        return listener;
    }
    
    public static TCEventListener registerPropertyEventWoId(
        Property propertyHandle,
        int listenerId,
        int tag)
{
    EventResultMulticaster eventManager = EventResultMulticaster.getInstance();

    EventListenerProxy listener = new EventListenerProxy(listenerId, tag);
    PropertyContainer parent  = propertyHandle.getParentPC();
	String propertyName = propertyHandle.getPropertyInfo().getName();

    listener.setEventListener(eventManager.registerPropertyInterest(
                                listener,
                                0,
                                parent,
                                propertyName));
    return listener;
}
    
	/**
	 * This method registers the event to be received when the property container passed in as the parameter 
	 * is modified
	 *
	 * @param applicationId the Id of the application 
	 * @param targetObj the object handle against which this call is being issued.
	 * @param setId passed on as the interest type
	 * @param listenerId the actual listener identifier under which this listener needs to be registered
     * @param tag Callback identifier to be used by the application to map tc event to applications callback.
	 *
     * @return TCEventListener the registered listener
	 */
    public static TCEventListener registerPropertyContainerEvent(	
                    int applicationId, 
                    PropertyContainer targetObj, 
                    int setId, 
                    int listenerId, 
                    int tag) 
    {
	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
        EventListenerProxy listener = new EventListenerProxy(listenerId, tag);

        listener.setEventListener(
            eventManager.registerPCInterest(
                                listener,
                                applicationId,
                                targetObj,
			        setId));
        return listener;        
    }
    
	public static TCEventListener registerPropertyContainerEventWoId(	
            PropertyContainer targetObj, 
            int setId, 
            int listenerId, 
            int tag) 
	{
	    EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
	    EventListenerProxy listener = new EventListenerProxy(listenerId, tag);
	    
	    listener.setEventListener(
	        eventManager.registerPCInterest(
	                            listener,
	                            0,
	                            targetObj,
		        setId));
	    return listener;        
	}
    /**
     * Registers a listener for all changes of the given PropertyContainer.
     * The <code>resultType</code> and <code>reportRate</code> arguments are not used.
     * 
     * @param applicationId ApplicationID issuing event registration.
     * @param targetObj   Actual PropertyContainer representation to register listener against.
     * @param resultType  Not used.
     * @param reportRate  Not used.
     * @param listenerId  Listener identifier.
     * @param tag Callback identifier to be used by the application to map tc event to applications callback.
     * @return            The event listener.
     */    
    public static TCEventListener registerPeriodicResultsCallback(int applicationId,
        PropertyContainer targetObj,
        String resultType,
        int reportRate,
        int listenerId,
        int tag) 
    {
	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
        EventListenerProxy listener = new EventListenerProxy(listenerId, tag);

        // Integer.MAX_VALUE is passed as the interest type in place of a caller's setId.
        // resultType and reportRate never reach the multicaster.
        listener.setEventListener(
                eventManager.registerPCInterest(
                                    listener,
                                    applicationId,
                                    targetObj,
                                    Integer.MAX_VALUE));
        return listener;
    }
    
    /**
     * Older form: registers for all changes of rc under eventId, with the proxy built from
     * applicationId and refid. period is not used.
     */
    public static TCEventListener registerPeriodicResultsCallback(int eventId,
        PropertyContainer rc,
        String period,
        int applicationId,
        int refid)
    {
        return registerPeriodicResultsCallback(eventId, rc, period, 0, applicationId, refid);
    }

    /**
     * Older form of registerPeriodicResultsCallbackWoId: eventId 0, period not used.
     */
    public static TCEventListener registerPeriodicResultsCallbackWoId(PropertyContainer rc,
        String period,
        int applicationId,
        int refid)
    {
        return registerPeriodicResultsCallbackWoId(rc, period, 0, applicationId, refid);
    }

    /**
     * Registers a listener for all changes of the given PropertyContainer.
     * The <code>resultType</code> and <code>reportRate</code> arguments are not used.
     * 
     * @param targetObj   Actual PropertyContainer representation to register listener against.
     * @param resultType  Not used.
     * @param reportRate  Not used.
     * @param listenerId  Listener identifier.
     * @param tag Callback identifier to be used by the application to map tc event to applications callback.
     * @return            The event listener.
     */    
    public static TCEventListener registerPeriodicResultsCallbackWoId(
        PropertyContainer targetObj,
        String resultType,
        int reportRate,
        int listenerId,
        int tag) 
    {
    	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
        EventListenerProxy listener = new EventListenerProxy(listenerId, tag);

        listener.setEventListener(
                eventManager.registerPCInterest(
                                    listener,
                                    0,
                                    targetObj,
                                    Integer.MAX_VALUE));
        return listener;
    }
    /**
     * 
     * Method registerProgressCallback.
     * @param cmptoken The token of the operation whose progress is watched.
     * @param applicationId ApplicationID issuing event registration.
     * @param listenerId  Actual listener representation to register.
     * @param tag Callback identifier to be used by the application to map tc event to applications callback.
     * @return The event listener.
     */
    public static TCEventListener registerProgressCallback(
        int cmptoken,
        int applicationId,
        int listenerId,
        int tag)
    {
    	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
        EventListenerProxy listener = new EventListenerProxy(listenerId, tag);

        listener.setEventListener(eventManager.registerProgressInterest(
                                        listener,
                                        applicationId, 
                                        cmptoken));
        return listener;
    }
    
    public static TCEventListener registerProgressCallbackWoId(
            int cmptoken,
            int listenerId,
            int tag)
        {
        	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
            EventListenerProxy listener = new EventListenerProxy(listenerId, tag);

            listener.setEventListener(eventManager.registerProgressInterest(
                                            listener,
                                            0, 
                                            cmptoken));
            return listener;
        }
        
    
    /**
     * Unregisters the interest of the given listener.
     * @param listenerHandle the listener returned by one of the register methods
     */
    public static void unRegisterCallback(TCEventListener listenerHandle) {
		// listenerHandle must be an EventListenerProxy returned by one of the register methods.
		// Any other TCEventListener throws ClassCastException.
		EventListenerProxy tcel = (EventListenerProxy) listenerHandle;
		tcel.unregisterInterest();
	}
    /**
     * This unregisters all the interests of the application.
     *
     * @param applicationId This is the Application id against which all the interests are removed.
     */
    public static void unRegisterApplication(int applicationId) {
    	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
        // Drops every interest registered under this application id.
        eventManager.unregisterApplication(applicationId);
     }
    
    public static void unRegisterApplicationWoId() {
    	EventResultMulticaster eventManager = EventResultMulticaster.getInstance();
        eventManager.unregisterApplication(0);
     }
    
    /**
     * Sets the log filter.
     *
     * @param str
     *    This is the string that dictates the log filter that is being used.
     */
    public static void setLogFilter(String str)
    {
        Log.setFilter(str);    	
    }
    
    /**
     * This method allows the application to set the log destination to a file.
     *
     * @param str
     *    The path of the file the log should be redirected to.
     */
    public static void setLogDestinationToFile(String str)
    {
        try {
            Log.setDestinationToFile(str);
        }
        catch (TCException tce) {
            tce.printStackTrace();
        }   
    }
    /**
     * This is the method used to write something onto the
     * log. The method takes a string and a metaInfo
     * string.
     *
     * @param classString  This is the actual string to be written.
     * @param metaInfo  This is the metaInfo of the message.
     */
    public static void writeLog(String classString, String metaInfo) {
        Log.write(classString, metaInfo);
    }
    
    /**
     * This is the method used to log a
     * string representation of the PC passed into it.
     *
     * @param pc  This is the PC to be converted into a string.
     */
    public static void printPC(PropertyContainer pc) {
        if(pc == null)
        {
            Log.write("API.printPC :: pc is null", 
                                "level=error");
        }
        else {
            Log.write(pc.toString(), "level=message");
        }
    }
    
     /**
      * This returns a string representation of the PC
      * passed into it.
      *
      * @param pc  This is the PC to be converted into a string.
      *
      * @return the string, or null for a null PC
      */
     public static String pcToString(PropertyContainer pc) {
         if(pc == null)
         {
             Log.write("API.pcToString :: pc is null", 
                                 "level=error");
             return null;
         }
         
         return pc.toString();
    }
     
     public static void setPCFrame(JDesktopPane cont)
     {
    	 frameForPCs = cont;
     }
     
     public static void viewPC(PropertyContainer pc)
     {
    	 // Without a desktop pane from setPCFrame, each call opens a separate dialog. With one, an
    	 // internal frame is added, raised and shown.
    	 if (frameForPCs == null)
    	 {
    		 new PCViewerDialog(pc);
    	 }
    	 else
    	 {
    		 PCInternalFrame iFrame = new PCInternalFrame(pc);
    		 frameForPCs.add(iFrame);
    		 iFrame.moveToFront();
    		 
    		 iFrame.setVisible(true);
    	 }
    	 
    	 
     }
     
     /**
      * Waits until the current configuration is available and prints it.
      */
     public static void showConfig()
     {
    	 // Polls once a second. While currentConfig is null, each poll may run
    	 // initializeStructures again.
    	 while (getCurrentConfiguration() == null)
    	 {
    		 try {
    			 Thread.sleep(1000L);
    		 } catch (Exception e) {
    			 // keep polling
    		 }
    	 }
    	 System.out.println("currentConfig = " + getCurrentConfiguration());
     }
     
    /**
     * Wakes a thread blocked in waitConfig once a progress container reports Status "100". Any
     * other value, or a missing Status property, is ignored. One static instance serves all
     * waitConfig calls.
     */
    static class ProgressEventListener implements TCEventListener {
        public void handleTCEvent(PropertyContainer progressCont) {
            Property p = progressCont.getProperty("Status");
            // Compared as a string, so "100.0" or " 100" does not count as finished.
            if (p != null && p.getValue().equals("100")) {
                synchronized (this) {
                    this.notify();
                }
            }//end if
        }//end method
    }
    
    /**
     * Shared by every waitConfig call. Its monitor is the one that waitConfig blocks on.
     */
    private static ProgressEventListener listener = new ProgressEventListener();
	private static EventResultMulticaster erm = EventResultMulticaster.getInstance();

    /**
	 * waits on a particular configuration to be accomplished by the core 
	 * @param configId  This holds the identifier of the configuration request which was made
	 * @param applicationId  This is the application identifier
	 */
    public static void waitConfig(int configId, int applicationId)  {
		// Registers interest in the progress of configId, then blocks on the one shared listener
		// until it sees Status "100". There is no timeout. An interrupt ends the wait early and is
		// only printed.
		erm.registerProgressInterest(listener, applicationId, configId);
        try {
            synchronized (listener) {
                // notify() in the listener wakes a single waiting thread, and every waitConfig
                // caller waits on this same monitor whatever its configId; the completion may also
                // have come before the interest was registered, so it is checked on each wake.
                while (!Translator.isActionCompleted(configId)) {
                    listener.wait(100);
                }
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }  
    
    public static int getMemoryUsed() 
    {
        // gc() runs before each of the two reads. Each gc() call sleeps at least 400 ms, so this
        // method blocks for at least 800 ms.
        gc();
        long m1 = java.lang.Runtime.getRuntime().totalMemory() ;
        gc();
        long m2 = java.lang.Runtime.getRuntime().freeMemory() ;
        long m3 = m1 - m2;
        // The result is in KiB. Total 67,108,864 and free 16,777,216 bytes give 50,331,648 / 1024
        // = 49,152. A figure above Integer.MAX_VALUE KiB would wrap in the int cast.
        return (int) (m3 / 1024);
    }

     /**
      * Two rounds of collection and finalization, with 100 ms pauses in between. System.gc() is
      * only a request to the JVM, so the memory figures read afterwards are approximate.
      */
     private static void gc()
     {
     	Log.write("API: gc() called", LogMetaInfo.LEVEL_DEBUG);
     	
         try {
         System.gc();
         // sleep is a static method of Thread, so this pauses the calling thread whatever instance
         // it is called through.
         Thread.currentThread().sleep(100);
         System.runFinalization();
         Thread.currentThread().sleep(100);
         System.gc();
         Thread.currentThread().sleep(100);
         System.runFinalization();
         Thread.currentThread().sleep(100);
     } catch (Exception ex) {
        ex.printStackTrace();
     }
    }
    
    
    /*
     * Retrieves the Major.Minor  Information of the testCenter Core.
     */
    
    public static String getMajorMinorInfo () {
    		return VersionInfo.getInstance().getMajorMinorInfo();
    }    
    
    /*
     * Retrieves the Major.Minor.Build Information of the testCenter Core.
     */
    
    public static String getMajorMinorBuildInfo() {
    		return VersionInfo.getInstance().getMajorMinorBuildInfo();
    }
    
    /**
     * This method compares two property containers and returns true/false.
     *
     * @param  pc1    the first property container which has to be compared.
     * @param  pc2    the second property container.
     *
     * @return       <code>true</code> if 1st pc match with 2nd pc; <code>false</code> otherwise
     */
    public static boolean areEqual(PropertyContainer pc1, PropertyContainer pc2) {
        // Both arguments are cast to Structure. Contents are compared, unlike
        // arePropertyContainerRefsEqual, which compares references.
        return TestSchema.areClones((Structure) pc1, (Structure) pc2);
    } 
    
    /**
     * Flushes the given Controller.
     * 
     * @param cManager  The Controller for this connection.
     * @return the result of the flush, or "" if the Controller is null.
     */
    public static String flush(Controller cManager) {
 	   if (cManager == null) {
 	       Log.write("API: Controller not found", LogMetaInfo.LEVEL_ERROR);
 	       return "";
 	   }
 	   // "" is the result for a null controller.
 	   return cManager.flush();
    }
    
    /**
     * Disconnects the given Controller.
     * 
     * @param  cManager  The Controller to disconnect.
     */
    public static void unLink(Controller cManager) {
        Log.write("API: unLink called", LogMetaInfo.LEVEL_DEBUG);        
        if (cManager == null) {
            Log.write("API: Controller not found", LogMetaInfo.LEVEL_ERROR);
            return;
        }
        try {
           cManager.disconnect();
        } catch (Exception e) {
        	Log.write(e.toString(), LogMetaInfo.LEVEL_ERROR);
        }
    }
    
    /**
     * This is the method used to get the Controller Object with the given IP and PORT connection.
     * 
     * @param  address  The address of the controller.
     * @param  port  The port of the controller.
     * @return  The Controller object corresponding to the given address, or null.
     * @see  #unLink(Controller)
     */
    public static Controller getController(String address, int port) {
    	
    	Log.write("API: getController called", LogMetaInfo.LEVEL_DEBUG);
    	
        // null comes back, and is logged, when the cache holds no Controller for that address and
        // port.
        Controller cManager = ControllerCache.getControllerAt(address, port);
        if (cManager == null) {
            Log.write("Null Controller. Api::getController", LogMetaInfo.LEVEL_ERROR);
        }
        return cManager;
    }
    
    /**
     * This is the method used to get the platform type of this Controller.
     * 
     * @param cManager  the controller.
     * @return  the type of the controller, or null for a null controller.
     */
    public static String getType(Controller cManager) {
    	
    	Log.write("API: getType called", LogMetaInfo.LEVEL_DEBUG);
        
        if (cManager == null) {
            Log.write("Null Controller. Api::getType", LogMetaInfo.LEVEL_ERROR);
            return null;
        }
        return cManager.getType();
    }
    
    /**
     * This is the method used to get the version of this Controller.
     * 
     * @param  cManager  the controller.
     * @return  a String containing the version, or null for a null controller.
     */
    public static String getVersion(Controller cManager) {
    	
    	Log.write("API: getVersion", LogMetaInfo.LEVEL_DEBUG);
        
        if (cManager == null) {
            Log.write("Null Controller. Api::getVersion", LogMetaInfo.LEVEL_ERROR);
            return null;
        }
        return cManager.getVersion();
    }
    
    // Maps the #define values in SmartBitsApi.h to their names.
    private static void initConstantsMap()
    {
    	// Reads SmartBitsApi.h from the working directory and fills constantsMap with numeric
    	// value → name. Only "#define" lines qualify, and only when the text after the first
    	// underscore is exactly one name and one value. Any exception stops the scan where it
    	// happened and keeps the entries already added. This includes a value that Integer.decode
    	// cannot read.
    	try
    	{
    		BufferedReader br = new BufferedReader(new FileReader("SmartBitsApi.h"));
    		
	    	while(br.ready())
	    	{
	    		String tempStr = br.readLine();
	    		
	    		if (tempStr != null && tempStr.startsWith("#define"))
	    		{
	    			int underscoreIndex = 0;
	    			
	    			// Finds the first '_' anywhere on the line. A line without one keeps index 0.
	    			// The text after it then starts with "define", which gives three tokens, so
	    			// the count check below skips the line.
	    			for (int i = 0; i < tempStr.length(); i++)
	    			{
	    				if (tempStr.charAt(i) == '_')
	    				{
	    					underscoreIndex = i; 
	    					break;
	    				}
	    			}
	    			
	    			if (underscoreIndex < tempStr.length())
	    			{
			    		// Worked example: "#define AB_Rate 0x10" leaves "Rate 0x10". That is two
			    		// tokens, so 16 → "Rate" is stored.
			    		String str = tempStr.substring(underscoreIndex + 1);
			    		StringTokenizer st = new StringTokenizer(str);
			    		if (st.countTokens() == 2)
			    		{
			    			String firstStr = st.nextToken();
			    			
			    			// Names ending in "Test" keep the full macro name instead. For
			    			// "#define AB_PortTest 7", substring(8) gives "AB_PortTest 7", so 7 →
			    			// "AB_PortTest" is stored.
			    			if (firstStr.endsWith("Test"))
			    			{
			    				String tempStr1 = tempStr.substring("#define".length() + 1).trim();
			    				
			    				firstStr = new StringTokenizer(tempStr1).nextToken();
			    			}
			    			
			    			String value = st.nextToken();
			    			
			    			// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero
			    			// octal ("010" is 8), with an optional sign. A later define with the
			    			// same value replaces the earlier name.
			    			constantsMap.put(Integer.decode(value), firstStr);	    			
			    		}
	    			}
	    		}
	    	}
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    		Log.write("Error while reading the java Wrapper file SmartBitsApi.h " + ex.getMessage(), "level=error");
    	}
    	
    }
    
    /**
     * Translates the numeric constant to a property name through constantsMap, loading the map on
     * first use. An unknown number yields a null name, which is then handed to
     * setPropertyValueByName as the property name.
     */
    public static boolean setPropertyValueByNameInt(PropertyContainer refObj, int propertyName, String newValue, int applicationId)
    {
     	// If loading leaves the map empty, the file is read again on every call. That happens when
     	// the file is absent or has no matching lines.
     	if (constantsMap.isEmpty())
    	{
    		initConstantsMap();
    	}
     	
     	Integer constGivenInt = new Integer(propertyName);
    	
    	return setPropertyValueByName(refObj, 
    			(String)(constantsMap.get(constGivenInt)), newValue, applicationId);
    }
    
    /**
     * Does not load constantsMap itself. It relies on an earlier setPropertyValueByNameInt call
     * having filled the map and otherwise finds no name. refObj must not be null; its name is read
     * for the log message and it is dereferenced again by getPropertyValueByName.
     */
    public static String getPropertyValueByNameInt(PropertyContainer refObj, int propertyName)
    {
    	Integer constGivenInt = new Integer(propertyName);
    	
    	String retValue = (String)(constantsMap.get(constGivenInt));
    	
    	if (retValue == null)
    	{
    	     Log.write("Can not find "  + propertyName + " in " 
    	                   + refObj.getName() + ":: getPropertyValueByNameInt()",
    	                                                     "level=error");
    	}
    	return getPropertyValueByName(refObj, retValue);
    }
    
	
  // Generates MapSmbToSFNew.cpp from MapSmbToSF.cpp, replacing pointer
  // assignments and memcpy statements with GET...VALUE macros.
    public static void createMacros() {
        // Reads MapSmbToSF.cpp line by line from the working directory and writes
        // MapSmbToSFNew.cpp beside it. Each input line is either replaced by generated lines or
        // copied as it stands, never both. Any exception ends the whole run at that line and
        // leaves the output partly written. This includes a string index error from a line of
        // unexpected shape.
        try {
            BufferedReader br =
                new BufferedReader(new FileReader("MapSmbToSF.cpp"));
            DataOutputStream foS =
                new DataOutputStream(new FileOutputStream("MapSmbToSFNew.cpp"));
            // These two include lines always head the output, before any converted line.
            foS.writeBytes("#include \"mapping.h\"\n");
            foS.writeBytes("#include \"testcenter.h\"\n");
            // Numbers the generated temporaries. It rises once per replaced line across both the
            // assignment and the memcpy forms, so the first replacement declares temp0, the next
            // temp1, and so on.
            int tempVar = 0;
            while (br.ready()) {
                String tempStr = br.readLine();

                int strLen = tempStr.length();
                boolean assignmemntFound = false;
                boolean firstpointerFound = false;
                boolean secondpointerFound = false;

                // Scans every position of the line. The first "->" sets the first pointer flag and
                // the second "->" sets the second one. Any "=" found at a position that does not
                // start an "->" sets the assignment flag. A line needs all three flags to be
                // treated as an assignment; a third "->" changes nothing.
                for (int i = 0; i < strLen; i++) {
                    String Range = tempStr.substring(i);

                    if (Range.startsWith("->")) {
                        if (!firstpointerFound) {
                            firstpointerFound = true;
                        }

                        else{
                            if (!secondpointerFound) {
                                secondpointerFound = true;
                            }
                        }
                    }

                    else {
                        if (Range.startsWith("=")) {
                            assignmemntFound = true;
                        }
                    }
                }

                if (!assignmemntFound || !firstpointerFound ||
                    !secondpointerFound) {
                    // we dont handle cases here
                } else {
                    // Splitting on '=' must give exactly two pieces. A line holding "==", "<=",
                    // "!=" or a second assignment is not converted here; it falls through to the
                    // memcpy check and then to the plain copy.
                    StringTokenizer st = new StringTokenizer(tempStr, "=");

                    if (st.countTokens() == 2) {
                        String leftSideOfEuqal = st.nextToken();
                        String rightSideOfEuqal = st.nextToken().trim();

                        StringBuffer temp = new StringBuffer();
                        int i;

                        // Finds the first ';' in the trimmed right side, and the i++ after the
                        // loop makes the cut include it: "p->cfg.ulRate; // x" keeps
                        // "p->cfg.ulRate;". Without any ';' the index ends one past the length,
                        // substring throws, and the run ends.
                        for (i = 0; i < rightSideOfEuqal.length() &&
                             rightSideOfEuqal.charAt(i) != ';'; i++) {

                        }
                        i++;
                        String LHS =
                            rightSideOfEuqal.substring(0, i); // text up to and including the ;


                        // StringTokenizer takes "->" as the two separate delimiter characters '-'
                        // and '>'. A minus sign or a greater-than inside the right side therefore
                        // also splits it. Exactly two pieces are required: the object before the
                        // arrow and the member path after it.
                        st = new StringTokenizer(LHS, "->");

                        if (st.countTokens() == 2) {
                            String Object = st.nextToken();
                            // count == 2
                            String RHS = st.nextToken();
                            // keep only the last . separated token of the RHS

                            StringTokenizer st1 = new StringTokenizer(RHS, ".");

                            // Keeps only the last dot-separated piece, e.g. "cfg.sub.ulRate;"
                            // gives "ulRate;".
                            while (st1.hasMoreTokens()) {
                                RHS = st1.nextToken();
                            }

                            // the lower case prefix of the RHS names the type

                            temp = new StringBuffer();

                            // The run of lower-case letters at the start is the type code and the
                            // rest is the field: "ulRate;" gives type "ul" and "Rate;".
                            for (i = 0; i < RHS.length(); i++) {
                                char tempChar = RHS.charAt(i);

                                if (!Character.isLowerCase(tempChar)) {
                                    break;
                                }
                                temp.append(tempChar);
                            }
                            String temp2 = RHS.substring(i);

                            // An all lower-case piece leaves nothing after the prefix. The whole
                            // piece then becomes the field and the type code is emptied. That
                            // lands in the unsupported branch below, with an empty C type and a
                            // GETVALUE macro.
                            if (temp2.length() == 0) {
                                temp2 = RHS;
                                temp = new StringBuffer();
                            }

                            // Drops the trailing ';' from the field name.
                            st1 = new StringTokenizer(temp2, ";");

                            String Field = st1.nextToken();

                            // Right sides starting with "fopen" are not converted. They go on to
                            // the memcpy check, which copies them unchanged because the trimmed
                            // line does not start with "memcpy".
                            if (!LHS.startsWith("fopen")) {
                                String tempString = new String("");
                                String type = temp.toString();

                                // Maps the seven known type codes to C type names. Any other code
                                // is printed to the console and used as the C type text exactly as
                                // it stands.
                                if (type.equals("ul")) {
                                    tempString = "unsigned long ";
                                } else if (type.equals("ui")) {
                                    tempString = "unsigned int ";
                                } else if (type.equals("uc")) {
                                    tempString = "unsigned char ";
                                } else if (type.equals("d")) {
                                    tempString = "double ";
                                } else if (type.equals("i")) {
                                    tempString = "int ";
                                } else if (type.equals("f")) {
                                    tempString = "float ";
                                } else if (type.equals("b")) {
                                    tempString = "bool ";
                                } else {
                                    System.out.println("Upsupported type " +
                                        temp);
                                    tempString = type;
                                }
                                // Worked example: "    a->b = p->cfg.ulRate;" with tempVar 0
                                // becomes three tab-indented lines. They are "unsigned long
                                // temp0;", then GETULVALUE(p,"Rate", &temp0);, then "    a->b =
                                // temp0;". The left side keeps its original leading spaces.
                                foS.writeBytes("\t" + tempString + " temp" +
                                               tempVar + ";\n");

                                foS.writeBytes("\tGET" +
                                               temp.toString().toUpperCase() +
                                               "VALUE(" + Object + "," + "\"" +
                                               Field + "\"" + ", &temp" +
                                               tempVar + ");" + "\n");

                                foS.writeBytes("\t" + leftSideOfEuqal + "=" +
                                               " temp" + tempVar + ";" + "\n");
                                // The continue skips both the memcpy check and the plain copy, so
                                // the original line never reaches the output.
                                tempVar++;
                                // the line has been replaced by the macro
                                continue;
                            }
                        }
                    }
                }
                // replacement of memcpy statements

                boolean continueLoop = false;
                // From here the memcpy form is tried. Lines that reach this point unconverted
                // include assignments with the wrong token counts and fopen lines.
                String LHS;

                //memcpy( ((rangeExclusionsPtr->entry)->addr)+(i*4),
                if (!continueLoop) {
                    // The check runs on the trimmed line, so leading whitespace before "memcpy"
                    // does not matter.
                    LHS = tempStr;
                    LHS = LHS.trim();

                    if (LHS.startsWith("memcpy")) {
                        StringTokenizer st = new StringTokenizer(LHS, ",");

                        // Splitting on ',' must give exactly three pieces: destination, source and
                        // count. A source or count expression with a comma of its own is copied
                        // unchanged.
                        if (st.countTokens() == 3) {
                            String destStr = st.nextToken();
                            String st1 = st.nextToken().trim();
                            String numElements = st.nextToken();

                            // remove first 7 characters
                            st1 = st1.substring(7);

                            // The source piece has already lost its first seven characters:
                            // "(void*)&p->cfg.ucMac" became "&p->cfg.ucMac". A shorter source
                            // throws and ends the run. As in the assignment branch, '-' and '>'
                            // both split here, and exactly two pieces are needed.
                            st = new StringTokenizer(st1, "->");

                            if (st.countTokens() == 2) {
                                String type = st.nextToken();

                                // A leading '&' on the object is dropped, so "&p" and "p" produce
                                // the same macro argument.
                                if (type.startsWith("&")) {
                                    type = type.substring(1); // removes '&'
                                }

                                String typeSF = st.nextToken();

                                st = new StringTokenizer(typeSF, ".");

                                // As in the assignment branch, only the last dot-separated piece
                                // names the field.
                                while (st.hasMoreTokens()) {
                                    typeSF = st.nextToken(); // keeps the last . separated token
                                }

                                String temp2 = typeSF;
                                // we would sort out the data type here

                                StringBuffer temp = new StringBuffer();
                                char startTempChar = typeSF.charAt(0);
                                String tempString = new String("");

                                // A lower-case prefix is split off only when the field starts with
                                // a lower-case letter. "Mac" keeps an empty type code and is
                                // declared as a char array below.
                                if (Character.isLowerCase(startTempChar)) {
                                    int i;

                                    for (i = 0; i < typeSF.length(); i++) {
                                        char tempChar = typeSF.charAt(i);

                                        if (!Character.isLowerCase(tempChar)) {
                                            break;
                                        }
                                        temp.append(tempChar);
                                    }

                                    typeSF = typeSF.substring(i);
                                }

                                // An all lower-case field leaves no rest. The whole name is then
                                // the field and the type code is cleared.
                                if (typeSF.length() == 0) {
                                    // the field could be one of the default types
                                    typeSF = temp2;
                                    temp = new StringBuffer();
                                }

                                // From here on the line counts as converted and is not copied to
                                // the output.
                                continueLoop = true;

                                String type1 = temp.toString();

                                // Every temporary is a fixed array of ten elements, whatever the
                                // count argument of the original memcpy. Unknown type codes are
                                // printed and fall back to char.
                                if (type1.equals("ul")) {
                                    tempString = "unsigned long temp" + tempVar +
                                        "[10]";
                                } else if (type1.equals("ui")) {
                                    tempString = "unsigned int temp" + tempVar +
                                        "[10]";
                                } else if (type1.equals("uc")) {
                                    tempString =
                                        "unsigned char temp" + tempVar + "[10]";
                                } else if (type1.equals("d")) {
                                    tempString = "double temp" + tempVar + "[10]";
                                } else if (type1.equals("i")) {
                                    tempString = "int temp" + tempVar + "[10]";
                                } else if (type1.equals("f")) {
                                    tempString = "float temp" + tempVar + "[10]";
                                } else if (type1.equals("b")) {
                                    tempString = "bool temp" + tempVar + "[10]";
                                } else {
                                    System.out.println("Upsupported type " + type1);
                                    tempString = "char temp" + tempVar + "[10]";
                                }

                                if (tempString.length() != 0) {
                                    foS.writeBytes("\t" + tempString + ";" +
                                                   "\n");
                                }
                                // Worked example: "memcpy(buf, (void*)&p->cfg.ucMac, 6);" with
                                // tempVar 1 becomes "unsigned char temp1[10];", then
                                // GETUCVALUE(p,"Mac", temp1);, then "memcpy(buf, (void*) temp1,
                                // 6);". The destination piece keeps "memcpy(" and the count piece
                                // keeps ");" from the original line.
                                foS.writeBytes("\tGET" +
                                               temp.toString().toUpperCase() +
                                               "VALUE(" + type + "," + "\"" +
                                               typeSF + "\"" + ", temp" +
                                               tempVar + ");" + "\n");
                                foS.writeBytes("\t" + destStr +
                                               ", (void*) temp" + tempVar + "," +
                                               numElements + "\n");
                                tempVar++;

                            }
                        }
                    }
                }

                // lines that were not replaced are copied unchanged

                if (!continueLoop) {
                    // Every line that matched neither form is written back followed by a newline.
                    foS.writeBytes(tempStr + "\n");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.write("Error while reading the java Wrapper file SmartBitsApi.h " +
                      ex.getMessage(), "level=error");
        }
    }


    public static String getPropertyValueAtIndex(Property propObj, int val)
	{
		if (propObj==null) 
        {
			return null;
        }
		// Only the upper bound is checked. A negative val reaches getValue as it stands.
		if (val >= propObj.getNoOfValues()) 
        {
			return null;
		}
        
	return propObj.getValue(val);

	}
    
    /**
	 * This function sets the int value of the specified property.
     * 
	 * @param refObj
	 * This is the Property Container object handle
	 * @param propName
	 * This holds the name by which this property has to be used
	 * @param newVal
	 * This holds the new value for the property
     * @param applicationId
	 * This is the ID of the application that sets the val.
     * 
     * @return boolean
     * This retuns true if the new value was set successfully otherwise false 
     */

	public static boolean setIntPropertyValueByName(PropertyContainer refObj, 
				String propName,
				int newVal, int applicationId) {

		if (refObj == null) {
			Log.write("Api.setPropertyValueByName  :: refObj is null "
					+ ",propName=" + propName + " val=" + newVal, "level=error");
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
			return false;
		}

		Property p1 = refObj.getProperty(propName);
		if (p1 != null) {
			return p1.setValueCheckId(newVal, applicationId);
		}

		Log.write("Prop " + propName + " not found in "
				+ refObj.getName(), "level=error");
		
		setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");

		return false;

	}
	

	   /**
		 * This function sets the long value of the specified property.
	     * 
		 * @param refObj
		 * This is the Property Container object handle
		 * @param propName
		 * This holds the name by which this property has to be used
		 * @param newVal
		 * This holds the new value for the property
	     * @param applicationId
		 * This is the ID of the application that sets the val.
	     * 
	     * @return boolean
	     * This retuns true if the new value was set successfully otherwise false 
	     */
		public static boolean setLongPropertyValueByName(PropertyContainer refObj, 
					String propName,
					long newVal, int applicationId) {

			if (refObj == null) {
				Log.write("Api.setPropertyValueByName  :: refObj is null "
						+ ",propName=" + propName + " val=" + newVal, "level=error");
				setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");
				return false;
			}

			Property p1 = refObj.getProperty(propName);
			if (p1 != null) {
				return p1.setValueCheckId(newVal, applicationId);
			}

			Log.write("Prop " + propName + " not found in "
					+ refObj.getName(), "level=error");
			
			setSmbError("EXCEPTION_INVALID_OBJECT_HANDLE", "-0x0041");

			return false;

		}

	   /**
		 * This function sets the boolean value of the specified property.
	     * 
		 * @param refObj
		 * This is the Property Container object handle
		 * @param propName
		 * This holds the name by which this property has to be used
		 * @param newVal
		 * This holds the new value for the property
	     * @param applicationId
		 * This is the ID of the application that sets the val.
	     * 
	     * @return boolean
	     * This retuns true if the new value was set successfully otherwise false 
	     */
		public static boolean setBoolPropertyValueByName(PropertyContainer refObj, 
					String propName,
					boolean newVal, int applicationId) {

			// Unlike the int and long forms, failures here set no SMB error, and a missing
			// property is reported on standard output rather than in the log.
			if (refObj == null) {
				Log.write("Api.setPropertyValueByName  :: refObj is null "
						+ ",propName=" + propName + " val=" + newVal, "level=error");
					return false;
			}

			Property p1 = refObj.getProperty(propName);
			if (p1 != null) {
				return p1.setValueCheckId(newVal, applicationId);
			}

		      System.out.println("Prop " + propName + " not found in "
						+ refObj.getName());


			return false;

		}
		
	public static int getIntPropertyValueByName(PropertyContainer refObj,
											String propName) {

	// refObj must not be null. The 0 is passed to the container unchanged.
	return (refObj.getIntPropertyValueByName(propName, 0));
	}

    public static long getLongPropertyValueByName(PropertyContainer refObj,
                                             String propName) {

    return (refObj.getLongPropertyValueByName(propName, 0));
    }

	
	public static boolean getBoolPropertyValueByName(PropertyContainer refObj,
									String propName) {

	return (refObj.getBoolPropertyValueByName(propName, 0));
	}

    /**
      * Builds the default configuration tree of a schema with the given root
      * from the card capability file.
      *
      * @param schemaName - This paramater represents the name of the schema
      * @param root - This represents the root type of the tree
      * @param count - This represents the number of Structure instance required for the schema 	
      *
      * @return default config - This returns a propertyContainer, or null on failure.
      */
    public static PropertyContainer buildDefaultConfigWithGivenRoot(String schemaName, String root,
	                                                                 int count) {
     PropertyContainer  defaultConfig = null;
	 if (schemaName == null ||root==null) {
	                                        Log.write( "Schema name and rootType"+
												                 " can not be null", "level=error");
										    setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
		}
	 else {
	        try {
			    // Returns null for a null argument and for any exception; both cases set
			    // INVALID_OBJECT_HANDLE.
			    defaultConfig = CardCapabilityFile.singleton().buildDefaultTree(schemaName, root, count);
 	            }
	         catch(Exception e) {
		                         setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
						         Log.write("Error in Api.createDefaultConfigWithGivenRoot "
										                                         + e.getMessage(), "level=error");
			
			 }

		}
	return defaultConfig;
	}

  /**
    * Builds the default configuration tree of a schema from its root
    * using the card capability file.
    *
    * @param schemaName - This paramater represents the name of the schema
    * @param count - This represents the number of Structure instance required for the schema
    * @return defaultConfig- This returns a propertyContainer, or null on failure.
    */
    public static PropertyContainer buildDefaultConfigFromRoot(String schemaName,
                                                                                              int count) {
	    PropertyContainer  defaultConfig = null;
	    if (schemaName == null) {
                Log.write( "Schema name can not be null","level=error");
                setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        }
        else {
            try {
           // Returns null for a null schema name and for any exception; both cases set
           // INVALID_OBJECT_HANDLE.
           defaultConfig = CardCapabilityFile.singleton().buildDefaultTreeFromRoot(schemaName,count);
            }
        catch(Exception e) {
        	setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
	        Log.write("Error in Api.buildDefaultConfigFromRoot " + e.getMessage(), "level=error");
	        }
         }
     return defaultConfig;
    }

   /**
    * This the family of methods is used to convert a PropertyContainer into String for persistence
    *
    * @param pcObj
    * This parameter represents the property conainer
    */
    public static String saveAsString( PropertyContainer pcObj) {
        String str = null;
        if (pcObj == null) {
            Log.write("Can not export null property container ", "level=error");
        } else {
            str = StringExporter.getInstance().export(pcObj);
        }
        return str;
    }

	/**
	 * This the family of methods is used to convert a string to property
	 * Container
	 * 
	 * @param str This parameter represents the string representation
	 * @param applicationId This is same the applicationId
	 */
	public static PropertyContainer restoreFromString(String str, int applicationId) {
            PropertyContainer finalStruct = null;
            if (str == null) {
                Log.write("Can not create property container from null string", "level=error");
                setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
            } else {
                StringImporter importer = StringImporter.getInstance();

                finalStruct = importer.importString(str, applicationId);
            }
            return finalStruct;
	}
    /**
     * This the family of methods is used to convert a string to property container
     * for a particular Schema name
     */
    public static PropertyContainer restoreFromStringForGivenSchemaName(String str,String schemaName,
                                                                   int applicationId) {
    PropertyContainer retObj = null;
    if((str != null) && (schemaName != null)) {
        StringImporter imp = StringImporter.getInstance();
        // The schema name and one space are put in front of the text before import: "TestConfig"
        // and "X" give "TestConfig X".
        retObj = imp.importString(schemaName + " " + str, applicationId);
        }
    else {
    Log.write(
        "Can not create property container from null string or null schema name", "level=error");
        setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
         }
     return retObj;
    }
	
	/**
     * This function is to set the path in which xml files are stored.
     * 
     * @param schemaPath the path to be set
     */
    public static void setXmlSearchPath(String schemaPath) {
        PCMUtility.setXmlSearchPath(schemaPath);
    }

    public static int getNoOfValuesSet(Property refObj) {
    	int arraySize = -1;
        if (refObj == null) {
            Log.write("Null property handle in getNoOfValuesSet() method, Returning " +
                          "count=-1 ", "level=error");
            setSmbError("INVALID_OBJECT_HANDLE", "-0x0034");
        } else {
            // -1 marks a null handle, since a valid property can report 0.
            arraySize = refObj.getNoOfValues();
        }
        return arraySize;
    }
    
    /**
     * Compares two PropertyContainer references for identity.
     * 
     * @param pcRef1 to be compared
     * @param pcRef2 to be compared
     * @return true if both refer to the same object
     */
    public static boolean arePropertyContainerRefsEqual(PropertyContainer pcRef1, PropertyContainer pcRef2) {

    	return (pcRef1 == pcRef2);
    }
    
    private static void setSmbError(String name, String code) {
        // Errors are stored through AbstractPropertyContainer and read back by the getLastSmbError
        // methods below. The name and code strings are kept exactly as given.
        AbstractPropertyContainer.setSmbError(name, code);
    }

    public static String getLastSmbError() {
        return AbstractPropertyContainer.getLastSmbError();
    }
    
    public static String getLastSmbErrorCode() {
        return AbstractPropertyContainer.getLastSmbErrorCode();
    }
    
    /**
     * The ForApp forms read the error kept for a single application id.
     */
    public static String getLastSmbErrorForApp(int applicationId) {
        return AbstractPropertyContainer.getLastSmbError(applicationId);
    }
    
    public static String getLastSmbErrorCodeForApp(int applicationId) {
        return AbstractPropertyContainer.getLastSmbErrorCode(applicationId);
    }
}
