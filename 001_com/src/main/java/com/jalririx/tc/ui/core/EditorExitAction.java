/*
 * Exit menu action that goes straight to the manager's shutdown, the same call
 * EditorWindowListener makes on window closing, so both exit paths share one shutdown routine.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

//-----------------------------------------------------
//
//       Action:  File->Exit
//
//-----------------------------------------------------
class EditorExitAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorExitAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        manager.shutdown();
    }
}
