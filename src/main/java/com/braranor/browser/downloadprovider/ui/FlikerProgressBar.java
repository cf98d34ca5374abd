/*
 * A View that paints a horizontal fill whose width is progress over max (100) of the measured
 * width, colored by state: loading, stopped, or transparent once finished. Setup is deferred to
 * onMeasure, because the border rectangle and offscreen cache bitmap depend on the measured size,
 * and initPaints runs there while cacheBitmap is still null. setProgress, setStop and finish
 * update the state fields and call invalidate, and onDraw paints just the filled rectangle from
 * them. setStop(false) starts a thread running this view's run method, and setStop(true) and
 * finish interrupt it.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.browser.downloadprovider.ResourceIds;

public class FlikerProgressBar extends View implements Runnable {

    private Paint fillPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private int textSize;
    private int loadingColor;
    private int stopColor;
    private int transparentColor;
    private int currentColor;
    private Context context;
    /**
     * Height in dp used when the parent gives an AT_MOST height; it is converted with the screen
     * density in dpToPx.
     */
    private int defaultHeightDp = 35;
    private RectF borderRect;
    private int radius;
    private int borderWidth;
    private Rect textBounds;
    /**
     * Full scale for progress; any value at or above it finishes the bar.
     */
    private float max = 100;
    private float progress;
    private Thread thread;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    private Bitmap flickerBitmap;
    private float flickerX;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private boolean stopped;
    private boolean finished;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.styleable.FlikerProgressBar);
        try {
            // When an attribute is unset, the text size falls back to 12 pixels, since
            // getDimension returns the default as given, and radius and border width fall back to
            // 0.
            textSize = (int) ta.getDimension(ResourceIds.styleable.FlikerProgressBar_textSize, 12);
            loadingColor = ta.getColor(ResourceIds.styleable.FlikerProgressBar_loadingColor, Color.parseColor("#F2F2F2"));
            stopColor = ta.getColor(ResourceIds.styleable.FlikerProgressBar_stopColor, Color.parseColor("#ff9800"));
            // Transparent is read from the platform color resource rather than from the styled
            // attributes; finish uses it to make the fill invisible.
            transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
            radius = (int) ta.getDimension(ResourceIds.styleable.FlikerProgressBar_radius, 0);
            borderWidth = (int) ta.getDimension(ResourceIds.styleable.FlikerProgressBar_borderWidth, 0);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a lookup throws.
            ta.recycle();
        }
    }

    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);

        textBounds = new Rect();

        // Inset by borderWidth on each side; with width 200 and border 2, it spans x from 2 to
        // 198.
        borderRect = new RectF(
                borderWidth,
                borderWidth,
                getMeasuredWidth() - borderWidth,
                getMeasuredHeight() - borderWidth
        );


        // The starting color follows any setStop call made before the first measure.
        if (stopped) {
            currentColor = stopColor;
        } else {
            currentColor = loadingColor;
        }


        flickerBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.drawable.flicker_bg);
        // Starts the flicker image fully left of the view, at minus its own width.
        flickerX = -flickerBitmap.getWidth();
        createCache();
    }

    private void createCache() {
        // When the measured size minus the border is zero or less, no cache is made and
        // cacheBitmap stays null, so onMeasure runs initPaints again next time.
        if (getMeasuredWidth() - borderWidth <= 0 || getMeasuredHeight() - borderWidth <= 0)
            return;
        // The cache is the measured size minus one border width; for example, 200 by 35 with
        // border 2 gives 198 by 33.
        cacheBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth,
                getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width takes the spec size whatever its mode.
        int chosenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int chosenHeight;
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case View.MeasureSpec.AT_MOST:
                // AT_MOST ignores heightSize and uses 35 dp, for example 70 px at density 2.0,
                // even when that exceeds the parent's limit.
                chosenHeight = dpToPx(defaultHeightDp);
                break;

            case View.MeasureSpec.EXACTLY:
            case View.MeasureSpec.UNSPECIFIED:
                chosenHeight = heightSize;
                break;
            default:
                chosenHeight = 0;
                break;

        }
        setMeasuredDimension(chosenWidth, chosenHeight);
        //Note: all necessary data is gathered after we know the width & height
        if (cacheBitmap == null) {
            // Because of the null check, later measures keep the existing paints once a cache
            // bitmap exists.
            initPaints();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    /* = = = = = = = = = = = = = = = = = = = = = =*
     *            Draw methods
     * = = = = = = = = = = = = = = = = = = = = = */
    private void drawProgress(Canvas canvas) {
        fillPaint.setColor(currentColor);
        // The fill scales linearly: progress 40 with max 100 on a 300 px view gives right = 120.
        float right = progress / max * getMeasuredWidth();

        RectF rectFProgress = new RectF(0,
                0,
                right,
                getMeasuredHeight()
        );
        canvas.drawRect(rectFProgress, fillPaint);
    }

    /* = = = = = = = = = = = = = = = = = = = = =*
     *          Public methods/setters
     * = = = = = = = = = = = = = = = = = = = = = */

    public void setProgress(float progress) {
        // While stopped, which includes after finish, progress updates are ignored and nothing is
        // redrawn.
        if (!stopped) {
            if (progress < max) {
                this.progress = progress;
            } else {
                this.progress = max;
                finish();
            }
            invalidate();
        }

    }

    public void setStop(boolean stopped) {
        this.stopped = stopped;
        // Stopping switches to stopColor and interrupts the current thread if there is one,
        // without clearing the thread field.
        if (this.stopped) {
            currentColor = stopColor;
            if (thread != null) {
                thread.interrupt();
            }
        } else {
            currentColor = loadingColor;
            // Each un-stop creates and starts a new thread; earlier threads are only interrupted,
            // never joined.
            thread = new Thread(this);
            thread.start();
        }
        invalidate();
    }


    public void finish() {
        // finish also sets stopped, so later setProgress calls are ignored until setStop(false)
        // clears it; finished itself stays true.
        finished = true;
        stopped = true;
        currentColor = transparentColor;
        if (thread != null) {
            thread.interrupt();
        }
        invalidate();
    }

    @Override
    public void run() {
    }

    public float getProgress() {
        return progress;
    }

    /* = = = = = = = = = = = = = = = = = = = = = =*
     *            Utility methods
     * = = = = = = = = = = = = = = = = = = = = = = */

    private String getProgressText() {
        // Finished is checked first because finish also sets stopped; the loading text appends
        // progress as a float, for example 42.0.
        String progressText;
        if (finished) {
            progressText = "下载完成";
        } else if(stopped){
            progressText = "继续";
        }else{
            progressText = "下载中"+progress +"%";
        }
        return progressText;
    }

    private int dpToPx(int dp) {
        // Truncates toward zero: 35 dp at density 1.5 gives 52.5, stored as 52 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

}
