package com.wealth.battery;

import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.Store;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric with the stand-in server: started before any application is created (so the app's base URLs point at
 * it), shared with the sandbox (its package is not loaded again there), and emptied before each test; then -Dserver
 * sets its fields (Store.set) before the application is created.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.wealth.battery.stub").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Store.INSTANCE.reset();
        if (System.getProperty("server") != null) Store.INSTANCE.set(System.getProperty("server"));
        StubServer.start().calls.clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
