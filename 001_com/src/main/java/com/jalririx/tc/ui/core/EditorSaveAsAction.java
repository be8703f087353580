/*
 * Saves the current config under a name the user types. A dialog pre-filled with the current name
 * collects the new one, which is written to the container's "name" property under its own instance
 * id before its schema stores it.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.Structure;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

//-----------------------------------------------------
//
//   Action:  Save Config As  File Menu
//
//-----------------------------------------------------
class EditorSaveAsAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorSaveAsAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pc = manager.getCurrentPC();

        String strCurrentName = pc.getName();
        Object[] aobjControls={(Object)(new JLabel("Enter the name to use when saving this config:")), (Object) (new JTextField(strCurrentName))};
        int returnVal;
        String strName;
        // The OK button yields 0, equal to YES_OPTION. Cancel yields 2 and closing the window -1,
        // so either leaves the container unchanged.
        returnVal = JOptionPane.showOptionDialog(manager, aobjControls, "Save A Config With A New Name", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, aobjControls[1]);
        if (returnVal == JOptionPane.YES_OPTION) {
            // The text is used as typed; an empty field is passed on as an empty name with no
            // check here.
            strName = ((JTextField)(aobjControls[1])).getText();
            Api.setPropertyValueByName(pc, "name", strName, pc.getInstanceId());
            // The cast requires a Structure, as in the plain save action.
            Schema schema = ((Structure)pc).getStructureTemplate().getSchema();	//  Save current config
            schema.store((Structure)pc);
        }
    }
}
