package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;

/**
 * The TestCounterRequest class is a unit test for the
 * <code>CounterRequest</code> class.
 */
public class TestCounterRequest {

    /**
     * Creates a <code>TestCounterRequest</code> object, and tests
     * its overdue method.
     * 
     */
    public TestCounterRequest() {
        // Checks three states: overdue at creation, not overdue right after serviced(), and
        // overdue once the interval has passed. Logs FAIL at the first miss and PASS only when all
        // three hold.
        Structure port;
        CounterRequest request;
        Api.initWithoutDatabase();
        
        // Check the request as it was just created
        port = SchemaTable.getInstance().get("TestConfig").createStructure("Port", 1);
        request = new CounterRequest("Structure1", port, 1000);
        if (!request.isOverdue()) {
            Log.write("OverDue - FAIL", "level=debug");
            return;
        }
        
        // Check the request as if it had just been serviced
        request.serviced();
        if (request.isOverdue()) {
            Log.write("OverDue - FAIL", "level=debug");
            return;
        }
        
        // Check the request after one second, when the interval has elapsed
        try {
            // Sleeping exactly the 1000 ms interval is enough, since isOverdue treats an equal
            // time as overdue.
            Thread.sleep(1000);
        }
        catch (Exception e) {
        }
        if (!request.isOverdue()) {
            Log.write("OverDue - FAIL", "level=debug");
            return;
        }
        Log.write("PASS", "level=debug");
    }
    
    /**
     * The main method for the <code>TestCounterRequest</code> class.
     * Drives the behavior in the <code>TestCounterRequest</code> constructor.
     * 
     * @param args	Not used.
     */
    public static void main(String[] args) {
        new TestCounterRequest();
    }

}
