// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * A list of text labels, such as the labels under the x axis.
 */
public class TextListArea
{
    private String[] labels = new String[0];

    public void setLabels(String[] labels)
    {
        this.labels = labels == null ? new String[0] : labels;
    }

    String[] getLabels()
    {
        return labels;
    }
}
