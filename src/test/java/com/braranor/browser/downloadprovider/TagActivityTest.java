/*
 * Tests TagActivity for the tag given in "file_tag". The page shows per-category tabs that list
 * only that tag's downloads, a search over them, and edit-mode deletion, and the tests also cover
 * back handling and recreation. Rows and polling come from DownloadScreensTest's put and waitFor
 * helpers, and tabs are found through each fragment's "category" argument.
 */
package com.braranor.browser.downloadprovider;

import static com.braranor.browser.downloadprovider.DownloadScreensTest.put;
import static com.braranor.browser.downloadprovider.DownloadScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** The tag page. */
@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    /**
     * Scans the fragments for the one whose "category" argument matches and returns its list. It
     * throws if none matches, so a missing tab fails with its name.
     */
    private static RecyclerView tab(TagActivity activity, String category) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (category.equals(fragment.getArguments().getString("category"))) {
                return fragment.getView().findViewById(R.id.tag_list);
            }
        }
        throw new AssertionError("no tab " + category);
    }

    private static void click(View view) {
        view.performClick();
        // Advances the looper 20 ms so that delayed posts from the click run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void tagPageListsSearchesAndDeletesItsTagsDownloads() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        String dir = folder.getPath() + File.separator;
        // Three "work" rows, two of them Music, in success, failed and paused states; the two
        // "fun" rows must not appear.
        put("song.mp3", "Music", "work", DownloadStatusUtils.STATUS_SUCCESS, dir);
        put("paper.pdf", "Document", "work", DownloadStatusUtils.STATUS_FAILED, dir);
        put("tune.mp3", "Music", "work", DownloadStatusUtils.STATUS_PAUSED, dir);
        put("clip.mp4", "Video", "fun", DownloadStatusUtils.STATUS_SUCCESS, dir);
        put("beat.mp3", "Music", "fun", DownloadStatusUtils.STATUS_SUCCESS, dir);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("file_tag", "work");
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        // "All" counts every "work" row whatever its status, and the Music tab counts only its
        // two.
        waitFor(() -> tab(activity, "All").getAdapter().getItemCount() == 3);
        waitFor(() -> tab(activity, "Music").getAdapter().getItemCount() == 2);

        EditText search = activity.findViewById(R.id.db_search);
        search.requestFocus();
        // Search runs as the text changes and covers only this tag: "song" finds one row.
        search.setText("song");
        RecyclerView hits = activity.findViewById(R.id.tag_search_list);
        assertEquals(1, hits.getAdapter().getItemCount());
        // "clip" exists only under "fun", so there are no hits and the empty view shows.
        search.setText("clip");
        assertEquals(0, hits.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tag_empty_view).getVisibility());
        // The first back press leaves search and shows the tag fragment again.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tag_fragment).getVisibility());

        // Edit mode shows the bottom bar; select-all then enables delete, and the positive dialog
        // button confirms it.
        click(activity.findViewById(R.id.toolbar_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_bottombar).getVisibility());
        click(activity.findViewById(R.id.download_edit_selected_all));
        assertTrue(activity.findViewById(R.id.download_edit_delete).isEnabled());
        click(activity.findViewById(R.id.download_edit_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Deletion removes every "work" row and leaves both "fun" rows, then edit mode closes.
        assertEquals(0, DownloadManager.getInstance().queryDownloadsByTag("0", "work").size());
        assertEquals(2, DownloadManager.getInstance().queryDownloadsByTag("0", "fun").size());
        assertEquals(View.GONE, activity.findViewById(R.id.download_bottombar).getVisibility());

        // With neither search nor edit mode open, back finishes the page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedTagPageStillEntersEditMode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("file_tag", "work");
        // The page is recreated before any click, to check that edit mode still works on the new
        // instance.
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.toolbar_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_bottombar).getVisibility());
    }
}
