package com.jalririx.tc.core.translator;

import com.jalririx.emulator.Emulator;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.cmq.IPConnection;

/**
 * The one emulator the translator, command handler and result poller tests share: started once
 * on a free 127.0.0.1 port and left running, since the translator keeps its connection to it;
 * and the one test center id they apply with, since the ports stay reserved for it.
 */
public class TestEmulator
{
    static Emulator emulator;
    static int id = -1;

    public static synchronized int start() throws Exception
    {
        if (emulator == null) {
            emulator = new Emulator(0);
            emulator.setDaemon(true);
            emulator.start();
        }
        IPConnection.DEFAULT_TCP_PORT = emulator.getPort();
        return emulator.getPort();
    }

    /** Starts the emulator and the Api without database; the test center id of the tests. */
    public static synchronized int clientId() throws Exception
    {
        start();
        if (id < 0) {
            Api.initWithoutDatabase();
            Api.enableOptimization(false);
            id = Api.getTestCenterUniqueID("TranslatorTests");
        }
        return id;
    }
}
