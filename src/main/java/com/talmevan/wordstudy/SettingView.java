/*
 * Shows the preference screen defined by the settingview XML resource, titled with the
 * setting_name string.
 */
package com.talmevan.wordstudy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingView extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settingview);
        setTitle(R.string.setting_name);
    }
}
