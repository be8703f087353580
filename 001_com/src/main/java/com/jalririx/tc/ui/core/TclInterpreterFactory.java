package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.log.Log;

import javax.swing.JPanel;

import tcl.lang.Interp;
import tcl.lang.TclException;

/**
  * A factory that returns a Singleton reference to the Tcl interpreter.
  */
public class TclInterpreterFactory
extends JPanel
{

    /*
     * TclInterpreterFactory has no members, so
     * simply use a Singleton.  Since this is
     * the factory, it should initialize
     * the interpreter, which is then stored as the singleton.
     */
    private static Interp interpreter;

    // Manipulation Methods

    public static Interp getInterpreter() {
        // The interpreter is created on the first call and the same instance is returned
        // afterwards.
        if( interpreter == null ) {
            interpreter = new Interp();

            // Add TestCenter commands to the Tcl Interpreter
            try {
                // tc.tcl is a relative path, resolved against the interpreter's current directory.
                interpreter.eval( "source tc.tcl" );
            }
            catch( TclException tcx ) {
                Log.write( 
                    new StringBuffer().append( "Exception setting up TestCenter Tcl commands: " ).append( tcx ).
                    toString(), "level=error" );
                // On failure the reference is cleared. This call returns null, and the next call
                // builds a fresh interpreter and tries again.
                interpreter = null;
            }
        }

        return interpreter;
    }

}
