/*
 * Saves the current config as an XML file through Api.saveAsXml. The chooser starts in the working
 * directory with the manager's XML filter, the chosen File is split by the manager into directory
 * and file name, and confirmSave gates the write. A false result from the save is logged and
 * reported in an error dialog.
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
//   Action:  Save Current Config As XML  File Menu
//
//-----------------------------------------------------
class EditorSaveXmlAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorSaveXmlAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pc = manager.getCurrentPC();
        // Dereferences the current container before the dialog opens, so a null config throws
        // NullPointerException here.
        pc.getName();
        JFileChooser fcON = new JFileChooser();
        // This is the same XML filter the open-XML action installs.
        fcON.addChoosableFileFilter(manager.new XMLFilter());
        File fTmp = new File(System.getProperty("user.dir"));
        fcON.setCurrentDirectory(fTmp);
        int returnVal = fcON.showSaveDialog(manager);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileSave = fcON.getSelectedFile();
            String strFileName = manager.filenameFromFullName(fileSave);
            String strPathName = manager.pathnameFromFullName(fileSave);
            // Only a confirmed save reaches Api.saveAsXml; otherwise the action ends quietly.
            boolean boolSaveOK = manager.confirmSave(strPathName, strFileName);
            if (boolSaveOK) {
                boolean boolSaveSuccess = Api.saveAsXml(pc, strPathName, strFileName);
                if (!boolSaveSuccess) {
                    String strErrorMsg = "Saving '" + strFileName + "' failed.";
                    Log.write(strErrorMsg, "level=message,level=error");
                    JOptionPane.showMessageDialog(null, strErrorMsg, "Error Saving XML Config", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
