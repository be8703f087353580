/*
 * Swing action that gets the current config from the owning ConfigEditorManager, logs its name at
 * message level and hands the same config back to the manager's applyPC.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Apply the current config.
class ApplyConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	ApplyConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        // The log line is written before applyPC runs.
        PropertyContainer pcCurrent = owner.getCurrentPC();
        Log.write("Applying config: " + pcCurrent.getName(),
                       "level=message");
        owner.applyPC(pcCurrent);
    }

}
