/*
 * Swing action that takes the current frame's config and asks the manager to open it in another
 * frame, passing an id from Api.getTestCenterUniqueID for the key "test".
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Open the current config in a new frame under a unique "test" name.
class CreateTestFrameAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	CreateTestFrameAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        PropertyContainer pc       = owner.getCurrentPC();
        // The id is requested anew on each invocation.
        int               intId    = Api.getTestCenterUniqueID("test");
        owner.createFrame(pc, intId);
    }
}
