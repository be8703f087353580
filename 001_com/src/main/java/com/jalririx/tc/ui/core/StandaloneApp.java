package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.log.Log;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
  * A wrapper for HighLevelApps so that app can be tested without a 
  * script.
  */
public class StandaloneApp
extends JFrame
{
    // Variables
    private static final String strName = "Standalone App";

    // Methods

    // Construction/Initialization

    public StandaloneApp( String strAppClass ) {
        super( strName );
        init( strAppClass );
    }

    /**
     * Shutdown while running as a stand-alone app
     */
    final void shutdown() {
        // Runs when the window is closing. It ends the whole JVM with status 0, so no code after
        // System.exit runs and no other window stays open.
        Log.write( "Standalone App exiting.", "level=message" );
        setState( Frame.ICONIFIED );
        System.exit( 0 );
    }

    private void init( String strAppClass ) {
        // Set window location and size
        int inset = 50;

        // The frame sits 50 px from the left, flush with the top, and is 100 px narrower and
        // shorter than the screen. On a 1280x1024 screen the bounds are (50, 0, 1180, 924).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds( inset, 0, screenSize.width - inset * 2, 
            screenSize.height - inset * 2 );

        // Closing the frame exits the process; it does not just hide the frame.
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing( WindowEvent e ) {
                    shutdown();
                }
            }
        );

        // Put items on main UI
        JTabbedPane contentPane = new JTabbedPane();
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );
        Utility.constrainExpandBoth( panel, contentPane, 0, 0 );
        setContentPane( panel );

        // Add the high level app
        JComponent app;
        // strAppClass is a simple class name. The class must be in this package, have a public
        // no-arg constructor and be a HighLevelApp.
        String strFullClass = 
            new StringBuffer().append( "com.jalririx.tc.ui.core." ).append( strAppClass ).toString();
        // Any Exception (class missing, not instantiable, or not a HighLevelApp) produces a
        // placeholder label tab, so startup still completes.
        try {
            app = (HighLevelApp) Class.forName( strFullClass ).newInstance();
        }
        catch( Exception xpt ) {
            app = new JLabel( 
                new StringBuffer().append( "App " ).append( strAppClass ).append( " not found." ).
                toString() );
        }
        contentPane.addTab( app.getName(), app );

        // Add non-functional Interactive Mode panel for aesthetics only.
        contentPane.addTab( "Interactive", 
            new JLabel( "Interactive Mode Goes Here" ) );

        // Add non-functional Script Launcher panel for aesthetics only.
        contentPane.addTab( "Script Launcher", 
            new JLabel( "Script Launcher Goes Here" ) );
    }

    // Other Methods

    public static void main( String[] args ) {
        try {
            Log.write( "Standalone App starting.", "level=message" );

            // This app is used when no argument is given. Only args[0] is read; further arguments
            // are ignored.
            String strAppName = "FlowApp";
            if ( args.length > 0 )
                strAppName = args[0];

            // The log filter is set only after the frame is built and shown, so messages written
            // during construction are not filtered.
            StandaloneApp frame = new StandaloneApp( strAppName );
            frame.setVisible( true );

            // Filter the log so we don't see all the debugging stuff
            Log.setFilter( "level=message,level=error" );
        }
        catch( Exception xpt ) {
            // Failures are logged and printed, and then main returns normally. A frame that was
            // already shown stays open.
            Log.write( new StringBuffer().append( "Exception in main: " ).append( xpt ).
                toString(), "level=error" );
            xpt.printStackTrace();
        }
    }

} // class StandaloneApp
