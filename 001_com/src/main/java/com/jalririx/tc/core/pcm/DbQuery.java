package com.jalririx.tc.core.pcm;

import java.sql.Statement;

/**
 *  Class to support the processing of DB queries  
 */
public class DbQuery {

  private DbConnection currentConnection;
  private DbStatement currentStatement;
  private DbResultSet currentResult;

  /**
   *  Constructor.
   * 
   */
  public DbQuery( DbConnection connection ) {

    currentConnection = connection;
    // One statement is created here and reused by every perform().
    Statement stmt = currentConnection.getStatement();
    currentStatement = new DbStatement( stmt );
  }

  /**
   *  perform a query on the database
   *
   */  
  public DbResultSet perform( String query ) {

    if ( currentResult != null ) {
      currentResult.close();
    }
    // Never null: a failed query yields a DbResultSet whose next() returns false.
    currentResult = currentStatement.executeQuery( query );
	return currentResult;
  }

  /**
   *  get result of a previous query
   *
   */
  public DbResultSet getResult ( ) {
    return currentResult;
  }
}
