/*
 * Base class for background threads that run until asked to stop: the constructor makes each one a
 * daemon, subclass run loops poll blnKeepRunning, and signalStop clears it; a status text is kept
 * but only reported once enableStatusOption is called.
 */
package com.jalririx.tc.core.translator;

/**
 * This is abstract class, all daemon threads should inherit it.
 */
abstract class DaemonThread extends Thread implements StatusInfo {
    /**
     * Volatile so a signalStop from another thread is seen by the running loop; the loop notices
     * it only between iterations, after any blocking call returns.
     */
    protected volatile boolean blnKeepRunning = true;
    private static final int defaultSleepDuration = 50;
    protected long longSleepDurationMillis = defaultSleepDuration;
    protected boolean statusReportingFeature;
    protected String strStatus;

    protected DaemonThread( String name ) {
        super( name );
        strStatus = "init";
        statusReportingFeature = false;
        // Set in the constructor because setDaemon is only allowed before start().
        if( isDaemon() == false ) {
            setDaemon( true );
        }
    }

    public void signalStop() {
        blnKeepRunning = false;
    }

    public void setSleepDuration( long longSleepDurationMillis ) {
        this.longSleepDurationMillis = longSleepDurationMillis;
    }

    public String getStatus() {
        if( statusReportingFeature ) {
            return strStatus;
        } else {
            return "statusReportingFeature=false";
        }
    }

    public void setStatus( String newStatus ) {
        // The thread name is prefixed, e.g. thread "EventGeneratorThread" and "idle" give
        // "EventGeneratorThread: idle".
        strStatus = getName() + ": " + newStatus;
    }

    public void enableStatusOption() {
        statusReportingFeature = true;
    }

    public void disableStatusOption() {
        statusReportingFeature = false;
    }


}
