/*
 * Turns a schema XML element into named StructureTemplate objects, links them through RelationInfo
 * entries, and builds Structure instances for those templates by reflection. parseElementInfo
 * fills definedTemplates and wires relations, so it must run before createStructure or
 * getStructureTemplate can find anything. createStructure chooses a Structure subclass from the
 * relation limits in the card capability file and caches the chosen constructor per structure
 * name. Loading, storing and existence checks go to dbInstance, which comes from the SchemaTable
 * singleton or from setDbConnection. SchemaTable.add turns on windowed mode, which changes the
 * chosen subclass and registers each new structure with the window manager thread.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A schema is a collection of structures

 */
public class Schema {
  private static final String STRUCTURE_TAG = "StructureTemplate";
  private static final String SCHEMATYPE_TAG = "SchemaType";
  /**
   * Upper-limit cache for getMaxOrMinLimit, keyed by the two template names joined with no
   * separator; lowerLimitMap is the matching cache for lower limits.
   */
  private Map upperLimitMap = new HashMap(17);
  private Map lowerLimitMap = new HashMap(17);
  private Map structureCommandMap = new HashMap(17);
  /**
   * Taken from the SchemaTable singleton when a connection is given to the constructor, or
   * replaced by setDbConnection; load, store, exists and getStoredEntryIterator all delegate to
   * it.
   */
  public PersistentStorage dbInstance;
  /**
   * Assigned by SchemaTable.add when the table is windowed; createStructure registers through the
   * table's own managerThread instead.
   */
  public DBWindowManagerThread managerThread;
  /**
   * Set by parseElementInfo once any template qualifies as root; it is read only to log a message
   * when none does.
   */
  private boolean isRootTemplateDefined = false ;

  /**
   * a map containing the schema defined structure templates.
   */
  private HashMap definedTemplates = new HashMap();

  /**
   * The first StructureTemplate element in document order, whether or not it is the root.
   */
  private StructureTemplate hierarchyRoot;
  /**
   * When true, every structure is built as WFullStructure and is registered with the window
   * manager thread.
   */
  protected boolean windowed;

  private DbConnection currentConnection;
  private String name;
  private CardCapabilityFile capabilityFile=null;

  /**
   * Maps a structure name to its chosen Structure constructor; a null constructor from a failed
   * lookup is stored too, so that lookup is not tried again.
   */
  private Map schemaStructPCMStructMap = new HashMap();

  /**
   * Package prefix joined to simple class names for every reflective Class.forName lookup.
   */
  private String PCM = "com.jalririx.tc.core.pcm.";

  //. Constructor info is needed in createStructures()
  Class paramList[];

  //. this map saves particular propertyType and correspondent full-featured Property constructor.
  private Map propTypeConstructorMap = new HashMap();

  /**
   * Constructor signature (Element) that getPropertyConstructor looks up on each property class.
   */
  private Class propParamList[];

  /**
   * create a blank schema
   */
  public Schema(DbConnection currentConnection) {

      this.currentConnection = currentConnection;

      // Every Structure subclass is looked up with the signature (StructureTemplate, int),
      // matching the two arguments that createStructure passes.
      paramList = new Class[2];
      propParamList = new Class[1];
      try
      {
        paramList[0] = Class.forName("com.jalririx.tc.core.pcm.StructureTemplate");
        paramList[1] = Integer.TYPE;
        // The Element class is resolved once and kept in the static elementClass for later
        // instances.
        propParamList[0] = (elementClass == null) ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass;
      }
      catch(Exception e){}

      // With no connection, dbInstance stays null until setDbConnection supplies one.
      if(this.currentConnection!=null){
          SchemaTable table = SchemaTable.getInstance();
          this.dbInstance = table.dbInstance;
      }
    }

  /**
   * accessor for schemas name
   */
  public String getName(){
        return this.name;
    }

  /**
   * sets the current name
   */
  public void setName(String name){
    this.name = name;
  }

  /**
   * return the root of the hierarchy defined by this schema
   *
   * @return StructureTemplate - null if not defined
   */
  public StructureTemplate getRoot(){
      return this.hierarchyRoot;
  }

  /**
   * For using in load of reserved structures
   */
  public Structure load(String name){
        return this.dbInstance.load(this,name);
  }

  public PersistentStorage getDBInstance() {
	return dbInstance;
}
  public DBWindowManagerThread getDBWMT() {
    	return managerThread;
    }

  /**
  * Writes changes of the structure to the database.
  */
  public boolean store(Structure current){
      return this.dbInstance.store(current);
  }

  /**
   * create a new instance of the specified structure
   *
   * @return Structure null if cannot be created
   * @param name String name of structure to create
   */
  public Structure createStructure(String name,int instanceID){

    // Returns null when the name has no template (logged as an error) or when reflective
    // construction throws (stack trace printed).
    Structure newStruct = null;

    if(this.definedTemplates.containsKey(name)){


       StructureTemplate st = (StructureTemplate)this.definedTemplates.get(name);
       Constructor cons = null;
       // Resolved once per name and then served from schemaStructPCMStructMap.
       cons = getFromSchemaAndPCMTypesMap(name, st);


       Object instanceParam[] = new Object[2];
       try{
           instanceParam[0] = st;
           // The int instance ID is boxed because Constructor.newInstance takes an Object array.
           instanceParam[1] = new Integer(instanceID);
           newStruct = (Structure) cons.newInstance(instanceParam);
       }
        catch(Exception e){e.printStackTrace();}
        if(this.windowed) {
        	SchemaTable table = SchemaTable.getInstance();

        	// Registration goes to the SchemaTable singleton's managerThread, not to this schema's
        	// field.
        	table.managerThread.addToMap(newStruct);
        }
    }
    else{
        Log.write("No type "+name+" defined","level=error");
    }
    return newStruct;
  }

  /**
   * tells if this schema contains the passed structure
   * in the database
   */
  public boolean exists(String structName){

      boolean returnBool = this.dbInstance.exists(structName,this);
      return returnBool;
  }

  /**
     * parses the xml document
     */
    public boolean parseElementInfo(Element currentElement) {
        // Only element children are handled; text and comment nodes are skipped. The loop stops as
        // soon as a template's own parse returns false, and an unknown tag returns false at once,
        // so the missing-root message is then never logged.
        NodeList fullNodeList =  currentElement.getChildNodes();
        int len = fullNodeList.getLength();
        boolean result = true;
        boolean firstStruct = true;


        for(int i=0;i<len && result;i++){
            Node current = fullNodeList.item(i);
            if(current.getNodeType()==Node.ELEMENT_NODE){
                Element ce = (Element)current;
                String tagName = ce.getTagName();
                if (tagName.equals(SCHEMATYPE_TAG)){
                    // derived schema types are ignored
                }
                else if (tagName.equals(STRUCTURE_TAG)){
                	StructureTemplate temp;

                	// getAttribute gives an empty string when root is absent, so such templates
                	// fall through to the isRoot test.
                	if (ce.getAttribute( "root" ).equals( "true" ) || this.isRoot(ce)){
                		temp = new StructureTemplateRoot(this,ce,StructureTemplate.CORE_INSTANCE_ID);
                		isRootTemplateDefined = true;
                	}
                	else {
                		temp = new StructureTemplate(this,ce,StructureTemplate.CORE_INSTANCE_ID);
                	}

                	if(firstStruct){
                		this.hierarchyRoot = temp;
                		firstStruct = false;
                    }

                    // The template is added before it is parsed; if the name already exists the
                    // earlier template stays in the map, but the new one is still parsed.
                    addTemplate(temp);
                    result = temp.parseElementInfo(ce);
                }
                else if (tagName.equals("RelationInfo")){

                    NewRelation rel = new NewRelation();

                        // The relation names its parent and child schemas and types; names other
                        // than this schema's are resolved below.
                        rel.parseElementInfo(ce,this);
                        //In a new Relation, Struct names specified for the objects of the relation.
                        //The following lines of code will help to find out the structTemplate coorespond to that structure.
                        Schema parentSchema = this;
                        Schema childSchema = this;
                        SchemaTable ST = SchemaTable.getInstance();
                        // SchemaTable.get loads name.xml when the schema is not loaded yet, so a
                        // relation may pull in another schema file.
                        if(!this.getName().equals(rel.parentSchema)) parentSchema = ST.get(rel.parentSchema);
                        if(!this.getName().equals(rel.childSchema)) childSchema = ST.get(rel.childSchema);

                        StructureTemplate parent = parentSchema.getStructureTemplate(rel.parentType);
                        StructureTemplate child = childSchema.getStructureTemplate(rel.childType);


                        //. This changes are concerned with up and down types of relations. Two parts
                        // of new relation is applied. One to child structure and another to parent one.

                        if(!rel.isUp()){
                            //Down
                            //1. - Put relation in parent
                            parent.relations.put(rel.getName(), rel);
                            //2. - add children who are containers to parent
                            Collection vals = this.definedTemplates.values();
                            // Only templates of this schema that are already defined are scanned,
                            // so a down RelationInfo links only the StructureTemplate elements
                            // that come before it in the document.
                            Iterator valsIter = vals.iterator();
                            while(valsIter.hasNext()){
                                StructureTemplate strT = (StructureTemplate)valsIter.next();
                                // Each template whose parentRelationType equals the relation's
                                // type becomes a container of the parent.
                                if(strT.getParentRelationType().equals(rel.relationType)){
                                        parent.appendPropertyContainer(strT);
                                }
                            }
                        }
                        else
                        {
                            //UP relation.
                            //1. - Add parent as a property container
                            parent.appendPropertyContainer(child);
                            // For an up relation the child template was added to the parent's
                            // containers, and the relation is stored on the child rather than on
                            // the parent.
                            child.relations.put(rel.getName(), rel);
                        }
                }
                else
                {
                   // Any other element tag ends parsing with a failure, so SchemaTable.add does
                   // not register the schema.
                   return false;
                }
            }
        }

        if(!isRootTemplateDefined) {
        	Log.write ("Schema "+ getName() +" does not contain any StructureTemplate with root attribute set to TRUE","level=message");
        }

        return result;
    }

/**
 * Creates and returns iterator of reservedStructures of selected type.
 */
public Iterator getStoredEntryIterator(String type){

    return this.dbInstance.getStoredEntryIterator(type,this);
}

  /**
   * returns the hashmap of StructureTemplates defined
   *               by this schema
   */
  public HashMap getHashMap() {
        // Returns the live map, so changes made by the caller affect this schema.
        return definedTemplates;
  }

  /**
   * returns the indicated StructureTemplate
   */
  public StructureTemplate getStructureTemplate(String structureName){
      return (StructureTemplate)this.definedTemplates.get(structureName);
  }

  /**
   * adds the template to the schema if it is allowed
   */
  protected boolean addTemplate(StructureTemplate s){
      // Keeps the first template with a given name; a duplicate returns false and leaves the map
      // unchanged.
      boolean result = false;
      String searchName = s.getName();

      if(!this.definedTemplates.containsKey(searchName))
      {
          this.definedTemplates.put(searchName,s);
          result = true;
      }
      return result;
  }

  public void setDbConnection(DbConnection connection){
      this.currentConnection = connection;
      // A new DB is built on the given connection and replaces whatever dbInstance was taken from
      // SchemaTable.
      this.dbInstance = new DB(connection);
  }


     /**
      * Helpers - Class.forName( String ) pass thrown as NoClassDefFoundError
      */
     static Class elementClass;
     /**
      * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError so that
      * callers do not need a try block.
      */
     static Class classForName( String className )
     {
       try
       {
         return Class.forName( className );
       }
       catch( ClassNotFoundException e )
       {
         throw new NoClassDefFoundError( e.getMessage() );
       }
    }

    /**
     * Returns the Structure constructor for the given structure, chosen by its
     * relation limits in the capability file. Results are cached per structure name.
     */
    private Constructor getFromSchemaAndPCMTypesMap(String structName, StructureTemplate st){
    	// nLimit adds the capability-file maximum for each container template and aLimit adds it
    	// for each parent; a limit of -1 or Integer.MAX_VALUE sets the sum to Integer.MAX_VALUE
    	// and ends that loop. For example, a template with 3 properties, one parent with maximum 1
    	// and no containers gives aLimit=1 and nLimit=0, which selects
    	// OneParentChildlessStructure.
    	Constructor co = null;
        if(!this.schemaStructPCMStructMap.containsKey(structName)){
            int propNum = st.getPropertyCount();
            int nLimit = 0 ;
            int aLimit = 0 ;
            String currentStructName = st.getName();

          try{
              // The singleton is fetched on every cache miss; if that throws, the field keeps its
              // earlier value.
              this.capabilityFile = CardCapabilityFile.singleton();
          }
          catch(Exception e){
          }

          // Get "max" feature of struct
            String childStructName = null;
            String parentStructName = null;
            String currentSchemaName = st.getSchema().getName();
            String childSchemaName = null;

    	    Iterator iter=st.getContainerIterator();
            boolean ok = true;
            while(iter.hasNext() && ok) {
                StructureTemplate child=(StructureTemplate)iter.next();
                childStructName = child.getName();
                childSchemaName = child.getSchema().getName();
                int max = this.capabilityFile.getRelationInfoMaxLimit(currentStructName, childStructName,
                      "", currentSchemaName, childSchemaName);
                if (max == -1 || max == Integer.MAX_VALUE) {
                    nLimit = Integer.MAX_VALUE;
                    ok = false;
                }
                else {nLimit += max;}
            }

    	    // Parent limits are queried with the parent's name first, the same order as the
    	    // container loop, using the maximum-limit lookup.
    	    iter=st.getParentIterator(); ok = true;
            String str3 = st.getSchema().getName();
            while(iter.hasNext() && ok) {
                StructureTemplate parent=(StructureTemplate)iter.next();
                parentStructName = parent.getName();
                childSchemaName = parent.getSchema().getName();
                int min = this.capabilityFile.getRelationInfoMaxLimit(parentStructName, currentStructName,
                      "", childSchemaName, str3);
                if (min == -1 || min == Integer.MAX_VALUE) {
                    aLimit = Integer.MAX_VALUE;
                    ok = false;
                }
                else {aLimit += min;}
            }

          String cName = null;
          try{
            // Without windowing, aLimit 0 means no parents; an unlimited parent sum
            // (Integer.MAX_VALUE) can only reach OnePropStructure or FullStructure.
            if(!this.windowed){
          if(aLimit == 0 ) {
          		cName = PCM+"NoParentStructure";
          		co = Class.forName(cName).getConstructor(paramList);
          	}
          	else if(propNum > 1 && aLimit == 1 && nLimit == 0 ) {
          		cName = PCM+"OneParentChildlessStructure";
          		co = Class.forName(cName).getConstructor(paramList);
          	}
          	else if( propNum <= 1 && aLimit >= 1 && nLimit >= 1 ) {
          		cName = PCM+"OnePropStructure";
          		co = Class.forName(cName).getConstructor(paramList);
          	}
          	else {
          		cName = PCM+"FullStructure";
          		co = Class.forName(cName).getConstructor(paramList);
          	}
            }else{
            cName = PCM+"WFullStructure";
      		co = Class.forName(cName).getConstructor(paramList);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

            // Stored even when the reflective lookup failed, so later calls get the same null
            // constructor.
            schemaStructPCMStructMap.put(structName, co);

        }
        else {
        	co = (Constructor)schemaStructPCMStructMap.get(structName);
         }
        return co;

    }

  /**
   * The reserved flag has no effect; the call goes straight to the two-argument form.
   */
  public Structure createStructure(String name,int instanceID,boolean reserved){
	  return createStructure(name, instanceID);
  }
  public Structure createWSFromStructure(Structure reservedStructure)
  {
	  // Delegates to the window manager singleton, which returns the structure it registers.
	  return DBWindowManagerThread.getInstance().addToNonNullRefMap(reservedStructure);

  }


  /**
   * returs the upper or lower limit of a relation between pc1 and pc2
   *               using the capability file
   */
  protected int getMaxOrMinLimit(PropertyContainer pc1, PropertyContainer pc2, int upper_lower)
  {
      // upper_lower 1 looks up the maximum limit and -1 the minimum; any other value returns -1.
      // Both lookups use the capabilityFile field that getFromSchemaAndPCMTypesMap assigns, and
      // this schema's name as the first schema.
      StructureTemplate st1 = pc1.getStructureTemplate();
      StructureTemplate st2 = pc2.getStructureTemplate();
      StringBuffer structBuff = new StringBuffer(20);
      // Templates named A and B give the key "AB" in either cache.
      structBuff.append(st1.getName()).append(st2.getName());
      int retval = -1;
      String stNames = structBuff.toString();
      if(upper_lower == 1)
      {
          if(this.upperLimitMap.containsKey(stNames))
          {
              retval = ((Integer)this.upperLimitMap.get(stNames)).intValue();
          }
          else
          {
              retval=this.capabilityFile.getRelationInfoMaxLimit(st1.getName(), st2.getName(),
                  "", this.getName(), st2.getSchema().getName());
              this.upperLimitMap.put(stNames,new Integer(retval));
          }
      }
      else if(upper_lower == -1)
      {
          if(this.lowerLimitMap.containsKey(stNames))
          {
              retval = ((Integer)this.lowerLimitMap.get(stNames)).intValue();
          }
          else
          {
              retval=this.capabilityFile.getRelationInfoMinLimit(st1.getName(), st2.getName(),
                  "", this.getName(), st2.getSchema().getName());
              this.lowerLimitMap.put(stNames,new Integer(retval));
          }
      }
      return retval;
  }

    /**
     * Return the property constructor for the passed property type name
     */
    protected Constructor getPropertyConstructor(String type){
    	// The class is PCM plus the type name and needs a public (Element) constructor; only
    	// successful lookups are cached, so a failed type is logged and tried again on the next
    	// call, returning null each time.
    	Constructor con = (Constructor)this.propTypeConstructorMap.get(type);
		try{
			if(con == null){
				String className = PCM + type;
				Class pClass = Class.forName(className);
				con = pClass.getConstructor(this.propParamList);
				this.propTypeConstructorMap.put(type, con);
			}
		}catch(Exception e){
			Log.write("Exception occurred in class Schema, in getPropertyConstructor(). "+type+" "+e.getMessage(), "level=error");
		}
	return con;
    }

    /**
     * A template counts as root only when parentRelationType is "NULL", no Relation child has
     * direction "up", and a PrimaryKey lists a Property of type TextString named "name". For
     * example, parentRelationType "NULL" with such a key and only down relations gives true, and
     * the result is logged either way.
     */
    private boolean isRoot(Element ste){

    	NodeList l = ste.getChildNodes();
        int len = l.getLength();
        int hasParentRelation = 0, hasName=0;

        String strName = "";
        int i=0, r= 0;

        Attr atr = ste.getAttributeNode("parentRelationType");
        String  atrValue = atr.getValue();
        if(atrValue.equals("NULL")) r = 0; else r = 1;



        while( i<len){

        	Node current = l.item(i++);

        	if(current.getNodeType()==Node.ELEMENT_NODE){

		    	Element current_elt = (Element)current;
		    	String tag_name = current_elt.getTagName();

		    	//Taking structure name
        		if(tag_name.equals("StructureName")){
        			// The structure name is read from the first child node as text and is used
        			// only in the log message.
        			Text text = (Text)(current_elt.getFirstChild());
        			strName = text.getData();
        		}

        		//Taking PrimaryKey name
        		if(tag_name.equals("PrimaryKey")){

        			NodeList propertyNodeList = current_elt.getElementsByTagName("Property");
        		    int propListLen = propertyNodeList.getLength();
        			for (int pKey=0; pKey < propListLen;  pKey++){
            			Element propertyElem = (Element)propertyNodeList.item(pKey);
            			String elemType = propertyElem.getAttribute("type");
            			String str = propertyElem.getAttribute("name");
            			if(elemType.equals("TextString") && str.equals("name")){
            				hasName = 1;
            				break;
            			}

        			}
        		}

        		//Looking for "up" relations
    		    if(tag_name.equals("Relation")){
    			    if(hasParentRelation == 0 && current_elt.getAttribute("direction").equals("up")){
    			    	hasParentRelation = 1;
    			    }
    			}

        }
    }
       boolean isRoot = true;
       String logMessage = "";
       // Any one of the three failed conditions is enough to mark the template as not root.
       if(r == 1 || hasParentRelation == 1 || hasName == 0) {
    	   isRoot = false;
    	   logMessage = " Structure "+strName+" is NOT a Root of hierarchy";
    	}else{
    		isRoot = true;
    		logMessage = " Structure "+strName+" is the Root of hierarchy";
    	}



       Log.write(logMessage,"level=message");
       return isRoot;

    }

	/**
	 * @return the structureCommandMap
	 */
	public Map getStructureCommandMap() {
		return structureCommandMap;
	}

}
