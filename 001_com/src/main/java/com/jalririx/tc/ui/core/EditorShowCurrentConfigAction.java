/*
 * Forwards the menu command to the manager's showCurrentConfig and ignores the event. The label
 * and icon passed to the constructor only set what the action displays.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class EditorShowCurrentConfigAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorShowCurrentConfigAction(ConfigEditorManager configEditorManager, String str, Icon icon) {
        super(str, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent e) {
        manager.showCurrentConfig();
    }
}
