/*
 * Shows a swipeable set of images passed in launch extras, one page per URL, with a download menu
 * item for the current image. handleBundle fills urls, pic_num and begin_pos before the adapter is
 * created, because getCount and the start page read them. Each page is inflated with the tag
 * "false", hidden behind a loading circle, and then readPicture picks a path: GIF URLs go to a
 * WebView through PicDownloadHelper, and other URLs load through RequestManager. A loaded bitmap
 * is shown in a zoomable ImageView when it is small enough and in the large WebView otherwise.
 * pageViews maps positions to live pages so the download item can find the current page, and
 * destroyItem removes the entry and releases the page's web views and bitmap.
 */
package com.bravinix.luna.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.PicDownloadHelper;
import com.bravinix.luna.helper.ZoomOutPageTransformer;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bravinix.luna.utils.ImageUtility;
import com.bravinix.luna.view.Circle;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

	private ViewPager pager;
	private Menu menu;
	/**
	 * Filled once by handleBundle; its index equals the page position.
	 */
	private ArrayList<String> urls = new ArrayList<>();
	/**
	 * Page count reported by getCount, taken from the "pic_num" extra.
	 */
	private int pic_num = 0;
	private int begin_pos = 0;
	// 页码到页面视图的映射
	private SparseArray<View> pageViews = new SparseArray<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);

		handleBundle();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(begin_pos);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Only the current page and one neighbour on each side stay alive; the others go through
		// destroyItem, which clears their pageViews entry.
		pager.setOffscreenPageLimit(1);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("  查看图片");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.picture_menu, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.download:
			// The current page index selects both the URL and the live page view.
			int currentPage = pager.getCurrentItem();

			final String url = urls.get(currentPage);
			final View pageView = pageViews.get(currentPage);

			// The tag starts as "false" in instantiateItem and becomes "true" in onResponse once a
			// bitmap arrives, so a failed or pending load is refused.
			if (String.valueOf(pageView.getTag()).equals("false")) {
				Toast.makeText(LunaApplication.getContext(), "图片还没准备好~~稍后再试", Toast.LENGTH_LONG).show();
				break;
			}

			// GIFs are copied synchronously from the helper's path to the download path.
			if (url.endsWith(".gif")) {
				PicDownloadHelper.copyFile(PicDownloadHelper.getPath(url), PicDownloadHelper.getDownloadPath(url));
				Toast.makeText(LunaApplication.getContext(),
						"GIF图已经存入到\n " + PicDownloadHelper.getDownloadPath(url), Toast.LENGTH_LONG).show();
				break;
			}

			final WebView longImageView = (WebView) pageView.findViewById(R.id.large);
			
			longImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			// A visible large WebView means the bitmap went down the large-image path; that image
			// is copied the same way as a GIF.
			if (longImageView.getVisibility() == View.VISIBLE) {
				PicDownloadHelper.copyFile(PicDownloadHelper.getPath(url), PicDownloadHelper.getDownloadPath(url));
				Toast.makeText(LunaApplication.getContext(), "图片已经存入到\n " + PicDownloadHelper.getDownloadPath(url),
						Toast.LENGTH_LONG).show();
				break;
			}

			final ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
			// For an ImageView page, the drawable is turned into a bitmap on the main thread,
			// written out in the background, and copied to the download path in onPostExecute, so
			// the copy starts only after the write finishes.
			final Bitmap bitmap = ImageUtility.drawable2Bitmap(imageView.getDrawable());
			class WritePicTask extends AsyncTask<String, Integer, String> {
				@Override
				protected String doInBackground(String... args) {
					PicDownloadHelper.writeBackToSDCard(url, bitmap);
					return null;
				}

				@Override
				protected void onPostExecute(String string) {
					PicDownloadHelper.copyFile(PicDownloadHelper.getPath(url), PicDownloadHelper.getDownloadPath(url));
					Toast.makeText(LunaApplication.getContext(),
							"图片已经存入到\n " + PicDownloadHelper.getDownloadPath(url), Toast.LENGTH_LONG).show();
				}
			}
			new WritePicTask().execute();
			break;

		// The action bar up arrow behaves like the back key.
		case android.R.id.home:
			this.onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Every handled item, including each download branch that breaks, reports the event as
		// consumed.
		return true;
	}

	/**
	 * Opaque grey placeholder shared by all pages; it serves as the error image and as the
	 * starting layer of the cross-fade.
	 */
	private static Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		public ImagePagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view and its pageViews entry are removed first; then both web views are blanked
			// and any plain bitmap in the ImageView is recycled and detached.
			container.removeView((View) object);
			pageViews.remove(position);
			// object is the page's layout; its two WebViews and its ImageView are cleared.
			for (int webId : new int[] { R.id.gif, R.id.large }) {
				WebView webView = (WebView) ((View) object).findViewById(webId);
				webView.loadUrl("about:blank");
				webView.stopLoading();
			}
			ImageView iv = (ImageView) ((View) object).findViewById(R.id.image);
			Drawable drawable = iv.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				bitmap.recycle();
			}
			iv.setImageBitmap(null);
		}

		@Override
		public int getCount() {
			return pic_num;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View contentView = inflater.inflate(R.layout.galleryactivity_item, container, false);
			// "false" marks the page as not ready for download until onResponse sets "true".
			contentView.setTag("false");
			handlePage(position, contentView);
			container.addView(contentView, 0);
			// Registered so that onOptionsItemSelected can look up this page by position.
			pageViews.put(position, contentView);
			return contentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	private void handlePage(int position, View contentView) {

		final ImageView imageView = (ImageView) contentView.findViewById(R.id.image);
		// All three content views start hidden, and only the loading circle shows until
		// readPicture decides which one to use.
		imageView.setVisibility(View.INVISIBLE);
		final WebView gif = (WebView) contentView.findViewById(R.id.gif);
		gif.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		gif.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		gif.setVisibility(View.INVISIBLE);
		final WebView large = (WebView) contentView.findViewById(R.id.large);
		large.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		large.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		large.setVisibility(View.INVISIBLE);
		large.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final Circle circle = (Circle) contentView.findViewById(R.id.loading);
		// 加载小图，gif不需要，large不要显示出来
		circle.setVisibility(View.VISIBLE);

		final String url = urls.get(position);

		readPicture(contentView, imageView, gif, large, circle, url);

	}

	private void readPicture(View contentView, ImageView imageView, WebView gif, WebView large, Circle circle,
			String url) {
		// The suffix check is case-sensitive, so a URL ending in ".GIF" takes the bitmap path.
		if (url.endsWith(".gif")) {
			readGif(contentView, gif, circle, url);
		} else {
			RequestManager.loadImage(url, getImageListener(contentView, imageView, gif, large, circle, url));
		}
	}

	public ImageLoader.ImageListener getImageListener(final View contentView, final ImageView imageView,
			final WebView gif, final WebView large, final Circle circle, final String url) {
		return new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				circle.setVisibility(View.GONE);
				circle.stopThread();
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mDefaultImageDrawable);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				imageView.setVisibility(View.VISIBLE);
				// Volley's ImageLoader can call this first with a null bitmap while the request is
				// still in flight; the placeholder shows until a later call brings the bitmap.
				if (response.getBitmap() != null) {
					contentView.setTag("true");
					Bitmap bitmap = response.getBitmap();
					// Both sides must be under 2048 for the ImageView path; for example, a
					// 1080x4000 bitmap goes to the large WebView instead.
					if (bitmap.getHeight() < 2048 && bitmap.getWidth() < 2048) {
						circle.setVisibility(View.GONE);
						circle.stopThread();
						// Cross-fades from the grey placeholder to the bitmap over 300 ms, then
						// attaches PhotoViewAttacher so the image can be zoomed.
						TransitionDrawable transitionDrawable = new TransitionDrawable(
								new Drawable[] { mDefaultImageDrawable,
										new BitmapDrawable(LunaApplication.getContext().getResources(), bitmap) });
						transitionDrawable.setCrossFadeEnabled(true);
						imageView.setImageDrawable(transitionDrawable);
						transitionDrawable.startTransition(300);
						new PhotoViewAttacher(imageView);
					} else {
						// The ImageView is hidden again so that only the large WebView shows this
						// image.
						imageView.setVisibility(View.INVISIBLE);
						readLarge(large, bitmap, circle, url);
					}

				} else {
					imageView.setImageDrawable(mDefaultImageDrawable);
				}
			}
		};
	}

	private void readGif(View contentView, WebView gif, Circle circle, String url) {
		// The GIF view is made visible before the page view, web view, circle and URL are handed
		// to PicDownloadHelper.
		gif.setVisibility(View.VISIBLE);
		new PicDownloadHelper(contentView, gif, circle, url);
	}

	private void readLarge(WebView large, Bitmap bitmap, Circle circle, String url) {
		// The large view is made visible before it is handed to PicDownloadHelper together with
		// the decoded bitmap.
		large.setVisibility(View.VISIBLE);
		new PicDownloadHelper(large, bitmap, circle, url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void handleBundle() {
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// With one picture, the URL comes from "image_large1" and the pager starts at 0; otherwise
		// the first pic_num entries of "pic_urls" are used and the pager starts at "current_pos".
		// For example, pic_num 3 with current_pos 2 opens on the third image.
		pic_num = extras.getInt("pic_num");
		if (pic_num == 1) {
			begin_pos = 0;
			urls.add(extras.getString("image_large1"));
		} else {
			begin_pos = extras.getInt("current_pos");
			ArrayList<CharSequence> picUrls = extras.getCharSequenceArrayList("pic_urls");
			for (int i = 0; i < pic_num; i++) {
				urls.add(picUrls.get(i).toString());
			}
		}
	}
}
