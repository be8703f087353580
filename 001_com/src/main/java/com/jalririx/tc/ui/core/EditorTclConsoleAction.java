/*
 * Shows the one Tcl console kept in the manager's frameTclConsole field. On first use it is
 * created, made non-closable and added to the desktop; on every use it is de-iconified, brought to
 * front and made visible.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.log.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

//-----------------------------------------------------
//
//    Action:  Display Tcl Console
//
//-----------------------------------------------------
class EditorTclConsoleAction extends AbstractAction {
    private final ConfigEditorManager manager;

    EditorTclConsoleAction(ConfigEditorManager configEditorManager, String name, Icon icon) {
        super(name, icon);
        manager = configEditorManager;
    }
    public void actionPerformed(ActionEvent ae) {
        // Later calls reuse this instance instead of building another.
        if (manager.frameTclConsole == null) {
            manager.frameTclConsole = new InternalTclConsoleFrame();
            manager.frameTclConsole.setClosable(false);
            manager.desktop.add(manager.frameTclConsole);
        }
        // setIcon(false) restores a minimised console and can throw PropertyVetoException, which
        // is logged with its stack trace and otherwise ignored.
        try { manager.frameTclConsole.setIcon(false); }
        catch (Exception xpt) { Log.write("Exception: " + xpt, "level=error"); xpt.printStackTrace(); }
        manager.frameTclConsole.moveToFront();
        manager.frameTclConsole.setVisible(true);
    }
}
