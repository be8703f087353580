/*
 * Runs one INSERT, UPDATE or DELETE through a statement taken from a DbConnection and remembers
 * the outcome. perform gets a new statement for each call, executes it, closes it, and stores
 * either the driver's update count or NO_RESULT. getResult then returns that stored value until
 * the next perform.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Class to support the processing of DB commands
 *  such as INSERT, UPDATE, DELETE.
 */
public class DbAction {

  public static int NO_RESULT = -1;
  public static int ACTION_SUCCESS = 1;
  private DbConnection currentConnection;
  private int currentResult;

  public DbAction( DbConnection connection ) {
    currentConnection = connection;
  }

  /**
   *  perform an action (INSERT, UPDATE, DELETE) on the database
   *
   */  
  public int perform( String stmtToExec ) {

    Statement stmt = currentConnection.getStatement();
    if ( stmt == null ) {
      currentResult = DbAction.NO_RESULT;
      Log.write("No statement available in class DbAction, perform (action) method, "+stmtToExec,"level=error");
      return currentResult;
    }
    try {
      
      Log.write("DbAction.perform SQL stmt:"+stmtToExec,"level=SQL");
      // The update count is kept only if close below also succeeds. If close throws, the catch
      // records NO_RESULT even though the update already ran.
      currentResult = stmt.executeUpdate( stmtToExec );
      stmt.close();
    }
    catch ( SQLException err ) {
      currentResult = DbAction.NO_RESULT;
      try {
        stmt.close();
      } catch ( SQLException e ) {
        Log.write( "Exception closing statement in DbAction.perform","level=error");
      }
		     	
          Log.write("Exception occured in class DbAction, perform (action) method, "+stmtToExec+"DB Vendor code: "+err.getErrorCode(),"level=error");
	}	  
    return currentResult;	  
  }
  
  /**
   *  get result of previous action transfer
   *
   */
  public int getResult ( ) {
    return currentResult;
  }
}
