/*
 * Wraps one SharedPreferences chosen at construction, with typed reads that return the given
 * fallback when a key is absent. A null name picks the default preferences and ignores mode.
 * Writes go through PreferenceEditor, whose puts chain and take effect only when apply is called.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** A preferences file: the named one, or the app's default one for a null name. */
public class PreferenceHelper {
	private final SharedPreferences prefs;

	public PreferenceHelper(Context context, String name, int mode) {
		prefs = name == null ? PreferenceManager.getDefaultSharedPreferences(context)
				: context.getSharedPreferences(name, mode);
	}

	public String getString(String key, String otherwise) {
		return prefs.getString(key, otherwise);
	}

	public boolean getBoolean(String key, boolean otherwise) {
		return prefs.getBoolean(key, otherwise);
	}

	public int getInt(String key, int otherwise) {
		return prefs.getInt(key, otherwise);
	}

	public PreferenceEditor edit() {
		// Each call makes a new editor, so puts made on two editors are applied separately.
		return new PreferenceEditor(prefs.edit());
	}

	public static class PreferenceEditor {
		private final SharedPreferences.Editor editor;

		PreferenceEditor(SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		public PreferenceEditor putString(String key, String value) {
			editor.putString(key, value);
			return this;
		}

		public PreferenceEditor putInt(String key, int value) {
			editor.putInt(key, value);
			return this;
		}

		/**
		 * Updates the in-memory values at once and writes them to disk in the background.
		 */
		public void apply() {
			editor.apply();
		}
	}
}
