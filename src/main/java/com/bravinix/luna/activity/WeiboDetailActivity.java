/*
 * Shows one weibo post in a detail fragment and offers actions on it from the options menu.
 * onCreate reads the post and a string map from the intent and hands both to WeiboDetailFragment,
 * while the post also stays in a field for the menu handlers. Repost, reply and copy act on that
 * post directly. Favourite and unfavourite run background tasks that exclude each other. Delete
 * opens RemoveWeiboMsgDialog, and removeMsg, the IRemove method, starts a removal task that closes
 * the screen when it succeeds.
 */
package com.bravinix.luna.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.fragment.WeiboDetailFragment;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.activity.WriteCommentActivity;
import com.bravinix.luna.send.activity.WriteRepostActivity;
import com.bravinix.luna.send.dao.DestroyStatusDao;
import com.bravinix.luna.send.task.FavAsyncTask;
import com.bravinix.luna.send.task.UnFavAsyncTask;
import com.bravinix.luna.send.utils.MyAsyncTask;
import com.bravinix.luna.send.utils.WeiboException;
import com.bravinix.luna.send.view.RemoveWeiboMsgDialog;
import com.bravinix.luna.utils.CommonUtility;

import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * removeMsg from IRemove is the entry point for deletion: it takes a post id and starts
 * RemoveTask.
 */
public class WeiboDetailActivity extends BaseActivity implements RemoveWeiboMsgDialog.IRemove{
	private MessageBean status;
	/**
	 * At most one removal runs at a time: removeMsg checks this task first, and onDestroy cancels
	 * it.
	 */
	private RemoveTask removeTask;
	// Kept across menu picks, so a favourite or unfavourite starts only once the last one stopped.
	private FavAsyncTask favTask;
	private UnFavAsyncTask unFavTask;
	public PullToRefreshAttacher mPullToRefreshAttacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibodetail);
		
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerInAnimation = R.anim.pulldown_fade_in;
    	options.headerOutAnimation = R.anim.pulldown_fade_out;
    	options.refreshScrollDistance = 0.3f;
    	options.headerLayout = R.layout.pulldown_header;
		mPullToRefreshAttacher = new PullToRefreshAttacher(WeiboDetailActivity.this, options);
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		status = (MessageBean) getIntent().getExtras().get("status");
		
		getSupportFragmentManager().beginTransaction().replace(R.id.detail, new WeiboDetailFragment(map, status)).commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.weibodetail, menu);
		
		// Delete stays visible only on the logged-in user's own post; the numeric user id is
		// turned into a string to compare with the stored UID. A post with no user keeps delete
		// visible.
		if (status.getUser() != null && !String.valueOf(status.getUser().getId()).equals(AccessTokenKeeper.getUID(LunaApplication.getContext()))) 
				menu.findItem(R.id.delete).setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.repost:
			Intent intent = new Intent(WeiboDetailActivity.this, WriteRepostActivity.class);
			intent.putExtra("token", AccessTokenKeeper.getToken(LunaApplication.getContext()));
			// Repost and reply both pass the token, the post id and the whole post, and start an
			// activity only when a post is loaded.
			if (status != null) {
				intent.putExtra("id", status.getId());
				intent.putExtra("msg", status);
				startActivity(intent);
			}
			break;
			
		case R.id.reply:
			Intent commentIntent = new Intent(WeiboDetailActivity.this, WriteCommentActivity.class);
			commentIntent.putExtra("token", AccessTokenKeeper.getToken(LunaApplication.getContext()));
			if (status != null) {
				commentIntent.putExtra("id", status.getId());	
				commentIntent.putExtra("msg", status);
				startActivity(commentIntent);
			}
			break;
			
		case R.id.favorite:
			// Both tasks must be stopped, so a favourite can't overlap an unfavourite; a tap while
			// either is running is dropped with no message.
			if (CommonUtility.isTaskStopped(favTask) && CommonUtility.isTaskStopped(unFavTask) &&
				status != null) {
				favTask = new FavAsyncTask(AccessTokenKeeper.getToken(LunaApplication.getContext()), status.getId());
				favTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
			
		case R.id.unfavorite:
			if (CommonUtility.isTaskStopped(favTask) && CommonUtility.isTaskStopped(unFavTask) &&
				status != null) {
				unFavTask = new UnFavAsyncTask(AccessTokenKeeper.getToken(LunaApplication.getContext()), status.getId());
				unFavTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
			
		case R.id.delete:
			// The dialog gets only the post id; the removal itself starts in removeMsg.
			RemoveWeiboMsgDialog removeDialog = new RemoveWeiboMsgDialog(status.getId());
			removeDialog.show(getFragmentManager(), "");
			break;
			
		case R.id.copy:
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (status != null) {
				cm.setPrimaryClip(ClipData.newPlainText("sinaweibo", status.getText()));
				Toast.makeText(LunaApplication.getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
			}
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
		
	}
		
	@Override
	public void removeMsg(String id) {
		// A second request while a removal is still running is ignored.
		if (CommonUtility.isTaskStopped(removeTask)) {
			removeTask = new RemoveTask(id);
			removeTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A task cancelled here has no stored exception, so its onCancelled shows no toast after
		// the screen is gone.
		CommonUtility.cancelTasks(removeTask);
	}
	
	class RemoveTask extends MyAsyncTask<Void, Void, Boolean> {
		String id;
		WeiboException e;
		
		public RemoveTask(String id) {
			this.id = id; 
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			DestroyStatusDao destroStatusDao = new DestroyStatusDao(AccessTokenKeeper.getToken(LunaApplication.getContext()), id);
			Boolean result = false;
			try {
				result = destroStatusDao.destroy();
			} catch (WeiboException e) {
				// Cancelling after a WeiboException makes AsyncTask call onCancelled instead of
				// onPostExecute, and onCancelled shows the stored error message.
				this.e = e;
				cancel(true);
			}
			
			return result;
		}
		
		@Override
		protected void onCancelled(Boolean aBoolean) {
			super.onCancelled(aBoolean);
			
			if (e != null)
				Toast.makeText(WeiboDetailActivity.this, e.getError(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			
			// If destroy() returns false without throwing, the screen stays open and no message
			// appears.
			if (aBoolean) {
				Toast.makeText(WeiboDetailActivity.this, "微博删除成功!", Toast.LENGTH_SHORT).show();
				WeiboDetailActivity.this.finish();
			}
		}
	}
}
