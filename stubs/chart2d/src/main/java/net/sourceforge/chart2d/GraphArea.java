// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The plotting rectangle: draws each data set as bars, lines and/or dots, in the set's color.
 */
public class GraphArea
{
    static final Color[] COLORS = {
        new Color(0x1f77b4), new Color(0xd62728), new Color(0x2ca02c), new Color(0xff7f0e),
        new Color(0x9467bd), new Color(0x8c564b), new Color(0xe377c2), new Color(0x17becf) };

    private boolean allowComponentAlignment;
    private boolean lines = true;
    private boolean dots;
    private boolean bars;

    /**
     * true: each x point sits in the middle of its own slot, under its label;
     * false: the first and last points sit on the graph's left and right edges.
     */
    public void setAllowComponentAlignment(boolean allow)
    {
        allowComponentAlignment = allow;
    }

    public void setLinesExistence(boolean exists)
    {
        lines = exists;
    }

    public void setDotsExistence(boolean exists)
    {
        dots = exists;
    }

    public void setBarsExistence(boolean exists)
    {
        bars = exists;
    }

    static Color color(int set)
    {
        return COLORS[set % COLORS.length];
    }

    /** x pixel of point j of n in a graph from x of width w */
    int pointX(int j, int n, int x, int w)
    {
        if (allowComponentAlignment || n < 2)
        {
            return x + (int)Math.round((j + 0.5) * w / n);
        }
        return x + (int)Math.round((double)j * w / (n - 1));
    }

    void paint(Graphics2D g, float[][] sets, float min, float max, int x, int y, int w, int h)
    {
        g.setColor(Color.WHITE);
        g.fillRect(x, y, w, h);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, w, h);
        int n = 0;
        for (int s = 0; s < sets.length; s++)
        {
            n = Math.max(n, sets[s].length);
        }
        if (n == 0)
        {
            return;
        }
        int barW = Math.max(1, w / n / Math.max(1, sets.length + 1));
        for (int s = 0; s < sets.length; s++)
        {
            g.setColor(color(s));
            int px = 0, py = 0;
            for (int j = 0; j < sets[s].length; j++)
            {
                int cx = pointX(j, n, x, w);
                int cy = y + h - Math.round((sets[s][j] - min) * h / (max - min));
                if (bars)
                {
                    int bx = cx - barW * sets.length / 2 + barW * s;
                    int zero = y + h - Math.round((0 - min) * h / (max - min));
                    g.fillRect(bx, Math.min(cy, zero), barW, Math.abs(zero - cy));
                }
                if (lines && j > 0)
                {
                    g.setStroke(new BasicStroke(2f));
                    g.drawLine(px, py, cx, cy);
                    g.setStroke(new BasicStroke(1f));
                }
                if (dots)
                {
                    g.fillOval(cx - 3, cy - 3, 7, 7);
                }
                px = cx;
                py = cy;
            }
        }
    }
}
