package com.dorvirel.genikidsmobile;

import java.net.ContentHandler;
import java.net.URLConnection;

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
	private static boolean androidHost;

	public GeniRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		androidHost();
		Backend.start();
	}

	/**
	 * Where the JVM as host differs from Android: URL.getContent() gives the body's stream (the JDK would make an
	 * image into an ImageProducer), and a failed name lookup is not remembered (the hosts-file lookup fails in a
	 * thread that AsyncTask.cancel(true) interrupted, and the JDK would then refuse that name for 10 s).
	 */
	private static synchronized void androidHost() {
		if (androidHost)
			return;
		androidHost = true;
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			@Override
			public Object getContent(URLConnection c) throws java.io.IOException {
				return c.getInputStream();
			}
		});
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubbackend.")
				.build();
	}
}
