// Stand-in for xUtils3's x (called members only): the running application.
package org.xutils;

import android.app.Application;

public class x {
	public static Application app() {
		try {
			// Reads the running application itself; xUtils returns the one given to x.Ext.init.
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
