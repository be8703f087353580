package com.jalririx.tc.core.translator;

import java.util.ArrayList;

class UpdateInfoCollection {
	
	ArrayList  listUpdateInfo;// list of UpdateInfo objects
	
	//==================================================================================================
	public UpdateInfoCollection() {
	//==================================================================================================
		listUpdateInfo = new ArrayList();
	}
	//---- add an object to the collection & notify all threads waiting for updates
	protected synchronized void add( UpdateInfo newInfo )  {
		
		 listUpdateInfo.add(newInfo); 
		 // Wakes every thread parked in isAvailableForUpdating, not just one.
		 notifyAll();
	}

	//---- if no item in the collection - throw exception
	protected synchronized UpdateInfo get( ) throws TRANSException  {
		
		// if there are no updateInfo objects.
		if ( listUpdateInfo.size() == 0 ) {
			
			throw new TRANSException ( "NO updateInfo" );
		}
		
		// The head stays in the list until it is ready, so size() keeps counting it while get()
		// blocks.
		UpdateInfo firstUpdate = (UpdateInfo) listUpdateInfo.get(0);
		// wait until the update is ready, then remove it from list before returning
		firstUpdate.blockUntilReady();
		listUpdateInfo.remove(0);
		return firstUpdate;

	}

	//---- if no item in the collection - wait for notification
	protected synchronized boolean isAvailableForUpdating()  {
		
		try {
			// if there are no updateInfo objects in the set - wait for items
			while ( listUpdateInfo.size() == 0 ) {
				
				// Rechecks the list after every wake-up; returns false if interrupted, with the
				// interrupt status kept.
				wait();
			}
		}
		catch( InterruptedException inx ) {
			inx.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
		
		return true;
	}
		
	public synchronized int size() {
		
	    return listUpdateInfo.size();
	}
}
