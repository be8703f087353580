// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * A titled chart with data sets (one float row per set) and a legend naming each set.
 */
public class ChartArea extends TitledArea
{
    private float[][] dataSets = new float[0][];
    private final VerticalTextListArea legend = new VerticalTextListArea();

    public void setDataSets(float[][] dataSets)
    {
        this.dataSets = dataSets == null ? new float[0][] : dataSets;
    }

    float[][] getDataSets()
    {
        return dataSets;
    }

    public VerticalTextListArea getLegend()
    {
        return legend;
    }
}
