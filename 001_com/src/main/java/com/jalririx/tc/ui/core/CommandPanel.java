package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.Messagable;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.log.Log;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This panel presents all the commands applicable to a messagable (i.e., commands without parameters).
 */
public class CommandPanel extends JPanel implements ActionListener
{
  Messagable messagable;

  public CommandPanel( Messagable messagable)
  {
    super();

    this.messagable = messagable;

    setLayout( new GridBagLayout());

    // build TreeSet of names of parameterless commands
    TreeSet colCommands = new TreeSet();

    colCommands.addAll( messagable.getCommandNames());

    final int icColumns = 2;
    int icButtons = 0;
    final int icRows = (colCommands.size() + (icColumns - 1)) / icColumns;
    JButton btnNewCommand;
    for( Iterator iterCommandNames = colCommands.iterator(); iterCommandNames.hasNext();)
    {
      String strCommandName = (String)iterCommandNames.next();
      btnNewCommand = new JButton( strCommandName);
      final int iRow    = icButtons % icRows;
      final int iColumn = icButtons / icRows;
      Utility.constrainExpandHoriz( this, btnNewCommand, iColumn, iRow);
      btnNewCommand.addActionListener( this);
      ++icButtons;
    }

    Utility.constrainExpandBoth( this, new JPanel(), 0, icButtons);
    // add future substantial components here and they will all
    // appear after the commands
  } // CommandPanel( Messagable)

  public void actionPerformed( ActionEvent e) 
  {
    String strCommandName = e.getActionCommand();

    if( messagable.supportsCommand( strCommandName))
    {
      try
      {
        messagable.sendCommand( strCommandName);
      }
      catch( TCException smx)
      {
        Log.write( "Exception in command panel: " + smx, "level=error");
      }
    }
  } // actionPerformed( ActionEvent)

} // class CommandPanel
