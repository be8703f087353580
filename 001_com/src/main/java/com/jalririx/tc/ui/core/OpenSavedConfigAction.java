/*
 * Swing action that walks the database entries through a DatabaseEntryIterator and lists each one
 * as "name/schemaName" in a combo box inside an OK/Cancel dialog. On OK it splits the chosen entry
 * back into a config name and a schema name, looks the schema up in the SchemaTable singleton and
 * asks it to load the named config. A loaded config opens in a new frame through the manager,
 * while a null load is logged and reported in an error dialog.
 */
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

// Retrieve possible configurations from the database.
class OpenSavedConfigAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	OpenSavedConfigAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        DatabaseEntryIterator iterConfigs;
        JLabel                jlbChooseEntry;
        JComboBox             jcbNames;
        Object[]              aobjControls;
        int                   choice;
        PropertyContainer     pcEntry;
        PropertyContainer     pc;
        Schema                schema;
        String                strErrorMsg;
        SchemaTable           schemas;
        String                strConfigName;
        String                strName;
        String                strNameToOpen;
        String                strSelectedName;
        String                strSchemaName;
        int                   iSplit;
        Vector                vctConfigNames;

        // Attempt to open a config saved in the database.
        iterConfigs    = Api.createDatabaseEntryIterator(null);
        vctConfigNames = new Vector();

        // Incrementally build a list of possible configurations to load.
        while (true)
        {
            // The loop ends at the first null entry from getNextDatabaseEntry.
            pcEntry = Api.getNextDatabaseEntry(iterConfigs);
            if (pcEntry == null)
            {
            	break;
            }

            // String.valueOf turns a null property value into the text "null" rather than
            // throwing.
            strName = String.valueOf(pcEntry.getProperty("name").getValue());
            strSchemaName = String.valueOf(pcEntry.getProperty("schemaName").getValue());
            // For example, name "cfg1" with schema "ipv4" is listed as "cfg1/ipv4". The entry is
            // split on the last "/" later, so the schema must not contain "/".
            strConfigName = strName + "/" + strSchemaName;
            vctConfigNames.add(strConfigName);
        }

        // Entries are shown as "name/schemaName".
        strSelectedName = null;
        aobjControls = new Object[2];
        jlbChooseEntry = new JLabel("Select a saved config to load:");
        aobjControls[0] = jlbChooseEntry;
        // The combo box is built directly over the Vector, so with no entries it is empty and
        // getSelectedItem returns null.
        jcbNames        = new JComboBox(vctConfigNames);
        aobjControls[1] = jcbNames;

        // Options are null, so JOptionPane shows its standard OK and Cancel buttons, and the
        // result is compared with OK_OPTION.
        choice = JOptionPane.showOptionDialog(owner, aobjControls,
                                               "Open a Saved Config",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null, null, jcbNames);

        // Cancelling, closing the dialog or having an empty list skips loading entirely.
        if (choice == JOptionPane.OK_OPTION && jcbNames.getSelectedItem() != null)
        {
            strSelectedName = (String) jcbNames.getSelectedItem();
            // Split on the last "/": the part before it is the name, the part after it the schema.
            iSplit          = strSelectedName.lastIndexOf('/');
            // For "cfg1/ipv4", iSplit is 4, which gives the name "cfg1" and the schema "ipv4".
            strNameToOpen   = strSelectedName.substring(0, iSplit);
            strSchemaName   = strSelectedName.substring(iSplit + 1);

            schemas = SchemaTable.getInstance();
            schema  = schemas.get(strSchemaName);
            // A null return from load counts as failure and takes the error branch below.
            pc      = schema.load(strNameToOpen);
            if (pc != null)
            {
                owner.createFrame(pc);
            }
            else
            {
                strErrorMsg =
                   "Load of '" + strNameToOpen + "' failed.";
                // The error is logged at both message and error level before the modal dialog
                // appears.
                Log.write(strErrorMsg, "level=message,level=error");
                JOptionPane.showMessageDialog(null,
                                               strErrorMsg,
                                               "Error Loading Config",
                                               JOptionPane.ERROR_MESSAGE);
            }
        }

    }
}
