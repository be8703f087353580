/*
 * Writes a PropertyContainer tree to a file as UTF-8 XML, one PropertyContainer element per
 * container holding its name, its type, each property's name and value, and then its children
 * nested inside. export opens the file, writes the XML declaration and passes the stream to
 * writeRecursively, which calls itself for each child container with two more spaces of indent.
 * Every text value goes through escape before it is written into an element.
 */
package com.jalririx.tc.core.pcm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

public class CExporter
{
   public boolean export(PropertyContainer container, String filename)
   {
      try
      {
         FileOutputStream out;
         PrintStream err;

		out = new FileOutputStream(filename);
	  	// PrintStream does not throw on write failures, so errors show only through checkError
	  	// after close; autoflush is off and close flushes the buffered output.
	  	err = new PrintStream(out, false, "UTF-8");
		
		err.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writeRecursively(container, err, "");
		err.close();
		if(err.checkError())
		{
		   return false;
		}
      }
	  catch(IOException e)
	  {
	  	 // Covers a file that cannot be opened and an unsupported encoding name; both return
	  	 // false.
	  	 return false;
	  }

      return true;
   }
   
   void writeRecursively(PropertyContainer container, PrintStream stream, String indent)
   {
      Property prop;

      stream.print(indent);
	  stream.println("<PropertyContainer>");

      stream.print(indent);
	  stream.println("  <Name>"+escape(container.getName())+"</Name>");

      stream.print(indent);
	  stream.println("  <Type>"+escape(container.getType())+"</Type>");
	  
	  Iterator propertyIterator = container.getPropertyIterator();
	  while(propertyIterator.hasNext())
	  {
	     prop = (Property)propertyIterator.next();
		 stream.print(indent);	     
		 stream.println("  <Property>");
		 stream.print(indent);
		 stream.println("    <Name>"+escape(prop.getPropertyInfo().getName())+"</Name>");
		 stream.print(indent);
		 // Uses the no-index getValue, so for an array property such as Bool only its first value
		 // is exported.
		 stream.println("    <Value>"+escape(prop.getValue())+"</Value>");
		 stream.print(indent);
		 stream.println("  </Property>");
	  }

      // Children are written two spaces deeper, which lines their tags up with this container's
      // Property tags: at indent "" a child starts at "  ".
      indent = indent+"  ";
	  Iterator childIterator = container.getContainerIterator();
	  PropertyContainer child;
	  while(childIterator.hasNext())
	  {
	     child = (PropertyContainer)childIterator.next();
		 writeRecursively(child, stream, indent);
	  }

      // Drops the two added spaces so the closing tag lines up with the opening one.
      indent = indent.substring(2); 

      stream.print(indent);
	  stream.println("</PropertyContainer>");

   }

   private static String escape(Object value)
   {
      // String.valueOf writes null as the text "null" instead of failing, and each of the five XML
      // special characters becomes its entity, so "a<b" becomes "a&lt;b".
      String s = String.valueOf(value);
      StringBuilder sb = new StringBuilder(s.length());
      for(int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch(c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
