/*
 * Exports the current config as a Tcl script through Api.saveAsTcl. A save chooser in the working
 * directory with the Tcl filter picks the target, and the manager turns the File into separate
 * path and name strings and confirms overwriting. A failed save, reported as false, is logged and
 * shown in an error dialog.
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
//    Action:  Save Tcl script  File Menu
//
//-----------------------------------------------------
class EditorSaveTclAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorSaveTclAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pc = manager.getCurrentPC();
        // Dereferences the current container first, so a null config throws NullPointerException
        // before the chooser opens.
        pc.getName();
        JFileChooser fcON = new JFileChooser();
        fcON.addChoosableFileFilter(manager.new TclFilter());
        File fTmp = new File(System.getProperty("user.dir"));
        fcON.setCurrentDirectory(fTmp);
        int returnVal = fcON.showSaveDialog(manager);
        // Cancelling the chooser or a chooser error skips everything below.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileSave = fcON.getSelectedFile();
            String strFileName = manager.filenameFromFullName(fileSave);
            String strPathName = manager.pathnameFromFullName(fileSave);
            // The confirmation decides whether the write happens; false writes nothing and shows
            // no message.
            boolean boolSaveOK = manager.confirmSave(strPathName, strFileName);
            if (boolSaveOK) {
                boolean boolSaveSuccess = Api.saveAsTcl(pc, strPathName, strFileName);
                if (!boolSaveSuccess) {
                    String strErrorMsg = "Saving '" + strFileName + "' failed.";
                    Log.write(strErrorMsg, "level=message,level=error");
                    JOptionPane.showMessageDialog(null, strErrorMsg, "Error Saving Tcl script", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
