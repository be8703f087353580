package com.jalririx.tc.core.rt;

import com.jalririx.tc.core.cmq.TCIOException;
import com.jalririx.tc.core.cmq.TCParseException;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PCMUtility;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/***************************************************************************
 * This class provides the access to the ReverseSMML file.
 *
 * The following XML example represents the syntax of the
 * ReverseSMML file:
 *
 * <pre>
 * <code><ReverseSMML>
 *   <model name="...">
 *        <reverseruleset name="..."/>
 *   </model>
 * </ReverseSMML></code>
 * </pre>
 *
 * The {@link ReverseRuleset} models the <code><reverseruleset></code> tag.
 *
 ***************************************************************************
 */

public class ReverseRulesetFile
{
	//----------------------------------------------------------------------
	// ATTRIBUTES
	//----------------------------------------------------------------------
	
    /**
     * Maps each model name to its list of {@link ReverseRuleset}s.
     */
    private Map mapReverseRulesetCollection = new HashMap();

    /**
     * A singleton instance of this class.
     */
    protected static ReverseRulesetFile singleton = null;

    /** Filename of the {@link ReverseRulesetFile} */
    static final String filename = "ReverseSMML.xml";

	/**
	 * Constructor of {@link ReverseRulesetFile}, parses every file found
	 * for the given name.
     *
     * @throws TCParseException If the file cannot be found or is not parseable.
     * @throws TCIOException If there is a problem reading the file.
	 **************************************************************************
	 */
	private ReverseRulesetFile(String directory) throws TCParseException,TCIOException
	{
		// The file name is resolved into a list of URL strings, and each one is parsed in turn. A
		// model defined in a later file replaces the same model from an earlier one.
		List urls = PCMUtility.getURLStrings( directory);
		System.out.println(urls);
		for (Iterator it = urls.iterator(); it.hasNext(); )
		{
			// Shadows the static field filename and holds one resolved URL string.
			final String filename = (String) it.next();
			parseFile( filename);
		}
	}
    
	private void parseFile( String filename)
		throws TCParseException,TCIOException
	{
        try
        {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            if( filename == null)
			{
				throw( new IOException( "File can not be located on file system"));
			}
            Log.write("Loading from URL "+filename, "level=message");

            Document doc= db.parse( filename);
            //Map XML tree to class Model
            Element rootOfDocument = doc.getDocumentElement();
            // The root tag must be exactly ReverseSMML, because the comparison is case-sensitive.
            if( !rootOfDocument.getTagName().equals("ReverseSMML"))
            {
                throw new TCParseException("The file "+filename+" does "+
                "not have a root element <ReverseSmml>.");
            }

            // Parse Model elements
            NodeList listModels = rootOfDocument.getElementsByTagName("model");
            // Finds model elements at any depth under the root, not only direct children.
            for(int i=0; i<listModels.getLength(); i++)
            {
                Element elemModel = (Element)listModels.item(i);
                addModel(elemModel);
            }
            
        } catch (SAXParseException spe) {
            String strError = "Parse Error parsing doc: "+filename+", line "+
                spe.getLineNumber()+", uri "+spe.getSystemId()+
                "\n"+spe.getMessage();
            throw new TCParseException(strError);
        } catch (SAXException se) {
            String strError = "SAX Error parsing doc: "+se+ se.getException() + 
                se.getMessage();
            throw new TCParseException(strError);
        } catch (IOException ioe) {
            String strError = "I/O exception while reading property file"+
                filename;
            throw new TCIOException( strError);
        } catch (Exception e) {
            if (e instanceof TCParseException) throw (TCParseException) e;
            if (e instanceof TCIOException) throw (TCIOException) e;
            // Any other exception is only printed and not rethrown, so loading goes on with the
            // next URL and the models parsed so far are kept.
            e.printStackTrace();
        }    	
	}
	
    /**
     * Reads the <code><reverseruleset></code> elements of a
     * <code><model></code> element and stores them under the model name.
     * 
     * @param elemModel the <code><model></code> Element of the XML file
     * @throws TCParseException If the file cannot be parsed or created.
     * @throws TCIOException If the file cannot be parsed or created.
     **************************************************************************
     */
    private void addModel(Element elemModel)
        throws TCParseException,TCIOException
    {
        //Get name of model
        String strModelName = elemModel.getAttribute("name");

        LinkedList list;
        list = new LinkedList();
        // The list is registered before its rulesets are read. If reading fails partway, the model
        // stays mapped with the rulesets read up to then. A repeated model name replaces the
        // earlier list.
        mapReverseRulesetCollection.put(strModelName,list);

        //Get all ruleset elements in the model
        NodeList listRulesets = elemModel.getElementsByTagName("reverseruleset");
        for(int j=0; j<listRulesets.getLength(); j++)
        {
            Element elemRuleset = (Element)listRulesets.item(j);
            // Create new ruleset
            list.add( new ReverseRuleset(elemRuleset));
        }
    }
    
    /**
     * Gets the collection of reverse rulesets for a model.
     *
     * @param strModel name of model
     * @return The appropriate reverserulesets for the model, or null.
     **************************************************************************
     */
    public Collection getReverseRulesetCollection(String strModel)
    {
        // Returns the stored list itself, or null for a model absent from every file.
        return (Collection)mapReverseRulesetCollection.get(strModel);
    }

    /**
     * Returns an (the only allowed)instance of this class.
     * 
     * @return The singleton instance.
     **************************************************************************
     */
    public static ReverseRulesetFile singleton()
    throws TCParseException,TCIOException
    {
        // Created lazily on the first call. If construction throws, singleton stays null and the
        // next call parses again.
        if(singleton==null)
            singleton = new ReverseRulesetFile(filename);
        return singleton;
    }
}
