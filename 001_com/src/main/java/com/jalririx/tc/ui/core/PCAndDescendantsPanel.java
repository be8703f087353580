package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;

/**
 * PCAndDescendantsPanel shows a PCPanel on the top of the splitpane
 * and a table showing the properties of all children on the bottom.
 *
 * @see PCPanel
 * @see MultiplePCTableModel
 */
public class PCAndDescendantsPanel extends JPanel implements Constants
{
    // My assigned PropertyContainer
    private PropertyContainer propContainer;

    public PCAndDescendantsPanel(PropertyContainer propContainer)
    {
        init(propContainer);
    }

    protected void init(PropertyContainer propContainer)
    {
        // Save PC reference in case we ever need it again
        this.propContainer = propContainer;

        // Set layout
        setLayout(new GridBagLayout());

        // Set up split panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        // Attach it
        Utility.constrainExpandBoth(this, splitPane, 0, 0);

        // Top gets the PC
        splitPane.setTopComponent(new PCPanel(propContainer));

        // Down below we have a generic collection of property containers
        java.util.List listPCs = new LinkedList();
        // Children from getChildIterator become the table rows. Copying them into a separate list
        // means the model's in-place sort reorders only this copy.
        Iterator iter = propContainer.getChildIterator();

        while (iter.hasNext())
        {
            listPCs.add(iter.next());
        }

        // Make a PC Table Model and join with a JTable
        MultiplePCTableModel model = new MultiplePCTableModel(listPCs,
                propContainer.getInstanceId());
        // The model registers for events on every child in its constructor. setupColumns must come
        // after this line, once the table has created columns from the model.
        JTable tblManyPCs = new JTable(model);

        // Apply some settings to get what I want
        tblManyPCs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // With both row and column selection on, a click selects a single cell.
        tblManyPCs.setRowSelectionAllowed(true);
        tblManyPCs.setColumnSelectionAllowed(true);

        // Set up renderers and combo editors
        model.setupColumns(tblManyPCs);

        // Set up tool tips
        ToolTipManager.sharedInstance().registerComponent(tblManyPCs);

        // Since JScrollPane automagically puts table header on
        // I have to create then slip it in
        JScrollPane scpTable = new JScrollPane(tblManyPCs);
        // Placing the table in a JScrollPane is what shows its column header.
        splitPane.setBottomComponent(scpTable);
    }
}
