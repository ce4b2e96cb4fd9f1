/*
 * Runs the tests under Robolectric but keeps com.caucho.hessian.io out of its instrumenting class
 * loader, so those classes load as ordinary JVM classes.
 */
package com.caucho.asychttp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Leaves Hessian to the JVM: its serializer list breaks in the sandbox
public class HessianTestRunner extends RobolectricTestRunner {
	
	public HessianTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
	
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Builds on the default configuration, so this one package is the only change.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho.hessian.io").build();
	}
}
