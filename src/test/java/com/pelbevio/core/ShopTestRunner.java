/*
 * Runs each test class in Robolectric against one shop server shared by the whole JVM. The
 * constructor starts that server once, unless the shop.external system property is true. runChild
 * resets it before every test method. The class loader configuration leaves the org.apache.http
 * and shop packages to the ordinary class loader.
 */
package com.pelbevio.core;

import java.io.IOException;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import shop.ShopServer;

/**
 * Runs every test in Robolectric against the shop stand-in (started once, outside the sandbox,
 * and reset before each test). Apache's http classes come from httpclient, not android-all.
 */
public class ShopTestRunner extends RobolectricTestRunner {

    /**
     * Static, so every runner instance, one per test class, reuses the same server. It stays null
     * when shop.external is set, and then no reset happens.
     */
    private static ShopServer server;

    public ShopTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // The launcher (Launch) uses the stand-in that the README's command started.
            if (server == null && !Boolean.getBoolean("shop.external")) server = ShopServer.start(18080);
        } catch (IOException e) {
            // A failed start is reported as an initialization error of the test class.
            throw new InitializationError(e);
        }
    }

    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        try {
            // The reset runs before every test method, so each one starts from the server's reset
            // state. A failing reset aborts the run with an unchecked exception.
            if (server != null) server.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.runChild(method, notifier);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Packages that are not acquired load outside Robolectric's instrumenting loader, so the
        // server classes a test touches are the same ones this runner started.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("shop.")
                .build();
    }
}
