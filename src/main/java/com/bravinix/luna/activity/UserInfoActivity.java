package com.bravinix.luna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bravinix.luna.Constants;
import com.bravinix.luna.R;
import com.bravinix.luna.fragment.UserInfoFragment;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Each profile screen keeps its own screen_name, id, menu and attacher, which its fragment reaches
 * through getActivity(), so opening another profile leaves an earlier one as it was.
 */
public class UserInfoActivity extends BaseActivity {
	public String screen_name;
	public String id;
	
	public Menu menu;
	public boolean at_state = false;
	
	private UserInfoFragment userInfoFragment;
	public PullToRefreshAttacher mPullToRefreshAttacher;
	
	public void setScreen_name(String name) {
		screen_name = name;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfoactivity);
		
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerInAnimation = R.anim.pulldown_fade_in;
    	options.headerOutAnimation = R.anim.pulldown_fade_out;
    	options.refreshScrollDistance = 0.3f;
    	options.headerLayout = R.layout.pulldown_header;
		mPullToRefreshAttacher = new PullToRefreshAttacher(UserInfoActivity.this, options);

		
		screen_name = getIntent().getExtras().getString("screen_name");
		id = getIntent().getExtras().getString("id");
		
		// screen_name wins over id when both extras are present. That path sets at_state at once;
		// for an id it is set when the profile arrives. It lets the at action open the compose screen.
		if (screen_name != null) {
			at_state = true;
			userInfoFragment = new UserInfoFragment(screen_name, false);
		} else if (id != null) {
			userInfoFragment = new UserInfoFragment(id, true);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.userinfo, userInfoFragment).commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.userinfo, menu);
		// The menu is kept in a field so the fragment can reach it after creation.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.at:
			// A profile opened by id leaves at_state false until it arrives, so the action shows a
			// wait toast instead of composing.
			if (at_state) {
				if (screen_name != null) {
					Intent intent = new Intent(Constants.WRITEWEIBO);
					intent.putExtra("screen_name", screen_name);
					startActivity(intent);
				}
			} else {
				Toast.makeText(UserInfoActivity.this, "用户信息在传输中, 请稍等", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
}
