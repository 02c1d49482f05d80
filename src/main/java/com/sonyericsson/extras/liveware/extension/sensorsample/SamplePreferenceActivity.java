/*
 * Shows the settings screen built from the preferences XML and links its "upgrade" entry to a
 * purchase. A click asks the AppStore singleton to buy UPGRADE_PRODUCT. A true answer stores
 * Upgraded as true in the default shared preferences, which the control reads. A false answer
 * shows a short toast and leaves the flag unchanged.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.vending.billing.AppStore;
import com.renvenex.watchMotionHeadsetControl.R;

/**
 * The settings that SampleSensorControl reads on its next start, and the upgrade.
 */
public class SamplePreferenceActivity extends PreferenceActivity {

    public static final String UPGRADE_PRODUCT = "upgrade";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null when the XML has no "upgrade" key, so that key must stay in
        // the preferences resource.
        findPreference("upgrade").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                buyUpgrade();
                return true;
            }
        });
    }

    private void buyUpgrade() {
        // Only a paid answer from the store sets Upgraded.
        if (AppStore.get().purchase(this, UPGRADE_PRODUCT)) {
            // commit writes synchronously, so Upgraded is stored by the time this method returns.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("Upgraded", true).commit();
        } else {
            Toast.makeText(this, R.string.upgrade_not_bought, Toast.LENGTH_SHORT).show();
        }
    }
}
