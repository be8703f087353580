/*
 * Routes a window-closing event to the manager's shutdown, the same call EditorExitAction makes.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowListener extends WindowAdapter {
    private final ConfigEditorManager manager;

    EditorWindowListener(ConfigEditorManager configEditorManager) {
        manager = configEditorManager;
    }
    public void windowClosing(WindowEvent e) {
        manager.shutdown();
    }
}
