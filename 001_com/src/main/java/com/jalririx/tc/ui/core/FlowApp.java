/*
 * Simple high-level app named "Flow": an etched-border component with a grid-bag layout, its name
 * as a label in row 0 and a "Start Test" button in row 1.
 */
package com.jalririx.tc.ui.core;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;

public class FlowApp extends HighLevelApp
{
  String strName = "Flow";

  public String getName()
  {
    return strName;
  } // getName()

  public FlowApp()
  {
    super();
    this.setBorder( BorderFactory.createEtchedBorder());
    this.setLayout( new GridBagLayout());
    Utility.constrainExpandBoth( this, new JLabel( strName), 0, 0);
 
    Utility.constrainExpandHoriz( this, new JButton( "Start Test"), 0, 1);
  } // FlowApp()

} // class FlowApp
