/*
 * Drives the bookmarks and history screen in Robolectric over a fixed data set: two root items, a
 * folder with a nested folder, and two history entries. Helpers find a page fragment by type, read
 * its row titles from the adapter, tap rows and views, and idle the main looper after each action
 * so posted updates land before the asserts. The tests check folder navigation, opening pages,
 * adding folders, edit-mode deletion, search, clearing history and the back-stack behaviour.
 */
package com.braranor.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braranor.bookmark.data.BookmarkItem;
import com.braranor.bookmark.data.BookmarkStore;
import com.braranor.bookmark.fragment.BookmarkFragment;
import com.braranor.bookmark.fragment.HistoryFragment;
import com.braranor.browser.mini.BrowserActivity;
import com.braranor.browser.res.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Bookmarks and history. */
@RunWith(RobolectricTestRunner.class)
public class UniteActivityTest {
    private ActivityController<UniteActivity> controller;
    private UniteActivity activity;

    @Before
    public void setUp() {
        BookmarkStore store = BookmarkStore.getInstance();
        // The returned ids serve as parent ids below, which gives the tree root → Example, Work →
        // (Inner → Deep, Docs).
        store.addBookmark(0, "Example", "https://example.org/", false);
        long work = store.addBookmark(0, "Work", null, true);
        long inner = store.addBookmark(work, "Inner", null, true);
        store.addBookmark(work, "Docs", "https://docs.example/", false);
        store.addBookmark(inner, "Deep", "https://deep.example/", false);
        // Timestamps 1000 and 2000 let the history test expect the newer entry first.
        store.addHistory("Old page", "https://old.example/", 1000);
        store.addHistory("New page", "https://new.example/", 2000);
        // The pageId extra of 0 opens the activity on the bookmarks page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniteActivity.class).putExtra("pageId", 0);
        controller = Robolectric.buildActivity(UniteActivity.class, intent).setup();
        activity = controller.get();
        // Lets posted work from setup finish so the first page has its rows before any test reads
        // them.
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms of virtual time, running everything due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T> T page(Class<T> type) {
        // Takes the first attached fragment of the given type. Optional.get throws if none is
        // attached, which fails the test.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    private List<String> titles(Object fragment) {
        RecyclerView list = (RecyclerView) ((androidx.fragment.app.Fragment) fragment).getView();
        List<String> titles = new ArrayList<>();
        // Reads titles from the adapter data rather than from views, so rows that are not laid out
        // still count.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            titles.add(((BookmarkItem) item).title);
        }
        return titles;
    }

    private void tapRow(Object fragment, String title) {
        // Idles first so the RecyclerView has laid out its view holders; without a view holder at
        // that position, the click cannot be made.
        idle();
        RecyclerView list = (RecyclerView) ((androidx.fragment.app.Fragment) fragment).getView();
        int position = titles(fragment).indexOf(title);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bookmarksOpenFoldersAndPagesAddEditSearchAndHistoryClears() {
        BookmarkFragment bookmarks = page(BookmarkFragment.class);
        // Folders are expected before pages: Work comes before Example even though Example was
        // added first.
        assertEquals(List.of("Work", "Example"), titles(bookmarks));

        tapRow(bookmarks, "Work");
        assertEquals(List.of("Inner", "Docs"), titles(bookmarks));
        activity.onBackPressed();
        assertEquals(List.of("Work", "Example"), titles(bookmarks));

        tapRow(bookmarks, "Example");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/", browser.getDataString());

        click(R.id.bookmark_add_folder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new folder Trips is expected among the folders, after Work and before the page
        // Example.
        assertEquals(List.of("Work", "Trips", "Example"), titles(bookmarks));

        click(R.id.bookmark_bottom_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark_edit).getVisibility());
        tapRow(bookmarks, "Work");
        // Tapping a row in edit mode selects it instead of opening it, and the delete button
        // counts the selection.
        assertEquals("Delete (1)", text(R.id.bookmark_edit_delete));
        click(R.id.bookmark_edit_delete);
        assertEquals(List.of("Trips", "Example"), titles(bookmarks));
        // Deleting Work is expected to remove its children too: Docs, whose URL contains
        // "example", is no longer found by search.
        assertTrue(BookmarkStore.getInstance().searchBookmarks("example").stream().noneMatch(b -> b.title.equals("Docs")));
        assertFalse(bookmarks.isEdit());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark_bottom).getVisibility());

        EditText search = activity.findViewById(R.id.db_search);
        search.requestFocus();
        // The search runs while the field has focus. Only Example's URL contains "example.org".
        search.setText("example.org");
        assertEquals(List.of("Example"), titles(bookmarks));

        search.clearFocus();
        ((ViewPager) activity.findViewById(R.id.unite_view_pager)).setCurrentItem(1);
        idle();
        HistoryFragment history = page(HistoryFragment.class);
        // History is expected newest first: 2000 comes before 1000.
        assertEquals(List.of("New page", "Old page"), titles(history));
        tapRow(history, "Old page");
        assertEquals("https://old.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.toolbar_delete);
        assertTrue(titles(history).isEmpty());
    }

    @Test
    public void browserRecordsEachFinishedPageInHistory() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://visited.example/"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://visited.example/");
        // Index 0 is expected to hold the page just recorded by the direct onPageFinished call.
        assertEquals("https://visited.example/", BookmarkStore.getInstance().getHistory("").get(0).url);
    }

    @Test
    public void selectAllToggleSearchStatesAndFolderStack() {
        BookmarkFragment bookmarks = page(BookmarkFragment.class);
        click(R.id.bookmark_bottom_edit);
        click(R.id.bookmark_edit_selected_all);
        // Select-all at the root selects both root rows. The second tap clears the selection, and
        // the button is expected to be unclickable at zero.
        assertEquals("Delete (2)", text(R.id.bookmark_edit_delete));
        click(R.id.bookmark_edit_selected_all);
        assertEquals("Delete (0)", text(R.id.bookmark_edit_delete));
        assertFalse(activity.findViewById(R.id.bookmark_edit_delete).isClickable());
        click(R.id.bookmark_edit_cancel);

        bookmarks.updateSearchData("deep", 0);
        assertEquals(List.of("Deep"), titles(bookmarks));
        // The test expects an empty query to restore the root list. A non-empty query with 1 as
        // the second argument is expected to leave the root list unchanged.
        bookmarks.updateSearchData("", 2);
        assertEquals(List.of("Work", "Example"), titles(bookmarks));
        bookmarks.updateSearchData("deep", 1);
        assertEquals(List.of("Work", "Example"), titles(bookmarks));

        tapRow(bookmarks, "Work");
        tapRow(bookmarks, "Inner");
        // Each folder tap pushes one level. Back pops one level per press, and only the back press
        // at depth 0 finishes the activity.
        assertEquals(2, bookmarks.getStackSize());
        assertEquals(List.of("Deep"), titles(bookmarks));
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(0, bookmarks.getStackSize());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityStillDrivesItsPages() {
        // recreate returns a new activity instance. The field is replaced so the helpers act on
        // the live one.
        activity = controller.recreate().get();
        idle();
        click(R.id.bookmark_bottom_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark_edit).getVisibility());
    }
}
