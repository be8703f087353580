/*
 * Turns one relation element of a schema's XML into a relation with a name, a direction and
 * child-count bounds. A relationType of "NULL" makes an up relation, which builds a ForeignKey
 * holding a TextString named after the parent type plus a property with the type of the parent
 * structure's primary key. Any other relationType makes a down relation, which builds a
 * ForeignKeyTemplate holding a TextString and an Int64s id. parseElementInfo must run before isUp
 * and the cardinality getters describe the element. It returns false on bad counts or an empty
 * type name.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.lang.reflect.Constructor;

import org.w3c.dom.Element;

public class NewRelation extends Relation
{
	/**
	 * Attribute names read from the relation element by parseElementInfo.
	 */
	static String ATTR_HOW_MANY = "how-many-per-parent";
	static String ATTR_PARENT_SCHEMA = "parentSchema",
		   		  ATTR_CHILD_SCHEMA= "childSchema";
	static String ATTR_PARENT_TYPE = "parentType",
		   		  ATTR_CHILD_TYPE= "childType";
	static String ATTR_RELATION_TYPE = "relationType";
    static String ATTR_MAXIMUM = "maximum" , ATTR_MINIMUM = "minimum";
    static String ATTR_DEFAULT_CHILD_COUNT = "defaultChildCount";

	/**
	 * Raw attribute text. DOM getAttribute returns "" when an attribute is absent, so these are
	 * compared with "" rather than null.
	 */
	protected String parentSchema,
						childSchema;
	protected String parentType,
						childType;
	protected String relationType;
    protected String maximum,minimum;
    /**
     * The defaults are kept when the attributes are absent: no upper bound and a lower bound of
     * zero.
     */
    int maxi=Integer.MAX_VALUE,mini=0;
    protected String defaultChildCount;

    // the relation element contains all the information in the relationType format
    boolean isUp=true;

	public NewRelation(){
	}

       public boolean isUp() {
               return isUp;
       }

	public boolean parseElementInfo(Element currentRelationElement, Schema currentSchema)
	{
		maximum = currentRelationElement.getAttribute(ATTR_MAXIMUM);

        minimum = currentRelationElement.getAttribute(ATTR_MINIMUM);
        parentSchema = currentRelationElement.getAttribute(ATTR_PARENT_SCHEMA);
        // An empty schema attribute falls back to the schema that is being parsed.
        if(parentSchema.equals(""))
        {
			parentSchema = currentSchema.getName();
		}

        childSchema= currentRelationElement.getAttribute(ATTR_CHILD_SCHEMA);
		if(childSchema.equals(""))
		{
			childSchema = currentSchema.getName();
		}

		parentType = currentRelationElement.getAttribute(ATTR_PARENT_TYPE);
		childType = currentRelationElement.getAttribute(ATTR_CHILD_TYPE);

		relationType = currentRelationElement.getAttribute(ATTR_RELATION_TYPE);

		maximum = currentRelationElement.getAttribute(ATTR_MAXIMUM);

        defaultChildCount = currentRelationElement.getAttribute(ATTR_DEFAULT_CHILD_COUNT);
        // Only the literal text "NULL" means up. Anything else, including "", means down, and an
        // empty value is rejected later, once the counts are checked.
        if(relationType.equals("NULL")){
			direction = "up";
		} else { // we have only up/down relations
			direction = "down";
                                isUp=false;
                }

        String name;
        // An up relation is named after its parent type, a down relation after its relationType.
        // The name is set before validation, so it remains even when false is returned.
        if(isUp)name=parentType;else name=relationType;
        this.setName(name);


		if(!maximum.equals("")) {
			try{
				maxi = Integer.parseInt(maximum);
                Log.write("Setting max attribute to " + maxi + " in Relation "+this.getName() + " for " + direction + " relation", "level=message");
			}
            catch(Exception e){
				Log.write("Invalid maximum attribute " + maximum + " in Relation ", "level=error");
				return false;
			}
		}

        if(!minimum.equals("")) {
			try{
				mini = Integer.parseInt(minimum);
                Log.write("Setting minimum attribute to " + mini+ " in Relation "+this.getName() + " for " + direction + " relation", "level=message");
            }
			catch(Exception e){
				Log.write("Invalid minimum attribute " + minimum + " in Relation ", "level=error");
				return false;
			}
		}
		// Example: minimum "3" and maximum "2" fails. Minimum absent and maximum "5" gives the
		// range 0..5.
		if(maxi <0||mini<0||maxi<mini){
			Log.write("Invalid maximum & minimum attribute in Relation "+this.getName(), "level=error");
			return false;
		}

                // if default child count is given, verify
                if(!defaultChildCount.equals("")){
                   try {
                     // Only checked, not stored. Example: with the range 0..5, "7" is rejected,
                     // and a non-numeric value lands in the same catch.
                     int nDefault=Integer.parseInt(defaultChildCount);
                      if (nDefault>maxi || nDefault<mini)
                         throw new Exception("Invalid defaultChildCount");
                   }catch(Exception e){
                     Log.write("Invalid defaultChildCount attribute "+defaultChildCount+" in Relation ", "level=error");
	            return false;
                   }
		}

                ForeignKey foreignKey=null;
                if(isUp){
                        foreignKey=new ForeignKey();
                        Schema cSchema=null;
                        // A parent schema other than the current one is looked up in the
                        // SchemaTable singleton.
                        if (!parentSchema.equals("")) {
                          if (!parentSchema.equals(currentSchema.getName()))
                                  cSchema=SchemaTable.getInstance().get(parentSchema);
                          else cSchema=currentSchema;
                        } else
                          cSchema=currentSchema;

                        foreignKey.schemaName=cSchema.getName();
                        foreignKey.structureName=parentType;

                        // populate foreignkey with the textstring pointing to the parent
                        if (foreignKey.structureName.equals("")){
                           return false;
                        }
        							// The first property is a TextString named after the parent
        							// type, which carries the reference to the parent.
        							PropertyInfo pInfo = AbstractProperty
                                     .createValidPropertyInfo(foreignKey.structureName,"TextString",1,
                                     true,null,null,null);
								TextString textStringProp = new TextString(pInfo);
								textStringProp.setParentPC(foreignKey);
								foreignKey.appendProperty(textStringProp);

                        // populate foreignkey with the referencedStructure class id
                                        Property pKey=cSchema.getStructureTemplate(foreignKey.structureName).getPrimaryKey().getProperty();
                                        StringBuffer sb = new StringBuffer(foreignKey.structureName);
                                        String idFromRef = pKey.getPropertyInfo().getName();
                                        sb.append(idFromRef);
                        pInfo = AbstractProperty.createValidPropertyInfo(sb.toString(),pKey.getPropertyInfo().getType(),1,
                              true, null,null,null);
                                        Property newProperty = null;
                                        String refTypeProperty ="";
                                        Class[]aParamTypes = {PropertyInfo.class};
                                        Object[] params = {pInfo};
                                        try
                                        {
                                                String propType = pInfo.getType();
                                                // The type name is resolved to a class in this
                                                // package that has a PropertyInfo constructor. On
                                                // any reflection failure, only a stack trace is
                                                // printed and the foreign key is appended with just
                                                // the TextString.
                                                Class propertyClass = Class.forName("com.jalririx.tc.core.pcm." + propType);
                                                Constructor propConstructor = propertyClass.getConstructor(aParamTypes);
                                                newProperty = (Property)propConstructor.newInstance(params);
                                                newProperty.setParentPC(foreignKey);
                                                foreignKey.appendProperty(newProperty);
                                        }
                                        catch(Exception e)
                                        {
                                                e.printStackTrace();
                                        }
                        appendPropertyContainer(foreignKey);

                } else { // down -> creating foreignKeyTemplate for the relation type
                        // A down relation holds a template keyed by relationType instead of a
                        // concrete parent reference.
                        ForeignKeyTemplate fkt = new ForeignKeyTemplate();
                        fkt.relationType=relationType; // same as relation type
                        if (relationType.equals("")){
                           return false;
                        }
                        PropertyInfo pInfo = AbstractProperty
                                     .createValidPropertyInfo(relationType,"TextString",1,
                                     true,"","","");
                        TextString textStringProp = new TextString(pInfo);
                        textStringProp.setParentPC(fkt);
                        fkt.appendProperty(textStringProp);

                        // The id property is named relationType plus "Id" and is an Int64s.
                        PropertyInfo idInfo = AbstractProperty
                                     .createValidPropertyInfo(relationType + "Id","Int64s",1,
                                     true,"0","0",null);
                        Int64s idProp = new Int64s(idInfo);
                        idProp.setParentPC(fkt);
                        fkt.appendProperty(idProp);
                        appendPropertyContainer(fkt);
                }
		return true;
	}

        /**
         * Bounds come from the minimum and maximum attributes, or stay at the defaults 0 and
         * Integer.MAX_VALUE.
         */
        public  int    getMinCardinality(){return mini;}
	public  int    getMaxCardinality(){return maxi;}


	static Class class$(String className)
	{
			try
			{
				// A missing class becomes NoClassDefFoundError, an unchecked Error, so callers
				// need no catch.
				return java.lang.Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
	}
}
