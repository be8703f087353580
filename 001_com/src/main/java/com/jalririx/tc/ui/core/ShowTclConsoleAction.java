/*
 * Swing action that works on the manager's frameTclConsole field, which persists across
 * invocations, so repeated use reuses one console frame.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Show the Tcl console frame, creating it on first use.
class ShowTclConsoleAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	ShowTclConsoleAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        if (owner.frameTclConsole == null)
        {
        	owner.frameTclConsole = new InternalTclConsoleFrame();
        	owner.desktop.add(owner.frameTclConsole);
        }
        
        // Raising and showing run on every call, which brings back a console that was hidden.
        owner.frameTclConsole.moveToFront();
        owner.frameTclConsole.setVisible(true);
    }
}
