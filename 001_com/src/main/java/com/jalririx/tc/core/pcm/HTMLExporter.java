/*
 * Writes a Structure and every structure reachable through its container iterators as HTML, either
 * as one page or as an index frameset with a tree page and a properties page. Each export resets
 * the shared fields, then writeRecursively walks the structures depth first and records each new
 * one in mapSeenStructs with a sequential anchor number. writeAllProperties then reads that map to
 * write one section per structure under the same anchor, so the tree must always be written before
 * the properties.
 */
package com.jalririx.tc.core.pcm;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HTMLExporter {

  private static final String INDENT_TEXT = "  ";
  private static final String LINE_SEPARATOR = 
    System.getProperty ("line.separator");
  private static final int OUTPUT_BUF_SIZE = 1024;

  /**
   * Maps each structure already written to its Integer anchor number, which both names the anchor
   * and stops a structure from being expanded twice; it is set to null only after a successful
   * export.
   */
  private Map mapSeenStructs;
  /**
   * Anchor counter, pre-incremented, so the first structure gets anchor 1.
   */
  private int intUniqueId;
  /**
   * Written before "#id" in each tree link; empty here gives links like "#3" within the same page.
   */
  private String strHrefPrefix = "";
  
  /**
   * Exports the given structure to a HTML file.
   * 
   * @param struct  the structure to be exported
   * @param strDir  the output directory
   * @param strBase the structure file name
   * @return true if OK else false
   */
  public boolean exportStructure(
    Structure struct,
    String strDir,
    String strBase) {

    // Never assigned in this method, so the base-target line below is skipped and links jump
    // within this one page.
    String strTarget = null;
    mapSeenStructs = new HashMap();
    intUniqueId = 0;
    strHrefPrefix = "";
    try {
      String strFileName = strDir + strBase;
      FileOutputStream fos = new FileOutputStream(strFileName);
      PrintStream ps = new PrintStream(
        new BufferedOutputStream(fos, OUTPUT_BUF_SIZE), false);
      ps.println("<html>");
      ps.println("<head><title>");
      ps.println(XMLExporter.escape(struct.getName())+", a structure from the "
        +struct.getStructureTemplate().getSchema().getName()+ " schema");
      ps.println("</title>");
      if(strTarget!=null) {
        ps.println("<base target=\"properties\">");
      }
      ps.println("</head>");
      ps.println("<body bgcolor=white>");
      // The tree fills mapSeenStructs, which writeAllProperties then reads, so these two calls
      // must stay in this order.
      writeRecursively(struct, "", ps);
      insertSpace(ps);
      writeAllProperties(ps);
      ps.println("</body>");
      ps.println("</html>");
      // PrintStream does not throw on write errors, so close (which flushes the buffer) followed
      // by checkError is the only way a failed write is reported; the catch only sees the file
      // failing to open.
      ps.close();
      if(ps.checkError()) {
        return false;
      }
    } catch(IOException e) {
      return false;
    }
    mapSeenStructs = null;
    return true;
  }

  /**
   * Exports the given structure to a set of HTML files.
   * 
   * @param struct  the structure to be exported
   * @param strDir  the output directory
   * @param strBase the base portion of the structure file name
   * @return true if OK else false
   */
  public boolean exportStructureWithFrames(
    Structure struct,
    String strDir,
    String strBase) {

    mapSeenStructs = new HashMap();
    intUniqueId = 0;
    try {

      String strIndexFile = strBase+"_index.html";
      String strTreeFile = strBase+"_tree.html";
      // File names without the directory are used in frame src and href values, so the three files
      // link relative to one another.
      String strTreeFileWOPath = strTreeFile;
      String strPropertiesFile = strBase+"_properties.html";
      String strPropertiesFileWOPath = strPropertiesFile;
      String strTarget = strPropertiesFileWOPath;
      // Tree links become "<base>_properties.html#<id>". exportStructure resets this field, so a
      // later single-page export on the same instance links within its own page.
      strHrefPrefix = strPropertiesFileWOPath;

      PrintStream ps;

      // define outer frame (index.html)
      FileOutputStream fos = new FileOutputStream(strDir+strIndexFile);
      ps = new PrintStream(
        new BufferedOutputStream(fos, OUTPUT_BUF_SIZE), false);
      ps.println("<html>");
      ps.println("<head><title>");
      ps.println(XMLExporter.escape(struct.getName())+", a structure of the "
        +struct.getStructureTemplate().getSchema().getName()
        + " schema");
      ps.println("</title>");
      ps.println("</head>");
      ps.println("<frameset cols=\"40%,*\">");
      ps.println("  <frame src=\""+strTreeFileWOPath+"\" name=\"main\">");
      ps.println("  <frame src=\""+strPropertiesFileWOPath
        +"\" name=\"properties\">");
      ps.println("</frameset>");
      ps.println("</html>");
      ps.close();
      if(ps.checkError()) {
        return false;
      }

      // define structure map file (tree.html)
      fos = new FileOutputStream(strDir+strTreeFile);
      ps = new PrintStream(
        new BufferedOutputStream(fos, OUTPUT_BUF_SIZE), false);
      ps.println("<html>");
      ps.println("<head>");
      // strTarget is always set here, so clicks in the tree load into the frame named
      // "properties".
      if(strTarget!=null) {
        ps.println("<base target=\"properties\">");
      }
      ps.println("</head>");
      ps.println("<body bgcolor=white>");
      writeRecursively(struct, "", ps);
      ps.println("</body>");
      ps.println("</html>");
      ps.close();
      if(ps.checkError()) {
        return false;
      }
  
      // define properties file (properties.html)
      fos = new FileOutputStream(strDir+strPropertiesFile);
      // Written last because it relies on the map that the tree pass filled.
      ps = new PrintStream(
        new BufferedOutputStream(fos, OUTPUT_BUF_SIZE), false);
      ps.println("<html>");
      ps.println("<head>");
      ps.println("</head>");
      ps.println("<body bgcolor=white>");
      writeAllProperties(ps);
      ps.println("</body>");
      ps.println("</html>");
      ps.close();
      if(ps.checkError()) {
        return false;
      }
    } catch(IOException e) {
      e.printStackTrace();
      return false;
    }
    mapSeenStructs = null;
    return true;
  }

  /**
   * A structure met again is named only, without a link or children, so shared or cyclic
   * structures are not expanded repeatedly.
   */
  private void writeReference(
    Structure struct,
    String strIndent,
    PrintStream ps) {
  
    ps.println("Reference to "+XMLExporter.escape(struct.getName()));
  }

  private void writeAllProperties(PrintStream ps) {
    // HashMap iteration order is not insertion order, so sections need not follow tree order.
    Iterator iter = mapSeenStructs.keySet().iterator();
    while(iter.hasNext()) {
      PropertyContainer cont = (PropertyContainer)iter.next();
      ps.println("<a name=\""+mapSeenStructs.get(cont)+"\">"
        +"<h3>"+cont.getType()+"</h3></a>"
        +"<font size=-1>"+"(named "+XMLExporter.escape(cont.getName())+")</font>");
      String strStructDesc = cont.getStructureTemplate()
        .getDescription();
      if(strStructDesc!=null) {
        ps.println("<p><font size=-1>"+cont.getType()+" description: "
          +strStructDesc+"</font>");
      }
      ps.println("<p><strong>Properties:</strong><p>");
      writePropertyTable(cont, ps);
      ps.println("<p><font size=-1>");
      // With 1 child and 2 parents this prints "This structure has 1 child structure and 2
      // parents."
      ps.print("This structure has "+cont.getChildCount()+" child structure"
        +(cont.getChildCount()==1?"":"s")+""
        +" and "+cont.getParentCount()+" parent"
        +(cont.getParentCount()==1?"":"s"));
      ps.println(".</font>");
      insertSpace(ps);
    }    
  }

  private void writePropertyTable(PropertyContainer cont, PrintStream print) {
    StringBuffer strBuffer= new StringBuffer();
    
    strBuffer.append("<table border=1>");    
    strBuffer.append(LINE_SEPARATOR);
    strBuffer.append("<tr><th>Name</th><th>Value</th>");
    strBuffer.append(LINE_SEPARATOR);

    Iterator iter = cont.getPropertyIterator();
    while(iter.hasNext()) {
      Property prop = (Property)iter.next();
      strBuffer.append("<tr><td bgcolor=#cccccc align=right>");
      
      int iNumVals = prop.getNoOfValues();
      String strValue = "";
      
      // Values are joined with a space, trimmed and then escaped; values "1" and "2" give "1 2 "
      // and then "1 2".
      for (int i =0; i<iNumVals; i++) {
        strValue = strValue.concat(prop.getValue(i)).concat(" ");
      }
      strValue = XMLExporter.escape(strValue.trim());
      strBuffer.append(prop.getPropertyInfo().getName()+": ");
      strBuffer.append("</td>");
      strBuffer.append("<td>");
      strBuffer.append(strValue);
      strBuffer.append("</td>");
      strBuffer.append("</tr>");
      strBuffer.append(LINE_SEPARATOR);
    }
    strBuffer.append("</table>");
    print.print(strBuffer);
  }

  private void insertSpace(PrintStream ps) {

    StringBuffer strBuffer= new StringBuffer();
    // Forty <br> tags are built in a buffer and printed at once to put space between sections.
    for(int i=0; i<40; i++) {
      strBuffer.append("<br>");
    }
    ps.print(strBuffer);
  }

  private void writeRecursively(Structure struct, String strIndent,
    PrintStream ps) {

    struct.getStructureTemplate().getSchema().getName();

    // The check comes before any output for the structure, so a structure reached twice is written
    // in full only at its first visit.
    if (mapSeenStructs.containsKey(struct)) {
      writeReference(struct, strIndent, ps);
    } else {
      // The map entry is added before the children are visited, so a child that leads back to this
      // structure is written as a reference and the recursion ends.
      ++intUniqueId;
      mapSeenStructs.put(struct, new Integer(intUniqueId));
      StringBuffer strBuffer = new StringBuffer(strIndent);
      // In a frames export, anchor 3 gives <a href="base_properties.html#3">Type</a>, with base
      // being the strBase passed in.
      strBuffer.append("<a href=\"");
      if (strHrefPrefix!=null) {
        strBuffer.append(strHrefPrefix);
      }
      strBuffer.append("#"+intUniqueId+"\">");
      strBuffer.append(struct.getType());    
      strBuffer.append("</a>");
      strBuffer.append(LINE_SEPARATOR);
      ps.print(strBuffer);

      String strNewIndent = strIndent + INDENT_TEXT;
      Iterator iter = struct.getContainerIterator();
      // A <ul> is written only when there are children; each child gets an opening <li>, and the
      // indent grows by two spaces per level.
      if(iter.hasNext()) {
        ps.println(strIndent + "<ul>");
        while (iter.hasNext()) {
          ps.println(strIndent + "<li>");
          Structure st = (Structure)iter.next();
          writeRecursively(st, strNewIndent, ps);
        }
        ps.println(strIndent + "</ul>");
      }
    }
  }
}
