/*
 * Tests the settings activity and how SampleSensorControl reacts to it, starting controls on a
 * simulated watch through WatchHost and reading its recorded broadcasts. The nested PaidStore
 * swaps in a store that answers every purchase true. The After method puts a plain AppStore back
 * and destroys any started control, so no test inherits the store answer or a running control from
 * another.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.android.vending.billing.AppStore;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SamplePreferenceActivityTest {

    private SampleSensorControl control;
    /**
     * The same default preferences file that the activity writes and the control reads.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WatchHost.phone());

    @After
    public void destroy() {
        // Runs whether or not the test installed PaidStore.
        PaidStore.use(new AppStore());
        if (control != null) {
            control.onDestroy();
        }
    }

    @Test
    public void settingsHoldEveryPreferenceWithTheControlsDefaultAndTheControlUsesThem() {
        // The launcher intent for the app must open this activity.
        Intent launch = WatchHost.phone().getPackageManager().getLaunchIntentForPackage(WatchHost.phone().getPackageName());
        assertEquals(SamplePreferenceActivity.class.getName(), launch.getComponent().getClassName());
        SamplePreferenceActivity settings = Robolectric.setupActivity(SamplePreferenceActivity.class);
        // These seven checkboxes start checked, while enableTimeout and lowPowerMode start
        // unchecked.
        for (String on : new String[] {"enableMotionControls", "useHeadSetControls", "enableSongChangeVibrate",
                "enableMotionDisable", "enableMotionPlayPause", "leftArm", "screenOnWhenStateChanges"}) {
            assertTrue(on, ((CheckBoxPreference) settings.findPreference(on)).isChecked());
        }
        assertFalse(((CheckBoxPreference) settings.findPreference("enableTimeout")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("lowPowerMode")).isChecked());
        // The four player position lists start with no stored value and offer the choices 1 to 4.
        for (int i = 1; i <= 4; i++) {
            ListPreference position = (ListPreference) settings.findPreference("playerPosition" + i);
            assertNull(position.getValue());
            assertArrayEquals(new CharSequence[] {"1", "2", "3", "4"}, position.getEntryValues());
        }

        ((CheckBoxPreference) settings.findPreference("useHeadSetControls")).setChecked(false);
        // The checkbox change above is stored, so this control reads useHeadSetControls as false
        // and swipe 3 sends the music service's "next" command instead of a key.
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        control.onSwipe(3);
        assertEquals("next", WatchHost.broadcasts().get(0).getStringExtra("command"));
    }

    @Test
    public void anUnpaidUpgradeLeavesTheTrialInForce() {
        clickUpgrade();
        // With the plain AppStore the purchase answers false, so no flag is stored and the toast
        // text appears.
        assertFalse(preferences.getBoolean("Upgraded", false));
        assertEquals("The upgrade was not bought", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidUpgradeRemovesThePurchaseButtonAndTheTrialDays() {
        PaidStore.use(new PaidStore());
        clickUpgrade();
        assertTrue(preferences.getBoolean("Upgraded", false));

        // A control started after the upgrade draws its screen with the stored flag in force.
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        Bitmap screen = control.getScreen();
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) {
                int color = screen.getPixel(x, y);
                // No orange pixel may remain, using the same thresholds as the purchase button
                // check in SampleSensorControlTest.
                assertFalse(Color.red(color) > 200 && Color.green(color) > 120 && Color.green(color) < 200 && Color.blue(color) < 80);
                // No white pixel may appear below row 145, where the trial days line is drawn.
                assertFalse(y > 145 && Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200);
            }
        }
    }

    @Test
    public void purchaseButtonOpensTheSettings() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // A tap at (150, 85) must start this settings activity.
        control.onTouch(new ControlTouchEvent(0, 150, 85));
        Intent started = shadowOf(WatchHost.phone()).getNextStartedActivity();
        assertEquals(SamplePreferenceActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void clickUpgrade() {
        // setupActivity runs onCreate, which attaches the click listener; the listener is then
        // called directly.
        Preference upgrade = Robolectric.setupActivity(SamplePreferenceActivity.class).findPreference("upgrade");
        upgrade.getOnPreferenceClickListener().onPreferenceClick(upgrade);
    }

    /** The store answering paid, which only a test may set. */
    private static class PaidStore extends AppStore {

        /**
         * Writes the static store field inherited from AppStore; the tests rely on AppStore.get()
         * returning that object until After resets it.
         */
        static void use(AppStore answer) {
            store = answer;
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            // Answers true for every product.
            return true;
        }
    }
}
