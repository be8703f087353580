/*
 * Swing action that asks the user for a schema name through the manager's selection dialog, builds
 * a default config for it under the application id and opens that config in a new frame.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.SchemaTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class NewConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	NewConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	// Starts the creation of a new configuration from the schema
    // the user selects.
    public void actionPerformed(ActionEvent e)
    {
        SchemaTable schemas = SchemaTable.getInstance();
        PropertyContainer pcNew;
        String strSchemaName = owner.usersSchemaSelection("Create a New Config");

        // If the selection is null, nothing is built or opened.
        if (strSchemaName != null)
        {
            Log.write(strSchemaName, "level=debug");
            schemas.get(strSchemaName);
            // The config is built from the schema name alone and is keyed to intApplicationId.
            pcNew = Api.buildDefaultConfigFromRoot(strSchemaName, ConfigEditorManager.intApplicationId);
            owner.createFrame(pcNew);
        }

    }
}
