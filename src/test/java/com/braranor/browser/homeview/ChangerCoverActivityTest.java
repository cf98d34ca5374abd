/*
 * Tests ChangerCoverActivity, which shows one list of server covers and one of local cover files
 * from SdCardUtils' home cover path. The chosen cover is stored as a mode string through
 * HomeBgProvider. The tests cover selecting server and local covers and adding a local cover
 * through a gallery pick followed by a crop. They also cover deleting the last local cover, the
 * hint shown when no local cover exists, and closing the screen with a left-edge swipe.
 */
package com.braranor.browser.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.braranor.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.homeview.home.cover.ChangerCoverActivity;
import com.braranor.browser.homeview.home.cover.HomeCoverBean;
import com.braranor.commontools.utils.SdCardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/** Changing the home cover. */
@RunWith(RobolectricTestRunner.class)
public class ChangerCoverActivityTest {
    private Application app;
    private String coverDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // putCover appends names straight onto this path.
        coverDir = SdCardUtils.getHomeCoverLocalPath(app);
    }

    private void putCover(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(coverDir + name)) {
            // Each file holds its own name rather than image data.
            out.write(name.getBytes());
        }
    }

    private ChangerCoverActivity start() {
        ChangerCoverActivity activity = Robolectric.buildActivity(ChangerCoverActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advancing 100 ms lets delayed posts and list layout settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String mode() {
        return DataProvider.getInstance().getHomeBgProvider().getCoverSelectedMode();
    }

    /**
     * A childId of 0 taps the whole item; any other value taps that child view inside the item.
     */
    private static void tap(RecyclerView list, int position, int childId) {
        // Idling first ensures the list has laid out the holder at that position.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (childId == 0 ? holder.itemView : holder.itemView.findViewById(childId)).performClick();
        idle();
    }

    @Test
    public void serverAndLocalCoversSelectAndAPickedImageIsCroppedIntoALocalCover() throws Exception {
        putCover("a.jpg");
        putCover("b.jpg");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataScheme("content");
        // Registers a fake gallery that answers ACTION_PICK for content URIs, so a picker can be
        // resolved.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("gallery.app", "gallery.app.Pick"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("gallery.app", "gallery.app.Pick"), pick);

        ChangerCoverActivity activity = start();
        // Two files give three items: position 0 is the entry that opens the gallery, and the
        // files follow it.
        assertEquals(3, activity.localView.recyclerView.getAdapter().getItemCount());
        assertEquals(3, activity.serverView.recyclerView.getAdapter().getItemCount());

        tap(activity.serverView.recyclerView, 1, 0);
        // Server position 1 maps to "Sea"; the other tests show "Mountains" at 0 and "City" at 2.
        assertEquals("Sea", mode());
        assertTrue(activity.serverView.coverBeans.get(1).isSelected());

        // With local files present, the radio switches to "LocalOwner" and clears every server
        // selection.
        activity.localView.radioContainer.performClick();
        idle();
        assertEquals("LocalOwner", mode());
        assertTrue(activity.localView.radioView.isSelected());
        for (HomeCoverBean bean : activity.serverView.coverBeans) {
            assertFalse(bean.isSelected());
        }

        tap(activity.localView.recyclerView, 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // 256 is the pick request and 257 the crop request that follows it.
        assertEquals(256, gallery.requestCode);
        // a new task would hand the result back cancelled at once
        assertEquals(0, gallery.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(257, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the crop app by writing to the output URI it was given.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write("cropped".getBytes());
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle();
        // After the crop there are three files on disk and one more list item.
        assertEquals(3, new File(coverDir).listFiles().length);
        assertEquals(4, activity.localView.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void removingTheLastLocalCoverFallsBackToTheFirstServerCover() throws Exception {
        putCover("only.jpg");
        DataProvider.getInstance().getHomeBgProvider().setCoverSelectedMode("LocalOwner");
        ChangerCoverActivity activity = start();
        assertTrue(activity.localView.radioView.isSelected());

        // Position 1 is the only file, because position 0 is the add entry.
        tap(activity.localView.recyclerView, 1, R.id.cover_local_delete);
        assertFalse(new File(coverDir, "only.jpg").exists());
        // Once the last local file is gone, the mode falls back to the first server cover.
        assertEquals("Mountains", mode());
        assertFalse(activity.localView.radioView.isSelected());
        assertTrue(activity.serverView.coverBeans.get(0).isSelected());
    }

    @Test
    public void myCoverWithoutALocalCoverOnlyHints() {
        DataProvider.getInstance().getHomeBgProvider().setCoverSelectedMode("City");
        ChangerCoverActivity activity = start();
        activity.localView.radioContainer.performClick();
        idle();
        // With no local file, the mode stays "City", a toast gives the hint, and server item 2
        // stays selected.
        assertEquals("City", mode());
        assertEquals(app.getString(R.string.cover_local_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.serverView.coverBeans.get(2).isSelected());
    }

    /**
     * Sends a left-to-right drag across the window at height y, from x 5 to width minus 5, and
     * reports whether the activity began finishing.
     */
    private static boolean swipe(Activity activity, float y) {
        float width = activity.getWindow().getDecorView().getWidth();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, width - 5, y, 0));
        return activity.isFinishing();
    }

    @Test
    public void leftEdgeSwipeClosesTheScreenExceptOnTheCoverList() throws Exception {
        putCover("a.jpg");
        ChangerCoverActivity activity = start();
        int[] list = new int[2];
        activity.localView.recyclerView.getLocationInWindow(list);
        // A swipe over the local cover list must not close the screen, while the same swipe over
        // the title does.
        assertFalse(swipe(activity, list[1] + 10));
        int[] title = new int[2];
        activity.titleView.getLocationInWindow(title);
        assertTrue(swipe(activity, title[1] + 5));
    }
}
