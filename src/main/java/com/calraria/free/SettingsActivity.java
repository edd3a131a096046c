package com.calraria.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the preferences resource. Toggling "parking_notification" also copies
 * the value into a separate named preferences file and sends an intent to the mobility service.
 */
public class SettingsActivity extends PreferenceActivity {

    private static final String TAG = "SF Street Cleaning";
    SharedPreferences mPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null when the resource has no such key, and the next line would
        // then throw.
        Preference parking_notification = findPreference("parking_notification");
        parking_notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if("parking_notification".equals(preference.getKey())) {
                    // Mode 0 is a private file. Code reading this file sees the choice, not only
                    // the default preferences.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("FENRONOR_DATA", 0);
                    if (Boolean.TRUE.equals(newValue)) {
                        prefs.edit().putBoolean("parking_notification", true).commit();

                        Intent serviceInt = new Intent();
                        serviceInt.setAction("fenronor.pd.service.StopMobilityService");
                        // The explicit class name means only that service gets the intent. The two
                        // branches differ only in the action string and the stored flag.
                        serviceInt.setClassName(getPackageName(), "fenronor.pd.service.MobilityService");
                        startService(serviceInt);
                    }
                    else {
                        prefs.edit().putBoolean("parking_notification", false).commit();

                        Intent serviceIntent = new Intent();
                        serviceIntent.setAction("fenronor.pd.service.MobilityService"); 
                        serviceIntent.setClassName(getPackageName(), "fenronor.pd.service.MobilityService");
                        startService(serviceIntent); 
                    }
                }
                // Returning true lets the Preference also save newValue to the default
                // preferences.
                return true;
            }
        });
    }
}
