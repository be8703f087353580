/*
 * Swing action that flips PCTreeNode's static show-name flag, then refreshes the manager window
 * and, if it exists, the current-config frame.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleShowNameAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	ToggleShowNameAction(final ConfigEditorManager owner, final String name)
	{
        super(name);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        PCTreeNode.setShowName(!PCTreeNode.getShowName());
        owner.validate();
        owner.repaint();
        // The current config frame needs to know about changes.
        if (owner.frameCurrentConfig != null)
        {
            // updateUI resets the frame's look-and-feel delegates before validate and repaint lay
            // it out and draw it again.
            owner.frameCurrentConfig.updateUI();
            owner.frameCurrentConfig.validate();
            owner.frameCurrentConfig.repaint();
        }
    }
}
