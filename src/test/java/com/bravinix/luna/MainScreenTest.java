/*
 * Drives the main screen under Robolectric, starting MainActivity either through startMain or by
 * signIn and then building the activity from an Intent, then clicking views and idling the main
 * looper before asserting. Tab state is read three ways: from the ViewPager's current item, from
 * the resource each action-bar icon was created from, and from the underline's translationX.
 * Drawer rows, card spans and the write button are judged by the Intent the activity queues, read
 * with getNextStartedActivity and, where it names an action, resolved through the package manager.
 */
package com.bravinix.luna;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.UserInfoActivity;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.send.activity.WriteWeiboActivity;
import com.bravinix.luna.view.drawLineUnderAB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.WeiboApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    /**
     * Reads back which drawable resource the action-bar icon with this id was created from,
     * through the shadow, so a test can tell the selected tab's light icon from the dark ones
     * without comparing bitmaps.
     */
    private static int iconOf(MainActivity main, int id) {
        ImageView icon = (ImageView) main.getActionBar().getCustomView().findViewById(id);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsAndSwipesSelectTheirPageLightItsIconAndSlideTheUnderline() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        View line = main.getActionBar().getCustomView().findViewById(R.id.actionbarline);

        main.getActionBar().getCustomView().findViewById(R.id.tabtwo).performClick();
        // Idling a full second lets the page change and the underline animation run to their end
        // before translationX is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.at_light, iconOf(main, R.id.atpage));
        assertEquals(R.drawable.home_dark, iconOf(main, R.id.homepage));
        // The offset after one tab step is the unit for the later checks: the next step must land
        // at twice it, e.g. 120 then 240 pixels, within one pixel.
        float atTab = line.getTranslationX();
        assertTrue(atTab > 0);
        // A fresh drawLineUnderAB asked to move from tab 1 to tab 1 must leave the underline where
        // it already is.
        new drawLineUnderAB((RelativeLayout) main.getActionBar().getCustomView(), main).moveAnimation(1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(atTab, line.getTranslationX(), 1);

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.reply_light, iconOf(main, R.id.replaypage));
        assertEquals(R.drawable.at_dark, iconOf(main, R.id.atpage));
        // Page 2 is reached by setting the pager in code, not by a tab click, yet the icons and
        // the two-step line offset must still follow.
        assertEquals(2 * atTab, line.getTranslationX(), 1);
    }

    @Test
    public void unreadExtrasOpenTheCommentsOrMentionsPage() {
        signIn();
        Intent intent = new Intent(app(), MainActivity.class).putExtra("unreadCommentCount", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());

        intent = new Intent(app(), MainActivity.class).putExtra("unreadMentionStatusCount", true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void aRestartedOrRecreatedMainScreenKeepsThePageTheUserChose() {
        signIn();
        Intent intent = new Intent(app(), MainActivity.class).putExtra("unreadCommentCount", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The launch Intent asks for page 2, so finding page 1 after the restart and after
        // recreate shows the user's tab click outlasts the extra that picked the first page.
        controller.get().getActionBar().getCustomView().findViewById(R.id.tabtwo).performClick();
        // The full stop, restart and start cycle is walked instead of only pausing, so the choice
        // must survive onStop as well.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.vPager)).getCurrentItem());

        // recreate yields a new activity object, so the page and both icon states must be restored
        // rather than read from the old views.
        MainActivity main = controller.recreate().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
        assertEquals(R.drawable.at_light, iconOf(main, R.id.atpage));
        assertEquals(R.drawable.home_dark, iconOf(main, R.id.homepage));
    }

    @Test
    public void theDrawerShowsTheUserOnceFetchedThenCachedAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        ImageView avatar = (ImageView) main.findViewById(R.id.user_avatar);
        // The drawer avatar and the application's cached icon fill in asynchronously, so the test
        // polls until both are set before reading the name.
        waitUntil(() -> avatar.getDrawable() != null && app().getUserIcon() != null);
        assertEquals("luna_test", name.getText().toString());
        assertEquals("luna_tester", app().getUserName());

        // This second activity is read with no wait at all, so its name and avatar can only come
        // from what the first fetch left behind.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("luna_test", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.user_avatar)).getDrawable());

        // Each drawer row is checked by the Intent it queues; the profile row carries the
        // signed-in account's uid as a string in the id extra.
        main.findViewById(R.id.line_two).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(WeiboApiServer.uidOf(ACCOUNT)), profile.getStringExtra("id"));
        assertEquals(UserInfoActivity.class.getName(), resolve(profile));
        main.findViewById(R.id.line_three).performClick();
        assertEquals("com.bravinix.luna.activity.FavoriteWeiboActivity",
                resolve(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.line_four).performClick();
        // This row's Intent is checked by its explicit component, while the other rows are
        // resolved through the package manager.
        assertEquals("com.bravinix.luna.activity.SearchActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.line_six).performClick();
        assertEquals("com.bravinix.luna.activity.SettingActivity",
                resolve(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.line_five).performClick();
        // The fifth row shows a fragment instead of starting an activity, and its transaction only
        // commits once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag(""));
    }

    /**
     * Looks an Intent up in the package manager and returns the matched activity's class name, so
     * action-based Intents are checked against what the manifest declares.
     */
    private static String resolve(Intent intent) {
        return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void theWriteButtonShowsOnceTheHomeListLoadedAndOpensTheComposer() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is only checked once the home list holds more than two rows and a further
        // second of idling has passed, so whatever reveals it has run.
        waitUntil(() -> ((ListView) main.findViewById(R.id.home_list)).getCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.writeButton.getVisibility());

        main.writeButton.performClick();
        assertEquals(WriteWeiboActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardTextGetsLinksAndEmotionsThatActOnlyWhereAllowed() throws Exception {
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.home_list);
        TextView text = null;
        // Scans adapter rows upward from position 1 until one's text starts with the expected
        // mention, building each row fresh with no convert view.
        for (int i = 1; text == null; i++) {
            TextView candidate = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.home_text);
            if (candidate.getText().toString().startsWith("Lunch with @小明")) {
                text = candidate;
            }
        }
        Spanned spanned = (Spanned) text.getText();
        // Exactly one MyURLSpan must cover the mention and exactly one ImageSpan the bracketed
        // emotion token, with each span's bounds matching that literal text.
        MyURLSpan[] links = spanned.getSpans(0, spanned.length(), MyURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("@小明", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        ImageSpan[] emotions = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(1, emotions.length);
        assertEquals("[嘻嘻]", spanned.subSequence(spanned.getSpanStart(emotions[0]), spanned.getSpanEnd(emotions[0])).toString());

        // Before setCanClick(true) a click on the link starts nothing; after it the same span
        // opens the profile, passing the name without its leading @.
        links[0].onClick(text);
        assertNull(shadowOf(main).getNextStartedActivity());
        MyURLSpan.setCanClick(true);
        links[0].onClick(text);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals("小明", profile.getStringExtra("screen_name"));
        assertEquals(UserInfoActivity.class.getName(), resolve(profile));
        // A span built from a web address starts an Intent whose data string is that address
        // unchanged.
        new MyURLSpan("http://kotlinlang.org").onClick(text);
        assertEquals("http://kotlinlang.org", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
