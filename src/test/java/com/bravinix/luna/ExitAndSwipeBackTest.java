/*
 * Checks two ways screens close. The exit item's dialog finishes the main and favorites screens
 * together on its positive button and neither on its negative one. A left-edge swipe finishes any
 * screen except the main one. openFavorites and exitDialog reach screens through the main screen's
 * rows, and swipe sends a three-event horizontal gesture at y 200.
 */
package com.bravinix.luna;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bravinix.luna.activity.FavoriteWeiboActivity;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitAndSwipeBackTest extends AppTestCase {

    private static FavoriteWeiboActivity openFavorites(MainActivity main) {
        main.findViewById(R.id.line_three).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FavoriteWeiboActivity.class, intent).setup().get();
    }

    private static AlertDialog exitDialog(MainActivity main) {
        main.findViewById(R.id.line_five).performClick();
        // Idles the main looper so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // The gesture has one move to the midpoint 50 ms after the down and an up at toX after 100
        // ms. From 5 to 0.6 × 1080 = 648, for example, the move is at 326.5.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void exitAsksFirstAndYesClosesEveryScreen() throws Exception {
        MainActivity main = startMain();
        FavoriteWeiboActivity favorites = openFavorites(main);

        exitDialog(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertFalse(favorites.isFinishing());

        exitDialog(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void aSwipeFromTheLeftEdgeClosesEveryScreenButTheMainOne() throws Exception {
        MainActivity main = startMain();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        FavoriteWeiboActivity favorites = openFavorites(main);
        swipe(favorites, 5, width * 0.6f);
        assertTrue(favorites.isFinishing());

        main.findViewById(R.id.line_six).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Neither a swipe that starts a quarter of the way in nor an edge swipe that ends a
        // quarter across closes the screen, so both the start and the distance matter.
        swipe(settings, width / 4, width);
        swipe(settings, 5, width / 4);
        assertFalse(settings.isFinishing());

        swipe(main, 5, width * 0.6f);
        assertFalse(main.isFinishing());
    }
}
