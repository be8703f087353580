// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * The x axis: a title and the labels of the x points.
 */
public class XAxisArea extends TitledArea
{
    private final TextListArea textList = new TextListArea();

    public TextListArea getTextList()
    {
        return textList;
    }
}
