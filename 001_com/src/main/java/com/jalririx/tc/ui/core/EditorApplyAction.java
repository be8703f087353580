/*
 * Applies the config shown in the editor: it asks the manager for the current property container,
 * logs its name at message level, and hands that same container back to applyPC.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

//-----------------------------------------------------
//
//    Action:  Apply Current Config  File Menu
//
//-----------------------------------------------------
class EditorApplyAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorApplyAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pcCurrent = manager.getCurrentPC();
        // The log line comes before applyPC, so the name is recorded even if applying throws.
        Log.write("Applying config: " + pcCurrent.getName(), "level=message");
        manager.applyPC(pcCurrent);
    }
}
