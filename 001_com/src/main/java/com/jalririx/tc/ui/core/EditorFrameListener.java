/*
 * Keeps the manager's actions in step with internal frame events. Activation and deactivation each
 * refresh them. A close first moves the manager on to another frame, then refreshes only if no
 * frame is current.
 */
package com.jalririx.tc.ui.core;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class EditorFrameListener extends InternalFrameAdapter {
    private final ConfigEditorManager manager;

    EditorFrameListener(ConfigEditorManager configEditorManager) {
        manager = configEditorManager;
    }
    //-----------------------------------------------------
    //    Internal Frame Is Closing (Virtually Destroyed)
    //-----------------------------------------------------
    public void internalFrameClosed(InternalFrameEvent ife) {
        // Selecting the next frame has to come first, so that the null check below sees whether
        // any frame is left.
        manager.selectNextFrame();
        //  If All Frames Closed, Restore Top Menubar
        if (manager.getCurrentInternalFrame() == null)
            manager.setupActions();
    }

    //-----------------------------------------------------
    //    Internal Frame Selected Or Deselected
    //-----------------------------------------------------
    public void internalFrameActivated(InternalFrameEvent ife) {
        manager.setupActions();
    }

    public void internalFrameDeactivated(InternalFrameEvent ife) {
        manager.setupActions();
    }
}
