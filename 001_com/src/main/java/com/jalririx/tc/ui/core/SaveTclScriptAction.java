/*
 * Swing action that exports the current config as a Tcl script. A save chooser filtered by the
 * manager's TclFilter and opened in the working directory picks the file, and the manager splits
 * it into a path and a file name and confirms the save. Api.saveAsTcl then writes it, and a false
 * result is logged and shown in an error dialog.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class SaveTclScriptAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	SaveTclScriptAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
	{
		boolean boolSaveOK;
        int     choice;
        String  strErrorMsg;
        String  strFileName;
        String  strPathName;
        PropertyContainer pc = owner.getCurrentPC();
        String strConfigName = pc.getName();

        JFileChooser chooser = new JFileChooser();
        
        chooser.addChoosableFileFilter(owner.new TclFilter());

        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        
        // Cancelling, or an error in the chooser, gives something other than APPROVE_OPTION and
        // ends the action.
        choice = chooser.showSaveDialog(owner);
        
        if (choice == JFileChooser.APPROVE_OPTION)
        {
          File fileSave =  chooser.getSelectedFile();
          
          strFileName = owner.filenameFromFullName(fileSave);
          strPathName = owner.pathnameFromFullName(fileSave);
          
          // A false answer from confirmSave ends the action without writing.
          boolSaveOK = owner.confirmSave(strPathName, strFileName);
          
          if (boolSaveOK)
          {
              // boolSaveOK is reused here to hold the result of the write.
              boolSaveOK = Api.saveAsTcl(pc, strPathName, strFileName);
              
              if (!boolSaveOK)
              {
                  strErrorMsg = "Saving '" + strFileName + "' failed.";
                  Log.write(strErrorMsg, "level=message,level=error");
                  JOptionPane.showMessageDialog(null,
                                                 strErrorMsg,
                                                 "Error Saving Tcl script",
                                                 JOptionPane.ERROR_MESSAGE);
              }
          }
        }
    }

}
