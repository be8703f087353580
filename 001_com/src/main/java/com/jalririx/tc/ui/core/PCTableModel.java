/*
 * Base for Swing table models over property containers. It remembers an application instance id
 * and lets a subclass write a cell's text into a Property only when the property's parent
 * container has that id. It redraws the whole table when an event reports a property change. A
 * subclass stores its registration handle in interest so that unregister can drop it once.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.erm.EventInterest;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import javax.swing.table.AbstractTableModel;

/**
*  Class that all table model classes dealing with
*  property containers should extend.
*/
public abstract class PCTableModel extends AbstractTableModel
						     implements Constants,
									    TCEventListener
{
	/**
	 * Compared against a property's parent container id to decide whether this application may
	 * edit it.
	 */
	int intApplicationId = 0;
	/**
	 * Null until a subclass registers. unregister sets it back to null, so a second call does
	 * nothing.
	 */
	EventInterest interest;

	public PCTableModel(int intApplicationId) {
		this.intApplicationId = intApplicationId;
	} // PCTableModel


	/**
	 * Array properties, whose info count is above 1, go through setArrayValue, and the others go
	 * through setValue. Only a true result fires an update for the single cell. A false result, or
	 * a container with another id, is only logged, so the cell keeps showing the old value.
	 */
	protected void setPropertyValue(
		String strRequestedValue,
		Property prop,
		int row,
		int col) {

		if(prop.getParentPC().getInstanceId() == intApplicationId) {
			if(prop.getPropertyInfo().getCount() > 1) {
				if(prop.setArrayValue(strRequestedValue)) {
					fireTableCellUpdated(row, col);
				} else {
					Log.write("Unable to set requested array value '" + strRequestedValue + "'", 
						"level=message");
				}
			} else {
				if(prop.setValue(strRequestedValue)) {
					fireTableCellUpdated(row, col);
				} else {
					Log.write("Unable to set requested value '" + strRequestedValue + "'", 
						"level=message");
				}
			}
		} else {
			Log.write("Unable to set requested value since this application does not own this PC", 
				"level=message");
		}
	} // setPropertyValue

	// See if this application is allowed to set
	// the given property.
	//
	protected boolean isPropertyOwnedByMe(Property propToCheck) {
		// Same test setPropertyValue makes before writing, so editability and actual writes agree.
		if(propToCheck.getParentPC().getInstanceId() == intApplicationId)
			return true;
		else
			return false;
	} // isPropertyOwnedByMe


	public void handleTCEvent(PropertyContainer pcEvent) {
		String strEventReason = pcEvent.getProperty("EventReason").getValue();

		if(strEventReason!=null) {
			// Only property-change events refresh the table; every other reason is ignored.
			if(strEventReason.equals("ER_PROPERTY")) {
				Log.write("PCTableModel handling event: " 
					+ pcEvent.getProperty("EventReason"), "level=debug");
				fireTableDataChanged();
			}
		}
	} // handleTCEvent

	public void unregister() {
		if(interest!=null) {
			EventResultMulticaster.getInstance().unregisterInterest(interest);
			Log.write("PC Table Model unregistered interest", "level=debug");
			interest=null;
		}
	} // unregister

} // PCTableModel
