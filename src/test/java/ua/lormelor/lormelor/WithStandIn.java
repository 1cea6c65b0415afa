package ua.lormelor.lormelor;

import backend.BackendServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that run against one backend stand-in, started before App.onCreate. */
public abstract class WithStandIn {
    static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }
}
