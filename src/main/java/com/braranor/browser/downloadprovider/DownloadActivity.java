/*
 * Shows the downloads screen on top of SortActivity, which supplies the layout, and sets the
 * toolbar title. A new intent replaces the stored one and is passed to the download fragment found
 * by its id.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.fragment.DownloadFragment;

/**
 * The downloads screen: the category page's screen with every category.
 */
public class DownloadActivity extends SortActivity {

    /**
     * A download id of 0 or more asks whether to resume that download.
     */
    public static void startActivity(Context context, int from, int downloadId) {
        // The id travels as the extra "download_id" for the fragment to read.
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("download_id", downloadId);
        // A context that is not an activity, such as a service or the application, needs a new
        // task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.download_title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent means that later calls to getIntent() return this intent, not the
        // one that first started the activity.
        setIntent(intent);
        ((DownloadFragment) getSupportFragmentManager().findFragmentById(R.id.download_fragment)).onNewIntent(intent);
    }
}
