/*
 * Server-cover section of the cover screen: a vertical list built from the stored background JSON,
 * with the stored cover mode marking which entry is selected. The constructor inflates the layout
 * and sets up the list and adapter before loading, so the parsed beans go straight into the
 * adapter. Taps are passed to a CoverServerListener, and bus event 4096 is posted after the
 * listener returns. updateSelection lets the local section reset which server item is marked.
 */
package com.braranor.browser.homeview.home.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.config.model.HomeBgModel;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;

import com.alibaba.fastjson.JSON;
import app.browser.module.homeview.LayoutIds;
import app.browser.module.homeview.ViewIds;
import app.browser.module.homeview.widget.cover.CoverServerAdapter;
import app.browser.module.homeview.widget.cover.CoverServerListener;

import java.util.ArrayList;
import java.util.List;

public class CoverServerView extends LinearLayout implements CoverServerAdapter.ItemClickListener {
    public RecyclerView recyclerView;
    public CoverServerAdapter adapter;
    public CoverServerListener listener;
    public List<HomeCoverBean> coverBeans = new ArrayList<>();
    public boolean nightMode;

    public CoverServerView(Context context, boolean nightMode) {
        this(context, null, nightMode);
    }

    public CoverServerView(Context context, @Nullable AttributeSet attrs, boolean nightMode) {
        this(context, attrs, 0, nightMode);
    }

    public CoverServerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean nightMode) {
        super(context, attrs, defStyleAttr);
        this.nightMode = nightMode;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.layout_cover_server_view, this);
        initViews(context);
        // 读取模型
        loadServerCovers();
    }


    public final void initViews(Context context) {
        // 服务器数据初始化
        recyclerView = findViewById(ViewIds.cover_serverRecyclerView);
        // The adapter is created before loadServerCovers runs, so the adapter check there passes
        // in this constructor order.
        adapter = new CoverServerAdapter(context, nightMode);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    public void setCoverServerListener(CoverServerListener listener) {
        this.listener = listener;
    }

    /**
     * 为true时选中第一个服务器封面，其余全部取消选中
     */
    public void updateSelection(boolean selectFirstServer) {
        // Marks at most the first bean; for example, with true three beans become selected,
        // unselected, unselected, and with false all three are unselected.
        int index = 0;
        for (HomeCoverBean coverBean : coverBeans) {
            coverBean.setSelected(selectFirstServer && index == 0);
            index++;
        }
        // The whole list is handed to the adapter again so the new flags show.
        adapter.setData(coverBeans);
    }

    @Override
    public void onItemClick(String coverName) {
        // Without a listener the tap is dropped and no refresh event is posted.
        if (listener != null) {
            listener.onServerCoverSelected(coverName);
            AppBus.getInstance().post(new BusEvent(4096));
        }
    }

    public final void loadServerCovers() {
        try {
            // A null parse result or malformed JSON lands in the empty catch, leaving the section
            // with whatever beans were built so far.
            List<HomeBgModel.ListBean> data = JSON.parseArray(DataProvider.getInstance().getHomeBgProvider().getBgOriginJsonData(), HomeBgModel.ListBean.class);
            String coverSelectedMode = DataProvider.getInstance().getHomeBgProvider().getCoverSelectedMode();
            for (HomeBgModel.ListBean bean : data) {
                HomeCoverBean homeCoverBean = new HomeCoverBean();
                homeCoverBean.setTitle(bean.getName());
                // Only the first image URL is used; a bean whose entry has no images gets no URL.
                List<String> urls = bean.getImages();
                if (urls != null && urls.size() > 0) {
                    homeCoverBean.setUrl(urls.get(0));
                }

                // Selection is matched by name. "LocalOwner" or "UnKnow" select nothing unless a
                // server cover has that exact name.
                // 说明这个数据是当前选中的
                homeCoverBean.setSelected(coverSelectedMode.equals(bean.getName()));
                coverBeans.add(homeCoverBean);
            }
            if (adapter != null) {
                adapter.setData(coverBeans);
            }
        } catch (Exception e) {
            // 读取异常
        }
    }
}
