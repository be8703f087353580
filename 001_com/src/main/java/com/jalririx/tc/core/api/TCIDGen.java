package com.jalririx.tc.core.api;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.DbAction;
import com.jalririx.tc.core.pcm.DbConnection;
import com.jalririx.tc.core.pcm.DbQuery;
import com.jalririx.tc.core.pcm.DbResultSet;

import java.sql.ResultSet;

/**
 * The TCIDGen class provides an implementation for generating
 * unique user IDs.
 *
 */
public class TCIDGen {


    /**
     * These statics are shared across calls and reassigned by each one, in line with the
     * single-instance assumption stated on getNewID.
     */
    private static DbQuery dbq = null;
    private static ResultSet rs = null;
    private static DbResultSet dbRs = null;
    private static DbAction dba = null;
    private static String tableName = "TCIDGen_Table";
    

    /**
     * When a new user starts a session, the API is called to fetch the user
     * a unique user ID and the ID together with the user name is stored in
     * the database for future reference. We assume that only one instance
     * of the API is running on a database and we do not try to synchronize
     * the use of the database to generate unique user IDs in multiple APIs
     * concurrently.
     * @param dbCon_ used to interact with the database
     * @param userName_ specifies the user name.
     * @return a unique user ID. Zero indicates a failure to generate an ID.
     */
    protected static int getNewID(DbConnection dbCon_, String userName_){

        int id = 0;
        int tableCount = 0;
        
        dbq = new DbQuery(dbCon_);
        dba = new DbAction(dbCon_);
        
	// The table is created on first use, so the MAX query below always has a table to read.
	if (!dbCon_.tableExists(tableName)){
	    String createStr = "CREATE TABLE " + tableName + " (ID INTEGER NOT NULL,USER_NAME VARCHAR(254) NOT NULL);";
            dba.perform(createStr);
        }
        
        String queryStr = "SELECT MAX(ID) FROM "+tableName+";";
        dbRs = dbq.perform(queryStr);
        
        // The loop keeps the last row's value. If no row comes back, id stays 0 and the first ID
        // handed out is 1.
        while (dbRs.next())
            id = dbRs.getInt(1);
        
        // The bound keeps id + 1 from wrapping to a negative value. Once MAX(ID) equals
        // Integer.MAX_VALUE, every call returns 0.
        if (id < Integer.MAX_VALUE) {
            id = id + 1;
            // Double single quotes so the name stays inside the SQL literal
            String safeUserName = (userName_ == null) ? null : userName_.replace("'", "''");
            String newString = "INSERT INTO "+tableName+" VALUES ("+id+",'"+safeUserName+"');";
            dba.perform(newString);
            Log.write("New user '"+userName_+"' assigned the id "+id,"level=debug,package=api");
        } else {
            // All possible integer values for ID used
            Log.write("IDs exhausted in TCIDGen set id = 0", "level=error,package=api");
            id = 0;
        }
        
        return id;

    }
    
    /**
     * The method is called to fetch a user name, given the user ID.
     * @param dbCon_ is used to interact with the database
     * @param id_ specifies the user ID for which the name is requested.
     * @return the user name associated with the given user id, null
     *         indicates failure.
     */
    protected static String getUserName(DbConnection dbCon_, int id_){

	// Returns null when the table is missing or no row matches. If an ID occurs twice, the last
	// row read wins.
	String userName = null;

	dbq = new DbQuery(dbCon_);
        
	if (!dbCon_.tableExists(tableName))
	   return userName;

        String newString = "SELECT * FROM " + tableName + " WHERE ID = " + id_ + ";";
    	dbRs = dbq.perform(newString);
	
	while (dbRs.next()) {
            // Column 2 is USER_NAME in the table layout created by getNewID.
            userName = dbRs.getString(2);
        }
        return userName;
    }


}
