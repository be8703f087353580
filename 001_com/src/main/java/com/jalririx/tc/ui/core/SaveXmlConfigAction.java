/*
 * Swing action that exports the current config to an XML file. A save chooser with the manager's
 * XMLFilter, starting in the working directory, picks the target, and the manager splits it into a
 * path and a file name and confirms the save. Api.saveAsXml then writes it, and a false result is
 * logged and shown in an error dialog.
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

class SaveXmlConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	SaveXmlConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
	{
		boolean boolSaveOK;
        int      choice;
        String   strErrorMsg;
        String   strFileName;
        String   strPathName;
        PropertyContainer pc = owner.getCurrentPC();
        String strConfigName = pc.getName();

        JFileChooser chooser = new JFileChooser();
        
        chooser.addChoosableFileFilter(owner.new XMLFilter());

        // The system property user.dir is the JVM's working directory, so the chooser opens there
        // every time.
        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
      
        choice = chooser.showSaveDialog(owner);
        
        if (choice == JFileChooser.APPROVE_OPTION)
        {
          File fileSave =  chooser.getSelectedFile();
          
          // The path and the file name go to saveAsXml separately rather than as one File.
          strFileName = owner.filenameFromFullName(fileSave);
          strPathName = owner.pathnameFromFullName(fileSave);
          
          boolSaveOK = owner.confirmSave(strPathName, strFileName);
          
          if (boolSaveOK)
          {
              // The same flag first holds the confirmation and then the write result; only a false
              // write result raises the error.
              boolSaveOK = Api.saveAsXml(pc, strPathName, strFileName);
              
              if (!boolSaveOK)
              {
                  strErrorMsg = "Saving '" + strFileName + "' failed.";
                  Log.write(strErrorMsg, "level=message,level=error");
                  JOptionPane.showMessageDialog(null,
                                                 strErrorMsg,
                                                 "Error Saving XML Config",
                                                 JOptionPane.ERROR_MESSAGE);
              }
          }
        }
    }
}
