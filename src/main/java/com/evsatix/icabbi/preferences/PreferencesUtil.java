package com.evsatix.icabbi.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.evsatix.icabbi.util.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide wrapper over one private preferences file; every write commits synchronously on the
 * calling thread.
 */
public class PreferencesUtil {

	private static String SHARED_PREFERENCES_FILE = "com.taxihochelaga.mobile"
			+ "_preferences";
	private static PreferencesUtil instance;
	private SharedPreferences sharedPref;

	private PreferencesUtil(Context context) {
		super();
		sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_FILE,
				Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context creates the single instance; later contexts are ignored. Not
	 * synchronized, so first use should be from one thread.
	 */
	public static PreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesUtil(context);
		}
		return instance;
	}

	/**
	 * The stored set should not be changed after writing, since the preferences store may keep it.
	 */
	public void writeToPreferences(String propertyName, Set<String> propertyValue) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet(propertyName, propertyValue);
		editor.commit();
	}
	
	/**
	 * Save String in the preferences.
	 * 
	 * @param propertyName
	 *            name of the preference
	 * @param propertyValue
	 *            value of preference
	 */
	public void writeToPreferences(String propertyName, String propertyValue) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(propertyName, propertyValue);
		editor.commit();
	}

	/**
	 * Save float in the preferences.
	 * 
	 * @param propertyName
	 *            name of the preference
	 * @param propertyValue
	 *            value of preference
	 */
	public void writeToPreferences(String propertyName, float propertyValue) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat(propertyName, propertyValue);
		editor.commit();
	}

	public void writeToPreferences(String propertyName, int propertyValue) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(propertyName, propertyValue);
		editor.commit();
	}

	public void writeToPreferences(String propertyName, long propertyValue) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(propertyName, propertyValue);
		editor.commit();
	}

	public void writeToPreferences(String name, boolean value) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	/**
	 * Writes every pair in one commit. Float values and unsupported types are silently skipped,
	 * and a null list throws.
	 */
	public void writeToPreferences(List<Pair<String, Object>> propertyList) {
		SharedPreferences.Editor editor = sharedPref.edit();
		for (Pair<String, Object> property : propertyList) {
			if (property.second instanceof Boolean) {
				editor.putBoolean(property.first, (Boolean) property.second);
			} else if (property.second instanceof Integer) {
				editor.putInt(property.first, (Integer) property.second);
			} else if (property.second instanceof Long) {
				editor.putLong(property.first, (Long) property.second);
			} else if (property.second instanceof String) {
				editor.putString(property.first, (String) property.second);
			} else if (property.second instanceof Set){
				// The cast is unchecked, so a set of non-strings is not caught here.
				try {
					@SuppressWarnings("unchecked")
					Set<String> newSet = (Set<String>) property.second;
					editor.putStringSet(property.first,newSet);
				} catch (Exception e) {
					LogUtil.e(getClass(), e.toString());
				}
			}
		}
		editor.commit();
	}
	/**
	 * Returns the value of the int identified by the key.
	 *
	 * @param key
	 * @return int
	 */
	public int readPreferencesInt(String key) {
		// -1 is returned both for a missing key and for a stored -1, so callers cannot tell them
		// apart.
		return sharedPref.getInt(key, -1);
	}

	/**
	 * Returns the value of the long identified by the key.
	 *
	 * @param key
	 * @return long
	 */
	public long readPreferencesLong(String key) {
		return sharedPref.getLong(key, -1);
	}

	/**
	 * Returns the value of the float identified by the key.
	 *
	 * @param key
	 * @return float
	 */
	public float readPreferencesFloat(String key) {
		// Same -1 default as the int and long readers.
		return sharedPref.getFloat(key, -1);
	}

	/**
	 * Returns the value of the string identified by the key.
	 *
	 * @param key
	 * @return string
	 */
	public String readPreferencesString(String key) {
		// Null means the key was never written; an empty string is a distinct stored value.
		return sharedPref.getString(key, null);
	}

	public HashSet<String> readPreferencesStringSet(String key) {
		Set<String> stored = sharedPref.getStringSet(key, null);
		// A missing key yields an empty set instead of failing on the copy
		return stored != null ? new HashSet<String>(stored) : new HashSet<String>();
	}

	/**
	 * Returns the value of the boolean identified by the key.
	 *
	 * @param key
	 * @return boolean
	 */
	public boolean readPreferencesBoolean(String key) {
		// A missing key reads as false.
		return sharedPref.getBoolean(key, false);
	}
}
