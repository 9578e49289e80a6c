package com.solralix.test;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The app's UploadCallable uses httpclient 4.5 (a dependency of the build); android-all holds an older
 * org.apache.http that the sandbox would load instead. The sandbox takes that package from the test
 * class path.
 */
public class AppConfigurer extends AndroidConfigurer {

	public AppConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Without this the sandbox loads android-all's older org.apache.http, and UploadCallable
		// would not see the httpclient 4.5 classes it needs.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
