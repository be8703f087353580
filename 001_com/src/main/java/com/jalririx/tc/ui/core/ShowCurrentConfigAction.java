/*
 * Swing action that hands all of its work to the manager's showCurrentConfig and keeps no state
 * beyond the owner reference.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Show the Current Configuration window.
class ShowCurrentConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	ShowCurrentConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        owner.showCurrentConfig();
    }
}
