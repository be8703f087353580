package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.Container;

import javax.swing.JInternalFrame;

/**
 * PCInternalFrame is an extension of JInternalFrame that
 * displays the contents of a PropertyContainer.
 *
 * @see PCViewer
 * @see PCPanel
 */
public class PCInternalFrame extends JInternalFrame
{
    /**
     * Shared by all frames and never decremented, so positions keep advancing as frames are
     * opened.
     */
    static int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;
    static int intWindowHeight = 350, intWindowWidth = 1000;
    PropertyContainer pc;

    public PCInternalFrame(PropertyContainer pc)
    {
        // Resizable, closable, maximizable and iconifiable.
        super(pc.getName(), true, true, true, true);
        init(pc);
    }

    public PCInternalFrame(PropertyContainer pc, int intUniqueId)
    {
        super(pc.getName(), true, true, true, true);
        init(pc, intUniqueId);
    }

    /// Get a reference to the PC that was viewed in this frame
    PropertyContainer getPC()
    {
        return pc;
    }

    private void init(PropertyContainer pc)
    {
        // Uses the container's own instance id.
        init(pc, pc.getInstanceId());
    }

    private void init(PropertyContainer pc, int intUniqueId)
    {
        this.pc = pc;

        // Bring up a PC Viewer
        Container contentPane = getContentPane();
        PCViewer pcv = new PCViewer(pc, intUniqueId);
        contentPane.add(pcv);
        setSize(intWindowWidth, intWindowHeight);

        // Polka dot algorithm to space out the windows that were opened
        int intTileOffset = (openFrameCount % 2) * intWindowHeight;
        // Even counts step diagonally by 30, and odd ones drop a further window height. Counts
        // 0..3 give (0,0), (0,350), (30,30), (30,380).
        setLocation(xOffset * (openFrameCount / 2),
            xOffset * (openFrameCount / 2) + intTileOffset);

        openFrameCount++;
    }
}
