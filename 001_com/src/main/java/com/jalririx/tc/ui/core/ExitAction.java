/*
 * Swing action that only calls the manager's shutdown, the same call the main window's close
 * handler makes.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Trigger application shut-down.
class ExitAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	ExitAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        owner.shutdown();
    }
}
