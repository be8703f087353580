// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * A chart drawn in a graph between an x axis and a y axis.
 */
public class GraphChartArea extends ChartArea
{
    private final GraphArea graph = new GraphArea();
    private final XAxisArea xAxis = new XAxisArea();
    private final YAxisArea yAxis = new YAxisArea();

    public GraphArea getGraph()
    {
        return graph;
    }

    public XAxisArea getXAxis()
    {
        return xAxis;
    }

    public YAxisArea getYAxis()
    {
        return yAxis;
    }
}
