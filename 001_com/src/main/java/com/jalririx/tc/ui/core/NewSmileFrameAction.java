/*
 * Swing action that builds an InternalSMILEFrame around the system object from ControllerCache,
 * adds it to the manager's desktop pane, then raises and shows it.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.SmartBitsSystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class NewSmileFrameAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	NewSmileFrameAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
	{
		SmartBitsSystem system = ControllerCache.getSystem();
        InternalSMILEFrame frame = new InternalSMILEFrame(system);
        system = null;

        // Place the new frame on the desktop and show it.
        owner.desktop.add(frame);
        // The frame is added to the desktop before moveToFront and setVisible, so it already has a
        // container to be ordered in.
        frame.moveToFront();
        frame.setVisible(true);
    }
}
