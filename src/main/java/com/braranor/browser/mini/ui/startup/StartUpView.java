/*
 * Builds a welcome text and a start button in code, stacked and centred. A click stores the
 * finished flag in the private "startup" preferences and then calls the listener. shouldShow reads
 * the same flag, so after one click it returns false on every later start. The listener should be
 * set before the click, or the flag is stored with nobody told.
 */
package com.braranor.browser.mini.ui.startup;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.R;

/**
 * The first-run welcome. Its button finishes it once for good and hands on to the listener.
 */
public class StartUpView extends LinearLayout {
    private static final String PREFS = "startup";
    private static final String KEY_FINISHED = "finished";

    private StartUpListener mListener;

    public interface StartUpListener {
        void onStartUpFinished();
    }

    public StartUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView welcome = new TextView(context);
        welcome.setText(R.string.startup_welcome);
        welcome.setTextSize(22);
        addView(welcome);
        Button start = new Button(context);
        start.setId(R.id.startup_button);
        start.setText(R.string.startup_start);
        start.setOnClickListener(v -> {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // shouldShow sees it straight away in the same process.
            prefs(getContext()).edit().putBoolean(KEY_FINISHED, true).apply();
            // Without a listener the click still marks start-up finished.
            if (mListener != null) {
                mListener.onStartUpFinished();
            }
        });
        addView(start);
    }

    public static boolean shouldShow(Application application) {
        // A missing key reads as false, so on a fresh install the welcome shows.
        return !prefs(application).getBoolean(KEY_FINISHED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setStartUpListener(StartUpListener listener) {
        mListener = listener;
    }
}
