// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The Swing component that shows one labels-based chart.
 */
public class LBChart2D extends JComponent
{
    private final LBChartArea chartArea = new LBChartArea();

    public LBChart2D()
    {
        setPreferredSize(new Dimension(480, 320));
        setOpaque(true);
    }

    public LBChartArea getChartArea()
    {
        return chartArea;
    }

    protected void paintComponent(Graphics graphics)
    {
        Graphics2D g = (Graphics2D)graphics.create();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(getBackground() != null ? getBackground() : java.awt.Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            Dimension pref = getPreferredSize();
            int w = getWidth(), h = getHeight();
            if (!chartArea.isAutoMax()) { w = Math.min(w, pref.width); h = Math.min(h, pref.height); }
            if (!chartArea.isAutoMin()) { w = Math.max(w, pref.width); h = Math.max(h, pref.height); }
            if (getFont() != null) g.setFont(getFont());
            chartArea.paint(g, w, h);
        }
        finally
        {
            g.dispose();
        }
    }
}
