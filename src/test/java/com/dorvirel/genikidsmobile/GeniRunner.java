package com.dorvirel.genikidsmobile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubbackend.Backend;

/**
 * Robolectric runner for the app's tests: httpclient 4.5 comes from the test classpath, not from
 * the old copies inside android-all, and the stub backend is one server for the whole JVM.
 */
public class GeniRunner extends RobolectricTestRunner {
	public GeniRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Backend.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubbackend.")
				.build();
	}
}
