package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;
import com.jalririx.tc.core.pcm.Structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * MultiplePCTableModel provides a way to edit properties across multiple property
 * containers that are the siblings of one another.
 *
 * @see PCTableModel
 */
public class MultiplePCTableModel extends PCTableModel
{
    /**
     * Column order: a name at index k here is table column k + 2, after the fixed Name and Type
     * columns. The list is sorted at the end of the constructor.
     */
    private ArrayList listPropNames = new ArrayList(); ///< List of global property names
        ///< (no duplicates allowed)
    private List listPCs; ///< List of property containers
    /**
     * The first Property seen for each name is kept. Its type, description and combo choices are
     * used for that whole column.
     */
    private Map hashPropNames = new HashMap(); ///< For every unique property name
        ///< found a property sample is stored here

    /// Adds the property to the list of those displayed if required
    private void addProperty(Property prop)
    {
        PropertyInfo propInfo = prop.getPropertyInfo();

        // Do I actually want to display this property?
        if (propInfo.isVisible())
        {
            // Yes, store it if it's not a duplicate
            String strName = propInfo.getName();
            // The first container to supply a name wins. Later containers with the same name add
            // nothing, and their PropertyInfo is never consulted.
            if (!hashPropNames.containsKey(strName))
            {
                listPropNames.add(strName);
                hashPropNames.put(strName, prop);
            }
        }
    }

    /// Adds all the properties in the PC to the hash
    private void addPropertiesFrom(PropertyContainer pc)
    {
        // Iterate over the property collection
        Iterator iter = pc.getPropertyIterator();

        while (iter.hasNext())
        {
            Property prop = (Property)iter.next();
            addProperty(prop);
        }
    }

    private class PCComparator implements Comparator
    {
        public int compare(Object a, Object b)
        {
            PropertyContainer pc1 = (PropertyContainer)a;
            PropertyContainer pc2 = (PropertyContainer)b;

            // Rows are ordered by container name.
            return pc1.getName().compareTo(pc2.getName());
        }
    }

    /** 
     * @param listPCs list of PCs to appear in rows
     * @param intInstanceId instance ID of the application that display information
     *        about these PCs that is received through events
     */
    public MultiplePCTableModel(List listPCs, int intInstanceId)
    {
        super(intInstanceId);
        // This is the caller's list, not a copy, so the sort below reorders the caller's list in
        // place.
        this.listPCs = listPCs;

        // With an empty list no name column is seeded and the table has no rows.
        if (listPCs.size() > 0)
        {
            // If the first PC has a structure template, take its name
            // property first.

            PropertyContainer pc = (PropertyContainer)listPCs.get(0);
            if (pc.getStructureTemplate() != null)
            {
                // The name sample comes from whatever was first before sorting. Its column
                // position still ends up alphabetical after the final sort.
                addProperty(pc.getProperty("name"));
            }
        }

        // Sort the list of PCs alphabetically. They'll display in this
        // order.
        Collections.sort(this.listPCs, new PCComparator());

        // Get my initial set of properties from every prop container.
        // Also register on every PC
        Iterator iterPCs = listPCs.iterator();

        while (iterPCs.hasNext())
        {
            PropertyContainer pc = (PropertyContainer)iterPCs.next();
            addPropertiesFrom(pc);

            EventResultMulticaster erm = EventResultMulticaster.getInstance();
            // interest is overwritten on each pass, so afterwards it holds only the last
            // container's registration.
            interest = erm.registerPCInterest(this, intInstanceId, pc, 2);
            
            Log.write("Multiple PC Table Model registered PC Interest on PC: " +
                    pc.getName(), "level=debug");
        }

        // Sorting happens only after every container has contributed, so column indexes are fixed
        // from here on.
        Collections.sort(listPropNames);
    }

    /// Configures the table appropriately.
    /// Must be called separately after construction
    public void setupColumns(JTable tbl)
    {
        // Set up a renderer and editor for every property column.

        Iterator iterProps = listPropNames.iterator();

        while (iterProps.hasNext())
        {
            String strPropName = (String)iterProps.next();
            Property prop = (Property)hashPropNames.get(strPropName);
            // This must be called after the JTable has built its columns from this model, or
            // getColumn fails for the offset index.
            TableColumn col = tbl.getColumnModel().getColumn(listPropNames.indexOf(strPropName) + 2);

            // Bool columns keep the table's default renderer so they still show as checkboxes, and
            // they get no tooltip.
            if (prop.getType() != "Bool")
            {
                DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
                String strTooltip =
                    Utility.compressWhitespace(prop.getPropertyInfo().getDescription());
                renderer.setToolTipText(strTooltip);
                col.setCellRenderer(renderer);
            }

            // A combo editor is used only when Utility returns one; otherwise the column keeps the
            // default editor.
            JComboBox cmb = Utility.comboForProperty(prop);

            if (cmb != null)
            {
                col.setCellEditor(new DefaultCellEditor(cmb));
            }

        }
    }

    /// Returns number of static columns plus number
    /// of properties that appear in all contained PCs
    public int getColumnCount()
    {
        // Two fixed columns: Name and Type.
        return 2 + listPropNames.size();
    }

    public int getRowCount()
    {
        return listPCs.size();
    }

    public String getColumnName(int col)
    {
        if (col == 0)
        {
            return "Name";
        }
        else if (col == 1)
        {
            return "Type";
        }
        else
        {
            return (String)listPropNames.get(col - 2);
        }
    }

    public Object getValueAt(int row, int col)
    {
        PropertyContainer pc = (PropertyContainer)listPCs.get(row);

        if (col == 0) // Property Name column
        {
            return pc.getName();
        }
        else if (col == 1) // Property Type column
        {
            if (pc instanceof Structure)
            {
                return ((Structure)pc).getType();
            }
            else
            {
                return "(generic)";
            }
        }
        else
        {
            Property prop = pc.getProperty((String)listPropNames.get(col - 2));

            // PC has no property by this name
            if (prop == null)
            {
                // Shown as text when this row's container lacks the column's property.
                return "(n/a)";
            }

            Log.write("type=" + prop.getType(), "level=debug");

            // For booleans, I need class Boolean for Swing to make them
            // checkboxes. Strings work otherwise.
            if (prop.getNoOfValues() == 1 && prop.getType() == "Bool")
            {
                // Single-valued Bool is wrapped in Boolean so JTable renders and edits it as a
                // checkbox.
                return new Boolean(prop.getPropertyValueAsBool(0));
            }
            else
            {
                return prop.getArrayValue();
            }
        }
    }

    public Class getColumnClass(int c)
    {
        // Needs at least one row, since row 0 decides the class unless another row's value has a
        // different class, in which case the column is treated as String. If row 0 returns
        // "(n/a)", the whole column is treated as String.
        Class cls = getValueAt(0, c).getClass();
        for (int row = 1; row < getRowCount(); row++)
        {
            if (getValueAt(row, c).getClass() != cls)
            {
                return String.class;
            }
        }
        return cls;
    }

    /// Returns true if in one of the dynamic columns
    public boolean isCellEditable(int row, int col)
    {
        // Bail if we're either of the name or type column
        if (col < 2)
        {
            return false;
        }

        // Get the property one column at a time. Technically we should
        // handle the case when the PC doesn't contain a prop by the desired name.
        PropertyContainer pc = (PropertyContainer)listPCs.get(row);
        Property prop = pc.getProperty((String)listPropNames.get(col - 2));

        // Prop is editable only if present and owned by me
        if (prop != null && isPropertyOwnedByMe(prop))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /// Called if PCTableModel receives a modification call from UI
    public void setValueAt(Object value, int row, int col)
    {
        PropertyContainer pc = (PropertyContainer)listPCs.get(row);

        // Find the right property based on 
        // a name derived from column.
        Property prop = pc.getProperty((String)listPropNames.get(col - 2));

        // prop is non-null here only because isCellEditable refuses cells whose container lacks
        // the property, so JTable never calls this for them.
        setPropertyValue(value.toString(), prop, row, col);
    }
}
