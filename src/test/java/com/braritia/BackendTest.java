package com.braritia;

import braritia.backend.BackendServer;
import braritia.keystore.AndroidKeyStoreProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class run against the backend replacement: the key store is in before the app starts, one server a class. */
public abstract class BackendTest {
    static {
        AndroidKeyStoreProvider.install();
    }

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }
}
