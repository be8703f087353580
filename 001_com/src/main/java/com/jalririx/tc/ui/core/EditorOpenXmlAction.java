/*
 * Loads a config from an XML file. A file chooser opens in the working directory with the
 * manager's XML filter. Api.restoreFromXmlFileWithPath then restores the chosen path under the
 * editor's application id, and the result goes to createFrame. A null result is logged at message
 * and error level and reported in an error dialog.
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

//-----------------------------------------------------
//
//        Action:  Open Saved XML Config  File Menu
//
//-----------------------------------------------------
class EditorOpenXmlAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorOpenXmlAction(ConfigEditorManager configEditorManager, String name, Icon icon) {	//  Open XML
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        JFileChooser fcOPEN = new JFileChooser();
        // The added filter becomes the selected one, but the accept-all filter stays in the list,
        // so any file can still be picked.
        fcOPEN.addChoosableFileFilter(manager.new XMLFilter());
        File fTmp = new File(System.getProperty("user.dir"));
        fcOPEN.setCurrentDirectory(fTmp);
        int returnVal = fcOPEN.showOpenDialog(manager);
        // Cancel or a chooser error returns another value and ends the action without a message.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String strNameToOpen = fcOPEN.getSelectedFile().getPath();
            // A restored object that is non-null but not a Structure throws ClassCastException at
            // this cast.
            Structure structLoaded = (Structure)Api.restoreFromXmlFileWithPath(strNameToOpen, ConfigEditorManager.intApplicationId);
            if (structLoaded != null) {
                manager.createFrame(structLoaded);
            }
            else {
                String strErrorMsg = "Opening of '" + strNameToOpen + "' failed.";
                Log.write(strErrorMsg, "level=message,level=error");
                JOptionPane.showMessageDialog(null, strErrorMsg, "Error Loading XML Config", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
