/*
 * Dialog showing one property container in a PCViewer, which fills the area above a centered OK
 * button in a GridBag layout. Every constructor calls init, so constructing the dialog also sizes
 * and shows it. init wires OK to dispose the dialog and, when asked, to end the process.
 * Constructors given an id build the viewer with that id; the others let init build one from the
 * container alone.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Displays the contents of a PropertyContainer in a dialog
 */
public class PCViewerDialog extends JDialog {
	JButton btnOK;

	/**
	 * Adds component to con at the given cell with zero insets and the given fill, anchor, span
	 * and weights. The constraints only take effect if con uses a GridBagLayout.
	 */
	public static void constrain(Container con, Component component, int gridx, int gridy,
									  int fill, int anchor, int gridwidth, int gridheight,
									  float weightx, float weighty)
    {
       GridBagConstraints c = new GridBagConstraints();
       c.insets = new Insets(0,0,0,0);
       c.gridx = gridx;
       c.gridy = gridy;
       c.fill = fill;
       c.anchor = anchor;
       c.gridwidth = gridwidth;
	   c.gridheight = gridheight;
       c.weightx = weightx;
       c.weighty = weighty;

       con.add(component,c);
    }

	/**
	*  Add a component to the given container that
	*  grows in both directions.
	*/
    public static void constrainExpandBoth(Container con, Component component, int gridx, int gridy)  {
        // BOTH fill with weights of 1, so the component takes the spare space in both directions.
        constrain(con, component,
				  gridx,gridy,
				  GridBagConstraints.BOTH,GridBagConstraints.CENTER,
				  1,1,
				  1.0f,1.0f);
    }

	/**
	 * Weights of 0 keep the OK row at its preferred size, leaving all extra space to the viewer
	 * above it.
	 */
	public static void constrainNoGrowCenter(Container con, Component component, int gridx, int gridy) {
        constrain(con, component,
				  gridx,gridy,
				  GridBagConstraints.NONE,GridBagConstraints.CENTER,
				  1,1,
				  0f,0f);
    }


    public PCViewerDialog(PropertyContainer pc) {
       init(pc, null, false);
	}

	public PCViewerDialog(PropertyContainer pc, boolean boolExitOnOK) {
       init(pc, null, boolExitOnOK);
	}

	public PCViewerDialog(PropertyContainer pc, int intUniqueId) {
       init(pc, new PCViewer(pc, intUniqueId),false);
	}

	public PCViewerDialog(PropertyContainer pc, int intUniqueId, boolean boolExitOnOK) {
       init(pc, new PCViewer(pc, intUniqueId),boolExitOnOK);
	}

	private void init(PropertyContainer pc, PCViewer pcv, boolean boolExitOnOK) {
	   Container contentPane = getContentPane();

	   contentPane.setLayout(new GridBagLayout());

	   // "OK" Button
	   //
	   btnOK = new JButton("OK");
	   constrainNoGrowCenter(contentPane, btnOK, 0, 1);

	   if(boolExitOnOK) {
		 //  OK Hit
		 //
		 btnOK.addActionListener(new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
			 PCViewerDialog.this.dispose();

			 // Ends the whole JVM with status 0 once the dialog is disposed.
			 System.exit(0);
		   }
		 });

	   } else {
		 //  OK Hit
		 //
		 btnOK.addActionListener(new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
			 PCViewerDialog.this.dispose();
		   }
		 });
       }


	   // Null means the constructor had no id, so the viewer is built from the container alone.
	   if(pcv==null) {
		  pcv = new PCViewer(pc);
	   }

	   constrainExpandBoth(contentPane, pcv, 0, 0);
	   
	   // Fixed 800 by 600 size, applied just before the dialog is shown.
	   setSize(800,600);
	   setVisible(true);
	} // init
} // PCViewerDialog
