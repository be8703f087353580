/*
 * Swing program that connects to the controllers named on the command line and shows them in a
 * split pane. On the left is a tree of controllers and their ports, and on the right a panel for
 * the selected one. main shows the window with a placeholder, connects each address into a shared
 * system, and exits if none connected; otherwise it passes the system to setSystem. setSystem
 * queues the tree build on the event thread, and selections fetch panels from a cache keyed by
 * short description.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.ControllerFactory;
import com.jalririx.tc.core.cmq.Messagable;
import com.jalririx.tc.core.cmq.PortGroup;
import com.jalririx.tc.core.cmq.SmartBitsSystem;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.log.Log;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SMILE extends JPanel implements ActionListener
{
	private Controller controller;
	private JTextArea textCommand;
	private JTextArea textLog;
	private JButton btnCommand;
	private JButton btnCommandNoResponse;

	private JSplitPane splitPane;
	/**
	 * Set by setSystem before the tree is built; createControllerNodes iterates it.
	 */
	private SmartBitsSystem system;

	public void actionPerformed (ActionEvent event)
	{

	}

	/**
	 * Placeholder layout shown while connections are made; setupPortUI later replaces the left
	 * side with the tree.
	 */
	private void setupMainUI()
	{
		Container contentPane = this;
		contentPane.setLayout(new GridBagLayout());

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		Utility.constrainExpandBoth(contentPane, splitPane, 0,0);

		JPanel panel = new JPanel();
		// JPanel.add returns the component it was given, so the label itself becomes this side of
		// the split pane.
		splitPane.setRightComponent(panel.add(new JLabel("")));
		panel = new JPanel();
		splitPane.setLeftComponent(panel.add(new JLabel("(Contacting hardware)")));
	} // setupMainUI
	
	
	/**
	 * The root counts as depth 1. A depth of 3 expands the root and each controller, which leaves
	 * the ports visible.
	 */
	void expandToDepth(JTree tree, int intDepth) {
		expandToDepth(tree, (TreeNode) tree.getModel().getRoot(), 1, intDepth);
	} // expandToDepth
	
	
	void expandToDepth(JTree tree, TreeNode node, int intDepth, int intDesiredDepth) {
		// Nodes at or past the desired depth stay collapsed, and nothing below them is visited.
		if(intDepth>=intDesiredDepth) {
			return;
		}
	
		// The cast needs a DefaultMutableTreeNode, which every node built in this class is.
		TreePath tp = new TreePath(((DefaultMutableTreeNode) node).getPath());
		tree.expandPath(tp);
 
		for(int i=0; i < node.getChildCount(); i++) {
			expandToDepth(tree, node.getChildAt(i), intDepth+1, intDesiredDepth);
		}
	} // expandToDepth
	
	private void setupPortUI()
	{
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Jalririx System");
		createControllerNodes(top);

		final JTree tree = new JTree(top);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		expandToDepth(tree, 3);

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				MessagablePanel messagablePanel;

				// Null when the selection has been cleared.
				if (node == null) return;

				Object nodeInfo = node.getUserObject();
				// Only controller and port nodes carry MessagableInfo; the root holds a plain
				// string and gets an empty label.
				if (nodeInfo instanceof MessagableInfo) {
					Messagable messagable = ((MessagableInfo) nodeInfo).getMessagable(); 
					messagablePanel = panelCache.getPanel(messagable);
					
					splitPane.setRightComponent(messagablePanel);
				} else {
					splitPane.setRightComponent(new JLabel());
				}

				// Resets the divider to 30 percent of the width after each swap of the right side.
				splitPane.setDividerLocation(.3);
			}
		});        

		// Row 1 is the first controller, selected at start so its panel shows at once. With only
		// the root present, nothing is selected.
		if (tree.getRowCount() > 1)
		{
			tree.setSelectionRow(1);
		}

		JScrollPane treeView = new JScrollPane(tree);
		treeView.setMinimumSize(new Dimension(200,100));
		splitPane.setLeftComponent(treeView);
    
		treeView.requestFocus();
	}  // setupPortUI

	/**
	 * Tree user object wrapping a Messagable. Its label is the short description, read once at
	 * construction.
	 */
	private class MessagableInfo
	{
		private String strDescription;
		private Messagable messagable;

		public MessagableInfo(Messagable messagable)
		{
			this.messagable = messagable;
			this.strDescription = messagable.getShortDescription();
		} // MessagableInfo

		public Messagable getMessagable()
		{
			return messagable;
		} // getMessagable

		public String toString()
		{
			return strDescription;
		} // toString
	} // inner class MessagableInfo


	/**
	 * One node per controller, each with its ports as children, giving a tree three levels deep
	 * under the root.
	 */
	private void createControllerNodes(DefaultMutableTreeNode top) 
	{
		DefaultMutableTreeNode controllerNode = null;

		for(Iterator iter = system.iterator(); iter.hasNext();)
		{
			Controller controller =
				(Controller) iter.next();

			controllerNode = new DefaultMutableTreeNode(new MessagableInfo(controller));
			top.add(controllerNode);

			PortGroup ports = controller.getPorts();
			createPortNodes(controllerNode, ports);
		}
	}

	private void createPortNodes(DefaultMutableTreeNode top, PortGroup ports) 
	{
		DefaultMutableTreeNode port = null;

		for(Iterator iter = ports.iterator(); iter.hasNext();)
		{
		   port=new DefaultMutableTreeNode(new MessagableInfo((Messagable) iter.next()));
		   top.add(port);
		}
	}

	/**
	 * Keeps one panel per short description, so reselecting a node reuses its panel. Two
	 * messagables with the same description share one panel.
	 */
	private class MessagablePanelCache
	{
		private Map panelMap;

		public MessagablePanelCache()
		{
			panelMap = new HashMap();
		} // MessagablePanelCache

		public MessagablePanel getPanel(Messagable messagable)
		{
			String strKey = messagable.getShortDescription();

			MessagablePanel messagablePanel =(MessagablePanel) panelMap.get(strKey);

			if (messagablePanel == null)
			{
				messagablePanel = new MessagablePanel(messagable);
				panelMap.put(strKey, messagablePanel);
			}

			return messagablePanel;
		} // getPanel
	} // inner class MessagablePanelCache

	private MessagablePanelCache panelCache;
	
	/**
	 * Creates the cache before queuing the tree build, since selection events read it.
	 */
	public void setSystem(SmartBitsSystem system)
	{
		this.system=system;
		panelCache = new MessagablePanelCache();

		try
		{
		   // Build the port tree on the AWT event thread.
		   //
		   Runnable doWorkRunnable = new Runnable() {
			 public void run() {
			   setupPortUI();
			 }
		   };
		   // The tree is built later on the event thread, so setSystem returns before the tree
		   // exists.
		   SwingUtilities.invokeLater(doWorkRunnable);
		}
		catch (Exception xpt)
		{
			Log.write("Exception in TestComm constructor: " + xpt, "level=error");
			xpt.printStackTrace();
		}

	} // setSystem

	
	
	public SMILE()
	{
		setupMainUI();
	}  // SMILE

	private static String strDescription= "SMILE: SmartMetrics Library Interactive Editor";
	/**
	 * Static so the window-closing handler created in main can disconnect it.
	 */
	static SmartBitsSystem systemGlobal;

	private static void printUsage()
	{
		Log.write(strDescription, "level=message");
		Log.write("Syntax:", "level=message");
		Log.write("  SMILE [-option]* Address [[Address]...]", "level=message");
		Log.write("  Address : The IP address or name of a controller", "level=message");
		Log.write("", "level=message");
		Log.write("Options:", "level=message");
		Log.write("  -l<log_types>", "level=message");
		Log.write("", "level=message");
		Log.write("Examples:", "level=message");
		Log.write("  SMILE 192.168.10.60 smb-a.example smb-b.example", "level=message");
		Log.write("  (Connects to the systems 192.168.10.60, smb-a.example, and smb-b.example)"
			,"level=message");
		Log.write("", "level=message");
		Log.write("  SMILE 192.168.10.71", "level=message");
		Log.write("  (Connects to the system at the IP address 192.168.10.71)"
			,"level=message");
	}
	
	/**
	 * Arguments not starting with '-' are controller addresses. "-l" sets the log filter from the
	 * rest of the argument, so "-lxyz" gives "xyz". No arguments, or a lone "-", prints usage and
	 * exits with status 10.
	 */
	public static void main (String [] astrArgs)
	{
		int i;
		Controller controller;

		Log.write("SMILE starting.", "level=message");

		if (astrArgs.length == 0)
		{
			printUsage();
			System.exit(10);
		}
		Log.setFilter("");

		final JFrame window = new JFrame (strDescription);

		window.addWindowListener (new WindowAdapter ()
		{
		  public void windowClosing (WindowEvent event)
		  {
			try
			 {
				Log.write ("Disconnecting from hardware...",
				   "level=message");
				// The window is iconified before the disconnect runs.
				window.setState (JFrame.ICONIFIED);

				// Disconnect from the hardware
				//
				systemGlobal.disconnect ();
			  }
			  catch (TCException smx)
			{
				Log.write ("Error disconnecting from " 
				            + "hardware system: " + smx,
							"level=error");
			}

			// Exits whether or not the disconnect succeeded.
			System.exit (0);
		  } // windowClosing
		}); // WindowAdapter ()


		SMILE smile = new SMILE ();
		window.getContentPane().add(smile);
		window.setTitle(strDescription);

		
		// Display the window.
		//
		int inset = 50;
		Dimension screenSize = 
			Toolkit.getDefaultToolkit().getScreenSize();
	
		// Inset 50 pixels from the left with the top at 0. A 1920 by 1080 screen gives a window
		// 1820 wide and 980 high.
		window.setBounds (inset, 0, screenSize.width  - inset*2,
								  screenSize.height - inset*2);
		window.setVisible(true);

		Log.write("Connecting to controllers...", "level=message");

		// Connect and add controllers to the system specified on the
		// command line.
		//
		systemGlobal = new SmartBitsSystem();
	    // Options and addresses are read in one pass, so a -l option applies only from its
	    // position onward.
	    for (i = 0; i < astrArgs.length; i++)
		{
			if (astrArgs[i].charAt(0) != '-')
			{
			  // See if we can find the controller
			  //
			  try
			  {
				controller=ControllerFactory.getControllerAt(astrArgs[i]);
				systemGlobal.add(controller);
			  }
			  catch (TCException smx)
			  {
				// A controller that fails to connect is logged and skipped; the remaining
				// addresses are still tried.
				smx.printStackTrace();
				Log.write("Couldn't connect to controller " 
					                       + astrArgs[i] + ": " + smx,
						  "level=error");
			  }
			}
		 else
		 {
			if(astrArgs[i].length() < 2)
			{
				printUsage();
				System.exit(10);
			}

			// Only 'l' is acted on; any other option letter is ignored.
			switch  (astrArgs[i].charAt(1))
			{

			  case 'l':
			  {
				Log.setFilter(astrArgs[i].substring(2));
				break;
			  }
			} // switch
		  } // else
	  } // for i

	  Log.write("Connection complete.", "level=message");

	  // Make sure we were able to connect to
	  // at least one controller
	  if(systemGlobal.size()==0)
	  {
		   // No controller connected: usage, then exit status 20, unlike status 10 for bad
		   // arguments.
		   printUsage();
		   System.exit(20);
	  }

	  // Main UI
	  smile.setSystem(systemGlobal);
   } // main

}  // SMILE
