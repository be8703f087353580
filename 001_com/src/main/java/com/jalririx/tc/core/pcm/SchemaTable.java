package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * holds the list of active schemas.
 *

 */
public class SchemaTable {
    
    /**
     * the schemas
     */
    private  HashMap schemas;

    /** 
     * the current database connection
     */
    public DbConnection currentConnection;
    /**
     * the schema table
     */
    private static SchemaTable singleInstance = null;

    /** 
     * the property type array table 
     */    
    private PropArrayTable pat;
    /**
     * Set by enableWindowing. Only schemas added afterwards are marked windowed.
     */
    boolean windowed = false;
    public PersistentStorage dbInstance;
    public DBWindowManagerThread managerThread;

    /** XML Element tags **/
    private static final String SCHEMA_TAG = "Schema";
    
    /**
     * creates a blank table
     */
    public SchemaTable(){
        schemas = new HashMap();
        currentConnection = null;
        this.pat = new PropArrayTable();
    }

    /**
     * adds a schema to the table
     *
     * @return String returns the schemas name
     */
    public String add(Schema s){
        String returnString = null;
        
        // If the name is already present, the existing schema is kept and the passed one is
        // dropped. Its name is still returned, so callers cannot tell the two cases apart.
        if(this.schemas.containsKey(s.getName())){
            returnString = s.getName();
        }
        else{
            this.schemas.put(s.getName(),s);
            returnString = s.getName(); 
            
            // Uses the singleton's connection and property array table, not this instance's. The
            // table is reinitialized for each newly added schema while a connection exists.
            if(SchemaTable.getInstance().getDbConnection()!=null){
            	Log.write("Creating PropertyArrayTables for Properties in Schema="+returnString, 
            			"level=message");
                SchemaTable.getInstance().getPropArrayTable().initialize();
            }
            
            if(this.windowed) {
            	s.windowed = true;
            	s.managerThread = this.managerThread;
            }
        }
        
        return returnString;
    }

    /**
     * adds the schema defined by the file filename
     *
     * @return String the name of the schema - null if not found
     */

    public String add(String filename) throws IOException,SAXException{

        String returnString = null;
        boolean ok = false;

        Schema current=null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                try{
                    // external entities are not resolved
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    Document document = null;
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    // An unresolvable file name ends in an IOException that is caught below: the
                    // error is logged and null is returned.
                    String urlSrc = PCMUtility.getValidURLString(filename);

                    if (urlSrc == null) {
                        throw new IOException("File can not be located on file system");
                    }
                    
                    Log.write("Loading from URL "+urlSrc,"level=message");

                    document = builder.parse(urlSrc);

                    Element elt = document.getDocumentElement();
                    PCMUtility.norm(elt);
                    elt.getChildNodes();
                    
                    // The document element must be Schema; otherwise the IOException path returns
                    // null.
                    if(!elt.getTagName().equals(SCHEMA_TAG)) throw new IOException();
                    
                    /* get name of the schema*/
                    String schemaName = elt.getAttribute("name");
                    
                    current = new Schema(this.currentConnection);
                    current.setName(schemaName);
                    // Parsing may call get() for other schemas named in relations, which re-enters
                    // add for their files.
                    ok = current.parseElementInfo(elt);
                    
                    if(!ok){
                        Log.write("Attempt to load schema '"+schemaName+"' FAILED", "level=error");
                    }

                 }
                 catch (SAXException e){

                    Log.write("Error in class SchemaTable, Method: add(filename) " +
                                        e.getException()+e.getMessage(),"level=error");

                  }
                  catch(IOException ioe){

                    Log.write("I/O exception in file "+filename+" :: "+ioe.getMessage(),"level=error");
                }
                   catch(ParserConfigurationException e){
                    Log.write("Error in class SchemaTable, Method: add(filename)" +
                    " ParserConfigurationException " +
                    e.getMessage(),"level=error");
                  }
                    // Only a successfully parsed schema is registered. On any failure, null is
                    // returned.
                    if (ok) returnString = this.add(current);                    

                  return returnString;
    }
    
    /**
     * Deletes schema with name equal to the passed one of the table
     * @param name of schema should be deleted
     * @return the result of delete operation
     */
    public boolean delete(String name){
    	boolean result = false;    
    	if(this.schemas.remove(name) != null)
    		result = true;    	
    	return result;
    }
    
    /**
     * returns the schema with name equal to the passed one
     */
    public Schema get(String name){
    
    if (name == null)  
    	{
    	 Log.write("ERROR SchemaTable.get :: schemaName passed in is null","level=error");
    	 return null;
    	}
    StringBuffer filename;
    // A schema not in the table is read from <name>.xml, and null is returned if that fails.
    if(this.schemas.get(name) == null ){
      filename = new StringBuffer(name);
      filename.append(".xml");
      try{
        this.add(filename.toString());
         Log.write("Schema "+name+" loaded from "+name+".xml","level=message");
      }     
       catch (SAXException e){
        Log.write("Error in class SchemaTable, Method: get while parsing "+filename+" " +
            e.getException()+e.getMessage(),"level=error"); 
      }
      catch(IOException i){
        Log.write("I/O exception in file "+filename,"level=error");
       }
      }
    return (Schema)this.schemas.get(name);
    }
    /**
     * tells if the schema with name equal to the passed one
     */
    public boolean contains(String name){
    return this.schemas.containsKey(name);

    }

    /**
     * returns an iterator over all of the schemas names
     */
    public Iterator getSchemaNameIterator(){
    return this.schemas.keySet().iterator();
    }

    /**
     * sets the database that the schema table will be pulling
     *               from - and puting to
     *
     * @return boolean true if successful
     */
    public boolean setDbLocation(String databaseName, String user, String password){
        
        // The previous connection is closed first. dbInstance is replaced even when openConnection
        // returns false.
        if(this.currentConnection!=null){
            this.currentConnection.closeConnection();
        }
        this.currentConnection = new DbConnection(databaseName,user,password);
        
        boolean res = this.currentConnection.openConnection();
        this.dbInstance = new DB(this.currentConnection);
        
        return res;
    }
    
    /**
     * Returns the only instance of this class (Singleton) 
     */
    public static SchemaTable getInstance(){
    
    // Created on first call. Schema and add reach the shared table through this instance.
    if(singleInstance == null) {singleInstance = new SchemaTable();}

    return singleInstance;
    }
    /**
     * returns the current database connection object
     */
    public DbConnection getDbConnection(){
    return currentConnection;
    }    
    
    
    /**
     * adds a property type to the array table of every property type used
     */
    protected void addType(String newType, String className){
      this.pat.addType(newType,className);
    }
  
    public PropArrayTable getPropArrayTable(){
      return this.pat;
    }
    public void enableWindowing(){
    	this.windowed = true;
    	// The manager thread is built on dbInstance as setDbLocation left it at this moment.
    	this.managerThread = DBWindowManagerThread.getInstance(this.dbInstance);
    	this.managerThread.start();


  }

}
