package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.api.DatabaseEntryIterator;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

//-----------------------------------------------------
//
//   Action:  Open Saved Config  File Menu
//
//-----------------------------------------------------
class EditorOpenSavedAction extends AbstractAction {
private final ConfigEditorManager manager;

EditorOpenSavedAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    /**
     * Lists every saved config in the database and opens the one the user picks in a new frame.
     */
    public void actionPerformed(ActionEvent ae) {
        // A null argument is passed to createDatabaseEntryIterator. The loop ends at the first
        // null entry.
        DatabaseEntryIterator iterConfigs = Api.createDatabaseEntryIterator(null);
        Vector vctConfigNames = new Vector();
        for ( ; ; ) {
            PropertyContainer pcEntry = Api.getNextDatabaseEntry(iterConfigs);
            if (pcEntry == null)
                break;
            // Each entry is shown as "name/schemaName", for example "lab1/Router". The selection
            // is split back on the last "/" below, the part before it as the name and the part after as the schema.
            vctConfigNames.add(pcEntry.getProperty("name").getValue() + "/" + pcEntry.getProperty("schemaName").getValue());
        }
        String strSelectedName = null;		//  Find out which config to open
        Object[] aobjControls = new Object[2];
        aobjControls[0] = new JLabel("Select a saved config to load:");
        JComboBox jcbNames = new JComboBox(vctConfigNames);
        aobjControls[1] = jcbNames;
        int returnVal = JOptionPane.showOptionDialog(manager, aobjControls, "Open a Saved Config", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, jcbNames);
        // With OK_CANCEL_OPTION, OK returns the same value as YES_OPTION (0), so this is the OK
        // branch; with no saved config listed there is nothing to open.
        if ((returnVal == JOptionPane.YES_OPTION) && (jcbNames.getSelectedItem() != null)) {
            strSelectedName = (String)jcbNames.getSelectedItem();
            int iSplit = strSelectedName.lastIndexOf('/');
            String strNameToOpen = strSelectedName.substring(0, iSplit);
            String strSchemaName = strSelectedName.substring(iSplit + 1);
            SchemaTable schemas = SchemaTable.getInstance();
            Schema schema = schemas.get(strSchemaName);
            // The schema named in the entry loads the config by name. A null result means the load
            // failed, and it is reported instead of opened.
            PropertyContainer pc = schema.load(strNameToOpen);
            if (pc != null) {
                manager.createFrame(pc);
            }
            else {
                String strErrorMsg = "Load of '" + strNameToOpen + "' failed.";
                Log.write(strErrorMsg, "level=message,level=error");
                JOptionPane.showMessageDialog(null, strErrorMsg, "Error Loading Config", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
