package com.jalririx.tc.core.pcm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single background thread that stores queued structures and then drops their in-memory
 * properties.
 */
public class DBWindowManagerThread extends Thread {

	List list = new ArrayList();  
	
	public PersistentStorage dbInstance;
	
	static DBWindowManagerThread dbThread = null;
	
	static int count = 0;
	
	static boolean root = true;

	/** Guards nonNullRefMap and the relation info while windowed structures are linked or loaded */
	public final Object LOCK = new Object();

	/** Windowed structures keyed by template name followed by key value */
	public Map nonNullRefMap = new HashMap();

	/** Keys of the parents of each windowed structure, keyed by the child's key */
	Map parentKeyMap = new HashMap();
    
	public DBWindowManagerThread(PersistentStorage dbInstance){
		this.dbInstance = dbInstance;
	}

	/**
	 * Returns the instance, creating it on the schema table's database if there is none yet.
	 */
	public static DBWindowManagerThread getInstance(){
		return getInstance(SchemaTable.getInstance().dbInstance);
	}

	private static String getUniqueKey(Structure structure){
		return structure.getStructureTemplate().getName()+structure.getPrimaryKey().getKeyValue();
	}

	/**
	 * Returns the windowed structure registered for the structure's key, holding the structure.
	 * A new one is registered when there is none or it holds another structure.
	 */
	public WindowedStructure addToNonNullRefMap(Structure structure){
		if(structure == null) return null;
		synchronized(LOCK) {
			String key = getUniqueKey(structure);
			WindowedStructure ws = (WindowedStructure) nonNullRefMap.get(key);
			if(ws == null || (ws.getRefPC() != null && ws.getRefPC() != structure)) {
				ws = new WindowedStructure(structure);
				nonNullRefMap.put(key, ws);
			} else {
				ws.setRefPC(structure);
			}
			return ws;
		}
	}

	/**
	 * Returns the structure held by the windowed structure registered under the key, or null.
	 */
	public Structure getRefFromNonNullMap(String uniqueKey){
		synchronized(LOCK) {
			WindowedStructure ws = (WindowedStructure) nonNullRefMap.get(uniqueKey);
			return (ws == null) ? null : ws.getRefPC();
		}
	}

	/**
	 * Loads the structure of the windowed structure from the database, without its relatives.
	 */
	public void loadOneLevelNew(WindowedStructure ws){
		synchronized(LOCK) {
			String key = ws.getUniqueKey();
			if(!nonNullRefMap.containsKey(key)) nonNullRefMap.put(key, ws);
			Structure loaded = ((DB) dbInstance).loadNonRecursiveNew(ws.getPrimaryKey(), ws.getStructureTemplate(), ws.getInstanceId());
			if(loaded != null && loaded != ws) ws.setRefPC(loaded.getRefPC());
		}
	}

	/**
	 * Returns the registered windowed parents of the windowed structure.
	 */
	public List getParentList(WindowedStructure ws){
		List parents = new ArrayList();
		synchronized(LOCK) {
			List keys = (List) parentKeyMap.get(ws.getUniqueKey());
			if(keys != null) {
				for(Iterator it = keys.iterator(); it.hasNext();) {
					Object parent = nonNullRefMap.get(it.next());
					if(parent != null) parents.add(parent);
				}
			}
		}
		return parents;
	}

	/**
	 * Registers both structures and records the parent of the child.
	 */
	public void setupRelationInfo(Structure parent, Structure child){
		synchronized(LOCK) {
			addToNonNullRefMap(parent);
			addToNonNullRefMap(child);
			String childKey = getUniqueKey(child);
			List keys = (List) parentKeyMap.get(childKey);
			if(keys == null) {
				keys = new ArrayList();
				parentKeyMap.put(childKey, keys);
			}
			String parentKey = getUniqueKey(parent);
			if(!keys.contains(parentKey)) keys.add(parentKey);
		}
	}
	/**
	 * Created on the first call; later calls return that instance and ignore their argument.
	 */
	public static DBWindowManagerThread getInstance(PersistentStorage dbInstance){
		if(dbThread == null)
			dbThread = new DBWindowManagerThread(dbInstance);
		return dbThread;
	}
   
	public synchronized void addToMap(Structure structure){
		// root is static, so the very first structure offered by any caller only clears the flag
		// and is not queued.
		if(!root) {
			list.add(structure);
			// Wakes run() or getFromMap() if either is waiting on an empty list.
			notifyAll();
		} else {
			root = false;
		}
	}
	
	public synchronized Structure getFromMap(){
		try {
			while(list.size() == 0){ 
				wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		Structure structure = (Structure)list.remove(0);
		return structure;
	}
	
	public int getOutstandingStores() {
		return list.size();
	}
	
	public int getNumberStored() {
		return count;
	}
   
    /**
     * dbInstance must be a DB. windowed is cleared only after the properties are loaded back.
     */
    public synchronized void restoreProps(Structure structure){
        ((DB) dbInstance).loadProperty(structure);
        structure.setWindowed(false);
    }
   
    public synchronized void storeProps(Structure structure){
        ((DB) dbInstance).storeStructure(structure);
    }
    
	public void run() {
		Structure structure;
        try {
            for( ;; ){
              synchronized(this) {
                // Storing happens before setPropArrayToNull(), so the properties are saved before
                // they are dropped. The monitor is held throughout, so addToMap() waits while a
                // store runs.
                while(list.size() == 0) wait();
                    structure = (Structure) list.remove(0);
                try {
                storeProps(structure);
				structure.setPropArrayToNull();
				structure.setWindowed(true);
                    System.out.println("Strored " +structure.getName());
				count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
              }
            }
       } catch (Exception e) {
           e.printStackTrace();
       }
    }
 }
