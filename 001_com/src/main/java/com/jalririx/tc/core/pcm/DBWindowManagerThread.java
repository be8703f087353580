package com.jalririx.tc.core.pcm;

import java.util.ArrayList;
import java.util.List;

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
    
	public DBWindowManagerThread(PersistentStorage dbInstance){
		this.dbInstance = dbInstance;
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
			if(list.size() == 0){ 
				wait();
			}
		} catch (Exception e) { }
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
                if(list.size() == 0) wait();
                    structure = (Structure) list.remove(0);
                storeProps(structure);
				structure.setPropArrayToNull();
				structure.setWindowed(true);
                    System.out.println("Strored " +structure.getName());
				count++;
              }
            }
       } catch (Exception e) {
           e.printStackTrace();
       }
    }
 }
