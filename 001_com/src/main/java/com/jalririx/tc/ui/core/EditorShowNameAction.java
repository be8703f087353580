/*
 * Toggles the static show-name flag on PCTreeNode. It then revalidates and repaints the manager
 * and, when present, the current-config frame, so trees already on screen are redrawn with the new
 * setting.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//-----------------------------------------------------
//
//   Action: Toggle Display Of Just The Property Container Name
//
//-----------------------------------------------------
class EditorShowNameAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorShowNameAction(ConfigEditorManager configEditorManager, String name) {	//  Name Only
        super(name);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PCTreeNode.setShowName(!PCTreeNode.getShowName());
        manager.validate();
        manager.repaint();
        if (manager.frameCurrentConfig != null) {
            // updateUI reinstalls the frame's look-and-feel delegate before the layout pass and
            // repaint.
            manager.frameCurrentConfig.updateUI();
            manager.frameCurrentConfig.validate();
            manager.frameCurrentConfig.repaint();
        }
    }
}
