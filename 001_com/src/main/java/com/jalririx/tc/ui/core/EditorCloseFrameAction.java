/*
 * Disposes the frame the manager reports as current, then refreshes the actions only when no
 * current frame remains.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class EditorCloseFrameAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorCloseFrameAction(ConfigEditorManager configEditorManager, String str, Icon icon) {
        super(str, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent e) {
        //  Destroy The Current Internal Frame
        PCInternalFrame frameCurrent = manager.getCurrentInternalFrame();

        // With no current frame nothing is disposed, but the check below still runs.
        if (frameCurrent != null)
            frameCurrent.dispose();
        // The manager is queried again rather than reusing frameCurrent, so the decision follows
        // what it reports once the frame is gone.
        if (manager.getCurrentInternalFrame() == null) {
            manager.setupActions();
        }
    }
}
