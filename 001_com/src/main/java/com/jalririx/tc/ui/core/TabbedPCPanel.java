package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;

import java.awt.GridLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
  * A tabbed pane containing panels for a group of PropertyContainers.
  *
  */
public class TabbedPCPanel
extends JPanel
{
    // Variables
    private JTabbedPane tabbedpane;
    private List listPCs;

    // Methods

    // Construction/Initialization

    /**
     * Creates a new TabbedPCPanel with one tab per PropertyContainer
     * in the given list.
     */
    public TabbedPCPanel( List listPCs ) {
        init( listPCs );
    }

    // Manipulation Methods

    protected void init( List listPCs ) {
        // Clear structures
        this.listPCs = new LinkedList();
        // Copying the caller's list means later changes to that list do not alter the list stored
        // here.
        this.listPCs.addAll( listPCs );

        // A 1x1 grid makes the single tabbed pane fill the whole panel.
        setLayout( new GridLayout( 1, 1 ) );
        tabbedpane = new JTabbedPane();

        add( tabbedpane );

        // Create tabs
        PropertyContainer pc;
        String strName;
        Iterator iterPCs = listPCs.iterator();
        while ( iterPCs.hasNext() ) {
            pc = (PropertyContainer)iterPCs.next();
            // The container type supplies both the tab title and the icon file name, e.g. type
            // "Port" looks up "Port.gif". If no image is found the icon is null and the tab shows
            // text only.
            strName = pc.getType();

            // Get the icon (if any)
            ImageIcon iconCurrent = Utility.getIcon( 
                new StringBuffer().append( pc.getType() ).append( ".gif" ).toString() );

            // Configure the panel
            JPanel panel = new PCPanel( pc );

            // Add the tab
            String strToolTip = null;
            // Only Structures get a tooltip. A null tooltip leaves the tab without one.
            if ( pc instanceof Structure ) {
                String strStructDescription = 
                    ((Structure)pc).getStructureTemplate().getDescription();
                if ( strStructDescription != null )
                    strToolTip = Utility.compressWhitespace( strStructDescription );
            }

            tabbedpane.addTab( strName, iconCurrent, panel, strToolTip );
        }
    }

}
