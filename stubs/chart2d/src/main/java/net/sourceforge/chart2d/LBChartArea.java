// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A labels-based chart: a title on top, the legend on the right, the y axis with its scale on the
 * left, the x labels below, and the graph in the middle.
 */
public class LBChartArea extends GraphChartArea
{
    private boolean autoMax = true;
    private boolean autoMin = true;

    /**
     * Whether the chart may grow past (max) and shrink below (min) its preferred size to fill its
     * component.
     */
    public void setAutoSizes(boolean maxModel, boolean minModel)
    {
        autoMax = maxModel;
        autoMin = minModel;
    }

    boolean isAutoMax()
    {
        return autoMax;
    }

    boolean isAutoMin()
    {
        return autoMin;
    }

    void paint(Graphics2D g, int width, int height)
    {
        float[][] sets = getDataSets();
        float min = 0, max = 0;
        for (int s = 0; s < sets.length; s++)
        {
            for (int j = 0; j < sets[s].length; j++)
            {
                min = Math.min(min, sets[s][j]);
                max = Math.max(max, sets[s][j]);
            }
        }
        if (max == min)
        {
            max = min + 1;
        }
        Font plain = g.getFont();
        Font bold = plain.deriveFont(Font.BOLD, plain.getSize2D() + 2f);
        FontMetrics fm = g.getFontMetrics(plain);
        int line = fm.getHeight();
        int pad = 8;

        // title
        g.setColor(Color.BLACK);
        g.setFont(bold);
        FontMetrics bfm = g.getFontMetrics();
        g.drawString(getTitle(), (width - bfm.stringWidth(getTitle())) / 2, pad + bfm.getAscent());
        int top = pad + bfm.getHeight() + pad;
        g.setFont(plain);

        // legend, right
        String[] legend = getLegend().getLabels();
        int legendW = 0;
        for (int i = 0; i < legend.length; i++)
        {
            legendW = Math.max(legendW, fm.stringWidth(String.valueOf(legend[i])));
        }
        legendW = legend.length == 0 ? 0 : legendW + line + pad * 2;
        int ly = top + (height - top - legend.length * line) / 2;
        for (int i = 0; i < legend.length; i++)
        {
            int lx = width - legendW + pad;
            g.setColor(GraphArea.color(i));
            g.fillRect(lx, ly + i * line + 2, line - 4, line - 4);
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(legend[i]), lx + line, ly + i * line + fm.getAscent());
        }

        // y axis: title turned upright, then the scale
        String[] ticks = new String[5];
        int tickW = 0;
        for (int t = 0; t < ticks.length; t++)
        {
            float v = min + (max - min) * t / (ticks.length - 1);
            ticks[t] = v == Math.round(v) ? Integer.toString(Math.round(v)) : String.format("%.2f", v);
            tickW = Math.max(tickW, fm.stringWidth(ticks[t]));
        }
        String yTitle = getYAxis().getTitle();
        int gx = pad + (yTitle.length() > 0 ? line + pad : 0) + tickW + pad;
        String xTitle = getXAxis().getTitle();
        int gy = top;
        int gw = Math.max(1, width - legendW - gx - pad);
        int gh = Math.max(1, height - gy - pad - line - (xTitle.length() > 0 ? line : 0) - pad);
        if (yTitle.length() > 0)
        {
            AffineTransform saved = g.getTransform();
            g.translate(pad + fm.getAscent(), gy + (gh + fm.stringWidth(yTitle)) / 2);
            g.rotate(-Math.PI / 2);
            g.drawString(yTitle, 0, 0);
            g.setTransform(saved);
        }
        for (int t = 0; t < ticks.length; t++)
        {
            int ty = gy + gh - gh * t / (ticks.length - 1);
            g.setColor(Color.BLACK);
            g.drawString(ticks[t], gx - pad - fm.stringWidth(ticks[t]), ty + fm.getAscent() / 2);
        }

        getGraph().paint(g, sets, min, max, gx, gy, gw, gh);

        // grid marks and x labels
        g.setColor(Color.BLACK);
        for (int t = 0; t < ticks.length; t++)
        {
            int ty = gy + gh - gh * t / (ticks.length - 1);
            g.drawLine(gx - 3, ty, gx, ty);
        }
        String[] xLabels = getXAxis().getTextList().getLabels();
        for (int j = 0; j < xLabels.length; j++)
        {
            int cx = getGraph().pointX(j, xLabels.length, gx, gw);
            String s = String.valueOf(xLabels[j]);
            g.drawLine(cx, gy + gh, cx, gy + gh + 3);
            g.drawString(s, cx - fm.stringWidth(s) / 2, gy + gh + 3 + fm.getAscent());
        }
        if (xTitle.length() > 0)
        {
            g.drawString(xTitle, gx + (gw - fm.stringWidth(xTitle)) / 2, gy + gh + 3 + line + fm.getAscent());
        }
    }
}
