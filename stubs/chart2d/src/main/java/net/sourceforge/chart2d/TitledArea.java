// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * A part of a chart that carries a title.
 */
public class TitledArea
{
    private String title = "";

    public void setTitle(String title)
    {
        this.title = title == null ? "" : title;
    }

    String getTitle()
    {
        return title;
    }
}
