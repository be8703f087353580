/*
 * Tabbed view of one Messagable: a Messages tab for sending any message with parameters, and a
 * scrollable Commands tab with one button per parameterless command.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.Messagable;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MessagablePanel extends JTabbedPane
{
  public MessagablePanel( Messagable msg)
  {
    super();
    addTab( "Messages",
            null,
            new MessagePanel( msg),
            "Send any message");

    addTab( "Commands",
            null,
            new JScrollPane( new CommandPanel( msg)),
            "Send commands (parameterless messages)");
  } // MessagablePanel( Messagable)

} // class MessagablePanel
