/*
 * Keeps a static list of registered daemon threads and lazily starts one monitor thread on the
 * first register call. Every statusInterval (10 s) the monitor logs a status block for each
 * registered thread that is still alive, and drops those that have ended. The list is shared
 * between register callers and the monitor, so both touch it only while holding its lock.
 */
package com.jalririx.tc.core.translator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Periodically reports the status of the registered daemon threads.
 */
public class DaemonThreadManager extends Thread {
    static private List listDaemonThreads = new LinkedList();
    static private DaemonThreadManager threadManager = null;

    // status interval in ms
    private long statusInterval = 10000;

    public void run() {

        try {
            while( true ) {
                Thread.sleep( statusInterval );

                // make a temp copy of list of daemon thread objects and display the list
                synchronized( listDaemonThreads ) {
                    // Iterating a copy lets dead threads be removed from the original list without
                    // breaking the iterator.
                    List tempList = new LinkedList( listDaemonThreads );
                    Utility.status( "-----------DaemonThreadManager: threads status ---------" );
                    // The header and footer lines are logged every cycle, but per-thread lines and
                    // removal of ended threads happen only when the list is non-empty and the
                    // show-status flag is set.
                    if( tempList.size() > 0 && Utility.getShowStatusFlag() ) {
                        Iterator iter = tempList.iterator();
                        while( iter.hasNext() ) {
                            DaemonThread temp = (DaemonThread)iter.next();
                            if( temp.isAlive() == false ){
                                // The thread can be stopped already
                                listDaemonThreads.remove( temp );
                            } else {
                                Utility.status( temp.getName() + " is ALIVE" + "\n" + temp.getStatus() );
                            }
                        }
                    }
                    Utility.status( "--------------------------------------------------------" );
                }
            } // while( true )

        } catch(Exception e) {
            // Any exception, including an interrupt during sleep, ends the while loop, so
            // reporting stops while threadManager stays non-null and is not recreated.
            e.printStackTrace();
        }
    }

    /**
     * Static synchronization makes creation of the single manager atomic when threads register
     * concurrently.
     */
    static public synchronized void register( DaemonThread newThread ) {
        if( threadManager == null ) {
            threadManager = new DaemonThreadManager();

            // Start daemonThreadManager
            threadManager.setDaemon( true );
            threadManager.start();
        }

        synchronized( listDaemonThreads ) {
            listDaemonThreads.add( newThread );
        }
    }

}
