// Stand-in for the desugar runtime's ThrowableExtension (not served; called members only): prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {
	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}
}
