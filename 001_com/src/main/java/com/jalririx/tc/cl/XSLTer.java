/*
 * Parses the XML file into a DOM with external entities turned off, compiles the stylesheet into
 * Templates and writes the transformation to standard output; any failure, including missing
 * arguments, is printed rather than thrown.
 */
package com.jalririx.tc.cl;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class XSLTer {


   public static void main(String args[]) {

		// Sample: XSLTer <style sheet> <xml>
	try {
		File xmlroot = new File( args[1] );
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the input document
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dsource = db.parse( xmlroot );

		File stylesheetFile = new File( args[0] );

		StreamSource stylesource = new StreamSource( stylesheetFile );

		// The parsed document, not the file, is the transform input, so the entity settings above
		// apply to it.
		DOMSource xmlDomSource = new DOMSource(dsource);
		StreamResult result = new StreamResult(System.out);

		TransformerFactory factory = TransformerFactory.newInstance();

		// Templates is the compiled, reusable form of the stylesheet; each newTransformer call
		// yields a fresh Transformer from it.
		Templates templates = factory.newTemplates(stylesource);
		Transformer transformer = templates.newTransformer();

		transformer.transform( xmlDomSource, result );
		
	} catch (Exception e) {
		System.out.println( "Problem transforming document: " + e );
	}

}

}
