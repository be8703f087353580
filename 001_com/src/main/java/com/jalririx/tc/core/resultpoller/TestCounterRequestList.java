package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;

/**
 * The TestCounterRequestList class is a unit test for the
 * <code>CounterRequestList</code> class.
 */
public class TestCounterRequestList {

    /**
     * Creates a <code>TestCounterRequestList</code> object, and tests
     * its add and remove methods.
     */
    public TestCounterRequestList() {
        test1();
    }
    private void test1() {
        CounterRequestList list;
        CounterRequest request1;
        CounterRequest request2;
        CounterRequest request3;
        
        Schema testConfig;
        Structure port1;
        Structure port2;
        
        Api.initWithoutDatabase();
        // The singleton is shared across the JVM, so the size checks assume nothing was registered
        // earlier in this process.
        list = CounterRequestList.getSingleton();
        testConfig = SchemaTable.getInstance().get("TestConfig");
        
        // Create the resources for this test case
        port1 = testConfig.createStructure("Port", 0);
        port2 = testConfig.createStructure("Port", 0);
        
        request1 = new CounterRequest("Counter1", port1, 1000);
        // request2 and request3 share port and name and differ only in interval.
        request2 = new CounterRequest("Counter2", port2, 2000);
        request3 = new CounterRequest("Counter2", port2, 4000);
        
        // Produce a test situation
        list.addRequest(request1);
        list.addRequest(request2);
        // Not added as a new entry: addRequest sets request2's interval to 4000 and returns true,
        // so the size stays 2.
        list.addRequest(request3); // This one should have been rejected
        
        // Check that the test situation was produced as expected
        if (list.size() != 2) {
            Log.write("FAIL", "level=debug");
            return;
        }
        
        // Check that the elements can be removed
        list.removeRequest(port2, "Counter2");
        if (list.size() != 1) {
            Log.write("FAIL", "level=debug");
            return;
        }
        Log.write("PASS", "level=debug");
    }

    /**
     * The main method for the <code>TestCounterRequestList</code> class.
     * Drives the behavior in the <code>TestCounterRequestList</code> constructor.
     * 
     * @param args	Not used.
     */
    public static void main(String[] args) {
        new TestCounterRequestList();
    }
}
