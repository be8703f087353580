/*
 * Stores the current config through its own schema. The container is cast to Structure, its
 * structure template yields the Schema, and schema.store writes it back without asking for a name
 * or file.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.Structure;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

//-----------------------------------------------------
//
//   Action:  Save Current Config  File Menu
//
//-----------------------------------------------------
class EditorSaveAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorSaveAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PropertyContainer pc = manager.getCurrentPC();

        pc.getName();
        // Both casts require the current container to be a Structure, or ClassCastException is
        // thrown.
        Schema schema = ((Structure)pc).getStructureTemplate().getSchema();	//  Save current config
        schema.store((Structure)pc);
    }
}
