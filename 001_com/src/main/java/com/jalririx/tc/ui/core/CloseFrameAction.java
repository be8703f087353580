/*
 * Swing action that disposes the selected internal frame, if there is one, and rebuilds the
 * manager's actions once no frame is current.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class CloseFrameAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	CloseFrameAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        PCInternalFrame frameCurrent = owner.getCurrentInternalFrame();
        
        if (frameCurrent != null)
        {
          frameCurrent.dispose();
        }
        
        // The current frame is fetched again after dispose, and setupActions runs only when none
        // remains.
        if (owner.getCurrentInternalFrame() == null)
        {
          owner.setupActions();
        }
    }
}
