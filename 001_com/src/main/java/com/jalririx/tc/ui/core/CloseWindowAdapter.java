package com.jalririx.tc.ui.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Shut the application down when the main window is closed.
class CloseWindowAdapter extends WindowAdapter
{
	private final ConfigEditorManager owner;

	CloseWindowAdapter(final ConfigEditorManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(final WindowEvent e)
	{
		owner.shutdown();
	}

}
