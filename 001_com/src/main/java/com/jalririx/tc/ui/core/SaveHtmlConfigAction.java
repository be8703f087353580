/*
 * Swing action that exports the current config as HTML. A save chooser filtered by the manager's
 * HTMLFilter picks the file, and the manager splits it into a path and a file name and confirms
 * the save. A second dialog then picks a framed or unframed style, and the matching Api save call
 * runs; a false result is logged and shown in an error dialog.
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

class SaveHtmlConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	SaveHtmlConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
	{
		boolean boolSaveOK;
        boolean boolSaveSuccess;
        int     choice;
        String  strErrorMsg;
        String  strFileName;
        String  strPathName;
        PropertyContainer pc = owner.getCurrentPC();
        String strConfigName = pc.getName();
        // The two labels serve both as the dialog's options and as the values compared below;
        // index 0 is preselected.
        String[] htmlStyle = { "Frames", "No Frames" };
        Object objHtmlStyle;

        JFileChooser chooser = new JFileChooser();
        
        chooser.addChoosableFileFilter(owner.new HTMLFilter());

        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
      
        choice = chooser.showSaveDialog(owner);
        
        if (choice == JFileChooser.APPROVE_OPTION)
        {
            File fileSave =  chooser.getSelectedFile();
            
            // The manager splits the chosen file into a file name and a directory path, which each
            // Api save call takes separately.
            strFileName = owner.filenameFromFullName(fileSave);
            strPathName = owner.pathnameFromFullName(fileSave);
            
            // A false answer from confirmSave ends the action without writing anything.
            boolSaveOK = owner.confirmSave(strPathName, strFileName);
            
            if (boolSaveOK)
            {
                boolSaveSuccess = false;

                objHtmlStyle = JOptionPane.showInputDialog(owner,
                                                            "Select the HTML Style",
                                                            "HTML Style Options", 
                                                            JOptionPane.INFORMATION_MESSAGE,
                                                            null,
                                                            htmlStyle,
                                                            htmlStyle[0]);

                // A null result means the style dialog was cancelled or closed, so nothing is
                // saved and no error is shown.
                if (objHtmlStyle == null)
                {
                    return;
                }

                // Identity comparison works because the dialog hands back the same array element.
                // Anything else takes the framed branch.
                if (objHtmlStyle == htmlStyle[1])
                {
                    // Choosing "No Frames" routes to saveAsHtml.
                    boolSaveSuccess = Api.saveAsHtml(pc, strPathName, strFileName);
                }
                else
                {
                    boolSaveSuccess = Api.saveAsHtmlWithFrames(pc, strPathName, strFileName);
                }
                
                // Only a false return from the chosen Api call counts as failure.
                if (!boolSaveSuccess)
                {
                    strErrorMsg = "Saving '" + strFileName + "' failed.";
                    Log.write(strErrorMsg, "level=message,level=error");
                    JOptionPane.showMessageDialog(null,
                                                   strErrorMsg,
                                                   "Error Saving HTML Config",
                                                   JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

}
