/*
 * Shows an internal frame for the system returned by ControllerCache.getSystem, adding it to the
 * manager's desktop, raising it and making it visible.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.ControllerCache;
import com.jalririx.tc.core.cmq.SmartBitsSystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

//-----------------------------------------------------
//
//    Action:  Display SmartBits System Frame
//
//-----------------------------------------------------
class EditorNewSmileFrameAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorNewSmileFrameAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        SmartBitsSystem sys = ControllerCache.getSystem();
        // A new frame is built on every activation; unlike the Tcl console action, no existing
        // instance is reused.
        InternalSMILEFrame frameSmartBitsHelper = new InternalSMILEFrame(sys);
        sys = null;
        manager.desktop.add(frameSmartBitsHelper);
        frameSmartBitsHelper.moveToFront();
        frameSmartBitsHelper.setVisible(true);
    }
}
