package com.jalririx.tc.core.tools;

import com.jalririx.tc.core.log.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * CApiGen : A tool to generate the C Api and header file for the java api
 *           defined in the Api.java file
 *
 */
public class CApiGen {
    static String JWRAPPER_FILE       = "Api.java";
    static String HEADER_FILE         = "testcenter.h";
    static String TC_CONSTANTS_FILE  = "TCconstant.h";
    static String NATIVE_HANDLE_EVENT_FILE = "handleEvent.h";
    static String NATIVE_API_FUNCTION_FILE = "doFunction.h";
    static String EXPORT_DEF_FILE     = "tc.def";
    static String DLL_FILE            = "tc.dll";
    static String TC_EVENT_LISTENER   = "TCEventListener";
    static String REGISTRATION        = "Registration";      // Returned whenever the TCEventListener  java datatype is expected

    static String CAPI_FILE           = "testcenter.c";
    final static String CLASS_NAME    = "com.jalririx.tc.core.api.Api";
    static HashMap signatureMap       = new HashMap(25);     // used to map java argument_type to JNI signature
    static HashMap jniTypeMap         = new HashMap(25);     // used to map C argument_type to JNI_type
    static HashMap javaCMap           = new HashMap(25);
    static HashMap javaTypeMap        = new HashMap(25);     // used to map java argument_type to java type name
    static HashMap exportDef          = new HashMap(25);     // contains exported function name
    static HashMap methodCallbackFuncMap     = new HashMap(25);  // maps a method name to the name of its callback argument
    static HashMap methodCallbackFuncTypeMap = new HashMap(25);  // maps a method name to the C type of its callback argument
    static boolean init = false;

   /**
    *  Data types declared in the header file. Each class name is mapped to
    *  the name with "Handle" appended, e.g. "Controller" is declared as
    *  "ControllerHandle".
    */
    static HashMap typedef = new HashMap();

    final static String HANDLE = "Handle";

    /**
     * Vector holding the C prototype declarations of the generated functions
     */
    static Vector cMethodProtoType = new Vector();

    /**
     * Names and parameter names of the functions written to the JACL interface
     */
    static List jaclFunctions = new LinkedList();
    static List jaclFunctionParameters = new LinkedList();

    /**
     * Vector holding the prototypes of the utility functions
     * like freeHandle, freeString, etc
     */
    static Vector cUtilityProtoType = new Vector();

    /**
     * To store the jni method signature for each method, by index
     */
    static Vector jniSignatures = new Vector();
    // Contents of the java wrapper file
    static String apiFile;

    /* Functions whose C code is written by hand instead of being generated
     */
    static List hardCodedMethodNamesList = new ArrayList(2);
    static Map hardCodedMethodNameProtoTypeMap = new HashMap(3);
    static Map hardCodedMethodNameBodyMap  = new HashMap(3);

    /* If a new data type is needed by any of the hard coded API's then the name of the same
     * should be added to newDataTypesInTCHFile
     */
    static List newDataTypesInTCHFile = new ArrayList(3);
    Method method;
    int index;
    String returnTypeCast;
    String methodName;
    String jniSignature;
    String cReturnType;
    String cArgList;
    String cSignature;
    Class[] argClassList;
    Class returnClassType;
    HashMap javaCArgMap = new HashMap();
    String jReturn;
    // to store the name of argument which is of string data type
    List strArgsList = new LinkedList();
    // storage of java data-type corresponding C data-type
    String[][] javaToCArray;
    // 2 d array to store argument type and var name
    String[][] typeVarArrayAPI;
    
    public CApiGen (Method method, int index) {
        // One time init of the variables can be done here.
        if (!init) {
            initialize();
        }
	this.index = index;
	this.method = method;
	methodName = method.getName();
	exportDef.put(methodName, methodName);

	// Creating the return Type
	returnClassType = this.method.getReturnType();
	jReturn = modifyToJavaType(returnClassType);

	// Creating the list of argument to be initialized
	argClassList = this.method.getParameterTypes();
	javaToCArray = new String[argClassList.length][2];
	typeVarArrayAPI = new String[argClassList.length][2];
	initArgsArray();

	// storing the jni signature for the java method
	jniSignature = new StringBuffer().append(getArgList(this.method))
		.append(getReturnType(this.method)).toString();
	jniSignatures.add(jniSignature);
	// Get C return type
	cReturnType = getCReturnType();
	// Creating the argument list of function
	cArgList = getCArgList();
	// Signature of function
	cSignature = new String("TC_EXPORT ").concat(cReturnType).concat(
		new String(" ")).concat("STDCALL ")
		.concat(methodName).concat(new String(" ")).concat(cArgList)
		.concat(new String(";"));
	// Add this function in vector containing prototype of all the methods
	cMethodProtoType.add(cSignature);
        // Add this funciton to JACL
        jaclFunctions.add(methodName);
        List argNames = new LinkedList();
        for (int i = 0; i < javaToCArray.length; i++) {
            argNames.add(typeVarArrayAPI[i][1]);
        }
        // Add functions argument to JACL
        jaclFunctionParameters.add(argNames);
    }

    /**
     * Returns the JNI signature of the method's return type, e.g. Z for
     * boolean or Ljava/lang/String; for String.
     * 
     * @return
     */
    public String getReturnType (Method method) {
	methodName = method.getName();
	String returnCType="";
        String typeName = this.returnClassType.getName();
        if (signatureMap.containsKey(typeName)) {
            returnCType = (String) signatureMap.get(typeName);
        } else {
            returnCType = modifyType(typeName);
        }
        return returnCType;
    }

    /**
     * Calculates the JNI signature of the Java argument list.
     * 
     * @return
     */
    public String getArgList (Method method) {
	String argList = "";
	String argType = "";

	for (int i = 0; i < argClassList.length; i++) {
	    argType = argClassList[i].getName();
	    if (signatureMap.containsKey(argType)) {
		argList = argList.concat((String) signatureMap.get(argType));
	    } else {
	        argType = modifyType(argType);
	        argList = argList.concat(argType);                    
            }	
	}
	argList = new String("(").concat(argList).concat(new String(")"));
	return argList;
    }

    /**
     * Utility method to modify type , add 'L' and ';' for group of object,
     * e.g. Ljava/lang/String;
     * 
     * @param type
     * @return
     */
    public String modifyType (String type) {
	StringBuffer buff = new StringBuffer(type);
	for (int i = 0; i < buff.length(); i++) {
	    if (buff.charAt(i) == '.') {
		buff.setCharAt(i, '/');
            } else {
                continue;
	    }
	}
        if (buff.charAt(0) == '[') {
            return new String(buff);
        } else {
            return new String("L").concat(new String(buff)).concat(";");
        }
    }

    /**
     * Initialization of global data structures
     */
    public void initialize () {
	init = true;
	signatureMap.put("byte", "B");
	signatureMap.put("char", "C");
	signatureMap.put("double", "D");
	signatureMap.put("float", "F");
	signatureMap.put("int", "I");
	signatureMap.put("long", "J");
	signatureMap.put("short", "S");
	signatureMap.put("void", "V");
	signatureMap.put("boolean", "Z");
	signatureMap.put("[B", "[B"); // byte array
	signatureMap.put("[C", "[C"); // char array
	signatureMap.put("[D", "[D"); // double array
	signatureMap.put("[F", "[F"); // float array
	signatureMap.put("[I", "[I"); // integer array
	signatureMap.put("[J", "[J"); // long array
	signatureMap.put("[S", "[S"); // short array
	signatureMap.put("[Z", "[Z"); // boolean array

	jniTypeMap.put("byte", "(jbyte)");
	jniTypeMap.put("short", "(jshort)");
	jniTypeMap.put("int", "(jint)");
	jniTypeMap.put("long", "(jlong)");
	jniTypeMap.put("float", "(jfloat)");
	jniTypeMap.put("double", "(jdouble)");
	jniTypeMap.put("char", "(jchar)");
	jniTypeMap.put("bool", "(jboolean)");
	jniTypeMap.put("void", null);
	jniTypeMap.put("byte*", "(jbyteArray)");
	jniTypeMap.put("char*", "(jstring)");
	jniTypeMap.put("double*", "(jdoubleArray)");
	jniTypeMap.put("float*", "(jfloatArray)");
	jniTypeMap.put("int*", "(jintArray)");
	jniTypeMap.put("short*", "(jshortArray)");
	jniTypeMap.put("long*", "(jlongArray)");
	jniTypeMap.put("bool*", "(jbooleanArray)");
	jniTypeMap.put("SLEbool", "(jboolean)");
	jniTypeMap.put("SLEbool*", "(jbooleanArray)");

	// java-C mapper.
	javaCMap.put("byte", "byte");
	javaCMap.put("char", "char");
	javaCMap.put("double", "double");
	javaCMap.put("float", "float");
	javaCMap.put("int", "int");
	javaCMap.put("long", "long");
	javaCMap.put("short", "short");
	javaCMap.put("void", "void");
	javaCMap.put("boolean", "SLEbool");
	javaCMap.put("[B", "byte*");
	javaCMap.put("[C", "char*");
	javaCMap.put("[D", "double*");
	javaCMap.put("[F", "float*");
	javaCMap.put("[I", "int*");
	javaCMap.put("[S", "short*");
	javaCMap.put("[J", "long*");
	javaCMap.put("[Z", "SLEbool*");

	// java type name mapper.
	javaTypeMap.put("byte", "byte");
	javaTypeMap.put("char", "char");
	javaTypeMap.put("double", "double");
	javaTypeMap.put("float", "float");
	javaTypeMap.put("int", "int");
	javaTypeMap.put("long", "long");
	javaTypeMap.put("short", "short");
	javaTypeMap.put("void", "void");
	javaTypeMap.put("boolean", "boolean");
	javaTypeMap.put("[B", "byte[]");
	javaTypeMap.put("[C", "char[]");
	javaTypeMap.put("[D", "double[]");
	javaTypeMap.put("[F", "float[]");
	javaTypeMap.put("[I", "int[]");
	javaTypeMap.put("[J", "long[]");
	javaTypeMap.put("[S", "short[]");
	javaTypeMap.put("[Z", "boolean[]");

        // Reading the java file in the form of String for parsing method names as above
        try (BufferedReader br = new BufferedReader (new FileReader(JWRAPPER_FILE))) {
            apiFile = "";  // allocating space to global-String
            while (br.ready()) {
                String readLine = br.readLine();
                if (readLine != null) {
                    apiFile = apiFile.concat(readLine);
                } else {
                    continue ;
                }
            }
        } catch (Exception e) {
            Log.write("Error while reading the java Wrapper file " + JWRAPPER_FILE + " "+ e.getMessage(), "level=error");
            System.exit(1);
        }

        /*
         * Extracting the multiline String between the start and end markers for methodname and callback-function name
         */
        String startMarker = "<MethodName CallbackFunction Mapping>";
        String endMarker = "</MethodName CallbackFunction Mapping>";
        String callback = "";
        int count = 0;  // end index of the mapping text within callback
        int methodsLen = apiFile.length();
        int i = 0;
        while (i < methodsLen) {
            // startsWith at an offset: a substring per position would copy the file each time
            if (!apiFile.startsWith(startMarker, i)) {
                i = i + 1;
                continue;
            }
            callback = apiFile.substring(i);
            while (!apiFile.startsWith(endMarker, i) && i < methodsLen) {
                i = i + 1;
                count = count + 1;
            }
            break;
        }
        /* the callbacks string is ready */
        callback = callback.substring(startMarker.length(), count);

        // Bringing in the map and populating it for filling read callbacks parsed from string above.
        StringTokenizer st = new StringTokenizer(callback, ",", false);
        String line  = null;
        while (st.hasMoreTokens()) {
            line = st.nextToken();
            StringTokenizer stToken = new StringTokenizer(line, " ", false);
            if (stToken.countTokens() != 3) {
                // entries not in the form (method callback type) are skipped
                continue;
            }
            while (stToken.hasMoreTokens()) {
                String methodName = stToken.nextToken();
                String callbackName = stToken.nextToken();
                String callbackStructureName = stToken.nextToken();
                methodCallbackFuncMap.put(methodName, callbackName);
                methodCallbackFuncTypeMap.put(methodName, callbackStructureName);
            }

        } // while ends
   }

    /**
     * Returns  the C equivalent return type.
     * 
     * @return
     */
    public String getCReturnType () {
	return getCReturnType(returnClassType);
    }

    /**
     * Returns the C equivalent return type
     * 
     * @param c
     * @return
     */
    public String getCReturnType (Class c) {
	String cReturnType = "";
	int isArray = 0;  // 0 means not an array so far.
	String str = c.getName();
	if (str.charAt(0) == '[') {
	    isArray = 1;
	}
        if (javaCMap.containsKey(str)) {
            cReturnType = (String) javaCMap.get(str);
        } else {
            StringTokenizer st = new StringTokenizer(str, ".", false);
            String substring = ""; //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                substring = st.nextToken();
            }
            substring = substring.replace(';', ' ').trim();
            if (substring.equals("String")) {
                cReturnType = "char*";
            } else {
               if (substring.equals(TC_EVENT_LISTENER)) {
                   // listeners are exposed as registrations
                   substring = REGISTRATION;
               }

               if (!typedef.containsKey(substring)) {
                   typedef.put(substring, substring.concat(HANDLE));
               }
               cReturnType = substring.concat(HANDLE);
            } 

            if (isArray == 1) {
               cReturnType = cReturnType.concat(new String("*"));
            }
        }
        return cReturnType;
    }

    /**
     * Generates C argument list.
     * 
     * @return
     */
    public String getCArgList () {
	String argList = "";
	String cType = "";  // denotes C equivalent of java datatype
	String javaType = "";  // Denotes java type name of an java variable

	// prepares the java argument list
	if (argClassList.length > 0) {
	    for (int i = 0; i < argClassList.length; i++) {
		String aClassType = argClassList[i].getName();
		cType = getCReturnType(argClassList[i]);
		javaType = modifyToJavaType(argClassList[i]);
		// adding java data type to first index of array
		javaToCArray[i][0] = javaType;
		// adding C -type to second index of array corressponding java data type
		javaToCArray[i][1] = cType;
	    }
	} else {
	    return "()";
	}

	// checking if sz of the 2 arrays are equal
	if (javaToCArray.length != typeVarArrayAPI.length) {
	    Log
		    .write(
			    "Method getCArgList(), Number of Arguments mismatch",
			    "level=error");
	    Log.write("File & Method name = " + JWRAPPER_FILE + " & " + methodName,
	    	"level=error");
	    System.exit(1);
	}

	for (int i = 0; i < javaToCArray.length; i++) {
	    String temp1 = javaToCArray[i][0];
	    String temp2 = typeVarArrayAPI[i][0];
	    // check if datatypes are equal
	    if (temp1.equals(temp2)) {
		// If the current type is a String then add its variable name to list of String's
		if (javaToCArray[i][1].equals ("char*")) {
		   strArgsList.add(typeVarArrayAPI[i][1]);
 		}
		argList = argList.concat(javaToCArray[i][1]).concat(" ").concat(
			typeVarArrayAPI[i][1]).concat(", ");
	    } else {
		Log.write("Method getCArgList(), Java To C Type mismatch",
			"level=error");
		Log.write(
			"File & Method name = " + JWRAPPER_FILE + " & "
				+ methodName, "level=error");
		System.exit(1);
	    }
	}

	if (argList.length() > 2) {
	    argList = argList.substring(0, argList.length() - 2);
	}

	argList = new String("(").concat(argList).concat(new String(")"));
	return argList;
    }

    /**
     * Registers the functions whose C code is written by hand.
     */
    public static void initHardCodedMethods () {
	// For method writeRawCommand
	String methodName = "writeRawCommand";
	String protoType = "TC_EXPORT int STDCALL writeRawCommand (ControllerHandle pcController, char* strCommand, int length, int nResponses, int nSlotNumber);\n";
	String body = "TC_EXPORT int STDCALL writeRawCommand (ControllerHandle pcController, char* strCommand, int length, int nResponses, int nSlotNumber) {\n" +
		"    JNIEnv* env = GetJNIEnv();\n" +
		"    jint returnValue = -1;\n" +
		"    if (length<=0 || strCommand==NULL || length > (*env)->GetArrayLength(env, jbArray)) {\n" +
		"        printf(\"IllegalArgument in method writeRawCommand, returning sr. No = -1\\n\");\n" +
		"        return returnValue;\n" +
		"    }\n" +
		"    (*env)->SetByteArrayRegion(env, jbArray, (jint) 0, (jint) length, strCommand);\n" +
		"    if (clazz != 0) {\n" +
		"        jmethodID mid = (*env)->GetStaticMethodID(env, clazz, \"writeRawCommand\",\"(Lcom/jalririx/tc/core/cmq/Controller;[BIII)I\");\n" +
		"        if (mid !=0) {\n" +
		"            returnValue = (jint) (*env)->CallStaticIntMethod(env, clazz, mid,(jobject) pcController, jbArray, length, (jint) nResponses, nSlotNumber );\n" +
		"            if ((*env)->ExceptionOccurred(env) != NULL) {\n" +
		"                printf(\"Following unhandled java exception occurred in function writeRawCommand \\n\");\n" +
		"                (*env)->ExceptionDescribe(env);\n" +
		"                (*env)->ExceptionClear(env);\n" +
		"            }\n" +
		"        } else {\n" +
		"            printf(\"%s\\n\",\"Could not find method writeRawCommand\");\n" +
		"        }\n" +
		"    } else {\n" +
		"        printf(\"%s\\n\",\"Could not find Class com.jalririx.tc.core.api.Api in method writeRawCommand\");\n" +
		"    }\n" +
		"    return returnValue;\n" +
		"}\n";
                
	hardCodedMethodNamesList.add(methodName);
	hardCodedMethodNameProtoTypeMap.put(methodName, protoType);
	hardCodedMethodNameBodyMap.put(methodName, body);

	// For method readRawCommand
	methodName = "readRawCommand";
	protoType = "TC_EXPORT void STDCALL readRawCommand (ControllerHandle pcController, int srNo, struct TCMessage* message);\n";
	body = "TC_EXPORT void STDCALL readRawCommand (ControllerHandle pcController, int srNo, struct TCMessage* message) {\n" +
		"    JNIEnv* env = GetJNIEnv();\n" +
		"    jbyteArray jbArray = NULL;\n" +
		"    jint sz;\n" +
		"    jbyte* jcArray;\n" +
                "\n" +
		"    if (message==NULL) {\n" +
		"        printf(\"Input structure TCMessage is NULL\\n\");\n" +
		"        return;\n" +
		"    }\n" +
		"    if (clazz != 0) {\n" +
		"        jmethodID mid = (*env)->GetStaticMethodID(env, clazz, \"readRawCommand\",\"(Lcom/jalririx/tc/core/cmq/Controller;I)[B\");\n" +
		"        if (mid !=0) {\n" +
		"            jbArray = (jbyteArray) (*env)->CallStaticObjectMethod(env, clazz, mid,(jobject) pcController, (jint) srNo );\n" +
		"            sz = (*env)->GetArrayLength(env, jbArray);\n" +
		"            if (sz == 0) {\n" +
		"                message->length=0;\n" +
		"                message->mesg=NULL;\n" +
		"                return;\n" +
		"            }\n" +
		"            jcArray = (jbyte*) malloc(sz*sizeof(jchar));\n" +
		"            (*env)->GetByteArrayRegion(env, jbArray, (jint) 0, sz, jcArray);\n" +
		"            message->length=(int) sz;\n" +
		"            message->mesg=(char*) jcArray;\n" +
		"            if ((*env)->ExceptionOccurred(env) != NULL) {\n" +
		"                printf(\"Following unhandled java exception occurred in function readRawCommand \\n\");\n" +
		"                (*env)->ExceptionDescribe(env);\n" +
		"                (*env)->ExceptionClear(env);\n" +
		"            }\n" +
		"        } else {\n" +
		"            printf(\"%s\\n\",\"Could not find method readRawCommand\");\n" +
		"        }\n" +
		"    } else {\n" +
		"        printf(\"%s\\n\",\"Could not find Class com.jalririx.tc.core.api.Api in method readRawCommand\");\n" +
		"    }\n" +
		"    (*env)->DeleteLocalRef(env, jbArray);\n" +
                "    return;\n" +
		"}\n";

	hardCodedMethodNamesList.add(methodName);
	hardCodedMethodNameProtoTypeMap.put(methodName, protoType);
	hardCodedMethodNameBodyMap.put(methodName, body);

	// For method enableRemoteDebug
	methodName = "enableRemoteDebug";
	protoType = "TC_EXPORT int STDCALL enableRemoteDebug ();\n";
	body = "TC_EXPORT int STDCALL enableRemoteDebug() {remoteDebug=1;return 0;}\n";
	hardCodedMethodNamesList.add(methodName);
	hardCodedMethodNameProtoTypeMap.put(methodName, protoType);
	hardCodedMethodNameBodyMap.put(methodName, body);

	// For method setOptionString
	methodName = "setOptionString";
	protoType = "TC_EXPORT int STDCALL setOptionString(char *pszOption);\n";
	body = "TC_EXPORT int STDCALL setOptionString(char *pszOption) {\n" +
		"    if (pszOption == NULL || strlen(pszOption) >= sizeof(userOptionString)) {\n" +
		"        return -1;\n" +
		"    }\n" +
		"    strcpy(userOptionString, pszOption);\n    return 0;\n}\n";
	hardCodedMethodNamesList.add(methodName);
	hardCodedMethodNameProtoTypeMap.put(methodName, protoType);
	hardCodedMethodNameBodyMap.put(methodName, body);

    }

    public static void initNewDataTypesForHFile() {
	String dataType = "struct TCMessage {\n" +
		"    int length;\n" +
		"    char* mesg;\n" +
		"};\n";
        newDataTypesInTCHFile.add(dataType);
    }

    /**
     * Generates the Header file on the basis of all the Api data types, Api
     * header information, hard coded functions present and the export
     * information
     */
    public static void makeHFile() {
	try {
            // header file structure information and definition
	    String cHandle = "typedef void* TCObject;\n#define SLEbool int\n#define FALSE 0\n#define TRUE 1\n";
            String headerInfo =        "#ifndef _TC_TESTCENTER_H\n" +
                                       "#define _TC_TESTCENTER_H\n\n" +
                                       "#ifdef _WIN32\n" +
                                       "#ifdef TC_EXPORTS\n" +
                                       "#define TC_EXPORT __declspec(dllexport)\n" +
                                       "#else\n" +
                                       "#define TC_EXPORT __declspec(dllimport)\n" +
                                       "#endif\n" +
                                       "#define STDCALL __stdcall\n" +
                                       "#else\n" +
                                       "#define TC_EXPORT\n" +
                                       "#define STDCALL\n" +
                                       "#endif\n\n" + cHandle + "\n" +
                                       "const TCObject INVALID_HANDLE  = 0;\n";
            String prefix = "#ifdef __cplusplus\nextern \"C\" {\n#endif\n";
            String suffix = "#ifdef __cplusplus\n}\n#endif\n#endif\n";
            
            // Creating the file in the current directory of program execution
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(
                                   HEADER_FILE))) {
		Iterator i = typedef.keySet().iterator();
                // Write the header information
		dos.writeBytes(headerInfo);

                String typeDef = new String("typedef TCObject ");
		while (i.hasNext()) {
			String keyName = (String) i.next();
			typeDef = typeDef.concat(keyName.concat(new String("Handle;")));
			dos.writeBytes("\n");
			dos.writeBytes(typeDef);
			typeDef = new String("typedef TCObject ");
		}
		dos.writeBytes("\n");
                // Additional function declaration to be done
                dos.writeBytes("typedef void (*doCallback) (ChildIteratorHandle, void*);\n");
                dos.writeBytes("typedef void (*doFunction) (PropertyContainerHandle, PropertyContainerHandle, void*);");
                dos.writeBytes("\n" );
                        
                dos.writeBytes(writeNewDataTypesToTCHFile());

                // write extern C before write the function declaration
		dos.writeBytes(prefix);
		for (int n = 0; n < cMethodProtoType.size(); n++) {
			if (cMethodProtoType.elementAt(n)!=null) {
			    dos.writeBytes("\n");
			    dos.writeBytes((String) cMethodProtoType.elementAt(n));
			}
		}
                dos.writeBytes(writeHardCodedProtoTypesToTCHFile());
		dos.writeBytes("\n");
                dos.writeBytes("// Utility functions\n");
                for (int n = 0; n < cUtilityProtoType.size(); n++) {
                    dos.writeBytes((String)cUtilityProtoType.elementAt(n));
                }

                dos.writeBytes("\n");
                dos.writeBytes(suffix);                
		}
	} catch (Exception e) {
	    Log
		    .write(
			    "Method makeHFile(), Error in writing header file ",
			    "level=error");
	}
    }

    /**
     * Generates the DEF file for exposing functions
     */
    public static void makeDefFile () {
	try {
	    try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(EXPORT_DEF_FILE))) {
	    Iterator i = exportDef.keySet().iterator();

	    String libraryName = new StringBuffer().append("LIBRARY ").append(DLL_FILE).append("\n\nEXPORTS\n").toString();
                        
	    dos.writeBytes(libraryName);
	    while (i.hasNext()) {
		dos.writeBytes((String) i.next());
		dos.writeBytes("\n");
		    }
                    // hard Coded def file generation here.
                    dos.writeBytes(writeHardCodedMethodNamesToDefFile());
	    }
            } catch (Exception e) {
                Log.write("Method makeDefFile(), Error in writing DEF file ",
                        "level=error");
            }
    }

        /**
         * Generates the JACL interface file.
         */
        static void makeJaclInterface() {

            try
            {
                PrintStream out = new PrintStream(new FileOutputStream("tc.tcl", false));
                out.println("package require java\n\n");
                for (Iterator iFunc = jaclFunctions.iterator(),
                     iParms = jaclFunctionParameters.iterator();
                    iFunc.hasNext(); )
                {
                    String functionName = (String) iFunc.next();
                    List parmList = (List) iParms.next();
                    String parms = "";
                    String vars = "";
                    for (Iterator iVars = parmList.iterator(); iVars.hasNext(); )
                    {
                        String var = (String) iVars.next();
                        parms += var + " ";
                        vars += "$" + var + " ";
                    }
                    out.println("proc " + functionName + " { " + parms + "} {");
                    out.println("    java::call " + CLASS_NAME + " " + functionName + " " + vars);
                    out.println("}");
                    out.println("");
                }
                out.close();
            }
            catch (IOException ie)
            {
                Log.write("Error writing JACL interface: " + ie, "level=error");
            }
        }

        public static void main (String[] args) {
        
	    CApiGen.initHardCodedMethods();                                // Initialization of hardcoded-methods
	    CApiGen.initNewDataTypesForHFile();                           // Intialization of any new data-types which are to be put into header file
            Method[] methodList=null;
            // reflection being used to get information about list of methods.
            try {
		Class cls = Class.forName(CLASS_NAME);
		// Gets classes name and classes functions and parameters name
		methodList = cls.getDeclaredMethods();
	    } catch (ClassNotFoundException ce) {
                Log.write("Class " + CLASS_NAME + "not found by CApiGen", "level=error");
            } catch (SecurityException s) {
                Log.write("Class " + CLASS_NAME + s.getMessage(), "level=error");
            }                

            writeHeaderInfo();
            // C has no overloading: in name order, the form with the most arguments is generated
            // and later forms of the same name are skipped
            java.util.Arrays.sort(methodList, (a, b) -> a.getName().equals(b.getName())
                    ? b.getParameterCount() - a.getParameterCount() : a.getName().compareTo(b.getName()));
	    
            for (int i = 0; i < methodList.length; i++) {
		// No code is generated for native methods, private static helpers and hard coded functions
		if (methodList[i].getModifiers() == (Modifier.PUBLIC | Modifier.STATIC | Modifier.NATIVE)
			|| methodList[i].getModifiers() == (Modifier.PRIVATE | Modifier.STATIC)
			|| hardCodedMethodNamesList.contains(methodList[i].getName())
			|| exportDef.containsKey(methodList[i].getName())) {
                    cMethodProtoType.add(null);
                    jniSignatures.add(null);
		    continue;
		}
		new CApiGen(methodList[i], i).makeCFile(i);
	    }
            writeHardCodedFunctionsToCFile();     // Writes all harcoded function present into CAPIGEN C File
            writeNativeHandleEventMethod();       // Writes event dispatcher function into CAPIGEN C File
            writeNativeGetThisDoneMethod();       // Writes the native getThisDone function into CAPIGEN C File
            makeHFile();                          // Creates Header File from the typedef HashMap containing various object
            makeDefFile();                        // Makes .def file to export DLL-functions
            makeJaclInterface();                  // Generate the native interface for JACL application
            
            try {
                /* Generation of handleEvent.h and doFunction.h: javac -h compiles the sources of
                 * Api and EventListenerProxy from the working folder and writes their JNI headers */
                String javac = new java.io.File(System.getProperty("java.home"), "bin/javac").getPath();
                Process javah = new ProcessBuilder(javac, "-h", "jni", "-d", "jni", "-implicit:none",
                        "-cp", System.getProperty("java.class.path"), JWRAPPER_FILE, "EventListenerProxy.java")
                        .inheritIO().start();
                // wait for javac before the headers are moved to their names
                if (javah.waitFor() != 0) {
                    throw new IOException("javac -h exited with " + javah.exitValue());
                }
                java.nio.file.Files.move(java.nio.file.Paths.get("jni", "com_jalririx_tc_core_api_EventListenerProxy.h"),
                        java.nio.file.Paths.get(NATIVE_HANDLE_EVENT_FILE), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                java.nio.file.Files.move(java.nio.file.Paths.get("jni", "com_jalririx_tc_core_api_Api.h"),
                        java.nio.file.Paths.get(NATIVE_API_FUNCTION_FILE), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | InterruptedException ie) {
		Log.write("Error in generating " + NATIVE_HANDLE_EVENT_FILE + "/"+NATIVE_API_FUNCTION_FILE +" file " + ie.getMessage(), "level=error");
            }
            return;
	}



	/**
	 * Returns the class path; on Windows every backslash is doubled.
	 * 
	 * @return
	 */
	public static String getClassPath () {
	    String sep = System.getProperty("file.separator");
	    String file = System.getProperty("java.class.path");
	    String newPath = null;

	    // for windows return the path, '\' means simulate backslash
	    if (sep.charAt(0) == '\\') {
                StringBuffer sb1 = new StringBuffer (file);
	        for (int i = 0; i < sb1.length(); i++) {
                    if (sb1.charAt(i) == '\\') {
                        sb1 = sb1.insert(i, '\\');
                        i=i+2;
                        continue;
                    }
	        }
	        newPath = sb1.toString();
	        return newPath;
	    }
	    return file;
	}


	/**
	 * Writes the bodies of all hard coded functions to the C source file.
	 */
	static void writeHardCodedFunctionsToCFile() {
		try {
			if (hardCodedMethodNamesList.size()!=hardCodedMethodNameProtoTypeMap.size() ||
					hardCodedMethodNamesList.size()!=hardCodedMethodNameBodyMap.size()) {
				throw new Exception("ERROR:: Hard coded method name, prototype, and definition not defined correctly");
			}
			if (hardCodedMethodNamesList.size()==0) {
				return;
			}
			try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(CAPI_FILE,true))) {

			Iterator i = hardCodedMethodNameBodyMap.values().iterator();
			while (i.hasNext()) {
				dos.writeBytes((String)i.next());
				dos.writeBytes("\n");
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.write("Method writeHardCodedFunctionsToCFile(), Error during file operation " +
					e.getMessage() , "level=error");
		}
	}

        static String writeHardCodedMethodNamesToDefFile() {
            StringBuffer buffer = new StringBuffer( );
            for (Iterator iName = hardCodedMethodNamesList.iterator(); iName.hasNext(); ) {
                String name = (String) iName.next();

                buffer.append(name);  
                buffer.append("\n");
            }

            buffer.append("\n");

            return buffer.toString();
        }

        static String writeHardCodedProtoTypesToTCHFile() {
            String protoTypes = "";

            for (Iterator iProt = hardCodedMethodNameProtoTypeMap.values().iterator(); iProt.hasNext(); ) {
                String proto = (String) iProt.next();

                protoTypes = new StringBuffer().append(protoTypes).append(proto).toString();
            }
            return protoTypes;
        }

        static String writeNewDataTypesToTCHFile() {
            String newDataTypes = "";

           for (Iterator i = newDataTypesInTCHFile.iterator(); i.hasNext(); ) {
               newDataTypes = new StringBuffer().append(newDataTypes).append((String)i.next()).toString();
           }
           return newDataTypes;
       }

	/**
	 * Returns the C statement that looks up the Api class
	 * 
	 * @return
	 */
	public static String findClass () {
            String className = CLASS_NAME.replace('.', '/');
            
            StringBuffer buff = new StringBuffer();
            buff.append("clazz = (*pJNIEnv)->FindClass(pJNIEnv, \"");
            buff.append(className);
            buff.append(new String("\"); "));
            buff.append("\n");
            return new String(buff);
	}

	/**
	 * Note : This function uses index variable and methodName variable<br>
	 * <br>
	 * Returns the jni method id lookup using the signature stored in
	 * jniSignatures from within the constructor.
	 * 
	 * Precondition : index and methodName are initialized properly Postcondition :
	 * None Return : None
	 * 
	 * @return
	 */
	 public String getMethodID() {
	 Method method = this.method;
	 String staticMethodName = "";
	 if (this.method.getModifiers() == Modifier.STATIC) {
	 staticMethodName = "GetStaticMethodID";
	 } else {
	 staticMethodName = "GetStaticMethodID";
	 }
	 
	 String signature = (String) jniSignatures.elementAt(index);
	 // Creating the jmethodID
	 StringBuffer buff = new StringBuffer().append(
	 "    if (clazz != 0) {\n").append("        jmethodID mid = (*env)->")
	 .append(staticMethodName).append("(env, clazz, \"")
	 .append(methodName).append("\",\"").append(signature).append(
	 "\");\n").append(new String(""));
	 return new String(buff);
	 }
	 
         /**
         * Generates the JNI call of the method, its exception check and the
         * release of the string references.
         *
         * @return
	 */
        public String getCallObjectMethod () {

            String jniArgList = getJniArgList();
            String[] argArr = modifyJniArgsList();
	    String callMethod="";
	    if (cReturnType.equals("void")) {
	    	callMethod = "Void";
	    	returnTypeCast = "";	    	
	    } else if (cReturnType.equals("char*")) {
	    	callMethod = "Object";
	    	returnTypeCast = "(jstring)";
	    }
	    else if (jniTypeMap.containsKey(cReturnType)) {
		String returnType = (String) jniTypeMap.get(cReturnType);
		returnTypeCast = returnType;
		String returnType1 = returnType.substring(2, returnType.length()-1);
		//UPPERCASE the first letter.
		char x = returnType1.charAt(0);
		x = Character.toUpperCase(x);
		StringBuffer sb = new StringBuffer(returnType1 );
		sb = sb.deleteCharAt(0);
		sb = sb.insert(0,x);
		// Creating the class method name
		callMethod = returnType.endsWith("Array)") ? "Object" : sb.toString();
	    } else {
		callMethod = "Object";
		returnTypeCast= "(jobject)";
	    }

	    StringBuffer buff;
            if (cReturnType.equals("void")) {
	        buff = new StringBuffer().append(
                    "        if (mid !=0) {\n").append(
            		 argArr[0]).append(returnTypeCast).append("            (*env)->CallStatic").append(callMethod).append(
	                "Method(env, clazz, mid").append(argArr[1]).append(
	                ");").append(getErrorCheck(methodName));
            } else {
	    	buff = new StringBuffer().append(
                        "        if (mid !=0) {\n").append(
            		argArr[0]).append(
	                "            returnValue = ").append(returnTypeCast).append(" (*env)->CallStatic").append(callMethod).append(
                            "Method(env, clazz, mid").append(argArr[1]).append(
                            ");").append("            ").append(getErrorCheck(methodName)).append(lockRef());
	    }                        
            
            buff = buff.append(freeStringRefs());
            
            buff = buff.append(new StringBuffer().append(
                    "\n        } else {\n").append("            printf(\"%s\\n\",\"Could not find method ")
                    .append(methodName).append("\");\n").append("        }\n").append("    } else {\n").append(
                    "        printf(\"%s\\n\",\"Could not find Class ").append(CLASS_NAME).append(" in method ").append(
                    methodName).append("\");\n").append("    }\n"));
	    return buff.toString();
			}

	 /**
	  * Returns the C code that reports and clears a pending java exception
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public String getErrorCheck (String methodName) {
		 StringBuffer buff = new StringBuffer().append(
				 "\n            if ((*env)->ExceptionOccurred(env) != NULL) {\n").append(
				 "                printf(\"Following unhandled java exception occurred in function ").append(
				 methodName).append(" \\n\");\n").append("                (*env)->ExceptionDescribe(env);\n").append(
				 "                (*env)->ExceptionClear(env);\n").append(
		 "            }\n");
		 return new String(buff);
	 }

	 /**
	  * Returns the C code that frees the jstring references of the string arguments
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public String freeStringRefs() {	 
		 StringBuffer buff = new StringBuffer();
		 for (Iterator i = strArgsList.iterator();i.hasNext();) {
			 String current = (String)i.next();
			 buff.append("            ").append("(*env)->DeleteLocalRef(env, ").append("jstr").append(current).append(");\n");
		 }
		 return buff.toString();
	 }

	 /**
	  * Returns the last statement depending on whether cReturnType is void or any
	  * other type
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public String getLastReturn () {
		 if (returnTypeCast!=null) {
			 StringBuffer buff = new StringBuffer().append("return returnValue; ");
			 return new String(buff);
		 } else {
			 return "";
		 }
	 }

	 /**
	  * Returns the C statement that creates a global reference for an object
	  * return value
	  * 
	  * @return
	  */
	 public String lockRef() {
		 if (cReturnType.equals("void")) {
			 return "            \n";
		 }
		 String value;
		 if (returnTypeCast.equals("(jobject)")) {
			 // a handle kept by C outlives the call, so it is a global reference that freeHandle deletes
			 value = "            {\n                jobject localRef = returnValue;\n                returnValue = (*env)->NewGlobalRef(env, localRef);\n                (*env)->DeleteLocalRef(env, localRef);\n            }\n";
		 } else {
			 value = "";
		 }
		 return value;
	 }

	 /**
	  * returns the C statement that fetches the jni environment
	  * <p>
	  * <br>
	  * Postcondition : None
	  * <p>
	  * <br>
	  * Return : None
	  * <p>
	  * <br>
	  * 
	  * @return
	  */
	 public static String getJniEnv () {
		 return new String("    JNIEnv* env = GetJNIEnv();\n");
	 }

	 /**
	  * returns the modified jni arguments added by this class to pass it the jni
	  * method call
	  * 
	  * Precondition : None Postcondition : the string passed should not end with ','
	  * Return : None
	  * 
	  * @return
	  */
	 public String getJniArgList () {
            String trimmedCArgList = cArgList.replace('(', ' ').replace(')', ' ').replace(';', ' ');
            String dataType = "";
            String varName  = "";              
            String jniType = "";
                
            StringBuffer jniArgList = new StringBuffer(",");
            StringTokenizer st = new StringTokenizer(trimmedCArgList.trim(), ",", false);
                
            while (st.hasMoreTokens()) {
                StringTokenizer subToken = new StringTokenizer(st.nextToken().trim(), " ", false);

                if (subToken.countTokens() != 2) {
                    Log.write("Method getJniArgList(), Arguments not in (dataType variable) format",
                            "level=error");
                    Log.write("File & Method name = " + JWRAPPER_FILE + " & " + methodName,
                            "level=error");
                    System.exit(1);
                }
                dataType = subToken.nextToken();
                varName = subToken.nextToken();
                // Creating the JNI arguments specially for int, byte, short, etc
                if (jniTypeMap.containsKey(dataType)) {
                    jniType = (String)jniTypeMap.get(dataType);
                } else {
                    jniType = "(jobject)";
		}

                if (dataType.equals ("char*")) {
                    jniArgList.append("(*env)->NewStringUTF(env, ").append(varName).append("), ");
                } else {
                    jniArgList.append(jniType).append(new String(" ")).append(varName).append(new String(", "));
		}
            }
            String jniArgList_ = jniArgList.toString().trim();
            int len = jniArgList_.length();
            if (len>0) {
                // The trailing ',' is replaced by a space
                StringBuffer temp_ = new StringBuffer(jniArgList_);
                temp_.setCharAt(len-1, ' ');        
                jniArgList_ = temp_.toString();
            }
            return jniArgList_;
        }

         /**
         * modifies the argument list on the basis of strArgsList, replacing each
         * NewStringUTF call by a jstring variable.
         * returns an array of string in the form 
         * 
         * returnArray[0] is the initialize statement for char* types
         * returnArray[1] is the method argument
         *
         * @return
         */
        
        public String[] modifyJniArgsList() {
            String[] returnArray = new String[2];
            
            // if there are no string arguments then return as it is
            if (strArgsList.size()==0) {
               returnArray[0]="";
               returnArray[1]=getJniArgList();
               return returnArray;
               }
            
            StringBuffer buffer = new StringBuffer();        
            
            Iterator iter = strArgsList.iterator();
            
            StringBuffer tempBuff = new StringBuffer();
            String requiredName = "";
            String replacingString = "(*env)->NewStringUTF(env, ";
            
            // method argument to the respective method call
            String jniArgList  = getJniArgList();

            try {
	    	  int i=0;
	    	  while (i < jniArgList.length()) {
	    	      String str1 = jniArgList.substring(i);                        
	    	      if (str1.startsWith(replacingString)) {                            
	    		  if (iter.hasNext()) {
	    		            requiredName = (String)iter.next();
	    		            buffer.append("jstr").append(requiredName);                            
	    		            tempBuff.append("            jstr").append(requiredName).append(" = (*env)->NewStringUTF(env, ").append(requiredName).append(");\n");                            
	    		            // skip the call, the name and its closing bracket
	    		            i = i + replacingString.length() + requiredName.length();
	    	    	} else {
	    	                Log.write("Error in modifyJniArgsList()", "level=error");
	    		}                                       
	    	      }  else {
	    		            buffer.append(str1.charAt(0));
	    	      } 
	    	      i = i + 1;
	    	      continue;
	            }
    	        returnArray[0] = tempBuff.toString();
	    	returnArray[1] = buffer.toString();
	    	return returnArray;
	      } catch (Exception e) {
	              e.printStackTrace();
	      }
        	return returnArray;
	 }


	 /**
	  * Writes the native handleEvent function to the
	  * "testcenter.c" file
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public static void writeNativeHandleEventMethod () {
	     StringBuffer buff = new StringBuffer().append(
	    		"JNIEXPORT void JNICALL Java_com_jalririx_tc_core_api_EventListenerProxy_handleEvent (JNIEnv *env, jobject thisObj, jobject iterator, jint functionAddress, jint contextPointer) {\n").append(
	    		"    void* contxPtr = tcIdToPointer(contextPointer);\n").append(
	    		"    ChildIteratorHandle iter = (ChildIteratorHandle) iterator;\n").append(
	    		"    doCallback fptr = (doCallback) tcIdToPointer(functionAddress);\n").append(
	    		"    (fptr) (iter, contxPtr);\n").append(
	    		"}\n");
	  	try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(CAPI_FILE,true))) {
	    	dos.writeBytes(buff.toString());                        
	    } catch (Exception e) {
	    	      e.printStackTrace();
	              Log.write("Method makeCFile(), Error during file operation " +
	              e.getMessage(), "level=error");
	          }
	    }


	 /**
	  * Writes the native getThisDone function, which calls a doFunction
	  * pointer, to the "testcenter.c" file
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public static void writeNativeGetThisDoneMethod( ) {
	     StringBuffer buff = new StringBuffer()
				.append("JNIEXPORT void JNICALL Java_com_jalririx_tc_core_api_Api_getThisDone (JNIEnv *env, jclass clazz, jobject child, jobject refObj, jint address, jint ptr) { \n")
				.append("    void* contxPtr = tcIdToPointer(ptr);\n")
				.append(
						"    PropertyContainerHandle childPC = (PropertyContainerHandle) child;\n")
				.append(
						"    PropertyContainerHandle refPC = (PropertyContainerHandle) refObj;\n")
				.append(
						"    doFunction fptr = (doFunction) tcIdToPointer(address);\n")
				.append(
						"    (fptr) (childPC, refPC, contxPtr);\n")
				.append("}\n");
	    	try (DataOutputStream dos = new DataOutputStream(
	    				new FileOutputStream(CAPI_FILE, true))) {
	    		dos.writeBytes(buff.toString());
	    	} catch (Exception e) {
	             Log.write("Method makeCFile(), Error during file operation "+ e.getMessage(), "level=error");
		}
	 }

	 /**
	  * Generates the C function for this Api method and appends it to the C
	  * file. A callback argument pair (callbackAddress, contextPointer) is
	  * replaced by the callback type and a void* context pointer.
	  * 
	  * Precondition : Java file with predefined jni function Api Postcondition :
	  * None Return : None
	  * 
	  * @return
	  */
        public void makeCFile (int index) {
	  try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(CAPI_FILE, true))) {
	    StringBuffer buff = new StringBuffer();
	    // Checking if methodName exists in our mapping of CallbackFunction
	    if (methodCallbackFuncMap.containsKey(methodName)) {
		// this function has callback argument, modify it
		// map methodName to callback function name
		String callbackFunction = (String)methodCallbackFuncMap.get(methodName);
		String callbackStructType = (String)methodCallbackFuncTypeMap.get(methodName);
		// get c function prototype from vector based on the index passed
		String pt = (String)cMethodProtoType.elementAt(index);
		// the last two int arguments carry the callback address and the context pointer
		String addressArg = typeVarArrayAPI[typeVarArrayAPI.length - 2][1];
		String contextArg = typeVarArrayAPI[typeVarArrayAPI.length - 1][1];
		
		String subString = "";
		
		String finalString = "";		
		for (int i = 0; i < pt.length(); i++) {
		
		subString = pt.substring(i);
		
		finalString = pt.substring(0,i);
		if (subString.startsWith("int " + addressArg + ", int " + contextArg)) {
		    finalString = finalString.concat(new StringBuffer().append(callbackStructType).append(" ").toString()).concat(callbackFunction).concat(", void* contextPointer) {");
		    break;
		}
		}
		buff = new StringBuffer().append(finalString);
	        dos.writeBytes(buff.toString());
	        dos.writeBytes("\n");		
	        // Pointers cross Java as ints: each is passed by its number in a table, so 64-bit addresses are not cut
	        buff = new StringBuffer().append("    int ").append(addressArg).append(" = tcPointerToId((void*) ").append(callbackFunction)
	                .append(");\n    int ").append(contextArg).append(" = tcPointerToId(contextPointer);");
	        dos.writeBytes(buff.toString());
	        dos.writeBytes("\n");
		// stripping the start bracket and storing the modified prototype
		finalString = finalString.replace('{', ' ').trim();
                cMethodProtoType.setElementAt(finalString.concat(";"), index);
	    } else {
	    	// get c function prototype from vector based on the index passed
		String mName = (String)cMethodProtoType.elementAt(index);
		mName = mName.replace(';', '{');
		buff.append(mName);
		// writing the above method into file
	        dos.writeBytes(buff.toString());
	    }
	    dos.writeBytes("\n");
	    dos.writeBytes(getJniEnv());
	    dos.writeBytes(initReturn());
	    dos.writeBytes(declareJStringVars());
	    dos.writeBytes(validateCArgs());
	    dos.writeBytes(getMethodID());
	    dos.writeBytes(getCallObjectMethod());
	    dos.writeBytes(returnStatement());
	    dos.writeBytes("\n\n");
	  } catch (Exception e) {
	    e.printStackTrace();
	    Log.write("Method makeCFile(), Error during file operation " +
	    		      e.getMessage(), "level=error");
		}
       }

	 /**
	  * Invoked only once , every CApiGen() object call should not invoke this
	  * function.
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * @return
	  */
    public static void writeHeaderInfo () {
        StringBuffer headerBuff = new StringBuffer().append(
                "#include \"").append(TC_CONSTANTS_FILE).append("\"\n").append(
                "#include \"").append(HEADER_FILE).append("\"\n#include \"").append(NATIVE_HANDLE_EVENT_FILE).append("\"\n#include \"").append(NATIVE_API_FUNCTION_FILE)
                        .append("\"\n#include \"jni.h\"\n#include <stdio.h>\n#include <string.h>\n").append(
                                "#include <stdlib.h>\n\n").append("JavaVM* pJVM;\n").append(
                        "JNIEnv* pJNIEnv = NULL;\njclass clazz;\nstatic jbyteArray jbArray;\n").append(
                               "static char userOptionString[200];\nstatic int remoteDebug = 0;\n\n").append(
                               // callback addresses and context pointers are passed through Java by their number here
                               "static void** tcPointers = NULL;\nstatic int tcPointerCount = 0;\n\n").append(
                               "static int tcPointerToId(void* ptr) {\n    int i;\n    if (ptr == NULL) {\n        return 0;\n    }\n").append(
                               "    for (i = 0; i < tcPointerCount; i++) {\n        if (tcPointers[i] == ptr) {\n            return i + 1;\n        }\n    }\n").append(
                               "    tcPointers = (void**) realloc(tcPointers, (tcPointerCount + 1) * sizeof(void*));\n").append(
                               "    tcPointers[tcPointerCount++] = ptr;\n    return tcPointerCount;\n}\n\n").append(
                               "static void* tcIdToPointer(jint id) {\n    return (id > 0 && id <= tcPointerCount) ? tcPointers[id - 1] : NULL;\n}\n\n");
            // The first writer starts the file afresh, so a second run does not double every function
      	try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(CAPI_FILE,false))) {
	    dos.writeBytes(headerBuff.toString());
	    dos.writeBytes(attachThread());
	    dos.writeBytes(getJNIEnv());
	    dos.writeBytes(javaToCString());
	    dos.writeBytes(freeHandle());
	    dos.writeBytes(freeHandleRecursive());
	    dos.writeBytes(freeString());
	    dos.writeBytes("\n"); dos.writeBytes("\n");
	  } catch (Exception e) {
	    Log.write("Method writeHeaderInfo(), Error during file operation " +
		    	      e.getMessage(), "level=error");
	  }
	}

        /**
         * Returns the C check that rejects NULL string arguments, along with
         * the return statement used in that case.
         *
         * @return
         */
        public String validateCArgs () {
            StringBuffer finalBuf = new StringBuffer();
		if (strArgsList.size() == 0) {
		    return finalBuf.toString();
		}
                Iterator iter = strArgsList.iterator();
                finalBuf = finalBuf.append("    if (");
                while (iter.hasNext()) {
                    finalBuf = finalBuf.append((String)iter.next()).append(" == NULL");
                    if (iter.hasNext()) {
                        finalBuf = finalBuf.append(" || ");
                    }
	    }
                String correctTrimmedBuf = finalBuf.append(") {\n").toString();
                
                String errorMessage = new StringBuffer().append("        printf(\"INVALID argument in function ").append(methodName).append(" ;Argument can't be NULL\\n\");\n").toString();
                
                if (cReturnType.equals("void")) {
	    	    returnTypeCast = "";	    	
		} else if (cReturnType.equals("char*")) {
	    	    returnTypeCast = "(jstring)";
	        } else if (cReturnType.equals("SLEbool")) {
	    	     returnTypeCast = "(SLEbool)";
	        } else if (jniTypeMap.containsKey(cReturnType)) {
                    String returnType = (String) jniTypeMap.get(cReturnType);
		    returnTypeCast = returnType;
                    String strJni = returnType.substring(2, returnType.length()-1);
                    
		    //UPPERCASE the first letter.
		    char x = strJni.charAt(0);
		    x = Character.toUpperCase(x);
		    StringBuffer sb = new StringBuffer(strJni);
		    sb = sb.deleteCharAt(0);
		    sb = sb.insert(0,x);
		} else {
		  	returnTypeCast= "(jobject)";
		}

		if (cReturnType.equals("void")) {
		    finalBuf = new StringBuffer().append(
			"        return;\n    }\n");
		} else if (returnTypeCast.equals("(jobject)")) {
		    finalBuf = new StringBuffer().append(
		    "        return (").append(cReturnType).append(
		    ") returnValue;\n    }\n");
		} else if (returnTypeCast.equals("(jstring)")) {
		    finalBuf = new StringBuffer().append(
		    "        return NULL;\n    }\n");
		} else if (returnTypeCast.equals("(SLEbool)")) {
		    finalBuf = new StringBuffer().append(
	    	    "        return (").append(cReturnType).append(
		    ") returnValue;\n    }\n");
		}else {
		    finalBuf = new StringBuffer().append(
		    "        return returnValue;\n    }\n");
                }
                return correctTrimmedBuf.concat(errorMessage).concat(finalBuf.toString());
	   }

	 /** 
	  * Write the initizalzer.
	  * 
	  * Precondition : HashMap jniTypeMap Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public String initReturn () {
	   // Initialize the return type to -1
	   String value = "-1";
	   String jniType = "";
	   String cType = cReturnType;

           String returnType  = "";
	   if (cType.equals("void")) {
	     return "";
	   } else if (jniTypeMap.containsKey(cType)) {
	     returnType = (String) jniTypeMap.get(cType);
             // return jni type to assign
	     jniType = returnType.replace('(', ' ').replace(')', ' ').trim();
             // pointer in C maps to jArray as well as jstring in jni
	     if (jniType.endsWith("Array") || jniType.endsWith("string")) {
                 value = "(void*) INVALID_HANDLE";
	     } else if (jniType.endsWith("boolean")) {
                 value = "FALSE";
             }
	   } else {
	     jniType = "jobject";
             value = "(void*) INVALID_HANDLE";
	   }
	   StringBuffer buff = new StringBuffer().append(
	                   "    ").append(jniType).append(" ").append(
	    	   "returnValue = ").append(value).append(";").append("\n");
	   return new String(buff);
	 }


       public String declareJStringVars() {
		 if (strArgsList.size()==0) {
			 return "";
		 }
		 StringBuffer buff = new StringBuffer("    jstring ");
		 for (Iterator i = strArgsList.iterator(); i.hasNext();) {
	       buff = buff.append("jstr").append((String)i.next());
	       if (i.hasNext()) {
	    	   buff = buff.append(",");
	       } else {
	    	   buff = buff.append(";\n\n");
	    	   }
	   	 }
		 return buff.toString();
       }

	 /** 
	  * Write the return statement.
	  * 
	  * Precondition : HashMap jniTypeMap Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public String returnStatement () {
	                String value = "";
			String cType = cReturnType;
			if (cType.equals("void")) {
				value = "\n}";
			} else if (returnTypeCast.equals("(jobject)")) {
				value = new StringBuffer().append("    return (").append(cReturnType).append(") returnValue;\n}").toString();
			} else if (returnTypeCast.equals("(jstring)")) {
			    value = "    return JStringToCString(env, returnValue);\n}";
			} else if (returnTypeCast.equals("(jboolean)")) {
			  value = new StringBuffer().append("    return (").append(cReturnType).append(") returnValue;\n}").toString();
			} else {
				value = "    return returnValue;\n}";
			}
			return new String(value);
		}

	 /**
	  * Returns the C function that attaches the current thread to the JVM.
	  * 
	  * Precondition : None Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public static String attachThread () {
	    StringBuffer buff = new StringBuffer("static void attachThread() {\n    if ((*pJVM)->GetEnv(pJVM, (void *) &pJNIEnv, JNI_VERSION_1_2) == JNI_EDETACHED) {\n        jint result;\n        JavaVMAttachArgs args;\n\n        args.version= JNI_VERSION_1_2;\n        args.name=\"user\";\n        args.group=NULL;\n        result=(*pJVM)->AttachCurrentThread(pJVM, (void **)&pJNIEnv, &args);\n    }\n}\n\n");
	    return new String(buff);
	 }

	 /**
	  * Returns the C function that returns the jni environment, attaching to an
	  * existing JVM that holds the Api class or creating a new JVM.
	  * 
	  * @return
	  */
	 public static String getJNIEnv () {
	    StringBuffer buff = new StringBuffer();
	    buff.append("JNIEnv* GetJNIEnv() {\n");
	    buff.append("    if (pJNIEnv == NULL) {\n");
	    buff.append("        JavaVMInitArgs vm_args;\n");
	    buff.append("        JavaVMOption options[24];\n");
	    buff.append("        int i = 0;\n");
	    buff.append("        char classpathOption[32768];\n");
	    buff.append("\t\tjsize vmCnt = 0;\n");
	    buff.append("\t\tJavaVM* pVm = NULL;\n");
	    buff.append("\t\tJavaVM** pVms = NULL;\n");
	    buff.append("\t\t/* check for existing VM */\n");
	    buff.append("\t\tif (JNI_GetCreatedJavaVMs(&pVm, 1, &vmCnt) != 0) {\n");
	    buff.append("\t\t\tprintf(\"GetCreatedJavaVMs call failed!!\\n\");\n");
	    buff.append("\t\t\t/* call exit?*/\n");
	    buff.append("\t\t\treturn pJNIEnv;\n");
	    buff.append("\t\t}\n");
	    buff.append("\t\tif (vmCnt > 0) {\n");
	    buff.append("\t\t\tpVms = (JavaVM**)malloc(sizeof(JavaVM*) * vmCnt);\n");
	    buff.append("\t\t\tif (pVms == NULL ||\n");
	    buff.append("\t\t\t\tJNI_GetCreatedJavaVMs(pVms, vmCnt, &vmCnt) != 0) {\n");
	    buff.append("\t\t\t\tprintf(\"GetCreatedJavaVMs call failed!!\\n\");\n");
	    buff.append("\t\t\t\t/* call exit?*/\n");
	    buff.append("\t\t\t\tfree((void*)pVms);\n");
	    buff.append("\t\t\t\treturn pJNIEnv;\n");
	    buff.append("\t\t\t}\n");
	    buff.append("\t\t\t/* loop through all vms and find best match */\n");
	    buff.append("\t\t\tfor (i = 0; i < vmCnt; ++i) {\n");
	    buff.append("\t\t\t\tpJVM = pVms[i];\n");
	    buff.append("\t\t\t\tif (!pJVM)\n");
	    buff.append("\t\t\t\t\tcontinue;\n");
	    buff.append("\t\t\t\tattachThread();\n");
	    buff.append("\t\t\t\tclazz = (*pJNIEnv)->FindClass(pJNIEnv, \"com/jalririx/tc/core/api/Api\"); \n");
	    buff.append("\t\t\t\t/* this should be the right one, bail */\n");
	    buff.append("\t\t\t\tif (clazz != 0) {\n");
	    buff.append("\t\t\t\t\tjbArray=(jbyteArray) (*pJNIEnv)->NewByteArray(pJNIEnv, (jint) 2048);\n");
	    buff.append("\t\t\t\t\tfree((void*)pVms);\n");
	    buff.append("\t\t\t\t\treturn pJNIEnv;\n");
	    buff.append("\t\t\t\t} \n");
	    buff.append("\t\t\t\t/* detach the thread since we are not using this vm */\n");
	    buff.append("\t\t\t\t(*pJVM)->DetachCurrentThread(pJVM);\n");
	    buff.append("\t\t\t}\n");
	    buff.append("\t\t\tfree((void*)pVms);\n");
	    buff.append("\t\t}\n");
	    buff.append("\t\t/* no vm found, create a new one */\n");
	    buff.append("        snprintf(classpathOption, sizeof(classpathOption), \"-Djava.class.path=%s\",getenv(\"CLASSPATH\"));\n");
	    buff.append("        options[i++].optionString = classpathOption;\n");
	    buff.append("\t       if(remoteDebug==1) {\n");
	    buff.append("            options[i++].optionString = \"-Xdebug\";\n");
	    buff.append("            options[i++].optionString = \"-Xnoagent\";\n");
	    buff.append("            options[i++].optionString = \"-Djava.compiler=NONE\";\n");
	    buff.append("            options[i++].optionString = \"-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=45454\";\n");
	    buff.append("        }\n");
	    buff.append("        if(userOptionString[0]) {\n");
	    buff.append("           char *tmp;\n");
	    buff.append("           options[i++].optionString = strtok(userOptionString, \" \");\n");
	    buff.append("           while(i < (int) (sizeof(options)/sizeof(options[0])) && (tmp = strtok(NULL, \" \"))) {\n");
	    buff.append("               options[i++].optionString = tmp;\n");
	    buff.append("           }\n");
	    buff.append("        }\n");
	    buff.append("        //options[i++].optionString = \"-Xrunhprof:cpu=samples,thread=y,depth=6\";\n");
	    buff.append("        //options[i++].optionString = \"\";\n");
	    buff.append("        vm_args.version = JNI_VERSION_1_2;\n");
	    buff.append("        vm_args.options = options;\n");
	    buff.append("        vm_args.nOptions = i;\n");
	    buff.append("        vm_args.ignoreUnrecognized = JNI_TRUE;\n");
	    buff.append("        JNI_CreateJavaVM(&pJVM, (void **)&pJNIEnv, &vm_args);\n");
	    buff.append("        if (pJNIEnv==NULL) {\n");
	    buff.append("            printf(\"\\nCould not create JVM\");\n");
	    buff.append("            return pJNIEnv;\n");
	    buff.append("        }\n");
	    buff.append("        jbArray=(jbyteArray) (*pJNIEnv)->NewByteArray(pJNIEnv, (jint) 2048);\n");
	    buff.append("        ");
	    buff.append(findClass());
	    buff.append("      }\n");
	    buff.append("        else {\n");
	    buff.append("            attachThread(); \n");
	    buff.append("        }\n");
	    buff.append("        return pJNIEnv;\n}\n\n");
	    return new String(buff);
	 }

	 /**
	  * Returns the C function that converts a jstring into a newly allocated
	  * C string.
	  * 
	  * Precondition : String length used <= allocated Postcondition : None Return :
	  * 
	  * @return
	  */
	 public static String javaToCString () {

	    StringBuffer buff = new StringBuffer("char* ").append("JStringToCString(JNIEnv* env, ").append("jstring str").
	    append(
	      ") {\n").append("    const char* pszUTFString;\n").append(
	      "    char* pszOutString;\n").append(
	      "    if (str != NULL) {\n").append(
	    	"        pszOutString=(char*) malloc( (*env)->GetStringUTFLength(env, str)+1);\n").append(
	      "    } else {\n").append(
	      "        return NULL;\n").append(
	      "    }\n").append(
	      "    if (pszOutString != NULL) {\n").append(
	      "        jboolean isCopy;\n").append(
	      "        pszUTFString = (*env)->GetStringUTFChars(env,str, &isCopy);\n").append(
	    	  "        strcpy(pszOutString, pszUTFString);\n").append(
	      "        if (isCopy == JNI_TRUE) {\n").append(
	      "            (*env)->ReleaseStringUTFChars(env,str, pszUTFString);\n").append(
	      "        }\n").append(
	      "    } else {\n").append(
	      "        printf(\"%s\\n\",\"memory allocation failed\");\n").append(
	      "    }\n").append(
	      "    (*env)->DeleteLocalRef(env, str);\n").append("    return pszOutString;\n}\n\n");
	      return new String(buff);
	    }

	 /**
	  * Returns the java type name of the class as written in the java wrapper file
	  * <p><br>
	  * Precondition : None
	  * <p><br>
	  * Postcondition : None
	  * <p><br>
	  * Return : None
	  * 
	  * @return
		*/
		public String modifyToJavaType(Class c){
			String str = c.getName();
			
			if(!javaTypeMap.containsKey(str)){
				int isArray = 0;

				if(str.charAt(0)=='['){
					isArray = 1;
				}
					StringTokenizer st = new StringTokenizer(str, ".", false);
					String substring=""; //$NON-NLS-1$
					while (st.hasMoreTokens()) {
						substring = st.nextToken();
					}
               				 // Ensure no semicolons are present in the substring
				substring = substring.replace(';', ' ').trim();
				if(isArray==1)
					return substring.concat(new String("[]"));
				return substring;	
			}
			
			return (String)javaTypeMap.get(str);
		}
         
        /**
	 * initializing the function arguments in the form of 2 d array
	 */
	public void initArgsArray(){
	    /* Finding the declaration of the method in the java wrapper file whose
	     * argument count matches; its argument types and names are recorded.
	     */
	    String methodStartWith = "public static "+jReturn+" "+method.getName();
	    String substringArg = "";
	    int len = apiFile.length();
	    String str 	= "";
	    StringBuffer strBuff = new StringBuffer(str);
	    for (int i = 0; i < len; i++) {
	      if (apiFile.startsWith(methodStartWith, i) && i + methodStartWith.length() < len
	              && !Character.isJavaIdentifierPart(apiFile.charAt(i + methodStartWith.length()))) {
	        substringArg = apiFile.substring(i);
		// argList is the list of arguments present between the brackets after the function name
	    	String argList = extractArgList(substringArg).replace('(', ' ').replace(')', ' ').trim();
	    	if (!isNoArgsEqual(argList)) {
	    	   continue;
	    	} else {		
	    	   break;
	    	} 
	      } else {
	         continue;
	      }
	    }
	     
	}
	
	/**
	 * Accepts a substringArg and returns the arguments string including the brackets.
	 * Precondition : None
	 * Postcondition : None
	 * Return : None
	 * @return
	 */
	public String extractArgList(String substringArg) {
	    boolean getArg = false;
	    StringBuffer sb = new StringBuffer("");
	    for (int j = 0; j < substringArg.length(); j++) {
              if (substringArg.charAt(j) == '(') {
	        getArg = true;
              }
              if (getArg) {
	        sb = sb.append(substringArg.charAt(j));
              } 
              if (substringArg.charAt(j) == ')') {
                break; 
              }
	    }
            return sb.toString();
	}
           
    
	/**
	 * Takes argument list and records the type and name of each argument. Returns
	 * false if the number of arguments differs from the method's; exits if an
	 * argument is not in the form (type name).
	 */
	public boolean isNoArgsEqual(String argList) {
	    StringTokenizer tokenList = new StringTokenizer(argList, ",", false);
	    // checking if the declaration has the same number of arguments as the method
	    int sz = argClassList.length;
	    if (tokenList.countTokens() != sz) {
		Log.write("Method isNoArgsEqual(), Method overloading found by CApiGen parser", "level=message");
		return false; 
	    }
	    typeVarArrayAPI = new String[sz][2]; 
	    String token = "";
	    int i = 0;
	    while (tokenList.hasMoreTokens()) {
		token = tokenList.nextToken().trim();
		StringTokenizer variableArg = new StringTokenizer(token, " ", false);
		if (variableArg.countTokens() != 2) {
                    Log.write("Argument mismatch at in isNoArgsEqual() method", "level=error");
		    Log.write("File & method name "+JWRAPPER_FILE+ " & " + methodName, "level=error");
                    System.exit(1);
		}
		String variable = variableArg.nextToken();
		String var      = variableArg.nextToken();
		// fillling the type and variable argument into the 2 proper index location
		typeVarArrayAPI[i][0] = variable;
		typeVarArrayAPI[i][1] = var;
		i++;
	    }
	    return true;
	}
	
	 /**
	  * Returns the C function that frees a handle and all its children, and
	  * registers it as a utility.
	  * 
	  * @return
	  */
	 public static String freeHandleRecursive () {
	    StringBuffer buff = new StringBuffer();
	    buff.append("TC_EXPORT void freeHandleRecursive(TCObject handle) {\n");
	    buff.append("    ChildIteratorHandle iterator;\n");
	    buff.append("    PropertyContainerHandle child;\n");
	    buff.append("    JNIEnv* env = GetJNIEnv();\n");
	    buff.append("    if (handle == INVALID_HANDLE) {\n");
	    buff.append("        return;\n");
	    buff.append("    }\n");
	    buff.append("    iterator = createFullChildIterator (handle);\n");
	    buff.append("    child = getNextChild (iterator);\n");
	    buff.append("    while (child != INVALID_HANDLE) {\n");
	    buff.append("        freeHandleRecursive(child);\n");
	    buff.append("        child = getNextChild(iterator);\n");
	    buff.append("    }\n");
	    buff.append("    (*env)->DeleteGlobalRef(env, (jobject) handle);\n");
	    buff.append("    (*env)->DeleteGlobalRef(env, (jobject) iterator);\n");
	    buff.append("}\n\n");
	    // A utility, hence adding it
	    cUtilityProtoType.add("TC_EXPORT void freeHandleRecursive(TCObject handle);\n");
	    exportDef.put("freeHandleRecursive", "freeHandleRecursive");
	    return new String(buff);
	 }

	 /**
	  * Returns the C function that deletes the global reference of a handle.
	  * 
	  * Precondition : protoType Postcondition : None Return : None
	  * 
	  * @return
	  */
	 public static String freeHandle () {
	    StringBuffer buff = new StringBuffer();
	    buff.append("TC_EXPORT void STDCALL freeHandle(TCObject handle) {\n");
	    buff.append("    JNIEnv* env = GetJNIEnv();\n");
	    buff.append("    if (handle == INVALID_HANDLE) {\n");
	    buff.append("        return;\n");
	    buff.append("    }\n");
	    buff.append("    (*env)->DeleteGlobalRef(env, (jobject) handle);\n");
	    buff.append("}\n\n");
	    // A utility, hence adding it
	    cUtilityProtoType.add("TC_EXPORT void STDCALL freeHandle(TCObject handle);\n");
	    exportDef.put("freeHandle", "freeHandle");
	    return new String(buff);
	 }


	 /**
	  * Returns the C function that frees a string returned by the Api.
	  * 
	  * @return
	  */
	 public static String freeString () {
	    StringBuffer buff = new StringBuffer();
	    buff.append("TC_EXPORT void STDCALL freeString(char* ptr) {\n").append(
	    		      "    free(ptr);\n}");

	    // A utility, hence adding it
	    cUtilityProtoType.add("TC_EXPORT void STDCALL freeString(char* ptr);\n");
	    exportDef.put("freeString", "freeString");
	    return new String(buff);
	 }

}
