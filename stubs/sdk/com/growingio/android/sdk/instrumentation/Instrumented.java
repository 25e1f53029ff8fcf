// Stand-in for the GrowingIO instrumentation marker.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
