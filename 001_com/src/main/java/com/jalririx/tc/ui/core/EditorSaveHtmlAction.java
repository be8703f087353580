/*
 * Exports the current config as HTML. A save chooser opens in the working directory, and the
 * manager splits the chosen File into directory and file name and confirms the save. The user then
 * picks a framed or unframed style. The matching Api call reports success as a boolean, and false
 * is logged and shown in an error dialog.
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
//    Action:  Save Current Config As HTML  File Menu
//
//-----------------------------------------------------
class EditorSaveHtmlAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorSaveHtmlAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pc = manager.getCurrentPC();
        pc.getName();
        JFileChooser fcON = new JFileChooser();
        fcON.addChoosableFileFilter(manager.new HTMLFilter());
        File fTmp = new File(System.getProperty("user.dir"));
        fcON.setCurrentDirectory(fTmp);
        // Only APPROVE_OPTION continues; cancelling the chooser writes nothing.
        int returnVal = fcON.showSaveDialog(manager);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileSave = fcON.getSelectedFile();
            String strFileName = manager.filenameFromFullName(fileSave);
            String strPathName = manager.pathnameFromFullName(fileSave);
            // confirmSave gets the split path and name; a false answer ends the action before the
            // style is asked.
            boolean boolSaveOK = manager.confirmSave(strPathName, strFileName);
            if (boolSaveOK) {
                Object[] codeHtml ={"Frames","No Frames"};
                // Given a selection array, showInputDialog returns the chosen element, with
                // "Frames" preselected, or null when the user cancels.
                Object objHtmlStyle = JOptionPane.showInputDialog(
                        manager,
                        "Select the HTML Style",
                        "HTML Style Options",
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        codeHtml,
                        codeHtml[0]);

                // A cancelled style choice returns without writing, even though the save was
                // already confirmed.
                if (objHtmlStyle == null)
                    return;

                boolean boolSaveSuccess;
                // The returned option is compared by reference with the array entry. Only an
                // explicit "No Frames" choice gives plain HTML; "Frames" takes the framed save.
                if (objHtmlStyle==codeHtml[1])
                    boolSaveSuccess = Api.saveAsHtml(pc, strPathName, strFileName);
                else
                    boolSaveSuccess = Api.saveAsHtmlWithFrames(pc, strPathName, strFileName);

                // The error dialog has a null parent, so it is placed on a default frame rather
                // than over the editor window.
                if (!boolSaveSuccess) {
                    String strErrorMsg = "Saving '" + strFileName + "' failed.";
                    Log.write(strErrorMsg, "level=message,level=error");
                    JOptionPane.showMessageDialog(null, strErrorMsg, "Error Saving HTML Config", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
