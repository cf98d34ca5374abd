/*
 * Runs the app under Robolectric as a command-line launcher rather than a check. It builds a start
 * intent from system properties, then repeatedly sets up the activity named by the intent and
 * idles the main looper. For each activity still running, it saves PNGs of the window and of any
 * showing dialog, then follows the next activity the app started. The loop stops when nothing more
 * was started, or after ten activities that did not finish right away. Each saved window also has
 * its visible texts and loaded WebView URL printed by a recursive walk.
 */
package com.braranor.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: does the host's part of starting the app. It starts the
 * launcher activity, or -Dactivity=class with optional -Ddata=url and -Dextras=k=v,k:int=1, runs the
 * main looper, follows the activities that get started, writes a PNG of each shown window under
 * target/screens/ and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A class name starting with "." is resolved against the package name, so ".Main"
            // becomes package name plus ".Main".
            intent = new Intent().setClassName(app, activity.startsWith(".") ? app.getPackageName() + activity : activity);
        }
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        // Splitting an empty property gives one empty string. It has no '=', so no extra is added.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // A ":int" suffix on the key stores an int. For "count:int=3", eq is 9, the key is the
            // first 5 characters "count", and the value is 3. A pair with no '=' or with '=' first
            // is skipped.
            if (eq > 0 && pair.substring(0, eq).endsWith(":int")) {
                intent.putExtra(pair.substring(0, eq - 4), Integer.parseInt(pair.substring(eq + 1)));
            } else if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int shown = 0;
        // Only activities still running after setup count toward the limit of 10. Finished ones
        // are logged and followed without a screenshot.
        while (intent != null && shown < 10) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== started " + cls.getName() + (a.isFinishing() ? " (finished)" : ""));
            if (!a.isFinishing()) {
                shown++;
                write(a.getWindow().getDecorView(), new File(dir, shown + "-" + cls.getSimpleName() + ".png"));
                // Only the most recent dialog is checked, and it is saved only while it is still
                // showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    write(dialog.getWindow().getDecorView(), new File(dir, shown + "-" + cls.getSimpleName() + "-dialog.png"));
                }
            }
            // Takes the next activity the application was asked to start. A null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void write(View root, File out) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        // A view with zero width or height gets no image, but its texts are still printed.
        if (w > 0 && h > 0) {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("wrote " + out.getPath());
        }
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // WebView is checked first: it is a ViewGroup, so its children are never walked, and only
        // the last loaded URL is printed.
        if (view instanceof WebView) {
            System.out.println("WebView loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
