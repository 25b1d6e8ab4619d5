package com.velveza.library.gcm;

import static org.junit.Assert.assertTrue;

import as.arc.start.AppTest;

import java.util.function.BooleanSupplier;

import org.junit.Before;

import standin.nas.PushServer;

/**
 * What the push tests share: a device with Google services (the GCM framework package, an app
 * store and the push receiver the manifest declares) in a new process.
 */
public abstract class PushDevice extends AppTest {

    @Before
    public void googleServices() {
        GCMTools.gcmTools = null; // a new process
        ui.googleServices();
    }

    protected PushServer push() {
        return PushServer.of(nas);
    }

    /** Runs the app and its services until the condition holds (15 s at most). */
    protected void await(BooleanSupplier done) {
        for (int t = 0; t < 150 && !done.getAsBoolean(); t++) {
            ui.run(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
