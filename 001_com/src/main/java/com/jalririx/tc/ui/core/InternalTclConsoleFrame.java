/*
 * Resizable, closable, maximizable and iconifiable internal frame that shows a TclConsolePanel
 * inside a scroll pane, sized 900 by 300.
 */
package com.jalririx.tc.ui.core;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

public class InternalTclConsoleFrame extends JInternalFrame
{
  /** default constructor */
    public InternalTclConsoleFrame()
	{
		super( "SmartLib Enhancements Tcl Console", true, true, true, true);
	  init();
    } // InternalTclConsoleFrame()

	private void init()
	{
	  Container contentPanel = getContentPane();
	  TclConsolePanel tclsp = new TclConsolePanel();
	  // The scroll pane lets a console larger than the frame still be scrolled.
	  contentPanel.add( new JScrollPane( tclsp),
						BorderLayout.CENTER);
	  setSize( 900,300);
	} // init()

} // InternalTclConsoleFrame
