/*
 * Creates a config from scratch: the user picks a schema through the manager's
 * usersSchemaSelection dialog, Api.buildDefaultConfigFromRoot builds a default container for that
 * schema under the editor's application id, and the result goes to createFrame.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.SchemaTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class EditorNewAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorNewAction(ConfigEditorManager configEditorManager, String str, Icon icon) {
        super(str, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent e) {
        SchemaTable schemas = SchemaTable.getInstance();
        String strSchemaName = manager.usersSchemaSelection("Create a New Config");
        // A null name means no schema was chosen, and nothing is built or shown.
        if (strSchemaName != null) {
            Log.write(strSchemaName, "level=debug");
            schemas.get(strSchemaName);
            PropertyContainer pcNew = Api.buildDefaultConfigFromRoot(strSchemaName, ConfigEditorManager.intApplicationId);
            manager.createFrame(pcNew);
        }
    }
}
