/*
 * Checks under Robolectric that the first start of the entry activity shows a startup view. A
 * button on that view opens the browser with the incoming URL and finishes the activity. A second
 * start in the same test then opens the browser at once. The second half relies on state left by
 * the first, so the order inside the test matters.
 */
package com.braranor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braranor.browser.mini.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunShowsStartupThenLaterRunsGoStraightToBrowser() {
        Intent incoming = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"));
        MainActivity first = Robolectric.buildActivity(MainActivity.class, incoming).setup().get();
        // The startup view is looked up by this id from another module's R class. It is expected
        // present on the first run.
        View startUp = first.findViewById(com.braranor.browser.newage.R.id.a6z);
        assertNotNull(startUp);
        // Nothing is expected to start before the user presses the startup button.
        assertNull(shadowOf(first).getNextStartedActivity());

        first.findViewById(R.id.startup_button).performClick();
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The incoming VIEW intent's URL is expected to be passed on to the browser unchanged.
        assertEquals("https://example.org/page", started.getDataString());
        assertTrue(first.isFinishing());

        // A plain intent is enough here, because the first run's button press is what is expected
        // to switch later runs straight to the browser.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertNull(later.findViewById(com.braranor.browser.newage.R.id.a6z));
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
