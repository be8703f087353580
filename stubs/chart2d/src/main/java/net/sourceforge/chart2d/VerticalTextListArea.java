// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * Labels listed top to bottom; the chart's legend is one.
 */
public class VerticalTextListArea extends TextListArea
{
}
