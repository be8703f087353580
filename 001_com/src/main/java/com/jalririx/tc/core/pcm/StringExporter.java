package com.jalririx.tc.core.pcm;

import java.util.Iterator;

/* Export uses recursion over PC hierarchies tree.
First, it takes name of schema which owns passed root container. Second, recursive
function starts to execute and does following things: 1) if current node has 
chldren it builds one-lined string where first part is list of properties
(name-value pairs) and then list of children seperated by parenthesizes. If child is from other schema the
name of its Schema is written too.
2) if current node does not have children then it exports its properties and returns exported string
*/

public class StringExporter {

	/**
	 * One shared instance. Each export call resets outBuffer and defaultSchemaName, so calls must
	 * not overlap.
	 */
	private static StringExporter singleton = null;
	StringBuffer outBuffer = new StringBuffer();
	private String defaultSchemaName = null;
				
    StringExporter(){
    
    }
    public static StringExporter getInstance(){
        if(singleton == null) singleton = new StringExporter();
        return singleton;
    }
    
    public String export(PropertyContainer pc){
    	outBuffer = new StringBuffer();
    	defaultSchemaName = pc.getStructureTemplate().getSchema().getName();
    	outBuffer.append(this.defaultSchemaName);
    	int caseNumber = 0;
    	pc.getStructureTemplate();
    	if(caseNumber != 0) outBuffer.append(" ");
    	for(int i=0; i<caseNumber; i++) outBuffer.append("(");
    	// Output is the schema name followed by nested groups. For example, schema S with root
    	// Port named p1 and one child Stream without properties gives "S (Port, name=p1
    	// (Stream))".
    	exportRecursively(pc, caseNumber);    	
    	for(int i=0; i<caseNumber; i++) outBuffer.append(")");
        return outBuffer.toString();
    }
    
    private void exportRecursively(PropertyContainer current, int caseNumber){
    	Iterator contIter = current.getContainerIterator();
    	outBuffer.append(exportOnePC(current, caseNumber));
    	while(contIter.hasNext()){
    		PropertyContainer pc = (PropertyContainer)contIter.next();
    		exportRecursively(pc,0);
    	}    

        // The group is closed after the children, so each group encloses its descendants.
        outBuffer.append(")");
    } 
     
     
     
    private String exportOnePC(PropertyContainer current, int type)
    {	    	 	    	
    	 StringBuffer propString = null;
    	 if(type == 0) propString = new StringBuffer(" (");
    	 else propString = new StringBuffer("(");
    	 String propValuePairs = null; 
    	 //Getting all properties of current PC. Putting to the list is done by inner function. 	               
		 propValuePairs = this.getPropValuePairs(current);
    	 
		 if(propValuePairs.length() == 0){
			 propString.append(getContaierType(current));
		 }else{
			 propString.append(getContaierType(current)).append(", ").append(propValuePairs);
		 }
    	 return propString.toString();
     }
    
     
     private String getPropValuePairs(PropertyContainer pc){
    	 Iterator propIter = pc.getNonDefaultPropertyIterator();    	
    	 StringBuffer propString = new StringBuffer();
    	 while(propIter.hasNext()){
    		 Property temp = (Property) propIter.next();
    		 if(temp != null)
    			 propString.append(temp.getPropertyInfo().getName()).append("=")
    		 .append(checkForCommas(temp.getValue())).append(", ");
    	 }
    	// The primary key is added after the non-default properties, and only when the key is
    	// named "name".
    	if(pc.getPrimaryKey().getKeyName().equals("name")){
    		Property key = pc.getPrimaryKey().getProperty();
    		propString.append(key.getPropertyInfo().getName()).append("=").append(checkForCommas(key.getValue())).append(", ");
    	}
    	 // Every pair ends with ", ", so this drops the last comma and trim drops the trailing
    	 // space.
    	 if(propString.length()>0)
    		 propString.deleteCharAt(propString.length()-2);
    	 return propString.toString().trim();
     	}
    
     private String getContaierType(PropertyContainer current){
    	 PropertyContainer parent = current.getParent();
    	 String type = null;
    	 String currentSchema = current.getStructureTemplate().getSchema().getName();
    	// A container is prefixed with its schema name when that differs from its parent's. The
    	// root is compared with defaultSchemaName, which is its own schema, so it is never
    	// prefixed.
    	if (parent!=null){
    		if(!currentSchema.equals(parent.getStructureTemplate().getSchema().getName()))
    			type = currentSchema.concat(", ").concat(current.getStructureTemplate().getName());
    		else
        	 	type = current.getStructureTemplate().getName();
    		
    	}else{
    		if(currentSchema.equals(defaultSchemaName))
    			type = current.getStructureTemplate().getName();
    		else type = currentSchema.concat(", ").concat(current.getStructureTemplate().getName());
    	}
    	 
    	 return type;
     }
    
     /**
      * Each comma or bracket in a value is preceded by a backslash, so a,b becomes a\,b and
      * (a) becomes \(a\).
      */
     private String checkForCommas(String value){
    	 char [] val = value.toCharArray();
    	 StringBuffer checkedVal = new StringBuffer();
    	 for(int h = 0; h<value.length(); h++){
    		 char c = val[h];
    		 if(c == ',' || c == '(' || c == ')')  checkedVal.append('\\');
    	 	checkedVal.append(c);
    	 } 
    	 return checkedVal.toString();
     }
     
}
