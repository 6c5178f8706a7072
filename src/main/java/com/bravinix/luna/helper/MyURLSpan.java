/*
 * Span for links in status text; one static flag shared by all spans decides whether clicks act.
 * onClick sorts the stored URL by prefix. The app's own at-scheme becomes a view intent carrying
 * the name as an extra, anything starting with http goes to the system as a web link, and
 * everything else, such as a topic, is ignored.
 */
package com.bravinix.luna.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a status text: an @name, a #topic# or a web address. Links act only while clicking is
 * allowed; an @name opens that user's profile, a web address the browser, and a topic nothing.
 */
public class MyURLSpan extends ClickableSpan {
    public static final String AT_SCHEME = "com.bravinix.luna.at://";

    /**
     * Static, so setCanClick switches every span at once. It starts false, so links do nothing
     * until clicking is enabled.
     */
    private static boolean canClick = false;
    private final String mUrl;

    public MyURLSpan(String url) {
        mUrl = url;
    }

    public static void setCanClick(boolean click) {
        canClick = click;
    }

    @Override
    public void onClick(View widget) {
        if (!canClick) {
            return;
        }
        Intent intent;
        if (mUrl.startsWith(AT_SCHEME)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AT_SCHEME));
            intent.putExtra("screen_name", mUrl.substring(AT_SCHEME.length()));
        } else if (mUrl.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        } else {
            return;
        }
        // If no app can handle the intent, the click is silently ignored.
        try {
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser on this device
        }
    }
}
