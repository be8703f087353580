/*
 * A JTree built on the given tree model, adding nothing else.
 */
package com.jalririx.tc.ui.core;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class PCTree extends JTree {
  public PCTree(TreeModel modelNew) {
    super(modelNew);
  } // PCTree
} // PCTree
