package com.jalririx.tc.cl;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows two connected vertices, "Hello" and "World", in a JGraph.
 */
public class HelloWorld {

	/**
	 * Builds the demo graph, creates a graph
	 * instance and shows it in a scrollable frame.
	 *
	 */
	public static void main(String[] args) {
		// Construct Model and Graph
		GraphModel model = new DefaultGraphModel();
		JGraph graph = new JGraph(model);
		// Create nested Map (from cell to its attributes)
		Map nested = new Hashtable();
		// Create Vertex and Port for Hello
		DefaultGraphCell cell1 = new DefaultGraphCell("Hello");
		Map attrMap = new AttributeMap();
		// The rectangle is x, y, width, height, so "Hello" is drawn at (20, 20), 40 wide and 20
		// tall.
		GraphConstants.setBounds(attrMap, new Rectangle(20, 20, 40, 20));
		nested.put(cell1, attrMap);
		DefaultPort port1 = new DefaultPort();
		// Edges attach to ports, not cells, so each vertex needs a port to be connectable.
		cell1.add(port1);
		// Create Vertex and Port fot World
		DefaultGraphCell cell2 = new DefaultGraphCell("World");
		// A fresh map is used per cell; reusing the previous one would also change Hello's bounds,
		// since nested keeps a reference to it.
		attrMap = new AttributeMap();
		GraphConstants.setBounds(attrMap, new Rectangle(140, 140, 40, 20));
		nested.put(cell2, attrMap);
		DefaultPort port2 = new DefaultPort();
		cell2.add(port2);
		// Create Edge
		DefaultEdge edge = new DefaultEdge();
		attrMap = new AttributeMap();
		// The arrowhead is drawn at the edge's target end, which is World through port2.
		GraphConstants.setLineEnd(attrMap, GraphConstants.ARROW_CLASSIC);
		nested.put(edge, attrMap);  
		// Pack into ConnectionSet
		ConnectionSet cs = new ConnectionSet(edge, port1, port2);
		// Insert into Model
		model.insert(new Object[] { edge, cell1, cell2 }, nested, cs, null, null);
		// Show in Frame
		JFrame frame = new JFrame();
		frame.getContentPane().add(new JScrollPane(graph));
		// Packing sizes the frame to the scroll pane's preferred size before it is shown.
		frame.pack();
		frame.show();
	}
	
}
