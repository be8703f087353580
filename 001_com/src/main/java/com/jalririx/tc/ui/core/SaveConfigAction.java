package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.Structure;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// Use the PropertyContainer provided by the current Internal Frame and use
// its Schema to store the information to the database.
class SaveConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	SaveConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        PropertyContainer pc;
        Schema schema;
        String strConfigName;

        pc            = owner.getCurrentPC();
        strConfigName = pc.getName();
        // The current config must be a Structure, or this cast throws ClassCastException. Storage
        // goes through the schema of its structure template.
        schema        = ((Structure) pc).getStructureTemplate().getSchema();
        schema.store((Structure) pc);
    }

}
