package com.google.devtools.build.android.desugar.runtime;

/** The desugar runtime helper the compiled code calls (not served): prints the stack trace. */
public class ThrowableExtension {
	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}
}
