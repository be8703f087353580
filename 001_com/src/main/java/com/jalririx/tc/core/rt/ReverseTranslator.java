package com.jalririx.tc.core.rt;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.cmq.TCIOException;
import com.jalririx.tc.core.cmq.TCParseException;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.translator.TRANSException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Translates received result messages into structures, using the
 * rulesets of the {@link ReverseRulesetFile}.
 *
 */
public class ReverseTranslator
{
    //----------------------------------------------------------------------
    // ATTRIBUTES
    //----------------------------------------------------------------------
    
    /**
     * The singleton instance of this class.
     */
    protected static ReverseTranslator singleton=null;

    /**
     * Store current device model name
     */
    protected String strCurrentModel = " ";

    /**
     * Stores matching collection of {@link ReverseRuleset}s to card model
     */
    protected HashMap mapRulesetCollection = new HashMap();
    
    private SchemaTable schemaTable;
    /**
     * Looked up once, when the instance is created. If this throws, getInstance logs the error and
     * rethrows it when it can, else returns null.
     */
    private Schema schema = SchemaTable.getInstance().get("Results");

    /**
     * Creates the translator; the "Results" schema used to create
     * structures is looked up on creation.
     *
     * @throws Exception If the schema cannot be obtained.
     */
    private ReverseTranslator() throws Exception
    {
    }

    
    //----------------------------------------------------------------------
    // INTERNAL METHODS
    //----------------------------------------------------------------------
    
    /**
     * Searches a given collection of rulesets for a given name.
     *
     * @param model        The rulesetCollection to search
     * @param strRulesetName The rulesetname to search
     *
     * @return Returns ruleset, or null.
     *
     * @throws TRANSException 
     * @throws TCException 
     **************************************************************************
     */
    protected ReverseRuleset getReverseRulesetByName(String model, String strRulesetName)
    	throws TRANSException, TCException
    {
        Iterator iter;
        ReverseRuleset curRuleset=null,newRuleset=null;
        
        // Relies on readRulesetsOfDevice having cached the model first. For an uncached model,
        // rulesets is null and the iteration below fails.
        Collection rulesets = (Collection)mapRulesetCollection.get(model); 
        
        //Search in all rulesets
        iter = rulesets.iterator();
        boolean bFound=false;
        // The first ruleset with the given name is returned, so later ones with the same name are
        // never used.
        while(iter.hasNext() && bFound==false)
        {
            curRuleset = (ReverseRuleset)iter.next();
            if(curRuleset.getName().equals(strRulesetName))
            {
                bFound=true;
                newRuleset = curRuleset;
            }
        }

        return newRuleset;
    }

    // --------------------------------------------------------------------------
    // IN-OUT METHODS
    // --------------------------------------------------------------------------
    
    /**
     * Translates a result into structures, using the ruleset named after
     * the message for the given model.
     * 
     * @param message The received message.
     * @param result The result to translate.
     * @param model The device model.
     * @param rrnId Not used.
     * @param index Not used.
     *
     * @return The translated result.
     * @throws TRANSException 
     * @throws TCException 
     **************************************************************************
     */
    public Collection translateToStructure(
    		FirmwareMessage message
    		, PropertyContainer result
    		, String model
    		, int rrnId
    		, int index)
        throws TRANSException, TCException    
    {
        //Read rulesets for device
        readRulesetsOfDevice(model);

        if(mapRulesetCollection==null)
            return new LinkedList();

        //Get active ruleset
        ReverseRuleset curRuleset;
        // The ruleset is chosen by the message name. A message with no ruleset yields an empty
        // list, not an error.
        curRuleset=getReverseRulesetByName(model, message.getName());

        if(curRuleset==null)
        {
            Log.write("No ruleset found for " + model + "/" + 
            		message.getName(), "level=debug");
            return new LinkedList();
        }

        LinkedList subSchema = curRuleset.getStructureElements(), rv = new LinkedList();

        // Top-level properties are translated only when there are any. Each direct child container
        // gets its own fresh set of structures, and grandchildren are not visited.
        if (result.getPropertyCount() != 0)
        	rv.addAll( processOneResultContainer( message, result, subSchema, curRuleset));
        
        // Process each contained result as well
        for (final Iterator irr = result.getContainerIterator(); irr.hasNext(); )
        {
        	final PropertyContainer pc = (PropertyContainer) irr.next();
        	rv.addAll( processOneResultContainer( message, pc, subSchema, curRuleset));
        }
        return rv;
	}
    
    /**
     * This function reads the rulesets for the given device from the
     * {@link ReverseRulesetFile} and caches them.
     * Member strCurrentModel is used to store current model name.
     */
    protected boolean readRulesetsOfDevice(String deviceModel)
        throws TRANSException, TCException
    {
        if(deviceModel==null)
        {
            throw new TRANSException("ReverseTranslator::readRulesetsOfDevice: deviceModel = null");
        }

        // Each model is read from the file at most once and then served from the cache. A model
        // unknown to the file is never cached, so every call for it throws again.
        if ( ! deviceModel.equals( strCurrentModel) && ! mapRulesetCollection.containsKey( deviceModel))
        {
            Collection rulesets = ReverseRulesetFile.singleton()
                                .getReverseRulesetCollection( deviceModel);
            if(rulesets==null)
            {
                throw new TRANSException( new StringBuffer()
                .append("ReverseTranslator::readRulesets: no ruleset for card type = '")
                .append(deviceModel).append("' is found.").toString());
            }

            // Store the rules for a specific model
            mapRulesetCollection.put(deviceModel, rulesets);
            strCurrentModel = deviceModel;
        }
        return true;
    }

    /**
     * Returns the instance of this class, creating it if needed.
     * @throws TCParseException 
     *************************************************************************
     */
    public static ReverseTranslator getInstance()
        throws TCParseException,TCIOException
    {
        try 
        {
            if(singleton==null)
                singleton = new ReverseTranslator();            
        } 
        catch (Exception e) 
        {
            // Declared and unchecked exceptions are rethrown; any other leaves callers with null.
            Log.write("Exception while creating singleton " + e, "level=error");
            if (e instanceof TCParseException)
                throw (TCParseException) e;
            if (e instanceof TCIOException)
                throw (TCIOException) e;
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
        }

        return singleton;
    }

    /**
     * Processes one PropertyContainer (a row of data).
     * 
     * @param message the received message
     * @param result the container object to be processed.
     * @param subSchema a list of names of structures to be created 
     * for each container
     * @param curRuleset the ruleset whose rules fill the created structures
     * @return the created structures
     * 
     * @throws TRANSException upon error
     * @throws TCException upon error
     *************************************************************************
     */
    private Collection processOneResultContainer( FirmwareMessage message, PropertyContainer result, 
    		Collection subSchema, ReverseRuleset curRuleset)
    	throws TRANSException, TCException
	{
		// Structures are created anew for each container, one per name in file order, so rules
		// never write into another container's structures.
		Collection schemaParameters = new ArrayList();
		
		for (Iterator it = subSchema.iterator(); it.hasNext();)
		{
			final String structName = (String) it.next();
            schemaParameters.add(schema.createStructure(structName,0));
		}

		//traverse ruleset and call functions
		for (final Iterator itr = curRuleset.getReverseRuleElements().iterator(); itr.hasNext(); )
		{
			final ReverseRule rr = (ReverseRule) itr.next();
			// Rules run in file order and their boolean results are ignored. The first TCException
			// aborts the whole translation.
			rr.execute(message,result,schemaParameters);
		}
		return schemaParameters;
	}


}
