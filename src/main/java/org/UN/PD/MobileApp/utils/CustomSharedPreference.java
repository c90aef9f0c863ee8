/*
 * Keeps values in one private preferences file named "custom_shared_preference". A single editor
 * is made in the constructor and shared by all put methods. Reads go straight to the preferences,
 * so getObject and getInt see a put value only after commit. Objects go through Java serialization
 * in both directions, so a stored class must still deserialize when it is read back.
 */
package org.UN.PD.MobileApp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Preferences that also keep whole objects (lists, maps): they are stored Java-serialized as
 * Base64 text. Writes are kept until commit.
 */
public class CustomSharedPreference {

	private SharedPreferences preferences;
	/**
	 * Made once and reused, so every put since the last commit is written by that one commit.
	 */
	private SharedPreferences.Editor editor;

	public CustomSharedPreference(Context context) {
		preferences = context.getSharedPreferences("custom_shared_preference", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void putObject(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream output = new ObjectOutputStream(bytes);
			output.writeObject(value);
			output.close();
			editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "CustomSharedPreference putObject " + key + " " + e.getMessage());
		}
	}

	/**
	 * A missing key returns defaultValue without decoding. Text that fails to decode or
	 * deserialize is logged and also returns defaultValue, so callers cannot tell the two cases
	 * apart.
	 */
	public Object getObject(String key, Object defaultValue) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			Object object = input.readObject();
			input.close();
			return object;
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "CustomSharedPreference getObject " + key + " " + e.getMessage());
			return defaultValue;
		}
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * commit writes to disk synchronously on the calling thread.
	 */
	public void commit() {
		editor.commit();
	}
}
