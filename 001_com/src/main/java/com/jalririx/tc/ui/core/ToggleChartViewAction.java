/*
 * Swing action that flips PCViewer's static chart-view flag through its static getter and setter,
 * so all viewers share one flag.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Toggle the Chart View State.
class ToggleChartViewAction extends AbstractAction
{
	private final ConfigEditorManager owner;

	ToggleChartViewAction(final ConfigEditorManager owner, final String name)
	{
        super(name);
        this.owner = owner;
    }

	public void actionPerformed(ActionEvent e)
    {
        PCViewer.setChartView(!PCViewer.getChartView());
    }
}
