/*
 * Launcher screen that locks portrait orientation, makes the status bar transparent, pushes its
 * content down by a third of the screen height and registers itself. It then either inflates a
 * startup view or goes straight to BrowserActivity. When the startup view is shown, it calls back
 * into openBrowser, so both paths end by starting BrowserActivity and finishing this activity.
 */
package com.braranor.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.braranor.browser.mini.BrowserActivity;
import com.braranor.browser.mini.ui.startup.StartUpView;
import com.braranor.commontools.R;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.StatusBarUtils;
import com.braranor.commonview.base.BaseActivity;

import internal.browser.common.startup.init.StartupInitializer;
import internal.browser.modules.lifecycle.activity.registry.ActivityRegistry;

public class MainActivity extends BaseActivity {
    public RelativeLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent), true);
        applyTopMargin();
        ActivityRegistry.getInstance().register(this);
        showStartUpOrBrowser();
    }

    @Override
    public int getLayoutId() {
        return com.braranor.browser.newage.R.layout.ae;
    }

    public final void initStartUpView() {
        StartUpView startUpView = findViewById(com.braranor.browser.newage.R.id.a6z);
        // When the startup view reports it is done, openBrowser runs and this activity ends.
        startUpView.setStartUpListener(this::openBrowser);
    }

    public final void applyTopMargin() {
        contentLayout = findViewById(com.braranor.browser.newage.R.id.a1y);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // The top margin is one third of the screen height, e.g. 800 px on a 2400 px screen; the
        // cast above requires the view's parent to be a RelativeLayout.
        params.setMargins(0, DensityUtils.screenHeight(this) / 3, 0, 0);
        contentLayout.setLayoutParams(params);
    }
    
    public final void openBrowser() {
        // Reusing the launching intent keeps its action, data and extras, so whatever opened the
        // app is passed on to BrowserActivity; a fresh intent is built only when none exists.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent(this, BrowserActivity.class);
        } else {
            intent.setClass(this, BrowserActivity.class);
        }
        startActivity(intent);
        // Finishing removes this launcher from the back stack, so pressing back in the browser
        // does not return here.
        finish();
    }

    public final void showStartUpOrBrowser() {
        // Initialisation runs before the decision, so it happens whether or not the startup view
        // appears.
        StartupInitializer.initialize(getApplication());
        if (StartUpView.shouldShow(getApplication())) {
            // The startup view sits in a ViewStub and is inflated only on this branch;
            // initStartUpView must run after inflate, because the startup view can only be found
            // once the stub has been replaced.
            ViewStub viewStub = findViewById(com.braranor.browser.newage.R.id.a72);
            viewStub.inflate();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initStartUpView();
        } else {
            openBrowser();
        }
    }
}
