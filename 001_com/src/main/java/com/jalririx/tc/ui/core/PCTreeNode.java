/*
 * Tree node wrapping one property container. It builds child nodes from the container's
 * sub-containers on first access. Every node registers with the event multicaster as it is
 * created, so each node the lazy build makes also listens. Added containers become nodes at the
 * container's own child index and are made visible through the viewer's tree and model, and
 * destroyed ones are removed through that model. A static flag, saved in user preferences, picks
 * names or types as labels.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PCTreeNode extends DefaultMutableTreeNode implements TCEventListener
{
	/**
	 * Preference key for the name-versus-type flag, stored under the node path below.
	 */
	private static final String SHOW_FULL_PC_NAME = "Show Full Property Container Names Instead of Types";
	private static final String OUR_NODE_NAME = "/com/jalririx/tc/core/ui";

	private int intUniqueId;
	/**
	 * Viewer whose treeModel and tree receive the insert, remove and make-visible calls from event
	 * handling; passed unchanged to every child node.
	 */
	private PCViewer pcvParent;
	private PropertyContainer pc;
	/**
	 * Shared by all nodes; the static block loads it from preferences when the class loads.
	 */
	static private boolean boolShowName = false;

					

    public PCTreeNode(PropertyContainer pc, int intUniqueId, PCViewer pcvParent) {
        super(pc);
        this.pc = pc;
		this.intUniqueId = intUniqueId;
		this.pcvParent = pcvParent;
		// Starts with an empty vector so the superclass child methods work before setupChildren
		// fills it.
		children = new Vector();
		Log.write("Tree Node registered PC Interest on PC: " + pc.getName(), "level=debug");
		// Children get the same unique id as their parent, so the whole subtree registers under
		// one id.
		EventResultMulticaster.getInstance().registerPCInterest(this, intUniqueId, pc, 2);
    }

    /**
     * Add all children nodes of the underlying PropertContainer.
     */
    public Enumeration children() {
        // children, getChildCount and getChildAt each build the children first, so any query from
        // JTree sees the full list.
        setupChildren();
        return super.children();
    }

    public int getChildCount() {
        setupChildren();
        return super.getChildCount();
    }

    public TreeNode getChildAt(int index) {
        setupChildren();
        return super.getChildAt(index);
    }

    /**
     * Guards setupChildren so a second call cannot insert duplicate nodes.
     */
    private boolean childrenSetup = false;

    static {
      // Set up our preference setting
      //      
      Preferences prefs = Preferences.userRoot().node(OUR_NODE_NAME);
      // setShowName also writes the preference back, so loading stores the value it just read.
      setShowName(prefs.getBoolean(SHOW_FULL_PC_NAME, false));
    } // static

    private void setupChildren() {
        if (!childrenSetup) {
            // Inserting at a running index keeps the container's iteration order: three
            // sub-containers become children 0, 1 and 2.
            Iterator iter = pc.getContainerIterator();
            int index = 0;
 
            while (iter.hasNext()) {
                PCTreeNode newChild =
                    new PCTreeNode((PropertyContainer) iter.next(), intUniqueId, pcvParent);
                insert(newChild, index);
                index++;
            }
            childrenSetup = true;
        }
    }

    public static boolean getShowName() {
      return boolShowName;
    } // getShowName
	

    /**
     * Changes the label mode for every node at once and saves it, so the next class load restores
     * it.
     */
    public static void setShowName(boolean boolShowName) {
      PCTreeNode.boolShowName = boolShowName;

      // Write our preference
      //
      Preferences prefs = Preferences.userRoot().node(OUR_NODE_NAME);
      prefs.putBoolean(SHOW_FULL_PC_NAME, boolShowName);
    } // setShowName

    public PropertyContainer getPC() {
      return (PropertyContainer) getUserObject();
    }

    /**
     * Respond when the attached PropertyContainer sends an event to all registered listeners
     */
    public void handleTCEvent(PropertyContainer pcEvent) {
      int intInitiatorId = Integer.parseInt(pcEvent.getProperty("Initiator").getValue());

	  Log.write("PCTreeNode " + getPC().getName()
		         + " with id " + intUniqueId
			     + " received event: " + pcEvent.getProperty("EventReason")
			     + " with id " + intInitiatorId, "level=debug");

      String strEventType = pcEvent.getProperty("EventReason").getValue();

      if(strEventType.equals("ER_CONTAINER_ADDED")) {
        // The event's first sub-container is the one just added.
        PropertyContainer structNewChild = (PropertyContainer) pcEvent.getContainerIterator().next();

		Log.write("PCTreeNode " + getPC().getName()
		          + " with id " + intUniqueId 
			      + " notified of new child: " + structNewChild.getName(), "level=debug");

		PCTreeNode nodeNew;
        PropertyContainer pcParent = getPC();
		int[] indices = new int[1];

		// The node goes to the same slot the new container has among its parent container's
		// children.
		indices[0]=Utility.indexOfChild(pcParent, structNewChild);
		// If children were already built, the node must be inserted and the model told. Otherwise
		// building now includes the new container, and its node is read back at that index.
		if (childrenSetup) {
		  nodeNew = new PCTreeNode(structNewChild, intUniqueId, pcvParent);
          insert(nodeNew, indices[0]);
          pcvParent.treeModel.nodesWereInserted(this, indices);
		} else {
		  // Children not built yet: the build picks up the new container with the rest.
		  setupChildren();
		  nodeNew = (PCTreeNode) getChildAt(indices[0]);
		}

		// Expands every ancestor so the new node is on screen.
		TreeNode[] anodePath=pcvParent.treeModel.getPathToRoot(nodeNew);
		pcvParent.tree.makeVisible(new TreePath(anodePath));
      } else if(strEventType.equals("ER_CONTAINER_DESTROYED")) {
        Iterator iter                          = pcEvent.getContainerIterator();
        final PropertyContainer structChildGoner  = (PropertyContainer) iter.next();
        // The destroyed child comes first in the event, then its parent. Only the child is used to
        // find the node.
        final PropertyContainer structParent      = (PropertyContainer) iter.next();

		Log.write("PCTreeNode " + getPC().getName()
			      + " with id " + intUniqueId
			      + " notified of child: " 
			      + structChildGoner.getName()
			      + " lost from parent: "
			      + structParent.getName(), "level=debug");

        // Find the tree node that contains this
        // PropertyContainer
		//
		for (Enumeration e=children.elements(); e.hasMoreElements();) {
		   // Searches the built children directly, without setupChildren, and compares by
		   // identity, so only the exact container object matches.
		   PCTreeNode nodeCurrent = (PCTreeNode) e.nextElement();
		   if(nodeCurrent.getPC() == structChildGoner) {
			  // Remove this node from the tree
			  //
			  pcvParent.treeModel.removeNodeFromParent(nodeCurrent);
			  
			  // Stops at the first match, since removal changes the vector being enumerated.
			  break;
		   }
		}
	  } else {
		  Log.write("PCTreeNode doing nothing with " + strEventType + " event.", "level=debug");
	  }
    }

    public String toString() {
	    String strDescription;
        PropertyContainer pc = (PropertyContainer) getUserObject();

        // The label follows the shared flag: the name when set, the type otherwise.
        if (boolShowName) {
            strDescription = pc.getName();
        } else {
            strDescription = pc.getType();
        }
        return strDescription;
    }
} // PCTreeNode
