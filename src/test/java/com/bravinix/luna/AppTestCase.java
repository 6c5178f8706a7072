/*
 * Base class for Robolectric tests that drive the real screens against WeiboApiServer, whose
 * address reaches the app through the luna.api system property. freshStart runs before each test
 * to reset that server and rebuild the Volley queue and image loader, and dropPendingRequests runs
 * after each test. The helpers let subclasses sign in, open the main screen, wait on background
 * work, find and pull list rows, and read or write server data as ACCOUNT without going through
 * the UI.
 */
package com.bravinix.luna;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.send.utils.HttpUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.WeiboApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a freshly seeded Weibo API stand-in, with the app's process-wide
 * singletons cleared or made anew as a new process would have them (a request queue whose answers
 * were left undelivered by an earlier test would hold back the same URLs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String ACCOUNT = "luna_tester";

    @Before
    public void freshStart() throws Exception {
        // The property is set before any screen is built, so the app sends its requests to this
        // server's address.
        System.setProperty("luna.api", WeiboApiServer.start());
        WeiboApiServer.reset();
        // These private static fields are nulled by reflection, so no database helper, settings
        // object or fragment instance carries over from the previous test.
        clearStatic("com.bravinix.luna.dao.DataProvider", "mDBHelper");
        clearStatic("com.bravinix.luna.utils.SettingUtility", "settingUtility");
        clearStatic("com.bravinix.luna.fragment.HomepageFragment", "mFragment");
        clearStatic("com.bravinix.luna.fragment.AtFragment", "mFragment");
        clearStatic("com.bravinix.luna.fragment.CommentFragment", "mFragment");
        MyURLSpan.setCanClick(false);
        // The old queue is stopped before it is replaced, so its dispatcher threads stop taking
        // requests. The new queue caches in a volley folder under the app cache directory.
        RequestManager.mRequestQueue.stop();
        RequestManager.mRequestQueue = new RequestQueue(new DiskBasedCache(new File(app().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        RequestManager.mRequestQueue.start();
        // Bitmaps cached by an earlier test are evicted, and the ImageLoader is rebuilt so it
        // sends through the new queue rather than the stopped one.
        RequestManager.bitmapLruCache.evictAll();
        RequestManager.mImageLoader = new ImageLoader(RequestManager.mRequestQueue, RequestManager.bitmapLruCache);
    }

    @After
    public void dropPendingRequests() {
        // Only requests with a tag are cancelled, so their responses are not delivered into the
        // next test.
        RequestManager.mRequestQueue.cancelAll(request -> request.getTag() != null);
    }

    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static LunaApplication app() {
        return LunaApplication.getmApplication();
    }

    protected static void signIn() {
        // Stores the server's token and uid for ACCOUNT with an expiry 3,600,000 ms (one hour)
        // from now.
        AccessTokenKeeper.writeAccessToken(app(), WeiboApiServer.tokenFor(ACCOUNT),
                String.valueOf(WeiboApiServer.uidOf(ACCOUNT)), System.currentTimeMillis() + 3600000);
    }

    /**
     * Signs in and opens the main screen as the launcher would, once the home list has rows.
     */
    protected static MainActivity startMain() throws Exception {
        signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for more than 2 rows because the lists also count two non-status rows; an emptied
        // favorites list counts exactly 2.
        waitUntil(() -> ((ListView) main.findViewById(R.id.home_list)).getCount() > 2);
        return main;
    }

    /**
     * Lets background work (network, database, loaders) finish and the main thread handle its
     * results, with the main thread's clock following the real one, until the condition holds.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s of wall time. Each round advances the main looper by 20 ms and then
        // sleeps 20 ms of real time, so background threads progress while the two clocks stay
        // roughly in step.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /**
     * Scrolls the list until a row whose text is the given one shows, and returns that row.
     */
    protected static View rowWithText(final ListView list, final String text) throws Exception {
        // One-element arrays let the lambda store the found row and keep its scroll position
        // between calls, since a lambda can only capture effectively final locals.
        final View[] row = new View[1];
        final int[] next = new int[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(R.id.home_text);
                if (t != null && t.isShown() && text.equals(t.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            // When no visible row matches, the list jumps to the next position and wraps: with 8
            // rows the positions go 0 to 7 and then 0 again, and max(1, ...) avoids a modulo by
            // zero on an empty list.
            list.setSelection(next[0]++ % Math.max(1, list.getCount()));
            return false;
        });
        return row[0];
    }

    /**
     * The stand-in's answer to a GET as the signed-in account.
     */
    protected static String apiGet(String path) throws Exception {
        // The token is joined with & when the path already has a query and with ? otherwise, so
        // "/a.json?count=1" becomes "/a.json?count=1&access_token=...".
        URL url = new URL(System.getProperty("luna.api") + path
                + (path.contains("?") ? "&" : "?") + "access_token=" + WeiboApiServer.tokenFor(ACCOUNT));
        InputStream in = url.openStream();
        String answer = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return answer;
    }

    /**
     * Scrolls the list to its top and pulls it down as a finger would.
     */
    protected static void pullDown(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // All events are at x 100. The touch goes down at y 10, moves in 20-pixel steps while y is
        // below the list height, and lifts at the bottom 2 s after the down. With a height of 100,
        // the moves are at 10, 30, 50, 70 and 90.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y < list.getHeight(); y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 100,
                list.getHeight(), 0));
    }

    /**
     * Posts to the stand-in as the signed-in account, the parameters given as name, value pairs.
     */
    protected static String apiPost(String path, String... params) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", WeiboApiServer.tokenFor(ACCOUNT));
        // Params must come in pairs, so ("id", "7") adds id=7. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and a repeated name keeps its last
        // value.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return HttpUtility.post(System.getProperty("luna.api") + path, map);
    }
}
