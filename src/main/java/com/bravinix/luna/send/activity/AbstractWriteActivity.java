package com.bravinix.luna.send.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.activity.BaseActivity;
import com.bravinix.luna.send.utils.MyAsyncTask;
import com.bravinix.luna.send.utils.WeiboException;
import com.bravinix.luna.send.view.KeyboardControlEditText;
import com.bravinix.luna.utils.smilepicker.EmojiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The compose screen shared by status, comment, repost and reply: text field, emoticon picker and
 * the send action. Subclasses give the menu and what one send posts.
 */
public abstract class AbstractWriteActivity extends BaseActivity {
    protected KeyboardControlEditText content;
    protected String token;
    private ViewPager smileyPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstractwriteactivity_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        token = getIntent().getStringExtra("token");
        content = (KeyboardControlEditText) findViewById(R.id.status_new_content);

        final List<View> pages = Arrays.asList(
                smileyGrid(LunaApplication.getmApplication().getEmotionsPics()),
                smileyGrid(EmojiMap.getInstance().getMap()),
                smileyGrid(LunaApplication.getmApplication().getHuahuaPics()));
        smileyPicker = (ViewPager) findViewById(R.id.smiley_picker);
        smileyPicker.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    protected abstract int getMenuId();

    /**
     * Posts the text; runs in the background.
     */
    protected abstract void send(String text) throws WeiboException;

    protected boolean canBeEmpty() {
        return false;
    }

    /**
     * One page of the picker: a picture for each code, or the code itself where it has none.
     */
    private GridView smileyGrid(final Map<String, ?> smileys) {
        final List<String> codes = new ArrayList<String>(smileys.keySet());
        GridView grid = (GridView) getLayoutInflater().inflate(R.layout.smileypicker_gridview, null);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return codes.size();
            }

            @Override
            public Object getItem(int position) {
                return codes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.writeweiboactivity_smileypicker_item, parent, false);
                }
                Object pic = smileys.get(codes.get(position));
                ((ImageView) convertView.findViewById(R.id.smiley_item)).setImageBitmap(pic instanceof Bitmap ? (Bitmap) pic : null);
                ((TextView) convertView.findViewById(R.id.smiley_text_item)).setText(pic instanceof Bitmap ? "" : codes.get(position));
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                content.getText().insert(Math.max(content.getSelectionStart(), 0), codes.get(position));
            }
        });
        return grid;
    }

    private void showSmileyPicker(boolean show) {
        smileyPicker.setVisibility(show ? View.VISIBLE : View.GONE);
        content.setShowKeyboard(!show);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.restartInput(content);
        if (show) {
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        } else {
            imm.showSoftInput(content, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_emoticon:
                showSmileyPicker(smileyPicker.getVisibility() != View.VISIBLE);
                return true;
            case R.id.menu_send:
                String text = content.getText().toString();
                if (text.trim().length() == 0 && !canBeEmpty()) {
                    Toast.makeText(this, R.string.content_cant_be_empty, Toast.LENGTH_SHORT).show();
                } else if (text.codePointCount(0, text.length()) > 140) {
                    Toast.makeText(this, R.string.content_words_number_too_many, Toast.LENGTH_SHORT).show();
                } else {
                    new SendTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, text);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class SendTask extends MyAsyncTask<String, Void, WeiboException> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(AbstractWriteActivity.this, null, getString(R.string.sending), true, false);
        }

        @Override
        protected WeiboException doInBackground(String... params) {
            try {
                send(params[0]);
                return null;
            } catch (WeiboException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(WeiboException e) {
            dialog.dismiss();
            if (e == null) {
                Toast.makeText(AbstractWriteActivity.this, R.string.send_successfully, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(AbstractWriteActivity.this, getString(R.string.send_failed) + ": " + e.getError(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
