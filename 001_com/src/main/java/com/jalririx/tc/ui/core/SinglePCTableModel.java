package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class SinglePCTableModel extends PCTableModel {

	final String[] columnNames = {"Property", "Value"};

	private PropertyContainer propContainer;
	/**
	 * Fixes the row order: row i shows the property named at index i. It is filled once in init,
	 * so properties added later get no row.
	 */
	private ArrayList listPropNames = new ArrayList();

	/**
	 * With a structure template, "name" becomes row 0 even though it is hidden. Otherwise "name"
	 * never appears, since the loop skips it whether visible or not.
	 */
	private void getNameList() {
		 // See if there is a structure template
		 // in which case there is a "name" property
		 // hidden from our view.
		 //
		 if(propContainer.getStructureTemplate()!=null)
		   listPropNames.add("name");

	     // Now add all visible properties
		 //
		 for(Iterator iter = propContainer.getPropertyIterator(); iter.hasNext();) {
			PropertyInfo propInfo  = ((Property) iter.next()).getPropertyInfo();

			if(propInfo.isVisible()
			   && (!propInfo.getName().equals("name"))) {
			  listPropNames.add(propInfo.getName());
			}
		 }
	}


	public SinglePCTableModel(PropertyContainer propContainer) {
		// Uses the container's own instance id, so its properties count as owned and their values
		// can be edited.
		super(propContainer.getInstanceId());

		init(propContainer,propContainer.getInstanceId());
	}


	public SinglePCTableModel(PropertyContainer propContainer, int intInstanceId) {
		super(intInstanceId);

		init(propContainer,intInstanceId);
	}


	protected void init(PropertyContainer propContainer,
						int intInstanceId) {

		this.propContainer = propContainer;
		this.getNameList();


		// This is so we will be updated as properties change
		// within our container by someone else.
		//
		EventResultMulticaster erm = EventResultMulticaster.getInstance();

		// Kept in interest so unregister can drop this registration.
		interest = erm.registerPCInterest(this, intInstanceId, propContainer, 2);

		Log.write("Single PC Table Model registered PC Interest on PC: " 
		          + propContainer.getName(), "level=debug");
	}


	/**
	 * Editors are attached by row index, so they match only while listPropNames keeps its order.
	 * Properties without a combo keep the table's default editor.
	 */
	public void setupColumns(JTable tbl, RowEditorModel rm) {
        int icRows = listPropNames.size();

        for(int i=0; i<icRows; i++) {
		  String strPropName = (String) listPropNames.get(i);
		  Property prop = propContainer.getProperty(strPropName);

		  JComboBox cmb = Utility.comboForProperty(prop);

		  if(cmb!=null) {
			 rm.addEditorForRow(i, new DefaultCellEditor(cmb));
		  }
		}
	} // setupColumns

	protected Property getPropAtRow(int intRow) {
	  String strPropName = (String) listPropNames.get(intRow);
	  Property prop = propContainer.getProperty(strPropName);

	  return prop;
	} // getPropAtRow

	public int getColumnCount() { return 2; }

	public int getRowCount() {
		return listPropNames.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		if(col==0) {
			return listPropNames.get(row);
		} else {
			Property prop = getPropAtRow(row);
			// Values come from getArrayValue for every property, array or not.
			return prop.getArrayValue();
		}
	}

	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col) {
		Property prop = getPropAtRow(row);

		// Only values of properties owned by this
		// application are editable.
		//
		if( (col>=1) && isPropertyOwnedByMe(prop)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	*   This method handles updating values that come from
	*   the table to the underlying PropertyContainer when
	*   new values have been entered in a cell.  You don't
	*   have to do this stuff if you don't allow editing the
	*   cell.  If you do, then the table model is responsible
	*   for saving the value where it goes in your app.
	*/

	public void setValueAt(Object value, int row, int col) {
		Property prop = getPropAtRow(row);
		// The value is passed as its string form; setPropertyValue checks ownership again before
		// writing.
		setPropertyValue(value.toString(), prop, row, col);
	}
}
