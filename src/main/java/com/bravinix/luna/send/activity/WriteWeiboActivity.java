package com.bravinix.luna.send.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bravinix.luna.R;
import com.bravinix.luna.data.API;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.WeiboException;
import com.bravinix.luna.utils.SettingUtility;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * A new status: statuses/update, or statuses/upload with a picture from the gallery. Extra
 * screen_name starts the text with "@name ", extra feedback with that hashtag.
 */
public class WriteWeiboActivity extends AbstractWriteActivity {
    /** JPEG quality of each upload_pic entry (原图, 高, 中), by the setting's value. */
    private static final int[] UPLOAD_QUALITY = {100, 80, 50};
    private Bitmap pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = AccessTokenKeeper.getToken(this);
        String screenName = getIntent().getStringExtra("screen_name");
        String feedback = getIntent().getStringExtra("feedback");
        if (screenName != null) {
            content.setText("@" + screenName + " ");
        } else if (feedback != null) {
            content.setText(feedback);
        }
        content.setSelection(content.length());
    }

    @Override
    protected int getMenuId() {
        return R.menu.actionbar_menu_statusnewactivity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_pic) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                return;
            }
            ImageView havePic = (ImageView) findViewById(R.id.have_pic);
            havePic.setImageBitmap(pic);
            havePic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void send(String text) throws WeiboException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("status", text);
        if (pic == null) {
            HttpUtility.post(API.STATUSES_UPDATE, params);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY[SettingUtility.getInstance().getUploadQuality()], out);
        HttpUtility.upload(API.STATUSES_UPLOAD, params, out.toByteArray());
    }
}
