/*
 * Holds a JDBC URL and optional credentials, and opens a java.sql Connection through DriverManager
 * when asked. currentConnection stays null until openConnection succeeds. getStatement and
 * tableExists both work on that connection. Failures are logged and returned as false or null
 * rather than thrown.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  manages a connection to a database
 */
public class DbConnection {

	public Connection currentConnection;
	private String url;
    private String user;
    private String password;
	
	public Connection getConnection()
	{
		return currentConnection;
	}
	
	public DbConnection(String u) {
		url = u;
        user=null;
        password=null;
        currentConnection = null;

	}
    
	public DbConnection(String u,String user, String password) {
		url = u;
        this.user=user;
        this.password=password;
        currentConnection = null;
	}
	
	public void setUrl(String u)
	{
		url = u;
	}
    
    public void setUrl(String U,String User, String Password)
    {
        url = U;
        user = User;
        password = Password;
    }
	
  public boolean openConnection() {
		
	boolean result;
	try {
      // A null user selects the URL-only overload, so a password set with a null user is ignored.
      // A failed open leaves currentConnection as it was.
      if (user==null) currentConnection = DriverManager.getConnection( url );
      else currentConnection = DriverManager.getConnection( url,user,password );
      result = true;
      Log.write("Database connection established to this URL: "+url, "level=debug");
    } catch (SQLException e) {
      e.printStackTrace();
      result = false;
      Log.write( "Exception occured in class DbConnection, open_connection() method, DB Vendor code: "+e.getErrorCode(), "level=error");
    }
    return result;
  }
	
  public boolean closeConnection() {
		
	boolean result;
	try {
      // False covers both "never opened" and "already closed", so false alone does not signal an
      // error.
      if(currentConnection != null && !currentConnection.isClosed()) {
   	    currentConnection.close();
        result = true;
      }
      else {
        result = false;
      }	
        
    } catch (SQLException e) {
      result = false;
      Log.write( "Exception occured in class DbConnection, close_connection() method, DB Vendor code: "+e.getErrorCode(), "level=error");
        }
    return result;
  }
	
  public Statement getStatement() {
	Statement stmt;
	try { 
      // openConnection must have succeeded first; a null connection throws NullPointerException
      // here, which this catch does not handle.
      stmt = currentConnection.createStatement(); 
    }
    catch ( SQLException e ) {
      stmt = null;
      Log.write( "Exception occured in class DbConnection, getStatement() method, DB Vendor code: "+e.getErrorCode(), "level=error");
      e.printStackTrace();

    }
	return stmt;
  }
  
	
  /**
   * Check whether a table exists in the database
   */

  public boolean tableExists(String table) {

    ResultSet rs = null;
    boolean match  = false;
	String comp = table.toUpperCase();
	String type = null;
    try {
      DatabaseMetaData md = currentConnection.getMetaData();          
      type = "TABLE";
      String types[] = { type };
      // PostgreSQL keeps unquoted names in lower case.
      rs = md.getTables(null, null, md.storesLowerCaseIdentifiers() ? table.toLowerCase() : comp, types);
      if (rs != null) {
        while(rs.next()) {
          // getTables treats _ and % in the name as wildcards, so each row is checked again for an
          // exact name that ignores case. For example, a search for MY_TAB may also return MYXTAB,
          // which this check rejects.
          if (comp.equals(rs.getString("TABLE_NAME").toUpperCase())) {
            match = true;
          }	
        }
      }	
      rs.close();
    }	 
    catch ( SQLException e ) {
      Log.write("Exception occurred in tableExists: "+e.getErrorCode(),"level=error");
    }
    finally {
      // This close covers the exception path. After a normal run the result set is already closed,
      // and closing it again does nothing.
      if (rs != null) {
        try { rs.close(); } catch ( SQLException e ) { }
      }
    }
    return match;
  }

}
