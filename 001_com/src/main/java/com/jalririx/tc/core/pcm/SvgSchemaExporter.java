/*
 * Lays out and writes an SVG diagram of a Schema's structure templates. exportSchema first builds
 * one StructInfo per non-command template in mapSeenStructs. recursivelySetDepth then walks down
 * from the root, gives each template the deepest level it is reached at and records parent-child
 * Connections. setupDepths groups the StructInfos into ChartRows by depth in mapDepth, and
 * setupPositions stacks those rows top to bottom and places entries left to right. The output
 * writes each template once as a defs group, then the connection lines, then one translated use
 * element per struct, so the order of calls matters: positions depend on depths, and drawing
 * depends on positions.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
* SvgSchemaExporter creates a SVG (scaleable vector graphics) representation
* of the 'Schema' in the current SchemaTable instance.
*
* Positions for each rectangle representing a 'StructureTemplate'
* are calculated first. Then first lines are drawn from parent
* to children, and then the children themselves are drawn ontop.
*/
public class SvgSchemaExporter {
    /**
     * Template name to StructInfo, rebuilt on every export; Connection.getCode reads it while
     * drawing, so it must stay filled until both drawing passes are done.
     */
    private Map mapSeenStructs;

    /**
    * Entry point.
    *
    * @param schema     the schema
    * @param path       the path
    * @param filename   the filename
    * @return true, if successful
    */
    public boolean exportSchema(Schema schema, String path, String filename) {
        PrintStream out    = null;
        mapSeenStructs     = new HashMap();
        StructureTemplate root;
        mapDepth           = new HashMap();
        setConnections     = new HashSet();

        root = schema.getRoot();

        // create a HashMap
        StructureTemplate template;
        // Every non-command template gets a StructInfo up front, so a template the walk from the
        // root never reaches still appears, keeps depth 0 and lands in the first row.
        for(Iterator itKeys = schema.getHashMap().values().iterator();
            itKeys.hasNext(); ) {
            template  = (StructureTemplate)itKeys.next();
            if(!template.command) {
                mapSeenStructs.put(template.getName(), new StructInfo(template));
            }
        }

        // setupPositions reads the rows that setupDepths builds in mapDepth, so depths must be set
        // first.
        setupDepths(root);
        setupPositions();

        try {
                FileOutputStream fos = new FileOutputStream(path + filename);
                // PrintStream never throws on write, so write failures show only through
                // checkError after close; the catch only covers failing to open the file or to set
                // up the UTF-8 encoding.
                out = new PrintStream(new BufferedOutputStream(fos, OUTPUT_BUF_SIZE),
                                      false, "UTF-8");
                out.println("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20000802//EN\" \"http://www.w3.org/TR/2000/CR-SVG-20000802/DTD/svg-20000802.dtd\">");
                // The size comes from setupPositions, which only ever enlarges the 640 by 480
                // defaults to fit the rightmost and lowest struct.
                out.println("<svg id=\"body\" width=\"" + intDocWidth +
                            "\" height=\"" + intDocHeight +
                            "\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xml:space=\"preserve\" viewBox=\"0 0 " +
                            intDocWidth + " " + intDocHeight + "\" >");
                out.println("  <defs>");
                out.println("  <path id=\"contains\" fill=\"black\" d=\"M 4,0 L 8,5 L 4,10 L 0,5 L 4,0\" />");
                out.println("  <path id=\"relates\"  fill=\"none\"  d=\"M 4,0 L 8,5 L 4,10 L 0,5 L 4,0\" />");
                out.println("  <g id=\"One\"><text x=\"-" + intFontHeight +
                            "\" y=\"" + intFontHeight + "\" fill=\"black\">1</text></g>");
                out.println("  <g id=\"N\"><text x=\"-" + intFontHeight +
                            "\" y=\"" + intFontHeight + "\" fill=\"black\">N</text></g>");

                // Each struct's box is defined once here, with its name as id; the drawing pass
                // places it with a use element, so box content is not repeated per placement.
                for(Iterator itKeys = mapSeenStructs.values().iterator();
                    itKeys.hasNext(); ) {
                    StructInfo socStruct     = (StructInfo)itKeys.next();
                    out.println(socStruct.getTemplate());
                }
                out.println("  </defs>");
                out.println("  <title>" + schema.getName() + "</title>");
                out.println("  <g fill=\"none\" font-size=\"" + intFontHeight +
                            "\" stroke=\"black\" style=\"text-anchor:start\">");
                // Lines come first so that the white-filled boxes drawn after them cover the line
                // ends at the box edges.
                drawAllConnections(out);
                drawAllStructuresAtPosition(out);
                out.println("  </g>");

                out.println("</svg>");
                out.close();
                if(out.checkError()) {return false;}
        } catch(IOException e) {return false;}

        // Cleared only after both drawing passes, because Connection.getCode looks structs up
        // here; mapDepth and setConnections stay set until the next export replaces them.
        mapSeenStructs       = null;

        return true;
    }

    /**
     * Layout record for one template: its unpadded box size, deepest level and top-left position,
     * plus the SVG group text built once in the constructor.
     */
    private class StructInfo {
        int intHeight;
        int intWidth         = STRUCT_WIDTH;
        int intDepth;
        int intX;
        int intY;
        String strStructName;
        String strTemplate;

        /**
        * The Constructor.
        *
        * @param struct  the struct
        */
        public StructInfo(StructureTemplate struct) {
            int                 intNum          = struct.getPropertyCount();

            // Six extra font heights leave room for the title, divider and margins; with 3
            // properties and font height 10 the box is 90 high, and the last name sits at y 70.
            intHeight            = intFontHeight * (intNum + 6);
            strStructName        = struct.getName();

          // The title sits at two font heights and the divider at three, so starting properties at
          // five leaves one empty row below the divider.
          strTemplate =
                "<g id=\"" + strStructName + "\">\n" +
                "<rect x=\"0\" y=\"0\" width=\"" + intWidth + "\" height=\"" +
                intHeight +
                "\"" + " fill=\"white\" stroke=\"black\" stroke-width=\"1\" />\n" +
                "<text x=\"" + intFontHeight + "\" y=\"" + (2 * intFontHeight) +
                "\" fill=\"black\">" + strStructName + "</text>\n" +
                "<path d=\"M 0," + (3*intFontHeight) + " h " + intWidth + "\" />";

            // append list of properties
            String              strPropName;
            Property            prop;
            Iterator            it          = struct.getPropertyIterator();
            int                 Y           = (5*intFontHeight);

            for(; it.hasNext(); ) {
                prop      = (Property)it.next();
                strPropName  = prop.getPropertyInfo().getName();
                strTemplate += "<text x=\"" + intFontHeight
                                                             + "\" y=\"" + Y
                                                             +
                                                             "\" fill=\"black\">"
                                                             + strPropName
                    + "</text>";
                Y                             += intFontHeight;
            }

            strTemplate += "</g>\n";
        }

        public void setX(int intX)            { this.intX = intX; }
        public void setY(int intY)            { this.intY = intY; }
        public void setWidth(int intWidth)    { this.intWidth = intWidth; }


        public void setHeight(int intHeight)  { this.intHeight = intHeight; }

        /*
        * keeps the highest depth seen for this StructInfo
        */
        public void setMaxDepth(int intDepth) {
            // Because each visit passes its own depth, a template reached along several acyclic
            // paths keeps its longest path length and so lands in a lower row than every parent it
            // was reached from.
            if(intDepth > this.intDepth) {
                this.intDepth = intDepth;
            }
        }

        /**
         * Width and height getters add one font height of padding, which becomes the gap between
         * neighbouring boxes and rows; a 140 wide box counts as 150.
         */
        public int  getWidth()       { return this.intWidth + intFontHeight; }
        public int  getHeight()      { return this.intHeight+ intFontHeight; }
        public int  getDepth()       { return this.intDepth; }
        public int  getX()           { return this.intX; }
        public int  getY()           { return this.intY; }
        /**
         * Centre x uses half the padded width, so with 140 plus 10 a line meets the box 75 to the
         * right of its x.
         */
        public int  getBottomCenterX()   { return intX + (getWidth()/2); }
        /**
         * Bottom y uses the unpadded height, so a connection starts on the box's lower edge rather
         * than in the gap below it.
         */
        public int  getBottomCenterY()   { return intY + intHeight; }
        public int  getTopCenterX()      { return intX + (getWidth()/2); }
        public int  getTopCenterY()      { return intY; }
        /**
         * Returns x plus the padded width, the rightmost extent including the gap; setupPositions
         * uses it and getBottomLeftY to grow the document.
         */
        public int  getBottomLeftX()     { return intX + getWidth(); }
        public int  getBottomLeftY()     { return intY + getHeight(); }
        public String       getTemplate() { return strTemplate; }
        /**
         * Places the shared definition by wrapping a use of it in a translation to this struct's
         * position.
         */
        public String       getPositionCode() {
            return "<g transform=\"translate(" + getX() + ", " + getY() +
                   ")\">" +
            "<use xlink:href=\"#" + strStructName + "\"/></g>";
        }
    }

    /**
     * One row of the chart: the StructInfos that share a depth, kept in the order they were added,
     * which fixes their left-to-right order.
     */
    public static class ChartRow extends LinkedList {
        private final SvgSchemaExporter exporter;

        public ChartRow(SvgSchemaExporter exp) {
            exporter = exp;
        }

        /**
        * returns total width of all structures up to - but not including -
        * the specified column number.
        *
        * @param columnNumber  the column number
        * @return int  the total width
        */
        public int getTotalWidth(int columnNumber) {
            int                 count       = 0;
            int                 width       = 0;

            // Sums the padded widths of the first columnNumber entries: with 150-wide boxes,
            // column 2 starts at x 300; column 0 gives 0, and a count past the end gives the whole
            // row width.
            for(Iterator it = this.iterator();
                it.hasNext() && columnNumber > count; ) {
                StructInfo structInfo = (StructInfo)it.next();
                count++;
                width         += structInfo.getWidth();
            }

            return width;
        }

        public int getHeight() {
            // The row is as tall as its tallest padded box, so shorter boxes leave blank space
            // below them; an empty row gives 0.
            int                 height      = 0;
            int                 tempHeight  = 0;
            StructInfo          structInfo;

            for(Iterator it = this.iterator(); it.hasNext(); ) {
                structInfo  = (StructInfo)it.next();
                tempHeight  = structInfo.getHeight();

                if(tempHeight > height) {
                    height    = tempHeight;
                }
            }

            return height;
        }
    }

    /**
     * Depth as Integer to the ChartRow of structs at that depth; the layout and draw passes walk
     * it from 0 upward and stop at the first missing depth.
     */
    private Map mapDepth;

    private static final int  OUTPUT_BUF_SIZE    = 1024;
    private static final int  STRUCT_WIDTH       = 140;
    /**
     * The font height is also the unit for padding, text offsets and box heights.
     */
    private int               intFontHeight      = 10;
    /**
     * Document size starts at these defaults and is only ever increased by setupPositions; it is
     * not reset between exports on the same instance.
     */
    private int               intDocWidth        = 640;
    private int               intDocHeight       = 480;
    /**
     * Parent-child edges collected during the depth walk; each traversal of an edge adds a new
     * Connection.
     */
    private Set               setConnections;
    /**
     * Names of the templates on the current recursion path, used to cut cycles;
     * recursivelySetDepth adds a name before visiting children and removes it afterwards, so the
     * set is empty between walks.
     */
    private Set               setOnPath          = new HashSet();

    /*
    * Iterate through each StructInfo, then recursively go
    * to children to get the depth.  Sort upon depth which is useful for
    * calculating positions.
    */
    public void setupDepths(StructureTemplate root) {
        // Rows are filled in mapSeenStructs iteration order, which is a HashMap's and not sorted
        // by name or depth.
        recursivelySetDepth(root, 0);

        // sort
        StructInfo          structInfo;
        Integer             depth;
        ChartRow            chart;

        for(Iterator itKeys = mapSeenStructs.values().iterator();
            itKeys.hasNext(); ) {
            structInfo  = (StructInfo)itKeys.next();
            depth       = new Integer(structInfo.getDepth());
            // A row is created when the first struct of its depth arrives.
            chart       = (ChartRow)mapDepth.get(depth);

            if(chart == null) {
                chart = new ChartRow(this);
                mapDepth.put(depth, chart);
            }

            // add structInfo to ChartRow
            chart.add(structInfo);
        }
    }


    /**
    * loop through all the ChartRow in the mapDepth ascending by depth
    * and set the x,y values.
    *
    * must use instance variable mapDepth
    */
    public void setupPositions() {
        int                 rowOffsetY     = 0;
        ChartRow            chart;
        ChartRow            prevChart;
        int                 height;
        StructInfo          structInfo;
        Integer             depth;
        int                 depthInt       = 0;
        int                 rightX;
        int                 lowerY;

        for(;;) {
            // After the increment depthInt is one past the current depth, so depthInt-2 below
            // names the previous row; at depth 0 that is -1, which has no row and adds no offset.
            depth       = new Integer(depthInt++);
            chart       = (ChartRow)mapDepth.get(depth);

            if(chart == null) {
                break;
            }

            // set to height of previous chart
            depth       = new Integer(depthInt-2);
            prevChart   = (ChartRow)mapDepth.get(depth);

            if(prevChart == null) {
                height           = 0;
            }
            else {
                height           = prevChart.getHeight();
            }

            // Rows stack by the tallest box of the row above: if row 0's tallest padded box is 100
            // high, row 1 starts at y 100 and row 2 at 100 plus row 1's height.
            rowOffsetY    += height;

            // loop through structInfo of current chart and set positions
            int              columnNumber   = 0;

            for(Iterator it = chart.iterator(); it.hasNext(); ) {
                structInfo  = (StructInfo)it.next();
                // x is the sum of the padded widths of the boxes to the left in this row.
                structInfo.setX(chart.getTotalWidth(columnNumber));
                structInfo.setY(rowOffsetY);

                rightX    = structInfo.getBottomLeftX();
                lowerY    = structInfo.getBottomLeftY();

                // adjust width & height if neccesary.
                if(rightX > intDocWidth) {
                    // The document is grown to one unit past the box's padded extent.
                    intDocWidth  = rightX + 1;
                }

                if(lowerY > intDocHeight) {
                    intDocHeight  = lowerY +1;
                }

                columnNumber   += 1;
            }
        }
    }

    /*
    * This function recursively calculates depth for every structure.
    *
    * setMaxDepth will set depth to highest found value.
    */
    public void recursivelySetDepth(StructureTemplate node, int depth) {
        StructureTemplate child;
        // A template already on the current path is a cycle back to an ancestor; stop there.
        if(setOnPath.contains(node.getName())) {
            return;
        }
        StructInfo        structInfo = (StructInfo)mapSeenStructs.get(node.
                                             getName());

        // A template whose name is missing from the map was not in the schema's table; a command
        // template is dropped without depth or children, which only matters for the root, since
        // command children are filtered below.
        if(structInfo == null) {
            structInfo = new StructInfo(node);

            if(node.command) {
                return;
            }
            else {
                mapSeenStructs.put(node.getName(), structInfo);
            }
        }

        // Every visit, not only the first, updates the depth and descends again, so a template
        // reached along several paths is walked once per path.
        structInfo.setMaxDepth(depth);

        // continue recursively
        depth++;

        // recursively find all children
        setOnPath.add(node.getName());
        // Children are visited while this name is on the path, so a child that leads back to an
        // ancestor stops at the check above; command children get neither an edge nor a depth.
        for(Iterator it = node.getChildIterator(); it.hasNext(); ) {
            child          = (StructureTemplate)it.next();

            if(!child.command) {
                setConnections.add(new Connection(node, child));

                recursivelySetDepth(child, depth);
            }
        }
        setOnPath.remove(node.getName());
    }

    /**
     * Edge between two templates, held by reference; its line is worked out only when drawn, from
     * the positions in mapSeenStructs at that moment.
     */
    private class Connection {
        private StructureTemplate templateParent;
        private StructureTemplate templateChild;

        public Connection(StructureTemplate parent, StructureTemplate child) {
            this.templateParent = parent;
            this.templateChild  = child;
        }

        public String getCode() {
            StructInfo parentInfo =
                (StructInfo)mapSeenStructs.get(this.templateParent.getName());
            StructInfo childInfo =
                (StructInfo)mapSeenStructs.get(this.templateChild.getName());

            // Lines run from the parent's bottom centre to the child's top centre; both name
            // lookups need the templates to have StructInfos.
            int        parentX    = parentInfo.getBottomCenterX();
            int        parentY    = parentInfo.getBottomCenterY();

            int        childX     = childInfo.getTopCenterX();
            int        childY     = childInfo.getTopCenterY();

            return "<g><path fill=\"black\" d=\"M " + parentX + "," + parentY +
                   " L " +
                   childX + "," + childY + "\" />" + "</g>";
        }
    }

    /**
     * Writes one path element per recorded edge, in the set's iteration order.
     */
    public void drawAllConnections(PrintStream out) {
        Connection connection;

        for(Iterator it = setConnections.iterator(); it.hasNext(); ) {
            connection = (Connection)it.next();
            out.println(connection.getCode());
        }
    }

    /**
     * Walks the rows from depth 0 upward with the same stop rule as setupPositions, so it emits
     * exactly the structs that received positions.
     */
    public void drawAllStructuresAtPosition(PrintStream out) {
        StructInfo          structInfo;
        ChartRow          chart;
        Integer             depth;
        int                 depthInt   = 0;

        for(;;) {
            depth       = new Integer(depthInt++);
            chart       = (ChartRow)mapDepth.get(depth);

            if(chart == null) {
                break;
            }

            for(Iterator it = chart.iterator(); it.hasNext(); ) {
                structInfo  = (StructInfo)it.next();
                out.println(structInfo.getPositionCode());
            }
        }
    }

// main { ---------------------------------------------------------------
    public static void main(String args[]) {
        int                 intArg;
        String              strSchemaName     = "TestConfig";
        Api.initWithoutDatabase();

        SvgSchemaExporter   exporter    = new SvgSchemaExporter();
        // The first argument names the schema to draw, defaulting to TestConfig; each further
        // argument is looked up in SchemaTable before the export.
        if(args.length >= 1) {
            strSchemaName                      = args[0];

            for(intArg = 1; intArg < args.length; intArg++) {
                SchemaTable.getInstance().get(args[intArg]);
            }
        }

        Log.write("Outputting SVG representation of '" + strSchemaName +
                  "' schema.",
                  "level=message");

        String              strFilename       = strSchemaName + ".svg";
        // Writes ./<name>.svg; the boolean result is not checked.
        exporter.exportSchema(SchemaTable.getInstance().get(
                                  strSchemaName), "./", strFilename);
    }
// } main ---------------------------------------------------------------
}
