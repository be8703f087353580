/*
 * Swing action that shows an open-file chooser with the manager's XMLFilter, starting in the
 * working directory. It restores the chosen file as a Structure under the application id and opens
 * it in a new frame; a null result is logged and reported in an error dialog.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Structure;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class OpenXmlConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	OpenXmlConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
	{
		int choice;
        JFileChooser chooser = new JFileChooser();
        
        // owner.new XMLFilter() creates an instance of the manager's inner class, so the filter is
        // bound to this owner.
        chooser.addChoosableFileFilter(owner.new XMLFilter());
        
        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        
          
        choice = chooser.showOpenDialog(owner);
        if (choice == JFileChooser.APPROVE_OPTION)
        {
          String strNameToOpen = chooser.getSelectedFile().getPath();
          // The cast expects restoreFromXmlFileWithPath to return a Structure or null; any other
          // type throws ClassCastException.
          Structure structLoaded = (Structure) Api.restoreFromXmlFileWithPath(strNameToOpen,
                                                                              ConfigEditorManager.intApplicationId);
          // Open the config.
          if (structLoaded != null)
          {
              owner.createFrame(structLoaded);
          }
          else
          {
              String strErrorMsg = "Opening of '" + strNameToOpen + "' failed.";
              Log.write(strErrorMsg, "level=message,level=error");
              JOptionPane.showMessageDialog(null,
                                             strErrorMsg,
                                             "Error Loading XML Config",
                                             JOptionPane.ERROR_MESSAGE);
          }
        }
    }
}
