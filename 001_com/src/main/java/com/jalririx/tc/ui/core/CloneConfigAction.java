package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Clone the current config under the application's instance id and open
// the clone in a new frame.
class CloneConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	CloneConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        PropertyContainer pc              = owner.getCurrentPC();
        // The new frame gets the clone, not the current config. The clone carries the application
        // id as its instance id.
        PropertyContainer pcClone         = (PropertyContainer) pc.cloneAndSetInstanceId(ConfigEditorManager.intApplicationId);
        owner.createFrame(pcClone);
    }
}
