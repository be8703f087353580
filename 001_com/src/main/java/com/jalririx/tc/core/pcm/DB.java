/*
 * Persists trees of structures into relational tables named schema_template and reads them back.
 * Storing walks a container and its children depth first. Each row goes in through a prepared
 * INSERT, either cached per template name by setup or built for the one call. Multi-valued
 * properties go to PROP_ARRAY tables, and the row id of those values is placed in the column. Each
 * parent–child link whose keys are plain ids is recorded with a sibling position in
 * STRUCTURE_ORDER. Loading finds the root by its NAME column, fills it from its row, pulls in
 * children through the foreign-key columns of their up relations, and finally reorders the
 * children by STRUCTURE_ORDER. A separate WD-prefixed table per template holds single-row
 * snapshots for windowing; its insert needs the parameter count that
 * populateSqlInsertForWindowingWithDefaults records first, and the four STRUCTURE_ORDER statements
 * are prepared once in the constructor and rebound on every use.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.log.Log;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Centralizes the common db operations performed from within the
 * various core classes, including the operations on the
 * structure_order relationship.
 */
public class DB implements PersistentStorage
{
    /**
     * Runs statements that return an affected-row count; its ACTION_SUCCESS constant is the count
     * that inserts, updates and deletes are compared with here.
     */
    private DbAction db;
    /**
     * Source of the JDBC connection; it is also used to build fresh queries inside
     * deletePropArray, getStoredEntryIterator and exists(String, Schema).
     */
    private DbConnection dbc;
    /**
     * Shared query runner used for the SELECTs that read structure rows.
     */
    private DbQuery dbq;
    /**
     *  tmplNamePreparedStmt: Holds Prepared Statements with the structure template name as key
     */
    private Map tmplNamePreparedStmtMap = new HashMap();

    /**
     * STRUCTURE_ORDER statements built once by buildStatements and rebound on each call, in the
     * order ParentType, ChildType, ParentId, ChildId, plus ChildOrder for the insert; the children
     * query takes only ParentType and ParentId.
     */
    private PreparedStatement orderExistsQuery;
    private PreparedStatement orderChildrenQuery;
    private PreparedStatement orderInsert;
    private PreparedStatement orderDelete;

    /** Holds the windowing Prepared Statements with the structure template name as key */
    private Map tmplNamePreparedStmtMapForWindowing = new HashMap();

    /** Number of non-key parameters of each windowing insert, keyed by structure template name */
    private Map tmplPKid = new HashMap();

    /** CORE_INSTANCE_ID: Generic variable for the Instance Id of the Core */
    public static int CORE_INSTANCE_ID = -1;

    // Constants

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String WHERE = " WHERE ";
    public static final String EQUAL_SIGN = " = ";
    public static final String SINGLE_QUOTE = "'";
    public static final String AND = " AND ";

    /**
     * Type names are compared with ==, which matches these literals only because the compared type
     * string is interned first; a type read without intern() needs equals instead.
     */
    public final static String TEXTSTRING="TextString";
    public final static String AUTONUMBER="AutoNumber";
    public final static String CHILD_ID="childId";
    public final static String CHILD_TYPE="childType";

    /**
     * buildStatements reads dbc.currentConnection directly, so the connection must be open before
     * a DB is constructed; a failed prepare leaves that statement field null.
     */
    public DB(DbConnection dbc)
    {
        this.dbc=dbc;
        db = new DbAction(this.dbc);
        dbq = new DbQuery(this.dbc);

        buildStatements();
    }

    /**
    * Initialize the <code>Property</code> objects, and assign appopriate values
    * based on the <code>DbResultSet/PropertyContainer</code> objects.
    *
    * @param rs the <code>DbResultSet</code> containing one row for this container.
    * @param pc the <code>PropertyContainer</code> instance, containing the Property
    * objects to populate.
    * @return the success/failure of the operation (boolean)
    */
    private boolean initialize(DbResultSet rs, PropertyContainer pc)
    {
        // Fills pc from one row in two passes: key properties first, then all properties. Any
        // property that is also part of the key copies its values from the key already filled
        // instead of re-reading the row. A property whose count exceeds one has a column holding
        // an id into the PROP_ARRAY table of its type; the rows for that id supply the values in
        // the order returned, taken from column 3. Returns false only on SQLException, after
        // logging; properties set before the failure keep their values.
        Property p;
        Iterator propIt;
        String type, key;
        int i = 0;
        int size = 0;
        String dbValue = "";
        boolean success = true;
        
        ResultSet result = null;

        try
        {
            // do keys first...
            propIt = pc.getPrimaryKey().getPropertyIterator();
            while (propIt.hasNext())
            {
                p = (Property) propIt.next(); // next property
                key = p.getPropertyInfo().getName(); // key name
                type = p.getPropertyInfo().getType();
                if (type.equals(AUTONUMBER))
                {
                    ((AutoNumber) p).loadValue( rs.getString(key));
                }
                else if (p.getPropertyInfo().getCount() > 1)
                {
                    // Multi-valued key: the column holds the PROP_ARRAY row id, e.g. 12, and each
                    // row returned for that id fills the next index 0, 1, 2 and so on.
                    i = 0;
                    dbValue = rs.getString(key);
                    PropArrayTable paTable = SchemaTable.getInstance().getPropArrayTable();
                    PreparedStatement propArraySelect = paTable.getSelectStatement(p.getPropertyInfo().getType());
                    // The column must hold a number; Integer.parseInt throws NumberFormatException
                    // on null or other text, and only SQLException is caught below.
                    propArraySelect.setInt(1, Integer.parseInt(dbValue));
                    result = propArraySelect.executeQuery();

                    while (result.next())
                    {
                        p.setValue(result.getString(3), i);
                        i++;
                    }
                }
                else
                {
                    dbValue = rs.getString(key);

                    p.setValue(dbValue);
                }
            } //while (propIt.hasNext())

            // do the rest ...
            propIt = pc.getPropertyIterator();
            while (propIt.hasNext())
            {
                p = (Property) propIt.next(); // next property
                key = p.getPropertyInfo().getName(); // key name
                size = p.getPropertyInfo().getCount();
                // Interned so the == comparisons with AUTONUMBER below match.
                type = p.getPropertyInfo().getType().intern();
                if (pc.getPrimaryKey().containsProperty(key))
                {
                    // The key pass already filled this property's key counterpart, so all size
                    // indices are copied across rather than read from rs.
                    for (i = 0; i < size; i++)
                    {
                        if (type == AUTONUMBER)
                        {
                            ((AutoNumber) p).loadValue(
                                pc.getPrimaryKey().getProperty(key).getValue(
                                    i),
                                i);
                        }
                        else
                        {
                            p.setValue(
                                (pc.getPrimaryKey().getProperty(key)).getValue(
                                    i),
                                i);
                        }
                    }
                }
                else if (size > 1)
                {
                    // Same PROP_ARRAY lookup as for keys, but here AutoNumber values go through
                    // loadValue rather than setValue.
                    PropArrayTable paTable = SchemaTable.getInstance().getPropArrayTable();
                    PreparedStatement propArraySelect = paTable.getSelectStatement(p.getPropertyInfo().getType());
                    int lookupId = Integer.parseInt(rs.getString(key));
                    propArraySelect.setInt(1, lookupId);                    
                    result = propArraySelect.executeQuery();

                    // The index restarts at 0 for each multi-valued property.
                    i = 0;
                    while (result.next())
                    {
                        if (type == AUTONUMBER)
                        {
                            ((AutoNumber) p).loadValue(result.getString(3), i);
                        }
                        else
                        {
                            p.setValue(result.getString(3), i);
                        }
                        i++;
                    }
                }
                else
                {
                    // Single-valued column read straight from the row; AutoNumber again uses
                    // loadValue instead of setValue.
                    if (type == AUTONUMBER)
                    {
                        ((AutoNumber) p).loadValue(rs.getString(key));
                    }
                    else
                    {
                        p.setValue(rs.getString(key));
                    }
                }
            } //while (propIt.hasNext())

            /*
             * When windowing is ON, records are stored with name as NULL
             */

            if ((pc.getPrimaryKey()).containsProperty(NAME))
            {
                // A name held in the key wins over any NAME column.
                dbValue = pc.getPrimaryKey().getProperty(NAME).getValue();
                pc.setName(dbValue);
            }

            else if (pc.containsProperty(NAME))
            {
                // When the column is NULL, the name pc already has is kept instead of being
                // cleared.
                dbValue = rs.getString(NAME);

                // Needed for compatibility with windowing feature
                if (dbValue != null)
                {
                    pc.setName(dbValue);
                }
            }

            else
            {
                // With no name column at all, the name is the template name followed by the
                // formatted id key; e.g. template book with an id formatted as 7 gives book7. This
                // branch needs a key property named id.
                pc.setName(
                    (pc.getStructureTemplate()).getName() //name of structure type
                        + ((pc.getPrimaryKey()).getProperty(ID))
                            .getFormattedValue());
            }
 
        }
        catch (SQLException sqle)
        {
            Log.write(
                "Error in Class:Structure, Method:initialize"
                    + sqle.getMessage(),
                "level=error");
            success = false;
        }
        
        return success;
    }


    /**
     * Builds WHERE k1 = v1 AND k2 = v2 over the key properties in iterator order. TextString
     * values are quoted with inner quotes doubled, so a TextString id O'Neil gives WHERE id =
     * 'O''Neil'; other types go in unquoted. The key must have at least one property, since next()
     * is called before hasNext().
     */
    private String getWhereClause(PropertyContainer pc)
    {
        Property prop;
        Iterator pi = pc.getPrimaryKey().getPropertyIterator();
        StringBuffer whereClause = new StringBuffer(WHERE);

        while (true)
        {
            prop = (Property) pi.next();

            whereClause.append(prop.getPropertyInfo().getName());
            whereClause.append(EQUAL_SIGN);

            if (prop.getPropertyInfo().getType().intern() == TEXTSTRING)
            {
                whereClause.append(SINGLE_QUOTE).append(escapeQuotes(prop.getValue())).
                    append(SINGLE_QUOTE);
            }
            else
            {
                whereClause.append(prop.getValue());
            }

            if (pi.hasNext())
            {
                whereClause.append(AND);
            }
            else
            {
                break;
            }
        }

        return whereClause.toString();
    }    
    
    /**
     * Counts rows in schema_type matching pc's key: none gives false, one gives true, and more
     * than one throws TCException, since the key must identify a single row.
     */
    private boolean exists(DbQuery dbQuery, PropertyContainer pc)
        throws TCException
    {
        StringBuffer sql = new StringBuffer("SELECT * FROM ");
        sql.append(pc.getStructureTemplate().getSchema().getName());
        sql.append("_");
        // E.g. schema lib, type book and key id 5 give SELECT * FROM lib_book WHERE id = 5.
        sql.append(pc.getType()).append(getWhereClause(pc));
        int i = 0;

        String localString = sql.toString();

        DbResultSet rs = dbQuery.perform(localString);

        // All matching rows are read only to count them.
        while (rs.next())
        {
            ++i;
        }

        rs.close();
        if (i == 0)
        {
            return false;
        }
        else if (i != 1)
        {
            throw new TCException(
                "More than one instance found in database of Structure:"
                    + pc.getType());
        }
        else
        {
            return true;
        }
    }


/** 
 * @see com.jalririx.tc.core.pcm.PersistentStorage#store(com.jalririx.tc.core.pcm.PropertyContainer)
 */
    public boolean store(PropertyContainer pc)
    {
        // Overwrite semantics: an existing row is found through pc's key, the stored tree is
        // loaded back by pc's name and deleted recursively, and then pc's tree is inserted with
        // child positions counted from 1. If the existing tree cannot be loaded or deleted,
        // nothing is inserted and false is returned. A TCException from exists is only logged, so
        // the insert still runs.
        boolean success = true;
        boolean return_value = false;
        boolean res = true;

        try
        {
            // if item exists, overwrite

            if (exists(dbq, pc))
            {
                // The name lookup only succeeds for the schema root template and a non-empty name;
                // otherwise the key is null, the outer load returns null and the store is
                // abandoned.
                Structure existing = load(load(pc.getName(), pc.getStructureTemplate()), pc.getStructureTemplate());

                if (existing != null)
                {
                    // Deletion follows the tree loaded from the database, so rows of children that
                    // pc no longer holds are removed too.
                    res = deleteFromDatabase(existing);                                        
                }
                else
                {
                    res = false;
                }

                if (!res)
                {
                    success = false;
                    Log.write(
                            "Structure.store Unable to delete existing instance",
                            "level=error");
                }
            }
            else
            {
                // A missing row is only logged at debug level, and the insert proceeds.
                Log.write(
                    "Structure " + pc.getName() + " DOESN'T exist in database", "level=debug");
            }
        }
        catch (TCException tce)
        {
            Log.write(
                "Exception in exists() method of Structure" + tce.getMessage(),
                "level=error");
        }

        if (success)
        {
            // The Double is unboxed to select the private overload; 1 is the count that the first
            // child increments from, so the first child gets position 2.
            return_value = store(new Double(1), pc);        
        }
        return return_value;
    }

    /**
     * Inserts the container and, recursively, its children, recording
     * the order of each child.
     */
    private boolean store(double count, PropertyContainer pc)
    {
        // Inserts pc's row, then for each child writes its STRUCTURE_ORDER position and recurses
        // into it. The count is a local copy, so siblings get consecutive positions whatever their
        // subtrees hold. With count 1 and children A and B, A gets 2 and B gets 3, while A's own
        // children get 3 and 4, counting up from A's position inside A's call. The loop stops at
        // the first child whose store fails; a failed order entry is only logged.
        boolean success = true;
        Iterator ci;
        PreparedStatement pPstmtForSchema;
        int affectedCount = -1;
        boolean storeOrderSuccess;

        // This is the template name, the same key that setup caches statements under.
        String schemaName = pc.getStructureTemplate().getName();
        
        // A statement cached by setup is reused; without one, a temporary statement is prepared
        // here and closed after the insert.
        pPstmtForSchema = (PreparedStatement)tmplNamePreparedStmtMap.get(schemaName);
                
        if (pPstmtForSchema == null)
        {
            pPstmtForSchema = makeSqlInsert(pc.getStructureTemplate());
        }
        // When binding fails, nothing is executed and affectedCount stays -1, so the exists check
        // below decides the outcome.
        if (populateSqlInsert(pPstmtForSchema, pc))
        {
            try
            {
                Log.write(
                    "Inserting "
                        + pc.getName()
                        + " into DB using PrepareStatement "
                        + pPstmtForSchema,
                    "level=bind");
                affectedCount = pPstmtForSchema.executeUpdate();
            }
            catch (SQLException sqle)
            {
                Log.write(
                    "Exception in PrepareStatement execute in Structure.store(db,count)",
                    "level=error");
                sqle.printStackTrace();
                affectedCount = -1;
            }
        }

        // Closes only the temporary statement; the cached one is recognised by identity and must
        // stay open for later stores of the same template.
        if (pPstmtForSchema != null && pPstmtForSchema != tmplNamePreparedStmtMap.get(schemaName))
        {
            closeStatement(pPstmtForSchema);
        }

        // An insert that did not report success still counts as stored if a row with pc's key is
        // now present. A TCException from exists, such as for more than one match, leaves success
        // at true.
        if (affectedCount != DbAction.ACTION_SUCCESS)
        {
            try
            {
                if (exists(dbq, pc))
                {
                    success = true;
                }
                else
                {
                    success = false;
                }
            }
            catch (TCException tce)
            {
                Log.write("TCException in Structure.exists", "level=error");
            }
        }

        for (ci = pc.getContainerIterator(); ci.hasNext() && success;)
        {
            count++;

            // Children must be Structures, or the cast throws ClassCastException.
            Structure tempPC = (Structure)ci.next();            
            String tempPCName = tempPC.getName();
            // The order entry is written before the child's own row and subtree; its result only
            // affects the log line.
            storeOrderSuccess = storeOrder(tempPC, count, pc);
            // success is overwritten by each child, so a failure ends the loop at that child.
            success = store(count, tempPC);
            if (storeOrderSuccess && success)
            {
                Log.write("store of "+tempPCName+" PASS!","level=debug");
            }
            else
            {
                Log.write("store of "+tempPCName+" FAIL!","level=debug");
            }
        }
        
        return success;
    }

    /**
     * Records the order of the child under the parent in the
     * STRUCTURE_ORDER table, if both are keyed by id only and
     * no entry exists yet.
     */
    private boolean storeOrder(Structure child, double count, PropertyContainer parent) 
    {
        // Both ends must have a key made only of id properties, because getKeyValue is stored as a
        // single string in ParentId and ChildId; for other keys nothing is written and true is
        // returned. Table names carry the schema prefix; e.g. schema lib with types shelf and book
        // gives lib_shelf and lib_book. When the existence query fails, queryResult is null, no
        // insert is attempted and false is returned.
        boolean success = true;
        // if the query returns a row, the order entry already exists
        ResultSet queryResult = null;
        String parentName, childName;

        boolean parentIdKey, childIdKey;

        parentIdKey = isIdKey((Structure) parent);
        childIdKey = isIdKey(child);

        if ((parentIdKey) && (childIdKey))
        {               
            String schemaName = parent.getStructureTemplate().getSchema().getName();
            childName = schemaName + "_" + child.getType();
            parentName = schemaName + "_" + parent.getType();

            try
            {    
                orderExistsQuery.setString(1, parentName);
                orderExistsQuery.setString(2, childName);
                
                // parent is cast to Structure, so callers must pass a Structure here.
                String parentPKString = ((Structure) parent).getKeyValue();
                
                orderExistsQuery.setString(3, parentPKString);
                            
                String childPKString = child.getKeyValue();
                orderExistsQuery.setString(4, childPKString);
          
                queryResult = orderExistsQuery.executeQuery();        
            }
            catch (SQLException sqle)
            {
                Log.write("SQLException in storeOrder, order exists query: ", "level=error");
                sqle.printStackTrace();
                success = false;
                queryResult = null;
            }
            
            try
            {
                // Insert only when the query returned no row, so storing the same tree twice does
                // not duplicate order entries.
                if ((queryResult != null) && (!queryResult.next()))
                {
                    orderInsert.setString(1, parentName);
                    orderInsert.setString(2, childName);
                    // SetString is used here because only ID Key is present and it is String.
                    orderInsert.setString(3, ((Structure) parent).getKeyValue());
                    orderInsert.setString(4, child.getKeyValue());
                    // ChildOrder is written as a double, the position passed down from store.
                    orderInsert.setDouble(5, count);
                    int result = orderInsert.executeUpdate();
                    // Success requires exactly one inserted row.
                    success = (result == 1) ? true : false;
                }
            }
            catch (SQLException sqle)
            {
                Log.write(
                    "SQLException in storeOrder, queryResult.next()",
                    "level=error");
                sqle.printStackTrace();
            }
                
            // In case of Structure_Order table not being present, this will
            // continue execution..
            try
            {
                if (queryResult != null)
                {
                    queryResult.close();
                }
            }
            catch (SQLException sqle)
            {
                Log.write(
                    "SQLException in storeOrder, queryResult.next()",
                    "level=error");
                sqle.printStackTrace();
            }
        }

        return success;
    }

    // Select order of children of given parent
    /**
     * This method returns an ordered List of child nodes 
     *
     * @param parent PropertyContainer
     */
    private List getOrderedChildTypeAndId(PropertyContainer parent)
    {    	
        // Reads the STRUCTURE_ORDER rows for this parent sorted by childOrder and returns one
        // {childType, childId} pair per row, with the schema prefix stripped from the type. On
        // SQLException, the pairs read so far are returned, possibly none.
        LinkedList childList = new LinkedList();
        String[] childTypeAndId;
        String schemaName = parent.getStructureTemplate().getSchema().getName();
        String parentName = schemaName + "_" + parent.getType();
        
        try
        {
            // Parameters are positional: the parent type first, then the parent's key string.
            orderChildrenQuery.setString(1, parentName);

            // The parent must be a Structure; its key string matches what storeOrder wrote as
            // ParentId.
            String parentPKString = ((Structure) parent).getKeyValue();
            orderChildrenQuery.setString(2, parentPKString);
            
            ResultSet queryResult = orderChildrenQuery.executeQuery();
            if (queryResult != null)
            {
                while (queryResult.next())
                {
                    // E.g. with schema lib, substring(4) turns lib_book_copy into book_copy.
                    childTypeAndId = new String[2];
                    
                    // get rid of schema name and its "_"; the child type may itself hold "_"
                    childTypeAndId[0] = queryResult.getString(CHILD_TYPE).substring(schemaName.length() + 1); // given proper name of child
                    childTypeAndId[1] = queryResult.getString(CHILD_ID);

                    childList.addLast(childTypeAndId);
                }
            }
            
            queryResult.close();
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
            Log.write("Error in getting ordered child type and id list", "level = error");
        }
    
        return childList;
    }
   

    // Reorder Children according to the Order given in Structure_Order Table
    /**
     *  This method reorders the PropertyContainer Array of children 
     * nodes in order of Structure_Order Table 
     * 
     * @param rootContainer   PropertyContainer object 
     */
    private void reorderChildren(PropertyContainer rootContainer)
    {
        // Matches each ordered pair to an existing child by type and id, and recurses into each
        // match, so the whole tree is reordered depth first. The new list holds only the matched
        // children, in stored order, and is handed to setChildrenFromList only when
        // isChildArraySet is true; pairs with no matching child are logged and skipped. With no
        // order rows for this node, its current children are still visited so deeper levels get
        // reordered.
        List childList;
        List newChildrenArray;
        String[] childTypeAndId;
        Structure childNode;      
        
        childTypeAndId = new String[2];        
        childList = getOrderedChildTypeAndId(rootContainer);       
        
        newChildrenArray = new LinkedList();
                   
        if (!childList.isEmpty())
        {
            // Stored order wins: children are visited in childOrder sequence.
            for (Iterator i = childList.iterator(); i.hasNext();)
            {
                childTypeAndId = (String[])i.next();
                // Matching needs an id key property; getStructure compares the stored id text.
                childNode = getStructure(childTypeAndId[0],childTypeAndId[1],rootContainer);
                if (childNode != null)
                {
                    newChildrenArray.add(childNode);
                    reorderChildren(childNode);
                }           
                else
                {
                    Log.write("Error in Structure_Order Table. Can't find child '"+childTypeAndId[0]+"' of parent '"+rootContainer.getName()
                            +"'",
                        "level=message");
                }    
            }
            // Without isChildArraySet the matches are still reordered recursively, but pc's own
            // child list is left as it was.
            if (rootContainer.isChildArraySet())
            {
                rootContainer.setChildrenFromList(newChildrenArray);
            }        
        }
        else
        {
            if (rootContainer.isChildArraySet())
            {                    
                // If No node in Structure_Order's childList, recurse immediate children of rootContainer
                for (Iterator i=rootContainer.getContainerIterator();i.hasNext();)
                {
                    reorderChildren((Structure)i.next());
                }    
            }
        }       
    }

/** 
 * @see com.jalririx.tc.core.pcm.PersistentStorage#deleteFromDatabase(com.jalririx.tc.core.pcm.PropertyContainer)
 */
    public boolean deleteFromDatabase(PropertyContainer pc)
    {
        //For deletion from Structure_Order Table
        String sqlDel;
        // Deletes bottom up. For each child, its STRUCTURE_ORDER entry is removed and then the
        // child's subtree; only after all children does pc lose its PROP_ARRAY rows and its own
        // row. The child loop stops at the first failure, while an SQLException is printed without
        // setting success to false. The result is true only when no child failed and pc's own
        // DELETE returned DbAction.ACTION_SUCCESS.
        boolean success=true;
        Iterator it = pc.getContainerIterator();
        Structure childNode = null;
        int queryResult=-1;
        
        try
        {
            while ((it.hasNext())&&(success) )
            {
                childNode = (Structure) it.next();
                // Names carry the schema prefix as storeOrder wrote them, so the delete parameters
                // match the inserted entry.
                String schemaName = pc.getStructureTemplate().getSchema().getName();
                String childName = schemaName + "_" + childNode.getType();
                String parentName = schemaName + "_" + pc.getType();
	    
                orderDelete.setString(1, parentName);
                orderDelete.setString(2, childName);
                orderDelete.setString(3, ((Structure) pc).getKeyValue());                
                String childPKString = childNode.getKeyValue();
                orderDelete.setString(4, childPKString);             
                Log.write("Deleting entry from Structure_OrderTable", "level=message");
                queryResult = orderDelete.executeUpdate();
                // executeUpdate returns 0 when no order entry existed, which is not treated as
                // failure; only a negative count is.
                if (queryResult < 0)
                {
                    Log.write("Could not delete entry from Structure_Order Table ", "level=eror");
                    success = false;
                }	    		    

                if (success)
                {
                    // The child's subtree is deleted only after its order entry is gone.
                    success = deleteFromDatabase(childNode);
                }
            }
        }
        catch (SQLException sqle)
        {
           sqle.printStackTrace();
        }
        
        // Must run before the row delete below, because deletePropArray reads the PROP_ARRAY ids
        // from pc's row.
        if (!deletePropArray(pc))
        {
            Log.write("DELETE values from PROP_ARRAY_TABLE Failed","level=error");
        }

        //    For deletion from PropertyContainer
        sqlDel = getSqlDelete(pc);
        // db.perform runs the literal DELETE; its result is compared with ACTION_SUCCESS, like the
        // insert count in store.
        int result = db.perform(sqlDel);
        Log.write(sqlDel, "level=debug");
        Log.write(
            "Delete result = " + result + ", Success = " + DbAction.ACTION_SUCCESS,
            "level=debug");

        if (result != DbAction.ACTION_SUCCESS)
        {
            success = false;
        }

        if (success)
            Log.write("deleteSuccess = true", "level=debug");

        else
            Log.write("deleteSuccess = false", "level=debug");
        return success;
    }
    
    /**
     * E.g. schema lib, type book and key id 5 give DELETE FROM lib_book WHERE id = 5.
     */
    private String getSqlDelete(PropertyContainer pc)
    {
        StringBuffer buffer = new StringBuffer("DELETE FROM ");
        buffer.append(pc.getStructureTemplate().getSchema().getName());
        buffer.append("_");
        buffer.append(pc.getType());
        buffer.append(getWhereClause(pc));
        
        return buffer.toString();
    }
    
    /**
     * For each multi-valued property, reads its PROP_ARRAY id from pc's row and deletes the
     * PROP_ARRAY_<type> rows with that id. If several rows match, the last id read is used; with
     * no row, id keeps the value from the previous property, or 0 at first. Always returns true,
     * and single-valued properties are skipped.
     */
    protected boolean deletePropArray(PropertyContainer pc)
    {
        Property prop = null;
        Iterator props = pc.getPropertyIterator();
        int id = 0;
        boolean success = true;
        while (props.hasNext())
        {
            prop = (Property) props.next();
            if (prop.getPropertyInfo().getCount() > 1)
            {
                StringBuffer sql = new StringBuffer("SELECT * FROM ");
                StringBuffer sqlDelete = new StringBuffer("DELETE FROM PROP_ARRAY_");
                String type = prop.getPropertyInfo().getType();
                sql.append(pc.getStructureTemplate().getSchema().getName()).
                    append("_").append(pc.getType()).append(getWhereClause(pc));

                DbResultSet rs = new DbQuery(dbc).perform(sql.toString());
                while (rs.next())
                {
                    id = rs.getInt(prop.getPropertyInfo().getName());
                }
                rs.close();
                // E.g. type TextString and id 12 give DELETE FROM PROP_ARRAY_TextString WHERE ID =
                // 12;.
                sqlDelete.append(type).append(" WHERE ID = "+id).append(";");
                db.perform(sqlDelete.toString());
                Log.write("DELETED ENTRY FROM PROP_ARRAY_"+type,"");
            }
            else
            {
                Log.write("Property Count=1, DELETE PROP_ARRAY_TABLE not Required","");
            }
        }
        
        return success;
    }

    /**
     * Stores the values of a multi-valued property in its PROP_ARRAY table.
     *
     * @return the id of the new PROP_ARRAY rows
     */
    protected int storePropertyArray(Property prop)
    {
        // Allocates a fresh id from the PROP_ARRAY table for the property's type and inserts one
        // row per value under that id, letting the property bind each row through
        // fillPreparedStmtAtPropIndex. E.g. three values and a new id of 12 give three inserts
        // with id 12 and indices 0, 1, 2. The id is returned even when rows fail, and an
        // SQLException ends the remaining inserts. Each call creates new rows, so storing the same
        // property twice yields two ids.
        int indexCount=0;
        int i=0;
        int tableKey;
        int noOfValues = 0;
        
        noOfValues=prop.getNoOfValues();
        
        String propType = prop.getPropertyInfo().getType();
        SchemaTable sTable = SchemaTable.getInstance();
        PropArrayTable paTable = sTable.getPropArrayTable();
        // The id is allocated before any insert, so it is consumed even if every insert fails.
        tableKey = paTable.getNewId(propType);
        
        PreparedStatement pPstmt = paTable.getInsertStatement(propType);            
        try
        {
            for (i=0; i < noOfValues; i++)
            {
                Log.write("Calling fillPreparedStmtAtPropIndex on "+prop.getPropertyInfo().getName()+" "+propType+", id= "+tableKey+", i= "+i,"level=debug");

                if (prop.fillPreparedStmtAtPropIndex(pPstmt, tableKey,i))
                {
                    Log.write("fillPreparedStmtAtPropIndex for "+propType+" at index "+i+" is succesful","level=debug");
                    indexCount = pPstmt.executeUpdate();
                    Log.write("fillPreparedStmtAtPropIndex for "+propType+" at index "+i+" is "+indexCount,"level=debug");
                    // A zero count is logged as a failure, but the loop continues with the next
                    // index.
                    if (indexCount > 0)
                    {
                        Log.write("Store "+propType+" id = "+tableKey+" index = "+i+
                            " successful","");
                    }
                    else
                    {
                        Log.write("Store "+propType+" id = "+tableKey+" index = "+i+" FAILED","");
                    }
                }
                else
                {
                    Log.write("fillPreparedStmtAtPropIndex for "+propType+" at index "+i+" is Unsuccesful","");
                }
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            Log.write("Store "+propType+" id = "+tableKey+" index = "+i+" FAILED","");
        }

        return tableKey;

    }

    /**
     * Binds a PROP_ARRAY id in place of a multi-valued property's values; returns false if setInt
     * fails.
     */
    private boolean fillPreparedStmtWithId(PreparedStatement ps, int varNumber, int propTableId)
    {
        boolean success = true;
        try
        {
            ps.setInt(varNumber,propTableId);
        }
        catch (SQLException e)
        {
            Log.write("Error in fillPreparedStmtWithId:: Structure  unable to setInt","level=error");
            success = false;
        }
        return success;
    }

    /**
     * Binds the parameters of the statement built by makeSqlInsert, so the order here must match
     * its column order: template properties, then key properties, then each relation's foreign-key
     * columns. i counts the 1-based parameter index across all three groups. Multi-valued values
     * are written to PROP_ARRAY first, and their id is bound in their place. The property loop
     * stops at the first failed bind, and later binds are combined with &&, so any failure makes
     * the result false.
     */
    private boolean populateSqlInsert(PreparedStatement pPstmt, PropertyContainer pc)
    {
        Log.write(
            "Populating PreparedStatement for: " + pc.getName(),
            "level=bind");
        Iterator iter;
        PropertyContainer tempPC = null;
        int i = 0;
        boolean success = true;
        Property tempProp;
        String tempPropName = "";
                
        for (iter = pc.getStructureTemplate().getPropertyIterator();
            (iter.hasNext() && success);
            )
        {
            // The index advances before each bind, so parameters start at 1.
            i++;
            tempProp = (Property) iter.next();
            // Only a last property named name is treated specially; a name property elsewhere is
            // bound like any other.
            if (iter.hasNext() || !tempProp.getPropertyInfo().getName().equals(NAME))
            {
                tempPropName = tempProp.getPropertyInfo().getName();
                // this Property has to be present and non-null in pc
                tempProp = pc.getProperty(tempPropName);

                Log.write(
                    "filling PreparedStatement for: "
                        + tempProp.getPropertyInfo().getName(),
                    "level=bind");
                   
                if (tempProp.getPropertyInfo().getCount()>1)
                {
                    // A new PROP_ARRAY row set is written for every insert of pc.
                    int rowId = storePropertyArray(tempProp);
                    success = fillPreparedStmtWithId(pPstmt, i, rowId);                    
                }
                else
                {
                    success = tempProp.fillPreparedStatement(pPstmt, i);
                }
                
                Log.write(
                    "fill success = " + success,
                    "level=bind");
            }
            else
            {
                // the last property is the name, stored as NULL when unset
                try
                {
                    // The container's name field, not its name property, decides between NULL and
                    // the property's value; any exception in this block is discarded, leaving
                    // success unchanged.
                    if (((AbstractPropertyContainer)pc).name == null)
                    {
                        pPstmt.setString(i,null);
                    }
                    else
                    {
                        success =
                            (pc.getProperty(
                                tempProp.getPropertyInfo().getName()))
                                    .fillPreparedStatement(
                                pPstmt,
                                i);
                    }
                }
                catch (Exception e)
                {
                }
                // The name is the final template property, so the loop ends here.
                break;
            }
        }//for
        
        // Key columns follow the properties, as in makeSqlInsert; their values are looked up by
        // name in pc.
        Iterator propIt =
            pc
                .getStructureTemplate()
                .getPrimaryKey()
                .getPropertyIterator();
        while (propIt.hasNext())
        {
            i++;
            tempProp =
                pc.getProperty(((Property) propIt.next()).getPropertyInfo().getName());
            Log.write(
                "filling PreparedStatement for: "
                    + tempProp.getPropertyInfo().getName(),
                "level=bind");
                
            if (tempProp.getPropertyInfo().getCount()>1)
            {
                int rowId = storePropertyArray(tempProp);
                // Combining with && keeps an earlier failure from being hidden by a later success.
                success = fillPreparedStmtWithId(pPstmt, i, rowId) && success;
            }
            else
            {
                success = tempProp
                    .fillPreparedStatement(pPstmt, i) && success;
            }
            Log.write(
                    "fill success = " + success,
                    "level=bind");
        }        
             
        if (pc.getStructureTemplate().getRelations() != null)
        {
            Property tempProp1;
            Relation tempRelation;
            ForeignKeyTemplate tempFKTempl;
            String parentTypeName = "";

            PropertyContainer keyPC = null;
            Iterator keyPCi = null;

            for (Iterator it = pc.getStructureTemplate().getRelations().values().iterator();it.hasNext();)
            {
                tempRelation = (Relation) it.next();
                // Up relation: the first foreign-key column names the parent type, and the
                // remaining columns hold the parent's key values.
                if (tempRelation.getDirection().equals("up"))
                {
                    // Only the first foreign-key container of the relation is used, matching
                    // makeSqlInsert.
                    Iterator i2 = ((PropertyContainer) tempRelation.getContainerIterator().next()).getPropertyIterator();

                    // the first foreign key column holds the parent's type name
                    tempProp1 = (Property) i2.next();                       
                    if (tempProp1 != null)
                    {
                        // The column's own name is taken as the parent type, and getRelative
                        // searches pc's parents for a Structure of that type.
                        parentTypeName =  tempProp1.getPropertyInfo().getName();
                        keyPC = getRelative(parentTypeName, pc);
                        if (keyPC != null)
                        {
                            keyPCi = keyPC.getPrimaryKey().getPropertyIterator();
                            i++;
                            try
                            {
                                Log.write("filling PreparedStatement for varNum = "+i+" prop = "+parentTypeName, "level=bind");
                                // The bound value is the type name, so the first column holds the
                                // same text as its own name; e.g. column shelf holds shelf.
                                pPstmt.setString(i,parentTypeName);
                            }
                            catch (SQLException e)
                            {
                                Log.write("Exception setString in PreparedStatement","level=error");
                            }
                            while (i2.hasNext())
                            {
                                tempProp1 = (Property) i2.next();
                                i++;
                                // Each further column takes the parent's next key property,
                                // pairing them by position; keyPCi must supply as many properties
                                // as there are remaining columns, or next() throws.
                                tempProp = (Property) keyPCi.next();
                                String primaryKeyTypeName = tempProp.getPropertyInfo().getName();
                                Log.write("filling PreparedStatement for varNum = "+i+" prop =  "+tempProp.getPropertyInfo().getName(),"level=bind");
                                
                                if (tempProp.getPropertyInfo().getCount()>1)
                                {
                                    int rowId = storePropertyArray(tempProp);
                                    success = fillPreparedStmtWithId(pPstmt, i, rowId) && success;
                                }
                                else
                                {
                                    success = tempProp.fillPreparedStatement(pPstmt, i) && success;
                                }
                    
                                Log.write(
                                    "fill success = " + success,
                                    "level=bind");                               
                            }
                        } // if (keyPC != null)
                        else
                        {                    
                            // No parent of that type: the type column is NULL, and the remaining
                            // columns take the values of the relation's own foreign-key
                            // properties.
                            i++;                    
                            try
                            {
                                Log.write("filling PreparedStatement for varNum = "+i+" prop = "+parentTypeName, "level=bind");
                                pPstmt.setNull(i,Types.VARCHAR);
                            }
                            catch (SQLException e)
                            {
                                Log.write("Exception setString in PreparedStatement","level=error");
                            }
                            while (i2.hasNext())
                            {
                                tempProp1 = (Property) i2.next();
                                i++;
                                String foreignKeyTypeName = tempProp1.getPropertyInfo().getName();
                                Log.write("filling PreparedStatement for varNum = "+i+" prop =  "+tempProp1.getPropertyInfo().getName(),"level=bind");
                                if (tempProp1.getPropertyInfo().getCount()>1)                            
                                {
                                    int rowId = storePropertyArray(tempProp1);
                                    success = fillPreparedStmtWithId(pPstmt, i, rowId) && success;	                            
                                }
                                else
                                {
                                    success = tempProp1.fillPreparedStatement(pPstmt, i) && success;
                                }                        
                                Log.write(
                                    "fill success = " + success,
                                    "level=bind");    
                            }
                        }
                    }// if (tempProp1 != null)
                }//If (relation.e.equals("up"))	
                else
                {
                    // Down relation: for each foreign-key template, the first child whose
                    // template's parent relation type matches supplies the template name and then
                    // its key values.
                    Iterator pcIt = tempRelation.getContainerIterator();
                    while (pcIt.hasNext())
                    {
                        tempFKTempl = (ForeignKeyTemplate) pcIt.next();
                        Iterator tempFKIt = tempFKTempl.getPropertyIterator();
                        boolean isFirst = true;
                        boolean foundParent = false;
                        StructureTemplate foundTmpl = null;
                        Iterator iter2 = pc.getContainerIterator();
                        while (iter2.hasNext())
                        {
                            tempPC = (Structure) iter2.next();
                            foundTmpl = tempPC.getStructureTemplate();
                            // The child's template declares which relation type points back to it,
                            // and that decides which foreign key the child fills.
                            if (foundTmpl.getParentRelationType().equals(tempFKTempl.getRelationType()))
                            {
                                foundParent = true;
                                break;
                            }
                        }
                        if (foundParent)
                        {
                            do
                            {
                                tempProp = (Property) tempFKIt.next();
                                if (isFirst)
                                {
                                    // the first column holds the name of the related template
                                    i++;
                                    isFirst = false;
                                    // Key values come from the matched child and are paired with
                                    // the columns by position.
                                    keyPCi = tempPC.getPrimaryKey().getPropertyIterator();
                                    try
                                    {
                                        Log.write("filling PreparedStatement for varNum = "+i+" prop =  "+foundTmpl.getName(),"level=bind");
                                        pPstmt.setString(i,foundTmpl.getName());
                                    }
                                    catch (SQLException e)
                                    {
                                        Log.write("Exception in determining column type from PreparedStatement", "level=error");
                                    }
                                }
                                else
                                {
                                    i++;
                                    tempProp1 = (Property)keyPCi.next();
                                    Log.write("filling PreparedStatement for varNum = "+i+" prop =  "+tempProp1.getPropertyInfo().getName(),"level=bind");
                                    
                                    if (tempProp1.getPropertyInfo().getCount()>1)
                                    {                                    
                                        int rowId = storePropertyArray(tempProp1);                                    
                                        success = fillPreparedStmtWithId(pPstmt, i, rowId) && success;
                                    }
                                    else
                                    {
                                        success = tempProp1.fillPreparedStatement(pPstmt, i) && success;
                                    }
                                    Log.write("fill success = " + success,"level=bind");                                
                                }
                            } while (tempFKIt.hasNext());
                        }
                        else
                        {
                            // No matching child: exactly two parameters are bound NULL, a VARCHAR
                            // for the template name and an INTEGER for the key, so the count
                            // matches a foreign key of two columns.
                            try
                            {
                                i++;
                                Log.write("filling PreparedStatement for varNum = "+i+" with NULL ","level=bind");
                                pPstmt.setNull(i,Types.VARCHAR);
                                i++;
                                Log.write("filling PreparedStatement for varNum = "+i+" with NULL ","level=bind");
                                pPstmt.setNull(i,Types.INTEGER);
                                Log.write("fill success = " + success,"level=bind");
                            }
                            catch (SQLException e)
                            {
                                Log.write("Exception in filling down relation with NULL","level=error");
                                e.printStackTrace();
                            }
                        }
                    }
                }     // else
            }	// for each relation	
        }
        return success;    
    }

    /**
     * Builds a literal UPDATE for pc's row: every property is set as a quoted string, the key
     * forms the WHERE clause, and the foreign-key columns follow the same layout that
     * populateSqlInsert binds. TextString key and relation values have their quotes doubled, while
     * non-text key values go in unquoted. Both the key and the property list need at least one
     * entry, since next() is called before hasNext().
     */
    private String getSqlUpdate(PropertyContainer pc)
    {
                
        StringBuffer whereClause =   new StringBuffer(WHERE);
        StringBuffer setValue = new StringBuffer();        
        StringBuffer sql  =     new StringBuffer("UPDATE ");

        sql.append(pc.getStructureTemplate().getSchema().getName())
            .append("_").append(pc.getType()).append(" SET ");
                
        Iterator it=pc.getPrimaryKey().getPropertyIterator();
        Property prop=null;
        //Prepare the Where clause first.
        while(true)
        {
            prop=(Property) it.next();
            whereClause.append(prop.getPropertyInfo().getName());
            if (prop.getPropertyInfo().getType().intern() == TEXTSTRING)
            {
                whereClause.append(EQUAL_SIGN).append(SINGLE_QUOTE).append
                    (escapeQuotes(prop.getValue())).append(SINGLE_QUOTE); 
            }
            else
            {
                whereClause.append(EQUAL_SIGN).append(prop.getValue());
            }
            if(it.hasNext())
            {
                whereClause.append(AND);
            }
            else
            {
                break;                
            }
        }

        //Prepare the Set clause 

        it = pc.getPropertyIterator();
        while (true)
        {
            prop=(Property) it.next();
            setValue.append(prop.getPropertyInfo().getName());
            // Every property value is quoted regardless of type; e.g. count 3 becomes count = '3'.
            setValue.append(EQUAL_SIGN).
                append(SINGLE_QUOTE).append(escapeQuotes(prop.getValue())).append(SINGLE_QUOTE);
            if (it.hasNext())
            {
                //Field Separator
                setValue.append(", ");
            }
            else
            {
                // lets go for the foreign key if there are any
                break;
            }
        }

        Relation tempRelation;
        ForeignKeyTemplate fKtemp;
        Property tempProp;
        PropertyContainer tempPC;
        if (pc.getStructureTemplate().getRelations() != null)
        {
            Iterator keyPCi = null;
        
            for (Iterator i = pc.getStructureTemplate().getRelations().values().iterator() ; i.hasNext(); ) 
            { 
                tempRelation = (Relation)i.next();

                if(tempRelation.getDirection().equals("up"))
                {
                    for(Iterator i2 = tempRelation.getContainerIterator(); i2.hasNext();)
                    {
                        Iterator i3 = ((PropertyContainer) i2.next()).getPropertyIterator();
                        boolean isFirst = true;
                        do
                        {
                            tempProp = (Property) i3.next();
                            setValue.append(", ");
                            String propName = tempProp.getPropertyInfo().getName();
                            setValue.append(propName);
                            if (isFirst)
                            {
                                // the first column holds the relative's type name
                                isFirst = false;
                                // A parent of the column's type must exist, since getRelative's
                                // result is dereferenced directly.
                                keyPCi = getRelative(propName, pc).getPrimaryKey().getPropertyIterator();
                                setValue.append(" = ");
                                // As in populateSqlInsert, the first column is set to its own
                                // name, which is the parent type.
                                setValue.append(SINGLE_QUOTE).append(propName).append(SINGLE_QUOTE);
                            }
                            else
                            {
                                String key = ((Property) keyPCi.next()).getValue();
                                if (tempProp.getPropertyInfo().getType().equals(TEXTSTRING))
                                {  
                                    setValue.append(" = ").append(SINGLE_QUOTE);
                                    setValue.append(escapeQuotes(key)).append(SINGLE_QUOTE);
                                }
                                else
                                {
                                    setValue.append(" = "); 
                                    setValue.append(key); 
                                }
                            }
                        } while (i3.hasNext());
                    }
                }
                else
                {
                    Iterator pcIt = tempRelation.getContainerIterator();
                    while (pcIt.hasNext())
                    {
                        fKtemp = (ForeignKeyTemplate) pcIt.next();
                        Iterator tempFKIt = fKtemp.getPropertyIterator();
                        boolean isFirst = true;
                        do
                        {
                            tempProp = (Property) tempFKIt.next();
                            setValue.append(", ");
                            setValue.append(tempProp.getPropertyInfo().getName());
                            Iterator iter2 = pc.getContainerIterator();
                            while (iter2.hasNext())
                            {
                                tempPC = (Structure) iter2.next();
                                StructureTemplate tempTmpl = tempPC.getStructureTemplate();
                                // Matching children set the type column to their template name and
                                // later columns to successive key values; continue moves on to the
                                // next child.
                                if (tempTmpl.getParentRelationType().equals(fKtemp.getRelationType()))
                                {
                                    if (isFirst)
                                    {
                                        // the first column holds the name of the related template
                                        isFirst = false;
                                        keyPCi = tempPC.getPrimaryKey().getPropertyIterator();
                                        setValue.append(" = ");
                                        setValue.append(SINGLE_QUOTE).append(tempTmpl.getName()).append(SINGLE_QUOTE);
                                        continue;
                                    }
                                    String key = ((Property) keyPCi.next()).getValue();
                                    if (tempProp.getPropertyInfo().getType().equals(TEXTSTRING))
                                    {
                                        setValue.append(" = ").append(SINGLE_QUOTE);
                                        setValue.append(escapeQuotes(key)).append(SINGLE_QUOTE);
                                        continue;
                                    }
                                    setValue.append(" = ");
                                    setValue.append(key);
                                }
                            }
                        } while (tempFKIt.hasNext());
                    }
                }
            } //for (Iterator         
        }//if
        // The SET clause comes before the WHERE clause, e.g. UPDATE lib_book SET title = 'A',
        // count = '3' WHERE id = 5.
        sql.append(setValue.toString()).
            append(whereClause.toString());
        
        return sql.toString();
    }

    /**
     * load PrimaryKey object from the database using the parentName
     * The parentName tells us the structure we are looking for and 
     * the PrimaryKey contains the column names ,column types and column
     * values.
     *
     * @param parentName The name of this Structure (NAME column value)
     * @param parent the root StructureTemplate
     * @return PrimaryKey object
     */
    private PrimaryKey load(String parentName, StructureTemplate parent)
    {
        // Finds the root row whose NAME equals parentName and copies its key columns into the key
        // object returned by parent.getPrimaryKey(), which is what gets returned. Returns null
        // when parent is not the schema root, when parentName is empty or when no row matches. If
        // several rows match, the last row's values remain.
        StructureTemplate _top = parent.getSchema().getRoot();
        PrimaryKey primaryKey = null;
        if(_top==parent)
        {
            StringBuffer sql = new StringBuffer();
            Property tempProp = null;

            if (!parentName.equals(""))
            {
                try
                {
                    sql.append(getSqlLoad(parent));
                    // Looks up the root by its NAME column; the text is quoted with inner quotes
                    // doubled.
                    sql.append(" WHERE NAME = ").append(SINGLE_QUOTE).
                        append(escapeQuotes(parentName)).append(SINGLE_QUOTE);                
                    String localString1 = sql.toString();
                    DbResultSet rs = dbq.perform(localString1);
                    ResultSet result = null;
                    while (rs.next())
                    {
                        primaryKey = parent.getPrimaryKey();

                        /* set the primary key properties
                        When found in the db...*/
                        for (Iterator i = primaryKey.getPropertyIterator();
                            i.hasNext();
                            )
                        {
                            tempProp = (Property) i.next();
                            String propName = tempProp.getPropertyInfo().getName();
                            PropertyInfo propInfo = tempProp.getPropertyInfo();
                            
                            // Multi-valued key parts are read from PROP_ARRAY by the id in the
                            // column, taking the value from column 3, as in initialize.
                            if (propInfo.getCount() > 1)
                            {                            
                                int lookupId = rs.getInt(propName);
                                PropArrayTable paTable = SchemaTable.getInstance().getPropArrayTable();
                                PreparedStatement propArraySelect = paTable.getSelectStatement(propInfo.getType());
                                propArraySelect.setInt(1, lookupId);
                                
                                result = propArraySelect.executeQuery();
                                int k = 0;
                                
                                while (result.next())
                                {
                                    tempProp.setValue(result.getString(3), k);
                                    Log.write("Setting value to "+result.getString(3),"");
                                    k++;
                                }
                            }
                            else
                            {
                                tempProp.setValue(rs.getString(propName));
                            }
                        }
                    }

                    rs.close();
                }
                catch (SQLException se)
                {
                    Log.write(
                        "SQL Exception in StructureTemplate.load(String)" + se,
                        "level=error");
                }
            }
        }
        return primaryKey;
    }

    /** Doubles single quotes so the value can be used inside an SQL string literal. */
    private static String escapeQuotes(String value)
    {
        // E.g. O'Neil becomes O''Neil; null stays null, which StringBuffer.append then writes as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /** Closes the statement, logging any error. */
    private static void closeStatement(PreparedStatement ps)
    {
        // Null statements are ignored and close errors are only logged, so callers can use this in
        // finally blocks.
        try
        {
            if (ps != null)
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            Log.write("SQL Exception closing PreparedStatement", "level=error");
        }
    }
    
    /**
     * E.g. schema lib and template book give SELECT * FROM lib_book; callers append a WHERE
     * clause.
     */
    private String getSqlLoad(StructureTemplate pc)
    {
        String tableName;
        StringBuffer sqlSelect;

        tableName = (pc.getSchema().getName()) + "_" + (pc.getName());
        sqlSelect = new StringBuffer("SELECT * FROM ");
        sqlSelect.append(tableName);
        
        return sqlSelect.toString();
    }

    /**
     * Without a WHERE clause, this removes every row of the template's table.
     */
    private String getSqlDelete(StructureTemplate pc)
    {
        String tableName = (pc.getSchema().getName()) + "_" + (pc.getName());
        StringBuffer sqlString = new StringBuffer("DELETE FROM ");
        sqlString.append(tableName);        
        return sqlString.toString();
    }
    
    /**
     * Builds WHERE <template> = <fkName> plus one equality per key property, with every value
     * unquoted; e.g. template book, fkName shelf and id 3 give WHERE book = shelf AND id = 3.
     */
    private String getDownWhereClause(String fkName, PrimaryKey pk, StructureTemplate pc)
    {
        StringBuffer sqlString=null;

        sqlString = new StringBuffer(WHERE);
        sqlString.append(pc.getName()).append(EQUAL_SIGN).append(fkName);            
        for (Iterator i = pk.getPropertyIterator(); i.hasNext(); )
        {
            Property tempProp = (Property) i.next();
            sqlString.append(AND);
            sqlString.append(tempProp.getPropertyInfo().getName()).
                append(EQUAL_SIGN).
                append(tempProp.getValue());
        }

        return sqlString.toString();
    }
    
    /**
     * The first term compares the column fkName with itself, so it only requires that column to be
     * non-null. The key terms name their columns as fkName followed by the key name, and
     * TextString values are quoted; e.g. shelf and id 3 give WHERE shelf = shelf AND shelfid = 3.
     */
    private String getDownWhereClause(String fkName, PrimaryKey pk, Relation rel, Structure pc)
    {
        StringBuffer sqlString=null;
        Property ptemp;
        PropertyInfo pinfo;

        sqlString = new StringBuffer(WHERE);
        sqlString.append(fkName).append(EQUAL_SIGN).append(fkName);
        for (Iterator i = pk.getPropertyIterator(); i.hasNext(); )
        {
            ptemp = (Property) i.next();
            pinfo = ptemp.getPropertyInfo();
            sqlString.append(AND);
            sqlString.append(fkName).append(pinfo.getName()).append(EQUAL_SIGN);
            if(pinfo.getType().equals(TEXTSTRING))
            {
                sqlString.append(SINGLE_QUOTE).append(escapeQuotes(ptemp.getValue())).append(SINGLE_QUOTE);
            }
            else
            {
                sqlString.append(ptemp.getValue());
            }            
        }

        return sqlString.toString();
    }

    /**
     * Selects child rows that point up at a parent: the type column named after the parent must
     * hold that name, and each column named name plus key name must hold the key value. E.g.
     * parent shelf with a non-text id of 3 gives WHERE shelf = 'shelf' AND shelfid = 3. This
     * relies on the up foreign-key columns being named this way.
     */
    private String getUpWhereClause(String name, PrimaryKey pk)
    {
        StringBuffer sqlString = new StringBuffer();
        Property ptemp;
        PropertyInfo pinfo;

        sqlString.append(WHERE).append(name).append(EQUAL_SIGN).append
            (SINGLE_QUOTE).append(name).append(SINGLE_QUOTE);

        for (Iterator i = pk.getPropertyIterator(); i.hasNext(); )
        {
            ptemp = (Property) i.next();
            pinfo = ptemp.getPropertyInfo();
            sqlString.append(AND).append(name).append(pinfo.getName()).append(EQUAL_SIGN);
            
            if(pinfo.getType().equals(TEXTSTRING))
            {
                sqlString.append(SINGLE_QUOTE).append(escapeQuotes(ptemp.getValue())).append(SINGLE_QUOTE);
            }
            else
            {
                sqlString.append(ptemp.getValue());
            }            
        }

        return sqlString.toString();
    }
    
    /**
     * E.g. template book gives ORDER BY book_ORDER.
     */
    private String getOrderByClause(StructureTemplate pc)
    {
        StringBuffer orderBy = new StringBuffer(" ORDER BY ");
        orderBy.append(pc.getName()).append("_ORDER");
        return orderBy.toString();
    }

    /**
     * Same form as getWhereClause, but built from a PrimaryKey; it needs at least one key
     * property.
     */
    private String getThisWhereClause(PrimaryKey pk)
    {
        StringBuffer sqlString = new StringBuffer(WHERE);
        Property ptemp;
        PropertyInfo pinfo;
        Iterator i = pk.getPropertyIterator();

        while (true)
        {
            ptemp = (Property) i.next();
            pinfo = ptemp.getPropertyInfo();
            sqlString.append(pinfo.getName()).append(EQUAL_SIGN);
            if (pinfo.getType().equals(TEXTSTRING))
            {
                sqlString.append(SINGLE_QUOTE).append(escapeQuotes(ptemp.getValue())).append(SINGLE_QUOTE);
            }
            else
            {
                sqlString.append(ptemp.getValue());
            }
            if (!i.hasNext())
            {
                break;
            }
            sqlString.append(AND);
        }

        return sqlString.toString();
    }
    
    /**
     * Loads every row of the child template whose up foreign key points at pc, builds a structure
     * from each row with loadFromRow and appends it to pc; a null pc loads nothing. loadFromRow in
     * turn calls loadChildren, so the whole subtree below pc is read.
     */
    private void loadChildren(Structure pc, StructureTemplate child)
    {
        StringBuffer sqlString = new StringBuffer();
        DbResultSet rs;
        String sqlString1;                
        
        if (pc != null)
        {
            sqlString.append(getSqlLoad(child));
            sqlString.append(getUpWhereClause(pc.
                getStructureTemplate().
                getName(), pc.
                getPrimaryKey()));
            sqlString1 = sqlString.toString();
            rs = dbq.perform(sqlString1);            
            while (rs.next())
            {
                Structure containerChild;
                child.getSchema().createStructure(child.getName(),CORE_INSTANCE_ID);
                containerChild = loadFromRow(rs, child);
                pc.appendPropertyContainer(containerChild);                
            }
            rs.close();
        }
    }
    
    /**
     * Builds one structure from the current row, then follows the template's down relations to
     * load and append the structure each one points at. Finally it loads the children of every
     * child template whose up relation is named after this template. Any exception is printed and
     * logged, and the possibly partly filled structure is still returned.
     */
    private Structure loadFromRow(DbResultSet rs, StructureTemplate child)
    {
        Structure pc = null;        
        try
        {                
            pc = child.getSchema().createStructure(child.getName(),CORE_INSTANCE_ID);
            initialize(rs, pc);
            
            // If some of the Foreign keys are pointing to a foreign template, we try to
            // find them
            
            for (Iterator i = child.getRelations().values().iterator() ; i.hasNext(); )
            {                
                Relation tempRelation = (Relation)i.next();
                if(tempRelation.getDirection().equals("down"))
                {
                    // Only the first foreign-key template of each down relation is read.
                    ForeignKeyTemplate tempFKTempl = (ForeignKeyTemplate) tempRelation.getContainerIterator().next();
                    Iterator iter3 = tempFKTempl.getPropertyIterator();             
                    String parentTableName = null;
                    PrimaryKey parentPk = null;
                    String propName, propType;
                    boolean isFirst = true;
                    int firstLength = 0;
                    boolean parentFound = false;
                    
                    while (iter3.hasNext())
                    {
                        propName = ((Property) iter3.next()).getPropertyInfo().getName();
                        
                        if(isFirst)
                        {
                            // the first column holds the parent's type name
                            isFirst = false;
                            // The prefix length lets the later column names be mapped back to key
                            // property names.
                            firstLength = propName.length();
                            // A NULL type column means the relation points nowhere, so the
                            // remaining columns are skipped.
                            parentTableName = rs.getString(propName);
                            
                            if(parentTableName != null)
                            {                                
                                // The stored text must name a template of this schema; that
                                // template's key is cloned and then filled from the following
                                // columns.
                                parentPk = (PrimaryKey) child.getSchema().getStructureTemplate(parentTableName)
                                    .getPrimaryKey().clone();
                                parentFound = true;
                            }
                        }
                        else if (parentFound)
                        {
                            // the column name is the first column's name followed by
                            // the key name with its first letter capitalized
                            int length = propName.length();
                            // E.g. a first column book of length 4 and a column bookId give the
                            // key name id: the character after the prefix is lowercased and the
                            // rest is kept.
                            Property p1 = parentPk.getProperty(propName.substring(firstLength, firstLength + 1).toLowerCase()
                                + propName.substring(firstLength + 1, length));
                            propType = p1.getPropertyInfo().getType().intern();
                            // Multi-valued key parts read their values from PROP_ARRAY, as in
                            // initialize.
                            if (p1.getPropertyInfo().getCount() > 1)
                            {
                                int lookupId = rs.getInt(propName);
                                PreparedStatement propArraySelect = SchemaTable.getInstance().getPropArrayTable()
                                    .getSelectStatement(p1.getPropertyInfo().getType());
                                propArraySelect.setInt(1, lookupId);
                                ResultSet result = propArraySelect.executeQuery();
                                int k = 0;
                                while (result.next())
                                {
                                    if (propType == AUTONUMBER)
                                    {
                                        ((AutoNumber) p1).loadValue(result.getString(3), k);
                                    }
                                    else
                                    {
                                        p1.setValue(result.getString(3), k);
                                    }
                                    k++;
                                }
                            }
                            else if (propType == AUTONUMBER)
                            {
                                ((AutoNumber) p1).loadValue(rs.getString(propName));
                            }
                            else
                            {
                                p1.setValue(rs.getString(propName));
                            }
                        }
                    }
                    if(parentFound)
                    {                            
                        // The related structure is loaded in full, with its own relations and
                        // children, and appended to pc.
                        Structure parentNode = load(parentPk,child.getSchema().getStructureTemplate(parentTableName));
                        pc.appendPropertyContainer(parentNode);
                    }
                }
            }                                                           
            //load all and for type load down
            Iterator iter5;
            Relation tempRelation;
            for (Iterator itTemp= child.getContainerIterator();itTemp.hasNext();)
            {
                StructureTemplate tempCont = (StructureTemplate) itTemp.next();                                
                iter5 = tempCont.getRelations().values().iterator();
                while (iter5.hasNext())
                {
                    tempRelation = (Relation)iter5.next();
                    // A child template belongs under this one when it has an up relation named
                    // after this template.
                    if (tempRelation.getName().equals(pc.getStructureTemplate().getName()) && tempRelation.getDirection().equals("up"))
                    {                            	                           
                        // This recurses through loadChildren into loadFromRow for each child row.
                        loadChildren(pc, tempCont);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.write(
                "Exception in load" + e.getMessage(),
                "level=error");
        }
        return pc;
    }

    /**
     * Runs the key lookup on the template's table and builds the structure from the first row
     * only; a null key or no matching row gives null.
     */
    protected 
    Structure load(PrimaryKey parentName, StructureTemplate parent)
    {
        StringBuffer sqlString = new StringBuffer();
        Structure pc = null;

        if (parentName != null)
        {
            sqlString.append(getSqlLoad(parent));
            sqlString.append(getThisWhereClause(parentName));

            String localString1 = sqlString.toString();
            DbResultSet rs = dbq.perform(localString1);
            
            while (rs.next())
            {
                // loadFromRow reads the full subtree of the row found.
                pc = loadFromRow(rs, parent);
                
                break;//Should have only one
            }
            rs.close();
        }
        //Return the load PropertyContainer
        return pc;
    }
    
    /**
     * Loads a whole tree by the root's NAME: the name lookup fills the key, the key lookup builds
     * the tree with all its relatives, and reorderChildren then applies STRUCTURE_ORDER, which
     * needs the children already loaded.
     */
    public Structure load(Schema schema, String fileName)
    {
        Structure returnVal = null;
        
        StructureTemplate parentName = schema.getRoot();        
        // A null key, e.g. for an unknown name, makes the next load return null and skips
        // reordering.
        PrimaryKey primaryKey = load(fileName,parentName);        //this finds the parent in db
        
        returnVal = load(primaryKey, parentName);

        //To implement Order for the 1.* relationship
        if (returnVal != null)
        {
            reorderChildren(returnVal);
        }
        
        return returnVal;
    }
    
    /**
     * Finds the child of the given type whose id equals the given id.
     */
    private Structure getStructure(String type,String id, PropertyContainer parentNode)
    {
        // Returns the first child of the given type whose id key value equals id as text, or null
        // when none matches; children without an id key property never match.
        boolean pcFound = false;
        Structure relativeNode = null;
        Property tempProp;
        Iterator iter;
            
        // Only children of the requested type are searched.
        iter = parentNode.getContainerIteratorByType(type);
                    
        for (; iter.hasNext() && !pcFound; )
        {
            Structure candidate = (Structure)iter.next();
            PrimaryKey key = candidate.getPrimaryKey();
           
            tempProp = key.getProperty("id");
            
            if ((tempProp != null) && (tempProp.getValue().equals(id)))
            {
                relativeNode = candidate;
                pcFound = true;
            }
        }
        
        return relativeNode;
    }
    
    /**
     * Finds the parent Structure of the given type.
     */
    private Structure getRelative(String type, PropertyContainer pc)
    {
        // Walks pc's parents and returns the first Structure whose type equals type; parents that
        // are not Structures are skipped, and null means no match.
        Iterator iter;
        PropertyContainer tempParent = null;
        Structure relativeNode = null;
        
        iter = pc.getParentIterator();                  
        while (iter.hasNext())
        {
            tempParent = (PropertyContainer) iter.next();
            if (tempParent instanceof Structure)
            {
                relativeNode = (Structure) tempParent;
                if (relativeNode.getType().equals(type))
                {
                    break;
                }
                else
                {
                    relativeNode = null;
                }
            }
        }

        return relativeNode;
    }
    
    /**
     * True when every key property is named id, which also holds for an empty key.
     */
    private boolean isIdKey(Structure pc)
    {
        boolean onlyId=true;
        Property p=null;
        Iterator iter;

        for(iter =  pc.getPrimaryKey().getPropertyIterator();        iter.hasNext();)
        {
            p=(Property)iter.next();
            if(!(p.getPropertyInfo().getName().equals(ID)))
            {
                onlyId=false;
            }
        }

        return onlyId;
    }
    
    /**
     * Creates the schema_template table when tableExists does not find it, then prepares the
     * INSERT; a create result of zero or less is logged, but the INSERT is still prepared.
     */
    private PreparedStatement setupTable(StructureTemplate pc)
    {
        StringBuffer tableName;
        PreparedStatement pPstmt;
        
        // Same table naming as every other statement: schema name, underscore, template name.
        tableName = new StringBuffer(pc.getSchema().getName() + "_" + pc.getName());
        
        //check for the existence of the table in the database
        if (!tableExists(tableName.toString()))
        {
            String sql;
            int result = -1;
            sql = getSqlCreate(pc);
            result = db.perform(sql);                        
            if (result<=0)
            {
                Log.write(
                "Could not create database table "+(tableName)+" , createResult= "+result, "level=message");
            }
        }
        pPstmt = makeSqlInsert(pc);
        return pPstmt;
    }

    /**
     * Runs once per template name, so a second call for the same name keeps the first statement;
     * the cache is keyed by template name alone, which is also how store looks it up.
     */
    public void setup(StructureTemplate pc)
    {
        if(!(tmplNamePreparedStmtMap.containsKey(pc.getName())))
        {
            PreparedStatement pStmt = setupTable(pc);            
            tmplNamePreparedStmtMap.put(pc.getName(),pStmt);
        }
    }

    // Windowing support

    public void setupForWindowing(StructureTemplate pc)
    {
        // Recreates the WD table, prepares its INSERT, binds the template's default values and
        // caches the statement; binding the defaults also records the parameter count in tmplPKid.
        if (!(tmplNamePreparedStmtMapForWindowing.containsKey(pc.getName())))
        {
            PreparedStatement pStmt = setupTableForWindowing(pc);
            populateSqlInsertForWindowingWithDefaults(pStmt,pc);
            tmplNamePreparedStmtMapForWindowing.put(pc.getName(),pStmt);
        }
    }

    /**
     * Builds CREATE TABLE schema_template with the key columns marked NOT NULL, then the
     * properties, then the foreign-key columns of every container of every relation, closed by a
     * primary key over the key columns. E.g. key id and property title give CREATE TABLE lib_book
     * (id <type> NOT NULL , title <type>, CONSTRAINT lib_book_PK PRIMARY KEY (id)). Multi-valued
     * columns are INT because they hold a PROP_ARRAY id.
     */
    private String getSqlCreate(StructureTemplate pc)
    {
        StringBuffer sql = new StringBuffer("CREATE TABLE ");
        StringBuffer constraint = new StringBuffer(", CONSTRAINT ");
        Iterator iter;
        Property p;
        String tempName;
        
        constraint.append(pc.getSchema().getName()).append("_");
        constraint.append(pc.getName()).append("_PK ").append("PRIMARY KEY (");
        
        sql.append(pc.getSchema().getName()).append("_");
        sql.append(pc.getName()).append(" (");

        iter = pc.getPrimaryKey().getPropertyIterator();
        p = null;
        
        while(true)
        {
            p = (Property)iter.next();
            tempName = p.getPropertyInfo().getName();
            sql.append(tempName);
            constraint.append(tempName);
            if (p.getPropertyInfo().getCount()>1)
            {
                Log.write(p.getPropertyInfo().getName()+" has Count > 1 ******","");
                sql.append(" ").append("INT");
            }
            else
            {
                sql.append(" ").append(p.getSqlType());
            }
            sql.append(" NOT NULL ");
            if(!iter.hasNext())
            {
                break;
            }
            sql.append(", ");
            constraint.append(", ");
        }
        
        //Add the list of properties to the sql string
        Property prop;
        
        for (iter = pc.getPropertyIterator(); iter.hasNext();)
        {
            prop = (Property) iter.next();
            sql.append(", ");
            sql.append(prop.getPropertyInfo().getName());
            if (prop.getPropertyInfo().getCount()>1)
            {
                Log.write(prop.getPropertyInfo().getName()+" has Count > 1 ******","");
                sql.append(" ").append("INT");
            }
            else
            {
                sql.append(" ").append(prop.getSqlType());
            }
        }

        //Prepare the structure of the columns that will store the foreign keys info
        
        Relation tempRelation;
        Property tempProp;
        
        // Each relation container must have at least one property, since next() is called before
        // hasNext().
        for(Iterator i2 = pc.getRelations().values().iterator(); i2.hasNext();)
        {
            tempRelation = (Relation)i2.next();
            
            for(Iterator i3 = tempRelation.getContainerIterator(); i3.hasNext();)
            {
                PropertyContainer tempPC = (PropertyContainer)i3.next();
                Iterator pci=tempPC.getPropertyIterator();

                while(true)
                {
                    tempProp = (Property)pci.next();
                    sql.append(", ");
                    sql.append(tempProp.getPropertyInfo().getName());

                    if (tempProp.getPropertyInfo().getCount()>1)
                    {
                        Log.write(tempProp.getPropertyInfo().getName()+" has Count > 1 ******","");
                        sql.append(" ").append("INT");
                    }
                    else
                    {
                        sql.append(" ").append(tempProp.getSqlType());
                    }

                    if (!pci.hasNext())
                    {
                        break;
                    }
                }
            }
        }
        
        // The constraint text ends with the key column list, so the two closing parentheses close
        // that list and then the column list.
        sql.append(constraint.toString());
        sql.append("))");
        
        return sql.toString();
    }
    
    /**
     * Looks the name up case-insensitively. It is uppercased, passed lowercased to getTables when
     * the database stores identifiers in lower case, and compared with each returned TABLE_NAME
     * after uppercasing. An SQLException gives false.
     */
    private boolean tableExists(String tableName)
    {
        boolean result = false;
        String[] args=new String[1];
       
        ResultSet tr=null;
        tableName=tableName.toUpperCase();
        
        args[0]="TABLE";
        
        try
        {
            DatabaseMetaData md = dbc.getConnection().getMetaData();
            tr = md.getTables(null,null,md.storesLowerCaseIdentifiers() ? tableName.toLowerCase() : tableName, args);
        
            if (tr != null)
            {
                while(tr.next())
                {
                    String name = tr.getString("TABLE_NAME");
                    name = name.toUpperCase();
                    if(tableName.equals(name))
                    {
                        result = true;
                    }
                }
            }
            tr.close();
        }
        catch (SQLException e)
        {
            Log.write("Exception occurred in tableExists: "+e.getErrorCode(),"level=error");
        }
        return result;
    }
    
    /**
     * Lists the template properties, then the key properties, then each relation's foreign-key
     * columns, with one ? per column; this is the order populateSqlInsert binds. flag records that
     * properties were written, so the comma before the key columns is added only when both lists
     * are non-empty. E.g. INSERT INTO lib_book (title, id, shelf, shelfid) VALUES (?, ?, ?, ?).
     * Returns null when preparing fails.
     */
    private PreparedStatement makeSqlInsert(StructureTemplate pc)
    {
        boolean flag = false;
        StringBuffer besType1 = new StringBuffer();
        StringBuffer besType2 = new StringBuffer();
        StringBuffer buffer = new StringBuffer("INSERT INTO ");
        Iterator iter;
        String localString = null;
        Property prop = null;
        
        //************** initialize building of VALUES (fields,...) ...
        for (iter = pc.getPropertyIterator(); iter.hasNext();)
        {
            flag = true;
            prop = (Property) iter.next();
            besType1.append(prop.getPropertyInfo().getName());
            besType2.append("?");
            if (!iter.hasNext())
            {
                break;
            }
            besType1.append(", ");
            besType2.append(", ");
        }

        //Keys in the primary key container
        
        PrimaryKey primKey = pc.getPrimaryKey();
        
        iter=primKey.getPropertyIterator();

        //By default add a comma if "count of previous lists > 0" and count of current list >0

        if ((iter.hasNext()) && flag)
        {
            besType1.append(", ");
            besType2.append(", ");
        }
        
        while (iter.hasNext())
        {
            besType1.append(((Property) iter.next()).getPropertyInfo().getName());
            besType2.append("?");

            if (!iter.hasNext())
            {
                break;
            }
            besType1.append(", ");
            besType2.append(", ");
        }
        
        Relation tempRelation;

        if (pc.getRelations() != null)
        {
            for (Iterator i2 = pc.getRelations().values().iterator()        ; i2.hasNext();)
            {
                tempRelation = (Relation)i2.next();                
                // foreign key columns of the first container of the relation
                Iterator i4 = ((PropertyContainer) tempRelation.getContainerIterator().next()).getPropertyIterator();
                Property p1 = (Property) i4.next();
                // Each relation's columns are preceded by a comma, so they assume at least one
                // property or key column before them.
                if (p1 != null)
                {
                    besType1.append(", ");
                    besType2.append(", ");
                    besType1.append(p1.getPropertyInfo().getName());
                    besType2.append("?");
                    while (i4.hasNext())
                    {
                        String name1 = ((Property) i4.next()).getPropertyInfo().getName();
                        besType1.append(", ");
                        besType2.append(", ");
                        besType1.append(name1);
                        besType2.append("?");
                    }
                }
            }
        }

        buffer.append(pc.getSchema().getName());
        buffer.append("_");
        buffer.append(pc.getName());    
        buffer.append(" (").append(besType1.toString());
        buffer.append(") VALUES (").append(besType2.toString()).
            append(")");
		
        localString = buffer.toString();    
        Connection conn = dbc.getConnection();
        PreparedStatement pPstmt = null;

        try {
            pPstmt = conn.prepareStatement(localString);
        }
        catch (SQLException e) {
            Log.write("SQL Exception in StructureTemplate.makeSqlInsert()","level=error");
            e.printStackTrace();
        }
        if (pPstmt==null)
        {
            Log.write("Statement is NULL","level=error");
        }

        return pPstmt;
    }

    /**
     * Reads all root rows ordered by sortColumn, Name by default, and returns one flat container
     * per row. Each container holds the schemaName property first, then the row's properties, then
     * the key property if it is not already present. Copying a row's properties stops at the first
     * failed append; a failed key append ends the row loop after that entry is added, and is
     * logged.
     */
    public Iterator getStoredEntryIterator(String sortColumn, Schema schema)
    {
        List entries = new ArrayList();
        DbQuery query = new DbQuery(dbc);
        String rootName = schema.getRoot().getName();
        if (sortColumn == null)
        {
            sortColumn = "Name";
        }
        DbResultSet rs = query.perform("SELECT * FROM " + schema.getName() + "_" + rootName
            + " ORDER BY " + sortColumn + " ASC");
        new FullPropertyContainer();
        TextString schemaNameProp = new TextString(AbstractProperty.createValidPropertyInfo("schemaName", TEXTSTRING, 1,
            true, schema.getName(), null, null));
        boolean success = true;
        while (rs.next() && success)
        {
            // Each row is read into a fresh root structure with instance id -1 before its
            // properties are copied.
            PropertyContainer stored = new FullStructure(schema.getRoot(), -1);
            initialize(rs, stored);
            Iterator propIt = stored.getPropertyIterator();
            PropertyContainer entry = new FullPropertyContainer();
            // the entry holds the schema name, the stored properties and the key
            for (boolean appended = entry.appendProperty(schemaNameProp); propIt.hasNext() && appended;
                appended = entry.appendProperty((Property) propIt.next()))
            {
            }
            // the key is appended unless the stored properties held it already
            Property key = stored.getPrimaryKey().getProperty();
            // containsProperty short-circuits, so the key is appended only when it is missing, and
            // success turns false only when that append fails.
            success = entry.containsProperty(key.getPropertyInfo().getName()) || entry.appendProperty(key);
            entries.add(entry);
        }
        if (!success)
        {
            Log.write("appendProperty() failed in Schema :: getStoredEntryIterator()", "level=error");
        }
        rs.close();
        return entries.iterator();
    }

    /**
     * Prepares the four STRUCTURE_ORDER statements on the current connection; a failure is logged
     * and leaves that field null.
     */
    private void buildStatements()
    {
        StringBuffer sql = new StringBuffer("SELECT ParentType, ChildType, ParentId, ChildId,");
        sql.append(" ChildOrder FROM STRUCTURE_ORDER WHERE ");
        sql.append("ParentType = ").append("?").append(AND);
        sql.append("ChildType = ").append("?").append(AND);
        sql.append("ParentId = ").append("?").append(AND);
        sql.append("ChildId = ").append("?");
        Connection conn = dbc.currentConnection;
        try
        {
            orderExistsQuery = conn.prepareStatement(sql.toString());
        }
        catch (SQLException e)
        {
            Log.write("SQL Exception in Schema.buildStatements, orderExistsQuery", "level=error");
            e.printStackTrace();
        }

        // The childType and childId columns are read back by getOrderedChildTypeAndId through
        // CHILD_TYPE and CHILD_ID.
        StringBuffer childrenSql = new StringBuffer("SELECT childType, childId FROM STRUCTURE_ORDER WHERE ");
        childrenSql.append("parentType = ? AND parentId = ?");
        childrenSql.append(" ORDER BY childOrder");
        try
        {
            orderChildrenQuery = conn.prepareStatement(childrenSql.toString());
        }
        catch (SQLException e)
        {
            Log.write("SQL Exception in Schema.buildStatements, queryChildString", "level=error");
            e.printStackTrace();
        }

        StringBuffer insertSql = new StringBuffer("INSERT INTO STRUCTURE_ORDER (");
        insertSql.append("ParentType, ChildType, ParentId, ChildId, ChildOrder ");
        insertSql.append(" ) VALUES (");
        insertSql.append("?").append(", ").append("?").append(", ");
        insertSql.append("?").append(", ").append("?").append(", ");
        insertSql.append("?").append(")");
        try
        {
            orderInsert = conn.prepareStatement(insertSql.toString());
        }
        catch (SQLException e)
        {
            Log.write("SQL Exception in Schema.buildStatements, orderInsert", "level=error");
            e.printStackTrace();
        }

        // Removes one parent–child order entry; deleteFromDatabase binds the same names and keys
        // that storeOrder inserted.
        String deleteSql = "DELETE FROM STRUCTURE_ORDER WHERE ParentType = ? AND ChildType = ? AND ParentId = ? AND ChildId = ?";
        try
        {
            orderDelete = conn.prepareStatement(deleteSql);
        }
        catch (SQLException e)
        {
            Log.write("SQL Exception in Schema.buildStatements, orderDelete", "level=error");
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the root table has a row with this NAME; with no connection, the answer is
     * false without a query.
     */
    public boolean exists(String name, Schema schema)
    {
        boolean found = false;
        if (dbc != null)
        {
            DbQuery query = new DbQuery(dbc);
            Log.write("Schema.exists: SELECT * FROM " + schema.getName() + "_" + schema.getRoot().getName()
                + " WHERE NAME = " + name, "level=SQL");
            // The name is quoted with inner quotes doubled.
            DbResultSet rs = query.perform("SELECT * FROM " + schema.getName() + "_" + schema.getRoot().getName()
                + " WHERE NAME = " + SINGLE_QUOTE + escapeQuotes(name) + SINGLE_QUOTE);
            if (rs.next())
            {
                found = true;
            }
            rs.close();
        }
        return found;
    }

    /**
     * Returns the highest id stored in the table, or "0" if it is empty.
     */
    public String getDefaultIdValueForPK(String schemaName, String templateName)
    {
        // Takes the first row of ORDER BY id DESC, so the result follows the id column's own
        // ordering.
        String id = "0";
        StringBuffer sql = new StringBuffer("SELECT id FROM " + schemaName + "_" + templateName + " ORDER BY id DESC");
        DbResultSet rs = dbq.perform(sql.toString());
        if (rs.next())
        {
            id = rs.getString("id");
        }
        rs.close();
        return id;
    }

    /**
     * Updates or inserts the container and, recursively, its children.
     */
    public boolean storeRecursively(PropertyContainer pc, double count)
    {
        // Upserts by a single key. An existing row is updated, with nothing to update counting as
        // success; otherwise a literal INSERT must report one row. Each child is then stored the
        // same way, stopping at the first failure. Any exception is printed, and the success
        // reached so far is returned. count is incremented per child as in store, but no order
        // entry is written.
        boolean success = false;
        try
        {
            if (existsModified(dbq, pc))
            {
                String sqlUpdate = getSqlUpdateModified(pc);
                if (sqlUpdate == null)
                {
                    success = true;
                }
                else
                {
                    int result = db.perform(sqlUpdate);
                    Log.write("Update result = " + result + ", Success = " + DbAction.ACTION_SUCCESS, "level=debug");
                    if (result == DbAction.ACTION_SUCCESS)
                    {
                        success = true;
                    }
                }
            }
            else
            {
                String sqlInsert = getSqlInsertModified(pc);
                // The literal INSERT must affect exactly one row, while the update is compared
                // with ACTION_SUCCESS.
                if (db.perform(sqlInsert) == 1)
                {
                    success = true;
                }
            }

            for (Iterator ci = pc.getContainerIterator(); ci.hasNext() && success;)
            {
                count++;
                // Children must be Structures; each recursion repeats the upsert for its own
                // subtree.
                PropertyContainer tempPC = (Structure) ci.next();
                String tempPCName = tempPC.getName();
                success = storeRecursively(tempPC, count);
                if (success)
                {
                    Log.write("store of " + tempPCName + " PASS!", "level=debug");
                }
                else
                {
                    Log.write("store of " + tempPCName + " FAIL!", "level=debug");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Loads a single structure, without its relatives, and converts it
     * with createWSFromStructure.
     */
    public Structure loadNonRecursiveNew(PrimaryKey pk, StructureTemplate tmpl, int instanceId)
    {
        // Unlike load, this reads only the structure's own row, with no relations or children. It
        // creates the structure under instanceId and returns the createWSFromStructure conversion,
        // or null when pk is null or no row matches.
        StringBuffer sqlString = new StringBuffer();
        Structure pc = null;
        if (pk != null)
        {
            sqlString.append(getSqlLoad(tmpl));
            sqlString.append(getThisWhereClause(pk));
            DbResultSet rs = dbq.perform(sqlString.toString());
            if (rs.next())
            {
                Structure loaded = tmpl.getSchema().createStructure(tmpl.getName(), instanceId);
                initialize(rs, loaded);
                pc = tmpl.getSchema().createWSFromStructure(loaded);
            }
            rs.close();
        }
        return pc;
    }

    /**
     * Builds the UPDATE of all non-key properties, or null if there is nothing to update.
     */
    private String getSqlUpdateModified(PropertyContainer pc)
    {
        // Sets every non-key property: multi-valued ones get a newly stored PROP_ARRAY id,
        // VARCHAR-typed ones a quoted value with quotes doubled, and others the raw value. E.g.
        // key id 5 with a VARCHAR title A and a numeric count 3 gives UPDATE lib_book SET title =
        // 'A',count = 3 WHERE id = 5;. Returns null when the key is the only property; the
        // property iterator must not be empty.
        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(pc.getStructureTemplate().getSchema().getName()).append("_").append(pc.getType())
            .append(" SET ");
        StringBuffer setValue = new StringBuffer();
        String keyName = pc.getPrimaryKey().getKeyName();
        Iterator it = pc.getPropertyIterator();
        while (true)
        {
            Property prop = (Property) it.next();
            // When the key is the last property, the loop falls through to break, leaving the
            // comma from the previous property, which is removed below.
            if (prop.getPropertyInfo().getName().equals(keyName))
            {
                // the key column is not updated
                if (it.hasNext())
                {
                    continue;
                }
            }
            else
            {
                setValue.append(prop.getPropertyInfo().getName());
                if (prop.getPropertyInfo().getCount() > 1)
                {
                    int rowId = storePropertyArray(prop);
                    setValue.append(EQUAL_SIGN).append(rowId);
                }
                else if (prop.getSqlType().startsWith("VARCHAR"))
                {
                    setValue.append(EQUAL_SIGN).append(SINGLE_QUOTE).append(escapeQuotes(prop.getValue())).append(SINGLE_QUOTE);
                }
                else
                {
                    setValue.append(EQUAL_SIGN).append(prop.getValue());
                }
                if (it.hasNext())
                {
                    setValue.append(",");
                    continue;
                }
            }
            break;
        }
        if (setValue.length() == 0)
        {
            return null;
        }
        // drop a trailing separator
        if (setValue.length() > 0 && setValue.charAt(setValue.length() - 1) == ',')
        {
            setValue.deleteCharAt(setValue.length() - 1);
        }
        StringBuffer whereClause = new StringBuffer(WHERE);
        whereClause.append(pc.getPrimaryKey().getKeyName()).append(EQUAL_SIGN);
        // The WHERE clause uses the single key property, quoted when it is a TextString.
        if (pc.getPrimaryKey().getProperty().getPropertyInfo().getType().equals(TEXTSTRING))
        {
            whereClause.append(SINGLE_QUOTE).append(escapeQuotes(pc.getPrimaryKey().getKeyValue())).append(SINGLE_QUOTE);
        }
        else
        {
            whereClause.append(pc.getPrimaryKey().getKeyValue());
        }
        whereClause.append(";");
        sql.append(setValue.toString()).append(whereClause.toString());
        return sql.toString();
    }

    /**
     * Single-key lookup on getKeyName and getKeyValue that quotes TextString keys, e.g. SELECT *
     * FROM lib_book WHERE id=5;. Unlike exists, several matches still count as found.
     */
    private boolean existsModified(DbQuery dbQuery, PropertyContainer pc)
    {
        boolean found = false;
        StringBuffer sql = new StringBuffer("SELECT * FROM ");
        sql.append(pc.getStructureTemplate().getSchema().getName());
        sql.append("_");
        sql.append(pc.getType()).append(WHERE);
        PrimaryKey pk = pc.getPrimaryKey();
        String keyName = pk.getKeyName();
        String keyValue = pk.getKeyValue();
        if (pk.getProperty().getPropertyInfo().getType().equals(TEXTSTRING))
        {
            keyValue = SINGLE_QUOTE + escapeQuotes(keyValue) + SINGLE_QUOTE;
        }
        sql.append(keyName).append("=").append(keyValue).append(";");
        DbResultSet rs = dbQuery.perform(sql.toString());
        if (rs.next())
        {
            found = true;
        }
        rs.close();
        return found;
    }

    /**
     * Columns come only from pc's property iterator, so the key column is written only if it is
     * one of those properties; values follow the same rules as getSqlUpdateModified. E.g. a
     * numeric id 5 and a VARCHAR title A give INSERT INTO lib_book(id,title) VALUES (5,'A');.
     */
    private String getSqlInsertModified(PropertyContainer pc)
    {
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        sql.append(pc.getStructureTemplate().getSchema().getName()).append("_").append(pc.getType());
        StringBuffer columns = new StringBuffer("(");
        StringBuffer values = new StringBuffer("(");
        Iterator it = pc.getPropertyIterator();
        while (it.hasNext())
        {
            Property prop = (Property) it.next();
            columns.append(prop.getPropertyInfo().getName());
            if (prop.getPropertyInfo().getCount() > 1)
            {
                values.append(storePropertyArray(prop));
            }
            else if (prop.getSqlType().startsWith("VARCHAR"))
            {
                values.append(SINGLE_QUOTE).append(escapeQuotes(prop.getValue())).append(SINGLE_QUOTE);
            }
            else
            {
                values.append(prop.getValue());
            }
            if (it.hasNext())
            {
                columns.append(",");
                values.append(",");
            }
        }
        columns.append(")");
        values.append(")");
        sql.append(columns.toString()).append(" VALUES ").append(values.toString()).append(";");
        return sql.toString();
    }

    /**
     * Uses the table WD<template>, with no schema prefix. Every property gets a column followed by
     * a comma, and the single key property comes last, so its parameter index is the property
     * count plus one; e.g. INSERT INTO WDbook (title, name, id) VALUES (?, ?, ?).
     */
    private PreparedStatement makeSqlInsertForWindowing(StructureTemplate pc) {

        StringBuffer besType1 = new StringBuffer();
        StringBuffer besType2 = new StringBuffer();
        StringBuffer buffer = new StringBuffer("INSERT INTO ");
        Iterator iter;
        Property p;

        //************** initialize building of VALUES (fields,...) ...
        for(iter = pc.getPropertyIterator();iter.hasNext();)
        {
            p = (Property)iter.next();
            besType1.append(p.getPropertyInfo().getName());
            besType2.append("?");
            besType1.append(", ");
            besType2.append(", ");
        }

        besType1.append(pc.getPrimaryKey().getProperty().getPropertyInfo().getName());        
        besType2.append("?");

        buffer.append("WD");
        buffer.append(pc.getName()).append(" (").append(besType1.toString());
        buffer.append(") VALUES (").append(besType2.toString()).
            append(")");
	    
        String localString = buffer.toString();
        Connection conn = dbc.getConnection();
        PreparedStatement pPstmt = null;
        try {
            pPstmt = conn.prepareStatement(localString);
        }
        catch (SQLException e) {
            Log.write("SQL Exception in StructureTemplate.makeSqlInsert()","level=error");
            e.printStackTrace();
        }
        if (pPstmt==null){
            Log.write("Statement is NULL","level=error");
        }
        return pPstmt;
    }

    /**
     * Drops any existing WD table before creating it again, so rows stored earlier are discarded
     * each time this runs.
     */
    private PreparedStatement setupTableForWindowing(StructureTemplate pc) {
        StringBuffer tableName;
        int result = -1;
        PreparedStatement pPstmt;

        tableName = new StringBuffer("WD");
        tableName.append(pc.getName());

        //check for the existence of the table in the database

        if (tableExists(tableName.toString())) {

            //delete table
            StringBuffer sql = new StringBuffer("DROP TABLE ");
            sql.append(tableName).append(";");
            result = db.perform(sql.toString());
        }

        String sql = getSqlCreateForWindowing(pc);

        // The drop result is overwritten here; only the create result is checked.
        result = db.perform(sql);

        if (result<=0) {
            Log.write("Could not create database table "+(tableName)+" , createResult= "+result, "level=message");
        }

        pPstmt = makeSqlInsertForWindowing(pc);
        return pPstmt;
    }

    /**
     * E.g. key id and property title give CREATE TABLE WDbook (id <type> NOT NULL , title <type>,
     * CONSTRAINT WDbook_PK PRIMARY KEY (id)); the key is the single property from
     * getPrimaryKey().getProperty().
     */
    private String getSqlCreateForWindowing(StructureTemplate pc)
    {
        StringBuffer sql = new StringBuffer("CREATE TABLE WD");
        StringBuffer constraint = new StringBuffer(", CONSTRAINT ");
        Iterator iter;
        Property p;

        constraint.append(("WD")+ pc.getName()).append("_PK ").append("PRIMARY KEY (");
        sql.append(pc.getName()).append(" (");

        p = pc.getPrimaryKey().getProperty();
        sql.append(p.getPropertyInfo().getName());
        constraint.append(p.getPropertyInfo().getName());
        sql.append(" ").append(p.getSqlType());
        sql.append(" NOT NULL ");

        //Add the list of properties to the sql string
        Property prop;
        for(iter = pc.getPropertyIterator();iter.hasNext();)
        {
            prop = (Property)iter.next();
            sql.append(", ");
            sql.append(prop.getPropertyInfo().getName());
            if (prop.getPropertyInfo().getCount()>1)
            {
                Log.write(prop.getPropertyInfo().getName()+" has Count > 1 ******","");
                sql.append(" ").append("INT");
            }
            else
            {
                sql.append(" ").append(prop.getSqlType());
            }
        }

        sql.append(constraint.toString());

        sql.append("))");

        return sql.toString();
    }

    /**
     * Prepares a new WD insert on each call, binds the template defaults for every column and then
     * overwrites them with pc's non-default values. It then deletes any row with the same key and
     * inserts. The defaults call must come first, because it stores the parameter count that
     * populateSqlInsertForWindowing uses to place the key. Both statements are closed before
     * returning.
     */
    public boolean storeStructure(PropertyContainer pc) {
        boolean success = false;
        PreparedStatement pstmt;
        StructureTemplate pc1 = pc.getStructureTemplate();
        pstmt = makeSqlInsertForWindowing(pc1);
        // Handle columns with default values - Windowing
        populateSqlInsertForWindowingWithDefaults(pstmt,pc1);

        if (populateSqlInsertForWindowing(pstmt,pc))
        {
            PreparedStatement delete = null;
            try 
            {
                // a structure stored before is replaced by this store
                Property key = pc.getPrimaryKey().getProperty();
                // Prepared here on each call and closed in finally, whether or not the delete
                // succeeds.
                delete = dbc.getConnection().prepareStatement("DELETE FROM WD" + pc1.getName()
                    + WHERE + key.getPropertyInfo().getName() + " = ?");
                key.fillPreparedStatement(delete, 1);
                // Deleting first replaces a stored row with the same key, which the WD primary key
                // would otherwise reject.
                delete.executeUpdate();
                pstmt.executeUpdate();
                success = true;
                Log.write("Inserted "+pc.getName()+" into DB using PrepareStatement","level=bind");
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                Log.write("Exception in PrepareStatement execute in storeStructure","level=error");
            }
            finally
            {
                closeStatement(delete);
            }
        }
        closeStatement(pstmt);
        return success;
    }

    /**
     * Binds the k-th value of getNonDefaultPropertyIterator at parameter k; null entries are
     * skipped but still consume their index. It then binds the key at the position recorded in
     * tmplPKid plus one. tmplPKid must already hold an entry for this template, or
     * Integer.parseInt(null) throws NumberFormatException. The returned result reflects only the
     * key bind.
     */
    private boolean populateSqlInsertForWindowing(PreparedStatement pPstmt, PropertyContainer pc)
    {
        int i = 0;
        boolean success = true;
        Property tempProp;

        for (Iterator iter = pc.getNonDefaultPropertyIterator();
            iter.hasNext() && success;
            )
        {
            i++;
            tempProp = (Property) iter.next();
            if (tempProp != null)
            {
                if (tempProp.getPropertyInfo().getCount()>1)
                {
                    success = fillPreparedStmtWithId(pPstmt, i, storePropertyArray(tempProp));
                }
                else
                {
                    success = tempProp.fillPreparedStatement(pPstmt, i);
                }
            }
        }

        // the key parameter follows the non-key parameters
        int nameId = Integer.parseInt(((String)tmplPKid.get(pc.getStructureTemplate().getName()))) + 1;
        
        success = pc.getPrimaryKey().getProperty().fillPreparedStatement(pPstmt, nameId);
        
        return success;
    }

    /**
     * Reads the WD row whose key column equals the key value, always compared as quoted text with
     * quotes doubled. It adds to pc a clone of every template property except name, carrying that
     * row's column value. With no row, each clone gets null instead.
     */
    public void loadProperty(Structure pc) {

        Log.write("Loading Properties for structure "+pc.getName(),"level=db");

        DbResultSet rs;

        // Move to the corresponding row in WD Table

        Property name = pc.getPrimaryKey().getProperty();

        String sql = "SELECT * FROM WD"+pc.getStructureTemplate().getName()+" WHERE " + name.getPropertyInfo().getName()+" = '"+escapeQuotes(name.getValue())+"';";

        rs = dbq.perform(sql);

        // rowFound is kept so the properties still get null values when the row is missing.
        boolean rowFound = rs.next();
        if (!rowFound)
        {
            Log.write("No stored row for "+pc.getName()+", its properties take their defaults","level=error");
        }

        // Get value from column to the Property

        Iterator it = pc.getStructureTemplate().getPropertyIteratorWithoutNameProp();

        String tempPropName="";
        String value;
        Property clone;
        Property tempProp;

        while (it.hasNext()) {

            tempProp = (Property) it.next();
            tempPropName = tempProp.getPropertyInfo().getName();
            // Each value goes on a clone of the template property, which is then attached to pc.
            clone = (Property)tempProp.clone();
            value = rowFound ? rs.getString(tempPropName) : null;
            clone.setValue(value);
            clone.setParentPC(pc);
            pc.addToPropertyArray(clone);
        }
        rs.close();
    }

    /**
     * Binds the template's own property values as defaults in column order, with NULL for the name
     * column, and records the number of properties bound in tmplPKid under the template name. E.g.
     * three properties store "3", so the key goes to parameter 4. A failed bind stops the loop,
     * and the recorded count is then the index reached.
     */
    private boolean populateSqlInsertForWindowingWithDefaults(PreparedStatement pPstmt,PropertyContainer pc)
    {
        int i=0;
        boolean success = true;
        Property tempProp;
        Iterator iter;

        for (iter = pc.getPropertyIterator();
            iter.hasNext() && success;
            )
        {
            i++;
            tempProp = (Property) iter.next();
            // Unlike populateSqlInsert, a name property anywhere in the list is bound NULL here,
            // not only a last one.
            if (tempProp.getPropertyInfo().getName().equals(NAME)) {
                // the name column is stored as NULL
                try
                {
                    pPstmt.setString(i,null);
                    continue;
                }
                catch (Exception e)
                {
                    continue;
                }
            }

            if (tempProp.getPropertyInfo().getCount()>1)
            {
                success = fillPreparedStmtWithId(pPstmt, i, storePropertyArray(tempProp));
            }
            else
            {
                success = tempProp.fillPreparedStatement(pPstmt, i);
            }
        }

        tmplPKid.put(pc.getName(),( "" + i));

        return success;
    }
} // DB Class
