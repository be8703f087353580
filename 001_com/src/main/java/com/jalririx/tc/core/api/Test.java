package com.jalririx.tc.core.api;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * Dummy class to test Api methods quickly.
 *
 */
public class Test
{

    // Settings: system properties tc.db.url, tc.db.user, tc.db.password, or the arguments
    // <url> [<user> [<password>]].
    private static String dbUrl = System.getProperty("tc.db.url",
        "jdbc:postgresql://127.0.0.1:5432/tc?stringtype=unspecified");
    private static String postgresUser = System.getProperty("tc.db.user", "tc");
    private static String dbPassword = System.getProperty("tc.db.password", "tc");

    /**
     *  Create an empty PC of the given type under the one passed in
     */
    private static PropertyContainer appendContainer(PropertyContainer parent_,
                                                     String type_){
        // Every child uses the TestConfig schema and instance ID 0, whatever type_ is.
        PropertyContainer pc = Api.createPropertyContainer(type_, "TestConfig", 0); 
        Api.appendChild(parent_, pc);
        return pc;
    }
  
    /**
     * test the connection to the database and build a sample
     * controller configuration.
     */
    private static void testConnection(String dfltIpAddress)
    {

        // Init runs before any container is built.
        Api.init(dbUrl,
                 postgresUser,
                 dbPassword);

        // The returned ID is discarded; the call only exercises ID allocation.
        Api.getTestCenterUniqueID("testuser");
        
        PropertyContainer tc = Api.createPropertyContainer("TestConfiguration", "TestConfig", 0);
        PropertyContainer con = appendContainer(tc, "Controller");

        PropertyContainer eth = appendContainer(con, "EthernetConfig");
        Api.setPropertyValueByNameWoId(eth, "address", dfltIpAddress);
        // Property values are given as strings, even numeric ones.
        Api.setPropertyValueByNameWoId(eth, "portNumber", "16385");

        Log.write(tc.toString(), "level=message");

    }
  

    public static void main(String[] args_)
    {
        // Any exception is printed rather than rethrown, so main ends normally.
        try {
            if (args_.length > 0) dbUrl = args_[0];
            if (args_.length > 1) postgresUser = args_[1];
            if (args_.length > 2) dbPassword = args_[2];
            testConnection("127.0.0.1");
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }
}
