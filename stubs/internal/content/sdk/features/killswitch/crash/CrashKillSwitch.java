package internal.content.sdk.features.killswitch.crash;

import android.content.Context;

import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;

/**
 * Stand-in for the content SDK's crash kill switch (not served): blocked when its config says so.
 */
public class CrashKillSwitch {

    public static boolean isBlocked(Context context, FrequentCrashBlockConfig config) {
        return config != null && config.isBlocked();
    }
}
