/*
 * Screen that hosts one DownloadFragment under a toolbar with back and edit buttons, and passes
 * the fragment the title from the launch intent. The fragment reports its edit state through
 * onEditModelChanged. The activity keeps that state as the edit button's Integer tag and swaps the
 * button's icon to match. A click reads the tag to decide what to ask of the fragment. Back
 * presses are offered to the fragment first and finish the activity only when the fragment
 * declines.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.fragment.DownloadFragment;
import com.braranor.commonview.base.BaseStatusBarActivity;

/**
 * 下载排序界面
 *
 */

public class SortActivity extends BaseStatusBarActivity implements View.OnClickListener, DownloadFragment.EditModelListener {

    private DownloadFragment mDownloadFragment;
    private TextView mToolbarTitle;
    private ImageView mToolbarEdit;
    private ImageView mToolbarBack;

    private String mTitle;

    /**
     * Starting an activity from a non-Activity context needs the new-task flag; an
     * ActivityNotFoundException is swallowed.
     */
    public static void startActivity(Context context, String title) {
        try {
            Intent intent = new Intent(context, SortActivity.class);
            intent.putExtra("title", title);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntent runs first because both the toolbar title and a new fragment use mTitle.
        initIntent();
        initToolbarView();
        initFragment();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            mTitle = "";
        } else {
            mTitle = intent.getStringExtra("title");
        }
    }

    private void initToolbarView() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mToolbarEdit = findViewById(R.id.toolbar_edit);
        mToolbarBack = findViewById(R.id.toolbar_back);
        mToolbarTitle.setText(mTitle);
        mToolbarEdit.setVisibility(View.VISIBLE);
        mToolbarEdit.setOnClickListener(this);
        mToolbarBack.setOnClickListener(this);
        // Sets the tag to 0 so onClick always finds an Integer to unbox; a null tag there would
        // throw.
        setToolbarEditStatus(0);
    }

    private void initFragment() {
        // A recreated activity gets its saved fragment back, and adds no second one.
        mDownloadFragment = (DownloadFragment) getSupportFragmentManager().findFragmentById(R.id.download_fragment);
        if (mDownloadFragment == null) {
            mDownloadFragment = DownloadFragment.newInstance(mTitle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.download_fragment, mDownloadFragment)
                    .commit();
        }
        // Set outside the null check so that a restored fragment also reports edit changes to this
        // activity instance.
        mDownloadFragment.setOnDownloadListener(this);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.layout_sort_ui;
    }


    @Override
    public void onClick(View view) {
        if (view == mToolbarEdit) {
            if (mDownloadFragment != null) {
                // Status 1 routes through onBackPressed, which lets the fragment handle back
                // first; any other status calls onToolbarDelete.
                if (((Integer) mToolbarEdit.getTag()) == 1) {
                    onBackPressed();
                } else {
                    mDownloadFragment.onToolbarDelete();
                }
            }
        } else if (view == mToolbarBack) {
            onBackPressed();
        }
    }

    private void setToolbarEditStatus(int status) {
        mToolbarEdit.setTag(status);
        mToolbarEdit.setImageResource(status == 1 ? R.drawable.icon_edit_enable : R.drawable.icon_edit_normal);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns false when it did not consume back, and only then does the activity
        // finish.
        if (mDownloadFragment != null && !mDownloadFragment.onBackPress()) {
            super.finish();
        }
    }

    @Override
    public void onEditModelChanged(int status) {
        setToolbarEditStatus(status);
    }
}
