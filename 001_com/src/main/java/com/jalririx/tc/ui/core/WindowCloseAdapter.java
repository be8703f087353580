package com.jalririx.tc.ui.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
  * Handles the close window events for the TclConsole
  * by hiding it and exiting.
  *
  */
class WindowCloseAdapter
extends WindowAdapter
{
    private final TclConsoleDialog dialog;

    WindowCloseAdapter( TclConsoleDialog dialog ) {
        this.dialog = dialog;
    }

    /**
     * Hides the dialog and then ends the whole JVM with status 0, not just the console.
     */
    public void windowClosing( WindowEvent event ) {
        dialog.setVisible( false );
        System.exit( 0 );
    }

}
