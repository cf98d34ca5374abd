/*
 * Local-cover section of the cover screen: a radio header, an add button and a horizontal list of
 * images found in the local cover directory. The constructor takes the home background provider
 * first, because building the views reads the stored cover mode to set the radio state. It loads
 * the cover files last, because that fills the adapter and toggles views that are already
 * inflated. Both methods here that fill coverBeans put a placeholder bean first, so a size above
 * one means at least one real image. Choosing or losing the local cover writes the mode to the
 * provider, tells the activity through CoverAddListener and posts bus event 4096.
 */
package com.braranor.browser.homeview.home.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.backgroundnew.IHomeBgProvider;
import com.braranor.browser.dataprovider.config.model.HomeBgModel;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.SdCardUtils;

import app.browser.module.homeview.ColorIds;
import app.browser.module.homeview.LayoutIds;
import app.browser.module.homeview.StringIds;
import app.browser.module.homeview.ThemeDrawableIds;
import app.browser.module.homeview.ViewIds;
import app.browser.module.homeview.widget.cover.CoverItemDecoration;
import app.browser.module.homeview.widget.cover.CoverLocalAdapter;
import app.browser.module.homeview.widget.cover.LocalCoverCallback;
import app.browser.module.homeview.widget.cover.SwipeBackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地封面view
 */
public class CoverLocalView extends LinearLayout implements LocalCoverCallback {
    public Context context;
    public boolean nightMode;
    public IHomeBgProvider bgProvider;
    public LinearLayout radioContainer;
    public ImageView radioView;
    public TextView titleView;
    public FrameLayout addContainer;
    public RecyclerView recyclerView;
    public TextView addTextView;

    public CoverAddListener addListener;
    public CoverLocalAdapter adapter;
    /**
     * Index 0 is a placeholder with no file path, and real covers follow it; for example, two
     * files on disk give a size of 3.
     */
    public List<HomeCoverBean> coverBeans = new ArrayList<>();
    public SwipeBackListener swipeBackListener;

    public CoverLocalView(Context context, boolean nightMode) {
        this(context, null, nightMode);
    }

    public CoverLocalView(Context context, @Nullable AttributeSet attrs, boolean nightMode) {
        this(context, attrs, 0, nightMode);
    }

    public CoverLocalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean nightMode) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.nightMode = nightMode;
        initBgProvider();
        initViews(context);
        // 读取本地封面数据
        loadLocalCovers();
    }

    public final void initBgProvider() {
        bgProvider = DataProvider.getInstance().getHomeBgProvider();
    }

    public void setCoverAddListener(CoverAddListener listener) {
        this.addListener = listener;
    }

    public void setSwipeBackListener(SwipeBackListener swipeBackListener) {
        this.swipeBackListener = swipeBackListener;
    }

    /**
     * 初始化控件，滑动列表时通知禁用侧滑返回
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.layout_cover_local_view, this);

        radioContainer = findViewById(ViewIds.local_radioContainer);
        radioView = findViewById(ViewIds.local_radioView);
        titleView = findViewById(ViewIds.local_coverTitle);
        addContainer = findViewById(ViewIds.cover_addContainer);
        recyclerView = findViewById(ViewIds.cover_localRecyclerView);
        addTextView = findViewById(ViewIds.cover_addText);


        // 前置处理
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // A spacing of 16dp, converted to pixels, is passed to the item decoration.
        recyclerView.addItemDecoration(new CoverItemDecoration(DensityUtils.dip2px(this.context, 16)));

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every branch returns false, so the RecyclerView still receives the event and
                // scrolls normally; the listener only toggles swipe-back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        // 禁用侧滑返回
                        if (swipeBackListener != null) {
                            swipeBackListener.onSwipeBackChanged(false);
                        }
                        return false;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    // CANCEL is handled together with UP so that an interrupted gesture also turns
                    // swipe-back back on.
                    case MotionEvent.ACTION_UP: {
                        if (swipeBackListener != null) {
                            swipeBackListener.onSwipeBackChanged(true);
                        }
                        return false;
                    }
                    default:
                        break;
                }
                return false;
            }
        });

        adapter = new CoverLocalAdapter(context, nightMode);
        recyclerView.setAdapter(adapter);
        // The adapter reports back to this view through LocalCoverCallback, which
        // onLocalCoverCleared and onAddClick handle.
        adapter.setLocalCoverCallback(this);

        // 读取当前选中的标签
        String currentSelectMode = bgProvider.getCoverSelectedMode();
        // The radio starts selected only when the stored mode is exactly LocalOwner, the same
        // string that chooseLocalCover writes.
        if (currentSelectMode.equals("LocalOwner")) {
            radioView.setSelected(true);
        }

        titleView.setTextColor(ContextCompat.getColor(this.context, nightMode ? ColorIds.public_night_mode_text : ColorIds.dark_333333));
        addContainer.setBackgroundColor(ContextCompat.getColor(this.context, nightMode ? ColorIds.dark_333333 : ColorIds.gray_EEF3FB));
        addTextView.setTextColor(ContextCompat.getColor(this.context, nightMode ? ColorIds.public_night_mode_text : ColorIds.dark_333333));
        radioView.setBackgroundResource(nightMode ? ThemeDrawableIds.cover_radio_selector_night : ThemeDrawableIds.cover_radio_selector);

        // Both the empty-state add button and the adapter's onAddClick forward to the same
        // onAddCoverClick on the activity.
        addContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onAddCoverClick();
                }
            }
        });

        radioContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLocalCover();
            }
        });
    }

    @Override
    public void onLocalCoverCleared() {
        // When at most the placeholder remains, there is no local image left to show. In that
        // case, when resetCoverMode moves to a server cover, it posts event 4096 itself and this
        // branch posts it once more.
        if (coverBeans.size() <= 1) {
            // 本地封面已清空，取消本地选中并切回服务器封面

            // 1. 切换标签的UI状态
            radioView.setSelected(false);
            // 2. 保存标志位
            resetCoverMode();
            // 3. 通知刷新
            AppBus.getInstance().post(new BusEvent(4096));

        }
    }

    @Override
    public void onAddClick() {
        if (addListener != null) {
            addListener.onAddCoverClick();
        }
    }


    /**
     * Acts only while the local cover is the current mode. It falls back to the first server cover
     * and has the server list select item 0. With no server covers the mode becomes "UnKnow" and
     * no refresh is posted, as also when the stored server data fails to parse.
     */
    public final void resetCoverMode() {
        // Nothing happens unless the stored mode is LocalOwner, so clearing local images while a
        // server cover is active keeps that selection.
        String currentSelectMode = bgProvider.getCoverSelectedMode();
        if (currentSelectMode.equals("LocalOwner")) {
            try {
                // Server covers come from the stored origin JSON, the same source that
                // CoverServerView.loadServerCovers parses, so index 0 here is the first item in
                // that list.
                List<HomeBgModel.ListBean> serverBeans = JSON.parseArray(bgProvider.getBgOriginJsonData(), HomeBgModel.ListBean.class);
                if (serverBeans != null && serverBeans.size() > 0) {
                    // 默认选中第一个服务器封面
                    String firstName = serverBeans.get(0).getName();
                    bgProvider.setCoverSelectedMode(firstName);
                    if (addListener != null) {
                        // Passing true makes the activity select the first server item, which
                        // matches the mode just stored.
                        addListener.onLocalSelectionChanged(true);
                    }
                    AppBus.getInstance().post(new BusEvent(4096));
                } else {
                    bgProvider.setCoverSelectedMode("UnKnow");
                }
            } catch (Exception e) {
                bgProvider.setCoverSelectedMode("UnKnow");
            }
        }
    }

    public void clearSelection() {
        // Only the radio's look changes; the stored mode is not touched here.
        radioView.setSelected(false);
    }

    public final void chooseLocalCover() {
        // A size above one means at least one real image besides the placeholder; with only the
        // placeholder, or nothing at all, a hint toast is shown instead.
        if (coverBeans.size() > 1) {
            // 如果有数据
            radioView.setSelected(true);
            // 修改模式
            bgProvider.setCoverSelectedMode("LocalOwner");
            if (addListener != null) {
                // false tells the activity to deselect every server item.
                addListener.onLocalSelectionChanged(false);
            }
            // 通知刷新界面
            AppBus.getInstance().post(new BusEvent(4096));
        } else {
            // 如果无数据
            Toast.makeText(context, context.getResources().getString(StringIds.cover_local_hint), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据数据量刷新UI
     */
    public final void updateVisibility() {
        // An empty list shows the add button and hides the list; any content hides the button and
        // pushes the list into the adapter.
        if (coverBeans.size() <= 0) {
            addContainer.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            addContainer.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            refreshAdapter();
        }
    }

    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.setData(coverBeans);
        }
    }

    public final void loadLocalCovers() {
        try {
            String dirPath = SdCardUtils.getHomeCoverLocalPath(context);
            File imgFiles = new File(dirPath);
            File[] files = imgFiles.listFiles();
            // listFiles returns null when the directory is missing or unreadable; every entry
            // found, of any kind, becomes a cover, in the order listFiles returns them.
            if (files != null && files.length > 0) {
                // 如果存在，添加一个用于标识的数据模型。
                HomeCoverBean placeHolder = new HomeCoverBean();
                coverBeans.add(placeHolder);
                // 将所有的文件转换为封面数据
                for (File file : files) {
                    HomeCoverBean coverBean = new HomeCoverBean();
                    coverBean.setFilePath(file.getAbsolutePath());
                    coverBeans.add(coverBean);
                }
            }
            // Runs even when no files were found, so an empty directory shows the add button.
            updateVisibility();
        } catch (Exception e) {
            // An exception leaves coverBeans as built so far, possibly without the visibility
            // update.
            e.printStackTrace();
        }
        
    }

    /**
     * 添加一个本地文件封面
     */
    public void addLocalCover(String fileName) {
        // The first cover added to an empty list gets the placeholder before it, which keeps real
        // covers at index 1 and up; for example, an empty list becomes size 2.
        if (coverBeans.size() <= 0) {
            // 如果为空，先添加一个用于标识的数据模型。
            HomeCoverBean placeHolder = new HomeCoverBean();
            coverBeans.add(placeHolder);
        }
        HomeCoverBean coverBean = new HomeCoverBean();
        String dirPath = SdCardUtils.getHomeCoverLocalPath(context);
        // fileName is joined to the directory path by plain concatenation, the same way the
        // activity built the path when writing the file.
        coverBean.setFilePath(dirPath + fileName);
        // The new cover is appended; neither the radio nor the stored mode changes.
        coverBeans.add(coverBean);
        updateVisibility();
    }

    /**
     * Implemented by ChangerCoverActivity: onAddCoverClick starts the add flow, and
     * onLocalSelectionChanged updates the server section.
     */
    public interface CoverAddListener {
        void onAddCoverClick();

        void onLocalSelectionChanged(boolean selectFirstServer);
    }

}
