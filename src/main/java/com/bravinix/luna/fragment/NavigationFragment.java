/*
 * Runs the navigation drawer: it shows the signed-in user's name and avatar and turns taps on its
 * rows into navigation. onAttach requires the host activity to implement DrawerBackListener, and
 * most click branches call its onDrawerBack before starting another screen. onCreateView reads the
 * user id once; onResume uses it to request user info, and onClick passes it to the profile
 * screen. onResume shows the name and icon cached in the application. If either is missing, it
 * sends a network request and fills the views when the response arrives.
 */
package com.bravinix.luna.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.luna.Constants;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.activity.SearchActivity;
import com.bravinix.luna.bean.UserBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.GsonRequest;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.utils.TaskUtility;

public class NavigationFragment extends BaseFragment implements
		View.OnClickListener {
	DrawerBackListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here, at attach time, with a message naming the
			// activity, rather than later on the first click.
			mListener = (DrawerBackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DrawerBackListener");
		}
	}

	private ImageView imageView;
	private TextView user_name;
	private RelativeLayout main_page;
	private RelativeLayout personal_page;
	private RelativeLayout favorite_page;
	private RelativeLayout set_page;
	private RelativeLayout exit;
	private RelativeLayout search;

	private String uid;
	private String url;

	/**
	 * Opaque light grey. It is passed both as the placeholder and as the error image, so the
	 * avatar stays grey while loading and when loading fails.
	 */
	public Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));
	private String profile_img_url;
	private String screen_name;

	public interface DrawerBackListener {
		public void onDrawerBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.drawerleft, null);
		contentView.setOnClickListener(this);
		imageView = (ImageView) contentView.findViewById(R.id.user_avatar);
		user_name = (TextView) contentView.findViewById(R.id.user_name);
		main_page = (RelativeLayout) contentView.findViewById(R.id.line_one);
		personal_page = (RelativeLayout) contentView
				.findViewById(R.id.line_two);
		favorite_page = (RelativeLayout) contentView
				.findViewById(R.id.line_three);
		search = (RelativeLayout) contentView.findViewById(R.id.line_four);
		set_page = (RelativeLayout) contentView.findViewById(R.id.line_six);
		// The ids do not follow row order: exit is bound to line_five and settings to line_six.
		exit = (RelativeLayout) contentView.findViewById(R.id.line_five);

		imageView.setOnClickListener(this);
		user_name.setOnClickListener(this);
		main_page.setOnClickListener(this);
		personal_page.setOnClickListener(this);
		favorite_page.setOnClickListener(this);
		search.setOnClickListener(this);
		set_page.setOnClickListener(this);
		exit.setOnClickListener(this);

		// Read once per view creation. The same value goes into the user-info URL and into the
		// profile intent's "id" extra.
		uid = AccessTokenKeeper.getUID(getActivity());
		return contentView;
	}

	/**
	 * Show the cached user info, or request it from the network when it is
	 * missing
	 */
	@Override
	public void onResume() {
		super.onResume();
		LunaApplication mApplication = LunaApplication.getmApplication();
		String my_name =  mApplication.getUserName();
		Bitmap bitmap = mApplication.getUserIcon();
		// The cached path needs both a non-empty name and an icon. If either is missing, the
		// network path runs.
		if (my_name.equals("")|| bitmap == null){
			url = String
					.format(API.USER_INFO_ID,
							AccessTokenKeeper.getToken(getActivity()), uid);
			executeRequest(new GsonRequest<UserBean>(url, UserBean.class, null,
					new Response.Listener<UserBean>() {
						@Override
						public void onResponse(final UserBean userBean) {
							TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
								@Override
								protected Object doInBackground(Object... params) {
									// Assigned on the worker thread and read in onPostExecute on
									// the main thread. AsyncTask runs onPostExecute after
									// doInBackground returns, so both values are set by then.
									profile_img_url = userBean.getAvatar_large();
									screen_name = userBean.getScreen_name();
									return null;
								}
								@Override
								protected void onPostExecute(Object o) {
									RequestManager.loadImage(profile_img_url, RequestManager
											.getImageListener(imageView, mDefaultImageDrawable,
													mDefaultImageDrawable));
									// Names are cut to 9 characters. A 12-character name shows its
									// first 9; a name of 9 or fewer is shown whole.
									if (screen_name.length() >= 9) {
										screen_name = screen_name
												.substring(0, 9);
									}
									user_name.setText(screen_name);
								}
							});
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Toast.makeText(LunaApplication.getContext(), "网络状况不佳...",
									Toast.LENGTH_SHORT).show();
						}
					}));
			// This also asks the application to load user info, besides this fragment's own
			// request, on every resume that finds the cache incomplete.
			mApplication.getUserInfo();
		}else{
			if (my_name.length() >= 9) {
				my_name = my_name.substring(0,9);
			}
			user_name.setText(my_name);
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// The avatar, the name and the personal row all open the profile view through the mention
		// scheme, with this user's id.
		if (v == imageView || v == user_name || v == personal_page) {
			mListener.onDrawerBack();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyURLSpan.AT_SCHEME));
			intent.putExtra("id", uid);
			getActivity().startActivity(intent);
		} else if (v == main_page) {
			mListener.onDrawerBack();
		} else if (v == exit) {
			// Exit and search do not call onDrawerBack.
			new SureToExitDialog().show(getActivity().getFragmentManager(), "");
		} else if (v == set_page) {
			mListener.onDrawerBack();
			Intent intent = new Intent();
			intent.setAction(Constants.PREFERENCE);
			getActivity().startActivity(intent);
		} else if (v == favorite_page) {
			mListener.onDrawerBack(); 
			Intent intent = new Intent(Constants.FAVORITE_ACTION);
			getActivity().startActivity(intent);
		} else if (v == search){
			Intent intent = new Intent(getActivity(),
					SearchActivity.class);
			getActivity().startActivity(intent);
		}
	}

}
