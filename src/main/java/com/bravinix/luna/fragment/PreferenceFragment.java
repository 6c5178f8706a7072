/*
 * Runs the settings screen built from the preference XML resource. Three entries react to clicks:
 * log off, feedback and project info. While the fragment is resumed it listens for
 * shared-preference changes, and on any change it makes the shared SettingUtility reload every
 * setting. It registers in onResume and unregisters in onPause, so changes are picked up only
 * while the screen is visible.
 */
package com.bravinix.luna.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.activity.LicenseActivity;
import com.bravinix.luna.activity.SplashActivity;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.activity.WriteWeiboActivity;
import com.bravinix.luna.utils.SettingUtility;

public class PreferenceFragment extends android.preference.PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	Preference log_off;
	Preference feedback;
	Preference project_info;

	SettingUtility settingUtility;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		settingUtility = SettingUtility.getInstance();

		log_off = findPreference("logoff");

		log_off.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The stored token is cleared first. Splash is started before the other activities
				// are popped, so splash is the one left running.
				AccessTokenKeeper.clear(LunaApplication.getContext());
				Toast.makeText(
						LunaApplication.getContext(),
						"您已退出当前帐号, 需要重新登录!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
				LunaApplication.getmApplication().getActivityManager()
						.popAllActivityExceptOne(SplashActivity.class);
				return true;
			}
		});

		feedback = findPreference("feedback");

		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(),
						WriteWeiboActivity.class);
				// The compose screen receives this under the "feedback" key, to prefill a feedback
				// post.
				intent.putExtra("feedback", "#Luna 微博客户端反馈#");
				getActivity().startActivity(intent);
				return true;
			}
		});

		project_info = findPreference("project_info");
		project_info
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(getActivity(),
								LicenseActivity.class);
						getActivity().startActivity(intent);
						return true;
					}
				});
	}

	/**
	 * Reinitialize the SettingUtility when any preference changes
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The changed key is ignored: every setter runs on any change. A new setting therefore
		// needs its own call added to this list.
		settingUtility.setRefresh();

		settingUtility.setRefresh_count();

		settingUtility.setUploadquality();

		settingUtility.setCanFetchMsg();
		
		settingUtility.setAllowCommentToMe();
		
		settingUtility.setAllowMentionToMe();

		settingUtility.setFetchAtNight();

		settingUtility.setFrequency();
		
		settingUtility.setExistFetch();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register SharedPreferenceChangeListener to modify the Preference
		// correspondingly
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		// This pairs with the registration in onResume, so the listener is not kept after the
		// screen leaves the foreground.
		super.onPause();
		// unregister SharedPreferenceChangeListener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
}
