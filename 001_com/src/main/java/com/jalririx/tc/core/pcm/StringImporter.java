/*
 * Parses a bracketed text expression into a tree of property containers. importString walks the
 * input: extractPCString cuts out the text up to each bracket, and translateStringToPC turns each
 * segment into a container and sets its properties from name=value pairs. translateStringToPC
 * relies on processPCExpr, which either creates a container by name in a schema or resolves a $
 * reference. The containers are held on a list used as a stack: a segment before a bracket pushes
 * one, an empty segment at a closing bracket pops the top and attaches it to the one below, and at
 * the end exactly one root must remain. The reference map and default schema name live on the
 * shared instance, and the map is cleared at the start and end of every import.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Class for importing the PCMs stored in the string
 * to memory.
 */
public class StringImporter {

    /**
     * Schema used for the first container: it is the text before the first space or bracket, or,
     * when that is empty, the first token of the first segment.
     */
    private String defaultSchemaName;
    /**
     * Maps each $ reference to the container it was bound to, so a later segment can refer to the
     * same container; it is cleared per import, so references only resolve within one input
     * string.
     */
    private Map pcReferenceMap;
    /**
     * Created on the first getInstance call, after which that one object, with its reference map
     * and default schema, serves every getInstance caller.
     */
    private static StringImporter singleton = null;

    StringImporter(){
        defaultSchemaName = null;
        pcReferenceMap = new HashMap();
    }

    /**
    *This will return us the single instance of StringImporter.
    */
    public static StringImporter getInstance() {
        if (singleton == null) {
            singleton = new StringImporter();
        }
        return singleton;
    }

    /**
     * Method to parse the input string expression and generate PCs
     * @param input input string
     * @param instanceId instance id for the schema
     * @return PC
     */
    public PropertyContainer importString(String input, int instanceId) {

        pcReferenceMap.clear();
        List resultList = new ArrayList();
        PropertyContainer returnedPCNew;
        StringBuffer _returnString = new StringBuffer();
        int indexLength, index = 0;
        indexLength = input.length();
        int missedLevels = 0;
        while (index < (indexLength-1) ) {
            // Look for first occurrence of ' ' or '('
            char chr;
            // Collects the leading schema name up to the first space or opening bracket.
            while (input.charAt(index) != ' ' && input.charAt(index) != '(' && index < indexLength) {
                chr = input.charAt(index);
                _returnString.append(chr);
                index++;
            }
            // A space is stepped over, but an opening bracket is left in place because
            // extractPCString advances before it reads.
            if (input.charAt(index) != '(') {
                index++;
            }

            // With no prefix, the schema comes from the first segment in translateStringToPC.
            if (_returnString.length() != 0) {
                defaultSchemaName = _returnString.toString();
            } else {
                defaultSchemaName = null;
            }

            // Each pass consumes one segment. For "S(Aa(Bb))", "Aa" is pushed, then "Bb" is
            // created in Aa's schema and pushed, then the empty text before the first ')' pops Bb
            // onto Aa, and the final ')' ends the loop with Aa as the only entry.
            while (index < (indexLength-1)) {
                _returnString = new StringBuffer();
                index = extractPCString(input, _returnString, index);
                // Two opening brackets in a row yield "null", which marks a level whose container
                // is not named and is rebuilt later from the template hierarchy.
                if (_returnString.toString().equals("null")) {
                    missedLevels++;
                    continue;
                }
                // Text of two or more characters is a container segment; anything shorter is
                // handled as a closing bracket.
                if (_returnString.length() > 1) {
                    String defaultParentSchemaName = null;
                    // Without a default schema, the segment's first token must name the schema,
                    // which translateStringToPC then records.
                    if (defaultSchemaName == null) {
                        returnedPCNew = translateStringToPC(_returnString.toString(), defaultSchemaName, instanceId);
                        defaultParentSchemaName = defaultSchemaName;
                    } else {
                        defaultParentSchemaName = defaultSchemaName;
                        // A nested segment uses the schema of the container on top of the list, so
                        // children resolve in their parent's schema.
                        if (resultList.size() > 0) {
                            defaultParentSchemaName = ((PropertyContainer) resultList.get(resultList.size() - 1)).getStructureTemplate().getSchema().getName();
                        }

                        returnedPCNew = translateStringToPC(_returnString.toString(), defaultParentSchemaName, instanceId);
                    }

                    if (returnedPCNew != null) {
                        // For each skipped level, the new container's template parents are walked
                        // upward and a generic structure of each is inserted at the front of the
                        // list, nearest ancestor first, so the outermost one ends up first.
                        if (missedLevels > 0) {
                            PropertyContainer tempPC = returnedPCNew.getStructureTemplate();
                            Schema objSchema = SchemaTable.getInstance().get(defaultParentSchemaName);
                            while (((tempPC = tempPC.getParent()) != null) && (missedLevels != 0)) {
                                missedLevels--;
                                PropertyContainer genericPC = objSchema.createStructure(tempPC.getName(), instanceId);
                                resultList.add(0, genericPC);
                            }
                            // Levels left over mean the template chain was shorter than the number
                            // of empty brackets.
                            if (missedLevels != 0) {
                                Log.write("All parents not defined ", "level=message");
                            }
                        }

                        resultList.add(returnedPCNew);
                    }
                } else {
                    // At a closing bracket, the top container is removed and appended as a child
                    // of the one beneath it.
                    if (resultList.size() >= 2) {
                        PropertyContainer obj1 = (PropertyContainer) resultList.get(resultList.size() - 2);
                        PropertyContainer obj2 = (PropertyContainer) resultList.get(resultList.size() - 1);
                        obj1.appendPropertyContainer(obj2);
                        resultList.remove(resultList.size() - 1);
                    } else {
                        Log.write("Default parent does not exist, Check input string ", "level=error");
                    }
                }
            }
        }
        pcReferenceMap.clear();
        // A well-formed input collapses to a single root; any other count is reported as a parse
        // error and gives null.
        if (resultList.size() != 1) {
            Log.write("Ill-formed input expression, Parsing error", "level=error");
            return null;
        } else {
            PropertyContainer returnPC = (PropertyContainer) resultList.get(0);
            return returnPC;
        }
    }

    /**
     * Method to extract the input string to form PCs
     * @param inputStr input string
     * @param returnStr output string
     * @param index starting position in input string
     * @return current position
     */
    private int extractPCString(String inputStr, StringBuffer returnStr, int index) {
        // Reading starts at index+1, so the character at index (the previous bracket or separator)
        // is skipped; the returned position is that of the bracket that stopped the scan, or the
        // last index.
        int inputStrLength = inputStr.length();
        while (index < (inputStrLength-1)) {

            index++;
            // A bracket escaped with a backslash belongs to a value: the bracket is kept, the
            // backslash dropped.
            if (inputStr.charAt(index) == '\\' && index < (inputStrLength-1)
                    && (inputStr.charAt(index+1) == '(' || inputStr.charAt(index+1) == ')')) {
                index++;
                returnStr.append(inputStr.charAt(index));
            } else if (inputStr.charAt(index) == '(') {
                // StringBuffer.append of a null String writes the letters "null", which
                // importString reads as an empty level.
                if (returnStr.length() == 0) {
                    returnStr.append((String) null);
                }
                break;
            } else if (inputStr.charAt(index) == ')') {
                // A closing bracket ends the segment with whatever was collected, often nothing,
                // which importString treats as a pop.
                break;
            } else {
                returnStr.append(inputStr.charAt(index));
            }
        }
        return index;
    }

    /**
     * Method to process the property container expression, which can be
     * $X or $X=Name or =Name or Name
     * @param input input string
     * @param internalSchemaName schema name
     * @param instanceId instance id for the schema
     * @return PropertyContainer PC object to which expr represents
     */
    private PropertyContainer processPCExpr(String input, String internalSchemaName, int instanceId) {
        PropertyContainer returnedPC = null;
        String pcReference = null;
        String pcName = null;
        // Splitting is on '='. A token starting with '$' is a reference and any other token is the
        // name, the last one winning: "$X=Name" creates Name and binds $X to it, "Name" or "=Name"
        // only creates it, and "$X" alone returns the container bound earlier, or null.
        StringTokenizer pcTokens = new StringTokenizer(input, "=", false);
        int pcTokensCount = pcTokens.countTokens();
        for (int i = 0; i < pcTokensCount; i++) {
            String pcToken = pcTokens.nextToken();
            pcToken = pcToken.trim();
            if (pcToken.indexOf('$') == 0) {
                pcReference = pcToken;
            } else {
                pcName = pcToken;
            }
        }
        if (pcName != null) {
            returnedPC = SchemaTable.getInstance().get(internalSchemaName).createStructure(pcName, instanceId);
        }
        if (returnedPC != null && pcReference != null) {
            pcReferenceMap.put(pcReference, returnedPC);
        }
        // The lookup happens only when no name was given, so a name always creates a new
        // container.
        if (returnedPC == null && pcReference != null) {
            returnedPC = (PropertyContainer) pcReferenceMap.get(pcReference);
        }
        return returnedPC;
    }

    /**
     * Method to translate input string to form PCs
     * @param inputStr input string
     * @param schemaName schema name
     * @param instanceId instance id for the Schema
     * @return PropertyContainer (PC) object
     */
    private PropertyContainer translateStringToPC(String inputStr, String schemaName, int instanceId) {
        // Fills the default only when none is set yet.
        if (defaultSchemaName == null) {
            defaultSchemaName = schemaName;
        }
        String propName = null;
        String propValue = null;
        String activeSchemaName = schemaName;
        // Splitting is on commas, and StringTokenizer drops the empty tokens that adjacent commas
        // would give. A token ending in a backslash is joined with the next one, the backslash
        // becoming a comma, so "Aa,note=a\,b" gives "Aa" and "note=a,b".
        StringTokenizer inputTokens = new StringTokenizer(inputStr, ",", false);
        List inputTokenList = new ArrayList();
        int inputTokensCount = inputTokens.countTokens();
        for (int i = 0; i < inputTokensCount; i++) {
            inputTokenList.add(inputTokens.nextToken());
        }

        List outputTokenList = new ArrayList();
        if (inputTokensCount > 0) {
            outputTokenList.add(((String) inputTokenList.get(0)).trim());
            int outputTokenIndex = 0;

            for (int i = 1; i < inputTokensCount; i++) {
                String nextToken = (String) inputTokenList.get(i);
                String currentOutputToken = (String) outputTokenList.get(outputTokenIndex);
                int currentOutputTokenLength = currentOutputToken.length();
                if (currentOutputToken.charAt(currentOutputTokenLength - 1) == '\\') {
                    StringBuffer sb = new StringBuffer(currentOutputToken);
                    sb.setCharAt(currentOutputTokenLength - 1, ',');
                    sb.append(nextToken);
                    outputTokenList.set(outputTokenIndex, sb.toString().trim());
                } else {
                    outputTokenList.add(nextToken.trim());
                    outputTokenIndex++;
                }
            }
        }

        PropertyContainer returnedVal = null;
        String pcName, propValString;
        if (outputTokenList.size() != 1) {
            int startIndex = 1;
            pcName = (String) outputTokenList.get(0);
            propValString = (String) outputTokenList.get(1);

            // If the second token is an assignment without '$', as in "Aa,x=5", the first token is
            // the container expression in the active schema and properties start at index 1.
            // Otherwise the first token is the schema, as in "Sch,Aa=$1,x=5", which creates Aa in
            // Sch, binds $1 and sets x from index 2.
            if ((propValString.indexOf('=') >= 0) && (propValString.indexOf('$') < 0)) {
                pcName = activeSchemaName;
                propValString = (String) outputTokenList.get(0);
            } else {
                startIndex = 2;
                if (defaultSchemaName == null) {
                    defaultSchemaName = pcName;
                }
            }

            returnedVal = processPCExpr(propValString, pcName, instanceId);

            for (int ctr = startIndex; ctr < outputTokenList.size(); ctr++) {
                pcName = (String) outputTokenList.get(ctr);
                StringBuffer propNameSb = new StringBuffer();
                StringBuffer propValueSb = new StringBuffer();
                boolean nextIsValue = true;
                int pcNameLength = pcName.length();
                // Characters before the '=' form the property name and those after it the value;
                // the '=' itself is stepped over.
                for (int index = 0; index < pcNameLength; index++) {
                    if (pcName.charAt(index) == '=') {
                        nextIsValue = false;
                        index++;
                    }
                    if (nextIsValue == true && index < pcNameLength) {
                        propNameSb.append(pcName.charAt(index));
                    } else if (nextIsValue == false && index < pcNameLength) {
                        propValueSb.append(pcName.charAt(index));
                    }
                }
                propName = propNameSb.toString();
                propValue = propValueSb.toString();

                // Each pair is applied to the container built from the expression token.
                returnedVal.getProperty(propName).setArrayValue(propValue);
            }
        } else {
            // A single token is only a container expression in the active schema, such as "Aa" or
            // "$1".
            pcName = (String) outputTokenList.get(0);
            returnedVal = processPCExpr(pcName, activeSchemaName, instanceId);
        }

        return returnedVal;
    }
}
