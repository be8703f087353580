package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <code>PropArrayTable</code> deals with the tables that hold property arrays.
*/

public class PropArrayTable {
	private HashMap propTypeSqlTypeMap;  //holds property type to sql type mappings
	private HashMap propTypeInsertSqlMap;  //holds property type to insert sql mappings
	private HashMap propTypeSelectSqlMap;  //holds property type to select sql mappings
	private HashMap propTypeAutoNumMap;  //holds property type to AutoNumber mappings
	private DbConnection dbc = null;
	private DbAction dba = null;
	private DbQuery dbq = null;
/**
 * <code>PropArrayTable</code> class constructor. Initializes the data structures.
 */
	protected PropArrayTable() {
		// All four maps are keyed by property type name.
		propTypeSqlTypeMap = new HashMap(19);
		propTypeInsertSqlMap = new HashMap(19);
		propTypeSelectSqlMap = new HashMap(19);
		propTypeAutoNumMap = new HashMap(19);
	}

	public void setDbConnection(DbConnection database)
	{
		// Must be called before initialize, which uses dbc, dba and dbq.
		dbc = database;
		dba = new DbAction(dbc);
		dbq = new DbQuery(dbc);
        }

	/**
	 * adds a new property type to the internal hashMap
	 * @param propType type name of the property
	 * @param sqlType sql type of the property
	*/
	protected void addType(String propType, String sqlType) {
		// The first registration wins. A later sqlType for the same type is ignored.
		if( !propTypeSqlTypeMap.containsKey(propType))
		propTypeSqlTypeMap.put(propType, sqlType);
	}

	/**
	 * creates a table whose records hold property array values
	*/
	public void initialize() {

		// Example: type X with sqlType INTEGER gives "CREATE TABLE PROP_ARRAY_X (ID INTEGER NOT
		// NULL, INDX INTEGER NOT NULL, VAL INTEGER);".
		String createTableStatement1= " (ID INTEGER NOT NULL, INDX INTEGER NOT NULL, VAL ";
		String createTableStatement2= ");";
		String batchStatement= " VALUES (?, ?, ?);";
		String propArrayTable	= "PROP_ARRAY_";
		String sqlType = "";
		int numValue = 0;

		String arrTableName = "";
		Iterator keyIterator = propTypeSqlTypeMap.keySet().iterator();
		//create an individual table for each type of property array
		try {
			//for each Property type of Array construct table and corresponding prepared statement
			while(keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				StringBuffer sqlStatementBuffer = new StringBuffer();
				StringBuffer sqlStatementBuffer2 = new StringBuffer();
				StringBuffer sqlStatementBuffer3 = new StringBuffer();
				StringBuffer sqlStatementBuffer4 = new StringBuffer();

				sqlStatementBuffer4.append("SELECT MAX(ID) FROM ");
				sqlStatementBuffer.append("CREATE TABLE ");
				sqlStatementBuffer2.append("INSERT INTO ");
				sqlStatementBuffer3.append("SELECT * FROM ");

				arrTableName = propArrayTable + key;

				//to confirm whether the table already exists
				if( dbc.tableExists(arrTableName)) {
					// For an existing table, the id counter continues from the stored MAX(ID), so
					// new ids do not collide with stored rows.
					sqlStatementBuffer4.append(arrTableName).append(";");
					DbResultSet rs = dbq.perform(sqlStatementBuffer4.toString());
					while(rs.next()) {
						int value = rs.getInt(1);
						propTypeAutoNumMap.put(key, new Integer(value));
					}
				}
				else {
					//append column to the sql statement
					sqlType = (String) propTypeSqlTypeMap.get(key);
					sqlStatementBuffer.append(arrTableName).append(createTableStatement1);
					sqlStatementBuffer.append(sqlType).append(createTableStatement2);

					dba.perform( sqlStatementBuffer.toString());

					// A new table starts its counter at 0, so the first id issued is 1.
					propTypeAutoNumMap.put(key, new Integer(0));
				}

				sqlStatementBuffer2.append(arrTableName);
				sqlStatementBuffer2.append(batchStatement);
				// Prepared once per type and reused. Parameters are ID, INDX, VAL in that order.
				PreparedStatement ps = dbc.currentConnection.prepareStatement(sqlStatementBuffer2.toString());
				propTypeInsertSqlMap.put(key, ps);

				//create prepared statement to make old values
				sqlStatementBuffer3.append(arrTableName).append(" WHERE ID = ?;");
				ps = dbc.currentConnection.prepareStatement(sqlStatementBuffer3.toString());
				propTypeSelectSqlMap.put(key, ps);
			}

		} //end of try block
		catch(SQLException se) {
                    // An SQLException ends the loop. Types not yet reached get no statements and
                    // no counter, so getNewId reports them as invalid.
                    se.printStackTrace();
			Log.write("Exception occured in PropArrayTable while creating Prepared statement " +arrTableName + " ::createTables() " , "");
		}
	}

	/**
	 * obtain the prepared statement for inserting an array type property
	 * @param key type of the property
	*/
	protected PreparedStatement getInsertStatement(String key) {
		// Null for an unregistered type, or one whose setup failed.
		return (PreparedStatement) propTypeInsertSqlMap.get(key);
	}

	/**
	 * obtain the prepared statement for selecting an array type property
	 * @param key type of the property
	*/
	protected PreparedStatement getSelectStatement(String key) {
		return (PreparedStatement) propTypeSelectSqlMap.get(key);
	}

	/**
	 * alot a new index(id) for the array property
	 * @param key type of the property
	*/
	protected int getNewId(String key) {
		int index = 0;
		if( propTypeAutoNumMap.containsKey(key))
		{
			// The corresponding Array Table EXISTS for this vale type
			index = ((Integer)propTypeAutoNumMap.get(key)).intValue();

			// Pre-increment: a stored 7 returns 8 and stores 8. The counter lives only in memory.
			// An unknown type returns 0.
			propTypeAutoNumMap.put(key, new Integer(++index));
			Log.write("Id issued " + index + " for Property type " + key + " in PropArrayTable" , "");
		}
		else
			Log.write("Invalid Property type " + key + " in PropArrayTable::getNewId()" , "");

		return index;
	}
}
