/*
 * Writes the current config out as a restore-and-apply Tcl script. A save chooser in the working
 * directory with the manager's Tcl filter picks the file, and the manager splits it into directory
 * and name and asks for confirmation. Api.saveAsRestoreAndApplyTcl then writes it, and a false
 * return is logged at message and error level and shown in an error dialog.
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

//-----------------------------------------------------
//
//    Action:  Save Restore/Apply Tcl script  File Menu
//
//-----------------------------------------------------
class EditorSaveRestoreTclAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorSaveRestoreTclAction(ConfigEditorManager configEditorManager, String name, Icon icon) {	//  Save Restore/Apply Tcl
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pc = manager.getCurrentPC();
        // The container is dereferenced before any dialog appears, so a null current config throws
        // NullPointerException here rather than after a file is picked.
        pc.getName();
        JFileChooser fcON = new JFileChooser();
        fcON.addChoosableFileFilter(manager.new TclFilter());
        File fTmp = new File(System.getProperty("user.dir"));
        fcON.setCurrentDirectory(fTmp);
        int returnVal = fcON.showSaveDialog(manager);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileSave = fcON.getSelectedFile();
            String strFileName = manager.filenameFromFullName(fileSave);
            String strPathName = manager.pathnameFromFullName(fileSave);
            // Only a true answer leads to the write; false ends the action silently.
            boolean boolSaveOK = manager.confirmSave(strPathName, strFileName);
            if (boolSaveOK) {
                boolean boolSaveSuccess = Api.saveAsRestoreAndApplyTcl(pc, strPathName, strFileName);
                if (!boolSaveSuccess) {
                    String strErrorMsg = "Saving '" + strFileName + "' failed.";
                    Log.write(strErrorMsg, "level=message,level=error");
                    JOptionPane.showMessageDialog(null, strErrorMsg, "Error Saving Restore/Apply Tcl script", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
