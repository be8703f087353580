/*
 * Flips the static chart-view flag on PCViewer each time the action fires. The flag is static, so
 * the setting is shared rather than kept per frame, and the stored manager is not consulted.
 */
package com.jalririx.tc.ui.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//-----------------------------------------------------
//
//   Action: Toggle Chart View
//
//-----------------------------------------------------
class EditorChartViewAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorChartViewAction(ConfigEditorManager configEditorManager, String name) {
        super(name);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        PCViewer.setChartView(!PCViewer.getChartView());
    }
}
