// Stand-in for the desugar runtime's ThrowableExtension (called members only).
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {
	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}
}
