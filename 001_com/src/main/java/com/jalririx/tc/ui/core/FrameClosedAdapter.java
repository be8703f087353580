package com.jalririx.tc.ui.core;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

// When an internal frame closes, select the next one; once none is
// left, set the actions up again.
class FrameClosedAdapter extends InternalFrameAdapter
{
	private final ConfigEditorManager owner;

	FrameClosedAdapter(final ConfigEditorManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e)
	{
        // Selecting first means the null check sees whichever frame took over. Actions are reset
        // only once no frame remains.
        owner.selectNextFrame();

        if (owner.getCurrentInternalFrame() == null)
        {
            owner.setupActions();
        }
    }
}
