/*
 * Reads message and structure definitions from XML files with SAX into two maps: model id to a map
 * of message name to FirmwareMessage, and structure name to FirmwareStructure. The constructor
 * parses its argument's file, then SmartMetrics and TeraMetrics, and getFWMessageMap parses a
 * model it does not yet hold on demand. CELEventHandler keeps open element names on a Stack and
 * routes each SAX event to a per-tag method, which fills in messages and structures through
 * temporary fields. Structure references resolve only to structures already stored, and a parent
 * element copies another model's messages. Packer, Encoding and Encapsulation objects are found by
 * reflection and cached statically.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.AbstractProperty;
import com.jalririx.tc.core.pcm.PCMUtility;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
    This class is the CEL file singleton. Upon
    instantiation, the PortProperties, SmartMetrics and TeraMetrics
    CEL files are loaded into memory.
    @see         FirmwareStructure
    @see         FirmwareMessage
*/
public class PortPropertyFile
  {
    private static final int BOGUS_ENGINE_VALUE = 1999;
    private static final int BOGUS_ID_VALUE = 1999;

    /**
     * Root element name and also the extension given to the three fixed file names, so model
     * "TeraMetrics" is read from "TeraMetrics.cel".
     */
    private static final String CEL = "cel";
    private static final String PROPERTY_TAG           = "Property";
    private static final String SINGULAR_STRUCTURE_REF_TAG = "singularStructureRef";
    private static final String PLURAL_STRUCTURE_REF_TAG   = "pluralStructureRef";
    private static final String DEFAULT_COUNT          = "defaultCount";
    private static final String REUSEONLY              = "reuseOnly";
    private static final String YES                    = "yes";
    /**
     * Element whose id attribute names the model that the enclosed messages belong to.
     */
    private static final String MODEL                  = "model";
    private static final String ID                     = "id";
    private static final String PARENT                 = "parent";
    private static final String MESSAGE                = "message";
    private static final String NAME                   = "name";
    private static final String TYPE                   = "type";
    private static final String VISIBLE                = "visible";

    /**
     * Package prefix joined with an attribute value and a suffix to form the class name loaded for
     * a packer, encoding or encapsulation type.
     */
    private static final String CMQ                 = "com.jalririx.tc.core.cmq.";

    /**
     * Static caches keyed by the type attribute text, so each named type object is resolved once
     * and shared by every PortPropertyFile and every parse.
     */
    private static Map encapsulationTypeEncapsulationObjectMap = new HashMap(7);
    private static Map encodingTypeEncodingObjectMap = new HashMap(7);
    private static Map packerTypePackerObjectMap = new HashMap(7);

    private static final String ENCAPSULATION = "Encapsulation";
    private static final String ENCODING = "Encoding";
    private static final String PACKER = "Packer";

    /**
     * Name of the public static no-argument factory method invoked on each reflected type class.
     */
    private static final String METHOD_NAME = "singleton";

    /**
     * Values of a message's direction attribute; "out" becomes direction 1 and "in" becomes 2, and
     * anything else ends the parse.
     */
    private static final String IN          = "in";
    private static final String OUT         = "out";

    /**
     * Values of a message's autoflush attribute, compared by reference against the interned
     * attribute text and mapped to 1 through 4 in this order.
     */
    private static final String NONE = "none";
    private static final String PORT = "port";
    private static final String CONTROLLER = "controller";
    private static final String SYSTEM = "system";

    /**
     * Model id to a HashMap of message name to FirmwareMessage; a model is entered as soon as its
     * model element starts, before its messages are read.
     */
    private Map mapFWMessages;
    /**
     * Structure name to FirmwareStructure for every structure element of every parsed file, with
     * no separation by model; a later structure of the same name replaces the entry.
     */
    private Map mapFWStructures;
    /**
     * Exists only during construction; the constructor sets it to null after its three parses.
     */
    private Map mapReusedStructures;
    /**
        Loads the given model's CEL file, followed by the
        SmartMetrics and TeraMetrics CEL files.
    */
    public PortPropertyFile(String command)
      throws TCParseException, TCIOException
      {
        // The maps must exist before any parse, because the handler writes into them through
        // this$0 while parsing.
        mapFWMessages = new HashMap();
        mapFWStructures = new HashMap();
        mapReusedStructures= new HashMap();
        // Order matters: a structure reference resolves only to structures already stored, so the
        // two later files can refer to structures defined here. Any TCParseException from these
        // parses ends construction.
        parseFileForModel(command);
        parseFileForModel("SmartMetrics");
        parseFileForModel("TeraMetrics");
        mapReusedStructures = null;
      }

    /**
        Pull all the models from the CEL file.
        @return       a Collection of models
    */
    public synchronized Collection getModelList()
      {
        // Returns the live key set of mapFWMessages, so models loaded later through
        // getFWMessageMap also show up in a collection obtained earlier.
        return(mapFWMessages.keySet());
      }


    /**
        Return the Map of FirmwareMessages for a model
        @return       an empty Map if there isn't a model found
        @param   model       which model to get the messages with
    */
    public synchronized Map getFWMessageMap(String model)
       throws TCIOException, TCParseException
       {
         // The cast relies on processMODELStart storing a HashMap for each model.
         HashMap map = (HashMap) mapFWMessages.get(model);
         if (map == null)
           {
             // The model's file may define it; if no file name is found, or the file has no model
             // element with this id, the lookup still yields null. Other models in that file are
             // stored as well.
             parseFileForModel(model);
             map = (HashMap) mapFWMessages.get(model);
           }
         // The empty fallback is not stored, so each later call for the same unknown model tries
         // the parse again.
         if (map == null)
           map = new HashMap(1);
         // For a found model this is the very map held in mapFWMessages, so changes made by the
         // caller change the cached messages.
         return(map);
       }


    /**
        Return the Collection of FirmwareMessages for a model
        @return       a Collection of FirmwareMessages
        @param   model       which model to get the messages with
    */
    public synchronized Collection getFWMessageCollection(String model)
      throws TCIOException, TCParseException
      {
        // May trigger the same on-demand parse as getFWMessageMap.
        return(getFWMessageMap(model).values());
      }


    /**
        Return the Collection of FirmwareStructures for the file.
        @return       a Collection of FirmwareStructures
        @see   FirmwareStructure
    */
    public Collection getFWStructureCollection()
      {
        // A values view of the shared map, so it reflects structures added by later parses.
        return(mapFWStructures.values());
      }

    /**
        Return a particular FirmwareStructures for the file.
        @param  name the name of the FirmwareStructure
        @return       a the requested FirmwareStructure
        @see   FirmwareStructure
    */
    public synchronized FirmwareStructure getFWStructure(String name)
      {
        // Null when no structure of that name has been parsed; this method never parses.
        return((FirmwareStructure)mapFWStructures.get(name));
      }

    /**
        The shared instance.
    */
    protected static PortPropertyFile singleton = null;

    /**
      Return the singleton
    */
    public static synchronized PortPropertyFile singleton()
      throws TCParseException, TCIOException
      {
        // The first call loads PortProperties with its two companion files; later calls return
        // that instance. The static synchronized method makes concurrent first calls create only
        // one.
        if (singleton == null)
          {
            singleton = new PortPropertyFile("PortProperties");
          }
        return(singleton);
      }

    /**
        read in the given model and store the firmware messages
        and firmware structures.
        @param  model  device model this card/port implements
    */
    private synchronized void parseFileForModel(String model)
       throws TCParseException, TCIOException
       {
         // Three names map straight to a file name, for example "SmartMetrics" becomes
         // "SmartMetrics.cel"; the test is case-sensitive and any other model is resolved by
         // Utility.getFileNameForCardModel.
         String fileName;
         if (model.equals("PortProperties") ||
             model.equals("SmartMetrics") ||
             model.equals("TeraMetrics"))
           fileName = model+"."+CEL;
         else
           fileName = Utility.getFileNameForCardModel(model);
         // A model with no file is only logged, so callers see no messages for it rather than an
         // error.
         if (fileName == null)
          {
            Log.write("WARNING: NO CEL file for device model="+model, "level=debug");
            return;
          }
         // One file name may give several URL strings, each parsed in turn with the same parser
         // and handler.
         List listFiles = PCMUtility.getURLStrings(fileName);
         try
           {
             SAXParserFactory spf = SAXParserFactory.newInstance();
             // Validation is on, but the handler's error and warning methods are empty, so only
             // fatal errors stop the parse.
             spf.setValidating(true);
             SAXParser parser = spf.newSAXParser();
             // A new handler per call, so a nested call from processPARENTData runs with its own
             // handler and its own stack.
             HandlerBase celHandler = new CELEventHandler(this);
             // Every file writes into the same two maps, so a later file can replace a model or
             // structure of an earlier one by reusing its name.
             for (Iterator itr=listFiles.iterator(); itr.hasNext(); )
               parser.parse((String)itr.next(), celHandler);
           }
         catch (Exception e)
           {
             // Any failure, including a handler exception wrapped in SAXException, becomes a
             // TCParseException carrying only the message text.
             throw new TCParseException(e.getMessage());
           }
       }

    /**
        The SAX event handler for the CEL files.
    */
    static class CELEventHandler extends HandlerBase
      {
        /**
         * Element names currently open; startElement pushes, endElement pops, and characters
         * routes text by the top entry.
         */
        private PortPropertyFile.Stack stack;    // where the file parser is at
        private Map cache;
        /**
         * Structure that receives Property elements: the open structure element, or the
         * placeholder made for the open message.
         */
        private FirmwareStructure tempStructure;
        /**
         * Message being built between its start and end elements; while it is null, engine,
         * messageID and returns text is not stored.
         */
        private FirmwareMessage tempMessage;
        /**
         * Message map of the open model element; messages are put here when they close.
         */
        private Map tempMapMessages;

        /**
         * Structures named by singularStructureRef in the open structure or message, in document
         * order; a message's own placeholder structure goes first.
         */
        private FirmwareStructureList listSingularStructs;
        /**
         * Structures named by pluralStructureRef in the open message, wrapped with their count
         * when it is nonzero.
         */
        private FirmwareStructureList listPluralStructs;

        /**
         * Values gathered for the open Property element; processPROPERTYStart resets them and
         * processPROPERTYEnd turns them into a PropertyInfo.
         */
        private String propName;
        private String propType;
        private String propMin;
        private String propMax;
        private String propForce;
        private String propDef;
        /**
         * Text of the open EnumeratedValue element, gathered across text chunks.
         */
        private StringBuffer elementContent;
        private boolean propVisible;
        private boolean propSortable; // can never be true
        private int propCount;
        /**
         * Enumerated values of the open Property, key to value; when nonempty they take the place
         * of min and max.
         */
        private Map propEnumValues;
        /**
         * Set only when a ForcedValue element delivers text; the forced text then replaces
         * default, min and max and drops the enumerated values.
         */
        private boolean forceSet;
        /**
         * The file whose maps this handler fills; the handler is a static nested class, so it
         * holds that instance explicitly.
         */
        private final PortPropertyFile this$0;

        CELEventHandler(PortPropertyFile that)
          {
            this$0 = that;
            stack = null;
            cache = new HashMap(19);
            propEnumValues = new HashMap(17);
            forceSet = false;
          }

        /**
         * Always null; the handler keeps no result of its own, since all output goes into the
         * outer maps.
         */
        public Object getResult()
          {
            return(null);
          }

        /**
         * Empty, so recoverable errors reported by the validating parser are dropped and the parse
         * goes on.
         */
        public void error(org.xml.sax.SAXParseException e)
          throws SAXParseException
          {
          }

        public void warning(SAXParseException e)
          throws SAXParseException
          {
          }

        public void setDocumentLocator(Locator locator)
          {
          }

        public void startDocument()
          throws SAXException
          {
            // Stack is an inner class of PortPropertyFile, so it is created through the outer
            // instance; a fresh stack per document means no tags carry over from an earlier file.
            stack = this$0.new Stack();
          }

        public void endDocument()
          throws SAXException
          {
            // The next document start makes a new stack, so the same handler can read the
            // following URL in the list.
            stack = null;
            cache = null;
          }

        public void startElement(String tag, AttributeList attrs)
          throws SAXException
          {
            // Every exception from the tag handlers, including TCParseException, stops the parse
            // and reaches parseFileForModel.
            try
              {
                // The tag is pushed before its handler runs so that its text is routed to the
                // right method; an unknown tag is popped again at once.
                stack.push(tag);
                if      (tag.equals(CEL))
                  processCELStart(tag, attrs);
                else if (tag.equals("forcedField"))
                  processFORCEDFIELDStart(tag, attrs);
                else if (tag.equals("messageStructures"))
                  processMESSAGESTRUCTURESStart(tag, attrs);
                else if (tag.equals(MODEL))
                  processMODELStart(tag, attrs);
                else if (tag.equals(PARENT))
                  processPARENTStart(tag, attrs);
                else if (tag.equals("structure"))
                  processSTRUCTUREStart(tag, attrs);
                else if (tag.equals(MESSAGE))
                  processMESSAGEStart(tag, attrs);
                else if (tag.equals("engine"))
                  processENGINEStart(tag, attrs);
                else if (tag.equals("messageID"))
                  processMESSAGEIDStart(tag, attrs);
                else if (tag.equals("requiredPortProperty"))
                  processREQUIREDPORTPROPERTYStart(tag, attrs);
                else if (tag.equals("returns"))
                  processRETURNSStart(tag, attrs);
                else if (tag.equals(PROPERTY_TAG))
                  processPROPERTYStart(tag, attrs);
                else if (tag.equals("DefaultValue"))
                  processDEFAULTVALUEStart(tag, attrs);
                else if (tag.equals("MinValue"))
                  processMINVALUEStart(tag, attrs);
                else if (tag.equals("MaxValue"))
                  processMAXVALUEStart(tag, attrs);
                else if (tag.equals("EnumeratedValue"))
                  processENUMERATEDVALUEStart(tag, attrs);
                else if (tag.equals("ForcedValue"))
                  processFORCEDVALUEStart(tag, attrs);
                else if (tag.equals(SINGULAR_STRUCTURE_REF_TAG))
                  processSINGULARSTRUCTUREREFStart(tag, attrs);
                else if (tag.equals(PLURAL_STRUCTURE_REF_TAG))
                  processPLURALSTRUCTUREREFStart(tag, attrs);
                else if (tag.equals("schema"))
                  processSCHEMAStart(tag, attrs);
                else if (tag.equals("schemaStructure"))
                  processSCHEMASTRUCTUREStart(tag, attrs);
                else if (tag.equals("primaryKey"))
                  processPRIMARYKEYStart(tag, attrs);
                else if (tag.equals("relation"))
                  processRELATIONStart(tag, attrs);
                else if (tag.equals("externalRelation"))
                  processEXTERNALRELATIONStart(tag, attrs);
                else if (tag.equals("foreignKey"))
                  processFOREIGNKEYStart(tag, attrs);
                else
                  {
                    // Keeping unknown tags off the stack sends text directly inside them to the
                    // enclosing known element; for example text in an unknown child of
                    // DefaultValue is appended to the default.
                    Log.write("WARNING: UNKNOW TAG='"+tag+"'", "level=debug");
                    stack.pop();
                  }
              }
            catch (Exception e)
              {
                // Wrapping lets handler exceptions pass through the SAX interface, which only
                // allows SAXException.
                throw new SAXException(e);
              }
          }

        public void endElement(String tag)
          throws SAXException
          {
            try
              {
                // Ends are dispatched by the closing tag's name; each handler runs while its own
                // tag is still on top and the pop follows.
                if      (tag.equals(CEL))
                  processCELEnd(tag);
                else if (tag.equals("forcedField"))
                  processFORCEDFIELDEnd(tag);
                else if (tag.equals("messageStructures"))
                  processMESSAGESTRUCTURESEnd(tag);
                else if (tag.equals(MODEL))
                  processMODELEnd(tag);
                else if (tag.equals(PARENT))
                  processPARENTEnd(tag);
                else if (tag.equals("structure"))
                  processSTRUCTUREEnd(tag);
                else if (tag.equals(MESSAGE))
                  processMESSAGEEnd(tag);
                else if (tag.equals("engine"))
                  processENGINEEnd(tag);
                else if (tag.equals("messageID"))
                  processMESSAGEIDEnd(tag);
                else if (tag.equals("requiredPortProperty"))
                  processREQUIREDPORTPROPERTYEnd(tag);
                else if (tag.equals("returns"))
                  processRETURNSEnd(tag);
                else if (tag.equals(PROPERTY_TAG))
                  processPROPERTYEnd(tag);
                else if (tag.equals("DefaultValue"))
                  processDEFAULTVALUEEnd(tag);
                else if (tag.equals("MinValue"))
                  processMINVALUEEnd(tag);
                else if (tag.equals("MaxValue"))
                  processMAXVALUEEnd(tag);
                else if (tag.equals("EnumeratedValue"))
                  processENUMERATEDVALUEEnd(tag);
                else if (tag.equals("ForcedValue"))
                  processFORCEDVALUEEnd(tag);
                else if (tag.equals(SINGULAR_STRUCTURE_REF_TAG))
                  processSINGULARSTRUCTUREREFEnd(tag);
                else if (tag.equals(PLURAL_STRUCTURE_REF_TAG))
                  processPLURALSTRUCTUREREFEnd(tag);
                else if (tag.equals("schema"))
                  processSCHEMAEnd(tag);
                else if (tag.equals("schemaStructure"))
                  processSCHEMASTRUCTUREEnd(tag);
                else if (tag.equals("primaryKey"))
                  processPRIMARYKEYEnd(tag);
                else if (tag.equals("relation"))
                  processRELATIONEnd(tag);
                else if (tag.equals("externalRelation"))
                  processEXTERNALRELATIONEnd(tag);
                else if (tag.equals("foreignKey"))
                  processFOREIGNKEYEnd(tag);
                else
                  {
                    Log.write("WARNING: UNKNOW TAG='"+tag+"'", "level=debug");
                    // Unknown tags were already popped in startElement, so popping again would
                    // remove the enclosing element's entry.
                    return;
                  }
                // Skipped when the handler throws, which ends the parse anyway.
                stack.pop();
              }
            catch (Exception e)
              {
                throw new SAXException(e);
              }
          }

        public void characters(char[] buffer, int start, int length)
          throws SAXException
          {
            try
              {
                // Text always goes to the innermost known open element. Only the ForcedValue
                // branch does more than dispatch: it marks that a forced value was seen, so a
                // ForcedValue element without text does not count.
                String tag = (String)stack.get();
                if      (tag.equals(CEL))
                  processCELData(buffer, start, length);
                else if (tag.equals("forcedField"))
                  processFORCEDFIELDData(buffer, start, length);
                else if (tag.equals("messageStructures"))
                  processMESSAGESTRUCTURESData(buffer, start, length);
                else if (tag.equals(MODEL))
                  processMODELData(buffer, start, length);
                else if (tag.equals(PARENT))
                  processPARENTData(buffer, start, length);
                else if (tag.equals("structure"))
                  processSTRUCTUREData(buffer, start, length);
                else if (tag.equals(MESSAGE))
                  processMESSAGEData(buffer, start, length);
                else if (tag.equals("engine"))
                  processENGINEData(buffer, start, length);
                else if (tag.equals("messageID"))
                  processMESSAGEIDData(buffer, start, length);
                else if (tag.equals("requiredPortProperty"))
                  processREQUIREDPORTPROPERTYData(buffer, start, length);
                else if (tag.equals("returns"))
                  processRETURNSData(buffer, start, length);
                else if (tag.equals(PROPERTY_TAG))
                  processPROPERTYData(buffer, start, length);
                else if (tag.equals("DefaultValue"))
                  processDEFAULTVALUEData(buffer, start, length);
                else if (tag.equals("MinValue"))
                  processMINVALUEData(buffer, start, length);
                else if (tag.equals("MaxValue"))
                  processMAXVALUEData(buffer, start, length);
                else if (tag.equals("EnumeratedValue"))
                  processENUMERATEDVALUEData(buffer, start, length);
                else if (tag.equals("ForcedValue"))
                  {forceSet = true; processFORCEDVALUEData(buffer, start, length);}
                else if (tag.equals(SINGULAR_STRUCTURE_REF_TAG))
                  processSINGULARSTRUCTUREREFData(buffer, start, length);
                else if (tag.equals(PLURAL_STRUCTURE_REF_TAG))
                  processPLURALSTRUCTUREREFData(buffer, start, length);
                else if (tag.equals("schema"))
                  processSCHEMAData(buffer, start, length);
                else if (tag.equals("schemaStructure"))
                  processSCHEMASTRUCTUREData(buffer, start, length);
                else if (tag.equals("primaryKey"))
                  processPRIMARYKEYData(buffer, start, length);
                else if (tag.equals("relation"))
                  processRELATIONData(buffer, start, length);
                else if (tag.equals("externalRelation"))
                  processEXTERNALRELATIONData(buffer, start, length);
                else if (tag.equals("foreignKey"))
                  processFOREIGNKEYData(buffer, start, length);
                else
                  {
                    Log.write("WARNING: UNKNOW TAG='"+tag+"'", "level=debug");
                    stack.pop();
                  }
              }
            catch (Exception e)
              {
                throw new SAXException(e);
              }
          }

        /**
         * Empty, so whitespace that the validating parser reports as ignorable is dropped; other
         * whitespace still arrives through characters and is kept by the value handlers.
         */
        public void ignorableWhitespace(char[] buffer, int start, int length)
          throws SAXException
          {
          }

        public void processingInstruction(String data, String target)
          throws SAXException
          {
          }

        /**
         * Tags with empty handlers are still recognized, so they stay on the stack and their text
         * is discarded rather than passed to an enclosing element.
         */
        private void processCELStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processCELEnd(String tag)
          throws TCParseException
          {
          }

        private void processCELData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processFORCEDFIELDStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processFORCEDFIELDEnd(String tag)
          throws TCParseException
          {
          }

        private void processFORCEDFIELDData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processMESSAGESTRUCTURESStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processMESSAGESTRUCTURESEnd(String tag)
          throws TCParseException
          {
          }

        private void processMESSAGESTRUCTURESData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processMODELStart(String tag, AttributeList attrs)
          throws TCParseException
          {
            // A model repeating an earlier id gets a new empty map that replaces the earlier one
            // in mapFWMessages.
            String model = attrs.getValue(ID);
            tempMapMessages = new HashMap();
            // Stored at once rather than at model end, so processPARENTData and getFWMessageMap
            // can see the model while its messages are still being added.
            this$0.mapFWMessages.put(model, tempMapMessages);
          }

        private void processMODELEnd(String tag)
          throws TCParseException
          {
            tempMapMessages = null;
          }

        private void processMODELData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processPARENTStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processPARENTEnd(String tag)
          throws TCParseException
          {
          }

        private void processPARENTData(char[] buffer, int start, int length)
          throws TCParseException
          {
            try
              {
                // The text chunk is used as the parent's model id without trimming; text "Base"
                // finds the model with id "Base".
                String parent = new String(buffer,start,length);
                HashMap mapParent = (HashMap) this$0.mapFWMessages.get(parent);

                // An unloaded parent is parsed now; the call re-enters the synchronized
                // parseFileForModel on the same thread, which Java monitors allow.
                if (mapParent == null)
                  {
                    Map tempMapMessagesSave = tempMapMessages;
                    this$0.parseFileForModel(parent);
                    mapParent = (HashMap) this$0.mapFWMessages.get(parent);
                    // Restores this handler's current message map once the nested parse returns.
                    tempMapMessages = tempMapMessagesSave;
                  }
                // putAll copies the parent's FirmwareMessage objects by reference; messages the
                // child defines later with the same name replace them, while earlier ones are
                // overwritten by the parent's.
                if (mapParent == null)
                  Log.write("Messages for parent "+parent+" not added. Parent model must be defined before this model ","level=error");
                else
                  tempMapMessages.putAll(mapParent);

              }
            catch (Exception ex)
              {
                // Any failure here, including one from the nested parse, is printed and rethrown
                // with only its message.
                ex.printStackTrace();
                throw new TCParseException(ex.getMessage());
              }
          }

        private void processSTRUCTUREStart(String tag, AttributeList attrs)
          throws TCParseException
          {
            // Stored under its name as soon as it starts; a name used twice replaces the earlier
            // structure in the map.
            tempStructure = new FirmwareStructureImpl(attrs.getValue(NAME),
              attrs.getValue(TYPE));
            this$0.mapFWStructures.put(tempStructure.getName(), tempStructure);
            // Collects the singularStructureRef elements inside this structure.
            listSingularStructs = new FirmwareStructureList();
          }

        private void processSTRUCTUREEnd(String tag)
          throws TCParseException
          {
            // take all the simple structures and put their PropertyInfo objects
            // into the complex structure's PropertyInfo collection
            // the result is the complex structure contains all the simple structure
            // parts in one.
            if (listSingularStructs.size() > 0)
              for (int iSS=0; iSS < listSingularStructs.size(); iSS++)
                tempStructure.addPropertyInfo(((FirmwareStructure)listSingularStructs.get(iSS)).getPropertyCollection());
            // Reset so later references and properties do not attach to the closed structure.
            tempStructure = null;
            listSingularStructs = null;
          }

        private void processSTRUCTUREData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processMESSAGEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
            // Direction is required: without the attribute, equals throws and ends the parse like
            // the explicit error below.
            String name = attrs.getValue(NAME);
            String direction = attrs.getValue("direction");
            int iDirection;
            // The comparison is case-sensitive, so "OUT" is rejected.
            if (direction.equals(OUT))
              iDirection = 1;
            else if (direction.equals(IN))
              iDirection = 2;
            else
              throw new TCParseException("Firmware message direction '"+direction+"' must be 'in' or 'out'");

            Packer packer = null;
            String typePacker = attrs.getValue("packer");
            try
              {
                // The attribute names a class by convention. For example, packer "Foo" loads
                // com.jalririx.tc.core.cmq.FooPacker, which needs a public static no-argument
                // singleton() method. Each instance is cached in a static map, so a type is looked
                // up by reflection once per JVM.
                packer = (Packer)packerTypePackerObjectMap.get(typePacker);
                if (packer == null)
                  {
                    String fullClassName = CMQ + typePacker + PACKER ;
                    Class packerClass = Class.forName(fullClassName);
                    Method singletonMethod = packerClass.getMethod(METHOD_NAME,new Class[0]);
                    packer = (Packer)singletonMethod.invoke(null,new Object[0]);
                    packerTypePackerObjectMap.put(typePacker,packer);
                  }
               }
            catch (Exception ex)
              {
                // The error text holds the type and message name, followed directly by the cause's
                // message.
                throw new TCParseException("Unknown packer type '"+
                  typePacker+"' in message '"+name+"'"+ex.getMessage());
              }

            Encoding encoding = null;
            String typeEncoding = attrs.getValue("encoding");
            try
              {
                // Same lookup as for the packer: encoding "Foo" loads FooEncoding from this
                // package through its singleton() method and caches it under "Foo".
                encoding = (Encoding)encodingTypeEncodingObjectMap.get(typeEncoding);
                if (encoding == null)
                  {
                    String fullClassName = CMQ + typeEncoding + ENCODING ;
                    Class encodingClass = Class.forName(fullClassName);
                    Method singletonMethod = encodingClass.getMethod(METHOD_NAME,new Class[0]);
                    encoding = (Encoding)singletonMethod.invoke(null,new Object[0]);
                    encodingTypeEncodingObjectMap.put(typeEncoding,encoding);
                  }
               }
            catch (Exception ex)
              {
                throw new TCParseException("Unknown encoding type '"+
                  typeEncoding+"' in message '"+name+"'"+ex.getMessage());
              }

            Encapsulation encapsulation = null;
            String typeEncapsulation = attrs.getValue("encapsulation");
            try
              {
                // Encapsulation follows the same pattern with the Encapsulation suffix; a type
                // that fails to load stops the parse before the message is created.
                encapsulation = (Encapsulation)encapsulationTypeEncapsulationObjectMap.get(typeEncapsulation);
                if (encapsulation == null)
                  {
                    String fullClassName = CMQ + typeEncapsulation + ENCAPSULATION ;
                    Class encapsulationClass = Class.forName(fullClassName);
                    Method singletonMethod = encapsulationClass.getMethod(METHOD_NAME,new Class[0]);
                    encapsulation = (Encapsulation)singletonMethod.invoke(null,new Object[0]);
                    encapsulationTypeEncapsulationObjectMap.put(typeEncapsulation,encapsulation);
                  }
               }
            catch (Exception ex)
              {
                throw new TCParseException("Unknown encapsulation type '"+
                  typeEncapsulation+"' in message '"+name+"'"+ex.getMessage());
              }

            int autoflush;
            // intern makes the == tests below compare content, because the constants are
            // compile-time literals and therefore interned; without the attribute, intern throws
            // before the tests.
            String autoflushString = attrs.getValue("autoflush").intern();

            // Example: "port" gives 2 and "system" gives 4; the match is case-sensitive.
            if (autoflushString == NONE)
              autoflush = 1;
            else if (autoflushString == PORT)
              autoflush = 2;
            else if (autoflushString == CONTROLLER)
              autoflush = 3;
            else if (autoflushString == SYSTEM)
              autoflush = 4;
            else
              throw new TCParseException("Autoflush value '"+autoflushString+"' must be 'none', 'port', 'controller', or 'system'");

            // The three type objects come from the static caches, so every message naming the same
            // type holds the same object.
            tempMessage = new FirmwareMessage(name, iDirection, autoflush, packer, encoding, encapsulation);
            // Fresh lists per message; singularStructureRef and pluralStructureRef elements inside
            // the message add to them.
            listSingularStructs = new FirmwareStructureList();
            listPluralStructs = new FirmwareStructureList();
            // place holder structure that collects the properties
            // declared directly inside the message
            tempStructure = new FirmwareStructureImpl(name, "");
          }

        private void processMESSAGEEnd(String tag)
          throws TCParseException
          {
            // we always make one, never have to check for null...
            if (tempStructure.getPropertyCount() > 0)
              listSingularStructs.addFirst(tempStructure);
            // Packs the singular list, whose first entry is the placeholder when it received
            // properties, and the plural list into one StructureList for the message.
            tempMessage.addStructureList(new StructureList(listSingularStructs, listPluralStructs));
            // add the temp message to the temp message map, and set them to null
            tempMapMessages.put(tempMessage.getName(), tempMessage);
            // Cleared so the next message starts fresh; a message repeating a name has already
            // replaced the earlier one in the model's map.
            tempMessage = null;
            listSingularStructs = null;
            listPluralStructs = null;
          }

        private void processMESSAGEData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processENGINEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processENGINEEnd(String tag)
          throws TCParseException
          {
          }

        private void processENGINEData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Integer.decode takes decimal, hex and octal: "12" gives 12, "0x1F" gives 31 and
            // "010" gives 8. Other text, including surrounding whitespace, throws and ends the
            // parse.
            int engineNumber = Integer.decode(new String(buffer, start, length)).intValue();
            // Engine text outside a message is decoded but not stored.
            if (tempMessage != null)
              tempMessage.setEngine(engineNumber);
          }

        private void processMESSAGEIDStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processMESSAGEIDEnd(String tag)
          throws TCParseException
          {
          }

        private void processMESSAGEIDData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Stored as raw, untrimmed text, and only while a message is open.
            String messageID = new String(buffer, start, length);
            if (tempMessage != null)
              tempMessage.setMessageID(messageID);
          }

        private void processREQUIREDPORTPROPERTYStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processREQUIREDPORTPROPERTYEnd(String tag)
          throws TCParseException
          {
          }

        private void processREQUIREDPORTPROPERTYData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processRETURNSStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processRETURNSEnd(String tag)
          throws TCParseException
          {
          }

        private void processRETURNSData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Raw text naming the returns message; it is not checked against known messages here.
            String returnsMessage = new String(buffer, start, length);
            if (tempMessage != null)
              tempMessage.setReturnsMessage(returnsMessage);
          }

        private void processPROPERTYStart(String tag, AttributeList attrs)
          throws TCParseException
          {
            // Required attributes: count must parse as an int and visible must be present; only
            // the exact text "true" makes the property visible.
            propName = attrs.getValue(NAME);
            propType = attrs.getValue(TYPE);
            propCount = Integer.parseInt(attrs.getValue("count"));
            propVisible = attrs.getValue(VISIBLE).equals("true");
            // The handler reuses these fields for every Property, so without this reset a default
            // or forced value would leak into the next property.
            forceSet = false;
            propForce = null;
            propDef = null;
            propMax = null;
            propMin = null;
            // Keeps this property's enumerated values apart from the previous property's.
            propEnumValues.clear();
          }

        private void processPROPERTYEnd(String tag)
          throws TCParseException
          {
            // Example: ForcedValue "5" makes default, min and max all "5" and drops any enumerated
            // values, so the property is built through the min and max variant.
            if (forceSet)
              {
                propMax = propForce;
                propMin = propForce;
                propDef = propForce;
                propEnumValues.clear();
              }

            PropertyInfo info = null;

            // Enumerated values take precedence: min and max are ignored when any were given.
            if (propEnumValues.isEmpty() == true)
                info = AbstractProperty.createValidPropertyInfo(propName, propType, propCount, propVisible, propDef, propMin, propMax);
            else
                info = AbstractProperty.createValidPropertyInfo(propName, propType, propCount, propVisible, propDef, propEnumValues);

            // make sure there is a valid structure for the property
            if (tempStructure != null)
              tempStructure.addPropertyInfo(info);
            else
              throw new TCParseException("No defined Structure for property= "+propName);
          }

        private void processPROPERTYData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processDEFAULTVALUEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processDEFAULTVALUEEnd(String tag)
          throws TCParseException
          {
          }

        private void processDEFAULTVALUEData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Text can arrive in several chunks, so each chunk is appended; chunks "12" and "34"
            // give "1234". Whitespace inside the element is kept.
            propDef = (propDef == null) ? new String(buffer, start, length) : propDef + new String(buffer, start, length);
          }

        private void processMINVALUEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processMINVALUEEnd(String tag)
          throws TCParseException
          {
          }

        private void processMINVALUEData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Built by appending each chunk, the same way as the default.
            propMin = (propMin == null) ? new String(buffer, start, length) : propMin + new String(buffer, start, length);
          }

        private void processMAXVALUEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processMAXVALUEEnd(String tag)
          throws TCParseException
          {
          }

        private void processMAXVALUEData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Same chunk appending as for the minimum.
            propMax = (propMax == null) ? new String(buffer, start, length) : propMax + new String(buffer, start, length);
          }

        private void processENUMERATEDVALUEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
               // A new buffer per element keeps each enumerated value separate.
               elementContent = new StringBuffer();
               return;
          }

        private void processENUMERATEDVALUEEnd(String tag)
          throws TCParseException
          {
            // With no '|' the untrimmed text is both key and value, so "Low" maps to "Low" but "
            // Low " keeps its spaces.
            String text = elementContent.toString();
            //if | 'is not in text', string and key should be the same in propEnumValues.
            if(text.replace('|', 'X').equals(text))
            {
                propEnumValues.put(text, text);
                return;
            }
            // With a '|' the trimmed text must split into exactly two tokens: "1|Low" maps key "1"
            // to "Low", while "a|b|c" gives three and "|Low" gives one, since empty tokens are
            // skipped.
            StringTokenizer stk = new StringTokenizer(text.trim(),"|");
            if(stk.countTokens() != 2)
            {
                // endElement wraps this in a SAXException, and parseFileForModel turns that into a
                // TCParseException.
                throw new IllegalArgumentException("Incorrect Enumerated values, Invalid elementContent in Property, processENUMERATEDVALUEData()");
            }
            while (stk.hasMoreTokens()) 
            {
               // With exactly two tokens the loop runs once, taking the key and then the value.
               propEnumValues.put(stk.nextToken(), stk.nextToken());
            }
          }

        private void processENUMERATEDVALUEData(char[] buffer, int start, int length)
          throws TCParseException
          {
               // Chunks are appended, so a value split across reads is joined before
               // processENUMERATEDVALUEEnd.
               elementContent.append(new String(buffer, start, length));
               return;
          }

        private void processFORCEDVALUEStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processFORCEDVALUEEnd(String tag)
          throws TCParseException
          {
          }

        private void processFORCEDVALUEData(char[] buffer, int start, int length)
          throws TCParseException
          {
            // Appended like the other values; characters has already set forceSet before this
            // runs.
            propForce = (propForce == null) ? new String(buffer, start, length) : propForce + new String(buffer, start, length);
          }

        private void processSINGULARSTRUCTUREREFStart(String tag, AttributeList attrs)
          throws TCParseException
          {
            // The referenced structure must have been stored by an earlier structure element, in
            // this file or an earlier parsed one; otherwise the reference is logged and dropped.
            String name = attrs.getValue(NAME);

            FirmwareStructure refStructure = (FirmwareStructure)this$0.mapFWStructures.get(name);
            // The stored structure object itself is added; for a structure element its properties
            // are copied in at that structure's end.
            if (refStructure != null && listSingularStructs != null)
              listSingularStructs.add(refStructure);
            else
              Log.write("WARNING: NO definition of the singularStructreRef='"+name+"'", "level=debug");
          }
        private void processSINGULARSTRUCTUREREFEnd(String tag)
          throws TCParseException
          {
          }
        private void processSINGULARSTRUCTUREREFData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processPLURALSTRUCTUREREFStart(String tag, AttributeList attrs)
          throws TCParseException
          {
            String name = attrs.getValue(NAME);
            // Looked up by name as for singular references.
            FirmwareStructure refStructure = (FirmwareStructure)this$0.mapFWStructures.get(name);
            // defaultCount is required, since a missing value makes parseInt throw. Zero keeps the
            // shared structure; any other count wraps a defined structure in a CountedFirmwareStructure.
            int count = Integer.parseInt(attrs.getValue(DEFAULT_COUNT));
            if (count != 0 && refStructure != null)
              {
                // Example: defaultCount 3 wraps the found structure in a new
                // CountedFirmwareStructure with count 3, while mapFWStructures keeps the unwrapped
                // entry.
                refStructure = new CountedFirmwareStructure(refStructure, count);
                Log.write("Createing counted structure with count="+count, "level=debug");
              }

            // An undefined name, or a reference while no message's plural list is open, is logged
            // and skipped.
            if (refStructure != null && listPluralStructs != null)
              listPluralStructs.add(refStructure);
            else
              Log.write("WARNING: NO definition of the pluralStructureRef='"+name+"'", "level=debug");
          }
        private void processPLURALSTRUCTUREREFEnd(String tag)
          throws TCParseException
          {
          }
        private void processPLURALSTRUCTUREREFData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processSCHEMAStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processSCHEMAEnd(String tag)
          throws TCParseException
          {
          }

        private void processSCHEMAData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processSCHEMASTRUCTUREStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processSCHEMASTRUCTUREEnd(String tag)
          throws TCParseException
          {
          }

        private void processSCHEMASTRUCTUREData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processPRIMARYKEYStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processPRIMARYKEYEnd(String tag)
          throws TCParseException
          {
          }

        private void processPRIMARYKEYData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processRELATIONStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processRELATIONEnd(String tag)
          throws TCParseException
          {
          }

        private void processRELATIONData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processEXTERNALRELATIONStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processEXTERNALRELATIONEnd(String tag)
          throws TCParseException
          {
          }

        private void processEXTERNALRELATIONData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

        private void processFOREIGNKEYStart(String tag, AttributeList attrs)
          throws TCParseException
          {
          }

        private void processFOREIGNKEYEnd(String tag)
          throws TCParseException
          {
          }

        private void processFOREIGNKEYData(char[] buffer, int start, int length)
          throws TCParseException
          {
          }

      }

    /**
        A simple stack for the SAX methods.
    */
    public class Stack
      {
        /**
         * Items in push order; top is the index of the newest item and -1 when empty, so the size
         * is top plus one.
         */
        private List data;
        private int top;

        public Stack()
          {
            super();
            data = new LinkedList();
            top = -1;
          }

        public void push(Object theObject)
          {
            // Null is ignored, so pushing null leaves the size unchanged.
            if (theObject != null)
              data.add(++top, theObject);
          }

        /**
            Removes and returns the top object.
            @return       Returns the topmost item
        */
        public Object pop()
          {
            // An empty stack gives null rather than throwing. Example: after pushing "cel" and
            // "model", pop returns "model" and top drops to 0.
            return((top > -1) ? data.remove(top--) : null);
          }

        /**
            Returns the top object.
            @return       Returns the topmost item
        */
        public Object get()
          {
            // Reads the top without removing it; null when empty.
            return((top > -1) ? data.get(top) : null);
          }

        /**
            Returns the size.
            @return       Returns the number of items on the stack
        */
        public int size()
          {
            return(top+1);
          }
      }

  }
