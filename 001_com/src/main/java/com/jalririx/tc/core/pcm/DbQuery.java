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
    // The first perform() uses the statement created here.
    Statement stmt = currentConnection.getStatement();
    currentStatement = new DbStatement( stmt );
  }

  /**
   *  perform a query on the database
   *
   */  
  public DbResultSet perform( String query ) {

    // After the first query each query gets its own statement, so an open result (e.g. of an
    // outer query) stays usable; closing a result also closes its statement.
    if ( currentResult != null ) {
      currentStatement = new DbStatement( currentConnection.getStatement() );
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
