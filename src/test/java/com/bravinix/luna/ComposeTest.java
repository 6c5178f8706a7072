/*
 * Exercises the new-status, comment, repost and reply screens end to end. Each test builds a
 * screen with Robolectric, fills the KeyboardControlEditText, taps the send item and reads the
 * result back from WeiboApiServer's JSON endpoints. statusIntent supplies the token, id and
 * MessageBean extras, and status() takes that MessageBean from the home timeline, so it matches
 * what the app itself would pass. sendAndWait treats the screen finishing as the sign of a
 * successful send.
 */
package com.bravinix.luna;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.activity.WriteCommentActivity;
import com.bravinix.luna.send.activity.WriteReplyToCommentActivity;
import com.bravinix.luna.send.activity.WriteRepostActivity;
import com.bravinix.luna.send.activity.WriteWeiboActivity;
import com.bravinix.luna.send.view.KeyboardControlEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComposeTest extends AppTestCase {

    @Test
    public void theComposeScreenRefusesEmptyOrLongTextAndKeepsTextTheServerRefused() throws Exception {
        signIn();
        MessageBean status = status(4600000000000024L);
        // The status is deleted on the server while the screen still holds its MessageBean, so the
        // send reaches the server and is refused there.
        apiPost("/statuses/destroy.json", "id", status.getId());
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, statusIntent(WriteCommentActivity.class, status)).setup().get();

        // Whitespace-only text and a 141-character text each get their own toast, and neither one
        // opens the sending dialog.
        sendText(write, "  ");
        assertEquals(app().getString(R.string.content_cant_be_empty), ShadowToast.getTextOfLatestToast());
        // A new char array is all '\0', which replace turns into 141 copies of the given
        // character.
        sendText(write, new String(new char[141]).replace('\0', '字'));
        assertEquals(app().getString(R.string.content_words_number_too_many), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        sendText(write, "还在吗");
        // The progress dialog must already be showing with the sending text right after the tap,
        // before any answer arrives.
        ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        assertEquals(app().getString(R.string.sending), shadowOf(sending).getMessage().toString());
        waitUntil(() -> !sending.isShowing());
        // The failure toast appends the server's error message to the send_failed text, and the
        // screen stays open with the typed text kept.
        assertEquals(app().getString(R.string.send_failed) + ": target weibo does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        assertEquals("还在吗", content(write).getText().toString());
    }

    @Test
    public void theWriteButtonPostsANewStatus() throws Exception {
        WriteWeiboActivity write = openFromWriteButton();
        sendAndWait(write, "第一次用 Luna 发微博");
        assertEquals(app().getString(R.string.send_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("第一次用 Luna 发微博", newestOwnStatus().get("text").getAsString());
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedWithTheStatusAtTheDefaultQuality() throws Exception {
        // Writes a 40 by 30 PNG, all black since a new TYPE_INT_RGB image is zero-filled, to stand
        // as the gallery's pick.
        File png = File.createTempFile("pick", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        WriteWeiboActivity write = openFromWriteButton();
        shadowOf(write).clickMenuItem(R.id.menu_add_pic);
        // The add-picture item must start an ACTION_PICK activity for a result, which the test
        // then answers with the file's URI.
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, write.findViewById(R.id.have_pic).getVisibility());

        sendAndWait(write, "看图");
        JsonObject status = newestOwnStatus();
        assertEquals("看图", status.get("text").getAsString());
        assertEquals(1, status.getAsJsonArray("pic_urls").size());
        // The uploaded original must equal, byte for byte, the same file decoded and compressed as
        // JPEG at quality 50.
        byte[] large = read(new URL(status.get("original_pic").getAsString()).openStream());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(png.getPath()).compress(Bitmap.CompressFormat.JPEG, 50, expected);
        assertArrayEquals(expected.toByteArray(), large);
    }

    @Test
    public void theProfilesAtActionAndFeedbackStartTheText() throws Exception {
        signIn();
        // The action string alone must resolve to an activity, and the screen_name extra starts
        // the text as @name followed by a space.
        Intent at = new Intent("com.bravinix.luna.writeweibo").putExtra("screen_name", "小明");
        assertNotNull(app().getPackageManager().resolveActivity(at, 0));
        WriteWeiboActivity write = Robolectric.buildActivity(WriteWeiboActivity.class, at).setup().get();
        assertEquals("@小明 ", content(write).getText().toString());
        sendAndWait(write, "@小明 打球去");
        assertEquals("@小明 打球去", newestOwnStatus().get("text").getAsString());

        // The feedback extra becomes the text unchanged, with no trailing space.
        Intent feedback = new Intent(app(), WriteWeiboActivity.class).putExtra("feedback", "#Luna 微博客户端反馈#");
        write = Robolectric.buildActivity(WriteWeiboActivity.class, feedback).setup().get();
        assertEquals("#Luna 微博客户端反馈#", content(write).getText().toString());
    }

    @Test
    public void theEmoticonPickerInsertsEachSetsCodeAtTheCursorWithTheKeyboardDown() throws Exception {
        WriteWeiboActivity write = openFromWriteButton();
        KeyboardControlEditText content = content(write);
        // With the cursor after "a", each code goes in before "b" and the cursor moves past it, so
        // the codes end up in click order between "a" and "b".
        content.setText("ab");
        content.setSelection(1);
        shadowOf(write).clickMenuItem(R.id.menu_emoticon);
        ViewPager picker = (ViewPager) write.findViewById(R.id.smiley_picker);
        assertTrue(picker.isShown());
        // While the picker shows, the edit text reports that it is not a text editor and the soft
        // keyboard is hidden; toggling the item again reverses both.
        assertFalse(content.onCheckIsTextEditor());
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Activity.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // ViewPager creates pages lazily, so moving to page 1 makes pages 0, 1 and 2 all exist
        // before each GridView is keyed by its first item.
        waitUntil(() -> picker.getChildCount() > 1);
        picker.setCurrentItem(1, false);
        waitUntil(() -> picker.getChildCount() == 3);
        Map<String, GridView> pages = new HashMap<String, GridView>();
        for (int i = 0; i < 3; i++) {
            GridView page = (GridView) picker.getChildAt(i);
            pages.put((String) page.getAdapter().getItem(0), page);
        }
        pages.get("[微笑]").performItemClick(null, 0, 0);
        pages.get("☺").performItemClick(null, 0, 0);
        pages.get("[花心]").performItemClick(null, 0, 0);
        assertEquals("a[微笑]☺[花心]b", content.getText().toString());

        shadowOf(write).clickMenuItem(R.id.menu_emoticon);
        assertFalse(picker.isShown());
        assertTrue(content.onCheckIsTextEditor());
    }

    @Test
    public void aCommentGoesToTheStatusAndOptionallyToTheOriginal() throws Exception {
        signIn();
        // For a repost, the enable-original-comment item is visible, and checking it sends the
        // same comment to both the repost and the reposted status.
        MessageBean retweet = status(4600000000000011L);
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, statusIntent(WriteCommentActivity.class, retweet)).setup().get();
        waitUntil(() -> shadowOf(write).getOptionsMenu() != null);
        assertTrue(shadowOf(write).getOptionsMenu().findItem(R.id.menu_enable_ori_comment).isVisible());
        shadowOf(write).clickMenuItem(R.id.menu_enable_ori_comment);
        sendAndWait(write, "评论一下");
        assertEquals("评论一下", newestComment(retweet.getId()).get("text").getAsString());
        assertEquals("评论一下", newestComment(retweet.getRetweeted_status().getId()).get("text").getAsString());

        // A second status must leave that item hidden.
        MessageBean plain = status(4600000000000030L);
        WriteCommentActivity plainWrite = Robolectric.buildActivity(WriteCommentActivity.class, statusIntent(WriteCommentActivity.class, plain)).setup().get();
        waitUntil(() -> shadowOf(plainWrite).getOptionsMenu() != null);
        assertFalse(shadowOf(plainWrite).getOptionsMenu().findItem(R.id.menu_enable_ori_comment).isVisible());
    }

    @Test
    public void aRepostMayBeEmptyAndMayAlsoComment() throws Exception {
        signIn();
        MessageBean status = status(4600000000000026L);
        WriteRepostActivity write = Robolectric.buildActivity(WriteRepostActivity.class, statusIntent(WriteRepostActivity.class, status)).setup().get();
        // With the comment item on, empty text still reposts, and the comment left on the original
        // is the text asserted below rather than an empty one.
        shadowOf(write).clickMenuItem(R.id.menu_enable_comment);
        sendAndWait(write, "");
        JsonObject repost = newestOwnStatus();
        assertEquals(status.getId(), repost.getAsJsonObject("retweeted_status").get("idstr").getAsString());
        assertEquals("转发微博", newestComment(status.getId()).get("text").getAsString());
    }

    @Test
    public void aReplyGoesToTheCommentsStatus() throws Exception {
        signIn();
        // Takes the first comment on status 4600000000000004 and rebuilds it as the CommentBean
        // that the msg extra carries.
        JsonObject first = get("/comments/show.json?id=4600000000000004").getAsJsonArray("comments").get(0).getAsJsonObject();
        CommentBean comment = new Gson().fromJson(first, CommentBean.class);
        Intent intent = new Intent(app(), WriteReplyToCommentActivity.class);
        intent.putExtra("token", AccessTokenKeeper.getToken(app()));
        intent.putExtra("msg", comment);
        WriteReplyToCommentActivity write = Robolectric.buildActivity(WriteReplyToCommentActivity.class, intent).setup().get();
        sendAndWait(write, "回复你");
        JsonObject reply = newestComment("4600000000000004");
        assertEquals("回复你", reply.get("text").getAsString());
        // The reply must land on the same status and name the replied-to comment in reply_comment.
        assertEquals(comment.getId(), reply.getAsJsonObject("reply_comment").get("idstr").getAsString());
    }

    /**
     * Goes through the main screen's write button and builds the screen from the intent it
     * started, so that intent is tested too.
     */
    private static WriteWeiboActivity openFromWriteButton() throws Exception {
        MainActivity main = startMain();
        main.writeButton.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WriteWeiboActivity.class, intent).setup().get();
    }

    private static Intent statusIntent(Class<?> screen, MessageBean status) {
        Intent intent = new Intent(app(), screen);
        intent.putExtra("token", AccessTokenKeeper.getToken(app()));
        intent.putExtra("id", status.getId());
        intent.putExtra("msg", status);
        return intent;
    }

    private static KeyboardControlEditText content(Activity write) {
        return (KeyboardControlEditText) write.findViewById(R.id.status_new_content);
    }

    private static void sendText(Activity write, String text) {
        content(write).setText(text);
        shadowOf(write).clickMenuItem(R.id.menu_send);
    }

    /**
     * If the send fails, the screen stays open and waitUntil fails the test after its timeout.
     */
    private static void sendAndWait(Activity write, String text) throws Exception {
        sendText(write, text);
        waitUntil(write::isFinishing);
    }

    /**
     * Only the first 50 home-timeline statuses are searched, and an id outside them throws
     * AssertionError.
     */
    private static MessageBean status(long id) throws Exception {
        for (Object s : get("/statuses/home_timeline.json?count=50").getAsJsonArray("statuses")) {
            if (((JsonObject) s).get("id").getAsLong() == id) {
                return new Gson().fromJson((JsonObject) s, MessageBean.class);
            }
        }
        throw new AssertionError("no status " + id);
    }

    private static JsonObject newestOwnStatus() throws Exception {
        return get("/statuses/user_timeline.json?count=1").getAsJsonArray("statuses").get(0).getAsJsonObject();
    }

    /**
     * Index 0 is taken as the newest comment, and an empty comments array throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject newestComment(String statusId) throws Exception {
        JsonArray comments = get("/comments/show.json?count=50&id=" + statusId).getAsJsonArray("comments");
        return comments.get(0).getAsJsonObject();
    }

    private static JsonObject get(String path) throws Exception {
        return JsonParser.parseString(apiGet(path)).getAsJsonObject();
    }

    private static byte[] read(InputStream in) throws Exception {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }
}
