package com.jalririx.tc.core.api;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * Dummy class to test Api methods quickly.
 *
 */
public class Test
{

    private static final String postgresUrl = "jdbc:postgresql://";
    private static final String postgresHost = "dbhost.example";
    private static final String databasePath = "testuser";
    private static final String postgresUser = "postgres";
    private static final String dbPassword = "";

    /**
     *  Create an empty PC of the given type under the one passed in
     */
    private static PropertyContainer appendContainer(PropertyContainer parent_,
                                                     String type_){
        // Every child uses the TestConfiguration schema and instance ID 0, whatever type_ is.
        PropertyContainer pc = Api.createPropertyContainer(type_, "TestConfiguration", 0); 
        Api.appendChild(parent_, pc);
        return pc;
    }
  
    /**
     * test the connection to the database and build a sample
     * controller configuration.
     */
    private static void testConnection(String dfltIpAddress)
    {

        // The JDBC URL is prefix + host + "/" + database name. Init runs before any container is
        // built.
        Api.init(postgresUrl +
                 postgresHost +
                 "/" +
                 databasePath,
                 postgresUser,
                 dbPassword);

        // The returned ID is discarded; the call only exercises ID allocation.
        Api.getTestCenterUniqueID("testuser");
        
        PropertyContainer tc = Api.createPropertyContainer("TestConfiguration", "TestConfiguration", 0);
        PropertyContainer con = appendContainer(tc, "Controller");

        PropertyContainer eth = appendContainer(con, "EthernetConfiguration");
        Api.setPropertyValueByNameWoId(eth, "ipAddress", dfltIpAddress);
        // Property values are given as strings, even numeric ones.
        Api.setPropertyValueByNameWoId(eth, "portNumber", "16385");

        Log.write(tc.toString(), "level=message");

    }
  

    public static void main(String[] args_)
    {
        // Any exception is printed rather than rethrown, so main ends normally.
        try {
            testConnection("192.168.11.62");
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }
}
