package com.jalririx.tc.core.translator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XDOMParser builds the XDOM tree. It is a SAX based parser.
 */
public class XDOMParser
{
    private XNode root = null;
    private String packageName = null;

    public XDOMParser() {}
    
    /**
     * Returns the root XNode of the parse tree
     */
    public XNode getRoot()
    {
        return root;
    }

    /**
     * Re-Initialize the parse tree
     */
    public void reset()
    {
        packageName = null;
        root        = null;
    }

    /**
     * Sets the package name of all the implemented classes of XNode interface
     * @param name the string representation of the package. e.g. com.xdom.test
     */
    public void setPackage( String name)
    {
        packageName = name;
    }

    /**
     * Parses the Report and sets the root. 
     * @param report the uri as string of the XML file
     */
    public void parse(String report) throws TRANSException
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(true);

            SAXParser sp = factory.newSAXParser();

            sp.parse(report, new SAXEventHandler(this));
        }
        catch (Exception e)
        {
            throw new TRANSException(e.getMessage());
        }
    }

    /**
     * The SAXEventHandler implements the DocumentHandler of SAX 1
     */
    static class SAXEventHandler extends HandlerBase
    {
        final private XDOMParser xdomParser;
        private Stack __stack;
        private Map __cache;
        // one entry per open element: whether it pushed a node (a tag with no class pushes none)
        private LinkedList __pushed = new LinkedList();

        SAXEventHandler( XDOMParser xdomParser)
        {
            this.xdomParser = xdomParser;
            __stack = null;
            __cache = new HashMap(20);
        }

        public XNode getResult()
        {
            return xdomParser.root;
        }
        
        public void error(SAXParseException e) throws SAXParseException{}
        public void warning(SAXParseException e) throws SAXParseException{}

        public void setDocumentLocator(Locator locator) {}

        public void startDocument() throws SAXException
        {
            __stack = xdomParser.new Stack();
        }
        
        public void endDocument() throws SAXException
        {
            __stack = null;
            __cache = null;
        }
        
        public void startElement( String tag, AttributeList attributes) throws SAXException
        {
            Class theClass = null;
            String onlyTag = tag.trim();
            // the element's class name is the tag with its first letter capitalized
            tag = new StringBuffer().append(Character.toUpperCase( onlyTag.charAt(0))).append( onlyTag.substring( 1)).toString();

            if( xdomParser.packageName != null)
                tag = new StringBuffer().append( xdomParser.packageName).append(".").append( tag).toString();
            
            try
            {
                XNode currentNode = null;
                if( __cache.containsKey( tag))
                {
                    theClass = (Class) __cache.get( tag);
                }
                else
                {
                    theClass = Class.forName( tag);
                    __cache.put( tag, theClass);
                }

                XNode parentNode  = (XNode) __stack.get();
                currentNode = (XNode) theClass.newInstance();

                currentNode.start( onlyTag, attributes, parentNode);

                __stack.push( currentNode);
                __pushed.addLast( Boolean.TRUE);
            }
            catch (Exception e)
            {
                __pushed.addLast( Boolean.FALSE);
                e.printStackTrace();
            }
        }

        public void endElement( String tag) throws SAXException
        {
            XNode currentNode = null;
            XNode parentNode  = null;
            if( !((Boolean) __pushed.removeLast()).booleanValue())
                return;
            try
            {
                currentNode = (XNode) __stack.pop();
                parentNode = (XNode) __stack.get();

                if( currentNode != null)
                    currentNode.end( parentNode);
                
                if( parentNode != null)
                    parentNode.newChild( currentNode);

                if( __stack.size() == 0)
                    xdomParser.root = currentNode;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public void characters(char[] buf, int offset, int len) throws SAXException
        {
            if( len > 0)
            {
                XNode node = (XNode) __stack.get();
                if( node != null)
                    // text may come in several chunks; each new node starts with empty data
                    node.setData( node.getData() + new String( buf, offset, len));
            }
        }

        public void ignorableWhitespace(char[] buf, int offset, int len) throws SAXException{}

        public void processingInstruction(String target, String data) throws SAXException{}
    }

    /**
     * Helper Stack of the nodes being parsed
     */
    public 
    class Stack
    {
        private List __sdata;
        private int __sptr;

        public Stack()
        {
            __sdata = new LinkedList();
            __sptr  = -1;
        }

        public void push( Object obj)
        {
            if( obj != null)
                __sdata.add(++__sptr, obj);
        }

        public Object pop()
        {
            return __sptr > -1 ? __sdata.remove(__sptr--) : null;
        }

        public Object get()
        {
            return __sptr > -1 ? __sdata.get(__sptr) : null;
        }

        public int size()
        {
            return __sptr + 1;
        }
    };
}
