/*
 * Static helpers that read and write single values in one private SharedPreferences file named
 * after the package, plus a directory set stored as one colon-joined string. Every call reaches
 * the file through AppState.instance, which must exist when the class is first loaded. Each write
 * uses commit(), which saves before returning.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class PrefsHelper
{
	/**
	 * Evaluated once, when the class loads.
	 */
	public static final String prefsName = AppState.instance.getPackageName() + ".xml";

	public static void saveFileDirs(HashSet<String> fileDirs)
	{
		// Sorting gives a stable stored order; for example, the set {/b, /a} is saved as "/a:/b".
		ArrayList<String> list = new ArrayList<String>(fileDirs);
		Collections.sort(list);

		// getFileDirs splits on this same colon to rebuild the list.
		String output = TextUtils.join(":", list);

		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("DIR_WITH_FILES", output);
		editor.commit();
	}

	public static String getStringPref(String preferenceKey)
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		String value = sp.getString(preferenceKey, null);
		return value;
	}

	public static void setBooleanPref(String preferenceKey, boolean value)
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(preferenceKey, value);
		edit.commit();
	}

	public static boolean getBooleanPref(String preferenceKey, boolean defaultValue)
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getBoolean(preferenceKey, defaultValue);
	}

	public static ArrayList<String> getFileDirs()
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String value = sp.getString("DIR_WITH_FILES", null);
		ArrayList<String> values = null;
		// Returns null when nothing was ever saved under DIR_WITH_FILES.
		if (value != null)
			values = new ArrayList<String>(Arrays.asList(value.split(":")));

		return values;
	}

	public static int getIntPref(String preferenceKey)
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A missing int key reads as -1 (unset).
		int value = sp.getInt(preferenceKey, -1);
		return value;
	}

	public static void setIntPref(String preferenceKey, int value)
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(preferenceKey, value);
		edit.commit();
	}

	public static void setStringPref(String preferenceKey, String value)
	{
		SharedPreferences sp = AppState.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(preferenceKey, value);
		edit.commit();
	}
}
