/*
 * Copies the current config into a further frame: the current container is cloned through
 * cloneAndSetInstanceId with ConfigEditorManager.intApplicationId, and the copy is passed to
 * createFrame.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class EditorCloneAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorCloneAction(ConfigEditorManager configEditorManager, String str, Icon icon) {
        super(str, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent e) {
        PropertyContainer pc = manager.getCurrentPC();

        // A result that is not a PropertyContainer throws ClassCastException at this cast.
        PropertyContainer pcClone = (PropertyContainer)pc.cloneAndSetInstanceId(ConfigEditorManager.intApplicationId);
        manager.createFrame(pcClone);
    }
}
