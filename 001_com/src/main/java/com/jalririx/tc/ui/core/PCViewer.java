/*
 * Shows a property-container tree in a split pane, with the tree of PCTreeNodes on one side and a
 * view of the current selection on the other; updatePropertyPanel rebuilds that view on every
 * selection change. A single selected Structure gets a PCAndDescendantsPanel, and a single other
 * container gets a SinglePCTable with per-row editors. Several selected containers get a chart, a
 * multi-row table or tabs, depending on whether they share a type and on the chart preference.
 * Right-clicking a node records it in currentNode and builds a popup whose items route back
 * through actionPerformed or the small listener classes, all of which act on currentNode. The
 * clipboard, the chart flag and the result poller are static, so every viewer in the process
 * shares them.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.ch.CommandHandler;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.pcm.StructureTemplate;
import com.jalririx.tc.core.resultpoller.Poller;
import com.jalririx.tc.core.resultpoller.ResultListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel that allows viewing and manipulation of all the PropertyContainers owned by a
 * specified PropertyContainer.
 */

public class PCViewer extends JPanel implements ActionListener {
    /** boolean to track whether multiple PCs are viewed as a chart or as a table */
    static private boolean boolViewMultiplePCsAsChart = false;

    /**
     * Preference node path under the user root; the static loader and setChartView both use it, so
     * the chart choice is kept between runs.
     */
    private static final String OUR_NODE_NAME = "/com/jalririx/tc/core/ui";
    private static final String MULTIPLE_PCS_AS_CHART = "Show Multiple PCs as a Chart";

    static {
        // Runs once when the class loads: reads the stored chart choice, defaulting to false, and
        // passes it through setChartView, which also writes the same value back to the node.
        Preferences prefs = Preferences.userRoot().node(OUR_NODE_NAME);
        setChartView(prefs.getBoolean(MULTIPLE_PCS_AS_CHART, false));
    }

    /**
     * Returns a component that displays all of the PCs in listPCs, based on whether they share a
     * type.
     */

    private JComponent getMultiplePCComponent(List listPCs) {
        JComponent component = null;

        int icPCs = listPCs.size();
        boolean blnPCsShareType = true;

        // Only lists of two or more are checked, and each type is compared with the first one's,
        // so an empty or one-element list counts as sharing a type. Example: types A, A, B stop
        // the loop at index 2 and produce a TabbedPCPanel.
        if (icPCs > 1) {
            String strFirstType = ((PropertyContainer) listPCs.get(0)).getType();
            for (int i = 1; i < icPCs; i++) {
                String strCurrentType = ((PropertyContainer) listPCs.get(i)).getType();
                if (!strCurrentType.equals(strFirstType)) {
                    blnPCsShareType = false;
                    break;
                }
            }
        }
        // Besides choosing the component, each branch sets blnPropComponentNeedsScrollPane, which
        // updatePropertyPanel reads right after this returns to decide whether to wrap the result;
        // only the chart is placed without a scroll pane.
        if (blnPCsShareType) {
            // The static flag is read at build time, so a change made through setChartView shows
            // only on the next multiple selection.
            if (boolViewMultiplePCsAsChart) {
                component = new PCChart(listPCs);
                blnPropComponentNeedsScrollPane = false;
            } else {
                MultiplePCTableModel model = new MultiplePCTableModel(listPCs, intApplicationId);
                JTable tblManyPCs = new JTable(model);
                tblManyPCs.setRowSelectionAllowed(true);
                tblManyPCs.setColumnSelectionAllowed(true);
                // The model configures the columns once the table exists, since it is handed the
                // table to work on.
                model.setupColumns(tblManyPCs);
                ToolTipManager.sharedInstance().registerComponent(tblManyPCs);
                component = tblManyPCs;
                blnPropComponentNeedsScrollPane = true;
            }
        } else {
            component = new TabbedPCPanel(listPCs);
            blnPropComponentNeedsScrollPane = true;
        }
        return component;
    }

    /**
     * Overrides JTable to provide tool tips based on the property in the row and per-row editors.
     */
    static private class SinglePCTable extends JTable {
        /**
         * Optional per-row editors; while this is null every cell uses the table's normal column
         * editor.
         */
        protected RowEditorModel rm;
        private final PCViewer viewer;

        public SinglePCTable(PCViewer viewer, TableModel model) {
            super(model);
            this.viewer = viewer;
        }

        /**
         * The tooltip comes from the Property behind the hovered row, whatever the column, with
         * its description's whitespace compressed; the cast requires the model to be a
         * SinglePCTableModel.
         */
        public String getToolTipText(MouseEvent mse) {
            Property prop = ((SinglePCTableModel) dataModel).getPropAtRow(rowAtPoint(mse.getPoint()));
            return (Utility.compressWhitespace(prop.getPropertyInfo().getDescription()));
        }

        public void setRowEditorModel(RowEditorModel rm) {
            this.rm = rm;
        }

        /**
         * A row's editor from the RowEditorModel wins over the column editor; a missing model, or
         * a null editor for that row, falls back to JTable's usual lookup by column.
         */
        public TableCellEditor getCellEditor(int row, int col) {
            TableCellEditor tmpEditor = null;
            if (rm != null) {
                tmpEditor = rm.getEditor(row);
            }
            if (tmpEditor != null) {
                return tmpEditor;
            }
            return super.getCellEditor(row, col);
        }
    }

    /** grab the selected portions of the tree, transform them into props */
    private void updatePropertyPanel() {
        // getSelectionPaths returns null when nothing is selected, which the check below treats
        // the same as an empty array and answers with the placeholder text.
        TreePath[] selectionPaths = tree.getSelectionPaths();

        // If we are currently viewing a JTable based on PCTableModel, unregister it
        if ((cmpProps instanceof JTable)
                && (((JTable) cmpProps).getModel() instanceof PCTableModel)) {
            ((PCTableModel) ((JTable) cmpProps).getModel()).unregister();
        }

        if ((selectionPaths == null) || (selectionPaths.length == 0)) {
            cmpProps = txaBlank;
            blnPropComponentNeedsScrollPane = true;
        } else {
            // With one path the PC's kind decides: a Structure gets a PCAndDescendantsPanel shown
            // without a scroll pane, and any other container gets an editable single-PC table.
            if (selectionPaths.length == 1) {
                PCTreeNode node = (PCTreeNode) selectionPaths[0].getLastPathComponent();
                PropertyContainer pc = node.getPC();
                if (pc instanceof Structure) {
                    cmpProps = new PCAndDescendantsPanel(pc);
                    blnPropComponentNeedsScrollPane = false;
                } else { // a container
                    SinglePCTableModel model = new SinglePCTableModel(node.getPC(),
                            intApplicationId);
                    SinglePCTable table = new SinglePCTable(this, model);
                    cmpProps = table;
                    blnPropComponentNeedsScrollPane = true;

                    // The same RowEditorModel is given both to the table and to setupColumns, so
                    // getCellEditor consults whatever row editors setupColumns places in it.
                    RowEditorModel rm = new RowEditorModel();
                    table.setRowEditorModel(rm);
                    model.setupColumns(table, rm);
                }

            } else {
                // List of the selected PCs
                List listPCs = new LinkedList();

                // The list keeps the order of getSelectionPaths; the multiple-PC builder then
                // picks both the component and the scroll-pane flag.
                for (int i = 0; i < selectionPaths.length; i++) {
                    listPCs.add(((PCTreeNode) selectionPaths[i].getLastPathComponent()).getPC());
                }
                cmpProps = getMultiplePCComponent(listPCs);
            }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A fresh JScrollPane is made on each update rather than reusing the previous one, and
        // scpLeftProps is pointed at it.
        if (blnPropComponentNeedsScrollPane) {
            scpLeftProps = new JScrollPane(cmpProps);
            splitPane.setBottomComponent(scpLeftProps);
        } else {
            splitPane.setBottomComponent(cmpProps);
        }

        // validate and repaint are needed because the split pane's bottom component was swapped
        // after this panel had been laid out.
        validate();
        repaint();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Top-level schema, looked up lazily by getTCSchema and then cached per viewer.
     */
    private Schema schemaTC = null;

    /** One poller (and its two threads) serves every viewer and menu action. */
    private static Poller poller = null;

    /**
     * Lazily creates the one process-wide Poller; synchronized so that two threads asking at once
     * cannot each create one.
     */
    private static synchronized Poller getPoller() {
        if (poller == null)
            poller = new Poller(new ResultListener());
        return poller;
    }

    /**
     * Return the top-level schema.
     */
    public Schema getTCSchema() {
        // A null result from the schema table is not cached, so a later call looks again.
        if (schemaTC == null) {
            SchemaTable mySchemaTable = SchemaTable.getInstance();
            schemaTC = mySchemaTable.get("TestConfig");
        }
        return schemaTC;

    }

    /**
     * Command listener for user commands selected from popup.
     */
    class CommandListener implements ActionListener {
        /**
         * Command type name from the template, used both as the menu label and as the type to
         * create.
         */
        String strType;

        public CommandListener(String strType) {
            this.strType = strType;
        }

        public void actionPerformed(ActionEvent e) {
            // currentNode is read when the item is clicked; the popup handler set it to the
            // right-clicked node just before showing the menu, and command items are only added
            // after menuForContainer has cast that same PC to Structure.
            Structure struct = (Structure) currentNode.getPC();

            // The command is built from the top-level schema, not from the target's own template,
            // and tagged with this viewer's application id.
            Structure structCommand = getTCSchema().createStructure(strType, intApplicationId);
            if (structCommand != null) {
                Log.write("PCViewer sending command: " + structCommand + " to target: " + struct,
                        "level=debug");
                // Generate a command that has struct as target
                CommandHandler.getInstance().sendCommand(struct, structCommand, intApplicationId);
            } else {
                Log.write("Couldn't send command of type " + strType, "level=error");
            }
        }
    }

    /** Create a new child structure of type strChildType */
    public Structure newChildOfType(Structure structParent, String strChildType) {
        // Looks the child type up among the parent template's containers and creates the child
        // through that child template's own schema; callers treat a null result as failure.
        StructureTemplate templateChild = (StructureTemplate) structParent.getStructureTemplate()
                .getPropertyContainer(strChildType);
        Schema schemaChild = templateChild.getSchema();
        Structure structNewChild = schemaChild.createStructure(strChildType, intApplicationId);
        return structNewChild;
    }

    /** append a new child to the specified container */
    protected boolean appendPCToParentNode(PropertyContainer structParent,
            PropertyContainer structNewChild, PCTreeNode nodeParent) {
        // Reports success as a boolean and logs the names and types of both sides on failure; the
        // paste loop uses the result to stop early.
        boolean boolAppendOk = true;
        if (!structParent.appendPropertyContainer(structNewChild)) {
            Log.write("Couldn't append new child of name/type " + structNewChild.getName() + "/"
                    + structNewChild.getType() + " to parent with name/type "
                    + structParent.getName() + "/" + structParent.getType(), "level=error");
            boolAppendOk = false;
        }
        return boolAppendOk;
    }

    /**
     * Append listener for add child operation.
     */
    class AppendListener implements ActionListener {
        /**
         * Child type name offered under Append Child.
         */
        String strType;

        public AppendListener(String strType) {
            this.strType = strType;
        }

        public void actionPerformed(ActionEvent e) {
            // The new child is made from currentNode's own template and appended after its
            // existing children.
            Structure struct = (Structure) currentNode.getPC();
            Structure structNewChild = newChildOfType(struct, strType);
            if (structNewChild != null) {
                appendPCToParentNode(struct, structNewChild, currentNode);
            } else {
                Log.write("Couldn't create new child of type " + strType, "level=error");
            }
        }
    }

    /**
     * Insertion before and after listeners for insert sibling relative to currentNode
     */
    class InsertBeforeListener implements ActionListener {
        String strType;

        public InsertBeforeListener(String strType) {
            this.strType = strType;
        }

        public void actionPerformed(ActionEvent e) {
            Structure struct = (Structure) currentNode.getPC();
            // The sibling is created from the parent's template, so only types the parent allows
            // can be inserted; these menus exist only for nodes that have a parent.
            PCTreeNode nodeParent = (PCTreeNode) currentNode.getParent();
            Structure structParent = (Structure) nodeParent.getPC();
            Structure structNewChild = newChildOfType(structParent, strType);
            if (structNewChild != null) {
                // Placement is relative to the clicked Structure inside its parent; a false return
                // is logged and the new child is dropped.
                if (!structParent.insertContainerBefore(structNewChild, struct)) {
                    Log.write("Couldn't insert new child of type " + strType, "level=error");
                }
            } else {
                Log.write("Couldn't create new child of type " + strType, "level=error");
            }
        }

    }

    class InsertAfterListener implements ActionListener {
        String strType;

        public InsertAfterListener(String strType) {
            this.strType = strType;
        }

        public void actionPerformed(ActionEvent e) {
            Structure struct = (Structure) currentNode.getPC();
            PCTreeNode nodeParent = (PCTreeNode) currentNode.getParent();
            Structure structParent = (Structure) nodeParent.getPC();
            Structure structNewChild = newChildOfType(structParent, strType);
            if (structNewChild != null) {
                if (!structParent.insertContainerAfter(structNewChild, struct)) {
                    Log.write("Couldn't insert new child of type " + strType, "level=error");
                }
            } else {
                Log.write("Couldn't create new child of type " + strType, "level=error");
            }
        }
    }

    /**
     * We've opened a popup and made a selection
     */
    public void actionPerformed(ActionEvent e) {
        // Menu items share this listener and are told apart by their visible text, so every label
        // built in menuForContainer must match one of the strings compared below exactly.
        String strCommand = ((JMenuItem) e.getSource()).getText();
        ((JMenuItem) e.getSource()).getParent();

        if (strCommand.equals("Rename")) {
            PropertyContainer pcCurrent = currentNode.getPC();
            Object[] aobjControls = new Object[2];
            aobjControls[0] = new JLabel("Enter the new name for this config:");
            JTextField txf = new JTextField(pcCurrent.getName());
            aobjControls[1] = txf;
            int choice = JOptionPane.showOptionDialog(null, aobjControls, "Rename a Config",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

            if (choice == JOptionPane.OK_OPTION) { // note: we don't use JOptionPane.CLOSED_OPTION
                String strName = txf.getText();
                // The new name is set through Api as the property called name, and nodeChanged
                // redraws just this row so the tree shows the new label.
                if (Api.setPropertyValueByName(pcCurrent, "name", strName, intApplicationId)) {
                    treeModel.nodeChanged(currentNode);
                } else {
                    Log.write("Error renaming " + pcCurrent.getName() + " to " + strName,
                            "level=error");
                }
            }

        } else if (strCommand.equals("Delete")) {
            // Deletion is by name through the parent PC, taken from the tree node's parent; the
            // menu only offers Delete when a parent exists.
            PropertyContainer pc = currentNode.getPC();
            String strName = pc.getName();
            PropertyContainer pcParent = ((PCTreeNode) currentNode.getParent()).getPC();

            Log.write("Deleting " + strName + " from " + pcParent.getName(), "level=message");
            if (!pcParent.deletePropertyContainer(strName)) {
                Log.write("deletePropertyContainer reports an error deleting " + strName
                        + " from " + pcParent.getName(), "level=error");
            }

        } else if (strCommand.equals("Cut")) {
            PropertyContainer pc = currentNode.getPC();
            String strName = pc.getName();
            PropertyContainer pcParent = ((PCTreeNode) currentNode.getParent()).getPC();

            // Cut removes rather than deletes: the PC itself, not a copy, goes to the static
            // clipboard, and the tree node is taken out explicitly, only when the removal
            // succeeded.
            if (pcParent.removePropertyContainer(strName)) {
                // Add it to the clipboard
                pcClipboard = pc;
                treeModel.removeNodeFromParent(currentNode);
            }

        } else if (strCommand.equals("Copy")) {
            PropertyContainer pc = currentNode.getPC();
            // Copy stores a deepClone, so the clipboard holds a separate object from the PC still
            // in the tree, unlike Cut.
            pcClipboard = pc.deepClone();

        } else if (strCommand.equals("Paste") || strCommand.equals(PASTE_MULTIPLE)) {
            // Plain Paste makes one copy; Paste Multiple replaces this count with the number
            // entered.
            int icCopies = 1;
            if (pcClipboard != null) {
                if (strCommand.equals(PASTE_MULTIPLE)) {
                    // Ask for the number of copies
                    Object[] aobjControls = new Object[2];
                    aobjControls[0] = new JLabel("Enter the number of copies:");
                    // The field starts at the last count used, which is 10 the first time.
                    JTextField txf = new JTextField("" + intNumCopies);
                    aobjControls[1] = txf;
                    int choice = JOptionPane.showOptionDialog(null, aobjControls,
                            "Make Many Copies", JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, null, null);

                    if (choice == JOptionPane.OK_OPTION) {
                        // note: we don't use JOptionPane.CLOSED_OPTION
                        try {
                            intNumCopies = Integer.parseInt(txf.getText());
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(null, "Invalid number of copies: "
                                    + txf.getText(), "Make Many Copies", JOptionPane.ERROR_MESSAGE);
                            // A non-numeric entry aborts the whole paste and leaves intNumCopies
                            // unchanged.
                            return;
                        }
                    } else {
                        // Cancel stores 0, so the loop below makes no copies and the next dialog
                        // also starts at 0.
                        intNumCopies = 0;
                    }
                    icCopies = intNumCopies;
                }
                PropertyContainer pc = currentNode.getPC();
                // Only non-Structure PCs get a numeric suffix on their name.
                boolean bAppendIndex = !(pcClipboard instanceof Structure);
                // Each pass clones the clipboard anew with this viewer's application id, so the
                // clipboard itself stays reusable. Example: a clipboard PC named port pasted into
                // a PC with 3 children is named port4, and the child count is read afresh on each
                // pass.
                for (int i = 0; i < icCopies; i++) {
                    PropertyContainer pcToInsert = (PropertyContainer) pcClipboard
                            .cloneAndSetInstanceId(intApplicationId);
                    if (bAppendIndex) {
                        // Add node count+1 as a suffix to the name
                        pcToInsert.setName(pcToInsert.getName() + (pc.getChildCount() + 1));
                    }
                    // The first failed append ends the loop, leaving copies already appended in
                    // place.
                    if (!appendPCToParentNode(pc, pcToInsert, currentNode)) {
                        Log.write("Append of clipboard PC failed", "level=error");
                        break;
                    }
                }
            } else {
                Log.write("Clipboard is empty", "level=message");
            }
        } else if (strCommand.equals(EXPAND_FULLY)) {
            expandFully(currentNode, false);
        } else if (strCommand.equals(EXPAND_AND_SELECT_FULLY)) {
            expandFully(currentNode, true);
        } else if (strCommand.equals("Print to Log")) {
            Log.write(currentNode.getPC().toString(), "level=message");
        } else if (strCommand.equals("Activate Results Collection")) {
            Object[] aobjControls = new Object[1];
            JPanel p = new JPanel(new GridLayout(2, 2));
            aobjControls[0] = p;
            p.add(new JLabel("Result:"));
            // Offers only items the poller has not yet registered for this PC; an empty list gives
            // an empty combo and a null selection below.
            Poller poller = getPoller();
            Object[] results = poller.getUnregisteredItems(currentNode.getPC());
            JComboBox cbox = new JComboBox(results);
            cbox.setBackground(Color.white);
            p.add(cbox);
            p.add(new JLabel("Poll Interval"));
            // Default interval text of 5000, parsed only after OK is pressed.
            JTextField poll = new JTextField("5000");
            p.add(poll);

            int choice = JOptionPane.showOptionDialog(null, aobjControls,
                    "Choose a counter to activate", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, null, null);

            if (choice == JOptionPane.OK_OPTION) { // note: we don't use JOptionPane.CLOSED_OPTION
                Structure struct = (Structure) currentNode.getPC();

                Object item = cbox.getSelectedItem();
                if (item == null) {
                    Log.write("No result selected to activate", "level=message");
                    return;
                }
                try {
                    // A non-numeric interval shows an error dialog and registers nothing.
                    poller.register(struct, item.toString(), Integer.parseInt(poll.getText()));
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(null, "Invalid poll interval: " + poll.getText(),
                            "Choose a counter to activate", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (strCommand.equals("Deactivate Results Collection")) {
            Object[] aobjControls = new Object[1];
            JPanel p = new JPanel(new GridLayout(2, 2));
            aobjControls[0] = p;
            p.add(new JLabel("Result:"));
            Poller poller = getPoller();
            // Lists only items currently registered for this PC, the counterpart of the Activate
            // dialog.
            Object[] results = poller.getRegisteredItems(currentNode.getPC());
            JComboBox cbox = new JComboBox(results);
            cbox.setBackground(Color.white);
            p.add(cbox);

            int choice = JOptionPane.showOptionDialog(null, aobjControls,
                    "Choose a result to deactivate", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, null, null);

            if (choice == JOptionPane.OK_OPTION) { // note: we don't use JOptionPane.CLOSED_OPTION
                Structure struct = (Structure) currentNode.getPC();

                Object item = cbox.getSelectedItem();
                if (item == null) {
                    Log.write("No result selected to deactivate", "level=message");
                    return;
                }
                poller.unregister(struct, item.toString());
            }
        }
    }

    /**
     * Expands the descendants of node. If blnSelect is true, the expanded nodes are also
     * selected.
     */
    private void expandFully(TreeNode node, boolean blnSelect) {
        // The set is created only when selecting, and whether it is null tells the recursive
        // overload whether to record paths.
        Set setExpandedNodes = null;
        if (blnSelect) {
            setExpandedNodes = new HashSet();
        }

        expandFully(node, setExpandedNodes);
        if (blnSelect) {
            // The set always holds at least the starting node's path, so the one-slot array is
            // either filled exactly or replaced by a larger one from toArray.
            TreePath[] atrpExpandedNodes = (TreePath[]) setExpandedNodes
                    .toArray(new TreePath[1]);
            tree.setSelectionPaths(atrpExpandedNodes);
        }
    }

    /**
     * Recursive function that does the specified expansion. setExpandedNodes collects the paths
     * that were expanded. If setExpandedNodes is null, nothing is recorded.
     */
    private void expandFully(TreeNode node, Set setExpandedNodes) {
        // getPathToRoot builds the full path from the root, which makeVisible needs in order to
        // expand every ancestor of this node.
        TreeNode[] anodePath = treeModel.getPathToRoot(node);
        TreePath path = new TreePath(anodePath);
        tree.makeVisible(path);

        if (setExpandedNodes != null) {
            setExpandedNodes.add(path);
        }
        anodePath = null;
        path = null;
        // Expand all children
        Enumeration enumeration = node.children();
        // Depth-first over all descendants, so the recursion is as deep as the subtree and every
        // node in it ends up visible.
        while (enumeration.hasMoreElements()) {
            expandFully((TreeNode) enumeration.nextElement(), setExpandedNodes);
        }
    }

    /**
     * Create a popup menu for the PC container specified
     */
    final JPopupMenu menuForContainer(PropertyContainer pc, PropertyContainer pcParent) {
        // A fresh popup is built each time one is shown, so its items reflect the clipboard and
        // the templates at that moment.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Rename");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        // Only containers that have a parent can be deleted
        if (pcParent != null) {
            menuItem = new JMenuItem("Delete");
            menuItem.addActionListener(this);
            popup.add(menuItem);
        }

        // A simple debug dump to the log
        menuItem = new JMenuItem("Print to Log");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        popup.addSeparator();

        // A non-null template is taken to mean pc is a Structure, and the cast on the next line
        // relies on that.
        if (pc.getStructureTemplate() != null) {
            Structure struct = (Structure) pc;
            StructureTemplate template = struct.getStructureTemplate();
            Iterator iter = template.getContainerIterator();
            Iterator iterCommand = template.getCommandIterator();

            // Results, Send Command and Append Child appear only when the template lists child
            // containers, so a template with commands but no containers shows none of them.
            if (iter.hasNext()) // don't send bogus empty menu
            {
                menuItem = new JMenuItem("Activate Results Collection");
                menuItem.addActionListener(this);
                popup.add(menuItem);

                menuItem = new JMenuItem("Deactivate Results Collection");
                menuItem.addActionListener(this);
                popup.add(menuItem);

                JMenu menuCommand = new JMenu("Send Command");
                popup.add(menuCommand);

                JMenu menuAppend = new JMenu("Append Child");
                popup.add(menuAppend);

                while (iter.hasNext()) {
                    String strChildType = ((StructureTemplate) iter.next()).getName();
                    menuItem = new JMenuItem(strChildType);
                    menuItem.addActionListener(new AppendListener(strChildType));
                    menuAppend.add(menuItem);
                }

                while (iterCommand.hasNext()) {
                    String strChildType = ((StructureTemplate) iterCommand.next()).getName();
                    menuItem = new JMenuItem(strChildType);
                    menuItem.addActionListener(new CommandListener(strChildType));
                    menuCommand.add(menuItem);
                }
            }
            // Sibling menus use the parent's template; each child type it allows gets one item
            // under Before and one under After.
            if (pcParent != null) {
                struct = (Structure) pcParent;
                template = struct.getStructureTemplate();
                iter = template.getContainerIterator();
                if (iter.hasNext()) // don't send bogus empty menu
                {
                    JMenu menuInsertBefore = new JMenu("Insert Sibling Before");
                    popup.add(menuInsertBefore);

                    JMenu menuInsertAfter = new JMenu("Insert Sibling After");
                    popup.add(menuInsertAfter);

                    while (iter.hasNext()) {
                        String strChildType = ((StructureTemplate) iter.next()).getName();
                        menuItem = new JMenuItem(strChildType);
                        menuItem.addActionListener(new InsertAfterListener(strChildType));
                        menuInsertAfter.add(menuItem);

                        menuItem = new JMenuItem(strChildType);
                        menuItem.addActionListener(new InsertBeforeListener(strChildType));
                        menuInsertBefore.add(menuItem);
                    }
                }
            }
            popup.addSeparator();
        }

        menuItem = new JMenuItem("Copy");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        menuItem.setEnabled(true);

        menuItem = new JMenuItem("Cut");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        menuItem.setEnabled(true);

        // Paste items depend on the static clipboard, which Cut or Copy in any viewer fills.
        if (pcClipboard != null) {
            menuItem = new JMenuItem("Paste");
            menuItem.addActionListener(this);
            popup.add(menuItem);
            menuItem.setEnabled(true);

            menuItem = new JMenuItem(PASTE_MULTIPLE);
            menuItem.addActionListener(this);
            popup.add(menuItem);
            menuItem.setEnabled(true);
        }

        popup.addSeparator();
        menuItem = new JMenuItem(EXPAND_FULLY);
        menuItem.addActionListener(this);
        popup.add(menuItem);
        menuItem.setEnabled(true);

        menuItem = new JMenuItem(EXPAND_AND_SELECT_FULLY);
        menuItem.addActionListener(this);
        popup.add(menuItem);
        menuItem.setEnabled(true);

        return popup;
    }

    /**
     * Renderer for the tree nodes:
     * <ul>
     * <li>Sets tooltip to the Structure Template description for that node
     * <li>Sets the icon
     * </ul>
     */
    static private class PCTreeNodeRenderer extends DefaultTreeCellRenderer {
        private final PCViewer viewer;

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {

            // The superclass sets text, colors and a default icon, and this method then overrides
            // the tooltip and icon. The renderer is one component reused for every row, so the
            // tooltip is reset to empty each time rather than keeping the previous row's.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            PCTreeNode currentNode = (PCTreeNode) value;
            PropertyContainer pcCurrent = currentNode.getPC();

            // Tooltip
            String strToolTip = "";
            if (pcCurrent instanceof Structure) {
                String strStructDescription = ((Structure) pcCurrent).getStructureTemplate()
                        .getDescription();
                if (strStructDescription != null) {
                    strToolTip = Utility.compressWhitespace(strStructDescription);
                }
            }
            setToolTipText(strToolTip);

            // Icon
            ImageIcon iconCurrent = Utility.getIcon(pcCurrent.getType() + ".gif");
            if (iconCurrent != null) {
                setIcon(iconCurrent);
            }
            return this;
        }

        private PCTreeNodeRenderer(PCViewer viewer) {
            super();
            this.viewer = viewer;
        }
    }

    /**
     * Uses the PC's own instance id as the application id, with a horizontal split.
     */
    public PCViewer(PropertyContainer pc) {
        init(pc, pc.getInstanceId(), JSplitPane.HORIZONTAL_SPLIT);
    }

    void expandToDepth(int intDepth) {
        // Counts the root as depth 1. With 6, the root and the nodes down to depth 5 are expanded,
        // so levels 1 to 6 are shown; a depth of 1 or less expands nothing.
        expandToDepth(nodeRoot, 1, intDepth);
    }

    void expandToDepth(TreeNode node, int intDepth, int intDesiredDepth) {
        if (intDepth >= intDesiredDepth) {
            return;
        }
        // Each node is cast to DefaultMutableTreeNode to get its path from the root.
        TreePath tp = new TreePath(((DefaultMutableTreeNode) node).getPath());
        tree.expandPath(tp);

        for (int i = 0; i < node.getChildCount(); i++) {
            expandToDepth(node.getChildAt(i), intDepth + 1, intDesiredDepth);
        }
    }

    /**
     * Placeholder shown when nothing is selected; the same instance is reused each time.
     */
    private JTextArea txaBlank = new JTextArea("Select one or more Property Containers from the left");
    /**
     * Component now shown in the second pane; updatePropertyPanel checks it so that an old
     * PCTableModel table is unregistered before being replaced.
     */
    private JComponent cmpProps = txaBlank;
    private JScrollPane scpLeftProps = new JScrollPane();
    /**
     * Written by each component builder and read by updatePropertyPanel right after.
     */
    private boolean blnPropComponentNeedsScrollPane = true;
    private JSplitPane splitPane;
    JTree tree;
    /**
     * Set by the popup handler on right-click, so it can differ from the nodes whose properties
     * are shown.
     */
    PCTreeNode currentNode = null; // this is the node that's the target of command
    /**
     * Passed to table models, created structures and pasted clones; comes from a constructor
     * argument or the root PC.
     */
    private int intApplicationId;
    /**
     * Remembered across Paste Multiple dialogs of this viewer.
     */
    private int intNumCopies = 10;

    /** back reference to *base* of tree */
    PCTreeNode nodeRoot;

    /**
     * These labels are both the menu text and the keys actionPerformed compares against.
     */
    private static final String PASTE_MULTIPLE = "Paste Multiple Copies...";
    private static final String EXPAND_FULLY = "Expand all children";
    private static final String EXPAND_AND_SELECT_FULLY = "Expand and select all children";

    /** our clipboard */
    private static PropertyContainer pcClipboard;

    /** model backing the tree */
    DefaultTreeModel treeModel;

    /**
     * Update viewer's Chart view - view = true => view multiple containers of same type as charts.
     */
    public static void setChartView(boolean boolChartView) {
        // Updates the in-memory flag and writes it to the preference node at once; the view
        // already shown is not rebuilt.
        boolViewMultiplePCsAsChart = boolChartView;
        Preferences prefs = Preferences.userRoot().node(OUR_NODE_NAME);
        prefs.putBoolean(MULTIPLE_PCS_AS_CHART, boolChartView);
    }

    /** Get the viewer's Chart view - true => view multiple containers of same type as charts */
    public static boolean getChartView() {
        return boolViewMultiplePCsAsChart;
    }

    /**
     * Lets the caller pick the split orientation, such as JSplitPane.VERTICAL_SPLIT; the
     * application id again comes from the PC.
     */
    public PCViewer(int intSplitDir, PropertyContainer pc) {
        init(pc, pc.getInstanceId(), intSplitDir);
    }

    public PCViewer(PropertyContainer pc, int intApplicationId) {
        init(pc, intApplicationId, JSplitPane.HORIZONTAL_SPLIT);
    }

    public void init(PropertyContainer pc, int intApplicationId, int intSplitDir) {
        // Stored before anything is built, because the selection made later in this method reaches
        // updatePropertyPanel, which passes the id to table models.
        this.intApplicationId = intApplicationId;

        nodeRoot = new PCTreeNode(pc, intApplicationId, this);
        treeModel = new DefaultTreeModel(nodeRoot);
        tree = new JTree(treeModel);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new PCTreeNodeRenderer(this));
        // Registration is what lets the renderer's per-row tooltips appear on the tree.
        ToolTipManager.sharedInstance().registerComponent(tree);

        // Add a mouse listener so we can show the popup menu
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                // Both press and release are checked because platforms differ on which of them is
                // the popup trigger.
                if (e.isPopupTrigger()) {
                    tree.getRowForLocation(e.getX(), e.getY());
                    // A click outside any row gives null and shows no menu.
                    TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                    if (selPath == null) {
                        return;
                    }
                    // The right-clicked node becomes the command target even when it is not
                    // selected.
                    currentNode = (PCTreeNode) selPath.getLastPathComponent();

                    PropertyContainer pcCurrent = currentNode.getPC();

                    // Get current node's parent
                    PCTreeNode nodeParent = (PCTreeNode) currentNode.getParent();
                    PropertyContainer pcParent = null;
                    // The root has no parent node, so pcParent stays null and the menu leaves out
                    // Delete and the sibling inserts.
                    if (nodeParent != null) {
                        pcParent = nodeParent.getPC();
                    }

                    JPopupMenu popupCurrent = menuForContainer(pcCurrent, pcParent);
                    popupCurrent.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // Create a scroll pane to display it and add it to a split pane on the left
        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(tree);
        sp.setMinimumSize(new Dimension(200, 100));

        // The split pane must exist before the root is selected below, because the selection
        // listener replaces its bottom component.
        splitPane = new JSplitPane(intSplitDir);
        splitPane.setTopComponent(sp);

        // Listen for tree selections
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                updatePropertyPanel();
            }
        });

        // Prime the properties panel with a blank
        scpLeftProps.getViewport().add(cmpProps);
        // The placeholder is shown until the selection made below fires the listener and replaces
        // it.
        splitPane.setBottomComponent(scpLeftProps);

        // Set up initial state of tree: pre-select root and expand it
        tree.setSelectionRow(0);

        // Expands six levels, root included, through expandToDepth.
        final int EXPAND_DEPTH = 6;
        expandToDepth(EXPAND_DEPTH);

        // Add the split pane to this panel, along with a status label at the bottom
        setLayout(new GridBagLayout());
        // The split pane takes row 0 and grows both ways; the status label sits in row 1 and grows
        // only horizontally.
        Utility.constrainExpandBoth(this, splitPane, 0, 0);
        JPanel panelStatus = new JPanel();
        panelStatus.setLayout(new GridLayout(1, 1));
        panelStatus.add(new JLabel("Application Unique ID: " + intApplicationId));
        Utility.constrainExpandHoriz(this, panelStatus, 0, 1);
    }

    /** register counters for the current node */
    class CounterListener implements ActionListener {
        /**
         * Result name to register for the current node.
         */
        String strType;

        public CounterListener(String strType) {
            this.strType = strType;
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            Structure pc = (Structure) currentNode.getPC();

            Log.write("PCViewer requesting counters: " + strType, "level=debug");
            // Registers with a fixed interval of 5000, the same default the Activate dialog
            // offers, and logs the boolean outcome.
            if (getPoller().register(pc, strType, 5000)) {
                Log.write("Registration for counters OK", "level=debug");
            } else {
                Log.write("Registration for counters FAILED", "level=error");
            }
        }
    }
}
