/*
 * Shows a Tcl console panel in a scrollable dialog with a Close button under it. Both constructors
 * call init to build the content, and Close only hides the dialog, so the same dialog and panel
 * can be shown again.
 */
package com.jalririx.tc.ui.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
  * An interactive console for interacting with
  * the tcl interpreter
  *
  */
public class TclConsoleDialog
extends JDialog
{

    // Constructors
    public TclConsoleDialog() {
        super();
        init();
    }

    public TclConsoleDialog( Frame frmParent, String strTitle  ) {
        super( frmParent, strTitle );
        init();
    }


    // Initialization
    public void init() {
        getContentPane().setLayout( new BorderLayout() );
        // The console panel sits in a scroll pane at CENTER, so it takes all the space the button
        // at SOUTH does not use.
        getContentPane().add( new JScrollPane( new TclConsolePanel() ), BorderLayout.CENTER );

        JButton buttonClose = new JButton( "Close" );
        getContentPane().add( buttonClose, BorderLayout.SOUTH );

        ActionListener btnListener = new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                // Hides rather than disposes, so a later setVisible(true) shows this same dialog
                // and panel again.
                TclConsoleDialog.this.setVisible( false );
            }
        };

        buttonClose.addActionListener( btnListener );
    }

    public static void main( String [] args ) {
        TclConsoleDialog dialog = new TclConsoleDialog();
        dialog.setSize( new Dimension( 800, 600 ) );
        dialog.pack();
        dialog.show();
    }



}
