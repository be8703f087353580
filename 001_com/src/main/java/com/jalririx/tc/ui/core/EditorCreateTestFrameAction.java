/*
 * Opens another frame on the current config without cloning it. It uses the two-argument
 * createFrame and a fresh id from Api.getTestCenterUniqueID, which is requested with the string
 * "test".
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class EditorCreateTestFrameAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorCreateTestFrameAction(ConfigEditorManager configEditorManager, String str, Icon icon) {
        super(str, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent e) {
        PropertyContainer pc = manager.getCurrentPC();

        manager.createFrame(pc, Api.getTestCenterUniqueID("test"));
    }
}
