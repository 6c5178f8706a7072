/*
 * Exercises the settings screen reached from the main screen. It covers a list preference's shown
 * entry, a changed refresh count that shows up on the next pull, logging off, and the feedback and
 * project-info entries. openSettings keeps the MainActivity in a field because later assertions
 * read the main list and check that the screen is finishing. click finds preference rows by key,
 * not by position.
 */
package com.bravinix.luna;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravinix.luna.activity.LicenseActivity;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.SettingActivity;
import com.bravinix.luna.activity.SplashActivity;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.activity.WriteWeiboActivity;
import com.bravinix.luna.utils.SettingUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    /**
     * Set only by openSettings, so every test must call that first.
     */
    private MainActivity main;

    private SettingActivity openSettings() throws Exception {
        main = startMain();
        main.findViewById(R.id.line_six).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Waits for all six preference rows to be in the adapter. click scans only rows already
        // present, so on a partly filled list it would miss a key without failing.
        waitUntil(() -> ((ListView) settings.findViewById(android.R.id.list)).getCount() == 6);
        return settings;
    }

    /**
     * Clicks every row whose Preference key equals the given key. An unknown key clicks nothing,
     * and the test fails only at a later assertion. Each row is cast to Preference, so the list
     * must hold only preferences.
     */
    private static void click(SettingActivity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void theUploadQualityShowsItsDefaultAndAChangedRefreshCountIsUsedByTheNextRequest() throws Exception {
        SettingActivity settings = openSettings();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("preference");
        assertEquals("中", ((ListPreference) preferences.findPreference("upload_pic")).getEntry());
        click(settings, "refresh_num");
        // Runs pending main-looper work, so the dialog opened by the click exists before
        // getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the first option must make the stored refresh count 10. The next pull then
        // expects 12 rows in the home list, two more than that count.
        dialog.getListView().performItemClick(null, 0, 0);
        waitUntil(() -> SettingUtility.getInstance().getRefresh_count() == 10);

        ListView home = (ListView) main.findViewById(R.id.home_list);
        pullDown(home);
        waitUntil(() -> home.getCount() == 12);
    }

    @Test
    public void loggingOffClearsTheTokenAndLeavesTheLoginScreen() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, "logoff");

        // Log off is checked four ways. The stored token is cleared, a toast is shown, both
        // MainActivity and SettingActivity are finishing, and the splash screen is started with
        // its login view shown.
        assertEquals("", AccessTokenKeeper.getToken(app()));
        assertEquals("您已退出当前帐号, 需要重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.findViewById(R.id.login).isShown());
    }

    @Test
    public void feedbackOpensTheComposerAndProjectInfoTheLicences() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, "feedback");
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(WriteWeiboActivity.class.getName(), feedback.getComponent().getClassName());
        // The composer is opened with preset text in its "feedback" extra.
        assertEquals("#Luna 微博客户端反馈#", feedback.getStringExtra("feedback"));

        click(settings, "project_info");
        Intent info = shadowOf(settings).getNextStartedActivity();
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, info).setup().get();
        ViewGroup content = (ViewGroup) license.findViewById(android.R.id.content);
        // The license screen's content is a ScrollView whose first child is a TextView. Each check
        // pairs a library with its license on the next line.
        String text = ((TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(text.contains("Luna"));
        assertTrue(text.contains("Volley (mcxiaoke 1.0.19)\nApache License 2.0"));
        assertTrue(text.contains("PhotoView 1.2.4\nApache License 2.0"));
    }
}
