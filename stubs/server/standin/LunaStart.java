/*
 * main sets luna.api and a default luna.account before JUnitCore runs the test, so the sign-in
 * code finds both; it prints failure traces and exits 1 if any. The test drains the main looper
 * every 20 ms, for at most 500 rounds per wait.
 */
package standin;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.R;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host: starts the Weibo API stand-in, points the app at
 * it, launches the launcher activity, signs in through the sign-in stand-in as the account that
 * luna.account names (luna_tester by default), waits for the home timeline and prints each card.
 */
@RunWith(RobolectricTestRunner.class)
public class LunaStart {

    public static void main(String[] args) {
        System.setProperty("luna.api", WeiboApiServer.start());
        if (System.getProperty("luna.account") == null) {
            System.setProperty("luna.account", "luna_tester");
        }
        org.junit.runner.Result result = JUnitCore.runClasses(LunaStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.login)).getText());
        splash.findViewById(R.id.login).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Signed in as " + System.getProperty("luna.account") + ", opening "
                + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) main.findViewById(R.id.home_list);
        for (int i = 0; i < 500 && list.getCount() <= 2; i++) {
            idle();
        }
        for (int i = 0; i < 10; i++) {
            idle();
        }
        System.out.println("Home timeline:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.home_name);
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.home_text);
            if (name != null) {
                System.out.println("  " + name.getText() + ": " + text.getText());
            }
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
