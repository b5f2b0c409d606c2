package com.raldatro.notes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
 * The preferences the other screens read. Any change sets "changes", so MainActivity re-reads the
 * font and its size when it resumes.
 */
@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		// Fonts are shown by their names and stored by their asset file names
		String[] names = new String[Fonts.files.size()];
		String[] files = new String[Fonts.files.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = Fonts.names.get(i);
			files[i] = Fonts.files.get(i);
		}
		ListPreference font = (ListPreference) findPreference("pref5");
		font.setEntries(names);
		font.setEntryValues(files);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		pref.edit().putBoolean("changes", true).apply();
	}
}
