package com.braranor.browser;

import android.app.Application;

import internal.browser.common.startup.init.StartupInitializer;

/**
 * Receivers, services and jobs may start in a process where no activity ran: set up here too.
 */
public class BrowserApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StartupInitializer.initialize(this);
    }
}
