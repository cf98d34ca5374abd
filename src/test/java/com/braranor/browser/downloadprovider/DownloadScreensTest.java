/*
 * Exercises the downloads screen and the per-category screen under Robolectric on four records
 * saved through the download manager. The records are a finished song, a paused clip, a failed
 * document and a running tune, with tags work, fun, work and none. Helpers wait for the list to
 * fill, find a row by file name, click and idle, and confirm the latest alert. The tests check
 * counts, tag chips, category and tag navigation, selection and deletion, long press,
 * status-dependent row taps and the resume-on-start dialog. Some list work completes off the main
 * thread, hence the polling waits.
 */
package com.braranor.browser.downloadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.commonview.flow.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The downloads screen and the category page, on downloads put in through the engine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    private Application app;
    private String dir;
    private EDownloadInfo song;
    private EDownloadInfo clip;
    private EDownloadInfo paper;
    private EDownloadInfo tune;

    static EDownloadInfo put(String name, String type, String tag, int status, String dir) throws Exception {
        // A file is written only for finished records, so the file on disk exists exactly when the
        // status is success.
        boolean finished = status == DownloadStatusUtils.STATUS_SUCCESS;
        if (finished) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(name.getBytes());
            }
        }
        // The total size is 10. The downloaded size is 10 when finished and 4 otherwise, so
        // unfinished records look partly done.
        EDownloadInfo info = new EDownloadInfo(null, "http://127.0.0.1:1/" + name, name, dir, null, status,
                false, tag, type, "0", null, null, null, 10, finished ? 10 : 4, System.nanoTime());
        DownloadManager.getInstance().saveDownload(info);
        return info;
    }

    /** FileProvider keeps the first app's directories for good; each test has its own. */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void putDownloads() throws Exception {
        // Runs before the app is read so the file-provider paths resolve against this test's files
        // directory.
        forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "dl");
        folder.mkdirs();
        // The trailing separator is kept because the records store this as their directory.
        dir = folder.getPath() + File.separator;
        song = put("song.mp3", "Music", "work", DownloadStatusUtils.STATUS_SUCCESS, dir);
        clip = put("clip.mp4", "Video", "fun", DownloadStatusUtils.STATUS_PAUSED, dir);
        paper = put("paper.pdf", "Document", "work", DownloadStatusUtils.STATUS_FAILED, dir);
        tune = put("tune.mp3", "Music", "", DownloadStatusUtils.STATUS_RUNNING, dir);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 250 rounds of a real 20 ms sleep plus 20 ms of looper time, about 5 s.
        // Sleeping lets work on other threads advance, and idling runs what they posted to the
        // main thread. The final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView list(FragmentActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.download_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, EDownloadInfo info) {
        // Only attached child views are searched, so the row must already be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text(child, R.id.item_name).equals(info.getFile_name())) {
                // Returns the inner content view, which is the one that handles taps and long
                // presses.
                return child.findViewById(R.id.item_content);
            }
        }
        throw new AssertionError("no row " + info.getFile_name());
    }

    private static void click(View view) {
        view.performClick();
        // also the next frame, which lays the changed rows out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the positive button of whichever alert dialog was shown last.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private DownloadActivity downloads(Intent intent) {
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsScreenListsCountsTagsOpensCategoryAndDeletesAll() throws Exception {
        DownloadActivity activity = downloads(new Intent(app, DownloadActivity.class));
        RecyclerView list = list(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        // Music is expected to count 2 (song and tune) and documents 1. The count is the second
        // child of each category view.
        assertEquals("2", ((TextView) ((ViewGroup) activity.findViewById(R.id.sort_music)).getChildAt(1)).getText());
        assertEquals("1", ((TextView) ((ViewGroup) activity.findViewById(R.id.sort_documents)).getChildAt(1)).getText());
        TagFlowLayout tags = activity.findViewById(R.id.flow_layout_tag);
        // The tune's empty tag gives no chip, and work is shown once even though two records carry
        // it.
        assertEquals(2, tags.getChildCount());
        assertEquals("work", ((TextView) tags.getChildAt(0)).getText());

        click(activity.findViewById(R.id.sort_music));
        Intent sort = shadowOf(activity).getNextStartedActivity();
        assertEquals(SortActivity.class.getName(), sort.getComponent().getClassName());
        assertEquals("Music", sort.getStringExtra("title"));

        click(activity.findViewById(R.id.toolbar_edit));
        click(activity.findViewById(R.id.download_edit_selected_all));
        assertEquals("Delete (4)", text(activity.getWindow().getDecorView(), R.id.download_edit_delete));
        click(activity.findViewById(R.id.download_edit_delete));
        confirm();
        // After confirming, every record is expected gone from the query, and the finished song's
        // file is expected deleted from disk.
        assertEquals(0, DownloadManager.getInstance().queryDownloads("0").size());
        assertFalse(new File(dir, "song.mp3").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty_view).getVisibility());
    }

    @Test
    public void categoryPageListsItsCategoryAndTagsFilterIt() throws Exception {
        Intent intent = new Intent(app, SortActivity.class).putExtra("title", "Music");
        SortActivity activity = Robolectric.buildActivity(SortActivity.class, intent).setup().get();
        RecyclerView list = list(activity);
        // Only the two music records are listed, and the category strip is hidden on this page.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.download_sort).getVisibility());

        TagFlowLayout tags = activity.findViewById(R.id.flow_layout_tag);
        // A tag tap here is expected to filter the list in place rather than open another page. A
        // second tap on the same chip removes the filter.
        click(tags.getChildAt(0));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(tags.getChildAt(0));
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        click(activity.findViewById(R.id.toolbar_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_edit_container).getVisibility());
        activity.onBackPressed();
        // Back is expected to leave edit mode first and hide the bottom bar, not close the page.
        assertEquals(View.GONE, activity.findViewById(R.id.download_bottombar).getVisibility());
    }

    @Test
    public void recreatedDownloadsScreenKeepsOneWiredList() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().recreate().get();
        list(activity);
        // After recreation, exactly one fragment is expected, so the list is not attached twice.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        click(activity.findViewById(R.id.toolbar_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_edit_container).getVisibility());
    }

    @Test
    public void tagOnTheDownloadsPageOpensTheTagPage() throws Exception {
        DownloadActivity activity = downloads(new Intent(app, DownloadActivity.class));
        list(activity);
        // The second chip is "fun", following the order checked in the first test.
        click(((TagFlowLayout) activity.findViewById(R.id.flow_layout_tag)).getChildAt(1));
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("fun", tag.getStringExtra("file_tag"));
    }

    @Test
    public void selectionCountAndSelectAllToggle() throws Exception {
        DownloadActivity activity = downloads(new Intent(app, DownloadActivity.class));
        RecyclerView list = list(activity);
        click(activity.findViewById(R.id.toolbar_edit));
        click(row(list, song));
        View root = activity.getWindow().getDecorView();
        assertEquals("Delete (1)", text(root, R.id.download_edit_delete));
        click(activity.findViewById(R.id.download_edit_selected_all));
        assertEquals("Delete (4)", text(root, R.id.download_edit_delete));
        click(activity.findViewById(R.id.download_edit_selected_all));
        // The second select-all tap clears the selection, and the delete button is expected to be
        // unclickable at zero.
        assertEquals("Delete (0)", text(root, R.id.download_edit_delete));
        assertFalse(activity.findViewById(R.id.download_edit_delete).isClickable());
    }

    @Test
    public void longPressSelectsTheRowAndEntersEditMode() throws Exception {
        DownloadActivity activity = downloads(new Intent(app, DownloadActivity.class));
        View row = row(list(activity), song);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holds the press for longer than the long-press timeout before releasing, so the
        // long-press action fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_edit_container).getVisibility());
        assertEquals("Delete (1)", text(activity.getWindow().getDecorView(), R.id.download_edit_delete));
    }

    @Test
    public void rowTapsFollowTheDownloadStatus() throws Exception {
        DownloadActivity activity = downloads(new Intent(app, DownloadActivity.class));
        RecyclerView list = list(activity);

        // A running download is expected to pause on tap, and a paused one to go to pending and
        // start the download service.
        click(row(list, tune));
        assertEquals(DownloadStatusUtils.STATUS_PAUSED, tune.getCurrent_status());

        click(row(list, clip));
        assertEquals(DownloadStatusUtils.STATUS_PENDING, clip.getCurrent_status());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        click(row(list, song));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // The finished song's file is deleted so the next tap shows the lost-file dialog.
        // Confirming it is expected to remove the song's record.
        new File(dir, "song.mp3").delete();
        click(row(list, song));
        assertEquals(app.getString(R.string.local_file_lost), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor(() -> DownloadManager.getInstance().queryDownloads("0").size() == 4);
        assertNull(DownloadManager.getInstance().getDownloadDao().load(song.getId()));

        click(row(list, paper));
        assertEquals(app.getString(R.string.file_download_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button of the failure dialog is expected to remove the failed record,
        // leaving 3.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor(() -> DownloadManager.getInstance().queryDownloads("0").size() == 3);
    }

    @Test
    public void resumeIntentAsksAndResumesTheDownload() throws Exception {
        Intent intent = new Intent(app, DownloadActivity.class).putExtra("download_id", clip.getDownloadId());
        downloads(intent);
        assertEquals(app.getString(R.string.resume_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertEquals(DownloadStatusUtils.STATUS_PENDING, clip.getCurrent_status());

        // Clears the dialog left by the first half, so the final null check only sees dialogs from
        // the second launch.
        ShadowAlertDialog.reset();
        // An id of -1 matches no record, so no resume dialog is expected.
        downloads(new Intent(app, DownloadActivity.class).putExtra("download_id", -1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
