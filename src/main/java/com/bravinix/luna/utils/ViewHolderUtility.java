/*
 * Holds the views of one list row for a weibo post and fills them from a HashMap of string-keyed
 * values. refreshTxt must run first: it stores the map in mMap, hides every image view and sets
 * the text, counts and reposted section. refreshPic then shows the image views the map's counts
 * ask for. Only while isBusy is false does it start image loads through RequestManager and attach
 * this object as click listener. onClick reads mMap to open a profile link or a picture detail
 * screen, passing its data in one Bundle kept for the holder's lifetime.
 */
package com.bravinix.luna.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.Constants;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.utils.smilepicker.SpannalbeStringUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewHolderUtility implements View.OnClickListener {
    /**
     * Cast from the constructor's Context; onClick starts activities from it, and the link spans
     * are built with it.
     */
    public Activity mActivity;
    /**
     * Created once and reused for every click, so keys put by an earlier click stay in it beside
     * the new ones.
     */
    public Bundle mBundle;
    public Intent intent;

    /**
     * The map from the last refreshTxt call; refreshPic marks it when busy, and onClick reads
     * screen_name and image URLs from it.
     */
    public HashMap mMap;

    public ImageView icon;
    public TextView time;
    public TextView name;
    public TextView source;
    public TextView text; // usual weibo text
    public TextView span;

    public RelativeLayout tweetLayout;
    public TextView tweet; // tweet weibo text

    public RelativeLayout reply_at_num;
    public TextView reposts_count;
    public TextView comments_count;

    public ImageView singleImage;

    public GridLayout mutiLayout;
    public ImageView mutiImage1;
    public ImageView mutiImage2;
    public ImageView mutiImage3;
    public ImageView mutiImage4;
    public ImageView mutiImage5;
    public ImageView mutiImage6;
    public ImageView mutiImage7;
    public ImageView mutiImage8;
    public ImageView mutiImage9;
    /**
     * Load containers for the nine grid cells, indexed like mutiImage; slot n holds the request
     * for key image(n+1).
     */
    public ImageLoader.ImageContainer[] mutiImageRequest;
    /**
     * The nine grid views in order, so index i matches map keys with suffix i+1 and click tag i.
     */
    public ImageView[] mutiImage;

    public ImageView tweetSingleImage;

    public GridLayout tweetImageLayout;
    public ImageView tweetMutiImage1;
    public ImageView tweetMutiImage2;
    public ImageView tweetMutiImage3;
    public ImageView tweetMutiImage4;
    public ImageView tweetMutiImage5;
    public ImageView tweetMutiImage6;
    public ImageView tweetMutiImage7;
    public ImageView tweetMutiImage8;
    public ImageView tweetMutiImage9;
    public ImageLoader.ImageContainer[] tweetMutiImageRequest;
    /**
     * Grid views for the reposted post; index i is tagged i+9 so onClick can tell them from the
     * post's own images.
     */
    public ImageView[] tweetMutiImage;

    public ImageLoader.ImageContainer iconRequest;
    public ImageLoader.ImageContainer imageRequest;
    public ImageLoader.ImageContainer tweetImageRequest;

    /**
     * While true, refreshPic only sets visibility and starts no image loads and adds no click
     * listeners.
     */
    public boolean isBusy = false;

    /**
     * Opaque grey, passed in both drawable slots of every image listener built here.
     */
    public Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));

    /**
     * context must be an Activity, because it is cast without a check; v must contain each id
     * looked up below.
     */
    public ViewHolderUtility(View v, Context context) {
        this.mActivity = (Activity)context;
        this.mBundle = new Bundle();

        this.icon = (ImageView) v.findViewById(R.id.home_icon);
        this.time = (TextView) v.findViewById(R.id.home_time);
        this.name = (TextView) v.findViewById(R.id.home_name);
        this.source = (TextView) v.findViewById(R.id.home_source);
        this.text = (TextView) v.findViewById(R.id.home_text);
        this.span = (TextView) v.findViewById(R.id.span);

        this.tweetLayout = (RelativeLayout) v.findViewById(R.id.home_tweet);
        this.tweet = (TextView) v.findViewById(R.id.tweet_text);

        reply_at_num = (RelativeLayout) v.findViewById(R.id.reply_at_num);
        reposts_count = (TextView) v.findViewById(R.id.at_num_txt);
        comments_count = (TextView) v.findViewById(R.id.reply_num_txt);

        this.singleImage = (ImageView) v.findViewById(R.id.single_image);

        this.mutiLayout = (GridLayout) v.findViewById(R.id.muti_image);
        this.mutiImage1 = (ImageView) v.findViewById(R.id.muti_image1);
        this.mutiImage2 = (ImageView) v.findViewById(R.id.muti_image2);
        this.mutiImage3 = (ImageView) v.findViewById(R.id.muti_image3);
        this.mutiImage4 = (ImageView) v.findViewById(R.id.muti_image4);
        this.mutiImage5 = (ImageView) v.findViewById(R.id.muti_image5);
        this.mutiImage6 = (ImageView) v.findViewById(R.id.muti_image6);
        this.mutiImage7 = (ImageView) v.findViewById(R.id.muti_image7);
        this.mutiImage8 = (ImageView) v.findViewById(R.id.muti_image8);
        this.mutiImage9 = (ImageView) v.findViewById(R.id.muti_image9);

        this.tweetSingleImage = (ImageView) v.findViewById(R.id.tweet_image);
        this.tweetImageLayout = (GridLayout) v.findViewById(R.id.tweet_muti_image);
        this.tweetMutiImage1 = (ImageView) v.findViewById(R.id.tweet_muti_image1);
        this.tweetMutiImage2 = (ImageView) v.findViewById(R.id.tweet_muti_image2);
        this.tweetMutiImage3 = (ImageView) v.findViewById(R.id.tweet_muti_image3);
        this.tweetMutiImage4 = (ImageView) v.findViewById(R.id.tweet_muti_image4);
        this.tweetMutiImage5 = (ImageView) v.findViewById(R.id.tweet_muti_image5);
        this.tweetMutiImage6 = (ImageView) v.findViewById(R.id.tweet_muti_image6);
        this.tweetMutiImage7 = (ImageView) v.findViewById(R.id.tweet_muti_image7);
        this.tweetMutiImage8 = (ImageView) v.findViewById(R.id.tweet_muti_image8);
        this.tweetMutiImage9 = (ImageView) v.findViewById(R.id.tweet_muti_image9);

        // Each slot stays null until refreshPic stores a load container for it.
        this.mutiImageRequest = new ImageLoader.ImageContainer[9];
        for (int i = 0; i < 9; i++) {
            this.mutiImageRequest[i] = null;
        }

        this.tweetMutiImageRequest = new ImageLoader.ImageContainer[9];
        for (int i = 0; i < 9; i++) {
            this.tweetMutiImageRequest[i] = null;
        }

        // Gathers the single fields into arrays, so refreshPic and onClick can address a cell by
        // image number.
        this.mutiImage = new ImageView[]{this.mutiImage1, this.mutiImage2, this.mutiImage3, this.mutiImage4, this.mutiImage5,
                this.mutiImage6, this.mutiImage7, this.mutiImage8, this.mutiImage9};

        this.tweetMutiImage = new ImageView[]{this.tweetMutiImage1, this.tweetMutiImage2, this.tweetMutiImage3, this.tweetMutiImage4,
                this.tweetMutiImage5, this.tweetMutiImage6, this.tweetMutiImage7, this.tweetMutiImage8, this.tweetMutiImage9};

    }

    /**
     * Hides every image view before setting text, so a recycled row shows none of its previous
     * post's images until refreshPic runs. time, name, source, text and both counts are read with
     * toString, so each must be present and non-null.
     */
    public void refreshTxt(HashMap map) {
        this.mMap = map;

        mutiLayout.setVisibility(View.GONE);
        singleImage.setVisibility(View.GONE);
        tweetImageLayout.setVisibility(View.GONE);
        tweetSingleImage.setVisibility(View.GONE);
        for (int i = 1; i <= 9; i++) {
            mutiImage[i - 1].setVisibility(View.GONE);
            tweetMutiImage[i - 1].setVisibility(View.GONE);
        }

        time.setText(map.get("time").toString());

        String nameStr = map.get("name").toString();
        // Keeps at most 20 characters: a 25-character name becomes its first 20, and a name of
        // exactly 20 is unchanged.
        if (nameStr.length() >= 20) nameStr = nameStr.substring(0, 20);
        name.setText(nameStr);

        // Name clicks go to onClick, which opens the link for mMap's screen_name.
        name.setOnClickListener(this);

        source.setText(map.get("source").toString());

        text.setText(map.get("text").toString());

        /* A count of "-1" means the count is unknown, so the row with the comments and repost
        * counts is hidden.
        * */
        if (map.get("reposts_count").toString().equals("-1") || map.get("comments_count").toString().equals("-1"))  {
            reply_at_num.setVisibility(View.GONE);
        } else {
            reply_at_num.setVisibility(View.VISIBLE);
            reposts_count.setText(map.get("reposts_count").toString());
            comments_count.setText(map.get("comments_count").toString());
        }

        /* Show the re-posted weibo's name and text, or a notice if it was deleted.
        * */
        if (!map.containsKey("tweet_name") || !map.containsKey("tweet_text")) {
            tweetLayout.setVisibility(View.GONE);
        } else {
            // With both keys present, a null tweet_name still shows the reposted box, but with the
            // deleted notice instead of name and text.
            if (map.get("tweet_name") != null) {
                tweetLayout.setVisibility(View.VISIBLE);
                tweet.setText("@" + map.get("tweet_name") + ":" + map.get("tweet_text"));
            } else {
                tweetLayout.setVisibility(View.VISIBLE);
                tweet.setText(LunaApplication.getContext().getString(R.string.deleted));
            }
        }

        // Links are added after the text is set; tweet gets them only when both reposted keys
        // exist, the same test that decided whether tweetLayout could show.
        SpannalbeStringUtility spannalbeStringUtility = new SpannalbeStringUtility(mActivity);
        spannalbeStringUtility.addLinks(text);
        if (map.containsKey("tweet_name") && map.containsKey("tweet_text")) {
            spannalbeStringUtility.addLinks(tweet);
        }
    }

    /**
     * Call after refreshTxt with the same map: refreshTxt hid all image views, and this only turns
     * on the ones the counts ask for. image_num and tweet_image_num are compared to the strings
     * "0" and "1"; any other count n fills grid cells 1 to n from keys image1 to imagen.
     */
    public void refreshPic(HashMap map) {
        if (isBusy == false) {
            // load and set image pic
            if (map.get("icon_url") != null) {
                this.iconRequest = RequestManager.loadImage(map.get("icon_url").toString(),
                        RequestManager.getImageListener(icon, this.mDefaultImageDrawable, this.mDefaultImageDrawable));
                icon.setOnClickListener(this);
            }

        } else {
            // Writes to mMap, not the argument, recording that this row's images were not loaded.
            mMap.put("pic_ready", "false");
        }


        // One image loads at 512x512 into singleImage; several load as 128x128 thumbnails into the
        // grid.
        if (map.get("image_num").equals("1")) {
            singleImage.setVisibility(View.VISIBLE);
            if (isBusy == false) {
                imageRequest = RequestManager.loadImage(map.get("image1").toString(),
                        RequestManager.getImageListener(singleImage, mDefaultImageDrawable, mDefaultImageDrawable),512, 512);
                singleImage.setOnClickListener(this);
            }
        } else if (map.get("image_num").equals("0")) {
            // do nothing if there is no image is uploaded.
        } else {
            mutiLayout.setVisibility(View.VISIBLE);
            for (int i = 1; i <= Integer.parseInt(map.get("image_num").toString()); i++) {
                mutiImage[i - 1].setVisibility(View.VISIBLE);
                if (isBusy == false) {
                    mutiImageRequest[i - 1] = RequestManager.loadImage(map.get("image" + i).toString(),
                            RequestManager.getImageListener(mutiImage[i - 1], mDefaultImageDrawable, mDefaultImageDrawable), 128, 128);
                    // Tags 0 to 8 tell onClick which of the post's own images was tapped.
                    mutiImage[i - 1].setTag(Integer.valueOf(i - 1));
                    mutiImage[i - 1].setOnClickListener(this);
                }
            }

        }

        // A deleted original (tweet_name null) gets no image section, so tweet_image_num is only
        // read when the original still exists.
        if (!(map.get("tweet_name") == null) && map.containsKey("tweet_text")) {
            if (map.get("tweet_image_num").equals("1")) {
                tweetSingleImage.setVisibility(View.VISIBLE);
                if (isBusy == false) {
                    tweetImageRequest = RequestManager.loadImage(map.get("tweet_image1").toString(),
                            RequestManager.getImageListener(tweetSingleImage, mDefaultImageDrawable, mDefaultImageDrawable), 512, 512);
                    tweetSingleImage.setOnClickListener(this);
                }
            } else if (map.get("tweet_image_num").equals("0")) {
                // do nothing if there is no image is uploaded.
            } else {
                tweetImageLayout.setVisibility(View.VISIBLE);
                for (int i = 1; i <= Integer.parseInt(map.get("tweet_image_num").toString()); i++) {
                    tweetMutiImage[i - 1].setVisibility(View.VISIBLE);
                    if (isBusy == false) {
                        tweetMutiImageRequest[i - 1] = RequestManager.loadImage(map.get("tweet_image" + i).toString(),
                                RequestManager.getImageListener(tweetMutiImage[i - 1], mDefaultImageDrawable, mDefaultImageDrawable), 128, 128);
                        // The tag is i+8 for the 1-based i, so the third reposted image gets 11,
                        // which onClick turns back into position 2.
                        tweetMutiImage[i - 1].setTag(Integer.valueOf(i + 8));
                        tweetMutiImage[i - 1].setOnClickListener(this);
                    }
                }
            }
        }
    }

    public void setIsBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    public boolean getIsBusy() {
        return this.isBusy;
    }

    /**
     * Icon and name clicks open a view intent on MyURLSpan.AT_SCHEME with screen_name. Any other
     * click is an image and opens PICTURE_DETAIL_ACTION with pic_num, plus image_large1 for a
     * single image or, for a grid image, the URL list and current_pos.
     */
    @Override
    public void onClick(View v) {
        if (v == icon || v == name) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyURLSpan.AT_SCHEME));
            mBundle.putString("screen_name", String.valueOf(mMap.get("screen_name")));
        }
        else {
            intent = new Intent(Constants.PICTURE_DETAIL_ACTION);
            if (v == singleImage) {
                mBundle.putInt("pic_num", 1);
                mBundle.putString("image_large1", mMap.get("image_large1").toString());
            }
            else if (v == tweetSingleImage) {
                mBundle.putInt("pic_num", 1);
                mBundle.putString("image_large1", mMap.get("tweet_image_large1").toString());
            }
            else {
                // Grid cells carry the Integer tag set in refreshPic; its text form is parsed back
                // into the index.
                int i = Integer.valueOf(v.getTag().toString());
                ArrayList<CharSequence> pic_urls = new ArrayList<CharSequence>();
                int sum;

                // tags 0-8 are the weibo's own images, 9-17 the re-posted weibo's images
                if (i >= 0 && i <= 8) {
                    sum = Integer.valueOf(mMap.get("image_num").toString());
                    // Keys are 1-based: an image_num of "3" adds image_large1 to image_large3,
                    // while current_pos keeps the tapped 0-based index.
                    for(int j = 1; j < sum+1; j++)
                    {
                        pic_urls.add(mMap.get("image_large" + j).toString());
                    }

                    mBundle.putInt("current_pos", i);
                } else {
                    sum = Integer.valueOf(mMap.get("tweet_image_num").toString());
                    for(int j = 1; j < sum+1; j++)
                    {
                        pic_urls.add(mMap.get("tweet_image_large" + j).toString());
                    }

                    // Moves reposted tags 9 to 17 back to 0 to 8; tag 11 with a tweet_image_num of
                    // 4 sends four URLs and current_pos 2.
                    mBundle.putInt("current_pos", i-9);
                }
                mBundle.putInt("pic_num", sum);
                mBundle.putCharSequenceArrayList("pic_urls", pic_urls);
            }
        }

        // The extras are taken from the shared bundle as it stands now, then mActivity starts the
        // intent.
        intent.putExtras(mBundle);
        mActivity.startActivity(intent);
    }
}
