package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Class to support the processing of a DB statement
 */
public class DbStatement {

  private Statement currentStatement;

  /**
   *  Constructor.
   * 
   */
  public DbStatement(Statement stmt) {

    // stmt is null when no statement could be created; executeQuery() then gives an empty result.
    currentStatement = stmt;
  }

  /**
   *  close the DB statement.
   *
   */  
  public void close() {
    try
    {
      if (currentStatement != null)
        currentStatement.close();
    } catch (SQLException e) { 
      Log.write( "Exception occured in class DbStatement, close method, DB Vendor code: "+e.getErrorCode(), "level=error");
    }
  }  
  
  /**
   *  Return the statement handle.
   *
   */  
  public Statement getStatement() {
    return currentStatement;
  }  
  /**
   * executes the received aSelect query
   *
   * @param aQuery 
   *
   * @return DbResultSet 
   *
   */    
  public DbResultSet executeQuery( String aQuery ) {
    DbResultSet dbResultSet;    
    ResultSet resultSet; 
    
    if ( currentStatement == null ) {
      Log.write( "No statement available in class DbStatement, executeQuery method, "+aQuery, "level=error");
      return new DbResultSet(this, null);
    }
    try
    {
      // Re-executing a JDBC Statement closes its previous ResultSet.
      resultSet = currentStatement.executeQuery( aQuery );
      dbResultSet = new DbResultSet(this, resultSet); 
    } catch (SQLException e) { 
      // The exception is dropped; the caller sees an empty result. Callers such as Api.init and
      // DB.exists rely on this: a query on a missing table reads as no rows.
      dbResultSet = new DbResultSet(this, null); 
    }
    return dbResultSet; 

  }
}
