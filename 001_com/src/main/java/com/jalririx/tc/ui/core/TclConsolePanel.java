package com.jalririx.tc.ui.core;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import tcl.lang.Interp;
import tcl.lang.TclException;

/**
  * A text console for the Tcl interpreter of TclInterpreterFactory. Lines typed after the
  * prompt are gathered until they form a complete command, which is then evaluated; its
  * result or error is shown, followed by a new prompt.
  */
public class TclConsolePanel
extends JTextArea
{
    static final String PROMPT = "% ";
    static final String CONTINUATION_PROMPT = "> ";

    // The lines of a command that is not complete yet
    private final StringBuffer command = new StringBuffer();

    // Offset where the user's input begins; the text before it is not editable
    private int inputStart = 0;

    // Constructors
    public TclConsolePanel() {
        super( 20, 80 );
        setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );

        // Only the input after the prompt may be edited
        ((AbstractDocument) getDocument()).setDocumentFilter( new DocumentFilter() {
            public void insertString( FilterBypass fb, int offset, String text, AttributeSet attr )
            throws BadLocationException {
                if( offset >= inputStart ) {
                    super.insertString( fb, offset, text, attr );
                }
            }

            public void remove( FilterBypass fb, int offset, int length ) throws BadLocationException {
                if( offset >= inputStart ) {
                    super.remove( fb, offset, length );
                }
            }

            public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attrs )
            throws BadLocationException {
                if( offset >= inputStart ) {
                    super.replace( fb, offset, length, text, attrs );
                }
            }
        } );

        // Enter ends the input line instead of breaking it
        addKeyListener( new KeyAdapter() {
            public void keyPressed( KeyEvent event ) {
                if( event.getKeyCode() == KeyEvent.VK_ENTER ) {
                    event.consume();
                    enterLine();
                }
            }
        } );

        showText( PROMPT );
    }

    // Manipulation Methods

    /**
      * Takes the line typed after the prompt. Once the gathered lines form a complete command
      * it is evaluated and its result or error is shown; otherwise a continuation prompt asks
      * for the next line.
      */
    public void enterLine() {
        String line = getText().substring( inputStart );
        command.append( line ).append( '\n' );
        showText( "\n" );

        if( !Interp.commandComplete( command.toString() ) ) {
            showText( CONTINUATION_PROMPT );
            return;
        }

        String script = command.toString();
        command.setLength( 0 );
        String result;
        Interp interp = TclInterpreterFactory.getInterpreter();
        if( interp == null ) {
            result = "Error: the Tcl interpreter could not be set up (is tc.tcl in the working folder?)";
        }
        else {
            try {
                interp.eval( script );
                result = interp.getResult().toString();
            }
            catch( TclException tcx ) {
                result = "Error: " + interp.getResult().toString();
            }
        }

        if( result.length() > 0 ) {
            showText( result + "\n" );
        }
        showText( PROMPT );
    } // enterLine

    /**
      * Appends text at the end and moves the start of the input behind it.
      */
    private void showText( String text ) {
        inputStart = getDocument().getLength();
        append( text );
        inputStart = getDocument().getLength();
        setCaretPosition( inputStart );
    } // showText

}
