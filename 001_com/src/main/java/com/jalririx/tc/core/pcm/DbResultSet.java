package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  Class that manages return results from a DB query 
 */
public class DbResultSet {

  /**
   * The ResultSet may be null after a failed query. Every accessor then returns false, null or 0
   * instead of throwing.
   */
  private ResultSet currentResultSet;
  private DbStatement currentStatement;

  /**
   *  Constructor.
   *  store reference to currentStatement and resultset
   * 
   */
  public DbResultSet( DbStatement statement, ResultSet rs ) {

    currentStatement = statement;
    currentResultSet = rs;

  }

  /**
   *  close the resultset and statement resources being used by this class
   *
   */  
  public void close() {
    try {
      // Each result has a statement of its own (see DbQuery.perform), so closing the result also
      // ends that statement.
      if(currentResultSet != null)   
        currentResultSet.close();
      if(currentStatement != null)   
        currentStatement.close();
    } catch (SQLException e) {
      e.printStackTrace();
      Log.write( "Exception occured in class DbResultSet, close method," +
                 "DB Vendor code: "+e.getErrorCode(), "level=error");

    }
  }

  /**
   *  make the resultset read it's next row of data
   *
   */  
  public boolean next() {
    // false covers the end of rows, a missing result set and an error alike.
    try
    { if(currentResultSet != null)   
        return currentResultSet.next();
      else
        return false;
    } catch (SQLException e)
    { 
      Log.write( "No valid row in this DbResultSet", "level=error");
      return false;
    }
	  
  }

  /**
   *  get data for the field named by columnname
   *
   */  
  public String getString(String columnName) {
    // null covers SQL NULL, a missing result set and an unknown column alike.
    try
    { 
      if(currentResultSet != null)   
        return currentResultSet.getString(columnName);
      else
        return null;
    } catch (SQLException e)
    { 
      Log.write( "No valid column value in this DbResultSet", "level=error");
      return null;
    }
  }  
  
 
  /**
   *  get data for a field
   *
   */  
  public String getString(int index) {
    try
    { 
      // JDBC column indices start at 1.
      if(currentResultSet != null)   
        return currentResultSet.getString(index);
      else
        return null;
    } catch (SQLException e)
    { 
      Log.write( "No valid column value in this DbResultSet", "level=error");
      return null;
    }
  } 
  
 /**
  * get data for a field passed as an integer index
  */  
  public int getInt(int index) {
    // 0 covers SQL NULL as well as errors, so they cannot be told apart here.
    try
    { 
      if(currentResultSet != null)   
        return currentResultSet.getInt(index);
      else
        return 0;
     
    } catch (SQLException e)
    { 
      Log.write( "No valid column value in this DbResultSet", "level=error");
      return 0;
    }
  } 

  
  
  /**
  * get data for a field as a string name
  */  
  public int getInt(String name) {
    try
    { 
      if(currentResultSet != null)   
        return currentResultSet.getInt(name);
      else
        return 0;
     
    } catch (SQLException e)
    { 
      Log.write( "No valid column value in this DbResultSet", "level=error");
      return 0;
    }
  } 
}
