// Stand-in for the chart library net.sourceforge.chart2d, which no registry serves: the members the project calls only.
package net.sourceforge.chart2d;

/**
 * The y axis: a title; its scale follows the data.
 */
public class YAxisArea extends TitledArea
{
}
