package com.bravinix.luna;

import android.os.Looper;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.data.RequestManager;

import com.bravinix.luna.helper.AccessTokenKeeper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.WeiboApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a freshly seeded Weibo API stand-in, with the app's process-wide
 * singletons cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String ACCOUNT = "luna_tester";

    @Before
    public void freshStart() throws Exception {
        System.setProperty("luna.api", WeiboApiServer.start());
        WeiboApiServer.reset();
        clearStatic("com.bravinix.luna.dao.DataProvider", "mDBHelper");
        clearStatic("com.bravinix.luna.utils.SettingUtility", "settingUtility");
        clearStatic("com.bravinix.luna.fragment.HomepageFragment", "mFragment");
        clearStatic("com.bravinix.luna.fragment.AtFragment", "mFragment");
        clearStatic("com.bravinix.luna.fragment.CommentFragment", "mFragment");
        RequestManager.bitmapLruCache.evictAll();
        RequestManager.mImageLoader = new ImageLoader(RequestManager.mRequestQueue, RequestManager.bitmapLruCache);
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
        AccessTokenKeeper.writeAccessToken(app(), WeiboApiServer.tokenFor(ACCOUNT),
                String.valueOf(WeiboApiServer.uidOf(ACCOUNT)), System.currentTimeMillis() + 3600000);
    }

    /**
     * Signs in and opens the main screen as the launcher would, once the home list has rows.
     */
    protected static MainActivity startMain() throws Exception {
        signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ((ListView) main.findViewById(R.id.home_list)).getCount() > 2);
        return main;
    }

    /**
     * Lets background work (network, database, loaders) finish and the main thread handle its
     * results, until the condition holds.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
