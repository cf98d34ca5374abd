package com.cyratra.android.plus.core.kill_switch;

/**
 * Stand-in for the content SDK's crash kill switch config (not served): whether the SDK's features
 * are switched off after frequent crashes. Off unless the app (or a test) sets it.
 */
public class FrequentCrashBlockConfig {
    private boolean blocked;

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
