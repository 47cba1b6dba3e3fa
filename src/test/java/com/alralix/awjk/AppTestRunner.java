/*
 * Robolectric runner that starts the stub server as each test class is set up and shapes the class
 * loader for every test.
 */
package com.alralix.awjk;

import java.net.URI;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Every test class runs with this runner. It starts the stub server once per JVM on the port that
 * awjk.domain names, and keeps the server (so its state is one per JVM, reachable from the tests)
 * and Apache HttpClient (android-all holds older copies of some of its classes) out of the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// awjk.domain must be a URL with an explicit port; without one, getPort gives -1.
		StubServer.start(URI.create(System.getProperty("awjk.domain")).getPort());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages left out of the Robolectric loader are loaded once by the ordinary class loader
		// and shared by all tests.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubserver.")
				.build();
	}
}
