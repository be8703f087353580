/*
 * Abstract Swing component whose subclasses supply a display name through getName().
 */
package com.jalririx.tc.ui.core;

import javax.swing.JComponent;

public abstract class HighLevelApp extends JComponent
{
  abstract public String getName();

} // class HighLevelApp
