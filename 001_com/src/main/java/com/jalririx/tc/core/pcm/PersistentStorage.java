/*
 * Declares the storage operations for property containers: storing, loading, deleting and checking
 * existence by identifier, listing stored entries of a schema, setting up a template, and
 * supplying default key values.
 */
package com.jalririx.tc.core.pcm;

import java.util.Iterator;

/**
 * Persistent storage for property containers.
*/

public interface PersistentStorage {

public boolean deleteFromDatabase(PropertyContainer pc);
public Iterator getStoredEntryIterator(String schemaName, Schema theSchema);
public Structure load(Schema schema, String ident);
public boolean store(PropertyContainer pc);
public void setup(StructureTemplate st);
public boolean exists(String ident, Schema theschema);
/**
 * PrimaryKey and PrimaryKeyRoot call a method of this name with the schema name and structure name
 * to get the key's default value.
 */
public String getDefaultIdValueForPK(String schemaName,String structureName);
public boolean storeRecursively(PropertyContainer pc, double version);
} /* End of public interface PersistentStorage */
