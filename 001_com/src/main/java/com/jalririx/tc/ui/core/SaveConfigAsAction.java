/*
 * Swing action that shows an OK/Cancel dialog holding a text field filled in with the current
 * config's name. On OK, the typed text is written to the "name" property under the config's own
 * instance id. The config is then stored through the schema reached from its structure template.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.Structure;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

// Ask for a new name, set it as the "name" property of the current config
// and store the config to the database through its Schema.
class SaveConfigAsAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	SaveConfigAsAction(final ConfigEditorManager owner, final String name, final Icon icon)
	{
        super(name, icon);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        int     choice;
        JLabel  jlbName;
        JTextField txfName;
        Object [] aobjControls;
        PropertyContainer pc;
        Schema schema;
        String strConfigName;
        String strName;

        pc         = owner.getCurrentPC();
        strConfigName = pc.getName();

        aobjControls = new Object[2];
        jlbName      = new JLabel("Enter the name to use when saving this config:");
        aobjControls[0] = jlbName;
        txfName         = new JTextField(strConfigName);
        aobjControls[1] = txfName;
        choice = JOptionPane.showOptionDialog(owner, aobjControls,
                                               "Save A Config With A New Name",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null, null, txfName);
        // Cancelling or closing the dialog leaves the config unrenamed and unsaved.
        if (choice == JOptionPane.OK_OPTION)
        {
            // The text is passed on exactly as typed, including an empty string.
            strName = txfName.getText();
            // The name is set before the store call, so the stored record carries the new name.
            Api.setPropertyValueByName(pc, "name", strName, pc.getInstanceId());
            // The cast to Structure throws ClassCastException if the current config is not a
            // Structure.
            schema = ((Structure) pc).getStructureTemplate().getSchema();
            schema.store((Structure) pc);
        }

    }
}
