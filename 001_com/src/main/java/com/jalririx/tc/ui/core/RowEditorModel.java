package com.jalririx.tc.ui.core;

import java.util.HashMap;

import javax.swing.table.TableCellEditor;

/**
 * Maps table rows to the cell editors that the property tables register for them.
 */
public class RowEditorModel
{
    private HashMap editors = new HashMap();

    public void addEditorForRow(int row, TableCellEditor editor)
    {
        editors.put(new Integer(row), editor);
    }

    public TableCellEditor getEditor(int row)
    {
        return (TableCellEditor) editors.get(new Integer(row));
    }
}
