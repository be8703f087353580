package com.jalririx.tc.core.pcm;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility routines for parsing and manipulating XML.
 */
public class Utility {
    /**
     * Get the first element node among the children; if there is none, the
     * last child (or null) is returned.
     * 
     * @param nd
     * @return
     */
    public static Node getFirstElement(final Node nd) {
        NodeList nl = nd.getChildNodes();
        int size = nl.getLength();
        Node retNode = null;
        for (int i = 0; i < size; i++) {

            retNode = nl.item(i);
            if (retNode.getNodeType() == Node.ELEMENT_NODE) {
                break;
            }
            // keep looping until elem is found
        } // END for i

        return retNode;
    }

    /**
     * Recursively removes single-space text nodes and comment nodes.
     * 
     * @param nd
     */
    public static void norm(final Node nd) {

        NodeList nl = nd.getChildNodes();
        int size = nl.getLength();
        for (int i = 0; i < size; i++) {
            Node child = nl.item(i);
            // single-space text or comment
            if ((child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().equals(" "))
                    || child.getNodeType() == Node.COMMENT_NODE) {
                nd.removeChild(child);
                // After a removal the child list is re-read and i is stepped back, so the sibling
                // that moved into slot i is not skipped.
                nl = nd.getChildNodes();
                size = nl.getLength();
                i -= 1;
            } else {
                norm(child);
            }
        } // END for i
    }

} // END class
