package com.renvivex.en;

import org.junit.After;
import org.junit.Before;

import cloud.CloudServer;
import pc.PcServer;

/**
 * Base of the tests that run with the PC: starts the cloud and PC stand-ins and logs the seeded
 * account in before each test (before the test's own setup), and stops both after it.
 */
public abstract class PcLinkedTest {

    protected CloudServer cloud;
    protected PcServer pc;

    @Before
    public void startServers() throws Exception {
        cloud = TestCloud.start();
        pc = TestCloud.startPc();
        TestCloud.login();
    }

    @After
    public void stopServers() {
        pc.stop();
        cloud.stop();
    }
}
