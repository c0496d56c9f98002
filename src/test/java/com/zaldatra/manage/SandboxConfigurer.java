package com.zaldatra.manage;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Loads org.apache.http from httpclient 4.5, not from android-all's old copies, and the backend
 * stand-in (with the Gson it shares with the tests) once for the whole run, outside the sandbox.
 */
public class SandboxConfigurer extends AndroidConfigurer {

	@Inject
	public SandboxConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Classes in these packages load once, outside the sandbox, so every test in the run
		// shares one backend.
		builder.doNotAcquirePackage("org.apache.http.");
		builder.doNotAcquirePackage("com.zaldatra.backend.");
		// Gson is shared too, or the backend's JsonObject and the tests' would be different
		// classes.
		builder.doNotAcquirePackage("com.google.gson.");
	}
}
