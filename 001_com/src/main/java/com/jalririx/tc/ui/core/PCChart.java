package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import net.sourceforge.chart2d.ChartArea;
import net.sourceforge.chart2d.GraphChartArea;
import net.sourceforge.chart2d.LBChart2D;
import net.sourceforge.chart2d.LBChartArea;
import net.sourceforge.chart2d.TitledArea;
import net.sourceforge.chart2d.XAxisArea;

/**
 * PCChart is a JComponent (i.e. a panel) that charts the integer
 * properties of a group of PropertyContainers.
 *
 */
public class PCChart extends JComponent
{
    /**
     * Selects properties whose type starts with "Int". Every such value must parse as an int when
     * charted below.
     */
    public Collection getIntProps(PropertyContainer pc)
    {
        List list = new LinkedList();
        Iterator iter = pc.getPropertyIterator();

        while (iter.hasNext())
        {
            Property prop = (Property)iter.next();

            if (prop.getPropertyInfo().getType().startsWith("Int"))
            {
                list.add(prop);
            }
        }

        return list;
    }

    public int getIntPropsCount(PropertyContainer pc)
    {
        return getIntProps(pc).size();
    }

    /**
      * Ctor. Initialize from group of property containers.
      * @param listPCs property containers to chart, one per x-axis point
      */
    public PCChart(java.util.List listPCs)
    {
        // Create an 2D label based chart:
        LBChart2D chart2D = new LBChart2D();
        LBChartArea chart = chart2D.getChartArea();
        chart.setAutoSizes(true, true);

        // listPCs must be non-empty, because the first container fixes the number of series. Any
        // later container's Int properties beyond that count are not charted. One with
        // fewer leaves zeros in its column.
        final int icPCs = listPCs.size();

        // Base our chart size on no. of props from 1st PC
        final int icProps = getIntPropsCount((PropertyContainer)listPCs.get(0));

        // Set up the legend
        String legendLabels[] = new String[icProps];

        // Declare data set array:
        float[][] dataSets = new float[icProps][icPCs];

        // X labels are 1-based positions: for 3 containers, "1", "2", "3".
        String xAxisLabels[] = new String[icPCs];

        ((TitledArea)chart).setTitle("" + icPCs + " Property Containers");

        // Fill the data set array:
        int j, i;

        Iterator iter = listPCs.iterator();

        // dataSets is indexed [property][container]: i picks the series, j the x point.
        for (j = 0; iter.hasNext(); j++)
        {
            PropertyContainer pc = (PropertyContainer)iter.next();
            xAxisLabels[j] = Integer.toString(j + 1);

            Iterator iter2 = getIntProps(pc).iterator();

            for (i = 0; i < icProps && iter2.hasNext(); i++)
            {
                Property prop = (Property)iter2.next();
                // A value that is not an integer throws NumberFormatException, which aborts
                // construction.
                dataSets[i][j] = Integer.parseInt(prop.getValue());
                // Series are matched by iteration position, not by name. The legend shows the name
                // from the last container that filled slot i.
                legendLabels[i] = prop.getPropertyInfo().getName();
            }
        }

        // Set the data set array to the chart area:
        ((ChartArea)chart).setDataSets(dataSets);

        // Allow component alignment in the graph
        chart.getGraph().setAllowComponentAlignment(true);

        // Render the data as lines:
        chart.getGraph().setLinesExistence(true);

        // Render the data as dots:
        chart.getGraph().setDotsExistence(true);

        // No bars:
        chart.getGraph().setBarsExistence(false);

        // Set and draw a x-axis text list:
        XAxisArea xAxis = ((GraphChartArea)chart).getXAxis();
        xAxis.getTextList().setLabels(xAxisLabels);

        ((TitledArea)((GraphChartArea)chart).getYAxis()).setTitle("Count");

        // Write the property names into the legend:
        ((ChartArea)chart).getLegend()
        .setLabels(legendLabels);
        setLayout(new GridBagLayout());
        Utility.constrainExpandBoth(this, chart2D, 0, 0);
    }
}
