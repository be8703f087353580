/*
 * Static helpers for the UI classes: a family of GridBagLayout shortcuts, an icon cache, a
 * child-index lookup, a tooltip text formatter and a combo-box builder. Every constrain* shortcut
 * fixes fill, anchor and weights and then calls constrain, which builds a fresh GridBagConstraints
 * with zero insets and adds the component, so callers give only the cell and, in the longer
 * overloads, the span. getIcon keeps loaded icons in one static map for the life of the class, so
 * repeated requests for the same file reuse one ImageIcon. The other methods keep no state.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
  * Static utility methods
  *
  */
public class Utility
{
    // Variables

    private static Map mapIcons = new HashMap();
    /**
     * Prefix joined to every relative icon name; the leading slash makes Class.getResource resolve
     * it from the classpath root rather than from this class's package.
     */
    private static final String strPathToIcons = "/com/jalririx/tc/ui/images/";


    /**
     * Add the component to the continer using a 
     * GridBagLayout and the provided constraints
     */
    public static void constrain( Container con,
                                Component com,
                                int gridx, int gridy,
                                int fill, int anchor,
                                int gridwidth, int gridheight,
                                float weightx, float weighty ) {
        // A new constraints object on each call, so no setting carries over from one component to
        // the next; GridBagLayout copies the constraints when the component is added.
        GridBagConstraints c = new GridBagConstraints();
        // Zero insets leave no padding around the cell, and every shortcut below inherits this, so
        // any spacing has to come from the components themselves.
        c.insets = new Insets( 0, 0, 0, 0 );
        c.gridx       = gridx;
        c.gridy       = gridy;
        c.fill        = fill;
        c.anchor      = anchor;
        c.gridwidth   = gridwidth;
        c.gridheight  = gridheight;
        // Weights decide how extra container space is shared: with two columns weighted 1.0 and
        // 0.0, all surplus width goes to the first, and with all weights zero the grid keeps its
        // preferred size and is centred in the container.
        c.weightx     = weightx;
        c.weighty     = weighty;
        con.add(com , c);
    }

    // Some helper methods to make it more readable

    /**
     * Add the component to the container without allowing it to grow horizontally
     * or vertically.
     */
    public static void constrainNoGrowLeft( Container con, Component comp, int col, int row ) {
        // Fill NONE with zero weights, so the cell takes only its preferred size and the component
        // sits at the cell's left edge.
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, 1, 1, 0.0F, 0.0F );
    }
    /**
     * Same placement as the one-cell form, but the component covers widthSpan columns and
     * heightSpan rows; for example 2, 1 takes the cells at col and col+1 in one row.
     */
    public static void constrainNoGrowLeft( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, widthSpan, heightSpan, 0.0F, 0.0F );
    }
    /**
     * The EAST anchor pins the unstretched component to the right edge of its cell.
     */
    public static void constrainNoGrowRight( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, 1, 1, 0.0F, 0.0F );
    }
    public static void constrainNoGrowRight( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, widthSpan, heightSpan, 0.0F, 0.0F );
    }
    /**
     * The CENTER anchor keeps the component in the middle of the cell whenever the cell is larger
     * than the component.
     */
    public static void constrainNoGrowCenter( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, 1, 1, 0.0F, 0.0F );
    }
    public static void constrainNoGrowCenter( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, widthSpan, heightSpan, 0.0F, 0.0F );
    }

    /**
     * Add the component to the container so that it is allowed to grow horizontally
     * but not vertically.
     */
    public static void constrainGrowHorizLeft( Container con, Component comp, int col, int row ) {
        // weightx 1.0 lets this column take surplus width, but fill stays NONE, so the cell widens
        // while the component keeps its preferred width at the left; constrainExpandHoriz is the
        // shortcut that stretches the component itself.
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, 1, 1, 1.0F, 0.0F );
    }
    public static void constrainGrowHorizLeft( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, widthSpan, heightSpan, 1.0F, 0.0F );
    }
    public static void constrainGrowHorizRight( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, 1, 1, 1.0F, 0.0F );
    }
    public static void constrainGrowHorizRight( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, widthSpan, heightSpan, 1.0F, 0.0F );
    }
    /**
     * Only a spanning overload exists for centred horizontal growth, so one-cell callers pass 1,
     * 1.
     */
    public static void constrainGrowHorizCenter( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, widthSpan, heightSpan, 1.0F, 0.0F );
    }


    /**
     * Add the component to the container so that it is allowed to grow vertically
     * but not horizontally.
     */
    public static void constrainGrowVertLeft( Container con, Component comp, int col, int row ) {
        // weighty 1.0 gives this row surplus height; with fill NONE the component keeps its
        // preferred height, sits at the left and is centred vertically in the taller cell.
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, 1, 1, 0.0F, 1.0F );
    }
    public static void constrainGrowVertLeft( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, widthSpan, heightSpan, 0.0F, 1.0F );
    }
    public static void constrainGrowVertRight( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, 1, 1, 0.0F, 1.0F );
    }
    public static void constrainGrowVertRight( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, widthSpan, heightSpan, 0.0F, 1.0F );
    }
    public static void constrainGrowVertCenter( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, 1, 1, 0.0F, 1.0F );
    }
    public static void constrainGrowVertCenter( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, widthSpan, heightSpan, 0.0F, 1.0F );
    }

    /**
     * Add the component to the container so that it is allowed to grow horizontally
     * and vertically.
     */
    public static void constrainGrowBothLeft( Container con, Component comp, int col, int row ) {
        // Both weights 1.0 make the cell take surplus space in both directions, yet fill NONE
        // leaves the component at its preferred size inside that larger cell.
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, 1, 1, 1.0F, 1.0F );
    }
    public static void constrainGrowBothLeft( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.WEST, widthSpan, heightSpan, 1.0F, 1.0F );
    }
    public static void constrainGrowBothRight( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, 1, 1, 1.0F, 1.0F );
    }
    public static void constrainGrowBothRight( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.EAST, widthSpan, heightSpan, 1.0F, 1.0F );
    }
    public static void constrainGrowBothCenter( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, 1, 1, 1.0F, 1.0F );
    }
    public static void constrainGrowBothCenter( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.NONE, 
            GridBagConstraints.CENTER, widthSpan, heightSpan, 1.0F, 1.0F );
    }

    /**
     * Add the component to the container so that it EXPANDS (not just grows)
     * horizontally or vertically.
     */
    public static void constrainExpandHoriz( Container con, Component comp, int col, int row ) {
        // HORIZONTAL fill stretches the component across the full cell width, and weightx 1.0
        // makes the cell widen with the container, while the height stays preferred.
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.HORIZONTAL, 
            GridBagConstraints.CENTER, 1, 1, 1.0F, 0.0F );
    }
    public static void constrainExpandHoriz( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.HORIZONTAL, 
            GridBagConstraints.CENTER, widthSpan, heightSpan, 1.0F, 0.0F );
    }

    /**
     * Vertical counterpart: fill VERTICAL with weighty 1.0 stretches the component to the cell's
     * full height as the container grows taller.
     */
    public static void constrainExpandVert( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.VERTICAL, 
            GridBagConstraints.CENTER, 1, 1, 0.0F, 1.0F );
    }
    /**
     * BOTH fill with both weights 1.0 makes the component take all the space its cell gets;
     * StandaloneApp uses this at 0, 0 so its tabbed pane fills the frame.
     */
    public static void constrainExpandBoth( Container con, Component comp, int col, int row ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.BOTH, 
            GridBagConstraints.CENTER, 1, 1, 1.0F, 1.0F );
    }
    public static void constrainExpandBoth( Container con, Component comp, int col, int row, 
        int widthSpan, int heightSpan ) {
        Utility.constrain( con, comp, col, row, 
            GridBagConstraints.BOTH, 
            GridBagConstraints.CENTER, widthSpan, heightSpan, 1.0F, 1.0F );
    }    

    /**
     * Loads the icon from the given relative path.  If the icon has
     * already been loaded, it will not re-load it.
     */
    public static ImageIcon getIcon( String strRelativePath ) {
        // The full path is the cache key, e.g. "Port.gif" becomes
        // "/com/jalririx/tc/ui/images/Port.gif".
        String strAbsoluteImageURL =
            new StringBuffer().append( strPathToIcons ).append( strRelativePath ).toString();
        // A cache hit returns the same ImageIcon instance each time, so every caller holds one
        // shared object.
        ImageIcon icon = (ImageIcon)mapIcons.get( strAbsoluteImageURL );

        // Load icon if not loaded
        if ( icon == null ) { 
            // Looked up through this class's loader; null means no resource by that name is on the
            // classpath.
            URL urlResource = Utility.class.getResource( strAbsoluteImageURL );
            // Missing resources are not cached, so each later call for the same name repeats the
            // lookup and again returns null; TabbedPCPanel passes that null on as a tab with no
            // icon.
            if ( urlResource != null ) {
                // Toolkit.getImage may load lazily, and the ImageIcon constructor waits for the
                // image to finish loading before returning.
                icon = new ImageIcon( Toolkit.getDefaultToolkit().getImage( urlResource ) );
                mapIcons.put( strAbsoluteImageURL, icon );
            }
        }

        return icon;
    } // getIcon

    /**
     * Find the given child's index.
     * Returns -1 if the given child is not a child of the given parent.
     */
    public static int indexOfChild( PropertyContainer pcParent, PropertyContainer pcChild ) {
        // -1 stays the result for a null parent, for a parent with no children and for a child
        // that is not found.
        int intChildIndex = -1;

        if ( pcParent != null ) {
            Iterator iterChildren = pcParent.getContainerIterator();
            PropertyContainer pcChildCurrent;
            int intIndex = 0;
            while ( iterChildren.hasNext() ) {
                pcChildCurrent = (PropertyContainer)iterChildren.next();
                // Compares identity, not equals, so a distinct but equal container does not match;
                // with children A, B, C and pcChild B the loop stops with index 1.
                if ( pcChild == pcChildCurrent ) {
                    intChildIndex = intIndex;
                    break;
                }

                // Counts the children already passed, so the index follows the iterator's order.
                intIndex++;
            }
        }

        return intChildIndex;
    }

    /**
     * Wraps the text in HTML, turning each line break into a paragraph break,
     * to make tooltips for structure descriptions more readable.
     */
    public static String compressWhitespace( String strOrig ) {
        // A null description is treated as empty, which gives just <html></html>.
        if ( strOrig == null )
            strOrig = "";

        StringBuffer compressed = new StringBuffer();
        // Convert to HTML for tooltips so they will wrap
        compressed.append( "<html>" );

        // Splits on newlines only; StringTokenizer skips empty tokens, so blank lines disappear,
        // while spaces and tabs are kept as they are.
        StringTokenizer wordTokens = new StringTokenizer( strOrig, "\n" );
        // Appends a token, then a <p> only if another token follows, so no paragraph tag trails
        // the text; for a\nb\n\nc the tokens are a, b, c and the result is <html>a<p>b<p>c</html>.
        while ( true ) {
            if ( wordTokens.hasMoreTokens() )
                compressed.append( wordTokens.nextToken() );

            if ( wordTokens.hasMoreTokens() )
                compressed.append( "<p>" );
            else
                break;
        }
        compressed.append( "</html>" );

        return compressed.toString();
    } // compressWhitespace

    /**
     * Returns a combo box if the Property allows enumerated values, otherwise returns null
     */
    public static JComboBox comboForProperty( Property prop ) {
        // null rather than an empty combo tells the caller that the property has no enumerated
        // values.
        JComboBox cmb = null;

        Map mapEnums = prop.getPropertyInfo().getEnumeratedValues();
        // A null map and an empty map both lead to a null result.
        if( mapEnums != null && mapEnums.size() > 0 ) {
            cmb = new JComboBox();

            // Items are the map's keys, not its values, in the map's iteration order; with the
            // default combo model the first key added becomes the selected item.
            Iterator iterEnums = mapEnums.keySet().iterator();
            while( iterEnums.hasNext() )
                cmb.addItem( iterEnums.next() );
        }

        return cmb;
    }

} // Utility
