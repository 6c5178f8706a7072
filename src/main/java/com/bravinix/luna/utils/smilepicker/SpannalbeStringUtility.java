/*
 * Rewrites a TextView's text with spans. addLinks wraps the text as a SpannableString and marks
 * each @name, #topic# and http(s) address with a MyURLSpan. It then replaces each emotion code
 * found in the LunaApplication bitmap maps with an image span, sets the text back and enables link
 * taps. The Activity given to the constructor supplies both the application and the context for
 * the image spans.
 */
package com.bravinix.luna.utils.smilepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.helper.MyURLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a status text's @names, #topics# and web addresses into links, and its [emotion] codes
 * into the emotion images.
 */
public class SpannalbeStringUtility {
    private static final Pattern AT = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
    private static final Pattern TOPIC = Pattern.compile("#[^#]+#");
    private static final Pattern URL = Pattern.compile("https?://[\\w\\-.~:/?#@!$&'*+,;=%]+");
    /**
     * Any bracketed run without inner brackets matches, but codes absent from both bitmap maps
     * stay plain text.
     */
    private static final Pattern EMOTION = Pattern.compile("\\[[^\\[\\]]+\\]");

    private final Activity mActivity;

    public SpannalbeStringUtility(Activity activity) {
        mActivity = activity;
    }

    public void addLinks(TextView view) {
        SpannableString text = SpannableString.valueOf(view.getText());
        Matcher m = AT.matcher(text);
        while (m.find()) {
            setLink(text, MyURLSpan.AT_SCHEME + m.group().substring(1), m);
        }
        m = TOPIC.matcher(text);
        while (m.find()) {
            setLink(text, m.group(), m);
        }
        m = URL.matcher(text);
        while (m.find()) {
            setLink(text, m.group(), m);
        }
        LunaApplication application = (LunaApplication) mActivity.getApplication();
        m = EMOTION.matcher(text);
        while (m.find()) {
            // The general set is checked before the huahua set, so a code present in both gets the
            // general image.
            Bitmap bitmap = application.getEmotionsPics().get(m.group());
            if (bitmap == null) {
                bitmap = application.getHuahuaPics().get(m.group());
            }
            if (bitmap != null) {
                text.setSpan(new ImageSpan(mActivity, bitmap), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The MyURLSpan ranges respond to taps only because the spanned text is set on the view
        // and LinkMovementMethod is installed.
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setLink(SpannableString text, String url, Matcher m) {
        text.setSpan(new MyURLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
