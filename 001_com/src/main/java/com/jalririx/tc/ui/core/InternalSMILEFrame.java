/*
 * Internal frame that hosts a SMILE editor bound to the given SmartBitsSystem. It is sized 900 by
 * 500 and placed diagonally offset from the frames opened before it.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.SmartBitsSystem;

import java.awt.Container;

import javax.swing.JInternalFrame;

public class InternalSMILEFrame extends JInternalFrame
{

    /**
     * Shared by all frames and never decremented, so the third frame opened sits at (60, 60) even
     * if the earlier ones were closed.
     */
    static int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;

    static int intWindowHeight = 500;
    static int intWindowWidth = 900;

    public InternalSMILEFrame(SmartBitsSystem system)
    {
        // The four true flags make the frame resizable, closable, maximizable and iconifiable.
        super("SMILE: SmartMetrics Library Interactive Editor", true, true, true, true);
        init(system);
    }

    private void init(SmartBitsSystem system)
    {
        Container contentPanel = getContentPane();
        SMILE smile = new SMILE();
        contentPanel.add(smile);
        smile.setSystem(system);
        setSize(intWindowWidth, intWindowHeight);
        // cascade each newly opened frame
        setLocation(xOffset * openFrameCount, yOffset * openFrameCount);
        openFrameCount++;

    }
}
