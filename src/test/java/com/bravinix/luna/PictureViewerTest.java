/*
 * Opens pictures from home-timeline cards in PhotoViewActivity and checks how each kind is shown
 * and saved. The open helper starts the main screen once per test, scrolls the home list until the
 * card with a given status id exists, taps one of its picture views and builds the viewer from the
 * Intent that tap queued. Pages are then found by position with page, and a page's tag turning to
 * "true" marks that its picture has loaded. After that the ImageView, the large WebView or the gif
 * WebView is inspected, and files at PicDownloadHelper's paths are read from disk.
 */
package com.bravinix.luna;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.PhotoViewActivity;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.helper.PicDownloadHelper;
import com.bravinix.luna.view.Circle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PictureViewerTest extends AppTestCase {
    /**
     * Status ids of home-timeline cards: SEVERAL's card gives three viewer pages, GIF's picture
     * goes to the gif WebView, WIDE's to the large WebView at 2200 pixels wide, and ONE_PNG's card
     * holds a single picture.
     */
    private static final String SEVERAL = "4600000000000007", GIF = "4600000000000008",
            WIDE = "4600000000000009", ONE_PNG = "4600000000000018";

    /**
     * Set on the first open call and reused by later calls in the same test, so one test opens
     * several viewers from one main screen.
     */
    private MainActivity main;
    private ListView list;

    @Test
    public void cardPicturesOpenInTheViewerAndPage() throws Exception {
        // Tapping the card's second tile opens a three-page pager that already shows page 1.
        PhotoViewActivity viewer = open(SEVERAL, R.id.muti_image2);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // page derives positions from the pager's width, so nothing can be looked up until layout
        // has given it one.
        waitUntil(() -> pager.getWidth() > 0);
        View page = page(pager, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        // While the picture downloads, the loading circle is visible at 140 pixels wide.
        assertEquals(140, page.findViewById(R.id.loading).getWidth());
        waitUntil(() -> "true".equals(page.getTag()));
        ImageView image = (ImageView) page.findViewById(R.id.image);
        // The loaded picture is layer 1 of a TransitionDrawable, the layer the transition ends on;
        // its 200 by 300 bitmap and MATRIX scale type are checked directly.
        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        // The page beside the current one is drawn at 0.85 horizontal scale.
        assertEquals(0.85f, page(pager, 0).getScaleX(), 0.001f);
        pager.setCurrentItem(2, false);
        waitUntil(() -> "true".equals(page(pager, 2).getTag()));

        // A very wide picture is not put into the ImageView: the large WebView loads the cached
        // file by file URL, the ImageView stays invisible, and the file on disk keeps its full
        // 2200-pixel width.
        viewer = open(WIDE, R.id.single_image);
        View wide = page((ViewPager) viewer.findViewById(R.id.pager), 0);
        WebView large = (WebView) wide.findViewById(R.id.large);
        waitUntil(() -> shadowOf(large).getLastLoadedUrl() != null);
        String url = viewer.getIntent().getStringExtra("image_large1");
        assertEquals("file://" + PicDownloadHelper.getPath(url), shadowOf(large).getLastLoadedUrl());
        assertEquals(View.VISIBLE, large.getVisibility());
        assertEquals(View.INVISIBLE, wide.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, wide.findViewById(R.id.loading).getVisibility());
        assertEquals(2200, BitmapFactory.decodeFile(PicDownloadHelper.getPath(url)).getWidth());

        viewer = open(GIF, R.id.single_image);
        // A GIF goes to its own WebView, again from the cached file, and the cached bytes must
        // equal the served bytes exactly.
        View gifPage = page((ViewPager) viewer.findViewById(R.id.pager), 0);
        waitUntil(() -> "true".equals(gifPage.getTag()));
        url = viewer.getIntent().getStringExtra("image_large1");
        WebView gif = (WebView) gifPage.findViewById(R.id.gif);
        assertEquals("file://" + PicDownloadHelper.getPath(url), shadowOf(gif).getLastLoadedUrl());
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, gifPage.findViewById(R.id.loading).getVisibility());
        assertArrayEquals(get(url), Files.readAllBytes(new File(PicDownloadHelper.getPath(url)).toPath()));
    }

    @Test
    public void theDownloadActionSavesTheCurrentPicture() throws Exception {
        PhotoViewActivity viewer = open(ONE_PNG, R.id.single_image);
        String url = viewer.getIntent().getStringExtra("image_large1");
        View page = page((ViewPager) viewer.findViewById(R.id.pager), 0);
        // Asking to download before the page is tagged ready only shows the not-ready toast.
        shadowOf(viewer).clickMenuItem(R.id.download);
        assertEquals("图片还没准备好~~稍后再试", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "true".equals(page.getTag()));
        shadowOf(viewer).clickMenuItem(R.id.download);
        String saved = PicDownloadHelper.getDownloadPath(url);
        // The save completes later, so the test polls for the toast naming the download path.
        waitUntil(() -> ("图片已经存入到\n " + saved).equals(ShadowToast.getTextOfLatestToast()));
        Bitmap expected = BitmapFactory.decodeStream(new URL(url).openStream());
        Bitmap file = BitmapFactory.decodeFile(saved);
        assertEquals(expected.getWidth(), file.getWidth());
        assertEquals(expected.getHeight(), file.getHeight());
        // One pixel is compared with a tolerance: the summed red, green and blue differences must
        // stay under 16, so e.g. 5 + 4 + 6 = 15 passes while exact equality is not required.
        int a = expected.getPixel(10, 10), b = file.getPixel(10, 10);
        assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 16);

        viewer = open(SEVERAL, R.id.muti_image2);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // Downloading acts on the current page: after moving to page 2, the third URL of the
        // pic_urls extra is the one saved, and it decodes 240 pixels wide.
        pager.setCurrentItem(2, false);
        // page(pager, 2) stays null until the pager has laid that page out, hence the null check
        // before its tag is read.
        waitUntil(() -> page(pager, 2) != null && "true".equals(page(pager, 2).getTag()));
        shadowOf(viewer).clickMenuItem(R.id.download);
        String third = viewer.getIntent().getCharSequenceArrayListExtra("pic_urls").get(2).toString();
        waitUntil(() -> new File(PicDownloadHelper.getDownloadPath(third)).exists());
        assertEquals(240, BitmapFactory.decodeFile(PicDownloadHelper.getDownloadPath(third)).getWidth());

        viewer = open(GIF, R.id.single_image);
        View gifPage = page((ViewPager) viewer.findViewById(R.id.pager), 0);
        waitUntil(() -> "true".equals(gifPage.getTag()));
        // The GIF toast is read with no wait, and the saved GIF must be byte-identical to the
        // served file.
        shadowOf(viewer).clickMenuItem(R.id.download);
        String gif = viewer.getIntent().getStringExtra("image_large1");
        assertEquals("GIF图已经存入到\n " + PicDownloadHelper.getDownloadPath(gif), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(get(gif), Files.readAllBytes(new File(PicDownloadHelper.getDownloadPath(gif)).toPath()));

        viewer = open(WIDE, R.id.single_image);
        WebView large = (WebView) page((ViewPager) viewer.findViewById(R.id.pager), 0).findViewById(R.id.large);
        waitUntil(() -> shadowOf(large).getLastLoadedUrl() != null);
        // For the wide picture the download copies the cached file byte for byte, which decodes
        // 400 pixels high.
        shadowOf(viewer).clickMenuItem(R.id.download);
        String wide = viewer.getIntent().getStringExtra("image_large1");
        assertEquals("图片已经存入到\n " + PicDownloadHelper.getDownloadPath(wide), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File(PicDownloadHelper.getPath(wide)).toPath()),
                Files.readAllBytes(new File(PicDownloadHelper.getDownloadPath(wide)).toPath()));
        assertEquals(400, BitmapFactory.decodeFile(PicDownloadHelper.getDownloadPath(wide)).getHeight());
    }

    @Test
    public void aPictureThatFailsStopsItsLoadingCircleAndACircleMadeInCodeDraws() throws Exception {
        // This picture is expected to fail to load; the circle must then be hidden and its mThread
        // finished, not left running.
        signIn();
        Intent intent = new Intent("com.bravinix.luna.picture").putExtra("pic_num", 1)
                .putExtra("image_large1", System.getProperty("luna.api") + "/pics/large/none.jpg");
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        waitUntil(() -> viewer.findViewById(R.id.loading) != null);
        Circle circle = (Circle) viewer.findViewById(R.id.loading);
        waitUntil(() -> circle.getVisibility() == View.GONE && !circle.mThread.isAlive());

        // A Circle built in code rather than inflated must draw into a 140-pixel square bitmap,
        // and its thread is stopped afterwards.
        Circle made = new Circle(viewer);
        made.draw(new Canvas(Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888)));
        made.stopThread();
    }

    /**
     * Scrolls the home list to the card, taps its picture and opens the screen that tap starts.
     */
    private PhotoViewActivity open(String id, int pictureId) throws Exception {
        if (main == null) {
            main = startMain();
            list = (ListView) main.findViewById(R.id.home_list);
        }
        // A card not yet in the list is reached by selecting the last row and then waiting for the
        // card to appear as further cards come in.
        if (position(id) < 0) {
            list.setSelection(list.getCount() - 1);
            waitUntil(() -> position(id) >= 0);
        }
        int p = position(id);
        list.setSelection(p);
        waitUntil(() -> card(p) != null);
        // A short drag goes through the list: down, a 50-pixel move, then up a second later. Only
        // after it is the picture view checked for a click listener.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 150, 0));
        waitUntil(() -> card(p).findViewById(pictureId).hasOnClickListeners());
        card(p).findViewById(pictureId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap's Intent must resolve through the manifest, and the viewer is then built from
        // that same Intent so its extras decide what is shown.
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    /**
     * Linear scan of the adapter for the MessageBean with this id; rows that are not MessageBeans
     * are skipped, and -1 means the card is not loaded yet.
     */
    private int position(String id) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageBean && ((MessageBean) item).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position, e.g.
     * position 7 with 5 first visible is child 2; off-screen positions give null.
     */
    private View card(int position) {
        int child = position - list.getFirstVisiblePosition();
        return child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : null;
    }

    /**
     * Finds a page by where it should sit: the current page is at scrollX and each other page one
     * pager width further per position, e.g. width 480, current 1 and scrollX 480 put page 2 at
     * left 960; null if no child is there.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            int left = pager.getScrollX() + (position - pager.getCurrentItem()) * pager.getWidth();
            if (pager.getChildAt(i).getLeft() == left) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the served bytes of a URL so cached and saved files can be compared with them exactly.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
