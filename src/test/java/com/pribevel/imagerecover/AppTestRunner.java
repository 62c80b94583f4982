package com.pribevel.imagerecover;

import com.pribevel.imagerecover.server.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app in Robolectric against the server stand-in on loopback. Pk10 (whose native library
 * loads once per JVM) and the stand-in stay outside the sandboxes, so every test shares them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        System.setProperty("imagerecover.server", StandInServer.start());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.rallavex.pk10")
                .doNotAcquirePackage("com.pribevel.imagerecover.server")
                .build();
    }
}
